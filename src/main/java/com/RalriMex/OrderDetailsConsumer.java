/*
 * Shows one order as a two-tab pager (order details, then chat) whose fragments share one bundle
 * carrying the order's guid, and leaves for an order list or the home screen on back. onCreate
 * reads the order guid, previous screen and starting tab from the launching intent, loads the
 * stored order and handles its notifications, then builds the tabs. Camera and gallery pickers
 * start from the permission callback, and their results come back through onActivityResult. That
 * method resolves a local file path and either hands it to the chat fragment or uploads it as a
 * prescription. A successful upload feeds its URL into an order update request, and a successful
 * update saves the order locally and refreshes the details tab.
 */
package com.RalriMex;

import Operations.OrderUpdateLongOperation;

import Utils.BookMEDSDBHelper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.RalriMex.ChatFiles.ChatFragment1;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.MyOrdersViewPagerAdapter;
import com.RalriMex.fragments.ChatFragment;
import com.RalriMex.fragments.OrderDetailsFragment;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderDetailsConsumer extends AppCompatActivity {

	/**
	 * Static, so the most recently created instance's pager is the one every instance's fragment
	 * lookups read.
	 */
	static ViewPager orderDetailsViewPager;
	public static TabLayout orderDetailsTabLayout;
	/**
	 * Set in onResume and cleared in onDestroy only while it still points at this instance, so
	 * destroying an older instance never clears a newer one that has already resumed.
	 */
	public static OrderDetailsConsumer orderDetailsActivity;
	List<ChatMessageEntity> newchatMessages;
	BookMEDSDBHelper dbHelper;
	private ViewPager myOrdersViewPager;
	/**
	 * Filled from intent extras in onCreate; activityGuid is the key for every local lookup, the
	 * fragments' "circleId" argument and both order ids in the update request.
	 */
	String activityGuid = null, userGuid = null, ownerGuid = null, ownerName = null, userType = null, orderNumber = null, pharmacyName = null;
	Intent intent;
	boolean isLive = false;
	Gson gson = new Gson();
	byte[] getByteArray = null;
	/**
	 * progressDialog is built once in onCreate, shown when an upload starts and dismissed by the
	 * upload and update failure paths or after the details tab refreshes.
	 */
	ProgressDialog pdialogue = null, progressDialog;
	String activityJson = null;
	UserKeyDetails userKeyDetails = null;
	Bitmap bitmap = null;
	MyOrdersViewPagerAdapter adapter;
	String previousScreen = null;

	private Uri currentImageUri;
	/**
	 * mCurrentPhotoPath is set by createImageFile and is preferred over the stored URI's path when
	 * a camera result arrives; imagePath holds the file chosen by the latest result.
	 */
	private String mCurrentPhotoPath, imagePath;
	SharedPreferences app_preference;
	/**
	 * 0 selects the details tab and 1 the chat tab, matching the order in which setupViewPager
	 * adds them.
	 */
	int tabPosition = 0;
	boolean isRefillFromOrderOptionActivity;
	String AppThemeColor;
	LinearLayout headerLayout;
	StringBuilder medicineNameList, medNamelist;
	Dialog dialog;
	RobotoTextView tv_list_header;
	MedicineMainActivity mainActivity;
	ActivityEntity activityEntity;
	private AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception in setup is only printed, so the activity stays open with whatever was
		// built before the failure.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.order_details_consumer);
			// Created with new rather than started, and used only as a holder for its database,
			// notification and toast helpers.
			mainActivity = new MedicineMainActivity();
			dbHelper = new BookMEDSDBHelper(this);

			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle("");
			getSupportActionBar().setElevation(0);
			Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.uploading));

			myOrdersViewPager = findViewById(R.id.viewpager);
			// Both fields end up referring to the same pager view; the static one is what the
			// fragment lookups and onActivityResult read.
			orderDetailsViewPager = findViewById(R.id.viewpager);

			Intent intent = getIntent();
			app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, MODE_PRIVATE);

			activityGuid = intent.getStringExtra("OrderGuid");
			userType = intent.getStringExtra("UserType");
			ownerGuid = intent.getStringExtra("ownerGuid");
			ownerName = intent.getStringExtra("ownerName");
			orderNumber = intent.getStringExtra("OrderNumber");
			pharmacyName = intent.getStringExtra("pharmacyName");
			// The key for this extra comes from a string resource, so the sender must use the same
			// resource.
			previousScreen = intent.getStringExtra(getString(R.string.previousScreen));
			tabPosition = intent.getIntExtra("TabPosition", 0);
			boolean delete = intent.getBooleanExtra("DeleteNotification", false);
			// The order is read from the local database by the guid from the intent, before any
			// tab exists.
			OrderEntity orderEntity = mainActivity.getOrderdetailsFromDb(OrderDetailsConsumer.this, activityGuid);

			// Orders in a final state, Cancelled or Complete in any letter case, also trigger
			// notification removal before this order's notification is marked read.
			if (orderEntity.OrderStatus.equalsIgnoreCase("Cancelled") || orderEntity.OrderStatus.equalsIgnoreCase("Complete")) {
					mainActivity.removeNotification(null, null, OrderDetailsConsumer.this, false);

			}

			// Runs for every order whatever its status, after the removal step for final orders.
			mainActivity.makeNotificationread(OrderDetailsConsumer.this, activityGuid);

			isRefillFromOrderOptionActivity = intent.getBooleanExtra("IsRefillFromOrderOptionActivity", false);

			if (savedInstanceState != null) {
				// Restores the camera file path so a photo result delivered after the activity was
				// recreated can still find its file.
				mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
			}

			newchatMessages = dbHelper.GetChatActivityMessageNotification(activityGuid);

			// Must come after activityGuid and tabPosition are set, because setupViewPager copies
			// the guid into the fragment arguments and selects tabPosition.
			setupTabLayout();

			// Passing the same colour for the normal and selected states makes every tab label
			// black.
			orderDetailsTabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.black));
		
	}catch (Exception ex){
		ex.printStackTrace();
	}
	}

	/**
	 * The adapter is set on the pager before setupWithViewPager, so the tabs take their labels
	 * from the adapter's page titles.
	 */
	private void setupTabLayout() {
		try {
			orderDetailsViewPager = findViewById(R.id.viewpager);
			setupViewPager(orderDetailsViewPager);
			orderDetailsTabLayout = findViewById(R.id.tabs);
			orderDetailsTabLayout.setTabMode(TabLayout.MODE_FIXED);
			orderDetailsTabLayout.setupWithViewPager(orderDetailsViewPager);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * One Bundle instance is shared by both fragments; the order of addFragment calls fixes index
	 * 0 as details and 1 as chat, which getOrderFragment, getChatFragment and onActivityResult
	 * rely on.
	 */
	private void setupViewPager(ViewPager viewPage) {
		try {
			MyOrdersViewPagerAdapter adapter = new MyOrdersViewPagerAdapter(getSupportFragmentManager());

			Bundle bnd = new Bundle();
			bnd.putString("circleId", activityGuid);
			bnd.putBoolean("IsFromOrderDetailsChat", true);
			OrderDetailsFragment orderdetailsFragment = new OrderDetailsFragment();
			orderdetailsFragment.setArguments(bnd);
			ChatFragment chatFragment = new ChatFragment();
			chatFragment.setArguments(bnd);

			adapter.addFragment(orderdetailsFragment, "DETAILS");
			adapter.addFragment(chatFragment, "CHAT");
			viewPage.setAdapter(adapter);
			// Called after setAdapter so the requested page exists; an index beyond the two pages
			// is clamped by ViewPager.
			viewPage.setCurrentItem(tabPosition);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}



	/**
	 * Returns the page at index 1, whichever tab is showing, and stores the adapter in the field
	 * as a side effect; null when the lookup throws.
	 */
	public Fragment getcahtFragment() {
		 Fragment f1 = null;
		try {
			 adapter = (MyOrdersViewPagerAdapter) orderDetailsViewPager.getAdapter();
			 f1 = adapter.getItem(1);
			return f1;
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return f1;
	}

	/**
	 * Returns the fragment at index 1 regardless of the selected tab, or null if the pager or
	 * adapter lookup throws.
	 */
	public Fragment getChatFragment() {
		Fragment f = null;
		try {
			int pos = orderDetailsViewPager.getCurrentItem();
			 adapter = (MyOrdersViewPagerAdapter) orderDetailsViewPager.getAdapter();
			f = adapter.getItem(1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return f;
	}

	/**
	 * Returns the details fragment at index 0, or null on failure; UpdateOrder uses it to refresh
	 * the prescription view.
	 */
	public Fragment getOrderFragment() {
		Fragment f = null;
		try {
			int pos = orderDetailsViewPager.getCurrentItem();
			 adapter = (MyOrdersViewPagerAdapter) orderDetailsViewPager.getAdapter();
			 f = adapter.getItem(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return f;
	}

	@Override
	public void onBackPressed() {
		try {
			Fragment fragment = null;
			int pos = orderDetailsViewPager.getCurrentItem();
			 adapter = (MyOrdersViewPagerAdapter) orderDetailsViewPager.getAdapter();
			fragment = adapter.getItem(pos);
			fragment = adapter.getItem(0);
			fragment = adapter.getItem(1);

			// Both "MyOrders" and "ReOrder" (any letter case) lead to the order list; null or any
			// other value leads to the home screen with its health wall flag set.
			if (previousScreen != null && previousScreen.equalsIgnoreCase("MyOrders")) {
				Intent intent = new Intent(OrderDetailsConsumer.this, MyOrders.class);
				// Neither super.onBackPressed nor finish is called, so this screen stays on the
				// back stack beneath the one started.
				startActivity(intent);
			} else if (previousScreen != null && previousScreen.equalsIgnoreCase("ReOrder")) {
				Intent intent = new Intent(OrderDetailsConsumer.this, MyOrders.class);
				startActivity(intent);
			} else {
				Intent mainIntent = new Intent(OrderDetailsConsumer.this, HomeScreen.class);
				mainIntent.putExtra("showHealthWall", true);
				startActivity(mainIntent);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar's up arrow takes the same route as the back button.
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the toolbar shows no menu items.
		return true;
	}

	@Override
	public void onPause() {

		super.onPause();
		// Sends queued analytics hits whenever the screen is paused.
		GoogleAnalytics.getInstance(this.getBaseContext()).dispatchLocalHits();
	}

	@Override
	public void onResume() {
		super.onResume();
		orderDetailsActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (orderDetailsActivity == this) {
			orderDetailsActivity = null;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Routes every title change to the support toolbar, whose title onCreate clears.
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Restarts the screen with the given activity's own intent, so the same order and extras are
	 * shown again; note that finish applies to this activity, not to curr.
	 */
	public void refreshScreen(Activity curr) {
		try {
			Intent intent = curr.getIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
			// Zero transitions around finish and start, together with the no-animation flag, make
			// the restart look like an in-place refresh.
			overridePendingTransition(0, 0);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored entirely; every OK result, including the
		// upload-later code, reaches the dispatch below.
		if (resultCode == RESULT_OK) {
			// Only this activity's own gallery and camera results set a file below; a result the
			// chat tab's own pickers get (documents, audio) also passes here and sends nothing.
			imagePath = null;
			if (requestCode == MedicineMainActivity.SELECT_FILE_GALLERY) {
				try {
					Uri uri = data.getData();
					// getRealPathFromURI returns an empty string when it cannot resolve the URI,
					// which the blank checks below treat as no file.
					this.imagePath = getRealPathFromURI(uri);
					app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, MODE_PRIVATE);
				} catch (Exception ex) {
					Toast.makeText(this, getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
				} catch (OutOfMemoryError ex) {
					Toast.makeText(this, "Out of memory", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == PickMediaActivity.SELECT_FILE_CAMERA
					|| requestCode == MedicineMainActivity.SELECT_FILE_CAMERA) {
				// The second code is the chat tab's camera (ChatFragment1 starts it through this activity).
				try {
					app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, MODE_PRIVATE);
					// The camera URI is read back from preferences, where the permission callback
					// saved it before launching the camera, because the field may not survive
					// recreation; an absent value parses to an empty URI.
					currentImageUri = android.net.Uri.parse(app_preference.getString("currentImageUri", ""));
					galleryAddPic();
					// Example: a file URI for /storage/emulated/0/Pictures/123.jpg yields that
					// same path from getPath when no photo path field is set.
					if (mCurrentPhotoPath == null)
						imagePath = currentImageUri.getPath();
					else
						imagePath = mCurrentPhotoPath;
				} catch (Exception ex) {
					Toast.makeText(this, getResources().getString(R.string.internal_error), Toast.LENGTH_LONG).show();
				} catch (OutOfMemoryError ex) {
					Toast.makeText(this, "Out of memory", Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == MedicineMainActivity.FILR_UPLOAD_LATER) {
			}

			// The adapter is fetched again here because the field may not be set yet when a result
			// arrives.
			int pos = orderDetailsViewPager.getCurrentItem();
			 adapter = (MyOrdersViewPagerAdapter) orderDetailsViewPager.getAdapter();
			 /* the fragment currently selected in the view pager */
			Fragment f = adapter.getItem(pos);
			Fragment f1 = adapter.getItem(1);
			Fragment f2 = adapter.getItem(0);

			// For chat, the file name is the text after the last '/', e.g.
			// "/sdcard/Pictures/abc.jpg" gives "abc.jpg"; a path without '/' gives -1 + 1 = 0, so
			// the whole path is used; the send goes to the page at index 1.
			if (f instanceof ChatFragment1) {
				if (StringUtils.isBlank(imagePath))
					return;
				String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
				((ChatFragment1) f1).SendButton(null, null, fileName, imagePath);
			} else {
				// Otherwise a non-blank path is uploaded as the order's prescription; a blank path
				// does nothing.
				if (!StringUtils.isBlank(imagePath)) 
					UploadPrescriptionImage(imagePath);
			}
		}
	}

	/**
	 * this method to add the image file taken by camera to the android gallery
	 */
	private void galleryAddPic() {
		// Relies on currentImageUri already being set; onActivityResult assigns it from
		// preferences just before calling this.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(currentImageUri);
		this.sendBroadcast(mediaScanIntent);
	}

	public void UploadPrescriptionImage(String imagePath) {
		try {
			// The dialog stays up across both network calls and is dismissed only by a failure
			// path or after the details tab refreshes.
			progressDialog.show();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = sdf.format(new Date());
			String monexCarePic = "MC" + date;
			// The upload name is "MC", a fourteen-digit second-resolution timestamp and ".jpg", 20
			// characters in all, so two uploads in the same second share a name.
			String imageName = monexCarePic + ".jpg";
			new UploadFiles(imageName, imagePath, OrderDetailsConsumer.this, null, "Prescription") {
				@Override
				public void onResponseReceived(String result) {
					// The reply is parsed with Gson and its Status compared case-insensitively to
					// "Success" before the returned URL is used.
					ImageUpLoadModel imageUploadModel = OrderDetailsConsumer.this.gson.fromJson(result, ImageUpLoadModel.class);
					if (imageUploadModel.Status.equalsIgnoreCase("Success")) {
						CreateHealthRecordEntity.PictureUrl pictureUrl = new CreateHealthRecordEntity.PictureUrl();
						String imageURL = imageUploadModel.Response.URL;
						pictureUrl.PictureUrl = imageURL;
						// The order keeps its prescription as a JSON array of {PictureUrl}, which the
						// prescription viewer reads.
						UpdateOrder(gson.toJson(java.util.Collections.singletonList(pictureUrl)));
					} else {
						// A failed upload shows a toast and closes the dialog without touching the
						// order.
						mainActivity.showToast(OrderDetailsConsumer.this,getResources().getString(R.string.imageUploadFailed));
						OrderDetailsConsumer.this.progressDialog.dismiss();

					}
				}
			}.execute();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds an update request from the stored order and saved login keys and, on success, stores
	 * the same fields locally as the new order record.
	 */
	private void UpdateOrder(String prescriptionUrlsJson) {
		try {
			OrderEntity NewOrderEntity = new OrderEntity();
			OrderEntity newOrderEntity = mainActivity.getOrderdetailsFromDb(OrderDetailsConsumer.this, activityGuid);
			userKeyDetails = mainActivity.getTokenFromDb(OrderDetailsConsumer.this);

			// Hashtable rejects null values, so a null from any of the key getters throws here and
			// ends in the outer catch, which dismisses the dialog.
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("customerid", userKeyDetails.getUserid());
			params.put("PasswordSalt", userKeyDetails.getPasswordSalt());
			params.put("ActivityId", activityGuid);
			// The same guid is sent as both the activity id and the order id.
			params.put("OrderId", activityGuid);
			params.put("ActivityType", "OrderActivity");
			// Falls back to "email" when no login type was saved.
			params.put("LoginType", app_preference.getString("LoginType", "email"));
			// The delivery fee is copied from the stored order only when it is non-blank, so a
			// blank fee is left out of the request.
			if (!StringUtils.isBlank(newOrderEntity.DeliveryFee))
				params.put("DeliveryFee", newOrderEntity.DeliveryFee);
			params.put("PrescriptionUrl", prescriptionUrlsJson);
			params.put("HasPrescription", true);
			params.put("DeviceUniqueId", userKeyDetails.getDeviceuniqueid());
			params.put("APIFor", "UpdateOrder");


			Gson gson = new GsonBuilder().disableHtmlEscaping().create();
			String orderJson = gson.toJson(params);
			// The request JSON is parsed back into an OrderEntity; Gson fills only the fields
			// whose names match its keys, and that object is what gets saved on success.
			final OrderEntity finalNewOrderEntity = gson.fromJson(orderJson, OrderEntity.class);
			new OrderUpdateLongOperation(this, orderJson) {
				@Override
				public void onResponseReceived(String result) {

					// Success is detected by the substring "success" anywhere in the lower-cased
					// reply; a blank reply or any other text only closes the dialog.
					if (StringUtils.isBlank(result) || !result.toLowerCase().contains("success"))
						OrderDetailsConsumer.this.progressDialog.dismiss();
					if (!StringUtils.isBlank(result)) {
						if (result.toLowerCase().contains("success")) {
							OrderDetailsConsumer.this.mainActivity.saveOrderActivityToDb(OrderDetailsConsumer.this, finalNewOrderEntity);

							Fragment f2 = getOrderFragment();
							try {
								// The details tab is asked to show the prescription section for
								// this order before the dialog is dismissed.
								if (f2 instanceof OrderDetailsFragment) {
									((OrderDetailsFragment) f2).showViewPrescriptionLayout(OrderDetailsConsumer.this, OrderDetailsConsumer.this.activityGuid);
									OrderDetailsConsumer.this.progressDialog.dismiss();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								OrderDetailsConsumer.this.progressDialog.dismiss();
							}
						}
					}
				}
			}.execute();

		}catch (Exception ex){
			ex.printStackTrace();
			progressDialog.dismiss();
		}
	}

	/**
	 * Returns the file-system path behind a content or document URI, or an empty string when
	 * nothing matches or any step throws.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String filePath = "";
		try {
			boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
			String[] projection = {MediaStore.Images.Media.DATA};
			// On KitKat and later, document URIs are resolved by their provider authority; all
			// other URIs are queried directly for the DATA column.
			if (isKitKat && DocumentsContract.isDocumentUri(this, contentUri)) {
				if (isExternalStorageDocument(contentUri)) {
					final String docId = DocumentsContract.getDocumentId(contentUri);
					// Example: a document id "primary:DCIM/a.jpg" splits into "primary" and
					// "DCIM/a.jpg", giving the external storage root plus "/DCIM/a.jpg".
					final String[] split = docId.split(":");
					final String type = split[0];
					if ("primary".equalsIgnoreCase(type)) {
						filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
					} else {
						// Non-primary volumes take their root from the SECONDARY_STORAGE
						// environment variable, or EXTERNAL_SDCARD_STORAGE when that is unset or
						// empty.
						String extSdCard = System.getenv("SECONDARY_STORAGE");
						if (extSdCard == null || extSdCard.length() == 0)
							extSdCard = System.getenv("EXTERNAL_SDCARD_STORAGE");
						filePath = extSdCard + "/" + split[1];
					}
				} else if (isDownloadsDocument(contentUri)) {
					final String id = DocumentsContract.getDocumentId(contentUri);
					final String type = id.split(":")[0];
					// A "raw:" id already holds a path, e.g. "raw:/sdcard/Download/a.pdf" returns
					// "/sdcard/Download/a.pdf".
					if ("raw".equalsIgnoreCase(type))
						return id.substring(id.indexOf(':') + 1);
					// An id with a colon such as "msf:42" maps to row 42 of the external files
					// table; a bare number such as "42" maps to the public downloads table; a
					// non-numeric id throws and yields the empty string.
					Uri DownloadsUri = id.contains(":")
							? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"),
									Long.valueOf(id.substring(id.indexOf(':') + 1)))
							: ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
									Long.valueOf(id));
					Cursor cursor = this.getContentResolver().query(DownloadsUri,
							projection, null, null, null);
					int column_index = cursor.getColumnIndex(projection[0]);
					// Only the first row is read; an empty cursor leaves the path empty.
					if (cursor.moveToFirst())
						filePath = cursor.getString(column_index);
					cursor.close();
				} else if (isMediaDocument(contentUri)) {
					final String docId = DocumentsContract.getDocumentId(contentUri);
					// Example: "image:35" gives type "image" and id "35", which is looked up by
					// _id in the images table.
					final String type = docId.split(":")[0];
					final String id = docId.split(":")[1];
					Cursor cursor = null;
					// Any type other than image, video or audio leaves the cursor null, so the
					// method ends in the catch and returns the empty string.
					if ("image".equals(type)) {
						cursor = this.getContentResolver().query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
								"_id=?", new String[]{id}, null);
					} else if ("video".equals(type)) {
						Uri contentUri1 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						cursor = this.getContentResolver().query(
								contentUri1, projection,
								"_id=?", new String[]{id}, null);
					} else if ("audio".equals(type)) {
						Uri contentUri1 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						cursor = this.getContentResolver().query(
								contentUri1, projection,
								"_id=?", new String[]{id}, null);
					}
					int column_index = cursor.getColumnIndex(projection[0]);
					if (cursor.moveToFirst())
						filePath = cursor.getString(column_index);
					cursor.close();
				}
			} else {
				// Plain content URIs, such as those from the pre-KitKat gallery picker, are looked
				// up directly.
				Cursor cursor = this.getContentResolver().query(contentUri, projection, null, null, null);
				int column_index = cursor.getColumnIndex(projection[0]);
				if (cursor.moveToFirst())
					filePath = cursor.getString(column_index);
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return filePath;
	}

	/**
	 * These three checks classify document URIs by exact authority match; a URI without an
	 * authority matches none.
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// Only the shared media permission request code is handled; every other code goes
			// straight to super.
			switch (requestCode) {
				case PickMediaActivity.PERMISSION_REQUEST_CODE: {
					// permissions and grantResults are parallel arrays, so index i pairs each
					// permission with its own result.
					for (int i = 0; i < permissions.length; i++) {
						String permission = permissions[i];
						int grantResult = grantResults[i];
						if (permission.equals(Manifest.permission.CAMERA)) {
							if (grantResult == PackageManager.PERMISSION_GRANTED) {
								Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								try {
									// The new file's URI is committed synchronously to preferences
									// so the result handler can read it even if the activity is
									// recreated; if file creation throws, the previous URI is
									// kept.
									currentImageUri = createImageFile();
									SharedPreferences.Editor editor = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, MODE_PRIVATE).edit();
									editor.putString("currentImageUri", String.valueOf(currentImageUri));
									editor.commit();
								} catch (IOException ex) {
									ex.printStackTrace();
								}
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
									takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
								} else {
									File file = new File(currentImageUri.getPath());
									Uri imageUri = FileProvider.getUriForFile(
											getApplicationContext(),
											getPackageName() + ".provider", file);
									takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								}
								takePictureIntent.addFlags(
										Intent.FLAG_GRANT_READ_URI_PERMISSION);

								// The camera is launched only when some app can handle the capture
								// intent; otherwise nothing happens.
								if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
									startActivityForResult(takePictureIntent,
											PickMediaActivity.SELECT_FILE_CAMERA);
								}
							} else {
								buildAlertNoPermission(OrderDetailsConsumer.this,
										getResources().getString(R.string.camera_permission));
							}
							// Leaves the loop, so permissions listed after CAMERA in the same
							// result are not handled.
							break;
						} else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// A granted write permission opens an image chooser, via GET_CONTENT
							// before KitKat or PICK after; a denied write permission shows
							// nothing.
							if (grantResult == PackageManager.PERMISSION_GRANTED) {
								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
									Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(Intent.createChooser(intent, "Select file to upload "),
											MedicineMainActivity.SELECT_FILE_GALLERY);
								} else {
									Intent intent = new Intent(Intent.ACTION_PICK);
									intent.setType("image/*");
									startActivityForResult(Intent.createChooser(intent, "Select picture to upload "),
											MedicineMainActivity.SELECT_FILE_GALLERY);
								}
							}
						} else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
							// Only a denied read permission shows the settings prompt; granting it
							// alone starts nothing.
							if (grantResult != PackageManager.PERMISSION_GRANTED) {
								buildAlertNoPermission(OrderDetailsConsumer.this,
										getResources().getString(R.string.gallery_permission));
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Called after the handling above, even when that handling threw.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	protected void buildAlertNoPermission(final Context context, String message) {
		// The dialog cannot be cancelled and offers only a button that opens this app's details
		// page in system settings.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
		builder.setMessage(message).setCancelable(false).setPositiveButton(getString(R.string.goto_settings),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The context is cast to Activity, so callers must pass an activity.
							Activity activity = (Activity) context;
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", context.getPackageName(), null);
							intent.setData(uri);
							activity.startActivity(intent);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
		alert = builder.create();
		alert.show();
	}

	/**
	 * this method is to create a image file
	 */
	private Uri createImageFile() throws IOException {
		// Create an image file name
		File imageFile = null;
		// The timestamp is the temp-file prefix; createTempFile adds random digits before ".jpg",
		// so names stay unique within one second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = sdf.format(new Date());
		// Pictures is used when it already exists; otherwise DCIM is used, being created first if
		// it is missing.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (storageDir.exists())
			imageFile = File.createTempFile(timeStamp, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
			);
		else {
			storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (storageDir.exists() || storageDir.mkdirs())
				imageFile = File.createTempFile(timeStamp, /* prefix */
						".jpg", /* suffix */
						storageDir /* directory */
				);
		}
		mCurrentPhotoPath = imageFile.getAbsolutePath();
		return Uri.fromFile(imageFile);
	}

}
