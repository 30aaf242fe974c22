package com.pelvotra.koperasibhaktiartha

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import java.time.Duration
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.pelvotra.eazytrader.utils.SessionManager
import com.pelvotra.java_express.models.ColUsers
import com.pelvotra.koperasibhaktiartha.connection.KoprasiConnection
import koprasi.stub.KoprasiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Does the host's part that Android does before the first activity, and runs the main looper
 * the way a device would, for the start and the tests.
 */
object AppHost {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    /** Starts the server replacement on a free port and points the app at it. */
    fun startServer(): KoprasiServer {
        // Port 0 asks for a free port; the app is pointed at server.url, whatever port that turns
        // out to be.
        val server = KoprasiServer(0).start()
        // Must be set before any GolekConn call, because baseUrl is read when the client is built.
        KoprasiConnection.baseUrl = server.url
        // Drops FirebaseApp instances left by an earlier test so the init provider can set
        // Firebase up again, as at process start.
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.pelvotra.koperasibhaktiartha.firebaseinitprovider")
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Reports the active network as Wi-Fi so connectivity checks see the device as online; a
        // test can set null capabilities to go offline.
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        return server
    }

    /** Runs the main looper until [done] holds, for at most [seconds]. */
    fun waitUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
        // A wall-clock deadline, because replies come from real threads rather than the looper.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            // Runs one 16 ms frame of main-looper work, including delayed messages, then sleeps so
            // background threads can post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (done()) return true
            Thread.sleep(20)
        }
        // False on timeout; callers assert on the result.
        return false
    }

    /** The next activity the app asked for, or null when none comes within [seconds]. */
    fun nextStarted(seconds: Int = 10): Intent? {
        var next: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity is returned only once.
        waitUntil(seconds) { next = shadowOf(app).nextStartedActivity; next != null }
        return next
    }

    /** Starts the activity the intent names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/** Each test runs against a fresh server replacement with its seed data. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: KoprasiServer
    val app get() = AppHost.app

    @Before
    fun startHost() {
        // A new server for each test, so changes such as versionApp do not carry over to the next
        // test.
        server = AppHost.startServer()
    }

    @After
    fun stopHost() = server.stop()

    /** Logs in through the server and stores the session as the Login screen does. */
    fun logIn(user: String, password: String = "rahasia", token: String? = null): ColUsers {
        // Sends the bearer prefix with no token because there is none before login; throws if the
        // reply has no users.
        val u = KoprasiConnection.GolekConn().loginMember("Bearer ", user, password, "").blockingGet().users!!
        // token replaces the server's apiToken, so a test can store a session that the server will
        // refuse.
        SessionManager(app).setLogIn(u.noag, u.userName, u.nama, u.almt, token ?: u.apiToken, u.simPokok,
            u.simpWajib, u.simpKhusus, u.simpSukarela, u.totalSaldo, u.email, u.nhp)
        return u
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    fun nextScreen(): Intent = AppHost.nextStarted() ?: throw AssertionError("no activity started")

    /**
     * performClick returns false when no click listener exists, so a view that cannot be tapped
     * fails the test.
     */
    fun click(root: View, id: Int) = assertTrue(root.findViewById<View>(id).performClick())

    fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int) = text(window.decorView, id)

    /** The red snackbar's message, once shown. */
    fun snackbar(activity: Activity): String {
        var tv: TextView? = null
        assertTrue(AppHost.waitUntil { tv = activity.findViewById(R.id.snackbar_text); tv != null })
        // Besides the text, checks the red colour that marks an error snackbar.
        assertEquals(Color.RED, tv!!.currentTextColor)
        return tv!!.text.toString()
    }

    /** The content of the latest dialog once it shows. */
    fun dialog(): View {
        // Waits until the latest dialog is actually showing, not merely created.
        assertTrue(AppHost.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog().window!!.decorView
    }

    /** The rows of a list once it holds [count] of them, laid out on a screen tall enough for all. */
    fun rows(list: RecyclerView, count: Int): List<View> {
        // A fixed 1080 by 20000 px size lets the list lay out and bind every row; a row outside
        // the laid-out area has no holder and would make the last line throw.
        val layout = {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, list.measuredHeight)
        }
        // Lays out during the wait as well, because items arrive after the reply on a later looper
        // pass.
        assertTrue("rows", AppHost.waitUntil { if (list.adapter!!.itemCount > 0) layout(); list.adapter!!.itemCount == count })
        layout()
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }
}
