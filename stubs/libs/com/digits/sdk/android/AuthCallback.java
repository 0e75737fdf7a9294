// Stand-in for Digits' AuthCallback (com.digits.sdk.android:digits, not served by any registry): the result
// of a phone-number sign-in.
package com.digits.sdk.android;

public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException exception);
}
