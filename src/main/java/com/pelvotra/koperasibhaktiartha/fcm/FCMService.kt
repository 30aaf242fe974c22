/*
 * Receives Firebase Cloud Messaging pushes and turns a notification payload into a system
 * notification that opens MainActivity. onMessageReceived logs the sender, sends a non-empty data
 * payload to scheduleJob, which only calls handleNow to log, and passes the notification body to
 * sendNotification. sendNotification builds the tap intent, creates a channel on Oreo and later,
 * and posts under a fixed ID. New registration tokens are only logged.
 */
package com.pelvotra.koperasibhaktiartha.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelvotra.koperasibhaktiartha.MainActivity
import com.pelvotra.koperasibhaktiartha.R

class FCMService : FirebaseMessagingService() {


    val TAG = "FCMService"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: ${remoteMessage.data}")
            scheduleJob()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message notification body: ${it.body}")
            // The string template turns a null body into the text "null".
            sendNotification("${it.body}")
        }
    }


    private fun sendNotification(messageBody: String) {

        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP reuses a running MainActivity and finishes any activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        // The builder and the channel below use the same ID, so the notification lands in that
        // channel.
        val channelId = getString(R.string.app_name)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.logokopk)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(messageBody)
            .setAutoCancel(false)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // This runs for every message; creating a channel whose ID already exists keeps the
            // existing channel.
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed ID 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }


    private fun scheduleJob() {
        handleNow()
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task done")
    }

    override fun onNewToken(token: String) {
        Log.d(TAG, "$token")
    }
}
