/*
 * A screen that lists loan detail rows for one loan, whose nopj comes from the launching intent.
 * onCreate reads the "Data" and "TypeTrans" extras, builds the list, and then starts one of two
 * authorized requests. Each request hands its reply to an observer that hides the progress bar and
 * either replaces colData and pushes it to the adapter, or shows an error snackbar. Pending
 * requests are held in compositeDisposable, which onDestroy clears.
 */
package com.pelvotra.koperasibhaktiartha.loan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import com.pelvotra.koperasibhaktiartha.paymentbill.PaymentRedirectWeb

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class DetailLoan : AppCompatActivity() {

    /**
     * This is public because the observers call setItem on it once a reply arrives.
     */
    var adpLoanDetail : AdpLoanDetail? = null
    /**
     * The loan passed in as the "Data" parcelable. Its nopj is sent with both requests and shown
     * in the title.
     */
    private var colLoan  : ColLoan.Data?= null
    private var mLayoutManger: LinearLayoutManager? = null
    private var sessionManager: SessionManager? = null
    private val compositeDisposable = CompositeDisposable()
    /**
     * The adapter starts with this empty list. On success, the observers assign the reply's list
     * here and then pass it to setItem.
     */
    var colData= ArrayList<ColLoanDetail>()
    /**
     * This starts as "", so a launch without "TypeTrans" takes the getTraju branch.
     */
    private var typeTrans:String? = ""

    /**
     * Kept on the activity so the CLOSE action's lambda can reach and dismiss the same snackbar.
     */
    var snackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)

        try {
            val bundle = intent.extras
            if (bundle != null) {
                // Both extras are assigned before the log line, so an exception thrown while
                // logging still leaves them set.
                colLoan= bundle.getParcelable("Data")
                typeTrans = bundle.getString("TypeTrans")
                Log.d("Data", colLoan!!.pok1rp!!)
            }
        }catch (e:Exception){
            Log.d("Data", e.message.toString())
        }

        // The layout must be inflated before assignView and the requests call findViewById.
        setContentView(R.layout.activity_detail_loan)
        assignView()
        // "Trasp" loads the Trasp detail list, anything else the Traju one
        if(typeTrans=="Trasp"){
            getTrasp()
        }
        else{
            getTraju()
        }

        findViewById<ImageView>(R.id.ImgDetailLoanBack).setOnClickListener { finish() }
    }

    fun assignView() {
        // The adapter is built once here. Later data arrives through setItem, not through a new
        // adapter.
        adpLoanDetail = AdpLoanDetail(colData,this)
        mLayoutManger = LinearLayoutManager(this)

        mLayoutManger!!.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.RcvDetailLoan)!!.layoutManager = mLayoutManger
        findViewById<RecyclerView>(R.id.RcvDetailLoan)!!.setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.RcvDetailLoan)!!.itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.RcvDetailLoan)!!.adapter = adpLoanDetail

        // With no "Data" extra, the title is left as the layout defines it.
        if (colLoan != null) {
            findViewById<TextView>(R.id.TvDetailLoanTittle).text = "No Pinjaman :" + colLoan!!.nopj
        }

    }

    private fun getTraju() {

        // Both observers hide this again, on success and on error alike.
        findViewById<ProgressBar>(R.id.PbrDetailLoan)!!.visibility= View.VISIBLE

        val koprasiInterface= KoprasiConnection.GolekConn()
        // The subscription is held in compositeDisposable, which onDestroy clears.
        compositeDisposable.add(
            koprasiInterface.indexLoanTrajuDetail(
                "Bearer " + sessionManager!!.apiToken,
                colLoan!!.nopj
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(DetailLoanTrajuObserver(this))
        )

    }

    private fun getTrasp() {

        findViewById<ProgressBar>(R.id.PbrDetailLoan)!!.visibility= View.VISIBLE

        val koprasiInterface= KoprasiConnection.GolekConn()
        // This matches getTraju except for the endpoint and the observer that receives the reply.
        compositeDisposable.add(
            koprasiInterface.indexLoanTraspDetail(
                "Bearer " + sessionManager!!.apiToken,
                colLoan!!.nopj
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(DetailLoanTraspObserver(this))
        )

    }

    /**
     * Opens the payment web screen for one row, passing the row's nopj and urlinvoice as extras.
     */
    fun selDataInvoice(colData: ColLoanDetail) {

        var intent = Intent(this, PaymentRedirectWeb::class.java)
        intent.putExtra("NoTransPg", colData.nopj)
        intent.putExtra("URL", colData.urlinvoice)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes any request still in flight, so no observer callback runs against this
        // destroyed activity.
        compositeDisposable.clear()
    }

    override fun attachBaseContext(newBase: Context?) {
        // The base context is wrapped with ViewPump before the activity uses it, so ViewPump can
        // act on views this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
