/*
 * Shows a member's two loan lists, labeled Trasp and Traju, in two RecyclerViews, with a header of
 * name, balance and member number read from SessionManager. onCreateView first binds the views and
 * adapters in assignView. It then starts both list requests with the session's bearer token and
 * member number. Replies come back on the main thread and either hand the new list to its adapter
 * or show a red Snackbar. The adapters receive this fragment, and the public sel methods route a
 * chosen loan to the payment form, the profile form or DetailLoan. The member number "Bawana" is
 * checked in several places and opens the login prompt sheet instead.
 */
package com.pelvotra.koperasibhaktiartha.loan

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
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
import com.pelvotra.koperasibhaktiartha.paymentbill.FormPaymentBill
import com.pelvotra.koperasibhaktiartha.profile.UpdateProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

/**
 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FrgLoan : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var mLayoutManger: LinearLayoutManager? = null
    private var mLayoutMangerTraju: LinearLayoutManager? = null
    private var sessionManager: SessionManager? = null
    /**
     * Each sheet field holds the latest dialog built by its method. Every call builds a new dialog
     * and overwrites the field, and the click listeners dismiss whatever the field holds at click
     * time.
     */
    private var mBottomLoginLogoutSheetDialog: BottomSheetDialog? = null
    private  var mBottomSheetDialogSaldo: BottomSheetDialog? = null
    /**
     * Holds both list subscriptions so onDestroyView can cancel them together. clear leaves it
     * usable, so a recreated view can add new subscriptions.
     */
    private val compositeDisposable = CompositeDisposable()
    var adpLoanTrasp: AdpLoanTrasp? = null
    var adpLoanTraju: AdpLoanTraju? = null
    /**
     * Both lists start empty. Each successful reply assigns a new list to its field rather than
     * filling the existing one.
     */
    var colData = ArrayList<ColLoan.Data>()
    var colDataTraju = ArrayList<ColLoan.Data>()
    /**
     * Holds the last Snackbar built by either request. The CLOSE action dismisses whatever is
     * stored here when tapped, which may be a later Snackbar if both replies fail.
     */
    var snackbar: Snackbar? = null
    private var rcvLoan : RecyclerView? = null
    private var rcvLoanTraju : RecyclerView? = null
    /**
     * Never assigned in this file, so the sheet layouts are inflated without a parent.
     */
    private var nullParent: ViewGroup? = null
    var progressBar: ProgressBar? = null
    var coordinatorLayout: CoordinatorLayout? = null
    var tvFrgLoanTraju: TextView? = null
    var vwFrgLoanTraju: View? = null
    private var imgFrgLoanProfileArrow: ImageView? = null
    private var tvFrgLoanName: TextView? = null
    private var tvFrgLoanSaldo: TextView? = null
    private var tvFrgLoanNoMember: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null if the fragment has no activity yet. onCreateView and the other methods use
        // it with !!, so they rely on this having run first.
        sessionManager = activity?.let { SessionManager(it) }
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_frg_loan, container, false)
        // Must run before the requests below, because their callbacks use the adapters, progress
        // bar and coordinator layout set here.
        assignView(view)
        // the demo account is asked to log in first
        if (sessionManager!!.memberNo == "Bawana"){
            dialogDemoLogin()
        }
        // Both requests start for every member, the prompted demo account included. They run in
        // parallel, so their replies may arrive in either order.
        getTrasp()
        getTraju()
        // The demo check is repeated at tap time, so any other member sees the savings sheet.
        imgFrgLoanProfileArrow!!.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if (sessionManager!!.memberNo == "Bawana"){
                    dialogDemoLogin()
                }
                else{
                    dialogBottomSaldo()
                }
            }
        })
        return view
    }

    fun assignView(view:View){
        rcvLoan = view.findViewById(R.id.RcvFrgLoan)
        rcvLoanTraju = view.findViewById(R.id.RcvFrgLoanTraju)
        progressBar = view.findViewById(R.id.PbrFrgLoan)
        coordinatorLayout = view.findViewById(R.id.CrtFrgLoan)
        imgFrgLoanProfileArrow = view.findViewById(R.id.ImgFrgLoanProfileArrow)
        tvFrgLoanName = view.findViewById(R.id.TvFrgLoanName)
        tvFrgLoanSaldo = view.findViewById(R.id.TvFrgLoanSaldo)
        tvFrgLoanNoMember = view.findViewById(R.id.TvFrgLoanNoMember)
        vwFrgLoanTraju= view.findViewById(R.id.VwFrgLoanTraju)
        tvFrgLoanTraju = view.findViewById(R.id.TvFrgLoanTraju)
        // The adapter gets the fragment so rows can reach its public methods. If activity is null,
        // no adapter is created and the list stays without one.
        adpLoanTrasp = activity?.let { AdpLoanTrasp(colData, it, this) }
        mLayoutManger = LinearLayoutManager(activity)
        mLayoutManger?.orientation = LinearLayoutManager.VERTICAL
        rcvLoan?.layoutManager = mLayoutManger
        rcvLoan?.isNestedScrollingEnabled = true
        rcvLoan?.setHasFixedSize(false)
        rcvLoan?.itemAnimator = DefaultItemAnimator()
        rcvLoan?.adapter = adpLoanTrasp

        // Each adapter starts with its own list as last loaded, which the next reply replaces.
        adpLoanTraju = activity?.let { AdpLoanTraju(colDataTraju, it, this) }
        mLayoutMangerTraju = LinearLayoutManager(activity)
        mLayoutMangerTraju?.orientation = LinearLayoutManager.VERTICAL
        rcvLoanTraju?.layoutManager = mLayoutMangerTraju
        rcvLoanTraju?.isNestedScrollingEnabled = true
        rcvLoanTraju?.setHasFixedSize(false)
        rcvLoanTraju?.itemAnimator = DefaultItemAnimator()
        rcvLoanTraju?.adapter = adpLoanTraju

        // The header is filled only for a logged-in session; otherwise the layout's own text
        // stays. Example: a memberSaldo of "150000" shows as "Saldo Rp150000", with no space after
        // Rp.
        if (sessionManager!!.isLoggedIn){
            tvFrgLoanName?.text = sessionManager!!.memberName
            tvFrgLoanSaldo?.text = "Saldo Rp" + sessionManager!!.memberSaldo
            tvFrgLoanNoMember?.text = "No Anggota :" + sessionManager!!.memberNo
        }

        // The Traju header and its divider start hidden and are shown only by a non-empty Traju
        // reply.
        tvFrgLoanTraju?.visibility = View.GONE
        vwFrgLoanTraju?.visibility = View.GONE
    }

    private fun getTraju() {

        // getTrasp and getTraju share this bar. Whichever reply comes back first hides it, while
        // the other request may still be running.
        progressBar?.visibility = View.VISIBLE
        // The token goes as a Bearer value, and the member number goes as the second argument.
        val get = KoprasiConnection.GolekConn().indexLoanTraju("Bearer " + sessionManager!!.apiToken, sessionManager!!.memberNo)
        // The subscription goes into compositeDisposable, which onDestroyView clears.
        compositeDisposable.add(get
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<ColRespone>() {
                override fun onSuccess(response: ColRespone) {
                    progressBar?.visibility = View.GONE
                    if (!response.isError) {
                        // animateTo makes the adapter show exactly the new list. An empty result
                        // never reaches it, so rows from an earlier load stay under the hidden
                        // header.
                        colDataTraju = response.loanTraju!!
                        // Example: a reply with two loans shows both rows together with the header
                        // and divider.
                        if(colDataTraju.isNotEmpty()){
                            adpLoanTraju!!.animateTo(colDataTraju)
                            tvFrgLoanTraju?.visibility = View.VISIBLE
                            vwFrgLoanTraju?.visibility = View.VISIBLE
                        }
                        else{
                            tvFrgLoanTraju?.visibility = View.GONE
                            vwFrgLoanTraju?.visibility = View.GONE
                        }
                    } else {
                        // On the error path the Snackbar is built with message.toString(). Its
                        // text view is then set again from message and colored red. LENGTH_LONG or
                        // the CLOSE action ends it.
                        snackbar = Snackbar.make(
                            coordinatorLayout!!, response.message.toString(),
                            Snackbar.LENGTH_LONG
                        )
                            .setAction("CLOSE", object : View.OnClickListener{
                                override fun onClick(view: View?) {
                                    snackbar!!.dismiss()
                                }
                            })
                        val snackView: View = snackbar!!.view
                        val tv = snackView.findViewById<TextView>(R.id.snackbar_text)
                        tv.text = response.message
                        tv.setTextColor(Color.RED)
                        snackbar!!.show()
                    }
                }

                // A network failure is shown like a refused reply; no retry happens.
                override fun onError(e: Throwable) {
                    // Logged under the tag "Splash" with only the exception message, without the
                    // stack trace.
                    Log.e("Splash", "onError: " + e.message)
                    // Routing through onSuccess means the progress bar is hidden on failure too.
                    onSuccess(ColRespone.failed(e))
                }
            })
        )
    }

    private fun getTrasp() {

        progressBar?.visibility = View.VISIBLE
        // Same request shape as getTraju, sent to the Trasp endpoint.
        val get = KoprasiConnection.GolekConn().indexLoanTrasp("Bearer " + sessionManager!!.apiToken, sessionManager!!.memberNo)
        compositeDisposable.add(get
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<ColRespone>() {
                override fun onSuccess(response: ColRespone) {
                    progressBar?.visibility = View.GONE
                    if (!response.isError) {
                        // Like getTraju, this swaps the field for a new list and makes the
                        // adapter show exactly that list.
                        colData = response.loanTrasp!!
                        // Unlike getTraju, there is no empty check here. An empty list also goes
                        // to animateTo, and there is no header to toggle.
                        adpLoanTrasp!!.animateTo(colData)
                    } else {
                        // Same red Snackbar as in getTraju; both requests write the shared
                        // snackbar field.
                        snackbar = Snackbar.make(
                            coordinatorLayout!!, response.message.toString(),
                            Snackbar.LENGTH_LONG
                        )
                            .setAction("CLOSE", object : View.OnClickListener{
                                override fun onClick(view: View?) {
                                    snackbar!!.dismiss()
                                }
                            })
                        val snackView: View = snackbar!!.view
                        val tv = snackView.findViewById<TextView>(R.id.snackbar_text)
                        tv.text = response.message
                        tv.setTextColor(Color.RED)
                        snackbar!!.show()
                    }
                }

                override fun onError(e: Throwable) {
                    Log.e("Splash", "onError: " + e.message)
                    onSuccess(ColRespone.failed(e))
                }
            })
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // onCreateView starts both requests again when the view comes back.
        compositeDisposable.clear()
    }

    /**
     * Payment needs both phone and mail in the session. Example: with phone set but mail empty,
     * the same Data extra and TypeTrans "Traju" go to UpdateProfile instead of FormPaymentBill.
     * There is no demo-account check here, unlike the detail methods.
     */
    fun selPaymentTraju(colData : ColLoan.Data) {
        if (sessionManager!!.memberPhone.isNotEmpty() && sessionManager!!.memberMail.isNotEmpty()){
            val detail = Intent(activity, FormPaymentBill::class.java)
            detail.putExtra("Data", colData)
            detail.putExtra("TypeTrans", "Traju")
            startActivity(detail)
        }
        else{
            val detail = Intent(activity, UpdateProfile::class.java)
            detail.putExtra("Data", colData)
            detail.putExtra("TypeTrans", "Traju")
            startActivity(detail)
        }


    }


    /**
     * Same routing as selPaymentTraju, tagged "Trasp".
     */
    fun selPaymentTrasp(colData : ColLoan.Data) {
        if (sessionManager!!.memberPhone.isNotEmpty() && sessionManager!!.memberMail.isNotEmpty()){
            val detail = Intent(activity, FormPaymentBill::class.java)
            detail.putExtra("Data", colData)
            detail.putExtra("TypeTrans", "Trasp")
            startActivity(detail)
        }
        else{
            val detail = Intent(activity, UpdateProfile::class.java)
            detail.putExtra("Data", colData)
            detail.putExtra("TypeTrans", "Trasp")
            startActivity(detail)
        }
    }

    /**
     * Opens DetailLoan with the loan and its type tag, except for the demo member number, which
     * gets the login sheet instead. Phone and mail are not checked here.
     */
    fun selPaymentTrajuDetail(colData : ColLoan.Data) {
        if (sessionManager!!.memberNo == "Bawana"){
            dialogDemoLogin()
        }
        else{
            val detail = Intent(activity, DetailLoan::class.java)
            detail.putExtra("Data", colData)
            detail.putExtra("TypeTrans", "Traju")
            startActivity(detail)
        }

    }

    /**
     * Same as selPaymentTrajuDetail, tagged "Trasp".
     */
    fun selPaymentTraspDetail(colData : ColLoan.Data) {
        if (sessionManager!!.memberNo == "Bawana"){
            dialogDemoLogin()
        }
        else{
            val detail = Intent(activity, DetailLoan::class.java)
            detail.putExtra("Data", colData)
            detail.putExtra("TypeTrans", "Trasp")
            startActivity(detail)
        }
    }

    /**
     * Shows the savings breakdown from values stored in SessionManager, so it reflects what the
     * session held when tapped; nothing is fetched here. Each call builds a new sheet that fills
     * the window and is anchored to the bottom.
     */
    fun dialogBottomSaldo() {
        val layout: View = LayoutInflater.from(activity).inflate(R.layout.msg_bottom_saldo, nullParent)
        mBottomSheetDialogSaldo = activity?.let { BottomSheetDialog(it, R.style.MaterialDialogSheet) }
        mBottomSheetDialogSaldo!!.setContentView(layout)
        mBottomSheetDialogSaldo!!.setCancelable(true)
        mBottomSheetDialogSaldo!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mBottomSheetDialogSaldo!!.window!!.setGravity(Gravity.BOTTOM)
        // The status bar color needs API 21 or later; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mBottomSheetDialogSaldo!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            mBottomSheetDialogSaldo!!.window!!.statusBarColor = Color.TRANSPARENT
        }

        val vwMsgBottomSaldo = layout.findViewById<View>(R.id.VwMsgBottomSaldo)
        val tvMsgBottomSaldoAction= layout.findViewById<TextView>(R.id.TvMsgBottomSaldoAction)
        val tvMsgBottomSaldoMandatory= layout.findViewById<TextView>(R.id.TvMsgBottomSaldoMandatory)
        val tvMsgBottomSaldoPrincipal= layout.findViewById<TextView>(R.id.TvMsgBottomSaldoPrincipal)
        val tvMsgBottomSaldoSpecial= layout.findViewById<TextView>(R.id.TvMsgBottomSaldoSpecial)
        val tvMsgBottomSaldoVoluntary= layout.findViewById<TextView>(R.id.TvMsgBottomSaldoVoluntary)
        val tvMsgBottomSaldoSaving= layout.findViewById<TextView>(R.id.TvMsgBottomSaldoSaving)

        tvMsgBottomSaldoMandatory.text = "Rp " + sessionManager!!.memberMandatory
        tvMsgBottomSaldoPrincipal.text = "Rp " + sessionManager!!.memberPrinciple
        tvMsgBottomSaldoSpecial.text = "Rp " + sessionManager!!.memberSpecial
        tvMsgBottomSaldoVoluntary.text = "Rp " + sessionManager!!.memberVoluntary
        // Same memberSaldo as the header's "Saldo Rp" line, here with a space after Rp.
        tvMsgBottomSaldoSaving.text = "Rp " + sessionManager!!.memberSaldo

        tvMsgBottomSaldoAction.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mBottomSheetDialogSaldo!!.dismiss()
            }
        })

        // Tapping either the action text or this background view closes the sheet.
        // setCancelable(true) also lets the back key close it.
        vwMsgBottomSaldo.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mBottomSheetDialogSaldo!!.dismiss()
            }
        })
        mBottomSheetDialogSaldo!!.show()
    }



    /**
     * Builds the login prompt the same way as dialogBottomSaldo, reusing the login/logout layout.
     * The login text is hidden, and the register text is relabeled to lead to Login.
     */
    fun dialogDemoLogin() {
        val layout: View = LayoutInflater.from(activity).inflate(R.layout.msg_bottom_loginlogout, nullParent)
        mBottomLoginLogoutSheetDialog = activity?.let { BottomSheetDialog(it, R.style.MaterialDialogSheet) }
        mBottomLoginLogoutSheetDialog!!.setContentView(layout)
        mBottomLoginLogoutSheetDialog!!.setCancelable(true)
        mBottomLoginLogoutSheetDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mBottomLoginLogoutSheetDialog!!.window!!.setGravity(Gravity.BOTTOM)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mBottomLoginLogoutSheetDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            mBottomLoginLogoutSheetDialog!!.window!!.statusBarColor = Color.TRANSPARENT
        }

        val vwMsgBottomLoginLogout = layout.findViewById<View>(R.id.VwMsgBottomLoginLogout)
        val tvMsgBottomLoginLogin= layout.findViewById<TextView>(R.id.TvMsgBottomLoginLogin)
        val tvMsgBottomLoginLogoutRegister= layout.findViewById<TextView>(R.id.TvMsgBottomLoginLogoutRegister)
        val tvMsgBottomLoginLogoutTittle= layout.findViewById<TextView>(R.id.TvMsgMsgBottomLoginLogoutTittle)
        val tvMsgBottomLoginLogoutDesc= layout.findViewById<TextView>(R.id.TvMsgBottomLoginLogoutDesc)

        tvMsgBottomLoginLogoutTittle.text = "Info Silahkan Login Ke Akun Anda"
        tvMsgBottomLoginLogoutRegister.text = "Login Sekarang"
        tvMsgBottomLoginLogoutDesc.text = "Untuk menggunakan fitur ini silahkan login ke akun anda"
        tvMsgBottomLoginLogin.visibility = View.GONE



        tvMsgBottomLoginLogoutRegister.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // With these flags, Login starts in a new task and the current task is cleared, so
                // this fragment's activity goes away; the sheet is not dismissed first. The EXIT
                // extra is left for Login to read.
                val intent = Intent(activity, Login::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("EXIT", true);
                startActivity(intent);
            }
        })

        // Only this background view dismisses the sheet by tap; the layout offers no separate
        // close text here.
        vwMsgBottomLoginLogout.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mBottomLoginLogoutSheetDialog!!.dismiss()
            }
        })
        mBottomLoginLogoutSheetDialog!!.show()
    }


    companion object {


        /**
         * Stores the two strings in the arguments Bundle, which the fragment keeps across
         * recreation. onCreate copies them into param1 and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FrgLoan().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
