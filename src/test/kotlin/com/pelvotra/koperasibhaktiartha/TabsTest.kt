/*
 * Robolectric tests that drive the bottom navigation of MainActivity and check what each tab shows
 * and which screens it opens. Each test logs in through the inherited AppTest helpers, starts
 * MainActivity, switches tabs with tab(), and then checks texts, list rows, dialogs and the next
 * started screen. lateLabels instead binds the loan adapters directly, with no activity. One test
 * goes past the UI and reads a notification's read flag back through KoprasiConnection.
 */
package com.pelvotra.koperasibhaktiartha

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import com.pelvotra.koperasibhaktiartha.loan.AdpLoanTraju
import com.pelvotra.koperasibhaktiartha.loan.AdpLoanTrasp
import com.pelvotra.koperasibhaktiartha.loan.ColLoan
import com.pelvotra.koperasibhaktiartha.loan.DetailLoan
import com.pelvotra.koperasibhaktiartha.loan.FrgLoan
import com.pelvotra.koperasibhaktiartha.notification.FrgNotification
import com.pelvotra.koperasibhaktiartha.paymentbill.FormPaymentBill
import com.pelvotra.koperasibhaktiartha.paymentbill.FrgPaymentBill
import com.pelvotra.koperasibhaktiartha.paymentbill.PaymentRedirectWeb
import com.pelvotra.koperasibhaktiartha.paymentbill.PaymentSuccess
import com.pelvotra.koperasibhaktiartha.profile.FrgProfile
import com.pelvotra.koperasibhaktiartha.profile.UpdateProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/** The main screen, its tabs and the demo account. */
class TabsTest : AppTest() {
    /**
     * Selecting the item only asks the navigation to switch, and the new fragment's view is not
     * ready at once. So this polls until the current destination has a view and returns that view.
     * shown is captured by the lambda, so it holds the last fragment seen when the wait ends.
     */
    private fun tab(main: MainActivity, item: Int): View {
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        var shown: Fragment? = null
        // The nav host keeps its destinations in its child fragment manager, where the primary
        // navigation fragment is the one now on screen.
        AppHost.waitUntil { shown = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment; shown?.view != null }
        return shown!!.requireView()
    }

    @Test
    fun mainShowsTheFourTabs() {
        logIn("budi")
        val main = start(MainActivity::class.java)
        val menu = main.findViewById<BottomNavigationView>(R.id.nav_view).menu
        // The titles are compared in menu order, so reordering the menu fails this test even if
        // all four tabs remain.
        assertEquals(listOf("Pinjaman", "Tagihan", "Notifikasi", "Profil"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        val shown = mapOf(R.id.navigation_payment_bill to FrgPaymentBill::class.java, R.id.navigation_notification to FrgNotification::class.java,
            R.id.navigation_profile to FrgProfile::class.java, R.id.navigation_loan to FrgLoan::class.java)
        // mapOf keeps insertion order, so the loan tab is visited last, after switching away from
        // it, rather than relying on it being the starting tab.
        for ((item, cls) in shown) {
            tab(main, item)
            assertEquals(cls, main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!.javaClass)
        }
    }

    @Test
    fun loansTabShowsMemberLoansAndOpensHistoryAndPayment() {
        logIn("budi")
        val main = start(MainActivity::class.java)
        val view = tab(main, R.id.navigation_loan)
        assertEquals("Budi Santoso", text(view, R.id.TvFrgLoanName))
        assertEquals("No Anggota :A0001", text(view, R.id.TvFrgLoanNoMember))
        // RcvFrgLoan is expected to show one loan and RcvFrgLoanTraju two, and the header above
        // the second list must then be visible.
        val trasp = rows(view.findViewById(R.id.RcvFrgLoan), 1)
        rows(view.findViewById(R.id.RcvFrgLoanTraju), 2)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.TvFrgLoanTraju).visibility)
        assertEquals("PJ-T-0001", text(trasp[0], R.id.TvColLoanNoPinj))
        assertEquals("Telat 3 Bulan", text(trasp[0], R.id.TvColLoanStatusLateCredit))
        // The profile arrow opens a dialog whose savings total is written with dots as thousands
        // separators.
        click(view, R.id.ImgFrgLoanProfileArrow)
        assertEquals("Rp 1.200.000", text(dialog(), R.id.TvMsgBottomSaldoMandatory))
        // Both links on the same row are used, so the history intent must name the loan kind and
        // the payment intent must carry the row's loan as a parcel.
        click(trasp[0], R.id.TvColLoanShowHistory)
        val history = nextScreen()
        assertEquals(DetailLoan::class.java.name, history.component!!.className)
        assertEquals("Trasp", history.getStringExtra("TypeTrans"))
        click(trasp[0], R.id.TvColLoanStatusPayNow)
        val pay = nextScreen()
        assertEquals(FormPaymentBill::class.java.name, pay.component!!.className)
        assertEquals("PJ-T-0001", pay.getParcelableExtra<ColLoan.Data>("Data")!!.nopj)
        // Coming back to the tab gives the same fragment a new view; each list keeps its own
        // loans, once each.
        val loans = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!
        // Detaching and then attaching with commitNow destroys and rebuilds the view while keeping
        // the same fragment instance. This catches lists that append already loaded loans again or
        // mix the two lists up.
        loans.parentFragmentManager.beginTransaction().detach(loans).commitNow()
        loans.parentFragmentManager.beginTransaction().attach(loans).commitNow()
        val again = loans.requireView()
        assertTrue(rows(again.findViewById(R.id.RcvFrgLoanTraju), 2).all { text(it, R.id.TvColLoanNoPinj).startsWith("PJ-J-") })
        // Here the wait must run out: the first list's count has to stay at 1 for the whole wait.
        assertFalse(AppHost.waitUntil(2) { again.findViewById<RecyclerView>(R.id.RcvFrgLoan).adapter!!.itemCount != 1 })
    }

    /**
     * A single holder is created and every position is bound into it in turn, just as a recycled
     * row would be. This shows whether a later bind clears what an earlier one set. The parent
     * gets a theme wrapper so that inflation can resolve the app's theme attributes.
     */
    private fun <VH : RecyclerView.ViewHolder> lateLabels(adapter: RecyclerView.Adapter<VH>): List<Int> {
        val holder = adapter.onCreateViewHolder(FrameLayout(ContextThemeWrapper(app, R.style.AppTheme)), 0)
        return (0 until adapter.itemCount).map {
            adapter.onBindViewHolder(holder, it)
            holder.itemView.findViewById<View>(R.id.TvColLoanStatusLateCredit).visibility
        }
    }

    @Test
    fun recycledLoanRowShowsOnlyItsOwnLateMonths() {
        // The first row has no late months, the second is active and two months late, and the
        // third is paid off with the same two months. The label must appear only on the second
        // row. Because the third row is bound right after the second, it also proves the reused
        // holder hides the label again.
        val rows = arrayListOf(ColLoan.Data().apply { status = "Aktif" }, ColLoan.Data().apply { status = "Aktif"; latemonth = 2 },
            ColLoan.Data().apply { status = "Lunas"; latemonth = 2 })
        val expected = listOf(View.GONE, View.VISIBLE, View.GONE)
        assertEquals(expected, lateLabels(AdpLoanTrasp(rows, app, FrgLoan())))
        assertEquals(expected, lateLabels(AdpLoanTraju(rows, app, FrgLoan())))
    }

    @Test
    fun emptySecondListHidesItsHeaderAndPayingNeedsContact() {
        logIn("sari")
        val view = tab(start(MainActivity::class.java), R.id.navigation_loan)
        // Opening the loan tab for this account already starts UpdateProfile, and pressing pay now
        // starts it again instead of the payment form.
        assertEquals(UpdateProfile::class.java.name, nextScreen().component!!.className)
        val trasp = rows(view.findViewById(R.id.RcvFrgLoan), 1)
        // The wait for the progress bar to hide comes first because the second list's header is
        // only decided once loading has finished.
        assertTrue(AppHost.waitUntil { view.findViewById<View>(R.id.PbrFrgLoan).visibility == View.GONE })
        assertEquals(View.GONE, view.findViewById<View>(R.id.TvFrgLoanTraju).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.VwFrgLoanTraju).visibility)
        click(trasp[0], R.id.TvColLoanStatusPayNow)
        assertEquals(UpdateProfile::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun billsTabPagesSearchesAndOpensBills() {
        logIn("budi")
        val view = tab(start(MainActivity::class.java), R.id.navigation_payment_bill)
        val list = view.findViewById<RecyclerView>(R.id.RcvFrgPaymentBill)
        // Going by the test name, reaching six rows needs more than one page to be loaded.
        val bills = rows(list, 6)
        // The two payment kinds take different paths: the QRIS bill opens PaymentRedirectWeb,
        // while the virtual account bill opens PaymentSuccess.
        click(bills.first { text(it, R.id.TvColPaymentBillBank).contains("QRIS") }, R.id.LnrColPaymentBill)
        assertEquals(PaymentRedirectWeb::class.java.name, nextScreen().component!!.className)
        val transfer = bills.first { text(it, R.id.TvColPaymentBillBank).contains("Virtual Account") }
        click(transfer, R.id.LnrColPaymentBill)
        assertEquals(PaymentSuccess::class.java.name, nextScreen().component!!.className)
        click(transfer, R.id.TvColPaymentBillInvoice)
        assertTrue(nextScreen().getStringExtra("URL")!!.contains("invoice/"))
        // Only the text is set, with no submit action, so the list must re-query on text change
        // alone.
        view.findViewById<EditText>(R.id.EFrgPaymentBillSearch).setText("qris")
        rows(list, 2)
    }

    @Test
    fun notificationsTabPagesAndMarksReadOnTap() {
        logIn("budi")
        val view = tab(start(MainActivity::class.java), R.id.navigation_notification)
        val list = view.findViewById<RecyclerView>(R.id.RcvFrgNotification)
        val rows = rows(list, 7)
        // Unread rows are recognised by their grey_200 background, and every row's background is
        // expected to be a ColorDrawable.
        val unread = rows.indexOfFirst { (it.background as ColorDrawable).color == app.getColor(R.color.grey_200) }
        assertTrue(unread >= 0)
        val title = text(rows[unread], R.id.TvColNotificationTittle)
        click(rows[unread], R.id.LnrColNotification)
        assertEquals(title, text(dialog(), R.id.TvMsgBttomNotificationTittle))
        // This checks the stored state rather than the screen. It searches the server by the
        // tapped title on page 1 and expects exactly one match, now with statusRead 1. single()
        // throws if the title is shared by other notifications of this member.
        assertTrue(AppHost.waitUntil {
            KoprasiConnection.GolekConn().indexNotify("Bearer tok-budi", "A0001", 1, title).blockingGet().notify!!.data!!.single().statusRead == 1
        })
        view.findViewById<EditText>(R.id.EFrgNotificationSearch).setText("SHU")
        // Searching for SHU must narrow the list to exactly one notification.
        assertEquals("Pembagian SHU", text(rows(list, 1)[0], R.id.TvColNotificationTittle))
    }

    @Test
    fun profileTabShowsMemberAndLogsOut() {
        logIn("budi")
        val main = start(MainActivity::class.java)
        val view = tab(main, R.id.navigation_profile)
        assertEquals("Budi Santoso", text(view, R.id.TvFrgSettingName))
        assertEquals("A0001", text(view, R.id.TvFrgSettingNoMember))
        click(view, R.id.TvFrgSettingUpdateProfile)
        assertEquals(UpdateProfile::class.java.name, nextScreen().component!!.className)
        click(view, R.id.TvFrgSettingLogout)
        // The logout confirmation is a platform AlertDialog, so the shadow's latest dialog is used
        // to press its positive button. Afterwards the session must be cleared and MainActivity
        // must be finishing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.waitUntil { !SessionManager(app).isLoggedIn })
        assertTrue(main.isFinishing)
    }

    @Test
    fun demoMemberIsAskedToLogInOnEveryTab() {
        // The demo account must get a login prompt on all four tabs. The profile tab also hides
        // logout and profile editing, and the prompt's button opens Login.
        logIn("Bawana", "Bawana")
        val main = start(MainActivity::class.java)
        for (item in listOf(R.id.navigation_loan, R.id.navigation_payment_bill, R.id.navigation_notification, R.id.navigation_profile)) {
            val view = tab(main, item)
            assertEquals("Login Sekarang", text(dialog(), R.id.TvMsgBottomLoginLogoutRegister))
            if (item == R.id.navigation_profile) {
                assertEquals(View.GONE, view.findViewById<View>(R.id.TvFrgSettingLogout).visibility)
                assertEquals(View.GONE, view.findViewById<View>(R.id.TvFrgSettingUpdateProfile).visibility)
            }
        }
        click(dialog(), R.id.TvMsgBottomLoginLogoutRegister)
        assertEquals(Login::class.java.name, nextScreen().component!!.className)
    }
}
