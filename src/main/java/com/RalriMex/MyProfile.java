/*
 * Builds a read-only profile screen from the user record returned by getTokenFromDb, loaded once
 * in onCreate. String values from that record fill the text views, then the blood-pressure strings
 * are parsed to ints and sorted into four bands, and calculatebmi parses height and weight to
 * compute a rounded BMI band. Cards, rows and underlines are hidden when their values are missing.
 * Height and weight unit choices are read from shared preferences, and cm and kg are saved as
 * defaults the first time. The menu opens the edit screen, and both back paths launch the home
 * screen.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/*
 * Shows the user's profile details together with
 * the blood pressure and BMI summaries.
 */

public class MyProfile extends AppCompatActivity
{


	RobotoTextView Profile_email;
	EditText Profile_name;

	ImageButton address_closeicon;
	ImageButton health_closeicon;
	ImageButton profile_email_edit;
	ImageButton profile_phone_no_edit;
	ImageButton profile_email_adress_edit;
	ImageButton profile_name_edit;
	ImageView backButton;

	Uri currentImageUri;
	ImageView image_view_profile;
	ImageView image_view_profile_edit;
	ImageView image_fullprofile_edit;
	Spinner bloodGroupSpinner, stateSpinner, countrySpinner;

	Button done_button;
	RobotoTextView text_height;
	RobotoTextView text_weight;
	RelativeLayout full_bloodpresure_relative, full_bmi_relative;
	RobotoTextView version_name;


	RelativeLayout dobLayout;
	RelativeLayout genderLayout;
	RelativeLayout heightLayout;
	RelativeLayout weightLayout;


	RobotoTextView bloodpresure_status;
	RelativeLayout bp_circle_layout;
	View bp_devider;

	RelativeLayout bmi_circle_layout;
	RobotoTextView bodymass_index_status;

	RobotoTextView systolic_index;
	RobotoTextView diastolic_index;
	RobotoTextView txt_bloodGroup;
	RobotoTextView txt_dob;
	RobotoTextView txt_gender;
	private RobotoTextView tv_phoneNumber;

	RobotoTextView tv_systolic;
	RobotoTextView tv_diastolic;
	RobotoTextView tv_height;
	RobotoTextView tv_weight;
	RobotoTextView height_index;
	RobotoTextView weight_index;
	private RobotoTextView titleTextV;
	private RobotoTextView nextButton;

	AlertDialog alert;

	/**
	 * Shared by the blood-pressure banding and calculatebmi; because calculatebmi runs second, it
	 * overwrites any colour the blood-pressure step set.
	 */
	int conditionColor;
	Bitmap bitmap;

	/**
	 * Built in onCreate with the pattern "####0.#" and a '.' separator, so pounds show at most one
	 * decimal digit whatever the device locale, e.g. 154.3231 becomes "154.3".
	 */
	DecimalFormat oneDecimalFormat;

	BookMEDSDBHelper db;

	String filename = null;
	private static int SELECT_FILE_CAMERA = 1;


	private static int SELECT_FILE_GALLERY = 2;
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
	String AppThemeColor = null;
	String json = null;
	String profilePicture = null;
	ActionBar actionBar;

	MedicineMainActivity mainActivity = null;

	final int PIC_CROP = 3;


	UserKeyDetails userKeyDetails = null;
	ActivityDetails activityDetails = null;
	ActivityEntity activityInfo = null;
	ActivityUserEntity activityUser = null;

	String userGuid = null;
	RelativeLayout backLayout;

	boolean isLive = false;

	public static final String MyPREFERENCES = null;
	String imageBitmap = null;
	String imagepath = null;
	String mCurrentPhotoPath = null;
	private AppBarLayout appBarLayout;
	/**
	 * Holds the BMI after rounding to one decimal in calculatebmi; 0 until that runs.
	 */
	private double bmi = 0;

	/**
	 * Parsed height in centimetres and weight in kilograms, set only inside calculatebmi; both
	 * stay 0 when the text is empty or "null".
	 */
	private double valueheight = 0;
	private double valueweight = 0;
	String condition = null;
	SharedPreferences app_preference = null;
	int systolicValue = 0;
	int diastolicValue = 0;
	private String imgOrient;
	CardView card_bloodPressure, card_bmi, card_userDetails;
	Uri selectedImageUri;
	RelativeLayout relative_fulllayout, relative_image;
	RelativeLayout Relative_profilename;
	RelativeLayout Relative_email;
	RelativeLayout Relative_bloodgroup;
	View view_phn_no, view_dob, view_gender, view_bloodGroup, view_Height;
	RelativeLayout phnLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the photo path saved under "currentImagePath" when the activity is
			// recreated.
			mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
		}

		setContentView(R.layout.collapsable_toolbar);


		// The user record and the connectivity flag come from a fresh MedicineMainActivity
		// instance used only as a helper; userKeyDetails feeds every profile value shown below.
		mainActivity = new MedicineMainActivity();
		isLive = mainActivity.isInternetConnected(this);
		userKeyDetails = mainActivity.getTokenFromDb(this);
		userGuid = userKeyDetails.getUserid();
		// Set a Toolbar to replace the ActionBar.
		final Toolbar toolbar = findViewById(R.id.toolbar);
		appBarLayout = findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		CollapsingToolbarLayout collapsingToolbar =
				findViewById(R.id.collapsing_toolbar);
			// The expanded header shows the user's nickname as its title.
			collapsingToolbar.setTitle(userKeyDetails.getNickname());
		// The action bar background is transparent so the collapsing header shows through; the
		// offset listener below swaps the toolbar background instead.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
		Drawable myDrawable = getResources().getDrawable(R.drawable.vector_back_white_icon);
		getSupportActionBar().setHomeAsUpIndicator(myDrawable);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		oneDecimalFormat = new DecimalFormat("####0.#");


		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		// Forces '.' as the decimal separator, so formatted weights use a point even in locales
		// whose default separator is a comma.
		symbols.setDecimalSeparator('.');

		oneDecimalFormat.setDecimalFormatSymbols(symbols);

		phnLayout = findViewById(R.id.nameLayout);

		dynamicToolbarColor();


		profilePicture = userKeyDetails.getprofilePicture();


		dobLayout = findViewById(R.id.dobLayout);
		genderLayout = findViewById(R.id.genderLayout);
		txt_dob = findViewById(R.id.txt_dob);
		text_height = findViewById(R.id.text_height);
		text_weight = findViewById(R.id.text_weight);
		txt_bloodGroup = findViewById(R.id.txt_bloodGroup);
		txt_gender = findViewById(R.id.txt_gender);


		relative_fulllayout = findViewById(R.id.relative_fulllayout);
		relative_image = findViewById(R.id.relative_image);


		/** EditText Underline**/
		view_phn_no = findViewById(R.id.view_phn_no);
		view_Height = findViewById(R.id.view_Height);
		view_dob = findViewById(R.id.view_dob);
		view_gender = findViewById(R.id.view_gender);
		view_bloodGroup = findViewById(R.id.view_bloodGroup);

		heightLayout = findViewById(R.id.heightLayout);
		weightLayout = findViewById(R.id.weightLayout);
		card_userDetails = findViewById(R.id.card_userDetails);
		version_name = findViewById(R.id.version_name);

		PackageInfo pinfoVersion = null;
		try {
			pinfoVersion = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = pinfoVersion.versionName;
		// Shows the localized version label followed by the installed package's versionName.
		version_name.setText(getResources().getString(R.string.versionname) + " " + versionName);
		relative_fulllayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty background, or the image area below, dismisses the keyboard
				// that the editable name field may have opened.
				hideSoftKeyboard(MyProfile.this);

			}
		});
		relative_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftKeyboard(MyProfile.this);

			}
		});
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

		app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		systolicindex = userKeyDetails.getSystolic();
		// The same systolic and diastolic strings fill two views each, and the same height and
		// weight strings fill two more; tv_height stays hidden but is still read by calculatebmi.
		systolic_index.setText(systolicindex);

		txtdiastolic = userKeyDetails.getDyastolic();
		diastolic_index.setText(txtdiastolic);

		tvsystolic = userKeyDetails.getSystolic();
		tv_systolic.setText(tvsystolic);

		tvdiastolic = userKeyDetails.getDyastolic();
		tv_diastolic.setText(tvdiastolic);

		heightindex = userKeyDetails.getBmiheight();
		height_index.setText(heightindex);

		weightindex = userKeyDetails.getBmiweight();
		weight_index.setText(weightindex);

		tvheight = userKeyDetails.getBmiheight();
		tv_height.setText(tvheight);
		tv_height.setVisibility(View.GONE);
		tvweight = userKeyDetails.getBmiweight();
		tv_weight.setText(tvweight);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// The bar counts as collapsed only when the absolute offset exactly equals the
				// total scroll range; every other offset uses the transparent border background.
				if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
					//  Collapsed
					toolbar.setBackgroundResource(R.drawable.gradient_background_home);
				} else {
					//Expanded
					toolbar.setBackgroundResource(R.drawable.border_transparent);
				}

			}
		});


		// Values are parsed only when present and non-empty; otherwise they stay 0, which hides
		// the blood-pressure card below.
		if (systolicindex != null && !systolicindex.equalsIgnoreCase("")) {
			systolicValue = Integer.valueOf(systolicindex);
		}
		if (txtdiastolic != null && !txtdiastolic.equalsIgnoreCase("")) {


			diastolicValue = Integer.valueOf(txtdiastolic);
		}

		// valueheight and valueweight are still 0 here because calculatebmi has not run yet, so
		// the BMI card starts hidden and calculatebmi makes it visible only when it can compute a
		// value.
		if (valueheight == 0 || valueweight == 0) {
			card_bmi.setVisibility(View.GONE);
		}
		// Bands are tested in order and each needs both readings within its limits, so the higher
		// reading decides. For example, 118/85 fails Low (118 > 90) and Ideal (85 > 80) but passes
		// Pre-high, while 150/70 falls through to High.
		if (systolicValue != 0 && diastolicValue != 0) {
			if (systolicValue <= 90 && diastolicValue <= 60) {
				conditionColor = Color.parseColor("#7657fd");
				card_bloodPressure.setVisibility(View.VISIBLE);
				bp_circle_layout.setBackgroundResource(R.drawable.image_border_blue);
				bloodpresure_status.setText("Low");
			} else if (systolicValue <= 120 && diastolicValue <= 80) {
				conditionColor = Color.parseColor("#0ba31a");
				card_bloodPressure.setVisibility(View.VISIBLE);
				bp_circle_layout.setBackgroundResource(R.drawable.image_border_green);
				bloodpresure_status.setText("Ideal");
			} else if (systolicValue <= 140 && diastolicValue <= 90) {
				conditionColor = Color.parseColor("#e3ff00");
				card_bloodPressure.setVisibility(View.VISIBLE);
				bp_circle_layout.setBackgroundColor(conditionColor);
				bp_circle_layout.setBackgroundResource(R.drawable.image_border_yellow);
				bloodpresure_status.setText("Pre-high");
			} else {
				conditionColor = Color.parseColor("#f7072a");
				card_bloodPressure.setVisibility(View.VISIBLE);
				bp_circle_layout.setBackgroundResource(R.drawable.image_boder_red);
				bloodpresure_status.setText("High");
			}
		} else {

			card_bloodPressure.setVisibility(View.GONE);
		}
		calculatebmi();


		Relative_profilename = findViewById(R.id.relative_profile_name);
		Relative_email = findViewById(R.id.emailAddressLayout);
		Relative_bloodgroup = findViewById(R.id.bloodGroupLayout);
		Profile_name = findViewById(R.id.profile_name);
		Profile_email = findViewById(R.id.profile_emailaddress);
		bloodGroupSpinner = findViewById(R.id.profile_bloodgroup);
		image_view_profile = findViewById(R.id.imgview_profile);
		image_view_profile_edit = findViewById(R.id.profile_image_edit);
		tv_phoneNumber = findViewById(R.id.phone_no);

		/*
		 * Load the profile picture if one exists
		 */
		if (profilePicture != null && !profilePicture.equalsIgnoreCase("")) {


			Glide.with(getApplicationContext())
					.load(profilePicture)
					.error(R.drawable.empty_profile)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(image_view_profile);
		}


		/*
		 * Show the stored profile name
		 */

		profilename = userKeyDetails.getNickname();

		Profile_name.setText(profilename);


		profileemail = userKeyDetails.getemailadress();
		if (userKeyDetails.getPhoneNumber() != null && !userKeyDetails.getPhoneNumber().equalsIgnoreCase("")) {


			tv_phoneNumber.setText(userKeyDetails.getPhoneNumber());
		} else {
			phnLayout.setVisibility(View.GONE);
		}

		// The email row is hidden for null, empty or the literal text "null"; the phone row's
		// underline is hidden with it.
		if (profileemail != null && !profileemail.equalsIgnoreCase("null") && !profileemail.equalsIgnoreCase("")) {
			Profile_email.setText(profileemail);
		} else {

			Relative_email.setVisibility(View.GONE);
			view_phn_no.setVisibility(View.INVISIBLE);
		}

		// Each flag records whether its detail row is shown; they decide below whether the whole
		// details card and the row underlines are hidden.
		boolean yesDob = false;
		boolean yesWeight = false;
		boolean yesHeight = false;
		boolean yesgender = false;
		boolean yesBloodGroup = false;

		String gender = userKeyDetails.getGender();

		// Gender, date of birth and blood group are hidden only for null or the literal "null"; an
		// empty string still shows an empty row.
		if (gender != null && !gender.equalsIgnoreCase("null")) {

			txt_gender.setText(gender);
			yesgender = true;
		} else {

			genderLayout.setVisibility(View.GONE);
		}
		String dob = userKeyDetails.getDob();
		if (dob != null && !dob.equalsIgnoreCase("null")) {

			txt_dob.setText(dob);
			yesDob = true;
		} else {

			dobLayout.setVisibility(View.GONE);
		}
		String bloodgroup = userKeyDetails.getBloodGroup();

		if (bloodgroup != null && !bloodgroup.equalsIgnoreCase("null")) {
			txt_bloodGroup.setText(bloodgroup);
			yesBloodGroup = true;


		} else {
			Relative_bloodgroup.setVisibility(View.GONE);

		}


		if (tvheight != null && !tvheight.equalsIgnoreCase("null") && !tvheight.equalsIgnoreCase("")) {

			// With a stored unit other than "cm", centimetres are converted to feet and inches.
			// For example, 175 cm gives 175 / 30.48 = 5.74, so 5 ft, and 175 / 2.54 = 68.9 inches,
			// so 68.9 - 60 = 8, shown as "5 ft8 in".
			String bmiheightUnit = app_preference.getString("HeightUnit", "");
			if (!bmiheightUnit.equalsIgnoreCase("")) {
				if (bmiheightUnit.equalsIgnoreCase("cm")) {
					text_height.setText(tvheight + " cm");

				} else {
					int heightFeet = ((int) (Double.valueOf(tvheight) / 30.48));
					double inchesheight = (Double.valueOf(tvheight) / 2.54);
					text_height.setText(heightFeet +
							" ft" + ((int) (inchesheight - (heightFeet * 12))) + " in");
				}
			} else {
				text_height.setText(tvheight + " cm");
				// With no stored unit, the height is shown in cm and "cm" is saved synchronously
				// as the default for later visits.
				SharedPreferences.Editor editor = app_preference.edit();
				editor.putString("HeightUnit", "cm");
				editor.commit(); // commit changes

			}


			yesHeight = true;
		} else {

			heightLayout.setVisibility(View.GONE);
		}


		if (weightindex != null && !tvweight.equalsIgnoreCase("null") && !tvweight.equalsIgnoreCase("")) {
			String bmiweightUnit = app_preference.getString("WeightUnit", "");
			if (!bmiweightUnit.equalsIgnoreCase("")) {
				if (bmiweightUnit.equalsIgnoreCase("kg")) {
					text_weight.setText(tvweight);

				} else {
					// A non-kg unit converts kilograms to pounds by dividing by 0.45359237; 70 kg
					// gives 154.32, shown as "154.3". The kg path shows the raw text without a
					// unit suffix.
					double pounds = (Double.valueOf(tvweight) / 0.45359237);
					text_weight.setText(oneDecimalFormat.format(pounds));
				}
			} else {
				text_weight.setText(tvweight);
				SharedPreferences.Editor editor = app_preference.edit();
				editor.putString("WeightUnit", "kg");
				editor.commit(); // commit changes

			}
			yesWeight = true;
		} else {
			yesWeight = false;
			weightLayout.setVisibility(View.GONE);
		}

		// The details card disappears only when none of the five detail rows is shown.
		if (!yesDob && !yesBloodGroup && !yesHeight && !yesWeight && !yesgender) {

			card_userDetails.setVisibility(View.GONE);
		}
		// Each underline is made invisible when every row tested after it in this chain is
		// missing, so a line is dropped when no shown row follows it in that chain.
		if (!yesWeight) {
			view_Height.setVisibility(View.INVISIBLE);
		}
		if (!yesWeight && !yesHeight) {
			view_bloodGroup.setVisibility(View.INVISIBLE);
		}
		if (!yesWeight && !yesHeight && !yesBloodGroup) {
			view_dob.setVisibility(View.INVISIBLE);
		}
		if (!yesWeight && !yesHeight && !yesBloodGroup && !yesDob) {
			view_gender.setVisibility(View.INVISIBLE);
		}


	}


	/** Edit Profile details**/

	private void EditProfileDetails() {
		Intent editintent = new Intent(MyProfile.this, ProfileEdit.class);
		editintent.putExtra("IsProfileEdit", true);
		app_preference.edit();
		startActivity(editintent);

	}


	@Override
	public void onPause() {
		super.onPause();
		// Pushes queued analytics hits whenever the screen is paused.
		GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
	}

	@Override
	public void onResume() {
		super.onResume();

	}


	/**
	 * Returns false for null or empty input; otherwise the whole text must match the platform
	 * email pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.myprofile_headermenu, menu);
		// Makes the edit ("next") item visible whenever the menu is built.
		menu.findItem(R.id.next).setVisible(true);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

			// The toolbar's up arrow goes through the same onBackPressed override as the system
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
		try {
			Intent backintent = new Intent(MyProfile.this, HomeScreen.class);
			backintent.putExtra("isMenuClick", true);
			startActivity(backintent,
					ActivityOptions.makeCustomAnimation(MyProfile.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());


		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager =
				(InputMethodManager) activity.getSystemService(
						Activity.INPUT_METHOD_SERVICE
				);
		View currentFocus = activity.getCurrentFocus();
		// The keyboard is hidden through the focused view's window token, so nothing happens when
		// no view has focus.
		if (currentFocus == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(
				currentFocus.getWindowToken(), 0
		);
	}

	private void calculatebmi() {
		// Any exception in parsing or formatting is printed and swallowed, which leaves the BMI
		// card hidden as onCreate set it.
		try {

			if (tv_height.getText().toString() != null &&
					!tv_height.getText().toString().equalsIgnoreCase("") &&
					!tv_height.getText().toString().equalsIgnoreCase("null")) {
				// Height is read from the hidden tv_height and treated as centimetres; weight is
				// treated as kilograms.
				valueheight = Double.parseDouble(tv_height.getText().toString());


			}
			if (tv_weight.getText().toString() != null &&
					!tv_weight.getText().toString().equalsIgnoreCase("") &&
					!tv_weight.getText().toString().equalsIgnoreCase("null")) {


				valueweight = Double.parseDouble(tv_weight.getText().toString());
			}
			// Because height is in centimetres, weight is scaled by 10000. For example, 70 kg and
			// 175 cm give 700000 / 30625 = 22.857. A zero height divides doubles without throwing
			// and gives Infinity or NaN, which the valueheight check below then rejects.
			bmi = ((valueweight * 10000) / (valueheight * valueheight));
			String doublevalues = String.valueOf(bmi);
			if (doublevalues.contains(",")) {
				doublevalues = doublevalues.replace(",", ".");

			}

			Double finalbmi = Double.parseDouble(doublevalues);
			// String.format uses the default locale and may produce "22,9", so the comma is
			// swapped for a point before parsing back; 22.857 ends up as 22.9.
			String roundedBmi = String.format("%.1f", finalbmi);

			if (roundedBmi.contains(",")) {
				roundedBmi = roundedBmi.replace(",", ".");

			}

			bmi = Double.parseDouble(roundedBmi);

			if (bmi != 0 && valueheight != 0) {
				// tv_weight is reused to display the BMI, replacing the weight text that onCreate
				// put there.
				tv_weight.setText(Double.toString(bmi));
				// Checks run in order, so exactly 18.5 counts as underweight. Because bmi is
				// already rounded to one decimal, no value falls in the gaps between 24.9 and 25,
				// 29.9 and 30, or 39.9 and 40. For example, 22.9 is Normal and 31.0 is Obese.
				if (bmi <= 18.5) {
					conditionColor = Color.parseColor("#7657fd");
					card_bmi.setVisibility(View.VISIBLE);
					bmi_circle_layout.setBackgroundResource(R.drawable.image_border_under_weight);
					tv_weight.setTextColor(Color.parseColor("#fff200"));
					bodymass_index_status.setText("Under weight");
				} else if (bmi >= 18.5 && bmi <= 24.9) {
					conditionColor = Color.parseColor("#0ba31a");
					card_bmi.setVisibility(View.VISIBLE);
					bmi_circle_layout.setBackgroundResource(R.drawable.image_border_normal);
					tv_weight.setTextColor(Color.parseColor("#1cc800"));
					bodymass_index_status.setText("Normal");
				} else if (bmi >= 25 && bmi <= 29.9) {
					conditionColor = Color.parseColor("#e3ff00");
					card_bmi.setVisibility(View.VISIBLE);
					bmi_circle_layout.setBackgroundResource(R.drawable.image_border_over_weight);
					tv_weight.setTextColor(Color.parseColor("#fff200"));
					bodymass_index_status.setText("Over weight");
				} else if (bmi >= 30 && bmi <= 39.9) {
					conditionColor = Color.parseColor("#e3ff00");
					card_bmi.setVisibility(View.VISIBLE);
					bmi_circle_layout.setBackgroundResource(R.drawable.image_border_obese);
					tv_weight.setTextColor(Color.parseColor("#A30000"));
					bodymass_index_status.setText("Obese");
				} else if (bmi >= 40) {
					conditionColor = Color.parseColor("#e3ff00");
					card_bmi.setVisibility(View.VISIBLE);
					bmi_circle_layout.setBackgroundResource(R.drawable.image_border_obese);
					tv_weight.setTextColor(Color.parseColor("#A30000"));
					bodymass_index_status.setText("Extreme Obese");
				}

			} else card_bmi.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();


		}
	}


	private void dynamicToolbarColor() {
	}


}
