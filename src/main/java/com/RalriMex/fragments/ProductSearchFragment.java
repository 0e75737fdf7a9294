/*
 * Lets the user search for a medicine, pick one result, choose how many strips to buy and add it
 * to the current order's cart. Typing schedules a delayed search through a Timer; loadProducts
 * then requests pages of ten results on a background thread via getAllProducts, whose main-thread
 * callback appends to wordList and posts updateRunnable to refresh the grid, and scrolling to the
 * end asks for the next page. Tapping a result, a related product or a recent search shows a
 * progress dialog and fetches full details with loadDetailsInBackground, which saveDetailslocally
 * maps into an OrderItemEntity for addPills to render as the single detail card. The card's
 * buttons save the item through saveItemToLocalDb and saveMedicineLocally into the local order
 * tables and refresh the cart badge. manageLayout switches which one of the recent-search,
 * result-list and detail-card sections is visible.
 */
package com.RalriMex.fragments;

import Operations.GetMedicineDescriptionsFromAzure;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.RalriMex.CartDetails;
import com.RalriMex.ChoosePharmacy;
import com.RalriMex.FlipTabLayoutActivity;
import com.RalriMex.HomeScreen;
import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.MaterialDesignIconsTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.NewUi.SearchAdapter;
import com.RalriMex.PickMediaActivity;
import com.RalriMex.R;
import com.RalriMex.ReOrder;
import com.RalriMex.adapter.ItemClickSupport;
import com.RalriMex.adapter.SearchAdapterRecent;
import com.RalriMex.adapter.SearchRecyclerViewAdapter;
import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.model.ActivityEntity;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.MedicineDetails;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.PinCodeUserEntity;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.SearchMedicineResponse;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Must be hosted by FlipTabLayoutActivity: updateCount, the cart buttons and quick order all cast
 * getActivity() to it. Many view fields below are reassigned each time a detail card is built, so
 * they always refer to the newest card.
 */
public class ProductSearchFragment extends Fragment{
    private static final String EXTRA_TEXT  = "text";

    RelativeLayout medicineLayout;
    RelativeLayout addMedicine;
    Geocoder geocoder;
    GoogleMap googleMap;
    ImageButton done;
    PagerAdapter adapter;
    RelativeLayout cartLayout;
    LatLng coordinate;
    RobotoTextView no_med_found;
    TextView medDisc;
    TextView medType;
    TextView name;
    List<Address> addresses;
    ProgressDialog pdialogue;
    ImageButton cancelbutton;
    List<MedicineDetails> medicineDetailList;
    TextView mrp;
    TextView mrpToShow;
    TextView search_btn;
    TextView medicine_id;
    ArrayList<OrderItemEntity> medicineList;
    TextView item_number;
    boolean IsFromHomeScreen;
    boolean ShowPharmacyList;
    FontelloIconTextView cancelSearch;
    RobotoTextView tv_list_header;
    LinearLayout headerLayout;
    /**
     * The progress dialog of the most recent detail fetch; each click replaces it with a new one.
     */
    Dialog dialog;
    ArrayList<AddAdressEntity> UserAddressList;

    /**
     * Created on the main thread at the start of each new search (page 0) in loadProducts;
     * getAllProducts posts updateRunnable through it so the grid refresh runs on that thread.
     */
    private Handler myHandler;

    TextView searchIcon;
    RobotoTextView discountValue;
    RelativeLayout bottomBarLayout;
    /**
     * Pending delayed search. A new Timer replaces it on each scheduling, and it is cancelled on
     * every keystroke, when a result is picked and in onDestroyView, so only text left unchanged
     * for 600 ms is searched.
     */
    private Timer timer;
    List<PinCodeUserEntity> pinCodeVendorList;
    ListView search_list_view;
    RobotoTextView addtocartButton;
    RelativeLayout quickOrderLayout;
    RelativeLayout searchbar;
    LinearLayout searchbar1;
    RelativeLayout addtocartLayout;
    TextView space;
    private View rootView;
    MedicineDetails medicinDatails;
    ProgressBar progress_loading;
    /**
     * Holds the detail card for the chosen medicine; addPills clears it before adding, so it has
     * at most one child, which is what the duplicate-name check in the recent-search click
     * compares against.
     */
    LinearLayout layout;
    TextView description;
    TextView txt_manufacturerName;
    TextView txt_productId;
    ImageButton addTocart;
    TextView txt_tabs;
    String maxDiscountStr;
    GridView mListView;
    ListView search_list_view_first;
    Button addMedicine_btn;
    String[] MedicineName;
    private String vendorJson;
    Button addButton;
    RelativeLayout searchListLayout;
    RelativeLayout locationLayout;
    RelativeLayout searchLineListAyout;
    RelativeLayout recentSearchLAyout;
    EditText mSearchField;
    EditText mSearchField1;
    TextView colorCode;
  /**
   * Category and manufacturer lists of the last product parsed by saveDetailslocally;
   * saveMedicineLocally serializes them to JSON into the saved item's CategoryId and
   * ManufacturerId.
   */
  ArrayList<MedicinePriceDetails> CategoryList;
  ArrayList<MedicinePriceDetails> ManufacturerList;



    String AppThemeColor = null;
    String pillName = null;
    String pillDetails = null;
    MaterialDesignIconsTextView cartButton;
    String previousScreen = null;
    String pillPrice = null;
    int num = 0;
    private String TAG = "PrescriptionMedicine";
    String substituteq[];
    String substitutename[];
    StringBuilder medicineNameList = new StringBuilder();
    StringBuilder medNamelist = new StringBuilder();
    private static final String MyPREFERENCES = null;
    private TextView titleTextV;
    boolean getIsNewOrder = false;
    boolean isRefillFromOrderOptionActivity = false;
    boolean getisMyPrescriptions = false;
    boolean getIsRefillOrder = false;
    boolean isLive = false;
    boolean isFromDeleteActivity = false;

    /**
     * Constructed directly in onCreateView and used only as a holder of helper methods (token
     * lookup, local order queries, cart saves); it is never started as an activity.
     */
    MedicineMainActivity mainActivity;
    String activityJson = null;
    ActivityEntity activityentity = null;
    Gson gson = null;
    String activityGuid = null;
    String userId = null;
    String userName = null;
    UserKeyDetails userKeyDetails = null;
    String ownerGuid = null;
    String ownerName = null;
    ArrayAdapter<String> adapterAutoComplete = null;
    /**
     * At start-up it holds the recent searches; afterwards it is the growing list of paged search
     * results, cleared by loadProducts for each new search and extended by getAllProducts for each
     * page.
     */
    ArrayList<SearchMedicineEntity> wordList = null;

    String previousRefillOrderGuid = null;
    String selectedAutoCoompleteText = null;
    String medcineDescription = null;
    String refillMedName = null;
    String refillMedType = null;
    public static int mNotificationsCount;
    /**
     * Number shown on the cart badge; starts at 0 with each new fragment and is incremented only
     * when saveItemToLocalDb adds an item not already in the order.
     */
    int cartCount = 0;
    private PickMediaActivity pickMediaActivity;
    /**
     * Latest text of the search field, updated after every edit; used in the no-result message and
     * compared against clicked names so that message row is not treated as a medicine.
     */
    String searchedText = null;
    String filepath = null;
    String previousOrderId = null;
    /**
     * Set by checkIfPrescriptive when the order holds an item of type "1"; quick order resets it
     * to false.
     */
    boolean isPrescriptive = false;
    boolean isGPSEnabled = false;
    String detailAddress = null;
    String CityName = null;
    String getlocation = null;
    String currentDeviceLocation = null;
    String productId = null;
    String medicineDetailListJson = null;
    String googlePinCode = null;
    double Latitude = 0;
    double Longitude = 0;
    String getpinCode = null;
    SharedPreferences app_preference = null;
    private boolean isRalrimexActive = true;
    private boolean addVendor = false;
    private String currentLocationPincode;
    BookMEDSDBHelper db = null;
    String mtxt_stripsCount = null;
    /**
     * Set when a result is picked while a search timer exists, so the next text change (the field
     * being cleared by saveDetailslocally) does not schedule a new search; onTextChanged resets it
     * after that one change.
     */
    boolean isSearchListMedClicked = false;
    /**
     * Page to request next; 0 means a new search. getAllProducts increments it after each parsed
     * response.
     */
    public int currentPage = 0;
    /**
     * Set when a page comes back empty; stops the scroll listener from requesting more until the
     * next new search clears it.
     */
    private boolean endOfProducts = false;
    /**
     * Grid refresh built by loadProducts and posted by getAllProducts once a page has been merged
     * into wordList.
     */
    private Runnable updateRunnable;
    /**
     * End position that already triggered a page load, so repeated scroll callbacks at the same
     * bottom position request only one page.
     */
    private int lastItem= 0;
    /**
     * Reused across pages of one search so appended rows only need a notify; replaced by a new
     * adapter for each new search.
     */
    SearchAdapter searchAdapter = null;
    /**
     * Query actually sent to the server, fixed when a search starts so later pages of the same
     * search use the same term even if the field changes meanwhile.
     */
    private String searchedString = "";
    /**
     * True while a page is being loaded by scrolling; tells the callbacks to keep the existing
     * list and adapter instead of starting over.
     */
    boolean isOnscroll = false;

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = layoutInflater.inflate(R.layout.prescription_medicine, viewgroup, false);
        gson = new Gson();
        headerLayout = view.findViewById(R.id.header);
        layout = view.findViewById(R.id.layout);
        cartButton = view.findViewById(R.id.cart);
        searchbar = view.findViewById(R.id.linear_searchbar);
        item_number = view.findViewById(R.id.cart_item_number);
        cartLayout = view.findViewById(R.id.cartLayout);
        mSearchField = view.findViewById(R.id.search_field_editT);
        mListView = view.findViewById(R.id.list_view);
        bottomBarLayout = view.findViewById(R.id.bottomBarLayout);
        no_med_found = view.findViewById(R.id.no_med_found);
        addtocartButton = view.findViewById(R.id.addtocart);
        quickOrderLayout = view.findViewById(R.id.quickOrderLayout);
        addtocartLayout = view.findViewById(R.id.addtocartLayout);
        search_list_view = view.findViewById(R.id.search_list_view);
        cancelSearch = view.findViewById(R.id.cancelSearch);
        progress_loading = view.findViewById(R.id.progress_loading);
        search_list_view_first = view.findViewById(R.id.search_list_view_first);
        searchLineListAyout = view.findViewById(R.id.searchLineListAyout);
        searchListLayout = view.findViewById(R.id.searchListLayout);
        recentSearchLAyout = view.findViewById(R.id.recentSearchLAyout);
        MedicineName = (new String[] {
                getString(R.string.Acetaminophen),getString(R.string.paracitamol), getString(R.string.Crocin), getString(R.string.Gelusil), getString(R.string.Rantac),
                getString(R.string.Gemer)
        });
        medicineNameList = new StringBuilder();
        mainActivity = new MedicineMainActivity();
        MedicineMainActivity medicinemainactivity = mainActivity;
        // isInternetConnected is static, so the connection check does not depend on the helper
        // instance.
        isLive = MedicineMainActivity.isInternetConnected(getActivity());
        medicineDetailList = new ArrayList();
        // The logged-in user's token record from the local database supplies the user id and
        // nickname.
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());
        userId = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();
        db = new BookMEDSDBHelper(getActivity());
        pinCodeVendorList = new ArrayList();
        pdialogue = new ProgressDialog(getActivity());
        // When the order is placed for another owner, a header names that owner.
        if(ownerGuid != null)
        {
            headerLayout.setVisibility(View.VISIBLE);
            tv_list_header.setText((new StringBuilder()).append(getString(R.string.placing_order)).append(" '").append(ownerName).append("'").toString());
        }
        // Recent searches come from the local database; addPills records every medicine it
        // displays there through addUpdateRecentSearch.
        wordList = db.getRecentSearchs(getActivity());
        if(wordList.size() > 0)
        {
            search_list_view.setVisibility(View.VISIBLE);
            recentSearchLAyout.setVisibility(View.VISIBLE);
            // The adapter receives a copy, so clearing wordList for a new search in loadProducts
            // leaves the recent list intact.
            search_list_view.setAdapter(new SearchAdapterRecent(getActivity(), new ArrayList<SearchMedicineEntity>(wordList), false, null));
        } else
        {
            search_list_view.setVisibility(View.GONE);
            recentSearchLAyout.setVisibility(View.GONE);
        }

        try
        {
            // Clearing the text fires onTextChanged, which cancels any pending search timer.
            cancelSearch.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view1)
                {
                    mSearchField.setText("");
                    cancelSearch.setVisibility(View.GONE);
                }
            });
            // Tapping a recent search fetches its details, or adds it from name and id when
            // offline, unless the same medicine is already shown on the card.
            search_list_view.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView adapterview, View view1, int i, long l)
                {
                    @SuppressWarnings("ResourceType")
                    RelativeLayout medicinelistitem = view1.findViewById(R.id.relative_full);
                    // Name, product id and price are read back from the row's views, so the
                    // recent-search row layout must contain these ids with relative_full as a
                    // RelativeLayout; these reads sit outside the try, so a mismatch throws out of
                    // the click.
                    String pName = ((RobotoTextView)medicinelistitem.findViewById(R.id.search_text)).getText().toString();
                    String pId = ((TextView)view1.findViewById(R.id.productId)).getText().toString();
                    String pPrice = ((TextView)view1.findViewById(R.id.ParentType)).getText().toString();
                    String medType = ((TextView)medicinelistitem.findViewById(R.id.MedicineType)).getText().toString();
                    try{
                        // hide keyboard
                        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(mListView.getWindowToken(), 0);

                        // Empty names and the no-result row are ignored; its text is rebuilt here
                        // the same way updateRunnable writes it.
                        if(pName != null && !pName.equalsIgnoreCase("") && !pName.equalsIgnoreCase((new StringBuilder()).append(getString(R.string.noMedicineFoundWith)).append(" '").append(searchedText).append("'").toString()))
                        {
                            // Cancelling the pending search and raising the flag keeps the field
                            // reset in saveDetailslocally from starting a new search.
                            if(timer != null){
                                timer.cancel();
                                timer.purge();
                                isSearchListMedClicked = true;
                            }

                            // Skip medicines that are already in the list
                            int count = 0;
                            int childCount = layout.getChildCount();
                            boolean isMedAddded = false;
                            // Compares the picked name, ignoring case, with the medicine name on
                            // each card in layout; since addPills keeps a single card, this only
                            // matches the medicine currently shown.
                            while(true)
                            {
                                if(count >= layout.getChildCount())
                                    break;
                                View child = layout.getChildAt(count);
                                TextView medNameValue = ((RelativeLayout)child.findViewById(R.id.medicinename_Layout)).findViewById(R.id.medicine_name);
                                if(pName.equalsIgnoreCase(medNameValue.getText().toString()))
                                {
                                    isMedAddded = true;
                                    break;
                                }
                                count++;
                            }
                            if(!isMedAddded)
                            {
                                MedicineMainActivity medicinemainactivity = mainActivity;
                                isLive = MedicineMainActivity.isInternetConnected(getActivity());
                                // Online, details are fetched and the card is built later in
                                // saveDetailslocally once they arrive.
                                if(isLive)
                                {

                                    long currentTimeMillis = System.currentTimeMillis();

                                    dialog = new ProgressDialog(getActivity());
                                    dialog.setTitle(getResources().getString(R.string.gettingProductDetails));
                                    dialog.setCancelable(false);
                                    dialog.show();

                                    // The dialog stays up until the description task finishes.
                                    // A null or empty result adds nothing and shows no message.
                                    loadDetailsInBackground(pId, pPrice);
                                } else
                                {
                                    // Offline, a card is built from the row's name and id alone,
                                    // with no price, category, color or related products.
                                    refillMedName = pName;

                                    OrderItemEntity entity = new OrderItemEntity();
                                    entity.Name = pName;
                                    entity.Id = pId;
                                    entity.Description = null;
                                    addPills(entity);

                                }

                            } else
                            {
                                // Returning here leaves the add-to-cart label as it was for the
                                // card already shown.
                                Toast.makeText(getActivity(), "Already added", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A new card starts in the add state: the first tap saves, later taps
                            // open the cart.
                            addtocartButton.setText(getString(R.string.addtocart));
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
            // Search results and related products share productListOnclick.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view,
                                        int position, long id) {
                    productListOnclick(view);
                }
            });


            // Loads the next page of the current search when the grid is scrolled to its end.
            mListView.setOnScrollListener(new AbsListView.OnScrollListener()
            {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {

                    // Example: with 10 rows loaded, first visible 4 and 6 visible, lastInView is
                    // 10, equal to wordList.size(), so page currentPage (1 after the first page)
                    // is requested.
                    int lastInView = firstVisibleItem + visibleItemCount;

                    if((lastInView > 0) && (totalItemCount > 0) && lastInView == wordList.size() && !endOfProducts){
                        // lastItem becomes 10, so further callbacks while still at row 10 are
                        // skipped; the next load happens only once the list has grown, e.g. to 20
                        // rows.
                        if((lastItem != lastInView))
                        {
                            lastItem = lastInView;

                            isOnscroll = true;
                            loadProducts();
                        }
                    }





                }
            });
            mSearchField.addTextChangedListener(new TextWatcher(){

                // Only records the current text; searching is driven from onTextChanged.
                public void afterTextChanged(Editable editable)
                {
                    try
                    {
                        String text = mSearchField.getText().toString();
                        searchedText = text;
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }
                }

                public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
                {
                }

                // Every edit cancels the pending search so only the last text within 600 ms is
                // searched; texts shorter than two characters never search.
                public void onTextChanged(CharSequence charsequence, int i, int j, int k)
                {
                    try {

                        if (timer != null) {
                            timer.cancel();
                        }
                        String text = mSearchField.getText().toString();

                        // The cancel icon is hidden for blank text; nothing in this listener shows
                        // it again.
                        if(StringUtils.isBlank(text))
                            cancelSearch.setVisibility(View.GONE);

                        // A change caused by picking a result is skipped once; the flag is then
                        // cleared so the next real keystroke searches normally.
                        if (!isSearchListMedClicked) {
                            if (text.length() >= 2) {
                                // After 600 ms with no further keystroke, getItemList runs with
                                // this text.
                                editboxTypeStopDetect(text, 600l);
                            }
                        }
                        isSearchListMedClicked = false;
                        Log.i(TAG, (new StringBuilder()).append("onTextChanged : ").append(text).toString());

                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }


            });
        }
        catch (Exception e){

        }

        return view;
    }




    /**
     * Turns the detail JSON into an OrderItemEntity and shows it with addPills, keeping the
     * category and manufacturer lists for saveMedicineLocally. Malformed JSON is printed and
     * ignored, and a null parse result returns with the screen unchanged.
     */
    private void saveDetailslocally(String strDetails, String pPrice)
    {
        MedicinePriceDetails medDetails;
        try
        {
            Gson gson = new Gson();
            medDetails = gson.fromJson(strDetails, MedicinePriceDetails.class);
            if(medDetails == null)
                return;
            CategoryList = new ArrayList();
            ManufacturerList = new ArrayList();
            CategoryList = medDetails.CategoryList;
            ManufacturerList = medDetails.ManufacturerList;
            medcineDescription = medDetails.ShortDescription;
            String pColorCode = null;
            try {
                pColorCode = medDetails.ColorCode;
            }

            catch(Exception ex){
                ex.printStackTrace();
                pColorCode = null;
            }

            String type = "0";

            // Red codes give type "1", stored as ParentCategory and tested later by
            // checkIfPrescriptive; any other or missing code gives "0". Example: "#B20000" gives
            // "1" because case is ignored, "#0000ff" gives "0".
            if(pColorCode != null && (medDetails.ColorCode.equalsIgnoreCase("#ff0000") || medDetails.ColorCode.equalsIgnoreCase("#b20000")))
            {
                type = "1";
            }

            String discount = medDetails.Discount;
            String productImageBinary = medDetails.ProductImageBinary;
            String fullDescription = medDetails.FullDescription;
            String pricueVal = medDetails.PriceValue;
            // Name and type are kept for later use outside this method.
            refillMedName = medDetails.Name;
            refillMedType = type;

            OrderItemEntity entity = new OrderItemEntity();
            entity.Name = medDetails.Name;
            entity.ActivityGuid = activityGuid;
            entity.Description = medcineDescription;
            entity.ParentCategory = type;
            entity.Discount = discount;
            entity.Id = medDetails.Id;
            entity.Price = pricueVal;
            entity.ChildCategory = medDetails.Category;
            entity.CategoryName = medDetails.Category;
            entity.ColorCode = medDetails.ColorCode;
            entity.ProductBase64 = medDetails.ProductBase64;
            entity.PriceValue = pricueVal;
            entity.ManufacturerName = medDetails.ManufactureName;
            entity.RelatedProducts = medDetails.RelatedProducts;
            addPills(entity);

            // addPills has just added the card, so the first branch is the usual one.
            if(layout.getChildCount() > 0)
            {
                bottomBarLayout.setVisibility(View.VISIBLE);
            } else
            {
                addtocartButton.setVisibility(View.GONE);
            }

            // Clear Auto Complete List
            mListView.setAdapter(null);
            // Clearing the field fires onTextChanged; with isSearchListMedClicked set by the click
            // no new search is scheduled, and the blank text hides the cancel icon.
            mSearchField.setText(null);

        }

        catch(JsonSyntaxException jsonsyntaxexception)
        {
            jsonsyntaxexception.printStackTrace();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Schedules getItemList after delayMillis. TimerTask runs on the Timer's own thread, hence
     * runOnUiThread. The field is replaced each time, so callers cancel the old timer first, as
     * onTextChanged does.
     */
    public void editboxTypeStopDetect(final String searchText, long delayMillis) {
        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    Activity activity = getActivity();
                    // The fragment may have been detached before the delay ended; then nothing
                    // runs.
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            getItemList(searchText);
                        }
                    });
                }
            }, delayMillis);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Starts a new search: resets paging, clears the scroll flag and fixes searchedString before
     * loadProducts. Offline it only shows a toast and leaves the current results on screen.
     */
    private void getItemList(String text) {
       // length of text if it's >=2 then call the webservice...
        if(text.length() >= 2) {
            MedicineMainActivity medicinemainactivity = mainActivity;
            isLive = MedicineMainActivity.isInternetConnected(getActivity());
            if (isLive){
                currentPage = 0;
                searchedString = text;
                isOnscroll = false;
                loadProducts();
            }
            else{
                 Toast.makeText(getActivity(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Requests page currentPage of searchedString. Page 0 resets the list, the end flag and the
     * scroll marker; every page shows the spinner. The request is started on a new thread and the
     * result is applied on the main thread by updateRunnable.
     */
    private void loadProducts() {
        if(currentPage == 0){
            // A new Handler on the calling thread; both callers (getItemList via runOnUiThread and
            // the scroll listener) run on the main thread.
            myHandler = new Handler();
            if(wordList != null) {
                wordList.clear();
            }
            else{
                wordList = new ArrayList<SearchMedicineEntity>();
            }
            endOfProducts = false;
            lastItem = 0;
            progress_loading.setVisibility(View.VISIBLE);
        }
        else{
            progress_loading.setVisibility(View.VISIBLE);
        }
        MedicineMainActivity medicinemainactivity = mainActivity;
        if(MedicineMainActivity.isInternetConnected(getActivity()))
        {	new Thread(new Runnable() {
            public void run() {
                getAllProducts(currentPage);
            }
        }).start();

            // Assigned right after the thread starts; getAllProducts' callback posts it once the
            // page is in wordList.
            updateRunnable =new Runnable() {
                @Override
                public void run() {
                    if((wordList != null) && (wordList.size() > 0))
                    {
                        no_med_found.setVisibility(View.GONE);
                        // Paging keeps the adapter and notifies it about appended rows; a new
                        // search builds a new adapter over the same list, with searchedText passed
                        // to it.
                        if(searchAdapter != null && isOnscroll)
                        {
                            searchAdapter.notifyDataSetChanged();
                        }
                        else{
                            searchAdapter = new SearchAdapter(getActivity(), wordList, false, searchedText);
                            mListView.setAdapter(searchAdapter);
                        }

                        // Switches to the result list, hiding the recent searches and any detail
                        // card.
                        manageLayout(searchListLayout);

                        progress_loading.setVisibility(View.GONE);
                    }
                    else
                    {
                        // An empty result gets a fresh empty list and the no-result text that the
                        // click handlers recognise and ignore.
                        wordList = new ArrayList<SearchMedicineEntity>();
                        no_med_found.setText((new StringBuilder()).append(getResources().getString(R.string.noMedicineFoundWith)).append(" '").append(searchedText).append("'").toString());
                        no_med_found.setVisibility(View.VISIBLE);
                        progress_loading.setVisibility(View.GONE);
                    }
                }
            };
        } else
        {
            Toast.makeText(getActivity(), R.string.checkInternetCon, Toast.LENGTH_SHORT).show();
            progress_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Sends analytics hits queued locally before the fragment goes to the background.
     */
    public void onPause() {

        super.onPause();
        GoogleAnalytics.getInstance(getActivity()).dispatchLocalHits();
    }

    public void onResume() {

        super.onResume();

    }

    /**
     * Cancels a pending search so it cannot fire into views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }



    /**
     * Copies the item into a new OrderItemEntity and saves it under the current order. A given
     * uuid reuses an existing item's id; null gets a new random one. Price is PriceValue times
     * Quantity: PriceValue "12.5" and Quantity "3" give Price "37.5". A non-numeric price or
     * quantity throws, is caught, and nothing is saved or shown.
     */
    protected void saveMedicineLocally(String uuid, OrderItemEntity item)
    {
        double price = 0.0D;
        int quantity = 0;
        OrderItemEntity entity = new OrderItemEntity();
        try
        {

            if(uuid != null)
            {
                // The id used is remembered in activityGuid, which saveDetailslocally copies onto
                // later cards.
                activityGuid = uuid;
            } else
            {
                uuid = UUID.randomUUID().toString();
                activityGuid = uuid;
            }
            entity.OrderItemId = uuid;
            entity.Id = item.Id;
            // Without an order guid the item is saved with a null parent.
            if(FlipTabLayoutActivity.orderGuid != null)
            {
                entity.ParentActivityGuid = FlipTabLayoutActivity.orderGuid;
            }
            // A blank PriceValue leaves price at 0.0.
            if(!StringUtils.isBlank(item.PriceValue))
            {
                price = Double.valueOf(item.PriceValue).doubleValue();
            }
            if(StringUtils.isBlank(item.Quantity))
            {
                entity.Price = item.Price;
                entity.Quantity = "1";
            } else
            {
                quantity = Integer.valueOf(item.Quantity).intValue();
                entity.Price = String.valueOf(price * (double)quantity);
            }
            entity.PriceValue = String.valueOf(price);
            entity.ParentCategory = item.ParentCategory;
            entity.Quantity = item.Quantity;
            entity.Discount = item.Discount;
            entity.IsBackendPersistance = true;
            entity.Name = item.Name;
            entity.Description = item.Description;
            entity.ColorCode = item.ColorCode;
            entity.IsBackendPersistance = true;
            entity.CategoryName = item.CategoryName;
            entity.ManufacturerName = item.ManufacturerName;
            // Serialized from the lists last filled by saveDetailslocally.
            entity.ManufacturerId = gson.toJson(ManufacturerList);
            entity.CategoryId = gson.toJson(CategoryList);
            // Saved before the toast and the badge refresh, so those only appear when the save
            // call returns normally.
            mainActivity.saveOrderItemsToLocalDb(getActivity(), entity, entity.ParentActivityGuid);
            Toast.makeText(getActivity(), getResources().getString(R.string.itemAddedToCart), Toast.LENGTH_LONG).show();
            updateCount();

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Renders med as the single detail card in layout and wires its buttons. The card's views are
     * kept in fields, so they always refer to the newest card; saveItemToLocalDb reads the chosen
     * quantity from txt_tabs. The listeners capture med, so cart actions act on the medicine
     * shown. An exception is printed and leaves whatever was already set.
     */
    private void addPills(final OrderItemEntity med)
    {
        try{
            bottomBarLayout.setVisibility(View.VISIBLE);
            db = new BookMEDSDBHelper(getActivity());
            // Every displayed medicine is recorded as a recent search.
            db.addUpdateRecentSearch(med);
            LayoutInflater inflater = getLayoutInflater();
            View pillView = inflater.inflate(R.layout.dosage_detail_list, null);
            name = pillView.findViewById(R.id.medicine_name);
            description = pillView.findViewById(R.id.medicine_description);
            txt_manufacturerName = pillView.findViewById(R.id.txt_manufacturerName);
            txt_tabs = pillView.findViewById(R.id.txt_tabs);//selected strips count
            txt_productId = pillView.findViewById(R.id.productId);
            ImageButton btnPlus = pillView.findViewById(R.id.imgbtn_plus);
            LinearLayout discount = pillView.findViewById(R.id.discountLayout);
            discountValue = pillView.findViewById(R.id.txt_discount);
            ImageButton btnMinus = pillView.findViewById(R.id.imgbtn_minus);
            ImageView productImage = pillView.findViewById(R.id.productImage);
            TextView full_description = pillView.findViewById(R.id.med_full_desc);
            RobotoTextView txt_dotted = pillView.findViewById(R.id.tv_dotted);
            colorCode = pillView.findViewById(R.id.colorCode);
            mrp = pillView.findViewById(R.id.tv_mrp);
            mrpToShow = pillView.findViewById(R.id.tv_mrpToShow);
            medicine_id = pillView.findViewById(R.id.medicine_UUID);
            medType = pillView.findViewById(R.id.medicine_type);
            medDisc = pillView.findViewById(R.id.medicine_Disc);
            RobotoTextView txt_catageory = pillView.findViewById(R.id.category);
            RelativeLayout colorDotLayout = pillView.findViewById(R.id.colorCodeLayout);
            RobotoTextView txtDot = pillView.findViewById(R.id.dot);
            RobotoTextView txtDotText = pillView.findViewById(R.id.dotText);
            RecyclerView relatedProductList= pillView.findViewById(R.id.rcv_relatedProduct);
            RelativeLayout relatedProductLayout= pillView.findViewById(R.id.relatedProductLayout);

            // Related products are shown only when the list is non-empty.
            if(med.RelatedProducts != null && med.RelatedProducts.size() >0){
                relatedProductLayout.setVisibility(View.VISIBLE);
                setRelatedProducts(relatedProductList, med.RelatedProducts);
            }
            else{
                relatedProductLayout.setVisibility(View.GONE);
            }

            // Tapping a related product runs the same flow as tapping a search result.
            ItemClickSupport.addTo(relatedProductList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    productListOnclick(v);
                }
            });
            txt_catageory.setText(med.ChildCategory);
            // An image path wins; otherwise the category name picks a bundled icon, and unknown or
            // missing categories get the generic tablet icon. Glide shows the tablet icon if
            // loading the path fails.
            if((!StringUtils.isBlank(med.ImagePath)))
            {
                Glide.with(getActivity()).load(med.ImagePath).error(R.drawable.ic_tablet).diskCacheStrategy(DiskCacheStrategy.ALL).into(productImage);
            } else
            if(med.ChildCategory != null)
            {
                if(med.ChildCategory.equalsIgnoreCase("Injection") || med.ChildCategory.equalsIgnoreCase("Injection"))
                {
                    productImage.setBackgroundResource(R.drawable.injection_icon);
                } else
                if(med.ChildCategory.equalsIgnoreCase("Tablets & Capsules") || med.ChildCategory.equalsIgnoreCase("Tablets and Capsules") || med.ChildCategory.equalsIgnoreCase("Schedule H1 Drugs") || med.ChildCategory.equalsIgnoreCase("Tablets") || med.ChildCategory.equalsIgnoreCase("Capsule") || med.ChildCategory.equalsIgnoreCase("Miscellaneous") || med.ChildCategory.equalsIgnoreCase("Multi-Vitamins/ Minerals/ Others"))
                {
                    productImage.setBackgroundResource(R.drawable.tablets_icon);
                } else
                if(med.ChildCategory.equalsIgnoreCase("Syrups/ Drops/ Lotions/Inhalers") || med.ChildCategory.equalsIgnoreCase("Syrup") || med.ChildCategory.equalsIgnoreCase("Syrups/ Drops"))
                {
                    productImage.setBackgroundResource(R.drawable.syrup);
                } else
                if(med.ChildCategory.equalsIgnoreCase("Cream"))
                {
                    productImage.setBackgroundResource(R.drawable.cream_icon);
                } else
                {
                    productImage.setBackgroundResource(R.drawable.ic_tablet);
                }
            } else
            {
                productImage.setBackgroundResource(R.drawable.ic_tablet);
            }
            if(med.Price != null)
            {
                // A non-numeric Price throws here; the outer catch then skips the rest, so the
                // card is never added.
                mrp.setText((new StringBuilder()).append("").append(MedicineMainActivity.decimalFormat.format(Double.valueOf(med.Price))).toString());
                mrpToShow.setText((new StringBuilder()).append(getResources().getString(R.string.currency)).append(MedicineMainActivity.decimalFormat.format(Double.valueOf(med.Price))).toString());
            }
            try {
                // Each of red, blue and green matches two hex values, case ignored; other codes
                // hide the dot. Color.parseColor throws on a malformed code, caught here so the
                // card still renders.
                if (med.ColorCode != null) {
                    colorCode.setText(med.ColorCode);
                    colorDotLayout.setVisibility(View.VISIBLE);
                    txtDot.setTextColor(Color.parseColor(med.ColorCode));
                    if (med.ColorCode.equalsIgnoreCase("#ff0000") || med.ColorCode.equalsIgnoreCase("#b20000")) {
                        txtDotText.setText((new StringBuilder()).append("(").append(getString(R.string.redColorText)).append(")").toString());
                    } else if (med.ColorCode.equalsIgnoreCase("#0000ff") || med.ColorCode.equalsIgnoreCase("#0400ae")) {
                        txtDotText.setText((new StringBuilder()).append("(").append(getString(R.string.blueColorText)).append(")").toString());
                    } else if (med.ColorCode.equalsIgnoreCase("#00ff00") || med.ColorCode.equalsIgnoreCase("#058f15")) {
                        txtDotText.setText((new StringBuilder()).append("(").append(getString(R.string.greenColorText)).append(")").toString());
                    } else {
                        colorDotLayout.setVisibility(View.GONE);
                    }
                } else {
                    colorDotLayout.setVisibility(View.GONE);
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            discount.setVisibility(View.GONE);
            discountValue.setText(med.Discount);
            name.setText(med.Name);
            description.setText(med.Description);
            txt_manufacturerName.setText(med.ManufacturerName);
            medType.setText(med.ParentCategory);
            txt_productId.setText(med.Id);
            // If the current order already holds a same-named item marked as a repeat, its saved
            // quantity is preselected; otherwise the count starts at 1.
            OrderItemEntity itementity = mainActivity.getExistingMedicineStatus(getActivity(), FlipTabLayoutActivity.orderGuid, med.Name);
            int quantity = 1;
            if(itementity.IsRepeatActivity && itementity.Quantity != null)
            {
                quantity = mainActivity.getIntValue(itementity.Quantity);
            }
            txt_tabs.setText(String.valueOf(quantity));
            if(med.Discount != null)
            {
                medDisc.setText(med.Discount);
            }
            TextView dosage1 = pillView.findViewById(R.id.dosage1);
            medicine_id.setText(med.ActivityGuid);
            // Removing first keeps a single card, which the duplicate check in the recent-search
            // click relies on.
            layout.removeAllViews();
            layout.addView(pillView);
            manageLayout(layout);
            // manageLayout hides bottomBarLayout along with the other sections, so it is shown
            // again right after.
            bottomBarLayout.setVisibility(View.VISIBLE);
            btnPlus.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    try
                    {
                        String st = txt_tabs.getText().toString();
                        int currentCount = Integer.valueOf(st);
                        // The count is capped at 999 strips: at 999 a toast is shown instead of
                        // going to 1000.
                        if (currentCount < 999) {
                            num = Integer.parseInt(st);
                            num++;
                            txt_tabs.setText(String.valueOf(num));
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }

                    return;
                }
            });
            btnMinus.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    try
                    {
                        String st = txt_tabs.getText().toString();
                        num = Integer.parseInt(st);
                        // The count never drops below 1; at 1 the tap does nothing.
                        if(num > 1)
                        {
                            num--;
                            txt_tabs.setText(String.valueOf(num));
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }

                    return;
                }
            });
            addtocartLayout.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {

                    try {
                        // The button's label doubles as its state: after a save it reads goToCart
                        // and the next tap opens CartDetails through the host's moveNext.
                        if (addtocartButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.goToCart))) {

                            Intent intent = new Intent(getActivity(), CartDetails.class);
                            ((FlipTabLayoutActivity) getActivity()).moveNext(intent);
                        } else {
                            saveItemToLocalDb(med);
                            addtocartButton.setText(getResources().getString(R.string.goToCart));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            quickOrderLayout.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    // Saves with the current count, clears isPrescriptive and moves the host to
                    // its next step.
                    saveItemToLocalDb(med);
                    isPrescriptive = false;
                    ((FlipTabLayoutActivity)getActivity()).onNext();

                }
            });
            // Same behaviour as the surrounding addtocartLayout, so a tap on either the label or
            // its layout saves or opens the cart.
            addtocartButton.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {

                    try {
                        if (addtocartButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.goToCart))) {
                            Intent intent = new Intent(getActivity(), CartDetails.class);
                            ((FlipTabLayoutActivity) getActivity()).moveNext(intent);
                        } else {
                            saveItemToLocalDb(med);
                            addtocartButton.setText(getResources().getString(R.string.goToCart));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }



    }

    /**
     * Saves med with the quantity shown in txt_tabs, which must hold an integer as the plus and
     * minus buttons keep it. If the current order already holds a same-named repeat item, it is
     * saved under that item's Id and the user is told it is already added; otherwise a new item is
     * saved and the badge count increments.
     */
    private void saveItemToLocalDb(OrderItemEntity med) {

        mtxt_stripsCount = txt_tabs.getText().toString();
        OrderItemEntity itementity = mainActivity.getExistingMedicineStatus (getActivity(), FlipTabLayoutActivity.orderGuid, med.Name);
        int txtCount = Integer.valueOf(mtxt_stripsCount);
        itementity.Quantity = String.valueOf(txtCount);
        med.Quantity = String.valueOf(txtCount);
        if(itementity.IsRepeatActivity)
        {
            saveMedicineLocally(itementity.Id, med);
            Toast.makeText(getActivity(), "Already added", Toast.LENGTH_SHORT).show();
        } else
        {
            saveMedicineLocally(null, med);
            cartCount++;
            updateCount();
        }
    }

    /**
     * Forwards permission results to pickMediaActivity; any exception is printed and swallowed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        try {
            pickMediaActivity.activityPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The toolbar's home arrow behaves like the back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes the host's cart and shows cartCount on the badge; requires a FlipTabLayoutActivity
     * host.
     */
    public void updateCount() {
        ((FlipTabLayoutActivity)getActivity()).updateCart();
        item_number.setText(String.valueOf(cartCount));
    }

    /**
     * The first back closes the search results; later backs leave to another screen.
     * ShowPharmacyList takes priority over the refill flag, and both remaining branches open
     * HomeScreen.
     */
    public void onBackPressed() {

        if(searchListLayout.getVisibility() == View.VISIBLE){
            searchListLayout.setVisibility(View.GONE);
        }
        else {

            // Only one of the pharmacy, refill or home screens is started.
            if (ShowPharmacyList == true) {
                Intent intent = new Intent(getActivity(), ChoosePharmacy.class);
                intent.putExtra("OrderId", FlipTabLayoutActivity.orderGuid);
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
                intent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
                intent.putExtra("ShowPharmacyList", ShowPharmacyList);
                // The back_swipe animations make the screen change look like a backward move.
                startActivity(intent,ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            } else if (isRefillFromOrderOptionActivity == true) {

                Intent intent = new Intent(getActivity(), ReOrder.class);
                intent.putExtra("OrderId", FlipTabLayoutActivity.orderGuid);
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
                intent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
                startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            } else if(IsFromHomeScreen == true){
                Intent intent = new Intent(getActivity(), HomeScreen.class);
                startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            }else {
                Intent intent = new Intent(getActivity(), HomeScreen.class);
                startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());

            }
        }
    }

    /**
     * Sets isPrescriptive when any item of the order has ParentCategory "1", the type
     * saveDetailslocally gives red-coded products; otherwise it returns without touching the flag,
     * so it never sets it to false. Example: items with "0", "" and "1" set it on the third.
     */
    private void checkIfPrescriptive(String orderGuid)
    {
        ArrayList<OrderItemEntity> medicineNames = mainActivity.getAllMedicines(getActivity(), orderGuid);
        ActivityEntity activityentity = new ActivityEntity();
        boolean isPrescriptionItem = false;
        int i = 0;
        while(true)
        {
            if(i >= medicineNames.size())
            {
                return;
            }
            if((medicineNames.get(i)).ParentCategory != null && !(medicineNames.get(i)).ParentCategory.equalsIgnoreCase(""))
            {
                String parentCatageory = (medicineNames.get(i)).ParentCategory;
                isPrescriptionItem = false;
                if(parentCatageory != null)
                {
                    isPrescriptionItem = parentCatageory.equalsIgnoreCase("1");
                }
                if(isPrescriptionItem)
                    break;
            }
            i++;
        }
        isPrescriptive = true;
    }

    /**
     * Sends one page request for searchedString and returns at once with the current wordList
     * reference; results arrive later on the main thread in onNext. The currentPage parameter
     * hides the field and is the page sent, while the field is incremented only after a parsed
     * response.
     */
    private List<SearchMedicineEntity> getAllProducts(final int currentPage) {



        try{

            SearchMedicineEntity searchRequest=new SearchMedicineEntity();
            searchRequest.ProductName = searchedString;
            searchRequest.APIFor = "ProductSearch";
            Gson gson = new Gson();

            JSONObject userObject = new JSONObject(gson.toJson(searchRequest));
            // The page asked for, 10 results a page as on the other tabs.
            userObject.put("Page", currentPage).put("Limit", 10);
            // The request runs on the io scheduler and callbacks are delivered on the main thread,
            // so they may touch views directly.
            Rx2AndroidNetworking
                    .post(MedicineMainActivity.TEST_API + "products")
                    .addJSONObjectBody(userObject)
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<JSONObject>()
                    {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            String strResponse = response.toString();
                            if(strResponse == null || strResponse.equals("[]")){
                                // A fresh search with no results gets a new empty list; while
                                // paging, the rows already loaded stay.
                                if(!isOnscroll){
                                    wordList = new ArrayList<SearchMedicineEntity>();
                                }
                            }
                            else{
                                FirebaseVerifyNumber.hideKeyboard(getActivity());
                                try{
                                    SearchMedicineResponse responseGson = new Gson().fromJson(strResponse, SearchMedicineResponse.class);
                                    List<SearchMedicineEntity> searchList = responseGson.Response;
                                    // Example: page 0 returns 10 rows (list 10, next page 1);
                                    // scrolling loads page 1 with 4 rows (list 14, next page 2);
                                    // page 2 returns none, so endOfProducts stops further scroll
                                    // loads.
                                    if(searchList.size() > 0){
                                        wordList.addAll(searchList);
                                    }
                                    else{
                                        endOfProducts = true;
                                        if(!isOnscroll){
                                            wordList = new ArrayList<SearchMedicineEntity>();
                                        }
                                    }
                                    // Each parsed response, even an empty one, moves to the next
                                    // page.
                                    ProductSearchFragment.this.currentPage++;

                                    // The refresh runs on myHandler's thread, after this page has
                                    // been merged.
                                    myHandler.post(updateRunnable);
                                }
                                catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed request hides the spinner and shows a fixed toast; the list
                            // and page counter are left as they were.
                            String error = e.getMessage();
                            progress_loading.setVisibility(View.GONE);
                            Toast.makeText(getActivity(),"GettAllProducts error", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
        catch(Exception e){
            progress_loading.setVisibility(View.GONE);
            e.printStackTrace();
        }

        return wordList;
    }

    /**
     * Shows related products in a horizontal row; setHasFixedSize tells RecyclerView that content
     * changes do not change the view's own size.
     */
    private void setRelatedProducts(RecyclerView relatedProductList, ArrayList<SearchMedicineEntity> list){
        relatedProductList.setVisibility(View.VISIBLE);
        relatedProductList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        relatedProductList.setLayoutManager(layoutManager);
        relatedProductList.setAdapter(new SearchRecyclerViewAdapter(getActivity(), list));
    }

    /**
     * Handles a tap on a search result or a related product. Both row layouts must hold a
     * LinearLayout with id relative_full and the search_text, productId, ParentType and
     * MedicineType views; these reads are outside the try, so a mismatch throws out of the click.
     * Unlike the recent-search click, there is no duplicate or offline check.
     */
    private void productListOnclick(View view){
        LinearLayout medicinelistitem = view.findViewById(R.id.relative_full);
        String pName = ((RobotoTextView)medicinelistitem.findViewById(R.id.search_text)).getText().toString();
        String pId = ((TextView)view.findViewById(R.id.productId)).getText().toString();
        String pPrice = ((TextView)view.findViewById(R.id.ParentType)).getText().toString();
        String medType = ((TextView)medicinelistitem.findViewById(R.id.MedicineType)).getText().toString();
        try{
            // hide keyboard
            InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mListView.getWindowToken(), 0);



            if(pName != null && !pName.equalsIgnoreCase(""))
            {
                // A real name fetches details; a row carrying the no-result text goes to the else
                // branch and becomes a card from its name and id.
                if(!pName.equalsIgnoreCase((new StringBuilder()).append(getString(R.string.noMedicineFoundWith)).append(" '").append(searchedText).append("'").toString()))
                {
                    if(timer != null){
                        timer.cancel();
                        timer.purge();
                        isSearchListMedClicked = true;
                    }

                    long currentTimeMillis = System.currentTimeMillis();

                    dialog = new ProgressDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.gettingProductDetails));
                    dialog.setCancelable(false);
                    dialog.show();

                    loadDetailsInBackground(pId, pPrice);
                } else
                {
                    refillMedName = pName;

                    OrderItemEntity entity = new OrderItemEntity();
                    entity.Name = pName;
                    entity.Id = pId;
                    entity.Description = null;
                    addPills(entity);

                }
                // Any new card starts in the add state.
                addtocartButton.setText(getString(R.string.addtocart));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the product's details off the UI thread; the progress dialog the caller showed stays
     * up until they arrive. A null or empty result adds nothing. Nothing is done once the fragment
     * has left its activity.
     */
    private void loadDetailsInBackground(String pId, final String pPrice) {
        // Kept locally because a later click reassigns the dialog field before this task ends;
        // each task dismisses the dialog it was started with.
        final Dialog shownDialog = dialog;
        new GetMedicineDescriptionsFromAzure(getActivity(), pId) {
            @Override
            protected void onPostExecute(String strDetails) {
                if (!isAdded())
                    return;
                shownDialog.dismiss();
                if(strDetails != null && !strDetails.equalsIgnoreCase(""))
                    saveDetailslocally(strDetails, pPrice);
            }
        }.execute();
    }

    /**
     * Fragment factory: the text travels in the argument Bundle under EXTRA_TEXT, which the
     * platform keeps when it recreates the fragment.
     */
    public static ProductSearchFragment newInstance(String text) {

        ProductSearchFragment f = new ProductSearchFragment();
        Bundle b = new Bundle();
        b.putString(EXTRA_TEXT, text);

        f.setArguments(b);

        return f;
    }

    /**
     * Shows exactly one section: hides the recent list, search results, detail card, bottom bar
     * and search line list, then shows parentLayout. A caller that needs the bottom bar as well
     * must show it afterwards, as addPills does.
     */
    private void manageLayout(View parentLayout){
        recentSearchLAyout.setVisibility(View.GONE);
        searchListLayout.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        bottomBarLayout.setVisibility(View.GONE);
        searchLineListAyout.setVisibility(View.GONE);
        parentLayout.setVisibility(View.VISIBLE);
    }
}
