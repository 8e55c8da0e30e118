/*
 * Hooks for a JSON request: start, a retry decision for each error, parsing a JSONObject into a
 * result, and success or error delivery.
 */
package app.callback;

import org.json.JSONObject;

public interface JsonResponseCallback {
    void onStart();
    boolean shouldRetry(int errorCode, String errorMessage, Object tag);
    void onSuccess(Object result);
    void onError(int statusCode, String message);

    Object parseResponse(JSONObject response) throws Exception;
}
