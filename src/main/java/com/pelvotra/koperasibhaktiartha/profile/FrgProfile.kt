/*
 * Shows the signed-in member's profile from SessionManager and offers logout and profile update.
 * onCreate builds the SessionManager from the host activity and reads two optional arguments.
 * onCreateView then calls assignView, which binds the text views and fills them only when the
 * session reports a login; for the member number "Bawana" it hides both account actions and opens
 * a bottom-sheet login prompt. Confirming the logout dialog clears the session and finishes the
 * host activity, while the prompt's button restarts Login in a fresh task.
 */
package com.pelvotra.koperasibhaktiartha.profile

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.koperasibhaktiartha.Login
import com.pelvotra.koperasibhaktiartha.R

/**
 * Bundle keys written by newInstance and read back in onCreate; the shown code only stores the
 * values in param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [FrgProfile.newInstance] factory method to
 * create an instance of this fragment.
 */
class FrgProfile : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    private var tvName: TextView? = null
    private var tvUserName: TextView? = null
    private var tvAdd: TextView? = null
    private var tvNo: TextView? = null
    private var tvLogout: TextView? = null
    private var tvUpdateProfile: TextView? = null

    /**
     * Created in onCreate only if an activity is attached; assignView and the logout handler
     * dereference it with !!, so it must be non-null before onCreateView runs.
     */
    private var sessionManager: SessionManager? = null

    private var mBottomLoginLogoutSheetDialog: BottomSheetDialog? = null

    /**
     * Never assigned, so the prompt layout is inflated with no parent and not attached;
     * setContentView later gives it its container.
     */
    private val inflateParent: ViewGroup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = activity?.let { SessionManager(it) }
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_frg_profile, container, false)
        // For the demo member, assignView also shows the login prompt.
        assignView(v)

        // The listener only shows the confirmation; the session is cleared only by that dialog's
        // positive button.
        tvLogout!!.setOnClickListener {
            askClose().show()
        }

        tvUpdateProfile!!.setOnClickListener {
            val i = Intent(requireActivity(), UpdateProfile::class.java)
            startActivity(i)
        }
        return v
    }

    /**
     * Must run before the listeners in onCreateView are set, since they dereference tvLogout and
     * tvUpdateProfile with !!.
     */
    fun assignView(view: View) {
        tvName = view.findViewById(R.id.TvFrgSettingName)
        tvUserName = view.findViewById(R.id.TvFrgSettingUsername)
        tvAdd = view.findViewById(R.id.TvFrgSettingAdd)
        tvNo = view.findViewById(R.id.TvFrgSettingNoMember)

        tvLogout = view.findViewById(R.id.TvFrgSettingLogout)
        tvUpdateProfile = view.findViewById(R.id.TvFrgSettingUpdateProfile)

        // When the session is not logged in, the four views keep whatever text the layout gives
        // them.
        if(sessionManager!!.isLoggedIn) {
            tvName!!.text = sessionManager!!.memberName
            tvUserName!!.text = sessionManager!!.userName
            tvAdd!!.text = sessionManager!!.memberAddress
            tvNo!!.text = sessionManager!!.memberNo
        }

        // Demo account: hide account actions and prompt for a real login
        if(sessionManager!!.memberNo == "Bawana") {
            // The demo check above does not depend on isLoggedIn, so it can hide these actions and
            // open the prompt even for a session that is not logged in.
            tvLogout!!.visibility = View.GONE
            tvUpdateProfile!!.visibility = View.GONE
            dialogDemoLogin()
        }
    }

    /**
     * A new dialog is built on every call and returned unshown. The caller decides when to show
     * it.
     */
    fun askClose(): AlertDialog {
        val myQuittingDialogBox = AlertDialog.Builder(activity) //set title for alert dialog
            .setTitle("Keluar") //set message for alert dialog
            .setMessage("Yakin Ingin Keluar Dari Aplikasi") //set icon for alert dialog
            .setIcon(R.drawable.logokopk) //set positive button
            .setPositiveButton("Keluar") { dialogInterface, i ->
                //dismiss dialog
                dialogInterface.dismiss()
                // Runs after dismiss. Because activity is null-safe, a detached fragment still
                // clears the session but finishes nothing.
                sessionManager!!.setLogOut()
                activity?.finish()
            } //set negative button
            .setNegativeButton(
                "Batal"
            ) { dialogInterface, i ->
                //dismiss dialog
                dialogInterface.dismiss()
            }
            .create()


        return myQuittingDialogBox
    }

    fun dialogDemoLogin(){
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.msg_bottom_loginlogout, inflateParent)

        // If activity is null here, the next line's !! throws, so this must only be called while
        // attached.
        mBottomLoginLogoutSheetDialog = activity?.let { BottomSheetDialog(it, R.style.MaterialDialogSheet) }
        mBottomLoginLogoutSheetDialog!!.setContentView(dialogView)
        mBottomLoginLogoutSheetDialog!!.setCancelable(true)
        // The window fills the screen and is pinned to the bottom. On API 21 and up, the flag and
        // transparent colour let it draw behind a clear status bar.
        mBottomLoginLogoutSheetDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mBottomLoginLogoutSheetDialog!!.window!!.setGravity(Gravity.BOTTOM)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomLoginLogoutSheetDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            mBottomLoginLogoutSheetDialog!!.window!!.statusBarColor = Color.TRANSPARENT
        }

        val vwMsgBottomLoginLogout = dialogView.findViewById<View>(R.id.VwMsgBottomLoginLogout)
        val tvMsgBottomLoginLogoutLogin = dialogView.findViewById<TextView>(R.id.TvMsgBottomLoginLogin)
        val tvMsgBottomLoginLogoutRegister = dialogView.findViewById<TextView>(R.id.TvMsgBottomLoginLogoutRegister)
        val tvMsgMsgBottomLoginLogoutTittle = dialogView.findViewById<TextView>(R.id.TvMsgMsgBottomLoginLogoutTittle)
        val tvMsgBottomLoginLogoutDesc = dialogView.findViewById<TextView>(R.id.TvMsgBottomLoginLogoutDesc)
        tvMsgMsgBottomLoginLogoutTittle.text = "Info Silahkan Login Ke Akun Anda"
        tvMsgBottomLoginLogoutRegister.text = "Login Sekarang"
        tvMsgBottomLoginLogoutDesc.text = "Untuk menggunakan fitur ini silahkan login ke akun anda"
        // Only one action remains: the register view is relabelled as the login button and the
        // separate login view is hidden.
        tvMsgBottomLoginLogoutLogin.visibility = View.GONE
        tvMsgBottomLoginLogoutRegister.setOnClickListener(View.OnClickListener {
            val intent = Intent(activity, Login::class.java)
            // CLEAR_TASK with NEW_TASK discards the current task so Login starts as the root of a
            // new one, and Back does not return here. The "EXIT" extra is left for Login to read.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("EXIT", true)
            startActivity(intent)
        })
        // Tapping this view closes the sheet. setCancelable(true) above also lets Back or an
        // outside touch close it.
        vwMsgBottomLoginLogout.setOnClickListener { mBottomLoginLogoutSheetDialog!!.dismiss() }
        mBottomLoginLogoutSheetDialog!!.show()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FrgProfile.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FrgProfile().apply {
                // Stores both strings under the keys that onCreate reads, so they survive fragment
                // re-creation by the system.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
