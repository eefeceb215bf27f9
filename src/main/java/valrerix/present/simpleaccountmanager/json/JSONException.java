package valrerix.present.simpleaccountmanager.json;

/**
 * Thrown when account data is missing or is not a JSON object.
 */
public class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }
}
