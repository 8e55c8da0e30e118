/*
 * Reports a download's progress against file length, its completion, or an error.
 */
package app.callback;

public interface DownloadCallback {
    void onProgress(long progress, long fileLength);
    void onFinish();
    void onError(int code, String message);
}
