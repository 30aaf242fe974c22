/*
 * Covers loan history, the instalment form, the checkout screen and the web payment against the
 * server replacement. Expected values are fetched from the same server through the Retrofit
 * interface, so screens are compared with what the server holds. Loans reach the screens as the
 * "Data" extra, with "TypeTrans" naming the kind. FormPaymentBill is driven through its month
 * buttons and a two-level method list. Some tests swap the RxJava IO scheduler or the base URL to
 * reach timing and failure paths.
 */
package com.pelvotra.koperasibhaktiartha

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import com.pelvotra.koperasibhaktiartha.loan.ColLoan
import com.pelvotra.koperasibhaktiartha.loan.DetailLoan
import com.pelvotra.koperasibhaktiartha.loan.DetailLoanTrajuObserver
import com.pelvotra.koperasibhaktiartha.loan.DetailLoanTraspObserver
import com.pelvotra.koperasibhaktiartha.paymentbill.FormPaymentBill
import com.pelvotra.koperasibhaktiartha.paymentbill.PaymentRedirectWeb
import com.pelvotra.koperasibhaktiartha.paymentbill.PaymentSuccess
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A loan's history, paying instalments, the checkout and the web payment. */
class PaymentTest : AppTest() {
    /**
     * A getter, so each use builds a client for the current baseUrl.
     */
    private val api get() = KoprasiConnection.GolekConn()

    /**
     * Looks the number up in the Trasp and Traju lists joined together; first throws
     * NoSuchElementException when neither list has it.
     */
    private fun loan(nopj: String): ColLoan.Data = (api.indexLoanTrasp("Bearer tok-budi", "A0001").blockingGet().loanTrasp!! +
        api.indexLoanTraju("Bearer tok-budi", "A0001").blockingGet().loanTraju!!).first { it.nopj == nopj }

    private fun <T : android.app.Activity> withLoan(cls: Class<T>, nopj: String, type: String) =
        start(cls, Intent(app, cls).putExtra("Data", loan(nopj)).putExtra("TypeTrans", type))

    /**
     * The method list first shows two parent rows. Tapping a parent's expand icon adds that
     * parent's options, so the rows are read again at the new count. Only option rows have a
     * bank-name view, and the filter checks for it before reading its text.
     */
    private fun FormPaymentBill.pick(method: String, option: String) {
        val list = findViewById<RecyclerView>(R.id.RcvFormPaymentBill)
        val parents = rows(list, 2)
        click(parents.first { text(it, R.id.TvColPaymentMethod) == method }, R.id.ImgColPaymentMethodExpand)
        val all = rows(list, list.adapter!!.itemCount)
        click(all.first { it.findViewById<View>(R.id.TvColPaymentMethodBankName) != null && text(it, R.id.TvColPaymentMethodBankName) == option }, R.id.LnrColPaymentMethodBank)
    }

    /**
     * Each tap adds one month to a count that starts at one, so months(2) shows "3x".
     */
    private fun FormPaymentBill.months(n: Int) = repeat(n) { click(window.decorView, R.id.ImgFormPaymentBillAddQty) }

    @Test
    fun historyListsLoanPaymentsOfEitherKindAndOpensInvoice() {
        logIn("budi")
        // Both loan kinds open the same screen; the type decides which detail endpoint supplies
        // the expected rows.
        for ((nopj, type) in listOf("PJ-T-0001" to "Trasp", "PJ-J-0001" to "Traju")) {
            val expected = (if (type == "Trasp") api.indexLoanTraspDetail("Bearer tok-budi", nopj) else api.indexLoanTrajuDetail("Bearer tok-budi", nopj)).blockingGet().loanDetail!!
            val detail = withLoan(DetailLoan::class.java, nopj, type)
            assertEquals("No Pinjaman :$nopj", detail.text(R.id.TvDetailLoanTittle))
            // rows waits until the adapter holds exactly as many rows as the server returned.
            val rows = rows(detail.findViewById(R.id.RcvDetailLoan), expected.size)
            assertEquals(expected[0].description, text(rows[0], R.id.TvColPaymentBillDesc))
            click(rows[0], R.id.LnrColPaymentBill)
            val invoice = nextScreen()
            assertEquals(PaymentRedirectWeb::class.java.name, invoice.component!!.className)
            // A tap on a row opens the web screen, with the row's invoice URL in the "URL" extra.
            assertEquals(expected[0].urlinvoice, invoice.getStringExtra("URL"))
            // A reply without error and without rows leaves the list as it is.
            DetailLoanTraspObserver(detail).onSuccess(ColRespone())
            DetailLoanTrajuObserver(detail).onSuccess(ColRespone())
            // Both observers run whatever the loan's kind, and neither adds nor clears rows.
            assertEquals(expected.size, detail.adpLoanDetail!!.itemCount)
        }
    }

    @Test
    fun totalFollowsMonthsInsideAndBeyondOverdueOnesAndTheFee() {
        logIn("budi")
        val form = withLoan(FormPaymentBill::class.java, "PJ-T-0001", "Trasp")
        // The worked totals: three months cost 1.725.000, which is 575.000 each, but a fourth
        // month adds only 550.000, giving 2.275.000. So the amount per month depends on which
        // month is added.
        assertEquals("Rp 490.000", form.text(R.id.TvFormPaymentBillPokok2))
        assertEquals("Rp 575.000", form.text(R.id.TvFormPaymentBillTotalPayment))
        form.months(2)
        assertEquals("3x", form.text(R.id.TvFormPaymentBillQtyCredit))
        assertEquals("Rp 1.725.000", form.text(R.id.TvFormPaymentBillTotalPayment))
        form.months(1)
        assertEquals("Rp 2.275.000", form.text(R.id.TvFormPaymentBillTotalPayment))
        // The option's 4.000 fee is added once, not per month: 2.275.000 + 4.000.
        form.pick("Virtual Account", "BCA Virtual Account")
        assertEquals("Rp 4.000", form.text(R.id.TvFormPaymentBillFee))
        assertEquals("Rp 2.279.000", form.text(R.id.TvFormPaymentBillTotalPayment))
        // Removing a month keeps the fee: 1.725.000 + 4.000.
        click(form.window.decorView, R.id.ImgFormPaymentBillMinQty)
        assertEquals("Rp 1.729.000", form.text(R.id.TvFormPaymentBillTotalPayment))
    }

    @Test
    fun payingWithoutMethodShakesTheMethodBox() {
        logIn("budi")
        val form = withLoan(FormPaymentBill::class.java, "PJ-T-0001", "Trasp")
        // Paying without a method selects the method box and animates it, and no dialog opens.
        click(form.window.decorView, R.id.TvFormPaymentBillAction)
        assertTrue(form.findViewById<View>(R.id.LnrFormPaymentMethod).isSelected)
        assertTrue(form.findViewById<View>(R.id.LnrFormPaymentMethod).animation != null)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun paymentCreatesBillAndOpensCheckoutOrWebPage() {
        logIn("budi")
        // Each option takes its own path: the virtual account opens PaymentSuccess and QRIS opens
        // the web page. The stored bill is then read back by the transaction number the next
        // screen received.
        for ((option, screen) in listOf("BCA Virtual Account" to PaymentSuccess::class.java, "QRIS" to PaymentRedirectWeb::class.java)) {
            val form = withLoan(FormPaymentBill::class.java, "PJ-T-0001", "Trasp")
            form.pick(if (option == "QRIS") "E-Wallet" else "Virtual Account", option)
            click(form.window.decorView, R.id.TvFormPaymentBillAction)
            val next = nextScreen()
            assertEquals(screen.name, next.component!!.className)
            val bill = api.indexPaymentCheckOut("Bearer tok-budi", next.getStringExtra("NoTransPg")).blockingGet().paymentBillLoan!!
            assertEquals(option, bill.paymentName)
            // One month's 575000, plus a fee of 2500 for QRIS or 4000 for the virtual account.
            assertEquals(575000 + if (option == "QRIS") 2500 else 4000, bill.totalbayar)
            if (screen == PaymentRedirectWeb::class.java) assertEquals(bill.urlredirect, next.getStringExtra("URL"))
        }
    }

    @Test
    fun refusedPaymentShowsServerMessage() {
        logIn("budi")
        val form = withLoan(FormPaymentBill::class.java, "PJ-T-0001", "Trasp")
        // With nine extra months, ten in all, the payment is refused; the snackbar appears and no
        // screen opens.
        form.months(9)
        form.pick("Virtual Account", "BCA Virtual Account")
        click(form.window.decorView, R.id.TvFormPaymentBillAction)
        assertTrue(snackbar(form).isNotEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
        val other = withLoan(FormPaymentBill::class.java, "PJ-T-0001", "Trasp")
        other.pick("Virtual Account", "BCA Virtual Account")
        // Moving the base URL under an unknown path turns the reply into an HTTP error.
        // startServer in the next test sets the URL again.
        KoprasiConnection.baseUrl = server.url + "lain/"
        click(other.window.decorView, R.id.TvFormPaymentBillAction)
        assertTrue(snackbar(other).startsWith("HTTP "))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun checkoutShowsBillAndCopiesAmountAndAccount() {
        logIn("budi")
        // TRX0005 is a seeded bill, and its fields give the texts the checkout should show.
        val bill = api.indexPaymentCheckOut("Bearer tok-budi", "TRX0005").blockingGet().paymentBillLoan!!
        val checkout = start(PaymentSuccess::class.java, Intent(app, PaymentSuccess::class.java).putExtra("NoTransPg", "TRX0005"))
        assertEquals("No Transaksi : TRX0005", checkout.text(R.id.TvPaymentSuccessTittle))
        // The countdown block is visible only once the bill has loaded.
        assertTrue(AppHost.waitUntil { checkout.findViewById<View>(R.id.LnrCheckOutPaymentTime).visibility == View.VISIBLE })
        assertEquals(bill.nbukbank, checkout.text(R.id.TvCheckOutPaymentTimeBankRek))
        assertEquals("Rp " + bill.totalbayarrp, checkout.text(R.id.TvCheckOutPaymentTimeNominal))
        assertEquals("Metode Bayar Mandiri Virtual Account", checkout.text(R.id.TvCheckOutPaymentName))
        assertEquals("Segerah selesaikan pembayaran Anda sebelum " + bill.expiredtimeformat, checkout.text(R.id.TvCheckOutPaymentTimeInfo))
        assertEquals("20 Jam", checkout.text(R.id.TvCheckOutPaymentTimeHours))
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Each copy button puts a raw value on the clipboard: the total without grouping dots,
        // then the account number.
        click(checkout.window.decorView, R.id.TvCheckOutPaymentTimeNominalCopy)
        assertEquals(bill.totalbayar.toString(), clipboard.primaryClip!!.getItemAt(0).text)
        click(checkout.window.decorView, R.id.TvCheckOutPaymentTimeBankCopy)
        assertEquals(bill.nbukbank, clipboard.primaryClip!!.getItemAt(0).text)
        // A tap on help reveals the payment instructions.
        click(checkout.window.decorView, R.id.TvPaymentSuccessPaymentHelp)
        assertEquals(View.VISIBLE, checkout.findViewById<View>(R.id.TvCheckOutPaymentInfoPay).visibility)
        assertTrue(checkout.text(R.id.TvCheckOutPaymentInfoPay).contains("Multipayment"))
        // With the server stopped, a new checkout for the same bill shows a failure snackbar.
        server.stop()
        assertTrue(snackbar(start(PaymentSuccess::class.java, Intent(app, PaymentSuccess::class.java).putExtra("NoTransPg", "TRX0005"))).isNotEmpty())
    }

    @Test
    fun closedCheckoutStopsItsRequestAndCountdown() {
        logIn("budi")
        val intent = Intent(app, PaymentSuccess::class.java).putExtra("NoTransPg", "TRX0005")
        // The first checkout runs until its countdown has written hours. It is then destroyed and
        // its text blanked; if its timer kept running, the last assertion would find "Jam" again.
        val counting = Robolectric.buildActivity(PaymentSuccess::class.java, intent).setup()
        val hours = counting.get().findViewById<TextView>(R.id.TvCheckOutPaymentTimeHours)
        assertTrue(AppHost.waitUntil { hours.text.endsWith("Jam") })
        counting.pause().stop().destroy()
        hours.text = ""
        // A TestScheduler holds the bill request until triggerActions, so the second checkout is
        // destroyed before its reply arrives; after release its block must stay GONE.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val waiting = Robolectric.buildActivity(PaymentSuccess::class.java, intent).setup()
            waiting.pause().stop().destroy()
            io.triggerActions()
            AppHost.waitUntil(3) { false }
            assertEquals(View.GONE, waiting.get().findViewById<View>(R.id.LnrCheckOutPaymentTime).visibility)
        } finally {
            // Restores the default schedulers so later tests get real IO threads.
            RxJavaPlugins.reset()
        }
        assertEquals("", hours.text.toString())
    }

    @Test
    fun webPaymentLoadsPageWithProgressAndGoesBackThroughHistory() {
        // Page start is reported twice before a single finish, and afterwards no dialog may still
        // be showing.
        val url = server.url + "pay/TRX0006"
        val web = start(PaymentRedirectWeb::class.java, Intent(app, PaymentRedirectWeb::class.java).putExtra("NoTransPg", "TRX0006").putExtra("URL", url))
        assertEquals("No Transaksi : TRX0006", web.text(R.id.TvPaymentRedirectWebTittle))
        val view = web.findViewById<WebView>(R.id.WbvPaymentRedirectWeb)
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        val client = shadowOf(view).webViewClient
        client.onPageStarted(view, url, null)
        val progress: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        client.onPageStarted(view, url, null)
        client.onPageFinished(view, url)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // A main-frame link request: the client must take it over (return true) and load it in the
        // same WebView.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(server.url + "invoice/TRX0006")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mapOf<String, String>()
        }
        assertTrue(client.shouldOverrideUrlLoading(view, link))
        assertEquals(server.url + "invoice/TRX0006", shadowOf(view).lastLoadedUrl)
        // Two entries are pushed so that back has somewhere to go; the back key must step back in
        // the WebView and leave the activity open.
        shadowOf(view).pushEntryToHistory(url)
        shadowOf(view).pushEntryToHistory(server.url + "invoice/TRX0006")
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(url, view.url)
        assertFalse(web.isFinishing)
    }

    @Test
    fun webPaymentOfflineSaysSo() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Null capabilities make the device look offline, and the screen shows its notice instead
        // of the page.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, null)
        val web = start(PaymentRedirectWeb::class.java, Intent(app, PaymentRedirectWeb::class.java).putExtra("NoTransPg", "TRX0006").putExtra("URL", server.url + "pay/TRX0006"))
        assertEquals("Tidak Ada Internet Cek Koneksi Anda", web.text(R.id.TvPaymentRedirectWebInfo))
    }
}
