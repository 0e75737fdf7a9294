// Stand-in for Firebase Auth's FirebaseAuthException (com.google.firebase:firebase-auth, not served by any
// registry): an auth failure with Firebase's error code, such as "ERROR_INVALID_VERIFICATION_CODE".
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    private final String errorCode;

    public FirebaseAuthException(String errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
