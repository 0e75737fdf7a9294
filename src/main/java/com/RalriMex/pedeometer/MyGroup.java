/*
 * Shows the signed-in user's groups in a list, loading them first from the local store and then
 * syncing with the server in the background. onCreateView reads the cached groups, sorts them
 * newest first, binds them to a RecyclerView and, when online, starts a GetAllGroups task;
 * pull-to-refresh starts the same task. The task posts the user's keys plus the last sync
 * timestamp, and onPostExecute writes the returned groups through saveAllGroupsDB, rereads the
 * local store, re-sorts and rebinds. After each load, the number of groups the user administers
 * decides whether the shared add-group button is shown, and a preference flag records whether the
 * last sync failed.
 */
package com.RalriMex.pedeometer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.LogInActivity;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.SelectGroupCategory;
import com.RalriMex.firebase.VerifyNumberModel;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.groups.GetAllGroupsEntity;
import com.RalriMex.pedeometer.groups.MyGroupAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyGroup extends Fragment {


    Cursor cursor;
    UserKeyDetails userKeyDetails;

    MyGroupAdapter myGroupAdapter;
    String name;
    String phonenumber;
    /**
     * Copy of the AppReinstallGroups preference taken when the view is created; the sync task
     * rewrites the stored value, not this field.
     */
    boolean AppReinstall = false;

    /**
     * Replaced after each read of the local group store and then sorted in place; it is not edited
     * item by item.
     */
    public List<UserActivityEntity> groupList;

    MedicineMainActivity medicineMainActivity;
    ProgressDialog progressDialog;


    public static final int RequestPermissionCode = 1;
    RelativeLayout snackbarLayout, groups_empty_relative, internet_layout;
    SwipeRefreshLayout swipeContainer;

    /**
     * Assigned in onResume and cleared in onDestroy, so it keeps the last resumed instance after
     * onPause but not after the screen closes.
     */
    public static MyGroup myGroup;
    public static boolean isScreenVisible;


    Button create_group;
    private RecyclerView recyclerView;
    SharedPreferencesActivity sharedPreferencesActivity;


    /**
     * Number of groups the user administers; at 3 or more the add-group button in StepMainActivity
     * is hidden.
     */
    int admin_count;

    ArrayAdapter<String> arrayAdapter;

    /**
     * Shared editor on the same preferences file; the sync task stages AppReinstallGroups through
     * it and commits with apply at the end of onPostExecute.
     */
    SharedPreferences.Editor edit;
    SharedPreferences app_preferenceGroups = null;

    Button button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = null;

        try {
            v = inflater.inflate(R.layout.my_group_layout, container, false);

            recyclerView = v.findViewById(R.id.recyclerView);

            snackbarLayout = v.findViewById(R.id.snackbarLayout);
            groups_empty_relative = v.findViewById(R.id.groups_empty_relative);
            internet_layout = v.findViewById(R.id.internet_layout);


            create_group = v.findViewById(R.id.create_group);


            swipeContainer = v.findViewById(R.id.swiperefresh);


            medicineMainActivity = new MedicineMainActivity();

            // Keys of the signed-in user; they are handed to each GetAllGroups task built by
            // GetAllGroupsApi, so this must run before any sync starts.
            userKeyDetails = medicineMainActivity.getTokenFromDb(getActivity());
            // Must be created before GetAllGroupsApi runs, because the GetAllGroups constructor
            // reads the last sync timestamp from it.
            sharedPreferencesActivity = new SharedPreferencesActivity(getActivity());
            medicineMainActivity.appsFlyerEvents(getActivity(), getActivity().getResources().getString(R.string.event_my_group));

            groupList = new ArrayList<UserActivityEntity>();

            progressDialog = new ProgressDialog(getActivity());


            app_preferenceGroups = getActivity().getSharedPreferences(LogInActivity.MyPREFERENCES, Context.MODE_PRIVATE);
            edit = app_preferenceGroups.edit();


            AppReinstall = app_preferenceGroups.getBoolean("AppReinstallGroups", false);

            // The cached list is shown immediately so the screen has content before the network
            // reply arrives.
            groupList = medicineMainActivity.getGroupListFromLocal(getActivity());

            if (groupList.size() > 0) {

                // newest groups (highest id) first
                Collections.sort(groupList, new Comparator<UserActivityEntity>() {
                    @Override
                    public int compare(UserActivityEntity o1, UserActivityEntity o2) {
                        // IDs are parsed as integers and compared in descending order: for ids
                        // "12" and "7", compare(7, 12) returns 12 - 7 = 5, so 12 sorts ahead of 7.
                        return (Integer.parseInt(o2.ActivityGuid) - Integer.parseInt(o1.ActivityGuid));
                    }
                });

            }

            SetAdapter(groupList);


            try {

                admin_count = medicineMainActivity.GetGroupAdminCount(getActivity());

                // With 3 admin groups, 3 >= 3 hides the button; with 2 it stays visible. This has
                // its own try so a failure here does not abort the rest of the view setup.
                if (admin_count >= 3) {
                    StepMainActivity.add_group.setVisibility(View.GONE);
                } else {
                    StepMainActivity.add_group.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (medicineMainActivity.isInternetConnected(getActivity())) {
                // The blocking progress dialog appears only when nothing is cached; with cached
                // rows the sync runs quietly behind the list.
                if (groupList.size() <= 0) {
                    progressDialog.setMessage(getActivity().getResources().getString(R.string.getting_groups));
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                GetAllGroupsApi();
            }

            create_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    medicineMainActivity.appsFlyerEvents(getActivity(), getActivity().getResources().getString(R.string.event_create_group));

                    creatGroup();
                }
            });


            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // When offline the spinner is stopped here; when online it is stopped at the
                    // start of onPostExecute.
                    if (medicineMainActivity.isInternetConnected(getActivity())) {


                        GetAllGroupsApi();

                    } else {


                        if (swipeContainer != null)
                            swipeContainer.setRefreshing(false);

                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
                    }

                }

                public void onClick(View v) {

                }
            });
            swipeContainer.setColorSchemeResources(R.color.AppThemeColor);


            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                    layoutManager.findFirstCompletelyVisibleItemPosition();

                    // pull-to-refresh only when the list is scrolled to the very top
                    if ((layoutManager.findFirstVisibleItemPosition() == 0) && (layoutManager.findFirstCompletelyVisibleItemPosition() == 0)) {
                        // Enabling refresh only at the top lets a downward swipe in the middle of
                        // the list scroll the list instead of starting a sync.
                        swipeContainer.setEnabled(true);
                    } else {
                        swipeContainer.setEnabled(false);
                    }

                }


            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Detaching and reattaching the fragment destroys and recreates its view, so onCreateView runs
     * again: the cache is reread, sorted and bound, and a new sync starts if online.
     */
    public void refresh() {
        getFragmentManager().beginTransaction()
                .detach(this)
                .attach(this)
                .commit();
    }

    /**
     * A new layout manager and adapter are built on each call instead of updating the existing
     * adapter. A null or empty list hides the RecyclerView and shows the empty-state layout; in
     * that case myGroupAdapter keeps whatever it held before, which may be null.
     */
    private void SetAdapter(List<UserActivityEntity> GroupList) {
        try {
            if (GroupList != null && GroupList.size() > 0) {
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(manager);
                myGroupAdapter = new MyGroupAdapter(getActivity(), GroupList);
                recyclerView.setAdapter(myGroupAdapter);
                myGroupAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                groups_empty_relative.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                groups_empty_relative.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Opens the category picker directly; the contacts-permission path below leads to the same
     * screen once the permission is granted.
     */
    public void creatGroup() {
        startActivity(new Intent(getActivity(), SelectGroupCategory.class));
    }

    /**
     * The answer arrives in onRequestPermissionsResult under RequestPermissionCode.
     */
    public void EnableRuntimePermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == RequestPermissionCode) {
            // grantResults is empty when the request is interrupted, so the length check comes
            // before reading the result for the only permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startActivity(new Intent(getActivity(), SelectGroupCategory.class));
            } else {
                Toast.makeText(getActivity(), "Enable contacts permission in settings to create Group", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Get All groups
    public void GetAllGroupsApi() {
        try {

            // A fresh task is built on each call because an AsyncTask can be executed only once;
            // two quick calls start two separate tasks.
            new GetAllGroups(getActivity(),userKeyDetails).execute();
        } catch (Exception exception) {
            try {
                exception.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For example, at density 2.0 this gives 130 px, and at 1.5 it gives 97 after truncating
        // 97.5.
        int bottomMarginPx = (int) (65 * getActivity().getResources().getDisplayMetrics().density); // 65dp bottom margin in pixels

        // Replacing the layout params drops any RelativeLayout rules snackbarLayout had, keeping
        // only wrap-content size and the bottom margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, 0, 0, bottomMarginPx);
        snackbarLayout.setLayoutParams(lp);


    }

    /**
     * Posts the user's keys to Group/GetAllGroups off the main thread and applies the reply on the
     * main thread. The request body is built once in the constructor, so it carries the sync
     * timestamp as it stood when the task was created.
     */
    public class GetAllGroups extends AsyncTask<String, String, String> {
        String RegistrationApi = null;
        String JsonData = null;
        Gson gson;
        ProgressDialog pdialogue;
        StringBuilder s;
        Activity activity;
        SharedPreferences app_preference;
        UserKeyDetails userKeyDetails;
        LogInEntity loginEntity;
        Dialog dialog;
        String LogInApi;
        String medicineName;

        public GetAllGroups(Activity activity,UserKeyDetails keyDetails) {
            try {
                this.activity = activity;

                app_preference = activity.getSharedPreferences(LogInActivity.MyPREFERENCES, Context.MODE_PRIVATE);
                this.userKeyDetails = keyDetails;
                // Falls back to "email" when no login type has been stored.
                String LogInType = app_preference.getString("LoginType", "email");

                VerifyNumberModel verifyNumberModel = new VerifyNumberModel();
                verifyNumberModel.CustomerId = userKeyDetails.getUserid();
                verifyNumberModel.PasswordSalt = userKeyDetails.getPasswordSalt();
                verifyNumberModel.PhoneNumber = userKeyDetails.getPhoneNumber();
                verifyNumberModel.LoginType = LogInType;
                // The timestamp saved by saveAllGroupsDB from the previous successful reply is
                // sent back with each request; before any sync it is whatever
                // getGroupLastTimeTicks returns by default.
                verifyNumberModel.TimeStampLong = sharedPreferencesActivity.getGroupLastTimeTicks();


                GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping();
                JsonData = gsonBuilder.create().toJson(verifyNumberModel);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            try {

                // Chooses the production or test base address by comparing TEST_API, ignoring
                // case, with the production API address.
                String baseURL = medicineMainActivity.TEST_API.equalsIgnoreCase("http://prod-api.example/api/") ? medicineMainActivity.StepAppLinkProd : medicineMainActivity.StepAppLinkTest;

                String url = baseURL + "Group/GetAllGroups";
                HttpURLConnection connection = null;
                BufferedReader br = null;
                try {

                    URL url1 = new URL(url);
                    connection = (HttpURLConnection) url1.openConnection();
                    // setDoOutput must be set before getOutputStream, and the writer is closed
                    // before getResponseCode so the whole body has been sent when the response is
                    // read.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Accept", "application/json");
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(JsonData);
                    writer.flush();
                    writer.close();
                    os.close();
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200, and any exception below, leaves result as the
                    // empty string, which onPostExecute handles as a failure.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String line;
                        br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        // Lines are joined without separators, which JSON parsing does not need.
                        while ((line = br.readLine()) != null) {
                            result += line;
                        }


                    } else {
                        result = "";

                    }

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    try {
                        if (br != null) br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The connection is released in every outcome, including when the write or
                    // read threw.
                    if (connection != null) connection.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {

            // Stops the pull-to-refresh spinner whether or not the reply can be used.
            if (swipeContainer != null)
                swipeContainer.setRefreshing(false);

            try {

                progressDialog.dismiss();
                GsonBuilder gsonBuilder1 = new GsonBuilder().disableHtmlEscaping();
                Gson gson = gsonBuilder1.create();
                // Gson parses an empty result to null, so the Status check below throws and
                // control goes to the catch, which marks the sync as failed.
                GetAllGroupsEntity callGetAllGroupsEntity = gson.fromJson(result, GetAllGroupsEntity.class);

                if (callGetAllGroupsEntity.Status.equalsIgnoreCase("Success")) {

                    // An empty group list from the server clears every locally stored group, and
                    // the screen is rebuilt from the now empty store, showing the empty-state
                    // layout. On this path the stored sync timestamp is not updated and
                    // AppReinstallGroups is left as it was.
                    if (callGetAllGroupsEntity.Response.GroupList.size() == 0) {
                        medicineMainActivity.deleteAllGroups(getActivity());
                        groupList = medicineMainActivity.getGroupListFromLocal(getActivity());
                        SetAdapter(groupList);
                        try {
                            admin_count = medicineMainActivity.GetGroupAdminCount(getActivity());
                            StepMainActivity.add_group.setVisibility(admin_count >= 3 ? View.GONE : View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Writes each group and the new sync timestamp; the list is then reread
                        // from the store, so the screen shows the merged local state rather than
                        // only the rows in this reply.
                        saveAllGroupsDB(callGetAllGroupsEntity);

                        groupList = medicineMainActivity.getGroupListFromLocal(getActivity());


                        // A successful, non-empty sync clears the failure flag; a non-Success
                        // status or any exception sets it to true.
                        edit.putBoolean("AppReinstallGroups", false);
                        if (groupList.size() > 0) {

                            Collections.sort(groupList, new Comparator<UserActivityEntity>() {
                                @Override
                                public int compare(UserActivityEntity o1, UserActivityEntity o2) {
                                    return (Integer.parseInt(o2.ActivityGuid) - Integer.parseInt(o1.ActivityGuid));
                                }
                            });

                        }
                        SetAdapter(groupList);
                        try {

                            admin_count = medicineMainActivity.GetGroupAdminCount(getActivity());

                            if(admin_count >= 3) {
                                StepMainActivity.add_group.setVisibility(View.GONE);
                            }else{
                                StepMainActivity.add_group.setVisibility(View.VISIBLE);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    Toast.makeText(getActivity(), "!Oh sorry.. Something went wrong please try again", Toast.LENGTH_SHORT).show();
                    edit.putBoolean("AppReinstallGroups", true);
                }

                // The dialog is dismissed here, at the top of the try and in the catch, so it
                // closes whichever path is taken.
                progressDialog.dismiss();

            } catch (Exception ex) {
                progressDialog.dismiss();
                edit.putBoolean("AppReinstallGroups", true);
                ex.printStackTrace();
            }
            // The staged flag is committed asynchronously once, after both the success and failure
            // paths.
            edit.apply();
            super.onPostExecute(result);
        }


    }


    /**
     * Converts each server group into the generic activity record used by the local store and
     * hands the records to addUpdateHomeScreenActivityDB one by one. Several group values sit in
     * fields with other names: the icon id in UnReadMessages, the phone number in CreatorGuid, and
     * the deleted, left, removed and admin flags in IsOption2 to IsOption5ValueUpdated, so any
     * reader of these rows must use the same mapping.
     */
    public void saveAllGroupsDB(GetAllGroupsEntity groupsEntity) {

        // The new timestamp is stored before any of the rows are written.
        sharedPreferencesActivity.setGroupLastTimeTicks(groupsEntity.Response.LastUpdatedTimeTicks);

        List<GetAllGroupsEntity> groupListEntity = groupsEntity.Response.GroupList;

        for (int i = 0; i < groupListEntity.size(); i++) {
            GetAllGroupsEntity groupEntity = groupListEntity.get(i);

            UserActivityEntity userActivityEntity = new UserActivityEntity();

            userActivityEntity.ActivityType = "GroupActivity";
            // ActivityGuid holds the group id, which the screen later parses as an integer to sort
            // the list.
            userActivityEntity.ActivityGuid = groupEntity.GroupId;
            userActivityEntity.ActivityName = groupEntity.GroupName;
            userActivityEntity.CreatorGuid = groupEntity.PhoneNumber;
            userActivityEntity.UnReadMessages = groupEntity.GroupIconId;
            userActivityEntity.ActivityIcon = groupEntity.GroupIconUrl;
            userActivityEntity.ParticipantCount = groupEntity.ParticipantCount;
            userActivityEntity.IsOption2ValueUpdated = groupEntity.IsDeleted;
            userActivityEntity.IsOption3ValueUpdated = groupEntity.IsLeft;
            userActivityEntity.IsOption4ValueUpdated = groupEntity.IsRemoved;
            userActivityEntity.IsOption5ValueUpdated = groupEntity.IsAdmin;

            medicineMainActivity.addUpdateHomeScreenActivityDB(getActivity(), userActivityEntity);
        }

    }

    /**
     * Delegates to the adapter's filter. Before any non-empty list has been bound, myGroupAdapter
     * is null, the call throws and the catch absorbs it, so the search does nothing.
     */
    public void showSearchedGroups(String searchGroup) {
        try {
            myGroupAdapter.filter(searchGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Publishes this instance through the static field. onPause clears only the visibility
        // flag; onDestroy clears the field.
        myGroup = this;
        isScreenVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance that is destroyed late from clearing the
        // reference to a newer instance that has already resumed.
        if (myGroup == this) {
            myGroup = null;
        }
    }


}
