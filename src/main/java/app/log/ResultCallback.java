package app.log;

/**
 * Exactly one of the two methods is expected to be called per request.
 */
public interface ResultCallback<T> {
    /**
     * 处理成功事件
     *
     * @param result 结果
     */
    void onSuccess(T result);

    /**
     * 处理失败事件
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     */
    void onFailure(int errorCode, String errorMsg);
}
