/*
 * Abstract IntentService base that, for each handled intent, copies the channel, title, message
 * and id extras into fields that subclasses read through final getters. Subclasses must call
 * super.onHandleIntent before using the getters so the fields are filled. cancelNotification
 * dismisses the notification with the stored id through the shared NotificationHelper.
 */
package com.talrelor.consulting.v2.notifications.core;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.talrelor.consulting.v2.notifications.util.NotificationHelper;

/**
 * Base service that reads the notification extras (channel, title, message, id)
 * from the incoming intent.
 */

public abstract class CoreNotificationService extends IntentService {
    /**
     * NotificationHelper writes its pending-intent extras under these same keys, so a key changed
     * on one side must change on the other.
     */
    public static final String KEY_NOTIFICATION_CHANNEL = "channel";
    public static final String KEY_NOTIFICATION_TITLE = "title";
    public static final String KEY_NOTIFICATION_MESSAGE = "message";
    public static final String KEY_NOTIFICATION_ID = "id";

    @Nullable
    private String mNotificationChannel;

    @Nullable
    private String mNotificationTitle;

    @Nullable
    private String mNotificationMessage;

    /**
     * Stays 0 until an intent with extras arrives and falls back to 0 when the id extra is absent.
     */
    private int mNotificationId;

    public CoreNotificationService() {
        this(CoreNotificationService.class.getSimpleName());
    }

    public CoreNotificationService(String name) {
        super(name);
    }

    @Nullable
    public final String getNotificationChannel() {
        return mNotificationChannel;
    }

    @Nullable
    public final String getNotificationTitle() {
        return mNotificationTitle;
    }

    @Nullable
    public final String getNotificationMessage() {
        return mNotificationMessage;
    }

    public final int getNotificationId() {
        return mNotificationId;
    }

    @Override
    @CallSuper
    protected void onHandleIntent(@Nullable Intent intent) {
        // When the intent carries no extras the fields keep whatever values they held before.
        initExtras(intent);
    }

    private void initExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mNotificationChannel = extras.getString(KEY_NOTIFICATION_CHANNEL);
            mNotificationTitle = extras.getString(KEY_NOTIFICATION_TITLE);
            mNotificationMessage = extras.getString(KEY_NOTIFICATION_MESSAGE);
            // getString yields null for a missing key, while getInt uses the explicit 0.
            mNotificationId = extras.getInt(KEY_NOTIFICATION_ID, 0);
        }
    }

    public final void cancelNotification() {
        // Needs NotificationHelper.initialize to have run in this process; otherwise getInstance
        // throws.
        NotificationHelper.getInstance().cancelNotification(mNotificationId);
    }
}
