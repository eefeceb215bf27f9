/*
 * Works out the device's connection state in two steps. The active network type picks Wi-Fi,
 * mobile data or not connected, and for Wi-Fi or mobile a single ping to a host either confirms
 * internet access or downgrades the state to connected-without-internet. One app-wide instance
 * keeps the last status and a flag that makes an overlapping check return null instead of running.
 * checkConnectionAsync is the entry point used by the receiver and both services. It runs the
 * check in the background and sends any non-null result as a local broadcast.
 */
package valrerix.present.realtimenetworkchecker.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import valrerix.present.realtimenetworkchecker.NetworkChecker;

@SuppressWarnings("WeakerAccess")
public class NetworkStateHelper {

    public static final String TAG = "networkstate_checker";
    public static final String BROADCAST = "networkstate_broadcast";
    public static final String KEY_CONNECTION = "networkstate_connection";
    public static final String KEY_ADDRESS = "networkstate_address";
    /**
     * Ping target used when the args carry no KEY_ADDRESS. The networkchecker.address system
     * property, read once at class load, replaces the built-in value.
     */
    public static final String DEFAULT_ADDRESS = System.getProperty("networkchecker.address", "8.8.8.8");

    /**
     * Created lazily by the first getInstance call; later calls return it whatever context they
     * pass.
     */
    private static NetworkStateHelper mInstance;
    @NetworkChecker.Connection
    private int mConnectionStatus = NetworkChecker.NOT_CONNECTED;

    /**
     * Stays true for the whole of a check, so a second call made meanwhile returns null instead of
     * pinging again.
     */
    private boolean isCheckOngoing = false;
    private Context mContext;

    private NetworkStateHelper(Context context) {
        mContext = context;
    }

    public static NetworkStateHelper getInstance(Context context) {
        if (mInstance == null) {
            // Keeping the application context rather than the caller's means the singleton never
            // holds on to the activity or service that created it.
            mInstance = new NetworkStateHelper(context.getApplicationContext());
        }

        return mInstance;
    }

    @NetworkChecker.Connection
    public final Integer checkConnection(Bundle args) {
        // Returns null rather than a status while a check is running, so the async path then
        // broadcasts nothing.
        if (isCheckOngoing) {
            return null;
        }

        isCheckOngoing = true;
        // A null bundle, or one without KEY_ADDRESS, falls back to DEFAULT_ADDRESS.
        String address = args != null ? args.getString(KEY_ADDRESS, DEFAULT_ADDRESS) : DEFAULT_ADDRESS;
        mConnectionStatus = getConnectionStatus(address);
        isCheckOngoing = false;

        return mConnectionStatus;
    }

    /**
     * The check blocks on a ping, so it runs on the thread pool rather than the serial AsyncTask
     * queue; a non-null result is then broadcast on the main thread, and onDone runs after it.
     */
    @SuppressLint("StaticFieldLeak")
    public final void checkConnectionAsync(final Bundle args, @Nullable final Runnable onDone) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return checkConnection(args);
            }

            @Override
            protected void onPostExecute(@NetworkChecker.Connection Integer connectionStatus) {
                if (connectionStatus != null) {
                    broadcastResult(connectionStatus);
                }
                // onDone runs even when nothing was broadcast, so a service or job caller is still
                // stopped after a skipped check.
                if (onDone != null) onDone.run();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Listeners register for BROADCAST on LocalBroadcastManager and read the int stored under
     * KEY_CONNECTION.
     */
    public final void broadcastResult(@NetworkChecker.Connection int connectionStatus) {
        Intent resultBroadcast = new Intent(BROADCAST);
        resultBroadcast.putExtra(KEY_CONNECTION, connectionStatus);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(resultBroadcast);
    }

    @NetworkChecker.Connection
    private int getConnectionStatus(String hostAddress) {
        // check network connection
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network leaves the state NOT_CONNECTED, and
        // no ping follows.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        int connectionState = NetworkChecker.NOT_CONNECTED;
        if (activeNetwork != null) {
            // Only Wi-Fi and mobile count; any other active network type stays NOT_CONNECTED and is
            // not pinged.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionState = NetworkChecker.WIFI;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionState = NetworkChecker.MOBILE_DATA;
            }
        }

        // check internet connection
        if (connectionState == NetworkChecker.WIFI || connectionState == NetworkChecker.MOBILE_DATA) {
            Runtime runtime = Runtime.getRuntime();
            try {
                // Sends one echo request and blocks until ping exits. Exit code 0 means a reply
                // came back, so the Wi-Fi or mobile state stands.
                Process ipProcess = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", hostAddress});
                int exitValue = ipProcess.waitFor();
                if (exitValue != 0) {
                    connectionState = NetworkChecker.CONNECTED_NO_INTERNET;
                }
            } catch (Exception e) {
                Log.e("NetworkStateReceiver", "#getConnectivityStatus()", e);
                // A failed exec or an interrupted wait counts as no internet rather than leaving
                // the network-only state.
                connectionState = NetworkChecker.CONNECTED_NO_INTERNET;
            }
        }

        return connectionState;
    }
}
