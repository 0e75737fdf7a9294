/*
 * Shows health-issue categories from the local database in a three-column grid, with a toolbar
 * search that filters them by name as the user types, and cart and wishlist badges that open their
 * own screens. onCreate binds the views, loads the full list once and builds the grid through
 * setUpRecycelerView. Each text change calls searchHealthIssues, which filters that full list and
 * passes the result back to setUpRecycelerView. That method either shows a new grid adapter or,
 * when the list is empty, swaps the grid for an empty-state view. The static field points at the
 * most recently resumed instance, so the public badge methods can be called on it.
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
import android.widget.GridView;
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

public class HealthIssuesActivity extends AppCompatActivity {
    private BookMEDSDBHelper dbHelper;
    ArrayList<CategoryHomeScreenEntity> categoryHomeScreenEntities=new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Replaced by a new CustomGrid each time setUpRecycelerView gets a non-empty list. An empty
     * list leaves the previous adapter in place.
     */
    private CustomGrid adapter;
    GridView grid;
    RobotoTextView titleTextV;
    FontelloIconTextView cancelicon,searchIcon;
    EditText search_field_editT;
    RelativeLayout search_empty_rel;
    /**
     * Used only to call getAllCartMedicine in setcartCount.
     */
    private MedicineMainActivity mainActivity;
    int cartCount;
    TextView txtViewCount;
    TextView txtViewWishlistCount;
    RelativeLayout cart_layout,wish_list_layout;
    /**
     * Set in onResume, so it refers to whichever instance of this screen was resumed most
     * recently, and cleared when that instance is destroyed.
     */
    public static HealthIssuesActivity healthIssuesActivity;

    /**
     * Search recycler view
     */
    private RecyclerView search_grid;

    @Override
    protected void onResume() {
        super.onResume();
        healthIssuesActivity=this;
    }

    @Override
    protected void onDestroy() {
        // Only this instance clears the field. If a newer instance was resumed later, the field
        // points to that one and must stay set.
        if (healthIssuesActivity == this) {
            healthIssuesActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_health_issues_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        txtViewWishlistCount = findViewById(R.id.txtViewWishlistCount);
        txtViewCount = findViewById(R.id.txtViewCount);
        search_field_editT = findViewById(R.id.search_field_editT);
        searchIcon = findViewById(R.id.SearchIcon);
        cancelicon = findViewById(R.id.cancelSearch);
        cart_layout = findViewById(R.id.cart_layout);
        wish_list_layout= findViewById(R.id.wish_list_layout);
        search_grid = findViewById(R.id.search_grid);
        titleTextV = findViewById(R.id.toolbar_title);
        search_empty_rel = findViewById(R.id.search_empty_rel);
        titleTextV.setText(getString(R.string.health_issues));

        setSupportActionBar(toolbar);
       // Created with new rather than started as a screen. It serves only as the object that
       // getAllCartMedicine is called on.
       mainActivity=new MedicineMainActivity();
        final Drawable backarrow=getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(backarrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        dbHelper=new BookMEDSDBHelper(getApplicationContext());
        // This is the full list, loaded once. searchHealthIssues always filters from it, so it must
        // never be replaced by a filtered result.
        categoryHomeScreenEntities=dbHelper.getHomeTopHealthIssues(false,"HealthIssuesType");
        recyclerView = findViewById(R.id.grid);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // If the database returns nothing, this shows search_empty_rel instead of the grid.
        setUpRecycelerView(categoryHomeScreenEntities);
        search_field_editT.setHint("Search Health issue..");
        search_field_editT.setHintTextColor(getResources().getColor(R.color.graycolor));
        // Swaps the title for the search field and cancel icon, forces the soft keyboard open and
        // focuses the field so typing starts at once.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleTextV.setVisibility(View.GONE);
                search_field_editT.setVisibility(View.VISIBLE);
                cancelicon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);

                InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                search_field_editT.requestFocus();
                search_field_editT.setCursorVisible(true);
            }
        });

        cancelicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which runs searchHealthIssues(""). Every
                // non-blank name contains the empty string, so the grid returns to the full list.
                search_field_editT.setText("");
                titleTextV.setVisibility(View.VISIBLE);
                search_field_editT.setVisibility(View.GONE);
                cancelicon.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only when some view has focus and the input manager was
                // obtained.
                if(getCurrentFocus()!=null&&imm!=null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        search_field_editT.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                try {

                    String text = search_field_editT.getText().toString();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            // Filtering runs here on every change, always from the full list, so deleting
            // characters widens the results again. Exceptions are only logged, leaving the grid as
            // it was.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    String text = search_field_editT.getText().toString();
                    searchHealthIssues(text);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        cart_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthIssuesActivity.this, CartDetails.class);
                startActivity(intent);
            }
        });
        wish_list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WishListActivity.class);
                startActivity(intent);
            }
        });
        // The badges are filled once here. Both methods are public so they can be rerun to refresh
        // the counts.
        setcartCount();
        setWishlistCount();
    }

    /**
     * The parameter shadows the field, so this shows whichever list it is given without changing
     * the stored full list. A non-empty list shows the grid with a fresh adapter. An empty list
     * hides the grid and shows the empty-state view.
     */
    private void setUpRecycelerView(ArrayList<CategoryHomeScreenEntity> categoryHomeScreenEntities) {
        try {
            if(categoryHomeScreenEntities.size()>0) {
                recyclerView.setVisibility(View.VISIBLE);
                search_empty_rel.setVisibility(View.GONE);
                adapter = new CustomGrid(this, categoryHomeScreenEntities, false, "HealthIssuesActivity");
                recyclerView.setAdapter(adapter);
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                search_empty_rel.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Case-insensitive substring match over the full list. For example, "dia" keeps an entry named
     * "Diabetes" because "diabetes" contains "dia". The result goes to setUpRecycelerView, so no
     * match shows the empty-state view.
     */
    private void searchHealthIssues(String text) {

        try {


            ArrayList<CategoryHomeScreenEntity> temp = new ArrayList<>();
            for (int i = 0; i < categoryHomeScreenEntities.size(); i++) {
                // Entries with a blank name are skipped. After any search, even an empty one, they
                // drop out of the grid, though the first load in onCreate includes them.
                if (!StringUtils.isBlank(categoryHomeScreenEntities.get(i).Name)) {
                    if (categoryHomeScreenEntities.get(i).Name.toLowerCase().contains(text.toLowerCase())) {

                        temp.add(categoryHomeScreenEntities.get(i));
                    }
                }
            }

            setUpRecycelerView(temp);

            adapter.notifyDataSetChanged();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Shows the number of cart items on the badge, for example 2 items shows "2", and hides the
     * badge at zero. Unlike setWishlistCount, an exception here is not caught.
     */
    public void setcartCount() {
        int size = mainActivity.getAllCartMedicine(getApplicationContext()).size();
        if (size > 0) {
            txtViewCount.setVisibility(View.VISIBLE);
            txtViewCount.setText(String.valueOf(size));
        }else{
            txtViewCount.setVisibility(View.GONE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

       // The toolbar back arrow behaves like the system back key.
       if(id==android.R.id.home){
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }

    }
    /**
     * Reads the wishlist from dbHelper, so it can run only after onCreate has created the helper.
     * Errors are logged and the badge is left unchanged.
     */
    public void setWishlistCount(){
        try {
            int size = dbHelper.getWishlistProducts(false).size();
            if (size > 0) {
                txtViewWishlistCount.setVisibility(View.VISIBLE);
                txtViewWishlistCount.setText(String.valueOf(size));
            } else {
                txtViewWishlistCount.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
