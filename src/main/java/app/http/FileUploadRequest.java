/*
 * Posts a file as a multipart form to the host in OssParams, with the access key, policy and
 * signature as form fields, and reports the outcome to the ResultCallback.
 */
package app.http;

import app.callback.JsonResponseCallback;
import app.log.ResultCallback;
import app.oss.OssParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * description：上传文件请求
 */
public class FileUploadRequest extends BaseRequest implements JsonResponseCallback {

    public FileUploadRequest(OssParams config, File file, String filename, ResultCallback callback) {
        super(callback);
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("OSSAccessKeyId", config.getAccessKeyId());
        postParams.put("policy", config.getPolicy());
        postParams.put("signature", config.getSignature());
        // The object key is dir, '/' and filename, e.g. "logs" and "a.txt" give "logs/a.txt". The
        // filename also names the file field.
        postParams.put("key", config.getDir() + "/" + filename);
        postParams.put("success_action_status", "200");
        Map<String, File> fileParams = new HashMap<>();
        fileParams.put(filename, file);
        postFiles(config.getHost(), postParams, fileParams, this, "");
    }

    @Override
    public Object parseResponse(JSONObject result) {
        // Any reply that reaches here counts as success, including an empty body, which
        // parseContent passes in as an empty object.
        resultCode = successCode;
        return "";
    }

    @Override
    public boolean shouldRetry(int errorCode, String errorMessage, Object tag) {
        return false;
    }

    @Override
    public void onSuccess(Object result) {
        // The callback given to the constructor must be non-null, as both forwards call it without
        // a check.
        listener.onSuccess(result);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        listener.onFailure(errorCode, errorMessage);
    }

    @Override
    public void onStart() {
    }
}
