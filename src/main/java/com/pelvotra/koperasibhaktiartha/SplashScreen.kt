/*
 * Decides where the app goes at startup by asking the server about the current user. When the
 * session is logged in, it first fetches the FCM token and then calls verifyProfile in either
 * outcome. That call leads to the update sheet, UpdateProfile or MainActivity. Otherwise loginDemo
 * asks the server and leads to the update sheet or Login. Both requests run on the io scheduler
 * and deliver on the main thread, so their callbacks can touch views. Both are held in one
 * CompositeDisposable that onDestroy clears, and any refused or failed reply ends in a red
 * snackbar on the splash layout.
 */
package com.pelvotra.koperasibhaktiartha

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import com.pelvotra.koperasibhaktiartha.profile.UpdateProfile
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

@Suppress("DEPRECATED_IDENTITY_EQUALS")
class SplashScreen : AppCompatActivity() {
    private var nullParent: ViewGroup? = null
    private var sessionManager: SessionManager? = null
    private var mBottomLoginLogoutSheetDialog: BottomSheetDialog? = null
    var snackbar:Snackbar?=null
    /**
     * Filled only when the token fetch succeeds; verifyProfile sends whatever it holds, so after a
     * failed fetch it sends the initial value unchanged.
     */
    private var fcm: String = ""
    private var TAG="FCM"
    /**
     * Holds the verifyProfile and loginDemo subscriptions so one clear in onDestroy cancels
     * whichever is still pending.
     */
    private val disposable = CompositeDisposable()
    /**
     * The app's own build number, compared against the server's versionApp: a server value of 6
     * exceeds 5 and opens the update sheet, while 5 or lower lets navigation continue.
     */
    var version:Int? = 5


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager= SessionManager(this)
        setContentView(R.layout.activity_splash_screen)

        // The session flag picks the path: a stored login is checked against the server with
        // verifyProfile, and anyone else goes through loginDemo.
        if(sessionManager!!.isLoggedIn){
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(object : OnCompleteListener<String> {
                    override fun onComplete(task: Task<String>) {
                        // A failed token fetch is only logged, so startup never stalls on
                        // messaging.
                        if (!task.isSuccessful) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                            verifyProfile()
                        } else {
                            // Get new FCM registration token
                            val token = task.result

                            fcm = token.toString()

                            // Log
                            Log.d(TAG, token.toString())
                            verifyProfile()
                        }
                    }
                })



        }else{
            loginDemo()
        }

    }


    private fun verifyProfile(){
        val ki = KoprasiConnection.GolekConn()
        disposable.add(
            ki.verifyProfile("Bearer "+sessionManager!!.apiToken,sessionManager!!.memberNo,fcm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<ColRespone>() {
                    override fun onSuccess(response: ColRespone) {
                        if (!response.isError) {
                            var users = response.users!!

                            // The version check runs before the profile check, so an outdated app
                            // never reaches UpdateProfile or MainActivity and stays on the splash
                            // screen under the sheet.
                            if(users.versionApp!!>version!!){
                                messageBottomLoginLogout()
                            }else if (users.email.isNullOrEmpty() || users.nhp.isNullOrEmpty()) {
                                val intent=Intent(this@SplashScreen, UpdateProfile::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                // NEW_TASK together with CLEAR_TASK starts the target in a fresh
                                // task, so Back cannot return to the splash screen; finish() below
                                // also ends this activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("EXIT", true)
                                startActivity(intent)
                                finish()
                            }else{
                                val intent=Intent(this@SplashScreen, MainActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("EXIT", true)
                                startActivity(intent)
                                finish()
                            }
                        } else {
                            // The snackbar is kept in a field so its CLOSE action can dismiss the
                            // same instance it belongs to.
                            snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.CrtSplashScreen), response.message.toString(), Snackbar.LENGTH_LONG).setAction("CLOSE"){
                                snackbar?.dismiss()
                            }

                            val snackbarView = snackbar?.getView()
                            // The message is set again on the snackbar's own text view so it can
                            // be coloured red.
                            val textView = snackbarView?.findViewById<TextView>(R.id.snackbar_text)!!
                            textView.text = response.message
                            textView.setTextColor(Color.RED)
                            snackbar?.show()
                        }
                    }

                    // A network failure is shown like a refused reply, in the red snackbar.
                    override fun onError(e: Throwable) {
                        Log.e("Splash", "onError: ${e.message}")
                        onSuccess(ColRespone.failed(e))
                    }
                })
        )
    }

    @SuppressLint("CheckResult")
    private fun loginDemo(){
        val ki = KoprasiConnection.GolekConn()
        disposable.add(
            ki.loginDemo("Bawana")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<ColRespone>() {
                // Runs only for users without a stored login, and no FCM token is involved on this
                // path.
                override fun onSuccess(response: ColRespone) {
                    if (!response.isError) {
                        var users = response.users!!

                        if(users.versionApp!!>version!!){
                            messageBottomLoginLogout()
                        }else{
                            // Only an up-to-date app reaches Login; an outdated one is stopped at
                            // the update sheet as in verifyProfile.
                            val intent = Intent(this@SplashScreen, Login::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.putExtra("EXIT", true)
                            startActivity(intent)
                            finish()
                        }

                    } else {
                        snackbar = Snackbar.make(findViewById<CoordinatorLayout>(R.id.CrtSplashScreen), response.message.toString(), Snackbar.LENGTH_LONG).setAction("CLOSE"){
                            snackbar?.dismiss()
                        }

                        val snackbarView = snackbar?.getView()
                        val textView = snackbarView?.findViewById<TextView>(R.id.snackbar_text)!!
                        textView.text = response.message
                        textView.setTextColor(Color.RED)
                        snackbar?.show()
                    }
                }

                override fun onError(e: Throwable) {
                    Log.e("Splash", "onError: ${e.message}")
                    // Routes the failure through onSuccess so it produces the same red snackbar as
                    // a refused reply.
                    onSuccess(ColRespone.failed(e))
                }
            })
        )
    }

    internal fun messageBottomLoginLogout() {
        // Inflating with a null parent ignores the root's layout params; the dialog window's
        // setLayout below sizes it instead.
        val view = LayoutInflater.from(this).inflate(R.layout.msg_bottom_loginlogout, nullParent)
        mBottomLoginLogoutSheetDialog = BottomSheetDialog(this,R.style.MaterialDialogSheet)

        mBottomLoginLogoutSheetDialog!!.setContentView(view)
        mBottomLoginLogoutSheetDialog!!.setCancelable(true)
        // The window fills the screen and the content sits at the bottom.
        mBottomLoginLogoutSheetDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mBottomLoginLogoutSheetDialog!!.window!!.setGravity(Gravity.BOTTOM)
        // statusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21, hence the version
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomLoginLogoutSheetDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            mBottomLoginLogoutSheetDialog!!.window!!.statusBarColor= Color.TRANSPARENT
        }
        val VwMsgBottomLoginLogout = view.findViewById<View>(R.id.VwMsgBottomLoginLogout)
        val TvMsgBottomLoginLogin = view.findViewById<TextView>(R.id.TvMsgBottomLoginLogin)
        val TvMsgBottomLoginLogoutRegister = view.findViewById<TextView>(R.id.TvMsgBottomLoginLogoutRegister)
        val TvMsgMsgBottomLoginLogoutTittle = view.findViewById<TextView>(R.id.TvMsgMsgBottomLoginLogoutTittle)
        val TvMsgBottomLoginLogoutDesc = view.findViewById<TextView>(R.id.TvMsgBottomLoginLogoutDesc)


        TvMsgMsgBottomLoginLogoutTittle.text="Pembaruan Versi Aplikasi"
        TvMsgBottomLoginLogoutRegister.text="Update Sekarang"
        TvMsgBottomLoginLogoutDesc.text="silahkan update aplikasi di playstore dengan menekan tombol di bawah"
        // The shared layout has two buttons; hiding the login one leaves only the update button.
        TvMsgBottomLoginLogin.visibility=View.GONE

        TvMsgBottomLoginLogoutRegister.setOnClickListener(View.OnClickListener {
            // Open the store app, falling back to the web page if it is not installed
            try {
                // The market scheme opens the store app; if nothing handles it,
                // ActivityNotFoundException falls through to the web page.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pelvotra.koperasibhaktiartha")))
            }
        })

        // Tapping VwMsgBottomLoginLogout closes the sheet, and it is also cancelable, but either
        // way the user stays on the splash screen because nothing navigates afterwards.
        VwMsgBottomLoginLogout.setOnClickListener(View.OnClickListener {
            mBottomLoginLogoutSheetDialog!!.dismiss()
        })


        mBottomLoginLogoutSheetDialog!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing stops pending callbacks from touching views and dialogs after the activity is
        // gone.
        disposable.clear()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity;
        // newBase!! throws if the system passes null.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
