// Stand-in for Digits' DigitsException (com.digits.sdk.android:digits, not served by any registry): the
// failure handed to AuthCallback.failure.
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {
}
