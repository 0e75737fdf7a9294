/*
 * Lets the user pick phone contacts for a group, then either returns them to the calling screen or
 * passes them on to CreateGroupActivity. onCreate reads the group details from the launching
 * intent. It fills the list from a JSON copy of the contacts cached in shared preferences, or,
 * when that copy is absent or empty, by reading the contacts provider on a worker thread once
 * READ_CONTACTS is available. The loader fills the shared ContactsListClass.phoneList, which then
 * becomes contactsList, and hidePB writes that list back to the cache. Both the OK button and the
 * create button lead to getSelectedContacts, which gathers the checked rows as "name:number"
 * strings.
 */
package com.RalriMex.pedeometer.groups;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.WelcomeSplashActivity;
import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends AppCompatActivity {

    Context context=null;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only when it
     * comes back with this value.
     */
    public static final int RequestPermissionCode  = 1 ;
    ListView lv=null;
    LinearLayout llContainer =null;
    /**
     * Rows the adapter shows. After a provider load it refers to the same object as
     * ContactsListClass.phoneList, so clearing one clears the other.
     */
    ArrayList<ContactObject> contactsList;
    EditText search_edittext;
    private ImageView closeButton;
    ImageView cancelLayout;
    RelativeLayout  rlPBContainer=null;
    RelativeLayout btnOK=null;
    RelativeLayout searchLayout,refresh_layout;
    SwipeRefreshLayout swipeContainer;
    ContactsAdapter objAdapter;
    ArrayList<String> contacts= new ArrayList<>();
    RobotoTextView chat_toolbar_title;
    /**
     * Members passed in by the caller as "name:number" strings. In the edit path each entry is
     * split on ':' and the second part is read, so every entry must contain a colon.
     */
    ArrayList<String> SelectedContacts;
    /**
     * Numbers already accepted during the current load, used to drop duplicate phone rows. It is
     * cleared before each reload.
     */
    ArrayList<String> addedNumbers;
    boolean isEdit;
    UserKeyDetails userKeyDetails;
    String GroupName;
    MedicineMainActivity medicineMainActivity;
    String GroupImageUrl;
    int GroupId ;
    int GroupIconId;
    public SharedPreferences app_preference;
    public static final String CATEGORY_TYPE = "CategoryType";
    public static final String HEALTH_ISSUES_TYPE = "HealthIssuesType";
    Button create_group;
    int category_group;
    ArrayList<String> SelectedContacts_final;
    String Screen;
    /**
     * Prevents a second load from starting while one is running. It is set on the UI thread in
     * addContactsInList and cleared in the UI runnable posted by hidePB.
     */
    boolean isLoadingContacts;
    /**
     * Static, so one instance is shared by every MainActivity. getSelectedContacts reads it when
     * no Screen extra was given.
     */
    public static ArrayList<String> selectedContactKeys;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        search_edittext = findViewById(R.id.search_edittext);
        cancelLayout = findViewById(R.id.cancelLayout);
        searchLayout = findViewById(R.id.searchLayout);
        refresh_layout = findViewById(R.id.refresh_layout);
        swipeContainer = findViewById(R.id.swiperefresh);
        chat_toolbar_title = findViewById(R.id.chat_toolbar_title);
        // The static list is emptied on each creation so keys from an earlier visit are not
        // carried over.
        selectedContactKeys = new ArrayList<>();


        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.select_contacts));
        chat_toolbar_title.setText(getString(R.string.select_contacts));
        getSupportActionBar().setElevation(0);
        Drawable backArrow= getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);getSupportActionBar().setHomeButtonEnabled(true);


        rlPBContainer = findViewById(R.id.pbcontainer);
        llContainer = findViewById(R.id.data_container);
        btnOK=findViewById(R.id.ok_button);
        create_group=findViewById(R.id.create_group);
        addedNumbers=new ArrayList<>();
        final Intent intent = getIntent( );
        // Unchecked cast of a serializable extra. It is null when the caller sent none, which the
        // edit check below allows for.
        SelectedContacts = (ArrayList<String>)intent.getSerializableExtra("SelectedContacts");
        GroupId = intent.getIntExtra("GroupId",0);
        isEdit = intent.getBooleanExtra("isEdit",false);
        GroupName = intent.getStringExtra("GroupName");
        Screen=intent.getStringExtra("Screen");
        GroupImageUrl = intent.getStringExtra("GroupImageUrl");
        GroupIconId=intent.getIntExtra("GroupIconId",0);
        // Defaults to 1 when absent. It is only forwarded to CreateGroupActivity.
        category_group=intent.getIntExtra("category_group",1);
        SelectedContacts_final=new ArrayList<>();
        medicineMainActivity = new MedicineMainActivity();
        // Supplies the user's own phone number, which is handed to each ContactsAdapter built
        // here.
        userKeyDetails = medicineMainActivity.getTokenFromDb(getApplicationContext());
        app_preference = getSharedPreferences(WelcomeSplashActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        // Kept disabled until a list exists, because the text watcher calls objAdapter.filter and
        // objAdapter is still null at this point.
        search_edittext.setEnabled(false);
        // The button reads OK only when an existing group with members is being edited. In every
        // other case it offers to create a new group.
        if(SelectedContacts!=null && SelectedContacts.size()>0 && isEdit)
        {
            create_group.setText(getResources().getString(R.string.ok));
        }
        else {
            create_group.setText(getResources().getString(R.string.create_new_group));
        }
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    getSelectedContacts();
                }

                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        );

        create_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Routes the create button through btnOK's handler so both buttons submit the
                    // selection the same way.
                    btnOK.performClick();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        refresh_layout.setVisibility(View.GONE);

        refresh_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Clears the duplicate list before reloading. Without the permission, it asks
                    // for it instead of loading.
                    addedNumbers.clear();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        EnableRuntimePermission();
                    }
                    else
                    {
                        addContactsInList();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on the lower-cased text in the default locale. Empty text calls
                // filter("") to restore the full list and brings back the search icon.
                if (s.toString().length() > 0) {
                    cancelLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    String text = s.toString().toLowerCase(Locale.getDefault());
                    objAdapter.filter(text);
                } else {
                    cancelLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                    objAdapter.filter("");
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers the watcher above, which hides the cancel icon
                // again.
                search_edittext.setText("");
                objAdapter.filter("");
            }
        });
        // The cache is used only when the key exists and holds neither "" nor "[]". Any of those
        // three cases sends control to the provider load below.
        if(app_preference.getString("ContactsList", null) != null && !app_preference.getString("ContactsList", null).equalsIgnoreCase("") &&  !app_preference.getString("ContactsList", null).equalsIgnoreCase("[]"))
        {

            try {
                search_edittext.setEnabled(true);
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<ContactObject>>() {
                }.getType();
                // Restores the cached rows, then sorts them by name with String.compareTo. That
                // order is case-sensitive: "Zed" sorts before "amy" because upper-case letters
                // come first.
                contactsList = gson.fromJson(app_preference.getString("ContactsList", null), listType);
                Collections.sort(contactsList, new Comparator<ContactObject>() {

                    @Override
                    public int compare(ContactObject lhs, ContactObject rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
                lv = new ListView(context);
                lv.setDivider(null);
                lv.setDividerHeight(0);
                lv.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The adapter receives the caller's preselected members, the edit flag, the user's
                // own number and Screen.
                objAdapter = new ContactsAdapter(this, contactsList, SelectedContacts, isEdit,userKeyDetails.getPhoneNumber(),Screen);
                lv.setAdapter(objAdapter);
                // onCreate already runs on the UI thread, so this swap of the container's children
                // happens at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        llContainer.removeAllViews();
                        llContainer.addView(lv);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else
        {
            // Below API 23 the permission is granted at install time, so the load starts straight
            // away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    EnableRuntimePermission();
                } else {
                    addContactsInList();
                }
            }
            else
            {
                addContactsInList();
            }
        }

        // A swipe reloads from the provider. A swipe during a running load is ignored by the
        // isLoadingContacts guard.
        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        //Called when swipes.
                        addContactsInList();
                    }

                    public void onClick(View view) {

                    }
                });
        swipeContainer.setColorSchemeResources(R.color.AppThemeColor);
        // Only the cached-list path has created lv by this point; a list built by
        // addContactsInList is created later on a worker thread and gets the same guard there.
        if (lv != null) {
            addScrollGuard(lv);
        }

    }

    /**
     * Attaches a listener that turns pull-to-refresh on or off as the given list scrolls. It is
     * called for the cached list in onCreate and for each list built by addContactsInList.
     */
    private void addScrollGuard(ListView list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pull-to-refresh is only allowed while the list is scrolled to its top
                int topRowVerticalPosition =
                        (view == null || view.getChildCount() == 0) ?
                                0 : view.getChildAt(0).getTop();
                // For example, a first visible child at top -12 means it is partly scrolled off,
                // so the refresh gesture is disabled.
                swipeContainer.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Turns the checked rows into "name:number" strings and chooses a destination by Screen. With
     * edit mode or "NoEditGroup" the result is returned to the caller; with any other Screen, or
     * none, CreateGroupActivity is started.
     */
    private void getSelectedContacts()
    {
        if(Screen!=null)
        {
            // Existing members come first, followed by the newly checked rows, so the size limit
            // counts both together.
            if(isEdit || Screen.equalsIgnoreCase("NoEditGroup"))
            {
                ArrayList<String> StoreContacts = new ArrayList<>();
                ArrayList<String> participantNumbers = new ArrayList<>();
                for(int i =0;i<SelectedContacts.size();i++)
                {
                    StoreContacts.add(SelectedContacts.get(i));
                    // For example, the entry "Ann:5551234" splits into "Ann" and "5551234", and
                    // index 1 picks the number.
                    String[] contactParts = SelectedContacts.get(i).split(":");
                    participantNumbers.add(contactParts[1]);
                }
                for(ContactObject cObject : contactsList)
                {
                    if (cObject.isSelected()) {
                        StoreContacts.add(cObject.getName() + ":" + cObject.getNumber());
                        participantNumbers.add(cObject.getNumber());
                    }
                }
                if(StoreContacts.size()>0)
                {
                    // Up to 20 entries in total are accepted; a 21st shows the toast and keeps the
                    // screen open.
                    if(StoreContacts.size()<=20) {
                        Intent intent = new Intent();
                        intent.putExtra("GroupId", GroupId);
                        intent.putExtra("GroupName", GroupName);
                        intent.putExtra("GroupImageUrl", GroupImageUrl);
                        intent.putExtra("GroupIconId",GroupIconId);
                        intent.putExtra("StoreContacts", StoreContacts);
                        intent.putExtra("Screen",Screen);
                        intent.putExtra("isEdit",isEdit);
                        // Hands the combined list and the unchanged group details back to the
                        // activity that started this one, then closes this screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else {
                        Toast.makeText(MainActivity.this, "You can select maximum 19 contacts ", Toast.LENGTH_SHORT).show();
                    }


                }
                else
                {
                    Toast.makeText(MainActivity.this, "Please select contact to create Group", Toast.LENGTH_SHORT).show();
                }



            }
            else
            {
                // A new group is built only from the rows checked on this screen.
                ArrayList<String> StoreContacts = new ArrayList<>();
                for(ContactObject cObject : contactsList) {
                    if (cObject.isSelected()) {

                        StoreContacts.add(cObject.getName() + ":" + cObject.getNumber());

                    }
                }
                if(StoreContacts.size()>0)
                {
                    // The test is strictly less than 20, so 19 checked rows pass and 20 are
                    // rejected.
                    if(StoreContacts.size()<20) {
                        Intent intent = new Intent(getApplicationContext(), CreateGroupActivity.class);
                        intent.putExtra("category_group", category_group);
                        intent.putExtra("StoreContacts", StoreContacts);
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(MainActivity.this, "You can select maximum 19 contacts", Toast.LENGTH_SHORT).show();
                    }

                }
                else {
                    Toast.makeText(MainActivity.this, "Please select contact to create Group", Toast.LENGTH_SHORT).show();
                }


            }
        }
        else
        {
            // Selections are appended to contacts, but the count and the extra both use
            // selectedContactKeys, a static list that onCreate empties each time this screen opens.
            for(ContactObject cObject : contactsList) {
                if (cObject.isSelected()) {

                    contacts.add(cObject.getName() + ":" + cObject.getNumber());

                }
            }
            if(selectedContactKeys.size()>0)
            {
                // Uses the same strict test as above, so at most 19 keys are accepted.
                if(selectedContactKeys.size()<20) {
                    Intent intent = new Intent(getApplicationContext(), CreateGroupActivity.class);
                    intent.putExtra("category_group", category_group);
                    intent.putExtra("StoreContacts", selectedContactKeys);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(MainActivity.this, "You can select maximum 19 contacts", Toast.LENGTH_SHORT).show();
                }

            }
            else {
                Toast.makeText(MainActivity.this, "Please select contact to create Group", Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Reads phone numbers from the contacts provider on a worker thread, drops duplicates and
     * short numbers, sorts by name, and builds a new list view. The old view leaves the screen
     * before the thread starts; adding the new one is posted to the UI thread.
     */
    private void addContactsInList()
    {
        // Returns at once if a load is already running. The flag is cleared only in hidePB.
        if (isLoadingContacts)
            return;
        isLoadingContacts = true;
        // Removed here on the UI thread, before the worker clears the contacts it shows.
        if (lv != null)
            llContainer.removeView(lv);
        // The provider query and number parsing run off the UI thread. Every view change is posted
        // back with runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                showPB();
                try {
                    // Returns one row per phone number, so a contact with two numbers yields two
                    // rows. These are then reduced by the duplicate check.
                    Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
                    try {
                        // These clears have their own catch, so the read still goes ahead when
                        // contactsList is still null, as on a first load without a cache.
                        ContactsListClass.phoneList.clear();
                        contactsList.clear();
                        addedNumbers.clear();
                    } catch (Exception e) {

                    }
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String phoneContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        ContactObject objContact = new ContactObject();
                        String phoneCountry = "";
                        String country  = "";

                        try {
                            // The country is looked up again for every row. When it is blank,
                            // country stays "" and the row takes the unparsed branch.
                            phoneCountry = FirebaseVerifyNumber.getUserCountry(getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(!StringUtils.isBlank(phoneCountry)) {
                            // A locale built with only a region gives the upper-case ISO region
                            // PhoneNumberUtil expects, e.g. "id" gives "ID".
                            Locale loc = new Locale("", phoneCountry);
                            country = loc.getCountry();
                        }
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        try {
                            // Strips parentheses and hyphens, then spaces: "(555) 123-4567"
                            // becomes "5551234567".
                            phoneNumber = phoneNumber.replaceAll("[)(-]","");
                            phoneNumber = phoneNumber.trim();
                            phoneNumber = phoneNumber.replace(" ","");
                            if(StringUtils.isBlank(country)) {
                                // The number must parse as a long and be above 19, so "15" or "0"
                                // is dropped. A number with other symbols throws
                                // NumberFormatException and is handled by the catch below.
                                if(!addedNumbers.contains(phoneNumber) && Long.valueOf(phoneNumber)>19) {
                                    objContact.setName(name);
                                    objContact.setNumber(phoneNumber);
                                    objContact.setImage(phoneContactID);
                                    ContactsListClass.phoneList.add(objContact);
                                    addedNumbers.add(phoneNumber);

                                }
                                // Skips the region-based parse, because no region is known for
                                // this row.
                                continue;
                            }
                            // Rows are stored and de-duplicated by national number. With region
                            // "GB", "07700900123" and "+447700900123" both give 7700900123, so
                            // only the first one is kept.
                            Phonenumber.PhoneNumber phonenum = phoneUtil.parse(phoneNumber, country);
                            if(!addedNumbers.contains(String.valueOf(phonenum.getNationalNumber())) && phonenum.getNationalNumber()>19) {
                                objContact.setName(name);
                                objContact.setNumber(String.valueOf(phonenum.getNationalNumber()));
                                objContact.setImage(phoneContactID);
                                ContactsListClass.phoneList.add(objContact);
                                addedNumbers.add(String.valueOf(phonenum.getNationalNumber()));
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // Only a failure with this region message falls back to the cleaned
                            // raw number. Rows that fail for any other reason are left out.
                            if(e.getMessage().equalsIgnoreCase("Missing or invalid default region.")) {
                                if(!addedNumbers.contains(phoneNumber) && Long.valueOf(phoneNumber)>19) {
                                    objContact.setName(name);
                                    objContact.setNumber(phoneNumber);
                                    objContact.setImage(phoneContactID);
                                    ContactsListClass.phoneList.add(objContact);
                                    addedNumbers.add(phoneNumber);
                                }
                            }
                        }

                    }
                    cursor.close();
                    // The new list view is built here but is attached only inside the UI runnable
                    // below.
                    lv = new ListView(context);
                    lv.setDivider(null);
                    lv.setDividerHeight(0);
                    lv.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    Collections.sort(ContactsListClass.phoneList, new Comparator<ContactObject>() {

                        @Override
                        public int compare(ContactObject lhs, ContactObject rhs) {
                            return lhs.getName().compareTo(rhs.getName());
                        }
                    });
                    // From here on, contactsList and the shared phoneList are the same list, so
                    // getSelectedContacts reads the rows that were just loaded.
                    contactsList = ContactsListClass.phoneList;

                    objAdapter = new ContactsAdapter(MainActivity.this, ContactsListClass.phoneList, SelectedContacts, isEdit, userKeyDetails.getPhoneNumber(),Screen);
                    lv.setAdapter(objAdapter);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            llContainer.addView(lv);
                            addScrollGuard(lv);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached whether or not the load threw, so the spinner is hidden and the loading
                // flag is always reset.
                hidePB();
            }
        };
        thread.start();
    }
    /**
     * Shows the progress container and hides OK, so a selection cannot be submitted while the rows
     * are being rebuilt.
     */
    void showPB()
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                rlPBContainer.setVisibility(View.VISIBLE);
                btnOK.setVisibility(View.GONE);
            }});
    }
    /**
     * Restores the controls and saves ContactsListClass.phoneList to the cache. If a load fails
     * early, the list saved may be "[]", and that value makes the next visit load from the
     * provider again.
     */
    void hidePB()
    {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                rlPBContainer.setVisibility(View.GONE);
                btnOK.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                String jsonContactsList = gson.toJson(ContactsListClass.phoneList);
                SharedPreferences.Editor editor = app_preference.edit();
                editor.putString("ContactsList",jsonContactsList);
                // commit writes synchronously on the UI thread, so the cache is saved before the
                // loading flag is cleared.
                editor.commit();
                search_edittext.setEnabled(true);
                if(swipeContainer!=null)
                    swipeContainer.setRefreshing(false);
                isLoadingContacts = false;
            }});
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    public void EnableRuntimePermission(){

        // The answer arrives asynchronously in onRequestPermissionsResult with
        // RequestPermissionCode.
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{ Manifest.permission.READ_CONTACTS}, RequestPermissionCode);


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // Only the first result is checked, since only one permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the grant, contacts are loaded when the key is absent, "" or "[]".
                    if(app_preference.getString("ContactsList" , null) == null || app_preference.getString("ContactsList" , null).equalsIgnoreCase("") || app_preference.getString("ContactsList" , null).equalsIgnoreCase("[]"))
                        addContactsInList();
                } else {

                    // On denial the list is left as it was, and the user is told why it cannot be
                    // filled.
                    Toast.makeText(this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }

    /**
     * Copies a created group's fields into a "GroupActivity" record and stores it with
     * addUpdateHomeScreenActivityDB. IsLeft goes into IsOption1ValueUpdated, GroupIconId into
     * UnReadMessages, and Participants must be non-null because its size is read.
     */
    public void saveCreateGroupDB(CreateGroupEntity inCreateGroupEntity)
    {
        UserActivityEntity userActivityEntity = new UserActivityEntity();
        userActivityEntity.ActivityType = "GroupActivity";
        userActivityEntity.ActivityGuid = inCreateGroupEntity.GroupId;
        userActivityEntity.ActivityName = inCreateGroupEntity.GroupName;
        userActivityEntity.ActivityIcon = inCreateGroupEntity.GroupIconUrl;
        userActivityEntity.IsOption1ValueUpdated = inCreateGroupEntity.IsLeft;
        userActivityEntity.UnReadMessages = inCreateGroupEntity.GroupIconId;
        userActivityEntity.ParticipantCount = inCreateGroupEntity.Participants.size();
        medicineMainActivity.addUpdateHomeScreenActivityDB(getApplicationContext(),userActivityEntity);
    }
    /**
     * Adds nothing to the base onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
