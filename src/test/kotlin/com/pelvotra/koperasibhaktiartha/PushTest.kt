/*
 * Hands RemoteMessage bundles straight to FCMService.onMessageReceived and inspects what was
 * posted through NotificationManager. Each test starts its own service instance and reads every
 * notification posted since the test began.
 */
package com.pelvotra.koperasibhaktiartha

import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.pelvotra.koperasibhaktiartha.fcm.FCMService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Push messages. */
class PushTest : AppTest() {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun notificationPayloadBecomesNotificationOpeningMain() {
        // With "gcm.n.e" set to "1", RemoteMessage exposes a notification part built from these
        // title and body keys. The service must post it with a tap that opens MainActivity.
        val message = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.notification.title", "Koperasi")
            putString("gcm.notification.body", "Angsuran Anda jatuh tempo")
        }
        Robolectric.setupService(FCMService::class.java).onMessageReceived(RemoteMessage(message))
        val posted = notifications.single()
        assertEquals("Angsuran Anda jatuh tempo", shadowOf(posted).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun dataPayloadIsHandledWithoutNotification() {
        // A bundle with only data keys has no notification part, and the service posts nothing for
        // it.
        val message = Bundle().apply { putString("type", "loan") }
        Robolectric.setupService(FCMService::class.java).onMessageReceived(RemoteMessage(message))
        assertTrue(notifications.isEmpty())
    }
}
