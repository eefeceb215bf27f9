/*
 * Keeps one process-wide helper, created by initialize from the application context, that posts
 * and cancels notifications through NotificationManagerCompat. On Android O and later construction
 * also registers a high-importance default channel. Posting builds a pending intent that starts
 * NotificationService with the channel, title, message and id as extras under
 * CoreNotificationService's keys, so a service reading those keys can cancel the notification by
 * id. initialize must run before getInstance, and calling it again replaces the instance.
 */
package com.talrelor.consulting.v2.notifications.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.talrelor.consulting.v2.R;
import com.talrelor.consulting.v2.notifications.NotificationService;
import com.talrelor.consulting.v2.notifications.core.CoreNotificationService;

import javax.annotation.Nullable;

public class NotificationHelper {
    private static final String TAG  = NotificationHelper.class.getSimpleName();

    /**
     * Channel id registered on Android O and later and used whenever a caller passes a null or
     * empty channel.
     */
    public static final String CHANNEL_DEFAULT = "channel_default";


    public static final int ACTION_OPEN = 0;

    /**
     * Stays null until initialize runs.
     */
    private static NotificationHelper mInstance = null;

    private Context mContext;
    private final NotificationManagerCompat mNotificationManager;

    public static NotificationHelper getInstance() {
        if (mInstance != null) {
            return mInstance;
        }

        // Throwing instead of returning null makes a missing initialize call surface at the first
        // use.
        throw new NullPointerException("SimpleNotification is not initialized! " +
                "Call SimpleNotification.initialize() before using");
    }

    public static void initialize(Context _context) {
        // The application context is kept so the singleton does not hold an activity or service
        // that may be destroyed.
        mInstance = new NotificationHelper(_context.getApplicationContext());
    }

    private NotificationHelper(Context _context) {
        mContext = _context;

        mNotificationManager = NotificationManagerCompat.from(mContext);

        // Channels exist only from API 26; below that NotificationCompat ignores the channel id
        // passed to its builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                initChannels();
            } catch (NullPointerException ex) {
                Log.wtf(TAG, "This should never happen");
                ex.printStackTrace();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initChannels() throws NullPointerException {
        NotificationManager systemNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        //TODO: closer exception handling
        if (systemNotificationManager == null) {
            throw new NullPointerException("NotificationManager is null");
        }

        initChannelDefault(systemNotificationManager);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void initChannelDefault(@NonNull NotificationManager _systemNotificationManager) {
        final String channelDefaultName = mContext.getString(R.string.label_channel_name);
        final String channelDefaultDescription = mContext.getString(R.string.label_channel_deskcription);

        // If a channel with this id already exists, as after a second initialize, Android updates
        // only its name and description and keeps the first importance.
        NotificationChannel channelDefault = new NotificationChannel(CHANNEL_DEFAULT, channelDefaultName, NotificationManager.IMPORTANCE_HIGH);

        channelDefault.setDescription(channelDefaultDescription);

        _systemNotificationManager.createNotificationChannel(channelDefault);
    }

    public void cancelNotification(int _id) {
        mNotificationManager.cancel(_id);
    }

    private int getUniqueId() {
        // Keeps the low 32 bits of the millisecond clock, so ids can be negative:
        // 1,700,000,000,000 ms becomes -807,049,216. Two calls in the same millisecond get equal
        // ids, and the later notification replaces the earlier.
        return ((int) System.currentTimeMillis());
    }

    private Uri getDefaultNotificationSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    private PendingIntent getNotificationServicePendingIntent(@Nullable @Channel String _channel, @NonNull String _title,
                                                              @NonNull String _message, int _id) {
        // TODO: make this scheme nicer
        Intent intent = new Intent(mContext, NotificationService.class);
        intent.putExtra(CoreNotificationService.KEY_NOTIFICATION_CHANNEL, _channel);
        intent.putExtra(CoreNotificationService.KEY_NOTIFICATION_TITLE, _title);
        intent.putExtra(CoreNotificationService.KEY_NOTIFICATION_MESSAGE, _message);
        intent.putExtra(CoreNotificationService.KEY_NOTIFICATION_ID, _id);

        // The id doubles as request code, so different ids get distinct pending intents;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id, so
        // reposting an id delivers the new title and message.
        return PendingIntent.getService(
                mContext,
                _id /* Request code */,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
    }


    public final void createSimpleNotification(@Nullable @Channel String _channel, @Nullable String _title, @NonNull String _message, @NonNull String _alert) {
        createSimpleNotification(
                _channel,
                _title,
                _message
        );
    }

    public final void createSimpleNotification(@Nullable @Channel String _channel, @NonNull String _title, @NonNull String _message) {
        // A fresh clock-derived id per call makes notifications usually stack instead of replacing
        // one another.
        createSimpleNotification(_channel, _title, _message, getUniqueId());
    }

    public final void createSimpleNotification(@Nullable @Channel String _channel, @NonNull String _title, @NonNull String _message, int _id) {

        String channel = _channel;
        // Null and empty both fall back to the default channel.
        if (channel == null || channel.isEmpty()) {
            channel = CHANNEL_DEFAULT;
        }

        // The raw argument goes into the extras, so the receiving service sees null or empty when
        // the default channel was used.
        PendingIntent pendingIntent = getNotificationServicePendingIntent(_channel, _title, _message, _id);

        Uri notificationSound = getDefaultNotificationSound();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, channel)
                .setSmallIcon(R.mipmap.ic_launcher_reta)
                .setColor(ContextCompat.getColor(mContext, R.color.colorAccent))
                .setContentTitle(_title)
                .setContentText(_message)
                .setContentIntent(pendingIntent)
                .setSound(notificationSound)
                .setAutoCancel(true);

        // Posting with an id already shown replaces that notification; cancelNotification with the
        // same id removes it.
        mNotificationManager.notify(_id, notificationBuilder.build());
    }


    /**
     * Has no members or retention settings, so it only labels parameters for readers and is not
     * checked at runtime.
     */
    public @interface Channel {
    }

    public @interface Action {
    }
}
