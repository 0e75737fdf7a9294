/*
 * Lists the user's pending step challenges with a search filter. onCreate loads the challenges
 * once from the local database into PendingchallengeEntities and shows them. Typing two or more
 * characters filters that stored list by challenge name. The cancel icon first clears the text,
 * then closes the search bar and restores the full list. Each filter builds a new adapter and
 * layout manager through setPendinChallengeView, while the refresh icon and back both open
 * StepMainActivity with a Position extra instead of finishing this screen.
 */
package com.RalriMex.pedeometer;

import Utils.BookMEDSDBHelper;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.FontelloIconTextView;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StepChallengesRequest extends AppCompatActivity {
    MedicineMainActivity mainActivity;

    RecyclerView myChallengesRecycelerview;

    RelativeLayout backLayout;
    ChallengeRequestAdapter stepChallengesAdapter;
    BookMEDSDBHelper dbHelper;
    /**
     * Full list read from the database in onCreate; every search filters this list, so successive
     * searches never narrow an earlier result and never reload from the database.
     */
    List<ChallengeEntity> PendingchallengeEntities;
    RobotoTextView toolbar_title;
    FontelloIconTextView searchIcon,cancelicon;
    EditText search_field_editT;
    ImageView reward;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_request_main_layout);
        mainActivity=new MedicineMainActivity();
        dbHelper=new BookMEDSDBHelper(this);
        myChallengesRecycelerview = findViewById(R.id.myChallengesRecycelerview);
        backLayout = findViewById(R.id.backLayout);
        toolbar_title = findViewById(R.id.toolbar_title);
        reward = findViewById(R.id.refresh);
        searchIcon = findViewById(R.id.SearchIcon);
        cancelicon = findViewById(R.id.cancelSearch);
        search_field_editT = findViewById(R.id.search_field_editT);
        PendingchallengeEntities=new ArrayList<>();
        PendingchallengeEntities=dbHelper.getChallenges(false,null);
        setPendinChallengeView(PendingchallengeEntities);
        // Runs after the first setPendinChallengeView call, which already added the drawn divider
        // because the decoration count was zero then. This second decoration draws nothing in
        // onDraw but keeps DividerItemDecoration's item offsets, so it only adds spacing below
        // each row.
        myChallengesRecycelerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL) {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dashBoard_intent = new Intent(StepChallengesRequest.this, StepMainActivity.class);
                // Opens StepMainActivity with Position 3 and the forward swipe animation; this
                // screen is not finished and stays on the back stack.
                dashBoard_intent.putExtra("Position", 3);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(StepChallengesRequest.this, R.anim.next_swipe2, R.anim.next_swipe1).toBundle();
                startActivity(dashBoard_intent, bndlanimation);
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the title for the search field and cancel icon, then forces the soft
                // keyboard up and focuses the field so typing starts at once.
                toolbar_title.setVisibility(View.GONE);
                search_field_editT.setVisibility(View.VISIBLE);
                cancelicon.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                search_field_editT.requestFocus();
            }
        });

        cancelicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-step cancel: with text in the field, the tap only clears it. Clearing does
                // not refresh the list, since the watcher filters only at two or more characters,
                // so the last filtered rows stay until the next tap closes the search and calls
                // showSearchedChallenges("") to restore every challenge.
                if (search_field_editT.getVisibility() == View.VISIBLE && search_field_editT.getText().toString().length() > 0) {
                    search_field_editT.setText("");
                } else {
                    toolbar_title.setVisibility(View.VISIBLE);
                    search_field_editT.setVisibility(View.GONE);
                    cancelicon.setVisibility(View.INVISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    showSearchedChallenges("");
                    InputMethodManager inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the cancel icon's window token, and only when some
                    // view still holds focus and the input service is available.
                    if (getCurrentFocus() != null && inputmanager != null) {
                        inputmanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                }
            }
        });
        search_field_editT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    String searchKey = search_field_editT.getText().toString();
                    // One-character keys are ignored: typing "w" leaves the list unchanged, "wa"
                    // filters it, and deleting back to "w" keeps the "wa" result on screen.
                    if (searchKey.length() >= 2) {
                        try {
                            showSearchedChallenges(searchKey);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    search_field_editT.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a new list rather than changing PendingchallengeEntities. A blank key (null, empty or
     * whitespace, per StringUtils.isBlank) copies all entries; otherwise both name and key are
     * lowercased and matched as a substring, so "WAL" matches "Morning Walk" because "morning
     * walk" contains "wal".
     */
    private void showSearchedChallenges(String searchKey) {
        List<ChallengeEntity> tempRequestChallenges = new ArrayList<>();
        if(!StringUtils.isBlank(searchKey)){
            for (int i = 0; i <PendingchallengeEntities.size() ; i++) {
                String challengeName = PendingchallengeEntities.get(i).ChallengeName.toLowerCase();
                if (challengeName.contains(searchKey.toLowerCase())) {
                    tempRequestChallenges.add(PendingchallengeEntities.get(i));
                }
            }
        }else
            tempRequestChallenges.addAll(PendingchallengeEntities);

        setPendinChallengeView(tempRequestChallenges);
    }

    /**
     * Replaces the adapter on every call with one built over the given list, and sets a new
     * LinearLayoutManager each time.
     */
    private void setPendinChallengeView(List<ChallengeEntity> pendinChallengeEntities) {

        stepChallengesAdapter = new ChallengeRequestAdapter(this,pendinChallengeEntities);
        myChallengesRecycelerview.setHasFixedSize(true);

        myChallengesRecycelerview.setItemAnimator(new DefaultItemAnimator());
        // Adds the visible divider only when the view has no decoration yet, so repeated searches
        // do not stack dividers.
        if (myChallengesRecycelerview.getItemDecorationCount() == 0) {
            myChallengesRecycelerview.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
        myChallengesRecycelerview.setAdapter(stepChallengesAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        myChallengesRecycelerview.setLayoutManager(layoutManager);
        stepChallengesAdapter.notifyDataSetChanged();

    }

    /**
     * Back does not finish this screen. It opens StepMainActivity at Position 4 (challenges) with
     * the reverse swipe animation.
     */
    @Override
    public void onBackPressed() {
        Intent dashBoard_intent = new Intent(StepChallengesRequest.this, StepMainActivity.class);
        dashBoard_intent.putExtra("Position", 4);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(StepChallengesRequest.this, R.anim.back_swipe2, R.anim.back_swipe1).toBundle();
        startActivity(dashBoard_intent, bndlanimation);
    }


}
