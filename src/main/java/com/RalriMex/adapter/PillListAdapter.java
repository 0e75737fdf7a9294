/*
 * Lists pill reminders, with each row built from the reminder and from its time slots held in the
 * local database. At bind time the slots' Day values become short weekday names, and days and
 * times are reduced to unique values in the order first seen. Tapping a row opens a full-screen
 * dialog where the same reminder can be closed, edited in AddPillReminderActivity, or deleted
 * through the static AllPillRemindersListFragment instance. The user details fetched once in the
 * constructor supply the user id for deletes.
 */
package com.RalriMex.adapter;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.AddPillReminderActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.fragments.AllPillRemindersListFragment;
import com.RalriMex.model.PillReminderEntitiy;
import com.RalriMex.model.PillReminderSlot;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.groups.CircleTransform;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class PillListAdapter extends RecyclerView.Adapter<PillListAdapter.MyViewHolder> {
    Activity activity;
    PillListAdapter adapter;
    List<PillReminderEntitiy> arratlist;
    BookMEDSDBHelper dbHandler;
    UserKeyDetails userDetails;
    public Random randomGenerator;

    public PillListAdapter(Activity activity, List<PillReminderEntitiy> arratlist) {
        this.activity = activity;
        this.arratlist = arratlist;
        dbHandler=new BookMEDSDBHelper(activity);
        randomGenerator = new Random();
        // The user details are read once here, so a later change to the stored token is not seen
        // by deletes from this adapter.
        userDetails=dbHandler.getTokenFromDB();
        adapter=this;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=null;
        try {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pill_list_adapter_row, parent, false);
            return new MyViewHolder(itemView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final PillReminderEntitiy pillReminderEntitiy=arratlist.get(position);
        // With an image URL, Picasso loads it cropped to a circle and falls back to ic_pills on
        // error; without one, the placeholder layout is shown instead.
        if(!StringUtils.isBlank(pillReminderEntitiy.Image)){
            holder.pill_image.setVisibility(View.VISIBLE);
            holder.pill_layout.setVisibility(View.GONE);
            Picasso.with(activity)
                    .load(pillReminderEntitiy.Image)
                    .error(R.drawable.ic_pills)
                    .transform(new CircleTransform())
                    .into(holder.pill_image);
        } else {
            holder.pill_image.setVisibility(View.GONE);
            holder.pill_layout.setVisibility(View.VISIBLE);
        }
        // Concatenating with an empty string turns a null PillName into the text "null".
        holder.pill_name.setText(pillReminderEntitiy.PillName+"");
        // The slots are queried by the reminder Id each time a row is bound.
        ArrayList<PillReminderSlot> pillSlots=dbHandler.getPillReminderSlotsByParentId(pillReminderEntitiy.Id);
        ArrayList<String> days=new ArrayList<>();
        ArrayList<String> times=new ArrayList<>();
        ArrayList<String> times_new=new ArrayList<>();
        final ArrayList<String> days_names_new=new ArrayList<>();
        for(int i=0;i<pillSlots.size();i++){
                // Day must match this pattern. A value that fails to parse is logged and adds no
                // weekday, so days can end up shorter than times.
                SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse (pillSlots.get (i).Day);
                } catch (ParseException e) {e.printStackTrace ();}
                // "EEE" gives the short weekday name in the device's default locale, for example
                // "Mon".
                if (date != null) days.add(new SimpleDateFormat("EEE").format(date));
                times.add(pillSlots.get(i).Time);
        }

        // Duplicates are removed while keeping first-seen order. For example, slots Mon 08:00, Mon
        // 20:00 and Tue 08:00 give days "Mon, Tue" and times "08:00, 20:00".
        for(int i=0;i<days.size();i++){
            if (!days_names_new.contains(days.get(i))){
                days_names_new.add(days.get(i));
            }
        }

        for(int i=0;i<times.size();i++){
            if(!times_new.contains(times.get(i))){
                times_new.add(times.get(i));
            }
        }
        if(days_names_new.size()>0){
            String result = TextUtils.join(", ", days_names_new);
            holder.weekdays.setText(""+result);
            holder.weekdays.setVisibility(View.VISIBLE);
        }else holder.weekdays.setVisibility(View.GONE);
        // Timings are always shown and are empty text when the reminder has no slots.
        String result = TextUtils.join(", ", times_new);
        holder.timings.setText(""+result);
        // Counts distinct times, not slots; the example above shows "2 Times" even though it has
        // three slots.
        holder.dosage_times.setText(times_new.size()+" Times");
        holder.rel_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    try{
                        // The dialog has no title and a transparent background, and it is
                        // stretched to the display's full pixel size from getSize.
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.pill_list_dialog);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        lp.copyFrom(window.getAttributes());
                        Display display = activity.getWindowManager().getDefaultDisplay();Point size = new Point();
                        display.getSize(size);
                        lp.width = size.x;lp.height = size.y;
                        window.setAttributes(lp);
                        TextView date_tv=dialog.findViewById(R.id.date_tv);
                        TextView pill_name=dialog.findViewById(R.id.pill_name);
                        TextView weekdays=dialog.findViewById(R.id.weekdays);
                        // The name is copied from the row text, so it matches what the row showed,
                        // including "null".
                        pill_name.setText(holder.pill_name.getText().toString());
                        RelativeLayout edit_rel=dialog.findViewById(R.id.edit_rel);
                        RelativeLayout delete_layout=dialog.findViewById(R.id.delete_layout);
                        RelativeLayout close_layout=dialog.findViewById(R.id.close_layout);

                        // Keeps the text before the first "T". Without a "T" the whole string
                        // stays; a null CreatedOnUtc throws and the outer catch stops the dialog
                        // from showing.
                        date_tv.setText(pillReminderEntitiy.CreatedOnUtc.split("T")[0]);
                        if(days_names_new.size()>0){
                            String result = TextUtils.join(", ", days_names_new);
                            weekdays.setText(""+result);
                        }else {
                            weekdays.setVisibility(View.GONE);
                        }
                        close_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        delete_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Deleting needs a connection; offline, only a toast appears
                                    // and the dialog stays open. The dialog itself is passed along
                                    // with the user and reminder ids.
                                    if(MedicineMainActivity.isInternetConnected(activity)) {
                                        AllPillRemindersListFragment.allPillRemindersListFragment.deletePillReminder(userDetails.getUserid(),pillReminderEntitiy.Id,dialog);
                                    }else Toast.makeText(activity,"Check your internet connection",Toast.LENGTH_SHORT).show();
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });

                        edit_rel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Edit opens the add screen in edit mode for this Id without
                                    // dismissing the dialog.
                                    Intent intent = new Intent(activity, AddPillReminderActivity.class);
                                    intent.putExtra("PillreminderId",pillReminderEntitiy.Id);
                                    intent.putExtra("isEdit",true);
                                    activity.startActivity(intent);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                        dialog.show();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

            }
        });

    }

    public int generateColor()
    {
        // Returns a value from 0 to 0xFFFFFF, so only the RGB bits are random and the top alpha
        // byte is always zero.
        return randomGenerator.nextInt(0x1000000);
    }

    @Override
    public int getItemCount() {
        // Unlike the notification adapter, this has no null check, so the list passed to the
        // constructor must not be null.
        return arratlist.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rel_main;
        RobotoTextView pill_name,weekdays,timings,dosage_times;
        RelativeLayout pill_layout;
        ImageView pill_image;
        public MyViewHolder(View view) {
            super(view);
           pill_name=view.findViewById(R.id.pill_name);
            weekdays=view.findViewById(R.id.weekdays);
            timings=view.findViewById(R.id.timings);
            dosage_times=view.findViewById(R.id.dosage_times);
            rel_main=view.findViewById(R.id.rel_main);
            pill_layout=view.findViewById(R.id.pill_layout);
            pill_image=view.findViewById(R.id.pill_image);
        }
    }public void clear() {
        // The adapter holds the caller's list itself, so this empties that list too before
        // redrawing with zero rows.
        arratlist.clear();
        notifyDataSetChanged();
    }


}
