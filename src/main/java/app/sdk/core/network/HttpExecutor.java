package app.sdk.core.network;

import app.callback.DownloadCallback;
import app.model.RequestInfo;
import app.net.AppConfig;
import app.sdk.crash.ApiException;
import app.sdk.crash.CodedException;
import network.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP calls of the Java request stack (ApiRequest), on the app's OkHttp client. Each call
 * blocks its thread; the params and the request's own extra params (buildParams) are both sent.
 * cancel() stops the call in flight.
 */
public class HttpExecutor {
    public enum HttpMethod {GET, POST, POSTFILE, POSTFILEBYTE, DELETE, HEAD, PUT, ASYNCDOWNLOADFILE}

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Volatile, so cancel() on another thread sees the call the worker set. Only the latest call
     * is held, so cancel stops that one.
     */
    private volatile Call call;

    /** GET with the params in the query; returns the body. */
    public String send(String url, Map<String, Object> params, Map<String, Object> extra) throws ApiException {
        HttpUrl parsed = HttpUrl.parse(url);
        // Fails with code 5, the same code as an HTTP error.
        if (parsed == null) throw new ApiException(5, "bad url " + url);
        HttpUrl.Builder query = parsed.newBuilder();
        // Values go through String.valueOf, so an object is sent as its toString().
        for (Map.Entry<String, Object> e : merge(params, extra).entrySet()) query.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        return body(new Request.Builder().url(query.build()).get());
    }

    /** POST as a form; returns the body. */
    public String submit(String url, Map<String, Object> params, Map<String, Object> extra) throws ApiException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : merge(params, extra).entrySet()) form.add(e.getKey(), String.valueOf(e.getValue()));
        return body(new Request.Builder().url(url).post(form.build()));
    }

    /** POST as multipart: the params, then each file under its key. */
    public String postFiles(String url, Map<String, Object> params, Map<String, File> files, Map<String, Object> extra) throws ApiException {
        MultipartBody.Builder form = multipart(params, extra);
        for (Map.Entry<String, File> e : files.entrySet())
            form.addFormDataPart(e.getKey(), e.getValue().getName(), RequestBody.create(OCTET_STREAM, e.getValue()));
        return body(new Request.Builder().url(url).post(form.build()));
    }

    /** POST as multipart: the params, then each byte array as a file named by its key. */
    public String postBytes(String url, Map<String, Object> params, Map<String, byte[]> files, Map<String, Object> extra) throws ApiException {
        MultipartBody.Builder form = multipart(params, extra);
        for (Map.Entry<String, byte[]> e : files.entrySet())
            form.addFormDataPart(e.getKey(), e.getKey(), RequestBody.create(OCTET_STREAM, e.getValue()));
        return body(new Request.Builder().url(url).post(form.build()));
    }

    /**
     * Saves url to path, from byte start on (appended) and up to byte end when end is above 0,
     * reporting progress; returns the final URL and the response headers. A file that can't be
     * written gives a CodedException: ERROR_WRITE_PERMISSION not writable, ERROR_STORAGE_FULL storage full.
     */
    public RequestInfo download(String url, String path, long start, long end, DownloadCallback callback,
                                Map<String, Object> extra) throws ApiException, CodedException {
        Request.Builder request = new Request.Builder().url(url);
        // Sent only for a part. Start 100 and end 0 give bytes=100-, and start 0 and end 499 give
        // bytes=0-499 (HTTP's end is inclusive).
        if (start > 0 || end > 0) request.header("Range", "bytes=" + start + "-" + (end > 0 ? end : ""));
        try (Response response = execute(request); InputStream in = response.body().byteStream()) {
            // contentLength covers only what is left, so start is added: start 100 with 900 bytes
            // left gives 1000. An unknown length (-1) gives start - 1.
            long total = start + response.body().contentLength();
            File file = new File(path);
            // Parent folders come first. If they can't be made, the open below fails with
            // FileNotFoundException.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            // Appends when resuming; otherwise the file is overwritten.
            try (FileOutputStream out = new FileOutputStream(file, start > 0)) {
                byte[] buffer = new byte[8192];
                long done = start;
                int n;
                // read turns a network error into an ApiException, so the catches below see only
                // write errors. The loop ends at -1 (end of stream).
                while ((n = read(in, buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (callback != null) callback.onProgress(done, total);
                }
            } catch (FileNotFoundException e) {
                throw new CodedException(CodedException.ERROR_WRITE_PERMISSION);
            } catch (IOException e) {
                // A message with ENOSPC means a full disk. A null message becomes "null" and
                // counts as unknown.
                throw new CodedException(String.valueOf(e.getMessage()).contains("ENOSPC") ? CodedException.ERROR_STORAGE_FULL : CodedException.ERROR_WRITE_UNKNOWN);
            }
            // The final URL is taken from the response's request, after any redirect.
            return new RequestInfo(response.request().url().toString(), response.headers().toMultimap());
        } catch (IOException e) {
            throw failure(e);
        }
    }

    public void cancel() {
        // Read once, as the field may change between the check and the call.
        Call c = call;
        if (c != null) c.cancel();
    }

    private int read(InputStream in, byte[] buffer) throws ApiException {
        try {
            return in.read(buffer);
        } catch (IOException e) {
            throw failure(e);
        }
    }

    private String body(Request.Builder request) throws ApiException {
        try (Response response = execute(request)) {
            // The body is read before the response closes.
            return response.body().string();
        } catch (IOException e) {
            throw failure(e);
        }
    }

    /** Sends the request; a failure or a non-2xx status becomes an ApiException. */
    private Response execute(Request.Builder request) throws ApiException {
        // No request is made without a network; that case fails with code 1.
        if (!NetworkUtils.isNetworkAvailable(AppConfig.context)) throw new ApiException(1, "network unavailable");
        // Every request carries the app's User-Agent.
        Call c = AppConfig.INSTANCE.getOkHttpClient().newCall(request.header("User-Agent", AppConfig.INSTANCE.getUserAgent()).build());
        // Stored before execute, so cancel() can reach a call that is still blocking.
        call = c;
        Response response;
        try {
            response = c.execute();
        } catch (IOException e) {
            throw failure(e);
        }
        if (!response.isSuccessful()) {
            // Closed here, since the caller never gets it; only the status goes into the message.
            response.close();
            throw new ApiException(5, "HTTP " + response.code());
        }
        return response;
    }

    /**
     * Codes: 2 canceled, 3 unknown host, 4 connection failed, 6 timeout, and 5 for any other
     * failure.
     */
    private ApiException failure(IOException e) {
        Call c = call;
        // A canceled call reports as canceled, whatever the exception.
        if (c != null && c.isCanceled()) return new ApiException(2, "canceled");
        if (e instanceof UnknownHostException) return new ApiException(3, e.getMessage());
        if (e instanceof SocketTimeoutException) return new ApiException(6, e.getMessage());
        if (e instanceof ConnectException) return new ApiException(4, e.getMessage());
        return new ApiException(5, e.getMessage());
    }

    private static MultipartBody.Builder multipart(Map<String, Object> params, Map<String, Object> extra) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : merge(params, extra).entrySet()) form.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
        return form;
    }

    /** The params and the extra params, leaving out null values. */
    private static Map<String, Object> merge(Map<String, Object> params, Map<String, Object> extra) {
        // Insertion order is kept. Extra comes after params and wins on a repeated key, which
        // keeps the params' place.
        Map<String, Object> all = new LinkedHashMap<>();
        for (Map<String, Object> m : new Map[]{params, extra}) {
            if (m == null) continue;
            // Null values are dropped, not sent as "null".
            for (Map.Entry<String, Object> e : m.entrySet()) if (e.getValue() != null) all.put(e.getKey(), e.getValue());
        }
        return all;
    }
}
