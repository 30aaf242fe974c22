/*
 * Holds one page of payment-bill records as Gson maps them from a paged JSON response. The outer
 * class carries the paging fields and a list of Data entries. Each Data can also be passed between
 * Android components as a Parcelable: writeToParcel flattens it, and CREATOR rebuilds it through
 * the Parcel constructor, which must read fields in exactly the order they were written. Every
 * field is nullable and keeps its initial value when its JSON key is absent.
 */
package com.pelvotra.koperasibhaktiartha.paymentbill

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ColPaymentBill {

    // Data paging
    @SerializedName("current_page")
    @Expose
    var currentPage: Int? = null

    /**
     * Null when the response has no "data" key; an empty JSON array gives an empty list, not null.
     */
    @SerializedName("data")
    @Expose
    var data: ArrayList<Data>? = null

    @SerializedName("first_page_url")
    @Expose
    var firstPageUrl: String? = null

    @SerializedName("from")
    @Expose
    var from: Int? = null

    @SerializedName("last_page")
    @Expose
    var lastPage: Int? = null

    @SerializedName("last_page_url")
    @Expose
    var lastPageUrl: String? = null

    /**
     * Taken as sent, including null; the class never derives it from currentPage and lastPage, so
     * code that pages forward should expect null on the last page as the server reports it.
     */
    @SerializedName("next_page_url")
    @Expose
    var nextPageUrl: String? = null

    @SerializedName("path")
    @Expose
    var path: String? = null

    @SerializedName("per_page")
    @Expose
    var perPage: Int? = null

    @SerializedName("prev_page_url")
    @Expose
    var prevPageUrl: String? = null

    @SerializedName("to")
    @Expose
    var to: Int? = null

    @SerializedName("total")
    @Expose
    var total: Int? = null

    /**
     * The empty primary constructor is the one Gson uses, so initialisers such as urlinvoice = ""
     * and isredirect = 0 run first and stay in place unless the JSON supplies a value for that
     * key.
     */
    class Data() : Parcelable {

        @SerializedName("noag")
        @Expose
        var noag: String? = null

        @SerializedName("notranspg")
        @Expose
        var notranspg: String? = null

        @SerializedName("ke")
        @Expose
        var ke: Int? = null

        @SerializedName("tgby")
        @Expose
        var tgby: String? = null

        @SerializedName("pok")
        @Expose
        var pok: Int? = null

        @SerializedName("bunga")
        @Expose
        var bunga: Int? = null

        @SerializedName("denda")
        @Expose
        var denda: Int? = null

        @SerializedName("nbuk")
        @Expose
        var nbuk: String? = null

        @SerializedName("tgentry")
        @Expose
        var tgentry: String? = null

        @SerializedName("kdkr")
        @Expose
        var kdkr: String? = null

        @SerializedName("nbukls")
        @Expose
        var nbukls: String? = null

        @SerializedName("nopj")
        @Expose
        var nopj: String? = null

        @SerializedName("batal")
        @Expose
        var batal: String? = null

        @SerializedName("tgltbtl")
        @Expose
        var tgltbtl: String? = null

        @SerializedName("kdkr1")
        @Expose
        var kdkr1: String? = null

        @SerializedName("nbukbank")
        @Expose
        var nbukbank: String? = null

        @SerializedName("byrdari")
        @Expose
        var byrdari: String? = null

        @SerializedName("expiredtime")
        @Expose
        var expiredtime: String? = null

        @SerializedName("urlredirect")
        @Expose
        var urlredirect: String? = null

        @SerializedName("urlinvoice")
        var urlinvoice: String? = ""

        /**
         * The 0 default only holds after JSON parsing; a null written into a Parcel comes back as
         * null, not 0.
         */
        @SerializedName("isredirect")
        @Expose
        var isredirect: Int? = 0

        @SerializedName("pinj")
        @Expose
        var pinj: Int? = null

        @SerializedName("pok1")
        @Expose
        var pok1: Int? = null

        @SerializedName("pok2")
        @Expose
        var pok2: Int? = null

        @SerializedName("lama")
        @Expose
        var lama: String? = null

        @SerializedName("nama")
        @Expose
        var nama: String? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("statusname")
        @Expose
        var statusname: String? = null

        @SerializedName("metodebayar")
        @Expose
        var metodebayar: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null

        @SerializedName("totalpinj")
        @Expose
        var totalpinj: String? = null

        @SerializedName("sisahcicilan")
        @Expose
        var sisahcicilan: String? = null

        @SerializedName("totalcicilan")
        @Expose
        var totalcicilan: String? = null

        @SerializedName("sisahpinjrp")
        @Expose
        var sisahpinjrp: String? = null

        @SerializedName("pok1rp")
        @Expose
        var pok1rp: String? = null

        @SerializedName("pok2rp")
        @Expose
        var pok2rp: String? = null

        @SerializedName("bungarp")
        @Expose
        var bungarp: String? = null

        @SerializedName("dendarp")
        @Expose
        var dendarp: String? = null

        @SerializedName("totalbayar")
        @Expose
        var totalbayar: String? = null

        @SerializedName("totalbayarrp")
        @Expose
        var totalbayarrp: String? = null

        /**
         * A Parcel stores values without names, so this constructor must read in the same sequence
         * writeToParcel writes. Reordering, adding or removing a field on one side only shifts
         * every later value into the wrong property, or fails on a type mismatch. Int? fields use
         * readValue with a safe cast so that a null written by writeValue comes back as null
         * rather than 0.
         */
        constructor(parcel: Parcel) : this() {
            noag = parcel.readString()
            notranspg = parcel.readString()
            ke = parcel.readValue(Int::class.java.classLoader) as? Int
            tgby = parcel.readString()
            pok = parcel.readValue(Int::class.java.classLoader) as? Int
            bunga = parcel.readValue(Int::class.java.classLoader) as? Int
            denda = parcel.readValue(Int::class.java.classLoader) as? Int
            nbuk = parcel.readString()
            tgentry = parcel.readString()
            kdkr = parcel.readString()
            nbukls = parcel.readString()
            nopj = parcel.readString()
            batal = parcel.readString()
            tgltbtl = parcel.readString()
            kdkr1 = parcel.readString()
            nbukbank = parcel.readString()
            byrdari = parcel.readString()
            expiredtime = parcel.readString()
            urlredirect = parcel.readString()
            isredirect = parcel.readValue(Int::class.java.classLoader) as? Int
            pinj = parcel.readValue(Int::class.java.classLoader) as? Int
            pok1 = parcel.readValue(Int::class.java.classLoader) as? Int
            pok2 = parcel.readValue(Int::class.java.classLoader) as? Int
            lama = parcel.readString()
            nama = parcel.readString()
            status = parcel.readString()
            statusname = parcel.readString()
            metodebayar = parcel.readString()
            description = parcel.readString()
            totalpinj = parcel.readString()
            sisahcicilan = parcel.readString()
            totalcicilan = parcel.readString()
            sisahpinjrp = parcel.readString()
            pok1rp = parcel.readString()
            pok2rp = parcel.readString()
            bungarp = parcel.readString()
            dendarp = parcel.readString()
            totalbayar = parcel.readString()
            totalbayarrp = parcel.readString()
            // urlinvoice is read last here and written last in writeToParcel, even though it is
            // declared before isredirect; the two sequences only have to match each other, not the
            // declaration order.
            urlinvoice = parcel.readString()
        }

        /**
         * Int? fields go through writeValue, which stores a type tag before the value, so a null
         * survives; writeString also keeps null. The flags argument is not used, so the output is
         * the same whatever the caller passes.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(noag)
            parcel.writeString(notranspg)
            parcel.writeValue(ke)
            parcel.writeString(tgby)
            parcel.writeValue(pok)
            parcel.writeValue(bunga)
            parcel.writeValue(denda)
            parcel.writeString(nbuk)
            parcel.writeString(tgentry)
            parcel.writeString(kdkr)
            parcel.writeString(nbukls)
            parcel.writeString(nopj)
            parcel.writeString(batal)
            parcel.writeString(tgltbtl)
            parcel.writeString(kdkr1)
            parcel.writeString(nbukbank)
            parcel.writeString(byrdari)
            parcel.writeString(expiredtime)
            parcel.writeString(urlredirect)
            parcel.writeValue(isredirect)
            parcel.writeValue(pinj)
            parcel.writeValue(pok1)
            parcel.writeValue(pok2)
            parcel.writeString(lama)
            parcel.writeString(nama)
            parcel.writeString(status)
            parcel.writeString(statusname)
            parcel.writeString(metodebayar)
            parcel.writeString(description)
            parcel.writeString(totalpinj)
            parcel.writeString(sisahcicilan)
            parcel.writeString(totalcicilan)
            parcel.writeString(sisahpinjrp)
            parcel.writeString(pok1rp)
            parcel.writeString(pok2rp)
            parcel.writeString(bungarp)
            parcel.writeString(dendarp)
            parcel.writeString(totalbayar)
            parcel.writeString(totalbayarrp)
            // Must stay the final write so that it lines up with the final read in the Parcel
            // constructor.
            parcel.writeString(urlinvoice)
        }

        /**
         * Returns 0 because none of the fields holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion object is named CREATOR so that Kotlin emits it as a static field of that
         * name on Data, which is where the Parcelable mechanism looks for the factory when it
         * rebuilds objects.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Delegates to the Parcel constructor, so the read order there governs what every
                // rebuilt Data contains.
                return Data(parcel)
            }

            /**
             * Returns an array of the requested size with every slot null; for example, size 3
             * gives [null, null, null], and the caller fills the slots afterwards.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
