/*
 * Receives Firebase data messages and shows a local notification on the default channel when the
 * payload carries both a non-empty title and a non-empty message. Messages missing either one
 * produce no notification.
 */
package com.talrelor.consulting.v2.notifications

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talrelor.consulting.v2.notifications.util.NotificationHelper

class RetaMessagingService: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        val title = remoteMessage!!.data?.get("title")
        val message = remoteMessage.data?.get("message")
        super.onMessageReceived(remoteMessage)

        if (!title.isNullOrEmpty() && !message.isNullOrEmpty()) {
            NotificationHelper.getInstance().createSimpleNotification(NotificationHelper.CHANNEL_DEFAULT, title, message)
        }
    }
}
