package valrerix.present.realtimenetworkchecker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

/**
 * Registered by NetworkChecker while it runs; every connectivity broadcast starts one check and, if
 * one is already running, broadcasts nothing.
 */
@SuppressWarnings("unused")
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkStateHelper.getInstance(context).checkConnectionAsync(intent.getExtras(), null);
    }
}
