package valrerix.present.simpleaccountmanager;

/**
 * Keys of the account's user data and of the extras getAuthToken returns.
 */
public final class BundleConstant {
    private BundleConstant() {}

    public static final String ACCOUNT_DATA = "account_data";
    public static final String ACCOUNT_NAME = "account_name";
    public static final String ACCOUNT_TOKEN = "account_token";
}
