/*
 * Shows a searchable list of groups for the user to pick, loaded either from a local store or from
 * a web service. onCreate copies challenge and group details from the launching intent into public
 * static fields, then takes one of two paths. In admin mode it shows groups read locally and, only
 * when there are none, runs GetAllGroups, which replaces the local store with the server's list
 * and reloads it. Otherwise it runs GetGroups when online and shows the server's reply directly.
 * Both tasks post JSON on a background thread and hand the parsed result to SetAdapter on the UI
 * thread, which switches between the list and an empty-state panel; the search field filters
 * whichever adapter SetAdapter last created.
 */
package com.RalriMex;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.SelectGroupAdater;
import com.RalriMex.firebase.VerifyNumberModel;
import com.RalriMex.model.GetGroupsEntity;
import com.RalriMex.model.LogInEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.groups.GetAllGroupsEntity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Holds the view references and the adapter that search and both network tasks share;
 * myGroupAdapter stays null until SetAdapter receives a non-empty list.
 */
public class SelectGroupActivity extends AppCompatActivity {

    Button create_group;
    FontelloIconTextView searchIcon;
    FontelloIconTextView cancelicon;
    EditText search_field_editT;

    private List<GetGroupsEntity> groupList;
    private RecyclerView recyclerView;
    private SelectGroupAdater myGroupAdapter;
    /**
     * Public static, so these values outlive this instance and are overwritten by the extras of
     * each new launch; an extra that is absent sets its field to null.
     */
    public static String ChallengeName, ChallengeGoal, opponentGroupName,myGroupName,ParticipantGroupId, OwnGroupId;
    TextView txt_viewsubmission, txt_viewsubmission2;
    RobotoTextView toolbar_title;
    RelativeLayout groups_empty_relative;
    /**
     * Created directly and used here only as a helper for the token lookup and the local group
     * store, never started as a screen.
     */
    MedicineMainActivity medicineMainActivity;
    UserKeyDetails userKeyDetails;
    /**
     * Set once from the intent extra (false when absent); it chooses the data source in onCreate,
     * decides which empty-state controls show, and is passed to every new adapter.
     */
    boolean GroupsForAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_group);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.select_group));
        getSupportActionBar().setElevation(0);
        Drawable backIcon = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        recyclerView = findViewById(R.id.recyclerView);
        create_group = findViewById(R.id.create_group);
        txt_viewsubmission = findViewById(R.id.txt_viewsubmission);
        txt_viewsubmission2 = findViewById(R.id.txt_viewsubmission2);
        toolbar_title = findViewById(R.id.toolbar_title);
        groups_empty_relative = findViewById(R.id.groups_empty_relative);

        searchIcon = findViewById(R.id.SearchIcon);
        cancelicon = findViewById(R.id.cancelSearch);
        search_field_editT = findViewById(R.id.search_field_editT);

        Intent intent = getIntent();
        ChallengeName = intent.getStringExtra("ChallengeTitle");
        ChallengeGoal = intent.getStringExtra("ChallengeGoal");
        opponentGroupName = intent.getStringExtra("opponentGroupName");
        myGroupName = intent.getStringExtra("myGroupName");
        ParticipantGroupId = intent.getStringExtra("ParticipantGroupId");
        OwnGroupId = intent.getStringExtra("OwnGroupId");
        GroupsForAdmin = intent.getBooleanExtra("GroupsForAdmin",false);

        // These key details are handed to whichever task runs and supply the request's user id,
        // salt and phone number.
        medicineMainActivity = new MedicineMainActivity();
        userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());

        toolbar_title.setText(getString(R.string.select_group));

        // Admin mode shows local data at once and goes to the network only when the local store is
        // empty. Example: with zero saved groups SetAdapter first shows the empty panel, then
        // GetAllGroups fills the store and calls SetAdapter again with the new list.
        if (GroupsForAdmin) {
            groupList = medicineMainActivity.GetAdminGroupListLocally(getApplicationContext());
            SetAdapter(groupList);

            if (groupList.size() == 0){
                new GetAllGroups(this,userKeyDetails).execute();
            }

        }else {
            // Without a connection no request is made and SetAdapter is never called on this path,
            // so the list and empty panel keep their layout defaults.
            if (MedicineMainActivity.isInternetConnected(getApplicationContext())) {
                // An empty string is sent as GroupName in this request.
                new GetGroups(this, userKeyDetails, "").execute();
            }
        }

        create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent createGroupIntent = new Intent(getApplicationContext(), SelectGroupCategory.class);
                startActivity(createGroupIntent);
            }
        });

        // Swaps the title for the search field, forces the keyboard open and focuses the field so
        // typed text reaches the TextWatcher below.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar_title.setVisibility(View.GONE);
                search_field_editT.setVisibility(View.VISIBLE);
                cancelicon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                search_field_editT.requestFocus();
            }
        });

        cancelicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap works in two steps: with text typed it only clears it, which fires
                // onTextChanged with an empty query; with the field already empty it closes
                // search, restores the title and search icon, gives the adapter an empty query and
                // hides the keyboard. Example: after typing "ab", the first tap clears the field
                // and the second closes search.
                if(search_field_editT.getVisibility() == View.VISIBLE &&
                        search_field_editT.getText().toString().length() >0){
                    search_field_editT.setText("");
                }else{
                    toolbar_title.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    // The adapter is null when no non-empty list has been loaded yet.
                    if (myGroupAdapter != null) {
                        myGroupAdapter.filter("");
                    }
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);

                    // Hiding the keyboard is skipped when no view has focus or the service is
                    // unavailable.
                    if (getCurrentFocus() != null && inputManager != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });

        search_field_editT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Reads the field rather than s. Both branches pass the text to the adapter,
                    // and the outer catch absorbs the NullPointerException raised when no adapter
                    // exists yet, so typing before any groups load has no effect.
                    String SearchString = search_field_editT.getText().toString();
                    if(SearchString.length() >0){
                        try {
                            myGroupAdapter.filter(SearchString);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        myGroupAdapter.filter(SearchString);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    String SearchString = search_field_editT.getText().toString();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Rebuilds the list from scratch on every call: a new layout manager and a new adapter are
     * created, so an earlier adapter and its filter state are dropped. A null or empty list shows
     * the empty panel instead. Exceptions are printed and swallowed.
     */
    private void SetAdapter(List<GetGroupsEntity> groupList){
        try{
            if (groupList != null && groupList.size() > 0){
                LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                myGroupAdapter = new SelectGroupAdater(this, groupList,GroupsForAdmin);
                recyclerView.setAdapter(myGroupAdapter);
                myGroupAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                groups_empty_relative.setVisibility(View.GONE);
            }else{
                recyclerView.setVisibility(View.GONE);
                groups_empty_relative.setVisibility(View.VISIBLE);
                // In the empty state admins keep the create button so they can make a first group;
                // other users lose both the button and the second line of text and see the
                // no-groups message instead.
                if (GroupsForAdmin){
                    create_group.setVisibility(View.VISIBLE);
                }else {
                    txt_viewsubmission2.setVisibility(View.GONE);
                    create_group.setVisibility(View.GONE);
                    txt_viewsubmission.setText(getString(R.string.no_groups_for_non_admin));
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Posts the user's credentials to the GetGroups endpoint and shows the returned list directly
     * without storing it. As an inner class it calls the enclosing activity's SetAdapter and
     * getApplicationContext.
     */
    public class GetGroups extends AsyncTask<String, String, String> {

        Activity activity;
        UserKeyDetails userKeyDetails;
        private ProgressDialog pdialogue;
        String RegistrationApi = null, JsonData = null, groupsApiUrl, medicineName;
        SharedPreferences app_preference;
        StringBuilder builder;
        LogInEntity loginEntity;
        Gson gson;
        Dialog dialog;



        /**
         * Serialises the request once, here on the calling thread, so the body sent later is fixed
         * at construction. LoginType comes from shared preferences and defaults to "email". HTML
         * escaping is disabled so characters such as < or = stay literal in the JSON. Any
         * exception leaves JsonData null.
         */
        public GetGroups(Activity activity, UserKeyDetails userKeyDetails,String GroupName) {
            try {
                this.activity = activity;
                app_preference = activity.getSharedPreferences(LogInActivity.MyPREFERENCES, activity.MODE_PRIVATE);
                this.userKeyDetails = userKeyDetails;
                String LoginType = app_preference.getString("LoginType", "email");

                VerifyNumberModel request = new VerifyNumberModel();
                request.CustomerId = this.userKeyDetails.getUserid();
                request.PasswordSalt = this.userKeyDetails.getPasswordSalt();
                request.PhoneNumber = this.userKeyDetails.getPhoneNumber();
                request.LoginType = LoginType;
                request.GroupName = GroupName;

                JsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(request);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                groupsApiUrl = "";
                // The base address depends on TEST_API: when it equals the fixed address compared
                // here the production link is used, and any other value selects the test link; the
                // endpoint name is appended afterwards.
                if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api-host.example/api/")) {
                    groupsApiUrl = MedicineMainActivity.StepAppLinkProd;
                } else {
                    groupsApiUrl = MedicineMainActivity.StepAppLinkTest;
                }
                groupsApiUrl = groupsApiUrl + "GetGroups";
                URL groupsUrl = null;
                HttpURLConnection httpURLConnection = null;
                try {
                    groupsUrl = new URL(groupsApiUrl);

                    httpURLConnection = (HttpURLConnection) groupsUrl.openConnection();
                    // setDoOutput allows a body to be written. The body is flushed and closed
                    // before getResponseCode, which completes the request and waits for the reply.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(JsonData);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    // Only a 200 reply is read; any other status or an exception leaves result as
                    // an empty string. Lines are joined without separators, which keeps a JSON
                    // body parseable.
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while ((line = bufferedReader.readLine()) != null) {
                            result = result + line;
                        }
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // disconnect runs whether or not the exchange succeeded.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String output) {
            try {
                // Runs on the UI thread, so SetAdapter may touch views. An empty result parses to
                // null with Gson, so a failed request reaches the failure toast; a reply without a
                // Status field throws on equalsIgnoreCase and is only printed.
                GetGroupsEntity entity = new GsonBuilder().disableHtmlEscaping().create().fromJson(output, GetGroupsEntity.class);
                if (entity != null && entity.Status.equalsIgnoreCase("Success")) {
                    SetAdapter(entity.Response);

                } else {
                    Toast.makeText(getApplicationContext()," Fail",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(output);
        }
    }

    /**
     * Same POST flow as GetGroups but against Group/GetAllGroups, used in admin mode. Its reply is
     * written into the local store, and the list is then re-read from that store rather than shown
     * straight from the response.
     */
    public class GetAllGroups extends AsyncTask<String, String, String> {

        Activity activity;
        UserKeyDetails userKeyDetails;
        private ProgressDialog pdialogue;
        String RegistrationApi = null, JsonData = null, groupsApiUrl, medicineName;
        SharedPreferences app_preference;
        StringBuilder builder;
        LogInEntity loginEntity;
        Gson gson;
        Dialog dialog;



        public GetAllGroups(Activity activity, UserKeyDetails userKeyDetails) {
            try {
                this.activity = activity;
                app_preference = activity.getSharedPreferences(LogInActivity.MyPREFERENCES, activity.MODE_PRIVATE);
                this.userKeyDetails = userKeyDetails;
                String LoginType = app_preference.getString("LoginType", "email");

                VerifyNumberModel request = new VerifyNumberModel();
                request.CustomerId = this.userKeyDetails.getUserid();
                request.PasswordSalt = this.userKeyDetails.getPasswordSalt();
                request.PhoneNumber = this.userKeyDetails.getPhoneNumber();
                request.LoginType = LoginType;
                // Set to 0 explicitly in this request; GetGroups does not set it.
                request.TimeStampLong = 0;

                JsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(request);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                groupsApiUrl = "";
                // Same base-address choice as in GetGroups.
                if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api-host.example/api/")) {
                    groupsApiUrl = MedicineMainActivity.StepAppLinkProd;
                } else {
                    groupsApiUrl = MedicineMainActivity.StepAppLinkTest;
                }
                groupsApiUrl = groupsApiUrl + "Group/GetAllGroups";
                URL groupsUrl = null;
                HttpURLConnection httpURLConnection = null;
                try {
                    groupsUrl = new URL(groupsApiUrl);

                    httpURLConnection = (HttpURLConnection) groupsUrl.openConnection();
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    OutputStream outputStream = httpURLConnection.getOutputStream();
                    BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                    bufferedWriter.write(JsonData);
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    outputStream.close();
                    if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                        while ((line = bufferedReader.readLine()) != null) {
                            result = result + line;
                        }
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String output) {
            try {
                GetAllGroupsEntity entity = new GsonBuilder().disableHtmlEscaping().create().fromJson(output, GetAllGroupsEntity.class);
                if (entity != null && entity.Status.equalsIgnoreCase("Success")) {

                    // The local groups are deleted before the new ones are saved, so the store is
                    // replaced by the server's list rather than merged with it. If saving throws,
                    // the catch below skips the re-read and SetAdapter, and the screen is not
                    // refreshed.
                    medicineMainActivity.deleteAllGroups(SelectGroupActivity.this);
                    saveAllGroupsDB(entity);
                    groupList = medicineMainActivity.GetAdminGroupListLocally(getApplicationContext());
                    SetAdapter(groupList);
                } else {
                    Toast.makeText(getApplicationContext(),"!Oh sorry.. Something went wrong please try again",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(output);
        }
    }

    /**
     * Copies each server group into a UserActivityEntity tagged "GroupActivity" and passes it to
     * addUpdateHomeScreenActivityDB, one call per group. A null Response or GroupList throws a
     * NullPointerException, which the catch in GetAllGroups.onPostExecute absorbs.
     */
    public void saveAllGroupsDB(GetAllGroupsEntity allGroupsResponse) {
        List<GetAllGroupsEntity> groups = allGroupsResponse.Response.GroupList;
        for (int i = 0; i < groups.size(); i++){
            GetAllGroupsEntity entity = groups.get(i);
            UserActivityEntity activityEntity = new UserActivityEntity();
            activityEntity.ActivityType = "GroupActivity";
            activityEntity.ActivityGuid = entity.GroupId;
            activityEntity.ActivityName = entity.GroupName;
            // The mapping reuses generic activity fields: the phone number goes into CreatorGuid,
            // the icon id into UnReadMessages, and the deleted, left, removed and admin flags into
            // the Option2 to Option5 slots in that order; code that reads these rows back must use
            // the same mapping.
            activityEntity.CreatorGuid = entity.PhoneNumber;
            activityEntity.UnReadMessages = entity.GroupIconId;
            activityEntity.ActivityIcon = entity.GroupIconUrl;
            activityEntity.ParticipantCount = entity.ParticipantCount;
            activityEntity.IsOption2ValueUpdated = entity.IsDeleted;
            activityEntity.IsOption3ValueUpdated = entity.IsLeft;
            activityEntity.IsOption4ValueUpdated = entity.IsRemoved;
            activityEntity.IsOption5ValueUpdated = entity.IsAdmin;
            medicineMainActivity.addUpdateHomeScreenActivityDB(getApplicationContext(), activityEntity);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back; super is still called afterwards for every item.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
