package valrerix.present.simpleaccountmanager.util;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns an account's JSON data into a Bundle: strings, numbers and booleans keep their type,
 * nested objects become nested Bundles, arrays stay JSON text and JSON null becomes a null string.
 */
public final class AccountBundleParser {
    private AccountBundleParser() {}

    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) value));
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value == null || value == JSONObject.NULL) {
                bundle.putString(key, null);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
