/*
 * Shows the signed-in user's stored health records in a swipeable list, newest first, or an
 * empty-state panel with a create button when there are none. onCreateView reads the token
 * details, then getAllHealthRecords loads records for that user id, and fillAdapter sorts them
 * with gettimeInMillis and binds them to MyHealthRecordsAdapter. Swiping a row left reveals a
 * delete item, whose click hands the row's id, title and position to the adapter's confirmation
 * dialog. onActivityResult turns a gallery pick or a camera result into a file path, using
 * getRealPathFromURI and FileUtils, and forwards it to CreateHealthRecords.
 */
package com.RalriMex.fragments;

import ObdeRia.SwipeMenu;
import ObdeRia.SwipeMenuCreator;
import ObdeRia.SwipeMenuItem;
import ObdeRia.SwipeMenuListView;

import Utils.BookMEDSDBHelper;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.RalriMex.CreateHealthRecords;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.OrderDetailsConsumer;
import com.RalriMex.R;
import com.RalriMex.Utils.FileUtils;
import com.RalriMex.adapter.MyHealthRecordsAdapter;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class HealthRecordsListFragment extends Fragment {

    String userID = null, activityType = null, userType = null, parentActivityGuid = null, welcomeActivityId = null, healthrecordId = null, pictureId = null, passwordSalt = null, Recordtime = null;
    boolean isRefillFromOrderOptionActivity = false;
    HashMap<String, String> map;
    public static final String MyPREFERENCES = null;
    SwipeMenuListView healthrecordListView;
    ArrayList<HashMap<String, String>> myorderArrayList;
    ActivityEntity orderStatus;
    View rootView;
    LinearLayout noHealthRecordLayout;
    TextView no_orderText;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails = new UserKeyDetails();
    Typeface typeFaceCaliBold, typeFaceCaliLight;
    private RobotoTextView createHealthRecordNowTVbtn;
    private RobotoTextView noHealthRecordTopTV;
    RelativeLayout LeafButton;
    private RobotoTextView noHealthRecordBottomTV;
    /**
     * Request codes compared against requestCode in onActivityResult: 1 for a camera result, 2 for
     * a gallery pick.
     */
    private static int SELECT_FILE_CAMERA = 1, SELECT_FILE_GALLERY = 2;
    Bitmap bitmap;
    Uri selectedImageUri, currentImageUri;
    AlertDialog alert;

    String fontsCalibriBold = "fonts/Roboto-Regular.ttf";
    String fontsCalibriLight = "fonts/Roboto-Regular.ttf";
    MyHealthRecordsAdapter myhealthrecordAdapter;
    String doctorName = null;

    Boolean isSDPresent = false;
    boolean isGallery = false, isCamera = false;
    String filename = null, imagePath = null;
    BookMEDSDBHelper dbHelper;
    byte[] imageInByte = null;
    File directory = null;
    String mCurrentPhotoPath;
    Gson gson = new Gson();
    SharedPreferences app_preference = null;
    String activityName, vendorName;
    /**
     * Filled by getAllHealthRecords and sorted in place by fillAdapter; the adapter receives this
     * same list, so row positions follow the sorted order.
     */
    List<CreateHealthRecordEntity> RecorddList = null;
    boolean isMenuClick = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.health_record_list_layout, container, false);

            healthrecordListView = rootView.findViewById(R.id.orderList);
            noHealthRecordLayout = rootView.findViewById(R.id.noOrderlayout);
            createHealthRecordNowTVbtn = rootView.findViewById(R.id.startOrderNowTV);
            noHealthRecordTopTV = rootView.findViewById(R.id.noOrdersTextVTop);
            noHealthRecordBottomTV = rootView.findViewById(R.id.noOrderTextVBottom);

            no_orderText = rootView.findViewById(R.id.no_orderText);
            // Later calls in this class use this instance for the token lookup, the record query
            // and event logging.
            mainActivity = new MedicineMainActivity();

            LeafButton = rootView.findViewById(R.id.home_leaf);

            // Row menus open on a leftward swipe.
            healthrecordListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

            app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // The token must be read before getAllHealthRecords, because that method queries by
            // userKeyDetails.getUserid().
            userKeyDetails = mainActivity.getTokenFromDb(getActivity());
            getAllHealthRecords();

            // The leaf button is visible only while records exist (see getAllHealthRecords); it
            // logs an event and then opens CreateHealthRecords with a custom slide animation.
            LeafButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        mainActivity.appsFlyerEvents(getActivity(), getResources().getString(R.string.event_upload_health_record));

                        Intent intent = new Intent(getActivity(), CreateHealthRecords.class);
                        // makeCustomAnimation takes the enter animation of the new screen first
                        // and the exit animation of this one second.
                        Bundle animationOptions = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                        startActivity(intent, animationOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The empty-state button opens the same screen with the same animation but logs no
            // event.
            createHealthRecordNowTVbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getActivity(), CreateHealthRecords.class);
                        Bundle animationOptions = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                        startActivity(intent, animationOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // step 1. create a MenuCreator
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                // Called for each menu the list builds; it adds exactly one item, so that item
                // always has index 0 in the click listener below. Its 90 dp width becomes pixels
                // through dp2px.
                @Override
                public void create(SwipeMenu menu) {
                    // create the delete item
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getActivity());
                    // set item background
                    openItem.setBackground(new ColorDrawable(Color.rgb(255,255,255)));
                    // set item width
                    openItem.setWidth(dp2px(90));
                    openItem.setIcon(R.drawable.ic_delete_forever_black_24dp);
                    // add to menu
                    menu.addMenuItem(openItem);
                }
            };
            // set creator
            healthrecordListView.setMenuCreator(creator);

            // step 2. listener item click event
            healthrecordListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // Index 0 is the delete item, the only one the creator adds; any other index
                    // falls through without action.
                    switch (index) {
                        case 0:
                            // delete after confirmation
                            CreateHealthRecordEntity deleteRecord = myhealthrecordAdapter.getItem(position);
                            // The record comes from the adapter at the clicked position. Because
                            // the adapter holds the sorted list, this is the same record the row
                            // displays.
                            String title = deleteRecord.Title;
                            myhealthrecordAdapter.showConfirmationDialog(deleteRecord.HealthRecordId, title, position);
                            break;
                    }
                    return true;
                }
            });

            // set SwipeListener
            healthrecordListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                }
            });

            // set MenuStateChangeListener
            healthrecordListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
                @Override
                public void onMenuOpen(int position) {
                }

                @Override
                public void onMenuClose(int position) {
                }
            });


        } catch (Exception e) {
            // Any failure during setup is printed, and rootView is still returned, possibly with
            // only some views wired.
            e.printStackTrace();
        }
        return rootView;
    }


    /**
     * Builds a new Gson for each call and returns the parsed value as Object, so the caller casts
     * it to the requested type.
     */
    public static Object fromJson(String jsonString, Type type) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, type);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first
        // Sends analytics hits queued on the device each time the fragment leaves the foreground.
        GoogleAnalytics.getInstance(getActivity().getBaseContext()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        // Logs the list-viewed event on every resume, including a return from CreateHealthRecords.
        mainActivity.appsFlyerEvents(getActivity(), getResources().getString(R.string.event_health_record_list));
    }


    /**
     * Casts the host activity to OrderDetailsConsumer; any other host type throws
     * ClassCastException here.
     */
    public void refresScreen() {
        ((OrderDetailsConsumer) getActivity()).refreshScreen(getActivity());
    }


    /**
     * Chooses between the list and the empty state. The empty-state texts are set only on the
     * empty path.
     */
    private void getAllHealthRecords() {

        RecorddList = mainActivity.getHealthRecordsFromDB(getActivity(), userKeyDetails.getUserid());
        // A null list and an empty list both lead to the empty state.
        if (RecorddList != null && RecorddList.size() > 0) {

            healthrecordListView.setVisibility(View.VISIBLE);
            noHealthRecordLayout.setVisibility(View.GONE);
            LeafButton.setVisibility(View.VISIBLE);
            fillAdapter();
        } else {
            healthrecordListView.setVisibility(View.GONE);
            noHealthRecordLayout.setVisibility(View.VISIBLE);
            LeafButton.setVisibility(View.GONE);
            noHealthRecordTopTV.setText(getString(R.string.noHealthRecordTextTop));
            noHealthRecordBottomTV.setText(getString(R.string.noHealthRecordTextbottom));
            createHealthRecordNowTVbtn.setText(getString(R.string.startHealthRecordButton));
        }
    }

    /**
     * Sorts RecorddList in place and then builds a fresh adapter on every call, replacing any
     * earlier one.
     */
    public void fillAdapter() {

        try {
            // newest records first
            Comparator<CreateHealthRecordEntity> EntryDateComparator = new Comparator<CreateHealthRecordEntity>() {
                public int compare(CreateHealthRecordEntity item1, CreateHealthRecordEntity item2) {
                    // Each time becomes a millisecond string, and the arguments are swapped so the
                    // larger value sorts first. For example, "1800" comes before "1700". An
                    // unparsable time maps to "0", which compares below any value with a leading
                    // nonzero digit, so such records sort last.
                    String recordTime1 = gettimeInMillis(item1.HealthRecordTime);
                    String recordTime2 = gettimeInMillis(item2.HealthRecordTime);
                    return recordTime2.compareTo(recordTime1);
                }
            };

            // A failure while sorting is caught, so the adapter is still built, with the list in
            // its current order.
            Collections.sort(RecorddList, EntryDateComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }

        myhealthrecordAdapter = new MyHealthRecordsAdapter(getActivity(), RecorddList, null, null, healthrecordListView);
        healthrecordListView.setAdapter(myhealthrecordAdapter);
        myhealthrecordAdapter.notifyDataSetChanged();
    }


    /**
     * Returns the time in epoch milliseconds as a decimal string, or "0" when the input is null,
     * the text "null", or fits neither pattern. It first tries the pattern with milliseconds and,
     * on a parse exception, the one without. The single H accepts an hour of one or two digits,
     * and parse reads only a matching prefix, so trailing text after the pattern is ignored.
     */
    public String gettimeInMillis(String dateString) {
        Date date = new Date();
        String datemillis = "0";
        try {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss.SSS", Locale.ENGLISH);
            // Input carries no zone, so it is read as UTC and not as device-local time.
            outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The literal text "null", compared without regard to case, is treated like a missing
            // value and leaves the default "0".
            if (dateString != null && !dateString.equalsIgnoreCase("null")) {
                date = outputFormat.parse(dateString);
                datemillis = String.valueOf(date.getTime());
            }
        } catch (Exception e) {
            // retry without milliseconds
            try {
                // Retry for input without a fraction of a second; if this also fails, the result
                // stays "0".
                SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss", Locale.ENGLISH);
                outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                if (dateString != null && !dateString.equalsIgnoreCase("null")) {
                    date = outputFormat.parse(dateString);
                    datemillis = String.valueOf(date.getTime());
                }
            } catch (Exception e2) {

            }

        }
        return datemillis;

    }


    public void SendButton() {
    }

    /**
     * Asks the media scanner to index the file at currentImageUri, so the new photo appears in
     * media queries.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick or capture does nothing.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    selectedImageUri = data.getData();
                    // getRealPathFromURI returns "" when it cannot resolve a path, which triggers
                    // the fallback below.
                    imagePath = getRealPathFromURI(selectedImageUri);
                    if (imagePath.equalsIgnoreCase("")) {
                        // A content Uri without a DATA path is resolved (or copied) by FileUtils, as
                        // CreateHealthRecords does; a file Uri is cut to its path. Anything else, or
                        // a failed copy, leaves null and nothing is forwarded.
                        imagePath = null;
                        if ("content".equalsIgnoreCase(selectedImageUri.getScheme()))
                            imagePath = FileUtils.getRealPath(getActivity(), selectedImageUri);
                        else if ("file".equalsIgnoreCase(selectedImageUri.getScheme()))
                            imagePath = selectedImageUri.toString().substring(7, selectedImageUri.toString().length());
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Internal error", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE); // 0
                    // The camera branch reads its target Uri from preferences under
                    // "currentImageUri" instead of from the result intent.
                    currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));
                    galleryAddPic();
                    // An explicit mCurrentPhotoPath takes precedence; otherwise the path of the
                    // stored Uri is used.
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With bounds-only decoding, decodeFile fills outHeight and outWidth without
                    // allocating pixels, so the size can be checked cheaply.
                    options.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                    File file = new File(imagePath);
                    long length = file.length();
                    // Integer division gives whole kilobytes; for example, 614400 bytes becomes
                    // 600. This value later picks the JPEG quality.
                    length = length / 1024;
                    int actualHeight = options.outHeight;
                    int actualWidth = options.outWidth;
                    int division = 1;
                    int scale = 1;
                    // The first band that matches either dimension wins, and scale is 1, so /scale
                    // has no effect. For height 1000 and width 600, the first band gives 2, and
                    // 300 is not above 350, so it stays 2. For height 4000 and width 3000, only
                    // the third band matches, giving 7, and 2000 > 1200 with 1500 > 656 raises it
                    // to 11. Bounds are strict, so a dimension that equals a limit fails that
                    // test.
                    if (((actualHeight > 400) && (actualHeight < 1200)) || ((actualWidth > 250) && (actualWidth < 656))) {
                        division = 2;
                        int htDivision = actualHeight / division;
                        int wtDivision = actualWidth / division;
                        if (((htDivision / scale) > 400) && ((wtDivision / scale) > 350)) {
                            division = 4;
                        }
                    } else if (((actualHeight > 1200) && (actualHeight < 2500)) || ((actualWidth > 656) && (actualWidth < 1400))) {
                        division = 4;
                        int htDivision = actualHeight / 2;
                        int wtDivision = actualWidth / 2;
                        if (((htDivision / scale) > 1200) && ((wtDivision / scale) > 656)) {
                            division = 7;
                        }
                    } else if ((actualHeight > 2500) || (actualWidth > 1400)) {
                        division = 7;
                        int htDivision = actualHeight / 2;
                        int wtDivision = actualWidth / 2;
                        if (((htDivision / scale) > 1200) && ((wtDivision / scale) > 656)) {
                            division = 11;
                        }
                    }

                    options = new BitmapFactory.Options();
                    // The decoder uses a power of two for inSampleSize and rounds other values
                    // down, so 7 acts as 4 and 11 as 8.
                    options.inSampleSize = division;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Smaller quality for larger originals. A 600 KB file is written at quality
                    // 10, 450 KB at 15, 300 KB at 30, and anything of 250 KB or less at 40.
                    if (length > 500) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                    } else if (length > 400) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 15, stream);
                    } else if (length > 250) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                    }
                    // The compressed JPEG bytes are kept in imageInByte.
                    imageInByte = stream.toByteArray();
                    int i = imageInByte.length;
                } catch (OutOfMemoryError oem) {

                } catch (Exception e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
                }
            }
            // Reached after either branch. Only a non-null path opens CreateHealthRecords, passing
            // the path with orientation "0" and from 89.
            if (imagePath != null) {
                Intent intent = new Intent(getActivity(), CreateHealthRecords.class);
                intent.putExtra("FilePath", imagePath);
                intent.putExtra("orientation", "0");
                intent.putExtra("from", 89);
                Bundle animationOptions = ActivityOptions.makeCustomAnimation(getActivity(), R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                startActivity(intent, animationOptions);
            }
        }
    }

    @SuppressLint("NewApi")
    private String getRealPathFromURI(Uri contentUri) {
        String filePath = "";
        try {
            final boolean OS_NEW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;        // KITKAT
            // Check for 4.4 version
            String[] proj = {MediaStore.Images.Media.DATA};
            // Document Uris on API 19 and above are dispatched by authority; other Uris are
            // queried directly for their DATA column.
            if (OS_NEW && DocumentsContract.isDocumentUri(getActivity(), contentUri)) { // Android 4.4 or newer
                if (isExternalStorageDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    // A document id such as "primary:DCIM/a.jpg" splits into type "primary" and
                    // the relative path "DCIM/a.jpg", which is appended to the external storage
                    // directory.
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        // Other volumes are resolved through the SECONDARY_STORAGE variable, then
                        // EXTERNAL_SDCARD_STORAGE; if neither is set, the path stays "".
                        String SDcardpath = System.getenv("SECONDARY_STORAGE");
                        if (SDcardpath == null || SDcardpath.length() == 0) {
                            SDcardpath = System.getenv("EXTERNAL_SDCARD_STORAGE");
                        }
                        if (SDcardpath != null) {
                            filePath = SDcardpath + "/" + split[1];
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
                    // Long.valueOf throws on a non-numeric id, and that exception is caught below,
                    // so the result is "".
                    final Uri docUri = id.contains(":")
                            ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
                                    Long.valueOf(id.substring(id.indexOf(':') + 1)))
                            : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                    // Only the first row's DATA column is read; an empty result leaves "".
                    Cursor cursor = getActivity().getContentResolver().query(docUri, proj, null, null, null);
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(column_index);
                    }
                    cursor.close();
                } else if (isMediaDocument(contentUri)) {
                    final String docId = DocumentsContract.getDocumentId(contentUri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    Uri contentUriFirst;
                    Cursor cursor = null;
                    // An id such as "image:57" is looked up by _id 57 in the images table, and
                    // video and audio in their tables. Any other type leaves the cursor null, so
                    // the next call throws and the catch returns "".
                    if ("image".equals(type)) {
                        contentUriFirst = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        cursor = getActivity().getContentResolver().query(contentUriFirst, proj, "_id=?", new String[]{split[1]}, null);
                    } else if ("video".equals(type)) {
                        contentUriFirst = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        cursor = getActivity().getContentResolver().query(contentUriFirst, proj, "_id=?", new String[]{split[1]}, null);
                    } else if ("audio".equals(type)) {
                        contentUriFirst = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        cursor = getActivity().getContentResolver().query(contentUriFirst, proj, "_id=?", new String[]{split[1]}, null);
                    }
                    int column_index = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(column_index);
                    }
                    cursor.close();
                }
            } else {
                // Covers Uris before API 19 and plain content Uris, by querying the Uri itself.
                Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
                int column_index = cursor.getColumnIndex(proj[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }


    /**
     * Each of these three checks compares the Uri's authority with a fixed provider name; a null
     * authority gives false.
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
     * Stores the path of the last camera Uri under "currentImagePath"; nothing is written when no
     * camera Uri is set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            if (currentImageUri != null) {
                String imagePath = currentImageUri.getPath();
                outState.putString("currentImagePath", imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cast truncates; for example, 90 dp at density 2.75 gives 247.5, which becomes 247 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
