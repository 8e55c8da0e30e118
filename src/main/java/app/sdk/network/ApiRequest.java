/*
 * Base class for one HTTP call run on an AsyncTask. A public verb method such as get, post, put or
 * download stores the method, callback and payload in fields, and startRequest records the url and
 * params and launches the task. In the background, performRequest dispatches on the method to
 * HttpExecutor, and parseContent turns the returned text into T. On the main thread the result
 * goes to onResponse or downloadCallback.onFinish, or the exception goes to reportError. Request
 * state lives in instance fields, so an instance holds the state of one request at a time.
 */
package app.sdk.network;

import static app.sdk.core.network.HttpExecutor.HttpMethod.*;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.sdk.core.network.HttpExecutor;
import app.sdk.crash.ApiException;
import app.sdk.crash.CodedException;
import app.callback.DownloadCallback;
import app.callback.JsonResponseCallback;
import app.network.messages.NetworkMessages;
import app.model.RequestInfo;
import app.sdk.core.util.DeviceInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public abstract class ApiRequest<T> {

    /**
     * Set only when the executor returns a RequestInfo; otherwise it keeps its previous value,
     * null at first.
     */
    public Map<String, List<String>> responseHeaders;

    public JsonResponseCallback callback;
    public DownloadCallback downloadCallback;

    private Map<String, Object> params;
    private Map<String, File> files;
    private Map<String, byte[]> byteFiles;

    private final String TAG = ApiRequest.class.getName();

    /**
     * GET is only the default; every verb method overwrites it before startRequest runs.
     */
    private HttpExecutor.HttpMethod method = GET;
    private HttpExecutor executor = new HttpExecutor();
    /**
     * The no-argument constructor wraps null, so getContext returns null for such requests.
     */
    private WeakReference<Context> contextRef = null;
    public String baseUrl = null;

    public boolean useCache = true;
    public boolean retryOnFail = true;
    /**
     * Only cancel sets this, and nothing in this class clears it.
     */
    private boolean canceled = false;

    private String url = "";
    private String downloadPath = "";
    /**
     * Nothing in this class assigns these two, so every download passes a range of 0 and 0.
     */
    private long downloadStart = 0;
    private long downloadEnd = 0;

    public ApiRequest() {
        contextRef = new WeakReference<Context>(null);
    }

    public ApiRequest(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Static entry points let the anonymous AsyncTask reach the private performRequest and
     * reportError.
     */
    public static Object invokeRequest(ApiRequest<?> request) throws Exception {
        return request.performRequest();
    }

    public static void handleError(ApiRequest<?> request, Exception e) {
        request.reportError(e);
    }

    /**
     * Maps the exception to a hint, logs it with the url, and sends it to both callbacks with code
     * -1. For example, ApiException code 4 with message "refused" gives connectFailedMessage +
     * "(refused)". Code 2 returns at once with no log and no callback. An unknown code gives an
     * empty hint. A JSONException, which parseContent may throw, gives the parse-error hint.
     */
    private void reportError(Exception e) {
        String hint = "";
        if (e instanceof ApiException) {
            switch (((ApiException) e).getCode()) {
                case 1:
                    hint = NetworkMessages.unavailableHint;
                    break;
                case 2:
                    return;
                case 3:
                    hint = NetworkMessages.unresolvedHostMessage;
                    break;
                case 4:
                    hint = NetworkMessages.connectFailedMessage + "(" + e.getMessage() + ")";
                    break;
                case 5:
                    // With an empty message the parenthesised suffix is left off, so no "()"
                    // appears.
                    if (!TextUtils.isEmpty(e.getMessage()))
                        hint = NetworkMessages.unknownNetworkError + "\n(" + e.getMessage() + ")";
                    else
                        hint = NetworkMessages.unknownNetworkError;
                    break;
                case 6:
                    hint = NetworkMessages.timeoutMessage;
                    break;
                default:
                    hint = "";
                    break;
            }
        } else if (e instanceof CodedException) {
            CodedException codedException = (CodedException) e;
            if (codedException.getCode() == CodedException.ERROR_WRITE_PERMISSION) {
                hint = NetworkMessages.writePermissionMessage;
            } else if (codedException.getCode() == CodedException.ERROR_STORAGE_FULL) {
                hint = NetworkMessages.storageFullMessage;
            } else {
                hint = NetworkMessages.writeUnknownErrorMessage;
            }
        } else if (e instanceof JSONException) {
            hint = NetworkMessages.parseErrorMessage;
        } else  {
            // Any other exception has its message appended to the generic prefix and its stack
            // trace printed.
            hint = NetworkMessages.unknownErrorPrefix + e.getMessage();
            e.printStackTrace();
        }

        String logContent = "url=" + url + ",error=" + hint;
        DeviceInfo.logError(TAG, logContent);

        // Both callbacks are told if both are set. download does not clear callback, so an
        // instance reused for a download can notify both.
        if (null != callback) {
            callback.onError(-1, hint);
        }

        if (null != downloadCallback) {
            downloadCallback.onError(-1, hint);
        }
    }

    /**
     * url and params are kept in fields because performRequest and reportError read them later
     * from the task.
     */
    private void startRequest(final String url, Map<String, Object> params, String BASE_URL) {
        this.url = url;
        this.params = params;
        this.baseUrl = BASE_URL;
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets requests run in parallel rather than
        // queue on AsyncTask's serial executor.
        new AsyncTask<String, Integer, T>() {

            // Written in doInBackground and read in onPostExecute. AsyncTask orders these two
            // calls, so the main thread sees the stored exception.
            private Exception error = null;

            @Override
            public T doInBackground(String... ids) {
                try {
                    Object result = invokeRequest(ApiRequest.this);
                    // A download's result is never parsed, and it returns null. For other methods
                    // the result is cast to String before parseContent.
                    if (ApiRequest.this.method != ASYNCDOWNLOADFILE) {
                        return parseContent((String) result);
                    }
                } catch (Exception e) {
                    error = e;
                }
                return null;
            }

            @Override
            public void onPostExecute(T result) {
                // After cancel, neither success nor error is delivered.
                if (canceled) {
                    return;
                }
                // Exceptions thrown by onResponse or onFinish are also routed to reportError.
                try {
                    if (null == error) {
                        if (ApiRequest.this.method == ASYNCDOWNLOADFILE) {
                            if (null != downloadCallback) {
                                downloadCallback.onFinish();
                            }
                        } else {
                            onResponse(result);
                        }
                    } else {
                        handleError(ApiRequest.this, error);
                    }
                } catch (Exception e) {
                    handleError(ApiRequest.this, e);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public abstract T parseContent(String responseJson) throws Exception;

    public abstract void onResponse(T result) throws Exception;

    public abstract Map<String, Object> buildParams();

    /**
     * Setting canceled stops onPostExecute from delivering anything. executor.cancel acts on this
     * instance's single executor.
     */
    public final void cancel() {
        canceled = true;
        executor.cancel();
        if (null != callback) {
            callback.onStart();
        }
    }

    /**
     * Returns null when no context was given or the referent has been collected.
     */
    public Context getContext() {
        if (null == contextRef || null == contextRef.get()) {
            return null;
        } else {
            return contextRef.get();
        }
    }

    /**
     * DELETE and HEAD go through submit like POST, and PUT goes through send like GET. buildParams
     * is called fresh on each request and passed as the last argument. An unlisted method leaves
     * result null.
     */
    private Object performRequest() throws Exception {
        Object result = null;
        try {
            switch (ApiRequest.this.method) {
                case GET:
                    result = executor.send(url, params, buildParams());
                    break;
                case POST:
                    result = executor.submit(url, params, buildParams());
                    break;
                case POSTFILE:
                    result = executor.postFiles(url, params, files, buildParams());
                    break;
                case POSTFILEBYTE:
                    result = executor.postBytes(url, params, byteFiles, buildParams());
                    break;
                case DELETE:
                    result = executor.submit(url, params, buildParams());
                    break;
                case HEAD:
                    result = executor.submit(url, params, buildParams());
                    break;
                case PUT:
                    result = executor.send(url, params, buildParams());
                    break;
                case ASYNCDOWNLOADFILE:
                    result = executor.download(url, downloadPath, downloadStart, downloadEnd,
                            downloadCallback, buildParams());
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            throw e;
        }
        // A RequestInfo result is split up: its headers go to responseHeaders and its url replaces
        // the result. That url string is then what parseContent receives.
        if (result instanceof RequestInfo) {
            responseHeaders = ((RequestInfo) result).getHeaders();
            result = ((RequestInfo) result).getUrl();
        }
        return result;
    }

    /**
     * Downloads synchronously on the calling thread, not through AsyncTask. The callback is passed
     * straight to the executor and is not stored in downloadCallback.
     */
    public final boolean downloadFile(String url, String path, DownloadCallback callback) throws ApiException, CodedException {
        try {
            executor.download(url, path, downloadStart, downloadEnd,
                    callback, buildParams());
        } catch (Exception e) {
            throw e;
        }
        return true;
    }

    /**
     * Uses the baseUrl field as it stands; getFrom does the same request with an explicit base
     * URL.
     */
    public final void get(String url, Map<String, Object> params, JsonResponseCallback callback) {
        this.method = GET;
        this.callback = callback;
        startRequest(url, params, baseUrl);
    }

    public final void delete(String url, Map<String, Object> params, JsonResponseCallback callback, String BASE_URL) {
        this.method = DELETE;
        this.callback = callback;
        startRequest(url, params, BASE_URL);
    }

    public final void head(String url, Map<String, Object> params, JsonResponseCallback callback, String BASE_URL) {
        this.method = HEAD;
        this.callback = callback;
        startRequest(url, params, BASE_URL);
    }

    public final void getFrom(String url, Map<String, Object> params, JsonResponseCallback callback, String BASE_URL) {
        this.method = GET;
        this.callback = callback;
        startRequest(url, params, BASE_URL);
    }

    public final void post(String url, Map<String, Object> params, JsonResponseCallback callback) {
        this.method = POST;
        this.callback = callback;
        startRequest(url, params, baseUrl);
    }

    public final void postTo(String url, Map<String, Object> params, JsonResponseCallback callback, String BASE_URL) {
        this.method = POST;
        this.callback = callback;
        startRequest(url, params, BASE_URL);
    }

    /**
     * byteFiles is kept in a field so performRequest can read it for POSTFILEBYTE. postFiles does
     * the same with files.
     */
    public final void postBytes(String url, Map<String, Object> params, Map<String, byte[]> byteFiles, JsonResponseCallback callback, String BASE_URL) {
        this.method = POSTFILEBYTE;
        this.callback = callback;
        this.byteFiles = byteFiles;
        startRequest(url, params, BASE_URL);
    }

    public final void postFiles(String url, Map<String, Object> params, Map<String, File> files, JsonResponseCallback callback, String BASE_URL) {
        this.method = POSTFILE;
        this.callback = callback;
        this.files = files;
        startRequest(url, params, BASE_URL);
    }

    public final void put(String url, Map<String, Object> params, JsonResponseCallback callback, String BASE_URL) {
        this.method = PUT;
        this.callback = callback;
        startRequest(url, params, BASE_URL);
    }

    /**
     * Params are null for downloads. downloadCallback is stored so onPostExecute and reportError
     * can reach it.
     */
    public final void download(String url, String downloadSavePath, String BASE_URL, DownloadCallback downloadCallback) {
        this.method = ASYNCDOWNLOADFILE;
        this.downloadPath = downloadSavePath;
        this.downloadCallback = downloadCallback;
        startRequest(url, null, BASE_URL);
    }

}
