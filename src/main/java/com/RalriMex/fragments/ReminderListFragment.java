/*
 * Fetches the user's pill reminders in the background and lists them, one inflated row per
 * reminder, inside a plain LinearLayout. onCreateView reads the screen extras from the arguments
 * and starts GetAllPillReminders with the guid. The task posts the request, keeps each device's
 * stored alarm string, saves every reply entry locally, and falls back to the stored reminder for
 * that guid when nothing arrives. Its list comes back on the main thread to showReminders, which
 * turns the hour and weekday bit strings into text through the static helpers. Each row's edit
 * button reopens its reminder in PillReminder.
 */
package com.RalriMex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.PillReminder;
import com.RalriMex.R;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * The "Reminder List" tab of MyReminders: the user's pill reminders of the older kind (a name,
 * hours and weekdays as bit strings, a recurrence), each with an edit action that reopens it in
 * PillReminder. The arguments are the MyReminders extras.
 */
public class ReminderListFragment extends Fragment {

    public static final String MyPREFERENCES = null;
    /**
     * Indexed by the bit position k that getDays finds, so index 0 is Sunday and index 6 Saturday.
     */
    static final String[] DAY_NAMES = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /**
     * The views are bound in onCreateView and used later by showReminders.
     */
    LinearLayout reminder_list_layout;
    TextView reminder_list_empty;
    /**
     * Filled from the fragment arguments; they stay null (and isChatEnabled false) when there are
     * no arguments, and are passed on unchanged to PillReminder.
     */
    String activityGuid, ownerGuid, ownerName;
    boolean isChatEnabled;

    public ReminderListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reminder_list_fragment, container, false);
        reminder_list_layout = view.findViewById(R.id.reminder_list_layout);
        reminder_list_empty = view.findViewById(R.id.reminder_list_empty);

        Bundle args = getArguments();
        if (args != null) {
            activityGuid = args.getString("ActivityGuid");
            ownerGuid = args.getString("ownerGuid");
            ownerName = args.getString("ownerName");
            isChatEnabled = args.getBoolean("isChatEnabled", false);
        }

        // activityGuid may be null here, in which case the task does not fall back to a stored
        // reminder and shows only what the server returns.
        new GetAllPillReminders(getActivity(), activityGuid) {
            @Override
            public void onResponseReceived(List<AddPillReminderEntity> reminders) {
                // The task can finish after the fragment is detached; showReminders needs
                // getActivity() for its inflater, so results for a detached fragment are dropped.
                if (isAdded()) {
                    showReminders(reminders);
                }
            }
        }.execute();
        return view;
    }

    private void showReminders(List<AddPillReminderEntity> reminders) {
        // Clears earlier rows so a second call replaces the list instead of appending to it.
        reminder_list_layout.removeAllViews();
        // The task always returns a non-null list, so an empty one means neither the server nor
        // local storage gave a reminder.
        if (reminders.size() == 0) {
            reminder_list_empty.setVisibility(View.VISIBLE);
            return;
        }
        reminder_list_empty.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < reminders.size(); i++) {
            final AddPillReminderEntity reminder = reminders.get(i);
            // Inflated with attachToRoot false so the row gets the parent's layout params; it is
            // added explicitly at the end of the loop body.
            View row = inflater.inflate(R.layout.reminder_list_row, reminder_list_layout, false);
            ((TextView) row.findViewById(R.id.reminder_name)).setText(reminder.Name);
            ((TextView) row.findViewById(R.id.reminder_times)).setText(StringUtils.join(getDoseTimes(reminder.RepeatingHours), ", "));
            ((TextView) row.findViewById(R.id.reminder_days)).setText(StringUtils.join(getDays(reminder.RepeatingDays), " "));
            ((TextView) row.findViewById(R.id.reminder_frequency)).setText(reminder.RecurringFrequency);
            // The listener captures the final local of this iteration, so each row edits its own
            // reminder.
            row.findViewById(R.id.reminder_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PillReminder.class);
                    // The reminder's Id travels under "ActivityGuid", the same key this fragment
                    // reads from its own arguments, along with IsEditReminder so PillReminder
                    // opens in edit mode.
                    intent.putExtra("ActivityGuid", reminder.Id);
                    intent.putExtra("IsEditReminder", true);
                    intent.putExtra(getString(R.string.pillName), reminder.Name);
                    intent.putExtra(getString(R.string.previousScreen), "MyReminders");
                    intent.putExtra("ownerGuid", ownerGuid);
                    intent.putExtra("ownerName", ownerName);
                    intent.putExtra("isChatEnabled", isChatEnabled);
                    startActivity(intent);
                }
            });
            reminder_list_layout.addView(row);
        }
    }

    /**
     * The dose hours of a RepeatingHours bit string: bit k, counted from the right, is the hour
     * box k+1, i.e. the dose at (k+1):00 (bit 23 is midnight). Earliest first.
     */
    static List<Integer> getDoseHours(String repeatingHours) {
        // A blank or null string gives an empty list, shown as an empty times line.
        List<Integer> hours = new ArrayList<>();
        if (StringUtils.isBlank(repeatingHours)) {
            return hours;
        }
        // Reads from the rightmost character leftwards, so bit k maps to hour box k+1. Example:
        // "101" sets k=0 and k=2, giving [1, 3]. Any character other than '1' counts as off.
        for (int k = 0; k < repeatingHours.length(); k++) {
            if (repeatingHours.charAt(repeatingHours.length() - 1 - k) == '1') {
                hours.add(k + 1);
            }
        }
        return hours;
    }

    /**
     * hourBox % 24 turns box 24 into hour 0, so box 24 prints "12:00 AM" and box 13 prints "01:00
     * PM". Only the hour and minute are printed, so the current date in the Calendar does not
     * matter. Locale.ENGLISH fixes the AM/PM text whatever the device language is.
     */
    static String getHourLabel(int hourBox) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourBox % 24);
        calendar.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(calendar.getTime());
    }

    /**
     * Combines getDoseHours and getHourLabel in order. Example: "101" becomes ["01:00 AM", "03:00
     * AM"], which showReminders joins with ", ".
     */
    static List<String> getDoseTimes(String repeatingHours) {
        List<String> times = new ArrayList<>();
        List<Integer> hours = getDoseHours(repeatingHours);
        for (int i = 0; i < hours.size(); i++) {
            times.add(getHourLabel(hours.get(i)));
        }
        return times;
    }

    /**
     * The weekdays of a RepeatingDays bit string: bit 0 is Sunday, bit 6 Saturday.
     */
    static List<String> getDays(String repeatingDays) {
        // A blank or null string gives no days.
        List<String> days = new ArrayList<>();
        if (StringUtils.isBlank(repeatingDays)) {
            return days;
        }
        // Reads at most the seven rightmost characters, so anything further left is ignored.
        // Example: "0000011" gives k=0 and k=1, that is ["SUN", "MON"].
        for (int k = 0; k < 7 && k < repeatingDays.length(); k++) {
            if (repeatingDays.charAt(repeatingDays.length() - 1 - k) == '1') {
                days.add(DAY_NAMES[k]);
            }
        }
        return days;
    }

    /**
     * Fetches the user's reminders of the older kind from "pillreminder" (APIFor
     * GetAllPillReminders; the reply is a bare JSON array) and stores each one locally, so that
     * PillReminder can open it for editing. Offline, or when the reply is empty or unreadable, the
     * stored reminder with the given guid is used when there is one. The list is handed to
     * onResponseReceived on the main thread.
     */
    public static class GetAllPillReminders extends AsyncTask<String, String, List<AddPillReminderEntity>> {

        /**
         * activity is used for the connectivity check, the local database and the preferences;
         * activityGuid only selects the offline fallback.
         */
        Activity activity;
        String activityGuid;
        String JsonData;
        MedicineMainActivity mainActivity;

        /**
         * The request JSON is built here, on the calling thread, from the stored token and the
         * LoginType preference (default "email"). If the token lookup throws, the exception is
         * printed and JsonData stays null.
         */
        public GetAllPillReminders(Activity activity, String activityGuid) {
            this.activity = activity;
            this.activityGuid = activityGuid;
            mainActivity = new MedicineMainActivity();
            try {
                UserKeyDetails key = mainActivity.getTokenFromDb(activity);
                SharedPreferences app_preference = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                AddPillReminderEntity allpillreminderEntity = new AddPillReminderEntity();
                allpillreminderEntity.CustomerId = key.getUserid();
                allpillreminderEntity.Passwordsalt = key.getPasswordSalt();
                allpillreminderEntity.APIFor = "GetAllPillReminders";
                allpillreminderEntity.LoginType = app_preference.getString("LoginType", "email");
                allpillreminderEntity.IsRecurring = true;
                allpillreminderEntity.IsModuler = true;
                JsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(allpillreminderEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected List<AddPillReminderEntity> doInBackground(String... strings) {
            // The method always returns this list, never null, so onResponseReceived can call
            // size() on it directly.
            List<AddPillReminderEntity> reminders = new ArrayList<>();
            if (MedicineMainActivity.isInternetConnected(activity)) {
                try {
                    // A blocking POST, which is why it runs in doInBackground.
                    String result = MedicineMainActivity.sendJson(MedicineMainActivity.TEST_API + "pillreminder", "POST", JsonData, 0, 0);
                    Type type = new TypeToken<List<AddPillReminderEntity>>() {
                    }.getType();
                    // Gson returns null for an empty reply; that case and a non-array reply both
                    // leave the list empty and lead to the fallback below.
                    List<AddPillReminderEntity> parserList = new Gson().fromJson(result, type);
                    if (parserList != null) {
                        for (int i = 0; i < parserList.size(); i++) {
                            // The backend does not keep this device's alarm string, so the stored
                            // one is kept.
                            AddPillReminderEntity stored = mainActivity.getMedicines(parserList.get(i).Id, activity, 0);
                            // The stored alarm string and IsAlarmSet are copied only when the
                            // server entry has no alarm string and the stored entity has an Id.
                            if (parserList.get(i).PillReminderAlarm == null && stored.Id != null) {
                                parserList.get(i).PillReminderAlarm = stored.PillReminderAlarm;
                                parserList.get(i).IsAlarmSet = stored.IsAlarmSet;
                            }
                            // Every server entry is saved, whether or not an alarm was copied into
                            // it, so PillReminder can later load it by Id.
                            mainActivity.saveAddPillReminderListTodb(activity, parserList.get(i));
                        }
                        // Entries are added only after the whole loop succeeds. An exception part
                        // way through leaves the list empty, although the entries saved before it
                        // stay saved.
                        reminders.addAll(parserList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The fallback runs only when nothing usable came from the server and a guid was
            // given, and it adds at most one reminder.
            if (reminders.size() == 0 && activityGuid != null) {
                try {
                    AddPillReminderEntity stored = mainActivity.getMedicines(activityGuid, activity, 0);
                    if (stored != null && stored.Name != null) {
                        // Fills in a missing Id so the edit button still passes a guid to
                        // PillReminder.
                        if (stored.Id == null) {
                            stored.Id = activityGuid;
                        }
                        reminders.add(stored);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return reminders;
        }

        @Override
        protected void onPostExecute(List<AddPillReminderEntity> reminders) {
            super.onPostExecute(reminders);
            // Runs on the main thread, so the onResponseReceived override may touch views.
            onResponseReceived(reminders);
        }

        /**
         * A no-op hook; callers override it in an anonymous subclass to receive the list.
         */
        public void onResponseReceived(List<AddPillReminderEntity> reminders) {
        }
    }
}
