/*
 * Base checked exception for the SDK. Its constructors hand the message and cause straight to
 * Exception; CodedException extends it.
 */
package app.sdk.crash;

public class SdkException extends Exception {

	private static final long serialVersionUID = 1L;

	public SdkException() {
		super();
	}

	public SdkException(String detailMessage) {
		super(detailMessage);
	}
	
	public SdkException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public SdkException(Throwable throwable) {
		super(throwable);
	}
	
}
