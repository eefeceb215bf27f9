/*
 * Lets a caller start and stop connectivity checks and receive each result through a listener.
 * Checks go either to a Firebase JobDispatcher scheduler, built only when Google Play services
 * reports success, or to an AlarmManager-based scheduler. Both take a repeat period in seconds,
 * where zero means a single run, and a destination address. Results arrive as local broadcasts on
 * NetworkStateHelper.BROADCAST, and an anonymous receiver turns each one into a connection code
 * for the listener. A system receiver for connectivity and Wi-Fi state actions is registered
 * alongside it, and stopNetworkCheck undoes both registrations and cancels both schedulers.
 */
package valrerix.present.realtimenetworkchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import valrerix.present.realtimenetworkchecker.receiver.NetworkStateReceiver;
import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

public class NetworkChecker {

    private Context mContext;
    /**
     * Registered through LocalBroadcastManager, so it only sees result broadcasts sent inside this
     * app's process.
     */
    private BroadcastReceiver mNetworkStateMessageReceiver;
    /**
     * Registered with the Context for the connectivity and Wi-Fi state change actions while a
     * check is running.
     */
    private BroadcastReceiver mNetworkStateChangedReceiver;
    private NetworkCheckerAlarmManager mCheckerAlarmManager;
    /**
     * Stays null when Google Play services is unavailable, which sends every start to the alarm
     * scheduler.
     */
    private NetworkCheckerJobDispatcher mCheckerJobDispatcher;
    private IntentFilter mNetworkStateChangeIntentFilter;
    private OnNetworkStateChangeListener mListener;
    /**
     * Only affects logging: while false, each received result also logs that a single check
     * finished.
     */
    private boolean isRecurring = false;

    public static final int NOT_CONNECTED = 0;
    public static final int MOBILE_DATA = 1;
    public static final int WIFI = 2;
    public static final int CONNECTED_NO_INTERNET = 3;

    @IntDef({
            WIFI,
            MOBILE_DATA,
            NOT_CONNECTED,
            CONNECTED_NO_INTERNET
    })

    public @interface Connection {}

    public NetworkChecker(@NonNull Context context) {

        this.mContext = context;
        mCheckerAlarmManager = new NetworkCheckerAlarmManager(context);
        if(isGooglePlayServicesAvailable())
            mCheckerJobDispatcher = new NetworkCheckerJobDispatcher(context);
        mNetworkStateMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if(bundle != null) {
                    // getInt returns 0 when the key is absent, so a bundle without the connection
                    // code is reported as NOT_CONNECTED.
                    int connection = bundle.getInt(NetworkStateHelper.KEY_CONNECTION);
                    // With no listener set, the result is dropped; the listener can be replaced or
                    // cleared through the setter at any time.
                    if(mListener != null)
                        mListener.onNetworkStateChanged(connection);
                }
                else
                    Log.e(NetworkChecker.this.getClass().getSimpleName(), "Network state receiver returned a null extras");
                // Runs whether or not the extras were present.
                if(!isRecurring)
                    Log.i(NetworkChecker.this.getClass().getSimpleName(), "Single-time network check completed");
            }
        };
        mNetworkStateChangedReceiver = new NetworkStateReceiver();
        mNetworkStateChangeIntentFilter = new IntentFilter();
        mNetworkStateChangeIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStateChangeIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Nullable
    public OnNetworkStateChangeListener getOnNetworkStateChangeListener() {
        return mListener;
    }

    public void setOnNetworkStateChangeListener(@Nullable OnNetworkStateChangeListener listener) {
        this.mListener = listener;
    }

    /**
     * Any result other than SUCCESS counts as unavailable, including statuses that an update or
     * user action could resolve.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int availability = apiAvailability.isGooglePlayServicesAvailable(mContext);
        return availability == ConnectionResult.SUCCESS;
    }

    /**
     * The overloads below fill in defaults and all reach the four-argument form: flex 0 for a
     * single check, NetworkStateHelper.DEFAULT_ADDRESS, and no forced alarm use.
     */
    public synchronized void startNetworkCheck() {
        startNetworkCheck(0, NetworkStateHelper.DEFAULT_ADDRESS, false);
    }

    public synchronized void startNetworkCheck(boolean forceAlarmManager) {
        startNetworkCheck(0, NetworkStateHelper.DEFAULT_ADDRESS, forceAlarmManager);
    }

    public synchronized void startNetworkCheck(@NonNull String destination) {
        startNetworkCheck(0, destination, false);
    }

    public synchronized void startNetworkCheck(@NonNull String destination, boolean forceAlarmManager) {
        startNetworkCheck(0, destination, forceAlarmManager);
    }

    public synchronized void startNetworkCheck(int flex) {
        startNetworkCheck(flex, NetworkStateHelper.DEFAULT_ADDRESS, false);
    }

    public synchronized void startNetworkCheck(int flex, boolean forceAlarmManager) {
        startNetworkCheck(flex, NetworkStateHelper.DEFAULT_ADDRESS, forceAlarmManager);
    }

    public synchronized void startNetworkCheck(int flex, @NonNull String destination) {
        startNetworkCheck(flex, destination, false);
    }

    /**
     * flex becomes the scheduler period in seconds. For example, startNetworkCheck(60, "host",
     * false) marks the check recurring. With Play services present, it schedules a recurring job
     * with a 0–60 second window; otherwise it sets a repeating alarm every 60000 ms.
     */
    public synchronized void startNetworkCheck(int flex, @NonNull String destination, boolean forceAlarmManager) {
        isRecurring = flex > 0;
        // Registration failures are swallowed, so an error here never stops the check from being
        // scheduled.
        startNetworkStateReceiver();
        // Unregistered first, so a second start keeps one registration and one result per check.
        unregisterBroadcastReceiver();
        registerBroadcastReceiver();
        // forceAlarmManager set to true bypasses the job scheduler even when one exists.
        if (mCheckerJobDispatcher != null && !forceAlarmManager) {
            mCheckerJobDispatcher.startNetworkCheck(flex, destination);
        } else {
            mCheckerAlarmManager.startNetworkCheck(flex, destination);
        }
    }

    /**
     * Can be called without a prior start: the helper catches the IllegalArgumentException that
     * Context throws for a receiver that was never registered. Both schedulers are cancelled,
     * whichever one was used.
     */
    public synchronized void stopNetworkCheck() {
        stopNetworkStateReceiver();
        unregisterBroadcastReceiver();
        mCheckerAlarmManager.stopNetworkCheck();
        if (mCheckerJobDispatcher != null) mCheckerJobDispatcher.stopNetworkCheck();
    }

    private void startNetworkStateReceiver() {
        try {
            mContext.registerReceiver(mNetworkStateChangedReceiver, mNetworkStateChangeIntentFilter);
        }
        catch (Exception e) {
            //pass
        }
    }

    private void stopNetworkStateReceiver() {
        try {
            mContext.unregisterReceiver(mNetworkStateChangedReceiver);
        }
        catch (Exception e) {
            //pass
        }
    }


    private void registerBroadcastReceiver() {
        try {
            LocalBroadcastManager
                    .getInstance(mContext)
                    .registerReceiver(mNetworkStateMessageReceiver, new IntentFilter(NetworkStateHelper.BROADCAST));
        }
        catch (Exception e) {
            //pass
        }
    }

    private void unregisterBroadcastReceiver() {
        try {
            LocalBroadcastManager
                    .getInstance(mContext)
                    .unregisterReceiver(mNetworkStateMessageReceiver);
        }
        catch (Exception e) {
            //pass
        }
    }

    /**
     * Receives one of the Connection codes for each result broadcast that is delivered.
     */
    public interface OnNetworkStateChangeListener {
        void onNetworkStateChanged(@Connection int connection);
    }
}
