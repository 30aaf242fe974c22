/*
 * Gson model for a payment method and its nested detail entries; the annotations map each field to
 * its JSON key. type and isExpanded have no annotations and hold the adapter's row state. type
 * picks parent (0) or child layout, and isExpanded records whether the children are shown. The
 * adapter uses the same class for child rows, each built with a one-entry detailMethod list.
 */
package com.pelvotra.koperasibhaktiartha.paymentmethod

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ColPaymentMethod {
    @Expose
    @SerializedName("Id") var id: Int? = null
    @Expose
    @SerializedName("Name") var name: String? = ""
    @Expose
    @SerializedName("TimeStart") var timeStart: String? = ""
    @Expose
    @SerializedName("TimeEnd") var timeEnd: String? = ""
    @Expose
    @SerializedName("Remarks") var remarks: String? = ""
    @Expose
    @SerializedName("Actived") var actived: Int? = null
    @Expose
    @SerializedName("CreateAt") var createAt: String? = ""
    @Expose
    @SerializedName("UpdateAt") var updateAt: String? = ""
    @Expose
    @SerializedName("UserEntry") var userEntry: Int? = null

    @Expose
    @SerializedName("DetailMethod") var detailMethod: ArrayList<DetailMethod>? = null

    /**
     * The default 0 equals PARENT, so every entry built by deserialization starts as a parent row.
     */
    var type = 0
    /**
     * Starts false. expandParentRow sets it true and collapseParentRow sets it back to false.
     */
    var isExpanded: Boolean = false
    /**
     * Each entry becomes one child row. The adapter shows name, remarks and photo, and passes the
     * whole object to FormPaymentBill.selData when the row is tapped.
     */
    class DetailMethod {
        @Expose
        @SerializedName("Id") var id: Int? = null
        @Expose
        @SerializedName("IdMethode") var idMethode: Int? = null
        @Expose
        @SerializedName("IdBank") var idBank: Int? = null
        @Expose
        @SerializedName("Code") var code: String? = ""
        @Expose
        @SerializedName("Name") var name: String? = ""
        @Expose
        @SerializedName("Rekening") var rekening: String? = ""
        @Expose
        @SerializedName("KcpOffice") var kcpOffice: String? = ""
        @Expose
        @SerializedName("TimeStart") var timeStart: String? = ""
        @Expose
        @SerializedName("TimeEnd") var timeEnd: String? = ""
        @Expose
        @SerializedName("CodeChanel") var codeChanel: String? = ""
        @Expose
        @SerializedName("TokenSignature") var tokenSignature: String? = ""
        @Expose
        @SerializedName("Remarks") var remarks: String? = ""
        @Expose
        @SerializedName("Photo") var photo: String? = ""
        @Expose
        @SerializedName("InfoPay") var infoPay: String? = ""
        @Expose
        @SerializedName("AdminFee") var adminFee: Int? = null
        @Expose
        @SerializedName("IsActive") var isActive: Int? = null
        @Expose
        @SerializedName("CreateAt") var createAt: String? = ""
        @Expose
        @SerializedName("Actived") var actived: Int? = null
        @Expose
        @SerializedName("UpdateAt") var updateAt: String? = ""
        @Expose
        @SerializedName("UserEntry") var userEntry: Int? = null
    }
}
