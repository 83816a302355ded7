// Stand-in for Google Play services' ApiException (not served: needs Google Play services)
package com.google.android.gms.common.api;

/** A failed Play services call; the message is "code: status message", as in the SDK. */
public class ApiException extends Exception {
    protected final Status mStatus;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));
        mStatus = status;
    }

    public int getStatusCode() {
        return mStatus.getStatusCode();
    }
}
