// Stand-in for Fast Android Networking's ANError (com.amitshekhar.android:android-networking, not served by
// any registry). A failed request: errorCode and errorBody hold the server's HTTP status and body for a
// non-2xx answer (errorDetail "responseFromServerError"); a connection or parse failure has code 0 and
// errorDetail "connectionError" or "parseError".
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody) {
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = "responseFromServerError";
    }

    public ANError(Throwable cause, String errorDetail) {
        super(cause);
        this.errorCode = 0;
        this.errorBody = null;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
