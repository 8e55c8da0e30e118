package app.api;

/**
 * The server's reply envelope: {"success", "msg"/"message", "data"}. Callers read it through
 * several names from several versions, all served here.
 */
public class BaseData<T> {
    private boolean success;
    private String msg;
    private String message;
    private T data;

    public boolean isSuccess() { return success; }
    public boolean getSuccess() { return success; }
    public boolean succeeded() { return success; }

    /**
     * A reply may carry its text under message or msg. message wins when both are set, and the
     * result is null when neither is.
     */
    public String getMessage() { return message != null ? message : msg; }
    public String getMsg() { return getMessage(); }
    public String message() { return getMessage(); }

    public T getData() { return data; }
    public T data() { return data; }
    public T result() { return data; }
    public T body() { return data; }
    public T payload() { return data; }

    /** The payload as text (a token, a name). */
    public String getValue() { return data == null ? null : String.valueOf(data); }
}
