/*
 * A Gson data model for one row of loan detail data. Each property's @SerializedName gives its
 * JSON key, and @Expose keeps it included when Gson is built to skip unannotated fields.
 * DetailLoan receives lists of these rows from its two observers and hands them to AdpLoanDetail.
 * Its selDataInvoice reads nopj and urlinvoice from a row to start PaymentRedirectWeb.
 */
package com.pelvotra.koperasibhaktiartha.loan

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson can fill this class through its no-argument constructor, so a key missing from the JSON
 * keeps the initial value below, while an explicit JSON null overwrites it with null.
 */
class ColLoanDetail {
    /**
     * The numeric fields start as null, so code reading them must allow for an absent value.
     * Gson's int handling rejects a fractional or out-of-range number, which makes the whole parse
     * fail.
     */
    @SerializedName("pinj")
    @Expose
    var pinj: Int? = null
    @SerializedName("sisahcicilan")
    @Expose
    var sisahcicilan: Int? = null
    @SerializedName("bunga")
    @Expose
    var bunga: Int? = null
    @SerializedName("denda")
    @Expose
    var denda: Int? = null
    @SerializedName("pok")
    @Expose
    var pok: Int? = null
    @SerializedName("pok1")
    @Expose
    var pok1: Int? = null
    @SerializedName("pok2")
    @Expose
    var pok2: Int? = null
    @SerializedName("totalbayar")
    @Expose
    var totalbayar: Int? = null
    @SerializedName("ke")
    @Expose
    var ke: Int? = null
    /**
     * The text fields start as an empty string, so a key the server leaves out reads as "" rather
     * than null.
     */
    @SerializedName("noag")
    @Expose
    var noag: String? = ""
    @SerializedName("tgby")
    @Expose
    var tgby: String? = ""
    @SerializedName("nbuk")
    @Expose
    var nbuk: String? = ""
    @SerializedName("tgentry")
    @Expose
    var tgentry: String? = ""
    @SerializedName("kdkr")
    @Expose
    var kdkr: String? = ""
    @SerializedName("nbukls")
    @Expose
    var nbukls: String? = ""
    @SerializedName("nopj")
    @Expose
    var nopj: String? = ""
    @SerializedName("batal")
    @Expose
    var batal: String? = ""
    @SerializedName("tgltbtl")
    @Expose
    var tgltbtl: String? = ""
    @SerializedName("kdkr1")
    @Expose
    var kdkr1: String? = ""
    @SerializedName("nbukbank")
    @Expose
    var nbukbank: String? = ""
    @SerializedName("byrdari")
    @Expose
    var byrdari: String? = ""
    @SerializedName("tgltransf")
    @Expose
    var tgltransf: String? = ""
    @SerializedName("tgltrima")
    @Expose
    var tgltrima: String? = ""
    @SerializedName("tglambil")
    @Expose
    var tglambil: String? = ""
    @SerializedName("namj")
    @Expose
    var namj: String? = ""
    @SerializedName("jmn")
    @Expose
    var jmn: String? = ""
    @SerializedName("lama")
    @Expose
    var lama: String? = ""
    @SerializedName("tglns")
    @Expose
    var tglns: String? = ""
    @SerializedName("nama")
    @Expose
    var nama: String? = ""
    @SerializedName("status")
    @Expose
    var status: String? = ""
    /**
     * These totals and the fields ending in "rp" are kept as strings, separate from the Int
     * amounts above, and are not computed from them here.
     */
    @SerializedName("totalpinj")
    @Expose
    var totalpinj: String? = ""
    @SerializedName("totalcicilan")
    @Expose
    var totalcicilan: String? = ""
    @SerializedName("sisahpinjrp")
    @Expose
    var sisahpinjrp: String? = ""
    @SerializedName("pok1rp")
    @Expose
    var pok1rp: String? = ""
    @SerializedName("pok2rp")
    @Expose
    var pok2rp: String? = ""
    @SerializedName("bungarp")
    @Expose
    var bungarp: String? = ""
    @SerializedName("dendarp")
    @Expose
    var dendarp: String? = ""
    @SerializedName("totalbayarrp")
    @Expose
    var totalbayarrp: String? = ""
    @SerializedName("description")
    @Expose
    var description: String? = ""
    /**
     * selDataInvoice passes urlinvoice as the "URL" extra and nopj as "NoTransPg" to the payment
     * screen.
     */
    @SerializedName("metodebayar")
    @Expose
    var metodebayar: String? = ""
    @SerializedName("urlinvoice")
    @Expose

    var urlinvoice: String? = ""
}
