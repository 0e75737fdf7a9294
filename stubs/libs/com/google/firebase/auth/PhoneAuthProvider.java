// Stand-in for Firebase Auth's PhoneAuthProvider (com.google.firebase:firebase-auth, not served by any
// registry). No SMS service is reachable, so verifyPhoneNumber makes a random 6-digit code on the device and
// "sends" it by writing it to the log (tag PhoneAuthProvider); getSentSmsCode(phoneNumber) hands it out again,
// e.g. to a test. FirebaseAuth.signInWithCredential accepts exactly that code for the verification id given
// in onCodeSent. A number that is not in international form (+ and 7 to 15 digits) fails with
// FirebaseAuthInvalidCredentialsException. Callbacks run on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final SecureRandom random = new SecureRandom();

    // verification id -> {phone number, code}, and phone number -> last code sent to it
    private static final Map<String, String[]> verifications = new HashMap<>();
    private static final Map<String, String> sentCodes = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        if (phoneNumber == null || !phoneNumber.replaceAll("[\\s()-]", "").matches("\\+[1-9][0-9]{6,14}")) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (PhoneAuthProvider.class) {
            verifications.put(verificationId, new String[]{phoneNumber, code});
            sentCodes.put(phoneNumber, code);
        }
        Log.i(TAG, "SMS to " + phoneNumber + ": verification code " + code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The last code "sent" to this number (as passed to verifyPhoneNumber), or null. */
    public static synchronized String getSentSmsCode(String phoneNumber) {
        return sentCodes.get(phoneNumber);
    }

    /** The phone number whose code this credential carries, or null when id or code don't match. */
    static synchronized String checkCredential(PhoneAuthCredential credential) {
        String[] verification = verifications.get(credential.getVerificationId());
        if (verification == null || !verification[1].equals(credential.getSmsCode())) {
            return null;
        }
        return verification[0];
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
