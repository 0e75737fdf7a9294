package com.RalriMex.adapter;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.Utils.AlarmReceiver;
import com.RalriMex.fragments.PillSummaryFragment;
import com.RalriMex.model.PillReminderEntitiy;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.pedeometer.groups.CircleTransform;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists one reminder slot per row. Tapping a row whose pill is not yet taken opens a full-screen
 * dialog to skip the dose, mark it taken or move its time later.
 */
public class PillSummaryRecyclerViewAdapter extends RecyclerView.Adapter<PillSummaryRecyclerViewAdapter.MyViewHolder> {

    Activity activity;
    List<PillReminderSlot> pillReminderSlots;
    MedicineMainActivity mainActivity;
    private BookMEDSDBHelper dbHandler;
    PillReminderSlot slot;
    /**
     * Last time chosen in the reschedule picker, formatted as "hh:mm aa".
     */
    String time;
    public PillSummaryRecyclerViewAdapter(Activity activity, List<PillReminderSlot> pillReminderSlots) {
        try {
            this.activity = activity;
            this.pillReminderSlots = pillReminderSlots;
            dbHandler = new BookMEDSDBHelper(activity);
            mainActivity = new MedicineMainActivity();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
    }

    @Override
    public PillSummaryRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = null;
        try {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pill_summary_shift_layout, parent, false);

            return new PillSummaryRecyclerViewAdapter.MyViewHolder(itemView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new PillSummaryRecyclerViewAdapter.MyViewHolder(itemView);

    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows rather than failing.
        return pillReminderSlots != null ? pillReminderSlots.size() : 0;
    }

    /**
     * Caches the child views of pill_summary_shift_layout. Row taps are handled by the listener
     * put on main_layout in onBindViewHolder, not by this holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView medicine_name;
        TextView take_pill;
        TextView tv_action;
        TextView time_tv;
        TextView am_pm_tv;
        RelativeLayout action_layout;
        LinearLayout main_layout;
        ImageView pill_image;
        RelativeLayout pill_layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            try {
                itemView.setOnClickListener(this);
                medicine_name = itemView.findViewById(R.id.medicine_name);
                take_pill = itemView.findViewById(R.id.take_pill);
                tv_action = itemView.findViewById(R.id.tv_action);
                time_tv = itemView.findViewById(R.id.time_tv);
                am_pm_tv = itemView.findViewById(R.id.am_pm_tv);
                action_layout = itemView.findViewById(R.id.action_layout);
                main_layout = itemView.findViewById(R.id.main_layout);
                pill_image = itemView.findViewById(R.id.pill_image);
                pill_layout = itemView.findViewById(R.id.pill_layout);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        /**
         * Left empty; row clicks go through main_layout instead.
         */
        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public void onBindViewHolder(PillSummaryRecyclerViewAdapter.MyViewHolder holder, int position) {
        try {


            PillReminderSlot pillReminderSlot = pillReminderSlots.get(position);
            // String concatenation turns a null name into the text "null" instead of throwing.
            holder.medicine_name.setText("" + pillReminderSlot.name);
            holder.time_tv.setText("" + pillReminderSlot.Time);

            // Time is expected as "hh:mm a". Splitting on the marker moves it to its own view,
            // e.g. "08:30 AM" shows "08:30 " and "AM".
            if (pillReminderSlot.Time.contains("am") || pillReminderSlot.Time.contains("AM")) {
                String am = "AM";
                holder.am_pm_tv.setText(am);
                String[] times = pillReminderSlot.Time.split(am);
                holder.time_tv.setText(times[0]);
            }else if (pillReminderSlot.Time.contains("pm") || pillReminderSlot.Time.contains("PM")){
                String pm ="PM";
                holder.am_pm_tv.setText(pm);
                String[] times = pillReminderSlot.Time.split(pm);
                holder.time_tv.setText(times[0]);

            }

            // Taken wins over skipped. Every branch sets visibility because holders are reused for
            // other slots.
            if (pillReminderSlot.IsTaken){
                holder.action_layout.setVisibility(View.VISIBLE);
                holder.tv_action.setText("Taken");
            }else if (pillReminderSlot.IsSkipped){
                holder.action_layout.setVisibility(View.VISIBLE);
                holder.tv_action.setText("Skipped");
            }
            else {
                holder.action_layout.setVisibility(View.GONE);
            }
            // Without an image URL the placeholder layout is shown instead. A failed load falls
            // back to ic_pills, and the image is cropped to a circle.
            PillReminderEntitiy pillReminderEntitiy = dbHandler.getNextPillMedicineName(pillReminderSlot.PillReminderId);
            if (!StringUtils.isBlank(pillReminderEntitiy.Image)){

                holder.pill_image.setVisibility(View.VISIBLE);
                holder.pill_layout.setVisibility(View.GONE);
                Picasso.with(activity).load(pillReminderEntitiy.Image) .error(R.drawable.ic_pills).transform(new CircleTransform()).into(holder.pill_image);
            }else {
                holder.pill_image.setVisibility(View.GONE);
                holder.pill_layout.setVisibility(View.VISIBLE);
            }



            // Set on every bind so the listener captures this row's slot and holder, replacing the
            // one left by the slot the holder showed before.
            holder.main_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // Only taken slots are locked; a skipped slot can still be reopened and
                        // changed.
                        if(pillReminderSlot.IsTaken){
                            Toast.makeText(activity, "You have already taken pill.", Toast.LENGTH_SHORT).show();
                        } else {
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.pill_summary_dialog);
                            // A transparent window background plus the full display size lets the
                            // dialog layout supply its own backdrop across the screen.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            Window window = dialog.getWindow();
                            lp.copyFrom(window.getAttributes());
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            int width = size.x;
                            int height = size.y;
                            lp.width = width;
                            lp.height = height;
                            window.setAttributes(lp);

                            final TextView time_tv = dialog.findViewById(R.id.time_tv);
                            final TextView pill_name = dialog.findViewById(R.id.pill_name);
                            final RelativeLayout skip_now_rel = dialog.findViewById(R.id.skip_now_rel);
                            RelativeLayout re_schedule_layout = dialog.findViewById(R.id.re_schedule_layout);
                            RelativeLayout taken_layout = dialog.findViewById(R.id.taken_layout);
                            RelativeLayout close_layout = dialog.findViewById(R.id.close_layout);

                            time_tv.setText(pillReminderSlot.Time);
                            pill_name.setText(dbHandler.getNextPillMedicineName(pillReminderSlot.PillReminderId).PillName);

                            // Time is parsed twice to pull out hour and minute as separate
                            // strings, e.g. "08:30 PM" gives " 08" and " 30". The leading space
                            // comes from the pattern and is trimmed before parseInt. "hh" yields
                            // the 12-hour value.
                            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");

                            Date dt = null;
                            try {
                                dt = sdf.parse(pillReminderSlot.Time);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            sdf.applyPattern(" hh");

                            SimpleDateFormat sd = new SimpleDateFormat("hh:mm a");
                            Date d = null;
                            try {
                                d = sd.parse(pillReminderSlot.Time);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            sd.applyPattern(" mm");

                            // If Time does not match "hh:mm a", dt and d stay null and format
                            // throws. The outer catch swallows it, so no dialog is shown.
                            final  String timehour = sdf.format(dt);
                            final String timeminute = sd.format(d);

                            // Both branches mark the slot skipped in memory first; only the last
                            // argument differs, telling UpdatePillStatus whether the network is
                            // reachable. The row's views are passed so its label can change
                            // without a rebind.
                            skip_now_rel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        if (MedicineMainActivity.isInternetConnected(activity)) {
                                          pillReminderSlot.IsSkipped = true;
                                          PillSummaryFragment.pillSummaryFragment.UpdatePillStatus(pillReminderSlot,dialog,holder.tv_action,holder.action_layout, true);
                                        } else {
                                          pillReminderSlot.IsSkipped = true;
                                          PillSummaryFragment.pillSummaryFragment.UpdatePillStatus(pillReminderSlot,dialog,holder.tv_action,holder.action_layout, false);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // Same pattern as skip, setting IsTaken instead.
                            taken_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    try {
                                        if (MedicineMainActivity.isInternetConnected(activity)) {
                                            pillReminderSlot.IsTaken =true;
                                            PillSummaryFragment.pillSummaryFragment.UpdatePillStatus(pillReminderSlot, dialog,holder.tv_action,holder.action_layout,true);
                                        } else {
                                            pillReminderSlot.IsTaken =true;
                                            PillSummaryFragment.pillSummaryFragment.UpdatePillStatus(pillReminderSlot, dialog,holder.tv_action,holder.action_layout,false);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            // The picker opens at the slot's current time, and that time is also
                            // its minimum, so a dose can only be moved later.
                            re_schedule_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                                // hourOfDay is 0–23, and the lenient parse of "hh"
                                                // still accepts it, e.g. 20 and 5 build "20:5",
                                                // which formats as "08:05 PM". The AM/PM marker
                                                // comes from the default locale.
                                                SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm");

                                                Date dt = null;
                                                try {
                                                    dt = sdf1.parse(hourOfDay+":"+minute);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }

                                                sdf1.applyPattern("hh:mm aa");

                                                time = sdf1.format(dt);

                                                // Only this slot is saved, wrapped in a one-element
                                                // list for the helper, and its alarm is then set
                                                // again from the new time.
                                                pillReminderSlot.Time = time;
                                                ArrayList<PillReminderSlot> pillReminderSlots = new ArrayList<>();
                                                pillReminderSlots.add(pillReminderSlot);

                                                dbHandler.addUpdatePillReminderSlotsToDb(pillReminderSlots, false);
                                                setAlarm(activity, pillReminderSlot);

                                                // Updates the row text directly, with the same split
                                                // as onBindViewHolder, since the adapter is not
                                                // notified.
                                                if (time.contains("am") || time.contains("AM")) {
                                                    String am = "AM";
                                                    holder.am_pm_tv.setText(am);
                                                    String[] times = time.split(am);
                                                    holder.time_tv.setText(times[0]);
                                                }else if (time.contains("pm") || time.contains("PM")){
                                                    String pm ="PM";
                                                    holder.am_pm_tv.setText(pm);
                                                    String[] times = time.split(pm);
                                                    holder.time_tv.setText(times[0]);

                                                }
                                                dialog.dismiss();
                                            }
                                        }, Integer.parseInt(timehour.trim()), Integer.parseInt(timeminute.trim()), false);
                                        tpd.setMinTime(Integer.parseInt(timehour.trim()), Integer.parseInt(timeminute.trim()), 0);
                                        tpd.show(activity.getFragmentManager(), "TimePickerDialog");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            close_layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Schedules an exact wake-up broadcast to AlarmReceiver for the slot's time. Times not after
     * now are skipped silently, and every failure is only logged.
     */
    public void setAlarm(Activity activity, PillReminderSlot model) {
        try {

            // Day supplies the date and Time the clock time. Parse fields set later win, so "hh:mm
            // aa" from Time overrides the hour and minute from Day's "HH:mm:ss".
            SimpleDateFormat sdfFinal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss hh:mm aa", Locale.ENGLISH);
            Date date = sdfFinal.parse(model.Day + " " + model.Time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            Date dateNow = new Date();

            if (date.after(dateNow)) {
                int day = c.get(Calendar.DAY_OF_MONTH);
                int month = c.get(Calendar.MONTH);
                int year = c.get(Calendar.YEAR);
                int hour = c.get(Calendar.HOUR_OF_DAY);
                int minutes = c.get(Calendar.MINUTE);

                Intent myIntent2 = new Intent(activity, AlarmReceiver.class);
                myIntent2.putExtra("slotId", model.Id);
                myIntent2.putExtra("From", "PillReminder");
                // Id must be a numeric string, else parseInt throws and no alarm is set. The same
                // slot Id always maps to the same request code.
                int requestCode = Integer.parseInt(model.Id) + 10254;

                PendingIntent pendingIntent2 = PendingIntent.getBroadcast(activity, requestCode, myIntent2, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager2 = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

                Calendar cal = Calendar.getInstance();
                // The 12-hour field, which goes with the AM_PM set below.
                cal.set(Calendar.HOUR, hour % 12);
                cal.set(Calendar.MINUTE, minutes);
                // Seconds and milliseconds are zeroed so the alarm falls on the start of the
                // minute.
                cal.set(Calendar.SECOND, 00);
                cal.set(Calendar.MILLISECOND, 00);
                cal.set(Calendar.DAY_OF_MONTH, day);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.YEAR, year);

                // AM_PM is set last from the marker; a Time without an uppercase "AM" is taken as
                // PM.
                if (model.Time.contains("AM")) {
                    cal.set(Calendar.AM_PM, Calendar.AM);
                } else {
                    cal.set(Calendar.AM_PM, Calendar.PM);
                }

                long when = cal.getTimeInMillis();

                alarmManager2.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the slot at position; an out-of-range position throws from List.get.
     */
    public PillReminderSlot getDashboardModel(int position) {
        return pillReminderSlots.get(position);
    }
}
