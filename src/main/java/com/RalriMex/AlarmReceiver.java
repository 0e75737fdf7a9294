/*
 * package com.RalriMex;
 */
package com.RalriMex;

import Operations.GetCurrentDateArticles;

import Utils.ActivitiyInstancePersistance;
import Utils.BookMEDSDBHelper;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.RalriMex.model.ActivitiyInstanceEntity;
import com.RalriMex.model.ActivityDetails;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.ActivityUserEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/* AlarmReceiver - to handle alarm receiver events for all the alarms created in the app
 */
public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Set only on the reminder path, just before the notification is posted.
     */
    private NotificationManager mNotificationManager;
    /**
     * Every reminder uses this same id, so a new reminder notification replaces the previous one
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID=1;
    NotificationCompat.Builder builder;
    /**
     * Created again on each onReceive; getCurrentDateArticle and getCurrentDateSurvey use it, so
     * they must only run after onReceive has set it.
     */
    MedicineMainActivity mainActivity=null;

    /**
     * Checks the flags in a fixed order, and the first match wins: GetArticle, then GetSurvey,
     * then an intent with no AlermType (a reminder, or a status check when IsAlarmToCheckStatus is
     * set), then the ReportAlerm and WeeklyAlarm types, compared without regard to case. Any other
     * AlermType does nothing. Any exception, including a missing extra that gets dereferenced, is
     * printed and the broadcast ends.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try {
            mainActivity = new MedicineMainActivity();

            boolean isAlarmToCheckStatus = intent.getBooleanExtra("IsAlarmToCheckStatus", false);
            boolean isGetArticle = intent.getBooleanExtra("GetArticle", false);
            boolean isGetSurvey = intent.getBooleanExtra("GetSurvey", false);

            String timeFrequency = intent.getStringExtra("timeFrequency");
            final String alermType = intent.getStringExtra("AlermType");
            if (isGetArticle) {
                // The date key is month, day and four-digit year with no separators, so the
                // article check and the fetch both use one string per calendar day.
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy", Locale.ENGLISH);
                String currentDate = sdf.format(cal.getTime());
                // Fetches only if no article is stored for today, so repeated deliveries on the
                // same day do not download again.
                if (!mainActivity.checkArticleExists(context, currentDate)) {
                    getCurrentDateArticle(context, currentDate);
                }
            } else if (isGetSurvey) {
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy", Locale.ENGLISH);
                String currentDate = sdf.format(cal.getTime());
                // Works the same way as the article branch, but for surveys, with its own
                // existence check.
                if (!mainActivity.checkSurveyExists(context, currentDate)) {
                    getCurrentDateSurvey(context, currentDate);
                }
            }
            else if(alermType==null)
            {
                // A broadcast without IsAlarmToCheckStatus is the original pill reminder; one with
                // it is the follow-up that setAlarmToCheckPillStatus schedules.
                if(!isAlarmToCheckStatus)
                {
                    String title = intent.getStringExtra("title");
                    int repeat = intent.getIntExtra("repeat", 0);
                    String time = intent.getStringExtra("time");
                    String activityGuid = intent.getStringExtra("activityGuid");
                    int requestCode = intent.getIntExtra("requestCode", 0);

                    // The time extra must match this pattern; a value that does not parse throws
                    // and ends the broadcast inside the outer catch.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                    Date alarmTime = sdf.parse(time);

                    // get date and time in string format
                    String currentDateTime = sdf.format(Calendar.getInstance().getTime());
                    // Formatting the current time and parsing it back drops the seconds, so both
                    // sides compare to the minute. An alarm set for 10:30 that arrives at 10:30:45
                    // still counts as on time, but one that arrives at 10:31 does nothing, and no
                    // follow-up is scheduled.
                    Date currentTime = sdf.parse(currentDateTime);
                    if (alarmTime.compareTo(currentTime) >= 0) {
                        // alarm time is not earlier than the current minute

                        long when =Calendar.getInstance().getTimeInMillis();
                        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Intent intent1 = new Intent(context, HomeScreen.class);
                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, 0);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.pill)
                                .setSound(uri)
                                .setContentTitle("Pill Reminder")
                                .setContentText("'" + title + "' is due in next 15 mins")
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText("'" + title + "' is due in next 15 mins")); //to display long text
                        builder.setContentIntent(pendingIntent);
                        // Posted before the home screen is started, so the reminder stays in the
                        // shade even if the activity launch fails.
                        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                        // A receiver has no activity task of its own, so this flag is needed for
                        // context.startActivity from a broadcast.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent1);

                        MedicineMainActivity medicineMainActivity = new MedicineMainActivity();
                        medicineMainActivity.getTokenFromDb(context);
                        // The cutoff hour is the character count of timeFrequency, not a parsed
                        // time. A 5-character value gives 05:00 on the end date. A missing
                        // timeFrequency throws here, before any follow-up is scheduled.
                        int hour = timeFrequency.length();
                        String endDateInString = medicineMainActivity.getPropertyFromHomeScreen(context, "EndDate", activityGuid);

                        boolean isDeletedAlarm = false;
                        Calendar cal = Calendar.getInstance();
                        // With no stored EndDate, the reminder is never treated as finished, and
                        // isDeletedAlarm stays false.
                        if (endDateInString != null) {
                            Calendar cal2 = Calendar.getInstance(Locale.ENGLISH);
                            String endDateFormat = "dd-MMM-yyyy";
                            SimpleDateFormat sdfEnd = new SimpleDateFormat(endDateFormat, Locale.ENGLISH);
                            // The end date holds only a day, so the parsed calendar starts at
                            // midnight before the cutoff hour replaces its hour field.
                            cal2.setTime(sdfEnd.parse(endDateInString));
                            cal2.set(Calendar.HOUR_OF_DAY, hour);
                            long dateToCompare = cal2.getTimeInMillis();
                            cal = Calendar.getInstance();
                            SimpleDateFormat stSdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                            String date = stSdf.format(cal.getTime());
                            cal.add(Calendar.MINUTE, +15);
                            long currentDateTime15 = cal.getTimeInMillis();

                            // The alarm is removed once now plus 15 minutes reaches the cutoff.
                            // This matches the notification's claim that the pill is due within
                            // the next 15 minutes.
                            if (currentDateTime15 >= dateToCompare) {
                                String alarmString = medicineMainActivity.getMedicines(activityGuid, context, 0).PillReminderAlarm;
                                medicineMainActivity.deleteAlarm(alarmString, context);
                                isDeletedAlarm = true;
                            }
                        }
                        // Always recomputed from the current time, whether or not the end-date
                        // block ran, so the follow-up fires 15 minutes after this delivery.
                        cal = Calendar.getInstance();
                        cal.add(Calendar.MINUTE, +15);

                        // The original request code is reused, so the follow-up's PendingIntent
                        // matches per reminder, and a later follow-up for the same code replaces
                        // an earlier one.
                        setAlarmToCheckPillStatus(activityGuid, title, timeFrequency, context, requestCode, cal.getTimeInMillis(), isDeletedAlarm, repeat);
                    }
                }
                else {
                    String activityGuid =intent.getStringExtra("activityGuid");
                    String timeInMillis=intent.getStringExtra("TimeInMillis");
                    String title = intent.getStringExtra("title");
                    boolean alarmToDelete = intent.getBooleanExtra("alarmToDelete", false);
                    int repeat = intent.getIntExtra("repeat", 0);

                    // Parsing here makes a missing or non-numeric TimeInMillis throw before the
                    // status screen opens.
                    long when = Long.parseLong(timeInMillis);
                    Intent intent1 = new Intent(context, ReminderAlarmActivity.class);
                    intent1.putExtra("activityGuid",activityGuid);
                    intent1.putExtra("TimeInMillis",timeInMillis);
                    intent1.putExtra("title",title);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The guid, the time string and the title are passed on so
                    // ReminderAlarmActivity can show and record the status of this dose.
                    context.startActivity(intent1);
                }
            }
            else if(alermType!=null && alermType.equalsIgnoreCase("ReportAlerm"))
            {
                String title=intent.getStringExtra("title");
                String activityGuid = intent.getStringExtra("activityGuid");
                String ownerGuid=intent.getStringExtra("ownerGuid");

                // A per-medicine report keeps the source title and activity guid, so the entry can
                // name the medicine and point back to it.
                createReportActivity(context, ownerGuid, title, activityGuid,false);
            }
            else if (alermType!=null && alermType.equalsIgnoreCase("WeeklyAlarm")){// weekly report
                String ownerGuid=intent.getStringExtra("ownerGuid");
                createReportActivity(context, ownerGuid, null, null,true);


            }
        }
        catch(Exception e)
        {e.printStackTrace();}
    }

    /**
     * Runs only when the device is online. It waits on execute().get() for the response, and an
     * empty response string means there is nothing to store. A null response throws and is printed
     * by the catch. Each returned item becomes a home-screen entry of type ArticleActivity.
     */
    private void getCurrentDateArticle(Context context, String currentDate) {
        try {
            if (mainActivity.isInternetConnected(context) == true) {
                GetCurrentDateArticles getCurrenDateArticles = new GetCurrentDateArticles(context, currentDate, "Article");
                String responseString = getCurrenDateArticles.execute().get();
                if (!responseString.equalsIgnoreCase("")) {
                    Gson gson = new Gson();
                    // The response must be a JSON array of ActivityEntity objects; an empty array
                    // stores nothing.
                    List<ActivityEntity> activitiesList = gson.fromJson(responseString, new TypeToken<List<ActivityEntity>>() {
                    }.getType());

                    if (activitiesList.size() > 0) {
                        // The token is read once for the whole batch, so every stored article is
                        // owned by the same current user.
                        UserKeyDetails userKeyDetails = mainActivity.getTokenFromDb(context);
                        for (ActivityEntity act : activitiesList) {
                            UserActivityEntity userActivity = new UserActivityEntity();
                            userActivity.ActivityType = "ArticleActivity";
                            userActivity.ActivityName = act.ActivityName;
                            userActivity.ActivityDescription = act.ActivityDescription;
                            userActivity.ActivityIcon = act.ActivityIcon;
                            userActivity.ActivityGuid = act.ActivityGuid;
                            userActivity.Data1Name = act.Data1Name;
                            userActivity.ETA = act.ETA;
                            // The article keeps its own owner name, while the owner guid below is
                            // the current user's.
                            userActivity.OwnerName = act.OwnerName;
                            userActivity.OwnerGuid = userKeyDetails.getUserid();
                            userActivity.DisplayOnHomeScreen = true;
                            userActivity.UpdateDisplay = true;
                            // Milliseconds times 10000 gives 100-nanosecond units, and the
                            // constant shifts that count to another origin. Current times stay
                            // well below the long limit, at about 6.4e17.
                            userActivity.LastMessageTime = String.valueOf(System.currentTimeMillis() * 10000L + 621355968000000000L);

                            // Each entry is marked for display and update, so it appears on the
                            // home screen after it is saved.
                            mainActivity.addUpdateHomeScreenActivityDB(context, userActivity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same fetch, parse and store steps as getCurrentDateArticle, but requests the
     * "Survey" kind and stores entries of type AdminSurveyActivity.
     */
    private void getCurrentDateSurvey(Context context, String currentDate) {
        try {
            if (mainActivity.isInternetConnected(context) == true) {
                GetCurrentDateArticles fetchCurrentDateSurvey = new GetCurrentDateArticles(context, currentDate, "Survey");
                String responseString = fetchCurrentDateSurvey.execute().get();
                if (!responseString.equalsIgnoreCase("")) {
                    Gson gson = new Gson();
                    List<ActivityEntity> activitiesList = gson.fromJson(responseString, new TypeToken<List<ActivityEntity>>() {
                    }.getType());

                    if (activitiesList.size() > 0) {
                        UserKeyDetails userKeyDetails = mainActivity.getTokenFromDb(context);
                        for (ActivityEntity act : activitiesList) {
                            UserActivityEntity userActivity = new UserActivityEntity();
                            userActivity.ActivityType = "AdminSurveyActivity";
                            userActivity.ActivityName = act.ActivityName;
                            userActivity.ActivityDescription = act.ActivityDescription;
                            userActivity.ActivityIcon = act.ActivityIcon;
                            userActivity.ActivityGuid = act.ActivityGuid;
                            userActivity.Data1Name = act.Data1Name;
                            userActivity.ETA = act.ETA;
                            // Unlike articles, the owner name shown is the current user's
                            // nickname, not the name from the server.
                            userActivity.OwnerName = userKeyDetails.getNickname();
                            userActivity.OwnerGuid = userKeyDetails.getUserid();
                            // The option names and repeat settings are copied so the survey keeps
                            // its answer choices and schedule once stored.
                            userActivity.Option1Name = act.Option1Name;
                            userActivity.Option2Name = act.Option2Name;
                            userActivity.Option3Name = act.Option3Name;
                            userActivity.Option4Name = act.Option4Name;
                            userActivity.Option5Name = act.Option5Name;
                            userActivity.RepeatingDays = act.RepeatingDays;
                            userActivity.RecurringFrequency = act.RecurringFrequency;
                            userActivity.RepeatingHours = act.RepeatingHours;
                            userActivity.StartDate = act.StartDate;
                            userActivity.DisplayOnHomeScreen = true;
                            userActivity.UpdateDisplay = true;
                            userActivity.LastMessageTime = String.valueOf(System.currentTimeMillis() * 10000L + 621355968000000000L);

                            mainActivity.addUpdateHomeScreenActivityDB(context, userActivity);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single ReminderReportActivity entry marked as one unread message from
     * "system_message". It wraps the entry with a home-screen child and an owner user, then saves
     * it locally. Nothing is stored if the stored token has no user id.
     */
    private void createReportActivity(Context context, String ownerGuid, String title, String activityGuid,boolean isWeekly) {
        try{
            BookMEDSDBHelper dbHelper = new BookMEDSDBHelper(context);
            UserKeyDetails userKeyDetails = dbHelper.getTokenFromDB();
            String userGuid = userKeyDetails.getUserid();
            String userName = userKeyDetails.getNickname();
            // An empty or null user id means no one is signed in, so no report is created. A
            // missing token object throws and is printed.
            if (userGuid != null && !userGuid.equalsIgnoreCase("")) {
                ActivityEntity activity = new ActivityEntity();
                // A fresh random guid is used for every call, so repeated alarms create separate
                // report entries rather than updating one.
                String generatedGuid = UUID.randomUUID().toString();
                String activityName = "";
                if(!isWeekly) {
                    activityName = "Weekly report of " + title;
                }
                else{
                    activityName="Last week cumulative report";

                }

                activity.ActivityGuid = generatedGuid;
                activity.ActivityName = activityName;

                activity.OwnerGuid = ownerGuid;

                activity.UserGuid = userGuid;
                activity.UserGuidTrimmed = userGuid;
                if(!isWeekly) {
                    // Option1ColorCode holds the source activity guid for a per-medicine report,
                    // or the marker "weeklyReport" for the cumulative one. Whatever reads the
                    // report relies on this value to pick what to show.
                    activity.Option1ColorCode = activityGuid;
                }
                else{
                    activity.Option1ColorCode = "weeklyReport";
                }

                Calendar cal=Calendar.getInstance(Locale.ENGLISH);
                String startDateFormat="dd MMM yyyy";
                SimpleDateFormat sdf=new SimpleDateFormat(startDateFormat,Locale.ENGLISH);
                String startDate=sdf.format(cal.getTime());
                // Today's date, in day, short month and year form, is stored in Option2ColorCode
                // as the report start.
                activity.Option2ColorCode=startDate;

                activity.IsOption2ColorCodeUpdated = true;
                activity.IsOption1ColorCodeUpdated = true;
                activity.IsActivityPersistanceRequired=false;
                activity.IsOwnerGuidUpdated = true;
                activity.ParentActivityGuid = "no_parent_";
                activity.OwnerName = userName;
                activity.IsOwnerNameUpdated = true;
                activity.IsActivityNameUpdated = true;
                activity.LastMessageType = "CommunityCreated";
                activity.ActivityType = "ReminderReportActivity";
                activity.LastMessage = "Your reminder report";
                activity.IsActivityNameUpdated = true;
                activity.UnReadMessages = 1;
                // Uses the same milliseconds to 100-nanosecond conversion and offset as the
                // fetched entries.
                activity.LastMessageTime = String.valueOf((System.currentTimeMillis() * 10000L) + 621355968000000000L);
                activity.LastMessageBy = "system_message";
                activity.IsLastMessageUpdated = true;
                activity.IsLastMessageByUpdated = true;
                activity.IsLastMessageTimeUpdated = true;

                MedicineMainActivity mainActivity=new MedicineMainActivity();
                // The home-screen entry is derived from the finished entity, so every field must
                // be set before this call.
                UserActivityEntity userActivity = mainActivity.CreateHomeScreenEntry(activity);
                // Set again on the derived entry so the home screen shows the report as one unread
                // item.
                userActivity.UnReadMessages=1;
                ActivityUserEntity OwnerUser=mainActivity.CreateOwnerUser(activity);

                ActivityDetails activityDetails=new ActivityDetails();
                activityDetails.ChildUserActivities=new ArrayList<UserActivityEntity>();
                activityDetails.ChildUserActivities.add(userActivity);
                activityDetails.ActivityBasicInfo=activity;
                activityDetails.ActivityUserDetailInfo=OwnerUser;
                activityDetails.IsActivityPersistanceRequired=false;
                // Persistence is turned off on both the entity and the details, and the whole
                // bundle is saved through addUpdateActivityDetailsToDB.
                mainActivity.addUpdateActivityDetailsToDB(context,activityDetails);
            }}
        catch(Exception e)
        {e.printStackTrace();}
    }

    /**
     * Schedules a one-shot RTC_WAKEUP broadcast back to this receiver at timeInMillis. The extras
     * route the delivery to the status-check branch and carry the title, frequency, repeat count
     * and delete flag. Any failure, such as a missing alarm service, is ignored without logging.
     */
    private void setAlarmToCheckPillStatus(String activityGuid,String title,String timeFrequency,Context context,int requestCode,long timeInMillis,boolean alarmToDelete,int repeat)
    {
        try
        {
            AlarmManager am= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("IsAlarmToCheckStatus",true);
            intent.putExtra("activityGuid",activityGuid);
            // Stored as a string because the status-check branch parses it with Long.parseLong.
            intent.putExtra("TimeInMillis",String.valueOf(timeInMillis));
            intent.putExtra("timeFrequency",timeFrequency);
            intent.putExtra("title",title);
            intent.putExtra("alarmToDelete",alarmToDelete);
            intent.putExtra("repeat",repeat);

            // FLAG_UPDATE_CURRENT with the caller's request code replaces the extras of a matching
            // pending broadcast, so only the newest follow-up for that code fires.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // set schedules a single delivery; a repeating reminder gets its next follow-up only
            // when its own reminder broadcast runs again.
            am.set(AlarmManager.RTC_WAKEUP,timeInMillis, pendingIntent);
        }
        catch(Exception e)
        {

        }

    }

    // to set pill status as missed
    public void setPillStatusMissed(Context context,String userName,String activityGuid,String parentGuid,String title,String ownerGuid,String takenBitmap,int takenPosition){
        // Builds an instance record for today in which every slot of the taken string is reset and
        // one slot is marked missed. If setReminderStatus accepts the record, it fills the stored
        // instance details with a missed-pill message.
        try {
            SimpleDateFormat startSdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Calendar cal=Calendar.getInstance();
            // The month is zero-based in Calendar, hence the +1. No zero padding is added, so the
            // seventh of March becomes year-3-7.
            String startDate=cal.get(Calendar.YEAR)+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DAY_OF_MONTH);

            MedicineMainActivity mainActivity = new MedicineMainActivity();

            ActivitiyInstanceEntity acInstance = new ActivitiyInstanceEntity();
            acInstance.ActivityGuid = activityGuid;
            acInstance.ParentActivityGuid = parentGuid;
            acInstance.Comments = "";
            acInstance.DetailedDate = startDate;
            acInstance.UserGuid = ownerGuid;
            acInstance.TakenBitmap = takenBitmap.replaceAll("\\S", "0");//code replaces every non-whitespace character with 0
            int pos = takenBitmap.length() - takenPosition;//posiiton of the time which is missed
            // The replacement is one character for one character, so the original length still
            // indexes the reset string. For "1 1 0" with takenPosition 1, pos is 4, the last
            // character, which gives "0 0 4". takenPosition must be between 1 and the length: 0
            // indexes past the end and throws, which the catch prints.
            StringBuilder builder = new StringBuilder(acInstance.TakenBitmap);
            builder.setCharAt(pos, '4');//code 4 denotes missed
            acInstance.TakenBitmap = builder.toString();

            // The stored details are fetched and filled in only after the status has been saved.
            if (mainActivity.setReminderStatus(acInstance, context)) {
                ActivitiyInstancePersistance activityInstancePersistance = mainActivity.getInstanceDetails(activityGuid, startDate, context);
                activityInstancePersistance.ParentActivityGuid = parentGuid;
                activityInstancePersistance.UserGuid = ownerGuid;
                activityInstancePersistance.DetailedDate = startDate;
                activityInstancePersistance.ActivityType = "ReminderActivity";
                activityInstancePersistance.ActivityName = title;
                activityInstancePersistance.ActivityGuid = activityGuid;
                activityInstancePersistance.Message=userName+" has missed the pill "+title;
                Gson gson = new Gson();
                String response = gson.toJson(activityInstancePersistance);

            }

        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    // to create reminder record which belongs to user

    public void sendAlarmStringToBackend(Context context, MedicineMainActivity mainActivity,String alarmString,String communityGuid,String userGuid,
                                         boolean setDataToBackend) {
        // Wraps the alarm string in a ReminderActivity entity, with its home-screen child, under
        // the given community and user guids. The bundle is serialised to JSON with Gson and
        // handed to PersistActivityLocally. Both the entity and the details are marked as needing
        // persistence.
        try{

            ActivityDetails detail=new ActivityDetails();
            ActivityEntity activity=new ActivityEntity();
            activity.UserGuid=userGuid;
            activity.UserGuidTrimmed=userGuid;

            activity.ActivityGuid=communityGuid;
            activity.ParentActivityGuid="no_parent_";
            activity.ActivityType="ReminderActivity";
            // The setDataToBackend argument is carried in the IsRecurringActivity field.
            activity.IsRecurringActivity=setDataToBackend;

            // The alarm string is kept in Option4ColorCode, and its update flag is set so the
            // change is picked up on save.
            activity.Option4ColorCode=alarmString;
            activity.IsOption4ColorCodeUpdated=true;

            activity.IsActivityPersistanceRequired=true;
            detail.IsActivityPersistanceRequired=true;

            detail.ActivityBasicInfo=activity;
            detail.ChildUserActivities=new ArrayList<UserActivityEntity>();
            UserActivityEntity entity= mainActivity.CreateHomeScreenEntry(activity);
            detail.ChildUserActivities.add(entity);
            Gson gson = new Gson();
            String details=gson.toJson(detail);
            mainActivity.PersistActivityLocally(context,details);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
