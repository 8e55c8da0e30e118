package app.sdk.crash;

/**
 * Carries an integer code that ApiRequest maps to a user-facing hint: ERROR_WRITE_PERMISSION gives a
 * write-permission message, ERROR_STORAGE_FULL gives a storage-full message, anything else gives a
 * generic write error.
 */
public class CodedException extends SdkException {
	public static final int ERROR_WRITE_PERMISSION = 1;
	public static final int ERROR_WRITE_UNKNOWN = 2;
	public static final int ERROR_STORAGE_FULL = 3;
	private static final long serialVersionUID = 1L;

	private int code;

	public CodedException(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
