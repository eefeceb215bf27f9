/*
 * Runs one connection check for each start command, then stops itself by start id. Because it
 * stops by start id, the service keeps running if a newer start has arrived. It is never bound,
 * and the system does not restart it if it is killed.
 */
package valrerix.present.realtimenetworkchecker.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

@SuppressWarnings("unused")
public class NetworkStateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // The check runs off the main thread; the service stops after it.
        NetworkStateHelper.getInstance(this).checkConnectionAsync(intent.getExtras(), () -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
