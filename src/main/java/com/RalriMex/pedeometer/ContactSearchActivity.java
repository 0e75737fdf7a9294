/*
 * Lets the user search the device's phone contacts, which are normalized, de-duplicated and sorted
 * by name before being shown in a ListView inside data_container. A JSON copy in shared
 * preferences under ContactsList is used when present. Otherwise, or on pull-to-refresh,
 * addContactsInList reads the contacts provider on a background thread once READ_CONTACTS is held.
 * Each complete read replaces the shared ContactsListClass.phoneList on the UI thread, and hidePB
 * then writes that list back to the cache. The search box stays disabled until an adapter exists,
 * because its text watcher filters through objAdapter.
 */
package com.RalriMex.pedeometer;

import android.Manifest;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.R;
import com.RalriMex.WelcomeSplashActivity;
import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.model.UserKeyDetails;
import com.RalriMex.pedeometer.groups.ContactObject;
import com.RalriMex.pedeometer.groups.ContactsListClass;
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

public class ContactSearchActivity extends AppCompatActivity {

    private ListView lv;
    Context context;
    ArrayList<String> addedNumbers;
    private ArrayList<ContactObject> contactsList;


    UserKeyDetails userKeyDetails = null;
    ContactsAdapterSearch objAdapter;

    private SharedPreferences app_preference = null;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the contacts permission
     * answer.
     */
    public static final int RequestPermissionCode = 1;

    MedicineMainActivity mainActivity;
    LinearLayout llContainer;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeContainer;
    RelativeLayout rlPBContainer;
    /**
     * Static, so other classes can read the challenge title and goal taken from the starting
     * intent; each onCreate overwrites them.
     */
    public static String ChallengeName, ChallengeGoal;
    private EditText search_edittext;
    private ImageView cancelLayout;
    private RelativeLayout searchLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search);
        context = this;
        Toolbar mcontactsToolbar = findViewById(R.id.toolbar);
        search_edittext = findViewById(R.id.search_edittext);
        cancelLayout = findViewById(R.id.cancelLayout);
        searchLayout = findViewById(R.id.searchLayout);
        llContainer = findViewById(R.id.data_container);
        progressBar = findViewById(R.id.progress_loading);
        swipeContainer = findViewById(R.id.swiperefresh);
        rlPBContainer = findViewById(R.id.pbcontainer);
        addedNumbers = new ArrayList<String>();
        setSupportActionBar(mcontactsToolbar);
        getSupportActionBar().setTitle(getString(R.string.select_contacts));
        getSupportActionBar().setElevation(0);
        Drawable drawable = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mainActivity = new MedicineMainActivity();

        Intent intent = getIntent();
        ChallengeName = intent.getStringExtra("ChallengeTitle");
        ChallengeGoal = intent.getStringExtra("ChallengeGoal");

        userKeyDetails = mainActivity.getTokenFromDb(ContactSearchActivity.this);

        // Disabled until objAdapter is built, because typing calls objAdapter.filter.
        search_edittext.setEnabled(false);

        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps the search icon for the cancel icon and filters by the text
                // lowercased with the device locale; clearing the text only swaps the icons back
                // and does not filter.
                if (s.toString().length() > 0) {
                    cancelLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    String text = s.toString().toLowerCase(Locale.getDefault());
                    objAdapter.filter(text);
                }else {
                    cancelLayout.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") reaches onTextChanged with empty text, which does not filter, so the
                // explicit filter("") call is what restores the full list.
                search_edittext.setText("");
                objAdapter.filter("");
            }
        });

        app_preference = getSharedPreferences(WelcomeSplashActivity.MyPREFERENCES, Activity.MODE_PRIVATE);
        // The cache is used only when it is present and neither empty nor an empty JSON array;
        // otherwise the device contacts are read.
        if (app_preference.getString("ContactsList", null) != null && !app_preference.getString("ContactsList", null).equalsIgnoreCase("")
                && !app_preference.getString("ContactsList", null).equalsIgnoreCase("[]")){
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<ContactObject>>(){}.getType();
                contactsList = gson.fromJson(app_preference.getString("ContactsList", null), type);
                // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                // ones: "Zoe" comes before "adam".
                Collections.sort(contactsList, new Comparator<ContactObject>() {
                    public int compare(ContactObject obj1, ContactObject obj2) {
                        // ## Ascending order
                        return obj1.getName().compareTo(obj2.getName());
                    }
                });
                // The ListView is built in code and placed into llContainer, replacing anything
                // already there.
                lv = new ListView(context);
                lv.setDivider(null);
                lv.setDividerHeight(0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                lv.setLayoutParams(params);
                objAdapter = new ContactsAdapterSearch(ContactSearchActivity.this, contactsList, userKeyDetails.getPhoneNumber());
                lv.setAdapter(objAdapter);
                search_edittext.setEnabled(true);
                // onCreate already runs on the UI thread, so runOnUiThread runs this block at once
                // rather than later.
                runOnUiThread(new Runnable() {
                    public void run() {
                        llContainer.removeAllViews();
                        llContainer.addView(lv);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // Below Android M the permission is granted at install, so contacts are read directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The read then waits for the grant in onRequestPermissionsResult.
                    EnableRuntimePermission();
                } else {
                    addContactsInList();
                }
            } else {
                addContactsInList();
            }
        }

        // A pull-to-refresh always rereads the device contacts and, when the read succeeds,
        // overwrites the cache.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                addContactsInList();
            }

            public void onClick(View v) {

            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.AppThemeColor);
        // lv exists here only when the cache branch built it. A list built later by
        // addContactsInList gets the same guard through addScrollGuard.
        if(lv != null){
            addScrollGuard(lv);
        }
    }

    /**
     * Asks for READ_CONTACTS; the answer comes back in onRequestPermissionsResult under
     * RequestPermissionCode.
     */
    public void EnableRuntimePermission() {
        ActivityCompat.requestPermissions(ContactSearchActivity.this, new String[]
                {
                        Manifest.permission.READ_CONTACTS
                }, RequestPermissionCode);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // After the grant, contacts are loaded when the cache is missing, empty or an
                    // empty JSON array.
                    String cached = app_preference.getString("ContactsList", null);
                    if (cached == null || cached.equalsIgnoreCase("") || cached.equalsIgnoreCase("[]"))
                    addContactsInList();
                } else {
                    // On denial nothing is read, so the list area keeps whatever it showed before.
                    Toast.makeText(ContactSearchActivity.this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void addContactsInList() {
        // The contacts provider is queried off the UI thread; every view change is posted back
        // through runOnUiThread.
        new Thread() {
        public void run() {
            showPB();
            // This read fills its own lists. The shared phoneList and the shown list are replaced
            // on the UI thread once the read is complete.
            final ArrayList<ContactObject> phoneList = new ArrayList<ContactObject>();
            ArrayList<String> addedNumbers = new ArrayList<String>();
            try {
                // A null projection, selection and sort order return every column of every phone
                // row, in the provider's own order.
                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        null,
                        null, null);
                try {
                    phoneList.clear();
                    addedNumbers.clear();
                } catch (Exception e) {
                }
                try {
                while (phones.moveToNext()) {
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    ContactObject co = new ContactObject();
                    String currentCountry = "";
                    try {
                        // The country is looked up for every row; a failure leaves it blank, which
                        // selects the raw-number path.
                        currentCountry = FirebaseVerifyNumber.getUserCountry(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String regionCode = "";
                    if (!StringUtils.isBlank(currentCountry)) {
                        // Locale upper-cases the country, so a lookup result such as "in" becomes
                        // the region code "IN" for the parser.
                        Locale defaultCountry = new Locale
                                ("", currentCountry);
                        regionCode = defaultCountry.getCountry();
                    }

                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        // Brackets, hyphens and spaces are removed first: "(555) 123-4567" becomes
                        // "5551234567".
                        phoneNumber = phoneNumber.replaceAll("[)(-]","");
                        phoneNumber = phoneNumber.trim();
                        phoneNumber = phoneNumber.replace(" ","");
                        // Without a region the cleaned string is kept as is; Long.valueOf must
                        // parse it, so a letter or other symbol throws and the catch below drops
                        // the row.
                        if (StringUtils.isBlank(regionCode)) {
                            // addedNumbers holds every number already added, so a number found
                            // under several contacts is kept once, for the first row the cursor
                            // returns.
                            if (!addedNumbers.contains(phoneNumber)) {
                                // Only numbers whose numeric value exceeds 19 are kept.
                                if (Long.valueOf(phoneNumber) > 19) {
                                    co.setName(name);
                                    co.setNumber(phoneNumber);
                                    co.setImage(id);
                                    phoneList.add(co);
                                    addedNumbers.add(phoneNumber);
                                }
                            }
                        }else {
                            // With a region the number is parsed and stored as its national
                            // number, without the country code: with region "US", "+15551234567"
                            // is stored as "5551234567".
                            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(phoneNumber, regionCode);

                            // De-duplication compares national numbers, so the same number written
                            // with and without its country code is kept once.
                            if (!addedNumbers.contains(String.valueOf(numberProto.getNationalNumber()))) {
                                if (numberProto.getNationalNumber() > 19) {
                                    co.setName(name);
                                    co.setNumber(String.valueOf(numberProto.getNationalNumber()));
                                    co.setImage(id);
                                    phoneList.add(co);
                                    addedNumbers.add(String.valueOf(numberProto.getNationalNumber()));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // This message means the region could not be used for this number; such a
                        // row falls back to the same raw-number rules as the no-region path, and
                        // any other parse failure drops the row.
                        if (e.getMessage().equalsIgnoreCase("Missing or invalid default region.")){
                            if (!addedNumbers.contains(phoneNumber)) {
                                if (Long.valueOf(phoneNumber) > 19) {
                                    co.setName(name);
                                    co.setNumber(phoneNumber);
                                    co.setImage(id);
                                    phoneList.add(co);
                                    addedNumbers.add(phoneNumber);
                                }
                            }
                        }

                    }
                }
                } finally {
                    // The cursor is closed even when reading the rows throws.
                    phones.close();
                }
                final ListView list = new ListView(context);
                list.setDivider(null);
                list.setDividerHeight(0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                list.setLayoutParams(params);
                // The new ListView gets the same scroll guard as the one built from the cache.
                addScrollGuard(list);

                Collections.sort(phoneList, new Comparator<ContactObject>() {
                    public int compare(ContactObject obj1, ContactObject obj2) {
                        // ## Ascending order
                        return obj1.getName().compareTo(obj2.getName());
                    }
                });

                // The user's own number is read on this thread and handed to the adapter built on
                // the UI thread.
                final String ownNumber = userKeyDetails.getPhoneNumber();
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The shared list is cleared and refilled rather than replaced, so
                        // contactsList, the adapter and hidePB's cache write all use the same
                        // static list.
                        ContactsListClass.phoneList.clear();
                        ContactsListClass.phoneList.addAll(phoneList);
                        contactsList = ContactsListClass.phoneList;
                        objAdapter = new ContactsAdapterSearch(ContactSearchActivity.this, ContactsListClass.phoneList, ownNumber);
                        lv = list;
                        // An empty list is shown without an adapter.
                        if (!ContactsListClass.phoneList.isEmpty()) {
                            lv.setAdapter(objAdapter);
                        }
                        llContainer.removeAllViews();
                        llContainer.addView(lv);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failed read hides the spinner but skips hidePB, so the earlier cache is not
                // overwritten and the search box is left as it was.
                stopProgress();
                return;
            }
            // hidePB runs only after a complete read and caches the new phoneList.
            hidePB();
        }
    }.start();
}

    /**
     * Shows the progress overlay; safe to call from the background thread because the change is
     * posted to the UI thread.
     */
    void showPB() {
        runOnUiThread(new Runnable() {
            public void run() {
                rlPBContainer.setVisibility(View.VISIBLE);
            }
        });
    }


    void hidePB() {

        // Posted after the list-update runnable from the same thread, so it runs second and caches
        // the freshly filled phoneList.
        runOnUiThread(new Runnable() {
            public void run() {
                rlPBContainer.setVisibility(View.GONE);
                Gson gson = new Gson();
                String json = gson.toJson(ContactsListClass.phoneList);
                SharedPreferences.Editor editor = app_preference.edit();
                editor.putString("ContactsList", json);
                // commit writes synchronously, so the cache is saved before the search box is
                // enabled.
                editor.commit();
                search_edittext.setEnabled(true);
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Used only when a read fails: clears the overlay and the refresh indicator but leaves the
     * cache and the search box unchanged.
     */
    private void stopProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                rlPBContainer.setVisibility(View.GONE);
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    private void addScrollGuard(ListView list) {
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A list with no children counts as being at the top.
                int topRowVerticalPosition =
                        (view == null || view.getChildCount() == 0) ?
                                0 : view.getChildAt(0).getTop();
                // Pull-to-refresh is enabled only when the first row is at the top: a first child
                // at top -40 after scrolling down disables it, and scrolling back to 0 enables it
                // again.
                swipeContainer.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the up arrow end here and close the activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow acts as back; after the break the call still goes on to super.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
