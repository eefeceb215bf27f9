/*
 * Opens the app from a tapped push notification. After the base service handles the intent, it
 * launches LoadDataActivity with the notification's channel, title, message and id, then cancels
 * the notification and stops itself.
 */
package com.talrelor.consulting.v2.notifications

import android.content.Intent

import com.talrelor.consulting.v2.activity.LoadDataActivity
import com.talrelor.consulting.v2.notifications.core.CoreNotificationService

class NotificationService: CoreNotificationService() {

    override fun onHandleIntent(intent: Intent?) {
        super.onHandleIntent(intent)
        onPushOpen()
        cancelNotification()
        stopSelf()
    }

    private fun onPushOpen() {
        val intent = Intent(this, LoadDataActivity::class.java)
        intent.putExtra("channel", notificationChannel)
        intent.putExtra("title", notificationTitle)
        intent.putExtra("message", notificationMessage)
        intent.putExtra("id", notificationId)
        // A service has no task of its own, so Android requires this flag to start an activity
        // from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
