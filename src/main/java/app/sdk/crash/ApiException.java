package app.sdk.crash;

/**
 * A failed HTTP call of the Java request stack, with the code ApiRequest turns into a hint:
 * 1 no network, 2 cancelled, 3 host not resolved, 4 connection failed, 5 other network error
 * (message: the detail), 6 timed out.
 */
public class ApiException extends SdkException {
    /**
     * Fixed at construction. It is one of the codes listed above, which ApiRequest turns into a
     * hint.
     */
    private final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
