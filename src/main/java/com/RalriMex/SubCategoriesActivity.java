/*
 * Shows the subcategories of one category as a three-column grid and lets the user filter them
 * from the toolbar. The category comes from the CategoryId and CategoryName intent extras, and its
 * entries are loaded once from BookMEDSDBHelper.getCategoriesById. The search icon swaps the title
 * for a text field. Each text change filters the loaded list by a case-insensitive substring match
 * on each entry's Name and installs a new CustomGrid adapter with the matches. Cart and wishlist
 * badges show counts read from MedicineMainActivity and the database, and their layouts open
 * CartDetails and WishListActivity.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.adapter.CustomGrid;
import com.RalriMex.model.CategoryHomeScreenEntity;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SubCategoriesActivity extends AppCompatActivity {
    private BookMEDSDBHelper dbHelper;
    RobotoTextView titleTextV;
    private CustomGrid adapter;
    private RecyclerView recyclerView;

    private RelativeLayout cart_layout;
    private TextView txtViewCount,txtViewWishlistCount;

    /**
     * Created with new in onCreate and used in this class only to count cart items in
     * setcartCount.
     */
    private MedicineMainActivity mainActivity;
    EditText search_field_editT;
    FontelloIconTextView searchIcon,cancelicon;
    RelativeLayout wish_list_layout;


    /**
     * Holds the full, unfiltered list for the category; Search_Product always filters from this
     * list, so removing search text brings back every entry with a non-blank name.
     */
    ArrayList<CategoryHomeScreenEntity> categoryHomeScreenEntities=new ArrayList<>();
    String categoryId;
    String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup runs inside one try, so an exception part-way is printed and the screen keeps
        // only the views and listeners wired before it.
        try {

            setContentView(R.layout.activity_sub_categories);
            Toolbar toolbar = findViewById(R.id.toolbar);
            titleTextV = findViewById(R.id.toolbar_title);
            txtViewCount = findViewById(R.id.txtViewCount);
            txtViewWishlistCount=findViewById(R.id.txtViewWishlistCount);
            wish_list_layout=findViewById(R.id.wish_list_layout);
            search_field_editT=findViewById(R.id.search_field_editT);
            searchIcon=findViewById(R.id.SearchIcon);
            cancelicon=findViewById(R.id.cancelSearch);
            cart_layout = findViewById(R.id.cart_layout);

            dbHelper = new BookMEDSDBHelper(getApplicationContext());
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
            Drawable drawable = getResources().getDrawable(R.drawable.vector_back_white_icon);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Must be set before setcartCount runs at the end of onCreate, which calls into it.
            mainActivity=new MedicineMainActivity();

            categoryId=getIntent().getStringExtra("CategoryId");
            categoryName=getIntent().getStringExtra("CategoryName");

            // Concatenating with an empty string means a missing CategoryName extra (null from
            // getStringExtra) shows as the text "null" rather than throwing.
            titleTextV.setText(""+categoryName);
            getSupportActionBar().setTitle(""+categoryName);

            // The only database query for the grid; searching never queries again and works on
            // this list in memory.
            categoryHomeScreenEntities = dbHelper.getCategoriesById(categoryId);

            recyclerView = findViewById(R.id.grid);
            // Three columns per row; an entry list of 7 fills rows of 3, 3 and 1.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);
            // The first adapter shows the whole list before any search text exists.
            setUpRecycelerView(categoryHomeScreenEntities);
            search_field_editT.setHint("Search Category..");
            search_field_editT.setHintTextColor(getResources().getColor(R.color.graycolor));

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    titleTextV.setVisibility(View.GONE);
                    search_field_editT.setVisibility(View.VISIBLE);
                    cancelicon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open so the user can type into the field that just
                    // became visible.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                    search_field_editT.requestFocus();
                    search_field_editT.setCursorVisible(true);

                }
            });

            cancelicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clearing the text fires onTextChanged, which runs Search_Product with an
                    // empty string; every name contains the empty string, so the full list returns
                    // before the title is restored.
                    search_field_editT.setText("");
                    titleTextV.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocus = getCurrentFocus();
                    // Hides the keyboard only when some view holds focus; the window token comes
                    // from the cancel icon that was tapped.
                    if (currentFocus != null && inputManager != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            });

            search_field_editT.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {
                        // Reads the field's whole current text instead of the changed range, so
                        // each keystroke filters by the complete query.
                        String pText = search_field_editT.getText().toString();
                        Search_Product(pText);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        search_field_editT.getText().toString();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Opens the wishlist screen; it is started from the application context with a plain
            // intent.
            wish_list_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intnt = new Intent(getApplicationContext(), WishListActivity.class);
                    startActivity(intnt);
                }
            });


            cart_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SubCategoriesActivity.this, CartDetails.class);
                    startActivity(intent);
                }
            });

            // Both badges are filled after dbHelper and mainActivity exist, since each method
            // reads one of them.
            setcartCount();
            setWishlistCount();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts wishlist products from the database and shows the number on the badge, for example 3
     * items gives a visible "3" while 0 hides the badge; a failure is printed and leaves the badge
     * as it was.
     */
    public void setWishlistCount(){
        try{
            int size = dbHelper.getWishlistProducts(false).size();
            if(size>0){
                txtViewWishlistCount.setVisibility(View.VISIBLE);
                txtViewWishlistCount.setText(String.valueOf(size));
            }
            else{
                txtViewWishlistCount.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Counts cart medicines through MedicineMainActivity and shows or hides the badge the same way
     * as the wishlist count. It has no try block of its own, so a failure goes to the caller,
     * which in onCreate is the outer catch.
     */
    public void setcartCount(){
        int count=mainActivity.getAllCartMedicine(getApplicationContext()).size();
        if(count>0){
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(count));
        }
        else
        {
            txtViewCount.setVisibility(View.GONE);
        }
    }
    /**
     * Builds a fresh CustomGrid for the given list on every call instead of updating the old one,
     * and keeps the field pointing at the newest adapter.
     */
    private void setUpRecycelerView(ArrayList<CategoryHomeScreenEntity> categoryHomeScreenEntities) {
        try{
            adapter = new CustomGrid(this, categoryHomeScreenEntities,true,"SubCategoriesActivity");
            recyclerView.setAdapter(adapter);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Keeps entries whose Name is not blank and whose lower-cased Name contains the lower-cased
     * query. For example, the query "vit" against names "Vitamins", "Pain relief" and an empty
     * name keeps only "Vitamins"; blank names are dropped even for an empty query.
     */
    private void Search_Product(String item) {
        ArrayList<CategoryHomeScreenEntity> serachFilteredResults = new ArrayList<>();
        try {
            for(int i=0;i<categoryHomeScreenEntities.size(); i++) {
                String p = categoryHomeScreenEntities.get(i).Name;
                if (StringUtils.isBlank(p) == false && p.toLowerCase().contains(item.toLowerCase())){
                    serachFilteredResults.add(categoryHomeScreenEntities.get(i));
                }
            }
            setUpRecycelerView(serachFilteredResults);
            adapter.notifyDataSetChanged();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Maps the toolbar's up arrow to the same action as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
