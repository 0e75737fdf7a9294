/*
 * Shows a list of health articles, first from the local store and then, when online, from the
 * server's full list, and lets the user search it by tag. getAllArticleInfo reads stored articles
 * through a MedicineMainActivity helper and sorts them newest first by numeric id. Only on its
 * first run per activity instance while online does it start GetCurrentDateArticles, which saves
 * each returned article and redraws the list. Typing in the search field is debounced through a
 * Timer before GetTagSearchedArticles fetches tag suggestions into a ListView. Tapping a
 * suggestion runs GetTagSearchedArticlesDetails, which swaps the RecyclerView's adapter for the
 * matching articles. The tasks share allArticles, pdialogue, timer and the search flags, and all
 * their UI work happens on the main thread.
 */
package com.RalriMex;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.SearchAdapter;
import com.RalriMex.adapter.ArticleListAdapter;
import com.RalriMex.model.AddressResponse;
import com.RalriMex.model.ArticleEntity;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Articles extends AppCompatActivity {

    /**
     * Set by getItemList each time a tag lookup is attempted; the suggestion click listener sends
     * the article request only when this is true, so it stays false until at least one lookup of
     * two or more characters has run.
     */
    boolean isLive ;

    Context context;

    /**
     * Today's date as two-digit month, two-digit day and four-digit year, with no separators; it
     * is handed to the GetCurrentDateArticles constructor.
     */
    String currentDate;
    /**
     * getAllArticleInfo sets this to true just before testing it, so the fetch branch there
     * depends in practice only on attemptedGettingArticles.
     */
    boolean getCurrentDateArticles;

    RelativeLayout backLayout;

    RobotoTextView titleTextV;

    FontelloIconTextView searchIcon,cancelicon;

    RecyclerView articleList;

    TextView no_articlesText;

    /**
     * The list behind the main adapter; GetCurrentDateArticles replaces it with the server result,
     * and its onPreExecute reads its size, so getAllArticleInfo must assign it before that task
     * starts.
     */
    List<UserActivityEntity> allArticles;

    UserKeyDetails userKeyDetails=null;
    /**
     * Shared by GetCurrentDateArticles and GetTagSearchedArticlesDetails, which each assign a new
     * dialog here; GetTagSearchedArticles keeps its own dialog in a field of the same name.
     */
    ProgressDialog pdialogue=null;

    /**
     * Keeps the server fetch to one attempt per activity instance; later getAllArticleInfo calls
     * (cancel, an empty server result) only redraw from the local store.
     */
    boolean attemptedGettingArticles=false;
    /**
     * Created with new rather than by the system and used only as a helper, always with this
     * activity passed as the Context.
     */
    MedicineMainActivity mainActivity;
    ArticleListAdapter articleAdapter;

    //SearchList
    EditText search_field_editT;
    /**
     * Tag suggestions last shown in mListView; rebuilt by GetTagSearchedArticles on every lookup.
     */
    ArrayList<SearchMedicineEntity> wordList;
    RobotoTextView searchedText;
    ListView mListView;
    RelativeLayout searchListLayout;
    /**
     * Debounce timer; each text change cancels the previous one, and editboxTypeStopDetect creates
     * a fresh one.
     */
    private Timer timer;
    /**
     * Set when a suggestion is tapped while a timer exists; the next onTextChanged call then
     * clears the suggestion list instead of scheduling a lookup, and resets the flag.
     */
    boolean isSearchListMedClicked;
    RelativeLayout taptoSearch_fullLayout;

    Typeface typeFaceCaliBold;
    /**
     * Latest full text of the search field, copied in afterTextChanged; the click listener uses it
     * to recognise the "not found" row.
     */
    String searchedTextstring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below must all finish before getAllArticleInfo runs, because it writes
        // to articleList and no_articlesText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // The toolbar's own title is blanked because the title shows in toolbar_title instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        Drawable backArrow=getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        backLayout = findViewById(R.id.backLayout);
        titleTextV = findViewById(R.id.toolbar_title);
        searchIcon = findViewById(R.id. SearchIcon);
        cancelicon = findViewById(R.id.cancelSearch);
        search_field_editT = findViewById(R.id.search_field_editT);


        titleTextV.setText(getResources().getString(R.string.articles));
        searchedText=findViewById(R.id.searchedText);

        articleList = findViewById(R.id.articleList);
        no_articlesText = findViewById(R.id.no_articlesText);
        taptoSearch_fullLayout=findViewById(R.id.taptoSearch_fullLayout);
        mainActivity = new MedicineMainActivity();
        // The token is read from the local store through the helper when the screen opens.
        userKeyDetails = mainActivity.getTokenFromDb(Articles.this);


        mListView=findViewById(R.id.list_view);
        // Hidden at start; onBackPressed uses this list's visibility to decide between closing the
        // suggestions and leaving the screen.
        mListView.setVisibility(View.GONE);

        searchListLayout=findViewById(R.id.searchListLayout);

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy", Locale.ENGLISH);
        // SimpleDateFormat with Locale.ENGLISH keeps the digits ASCII whatever the device locale
        // is.
        currentDate = sdf.format(cal.getTime());

        // Shows stored articles at once and, when online, starts the first server fetch.
        getAllArticleInfo();

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });



        // Enters search mode: the title gives way to the edit field, cancel replaces the search
        // icon, and the keyboard is forced open on the field.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                titleTextV .setVisibility(View.GONE);
                search_field_editT.setVisibility(View.VISIBLE);
                cancelicon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                taptoSearch_fullLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                search_field_editT.requestFocus();
            }
        });

        cancelicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rebuilds the full list, which undoes any tag search that replaced the adapter;
                // because attemptedGettingArticles is already true after the first online load,
                // this does not fetch again.
                getAllArticleInfo();
                titleTextV.setVisibility(View.VISIBLE);
                search_field_editT.setVisibility(View.GONE);
                cancelicon.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                taptoSearch_fullLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                // The keyboard is hidden only when some view has focus and the input service is
                // available.
                if (getCurrentFocus()!=null&&imm!=null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        //SearchList
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { @Override   public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {


                // Each suggestion row keeps its visible tag text in search_text inside
                // relative_full; the other three reads that follow do not change anything.
                android.widget.LinearLayout fullLayout=(android.widget.LinearLayout) view.findViewById(R.id.relative_full);
                RobotoTextView tv=fullLayout.findViewById(R.id.search_text);
                String searchTxt = tv.getText().toString();

                ((TextView) view.findViewById(R.id.productId)).getText().toString();
                ((TextView) view.findViewById(R.id.ParentType)).getText().toString();
                ((TextView) fullLayout.findViewById(R.id.MedicineType)).getText().toString();



                try{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);


                    // Ignores empty rows and the placeholder row. For example, if the user typed
                    // flu and no tags matched, the row reads the noArticleFoundWith text followed
                    // by 'flu', which equals the string built here while searchedTextstring is
                    // still "flu".
                    if(searchTxt!=null&&!searchTxt.equalsIgnoreCase("")&&!searchTxt.equalsIgnoreCase(getString(R.string.noArticleFoundWith)+" '"+searchedTextstring+"'")) {
                        // Stopping a pending lookup keeps a late timer from reopening the
                        // suggestion list after the tap; the flag is set only when a timer
                        // existed.
                        if (timer != null) {

                            timer.cancel();
                            timer.purge();

                            isSearchListMedClicked=true;

                        }

                        // isLive holds the connectivity seen at the last lookup, not a fresh
                        // check.
                        if(isLive)
                            new GetTagSearchedArticlesDetails(searchTxt).execute();


                        // The suggestions close once the article request for the chosen tag is
                        // sent.
                        mListView.setVisibility(View.GONE);
                        searchListLayout.setVisibility(View.GONE);
                    }

                }catch (Exception e){e.printStackTrace();}

            }});


        search_field_editT.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Mirrors the typed text into searchedText on every change.
                searchedText.setText(s);

                try {

                    // Debounce: with "a" then "b" typed within 600 ms, the "a" timer is cancelled
                    // here and only one lookup for "ab" runs, 600 ms after the "b".
                    if (timer != null) {
                        timer.cancel();

                    }

                    String editBoxInput = search_field_editT.getText().toString();

                    // A single character still schedules a timer, but getItemList then requires
                    // two characters, so after the delay it only clears the list; deleting all
                    // text clears it at once.
                    if(!isSearchListMedClicked&&editBoxInput.length()>=1)
                        editboxTypeStopDetect(editBoxInput, 600);
                    else{
                        mListView.setAdapter(null);
                        searchListLayout.setVisibility(View.GONE);
                    }

                    // The flag applies to one text change only.
                    isSearchListMedClicked=false;


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try{

                    String changeText=search_field_editT.getText().toString();
                    // TextWatcher calls afterTextChanged after onTextChanged, so while
                    // onTextChanged runs this field still holds the previous text.
                    searchedTextstring=changeText;

                }catch (Exception e){e.printStackTrace();}


            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends any analytics hits still queued locally when the screen is paused.
        GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the article-list event each time the screen comes to the front.
        mainActivity.appsFlyerEvents(Articles.this,getResources().getString(R.string.event_article_list));

    }

    /**
     * Redraws the main list from the local store, then picks one branch: start the one-time server
     * fetch, redraw again, or show the empty message. Any exception, such as a non-numeric id
     * during sorting, is caught at the end and skips the remaining steps.
     */
    private void getAllArticleInfo(){

        try{

            // Stored articles, including those saved earlier by GetCurrentDateArticles.
            allArticles = mainActivity.getAllArticles(Articles.this);

            if (allArticles.size() > 0) {

                // Parses ActivityGuid as an int and orders by descending id: for ids "12" and "7",
                // compare(12, 7) returns 7 - 12 = -5, so 12 comes first.
                Comparator<UserActivityEntity> newestFirst = new Comparator<UserActivityEntity>() {
                    public int compare(UserActivityEntity left, UserActivityEntity right) {
                        return Integer.valueOf(right.ActivityGuid) - Integer.valueOf(left.ActivityGuid);
                    }
                };
                Collections.sort(allArticles, newestFirst);

                // The layout manager and adapter are built only when stored articles exist;
                // otherwise the RecyclerView keeps whatever it had.
                articleList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(Articles.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                articleList.setLayoutManager(layoutManager);
                articleAdapter = new ArticleListAdapter(Articles.this, allArticles);
                articleList.setAdapter(articleAdapter);
                articleAdapter.notifyDataSetChanged();
            }

            getCurrentDateArticles=true;
            if(mainActivity.isInternetConnected(Articles.this)) {
                // On the first call this branch always wins while online. After that, the other
                // two branches redraw the list or show the empty message.
                if (!attemptedGettingArticles&&( getCurrentDateArticles || allArticles.size() == 0) ) {

                    new GetCurrentDateArticles(this, currentDate, "Article").execute();
                    // Set synchronously after execute(), so by the time the task's onPostExecute
                    // calls back into this method the flag is already true and no second fetch
                    // starts.
                    attemptedGettingArticles = true;
                } else if (attemptedGettingArticles&&allArticles.size() > 0) {

                    articleAdapter = new ArticleListAdapter(Articles.this, allArticles);
                    articleList.setAdapter(articleAdapter);
                    articleAdapter.notifyDataSetChanged();
                } else if (attemptedGettingArticles&&allArticles.size() == 0) {
                    // Reached only after a fetch attempt left no stored articles.
                    no_articlesText.setVisibility(View.VISIBLE);
                    no_articlesText.setText("No health articles available.");
                    articleList.setVisibility(View.GONE);
                }
            }else{


                // Offline: only the local store is used, and a message shows when it is empty.
                if (allArticles.size() > 0) {
                    articleAdapter = new ArticleListAdapter(Articles.this, allArticles);
                    articleList.setAdapter(articleAdapter);
                    articleAdapter.notifyDataSetChanged();
                } else {
                    no_articlesText.setVisibility(View.VISIBLE);
                    no_articlesText.setText("No health articles available");
                    articleList.setVisibility(View.GONE);
                }
            }


        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // The first back press while suggestions are open only closes them. Otherwise HomeScreen
        // is started with isMenuClick set and a custom swipe animation, rather than the activity
        // simply finishing.
        if(mListView.getVisibility()==View.GONE) {

            Intent returnIntent = new Intent(Articles.this, HomeScreen.class);
            returnIntent.putExtra("isMenuClick", true);
            startActivity(returnIntent, ActivityOptions.makeCustomAnimation(Articles.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
        }else{
            mListView.setVisibility(View.GONE);
            searchListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Posts an APIFor request to the Blog endpoint, converts each returned blog into a
     * UserActivityEntity, saves it locally and shows the sorted result as the main list. On an
     * empty or failed response it falls back to getAllArticleInfo.
     */
    public class GetCurrentDateArticles extends AsyncTask<String, String, String> {

        String json;
        String currentDate=null;
        String contentType=null;
        Context context;

        /**
         * context and contentType are stored as given; currentDate holds the caller's date string.
         */
        public GetCurrentDateArticles(Context context,String date,String contentType){
            currentDate=date;
            this.context=context;
            this.contentType=contentType;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be dismissed by the user and is shown only when nothing is stored,
            // so when articles are cached the refresh happens without a spinner.
            pdialogue = new ProgressDialog(Articles.this);
            pdialogue.setMessage("Loading articles ...");
            pdialogue.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdialogue.setCancelable(false);
            if(allArticles.size()==0) pdialogue.show();


            Hashtable<String, Object> ht = new Hashtable<String, Object>();
            ht.put("APIFor", "GetAllBLogs");

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(ht);
        }

        @Override
        protected String doInBackground(String... arg0) {

            String output ="";

            try{

                String urlString = MedicineMainActivity.TEST_API + "Blog";
                URL url = new URL(urlString);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Each of connect and read gives up after 15 seconds; a timeout lands in the
                // catch, and "" is returned.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept", "application/json");

                // The request body is written before the response is read. getOutputStream already
                // opens the connection, so the later connect() has no further effect.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(json);

                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                String line;
                Log.d("StartGetActivities", "Error:" + String.valueOf(System.currentTimeMillis()));

                // Any status other than 200 leaves output as "", which onPostExecute treats as a
                // failure.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = bReader.readLine()) != null) {
                        // Lines are joined without newlines, which does not change how the JSON
                        // parses.
                        output = output + line;
                    }
                    bReader.close();

                }
                conn.disconnect();

            }catch (Exception e){e.printStackTrace();}

            Log.d("EndGetActivities", "Error:" + String.valueOf(System.currentTimeMillis()));
            return output;
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            // Dismissing works even when the dialog was never shown, because articles were cached.
            pdialogue.dismiss();
            if(!output.equalsIgnoreCase("")) {
                Gson gson = new Gson();

                // The server's blogs arrive in the BlogsList field of AddressResponse.
                AddressResponse addressResponse = gson.fromJson(output, AddressResponse.class);
                ArrayList<ArticleEntity> articles = addressResponse.BlogsList;

                if (articles.size() > 0) {
                    // A fresh list replaces allArticles, so the server result becomes the main
                    // list.
                    allArticles=new ArrayList<>();
                    for (int index = 0; index < articles.size(); index++) {

                        UserActivityEntity userActivityEntity = new UserActivityEntity();


                        // Blog fields are stored in the generic activity fields: BlogId goes into
                        // ActivityGuid, which the sort parses as an int, and the body, image path,
                        // tags and author go into the other fields. GetTagSearchedArticlesDetails
                        // uses the same mapping so both lists render alike.
                        userActivityEntity.ActivityType="ArticleActivity";
                        userActivityEntity.ActivityName = articles.get(index).BlogTitle;
                        userActivityEntity.ActivityDescription = articles.get(index).Body;
                        userActivityEntity.Option1Name = articles.get(index).ImagePath;
                        userActivityEntity.ActivityGuid = articles.get(index).BlogId;
                        userActivityEntity.Data1Name = articles.get(index).Tags;
                        userActivityEntity.ETA = articles.get(index).CreatedOnUtc;
                        userActivityEntity.OwnerName=articles.get(index).Author;
                        userActivityEntity.Data2Name=articles.get(index).BodyOverview;
                        userActivityEntity.Data3Name=articles.get(index).AllowComments;
                        userActivityEntity.Data3Name=articles.get(index).MetaDescription;
                        userActivityEntity.Data4Name=articles.get(index).MetaKeywords;
                        userActivityEntity.Data5Name=articles.get(index).MetaTitle;


                        // Adds or updates each article in the local store so later offline visits
                        // can show it.
                        mainActivity.addUpdateHomeScreenActivityDB(Articles.this, userActivityEntity);
                        allArticles.add(userActivityEntity);

                    }

                    if (allArticles.size() > 0) {

                        Comparator<UserActivityEntity> newestFirst = new Comparator<UserActivityEntity>() {
                            public int compare(UserActivityEntity left, UserActivityEntity right) {
                                return Integer.valueOf(right.ActivityGuid) - Integer.valueOf(left.ActivityGuid);
                            }
                        };
                        // Same newest-first order as getAllArticleInfo, so the list order does not
                        // jump when server data replaces stored data.
                        Collections.sort(allArticles, newestFirst);

                        articleList.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(Articles.this);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        articleList.setLayoutManager(layoutManager);
                        articleAdapter = new ArticleListAdapter(Articles.this, allArticles);
                        articleList.setAdapter(articleAdapter);
                        articleAdapter.notifyDataSetChanged();
                    }
                    getCurrentDateArticles=true;

                } else {
                    // An empty server list redraws from the store; attemptedGettingArticles is
                    // already true, so this does not start another fetch.
                    getAllArticleInfo();
                    if(pdialogue!=null) pdialogue.dismiss();
                }

            }else{
                getAllArticleInfo();
                if(pdialogue!=null)  pdialogue.dismiss();
            }

        }

    }

    /**
     * Sends the tapped tag to the Blog endpoint with a PUT and shows the matching articles in
     * place of the main list. allArticles and the local store are left unchanged, so cancel or
     * getAllArticleInfo restores the full list.
     */
    public class GetTagSearchedArticlesDetails extends AsyncTask<String, String, String> {

        String json;
        String  content = null;

        public GetTagSearchedArticlesDetails(String content) {

            this.content=content;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            // Unlike the initial load, this spinner is always shown and can be cancelled by the
            // user.
            pdialogue = new ProgressDialog(Articles.this);
            pdialogue.setMessage("Loading...");
            pdialogue.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdialogue.setCancelable(true);
            pdialogue.show();

            Hashtable<String, Object> ht = new Hashtable<>();
            // content is the visible text of the tapped suggestion row.
            ht.put("Tags", this.content);
            ht.put("APIFor", "GetBlogs");

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(ht);
        }

        protected String doInBackground(String... args) {

            String output = "";
            try {


                String urlString = MedicineMainActivity.TEST_API + "Blog";
                URL url = new URL(urlString);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                // Same endpoint as the other two tasks; this call is told apart by the PUT method
                // and the GetBlogs value.
                conn.setRequestMethod("PUT");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept", "application/json");

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(json);

                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                String line;
                Log.d("StartGetActivities", "Error:" + String.valueOf(System.currentTimeMillis()));
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    BufferedReader bReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = bReader.readLine()) != null) {
                        output = output + line;
                    }
                    bReader.close();

                }
                conn.disconnect();

            } catch (Exception e) {

                e.printStackTrace();
            }

            Log.d("EndGetActivities", "Error:" + String.valueOf(System.currentTimeMillis()));
            return output;
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);

            // The dialog is dismissed in every branch below, before any fallback redraw.
            if (!output.equalsIgnoreCase("")) {
                pdialogue.dismiss();

                Gson gson = new Gson();

                AddressResponse addressResponse = gson.fromJson(output, AddressResponse.class);
                ArrayList<ArticleEntity> articles = addressResponse.BlogsList;

                ArrayList<UserActivityEntity> searchedArticles=new ArrayList<>();
                if (articles.size() > 0) {

                    for(int i=0;i<articles.size();i++){

                        UserActivityEntity userActivityEntity=new UserActivityEntity();
                        userActivityEntity.ActivityType="ArticleActivity";
                        userActivityEntity.ActivityName = articles.get(i).BlogTitle;

                        userActivityEntity.ActivityDescription = articles.get(i).Body;
                        userActivityEntity.Option1Name = articles.get(i).ImagePath;
                        userActivityEntity.ActivityGuid = articles.get(i).BlogId;
                        userActivityEntity.Data1Name = articles.get(i).Tags;
                        userActivityEntity.ETA = articles.get(i).CreatedOnUtc;
                        userActivityEntity.OwnerName=articles.get(i).Author;
                        userActivityEntity.Data2Name=articles.get(i).BodyOverview;
                        userActivityEntity.Data3Name=articles.get(i).AllowComments;
                        userActivityEntity.Data3Name=articles.get(i).MetaDescription;
                        userActivityEntity.Data4Name=articles.get(i).MetaKeywords;
                        userActivityEntity.Data5Name=articles.get(i).MetaTitle;

                        // The stored copy with the same id supplies ActivityIcon, which the server
                        // result does not carry.
                        UserActivityEntity storedArticle = mainActivity.getArticleDetails(Articles.this, userActivityEntity.ActivityGuid);

                        if (storedArticle.ActivityIcon != null)
                            userActivityEntity.ActivityIcon = storedArticle.ActivityIcon;

                        searchedArticles.add(userActivityEntity);


                    }
                    // Only the adapter is replaced; allArticles still holds the full list for the
                    // cancel button.
                    articleAdapter = new ArticleListAdapter(Articles.this, searchedArticles);
                    articleList.setAdapter(articleAdapter);
                    articleAdapter.notifyDataSetChanged();


                } else {
                    // No matching articles: the full list is shown again.
                    if(pdialogue!=null) pdialogue.dismiss();
                    getAllArticleInfo();
                }

            }else{
                if(pdialogue!=null) pdialogue.dismiss();
                getAllArticleInfo();
            }
        }
    }


    //DelayEditTextSearch------------------
    public void editboxTypeStopDetect(final String text, long delay_time) {

        try {

            // A Timer runs its task on its own background thread, so runOnUiThread is needed
            // before views are touched or an AsyncTask is started.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            getItemList(text);
                        }
                    });
                }
            }, delay_time);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called on the UI thread once typing pauses; text of two or more characters starts a tag
     * lookup, and shorter text only clears the suggestions.
     */
    private void getItemList(String editBoxInput) {

        if (editBoxInput.length() >=2) {
            // Connectivity is checked again here, and the result is kept for the suggestion click
            // listener.
            isLive = mainActivity.isInternetConnected(Articles.this);
            if (isLive)
                new GetTagSearchedArticles(editBoxInput).execute();
            else
                Toast.makeText(Articles.this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();

        } else {
            mListView.setAdapter(null);
            searchListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches the tags that match the typed text and fills mListView with them, or with a single
     * fallback row. It uses its own dialog field, so the activity's shared pdialogue is not
     * touched.
     */
    private class GetTagSearchedArticles extends AsyncTask<String, String, String> {
        String articleTag = null;
        MedicineMainActivity mainActivity = null;
        ProgressDialog pdialogue;
        String jsonData = "";
        Activity activity;
        public boolean running = true;

        public GetTagSearchedArticles(String articleTag) {
            this.articleTag =articleTag;
            activity = Articles.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // The newly built dialog is never showing yet, so ProgressDialog.show always creates
            // and shows a second one, and the field ends up holding that shown dialog.
            pdialogue = new ProgressDialog(activity);
            if (!pdialogue.isShowing())
                pdialogue = ProgressDialog.show(activity, null, getResources().getString(R.string.searchingArticles));
            pdialogue.setCancelable(true);
        }

        @Override
        public String doInBackground(String... arg0) {

            String output = "";

            try {


                // Unlike the other two tasks, this one builds its request body on the background
                // thread.
                Hashtable<String, Object> ht = new Hashtable<String, Object>();
                ht.put("APIFor", "GetTags");
                ht.put("Tags", articleTag);

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                jsonData = gson.toJson(ht);

                String urlString = MedicineMainActivity.TEST_API + "Blog";
                URL url = new URL(urlString);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept",
                        "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonData);
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode sends the request and waits for the status.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        output = output + line;
                    }
                    br.close();
                }
                urlConnection.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // A failed call returns "", which passes this test. Gson parses "" to null, so
                // reading Tags throws, the inner catch sets wordList to null, and the fallback row
                // showing the typed tag is used.
                if (result != null && !result.equals("[]")) {


                    String s = result;
                    // Replaces every literal backslash-u0026 escape in the raw text with "&"
                    // before parsing, so tags with ampersands show as typed.
                    Pattern p = Pattern.compile("\\\\u0026");
                    Matcher m = p.matcher(s);
                    if (m.find())
                        s = m.replaceAll(Matcher.quoteReplacement("&"));

                    try {
                        Gson gson = new Gson();
                        AddressResponse addressResponse = gson.fromJson(s, AddressResponse.class);
                        wordList = new ArrayList<SearchMedicineEntity>();
                        // The suggestion list comes from the Tags field of the response.
                        wordList = addressResponse.Tags;

                    } catch (Exception e) {
                        e.printStackTrace();
                        wordList = null;
                    }
                }

                if(wordList!=null) {


                    // Matching tags are shown with SearchAdapter's boolean argument set to true.
                    if (wordList.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        searchListLayout.setVisibility(View.VISIBLE);
                        mListView.setAdapter(new SearchAdapter(Articles.this, wordList,true,null));
                    } else {
                        // No tags matched: a single row (the loop runs once) reads the
                        // noArticleFoundWith text followed by the quoted tag. The click listener
                        // recognises this row and does nothing.
                        wordList = new ArrayList<SearchMedicineEntity>();
                        SearchMedicineEntity entity = null;
                        // no tags found, show a single "not found" entry in the search list
                        for (int index = 0; index < 1; index++) {

                            entity = new SearchMedicineEntity();
                            if (index == 0)
                                entity.Tag = getResources().getString(R.string.noArticleFoundWith)+" '"+articleTag+"'";

                            wordList.add(entity);
                        }

                        SearchAdapter adapter = new SearchAdapter(Articles.this, wordList,false,articleTag);
                        mListView.setAdapter(adapter);
                        searchListLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.VISIBLE);
                    }

                }else{
                    // No usable tag list was received: the typed tag itself becomes the one row,
                    // so tapping it still searches articles for that text.
                    wordList = new ArrayList<SearchMedicineEntity>();
                    SearchMedicineEntity entity = null;

                    // no tag list received, show the typed tag in the search list
                    for (int index = 0; index < 1; index++) {
                        entity = new SearchMedicineEntity();
                        if (index == 0)
                            entity.Tag = articleTag;

                        wordList.add(entity);
                    }
                    SearchAdapter adapter = new SearchAdapter(Articles.this, wordList,false,searchedTextstring);
                    mListView.setAdapter(adapter);
                    searchListLayout.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                }

                // Closes the dialog after the list is updated; an exception earlier in the method
                // skips this line.
                pdialogue.dismiss();


            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }



}
