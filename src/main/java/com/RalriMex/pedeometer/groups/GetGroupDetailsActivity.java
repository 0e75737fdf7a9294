/*
 * Shows one group in two passes: refreshPageWithoutApiCall first fills the screen from the local
 * group list, and then, when online, getGroupDetails replaces the members with the server's list
 * and redraws. groupMembers and Names are parallel lists indexed together by the adapter, by the
 * edit intent and by member removal, so every change to one is made to the other at the same
 * index. A static reference to the current screen and the isScreenVisible flag let the push
 * service refresh or close it from a worker thread, so those entry points post their work to the
 * main thread. Edits go to CreateGroupActivity, either for a result (name and icon) or by handing
 * over and closing this screen (participants).
 */
package com.RalriMex.pedeometer.groups;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.firebase.VerifyNumberModel;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.CircleTransformGlide;
import com.RalriMex.pedeometer.StepMainActivity;
import com.RalriMex.pedeometer.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * One step group: its icon, name and members with their today, average and total steps. Members
 * come from the step app's Group/GetGroupDetails (week view up to today). Admins can edit the
 * group or its participants (CreateGroupActivity) and remove a member by long-pressing the row
 * (GetGroupDetailsAdapter calls removeParticipant). Extras: GroupId, GroupName, ImageUrl,
 * GroupIconId, and notification_screen when opened from a notification.
 */
public class GetGroupDetailsActivity extends AppCompatActivity {

    /**
     * The preferences file named here is read for both LoginType and ContactsList.
     */
    public static final String MyPREFERENCES = null;
    /**
     * True while this screen is in front; the push service then refreshes or closes it.
     */
    public static boolean isScreenVisible;
    /**
     * Set in onResume and cleared in onDestroy only while it still points to this instance, so the
     * push service can reach whichever group screen is current.
     */
    public static GetGroupDetailsActivity getGroupDetailsActivity;
    /**
     * Kept as text for the local-store lookup and the requests, and parsed to an int only for
     * CreateGroupActivity.
     */
    public String GroupId;
    String GroupName, ImageUrl, loginType;
    int GroupIconId;
    /**
     * isAdmin starts from the local group record and is then overwritten by this user's own entry
     * in the server reply.
     */
    boolean isAdmin, isFromNotification;
    private static final int EDIT_GROUP_REQUEST = 102;

    ImageView group_icon;
    TextView group_name_tv, participant_count_tv, group_details_empty;
    Button edit_group_button, edit_participants_button;
    RecyclerView group_members_recyclerView;
    MedicineMainActivity mainActivity;
    UserKeyDetails userKeyDetails;
    SharedPreferences app_preference;
    /**
     * Index i of Names is the display name of groupMembers.get(i); both start empty until a fetch
     * succeeds.
     */
    List<GroupDetailsModel> groupMembers = new ArrayList<>();
    ArrayList<String> Names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_details_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        group_icon = findViewById(R.id.group_icon);
        group_name_tv = findViewById(R.id.group_name_tv);
        participant_count_tv = findViewById(R.id.participant_count_tv);
        group_details_empty = findViewById(R.id.group_details_empty);
        edit_group_button = findViewById(R.id.edit_group_button);
        edit_participants_button = findViewById(R.id.edit_participants_button);
        group_members_recyclerView = findViewById(R.id.group_members_recyclerView);
        // The layout manager must be set before showMembers attaches an adapter, or the list would
        // not lay out any rows.
        group_members_recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Intent intent = getIntent();
        GroupId = intent.getStringExtra("GroupId");
        GroupName = intent.getStringExtra("GroupName");
        ImageUrl = intent.getStringExtra("ImageUrl");
        GroupIconId = intent.getIntExtra("GroupIconId", 0);
        isFromNotification = intent.getBooleanExtra("notification_screen", false);

        // Created here only to call its local-store helpers: token, group list, participant save
        // and participant removal.
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(getApplicationContext());
        app_preference = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        loginType = app_preference.getString("LoginType", "email");

        edit_group_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent editIntent = getEditGroupIntent("EditGroup");
                // Started for a result so onActivityResult can show the saved name and icon
                // without a new fetch.
                startActivityForResult(editIntent, EDIT_GROUP_REQUEST);
            }
        });
        edit_participants_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CreateGroupActivity opens this screen again for the group once it is saved.
                startActivity(getEditGroupIntent("Contacts"));
                // Closing this copy means that only the screen CreateGroupActivity reopens stays
                // on the back stack.
                finish();
            }
        });

        // The local data is drawn first, so an offline user still sees the group; the server call
        // then replaces the members.
        refreshPageWithoutApiCall();
        if (MedicineMainActivity.isInternetConnected(this)) {
            getGroupDetails();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both statics are set on every resume, so a screen that comes back to the front registers
        // itself again.
        isScreenVisible = true;
        getGroupDetailsActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isScreenVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have registered in its onResume; clearing unconditionally
        // would drop that reference.
        if (getGroupDetailsActivity == this) {
            getGroupDetailsActivity = null;
        }
    }

    /**
     * Builds a "name:number" entry for each member except this user, taking the name from Names at
     * the same index. For example, a member named Ann with number 5550100 becomes "Ann:5550100".
     * GroupId must be numeric text here, or parseInt throws.
     */
    private Intent getEditGroupIntent(String screen) {
        ArrayList<String> StoreContacts = new ArrayList<>();
        for (int i = 0; i < groupMembers.size(); i++) {
            if (!isSelf(groupMembers.get(i))) {
                StoreContacts.add(Names.get(i) + ":" + groupMembers.get(i).PhoneNumber);
            }
        }
        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("StoreContacts", StoreContacts);
        intent.putExtra("GroupId", Integer.parseInt(GroupId));
        intent.putExtra("isEdit", true);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("GroupName", GroupName);
        intent.putExtra("GroupImageUrl", ImageUrl);
        intent.putExtra("GroupIconId", GroupIconId);
        intent.putExtra("Screen", screen);
        return intent;
    }

    /**
     * Shows the group as stored locally (name, icon, member count, whether this user is its
     * admin) and the members last fetched, without asking the server. The push service calls it
     * from its worker thread, so the work is done on the main thread.
     */
    public void refreshPageWithoutApiCall() {
        // Posted to the main thread because view updates must run there and this method is also
        // reached from the push service's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<UserActivityEntity> groups = mainActivity.getGroupListFromLocal(getApplicationContext());
                    for (int i = 0; i < groups.size(); i++) {
                        UserActivityEntity group = groups.get(i);
                        // Matching ignores case, and the loop has no break, so if several records
                        // share the id the last one wins.
                        if (group.ActivityGuid != null && group.ActivityGuid.equalsIgnoreCase(GroupId)) {
                            GroupName = group.ActivityName;
                            ImageUrl = group.ActivityIcon;
                            GroupIconId = group.UnReadMessages;
                            isAdmin = group.IsOption5ValueUpdated;
                            // This local count is shown while there are no members; showMembers
                            // overwrites it with the list size once members exist.
                            participant_count_tv.setText(getString(R.string.participants) + " : " + group.ParticipantCount);
                        }
                    }
                    showNameAndIcon();
                    showMembers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showMembers() {
        edit_group_button.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        // Adding participants is offered only to admins of groups with fewer than 20 members; at
        // exactly 20 the button is hidden.
        edit_participants_button.setVisibility(isAdmin && groupMembers.size() < 20 ? View.VISIBLE : View.GONE);
        // With no members the method returns before setting an adapter; any earlier adapter stays
        // attached but its view is hidden.
        if (groupMembers.size() == 0) {
            group_details_empty.setVisibility(View.VISIBLE);
            group_members_recyclerView.setVisibility(View.GONE);
            return;
        }
        group_details_empty.setVisibility(View.GONE);
        group_members_recyclerView.setVisibility(View.VISIBLE);
        participant_count_tv.setText(getString(R.string.participants) + " : " + groupMembers.size());
        // A new adapter is built on every call, because groupMembers and Names may have been
        // replaced by new list objects.
        group_members_recyclerView.setAdapter(new GetGroupDetailsAdapter(this, groupMembers, Names, userKeyDetails, isAdmin, GroupId));
    }

    private boolean isSelf(GroupDetailsModel member) {
        // A member without a number never counts as this user; numbers are compared as whole
        // strings, ignoring case.
        return member.PhoneNumber != null && member.PhoneNumber.equalsIgnoreCase(userKeyDetails.getPhoneNumber());
    }

    /**
     * Fetches the members, keeps them locally like the push service does, and names each one after
     * the phone contact with the same number, else the name the server gives, else the number.
     */
    private void getGroupDetails() {
        GroupDetailsModel groupparticipantreq = new GroupDetailsModel();
        groupparticipantreq.CustomerId = userKeyDetails.getUserid();
        groupparticipantreq.LoginType = loginType;
        groupparticipantreq.PasswordSalt = userKeyDetails.getPasswordSalt();
        groupparticipantreq.PhoneNumber = userKeyDetails.getPhoneNumber();
        groupparticipantreq.GroupId = GroupId;
        groupparticipantreq.DetailsFor = "Week";
        // The request asks for the week ending today, with today's date sent as text such as
        // 05-Mar-2024.
        groupparticipantreq.Today = Util.getdateFromMillisTime(String.valueOf(Util.getToday()), "dd-MMM-yyyy");

        // The dialog is shown before the task starts and is dismissed first in onPostExecute,
        // whatever the result.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        new GetGroupDetails(this, groupparticipantreq) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                try {
                    // An empty reply parses to null with Gson, so reading Status throws and the
                    // catch block shows the retry toast.
                    GroupDetailsModel groupDetails = new GsonBuilder().disableHtmlEscaping().create().fromJson(result, GroupDetailsModel.class);
                    if (groupDetails.Status.equalsIgnoreCase("Success")) {
                        // Names is rebuilt as a new list alongside the new members, so the two
                        // lists stay the same length and order.
                        groupMembers = groupDetails.Response;
                        Names = new ArrayList<>();
                        List<ContactObject> contacts = getStoredContacts();
                        for (int i = 0; i < groupMembers.size(); i++) {
                            GroupDetailsModel member = groupMembers.get(i);
                            // The day-wise counts are turned into a JSON string before saving, so
                            // the local store keeps them in text form.
                            member.DayWiseStepCountString = new Gson().toJson(member.DayWiseStepCount);
                            member.ActivityType = "GroupActivity";
                            mainActivity.addGroupParticipantDetailsToDB(getApplicationContext(), member);
                            if (isSelf(member)) {
                                // This user's own entry decides admin rights before showMembers
                                // sets the visibility of the edit buttons.
                                isAdmin = member.IsAdmin;
                            }
                            // A name is added for every member, this user included, so indices
                            // keep lining up with groupMembers.
                            Names.add(getContactName(contacts, member));
                        }
                        showMembers();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    private List<ContactObject> getStoredContacts() {
        List<ContactObject> contacts = new ArrayList<>();
        try {
            String json = app_preference.getString("ContactsList", null);
            // A missing or blank value gives an empty list; a parse failure is caught and also
            // leaves the empty list.
            if (!StringUtils.isBlank(json)) {
                Type type = new TypeToken<List<ContactObject>>() {
                }.getType();
                contacts = new Gson().fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    private String getContactName(List<ContactObject> contacts, GroupDetailsModel member) {
        // Only digits are compared, so spaces, dashes and a leading plus sign do not block a
        // match.
        String memberDigits = member.PhoneNumber == null ? "" : member.PhoneNumber.replaceAll("[^0-9]", "");
        if (memberDigits.length() > 0) {
            for (int i = 0; i < contacts.size(); i++) {
                String contactDigits = contacts.get(i).getNumber() == null ? "" : contacts.get(i).getNumber().replaceAll("[^0-9]", "");
                // Either number may end with the other, so a number stored with or without a
                // country code still matches: 15550100 ends with 5550100. The first contact that
                // matches wins.
                if (contactDigits.length() > 0 && (contactDigits.endsWith(memberDigits) || memberDigits.endsWith(contactDigits))) {
                    return contacts.get(i).getName();
                }
            }
        }
        if (!StringUtils.isBlank(member.UserName)) {
            return member.UserName;
        }
        // With no contact match and no server name, this falls back to the raw number, which can
        // be null.
        return member.PhoneNumber;
    }

    /**
     * Removes a member (verifyNumberModel.PhoneNumber) from the group through the step app's
     * Group/RemoveParticipant; on success the member goes from the local store and the list.
     */
    public void removeParticipant(Activity activity, final VerifyNumberModel verifyNumberModel) {
        // Without a connection the request is not sent, and both the list and the local store stay
        // as they are.
        if (!MedicineMainActivity.isInternetConnected(activity)) {
            Toast.makeText(activity, getString(R.string.checkInternetCon), Toast.LENGTH_SHORT).show();
            return;
        }
        new RemoveParticipant(activity, verifyNumberModel).execute();
    }

    /**
     * An inner class, so onPostExecute can update groupMembers, Names and mainActivity of the
     * screen that created it.
     */
    public class RemoveParticipant extends AsyncTask<String, String, String> {
        Activity activity;
        VerifyNumberModel verifyNumberModel;
        String JsonData;
        ProgressDialog progressDialog;

        public RemoveParticipant(Activity activity, VerifyNumberModel verifyNumberModel) {
            this.activity = activity;
            this.verifyNumberModel = verifyNumberModel;
            // The request body is serialized once, here, from the model as it stands at
            // construction.
            JsonData = new GsonBuilder().disableHtmlEscaping().create().toJson(verifyNumberModel);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Uses the production step-app base when TEST_API holds the production address,
                // and the test base otherwise.
                String apiLink = MedicineMainActivity.TEST_API.equalsIgnoreCase("http://prod-api.example/api/") ? MedicineMainActivity.StepAppLinkProd : MedicineMainActivity.StepAppLinkTest;
                return MedicineMainActivity.sendJson(apiLink + "Group/RemoveParticipant", "POST", JsonData, 0, 0);
            } catch (Exception e) {
                Log.d("RemoveParticipant", "Error:" + e.getMessage());
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try {
                VerifyNumberModel response = new Gson().fromJson(result, VerifyNumberModel.class);
                if (response.Status.equalsIgnoreCase("Success")) {
                    // The member is removed from the local store first, and then from the
                    // in-memory lists shown on screen.
                    mainActivity.RemoveParticipantFromGroup(activity, verifyNumberModel);
                    // The loop runs backwards so removing an entry does not shift the ones still
                    // to be checked; every match goes, and Names loses the same index.
                    for (int i = groupMembers.size() - 1; i >= 0; i--) {
                        if (verifyNumberModel.PhoneNumber.equalsIgnoreCase(groupMembers.get(i).PhoneNumber)) {
                            groupMembers.remove(i);
                            Names.remove(i);
                        }
                    }
                    showMembers();
                } else {
                    Toast.makeText(activity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * After "EditGroup" CreateGroupActivity returns the saved name ("Username") and icon
     * ("imagePath").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or one with no data, leaves the current name and icon untouched.
        if (requestCode == EDIT_GROUP_REQUEST && resultCode == RESULT_OK && data != null) {
            GroupName = data.getStringExtra("Username");
            // The name is always taken from the result, but the icon changes only when a non-blank
            // path comes back.
            if (!StringUtils.isBlank(data.getStringExtra("imagePath"))) {
                ImageUrl = data.getStringExtra("imagePath");
            }
            showNameAndIcon();
        }
    }

    private void showNameAndIcon() {
        getSupportActionBar().setTitle(GroupName);
        group_name_tv.setText(GroupName);
        // With a blank URL the icon view keeps whatever it already shows.
        if (!StringUtils.isBlank(ImageUrl)) {
            // Glide shows default_image if loading fails, crops the result to a circle, and caches
            // both source and result on disk.
            Glide.with(getApplicationContext()).load(ImageUrl).error(R.drawable.default_image)
                    .transform(new CircleTransformGlide(getApplicationContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(group_icon);
        }
    }

    /**
     * Opened from a notification, Back goes to the groups tab; otherwise it returns to the
     * caller. The push service also calls this, from its worker thread, to close the screen of a
     * group the user no longer belongs to.
     */
    @Override
    public void onBackPressed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFromNotification) {
                    Intent intent = new Intent(GetGroupDetailsActivity.this, StepMainActivity.class);
                    intent.putExtra("Position", 1);
                    startActivity(intent);
                    // Closing this screen means Back from the groups tab does not land here again.
                    finish();
                } else {
                    // The qualified super call reaches AppCompatActivity's Back handling from
                    // inside the Runnable.
                    GetGroupDetailsActivity.super.onBackPressed();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
