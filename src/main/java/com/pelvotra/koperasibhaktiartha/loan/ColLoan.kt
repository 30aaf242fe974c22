/*
 * Holds one page of a JSON response parsed by Gson. The outer class maps pagination keys such as
 * current_page, per_page and next_page_url, and its data list carries the row objects. Gson fills
 * both levels by matching each @SerializedName key to a field, so a key missing from the JSON
 * leaves that field at its initializer. Only the nested Data rows implement Parcelable, so a
 * single row can be put in a Bundle or Intent but the page wrapper cannot. writeToParcel writes
 * each Data row field by field, and its Parcel constructor, reached through the CREATOR companion,
 * reads them back in the same order.
 */
package com.pelvotra.koperasibhaktiartha.loan

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every field is nullable and has a default. When the JSON holds an explicit null, Gson writes
 * null over that default, so callers have to null-check even the Int fields that start at 0.
 */
class ColLoan {
    @Expose
    @SerializedName("current_page")
    var currentPage: Int? = 0

    @Expose
    @SerializedName("data")
    var data: ArrayList<Data>? = null

    @Expose
    @SerializedName("first_page_url")
    var firstPageUrl: String? = ""

    @Expose
    @SerializedName("from")
    var from: Int? = 0

    @Expose
    @SerializedName("last_page")
    var lastPage: Int? = 0

    @Expose
    @SerializedName("last_page_url")
    var lastPageUrl: String? = ""

    @Expose
    @SerializedName("next_page_url")
    var nextPageUrl: String? = ""

    @Expose
    @SerializedName("path")
    var path: String? = ""

    @Expose
    @SerializedName("per_page")
    var perPage: Int? = 0

    @Expose
    @SerializedName("prev_page_url")
    var prevPageUrl: String? = ""

    @Expose
    @SerializedName("to")
    var to: Int? = 0

    @Expose
    @SerializedName("total")
    var total: Int? = 0

        /**
         * The empty primary constructor gives Gson a no-argument constructor, so the field
         * initializers run before parsing. The Parcel constructor calls it first and then
         * overwrites every field.
         */
        class Data() : Parcelable {
        @Expose
        @SerializedName("noag")
        var noag: String? = ""
        @Expose
        @SerializedName("tglt")
        var tglt: String? = ""
        @Expose
        @SerializedName("nopj")
        var nopj: String? = ""
        /**
         * Unlike the outer Int fields, the numeric row fields default to null. They go through
         * writeValue and readValue, so a null survives a parcel round trip.
         */
        @Expose
        @SerializedName("pinj")
        var pinj: Int? = null
        @Expose
        @SerializedName("tgtmp")
        var tgtmp: String? = ""
        @Expose
        @SerializedName("pok1")
        var pok1: Int? = null
        @Expose
        @SerializedName("lama")
        var lama: String? = ""
        @Expose
        @SerializedName("pok2")
        var pok2: Int? = null
        @Expose
        @SerializedName("bunga")
        var bunga: Int? = null
        @Expose
        @SerializedName("denda")
        var denda: Int? = null
        @Expose
        @SerializedName("nilns")
        var nilns: Int? = null
        @Expose
        @SerializedName("tglns")
        var tglns: String? = ""
        @Expose
        @SerializedName("nbukls")
        var nbukls: String? = ""
        @Expose
        @SerializedName("nbukm")
        var nbukm: String? = ""
        @Expose
        @SerializedName("nbukk")
        var nbukk: String? = ""
        @Expose
        @SerializedName("tgh")
        var tgh: Int? = null
        @Expose
        @SerializedName("pok3")
        var pok3: Int? = null
        /**
         * This is the only Double field. It is read back with as? Double, so its writeValue and
         * readValue calls must stay at matching positions.
         */
        @Expose
        @SerializedName("pros")
        var pros: Double? = null
        @Expose
        @SerializedName("prass")
        var prass: Int? = null
        @Expose
        @SerializedName("bnk")
        var bnk: String? = ""
        @Expose
        @SerializedName("jmn")
        var jmn: String? = ""
        @Expose
        @SerializedName("namj")
        var namj: String? = ""
        @Expose
        @SerializedName("batal")
        var batal: String? = ""
        @Expose
        @SerializedName("tgltbtl")
        var tgltbtl: String? = ""
        @Expose
        @SerializedName("kdkr")
        var kdkr: String? = ""
        @Expose
        @SerializedName("nama")
        var nama: String? = ""
        @Expose
        @SerializedName("status")
        var status: String? = ""
        @Expose
        @SerializedName("totalpinj")
        var totalpinj: String? = ""
        @Expose
        @SerializedName("sisahcicilan")
        var sisahcicilan: String? = ""
        @Expose
        @SerializedName("totalcicilan")
        var totalcicilan: String? = ""
        @Expose
        @SerializedName("sisahpinjrp")
        var sisahpinjrp: String? = ""
        @Expose
        @SerializedName("pok1rp")
        var pok1rp: String? = ""
        @Expose
        @SerializedName("pok2rp")
        var pok2rp: String? = ""
        @Expose
        @SerializedName("bungarp")
        var bungarp: String? = ""
        @Expose
        @SerializedName("dendarp")
        var dendarp: String? = ""
        /**
         * Defaults to 0 for Gson parsing, but a row rebuilt from a Parcel holds null here if null
         * was written.
         */
        @Expose
        @SerializedName("latemonth")
        var latemonth: Int? = 0

        /**
         * Reads fields in exactly the order writeToParcel writes them. A Parcel has no keys, so
         * adding, dropping or moving one read misaligns every later field.
         */
        constructor(parcel: Parcel) : this() {
            noag = parcel.readString()
            tglt = parcel.readString()
            nopj = parcel.readString()
            // readValue returns Any?, and as? Int yields null instead of throwing when the stored
            // value is null or of another type.
            pinj = parcel.readValue(Int::class.java.classLoader) as? Int
            tgtmp = parcel.readString()
            pok1 = parcel.readValue(Int::class.java.classLoader) as? Int
            lama = parcel.readString()
            pok2 = parcel.readValue(Int::class.java.classLoader) as? Int
            bunga = parcel.readValue(Int::class.java.classLoader) as? Int
            denda = parcel.readValue(Int::class.java.classLoader) as? Int
            nilns = parcel.readValue(Int::class.java.classLoader) as? Int
            tglns = parcel.readString()
            nbukls = parcel.readString()
            nbukm = parcel.readString()
            nbukk = parcel.readString()
            tgh = parcel.readValue(Int::class.java.classLoader) as? Int
            pok3 = parcel.readValue(Int::class.java.classLoader) as? Int
            pros = parcel.readValue(Double::class.java.classLoader) as? Double
            prass = parcel.readValue(Int::class.java.classLoader) as? Int
            bnk = parcel.readString()
            jmn = parcel.readString()
            namj = parcel.readString()
            batal = parcel.readString()
            tgltbtl = parcel.readString()
            kdkr = parcel.readString()
            nama = parcel.readString()
            status = parcel.readString()
            totalpinj = parcel.readString()
            sisahcicilan = parcel.readString()
            totalcicilan = parcel.readString()
            sisahpinjrp = parcel.readString()
            pok1rp = parcel.readString()
            pok2rp = parcel.readString()
            bungarp = parcel.readString()
            dendarp = parcel.readString()
            latemonth = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        /**
         * Strings use writeString and numbers use writeValue, which stores a type tag before each
         * value so nulls and the Int/Double difference are kept. All 36 fields are written,
         * matching the 36 reads above, and flags is ignored.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(noag)
            parcel.writeString(tglt)
            parcel.writeString(nopj)
            parcel.writeValue(pinj)
            parcel.writeString(tgtmp)
            parcel.writeValue(pok1)
            parcel.writeString(lama)
            parcel.writeValue(pok2)
            parcel.writeValue(bunga)
            parcel.writeValue(denda)
            parcel.writeValue(nilns)
            parcel.writeString(tglns)
            parcel.writeString(nbukls)
            parcel.writeString(nbukm)
            parcel.writeString(nbukk)
            parcel.writeValue(tgh)
            parcel.writeValue(pok3)
            parcel.writeValue(pros)
            parcel.writeValue(prass)
            parcel.writeString(bnk)
            parcel.writeString(jmn)
            parcel.writeString(namj)
            parcel.writeString(batal)
            parcel.writeString(tgltbtl)
            parcel.writeString(kdkr)
            parcel.writeString(nama)
            parcel.writeString(status)
            parcel.writeString(totalpinj)
            parcel.writeString(sisahcicilan)
            parcel.writeString(totalcicilan)
            parcel.writeString(sisahpinjrp)
            parcel.writeString(pok1rp)
            parcel.writeString(pok2rp)
            parcel.writeString(bungarp)
            parcel.writeString(dendarp)
            parcel.writeValue(latemonth)
        }

        /**
         * Returns 0 because no field holds a file descriptor, so no special-content bit is set.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android
         * looks up when unparcelling Data.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            /**
             * Android calls this for typed arrays. The slots start as null and are filled with
             * rows from createFromParcel.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
