package app.sdk.crash;

/**
 * Carries an integer code that ApiRequest maps to a user-facing hint: ERROR_FIRST gives a
 * write-permission message, ERROR_THIRD gives a storage-full message, anything else gives a
 * generic write error.
 */
public class CodedException extends SdkException {
	public static final int ERROR_FIRST = 1;
	public static final int ERROR_SECOND = 2;
	public static final int ERROR_THIRD = 3;
	private static final long serialVersionUID2 = 1L;

	private int code;

	public CodedException(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
