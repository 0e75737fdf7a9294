/*
 * Shows a three-column grid of top categories and a three-column grid of subcategories sorted by
 * name, both read from the local database helper in onCreate. Typing in the toolbar search field
 * re-runs a filter on each text change: a fresh copy of the top categories plus the stored
 * subcategories is matched by case-insensitive substring on Name. Matches replace the scroll
 * content with a four-column results grid, and no match shows an empty-state panel. The search and
 * cancel icons switch the toolbar between title mode and search mode, while badge counts and the
 * cart and wishlist layouts lead to those screens.
 */
package com.RalriMex;

import Utils.BookMEDSDBHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.CustomGrid;
import com.RalriMex.adapter.CustomGridSubCategories;
import com.RalriMex.adapter.SearchCustomGrid;
import com.RalriMex.model.CategoryHomeScreenEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class CategoriesActivity extends AppCompatActivity {
    private BookMEDSDBHelper dbHelper;
    /**
     * Replaced in onCreate by the database result, so the empty list assigned here is only the
     * value before creation.
     */
    ArrayList<CategoryHomeScreenEntity> categoryHomeScreenEntities= new ArrayList<>();
    /**
     * Sorted by name in onCreate and reused by every search, which appends it after the top
     * categories.
     */
    ArrayList<CategoryHomeScreenEntity> subcategories = new ArrayList<>();
    RobotoTextView titleTextV;
    private CustomGrid adapter;
    private CustomGridSubCategories adapterSubCategories;
    RecyclerView recyclerView;
    /**
     * Constructed with new rather than launched, and used only as a holder for helper methods such
     * as the cart query in setcartCount.
     */
    private MedicineMainActivity mainActivity;

    private TextView txtViewCount,txtViewWishlistCount;
    private RelativeLayout cart_layout;
    RelativeLayout wish_list_layout;
    RelativeLayout search_empty_rel;
    RecyclerView search_grid;
    EditText search_field_editT;
    FontelloIconTextView searchIcon, cancelicon;
    NestedScrollView scollView_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole setup shares one try block, so an exception at any step is printed and every
        // later step in it is skipped, including the listeners and badge counts.
        try {
            // Create view of Activity page.
            setContentView(R.layout.activity_categories_main);
            Toolbar toolbar = findViewById(R.id.toolbar);

            // To get id of view in Activity page.
            titleTextV = findViewById(R.id.toolbar_title);
            txtViewCount = findViewById(R.id.txtViewCount);
            txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
            search_grid = findViewById(R.id.search_grid);
            search_empty_rel = findViewById(R.id.search_empty_rel);
            scollView_layout = findViewById(R.id.scollView_layout);
            search_field_editT = findViewById(R.id.search_field_editT);
            searchIcon = findViewById(R.id.SearchIcon);
            cancelicon = findViewById(R.id.cancelSearch);
            cart_layout = findViewById(R.id.cart_layout);
            wish_list_layout=findViewById(R.id.wish_list_layout);
            dbHelper=new BookMEDSDBHelper(getApplicationContext());
            setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so
            // these calls must stay after it.
            getSupportActionBar().setElevation(0);
            Drawable drawableBackImage = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(drawableBackImage);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            titleTextV.setText(getString(R.string.categories));

            //fetch categories
            categoryHomeScreenEntities=dbHelper.getHomeTopCategories(false);

            recyclerView = findViewById(R.id.grid);
            // Must be assigned before setcartCount runs below, because that method calls it
            // without a null check.
            mainActivity = new MedicineMainActivity();

            //set adapters
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            adapter = new CustomGrid(this, categoryHomeScreenEntities, false,"CategoriesActivity");
            recyclerView.setAdapter(adapter);

            subcategories=dbHelper.getAvailableSubCategories(false);
            // String.compareTo is case-sensitive, so "Zinc" sorts before "antacid". A null Name
            // would throw here and end the setup through the outer catch.
            Collections.sort(subcategories, new Comparator<CategoryHomeScreenEntity>() {
                public int compare(CategoryHomeScreenEntity o1, CategoryHomeScreenEntity o2) {
                    return o1.Name.compareTo(o2.Name);
                }
            });
            RecyclerView recyclerViewSubCategories = findViewById(R.id.grid_new);

            //set adapters
            recyclerViewSubCategories.setLayoutManager(new GridLayoutManager(this, 3));
            adapterSubCategories = new CustomGridSubCategories(this, subcategories);
            recyclerViewSubCategories.setAdapter(adapterSubCategories);

            // The hint is set in code here, so the layout's own hint, if any, is replaced.
            search_field_editT.setHint("Search Category..");
            search_field_editT.setHintTextColor(getResources().getColor(R.color.graycolor));

            //search on click listener
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    titleTextV.setVisibility(View.GONE);
                    search_field_editT.setVisibility(View.VISIBLE);
                    cancelicon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED toggles the soft keyboard open, and the field then takes focus
                    // so typing lands in the search box.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    search_field_editT.requestFocus();
                    search_field_editT.setCursorVisible(true);
                }
            });

            //search cancel on click listener
            cancelicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires onTextChanged, which searches with an empty query;
                    // that matches every non-blank name and shows the results grid. The visibility
                    // resets below must therefore come after this call to restore the category
                    // scroll view.
                    search_field_editT.setText("");
                    titleTextV.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    scollView_layout.setVisibility(View.VISIBLE);
                    search_grid.setVisibility(View.GONE);
                    search_empty_rel.setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when some view holds focus and the input service
                    // was found.
                    if (getCurrentFocus() != null) {
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            });

            //call custom search bar
            search_field_editT.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Reads the whole field rather than the changed span, so each keystroke
                        // searches the full current text.
                        String searchValue = search_field_editT.getText().toString();
                        // Runs on the UI thread for every change and queries the database each
                        // time.
                        Search_Product(searchValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // The value read here is not used, and exceptions are only printed.
                        String searchValue = search_field_editT.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            //cart details
            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CategoriesActivity.this, CartDetails.class);
                    startActivity(intent);
                }
            });

            //wishlist details
            wish_list_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), WishListActivity.class);
                    startActivity(intent);
                }
            });

            // Badge counts are computed once at creation; both methods are public so callers can
            // run them again to refresh the badges.
            setcartCount();
            setWishlistCount();

        }catch (Exception e){
                e.printStackTrace();
        }

    }

    //get wishlist count and update view
    public void setWishlistCount() {
        try {
            // A count of zero hides the badge instead of showing "0".
            int count1 = dbHelper.getWishlistProducts(false).size();
            if (count1 > 0) {
                txtViewWishlistCount.setVisibility(View.VISIBLE);
                txtViewWishlistCount.setText(String.valueOf(count1));
            }else{
                txtViewWishlistCount.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //get cart count and update view
    public void setcartCount() {

        // Unlike setWishlistCount this has no try block, so a failure propagates to the caller; in
        // onCreate it lands in the outer catch.
        int count =  mainActivity.getAllCartMedicine(getApplicationContext()).size();
        if (count > 0) {
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(count));
        }
        else {
            txtViewCount.setVisibility(View.GONE);
        }
    }

    private void Search_Product(String query) {
        try {
            // A fresh list is fetched for each search, so addAll below does not grow the list
            // shown in the main grid. Top categories come first, in database order, then the
            // sorted subcategories.
            ArrayList<CategoryHomeScreenEntity> homeCategoriesList = dbHelper.getHomeTopCategories(false);
            homeCategoriesList.addAll(subcategories);
            ArrayList<CategoryHomeScreenEntity> homeSearchList = new ArrayList<>();
            for (int i = 0; i <homeCategoriesList.size(); i++) {
                // Blank or null names are skipped before lowercasing. Matching is substring-based,
                // so the query "vit" matches both "Vitamins" and "Multivitamin".
                if (!StringUtils.isBlank(homeCategoriesList.get(i).Name) && homeCategoriesList.get(i).Name.toLowerCase().contains(query.toLowerCase())) {
                    homeSearchList.add(homeCategoriesList.get(i));
                }
            }
            setUpRecycelerView(homeSearchList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------Setup view based on search results
    private void setUpRecycelerView(ArrayList<CategoryHomeScreenEntity> categoryList) {
        try {
            // On an empty result only the results grid and empty panel change; the scroll view
            // keeps whatever visibility the previous search left it with.
            if (categoryList.size() > 0) {
                scollView_layout.setVisibility(View.GONE);
                search_empty_rel.setVisibility(View.GONE);
                search_grid.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are built on every keystroke rather than
                // updating an existing adapter.
                search_grid.setLayoutManager(new GridLayoutManager(this, 4));

                SearchCustomGrid searchAdapter = new SearchCustomGrid(this, categoryList);
                search_grid.setAdapter(searchAdapter);
            } else {
                search_grid.setVisibility(View.GONE);
                search_empty_rel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // If user clicks back icon, back happens to previous activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the toolbar's up arrow enabled in onCreate.
            case android.R.id.home:
                onBackPressed();
                try {
                    // Runs after onBackPressed, with its own catch so a failure here still returns
                    // true.
                    MedicineMainActivity.hideKeyboard(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
