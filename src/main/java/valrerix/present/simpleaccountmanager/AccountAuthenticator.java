/*
 * Serves the Android account framework for the account type returned by
 * AccountHelper.getAccountType. Adding an account, and asking for a token when none is stored,
 * both answer with an intent to the activity class AccountHelper supplies. That intent carries the
 * framework's response object, and without an activity class an empty bundle comes back instead. A
 * stored token is returned with the account name and type, repeated under BundleConstant keys
 * alongside the account's JSON user data converted into a nested Bundle. Editing properties
 * throws, and several other callbacks return null or report no features.
 */
package valrerix.present.simpleaccountmanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import valrerix.present.simpleaccountmanager.json.JSONException;
import valrerix.present.simpleaccountmanager.json.JSONObject;
import valrerix.present.simpleaccountmanager.util.AccountBundleParser;

public class AccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public AccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType, String[] requiredFeatures,
                             Bundle options) throws NetworkErrorException {
        // With no activity class registered, an empty bundle with no intent goes back to the
        // framework.
        Class activityClass = AccountHelper.getAccountManagerActivity();
        if (activityClass == null) {
            return new Bundle();
        }

        final Intent intent = new Intent(mContext, activityClass);
        // Passing the response object lets the launched activity answer the framework's pending
        // request.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle loginOptions) throws NetworkErrorException {
        // The token type must equal the account type itself; any other value gets a bundle holding
        // only an error message.
        if (!authTokenType.equals(AccountHelper.getAccountType())) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }

        AccountManager accountManager = AccountManager.get(mContext);

        final String accountName = account.name;
        final String accountType = AccountHelper.getAccountType();
        // Reads only the cached token, with no prompt and no server call; the result is null when
        // nothing is stored.
        final String authToken = accountManager.peekAuthToken(account, authTokenType);
        Bundle additionalProperties = null;
        try {
            // User data stored under ACCOUNT_DATA is parsed as JSON and converted to a Bundle. On
            // a JSONException the properties stay null, and a token result then carries a null
            // ACCOUNT_DATA bundle.
            additionalProperties =
                    AccountBundleParser.jsonToBundle(
                            new JSONObject(
                                    accountManager.getUserData(account,
                                            BundleConstant.ACCOUNT_DATA)
                            ));
        } catch (JSONException e) {
            // ignore JSONException here
        }

        // If we get an authToken - we return it
        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            // extra data
            result.putString(BundleConstant.ACCOUNT_NAME, accountName);
            result.putString(BundleConstant.ACCOUNT_TOKEN, authToken);
            result.putBundle(BundleConstant.ACCOUNT_DATA, additionalProperties);
            return result;
        }

        // Reached when the cached token is null or empty; the same null-activity check as in
        // addAccount applies.
        Class activityClass = AccountHelper.getAccountManagerActivity();
        if (activityClass == null) {
            return new Bundle();
        }

        // No stored token: hand back an intent that opens the account manager activity
        // so the user can enter credentials again.
        final Intent intent = new Intent(mContext, activityClass);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // Always false, whatever features were asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
