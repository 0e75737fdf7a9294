/*
 * Runs a chat screen in which the signed-in customer talks either to the store of an order or to a
 * general channel addressed as receiver "1". Messages are read from local storage through a
 * MedicineMainActivity helper and shown in a RecyclerView by ChatListAdapter1, while
 * GetChatWithAdminReciver posts a "ReceiveChat" request from a timestamp cursor kept in
 * SharedPreferences, stores what comes back and reloads the list. Typed text is added to the list
 * at once and posted as "SendChat" by GetChatWithAdminSender; images, documents and audio go
 * through SendButton and uploadFilesMethod, which upload first and then post the message record.
 * Selected rows drive an action mode for reply, copy and share, and a chosen reply target waits in
 * paretnJsonObject until the next send attaches it. onViewCreated binds the views, builds the
 * adapter and wires the listeners, so the send, receive and selection paths depend on it having
 * run first.
 */
package com.RalriMex.ChatFiles;

import Utils.BookMEDSDBHelper;
import Utils.ChatMessagesResponse;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.AppConstant;
import com.RalriMex.EmojiExcludeFilter;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.PickMediaActivity;
import com.RalriMex.R;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.ChatMessageRequest;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.Util;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the fragment implements the emoji grid's click and backspace listener
 * interfaces and ChatListAdapter1's listener interface; GetChatMessagesFromLocalStorage hands this
 * instance to the adapter, so row taps and long presses come back to onIconClicked,
 * onMessageRowClicked and onRowLongClicked.
 */
public class ChatFragment1 extends Fragment implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        ChatListAdapter1.ChatListAdapterListener {


    public static final int NOTIFICATION_ID = 1;
    public static final String FRAGMENT_TAG = "com.RalriMex.DEBUG_EXAMPLE_TWO_FRAGMENT_TAG";
    private static final String TABLE_TOKENS = "userKeyDetails";
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_FILE_EXT_3GP = ".3gp";
    private static final String AUDIO_RECORDER_FILE_EXT_MP4 = ".mp4";
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Public and static so code outside this instance can tell which conversation is open;
     * onViewCreated sets it to activityGuid after a blank id has been defaulted, and sets
     * currentChatActivity to this fragment at the same point.
     */
    public static String chatActivityId = "";
    public static ChatFragment1 currentChatActivity;
    /**
     * Static, so it outlives this fragment instance. uploadFilesMethod stores each upload's list
     * position under the message's MessageTime string, and the failure paths of that upload read
     * the position back by the same key to mark the right row.
     */
    public static HashMap chatMessageHashMap = new HashMap();
    static final int REQUEST_PICK_FILE = 5;
    static boolean ReceivedMessage = false;
    /**
     * Every getSharedPreferences call in this class passes this same name, so the receive cursors,
     * the camera URI and the flags read here all live in one preferences file.
     */
    public static final String MyPREFERENCES = null;
    final static int REQUEST_VIDEO_CAPTURE = 4;
    /**
     * Static flag for whether a chat screen is in front: onResume and setUserVisibleHint(true) set
     * it, and onPause clears it.
     */
    public static boolean ChatStatus;
    String ActivityName;
    String AskStatusString;
    boolean CheckStatus;
    public ImageButton AudioButton;
    public ImageButton BackButton;
    public ImageButton EmoteButton;
    RobotoTextView Image_name;
    RelativeLayout Chat_area;
    private NotificationManager mNotificationManager;
    LayoutInflater inflater;
    public LinearLayout all_content;
    public HashMap<String, String> map;
    Bitmap bitmap;
    Bitmap my_image;
    Bitmap other_image;
    Uri selectedImageUri;
    Uri currentImageUri;
    RobotoTextView chatTextMessageLeft;
    RobotoTextView chatTextMessageRight;
    RobotoTextView chatTextMsgTimeRight;
    RobotoTextView chatTextMsgTimeLeft;
    RobotoTextView chatOwnerNameLeft;
    RobotoTextView chatOwnerNameRight;
    RobotoTextView rightImageChatFileName;
    ImageView chatContentImageRight;
    ImageView chatContentImageLeft;
    ImageView chatContentImageUserSent;
    VideoView chatContentVideoRight;
    VideoView chatContentVideoLeft;
    RobotoTextView chatContentImageRightName;
    RobotoTextView chatContentImageLeftName;
    VideoView chat_content_video;
    RobotoTextView timeLeftImage;
    RobotoTextView timeRightImage;
    RobotoTextView tv_fileName;
    ImageView receiver;
    ImageView sender;
    ImageView SendButton;
    ImageView attachmentButton;
    EmojiconEditText chatbox;
    public ScrollView sv;
    public FrameLayout emojiconslayout;
    RelativeLayout questionLayout;
    RobotoTextView question_TV;
    RobotoTextView closeAnswerMsgText;
    boolean isLanguageUpdating;
    boolean isConnected;
    String filename = null;
    String imagePath = null;
    String activityGuid;
    String ParentActivityGuid;
    String parentGuid;
    String activityType;
    String userDetails;
    String userGuid;
    String mainMessage;
    String receivedFileName;
    String orderId;
    String statusColor;
    private String color_dark;
    ProgressDialog pdialogue;
    /**
     * Set once checkKeyboardHeight first sees a keyboard taller than 100 px; after that its
     * listener stops measuring.
     */
    boolean isKeyBoardVisible = false;
    ArrayList<HashMap<String, String>> messageslist = null;
    boolean first_Run = true;
    ListView lv_Messages = null;
    String tv_activitydescription = null;
    String messageFrom = null;
    String messageBody = null;
    String messageTime = null;
    String messageSend = null;
    String messageType = null;
    String senderId = null;
    RobotoTextView left_name_image;
    String People_count_text;
    String previousScreen;
    String complete_activityGuid;
    String userID;
    String customerId;
    String messagesExists;
    String text_chat;
    /**
     * The reply target. onMessageRowClicked or the reply action fill it with the chosen message's
     * id, time, body, sender and list position; the send handler copies it into the outgoing
     * message when it is not empty and then swaps in an empty object, so only that one message
     * becomes a reply.
     */
    JSONObject paretnJsonObject;
    RelativeLayout parentlayout;
    RelativeLayout bottomLayoutSendChat;
    BookMEDSDBHelper dbHelper;
    boolean getActivity;
    String parentActivityDetails;
    boolean isVisibleFragmentToUser;
    /**
     * Replaced by the database lookup in onViewCreated; its OrderId, StoreId and OrderStatusId
     * decide where media and receive requests are addressed and whether an order chat is locked.
     */
    OrderEntity activityentity;
    MedicineMainActivity mainActivity;
    /**
     * Read from the "IsFromOrderDetailsChat" argument; it decides the receiver of typed messages
     * and whether an ended order disables the input.
     */
    boolean isFromOrderDetailsChat;
    String activityJson;
    /**
     * Gson with HTML escaping turned off, so characters such as <, >, & and = in message bodies go
     * into the JSON as they are rather than as unicode escapes; the send and receive tasks rebuild
     * it with the same setting before serializing.
     */
    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    UserKeyDetails userKeyDetails;
    public View bottomsheet;
    String activityname;
    String LastMessage;
    String LastMessageBy;
    String LastMessageTime;
    String forumlastMessage;
    String forumlastMessageBy;
    String forummessageTime;
    String latestChat;
    RelativeLayout galleryLayout;
    RelativeLayout cameraLayout;
    RelativeLayout videoLayout;
    RelativeLayout documentLayout;
    RelativeLayout audioLayout;
    RelativeLayout audioLayout_popUp;
    private RecyclerView recyclerView;
    ChatListAdapter1 chatListAdapter;
    /**
     * The list behind the adapter. Several paths replace it wholesale with a fresh read from local
     * storage, so a position taken from the adapter is an index into whichever list was loaded
     * last.
     */
    List<ChatMessageEntity> chatMessages = new ArrayList<>();
    ArrayList<SendChat> tosend;
    String lastTime;
    SwipyRefreshLayout swipyRefreshLayout;
    List<ChatMessageEntity> ChatReceiverArrayList;
    AlertDialog.Builder alerter;
    String loginType;
    String senderName;
    private final int stateMP_Error = 0;
    private final int stateMP_NotStarter = 1;
    private final int stateMP_Playing = 2;
    private final int stateMP_Pausing = 3;
    ImageView imageViewToShow;
    private int stateMediaPlayer;
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null while the selection toolbar is open; onDestroyActionMode sets it back to null so
     * the next selection starts a new mode.
     */
    private ActionMode actionMode;
    boolean isGallery = false;
    boolean isAudio = false;
    boolean isVideo = false;
    boolean isCamera = false;
    DisplayMetrics metrics;
    byte[] imageInByte = null;
    byte[] imageFromdb = null;
    File directory;
    String textFilename;
    byte[] getByteArray;
    String localFilePath;
    String mCurrentPhotoPath;
    String escalate;
    String EscalateString;
    String fileToDownload;
    String timeLong;
    /**
     * Set by the document and audio picker clicks to whether external storage is mounted;
     * onRequestPermissionsResult reads it before launching the camera after a grant.
     */
    Boolean isUpload = false, isDowndoad = false, isSDPresent = false;
    SharedPreferences app_preference;
    ScheduledThreadPoolExecutor sch = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(2);
    boolean isBackgroundRunning = false;
    boolean isFirstTimeLoad = false;
    List<Long> messageTimes = null;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult together with
     * REQUEST_PICK_FILE, REQUEST_VIDEO_CAPTURE and MedicineMainActivity's gallery and camera
     * codes; if two shared a value, the earlier branch there would take both results.
     */
    private static int SELECT_FILE_AUDIO = 3;
    private static int SELECT_PLACE_PICKER = 7;
    private static int SELECT_CONTACT_PICKER = 8;
    View rootView;
    private PickMediaActivity pickMediaActivity;
    /**
     * Requested together by requestPermissionGallery under PERMISSION_REQUEST_CODE;
     * onRequestPermissionsResult reacts to the read permission from this pair and to CAMERA from
     * PERMISSIONS_CAMERA.
     */
    String[] PERMISSIONS_GALLERY = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA};
    private AlertDialog alert;
    private AlertDialog alert11;
    String ownerName;
    private TextView toolbarReply, toolbarCopy;
    LinearLayout replySendUserMessageLayout;
    LinearLayout replySendMediaMessageLayout;
    TextView replySendUserMessageText;
    TextView replySendMediaMessageFrom;
    TextView replySendMediaMessageText;
    ImageView replySendMediaMessageImage;
    ClipData myClip;
    public ClipboardManager myClipboard;
    private ImageView toolbarback, closeButton;
    private Toolbar replyToolbar;
    private RelativeLayout replayViewLayout;
    private RelativeLayout pharmacyStatusLayout;
    MenuItem menuActivityInfo;
    MenuItem pinnedIcon;
    ImageView replyshowImageView;
    boolean isActivityUpdated = false;
    String ContainerLastMessage, ContainerLastMessageBy, ContainerLastMessageTime;
    boolean isProjectWithinTeam = false;
    MenuItem menuCloseQuestionItem, menuOpenQuestionItem, menuEditQuestionItem, menuMoreQuestionActButton;
    MenuItem menuMoreCommunityButoon, menuEditCommunityItem;
    RobotoTextView system_message_pharmacyStatus;
    String getActivityIcon;
    /**
     * Holds the encrypted form of the most recent typed message; the send handler and
     * sendAskStatusChat write it just before copying it into MessageBody.
     */
    String encryptMessageBody = "";
    private MediaRecorder recorder = null;
    private int currentFormat = 0;
    /**
     * Index-paired with file_exts: currentFormat 0 selects MPEG_4 with .mp4, and 1 selects
     * THREE_GPP with .3gp.
     */
    private int[] output_formats = {MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP};
    private String[] file_exts = {AUDIO_RECORDER_FILE_EXT_MP4, AUDIO_RECORDER_FILE_EXT_3GP};
    private String varData = "";
    private boolean isRefresh = false;
    /**
     * Kept so checkKeyboardHeight can detach the previous listener before attaching a new one;
     * without it each emoji-button tap would add another global layout listener to the parent
     * layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;

    /**
     * Fragments need a public no-argument constructor because the framework recreates them by
     * reflection; inputs arrive through getArguments and the host activity's intent instead.
     */
    public ChatFragment1() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflated view is kept in rootView because onViewCreated and the click handlers look
     * views up through that field rather than through the view passed in. If inflation throws, the
     * exception is printed and null is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.chatwithmember1,
                    container, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The whole setup below, covering views, data load and listeners, runs only when the
        // "AppReinstall" preference is false; the ask-status check at the end of this method sits
        // outside that branch and runs either way.
        app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        boolean IsApp_Installed = app_preference.getBoolean("AppReinstall", false);
        if (!IsApp_Installed) {

            try {
                try {
                    // Replaces the main thread's StrictMode policy with one that permits
                    // everything, so disk or network calls made on this thread are neither logged
                    // nor penalized.
                    if (android.os.Build.VERSION.SDK_INT > 9) {
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bottomsheet = rootView.findViewById(R.id.bottom_sheet_home_page);
                    myClipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    closeButton = rootView.findViewById(R.id.close);
                    system_message_pharmacyStatus = rootView.findViewById(R.id.system_message_pharmacyStatus);
                    pharmacyStatusLayout = rootView.findViewById(R.id.pharmacyStatusLayout);
                    replayViewLayout = rootView.findViewById(R.id.replayviewlayout);
                    replyshowImageView = rootView.findViewById(R.id.replyshowimageview);
                    recyclerView = rootView.findViewById(R.id.recyclerview);
                    swipyRefreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
                    // Both the window and parentlayout get the chat background drawable, so areas
                    // outside the list show the same background.
                    getActivity().getWindow().setBackgroundDrawableResource(R.drawable.chat_background);
                    isFirstTimeLoad = true;
                    // A fresh MedicineMainActivity, not the host activity, is created as a helper;
                    // the fragment calls it for the token, order lookup, local message storage,
                    // encryption, connectivity checks, current time and snackbars.
                    mainActivity = new MedicineMainActivity();
                    // The user's id, nickname and password salt come from this object; the text,
                    // media and receive requests built in this class copy them into their bodies.
                    userKeyDetails = mainActivity.getTokenFromDb(getActivity());
                    messageTimes = new ArrayList<>();
                    app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    dbHelper = new BookMEDSDBHelper(getActivity());
                    // While the language flag is true, the initial server fetch further down is
                    // skipped and only locally stored messages are shown.
                    isLanguageUpdating = app_preference.getBoolean("isLanguageUpdating", false);
                    loginType = app_preference.getString("LoginType", "email");
                    activityentity = new OrderEntity();
                    SendButton = rootView.findViewById(R.id.SendButton);
                    attachmentButton = rootView.findViewById(R.id.attachmentButton);
                    EmoteButton = rootView.findViewById(R.id.EmoteButton);
                    emojiconslayout = rootView.findViewById(R.id.emojicons);
                    questionLayout = rootView.findViewById(R.id.question_Layout);
                    parentlayout = rootView.findViewById(R.id.parentlayout);
                    bottomLayoutSendChat = rootView.findViewById(R.id.chatboxtLayout);
                    question_TV = rootView.findViewById(R.id.your_Question);
                    Chat_area = rootView.findViewById(R.id.chatTextAndSendBtnLayout);
                    closeAnswerMsgText = rootView.findViewById(R.id.close_answer_TV);

                    inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    chatbox = rootView.findViewById(R.id.chatbox);
                    replySendUserMessageLayout = rootView.findViewById(R.id.user_reply_send_message_layout);
                    replySendMediaMessageLayout = rootView.findViewById(R.id.image_reply_send_message_layout);
                    replySendUserMessageText = rootView.findViewById(R.id.reply_send_user_message_text);
                    replySendMediaMessageFrom = rootView.findViewById(R.id.reply_send_from);
                    replySendMediaMessageText = rootView.findViewById(R.id.reply_send_media);
                    replySendMediaMessageImage = rootView.findViewById(R.id.reply_send_media_type_image);
                    parentlayout.setBackgroundResource(R.drawable.chat_background);
                    // These values come from the host activity's intent, not from this fragment's
                    // arguments; the arguments are read next and, when present, take over
                    // activityGuid.
                    Intent intent = getActivity().getIntent();
                    previousScreen = intent.getStringExtra(getString(R.string.previousScreen));
                    getActivityIcon = intent.getStringExtra("imageinByte");
                    activityname = intent.getStringExtra("$activityname");
                    activityJson = intent.getStringExtra(getString(R.string.activityJson));
                    LastMessage = intent.getStringExtra("lastMessage");
                    People_count_text = intent.getStringExtra("peopleCount");
                    LastMessageBy = intent.getStringExtra("lastMessageBy");
                    LastMessageTime = intent.getStringExtra("messageTime");
                    ContainerLastMessage = intent.getStringExtra("containerlastMessage");
                    isProjectWithinTeam = intent.getBooleanExtra("IsProjectWithinTeam", false);
                    ContainerLastMessageBy = intent.getStringExtra("containerlastMessageBy");
                    ContainerLastMessageTime = intent.getStringExtra("containermessageTime");
                    if (intent.getStringExtra("$previousMessages") != null) {
                        messagesExists = intent.getStringExtra("$previousMessages");
                    }
                    userDetails = intent.getStringExtra("userDetails");
                    activityType = intent.getStringExtra("$activitytype");
                    parentActivityDetails = intent.getStringExtra("$ParentActivityDetail");
                    activityGuid = intent.getStringExtra("OrderId");
                    Bundle args = getArguments();
                    activityGuid = intent.getStringExtra("OrderId");
                    // When arguments exist, "circleId" replaces the OrderId extra even if that key
                    // is missing, because getString then returns null; the blank check below turns
                    // that null into "1".
                    if (args != null) {
                        activityGuid = args.getString("circleId");
                        isFromOrderDetailsChat = args.getBoolean("IsFromOrderDetailsChat", false);
                        escalate = args.getString("Escalate", "");
                        EscalateString = args.getString("EscalateString", "");
                        CheckStatus = args.getBoolean("CheckStatus", false);
                        AskStatusString = args.getString("AskStatusString", "");
                    }
                    // The order is looked up with the id as it stands, before a blank id becomes
                    // "1". Whether the result carries an OrderId later decides if media and
                    // receive requests go to its StoreId and OrderId or to receiver "1".
                    activityentity = mainActivity.getOrderdetailsFromDb(getActivity(), activityGuid);
                    // A blank id becomes "1", the key this screen then uses for local storage and
                    // for the "Chat_1" receive cursor; each branch reports a different event name
                    // through the helper.
                    if (StringUtils.isBlank(activityGuid)) {
                        activityGuid = "1";
                        mainActivity.appsFlyerEvents(getActivity(), "ask_pharmacist");
                    } else {
                        mainActivity.appsFlyerEvents(getActivity(), "order_chat");
                    }
                    // Only chats opened from order details can be locked by order status; other
                    // chats keep the input enabled and only change the hint.
                    if (isFromOrderDetailsChat) {
                        activityType = "OrderActivity";
                        // orders in status 70 or 80 can no longer be chatted about
                        if (activityentity.OrderStatusId == 70
                                || activityentity.OrderStatusId == 80) {
                            chatbox.setHint(getActivity().getResources().getString(R.string.chat_ended));
                            chatbox.setEnabled(false);
                            EmoteButton.setEnabled(false);
                            attachmentButton.setEnabled(false);

                        } else {
                            chatbox.setEnabled(true);
                            EmoteButton.setEnabled(true);
                            attachmentButton.setEnabled(true);

                        }
                    } else {
                        chatbox.setHint(R.string.askpharmacist);
                    }
                    // Tapping the text box closes the emoji panel and sets the emoji button's icon
                    // to match what the next tap on it will open. Returning false lets the
                    // EditText still take focus, place the cursor and bring up the keyboard.
                    chatbox.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (emojiconslayout.getVisibility() != View.INVISIBLE && emojiconslayout.getVisibility() != View.GONE) {
                                EmoteButton.setBackgroundResource(R.drawable.chat_smile);
                            } else {
                                EmoteButton.setBackgroundResource(R.drawable.keyboard);
                            }
                            emojiconslayout.setVisibility(View.GONE);
                            return false;
                        }
                    });
                    // A restored camera file path takes precedence over the URI kept in
                    // preferences when the camera result is handled in onActivityResult.
                    if (savedInstanceState != null) {
                        mCurrentPhotoPath = savedInstanceState.getString("currentImagePath");
                    }
                    // An escalation only pre-fills the text box with the reason and a follow-up
                    // question and shows the send button; nothing is sent until the user taps
                    // send.
                    if (StringUtils.isNotBlank(escalate) && escalate.equalsIgnoreCase("Escalate")) {
                        escalateReason();
                    }
                    // Stored messages are shown first so the screen is not empty while the network
                    // call runs; when the receive task completes it reloads from local storage
                    // again, by then holding what the server returned.
                    try {
                        GetChatMessagesFromLocalStorage();
                        if (mainActivity.isInternetConnected(getActivity()) && !isLanguageUpdating) {
                            new GetChatWithAdminReciver().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A pull refresh needs a connection; offline, the spinner is stopped at once
                    // and a toast explains why, since no receive task would be started to clear
                    // it.
                    swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh(SwipyRefreshLayoutDirection direction) {
                            if (mainActivity.isInternetConnected(getActivity())) {
                                refresh();
                            } else {
                                if (swipyRefreshLayout != null) {
                                    swipyRefreshLayout.setRefreshing(false);
                                }
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    swipyRefreshLayout.setColorSchemeResources(R.color.AppThemeColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
            // The emoji button toggles between the emoji panel and the soft keyboard. Opening the
            // panel hides the keyboard, sizes the panel to two fifths of the screen height and
            // starts watching for the keyboard height so the panel can later match it; closing it
            // toggles the keyboard back and restores the smile icon.
            EmoteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (emojiconslayout.getVisibility() != View.INVISIBLE && emojiconslayout.getVisibility() != View.GONE) {
                            emojiconslayout.setVisibility(View.GONE);
                            EmoteButton.setBackgroundResource(R.drawable.chat_smile);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, 0);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(parentlayout.getWindowToken(), 0);
                            showEmojiPopUp();
                            checkKeyboardHeight(parentlayout);
                            emojiconslayout.setVisibility(View.VISIBLE);
                            EmoteButton.setBackgroundResource(R.drawable.keyboard);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Puts the emoji grid into the emojicons container through the child fragment manager,
            // passing false for useSystemDefault.
            setEmojiconFragment(false);
            chatActivityId = activityGuid;
            currentChatActivity = ChatFragment1.this;
            Chat_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emojiconslayout.setVisibility(View.GONE);
                }
            });


            chatbox.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
            // From this watcher one of the send and attachment buttons is visible at a time: any
            // text shows send and hides attachment with GONE, and an empty box does the reverse.
            // Clearing the box after a send therefore brings the attachment button back.
            chatbox.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (chatbox.getText().length() > 0) {
                            SendButton.setVisibility(View.VISIBLE);
                            attachmentButton.setVisibility(View.GONE);
                        } else {
                            SendButton.setVisibility(View.GONE);
                            attachmentButton.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // The keyboard's Done action sends through the same click handler as the button;
            // returning false leaves the editor's default handling of the action in place.
            chatbox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        SendButton.performClick();
                    }
                    return false;
                }
            });
            if (Build.VERSION.SDK_INT >= 11) {
                recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    @Override
                    public void onLayoutChange(View v, int newLeft, int newTop, int newRight, int newBottom, int oldLeft,
                                               int oldTop, int oldRight, int oldBottom) {
                        // the list got shorter (keyboard shown), keep the last message visible
                        if (newBottom < oldBottom) {

                            // The scroll is delayed by 100 ms so it runs after the resize has been
                            // laid out. With an empty list the target is -1, and any exception
                            // from the scroll is caught and printed.
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        recyclerView.smoothScrollToPosition(chatMessages.size() - 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 100);
                        }
                    }
                });
            }
            // Shows the attachment sheet with a slide-up animation; layout_hide slides it back
            // down, and onPause hides it without animation.
            attachmentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                    bottomsheet.startAnimation(bottomUp);
                    bottomsheet.setVisibility(View.VISIBLE);
                }
            });

            // Sends typed text optimistically: the message is built, added to the adapter and
            // scrolled into view before any network call, and GetChatWithAdminSender runs only
            // when a connection is present. Offline, the row stays in the list but no request is
            // started from here.
            SendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replayViewLayout.setVisibility(View.GONE);
                    String message = chatbox.getText().toString();
                    DateFormat.format("h:mm a", Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH)).toString();
                    try {
                        StringEscapeUtils.escapeJava(message);
                        initiateOneToOneChat();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The body goes out encrypted by the helper; if encryption throws, the
                        // exception is printed and building of the message continues.
                        encryptMessageBody = mainActivity.getEncryptedText(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ChatMessageEntity chatMessageAdmin = new ChatMessageEntity();
                    try {
                        // A non-empty paretnJsonObject means a reply target was chosen; its whole
                        // JSON text travels in Option2Value under Option1Name "ParentData".
                        if (paretnJsonObject != null && paretnJsonObject.length() > 0) {
                            Log.i("data is", String.valueOf(paretnJsonObject));
                            chatMessageAdmin.Option1Name = "ParentData";
                            chatMessageAdmin.Option2Value = String.valueOf(paretnJsonObject);
                            // The parent message id is read from the "HealthIssueId" key, which
                            // the row-click and reply code write. Any failure here leaves the
                            // message without parent fields, and it is sent as a plain message.
                            chatMessageAdmin.ParentMessageId = Integer.valueOf(paretnJsonObject.get("HealthIssueId").toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    chatMessageAdmin.SenderId = userKeyDetails.getUserid();
                    chatMessageAdmin.SenderName = userKeyDetails.getNickname();
                    // Typed messages pick the receiver by isFromOrderDetailsChat: the order's
                    // store and order id, or receiver "1" with no ActivityId. The media and
                    // receive paths decide instead by whether activityentity.OrderId is non-null.
                    if (isFromOrderDetailsChat) {
                        chatMessageAdmin.ReceiverId = activityentity.StoreId;
                        chatMessageAdmin.ActivityId = activityentity.OrderId;
                    } else {
                        chatMessageAdmin.ReceiverId = "1";
                    }
                    chatMessageAdmin.UserType = "Customer";
                    chatMessageAdmin.APIFor = "SendChat";
                    chatMessageAdmin.LoginType = loginType;
                    chatMessageAdmin.PasswordSalt = userKeyDetails.getPasswordSalt();
                    chatMessageAdmin.MessageBody = encryptMessageBody;
                    chatMessageAdmin.MessageType = "Message";
                    chatMessageAdmin.IsPresistanceRequired = true;

                    try {
                        // The message reaches the adapter before the server has answered. The
                        // reply target is then replaced by an empty object so the next message is
                        // not sent as a reply; if an earlier call in this block throws, that reset
                        // is skipped as well.
                        dbHelper.activitymessgeSize(getActivity(), activityGuid);
                        chatListAdapter.refresh(chatMessageAdmin);
                        recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
                        paretnJsonObject = new JSONObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mainActivity.isInternetConnected(getActivity())) {
                        new GetChatWithAdminSender(chatMessageAdmin).execute();
                    }
                    // Clearing the box fires the text watcher, which swaps the send button back to
                    // the attachment button.
                    chatbox.setText("");
                    latestChat = text_chat;
                }
            });

            // Cancelling a reply hides the preview, drops the stored reply target, empties the
            // text box and hides the keyboard.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("click close button", "yes");
                    replayViewLayout.setVisibility(View.GONE);
                    paretnJsonObject = new JSONObject();
                    chatbox.setText("");
                    try {
                        Iterator<String> keys = paretnJsonObject.keys();
                        while (keys.hasNext()) {
                            paretnJsonObject.remove(keys.next().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(chatbox.getWindowToken(), 0);

                }
            });
            // One callback instance is reused for each action mode this fragment starts.
            actionModeCallback = new ActionModeCallback();
            RelativeLayout layout_hide = rootView.findViewById(R.id.layout_hide);
            final ImageView IV_gallery = rootView.findViewById(R.id.bottom_sheet_gallery);
            ImageView IV_camera = rootView.findViewById(R.id.bottom_sheet_camera);
            ImageView IV_document = rootView.findViewById(R.id.bottom_sheet_document);
            ImageView IV_audio = rootView.findViewById(R.id.bottom_sheet_audio);
            ImageView IV_location = rootView.findViewById(R.id.bottom_sheet_location);
            ImageView IV_contact = rootView.findViewById(R.id.bottom_sheet_contact);

            layout_hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bottomsheet.getVisibility() == View.VISIBLE) {
                        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                        bottomsheet.startAnimation(bottomUp);
                        bottomsheet.setVisibility(View.GONE);
                    }
                }
            });
            // The picker is launched from allPermissionsGranted of an anonymous PickMediaActivity
            // whose checkPermission call follows, and nothing opens when ispermission is false.
            // Below API 19 it asks for images or videos with GET_CONTENT; from 19 up it uses
            // ACTION_PICK for images. The request is started on the host activity, so it reaches
            // this fragment's onActivityResult only if the activity passes it on.
            IV_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickMediaActivity = new PickMediaActivity() {
                        @Override
                        public void allPermissionsGranted(Activity activity, boolean ispermission) {
                            if (ispermission) {
                                isGallery = true;

                                if (Build.VERSION.SDK_INT < 19) {
                                    Intent intent = new Intent();
                                    intent.setType("image/*,video/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    getActivity().startActivityForResult(Intent.createChooser(intent, "Select file to upload "), MedicineMainActivity.SELECT_FILE_GALLERY);
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_PICK);
                                    intent.setType("image/*");
                                    getActivity().startActivityForResult(Intent.createChooser(intent, "Select picture to upload "), MedicineMainActivity.SELECT_FILE_GALLERY);
                                }
                            }
                        }
                    };
                    pickMediaActivity.checkPermission(getActivity(), AppConstant.PERMISSIONS_GALLERY_SINGLE, getResources().getString(R.string.galleryNeverAskAgain));
                }
            });

            // The camera writes into a file created here. Its URI is committed to preferences
            // synchronously so onActivityResult can find the photo even if this fragment is
            // recreated while the camera app is in front.
            IV_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pickMediaActivity = new PickMediaActivity() {
                        @Override
                        public void allPermissionsGranted(Activity activity, boolean ispermission) {
                            if (ispermission) {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    try {
                                        currentImageUri = createImageFile();
                                        SharedPreferences.Editor edit = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
                                        edit.putString("currentImageUri", String.valueOf(currentImageUri));
                                        edit.commit();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    if (Build.VERSION.SDK_INT < 24) {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
                                    } else {
                                        File photo = new File(currentImageUri.getPath());
                                        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photo);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    }
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // resolveActivity returns null when no installed app handles
                                    // the capture intent, and then nothing is started instead of
                                    // failing with ActivityNotFoundException.
                                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        getActivity().startActivityForResult(intent, MedicineMainActivity.SELECT_FILE_CAMERA);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
                    pickMediaActivity.checkPermission(getActivity(), AppConstant.PERMISSIONS_GALLERY_CAMERA, getResources().getString(R.string.galleryNeverAskAgain));
                }
            });
            // Document and audio picking first check that external storage is mounted and show a
            // snackbar otherwise; the result is also kept in isSDPresent for the permission
            // callback.
            IV_document.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSDPresent = android.os.Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED);
                    if (isSDPresent) {
                        getDocumentFromPhone();
                    } else {
                        mainActivity.show_snakbar("Please turn off USB storage or insert your SD card and try again", parentlayout);
                    }
                }
            });
            IV_audio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isSDPresent = android.os.Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED);
                    if (isSDPresent) {
                        isAudio = true;
                        getAudioFromGallery();
                    } else {
                        mainActivity.show_snakbar("Please turn off USB storage or insert your SD card and try again", parentlayout);
                    }
                }
            });
            // The place picker is started on the fragment itself, so its result comes straight to
            // this fragment's onActivityResult under SELECT_PLACE_PICKER. Play services errors are
            // printed and nothing opens.
            IV_location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PlacePicker.IntentBuilder intentBuilder =
                                new PlacePicker.IntentBuilder();
                        Intent intent = intentBuilder.build(getActivity());
                        startActivityForResult(intent, SELECT_PLACE_PICKER);
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
            });
            IV_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Runs even when the reinstall flag skipped the setup. For the general channel, a
        // CheckStatus argument puts AskStatusString in the box and sends it through the send
        // button's click handler, so it follows the same path as a typed message.
        if ((StringUtils.isBlank(activityGuid) || activityGuid.equalsIgnoreCase("1")) && (CheckStatus)) {
            chatbox.setText(AskStatusString);
            SendButton.performClick();
        }
    }

    /**
     * Sends a text message the same way as the send button.
     */
    private void sendAskStatusChat(String message) {
        // Unlike the button handler, this does not hide the reply preview or clear the text box;
        // the encryption, reply data, receiver choice, adapter update and network steps mirror it.
        Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH);

        try {
            encryptMessageBody = mainActivity.getEncryptedText(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ChatMessageEntity chatMessageAdmin = new ChatMessageEntity();
        try {
            if (paretnJsonObject != null && paretnJsonObject.length() > 0) {

                Log.i("data is", String.valueOf(paretnJsonObject));
                chatMessageAdmin.Option1Name = "ParentData";
                chatMessageAdmin.Option2Value = String.valueOf(paretnJsonObject);
                chatMessageAdmin.ParentMessageId = Integer.valueOf(paretnJsonObject.get("HealthIssueId").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        chatMessageAdmin.SenderId = userKeyDetails.getUserid();
        chatMessageAdmin.SenderName = userKeyDetails.getNickname();
        if (isFromOrderDetailsChat) {
            chatMessageAdmin.ReceiverId = activityentity.StoreId;
            chatMessageAdmin.ActivityId = activityentity.OrderId;
        } else {
            chatMessageAdmin.ReceiverId = "1";
        }
        chatMessageAdmin.UserType = "Customer";
        chatMessageAdmin.APIFor = "SendChat";
        chatMessageAdmin.LoginType = loginType;
        chatMessageAdmin.PasswordSalt = userKeyDetails.getPasswordSalt();
        chatMessageAdmin.MessageBody = encryptMessageBody;
        chatMessageAdmin.MessageType = "Message";
        chatMessageAdmin.IsPresistanceRequired = true;

        try {
            dbHelper.activitymessgeSize(getActivity(), activityGuid);
            chatListAdapter.refresh(chatMessageAdmin);
            recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
            paretnJsonObject = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mainActivity.isInternetConnected(getActivity())) {
            new GetChatWithAdminSender(chatMessageAdmin).execute();
        }
    }


    /**
     * PharmacyTime holds a start and an end time joined by "^", which is escaped because split
     * takes a regular expression and a bare ^ is an anchor; for example "9:00 AM^9:00 PM" gives
     * ["9:00 AM", "9:00 PM"]. Fewer than two parts throws here. The status layout is hidden in
     * both cases, and a closed pharmacy adds a dialog.
     */
    private void checkPharmacyAvailability(OrderEntity orderDeatis) {
        if (StringUtils.isNotBlank(orderDeatis.PharmacyTime)) {
            String[] arrayOfTime = orderDeatis.PharmacyTime.split("\\" + "^");
            String startTime = arrayOfTime[0] + " - " + arrayOfTime[1];

            if (checkPharmacyStatus(arrayOfTime)) {
                pharmacyStatusLayout.setVisibility(View.GONE);
            } else {
                pharmacyStatusLayout.setVisibility(View.GONE);
                showAlertDialog();
            }
        }
    }

    /**
     * The dialog is kept in alert11 so its own button can dismiss it. The button colour is set
     * after show() because getButton returns null until the dialog has been created and shown.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.pharmacy_offline_chat));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alert11.dismiss();
            }
        });
        alert11 = builder.create();
        alert11.show();
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                getResources().getColor(R.color.AppThemeColor));
    }

    /**
     * Both times go through parseAndGetTimeInMillis; if the current time is before today's start
     * the text reads "Today at <start>", otherwise "tomorrow at <start>", which includes the hours
     * while the pharmacy is open. Any exception leaves the result null.
     */
    private String getPharmacyStatusInfo(String[] arrayOfTime) {
        String tomorrowStarttime = null;

        try {
            String todayTime = arrayOfTime[0];
            String todayEndTime = arrayOfTime[1];

            long todayendTimeMili = parseAndGetTimeInMillis(todayEndTime);
            long todayStartTimeMili = parseAndGetTimeInMillis(todayTime);

            long currTime = java.util.Calendar.getInstance().getTimeInMillis();

            if (currTime < todayStartTimeMili) {
                tomorrowStarttime = "Today at " + todayTime;
            } else {
                tomorrowStarttime = "tomorrow at " + todayTime;
            }
        } catch (Exception e) {
        }
        return tomorrowStarttime;
    }

    /**
     * Open means strictly after today's start and strictly before today's end. Both bounds sit on
     * the same day, so a window whose end is earlier than its start, such as "8:00 PM^2:00 AM", is
     * never reported as open. Exceptions, such as a missing second part, yield false.
     */
    private boolean checkPharmacyStatus(String[] arrayOfTime) {
        boolean isAvailbale = false;
        try {
            String todayTime = arrayOfTime[0];
            String todayEndTime = arrayOfTime[1];

            long todayendTimeMili = parseAndGetTimeInMillis(todayEndTime);
            long currTime = java.util.Calendar.getInstance().getTimeInMillis();

            if (todayendTimeMili > currTime && currTime > parseAndGetTimeInMillis(todayTime)) {
                isAvailbale = true;
            }
        } catch (Exception e) {
        }
        return isAvailbale;
    }

    /**
     * A time-only pattern parses to that time of day on 1 January 1970 in the default zone; with a
     * UTC default zone "9:30 AM" gives 34,200,000 ms. That offset is added to Util.getToday().
     * Blank or unparsable input adds 0, so the result is Util.getToday() alone.
     */
    private long parseAndGetTimeInMillis(String timeToParse) {
        long dateL = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);

            if (StringUtils.isNotBlank(timeToParse)) {
                Date date = dateFormat.parse(timeToParse);
                dateL = date.getTime();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return dateL + Util.getToday();
    }

    /**
     * Reads the per-conversation flag "Chat_FirstBackendHit_<activityGuid>" from preferences; it
     * is false when absent or when the read throws.
     */
    private boolean IsBackendHitted(String activityGuid) {
        boolean isFirstBackendHit = false;
        try {
            isFirstBackendHit = app_preference.getBoolean("Chat_FirstBackendHit_" + activityGuid, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFirstBackendHit;
    }

    /**
     * Only RESULT_OK results are handled; cancelled or failed results return without reaching
     * super. Each branch turns its result into a file path or a place and hands it to SendButton
     * or saveLocation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MedicineMainActivity.SELECT_FILE_GALLERY) {
                try {
                    // The first decode only reads the bounds, so bitmap stays null here; length is
                    // the file size in KB and later picks the JPEG quality.
                    selectedImageUri = data.getData();
                    imagePath = getRealPathFromURI(selectedImageUri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                    File file = new File(imagePath);
                    long length = file.length();
                    length = length / 1024;
                    int imageHeight = options.outHeight;
                    int imageWidth = options.outWidth;
                    int inSampleSize;

                    // The sample size comes from the bounds. For a height of 1000 and width of 800
                    // the first band matches, the halves are 500 and 400, both above 400 and 350,
                    // so the size is 4. BitmapFactory rounds a sample size down to a power of two,
                    // so the 7 and 11 branches decode like 4 and 8.
                    if ((imageHeight > 400 && imageHeight < 1200)
                            || (imageWidth > 250 && imageWidth < 656)) {
                        int halfHeight = imageHeight / 2;
                        int halfWidth = imageWidth / 2;
                        if ((halfHeight / 1) > 400 && (halfWidth / 1) > 350) {
                            inSampleSize = 4;
                        } else {
                            inSampleSize = 2;
                        }
                    } else if ((imageHeight > 1200 && imageHeight < 2500)
                            || (imageWidth > 656 && imageWidth < 1400)) {
                        int halfHeight = imageHeight / 2;
                        int halfWidth = imageWidth / 2;
                        if ((halfHeight / 1) > 1200 && (halfWidth / 1) > 656) {
                            inSampleSize = 7;
                        } else {
                            inSampleSize = 4;
                        }
                    } else if (imageHeight > 2500 || imageWidth > 1400) {
                        int halfHeight = imageHeight / 2;
                        int halfWidth = imageWidth / 2;
                        if ((halfHeight / 1) > 1200 && (halfWidth / 1) > 656) {
                            inSampleSize = 11;
                        } else {
                            inSampleSize = 7;
                        }
                    } else {
                        inSampleSize = 1;
                    }
                    options = new BitmapFactory.Options();
                    options.inSampleSize = inSampleSize;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);
                    // The message name is the last path segment, e.g. "/storage/x/IMG_1.jpg" gives
                    // "IMG_1.jpg"; SendButton maps its extension to the stored file type.
                    String message = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Larger files get a harsher JPEG quality: a 300 KB file falls in the over-250
                    // band and is compressed at 30, one of 80 KB at 60.
                    if (length > 500) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
                    } else if (length > 400) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 15, stream);
                    } else if (length > 250) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    } else if (length > 100) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                    }
                    imageInByte = stream.toByteArray();
                    int size = imageInByte.length;
                    // SendButton receives the path as well as the decoded image; its image steps
                    // read the file again from that path.
                    SendButton(bitmap, imageInByte, message, imagePath);
                } catch (Exception e) {
                    // Any failure while decoding or compressing shows a snackbar and sends
                    // nothing; running out of memory shows its own message.
                    mainActivity.show_snakbar("Internal Error", parentlayout);
                } catch (OutOfMemoryError ome) {
                    mainActivity.show_snakbar("Out of memory", parentlayout);
                }
            } else if (requestCode == MedicineMainActivity.SELECT_FILE_CAMERA) {
                try {
                    // The camera URI is read back from preferences because fields may not survive
                    // while the camera app was in front. The media scan broadcast goes first so
                    // the new photo shows up in gallery apps.
                    app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    currentImageUri = Uri.parse(app_preference
                            .getString("currentImageUri", ""));
                    galleryAddPic();
                    // The path captured by createImageFile, or restored from saved state, is
                    // preferred; otherwise the path of the stored file URI is used.
                    if (mCurrentPhotoPath == null) {
                        imagePath = currentImageUri.getPath();
                    } else {
                        imagePath = mCurrentPhotoPath;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A fixed sample size of 8 decodes at an eighth of each side, e.g. 4000x3000
                    // becomes 500x375, before a quality-70 JPEG is made.
                    options.inSampleSize = 8;
                    bitmap = BitmapFactory.decodeFile(imagePath, options);

                    String actualFileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    imageInByte = stream.toByteArray();

                    SendButton(bitmap, imageInByte, actualFileName, imagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ome) {
                    mainActivity.show_snakbar("Out of memory", parentlayout);
                }
            } else if (requestCode == REQUEST_PICK_FILE) {
                try {
                    selectedImageUri = data.getData();
                    // From API 19 the content URI is resolved through getRealPathFromURI; earlier
                    // versions use the URI's path directly.
                    if (Build.VERSION.SDK_INT >= 19) {
                        imagePath = getRealPathFromURI(selectedImageUri);
                    } else {
                        imagePath = data.getData().getPath();
                    }

                    String message = imagePath.substring(imagePath.lastIndexOf("/") + 1);
                    // Only the listed document extensions continue; a file with any other
                    // extension is dropped here without a message to the user.
                    if (message.endsWith("pdf") ||
                            message.endsWith("doc") ||
                            message.endsWith("docx") ||
                            message.endsWith("ppt") ||
                            message.endsWith("pptx") ||
                            message.endsWith("xls") ||
                            message.endsWith("xlsx") ||
                            message.endsWith(".txt")) {
                        imageInByte = FileUtils.readFileToByteArray(new File(imagePath));
                        Log.i("f-imagepath", "image path" + imagePath);
                        Log.i("f-imagepath", "actual filename" + message);
                        SendButton(bitmap, imageInByte, message, imagePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError ome) {
                    mainActivity.show_snakbar("Out of memory", parentlayout);
                }
            } else if (requestCode == SELECT_PLACE_PICKER) {
                // The place's name, address and coordinates are joined by saveLocation into one
                // message body.
                Place place = PlacePicker.getPlace(data, getActivity());
                place.getName();
                place.getAddress();
                Log.i("place", "complete address" + place.getName() + "/" + place.getAddress() + "/" + place.getLatLng());
                saveLocation(place.getName().toString(), place.getAddress().toString(), place.getLatLng().toString());
            } else if (requestCode == SELECT_FILE_AUDIO) {
                selectedImageUri = data.getData();
                imagePath = getRealPathFromURI(selectedImageUri);
                Log.i("tag", "selected image uri" + selectedImageUri);
                Log.i("tag", "image path" + imagePath);
                String message = imagePath.substring(imagePath.lastIndexOf("/") + 1);

                // Audio has no image data, so SendButton gets null for both; its extension mapping
                // turns .mp3, .ogg, .m4a, .amr and .3gpp into an .mp3 name.
                SendButton(null, null, message, imagePath);
            } else if (requestCode == SELECT_CONTACT_PICKER) {
                Log.i("tag", "come form share contacts" + data);
                Log.i("tag", "come form share contacts" + data.getSerializableExtra("dataobj"));

                // The contact picker returns a list of string maps under "dataobj"; each entry is
                // passed to saveContact in order.
                if (data != null) {
                    if (data.getSerializableExtra("dataobj") != null) {
                        List<HashMap<String, String>> ls = (List<HashMap<String, String>>) data.getSerializableExtra("dataobj");
                        if (ls != null && ls.size() > 0) {
                            for (int i = 0; i < ls.size(); i++) {
                                saveContact(ls.get(i));
                            }
                        }
                    }
                }
            } else {
                // super only sees results that are OK but whose request code none of the branches
                // above matched.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reads the DATA column of the first row for the URI through the activity's managedQuery,
     * which also ties the cursor to the activity's lifecycle.
     */
    public String getAudioPath(Uri uri) {
        String[] data = {MediaStore.Audio.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, data, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Turns a content URI into a filesystem path. Document URIs from the external storage,
     * downloads and media providers each get their own lookup, and other URIs are queried for the
     * DATA column directly; any exception returns the empty string.
     */
    private String getRealPathFromURI(Uri uri) {
        String filePath = "";
        try {
            boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

            String column = MediaStore.Images.Media.DATA;

            String[] projection = {column};


            // DocumentProvider
            if (isKitKat && DocumentsContract.isDocumentUri(getActivity(), uri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    // External storage document ids look like "primary:Download/a.pdf": the volume
                    // before the colon and the relative path after it, giving "<external
                    // storage>/Download/a.pdf". Ids for other volumes are also resolved under the
                    // primary storage directory.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                    } else {
                        File primaryExternalStorage = Environment.getExternalStorageDirectory();
                        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
                        if (secondaryStorages == null || secondaryStorages.length() == 0) {
                            // device doesn't have a SDcard slot
                            secondaryStorages = System.getenv("EXTERNAL_SDCARD_STORAGE");
                        }
                        filePath = primaryExternalStorage + "/" + split[1];
                    }
                } else if (isDownloadsDocument(uri)) {

                    final String documentId = DocumentsContract.getDocumentId(uri);

                    final String[] split = documentId.split(":");

                    final String type = split[0];

                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    Cursor cursor = getActivity().getContentResolver().query(contentUri, projection, null, null, null);
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                } else if (isMediaDocument(uri)) {
                    // Media ids look like "image:42"; the part before the colon picks the images,
                    // video or audio table and the part after it is the _id to match. Another type
                    // leaves the cursor null, which ends in the outer catch and an empty result.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    // Each media type is filtered by the document's _id.
                    final String selection1 = "_id=?";
                    final String[] selectionArgs1 = new String[]{
                            split[1]
                    };

                    Uri contentUri = null;

                    Cursor cursor = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        cursor = getActivity().getContentResolver().query(contentUri, projection, selection1, selectionArgs1, null);
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        cursor = getActivity().getContentResolver().query(contentUri, projection, selection1, selectionArgs1, null);
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        cursor = getActivity().getContentResolver().query(contentUri, projection, selection1, selectionArgs1, null);
                    }

                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            } else {
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                if (cursor == null) {
                    filePath = uri.getPath();
                } else {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Scales so the width becomes maxSize and the height keeps the aspect ratio: 1000x500 with
     * maxSize 500 has ratio 2.0 and becomes 500x250.
     */
    private Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 0) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Entry point for picked or captured media. It names the file from a timestamp and the source
     * extension, saves a local copy of images, builds a "Picture" message, adds it to the list
     * and, when online, starts uploadFilesMethod; an unsupported extension stops with a snackbar
     * before anything is shown.
     */
    public void SendButton(Bitmap bitmap, byte[] imageInByte,
                           String actualFileName, String filePath) {
        try {
            Base64.encodeToString(imageInByte, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored name is "ZM" plus the current time as fourteen digits, year to second,
        // followed by the mapped extension; two sends in the same second get the same name.
        final String tempFileName = "ZM" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // Extension mapping: images become .jpg, the listed office and text formats keep their
        // extension, video and the recorder's .3gp become .mp4, and the listed audio formats
        // become .mp3. The checks run on the source name, so "clip.avi" is stored as
        // "ZM<time>.mp4".
        if (!actualFileName.endsWith("jpg") && !actualFileName.endsWith("jpeg") && !actualFileName.endsWith("png") && !actualFileName.endsWith("gif")) {
            if (actualFileName.endsWith("pdf")) {
                this.filename = tempFileName + ".pdf";
            } else if (actualFileName.endsWith("doc")) {
                this.filename = tempFileName + ".doc";
            } else if (actualFileName.endsWith("docx")) {
                this.filename = tempFileName + ".docx";
            } else if (actualFileName.endsWith("txt")) {
                this.filename = tempFileName + ".txt";
            } else if (actualFileName.endsWith("ppt")) {
                this.filename = tempFileName + ".ppt";
            } else if (actualFileName.endsWith("pptx")) {
                this.filename = tempFileName + ".pptx";
            } else if (actualFileName.endsWith("xls")) {
                this.filename = tempFileName + ".xls";
            } else if (actualFileName.endsWith("xlsx")) {
                this.filename = tempFileName + ".xlsx";
            } else if (actualFileName.endsWith(".mp4")) {
                this.filename = tempFileName + ".mp4";
            } else if (actualFileName.endsWith(AUDIO_RECORDER_FILE_EXT_3GP)) {
                this.filename = tempFileName + ".mp4";
            } else if (actualFileName.endsWith(".avi")) {
                this.filename = tempFileName + ".mp4";
            } else if (actualFileName.endsWith(".mkv")) {
                this.filename = tempFileName + ".mp4";
            } else if (actualFileName.endsWith(".mp3")) {
                this.filename = tempFileName + ".mp3";
            } else if (actualFileName.endsWith(".ogg")) {
                this.filename = tempFileName + ".mp3";
            } else if (actualFileName.endsWith(".m4a")) {
                this.filename = tempFileName + ".mp3";
            } else if (actualFileName.endsWith(".amr")) {
                this.filename = tempFileName + ".mp3";
            } else if (actualFileName.endsWith(".3gpp")) {
                this.filename = tempFileName + ".mp3";
            } else {
                mainActivity.show_snakbar("File format not supported", parentlayout);
                return;
            }
        } else {
            this.filename = tempFileName + ".jpg";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        Log.i("filename", "filename is" + this.filename);
        Log.i("imagepath", "imagepath is" + imagePath);

        // Only image names produce a local saved copy here: compressImage shrinks the file and the
        // helper's SaveImageGallery returns where it was stored. A failure leaves the path empty,
        // so the upload falls back to the source file.
        String localSavedPath = "";
        try {
            Bitmap myBitmap1 = null;
            if (this.filename.endsWith(".jpg") || this.filename.endsWith
                    (".png") || this.filename.endsWith(".jpeg") || this.filename.endsWith(".gif")) {
                myBitmap1 = compressImage(filePath);
                localSavedPath = mainActivity.SaveImageGallery(myBitmap1, null,
                        this.filename, filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            localSavedPath = "";
        }
        final ChatMessageEntity chatMessageAdmin = new ChatMessageEntity();
        chatMessageAdmin.SenderId = userKeyDetails.getUserid();
        chatMessageAdmin.SenderName = userKeyDetails.getNickname();
        if (activityentity.OrderId != null) {
            chatMessageAdmin.ReceiverId = activityentity.StoreId;
            chatMessageAdmin.ActivityId = activityentity.OrderId;
        } else {
            chatMessageAdmin.ReceiverId = "1";
        }
        // Each message built here, image, document or audio, is sent with MessageType "Picture";
        // the body or path tells the kinds apart.
        chatMessageAdmin.MessageType = "Picture";
        chatMessageAdmin.UserType = "Customer";
        chatMessageAdmin.APIFor = "SendChat";
        chatMessageAdmin.LoginType = loginType;
        chatMessageAdmin.PasswordSalt = userKeyDetails.getPasswordSalt();
        try {
            if (this.filename.endsWith(".jpg") || this.filename.endsWith(
                    ".png") || this.filename.endsWith(".jpeg") || this.filename.endsWith(".gif")) {

                // Images start with MediaUploadStatus 1 and carry a Base64 JPEG of the source file
                // in ChatPictureBinary, reused as the thumbnail. APIFor is switched to
                // "ChatPicture" for the upload; uploadFilesMethod sets it back to "SendChat" for
                // the second request.
                chatMessageAdmin.MediaUploadStatus = 1;
                // For images the message body is the local copy's path under the RalriMex Images
                // folder on external storage. The server copy's path arrives later as ImagePath.
                chatMessageAdmin.MessageBody = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Images/" + this.filename;
                chatMessageAdmin.ChatPictureBinary = convertOriginaImageToBinary(filePath);
                chatMessageAdmin.MimeType = "image/jpg";

                try {
                    // SeoFilename is the stored name without its extension, e.g. "ZM<time>.jpg"
                    // gives "ZM<time>".
                    chatMessageAdmin.SeoFilename = filename.split("\\.")[0];
                } catch (Exception e) {
                    if (filename.endsWith(".jpg")) {
                        chatMessageAdmin.SeoFilename = filename.replace(".jpg", "");
                    } else if (filename.endsWith(".png")) {
                        chatMessageAdmin.SeoFilename = filename.replace(".png", "");
                    }
                }
                chatMessageAdmin.PictureType = "Chat_Mobile";
                chatMessageAdmin.APIFor = "ChatPicture";
                chatMessageAdmin.LoginType = loginType;
                chatMessageAdmin.ThumbNailBinary = chatMessageAdmin.ChatPictureBinary;


            }
            if (filename.endsWith(".doc") || filename.endsWith(".pdf")
                    || filename.endsWith(".docx") || filename.endsWith(".txt") || filename.endsWith(".ppt") ||
                    filename.endsWith(".pptx") || filename.endsWith(".xls") ||
                    filename.endsWith(".xlsx")) {
                try {
                    // Documents are copied byte for byte into the RalriMex Documents folder, and
                    // that local path becomes the message body. Any read or copy failure leaves
                    // the body unset but still sends the message.
                    final byte[] documentBytes = FileUtils.readFileToByteArray(new File(filePath));
                    mainActivity.SaveImageGallery(null, documentBytes, filename, filePath);
                    chatMessageAdmin.ImagePath = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Documents/" + this.filename;
                    Log.i("media path", "media path" + chatMessageAdmin.ImagePath);
                    chatMessageAdmin.MediaUploadStatus = 1;
                    chatMessageAdmin.MessageBody = Environment.getExternalStorageDirectory().toString() + "/RalriMex/RalriMex Documents/" + this.filename;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The time is stored as .NET ticks: milliseconds times 10,000 gives 100-nanosecond units,
        // and 621355968000000000 is the tick count at the Unix epoch. For example, nowMillis = 1,000 ms
        // gives 1,000 × 10,000 + 621,355,968,000,000,000 = 621,355,968,010,000,000. MessageTime
        // and MessageTimeInLong carry the same tick string, and MessageTimeInDate holds the day
        // alone as dd/MM/yyyy in the default time zone.
        long nowMillis = System.currentTimeMillis();
        // message time in .NET ticks
        chatMessageAdmin.MessageTimeInLong = String.valueOf(nowMillis * 10000 + 621355968000000000l);
        chatMessageAdmin.MessageTime = chatMessageAdmin.MessageTimeInLong;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String times = dateFormat.format(new Date(nowMillis));
        chatMessageAdmin.MessageTimeInDate = times;
        Log.i("filename before", "filename" + filename);
        Log.i("filename before", "filepath" + filePath);
        Log.i("filename after save ",
                "filename" + localSavedPath);
        // Offline, the message is marked for persistence and gets MediaUploadStatus 2, the same
        // value the upload failure paths set, and no upload starts.
        if (!mainActivity.isInternetConnected(getActivity())) {
            chatMessageAdmin.IsPresistanceRequired = true;
            chatMessageAdmin.MediaUploadStatus = 2;

        }

        // This position is taken before the adapter refresh below, from the list size at that
        // moment.
        chatMessageAdmin.chatItemPosition = chatMessages.size() - 1;

        try {
            chatbox.setText("");
            chatListAdapter.refresh(chatMessageAdmin);
            recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
            String BinaryPath;
            // Only images produce a local saved copy. Documents and audio upload straight from the
            // original filePath.
            if (localSavedPath.isEmpty()) {
                BinaryPath = filePath;
            } else {
                BinaryPath = localSavedPath;
            }
            if (mainActivity.isInternetConnected(getActivity())) {
                uploadFilesMethod(chatMessageAdmin, filename, BinaryPath, getActivity(), 0, chatMessages.size() - 1);
            } else {
                chatMessageAdmin.IsPresistanceRequired = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads in two requests. UploadingMediaImageFile posts the message with its binaries; a
     * reply containing "Success" supplies the server's Id and ImagePath, after which the binaries
     * are dropped and the record is posted again as "SendChat" through PersistMessagesNew. Only
     * when that also succeeds is the message stored locally with MediaUploadStatus 3; either
     * failure marks the row with status 2 and shows its local path.
     */
    public void uploadFilesMethod(ChatMessageEntity chatMessage, String finalFileName, String filePath,
                                  Context context, long mappedMessageId,
                                  int chatItemPosition) {
        // chatMessageHashMap is static and keyed by the message time, which the failure paths
        // below look the position up by. The file path is kept with the message as MediaPath.
        chatMessageHashMap.put(chatMessage.MessageTime, chatItemPosition);
        chatMessage.MediaPath = filePath;

        UploadingMediaImageFile uploadingMediaFile = new UploadingMediaImageFile(chatMessage) {
            @Override
            public void onResponseReceived(String responseBody) {
                Log.i("bannerDtos is", "bannerDtos" + responseBody);
                // A blank body, or one without "Success", counts as failure: the row found through
                // chatMessageHashMap gets status 2 and its local MediaPath as the body, is
                // redrawn, and the pending media fields are cleared.
                if (StringUtils.isBlank(responseBody) || !responseBody.contains("Success")) {
                    Toast.makeText(getActivity(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                    int chatItemPosition = Integer.parseInt(chatMessageHashMap.get(chatMessage.MessageTime).toString());
                    chatMessages.get(chatItemPosition).MediaUploadStatus = 2;
                    chatMessages.get(chatItemPosition).MessageBody = chatMessage.MediaPath;
                    chatListAdapter.notifyItemChanged(chatItemPosition);
                    Toast.makeText(context, "Uploading Failed", Toast.LENGTH_LONG).show();
                    imageInByte = null;
                    bitmap = null;
                    imagePath = null;
                } else {
                    try {
                        JSONObject chatResponseObj = new JSONObject(responseBody);
                        // The literal string "null" is treated like a missing Id, so MediaId and
                        // ImagePath stay unset.
                        if (chatResponseObj.has("Id") && !"null".equals(chatResponseObj.getString("Id"))) {
                            chatMessage.MediaId = chatResponseObj.getString("Id");
                            chatMessage.ImagePath = chatResponseObj.getString("ImagePath");
                        }
                        chatMessage.SenderId = userKeyDetails.getUserid();
                        if (activityentity.OrderId != null) {
                            chatMessage.ReceiverId = activityentity.StoreId;
                            chatMessage.ActivityId = activityentity.OrderId;
                        } else {
                            chatMessage.ReceiverId = "1";
                        }
                        // Dropping both binaries keeps the second request to metadata and the
                        // server's ImagePath instead of sending the Base64 image again.
                        chatMessage.ThumbNailBinary = null;
                        chatMessage.ChatPictureBinary = null;
                        chatMessage.UserType = "Customer";
                        chatMessage.APIFor = "SendChat";
                        chatMessage.LoginType = loginType;
                        chatMessage.MessageType = "Picture";
                        chatMessage.PasswordSalt = userKeyDetails.getPasswordSalt();
                        gson = new GsonBuilder().disableHtmlEscaping().create();
                        String messageJson = gson.toJson(chatMessage);
                        new PersistMessagesNew(messageJson, getActivity(), 0) {
                            @Override
                            public void onResponseReceived(String result, long mappedmsgId) {
                                try {
                                    // Either "Success" or "Sent" in the reply counts as persisted.
                                    if ((result != null && result.contains("Success")) || result.contains("Sent")) {
                                        JSONObject resultObj = new JSONObject(result);
                                        // This request returns the message id under
                                        // "HealthIssueId", whereas the text send reads "Id".
                                        if (resultObj.has("HealthIssueId") && !"null".equals(resultObj.getString("HealthIssueId"))) {
                                            chatMessage.MessageId = resultObj.getString("HealthIssueId");
                                        }
                                        chatMessage.TimeStamp = mainActivity.getCurrentTime(getActivity());
                                        // ActivityId is overwritten with activityGuid, the same id
                                        // this screen passes to getAdminChatActivityMessages,
                                        // rather than the order id sent to the server.
                                        chatMessage.ActivityId = activityGuid;
                                        chatMessage.CreatedOnUtc = chatMessage.TimeStamp;
                                        chatMessage.MediaUploadStatus = 3;
                                        mainActivity.addsendermessaget(getActivity(), chatMessage);
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                                        int chatItemPosition = Integer.parseInt(chatMessageHashMap.get(chatMessage.MessageTime).toString());
                                        chatMessages.get(chatItemPosition).MediaUploadStatus = 2;
                                        chatMessages.get(chatItemPosition).MessageBody = chatMessage.MediaPath;
                                        chatListAdapter.notifyItemChanged(chatItemPosition);
                                        Toast.makeText(context, "Uploading Failed", Toast.LENGTH_LONG).show();
                                        imageInByte = null;
                                        bitmap = null;
                                        imagePath = null;
                                    }
                                    // Whatever the outcome, the list is reloaded from local
                                    // storage and handed to the adapter, so the view shows what
                                    // local storage now holds.
                                    chatMessages = mainActivity.getAdminChatActivityMessages(getActivity(), activityGuid);
                                    chatListAdapter.refreshAll(chatMessages);
                                    recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
                                } catch (Exception e) {
                                }
                            }
                        }.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        uploadingMediaFile.execute();
    }

    private int getReloadItem(int serverResponseId) {
        int chatItemPosition = 0;
        Set<Integer> keys = chatMessageHashMap.keySet();
        for (int i : keys) {
            if (i == serverResponseId) {
                System.out.println(chatMessageHashMap.get(i));
                chatItemPosition = Integer.parseInt(chatMessageHashMap.get(i).toString());
            }
        }
        return chatItemPosition;
    }

    private void removeItemFromChatMessageMap(int mChatItemPosition) {
        Set<Integer> keys = null;
        if (chatMessageHashMap != null) {
            keys = chatMessageHashMap.keySet();
            for (int i : keys) {
                if (i == mChatItemPosition) {
                    System.out.println(chatMessageHashMap.get(i));

                    chatMessageHashMap.remove(i);
                    Log.i("tag", "after upload map" + chatMessageHashMap);
                }
            }
        }
    }

    /**
     * Builds a location message whose encrypted body is "<name>#<address>#<lat/lng>.map"; the
     * reply preview recognises the ".map" suffix and shows the part before the first "#". It is
     * written to local storage with addChatMessageToDB and added to the list; this method starts
     * no upload or send request.
     */
    private void saveLocation(String placeName, String address, String latlng) {
        final ChatMessageEntity chatMessageAdmin = new ChatMessageEntity();
        chatMessageAdmin.ActivityId = activityGuid;
        chatMessageAdmin.SenderId = userKeyDetails.getUserid();
        if (activityGuid != null) {
            chatMessageAdmin.ReceiverId = customerId;
            chatMessageAdmin.ActivityId = activityGuid;
        }
        chatMessageAdmin.UserType = "Pharmacy";
        chatMessageAdmin.APIFor = "SendChat";
        chatMessageAdmin.LoginType = loginType;
        chatMessageAdmin.MessageType = "Picture";
        chatMessageAdmin.ImagePath = "";
        long nowMillis = System.currentTimeMillis();
        chatMessageAdmin.MessageTimeInLong = String.valueOf(nowMillis * 10000 + 621355968000000000l);
        chatMessageAdmin.MessageTime = chatMessageAdmin.MessageTimeInLong;
        chatMessageAdmin.MessageBody = mainActivity.getEncryptedText(placeName + "#" + address + "#" + latlng + ".map");
        if (chatMessages != null) {
            chatMessageAdmin.chatItemPosition = chatMessages.size() - 1;
        }
        Log.i("message json", "messag json is" + gson.toJson(chatMessageAdmin));
        mainActivity.addChatMessageToDB(getActivity(), chatMessageAdmin);
        chatbox.setText("");
        dbHelper.activitymessgeSize(getActivity(), activityGuid);
        chatListAdapter.refresh(chatMessageAdmin);
        recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
    }


    /**
     * Inserts the bitmap into the MediaStore images table with the title "Title" and parses the
     * content URI string that the insert returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = android.provider.MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Same managedQuery lookup as getAudioPath, reading the images DATA column of the first row.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * replace rather than add, so calling this again swaps the grid instead of stacking a second
     * one in the container; the child manager ties the grid's lifecycle to this fragment.
     */
    private void setEmojiconFragment(boolean useSystemDefault) {
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * Converts a code point to its string: 0x1F600 lies above the 16-bit range and becomes a
     * two-char surrogate pair, while 0x263A stays a single char.
     */
    public String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    public void scroll(int resourceId) {
        recyclerView.smoothScrollToPosition(resourceId);
    }

    /**
     * An icon tap starts the action mode if none is active and then toggles that row, the same
     * steps as enableActionMode.
     */
    @Override
    public void onIconClicked(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onIconImportantClicked(int position) {

    }

    /**
     * A row tap only toggles selection while something is already selected; otherwise it just
     * redraws the list. With one row selected, that row becomes the reply target in
     * paretnJsonObject; with several, menu items 0 and 2 are hidden, and with none the target is
     * cleared.
     */
    @Override
    public void onMessageRowClicked(int position) {
        if (chatListAdapter.getSelectedItemCount() > 0) {
            enableActionMode(position);
        } else {
            chatListAdapter.notifyDataSetChanged();
        }
        int CountSelected = chatListAdapter.getSelectedItemCount();
        if (CountSelected > 1) {
            actionMode.getMenu().getItem(0).setVisible(false);
            actionMode.getMenu().getItem(2).setVisible(false);
        } else if (CountSelected == 1) {
            if (actionMode != null)
                actionMode.getMenu().getItem(0).setVisible(true);
            paretnJsonObject = new JSONObject();
            SparseBooleanArray selectedItems = chatListAdapter.getSelectedItemsListData();
            try {
                int selectedPosition = selectedItems.keyAt(0);
                ChatMessageEntity selectedMessage = chatMessages.get(selectedPosition);
                String Mesggebody = selectedMessage.MessageBody + "\n";
                // The target records id, time, sender, type and the list position as a string,
                // e.g. "5"; text messages keep their body, other types store ImagePath as both
                // ImagePath and MessageBody.
                paretnJsonObject.put("HealthIssueId", selectedMessage.MessageId);
                paretnJsonObject.put("MessageTime", selectedMessage.TimeStamp);
                if (selectedMessage.MessageType.equalsIgnoreCase("Message")) {
                    paretnJsonObject.put("MessageBody", selectedMessage.MessageBody);
                } else {
                    paretnJsonObject.put("ImagePath", selectedMessage.ImagePath);
                    paretnJsonObject.put("MessageBody", selectedMessage.ImagePath);
                }
                paretnJsonObject.put("MessageSenderId", selectedMessage.SenderId);
                paretnJsonObject.put("MessageType", selectedMessage.MessageType);
                paretnJsonObject.put("MessageSenderName", selectedMessage.SenderName);
                paretnJsonObject.put("Position", "" + selectedPosition);
                String label = paretnJsonObject.get("MessageBody").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            paretnJsonObject = new JSONObject();
        }


        // Once the selection is empty, item 0 is shown again for the next time the menu appears.
        if (actionMode != null && chatListAdapter.getSelectedItemCount() == 0)
            actionMode.getMenu().getItem(0).setVisible(true);

    }


    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Emptying the selection finishes the mode, which runs onDestroyActionMode to clear selections
     * and null actionMode; otherwise the title shows the count and invalidate asks the callback to
     * prepare the menu again.
     */
    private void toggleSelection(int position) {
        chatListAdapter.toggleSelection(position);
        int count = chatListAdapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * A long press starts or extends the selection, reloads the list from storage and, for a
     * single selection, trims the menu: bodies ending in .jpg, .png or .jpeg hide items 1 and 2,
     * other messages hide item 2. A null body falls back to ImagePath for that check.
     */
    @Override
    public void onRowLongClicked(int position) {
        try {
            enableActionMode(position);
            chatMessages = mainActivity.getAdminChatActivityMessages(getActivity(), activityGuid);
            if (chatListAdapter.getSelectedItemCount() <= 1) {
                ChatMessageEntity entity = chatMessages.get(position);
                String message = "";
                if (entity.MessageBody != null) {
                    message = entity.MessageBody;
                } else {
                    message = entity.ImagePath;
                }
                if (message.endsWith(".jpg") ||
                        message.endsWith(".png") ||
                        message.endsWith(".jpeg")) {
                    actionMode.getMenu().getItem(1).setVisible(false);
                    actionMode.getMenu().getItem(2).setVisible(false);
                } else {
                    actionMode.getMenu().getItem(2).setVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list view from local storage with a new adapter over the freshly read messages,
     * a fresh layout manager and a scroll to the last row; selection state held by a previous
     * adapter is not carried over. Because this runs on creation, on resume and after a server
     * fetch, the divider is added only while none is present, or dividers would pile up.
     */
    public void GetChatMessagesFromLocalStorage() {
        try {
            chatMessages = mainActivity.getAdminChatActivityMessages(getActivity(), activityGuid);
            ArrayList<String> senderIds = new ArrayList<String>();
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            for (ChatMessageEntity entity : chatMessages) {
                // Distinct non-blank sender ids are gathered in first-seen order, with the map
                // used to skip repeats.
                if (StringUtils.isNotBlank(entity.SenderId) && (!map.containsKey(entity.SenderId))) {
                    senderIds.add(entity.SenderId);
                    map.put(entity.SenderId, true);
                }
            }
            chatListAdapter = new ChatListAdapter1(getActivity(), this, chatMessages, activityGuid, previousScreen, activityGuid, this);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            if (recyclerView.getItemDecorationCount() == 0) {
                RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
                recyclerView.addItemDecoration(dividerItemDecoration);
            }
            recyclerView.setAdapter(chatListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.scrollToPosition(chatMessages.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one message to the adapter and scrolls to it, then tags it with this conversation's
     * id and updates its notification record in the database. A null message is ignored.
     */
    public void updateScreenFromReceiver(final ChatMessageEntity chatMessageEntity) {
        if (chatMessageEntity != null) {
            try {
                chatListAdapter.refresh(chatMessageEntity);
                recyclerView.scrollToPosition(chatListAdapter.getItemCount() - 1);
                chatMessageEntity.ActivityGuid = activityGuid;
                chatMessageEntity.ActivityId = activityGuid;
                dbHelper.updateChatNotificationMessage(chatMessageEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showDownloadedDocumentFile(File pathName) {
        String fileExtension
                = MimeTypeMap.getFileExtensionFromUrl(pathName.getName());

        String mimeType
                = MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(
                        fileExtension);

        if (mimeType == null)
            mimeType = "*/*";

        Intent intentDocument = new Intent(Intent.ACTION_VIEW);
        intentDocument.setDataAndType(Uri.fromFile(pathName), mimeType);
        intentDocument.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        Intent intentOpenFile = Intent.createChooser(
                intentDocument,
                "Open File");
        try {
            startActivity(intentOpenFile);
        } catch (ActivityNotFoundException e) {
            mainActivity.show_snakbar("Please install proper document reader in your device to open this file", parentlayout);
        }
    }

    /**
     * The extension is everything after the first dot of the name, e.g. "photo.jpg" gives "jpg"
     * and "image/jpeg". No chooser is shown here, unlike the document path.
     */
    protected void showDownloadedImageFile(File outputFile) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String mimeType
                = MimeTypeMap
                .getSingleton()
                .getMimeTypeFromExtension(
                        outputFile.getName().substring(outputFile.getName().indexOf(".") + 1).toLowerCase());
        intent.setDataAndType(Uri.fromFile(outputFile), mimeType);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            mainActivity.show_snakbar("Please install proper document reader in your device to open this file", parentlayout);
        }
    }

    /**
     * Creates an empty .jpg named from the current time in the public Pictures folder, or in DCIM
     * when Pictures does not exist; createTempFile inserts random digits between prefix and suffix
     * so repeated names stay distinct. The absolute path is also stored in mCurrentPhotoPath for
     * the camera result.
     */
    private Uri createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        File mediaStorageDir;
        File image1 = null;
        mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (mediaStorageDir.exists()) {
            image1 = File.createTempFile(
                    timeStamp,  /* prefix */
                    ".jpg",         /* suffix */
                    mediaStorageDir      /* directory */
            );
        } else {
            mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (mediaStorageDir.exists()) {
                image1 = File.createTempFile(
                        timeStamp,  /* prefix */
                        ".jpg",         /* suffix */
                        mediaStorageDir      /* directory */
                );
            }
        }


        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image1.getAbsolutePath();
        return Uri.fromFile(image1);
    }

    /**
     * Inflates the chat menu and keeps references to its items; the info, question overflow and
     * pin items start hidden.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getActivity().getMenuInflater().inflate(R.menu.actionmenu_chat, menu);
            pinnedIcon = menu.findItem(R.id.pinnedIcon);
            menuMoreCommunityButoon = menu.findItem(R.id.menu_overflow_community_activity);
            menuEditCommunityItem = menu.findItem(R.id.action_edit_community);
            menuCloseQuestionItem = menu.findItem(R.id.action_Close);
            menuOpenQuestionItem = menu.findItem(R.id.action_Open);
            menuEditQuestionItem = menu.findItem(R.id.action_edit_question);
            menuMoreQuestionActButton = menu.findItem(R.id.menu_overflow_question_activity);
            menuActivityInfo = menu.findItem(R.id.action_activity_info);
            menuActivityInfo.setVisible(false);
            menuMoreQuestionActButton.setVisible(false);
            pinnedIcon.setVisible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Home and Close fall through to the final return true; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_activity_info:
                gotoInfo();
                return true;
            case android.R.id.home:
                break;
            case R.id.action_edit_community:
                EditCommunityActivity();
                return true;
            case R.id.action_Close:
                finishQuestion(true);
                break;
            case R.id.action_Open:
                finishQuestion(false);
                return true;
            case R.id.pinnedIcon:
                pinThisActivity();
                return true;
            case R.id.action_edit_question:
                EditQuestionActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void EditQuestionActivity() {
    }

    private void fillButtonColors(int bgColor, int ButtonTxtColor) {
    }


    private void finishQuestion(boolean isCloseQuestion) {
    }

    private void gotoInfo() {
    }

    private void EditCommunityActivity() {
    }

    private void pinThisActivity() {
    }

    /**
     * Broadcasts the saved photo's URI to the media scanner so it appears in gallery apps.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(currentImageUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }


    /**
     * Inserts the emoji at the cursor and shows the send button; the attachment button is set
     * INVISIBLE here, keeping its space, whereas the text watcher uses GONE.
     */
    @Override
    public void onEmojiconClicked(final Emojicon emojicon) {

        EmojiconsFragment.input(chatbox, emojicon);
        SendButton.setVisibility(View.VISIBLE);
        attachmentButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {

        EmojiconsFragment.backspace(chatbox);
    }

    /**
     * Started on the fragment, so the chosen audio arrives in this fragment's onActivityResult as
     * SELECT_FILE_AUDIO.
     */
    private void getAudioFromGallery() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select audio to upload "), SELECT_FILE_AUDIO);
    }

    /**
     * Launches video capture only when some installed app can handle the intent.
     */
    private void getVideoFromGallery() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Puts the capture output at currentImageUri, which has to point at a file from
     * createImageFile before this runs.
     */
    private void getPhotoFromCamera() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
                startActivityForResult(takePictureIntent, MedicineMainActivity.SELECT_FILE_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches make the same request; the result returns to this fragment's
     * onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
     */
    private void requestPermissionCamera() {
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (getActivity(), Manifest.permission.CAMERA)) {
                requestPermissions(PERMISSIONS_CAMERA, PERMISSION_REQUEST_CODE);
            } else {
                requestPermissions(PERMISSIONS_CAMERA, PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestPermissionGallery() {
        try {
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale
                    (getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(PERMISSIONS_GALLERY, PERMISSION_REQUEST_CODE);
            } else {
                requestPermissions(PERMISSIONS_GALLERY, PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the permission results pairwise. A granted CAMERA launches the capture when storage is
     * mounted, else a snackbar; a denied CAMERA or READ_EXTERNAL_STORAGE shows the settings
     * dialog. WRITE_EXTERNAL_STORAGE results are not acted on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            try {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            if (isSDPresent) {
                                isGallery = true;
                                try {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentImageUri);
                                        startActivityForResult(takePictureIntent, MedicineMainActivity.SELECT_FILE_CAMERA);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                mainActivity.show_snakbar("Please turn off USB storage or insert your SD card and try again", parentlayout);
                            }
                        } else {
                            buildAlertNoPermission(getActivity(), getActivity().getResources().getString(R.string.camera_permission));
                        }
                    } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            buildAlertNoPermission(getActivity(), getActivity().getResources().getString(R.string.gallery_permission));
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Not cancelable, so the dialog closes only through its button, which opens this app's details
     * page in system settings through a "package:" URI. context has to be an Activity, since it is
     * cast to one to start the intent.
     */
    protected void buildAlertNoPermission(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.goto_settings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                try {
                                    Activity activity = (Activity) context;
                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", context.getPackageName(), null));
                                    activity.startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
        alert = builder.create();
        alert.show();
    }

    /**
     * From API 19 the system document picker opens with OPEN_DOCUMENT, the OPENABLE category so
     * only streamable files appear, and a MIME list for plain text, PDF and the Word, PowerPoint
     * and Excel formats. Older versions, and devices whose manufacturer matches the name checked
     * here, use GET_CONTENT limited to PDF instead.
     */
    private void getDocumentFromPhone() {
        String manufacturer = Build.MANUFACTURER;

        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !manufacturer.equalsIgnoreCase("Xiaomi"))) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"text/plain","application/msword","application/pdf","application/vnd.ms-powerpoint","application/vnd.ms-excel","application/xls","application/vnd.openxmlformats-officedocument.presentationml.presentation","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
        } else {
            intent = new Intent();
            intent.setType("application/pdf");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select file"), REQUEST_PICK_FILE);
        }

        startActivityForResult(intent, REQUEST_PICK_FILE);
    }

    /**
     * Measures the keyboard from the visible window frame as root height minus the frame's bottom.
     * For example a 1920 px root with the frame ending at 1100 gives 820, above the 100 px
     * threshold, so the emoji panel is set to 820 px. After the first detection isKeyBoardVisible
     * stays true and later layouts change nothing.
     */
    private void checkKeyboardHeight(final View parentLayout) {
        if (keyboardLayoutListener != null) {
            parentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (!isKeyBoardVisible) {
                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);


                        int screenHeight = parentLayout.getRootView().getHeight();
                        int keypadHeight = screenHeight - r.bottom;

                        if (keypadHeight > 100) {
                            isKeyBoardVisible = true;
                            changeKeyboardHeight(keypadHeight);
                        } else {
                            isKeyBoardVisible = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * Applies a measured height over 100 px to the emoji panel and makes it span the full width.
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
     * Sets the emoji panel to two fifths of the display height before it is shown, e.g. 768 px on
     * a 1920 px display; requestLayout applies the changed params.
     */
    public void showEmojiPopUp() {
        try {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight = size.y;
            ViewGroup.LayoutParams layoutParams = emojiconslayout.getLayoutParams();
            layoutParams.height = (int) (screenHeight / 2.5);
            emojiconslayout.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the chat visible, re-tags this conversation's notification messages with its id in the
     * database, and reloads the list, so messages stored while the screen was away appear on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            ChatStatus = true;
            dbHelper = new BookMEDSDBHelper(getActivity());
            List<ChatMessageEntity> messages = dbHelper.GetChatActivityMessageNotification(activityGuid);
            for (int i = 0; i < messages.size(); i++) {
                ChatMessageEntity chatEntity = messages.get(i);
                chatEntity.ActivityGuid = activityGuid;
                chatEntity.ActivityId = activityGuid;
                dbHelper.updateChatNotificationMessage(chatEntity);
            }
            GetChatMessagesFromLocalStorage();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the attachment sheet without animation and clears the visibility flag.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            bottomsheet.setVisibility(View.GONE);
            ChatStatus = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the image at filePath to fit 612x816, fixes its EXIF rotation, and writes the result
     * as a quality-80 JPEG of the same name in the app's cache; the source file is left as it was.
     * It returns null if decoding or allocation fails before the scaled bitmap exists.
     */
    public Bitmap compressImage(String filePath) {

        Bitmap scaledBitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612

            float maxHeight = 816.0f;
            float maxWidth = 612.0f;
            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image

            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                int finalWidth = 0;
                int finalHeight = 0;
                if (imgRatio < maxRatio) {
                    finalHeight = (int) maxHeight;
                    finalWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                } else if (imgRatio > maxRatio) {
                    finalWidth = (int) maxWidth;
                    finalHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                } else {
                    finalHeight = (int) maxHeight;
                    finalWidth = (int) maxWidth;
                }
                actualHeight = finalHeight;
                actualWidth = finalWidth;
            }

//      setting inSampleSize value allows to load a scaled down version of the original image

            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;
            options.inDither = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
//          load the bitmap from its path
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // After the sampled decode, outWidth and outHeight hold the decoded size, so these
            // ratios map it onto the target: 4000x3000 sampled at 4 decodes to 1000x750, giving
            // 0.612 on both axes. Drawing it centred with scaling about the centre fills the
            // target bitmap.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // EXIF rotations of 90, 180 or 270 degrees are applied to the scaled bitmap; 90
                // and 270 swap its sides, so 612x459 becomes 459x612. Any other orientation value
                // applies an identity matrix.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.i("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.i("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.i("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.i("EXIF", "Exif: " + orientation);
                }
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
            try {
                // The compressed JPEG goes to the app's cache under the same name, so the picked
                // or captured file keeps its original.
                out = new FileOutputStream(new File(getActivity().getCacheDir(), new File(filePath).getName()));

//          write the compressed bitmap at the destination specified by filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    out.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Picks the smaller of the rounded height and width ratios, then raises it while the sampled
     * pixel count still exceeds twice the target's. For 4000x3000 into 612x459 both ratios round
     * to 7; 12,000,000 / 49 is about 244,898, under the cap of 561,816, so 7 is returned.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            try {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            } catch (Exception e) {
                e.printStackTrace();
                return inSampleSize;
            }
        }
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Reloads the conversation from local storage and hands it to the existing adapter, unlike
     * GetChatMessagesFromLocalStorage, which builds a new one.
     */
    public void callRefreshAll() {
        chatMessages = mainActivity.getAdminChatActivityMessages(getActivity(), activityGuid);
        chatListAdapter.refreshAll(chatMessages);
    }

    public void refreshData() {
        chatbox.setHint(getActivity().getResources().getString(R.string.askpharmacist));
    }

    /**
     * Appends a blank line and a follow-up question to the escalation text and puts it in the box,
     * e.g. "Late delivery" becomes "Late delivery", an empty line, then "Can you please look into
     * this?".
     */
    private void escalateReason() {
        EscalateString = EscalateString + "\n\nCan you please look into this?";
        chatbox.setText(EscalateString);
        SendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Halves both sides while each half stays at least 400 px: 3000x4000 goes to 1500x2000 and
     * 750x1000, then stops because 375 is below 400, so the image decodes at scale 4. The file
     * size in KB picks the quality, e.g. 5200 KB falls in the over-5000 band and uses 65.
     * Base64.DEFAULT inserts line breaks in the output, and any failure returns null.
     */
    private String convertOriginaImageToBinary(String originalPath) {
        String encodedImage;
        try {
            long length = new File(originalPath).length() / 1024;
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scale = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalPath, options);
            int width = options.outWidth;
            int height = options.outHeight;
            // halve the size while both sides stay at least 400 px
            while (width / 2 >= 400 && height / 2 >= 400) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = scale;
            decodeOptions.inJustDecodeBounds = false;
            Bitmap scaledBitmap = BitmapFactory.decodeFile(originalPath, decodeOptions);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            if (length > 7000) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            } else if (length > 6000) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            } else if (length > 5000) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 65, stream);
            } else if (length > 4500) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            } else if (length > 4000) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            } else {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            encodedImage = null;
        }
        return encodedImage;
    }


    /**
     * Posts a message entity as JSON to the chat endpoint and reports the raw reply. The
     * constructor parses ActivityId as an integer, so a null or non-numeric id throws there. A
     * reply containing "Success" yields a picture message addressed with customerId and orderId;
     * anything else shows the upload-failure toast and clears the pending file fields.
     */
    public class UploadingMediaFile extends AsyncTask<String, String, String> {

        URL url;
        int responseCode = 0;
        String result = "";
        boolean response = false;
        HttpURLConnection connection = null;
        ChatMessageEntity chatEntity;

        int activityId;
        String json;

        public UploadingMediaFile(ChatMessageEntity chatEntity) {
            this.chatEntity = chatEntity;

            activityId = Integer.valueOf(chatEntity.ActivityId);

            json = gson.toJson(chatEntity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                url = new URL(MedicineMainActivity.TEST_API + "chat");
                connection = (HttpURLConnection) url.openConnection();
                // Read and connect timeouts are 15 seconds each; a non-200 status leaves the
                // result empty, which onPostExecute treats as failure.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                } else {
                    result = "";
                }
                connection.disconnect();

                response = Boolean.valueOf(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                ChatMessageEntity chatMessageAdmin = new ChatMessageEntity();

                if (result != null && result.contains("Success")) {
                    JSONObject chatResponseObj = new JSONObject(result);
                    if (chatResponseObj.has("Id") && !"null".equals(chatResponseObj.getString("Id"))) {
                        chatMessageAdmin.MediaId = chatResponseObj.getString("Id");
                    }
                    chatMessageAdmin.SenderId = userKeyDetails.getUserid();
                    chatMessageAdmin.SenderName = userKeyDetails.getNickname();
                    chatMessageAdmin.ReceiverId = customerId;
                    chatMessageAdmin.ActivityId = orderId;
                    chatMessageAdmin.UserType = "Customer";
                    chatMessageAdmin.PasswordSalt = userKeyDetails.getPasswordSalt();
                    chatMessageAdmin.APIFor = "SendChat";
                    chatMessageAdmin.MessageType = "Picture";
                    chatMessageAdmin.LoginType = loginType;
                } else {
                    Toast.makeText(getActivity(), getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                    filename = "";
                    imageInByte = null;
                    bitmap = null;
                    imagePath = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void UpdateChatScreenWithMessages() {
    }

    public void UpdateJson() {
    }

    /**
     * Same insertion as onEmojiconClicked, but the attachment button is left as it is.
     */
    public void emojiconClicked(Emojicon emojicon) {
        try {
            EmojiconsFragment.input(chatbox, emojicon);
            SendButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On becoming visible it sets the visibility flags, checks the pharmacy's hours for the
     * current conversation, and asks for storage permissions when they are not held; the call to
     * super always runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            try {
                isVisibleFragmentToUser = isVisibleToUser;
                ChatStatus = isVisibleToUser;
                if (StringUtils.isNotBlank(activityGuid) || activityGuid.equalsIgnoreCase("1")) {
                    checkPharmacyAvailability(activityentity);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    requestPermissionGallery();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Marks the fetch as a manual refresh and starts a receive task; that task clears the refresh
     * spinner when it finishes.
     */
    public void refresh() {
        try {
            isRefresh = true;
            new GetChatWithAdminReciver().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    public void EmojiconBackspaceClicked(View v) {
        try {
            EmojiconsFragment.backspace(chatbox);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showChatTypeLayout() {
        try {
            bottomLayoutSendChat.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showChatdisableplus() {
        try {
            EmoteButton.setBackgroundResource(R.drawable.chat_smile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locks the input the same way onViewCreated does for an ended order: the ended-chat hint and
     * disabled text box, emoji and attachment buttons.
     */
    public void hideChatTypeLayout(Context con) {
        try {
            chatbox.setHint(getActivity().getResources().getString(R.string.chat_ended));
            chatbox.setEnabled(false);
            EmoteButton.setEnabled(false);
            attachmentButton.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches messages newer than this conversation's cursor. onPreExecute reads the cursor from
     * "Chat_<activityGuid>", "0" when absent, and builds the "ReceiveChat" request on the UI
     * thread; onPostExecute saves the server's CurrentTimeStamp as the next cursor, stores each
     * returned message and rebuilds the list from local storage.
     */
    private class GetChatWithAdminReciver extends AsyncTask<String, String, String> {
        ChatMessageEntity ChatWithAdminReceiver = new ChatMessageEntity();
        ChatMessageRequest request;
        String lastChatReadtime, json;

        @Override
        protected void onPreExecute() {
            lastChatReadtime = "0";
            //Get the last read from the app preferences.
            if (activityGuid != null) {
                lastChatReadtime = app_preference.getString("Chat_" + activityGuid, "0");
            } else {
                lastChatReadtime = app_preference.getString("Chat_1", "0");
            }

            request = new ChatMessageRequest();
            request.APIFor = "ReceiveChat";
            request.LoginType = loginType;
            request.PasswordSalt = userKeyDetails.getPasswordSalt();
            // Order chats address the store and the order; otherwise the request goes to receiver
            // "1" with no ActivityId.
            if (activityentity.OrderId != null) {
                request.ReceiverId = activityentity.StoreId;
                request.ActivityId = activityentity.OrderId;
            } else {
                request.ReceiverId = "1";
            }
            request.SenderId = userKeyDetails.getUserid();
            request.TimeStamp = lastChatReadtime;
            request.UserType = "Customer";
            gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(request);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {

                URL url = new URL(MedicineMainActivity.TEST_API + "chat");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                }

            } catch (Exception e) {
                Log.d("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                ChatReceiverArrayList = new ArrayList<>();

                Gson gson = new Gson();
                // An empty response, as returned on a non-200 code or a network error, parses to
                // null. The next line then throws inside this try, so the cursor is left unchanged
                // and the refresh indicator is cleared in the catch below.
                ChatMessagesResponse chatesMessageResponse = gson.fromJson(response,
                        ChatMessagesResponse.class);
                List<ChatMessageEntity> chatMessages = new ArrayList<>();
                if (chatesMessageResponse.ReceiveChats != null) {
                    chatMessages = chatesMessageResponse.ReceiveChats;
                }
                // The new cursor is committed before the messages are stored; a message whose
                // storage throws is skipped by the inner catch and is not requested again, because
                // the next fetch starts from the new timestamp.
                SharedPreferences.Editor editor = app_preference.edit();
                if (activityGuid != null) {
                    editor.putString("Chat_" + activityGuid, chatesMessageResponse.CurrentTimeStamp);
                } else {
                    editor.putString("Chat_" + 1, chatesMessageResponse.CurrentTimeStamp);
                }
                editor.commit();

                if (chatMessages != null) {
                    for (ChatMessageEntity chatentity : chatMessages) {
                        try {
                            // In the general channel "1", messages from anyone other than this
                            // user are shown under the sender name "AskPharmacist".
                            if (StringUtils.isNotBlank(activityGuid) && activityGuid.equalsIgnoreCase("1")) {
                                if (!chatentity.SenderId.equalsIgnoreCase(userKeyDetails.getUserid())) {
                                    chatentity.SenderName = "AskPharmacist";
                                }
                            }
                            // The server's numeric Id becomes MessageId, its TimeStamp fills
                            // CreatedOnUtc, and the message is filed under this conversation's id
                            // before the helper stores it.
                            chatentity.MessageId = String.valueOf(chatentity.Id);
                            chatentity.CreatedOnUtc = chatentity.TimeStamp;
                            chatentity.ActivityId = activityGuid;
                            mainActivity.addsendermessaget(getActivity(), chatentity);
                            ChatReceiverArrayList.add(chatentity);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                GetChatMessagesFromLocalStorage();
                if (swipyRefreshLayout != null && swipyRefreshLayout.isRefreshing()) {
                    swipyRefreshLayout.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (swipyRefreshLayout != null) {
                    swipyRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * A plain text and time pair; the tosend field is declared as a list of these.
     */
    class SendChat {
        String text;
        String time;

        public SendChat(String text, String time) {
            this.text = text;
            this.time = time;
        }

        String getText() {
            return this.text;
        }

        String getTime() {
            return this.time;
        }


        void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Posts one text message built by the send handler. Serialization happens in onPreExecute on
     * the UI thread; a reply containing "Sent" or "Success" sets MessageId from "Id", stamps the
     * current time, files the message under activityGuid, stores it and reloads the list. On any
     * other reply nothing is stored.
     */
    private class GetChatWithAdminSender extends AsyncTask<String, String, String> {

        ChatMessageEntity chatMessageAdmin;
        String toServerUnicodeEncoded = null, json;

        public GetChatWithAdminSender(ChatMessageEntity chatMessageAdminEntity) {
            this.chatMessageAdmin = chatMessageAdminEntity;
        }

        @Override
        protected void onPreExecute() {
            gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(chatMessageAdmin);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL(MedicineMainActivity.TEST_API + "chat");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 15-second connect and read timeouts; a non-200 status returns the empty string.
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
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                }
            } catch (Exception e) {
                Log.d("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if ((response != null && response.contains("Sent")) || response.contains("Success")) {
                    JSONObject chatResponse = new JSONObject(response);
                    if (chatResponse.has("Id") && !"null".equals(chatResponse.getString("Id"))) {
                        chatMessageAdmin.MessageId = chatResponse.getString("Id");
                    }
                    chatMessageAdmin.TimeStamp = mainActivity.getCurrentTime(getActivity());
                    chatMessageAdmin.CreatedOnUtc = chatMessageAdmin.TimeStamp;
                    chatMessageAdmin.ActivityId = activityGuid;
                    mainActivity.addsendermessaget(getActivity(), chatMessageAdmin);
                    callRefreshAll();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the image at url with Picasso; once it has loaded, the bitmap is written to a local
     * PNG and offered to a share chooser. A failed load does nothing.
     */
    public void shareItem(String url) {
        Picasso.with(getActivity()).load(url).into(new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("image/*");
                i.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                getActivity().startActivity(Intent.createChooser(i, "Share Image"));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Writes "share_image_<millis>.png" into the app's external Pictures directory. PNG is
     * lossless, so the quality value 90 has no effect. From API 24 the file goes out as a
     * FileProvider content URI, earlier as a file URI; an IOException returns null.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            if (Build.VERSION.SDK_INT < 24) {
                bmpUri = Uri.fromFile(file);
            } else {
                bmpUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    private void initiateOneToOneChat() {
    }

    /**
     * These three authority checks tell getRealPathFromURI which document provider a URI comes
     * from.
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

    private void saveContact(HashMap<String, String> selectedFile) {
    }

    /**
     * Drives the selection toolbar: reply, share and copy act on the rows selected in the adapter,
     * and onDestroyActionMode clears the selection and forgets the mode so the next tap starts a
     * new one.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here; item visibility
            // is set directly by the row handlers.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // With several rows selected, each selected row found in the list overwrites the
                // same keys, and SparseBooleanArray keys run in ascending order, so the highest
                // selected position becomes the reply target. The text preview joins the decrypted
                // bodies of all selected rows.
                case R.id.action_reply:
                    replayViewLayout.setVisibility(View.VISIBLE);
                    paretnJsonObject = new JSONObject();
                    Log.i("Data", "values are" + chatListAdapter.getSelectedItemsListData());
                    SparseBooleanArray selected = chatListAdapter.getSelectedItemsListData();
                    String text_message = "";
                    try {
                        if (selected != null) {
                            for (int i = 0; i < selected.size(); i++) {
                                int val = selected.keyAt(i);
                                for (int j = 0; j < chatMessages.size(); j++) {
                                    if (val == j) {
                                        ChatMessageEntity chats = chatMessages.get(j);
                                        text_message = text_message + mainActivity.getDecryptedText(chats.MessageBody) + "\n";
                                        paretnJsonObject.put("HealthIssueId", chats.MessageId);
                                        paretnJsonObject.put("MessageTime", chats.TimeStamp);
                                        if (chats.MessageType.equalsIgnoreCase("Message")) {
                                            paretnJsonObject.put("MessageBody", chats.MessageBody);
                                        } else {
                                            if (chats.ImagePath != null) {
                                                paretnJsonObject.put("MessageBody", chats.ImagePath);
                                                paretnJsonObject.put("ImagePath", chats.ImagePath);
                                            }
                                        }
                                        paretnJsonObject.put("MessageSenderId", chats.SenderId);
                                        paretnJsonObject.put("MessageType", chats.MessageType);
                                        paretnJsonObject.put("MessageSenderName", chats.SenderName);
                                        paretnJsonObject.put("Position", "" + val);
                                        break;
                                    }
                                }
                            }
                        }

                        // getImageBasedOnMessageBody classifies the target's body; "Text" shows a
                        // text preview, and any other kind shows the media preview with an icon
                        // chosen by the decrypted path's suffix.
                        String messageKind = mainActivity.getImageBasedOnMessageBody(paretnJsonObject.get("MessageBody").toString());
                        String label2 = "";
                        if (messageKind.equalsIgnoreCase("Text")) {
                            // Line breaks are stripped before URL decoding, which turns "+" into a
                            // space and %xx sequences into characters; unescapeJava then turns
                            // Java escape sequences back into characters.
                            text_message = URLDecoder.decode(text_message.replace("\n", "").replace("\r", ""), "UTF-8");
                            String result1 = StringEscapeUtils.unescapeJava(text_message);
                            replySendUserMessageLayout.setVisibility(View.VISIBLE);
                            replySendMediaMessageLayout.setVisibility(View.GONE);
                            replySendUserMessageText.setText(result1);
                        } else {
                            replySendUserMessageLayout.setVisibility(View.GONE);
                            replySendMediaMessageLayout.setVisibility(View.VISIBLE);
                            String label1 = mainActivity.getDecryptedText(paretnJsonObject.get("MessageBody").toString());
                            if (label1 != null) {
                                // Quotes are stripped before the suffix test; images load from the
                                // path itself and other suffixes load a bundled icon. For ".map"
                                // bodies the label is the text before the first "#", the place
                                // name saveLocation puts first; for ".contact" it is the text
                                // before the first "@".
                                String imagepathserver = label1.replace("\"", "");
                                if (imagepathserver.endsWith(".jpg") || imagepathserver.endsWith(".png") || imagepathserver.endsWith(".jpeg")) {
                                    Picasso.with(getActivity())
                                            .load(imagepathserver.trim())
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_image);
                                } else if (imagepathserver.endsWith("pdf")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.pdf_download)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_file);
                                } else if (imagepathserver.endsWith("doc")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.docfile)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_file);
                                } else if (imagepathserver.endsWith("docx")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.docxfile)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_file);
                                } else if (imagepathserver.endsWith("ppt")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.pptfile)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_file);
                                } else if (imagepathserver.endsWith("pptx")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.pptxfile)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_file);
                                } else if (imagepathserver.endsWith("xls")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.xlsfile)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_file);
                                } else if (imagepathserver.endsWith("xlsx")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.xlsxfile)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_file);
                                } else if (imagepathserver.endsWith("txt")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.txtfile)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_file);
                                } else if (imagepathserver.endsWith(".map")) {
                                    Picasso.with(getActivity())
                                            .load(R.drawable.map_new)
                                            .into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_location);
                                    label2 = imagepathserver.split("#")[0];

                                } else if (imagepathserver.endsWith(".mp3")) {
                                    Picasso.with(getActivity()).load(R.drawable.bottom_sheet_audio).into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_location);

                                } else if (imagepathserver.endsWith(".mp4")) {
                                    Picasso.with(getActivity()).load(R.drawable.bottom_sheet_audio).into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_location);

                                } else if (imagepathserver.endsWith(".contact")) {
                                    Picasso.with(getActivity()).load(R.drawable.bottom_sheet_contact).into(replyshowImageView);
                                    replySendMediaMessageImage.setBackgroundResource(R.drawable.xwall_lastmessage_contact);
                                    label2 = imagepathserver.split("@")[0];
                                }
                                if (label2 != null && label2.trim().length() > 0) {
                                    replySendMediaMessageText.setText(messageKind + " : " + label2);
                                } else {
                                    replySendMediaMessageText.setText(messageKind);
                                }
                                // The sender label is "You" for this user's own messages and
                                // otherwise the stored sender name; any exception, such as a
                                // missing key, falls back to "Pharmacy".
                                try {
                                    if (userKeyDetails.getUserid().equalsIgnoreCase(paretnJsonObject.get("MessageSenderId").toString())) {
                                        replySendMediaMessageFrom.setText("You");
                                    } else {
                                        if (paretnJsonObject.get("MessageSenderName").toString() != null) {
                                            replySendMediaMessageFrom.setText(paretnJsonObject.get("MessageSenderName").toString());
                                        } else {
                                            replySendMediaMessageFrom.setText("Pharmacy");
                                        }
                                    }
                                } catch (Exception e) {
                                    replySendMediaMessageFrom.setText("Pharmacy");
                                }
                                if (statusColor != null) {
                                    replySendMediaMessageFrom.setTextColor(Color.parseColor(statusColor));
                                }
                            }
                        }
                        Log.i("result", "result data" + text_message);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Finishing the mode clears the selection, while paretnJsonObject keeps the
                    // target for the next send.
                    mode.finish();
                    break;
                // Share: the last selected row's body, for text, or its ImagePath, for other
                // types, is passed to shareItem, which loads it as an image URL. The action mode
                // stays open afterwards.
                case R.id.action_share:
                    JSONObject shareJsonObject = new JSONObject();
                    Log.i("Data", "values are" + chatListAdapter.getSelectedItemsListData());
                    SparseBooleanArray selectedShare = chatListAdapter.getSelectedItemsListData();
                    try {
                        if (selectedShare != null) {
                            String result1 = "";
                            for (int i = 0; i < selectedShare.size(); i++) {
                                int val = selectedShare.keyAt(i);
                                for (int j = 0; j < chatMessages.size(); j++) {
                                    if (val == j) {
                                        ChatMessageEntity chats = chatMessages.get(j);
                                        result1 = result1 + chats.MessageBody + "\n";
                                        shareJsonObject.put("MessageTime", chats.MessageTime);
                                        if (chats.MessageType.equalsIgnoreCase("Message")) {
                                            shareJsonObject.put("MessageBody", chats.MessageBody);
                                        } else {
                                            shareJsonObject.put("MessageBody", chats.ImagePath);
                                            shareJsonObject.put("ImagePath", chats.ImagePath);
                                        }
                                        shareJsonObject.put("MessageSenderId", chats.SenderId);
                                        shareJsonObject.put("MessageType", chats.MessageType);
                                        shareJsonObject.put("MessageSenderName", chats.SenderName);
                                        shareJsonObject.put("Position", "" + val);
                                        break;
                                    }
                                }
                            }
                        }
                        try {
                            String value = shareJsonObject.get("MessageBody").toString();
                            shareItem(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Copy: only rows of type "Message" contribute. Their decrypted bodies are joined,
                // line breaks are removed, and the result is URL-decoded and Java-unescaped before
                // it goes to the clipboard as plain text labelled "text".
                case R.id.action_copy:

                    Log.i("Data", "values are" + chatListAdapter.getSelectedItemsListData());
                    paretnJsonObject = new JSONObject();
                    SparseBooleanArray selectedCopy = chatListAdapter.getSelectedItemsListData();
                    String result = "";
                    try {
                        if (selectedCopy != null) {
                            for (int i = 0; i < selectedCopy.size(); i++) {
                                int val = selectedCopy.keyAt(i);
                                for (int j = 0; j < chatMessages.size(); j++) {
                                    if (val == j) {
                                        ChatMessageEntity chats = chatMessages.get(j);
                                        if (chats.MessageType.equalsIgnoreCase("Message")) {
                                            result = result + mainActivity.getDecryptedText(chats.MessageBody) + "\n";
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        String result1 = result.replace("\n", "").replace("\r", "");
                        try {
                            Log.i("tag", "result copy data after" + result1);
                            String savedString = URLDecoder.decode(result1, "UTF-8");
                            String result2 = StringEscapeUtils.unescapeJava(savedString);
                            myClip = ClipData.newPlainText("text", result2.trim());
                            myClipboard.setPrimaryClip(myClip);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mode.finish();

                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Clears the adapter's selections and nulls actionMode so enableActionMode and
         * onIconClicked start a fresh mode next time.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            chatListAdapter.clearSelections();
            actionMode = null;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
}
