package standin;

/**
 * A refusal a handler throws: the reply becomes success=false with this message, under HTTP 200
 * unless a status is given.
 */
public class ApiError extends RuntimeException {
    final int status;

    public ApiError(String message) {
        this(message, 200);
    }

    public ApiError(String message, int status) {
        super(message);
        this.status = status;
    }
}
