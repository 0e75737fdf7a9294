/*
 * Turns incoming cloud messages into local data updates and system notifications. onHandleIntent
 * runs each intent on the IntentService worker thread, checks the GCM message type and hands the
 * extras of ordinary messages to sendNotification. sendNotification dispatches first on
 * ActivityType and then, when the message is for the signed-in consumer, on APIFor. Its branches
 * update orders, wishlist, chat, groups, articles and promotions through BookMEDSDBHelper,
 * SharedPreferencesActivity and a MedicineMainActivity helper, often refreshing from the server
 * first with Rx2AndroidNetworking or AsyncTasks. Order and chat messages are summarised by
 * addNotification from every stored notification, and fields such as uri, builder, myBitmap and
 * the has* flags are shared between these methods.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.RalriMex.ChatFiles.ChatFragment1;
import com.RalriMex.firebase.VerifyNumberModel;
import com.RalriMex.model.ChatEntity;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.GetAllOrderResponse;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.NotificationEntityModel;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.Group2GroupChallenge;
import com.RalriMex.pedeometer.MyGroup;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.RalriMex.pedeometer.Util;
import com.RalriMex.pedeometer.groups.GetAllGroupsEntity;
import com.RalriMex.pedeometer.groups.GetGroupDetails;
import com.RalriMex.pedeometer.groups.GetGroupDetailsActivity;
import com.RalriMex.pedeometer.groups.GroupDetailsModel;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * IntentService handles intents one after another on a single worker thread, so the instance
 * fields below carry values from one handled message into the next unless a method resets them.
 */
public class RalriMexNotificationService extends IntentService {

    /**
     * Id 1 is used by showNotification and by the multi-sender chat summary in addNotification, so
     * whichever of them posts last replaces the other on screen.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Shared builder assigned by addNotification and by the ForwardOrder branch; the other
     * branches declare a local builder that shadows this field.
     */
    Notification.Builder builder;
    private NotificationManager mNotificationManager;
    public static final String TAG = "RalriMexNotificationIntentService";
    /**
     * Created again for every handled intent in onHandleIntent; the GetChatList callback uses it
     * later, after sendNotification has already returned.
     */
    private BookMEDSDBHelper helper;
    /**
     * Reloaded at the start of each intent; supplies the user id, phone number, password salt and
     * email address used for matching and for server requests.
     */
    UserKeyDetails userKeyDetails;
    /**
     * One helper object built in the constructor and reused for the database, notification-store
     * and UI-thread calls in every method of this service.
     */
    MedicineMainActivity mainActivity = null;
    private SharedPreferencesActivity sharedPreferencesActivity;
    /**
     * Not loaded in onHandleIntent; getAllOrdersFromServer and the group branches assign it right
     * before they read from it.
     */
    SharedPreferences app_preference;
    /**
     * These flags are recomputed from scratch at the start of each addNotification scan and only
     * describe the stored notifications as of that scan.
     */
    boolean hasMultipleSender = false;
    boolean hasSingleSender = true;
    boolean hasOrder = false;
    /**
     * Output slot of getBitmapFromURL, read by the Article and Promotion branches right after
     * task.get() returns; every download overwrites it.
     */
    Bitmap myBitmap;
    boolean hasChat = false;
    boolean hasMultipleOrder = false;
    private static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED";
    /**
     * Default notification sound, set at the start of sendNotification and reused by
     * addNotification, so addNotification relies on sendNotification having run first in this
     * instance.
     */
    Uri uri = null;

    /**
     * The string passed to the IntentService constructor only names its worker thread.
     */
    public RalriMexNotificationService() {
        super("YOUR_GCM_SENDER_ID");
        mainActivity = new MedicineMainActivity();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // Loaded before anything else so every branch below sees the current user's ids and
            // email address.
            userKeyDetails = mainActivity.getTokenFromDb(getBaseContext());
            sharedPreferencesActivity = new SharedPreferencesActivity(getBaseContext());
            helper = new BookMEDSDBHelper(getBaseContext());
            Bundle extras = intent.getExtras();
            // getMessageType separates send errors, server-side deletions and normal messages;
            // only normal messages are parsed field by field from the extras.
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            if (!extras.isEmpty()) {

                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

                    sendNotification("Send error: " + extras.toString(), null);
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                        .equals(messageType)) {
                    sendNotification(
                            "Deleted messages on server: " + extras.toString(),
                            null);

                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    // Normal messages pass an empty text; everything sendNotification needs is
                    // read from the extras bundle.
                    sendNotification("", extras);
                }
            }
            // Releases the wake lock the broadcast receiver took when it started this service for
            // the intent.
            RalriMexBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String msg, Bundle bundle) {

        try {

            String APIFor, ActivityType, TypeOfApp, EmaildId;
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // Each key that is absent leaves its value null, and the checks below treat null as
            // the branch not being taken.
            if (bundle.containsKey("TypeofApp"))
                TypeOfApp = bundle.getString("TypeofApp");
            else
                TypeOfApp =null;

            if (bundle.containsKey("EmailId"))
                EmaildId = bundle.getString("EmailId");
            else
                EmaildId =null;

            if (bundle.containsKey("ActivityType"))
                ActivityType = bundle.getString("ActivityType");
            else
                ActivityType = null;
            // This first dispatch on ActivityType runs independently of the TypeofApp dispatch
            // further down, so one message can trigger both. OrderUpdate is deliberately passed
            // over here.
            if (!StringUtils.isBlank(ActivityType)) {

                if(!ActivityType.equalsIgnoreCase("OrderUpdate")){

                    if (ActivityType.equalsIgnoreCase("OrderStatusUpdated")) {

                        // The status is written locally before the text is built, so the order
                        // screens hold the new state even if the later network fetch fails.
                        String OrderStatusId = bundle.getString("OrderStatusId");
                        String OrderId = bundle.getString("OrderId");
                        updateStatus(OrderStatusId, OrderId);
                        String message = null;
                        // Codes map in steps of ten, e.g. OrderStatusId "50" gives "Dispatched"
                        // and "80" gives "Cancelled". A code outside 10–80 leaves message null,
                        // and the concatenation below then ends the text with the word null. A
                        // non-numeric code has already thrown in updateStatus and ended
                        // sendNotification through its outer catch.
                        if (OrderStatusId.equalsIgnoreCase("10"))
                            message = "Pending";
                        else if (OrderStatusId.equalsIgnoreCase("20"))
                            message = "Awaiting";
                        else if (OrderStatusId.equalsIgnoreCase("30"))
                            message = "Confirmed";
                        else if (OrderStatusId.equalsIgnoreCase("40"))
                            message = "Processing";
                        else if (OrderStatusId.equalsIgnoreCase("50"))
                            message = "Dispatched";
                        else if (OrderStatusId.equalsIgnoreCase("60"))
                            message = "Delivered";
                        else if (OrderStatusId.equalsIgnoreCase("70"))
                            message = "Complete";
                        else if (OrderStatusId.equalsIgnoreCase("80"))
                            message = "Cancelled";

                        // The notification is deferred: getAllOrdersFromServer refreshes the order
                        // list first and posts the notification from its network callback, only on
                        // a successful reply.
                        getAllOrdersFromServer("Your Order status has been changed to " + message, OrderId, bundle);

                    } else if (ActivityType.equalsIgnoreCase("OrderPlaced")) {


                        String OrderId = bundle.getString("OrderId");
                        // Tapping opens the order list; the notification goes through
                        // showNotification under NOTIFICATION_ID and so replaces any earlier one
                        // posted that way.
                        Intent intent = new Intent(getApplicationContext(), MyOrders.class);
                        boolean showPicture = false;
                        Bitmap bitmap = null;

                        showNotification(getBaseContext(), "Order No. " + OrderId, "Has been placed.", intent, showPicture, bitmap);
                        // Hands the bundle to addNotificationMessage as well, the same call
                        // addNotification makes before it rereads getAllNotificationMessages.
                        mainActivity.addNotificationMessage(bundle, getBaseContext());

                    }else if(ActivityType.equalsIgnoreCase("WishListDeleted")){

                        // Failures here are caught locally, so processing continues into the
                        // TypeofApp dispatch below.
                        try {
                            int ActivityId = bundle.getInt("ActivityId");
                            helper.RemoveWishlist(String.valueOf(ActivityId));

                        }catch (Exception e){e.printStackTrace();}
                    }
                    else if (ActivityType.equalsIgnoreCase("PharmacyProfileUpdated")) {

                    }
                    else if (ActivityType.equalsIgnoreCase("ForwardOrder")) {

                        String OrderId = bundle.getString("OrderId");
                        // Tapping opens HomeScreen; the title is built from OrderId and the body
                        // text comes straight from MessageBody.
                        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                        boolean showPicture = false;
                        Bitmap bitmap = null;
                        String text = bundle.getString("MessageBody");

                        showNotification(getApplicationContext(),"Order Id : "+OrderId, text, intent, showPicture, bitmap);

                    }
                    else if (ActivityType.equalsIgnoreCase("CustomerChat")) {

                        String ActivityId = bundle.getString("ActivityId");
                        String MessageBody = bundle.getString("MessageBody");
                        String SenderId = bundle.getString("SenderId");
                        String OrderId = bundle.getString("OrderId");

                        ChatEntity chatRequest = new ChatEntity();
                        // Sends the last sync ticks stored for this order so the server can return
                        // newer messages; GetChatList saves the new ticks on success.
                        chatRequest.LastUpdatedTimeTicks = sharedPreferencesActivity.getChatLastUpdatedTimeTicks(OrderId);
                        chatRequest.CustomerId = userKeyDetails.getUserid() + "";
                        // The fetch is asynchronous, and any notification for this chat is posted
                        // from GetChatList's callback rather than here.
                        GetChatList(getBaseContext(), chatRequest, MessageBody, OrderId);


                    } else if (ActivityType.equalsIgnoreCase("ProfileUpdate")) {

                        // getBoolean gives false for a missing key, so a flag the server did not
                        // send counts as not verified.
                        boolean SCVerified = bundle.getBoolean("SCVerified");
                        boolean PHCVerified = bundle.getBoolean("PHCVerified");


                        try {
                            // Flags are saved before notifying, so the profile screen reflects
                            // them even if posting a notification fails.
                            sharedPreferencesActivity.setScisVerified(SCVerified);
                            sharedPreferencesActivity.setHandicapisVerified(PHCVerified);

                            Intent intent = new Intent(getApplicationContext(), MyProfileNew.class);
                            boolean showPicture = false;
                            Bitmap bitmap = null;
                            String text2 = "";

                            // Both notifications go through showNotification under
                            // NOTIFICATION_ID, so when both flags are true the PWD notification
                            // replaces the senior-citizen one on screen, though both bundles are
                            // recorded.
                            if (SCVerified) {

                                showNotification(getApplicationContext(), "Your senior citizen document verified successfully", text2, intent, showPicture, bitmap);
                                mainActivity.addNotificationMessage(bundle, getBaseContext());
                            }
                            if (PHCVerified) {
                                showNotification(getApplicationContext(), "Your PWD document verified successfully", text2, intent, showPicture, bitmap);
                                mainActivity.addNotificationMessage(bundle, getBaseContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
            // Second dispatch, keyed on TypeofApp and APIFor; a missing TypeofApp ends processing
            // of the message at the return below.
            if(TypeOfApp != null) {

                // Acts only for the MCConsumer app type and only when EmailId matches the
                // signed-in user's address, ignoring case; a message addressed to another account
                // is dropped without any notification.
                if (TypeOfApp.equalsIgnoreCase("MCConsumer") && !StringUtils.isBlank(EmaildId) && EmaildId.equalsIgnoreCase(userKeyDetails.getemailadress())) {

                    if (bundle.containsKey("APIFor"))
                        APIFor = bundle.getString("APIFor");
                    else
                        APIFor = null;

                    if (APIFor != null && APIFor.equalsIgnoreCase("VersionControl")) {

                        // Raises the VersionControl flag in preferences; commit writes
                        // synchronously, so the flag is on disk before the service moves to the
                        // next intent.
                        SharedPreferences pref = getBaseContext().getSharedPreferences((String) null, MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("VersionControl", true);
                        editor.commit();

                    }
                    else if (APIFor != null && APIFor.equalsIgnoreCase("ForwardOrder")) {

                        // Builds a system chat line announcing the forwarding from
                        // BasePharmacyName to DestPharmacyName and stores it in this order's chat
                        // history.
                        ChatMessageEntity chatMessageEntity = new ChatMessageEntity();
                        chatMessageEntity.ActivityId = bundle.getString("OrderId");
                        chatMessageEntity.MessageBody =
                                "This order has been forwarded from " + bundle.getString("BasePharmacyName") + " to " +
                                        bundle.getString("DestPharmacyName") + ". Messages sent hereafter will be delivered to destination pharmacy.";
                        chatMessageEntity.MessageFrom = "system_message";
                        chatMessageEntity.MessageType = "system_message";
                        chatMessageEntity.SenderId ="";
                        chatMessageEntity.SystemGenerated = false;

                        // Reuses the id of the last stored message of this order's chat, or "0"
                        // when that id is null.
                        String msg_id = mainActivity.getActivityLastMeassge(getBaseContext(), chatMessageEntity.ActivityId).MessageId;
                        if (msg_id != null) chatMessageEntity.MessageId = msg_id;
                        else chatMessageEntity.MessageId = "0";

                        chatMessageEntity.MessageTimeInLong = mainActivity.getCurrentTime(getBaseContext());
                        mainActivity.addChatMessageToDB(getBaseContext(), chatMessageEntity);

                        // Also runs the grouped summary, which may post its own notification in
                        // addition to the forwarding notification built below.
                        addNotification(bundle);

                        // The stack builder adds OrderDetailsConsumer's declared parent activities
                        // beneath it, so Back from the opened order leads into the app instead of
                        // straight out.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        Intent intent = new Intent(getApplicationContext(), OrderDetailsConsumer.class);
                        intent.putExtra("OrderGuid",chatMessageEntity.ActivityId);
                        // In this file chat-related order screens are opened with TabPosition 1,
                        // while order-status notifications use TabPosition 0.
                        intent.putExtra("TabPosition", 1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        stackBuilder.addParentStack(OrderDetailsConsumer.class);
                        stackBuilder.addNextIntent(intent);
                        builder = new Notification.Builder(this);

                        // Request code 0 with FLAG_UPDATE_CURRENT: an existing matching pending
                        // intent keeps its identity and only has its extras replaced by this
                        // intent's extras.
                        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

                        builder.setContentTitle(chatMessageEntity.ActivityId)
                                .setContentText(bundle.getString("MessageBody")).setVibrate(new long[]{100, 200, 100, 500}).setSmallIcon(R.drawable.icon).setAutoCancel(true).setContentIntent(resultPendingIntent).setPriority(Notification.PRIORITY_HIGH);

                        builder.setSound(uri);
                        mNotificationManager = (NotificationManager)
                                this.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Id 5 is used only by this branch, so a newer forwarding notification
                        // replaces the older one instead of stacking.
                        mNotificationManager.notify(5, builder.build());
                    }

                    else if (APIFor != null && APIFor.equalsIgnoreCase("Article")) {

                        // Opens the article named by BlogId; DeleteNotification is handed to the
                        // target screen, and the single-top flag reuses an article screen already
                        // on top.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        Intent intent = new Intent(getApplicationContext(), ArticleConsumer.class);
                        intent.putExtra("ActivityGuid", bundle.getString("BlogId"));
                        intent.putExtra("DeleteNotification", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction(Intent.ACTION_VIEW);
                        stackBuilder.addParentStack(Articles.class);
                        stackBuilder.addNextIntent(intent);
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Notification.Builder builder = new Notification.Builder(this);
                        // The title is the fixed app title and the short text is the article
                        // Title; the picture is attached afterwards through a big-picture style.
                        builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle("RalriMex")
                                .setContentText(bundle.getString("Title")).setSmallIcon(R.drawable.icon)
                                .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);

                        // downloads the image into myBitmap and waits for it
                        String ImageUrl = bundle.getString("ImagePath");
                        getBitmapFromURL task = new getBitmapFromURL(ImageUrl);
                        // Blocks until the download finishes. The returned string is ignored, and
                        // the picture arrives through the myBitmap field. If the download fails,
                        // myBitmap is null and the notification has no picture.
                        String mResult = task.execute().get();

                        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                        style.setBigContentTitle(bundle.getString("Title"));
                        style.bigPicture(myBitmap);

                        builder.setSound(uri);
                        builder.setStyle(style);

                        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Id 6 belongs to articles alone, so a newer article notification replaces
                        // the previous one.
                        mNotificationManager.notify(6, builder.build());
                    }
                    else if (APIFor != null && APIFor.equalsIgnoreCase("ArticleDelete"))
                        mainActivity.deleteArticleFromLacalStorage(getBaseContext(), bundle.getString("BlogId"));
                    else if (APIFor != null && APIFor.equalsIgnoreCase("Refresh")) {

                        // Opens HomeScreen with a Refresh extra set; the message body goes into
                        // the content-info slot rather than the main text line.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                        intent.putExtra("DeleteNotification", true);
                        intent.putExtra("Refresh", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction(Intent.ACTION_VIEW);
                        stackBuilder.addParentStack(HomeScreen.class);
                        stackBuilder.addNextIntent(intent);
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification.Builder builder = new Notification.Builder(this);
                        builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle("RalriMex")
                                .setContentInfo(bundle.getString("MessageBody")).setSmallIcon(R.drawable.icon)
                                .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);
                        builder.setSound(uri);
                        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Id 7 is used only for refresh requests.
                        mNotificationManager.notify(7, builder.build());
                    }
                    else if (APIFor != null && APIFor.equalsIgnoreCase("Promotion")) {

                        // UserActivityEntity's generic fields hold the promotion: HealthIssueId as
                        // its guid, Username as its title, StartDate in ETA, EndDate, creation
                        // time in ActivityIcon, Description, and PictureUrl in Option1Name.
                        UserActivityEntity userActivityEntity =new UserActivityEntity();
                        userActivityEntity.ActivityGuid=bundle.getString("HealthIssueId");
                        userActivityEntity.ActivityName=bundle.getString("Username");
                        userActivityEntity.ETA=bundle.getString("StartDate");

                        userActivityEntity.EndDate=bundle.getString("EndDate");
                        // Parses the server's UTC timestamp, with an unpadded hour, into epoch
                        // milliseconds stored as a decimal string. The literal text "null" is
                        // treated like a missing value. A parse error throws ParseException, which
                        // ends sendNotification before anything is stored or shown.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ss.SSS", Locale.ENGLISH);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String CreatedOnUtc=bundle.getString("CreatedOnUtc");
                        Date date;
                        if (CreatedOnUtc == null || CreatedOnUtc.equalsIgnoreCase("null"))
                            CreatedOnUtc = null;
                        else {
                            date = format.parse(CreatedOnUtc);
                            CreatedOnUtc = String.valueOf(date.getTime());
                        }
                        userActivityEntity.ActivityIcon=CreatedOnUtc;
                        userActivityEntity.ActivityDescription=bundle.getString("Description");
                        userActivityEntity.Option1Name=bundle.getString("PictureUrl");
                        // Saved locally before notifying, so the promotion is kept even if the
                        // image download below fails.
                        mainActivity.addPromotionLocally(this, userActivityEntity);

                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        // Tapping opens the promotion named by HealthIssueId; the back stack uses
                        // the article screen's declared parents.
                        Intent intent = new Intent(getApplicationContext(), PromotionConsumer.class);
                        intent.putExtra("ActivityGuid", bundle.getString("HealthIssueId"));
                        intent.putExtra("DeleteNotification", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction(Intent.ACTION_VIEW);
                        stackBuilder.addParentStack(Articles.class);
                        stackBuilder.addNextIntent(intent);
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification.Builder builder = new Notification.Builder(this);
                        builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle("RalriMex")
                                .setContentText(bundle.getString("Username")).setSmallIcon(R.drawable.icon)
                                .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);

                        // Same blocking download as in the Article branch; the picture comes back
                        // through myBitmap, and a failed download leaves it null so the
                        // big-picture style shows no image.
                        String ImageUrl = bundle.getString("PictureUrl");
                        getBitmapFromURL task = new getBitmapFromURL(ImageUrl);
                        String mResult = task.execute().get();
                        Notification.BigPictureStyle style = new Notification.BigPictureStyle();
                        style.setBigContentTitle(bundle.getString("Username"));
                        style.bigPicture(myBitmap);
                         builder.setSound(uri);
                        builder.setStyle(style);
                        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Id 8 is used only for promotions, so a newer promotion replaces the
                        // earlier notification.
                        mNotificationManager.notify(8, builder.build());
                    }

                    else if (APIFor != null && APIFor.equalsIgnoreCase("GroupUpdate")) {

                        // The kind of group change is recognised from phrases inside MessageBody;
                        // a body that matches none of them is set to null, so no notification is
                        // posted below.
                        String MessageBody = bundle.getString("MessageBody");

                        // The phrases are checked in this order, so a body containing both "Admin
                        // Removed" and "Left" takes this branch.
                        if (MessageBody.contains("Admin Removed")) {


                            mainActivity.addNotificationMessage(bundle, getBaseContext());
                            // The phone number is the third space-separated word of the body as
                            // received, copied before the group name is appended: "Admin Removed N
                            // ..." splits into ["Admin", "Removed", "N", ...] and yields N.
                            String PhoneNumber = MessageBody;
                            MessageBody = MessageBody + " From " + bundle.getString("ActivityName");
                            String words[] = PhoneNumber.split(" ");
                            PhoneNumber = words[2];
                            VerifyNumberModel verifyNumberModel = new VerifyNumberModel();
                            verifyNumberModel.PhoneNumber = PhoneNumber;
                            // ActivityId carries the numeric group id; a non-numeric value throws
                            // NumberFormatException and ends sendNotification before any local
                            // change.
                            verifyNumberModel.GroupId = Integer.parseInt(bundle.getString("ActivityId"));

                            // If the removed number is this user's own, the whole group and its
                            // notifications are dropped locally; otherwise only that participant
                            // is removed from the stored group.
                            if (userKeyDetails.getPhoneNumber().equalsIgnoreCase(PhoneNumber)) {

                                mainActivity.deleteGroupFromDB(this, "GroupActivity", bundle.getString("ActivityId"));
                                mainActivity.removeNotification(bundle.getString("ActivityId"), null, getApplicationContext(), false);

                                // The visibility flags and screen references are static fields on
                                // those activities; comparing group ids leaves a details screen
                                // for an unrelated group untouched, while a matching one is
                                // closed.
                                if (GetGroupDetailsActivity.isScreenVisible) {
                                    if (bundle.getString("ActivityId").equalsIgnoreCase(GetGroupDetailsActivity.getGroupDetailsActivity.GroupId)) {
                                        GetGroupDetailsActivity.getGroupDetailsActivity.onBackPressed();
                                    }
                                } else {
                                    if (MyGroup.isScreenVisible) {
                                        MyGroup.myGroup.refresh();
                                    }
                                }

                            } else {
                                // Someone else was removed, so the open details screen for this
                                // group redraws from local data without another server call.
                                mainActivity.RemoveParticipantFromGroup(this, verifyNumberModel);
                                if (GetGroupDetailsActivity.isScreenVisible) {
                                    if (bundle.getString("ActivityId").equalsIgnoreCase(GetGroupDetailsActivity.getGroupDetailsActivity.GroupId)) {
                                        GetGroupDetailsActivity.getGroupDetailsActivity.refreshPageWithoutApiCall();
                                    }
                                } else {
                                    if (MyGroup.isScreenVisible) {
                                        MyGroup.myGroup.refresh();
                                    }
                                }
                            }

                        }else if (MessageBody.contains("Left")) {
                            // Here the group name is appended first, but the number is the first
                            // word so the suffix cannot reach it: "N Left" plus " From G" splits
                            // into ["N", "Left", "From", "G"] and yields N.
                            MessageBody = MessageBody + " From " + bundle.getString("ActivityName");
                            String PhoneNumber = MessageBody;
                            String words[] = PhoneNumber.split(" ");
                            PhoneNumber = words[0];
                            VerifyNumberModel verifyNumberModel = new VerifyNumberModel();
                            verifyNumberModel.PhoneNumber = PhoneNumber;
                            verifyNumberModel.GroupId = Integer.parseInt(bundle.getString("ActivityId"));
                            // Removes the leaving member locally, then redraws whichever group
                            // screen is visible; the group list screen takes precedence over the
                            // details screen.
                            mainActivity.RemoveParticipantFromGroup(this, verifyNumberModel);
                            if (MyGroup.isScreenVisible) {
                                MyGroup.myGroup.refresh();
                            } else if (GetGroupDetailsActivity.isScreenVisible) {
                                if (bundle.getString("ActivityId").equalsIgnoreCase(GetGroupDetailsActivity.getGroupDetailsActivity.GroupId))
                                    GetGroupDetailsActivity.getGroupDetailsActivity.refreshPageWithoutApiCall();
                            }
                            mainActivity.addNotificationMessage(bundle, getBaseContext());

                        }else if (MessageBody.contains("is (were) Added")) {

                            // For additions the suffix is " To " plus the group name. The local
                            // copy is refreshed from the server: the group's participant details
                            // for the current week, then the full group list.
                            MessageBody = MessageBody + " To " + bundle.getString("ActivityName");
                            // LoginType falls back to "email" when it has never been stored.
                            app_preference = getApplicationContext().getSharedPreferences(MedicineMainActivity.MyPREFERENCES, MODE_PRIVATE);
                            String LoginType = app_preference.getString("LoginType", "email");
                            GroupDetailsModel groupparticipantreq = new GroupDetailsModel();
                            groupparticipantreq.CustomerId = userKeyDetails.getUserid();
                            groupparticipantreq.LoginType = LoginType;
                            groupparticipantreq.PasswordSalt = userKeyDetails.getPasswordSalt();
                            groupparticipantreq.PhoneNumber = userKeyDetails.getPhoneNumber();
                            groupparticipantreq.GroupId = bundle.getString("ActivityId");
                            groupparticipantreq.DetailsFor = "Week";
                            long day = Util.getToday();
                            // Today is Util.getToday formatted as dd-MMM-yyyy, the form the group
                            // details request carries.
                            groupparticipantreq.Today = (Util.getdateFromMillisTime(String.valueOf(day), "dd-MMM-yyyy"));

                            // Without a connection the server refresh is skipped, but the visible
                            // screens still redraw from local data and the message is still stored
                            // and notified.
                            if (mainActivity.isInternetConnected(getApplicationContext())) {

                                GetGroupDetails getGroupDetails = new GetGroupDetails(this, groupparticipantreq);
                                // Blocks this worker thread until the details request finishes,
                                // then parses its JSON string into a GroupDetailsModel.
                                String groupvalue = getGroupDetails.execute().get();
                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                // HTML escaping is disabled so characters such as < and & survive
                                // the Gson round trip unchanged.
                                GroupDetailsModel groupDetails = gson.fromJson(groupvalue, GroupDetailsModel.class);
                                if (groupDetails.Status.equalsIgnoreCase("Success")) {
                                    saveAllGroupsDetailsDB(groupDetails, mainActivity);
                                } else {
                                    Toast.makeText(getApplicationContext(), "!Oh sorry.. Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                }

                                // Runs asynchronously; its onPostExecute saves the groups and
                                // redraws the details screen when one exists.
                                new GetAllGroups(this, userKeyDetails).execute();

                            }

                            if (MyGroup.isScreenVisible) {
                                MyGroup.myGroup.refresh();
                            } else if (GetGroupDetailsActivity.isScreenVisible) {
                                if (bundle.getString("ActivityId").equalsIgnoreCase(GetGroupDetailsActivity.getGroupDetailsActivity.GroupId)) {
                                    GetGroupDetailsActivity.getGroupDetailsActivity.refreshPageWithoutApiCall();
                                }
                            }
                            mainActivity.addNotificationMessage(bundle, getBaseContext());

                        } else if (MessageBody.equalsIgnoreCase("Admin Deleted the Group")) {

                            // Matched exactly, ignoring case, unlike the other group checks, which
                            // look for a phrase inside the body.
                            MessageBody =MessageBody + " From " + bundle.getString("ActivityName");
                            // The group is deleted locally, and an open details screen for this
                            // group is closed via onBackPressed.
                            mainActivity.deleteGroupFromDB(this, "GroupActivity", bundle.getString("ActivityId"));
                            if (MyGroup.isScreenVisible) {
                                MyGroup.myGroup.refresh();
                            } else {
                                if (GetGroupDetailsActivity.isScreenVisible) {
                                    if (bundle.getString("ActivityId").equalsIgnoreCase(GetGroupDetailsActivity.getGroupDetailsActivity.GroupId))
                                        GetGroupDetailsActivity.getGroupDetailsActivity.onBackPressed();
                                }
                            }
                            mainActivity.addNotificationMessage(bundle, getBaseContext());


                        } else if (MessageBody.contains(" is Updated")) {

                            // For an update, a visible group list redraws from local data, while a
                            // details screen on the same group starts a full group list reload.
                            if (MyGroup.isScreenVisible) {
                                MyGroup.myGroup.refresh();
                            } else if (GetGroupDetailsActivity.isScreenVisible) {
                                if (bundle.getString("ActivityId").equalsIgnoreCase(GetGroupDetailsActivity.getGroupDetailsActivity.GroupId))
                                    new GetAllGroups(this, userKeyDetails).execute();
                            }
                            // Same participant details refresh as for additions, without the extra
                            // group list reload when the list screen is the visible one.
                            if (mainActivity.isInternetConnected(getApplicationContext())) {

                                app_preference = getApplicationContext().getSharedPreferences(MedicineMainActivity.MyPREFERENCES, MODE_PRIVATE);
                                String LoginType = app_preference.getString("LoginType", "email");
                                GroupDetailsModel groupparticipantreq = new GroupDetailsModel();
                                groupparticipantreq.CustomerId = userKeyDetails.getUserid();
                                groupparticipantreq.LoginType = LoginType;
                                groupparticipantreq.PasswordSalt = userKeyDetails.getPasswordSalt();
                                groupparticipantreq.PhoneNumber = userKeyDetails.getPhoneNumber();
                                groupparticipantreq.GroupId = bundle.getString("ActivityId");
                                groupparticipantreq.DetailsFor = "Week";
                                long day = Util.getToday();
                                groupparticipantreq.Today = (Util.getdateFromMillisTime(String.valueOf(day), "dd-MMM-yyyy"));
                                GetGroupDetails getGroupDetails = new GetGroupDetails(this, groupparticipantreq);
                                String groupvalue = getGroupDetails.execute().get();
                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                GroupDetailsModel groupDetails = gson.fromJson(groupvalue, GroupDetailsModel.class);
                                if (groupDetails.Status.equalsIgnoreCase("Success")) {
                                    saveAllGroupsDetailsDB(groupDetails, mainActivity);
                                } else {
                                    Toast.makeText(getApplicationContext(), "!Oh sorry.. Something went wrong please try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                            mainActivity.addNotificationMessage(bundle, getBaseContext());
                        }else{
                            MessageBody =null;
                        }

                        // Posted only for a recognised change; the text carries the group name
                        // appended above.
                        if (!StringUtils.isBlank(MessageBody)) {

                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                            Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                            intent.putExtra("DeleteNotification", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setAction(Intent.ACTION_VIEW);
                            stackBuilder.addParentStack(HomeScreen.class);
                            stackBuilder.addNextIntent(intent);
                            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            Notification.Builder builder = new Notification.Builder(this);
                            builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle("RalriMex")
                                    .setContentText("" + MessageBody).setSmallIcon(R.drawable.icon)
                                    .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);
                            builder.setSound(uri);
                            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // Id 9 is shared by group updates, challenges and plain messages
                            // without APIFor, so each of these replaces the last one shown.
                            mNotificationManager.notify(9, builder.build());
                        }
                    }
                    else if (APIFor != null && APIFor.equalsIgnoreCase("Challenge")) {
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                        Intent intent;
                        // The tap target depends on the bundle's ActivityType: one-to-one
                        // challenges, school battles, or the step screen with Position 4 for any
                        // other type.
                        if(bundle.getString("ActivityType").equalsIgnoreCase("ONETOONECHALLENGE")) {
                            intent = new Intent(getApplicationContext(), One2OneChallenge.class);
                        }else if(bundle.getString("ActivityType").equalsIgnoreCase("SCHOOLBATTLE")){
                            intent = new Intent(getApplicationContext(), Group2GroupChallenge.class);
                        }else {
                            intent = new Intent(getApplicationContext(), StepMainActivity.class);
                            intent.putExtra("Position", 4);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setAction(Intent.ACTION_VIEW);
                        stackBuilder.addParentStack(HomeScreen.class);
                        stackBuilder.addNextIntent(intent);
                        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification.Builder builder = new Notification.Builder(this);
                        builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle("RalriMex")
                                .setContentText(bundle.getString("MessageBody")).setSmallIcon(R.drawable.icon)
                                .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);
                        builder.setSound(uri);
                        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(9, builder.build());
                        // The bundle is recorded after the notification is posted, like most other
                        // branches here.
                        mainActivity.addNotificationMessage(bundle, getBaseContext());
                    }
                    else {


                        // Default path for any other APIFor value: the payload is treated as a
                        // chat or order message.
                        String OrderId = null, SenderId = null;

                        if (bundle.containsKey("OrderId"))
                            OrderId = bundle.getString("OrderId");
                        if (bundle.containsKey("SenderId"))
                            SenderId = bundle.getString("SenderId");



                        final ChatMessageEntity chatMessage = new ChatMessageEntity();
                        chatMessage.MessageBody = bundle.getString("MessageBody");
                        // In this payload HealthIssueId carries the message id.
                        chatMessage.MessageId = bundle.getString("HealthIssueId");
                        chatMessage.MessageType = bundle.getString("MessageType");
                        // Picture messages are stored with a fixed text in place of their body.
                        if (!StringUtils.isBlank(chatMessage.MessageType) && chatMessage.MessageType.toLowerCase().equalsIgnoreCase("picture")) {
                            chatMessage.MessageBody = "Image recieved";
                        }
                        chatMessage.SenderId = bundle.getString("SenderId");
                        chatMessage.CreatedOnUtc = bundle.getString("CreatedOnUtc");
                        chatMessage.MessageTime = chatMessage.MessageTimeInLong;
                        // ParentMessageId is parsed only when present; a non-numeric value throws
                        // and ends sendNotification.
                        if (!StringUtils.isBlank(bundle.getString("ParentMessageId")))
                            chatMessage.ParentMessageId = Integer.valueOf(bundle.getString("ParentMessageId"));
                        chatMessage.SenderName = bundle.getString("SenderName");
                        chatMessage.UserType = bundle.getString("UserType");
                        chatMessage.IsNotificationMessageRead = true;
                        try {
                            chatMessage.Option2Value = bundle.getString("Option2Value");
                            chatMessage.ImagePath = bundle.getString("ImagePath");
                            // Messages with no order id are all filed under activity "1", one
                            // shared bucket for every such message.
                            if (StringUtils.isEmpty(OrderId)) {
                                chatMessage.ActivityId = "1";
                                chatMessage.ActivityGuid = "1";
                            } else {
                                chatMessage.ActivityId = OrderId;
                                chatMessage.ActivityGuid = OrderId;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // Only messages that carry a sender are stored; without one the payload
                        // only feeds the notification below.
                        if (SenderId != null) {
                            mainActivity.addsendermessaget(this, chatMessage);
                        }


                        // When the chat screen is open on this very order and the sender is not
                        // "0", the message is pushed to it on the UI thread and no system
                        // notification is posted.
                        if (SenderId != null && !SenderId.equalsIgnoreCase("0") && OrderId != null && ChatFragment1.ChatStatus
                                && ChatFragment1.chatActivityId.equalsIgnoreCase(OrderId)) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChatFragment1.currentChatActivity.updateScreenFromReceiver(chatMessage);
                                }
                            });

                            return;
                        } else if (OrderId == null && SenderId != null && ChatFragment1.ChatStatus) {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChatFragment1.currentChatActivity.updateScreenFromReceiver(chatMessage);
                                }
                            });

                            return;
                        } else {

                            // With APIFor present, which on this path means any value not handled
                            // above, the grouped summary in addNotification is used; otherwise one
                            // plain notification is posted under id 9.
                            if (bundle.containsKey("APIFor")) {

                                // Order messages with a target status update the local status
                                // before the summary is built, so the stored order matches what
                                // the notification says.
                                if (bundle.getString("APIFor") != null && bundle.getString("APIFor").equalsIgnoreCase("Order") && bundle.containsKey("OrderStatusToId")) {
                                    String OrderStatusToId = bundle.getString("OrderStatusToId");
                                    String Message = bundle.getString("MessageBody");
                                    updateStatus(OrderStatusToId, OrderId);
                                }

                                addNotification(bundle);
                                mainActivity.ShowSnackbarForRefresh(OrderId);


                            } else {

                                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                                Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                                intent.putExtra("DeleteNotification", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setAction(Intent.ACTION_VIEW);
                                stackBuilder.addParentStack(HomeScreen.class);
                                stackBuilder.addNextIntent(intent);
                                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                Notification.Builder builder = new Notification.Builder(this);
                                builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle("RalriMex")
                                        .setContentText(bundle.getString("MessageBody")).setSmallIcon(R.drawable.icon)
                                        .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);
                                builder.setSound(uri);
                                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                mNotificationManager.notify(9, builder.build());


                            }

                        }
                    }
                } else {

                    if (bundle.containsKey("APIFor")) {
                        APIFor = bundle.getString("APIFor");
                    }
                }
            }else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Saves the server's group sync ticks, then writes each group as a GroupActivity row through
     * addUpdateHomeScreenActivityDB. UserActivityEntity's generic slots hold group data:
     * CreatorGuid the phone number, UnReadMessages the icon id, ActivityIcon the icon URL, and
     * IsOption2ValueUpdated to IsOption5ValueUpdated the deleted, left, removed and admin flags.
     * Changing a slot here changes what is stored under it for every group.
     */
    public void saveAllGroupsDB(GetAllGroupsEntity getAllGroupsEntity, SharedPreferencesActivity sharedPreferencesActivity) {

        sharedPreferencesActivity.setGroupLastTimeTicks(getAllGroupsEntity.Response.LastUpdatedTimeTicks);
        List<GetAllGroupsEntity> groupList = getAllGroupsEntity.Response.GroupList;
        for (int i = 0; i < groupList.size(); i++) {
            GetAllGroupsEntity group = groupList.get(i);
            UserActivityEntity userActivityEntity = new UserActivityEntity();
            userActivityEntity.ActivityType = "GroupActivity";
            userActivityEntity.ActivityGuid = group.GroupId;
            userActivityEntity.ActivityName = group.GroupName;
            userActivityEntity.CreatorGuid = group.PhoneNumber;
            userActivityEntity.UnReadMessages = group.GroupIconId;
            userActivityEntity.ActivityIcon = group.GroupIconUrl;
            userActivityEntity.ParticipantCount = group.ParticipantCount;
            userActivityEntity.IsOption2ValueUpdated = group.IsDeleted;
            userActivityEntity.IsOption3ValueUpdated = group.IsLeft;
            userActivityEntity.IsOption4ValueUpdated = group.IsRemoved;
            userActivityEntity.IsOption5ValueUpdated = group.IsAdmin;
            mainActivity.addUpdateHomeScreenActivityDB(this, userActivityEntity);
        }

    }


    /**
     * Writes each participant of the details reply through the mainActivity parameter, which the
     * callers pass as the field of the same name.
     */
    public void saveAllGroupsDetailsDB(GroupDetailsModel groupDetails, MedicineMainActivity mainActivity) {

        List<GroupDetailsModel> participants = groupDetails.Response;
        for (int i = 0; i < participants.size(); i++) {
            GroupDetailsModel participant = participants.get(i);
            // DayWiseStepCount is serialised to a JSON string so it can be stored as text with the
            // participant.
            participant.DayWiseStepCountString = new Gson().toJson(participant.DayWiseStepCount);
            participant.ActivityType = "GroupActivity";
            mainActivity.addGroupParticipantDetailsToDB(getApplicationContext(), participant);
        }
    }

    /**
     * Takes the status code as a decimal string, e.g. "60", adds it to the order's status history
     * and calls updateOrderActiveStatusDb with false. A non-numeric code throws
     * NumberFormatException to the caller. It opens its own BookMEDSDBHelper rather than the
     * field.
     */
    private void updateStatus(String statuscode, String OrderId) {

        BookMEDSDBHelper helper = new BookMEDSDBHelper(getBaseContext());
        helper.addStatusToActivityDetailsDb(OrderId, Integer.valueOf(statuscode));
        helper.updateOrderActiveStatusDb(OrderId, false);

    }

    /**
     * Stores the bundle, then rereads every stored notification with
     * getAllNotificationMessages(..., true) and builds one summary from the whole list. It posts
     * at most one layout: a multi-sender chat inbox under id 1, a single-sender chat inbox under
     * id 2, or an order notification under id 3 for several orders or id 4 for one. Chat wins, and
     * an empty stored list posts nothing.
     */
    private void addNotification(Bundle bundle) throws UnsupportedEncodingException {
        mainActivity.addNotificationMessage(bundle, getBaseContext());
        List<NotificationEntityModel> allNotifications = mainActivity.getAllNotificationMessages(getBaseContext(), true);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The flags are instance fields, so they are reset here before each scan.
        hasMultipleSender = false;
        hasSingleSender = true;
        hasOrder = false;
        hasChat = false;
        hasMultipleOrder = false;
        // Previous-entry holders for the scan; they start null so the first entry is never
        // compared.
        String previousSenderId = null;
        String previousActivityId = null;

        // Compares each entry only with the one before it: senders A, A, B flag multiple senders
        // at the third entry. A null sender or activity id is skipped in the comparison but still
        // becomes the previous value, so A, null, B is not flagged.
        for (int i = 0; i < allNotifications.size(); i++) {
            NotificationEntityModel msg = allNotifications.get(i);
            if(previousSenderId != null){
                if(msg.SenderId != null) {
                    if (!msg.SenderId.equalsIgnoreCase(previousSenderId)) {
                        hasMultipleSender = true;
                        hasSingleSender = false;
                    }
                }
            }

            if(previousActivityId != null){
                if(msg.ActivityId != null) {
                    if (!msg.ActivityId.equalsIgnoreCase(previousActivityId)) {
                        hasMultipleOrder = true;
                    }
                }
            }

            // APIFor decides the kind; values other than Chat and Order count as neither.
            if(msg.APIFor.equalsIgnoreCase("Chat")){
                hasChat = true;
            }else if(msg.APIFor.equalsIgnoreCase("Order")){
                hasOrder = true;
            }

            previousSenderId = msg.SenderId;
            previousActivityId = msg.ActivityId;
        }

        if(hasChat){
            if(hasMultipleSender){

                // Several senders: the tap opens HomeScreen and the inbox lists every stored
                // message as sender name and text, with no line limit.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
                intent.putExtra("DeleteNotification", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction(Intent.ACTION_VIEW);
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(intent);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder = new Notification.Builder(this);
                builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle("RalriMex")
                        .setContentText(allNotifications.size() + " new messages").setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true).setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);

                Notification.InboxStyle style = new Notification.InboxStyle();
                style.setBigContentTitle("RalriMex");

                for(int i = 0; i<allNotifications.size(); i++)
                {
                    String msg = "";
                    if(allNotifications.get(i).MessageBody != null){
                        // Bodies are URL-decoded as UTF-8 before display, e.g. "Hi%20there+all"
                        // becomes "Hi there all".
                        msg = URLDecoder.decode(allNotifications.get(i).MessageBody, "UTF-8");
                    }
                    style.addLine(allNotifications.get(i).SenderName +" : "+msg);
                }

                style.setSummaryText(allNotifications.size() + " new messages");
                builder.setStyle(style);

                builder.setSound(uri);
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                mNotificationManager.notify(NOTIFICATION_ID, builder.build());

            }else {

                PendingIntent contentIntent;
                Intent intent;
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                // One order: a first sender id of "1" sends the tap to HomeScreen on tab 1, any
                // other sender to that order's details screen. Several orders send it to
                // HomeScreen.
                if (!hasMultipleOrder) {
                    if (allNotifications.get(0).SenderId.equalsIgnoreCase("1")) {
                        intent = new Intent(getApplicationContext(), HomeScreen.class);
                        intent.putExtra("TabPosition", 1);
                        intent.putExtra("DeleteNotification", true);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        stackBuilder.addParentStack(HomeScreen.class);
                        stackBuilder.addNextIntent(intent);

                    } else {
                        intent = new Intent(getApplicationContext(), OrderDetailsConsumer.class);
                        intent.putExtra("OrderGuid", allNotifications.get(0).ActivityId);
                        intent.putExtra("TabPosition", 1);
                        intent.putExtra("DeleteNotification", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        stackBuilder.addParentStack(OrderDetailsConsumer.class);
                        stackBuilder.addNextIntent(intent);
                    }
                } else {
                    intent = new Intent(getApplicationContext(), HomeScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("DeleteNotification", true);
                    stackBuilder.addParentStack(HomeScreen.class);
                    stackBuilder.addNextIntent(intent);
                }

                contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder = new Notification.Builder(this);
                // Title is the first stored entry's sender name; the text gives the total count of
                // stored entries.
                builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle(allNotifications.get(0).SenderName)
                        .setContentText(allNotifications.size() + " new messages").setSmallIcon(R.drawable.icon)
                        .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);

                // Replaces the title set above. A missing sender name falls back to "RalriMex".
                if (allNotifications.get(0).SenderName != null) {
                    builder.setContentTitle(allNotifications.get(0).SenderName);
                }
                else builder.setContentTitle("RalriMex");

                Notification.InboxStyle style = new Notification.InboxStyle();
                style.setBigContentTitle(allNotifications.get(0).SenderName);
                // At most six lines are listed in full; with seven or more only the first four
                // show while the summary still gives the total, e.g. 7 stored entries show 4 lines
                // and "7 new messages".
                int listsize = allNotifications.size() > 6 ? 4 : allNotifications.size();

                for (int i = 0; i < listsize; i++) {
                    String msg = "";
                    if (allNotifications.get(i).MessageBody != null) {
                        msg = URLDecoder.decode(allNotifications.get(i).MessageBody, "UTF-8");
                    }
                    // With several orders each line is prefixed by its order id so lines from
                    // different orders can be told apart.
                    if (hasMultipleOrder) {
                        style.addLine("Order " + allNotifications.get(i).ActivityId + ": " + msg);
                    } else {
                        style.addLine(msg);
                    }
                }

                style.setSummaryText(allNotifications.size() + " new messages");
                builder.setStyle(style);

                // The Reply action opens the same destination as the tap, through a separate
                // pending intent with request code 1 and FLAG_CANCEL_CURRENT, which cancels any
                // earlier pending intent with that code first.
                if (!hasMultipleOrder) {
                    if (allNotifications.get(0).SenderId.equalsIgnoreCase("1")) {
                        Intent resultIntent = new Intent(getApplicationContext(), HomeScreen.class);
                        resultIntent.putExtra("TabPosition", 1);
                        resultIntent.putExtra("DeleteNotification", true);
                        resultIntent.setAction(Intent.ACTION_VIEW);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent messagePendingIntent = PendingIntent.getActivity(this, 1, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        sendBroadcast(resultIntent);
                        builder.addAction(R.drawable.reply_icon, "Reply", messagePendingIntent);
                    } else {
                        Intent resultIntent = new Intent(getApplicationContext(), OrderDetailsConsumer.class);
                        resultIntent.putExtra("TabPosition", 1);
                        resultIntent.putExtra("OrderGuid", allNotifications.get(0).ActivityId);
                        resultIntent.putExtra("DeleteNotification", true);
                        resultIntent.setAction(Intent.ACTION_VIEW);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PendingIntent messagePendingIntent = PendingIntent.getActivity(getBaseContext(), 1, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        sendBroadcast(resultIntent);
                        builder.addAction(R.drawable.reply_icon, "Reply", messagePendingIntent);
                        builder.setAutoCancel(true);
                    }
                }
                builder.setSound(uri);
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Id 2 holds single-sender chat summaries.
                mNotificationManager.notify(2, builder.build());

            }
        }

        // Order summaries are posted only when no stored entry is a chat.
        if(hasOrder && !hasChat){

            Intent intent;
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // One order opens its details on TabPosition 0; several orders open HomeScreen.
            if (!hasMultipleOrder) {
                intent = new Intent(getApplicationContext(), OrderDetailsConsumer.class);
                intent.putExtra("OrderGuid", allNotifications.get(0).ActivityId);
                intent.putExtra("TabPosition", 0);
                intent.putExtra("DeleteNotification", true);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addParentStack(OrderDetailsConsumer.class);
                stackBuilder.addNextIntent(intent);

            }else{
                intent = new Intent(getApplicationContext(), HomeScreen.class);
                intent.putExtra("DeleteNotification", true);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                stackBuilder.addParentStack(HomeScreen.class);
                stackBuilder.addNextIntent(intent);
            }
            // Several orders get an inbox under id 3; a single order gets a notification under id
            // 4 with an optional status layout.
            if(hasMultipleOrder){

            PendingIntent contentIntent = PendingIntent.getActivity(this,1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder = new Notification.Builder(this);
            builder.setVibrate(new long[]{100, 200, 100, 500}).setContentTitle("RalriMex")
                    .setContentText(allNotifications.size() + " new messages").setSmallIcon(R.drawable.icon)
                    .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);

            Notification.InboxStyle style = new Notification.InboxStyle();
            style.setBigContentTitle(allNotifications.get(0).SenderName);
            if(hasMultipleOrder){
                style.setBigContentTitle("RalriMex");
            }else {
                style.setBigContentTitle("Order " + allNotifications.get(0).ActivityId);
            }
            // Same line limit as the chat inbox: more than six entries show only four lines.
            int listsize = allNotifications.size()>6?4:allNotifications.size();

            for(int i = 0; i<listsize; i++)
            {
                String msg = "";
                if(allNotifications.get(i).MessageBody != null){
                    msg = URLDecoder.decode(allNotifications.get(i).MessageBody,"UTF-8");
                }
                style.addLine(msg);

            }

            // The summary line is fixed text rather than a count.
            style.setSummaryText("View Order(s)");
            builder.setStyle(style);

            builder.setSound(uri);
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mNotificationManager.notify(3, builder.build());
            }else {

                PendingIntent contentIntent;

                try {

                    String msg = "";
                    contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder = new Notification.Builder(this);

                    // Only the first stored entry is shown: its decoded body is the text and its
                    // order id is in the title.
                    if(allNotifications.get(0).MessageBody != null){
                        msg = URLDecoder.decode(allNotifications.get(0).MessageBody,"UTF-8");
                    }
                    builder.setVibrate(new long[]{100, 200, 100, 500}).setSmallIcon(R.drawable.icon)
                            .setContentIntent(contentIntent).setContentTitle("Order:"+allNotifications.get(0).ActivityId)
                            .setContentText(msg)
                            .setPriority(Notification.PRIORITY_HIGH).setAutoCancel(true);

                    // The status layout reads the incoming bundle rather than the stored entries,
                    // so it reflects the status carried by this message.
                    String newStatusValue = null;
                    if (bundle.containsKey("OrderStatusToId"))
                        newStatusValue = bundle.getString("OrderStatusToId");

                    String textMessage = bundle.getString("MessageBody");
                    RemoteViews remoteViews = null;

                    // A custom expanded view is built only for a real status; a blank value or "0"
                    // leaves the standard expanded layout.
                    if (!StringUtils.isBlank(newStatusValue) && !newStatusValue.equalsIgnoreCase("0")) {

                        remoteViews = new RemoteViews(getPackageName(),
                                R.layout.notification_layout_custom);
                        remoteViews.setTextViewText(R.id.action_reply, textMessage);
                        remoteViews.setTextViewText(R.id.noti_title, allNotifications.get(0).SenderName);
                        // Text colours are set only on API 23 (M) and later; older versions keep
                        // the layout's own colours.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            remoteViews.setTextColor(R.id.action_reply, getResources().getColor(R.color.main_color_grey_900));
                            remoteViews.setTextColor(R.id.noti_title, getResources().getColor(R.color.black));
                        }

                        remoteViews.setTextViewText(R.id.action_reply, textMessage);

                        // Tested with contains from 10 upward, and the first match picks the
                        // status row revealed and the label written to status1_text; e.g. "30"
                        // reveals confirmedstatusLayout with the orderConfirmed text.
                        if (newStatusValue.contains("10")) {
                            remoteViews.setViewVisibility(R.id.pendingstatusLayout, 1);
                            remoteViews.setTextViewText(R.id.status1_text, getResources().getString(R.string.orderPlaced));
                        } else if (newStatusValue.contains("20")) {
                            remoteViews.setViewVisibility(R.id.rcvdstatusLayout, 1);
                            remoteViews.setTextViewText(R.id.status1_text, getResources().getString(R.string.orderrecieved));
                        } else if (newStatusValue.contains("30")) {
                            remoteViews.setViewVisibility(R.id.confirmedstatusLayout, 1);
                            remoteViews.setTextViewText(R.id.status1_text, getResources().getString(R.string.orderConfirmed));
                        } else if (newStatusValue.contains("40")) {
                            remoteViews.setViewVisibility(R.id.processingstatusLayout, 1);
                            remoteViews.setTextViewText(R.id.status1_text, getResources().getString(R.string.orderProcessing));
                        } else if (newStatusValue.contains("50")) {
                            remoteViews.setViewVisibility(R.id.dispatchedstatusLayout, 1);
                            remoteViews.setTextViewText(R.id.status1_text, getResources().getString(R.string.orderDispatched));
                        } else if (newStatusValue.contains("60")) {
                            remoteViews.setViewVisibility(R.id.deliveredstatusLayout, 1);
                            remoteViews.setTextViewText(R.id.status1_text, getResources().getString(R.string.orderDelivered));
                        } else if (newStatusValue.contains("70")) {
                            remoteViews.setTextViewText(R.id.status1_text, getResources().getString(R.string.orderComplete));
                            remoteViews.setViewVisibility(R.id.completestatusLayout, 1);
                        } else if (newStatusValue.contains("80")) {
                            remoteViews.setTextViewText(R.id.status1_text, getResources().getString(R.string.OrderCancelled));
                            remoteViews.setViewVisibility(R.id.canceledstatusLayout, 1);
                        }
                    }

                    // Separate tap intent with FLAG_ONE_SHOT, so the pending intent can be sent
                    // once; it is assigned to the built notification below, replacing the content
                    // intent set on the builder.
                    Intent resultIntent = new Intent(getApplicationContext(), OrderDetailsConsumer.class);
                    resultIntent.putExtra("OrderGuid", allNotifications.get(0).ActivityId);
                    resultIntent.putExtra("TabPosition", 0);
                    resultIntent.putExtra("DeleteNotification", true);
                    resultIntent.setAction(Intent.ACTION_VIEW);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent messagePendingIntent = PendingIntent.getActivity(getBaseContext(), 1, resultIntent, PendingIntent.FLAG_ONE_SHOT);
                    builder.setSound(uri);
                    Notification notification = builder.build();
                    notification.contentIntent = messagePendingIntent;
                    if (remoteViews != null) {
                        // Only the expanded state uses the custom layout; the collapsed state
                        // keeps the builder's title and text.
                        notification.bigContentView = remoteViews;
                    }
                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Id 4 holds the single-order notification.
                    mNotificationManager.notify(4, notification);

                }catch (Exception e){e.printStackTrace();}
            }
        }
    }

    /**
     * Posts one notification under NOTIFICATION_ID, so each call replaces the previous one. On API
     * 26 (O) and later it first registers channel "channel-01" with high importance, as
     * notifications there need a channel; earlier versions set high priority instead. Tapping
     * launches intent through a task stack holding only that intent; with showPicture the bitmap
     * is used as both large icon and big picture.
     */
    public void showNotification(Context context, String title, String text, Intent intent, final boolean showPicture, final Bitmap bitmap) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not add another channel, so
            // repeating this on every call leaves one channel.
            NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel Name", importance);
            mNotificationManager.createNotificationChannel(notificationChannel);

            notificationBuilder = new Notification.Builder(this, "channel-01")
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[]{100, 200, 100, 500})
                    .setContentText(text);

            if (showPicture) {
                notificationBuilder.setLargeIcon(bitmap)
                        .setStyle(new Notification.BigPictureStyle()
                                .bigPicture(bitmap));
            }

            TaskStackBuilder stackbuilder = TaskStackBuilder.create(context);
            // Request code 0 with FLAG_UPDATE_CURRENT: a matching pending intent from an earlier
            // call keeps its identity and gets this intent's extras.
            stackbuilder.addNextIntent(intent);
            //create pending intent using methods of the stack builder class to get pending Intent
            PendingIntent resultPendingIntent = stackbuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.build();



            notificationBuilder.setContentIntent(resultPendingIntent);
            mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

        } else {
            // Pre-O path: no channel exists, so priority, sound and vibration are all set on the
            // builder itself.
            notificationBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(title)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(new long[]{100, 200, 100, 500})
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentText(text);

            TaskStackBuilder stackbuilder = TaskStackBuilder.create(context);
            stackbuilder.addNextIntent(intent);
            //create pending intent using methods of the stack builder class to get pending Intent
            PendingIntent resultPendingIntent = stackbuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            if (showPicture) {
                notificationBuilder.setLargeIcon(bitmap)
                        .setStyle(new Notification.BigPictureStyle()
                                .bigPicture(bitmap));
            }

            notificationBuilder.build();


            notificationBuilder.setContentIntent(resultPendingIntent);
            mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Downloads the image at imageUrl in the background, then on the main thread saves it to
     * shared storage and posts a picture notification that opens ChatActivityNew. The execute
     * parameters are unused; everything comes from the constructor. A failed download yields null:
     * saving then fails and is logged, and the notification is still posted without a picture.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context context;
        private String title, message, imageUrl;

        public generatePictureStyleNotification(Context context, String title, String message, String imageUrl) {
            super();
            this.context = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            InputStream in;
            try {

                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    in = connection.getInputStream();
                    try {
                        // decodeStream returns null for data it cannot decode, and that null flows
                        // on exactly like a failed download.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a logged exception; onPostExecute treats null as no picture.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            Intent intent = new Intent(context, ChatActivityNew.class);
            try {
                // Saving comes first, and its failure is caught here so the notification below is
                // still shown.
                saveImageToExternal(getApplicationContext(),result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean showPicture = true;
            showNotification(context, title, message,intent, showPicture, result);
        }
    }

    /**
     * Posts chatList1 as JSON to Customer/GetChat and handles the reply on the main thread. On
     * status Success it stores the returned messages, the chat id and this order's new sync ticks;
     * then, only if a ChatActivityNew instance exists, it appends the messages to that screen when
     * visible or otherwise notifies by messageBody's file extension. Network errors are only
     * logged and nothing is returned to the caller.
     */
    public void GetChatList(final Context context, final ChatEntity chatList1, final String messageBody, final String OrderId) {
        try {
            Gson gson = new Gson();
            final String chatRequest = gson.toJson(chatList1);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "Customer/GetChat")
                    .addJSONObjectBody(new JSONObject(chatRequest)) // posting json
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
                        public void onNext(JSONObject responsejson) {

                            try {
                                ChatEntity chatResponse = gson.fromJson(responsejson.toString(), ChatEntity.class);
                                if (chatResponse.Status.equalsIgnoreCase("Success")) {
                                    // Messages are saved before any screen update, so a screen
                                    // opened later finds them in local storage.
                                    helper.addChatList(chatResponse.Response.Chat.ChatMessages);
                                    sharedPreferencesActivity.setChatUniqueId(chatResponse.Response.Chat.ChatId);
                                    // The new ticks are stored per order, so the next fetch for
                                    // this order resumes from this reply.
                                    sharedPreferencesActivity.setChatLastUpdatedTimeTicks(chatResponse.Response.LastUpdatedTimeTicks, OrderId);
                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                                    Intent intent = new Intent(context, ChatActivityNew.class);
                                    stackBuilder.addNextIntent(intent);
                                    boolean showPicture = false;
                                    Bitmap bitmap = null;
                                    if (ChatActivityNew.chatActivity != null) {
                                        if (ChatActivityNew.chatActivity.isScreenVisible) {
                                            ChatActivityNew.chatActivity.addAdminMessage(chatResponse.Response.Chat.ChatMessages);
                                        } else {
                                            // Only all-lower or all-upper extensions match:
                                            // "scan.pdf" gives a "PDF received" notification,
                                            // "photo.JPEG" downloads messageBody as an image URL
                                            // for a picture notification, and "scan.Pdf" or plain
                                            // text posts nothing.
                                            if (messageBody.endsWith(".pdf") || messageBody.endsWith(".PDF")) {
                                                String text = "PDF received";
                                                showNotification(context,"RalriMex Ask Pharmacist", text, intent, showPicture, bitmap);

                                            } else if (messageBody.endsWith(".jpg") || messageBody.endsWith(".JPG") || messageBody.endsWith(".png") || messageBody.endsWith(".PNG") || messageBody.endsWith(".jpeg") || messageBody.endsWith(".JPEG")) {
                                                String text = "Received image";
                                                new generatePictureStyleNotification(context, "RalriMex Ask Pharmacist", text, messageBody).execute();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Every reply is logged, including replies whose status is not
                            // Success.
                            Log.i("tag", "response is" + responsejson);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.i("errror here", "edokati");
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
     * Saves into Pictures/RalriMex Images so the image stays after the notification is gone.
     * Date.toString has one-second resolution, so two images in the same second share a name and
     * the later one overwrites the earlier.
     */
    public void saveImageToExternal(Context context, Bitmap bitmap) throws IOException {

        File myDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES +"/RalriMex Images");
        // The result of mkdirs is ignored; it is false when the folder already exists, which is
        // the usual case after the first image.
        myDir.mkdirs();
        String fname = new Date().toString()+".jpg";
        File file = new File (myDir, fname);

        FileOutputStream stream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();

            // Asks the media scanner to index the new file so it shows up in gallery apps; the
            // callback only logs the resulting path and URI.
            MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });

        } catch (Exception e) {
            // Any failure while writing, a null bitmap included, is rethrown as a bare IOException
            // for the caller to log.
            throw new IOException();
        } finally {
            // Closing again after the close above has no effect, as Closeable allows repeated
            // calls.
            stream.close();
        }
    }
    /**
     * Downloads Imageurl after light cleanup and leaves the decoded picture in the outer myBitmap
     * field; callers run it with execute().get() on the service's worker thread.
     */
    public class getBitmapFromURL extends AsyncTask<String, String, String> {
        StringBuilder textBuilder;
        String Imageurl;

        public getBitmapFromURL(String url) {
            Imageurl = url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Cleanup example: the value ` "img/a b.png" ` becomes img/a%20b.png, with outer
                // spaces trimmed, quotes dropped and inner spaces encoded; other characters pass
                // through unchanged.
                String cleanUrl = Imageurl;
                cleanUrl = cleanUrl.trim();
                cleanUrl = cleanUrl.replace("\"", "");// strip quotes
                cleanUrl = cleanUrl.replace(" ", "%20");// encode spaces

                URL url = new URL(cleanUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    try {
                        myBitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                } finally {
                    connection.disconnect();
                }
                return null;

            } catch (Exception e) {
                e.printStackTrace();
                // A failure clears any picture left by an earlier download, so a stale image is
                // not attached to the new notification.
                myBitmap = null;
                return "";
            }


        }


    }

    /**
     * Requests the orders changed since the stored GetAllOrder ticks, saves them locally, then
     * posts a notification that opens this order's details with MyOrders as the previous screen
     * and records the bundle. Nothing is shown when the request fails or the reply status is not
     * Success; errors are swallowed.
     */
    public void getAllOrdersFromServer(final String MessageBody, final String OrderId,final Bundle bundle) {
        try {
            app_preference = getApplicationContext().getSharedPreferences(MedicineMainActivity.MyPREFERENCES, MODE_PRIVATE);
            Hashtable<String, Object> HashTableParameters = new Hashtable<String, Object>();
            HashTableParameters.put("customerid", userKeyDetails.getUserid());
            // The stored ticks make the request incremental; they are advanced in the callback
            // below once every returned order is saved.
            HashTableParameters.put("LastUpdatedTimeTicks", sharedPreferencesActivity.getAllOrdersLastTimeTicks());

            final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String GetAllOrdersRequestJSON = gson.toJson(HashTableParameters);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetAllOrder")
                    .addJSONObjectBody(new JSONObject(GetAllOrdersRequestJSON)) // posting json
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject responsejson) {
                            // A null reply is ignored without a notification.
                            if (responsejson != null) {
                                try {
                                    GetAllOrderResponse orderResponse = gson.fromJson(responsejson.toString(), GetAllOrderResponse.class);
                                    if (orderResponse.Status.equalsIgnoreCase("Success")) {
                                        String currentTimeStamp = null;
                                        // The ticks are saved after the orders are written, and
                                        // only when every order was saved, so a failed order is
                                        // requested again by the next incremental call.
                                        boolean allOrdersSaved = true;
                                        List<OrderEntity> orders = orderResponse.Response.Orders;
                                        if (orders != null) {
                                            for (int i = 0; i < orders.size(); i++) {
                                                try {
                                                    currentTimeStamp = orders.get(i).CurrentTimeStamp;
                                                    OrderEntity orderEntity = new OrderEntity();
                                                    List<OrderItemEntity> orderItems = orders.get(i).OrderItems;
                                                    for (int j = 0; j < orderItems.size(); j++) {
                                                        // Prescription placeholder items, recognised by
                                                        // these two product names, are not saved as order
                                                        // items; the order itself is still saved.
                                                        if (orderItems.get(j).Product.Name.equalsIgnoreCase("Prescription Medicine") || orderItems.get(j).Product.Name.equalsIgnoreCase("Prescription OrderItems"))
                                                            continue;
                                                        OrderItemEntity orderItemEntity = orderItems.get(j);
                                                        // Each saved item is linked to its order's id and
                                                        // takes the order's status.
                                                        orderItemEntity.ParentActivityGuid = orders.get(i).OrderId;
                                                        orderItemEntity.OrderStatus = orders.get(i).OrderStatus;
                                                        mainActivity.saveOrderItemsToLocalDb(getApplicationContext(), orderItemEntity, orderItemEntity.ParentActivityGuid);
                                                    }
                                                    OrderEntity order = orders.get(i);
                                                    order.StoreId = orders.get(i).StoreId;
                                                    order.Address1 = orders.get(i).Address1;

                                                    order.RemoveOrder = false;
                                                    // Falls back to OrdeTotal when OrderTotal is missing
                                                    // from the reply.
                                                    if (order.OrderTotal == null)
                                                        order.OrderTotal = order.OrdeTotal;
                                                    mainActivity.saveOrderActivityToDb(getApplicationContext(), order);
                                                    // Per-order preferences: OrderLastCallTime_ gets
                                                    // this order's CurrentTimeStamp and Rated_<OrderId>
                                                    // its feedback flag, written only when this order
                                                    // carries a timestamp, so the last such order in the
                                                    // list sets the final time.
                                                    if (currentTimeStamp != null) {
                                                        SharedPreferences.Editor editor = app_preference.edit();
                                                        editor.putString("OrderLastCallTime_", currentTimeStamp);
                                                        editor.putBoolean("Rated_" + orders.get(i).OrderId, orders.get(i).IsFeedback);
                                                        editor.commit();
                                                    }
                                                } catch (Exception e) {
                                                    allOrdersSaved = false;
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                        if (allOrdersSaved)
                                            sharedPreferencesActivity.setAllOrdersLastTimeTicks(orderResponse.Response.LastUpdatedTimeTicks);

                                        Intent resultIntent = new Intent(getApplicationContext(), OrderDetailsConsumer.class);
                                        resultIntent.putExtra("OrderGuid", OrderId);
                                        resultIntent.putExtra(getString(R.string.previousScreen), "MyOrders");

                                        boolean showPicture = false;
                                        Bitmap bitmap = null;
                                        // Shown only after a Success reply, even when the reply
                                        // holds no orders.
                                        showNotification(getBaseContext(), "Order No. " + OrderId, MessageBody, resultIntent, showPicture, bitmap);
                                        mainActivity.addNotificationMessage(bundle, getBaseContext());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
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
     * Fetches the user's group list and saves it through saveAllGroupsDB. The request body is
     * built once in the constructor; doInBackground posts it and returns the raw reply body, or an
     * empty string on any failure or a non-200 status.
     */
    public class GetAllGroups extends AsyncTask<String, String, String> {

        String RegistrationApi = null, LogInApi;
        String JsonData = null;
        Gson gson;
        LogInEntity loginEntity;
        StringBuilder textBuilder;
        SharedPreferences app_preference;
        Dialog dialog;
        String medicineName;
        Context activity;
        ProgressDialog pdialogue;
        SharedPreferencesActivity sharedPreferencesActivity;
        UserKeyDetails userKeyDetails;

        public GetAllGroups(Context activity, UserKeyDetails userKeyDetails) {

            try {

                this.activity = activity;
                sharedPreferencesActivity = SharedPreferencesActivity.getInstance(activity);
                // LoginType is read from LogInActivity's preferences and defaults to "email".
                app_preference = activity.getSharedPreferences(LogInActivity.MyPREFERENCES, MODE_PRIVATE);
                this.userKeyDetails = userKeyDetails;
                String LoginType = app_preference.getString("LoginType", "email");
                VerifyNumberModel groupsRequest = new VerifyNumberModel();
                groupsRequest.CustomerId = this.userKeyDetails.getUserid();
                groupsRequest.PasswordSalt = this.userKeyDetails.getPasswordSalt();
                groupsRequest.PhoneNumber = this.userKeyDetails.getPhoneNumber();
                groupsRequest.LoginType = LoginType;
                // The last saved group ticks go into TimeStampLong; saveAllGroupsDB stores the new
                // value after a successful reply.
                groupsRequest.TimeStampLong = sharedPreferencesActivity.getGroupLastTimeTicks();
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                JsonData = gson.toJson(groupsRequest);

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
            String groupsResponse = "";
            try {

                // Uses StepAppLinkProd when TEST_API equals the fixed literal here, and
                // StepAppLinkTest otherwise.
                String apiLink = MedicineMainActivity.TEST_API.equalsIgnoreCase("http://prod-api.example/api/") ? MedicineMainActivity.StepAppLinkProd : MedicineMainActivity.StepAppLinkTest;
                String requestUrl = apiLink + "Group/GetAllGroups";
                URL url = null;
                try {
                    url = new URL(requestUrl);

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        // setDoOutput is needed before getOutputStream so the JSON request body
                        // can be written.
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Accept", "application/json");
                        OutputStream os = conn.getOutputStream();

                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                        try {
                            writer.write(JsonData);
                            writer.flush();
                        } finally {
                            writer.close();
                        }
                        os.close();

                        int responseCode = conn.getResponseCode();
                        // Only a 200 reply is read; any other status leaves the result as the
                        // empty string.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String line;
                            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            try {
                                while ((line = br.readLine()) != null) {
                                    // Lines are joined without separators, which does not affect
                                    // JSON parsing of the body.
                                    groupsResponse += line;
                                }
                            } finally {
                                br.close();
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return groupsResponse;

        }

        @Override
        protected void onPostExecute(String result) {

            try {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                // An empty result makes Gson return null, so the status check throws and is
                // caught, leaving the stored groups as they were.
                GetAllGroupsEntity getAllGroupsEntity = gson.fromJson(result, GetAllGroupsEntity.class);
                if (getAllGroupsEntity.Status.equalsIgnoreCase("Success")) {
                    saveAllGroupsDB(getAllGroupsEntity, sharedPreferencesActivity);
                    // The details screen may have closed since the reload was asked for.
                    if (GetGroupDetailsActivity.getGroupDetailsActivity != null)
                        GetGroupDetailsActivity.getGroupDetailsActivity.refreshPageWithoutApiCall();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }


    }

}
