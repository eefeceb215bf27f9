/*
 * Each bind creates a new AccountAuthenticator around this service and returns that
 * authenticator's binder.
 */
package valrerix.present.simpleaccountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the AccountAuthenticator to the system's AccountManager.
 */
public class AccountAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
