/*
 * Drives the app's sign-in and sign-up screen. It handles two-step email login, where
 * ValidateEmail decides whether the password step appears, and phone login, where GetCountryCode
 * leads to Firebase phone verification finished in FirebaseVerifyNumber. It also handles sign-up
 * gated by server checks of phone and email, and Facebook login through a Graph request. Each of
 * these paths goes through registerInBackground, which fetches a GCM registration id off the main
 * thread and then dispatches on a method string to LoginCustomer or startPhoneNumberVerification.
 * Fields such as logInEntity, isLogin, code1 and the two validation flags carry state between the
 * asynchronous steps. A separate chain of sync requests saves server data to the local database
 * and ends on HomeScreen.
 */
package com.RalriMex;

import Operations.Registration;

import Utils.BookMEDSDBHelper;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.Utils.AlarmReceiver;
import com.RalriMex.Utils.GPSTracker;
import com.RalriMex.firebase.CustomAdapter;
import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.AddressResponse;
import com.RalriMex.model.ArticleResponse;
import com.RalriMex.model.CategoriesResponseEntity;
import com.RalriMex.model.CategoryHomeScreenEntity;
import com.RalriMex.model.DiscoverMoreModel;
import com.RalriMex.model.ErrorEntity;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.ManufacturersModel;
import com.RalriMex.model.PillReminderResponse;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.model.ValidateModel;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.androidnetworking.error.ANError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemSelectedListener so the country spinner reports each pick to onItemSelected,
 * which rewrites code1, the country code that the sign-up request sends.
 */
public class LogInActivity extends Activity implements AdapterView.OnItemSelectedListener
{

    /**
     * The phone/email sign-in button sets this to true and the sign-up button sets it to false.
     * update_code_sent forwards it to FirebaseVerifyNumber, and update_verificationSuccess uses it
     * to decide whether an instantly verified number leads straight to LoginCustomer.
     */
    boolean isLogin;
    EditText confirm_password, edit_email_password, edit_email_or_phone;
    EditText et_username, et_password, et_referral_signIn, et_referral_signUp, et_mobile_number;
    RobotoTextView showHidePasswordTV, signUp_btn, txt_forgot_password;
    ImageView showHidePasswordImage, setting_url;

    /**
     * email_layout and phone_layout are shown one at a time by email_button and phone_button;
     * country_picker, signIn_btn_layout and signIn_btn_layout2 are the tap targets wired in
     * onCreate.
     */
    RelativeLayout signIn_btn_layout, signUpLayout, signUp_btn_layout, signUp_fulllayout,
            signUpLayout_signup, email_button, phone_button, phone_layout, signIn_btn_layout2,
            email_layout, country_picker, language;
    /**
     * logIn_fulllayout and signUp_fulllayout are swapped by the two toggle layouts and by
     * onBackPressed. Within login, email_phone_layout holds the identifier step and
     * email_password_layout the password step, which ValidateEmailId reveals once the account is
     * known to exist.
     */
    LinearLayout logIn_fulllayout, email_password_layout, email_phone_layout;
    /**
     * sign_in_pd spins during the password login request, sign_in2_pd during the identifier step
     * (email check or country-code lookup), and sign_up2_pd during sign-up.
     */
    ProgressBar sign_in_pd, sign_in2_pd, sign_up2_pd;
    RelativeLayout bottomLayout;
    /**
     * Progress dialog built in onCreate. The request callbacks and the lifecycle methods dismiss
     * it only after checking isShowing(), so calling those paths with the dialog hidden is
     * harmless.
     */
    ProgressDialog alert;
    /**
     * Holds the untrimmed country-name half of the spinner entry matched in onCreate; it is only
     * printed.
     */
    private String CountryZipCode;
    private FirebaseUser currentUser;
    /**
     * Starts empty and is overwritten with the GCM registration id in registerInBackground, just
     * before being copied into the request's DeviceId. If registration throws IOException, it
     * keeps whatever value it had before.
     */
    private String deviceID = "";
    private CallbackManager callbackManager;
    /**
     * Every getSharedPreferences call in this class passes this same null name, so all the flags
     * written here open one shared store. Those flags include IsLogInScreen, AppReinstall,
     * LogInStep, IsVerifiedPhoneNumber, CreateWelcomeCard and ProfilePic.
     */
    public static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    /**
     * Graph response kept by the Facebook callback. The FbLogin branch of registerInBackground
     * reads name, optional birthday and picture URL from it when it is non-null.
     */
    JSONObject facebookObject = null;

    /**
     * Assigned only in addToken. getProfileData and getAllAddressFromServer call methods on it, so
     * they depend on addToken having already run in this activity instance.
     */
    BookMEDSDBHelper db;
    /**
     * Created in onCreate on the application context. The sync chain uses it to store health
     * issues, manufacturers, top sellers, newly added products, pill reminders and articles.
     */
    private BookMEDSDBHelper bookMEDSDBHelper;
    /**
     * Holds latitude, longitude and the app version. It also holds the last-updated tick values
     * that each sync request sends and each successful sync response replaces.
     */
    SharedPreferencesActivity sharedPreferencesActivity;

    GoogleCloudMessaging gcm;
    String regId;
    /**
     * On API level Q and above this is the ANDROID_ID setting. Below that it is the telephony
     * device id, falling back to ANDROID_ID when that is null. Sign-up sends it first as DeviceId,
     * and registerInBackground later sets it as DeviceUniqueId on every request.
     */
    String deviceUniqueID;
    LoginButton loginButton;
    String txt_username_Signup;
    String txt_passwordSignUp;
    String txt_confirm_password;
    String txt_phNo;
    String txt_nickName;
    /**
     * Read from the form at click time by the password step; userName_logIn comes from
     * edit_email_or_phone, the same field the identifier step checked.
     */
    String userName_logIn;
    String password_logIn;
    TextView country_code_tv;
    /**
     * Text after "(" in the entry matched in onCreate, still holding the closing bracket. For an
     * entry shaped "Name (+1)" it is "+1)", and that is what country_code_tv shows.
     */
    String country_code;
    /**
     * Country picker filled from the country_code array through CustomAdapter. The activity is its
     * selection listener, so each pick updates code1.
     */
    Spinner spin;
    /**
     * The same country_code array that onCreate scans, indexed by spinner position in
     * onItemSelected.
     */
    String[] countryNames;
    EditText username_signUp;
    EditText password_signUp;
    EditText nickName;
    /**
     * Index of the entry whose name matched the device country. It stays 0 when none matches, and
     * in that case the later split fails before setSelection runs.
     */
    int spinner_position;
    String latitudeNew;
    private AlertDialog alert11;

    String longitudeNew;
    /**
     * The request being carried through phone verification. The sign-up button builds it,
     * GetCountryCode builds it, or LoginCustomer replaces it with the server's reply for an
     * unverified phone. update_code_sent serializes it for FirebaseVerifyNumber, and
     * update_verificationSuccess logs in with it.
     */
    private LogInEntity logInEntity;

    /**
     * Result of splitting the country text at ")". code1[0], for example "+1", becomes CountryCode
     * on sign-up. onCreate fills it from the device country, and onItemSelected refills it on
     * every spinner pick.
     */
    String[] code1;

    MedicineMainActivity mainActivity;
    /**
     * Requested together by requestPermission. onRequestPermissionsResult then checks each of
     * these three by name, in whatever order the system returns them.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    boolean isPermissionDeniedNever=false;



    /**
     * Request code matched in onRequestPermissionsResult; results carrying any other code go
     * straight to the super implementation.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;



    /**
     * Saved in onSaveInstanceState and restored in onCreate. This makes the permission request in
     * onResume run once per activity instance, not again after a configuration change recreates
     * it.
     */
    private boolean onResumeCalledAlready;
    boolean isRationaleDialogShown=false;
    /**
     * Static handle to the most recently resumed instance, assigned in onResume.
     */
    public static LogInActivity logInActivity;


    /**
     * Builds the screen, works out the device id, preselects the country, reads GPS and wires
     * every listener. An early return when READ_PHONE_STATE is missing stops setup right after the
     * views are bound. The permission result later restarts the activity through refreshResource.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The flag survives recreation through the saved bundle, so onResume does not ask for
        // permissions a second time for the same screen.
        if (savedInstanceState != null) {
            onResumeCalledAlready = savedInstanceState.getBoolean(ON_RESUME_CALLED_PREFERENCE_KEY);
        } else {
            onResumeCalledAlready = false;
        }
        // Runs before setContentView, whose layout holds the Facebook LoginButton that is looked
        // up and given a callback further down.
        FacebookSdk.fullyInitialize();
        setContentView(R.layout.log_in_new);
        FirebaseApp.initializeApp(this);
        // A plain instance created with new, used only to call its helper methods for token
        // lookup, first-entry creation, keyboard hiding, language saving, popup icons and address
        // saving.
        mainActivity=new MedicineMainActivity();

        // Creates the first local entry when the stored token reports no user yet. Any exception
        // here is swallowed, so a failing lookup does not stop the screen from loading.
        try {
            if (!mainActivity.getTokenFromDb(this).IsUser)
                mainActivity.CreateFirstEntry(this);
        } catch (Exception ex) {
        }

        sharedPreferencesActivity = SharedPreferencesActivity.getInstance(this);
        callbackManager = CallbackManager.Factory.create();

        et_username = findViewById(R.id.et_username);
        et_password = findViewById(R.id.et_password);
        et_referral_signIn = findViewById(R.id.et_reffaral_code_signIn);
        et_referral_signUp = findViewById(R.id.et_reffaral_code_signup);
        et_mobile_number = findViewById(R.id.et_mobile_number);
        edit_email_or_phone = findViewById(R.id.edit_email_or_phone);

        showHidePasswordTV = findViewById(R.id.showHidePassword);
        showHidePasswordImage = findViewById(R.id.showHidePasswordImage);
        txt_forgot_password = findViewById(R.id.txt_forgot_password);

        signIn_btn_layout = findViewById(R.id.signIn_btn_layout);
        signUpLayout = findViewById(R.id.signUpLayout);
        signUp_fulllayout = findViewById(R.id.signUp_fulllayout);
        logIn_fulllayout = findViewById(R.id.logIn_full_layout);
        email_password_layout = findViewById(R.id.email_password_layout);
        email_phone_layout = findViewById(R.id.email_phone_layout);
        signUpLayout_signup = findViewById(R.id.signUpLayout_signup);
        email_button = findViewById(R.id.email_button);
        sign_in2_pd = findViewById(R.id.sign_in2_pd);
        sign_in_pd = findViewById(R.id.sign_in_pd);
        sign_up2_pd = findViewById(R.id.sign_up2_pd);
        phone_button = findViewById(R.id.phone_button);
        phone_layout = findViewById(R.id.phone_layout);
        signIn_btn_layout2 = findViewById(R.id.signIn_btn_layout2);
        email_layout = findViewById(R.id.email_layout);
        country_picker = findViewById(R.id.country_picker);
        country_code_tv = findViewById(R.id.country_code);
        signUp_btn = findViewById(R.id.signUp_btn);
        spin = findViewById(R.id.simpleSpinner);
        nickName = findViewById(R.id.edit_name);
        edit_email_password = findViewById(R.id.edit_email_password);
        password_signUp = findViewById(R.id.et_password_signup);
        confirm_password = findViewById(R.id.et_confirm_password_signup);
        username_signUp = findViewById(R.id.et_username_signup);
        signUp_btn_layout= findViewById(R.id.signUp_btn_layout);
        loginButton = findViewById(R.id.login_button);
        language = findViewById(R.id.language);


        setting_url = findViewById(R.id.setting_url);

        email_password_layout.setVisibility(View.GONE);
        // Tints the two sign-in progress spinners white with MULTIPLY mode; sign_up2_pd keeps its
        // drawable's own colour.
        sign_in2_pd.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sign_in_pd.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        bookMEDSDBHelper = new BookMEDSDBHelper(getApplicationContext());

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, onCreate stops here. The device id, the IsLogInScreen flag,
        // the progress dialog, the country spinner, GPS and every click listener below are skipped
        // until onRequestPermissionsResult calls refreshResource and a new instance runs this
        // method again.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Q and above read ANDROID_ID directly. Older versions prefer the telephony device id and
        // use ANDROID_ID only when that id is null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            deviceUniqueID = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        } else
        {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
           if ( tm.getDeviceId() != null)
                deviceUniqueID=  tm.getDeviceId();
           else
           {
                     deviceUniqueID= android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
           }
        }
        // Marks the login screen as showing. registerInBackground sets IsLogInScreen back to false
        // as soon as any request is dispatched.
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = app_preference.edit();
        preferencesEditor.putBoolean("IsLogInScreen", true);
        preferencesEditor.commit();


        // Built once here and reused by the dismiss calls in the request callbacks, onPause and
        // onDestroy.
        alert = new ProgressDialog(LogInActivity.this);
        alert.setMessage("Loading..");

        // The whole country setup sits in one try. A failure anywhere (missing resource, no
        // matching entry) skips every remaining step of the block without affecting the rest of
        // onCreate.
        try {
            spin.getBackground().setColorFilter(getResources().getColor(R.color.Green), PorterDuff.Mode.SRC_ATOP);
            spin.setOnItemSelectedListener(this);
            countryNames = getResources().getStringArray(R.array.country_code);
            CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(), countryNames);
            spin.setAdapter(customAdapter);
            // getUserCountry returns a lowercase two-letter code or null. For "us", new Locale("",
            // "us").getDisplayCountry(Locale.US) gives "United States", the text compared with
            // each entry's name part below.
            String cCode = getUserCountry(getApplicationContext());
            String country_name = "";
            if (!StringUtils.isBlank(cCode)) {
                country_name = new Locale("", cCode).getDisplayCountry(Locale.US);
            }


            try {
                String[] countryEntries = getResources().getStringArray(R.array.country_code);
                // Splits each entry at "(" and stops at the first whose trimmed name part equals
                // the display name. With an entry "United States (+1)", CountryZipCode becomes
                // "United States " and country_code becomes "+1)".
                for (int i = 0; i < countryEntries.length; i++) {
                    String[] entryParts = countryEntries[i].split("\\(");

                    if (entryParts[0].trim().equals(country_name)) {
                        CountryZipCode = entryParts[0];
                        country_code = entryParts[1];
                        spinner_position = i;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // With no matching entry, country_code is still null, so this split throws and the
            // outer catch skips the label and setSelection. With "+1)", code1 becomes ["+1"].
            code1 = country_code.split("\\)");
            System.out.println("CountryZipCode " + CountryZipCode);
            if (!StringUtils.isBlank(country_code))
                country_code_tv.setText("" + country_code);

            country_picker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }

            });
            spin.setSelection(spinner_position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // The email tab shows the email form and hides the phone form; phone_button below does the
        // reverse. Neither touches the entered text.
        email_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email_layout.setVisibility(View.VISIBLE);
                phone_layout.setVisibility(View.GONE);
            }
        });


        phone_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email_layout.setVisibility(View.GONE);
                phone_layout.setVisibility(View.VISIBLE);
            }
        });


        // Done, Go, or a hardware Enter key-down closes the keyboard and consumes the event.
        // Shift+Enter and any other action return false, so the default editor handling runs.
        confirm_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event == null || !event.isShiftPressed()) {
                        try {
                            mainActivity.hideKeyboard(LogInActivity.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        return true; // consume.
                    }
                }
                return false;
            }
        });


        // When the mobile field loses focus with text in it, the number goes to the server. The
        // answer sets signupNmberValidated, which the sign-up button requires.
        et_mobile_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!StringUtils.isBlank(et_mobile_number.getText().toString())) {
                        ValidatePhoneNumber(et_mobile_number.getText().toString());
                    }
                }
            }
        });


        // On losing focus, a non-blank email is first checked locally. A malformed one gets an
        // inline error, and only a well-formed one goes to the server, whose answer sets
        // signUpEmailValidated.
        username_signUp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    if (!StringUtils.isBlank(username_signUp.getText().toString())) {
                        if (!isValidEmail(username_signUp.getText().toString())) {
                            username_signUp.setError("Enter valid email Id");
                        } else {
                            ValidateEmailId(username_signUp.getText().toString(), false);
                        }
                    }
                }
            }
        });

        // Coordinates are saved in preferences, and every later request entity reads them from
        // there. With tracking off, a settings prompt is shown and the stored values stay as they
        // were.
        GPSTracker gpsTracker = new GPSTracker(LogInActivity.this);
        if (gpsTracker.getIsGPSTrackingEnabled()) {
            latitudeNew = String.valueOf(gpsTracker.latitude);
            longitudeNew = String.valueOf(gpsTracker.longitude);
            sharedPreferencesActivity.setLatitude(latitudeNew);
            sharedPreferencesActivity.setLongitude(longitudeNew);

        } else {
            gpsTracker.showSettingsAlert();
        }

        //print keyhash
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.RalriMex",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        //start firebase integration
        mAuth = FirebaseAuth.getInstance();
        // updateUI(FirebaseUser) maps a signed-in user to STATE_SIGNIN_SUCCESS and no user to
        // STATE_INITIALIZED. Neither state has a case in the updateUI switch, so this call changes
        // nothing on screen.
        currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);

        // Every startPhoneNumberVerification call reports through these callbacks. Each method
        // records the outcome and routes to one of the updateUI states.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Fires when Firebase verifies without the user typing a code. It clears the
            // in-progress flag and passes the credential to update_verificationSuccess, which
            // fills in the SMS code if one came with it or logs in directly.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                Log.d(TAG, "onVerificationCompleted:" + credential);
                Log.d(TAG, "onVerificationCompleted string:" + credential.toString());
                Log.d(TAG, "onVerificationCompleted sms code received:" + (credential.getSmsCode() != null));
                Log.d(TAG, "onVerificationCompleted get provider:" + credential.getProvider());

                System.out.println("response onverificationCOmplete ");
                mVerificationInProgress = false;

                updateUI(STATE_VERIFY_SUCCESS, credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w(TAG, "onVerificationFailed", e);

                System.out.println("response onVerificationFailed "+e.getMessage());
                mVerificationInProgress = false;

                // Each failure type restores the identifier field, hides both sign-in spinners and
                // the dialog, and shows the same retry toast. Only the first two branches also
                // re-enable the country spinner.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    edit_email_or_phone.setEnabled(true);
                    sign_in2_pd.setVisibility(View.GONE);
                    if (alert != null) {
                        alert.dismiss();
                    }
                    sign_in_pd.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();

                    spin.setEnabled(true);
                    spin.setClickable(true);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    spin.setEnabled(true);
                    spin.setClickable(true);
                    // The SMS quota for the project has been exceeded
                    edit_email_or_phone.setEnabled(true);
                    sign_in2_pd.setVisibility(View.GONE);
                    if (alert != null) {
                        alert.dismiss();
                    }
                    sign_in_pd.setVisibility(View.GONE);

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();



                } else if (e instanceof FirebaseNetworkException) {
                    edit_email_or_phone.setEnabled(true);
                    sign_in2_pd.setVisibility(View.GONE);
                    if (alert != null) {
                        alert.dismiss();
                    }
                    sign_in_pd.setVisibility(View.GONE);

                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();

                } else if (e instanceof FirebaseException) {
                    edit_email_or_phone.setEnabled(true);
                    sign_in2_pd.setVisibility(View.GONE);
                    if (alert != null) {
                        alert.dismiss();
                    }
                    sign_in_pd.setVisibility(View.GONE);

                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();

                }

                // Runs after whichever branch matched, so the sign-up spinner is hidden on every
                // failure. STATE_VERIFY_FAILED has no case in the updateUI switch, so the call
                // below does nothing more.
                sign_up2_pd.setVisibility(View.GONE);
                // Show a message and update the UI
                updateUI(STATE_VERIFY_FAILED);

            }

            // STATE_CODE_SENT leads to update_code_sent, which hands mVerificationId to
            // FirebaseVerifyNumber. The id therefore has to be stored before updateUI runs.
            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d(TAG, "onCodeSent:" + verificationId);
                Log.d(TAG, "onVerificationToken : " + token);
                Log.d(TAG, "onVerificationId : " + verificationId);
                // Save verification ID and resending token so we can use them later
                mVerificationId = verificationId;
                mResendToken = token;

                // Update UI
                updateUI(STATE_CODE_SENT);
            }
        };

        // Both the base-URL button and the language button start hidden. Their click handlers act
        // only if something later makes them visible.
        setting_url.setVisibility(View.GONE);
        setting_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDialogForUrlChange();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        language.setVisibility(View.GONE);
        language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });

        // The label's current text decides the state. When it reads the "show" string, the
        // password becomes plain text and the label switches to "hide". Any other text, including
        // empty, masks the password again.
        showHidePasswordImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String showHideText = showHidePasswordTV.getText().toString().trim();
                try {
                    if (!showHideText.equalsIgnoreCase("") && showHideText.equalsIgnoreCase(getString(R.string.showPasswordText))) {
                        showHidePasswordTV.setText(getString(R.string.hidePasswordText));
                        et_password.setTransformationMethod(null);
                        showHidePasswordImage.setBackgroundResource(R.drawable.hide_pass_icon);

                    } else {
                        showHidePasswordTV.setText(getString(R.string.showPasswordText));
                        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        showHidePasswordImage.setBackgroundResource(R.drawable.show_pass_icon);
                    }
                    // Puts the cursor back at the end of the password after the transformation
                    // method changes.
                    et_password.setSelection(et_password.length());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });

        // The password recovery link depends on whether the production or the test API is in use
        txt_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens PasswordRecoveryLinkProd when TEST_API equals the server address compared
                // here (ignoring case), and PasswordRecoveryLinkTest for any other base URL,
                // through an ACTION_VIEW intent.
                Uri uri = Uri.parse(MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api-server.example/api/") ? MedicineMainActivity.PasswordRecoveryLinkProd : MedicineMainActivity.PasswordRecoveryLinkTest);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        // Second step of email login, reached after ValidateEmailId has shown the password form.
        // It hides the keyboard first, then reads the identifier again from edit_email_or_phone.
        signIn_btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), 0);
                userName_logIn = edit_email_or_phone.getText().toString().trim();
                if (userName_logIn.length() > 0) {
                    password_logIn = edit_email_password.getText().toString().trim();
                    // Needs at least six characters after trimming. "abcde" shows the length
                    // message, an empty field asks for the password, and "abcdef" goes on to build
                    // the request.
                    if (password_logIn.length() > 5) {
                        LogInEntity logInEntity = new LogInEntity();
                        logInEntity.Email = userName_logIn;
                        logInEntity.Password = password_logIn;
                        logInEntity.DeviceType = "Android";
                        logInEntity.LoginType = "email";


                        try {
                            logInEntity.DeviceBrand = android.os.Build.BRAND;
                            logInEntity.DeviceModel = android.os.Build.MODEL;
                            logInEntity.DeviceVersion = android.os.Build.VERSION.RELEASE;
                            // The installed version name is sent and also saved in preferences. If
                            // the package lookup throws, brand, model and OS release are already
                            // set and only Version stays empty.
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            logInEntity.Version = pInfo.versionName;
                            sharedPreferencesActivity.setCurrentAppVersion(logInEntity.Version);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Coordinates come from preferences, meaning whatever the GPS step last
                        // stored, not a fresh reading taken at click time.
                        logInEntity.Latitude = sharedPreferencesActivity.getLatitude();
                        logInEntity.Longitude = sharedPreferencesActivity.getLongitude();

                        if (MedicineMainActivity.isInternetConnected(LogInActivity.this)) {
                            sign_in_pd.setVisibility(View.VISIBLE);
                            // The spinner stays visible until LoginCustomer's failure branches
                            // hide it or the flow moves to another screen.
                            registerInBackground(logInEntity, "EmailLogin");
                        } else {
                            sign_in_pd.setVisibility(View.GONE);
                            // No connection: nothing is sent, the spinner stays hidden and the
                            // user gets the connection message.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        if (password_logIn.length() == 0) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterPassword), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getApplicationContext(), "Password length should be greater than 5", Toast.LENGTH_LONG).show();
                        }

                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterValidEmail), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Switches from the login form to the sign-up form; signUpLayout_signup further down
        // switches back.
        signUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logIn_fulllayout.setVisibility(View.GONE);
                signUp_fulllayout.setVisibility(View.VISIBLE);

            }
        });


        /*********************Sign In Button Click******************************begin*/

        signIn_btn_layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this as a login, so an instantly verified phone number later logs in
                // without the code screen.
                isLogin = true;
                // TextUtils.isDigitsOnly is also true for an empty field, which then fails the
                // length test. "98765" asks for a valid phone number, "987654" looks up the
                // country code, and text with "+" or letters takes the email branch.
                if (TextUtils.isDigitsOnly(edit_email_or_phone.getText())) {
                    if (edit_email_or_phone.length() > 5) {
                        InputMethodManager inputMethodManager = (InputMethodManager)
                                getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null)
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                    .getApplicationWindowToken(), 0);
                        // The connection check comes before the field is locked, so an offline tap
                        // leaves the form editable.
                        if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                            sign_in2_pd.setVisibility(View.VISIBLE);
                            edit_email_or_phone.setEnabled(false);
                            // GetCountryCode asks the server for this number's country code. If
                            // the customer exists, it starts Firebase verification of that code
                            // joined with the typed digits.
                            GetCountryCode(edit_email_or_phone.getText().toString());
                        } else {
                            Toast.makeText(LogInActivity.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(LogInActivity.this, "Enter valid phone number", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    if (isValidEmail(edit_email_or_phone.getText().toString())) {
                        if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                            sign_in2_pd.setVisibility(View.VISIBLE);
                            // The field is locked until the email check answers. The callback
                            // unlocks it again when no customer exists or the request fails.
                            edit_email_or_phone.setEnabled(false);
                            // With isFromLogin true, a Success status means no customer has this
                            // email; any other status reveals the password step.
                            ValidateEmailId(edit_email_or_phone.getText().toString(), true);
                        } else {
                            Toast.makeText(LogInActivity.this, "Check internet connection", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(LogInActivity.this, "Enter valid email Id", Toast.LENGTH_SHORT).show();
                    }


                }


            }
        });
        /*********************Sign In Button Click******************************end*/


        /*********************Sign Up Button Click******************************begin*/


        signUpLayout_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp_fulllayout.setVisibility(View.GONE);
                logIn_fulllayout.setVisibility(View.VISIBLE);
            }
        });


        signUp_btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the flow as sign-up, so an instant verification in
                // update_verificationSuccess does not call LoginCustomer.
                isLogin = false;
                sign_up2_pd.setVisibility(View.VISIBLE);
                // A new dialog local to this click, shadowing the field alert. The branches below
                // dismiss it on every local failure.
                final ProgressDialog alert=new ProgressDialog(LogInActivity.this);
                alert.setMessage("Please wait");
                InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), 0);

                // Only the email, mobile number and nickname are trimmed. Both password fields are
                // compared exactly as typed, spaces included.
                txt_username_Signup = username_signUp.getText().toString().trim();
                txt_passwordSignUp = password_signUp.getText().toString();
                txt_confirm_password = confirm_password.getText().toString();
                txt_phNo = et_mobile_number.getText().toString().trim();
                txt_nickName = nickName.getText().toString().trim();
                txt_passwordSignUp = password_signUp.getText().toString();

                Boolean isemailValid = isValidEmail(txt_username_Signup);

                // Besides the local checks, this needs both server flags, which the focus-loss
                // validations set asynchronously. If either check has not answered yet or failed,
                // the click falls into the error branch even when every field looks right.
                if (txt_passwordSignUp.length() > 5 && txt_confirm_password.length() > 5 &&
                        txt_nickName.length() > 0 && isemailValid && signupNmberValidated && signUpEmailValidated) {
                    if (txt_passwordSignUp.equals(txt_confirm_password)) {

                        logInEntity = new LogInEntity();
                        logInEntity.Email = txt_username_Signup;
                        logInEntity.Password = txt_passwordSignUp;
                        logInEntity.PhoneNumber = txt_phNo;
                        // code1[0] is the code from the spinner's current entry, for example "+1"
                        // from "Name (+1)", and is later joined in front of PhoneNumber for
                        // verification.
                        logInEntity.CountryCode = code1[0];
                        logInEntity.Username = txt_nickName;
                        logInEntity.DeviceType = "Android";
                        // Sign-up sets deviceUniqueID as DeviceId here. registerInBackground later
                        // overwrites DeviceId with the GCM id and puts deviceUniqueID into
                        // DeviceUniqueId.
                        logInEntity.DeviceId = deviceUniqueID;

                        try {
                            logInEntity.DeviceBrand = android.os.Build.BRAND;
                            logInEntity.DeviceModel = android.os.Build.MODEL;
                            logInEntity.DeviceVersion = android.os.Build.VERSION.RELEASE;
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            logInEntity.Version = pInfo.versionName;
                            sharedPreferencesActivity.setCurrentAppVersion(logInEntity.Version);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        logInEntity.Latitude = sharedPreferencesActivity.getLatitude();
                        logInEntity.Longitude = sharedPreferencesActivity.getLongitude();


                        if (MedicineMainActivity.isInternetConnected(LogInActivity.this)) {
                            // The request was stored in the logInEntity field above, so
                            // update_code_sent can pass it on. The "SignUp" branch of
                            // registerInBackground verifies CountryCode + PhoneNumber.
                            registerInBackground(logInEntity,"SignUp");

                        } else {
                            sign_up2_pd.setVisibility(View.GONE);
                            alert.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), "Password didn't match", Toast.LENGTH_LONG).show();
                        sign_up2_pd.setVisibility(View.GONE);
                        alert.dismiss();
                    }

                } else {
                    alert.dismiss();
                    sign_up2_pd.setVisibility(View.GONE);
                    // The general message appears only when the nickname is empty, the email
                    // invalid and the password empty, all at once. Otherwise the branches below
                    // give one specific message, checked in order: number, nickname, email,
                    // password length, confirmation, match.
                    if (txt_nickName.length() == 0 && !isemailValid && txt_passwordSignUp.length() == 0 &&
                            txt_passwordSignUp.length() < 7 && txt_passwordSignUp.length() < 7) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.signuperrortext), Toast.LENGTH_LONG).show();
                        sign_up2_pd.setVisibility(View.GONE);
                    }

                    else if (!signupNmberValidated) {
                        // Checked before the nickname, so an unvalidated number is reported first
                        // even when other fields are also wrong.
                        Toast.makeText(getApplicationContext(),"Enter Valid number", Toast.LENGTH_LONG).show();
                    }
                    else if (txt_nickName.length() == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterName), Toast.LENGTH_LONG).show();
                    }

                    else if (StringUtils.isBlank(txt_username_Signup) ||  !isemailValid || !signUpEmailValidated) {

                        // For a non-blank, well-formed email, this branch is reached only with
                        // signUpEmailValidated false, which shows "Email Already exist". The same
                        // text also appears while the server check has not answered or after it
                        // failed on the network.
                        if (StringUtils.isBlank(txt_username_Signup)) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enteremail), Toast.LENGTH_LONG).show();
                        } else if (!isemailValid) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterValidEmail), Toast.LENGTH_LONG).show();
                        } else if (isemailValid && signUpEmailValidated) {
                            Toast.makeText(getApplicationContext(), "Email Already exist" , Toast.LENGTH_LONG).show();
                        } else  if(!signUpEmailValidated){
                            Toast.makeText(getApplicationContext(), "Email Already exist" , Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterValidEmail), Toast.LENGTH_LONG).show();
                        }

                    } else if (txt_passwordSignUp.length() == 0) {
                        // Password checks come only after number, nickname and email pass. An
                        // empty password asks for one, "abc" gives the length message, an empty
                        // confirmation asks for it, and differing texts report the mismatch.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterPassword), Toast.LENGTH_LONG).show();
                    } else if (txt_passwordSignUp.length() < 6) {
                        Toast.makeText(getApplicationContext(), "Password length should be greater than 5", Toast.LENGTH_LONG).show();
                    } else if (txt_confirm_password.length() == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.confirmyourPass), Toast.LENGTH_LONG).show();
                    } else if (!txt_passwordSignUp.equals(txt_confirm_password)) {
                        Toast.makeText(getApplicationContext(), "Password didn't match", Toast.LENGTH_LONG).show();

                    }

                }
            }
        });
        /*********************Sign Up Button Click******************************end*/


        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Facebook login succeeded: the user id and access token are captured, then a Graph
            // "me" request fetches the profile whose email decides whether the backend login runs.
            @Override
            public void onSuccess(LoginResult loginResult) {

                final String[] facebookId = new String[1];

                // The id is held in a one-element final array so the Graph callback below can read
                // it.
                facebookId[0]=loginResult.getAccessToken().getUserId();
                final String FacebookToken = loginResult.getAccessToken().getToken();
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        try {

                            // Without a response, or without an email field in it, the user is
                            // asked to sign up by email and no login request is made.
                            if (jsonObject != null) {

                            if (jsonObject.has("email"))
                            {
                                Toast.makeText(getApplicationContext(), "Hi, " + jsonObject.getString("name"), Toast.LENGTH_LONG).show();
                                // Keeps the whole response for the FbLogin branch of
                                // registerInBackground, which copies name, birthday and picture
                                // into the request.
                                facebookObject = new JSONObject();
                                facebookObject = jsonObject;
                                try {
                                    // If the response has no picture.data.url, this line throws
                                    // and ProfilePic is not saved. Otherwise the stored value is
                                    // the large-picture address built from the Facebook id, not
                                    // pic_url.
                                    String pic_url = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
                                    String img_url = "https://graph.facebook.com/" + facebookId[0]+ "/picture?type=large";
                                    SharedPreferences.Editor preferencesEditor = app_preference.edit();
                                    preferencesEditor.putString("ProfilePic", img_url);
                                    preferencesEditor.commit();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // The email from the Graph response becomes the login email;
                                // show_EmailDialog is the variant that takes a typed email
                                // instead.
                                LogInWithFb(facebookId[0],   FacebookToken, jsonObject, jsonObject.getString("email"));
                            }
                            else
                                {
                                Toast.makeText(getApplicationContext(), "Sorry! Could not find email Id from facebook please sign up with your valid email Id", Toast.LENGTH_LONG).show();
                            }

                            } else
                            {
                                Toast.makeText(getApplicationContext(), "Sorry! Could not find email Id from facebook please sign up with your valid email Id", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // Asks the Graph API for these profile fields; email must be among them for
                // onCompleted to go on to LogInWithFb.
                parameters.putString("fields", "id,name,email,gender, birthday,picture");
                request.setParameters(parameters);
                // Returns at once; onCompleted runs later with the response.
                request.executeAsync();


            }
            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {

            }


        });
    }


    /**
     * Builds a Facebook login request and sends it through registerInBackground as FbLogin. An
     * empty email or no connection shows a toast instead of sending, and any exception is
     * swallowed.
     */
    private void LogInWithFb(String facebookId, String token, JSONObject jsonObject, String email) {

        LogInEntity logInEntity = new LogInEntity();
        try {
            logInEntity.Email = email;
            logInEntity.APIFor = "Login";
            logInEntity.DeviceType = "Android";
            // The Facebook user id goes into both OAuthAccessToken and ExternalIdentifier, while
            // the access token goes into OAuthToken.
            logInEntity.OAuthAccessToken = facebookId;
            logInEntity.OAuthToken = token;
            logInEntity.ProviderSystemName = "ExternalAuth.Facebook";
            logInEntity.ExternalIdentifier = facebookId;
            logInEntity.ExternalDisplayIdentifier = "Facebook";
            logInEntity.LoginType = "Facebook";
            logInEntity.Latitude = sharedPreferencesActivity.getLatitude();
            logInEntity.Longitude = sharedPreferencesActivity.getLongitude();



            if (MedicineMainActivity.isInternetConnected(LogInActivity.this)) {
                if (logInEntity.Email.length() > 0) {
                    registerInBackground(logInEntity,"FbLogin");
                } else {
                    Toast.makeText(getApplicationContext(), "Email Id not available in facebook please sign up with your valid email Id", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {

        }

    }



    /**
     * Forwards results to the Facebook callback manager. Without this, the LoginButton callback
     * registered in onCreate never receives the login result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Every login and sign-up path comes through here. doInBackground fetches a GCM registration
     * id off the main thread. onPostExecute, back on the main thread, writes preference flags,
     * copies both ids into the request and dispatches on loginMethod. A failed registration is
     * only logged, and the request still goes out with the earlier deviceID.
     */
    private void registerInBackground(final LogInEntity logInEntity1,final String loginMethod) {
        gcm = GoogleCloudMessaging.getInstance(this);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(LogInActivity.this);
                    }
                    // Registration can block on the network, which is why it runs inside
                    // doInBackground. An IOException is caught and turned into a log message
                    // instead of ending the flow.
                    regId = gcm.register("YOUR_GCM_SENDER_ID");
                    deviceID = regId;
                    Log.d("RegisterActivity", "registerInBackground - regId received");
                    msg = "Device registered";
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.d("RegisterActivity", "Error: " + msg);
                }
                Log.d("RegisterActivity", "AsyncTask completed: " + msg);
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {

                app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor preferencesEditor = app_preference.edit();
                // AppReinstall is set and IsLogInScreen cleared before any request, whichever
                // method follows.
                preferencesEditor.putBoolean("AppReinstall", true);
                preferencesEditor.putBoolean("IsLogInScreen", false);
                preferencesEditor.commit();
                Gson gson = new Gson();
                logInEntity1.DeviceId = deviceID;
                logInEntity1.DeviceUniqueId = deviceUniqueID;
                // Four method strings are recognised, compared ignoring case. EmailLogin and
                // FbLogin go to LoginCustomer, and SignUp and SignUpCountryCode start phone
                // verification. Any other string sends nothing.
                if(loginMethod.equalsIgnoreCase("EmailLogin"))
                {
                    LoginCustomer(logInEntity1, false);
                }
                else if(loginMethod.equalsIgnoreCase("SignUp"))
                {
                    // Joins code and number with no separator, so "+1" and "5550100" give
                    // "+15550100".
                    String phoneNoString=logInEntity1.CountryCode+logInEntity1.PhoneNumber;
                    startPhoneNumberVerification(phoneNoString);
                }
                else if(loginMethod.equalsIgnoreCase("SignUpCountryCode"))
                {
                    // the phone number was typed into the email/phone field
                    String phoneNoString=logInEntity1.CountryCode+logInEntity1.Email;
                    startPhoneNumberVerification(phoneNoString);

                }
                else if (loginMethod.equalsIgnoreCase("FbLogin"))
                {
                    // Copies name, optional birthday and picture URL from the Graph response. A
                    // missing picture throws after Username and Dob are set, and the login still
                    // goes out without ProfilePicture.
                    try{
                        if (facebookObject != null){
                            logInEntity1.Username= facebookObject.getString("name");
                            if(facebookObject.has("birthday"))
                            logInEntity1.Dob= facebookObject.getString("birthday");
                            logInEntity1.ProfilePicture= facebookObject.getJSONObject("picture").getJSONObject("data").getString("url");
                        }
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    // true marks the request as Facebook. LoginCustomer then opens
                    // FirebaseVerifyNumber with this request for an unverified phone, instead of
                    // starting verification from here.
                    LoginCustomer(logInEntity1, true);
                }
            }
        }.execute(null, null, null);
    }


    private void showToastMsg(String msg) {
        Toast.makeText(getApplicationContext(), "Oops.. Time out! It's not you, its us.. Please give another try?", Toast.LENGTH_LONG).show();
    }

    /**
     * Fetches full profile details through Registration and waits for the result with get(). It
     * saves them with db.addUpdateUserDetails, then opens HomeScreen or FirebaseVerifyNumber
     * depending on IsPhoneVerified. db must already exist from addToken. An interrupted or failed
     * task only prints a trace.
     */
    private void getProfileData(LogInEntity logInEntity) {
        LogInEntity logInEntity1 = new LogInEntity();
        logInEntity1.CustomerId = logInEntity.CustomerId;
        logInEntity1.APIFor = "GetDetails";
        logInEntity1.PasswordSalt = logInEntity.PasswordSalt;
        // LoginType falls back to "email" when none was stored in preferences.
        logInEntity1.LoginType = app_preference.getString("LoginType", "email");
        alert.setMessage(getResources().getString(R.string.gettingProfileDetails));

        try {
            String profileJson = new Registration(this,
                    logInEntity1).execute().get();

            // A null or empty result skips both saving and navigation, leaving the user on this
            // screen.
            if (profileJson != null && !profileJson.equalsIgnoreCase("")) {
                    Gson gson = new GsonBuilder()
                            .disableHtmlEscaping()
                            .create();

                    LogInEntity detailsLogInEntity = gson.fromJson(profileJson, LogInEntity.class);
                    UserKeyDetails userKeyDetails = new UserKeyDetails();
                    userKeyDetails.setUserid(logInEntity.CustomerId);
                    userKeyDetails.setPasswordSalt(logInEntity.PasswordSalt);
                    // With no Username from the server, the CreateWelcomeCard preference is set
                    // instead of a nickname.
                    if (detailsLogInEntity.Username != null)
                        userKeyDetails.setNickname(detailsLogInEntity.Username);
                    else {
                        SharedPreferences.Editor preferencesEditor = app_preference.edit();
                        preferencesEditor.putBoolean("CreateWelcomeCard", true);
                        preferencesEditor.commit();
                    }
                    // A phone number equal to "admin", in any letter case, is not stored.
                    if (detailsLogInEntity.PhoneNumber != null && !(detailsLogInEntity.PhoneNumber.equalsIgnoreCase("admin")))
                        userKeyDetails.setPhoneNumber(detailsLogInEntity.PhoneNumber);
                    userKeyDetails.setBloodGroup(detailsLogInEntity.BloodGroup);
                    userKeyDetails.setBmiheight(detailsLogInEntity.Height);
                    userKeyDetails.setBmiweight(detailsLogInEntity.Weight);
                    userKeyDetails.setDob(detailsLogInEntity.Dob);
                    userKeyDetails.setGender(detailsLogInEntity.Gender);

                    userKeyDetails.setprofilePicture(detailsLogInEntity.ProfilePicture);
                    sharedPreferencesActivity.setHealthIssues(detailsLogInEntity.HealthIssues);
                    try {
                        // blood pressure is stored as "systolic/diastolic", as ProfileEdit sends it
                        if (detailsLogInEntity.BloodPressure != null &&
                                detailsLogInEntity.BloodPressure.contains("/")) {
                            // "120/80" gives systolic "120" and diastolic "80". "120/" splits to
                            // one element, so strings[1] throws, the catch below takes it, and
                            // neither value is set.
                            String[] strings = detailsLogInEntity.BloodPressure.split("/");

                            String systolic = strings[0];
                            String Diastolic = strings[1];

                            userKeyDetails.setSystolic(systolic);
                            userKeyDetails.setDyastolic(Diastolic);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    db.addUpdateUserDetails(userKeyDetails);


                    // A verified phone records IsVerifiedPhoneNumber and goes home. Otherwise
                    // FirebaseVerifyNumber opens with no extras.
                    if (detailsLogInEntity.IsPhoneVerified) {
                        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor preferencesEditor = app_preference.edit();
                        preferencesEditor.putBoolean("IsVerifiedPhoneNumber", true);
                        preferencesEditor.commit();

                        startActivity(new Intent(LogInActivity.this, HomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    } else {
                        Intent intent = new Intent(LogInActivity.this, FirebaseVerifyNumber.class);
                        startActivity(intent);
                    }


            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException f) {
            f.printStackTrace();
        }
    }

    /**
     * Prefers the SIM's country and falls back to the network's unless the phone is CDMA. It
     * returns a lowercase two-letter code such as "us", or null when neither is two letters long
     * or the lookup throws.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /***************Private method to store the registered / logged in user in the device db   ***********************begin*/

    public void addToken(LogInEntity logInEntity) {
        // Saves the logged-in customer to the local database and keeps this helper in db for later
        // calls. Optional profile fields are only set on the new UserKeyDetails when they are
        // non-blank.
        db = new BookMEDSDBHelper(LogInActivity.this);
        UserKeyDetails userKeyDetails = new UserKeyDetails();
        userKeyDetails.setDeviceid(logInEntity.DeviceId);
        userKeyDetails.setDeviceuniqueid(logInEntity.DeviceUniqueId);
        userKeyDetails.setUserid(logInEntity.CustomerId);
        userKeyDetails.setLatitude(logInEntity.Latitude);
        userKeyDetails.setLongitude(logInEntity.Longitude);
        userKeyDetails.setCountry(logInEntity.CountryCode);
        if (!StringUtils.isBlank(logInEntity.ProfilePicture)) {
            userKeyDetails.setprofilePicture(logInEntity.ProfilePicture);
        }
        if (!StringUtils.isBlank(logInEntity.BloodGroup))
            userKeyDetails.setBloodGroup(logInEntity.BloodGroup);
        if (!StringUtils.isBlank(logInEntity.Height))
            userKeyDetails.setBmiheight(logInEntity.Height);
        if (!StringUtils.isBlank(logInEntity.Weight))
            userKeyDetails.setBmiweight(logInEntity.Weight);

        if (!StringUtils.isBlank(logInEntity.BloodPressure))
            userKeyDetails.setBloodPressure(logInEntity.BloodPressure);

        if (!StringUtils.isBlank(logInEntity.Dob))
            userKeyDetails.setDob(logInEntity.Dob);
        if (!StringUtils.isBlank(logInEntity.Gender))
            userKeyDetails.setGender(logInEntity.Gender);
        if (!StringUtils.isBlank(logInEntity.HealthIssues))
            userKeyDetails.setHealthIssues(logInEntity.HealthIssues);
        // Username and PhoneNumber are set whenever they are non-null, so an empty string is
        // stored as it is.
        if (logInEntity.Username != null)
            userKeyDetails.setNickname(logInEntity.Username);
        if (logInEntity.PhoneNumber != null)
            userKeyDetails.setPhoneNumber(logInEntity.PhoneNumber);
        // The shared secret key is always written as empty; email and password salt are set even
        // when null.
        userKeyDetails.setSharedsecretkey("");
        userKeyDetails.setemailadress(logInEntity.Email);
        userKeyDetails.setPasswordSalt(logInEntity.PasswordSalt);


        // Second pass for Gender and Dob. A blank but non-null value such as "" skips the isBlank
        // checks above and is set here.
        if (logInEntity.Gender != null)
            userKeyDetails.setGender(logInEntity.Gender);
        if (logInEntity.Dob != null)
            userKeyDetails.setDob(logInEntity.Dob);

        // Writes through the helper just created for this activity; getProfileData and
        // getAllAddressFromServer reuse it through the db field.
        db.addUpdateUserDetails(userKeyDetails);
        // SensorListenerNew's first step-counter event after this sign-in only stores the baseline.
        getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("LogInStep", true).commit();
    }

    /***************Private method to store the registered / logged in user in the device db   ***********************end*/

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each country_code entry must hold "(" and then ")". An entry without "(" throws
        // ArrayIndexOutOfBoundsException here, and nothing catches it. For an entry shaped "Name
        // (+1)", nameAndCode is ["Name ", "+1)"] and code1 becomes ["+1"]; sign-up sends code1[0] as
        // CountryCode.
        String countryEntry = countryNames[position];
        String[] nameAndCode = countryEntry.split("\\(");
        code1 = nameAndCode[1].split("\\)");

    }

    /**
     * Leaves code1 at the last picked country when the selection is cleared.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }



    /**
     * Asks for an email in the phnno_popup layout with its email part shown. Once the text is
     * well-formed, it saves the Facebook picture address and runs LogInWithFb with the typed email
     * in place of one from Facebook.
     */
    public void show_EmailDialog(final JSONObject jsonObject, final String facebookId, final String token) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.phnno_popup);

            dialog.setCancelable(true);


            RelativeLayout EmailLayout = dialog.findViewById(R.id.Emaillayout);

            RelativeLayout phoneLayout = dialog.findViewById(R.id.phnlayout);

            EmailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);


            RelativeLayout submit_btn = dialog.findViewById(R.id.submitlayoutEmail);

            final EditText et_email = dialog.findViewById(R.id.et_emailId);


            submit_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Empty input and malformed input each get their own toast, and the dialog
                    // stays open in both cases.
                    if (et_email.getText().toString().length() > 0) {

                        if (isValidEmail(et_email.getText().toString())) {
                            dialog.dismiss();
                            try {
                            // The picture address is built from the Facebook id and saved as
                            // ProfilePic before the login starts; a failure here only prints a
                            // trace.
                            String imgUrl = "https://graph.facebook.com/" + facebookId + "/picture?type=large";
                            SharedPreferences.Editor preferencesEditor = app_preference.edit();
                            preferencesEditor.putString("ProfilePic", imgUrl);
                            preferencesEditor.commit();
                            } catch (Exception ex) {
                            ex.printStackTrace();                            }
                            LogInWithFb(facebookId, token, jsonObject, et_email.getText().toString());
                        } else
                        {
                            Toast.makeText(getApplication(), getResources().getString(R.string.enterValidEmail), Toast.LENGTH_LONG).show();

                        }

                    } else {
                        Toast.makeText(getApplication(), getResources().getString(R.string.enteremail), Toast.LENGTH_LONG).show();
                    }

                }
            });

            dialog.show();
    }


    /**
     * Shows the language menu anchored to the language view. Each item saves its choice through
     * saveLanguage (false for the first item, true for the second) and restarts the screen. Any
     * error is only printed.
     */
    public void showPopup(){

        try {
            PopupMenu popup = new PopupMenu(LogInActivity.this, language);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.language, popup.getMenu());

            final MenuItem english,bahasa;
            Menu menu = popup.getMenu();
            english = menu.findItem(R.id.english);
            bahasa = menu.findItem(R.id.bahasa);
            // The stored language decides which item shows the check mark; any value other than
            // "Hindi - India" (what saveLanguage stores for the second item) counts as English.
            if (app_preference.getString("language","").equalsIgnoreCase("Hindi - India"))
            {
                english.setIcon(R.drawable.ic_done_transparent);
                bahasa.setIcon(R.drawable.ic_done_black_24dp);
            }
            else
                {
                english.setIcon(R.drawable.ic_done_black_24dp);
                bahasa.setIcon(R.drawable.ic_done_transparent);
            }
            english.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    mainActivity.saveLanguage(LogInActivity.this,false,app_preference);
                    // refreshResource starts a new LogInActivity on top without finishing this
                    // one, so this instance stays on the back stack beneath it.
                    refreshResource();
                    english.setIcon(R.drawable.ic_done_black_24dp);
                    bahasa.setIcon(R.drawable.ic_done_transparent);
                    return true;
                }
            });
            bahasa.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    mainActivity.saveLanguage(LogInActivity.this,true,app_preference);
                    refreshResource();
                    english.setIcon(R.drawable.ic_done_transparent);
                    bahasa.setIcon(R.drawable.ic_done_black_24dp);
                    return true;
                }
            });


            mainActivity.setForceShowIconForPopup(popup);
            popup.show();
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    private void refreshResource()
    {
        // Starts a new LogInActivity on top of this one. No finish() is called, so the current
        // instance stays below it.
        Intent gotoActivity = new Intent(LogInActivity.this, LogInActivity.class);
        startActivity(gotoActivity);
    }



    /**
     * Back first leaves the password form, then leaves sign-up. Only on the plain login form does
     * it finish the activity and open the launcher's home screen.
     */
    @Override
    public void onBackPressed() {
        if(email_password_layout.getVisibility()==View.VISIBLE)
        {
            email_password_layout.setVisibility(View.GONE);
            email_phone_layout.setVisibility(View.VISIBLE);
            sign_in2_pd.setVisibility(View.GONE);
            edit_email_or_phone.setEnabled(true);

        }
        else if(signUp_fulllayout.getVisibility()==View.VISIBLE)
        {
            signUp_fulllayout.setVisibility(View.GONE);
            logIn_fulllayout.setVisibility(View.VISIBLE);
            sign_in2_pd.setVisibility(View.GONE);
            edit_email_or_phone.setEnabled(true);
        }
        else
            {
            // After the activity finishes, a HOME intent with NEW_TASK sends the user to the
            // launcher instead of an earlier screen.
            super.onBackPressed();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog only when it is on screen, here and in onDestroy, so it
        // does not outlive the window it belongs to.
        if (alert != null && alert.isShowing()) alert.dismiss();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alert != null && alert.isShowing()) alert.dismiss();

    }

    /**
     * Lets the user edit the base server URL kept by MedicineMainActivity. The field starts with
     * the current value and the cursor at its end, and Submit saves the text as typed.
     */
    public void showDialogForUrlChange() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_url_change);
            dialog.setTitle("Update URL");
            final EditText et_url = dialog.findViewById(R.id.urlText);
            et_url.setText(MedicineMainActivity.getURL());
            et_url.setSelection(et_url.length());
            Button dialogButton = dialog.findViewById(R.id.submit_button);
            // if button is clicked, save the url and close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        MedicineMainActivity.setURL(et_url.getText().toString());
                        dialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            dialog.setCanceledOnTouchOutside(true);

            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Both branches request the same three permissions. The only difference is which flag is set:
     * isRationaleDialogShown when any permission still allows a rationale, isPermissionDeniedNever
     * otherwise.
     */
    private void requestPermission(){

        try{
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) ){
                isRationaleDialogShown=true;
                ActivityCompat.requestPermissions(this, PERMISSIONS,PERMISSION_REQUEST_CODE);
                return;
            }
            else{
                isPermissionDeniedNever=true;
                ActivityCompat.requestPermissions(this, PERMISSIONS,PERMISSION_REQUEST_CODE);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Matches each result by name, then decides. If no permission may show a rationale and at
     * least one is denied, the settings dialog opens; otherwise the activity restarts through
     * refreshResource. Example: phone denied with "don't ask again" and both locations granted
     * gives the dialog. Phone denied once gives a restart, and the new instance's onResume asks
     * again. All granted also restarts, and onCreate then gets past its permission check.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch(requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The coarseLocation names hold the ACCESS_COARSE_LOCATION result.
                boolean locationShowRationale = false, coarseLocationShowRationale = false,phoneShowRationale = false;
                boolean location = false , coarseLocation = false, phone = false;
                try{
                    for(int i =0; i< permissions.length;i++){
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
                            phoneShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,permission);
                            phone=(grantResult == PackageManager.PERMISSION_GRANTED);
                        }

                        if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                            locationShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,permission);
                            location=(grantResult == PackageManager.PERMISSION_GRANTED);
                        }

                        if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                            coarseLocationShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,permission);
                            coarseLocation=(grantResult == PackageManager.PERMISSION_GRANTED);
                        }
                    }

                    // denied permanently: the user has to grant it from the app settings
                    if( !phoneShowRationale && !locationShowRationale && !coarseLocationShowRationale
                            && (!phone || !location || !coarseLocation)) {
                        showSettingsDialog();
                        return;
                    }
                    refreshResource();
                    return;
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                break;
        }
        // Reached for any other request code, or after an exception inside the
        // PERMISSION_REQUEST_CODE case.
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    /**
     * Only a Settings button is added. It opens this app's details page and then dismisses the
     * dialog held in alert11.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.permissionStatement));
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        try {
                            marshmallowSetting();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        alert11.dismiss();
                    }
                });
        alert11=alertDialogBuilder.create();
        alert11.show();

        // Buttons
        Button positiveButton = alert11.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = alert11.getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.AppThemeColor));
        negativeButton.setTextColor(getResources().getColor(R.color.AppThemeColor));
    }

    /**
     * Opens the system app-details page for this package (a "package:" URI with the package name),
     * where permissions can be granted by hand.
     */
    private void marshmallowSetting(){
        try {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Records this instance in the static field on every resume. The permission request runs only
     * on the first resume of an instance, and only when one of the three permissions is missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        logInActivity=this;
        if(!onResumeCalledAlready) {
            onResumeCalledAlready=true;
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    ActivityCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
            {
                requestPermission();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The flag is written before super so it is part of the saved bundle that onCreate reads
        // back.
        outState.putBoolean(ON_RESUME_CALLED_PREFERENCE_KEY, onResumeCalledAlready);
        super.onSaveInstanceState(outState);
    }

    /**
     * Posts the number to ValidatePhone. Success sets signupNmberValidated; any other status
     * clears it and puts the server's message (or a prompt, if the field is now empty) on the
     * field. A network error leaves the flag unchanged, and errors while building the body are
     * swallowed.
     */
    private void ValidatePhoneNumber(String phoneNumber) {

        try {
        ValidateModel validateModel = new ValidateModel();
        validateModel.PhoneNumber = phoneNumber;
        final Gson gson = new Gson();
        String jsonBody = gson.toJson(validateModel);
        // Same request pattern as every call here: network work on the io scheduler, with
        // callbacks moved to the main thread so they can touch views.
        Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "ValidatePhone")
                .addJSONObjectBody(new JSONObject(jsonBody))
                .addHeaders("Content-type", "application/json")
                .build()
                .getJSONObjectObservable()
                .subscribeOn(Schedulers.io())
                .debounce(1300, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        String response = jsonObject.toString();
                        // A "[]" body, or one that fails to parse, is ignored, which also leaves
                        // signupNmberValidated unchanged.
                        if (response != null && !response.equals("[]")) {
                            try {
                                Gson gson = new Gson();
                                ValidateModel validateModel= gson.fromJson(response, ValidateModel.class);
                                if(validateModel.Status.equalsIgnoreCase("Success"))
                                {
                                    signupNmberValidated=true;
                                }
                                else
                                    {
                                        if(!StringUtils.isBlank(et_mobile_number.getText().toString()))
                                        et_mobile_number.setError(validateModel.Response.Message);
                                        else
                                        {
                                            et_mobile_number.setError("Enter Phone Number");
                                        }
                                        signupNmberValidated=false;
                                    }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable anError) {
                        String errorMessage = anError.getMessage();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        }catch (Exception ex)
        {
        }
    }

    /**
     * Phone login step: posts the typed digits as PhoneNumber to GetCountryCode. On Success it
     * builds the logInEntity field with the digits in Email, the server's CountryCode and an empty
     * Password, and sends it through registerInBackground as SignUpCountryCode. Any other status
     * reports a missing customer and unlocks the field.
     */
    private void GetCountryCode(String PhonenumberOrEmail ) {
        try {
            final ValidateModel validateModel = new ValidateModel();
            validateModel.PhoneNumber = PhonenumberOrEmail;
            final Gson gson = new Gson();
            String jsonBody = gson.toJson(validateModel);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCountryCode")
                    .addJSONObjectBody(new JSONObject(jsonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            String response = jsonObject.toString();
                            if (response != null && !response.equals("[]")) {
                                System.out.println("response getCountryCOde " + response);
                                try {
                                    Gson gson = new Gson();
                                    ValidateModel validateModel = gson.fromJson(response, ValidateModel.class);
                                    if (validateModel.Status.equalsIgnoreCase("Success")) {
                                        logInEntity= new LogInEntity();
                                        // Password is empty on the phone path; the number is
                                        // checked through Firebase verification instead.
                                        logInEntity.Password="";
                                        logInEntity.Email=edit_email_or_phone.getText().toString();
                                        logInEntity.CountryCode=validateModel.Response.CountryCode;
                                        logInEntity.DeviceType = "Android";
                                        logInEntity.LoginType = "email";

                                        try {
                                            logInEntity.DeviceBrand = android.os.Build.BRAND;
                                            logInEntity.DeviceModel = android.os.Build.MODEL;
                                            logInEntity.DeviceVersion = android.os.Build.VERSION.RELEASE;
                                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                            logInEntity.Version = pInfo.versionName;
                                            sharedPreferencesActivity.setCurrentAppVersion(logInEntity.Version);
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        logInEntity.Latitude = sharedPreferencesActivity.getLatitude();
                                        logInEntity.Longitude = sharedPreferencesActivity.getLongitude();

                                        if (MedicineMainActivity.isInternetConnected(LogInActivity.this)) {
                                            registerInBackground(logInEntity,"SignUpCountryCode");
                                        } else {
                                            sign_in2_pd.setVisibility(View.GONE);
                                            edit_email_or_phone.setEnabled(true);
                                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
                                        }


                                    } else {
                                        sign_in2_pd.setVisibility(View.GONE);
                                        edit_email_or_phone.setEnabled(true);
                                        // The inline error and the toast both say no customer has
                                        // this number, and the field is unlocked so the user can
                                        // correct it.
                                        edit_email_or_phone.setError("Customer doesn't exist.");
                                        Toast.makeText(LogInActivity.this,"Customer does not exist with this phone number.",Toast.LENGTH_SHORT).show();

                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Any network failure unlocks the field and hides the spinner so the user
                        // can retry.
                        @Override
                        public void onError(Throwable anError) {
                            String errorMessage = anError.getMessage();
                            sign_in2_pd.setVisibility(View.GONE);
                            edit_email_or_phone.setEnabled(true);
                            Toast.makeText(LogInActivity.this,"Try again..",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Exception ex) {
        }
    }

    /**
     * Posts the email to ValidateEmail. isFromLogin decides how the answer is read: on login a
     * Success status means no such customer exists, and on sign-up it means the email may be used
     * and sets signUpEmailValidated. Any other status means the email is already registered.
     */
    private void ValidateEmailId(String EmailId, boolean isFromLogin) {
        try {
            ValidateModel validateModel = new ValidateModel();
            validateModel.Email = EmailId;
            final Gson gson = new Gson();
            String jsonBody = gson.toJson(validateModel);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "ValidateEmail")
                    .addJSONObjectBody(new JSONObject(jsonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            String response = jsonObject.toString();
                            if (response != null && !response.equals("[]")) {
                                try {

                                    if (isFromLogin) {
                                        Gson gson = new Gson();
                                        ValidateModel validateModel = gson.fromJson(response, ValidateModel.class);
                                        // "Success" means the email is still free, so no such customer exists
                                        if (validateModel.Status.equalsIgnoreCase("Success")) {
                                            sign_in2_pd.setVisibility(View.GONE);
                                            edit_email_or_phone.setEnabled(true);
                                            edit_email_or_phone.setError("Customer doesn't exist.");
                                            Toast.makeText(LogInActivity.this,"Customer does not exist with this email Id.",Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The customer exists, so the password form replaces
                                            // the identifier form and gets focus with the keyboard
                                            // forced open. The identifier field stays locked.
                                            showKeyboard(getApplicationContext());
                                            email_password_layout.setVisibility(View.VISIBLE);
                                            email_phone_layout.setVisibility(View.GONE);
                                        }

                                    } else  //Sign Up
                                        {

                                        Gson gson = new Gson();
                                        ValidateModel validateModel = gson.fromJson(response, ValidateModel.class);
                                        if (validateModel.Status.equalsIgnoreCase("Success")) {
                                            signUpEmailValidated = true;
                                        } else {
                                            // The server's message appears both on the field and
                                            // as a toast. The flag is cleared so the sign-up
                                            // button refuses to go on.
                                            username_signUp.setError(validateModel.Response.Message);
                                            Toast.makeText(LogInActivity.this,validateModel.Response.Message,Toast.LENGTH_SHORT).show();
                                            signUpEmailValidated = false;

                                        }
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable anError) {
                            String errorMessage = anError.getMessage();
                            // Only the login path restores the UI here. A sign-up check that fails
                            // on the network leaves signUpEmailValidated as it was.
                            if (isFromLogin) {
                                sign_in2_pd.setVisibility(View.GONE);
                                edit_email_or_phone.setEnabled(true);
                                Toast.makeText(LogInActivity.this,"Try again..",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Exception ex) {
        }


    }

    /**
     * Both start false and change only from server answers in ValidatePhoneNumber and
     * ValidateEmailId; the sign-up button requires both to be true.
     */
    boolean signupNmberValidated, signUpEmailValidated;

    public void showKeyboard(Context ctx) {
        // Forces the soft keyboard open with SHOW_FORCED through the password field's window
        // token, then moves focus to that field.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(edit_email_password.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        edit_email_password.requestFocus();

    }


    private static final String TAG = "PhoneAuthActivity";

    private static final String KEY_VERIFY_IN_PROGRESS = "key_verify_in_progress";

    public FirebaseAuth mAuth;



    /**
     * Set once a verification request has been handed to Firebase, and cleared by the completed
     * and failed callbacks.
     */
    private boolean mVerificationInProgress = false;

    /**
     * Filled in onCodeSent and sent to FirebaseVerifyNumber as the verificationId extra.
     */
    private String mVerificationId;

    public PhoneAuthProvider.ForceResendingToken mResendToken;

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;

    /**
     * Only STATE_CODE_SENT and STATE_VERIFY_SUCCESS trigger anything in updateUI; the other states
     * fall through the switch.
     */
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CODE_SENT = 2;
    private static final int STATE_VERIFY_FAILED = 3;
    private static final int STATE_VERIFY_SUCCESS = 4;
    private static final int STATE_SIGNIN_FAILED = 5;
    private static final int STATE_SIGNIN_SUCCESS = 6;
    private String ON_RESUME_CALLED_PREFERENCE_KEY="onResumeCalled";
    /**
     * Public static field holding the SMS code taken from an auto-verified credential in
     * update_verificationSuccess.
     */
    public static String otp_number;


    /**
     * Asks Firebase to send a code to phoneNumber with a 60-second timeout, bound to this activity
     * and reporting to mCallbacks. Callers pass country code and number joined, such as
     * "+15550100". If the call throws, the trace is printed and the in-progress flag stays as it
     * was.
     */
    private void startPhoneNumberVerification(String phoneNumber)
    {
        try {

            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber,        // Phone number to verify
                    60,                 // Timeout duration
                    TimeUnit.SECONDS,   // Unit of timeout
                    this,               // Activity (for callback binding)
                    mCallbacks);        // OnVerificationStateChangedCallbacks
            mVerificationInProgress = true;


        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    public static PhoneAuthCredential credential_phn;
    /**
     * All updateUI overloads funnel into the three-argument one, filling the missing user or
     * credential with null.
     */
    private void updateUI(int uiState) {
        updateUI(uiState, mAuth.getCurrentUser(), null);
    }

    private void updateUI(FirebaseUser user) {
        if (user != null) {
            updateUI(STATE_SIGNIN_SUCCESS, user);
        } else {
            updateUI(STATE_INITIALIZED);
        }
    }

    private void updateUI(int uiState, FirebaseUser user) {
        updateUI(uiState, user, null);
    }

    private void updateUI(int uiState, PhoneAuthCredential cred) {
        updateUI(uiState, null, cred);
    }

    /**
     * cred is non-null only on the VERIFY_SUCCESS path, which arrives from onVerificationCompleted
     * through the credential overload.
     */
    private void updateUI(int uiState, FirebaseUser user, PhoneAuthCredential cred) {
        switch (uiState) {
            case STATE_CODE_SENT:
                update_code_sent();
                break;
            case STATE_VERIFY_SUCCESS:
                //Verification has succeeded, now sign in
                update_verificationSuccess(cred);

                break;


        }
    }
    /********  FIREBASE  ************begin*/

    private void update_code_sent() {
        // Unlocks the identifier field and opens FirebaseVerifyNumber with the serialized
        // logInEntity field, the verification id, PhoneVerifiedFalse and isLogin. These fields
        // must be set before the code is sent; the sign-up button, GetCountryCode and
        // LoginCustomer each set logInEntity first.
        sign_in2_pd.setVisibility(View.GONE);
        edit_email_or_phone.setEnabled(true);

        Intent intent= new Intent(getApplicationContext(), FirebaseVerifyNumber.class);
        intent.putExtra("loginString", gson.toJson(logInEntity));
        intent.putExtra("verificationId", mVerificationId);
        intent.putExtra("PhoneVerifiedFalse", PhoneVerifiedFalse);
        intent.putExtra("isLogin", isLogin);
        startActivity(intent);

        Toast.makeText(getApplicationContext(), getString(R.string.code_sent), Toast.LENGTH_SHORT).show();


    }

    private void update_verificationSuccess(PhoneAuthCredential cred) {
        // An auto-retrieved SMS code is handed to the code screen. Without a code (instant
        // verification), a login flow calls LoginCustomer with the logInEntity field, while
        // sign-up does nothing here.
        if (cred.getSmsCode() != null) {

            otp_number = cred.getSmsCode();//it will give you otp string
            try {
                // cInput is used only when non-null. If the code screen has not set it yet, the
                // code is kept only in otp_number.
                if (FirebaseVerifyNumber.cInput != null) {
                    FirebaseVerifyNumber.cInput.setCode(otp_number);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else
            {
            if (isLogin) {
                LoginCustomer(logInEntity, false);
            }
        }

    }
    /********  FIREBASE  ************end*/

    private Gson gson= new Gson();
    /**
     * Posts the request to RegisterCustomer. On Success it saves the returned customer through
     * addToken and goes home; any other status shows the server's message. onError makes no change
     * to the screen.
     */
    public void RegisterCustomer(LogInEntity logInEntity) {

        try {
            final Gson gson = new Gson();
            String jsonBody = gson.toJson(logInEntity);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "RegisterCustomer")
                    .addJSONObjectBody(new JSONObject(jsonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            String response = jsonObject.toString();
                            if (response != null && !response.equals("[]")) {
                                System.out.println("response registerCustomer " + response);
                                try {
                                    Gson gson = new Gson();
                                    LogInEntity logInEntity = gson.fromJson(response, LogInEntity.class);


                                    if (logInEntity.Status.equalsIgnoreCase("Success")) {
                                        // Same setUpdateDb argument as LoginCustomer's success
                                        // path, written before the customer is saved.
                                        sharedPreferencesActivity.setUpdateDb(8);
                                        addToken(logInEntity.Response);

                                        navigateToHomeScreen();
                                    } else {
                                        if (alert != null && alert.isShowing()) alert.dismiss();

                                        sign_in_pd.setVisibility(View.GONE);

                                        Toast.makeText(LogInActivity.this, logInEntity.Response.Message, Toast.LENGTH_SHORT).show();

                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable anError) {
                            String errorMessage = anError.getMessage();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Exception ex) {
        }
    }

    /**
     * Set when a non-Facebook login finds the phone unverified; update_code_sent forwards it as
     * the PhoneVerifiedFalse extra.
     */
    boolean PhoneVerifiedFalse;
    /**
     * Posts the request to CustomerLogin and acts on the answer. Success saves the customer with
     * addToken, then either goes home for a verified phone or continues to phone verification.
     * Another status shows the server message, and a network error hides the progress and asks the
     * user to retry.
     */
    private void LoginCustomer(LogInEntity logInEntity1, final boolean fromFbLogin) {
        try {
            final Gson gson = new Gson();
            String jsonBody = gson.toJson(logInEntity1);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "CustomerLogin")
                    .addJSONObjectBody(new JSONObject(jsonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            String response = jsonObject.toString();
                            if (response != null && !response.equals("[]")) {
                                System.out.println("response CustomerLogin " + response);
                                try {
                                    Gson gson = new Gson();
                                    LogInEntity logInEntity = gson.fromJson(response, LogInEntity.class);


                                    if (logInEntity.Status.equalsIgnoreCase("Success")) {
                                        sharedPreferencesActivity.setUpdateDb(8);
                                        addToken(logInEntity.Response);
                                        // A verified phone sets IsVerifiedPhoneNumber and finishes
                                        // into HomeScreen.
                                        if (logInEntity.Response.IsPhoneVerified) {
                                            app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                                            SharedPreferences.Editor preferencesEditor = app_preference.edit();
                                            preferencesEditor.putBoolean("IsVerifiedPhoneNumber", true);
                                            preferencesEditor.commit();
                                            navigateToHomeScreen();
                                        } else {
                                            // Facebook logins open FirebaseVerifyNumber directly
                                            // with the request that was sent, not the server's
                                            // reply. Other logins keep the reply in the
                                            // logInEntity field and verify its CountryCode +
                                            // PhoneNumber here, so update_code_sent later sends
                                            // the reply on.
                                            if(fromFbLogin)
                                            {
                                                Intent intent= new Intent(getApplicationContext(), FirebaseVerifyNumber.class);
                                                intent.putExtra("loginString", gson.toJson(logInEntity1));
                                                intent.putExtra("PhoneVerifiedFalse", true);
                                                startActivity(intent);
                                            }
                                            else
                                            {
                                                PhoneVerifiedFalse=true;
                                                LogInActivity.this.logInEntity=logInEntity.Response;
                                                String phoneNoString = logInEntity.Response.CountryCode + logInEntity.Response.PhoneNumber;
                                                startPhoneNumberVerification(phoneNoString);
                                            }

                                        }

                                    } else {
                                        if (alert != null && alert.isShowing()) alert.dismiss();
                                        sign_in_pd.setVisibility(View.GONE);
                                        Toast.makeText(LogInActivity.this, logInEntity.Response.Message, Toast.LENGTH_SHORT).show();


                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable anError) {
                            String errorMessage = anError.getMessage();
                            if (alert != null && alert.isShowing()) alert.dismiss();
                            sign_in_pd.setVisibility(View.GONE);
                            Toast.makeText(LogInActivity.this, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Exception ex) {
        }
    }

    /**
     * Syncs saved addresses: posts the customer id with the stored tick value. On Success it
     * clears the local address table, saves each returned address, stores the new tick and
     * continues with GetAllCategories. A failure status, a parse error or a network error goes
     * straight home. Uses db from addToken.
     */
    public void getAllAddressFromServer(final String customerId) {

        try {

            Hashtable<String, Object> hashtable = new Hashtable<>();
            hashtable.put("customerid", customerId);
            hashtable.put("LastUpdatedTimeTicks", sharedPreferencesActivity.getAddressListLastTimeTicks());
            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            final String jasonBody = gson.toJson(hashtable);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetCustomerAddress")
                    .addJSONObjectBody(new JSONObject(jasonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {

                            if (jsonObject != null) {
                                try {
                                    AddressResponse addressResponse = gson.fromJson(jsonObject.toString(), AddressResponse.class);
                                    ArrayList<AddAdressEntity> addAdressEntityArrayList = new ArrayList<>();
                                    if (addressResponse.Status.equalsIgnoreCase("Success")) {
                                        addAdressEntityArrayList = addressResponse.Response.Address;
                                        // The clear happens before the size check, so a Success
                                        // with zero addresses empties the local table.
                                        db.removeAddressFromDb();

                                        if (addAdressEntityArrayList.size() > 0) {

                                            for (int i = 0; i < addAdressEntityArrayList.size(); i++) {
                                                AddAdressEntity addAdressEntity = new AddAdressEntity();
                                                addAdressEntity.Address1 = addAdressEntityArrayList.get(i).Address1;
                                                addAdressEntity.City = addAdressEntityArrayList.get(i).City;
                                                addAdressEntity.Country = addAdressEntityArrayList.get(i).Country;
                                                addAdressEntity.PhoneNumber = addAdressEntityArrayList.get(i).PhoneNumber;
                                                addAdressEntity.Latitude = addAdressEntityArrayList.get(i).Latitude;
                                                addAdressEntity.Longitude = addAdressEntityArrayList.get(i).Longitude;
                                                addAdressEntity.Country = addAdressEntityArrayList.get(i).Country;
                                                addAdressEntity.Address2 = addAdressEntityArrayList.get(i).Address2;
                                                addAdressEntity.Landmark = addAdressEntityArrayList.get(i).Landmark;
                                                addAdressEntity.LocationName= addAdressEntityArrayList.get(i).LocationName;
                                                addAdressEntity.ZipPostalCode = addAdressEntityArrayList.get(i).ZipPostalCode;
                                                addAdressEntity.AddressCategory = addAdressEntityArrayList.get(i).AddressCategory;
                                                addAdressEntity.Company = addAdressEntityArrayList.get(i).Company;
                                                addAdressEntity.StateProvinceId = addAdressEntityArrayList.get(i).StateProvinceId;
                                                addAdressEntity.FaxNumber = addAdressEntityArrayList.get(i).FaxNumber;
                                                addAdressEntity.CustomAttributes = addAdressEntityArrayList.get(i).CustomAttributes;
                                                addAdressEntity.CreatedOnUtc = addAdressEntityArrayList.get(i).CreatedOnUtc;
                                                addAdressEntity.AddressId = addAdressEntityArrayList.get(i).AddressId;



                                                mainActivity.saveAdditionalAddress(LogInActivity.this, addAdressEntity, false);
                                            }

                                        }
                                        // The tick is saved only after every address is written.
                                        // An exception while saving goes home with the old tick,
                                        // so the next sync asks from the same point again.
                                        sharedPreferencesActivity.setAddressListLastTimeTicks(addressResponse.Response.LastUpdatedTimeTicks);
                                        GetAllCategories();
                                    } else {
                                        if (alert != null && alert.isShowing()) alert.dismiss();
                                        navigateToHomeScreen();
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (alert != null && alert.isShowing()) alert.dismiss();
                                    navigateToHomeScreen();
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (alert != null && alert.isShowing()) alert.dismiss();
                            navigateToHomeScreen();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Posts the stored health-issue tick to GetHealthIssues. On Success it stores the new tick,
     * saves the categories under "HealthIssuesType" and continues with loadManufacturers;
     * otherwise it goes home.
     */
    private void GetAllCategories() {
        try {
            Hashtable<String, Object> hashtableOuter = new Hashtable<>();
            hashtableOuter.put("LastUpdatedTimeTicks", sharedPreferencesActivity.getHealthIssuesMainLastUpdatedTimeTicks());
            String jasonBody = gson.toJson(hashtableOuter);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetHealthIssues")
                    .addJSONObjectBody(new JSONObject(jasonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            String response = jsonObject.toString();
                            if (response != null && !response.equals("[]")) {
                                try {
                                    Gson gson = new Gson();
                                    CategoryHomeScreenEntity categoryEntity = gson.fromJson(response, CategoryHomeScreenEntity.class);
                                    if (categoryEntity.Status.equalsIgnoreCase("Success")) {

                                        sharedPreferencesActivity.setHealthIssuesMainLastUpdatedTimeTicks(categoryEntity.Response.LastUpdatedTimeTicks);
                                        bookMEDSDBHelper.addUpdateHealthissuesHomeToDb(categoryEntity.Response.categories, "HealthIssuesType");
                                        loadManufacturers();

                                    } else {
                                        if (alert != null && alert.isShowing()) alert.dismiss();
                                        navigateToHomeScreen();
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (alert != null && alert.isShowing()) alert.dismiss();
                                    navigateToHomeScreen();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable anError) {
                            String errorMessage = anError.getMessage();
                            // A network error goes home without dismissing the dialog here;
                            // onPause dismisses it as the screen is left.
                            navigateToHomeScreen();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception ex) {
        }
    }

    /**
     * Starts HomeScreen and finishes this screen so it leaves the back stack. It is also the exit
     * of most failure branches in the sync chain.
     */
    public void navigateToHomeScreen() {
        try {
            startActivity(new Intent(LogInActivity.this, HomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Fetches the first page of five manufacturers from the stored tick, saves them and the new
     * tick, then continues with GetTopSellingProducts. Any other status, a parse error or a
     * network error goes home.
     */
    private void loadManufacturers() {
        try {
            Hashtable<String, Object> hashtableproducts = new Hashtable<>();
            hashtableproducts.put("LastUpdatedTimeTicks", sharedPreferencesActivity.getManufacturersLastTimeTicks());
            hashtableproducts.put("PageNumber", 1);
            hashtableproducts.put("PageSize", 5);
            final String jasonBody = gson.toJson(hashtableproducts);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetManufacturers")
                    .addJSONObjectBody(new JSONObject(jasonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {

                                try {
                                    Gson gson = new GsonBuilder()
                                            .disableHtmlEscaping()
                                            .create();
                                    ManufacturersModel manufacturersModel = gson.fromJson(jsonObject.toString(), ManufacturersModel.class);

                                    if (!StringUtils.isBlank(jsonObject.toString())) {
                                        if (manufacturersModel.Status.equalsIgnoreCase("Success")) {
                                            sharedPreferencesActivity.setManufacturersTopLastTimeTicks(manufacturersModel.Response.lastUpdatedTimeTicks);
                                            bookMEDSDBHelper.addUpdateHomeManufacturersToDb(manufacturersModel.Response.manufacturerModels);
                                            GetTopSellingProducts();

                                        } else {
                                            if (alert != null && alert.isShowing()) alert.dismiss();
                                            navigateToHomeScreen();

                                        }

                                    } else {
                                        if (alert != null && alert.isShowing()) alert.dismiss();
                                        navigateToHomeScreen();

                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (alert != null && alert.isShowing()) alert.dismiss();
                                    navigateToHomeScreen();

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (alert != null && alert.isShowing()) alert.dismiss();
                            navigateToHomeScreen();


                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*top-selling-start*/
    public void GetTopSellingProducts() {
        // A GET with no body. Success saves the top sellers and continues. Unlike the other steps,
        // a network error here still moves on to GetNewlyAddedPoducts instead of going home.
        try {
            String url = MedicineMainActivity.TEST_API + "GetTopSellerProducts";
            Rx2AndroidNetworking.get(url)
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    Gson gson = new GsonBuilder()
                                            .disableHtmlEscaping()
                                            .create();
                                    CategoriesResponseEntity categoriesResponseEntity = gson.fromJson(jsonObject.toString(), CategoriesResponseEntity.class);
                                    if (!StringUtils.isBlank(jsonObject.toString())) {
                                        if (categoriesResponseEntity.Status.equalsIgnoreCase("Success")) {
                                            bookMEDSDBHelper.AddUpdateTopSellerProducts(categoriesResponseEntity.Response);
                                            GetNewlyAddedPoducts();

                                        } else {
                                            if (alert != null && alert.isShowing()) alert.dismiss();
                                            navigateToHomeScreen();
                                        }
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    navigateToHomeScreen();

                                }
                            } else {
                                if (alert != null && alert.isShowing()) alert.dismiss();
                                navigateToHomeScreen();

                            }
                        }

                        @Override
                        public void onError(Throwable anError) {
                            String errorMessage = anError.getMessage();
                            if (alert != null && alert.isShowing()) alert.dismiss();
                            // The chain continues even though this step failed, so HomeScreen is
                            // reached with the top sellers left as they were.
                            GetNewlyAddedPoducts();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /*top-selling-end*/

    /*discover-more-start*/
    public void GetNewlyAddedPoducts() {
        // Last step of the chain: asks for ten newly added products from page 1, saves them and
        // opens HomeScreen itself. Every other outcome goes through navigateToHomeScreen.
        try {
            Hashtable<String, Object> hashtableproducts = new Hashtable<>();
            hashtableproducts.put("PageSize", 10);
            hashtableproducts.put("PageNumber", 1);
            Gson gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
            final String jasonBody = gson.toJson(hashtableproducts);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetNewlyAddedProducts")
                    .addJSONObjectBody(new JSONObject(jasonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    Gson gson = new GsonBuilder()
                                            .disableHtmlEscaping()
                                            .create();
                                    DiscoverMoreModel discoverMoreModel = gson.fromJson(jsonObject.toString(), DiscoverMoreModel.class);
                                    if (!StringUtils.isBlank(jsonObject.toString())) {
                                        if (discoverMoreModel.Status.equalsIgnoreCase("Success")) {
                                            bookMEDSDBHelper.AddUpdateNewlyAddedProducts(discoverMoreModel.Response.productModels);
                                            // Same effect as navigateToHomeScreen, written out
                                            // inline: HomeScreen starts in a new task and this
                                            // screen finishes.
                                            startActivity(new Intent(LogInActivity.this, HomeScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                            finish();
                                        } else {
                                            if (alert != null && alert.isShowing()) alert.dismiss();
                                            navigateToHomeScreen();
                                        }
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    navigateToHomeScreen();
                                }
                            } else {
                                if (alert != null && alert.isShowing()) alert.dismiss();
                                navigateToHomeScreen();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (alert != null && alert.isShowing()) alert.dismiss();
                            navigateToHomeScreen();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /*discover-more-end*/

    /*reminders-start*/

    public void getPillReminders(final String customerId) {

        // First step of the sync chain, which runs reminders, articles, addresses, health issues,
        // manufacturers, top sellers and newly added products, then HomeScreen. Each reminder's
        // slots are saved and each slot gets an alarm through setAlarm. A network error goes home
        // first and only then parses the error body.
        try {


            Hashtable<String, Object> hashtableOuter = new Hashtable<>();
            hashtableOuter.put("customerid", customerId);
            hashtableOuter.put("lastUpdatedTimeTicks", sharedPreferencesActivity.getPillReminderLastTimeTick());
            String jasonBody = gson.toJson(hashtableOuter);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetPillReminder")
                    .addJSONObjectBody(new JSONObject(jasonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {

                                try {
                                    PillReminderResponse pillReminderResponse = gson.fromJson(jsonObject.toString(), PillReminderResponse.class);

                                    if (pillReminderResponse.Status.equalsIgnoreCase("Success")) {


                                        // The tick is stored before the reminders are saved, so an
                                        // exception while saving still moves the tick forward
                                        // before the catch goes home.
                                        sharedPreferencesActivity.setPillReminderLastTimeTick(pillReminderResponse.Response.lastUpdatedTimeTicks);

                                        if (pillReminderResponse.Response.pillReminder.size() > 0) {
                                            // Reminders are saved as one batch, then each
                                            // reminder's slots in a separate call with true as the
                                            // second argument, and only then is an alarm set for
                                            // each slot.
                                            bookMEDSDBHelper.addUpdatePillRemindersToDb(pillReminderResponse.Response.pillReminder);
                                            for (int i = 0; i < pillReminderResponse.Response.pillReminder.size(); i++) {
                                                bookMEDSDBHelper.addUpdatePillReminderSlotsToDb(pillReminderResponse.Response.pillReminder.get(i).PillReminderSlots,true);


                                                for (int j = 0; j < pillReminderResponse.Response.pillReminder.get(i).PillReminderSlots.size(); j++) {
                                                    PillReminderSlot pillReminderSlot = pillReminderResponse.Response.pillReminder.get(i).PillReminderSlots.get(j);
                                                    setAlarm(pillReminderSlot);
                                                }

                                            }

                                        }


                                        // Reached after all slots of all reminders are processed,
                                        // and also when the reminder list is empty.
                                        getArtcles(customerId);


                                    } else {
                                        if (alert != null && alert.isShowing()) alert.dismiss();
                                        navigateToHomeScreen();


                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (alert != null && alert.isShowing()) alert.dismiss();
                                    navigateToHomeScreen();
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Navigation happens first. Only a server-side ANError with a
                                // non-zero code has its body parsed into ErrorEntity afterwards.
                                navigateToHomeScreen();

                                if (e instanceof ANError) {
                                    ANError anError = (ANError) e;
                                    if (anError.getErrorCode() != 0) {
                                        // received ANError from server
                                        ErrorEntity errorEntity = gson.fromJson(anError.getErrorBody(), ErrorEntity.class);
                                    }
                                }
                            } catch (Exception ex1) {

                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });


        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /*reminders-end*/

    /*articles-start*/

    public void getArtcles(final String customerId) {
        // Posts the customer id, the stored article tick and zero for both article and category
        // id. On Success it stores the tick, saves each article one by one and continues with
        // getAllAddressFromServer.
        try {
            Hashtable<String, Object> hashtableOuter = new Hashtable<>();
            hashtableOuter.put("customerid", customerId);
            hashtableOuter.put("LastUpdatedTimeTicks", sharedPreferencesActivity.getArticleLastTimeTicks());
            hashtableOuter.put("ArticleId", 0);
            hashtableOuter.put("CategoryId", 0);
            String jasonBody = gson.toJson(hashtableOuter);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetArticles")
                    .addJSONObjectBody(new JSONObject(jasonBody))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            if (jsonObject != null) {

                                try {
                                    ArticleResponse articleResponse = gson.fromJson(jsonObject.toString(), ArticleResponse.class);
                                    if (articleResponse.Status.equalsIgnoreCase("Success")) {
                                        sharedPreferencesActivity.setArticleLastTimeTicks(articleResponse.Response.LastUpdatedTimeTicks);
                                        // Articles are written one call per entry in list order;
                                        // an exception partway through leaves the earlier ones
                                        // saved and goes home.
                                        for (int i = 0; i < articleResponse.Response.articles.size(); i++) {
                                            bookMEDSDBHelper.addUpdateArticlesToDb(articleResponse.Response.articles.get(i));
                                        }
                                        getAllAddressFromServer(customerId);
                                    } else {
                                        if (alert != null && alert.isShowing()) alert.dismiss();
                                        navigateToHomeScreen();

                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (alert != null && alert.isShowing()) alert.dismiss();
                                    navigateToHomeScreen();
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorMessage = e.getMessage();
                            navigateToHomeScreen();

                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /*articles-end*/

    public void setAlarm(PillReminderSlot pillReminderSlot) {
        // Schedules a one-shot broadcast to AlarmReceiver 15 minutes before a future reminder
        // slot. Day and Time are joined with a space and parsed with the fixed pattern below. A
        // parse error, a non-numeric Id or any other exception is printed and no alarm is set.
        try {

            // Day must carry the date, a literal T and a 24-hour time with seconds, and Time must
            // be a 12-hour time followed by AM or PM, matching the pattern's two halves.
            String dateString = pillReminderSlot.Day + " " + pillReminderSlot.Time;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss hh:mm aa", Locale.ENGLISH);
            Date slotDate = sdf.parse(dateString);
            Calendar slotCalendar = Calendar.getInstance();
            slotCalendar.setTime(slotDate);
            Date currentDate = new Date();
            // Slots at or before the current moment get no alarm.
            if (slotDate.after(currentDate)) {
                //here set the pending intent with current date and time
                int day = slotCalendar.get(Calendar.DAY_OF_MONTH);
                int month = slotCalendar.get(Calendar.MONTH);
                int year = slotCalendar.get(Calendar.YEAR);
                int hr = slotCalendar.get(Calendar.HOUR_OF_DAY);
                int min = slotCalendar.get(Calendar.MINUTE);

                Intent dialogIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                dialogIntent.putExtra("slotId", pillReminderSlot.Id);
                dialogIntent.putExtra("From","PillReminder");
                // The request code is the slot id plus 10254, one per slot: id "7" gives 10261. An
                // alarm set again for the same slot therefore replaces its earlier one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(pillReminderSlot.Id) + 10254, dialogIntent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager1 = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);


                // For a slot at 08:30 AM this builds 08:15 AM on the slot's day. The date and AM_PM
                // are applied first, then hour and minute are set and 15 minutes are subtracted.
                Calendar cal1 = Calendar.getInstance();

                // Seconds and milliseconds are zeroed so the alarm falls exactly on the minute.
                cal1.set(Calendar.SECOND, 0);
                cal1.set(Calendar.MILLISECOND, 0);
               cal1.set(Calendar.DAY_OF_MONTH, day);
               cal1.set(Calendar.MONTH, month);
               cal1.set(Calendar.YEAR, year);


                // AM_PM is chosen from the Time text, but HOUR_OF_DAY, set right after, uses the
                // 24-hour hour read from the parsed slot.
                if (pillReminderSlot.Time.contains("AM")) {
                    cal1.set(Calendar.AM_PM, Calendar.AM);
                } else {
                    cal1.set(Calendar.AM_PM, Calendar.PM);
                }
                cal1.set(Calendar.HOUR_OF_DAY, hr);
                cal1.set(Calendar.MINUTE, min);
                // remind 15 minutes before the slot
               cal1.add(Calendar.MINUTE, -15);
                // RTC_WAKEUP fires at that wall-clock time even while the device sleeps. For a
                // slot less than 15 minutes away the time is already past, and AlarmManager
                // delivers such an alarm at once.
                alarmManager1.setExact(AlarmManager.RTC_WAKEUP, cal1.getTimeInMillis(), pendingIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Downloads an image over HTTPS, following redirects, and decodes it to a bitmap. It
     * re-encodes the bitmap as JPEG at quality 100 and turns the bytes into Base64. doInBackground
     * returns null, and URL or network errors are printed.
     */
    private class getProfilePic extends AsyncTask {
        String url;

        public getProfilePic(String img_url) {
            url = img_url;

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            try {
                URL url1 = new URL(url);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url1.openConnection();

                // setFollowRedirects is static and applies to every HttpURLConnection in the
                // process; the instance flag on the next line covers this connection.
                HttpsURLConnection.setFollowRedirects(true);
                urlConnection.setInstanceFollowRedirects(true);


                InputStream is = urlConnection.getInputStream();

                Bitmap bitmap = BitmapFactory.decodeStream(is);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                String base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
            } catch (MalformedURLException e2) {
                e2.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
