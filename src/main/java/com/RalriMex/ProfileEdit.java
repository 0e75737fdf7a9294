/*
 * Lets the current user edit their profile fields and picture. onCreate fills the form from the
 * stored UserKeyDetails and wires the listeners; the unit spinners rewrite the height and weight
 * fields in place, and setHeightWidth restores the units saved in shared preferences. saveData
 * validates the form and turns height and weight into centimetres and kilograms, then either
 * uploads a new picture through UpLoadProfilePicture or calls persistProfileDetails directly.
 * persistProfileDetails compares each value with the stored details and posts a ProfileUpdate only
 * if something changed; on success addToken writes the server's copy to the local database and
 * navigateScreen leaves.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.ActivityDetails;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.ActivityUserEntity;
import com.RalriMex.model.GraphicsUtil;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.StepJoinGroupActivity;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.theartofdev.edmodo.cropper.CropImage;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ProfileEdit extends AppCompatActivity {
    /**
     * Name passed to every getSharedPreferences call in this class, so the units, dob, gender,
     * camera uri and phone-verified flag all live in one preferences store.
     */
    public static final String MyPREFERENCES = null;
    /**
     * Request codes for startActivityForResult; onActivityResult tells a camera result (1) from a
     * gallery result (2) by them, and PIC_CROP (3) and the crop library's own code have to stay
     * distinct from both.
     */
    private static int SELECT_FILE_CAMERA = 1, SELECT_FILE_GALLERY = 2;
    RobotoTextView dateOfBirth;
    AlertDialog alert;
    RelativeLayout back_layout, relative_image, image_view_profile_edit, Relative_profilename, Relative_phonenumber, Relative_email, Relative_healthdetailsbar, Relative_addressbar;
    RelativeLayout Relative_bloodgroup, Relative_address, Relative_emergencycontact, Relative_country, Relative_state, Relative_city, Relative_bloodpressure, SubmitbuttonLayout, Relative_landmark, Relative_pincode, backLayout, Relative_addressDetails, Relative_weight, Relative_healthDetails, relative_fulllayout, save_layout, submit_button_layout;
    RobotoTextView submit_button;
    Button done_button;
    int mhour, mmin;
    MaterialDesignIconsTextView back_button;
    ImageView backButton, image_view_profile, image_fullprofile_edit;
    Spinner bloodGroupSpinner, countrySpinner, stateSpinner, gender_spinner, height_unit, weight_unit, diastolic_unit, systolic_unit;
    EditText Profile_emergencycontact, Profile_name, Profile_address, Profile_phoneNo, Profile_bloodpressure, Profile_landmark, Profile_pincode, et_nickname;
    TextView Profile_phone_no, actualHeight, actualWeight;
    EditText Profile_city, Profile_country, Profile_state, Systolic, Diastolic, et_height_inch;
    TextInputLayout et_ht_inchLayout;
    SharedPreferences app_preference = null;
    ArrayAdapter<String> Genderadapter, heightUnitAdapter, weightUnitAdapter;
    int myear, mmonth, mday;
    Uri currentImageUri;
    /**
     * Parsed from the form by saveData and used only for the range and sign checks there; the text
     * sent to the server comes from bloodPressure and the *FinalString fields.
     */
    float systolicFloatValue, diastolicFloatValue, heightFloatValue, weightFloatValue;
    Bitmap bitmap;
    /**
     * imagePath is the local file of a newly picked or cropped picture; saveData uploads a picture
     * only when it is non-null.
     */
    String imagePath = null, filename = null, gender = "", dob = null, profilePhoneNumber = null, bloodPressure = null, profilecountry = null, profilestate = null, profilecity = null, profilelandmark = null, profilepincode = null, profileemergencycontact = null, imageInString = null, AppThemeColor = null;
    /**
     * JPEG bytes of the cropped circular picture, set by createBase64String and cleared by the
     * remove option; persistProfileDetails treats non-null bytes as a changed picture.
     */
    byte[] imageInByte = null;
    String json = null;
    Intent getIntent;
    boolean isEdit, getIsAddactivityFrom = false;
    String previousScreen, phoneno = null;
    Boolean isAddactivityFrom = false;
    ProgressDialog progressDialog;
    String profilePicture = null, countryName = null, systolic = null, diastolic = null, bmi_height = null, bmi_weight = null;
    EditText Bmi_height, Bmi_weight;
    MedicineMainActivity mainActivity = null;
    Uri selectedImageUri;
    DecimalFormat decimalFormat;
    private RobotoTextView nextButton, titleTextV, tv_phoneNumber, txt_bmiValue, txt_calculate;
    final int PIC_CROP = 3;
    private Gson gson;
    private String imgOrient;
    BookMEDSDBHelper db;
    /**
     * Snapshot of the stored profile loaded in onCreate; persistProfileDetails compares the form
     * against it to decide which Is...Updated flags to set.
     */
    UserKeyDetails userKeyDetails = null;
    ActivityDetails activityDetails = null;
    ActivityEntity activityInfo = null;
    ActivityUserEntity activityUser = null;
    String userGuid = null, phoneNumber = null, emailadress = null, profileemailadress = null, getprofilename = null, getphoneno = null, getemailadress = null, getprofileemailadress = null;
    /**
     * isRemoved is set by the remove option and cleared when a new camera or gallery image
     * arrives; while it is true, persistProfileDetails sends an empty picture.
     */
    Boolean setBitmap = false, isRemoved = false;
    /**
     * isLive is read once in onCreate, so persistProfileDetails acts on the connection state from
     * when the screen was opened.
     */
    boolean isLive = false;
    /**
     * mCurrentPhotoPath is the absolute path of the camera output file, set by createImageFile and
     * restored in onCreate after the activity is recreated.
     */
    String imageBitmap = null, imagepath = null, mCurrentPhotoPath = null;
    /**
     * The two halves of the stored "systolic/diastolic" string, filled in onCreate.
     */
    String diastolicindex = null, systolicindex = null;
    /**
     * Validated values that persistProfileDetails sends, height in centimetres and weight in
     * kilograms as text. They keep their values between saves and stay null until a positive value
     * is saved.
     */
    String bmi_height_index = null, bmi_weight_index = null, systolicFinalString = null, diastolicFinalString = null, heightFinalString = null, weightFinalString = null;
    AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit);
        // MedicineMainActivity is created with new only so its helper methods (getTokenFromDb,
        // decodeFile) can be called.
        this.mainActivity = new MedicineMainActivity();
        isLive = MedicineMainActivity.isInternetConnected(this);
        // userKeyDetails is dereferenced right away, so onCreate depends on getTokenFromDb
        // returning stored details.
        userKeyDetails = mainActivity.getTokenFromDb(this);
        userGuid = userKeyDetails.getUserid();
        gson = new Gson();
        Toolbar toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(userKeyDetails.getNickname());
        //Set transparent background to action bar.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        Drawable upArrow = this.getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // A dot is forced as the decimal separator, so the pattern gives, for example, 170.0022 as
        // "170.002" in any locale.
        decimalFormat = new DecimalFormat("####0.###");
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(symbols);

        profilePicture = userKeyDetails.getprofilePicture();
        bmi_height = userKeyDetails.getBmiheight();
        bmi_weight = userKeyDetails.getBmiweight();

        // The dialog cannot be cancelled by the user, so it stays up until one of the save
        // callbacks dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating details..");
        progressDialog.setCancelable(false);


        dateOfBirth = findViewById(R.id.dateOfBirth);

        submit_button_layout = findViewById(R.id.submit_button_layout);

        submit_button = findViewById(R.id.submit_button);
        bloodGroupSpinner = findViewById(R.id.profile_bloodgroup);
        systolic_unit = findViewById(R.id.systolic_unit);
        diastolic_unit = findViewById(R.id.diastolic_unit);
        height_unit = findViewById(R.id.spinner_height_unit);
        weight_unit = findViewById(R.id.spinner_weight_unit);
        Profile_phoneNo = findViewById(R.id.profile_emailaddress);
        et_height_inch = findViewById(R.id.et_height_inch);
        et_ht_inchLayout = findViewById(R.id.et_ht_inchLayout);
        Profile_name = findViewById(R.id.edit_name);
        gender_spinner = findViewById(R.id.profile_gender);

        Systolic = findViewById(R.id.et_systolic);
        Diastolic = findViewById(R.id.et_diastolic);
        Bmi_height = findViewById(R.id.et_height);
        Bmi_weight = findViewById(R.id.et_weight);
        actualHeight = findViewById(R.id.actualHeight);
        actualWeight = findViewById(R.id.actualWeight);

        //Stored height and weight
        bmi_height_index = userKeyDetails.getBmiheight();
        Bmi_height.setText(bmi_height_index);
        bmi_weight_index = userKeyDetails.getBmiweight();
        Bmi_weight.setText(bmi_weight_index);

        image_view_profile = findViewById(R.id.imgview_profile);
        image_view_profile_edit = findViewById(R.id.profile_image_edit);
        save_layout = findViewById(R.id.save_layout);
        back_layout = findViewById(R.id.back_layout);
        Profile_name.setText(userKeyDetails.getNickname());
        getIntent = getIntent();
        isEdit = getIntent.getBooleanExtra("IsProfileEdit", true);
        // previousScreen decides where navigateScreen goes; only the value "StepJoin" changes the
        // target.
        previousScreen = getIntent.getStringExtra(getString(R.string.previousScreen));

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateScreen();

            }
        });

        save_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    saveData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 down to minus the total scroll range; with a range of
                // 300 the bar counts as collapsed only at -300, and any other offset restores the
                // transparent background.
                if ((Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange()) == 0) {
                    //AppBarLayout is completely collapsed.
                    toolbar.setBackgroundResource(R.drawable.gradient_background_home);

                } else {
                    //reset default background
                    toolbar.setBackgroundResource(R.drawable.border_transparent);

                }

            }

        });
        // The stored blood pressure is "systolic/diastolic", e.g. "120/80" fills 120 and 80. A
        // value with no slash makes index 1 throw before either field is set, so both stay empty.
        try {
            if (!StringUtils.isBlank(userKeyDetails.getBloodPressure())) {
                String bloodPressure = userKeyDetails.getBloodPressure();
                String[] bloodPressureArray = bloodPressure.split("/");
                systolicindex = bloodPressureArray[0];
                diastolicindex = bloodPressureArray[1];
                Systolic.setText(systolicindex);
                Diastolic.setText(diastolicindex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The phone number is shown read-only, but persistProfileDetails still reads it back from
        // this field and sends it.
        Profile_phoneNo.setEnabled(false);
        Profile_phoneNo.setClickable(false);

        try {
            // The resource array is copied into a mutable list, sorted case-insensitively, and
            // only then given the placeholder at index 0, so the placeholder stays first whatever
            // the sort order.
            final List<String> list = Arrays.asList(getResources()
                    .getStringArray(R.array.Gender));
            List<String> list1 = new ArrayList<String>(list.size());
            list1.addAll(list);
            Collections.sort(list1, String.CASE_INSENSITIVE_ORDER);
            list1.add(0, getResources().getString(R.string.selectgender));

            Genderadapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item, list1);
            Genderadapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gender_spinner.setAdapter(Genderadapter);
            String getgender = userKeyDetails.getGender();
            // Only a non-empty stored gender is selected; otherwise the spinner keeps its first
            // item, the placeholder.
            if (getgender != null && !getgender.equalsIgnoreCase("") && !getgender.equals(null) && !getgender.equalsIgnoreCase("")) {
                int spinnerPositionGender = Genderadapter.getPosition(getgender);
                gender_spinner.setSelection(spinnerPositionGender);
            }

            String getdob = userKeyDetails.getDob();
            // The literal text "null" counts as no date, as it does for the phone number below.
            if (getdob != null && !getdob.equalsIgnoreCase("null")) {
                dateOfBirth.setText(getdob);
            }

            final List<String> listBloodGroup = Arrays.asList(getResources()
                    .getStringArray(R.array.bloodgroup));
            List<String> listBloodGroup1 = new ArrayList<String>(listBloodGroup.size());
            listBloodGroup1.addAll(listBloodGroup);
            Collections.sort(listBloodGroup1, String.CASE_INSENSITIVE_ORDER);
            listBloodGroup1.add(0, getResources().getString(R.string.selectbloodGroup));

            ArrayAdapter<String> bloodGroupadapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item, listBloodGroup1);
            bloodGroupadapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            bloodGroupSpinner.setAdapter(bloodGroupadapter);
            String getbloodgroup = userKeyDetails.getBloodGroup();
            // As with gender, an empty or "null" stored blood group keeps the placeholder;
            // persistProfileDetails then treats the placeholder as no value only when no blood
            // group was stored.
            if (getbloodgroup != null && !getbloodgroup.equalsIgnoreCase("null") && !getbloodgroup.equals(null) && !getbloodgroup.equalsIgnoreCase("")) {
                int spinnerPositionBloodGroup = bloodGroupadapter
                        .getPosition(getbloodgroup);
                bloodGroupSpinner.setSelection(spinnerPositionBloodGroup);
            }

            // The unit lists keep resource order; the code looks entries up by the literal labels
            // "cm", "ft,in", "kg" and "lbs", so those labels have to exist in the arrays.
            final List<String> listHeightUnit = Arrays.asList(getResources()
                    .getStringArray(R.array.HeightUnit));
            List<String> listHeightUnit1 = new ArrayList<String>(listHeightUnit.size());
            listHeightUnit1.addAll(listHeightUnit);

            heightUnitAdapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item, listHeightUnit1);
            heightUnitAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            height_unit.setAdapter(heightUnitAdapter);

            final List<String> listWeightUnit = Arrays.asList(getResources()
                    .getStringArray(R.array.WeightUnit));
            List<String> listWeightUnit1 = new ArrayList<String>(listWeightUnit.size());
            listWeightUnit1.addAll(listWeightUnit);

            weightUnitAdapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item, listWeightUnit1);
            weightUnitAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            weight_unit.setAdapter(weightUnitAdapter);

            // The weight field is converted in place whenever a unit is selected, including
            // selections made with setSelection: choosing kg treats the current number as pounds,
            // any other unit treats it as kilograms. Example: 150 × 0.45359237 = 68.04, rounded to
            // 68 and shown as "68.0"; back again 68 / 0.45359237 = 149.91 shows "150.0".
            weight_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String weight = weight_unit.getSelectedItem().toString().trim();
                    if (weight != null && !weight.equalsIgnoreCase("")) {
                        if (weight.equalsIgnoreCase("kg")) {
                            String weightinLb = Bmi_weight.getText().toString().trim();
                            if (weightinLb != null && !weightinLb.equalsIgnoreCase("")) {
                                double weightinKgInDouble = Double.parseDouble(weightinLb) * 0.45359237;
                                double weightinKgFormatValue = (Math.round(weightinKgInDouble));
                                Bmi_weight.setText(String.valueOf(weightinKgFormatValue));
                            }
                        } else {

                            String weightinKg = Bmi_weight.getText().toString().trim();
                            if (weightinKg != null && !weightinKg.equalsIgnoreCase("")) {
                                double weightinLbInDouble = Double.parseDouble(weightinKg) / 0.45359237;
                                double weightinLbFormatValue = (Math.round(weightinLbInDouble));
                                Bmi_weight.setText(String.valueOf(weightinLbFormatValue));
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            // Choosing cm reads the two fields as feet and inches and writes whole centimetres,
            // e.g. 5 ft 6 in gives 152.4 + 15.24 = 167.64, shown as "168.0"; an empty inch field
            // counts as 0.
            height_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String height = height_unit.getSelectedItem().toString();
                    if (height != null && !height.equalsIgnoreCase("")) {
                        if (height.equalsIgnoreCase("cm")) {
                            String feet = Bmi_height.getText().toString().trim();
                            if (feet != null && !feet.equalsIgnoreCase("")) {
                                Double feetInCm = Double.parseDouble(feet) * 30.48;
                                String getInchinHeight = et_height_inch.getText().toString().trim();
                                double inchInCm = 0.0;
                                if (getInchinHeight != null && !getInchinHeight.equalsIgnoreCase("")) {
                                    inchInCm = Double.parseDouble(getInchinHeight) * 2.54;
                                }

                                double heightInCm = feetInCm + inchInCm;
                                double bmiHeightFormatValue = (Math.round(heightInCm));
                                Bmi_height.setText(String.valueOf(bmiHeightFormatValue));
                                et_height_inch.setVisibility(View.GONE);
                                et_ht_inchLayout.setVisibility(View.GONE);
                                actualHeight.setVisibility(View.GONE);

                            }

                            // The inch field is hidden even when the height field is empty, so the
                            // layout always matches the cm unit.
                            et_height_inch.setVisibility(View.GONE);
                            et_ht_inchLayout.setVisibility(View.GONE);
                            actualHeight.setVisibility(View.GONE);
                        } else {
                            String cm = Bmi_height.getText().toString().trim();
                            if (cm != null && !cm.equalsIgnoreCase("")) {
                                et_height_inch.setVisibility(View.VISIBLE);
                                et_ht_inchLayout.setVisibility(View.VISIBLE);
                                actualHeight.setVisibility(View.VISIBLE);

                                // Choosing feet treats the current number as centimetres. Example:
                                // 170 gives 5 ft. The inch field gets the unrounded remainder,
                                // 66.93 − 60 = 6.929…, as setHeightWidth does.
                                Integer ftheight = (int) (Double.parseDouble(cm) / 30.48);
                                Double inchheight = Double.parseDouble(cm) / 2.54;
                                double feetInInches = ftheight * 12;
                                double heightinInch = inchheight - feetInInches;
                                Bmi_height.setText(String.valueOf(ftheight));
                                et_height_inch.setText(String.valueOf(heightinInch));


                            }

                            et_height_inch.setVisibility(View.VISIBLE);
                            et_ht_inchLayout.setVisibility(View.VISIBLE);
                            actualHeight.setVisibility(View.VISIBLE);


                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Runs after both listeners are attached, because it relies on setSelection triggering
            // them to convert the values it writes.
            setHeightWidth();

        } catch (Exception e) {
            e.printStackTrace();
        }

        profilePhoneNumber = userKeyDetails.getPhoneNumber();
        // As with the date, the literal text "null" leaves the phone field empty.
        if (profilePhoneNumber != null && !profilePhoneNumber.equalsIgnoreCase("null")) {
            Profile_phoneNo.setText(profilePhoneNumber);
        }


        // Restore the camera photo path after the activity was recreated
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
        }

        // Each click resets myear, mmonth and mday to today before asking for the date picker
        // built in onCreateDialog.
        dateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar calendar = Calendar.getInstance();
                myear = calendar.get(Calendar.YEAR);
                mmonth = calendar.get(Calendar.MONTH);
                mday = calendar.get(Calendar.DAY_OF_MONTH);
                showDialog(DATE_DIALOG_ID);
            }
        });

        // A stored picture URL is loaded circular with Glide, with default_image on error; with no
        // URL nothing is loaded.
        if (profilePicture != null && !profilePicture.equalsIgnoreCase("")) {
            Glide.with(getApplicationContext()).load(profilePicture)
                    .error(R.drawable.default_image).transform(new CircleTransformGlide(getApplicationContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image_view_profile);

        }
        image_view_profile_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowOptions();
            }
        });

    }


    //Shows the stored height and weight in the saved units
    private void setHeightWidth() {


        // Only the literal "cm" counts as centimetres; saveData writes "cm" or "feet", and any
        // other non-empty value selects "ft,in". With no saved unit the height spinner is not
        // touched.
        String heightAs = app_preference.getString("HeightUnit", "");
        if (!heightAs.equalsIgnoreCase("")) {
            if (heightAs.equalsIgnoreCase("cm")) {
                // The stored height is in centimetres and is split here into whole feet plus
                // leftover inches. Example: 170 / 30.48 = 5.58 gives 5 ft, and 170 / 2.54 = 66.93
                // in minus 60 leaves 6.93.
                Integer ftheight = (int) (Double.parseDouble(bmi_height_index) / 30.48);
                Double inchheight = Double.parseDouble(bmi_height_index) / 2.54;
                double feetInInches = ftheight * 12;
                double heightinInch = (inchheight - feetInInches);

                Bmi_height.setText(String.valueOf(ftheight));
                et_height_inch.setText(String.valueOf(heightinInch));
                // Selecting "cm" after filling in feet and inches is what puts centimetres back on
                // screen. Once the spinner reports the selection, the height listener reads the
                // two fields as feet and inches and converts them. Example: 5 ft 6.93 in gives
                // 152.4 + 17.6 = 170.0.
                height_unit.setSelection(heightUnitAdapter
                        .getPosition("cm"));
            } else {
                // The field still holds the stored centimetres set in onCreate, and selecting
                // "ft,in" lets the height listener split them into feet and inches.
                height_unit.setSelection(heightUnitAdapter
                        .getPosition("ft,in"));
            }
        }

        // saveData writes "kg" or "lb" here; any non-empty value other than "kg" selects "lbs",
        // and with none saved the weight spinner is not touched.
        String weightAs = app_preference.getString("WeightUnit", "");
        if (!weightAs.equalsIgnoreCase("")) {
            if (weightAs.equalsIgnoreCase("kg")) {
                // The stored kilograms are first written as pounds because selecting kg then makes
                // the weight listener convert the field from pounds: 68 gives 149.91, shown
                // "150.0", then 150 × 0.45359237 = 68.04, shown "68.0".
                double weightinLbInDouble = Double.parseDouble(bmi_weight_index) / 0.45359237;
                double weightinLbFormatValue = (Math.round(weightinLbInDouble));
                Bmi_weight.setText(String.valueOf(weightinLbFormatValue));
                weight_unit.setSelection(weightUnitAdapter
                        .getPosition("kg"));
            } else {
                weight_unit.setSelection(weightUnitAdapter
                        .getPosition("lbs"));
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu inflated from R.menu.login visible.
        getMenuInflater().inflate(R.menu.login, menu);
        MenuItem nxtButton = findViewById(R.id.next);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow leaves the screen like back_layout and onBackPressed. The next item is
        // consumed with no action.
        if (id == android.R.id.home) {
            navigateScreen();
            return true;
        }
        if (id == R.id.next) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the form, stores dob, gender and the chosen units in preferences, validates blood
     * pressure, height and weight, and fills bloodPressure and the *FinalString fields. A failed
     * check shows a toast and returns before anything is sent. It then uploads a newly picked
     * picture first when imagePath is set, or else calls persistProfileDetails with the stored
     * picture URL.
     */
    public void saveData() {
        try {
            // The dob and gender are written to preferences before any check runs, so they are
            // kept there even when a later check stops the save.
            if (dateOfBirth.getText().toString().trim().length() > 0) {
                SharedPreferences.Editor edit = app_preference.edit();
                edit.putString("dob", dateOfBirth.getText().toString());
                edit.commit();
                dob = dateOfBirth.getText().toString().trim();
            }
            // gender stays "" while the placeholder is selected; persistProfileDetails then leaves
            // an unset stored gender alone.
            if (!gender_spinner.getSelectedItem().toString().equalsIgnoreCase(getResources()
                    .getString(R.string.selectgender))) {
                SharedPreferences.Editor edit = app_preference.edit();
                edit.putString("gender", gender_spinner.getSelectedItem().toString().trim());
                edit.commit();
                gender = gender_spinner.getSelectedItem().toString();
            }
            // A number that fails to parse throws inside this block; the exception is printed, the
            // checks after it are skipped, and the code carries on to the picture step below.
            try {
                String systolic = Systolic.getText().toString();
                String diastolic = Diastolic.getText().toString();
                String bmi_height = Bmi_height.getText().toString();
                String bmi_weight = Bmi_weight.getText().toString();


                // The blood pressure values are reset to 0 on every save. Empty height or weight
                // inputs do not reset theirs, and a value parsed on an earlier save stays in place.
                systolicFloatValue = 0;
                diastolicFloatValue = 0;
                if (systolic != null && !systolic.equalsIgnoreCase("")) {
                    systolicFloatValue = Float.parseFloat(systolic);
                }
                if (diastolic != null && !diastolic.equalsIgnoreCase("")) {
                    diastolicFloatValue = Float.parseFloat(diastolic);
                }
                if (bmi_height != null && !bmi_height.equalsIgnoreCase("")) {
                    heightFloatValue = Float.parseFloat(bmi_height);
                }
                if (bmi_weight != null && !bmi_weight.equalsIgnoreCase("")) {
                    weightFloatValue = Float.parseFloat(bmi_weight);
                }


                // In cm mode the field text is sent as is. In feet mode feet and inches become
                // whole centimetres, e.g. 5 ft 6.93 in gives 152.4 + 17.60 = 170.0, kept as
                // "170.0" after the double to Float round trip. heightFloatValue still holds the
                // feet number and serves only the sign check.
                if (height_unit.getSelectedItem().equals("cm")) {
                    bmi_height = Bmi_height.getText().toString();
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putString("HeightUnit", "cm");
                    edit.commit();
                } else {
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putString("HeightUnit", "feet");
                    edit.commit();
                    String feet = Bmi_height.getText().toString().trim();
                    if (feet != null && !feet.equalsIgnoreCase("")) {
                        Double feetInCm = Double.parseDouble(feet) * 30.48;
                        String getInchinHeight = et_height_inch.getText().toString().trim();
                        double inchInCm = 0.0;
                        if (getInchinHeight != null && !getInchinHeight.equalsIgnoreCase("")) {
                            inchInCm = Double.parseDouble(getInchinHeight) * 2.54;
                        }

                        double heightInCm = feetInCm + inchInCm;
                        double bmiHeightFormatValue = (Math.round(heightInCm));
                        bmi_height = String.valueOf(Float.valueOf(String.valueOf(bmiHeightFormatValue)));
                    }

                }

                String weightinKg;
                // Pounds become whole kilograms, e.g. 150 lb gives 68.04, kept as "68.0". An empty
                // field falls back to bmi_weight, the untrimmed field text.
                if (weight_unit.getSelectedItem().equals("kg")) {
                    weightinKg = Bmi_weight.getText().toString();
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putString("WeightUnit", "kg");
                    edit.commit();
                } else {
                    String weightinlb = Bmi_weight.getText().toString().trim();
                    if (weightinlb != null && !weightinlb.equalsIgnoreCase("")) {
                        double weightinKgInDouble = Double.parseDouble(weightinlb) * 0.45359237;
                        double weightinKgFormatValue = (Math.round(weightinKgInDouble));
                        weightinKg = String.valueOf(weightinKgFormatValue);
                    } else {
                        weightinKg = bmi_weight;
                    }
                    SharedPreferences.Editor edit = app_preference.edit();
                    edit.putString("WeightUnit", "lb");
                    edit.commit();
                }


                // Checks run in order: nickname, then blood pressure, then height and weight. With
                // both pressures given, systolic must be 70–190 and diastolic 40–100, e.g. 120 and
                // 80 give "120/80"; only one of the two is rejected; both empty (an entered 0
                // counts as empty) keeps bloodPressure as it was.
                if (Profile_name.getText().toString().trim().length() < 1) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.enterNickname),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (systolicFloatValue != 0 && diastolicFloatValue != 0) {
                    if (systolicFloatValue >= 70 && systolicFloatValue <= 190) {
                        if (diastolicFloatValue >= 40 && diastolicFloatValue <= 100) {
                            systolicFinalString = systolic;
                            diastolicFinalString = diastolic;
                            bloodPressure = systolicFinalString + "/" + diastolicFinalString;
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter value between 60 and 100", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter value between 70 and 190", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (systolicFloatValue > 0 && diastolicFloatValue == 0) {
                    Toast.makeText(getApplicationContext(), "Enter value between 60 and 100", Toast.LENGTH_SHORT).show();
                    return;

                } else if (systolicFloatValue == 0 && diastolicFloatValue > 0) {
                    Toast.makeText(getApplicationContext(), "Enter value between 90 and 190", Toast.LENGTH_SHORT).show();
                    return;

                }

                // Negative values are rejected, weight first. Zero or empty values pass but leave
                // the final strings unchanged; only positive values replace them.
                if (heightFloatValue < 0 || weightFloatValue < 0) {

                    if (weightFloatValue < 0) {
                        Toast.makeText(getApplicationContext(), "Weight should be greater than 0", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (heightFloatValue < 0) {
                        Toast.makeText(getApplicationContext(), "Height should be greater than 0", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (heightFloatValue > 0) {
                        heightFinalString = bmi_height;
                    }

                    if (weightFloatValue > 0) {

                        weightFinalString = weightinKg;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // With a new picture, persistProfileDetails runs later from the upload callback
                // with the returned URL; without one, the stored URL is passed straight through.
                if (imagePath != null) {
                    progressDialog.show();
                    UpLoadProfilePicture(imagePath);
                } else {
                    persistProfileDetails(userKeyDetails.getprofilePicture());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        navigateScreen();
    }

    /**
     * Builds userKeyDetails1 with the values to send and an Is...Updated flag per changed field.
     * The usual rule: when a value is stored, the form value is copied and flagged if it differs
     * ignoring case; when none is stored, it is copied and flagged only if non-empty or not the
     * placeholder. Offline it only shows a toast and leaves; online with no flag set it leaves
     * without a request; otherwise it sends through UpdateDetails.
     */
    public void persistProfileDetails(String url) {

        try {
            db = new BookMEDSDBHelper(this);
            if (imageInByte != null) {
                imagepath = imagePath;
                imageBitmap = Base64.encodeToString(imageInByte, Base64.DEFAULT);
            } else {
                imagepath = "";
            }
            UserKeyDetails userKeyDetails1 = new UserKeyDetails();
            userKeyDetails1.setUserid(userGuid);

            // Removal wins over a new image: the picture is sent as "" and flagged. Otherwise the
            // url is used only when new picture bytes exist, whether or not a picture was stored
            // before.
            if (isRemoved) {
                userKeyDetails1.IsprofilePictureUpdated = true;

                imageBitmap = "";
                userKeyDetails1.setprofilePicture("");
            } else {
                if (userKeyDetails.getprofilePicture() != null) {
                    if (imageInByte != null) {
                        userKeyDetails1.setprofilePicture(url);
                        userKeyDetails1.IsprofilePictureUpdated = true;
                    }
                } else {
                    if (imageInByte != null) {
                        userKeyDetails1.setprofilePicture(url);
                        userKeyDetails1.IsprofilePictureUpdated = true;

                    }

                }
            }
            if (userKeyDetails.getNickname() != null) {
                userKeyDetails1.setNickname(Profile_name.getText().toString());
                if (!userKeyDetails.getNickname().equalsIgnoreCase(Profile_name.getText().toString())) {
                    userKeyDetails1.IsnicknameUpdated = true;
                }
            } else {
                if (!Profile_name.getText().toString().equalsIgnoreCase("")) {
                    userKeyDetails1.setNickname(Profile_name.getText().toString());
                    userKeyDetails1.IsnicknameUpdated = true;
                }
            }

            // A changed phone number sets IsemailadressUpdated; no other flag in this method
            // records it.
            if (userKeyDetails.getPhoneNumber() != null) {
                userKeyDetails1.setPhoneNumber(Profile_phoneNo.getText().toString().trim());
                if (!userKeyDetails.getPhoneNumber().equalsIgnoreCase(Profile_phoneNo.getText().toString().trim())) {
                    userKeyDetails1.IsemailadressUpdated = true;
                }
            } else {
                if (!Profile_phoneNo.getText().toString().equalsIgnoreCase("")) {
                    userKeyDetails1.setPhoneNumber(Profile_phoneNo.getText().toString().trim());
                    userKeyDetails1.IsemailadressUpdated = true;
                }
            }

            if (userKeyDetails.getBloodGroup() != null) {
                userKeyDetails1.setBloodGroup(bloodGroupSpinner.getSelectedItem().toString());
                if (!userKeyDetails.getBloodGroup().equalsIgnoreCase(bloodGroupSpinner.getSelectedItem().toString())) {
                    userKeyDetails1.IsbloodGroupUpdated = true;
                }
            } else {
                if (!bloodGroupSpinner.getSelectedItem().toString()
                        .equalsIgnoreCase(getResources().getString(R.string.selectbloodGroup))) {
                    userKeyDetails1.setBloodGroup(bloodGroupSpinner.getSelectedItem().toString());
                    userKeyDetails1.IsbloodGroupUpdated = true;
                }
            }

            // With a stored value the raw field text is sent; with none, systolicFinalString is
            // sent, which saveData sets only when both pressure values pass.
            if (userKeyDetails.getSystolic() != null) {
                userKeyDetails1.setSystolic(Systolic.getText().toString());
                if (!userKeyDetails.getSystolic().equalsIgnoreCase(Systolic.getText().toString())) {
                    userKeyDetails1.IssystolicUpdated = true;
                }
            } else {
                if (Systolic.getText().toString().length() > 0) {
                    userKeyDetails1.setSystolic(systolicFinalString);
                    userKeyDetails1.IssystolicUpdated = true;
                }
            }

            if (userKeyDetails.getDyastolic() != null) {
                userKeyDetails1.setDyastolic(Diastolic.getText().toString());
                if (!userKeyDetails.getDyastolic().equalsIgnoreCase(Diastolic.getText().toString())) {
                    userKeyDetails1.IsdyastolicUpdated = true;
                }
            } else {
                if (Diastolic.getText().toString().length() > 0) {
                    userKeyDetails1.setDyastolic(diastolicFinalString);
                    userKeyDetails1.IsdyastolicUpdated = true;
                }
            }

            // Height and weight send the validated centimetre and kilogram text, so a stored value
            // in another format compares as changed, e.g. stored "170" against "170.0" sets
            // IsbmiheightUpdated. With no stored height the flag follows the field being
            // non-empty, but for weight it follows weightFinalString being set.
            if (userKeyDetails.getBmiheight() != null) {
                userKeyDetails1.setBmiheight(heightFinalString);
                if (!userKeyDetails.getBmiheight().equalsIgnoreCase(heightFinalString)) {
                    userKeyDetails1.IsbmiheightUpdated = true;
                }
            } else {
                if (Bmi_height.getText().toString().length() > 0) {
                    userKeyDetails1.setBmiheight(heightFinalString);
                    userKeyDetails1.IsbmiheightUpdated = true;
                }
            }
            if (userKeyDetails.getBmiweight() != null) {
                userKeyDetails1.setBmiweight(weightFinalString);
                if (!userKeyDetails.getBmiweight().equalsIgnoreCase(weightFinalString)) {
                    userKeyDetails1.IsbmiweightUpdated = true;
                }
            } else {
                if (weightFinalString != null) {
                    userKeyDetails1.setBmiweight(weightFinalString);
                    userKeyDetails1.IsbmiweightUpdated = true;
                }
            }


            if (userKeyDetails.getDob() != null) {
                userKeyDetails1.setDob(dateOfBirth.getText().toString());
                if (!userKeyDetails.getDob().equalsIgnoreCase(dateOfBirth.getText().toString())) {
                    userKeyDetails1.IsdobUpdated = true;
                }
            } else {
                if (!dateOfBirth.getText().toString().equalsIgnoreCase("")) {
                    userKeyDetails1.setDob(dateOfBirth.getText().toString());
                    userKeyDetails1.IsdobUpdated = true;
                }
            }

            if (userKeyDetails.getGender() != null) {
                // Gender comes from the field set in saveData, not the spinner, so it is "" while
                // the placeholder shows; against a stored gender that counts as a change.
                userKeyDetails1.setGender(gender);
                if (!userKeyDetails.getGender().equalsIgnoreCase(gender)) {
                    userKeyDetails1.IsGenderUpdated = true;
                }
            } else {
                if (!gender.equalsIgnoreCase("")) {
                    userKeyDetails1.setGender(gender);
                    userKeyDetails1.IsGenderUpdated = true;
                }
            }

            if (isLive) {
                if (!userKeyDetails1.IsprofilePictureUpdated && !userKeyDetails1.IsnicknameUpdated && !userKeyDetails1.IsbloodPressureUpdated && !userKeyDetails1.IsweightUpdated
                        && !userKeyDetails1.IssystolicUpdated && !userKeyDetails1.IsdyastolicUpdated && !userKeyDetails1.IsbmiheightUpdated
                        && !userKeyDetails1.IsbmiweightUpdated && !userKeyDetails1.IsemailadressUpdated && !userKeyDetails1.IsbloodGroupUpdated && !userKeyDetails1.IsdobUpdated && !userKeyDetails1.IsGenderUpdated) {

                    navigateScreen();

                } else {
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Blood pressure goes as the single "systolic/diastolic" text from saveData,
                    // not as the two fields set above; IsPhoneVerified comes from the preference
                    // that a successful update sets to true.
                    LogInEntity logInEntity = new LogInEntity();
                    logInEntity.Username = userKeyDetails1.getNickname();
                    logInEntity.PhoneNumber = userKeyDetails1.getPhoneNumber();
                    logInEntity.Gender = userKeyDetails1.getGender();
                    logInEntity.Dob = userKeyDetails1.getDob();
                    logInEntity.CustomerId = userGuid;
                    logInEntity.BloodGroup = userKeyDetails1.getBloodGroup();
                    logInEntity.Height = userKeyDetails1.getBmiheight();
                    logInEntity.Weight = userKeyDetails1.getBmiweight();
                    logInEntity.BloodPressure = bloodPressure;
                    logInEntity.ProfilePicture = userKeyDetails1.getprofilePicture();
                    logInEntity.IsPhoneVerified = app_preference.getBoolean("IsVerifiedPhoneNumber", false);
                    UpdateDetails(logInEntity);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Your details will not be updated.Please check your internet connection", Toast.LENGTH_SHORT).show();
                navigateScreen();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the entity as JSON to TEST_API + "ProfileUpdate" on an io thread and handles the reply
     * on the main thread. A reply with Status "Success" carries the updated profile in Response,
     * which addToken stores before leaving; any other status shows Response.Message. A network
     * error dismisses the progress dialog and shows a toast.
     */
    private void UpdateDetails(final LogInEntity logInEntity) {
        String jsonData = null;

        try {
            jsonData = new Gson().toJson(logInEntity);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "ProfileUpdate")
                    .addJSONObjectBody(new JSONObject(jsonData))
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
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // The reply is read as a LogInEntity; Status picks the branch,
                                    // and Response holds either the saved profile or the message
                                    // to show.
                                    LogInEntity entity = new Gson().fromJson(response, LogInEntity.class);
                                    if (entity.Status.equalsIgnoreCase("Success")) {
                                        addToken(entity.Response);
                                        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = app_preference.edit();
                                        edit.putBoolean("IsVerifiedPhoneNumber", true);
                                        edit.commit();
                                        navigateScreen();
                                    } else {
                                        if (alert != null) {
                                            alert.dismiss();
                                        }
                                        Toast.makeText(ProfileEdit.this, entity.Response.Message, Toast.LENGTH_SHORT).show();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String err = e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(ProfileEdit.this, "Update failed. Please try again..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
        }


    }

    /**
     * Builds a fresh UserKeyDetails from the server's LogInEntity and passes it to
     * addUpdateUserDetails. Blank optional fields are skipped, so they stay at the new object's
     * defaults rather than the old values; the shared secret key is set to "", and email and salt
     * are copied as they are. Gender and Dob are checked twice: a non-null but blank value skips
     * the first check and is written by the second.
     */
    private void addToken(LogInEntity logInEntity) {
        db = new BookMEDSDBHelper(this);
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
        if (!StringUtils.isBlank(logInEntity.BloodGroup)) {
            userKeyDetails.setBloodGroup(logInEntity.BloodGroup);
        }
        if (!StringUtils.isBlank(logInEntity.Height)) {
            userKeyDetails.setBmiheight(logInEntity.Height);
        }
        if (!StringUtils.isBlank(logInEntity.Weight)) {
            userKeyDetails.setBmiweight(logInEntity.Weight);
        }
        if (!StringUtils.isBlank(logInEntity.BloodPressure)) {
            userKeyDetails.setBloodPressure(logInEntity.BloodPressure);
        }
        if (!StringUtils.isBlank(logInEntity.Dob)) {
            userKeyDetails.setDob(logInEntity.Dob);
        }
        if (!StringUtils.isBlank(logInEntity.Gender)) {
            userKeyDetails.setGender(logInEntity.Gender);
        }
        if (!StringUtils.isBlank(logInEntity.HealthIssues)) {
            userKeyDetails.setHealthIssues(logInEntity.HealthIssues);
        }

        if (logInEntity.Username != null) {
            userKeyDetails.setNickname(logInEntity.Username);
        }

        if (logInEntity.PhoneNumber != null) {
            userKeyDetails.setPhoneNumber(logInEntity.PhoneNumber);
        }

        userKeyDetails.setSharedsecretkey("");
        userKeyDetails.setemailadress(logInEntity.Email);
        userKeyDetails.setPasswordSalt(logInEntity.PasswordSalt);

        if (logInEntity.Gender != null) {
            userKeyDetails.setGender(logInEntity.Gender);
        }

        if (logInEntity.Dob != null) {
            userKeyDetails.setDob(logInEntity.Dob);
        }
        db.addUpdateUserDetails(userKeyDetails);
    }

    /**
     * Goes to StepJoinGroupActivity, with the extra saying it came from "ProfileEdit", when
     * previousScreen is "StepJoin" in any case; otherwise to MyProfileNew. Both use the same slide
     * animation.
     */
    private void navigateScreen() {
        if (!StringUtils.isBlank(previousScreen) && previousScreen.equalsIgnoreCase("StepJoin")) {
            Intent intent = new Intent(this, StepJoinGroupActivity.class);
            intent.putExtra(getString(R.string.previousScreen), "ProfileEdit");
            startActivity(intent, ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
        } else {
            startActivity(new Intent(this, MyProfileNew.class), ActivityOptions.makeCustomAnimation(this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle());
        }

    }

    /**
     * Prepares the camera, gallery and remove dialog but shows it only from the PickMediaActivity
     * callback once the PERMISSIONS_GALLERY_CAMERA permissions are granted; a denial leaves it
     * hidden. The permission result reaches that callback through onRequestPermissionsResult,
     * which uses the pickMediaActivity set here.
     */
    protected void ShowOptions() {

        final Dialog uploadPrescriptionDialog = new Dialog(this);
        uploadPrescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadPrescriptionDialog.setContentView(R.layout.profile_open_camera_option);
        LinearLayout cameralayout, gallerylayout;
        LinearLayout removeLayout = uploadPrescriptionDialog.findViewById(R.id.remove_Layout);
        cameralayout = uploadPrescriptionDialog.findViewById(R.id.cameraLayout);
        gallerylayout = uploadPrescriptionDialog.findViewById(R.id.galleryLayout);
        RobotoTextView prescription = uploadPrescriptionDialog.findViewById(R.id.tv_uploadPrescription);
        RobotoTextView tv_camera = uploadPrescriptionDialog.findViewById(R.id.tv_camera);

        cameralayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty VM policy lets a file:// uri be handed to the camera app
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                String state = Environment.getExternalStorageState();
                // Camera and gallery both need mounted external storage; otherwise a toast is
                // shown, and the dialog closes either way.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    // select camera
                    final Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    if (intent
                            .resolveActivity(getPackageManager()) != null) {

                        try {

                            // The output uri is also saved under "currentImageUri" in preferences.
                            // If file creation throws, currentImageUri keeps any earlier value,
                            // and the camera starts only when it is non-null.
                            currentImageUri = createImageFile();
                            SharedPreferences.Editor edit = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE
                            ).edit();

                            edit.putString("currentImageUri", String.valueOf(currentImageUri));
                            edit.commit();


                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // Continue only if the File was successfully
                        // created
                        if (currentImageUri != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
                            startActivityForResult(intent,
                                    SELECT_FILE_CAMERA);
                        }
                    }
                } else
                    Toast.makeText(ProfileEdit.this, "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();

                uploadPrescriptionDialog.dismiss();

            }
        });
        gallerylayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    try {
                        final Intent intent = new Intent(
                                Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent,
                                "Select picture to upload "),
                                SELECT_FILE_GALLERY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    Toast.makeText(ProfileEdit.this, "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
                uploadPrescriptionDialog.dismiss();
            }
        });


        // Only marks the removal and clears the preview; nothing is sent until save, where
        // isRemoved makes persistProfileDetails send an empty picture.
        removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageInByte = null;
                image_view_profile.setImageBitmap(null);
                setBitmap = false;
                isRemoved = true;
                uploadPrescriptionDialog.dismiss();
            }
        });

        //Show the dialog once the camera and gallery permissions are granted
        pickMediaActivity = new PickMediaActivity() {
            @Override
            public void allPermissionsGranted(Activity activity, boolean permissionGranted) {
                if (permissionGranted) {
                    uploadPrescriptionDialog.show();
                }
            }
        };


        pickMediaActivity.checkPermission(ProfileEdit.this, AppConstant.PERMISSIONS_GALLERY_CAMERA, getString(R.string.galleryNeverAskAgain));

    }

    /**
     * Set in ShowOptions and null until then.
     */
    private PickMediaActivity pickMediaActivity;

    /**
     * Starts the camera without EXTRA_OUTPUT, so the camera branch of onActivityResult takes the
     * path from mCurrentPhotoPath or currentImageUri rather than from the returned data.
     */
    protected void getPhotoFromCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, SELECT_FILE_CAMERA);
    }

    //For Taking Picture From Camera
    private Uri createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        // The file goes into the public Pictures folder, or DCIM when Pictures does not exist;
        // createTempFile adds a random part to the timestamp prefix. If neither folder exists,
        // image stays null and getAbsolutePath throws to the caller.
        File image = null;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (storageDir.exists()) {
            image = File.createTempFile(timeStamp, ".jpg", storageDir);
        } else {
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dcimDir.exists()) {
                image = File.createTempFile(timeStamp, ".jpg", dcimDir);
            }

        }

        // Remember the path of the photo file
        mCurrentPhotoPath = image.getAbsolutePath();
        return Uri.fromFile(image);
    }

    //Tells the media scanner about the captured photo
    private void galleryAddPic() {
        // Asks the media scanner to index the file behind currentImageUri so it appears in gallery
        // apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    //Saving imagepath if app killed
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            // Only the path is kept; onCreate restores it into mCurrentPhotoPath, which the camera
            // result reads first, so a photo taken while the activity was recreated is still
            // found.
            if (currentImageUri != null)
                outState.putString("currentImagePath", currentImageUri.getPath());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and gallery results only set imagePath and start the square crop; the crop result
        // then replaces imagePath with the cropped file and builds the picture bytes. A result
        // code other than RESULT_OK changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    selectedImageUri = data.getData();
                    imagePath = getRealPathFromURI(selectedImageUri);
                    // A content uri without a readable file path leaves imagePath unset, so
                    // nothing is uploaded unless the crop below returns a file.
                    if (imagePath == null || imagePath.equalsIgnoreCase(""))
                        imagePath = selectedImageUri.toString().startsWith("file://")
                                ? selectedImageUri.toString().substring(7) : null;
                    setBitmap = true;
                    isRemoved = false;
                    // The new path is kept before the crop starts, so a cancelled crop still
                    // leaves the uncropped file in imagePath for saveData to upload.
                    performCrop(selectedImageUri);
                } catch (Exception e) {
                    Toast.makeText(ProfileEdit.this, "Internal error", Toast.LENGTH_LONG).show();
                }

            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    // mCurrentPhotoPath comes from createImageFile or from the restored state; the
                    // uri path is the fallback.
                    if (mCurrentPhotoPath == null) {
                        imagePath = this.currentImageUri.getPath();
                    } else
                        imagePath = mCurrentPhotoPath;
                    performCrop(Uri.fromFile(new File(imagePath)));

                    isRemoved = false;
                } catch (Exception e) {
                    Toast.makeText(ProfileEdit.this, "Internal error", Toast.LENGTH_LONG).show();
                }
                setBitmap = true;
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The crop library hands back a file uri whose path becomes the upload file; the
                // bitmap read from it only feeds the preview and createBase64String.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    imagePath = resultUri.getPath();
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                        filename = "profileImage.jpg";

                        createBase64String(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            } else if (requestCode == PIC_CROP) {
                try {

                    Bundle extras = data.getExtras();
                    //get the cropped bitmap
                    if (extras != null) {
                        Bitmap thePic = extras.getParcelable("data");
                        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                        String format = timestampFormat.format(new Date());
                        filename = format + ".jpg";
                        createBase64String(thePic);
                    } else {
                        bitmap = null;
                        bitmap = mainActivity.decodeFile(imagePath);
                        createBase64String(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Id passed to showDialog from the date field and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;

    /**
     * Shows the picture as a circle and keeps that circular version as JPEG bytes at quality 90 in
     * imageInByte, with a Base64 copy in imageInString. A null bitmap only clears the view and
     * leaves earlier bytes in place. OutOfMemoryError is an Error, not an Exception, so it needs
     * its own catch.
     */
    public void createBase64String(Bitmap bitmap) {

        try {

            image_view_profile.setImageBitmap(null);
            if (bitmap != null) {
                GraphicsUtil graphicsUtil = new GraphicsUtil();
                Bitmap circleBitmap = graphicsUtil.getCircleBitmap(bitmap, 16);
                image_view_profile.setImageBitmap(circleBitmap);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                circleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                imageInByte = stream.toByteArray();

                imageInString = Base64.encodeToString(imageInByte, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the crop screen locked to a 1:1 ratio; its result arrives in onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop(final Uri picUri) {
        try {

            CropImage.activity(picUri)
                    .setAspectRatio(1, 1)
                    .start(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the bitmap into the shared MediaStore image collection under the title "Title" and
     * parses the uri text that call returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);

        return Uri.parse(path);
    }

    private String getRealPathFromURI(Uri contentUri) {
        // With no cursor the URI's own path is used. Otherwise the DATA column of the first row is
        // read; an empty cursor or a missing column gives "", and a null value is returned as is.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (!cursor.moveToFirst() || idx < 0) {
                    return "";
                }
                return cursor.getString(idx);
            } finally {
                // Closing in finally releases the cursor on each of the return paths above.
                cursor.close();
            }
        }
    }

    /**
     * Builds MoCahet/Profile Image under external storage, creating missing folders, and deletes
     * any existing file named filename there before opening it for writing.
     */
    private void SaveImage(Bitmap finalBitmap) {

        File root = Environment.getExternalStorageDirectory();
        File mocauFolder = new File(root + "/MoCahet");
        if (!mocauFolder.exists()) {
            mocauFolder.mkdirs();
        }
        File myDir = mocauFolder.getParentFile();
        myDir = new File(mocauFolder + "/Profile Image/");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "/" + filename;
        File file = new File(myDir + fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file, false);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes the file at a reduced size: a bounds-only pass reads the dimensions, then the sample
     * size doubles while both halved sides stay at least 400. Example: 3000 × 2000 halves to 1500
     * × 1000 and 750 × 500, then stops because 375 < 400, giving scale 4. The result is shown
     * rotated by its EXIF orientation and passed to SaveImage and createBase64String.
     */
    public void decodeFile1(String filePath) throws OutOfMemoryError {
        try {

            Bitmap bitmap;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            final BitmapFactory.Options second = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 400;
            BitmapFactory.decodeFile(filePath, options);
            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            second.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFile(filePath, second);

            if (bitmap == null) {
                Toast.makeText(this, "Please select valid image file!", Toast.LENGTH_LONG).show();
                return;
            } else {
                try {
                    ExifInterface exif = new ExifInterface(filePath);
                    imgOrient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);

                stream.toByteArray();

                if (bitmap == null) {
                    Toast.makeText(this, "Error during image decoding.", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // imgOrient has to hold a number; a missing orientation tag makes parseInt
                    // throw, and the outer catch prints it, skipping SaveImage and
                    // createBase64String.
                    image_view_profile.setImageBitmap(rotateImage(Integer
                            .parseInt(imgOrient), bitmap));
                    SaveImage(bitmap);
                    createBase64String(bitmap);
                }
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "Job closed as memory is low!", Toast.LENGTH_LONG).show();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the EXIF orientation codes for 90, 180 and 270 degrees to a rotation; any other code,
     * the flipped ones included, leaves an identity matrix and yields an unrotated copy. On an
     * exception the source bitmap is returned.
     */
    private Bitmap rotateImage(int orientation, Bitmap src1) {
        try {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);

                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            return Bitmap.createBitmap(src1, 0, 0, src1.getWidth(),
                    src1.getHeight(), matrix, true);
        } catch (Exception e) {

            return src1;
        }
    }

    /**
     * Builds the date picker for DATE_DIALOG_ID from myear, mmonth and mday, with the current time
     * as the latest selectable date so no future birth date can be picked; any other id gives
     * null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                DatePickerDialog dateDialog = new DatePickerDialog(this,
                        mdatesetListener, myear, mmonth, mday);

                dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                return dateDialog;
        }
        return null;
    }

    /**
     * Stores the picked date in myear, mmonth and mday, then writes it to the dateOfBirth field.
     */
    DatePickerDialog.OnDateSetListener mdatesetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myear = year;
            mmonth = monthOfYear;
            mday = dayOfMonth;
            updateDisplay();
        }

        // DatePicker months start at 0, so 1 is added and the first month shows as 1. The text is
        // day/month/year with no zero padding and a trailing space; saveData trims it for the
        // preference, but persistProfileDetails sends it untrimmed.
        private void updateDisplay() {
            dateOfBirth.setText(new StringBuilder()
                    .append(mday).append("/")
                    .append(mmonth + 1).append("/").append(myear)
                    .append(" "));
        }
    };

    /**
     * Null or empty input gives false; anything else has to match Android's EMAIL_ADDRESS pattern
     * in full.
     */
    public static final boolean isValidEmail(CharSequence target) {

        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches();
        }
    }


    /**
     * Uploads imagePath through UploadFiles with "Profile", using its last path segment as the
     * file name, e.g. /pictures/a.jpg gives a.jpg. imagePath has to be non-null here.
     */
    public void UpLoadImage() {
        filename = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        new UploadFiles(filename
                , imagePath
                , getApplicationContext()
                , null, "Profile") {

            @Override
            public void onResponseReceived(String result) {
                // Only a reply whose Status is not "Success" is reported; a successful reply is
                // not used further here.
                ImageUpLoadModel model = gson.fromJson(result, ImageUpLoadModel.class);
                if (!model.Status.equalsIgnoreCase("Success")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
                }
            }

        }.execute();


    }

    /**
     * Sends the file as the multipart part "file" to TEST_API + "MediaUpload". On Status "Success"
     * the returned URL goes to persistProfileDetails, which carries on the save with the progress
     * dialog still shown; any other status, a parse error, a network error or a failure while
     * building the request dismisses the dialog and asks the user to try again.
     */
    public void UpLoadProfilePicture(String filePath) {
        try {

            File file = new File(filePath);
            Rx2AndroidNetworking.upload(MedicineMainActivity.TEST_API + "MediaUpload")
                    .addMultipartFile("file", file)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                ImageUpLoadModel model = gson.fromJson(response.toString(), ImageUpLoadModel.class);
                                if (model.Status.equalsIgnoreCase("Success")) {

                                    String fileUrl = model.Response.URL;
                                    String pictureId = model.Response.pictureId;
                                    persistProfileDetails(fileUrl);
                                } else {
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                    Toast.makeText(ProfileEdit.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                Toast.makeText(ProfileEdit.this, "Sorry please try again", Toast.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                            Toast.makeText(ProfileEdit.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                        }
                    });

        } catch (Exception e) {
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(this, "Sorry please try again", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    /**
     * Forwards to the PickMediaActivity set in ShowOptions; before ShowOptions has run the field
     * is null, and the resulting exception is printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            pickMediaActivity.activityPermissionsResult(this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Divides weight by height squared and truncates to an int. Example: 70 and 1.75 give 70 /
     * 3.0625 = 22.86, returned as 22. A height of 0 makes the float quotient infinite, and the
     * cast then gives Integer.MAX_VALUE.
     */
    private int calculateBMI(float weight, float height) {
        return (int) (weight / (height * height));
    }

    /**
     * Each bound belongs to the next band up: 18.5 is Normal, 25 Overweight and 30 Obese, while 22
     * gives Normal.
     */
    private String interpretBMI(float bmi) {
        if (bmi < 16) {
            return "Severely underweight";
        } else if (bmi < 18.5) {
            return "Underweight";
        } else if (bmi < 25) {
            return "Normal";
        } else if (bmi < 30) {
            return "Overweight";
        } else {
            return "Obese";
        }
    }

}
