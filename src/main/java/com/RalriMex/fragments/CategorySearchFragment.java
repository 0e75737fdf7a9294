/*
 * Lets the user find products by category and add one to the current order. Typing at least two
 * characters and pausing for 600 ms posts a "category" search, and the matches fill the suggestion
 * list. Picking a category loads pages of ten products into the grid, and scrolling to the end of
 * the loaded items asks for the next page. Tapping a product shows a progress dialog, fetches its
 * details in the background, and shows a single detail card with quantity buttons and add-to-cart
 * actions that write into the local order store. Pane switching goes through manageLayout, and the
 * paging state lives in fields that loadProducts, the scroll listener and getAllProducts all
 * share.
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

public class CategorySearchFragment extends Fragment {
    boolean IsFromHomeScreen;
    /**
     * Scratch value for the plus and minus buttons on the detail card: the quantity parsed from
     * the card, after the step is applied.
     */
    int num = 0;
    GridView mListView;
    MedicineMainActivity mainActivity;
    private PickMediaActivity pickMediaActivity;
    LinearLayout headerLayout;
    private String TAG = "PrescriptionMedicine";
    RelativeLayout searchListLayout;
    RelativeLayout quickOrderLayout, recentSearchLAyout;
    boolean isRefillFromOrderOptionActivity = false;
    boolean getIsRefillOrder = false;
    boolean isLive = false;
    String activityJson = null;
    Gson gson = null;
    String activityGuid = null;
    String userId = null;
    String userName = null;
    UserKeyDetails userKeyDetails = null;
    String ownerGuid = null;
    String ownerName = null;
    /**
     * Backing list for the product grid. loadProducts clears it when a fresh category list starts,
     * getAllProducts appends each page to it, and the scroll listener compares its size with the
     * visible end to decide when to fetch more.
     */
    ArrayList<SearchMedicineEntity> wordList = null;
    TextView mrp;
    TextView mrpToShow;
    TextView medDisc;
    TextView colorCode;
    String medcineDescription = null;
    private Handler myHandler;
    List<MedicineDetails> medicineDetailList;
    LinearLayout layout;
    RelativeLayout addtocartLayout, cartLayout;
    RobotoTextView addtocartButton;
    RobotoTextView tv_list_header;
    TextView description;
    TextView txt_manufacturerName;
    TextView item_number;
    TextView txt_tabs;
    TextView name, txt_productId;
    RelativeLayout bottomBarLayout;
    String refillMedName = null;
    String refillMedType = null;
    TextView medicine_id, medType;
    EditText mSearchField;
    SearchAdapter searchAdapter;
    RobotoTextView no_med_found;
    /**
     * The progress dialog for the most recent product tap. The field is replaced on every tap, so
     * loadDetailsInBackground keeps its own reference to the dialog it must dismiss.
     */
    Dialog dialog;
    /**
     * Counts items added in this fragment that were not already in the order. Only
     * saveItemToLocalDb increments it, and updateCount shows it on the cart badge.
     */
    int cartCount = 0;
    MaterialDesignIconsTextView cartButton;
    /**
     * Latest full text of the search box, written in afterTextChanged. The not-found messages are
     * built from it, and tapped rows are compared against those messages.
     */
    String searchedText = null;
    RelativeLayout searchbar;
    String filepath = null;
    String previousOrderId = null;
    ListView search_list_view;
    RobotoTextView discountValue;
    ArrayList<AddAdressEntity> UserAddressList;
    boolean ShowPharmacyList;
    FontelloIconTextView cancelSearch;
    RelativeLayout searchLineListAyout;
    ProgressBar progress_loading;
    ListView search_list_view_first;
    /**
     * True when the running page load came from scrolling. updateRunnable then only refreshes the
     * existing adapter instead of building a new one, which would scroll the grid back to the top.
     */
    boolean isOnscroll = false;

    SharedPreferences app_preference = null;
    private boolean addVendor = false;
    List<PinCodeUserEntity> pinCodeVendorList;
    BookMEDSDBHelper db = null;
    ProgressDialog pdialogue;
    String mtxt_stripsCount = null;
    /**
     * Id and type of the category picked in the suggestion list. getAllProducts sends them with
     * every page request.
     */
    String typeId, typeName;

    /**
     * Set when a row tap cancels the pending search timer. The next onTextChanged then schedules
     * no search and clears the flag, so the flag only affects that one text change.
     */
    boolean isSearchListMedClicked = false;

    /**
     * The single pending debounce timer. Each keystroke cancels it, and editboxTypeStopDetect
     * replaces it, so at most the last pause triggers a search.
     */
    private Timer timer;
    /**
     * Page index sent to GetAllProducts. Zero means a new category list: loadProducts resets the
     * list and flags for it. Each handled response increments it.
     */
    public int currentPage = 0;
    /**
     * UI update built by loadProducts and posted to myHandler by getAllProducts once a page has
     * been merged into wordList.
     */
    private Runnable updateRunnable;
    /**
     * Set when a page comes back empty. The scroll listener stops requesting more pages until
     * loadProducts resets it for a new category.
     */
    private boolean endOfProducts = false;
    /**
     * The visible-end count that last triggered a page load. onScroll fires many times at the same
     * position, and this stops them from starting duplicate requests.
     */
    private int lastItem = 0;
    /**
     * Category and manufacturer lists from the most recent product details. saveMedicineLocally
     * serialises both to JSON into each saved order item.
     */
    ArrayList<MedicinePriceDetails> CategoryList;
    ArrayList<MedicinePriceDetails> ManufacturerList;
    private static final String EXTRA_TEXT = "text";
    /**
     * Builds the fragment with the given text in its argument bundle under EXTRA_TEXT. The
     * framework keeps arguments across recreation, which setter-injected fields would lose.
     */
    public static CategorySearchFragment newInstance(String text) {

        CategorySearchFragment f = new CategorySearchFragment();
        Bundle b = new Bundle();
        b.putString(EXTRA_TEXT, text);

        f.setArguments(b);

        return f;
    }



    /**
     * Inflates the search layout, binds its views, reads the signed-in user's token details and
     * wires every list, scroll and text listener. The listener wiring sits in a try block, so a
     * failure there still returns the inflated view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.prescription_medicine, container, false);

        gson = new Gson();
        headerLayout = view.findViewById(R.id.header);
        layout = view.findViewById(R.id.layout);
        cartButton = view.findViewById(R.id.cart);
        searchbar = view.findViewById(R.id.linear_searchbar);
        item_number = view.findViewById(R.id.cart_item_number);
        cartLayout = view.findViewById(R.id.cartLayout);
        mSearchField = view.findViewById(R.id.search_field_editT);
        mListView = view.findViewById(R.id.list_view);
        bottomBarLayout= view.findViewById(R.id.bottomBarLayout);
        no_med_found = view.findViewById(R.id.no_med_found);
        addtocartButton = view.findViewById(R.id.addtocart);
        addtocartLayout = view.findViewById(R.id.addtocartLayout);
        quickOrderLayout = view.findViewById(R.id.quickOrderLayout);
        search_list_view = view.findViewById(R.id.search_list_view);
        cancelSearch = view.findViewById(R.id.cancelSearch);
        progress_loading = view.findViewById(R.id.progress_loading);
        search_list_view_first = view.findViewById(R.id.search_list_view_first);
        searchLineListAyout = view.findViewById(R.id.searchLineListAyout);
        searchListLayout = view.findViewById(R.id.searchListLayout);
        recentSearchLAyout = view.findViewById(R.id.recentSearchLAyout);
        recentSearchLAyout.setVisibility(View.GONE);
        // Used as a helper object for connectivity checks, token lookup, local order storage,
        // quantity parsing and price formatting.
        mainActivity = new MedicineMainActivity();
        isLive = mainActivity.isInternetConnected(getActivity());
        medicineDetailList = new ArrayList<>();
        // Token details come from the local database. Their user id and nickname are copied into
        // fields.
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());
        userId = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();
        db = new BookMEDSDBHelper(getActivity());
        pinCodeVendorList = new ArrayList<>();

        // Placeholder dialog. GetDataFromBackEnd replaces it with its own instance each time a
        // search starts.
        pdialogue = new ProgressDialog(getActivity());
        mSearchField.setHint("Search categories..");
        // The header naming the order owner shows only when an owner guid is present.
        if (ownerGuid != null) {
            headerLayout.setVisibility(View.VISIBLE);
            tv_list_header.setText(getString(R.string.placing_order) + " '" + ownerName + "'");
        }

        try {
            // Clearing the text fires onTextChanged with blank text. That hides the button again
            // and schedules nothing, because the text is shorter than two characters.
            cancelSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchField.setText("");
                    cancelSearch.setVisibility(View.GONE);
                }
            });
            // Handles a tap in the product suggestion list. The row's visible name, hidden product
            // id and hidden parent type are read straight from its views. Empty rows and the
            // not-found row are ignored. A product whose card is already shown is not added again.
            // Otherwise the details are fetched when online, or a bare entity is added when
            // offline.
            search_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    RelativeLayout listViewItem = view.findViewById(R.id.relative_full);
                    RobotoTextView search_text = listViewItem.findViewById(R.id.search_text);
                    String medName = search_text.getText().toString();
                    TextView productId = view.findViewById(R.id.productId);
                    String id2 = productId.getText().toString();
                    TextView ParentType = view.findViewById(R.id.ParentType);
                    String parentType = ParentType.getText().toString();
                    TextView medicineType = listViewItem.findViewById(R.id.MedicineType);
                    String type = medicineType.getText().toString();
                    try {
                        // Hides the keyboard so the card that follows is not covered.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                        if (medName != null && !medName.equalsIgnoreCase("")) {

                            // The not-found row is recognised only by its text. It must match the
                            // message built from the current search text, compared without regard
                            // to case.
                            if (!medName.equalsIgnoreCase(getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'")) {
                                // Stops a search that is waiting to run, so results do not replace
                                // the card about to be shown. The flag also suppresses the search
                                // that a later text change would start.
                                if (timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                    isSearchListMedClicked = true;
                                }
                                // Scans the cards in the card container and compares medicine
                                // names without regard to case. A match means the tap does nothing
                                // more.
                                int childCount = layout.getChildCount();
                                boolean isAlreadyAdded = false;
                                for (int i = 0; i < layout.getChildCount(); i++) {
                                    View child = layout.getChildAt(i);
                                    RelativeLayout freshlayout = child.findViewById(R.id.medicinename_Layout);
                                    TextView medName_old = freshlayout.findViewById(R.id.medicine_name);
                                    String oldName = medName_old.getText().toString();
                                    if (medName.equalsIgnoreCase(oldName)) {
                                        isAlreadyAdded = true;
                                        break;
                                    }
                                }
                                if (isAlreadyAdded)
                                    return;
                                // Connectivity is checked again at tap time, because it may have
                                // changed since the view was created.
                                isLive = mainActivity.isInternetConnected(getActivity());
                                if (isLive) {
                                    long currentMillis = System.currentTimeMillis();
                                    dialog = new ProgressDialog(getActivity());
                                    dialog.setTitle(getResources().getString(R.string.gettingProductDetails));
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    // The details are fetched off the UI thread; the dialog is
                                    // dismissed when they arrive, and a null or empty response
                                    // adds nothing.
                                    loadDetailsInBackground(id2, parentType);


                                } else {
                                    // Offline, only the name and id are known. The card is built
                                    // without a description or price, and the name is still
                                    // recorded as a recent search.
                                    refillMedName = medName;
                                    OrderItemEntity medicineentity = new OrderItemEntity();
                                    medicineentity.Name = medName;
                                    medicineentity.Id = id2;
                                    medicineentity.Description = null;
                                    addPills(medicineentity);
                                }
                                // Resets the button label. The add-to-cart handlers treat the
                                // label as state, so the next click saves the new card's item
                                // instead of opening the cart.
                                addtocartButton.setText(getString(R.string.addtocart));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Endless scrolling for the product grid.
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Example: with first visible item 6 and 4 visible, count is 10. After the
                    // first page wordList holds 10 items, so page 1 is requested once. lastItem
                    // becomes 10 and blocks repeats until the list grows to 20.
                    int count = firstVisibleItem + visibleItemCount;

                    // Load the next page once the last loaded item becomes visible
                    if (count > 0 && totalItemCount > 0) {
                        if (count == wordList.size() && !endOfProducts) {
                            if (lastItem != count) {
                                lastItem = count;
                                isOnscroll = true;
                                loadProducts();
                            }
                        }
                    }

                }
            });

            // Grid taps go through the same handler as related-product taps.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    productListOnclick(view);
                }
            });

            // A category suggestion was picked. typeId and typeName are stored because
            // getAllProducts reads them. currentPage 0 and isOnscroll false make loadProducts start
            // a fresh list and a fresh adapter.
            search_list_view_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's hidden id and type views hold the category identity that
                    // getAllProducts will send.
                    RelativeLayout listViewItem = view.findViewById(R.id.relative_full);
                    RobotoTextView search_text = listViewItem.findViewById(R.id.search_text);
                    String medName = search_text.getText().toString();
                    TextView productId = view.findViewById(R.id.productId);
                    typeId = productId.getText().toString();
                    TextView medicineType = listViewItem.findViewById(R.id.MedicineType);
                    typeName = medicineType.getText().toString();
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search_list_view_first.getWindowToken(), 0);
                        // Blank rows and the single not-found row that GetDataFromBackEnd adds for
                        // an empty result are skipped.
                        if (!StringUtils.isBlank(medName) && !medName.equalsIgnoreCase(getString(R.string.noItemFoundWith) + " '" + searchedText + "'")) {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            isOnscroll = false;
                            currentPage = 0;
                            loadProducts();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mSearchField.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                        // Cancels the previous pause timer, so only the last pause in a burst of
                        // typing starts a search.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // The local copy is the current text. The field of the same name is only
                        // updated afterwards, in afterTextChanged.
                        String searchedText = mSearchField.getText().toString();


                        if (StringUtils.isBlank(searchedText)) {
                            cancelSearch.setVisibility(View.GONE);
                        }
                        // Example: typing "an" schedules a search 600 ms later. A third character
                        // typed within that window cancels it, and a new search for "ana" is
                        // scheduled.
                        if (!isSearchListMedClicked && searchedText.length() >= 2) {
                            editboxTypeStopDetect(searchedText, 600);
                        }

                        isSearchListMedClicked = false;
                        Log.i(TAG, "onTextChanged : " + searchedText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String text = mSearchField.getText().toString();
                        // Kept for the not-found messages and for the search text passed to
                        // SearchAdapter.
                        searchedText = text;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {

        }


        return view;
    }

    /**
     * Opens the detail card for a tapped product, from either the grid or a related-product row.
     * Both row layouts must provide the search_text, productId, ParentType and MedicineType views.
     * Any exception is printed and the tap does nothing more.
     */
    private void productListOnclick(View view) {
        LinearLayout listViewItem = view.findViewById(R.id.relative_full);
        RobotoTextView search_text = listViewItem.findViewById(R.id.search_text);
        String medName = search_text.getText().toString();
        TextView productId = view.findViewById(R.id.productId);
        String id2 = productId.getText().toString();
        TextView ParentType = view.findViewById(R.id.ParentType);
        String parentType = ParentType.getText().toString();
        TextView medicineType = listViewItem.findViewById(R.id.MedicineType);
        String type = medicineType.getText().toString();
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
            if (medName != null && !medName.equalsIgnoreCase("")) {

                // A normal row shows the dialog and fetches details. A row whose text equals the
                // not-found message skips the request and is added as a bare entity that carries
                // only its name and id.
                if (!medName.equalsIgnoreCase(getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'")) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        isSearchListMedClicked = true;
                    }
                    long currentMillis = System.currentTimeMillis();
                    dialog = new ProgressDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.gettingProductDetails));
                    dialog.setCancelable(false);
                    dialog.show();
                    loadDetailsInBackground(id2, parentType);
                } else {
                    refillMedName = medName;
                    OrderItemEntity medicineentity = new OrderItemEntity();
                    medicineentity.Name = medName;
                    medicineentity.Id = id2;
                    medicineentity.Description = null;
                    addPills(medicineentity);
                }
                addtocartButton.setText(getString(R.string.addtocart));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts loading one page of products for the selected category. Page 0 resets the list, the
     * end flag and the last-item marker, and hides the spinner; later pages show the spinner under
     * the grid. The request runs on a new thread. The UI update is prepared here as updateRunnable
     * and posted once the response is merged.
     */
    private void loadProducts() {

        if (currentPage == 0) {
            // Created on the UI thread, because loadProducts is called from UI listeners, so
            // runnables posted to it run on the main thread.
            myHandler = new Handler();

            if (wordList != null)
                wordList.clear();
            else
                wordList = new ArrayList<SearchMedicineEntity>();
            endOfProducts = false;
            lastItem = 0;
            progress_loading.setVisibility(View.GONE);
        } else {
            progress_loading.setVisibility(View.VISIBLE);
        }


        // Offline, no request is made and the current list stays as it is.
        if (mainActivity.isInternetConnected(getActivity())) {

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    getAllProducts(currentPage);
                }
            });

            thread.start();

            // updateRunnable is assigned after the thread starts. This still works because the
            // response reaches onNext on the main thread, which cannot happen until this method
            // has returned.
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (wordList != null && wordList.size() > 0) {

                        // Scroll loads append to the same list object, so notifying the existing
                        // adapter is enough. Every other load binds a new adapter to the current
                        // list.
                        if (searchAdapter != null && isOnscroll) {
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            searchAdapter = new SearchAdapter(getActivity(), wordList, false, searchedText);
                            mListView.setAdapter(searchAdapter);
                        }
                        manageLayout(searchListLayout);
                        progress_loading.setVisibility(View.GONE);
                    } else {
                        // An empty result gets a fresh list and the not-found message for the
                        // current search text.
                        wordList = new ArrayList<>();
                        no_med_found.setText(getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'");
                        no_med_found.setVisibility(View.VISIBLE);
                        progress_loading.setVisibility(View.GONE);
                    }

                }
            };

        } else {
            Toast.makeText(getActivity(), R.string.checkInternetCon, Toast.LENGTH_SHORT).show();
            progress_loading.setVisibility(View.GONE);
        }
    }


    /**
     * Parses the details JSON, keeps the category and manufacturer lists and the short
     * description, derives the category flag from the colour code, and builds the card through
     * addPills. Any parse or runtime failure is printed and shows no card. The bottom bar stays
     * visible only while a card exists.
     */
    private void saveDetailslocally(String JsonResponses, String parentType) {
        try {
            Gson gson = new Gson();
            MedicinePriceDetails medicinePriceDetails = gson.fromJson(JsonResponses, MedicinePriceDetails.class);
            String Catagory = null;
            if (medicinePriceDetails == null)
                return;
            // The empty lists are replaced at once by the lists from the response, which may be
            // null.
            CategoryList = new ArrayList<MedicinePriceDetails>();
            ManufacturerList = new ArrayList<MedicinePriceDetails>();
            CategoryList = medicinePriceDetails.CategoryList;
            ManufacturerList = medicinePriceDetails.ManufacturerList;
            medcineDescription = medicinePriceDetails.ShortDescription;

            try {
                // Red colour codes mark category "1", everything else "0"
                Catagory = "0";
                if (medicinePriceDetails.ColorCode != null) {
                    if (medicinePriceDetails.ColorCode.equalsIgnoreCase("#ff0000") || medicinePriceDetails.ColorCode.equalsIgnoreCase("#b20000")) {
                        Catagory = "1";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the colour check fails, the category flag is left null rather than "0".
                Catagory = null;
            }

            String discount = medicinePriceDetails.Discount;
            String price = medicinePriceDetails.PriceValue;
            refillMedName = medicinePriceDetails.Name;
            refillMedType = Catagory;
            // Category fills both ChildCategory and CategoryName, and PriceValue fills both Price
            // and PriceValue. ActivityGuid is whatever the last saveMedicineLocally call left in
            // activityGuid, or null.
            OrderItemEntity medicineentity = new OrderItemEntity();
            medicineentity.Name = medicinePriceDetails.Name;
            medicineentity.ActivityGuid = activityGuid;
            medicineentity.Description = medicinePriceDetails.ShortDescription;
            medicineentity.ParentCategory = Catagory;
            medicineentity.Discount = medicinePriceDetails.Discount;
            medicineentity.Id = medicinePriceDetails.Id;
            medicineentity.Price = medicinePriceDetails.PriceValue;
            medicineentity.ChildCategory = medicinePriceDetails.Category;
            medicineentity.CategoryName = medicinePriceDetails.Category;
            medicineentity.ColorCode = medicinePriceDetails.ColorCode;
            medicineentity.ProductBase64 = medicinePriceDetails.ProductBase64;
            medicineentity.PriceValue = medicinePriceDetails.PriceValue;
            medicineentity.ManufacturerName = medicinePriceDetails.ManufactureName;
            medicineentity.RelatedProducts = medicinePriceDetails.RelatedProducts;
            addPills(medicineentity);

            if (layout.getChildCount() > 0) {
                bottomBarLayout.setVisibility(View.VISIBLE);
                addtocartButton.setVisibility(View.VISIBLE);
            } else {
                bottomBarLayout.setVisibility(View.GONE);
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the product's details off the UI thread; the progress dialog the caller showed stays
     * up until they arrive. A null or empty result adds nothing. Nothing is done once the fragment
     * has left its activity.
     */
    private void loadDetailsInBackground(String productId, final String parentType) {
        // Each callback must dismiss the dialog that its own tap showed. A later tap replaces the
        // field, so the dialog is captured here.
        final Dialog shownDialog = dialog;
        new GetMedicineDescriptionsFromAzure(getActivity(), productId) {
            @Override
            protected void onPostExecute(String jsonString) {
                if (!isAdded())
                    return;
                shownDialog.dismiss();
                // The description request is a one-shot AsyncTask, and onPostExecute runs on the
                // UI thread, so the card can be built directly here.
                if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                    saveDetailslocally(jsonString, parentType);
                }
            }
        }.execute();
    }

    // Runs the search once typing has paused for the given delay
    public void editboxTypeStopDetect(final String Text, final long Delay) {
        try {
            // A new Timer is created on every call. onTextChanged has already cancelled the
            // previous one.
            timer = new Timer();
            timer.schedule(new TimerTask() {


                @Override
                public void run() {
                    // The timer fires on its own thread. A detached fragment has no activity, so
                    // the search is dropped. Otherwise the work moves to the UI thread, because
                    // getItemList touches views.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getItemList(Text);
                        }
                    });

                }


            }, Delay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the category search for text of at least two characters. The detail card's bottom bar
     * is hidden while suggestions are shown. Offline, only a long toast appears.
     */
    private void getItemList(String searchText) {


        if (searchText.length() >= 2) {
            bottomBarLayout.setVisibility(View.GONE);
            long currentMillis = System.currentTimeMillis();
            isLive = mainActivity.isInternetConnected(getActivity());
            if (isLive)
                new GetDataFromBackEnd(searchText).execute();
            else
                Toast.makeText(getActivity(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDestroyView() {
        // A search still pending after the view is gone would touch destroyed views, so it is
        // cancelled here.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sends queued analytics hits whenever the fragment pauses.
        GoogleAnalytics.getInstance(getActivity()).dispatchLocalHits();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes one order item to the local store and refreshes the cart badge. A given EntityId
     * overwrites activityGuid and is reused as the item id; null gets a new random UUID. The price
     * is the unit price times the quantity. A non-numeric price or quantity throws, and the catch
     * skips the save and the toast.
     */
    protected void saveMedicineLocally(String EntityId, OrderItemEntity medicineentity) {
        try {
            if (EntityId != null)
                activityGuid = EntityId;
            else
                activityGuid = UUID.randomUUID().toString();
            OrderItemEntity orderItemEntity = new OrderItemEntity();
            orderItemEntity.OrderItemId = activityGuid;
            orderItemEntity.Id = medicineentity.Id;
            // Items are attached to the order guid shared by the host activity, when one exists.
            if (FlipTabLayoutActivity.orderGuid != null) {
                orderItemEntity.ParentActivityGuid = FlipTabLayoutActivity.orderGuid;
            }
            // Example: PriceValue "12.5" and Quantity "3" give Price "37.5" and PriceValue "12.5".
            // A blank PriceValue counts as 0.
            double price = 0;
            if (!StringUtils.isBlank(medicineentity.PriceValue))
                price = Double.valueOf(medicineentity.PriceValue);


            // From saveItemToLocalDb the quantity is always set to a number, so this multiplying
            // branch is the one that runs there.
            if (!StringUtils.isBlank(medicineentity.Quantity)) {
                int Quantity = Integer.valueOf(medicineentity.Quantity);
                double totalValue = price * Quantity;
                orderItemEntity.Price = String.valueOf(totalValue);
            } else {
                orderItemEntity.Price = medicineentity.Price;
                orderItemEntity.Quantity = "1";
            }
            orderItemEntity.PriceValue = String.valueOf(price);
            orderItemEntity.ParentCategory = medicineentity.ParentCategory;
            orderItemEntity.Quantity = medicineentity.Quantity;
            orderItemEntity.Discount = medicineentity.Discount;
            orderItemEntity.IsBackendPersistance = true;
            orderItemEntity.Name = medicineentity.Name;
            orderItemEntity.Description = medicineentity.Description;
            orderItemEntity.ColorCode = medicineentity.ColorCode;
            orderItemEntity.IsBackendPersistance = true;
            orderItemEntity.CategoryName = medicineentity.CategoryName;
            orderItemEntity.ManufacturerName = medicineentity.ManufacturerName;
            // The category and manufacturer lists are stored as JSON text in the id fields.
            orderItemEntity.ManufacturerId = gson.toJson(ManufacturerList);
            orderItemEntity.CategoryId = gson.toJson(CategoryList);
            mainActivity.saveOrderItemsToLocalDb(getActivity(), orderItemEntity, orderItemEntity.ParentActivityGuid);
            Toast.makeText(getActivity(), getResources().getString(R.string.itemAddedToCart), Toast.LENGTH_LONG).show();
            updateCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the detail card for one product and makes it the only child of the card container. It
     * records the product as a recent search, fills the views, sets the starting quantity from any
     * matching item already in the order, and wires the quantity, add-to-cart and quick-order
     * buttons. Failures anywhere are printed and may leave the card partly built or not shown.
     */
    private void addPills(final OrderItemEntity medicineentity) {
        try {
            bottomBarLayout.setVisibility(View.VISIBLE);
            db = new BookMEDSDBHelper(getActivity());
            // A new database helper is created for each card. The product is recorded as a recent
            // search before the card is drawn.
            db.addUpdateRecentSearch(medicineentity);
            // Inflated without a parent. It is added to the container further down, after every
            // view is filled.
            View view = getLayoutInflater().inflate(R.layout.dosage_detail_list, null);
            // These fields are overwritten on each call, so they always refer to the newest card.
            // The button handlers read txt_tabs through the field, which matches because only one
            // card exists at a time.
            name = view.findViewById(R.id.medicine_name);
            description = view.findViewById(R.id.medicine_description);
            txt_manufacturerName = view.findViewById(R.id.txt_manufacturerName);
            txt_tabs = view.findViewById(R.id.txt_tabs);
            txt_productId = view.findViewById(R.id.productId);
            ImageButton add = view.findViewById(R.id.imgbtn_plus);
            LinearLayout discountLayout = view.findViewById(R.id.discountLayout);
            discountValue = view.findViewById(R.id.txt_discount);
            ImageButton reduceTabs = view.findViewById(R.id.imgbtn_minus);
            ImageView productImage = view.findViewById(R.id.productImage);
            TextView txt_description = view.findViewById(R.id.med_full_desc);
            RobotoTextView tvdotted = view.findViewById(R.id.tv_dotted);
            colorCode = view.findViewById(R.id.colorCode);
            mrp = view.findViewById(R.id.tv_mrp);
            mrpToShow = view.findViewById(R.id.tv_mrpToShow);
            medicine_id = view.findViewById(R.id.medicine_UUID);
            medType = view.findViewById(R.id.medicine_type);
            medDisc = view.findViewById(R.id.medicine_Disc);
            RobotoTextView tv_category = view.findViewById(R.id.category);
            RelativeLayout colorCodeLayout = view.findViewById(R.id.colorCodeLayout);
            RobotoTextView dot = view.findViewById(R.id.dot);

            RobotoTextView dotText = view.findViewById(R.id.dotText);
            RecyclerView relatedProductsView = view.findViewById(R.id.rcv_relatedProduct);
            RelativeLayout relatedProductLayout = view.findViewById(R.id.relatedProductLayout);
            // The related-products strip shows only for a non-empty list.
            if(medicineentity.RelatedProducts!=null && medicineentity.RelatedProducts.size()>0){
                relatedProductLayout.setVisibility(View.VISIBLE);
                setRelatedProducts(relatedProductsView,medicineentity.RelatedProducts);
            }else{
                relatedProductLayout.setVisibility(View.GONE);
            }
            // Related rows reuse productListOnclick, so tapping one replaces the card with that
            // product's card.
            ItemClickSupport.addTo(relatedProductsView).setOnItemClickListener(
                    new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            productListOnclick(v);
                        }
                    });

            tv_category.setText(medicineentity.ChildCategory);

            // An image path is loaded through Glide, with a tablet icon on error. Without one, the
            // icon is picked by a case-insensitive match on the category name, falling back to a
            // generic icon.
            if (!StringUtils.isBlank(medicineentity.ImagePath)) {
                Glide.with(getActivity())
                        .load(medicineentity.ImagePath)
                        .error(R.drawable.ic_tablet)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(productImage);


            } else if (medicineentity.ChildCategory != null) {
                if (medicineentity.ChildCategory.equalsIgnoreCase("Injection") || medicineentity.ChildCategory.equalsIgnoreCase("Injection")) {

                    productImage.setBackgroundResource(R.drawable.injection_icon);
                } else if (medicineentity.ChildCategory.equalsIgnoreCase("Tablets & Capsules") || medicineentity.ChildCategory.equalsIgnoreCase("Tablets and Capsules") || medicineentity.ChildCategory.equalsIgnoreCase("Schedule H1 Drugs")
                        || medicineentity.ChildCategory.equalsIgnoreCase("Tablets") || medicineentity.ChildCategory.equalsIgnoreCase("Capsule") || medicineentity.ChildCategory.equalsIgnoreCase("Miscellaneous")|| medicineentity.ChildCategory.equalsIgnoreCase("Multi-Vitamins/ Minerals/ Others")) {

                    productImage.setBackgroundResource(R.drawable.tablets_icon);
                } else if (medicineentity.ChildCategory.equalsIgnoreCase("Syrups/ Drops/ Lotions/Inhalers") || medicineentity.ChildCategory.equalsIgnoreCase("Syrup") || medicineentity.ChildCategory.equalsIgnoreCase("Syrups/ Drops")) {

                    productImage.setBackgroundResource(R.drawable.syrup);
                } else if (medicineentity.ChildCategory.equalsIgnoreCase("Cream")) {

                    productImage.setBackgroundResource(R.drawable.cream_icon);
                } else {

                    productImage.setBackgroundResource(R.drawable.otcproducts);
                }

            } else {
                productImage.setBackgroundResource(R.drawable.otcproducts);
            }


            // The price is shown both as a plain formatted number and with the currency prefix. A
            // non-numeric price throws, and the outer catch then leaves the card unbuilt.
            if (medicineentity.Price != null) {
                mrp.setText("" + mainActivity.decimalFormat.format(Double.valueOf(medicineentity.Price)));
                mrpToShow.setText(getResources().getString(R.string.currency) + mainActivity.decimalFormat.format(Double.valueOf(medicineentity.Price)));
            }
            // Color.parseColor throws on text it cannot parse. That is caught here, so the rest of
            // the card still builds. Only the three known red, blue and green pairs keep the
            // colour legend visible.
            try {
                if (medicineentity.ColorCode != null) {
                    colorCode.setText(medicineentity.ColorCode);
                    colorCodeLayout.setVisibility(View.VISIBLE);
                    dot.setTextColor(Color.parseColor(medicineentity.ColorCode));
                    if (medicineentity.ColorCode.equalsIgnoreCase("#ff0000") || medicineentity.ColorCode.equalsIgnoreCase("#b20000")) {
                        //red
                        dotText.setText("(" + getString(R.string.redColorText) + ")");
                    } else if (medicineentity.ColorCode.equalsIgnoreCase("#0000ff") || medicineentity.ColorCode.equalsIgnoreCase("#0400ae")) {
                        //blue
                        dotText.setText("(" + getString(R.string.blueColorText) + ")");
                    } else if (medicineentity.ColorCode.equalsIgnoreCase("#00ff00") || medicineentity.ColorCode.equalsIgnoreCase("#058f15")) {
                        //green
                        dotText.setText("(" + getString(R.string.greenColorText) + ")");
                    } else {
                        colorCodeLayout.setVisibility(View.GONE);
                    }
                } else {

                    colorCodeLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            discountLayout.setVisibility(View.GONE);
            discountValue.setText(medicineentity.Discount);
            name.setText(medicineentity.Name);
            description.setText(medicineentity.Description);
            txt_manufacturerName.setText(medicineentity.ManufacturerName);
            medType.setText(medicineentity.ParentCategory);
            txt_productId.setText(medicineentity.Id);
            new OrderItemEntity();
            // Looks up an item with the same name under the current order. Its quantity is reused
            // only when it is flagged as a repeat.
            OrderItemEntity orderItemEntity = mainActivity.getExistingMedicineStatus(getActivity(), FlipTabLayoutActivity.orderGuid, medicineentity.Name);
            int quantity = 1;

            // Example: an existing repeat item with Quantity "3" starts the card at 3. Anything
            // else starts at 1.
            if (orderItemEntity.IsRepeatActivity == true && orderItemEntity.Quantity != null) {
                quantity = mainActivity.getIntValue(orderItemEntity.Quantity);
            } else {
                quantity = 1;
            }
            txt_tabs.setText(String.valueOf(quantity));
            if (medicineentity.Discount != null) {
                medDisc.setText(medicineentity.Discount);
            }
            TextView freq = view.findViewById(R.id.dosage1);
            // The hidden id view carries the entity's ActivityGuid.
            medicine_id.setText(medicineentity.ActivityGuid);
            // Any earlier card is removed first, which keeps exactly one card on screen.
            layout.removeAllViews();
            layout.addView(view);
            manageLayout(layout);

            // Raises the quantity by one, up to 999. Example: 998 becomes 999, and at 999 a toast
            // is shown instead.
            add.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           try {
                                               String value = txt_tabs.getText().toString();
                                               int currentCount = Integer.valueOf(value);
                                               if (currentCount < 999) {
                                                   num = Integer.parseInt(value);
                                                   num++;
                                                   txt_tabs.setText(String.valueOf(num));
                                               } else {
                                                   Toast.makeText(getActivity(), getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
                                               }
                                           } catch (Exception e) {
                                               e.printStackTrace();
                                           }
                                       }
                                   }
            );

            // Lowers the quantity by one, but never below 1.
            reduceTabs.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  try {
                                                      String value = txt_tabs.getText().toString();
                                                      num = Integer.parseInt(value);

                                                      if (num > 1) {
                                                          num--;
                                                          txt_tabs.setText(String.valueOf(num));
                                                      }
                                                  } catch (Exception e) {
                                                      e.printStackTrace();
                                                  }

                                              }
                                          }
            );


            // The button label is the state. The first click saves the item and switches the label
            // to the go-to-cart text, and a later click opens the cart through the host activity.
            // The host must be a FlipTabLayoutActivity, or the cast throws and the catch swallows
            // it.
            addtocartLayout.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       try {
                                                           if (addtocartButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.goToCart))) {

                                                               Intent intent = new Intent(getActivity(), CartDetails.class);
                                                               FlipTabLayoutActivity fltActivity = (FlipTabLayoutActivity) getActivity();
                                                               fltActivity.moveNext(intent);
                                                           } else {
                                                               saveItemToLocalDb(medicineentity);
                                                               addtocartButton.setText(getResources().getString(R.string.goToCart));

                                                           }
                                                       } catch (Exception e) {
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               }
            );

            // Saves the item with the shown quantity and asks the host activity to move to its
            // next step.
            quickOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // Add Order item and move to Next screen
                    saveItemToLocalDb(medicineentity);
                    FlipTabLayoutActivity fltActivity = (FlipTabLayoutActivity) getActivity();
                    fltActivity.onNext();
                }
            });

            // Same two-step behaviour as the layout around it, so a click on the button or on its
            // surrounding layout acts the same.
            addtocartButton.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View view) {
                                                       try {
                                                           if (addtocartButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.goToCart))) {

                                                               Intent intent = new Intent(getActivity(), CartDetails.class);
                                                               FlipTabLayoutActivity fltActivity = (FlipTabLayoutActivity) getActivity();
                                                               fltActivity.moveNext(intent);
                                                           } else {
                                                               saveItemToLocalDb(medicineentity);
                                                               addtocartButton.setText(getResources().getString(R.string.goToCart));

                                                           }
                                                       } catch (Exception e) {
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               }
            );

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows related products in a horizontal RecyclerView with a new adapter each time.
     */
    private void setRelatedProducts(RecyclerView relatedProductsView, ArrayList<SearchMedicineEntity> relatedProducts) {
        relatedProductsView.setVisibility(View.VISIBLE);
        relatedProductsView.setHasFixedSize(true);
        LinearLayoutManager layoutManagers = new LinearLayoutManager(getActivity());
        layoutManagers.setOrientation(LinearLayoutManager.HORIZONTAL);
        relatedProductsView.setLayoutManager(layoutManagers);
        SearchRecyclerViewAdapter relatedProductsAdapter = new SearchRecyclerViewAdapter(getActivity(), relatedProducts);
        relatedProductsView.setAdapter(relatedProductsAdapter);
    }

    /**
     * Saves the card's product with the quantity shown on the card. If the order already holds a
     * repeat item with this name, that item's id is reused as the saved item id, a toast says so,
     * and the counter stays the same. Otherwise the item gets a new id and the counter goes up by
     * one.
     */
    private void saveItemToLocalDb(OrderItemEntity medicineentity) {
        // The text is always a number set by this code, so the parse succeeds.
        mtxt_stripsCount = txt_tabs.getText().toString();
        OrderItemEntity orderItemEntity = mainActivity.getExistingMedicineStatus(getActivity(), FlipTabLayoutActivity.orderGuid, medicineentity.Name);
        int quantity = Integer.valueOf(mtxt_stripsCount);
        orderItemEntity.Quantity = String.valueOf(quantity);
        medicineentity.Quantity = String.valueOf(quantity);

        if (orderItemEntity.IsRepeatActivity) {
            saveMedicineLocally(orderItemEntity.Id, medicineentity);
            Toast.makeText(getActivity(), "Already added", Toast.LENGTH_SHORT).show();

        } else {
            saveMedicineLocally(null, medicineentity);
            cartCount++;
            updateCount();
        }
    }

    /**
     * Permission results are passed on to the media helper, and any exception there is printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            pickMediaActivity.activityPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow follows the same path as the fragment's back handling.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Refreshes the host's cart indicator first, then the local badge. The host must be a
     * FlipTabLayoutActivity.
     */
    public void updateCount() {
        ((FlipTabLayoutActivity) getActivity()).updateCart();
        item_number.setText(String.valueOf(cartCount));

    }

    /**
     * The first back press only closes the result grid. After that, exactly one screen is
     * started: the pharmacy screen, else the reorder screen, else the home screen.
     */
    public void onBackPressed() {
        if (searchListLayout.getVisibility() == View.VISIBLE) {
            searchListLayout.setVisibility(View.GONE);
        } else {
            if (ShowPharmacyList) {
                // The pharmacy and reorder screens receive the current order guid and owner
                // details, so they can continue the same order.
                Intent intent = new Intent(getActivity(), ChoosePharmacy.class);
                intent.putExtra("OrderId", FlipTabLayoutActivity.orderGuid);
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
                intent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
                intent.putExtra("ShowPharmacyList", ShowPharmacyList);
                startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            } else if (isRefillFromOrderOptionActivity) {
                Intent intent = new Intent(getActivity(), ReOrder.class);
                intent.putExtra("OrderId", FlipTabLayoutActivity.orderGuid);
                intent.putExtra("ownerGuid", ownerGuid);
                intent.putExtra("ownerName", ownerName);
                intent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
                startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            } else if (IsFromHomeScreen) {
                Intent intent = new Intent(getActivity(), HomeScreen.class);
                startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            } else {
                Intent intent = new Intent(getActivity(), HomeScreen.class);
                startActivity(intent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            }

        }
    }

    /**
     * Builds the page request and subscribes to it. The request goes out on the io scheduler and
     * results arrive on the main thread. The returned list is wordList as it stands when the
     * request starts; each page reaches it later through onNext. An exception while building the
     * request, such as a null category type, hides the spinner and loads nothing.
     */
    private List<SearchMedicineEntity> getAllProducts(final int page) {
        try {

            ProductSearchEntity productSearchEntity = new ProductSearchEntity();
            productSearchEntity.Type = typeName;
            productSearchEntity.Id = typeId;
            // Ten products per page. The scroll listener's end check depends on the list growing
            // by whole pages.
            productSearchEntity.Limit = 10;
            // Generic-master categories also send the id as the generic code.
            if (typeName.equalsIgnoreCase("genericmaster")) {
                productSearchEntity.GenericCode = typeId;
            }
            productSearchEntity.Page = page;
            Gson gson = new Gson();
            final String requestJson = gson.toJson(productSearchEntity);

            Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "GetAllProducts")
                    .addJSONObjectBody(new JSONObject(requestJson))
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
                        public void onNext(JSONObject JsonResponse) {
                            if (JsonResponse != null) {
                                String JsonResponses = JsonResponse.toString();
                                if (JsonResponses != null && JsonResponses != null) {
                                    try {
                                        if (!JsonResponses.equals("[]")) {
                                            try {

                                                Gson gson = new Gson();
                                                // A parse failure lands in the inner catch.
                                                // currentPage does not advance and nothing is
                                                // posted, so the spinner stays as it was.
                                                SearchMedicineResponse searchMedicineResponse = gson.fromJson(JsonResponses, SearchMedicineResponse.class);

                                                List<SearchMedicineEntity> searchMedicineEntities = searchMedicineResponse.Response;

                                                // A non-empty page is appended. An empty page sets
                                                // endOfProducts so scrolling stops asking for more.
                                                // When this is not a scroll load, wordList is
                                                // replaced with an empty list so updateRunnable
                                                // shows the not-found text.
                                                if (searchMedicineEntities.size() > 0) {
                                                    wordList.addAll(searchMedicineEntities);
                                                } else {
                                                    endOfProducts = true;
                                                    if (!isOnscroll)
                                                        wordList = new ArrayList<SearchMedicineEntity>();
                                                }


                                                // Advances even after an empty page. endOfProducts
                                                // already blocks any further scroll-driven request.
                                                currentPage++;

                                                // Runs the update prepared by loadProducts: either a
                                                // refreshed adapter or the not-found message.
                                                myHandler.post(updateRunnable);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorMessage = e.getMessage();
                            progress_loading.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "GettAllProducts error", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            progress_loading.setVisibility(View.GONE);
            e.printStackTrace();
        }

        return wordList;
    }

    /**
     * Shows the matching categories and switches to the suggestion pane.
     */
    private void displaySearchList(List<ProductSearchEntity> searchItems) {
        search_list_view_first.setAdapter(new SearchAdapterCategory(getActivity(), searchItems, false));
        manageLayout(searchLineListAyout);
    }

    /**
     * Hides the grid pane, the card container and the suggestion pane, then shows the one given.
     * This keeps a single one of the three visible after each switch made here.
     */
    private void manageLayout(View showLayout) {
        searchListLayout.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        searchLineListAyout.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
    }


    /**
     * One category search. The constructor runs on the calling UI thread and shows the spinner.
     * doInBackground only builds the request and subscribes. The network call runs on the io
     * scheduler, and the results come back on the main thread, where views may be changed.
     */
    private class GetDataFromBackEnd extends AsyncTask {
        /**
         * The text this search was started with. It is fixed at construction, so a later keystroke
         * cannot change the not-found message.
         */
        String searchedText = null;

        public GetDataFromBackEnd(String SearchTExt) {
            searchedText = SearchTExt;
            pdialogue = new ProgressDialog(getActivity());
            // A newly created dialog is not showing, so the spinner is made visible.
            if (!pdialogue.isShowing()) {
                progress_loading.setVisibility(View.VISIBLE);
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {


            try {
                ProductSearchEntity productSearchEntity = new ProductSearchEntity();
                productSearchEntity.Name = searchedText;
                // The "category" type makes SearchMedicines return categories; it does not search
                // for products.
                productSearchEntity.Type = "category";

                final String requestJson = gson.toJson(productSearchEntity);

                Rx2AndroidNetworking.post(MedicineMainActivity.TEST_API + "SearchMedicines")
                        .addJSONObjectBody(new JSONObject(requestJson))
                        .addHeaders("Content-type", "application/json")
                        .build()
                        .getJSONObjectObservable()
                        .subscribeOn(Schedulers.io())
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JSONObject>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JSONObject JsonResponse) {
                                if (JsonResponse != null) {

                                    try {
                                        ProductSearchResponse productSearchResponse = gson.fromJson(JsonResponse.toString(), ProductSearchResponse.class);
                                        List<ProductSearchEntity> items = productSearchResponse.Response;
                                        // An empty result becomes a single row carrying the
                                        // not-found message. The suggestion click handler ignores
                                        // that row when its text matches the message built from
                                        // the fragment's current search text.
                                        if (items.size() == 0) {
                                            ProductSearchEntity noItem = new ProductSearchEntity();
                                            noItem.Name = getResources().getString(R.string.noItemFoundWith) + " '" + searchedText + "'";
                                            items.add(noItem);
                                        }
                                        displaySearchList(items);
                                        progress_loading.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                String errorMessage = e.getMessage();
                                Toast.makeText(getActivity(), "SearchApiError", Toast.LENGTH_SHORT).show();
                                progress_loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } catch (Exception e) {
                // A failure while building the request, such as bad JSON, hides the spinner and
                // shows no list.
                progress_loading.setVisibility(View.GONE);
                e.printStackTrace();
            }
            return null;
        }

    }

}
