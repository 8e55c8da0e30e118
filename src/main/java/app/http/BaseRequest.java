/*
 * Turns a server reply into a result code, a message and a parsed value, then routes them to a
 * callback. parseContent runs first and sets resultCode and resultMessage as side effects.
 * onResponse then reads those fields, so the two share state and must run in that order on the
 * same instance. buildParams adds one device-description parameter to the request.
 */
package app.http;

import android.content.Context;

import app.callback.JsonResponseCallback;
import app.log.ResultCallback;
import app.sdk.network.ApiRequest;
import app.sdk.core.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseRequest<T> extends ApiRequest {
    /**
     * Only this value counts as success in onResponse; any other resultCode, including the initial
     * -1, takes the error path.
     */
    public final int successCode = 0;
    /**
     * codeKey and messageKey are read inside a FAIL reply's nested "error" object; dataKey names
     * the payload of an OK reply.
     */
    private String codeKey = "code";
    private String messageKey = "message";
    private String dataKey = "data";
    public static String defaultValue = "";
    public int resultCode = -1;
    private String resultMessage = "";
    public ResultCallback<T> listener;

    public BaseRequest() {
    }

    @Override
    public Object parseContent(String content) throws Exception {
        Object result = content;
        if (content != null && content.length() > 0) {
            // A plain-text "ok" body is a success without JSON parsing, and the raw string is the
            // result.
            if (content.equals("ok")) {
                resultCode = successCode;
                return result;
            }
            JSONObject json = new JSONObject(content);
            // optString gives an empty string when "result" is missing, so such a reply matches
            // neither branch below. The raw text is then returned and resultCode is left
            // unchanged.
            String resultStatus = json.optString("result");
            // A FAIL response reads code and message from the nested "error" object if present,
            // otherwise from "error_msg". Without a code, in either case, resultCode is -1, so it
            // is still reported as an error.
            if (null != resultStatus && resultStatus.equals("FAIL")) {
                JSONObject error = json.optJSONObject("error");
                if (null != error) {
                    resultCode = error.optInt(codeKey, -1);
                    resultMessage = error.optString(messageKey);
                } else {
                    resultMessage = json.optString("error_msg");
                }
                return null;
            } else if (null != resultStatus && resultStatus.equals("OK")) {
                resultCode = successCode;
                // A JSON-object "data" is parsed on its own. A non-object "data", such as an array
                // or string, or an absent one, makes the whole reply get parsed.
                if (!json.isNull(dataKey)) {
                    if (json.optJSONObject(dataKey) != null) {
                        return callback.parseResponse(json.getJSONObject(dataKey));
                    }
                    return callback.parseResponse(json);
                }
                result = callback.parseResponse(json);
            }
            return result;
        } else {
            // An empty or null body still reaches parseResponse, as an empty object; resultCode is
            // not set on this path.
            return callback.parseResponse(new JSONObject());
        }
    }

    @Override
    public void onResponse(Object object) {
        JsonResponseCallback jsonCallback = callback;
        // A true shouldRetry stops all further handling: no onError, no toast and no onSuccess.
        if (jsonCallback != null && jsonCallback.shouldRetry(resultCode, resultMessage, object)) {
            return;
        }
        if (resultCode != successCode) {
            if (jsonCallback != null) {
                jsonCallback.onError(resultCode, resultMessage);
            } else {
                DeviceInfo.showToast(resultMessage, false);
            }
            return;
        }
        if (null != jsonCallback) {
            jsonCallback.onSuccess(object);
        }
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneInfo", buildPhoneInfo());
        return params;
    }

    public BaseRequest(ResultCallback<T> resultCallback) {
        this.listener = resultCallback;
    }

    public BaseRequest(Context context, ResultCallback<T> resultCallback) {
        super(context);
        this.listener = resultCallback;
    }

    /**
     * 创建通用的后台接口传递参数
     */
    private String buildPhoneInfo() {
        String sysVersion = "";
        String pm = "";
        try {
            // URL-encoding turns spaces into '+' and ';' into %3B, so a value can't break the
            // semicolon-separated format. A field whose encoding fails stays empty.
            sysVersion = URLEncoder.encode(DeviceInfo.getSystemVersion(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            pm = URLEncoder.encode(DeviceInfo.getPhoneModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Width and height are joined by '*', e.g. 1080 and 1920 give "1080*1920".
        String screenSize = DeviceInfo.getScreenWidth() + "*" + DeviceInfo.getScreenHeight();
        // Gives "sv=…;pm=…;ss=1080*1920;did=…;", with the device id not URL-encoded.
        return "sv=" + sysVersion + ";" + "pm=" + pm + ";" + "ss=" + screenSize + ";" + "did=" + DeviceInfo.getDeviceId() + ";";
    }
}
