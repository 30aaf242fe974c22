/*
 * Gson target for a server reply: an error flag and message, plus payload sections. A reply fills
 * only the sections whose JSON key it carries, and the rest stay null. Callers check isError
 * before reading a section, and failed turns a thrown exception into the same shape.
 */
package com.pelvotra.java_express.models

import com.google.gson.annotations.SerializedName
import com.pelvotra.koperasibhaktiartha.loan.ColLoan
import com.pelvotra.koperasibhaktiartha.loan.ColLoanDetail
import com.pelvotra.koperasibhaktiartha.notification.ColNotify
import com.pelvotra.koperasibhaktiartha.paymentbill.ColPaymentBill
import com.pelvotra.koperasibhaktiartha.paymentbill.ColPaymentBillLoan
import com.pelvotra.koperasibhaktiartha.paymentmethod.ColPaymentMethod

import java.util.ArrayList

class ColRespone {
    /**
     * This defaults to false, so a reply without an "error" key counts as success.
     */
    @SerializedName("error")
    var isError: Boolean = false

    @SerializedName("message")
    var message: String? = null

    @SerializedName("Users")
    var users: ColUsers? = null

    @SerializedName("Loan")
    var loan: ColLoan? = null

    @SerializedName("LoanDetail")
    var loanDetail: ArrayList<ColLoanDetail>? = null

    @SerializedName("LoanTrasp")
    var loanTrasp: ArrayList<ColLoan.Data>? = null

    @SerializedName("LoanTraju")
    var loanTraju: ArrayList<ColLoan.Data>? = null

    @SerializedName("Notify")
    var notify: ColNotify? = null

    @SerializedName("PaymentMethod")
    var paymentMethod: ArrayList<ColPaymentMethod>? = null

    @SerializedName("PaymentBillLoan")
    var paymentBillLoan: ColPaymentBillLoan? = null

    @SerializedName("PaymentBill")
    var paymentBill: ColPaymentBill? = null

    companion object {
        /** A failed request as a refused reply, so it is shown the same way. */
        fun failed(e: Throwable) = ColRespone().apply { isError = true; message = e.message ?: e.toString() }
    }
}
