/*
 * Signs a member in: once both input fields pass validation, the typed user name and password plus
 * the Firebase messaging token are posted to the cooperative API, and the returned member record
 * is stored in the session. The token is fetched asynchronously in onCreate into the fcm field,
 * which storeLogin reads later. A loading dialog is opened before the request and dismissed in
 * onSuccess, which onError also routes through. A member whose e-mail or phone is missing goes to
 * UpdateProfile, others to MainActivity, and a refused login shows the server message in a red
 * snackbar.
 */
package com.pelvotra.koperasibhaktiartha

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.java_express.utils.ValidationText
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import com.pelvotra.koperasibhaktiartha.profile.UpdateProfile
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*

class Login : AppCompatActivity() {


    // Holds the login request so onDestroy can cancel it if the activity goes away mid-request.
    private val disposable = CompositeDisposable()
    // Passed as the inflate parent, so the loading layout is inflated without attaching to any
    // view group.
    private var nullParent: ViewGroup? = null
    var sessionManager: SessionManager? = null
    // The loading dialog most recently opened by messgeLoading; onSuccess dismisses it, so
    // storeLogin must open it before subscribing.
    var mBottomSheetDialog: Dialog? = null
    var snackbar: Snackbar? = null
    private var validationText: ValidationText? = null

    // Stays empty until the token task succeeds, so a login sent earlier, or after a failed fetch,
    // carries an empty token.
    private var fcm : String = ""
    private var TAG : String = "FCM"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        validationText = ValidationText(this@Login)
        setContentView(R.layout.activity_login)
        // The listener runs later, on completion, and the login button is already usable before
        // then.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }else {
                    val token = task.result
                    fcm = token.toString()
                    Log.d(TAG, token.toString())
                }
            }

        BtnLogin.setOnClickListener {
            // A true result from valName stops the click, so the user name is checked first, the
            // password only if that passes, and storeLogin runs only when both return false.
            if (validationText!!.valName(MeLoginUserName)) {
                return@setOnClickListener
            } else if (validationText!!.valName(MeLoginPassword)) {
                return@setOnClickListener
            } else {
                storeLogin()
            }
        }

    }


    private fun storeLogin() {
        messgeLoading()
        val koprasiInterface = KoprasiConnection.GolekConn()
        // The call runs on the IO scheduler and its result is delivered on the main thread,
        // because the callbacks touch the dialog, views and activities.
        disposable.add(
            koprasiInterface.loginMember(
                "Bearer " + sessionManager!!.apiToken,
                MeLoginUserName.text.toString(),
                MeLoginPassword.text.toString(),
                fcm
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ColRespone>() {
                    override fun onSuccess(response: ColRespone) {
                        mBottomSheetDialog!!.dismiss()
                        // On success, email and nhp may be null and are stored as empty strings,
                        // while every other user field is force-unwrapped.
                        if (!response.isError) {
                            val users = response.users!!
                            sessionManager!!.setLogIn(
                                users.noag!!,
                                users.userName!!,
                                users.nama!!,
                                users.almt!!,
                                users.apiToken!!,
                                users.simPokok!!,
                                users.simpWajib!!,
                                users.simpKhusus!!,
                                users.simpSukarela!!,
                                users.totalSaldo!!,
                                users.email ?: "",
                                users.nhp ?: ""
                            )
                            // Members without e-mail or phone number must complete their profile first
                            if (users.email.isNullOrEmpty() || users.nhp.isNullOrEmpty()) {
                                val intent = Intent(this@Login, UpdateProfile::class.java)
                                // CLEAR_TASK together with NEW_TASK empties the task, so Back from
                                // UpdateProfile does not return to this login screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("EXIT", true)
                                startActivity(intent)
                                finish()
                            } else {
                                // Same flags as the branch above, so MainActivity becomes the only
                                // activity in the task.
                                val intent = Intent(this@Login, MainActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("EXIT", true)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            // Anchored to the CrtLogin coordinator; the CLOSE action dismisses the
                            // snackbar read back from this field.
                            snackbar = Snackbar
                                .make(findViewById<CoordinatorLayout>(R.id.CrtLogin), response.message.toString(), Snackbar.LENGTH_LONG)
                                .setAction("CLOSE") {
                                    snackbar!!.dismiss()
                                }
                            val sbView = snackbar?.view
                            val textView = sbView!!.findViewById<TextView>(
                                R.id.snackbar_text
                            )
                            textView.text = response.message
                            textView.setTextColor(Color.RED)
                            snackbar?.show()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A network or parsing failure is shown like a refused login, which also
                        // closes the dialog; the user can retry.
                        Log.e("Splash", "onError: " + e.message)
                        onSuccess(ColRespone.failed(e))
                    }
                })
        )
    }

    private fun messgeLoading() {
        val view =
            LayoutInflater.from(this@Login).inflate(R.layout.msg_loading, nullParent)
        // A new dialog is built on every call and replaces the reference held in
        // mBottomSheetDialog.
        mBottomSheetDialog = Dialog(this@Login, R.style.MaterialDialogSheet)
        mBottomSheetDialog!!.setContentView(view)
        // Cancelable, so Back closes the dialog while the request keeps running.
        mBottomSheetDialog!!.setCancelable(true)
        // Full width with content height, centered on screen.
        mBottomSheetDialog!!.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mBottomSheetDialog!!.window!!.setGravity(Gravity.CENTER)
        val TvMsgLoading =
            view.findViewById<TextView>(R.id.TvMsgLoading)
        TvMsgLoading.text = "Sedang Memeriksa Akun Anda ..."
        mBottomSheetDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the pending request so its callbacks don't run against a destroyed activity.
        disposable.clear()
    }

    // Wraps the base context so ViewPump's interceptors apply to every view this activity
    // inflates.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
