/*
 * Lets the user create or edit a health record with patient, doctor, report title, summary, a
 * record type from a spinner and up to five pictures shown in a swipeable pager. When the
 * launching intent carries a HealthRecordId, onCreate loads that record from the local database
 * and fills the form and the first five image slots; otherwise the form starts empty. A tap on a
 * pager page stores its position in imageNo. A later gallery or camera result in onActivityResult
 * resolves a file path and hands it to UpLoadProfilePicture, which uploads the file and writes the
 * returned URL and id into the slot chosen by imageNo. The save button checks the form and sends
 * the record to AddHealthRecords or EditHealthRecords; on success each stores the server's copy
 * locally and opens the records list.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.RalriMex.NewUi.ImageUtil;
import com.RalriMex.Utils.FileUtils;
import com.RalriMex.adapter.CustomPagerAdapterTwo;
import com.RalriMex.customInicator.DotsIndicator;
import com.RalriMex.model.HealthRecordEntity;
import com.RalriMex.model.HealthRecordImageEntity;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.UserKeyDetails;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * State is shared through fields read by the click listeners, the upload callback and RemoveImage.
 * imageURLs holds the slot objects themselves, so changing the fields of a slot that is in the
 * list changes that list entry too.
 */
public class AddHealthRecordNewActivity extends AppCompatActivity {

    RelativeLayout back_layout, save_layout;
    /**
     * A tap on a page reports the page position, which the listener set in onCreate stores in
     * imageNo.
     */
    ClickableViewPager records_viewpager;
    EditText patient_name_et, doctor_name_et, report_name_et, summary_et;
    DotsIndicator dotsIndicator;
    MedicineMainActivity mainActivity;
    /**
     * Pager position of the page tapped last; UpLoadProfilePicture reads it to choose the slot
     * that receives the uploaded picture. It starts at 1, so an upload before any tap fills
     * imageSlot2.
     */
    int imageNo = 1;
    /**
     * Assigned in onResume, this always holds the most recently resumed instance and is cleared
     * in onDestroy if it still holds that instance.
     */
    public static AddHealthRecordNewActivity addHealthRecordNewActivity;
    private PickMediaActivity pickMediaActivity;
    /**
     * Pictures of the record in the order they were loaded or added. It holds the slot objects,
     * not copies, and is attached as HealthRecordImages on save; an empty list blocks saving.
     */
    ArrayList<HealthRecordImageEntity> imageURLs = new ArrayList<>();
    boolean isGallery = false;
    boolean isCamera = false;
    SharedPreferences app_preference = null;
    /**
     * Local path of the file picked last, set in onActivityResult and passed to
     * UpLoadProfilePicture.
     */
    String imagePath = null;
    String currentLocationPincode = null;
    ArrayList<String> imagePathsArraylist = new ArrayList<>();
    byte[] imageInByte = null;
    Boolean isSDPresent = false;
    File directory = null;
    Spinner simpleSpinner;
    Bitmap bitmap;
    Uri selectedImageUri;
    Uri currentImageUri;
    String mCurrentPhotoPath, imgOrient;
    private CustomPagerAdapterTwo customPagerAdapter;
    /**
     * Shared parser for upload responses in UpLoadProfilePicture.
     */
    private Gson gson = new Gson();
    /**
     * Read from the local database in onCreate; its user id becomes CustomerId of the record sent
     * on save.
     */
    UserKeyDetails userKeyDetails;
    MedicineMainActivity medicineMainActivity;
    /**
     * Local database helper used to load the record being edited and to store the server's copy
     * after a successful save.
     */
    private BookMEDSDBHelper dHelper;
    /**
     * One dialog reused by uploads and saves. It is shown non-cancelable before each request and
     * dismissed on the success, failure and exception paths of that request.
     */
    ProgressDialog progressDialog;

    /**
     * reportType is set by the spinner listener and is blank while the prompt row 0 is chosen,
     * which the save check rejects. HealthRecordId comes from the intent and decides between
     * updating a record and adding a new one.
     */
    String reportType, HealthRecordId;

    /**
     * Holds the loaded record when editing; for a new record it stays an empty entity, and
     * setRecordTypeSpinner only reads it when an id is present.
     */
    HealthRecordEntity healthRecordEntity = new HealthRecordEntity();
    ArrayList<HealthRecordEntity> healthRecordEntities = new ArrayList<>();
    /**
     * These are the five image slots, matched to pager positions 0 to 4. RemoveImage empties a
     * slot.
     */
    HealthRecordImageEntity imageSlot1, imageSlot2, imageSlot3, imageSlot4, imageSlot5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try, so an exception here, such as an empty result from the
        // database lookup, is logged and every later step, the listeners included, is skipped.
        try {
            setContentView(R.layout.activity_add_health_record_new);
            save_layout = findViewById(R.id.save_layout);
            back_layout = findViewById(R.id.back_layout);
            records_viewpager = findViewById(R.id.records_viewpager);
            patient_name_et = findViewById(R.id.patient_name_et);
            doctor_name_et = findViewById(R.id.doctor_name_et);
            report_name_et = findViewById(R.id.report_name_et);
            summary_et = findViewById(R.id.summary_et);
            simpleSpinner = findViewById(R.id.simpleSpinner);
            // Plain instances made with new, used only to call their helpers: medicineMainActivity
            // reads the token from the database and mainActivity shows the image options.
            mainActivity = new MedicineMainActivity();
            dotsIndicator = findViewById(R.id.dots_indicator);
            medicineMainActivity = new MedicineMainActivity();
            dHelper = new BookMEDSDBHelper(getApplicationContext());

            HealthRecordId = getIntent().getStringExtra("HealthRecordId");
            // The user id in these details is copied into CustomerId of every record sent on save.
            userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());
            progressDialog = new ProgressDialog(AddHealthRecordNewActivity.this);
            progressDialog.setMessage("Saving record..");
            // Tints the spinner background with the black color resource, drawing the color over
            // the drawable with SRC_ATOP.
            simpleSpinner.getBackground().setColorFilter(getResources().getColor(R.color.black_87), PorterDuff.Mode.SRC_ATOP);

            // Each slot gets its own empty object up front, so uploads and RemoveImage can read
            // and write slot fields even for a new record.
            imageSlot1 = new HealthRecordImageEntity();
            imageSlot2 = new HealthRecordImageEntity();
            imageSlot3 = new HealthRecordImageEntity();
            imageSlot4 = new HealthRecordImageEntity();
            imageSlot5 = new HealthRecordImageEntity();

            // Editing: the record is looked up by id and the first returned entity fills the form.
            // If the lookup returns no rows, get(0) throws and the catch at the end of onCreate
            // ends setup.
            if (!StringUtils.isBlank(HealthRecordId)) {
                healthRecordEntities = dHelper.getHealthRecordsNew(HealthRecordId);
                healthRecordEntity = healthRecordEntities.get(0);
                patient_name_et.setText(healthRecordEntity.HealthRecordPatient);
                doctor_name_et.setText(healthRecordEntity.HealthRecordDoctor);
                report_name_et.setText(healthRecordEntity.Title);

                // The summary is optional, so a blank stored description leaves the field as it
                // is.
                if (!StringUtils.isBlank(healthRecordEntity.Description)) {
                    summary_et.setText(healthRecordEntity.Description);
                }

                // Stored pictures are copied into the slots in order: picture i gets slot i+1 and
                // that slot joins imageURLs, so list order matches slot order. Only URL and id are
                // copied. Pictures past the fifth match no branch and are not loaded. Example:
                // three stored pictures fill imageSlot1 to imageSlot3 and give imageURLs three
                // entries.
                for (int i = 0; i < healthRecordEntity.HealthRecordImages.size(); i++) {
                    if (i == 0) {
                        imageSlot1.PictureUrl = healthRecordEntity.HealthRecordImages.get(i).PictureUrl;
                        imageSlot1.PictureId = healthRecordEntity.HealthRecordImages.get(i).PictureId;
                        imageURLs.add(imageSlot1);
                    } else if (i == 1) {
                        imageSlot2.PictureUrl = healthRecordEntity.HealthRecordImages.get(i).PictureUrl;
                        imageSlot2.PictureId = healthRecordEntity.HealthRecordImages.get(i).PictureId;
                        imageURLs.add(imageSlot2);
                    } else if (i == 2) {
                        imageSlot3.PictureUrl = healthRecordEntity.HealthRecordImages.get(i).PictureUrl;
                        imageSlot3.PictureId = healthRecordEntity.HealthRecordImages.get(i).PictureId;
                        imageURLs.add(imageSlot3);
                    } else if (i == 3) {
                        imageSlot4.PictureUrl = healthRecordEntity.HealthRecordImages.get(i).PictureUrl;
                        imageSlot4.PictureId = healthRecordEntity.HealthRecordImages.get(i).PictureId;
                        imageURLs.add(imageSlot4);
                    } else if (i == 4) {
                        imageSlot5.PictureUrl = healthRecordEntity.HealthRecordImages.get(i).PictureUrl;
                        imageSlot5.PictureId = healthRecordEntity.HealthRecordImages.get(i).PictureId;
                        imageURLs.add(imageSlot5);
                    }
                }
            }

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed, so the header button and the system back both
                    // open the records list.
                    onBackPressed();
                }
            });

            save_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in the order patient, doctor, report name, record type, pictures;
                    // the first one that fails shows its toast and nothing is sent. Blank text,
                    // spaces only included, fails each name check.
                    if (!StringUtils.isBlank(patient_name_et.getText().toString())) {
                        if (!StringUtils.isBlank(doctor_name_et.getText().toString())) {
                            if (!StringUtils.isBlank(report_name_et.getText().toString())) {
                                if (!StringUtils.isBlank(reportType)) {
                                    if (imageURLs.size() > 0) {

                                        // A known id means an update of that record, so the id is
                                        // set on the entity; without it AddHealthRecords posts a
                                        // record whose Id is left unset.
                                        if (!StringUtils.isBlank(HealthRecordId)) {

                                            HealthRecordEntity healthRecordEntity2 = new HealthRecordEntity();
                                            healthRecordEntity2.HealthRecordDoctor = doctor_name_et.getText().toString();
                                            healthRecordEntity2.HealthRecordPatient = patient_name_et.getText().toString();
                                            healthRecordEntity2.HealthRecordType = reportType;
                                            healthRecordEntity2.CustomerId = userKeyDetails.getUserid();
                                            healthRecordEntity2.Title = report_name_et.getText().toString();
                                            healthRecordEntity2.Id = HealthRecordId;
                                            healthRecordEntity2.Description = summary_et.getText().toString();
                                            Gson gsonz = new Gson();
                                            String imagesJson = gsonz.toJson(imageURLs);
                                            // The list itself is attached, so the entity sent
                                            // shares the slot objects shown on screen.
                                            healthRecordEntity2.HealthRecordImages = imageURLs;

                                            EditHealthRecords(healthRecordEntity2);

                                        } else {

                                            HealthRecordEntity healthRecordEntity1 = new HealthRecordEntity();
                                            healthRecordEntity1.HealthRecordDoctor = doctor_name_et.getText().toString();
                                            healthRecordEntity1.HealthRecordPatient = patient_name_et.getText().toString();
                                            healthRecordEntity1.HealthRecordType = reportType;
                                            healthRecordEntity1.CustomerId = userKeyDetails.getUserid();
                                            healthRecordEntity1.Title = report_name_et.getText().toString();
                                            healthRecordEntity1.Description = summary_et.getText().toString();
                                            Gson gson = new Gson();
                                            String imagesJson = gson.toJson(imageURLs);
                                            healthRecordEntity1.HealthRecordImages = imageURLs;
                                            AddHealthRecords(healthRecordEntity1);
                                        }
                                    } else {
                                        Toast.makeText(AddHealthRecordNewActivity.this, "Add atleast one record to proceed..", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(AddHealthRecordNewActivity.this, "Select Report Type..", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AddHealthRecordNewActivity.this, "Enter report name", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddHealthRecordNewActivity.this, "Enter doctor name", Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(AddHealthRecordNewActivity.this, "Enter patient name", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            simpleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the prompt row "Select Record Type", so it clears reportType
                    // and the save check then asks for a type.
                    if (position == 0) {
                        reportType = "";
                    } else {
                        reportType = (String) parent.getItemAtPosition(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Runs after the listener is attached, so a type preselected from the loaded record
            // can reach reportType through the listener.
            setRecordTypeSpinner();
            // This first adapter gets null for all five slot references; later rebuilds in
            // RemoveImage and UpLoadProfilePicture pass the current slots.
            customPagerAdapter = new CustomPagerAdapterTwo(getApplicationContext(), imageURLs, null, null, null, null, null);
            records_viewpager.setAdapter(customPagerAdapter);
            dotsIndicator.setViewPager(records_viewpager);
            records_viewpager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position is kept because the upload result arrives later and needs it to
                    // pick the slot; the options dialog also receives it.
                    imageNo = position;
                    mainActivity.ShowOptionsForHealthRecord(AddHealthRecordNewActivity.this, imageNo);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard for the given activity. When no view has focus, a fresh View created
     * for the activity supplies the window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        addHealthRecordNewActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points at this instance, so an instance that resumed later
        // stays reachable after an older one is destroyed.
        if (addHealthRecordNewActivity == this) {
            addHealthRecordNewActivity = null;
        }
        super.onDestroy();
    }

    /**
     * pos 0 to 4 selects slot imageSlot1 through imageSlot5. The slot is also emptied, so the
     * rebuilt adapter sees it as empty and a later upload can fill it. Other values only rebuild
     * the adapter.
     */
    public void RemoveImage(int pos) {

        // The contains check means a call for a slot that is already empty leaves the list
        // unchanged; the pager is rebuilt either way.
        if (pos == 0) {
            if (imageURLs.contains(imageSlot1)) {
                // Entries after the removed slot move down one index in imageURLs.
                imageURLs.remove(imageSlot1);
                // The fresh object is not in imageURLs, so the next upload for this position
                // appends it again instead of updating a removed entry.
                imageSlot1 = new HealthRecordImageEntity();
            }
        } else if (pos == 1) {
            if (imageURLs.contains(imageSlot2)) {
                imageURLs.remove(imageSlot2);
                imageSlot2 = new HealthRecordImageEntity();
            }
        } else if (pos == 2) {
            if (imageURLs.contains(imageSlot3)) {
                imageURLs.remove(imageSlot3);
                imageSlot3 = new HealthRecordImageEntity();
            }
        } else if (pos == 3) {
            if (imageURLs.contains(imageSlot4)) {
                imageURLs.remove(imageSlot4);
                imageSlot4 = new HealthRecordImageEntity();
            }

        } else if (pos == 4) {
            if (imageURLs.contains(imageSlot5)) {
                imageURLs.remove(imageSlot5);
                imageSlot5 = new HealthRecordImageEntity();
            }
        }
        // The pager gets a new adapter built from the list and the current slots rather than a
        // change notice to the old one.
        customPagerAdapter = new CustomPagerAdapterTwo(getApplicationContext(), imageURLs, imageSlot1, imageSlot2, imageSlot3, imageSlot4, imageSlot5);
        records_viewpager.setAdapter(customPagerAdapter);
    }


    /**
     * The camera and storage permissions asked for by the image chooser are answered here and handed
     * to the helper that asked, which opens the camera or gallery once they are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // pickMediaActivity is a static field of MedicineMainActivity; any exception from
            // forwarding the result is only logged.
            MedicineMainActivity.pickMediaActivity.activityPermissionsResult(this, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always starts the records list and finishes this screen, so unsaved input is
        // dropped.
        Intent i = new Intent(getApplicationContext(), HealthRecordsList.class);
        startActivity(i);
        finish();
    }

    /**
     * Row 0 is a prompt, so real types start at position 1. When editing, the stored type string
     * is matched against these labels; ArrayAdapter.getPosition returns -1 for a value not in the
     * list.
     */
    private void setRecordTypeSpinner() {
        List<String> categories = new ArrayList<String>();
        categories.add("Select Record Type");
        categories.add("Blood Record");
        categories.add("Prescription");
        categories.add("Diagnostic Record");
        categories.add("Others");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AddHealthRecordNewActivity.this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        simpleSpinner.setAdapter(dataAdapter);

        if (!StringUtils.isBlank(HealthRecordId)) {
            if (healthRecordEntity != null) {
                String spinnerValue = healthRecordEntity.HealthRecordType;
                // Skips null, the text "null" in any case and the empty string, so a record
                // without a type keeps the prompt row selected.
                if (spinnerValue != null && !spinnerValue.equalsIgnoreCase("null") && !spinnerValue.equals(null) && !spinnerValue.equalsIgnoreCase("")) {
                    int spinnerPosition = dataAdapter.getPosition(spinnerValue);
                    simpleSpinner.setSelection(spinnerPosition);
                }
            }
        }
    }

    /**
     * Posts the whole entity as JSON to the AddHealthRecord endpoint. The dialog is shown
     * non-cancelable first, so the screen stays blocked until a reply or error dismisses it. On a
     * Success status the record returned in Response is stored locally and the list screen opens.
     */
    public void AddHealthRecords(HealthRecordEntity healthRecordEntity) {
        try {
            progressDialog.setCancelable(false);
            progressDialog.show();

            Gson gson = new Gson();
            // Gson by default writes the public fields under their own names, so the field names
            // of HealthRecordEntity are the JSON keys the request carries.
            String jsonString = gson.toJson(healthRecordEntity);
            // The request runs on an io thread and results are delivered on the main thread, where
            // the dialog, the database write and the navigation happen.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "AddHealthRecord")
                    .addJSONObjectBody(new JSONObject(jsonString)) // posting json
                    .build().getJSONObjectObservable().subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            String jsonstr = response.toString();
                            if (jsonstr != null) {
                                try {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Gson gson = new Gson();
                                    // The reply is parsed back into HealthRecordEntity: Status
                                    // carries the outcome and Response the saved record.
                                    HealthRecordEntity healthRecordsResponse = gson.fromJson(jsonstr, HealthRecordEntity.class);
                                    // Any other status only closes the dialog and leaves the form
                                    // open with no message; a missing Status throws and is logged
                                    // by the catch below.
                                    if (healthRecordsResponse.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<HealthRecordEntity> healthRecordEntities1 = new ArrayList<>();
                                        // The single saved record is wrapped in a one-element list
                                        // because the database helper takes a list.
                                        healthRecordEntities1.add(healthRecordsResponse.Response);
                                        dHelper.addUpdateNewHealthRecordsToDb(healthRecordEntities1);

                                        Intent i = new Intent(AddHealthRecordNewActivity.this.getApplicationContext(), HealthRecordsList.class);
                                        startActivity(i);
                                        // finish removes this form from the back stack once the
                                        // list screen is started.
                                        finish();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String error = e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Network and server errors end here with the form unchanged, so the
                            // user can tap save again.
                            Toast.makeText(AddHealthRecordNewActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            // Failures while building the request, such as converting the JSON string, are only
            // logged.
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as AddHealthRecords, but sends a PUT to UpdateHealthRecord with the record's Id
     * set and stores the updated copy returned on success.
     */
    public void EditHealthRecords(HealthRecordEntity healthRecordEntity) {
        try {
            progressDialog.setCancelable(false);
            progressDialog.show();

            Gson gson = new Gson();
            String jsonString = gson.toJson(healthRecordEntity);
            Rx2AndroidNetworking.put(MedicineMainActivity.TEST_API + "UpdateHealthRecord")
                    .addJSONObjectBody(new JSONObject(jsonString)) // posting json
                    .build().getJSONObjectObservable().subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            String jsonstr = response.toString();
                            if (jsonstr != null) {
                                try {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    Gson gson = new Gson();
                                    HealthRecordEntity editPrescriptionResponse = gson.fromJson(jsonstr, HealthRecordEntity.class);
                                    // A status other than Success only closes the dialog, as in
                                    // AddHealthRecords.
                                    if (editPrescriptionResponse.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<HealthRecordEntity> healthRecordEntities3 = new ArrayList<>();
                                        healthRecordEntities3.add(editPrescriptionResponse.Response);
                                        dHelper.addUpdateNewHealthRecordsToDb(healthRecordEntities3);

                                        Intent i = new Intent(AddHealthRecordNewActivity.this.getApplicationContext(), HealthRecordsList.class);
                                        startActivity(i);
                                        finish();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String error = e.getMessage();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(AddHealthRecordNewActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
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
     * Handles the results of the gallery and camera pickers, matched by the request codes on
     * MedicineMainActivity. Cancelled results and other codes are ignored. Each branch ends by
     * uploading the chosen file; an exception there shows "Internal error" instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == MedicineMainActivity.SELECT_FILE_GALLERY) {
                try {
                    selectedImageUri = data.getData();
                    imagePath = getRealPathFromURI(selectedImageUri);
                    if (imagePath.equalsIgnoreCase("")) {
                        if ("content".equalsIgnoreCase(selectedImageUri.getScheme()))
                            imagePath = FileUtils.getRealPath(AddHealthRecordNewActivity.this, selectedImageUri);
                        else
                            imagePath = selectedImageUri.toString().substring(7, selectedImageUri.toString().length());
                    }
                    UpLoadProfilePicture(imagePath);
                } catch (Exception ex) {
                    Toast.makeText(AddHealthRecordNewActivity.this, "Internal error", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == MedicineMainActivity.SELECT_FILE_CAMERA) {
                try {
                    // The camera target URI is read from shared preferences under
                    // "currentImageUri" rather than from the result intent; an absent key parses
                    // to an empty URI.
                    app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
                    currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));
                    // Broadcasts a media scan request for the photo's URI so the media store can
                    // index the new file.
                    galleryAddPic();
                    // Uses mCurrentPhotoPath when it is set, otherwise the path part of the stored
                    // URI.
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }
                    UpLoadProfilePicture(imagePath);
                } catch (Exception ex) {
                    Toast.makeText(AddHealthRecordNewActivity.this, "Internal error", Toast.LENGTH_LONG).show();
                } catch (OutOfMemoryError e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(AddHealthRecordNewActivity.this, "Internal error", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Turns a picked URI into a file path. Document URIs from the external storage, downloads and
     * media providers each get their own lookup; any other URI is queried directly for the DATA
     * column. Returns an empty string when nothing is found, and whatever was set so far when a
     * step throws, since the catch only logs.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String result = "";
        try {
            final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            String[] columns = {MediaStore.Images.Media.DATA};
            if (currentapiVersion >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(AddHealthRecordNewActivity.this, contentUri)) {
                if (isExternalStorageDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // Ids have the form "volume:path". Example: "primary:DCIM/a.jpg" splits into
                    // "primary" and "DCIM/a.jpg", giving the external storage directory followed
                    // by "/DCIM/a.jpg".
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        result = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        // Other volumes take their root from the SECONDARY_STORAGE environment
                        // variable, or from EXTERNAL_SDCARD_STORAGE when that is unset or empty.
                        final String externalSdCardPath = System.getenv("SECONDARY_STORAGE");
                        if (externalSdCardPath != null && externalSdCardPath.length() != 0) {
                            result = externalSdCardPath + "/" + split[1];
                        } else {
                            result = System.getenv("EXTERNAL_SDCARD_STORAGE") + "/" + split[1];
                        }
                    }

                } else if (isDownloadsDocument(contentUri)) {
                    final String id = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = id.split(":");
                    final String type = split[0];
                    // A "raw:" id is the file's path itself; another prefixed id ("msf:42") is looked up among
                    // the external files, and a plain number among the public downloads.
                    if ("raw".equalsIgnoreCase(type))
                        return id.substring(id.indexOf(':') + 1);
                    final Uri contentUri1 = id.contains(":")
                            ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                                    Long.valueOf(id.substring(id.indexOf(':') + 1)))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    // Only the DATA column of the first row is read; when the query finds no row
                    // the result stays empty.
                    Cursor cursor = getContentResolver().query(contentUri1, columns, null, null, null);
                    int column_index = cursor.getColumnIndex(columns[0]);
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(column_index);
                    }
                    cursor.close();
                } else if (isMediaDocument(contentUri)) {

                    // Media ids have the form "type:number". Example: "image:37" queries the
                    // images table for _id 37; "video" and "audio" pick their own tables the same
                    // way.
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    final String docId1 = DocumentsContract.getDocumentId(contentUri);
                    final String[] split1 = docId1.split(":");
                    final String id = split1[1];
                    Uri contentUri1 = null;
                    Cursor cursor = null;
                    if ("image".equals(type)) {
                        contentUri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        cursor = getContentResolver().query(contentUri1, columns, "_id=?", new String[]{id}, null);
                    } else if ("video".equals(type)) {
                        contentUri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        cursor = getContentResolver().query(contentUri1, columns, "_id=?", new String[]{id}, null);
                    } else if ("audio".equals(type)) {
                        contentUri1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        cursor = getContentResolver().query(contentUri1, columns, "_id=?", new String[]{id}, null);
                    }
                    int column_index = cursor.getColumnIndex(columns[0]);
                    // A row is read only when the query found one; otherwise the result stays
                    // empty.
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            } else {
                // URIs that are not documents, and all URIs before KitKat, are queried directly
                // for the DATA column.
                @SuppressWarnings("deprecation")
                Cursor cursor = getContentResolver().query(contentUri, columns, null, null, null);
                int column_index = cursor.getColumnIndex(columns[0]);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compares the URI authority with the platform's document provider for external storage; the
     * two checks below do the same for downloads and media.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Compresses the picked file, uploads it as the multipart field "file" to MediaUpload and, on
     * a Success status, writes the returned URL and picture id into the slot chosen by imageNo
     * before rebuilding the pager. The dialog stays up and non-cancelable until the reply or error
     * arrives, and each failure path closes it and shows the same retry toast.
     */
    public void UpLoadProfilePicture(String filePath) {
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            // The request sends the compressed copy made by ImageUtil, not the file at filePath.
            String compressedPath = ImageUtil.compressImageFilePath(filePath);
            final File file = new File(compressedPath);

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
                                // URL and pictureId come from the Response object of the parsed
                                // reply; a missing Status or Response throws and lands in the
                                // catch below.
                                ImageUpLoadModel resultRes = gson.fromJson(response.toString(), ImageUpLoadModel.class);
                                if (resultRes.Status.equalsIgnoreCase("Success")) {
                                    String imageUrl = resultRes.Response.URL;
                                    String imagePictureId = resultRes.Response.pictureId;
                                    HealthRecordImageEntity entity = new HealthRecordImageEntity();
                                    // imageNo picks the slot that receives the upload: 0 to 4 map
                                    // to imageSlot1 through imageSlot5. Any other value stores
                                    // nothing, but the pager is still rebuilt below.
                                    if (imageNo == 0) {
                                        imageSlot1.PictureUrl = imageUrl;
                                        imageSlot1.PictureId = imagePictureId;
                                        entity.PictureUrl = imageSlot1.PictureUrl;
                                        entity.PictureId = imagePictureId;
                                        // When the slot object is already in the list, its fields
                                        // were just updated in place, so no new entry is added for
                                        // it. Otherwise the slot object itself is appended, so a
                                        // later upload to the same page replaces its picture.
                                        if (imageURLs.contains(imageSlot1)) {
                                            imageURLs.remove(imagePath);
                                        } else {
                                            imageURLs.add(imageSlot1);
                                        }
                                    } else if (imageNo == 1) {
                                        imageSlot2.PictureUrl = imageUrl;
                                        imageSlot2.PictureId = imagePictureId;
                                        entity.PictureUrl = imageSlot2.PictureUrl;
                                        entity.PictureId = imagePictureId;
                                        if (imageURLs.contains(imageSlot2)) {
                                            imageURLs.remove(imagePath);
                                        } else {
                                            imageURLs.add(imageSlot2);
                                        }
                                    } else if (imageNo == 2) {
                                        imageSlot3.PictureUrl = imageUrl;
                                        imageSlot3.PictureId = imagePictureId;
                                        entity.PictureUrl = imageSlot3.PictureUrl;
                                        entity.PictureId = imagePictureId;
                                        if (imageURLs.contains(imageSlot3)) {
                                            imageURLs.remove(imagePath);
                                        } else {
                                            imageURLs.add(imageSlot3);
                                        }
                                    } else if (imageNo == 3) {
                                        imageSlot4.PictureUrl = imageUrl;
                                        imageSlot4.PictureId = imagePictureId;
                                        entity.PictureUrl = imageSlot4.PictureUrl;
                                        entity.PictureId = imagePictureId;
                                        if (imageURLs.contains(imageSlot4)) {
                                            imageURLs.remove(imagePath);
                                        } else {
                                            imageURLs.add(imageSlot4);
                                        }
                                    } else if (imageNo == 4) {
                                        imageSlot5.PictureUrl = imageUrl;
                                        imageSlot5.PictureId = imagePictureId;
                                        entity.PictureUrl = imageSlot5.PictureUrl;
                                        entity.PictureId = imagePictureId;
                                        if (imageURLs.contains(imageSlot5)) {
                                            imageURLs.remove(imagePath);
                                        } else {
                                            imageURLs.add(imageSlot5);
                                        }
                                    }

                                    // A new adapter gets the list and all five slot objects, so
                                    // the pager shows the picture just stored.
                                    customPagerAdapter = new CustomPagerAdapterTwo(AddHealthRecordNewActivity.this.getApplicationContext(), imageURLs, imageSlot1, imageSlot2, imageSlot3, imageSlot4, imageSlot5);
                                    records_viewpager.setAdapter(customPagerAdapter);

                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // A status other than Success leaves the slots and the list
                                    // unchanged.
                                    Toast.makeText(AddHealthRecordNewActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(AddHealthRecordNewActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network failures reach here before any slot is touched, so the form
                            // keeps its pictures.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(AddHealthRecordNewActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception ex) {
            // Reached when compressing the file or building the request throws, before any reply
            // can arrive.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(AddHealthRecordNewActivity.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

}
