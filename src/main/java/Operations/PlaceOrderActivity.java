/*
 * Places a medicine order from a JSON order and, when given, a prescription image. placeOrder
 * parses the order, loads the user token, app version and login type, and then either uploads the
 * prescription through an UploadFiles subclass or reads the saved "UploadLater" flag. Either way
 * it ends in OrderPersistanceInBackend, which builds priced line items from the locally stored
 * medicines, posts the order, and on success saves it locally and opens the thank-you screen. The
 * fields act, dialog, confirmOrderlayout, activityEntity, mainActivity and userkeyDetails are set
 * by placeOrder and read by the inner tasks, so placeOrder has to run before either task does.
 */
package Operations;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.RalriMex.CreateHealthRecords;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.ImageUtil;
import com.RalriMex.R;
import com.RalriMex.ThankyouScreen;
import com.RalriMex.UploadFiles;
import com.RalriMex.model.AttatchmentsEntity;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.OrderItemEntityFinal;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class PlaceOrderActivity extends Activity {
    /**
     * Passed as the shared-preferences file name that placeOrder reads VersionNo and LoginType
     * from.
     */
    public static final String MyPREFERENCES = null;
    Context act;
	OrderEntity activityEntity;
    RelativeLayout confirmOrderlayout;
    String loginType,version;
	UserKeyDetails userkeyDetails;
	MedicineMainActivity mainActivity;
    ProgressDialog dialog;
	String activityJson = null,activityType =null;
	AttatchmentsEntity attatchment = null;
	String localFilePath =null;
    /**
     * Holds the order's local activity GUID. doInBackground copies it here before clearing it on
     * the entity, and onPostExecute uses it to link the saved order.
     */
    String  activityGuid = null;
    SharedPreferences app_preference = null;
    /**
     * Chooses how a successful order is linked locally: createOrderItem for a refill,
     * persistChildActivityInHomeScreen otherwise.
     */
    boolean isRefill;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
    /**
     * Stores the caller's context, dialog and confirm layout in fields so that every failure path
     * can re-enable the layout and dismiss the dialog. The context is used for all resources,
     * preferences and database calls, not this activity.
     */
    public void placeOrder(Context activity,String orderJson,String bundle,String prescription,ProgressDialog dialog,RelativeLayout  confirmOrderlayout,boolean isRefill)
	{
        this.confirmOrderlayout =confirmOrderlayout;
        this.dialog = dialog;
		activityJson =orderJson;
		act = activity;
		    this.isRefill = isRefill;
			Gson gson= new Gson();
			// Used only as a helper for token, database and time calls.
			mainActivity = new MedicineMainActivity();
			userkeyDetails= mainActivity.getTokenFromDb(activity);
			activityEntity =gson.fromJson(orderJson, OrderEntity.class);
		app_preference= act.getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            version= app_preference.getString("VersionNo", "");
            loginType = app_preference.getString("LoginType", "email");
        // With a prescription, the order is placed only after the upload succeeds, and always with
        // HasPrescription true and the returned URL.
        if (prescription !=null) {
			try {

				SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				// The name is "MC" followed by a 14-digit local timestamp, then ".jpg".
				String baseName = "MC" + timestampFormat.format(new Date());
				String fileName = baseName + ".jpg";
				new UploadFiles(fileName,prescription, activity, dialog,"Prescription"){
					@Override
					public void onResponseReceived(String response) {
						ImageUpLoadModel uploadResult = gson.fromJson(response, ImageUpLoadModel.class);
						// Status is compared without regard to case. Any other value, including a
						// failure text, takes the failure path below.
						if (uploadResult.Status.equalsIgnoreCase("Success")) {
                           String prescUrl= uploadResult.Response.URL;
                            new OrderPersistanceInBackend(true,prescUrl).execute();

						}else {
                            // Qualified with the outer instance so that the activity's own layout
                            // and dialog are the ones reset from inside the anonymous subclass.
                            if (PlaceOrderActivity.this.confirmOrderlayout != null) {
                                PlaceOrderActivity.this.confirmOrderlayout.setEnabled(true);
                            }
                            if (PlaceOrderActivity.this.dialog != null) {
                                PlaceOrderActivity.this.dialog.dismiss();
                            }
							Toast.makeText(activity, activity.getResources().getString(R.string.presUploadfailed), Toast.LENGTH_LONG).show();

						}
					}

				}.execute();
			}catch (Exception e){
                // Reached if building or starting the upload task throws. The UI is restored just
                // as it is when the server reports a failed upload.
                if (confirmOrderlayout != null) {
                    confirmOrderlayout.setEnabled(true);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(activity, activity.getResources().getString(R.string.presUploadfailed), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}else{
			try{
				// With no image, HasPrescription comes from the saved UploadLater choice. The URL
				// is empty, so doInBackground never sets PrescriptionUrl for this path.
				SharedPreferences prefpres = act.getSharedPreferences("PrescriptionDetails", Context.MODE_PRIVATE);
                boolean uploadLater =prefpres.getBoolean("UploadLater",false);
                new OrderPersistanceInBackend(uploadLater,"").execute();
			}catch (Exception e){
			}
		}

	}
	/**
	 * Expects Note in the form "title^note". The caret is escaped because split takes a regular
	 * expression. The file name base is "BM" plus a timestamp, and the activity type is switched
	 * to the health-record folder before the attachment row is written.
	 */
	private void createHealthrecord(OrderEntity healthRecord,String bundle){
		CreateHealthRecords createRecord = new CreateHealthRecords();
			String mesage = new String(healthRecord.Note);
			String[] separated = mesage.split("\\^");
		String title = separated[0];
		String note = separated[1];
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
				Locale.ENGLISH);
		String dt = sdf.format(cal.getTime());
		String description = healthRecord.OrderId+" on "+dt;

		String guId = UUID.randomUUID().toString();
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String baseName = "BM" + timestampFormat.format(new Date());
		String fileName = baseName + ".jpg";
			activityType ="HealthRecordActivity";
		addtoLocalDb(bundle,baseName,guId);

	}
	// Saving Order Activity in DB
	private void saveOrdertoLocalDb(OrderEntity activityEntity) {
		 mainActivity.saveOrderActivityToDb(act, activityEntity);
	}

	/**
	 * Records an attachment whose name is topicName plus ".jpg" (base "BM…" becomes "BM….jpg") and
	 * whose FilePath is the given path. The entity is kept in the field attatchment.
	 */
	public void addtoLocalDb(String imagePath,String topicName,String guID) {

		String attatchmentName = topicName + ".jpg";
		attatchment = new AttatchmentsEntity();
		attatchment.AttatchmentsName = attatchmentName;
		attatchment.ActivityGuid = guID;
		attatchment.FilePath = imagePath;
		mainActivity.addAttatchmentsToDB(act, attatchment);
	}

	/**
	 * Re-encodes the image at fullImagePath as JPEG at quality 100 into MoCahet/Health Records or
	 * MoCahet/MoCahet Images under external storage. Any error is only logged.
	 */
	public void SaveImageoDirectory(String fullImagePath, String topicName) {
		try {

			String MCacheDir = Environment.getExternalStorageDirectory()
					.toString();
			String mocahetDir = "MoCahet";

			// Create Root Directory
			File dir = new File(MCacheDir + "/" + mocahetDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			dir.getParentFile();

			// Create MoCahet Images Folder
			File imagesDir;
			// activityType is set by createHealthrecord or by UploadMediaFileNew, so the target
			// folder depends on which ran last.
			if(activityType !=null && activityType.equalsIgnoreCase("HealthRecordActivity")){
				imagesDir = new File(dir + "/Health Records");
			}else{
				imagesDir = new File(dir + "/" + "MoCahet Images");
			}
			if (!imagesDir.exists()) {
				imagesDir.mkdirs();
			}

			File imageFile = new File(imagesDir, topicName);

			// Set before the write, so it names the target path even when fullImagePath is null
			// and nothing is written.
			localFilePath = imagesDir + "/" + topicName;
			// An existing file is deleted first, so a repeated name replaces the old image.
			if (imageFile.exists()) {
				imageFile.delete();
			}

			if (fullImagePath != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(fullImagePath);
				ByteArrayOutputStream blob = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						blob);
				byte[] bitmapdata = blob.toByteArray();

				FileOutputStream outStream = new FileOutputStream(imageFile,
						false);

				outStream.write(bitmapdata);

				outStream.flush();
				outStream.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismissing here keeps a showing dialog from outliving the destroyed activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();

		}
	}

	//****** Posting Image *********************

	class UploadMediaFileNew extends AsyncTask<Void, Void, String> {
		Context activity;	boolean isLive=false;

		byte[] buffer;
		String fileName,localPath =null,actualFileName =null,base64String=null,filePath,orderPicId;
		StringBuilder responseBuilder;
		String activityName =null,activityType =null,ClassName =null,json;
		MedicineMainActivity mainActivity;
		UserKeyDetails userKeyDetails;

		/**
		 * Requires the outer dialog to be non-null, because its message is set here. If
		 * compression or encoding fails, the exception is swallowed and base64String stays null.
		 */
		public UploadMediaFileNew(Context context,String localfilePath,String bundle) {
			this.activity = context;
			ClassName = activity.getClass().getSimpleName();
			mainActivity = new MedicineMainActivity();
			userKeyDetails= new UserKeyDetails();
			userKeyDetails= mainActivity.getTokenFromDb(activity);
			isLive=MedicineMainActivity.isInternetConnected(activity);
			localPath = localfilePath;
            dialog.setMessage(act.getResources().getString(
					R.string.placingOrderPlzwait));
			try{
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inJustDecodeBounds=true;
				actualFileName = bundle ;
				byte[] imageArray = ImageUtil.compressImage(localPath);
				base64String = Base64.encodeToString(imageArray, Base64.DEFAULT);
			}catch (Exception e){

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hashtable rejects null values with a NullPointerException, so a null base64String,
			// file name, user id or salt makes this step throw.
			Hashtable hash = new Hashtable();
			hash.put("PictureBinary", base64String);
			hash.put("MimeType", "image/jpeg");
			hash.put("SeoFilename", actualFileName);
			hash.put("PictureType", "Prescription_Mobile");

			hash.put("customerid", userKeyDetails.getUserid());
			hash.put("Passwordsalt", userKeyDetails.getPasswordSalt());
			hash.put("APIFor","AddPicture");
			hash.put("LoginType",loginType);

				GsonBuilder gsonbuild = new GsonBuilder();
				gsonbuild.disableHtmlEscaping();
				Gson gson1 = gsonbuild.create();
				json = gson1.toJson(hash);
		}

		@Override
		protected String doInBackground(Void... params) {
			String json1="";
			try {
				// Posts the JSON to the picture endpoint with 15-second connect and read timeouts.
				// Only a 200 response has its body read; any other code returns an empty string.
				URL url = new URL(MedicineMainActivity.TEST_API+"picture");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(json);
				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					while ((line = br.readLine()) != null) {
						json1 += line;
					}
				}
			} catch (Exception e) {
				// On an exception, the message text is returned in place of a JSON body.
				json1 = e.getMessage();
				Log.d("SignIn", "Error: " + e.getMessage());
			}
			return json1;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				// An empty response skips the status checks and goes straight to setting
				// ImageName.
				if(!response.equalsIgnoreCase("")){
				JSONObject object = new JSONObject(response);
				String status = object.getString("Status");
				if(status.equalsIgnoreCase("Success")){
					orderPicId = object.getString("Id");
					// An empty Id or "0" is treated as a failed upload, even when Status is
					// Success.
					if(orderPicId.equalsIgnoreCase("") || orderPicId.equalsIgnoreCase("0")){
                        if (confirmOrderlayout != null) {
                            confirmOrderlayout.setEnabled(true);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
						Toast.makeText(activity, activity.getResources().getString(R.string.presUploadfailed), Toast.LENGTH_LONG).show();
						return;
					}else{
						activityEntity.PictureId=orderPicId;
					}
				} else{
                    if (confirmOrderlayout != null) {
                        confirmOrderlayout.setEnabled(true);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
					Toast.makeText(activity, activity.getResources().getString(R.string.presUploadfailed), Toast.LENGTH_LONG).show();
					return;
				}
			}
				// The image name is built from the server id, so Id "42" gives "42.jpg". Any
				// exception in this method is swallowed, leaving the UI unchanged.
				activityEntity.ImageName=orderPicId+".jpg";
				activityType="OrderActivity";
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Extends the fabric AsyncTask rather than the platform one. HasPrescription and
	 * PrescriptionUrl set in the constructor decide the prescription fields of the posted order.
	 */
	private class OrderPersistanceInBackend extends io.fabric.sdk.android.services.concurrency.AsyncTask<String, String, String> {
		StringBuilder responseBuilder;
		LogInEntity profileentity;
		OrderEntity ordrEntity;
		Gson gson;
		Context activity;
		String RegistrationApi =null, LogInApi, medicineName,JsonData =null,PrescriptionUrl=null;
		double subtotal=0;
		boolean HasPrescription;


		public OrderPersistanceInBackend(boolean HasPrescription,String PrescriptionUrl) {

			this.HasPrescription = HasPrescription;
			this.PrescriptionUrl = PrescriptionUrl;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reuses the caller's dialog when there is one. Otherwise a new one is created so that
			// later failure paths have something to dismiss.
			if (dialog != null)

			{
				dialog.setMessage(act.getResources().getString(
						R.string.placingOrderPlzwait));
			}
			else
			{

				dialog = new ProgressDialog(act);
				dialog.setMessage(act.getResources().getString(
						R.string.placingOrderPlzwait));

			}
			activity = act;

		}

		@Override
		protected String doInBackground(String... param) {
			String responseLine = "";

			try {
				ArrayList<OrderItemEntityFinal> itemList = new ArrayList<>();
				ArrayList<OrderItemEntity> medicineList = mainActivity.getAllMedicines(activity,activityEntity.ActivityGuid);
				// Medicines with a null or empty name are skipped and add nothing to the subtotal.
				for (int i = 0; i < medicineList.size(); i++) {
					if (medicineList.get(i).Name != null
							&& !medicineList.get(i).Name.equalsIgnoreCase("")) {
						OrderItemEntityFinal itemEntity = new OrderItemEntityFinal();
						// Id and Quantity must be integer strings. A parse failure ends the whole
						// method in the catch below and returns "", which onPostExecute reports as
						// a failure.
						itemEntity.ProductId = Integer
								.parseInt(medicineList.get(i).Id);

						itemEntity.Quantity = Integer
								.parseInt(medicineList.get(i).Quantity);
						if(!StringUtils.isBlank(medicineList.get(i).ColorCode)) {
							itemEntity.ColorCode = medicineList.get(i).ColorCode;
						}
						else {
							// A blank colour code falls back to white.
							itemEntity.ColorCode = "#ffffff";
						}
						// Only the display Price text has the currency symbol removed; the cost
						// used below comes from PriceValue.
						if (medicineList.get(i).Price != null)
							if (medicineList.get(i).Price.contains(act.getResources().getString(
									R.string.currency))) {

								medicineList.get(i).Price = medicineList.get(i).Price.replace(act.getResources().getString(
										R.string.currency), "");
							}
						itemEntity.OriginalProductCost = Double.parseDouble(medicineList.get(i).PriceValue);
						if (medicineList.get(i).Discount != null
								) {
							// The discount is rounded to a whole number, so "12.6" becomes 13.
							itemEntity.Discount = (int) Math.round(Double.parseDouble(medicineList.get(i).Discount));
						} else {
							itemEntity.Discount = 0;
						}
						// Line total is cost times quantity minus discount: cost 50, quantity 3
						// and discount 13 give 137. Negative totals are clamped to 0.
						itemEntity.Price =
									(itemEntity.OriginalProductCost * itemEntity.Quantity)
									- itemEntity.Discount;
							if (itemEntity.Price < 0) {
								itemEntity.Price = 0;
							}

							// The discount is spread across units: 50 − 13/3 ≈ 45.67. The double
							// cast avoids integer division. With quantity 0 and a non-zero
							// discount the result is negative infinity, which is clamped to 0.
							itemEntity.UnitPrice = (itemEntity.OriginalProductCost)
									- (itemEntity.Discount / (double) itemEntity.Quantity);
							if (itemEntity.UnitPrice < 0) {
								itemEntity.UnitPrice= 0;
							}

						itemEntity.Flag =medicineList.get(i).ParentCategory;
						itemList.add(itemEntity);
						try {
							// The subtotal sums the clamped line totals, 137 in the example above.
							subtotal = subtotal + itemEntity.Price;

						}catch (Exception e){

						}
					}
				}

				activityEntity.DeviceUniqueId=userkeyDetails.getDeviceuniqueid();
               	activityEntity.ActivityType="OrderActivity";
				activityEntity.LoginType = loginType;
                activityEntity.DeviceType="Android";
				activityEntity.Version = version;
				activityEntity.APIFor="PlaceOrder";
				// The GUID is kept before being cleared on the entity, so it is not sent to the
				// server but is still available for linking afterwards.
				activityGuid = activityEntity.ActivityGuid;
                activityEntity.ActivityGuid=null;
                activityEntity.HasPrescription =HasPrescription;
				// The URL is attached only when a prescription is flagged and the URL is not
				// blank.
				if(HasPrescription  && !org.apache.commons.lang3.StringUtils.isBlank(PrescriptionUrl)){
					activityEntity.PrescriptionUrl = PrescriptionUrl;
				}
				// A subtotal already present in the order JSON is kept. Otherwise the computed sum
				// is used, so 137 becomes "137.0".
				if(activityEntity.OrderSubtotal==null)
                activityEntity.OrderSubtotal= String.valueOf(subtotal);
                activityEntity.CreatedOnUtc =mainActivity.getCurrentTime(act);
				ordrEntity = activityEntity;
				GsonBuilder gsonbuild = new GsonBuilder();
				gsonbuild.disableHtmlEscaping();
				Gson gson1 = gsonbuild.create();
				JsonData = gson1.toJson(ordrEntity);
				String ordersApi = MedicineMainActivity.TEST_API+"orders";
				URL url = new URL(ordersApi);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Accept",
						"application/json");
				OutputStream out = urlConnection.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(out, "UTF-8"));
				writer.write(JsonData);
				writer.flush();
				writer.close();
				out.close();
				int responseCode = urlConnection.getResponseCode();
				// Any non-200 status returns an empty string, which onPostExecute treats as
				// failure.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					String line;
					BufferedReader br = new BufferedReader(
							new InputStreamReader(
									urlConnection.getInputStream()));
					while ((line = br.readLine()) != null) {
						responseLine += line;
					}
					br.close();
					urlConnection.disconnect();
				} else {
					return responseLine;

				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			return responseLine;
		}

		@Override
		protected void onPostExecute(String response) {
				if (response != null
						) {
					try {
						// Every failure path re-enables the confirm layout, dismisses the dialog
						// and shows the same "failed!" toast, so the user can retry.
						if(response.equalsIgnoreCase("")){
                            if (confirmOrderlayout != null) {
                                confirmOrderlayout.setEnabled(true);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
							Toast.makeText(activity, "failed!",
									Toast.LENGTH_LONG).show();
						}else {
							JSONObject object = new JSONObject(response);
							String status = object.getString("Status");
							if (status.equalsIgnoreCase("Success")) {
								String orderId = object.getString("Id");
								if (!orderId.equalsIgnoreCase("")) {
									// The saved prescription choices are cleared only once the
									// server returns a non-empty order id. commit writes them
									// synchronously before the next screen opens.
									SharedPreferences prefpres = act.getSharedPreferences("PrescriptionDetails", Context.MODE_PRIVATE);
									SharedPreferences.Editor myEditorpres = prefpres.edit();
									myEditorpres.putString("OrderInstruction", "");
									myEditorpres.putBoolean("BillRequired", false);
									myEditorpres.putBoolean("UploadLater", false);
									myEditorpres.commit();
									activityEntity.OrderId = orderId;
									activityEntity.RemoveOrder = false;
									// The server's order id is set on the entity before it is
									// saved, so the local record matches the server order.
									saveOrdertoLocalDb(activityEntity);
									if(!isRefill) {
										mainActivity.persistChildActivityInHomeScreen(act, activityGuid,orderId);
									}else{
										mainActivity.createOrderItem(act,activityGuid,orderId);
									}
									// The thank-you screen receives the original order JSON that
									// was passed to placeOrder, not the entity as modified here.
									Intent intent = new Intent(activity,
											ThankyouScreen.class);
									intent.putExtra(activity
													.getString(R.string.activityJson),
											activityJson);
									Bundle bndlanimation = ActivityOptions
											.makeCustomAnimation(activity,
													R.anim.next_swipe2,
													R.anim.next_swipe1)
											.toBundle();
									activity.startActivity(intent, bndlanimation);

								} else {
                                    if (confirmOrderlayout != null) {
                                        confirmOrderlayout.setEnabled(true);
                                    }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
									Toast.makeText(activity, "failed!",
											Toast.LENGTH_LONG).show();
								}
							} else {
                                if (confirmOrderlayout != null) {
                                    confirmOrderlayout.setEnabled(true);
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
								Toast.makeText(activity, "failed!",
										Toast.LENGTH_LONG).show();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
                        if (confirmOrderlayout != null) {
                            confirmOrderlayout.setEnabled(true);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
						Toast.makeText(activity, "failed!", Toast.LENGTH_LONG)
								.show();
					}
				}
		}
	}
}
