/*
 * Runs a customer's chat screen. Cached messages are loaded from the local database, and a fetch
 * asks the server for the chat. The customer sends text, images or PDFs; attachments return
 * through onActivityResult as file paths, go to the MediaUpload endpoint, and the returned URL
 * becomes the body of an outgoing message. Every outgoing message is added to the shared
 * chatMessages list first and then posted by SendActivityMessage, whose reply is stored in the
 * database. addAdminMessage is public and reachable through the static chatActivity; it appends
 * pharmacist messages from any thread and saves their images to the public pictures folder.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.Utils.FileUtils;
import com.RalriMex.adapter.ChatAdapter;
import com.RalriMex.model.ChatEntity;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ChatActivityNew extends AppCompatActivity {

    RecyclerView messages_view;
    /**
     * The single list behind the adapter. Sending, fetching and addAdminMessage all add to it, and
     * scrollMyListViewToBottom takes its scroll position from its size.
     */
    ArrayList<ChatEntity> chatMessages;
    /**
     * Static handle to the resumed screen, letting code elsewhere reach addAdminMessage while this
     * instance exists.
     */
    public static ChatActivityNew chatActivity;
    String chatId;
    BookMEDSDBHelper dbHelper;

    UserKeyDetails userKeyDetails;
    EditText chatbox;
    TextView sendPluslayout;
    LinearLayout gallery_pdf_layout;
    /**
     * Parses upload responses. The send and fetch methods build their own local Gson instead.
     */
    private Gson gson = new Gson();
    /**
     * Shared loading dialog. GetChatList shows it, and the send and fetch callbacks dismiss it on
     * every outcome.
     */
    public ProgressDialog progressDialog;
    private ProgressDialog progressDialog_image;
    ImageView pdf_layout, gallery_layout;
    RelativeLayout camera_layout, back_layout;
    public String customerId;
    /**
     * True between onResume and onPause, that is, while the screen is in front.
     */
    public boolean isScreenVisible;
    ChatAdapter adapter;
    SharedPreferencesActivity sharedPreferencesActivity;
    private String isAdmin;
    String checkStatus;
    /**
     * Whether the cache was empty when onCreate started the fetch. GetChatList uses it to choose
     * between appending the fetched rows and reloading from the database.
     */
    boolean firstTime;
    View view;

    /**
     * Request codes for startActivityForResult. onActivityResult tells the returning picker apart
     * by them, so the four values must stay distinct.
     */
    public static int SELECT_FILE_GALLERY = 2;
    public static int SELECT_FILE_CAMERA = 1;
    public static int EDIT_IMAGE = 3;
    public static int SELECT_FILE_PDF = 4;
    /**
     * Absolute path of the file the camera writes to. createImageFile sets it, and the camera
     * result reads it first.
     */
    private String mCurrentPhotoPath = null;
    /**
     * The file Uri handed to the camera. It is also saved to preferences under currentImageUri, so
     * the result can still be found when the fields are empty.
     */
    Uri currentImageUri;
    private String imagePath;
    Uri selectedImageUri;
    private boolean isSDPresent;
    RelativeLayout AddImagelayout;
    /**
     * Used only for its helpers: the connectivity check and the current time string.
     */
    private MedicineMainActivity mainActivity;
    boolean hidden = true;
    public String screenname;
    /**
     * Kept in a field while the permission request is pending; its callback opens the gallery.
     */
    private PickMediaActivity pickMediaActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);

        // The outer catch covers the view lookups and helper setup. A failure there is logged and
        // leaves the screen without listeners or messages, because the inner block never runs.
        try {

            chatbox = findViewById(R.id.chatbox);
            sendPluslayout=findViewById(R.id.sendPluslayout);
            gallery_pdf_layout = findViewById(R.id.gallery_pdf_layout);
            messages_view = findViewById(R.id.messages_view);
            AddImagelayout = findViewById(R.id.AddImagelayout);
            pdf_layout = findViewById(R.id.pdf_layout);
            gallery_layout = findViewById(R.id.gallery_layout);
            camera_layout = findViewById(R.id.camera_layout);
            back_layout = findViewById(R.id.back_layout);


            dbHelper = new BookMEDSDBHelper(getApplicationContext());
            progressDialog = new ProgressDialog(this);
            progressDialog_image = new ProgressDialog(this);
            mainActivity = new MedicineMainActivity();
            sharedPreferencesActivity = new SharedPreferencesActivity(ChatActivityNew.this);
            // Token row from the database. It supplies the user id and device id that every
            // outgoing message carries.
            userKeyDetails = dbHelper.getTokenFromDB();
            // Optional text handed in by the caller. It is put into the chat box after loading.
            checkStatus=getIntent().getStringExtra("checkStatus");





            try {

                // Goes through onBackPressed so the keyboard is hidden before the screen finishes.
                back_layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        onBackPressed();
                    }
                });


                sendPluslayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // When offline, nothing is added to the list or sent; only a toast is
                        // shown.
                        if (mainActivity.isInternetConnected(ChatActivityNew.this)) {
                            // Whitespace-only text counts as empty. For example, "   " gives the
                            // prompt instead of a message.
                            if (!StringUtils.isBlank(chatbox.getText().toString())) {

                                // The stamp is the device clock in UTC, as CreatedOnUtc expects,
                                // and carries no zone offset.
                                String currentTime = mainActivity.getCurrentTime(ChatActivityNew.this);
                                ChatEntity chatEntity = new ChatEntity();
                                chatEntity.CustomerId = userKeyDetails.getUserid();
                                chatEntity.ChatId = sharedPreferencesActivity.getChatUniqueId();
                                chatEntity.SenderId = "1";
                                chatEntity.UserType = "Customer";
                                chatEntity.MessageBody = chatbox.getText().toString();
                                chatEntity.MessageType = "Text";
                                chatEntity.DeviceId = userKeyDetails.getDeviceid();
                                // isFrom is set true on every message this screen sends, whether
                                // text or attachment.
                                chatEntity.isFrom = true;
                                chatEntity.CreatedOnUtc = currentTime;
                                chatEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getChatLastUpdatedTimeTicks("0");

                                // setAdapter skips empty lists, so adapter is still null when the
                                // cache was empty and nothing has arrived yet. The first outgoing
                                // message then builds the adapter around chatMessages, the
                                // list addAdminMessage adds the replies to.
                                if (adapter != null) {
                                    adapter.addMessage(chatEntity);
                                } else {
                                    chatMessages.add(chatEntity);
                                    setAdapter(chatMessages);
                                }
                                // The scroll and clear happen before the network call, so the
                                // message shows at once whatever the server replies.
                                scrollMyListViewToBottom();
                                chatbox.getText().clear();
                                // The entity is not written to the database here.
                                // SendActivityMessage stores only the copies the server returns.
                                SendActivityMessage(chatEntity);
                            } else {
                                Toast.makeText(ChatActivityNew.this, "Please enter text", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ChatActivityNew.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                chatbox.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        hidden = true;

                        // Typing swaps the controls. Any text shows the send button and hides the
                        // attachment buttons, and an empty box brings them back. Setting text from
                        // code, as with checkStatus below, fires this too.
                        if (s.length() > 0) {
                            sendPluslayout.setVisibility(View.VISIBLE);
                            gallery_pdf_layout.setVisibility(View.GONE);
                        } else {
                            sendPluslayout.setVisibility(View.GONE);
                            gallery_pdf_layout.setVisibility(View.VISIBLE);

                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                AddImagelayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {


                    }
                });
                camera_layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Camera and gallery both need a connection, because onActivityResult
                        // uploads the picked file as soon as it returns.
                        if (mainActivity.isInternetConnected(getApplicationContext())) {
                            openCamera(ChatActivityNew.this);
                        } else {
                            Toast.makeText(ChatActivityNew.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


                gallery_layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mainActivity.isInternetConnected(getApplicationContext())) {
                            // The anonymous subclass receives the permission outcome. The gallery
                            // opens only when granted is true, so a refusal leaves the screen as
                            // it is.
                            pickMediaActivity = new PickMediaActivity() {
                                @Override
                                public void allPermissionsGranted(Activity activity, boolean granted) {
                                    if (granted) {

                                        openGallery(ChatActivityNew.this);
                                    }

                                }
                            };
                            pickMediaActivity.checkPermission(ChatActivityNew.this, AppConstant.PERMISSIONS_GALLERY_CAMERA, getResources().getString(R.string.galleryNeverAskAgain));

                        } else {
                            Toast.makeText(ChatActivityNew.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                pdf_layout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mainActivity.isInternetConnected(getApplicationContext())) {
                            // ACTION_GET_CONTENT with the PDF MIME type lets any document provider
                            // answer. The result comes back under SELECT_FILE_PDF.
                            Intent intent = new Intent();
                            intent.setType("application/pdf");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Pdf"), SELECT_FILE_PDF);
                        } else {
                            Toast.makeText(ChatActivityNew.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The click listeners above use chatMessages, which is assigned only here. Clicks
                // are handled on the main thread after onCreate returns, so the list exists by
                // then.
                chatMessages = dbHelper.getChatList(customerId);
                // With an empty cache, setAdapter does nothing and adapter stays null until a
                // message arrives.
                setAdapter(chatMessages);
                chatbox.getText().clear();

                // When offline, no fetch runs and only the cached rows are shown.
                if (mainActivity.isInternetConnected(getApplicationContext())) {
                    ChatEntity chatEntity = new ChatEntity();
                    chatEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getChatLastUpdatedTimeTicks("0");
                    chatEntity.CustomerId = "" + userKeyDetails.getUserid();
                    // For example, with 12 cached rows firstTime is false, so GetChatList later
                    // reloads the list from the database. With none it is true, and the fetched
                    // rows are appended.
                    if (chatMessages.size() > 0) {
                        firstTime = false;
                    } else {
                        firstTime = true;
                    }
                    GetChatList(chatEntity, firstTime);

                }

                // The prefill happens after the fetch has started. setText fires the TextWatcher,
                // so the send button shows for the prefilled text.
                if(!StringUtils.isBlank(checkStatus))
                {
                    chatbox.setText(""+checkStatus);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker gives another result code and is ignored. Each branch catches its own
        // failure, such as a null data Intent, and shows a toast instead of uploading.
        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_FILE_GALLERY) {
                try {


                    selectedImageUri = data.getData();
                    // The MediaStore DATA column is tried first. A null or empty result falls
                    // through to the scheme checks below.
                    imagePath = getRealPathFromURI(selectedImageUri);

                    if (imagePath == null || imagePath.equalsIgnoreCase("")) {
                        if ("content".equalsIgnoreCase(selectedImageUri.getScheme())) {
                            // content Uris that have no DATA path are resolved by FileUtils.
                            imagePath = FileUtils.getRealPath(getApplicationContext(), selectedImageUri);
                        } else {
                            imagePath = selectedImageUri.toString();
                            imagePath = imagePath.substring(7, imagePath.length());
                        }
                    }

                    // false marks an image, so the message goes out with MessageType Image.
                    UpLoadProfilePicture(imagePath,false);


                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Internal error", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {

                try {

                    // The camera writes to the file made by openCamera. When mCurrentPhotoPath is
                    // null, as after the activity was recreated while the camera ran, the Uri
                    // saved in preferences is used instead.
                    if (mCurrentPhotoPath == null) {
                        if (currentImageUri == null) {
                            currentImageUri = Uri.parse(getSharedPreferences(HomeScreen.MyPREFERENCES, Context.MODE_PRIVATE).getString("currentImageUri", ""));
                        }
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }
                    UpLoadProfilePicture(imagePath,false);


                } catch (Exception e) {

                    Toast.makeText(getApplicationContext(), "Internal error", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == EDIT_IMAGE) {
                try {
                    // The returning screen passes the file path in the result extra.
                    UpLoadProfilePicture(data.getStringExtra("result"),false);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Internal error", Toast.LENGTH_LONG).show();
                }
            }  else if (requestCode == SELECT_FILE_PDF) {
                try {

                    selectedImageUri = data.getData();
                    // PDFs skip the MediaStore lookup and are resolved by FileUtils alone. true
                    // makes the message type PDF.
                    UpLoadProfilePicture(FileUtils.getRealPath(getApplicationContext(),selectedImageUri),true);
                } catch (Exception ex) {

                    Toast.makeText(getApplicationContext(), "Internal error", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void openGallery(Activity context) {

        // Mounted external storage is required before the picker opens. Otherwise a toast asks the
        // user to fix it.
        isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The chooser wraps ACTION_PICK for images, and the picked Uri comes back under
                // SELECT_FILE_GALLERY. Any failure to start is dropped without a message.
                startActivityForResult(Intent.createChooser(intent, context.getResources().getString(R.string.selectImageToUpload)), SELECT_FILE_GALLERY);
            } catch (Exception e) {
                e.getMessage();
            }

        } else {
            Toast.makeText(getApplicationContext(), "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the MediaStore DATA column from the first row of the query; an empty cursor or a
     * missing column gives "". When the resolver returns no cursor, it falls back to the Uri's own
     * path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String filePath;
        Cursor cursor = getApplicationContext().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            filePath = contentUri.getPath();
        } else {
            try {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                filePath = !cursor.moveToFirst() || index < 0 ? "" : cursor.getString(index);
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }

    public void openCamera(Activity context) {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        isSDPresent = android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (isSDPresent) {

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no app can take the capture intent, and then
            // nothing happens.
            if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {


                try {
                    currentImageUri = createImageFile();

                    SharedPreferences sharedpreferences = context.getSharedPreferences(HomeScreen.MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("currentImageUri", String.valueOf(currentImageUri));
                    // commit writes synchronously, so the Uri is stored before the camera app
                    // takes over.
                    editor.commit();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The camera starts only when a target Uri exists.
                if (currentImageUri != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
                    startActivityForResult(cameraIntent, SELECT_FILE_CAMERA);
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Please turn off USB storage or insert your SD card and try again", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Uploads the file at path as the multipart part "file" to MediaUpload. On a Success status it
     * sends a chat message whose body is the returned URL. A local dialog, separate from the
     * shared one, is dismissed on every outcome: success, another status, a parse failure and a
     * network error.
     */
    public void UpLoadProfilePicture( String path, boolean isPDF) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        try {


            progressDialog.setMessage("Uploading...");
            progressDialog.show();


            File uploadFile = null;
            if (isPDF) {
                uploadFile = new File(path);
            } else {
                uploadFile = new File(path);
            }

            // The upload runs asynchronously. This method returns at once, and the listeners below
            // report back.
            Rx2AndroidNetworking.upload(MedicineMainActivity.TEST_API + "MediaUpload")

                    .addMultipartFile("file", uploadFile)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener()

                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                ImageUpLoadModel  imageUpLoadModel = gson
                                        .fromJson(response.toString(), ImageUpLoadModel.class);

                                // Status is compared ignoring case. Any other value adds no
                                // message and only closes the dialog, and a null Status throws
                                // into the catch, which shows the retry toast.
                                if(imageUpLoadModel.Status.equalsIgnoreCase("Success"))
                                {
                                    String currentTime = mainActivity.getCurrentTime(ChatActivityNew.this);
                                    // The URL from the upload reply becomes the message body, and
                                    // MessageType records whether it points to an image or a PDF.
                                    String imageUrl = imageUpLoadModel.Response.URL;


                                    ChatEntity chatEntity = new ChatEntity();
                                    chatEntity.CustomerId = userKeyDetails.getUserid();
                                    chatEntity.ChatId = sharedPreferencesActivity.getChatUniqueId();
                                    chatEntity.SenderId = "1";
                                    chatEntity.UserType = "Customer";
                                    chatEntity.MessageBody = imageUrl;
                                    if (isPDF) {
                                        chatEntity.MessageType = "PDF";
                                    } else {
                                        chatEntity.MessageType = "Image";
                                    }
                                    chatEntity.DeviceId = userKeyDetails.getDeviceid();
                                    chatEntity.PharmacyId = userKeyDetails.getDeviceid();
                                    chatEntity.isFrom = true;
                                    chatEntity.CreatedOnUtc = currentTime;
                                    chatEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getChatLastUpdatedTimeTicks("0");

                                    if (adapter != null) {
                                        adapter.addMessage(chatEntity);
                                    } else {
                                        chatMessages.add(chatEntity);
                                        setAdapter(chatMessages);
                                    }
                                    scrollMyListViewToBottom();
                                    SendActivityMessage(chatEntity);
                                }


                                progressDialog.dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(ChatActivityNew.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            Toast.makeText(ChatActivityNew.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    });


        } catch (Exception e) {
            Toast.makeText(ChatActivityNew.this, "Sorry please try again", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            progressDialog.dismiss();

        }


    }

    /**
     * Follows the same upload and message flow as UpLoadProfilePicture, but reports through the
     * progressDialog_image field, whose dismissal is null-checked. Unlike that method, it leaves
     * PharmacyId unset.
     */
    public void UpLoadImage(String path, boolean isPDF) {
        try {

            File file_image = null;
            if (isPDF) {
                file_image = new File(path);
            } else {
                file_image = new File(path);
            }


            Rx2AndroidNetworking.upload(MedicineMainActivity.TEST_API + "MediaUpload")
                    .addMultipartFile("file", file_image)
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH)
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                        }
                    })
                    .getAsJSONObject(new JSONObjectRequestListener()

                    {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                ImageUpLoadModel imageUpLoadModel = gson
                                        .fromJson(response.toString(), ImageUpLoadModel.class);
                                if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {

                                    String currentTime = mainActivity.getCurrentTime(ChatActivityNew.this);
                                    String imageUrl = imageUpLoadModel.Response.URL;
                                    ChatEntity chatEntity = new ChatEntity();
                                    chatEntity.CustomerId = userKeyDetails.getUserid();
                                    chatEntity.ChatId = sharedPreferencesActivity.getChatUniqueId();
                                    chatEntity.SenderId = "1";
                                    chatEntity.UserType = "Customer";
                                    chatEntity.MessageBody = imageUrl;
                                    if (isPDF) {
                                        chatEntity.MessageType = "PDF";
                                    } else {
                                        chatEntity.MessageType = "Image";
                                    }
                                    chatEntity.DeviceId = userKeyDetails.getDeviceid();
                                    chatEntity.isFrom = true;
                                    chatEntity.CreatedOnUtc = currentTime;
                                    chatEntity.LastUpdatedTimeTicks = sharedPreferencesActivity.getChatLastUpdatedTimeTicks("0");

                                    if (adapter != null) {
                                        adapter.addMessage(chatEntity);
                                    } else {
                                        chatMessages.add(chatEntity);
                                        setAdapter(chatMessages);
                                    }
                                    if (progressDialog_image != null) {
                                        progressDialog_image.dismiss();
                                    }
                                    scrollMyListViewToBottom();
                                    SendActivityMessage(chatEntity);

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog_image != null) {
                                    progressDialog_image.dismiss();
                                }
                                adapter.notifyDataSetChanged();
                                Toast.makeText(getApplicationContext(), "Sorry, something went wrong..", Toast.LENGTH_SHORT).show();

                            }

                        }

                        @Override
                        public void onError(ANError anError) {
                            if (progressDialog_image != null) {
                                progressDialog_image.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "Sorry, something went wrong..", Toast.LENGTH_SHORT).show();
                            System.out.println("" + anError);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Creates an empty .jpg in the public Pictures folder, or in DCIM when Pictures does not
     * exist. It records the file's absolute path in mCurrentPhotoPath and returns its file Uri for
     * the camera.
     */
    private Uri createImageFile() throws IOException {
        // A fourteen-digit stamp from year down to second. createTempFile adds generated digits
        // after it, so two captures in the same second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
        File imageFile = null;

        File folderToStoreImagesMic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (folderToStoreImagesMic.exists()) {
            imageFile = File.createTempFile(timeStamp, ".jpg", folderToStoreImagesMic);

        } else {
            folderToStoreImagesMic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (folderToStoreImagesMic.exists()) {
                imageFile = File.createTempFile(timeStamp, ".jpg", folderToStoreImagesMic);
            }
        }
        mCurrentPhotoPath = imageFile.getAbsolutePath();
        return Uri.fromFile(imageFile);
    }

    /**
     * Posts the entity as JSON to Customer/SendChat. On Success, the message list in the reply is
     * saved to the database and the adapter is redrawn. The shared progressDialog is dismissed on
     * every outcome, though this method never shows it.
     */
    public void SendActivityMessage(ChatEntity chatEntity) {
        try {

            Gson gson = new Gson();

            String requestJson = gson.toJson(chatEntity);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "Customer/SendChat")
                    .addJSONObjectBody(new JSONObject(requestJson))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            try {

                                // The reply is read as a ChatEntity too; its
                                // Response.Chat.ChatMessages holds the server's stored copies.
                                ChatEntity chatEntity = gson
                                        .fromJson(response.toString(), ChatEntity.class);
                                if (chatEntity.Status.equalsIgnoreCase("Success")) {

                                    dbHelper.addChatList(chatEntity.Response.Chat.ChatMessages);
                                    // Every caller adds the message through addMessage or through
                                    // setAdapter on a non-empty list before posting, so adapter
                                    // has been built by the time this runs.
                                    adapter.notifyDataSetChanged();
                                }

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getApplicationContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("tag", "response is" + response);


                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("errror here", "edokati");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * post defers the scroll until after the pending layout, so a row just added already exists.
     * The position is computed from chatMessages, not from whatever list the adapter
     * holds.
     */
    private void scrollMyListViewToBottom() {
        messages_view.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                messages_view.scrollToPosition(chatMessages.size() - 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isScreenVisible = true;
        chatActivity = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Clear the static reference only if it still points here, since a newer instance may
        // already have replaced it in its own onResume.
        if (chatActivity == this) {
            chatActivity = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the shared dialog and posts the customer id and last ticks to Customer/GetChat. On
     * Success it stores the returned messages, then saves the chat id and the new ticks, which
     * later sends and fetches read back.
     */
    public void GetChatList(ChatEntity chatEntity, boolean firstTime) {

        try {


            progressDialog.setMessage("Loading..");
            progressDialog.show();

            Gson gson = new Gson();
            String requestJson = gson.toJson(chatEntity);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "Customer/GetChat")
                    .addJSONObjectBody(new JSONObject(requestJson))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            try {

                                ChatEntity chatEntity = gson
                                        .fromJson(response.toString(), ChatEntity.class);
                                if (chatEntity.Status.equalsIgnoreCase("Success")) {
                                    dbHelper.addChatList(chatEntity.Response.Chat.ChatMessages);
                                    sharedPreferencesActivity.setChatUniqueId(chatEntity.Response.Chat.ChatId);
                                    sharedPreferencesActivity.setChatLastUpdatedTimeTicks(chatEntity.Response.LastUpdatedTimeTicks, "0");
                                    // firstTime means the list was empty, so the fetched rows are
                                    // simply appended and setAdapter builds the adapter. If none
                                    // were fetched, the adapter stays unbuilt.
                                    if (firstTime) {
                                        chatMessages.addAll(chatEntity.Response.Chat.ChatMessages);
                                        setAdapter(chatMessages);
                                    } else {
                                        // The list shows what is stored, now including the
                                        // messages just fetched.
                                        chatMessages.clear();
                                        chatMessages.addAll(dbHelper.getChatList(customerId));
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getApplicationContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
                            }
                            Log.i("tag", "response is" + response);


                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("errror here", "edokati");
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "Something went wrong..", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

        }
    }


    /**
     * runOnUiThread lets callers on any thread reach the list bound to the adapter. The pharmacist's
     * ("AskPharma") messages among them are appended and the list is redrawn. Image messages are
     * also downloaded and saved to the device gallery.
     */
    public void addAdminMessage(final ArrayList<ChatEntity> chatEntities) {
        try {

            this.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Each entry is checked twice. Only AskPharma entries join the list, but the
                    // Image check stands apart, so an image from any user type is downloaded and
                    // saved.
                    for (int i = 0; i < chatEntities.size(); i++) {
                        if (chatEntities.get(i).UserType.equalsIgnoreCase("AskPharma")) {
                            chatMessages.add(chatEntities.get(i));
                        }
                        if (chatEntities.get(i).MessageType.equalsIgnoreCase("Image")) {
                            DownloadImage downloadImage = new DownloadImage(getApplicationContext(), chatEntities.get(i).MessageBody);
                            downloadImage.execute();
                        }
                    }
                    // setAdapter builds a fresh adapter over the list each time and scrolls to the
                    // end. When the list is still empty, it does nothing.
                    setAdapter(chatMessages);

                }
            });
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * AsyncTask to download Image from Image URL
     */
    public class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        private Context context;
        private String imageUrl;

        public DownloadImage(Context context, String imageUrl) {
            this.context = context;
            this.imageUrl = imageUrl;
        }

        /**
         * Ignores its varargs and reads the URL given to the constructor, so execute() is called
         * without arguments. It returns null on a bad URL, an I/O error, or data BitmapFactory
         * cannot decode.
         */
        @Override
        protected Bitmap doInBackground(String... arg0) {
            try {

                HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
                // The stream and the connection are closed in nested finally blocks, even when
                // decoding throws.
                try {
                    connection.setDoInput(true);
                    connection.connect();

                    //Get the returned data
                    InputStream input = connection.getInputStream();
                    try {
                        //Decode it to Bitmap
                        return BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread with the result. A null bitmap fails inside
         * saveImageToExternal's try, which rethrows it as an IOException that is logged here.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            //Save bitmap to device
            try {
                saveImageToExternal(getApplicationContext(), bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            super.onPostExecute(bitmap);
        }
    }

    /**
     * Writes the bitmap into a subfolder of the public Pictures directory and asks the media
     * scanner to index it. The file name is the current Date's toString plus .jpg.
     */
    public void saveImageToExternal(Context context, Bitmap bitmap) throws IOException {
        //Create Path to save Image
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES + "/CivilCiti Images");

        // mkdirs returns false when the folder already exists, and that result is ignored. If the
        // folder could not be made, opening the stream below throws.
        path.mkdirs();
        String currentDateandTime = new Date().toString() + ".jpg";
        File imageFile = new File(path, currentDateandTime);
        FileOutputStream out = new FileOutputStream(imageFile);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); // Compress Image
            out.flush();
            // The stream is closed before scanning, so the scanner reads the complete file.
            out.close();


            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(context, new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (Exception e) {
            // Any failure closes the stream and surfaces as a plain IOException without the
            // original cause.
            out.close();
            throw new IOException();
        }

    }

    /**
     * Builds a new ChatAdapter and a vertical LinearLayoutManager over the given list, then
     * scrolls to the last row. An empty list leaves the view and the adapter field untouched,
     * which is why callers check adapter for null.
     */
    public void setAdapter(ArrayList<ChatEntity> chatMessages) {
        try {
            if (chatMessages.size() > 0) {
                adapter = new ChatAdapter(ChatActivityNew.this, chatMessages);
                // setHasFixedSize tells RecyclerView that item changes don't alter the size of the
                // view itself.
                messages_view.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ChatActivityNew.this.getApplicationContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                messages_view.setLayoutManager(linearLayoutManager);
                messages_view.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                scrollMyListViewToBottom();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard for the focused view, if there is one, then finishes without
        // calling super.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        finish();
    }
}
