// Stand-in for Digits' DigitsSession (com.digits.sdk.android:digits, not served by any registry): the session
// handed to AuthCallback.success. The app reads nothing from it.
package com.digits.sdk.android;

public class DigitsSession {
}
