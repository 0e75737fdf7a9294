/*
 * Shows a reminder's time slots as checkboxes and records which ones are picked in the static
 * AddPillReminderActivity.slots_times_list, which it shares with that activity. Checking a slot
 * adds its time only while the list is shorter than AddPillReminderActivity.timeCount; unchecking
 * removes it. isModular switches the row layout between an icon checkbox with a separate time
 * label and a checkbox that carries the time text itself. SelectedtimeList preselects times both
 * at construction and on each bind.
 */
package com.RalriMex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.AddPillReminderActivity;
import com.RalriMex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class SwitchViewRecyclerAdapter extends RecyclerView.Adapter<SwitchViewRecyclerAdapter.MyViewHolder> {
    List<Integer> iconList;
    Activity activity;
    List<String> timeList;
    List<String> SelectedtimeList;
    public Random randomGenerator;
    boolean isModular;
    SwitchViewRecyclerAdapter adapter;

    /**
     * When isModular is true, iconList is read at each position, so it must be at least as long as
     * timeList.
     */
    public SwitchViewRecyclerAdapter(Activity context,
                               List<Integer> iconList,
                               List<String> timeList,
                               boolean isModular,
                               List<String> SelectedtimeList
                               ) {

        this.activity = context;
        this.iconList = iconList;
        this.SelectedtimeList = SelectedtimeList;
        this.timeList = timeList;
        this.isModular = isModular;
        randomGenerator = new Random();
        adapter = this;
        // Preselected times count as chosen before their rows are first shown.
        if (SelectedtimeList != null) {
            for (String time : timeList) {
                if (SelectedtimeList.contains(time) && !AddPillReminderActivity.slots_times_list.contains(time))
                    AddPillReminderActivity.slots_times_list.add(time);
            }
        }
    }

    @Override
    public SwitchViewRecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = null;
        try {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.switch_view_recycler_row, parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SwitchViewRecyclerAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SwitchViewRecyclerAdapter.MyViewHolder holder, final int position) {
        Date currentTime = null;
        try {
            currentTime = Calendar.getInstance().getTime();
            System.out.println("Current time => " + currentTime);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(currentTime);
            final String listItem = timeList.get(position);

            // In modular rows the time goes to the label and the checkbox shows the slot's icon.
            // Otherwise the checkbox shows the time over timeline_selector and the label is
            // hidden.
            if (isModular) {
                final int iconResId = iconList.get(position);
                holder.txt_beforebed_time.setText(listItem + "");
                holder.txt_beforebed.setBackgroundResource(iconResId);
                holder.txt_beforebed_time.setVisibility(View.VISIBLE);
            } else {
                holder.txt_beforebed.setText(listItem + "");
                holder.txt_beforebed.setBackgroundResource(R.drawable.timeline_selector);
                holder.txt_beforebed_time.setVisibility(View.GONE);
            }

            // Clearing the listener first matters because a recycled holder still carries the
            // previous row's listener. Without this, restoring the checked state would add or
            // remove a slot for that old row.
            holder.txt_beforebed.setOnCheckedChangeListener(null);
            holder.txt_beforebed.setChecked(AddPillReminderActivity.slots_times_list.contains(listItem));
            // The match ignores case, so a preselected "8:00 am" still checks a row showing "8:00
            // AM" and records the row's own spelling.
            if (SelectedtimeList!= null) {
                for (int i = 0; i < SelectedtimeList.size(); i++) {
                    if (SelectedtimeList.get(i).equalsIgnoreCase(listItem)) {
                        holder.txt_beforebed.setChecked(true);
                        if(!AddPillReminderActivity.slots_times_list.contains(listItem))
                            AddPillReminderActivity.slots_times_list.add(listItem);
                    }
                }
            }
            holder.txt_beforebed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // This reads the time back from the view the bind wrote it to, which is the
                    // label in modular rows and the checkbox text otherwise.
                    String selectedItem = "";
                    if (isModular)
                        selectedItem = holder.txt_beforebed_time.getText().toString();
                    else
                        selectedItem = holder.txt_beforebed.getText().toString();

                    if (isChecked) {
                        // Only allow as many slots as the reminder's time count.
                        if(AddPillReminderActivity.timeCount>AddPillReminderActivity.slots_times_list.size()) {
                            AddPillReminderActivity.slots_times_list.add(selectedItem);
                        }
                        else {
                            Toast.makeText(activity, "Cannot select", Toast.LENGTH_SHORT).show();
                            // Unchecking re-enters this listener with isChecked false, and that branch
                            // removes selectedItem only if the list holds it.
                            holder.txt_beforebed.setChecked(false);
                        }
                    } else {
                        if(AddPillReminderActivity.slots_times_list.contains(selectedItem)){
                            // remove(Object) drops only the first equal entry.
                            AddPillReminderActivity.slots_times_list.remove(selectedItem);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * nextInt(0x1000000) yields 0 to 16777215, which fills the low 24 red, green and blue bits and
     * leaves the alpha byte at zero.
     */
    public int generateColor() {

        return randomGenerator.nextInt(0x1000000);
    }

    @Override
    public int getItemCount() {
        // timeList must not be null.
        return timeList.size();
    }

    /**
     * Delegates to the RecyclerView defaults, which give no stable ids and view type 0 for every
     * row.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txt_beforebed_time;
        CheckBox txt_beforebed;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_beforebed_time = itemView.findViewById(R.id.txt_beforebed_time);
            txt_beforebed = itemView.findViewById(R.id.txt_beforebed);
        }
    }

    /**
     * Empties the caller's own timeList, since it is held by reference, and leaves
     * slots_times_list as it is.
     */
    public void clear() {
        timeList.clear();
        notifyDataSetChanged();
    }
}
