/*
 * Binds a list of UserActivityEntity items to home-screen cards in a ListView. Each row comes from
 * a single inflated layout whose sections are first hidden, then shown again according to the
 * entity's ActivityType string. getView inflates a row only when no recycled view is given, caches
 * its children in a ViewHolder stored as the view's tag, and attaches click listeners at that
 * point; every bind then clears old content before the type switch fills the row. Click handlers
 * read the type, ids and message back from hidden TextViews in the tapped row, so those TextViews
 * must be refilled on every bind. The other helpers record a reminder as taken or skipped, pick a
 * chat-preview icon from a message, parse status comments, and save a bitmap to external storage
 * before sharing it.
 */
package com.RalriMex.adapter;

import Utils.ActivitiyInstancePersistance;
import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.RalriMex.CreateHealthRecords;
import com.RalriMex.HealthRecord;
import com.RalriMex.HomeScreen;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.PrescriptionMedicine;
import com.RalriMex.PromotionConsumer;
import com.RalriMex.R;
import com.RalriMex.SearchActivity;
import com.RalriMex.WelcomeScreen;
import com.RalriMex.model.ActivitiyInstanceEntity;
import com.RalriMex.model.ActivityDetails;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.SharedPreferencesActivity;
import com.RalriMex.pedeometer.StepJoinGroupActivity;
import com.RalriMex.pedeometer.StepMainActivity;
import com.RalriMex.pedeometer.Util;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The superclass is given the same list instance that is kept in userActivities, so the base
 * adapter's getCount and getItem see exactly the entries that getView reads by position.
 */
public class HomeScreenArrayAdapter extends ArrayAdapter<UserActivityEntity> {
	private static final String MyPREFERENCES = null;
	/**
	 * Replaced in the constructor by the caller's list, so this initial empty list is never the
	 * one that gets bound.
	 */
	public ArrayList<UserActivityEntity> userActivities = new ArrayList<UserActivityEntity>();
    /**
     * Holds every child view found once at inflation, so later binds of a recycled row skip
     * findViewById. There is one holder per row view, stored as that view's tag.
     */
    public class ViewHolder {
        TextView tv_activitytype, tv_parentGuid,tv_activityname;
        RobotoTextView tv_additionalInfo,Taken,Skip,activityTypeName,accept,reject,tv_address,tv_fulladdress;
        TextView tv_activityGuid,unreadmsgs;
        RelativeLayout invitefulllayout,acceptLayout,declineLayout,actionLayout,orderLayout,reminderLayout;
        TextView tv_repeatHours,tv_message,tv_userGuid;
        RobotoTextView tv_messagetime,tv_messageBy,wouldyouliketojoin,reminder_activityNAme,reminderDueTime;
        RelativeLayout relative_activityLayout,completeLayout,horizontalscroll,relative_homescreencard;
        ScrollView scrollView;
        RobotoTextView order_pharmacyName,orderId,eta,order_totalPrice,orderLastMessage,status1_text,statusText_date;
        ImageView order_chatIcon,status1_img;
        RelativeLayout Pharmacy_chat_FullLayout;
        RobotoTextView pharmacyChatLastMessage,pharmacy_chat_activityNAme,pharmacy_chat_starRatingCount,pharmacyChatLastMessageTime,
                pharmacyChatLastMessageDate;
        ImageView pharmacy_chatIcon;
        TextView orderPackedText, orderOutDeliveryText, orderDeliveredText,orderConfirmedText;
        ProgressBar progressBar;
        MaterialDesignIconsTextView star1,star2,star3,star4,star5;
        LinearLayout pharmacy_chat_starLAyout;
        RelativeLayout statusLayout,status1_layout;
        RelativeLayout orderChat_layout,progressBarLayout;
        ImageView chatHomeCameraImage,view_Pending,view_Confirmed,view_Transit,view_Complete,view_Delivered;
        RobotoTextView itemCount;
        RelativeLayout relative_articleLayout,fitness_shareLayout,headerActivityTypeLayout;
        TextView articleName,articleKeyword,articleAuthor,activityGuid;
        ImageView articleLogo,image_shopping_kart,messageType,image_ActivityType;
        CardView healthWall_card,card_welcome,card_UploadPrescription;
        ImageView welcome_cross,fitness_img,dash_icon,fitness_cross,welcomeImage;
        RobotoTextView leaderboard_count,today_count,txt_article_title;
        RobotoTextView dashHeader,dashSubHeader;
        LinearLayout statusBarLayout,cancelBarlayout,confirmstatusLayout,processingstatusLayout,rcvdstatusLayout,pendingstatusLayout,dispatchedstatusLayout
                ,deliveredstatusLayout,completestatusLayout,cancelstatusLayout;
        RelativeLayout fitnessFullLayout,joinLayout,fitnessDataLayout,fitnessDataTopLayout;
        RelativeLayout removeCartLayout;
        RelativeLayout statusBg;
        RobotoTextView reminderMsg;
        }

    Activity activity;
    Menu menu;
    /**
     * Set at the start of each getView call and read again by setLastMessage. It holds the entity
     * of the most recently bound row, which is not necessarily the row a later caller is working
     * on.
     */
    UserActivityEntity currentEntity;
    /**
     * Created directly with new and used only as a helper object for token lookup, dialogs, event
     * logging and database updates. Each call passes the real activity as the context.
     */
    MedicineMainActivity mainActivity = null;
    GestureDetector gestureDetector = null;
    /**
     * The ListView passed to the constructor. getView installs the row-tap listener on it.
     */
    ListView homeScreenListView;
    String ActivityId = null, UserId =null,
            Parentid = null;
    boolean hasConfirmed = false;
    UserKeyDetails userKeyDetails =null;
    BookMEDSDBHelper dbHelper;
    LayoutInflater inflater;
    Gson gson;
    AlertDialog alert;
    SharedPreferences app_preference=null;
    boolean isFromoHomeScreen=false;
    boolean isFirstTimeLoad=false;
    int[] optionColors = new int[3];
    String[] OptionNames = new String[3];
    /**
     * Written by the two dismiss handlers with the adapter position of the row they animate.
     */
    private int selectedRow;
    /**
     * Supplies the joined flag and the leaderboard position shown on fitness cards, and the joined
     * flag again when a fitness row is tapped.
     */
    SharedPreferencesActivity preferenceActivity;

    /**
     * Loads the user's key details once through the helper. shareImage later reads the nickname
     * from them, so the constructor must run before any share.
     */
    public HomeScreenArrayAdapter(Activity activity, ArrayList<UserActivityEntity> userActivities, Menu menu, ListView resource, boolean isFirstTimeLoad) {
        super(activity, 0, userActivities);
        mainActivity = new MedicineMainActivity();
        this.userKeyDetails = mainActivity.getTokenFromDb(activity);
        this.userActivities = userActivities;
        this.activity = activity;
        this.menu = menu;
        this.homeScreenListView = resource;
        this.isFirstTimeLoad=isFirstTimeLoad;
        // The inflater is fetched once here and reused for every row that getView inflates.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gson = new Gson();

        app_preference=activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        preferenceActivity = SharedPreferencesActivity.getInstance(activity);

        dbHelper = new BookMEDSDBHelper(activity);
    }

    /**
     * Builds or recycles one row in three stages: inflate and wire listeners if needed, reset
     * every reused child, then fill the card section chosen by ActivityType. The suppression
     * covers the deprecated getDrawable(int) and setBackgroundDrawable calls in the dashboard
     * branches.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView,final ViewGroup parent) {
        // Get the data item for this position
        currentEntity = userActivities.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        // Listeners are attached only here, so they cannot hold on to the entity for this
        // position. Each one finds its row at click time by walking up parents or reading the
        // row's hidden TextViews.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing parent with attachToRoot false lets the row take the ListView's layout
            // params without adding it to the list directly.
            convertView = inflater.inflate(R.layout.homescreen_list, parent, false);
            // Every lookup assumes the id exists in homescreen_list. A missing id leaves the field
            // null, and the unconditional reset calls below would then throw on it.
            viewHolder.relative_activityLayout = convertView.findViewById(R.id.relative_layout);
            viewHolder.relative_homescreencard = convertView.findViewById(R.id.relative_homescreencard);
            viewHolder.tv_message = convertView.findViewById(R.id.message);
            viewHolder.unreadmsgs = convertView.findViewById(R.id.unread_msgs);
            viewHolder.tv_additionalInfo = convertView.findViewById(R.id.additionalInfo);
            viewHolder.tv_messagetime = convertView.findViewById(R.id.time);
            viewHolder.tv_activitytype = convertView.findViewById(R.id.activitytype);
            viewHolder.actionLayout = convertView.findViewById(R.id.actionlayout);
            viewHolder.image_shopping_kart =convertView.findViewById(R.id.image_shopping_kart);
            viewHolder.removeCartLayout =convertView.findViewById(R.id.removeCartLayout);
            viewHolder.Taken =convertView.findViewById(R.id.action1);
            viewHolder.Skip =convertView.findViewById(R.id.action2);
            viewHolder.tv_activityGuid = convertView.findViewById(R.id.activityGuid);
            viewHolder.tv_repeatHours = convertView.findViewById(R.id.repeathours);
            viewHolder.tv_activityname = convertView.findViewById(R.id.activityName);
            viewHolder.tv_parentGuid = convertView.findViewById(R.id.parentActivityGuid);
            viewHolder.tv_userGuid = (TextView) convertView
                    .findViewById(R.id.userGuid);
            viewHolder.tv_messageBy = (RobotoTextView) convertView
                    .findViewById(R.id.messageby);
            viewHolder.invitefulllayout = (RelativeLayout) convertView
                    .findViewById(R.id.rel_layout_for_invite_yes_no);
            viewHolder.wouldyouliketojoin = convertView.findViewById(R.id.wouldyou_like_join);
            viewHolder.accept = convertView.findViewById(R.id.accept);
            viewHolder.reject = convertView.findViewById(R.id.reject);
            viewHolder.acceptLayout =convertView.findViewById(R.id.acceptLayout);
            viewHolder.declineLayout = convertView.findViewById(R.id.declineLayout);
            viewHolder.activityTypeName =convertView.findViewById(R.id.tv_activitytype);
            viewHolder.orderLayout = convertView.findViewById(R.id.orderLayout);
            viewHolder.reminderLayout = convertView.findViewById(R.id.reminderLayout);
            viewHolder.reminder_activityNAme =  convertView.findViewById(R.id.reminder_activityNAme);
            viewHolder.reminderDueTime =convertView.findViewById(R.id.medicine_duetime);
            // Uses the same id as relative_activityLayout, so both fields refer to one view.
            viewHolder.horizontalscroll = convertView.findViewById(R.id.relative_layout);
            viewHolder.view_Pending	= convertView.findViewById(R.id.view_Pending);
       viewHolder.view_Confirmed	= convertView.findViewById(R.id.view_Confirm);
            viewHolder.view_Transit	= convertView.findViewById(R.id.view_Transit);
            viewHolder.view_Complete	= convertView.findViewById(R.id.view_Complete);
            viewHolder.view_Delivered	= convertView.findViewById(R.id.view_Deliver);
            viewHolder.order_pharmacyName = convertView.findViewById(R.id.order_pharmacyName);
            viewHolder.orderId = convertView.findViewById(R.id.orderId);
            viewHolder.eta = convertView.findViewById(R.id.eta);
            viewHolder.order_totalPrice =convertView.findViewById(R.id.order_totalPrice);
            viewHolder.orderLastMessage = convertView.findViewById(R.id.orderLastMessage);
            viewHolder.orderChat_layout = convertView.findViewById(R.id.orderChatLayour);
            viewHolder.order_chatIcon = convertView.findViewById(R.id.order_chatIcon);
            viewHolder.Pharmacy_chat_FullLayout = convertView.findViewById(R.id.pharmacy_chatLayout);
            viewHolder.pharmacyChatLastMessage = convertView.findViewById(R.id.pharmacy_chat_LastMessage);
            viewHolder.pharmacy_chat_activityNAme = convertView.findViewById(R.id.pharmacy_chat_ActivityName);
            viewHolder.pharmacy_chat_starLAyout = convertView.findViewById(R.id.pharmacy_chat_starLayout);
            viewHolder.pharmacy_chat_starRatingCount = convertView.findViewById(R.id.pharmacy_chat_ratingCount_currentPharm);
            viewHolder.pharmacyChatLastMessageTime = convertView.findViewById(R.id.pharmacy_chat_lastmessageTime);
            viewHolder.pharmacyChatLastMessageDate=convertView.findViewById(R.id.pharmacy_chat_lastmessageDate);
            viewHolder.pharmacy_chatIcon = convertView.findViewById(R.id.pharmacy_chatIcon);
            viewHolder.star1 = convertView.findViewById(R.id.star1_currentPharm);
            viewHolder.star2 = convertView.findViewById(R.id.star2_currentPharm);
            viewHolder.star3 = convertView.findViewById(R.id.star3_currentPharm);
            viewHolder.star4 = convertView.findViewById(R.id.star4_currentPharm);
            viewHolder.star5 = convertView.findViewById(R.id.star5_currentPharm);
            viewHolder.chatHomeCameraImage = convertView.findViewById(R.id.lastmessageMedia);
            viewHolder.progressBarLayout = convertView.findViewById(R.id.progressLayout);
            viewHolder.relative_articleLayout=convertView.findViewById(R.id.articleLayout);
            viewHolder.articleName=convertView.findViewById(R.id.articlename);
            viewHolder.articleKeyword=convertView.findViewById(R.id.article_keywords);
            viewHolder.articleAuthor=convertView.findViewById(R.id.article_author);
            viewHolder.articleLogo=convertView.findViewById(R.id.article_logo);
            viewHolder.activityGuid = convertView.findViewById(R.id.articleid);
            viewHolder.reminderMsg = convertView.findViewById(R.id.reminderMsg);
            viewHolder.healthWall_card = convertView.findViewById(R.id.healthWall_card);
            viewHolder.card_welcome = convertView.findViewById(R.id.card_welcome);
            viewHolder.card_UploadPrescription=convertView.findViewById(R.id.card_UploadPrescription);
            viewHolder.welcome_cross = convertView.findViewById(R.id.welcome_cross);
            viewHolder.cancelBarlayout = convertView.findViewById(R.id.cancelBarlayout);
            viewHolder.statusBarLayout = convertView.findViewById(R.id.statusBarLayout);
           viewHolder.dashHeader = convertView.findViewById(R.id.txtbtn_takephoto);
            viewHolder.dashSubHeader = convertView.findViewById(R.id.txt_takephoto);
            viewHolder.dash_icon = convertView.findViewById(R.id.imgbtn_takephoto);
            viewHolder.welcomeImage = convertView.findViewById(R.id.img_article);
            viewHolder.txt_article_title = convertView.findViewById(R.id.txt_article_title);
            viewHolder.completeLayout = convertView.findViewById(R.id.completeLayout);
            viewHolder.progressBar = convertView.findViewById(R.id.progressBar);
            viewHolder.status1_text = convertView.findViewById(R.id.status1_text);
            viewHolder.statusText_date = convertView.findViewById(R.id.status1_date_text);
            viewHolder.status1_img = convertView.findViewById(R.id.status1_img);
            viewHolder.status1_layout = convertView.findViewById(R.id.status1);
            viewHolder.statusLayout = convertView.findViewById(R.id.statusLayout);
            viewHolder.pendingstatusLayout = convertView.findViewById(R.id.pendingstatusLayout);
            viewHolder.confirmstatusLayout = convertView.findViewById(R.id.confirmedstatusLayout);
            viewHolder.rcvdstatusLayout = convertView.findViewById(R.id.rcvdstatusLayout);
            viewHolder.processingstatusLayout = convertView.findViewById(R.id.processingstatusLayout);
            viewHolder.dispatchedstatusLayout = convertView.findViewById(R.id.dispatchedstatusLayout);
            viewHolder.deliveredstatusLayout = convertView.findViewById(R.id.deliveredstatusLayout);
            viewHolder.completestatusLayout = convertView.findViewById(R.id.completestatusLayout);
            viewHolder.cancelstatusLayout = convertView.findViewById(R.id.canceledstatusLayout);
            viewHolder.fitnessFullLayout = convertView.findViewById(R.id.fitnessFullLayout);
            viewHolder.joinLayout = convertView.findViewById(R.id.joinLayout);
            viewHolder.fitnessDataLayout = convertView.findViewById(R.id.fitnessDataLayout);
            viewHolder.fitness_img = convertView.findViewById(R.id.img_fitness);
            viewHolder.fitness_cross =  convertView.findViewById(R.id.fitness_cross);
            viewHolder.leaderboard_count = convertView.findViewById(R.id.leaderboard_count);
            viewHolder.today_count = convertView.findViewById(R.id.today_count);
            viewHolder.fitnessDataTopLayout = convertView.findViewById(R.id.fitnessDataTopLayout);
            viewHolder.fitness_shareLayout = convertView.findViewById(R.id.fitness_shareLayout);
            viewHolder.headerActivityTypeLayout = convertView.findViewById(R.id.headerActivityTypeLayout);
            viewHolder.tv_address = convertView.findViewById(R.id.tv_address);
            viewHolder.tv_fulladdress = convertView.findViewById(R.id.tv_fulladdress);
           viewHolder.itemCount = convertView.findViewById(R.id.itemCount);
            viewHolder.statusBg = convertView.findViewById(R.id.statusBg);
            viewHolder.image_ActivityType = convertView.findViewById(R.id.image_ActivityType) ;
            // Loaded once per inflated row and shared by that row's two dismiss handlers.
            final Animation animation = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_out);

            // Logs a share event through the helper and then hands off to its share dialog.
            viewHolder.fitness_shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.appsFlyerEvents(activity, activity.getResources().getString(R.string.event_share_fitness));
                    mainActivity.showShareDialog(activity);
                }
            });


            viewHolder.welcome_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cross button sits three levels below the row view, and the row's parent
                    // is the ListView. Changing the nesting in the layout breaks these casts and
                    // the position lookup.
                    View parentLayout =(View)v.getParent().getParent().getParent();
                   ListView listView =(ListView)parentLayout.getParent();
                   // getPositionForView returns the adapter position of the row, which is used to
                   // index userActivities.
                   int position =listView.getPositionForView(parentLayout);
                    parentLayout.startAnimation(animation);
                    selectedRow = position;
                    // A dismissed promotion is deleted from the local database by its
                    // ActivityGuid. Any other card with this cross, such as the welcome card,
                    // stores CreateWelcomeCard as false instead. userActivities itself is not
                    // changed here.
                    if(userActivities.get(position).ActivityType.equalsIgnoreCase("PromotionActivity")){
                        BookMEDSDBHelper dbhelper = new BookMEDSDBHelper(activity);
                        dbhelper.deletePromotionFromdb(userActivities.get(position).ActivityGuid);

                    }else {
                        SharedPreferences.Editor editor = app_preference.edit();
                        editor.putBoolean("CreateWelcomeCard", false);
                        // commit writes synchronously, so the flag is on disk before the click
                        // handler returns.
                        editor.commit();
                    }
                }
            });


            viewHolder.removeCartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cart-remove button is nested one level deeper than the welcome cross.
                    // The row is four parents up, and the ListView is two levels above the row
                    // rather than one.
                    View parentLayout =(View)v.getParent().getParent().getParent().getParent();
                    ListView listView =(ListView)parentLayout.getParent().getParent();
                    int position =listView.getPositionForView(parentLayout);
                    parentLayout.startAnimation(animation);
                    selectedRow = position;
                }
            });



            // Installed on the whole ListView each time a row is inflated. Each call replaces the
            // previous listener with an identical one, so one listener serves every row.
            homeScreenListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                    // The row root must be a RelativeLayout for this cast, and every lookup below
                    // reads the hidden TextViews that getView refreshed for the row.
                    final RelativeLayout parentView = (RelativeLayout)view;
                    RelativeLayout inviteyesnoLayout = (RelativeLayout)parentView
                            .findViewById(R.id.rel_layout_for_invite_yes_no);
                    TextView tv_activityguid = (TextView)parentView
                            .findViewById(R.id.activityGuid);
                    TextView tv_userGuid = (TextView)parentView
                            .findViewById(R.id.userGuid);
                    TextView tv_message = (TextView)parentView
                            .findViewById(R.id.message);
                    TextView tv_parentguid = (TextView)parentView
                            .findViewById(R.id.parentActivityGuid);
                    TextView tv_activitytype = (TextView)parentView
                            .findViewById(R.id.activitytype);
                    // Fields whose entity value was null read back as empty strings, because the
                    // reset block in getView set them to "" before binding.
                    String activityGuid = tv_activityguid.getText().toString();
                    String parentGuid = tv_parentguid.getText().toString();
                    String message =tv_message.getText().toString();
                    String activityType = tv_activitytype.getText().toString();
                    String userGuid = tv_userGuid.getText().toString();

                    // Types are compared ignoring case. A type with no matching branch makes a tap
                    // do nothing.
                    if(activityType.equalsIgnoreCase("WelcomeActivity")){
                        Intent intent = new Intent(getContext(), WelcomeScreen.class);
                        getContext().startActivity(intent);

                    }else if(activityType.equalsIgnoreCase("UploadPrescriptionActivity")){
                        // A row tap on this type opens the options directly. Unlike a tap on the
                        // card itself, it does not set the UploadPrescription preference.
                        mainActivity.ShowOptions(activity,null,false);
                        mainActivity.appsFlyerEvents(activity,activity.getResources().getString(R.string.event_homeScreenQuickOrder));

                    }else if(activityType.equalsIgnoreCase("SearchMedicineActivity")){
                        Intent intent = new Intent(getContext(), PrescriptionMedicine.class);
                        // A fresh random OrderId is generated on every tap, so each search starts
                        // under a new id.
                        String OrderId = UUID.randomUUID().toString();
                        intent.putExtra("OrderId",OrderId);
                        getContext().startActivity(intent);
                        mainActivity.appsFlyerEvents(activity,activity.getResources().getString(R.string.event_homeScreen_search_and_order));

                    }else if (activityType.equalsIgnoreCase("HealthRecordDashActivity")){
                        Intent intent = new Intent(getContext(), HealthRecord.class);
                        getContext().startActivity(intent);
                        mainActivity.appsFlyerEvents(activity,activity.getResources().getString(R.string.event_homescreen_upload_health_records));

                    }else if (activityType.equalsIgnoreCase("PillReminderDashBoardActivity")){
                        Intent intent = new Intent(getContext(), SearchActivity.class);
                        getContext().startActivity(intent);
                        mainActivity.appsFlyerEvents(activity,activity.getResources().getString(R.string.event_homeScreen_set_pill_reminder));

                    }else if(activityType.equalsIgnoreCase("ImageLinkActivity")){

                        Pattern pattern =Pattern.compile("http");
                        Matcher matcher =pattern.matcher(message);

                        if(matcher.find()){
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(message));
                            getContext().startActivity(intent);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("vnd.youtube:"+ message));
                            getContext().startActivity(intent);
                        }

                    }else if(activityType.equalsIgnoreCase("PromotionActivity") ){
                        // The activity guid is read from the row's hidden TextView, and
                        // FromHomeScreen tells the promotion screen where it was opened from.
                        Intent intent = new Intent(getContext(), PromotionConsumer.class);
                        intent.putExtra("ActivityGuid",activityGuid);
                        intent.putExtra("FromHomeScreen",true);
                        getContext().startActivity(intent);

                    }else if(activityType.equalsIgnoreCase("FitnessActivity") ){
                        Intent intent ;
                        // The joined flag from preferences decides whether a tap opens the step
                        // tracker or the join screen, matching the choice getView makes between
                        // the data and join layouts.
                        if(preferenceActivity.getIsJoined()) {
                            intent = new Intent(activity, StepMainActivity.class);
                        }else{
                            intent = new Intent(activity, StepJoinGroupActivity.class);

                        }

                        getContext().startActivity(intent);

                    }

                }
            });

            // A tap on the card view itself is handled here, separately from the ListView row tap,
            // and the two can open different screens for the same type.
            viewHolder.card_UploadPrescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card's direct parent must be a RelativeLayout that contains the
                    // activitytype TextView. The type is trimmed before it is compared.
                    RelativeLayout parentLayout =(RelativeLayout)v.getParent();
                    String activityTyper = ((TextView)parentLayout.findViewById(R.id.activitytype)).getText().toString().trim();

                    if(activityTyper.equalsIgnoreCase("UploadPrescriptionActivity")){
                        // Stores UploadPrescription as true before showing the options. This is
                        // the only difference from the row-tap path for this type.
                        SharedPreferences.Editor editor = app_preference.edit();
                        editor.putBoolean("UploadPrescription",true);
                        editor.commit();
                        mainActivity.ShowOptions(activity, null, false);


                    }else if(activityTyper.equalsIgnoreCase("SearchMedicineActivity")){
                        Intent intent = new Intent(getContext(), PrescriptionMedicine.class);
                        String OrderId = UUID.randomUUID().toString();
                        intent.putExtra("OrderId",OrderId);
                        // fromHomeScreen is added here, but the row-tap path for this type does
                        // not add it.
                        intent.putExtra("fromHomeScreen", true);
                        getContext().startActivity(intent);

                    }else if(activityTyper.equalsIgnoreCase("HealthRecordDashActivity")){
                        // The card opens the record-creation screen, while a row tap on the same
                        // type opens HealthRecord.
                        Intent intent = new Intent(getContext(), CreateHealthRecords.class);
                        intent.putExtra("fromHomeScreen", true);
                        getContext().startActivity(intent);

                    }else if(activityTyper.equalsIgnoreCase("PillReminderDashBoardActivity")){
                        Intent intent = new Intent(getContext(), SearchActivity.class);
                        getContext().startActivity(intent);

                    }

                }
            });

            // Storing the holder as the tag lets a recycled convertView recover its cached
            // children in the else branch.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep the previous row's text and visibility, so every field a type branch
        // may set is cleared first. Views not touched here, such as orderLayout, reminderLayout
        // and relative_activityLayout, keep their last state unless a branch sets them.
        viewHolder.invitefulllayout.setVisibility(View.GONE);
        viewHolder.actionLayout.setVisibility(View.GONE);
        viewHolder.tv_activityGuid.setText("");
        viewHolder.unreadmsgs.setText("");
        viewHolder.tv_activityname.setText("");
        viewHolder.tv_additionalInfo.setText("");
        viewHolder.tv_message.setText("");
        viewHolder.tv_messageBy.setText("");
        viewHolder.tv_messagetime.setText("");
        viewHolder.tv_activitytype.setText("");
        viewHolder.tv_parentGuid.setText("");
        viewHolder.tv_repeatHours.setText("");
        viewHolder.tv_address.setText("");
        viewHolder.tv_fulladdress.setText("");
        viewHolder.itemCount.setText("");
        viewHolder.tv_activityGuid.setVisibility(View.GONE);
        viewHolder.tv_activityname.setVisibility(View.GONE);
        viewHolder.tv_additionalInfo.setVisibility(View.GONE);
        viewHolder.chatHomeCameraImage.setVisibility(View.GONE);
        viewHolder.tv_message.setVisibility(View.GONE);
        viewHolder.tv_messageBy.setVisibility(View.GONE);
        viewHolder.tv_messagetime.setVisibility(View.GONE);
        viewHolder.tv_activitytype.setVisibility(View.GONE);
        viewHolder.tv_parentGuid.setVisibility(View.GONE);
        viewHolder.tv_repeatHours.setVisibility(View.GONE);
        viewHolder.wouldyouliketojoin.setText("");

        viewHolder.progressBarLayout.setVisibility(View.GONE);
        viewHolder.relative_articleLayout.setVisibility(View.GONE);
        viewHolder.relative_homescreencard.setVisibility(View.GONE);

        viewHolder.articleName.setText("");
        viewHolder.articleKeyword.setText("");
        viewHolder.articleAuthor.setText("");
        viewHolder.articleAuthor.setText("");
        // Passing 0 to setBackgroundResource removes the logo background left by a previously
        // bound row.
        viewHolder.articleLogo.setBackgroundResource(0);

        viewHolder.order_pharmacyName.setText("");
        viewHolder.orderId.setText("");
        viewHolder.eta.setText("");
        viewHolder.reminder_activityNAme.setText("");
        viewHolder.reminderDueTime.setText("");

        viewHolder.order_totalPrice.setText("");
        viewHolder.activityTypeName.setText("");


        viewHolder.healthWall_card.setVisibility(View.GONE);

        viewHolder.orderChat_layout.setVisibility(View.GONE);
        viewHolder.card_welcome.setVisibility(View.GONE);
        viewHolder.card_UploadPrescription.setVisibility(View.GONE);

        viewHolder.Pharmacy_chat_FullLayout.setVisibility(View.GONE);
        viewHolder.pharmacyChatLastMessage.setText("");
        viewHolder.pharmacy_chat_activityNAme.setText("");
        viewHolder.pharmacy_chat_starLAyout.setVisibility(View.GONE);
        viewHolder.pharmacy_chat_starRatingCount.setText("");
        viewHolder.pharmacyChatLastMessageTime.setText("");
        viewHolder.pharmacyChatLastMessageDate.setText("");
        viewHolder.cancelBarlayout.setVisibility(View.GONE);
        viewHolder.statusBarLayout.setVisibility(View.GONE);
        viewHolder.fitnessFullLayout.setVisibility(View.GONE);

        // Clears the image bitmap only. The dashboard branches set their icon as a background
        // drawable, and each one overwrites it.
        viewHolder.dash_icon.setImageBitmap(null);
        viewHolder.txt_article_title.setText("");
        viewHolder.statusText_date.setText("");
        viewHolder.status1_text.setText("");
        // The header is visible by default, and only the fitness branch hides it.
        viewHolder.headerActivityTypeLayout.setVisibility(View.VISIBLE);

        // Type, guid and parent guid are copied into hidden TextViews because the click handlers
        // read them back from the row rather than from the list.
        if (this.currentEntity.ActivityType!= null) {
            String message = this.currentEntity.ActivityType;
            viewHolder.tv_activitytype.setText(message);
        }
        if (this.currentEntity.ActivityGuid != null) {
            String activity_guid = this.currentEntity.ActivityGuid;
            viewHolder.tv_activityGuid.setText(activity_guid);
        }
        if (this.currentEntity.ParentActivityGuid != null) {
            String parent_guid = this.currentEntity.ParentActivityGuid;
            viewHolder.tv_parentGuid.setText(parent_guid);
        }
        if (this.currentEntity.UnReadMessages != 0) {
            viewHolder.unreadmsgs.setVisibility(View.GONE);
            viewHolder.unreadmsgs
                    .setText(String.valueOf(
                            this.currentEntity.UnReadMessages));
        }else{
            viewHolder.unreadmsgs.setVisibility(View.GONE);
        }
        if (this.currentEntity.Option1ColorCode != null) {
            String option1_color_code = this.currentEntity.Option1ColorCode;
            viewHolder.tv_activityname
                    .setText(option1_color_code);
        }

       // ActivityName is displayed as the message, and it is also the value the ImageLinkActivity
       // tap treats as a URL or a video id.
       if(this.currentEntity.ActivityName  != null) {
            String message = this.currentEntity.ActivityName;
            viewHolder.tv_message.setText(message);
            viewHolder.tv_message.setVisibility(View.VISIBLE);
        }
        // The user guid is stored in a hidden TextView that the row-tap handler reads back.
        if(this.currentEntity.UserGuid != null) {
            String user_guid = this.currentEntity.UserGuid;
            viewHolder.tv_userGuid.setText(user_guid);
        }
        if (this.currentEntity.RepeatingHours != null) {
            String repeating_hrs = this.currentEntity.RepeatingHours;
            viewHolder.tv_repeatHours.setText(repeating_hrs);
        }

         // The branches are exclusive by type. For any other type, the card sections stay as the
         // reset block left them.
         if (currentEntity.ActivityType.equalsIgnoreCase("FitnessActivity")) {
            viewHolder.healthWall_card.setVisibility(View.VISIBLE);
            viewHolder.relative_activityLayout.setVisibility(View.VISIBLE);
            viewHolder.card_welcome.setVisibility(View.GONE);
            viewHolder.card_UploadPrescription.setVisibility(View.GONE);
            viewHolder.relative_articleLayout.setVisibility(View.GONE);
            viewHolder.reminderLayout.setVisibility(View.GONE);
            viewHolder.orderLayout.setVisibility(View.GONE);
            viewHolder.fitnessFullLayout.setVisibility(View.VISIBLE);
            // Someone who has not joined sees the join prompt with a bundled image. Someone who
            // has joined sees today's step count and leaderboard position, and the type header is
            // hidden in both cases.
            if(!preferenceActivity.getIsJoined()) {
                viewHolder.joinLayout.setVisibility(View.VISIBLE);
                viewHolder.fitnessDataLayout.setVisibility(View.GONE);
                viewHolder.headerActivityTypeLayout.setVisibility(View.GONE);
                Bitmap mBitmap =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.stepjoin_top);
                viewHolder.fitness_img.setImageBitmap(mBitmap);
            }
            else {
                viewHolder.joinLayout.setVisibility(View.GONE);
                viewHolder.fitnessDataLayout.setVisibility(View.VISIBLE);
                viewHolder.headerActivityTypeLayout.setVisibility(View.GONE);
                // A new database helper is opened on each bind to read the count for the day
                // returned by Util.getToday.
                BookMEDSDBHelper bookMEDSDBHelper =new BookMEDSDBHelper(activity);
                // get today's count
                int count = bookMEDSDBHelper.getTodayCount(Util.getToday());
                // Math.max clamps a negative result to zero. For example, a count of -1 is
                // displayed as "0".
                viewHolder.today_count.setText(String.valueOf(Math.max(count,0)));
                // The leaderboard position is read as a string from preferences and shown as it
                // is.
                viewHolder.leaderboard_count.setText(preferenceActivity.getLeaderboardPosition());


            }

        }

        else if(currentEntity.ActivityType.equalsIgnoreCase("WelcomeActivity")){

            // Shows the welcome card with a fixed title and a bundled image. No entity field other
            // than the type affects this branch.
            viewHolder.relative_activityLayout.setVisibility(View.VISIBLE);
            viewHolder.relative_homescreencard.setVisibility(View.VISIBLE);
            viewHolder.card_welcome.setVisibility(View.VISIBLE);
            viewHolder.card_UploadPrescription.setVisibility(View.GONE);
            viewHolder.fitnessFullLayout.setVisibility(View.GONE);
            viewHolder.relative_articleLayout.setVisibility(View.GONE);
            viewHolder.orderLayout.setVisibility(View.GONE);
            viewHolder.reminderLayout.setVisibility(View.GONE);
            viewHolder.txt_article_title.setText("Welcome to RalriMex - Indonesia's largest community pharmacy chain");

            // The resource is decoded again on every bind of a welcome row, with no cache.
            Bitmap mBitmap =  BitmapFactory.decodeResource(activity.getResources(), R.drawable.welcomescreen);
            viewHolder.welcomeImage.setImageBitmap(mBitmap);


        }else if(currentEntity.ActivityType.equalsIgnoreCase("UploadPrescriptionActivity")){

            // Four dashboard types share card_UploadPrescription and differ only in header text,
            // subheader text and icon. The card's click handler tells them apart by the
            // activitytype TextView.
            viewHolder.relative_activityLayout.setVisibility(View.VISIBLE);
            viewHolder.relative_homescreencard.setVisibility(View.VISIBLE);
            viewHolder.card_welcome.setVisibility(View.GONE);
            viewHolder.card_UploadPrescription.setVisibility(View.VISIBLE);
            viewHolder.fitnessFullLayout.setVisibility(View.GONE);
            viewHolder.relative_articleLayout.setVisibility(View.GONE);
            viewHolder.orderLayout.setVisibility(View.GONE);
            viewHolder.reminderLayout.setVisibility(View.GONE);
            viewHolder.dashHeader.setText(activity.getResources().getString(R.string.quickOrder));

            viewHolder.dashSubHeader.setText(activity.getResources().getString(R.string.uploadPrescription));

            // The icon is set as the view's background rather than as its image, so the reset call
            // that sets the image bitmap to null does not clear it.
            Drawable drawable1 = activity.getResources().getDrawable(R.drawable.home_health_record2);

            viewHolder.dash_icon.setBackgroundDrawable(drawable1);


        }else if(currentEntity.ActivityType.equalsIgnoreCase("SearchMedicineActivity")){

            // The search card uses the same shared card layout, with new-order text and the search
            // icon.
            viewHolder.relative_activityLayout.setVisibility(View.VISIBLE);
            viewHolder.relative_homescreencard.setVisibility(View.VISIBLE);
            viewHolder.card_welcome.setVisibility(View.GONE);
            viewHolder.card_UploadPrescription.setVisibility(View.VISIBLE);
            viewHolder.relative_articleLayout.setVisibility(View.GONE);
            viewHolder.orderLayout.setVisibility(View.GONE);
            viewHolder.reminderLayout.setVisibility(View.GONE);
            viewHolder.fitnessFullLayout.setVisibility(View.GONE);
            viewHolder.dashHeader.setText(activity.getResources().getString(R.string.neworder));

            viewHolder.dashSubHeader.setText(activity.getResources().getString(R.string.searchoverproducts));

            Drawable drawable1 = activity.getResources().getDrawable(R.drawable.home_search);
            viewHolder.dash_icon.setBackgroundDrawable(drawable1);

        }else if(currentEntity.ActivityType.equalsIgnoreCase("HealthRecordDashActivity")){

            // The health-record card uses the same shared card layout, with upload and access text
            // and the record icon.
            viewHolder.relative_activityLayout.setVisibility(View.VISIBLE);
            viewHolder.relative_homescreencard.setVisibility(View.VISIBLE);
            viewHolder.card_welcome.setVisibility(View.GONE);
            viewHolder.card_UploadPrescription.setVisibility(View.VISIBLE);
            viewHolder.fitnessFullLayout.setVisibility(View.GONE);
            viewHolder.relative_articleLayout.setVisibility(View.GONE);
            viewHolder.orderLayout.setVisibility(View.GONE);
            viewHolder.reminderLayout.setVisibility(View.GONE);
            viewHolder.dashHeader.setText(activity.getResources().getString(R.string.upload_healthRecord));

            viewHolder.dashSubHeader.setText(activity.getResources().getString(R.string.accesshaelthrecord));

            Drawable drawable1 = activity.getResources().getDrawable(R.drawable.home_health_record1);
            viewHolder.dash_icon.setBackgroundDrawable(drawable1);

        }else if(currentEntity.ActivityType.equalsIgnoreCase("PillReminderDashBoardActivity")){

            // The pill-reminder card uses the same shared card layout, with reminder text and the
            // reminder icon.
            viewHolder.relative_activityLayout.setVisibility(View.VISIBLE);
            viewHolder.relative_homescreencard.setVisibility(View.VISIBLE);
            viewHolder.card_welcome.setVisibility(View.GONE);
            viewHolder.card_UploadPrescription.setVisibility(View.VISIBLE);
            viewHolder.fitnessFullLayout.setVisibility(View.GONE);
            viewHolder.relative_articleLayout.setVisibility(View.GONE);
            viewHolder.orderLayout.setVisibility(View.GONE);
            viewHolder.reminderLayout.setVisibility(View.GONE);
            viewHolder.dashHeader.setText(activity.getResources().getString(R.string.pillreminder));
            viewHolder.dashSubHeader.setText(activity.getResources().getString(R.string.getTimelyreminders));

            Drawable drawable1 = activity.getResources().getDrawable(R.drawable.home_pill_reminder);
            viewHolder.dash_icon.setBackgroundDrawable(drawable1);

        }

        // Return the completed view to render on screen
        return convertView;
    }

 // Function to write message text to layout
    public void setLastMessage(String lastMessage, ImageView view, TextView text, String activityGuid){

        // Checks are substring matches in a fixed order, so longer extensions must be tested
        // before their prefixes. For example, "plan.pptx" also contains "ppt", and "sheet.xlsx"
        // contains "xls", so pptx, xlsx and docx come first. A name like "a.jpg.pdf" shows as
        // Image because jpg is tested first. Every branch makes both views visible.
        if(lastMessage.contains("jpg")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chathome_camera);
            text.setText("Image");
        }else if(lastMessage.contains("pdf")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chat_home_small_pdf);
            text.setText("pdf");
        }else if(lastMessage.contains("pptx")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chat_home_small_ppt);
            text.setText("pptx");
        }else if(lastMessage.contains("ppt")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chat_home_small_ppt);
            text.setText("ppt");
        }else if(lastMessage.contains("xlsx")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chat_home_small_xls);
            text.setText("xlsx");
        }else if(lastMessage.contains("xls")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chat_home_small_xls);
            text.setText("xls");
        }else if(lastMessage.contains("docx")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chat_home_small_docx);
            text.setText("docx");
        }else if(lastMessage.contains("doc")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chat_home_small_doc);
            text.setText("doc");
        }else if(lastMessage.contains("txt")){
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.chat_home_small_txt);
            text.setText("txt");
        }else {
            view.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.menu_chat_icon);
            // The fallback text comes from this.currentEntity, the entity last bound in getView, not from
            // lastMessage.
            text.setText(this.currentEntity.LastMessage);
        }

    }

    /**
     * Decodes the whole file at full resolution with no sampling. If decoding fails, BitmapFactory
     * returns null and setImageBitmap clears the image.
     */
    private void decodeFile(String filePath, ImageView image) throws OutOfMemoryError {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        image.setImageBitmap(bitmap);
    }

    /**
     * Builds an instance record for today that marks one hourly slot as taken or skipped, then
     * sends it through the helper. The slot is chosen from the current hour, counted from the end
     * of the activityInstance string.
     */
    public void setReminderStatus(String ActivityGuid, String ParentActivity,String name,
                                  String userguid,String activityInstance, boolean isTaken,
                                  String DetailedTime) {

        try {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, hence the +1. Month and day are not zero-padded, so
            // single-digit values give one-character fields in DetailedDate.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            String DetailedDate = year + "-" + month + "-" + day;
            // The next hour, not the current one. For example, at 09:30 HOUR_OF_DAY is 9 and hrs
            // is 10.
            int hrs = calendar.get(Calendar.HOUR_OF_DAY) + 1;

            MedicineMainActivity mainActivity = new MedicineMainActivity();

            ActivitiyInstanceEntity instanceEntity = new ActivitiyInstanceEntity();
            instanceEntity.ActivityGuid = ActivityGuid;
            instanceEntity.ParentActivityGuid = ParentActivity;
            // Comments joins the slot hour and the caller's DetailedTime with a caret, for example
            // "10^" followed by the time text.
            instanceEntity.Comments =  hrs + "^" + DetailedTime;
            instanceEntity.DetailedDate = DetailedDate;
            instanceEntity.UserGuid = userguid;
            // Every non-whitespace character becomes '0', so the length and any spaces are kept.
            // For example, "1 2" becomes "0 0".
            instanceEntity.TakenBitmap = activityInstance.replaceAll("\\S", "0");

            // For a 24-character string at 09:30, position is 24 - 10 = 14. When hrs is larger
            // than the length, position is negative, setCharAt throws, and the catch below only
            // prints the exception.
            int position = activityInstance.length() - hrs;
            StringBuilder builder = new StringBuilder(instanceEntity.TakenBitmap);
            if (isTaken) {
                // '1' marks the slot as taken and '2' as skipped. All other slots stay '0'.
                builder.setCharAt(position, '1');

            } else
                builder.setCharAt(position, '2');

            instanceEntity.TakenBitmap = builder.toString();
            // The follow-up fields are filled only when the helper reports that the status was
            // saved. The instance details are fetched by guid and the same date string.
            if (mainActivity.setReminderStatus(instanceEntity, activity)) {
                ActivitiyInstancePersistance instanceDetails = mainActivity
                        .getInstanceDetails(ActivityGuid, DetailedDate,
                                activity);
                instanceDetails.ParentActivityGuid = ParentActivity;
                instanceDetails.UserGuid = userguid;
                instanceDetails.DetailedDate = DetailedDate;
                instanceDetails.ActivityType = "ReminderActivity";
                instanceDetails.ActivityName = name;
                if (isTaken)
                    instanceDetails.Message = name +" is taken";
                else
                    instanceDetails.Message = name + " is skipped";
                new Gson();


            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateConfirmation(boolean isConfirmed, String parentActivityGuid, String activityGuid, String UserGuid, String pharmacyGuid){
    }

    /**
     * Returns the size of the same list the base adapter holds.
     */
    public  int getChildCount(){
        return userActivities.size();
    }
    /**
     * Parses a JSON activity, stores it through the helper when parsing yields an object, and then
     * returns to HomeScreen with a custom slide animation. Gson returns null for empty input,
     * which skips the save but still navigates. Malformed JSON throws, which skips both.
     */
    private void PersistActivityLocally(String result) {

        try {
            Gson gson = new Gson();
            ActivityDetails activityDetails = gson.fromJson(result,
                    ActivityDetails.class);
            if (activityDetails != null) {
                mainActivity.addUpdateActivityDetailsToDB(activity,
                        activityDetails);
            }
            Intent intent = new Intent(activity,
                    HomeScreen.class);
            ActivityOptions options = ActivityOptions
                    .makeCustomAnimation(getContext(),
                            R.anim.back_swipe2,
                            R.anim.back_swipe1);
            activity.startActivity(
                    intent, options.toBundle());


        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Takes the last caret-separated segment and returns its second comma field. For example,
     * "a,10:00^b,11:30" gives "11:30". A last segment without a comma, or an empty input, throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getStatusTime(String statusComments){
        String[] splittedArray = statusComments.split("\\^");
        int count = splittedArray.length;
        return splittedArray[count - 1].split("\\,")[1];
    }
    public void store(Bitmap bm, String fileName){
        // Files go into a Screenshots folder at the root of external storage, and the folder is
        // created on first use.
        final String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
        File dir = new File(dirPath);
        if(!dir.exists())
            dir.mkdirs();
        File file = new File(dirPath, fileName);
        try {
            FileOutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 85 is ignored by compress.
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // shareImage runs even if the write above failed, because the exception is only printed.
        shareImage(file);
    }

    private void shareImage(File file){
        String appPackageName = activity.getPackageName();
        // Builds a file-scheme Uri pointing straight at the saved path.
        Uri uri = Uri.fromFile(file);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        // The subject embeds the nickname from the key details loaded in the constructor.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "["+userKeyDetails.getNickname()+" here] "+" Can you walk more than me?");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I have been using RalriMex to measure how much I walk. Want to challenge me? Download RalriMex now!" +
                "\n\nFor Android: http://play.google.com/store/apps/details?id=com.RalriMex " +
                "\n\nFor iOS: https://itunes.apple.com/us/app/mocehat-health-on-your-finger-tips/id1250379897");
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try
        {
            // The chooser lets the user pick any app that accepts image sends. If none is
            // available, a short toast is shown instead.
            activity.startActivity(Intent.createChooser(sendIntent, "Share Screenshot"));
        }
        catch(ActivityNotFoundException ex)
        {
            Toast.makeText(activity, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * DrawableCompat.wrap may return a different object from drawable. Callers must use the returned
     * drawable, because the tint is applied to it.
     */
    public static Drawable setTint(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }
    private void CreatePieChart(RelativeLayout relativeLayout, int[] orderStatusPoints){
    }
}
