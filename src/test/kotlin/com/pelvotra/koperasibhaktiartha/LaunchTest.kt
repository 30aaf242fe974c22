/*
 * Drives SplashScreen and Login against the server replacement and checks where each path ends:
 * the next requested activity, a dialog, a red snackbar or a field error. Tests prepare state with
 * AppTest.logIn, which stores a session as a successful login would, and set server fields such as
 * versionApp before the splash starts.
 */
package com.pelvotra.koperasibhaktiartha

import android.widget.EditText
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.koperasibhaktiartha.profile.UpdateProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launch and the login. */
class LaunchTest : AppTest() {
    /**
     * Starts a new Login each time, fills both fields and taps the button; the activity is
     * returned so callers can read field errors.
     */
    private fun submit(user: String, password: String) = start(Login::class.java).apply {
        findViewById<EditText>(R.id.MeLoginUserName).setText(user)
        findViewById<EditText>(R.id.MeLoginPassword).setText(password)
        click(window.decorView, R.id.BtnLogin)
    }

    @Test
    fun launchWithoutSessionOpensLoginAfterDemoCheck() {
        start(SplashScreen::class.java)
        assertEquals(Login::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun newerServerVersionShowsUpdateSheetInsteadOfGoingOn() {
        // With versionApp set to 6, the splash shows the update sheet, both before and after a
        // session is stored.
        server.versionApp = 6
        start(SplashScreen::class.java)
        assertEquals("Pembaruan Versi Aplikasi", text(dialog(), R.id.TvMsgMsgBottomLoginLogoutTittle))
        logIn("budi")
        // Forgets the first sheet, so dialog() waits for the one the second splash opens.
        ShadowDialog.reset()
        start(SplashScreen::class.java)
        assertEquals("Update Sekarang", text(dialog(), R.id.TvMsgBottomLoginLogoutRegister))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loggedInSessionIsVerifiedAndOpensMain() {
        logIn("budi")
        start(SplashScreen::class.java)
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
    }

    @Test
    fun refusedSessionShowsServerMessage() {
        // The stored token is replaced with "expired", and the splash shows the server's refusal
        // instead of moving on.
        logIn("budi", token = "expired")
        val splash = start(SplashScreen::class.java)
        assertEquals("Sesi tidak valid, silakan login ulang", snackbar(splash))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun unreachableServerIsShownOnSplashWithOrWithoutSession() {
        logIn("budi")
        // With the server stopped, every request fails; the snackbar text is only checked to be
        // non-empty.
        server.stop()
        assertTrue(snackbar(start(SplashScreen::class.java)).isNotEmpty())
        // Clearing the session checks that the splash without a session also reaches the server
        // and shows the failure.
        SessionManager(app).setLogOut()
        assertTrue(snackbar(start(SplashScreen::class.java)).isNotEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun goodCredentialsStoreSessionAndOpenMain() {
        submit("budi", "rahasia")
        // The loading dialog is read right after the click, while the login request is still open.
        assertEquals("Sedang Memeriksa Akun Anda ...", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.TvMsgLoading))
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
        val session = SessionManager(app)
        assertTrue(session.isLoggedIn)
        // These values are budi's seed data on the server replacement.
        assertEquals("A0001", session.memberNo)
        assertEquals("budi", session.memberUserName)
        assertEquals("tok-budi", session.apiToken)
        assertEquals("budi@example.com", session.memberMail)
    }

    @Test
    fun emptyUserNameOrPasswordIsRefusedWithoutRequest() {
        // An empty user name stops the check before the password is looked at; the second submit
        // then shows the password's own error.
        assertNotNull(submit("", "").findViewById<EditText>(R.id.MeLoginUserName).error)
        assertNotNull(submit("budi", "").findViewById<EditText>(R.id.MeLoginPassword).error)
        // No loading dialog appeared, so neither submit got past the field checks.
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(SessionManager(app).isLoggedIn)
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val login = submit("budi", "salah")
        assertEquals("Username atau password salah", snackbar(login))
        assertFalse(SessionManager(app).isLoggedIn)
    }

    @Test
    fun sessionWithoutEmailOrPhoneGoesToUpdateProfile() {
        // sari's session sends login, splash and main alike to UpdateProfile.
        submit("sari", "rahasia")
        assertEquals(UpdateProfile::class.java.name, nextScreen().component!!.className)
        start(SplashScreen::class.java)
        assertEquals(UpdateProfile::class.java.name, nextScreen().component!!.className)
        start(MainActivity::class.java)
        assertEquals(UpdateProfile::class.java.name, nextScreen().component!!.className)
    }
}
