package com.RalriMex.firebase;

import Operations.Registration;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.RalriMex.LogInActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Phone number verification by SMS code. LogInActivity opens it once Firebase has sent the code,
 * with "loginString" (the login entity as JSON), "verificationId", "PhoneVerifiedFalse" and
 * "isLogin". Without a verificationId (Facebook login with an unverified phone, or HomeScreen for
 * a signed-in user whose phone is not verified) the number is asked for here first and the code
 * sent from here. Once Firebase accepts the code:
 * - no login entity (HomeScreen): the signed-in user's number is marked verified through
 *   Registration ("UpdateData") and the screen closes;
 * - an entity with a CustomerId (email login, phone not verified): the same update, then
 *   LogInActivity's sync chain;
 * - sign-in by phone number or Facebook: CustomerLogin with IsPhoneVerified, then the chain;
 * - sign-up: LogInActivity's RegisterCustomer with IsPhoneVerified, which opens HomeScreen.
 * The chain (pill reminders ... newly added products) ends by opening HomeScreen.
 */
public class FirebaseVerifyNumber extends AppCompatActivity {

    public static final String MyPREFERENCES = null;
    /**
     * The code field while this screen exists. LogInActivity fills it when Firebase reads the SMS
     * itself.
     */
    public static CodeInput cInput;

    LinearLayout phone_entry_layout, code_entry_layout;
    EditText verify_country_code, verify_phone_number;
    Button send_code_button, verify_code_button, resend_code_button;
    TextView code_sent_to;
    ProgressBar verify_progress;

    LogInEntity logInEntity;
    String verificationId;
    boolean PhoneVerifiedFalse, isLogin;
    /**
     * True when no code had been sent yet and the number is entered on this screen.
     */
    boolean isNumberEnteredHere;
    /**
     * The number the code went to, country code included, e.g. "+6281234567".
     */
    String phoneNumberWithCode;
    String countryCode, phoneNumber;
    PhoneAuthProvider.ForceResendingToken mResendToken;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    SharedPreferences app_preference;
    SharedPreferencesActivity sharedPreferencesActivity;
    MedicineMainActivity mainActivity;
    /**
     * Set once LogInActivity takes over (the sync chain or registration); the screen then closes
     * when HomeScreen covers it.
     */
    boolean isSyncStarted;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_verify_number_activity);

        phone_entry_layout = findViewById(R.id.phone_entry_layout);
        code_entry_layout = findViewById(R.id.code_entry_layout);
        verify_country_code = findViewById(R.id.verify_country_code);
        verify_phone_number = findViewById(R.id.verify_phone_number);
        send_code_button = findViewById(R.id.send_code_button);
        verify_code_button = findViewById(R.id.verify_code_button);
        resend_code_button = findViewById(R.id.resend_code_button);
        code_sent_to = findViewById(R.id.code_sent_to);
        verify_progress = findViewById(R.id.verify_progress);
        cInput = findViewById(R.id.code_input);

        mainActivity = new MedicineMainActivity();
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        sharedPreferencesActivity = SharedPreferencesActivity.getInstance(this);

        String loginString = getIntent().getStringExtra("loginString");
        if (loginString != null) {
            logInEntity = gson.fromJson(loginString, LogInEntity.class);
        }
        verificationId = getIntent().getStringExtra("verificationId");
        PhoneVerifiedFalse = getIntent().getBooleanExtra("PhoneVerifiedFalse", false);
        isLogin = getIntent().getBooleanExtra("isLogin", false);

        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase verified the number by itself; the code it read is shown and used.
                if (credential.getSmsCode() != null) {
                    cInput.setCode(credential.getSmsCode());
                }
                signInWithCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                verify_progress.setVisibility(View.GONE);
                send_code_button.setEnabled(true);
                Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCodeSent(String newVerificationId, PhoneAuthProvider.ForceResendingToken token) {
                verify_progress.setVisibility(View.GONE);
                send_code_button.setEnabled(true);
                verificationId = newVerificationId;
                mResendToken = token;
                showCodeEntry();
                Toast.makeText(getApplicationContext(), getString(R.string.code_sent), Toast.LENGTH_SHORT).show();
            }
        };

        if (verificationId != null) {
            // LogInActivity joined country code and number the same way when it sent the code.
            if (logInEntity != null) {
                countryCode = logInEntity.CountryCode;
                phoneNumber = logInEntity.PhoneNumber != null ? logInEntity.PhoneNumber : logInEntity.Email;
                phoneNumberWithCode = countryCode + phoneNumber;
            }
            if (LogInActivity.logInActivity != null) {
                mResendToken = LogInActivity.logInActivity.mResendToken;
            }
            showCodeEntry();
        } else {
            isNumberEnteredHere = true;
            phone_entry_layout.setVisibility(View.VISIBLE);
            code_entry_layout.setVisibility(View.GONE);
            String isoCode = getUserCountry(this);
            if (!StringUtils.isBlank(isoCode)) {
                verify_country_code.setText("+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(isoCode.toUpperCase(Locale.ENGLISH)));
            }
            if (logInEntity == null) {
                UserKeyDetails userKeyDetails = mainActivity.getTokenFromDb(this);
                if (!StringUtils.isBlank(userKeyDetails.getPhoneNumber())) {
                    verify_phone_number.setText(userKeyDetails.getPhoneNumber());
                }
            }
        }

        send_code_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FirebaseVerifyNumber.this);
                countryCode = verify_country_code.getText().toString().trim();
                phoneNumber = verify_phone_number.getText().toString().trim();
                if (!countryCode.startsWith("+")) {
                    countryCode = "+" + countryCode;
                }
                if (phoneNumber.length() > 5) {
                    phoneNumberWithCode = countryCode + phoneNumber;
                    sendCode(null);
                } else {
                    Toast.makeText(FirebaseVerifyNumber.this, "Enter valid phone number", Toast.LENGTH_SHORT).show();
                }
            }
        });

        resend_code_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(mResendToken);
            }
        });

        verify_code_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(FirebaseVerifyNumber.this);
                String code = cInput.getCode();
                if (code.length() == 6 && verificationId != null) {
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
                    LogInActivity.credential_phn = credential;
                    signInWithCredential(credential);
                } else {
                    Toast.makeText(FirebaseVerifyNumber.this, getString(R.string.enter_verification_code), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showCodeEntry() {
        phone_entry_layout.setVisibility(View.GONE);
        code_entry_layout.setVisibility(View.VISIBLE);
        code_sent_to.setText(getString(R.string.code_sent_to) + " " + (phoneNumberWithCode != null ? phoneNumberWithCode : ""));
        cInput.requestFocus();
    }

    private void sendCode(PhoneAuthProvider.ForceResendingToken token) {
        if (!MedicineMainActivity.isInternetConnected(this)) {
            Toast.makeText(this, getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
            return;
        }
        verify_progress.setVisibility(View.VISIBLE);
        send_code_button.setEnabled(false);
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumberWithCode, 60, TimeUnit.SECONDS, this, mCallbacks, token);
    }

    private void signInWithCredential(PhoneAuthCredential credential) {
        verify_progress.setVisibility(View.VISIBLE);
        verify_code_button.setEnabled(false);
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            onNumberVerified();
                        } else {
                            verify_progress.setVisibility(View.GONE);
                            verify_code_button.setEnabled(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.invalid_verification_code), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The number is verified; the backend learns it according to how the screen was opened.
     */
    private void onNumberVerified() {
        if (logInEntity == null) {
            UserKeyDetails userKeyDetails = mainActivity.getTokenFromDb(this);
            updatePhoneVerified(userKeyDetails.getUserid(), userKeyDetails.getPasswordSalt(), new Runnable() {
                @Override
                public void run() {
                    setPhoneVerified();
                    finish();
                }
            });
        } else if (logInEntity.CustomerId != null) {
            updatePhoneVerified(logInEntity.CustomerId, logInEntity.PasswordSalt, new Runnable() {
                @Override
                public void run() {
                    setPhoneVerified();
                    startSync(logInEntity.CustomerId);
                }
            });
        } else {
            logInEntity.IsPhoneVerified = true;
            if (isNumberEnteredHere) {
                // Facebook login: the server has no number for this user yet.
                logInEntity.CountryCode = countryCode;
                logInEntity.PhoneNumber = phoneNumber;
            }
            if (isLogin || PhoneVerifiedFalse) {
                sendToServer();
            } else {
                // Sign-up: the number is verified; LogInActivity registers the form's entity, stores
                // the user and opens HomeScreen.
                setPhoneVerified();
                isSyncStarted = true;
                LogInActivity.logInActivity.RegisterCustomer(logInEntity);
            }
        }
    }

    /**
     * Tells the server, through Registration's "UpdateData" (PUT customer), that this user's
     * number is verified. The reply carries the customer record in Response; when it says the
     * number is verified, the number is stored locally and onVerified runs. The reply is read when
     * the request ends, so the UI thread does not wait for it.
     */
    private void updatePhoneVerified(final String customerId, final String passwordSalt, final Runnable onVerified) {
        LogInEntity updateEntity = new LogInEntity();
        updateEntity.CustomerId = customerId;
        updateEntity.PasswordSalt = passwordSalt;
        updateEntity.APIFor = "UpdateData";
        updateEntity.LoginType = app_preference.getString("LoginType", "email");
        updateEntity.IsPhoneVerified = true;
        if (isNumberEnteredHere) {
            updateEntity.CountryCode = countryCode;
            updateEntity.PhoneNumber = phoneNumber;
        }
        new Registration(this, updateEntity) {
            @Override
            protected void onPostExecute(String response) {
                try {
                    if (!StringUtils.isBlank(response)) {
                        LogInEntity reply = new GsonBuilder().disableHtmlEscaping().create().fromJson(response, LogInEntity.class);
                        LogInEntity customer = reply.Response;
                        if ("Success".equalsIgnoreCase(reply.Status) && customer.IsPhoneVerified) {
                            UserKeyDetails userKeyDetails = new UserKeyDetails();
                            userKeyDetails.setUserid(customerId);
                            userKeyDetails.setPasswordSalt(passwordSalt);
                            if (customer.PhoneNumber != null) {
                                userKeyDetails.setPhoneNumber(customer.PhoneNumber);
                            }
                            new BookMEDSDBHelper(FirebaseVerifyNumber.this).addUpdateUserDetails(userKeyDetails);
                            onVerified.run();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                verify_progress.setVisibility(View.GONE);
                verify_code_button.setEnabled(true);
                Toast.makeText(FirebaseVerifyNumber.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * Posts the login entity to CustomerLogin. On "Success" the returned user is stored and the
     * sync chain starts; otherwise the server's message is shown.
     */
    private void sendToServer() {
        try {
            String jsonBody = gson.toJson(logInEntity);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "CustomerLogin")
                    .addJSONObjectBody(new JSONObject(jsonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            try {
                                LogInEntity reply = gson.fromJson(jsonObject.toString(), LogInEntity.class);
                                if (reply.Status.equalsIgnoreCase("Success")) {
                                    if (!StringUtils.isBlank(logInEntity.LoginType)) {
                                        SharedPreferences.Editor editor = app_preference.edit();
                                        editor.putString("LoginType", logInEntity.LoginType);
                                        editor.commit();
                                    }
                                    sharedPreferencesActivity.setUpdateDb(8);
                                    LogInActivity.logInActivity.addToken(reply.Response);
                                    if (reply.Response.IsPhoneVerified) {
                                        setPhoneVerified();
                                    }
                                    startSync(reply.Response.CustomerId);
                                } else {
                                    verify_progress.setVisibility(View.GONE);
                                    verify_code_button.setEnabled(true);
                                    String message = reply.Response != null ? reply.Response.Message : reply.Message;
                                    Toast.makeText(FirebaseVerifyNumber.this, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            verify_progress.setVisibility(View.GONE);
                            verify_code_button.setEnabled(true);
                            Toast.makeText(FirebaseVerifyNumber.this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setPhoneVerified() {
        SharedPreferences.Editor preferencesEditor = app_preference.edit();
        preferencesEditor.putBoolean("IsVerifiedPhoneNumber", true);
        preferencesEditor.commit();
    }

    /**
     * Runs LogInActivity's sync chain, which fills the local database and opens HomeScreen.
     */
    private void startSync(String customerId) {
        isSyncStarted = true;
        LogInActivity.logInActivity.getPillReminders(customerId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isSyncStarted) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cInput = null;
    }

    /**
     * The two-letter country of the SIM or network, lower case, or null.
     */
    public static String getUserCountry(Context context) {
        return LogInActivity.getUserCountry(context);
    }

    public static void hideKeyboard(Activity activity) {
        MedicineMainActivity.hideKeyboard(activity);
    }

    /**
     * The field for the six-digit code; setCode fills it, e.g. with a code Firebase read from the
     * SMS.
     */
    public static class CodeInput extends AppCompatEditText {

        public CodeInput(Context context) {
            super(context);
        }

        public CodeInput(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setCode(String code) {
            setText(code);
            setSelection(length());
        }

        public String getCode() {
            return getText().toString().trim();
        }
    }
}
