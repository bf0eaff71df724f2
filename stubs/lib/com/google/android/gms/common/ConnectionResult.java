// Stand-in for Google Play services' ConnectionResult (not served here): why a GoogleApiClient
// could not connect. The stand-in client always connects, so none is made by the stubs.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
