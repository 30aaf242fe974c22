/*
 * Gson model of the user record that a reply carries under "Users". Each String field starts as
 * "", so a key missing from the JSON reads as empty text rather than null. Amounts such as the
 * savings and TotalSaldo stay text and are not parsed. The saving and balance JSON names are the
 * same strings SessionManager uses as its preference keys.
 */
package com.pelvotra.java_express.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ColUsers {
    @SerializedName("versionApp")
    var versionApp: Int? = 0

    /**
     * Unlike versionApp, an absent urtp stays null, so readers must handle null.
     */
    @Expose
    @SerializedName("urtp")
    var urtp: Int? = null

    @Expose
    @SerializedName("noag")
    var noag: String = ""

    @Expose
    @SerializedName("nip")
    var nip: String = ""

    @Expose
    @SerializedName("nama")
    var nama: String = ""

    @Expose
    @SerializedName("nopm")
    var nopm: String = ""

    @Expose
    @SerializedName("tplr")
    var tplr: String = ""

    @Expose
    @SerializedName("tglr")
    var tglr: String = ""

    @Expose
    @SerializedName("jkel")
    var jkel: String = ""

    @Expose
    @SerializedName("almt")
    var almt: String = ""

    @Expose
    @SerializedName("kdns")
    var kdns: String = ""

    @Expose
    @SerializedName("tglm")
    var tglm: String = ""

    @Expose
    @SerializedName("tgkr")
    var tgkr: String = ""

    @Expose
    @SerializedName("tgentry")
    var tgentry: String = ""

    @Expose
    @SerializedName("kdps")
    var kdps: String = ""

    @Expose
    @SerializedName("kpl")
    var kpl: String = ""

    @Expose
    @SerializedName("kdnsl")
    var kdnsl: String = ""

    @Expose
    @SerializedName("kdnsj")
    var kdnsj: String = ""

    @Expose
    @SerializedName("flag")
    var flag: String = ""

    @Expose
    @SerializedName("alm")
    var alm: String = ""

    @Expose
    @SerializedName("nhp")
    var nhp: String = ""

    @Expose
    @SerializedName("SimPokok")
    var simPokok: String = ""

    @Expose
    @SerializedName("SimpKhusus")
    var simpKhusus: String = ""

    @Expose
    @SerializedName("SimpWajib")
    var simpWajib: String = ""

    @Expose
    @SerializedName("SimpSukarela")
    var simpSukarela: String = ""

    @Expose
    @SerializedName("Keluar")
    var keluar: String = ""

    @Expose
    @SerializedName("TotalSaldo")
    var totalSaldo: String = ""

    /**
     * The JSON name is "UserName", but SessionManager stores the user name under "MemberUserName".
     */
    @Expose
    @SerializedName("UserName")
    var userName: String = ""

    @Expose
    @SerializedName("FcmToken")
    var fcmToken: String = ""

    @Expose
    @SerializedName("ApiToken")
    var apiToken: String = ""

    @Expose
    @SerializedName("email")
    var email: String = ""

}
