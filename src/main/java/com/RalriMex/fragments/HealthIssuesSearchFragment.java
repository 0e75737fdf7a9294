/*
 * Lets the user look up health issues, browse the products listed under a chosen one, and add one
 * product at a time to the current order. Each keystroke restarts a 600 ms timer; when it fires,
 * getItemList runs GetDataFromBackEnd, which posts to SearchMedicines with type "healthissue" and
 * fills search_list_view_first with the matching entries. Clicking an entry stores typeId and
 * typeName, resets paging and calls loadProducts, which requests pages of 10 from GetAllProducts
 * into wordList for the mListView grid and loads the next page when the grid is scrolled to its
 * end. Clicking a product fetches its details, and saveDetailslocally and addPills build a detail
 * card in `layout` with a quantity stepper and add-to-cart buttons. saveItemToLocalDb and
 * saveMedicineLocally write the chosen quantity to the local order, and manageLayout makes sure
 * only one of the three panels is visible at a time.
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
import android.os.AsyncTask;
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
import com.RalriMex.adapter.SearchAdapterCategory;
import com.RalriMex.adapter.SearchRecyclerViewAdapter;
import com.RalriMex.firebase.FirebaseVerifyNumber;
import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.MedicineDetails;
import com.RalriMex.model.MedicinePriceDetails;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.PinCodeUserEntity;
import com.RalriMex.model.ProductSearchEntity;
import com.RalriMex.model.ProductSearchResponse;
import com.RalriMex.model.SearchMedicineEntity;
import com.RalriMex.model.SearchMedicineResponse;
import com.RalriMex.model.UserKeyDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.analytics.GoogleAnalytics;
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

public class HealthIssuesSearchFragment extends Fragment {

    private static final String EXTRA_TEXT = "text";

    /**
     * Created empty in onCreateView; nothing else in this fragment reads or fills it.
     */
    List<MedicineDetails> medicineDetailList;

    /**
     * `layout` holds the product detail card built by addPills. addPills clears it first, so it
     * has at most one child. headerLayout is shown only when ownerGuid is set.
     */
    LinearLayout layout, headerLayout;

    EditText mSearchField;
    /**
     * A MedicineMainActivity made with `new` and never started. It is used only as a helper for
     * connectivity checks, the user token, number formatting and local order storage.
     */
    MedicineMainActivity mainActivity;
    private String TAG = "PrescriptionMedicine";

    ArrayList<AddAdressEntity> UserAddressList;
    RobotoTextView no_med_found,addtocartButton;
    RelativeLayout bottomBarLayout,recentSearchLAyout,addtocartLayout,searchbar;
    RelativeLayout cartLayout,quickOrderLayout,searchListLayout,searchLineListAyout;
    /**
     * These point into the most recently inflated detail card. addPills reassigns them on every
     * call, and saveItemToLocalDb reads the quantity from txt_tabs, so they always refer to the
     * card now on screen.
     */
    TextView item_number,colorCode,description, name,mrp,mrpToShow,
            medType,medDisc,medicine_id,txt_manufacturerName,txt_tabs,txt_productId;

    boolean isRefillFromOrderOptionActivity = false;

    ProgressBar progress_loading;
    FontelloIconTextView cancelSearch;
    MaterialDesignIconsTextView cartButton;
    GridView mListView;

    /**
     * Set from the hidden productId and MedicineType text of a clicked category row.
     * getAllProducts sends them as Id and Type on every page request.
     */
    String typeId , typeName;

    ListView search_list_view,search_list_view_first;

    boolean getIsRefillOrder = false;

    /**
     * Last connectivity result. Each click path and each search checks it again rather than
     * relying on this cached value.
     */
    boolean isLive = false;

    String activityJson = null;

    Gson gson = null;

    /**
     * Guid of the last saved order item. saveMedicineLocally sets it, either to the guid it was
     * given or to a new random UUID, and saveDetailslocally copies it into the entity it builds.
     */
    String activityGuid = null;

    String userId = null;
    String userName = null;

    UserKeyDetails userKeyDetails = null;

    /**
     * Progress dialog shown while a product's details load. loadDetailsInBackground keeps its own
     * reference to the dialog so it can dismiss it.
     */
    Dialog dialog;

    String ownerGuid = null;
    String ownerName = null;

    /**
     * Backing list for the product grid. It is cleared when page 0 loads, grows by each non-empty
     * page, and is replaced by an empty list when the first page returns nothing.
     */
    ArrayList<SearchMedicineEntity> wordList = null;

    /**
     * Factory that stores `text` in the fragment's arguments under EXTRA_TEXT.
     */
    public static HealthIssuesSearchFragment newInstance(String text) {

        HealthIssuesSearchFragment fragment = new HealthIssuesSearchFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * ShortDescription of the last product parsed by saveDetailslocally.
     */
    String medcineDescription = null;

    /**
     * Name of the last product opened, and its type flag ("1" for the red colour codes, "0"
     * otherwise), both set by saveDetailslocally.
     */
    String refillMedName = null;
    String refillMedType = null;

    /**
     * Number of new items added to the cart from this fragment. Only items that were not already
     * in the order increase it, and updateCount shows it in item_number.
     */
    int cartCount = 0;

    List<PinCodeUserEntity> pinCodeVendorList;
    RobotoTextView discountValue;
    /**
     * Latest text of the search field, updated in afterTextChanged. The "nothing found"
     * placeholder rows are built from this text, and click handlers rebuild the same string to
     * tell a placeholder row from a real one.
     */
    String searchedText = null;

    String filepath = null;
    RobotoTextView tv_list_header;

    /**
     * Choose the screen onBackPressed opens: ChoosePharmacy when ShowPharmacyList is true,
     * otherwise HomeScreen.
     */
    boolean IsFromHomeScreen,ShowPharmacyList;

    String previousOrderId = null;

    /**
     * Category and manufacturer lists from the last parsed product details. saveMedicineLocally
     * serialises them to JSON into the saved item's CategoryId and ManufacturerId.
     */
    ArrayList<MedicinePriceDetails> CategoryList, ManufacturerList;

    /**
     * True when a page load was started by scrolling. updateRunnable then only notifies the
     * existing adapter. When false, it builds a new adapter so page 0 replaces what the grid
     * showed.
     */
    boolean isOnscroll = false;
    /**
     * Replaced by every GetDataFromBackEnd. The inline progress bar is shown only when this dialog
     * is not showing.
     */
    ProgressDialog pdialogue;
    SharedPreferences app_preference = null;

    private boolean addVendor = false;

    BookMEDSDBHelper db = null;
    /**
     * Created on the first page load, which comes from a click on the UI thread, so the runnable
     * posted by each response runs on the main thread.
     */
    private Handler myHandler;

    /**
     * Quantity text read from the card's txt_tabs at save time.
     */
    String mtxt_stripsCount = null;

    /**
     * Set when a list click cancels a pending search. The next text change then skips scheduling a
     * search once, and onTextChanged clears the flag after every change.
     */
    boolean isSearchListMedClicked = false;
    /**
     * Built by loadProducts and posted after each parsed page. It shows either the grid or the
     * "nothing found" message.
     */
    private Runnable updateRunnable;
    /**
     * Pending delayed search. Each keystroke, each list click and onDestroyView cancels it, so at
     * most the latest query fires.
     */
    private Timer timer;

    /**
     * Paging state for the product grid. currentPage is the next page to request and goes up by
     * one after every parsed response. endOfProducts is set once a page comes back empty. lastItem
     * holds the visible end position that already triggered a load, so the same position cannot
     * request twice.
     */
    public int currentPage = 0;
    private boolean endOfProducts = false;
    private int lastItem = 0;

    private PickMediaActivity pickMediaActivity;

    /**
     * Adapter of the product grid. Pages loaded by scrolling reuse it, and other loads replace it.
     */
    SearchAdapter searchAdapter;

    /**
     * Inflates the layout, binds the views, reads the user token through the helper activity and
     * wires every listener. All later work starts from these listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.prescription_medicine, container,
                false);

        gson = new Gson();

        headerLayout = rootView.findViewById(R.id.header);
        layout = rootView.findViewById(R.id.layout);
        cartButton = rootView.findViewById(R.id.cart);

        searchbar = rootView.findViewById(R.id.linear_searchbar);
        item_number = rootView.findViewById(R.id.cart_item_number);
        cartLayout = rootView.findViewById(R.id.cartLayout);
        no_med_found = rootView.findViewById(R.id.no_med_found);
        mSearchField = rootView.findViewById(R.id.search_field_editT);
        mListView = rootView.findViewById(R.id.list_view);
        bottomBarLayout = rootView.findViewById(R.id.bottomBarLayout);
        addtocartButton = rootView.findViewById(R.id.addtocart);
        addtocartLayout = rootView.findViewById(R.id.addtocartLayout);
        quickOrderLayout = rootView.findViewById(R.id.quickOrderLayout);
        search_list_view = rootView.findViewById(R.id.search_list_view);
        cancelSearch = rootView.findViewById(R.id.cancelSearch);
        progress_loading = rootView.findViewById(R.id.progress_loading);
        search_list_view_first = rootView.findViewById(R.id.search_list_view_first);
        searchLineListAyout = rootView.findViewById(R.id.searchLineListAyout);
        searchListLayout = rootView.findViewById(R.id.searchListLayout);
        recentSearchLAyout = rootView.findViewById(R.id.recentSearchLAyout);
        recentSearchLAyout.setVisibility(View.GONE);
        // isInternetConnected is called with the host activity passed in, so it works even though
        // this MedicineMainActivity instance is never attached.
        mainActivity = new MedicineMainActivity();
        isLive = mainActivity.isInternetConnected(getActivity());
        medicineDetailList = new ArrayList<MedicineDetails>();
        // The stored token supplies userId and userName. A missing token would throw here, before
        // any listener is set.
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());
        userId = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();
        db = new BookMEDSDBHelper(getActivity());
        pinCodeVendorList = new ArrayList<>();
        pdialogue = new ProgressDialog(getActivity());

        mSearchField.setHint("Search health issues..");

        if(ownerGuid != null)
        {
            headerLayout.setVisibility(View.VISIBLE);
            tv_list_header.setText(getString(R.string.placing_order) + " '" + ownerName + "'");
        }

        // If a listener fails to attach, the exception is discarded and the view is still
        // returned, without the remaining listeners.
        try  {

            // Clearing the text fires onTextChanged with an empty string. That is under two
            // characters, so no search is scheduled.
            cancelSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mSearchField.setText("");
                    cancelSearch.setVisibility(View.GONE);

                }
            });

            // Rows carry the product id, parent type and medicine type in hidden text views, and
            // this handler reads them back instead of using the adapter position.
            search_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                        long rowId) {

                    RelativeLayout layout = itemView.findViewById(R.id.relative_full);

                    RobotoTextView text = layout.findViewById(R.id.search_text);
                    final String value = text.getText().toString();

                    final String id = ((TextView) itemView.findViewById(R.id.productId)).getText().toString();
                    String ParentCategory = ((TextView) itemView.findViewById(R.id.ParentType)).getText().toString();

                    TextView medicineType = layout.findViewById(R.id.MedicineType);

                    String medType = medicineType.getText().toString();

                    try{

                        InputMethodManager inputmanager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanager.hideSoftInputFromWindow(mListView
                                        .getWindowToken(),
                                0);

                        // An empty row is ignored, and so is the placeholder row whose text is the
                        // "no medicine found" message for the current query.
                        if (value != null && !value.equalsIgnoreCase(""))
                        {
                            String noMedicineFoundText = getString(R.string.noMedicineFoundWith) + " '"+ searchedText+"'";

                            if(!value.equalsIgnoreCase(noMedicineFoundText)) {

                                // Cancels any search still waiting so a late result cannot replace
                                // the panel the user just chose. The flag stops the next text
                                // change from scheduling a new one.
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                    isSearchListMedClicked = true;
                                }

                                // skip items that are already shown in the detail layout
                                boolean status = false;
                                int childCount = HealthIssuesSearchFragment.this.layout.getChildCount();
                                for (int j = 0; j < HealthIssuesSearchFragment.this.layout.getChildCount(); j++) {
                                    View medLayout = HealthIssuesSearchFragment.this.layout
                                            .getChildAt(j);

                                    RelativeLayout layout_name1 = (RelativeLayout) medLayout
                                            .findViewById(R.id.medicinename_Layout);
                                    TextView txt_name = (TextView) layout_name1
                                            .findViewById(R.id.medicine_name);

                                    String name = txt_name.getText().toString();

                                    if (value.equalsIgnoreCase(name)) {
                                        status = true;
                                        break;
                                    }
                                }

                                // The product is already on the card, so it is not fetched a
                                // second time.
                                if (status) {

                                    return;

                                }

                                // Connectivity is checked again at click time. Online, the full
                                // details are fetched; offline, the card is built from the row's
                                // name and id alone.
                                isLive = mainActivity.isInternetConnected(getActivity());

                                if (isLive) {

                                    long time = System.currentTimeMillis();

                                    // Not cancelable, so the user cannot click another product
                                    // while the details load. The dialog is dismissed only when
                                    // the result comes back.
                                    dialog = new ProgressDialog(getActivity());
                                    dialog.setTitle(getResources().getString(R.string.gettingProductDetails));
                                    dialog.setCancelable(false);
                                    dialog.show();

                                    // Fetched off the UI thread; a null or empty response leaves
                                    // the current card as it was.
                                    loadDetailsInBackground(id, ParentCategory);
                                } else {

                                    // Offline path: the card gets only the row's name and id, with
                                    // no description, price or colour code.
                                    refillMedName = value;

                                    OrderItemEntity medicineentity = new OrderItemEntity();

                                    medicineentity.Name = value;
                                    medicineentity.Id = id;

                                    medicineentity.Description = null;

                                    addPills(medicineentity);

                                }

                                // Resets the button label so the next press saves the new product
                                // instead of opening the cart.
                                addtocartButton.setText(getString(R.string.addtocart));

                            }

                        }

                    } catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                }

            });

            // Endless paging for the product grid. Example: page 0 returns 10 items, and with
            // firstVisibleItem 5 and visibleItemCount 5 the end position is 10, which equals
            // wordList.size(), so page 1 loads and lastItem becomes 10. Scroll callbacks at
            // position 10 then do nothing until page 1 makes the list 20 long.
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    //Load more items when user reach end of list
                    int currentLastItem = firstVisibleItem + visibleItemCount;
                    // A zero end position means nothing is laid out yet, so there is nothing to
                    // page from.
                    if(currentLastItem > 0)
                    if (totalItemCount > 0 && currentLastItem == wordList.size()
                            && !endOfProducts
                            && lastItem != currentLastItem)
                    {
                        lastItem = currentLastItem;
                        isOnscroll = true;
                        loadProducts();
                    }
                }
            });

            // Grid and related-product taps both go through productListOnclick, which reads the
            // same hidden fields from the tapped view.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position,
                                        long rowId) {

                    productListOnclick(v);
                }

            });

            // Category click: saves the category's id and type, then starts a fresh product
            // listing for it from page 0.
            search_list_view_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                        long rowId) {

                    RelativeLayout layout = itemView.findViewById(R.id.relative_full);

                    RobotoTextView text = layout.findViewById(R.id.search_text);
                    final String value = text.getText().toString();

                    typeId = ((TextView) itemView.findViewById(R.id.productId)).getText().toString();

                    TextView medicineType = layout.findViewById(R.id.MedicineType);

                    typeName = medicineType.getText().toString();

                    try{

                        InputMethodManager inputmanager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputmanager.hideSoftInputFromWindow(search_list_view_first
                                        .getWindowToken(),
                                0);

                        // Blank rows and the "no item found" placeholder built by
                        // GetDataFromBackEnd do not start a listing.
                        if (!StringUtils.isBlank(value))
                        {
                            String noMedicineFoundText = getString(R.string.noItemFoundWith) + " '"+ searchedText+"'";

                            if(!value.equalsIgnoreCase(noMedicineFoundText)) {

                                if(timer != null)
                                {
                                    timer.cancel();
                                    timer.purge();
                                }

                                // Page 0 with isOnscroll false makes loadProducts clear wordList
                                // and paging state, and makes updateRunnable build a new adapter.
                                isOnscroll = false;
                                currentPage = 0;
                                loadProducts();
                            }

                        }

                    } catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            });

            // Debounces typing into the health-issue search and tracks the current query.
            mSearchField.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence cs, int start, int before,
                                          int count) {

                    try {
                        // Each keystroke cancels the previous timer. For example, typing "fe" and
                        // then "fev" within 600 ms searches only for "fev".
                        if (timer != null) {

                            timer.cancel();

                        }

                        String searchString = mSearchField.getText().toString();

                        // Hides the clear button once the field is blank.
                        if(StringUtils.isBlank(searchString))
                        {
                            cancelSearch.setVisibility(View.GONE);
                        }

                        // A search needs at least two characters and is skipped once right after a
                        // list click that cancelled a pending timer.
                        if (!isSearchListMedClicked && (searchString.length() >= 2)) {
                            editboxTypeStopDetect(searchString,600);
                        }

                        isSearchListMedClicked = false;

                        Log.i(TAG,"onTextChanged : " + searchString);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {


                }

                // Runs after onTextChanged, so searchedText already holds the full text when the
                // 600 ms timer fires and the placeholders are built.
                @Override
                public void afterTextChanged(Editable s) {

                    try {

                        String value = mSearchField.getText().toString();

                        searchedText = value;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });

        } catch( Exception ex )
        {

        }
        return rootView;
    }
    /**
     * Shared tap handler for the product grid and the related-products strip. The tapped view's
     * root is a LinearLayout here. Unlike the search-list handler, it neither checks for a product
     * already on the card nor checks connectivity before fetching.
     */
    private void productListOnclick(View itemView)
    {
        LinearLayout layout = itemView.findViewById(R.id.relative_full);

        RobotoTextView text = layout.findViewById(R.id.search_text);
        final String value = text.getText().toString();

        final String id = ((TextView) itemView.findViewById(R.id.productId)).getText().toString();
        String ParentCategory = ((TextView) itemView.findViewById(R.id.ParentType)).getText().toString();

        TextView medicineType = layout.findViewById(R.id.MedicineType);

        String medType = medicineType.getText().toString();

        try{

            InputMethodManager inputmanager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanager.hideSoftInputFromWindow(mListView
                            .getWindowToken(),
                    0);

            // A null or empty name does nothing, and no dialog is shown.
            if (value != null && !value.equalsIgnoreCase(""))
            {
                String noMedicineFoundText = getString(R.string.noMedicineFoundWith) + " '"+ searchedText+"'";

                if(!value.equalsIgnoreCase(noMedicineFoundText)) {

                    // Cancels any pending search and sets the flag so the next text change does
                    // not schedule a new one.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        isSearchListMedClicked = true;
                    }

                    long time = System.currentTimeMillis();

                    // The dialog stays up until loadDetailsInBackground gets the result and
                    // dismisses it.
                    dialog = new ProgressDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.gettingProductDetails));
                    dialog.setCancelable(false);
                    dialog.show();

                    loadDetailsInBackground(id, ParentCategory);
                } else {

                    refillMedName = value;

                    OrderItemEntity medicineentity = new OrderItemEntity();

                    medicineentity.Name = value;
                    medicineentity.Id = id;

                    medicineentity.Description = null;

                    addPills(medicineentity);

                }

                // Resets the cart button so the next press adds this product.
                addtocartButton.setText(getString(R.string.addtocart));

            }

        } catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Loads the page in currentPage for the selected category. Page 0 resets the list and paging
     * state; later pages show the progress bar while they load.
     */
    private void loadProducts() {
        if(currentPage == 0)
        {
            // Created here, on the UI thread, because loadProducts runs from click and scroll
            // callbacks. Later pages keep the same handler.
            myHandler = new Handler();

            if(wordList != null)
            {
                wordList.clear();
            } else
            {
                wordList = new ArrayList<SearchMedicineEntity>();
            }

            // Starting over lets the scroll listener request pages again and allows the first end
            // position to trigger a load.
            endOfProducts = false;
            lastItem = 0;

            progress_loading.setVisibility(View.GONE);
        } else
        {
            progress_loading.setVisibility(View.VISIBLE);
        }

        // Offline, nothing is requested and the paging state stays as it was.
        if(mainActivity.isInternetConnected(getActivity()))
        {
            // The thread only builds and subscribes to the request. The response arrives through
            // the Rx observer, which posts updateRunnable through myHandler.
            new Thread(new Runnable() {
                public void run() {
                    getAllProducts(currentPage);
                }
            }).start();

            // Runs on the main thread after each parsed page. With items, it updates or replaces
            // the grid adapter and shows the grid panel; with none, it shows the "no medicine
            // found" message for searchedText.
            updateRunnable = new Runnable() {
                @Override
                public void run() {

                    if(wordList != null && (wordList.size() > 0)) {

                        if(searchAdapter == null || !isOnscroll)
                        {
                            searchAdapter = new SearchAdapter(getActivity(),
                                    wordList, false,searchedText);
                            mListView.setAdapter(searchAdapter);
                        } else
                        {
                            searchAdapter.notifyDataSetChanged();
                        }

                        manageLayout(searchListLayout);

                        progress_loading.setVisibility(View.GONE);
                    } else {
                        // The list is replaced, so a later page 0 starts from a fresh empty list.
                        wordList = new ArrayList<SearchMedicineEntity>();

                        no_med_found.setText(getResources().getString(R.string.noMedicineFoundWith) + " '"+searchedText+"'");

                        no_med_found.setVisibility(View.VISIBLE);

                        progress_loading.setVisibility(View.GONE);

                    }
                }
            };
        } else {
            Toast.makeText(getActivity(),R.string.checkInternetCon,Toast.LENGTH_SHORT).show();
            progress_loading.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the details JSON into MedicinePriceDetails, copies its fields into an OrderItemEntity
     * and shows it through addPills. Unparseable JSON is caught, and a null parse result returns
     * without changing the card.
     */
    private void saveDetailslocally(String productDescription,String ParentCategory)
    {
        try {

            Gson gson = new Gson();
            MedicinePriceDetails priceDetails = gson.fromJson(productDescription, MedicinePriceDetails.class);

            if (priceDetails == null) {
                return;
            }

            // Kept on the fragment so saveMedicineLocally can store them with the item when it is
            // added to the cart.
            CategoryList = priceDetails.CategoryList;
            ManufacturerList = priceDetails.ManufacturerList;

            medcineDescription = priceDetails.ShortDescription;

            // "1" for the red codes "#ff0000" and "#b20000", in any letter case, and "0" for
            // everything else. For example, "#FF0000" gives "1" and "#0000ff" gives "0". A null
            // code also gives "0".
            String productType = null;
            try{

                String colorCode = priceDetails.ColorCode;
                if(colorCode != null && (priceDetails.ColorCode.equalsIgnoreCase("#ff0000") ||
                        priceDetails.ColorCode.equalsIgnoreCase("#b20000")))
                {
                    productType = "1";
                } else
                {
                    productType = "0";
                }

            } catch(Exception ex)
            {
                ex.printStackTrace();
            }

            String discount = priceDetails.Discount;
            String amount = priceDetails.PriceValue;

            refillMedName = priceDetails.Name;
            refillMedType = productType;

            // ParentCategory carries the colour-based type flag, and both ChildCategory and
            // CategoryName carry the product's category.
            OrderItemEntity medicineentity = new OrderItemEntity();

            medicineentity.Name = priceDetails.Name;
            medicineentity.ActivityGuid = activityGuid;
            medicineentity.Description = priceDetails.ShortDescription;
            medicineentity.ParentCategory = productType;
            medicineentity.Discount = priceDetails.Discount;

            medicineentity.Id = priceDetails.Id;
            medicineentity.Price = priceDetails.PriceValue;
            medicineentity.ChildCategory = priceDetails.Category;
            medicineentity.CategoryName = priceDetails.Category;
            medicineentity.ColorCode = priceDetails.ColorCode;
            medicineentity.ProductBase64 = priceDetails.ProductBase64;
            medicineentity.PriceValue = priceDetails.PriceValue;
            medicineentity.ManufacturerName = priceDetails.ManufactureName;
            medicineentity.RelatedProducts = priceDetails.RelatedProducts;

            addPills(medicineentity);

            // addPills has just put the card in `layout`, so normally the bottom bar and its add
            // button are shown. The bar is hidden only if adding the card failed.
            if(layout.getChildCount() > 0)
            {
                bottomBarLayout.setVisibility(View.VISIBLE);
                addtocartButton.setVisibility(View.VISIBLE);
            } else
            {
                bottomBarLayout.setVisibility(View.GONE);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the product's details off the UI thread; the progress dialog the caller showed stays
     * up until they arrive. A null or empty result adds nothing. Nothing is done once the fragment
     * has left its activity.
     */
    private void loadDetailsInBackground(String productId, final String parentType) {
        // Keeps the dialog shown for this request. A later click replaces the `dialog` field, and
        // the reference kept here makes sure this callback dismisses its own dialog rather than
        // the newer one.
        final Dialog shownDialog = dialog;
        new GetMedicineDescriptionsFromAzure(getActivity(), productId) {
            @Override
            protected void onPostExecute(String jsonString) {
                if (!isAdded())
                    return;
                shownDialog.dismiss();
                if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                    saveDetailslocally(jsonString, parentType);
                }
            }
        }.execute();
    }

    /**
     * Cancels a pending search so its timer does not fire after the views are gone. The TimerTask
     * also checks for a null activity in case it is already running.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Runs getItemList on the UI thread once `delay` milliseconds have passed without another call
     * cancelling the timer. Each call creates a new Timer and stores it in `timer` so later
     * keystrokes and clicks can cancel it.
     */
    public void editboxTypeStopDetect(final String editboxTextToCheck, long delay){

        try {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {

                    Activity activity = getActivity();
                    // The fragment may have been detached while the timer waited, so a null
                    // activity ends the task.
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable(){
                        public void run() {
                            getItemList(editboxTextToCheck);
                        }
                    });
                }
            }, delay);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the health-issue search for the given text. It hides the bottom bar while results load
     * and shows a toast instead when offline.
     */
    private void getItemList(String searchString)  {

        // Checked again because this runs later, from the timer.
        if(searchString.length() >= 2) {

            bottomBarLayout.setVisibility(View.GONE);

            long time = System.currentTimeMillis();
            isLive = mainActivity.isInternetConnected(getActivity());

            if (isLive) {

                // The constructor shows the progress bar on this UI thread before the background
                // step starts.
                new GetDataFromBackEnd(searchString).execute();

            } else {

                Toast.makeText(getActivity(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();

            }

        }

    }

    /**
     * Sends any queued analytics hits when the fragment is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        GoogleAnalytics.getInstance(getActivity())
                .dispatchLocalHits();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Writes one cart line to the local order. A non-null activityGuid is reused as the line id,
     * otherwise a new random UUID is made. The fragment's field is updated either way.
     */
    protected void saveMedicineLocally(String activityGuid,OrderItemEntity orderItem) {

        try {

            if (activityGuid != null) {
                this.activityGuid = activityGuid;
            } else {
                this.activityGuid = UUID.randomUUID().toString();
            }

            OrderItemEntity entity = new OrderItemEntity();
            entity.OrderItemId = this.activityGuid;
            entity.Id = orderItem.Id;

            // The line is attached to the current order only when the host has an order guid.
            if (FlipTabLayoutActivity.orderGuid != null) {
                entity.ParentActivityGuid = FlipTabLayoutActivity.orderGuid;
            }

            double price = 0.0;
            int qty;

            // A blank PriceValue leaves the unit price at 0.0.
            if(!StringUtils.isBlank(orderItem.PriceValue)) {
                price = Double.valueOf(orderItem.PriceValue);
            }

            // With a quantity, the stored Price is the line total. For example, PriceValue "12.5"
            // and Quantity "3" give Price "37.5", and PriceValue is stored as "12.5".
            if(!StringUtils.isBlank(orderItem.Quantity)) {
                qty = Integer.valueOf(orderItem.Quantity);
                double totalPrice = (double) qty * price;
                entity.Price = String.valueOf(totalPrice);
            } else {
                entity.Price = orderItem.Price;
                entity.Quantity = "1";
            }

            entity.PriceValue = String.valueOf(price);
            entity.ParentCategory = orderItem.ParentCategory;
            entity.Quantity = orderItem.Quantity;
            entity.Discount = orderItem.Discount;


            entity.IsBackendPersistance = true;

            entity.Name = orderItem.Name;
            entity.Description = orderItem.Description;
            entity.ColorCode = orderItem.ColorCode;
            entity.IsBackendPersistance = true;

            entity.CategoryName = orderItem.CategoryName;
            entity.ManufacturerName = orderItem.ManufacturerName;

            // Uses the lists from the last parsed product details, which belong to the product
            // whose card is on screen.
            entity.ManufacturerId = gson.toJson(ManufacturerList);
            entity.CategoryId = gson.toJson(CategoryList);

            // Saved under the order's guid, which is null when the host has no current order.
            mainActivity.saveOrderItemsToLocalDb(getActivity(),entity,entity.ParentActivityGuid);

            Toast.makeText(getActivity(),getResources().getString(R.string.itemAddedToCart),Toast.LENGTH_LONG).show();

            // Refreshes the host's cart and this fragment's badge after every save, including
            // repeat items.
            updateCount();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /* function to add pill for each item searched for */
    private void addPills(final OrderItemEntity medicineentity) {

        // Builds the detail card for one product, replaces whatever card `layout` held, and wires
        // its quantity stepper and cart buttons to this product. It also records the product in
        // recent searches. Any failure is caught, leaving the card partly built.
        try {

            bottomBarLayout.setVisibility(View.VISIBLE);

            // Records the product in the recent-search table each time its card is shown.
            db = new BookMEDSDBHelper(getActivity());
            db.addUpdateRecentSearch(medicineentity);

            View mView = getLayoutInflater().inflate(R.layout.dosage_detail_list, null);

            name = mView.findViewById(R.id.medicine_name);
            description = mView.findViewById(R.id.medicine_description);

            txt_manufacturerName = mView.findViewById(R.id.txt_manufacturerName);
            txt_tabs = mView.findViewById(R.id.txt_tabs);
            txt_productId = mView.findViewById(R.id.productId);

            final ImageButton imgbtn_plus = mView.findViewById(R.id.imgbtn_plus);
            LinearLayout discountLayout = mView.findViewById(R.id.discountLayout);
            discountValue = mView.findViewById(R.id.txt_discount);

            final ImageButton imgbtn_minus = mView.findViewById(R.id.imgbtn_minus);
            ImageView productImage = mView.findViewById(R.id.productImage);
            TextView medFullDesc = mView.findViewById(R.id.med_full_desc);
            RobotoTextView dotted = mView.findViewById(R.id.tv_dotted);
            colorCode = mView.findViewById(R.id.colorCode);
            mrp = mView.findViewById(R.id.tv_mrp);
            mrpToShow = mView.findViewById(R.id.tv_mrpToShow);

            medicine_id = mView.findViewById(R.id.medicine_UUID);

            medType = mView.findViewById(R.id.medicine_type);
            medDisc = mView.findViewById(R.id.medicine_Disc);
            RobotoTextView CategoryText = mView.findViewById(R.id.category);
            RelativeLayout colorCodeLayout = mView.findViewById(R.id.colorCodeLayout);
            RobotoTextView colorCode_Dot = mView.findViewById(R.id.dot);
            RobotoTextView colorCode_text = mView.findViewById(R.id.dotText);

            RecyclerView rcv_relatedProduct = mView.findViewById(R.id.rcv_relatedProduct);
            RelativeLayout relatedProductLayout = mView.findViewById(R.id.relatedProductLayout);

            // The related-products strip is shown only when the list has at least one entry.
            if(medicineentity.RelatedProducts != null && medicineentity.RelatedProducts.size() > 0)
            {
                relatedProductLayout.setVisibility(View.VISIBLE);
                setRelatedProducts(rcv_relatedProduct,medicineentity.RelatedProducts);
            } else
            {
                relatedProductLayout.setVisibility(View.GONE);
            }

            // A tap on a related product opens that product's card in place of this one.
            ItemClickSupport.addTo(rcv_relatedProduct)
                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                            productListOnclick(v);
                        }
                    });

            CategoryText.setText(medicineentity.ChildCategory);

            // A non-blank ImagePath is loaded with Glide, falling back to the tablet icon on
            // error. Otherwise the icon is chosen from the category name, ignoring case. For
            // example, "syrup" gets the syrup icon, and null or an unlisted name gets the OTC
            // icon.
            if (!StringUtils.isBlank(medicineentity.ImagePath)) {

                Glide.with(getActivity())
                        .load(medicineentity.ImagePath)
                        .error(R.drawable.ic_tablet)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(productImage);
            } else {

                if (medicineentity.ChildCategory != null) {

                    if (medicineentity.ChildCategory.equalsIgnoreCase("Injection") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Injection")) {

                        productImage.setBackgroundResource(R.drawable.injection_icon);

                    } else if (medicineentity.ChildCategory.equalsIgnoreCase("Tablets & Capsules") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Tablets and Capsules") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Schedule H1 Drugs") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Tablets") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Capsule") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Miscellaneous") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Multi-Vitamins/ Minerals/ Others")) {

                        productImage.setBackgroundResource(R.drawable.tablets_icon);

                    } else if (medicineentity.ChildCategory.equalsIgnoreCase("Syrups/ Drops/ Lotions/Inhalers") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Syrup") ||
                            medicineentity.ChildCategory.equalsIgnoreCase("Syrups/ Drops")) {

                        productImage.setBackgroundResource(R.drawable.syrup);

                    } else if (medicineentity.ChildCategory.equalsIgnoreCase("Cream")) {

                        productImage.setBackgroundResource(R.drawable.cream_icon);

                    } else {

                        productImage.setBackgroundResource(R.drawable.otcproducts);

                    }
                } else {

                    productImage.setBackgroundResource(R.drawable.otcproducts);

                }

            }

            // Price is shown twice: as a plain number, and with the currency prefix. A non-numeric
            // price throws here and stops the rest of the card from being built.
            if (medicineentity.Price != null) {

                mrp.setText("" + mainActivity.decimalFormat.format(Double.valueOf(medicineentity.Price)));
                mrpToShow.setText(getResources().getString(R.string.currency) + mainActivity.decimalFormat.format(Double.valueOf(medicineentity.Price)));

            }

            try {

                // Known red, blue and green codes show a coloured dot with a label. Any other code
                // hides the block. Color.parseColor rejects a malformed code, and that is caught
                // so the rest of the card is still built.
                if(medicineentity.ColorCode != null)
                {

                    colorCode.setText(medicineentity.ColorCode);
                    colorCodeLayout.setVisibility(View.VISIBLE);
                    colorCode_Dot.setTextColor(Color.parseColor(medicineentity.ColorCode));


                    if (medicineentity.ColorCode.equalsIgnoreCase("#ff0000")
                            || medicineentity.ColorCode.equalsIgnoreCase("#b20000")) {

                        colorCode_text.setText("(" + getString(R.string.redColorText) + ")");

                    } else if (medicineentity.ColorCode.equalsIgnoreCase("#0000ff")
                            || medicineentity.ColorCode.equalsIgnoreCase("#0400ae")) {

                        colorCode_text.setText("(" + getString(R.string.blueColorText) + ")");

                    } else if (medicineentity.ColorCode.equalsIgnoreCase("#00ff00")
                            || medicineentity.ColorCode.equalsIgnoreCase("#058f15")) {

                        colorCode_text.setText("(" + getString(R.string.greenColorText) + ")");

                    } else {


                        colorCodeLayout.setVisibility(View.GONE);

                    }

                } else
                {
                    colorCodeLayout.setVisibility(View.GONE);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }

            discountLayout.setVisibility(View.GONE);
            discountValue.setText(medicineentity.Discount);
            name.setText(medicineentity.Name);
            description.setText(medicineentity.Description);
            txt_manufacturerName.setText(medicineentity.ManufacturerName);
            medType.setText(medicineentity.ParentCategory);
            txt_productId.setText(medicineentity.Id);

            // If the product is already in the current order as a repeat item, the stepper starts
            // at its stored quantity instead of 1.
            OrderItemEntity medEntity = mainActivity.getExistingMedicineStatus(getActivity(),
                    FlipTabLayoutActivity.orderGuid, medicineentity.Name);

            int qty = 1;

            if(medEntity.IsRepeatActivity && (medEntity.Quantity != null)) {
                qty = mainActivity.getIntValue(medEntity.Quantity);
            }

            txt_tabs.setText(String.valueOf(qty));

            if (medicineentity.Discount != null) {
                medDisc.setText(medicineentity.Discount);
            }

            final TextView doseText = mView.findViewById(R.id.dosage1);

            medicine_id.setText(medicineentity.ActivityGuid);

            // Only one card is shown at a time. That is why the search-list click checks this
            // layout's children to skip a product already on screen.
            layout.removeAllViews();
            layout.addView(mView);

            manageLayout(layout);

            // Adds one, up to 999. For example, "998" becomes "999", and a press at "999" shows
            // the max-strips toast instead.
            imgbtn_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        String value = txt_tabs.getText().toString();

                        if (Integer.valueOf(value) < 999) {

                            num = Integer.parseInt(value);
                            num = num + 1;
                            txt_tabs.setText(String.valueOf(num));

                        } else {

                            Toast.makeText(getActivity(), getResources()
                                            .getString(R.string.maxStripsCount),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Subtracts one but never goes below 1.
            imgbtn_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        String value = txt_tabs.getText().toString();

                        num = Integer.parseInt(value);

                        if (num > 1) {
                            num = num - 1;
                            txt_tabs.setText(String.valueOf(num));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The same two-step toggle as addtocartButton. The first press saves the item and
            // changes the label to "go to cart"; the next press opens CartDetails through the
            // host. The host must be a FlipTabLayoutActivity.
            addtocartLayout.setOnClickListener(new View.OnClickListener() {

                         @Override
                         public void onClick(View view) {
                             try {

                                 String buttonLabel = addtocartButton.getText().toString();
                                 if(buttonLabel.equalsIgnoreCase(getResources().getString(R.string.goToCart)))
                                 {
                                     Intent refillIntent = new Intent(getActivity(), CartDetails.class);

                                     ((FlipTabLayoutActivity)getActivity()).moveNext(refillIntent);
                                 } else {
                                     saveItemToLocalDb(medicineentity);
                                     addtocartButton.setText(getResources().getString(R.string.goToCart));
                                 }
                             } catch(Exception ex)
                             {
                                 ex.printStackTrace();
                             }

                         }



                     });

            // Saves the item with its current quantity and moves the host straight to its next
            // step.
            quickOrderLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    saveItemToLocalDb(medicineentity);
                    ((FlipTabLayoutActivity)getActivity()).onNext();

                }
            });

            addtocartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        String buttonLabel = addtocartButton.getText().toString();
                        if(buttonLabel.equalsIgnoreCase(getResources().getString(R.string.goToCart)))
                        {
                            Intent refillIntent = new Intent(getActivity(), CartDetails.class);

                            ((FlipTabLayoutActivity)getActivity()).moveNext(refillIntent);
                        } else {
                            saveItemToLocalDb(medicineentity);
                            addtocartButton.setText(getResources().getString(R.string.goToCart));
                        }
                    } catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }


                }
            });

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Shows the related products as a horizontal, fixed-size RecyclerView list.
     */
    private void setRelatedProducts(RecyclerView recyclerView, ArrayList<SearchMedicineEntity> entityList)
    {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        SearchRecyclerViewAdapter adapter = new SearchRecyclerViewAdapter(getActivity(), entityList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Scratch value for the stepper buttons, holding the last quantity parsed from txt_tabs.
     */
    int num = 0;
    /**
     * Saves the product on the current card with the stepper's quantity. An item already in the
     * order as a repeat reuses its existing Id as the line guid, so that line is updated and
     * cartCount is left unchanged. A new item gets a fresh guid and raises cartCount.
     */
    private void saveItemToLocalDb(OrderItemEntity mEntity) {

        OrderItemEntity medEntity = new OrderItemEntity();

        mtxt_stripsCount = txt_tabs.getText().toString();

        medEntity = mainActivity.getExistingMedicineStatus(getActivity(),
                FlipTabLayoutActivity.orderGuid, mEntity.Name);

        // txt_tabs only ever holds numbers set by the stepper or by the existing quantity, so this
        // parse expects digits.
        int qty = Integer.valueOf(mtxt_stripsCount);
        medEntity.Quantity = String.valueOf(qty);
        mEntity.Quantity = String.valueOf(qty);

        if(medEntity.IsRepeatActivity)
        {
            saveMedicineLocally(medEntity.Id,mEntity);
            Toast.makeText(getActivity(), "Already added", Toast.LENGTH_SHORT).show();
        } else
        {
            saveMedicineLocally(null,mEntity);
            cartCount++;
            updateCount();
        }

    }

    /**
     * Passes permission results on to pickMediaActivity; any exception from it is caught and
     * printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        try {
            pickMediaActivity.activityPermissionsResult(getActivity(),
                    requestCode, permissions, grantResults);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The toolbar's home button uses the same back navigation as onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case  android.R.id.home:
               onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Asks the host to refresh its cart, then shows this fragment's own count in the badge.
     */
    public void updateCount() {

        ((FlipTabLayoutActivity)getActivity()).updateCart();
        item_number.setText(String.valueOf(cartCount));

    }

    /**
     * If the product grid is showing, back only hides it. Otherwise it opens ChoosePharmacy when
     * ShowPharmacyList is set, ReOrder for a refill, and HomeScreen in every other case, each with
     * the back-swipe animation.
     */
    public void onBackPressed() {

        if(searchListLayout.getVisibility() == View.VISIBLE)
        {
            searchListLayout.setVisibility(View.GONE);
        } else {

            if(ShowPharmacyList) {

                Intent intent = new Intent(getActivity(), ChoosePharmacy.class);
                intent.putExtra("OrderId", FlipTabLayoutActivity.orderGuid);
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
                intent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
                intent.putExtra("ShowPharmacyList", ShowPharmacyList);

                startActivity(intent, ActivityOptions.makeCustomAnimation(
                        getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());

            } else if (isRefillFromOrderOptionActivity) {

                Intent intent = new Intent(getActivity(), ReOrder.class);
                intent.putExtra("OrderId", FlipTabLayoutActivity.orderGuid);
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
                intent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);

                startActivity(intent, ActivityOptions.makeCustomAnimation(
                        getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());

            } else if (IsFromHomeScreen) {

                startActivity(new Intent(getActivity(), HomeScreen.class), ActivityOptions.makeCustomAnimation(
                        getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());

            }
            else {
                startActivity(new Intent(getActivity(), HomeScreen.class), ActivityOptions.makeCustomAnimation(
                        getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());

            }

        }

    }

    /**
     * Requests page `val` of products for the selected category, 10 per page, without blocking. On
     * the main thread the response appends to wordList, sets endOfProducts on an empty page,
     * advances currentPage and posts updateRunnable. The returned reference is wordList as it was
     * when the request started.
     */
    private List<SearchMedicineEntity> getAllProducts(int val) {

        try {

            ProductSearchEntity searchEntity = new ProductSearchEntity();

            searchEntity.Type = typeName;
            searchEntity.Id = typeId;

            searchEntity.Limit = 10;

            // For "genericmaster", matched in any letter case, the id is also sent as GenericCode.
            if(typeName.equalsIgnoreCase("genericmaster"))
            {
                searchEntity.GenericCode = typeId;
            }

            searchEntity.Page = val;

            Gson gson = new Gson();

            String requestJson = gson.toJson(searchEntity);

            // The request body is the serialised search entity, and results are observed on the
            // main thread so onNext can update views.
            Rx2AndroidNetworking
                    .post(MedicineMainActivity.TEST_API + "GetAllProducts")
                    .addJSONObjectBody(new JSONObject(requestJson))
                    .addHeaders("Content-type", "application/json")
                    .build()
                    .getJSONObjectObservable()
                    .subscribeOn(Schedulers.io())
                    .debounce(1300, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread()) // can't modify UI from background
                    // thread
                    .subscribe(new Observer<JSONObject>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject value) {
                            String responseAfterSuccess = value
                                    .toString();

                            // A body that is exactly "[]" is ignored, so nothing is posted and the
                            // grid keeps its current state.
                            if (responseAfterSuccess != null && responseAfterSuccess != null && !responseAfterSuccess.equals("[]")) {
                                try {

                                    FirebaseVerifyNumber.hideKeyboard(getActivity());

                                    try {


                                        SearchMedicineResponse medicineResponse = gson
                                                .fromJson(responseAfterSuccess,
                                                        SearchMedicineResponse.class);

                                        List<SearchMedicineEntity> medicineEntityList = medicineResponse.Response;


                                        // A non-empty page is appended. An empty one ends paging,
                                        // and on a non-scroll load it also swaps in a new empty
                                        // list so updateRunnable shows the "nothing found"
                                        // message.
                                        if (medicineEntityList.size() > 0) {

                                            wordList.addAll(medicineEntityList);

                                        } else {
                                            endOfProducts = true;
                                            if(!isOnscroll) {
                                                wordList = new ArrayList<SearchMedicineEntity>();
                                            }
                                        }

                                        // Advances even after an empty page. endOfProducts is what
                                        // stops further requests.
                                        currentPage++;

                                        // Updates the UI through the handler made on page 0, which
                                        // runs on the main thread.
                                        myHandler.post(updateRunnable);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        }

                        // On failure the progress bar is hidden and a short error toast is shown.
                        // currentPage does not change, so scrolling to the end again retries the
                        // same page.
                        @Override
                        public void onError(Throwable e) {

                            String trace = e.getMessage();

                            progress_loading.setVisibility(View.GONE);

                            Toast.makeText(getActivity(),"GettAllProducts error",Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onComplete() {

                        }

                    });

        } catch (Exception ex){

            progress_loading.setVisibility(View.GONE);
            ex.printStackTrace();

        }

        return wordList;
    }

    /**
     * Fills the health-issue list with the search results and makes it the only visible panel.
     */
    private void displaySearchList(List<ProductSearchEntity> arrayList)
    {

        search_list_view_first.setAdapter(new SearchAdapterCategory(getActivity(), arrayList, false));
        manageLayout(searchLineListAyout);
    }

    /**
     * Hides all three panels and then shows the given one. For example, addPills passes the detail
     * layout, so the grid and the search list disappear.
     */
    private void manageLayout(View layout)
    {
        searchListLayout.setVisibility(View.GONE);
        this.layout.setVisibility(View.GONE);
        searchLineListAyout.setVisibility(View.GONE);

        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs one health-issue search. The constructor runs on the caller's UI thread and shows the
     * progress bar. doInBackground only builds the request and subscribes, returning null right
     * away, and the response is handled in onNext on the main thread.
     */
    private class GetDataFromBackEnd extends AsyncTask
    {
        /**
         * This field hides the fragment's searchedText. It keeps the query this task was created
         * for, which is the text used in its placeholder row.
         */
        String searchedText = null;
        public GetDataFromBackEnd(String searchText)
        {
            searchedText = searchText;

            pdialogue = new ProgressDialog(getActivity());

            if(!pdialogue.isShowing()) {
                progress_loading.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {

                ProductSearchEntity searchEntity = new ProductSearchEntity();

                searchEntity.Name = searchedText;
                // Type "healthissue" tells the same SearchMedicines endpoint to return health
                // issues rather than medicines.
                searchEntity.Type = "healthissue";

                String requestJson = gson.toJson(searchEntity);

                Rx2AndroidNetworking
                        .post(MedicineMainActivity.TEST_API + "SearchMedicines")
                        .addJSONObjectBody(new JSONObject(requestJson))
                        .addHeaders("Content-type", "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io())
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread()) // can't modify UI from background
                        // thread
                        .subscribe(new Observer<JSONObject>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject value) {

                                if (value != null) {

                                    try {

                                        ProductSearchResponse productResponse = gson.fromJson(value.toString(),
                                                ProductSearchResponse.class);

                                        List<ProductSearchEntity> resultList = productResponse.Response;

                                        // An empty result gets one placeholder row with the "no
                                        // item found" message and the query, so the list shows a
                                        // message. The category click handler recognises this row
                                        // by its text and ignores it.
                                        if (resultList.size() == 0) {

                                            ProductSearchEntity searchEntity = new ProductSearchEntity();
                                            String noItem = getResources().getString(R.string.noItemFoundWith);
                                            String noMedicineFoundText = noItem + " '"+ searchedText+"'";
                                            searchEntity.Name = noMedicineFoundText;
                                            resultList.add(searchEntity);
                                        }

                                        displaySearchList(resultList);
                                        FirebaseVerifyNumber.hideKeyboard(getActivity());
                                        progress_loading
                                                .setVisibility(View.GONE);


                                    } catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            }

                            // On failure the progress bar is hidden and a short error toast is
                            // shown. The previously shown list stays as it was.
                            @Override
                            public void onError(Throwable e) {

                                String trace = e.getMessage();

                                Toast.makeText(getActivity(),"SearchApiError",Toast.LENGTH_SHORT).show();

                                progress_loading.setVisibility(View.GONE);

                            }

                            @Override
                            public void onComplete() {

                            }

                        });

            } catch(Exception e)
            {
                progress_loading.setVisibility(View.GONE);
                e.printStackTrace();
            }

            return null;
        }
    }

}
