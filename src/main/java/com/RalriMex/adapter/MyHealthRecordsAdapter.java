/*
 * Binds a list of health records to a ListView and lets the user delete one. getView fills each
 * row from healthRecordList and, when a row is first inflated, sets the ListView's item-click
 * handler, which opens HealthRecordDetails with the clicked record's id. showConfirmationDialog
 * asks for confirmation, then starts DeleteHealthRecordFromBackend and removes the record from
 * healthRecordList so the list redraws at once. The task posts the delete to the server off the UI
 * thread, and only when the server reports success does it remove the record from local storage.
 * The task's request body uses the user id, password salt and login type read in the constructor.
 */
package com.RalriMex.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.RalriMex.HealthRecordDetails;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.model.CreateHealthRecordEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

/**
 * The constructor keeps the caller's list object rather than copying it, so a removal made here
 * also changes the list the caller holds.
 */
public class MyHealthRecordsAdapter extends BaseAdapter {
    StringBuilder medNamelist, medicineNameList;
    LayoutInflater inflater;

    List<CreateHealthRecordEntity> healthRecordList = new ArrayList<>();
    Activity activity;

    boolean isRefillFromOrderOptionActivity = false;
    boolean isLive = false;
    String ownerGuid = null;
    String ownerName = null;
    String userGuid = null;
    String userName = null;
    /**
     * Written by the item-click handler just before it builds the intent, so it holds the id of
     * the record opened last.
     */
    String healthRecordId=null;
    String orderNumber = null;


    String PictureId=null;
    String userId=null;
    String passwordSalt=null;
    String healthRecordTime=null;

    Intent intent = null;
    ProgressDialog pdialogue = null;
    /**
     * Token details read from the local database in the constructor; each delete request takes its
     * user id and password salt from here.
     */
    UserKeyDetails userKeyDetails = null;
    Gson gson = new Gson();
    /**
     * The record for the row being bound; every getView call overwrites it, so it is only
     * meaningful during that call.
     */
    CreateHealthRecordEntity healthRecord;

    File filecheck;
    byte[] getByteArray = null;
    List<String> mediaFiles = new ArrayList<>();
    Fragment activityFragment = new Fragment();
    ListView list;
    CardView cardView;
//Shared preference
    SharedPreferences app_preference = null;
    private static final String MyPREFERENCES = null;
    String loginType;
//variable
MedicineMainActivity mainActivity;

    /**
     * Reads the connection state, stored token and login type once, when the adapter is built. If
     * getTokenFromDb returns null, the getUserid call below throws and the adapter is not created.
     */
    public MyHealthRecordsAdapter(Activity activity, List<CreateHealthRecordEntity> healthRecordList, String ownerGuid, String ownerName, ListView list) {
        this.healthRecordList = healthRecordList;
        this.activity = activity;
        this.ownerGuid = ownerGuid;
        this.ownerName = ownerName;

        //collectors and initializers

        medNamelist=new StringBuilder();  medicineNameList=new StringBuilder();
        mainActivity=new MedicineMainActivity();

        //Get user data and check for network connection
        isLive = mainActivity.isInternetConnected(activity);
        userKeyDetails = mainActivity.getTokenFromDb(activity);
        userGuid = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();
        passwordSalt=userKeyDetails.getPasswordSalt();
        app_preference = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
         // Falls back to "email" when no LoginType has been stored; this value is sent with every
         // delete request.
         loginType = app_preference.getString("LoginType", "email");

        this.list = list;
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return healthRecordList.size();
    }

    @Override
    public CreateHealthRecordEntity getItem(int position) {
        return healthRecordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the ids of later rows shift down by one when an
        // earlier record is removed.
        return position;
    }






    /**
     * Caches a row's views and is stored on the row with setTag, so a recycled row can be rebound
     * without inflating it again.
     */
    class ViewHolder {
        TextView healthrecordId;
        RobotoTextView recordtime;
        RobotoTextView doctorname;
        RobotoTextView Prescription_type;
        RelativeLayout icon_deleteLayout,icon_watchLayout;
        ImageView prescription_Image;
        ImageView icon_delete;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        try {
            // initialize model and xml container

            healthRecord = healthRecordList.get(position);

            // A row is inflated only when the ListView has none to recycle; the holder is attached
            // with setTag here and read back in the else branch.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.health_record_list_new, null);

                holder.healthrecordId = convertView.findViewById(R.id.healthrecordID);

                holder.recordtime = convertView.findViewById(R.id.txt_healthrecord_time);
                holder.doctorname = convertView.findViewById(R.id.doctorname);
                holder.Prescription_type = convertView.findViewById(R.id.prescription_type);
                TextView recordNameView = convertView.findViewById(R.id.txt_recordname);

//item onclick listener.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        try {
                            // The record is read from healthRecordList at click time, so removals made
                            // after this row was inflated are reflected.
                            healthRecordId = healthRecordList.get(position).HealthRecordId;
                            intent = new Intent(activity, HealthRecordDetails.class);
                            intent.putExtra("healthRecordId", healthRecordId);
                            // The details screen opens with custom enter and exit animations,
                            // which are passed to startActivity as an options bundle.
                            ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, R.anim.next_swipe2, R.anim.next_swipe1);
                            Bundle bndlanimation = options.toBundle();
                            activity.startActivity(intent, bndlanimation);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                convertView.setTag(holder);

            }else  {

                holder = (ViewHolder) convertView.getTag();
            }

//Seting All the data to xml
            holder.Prescription_type.setText("");
            ((TextView) convertView.findViewById(R.id.txt_recordname)).setText(healthRecord.Title);
            if (healthRecord.HealthRecordId != null) {
                holder.healthrecordId.setText(healthRecord.HealthRecordId);


            }
            if (healthRecord.HealthRecordTime != null) {
                String localTime = mainActivity.getLocalTimeToShowInFitness(healthRecord.HealthRecordTime);
                holder.recordtime.setText(localTime);


            }
            // The type was blanked above, so when this record has no type, a recycled row shows
            // nothing instead of the previous record's type.
            if (healthRecord.HealthRecordType != null) {

                holder.Prescription_type.setText(healthRecord.HealthRecordType);

            }
            if (healthRecord.HealthRecordDoctor != null) {
                holder.doctorname.setText(healthRecord.HealthRecordDoctor);


            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return convertView;
    }

    //method to show Confirm dialogs
    public void showConfirmationDialog(final String healthRecordId, String activityname, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setMessage(activity.getResources().getString(R.string.deletehealthRecord)+" "+activityname+ " ?");
        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //Delete call for server
                    DeleteHealthRecordFromBackend callRestAPI = new DeleteHealthRecordFromBackend(userId, healthRecordId, passwordSalt);
                    callRestAPI.execute();
                    // The item leaves the list before the server replies, and the list is
                    // redrawn at once. position must still point at the same record when
                    // "Yes" is pressed.
                    healthRecordList.remove(position);
                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.cancel();
            }
        });


        AlertDialog dialog  = builder.create();
        dialog.show();
    }
       //Delete health Record from  REST API

    private class DeleteHealthRecordFromBackend extends AsyncTask<Void, Void, String> {
        String healthRecordId, json;
        /**
         * Written only in doInBackground and read in onPostExecute, which runs after it; it stays
         * false on a non-200 status or on any exception.
         */
        boolean deleted = false;

        public DeleteHealthRecordFromBackend(String userId, String guid, String passwordSalt) {
            this.healthRecordId = guid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Hashtable<String, Object> parameters = new Hashtable<String, Object>();
            parameters.put("UserId", userKeyDetails.getUserid());
            parameters.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            parameters.put("APIFor", "DeleteHealthRecord");
            parameters.put("HealthIssueId", healthRecordId);
            parameters.put("LoginType", loginType);
            Gson gson = new Gson();
             // With HTML escaping off, characters such as < or = in values are written as they
             // are, not as unicode escapes. Hashtable gives no fixed key order, so the key order
             // in the JSON can vary.
             json = new GsonBuilder().disableHtmlEscaping().create().toJson(parameters);
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = "";
            HttpURLConnection urlConnection = null;
            try {
                String url = MedicineMainActivity.TEST_API + "healthrecords";
                URL urlAPI = new URL(url);
                urlConnection = (HttpURLConnection) urlAPI.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Accept", "application/json");
                // The JSON is written as UTF-8, and the streams are closed before getResponseCode,
                // which sends the request and waits for the status.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                // The body is read only for HTTP 200. Any other status returns an empty string,
                // and deleted stays false.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                    String output;
                    while ((output = br.readLine()) != null) {
                        response += output;
                    }
                    br.close();
                    // Only a reply with Status Success means the server removed the record; a
                    // reply that is not JSON throws into the catch below and counts as failed.
                    deleted = new JSONObject(response).optString("Status").equalsIgnoreCase(MedicineMainActivity.Success);
                }

            }
            catch (Exception e) {
                // On failure the returned string is the exception message, but onPostExecute
                // decides only by deleted.
                response = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            finally {
                // Runs on every path, including failures, so the connection is always released.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
//Delete activity from local storage after the request succeeds
                if (!deleted) {
                    Toast.makeText(activity," Delete failed",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The row was already removed from healthRecordList in showConfirmationDialog, so
                // this step clears only the stored copy, and notifyDataSetChanged just redraws.
                DeleteThisActivity(userKeyDetails.getUserid(),healthRecordId);

                    notifyDataSetChanged();
                  Toast.makeText(activity," Deleted",Toast.LENGTH_SHORT).show();


            } catch (Exception e) {
                Log.d("PostSignIn", "Error: " + e.getMessage());
                e.printStackTrace();
            }
        }

        }
    //Delete HealthRecord from local storage database


        private void DeleteThisActivity(String userId, String healthRecordId) {
        mainActivity.deleteHealthrecordFromLocalStorage(activity,userId,healthRecordId);


    }



}
