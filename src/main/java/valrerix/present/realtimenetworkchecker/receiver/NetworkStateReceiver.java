package valrerix.present.realtimenetworkchecker.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import valrerix.present.realtimenetworkchecker.NetworkChecker;
import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

/**
 * Registered as a manifest receiver; every connectivity broadcast starts one check and, if one is
 * already running, broadcasts nothing.
 */
@SuppressWarnings("unused")
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onReceive(final Context context, final Intent intent) {
        // The check blocks on a ping, so it runs off the main thread, on the thread pool rather
        // than the serial AsyncTask queue.
        new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                return NetworkStateHelper.getInstance(context).checkConnection(intent.getExtras());
            }

            @Override
            protected void onPostExecute(@NetworkChecker.Connection final Integer connectionStatus) {
                super.onPostExecute(connectionStatus);

                // Null means another check was already in progress.
                if (connectionStatus != null) {
                    NetworkStateHelper.getInstance(context).broadcastResult(connectionStatus);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
