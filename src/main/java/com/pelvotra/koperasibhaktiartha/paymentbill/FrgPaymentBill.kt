/*
 * A fragment showing a paged, searchable list of payment bills, and opening a web or success
 * screen for a tapped bill. Page numbers flow through the PublishProcessor paginator:
 * subscribeForData turns each one into dataFromNetwork, which waits one second and then starts the
 * indexPaymentBill request. The request's observer writes totalpage, colData and the adapter
 * directly, so items reach the list from that callback rather than through the paged stream. The
 * scroll listener pushes later pages. Non-empty search text clears all pending work and restarts
 * at page 1, and that request's disposable and the stream share compositeDisposable.
 */
package com.pelvotra.koperasibhaktiartha.paymentbill

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.koperasibhaktiartha.Login
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import com.pelvotra.koperasibhaktiartha.connection.KoprasiInterface
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.processors.PublishProcessor
import java.util.concurrent.TimeUnit

/**
 * Bundle keys that newInstance writes and onCreate reads back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FrgPaymentBill : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var rcvPaymentBill: RecyclerView? = null
    private var eFrgPaymentBillSearch: EditText? = null
    private var mLayoutManger: LinearLayoutManager? = null
    private var mBottomLoginLogoutSheetDialog: BottomSheetDialog? = null
    /**
     * Created in onCreate from the attached activity; onCreateView dereferences it with !!, so it
     * must exist by then.
     */
    var sessionManager: SessionManager? = null
    private var nullParent: ViewGroup? = null

    var coordinatorLayout: CoordinatorLayout? = null
    var snackbar: Snackbar? = null
    /**
     * True while a page is being fetched; the scroll listener requests no further page while it is
     * set.
     */
    var loading = false
    private var totalItemCount: Int = 0
    private var lastVisibleItem: Int = 0
    var progressBar: ProgressBar? = null
    /**
     * Next page to request; starts at 1, advanced by the scroll listener and reset to 1 by
     * searchData.
     */
    private var pageNumber = 1
    /**
     * Example: with 20 items (indexes 0–19), a last visible index of 18 gives 20 <= 19, which is
     * false; index 19 gives 20 <= 20, which triggers the next page.
     */
    private val VISIBLE_THRESHOLD = 1
    /**
     * Sent with every request; an empty field never overwrites it, so clearing the box keeps the
     * last term.
     */
    var search: String = ""


    /**
     * Last page number from the latest successful response; while it is still 0, the check below
     * emits no page.
     */
    var totalpage: Int = 0
    var adpPaymentBill: AdpPaymentBill? = null
    /**
     * Each Int pushed here is a page number to fetch.
     */
    private val paginator = PublishProcessor.create<Int>()
    val compositeDisposable = CompositeDisposable()
    /**
     * Handed to the adapter when it is built; onSuccess later replaces this reference with the
     * response's list.
     */
    var colData = ArrayList<ColPaymentBill.Data>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = activity?.let { SessionManager(it) }
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_frg_payment_bill, container, false)
        // Must run before subscribeForData, which dereferences progressBar and adpPaymentBill.
        assignView(view)

        // When the session's member number equals this literal, the login sheet is shown, and the
        // list still loads below it.
        if (sessionManager!!.memberNo.equals("Bawana")){
            dialogDemoLogin()
        }
        subscribeForData()

        rcvPaymentBill!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: RecyclerView,
                dx: Int,
                dy: Int
            ) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = mLayoutManger!!.itemCount
                lastVisibleItem = mLayoutManger!!.findLastVisibleItemPosition()
                // pageNumber advances before the bound check. Example: with totalpage 3 and
                // pageNumber 3, the next trigger makes it 4, 3 >= 4 is false, and nothing is
                // emitted.
                if (!loading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                    pageNumber++
                    if (totalpage >= pageNumber) {
                        paginator.onNext(pageNumber)
                        loading = true
                    }
                }
            }
        })


        eFrgPaymentBillSearch!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Empty text is ignored, so deleting the whole query neither reloads nor resets
                // search.
                if (s.length != 0) {
                    search = s.toString()
                    // Runs on every non-empty keystroke, and each run cancels the previous one's
                    // work.
                    searchData()
                }
            }
        })

        return view
    }

    fun assignView(view: View){
        eFrgPaymentBillSearch = view.findViewById(R.id.EFrgPaymentBillSearch)
        rcvPaymentBill = view.findViewById(R.id.RcvFrgPaymentBill)
        progressBar = view.findViewById(R.id.PbrFrgPaymentBill)
        coordinatorLayout = view.findViewById(R.id.CrtFrgPaymentBill)

        // Built only if an activity is attached; it receives this fragment together with the
        // shared colData list.
        adpPaymentBill = activity?.let { AdpPaymentBill(colData, it,this) }
        mLayoutManger = LinearLayoutManager(activity)
        mLayoutManger!!.orientation = android.widget.LinearLayout.VERTICAL
        rcvPaymentBill!!.layoutManager = mLayoutManger
        rcvPaymentBill!!.setHasFixedSize(true)
        rcvPaymentBill!!.itemAnimator = DefaultItemAnimator()
        rcvPaymentBill!!.adapter = adpPaymentBill

    }


    private fun subscribeForData() {
        // Page numbers that arrive while downstream cannot take them are dropped; concatMap runs
        // one page's Flowable at a time, in emission order.
        val disposable = paginator
            .onBackpressureDrop()
            .concatMap { page ->
                loading = true
                progressBar!!.visibility = View.VISIBLE
                dataFromNetwork(page)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                adpPaymentBill!!.setItem(data)
                loading = false
                progressBar!!.visibility = View.GONE
            }
        // Registered so that searchData's clear() also cancels this stream.
        compositeDisposable.add(disposable)
        // Requests the first page: 1 on the first call and again after searchData resets it.
        paginator.onNext(pageNumber)
    }

    private fun dataFromNetwork(page: Int): Flowable<List<ColPaymentBill.Data>>{
        // The one-second delay means that a searchData call within that second disposes this
        // Flowable before any request is sent. Example: typing three letters quickly sends only
        // the last term.
        return Flowable.just(true)
            .delay(1, TimeUnit.SECONDS)
            .map{
                val mData = ArrayList<ColPaymentBill.Data>()


                val ki: KoprasiInterface = KoprasiConnection.GolekConn()
                // The request's disposable joins the same composite, so clear() also cancels an
                // in-flight request; the token is sent as "Bearer " plus apiToken.
                compositeDisposable.add(
                    ki.indexPaymentBill("Bearer " + sessionManager!!.apiToken,sessionManager!!.memberNo, page,search)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSingleObserver<ColRespone>() {

                            override fun onSuccess(response: ColRespone) {
                                progressBar!!.visibility = View.GONE
                                if (!response.isError) {
                                    // A response without paymentBill, lastPage or data throws on
                                    // these !! dereferences.
                                    totalpage = response.paymentBill!!.lastPage!!
                                    colData = response.paymentBill!!.data!!
                                    adpPaymentBill!!.setItem(colData)
                                    loading = false
                                    Log.d("contentLength", colData.size.toString())
                                }else{
                                    // On a server-side error, the message is shown in red in a
                                    // long snackbar whose CLOSE action dismisses it.
                                    snackbar = Snackbar.make(coordinatorLayout!!, response.message.toString(), Snackbar.LENGTH_LONG)
                                        .setAction("CLOSE") {
                                                snackbar!!.dismiss()
                                        }

                                    val snackbarView = snackbar!!.view

                                    // snackbar_text is the Material snackbar's own message view
                                    // id.
                                    val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
                                    textView.text = response.message
                                    textView.setTextColor(Color.RED)
                                    snackbar!!.show()

                                }
                            }

                            // Only hides the progress bar and shows no message; the inner e
                            // shadows the Throwable.
                            override fun onError(e: Throwable) {
                                try {
                                    progressBar!!.visibility = View.GONE
                                }catch (e: Exception){
                                    e.printStackTrace()
                                }
                            }
                        })
                )
                // Returned as soon as the request is started; the response is handled by the
                // observer above, not by this Flowable.
                mData
            }
    }



    fun selData(colData: ColPaymentBill.Data) {
        // Only isredirect == 1 opens the web page at urlredirect; null or any other value opens
        // the success screen.
        if (colData.isredirect != null && colData.isredirect == 1) {
            val pyment = Intent(activity, PaymentRedirectWeb::class.java)
            pyment.putExtra("NoTransPg", colData.notranspg)
            pyment.putExtra("URL", colData.urlredirect)
            startActivity(pyment)
        } else {
            val pyment = Intent(activity, PaymentSuccess::class.java)
            pyment.putExtra("NoTransPg", colData.notranspg)
            startActivity(pyment)
        }
    }

    /**
     * Always opens the web screen, passing urlinvoice under the same "URL" key that
     * PaymentRedirectWeb reads.
     */
    fun selDataInvoice(colData: ColPaymentBill.Data) {
        val pyment = Intent(activity, PaymentRedirectWeb::class.java)
        pyment.putExtra("NoTransPg", colData.notranspg)
        pyment.putExtra("URL", colData.urlinvoice)
        startActivity(pyment)
    }

    private fun searchData() {
        // clear() disposes the pending stream and requests but leaves the composite reusable;
        // dispose() would make every later add disposed immediately.
        compositeDisposable.clear()
        adpPaymentBill!!.removeAllData()
        pageNumber = 1
        subscribeForData()
    }

    /**
     * Inflated with a null parent, the sheet is stretched to full width and height and anchored at
     * the bottom.
     */
    fun dialogDemoLogin() {


        val view = LayoutInflater.from(activity).inflate(R.layout.msg_bottom_loginlogout, nullParent)

        // Without an activity the dialog stays null, and the !! calls below throw.
        mBottomLoginLogoutSheetDialog = if (activity != null)
            BottomSheetDialog(activity!!, R.style.MaterialDialogSheet)
        else
            null
        mBottomLoginLogoutSheetDialog!!.setContentView(view)
        mBottomLoginLogoutSheetDialog!!.setCancelable(true)
        mBottomLoginLogoutSheetDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mBottomLoginLogoutSheetDialog!!.window!!.setGravity(Gravity.BOTTOM)

        // On Lollipop and later, the window draws its own system bar backgrounds, with the status
        // bar made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomLoginLogoutSheetDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            mBottomLoginLogoutSheetDialog!!.window!!.statusBarColor = Color.TRANSPARENT
        }

        val dialogClose = view.findViewById<View>(R.id.VwMsgBottomLoginLogout)

        val tvNegMsg = view.findViewById<TextView>(R.id.TvMsgBottomLoginLogin)
        val tvPosMsg = view.findViewById<TextView>(R.id.TvMsgBottomLoginLogoutRegister)
        val tvBottomLoginLogoutTitle = view.findViewById<TextView>(R.id.TvMsgMsgBottomLoginLogoutTittle)
        val tvTxtLoginLogout = view.findViewById<TextView>(R.id.TvMsgBottomLoginLogoutDesc)

        tvBottomLoginLogoutTitle.text = "Info Silahkan Login Ke Akun Anda"
        tvPosMsg.text = "Login Sekarang"
        tvTxtLoginLogout.text = "Untuk menggunakan fitur ini silahkan login ke akun anda"
        // Hides the negative option, so only "Login Sekarang" and the close view act.
        tvNegMsg.setVisibility(View.GONE)


        tvPosMsg.setOnClickListener {
            val intent = Intent(activity, Login::class.java)
            // CLEAR_TASK with NEW_TASK clears the existing task, so Login starts as its only
            // activity; EXIT is passed as true.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("EXIT", true);
            startActivity(intent)
        }

        dialogClose.setOnClickListener { mBottomLoginLogoutSheetDialog!!.dismiss() }

        mBottomLoginLogoutSheetDialog!!.show()

    }

    /**
     * Builds the fragment with both strings stored under ARG_PARAM1 and ARG_PARAM2 for onCreate to
     * read.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FrgPaymentBill().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
