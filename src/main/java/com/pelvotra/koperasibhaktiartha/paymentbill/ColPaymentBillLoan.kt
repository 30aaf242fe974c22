/*
 * A plain Gson model for one payment bill record, with no methods and no logic. Each mutable field
 * is tied to an exact JSON key by @SerializedName, and @Expose marks it for Gson when the parser
 * excludes unannotated fields. Every field is nullable: text fields start as "" and numeric fields
 * as null.
 */
package com.pelvotra.koperasibhaktiartha.paymentbill

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * When Gson builds instances through the no-argument constructor, a key missing from the JSON
 * keeps these defaults, while an explicit JSON null still overwrites them with null.
 */
class ColPaymentBillLoan {
    /**
     * The key is matched with its exact case, so "Id" here and the capitalised Payment keys below
     * do not match lower-case JSON keys.
     */
    @Expose
    @SerializedName("Id")
    var id: Int? = null

    @Expose
    @SerializedName("noag")
    var noag: String? = ""

    @Expose
    @SerializedName("notranspg")
    var notranspg: String? = ""

    @Expose
    @SerializedName("pok")
    var pok: Int? = null

    @Expose
    @SerializedName("bunga")
    var bunga: Int?  = null

    @Expose
    @SerializedName("denda")
    var denda: Int? = null

    @Expose
    @SerializedName("total")
    var total: Int?  = null

    @Expose
    @SerializedName("keterangan")
    var keterangan: String? = ""

    @Expose
    @SerializedName("ke")
    var ke : Int? = null

    @Expose
    @SerializedName("tgby")
    var tgby: String? = ""

    @Expose
    @SerializedName("idpaymentbank")
    var idpaymentbank: Int? = null

    /**
     * Kept as String, unlike the Int amount fields, so it is read without numeric conversion.
     */
    @Expose
    @SerializedName("paymentfee")
    var paymentfee: String? = ""

    @Expose
    @SerializedName("tgentry")
    var tgentry: String? = ""

    @Expose
    @SerializedName("nopj")
    var nopj: String? = ""

    @Expose
    @SerializedName("nbukbank")
    var nbukbank: String? = ""

    @Expose
    @SerializedName("byrdari")
    var byrdari: String? = ""

    @Expose
    @SerializedName("tgltransf")
    var tgltransf: String? = ""

    @Expose
    @SerializedName("tgltrima")
    var tgltrima: String? = ""

    @Expose
    @SerializedName("tglambil")
    var tglambil: String? = ""

    @Expose
    @SerializedName("expiredtime")
    var expiredtime: String? = ""

    @Expose
    @SerializedName("totalbayar")
    var totalbayar: Int? = null

    @Expose
    @SerializedName("isredirect")
    var isredirect: Int? = null

    @Expose
    @SerializedName("urlredirect")
    var urlredirect: String? = ""

    @Expose
    @SerializedName("status")
    var status: Int?  = null

    @Expose
    @SerializedName("createat")
    var createat: String? = ""

    @Expose
    @SerializedName("updateat")
    var updateat: String? = ""

    @Expose
    @SerializedName("PaymentName")
    var paymentName: String? = ""

    @Expose
    @SerializedName("PaymentPhoto")
    var paymentPhoto: String? = ""

    @Expose
    @SerializedName("PaymentInfo")
    var paymentInfo: String? = ""

    @Expose
    @SerializedName("statusname")
    var statusname: String? = ""

    @Expose
    @SerializedName("description")
    var description: String? = ""

    @Expose
    @SerializedName("typetrans")
    var typetrans: Int? = null

    @Expose
    @SerializedName("metodebayar")
    var metodebayar: String? = ""

    @Expose
    @SerializedName("totalcicilan")
    var totalcicilan: String? = ""

    /**
     * Held as String beside the Int totalbayar; the two are separate keys and neither is derived
     * from the other here.
     */
    @Expose
    @SerializedName("totalbayarrp")
    var totalbayarrp: String? = ""

    @Expose
    @SerializedName("expiredtimeformat")
    var expiredtimeformat: String? = ""

}
