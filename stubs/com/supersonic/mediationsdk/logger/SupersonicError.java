// Stand-in for Supersonic's error report.
package com.supersonic.mediationsdk.logger;

/**
 * Lacks the SDK's getErrorCode() and getErrorMessage().
 */
public class SupersonicError {
    private final int code;
    private final String message;

    public SupersonicError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
