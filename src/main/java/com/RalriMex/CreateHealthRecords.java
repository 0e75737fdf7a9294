/*
 * Lets the user fill in a health record (title, notes, doctor, patient, record type and date) with
 * up to three images, and saves it to the server and to the local database. Tapping an image tile
 * sets the slot cursor imageNo and calls mainActivity.ShowOptions. The result arrives in
 * onActivityResult, where decodeFile1 shows the image in its tile and UploadHealthRecordImage
 * uploads it; the upload callback stores the returned URL in imageID1, imageID2 or imageID3.
 * onNextPressed checks the form and those slot values, then UploadHealthRecordDetails sends the
 * record with POST for a new record, or with PUT when ActivityGuid holds the id of a record being
 * edited. When the screen is opened from the record details screen, getRecordDetails first fills
 * the form and tiles from the stored record.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;
import Utils.OrderResponseEntity;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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

import com.RalriMex.NewUi.ImageUtil;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.Utils.FileUtils;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.AttatchmentsEntity;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.FileDownloadRequest;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CreateHealthRecords extends AppCompatActivity {

	RelativeLayout backLayout;

	LinearLayout relative_addrecord;

	EditText tv_title,tv_doctorName, tv_description,tv_patientName;

	/**
	 * Request code that onActivityResult treats as a camera capture; the file location for that
	 * case is read back from preferences rather than from the result Intent.
	 */
	private static int SELECT_FILE_CAMERA = 1;

	/**
	 * Request code that onActivityResult treats as a gallery pick; the location for that case
	 * comes from the returned Intent data.
	 */
	private static int SELECT_FILE_GALLERY = 2;

	Uri selectedImageUri;

	/**
	 * Filesystem path of the most recently picked or captured image. decodeFile2, decodeFile3 and
	 * the upload callback read this field rather than a parameter, so its value at the time they
	 * run matters.
	 */
	String imagePath = null;

	Bitmap bitmap;

	ImageView image1, image2, image3,backButton;

	AlertDialog alert;

	public static final String MyPREFERENCES = null;

	ProgressDialog pdialogue;

	private RobotoTextView txt_saveRecord;


	BookMEDSDBHelper db;
	private RobotoTextView titleTextV;
	int mhour, mmin;

	/**
	 * Dialog id that onCreateDialog answers with the date picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Date parts last chosen in the picker. All three stay 0 until onDateSet first runs, and they
	 * seed the picker in onCreateDialog.
	 */
	int myear;
	int mmonth;
	int mday;
	ProgressDialog dialog;
	SharedPreferences app_preference;
	Uri currentImageUri;
	String mCurrentPhotoPath;
	private PickMediaActivity pickMediaActivity;
	MedicineMainActivity mainActivity;
	UserKeyDetails userKeyDetails;
	private GoogleApiClient client;
	RelativeLayout relative;
	TextView tv_eta, Emptyspace;
	JSONObject responseJson;
	Spinner recordSpinner;
	Boolean isSDPresent = false;
	String loginType;
	boolean isGallery=false,isCamera=false;
	Intent intent=null;
	int getPosition = 0;
	Bitmap upBitmap;
	String filename = null;
	byte[] imageInByte = null;

	Boolean isUpload=false;

	File directory = null;


	/**
	 * Path written by SaveDownloadedImageoDirectory and read straight afterwards by the download
	 * task for its attachment row, so the save has to run first.
	 */
	String localFilePath=null;

	/**
	 * Slot cursor, 1 to 3, naming the tile that the next image goes into. A tile tap sets it.
	 * decodeFile1, setHealthRecordImage and the download task advance it 1→2→3, and it stays at 3
	 * once the last tile is filled.
	 */
	int imageNo=1;

	/**
	 * Image entries in slot order. The list is rebuilt on every save and, when editing, parsed
	 * from the stored record's PictureId JSON.
	 */
	ArrayList<CreateHealthRecordEntity.PictureUrl> PicUrlList;
	private BookMEDSDBHelper dbHelper;
	CreateHealthRecordEntity HealthrecordEntity;
	/**
	 * Image ids joined with "_": an upload of "a" followed by one of "b" gives "a_b". Each upload
	 * callback appends to it, and onNextPressed rebuilds it.
	 */
	String pictureID;
	String picIdIndividual=null;
	/**
	 * Server URL or id held by each tile. It is null until that tile's upload succeeds or an
	 * existing record fills it, and onNextPressed needs at least one non-blank value.
	 */
	String imageID1;
	String imageID2;
	String imageID3;

	/**
	 * Set from the "fromHomeScreen" extra; when true, back navigation goes to HomeScreen instead
	 * of HealthRecord.
	 */
	boolean IsFromHomeScreen;

	/**
	 * Id of the record being edited, read from the "userID" extra. A null value means a new
	 * record, which changes the request from PUT to POST and changes the APIFor value.
	 */
	String ActivityGuid=null;
	ImageView uploadDoc;

	String fileName=null;
	String filepath = null;

	String previousScreen = null;

	Gson gson = new Gson();
	String JsonData = null;

	boolean isWelcomeActivity=false;

	ActivityEntity activityentity=new ActivityEntity();
	String RecordID = null;
	String RecordTime = null;

	/**
	 * Raw bytes of the last downloaded image, kept after the download task finishes.
	 */
	byte[] getByteArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_health_records);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setElevation(0);
		Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

		backButton = findViewById(R.id.backButon);
		backLayout = findViewById(R.id.backLayout);

		titleTextV=findViewById(R.id.toolbar_title);
		titleTextV.setText(getResources().getString(R.string.newRecord));

		image1 = findViewById(R.id.image1);
		image2 = findViewById(R.id.image2);
		image3 = findViewById(R.id.image3);
		relative_addrecord = findViewById(R.id.relative_images);

		PicUrlList = new ArrayList<>();

		relative = findViewById(R.id.relative);

		relative.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)

			{
				hideSoftKeyboard();
			}
		});

		Emptyspace = findViewById(R.id.emptyspace);

		tv_title = findViewById(R.id.title);
		tv_description = findViewById(R.id.description);
		tv_doctorName = findViewById(R.id.doctorname);
		tv_patientName = findViewById(R.id.patientName);
		txt_saveRecord = findViewById(R.id.txt_saverecord);
		// MedicineMainActivity is constructed directly, not launched, and is used here for its
		// helper methods such as token lookup, connectivity checks and toasts.
		mainActivity=new MedicineMainActivity();

		// Stored user credentials. getRecordDetails and the upload tasks use the user id and salt
		// from this object.
		userKeyDetails = mainActivity.getTokenFromDb(this);

		tv_eta = findViewById(R.id.eta);

		recordSpinner = findViewById(R.id.reportType);

		Calendar cal = Calendar.getInstance();
		// Sets the date label to today, for example "05-Mar-" followed by the four-digit year.
		// Locale.ENGLISH keeps the month abbreviation in English whatever the device locale is.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
		String dateString = simpleDateFormat.format(cal.getTime());
		tv_eta.setText(dateString);

		// Falls back to "email" when no login type has been stored.
		loginType = app_preference.getString("LoginType", "email");

		try {
			List<String> templist = Arrays.asList(getResources().getStringArray(R.array.record_type));
			ArrayList<String> records = new ArrayList<>(templist.size());
			records.addAll(templist);
			// The "select record type" prompt is inserted as item 0. onNextPressed rejects a save
			// while the prompt is still the selected item.
			records.add(0,getString(R.string.selectRecordType));
			ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,R.layout.spinner_item,records);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			recordSpinner.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = getIntent();
		ActivityGuid = intent.getStringExtra("userID");
		previousScreen = intent.getStringExtra(getString(R.string.previousScreen));
		filepath=intent.getStringExtra("FilePath");
		IsFromHomeScreen=intent.getBooleanExtra("fromHomeScreen",false);
		// Edit mode: the stored record is loaded before the tile listeners are attached, and while
		// imageNo is still 1.
		if ((previousScreen != null) && (previousScreen.equalsIgnoreCase("HealthRecordDetails")))
		{
			getRecordDetails();

		}

		image1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Connectivity is checked before offering the choice because the chosen image is
				// uploaded as soon as it comes back. imageNo is set first so the result lands in
				// this tile.
				if (mainActivity.isInternetConnected(CreateHealthRecords.this)) {
					imageNo=1;
					mainActivity.ShowOptions(CreateHealthRecords.this, ActivityGuid, false);
				} else {
					mainActivity.showToast(CreateHealthRecords.this, getResources().getString(R.string.checkInternetCon));
				}
			}
		});

		image2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mainActivity.isInternetConnected(CreateHealthRecords.this)) {
					// Same flow as the first tile, but for slot 2.
					imageNo=2;
					mainActivity.ShowOptions(CreateHealthRecords.this, ActivityGuid, false);
				} else {
					mainActivity.showToast(CreateHealthRecords.this, getResources().getString(R.string.checkInternetCon));
				}
			}
		});

		image3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mainActivity.isInternetConnected(CreateHealthRecords.this)) {
					// Same flow as the first tile, but for slot 3.
					imageNo=3;
					mainActivity.ShowOptions(CreateHealthRecords.this, ActivityGuid, false);
				} else {
					mainActivity.showToast(CreateHealthRecords.this, getResources().getString(R.string.checkInternetCon));
				}
			}
		});



		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();

			}
		});

		txt_saveRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextPressed();

			}
		});

		// App indexing client. onStart connects it and onStop disconnects it.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Sends analytics hits that were queued locally, so they are not held back while the
		// screen is paused.
		GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		try {
			// Permission results are handed to the picker object held in a static field of
			// MedicineMainActivity. Any exception from that call is caught and only printed.
			MedicineMainActivity.pickMediaActivity.activityPermissionsResult(CreateHealthRecords.this, requestCode, permissions, grantResults);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored, so the tile and imageNo stay as they were.
		if (resultCode == RESULT_OK)
		{

			if (requestCode == SELECT_FILE_GALLERY)
			{
				try {
					selectedImageUri = data.getData();

					imagePath = getRealPathFromURI(selectedImageUri);
					app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

					if(imagePath.equalsIgnoreCase(""))
					{
						if ("content".equalsIgnoreCase(selectedImageUri.getScheme()))
							imagePath = FileUtils.getRealPath(CreateHealthRecords.this, selectedImageUri);
						else
							imagePath=selectedImageUri.toString().substring(7,selectedImageUri.toString().length());
					}
					// decodeFile1 advances imageNo, so keep the slot that was picked
					int img = imageNo;

					// decodeFile1 shows the picture in the tile for slot img, and the upload later
					// writes its server URL into that same slot.
					bitmap = decodeFile1(imagePath);
					UploadHealthRecordImage(imagePath,img);

				}
				catch (Exception e)
				{
					// Any exception while resolving, decoding or starting the upload shows the
					// generic internal-error toast.
					Toast.makeText(CreateHealthRecords.this, getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
				}
				catch(OutOfMemoryError er) {
					Toast.makeText(CreateHealthRecords.this, "Out of memory", Toast.LENGTH_LONG).show();
				}

			}
			else if (requestCode == SELECT_FILE_CAMERA)
			{

				try {
					app_preference = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
					// The capture location is read back from the "currentImageUri" preference. If
					// the key is absent, this yields an empty Uri.
					currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));
					// Asks the media scanner to index the captured file so that gallery apps can
					// find it.
					galleryAddPic();

					// mCurrentPhotoPath is used when it is set. Otherwise the path part of the
					// saved URI is used, which is a filesystem path only for file-scheme URIs.
					if(mCurrentPhotoPath==null)
					{
						imagePath=currentImageUri.getPath();
					}
					else
					{
						imagePath = mCurrentPhotoPath;
					}

					int img = imageNo;

					bitmap = decodeFile1(imagePath);
					UploadHealthRecordImage(imagePath,img);
				}
				catch (Exception e) {
					Toast.makeText(CreateHealthRecords.this, getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
				}
				catch(OutOfMemoryError er) {
					Toast.makeText(CreateHealthRecords.this, "Out of memory", Toast.LENGTH_LONG).show();
				}


			}

		}
	}

	/**
	 * Resolves a picked URI to a filesystem path, returning "" when nothing matches or when any
	 * step throws. Document URIs (API 19 and later) are handled per provider: external storage,
	 * media and downloads. Any other URI is queried directly for its _data column.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String filePath = "";
		try {
			boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
			//Use if SDK>=19
			// DocumentProvider
			String[] proj = { MediaStore.Images.Media.DATA };

			if (isKitKat && DocumentsContract.isDocumentUri(this, contentUri)) {
				// ExternalStorageProvider
				if (isExternalStorageDocument(contentUri)) {
					final String docId = DocumentsContract.getDocumentId(contentUri);
					// External storage document ids look like "primary:DCIM/a.jpg". The part
					// before ':' names the volume and the rest is the relative path, so this case
					// yields the external storage directory plus "/DCIM/a.jpg".
					final String[] split = docId.split(":");
					final String type = split[0];

					if ("primary".equalsIgnoreCase(type)) {
						filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
					} else {
						// For other volumes the root comes from environment variables. If neither
						// variable is set, filePath stays "".
						String SDcardpath = System.getenv("SECONDARY_STORAGE");
						if(SDcardpath== null || SDcardpath.length() == 0){
							SDcardpath = System.getenv("EXTERNAL_SDCARD_STORAGE");
						}
						if (SDcardpath != null) {
							filePath = SDcardpath + "/" + split[1];
						}
					}
				}
				// MediaProvider
				else if (isMediaDocument(contentUri)) {

					final String docId = DocumentsContract.getDocumentId(contentUri);
					// Media ids look like "image:42". The prefix picks the MediaStore table and
					// the number is the row id.
					final String[] split = docId.split(":");
					final String type = split[0];

					Uri uri = null;
					if ("image".equals(type)) {
						uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					} else if ("video".equals(type)) {
						uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					} else if ("audio".equals(type)) {
						uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					}

					// only images are looked up by id
					final String selection = "image".equals(type) ? "_id=?" : null;
					final String[] selectionArgs = "image".equals(type) ? new String[] { split[1] } : null;

					String column = "_data";
					final String[] projection = { column };

					// An unknown prefix leaves uri null, so cursor is null and getColumnIndex
					// throws; the outer catch then returns "".
					Cursor cursor = uri == null ? null : getContentResolver().query(uri, projection, selection, selectionArgs, null);

					int column_index = cursor.getColumnIndex(column);
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(column_index);
					}
					cursor.close();
				}
				// DownloadsProvider
				else if (isDownloadsDocument(contentUri)) {

					final String id = DocumentsContract.getDocumentId(contentUri);
					final String type = id.split(":")[0];
					// Download ids come in three forms. "raw:" followed by a path is returned as
					// is. "<prefix>:<number>" is looked up as that row in the external files
					// table. A bare number is looked up in public downloads. A non-numeric id
					// makes Long.valueOf throw, which gives "".
					if ("raw".equalsIgnoreCase(type))
						return id.substring(id.indexOf(':') + 1);
					final Uri downloadUri = id.contains(":")
							? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
									Long.valueOf(id.substring(id.indexOf(':') + 1)))
							: ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

					String column = "_data";
					final String[] projection = { column };

					Cursor cursor = getContentResolver().query(downloadUri, projection, null, null, null);

					int column_index = cursor.getColumnIndex(column);
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(column_index);
					}
					cursor.close();
				}
			}
			// All others
			else {
				// Non-document URIs, such as plain MediaStore content URIs, are queried for their
				// _data column, and the first row's value is used.
				String column = "_data";
				final String[] projection = { column };
				Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
				int column_index = cursor.getColumnIndex(column);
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


	//To check whether the URI is external storage document or not
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	//To check whether the URI is downloads document or not
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	//To check whether the URI is media document or not.
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	private void galleryAddPic() {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(currentImageUri);
		sendBroadcast(mediaScanIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.create_health_records, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// Only the toolbar up arrow is handled here. It goes through the same custom back
		// navigation as the back key.
		switch(id)
		{
			case android.R.id.home:

				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Validates in a fixed order and stops at the first problem with a toast. At least one tile
	 * must hold a non-blank id, the record type must not be the prompt, and then title, notes,
	 * doctor and patient must each be non-empty. Only the title field also gets an inline error.
	 * An exception anywhere ends the method without a message.
	 */
	private void onNextPressed()
	{
		try {
			mainActivity.appsFlyerEvents(this,getResources().getString(R.string.event_save_record));
			String createRecordTitle = tv_title.getText().toString();
			String createRecordNotes = tv_description.getText().toString();
			String createRecordDocName = tv_doctorName.getText().toString();
			String createRecordPatientName = tv_patientName.getText().toString();
			String createRecordType=recordSpinner.getSelectedItem().toString();
			String date=tv_eta.getText().toString();

			if(StringUtils.isBlank(imageID1)&&StringUtils.isBlank(imageID2)&&StringUtils.isBlank(imageID3))
			{
				Toast.makeText(CreateHealthRecords.this,getResources().getString(R.string.thereisnorecord), Toast.LENGTH_SHORT).show();

			}
			else if (createRecordType.equalsIgnoreCase(getResources().getString(R.string.selectRecordType)))
			{

				Toast.makeText(CreateHealthRecords.this,getResources().getString(R.string.selectRecordType), Toast.LENGTH_SHORT).show();
			}
			else
			{
				if ((createRecordTitle != null) && (!createRecordTitle.equalsIgnoreCase("")))
				{
					if ((createRecordNotes != null) && (!createRecordNotes.equalsIgnoreCase("")))
					{
						if ((createRecordDocName != null) && (!createRecordDocName.equalsIgnoreCase("")))
						{
							if ((createRecordPatientName != null) && (!createRecordPatientName.equalsIgnoreCase("")))
							{
								mainActivity=new MedicineMainActivity();

								// Credentials are read again at save time, not reused from
								// onCreate.
								userKeyDetails = mainActivity.getTokenFromDb(this);

								String userID=userKeyDetails.getUserid();


								// The list is rebuilt in slot order and skips empty slots, so ids
								// only in tiles 1 and 3 give the two-entry list [tile 1, tile 3].
								PicUrlList = new ArrayList<>();
								if(imageID1!=null)
								{
									pictureID=imageID1;
									CreateHealthRecordEntity.PictureUrl picObj=new CreateHealthRecordEntity.PictureUrl();
									picObj.PictureUrl=imageID1;
									PicUrlList.add(picObj);
								}
								if(imageID2!=null)
								{
									pictureID=pictureID+"_"+imageID2;
									CreateHealthRecordEntity.PictureUrl picObj=new CreateHealthRecordEntity.PictureUrl();
									picObj.PictureUrl=imageID2;
									PicUrlList.add(picObj);
								}
								if(imageID3!=null)
								{
									pictureID=pictureID+"_"+imageID3;
									CreateHealthRecordEntity.PictureUrl picObj=new CreateHealthRecordEntity.PictureUrl();
									picObj.PictureUrl=imageID3;
									PicUrlList.add(picObj);
								}

								CreateHealthRecordEntity healthRecordEntity = new CreateHealthRecordEntity();
								healthRecordEntity.Title = createRecordTitle;
								healthRecordEntity.Description = createRecordNotes;
								healthRecordEntity.HealthRecordDoctor = createRecordDocName;
								healthRecordEntity.HealthRecordPatient = createRecordPatientName;
								healthRecordEntity.HealthRecordType = createRecordType;
								healthRecordEntity.PictureId = pictureID;

								healthRecordEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
								healthRecordEntity.UserId = userKeyDetails.getUserid();
								healthRecordEntity.LoginType = loginType;
								healthRecordEntity.HealthRecordImages = PicUrlList;
								// PictureId is set twice. The value sent is this second one, the
								// Gson JSON array of PicUrlList, which getRecordDetails later
								// parses back into the list.
								healthRecordEntity.PictureId = gson.toJson(PicUrlList);
								healthRecordEntity.DeviceUniqueId=userKeyDetails.getDeviceuniqueid();


								// A known record id makes this an update. The same null test picks
								// PUT over POST in UploadHealthRecordDetails.
								if (ActivityGuid != null)
								{
									healthRecordEntity.Id = ActivityGuid;
									healthRecordEntity.APIFor = "UpdateHealthRecord";
								}
								else
									healthRecordEntity.APIFor = "AddHealthRecord";

								UploadHealthRecordDetails(healthRecordEntity);

							}
							else
							{
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterPatientName), Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterDocname), Toast.LENGTH_SHORT).show();
						}
					}
					else

					{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterRecordsNotes), Toast.LENGTH_SHORT).show();
					}

				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.enterRecordTitle), Toast.LENGTH_SHORT).show();
					tv_title.setError(getResources().getString(R.string.enterRecordTitle));
				}
			}
		}

		catch (Exception e)
		{


		}


	}
	/**
	 * Image upload that sends the image Base64-encoded inside a JSON body to the picture endpoint.
	 * On reply it stores the returned id in the slot given at construction, keeps a local copy
	 * named after the id, and adds an attachment row. The constructor compresses and encodes the
	 * whole image on the calling thread.
	 */
	private class uploadHealthRecordBackend extends AsyncTask<Void, Void, String>

	{

		String localPath=null;
		String actualFileName=null;
		String base64String=null;
		byte[] buffer;
		String json;
		Bitmap getBitmap=null;
		/**
		 * Slot that the returned id is written to; it is fixed at construction.
		 */
		int CurrentImageNo=1;


		public uploadHealthRecordBackend(String filepath,Bitmap upBitmap,int ImageNo)
		{
			CurrentImageNo=ImageNo;
			localPath=filepath;
			getBitmap=upBitmap;
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			actualFileName="MC"+timeStamp+".jpg";

			// The path is passed to ImageUtil.compressImage and the resulting bytes are Base64
			// encoded. With Base64.DEFAULT the output contains line breaks.
			base64String=Base64.encodeToString(ImageUtil.compressImage(localPath), Base64.DEFAULT);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Hashtable refuses null values, so a null user id, salt or login type throws here.
			// Because onPreExecute runs inside execute(), that exception reaches the caller.
			Hashtable<String,String> table = new Hashtable<>();
			table.put("PictureBinary",base64String);
			table.put("MimeType","image/jpg");
			table.put("SeoFilename",actualFileName);
			table.put("PictureType", "HealthRecord_Mobile");
			table.put("customerid",userKeyDetails.getUserid());
			table.put("Passwordsalt",userKeyDetails.getPasswordSalt());
			table.put("APIFor","AddPicture");
			table.put("LoginType",loginType);

			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			json = gson.toJson(table);
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Returns the body on HTTP 200, "" on any other status, and the exception message on
			// failure. onPostExecute parses the result as JSON and catches the non-JSON cases.
			String data = "";
			try {
				URL url = new URL(MedicineMainActivity.TEST_API + "picture");
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setReadTimeout(15000);  //in milliseconds
				httpURLConnection.setConnectTimeout(15000);  //in milliseconds
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				OutputStream os = httpURLConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(json);

				writer.flush();
				writer.close();
				os.close();

				int responseCode = httpURLConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
					String line;

					while ((line = br.readLine()) != null) {
						data += line;
					}
				}
			} catch (Exception e) {
				data = e.getMessage();
				Log.d("SignIn", "Error: " + e.getMessage());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				String PictureId = null;
				if (s != null) {

					responseJson = new JSONObject(s);

					// A missing id, or the literal string "null", leaves PictureId null.
					if (responseJson.has("HealthIssueId") && !"null".equals(responseJson.getString("HealthIssueId"))) {
						PictureId = responseJson.getString("HealthIssueId");
					}

					if (pictureID != null)
						pictureID = pictureID + "_" + PictureId;
					else
						pictureID = PictureId;

					if (CurrentImageNo == 1)
					{
						imageID1 = PictureId;

					}
					else if (CurrentImageNo == 2)
					{
						imageID2 = PictureId;
					}
					else if (CurrentImageNo == 3)
					{
						imageID3 = PictureId;
					}

				}
				// The local copy is named <id>.jpg and is linked to that id through an attachment
				// row.
				SaveImageoDirectory(localPath, PictureId + ".jpg");

				AttatchmentsEntity attachment=new AttatchmentsEntity();
				attachment.AttatchmentsName=PictureId + ".jpg";
				attachment.ActivityGuid=PictureId;
				attachment.UserID=userKeyDetails.getUserid();
				attachment.FilePath=localPath;

				mainActivity.addAttatchmentsToDB(CreateHealthRecords.this,attachment);
			}
			catch (Exception e)
			{
				Log.d("PostSignIn", "Error: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a non-cancellable progress dialog, serializes the record, and sends it on a background
	 * thread. The entity is kept in HealthrecordEntity so onPostExecute can add the server id
	 * before storing it locally.
	 */
	private void UploadHealthRecordDetails(CreateHealthRecordEntity healthRecordEntity)
	{

		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.savingHealthRecords));
		dialog.setCancelable(false);
		dialog.show();
		HealthrecordEntity = healthRecordEntity;
		gson = new Gson();


		// Escaping is turned off so characters such as <, > and & in the user's text are sent as
		// typed.
		gson = new GsonBuilder().disableHtmlEscaping().create();
		JsonData = gson.toJson(healthRecordEntity);

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String data = "";
				HttpURLConnection httpURLConnection = null;
				try {
					URL url = new URL(MedicineMainActivity.TEST_API + "healthrecords");
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setReadTimeout(15000);  //in milliseconds
					httpURLConnection.setConnectTimeout(15000);  //in milliseconds

					if (ActivityGuid != null) {
						httpURLConnection.setRequestMethod("PUT");
					} else {
						httpURLConnection.setRequestMethod("POST");
					}

					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					OutputStream os = httpURLConnection.getOutputStream();
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
					writer.write(JsonData);

					writer.flush();
					writer.close();
					os.close();

					// Any status other than 200 leaves data as "". That fails JSON parsing in
					// onPostExecute and shows the internal-error toast.
					int responseCode = httpURLConnection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
						String line;

						while ((line = br.readLine()) != null) {
							data += line;
						}
						br.close();
					}
				} catch (Exception e) {
					data = e.getMessage();
					Log.d("SignIn", "Error: " + e.getMessage());
				} finally {
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
				return data;
			}

			@Override
			protected void onPostExecute(String s) {
				try {

					// The dialog is dismissed before parsing so that it also closes when the reply
					// is not JSON.
					dialog.dismiss();
					responseJson = new JSONObject(s);
					// For an update the known id is reused. For a new record the server's
					// HealthIssueId and CreatedOnUtc are copied in; if the id is missing or
					// "null", the record is stored without them.
					if (ActivityGuid != null)
					{
						HealthrecordEntity.HealthRecordId = ActivityGuid;
					}
					else {
						if (responseJson.has("HealthIssueId") && !"null".equals(responseJson.getString("HealthIssueId"))) {
							RecordID = responseJson.getString("HealthIssueId");
							RecordTime = responseJson.getString("CreatedOnUtc");
							HealthrecordEntity.HealthRecordId = RecordID;
							HealthrecordEntity.HealthRecordTime = RecordTime;
						}
					}
					// The local row is written only after a JSON reply, and then the record list
					// opens. This screen is not finished.
					dbHelper = new BookMEDSDBHelper(getApplicationContext());
					dbHelper.addHealthRecord(HealthrecordEntity);


					intent = new Intent(CreateHealthRecords.this, HealthRecord.class);
					Bundle options = ActivityOptions.makeCustomAnimation(CreateHealthRecords.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
					startActivity(intent, options);

				} catch (Exception e) {
					Log.d("PostSignIn", "Error: " + e.getMessage());
					e.printStackTrace();
					mainActivity.showToast(CreateHealthRecords.this, getResources().getString(R.string.internal_error));
				}
			}
		}.execute();
	}

	/**
	 * Stores the picked date and writes it to the date label as numbers with a trailing space: day
	 * 5 with month index 2 gives "5-3-" followed by the year. This format differs from the
	 * "dd-MMM-yyyy" text set in onCreate.
	 */
	DatePickerDialog.OnDateSetListener mdatesetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myear = year;
			mmonth = monthOfYear;
			mday = dayOfMonth;
			updateDisplay();
		}

		private void updateDisplay() {
			tv_eta.setText(new StringBuilder()
					// Month is 0 based so add 1
					.append(mday).append("-")
					.append(mmonth + 1).append("-")
					.append(myear).append(" "));
		}
	};


	/**
	 * Replaces the default back behaviour. super is not called, so this screen is not finished and
	 * the target opens on top of it. The "fromHomeScreen" extra selects HomeScreen; otherwise
	 * HealthRecord opens with setPosition 5.
	 */
	@Override
	public void onBackPressed()
	{
		try {
			if(!IsFromHomeScreen) {
				Intent addactivity = new Intent(CreateHealthRecords.this, HealthRecord.class);
				addactivity.putExtra("setPosition",5);
				Bundle options = ActivityOptions.makeCustomAnimation(CreateHealthRecords.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
				startActivity(addactivity, options);
			}
			else
			{
				Intent addactivity = new Intent(CreateHealthRecords.this, HomeScreen.class);
				Bundle options = ActivityOptions.makeCustomAnimation(CreateHealthRecords.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
				startActivity(addactivity, options);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Shows the image at path in the tile named by imageNo, downsampled and rotated to match its
	 * EXIF orientation, then advances imageNo. It first reads only the bounds to choose a sample
	 * size, then decodes the pixels. Errors are caught, so it returns whatever bitmap holds,
	 * possibly null, and the caller still goes on to upload.
	 */
	public Bitmap decodeFile1(String path) throws OutOfMemoryError
	{
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inJustDecodeBounds = true;
		try
		{
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(path, o);
			File file = new File(path);
			long length  = file.length();
			length = length/1024;

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Brackets are tested in order and the first match wins; height or width alone is
			// enough. A 300 wide by 3000 high image falls in the first bracket through its width
			// and gets 2, because 300/2 is not above 350. A 3000 by 4000 image misses the first
			// two brackets and gets 7, raised to 11 because 4000/2 > 1200 and 3000/2 > 656. Bounds
			// are strict, so a 656 by 1200 image matches no bracket and decodes at full size.
			if (((height_tmp > 400)&&(height_tmp < 1200)) || ((width_tmp > 250)&&(width_tmp <656)))
			{
				scale = 2;
				if(((height_tmp / 2) > 400)&&((width_tmp/2)>350)) {

					scale = 4;
				}
			}
			else if (((height_tmp > 1200)&&(height_tmp < 2500)) || ((width_tmp > 656)&&(width_tmp<1400)))
			{
				scale = 4;
				if((height_tmp / 2) > 1200&&((width_tmp/2)>656))
				{
					scale = 7;
				}
			}
			else if ((height_tmp > 2500) || (width_tmp > 1400))
			{
				scale = 7;
				if((height_tmp / 2) > 1200&&((width_tmp/2)>656))
				{
					scale = 11;
				}
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// BitmapFactory uses the largest power of two not above inSampleSize, so 7 acts as 4
			// and 11 acts as 8. A sample size of 4 divides each side by four.
			o2.inSampleSize = scale;
			o2.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(path, o2);

			String imageNAme = path.substring(path.lastIndexOf("/") + 1);

			ByteArrayOutputStream streamCompressCheck = new ByteArrayOutputStream();
			// JPEG quality falls as the file size in KB rises: over 500 gives 10, over 400 gives
			// 15, over 250 gives 30, and anything else gives 40. The output goes to
			// streamCompressCheck.
			if(length>500)
				bitmap.compress(Bitmap.CompressFormat.JPEG,10,streamCompressCheck);
			else if(length>400)
				bitmap.compress(Bitmap.CompressFormat.JPEG,15,streamCompressCheck);
			else if(length>250)
				bitmap.compress(Bitmap.CompressFormat.JPEG,30,streamCompressCheck);
			else
				bitmap.compress(Bitmap.CompressFormat.JPEG,40,streamCompressCheck);

			// Orientation is stored in the shared imgOrient field as a decimal string, defaulting
			// to normal when EXIF cannot be read. The download task later parses the same field.
			try {
				ExifInterface exif = new ExifInterface(path);
				imgOrient = String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
			} catch (Exception e) {
				e.printStackTrace();
				imgOrient = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
			}

			if(imageNo ==1)
			{
				image1.setImageBitmap(rotateImage(Integer.parseInt(imgOrient), bitmap));
				imageNo = 2;
			}
			else if(imageNo==2)
			{
				image2.setImageBitmap(rotateImage(Integer.parseInt(imgOrient), bitmap));
				imageNo = 3;
			}
			else if(imageNo==3)
			{
				image3.setImageBitmap(rotateImage(Integer.parseInt(imgOrient), bitmap));
				imageNo = 3;
			}
		}
		catch(OutOfMemoryError e)
		{
			Toast.makeText(CreateHealthRecords.this, "Job closed as memory is low!", Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}


	/**
	 * Uses the same sizing and compression steps as decodeFile1, but reads size and pixels from
	 * the imagePath field and uses path only for EXIF. It fills the second tile and does not
	 * change imageNo.
	 */
	public Bitmap decodeFile2(String path) throws OutOfMemoryError
	{
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inJustDecodeBounds = true;
		try
		{
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			bitmap = BitmapFactory.decodeFile(imagePath, o);
			File file = new File(imagePath);
			long length  = file.length();
			length = length/1024;

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			if (((height_tmp > 400)&&(height_tmp < 1200)) || ((width_tmp > 250)&&(width_tmp <656)))
			{
				scale = 2;
				if(((height_tmp / 2) > 400)&&((width_tmp/2)>350)) {

					scale = 4;
				}
			}
			else if (((height_tmp > 1200)&&(height_tmp < 2500)) || ((width_tmp > 656)&&(width_tmp<1400)))
			{
				scale = 4;
				if((height_tmp / 2) > 1200&&((width_tmp/2)>656))
				{
					scale = 7;
				}
			}
			else if ((height_tmp > 2500) || (width_tmp > 1400))
			{
				scale = 7;
				if((height_tmp / 2) > 1200&&((width_tmp/2)>656))
				{
					scale = 11;
				}
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(imagePath, o2);

			String imageNAme = imagePath.substring(imagePath.lastIndexOf("/") + 1);

			ByteArrayOutputStream streamCompressCheck = new ByteArrayOutputStream();
			if(length>500)
				bitmap.compress(Bitmap.CompressFormat.JPEG,10,streamCompressCheck);
			else if(length>400)
				bitmap.compress(Bitmap.CompressFormat.JPEG,15,streamCompressCheck);
			else if(length>250)
				bitmap.compress(Bitmap.CompressFormat.JPEG,30,streamCompressCheck);
			else
				bitmap.compress(Bitmap.CompressFormat.JPEG,40,streamCompressCheck);

			try {
				ExifInterface exif = new ExifInterface(path);
				// Unlike decodeFile1, there is no default here. getAttribute returns null when the
				// tag is absent, parseInt(null) then throws, the catch below handles it, and the
				// tile is left unchanged.
				imgOrient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			image2.setImageBitmap(rotateImage(Integer.parseInt(imgOrient), bitmap));
		}
		catch(OutOfMemoryError e)
		{
			Toast.makeText(CreateHealthRecords.this, "Job closed as memory is low!", Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Counterpart of decodeFile2 for the third tile, with the same reliance on the imagePath field
	 * and the same missing-tag behaviour.
	 */
	public Bitmap decodeFile3(String path) throws OutOfMemoryError
	{
		BitmapFactory.Options options1 = new BitmapFactory.Options();
		options1.inJustDecodeBounds = true;
		try
		{
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			bitmap = BitmapFactory.decodeFile(imagePath, o);
			File file = new File(imagePath);
			long length  = file.length();
			length = length/1024;

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;

			if (((height_tmp > 400)&&(height_tmp < 1200)) || ((width_tmp > 250)&&(width_tmp <656)))
			{
				scale = 2;
				if(((height_tmp / 2) > 400)&&((width_tmp/2)>350)) {

					scale = 4;
				}
			}
			else if (((height_tmp > 1200)&&(height_tmp < 2500)) || ((width_tmp > 656)&&(width_tmp<1400)))
			{
				scale = 4;
				if((height_tmp / 2) > 1200&&((width_tmp/2)>656))
				{
					scale = 7;
				}
			}
			else if ((height_tmp > 2500) || (width_tmp > 1400))
			{
				scale = 7;
				if((height_tmp / 2) > 1200&&((width_tmp/2)>656))
				{
					scale = 11;
				}
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			o2.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(imagePath, o2);

			String imageNAme = imagePath.substring(imagePath.lastIndexOf("/") + 1);

			ByteArrayOutputStream streamCompressCheck = new ByteArrayOutputStream();
			if(length>500)
				bitmap.compress(Bitmap.CompressFormat.JPEG,10,streamCompressCheck);
			else if(length>400)
				bitmap.compress(Bitmap.CompressFormat.JPEG,15,streamCompressCheck);
			else if(length>250)
				bitmap.compress(Bitmap.CompressFormat.JPEG,30,streamCompressCheck);
			else
				bitmap.compress(Bitmap.CompressFormat.JPEG,40,streamCompressCheck);

			try {
				ExifInterface exif = new ExifInterface(path);
				imgOrient = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			} catch (Exception e) {
				e.printStackTrace();
			}
			image3.setImageBitmap(rotateImage(Integer.parseInt(imgOrient), bitmap));

		}
		catch(OutOfMemoryError e)
		{
			Toast.makeText(CreateHealthRecords.this, "Job closed as memory is low!", Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	//To rotate an image
	private Bitmap rotateImage(int Orientation, Bitmap bitmap) {
		try {
			Matrix matrix = new Matrix();
			switch (Orientation) {
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(270);
					break;
			}
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
		} catch (Exception e) {
		}
		return bitmap;
	}


	@Override
	public Dialog onCreateDialog(int id) {
		// Only the date dialog id is served; any other id gets null.
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, mdatesetListener, myear, mmonth,
						mday);
		}

		return null;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The client is connected before the view action starts. onStop ends the action before
		// disconnecting, because ending it needs the connected client.
		client.connect();
		Action viewAction = Action.newAction(Action.TYPE_VIEW, "CreateHealthRecords Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.RalriMex/http/host/path"));
		AppIndex.AppIndexApi.start(client, viewAction);

	}

	@Override
	public void onStop() {
		super.onStop();
		Action viewAction = Action.newAction(Action.TYPE_VIEW, "CreateHealthRecords Page", Uri.parse("http://host/path"), Uri.parse("android-app://com.RalriMex/http/host/path"));
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}

	/**
	 * Writes raw bytes to <files dir>/RalriMex/Health Records/<name>, adding ".jpg" when the name
	 * has no dot, so "1234" becomes "1234.jpg" and "scan.png" is kept. localFilePath is set before
	 * writing, so it is set even when byteArray is null or the write fails. An existing file with
	 * that name is deleted first.
	 */
	public void SaveDownloadedImageoDirectory(byte[] byteArray,String FileNAme)
	{
		if(!FileNAme.contains("."))
		{
			FileNAme = FileNAme+".jpg";
		}
		try {
			String rootPath = getFilesDir()
					.toString();
			File parentdir = new File(rootPath+"/RalriMex");

			if (!parentdir.exists()) {
				parentdir.mkdirs();
			}

			parentdir.getParentFile();

			File myDir = new File(parentdir + "/Health Records");

			if (!myDir.exists()) {
				myDir.mkdirs();
			}
			Random generator = new Random();

			File file = new File(myDir, FileNAme);
			localFilePath = myDir+"/"+FileNAme;

			if (file.exists())
			{
				file.delete();
			}
			if (byteArray != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				FileOutputStream out = new FileOutputStream(file, false);
				out.write(byteArray);
				out.flush();
				out.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
	}

	/*
	path contains the file that was uploaded.
	RalriMex Folder name will be created automatically in the app's own files, which other apps can't read, if it is not already created
	Health Records Folder will be created inside RalriMex Folder if it is not already created
	Uploaded file will be saved inside Health Record Folder.
	 */
	public void SaveImageoDirectory(String path,String imageName)
	{
		try
		{
			String rootPath = getFilesDir()
					.toString();
			File parentdir = new File(rootPath+"/RalriMex");

			if (!parentdir.exists()) {
				parentdir.mkdirs();
			}

			parentdir.getParentFile();

			File myDir = new File(parentdir+"/Health Records");

			if (!myDir.exists()) {
				myDir.mkdirs();
			}
			Random generator = new Random();

			File file = new File(myDir, imageName);

			String savedFilePath = myDir+"/"+imageName;

			if (file.exists())
			{
				file.delete();
			}
			if (path != null)
			{
				// The image is decoded at full size and re-encoded as JPEG at quality 100, not
				// copied byte for byte. An unreadable file makes decodeFile return null, compress
				// then throws, and the catch leaves no file, since the old one was already
				// deleted.
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG,100,stream);
				byte[] byteArray = stream.toByteArray();

				FileOutputStream out = new FileOutputStream(file, false);
				out.write(byteArray);
				out.flush();
				out.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	/**
	 * Loads the stored record for ActivityGuid and fills the form, the title bar and the tiles. It
	 * relies on imageNo still being 1 so that setHealthRecordImage starts filling from the first
	 * tile.
	 */
	private void getRecordDetails()
	{
		CreateHealthRecordEntity existRecord=mainActivity.getHealthRecordCompleteDetails(this, userKeyDetails.getUserid(), ActivityGuid);
		String createRecordTitle = existRecord.Title;
		String createRecordNotes = existRecord.Description;
		String createRecordDocName = existRecord.HealthRecordDoctor;
		String createRecordPatientName = existRecord.HealthRecordPatient;
		String createRecordType=existRecord.HealthRecordType;
		String createRecordTime=existRecord.HealthRecordTime;
		pictureID=existRecord.PictureId;


		tv_doctorName.setText(createRecordDocName);
		tv_patientName.setText(createRecordPatientName);

		try {
			// The spinner is rebuilt without the prompt item, so the prompt is not among the
			// choices when editing.
			List<String> templist = Arrays.asList(getResources().getStringArray(R.array.record_type));
			ArrayList<String> records = new ArrayList<>(templist.size());
			records.addAll(templist);
			ArrayAdapter<String> adapter =new ArrayAdapter<String>(this,R.layout.spinner_item,records);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			recordSpinner.setAdapter(adapter);
			try
			{
				if((createRecordType!=null)&&(!createRecordType.equalsIgnoreCase("")))
				{
					// getPosition returns -1 when the stored type is not in the list. If selecting
					// throws, the catch puts the stored type in place of the first entry.
					int spinnerPosition = adapter.getPosition(createRecordType);
					recordSpinner.setSelection(spinnerPosition);
				}
			}
			catch(Exception e)
			{
				try {

					records.set(0, createRecordType);
					ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item, records);
					adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					recordSpinner.setAdapter(adapter1);
				}
				catch (Exception er)
				{

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tv_title.setText(createRecordTitle);
		String time=mainActivity.getLocalTimeToShow(createRecordTime);
		tv_eta.setText(time);
		titleTextV.setText(createRecordTitle);
		tv_description.setText(createRecordNotes);

		TypeToken<List<CreateHealthRecordEntity.PictureUrl>> pictureTokenUrl = new TypeToken<List<CreateHealthRecordEntity.PictureUrl>>(){};
		// PictureId holds the JSON array written by onNextPressed; it is parsed back into the list
		// of image entries here.
		PicUrlList =gson.fromJson(existRecord.PictureId, pictureTokenUrl.getType());

		if(PicUrlList.size()!=0)
		{
			setHealthRecordImage(PicUrlList);
		}

	}

	/**
	 * Fills tiles in order using the imageNo cursor: two entries put index 0 in tile 1 and index 1
	 * in tile 2, leaving imageNo at 3. With more than three entries, the extra passes reload index
	 * 2 into tile 3. Glide loads each URL asynchronously, caches it on disk, and shows the
	 * placeholder drawable if loading fails. Each slot's id is set immediately, not when the load
	 * ends.
	 */
	private void setHealthRecordImage(ArrayList<CreateHealthRecordEntity.PictureUrl> PicUrlList)
	{
		for (int i=0;i<PicUrlList.size();i++)
		{
			if(imageNo == 1)
			{
				imageID1=PicUrlList.get(0).PictureUrl;
				Glide.with(this)
						.load(PicUrlList.get(0).PictureUrl)
						.error(R.drawable.healthrecord_singleimage)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(image1);
				imageNo = 2;
			}
			else if(imageNo == 2)
			{
				Glide.with(this)
						.load(PicUrlList.get(1).PictureUrl)
						.error(R.drawable.healthrecord_singleimage)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(image2);
				imageID2=PicUrlList.get(1).PictureUrl;
				imageNo=3;
			}
			else if(imageNo == 3)
			{
				Glide.with(this)
						.load(PicUrlList.get(2).PictureUrl)
						.error(R.drawable.healthrecord_singleimage)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(image3);
				imageID3=PicUrlList.get(2).PictureUrl;
				imageNo=3;
			}

		}
	}


	public void SendButton()
	{
	}


	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focusedView = getCurrentFocus();
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	/**
	 * EXIF orientation of the last locally decoded picture, as a decimal string. It is shared by
	 * the decodeFile methods and the download task.
	 */
	String imgOrient;

	/**
	 * Uploads the image at Path through UploadFiles under a new name: "MC", then 14 digits of
	 * local time, then ".jpg". On a "Success" status (any case), the returned URL goes into the
	 * slot captured as currentImageNo, not the current imageNo, and is appended to pictureID. Any
	 * other status shows the upload-failed toast.
	 */
	public void UploadHealthRecordImage(String Path,int currentImageNo) {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String actualFileName = "MC" + timeStamp + ".jpg";
		new UploadFiles(actualFileName, Path, this, null, "HealthRecord") {
			@Override
			public void onResponseReceived(String response) {
				ImageUpLoadModel imageUpLoadModel = CreateHealthRecords.this.gson.fromJson(response, ImageUpLoadModel.class);
				if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {
					ImageUpLoadModel.Response uploadedPicture = imageUpLoadModel.Response;
					CreateHealthRecordEntity.PictureUrl picObj = new CreateHealthRecordEntity.PictureUrl();
					picObj.PictureUrl = uploadedPicture.URL;


					if (pictureID != null) {
						picIdIndividual = uploadedPicture.URL;
						pictureID = pictureID + "_" + uploadedPicture.URL;
					} else {
						picIdIndividual = uploadedPicture.URL;
						pictureID = uploadedPicture.URL;
					}
					if(currentImageNo == 1)
						{
							imageID1 = uploadedPicture.URL;
						}
					else if(currentImageNo == 2)
						{
							imageID2 = uploadedPicture.URL;
						}
					else if(currentImageNo == 3)
						{
							imageID3 = uploadedPicture.URL;
						}
					// The local copy is taken from the imagePath field as it stands when the
					// response arrives, and it gets the same name as the upload.
					SaveImageoDirectory(imagePath,actualFileName);
				}
				else
				{
					mainActivity.showToast(CreateHealthRecords.this,getResources().getString(R.string.imageUploadFailed));
				}
			}

		}.execute();
	}

	/**
	 * Fetches a stored picture by id with a PUT to the picture endpoint. It then shows the first
	 * returned picture in the tile named by imageNo, saves its bytes under the picture id, and
	 * records an attachment row that points at that file.
	 */
	private class DownloadHealthRecordFileOperation extends AsyncTask<String, String, String> {

		StringBuilder s;
		String UserID = null;
		String PictureID = null;
		String fileToDownload;
		String Passwordsalt = null;
		String json;

		public DownloadHealthRecordFileOperation(String userID, String Passwordsalt, String pictureID) {
			this.UserID = userID;
			this.PictureID = pictureID;
			this.Passwordsalt= Passwordsalt;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			FileDownloadRequest fileDownloadRequest = new FileDownloadRequest();
			fileDownloadRequest.CustomerId = UserID;
			fileDownloadRequest.PictureId = PictureID;
			fileDownloadRequest.PasswordSalt= Passwordsalt;
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			json = gson.toJson(fileDownloadRequest);

		}

		@Override
		protected String doInBackground(String... uri) {
			String responseString = "";
			StringBuffer buffer = new StringBuffer();


			try {
				URL url = new URL(MedicineMainActivity.TEST_API + "picture");
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setReadTimeout(15000);  //in milliseconds
				httpURLConnection.setConnectTimeout(15000);  //in milliseconds
				httpURLConnection.setRequestMethod("PUT");
				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				OutputStream os = httpURLConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(json);

				writer.flush();
				writer.close();
				os.close();

				int HttpResult = httpURLConnection.getResponseCode();
				if (HttpResult == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
					String line;

					while ((line = br.readLine()) != null) {
						responseString += line;
					}


				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			try {

				String EncodedImage = null;
				OrderResponseEntity entity = null;

				// A body of the literal string "null" is skipped. Of the returned pictures, only
				// the first entry is used.
				if ((result != null) && !result.equalsIgnoreCase("null")) {
					entity = gson.fromJson(result, OrderResponseEntity.class);

					if (entity.Pictures != null) {
						for (int i = 0; i < entity.Pictures.size(); i++) {
							if (i == 0) {
								fileToDownload = entity.Pictures.get(i).SeoFilename;
								// The regex removes one double quote at each end, so "\"xyz\""
								// becomes xyz.
								EncodedImage = entity.Pictures.get(i).PictureBinary.replaceAll("^\"|\"$", "");


							}
						}
					}

				}

				if (EncodedImage != null) {
					getByteArray = Base64.decode(EncodedImage, Base64.DEFAULT);

					//Decode image size
					BitmapFactory.Options options = new BitmapFactory.Options();


					options.inJustDecodeBounds = true;

					BitmapFactory.decodeByteArray(getByteArray, 0, getByteArray.length, options);
					// Aims for roughly 640 px of width. A 1920-wide image gives 3, which the
					// decoder applies as 2. Any width under 640 gives 0, which BitmapFactory
					// treats as 1.
					int sampleSize = options.outWidth / 640;
					options.inJustDecodeBounds = false;
					options.inSampleSize = sampleSize;
					Bitmap btmapToSet = BitmapFactory.decodeByteArray(getByteArray, 0, getByteArray.length, options);
					if (btmapToSet != null) {
						// imgOrient comes from the last local decode. If none has happened it is
						// null, parseInt throws, and the outer catch also skips the save and the
						// attachment below.
						if (imageNo == 1) {
							image1.setImageBitmap(rotateImage(Integer.parseInt(imgOrient), btmapToSet));
							imageNo = 2;
						} else if (imageNo == 2) {
							image2.setImageBitmap(rotateImage(Integer.parseInt(imgOrient), btmapToSet));
							imageNo = 3;
						} else if (imageNo == 3) {
							image3.setImageBitmap(rotateImage(Integer.parseInt(imgOrient), btmapToSet));
							imageNo = 3;
						}
					}
					SaveDownloadedImageoDirectory(getByteArray, PictureID);

					AttatchmentsEntity attachment=new AttatchmentsEntity();
					attachment.AttatchmentsName=PictureID + ".jpg";
					attachment.ActivityGuid=PictureID;
					attachment.FilePath=localFilePath;

					mainActivity.addAttatchmentsToDB(CreateHealthRecords.this,attachment);
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}


	}
}
