package valrerix.present.simpleaccountmanager.json;

import java.util.Iterator;

/**
 * A JSON object parsed from account data; missing or malformed text gives a JSONException.
 */
public class JSONObject extends org.json.JSONObject {
    public JSONObject(String json) throws JSONException {
        if (json == null) throw new JSONException("no JSON text");
        try {
            org.json.JSONObject parsed = new org.json.JSONObject(json);
            for (Iterator<String> keys = parsed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, parsed.get(key));
            }
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
