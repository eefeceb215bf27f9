package valrerix.present.realtimenetworkchecker.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

@SuppressWarnings("unused")
public class NetworkStateService extends Service {

    @Override
    @SuppressLint("StaticFieldLeak")
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The check blocks on a ping, so it runs off the main thread; the service stops after it.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return NetworkStateHelper.getInstance(NetworkStateService.this).checkConnection(intent.getExtras());
            }

            @Override
            protected void onPostExecute(Integer connectionStatus) {
                // A null status means a check was already running, so this start broadcasts nothing.
                if (connectionStatus != null) {
                    NetworkStateHelper.getInstance(NetworkStateService.this).broadcastResult(connectionStatus);
                }
                stopSelf(startId);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Not sticky: if the process is killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
