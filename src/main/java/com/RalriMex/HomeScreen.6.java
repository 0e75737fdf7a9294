package com.RalriMex;
import Operations.Registration;

import Utils.BookMEDSDBHelper;
import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.CreateCalendarEvent;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

/************************Home Activity Class*****************************/
public class HomeScreen extends AppCompatActivity  implements SensorEventListener,
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {


    boolean isGPSDenied = false;
    AlertDialog alert11 = null;

    //Common Variables
     SharedPreferences app_preference = null;


    UserKeyDetails userKeyDetails = null;
    ArrayList<UserActivityEntity> finalList = new ArrayList<UserActivityEntity>();


    //Medicine Main Activity
    MedicineMainActivity mainActivity;
    static int i;


    // Phone state permission
    public static String[] PERMISSIONS_PHONESTATE = {
            Manifest.permission.READ_PHONE_STATE
    };


    private BookMEDSDBHelper dbHelper;
    Geocoder geocoder;
    List<Address> addresses;
    Intent intent;
    LatLng coordinate;


    //Shared Preferences
    public static final String MyPREFERENCES = null ;
    Gson gson;

    //pickMediaActivity
    private PickMediaActivity pickMediaActivity;


    RadioButton rb_bahasa;



    /**
     * For one pill reminder that is still shown on the health wall, decides whether its schedule
     * has ended. It then arms or cancels its alarm, builds a status message and appends a
     * ReminderActivity entry to finalList. Any exception, such as an unparseable date, drops that
     * reminder without adding an entry.
     */
    private void setAlermReminder(AddPillReminderEntity t){
        try {
            UserActivityEntity uae = new UserActivityEntity();
            // Reminders removed from the health wall are skipped entirely, with no alarm change
            // and no list entry. The flag key is "RemoveFromHealthWall_Reminder" followed by the
            // reminder Id.
            if (app_preference.getBoolean("RemoveFromHealthWall_Reminder" +
                    t.Id, false) == false) {

                //condition for endDate passed through date
                boolean isGoneEndDate=false;
                // End rule: an explicit EndDate wins. With no EndDate and no RecurringFrequency
                // the reminder never ends. Otherwise the end is Startdate plus the recurring
                // frequency.
                if (t.EndDate!=null)
                {
                    Calendar c = Calendar.getInstance();
                    // Dates use the "dd-MMM-yyyy" pattern with English month abbreviations, so
                    // parsing works whatever the device language is.
                    c.setTime(new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH).parse(t.EndDate));
                    // The end is pushed to 23:59:59.000 so the reminder stays active through the
                    // whole end day. It counts as ended from that instant on.
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                    c.set(Calendar.MILLISECOND, 0);
                    long longStartDate = c.getTimeInMillis();

                    long timenow = Calendar.getInstance().getTimeInMillis();
                    if (timenow<longStartDate)
                        isGoneEndDate=false;
                    else
                        isGoneEndDate=true;

                }
                else if (t.RecurringFrequency==null)
                {
                    isGoneEndDate=false;
                }
                else
                {
                    // An unrecognised frequency string matches no case and leaves c at the start
                    // date. The end is then the start day itself.
                    Calendar c = Calendar.getInstance();
                    if (t.Startdate!=null)
                    {
                        c.setTime(new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH).parse(t.Startdate));

                        long longStartDate;
                        try {
                            switch (t.RecurringFrequency){
                                case "1 week":
                                    // Adding WEEK_OF_MONTH moves by whole 7-day weeks, so "2
                                    // weeks" gives the start plus 14 days.
                                    c.add(Calendar.WEEK_OF_MONTH, 1);
                                    break;
                                case "2 weeks":
                                    c.add(Calendar.WEEK_OF_MONTH, 2);
                                    break;
                                case "3 weeks":
                                    c.add(Calendar.WEEK_OF_MONTH, 3);
                                    break;
                                case "1 month":
                                    // Adding months clamps the day to the target month's length. A
                                    // start on the 31st plus "1 month" lands on the last day of a
                                    // shorter month.
                                    c.add(Calendar.MONTH, 1);
                                    break;
                                case "3 months":
                                    c.add(Calendar.MONTH, 3);
                                    break;
                                case "6 months":
                                    c.add(Calendar.MONTH, 6);
                                    break;
                                case "1 year":
                                    c.add(Calendar.YEAR, 1);
                                    break;

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        c.set(Calendar.HOUR_OF_DAY, 23);
                        c.set(Calendar.MINUTE, 59);
                        c.set(Calendar.SECOND, 59);
                        c.set(Calendar.MILLISECOND, 0);
                        longStartDate = c.getTimeInMillis();
                        long timenow = Calendar.getInstance().getTimeInMillis();
                        if (timenow<longStartDate)
                            isGoneEndDate=false;
                        else
                            isGoneEndDate=true;
                    } else
                    {
                        // A recurring reminder with no Startdate is treated as already ended.
                        isGoneEndDate=true;
                    }

                }


                // The alarm is armed only when IsAlarmSet is "false" (any case) and the reminder
                // has not ended. A null IsAlarmSet skips this block. IsAlarmSet becomes "true"
                // even when checkAlarm prevents setting, so later passes do not try again.
                if ((t.IsAlarmSet != null ? t.IsAlarmSet.equalsIgnoreCase("false") : false) && !isGoneEndDate) {
                    boolean checkAlarm = mainActivity.checkIfExpiredForalarmSet(this, t);
                    CreateCalendarEvent cce = new CreateCalendarEvent();
                    cce.MedicineName = t.Name;
                    cce.DayFrequency = t.RepeatingDays;
                    cce.TimeFrequency = t.RepeatingHours;
                    cce.RepeatFrequency = t.RecurringFrequency;
                    cce.StartDate = t.Startdate;
                    cce.MedicineId = t.Id;
                    if (checkAlarm)
                        t.PillReminderAlarm = mainActivity.setAlarm(this, cce);
                    t.IsAlarmSet = "true";
                }
                if (isGoneEndDate) {
                    if (t.PillReminderAlarm != null) {
                        // FLAG_NO_CREATE returns null instead of creating an intent, so this only
                        // probes for an existing broadcast with that request code and
                        // AlarmReceiver. If the first field is not numeric, Integer.valueOf throws
                        // and the outer catch drops the reminder.
                        boolean isAlarmActive = (PendingIntent.getBroadcast(this,
                                Integer.valueOf(t.PillReminderAlarm.split("\\^")[0]), new Intent(this, AlarmReceiver.class),
                                PendingIntent.FLAG_NO_CREATE) != null);
                        if (isAlarmActive) {
                            Log.d("myTag", "Alarm is already active");
                            mainActivity.deleteAlarm(t.PillReminderAlarm, this);
                        }
                    }
                }

                // logic for user activity messages for all the pill reminders
                char temp = mainActivity.checkAnyPills(this, t);
                // Minutes left in the current hour, from 1 to 60. At :50 this gives 10. The due
                // alert fires only below 16, that is from :45 onward.
                long minutes = 60 - Calendar.getInstance().get(Calendar.MINUTE);

                if (temp == '0') {
                    if (minutes < 16 && !isGoneEndDate) {
                        t.LastMessageType = "AlertActivity";
                        t.LastMessage = t.Name + " is due in the next " + minutes + " mins";

                    }

                } else if (temp == '2') {
                    t.LastMessageType = "SkippedAlertActivity";
                    t.LastMessage = t.Name + " is skipped";
                } else if (temp == '4') {
                    // Missed and taken change only the message text and keep the previous
                    // LastMessageType.
                    t.LastMessage = t.Name + " is missed";
                } else if (temp == '1') {
                    t.LastMessage = t.Name + " is taken";
                }
                uae.ActivityName = t.Name;
                uae.ActivityType = "ReminderActivity";
                uae.LastMessage = t.LastMessage;
                uae.LastMessageType = t.LastMessageType;
                uae.RepeatingHours = t.RepeatingHours;
                uae.ActivityGuid = t.Id;
                uae.ETA=t.Startdate;
                Date currenttimeUae = new Date();
                SimpleDateFormat dfUae = new SimpleDateFormat("dd-MMM-yyyy", java.util.Locale.ENGLISH);
                String delsUae = null;
                // An ETA holding the text "null" is treated like null. Otherwise ActivityIcon gets
                // the start date as local-midnight epoch milliseconds in string form.
                if (uae.ETA != null && !uae.ETA.equalsIgnoreCase("null")) {
                    currenttimeUae = dfUae.parse(uae.ETA);
                    long milliUae = currenttimeUae.getTime();
                    delsUae = String.valueOf(milliUae);
                }
                uae.ActivityIcon = delsUae;

                finalList.add(uae);
            }
        }catch(Exception ex){

            }
    }






    private void saveLanguage(){

        mainActivity.saveLanguage(this,rb_bahasa.isChecked(),app_preference);
    }

    /**
     * Forwards the result to both pick-media handlers. Each call is caught separately so one
     * failing, for example through a null handler, does not stop the other.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        try {
            pickMediaActivity.activityPermissionsResult(this,requestCode, permissions, grantResults);
        }catch (Exception ne){ne.printStackTrace();}

        try {
            MedicineMainActivity.pickMediaActivity.activityPermissionsResult(this, requestCode, permissions, grantResults);
        }catch (Exception ne){ne.printStackTrace();}

        // Request code 5 is the phone-state request made by requestPhonStatePermission. It is
        // handled here and returns without calling super unless an exception occurs.
        if (requestCode == 5) {
            // Received permission result for phone state permission.
            try {

                // permissions and grantResults are parallel arrays indexed together.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int result = grantResults[i];

                    // A result of 0 equals PackageManager.PERMISSION_GRANTED.
                    if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                        // set of new permission is granted
                        if (result == 0) {
                            // Even with phone state granted, the call is placed only if CALL_PHONE
                            // is already granted. Otherwise the method returns silently.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:+620800000000"));
                            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                        }
                        // permission is denied
                        else {
                            Toast.makeText(this, "Permission denied to call ", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows a non-cancelable update prompt. The "later" button is disabled, so the update choice
     * is the only way to close it.
     */
    public void show_updateDialog(){

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.versionUpdateMessage));
        builder.setCancelable(false);
        builder.setPositiveButton( getResources().getString(R.string.updateNow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                final String appPackageName = getPackageName();
                try {
                    builder.setCancelable(true);
                    SharedPreferences.Editor editor = app_preference.edit();
                    // Clears VersionControl before leaving for the store. commit writes
                    // synchronously, so the flag is saved even if the app is left at once.
                    editor.putBoolean("VersionControl", false);
                    editor.commit();
                    // The market: scheme needs a store app. When none handles it,
                    // ActivityNotFoundException triggers the web URL fallback.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
        // getButton returns the button only after show(), so disabling must follow show.
        alert.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
    }

    /**
     * The dialog cannot be cancelled and closes only once the field is non-empty. The entered text
     * is not read beyond this length check.
     */
    public void show_PhnDialog(){

        final Dialog dialog = new Dialog(HomeScreen.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.phnno_popup);
        dialog.setCancelable(false);

        RelativeLayout submitLayout =(RelativeLayout)dialog.findViewById(R.id.submitlayout);
        final EditText et_phnNo =(EditText)dialog.findViewById(R.id.et_phnNo);


        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(et_phnNo.getText().toString().length()>0) {
                    dialog.dismiss();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
                else
                    Toast.makeText(getApplication(),getResources().getString(R.string.enterPhoneNo), Toast.LENGTH_LONG).show();


            }
        });

        dialog.show();
    }

    public void show_callDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.callcustomercare));
        builder.setPositiveButton( getResources().getString(R.string.call),  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                mainActivity.appsFlyerEvents(HomeScreen.this,getResources().getString(R.string.event_call_customer_care));

                // From M on, phone state is a runtime permission. If it is missing, the call is
                // not placed here; it continues in onRequestPermissionsResult under code 5.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        requestPhonStatePermission();
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:+620800000000"));
                        if (ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    }

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:+620800000000"));
                    if (ActivityCompat.checkSelfPermission(HomeScreen.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);
                }

                alert11.dismiss();
            }
        });
        builder.setNegativeButton( getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alert11.dismiss();


            }
        });
        // Create the alert dialog
        alert11 = builder.create();
        alert11.show();
        // Button colours can only be set after show(), once the buttons exist.
        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
        alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));

    }
    /**
     * Needs either fine or coarse location and returns only when both are denied. The network fix
     * is preferred over GPS. If both last-known fixes are null, nothing is updated.
     */
    private void GetDeviceCurrentLocation()
    {
        try {
            LocationManager locationManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);


            if (Build.VERSION.SDK_INT >= 23 &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            Location currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location currentLocation2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            try
            {
                // network location is preferred over GPS
                if(currentLocation2!=null)
                {
                    LatLng currentPosition =  new LatLng(currentLocation2.getLatitude(),
                            currentLocation2.getLongitude());
                    onLocationChanged(currentPosition);
                }
                else if (currentLocation!=null)
                {
                    LatLng currentPosition =  new LatLng(currentLocation.getLatitude(),
                            currentLocation.getLongitude());
                    onLocationChanged(currentPosition);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Reverse-geocodes the first result and stores its parts in preferences. FinalAddress is built
     * as "line, locality, adminArea, countryName - pin", omitting null parts. StateName and
     * NewStateName both receive the admin area, and NewCityName receives the locality.
     */
    public void onLocationChanged(LatLng currentPosition) {

        double latitude=currentPosition.latitude;
        double longitude=currentPosition.longitude;
        coordinate = new LatLng(latitude, longitude);

        geocoder = new Geocoder(this, Locale.getDefault());

        try {

            addresses = geocoder.getFromLocation(latitude, longitude, 1);

            String address = addresses.get(0).getAddressLine(0);
            String address2subLocality=addresses.get(0).getLocality();
            String city = addresses.get(0).getAdminArea();
            String country = addresses.get(0).getCountryCode();
            String country2 = addresses.get(0).getCountryName();
            String zip = addresses.get(0).getPostalCode();
            double dLatitude=addresses.get(0).getLatitude();
            double dLongitude=addresses.get(0).getLongitude();
            if(address==null){
                address = addresses.get(0).getAddressLine(1);
            }


            String area=addresses.get(0).getSubLocality();
            String FinalAddress=null;

            if(address2subLocality!=null && !address2subLocality.equalsIgnoreCase("null")) {
                FinalAddress = address + ", " + address2subLocality;

            }else
                FinalAddress=address;

            if(city!=null && !city.equalsIgnoreCase("null")) {
                FinalAddress = FinalAddress + ", " + city;
            }
            if(country2 != null && !country2.equalsIgnoreCase("null")) {
                FinalAddress = FinalAddress + ", " + country2;

            }

            SharedPreferences.Editor editor = app_preference.edit();

            editor.putString("CountryName",country2);
            editor.putString("CountryCode",country);
            editor.putString("LocalName",address);
            editor.putString("StateName",city);
            editor.putString("NewCityName",address2subLocality);
            editor.putString("NewStateName",city);
            editor.putString("NewLandMark",area);
            editor.putString("NewLocalName",address);
            editor.putString("Longitude",String.valueOf(dLongitude));
            editor.putString("Latitude",String.valueOf(dLatitude));



            editor.commit();

            // FullAddress and the pin keys are saved only when a postal code or a pin found in the
            // address lines exists.
            if (zip == null)
            {

                // look for a pin code in the address lines
                for(int i=0;i<10;i++)
                {

                    String addr = addresses.get(0).getAddressLine(i);
                    if(addr==null)
                        break;

                    String pinCode=mainActivity.containsPinCode(addr);
                    if(pinCode!=null && !pinCode.equalsIgnoreCase(""))
                    {
                        FinalAddress = FinalAddress+ " - " + pinCode;
                        editor = app_preference.edit();
                        editor.putString("Pincode",pinCode);
                        editor.putString("NewPincode",pinCode);
                        editor.putString("FullAddress",FinalAddress);
                        editor.commit();

                        break;
                    }

                }
            }
            else
            {


                FinalAddress = FinalAddress+ " - " + zip;
                editor = app_preference.edit();
                editor.putString("Pincode",zip);
                editor.putString("NewPincode",zip);
                editor.putString("FullAddress",FinalAddress);
                editor.commit();

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocks the calling thread until Registration completes via get(), then maps the JSON profile
     * into UserKeyDetails and saves it. Userid and salt come from the current details, not from
     * the response.
     */
    private void getProfileData(){

        String response=null;
        LogInEntity userDetails =new LogInEntity();
        userDetails.CustomerId=userKeyDetails.getUserid();
        userDetails.APIFor="GetDetails";
        userDetails.PasswordSalt=userKeyDetails.getPasswordSalt();
        userDetails.LoginType = app_preference.getString("LoginType", "email");
        try {
            response = new Registration(this, userDetails).execute().get();
            if(!response.equalsIgnoreCase("") && response != null)
            {

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                LogInEntity obj2 =new LogInEntity();
                obj2 = gson.fromJson(response, LogInEntity.class);
                UserKeyDetails ukd=new UserKeyDetails();
                ukd.setUserid(userKeyDetails.getUserid());
                ukd.setPasswordSalt(userKeyDetails.getPasswordSalt());
                // Username and phone are copied only when present. The other fields are copied
                // even when null.
                if(obj2.Username!=null)
                    ukd.setNickname(obj2.Username);

                if(obj2.PhoneNumber!=null)
                    ukd.setPhoneNumber(obj2.PhoneNumber);

                ukd.setBloodGroup(obj2.BloodGroup);

                ukd.setBmiheight(obj2.Height);
                ukd.setBmiweight(obj2.Weight);
                ukd.setDob(obj2.Dob);
                ukd.setGender(obj2.Gender);
                ukd.setprofilePicture(obj2.PictureBinary);

                try {
                    // blood pressure is stored as "systolic^diastolic"
                    if (obj2.BloodPressure != null && obj2.BloodPressure.contains("^")) {
                        String[] splitSD = obj2.BloodPressure.split("\\^");
                        String SBP = splitSD[0];
                        String SSP = splitSD[1];
                        ukd.setSystolic(SBP);
                        ukd.setDyastolic(SSP);
                    }
                }catch(Exception ec)
                {
                    ec.printStackTrace();
                }


                dbHelper.addUpdateUserDetails(ukd);
                // A verified phone sets the preference flag; otherwise the verification screen
                // opens.
                if (obj2.IsPhoneVerified == true) {
                    app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = app_preference.edit();
                    editor.putBoolean("IsVerifiedPhoneNumber", true);
                    editor.commit();
                } else {
                    Intent findnumber = new Intent(this, FirebaseVerifyNumber.class);
                    startActivity(findnumber);
                }


            }



        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * "No" sets isGPSDenied before calling onResume directly, so the resume logic runs again with
     * the flag already set.
     */
    protected void buildAlertMessageNoGps() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyle);
        builder.setMessage(getResources().getString(R.string.enableGps))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        isGPSDenied=true;
                        onResume();
                    }
                });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Both branches issue the same request. Code 5 must match the check in
     * onRequestPermissionsResult.
     */
    private void requestPhonStatePermission() {

        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {



                ActivityCompat.requestPermissions(this, PERMISSIONS_PHONESTATE,
                        5);

            } else {



                ActivityCompat.requestPermissions(this, PERMISSIONS_PHONESTATE,
                        5);
            }
        }catch (Exception e){e.printStackTrace();}

    }

}
