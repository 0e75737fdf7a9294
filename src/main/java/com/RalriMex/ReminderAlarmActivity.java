package com.RalriMex;

import Utils.ActivitiyInstancePersistance;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.ActivitiyInstanceEntity;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReminderAlarmActivity extends AppCompatActivity {

    RobotoTextView AlarmMessage, AlarmTime;
    LinearLayout reminder_taken_layout, reminder_skip_layout;
    Ringtone ringTone;
    Intent recieveIntent;
    String alarmTimeInMillis, title,activityGuid;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails;
    AddPillReminderEntity pillreminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_alarm);

        AlarmTime = findViewById(R.id.AlarmTime);
        AlarmMessage = findViewById(R.id.AlarmMessage);
        reminder_skip_layout = findViewById(R.id.reminder_skip_layout);
        reminder_taken_layout = findViewById(R.id.reminder_taken_layout);

        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(this);
        recieveIntent = getIntent();
        activityGuid = recieveIntent.getStringExtra("activityGuid");
        alarmTimeInMillis = recieveIntent.getStringExtra("TimeInMillis");
        title = recieveIntent.getStringExtra("title");

        AlarmMessage.setText(userKeyDetails.getNickname()+", "+getResources().getString(R.string.alarmMessage)+"\n\n"+"'"+title+"'");

        final Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(alarmTimeInMillis));
        String Time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(cal.getTime());
        AlarmTime.setText(Time);

        Uri alarmSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        ringTone = RingtoneManager.getRingtone(getApplicationContext(), alarmSoundUri);
        if (ringTone != null)
            ringTone.play();

        pillreminder = mainActivity.getMedicines(activityGuid, this, 0);

        reminder_taken_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ringTone != null && ringTone.isPlaying())
                    ringTone.stop();

                setReminderStatus(activityGuid,"no_parent_",title,userKeyDetails.getUserid(),pillreminder.RepeatingHours,true,"");
                finish();
            }
        });

        reminder_skip_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ringTone != null && ringTone.isPlaying())
                    ringTone.stop();

                setReminderStatus(activityGuid,"no_parent_",title,userKeyDetails.getUserid(),pillreminder.RepeatingHours,false,"");
                finish();

            }
        });
    }

    public void setReminderStatus(String ActivityGuid,String ParentActivityGuid,String activityName, String userguid, String repeatHours, boolean isTaken, String Comments) {
        try {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int dd = cal.get(Calendar.DAY_OF_MONTH);
            String InstanceDate = year + "-" + (month + 1) + "-" + dd;
            int instanceHour = cal.get(Calendar.HOUR_OF_DAY) + 1;

            MedicineMainActivity mainActivity = new MedicineMainActivity();
            ActivitiyInstanceEntity actinstance = new ActivitiyInstanceEntity();
            actinstance.ActivityGuid = ActivityGuid;
            actinstance.ParentActivityGuid = ParentActivityGuid;
            actinstance.Comments = instanceHour + "^" + Comments;
            actinstance.DetailedDate = InstanceDate;
            actinstance.UserGuid = userguid;
            // Bitmap with one slot per hour, counted from the end: '1' taken, '2' skipped
            actinstance.TakenBitmap = repeatHours.replaceAll("\\S", "0");
            int slotIndex = repeatHours.length() - instanceHour;
            StringBuilder bitMap = new StringBuilder(actinstance.TakenBitmap);
            if (isTaken) {
                bitMap.setCharAt(slotIndex, '1');
            } else {
                bitMap.setCharAt(slotIndex, '2');
            }
            actinstance.TakenBitmap = bitMap.toString();

            if (mainActivity.setReminderStatus(actinstance, this)) {
                ActivitiyInstancePersistance activityInstance = mainActivity.getInstanceDetails(ActivityGuid, InstanceDate, this);
                activityInstance.ParentActivityGuid = ParentActivityGuid;
                activityInstance.UserGuid = userguid;
                activityInstance.DetailedDate = InstanceDate;
                activityInstance.ActivityType = "ReminderActivity";
                activityInstance.ActivityName = activityName;
                if (isTaken == true) {
                    activityInstance.Message = activityName + " is taken";
                } else {
                    activityInstance.Message = activityName + " is skipped";
                }
                Gson gson = new Gson();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
