/*
 * Lets the user find a medicine by name and then opens the pill reminder screen for the chosen
 * product. Each text change cancels the pending timer, and two or more characters schedule
 * editboxTypeStopDetect, which after 600 ms calls getItemList on the UI thread. getItemList either
 * posts the text through SearchMedicine or, offline, lists the typed text as the only row.
 * SearchMedicine shows a progress dialog, ignores replies for text the user has since changed, and
 * fills the list with results or with a two-row "no medicine found" fallback. The timer,
 * searchedText, isSearchListMedClicked and wordList are shared between the watcher, the row click
 * handler and the network callback, and onBackPressed picks its destination from the extras read
 * in onCreate.
 */
package com.RalriMex;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.SearchAdapter;
import com.RalriMex.adapter.SearchAdapterRecent;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.MedicineDetails;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.SearchMedicineResponse;
import com.RalriMex.model.UserActivityEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Fields hold the views looked up in onCreate, the intent extras that are passed on to
 * PillReminder or used when going back, and the search state shared by the text watcher, the timer
 * and the network callback.
 */
public class SearchActivity extends AppCompatActivity {

	MaterialDesignIconsTextView cart;
	TextView cart_item_number;
	RelativeLayout cartLayout, bottomBarLayout, setreminderlayout;
	Button addMedicine_btn;
	private RelativeLayout backLauout;
	ImageButton cancelbutton;
	View devider;
	String substitutename[], MedicineName[], substituteq[];

	MedicineDetails medicinDatails;
	List<MedicineDetails> medicineDetailList;

	Button addButton;
	EditText mSearchField, mSearchField1;
	ListView mListView;
	RobotoTextView tv_list_header, searchResultsTV;
	RelativeLayout searchbar, searchListLayout, addMedicine, medicineLayout;
	private RelativeLayout recentSearchLAyout;
	private RobotoTextView titleTextV;
	private LinearLayout headerLayout;
	TextView search_btn, space, searchIcon, medicine_id;
	PagerAdapter adapter;
	private ImageView dropDownImage;
	/**
	 * Holds the pending debounce task. Each keystroke cancels it before editboxTypeStopDetect
	 * replaces it, so only the last pause in typing leads to a search.
	 */
	private Timer timer;

	String medicineType = null;
	RobotoTextView addtocartButton;
	ArrayList<ActivityEntity> medicineList;
	ImageView imageView;

	boolean isChatEnabled = false;
	Intent intent;
	/**
	 * Used in onCreate to parse activityJson and in SearchMedicine to turn the keyword map into
	 * the request body.
	 */
	Gson gson = null;
	MedicineMainActivity mainActivity;

	String userId = null;
	UserKeyDetails userKeyDetails = null;
	UserActivityEntity userActivity = null;
	ActivityEntity activityentity = null;
	String medicineJson = null;
	String selectedCircle = null;
	boolean getIsNewOrder = false;
	boolean isRefillFromOrderOptionActivity = false;
	boolean getisMyPrescriptions = false;
	boolean getIsRefillOrder = false;
	/**
	 * Read once in onCreate and never refreshed, so getItemList chooses between the online and
	 * offline paths from that snapshot.
	 */
	boolean isLive = false;
	boolean isFromDeleteActivity = false;
	String activityJson = null;
	/**
	 * When non-null, makes onBackPressed return to HomeScreen rather than checking for
	 * MyReminders.
	 */
	String activityGuid = null;
	/**
	 * Passed on to PillReminder and compared on back against "CirclePicker" and "MyReminders",
	 * ignoring case.
	 */
	String previousSceen = null;
	String userName = null;
	String ownerGuid = null, ownerName = null, medicineDetailListJson = null;

	String pillreminder = null;

	ArrayAdapter<String> adapterAutoComplete = null;

	String previousRefillOrderGuid = null;
	String selectedAutoCoompleteText = null;
	String medcineDescription = null;
	String refillMedName = null;
	String refillMedType = null;
	ProgressDialog pdialogue;

	int cartCount = 0;
	/**
	 * Latest text in the search field. The row click handler uses it to recognise the "no medicine
	 * found" placeholder row.
	 */
	String searchedText = null;
	boolean isRalrimexActive = true;
	public static int mNotificationsCount;
	boolean IsFromHomeScreen;

	static ArrayList<HashMap<String, String>> arrayList;
	static HashMap<String, String> map;


	/**
	 * Finds the views and hides the cart, bottom bar and recent-search parts. It then loads the
	 * stored user key and reads the extras before wiring the list click and text watcher.
	 * getTokenFromDb must return a non-null value, because getUserid is called on it straight
	 * away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescription_medicine_new);


		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);


		getSupportActionBar().setElevation(0);
		Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		cartLayout = findViewById(R.id.cartLayout);
		cartLayout.setVisibility(View.GONE);
		addtocartButton = findViewById(R.id.addtocart);
		addtocartButton.setVisibility(View.GONE);
		cart = findViewById(R.id.cart);
		imageView = findViewById(R.id.imageView);

		cart_item_number = findViewById(R.id.cart_item_number);
		setreminderlayout = findViewById(R.id.setreminderlayout);
		setreminderlayout.setVisibility(View.VISIBLE);
		cart_item_number.setVisibility(View.INVISIBLE);
		bottomBarLayout = findViewById(R.id.bottomBarLayout);
		bottomBarLayout.setVisibility(View.GONE);
		cart.setVisibility(View.GONE);


		devider = findViewById(R.id.devider);

		dropDownImage = findViewById(R.id.showSpinnerButon);
		dropDownImage.setVisibility(View.GONE);

		backLauout = findViewById(R.id.backLayout);
		titleTextV = findViewById(R.id.toolbar_title);
		titleTextV.setText(R.string.pillreminder);
		tv_list_header = findViewById(R.id.list_header_social_day);
		searchResultsTV = findViewById(R.id.tv_recentSeazrches);


		headerLayout = findViewById(R.id.header);

		mSearchField = findViewById(R.id.search_field_editT);


		searchbar = findViewById(R.id.linear_searchbar);
		mListView = findViewById(R.id.list_view);
		searchListLayout = findViewById(R.id.searchListLayout);
		recentSearchLAyout = findViewById(R.id.recentSearchLAyout);
		recentSearchLAyout.setVisibility(View.GONE);
		// Created with new rather than launched as an activity. It is used only for its helpers:
		// connectivity, the stored token, analytics events and the local search.
		mainActivity = new MedicineMainActivity();
		isLive = mainActivity.isInternetConnected(SearchActivity.this);
		userKeyDetails = mainActivity.getTokenFromDb(SearchActivity.this);
		userId = userKeyDetails.getUserid();
		userName = userKeyDetails.getNickname();


		Intent intent = getIntent();
		activityJson = intent.getStringExtra(getString(R.string.activityJson));

		gson = new Gson();
		pdialogue = new ProgressDialog(this);
		// Shown by SearchMedicine while a search runs.
		pdialogue.setMessage(getResources().getString(R.string.searchingProduct));
		pdialogue.setCancelable(true);
		// A missing activityJson extra gives null here, because Gson returns null for a null
		// string.
		activityentity = gson.fromJson(activityJson, ActivityEntity.class);
		previousSceen = intent.getStringExtra(getString(R.string.previousScreen));
		isChatEnabled = intent.getBooleanExtra("isChatEnabled", false);
		ownerGuid = intent.getStringExtra("ownerGuid");
		ownerName = intent.getStringExtra("ownerName");
		pillreminder = intent.getStringExtra("PillReminderId");
		IsFromHomeScreen = intent.getBooleanExtra("fromHomeScreen", false);
		getSupportActionBar().setTitle(getString(R.string.pillreminder));
		// The header appears only when an owner is passed in, for example with ownerName "Dad" it
		// reads as the setting_reminder text followed by " 'Dad'".
		if (ownerGuid != null) {
			headerLayout.setVisibility(View.VISIBLE);
			tv_list_header.setText(getString(R.string.setting_reminder) + " '" + ownerName + "'");
		}


		// Only warns. The screen still opens and searches take the offline branch in getItemList.
		if (!isLive) {
			Toast.makeText(this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
		}


		backLauout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Reads the name and manufacturer back from the tapped row's views instead of from the
		// adapter's data.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//after item click call Next activity
				String item_name = ((TextView) view.findViewById(R.id.search_text)).getText().toString();
				String item_manufacturer = ((TextView) view.findViewById(R.id.manufacturerName)).getText().toString();
				((TextView) view.findViewById(R.id.productId)).getText().toString();
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);

					// Skips empty rows and the placeholder row built from noMedicineFoundWith and
					// searchedText. For example, typing "ab" with no hits gives a row
					// "<noMedicineFoundWith> 'ab'" that does nothing, while the second row "ab"
					// opens PillReminder with the typed name.
					if (item_name != null && !item_name.equalsIgnoreCase("") && !item_name.equalsIgnoreCase(getResources().getString(R.string.noMedicineFoundWith) + " " + "'" + searchedText + "'")) {
						// Cancels any pending search. Setting isSearchListMedClicked makes the
						// next onTextChanged hide the list instead of scheduling a new search; the
						// flag is set only when a timer exists.
						if (timer != null) {
							timer.cancel();
							timer.purge();
							isSearchListMedClicked = true;
						}
						Intent intent = new Intent(SearchActivity.this, PillReminder.class);
						intent.putExtra(getString(R.string.pillName), item_name);
						intent.putExtra("PillType", medicineType);
						intent.putExtra("PillManufacturer", item_manufacturer);
						intent.putExtra("ownerGuid", ownerGuid);
						intent.putExtra("ownerName", ownerName);
						intent.putExtra("isChatEnabled", isChatEnabled);
						intent.putExtra(getString(R.string.previousScreen), previousSceen);
						// Applies the forward slide animation, matching the back animation used in
						// onBackPressed.
						Bundle bundle = ActivityOptions.makeCustomAnimation(SearchActivity.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
						startActivity(intent, bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Only onTextChanged does any work. The other two callbacks are required by TextWatcher
		// and are left empty.
		mSearchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				try {
					// Reads the field itself rather than the s argument and stores the text so the
					// click handler can match the placeholder row.
					String text = mSearchField.getText().toString();
					searchedText = text;

					// Cancelling before any branch runs ensures a shorter text, or a change that
					// follows a tap on the list, cannot still fire the previous search.
					if (timer != null) {
						timer.cancel();
					}
					// Fewer than two characters, or the change straight after a list tap, hides
					// the list and clears its adapter. For example, "a" hides the list, while "as"
					// schedules a search 600 ms later.
					if (!isSearchListMedClicked && text.length() >= 2) {
						editboxTypeStopDetect(text, 600);
					} else {
						recentSearchLAyout.setVisibility(View.GONE);
						searchListLayout.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						mListView.setAdapter(null);
					}
					// The flag suppresses only one change. It is reset every time, so the next
					// keystroke searches normally.
					isSearchListMedClicked = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Schedules a single search for searchText after DELAY milliseconds on a new Timer thread,
	 * then moves to the UI thread because getItemList touches views and dialogs. This method
	 * overwrites the timer field without cancelling it, so callers cancel the previous timer
	 * first, as onTextChanged does.
	 */
	public void editboxTypeStopDetect(final String searchText, long DELAY) {
		try {


			timer = new Timer();
			timer.schedule(
					new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getItemList(searchText);
								}
							});
						}
					},
					DELAY
			);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Checks the two-character minimum again, then runs the network search. When offline, it shows
	 * one row holding the typed text so the user can still pick it by name.
	 */
	private void getItemList(String text) {
		try {
			long start = System.currentTimeMillis();
			if (text.length() >= 2) {
				if (isLive) {
					SearchMedicine(text);
				} else {
					new ArrayList<>();
					Toast.makeText(SearchActivity.this, getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
					// The offline row passes the text as the adapter's last argument, the same way
					// the online fallback rows do.
					ArrayList<SearchMedicineEntity> offlineList = new ArrayList<SearchMedicineEntity>();
					SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();
					searchMedicineEntity.Name = text;
					offlineList.add(searchMedicineEntity);
					SearchAdapterRecent adapter = new SearchAdapterRecent(SearchActivity.this, offlineList, false, text);
					mListView.setAdapter(adapter);
					searchListLayout.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.VISIBLE);

				}
				long end = System.currentTimeMillis();
				end = end - start;
			} else {
				recentSearchLAyout.setVisibility(View.GONE);
				searchListLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mListView.setAdapter(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends any queued Analytics hits when the screen is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Get the Analytics instance
		GoogleAnalytics ga = GoogleAnalytics.getInstance(getBaseContext());
		// Call this once to dispatch any queued hits immediately.
		ga.dispatchLocalHits();


	}

	/**
	 * Logs the search-medicines event on every resume, including when returning from PillReminder.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mainActivity.appsFlyerEvents(this, getResources().getString(R.string.event_search_medicines));


	}

	/**
	 * The toolbar's home arrow takes the same route as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;


		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Hides the keyboard first. A back press while the result list is showing only hides the list;
	 * otherwise it starts the next screen with the back animation instead of calling super.
	 */
	@Override
	public void onBackPressed() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
		}

		if (searchListLayout.getVisibility() == View.VISIBLE) {
			searchListLayout.setVisibility(View.GONE);
		} else {
			// The destination depends on the extras. With activityGuid set, "CirclePicker" leads
			// to a plain HomeScreen, and any other screen leads to HomeScreen at position 2 with
			// the guid and chat flag. Without activityGuid, "MyReminders" leads to MyReminders and
			// anything else to HomeScreen.
			if (activityGuid!=null){
				if (previousSceen!=null && previousSceen.equalsIgnoreCase("CirclePicker")){
					intent = new Intent(this, HomeScreen.class);
				}else {
					intent = new Intent(this, HomeScreen.class);
					intent.putExtra("setPosition", 2);
					intent.putExtra("ActivityGuid", activityGuid);
					intent.putExtra("isChatEnabled", isChatEnabled);
				}
			}else {
				if (previousSceen!=null && previousSceen.equalsIgnoreCase("MyReminders")){
					intent = new Intent(this, MyReminders.class);
				}else {
					intent = new Intent(this, HomeScreen.class);
				}
			}

			Bundle bundle = ActivityOptions.makeCustomAnimation(this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
			startActivity(intent, bundle);
		}
	}

	/**
	 * Returns true without inflating anything, so the toolbar shows no menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Hides the keyboard when a finger lifts or moves outside the focused EditText. WebView inputs
	 * are excluded by their class name.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		if (v != null &&
				(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
				v instanceof EditText &&
				!v.getClass().getName().startsWith("android.webkit.")) {
			int scrcoords[] = new int[2];
			v.getLocationOnScreen(scrcoords);
			// Converts the screen point into the coordinate space of the view's parent so it can
			// be compared with getLeft through getBottom. For example, with the view at screen x
			// 100, left 20 and a raw touch at 90, x = 90 + 20 - 100 = 10, which is less than 20
			// and therefore outside.
			float x = ev.getRawX() + v.getLeft() - scrcoords[0];
			float y = ev.getRawY() + v.getTop() - scrcoords[1];

			if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
				((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getWindow().getDecorView().getApplicationWindowToken(), 0);
		}
		// The event is always passed on, so hiding the keyboard never consumes a touch.
		return super.dispatchTouchEvent(ev);
	}


	/**
	 * Local search through mainActivity.GetSearchMedicine, shown with SearchAdapterRecent. It
	 * follows the same two-character rule and the same two-row fallback as the network path.
	 */
	private void getMedList(String text) {
		try {
			if (text.length() >= 2) {
				ArrayList<String> medicineList = new ArrayList<String>();
				ArrayList<SearchMedicineEntity> list = mainActivity.GetSearchMedicine(this, text);

				if (list != null) {
					if (list.size() > 0) {
						searchListLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);

						SearchAdapterRecent adapter = new SearchAdapterRecent(this, list, false, null);
						mListView.setAdapter(adapter);
					} else {
						// An empty result becomes two rows: the no-match message, which the click
						// handler ignores, and the typed text, which can still be chosen.
						ArrayList<SearchMedicineEntity> mArrayList = new ArrayList<SearchMedicineEntity>();

						for (int i = 0; i < 2; i++) {
							SearchMedicineEntity mSearchMedicineEntity = new SearchMedicineEntity();
							if (i == 0) {
								mSearchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " " + "'" + text + "'";
							} else if (i == 1) {
								mSearchMedicineEntity.Name = text;
							}

							mArrayList.add(mSearchMedicineEntity);
						}
						SearchAdapterRecent adapter = new SearchAdapterRecent(this, mArrayList, false, text);
						mListView.setAdapter(adapter);
						searchListLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					// A null list from the local search gets the same two-row fallback as an empty
					// one.
					ArrayList<SearchMedicineEntity> mArrayList = new ArrayList<SearchMedicineEntity>();


						for (int i = 0; i < 2; i++) {
							SearchMedicineEntity mSearchMedicineEntity = new SearchMedicineEntity();
							if (i == 0) {
								mSearchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " " + "'" + text + "'";
							} else if (i == 1) {
								mSearchMedicineEntity.Name = text;
							}

							mArrayList.add(mSearchMedicineEntity);
						}
						SearchAdapterRecent adapter = new SearchAdapterRecent(this, mArrayList, false, text);
						mListView.setAdapter(adapter);
						searchListLayout.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);

				}
			} else {
				recentSearchLAyout.setVisibility(View.GONE);
				searchListLayout.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mListView.setAdapter(null);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
	/**
	 * Set by the row click handler, and read and cleared by onTextChanged, so the text change
	 * caused by a selection does not search again.
	 */
	boolean isSearchListMedClicked = false;

	/**
	 * Posts the keywords to TEST_API + "SerachMedicine" on an io thread and handles the reply on
	 * the main thread. The dialog shown here is dismissed when the reply is stale, reports a
	 * non-Success status, yields results or throws while parsing, and on network errors.
	 */
	public void SearchMedicine(final String medicinedName) {
		try {
			pdialogue.show();
			// Builds {"Keywords": name} via a map, Gson and JSONObject. A null name would throw
			// from Hashtable.put and land in the outer catch.
			Map<String, String> map = new Hashtable<String, String>();
			map.put("Keywords", medicinedName);
			String requestJsonString = gson.toJson(map);
			JSONObject jObject = new JSONObject(requestJsonString);

			Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "SerachMedicine")
					.addJSONObjectBody(jObject)
					.addHeaders("Content-type", "application/json")
					.build()
					.getJSONObjectObservable()
					.subscribeOn(Schedulers.io())
					.debounce(1300, TimeUnit.MILLISECONDS)
					.distinctUntilChanged()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<JSONObject>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(JSONObject jsonObject) {
							// Drops a reply whose query no longer matches the field text. For
							// example, a reply for "para" that arrives after the user has typed
							// "parac" cannot overwrite the list for the newer text.
							if (jsonObject != null && !medicinedName.equals(mSearchField.getText().toString())) {
								if (pdialogue != null) {
									pdialogue.dismiss();
								}
								return;
							}
							try {
								if (jsonObject != null) {
									Gson gson = new GsonBuilder().disableHtmlEscaping().create();
									SearchMedicineResponse searchMedicineResponse = gson.fromJson(jsonObject.toString(), SearchMedicineResponse.class);
									// A non-Success status closes the dialog and shows the error
									// toast. A null Status throws, and the outer catch does the same.
									if (StringUtils.isBlank(jsonObject.toString())) {
										return;
									}
									if (!searchMedicineResponse.Status.equalsIgnoreCase("Success")) {
										if (pdialogue != null) {
											pdialogue.dismiss();
										}
										Toast.makeText(SearchActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
										return;
									}
									if (pdialogue != null) {
										pdialogue.dismiss();
									}
									try {
										wordList = new ArrayList<SearchMedicineEntity>();

										wordList = searchMedicineResponse.Response;
										if (wordList != null) {
											// Results replace the reminder layout. The adapter
											// gets null as its last argument here, while the
											// fallback rows pass the query.
											if (wordList.size() > 0) {
												searchListLayout.setVisibility(View.VISIBLE);
												setreminderlayout.setVisibility(View.GONE);
												mListView.setVisibility(View.VISIBLE);

												SearchAdapter adapter = new SearchAdapter(SearchActivity.this, wordList, false, null);
												mListView.setAdapter(adapter);

											} else {
												// An empty Response becomes the same two rows as the
												// local search: the no-match message, then the query
												// itself so it can still be picked.
												wordList = new ArrayList<SearchMedicineEntity>();


												for (int i = 0; i < 2; i++) {
													SearchMedicineEntity mSearchMedicineEntity = new SearchMedicineEntity();
													if (i == 0) {
														mSearchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " " + "'" + medicinedName + "'";
													} else if (i == 1) {
														mSearchMedicineEntity.Name = medicinedName;
													}

													wordList.add(mSearchMedicineEntity);
												}
												SearchAdapter adapter = new SearchAdapter(SearchActivity.this, wordList, false, medicinedName);
												mListView.setAdapter(adapter);
												searchListLayout.setVisibility(View.VISIBLE);
												mListView.setVisibility(View.VISIBLE);
												setreminderlayout.setVisibility(View.GONE);

											}
										} else {
											// A missing Response list gets the same two-row
											// fallback as an empty one.
											wordList = new ArrayList<SearchMedicineEntity>();


											for (int i = 0; i < 2; i++) {
												SearchMedicineEntity mSearchMedicineEntity = new SearchMedicineEntity();
												if (i == 0) {
													mSearchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " " + "'" + medicinedName + "'";
												} else if (i == 1) {
													mSearchMedicineEntity.Name = medicinedName;
												}

												wordList.add(mSearchMedicineEntity);
											}
											SearchAdapter adapter = new SearchAdapter(SearchActivity.this, wordList, false, medicinedName);
											mListView.setAdapter(adapter);
											searchListLayout.setVisibility(View.VISIBLE);
											mListView.setVisibility(View.VISIBLE);

										}


									} catch (Exception e) {
										e.printStackTrace();

									}


								}
							} catch (Exception e) {
								if (pdialogue != null) {
									pdialogue.dismiss();
								}
								Toast.makeText(SearchActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
								e.printStackTrace();

							}

						}

						// Network errors close the dialog and show the error toast; the list is
						// left as it is.
						@Override
						public void onError(Throwable e) {
							e.getMessage();
							if (pdialogue != null) {
								pdialogue.dismiss();
							}
							Toast.makeText(SearchActivity.this, "Sorry something went wrong..", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete() {

						}
					});


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Most recent list given to the adapter, replaced on every handled reply.
	 */
	ArrayList<SearchMedicineEntity> wordList;


	/**
	 * Background search that posts the keywords with HttpURLConnection off the UI thread.
	 * onPostExecute then fills the list from the productModel field instead of Response, using the
	 * same fallback rows.
	 */
	private class GetSearchedMedicinesName extends AsyncTask<String, String, String> {

		Activity mActivity;
		String medicinedName = null;
		MedicineMainActivity mainActivity = null;
		ArrayList<SearchMedicineEntity> wordList;
		String jsonData = "";
		public boolean running = true;

		public GetSearchedMedicinesName(String text) {
			this.medicinedName = text;
			mActivity = SearchActivity.this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Returns the whole response body as a single string with line breaks removed. It returns
		 * an empty string on failure.
		 */
		@Override
		public String doInBackground(String... urls) {
			String output = "";
			try {
				String medcineName = medicinedName;

				// Spaces are percent-encoded before JSON encoding, for example "vitamin c" is sent
				// as "vitamin%20c".
				if (medicinedName.contains(" ")) {
					medcineName = medicinedName.replaceAll(" ", "%20");
				}

				SearchMedicineEntity searchMedicineEntity = new SearchMedicineEntity();

				searchMedicineEntity.Keywords = medcineName;
				Gson gson = new Gson();
				jsonData = gson.toJson(searchMedicineEntity);
				URL url = new URL(MedicineMainActivity.TEST_API + "SerachMedicine");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Both connecting and reading give up after 15 seconds. The resulting exception is
				// caught below, and an empty string is returned.
				conn.setReadTimeout(15000 /*milliseconds*/);
				conn.setConnectTimeout(15000 /* milliseconds */);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Accept", "application/json");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

				writer.write(jsonData);
				writer.flush();
				writer.close();
				os.close();

				// read the response body
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line = null;
					while ((line = br.readLine()) != null) {
						output += line;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return output;
		}

		@Override
		protected void onPostExecute(String output) {
			try {
				// Parsing is skipped only for a null body or a literal empty JSON array "[]". The
				// dialog is still dismissed below.
				if (output != null && !output.equals("[]")) {
					String input = output;
					// Replaces every literal backslash-u-0026 sequence in the body with an
					// ampersand before Gson parses it.
					Pattern regex = Pattern.compile("\\\\u0026");
					Matcher matcher = regex.matcher(input);
					if (matcher.find()) {
						input = matcher.replaceAll("&");
						output = input;
					}
					SearchMedicineResponse searchMedicineResponse = null;
					try {
						Gson gson = new Gson();
						searchMedicineResponse = gson.fromJson(output, SearchMedicineResponse.class);
						wordList = new ArrayList<SearchMedicineEntity>();


						wordList = searchMedicineResponse.productModel;
						if (wordList != null) {
							// Results hide the reminder layout and use a SearchAdapter with no
							// query, the same as the Rx path.
							if (wordList.size() > 0) {
								searchListLayout.setVisibility(View.VISIBLE);
								setreminderlayout.setVisibility(View.GONE);
								mListView.setVisibility(View.VISIBLE);

								SearchAdapter adapter = new SearchAdapter(SearchActivity.this, wordList, false, null);
								mListView.setAdapter(adapter);

							} else {
								// An empty productModel gets the two-row fallback built from this
								// task's own query.
								wordList = new ArrayList<SearchMedicineEntity>();


								for (int i = 0; i < 2; i++) {
									SearchMedicineEntity mSearchMedicineEntity = new SearchMedicineEntity();
									if (i == 0) {
										mSearchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " " + "'" + medicinedName + "'";
									} else if (i == 1) {
										mSearchMedicineEntity.Name = medicinedName;
									}

									wordList.add(mSearchMedicineEntity);
								}
								SearchAdapter adapter = new SearchAdapter(SearchActivity.this, wordList, false, medicinedName);
								mListView.setAdapter(adapter);
								searchListLayout.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.VISIBLE);
								setreminderlayout.setVisibility(View.GONE);

							}
						} else {
							// A null productModel gets the same two rows.
							wordList = new ArrayList<SearchMedicineEntity>();


							for (int i = 0; i < 2; i++) {
								SearchMedicineEntity mSearchMedicineEntity = new SearchMedicineEntity();
								if (i == 0) {
									mSearchMedicineEntity.Name = getResources().getString(R.string.noMedicineFoundWith) + " " + "'" + medicinedName + "'";
								} else if (i == 1) {
									mSearchMedicineEntity.Name = medicinedName;
								}

								wordList.add(mSearchMedicineEntity);
							}
							SearchAdapter adapter = new SearchAdapter(SearchActivity.this, wordList, false, medicinedName);
							mListView.setAdapter(adapter);
							searchListLayout.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.VISIBLE);

						}


					} catch (Exception e) {
						e.printStackTrace();

					}


				}

				// Runs after every branch, including a parse failure caught above, so the dialog
				// closes whether or not the list changed.
				pdialogue.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


	}

}
