package standin;

/** Handles one route; the returned object is the envelope's data (or a {@link Raw} reply). */
@FunctionalInterface
public interface Handler {
    Object handle(Req r) throws ApiError;
}
