/*
 * Handles the reply to the profile update that UpdateProfile sends. Its first step closes that
 * activity's loading dialog. It then either stores the returned member data in the session and
 * restarts at MainActivity, or shows the server's message in a red snackbar. It reads and writes
 * the activity's mBottomSheetDialog, sessionManager and snackbar fields, so it must run only after
 * onCreate and messgeLoading have set them.
 */
package com.pelvotra.koperasibhaktiartha.profile

import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.pelvotra.java_express.models.ColRespone
import com.pelvotra.koperasibhaktiartha.MainActivity
import com.pelvotra.koperasibhaktiartha.R
import io.reactivex.observers.DisposableSingleObserver

internal class StoreLoginObserver(
    private val profile: UpdateProfile
) : DisposableSingleObserver<ColRespone>() {

    override fun onSuccess(response: ColRespone) {
        // Dismissing first closes the dialog on both outcomes, including errors that onError
        // routes here.
        profile.mBottomSheetDialog!!.dismiss()
        if (!response.isError) {

            // The whole user record replaces the stored session values; users must be non-null
            // whenever isError is false, or the !! throws.
            profile.sessionManager!!.setLogIn(
                response.users!!.noag,
                response.users!!.userName,
                response.users!!.nama,
                response.users!!.almt,
                response.users!!.apiToken,
                response.users!!.simPokok,
                response.users!!.simpWajib,
                response.users!!.simpKhusus,
                response.users!!.simpSukarela,
                response.users!!.totalSaldo,
                response.users!!.email,
                response.users!!.nhp
            )

            val nextActivity = Intent(profile, MainActivity::class.java)
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // CLEAR_TASK with NEW_TASK empties the current task, so MainActivity becomes its only
            // activity and Back cannot return to this screen.
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            nextActivity.putExtra("EXIT",true)
            profile.startActivity(nextActivity)
            profile.finish()

        } else {
            // The snackbar is kept on the activity so its CLOSE action dismisses this same
            // instance.
            profile.snackbar = Snackbar
                .make(profile.findViewById<CoordinatorLayout>(R.id.CrtLogin), response.message.toString(), Snackbar.LENGTH_LONG)
                .setAction("CLOSE") { profile.snackbar!!.dismiss() }
            val v = profile.snackbar!!.view
            val tv = v.findViewById<TextView>(R.id.snackbar_text)
            // The message text is set again on the snackbar's own TextView so it can be drawn in
            // red.
            tv.text = response.message
            tv.setTextColor(Color.RED)
            profile.snackbar!!.show()
        }
    }

    override fun onError(e: Throwable) {
        // Network or parse errors are shown like a refused update, which also closes the dialog.
        Log.e("Splash", "onError: " + e.message)
        onSuccess(ColRespone.failed(e))
    }
}
