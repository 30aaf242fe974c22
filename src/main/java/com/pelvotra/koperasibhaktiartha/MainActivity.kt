/*
 * Hosts the bottom-navigation screens, linked to the nav_host_fragment controller, after checking
 * the stored session. If the saved e-mail or phone is empty, it starts UpdateProfile in a cleared
 * task and finishes itself, the same check Login makes right after sign-in.
 */
package com.pelvotra.koperasibhaktiartha

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.koperasibhaktiartha.profile.UpdateProfile
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class MainActivity : AppCompatActivity() {
    // Declaring Session
    private var sessionManager: SessionManager? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)
        setContentView(R.layout.activity_main)

        // finish() does not return from onCreate, so the navigation setup below still runs before
        // the activity is torn down.
        if(sessionManager!!.memberMail.isEmpty() || sessionManager!!.memberPhone.isEmpty() ) {
            val intent = Intent(this, UpdateProfile::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("EXIT", true)
            startActivity(intent)
            finish()
        }
        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        // Menu item ids select the controller destinations with matching ids.
        navView.setupWithNavController(navController)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
}
