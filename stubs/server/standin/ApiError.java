package standin;

/** A refusal a handler throws: the reply becomes success=false with this message. */
public class ApiError extends RuntimeException {
    public ApiError(String message) {
        super(message);
    }
}
