package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.RalriMex.model.PillReminderEntitiy;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.groups.CircleTransform;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;
import com.squareup.picasso.Picasso;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Full-screen alarm for one reminder slot, chosen by the "slotId" intent extra. It plays the
 * default alarm sound until the user marks the dose as taken or skipped.
 */
public class PillReminderAlarmActivity extends AppCompatActivity {

    PillReminderEntitiy pillReminderEntitiy;
    TextView pill_type;
    TextView tv_medicine_name;
    RelativeLayout round_corner_shape;
    RelativeLayout circle_shape;
    RelativeLayout color_layout;
    ImageView image;
    TextView tv_dosage_value;
    RelativeLayout skip_layout;
    RelativeLayout taken_layout;
    PillReminderSlot pillReminderSlot;
    private MediaPlayer mMediaPlayer;
    ArrayList<PillReminderEntitiy> pillReminders = new ArrayList<>();
    BookMEDSDBHelper dbHandler;
    UserKeyDetails userdetails;
    private Gson gson = new Gson();
    String slotId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            super.onAttachedToWindow();
            super.onCreate(savedInstanceState);
            // These flags let the alarm appear over the lock screen, hide the status bar and keep
            // the display on while it is shown.
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.activity_pill_reminder_alarm);


            pill_type = findViewById(R.id.tv_type_value);
            tv_medicine_name = findViewById(R.id.tv_medicine_name);
            round_corner_shape = findViewById(R.id.round_corner_shape);
            circle_shape = findViewById(R.id.circle_shape);
            color_layout = findViewById(R.id.color_layout);
            image = findViewById(R.id.image);
            tv_dosage_value = findViewById(R.id.tv_dosage_value);
            skip_layout = findViewById(R.id.skip_layout);
            taken_layout = findViewById(R.id.taken_layout);
            slotId = getIntent().getStringExtra("slotId");
            dbHandler = new BookMEDSDBHelper(getApplicationContext());
            pillReminderSlot = dbHandler.getPillReminderSlotsById(slotId);
            // Only the first reminder returned for the slot's PillReminderId is shown. If the list
            // is empty, get(0) throws, and the outer catch skips the rest of setup, including the
            // sound.
            pillReminders = dbHandler.getPillReminders(pillReminderSlot.PillReminderId);
            pillReminderEntitiy = pillReminders.get(0);
            userdetails = dbHandler.getTokenFromDB();
            // Unrecognised PillType codes fall back to "TABLET". A null PillType throws here.
            if (pillReminderEntitiy.PillType.equalsIgnoreCase("Tab")) {
                pill_type.setText("TABLET");
            } else if (pillReminderEntitiy.PillType.equalsIgnoreCase("Syp")) {
                pill_type.setText("SYRUP");
            } else if (pillReminderEntitiy.PillType.equalsIgnoreCase("Inj")) {
                pill_type.setText("INJECTION");
            } else {
                pill_type.setText("TABLET");
            }
            // "Rect" and "Oval" use round_corner_shape, and "Circ", "Squr" and "Pent" use
            // circle_shape. "Circ" keeps the circle's own background from the layout. An unknown
            // ShapeType leaves both views as the layout defines them.
            if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Rect")) {
                round_corner_shape.setBackgroundResource(R.drawable.rounded_rectangle_white);
                circle_shape.setVisibility(View.GONE);
                round_corner_shape.setVisibility(View.VISIBLE);
            } else if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Circ")) {
                circle_shape.setVisibility(View.VISIBLE);
                round_corner_shape.setVisibility(View.GONE);
            } else if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Squr")) {
                circle_shape.setVisibility(View.VISIBLE);
                round_corner_shape.setVisibility(View.GONE);
                circle_shape.setBackgroundResource(R.drawable.square_symbol);
            } else if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Pent")) {
                circle_shape.setVisibility(View.VISIBLE);
                round_corner_shape.setVisibility(View.GONE);
                circle_shape.setBackgroundResource(R.drawable.ic_pentagon);
            } else if (pillReminderEntitiy.ShapeType.equalsIgnoreCase("Oval")) {
                round_corner_shape.setBackgroundResource(R.drawable.oval_shape);
                circle_shape.setVisibility(View.GONE);
                round_corner_shape.setVisibility(View.VISIBLE);
            }

            // ColorCode must be a string Color.parseColor accepts, such as "#RRGGBB". Anything
            // else throws, and the outer catch skips all later setup and the sound.
            if (!StringUtils.isBlank(pillReminderEntitiy.ColorCode)) {
                color_layout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(pillReminderEntitiy.ColorCode)));
            }

            tv_medicine_name.setText(pillReminderEntitiy.PillName);
            // A Dosage of 2 is shown as "2 PILL".
            tv_dosage_value.setText(pillReminderEntitiy.Dosage+ " PILL");

            if (!StringUtils.isBlank(pillReminderEntitiy.Image)) {
                // If the image fails to load, ic_pills is shown instead. A blank Image URL keeps
                // the layout's default picture.
                Picasso.with(getApplicationContext()).load(pillReminderEntitiy.Image).error(R.drawable.ic_pills).transform(new CircleTransform()).into(image);
            }
            taken_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // The sound stops before the status is saved, so it is silent even while
                        // the network request is pending.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                        }
                        // When online, the activity closes from the request callback. When
                        // offline, the slot is stored locally and the activity closes at once.
                        if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                            pillReminderSlot.IsTaken = true;
                            UpdatePillStatus(pillReminderSlot);
                        } else {
                            pillReminderSlot.IsTaken = true;
                            ArrayList<PillReminderSlot> pillReminderSlots = new ArrayList<>();
                            pillReminderSlots.add(pillReminderSlot);
                            // The false flag matches the server-failure paths. Only a confirmed
                            // server update passes true.
                            dbHandler.addUpdatePillReminderSlotsToDb(pillReminderSlots, false);
                            PillReminderAlarmActivity.this.finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            skip_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.stop();
                        }
                        // This mirrors the taken handler, but sets IsSkipped instead of IsTaken.
                        if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                            pillReminderSlot.IsSkipped = true;

                            UpdatePillStatus(pillReminderSlot);
                        } else {
                            pillReminderSlot.IsSkipped = true;

                            ArrayList<PillReminderSlot> pillReminderSlots = new ArrayList<>();
                            pillReminderSlots.add(pillReminderSlot);
                            dbHandler.addUpdatePillReminderSlotsToDb(pillReminderSlots, false);
                            PillReminderAlarmActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Runs last, so any exception during setup means no sound is played.
            playSound(this, getAlarmUri());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Any pause brings this task back to the front, so the alarm stays on top. moveTaskToFront
        // needs the REORDER_TASKS permission.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.moveTaskToFront(getTaskId(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts the whole slot as JSON after filling CustomerId. The activity closes only when the
     * response status is "Success", when parsing fails, or when the request errors. Any other
     * status leaves it open.
     */
    public void UpdatePillStatus(PillReminderSlot pillReminderSlot) {
        pillReminderSlot.CustomerId = userdetails.getUserid();
        String json = gson.toJson(pillReminderSlot);
        try {
            // The request emits a single response. Debounce emits a pending item as soon as its
            // source completes, so the response is not held for the 1300 ms.
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "UpdatePillStatus")
                    .addJSONObjectBody(new JSONObject(json))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L,
                            TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            try {
                                if (response != null) {
                                    PillReminderSlot mResponse = gson.fromJson(response.toString(), PillReminderSlot.class);
                                    // A missing Status throws here and ends up in the catch below.
                                    // That path stores the slot with false and closes.
                                    if (mResponse.Status.equalsIgnoreCase("Success")) {
                                        ArrayList<PillReminderSlot> pillReminderSlots = new ArrayList<>();
                                        pillReminderSlots.add(pillReminderSlot);
                                        dbHandler.addUpdatePillReminderSlotsToDb(pillReminderSlots, true);
                                        PillReminderAlarmActivity.this.finish();

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ArrayList<PillReminderSlot> pillReminderSlots = new ArrayList<>();
                                pillReminderSlots.add(pillReminderSlot);
                                dbHandler.addUpdatePillReminderSlotsToDb(pillReminderSlots, false);
                                PillReminderAlarmActivity.this.finish();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                ArrayList<PillReminderSlot> pillReminderSlots = new ArrayList<>();
                                pillReminderSlots.add(pillReminderSlot);
                                dbHandler.addUpdatePillReminderSlotsToDb(pillReminderSlots, false);
                                PillReminderAlarmActivity.this.finish();
                            } catch (Exception e1) {

                            }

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
     * Plays the sound once on the alarm stream. If the alarm volume is 0, the player is created
     * but never prepared or started.
     */
    private void playSound(Context context, Uri alert) {
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(context, alert);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (IOException e) {
            System.out.println("OOPS");
        }
    }

    /**
     * Falls back from alarm to notification to ringtone. The result is still null if none of these
     * is set.
     */
    private Uri getAlarmUri() {
        Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (alert == null) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (alert == null) {
                alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
        }
        return alert;
    }


    /**
     * Back is ignored, so the alarm can only be closed with the taken or skip buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves these keys to normal handling, so the volume still changes. HOME
        // is reported as consumed when it is delivered here.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                || (keyCode == KeyEvent.KEYCODE_CAMERA)
                || (keyCode == KeyEvent.KEYCODE_POWER)
                || (keyCode == KeyEvent.KEYCODE_MENU)
                || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            return false;
        } else if ((keyCode == KeyEvent.KEYCODE_HOME)) {
            Log.i("TAG", "Press Home");
            return true;
        }
        return false;
    }


}
