/*
 * Lets a logged-in member change their phone, password and email and send them to the server
 * together with an FCM token. onCreate sets up the session and validator, fills the form through
 * assignView, starts fetching the token and wires the submit button. A submit first passes three
 * field checks, then storeLogin shows a loading dialog and sends the request off the main thread.
 * StoreLoginObserver handles the reply through the internal fields, and onDestroy drops any
 * pending request.
 */
package com.pelvotra.koperasibhaktiartha.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.rengwuxian.materialedittext.MaterialEditText
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.java_express.utils.ValidationText
import com.pelvotra.koperasibhaktiartha.R
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class UpdateProfile : AppCompatActivity() {
    internal var mBottomSheetDialog: Dialog? = null
    private var nullParent: ViewGroup? = null
    internal var sessionManager: SessionManager? = null
    internal var snackbar: Snackbar? = null
    private var validationText: ValidationText? = null
    /**
     * Holds the update request's subscription so onDestroy can drop it.
     */
    private val disposable = CompositeDisposable()
    /**
     * Stays empty until the token task succeeds, so a submit made before that sends the empty
     * value.
     */
    private var fcm = ""
    private var TAG = "FCM"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be set before assignView and storeLogin, which both read it through !!.
        sessionManager = SessionManager(this)
        validationText = ValidationText(this)
        setContentView(R.layout.activity_update_profile)

        // Runs after setContentView because it looks up views in that layout.
        assignView()

        findViewById<ImageView>(R.id.ImgUpdateProfileBack).setOnClickListener { finish() }

        // The token arrives asynchronously; if the task fails, fcm keeps its previous value.
        FirebaseMessaging.getInstance()
            .token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result
                fcm = token.toString()

                // Log token
                Log.d(TAG, token.toString())
            })

        findViewById<Button>(R.id.BtnUpdateProfile)
            .setOnClickListener {
                // A true result from valName stops the submit. The checks run in the order phone,
                // password, email and stop at the first true, so storeLogin runs only when all
                // three return false.
                if (validationText!!.valName(findViewById(R.id.MeUpdateProfilePhone)))
                    return@setOnClickListener
                if (validationText!!.valName(findViewById(R.id.MeUpdateProfilePassword)))
                    return@setOnClickListener
                if (validationText!!.valName(findViewById(R.id.MeUpdateProfileEmail)))
                    return@setOnClickListener
                storeLogin()
            }
    }

    fun assignView() {
        // The warning is hidden only when both phone and email are stored; for example, a stored
        // phone with an empty email shows it.
        if (sessionManager!!.memberPhone.isNotEmpty()) {
            if (sessionManager!!.memberMail.isNotEmpty()) {
                findViewById<TextView>(R.id.TvUpdateProfileWarning).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.TvUpdateProfileWarning).visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.TvUpdateProfileWarning).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.TvUpdateProfileSubTittle).text = "No Angota : ${sessionManager!!.memberNo}"
        findViewById<MaterialEditText>(R.id.MeUpdateProfilePhone).setText(sessionManager!!.memberPhone)
        findViewById<MaterialEditText>(R.id.MeUpdateProfileEmail).setText(sessionManager!!.memberMail)
    }

    private fun storeLogin() {
        messgeLoading()
        val golekData = KoprasiConnection.GolekConn()

        // Adding to the composite lets onDestroy cancel the request along with any others.
        disposable.add(
            golekData.updateProfile(
                "Bearer ${sessionManager!!.apiToken}",
                sessionManager!!.memberNo,
                findViewById<MaterialEditText>(R.id.MeUpdateProfilePhone).text.toString(),
                findViewById<MaterialEditText>(R.id.MeUpdateProfilePassword).text.toString(),
                findViewById<MaterialEditText>(R.id.MeUpdateProfileEmail).text.toString(),
                fcm
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(
                    StoreLoginObserver(
                        this
                    )
                )
        )
    }

    private fun messgeLoading() {
        // With a null parent, the root layout params of msg_loading are ignored; the window size
        // is set below instead.
        val mBottomSheetView = LayoutInflater.from(this).inflate(R.layout.msg_loading, nullParent)
        // Each call makes a new dialog and overwrites the field the observer later dismisses.
        mBottomSheetDialog = Dialog(this, R.style.MaterialDialogSheet)
        mBottomSheetDialog!!.setContentView(mBottomSheetView)
        // Back can close the dialog without stopping the request; the observer still calls dismiss
        // when the reply comes.
        mBottomSheetDialog!!.setCancelable(true)
        mBottomSheetDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mBottomSheetDialog!!.window!!.setGravity(Gravity.CENTER)
        mBottomSheetView.findViewById<TextView>(R.id.TvMsgLoading).text = "Sedang Memeriksa Akun Anda ..."
        mBottomSheetDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the pending request so StoreLoginObserver is not called after the
        // activity is gone.
        disposable.clear()
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump's inflation interceptors act on this activity's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

}
