/*
 * Lets the user create a new group or edit an existing one. It collects a group name (with an
 * emoji panel), an optional square-cropped icon from the gallery or camera, and a participant list
 * passed in as colon-separated strings, then posts them to the server. Launch extras pick create
 * or edit mode and seed the name, icon and contacts, and results from the contact picker (request
 * codes 100 and 101) replace that state. Saving builds PhoneNumbers from StoreContacts and, when
 * finalUri is set, uploads the cropped icon through UploadFiles first. It then calls
 * CreateGroupMethod, whose CreateGroup task sends the JSON, writes the returned group into the
 * home-screen table and navigates onward; the save button stays disabled until a failure path
 * re-enables it.
 */
package com.RalriMex.pedeometer.groups;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.AppConstant;
import com.RalriMex.LogInActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.PickMediaActivity;
import com.RalriMex.R;
import com.RalriMex.UploadFiles;
import com.RalriMex.model.GraphicsUtil;
import com.RalriMex.model.ImageUpLoadModel;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the two emoji callbacks so the EmojiconsFragment placed in R.id.emojicons types into,
 * and deletes from, group_name_et.
 */
public class CreateGroupActivity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    RelativeLayout pick_image_rel, add_smile_layout, create_group_fab, parentlayout, add_participant_layout;
    Button add_participant_textview;
    /**
     * Request codes for the picker intents; they must differ from 100, 101 (contact picker) and
     * CropImage's own request code, because onActivityResult dispatches on the code alone.
     */
    private static int SELECT_FILE_GALLERY = 1, SELECT_FILE_CAMERA = 2;
    /**
     * currentImageUri is the camera's output file, selectedImageUri the gallery pick, and finalUri
     * the cropped file that gets uploaded; a null finalUri means no new icon was chosen in this
     * screen.
     */
    Uri currentImageUri, selectedImageUri, finalUri;
    EmojiconEditText group_name_et;
    /**
     * imagePath_new is non-null only when editing without a new image; onPostExecute uses that to
     * decide which image path to hand back.
     */
    String imagePath, Screen, GroupImageUrl, GroupName, imagePath_new;
    boolean isEdit, isAdmin;
    private String filename;
    ImageView EmoteButton, group_icon;
    public FrameLayout emojiconslayout;
    /**
     * A latch for the layout listener: once set to true it is not reset, so the emoji panel keeps
     * the first keyboard height measured.
     */
    boolean isKeyBoardVisible = false;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardHeightListener;
    /**
     * StoreContacts holds the colon-separated contact entries shown in the list; PhoneNumbers is
     * rebuilt from them on each save and becomes the request's Participants.
     */
    ArrayList<String> StoreContacts, PhoneNumbers;
    public SharedPreferences app_preference;
    TextView text_count, participant_tv;
    /**
     * Stays 0 unless an edit is saved without a new image, in which case it takes GroupIconId; it
     * is sent as the request's GroupIconId.
     */
    private int uploadFile_id;
    private RecyclerView recyclerView;
    CreateGroupAdapter createGroupAdapter;
    /**
     * GroupId and GroupIconId default to 0 when the extras are absent; category_group defaults to
     * 1 and is sent as GroupCategoryId.
     */
    int GroupId, GroupIconId, category_group;
    private SharedPreferencesActivity sharedPreferencesActivity;
    MedicineMainActivity medicineMainActivity;
    UserKeyDetails userKeyDetails;
    private PickMediaActivity pickMediaActivity;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            Drawable back_arrow_icon = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(back_arrow_icon);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            pick_image_rel = findViewById(R.id.pick_image_rel);
            add_smile_layout = findViewById(R.id.add_smile_layout);
            create_group_fab = findViewById(R.id.create_group_fab);
            parentlayout = findViewById(R.id.parentlayout);
            add_participant_layout = findViewById(R.id.add_participant_layout);
            add_participant_textview = findViewById(R.id.add_participant_textview);
            group_name_et = findViewById(R.id.group_name_et);
            text_count = findViewById(R.id.text_count);
            participant_tv = findViewById(R.id.participant_tv);
            recyclerView = findViewById(R.id.recyclerView);
            emojiconslayout = findViewById(R.id.emojicons);
            EmoteButton = findViewById(R.id.EmoteButton);
            group_icon = findViewById(R.id.group_icon);

            Intent intent = getIntent();
            // StoreContacts must be present: its size() is read a few lines below, and any
            // exception is swallowed by the outer catch, which would leave the rest of this setup,
            // including all the click listeners, undone.
            StoreContacts = (ArrayList<String>) intent.getSerializableExtra("StoreContacts");
            GroupId = intent.getIntExtra("GroupId", 0);
            isEdit = intent.getBooleanExtra("isEdit", false);
            isAdmin = intent.getBooleanExtra("isAdmin", false);
            GroupName = intent.getStringExtra("GroupName");
            GroupImageUrl = intent.getStringExtra("GroupImageUrl");
            Screen = intent.getStringExtra("Screen");
            GroupIconId = intent.getIntExtra("GroupIconId", 0);
            category_group = intent.getIntExtra("category_group", 1);
            PhoneNumbers = new ArrayList<>();
            sharedPreferencesActivity = SharedPreferencesActivity.getInstance(getApplicationContext());
            // Binds the list only when contacts exist; with an empty list the RecyclerView gets no
            // adapter.
            SetAdapter();
            gson = new Gson();
            participant_tv.setText(getString(R.string.participants) + " : " + StoreContacts.size());
            if (isEdit) {
                getSupportActionBar().setTitle(getString(R.string.edit_group));
                group_name_et.setText("" + GroupName);
                if (!StringUtils.isBlank(GroupImageUrl)) {
                    // Glide shows the existing icon cropped to a circle, falls back to
                    // default_image if loading fails, and caches both the source and the
                    // transformed result on disk.
                    Glide.with(getApplicationContext()).load(GroupImageUrl).transform(new CircleTransformGlide(getApplicationContext())).error(R.drawable.default_image).diskCacheStrategy(DiskCacheStrategy.ALL).into(group_icon);
                }
            } else {
                getSupportActionBar().setTitle(getString(R.string.new_group));
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The activity class is created here only as a helper object for its token lookup,
            // connectivity check, event logging and home-screen DB methods; its own lifecycle is
            // never started.
            medicineMainActivity = new MedicineMainActivity();
            userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());
            create_group_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checks run in order: a non-empty name, then connectivity, then the
                    // participant limit; each failure only shows a toast and leaves the button
                    // enabled.
                    if (group_name_et.getText().toString().length() > 0) {
                        if (medicineMainActivity.isInternetConnected(getApplicationContext())) {
                            // The limit is inclusive: 20 participants pass, 21 are rejected.
                            if (StoreContacts.size() > 20) {
                                Toast.makeText(CreateGroupActivity.this, "Please select below 20", Toast.LENGTH_SHORT).show();
                            } else {
                                medicineMainActivity.appsFlyerEvents(CreateGroupActivity.this, getResources().getString(R.string.event_save_group));
                                // Disabled before any async work so a second tap cannot send a
                                // duplicate request; the upload and CreateGroup failure paths turn
                                // it back on.
                                create_button_clickable(false);
                                // rebuilt on every attempt so a retry does not repeat participants
                                PhoneNumbers.clear();
                                for (int u = 0; u < StoreContacts.size(); u++) {
                                    try {
                                        // The phone number is the second colon-separated part,
                                        // e.g. "A:123" gives "123"; an entry with no colon throws
                                        // on index 1, is logged and skipped, so the group is sent
                                        // without it.
                                        String[] contactParts = StoreContacts.get(u).split(":");
                                        PhoneNumbers.add(contactParts[1]);
                                    } catch (Exception e) {
                                        System.err.println("NumberParseException was thrown: " + e.toString());
                                    }
                                }
                                // loginType defaults to "email" when the preference was never
                                // written, and is passed through to the request's LoginType.
                                app_preference = getSharedPreferences(LogInActivity.MyPREFERENCES, Context.MODE_PRIVATE);
                                String loginType = app_preference.getString("LoginType", "email");
                                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                                String imageFileName = "MC" + timeStamp;
                                String uploadFileName = imageFileName + ".jpg";
                                // Three cases: an edit with no new icon reuses the existing URL
                                // and icon id, a new group with no icon sends a null URL, and a
                                // freshly cropped icon is uploaded first.
                                if (isEdit && finalUri == null) {
                                    imagePath = GroupImageUrl;
                                    imagePath_new = GroupImageUrl;
                                    uploadFile_id = GroupIconId;
                                    // A blank existing URL (for example after "remove image") is
                                    // sent as an empty string rather than null.
                                    if (!StringUtils.isBlank(imagePath) && imagePath != null && imagePath != "") {
                                        CreateGroupMethod(loginType, imagePath);
                                    } else {
                                        CreateGroupMethod(loginType, "");
                                    }
                                } else if (finalUri == null) {
                                    imagePath_new = null;
                                    imagePath = null;
                                    CreateGroupMethod(loginType, imagePath);
                                } else {
                                    imagePath_new = null;
                                    // The upload is given the local path of the cropped file and
                                    // its last path segment as the file name.
                                    imagePath = finalUri.getPath();
                                    filename = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                                    // UploadFiles runs asynchronously; only its callback continues
                                    // the save, so nothing after execute() may assume the group
                                    // was created.
                                    new UploadFiles(filename, imagePath, getApplicationContext(), null, "Group") {
                                        @Override
                                        public void onResponseReceived(String result) {
                                            // The upload response is parsed with Gson; a "Success"
                                            // status (case-insensitive) yields the hosted URL that
                                            // becomes GroupIconUrl, and anything else ends the
                                            // attempt with the button re-enabled.
                                            ImageUpLoadModel imageUpLoadModel = gson.fromJson(result, ImageUpLoadModel.class);
                                            if (imageUpLoadModel.Status.equalsIgnoreCase("Success")) {
                                                String imageurl = imageUpLoadModel.Response.URL;
                                                CreateGroupMethod(loginType, imageurl);
                                            } else {
                                                create_button_clickable(true);
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.upload_fail), Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    }.execute();
                                }
                            }
                        } else {
                            Toast.makeText(CreateGroupActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CreateGroupActivity.this, "Please enter Group name", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The add-participant row depends on mode: an admin editing sees it while fewer than
            // 20 members remain, a non-admin never does, and creating allows it only below 19,
            // e.g. 18 shows it and 19 hides it.
            if (isEdit) {
                if (isAdmin) {
                    if (StoreContacts.size() < 20) {
                        add_participant_layout.setVisibility(View.VISIBLE);
                    } else {
                        add_participant_layout.setVisibility(View.GONE);
                    }
                } else {
                    add_participant_layout.setVisibility(View.GONE);
                }
            } else {
                if (StoreContacts.size() < 19) {
                    add_participant_layout.setVisibility(View.VISIBLE);
                } else {
                    add_participant_layout.setVisibility(View.GONE);
                }
            }
            add_participant_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Edit mode passes the group's identity and uses request 101; create mode uses
                    // 100 and passes the cropped icon URI as a string so the chosen image survives
                    // the round trip to the picker.
                    if (isEdit) {
                        Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                        intent1.putExtra("SelectedContacts", StoreContacts);
                        intent1.putExtra("GroupId", GroupId);
                        intent1.putExtra("GroupName", group_name_et.getText().toString());
                        intent1.putExtra("GroupImageUrl", GroupImageUrl);
                        intent1.putExtra("isEdit", isEdit);
                        intent1.putExtra("GroupIconId", GroupIconId);
                        intent1.putExtra("Screen", "Contacts");
                        startActivityForResult(intent1, 101);
                    } else {
                        Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                        intent1.putExtra("SelectedContacts", StoreContacts);
                        intent1.putExtra("Screen", "NoEditGroup");
                        intent1.putExtra("isEdit", isEdit);
                        intent1.putExtra("GroupName", group_name_et.getText().toString());
                        if (finalUri != null) {
                            intent1.putExtra("GroupImageUrl", finalUri.toString());
                        }
                        startActivityForResult(intent1, 100);
                    }
                }
            });
            group_name_et.setEmojiconSize(75);
            // Touching the name field hides the emoji panel and resets the toggle icon; returning
            // false lets the EditText still handle the touch and raise the keyboard.
            group_name_et.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    emojiconslayout.setVisibility(View.GONE);

                    EmoteButton.setImageResource(R.drawable.chat_smile);
                    return false;
                }
            });
            // Keeps the character counter in step with the name field, hiding it whenever the
            // field is empty.
            group_name_et.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (group_name_et.getText().toString().length() == 0) {
                            text_count.setVisibility(View.INVISIBLE);

                        } else {
                            // The count is String.length(), i.e. UTF-16 units, so an emoji outside
                            // the basic plane counts as 2.
                            text_count.setText("" + group_name_et.getText().toString().length());
                            text_count.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void afterTextChanged(Editable s) {
                    if (group_name_et.getText().toString().length() > 0) {
                        text_count.setVisibility(View.VISIBLE);
                    } else {
                        text_count.setVisibility(View.INVISIBLE);
                    }
                }
            });
            pick_image_rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The anonymous PickMediaActivity only reports the permission outcome; when
                    // granted, the keyboard is hidden and the icon sheet opens, and a denial does
                    // nothing here.
                    pickMediaActivity = new PickMediaActivity() {
                        @Override
                        public void allPermissionsGranted(Activity activity, boolean isGranted) {
                            if (isGranted) {
                                hideKeyboard();
                                showGroupIconBottomSheet();
                            }
                        }
                    };
                    pickMediaActivity.checkPermission(CreateGroupActivity.this, AppConstant.PERMISSIONS_GALLERY_CAMERA, getResources().getString(R.string.galleryNeverAskAgain));
                }
            });


            add_smile_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Toggles between the emoji panel and the keyboard. Opening hides the
                        // keyboard, sizes the panel to a share of the screen, starts measuring the
                        // keyboard height and swaps the icon to a keyboard; closing hides the
                        // panel and toggles the soft keyboard back.
                        if (emojiconslayout.getVisibility() == View.INVISIBLE || emojiconslayout.getVisibility() == View.GONE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(parentlayout.getWindowToken(), 0);
                            showEmojiPopUp();
                            checkKeyboardHeight(parentlayout);
                            emojiconslayout.setVisibility(View.VISIBLE);
                            EmoteButton.setImageResource(R.drawable.ic_keyboard_gray_24dp);
                        } else {
                            emojiconslayout.setVisibility(View.GONE);
                            EmoteButton.setImageResource(R.drawable.chat_smile);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Places the emoji grid into the R.id.emojicons container once at startup; the panel's
            // visibility is switched later without re-adding the fragment.
            setEmojiconFragment(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new layout manager and adapter on each call, so lists returned from the contact
     * picker replace the previous one; a null or empty list leaves whatever adapter was bound
     * before.
     */
    private void SetAdapter() {

        try {
            if (StoreContacts != null && StoreContacts.size() > 0) {
                LinearLayoutManager llm = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(llm);
                createGroupAdapter = new CreateGroupAdapter(this, StoreContacts, isEdit);
                recyclerView.setAdapter(createGroupAdapter);
                createGroupAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entry at the index and refreshes the adapter, which was built from this same
     * ArrayList in SetAdapter; the count label and the add row are then updated using the
     * create-mode threshold of 19.
     */
    public void removeContact(int position) {
        StoreContacts.remove(position);
        createGroupAdapter.notifyDataSetChanged();

        participant_tv.setText(getString(R.string.participants) + " : " + StoreContacts.size());

        if (StoreContacts.size() < 19) {
            add_participant_layout.setVisibility(View.VISIBLE);
        } else {
            add_participant_layout.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar's up arrow is routed through onBackPressed, so it closes an open emoji panel
     * before leaving the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {

        EmojiconsFragment.input(group_name_et, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {

        EmojiconsFragment.backspace(group_name_et);
    }

    /**
     * Heights of 100 px or less are ignored, leaving the panel at the size set by showEmojiPopUp.
     */
    private void changeKeyboardHeight(int height) {
        if (height > 100) {
            try {
                ViewGroup.LayoutParams params = emojiconslayout.getLayoutParams();
                params.height = height;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                emojiconslayout.setLayoutParams(params);
                emojiconslayout.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets the panel height to the display height divided by 2.5, truncated, e.g. a 1920 px
     * display gives 768 px; the layout params object is changed in place and requestLayout applies
     * it.
     */
    public void showEmojiPopUp() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;
            ViewGroup.LayoutParams params = emojiconslayout
                    .getLayoutParams();
            params.height = (int) (height / 2.5);
            try {
                emojiconslayout.requestLayout();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any earlier listener is removed first, so repeated toggles do not stack listeners on the
     * same tree observer.
     */
    private void checkKeyboardHeight(final View parentLayout) {

        if (keyboardHeightListener != null) {
            parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardHeightListener);
        }
        parentLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(keyboardHeightListener =
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {

                                try {
                                    if (!isKeyBoardVisible) {
                                        Rect r = new Rect();
                                        parentLayout
                                                .getWindowVisibleDisplayFrame(r);
                                        int screenHeight = parentLayout
                                                .getRootView().getHeight();
                                        // The keyboard height is the root view height minus the
                                        // bottom of the visible frame, e.g. 1920 - 1100 = 820 px,
                                        // which exceeds 100 and becomes the panel height.
                                        int heightDifference = screenHeight
                                                - (r.bottom);
                                        if (heightDifference > 100) {
                                            isKeyBoardVisible = true;
                                            changeKeyboardHeight(heightDifference);
                                        } else {
                                            isKeyBoardVisible = false;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

    }

    /**
     * The flag is handed to EmojiconsFragment.newInstance; replace() means a repeated call swaps
     * out any fragment already in the container.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons,
                        EmojiconsFragment.newInstance(useSystemDefault))
                .commit();

    }

    /**
     * Back first closes a visible emoji panel and only leaves the activity when the panel is
     * already hidden.
     */
    @Override
    public void onBackPressed() {
        if (emojiconslayout.getVisibility() == View.VISIBLE) {
            emojiconslayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Offers gallery, camera and remove options in a bottom sheet; the sheet is shown before its
     * listeners are attached, which works because clicks arrive only later on the main thread.
     */
    public void showGroupIconBottomSheet() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_group_icon, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();
        LinearLayout gallery_layout = view.findViewById(R.id.gallery_layout);
        LinearLayout camera_layout = view.findViewById(R.id.camera_layout);
        LinearLayout remove_image_layout = view.findViewById(R.id.remove_image_layout);
        // "Remove" is hidden when no image has been picked and no URL is known, or when the known
        // URL ends with "/default-image.png"; otherwise it is shown.
        if (selectedImageUri == null && currentImageUri == null && finalUri == null && GroupImageUrl == null) {
            remove_image_layout.setVisibility(View.GONE);
        } else {
            if (GroupImageUrl != null) {
                if (GroupImageUrl.endsWith("/default-image.png")) {
                    remove_image_layout.setVisibility(View.GONE);
                } else {
                    remove_image_layout.setVisibility(View.VISIBLE);
                }
            } else {
                remove_image_layout.setVisibility(View.VISIBLE);
            }

        }
        gallery_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sources require mounted external storage; without it a toast is shown and
                // the sheet closes.
                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    getPhotoFromGallery(getApplicationContext());
                    dialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.SDCardNotAvailable),
                            Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });

        camera_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED)) {
                    getPhotoFromCamera(getApplicationContext());
                    dialog.dismiss();

                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.SDCardNotAvailable),
                            Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        remove_image_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every image reference. A later save then sends a null icon URL for a new
                // group, or, when editing, takes the blank-URL branch and sends an empty string.
                group_icon.setImageResource(R.drawable.ic_camera_alt_white_24dp);
                selectedImageUri = null;
                currentImageUri = null;
                finalUri = null;
                GroupImageUrl = null;
                dialog.dismiss();
            }
        });
    }

    /**
     * The chooser wraps an ACTION_PICK for any image type; the pick returns through
     * onActivityResult with SELECT_FILE_GALLERY.
     */
    protected void getPhotoFromGallery(Context context) {
        try {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK);
            pickPhoto.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(pickPhoto,
                            context.getString(R.string.selectImageToUpload)),
                    SELECT_FILE_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The capture target URI is saved to preferences so the result handler can read it back from
     * there instead of relying on the field.
     */
    protected void getPhotoFromCamera(Context context) {

        try {
            Intent takePictureintent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                currentImageUri = createImageFile();
                SharedPreferences app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = app_preference.edit();
                editor.putString("currentImageUri", String.valueOf(currentImageUri));
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT < 24) {
                takePictureintent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
            } else {
                File photoFile = new File(currentImageUri.getPath());
                Uri photoUrShare = FileProvider.getUriForFile(this, getPackageName() +
                        ".provider", photoFile);
                takePictureintent.putExtra(MediaStore.EXTRA_OUTPUT, photoUrShare);
            }
            // Lets the receiving camera app access the URI it was given.
            takePictureintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no app can handle image capture, nothing is started and no message is shown.
            if (takePictureintent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(takePictureintent, SELECT_FILE_CAMERA);

            }
        } catch (Exception e) {
            // Any failure while preparing the intent clears currentImageUri.
            currentImageUri = null;
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled or failed ones fall through to super
        // without changing any state.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE_GALLERY) {
                try {
                    // A gallery pick goes straight to cropping; the cropped copy comes back under
                    // CropImage's request code.
                    selectedImageUri = data.getData();
                    performCrop(CreateGroupActivity.this, selectedImageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == SELECT_FILE_CAMERA) {
                try {
                    app_preference = getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
                    // Reads the camera target back from preferences, then asks the media scanner
                    // to index it before cropping.
                    currentImageUri = Uri.parse(app_preference.getString("currentImageUri", ""));
                    galleryAddPic();
                    if (currentImageUri == null) {
                        return;
                    } else {
                        performCrop(CreateGroupActivity.this, currentImageUri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                try {
                    // A successful crop sets finalUri, the file later uploaded, and shows a
                    // circular preview made from it by GraphicsUtil.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        finalUri = result.getUri();
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), finalUri);
                            GraphicsUtil graphicsUtil = new GraphicsUtil();
                            bitmap = graphicsUtil.getCircleBitmap(bitmap, 10);
                            group_icon.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Exception error = result.getError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 100) {
                try {
                    Uri groupImageUri = null;
                    Bitmap bitmap = null;
                    String groupName = data.getStringExtra("GroupName");
                    group_name_et.setText(groupName);
                    Screen = data.getStringExtra("Screen");
                    String imagePath = data.getStringExtra("GroupImageUrl");
                    // A blank image string leaves groupImageUri null, which is then copied into
                    // finalUri.
                    if (!StringUtils.isBlank(imagePath)) {
                        groupImageUri = Uri.parse(imagePath);
                    }
                    isEdit = data.getBooleanExtra("isEdit", false);
                    StoreContacts = (ArrayList<String>) data.getSerializableExtra("StoreContacts");
                    participant_tv.setText(getString(R.string.participants) + " : " + StoreContacts.size());
                    SetAdapter();
                    // Create-mode threshold: the add row stays visible only below 19 participants.
                    if (StoreContacts.size() < 19) {
                        add_participant_layout.setVisibility(View.VISIBLE);
                    } else {
                        add_participant_layout.setVisibility(View.GONE);
                    }
                    finalUri = groupImageUri;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), finalUri);
                        GraphicsUtil graphicsUtil = new GraphicsUtil();
                        bitmap = graphicsUtil.getCircleBitmap(bitmap, 10);
                        group_icon.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 101) {
                try {
                    StoreContacts = (ArrayList<String>) data.getSerializableExtra("StoreContacts");
                    GroupId = data.getIntExtra("GroupId", 0);
                    isEdit = data.getBooleanExtra("isEdit", false);
                    GroupName = data.getStringExtra("GroupName");
                    GroupImageUrl = data.getStringExtra("GroupImageUrl");
                    Screen = data.getStringExtra("Screen");
                    GroupIconId = data.getIntExtra("GroupIconId", 0);
                    isEdit = data.getBooleanExtra("isEdit", false);

                    group_name_et.setText(GroupName);
                    if (!StringUtils.isBlank(GroupImageUrl)) {
                        Glide.with(getApplicationContext()).load(GroupImageUrl).transform(new CircleTransformGlide(getApplicationContext())).error(R.drawable.default_image).diskCacheStrategy(DiskCacheStrategy.ALL).into(group_icon);
                    }
                    participant_tv.setText(getString(R.string.participants) + " : " + StoreContacts.size());


                    if (StoreContacts.size() < 20) {
                        add_participant_layout.setVisibility(View.VISIBLE);
                    } else {
                        add_participant_layout.setVisibility(View.GONE);
                    }
                    SetAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Names the file with a timestamp prefix; createTempFile appends a unique suffix, so two
     * captures within the same second still get distinct files.
     */
    private Uri createImageFile() throws IOException {

        File image = null;
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());

            // prefer the public Pictures folder, fall back to DCIM
            File picturesFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The public Pictures folder is used when it exists, otherwise DCIM.
            if (picturesFolder.exists()) {
                image = File.createTempFile(timeStamp, ".jpg", picturesFolder);
            } else {
                File dcimFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (dcimFolder.exists()) {
                    image = File.createTempFile(timeStamp, ".jpg", dcimFolder);
                }
            }

            image.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Uri.fromFile(image);

    }

    /**
     * Broadcasts a media scan for the captured photo so it appears in the device's gallery.
     */
    private void galleryAddPic() {

        try {
            Intent mediaScanIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(currentImageUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forces a 1:1 aspect ratio so the icon can be shown as a circle; the result returns through
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void performCrop(Activity context, final Uri picUri) {
        try {
            CropImage.activity(picUri).setAspectRatio(1, 1).start(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard only when some view has focus; otherwise there is no window token to use.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(CreateGroupActivity.this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Maps the server response onto the generic home-screen activity row. Some generic columns
     * carry group data: UnReadMessages holds GroupIconId, IsOption3ValueUpdated holds IsLeft and
     * IsOption5ValueUpdated IsAdmin (as MyGroup stores them; only the admin creates or edits a
     * group), and Option1Value holds the category. Participants in the response must be non-null.
     */
    public void saveCreateGroupDB(CreateGroupEntity response) {
        UserActivityEntity userActivityEntity = new UserActivityEntity();
        userActivityEntity.ActivityType = "GroupActivity";
        userActivityEntity.ActivityGuid = response.GroupId;
        userActivityEntity.ActivityName = response.GroupName;
        userActivityEntity.ActivityIcon = response.GroupIconUrl;
        userActivityEntity.IsOption3ValueUpdated = response.IsLeft;
        userActivityEntity.IsOption5ValueUpdated = true;
        userActivityEntity.UnReadMessages = response.GroupIconId;
        userActivityEntity.ParticipantCount = response.Participants.size();
        userActivityEntity.Option1Value = response.GroupCategoryId;
        medicineMainActivity.addUpdateHomeScreenActivityDB(getApplicationContext(), userActivityEntity);
    }

    /**
     * Assembles the request from the stored user token, the current name, login type, icon id and
     * URL, category and PhoneNumbers. Only edit requests carry GroupId; since Gson leaves out null
     * fields by default, a create request has no GroupId key at all.
     */
    public void CreateGroupMethod(String logintype, String imagePath) {
        CreateGroupEntity createGroupEntity = new CreateGroupEntity();
        createGroupEntity.CustomerId = userKeyDetails.getUserid();
        createGroupEntity.GroupName = group_name_et.getText().toString();
        createGroupEntity.PasswordSalt = userKeyDetails.getPasswordSalt();
        createGroupEntity.PhoneNumber = userKeyDetails.getPhoneNumber();
        createGroupEntity.LoginType = logintype;
        createGroupEntity.GroupIconId = uploadFile_id;
        createGroupEntity.GroupIconUrl = imagePath;
        createGroupEntity.GroupCategoryId = category_group;
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        createGroupEntity.Participants = PhoneNumbers;
        if (isEdit) {
            createGroupEntity.GroupId = String.valueOf(GroupId);
        }

        try {
            // CreateGroup shows its progress dialog in its constructor, so the dialog appears
            // before execute() runs.
            new CreateGroup(CreateGroupActivity.this, createGroupEntity, isEdit).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets enabled and clickable together so the button is fully inert while a save is in flight.
     */
    public void create_button_clickable(boolean val) {

        create_group_fab.setEnabled(val);
        create_group_fab.setClickable(val);

    }

    /**
     * Posts the serialized entity to the server and handles the reply on the main thread. It reads
     * the outer activity's Screen, GroupId, finalUri and imagePath_new, so these must not change
     * between start and finish.
     */
    public class CreateGroup extends AsyncTask<String, String, String> {

        ProgressDialog pdialogue;
        StringBuilder responseBuilder;
        Gson gson;
        String JsonData, medicineName;
        String LogInApi;
        LogInEntity loginEntity;
        String RegistrationApi = null;
        Activity activity;
        Dialog dialog;
        SharedPreferences app_preference;
        CreateGroupEntity createGroupEntity;
        ProgressDialog progressDialog;
        boolean isEdit;

        public CreateGroup(Activity activity, CreateGroupEntity createGroupEntity, boolean isEdit) {
            try {
                this.activity = activity;
                app_preference = activity.getSharedPreferences(LogInActivity.MyPREFERENCES, Context.MODE_PRIVATE);
                this.createGroupEntity = createGroupEntity;
                gson = new GsonBuilder().disableHtmlEscaping().create();
                // The JSON is built once here from the entity as it stands at construction, so
                // later changes to the entity are not sent.
                JsonData = gson.toJson(createGroupEntity);
                progressDialog = new ProgressDialog(activity);
                this.isEdit = isEdit;
                // The message depends on mode and origin: an edit that came from the "NoEditGroup"
                // flow still reads "Creating Group".
                if (isEdit) {
                    if (Screen.equalsIgnoreCase("NoEditGroup")) {
                        progressDialog.setMessage("Creating Group");
                    } else {
                        progressDialog.setMessage("Editing Group");
                    }
                } else {
                    progressDialog.setMessage("Creating Group");
                }

                // Touches outside the dialog do not close it, keeping the user on the screen until
                // onPostExecute dismisses it.
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // API CALL
            String urlstring = (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://test-api.example/api/") ? MedicineMainActivity.StepAppLinkProd : MedicineMainActivity.StepAppLinkTest) + "Group/GroupCreate";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlstring);
                conn = (HttpURLConnection) url.openConnection();
                // setDoOutput turns on the request body, which carries the JSON written below.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Accept", "application/json");

                OutputStream os = conn.getOutputStream();
                // The body is encoded as UTF-8 so emoji in the group name are sent intact.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = conn.getResponseCode();

                // Only a 200 response is read, line by line into one string; any other status or
                // an exception leaves result as "".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        while ((line = br.readLine()) != null) {
                            result += line;
                        }
                    }
                } else {
                    result = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is released on both success and error.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        /**
         * Runs on the main thread with the response string.
         */
        protected void onPostExecute(String result) {

            System.out.println("result " + result);
            if (result != null) {
                // An empty response parses to null with Gson, so reading Status throws and the
                // catch below re-enables the button and shows the error toast.
                try {
                    // converting result data to CreateGroupEntity through gson
                    CreateGroupEntity createGroupEntity = gson.fromJson(result, CreateGroupEntity.class);
                    // Status Success
                    if (createGroupEntity.Status.equalsIgnoreCase("Success")) {

                        // The returned group is written to the home-screen table before
                        // navigating, so the next screen can show it.
                        saveCreateGroupDB(createGroupEntity.Response);

                        // Three routes after success: the "EditGroup" caller gets a result with
                        // the new name and image and this screen closes; the "Contacts" caller
                        // moves on to the group details screen; otherwise the step main screen
                        // opens at position 1 and this activity stays on the stack.
                        if (isEdit && Screen.equalsIgnoreCase("EditGroup")) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("Username",
                                    group_name_et.getText().toString());
                            // When imagePath_new is set (an edit with no new image), the existing
                            // URL is returned; otherwise the cropped file's URI string, or "" if
                            // there is none.
                            if (imagePath_new == null) {

                                if (finalUri != null) {
                                    returnIntent.putExtra("imagePath",
                                            finalUri.toString());
                                } else {
                                    returnIntent.putExtra("imagePath", "");
                                }
                            } else {
                                returnIntent.putExtra("imagePath", imagePath);
                            }
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        } else if (isEdit && Screen.equalsIgnoreCase("Contacts")) {
                            Intent contact_intent = new Intent(activity,
                                    GetGroupDetailsActivity.class);
                            contact_intent.putExtra("GroupId",
                                    String.valueOf(GroupId));
                            contact_intent.putExtra("ImageUrl",
                                    GroupImageUrl);
                            contact_intent.putExtra("GroupName",
                                    group_name_et.getText().toString());
                            contact_intent.putExtra("GroupIconId", GroupIconId);
                            contact_intent.putExtra("Screen", "Contacts");
                            activity.startActivity(contact_intent);
                            finish();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), StepMainActivity.class);
                            intent.putExtra("Position", 1);
                            startActivity(intent);
                        }
                        // Records the category against the server's group id, parsed as an
                        // integer, after the navigation has been started.
                        sharedPreferencesActivity.setGroupCategeryId(category_group, Integer.parseInt(createGroupEntity.Response.GroupId));


                    } else {
                        create_button_clickable(true);
                        Toast.makeText(getApplicationContext(),
                                "!Oh sorry.. Something went wrong please try again",
                                Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    create_button_clickable(true);
                    Toast.makeText(getApplicationContext(),
                            "!Oh sorry.. Something went wrong please try again",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                create_button_clickable(true);
                Toast.makeText(getApplicationContext(),
                        "!Oh sorry.. Something went wrong please try again",
                        Toast.LENGTH_SHORT).show();
            }


            // Reached after both the success and the error branches, so the dialog closes whatever
            // the outcome.
            progressDialog.dismiss();
            super.onPostExecute(result);
        }
    }

}
