/*
 * Drives UpdateProfile: fill types the phone, password and email, then taps save. Sessions come
 * from AppTest.logIn; the warning shows for sari's session and stays hidden for budi's. Results
 * are read from the next requested activity, field errors, the red snackbar and the stored
 * session.
 */
package com.pelvotra.koperasibhaktiartha

import android.view.View
import android.widget.EditText
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.koperasibhaktiartha.profile.UpdateProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Updating the profile. */
class ProfileTest : AppTest() {
    private fun UpdateProfile.fill(phone: String, password: String, email: String) {
        findViewById<EditText>(R.id.MeUpdateProfilePhone).setText(phone)
        findViewById<EditText>(R.id.MeUpdateProfilePassword).setText(password)
        findViewById<EditText>(R.id.MeUpdateProfileEmail).setText(email)
        click(window.decorView, R.id.BtnUpdateProfile)
    }

    @Test
    fun savingCompletesProfileAndOpensMain() {
        logIn("sari")
        val update = start(UpdateProfile::class.java)
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.TvUpdateProfileWarning).visibility)
        assertEquals("No Angota : A0002", update.text(R.id.TvUpdateProfileSubTittle))
        update.fill("081355500011", "baru123", "sari@example.com")
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
        val session = SessionManager(app)
        assertEquals("sari@example.com", session.memberMail)
        assertEquals("081355500011", session.memberPhone)
        logIn("sari", "baru123")
    }

    @Test
    fun fieldsAreCheckedPhonePasswordEmailInOrder() {
        logIn("budi")
        val update = start(UpdateProfile::class.java)
        assertEquals(View.GONE, update.findViewById<View>(R.id.TvUpdateProfileWarning).visibility)
        update.fill("", "", "")
        assertNotNull(update.findViewById<EditText>(R.id.MeUpdateProfilePhone).error)
        assertNull(update.findViewById<EditText>(R.id.MeUpdateProfilePassword).error)
        update.fill("0812", "", "")
        assertNotNull(update.findViewById<EditText>(R.id.MeUpdateProfilePassword).error)
        assertNull(update.findViewById<EditText>(R.id.MeUpdateProfileEmail).error)
        update.fill("0812", "rahasia", "")
        assertNotNull(update.findViewById<EditText>(R.id.MeUpdateProfileEmail).error)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun refusedUpdateShowsServerMessage() {
        logIn("budi")
        val update = start(UpdateProfile::class.java)
        // A malformed email gets past the local check, and the server refuses it; its message
        // shows, and the stored email stays budi's.
        update.fill("0812", "rahasia", "bukan-email")
        assertEquals("Format email tidak valid", snackbar(update))
        assertEquals("budi@example.com", SessionManager(app).memberMail)
    }
}
