/*
 * Lists the member's notifications page by page, reloads from page 1 when the search text changes,
 * and shows a tapped notification in a bottom sheet after reporting it to the server. Page numbers
 * flow through a PublishProcessor: scrolling near the end, first load, or a new search pushes a
 * number. concatMap handles one number at a time, starting each page request through
 * KoprasiConnection after a one-second delay, and the response rows are appended to the adapter on
 * the main thread. The loading flag, pageNumber and totalpage are shared by the scroll listener,
 * the stream and the response handler.
 */
package com.pelvotra.koperasibhaktiartha.notification

import android.app.Dialog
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.koperasibhaktiartha.Login
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.processors.PublishProcessor
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FrgNotification : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Holds the paginator subscription and every page request; searchData clears it to cancel them
     * before starting over.
     */
    internal val compositeDisposable = CompositeDisposable()
    /**
     * Kept apart from compositeDisposable so that clearing for a search does not cancel pending
     * read reports from storeNotify.
     */
    private val disposable = CompositeDisposable()
    private var rcvNotification: RecyclerView? = null
    private var mLayoutManger: LinearLayoutManager? = null
    internal var sessionManager: SessionManager? = null
    /**
     * While this is true the scroll listener pushes no page number.
     */
    internal var loading = false
    internal var progressBar: ProgressBar? = null
    private var mBottomSheetDialog: Dialog? = null
    private var mBottomLoginLogoutSheetDialog: BottomSheetDialog? = null
    private var nullParent: ViewGroup? = null
    internal var coordinatorLayout: CoordinatorLayout? = null
    internal var snackbar: Snackbar? = null
    internal var adpNotify: AdpNotify? = null
    /**
     * Used only to build the adapter's first copy of rows; later reassignment here does not change
     * what the adapter shows.
     */
    internal var colData = ArrayList<ColNotify.Data>()
    private var totalItemCount: Int = 0
    private var lastVisibleItem: Int = 0
    /**
     * The page last asked for; starts at 1 and is set back to 1 by searchData.
     */
    private var pageNumber = 1
    /**
     * How close, in rows, the last visible row may come to the end before the next page is asked
     * for.
     */
    private val VISIBLE_THRESHOLD = 1
    /**
     * Stays 0 until the first successful response, so scrolling pushes no page before then.
     */
    internal var totalpage = 0
    internal var search = ""
    private var fabFrgWithDraw: FloatingActionButton? = null
    private var eFrgNotificationSearch: EditText? = null
    /**
     * Carries page numbers; nothing is fetched until a number is pushed with onNext.
     */
    private val paginator = PublishProcessor.create<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null if there is no activity yet; later code dereferences it with !!.
        sessionManager = this.activity?.let { SessionManager(it) }
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_frg_notification, container, false)
        // Must come first, because subscribeForData pushes page 1 at once and the stream uses
        // progressBar and adpNotify right away.
        assignView(view)
        // The demo account is asked to log in first
        if (sessionManager!!.memberNo == "Bawana") {
            dialogDemoLogin()
        }
        // Runs for demo and regular accounts alike; the login sheet does not stop page 1 from
        // loading.
        subscribeForData()
        rcvNotification!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                totalItemCount = mLayoutManger!!.itemCount
                lastVisibleItem = mLayoutManger!!.findLastVisibleItemPosition()

                // For example, 10 rows with row 9 visible gives 10 <= 9 + 1, so the next page is
                // due.
                if (!loading && totalItemCount <= lastVisibleItem + VISIBLE_THRESHOLD) {
                    // pageNumber advances before the bound check; with totalpage 3 and pageNumber
                    // 3, it becomes 4 and no number is pushed.
                    pageNumber++
                    if (totalpage >= pageNumber) {
                        paginator.onNext(pageNumber)
                        loading = true
                    }
                }
            }
        })

        eFrgNotificationSearch!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Only non-empty text starts a search; emptying the field does not reload the
                // list.
                if (s.isNotEmpty()) {
                    search = s.toString()
                    searchData()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        return view
    }

    fun assignView(view: View) {
        eFrgNotificationSearch = view.findViewById(R.id.EFrgNotificationSearch)
        rcvNotification = view.findViewById(R.id.RcvFrgNotification)
        progressBar = view.findViewById(R.id.PbrFrgNotification)

        coordinatorLayout = view.findViewById(R.id.CrtFrgNotification)
        adpNotify = this.activity?.let { AdpNotify(colData, it, this) }
        mLayoutManger = LinearLayoutManager(activity)
        mLayoutManger!!.orientation = LinearLayoutManager.VERTICAL
        rcvNotification!!.layoutManager = mLayoutManger
        // Tells RecyclerView that adapter changes do not alter the RecyclerView's own size, so it
        // can skip remeasuring itself.
        rcvNotification!!.setHasFixedSize(true)
        rcvNotification!!.itemAnimator = DefaultItemAnimator()
        rcvNotification!!.adapter = adpNotify
    }

    private fun subscribeForData() {
        val disposable = paginator
                .onBackpressureDrop()
                .concatMap { page ->

                    loading = true
                    progressBar!!.visibility = View.VISIBLE
                    dataFromNetwork(page)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { items ->

                    adpNotify!!.setItem(items)
                    loading = false
                    progressBar!!.visibility = View.GONE
                }

        // Added here so that searchData can dispose it through clear().
        compositeDisposable.add(disposable)
        // Pushes the current page, 1 on first load or after a search, to start the first request.
        paginator.onNext(pageNumber)
    }

    private fun dataFromNetwork(page: Int): Flowable<List<ColNotify.Data>> {
        // RxJava's delay runs on the computation scheduler by default, so the map block and the
        // request setup run off the main thread, one second after subscription.
        return Flowable.just(true).delay(1, TimeUnit.SECONDS)
                .map {
                    // The loaded page reaches the adapter through the observer below; the emitted list stays empty
                    val itemsList = ArrayList<ColNotify.Data>()

                    val mApiService = KoprasiConnection.GolekConn()
                    // The response replaces colData, and its rows are appended to the adapter's,
                    // so the list grows page by page. totalpage is updated only
                    // here, so scrolling stops requesting pages after the server's lastPage is
                    // reached.
                    compositeDisposable .add(mApiService.indexNotify("Bearer " + sessionManager!!.apiToken, sessionManager!!.memberNo , page , search)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(object : DisposableSingleObserver<ColRespone>() {
                                override fun onSuccess(response: ColRespone) {
                                    progressBar!!.visibility = View.GONE
                                    if (!response.isError) {
                                        totalpage = response.notify!!.lastPage!!
                                        colData = response.notify!!.data!!
                                        adpNotify!!.setItem(colData)
                                        loading = false
                                        Log.d("contentLength", colData.size.toString())
                                    } else {
                                        // An error response shows the server message in red in a
                                        // long Snackbar. CLOSE dismisses whichever Snackbar the
                                        // field holds when it is tapped.
                                        snackbar = Snackbar.make(coordinatorLayout!!, response.message.toString(), Snackbar.LENGTH_LONG)
                                                .setAction("CLOSE") { snackbar!!.dismiss() }
                                        val sbView = snackbar!!.view
                                        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                                        textView.text = response.message
                                        textView.setTextColor(Color.RED)
                                        snackbar!!.show()
                                    }
                                }

                                override fun onError(e: Throwable) {
                                    try {
                                        progressBar!!.visibility = View.GONE
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }))
                    itemsList

                }
    }

    /**
     * The read report is sent before the sheet opens; the sheet does not wait for its result.
     */
    fun selData(colData: ColNotify.Data) {
        storeNotify(colData )
        dialogBottomNotification(colData )
    }

    fun dialogBottomNotification(colData: ColNotify.Data) {
        val act = activity
        // nullParent is never assigned, so the sheet view is inflated without a parent and is
        // attached by setContentView.
        val view = LayoutInflater.from(act).inflate(R.layout.msg_bottom_notification, nullParent)

        mBottomSheetDialog = BottomSheetDialog(act!!, R.style.MaterialDialogSheet)
        mBottomSheetDialog!!.setContentView(view)
        mBottomSheetDialog!!.setCancelable(true)
        // The window fills the screen and is anchored at the bottom, so the sheet's own layout
        // decides where its content appears.
        mBottomSheetDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mBottomSheetDialog!!.window!!.setGravity(Gravity.BOTTOM)

        // statusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21, so older
        // devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            mBottomSheetDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            mBottomSheetDialog!!.window!!.statusBarColor = Color.TRANSPARENT
        }

        val vwMsgBttomNotification:View=view.findViewById(R.id.VwMsgBttomNotification )
        val TvMsgBttomNotificationAction:TextView=view.findViewById(R.id.TvMsgBttomNotificationAction )
        val tvMsgBttomNotificationTittle:TextView=view.findViewById(R.id.TvMsgBttomNotificationTittle )
        val tvMsgBttomNotificationDesc:TextView=view.findViewById(R.id.TvMsgBttomNotificationDesc )
        val tvMsgBttomNotificationDate:TextView=view.findViewById(R.id.TvMsgBttomNotificationDate )

        tvMsgBttomNotificationTittle.text=colData.title
        tvMsgBttomNotificationDesc.text=colData.description
        tvMsgBttomNotificationDate.text=colData.createAt

        TvMsgBttomNotificationAction.setOnClickListener{
            mBottomSheetDialog!!.dismiss()
        }


        // Both the action text and this view close the sheet; setCancelable(true) also lets the
        // back button close it.
        vwMsgBttomNotification.setOnClickListener{
            mBottomSheetDialog!!.dismiss()
        }

        mBottomSheetDialog!!.show()

    }

   /**
    * Requires a non-null id, which is dereferenced with !!. The success result is ignored and
    * failures are only logged, so the row's statusRead and background stay as they were loaded.
    */
   private fun storeNotify(notifyData:ColNotify.Data){
       val mApiService = KoprasiConnection.GolekConn()
       disposable.add(mApiService.storeNotify("Bearer ${sessionManager!!.apiToken}" , notifyData.id!! )
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribeWith(object : DisposableSingleObserver<ColRespone>() {
                   override fun onSuccess(response: ColRespone) {
                   }

                   override fun onError(e: Throwable) {
                       Log.e("Splash", "onError: " + e.message)
                   }
               }))
   }

    private fun searchData() {
        // Disposing the paginator subscription and any pending page request keeps a response to
        // the old search from appending rows after the list is emptied.
        compositeDisposable.clear()
        adpNotify!!.removeAllData()
        pageNumber = 1
        // A new subscription is needed because clear() disposed the old one; it pushes page 1 with
        // the new search text.
        subscribeForData()
    }

    //region
    fun dialogDemoLogin() {
        val act = activity
        val view = LayoutInflater.from(act).inflate(R.layout.msg_bottom_loginlogout, nullParent)

        mBottomLoginLogoutSheetDialog =
                BottomSheetDialog(act!!, R.style.MaterialDialogSheet)

        mBottomLoginLogoutSheetDialog!!.setContentView(view)
        mBottomLoginLogoutSheetDialog!!.setCancelable(true)
        mBottomLoginLogoutSheetDialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        mBottomLoginLogoutSheetDialog!!.window!!.setGravity(Gravity.BOTTOM)

        if (Build.VERSION.SDK_INT >= 21) {
            mBottomLoginLogoutSheetDialog!!.window!!.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
            )
            mBottomLoginLogoutSheetDialog!!.window!!.statusBarColor = Color.TRANSPARENT
        }

        val vwMsgBttomLoginLogout: View =
                view.findViewById(R.id.VwMsgBottomLoginLogout)

        val tvMsgBttomLoginLogin: TextView =
                view.findViewById(R.id.TvMsgBottomLoginLogin)

        val tvMsgBttomLoginLogout: TextView =
                view.findViewById(R.id.TvMsgBottomLoginLogoutRegister)

        val tvMsgMsgBttomLoginLogoutTittle: TextView =
                view.findViewById(R.id.TvMsgMsgBottomLoginLogoutTittle)

        val tvMsgBttomLoginLogoutDesc: TextView =
                view.findViewById(R.id.TvMsgBottomLoginLogoutDesc)

        tvMsgMsgBttomLoginLogoutTittle.text = "Info Silahkan Login Ke Akun Anda"
        tvMsgBttomLoginLogout.text = "Login Sekarang"
        tvMsgBttomLoginLogoutDesc.text = "Untuk menggunakan fitur ini silahkan login ke akun anda"
        // The separate login text is hidden; the view with the register id serves as the login
        // button in this sheet.
        tvMsgBttomLoginLogin.visibility = View.GONE


        tvMsgBttomLoginLogout.setOnClickListener{
            val intent = Intent(activity, Login::class.java)
            // CLEAR_TASK together with NEW_TASK starts Login in a fresh task and finishes every
            // activity in the current one, so the back button does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("EXIT", true)
            startActivity(intent)
        }


        // Tapping this view closes the sheet without going to Login.
        vwMsgBttomLoginLogout.setOnClickListener{
            mBottomLoginLogoutSheetDialog!!.dismiss()
        }

        mBottomLoginLogoutSheetDialog!!.show()
    }
    //endregion

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                FrgNotification().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
