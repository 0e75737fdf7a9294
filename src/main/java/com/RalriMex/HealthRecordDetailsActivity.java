/*
 * Shows one locally stored health record, loaded by the id in the intent, with its images in a
 * pager and its title, type, local date and time, patient, doctor and description. From here the
 * user can open the editor, or confirm a delete that runs on the server first and then in the
 * local database. When the screen is reached from the prescription upload flow, the user can also
 * send the record's images onward. Those images either go back to a caller waiting for a result,
 * or go through a fixed cart post to pharmacy choice or the map. The back button and a successful
 * delete both leave through onBackPressed, which opens a new record list with the same isFrom
 * value.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.adapter.CustomPagerAdapter;
import com.RalriMex.customInicator.DotsIndicator;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.CartItemModel;
import com.RalriMex.model.CommonModel;
import com.RalriMex.model.HealthRecordEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Every view field is found once in onCreate, and the click handlers set there read the record
 * fields filled in the same pass.
 */
public class HealthRecordDetailsActivity extends AppCompatActivity {

    ViewPager records_viewpager;
    TextView record_name;
    TextView record_type;
    TextView record_date;
    TextView record_time;
    TextView patient_name;
    TextView doctor_name;
    RelativeLayout bottom_bar;
    TextView decription;
    LinearLayout summary_layout;
    RelativeLayout edit_layout;
    RelativeLayout delete_layout;
    RelativeLayout back_layout;

    private BookMEDSDBHelper dHelper;
    CustomPagerAdapter customPagerAdapter;
    ArrayList<String> imageURLs;
    DotsIndicator dotsIndicator;
    /**
     * Replaced in onCreate by the database result for the requested id; only its first row is
     * used.
     */
    ArrayList<HealthRecordEntity> healthRecordEntities = new ArrayList<>();
    String healthRecordId;
    /**
     * The record on display, taken from the first row for healthRecordId; the delete, edit and
     * send paths all read it or its id.
     */
    HealthRecordEntity healthRecordEntity = new HealthRecordEntity();
    /**
     * Created directly and used only to read the stored token and the saved addresses.
     */
    MedicineMainActivity medicineMainActivity;
    Gson gson = new Gson();
    SharedPreferences app_preference = null;
    private UserKeyDetails userKeyDetails;
    private ArrayList<AddAdressEntity> UserAddressList;
    /**
     * Set only in the no-address branch of AddItemsToCart; onRequestPermissionsResult forwards to
     * whatever is held here.
     */
    private PickMediaActivity pickMediaActivity;
    /**
     * Kept so onBackPressed can hand it to the new list, which passes it on to its adapter.
     */
    String isFrom;
    /**
     * Built in onCreate, then shown by DeleteHealthRecord and closed by either of its callbacks.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_health_record_details_new);

            records_viewpager = findViewById(R.id.records_viewpager);
            record_name = findViewById(R.id.record_name);
            record_type = findViewById(R.id.record_type);
            record_date = findViewById(R.id.record_date);
            record_time = findViewById(R.id.record_time);
            patient_name = findViewById(R.id.patient_name);
            doctor_name = findViewById(R.id.doctor_name);
            bottom_bar = findViewById(R.id.bottom_bar);
            decription = findViewById(R.id.decription);
            summary_layout = findViewById(R.id.summary_layout);
            edit_layout = findViewById(R.id.edit_layout);
            delete_layout = findViewById(R.id.delete_layout);
            back_layout = findViewById(R.id.back_layout);

            dHelper = new BookMEDSDBHelper(getApplicationContext());
            dotsIndicator = findViewById(R.id.dots_indicator);
            imageURLs = new ArrayList<>();

            // The id arrives under "healthRecordId", lower case, while the editor below is sent it
            // under "HealthRecordId".
            healthRecordId = getIntent().getStringExtra("healthRecordId");
            healthRecordEntities = dHelper.getHealthRecordsNew(healthRecordId);
            // An empty result makes get(0) throw, which the outer catch swallows, so the rest of
            // onCreate is skipped and the views stay unfilled.
            healthRecordEntity = healthRecordEntities.get(0);

            medicineMainActivity = new MedicineMainActivity();
            app_preference = getSharedPreferences(HomeScreen.MyPREFERENCES, Context.MODE_PRIVATE);

            // The token supplies the customer id used by AddItemsToCart.
            userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());

            isFrom = getIntent().getStringExtra("isFrom");

            // isBlank covers null, empty and whitespace, so a missing extra never reaches
            // equalsIgnoreCase. The send bar is made visible only for "UploadPrecription", matched
            // in any case.
            if (!StringUtils.isBlank(isFrom) && isFrom.equalsIgnoreCase("UploadPrecription"))
                bottom_bar.setVisibility(View.VISIBLE);

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();

                }
            });

            // URLs keep the order of HealthRecordImages, and the pager and the dots indicator
            // below read this same list.
            for (int i = 0; i < healthRecordEntity.HealthRecordImages.size(); i++) {

                imageURLs.add(healthRecordEntity.HealthRecordImages.get(i).PictureUrl);
            }

            progressDialog=new ProgressDialog(this);
            progressDialog.setMessage("Deleting Record..");
            progressDialog.setCancelable(false);

            // The application context is passed, so the adapter's views are not tied to this
            // activity.
            customPagerAdapter = new CustomPagerAdapter(getApplicationContext(), imageURLs);
            records_viewpager.setAdapter(customPagerAdapter);
            dotsIndicator.setViewPager(records_viewpager);


            Date dt = null;
            // CreatedOn is read as UTC, with or without milliseconds (a fraction after the seconds
            // is ignored). The formatter must stay in UTC for this parse.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);

            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {

                // If parsing fails, dt stays null, format below throws NullPointerException, and
                // the outer catch skips every text field after it.
                dt = sdf.parse(healthRecordEntity.CreatedOn);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Formatting in the device zone and parsing back in the same zone keeps the same
            // instant. For example, 10:15:00 UTC on a device at UTC+5:30 becomes 15:45:00 local
            // and is shown below as 03:45 PM.
            sdf.setTimeZone(TimeZone.getDefault());
            String localDateString = sdf.format(dt);
            try {

                dt = sdf.parse(localDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both output formatters use the device's default zone and locale, so the date and
            // time are shown in local terms.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String formattedDate = formatter.format(dt);

            // hh is the 12-hour clock, and a adds the AM or PM marker.
            SimpleDateFormat formatter1 = new SimpleDateFormat("hh:mm a");
            String formattedtime = formatter1.format(dt);

            // Concatenating with an empty string makes a null field show as the text null instead
            // of throwing.
            record_name.setText(""+healthRecordEntity.Title);
            record_type.setText(""+healthRecordEntity.HealthRecordType);
            record_date.setText(""+formattedDate);
            record_time.setText(""+formattedtime);
            patient_name.setText(""+healthRecordEntity.HealthRecordPatient);
            doctor_name.setText(""+healthRecordEntity.HealthRecordDoctor);

            // A null, empty or whitespace-only description hides the whole summary section rather
            // than showing an empty box.
            if (!StringUtils.isBlank(healthRecordEntity.Description)) {
                decription.setText(""+healthRecordEntity.Description);
            } else {
                summary_layout.setVisibility(View.GONE);
            }

            edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor is only started; this screen stays open underneath with the
                    // values it loaded.
                    Intent editIntent = new Intent(getApplicationContext(), AddHealthRecordNewActivity.class);
                    editIntent.putExtra("HealthRecordId",healthRecordId);
                    startActivity(editIntent);

                }
            });

            // Deleting first asks for confirmation. The confirm button closes the dialog before the
            // request; on success, the screen is left through onBackPressed.
            delete_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // A new dialog is built on every tap; either button closes it.
                        Dialog dialog = new Dialog(HealthRecordDetailsActivity.this);
                        dialog.setContentView(R.layout.dialog_common);

                        TextView delete_txt=dialog.findViewById(R.id.delete_text);
                        TextView cancel_txt=dialog.findViewById(R.id.cancel_text);

                        cancel_txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        delete_txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                DeleteHealthRecord();
                            }
                        });

                        dialog.show();
                    }catch (Exception e){e.printStackTrace();}


                }
            });

            // The image list is sent on as a JSON array string. AddItemsToCart passes it along
            // under the "FilePath" extra. When the upload screen waits for the record (through the
            // list), the images go back to it as "result" instead, and it carries on from there.
            bottom_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The whole image entity list is serialized, not just the URL strings
                        // collected for the pager.
                        String jsonImageArray = gson.toJson(healthRecordEntity.HealthRecordImages);
                        // getCallingActivity is non-null only when this screen was started for a
                        // result, which is what separates the two ways out.
                        if (getCallingActivity() != null) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("result", jsonImageArray));
                            finish();
                            return;
                        }
                        AddItemsToCart(jsonImageArray);
                    }catch (Exception e){e.printStackTrace();}
                }
            });


        } catch (Exception e) {
        e.printStackTrace();
    }

    }

    /**
     * Posts a single fixed cart line (product "1", cart type "1", quantity "1", store "1") for the
     * current user. On a Success status it routes on: to pharmacy choice when addresses are saved,
     * otherwise to the map after the GPS permission check. imagesJson holds the JSON image array,
     * not a file path.
     */
    public void AddItemsToCart(String imagesJson){
        try {
            ArrayList<OrderItemEntity> orderitems = new ArrayList<>();
            OrderItemEntity orderItemEntity=new OrderItemEntity();
            // Every value in this line item is a fixed string, so the cart request never depends
            // on the record shown.
            orderItemEntity.Id="0";
            orderItemEntity.ProductId="1";
            orderItemEntity.ShoppingCartTypeId="1";
            orderItemEntity.Quantity="1";

            orderitems.add(orderItemEntity);

            CartItemModel cartItemModel=new CartItemModel();
            // Takes the customer id from the token loaded in onCreate; a null token makes this
            // throw, and the catch at the end stops the request.
            cartItemModel.CustomerId=userKeyDetails.getUserid();
            cartItemModel.StoreId="1";
            cartItemModel.OrderItems=orderitems;

            String requestString=gson.toJson(cartItemModel);

            // The single response is followed at once by completion, so debounce emits it as soon
            // as the source completes, and distinctUntilChanged lets it through.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API+"AddToCart")
                    .addJSONObjectBody(new JSONObject(requestString))
                    .addHeaders("Content-type", "application/json" )
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {

                            if (jsonObject != null) {
                                try {
                                    // A null Status throws inside this try and is only logged, so
                                    // nothing further happens.
                                    CommonModel commonModel=gson.fromJson(jsonObject.toString(),CommonModel.class);
                                    if (commonModel.Status.equalsIgnoreCase("Success")) {

                                        // The saved addresses decide the next screen: at least one
                                        // leads to pharmacy choice, none leads to the map path.
                                        UserAddressList = medicineMainActivity.getAllAddress(HealthRecordDetailsActivity.this);
                                        if (UserAddressList.size() > 0) {
                                            // With no stored CurrentAddId the default "gps" is
                                            // returned, so in that case, as with an explicit
                                            // "gps", the first saved address becomes current.
                                            if (app_preference.getString("CurrentAddId","gps").equalsIgnoreCase("gps")) {
                                                SharedPreferences.Editor editor = app_preference.edit();
                                                editor.putString("CurrentAddId", UserAddressList.get(0).AddressId);
                                                editor.commit();
                                            }

                                            Intent intent = new Intent(HealthRecordDetailsActivity.this,ChoosePharmacy.class);
                                            // Each successful post creates a new random order id,
                                            // so two taps give two different ids.
                                            intent.putExtra("OrderId", UUID.randomUUID().toString());
                                            intent.putExtra("FilePath",imagesJson);
                                            intent.putExtra("isPrescriptive",  true);
                                            intent.putExtra("IsFromUploadPresActivtiy",  true);
                                            intent.putExtra("fromUploadPrescriptionActivity",  true);
                                            // The custom slide animation is passed as activity
                                            // options for this transition only.
                                            Bundle bundle = ActivityOptions.makeCustomAnimation(HealthRecordDetailsActivity.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                                            startActivity(intent,bundle);
                                        } else {

                                            // The map is opened only if every requested GPS
                                            // permission is granted. Otherwise nothing further
                                            // happens here. Inside the helper, "filePath" would
                                            // name its own static field, so the images are passed
                                            // under another name.
                                            pickMediaActivity = new PickMediaActivity() {
                                                @Override
                                                public void allPermissionsGranted(Activity context, boolean isAllPermissionsGranted) {
                                                    if (isAllPermissionsGranted) {
                                                        Intent intent = new Intent(HealthRecordDetailsActivity.this, MapsActivity.class);
                                                        intent.putExtra(context.getResources().getString(R.string.previousScreen), context.getResources().getString(R.string.homescreen));
                                                        intent.putExtra("FilePath",imagesJson);
                                                        intent.putExtra("isPrescriptive",  true);
                                                        intent.putExtra("OrderId", UUID.randomUUID().toString());
                                                        intent.putExtra("fromUploadPrescriptionActivity",  true);
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            };
                                            // The helper reports back through
                                            // allPermissionsGranted, either at once or after the
                                            // system dialog answers via
                                            // onRequestPermissionsResult.
                                            pickMediaActivity.checkPermission(HealthRecordDetailsActivity.this, AppConstant.PERMISSIONS_GPS,
                                                    getString(R.string.GPSNeverAskAgain));
                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Shows the progress dialog, then sends a DELETE for the current id. The local row is removed
     * only after the server answers Success with Response true.
     */
    public void DeleteHealthRecord(){
        try{
        progressDialog.show();
            Rx2AndroidNetworking.delete(MedicineMainActivity.TEST_API+"DeleteHealthRecord/"+healthRecordId)
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(JSONObject response) {

                            String StringResponse = response.toString();
                            if (StringResponse != null) {
                                try {

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // A new Gson is used here instead of the shared field; the
                                    // result is the same.
                                    CommonModel commonModel = new Gson().fromJson(StringResponse, CommonModel.class);

                                    // Any other answer closes the dialog and leaves the screen and
                                    // the local row as they were, with no message.
                                    if (commonModel.Status.equalsIgnoreCase("Success") && commonModel.Response) {

                                        // Removed locally before leaving, because onBackPressed
                                        // opens a new list that loads from this database in its
                                        // onCreate.
                                        dHelper.deleteHealthRecord(healthRecordId);
                                        onBackPressed();

                                    }
                                }catch (Exception e){if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }Toast.makeText(HealthRecordDetailsActivity.this,"Sorry something went wrong..",Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();}
                            }

                        }

                        // The progress dialog closes and a message is shown.
                        @Override
                        public void onError(Throwable e) {
                            String error = e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(HealthRecordDetailsActivity.this,"Sorry something went wrong..",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();

                        }


                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * The GPS permission asked for before the map is answered here and handed to the helper that
     * asked, which opens the map once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            pickMediaActivity.activityPermissionsResult(this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // Each call opens a new list instance instead of returning to an existing one, and finish
        // then closes this screen.
        Intent intent = new Intent(getApplicationContext(),HealthRecordsList.class);
        intent.putExtra("isFrom",isFrom);
        startActivity(intent);
        finish();
    }

}
