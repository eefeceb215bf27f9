/*
 * Starts the network-state service once or on a repeating alarm, passing the destination address
 * as an intent extra. A positive period schedules an RTC_WAKEUP alarm that fires at once and then
 * every period seconds. Zero or less starts the service directly, with no alarm. stopNetworkCheck
 * cancels only the alarm, not a service run that has already started.
 */
package valrerix.present.realtimenetworkchecker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import valrerix.present.realtimenetworkchecker.service.NetworkStateService;
import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

public class NetworkCheckerAlarmManager {

    private Context mContext;
    /**
     * Shared by start and stop so that the cancel finds the scheduled PendingIntent.
     */
    private final int REQUEST_CODE = 3587;

    protected NetworkCheckerAlarmManager(@NonNull Context context) {
        this.mContext = context;
    }

    public void startNetworkCheck(int period, @NonNull String destination) {
        Intent intent = new Intent(mContext, NetworkStateService.class);
        Bundle bundle = new Bundle();
        bundle.putString(NetworkStateHelper.KEY_ADDRESS, destination);
        intent.putExtras(bundle);
        if(period > 0) {
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The same request code and target service let stopNetworkCheck rebuild a matching
                // PendingIntent. Extras are not part of that match, so they are updated here.
                PendingIntent pendingIntent = PendingIntent.getService(mContext, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The period is converted from seconds to milliseconds: a period of 30 repeats
                // every 30000 ms, with the first firing at the current time.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), period * 1000, pendingIntent);
            }
        }
        else
            mContext.startService(intent);
    }

    /**
     * If nothing was scheduled, getService creates a fresh PendingIntent and cancel has nothing to
     * remove.
     */
    public void stopNetworkCheck() {
        Intent intent = new Intent(mContext, NetworkStateService.class);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Must match the service PendingIntent used when scheduling
            PendingIntent pendingIntent = PendingIntent.getService(mContext, REQUEST_CODE, intent, 0);
            alarmManager.cancel(pendingIntent);
        }
    }
}
