/*
 * Shows one loan's bill, lets the member choose how many instalments to pay and a payment method,
 * and submits the payment. onCreate reads the loan and a transaction type from the intent, then
 * assignView fills the labels and getPaymentMethod loads the method list into the adapter. The
 * amount fields, qty, idpayment and adminfee are shared state. selData and the quantity buttons
 * update that state and then call totalBilling to redraw the total. storeData sends the chosen
 * values as multipart form parts and opens either a success screen or a web redirect, based on the
 * server reply.
 */
package com.pelvotra.koperasibhaktiartha.paymentbill

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.java_express.utils.ValidationText
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import com.pelvotra.koperasibhaktiartha.loan.ColLoan
import com.pelvotra.koperasibhaktiartha.paymentmethod.AdpPaymentMethod
import com.pelvotra.koperasibhaktiartha.paymentmethod.ColPaymentMethod
import com.pelvotra.koperasibhaktiartha.profile.UpdateProfile
import com.pelvotra.utils.Utils

import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_form_payment_bill.*

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class FormPaymentBill : AppCompatActivity() {
    var snackbar: Snackbar? = null
    /**
     * Starts empty and is given to the adapter in assignView; getPaymentMethod later replaces it
     * and pushes the new list through setItem.
     */
    private var colPaymentMethod: ArrayList<ColPaymentMethod> = ArrayList()
    private val compositeDisposable = CompositeDisposable()
    private val disposable = CompositeDisposable()
    private var adpPaymentMethod: AdpPaymentMethod? = null
    private var mLayoutManger: LinearLayoutManager? = null
    private var colLoan: ColLoan.Data? = null
    private var sessionManager: SessionManager? = null
    private var validationText: ValidationText? = null
    /**
     * Per-month principal; assignView takes it from pok1 or pok2.
     */
    private var amountpay: Int = 0
    private var interestbill: Int = 0
    private var finetotal: Int = 0
    private var latemonth: Int = 0
    /**
     * The total is split in two: totalamountpaylate covers months inside the overdue period and
     * totalamountpay covers months past it. totalBilling sets both.
     */
    private var totalamountpay: Int = 0
    private var totalamountpaylate: Int = 0
    private var adminfee: Int = 0
    /**
     * Number of months being paid. It starts at 1 and the minus button keeps it at 1 or more.
     */
    private var qty: Int = 1
    /**
     * Stays 0 until selData records a chosen method; the pay button treats 0 as "no method
     * picked".
     */
    private var idpayment: Int = 0
    private var typeTrans: String? = ""
    private var nullParent: ViewGroup? = null
    var mBottomSheetDialog: Dialog? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            val bundle = intent.extras
            if (bundle != null) {
                colLoan = bundle.getParcelable("Data")
                typeTrans = bundle.getString("TypeTrans")
                // If pok1rp is null, this throws after colLoan and typeTrans are already assigned;
                // the catch below only logs it.
                Log.d("Data", colLoan!!.pok1rp!!)
            }
        } catch (e: Exception) {
            Log.d("Data", e.message.toString())
        }
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        validationText = ValidationText(this)
        setContentView(R.layout.activity_form_payment_bill)

        // Must follow setContentView because it uses the synthetic views. It must also come before
        // getPaymentMethod, whose success callback dereferences the adapter created here.
        assignView()
        getPaymentMethod()

        ImgFormPaymentBillBack.setOnClickListener {
            finish()
        }

        // qty is always at least 1 here, so this check passes on every tap.
        ImgFormPaymentBillAddQty.setOnClickListener {
            if (qty > 0) {
                qty += 1
                totalBilling()

                TvFormPaymentBillQtyCredit.text = "${qty}x"
            }
        }

        // At qty 1 the else branch keeps it at 1 and still recomputes and relabels.
        ImgFormPaymentBillMinQty.setOnClickListener {
            if (qty > 1) {
                qty -= 1
                totalBilling()
                TvFormPaymentBillQtyCredit.text = "${qty}x"
            } else {
                qty = 1
                totalBilling()
                TvFormPaymentBillQtyCredit.text = "${qty}x"
            }
        }

        TvFormPaymentBillAction.setOnClickListener {
            // No method has been selected yet, so the method section shakes and is marked
            // selected, and nothing is sent.
            if (idpayment == 0) {
                val animation = AnimationUtils.loadAnimation(this, R.anim.shake)
                LnrFormPaymentMethod.startAnimation(animation)
                LnrFormPaymentMethod.isSelected = true
                LnrFormPaymentMethod.isFocusable = true
                return@setOnClickListener
            }
            LnrFormPaymentMethod.isSelected = false
            LnrFormPaymentMethod.isFocusable = false

            // Phone and e-mail must both be set in the session first; otherwise UpdateProfile
            // opens and the user has to tap pay again after returning.
            if (sessionManager!!.memberPhone.isEmpty() || sessionManager!!.memberMail.isEmpty()) {
                val i = Intent(this, UpdateProfile::class.java)
                startActivity(i)
                return@setOnClickListener
            }

            storeData()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun assignView() {
        adpPaymentMethod = AdpPaymentMethod(this, colPaymentMethod)
        mLayoutManger = LinearLayoutManager(this)
        mLayoutManger!!.orientation = LinearLayoutManager.VERTICAL

        RcvFormPaymentBill.layoutManager = mLayoutManger
        RcvFormPaymentBill.setHasFixedSize(false)
        RcvFormPaymentBill.isNestedScrollingEnabled = true
        RcvFormPaymentBill.itemAnimator = DefaultItemAnimator()
        RcvFormPaymentBill.adapter = adpPaymentMethod

        try {
            // The principal is pok1 when sisahcicilan equals lama and pok2 otherwise. For example,
            // if both are "12", pok1 is used.
            amountpay = if (colLoan!!.sisahcicilan == colLoan!!.lama){
                colLoan!!.pok1!!
            }else{
                colLoan!!.pok2!!
            }
            // Any null among these fields throws into the catch below. The later fields then stay
            // 0 and the labels after that point keep their layout text.
            interestbill = colLoan!!.bunga!!
            finetotal = colLoan!!.denda!!
            latemonth = colLoan!!.latemonth!!
            totalBilling()

            TvFormPaymentBillPokok1.text = "Rp ${colLoan!!.pok1rp}"
            TvFormPaymentBillPokok2.text = "Rp ${colLoan!!.pok2rp}"
            TvFormPaymentBillCredit.text = colLoan!!.lama
            TvFormPaymentBillCreditRemain.text = colLoan!!.sisahcicilan
            TvFormPaymentBillGuarantee.text = colLoan!!.jmn
            TvFormPaymentBillAmount.text = "Rp ${colLoan!!.totalpinj}"
            TvFormPaymentBillQtyCredit.text = "$qty"
            TvFormPaymentBillAmountPayment.text = "Rp ${Utils.Rupiah(amountpay)}"
            TvFormPaymentBillTotalPayment.text = "Rp ${Utils.Rupiah(totalamountpaylate + totalamountpay)}"
            TvFormPaymentBillInterest.text = "Rp ${colLoan!!.bungarp}"
            TvFormPaymentBillFine.text = "Rp ${colLoan!!.dendarp}"
            // The fee rows stay hidden until selData shows them for a chosen method.
            TvFormPaymentBillFee.visibility = View.GONE
            TvFormPaymentBillFeeSubName.visibility = View.GONE
        } catch (e: Exception) {
            Log.d("Data", e.message.toString())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the pending payment-method request, so its observer does not touch
        // views after the activity is gone.
        disposable.clear()
        compositeDisposable.clear()
    }

    /**
     * Builds a new dialog on each call and stores it in mBottomSheetDialog, which both storeData
     * callbacks dismiss. It is cancelable, so the user can close it while the request keeps
     * running.
     */
    private fun messgeLoading() {
        val view: View =
            LayoutInflater.from(this).inflate(R.layout.msg_loading, nullParent)

        mBottomSheetDialog = Dialog(this, R.style.MaterialDialogSheet)

        mBottomSheetDialog!!.setContentView(view)

        mBottomSheetDialog!!.setCancelable(true)

        mBottomSheetDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        mBottomSheetDialog!!.window!!.setGravity(Gravity.CENTER)

        val TvMsgLoading: TextView = view.findViewById(R.id.TvMsgLoading)
        TvMsgLoading.text = "Sedang Mengirim Data Pembayaran Anda ..."

        mBottomSheetDialog!!.show()
    }

    /**
     * amountpay is sent twice, as nomer1 and totalnom1, and qty is sent as bln. Neither computed
     * total nor adminfee is sent; only idpayment identifies the method.
     */
    fun storeData() {
        messgeLoading()

        // In its own initializer this name still refers to the field, because the local's scope
        // starts after the declaration. From here on it means the form part.
        val idpayment = createPartFromString(idpayment.toString())
        // Requires the TypeTrans extra; if it was missing, this throws after the loading dialog is
        // already showing.
        val typetrans = createPartFromString(typeTrans!!)
        val nopj = createPartFromString("${colLoan!!.nopj}")
        val nomer1 = createPartFromString("$amountpay")
        val totalnom1 = createPartFromString("$amountpay")
        val bunga = createPartFromString("$interestbill")
        val denda = createPartFromString("$finetotal")
        val bln = createPartFromString("$qty")

        KoprasiConnection.GolekConn().storePaymentBill(
            "Bearer ${sessionManager!!.apiToken}", idpayment, typetrans, nopj,
            nomer1, totalnom1, bunga, denda, bln
        )
            .enqueue(object : Callback<ColRespone> {
                override fun onResponse(
                    call: Call<ColRespone>,
                    response: Response<ColRespone>
                ) {
                    // Dismissed first so that every branch below, including the catch, runs with
                    // the dialog closed.
                    mBottomSheetDialog!!.dismiss()
                    try {
                        // A non-2xx response is thrown to the catch below, which shows it.
                        if (response.isSuccessful) {
                            // A 2xx reply with isError set shows the server's message in a red
                            // snackbar and stays on this screen.
                            if (!response.body()!!.isError) {
                                val data = response.body()!!.paymentBillLoan!!

                                // The web redirect is taken only when isredirect is exactly 1;
                                // null or any other value goes to the success screen. Both paths
                                // pass notranspg and close this form.
                                if (data.isredirect == null || data.isredirect != 1) {
                                    val intent = Intent(this@FormPaymentBill, PaymentSuccess::class.java)
                                    intent.putExtra("NoTransPg", data.notranspg)
                                    startActivity(intent)
                                    finish()
                                } else {
                                    val intent = Intent(
                                        this@FormPaymentBill,
                                        PaymentRedirectWeb::class.java
                                    )
                                    intent.putExtra("NoTransPg", data.notranspg)
                                    intent.putExtra("URL", data.urlredirect)
                                    startActivity(intent)
                                    finish()
                                }
                            } else {
                                snackbar = Snackbar.make(
                                    CrtFormPaymentBill,
                                    response.body()!!.message.toString(),
                                    Snackbar.LENGTH_LONG
                                )
                                    .setAction("CLOSE") {
                                        snackbar!!.dismiss()
                                    }
                                val sbView = snackbar!!.view
                                val message =
                                    sbView.findViewById<TextView>(R.id.snackbar_text)
                                message.text = response.body()!!.message.toString()
                                message.setTextColor(Color.RED)
                                snackbar!!.show()
                            }
                        } else throw HttpException(response)

                    } catch (e: Exception) {
                        // This also catches a null body or null paymentBillLoan from the !! above,
                        // showing the exception text the same way.
                        e.printStackTrace()
                        snackbar = Snackbar.make(
                            CrtFormPaymentBill,
                            e.message ?: e.toString(),
                            Snackbar.LENGTH_LONG
                        )
                            .setAction("CLOSE") {
                                snackbar!!.dismiss()
                            }
                        val sbView = snackbar!!.view
                        val message = sbView.findViewById<TextView>(R.id.snackbar_text)
                        message.text = e.message ?: e.toString()
                        message.setTextColor(Color.RED)
                        snackbar!!.show()
                    }
                }

                // Reached when no HTTP response arrived at all; the throwable's message is shown
                // in red.
                override fun onFailure(call: Call<ColRespone>, t: Throwable) {
                    Log.d("Body", t.toString())
                    mBottomSheetDialog!!.dismiss()

                    snackbar = Snackbar.make(
                        CrtFormPaymentBill,
                        t.message.toString(),
                        Snackbar.LENGTH_LONG
                    )
                        .setAction("CLOSE") {
                            snackbar!!.dismiss()
                        }
                    val sbView = snackbar!!.view
                    val message = sbView.findViewById<TextView>(R.id.snackbar_text)
                    message.text = t.message
                    message.setTextColor(Color.RED)
                    snackbar!!.show()
                }
            })
    }

    /**
     * Wraps a plain value as a form-typed body, so each field goes in the multipart request as
     * text.
     */
    private fun createPartFromString(descriptionString: String): RequestBody {
        return RequestBody.create(
            MultipartBody.FORM, descriptionString)
    }

    private fun getPaymentMethod() {
        // The progress bar stays visible until either callback hides it. A reply with isError set
        // leaves the list unchanged and shows nothing.
        PbrFormPaymentBill.visibility = View.VISIBLE
        compositeDisposable.add(
            KoprasiConnection.GolekConn().indexPaymentMethod("Bearer ${sessionManager!!.apiToken}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ColRespone>() {
                    override fun onSuccess(response: ColRespone) {
                        PbrFormPaymentBill.visibility = View.GONE
                        if (!response.isError) {
                            colPaymentMethod = response.paymentMethod!!
                            adpPaymentMethod!!.setItem(colPaymentMethod)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Log.e("Splash", "onError: " + e.message)
                        PbrFormPaymentBill.visibility = View.GONE
                    }
                })
        )
    }

    @SuppressLint("SetTextI18n")
    fun selData(colPaymentMethod: ColPaymentMethod.DetailMethod) {
        // The fee rows are revealed and the scroll view jumps to the bottom so the new fee and
        // total are in view.
        TvFormPaymentBillFee.visibility = View.VISIBLE
        TvFormPaymentBillFeeSubName.visibility = View.VISIBLE
        NsvFormPaymentBill.fullScroll(NestedScrollView.FOCUS_DOWN)

        TvFormPaymentBillFeeName.text = colPaymentMethod.name
        TvFormPaymentBillFeeSubName.text = colPaymentMethod.remarks
        TvFormPaymentBillFee.text =
            "Rp ${Utils.Rupiah(colPaymentMethod.adminFee!!)}"

        // Recording the id unlocks the pay button, and the fee feeds into the next totalBilling.
        idpayment = colPaymentMethod.id!!
        adminfee = colPaymentMethod.adminFee!!
        totalBilling()
    }

    @SuppressLint("SetTextI18n")
    fun totalBilling(){
        // Months within the overdue period also carry the fine
        if (colLoan!!.latemonth!! > 0) {
            // Every paid month is still overdue, so each carries fine and interest. With amountpay
            // 500000, finetotal 20000, interestbill 50000, adminfee 2500 and qty 1, the late part
            // is 572500.
            if (qty <= colLoan!!.latemonth!!) {
                totalamountpaylate =
                    (amountpay * qty) + (finetotal * qty) + (interestbill * qty) + adminfee
                // Reset so a value from an earlier, larger qty is not added to the shown total.
                totalamountpay = 0
            } else {
                // The overdue months carry the fine and the fee; the months past latemonth are
                // charged without fine. With latemonth = 2 and qty = 3, that adds one month of
                // principal and interest.
                totalamountpaylate = (amountpay + finetotal + interestbill) * latemonth + adminfee
                totalamountpay =
                    (amountpay * (qty - latemonth)) + (interestbill * (qty - latemonth))
            }
        } else {
            // No overdue months. This branch uses the latemonth field, which assignView copied
            // from the loan, and it leaves totalamountpaylate untouched. With qty 2, amountpay
            // 500000, interestbill 50000 and adminfee 2500, the result is 1102500.
            totalamountpay =
                (amountpay * (qty - latemonth)) + (interestbill * (qty - latemonth)) + adminfee
        }

        // Both parts are logged on every recalculation.
        Log.d("totalamountpaylate:", totalamountpaylate.toString())
        Log.d("totalamountpay:", totalamountpay.toString())
        // The shown total is the overdue part plus the part past the overdue months.
        TvFormPaymentBillTotalPayment.text =
            "Rp ${Utils.Rupiah(totalamountpaylate + totalamountpay)}"
    }

    /**
     * Wraps the base context so the ViewPump interceptors apply to the views this activity
     * inflates; newBase must be non-null.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
