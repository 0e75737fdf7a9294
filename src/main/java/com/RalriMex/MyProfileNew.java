/*
 * Shows the signed-in user's stored profile on an Android screen: name, phone, email, gender,
 * birth date, blood group, height and weight, plus blood pressure and BMI cards coloured by
 * category. onCreate reads every value once from the UserKeyDetails record returned by
 * MedicineMainActivity.getTokenFromDb and writes it into views. calculatebmi must run after the
 * height and weight text views are filled, because it reads its inputs back from them. The chosen
 * display units live in shared preferences under HeightUnit and WeightUnit, and default to cm and
 * kg the first time the screen shows a value. The toolbar's next item opens ProfileEdit, and back
 * either finishes or returns to HomeScreen.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.ActivityDetails;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.ActivityUserEntity;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.apache.commons.lang3.StringUtils;

/**
 * All setup runs inside one try block in onCreate, so an exception at any step stops the remaining
 * views from being filled but keeps the screen open with whatever was set so far.
 */
public class MyProfileNew extends AppCompatActivity {
    Spinner stateSpinner, bloodGroupSpinner, countrySpinner;
    TextView Profile_name;
    RobotoTextView txt_dob,text_height, text_weight, txt_bloodGroup, txt_gender,
            version_name,systolic_index, diastolic_index;
    CardView card_bloodPressure, card_bmi;
    RobotoTextView Profile_email, tv_systolic, tv_diastolic, bloodpresure_status, tv_height, tv_weight,height_index,
            weight_index, bodymass_index_status;
    Button Submitbutton, done_button;
    ImageView image_fullprofile_edit;
    Uri selectedImageUri, currentImageUri;
    BookMEDSDBHelper db;
    private RobotoTextView tv_phoneNumber;
    RelativeLayout Relative_bloodgroup, bp_circle_layout, bmi_circle_layout, full_bloodpresure_relative,
            full_bmi_relative;
    /**
     * BMI from the last calculatebmi run, rounded to one decimal; it stays 0 until that method
     * runs.
     */
    private double bmi;
    /**
     * Height in centimetres and weight in kilograms, parsed by calculatebmi from tv_height and
     * tv_weight; each stays 0 while its text is empty or the literal "null".
     */
    private double valueheight, valueweight;
    View bp_devider;
    AlertDialog alert;
    ImageView image_view_profile;
    ImageButton profile_name_edit, profile_email_edit, profile_phone_no_edit, address_closeicon,
            health_closeicon, profile_email_adress_edit;
    String filename = null;
    String imagePath = null;
    byte[] imageInByte = null;
    String profilename = null;
    String profilephoneno = null;
    String profileemail = null;
    String profileaddress = null;
    String profilecountry = null;
    String profilestate = null;
    String profilecity = null;
    String profilelandmark = null;
    String profilepincode = null;
    String profileemergencycontact = null;
    String imageInString = null;
    String txtdiastolic = null;
    String tvsystolic = null;
    String tvdiastolic = null;
    String systolicindex = null;
    String tvheight = null;
    String tvweight = null;
    String heightindex = null;
    String weightindex = null;
    ActionBar actionBar;
    String condition;
    int conditionColor;
    String AppThemeColor = null;
    String json = null;
    Bitmap bitmap;
    String profilePicture = null;
    private RobotoTextView titleTextV;
    RelativeLayout backLayout, phnLayout;
    private RobotoTextView nextButton;
    ImageView backButton;
    /**
     * Set from the launching Intent's FromNotifications extra, false when absent; onBackPressed
     * uses it to pick between finishing and opening HomeScreen.
     */
    private boolean FromNotifications;
    MedicineMainActivity mainActivity = null;
    private static int SELECT_FILE_CAMERA = 1;
    private static int SELECT_FILE_GALLERY = 2;
    final int PIC_CROP = 3;
    UserKeyDetails userKeyDetails = null;
    ActivityDetails activityDetails = null;
    ActivityEntity activityInfo = null;
    ActivityUserEntity activityUser = null;
    private String imgOrient;
    String userGuid = null;
    boolean isLive = false;
    String imageBitmap = null;
    String imagepath = null;
    String mCurrentPhotoPath = null;
    /**
     * Used for pound values: at most one fraction digit, at least one integer digit, always with
     * '.' as separator, so 70 kg shown in pounds becomes "154.3".
     */
    DecimalFormat oneDecimalFormat;

    public static final String MyPREFERENCES = null;
    /**
     * Holds the HeightUnit and WeightUnit choices that decide how height and weight text is shown.
     */
    SharedPreferences app_preference = null;

    //blood pressure values
    int systolicValue = 0;
    /**
     * Whole-number readings derived in onCreate; 0 stands for a missing reading and hides the
     * blood pressure card.
     */
    int diastolicValue = 0;

    @SuppressLint("RtlHardcoded")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {

            // Brings back the photo path kept under currentImagePath when the activity is
            // recreated after being destroyed.
            mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
        }
        try {
            setContentView(R.layout.activity_profile);
            mainActivity = new MedicineMainActivity();
            isLive = mainActivity.isInternetConnected(this);
            // Every profile value on this screen comes from this single record; if it is null the
            // next line throws and the outer catch skips all remaining setup.
            userKeyDetails = mainActivity.getTokenFromDb(this);
            userGuid = userKeyDetails.getUserid();
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            // The default title is switched off so the inflated titleview layout set below is the
            // only title, drawn in white.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(getApplicationContext());
            @SuppressLint("InflateParams") View customView = inflator.inflate(R.layout.titleview, null);
            //get the title
            @SuppressLint("ResourceType") final TextView titlebar = customView.findViewById(R.id.title);
            titlebar.setTextColor(getResources().getColor(R.color.white));
            titlebar.setText(getResources().getString(R.string.profile));
            getSupportActionBar().setCustomView(customView);
            // The '.' separator is forced below so the pound text looks the same under locales
            // that use a comma.
            oneDecimalFormat = new DecimalFormat("####0.#");
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
            decimalFormatSymbols.setDecimalSeparator('.');
            oneDecimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            phnLayout = findViewById(R.id.nameLayout);
            dynamicToolbarColor();

            profilePicture = userKeyDetails.getprofilePicture();
            Intent fromValue = getIntent();
            //getting the notification status
            FromNotifications = fromValue.getBooleanExtra("FromNotifications", false);
            txt_dob = findViewById(R.id.txt_dob);
            text_height = findViewById(R.id.text_height);
            text_weight = findViewById(R.id.text_weight);
            txt_bloodGroup = findViewById(R.id.txt_bloodGroup);
            txt_gender = findViewById(R.id.txt_gender);
            version_name = findViewById(R.id.version_name);
            //getting the version name
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // If the package lookup failed, pInfo is still null here and this line throws, which
            // the outer catch absorbs, leaving every later view unfilled.
            String version = pInfo.versionName;
            //setting version name to textview
            version_name.setText(getResources().getString(R.string.versionname) +" "+ version);

            systolic_index = findViewById(R.id.systolic_index);
            diastolic_index = findViewById(R.id.diastolic_index);
            card_bloodPressure = findViewById(R.id.card_bloodPressure);
            card_bmi = findViewById(R.id.card_bmi);
            tv_systolic = findViewById(R.id.tv_systolic);
            tv_diastolic = findViewById(R.id.tv_diastolic);
            bloodpresure_status = findViewById(R.id.bloodpresure_status);
            bp_circle_layout = findViewById(R.id.bp_circle_layout);
            full_bloodpresure_relative = findViewById(R.id.full_bloodpresure_relative);
            full_bmi_relative = findViewById(R.id.full_bmi_relative);
            bp_devider = findViewById(R.id.bp_devider);

            tv_height = findViewById(R.id.tv_height);
            tv_weight = findViewById(R.id.tv_weight);

            height_index = findViewById(R.id.height_index);
            weight_index = findViewById(R.id.weight_index);
            bodymass_index_status = findViewById(R.id.bodymass_index_status);
            bmi_circle_layout = findViewById(R.id.bmi_circle_layout);

            app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

            //condition for Blood presure

            try {

                // The stored reading is expected as "systolic/diastolic", so "130/85" gives 130
                // and 85. Without a "/", reading index 1 throws after the systolic part is set;
                // the catch keeps going with the diastolic value null, which later hides the card.
                if (!StringUtils.isBlank(userKeyDetails.getBloodPressure())) {
                    String[] bloodpressure = userKeyDetails.getBloodPressure().split("/");
                    systolicindex = bloodpressure[0];
                    systolic_index.setText(systolicindex + " " +getString(R.string.systolic_unit));
                    txtdiastolic = bloodpressure[1];
                    diastolic_index.setText(txtdiastolic + " " +getString(R.string.diastolic_unit));
                    tvsystolic = bloodpressure[0];
                    tv_systolic.setText(tvsystolic);
                    tvdiastolic = bloodpressure[1];
                    tv_diastolic.setText(tvdiastolic);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //condition for BMI radial bargraph
            heightindex = userKeyDetails.getBmiheight();
            // Unlike the blood pressure block there is no null check here, so a missing height is
            // shown as the text "null" followed by the unit.
            height_index.setText(heightindex+ " " +getString(R.string.height_unit));
            weightindex = userKeyDetails.getBmiweight();
            weight_index.setText(weightindex+ " " +getString(R.string.weight_unit));
            tvheight = userKeyDetails.getBmiheight();
            tv_height.setText(tvheight);
            // tv_height stays hidden; it only carries the height in centimetres for calculatebmi
            // to read.
            tv_height.setVisibility(View.GONE);

            tvweight = userKeyDetails.getBmiweight();
            // calculatebmi later reads the weight from this view and then replaces its text with
            // the BMI value.
            tv_weight.setText(tvweight);

            //condition  for Blood Presure

            if (systolicindex != null) {
                if (!systolicindex.equalsIgnoreCase("")) {
                    // A reading with decimals is rounded up to a whole number, so "120.5" counts
                    // as 121 against the whole-number limits below.
                    systolicValue = (int) Math.ceil(Double.parseDouble(systolicindex));
                }
            }
            if (txtdiastolic != null) {
                if (!txtdiastolic.equalsIgnoreCase("")) {
                    diastolicValue = (int) Math.ceil(Double.parseDouble(txtdiastolic));

                }
            }

            // Both values are still 0 at this point, since calculatebmi fills them only after the
            // blood pressure block, so the BMI card always starts hidden; calculatebmi shows it
            // again when it finds a category.
            if (valueheight == 0 || valueweight == 0) {
                card_bmi.setVisibility(View.GONE);
            }
            // Otherwise the branches are tried in order and a category needs both readings within
            // its limits: 118/85 fails ideal because 85 > 80 and lands in pre-high, while 85/70
            // fails low because 70 > 60 and lands in ideal.
            if ((systolicValue == 0) || (diastolicValue == 0)) {
                card_bloodPressure.setVisibility(View.GONE);
            } else {
                //lowcode
                if (systolicValue <= 90 && diastolicValue <= 60) {
                    conditionColor = Color.parseColor("#7657fd");
                    card_bloodPressure.setVisibility(View.VISIBLE);
                    bp_circle_layout.setBackgroundResource(R.drawable.image_border_blue);
                    tv_systolic.setTextColor(Color.parseColor("#1e477f"));
                    tv_diastolic.setTextColor(Color.parseColor("#1e477f"));
                    bloodpresure_status.setText(R.string.low);

                    //ideal
                } else if (systolicValue <= 120 && diastolicValue <= 80) {
                    conditionColor = Color.parseColor("#0ba31a");
                    card_bloodPressure.setVisibility(View.VISIBLE);
                    bp_circle_layout.setBackgroundResource(R.drawable.image_border_green);
                    bloodpresure_status.setText(R.string.ideal);
                    tv_systolic.setTextColor(Color.parseColor("#216021"));
                    tv_diastolic.setTextColor(Color.parseColor("#216021"));

                    //pre_high
                } else if (systolicValue <= 140 && diastolicValue <= 90) {
                    conditionColor = Color.parseColor("#e3ff00");
                    card_bloodPressure.setVisibility(View.VISIBLE);
                    bp_circle_layout.setBackgroundColor(conditionColor);
                    bp_circle_layout.setBackgroundResource(R.drawable.image_border_yellow);
                    bloodpresure_status.setText(R.string.pre_high);
                    tv_systolic.setTextColor(Color.parseColor("#b159f4"));
                    tv_diastolic.setTextColor(Color.parseColor("#b159f4"));

                    //high code
                } else {
                    // Reached when systolic is above 140 or diastolic is above 90, for example
                    // 150/80 or 130/95.
                    conditionColor = Color.parseColor("#f7072a");
                    card_bloodPressure.setVisibility(View.VISIBLE);
                    bp_circle_layout.setBackgroundResource(R.drawable.image_boder_red);
                    bloodpresure_status.setText(R.string.high);
                    tv_systolic.setTextColor(Color.parseColor("#f40909"));
                    tv_diastolic.setTextColor(Color.parseColor("#f40909"));
                }
            }
            //condition for BMI
            calculatebmi();
            Relative_bloodgroup = findViewById(R.id.bloodGroupLayout);
            Profile_name = findViewById(R.id.profile_name);
            Profile_email = findViewById(R.id.profile_emailaddress);
            bloodGroupSpinner = findViewById(R.id.profile_bloodgroup);
            image_view_profile = findViewById(R.id.imgview_profile);
            tv_phoneNumber = findViewById(R.id.phone_no);

            // Glide loads the picture URL into the image view, uses empty_profile when loading
            // fails and caches on disk; with no URL the layout's own image stays.
            if(profilePicture!=null && !profilePicture.equalsIgnoreCase("")){
                Glide.with(getApplicationContext()).load(profilePicture).error(R.drawable.empty_profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(image_view_profile);
            }


            profilename = userKeyDetails.getNickname();
            Profile_name.setText(profilename);
            profileemail = userKeyDetails.getemailadress();
            // The whole phone row is hidden when there is no number, not just the text.
            if (userKeyDetails.getPhoneNumber() != null && !userKeyDetails.getPhoneNumber().equalsIgnoreCase("")) {
                tv_phoneNumber.setText(userKeyDetails.getPhoneNumber());
            } else {
                phnLayout.setVisibility(View.GONE);
            }

            // The email counts as missing when it is null, empty or the literal string "null", and
            // its view is then hidden.
            if (profileemail != null && !profileemail.equalsIgnoreCase("null") && !profileemail.equalsIgnoreCase("")) {
                Profile_email.setText(profileemail);
            } else {
                Profile_email.setVisibility(View.GONE);
            }
            String gender = userKeyDetails.getGender();
            // A blank gender shows "-"; date of birth and blood group below show "-" only for null
            // or "null", so an empty string for those leaves the field empty.
            if (gender != null && !StringUtils.isBlank(gender)) {
                txt_gender.setText(gender);
            } else {
                txt_gender.setText("-");
            }

            String dob = userKeyDetails.getDob();
            if (dob != null && !dob.equalsIgnoreCase("null")) {
                txt_dob.setText(dob);
            } else {
                txt_dob.setText("-");
            }
            String blood_grp = userKeyDetails.getBloodGroup();
            if (blood_grp != null && !blood_grp.equalsIgnoreCase("null")) {
                txt_bloodGroup.setText(blood_grp);
            } else {
                txt_bloodGroup.setText("-");
            }
            if (tvheight != null && !tvheight.equalsIgnoreCase("null") && !tvheight.equalsIgnoreCase("")) {
                // With no stored unit the height is shown in cm and "cm" is saved, so later visits
                // read that choice; commit writes it synchronously.
                String height_unit = app_preference.getString("HeightUnit", "");
                if (height_unit.equalsIgnoreCase("")) {
                    text_height.setText(tvheight + " cm");
                    SharedPreferences.Editor editor = app_preference.edit();
                    editor.putString("HeightUnit", "cm");
                    editor.commit();
                } else {
                    if (height_unit.equalsIgnoreCase("cm")) {
                        text_height.setText(tvheight + " cm");
                    } else {
                        // Any unit other than cm is shown as feet and inches, both truncated: 175
                        // cm gives 175 / 30.48 = 5.74, so 5 ft, and 175 / 2.54 − 60 = 8.9, so 8
                        // in, shown as "5 ft8 in".
                        int finalfeet = (int) (Double.valueOf(tvheight) / 30.48);
                        double finalinches = (Double.valueOf(tvheight) / 2.54) - finalfeet * 12;
                        text_height.setText(finalfeet + " " +"ft" + (int) finalinches + " " + "in");

                    }
                }
            } else {
                text_height.setText("-");
            }

            // weightindex and tvweight both hold getBmiweight(), so the null test on one covers
            // the other.
            if (weightindex != null && !tvweight.equalsIgnoreCase("null") && !tvweight.equalsIgnoreCase("")) {
                String weight_unit = app_preference.getString("WeightUnit", "");
                if (weight_unit.equalsIgnoreCase("")) {
                    // Kilogram values are shown without a unit label, and "kg" is stored as the
                    // default on first display.
                    text_weight.setText(tvweight);
                    SharedPreferences.Editor editor = app_preference.edit();
                    editor.putString("WeightUnit", "kg");
                    editor.commit();
                } else {
                    if (weight_unit.equalsIgnoreCase("kg")) {
                        text_weight.setText(tvweight);
                    } else {
                        // Divides by the kilograms in one pound to get pounds: 70 / 0.45359237 =
                        // 154.32, formatted as "154.3".
                        Double pounds_weight = Double.valueOf(tvweight) / 0.45359237;
                        text_weight.setText(oneDecimalFormat.format(pounds_weight));
                    }
                }


            } else {
                text_weight.setText("-");
            }


        } catch (Exception e) {
            // Any failure in onCreate ends up here, so the screen stays open but later fields keep
            // their layout defaults.
            e.printStackTrace();
        }


    }

    //Edit profile details
    private void EditProfileDetails(){
        // Opens the profile editor with IsProfileEdit set to true; this activity is not finished
        // and stays below it.
        Intent profileIntent = new Intent(MyProfileNew.this, ProfileEdit.class);
        profileIntent.putExtra("IsProfileEdit", true);
        SharedPreferences.Editor editor = app_preference.edit();
        startActivity(profileIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends analytics hits queued on the device whenever the screen leaves the foreground.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.myprofile_headermenu, menu);
        MenuItem item = menu.findItem(R.id.next);
        // The next item is made visible in code whatever the menu resource sets, and selecting it
        // opens the profile editor.
        item.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The toolbar's up arrow goes through onBackPressed so it behaves just like the system
            // back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.next:
                EditProfileDetails();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onBackPressed() {

        // Neither branch calls super.onBackPressed(); when opening HomeScreen this activity is not
        // finished and stays in the back stack, with the custom swipe animation played.
        if (FromNotifications) {
            finish();
        } else {
            Intent i = new Intent(MyProfileNew.this, HomeScreen.class);
            i.putExtra("isMenuClick", true);
            startActivity(i, ActivityOptions.makeCustomAnimation(MyProfileNew.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
        }
    }
    public void hideSoftKeyboard(Activity activity) {
        // Needs a focused view in the given activity, because the window token comes from
        // getCurrentFocus().
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    private void dynamicToolbarColor() {

    }

    /*******************************************************************
     *  Calculate BMI
     ******************************************************************/
    private void calculatebmi() {
        // Reads height and weight back from the text views filled in onCreate, computes BMI,
        // rounds it to one decimal, writes it into tv_weight and picks a category that colours the
        // BMI card.
        try {
            //set height and weight
            if ((tv_height.getText().toString() != null) && (!tv_height.getText().toString().equalsIgnoreCase(""))
                    && (!tv_height.getText().toString().equalsIgnoreCase("null"))) {
                // Empty or "null" text leaves the field at its earlier value; text that is not a
                // number throws and lands in the catch below.
                valueheight = Double.parseDouble(tv_height.getText().toString());
            }
            if ((tv_weight.getText().toString() != null) && (!tv_weight.getText().toString().equalsIgnoreCase(""))
                    && (!tv_weight.getText().toString().equalsIgnoreCase("null"))) {
                valueweight = Double.parseDouble(tv_weight.getText().toString());
            }
            // Height is in centimetres, so multiplying by 10000 turns it into metres squared: 70
            // kg and 175 cm give 700000 / 30625 = 22.857.
            bmi = (valueweight * 10000) / (valueheight * valueheight);
            String bmistring = String.valueOf(bmi);
            //restricting decimal point to one
            if (bmistring.contains(",")) {
                bmistring = bmistring.replace(",", ".");
            }
            // String.format uses the device locale and can write "22,9"; the comma is swapped for
            // '.' so parseDouble accepts it, giving 22.9 for the example above.
            String bmiround = String.format("%.1f", Double.valueOf(bmistring));
            if (bmiround.contains(",")) {
                bmiround = bmiround.replace(",", ".");
            }
            bmi = Double.parseDouble(bmiround);
            // A BMI of 0 means no weight was parsed, and a height of 0 gives no BMI, so the card is hidden.
            if (valueheight != 0 && bmi != 0) {
                // From here tv_weight shows the BMI, not the weight, and its colour follows the
                // category.
                tv_weight.setText(Double.toString(bmi));
                // conditions for bmi categories
                if (bmi <= 18.5) {
                    // Exactly 18.5 counts as underweight because this test comes first; after
                    // rounding to one decimal no BMI falls between 24.9 and 25 or between 29.9 and
                    // 30, so each value reaching here matches one branch.
                    conditionColor = Color.parseColor("#7657fd");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_under_weight);
                    tv_weight.setTextColor(Color.parseColor("#b159f4"));
                    bodymass_index_status.setText(getResources().getString(R.string.underweight));

                    //normal code
                } else if (bmi >= 18.5 && bmi <= 24.9) {
                    // The 22.9 example lands here as normal.
                    conditionColor = Color.parseColor("#0ba31a");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_normal);
                    tv_weight.setTextColor(Color.parseColor("#1cc800"));
                    bodymass_index_status.setText(getResources().getString(R.string.normal));
                    //overweight code
                } else if (bmi >= 25 && bmi <= 29.9) {
                    conditionColor = Color.parseColor("#e3ff00");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_over_weight);
                    tv_weight.setTextColor(Color.parseColor("#f44320"));
                    bodymass_index_status.setText(getResources().getString(R.string.overweight));
                    //obese code
                } else if (bmi >= 30 && bmi <= 39.9) {
                    conditionColor = Color.parseColor("#e3ff00");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_obese);
                    tv_weight.setTextColor(Color.parseColor("#A30000"));
                    bodymass_index_status.setText("Obese");
                    //extreme obese code
                } else if (bmi >= 40) {
                    // Shares the obese border and colours with the previous branch; only the
                    // status text differs.
                    conditionColor = Color.parseColor("#e3ff00");
                    card_bmi.setVisibility(View.VISIBLE);
                    bmi_circle_layout.setBackgroundResource(R.drawable.image_border_obese);
                    tv_weight.setTextColor(Color.parseColor("#A30000"));
                    bodymass_index_status.setText("Extreme Obese");
                }
            } else {
                // Reached when the height is 0 or the weight gave a BMI of 0; the card stays
                // hidden.
                card_bmi.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            // A parse failure lands here before any category is set, so the BMI card keeps the
            // hidden state given in onCreate.
            ex.printStackTrace();
        }
    }
}
