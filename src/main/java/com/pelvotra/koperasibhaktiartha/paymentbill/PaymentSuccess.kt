/*
 * Shows the outcome of a bill payment by reading a transaction number from the launching intent,
 * showing it in the title, and asking the server for that payment's details. The request runs on
 * an IO thread and its reply is handled on the main thread, which fills in the bank logo, account
 * number, amount, method and instructions. A successful reply also stores the amount and account
 * number that the two copy buttons put on the clipboard, and starts the countdown to the payment's
 * expiry. onDestroy drops the request and cancels the countdown.
 */
package com.pelvotra.koperasibhaktiartha.paymentbill

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import com.pelvotra.utils.Utils

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_payment_success.*

class PaymentSuccess : AppCompatActivity() {

    // Transaction number taken from the "NoTransPg" extra; it is both the title text and the key
    // sent with the payment request.
    private var notranspg: String? = ""
    // Assigned only in the refused-reply branch, just before show(), so the CLOSE action that
    // reads it always finds it set.
    lateinit var snackbar: Snackbar
    // Holds the account number from the last successful reply, for the bank copy button; it keeps
    // its initial value until then.
    var codePaymentPg: String? = ""
    // The raw totalbayar value, unlike the "Rp " text shown on screen, so the clipboard gets the
    // bare amount.
    var amountNominal:String=""

    private lateinit var sessionManager: SessionManager

    // Holds the request's subscription so onDestroy can clear it.
    private val disposable = CompositeDisposable()
    private var countDownTimer: CountDownTimer? = null

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)

        // Extras are read before assignView runs, since the title is built from notranspg.
        try {
            val extras = intent.extras
            if (extras!=null){
                notranspg=extras.getString("NoTransPg")
            }

        } catch (e: Exception) {
            Log.d("Data", e.message.toString())
        }

        setContentView(R.layout.activity_payment_success)
        // Must follow setContentView, because assignView reaches the title view through the
        // synthetic layout accessor.
        assignView()

        findViewById<ImageView>(R.id.ImgTvPaymentSuccessActionBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.TvPaymentSuccessConfirm).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.TvPaymentSuccessPaymentHelp).setOnClickListener {
            // Only reveals the instructions text; nothing on this screen hides it again.
            TvCheckOutPaymentInfoPay.visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.TvCheckOutPaymentTimeNominalCopy).setOnClickListener{
            val systemService = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the value stored from the reply, not the text of the view.
            systemService.setPrimaryClip(ClipData.newPlainText("text", amountNominal))
            Toast.makeText(applicationContext, "Teks berhasil di copy", Toast.LENGTH_SHORT).show()
        }
        findViewById<TextView>(R.id.TvCheckOutPaymentTimeBankCopy).setOnClickListener{
            val systemService = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            systemService.setPrimaryClip(ClipData.newPlainText("text", codePaymentPg))
            Toast.makeText(applicationContext, "Teks berhasil di copy", Toast.LENGTH_SHORT).show()
        }
        // Called last, after every listener is set, so a quick reply finds the screen fully wired.
        getPayment()

    }
    fun assignView(){
        // Set once from the intent and never refreshed from the server reply.
        TvPaymentSuccessTittle.text = "No Transaksi : "+notranspg
    }

    private fun getPayment(){
        val ki = KoprasiConnection.GolekConn()
        // The session's API token goes out as a Bearer header together with the transaction
        // number.
        disposable.add(
            ki.indexPaymentCheckOut("Bearer "+sessionManager.apiToken,notranspg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ColRespone>(){
                    override fun onSuccess(response: ColRespone) {
                        // Runs for refused replies and network failures too, since onError routes
                        // here, so the placeholder never stays up.
                        SflPaymentSuccess.stopShimmer()
                        SflPaymentSuccess.visibility = View.GONE
                        LnrCheckOutPaymentTime.visibility = View.VISIBLE
                        // Only a reply without the error flag fills the payment views and starts
                        // the countdown.
                        if (!response.isError) {
                            val paymentBillLoan = response.paymentBillLoan
                            //Image
                            Glide.with(this@PaymentSuccess)
                                .load(paymentBillLoan!!.paymentPhoto)
                                .apply(
                                    RequestOptions.bitmapTransform(RoundedCorners(1))
                                        .placeholder(R.drawable.ic_logo)
                                        .error(R.drawable.ic_logo)
                                )
                                .into(findViewById(R.id.ImgCheckOutPaymentTimeBank))

                            // The same nbukbank value is stored below as the text for the bank
                            // copy button.
                            findViewById<TextView>(R.id.TvCheckOutPaymentTimeBankRek).text = paymentBillLoan.nbukbank

                            findViewById<TextView>(R.id.TvCheckOutPaymentTimeNominal).text = "Rp "+paymentBillLoan.totalbayarrp

                            // paymentInfo holds markup that Utils.fromHtml turns into the text of
                            // the help section revealed by the help button.
                            findViewById<TextView>(R.id.TvCheckOutPaymentInfoPay).text = Utils.fromHtml(
                                paymentBillLoan.paymentInfo!!)

                            findViewById<TextView>(R.id.TvCheckOutPaymentName).text = "Metode Bayar "+paymentBillLoan.paymentName

                            findViewById<TextView>(R.id.TvCheckOutPaymentTimeInfo).text = "Segerah selesaikan pembayaran Anda sebelum "+paymentBillLoan.expiredtimeformat
                            // Clipboard values are stored only after the views are filled, so the
                            // copy buttons and the screen show the same reply.
                            amountNominal= paymentBillLoan.totalbayar.toString()
                            codePaymentPg= paymentBillLoan.nbukbank
                            // The countdown is given the raw expiredtime, while the text above
                            // shows the server's preformatted expiredtimeformat.
                            paymentTime(paymentBillLoan.expiredtime)

                        } else {
                            // Anchored to the screen's CoordinatorLayout; CLOSE dismisses it
                            // before its long duration ends.
                            snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.CrtPaymentSuccess)!!,
                                response.message.toString(), Snackbar.LENGTH_LONG).setAction("CLOSE", object : View.OnClickListener {
                                override fun onClick(view: View?) {
                                    snackbar.dismiss()
                                }

                            })
                            val snackBarView = snackbar.view
                            val textView =
                                snackBarView.findViewById<TextView>(R.id.snackbar_text)
                            // The message is put straight on the snackbar's own text view so it
                            // can be coloured red.
                            textView.text = response.message
                            textView.setTextColor(Color.RED)
                            snackbar.show()
                        }

                    }
                    // A network failure is shown like a refused reply, in the red snackbar.
                    override fun onError(e: Throwable) {
                        Log.e("Splash", "onError: "+e.message )
                        onSuccess(ColRespone.failed(e))
                    }

                })

        )

    }

    // Starts a countdown that re-parses the expiry on every one-second tick, so the display
    // tracks the wall clock rather than the timer's own remaining time. The timer runs 1,000,000
    // ms (about 16.7 minutes) and onFinish starts it again, until onDestroy cancels it.
    fun paymentTime(time: String? = ""){
        countDownTimer = object : CountDownTimer(1000000, 1000) {
            @SuppressLint("SetTextI18n", "SimpleDateFormat")
            override fun onTick(millisUntilFinished: Long) {
                try {
                    // The pattern has no seconds, so any seconds in the string are ignored.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    // If the string fails to parse, the catch below only prints the stack trace,
                    // and the countdown views keep whatever they last showed.
                    val fecha_sistema = sdf.parse(time)
                    val fecha_actual = Date()
                    // Checked on every tick, so the screen turns to the expired message within a
                    // second of the deadline.
                    if (fecha_actual.after(fecha_sistema)){
                        findViewById<TextView>(R.id.TvCheckOutPaymentTimeHours).text = "Batas  Pembayara Habis "
                        findViewById<TextView>(R.id.TvCheckOutPaymentTimeHours).setTextColor(Color.RED)
                        // Minutes and seconds are hidden rather than cleared; nothing shows them
                        // again, and the expired state does not reverse while the clock moves
                        // forward.
                        findViewById<TextView>(R.id.TvCheckOutPaymentTimeMinute).visibility = View.GONE
                        findViewById<TextView>(R.id.TvCheckOutPaymentTimeSec).visibility = View.GONE

                    }else{
                        // Worked example: with 93,784,000 ms left, dias is 1, leaving 7,384,000;
                        // horas is 2, leaving 184,000; minutos is 3, leaving 4,000; seegundos is
                        // 4, shown as 26 Jam 03 Menit 04 Detik.
                        val diff: Long = fecha_sistema.time - fecha_actual.time
                        // The constant fits in an Int, and since diff is a Long the division is
                        // done in Long.
                        val dias = diff / (24 * 60 * 60 * 1000)
                        val diff1 = diff - dias * 24 * 60 * 60 * 1000
                        val horas = diff1 / (60 * 60 * 1000)
                        val diff2 = diff1 - horas * 60 * 60 * 1000
                        val minutos = diff2 / (60 * 1000)
                        val diff3 = diff2 - minutos * 60 * 1000
                        val seegundos = diff3 / (1000)


                        // Whole days are counted into the hours, e.g. "26 Jam" for 26 hours. Every
                        // field is written on each tick, zero included, so none keeps an earlier
                        // value.
                        findViewById<TextView>(R.id.TvCheckOutPaymentTimeHours).text = String.format("%02d", dias * 24 + horas) + " Jam"
                        findViewById<TextView>(R.id.TvCheckOutPaymentTimeMinute).text = String.format("%02d", minutos) +" Menit"
                        findViewById<TextView>(R.id.TvCheckOutPaymentTimeSec).text = String.format("%02d", seegundos) +" Detik"
                    }


                }catch (ex: Exception){
                    ex.printStackTrace()
                }
            }

            override fun onFinish() {
                // start() reuses the same timer object, so the countDownTimer field still points
                // to the running one and onDestroy can cancel it.
                start()
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Neither the request nor the countdown may touch the views once the screen is gone.
        disposable.clear()
        countDownTimer?.cancel()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context so that ViewPump's interceptors take part in inflating this
        // screen's views; newBase is asserted non-null.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
