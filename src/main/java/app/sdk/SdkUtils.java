/*
 * Declares no members, and the private constructor stops anyone from creating an instance.
 */
package app.sdk;

public final class SdkUtils {
    private SdkUtils() {
    }

}
