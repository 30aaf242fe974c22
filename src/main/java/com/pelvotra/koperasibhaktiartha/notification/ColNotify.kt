/*
 * Holds one page of a paginated notification response as read by Gson: page counters, page links,
 * and that page's rows in data. Each row, Data, is also Parcelable so it can be put in a Bundle or
 * Intent. Its Parcel constructor reads the fields in the same order that writeToParcel writes
 * them. Keys missing from the JSON keep the initial values set here, because both classes have a
 * no-argument constructor.
 */
package com.pelvotra.koperasibhaktiartha.notification

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ColNotify {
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

    class Data() : Parcelable {
        /**
         * Row keys are in PascalCase, unlike the page-level keys above.
         */
        @Expose
        @SerializedName("Id")
        var id: Int? = 0

        @Expose
        @SerializedName("NoAg")
        var noAg: String? = ""

        @Expose
        @SerializedName("Title")
        var title: String? = ""

        @Expose
        @SerializedName("Image")
        var image: String? = ""

        @Expose
        @SerializedName("Description")
        var description: String? = ""

        @Expose
        @SerializedName("Type")
        var type: Int? = 0

        @Expose
        @SerializedName("StatusRead")
        var statusRead: Int? = 0

        @Expose
        @SerializedName("CreateAt")
        var createAt: String? = ""

        @Expose
        @SerializedName("UpdateAt")
        var updateAt: String? = ""

        @Expose
        @SerializedName("UserEntry")
        var userEntry: Int? = 0

        @Expose
        @SerializedName("Actived")
        var actived: Int? = 0

        /**
         * Nullable Ints are read with readValue and a safe cast, so a null written by writeValue
         * comes back as null, not 0. The read order must match writeToParcel exactly, or values
         * land in the wrong fields.
         */
        constructor(parcel: Parcel) : this() {
            id = parcel.readValue(Int::class.java.classLoader) as? Int
            noAg = parcel.readString()
            title = parcel.readString()
            image = parcel.readString()
            description = parcel.readString()
            type = parcel.readValue(Int::class.java.classLoader) as? Int
            statusRead = parcel.readValue(Int::class.java.classLoader) as? Int
            createAt = parcel.readString()
            updateAt = parcel.readString()
            userEntry = parcel.readValue(Int::class.java.classLoader) as? Int
            actived = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        /**
         * Strings use writeString and Ints use writeValue, which records a type tag and accepts
         * null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(noAg)
            parcel.writeString(title)
            parcel.writeString(image)
            parcel.writeString(description)
            parcel.writeValue(type)
            parcel.writeValue(statusRead)
            parcel.writeString(createAt)
            parcel.writeString(updateAt)
            parcel.writeValue(userEntry)
            parcel.writeValue(actived)
        }

        /**
         * 0 means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android rebuilds Parcelables through a static field named CREATOR. Naming the companion
         * CREATOR creates that field.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            /**
             * Returns an array of nulls for the framework to fill.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

}
