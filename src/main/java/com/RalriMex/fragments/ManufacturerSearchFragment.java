/*
 * Runs a manufacturer search screen inside an order flow. Typed text is posted to the
 * SearchMedicines endpoint with type "manufacturer" once typing pauses for 600 ms, and the matches
 * fill the first search list. Picking a match stores its type and id, then loads that group's
 * products ten per page from GetAllProducts into a grid, with more pages fetched as the user
 * scrolls to the end. Picking a product fetches its details and shows one detail card with a
 * quantity picker. Adding that card writes an order item to the local database through
 * MedicineMainActivity helpers and refreshes the host's cart badge, while manageLayout shows one
 * of three containers and hides the other two.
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

public class ManufacturerSearchFragment extends Fragment {

    /**
     * These view fields are reassigned by addPills to the views of the card it has just built.
     * saveItemToLocalDb reads txt_tabs, so the quantity it saves comes from the card most recently
     * built.
     */
    TextView item_number, name, description, txt_manufacturerName, medicine_id,txt_productId;
    TextView txt_tabs, mrp, mrpToShow,colorCode,medDisc,medType;
    RobotoTextView discountValue;
    MedicineMainActivity mainActivity;
    MaterialDesignIconsTextView cartButton;
    GridView mListView;
    Dialog dialog;
    EditText mSearchField;
    SearchAdapter searchAdapter;
    /**
     * Scratch value for the plus and minus handlers. Each press re-reads it from txt_tabs before
     * changing it.
     */
    int num = 0;
    RobotoTextView no_med_found,addtocartButton,tv_list_header;
    List<MedicineDetails> medicineDetailList;
    private String TAG = "PrescriptionMedicine";
    RelativeLayout searchbar,addtocartLayout,bottomBarLayout;
    LinearLayout layout,headerLayout;
    /**
     * Filled from the last product details parsed in saveDetailslocally. saveMedicineLocally
     * serialises both lists to JSON inside every order item it saves.
     */
    ArrayList<MedicinePriceDetails> CategoryList, ManufacturerList;
    boolean isRefillFromOrderOptionActivity = false,getIsRefillOrder = false;
    boolean IsFromHomeScreen,ShowPharmacyList;
    boolean isLive = false;
    ProgressBar progress_loading;
    String activityJson = null;
    Gson gson = null;
    String activityGuid = null;
    String userId = null;
    String userName = null;
    UserKeyDetails userKeyDetails = null;
    String ownerGuid = null;
    String ownerName = null;
    /**
     * Products of the chosen manufacturer, accumulated page by page. The network callback adds to
     * it on the main thread and SearchAdapter renders it. It is null until the first loadProducts
     * call.
     */
    ArrayList<SearchMedicineEntity> wordList = null;
    String medcineDescription = null;
    String refillMedName = null, refillMedType = null;
    /**
     * Counts only items newly added in this fragment, never repeat adds. It is the number shown in
     * item_number.
     */
    int cartCount = 0;
    private PickMediaActivity pickMediaActivity;
    String searchedText = null;
    ListView search_list_view_first,search_list_view;
    String filepath = null;
    FontelloIconTextView cancelSearch;
    String previousOrderId = null;
    ArrayList<AddAdressEntity> UserAddressList;
    boolean isOnscroll = false;
    SharedPreferences app_preference = null;
    private boolean addVendor = false;
    BookMEDSDBHelper db = null;
    RelativeLayout searchLineListAyout,searchListLayout;
    String mtxt_stripsCount=null;
    /**
     * Holds the pending delayed search. It is cancelled on every keystroke, on list selections and
     * in onDestroyView, so only the last pause in typing triggers a request.
     */
    private Timer timer;
    /**
     * Set when a list row is picked while a search was pending, and cleared by the next text
     * change. That change therefore schedules no new search.
     */
    boolean isSearchListMedClicked=false;
    ProgressDialog pdialogue;
    /**
     * Both are created in loadProducts; the GetAllProducts callback posts updateRunnable through
     * myHandler once a page has been added to wordList.
     */
    private Handler myHandler;
    private Runnable updateRunnable;
    /**
     * Page number the next GetAllProducts request asks for. 0 means a fresh listing, and each
     * response advances it by one.
     */
    public int currentPage = 0;
    /**
     * Becomes true when a page comes back empty, which stops scroll paging until loadProducts
     * starts again at page 0.
     */
    private boolean endOfProducts = false;
    /**
     * The visible end position that last triggered paging, so the same scroll position does not
     * request the same page twice.
     */
    private int lastItem = 0;
    List<PinCodeUserEntity> pinCodeVendorList;
    RelativeLayout recentSearchLAyout,quickOrderLayout,cartLayout;
    private static final String EXTRA_TEXT = "text";
    /**
     * Label and id of the chosen search row. getAllProducts sends them as the product query;
     * typeName must be set before it runs.
     */
    String typeName, typeId;

    /**
     * Packs the text into the arguments bundle, which the fragment framework keeps across
     * re-creation, unlike constructor parameters.
     */
    public static ManufacturerSearchFragment newInstance(String text){

       ManufacturerSearchFragment mfrag = new ManufacturerSearchFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TEXT, text);
        mfrag.setArguments(args);

        return mfrag;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared prescription_medicine layout and binds every view this fragment
        // switches between. The later listeners depend on these references being non-null.
        View rootView = inflater.inflate(R.layout.prescription_medicine, container, false);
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



        // MedicineMainActivity is built with new and used only as a holder of helper methods and
        // fields. Where a helper needs a context, this fragment's activity is passed in.
        mainActivity = new MedicineMainActivity();
        isLive = mainActivity.isInternetConnected(getActivity());
        medicineDetailList = new ArrayList<MedicineDetails>();
        // This code sits outside the try below, so a null token here throws before any listener is
        // attached.
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());
        userId = userKeyDetails.getUserid();
        userName = userKeyDetails.getNickname();
        db = new BookMEDSDBHelper(getActivity());
        pinCodeVendorList = new ArrayList<>();
        pdialogue = new ProgressDialog(getActivity());

        mSearchField.setHint("Search manufacturers..");

        if (ownerGuid != null) {
            headerLayout.setVisibility(View.VISIBLE);
            tv_list_header.setText(getString(R.string.placing_order) + " '" + ownerName + "'");

        }
        try {


            // Clearing the field fires onTextChanged with blank text, which hides this button;
            // fewer than two characters never schedules a search.
            cancelSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchField.setText("");
                    cancelSearch.setVisibility(View.GONE);
                }
            });
            // Handles a row picked from search_list_view. It reads name, product id and parent
            // type from the row's hidden text views, then ignores the "no medicine found"
            // placeholder row. It also ignores a product whose name, ignoring case, already
            // matches a card in layout. Online, it fetches full details behind a progress dialog;
            // offline, it adds a card from just the name and id.
            search_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    boolean isExist = false;
                    RelativeLayout itemLayout = view.findViewById(R.id.relative_full);
                    String selectedItem = ((RobotoTextView) itemLayout.findViewById(R.id.search_text)).getText().toString();
                    String productId = ((TextView) view.findViewById(R.id.productId)).getText().toString();
                    String parentType  = ((TextView) view.findViewById(R.id.ParentType)).getText().toString();
                    String childItem = ((TextView) itemLayout.findViewById(R.id.MedicineType)).getText().toString();

                    try {

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);


                        if (selectedItem != null && !selectedItem.equalsIgnoreCase("") && !selectedItem.equalsIgnoreCase(getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'")) {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                                isSearchListMedClicked = true;
                            }
                            // Compares the selected name with each card's medicine_name text. A
                            // match ends the handler, so the card is not rebuilt.
                            int len = layout.getChildCount();
                            for (int k = 0; k < layout.getChildCount(); k++) {
                                View meddetailLayout = layout.getChildAt(k);
                                RelativeLayout medicinenameLayout = meddetailLayout.findViewById(R.id.medicinename_Layout);
                                String medName = ((TextView) medicinenameLayout.findViewById(R.id.medicine_name)).getText().toString();
                                if (selectedItem.equalsIgnoreCase(medName)) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (isExist)
                                return;
                            else {
                                isLive = mainActivity.isInternetConnected(getActivity());
                                if (isLive) {
                                    long time_spent_on_one_med = System.currentTimeMillis();
                                    dialog = new ProgressDialog(getActivity());
                                    dialog.setTitle(getResources().getString(R.string.gettingProductDetails));
                                    dialog.setCancelable(false);
                                    dialog.show();
                                    // The non-cancelable dialog covers the wait; the details
                                    // are fetched off the UI thread.
                                    loadDetailsInBackground(productId, parentType);
                                } else {                            /*let the user to add item without description*/
                                    refillMedName = selectedItem;
                                    OrderItemEntity entity = new OrderItemEntity();
                                    entity.Name = selectedItem;
                                    entity.Id = productId;
                                    entity.Description = null;
                                    addPills(entity);
                                }
                                addtocartButton.setText(getString(R.string.addtocart));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Paging trigger. The sum reaches wordList.size() only when the last loaded
                    // row is on screen. Example: with 10 rows loaded, first visible 4 plus 6
                    // visible gives 10, so page 1 is requested. lastItem stops the same position
                    // from firing twice while the scroll continues. endOfProducts stops requests
                    // once an empty page has come back.
                    final int currentItem = firstVisibleItem + visibleItemCount;
                    if (currentItem > 0 && totalItemCount > 0 &&
                            currentItem == wordList.size() &&
                            !endOfProducts && lastItem != currentItem) {

                        lastItem = currentItem;
                        isOnscroll = true;
                        loadProducts();
                    }

                }
            });

            // Grid clicks go through productListOnclick, the same path used for clicks on the
            // related-products carousel in a detail card.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    productListOnclick(view);

                }
            });
            // Handles a manufacturer picked from the first search list. Its id and label become
            // typeId and typeName, which getAllProducts then sends. Example: a search for "ab"
            // with no matches shows one row reading noItemFoundWith + " 'ab'". That row matches
            // the check below, so nothing loads.
            search_list_view_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    RelativeLayout itemLayout = view.findViewById(R.id.relative_full);
                    String selectedItem = ((RobotoTextView) itemLayout.findViewById(R.id.search_text)).getText().toString();
                    typeId = ((TextView) view.findViewById(R.id.productId)).getText().toString();
                    TextView productType = itemLayout.findViewById(R.id.MedicineType);
                    typeName = productType.getText().toString();

                    try {

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search_list_view_first.getWindowToken(), 0);
                        if (StringUtils.isBlank(selectedItem) || selectedItem.equalsIgnoreCase(getString(R.string.noItemFoundWith) + " '" + searchedText + "'")) {
                        } else {
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                            // A new selection restarts paging. isOnscroll false and page 0 make
                            // loadProducts clear wordList and bind a fresh adapter.
                            isOnscroll = false;
                            currentPage = 0;
                            loadProducts();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Drives the delayed search. onTextChanged reschedules it and afterTextChanged records
            // the text used to build placeholder messages.
            mSearchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Cancelling first means a search scheduled for an earlier, shorter text
                        // never fires once a new character arrives.
                        if (timer != null)
                            timer.cancel();

                        String searchedItem = mSearchField.getText().toString();
                        if (StringUtils.isBlank(searchedItem)) {
                            cancelSearch.setVisibility(View.GONE);
                        }
                        if (isSearchListMedClicked) {

                        } else {
                            // Example: typing "a" schedules nothing. Typing "ab" schedules a
                            // search 600 ms later, and typing "abc" before that cancels it and
                            // schedules "abc" instead.
                            if (searchedItem.length() >= 2) {
                                editboxTypeStopDetect(searchedItem, 600);

                            }
                        }
                        isSearchListMedClicked = false;
                        Log.i(TAG, "onTextChanged : " + searchedItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        String searchedItem = mSearchField.getText().toString();
                        // Kept in searchedText so the click handlers can rebuild and recognise the
                        // placeholder row text.
                        searchedText = searchedItem;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
        return rootView;
    }

    /**
     * Shared click path for product rows in the grid and in the related-products carousel. Both
     * use the same ids: relative_full, search_text, productId, ParentType and MedicineType. Unlike
     * the search_list_view handler, it does not check for an existing card first, because addPills
     * replaces the card anyway.
     */
    private void productListOnclick(View view) {
        LinearLayout itemLayout = view.findViewById(R.id.relative_full);
        String selectedItem = ((RobotoTextView) itemLayout.findViewById(R.id.search_text)).getText().toString();
        String productId = ((TextView) view.findViewById(R.id.productId)).getText().toString();
        String parentType  = ((TextView) view.findViewById(R.id.ParentType)).getText().toString();
        String childItem = ((TextView) itemLayout.findViewById(R.id.MedicineType)).getText().toString();

        try {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);


            // An empty label does nothing. For any other row except the placeholder, details are
            // fetched; the placeholder text instead goes to addPills with no description.
            if (selectedItem != null && !selectedItem.equalsIgnoreCase("")) {
                if (!selectedItem.equalsIgnoreCase(getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'")) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        isSearchListMedClicked = true;
                    }
                    long time_spent_on_one_med = System.currentTimeMillis();
                    dialog = new ProgressDialog(getActivity());
                    dialog.setTitle(getResources().getString(R.string.gettingProductDetails));
                    dialog.setCancelable(false);
                    dialog.show();
                    loadDetailsInBackground(productId, parentType);
                } else {
                    refillMedName = selectedItem;
                    OrderItemEntity entity = new OrderItemEntity();
                    entity.Name = selectedItem;
                    entity.Id = productId;
                    entity.Description = null;
                    addPills(entity);
                }
                addtocartButton.setText(getString(R.string.addtocart));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadProducts() {
        // Page 0 means a fresh listing. It clears wordList in place, or creates it, and resets
        // endOfProducts and lastItem so scroll paging can start again. Later pages keep the list and
        // show the spinner while they load.
        if (currentPage == 0) {
            myHandler = new Handler();

            if (wordList != null)
                wordList.clear();
            else
                wordList = new ArrayList<>();

            endOfProducts = false;
            lastItem = 0;
            progress_loading.setVisibility(View.GONE);
        } else
            progress_loading.setVisibility(View.VISIBLE);

        // getAllProducts runs on a new thread, but the request it builds is subscribed on the io
        // scheduler. Its results are delivered on the main thread, so wordList is only changed
        // there.
        if (mainActivity.isInternetConnected(getActivity())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getAllProducts(currentPage);

                }
            }).start();

            // A new runnable is built on each call. It is posted from the response callback after
            // wordList has been updated, and it refreshes the grid on the main thread.
            updateRunnable = new Runnable() {
                @Override
                public void run() {
                    if (wordList != null && wordList.size() > 0) {
                        // Scroll-loaded pages reuse the existing adapter and only notify it,
                        // keeping the scroll position. A fresh listing binds a new adapter over
                        // the same list.
                        if (searchAdapter != null && isOnscroll) {
                            searchAdapter.notifyDataSetChanged();
                        } else {
                            searchAdapter = new SearchAdapter(getActivity(), wordList, false, searchedText);
                            mListView.setAdapter(searchAdapter);
                        }
                        manageLayout(searchListLayout);
                        progress_loading.setVisibility(View.GONE);
                    } else {
                        // No products: the message names the searched text and the grid container
                        // is not shown.
                        wordList = new ArrayList<>();
                        no_med_found.setText(getResources().getString(R.string.noMedicineFoundWith) + " '" + searchedText + "'");
                        no_med_found.setVisibility(View.VISIBLE);
                        progress_loading.setVisibility(View.GONE);
                    }

                }
            };


        } else {
            // Offline, no request is made, and currentPage and wordList keep whatever values they
            // had.
            Toast.makeText(getActivity(), R.string.checkInternetCon, Toast.LENGTH_SHORT).show();
            progress_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the details JSON into an OrderItemEntity and shows it through addPills. It also stores
     * the product's category and manufacturer lists and short description in fields for saving
     * later. Malformed JSON is caught and logged, and a null parse result returns before anything
     * changes.
     */
    private void saveDetailslocally(String jsonString, String parentType) {
        try {

            Gson gson = new Gson();
            MedicinePriceDetails product = gson.fromJson(jsonString, MedicinePriceDetails.class);
            if (product == null)
                return;

            // Example: ColorCode "#B20000" matches "#b20000" ignoring case, so the value becomes
            // "1". Any other or missing code leaves "0".
            String activityTypeValue = "0";
            try {
                CategoryList = new ArrayList<>();
                ManufacturerList = new ArrayList<>();
                String colorCode = null;
                // These replace the empty lists made just above, so the fields end up holding
                // whatever the parsed product carried, null included.
                CategoryList = product.CategoryList;
                ManufacturerList = product.ManufacturerList;
                medcineDescription = product.ShortDescription;

                try {
                    colorCode = product.ColorCode;
                    if (colorCode != null) {
                        if (product.ColorCode.equalsIgnoreCase("#ff0000") || product.ColorCode.equalsIgnoreCase("#b20000"))
                            activityTypeValue = "1";

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activityTypeValue = null;
                }


                String discount = product.Discount;
                String price = product.PriceValue;

                refillMedName = product.Name;
                refillMedType = activityTypeValue;
                // Both Price and PriceValue come from product.PriceValue. ParentCategory carries
                // the "0"/"1" value computed from the colour code, not a category name.
                OrderItemEntity entity = new OrderItemEntity();
                entity.Name = product.Name;
                entity.ActivityGuid = activityGuid;
                entity.Description = product.ShortDescription;
                entity.ParentCategory = activityTypeValue;
                entity.Discount = product.Discount;
                entity.Id = product.Id;
                entity.Price = product.PriceValue;
                entity.ChildCategory = product.Category;
                entity.CategoryName = product.Category;
                entity.ColorCode = product.ColorCode;
                entity.ProductBase64 = product.ProductBase64;
                entity.PriceValue = product.PriceValue;
                entity.ManufacturerName = product.ManufactureName;
                entity.RelatedProducts = product.RelatedProducts;

                addPills(entity);

                // addPills has just put the card into layout, so a child count above zero means
                // the card is showing and the bottom bar with its add button is needed.
                if (layout.getChildCount() > 0) {
                    bottomBarLayout.setVisibility(View.VISIBLE);
                    addtocartButton.setVisibility(View.VISIBLE);
                } else
                    bottomBarLayout.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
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
        // Keeps the dialog that was shown for this request. A later click that replaces the dialog
        // field then cannot make this callback dismiss the newer dialog.
        final Dialog shownDialog = dialog;
        new GetMedicineDescriptionsFromAzure(getActivity(), productId) {
            @Override
            protected void onPostExecute(String jsonString) {
                // Once the fragment is detached, the result is dropped and the dialog is left
                // alone.
                if (!isAdded())
                    return;
                shownDialog.dismiss();
                if (jsonString != null && !jsonString.equalsIgnoreCase("")) {
                    saveDetailslocally(jsonString, parentType);
                }
            }
        }.execute();
    }

    // Runs the search only after typing has paused for the given delay.
    public void editboxTypeStopDetect(final String searchedText, long millis) {
        try {
            // A new Timer is made each time; onTextChanged has already cancelled the previous one
            // before this runs.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the timer's own thread, so view work is sent to the UI
                    // thread. It is skipped when the fragment no longer has an activity.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            getItemList(searchedText);
                        }
                    });
                }
            }, millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the search to the backend if text is at least two characters and the device is online.
     * Otherwise it only shows a toast. The bottom bar is hidden while the results list replaces
     * the card.
     */
    private void getItemList(final String searchText) {
        if (searchText.length() >= 2) {
            bottomBarLayout.setVisibility(View.GONE);
            long time_spent_on_one_med = System.currentTimeMillis();

            isLive = mainActivity.isInternetConnected(getActivity());
            if (isLive) {
                new GetDataFromBackEnd(searchText).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.checkInternetCon), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Cancelling here stops a scheduled search from firing after the views it updates are gone.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Sends queued analytics hits when the screen pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        GoogleAnalytics.getInstance(getActivity()).dispatchLocalHits();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Builds the order item that is stored and saves it under the current order, identified by
     * FlipTabLayoutActivity.orderGuid when set. A non-null medicineId reuses that id; otherwise a
     * random UUID is used. Any parse failure is caught, and then nothing is saved and no toast is
     * shown.
     */
    protected void saveMedicineLocally(String medicineId, OrderItemEntity entity) {
        try {
            if (medicineId != null)
                activityGuid = medicineId;
            else
                activityGuid = UUID.randomUUID().toString();
            OrderItemEntity activityEntity = new OrderItemEntity();
            activityEntity.OrderItemId = activityGuid;
            activityEntity.Id = entity.Id;

            if (FlipTabLayoutActivity.orderGuid != null)
                activityEntity.ParentActivityGuid = FlipTabLayoutActivity.orderGuid;
            // A blank PriceValue counts as 0, so a given quantity then yields a price of 0.0.
            double priceValue = 0;
            if (!StringUtils.isBlank(entity.PriceValue)) {
                priceValue = Double.valueOf(entity.PriceValue);
            }
            if (StringUtils.isBlank(entity.Quantity)) {
                activityEntity.Price = entity.Price;
                activityEntity.Quantity = "1";
            } else {
                // Example: Quantity "3" and PriceValue "12.5" give 3 × 12.5 = 37.5, stored as
                // "37.5". A non-numeric quantity throws and the item is not saved.
                int quantity = Integer.valueOf(entity.Quantity);
                double price = quantity * priceValue;
                activityEntity.Price = String.valueOf(price);
            }

            activityEntity.PriceValue=String.valueOf(priceValue);

            activityEntity.ParentCategory = entity.ParentCategory;
            activityEntity.Quantity = entity.Quantity;
            activityEntity.Discount = entity.Discount;
            activityEntity.IsBackendPersistance = true;
            activityEntity.Name = entity.Name;
            activityEntity.Description = entity.Description;
            activityEntity.ColorCode = entity.ColorCode;
            activityEntity.IsBackendPersistance = true;
            activityEntity.CategoryName = entity.CategoryName;
            activityEntity.ManufacturerName = entity.ManufacturerName;
            // The lists come from the last saveDetailslocally call, not from the entity, so they
            // describe whichever product was fetched most recently.
            activityEntity.ManufacturerId = gson.toJson(ManufacturerList);
            activityEntity.CategoryId = gson.toJson(CategoryList);
            // After the save, the toast confirms it and updateCount asks the host activity to
            // refresh its cart.
            mainActivity.saveOrderItemsToLocalDb(getActivity(), activityEntity, activityEntity.ParentActivityGuid);
            Toast.makeText(getActivity(), getResources().getString(R.string.itemAddedToCart), Toast.LENGTH_LONG).show();
            updateCount();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the detail card for one product and makes it the only child of layout. It also
     * records the product as a recent search and wires the quantity, add-to-cart and quick-order
     * buttons to this entity. The fields name, txt_tabs, mrp and the others are repointed at the
     * new card's views.
     */
    @SuppressWarnings("deprecation")
    private void addPills(OrderItemEntity medicineentity) {


        try {
            bottomBarLayout.setVisibility(View.VISIBLE);
            // The recent-search entry is written before the card is built, so it is recorded even
            // if building the card later fails.
            db = new BookMEDSDBHelper(getActivity());
            db.addUpdateRecentSearch(medicineentity);
            LayoutInflater factory = getLayoutInflater();
            // Inflating with no parent means the row's root layout params are not applied until
            // addView below.
            View add_pills = factory.inflate(R.layout.dosage_detail_list, null);
            name = add_pills.findViewById(R.id.medicine_name);
            description = add_pills.findViewById(R.id.medicine_description);
            txt_manufacturerName = add_pills.findViewById(R.id.txt_manufacturerName);
            txt_tabs = add_pills.findViewById(R.id.txt_tabs);
            txt_productId = add_pills.findViewById(R.id.productId);
            ImageButton increase = add_pills.findViewById(R.id.imgbtn_plus);
            LinearLayout discountLayout = add_pills.findViewById(R.id.discountLayout);
            discountValue = add_pills.findViewById(R.id.txt_discount);
            ImageButton decrease = add_pills.findViewById(R.id.imgbtn_minus);
            ImageView productImage = add_pills.findViewById(R.id.productImage);
            TextView medicineFulldesc = add_pills.findViewById(R.id.med_full_desc);
            RobotoTextView dottedView = add_pills.findViewById(R.id.tv_dotted);
            colorCode = add_pills.findViewById(R.id.colorCode);
            mrp = add_pills.findViewById(R.id.tv_mrp);
            mrpToShow = add_pills.findViewById(R.id.tv_mrpToShow);
            medicine_id = add_pills.findViewById(R.id.medicine_UUID);
            medType = add_pills.findViewById(R.id.medicine_type);
            medDisc = add_pills.findViewById(R.id.medicine_Disc);
            RobotoTextView categoryTextView = add_pills.findViewById(R.id.category);
            RelativeLayout colorCodeLayout = add_pills.findViewById(R.id.colorCodeLayout);
            RobotoTextView dotView = add_pills.findViewById(R.id.dot);
            RobotoTextView dotTextView = add_pills.findViewById(R.id.dotText);
            RecyclerView relatedProductRecyclerView = add_pills.findViewById(R.id.rcv_relatedProduct);
            RelativeLayout relatedProductLayout = add_pills.findViewById(R.id.relatedProductLayout);


            if(medicineentity.RelatedProducts!= null && medicineentity.RelatedProducts.size()>0){
                relatedProductLayout.setVisibility(View.VISIBLE);
                setRelatedProducts(relatedProductRecyclerView, medicineentity.RelatedProducts);
            }
            else
                relatedProductLayout.setVisibility(View.GONE);
            // Taps on related products reuse productListOnclick, so their row views must carry the
            // same ids as the grid rows.
            ItemClickSupport.addTo(relatedProductRecyclerView)
                    .setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                        @Override
                        public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                            productListOnclick(v);
                        }
                    });


            categoryTextView.setText(medicineentity.ChildCategory);
            // Without an image path, the icon is chosen from ChildCategory ignoring case. Example:
            // "Syrup" gives the syrup icon, "Capsule" the tablets icon, and an unknown or null
            // category the general product icon.
            if (!StringUtils.isBlank(medicineentity.ImagePath)) {
                Glide.with(getActivity())
                        .load(medicineentity.ImagePath)
                        .error(R.drawable.ic_tablet)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(productImage);
            } else {
                if (medicineentity.ChildCategory != null) {

                    if (medicineentity.ChildCategory.equalsIgnoreCase("Injection") || medicineentity.ChildCategory.equalsIgnoreCase("Injection"))
                        productImage.setBackgroundResource(R.drawable.injection_icon);
                    else if (medicineentity.ChildCategory.equalsIgnoreCase("Tablets & Capsules") || medicineentity.ChildCategory.equalsIgnoreCase("Tablets and Capsules") || medicineentity.ChildCategory.equalsIgnoreCase("Schedule H1 Drugs") || medicineentity.ChildCategory.equalsIgnoreCase("Tablets") || medicineentity.ChildCategory.equalsIgnoreCase("Capsule") || medicineentity.ChildCategory.equalsIgnoreCase("Miscellaneous") || medicineentity.ChildCategory.equalsIgnoreCase("Multi-Vitamins/ Minerals/ Others"))
                        productImage.setBackgroundResource(R.drawable.tablets_icon);
                    else if (medicineentity.ChildCategory.equalsIgnoreCase("Syrups/ Drops/ Lotions/Inhalers") || medicineentity.ChildCategory.equalsIgnoreCase("Syrup") || medicineentity.ChildCategory.equalsIgnoreCase("Syrups/ Drops"))
                        productImage.setBackgroundResource(R.drawable.syrup);
                    else if (medicineentity.ChildCategory.equalsIgnoreCase("Cream"))
                        productImage.setBackgroundResource(R.drawable.cream_icon);
                    else
                        productImage.setBackgroundResource(R.drawable.otcproducts);
                } else
                    productImage.setBackgroundResource(R.drawable.otcproducts);
            }
            // Price is a decimal string shown once raw and once with the currency prefix, both
            // through the host's decimalFormat.
            if (medicineentity.Price != null) {
                mrp.setText("" + mainActivity.decimalFormat.format(Double.valueOf(medicineentity.Price)));
                mrpToShow.setText(getResources().getString(R.string.currency) + mainActivity.decimalFormat.format(Double.valueOf(medicineentity.Price)));
            }
            try {
                // Only the listed red, blue and green codes keep the colour row visible with a
                // label; other codes hide it. An unparseable code makes parseColor throw after the
                // row was made visible, leaving it shown without a label.
                if (medicineentity.ColorCode != null) {
                    colorCode.setText(medicineentity.ColorCode);
                    colorCodeLayout.setVisibility(View.VISIBLE);
                    dotView.setTextColor(Color.parseColor(medicineentity.ColorCode));

                    if (medicineentity.ColorCode.equalsIgnoreCase("#ff0000") || medicineentity.ColorCode.equalsIgnoreCase("#b20000"))
                        dotTextView.setText("(" + getString(R.string.redColorText) + ")");
                    else if (medicineentity.ColorCode.equalsIgnoreCase("#0000ff") || medicineentity.ColorCode.equalsIgnoreCase("#0400ae"))
                        dotTextView.setText("(" + getString(R.string.blueColorText) + ")");
                    else if (medicineentity.ColorCode.equalsIgnoreCase("#00ff00") || medicineentity.ColorCode.equalsIgnoreCase("#058f15"))
                        dotTextView.setText("(" + getString(R.string.greenColorText) + ")");
                    else
                        colorCodeLayout.setVisibility(View.GONE);
                } else
                    colorCodeLayout.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }


            // The discount value is filled in but its layout is always hidden here.
            discountLayout.setVisibility(View.GONE);
            discountValue.setText(medicineentity.Discount);
            name.setText(medicineentity.Name);
            description.setText(medicineentity.Description);
            txt_manufacturerName.setText(medicineentity.ManufacturerName);
            medType.setText(medicineentity.ParentCategory);
            txt_productId.setText(medicineentity.Id);

            // When this order already holds an item with the same name, flagged IsRepeatActivity,
            // its saved quantity becomes the starting strip count; otherwise the count starts at
            // 1.
            OrderItemEntity savedItem = mainActivity.getExistingMedicineStatus(getActivity(), FlipTabLayoutActivity.orderGuid, medicineentity.Name);
            int stripCount = 1;
            if (savedItem.IsRepeatActivity) {
                if (savedItem.Quantity != null) {
                    stripCount = mainActivity.getIntValue(savedItem.Quantity);
                }
            } else
                stripCount = 1;

            txt_tabs.setText(String.valueOf(stripCount));

            if (medicineentity.Discount != null) {
                medDisc.setText(medicineentity.Discount);
            }
            TextView medicine_quantity = add_pills.findViewById(R.id.dosage1);
            medicine_id.setText(medicineentity.ActivityGuid);
            // Removing all views first keeps a single card on screen, which the field reassignment
            // above relies on.
            layout.removeAllViews();
            layout.addView(add_pills);

            manageLayout(layout);

            increase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String strips = txt_tabs.getText().toString();
                        int stringToInt = Integer.valueOf(strips);
                        // The count only rises below 999, so it tops out at 999; a further press
                        // shows the max-strips toast.
                        if (stringToInt < 999) {
                            num = Integer.parseInt(strips);
                            num++;
                            txt_tabs.setText(String.valueOf(num));
                        } else
                            Toast.makeText(getActivity(), getResources().getString(R.string.maxStripsCount), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            decrease.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String strips = txt_tabs.getText().toString();
                        num = Integer.parseInt(strips);
                        // The count only falls above 1, so it never drops below 1.
                        if (num > 1) {
                            num--;
                            txt_tabs.setText(String.valueOf(num));
                        } else {

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // First press saves the item and relabels the button as go-to-cart. A press while it
            // shows that label opens CartDetails through the host. The host must be a
            // FlipTabLayoutActivity for the cast.
            addtocartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                    String buttonTxt=addtocartButton.getText().toString();
                    if(buttonTxt.equalsIgnoreCase(getResources().getString(R.string.goToCart))){

                        Intent intent = new Intent(getActivity(), CartDetails.class);

                        ((FlipTabLayoutActivity) getActivity()).moveNext(intent);
                    }
                    else{
                        saveItemToLocalDb(medicineentity);
                        addtocartButton.setText(getResources().getString(R.string.goToCart));
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            // Saves the item and moves the host straight to its next step, whatever the button
            // label is. This handler has no try block.
            quickOrderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveItemToLocalDb(medicineentity);
                    ((FlipTabLayoutActivity) getActivity()).onNext();
                }
            });

            // Same toggle as the layout listener above, so a tap on either the button or its
            // surrounding layout behaves the same.
            addtocartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String buttonTxt=addtocartButton.getText().toString();
                        if(buttonTxt.equalsIgnoreCase(getResources().getString(R.string.goToCart))){
                            Intent intent = new Intent(getActivity(), CartDetails.class);
                            ((FlipTabLayoutActivity) getActivity()).moveNext(intent);
                        }
                        else{
                            saveItemToLocalDb(medicineentity);
                            addtocartButton.setText(getResources().getString(R.string.goToCart));
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the related products in a horizontal list inside the card, backed by
     * SearchRecyclerViewAdapter.
     */
    private void setRelatedProducts(RecyclerView relatedProductRecyclerView, ArrayList<SearchMedicineEntity> relatedProducts) {

        relatedProductRecyclerView.setVisibility(View.VISIBLE);
        relatedProductRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        relatedProductRecyclerView.setLayoutManager(linearLayoutManager);

        SearchRecyclerViewAdapter searchRecyclerViewAdapter = new SearchRecyclerViewAdapter(getActivity(),relatedProducts);
        relatedProductRecyclerView.setAdapter(searchRecyclerViewAdapter);


    }

    /**
     * Takes the quantity from the current card's counter and copies it into both the stored lookup
     * and the entity being saved. A product already in the order is saved again under its existing
     * id with an "Already added" toast. A new one gets a fresh id and raises cartCount.
     */
    private void saveItemToLocalDb( OrderItemEntity medicineentity) {
        mtxt_stripsCount = txt_tabs.getText().toString();

        OrderItemEntity tempEntity = mainActivity.getExistingMedicineStatus(getActivity(), FlipTabLayoutActivity.orderGuid, medicineentity.Name);

        int quantity = Integer.valueOf(mtxt_stripsCount);
        tempEntity.Quantity = String.valueOf(quantity);
        medicineentity.Quantity = String.valueOf(quantity);

        // The existing item's Id is passed as medicineId, so saveMedicineLocally reuses it instead
        // of creating a new UUID.
        if (tempEntity.IsRepeatActivity) {
            saveMedicineLocally(tempEntity.Id,medicineentity);
            Toast.makeText(getActivity(), "Already added", Toast.LENGTH_SHORT).show();

        } else {
            saveMedicineLocally(null,medicineentity);
            cartCount = cartCount + 1;
            updateCount();
        }
    }

    /**
     * Permission results are handed to pickMediaActivity; any exception from that call is caught
     * and logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            pickMediaActivity.activityPermissionsResult(getActivity(), requestCode,
                    permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toolbar home button goes through the same back handling as onBackPressed.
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
     * Asks the host activity to refresh its cart and shows the local cartCount.
     */
    public void updateCount() {
        ((FlipTabLayoutActivity) getActivity()).updateCart();
        item_number.setText(String.valueOf(cartCount));
    }

    /**
     * If the product grid is showing, back only hides it. Otherwise back opens ChoosePharmacy when
     * the pharmacy list flag is set, or ReOrder for a refill started from the order options. In
     * any other case it opens HomeScreen with the same back-swipe animation.
     */
    public void onBackPressed() {
        if (searchListLayout .getVisibility() == View.VISIBLE) {
            searchListLayout .setVisibility(View.GONE);
        } else {
            // Both the pharmacy and refill routes pass the current order id and owner so the
            // earlier screen can pick up that order.
            if (ShowPharmacyList) {
                Intent backIntent = new Intent(getActivity(), ChoosePharmacy.class);
                backIntent.putExtra("OrderId", FlipTabLayoutActivity.orderGuid);
                backIntent.putExtra("ownerGuid", ownerGuid);
                backIntent.putExtra("ownerName", ownerName);
                backIntent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
                backIntent.putExtra("ShowPharmacyList", ShowPharmacyList);
                startActivity(backIntent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            } else if (isRefillFromOrderOptionActivity) {
                Intent backIntent = new Intent(getActivity(), ReOrder.class);
                backIntent.putExtra("OrderId", FlipTabLayoutActivity.orderGuid);
                backIntent.putExtra("ownerGuid", ownerGuid);
                backIntent.putExtra("ownerName", ownerName);
                backIntent.putExtra("IsRefillFromOrderOptionActivity", isRefillFromOrderOptionActivity);
                startActivity(backIntent, ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            }
            else if (IsFromHomeScreen) {
                startActivity(new Intent(getActivity(), HomeScreen.class), ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
            } else
                startActivity(new Intent(getActivity(), HomeScreen.class), ActivityOptions.makeCustomAnimation(getActivity(), R.anim.back_swipe2, R.anim.back_swipe1).toBundle());
        }

    }

    /**
     * Requests one page of products for the chosen type and id and returns at once. It hands back
     * wordList as it is before the response arrives; the loaded items reach the grid through the
     * callback, not this return value.
     */
    private List<SearchMedicineEntity> getAllProducts(int page) {
        try {
            ProductSearchEntity productSearch = new ProductSearchEntity();
            productSearch.Type = typeName;
            productSearch.Id = typeId;
            // Ten products per page. The onScroll check asks for the next page when the last
            // loaded row becomes visible.
            productSearch.Limit = 10;
            // For the "genericmaster" type, the id is also sent as GenericCode.
            if(typeName.equalsIgnoreCase("genericmaster"))
                productSearch.GenericCode = typeId;

            productSearch.Page = page;
            String requestStr = new Gson().toJson(productSearch);

            // The request body is the serialised ProductSearchEntity. Results are observed on the
            // main thread, so wordList, currentPage and the handler post below all run there.
            Rx2AndroidNetworking.post(mainActivity.TEST_API + "GetAllProducts")
                    .addJSONObjectBody(new JSONObject(requestStr))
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
                            String searchResponseStr = jsonObject.toString();
                            if (searchResponseStr == null)
                                return;
                            try {
                                if (searchResponseStr.equals("[]"))
                                    return;

                                // The keyboard is hidden once a response arrives, before it is
                                // parsed.
                                FirebaseVerifyNumber.hideKeyboard(getActivity());
                                try {

                                    Gson gson = new Gson();
                                    SearchMedicineResponse searchResponse = gson.fromJson(searchResponseStr, SearchMedicineResponse.class);
                                    List<SearchMedicineEntity> searchList = searchResponse.Response;

                                    // A non-empty page is appended to the shared list. An empty
                                    // page marks the end; on a fresh listing it also replaces
                                    // wordList with a new empty list, so the runnable shows the
                                    // no-result message.
                                    if (searchList.size() > 0)
                                        wordList.addAll(searchList);
                                    else {
                                        endOfProducts = true;
                                        if (!isOnscroll)
                                            wordList = new ArrayList<>();

                                    }
                                    // currentPage advances even when the page is empty.
                                    // endOfProducts already blocks further scroll requests in that
                                    // case.
                                    ++currentPage;
                                    myHandler.post(updateRunnable);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.getMessage();
                            // On failure the spinner is hidden and a toast shown; currentPage is
                            // not advanced, so the same page is requested next time.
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
     * Starts the manufacturer name search. The constructor runs on the calling thread and shows
     * the inline spinner. doInBackground builds and subscribes the request, then returns at once;
     * the response is handled on the main thread.
     */
    private class GetDataFromBackEnd extends AsyncTask {

        String searchedText = null;

        public GetDataFromBackEnd(String searchedText) {
            this.searchedText = searchedText;
            // A newly created ProgressDialog is not showing yet, so this check passes and the
            // inline spinner becomes visible.
            pdialogue = new ProgressDialog(getActivity());
            if (!pdialogue.isShowing())
                progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                ProductSearchEntity productSearch = new ProductSearchEntity();
                productSearch.Name = searchedText;
                // Fixes the search type to "manufacturer"; only the typed name varies.
                productSearch.Type = "manufacturer";
                String requestStr = gson.toJson(productSearch);


                Rx2AndroidNetworking.post(mainActivity.TEST_API + "SearchMedicines")
                        .addJSONObjectBody(new JSONObject(requestStr))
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
                            public void onNext(JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    try {
                                        ProductSearchResponse productSearchResponse = gson.fromJson(jsonObject.toString(),ProductSearchResponse.class);
                                        List<ProductSearchEntity> productSearchList = productSearchResponse.Response;

                                        // An empty result becomes one placeholder row. Its text
                                        // matches the check in the first list's click handler, so
                                        // tapping it loads nothing.
                                        if(productSearchList.size() == 0) {
                                            ProductSearchEntity productSearchEntity = new ProductSearchEntity();
                                            productSearchEntity.Name = getResources().getString(R.string.noItemFoundWith) + " '" + searchedText + "'";
                                            productSearchList.add(productSearchEntity);
                                        }

                                        // Results go to the first search list and make its
                                        // container the visible one.
                                        displaySearchList(productSearchList);
                                        FirebaseVerifyNumber.hideKeyboard(getActivity());
                                        progress_loading.setVisibility(View.GONE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                e.getMessage();
                                Toast.makeText(getActivity(), "SearchApiError", Toast.LENGTH_SHORT).show();
                                progress_loading.setVisibility(View.GONE);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } catch (Exception e) {
                progress_loading.setVisibility(View.GONE);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Binds the manufacturer matches to the first search list and switches the screen to show that
     * list.
     */
    private void displaySearchList(List<ProductSearchEntity> productSearchList) {
        SearchAdapterCategory adapter = new SearchAdapterCategory(getActivity(), productSearchList, false);
        search_list_view_first.setAdapter(adapter);
        manageLayout(searchLineListAyout);
    }

    /**
     * Hides all three containers and then shows the one passed in, so calls with one of them
     * switch which one is visible.
     */
    private void manageLayout(View visibleLayout) {
        searchListLayout.setVisibility(View.GONE);
        layout.setVisibility(View.GONE);
        searchLineListAyout.setVisibility(View.GONE);
        visibleLayout.setVisibility(View.VISIBLE);
    }




}
