package com.RalriMex.fragments;

import Utils.BookMEDSDBHelper;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.PillReminderDetailsActivity;
import com.RalriMex.R;
import com.RalriMex.adapter.PillSummaryRecyclerViewAdapter;
import com.RalriMex.model.PillReminderEntitiy;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The PILL SUMMARY tab of PillReminderDetailsActivity: the stored dose slots of one day (today
 * at first, then the day picked in the host's calendar) in time order, each named after its
 * reminder. The summary adapter's dialog reports taken or skipped doses back through
 * UpdatePillStatus.
 */
public class PillSummaryFragment extends Fragment {

    /**
     * The most recently created instance; the host's calendar and the summary adapter reach the
     * fragment through it.
     */
    public static PillSummaryFragment pillSummaryFragment;
    RecyclerView pill_summary_recyclerView;
    TextView pill_summary_empty;
    PillSummaryRecyclerViewAdapter pillSummaryRecyclerViewAdapter;
    BookMEDSDBHelper dbHandler;
    UserKeyDetails userKeyDetails;
    ArrayList<PillReminderSlot> daySlots = new ArrayList<PillReminderSlot>();
    private Gson gson = new Gson();
    /**
     * The day shown, in the "yyyy-MM-dd'T'HH:mm:ss" form the slots' Day uses.
     */
    String selectedDate;

    public PillSummaryFragment() {
    }

    public static PillSummaryFragment newInstance(String text) {
        PillSummaryFragment fragment = new PillSummaryFragment();
        Bundle args = new Bundle();
        args.putString("title", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pillSummaryFragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pillSummaryFragment == this) {
            pillSummaryFragment = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pill_summary_fragment, container, false);
        pill_summary_recyclerView = view.findViewById(R.id.pill_summary_recyclerView);
        pill_summary_empty = view.findViewById(R.id.pill_summary_empty);
        dbHandler = new BookMEDSDBHelper(getActivity());
        userKeyDetails = dbHandler.getTokenFromDB();

        if (selectedDate == null) {
            selectedDate = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.ENGLISH).format(new Date());
        }
        setData(selectedDate);

        // The reminder list tab is built right after this one and hides the host's date button
        // and calendar, so they are shown again once both are in place.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (getUserVisibleHint()) {
                    showCalendar();
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            showCalendar();
        }
    }

    /**
     * Shows again the host's date button and calendar, which the reminder list tab hides.
     */
    private void showCalendar() {
        try {
            PillReminderDetailsActivity host = (PillReminderDetailsActivity) getActivity();
            host.date_picker_button.setVisibility(View.VISIBLE);
            host.horizontalCalendarView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the slots whose Day falls on the given date. The date may come unpadded from the
     * calendar, e.g. "2024-3-5T00:00:00".
     */
    public void setData(String date) {
        try {
            selectedDate = date;
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat compareFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String wantedDay = compareFormat.format(dayFormat.parse(date));

            daySlots = new ArrayList<PillReminderSlot>();
            ArrayList<PillReminderEntitiy> pillReminders = dbHandler.getPillReminders("");
            for (int i = 0; i < pillReminders.size(); i++) {
                PillReminderEntitiy pillReminder = pillReminders.get(i);
                ArrayList<PillReminderSlot> slots = dbHandler.getPillReminderSlotsByParentId(pillReminder.Id);
                for (int j = 0; j < slots.size(); j++) {
                    PillReminderSlot slot = slots.get(j);
                    try {
                        if (compareFormat.format(dayFormat.parse(slot.Day)).equals(wantedDay)) {
                            slot.name = pillReminder.PillName;
                            daySlots.add(slot);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Times are "hh:mm AM"; a time that does not parse keeps its place at the start.
            final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            Collections.sort(daySlots, new Comparator<PillReminderSlot>() {
                @Override
                public int compare(PillReminderSlot slot1, PillReminderSlot slot2) {
                    try {
                        return timeFormat.parse(slot1.Time).compareTo(timeFormat.parse(slot2.Time));
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });
            setAdapter(daySlots);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdapter(ArrayList<PillReminderSlot> slots) {
        if (slots.size() > 0) {
            pill_summary_empty.setVisibility(View.GONE);
            pill_summary_recyclerView.setVisibility(View.VISIBLE);
            pillSummaryRecyclerViewAdapter = new PillSummaryRecyclerViewAdapter(getActivity(), slots);
            pill_summary_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            pill_summary_recyclerView.setAdapter(pillSummaryRecyclerViewAdapter);
        } else {
            pill_summary_recyclerView.setVisibility(View.GONE);
            pill_summary_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves a taken or skipped dose. Online it is posted to UpdatePillStatus and stored as synced
     * when the server answers "Success", otherwise stored unsynced; offline it is stored unsynced
     * at once. Either way the row's badge shows the new state and the dialog closes.
     */
    public void UpdatePillStatus(final PillReminderSlot pillReminderSlot, final Dialog dialog, final TextView tv_action,
                                 final RelativeLayout action_layout, boolean online) {
        if (!online) {
            saveSlot(pillReminderSlot, false);
            showStatus(pillReminderSlot, dialog, tv_action, action_layout);
            return;
        }
        try {
            pillReminderSlot.CustomerId = userKeyDetails.getUserid();
            String json = gson.toJson(pillReminderSlot);
            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "UpdatePillStatus")
                    .addJSONObjectBody(new JSONObject(json))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300L, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            boolean synced = false;
                            try {
                                PillReminderSlot mResponse = gson.fromJson(response.toString(), PillReminderSlot.class);
                                synced = mResponse.Status != null && mResponse.Status.equalsIgnoreCase("Success");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            saveSlot(pillReminderSlot, synced);
                            showStatus(pillReminderSlot, dialog, tv_action, action_layout);
                        }

                        @Override
                        public void onError(Throwable e) {
                            saveSlot(pillReminderSlot, false);
                            showStatus(pillReminderSlot, dialog, tv_action, action_layout);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSlot(PillReminderSlot pillReminderSlot, boolean isSync) {
        ArrayList<PillReminderSlot> pillReminderSlots = new ArrayList<>();
        pillReminderSlots.add(pillReminderSlot);
        dbHandler.addUpdatePillReminderSlotsToDb(pillReminderSlots, isSync);
    }

    private void showStatus(PillReminderSlot pillReminderSlot, Dialog dialog, TextView tv_action, RelativeLayout action_layout) {
        try {
            action_layout.setVisibility(View.VISIBLE);
            tv_action.setText(pillReminderSlot.IsTaken ? "Taken" : "Skipped");
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
