/*
 * Keeps a member's login session in one SharedPreferences file and reads it back through getters
 * that query the file on each access, so they return the last committed values. setLogIn writes
 * the login flags and every member field in a single edit. setLogOut resets only the verify, login
 * and active flags, so the token and member strings can still be read afterwards. All setters
 * share one Editor and end with a synchronous commit. height, width, btName and btAddress are kept
 * only in this object and are not saved to the file.
 */
package com.pelvotra.eazytrader.utils

import android.content.Context
import android.content.SharedPreferences

class SessionManager(private val _context: Context) {
    private var PRIVATE_MODE: Int = 0
    /**
     * Mode 0 is Context.MODE_PRIVATE. The file name decides which stored session is found, so
     * changing it makes isLoggedIn read false for everyone.
     */
    private val pref: SharedPreferences = _context.getSharedPreferences("java-koperasi-2022.xml", 0)
    /**
     * The Editor is created once and reused, so any put left uncommitted would be written by the
     * next setter's commit.
     */
    private val editor = pref.edit()

    val isLoggedIn: Boolean get() = pref.getBoolean(IS_LOGIN, false)
    val isVerify: Boolean get() = pref.getBoolean(IS_VERIFY, false)
    /**
     * This reads true when the key is absent, and nothing in this class writes IS_FIRST_TIME.
     */
    val isFirstTime: Boolean get() = pref.getBoolean(IS_FIRST_TIME, true)
    /**
     * Because the default is "", an unset token reads as an empty string rather than null.
     */
    val apiToken: String get() = pref.getString(API_TOKEN, "").toString()
    /**
     * Shares the MEMBERUSERNAME key with memberUserName; both read the String that setLogIn writes.
     */
    val userName: String get() = pref.getString(MEMBERUSERNAME, "").toString()
    val memberUserName: String get() = userName
    /**
     * setLogIn and setLogOut both store 0 here; only setIsActive stores another value.
     */
    val isActive get() = pref.getInt(IS_ACTIVE, 0)
    val isKeyActive get() = pref.getInt(IS_KEYACTIVE, 0)
    val memberNo: String get() = pref.getString(MEMBERNO, "").toString()
    val memberName: String get() = pref.getString(MEMBERNAMA, "").toString()
    val memberAddress: String get() = pref.getString(MEMBERADDRESS, "").toString()
    val memberPhone: String get() = pref.getString(MEMBERPHONE, "").toString()
    val memberMail: String get() = pref.getString(MEMBEREMAIL, "").toString()
    val memberMandatory: String get() = pref.getString(MEMBERSAVINGMANDATORY, "").toString()
    val memberPrinciple: String get() = pref.getString(MEMBERSAVINGPRINCIPLE, "").toString()
    val memberSpecial: String get() = pref.getString(MEMBERSAVINGSPECIAL, "").toString()
    val memberVoluntary: String get() = pref.getString(MEMBERSAVINGVOLUNTARY, "").toString()
    val memberSaldo: String get() = pref.getString(MEMBERSALDO, "").toString()

    var height = 0

    var width = 0

    var btName: String? = null

    var btAddress: String? = null


    fun setIsActive(data: Int?) {
        // The !! throws NullPointerException on a null argument before anything is put or
        // committed.
        editor.putInt(IS_ACTIVE, data!!)
        editor.commit()
    }

    /**
     * For example, after setLogIn with token "abc" and then setLogOut, isLoggedIn is false but
     * apiToken still returns "abc".
     */
    fun setLogOut() {
        editor.putBoolean(IS_VERIFY, false)
        editor.putBoolean(IS_LOGIN, false)
        editor.putInt(IS_ACTIVE, 0)
        editor.commit()
    }

    /**
     * The parameters are all positional Strings, so swapping two at a call site stores them under
     * the wrong keys without any error. One commit writes all fifteen values together, and
     * IS_ACTIVE is reset to 0 on every login.
     */
    fun setLogIn(
        nomember: String,
        username: String,
        name: String,
        address: String,
        token: String,
        principle: String,
        mandatory: String,
        special: String,
        voluntary: String,
        saldo: String,
        email: String,
        phone: String
    ) {
        editor.putBoolean(IS_VERIFY, true)
        editor.putBoolean(IS_LOGIN, true)
        editor.putInt(IS_ACTIVE, 0)
        editor.putString(MEMBERUSERNAME, username)
        editor.putString(MEMBERNAMA, name)
        editor.putString(API_TOKEN, token)
        editor.putString(MEMBERNO, nomember)
        editor.putString(MEMBERADDRESS, address)
        editor.putString(MEMBERSAVINGPRINCIPLE, principle)
        editor.putString(MEMBERSAVINGMANDATORY, mandatory)
        editor.putString(MEMBERSAVINGVOLUNTARY, voluntary)
        editor.putString(MEMBERSAVINGSPECIAL, special)
        editor.putString(MEMBERSALDO, saldo)
        editor.putString(MEMBEREMAIL, email)
        editor.putString(MEMBERPHONE, phone)
        editor.commit()
    }

    /**
     * Values sit in the stored file under these key strings, so renaming a key makes values saved
     * earlier unreadable through its getter.
     */
    companion object {
        private val PREF_NAME = "go-eazy-trade.xml"
        // All Shared Preferences Keys
        private const val IS_LOGIN = "IsLoggedIns"
        private const val IS_FIRST_TIME = "IsFirstTime"
        private const val IS_VERIFY = "IsVerify"
        private const val API_TOKEN = "ApiToken"
        private const val IS_ACTIVE = "IsActive"
        private const val IS_EXPIRED = "IsExpired"
        private const val IS_KEYACTIVE = "IsKeyActive"
        private const val FCM_TOKEN = "FcmToken"
        private const val MEMBERNO = "NoMember"
        private const val MEMBERNAMA = "Code"
        private const val MEMBERADDRESS = "MemberAddress"
        private const val MEMBERPHONE = "MemberPhone"
        private const val MEMBERUSERNAME = "MemberUserName"
        /**
         * These five key strings match the JSON names of the corresponding ColUsers fields.
         */
        private const val MEMBERSALDO = "TotalSaldo"
        private const val MEMBERSAVINGPRINCIPLE = "SimPokok"
        private const val MEMBERSAVINGSPECIAL = "SimpKhusus"
        private const val MEMBERSAVINGMANDATORY = "SimpWajib"
        private const val MEMBERSAVINGVOLUNTARY = "SimpSukarela"
        private const val MEMBEREMAIL = "MemberEmail"
        private const val USERNAME = "UserName"
        private const val PASSWORD = "Password"
    }

}
