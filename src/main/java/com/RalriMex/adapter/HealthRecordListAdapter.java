package com.RalriMex.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.HealthRecordDetailsActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.model.HealthRecordEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists health records. Tapping a row opens the details screen for that record and finishes the
 * hosting activity, unless a caller waits for the chosen record.
 */
public class HealthRecordListAdapter extends RecyclerView.Adapter<HealthRecordListAdapter.MyViewHolder>
{
    Activity activity;
    HealthRecordEntity record;
    List<HealthRecordEntity> records;
    String isFrom;
    MedicineMainActivity mainActivity;
    public HealthRecordListAdapter(Activity activity, List<HealthRecordEntity> records,String isFrom)
    {
        try {
            this.activity=activity;
            this.records = records;
            this.isFrom=isFrom;
            mainActivity=new MedicineMainActivity();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * The list is the one the caller passed in, not a copy, so clearing or adding here also
     * changes the caller's list. Each call redraws every row.
     */
    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }

    public void addHealthRecord(ArrayList<HealthRecordEntity> healthRecords) {
        records.addAll(healthRecords);
        notifyDataSetChanged();
    }
    @Override
    public HealthRecordListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView=null;
        try {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.health_record_list_adapter_row, parent, false);
            return new MyViewHolder(itemView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return (records!=null) ? records.size() : 0;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position)
    {
     try {
         record = records.get(position);
         if (!StringUtils.isBlank(record.Title)){
             holder.record_name.setText(record.Title);
         } else {
             holder.record_name.setText("");
         }
         if (!StringUtils.isBlank(record.HealthRecordType)){
             holder.record_description.setText(record.HealthRecordType);
         } else {
             holder.record_description.setText("");
         }
         // The row carries the record id in a view so onClick can read it back from the tapped
         // row.
         holder.record_id.setText(record.Id);
         holder.patientName.setText(record.HealthRecordPatient);
         holder.doctor_name.setText(record.HealthRecordDoctor);
         holder.record_date.setText("");
         holder.record_time.setText("");


         Date hrDate=null;
         // Required Date in UTC
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.ENGLISH);  // Format of the date defined in the input String
         sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // Setting the timeZone of the input as well as SimpleDateFormat in UTC.
         try
         {
             // CreatedOn is read as UTC; a fraction of a second after the seconds, if any, is
             // ignored. If parsing fails, formatting null throws below, and the outer catch leaves
             // the date and time of this row empty.
             hrDate = sdf.parse(record.CreatedOn);
         } catch (ParseException e)
         {
             e.printStackTrace();
         }

         // Date Converted to CurrentTimeZone
         sdf.setTimeZone(TimeZone.getDefault()); // Switch the formatter to the device's time zone.
         String inputText = sdf.format(hrDate);
         try
         {
             hrDate = sdf.parse(inputText);
         } catch (ParseException e)
         {
             e.printStackTrace();
         }

         // These formatters use the device's default zone. For example, 18:30 UTC shows as 12:00
         // AM on the next day at UTC+5:30. "hh" is the 12-hour clock, so the AM/PM marker is
         // needed to tell the halves apart.
         SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
         String date_=dateFormat.format(hrDate);
         SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
         String time = timeFormat.format(hrDate); //time here is in default time zone
         holder.record_date.setText(date_);
         holder.record_time.setText(time);

     }
     catch (Exception e)
     {
         e.printStackTrace();
     }
    }

    public HealthRecordEntity getDashboardModel(int position) {
        return records.get(position);
    }
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView patientName,doctor_name,record_name,record_date,record_time,record_description,record_id;
        ImageView recond_image;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            try
            {
                itemView.setOnClickListener(this);

                record_description = itemView.findViewById(R.id.record_description);
                record_date = itemView.findViewById(R.id.record_date);
                recond_image= itemView.findViewById(R.id.recond_image);
                record_time = itemView.findViewById(R.id.record_time);
                record_name = itemView.findViewById(R.id.record_name);
                patientName = itemView.findViewById(R.id.patient_name);
                doctor_name = itemView.findViewById(R.id.doctor_name);
                record_id = itemView.findViewById(R.id.articleid);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

      @Override
      public void onClick(View v) {

        try
        {
            // The row layout's root must be a RelativeLayout. Otherwise the cast fails, the
            // exception is caught, and nothing opens.
            RelativeLayout vwParentRow = (RelativeLayout) v;
            TextView recordIdView=vwParentRow.findViewById(R.id.articleid);
            Intent returnIntent = new Intent(activity, HealthRecordDetailsActivity.class);
            // isFrom is passed through unchanged from the constructor.
            returnIntent.putExtra("isFrom",isFrom);
            returnIntent.putExtra("healthRecordId", recordIdView.getText().toString());
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2,R.anim.next_swipe1).toBundle();
            if (activity.getCallingActivity() != null) {
                // A screen waits for the chosen record (the upload screen, request 10): the details
                // screen returns it to the list, which passes it on (onActivityResult).
                activity.startActivityForResult(returnIntent, 10, bndlanimation);
                return;
            }
            activity.startActivity(returnIntent,bndlanimation);
            // Because the host is finished, Back from the details screen does not return to it.
            activity.finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    }
}
