package valrerix.present.simpleaccountmanager;

import android.accounts.AccountManager;
import android.content.Context;

/**
 * Holds the account type and the sign-in activity the authenticator uses, and tells whether an
 * account of that type is stored.
 */
public class AccountHelper {
    private static String accountType;
    private static Class accountManagerActivity;

    private final Context context;

    public AccountHelper(Context context) {
        this.context = context;
    }

    public boolean isLoggedIn() {
        return accountType != null
                && AccountManager.get(context).getAccountsByType(accountType).length > 0;
    }

    public static String getAccountType() {
        return accountType;
    }

    public static void setAccountType(String type) {
        accountType = type;
    }

    public static Class getAccountManagerActivity() {
        return accountManagerActivity;
    }

    public static void setAccountManagerActivity(Class activity) {
        accountManagerActivity = activity;
    }

    public interface AccountRemovalCallback {
        void onAccountRemoved();
    }
}
