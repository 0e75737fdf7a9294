package com.RalriMex.fragments;

import Utils.ActivitiyInstancePersistance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.model.AddPillReminderEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The "Pill Tracker" tab of MyReminders: for one day (today at first, moved with the arrows)
 * every dose of the older reminders due that day, with what was recorded for it in the day's
 * TakenBitmap ('1' taken, '2' skipped, '4' missed; one character per hour box, counted from the
 * end), and a count of each.
 */
public class PillTrackerFragment extends Fragment {

    TextView pill_tracker_date, pill_tracker_summary, pill_tracker_empty;
    LinearLayout pill_tracker_layout;
    MedicineMainActivity mainActivity;
    List<AddPillReminderEntity> reminders = new ArrayList<>();
    Calendar selectedDay = Calendar.getInstance(Locale.ENGLISH);
    String activityGuid;

    public PillTrackerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pill_tracker_fragment, container, false);
        pill_tracker_date = view.findViewById(R.id.pill_tracker_date);
        pill_tracker_summary = view.findViewById(R.id.pill_tracker_summary);
        pill_tracker_empty = view.findViewById(R.id.pill_tracker_empty);
        pill_tracker_layout = view.findViewById(R.id.pill_tracker_layout);
        mainActivity = new MedicineMainActivity();

        Bundle args = getArguments();
        if (args != null) {
            activityGuid = args.getString("ActivityGuid");
        }

        view.findViewById(R.id.pill_tracker_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDay.add(Calendar.DAY_OF_MONTH, -1);
                showDay();
            }
        });
        view.findViewById(R.id.pill_tracker_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDay.add(Calendar.DAY_OF_MONTH, 1);
                showDay();
            }
        });

        showDay();
        new ReminderListFragment.GetAllPillReminders(getActivity(), activityGuid) {
            @Override
            public void onResponseReceived(List<AddPillReminderEntity> list) {
                reminders = list;
                if (isAdded()) {
                    showDay();
                }
            }
        }.execute();
        return view;
    }

    /**
     * Lists the doses of the selected day. A reminder counts when its weekday bit is set and the
     * day is not before its start date nor after its end date (both "dd-MMM-yyyy" when set).
     */
    private void showDay() {
        pill_tracker_date.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH).format(selectedDay.getTime()));
        pill_tracker_layout.removeAllViews();
        // The instance date is written unpadded, e.g. "2024-3-5".
        String detailedDate = selectedDay.get(Calendar.YEAR) + "-" + (selectedDay.get(Calendar.MONTH) + 1) + "-" + selectedDay.get(Calendar.DAY_OF_MONTH);
        String weekDay = ReminderListFragment.DAY_NAMES[selectedDay.get(Calendar.DAY_OF_WEEK) - 1];
        int taken = 0, skipped = 0, missed = 0, doses = 0;
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (int i = 0; i < reminders.size(); i++) {
            AddPillReminderEntity reminder = reminders.get(i);
            if (!ReminderListFragment.getDays(reminder.RepeatingDays).contains(weekDay) || !isWithinDates(reminder)) {
                continue;
            }
            String takenBitmap = null;
            try {
                ActivitiyInstancePersistance instance = mainActivity.getInstanceDetails(reminder.Id, detailedDate, getActivity());
                if (instance != null) {
                    takenBitmap = instance.TakenBitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<Integer> hours = ReminderListFragment.getDoseHours(reminder.RepeatingHours);
            for (int j = 0; j < hours.size(); j++) {
                int hourBox = hours.get(j);
                char mark = '0';
                if (takenBitmap != null && takenBitmap.length() >= hourBox) {
                    mark = takenBitmap.charAt(takenBitmap.length() - hourBox);
                }
                String status;
                if (mark == '1') {
                    status = getString(R.string.pill_taken);
                    taken++;
                } else if (mark == '2') {
                    status = getString(R.string.pill_skipped);
                    skipped++;
                } else if (mark == '4') {
                    status = getString(R.string.pill_missed);
                    missed++;
                } else {
                    status = getString(R.string.pill_pending);
                }
                doses++;
                View row = inflater.inflate(R.layout.pill_tracker_row, pill_tracker_layout, false);
                ((TextView) row.findViewById(R.id.pill_tracker_name)).setText(reminder.Name);
                ((TextView) row.findViewById(R.id.pill_tracker_time)).setText(ReminderListFragment.getHourLabel(hourBox));
                ((TextView) row.findViewById(R.id.pill_tracker_status)).setText(status);
                pill_tracker_layout.addView(row);
            }
        }
        pill_tracker_empty.setVisibility(doses == 0 ? View.VISIBLE : View.GONE);
        pill_tracker_summary.setText(getString(R.string.pill_taken) + " " + taken + "   "
                + getString(R.string.pill_skipped) + " " + skipped + "   "
                + getString(R.string.pill_missed) + " " + missed);
    }

    private boolean isWithinDates(AddPillReminderEntity reminder) {
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(selectedDay.getTime());
        SimpleDateFormat compare = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        try {
            if (!StringUtils.isBlank(reminder.Startdate) && day.compareTo(compare.format(format.parse(reminder.Startdate))) < 0) {
                return false;
            }
            if (!StringUtils.isBlank(reminder.EndDate) && day.compareTo(compare.format(format.parse(reminder.EndDate))) > 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
