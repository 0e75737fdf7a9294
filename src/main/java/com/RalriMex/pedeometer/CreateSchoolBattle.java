/*
 * Builds a screen where the user names a challenge, picks their own group and an opposing group,
 * and chooses one step goal, then posts all of it as JSON to the ChallengeCreate endpoint. On
 * creation it restores any title, group names, ids and preselected goal from the launching intent
 * and starts getAllGoals, whose reply setUpData turns into tappable goal rows. Picking a group
 * hands every current value to SelectGroupActivity and finishes this screen, so the chosen state
 * travels only through intent extras. The start button checks all four inputs before running
 * CreateChallenge, and both background tasks share the progressDialog field and the Steplink base
 * address.
 */
package com.RalriMex.pedeometer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.R;
import com.RalriMex.SelectGroupActivity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import static org.apache.commons.lang3.StringUtils.isBlank;

public class CreateSchoolBattle extends AppCompatActivity {
    /**
     * Holds one inflated row per goal; setUpData fills it and makeOtherUnchek walks its children
     * to reset highlights.
     */
    LinearLayout goalsLayout;
    LinearLayout start_now_layout, searchFriendlayout;
    RobotoTextView search_field_editT, search_field_editTOpponent;
    RelativeLayout searchRelLayout;
    SharedPreferences app_preference = null;
    /**
     * Steplink is the base address both tasks append their endpoint path to; the group names,
     * title, goal and ids come from the launching intent and are passed on unchanged to group
     * selection.
     */
    String phoneNumber, loginType, Steplink, myGroupName, opponentGroupName, ChallengeTitle,ChallengeGoal
            ,OwnGroupId,ParticipantGroupId;
    UserKeyDetails userKeyDetails;
    MedicineMainActivity mainActivity;
    /**
     * Shared by both tasks: each onPreExecute replaces it, and its onPostExecute dismisses
     * whatever the field holds at that moment.
     */
    ProgressDialog progressDialog;
    EditText edit_title;
    /**
     * Text of the chosen goal's steps, reward points and coupon; goal stays null until a row is
     * tapped or matches ChallengeGoal, and while it is blank the start button refuses.
     */
    String goal, rewardPoints, coupon;
    /**
     * Kept in a field so the OK listener, built before create(), can dismiss it.
     */
    AlertDialog alert11 = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_battle);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.create_challenge));
        getSupportActionBar().setElevation(0);

        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The instance is used only for its helper methods: loading the user's key details here
        // and showing toasts later.
        mainActivity = new MedicineMainActivity();
        userKeyDetails=mainActivity.getTokenFromDb(CreateSchoolBattle.this);

        goalsLayout=findViewById(R.id.goalsLayout);
        start_now_layout=findViewById(R.id.start_now_layout);
        searchFriendlayout=findViewById(R.id.searchFriendlayout);

        search_field_editT=findViewById(R.id.search_field_editT);
        search_field_editTOpponent=findViewById(R.id.search_field_editTOpponent);
        searchRelLayout=findViewById(R.id.searchRelLayout);
        edit_title=findViewById(R.id.edit_title);

        app_preference=getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        loginType=app_preference.getString("LoginType","email");
        // Picks the production step link when TEST_API equals this fixed address, otherwise the
        // test link.
        if(MedicineMainActivity.TEST_API.equalsIgnoreCase("http://steps-api.example/api/")){
            Steplink = MedicineMainActivity.StepAppLinkProd;
        }else{
            Steplink = MedicineMainActivity.StepAppLinkTest;
        }

        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("PhoneNumber");
        myGroupName = intent.getStringExtra("myGroupName");
        opponentGroupName = intent.getStringExtra("opponentGroupName");
        ChallengeTitle = intent.getStringExtra("ChallengeTitle");
        ChallengeGoal = intent.getStringExtra("ChallengeGoal");
        ParticipantGroupId = intent.getStringExtra("ParticipantGroupId");
        OwnGroupId = intent.getStringExtra("OwnGroupId");

        // Blank or missing extras leave the fields empty, so a first launch shows an empty form.
        if(!isBlank(myGroupName))
            search_field_editT.setText(myGroupName);
        if(!isBlank(opponentGroupName))
            search_field_editTOpponent.setText(opponentGroupName);
        if(!isBlank(ChallengeTitle))
            edit_title.setText(ChallengeTitle);


        // Goals load at once; the ChallengeGoal read above is applied only when the rows are
        // built.
        new getAllGoals().execute();

        search_field_editT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go to group selection for own group
                Intent intent = new Intent(CreateSchoolBattle.this, SelectGroupActivity.class);
                intent.putExtra("ChallengeTitle",edit_title.getText().toString());
                intent.putExtra("myGroupName",search_field_editT.getText().toString());
                intent.putExtra("opponentGroupName",search_field_editTOpponent.getText().toString());
                intent.putExtra("ChallengeGoal",goal);
                intent.putExtra("OwnGroupId",OwnGroupId);
                intent.putExtra("ParticipantGroupId",ParticipantGroupId);
                // true marks selection of the user's own group; the opponent picker sends false.
                intent.putExtra("GroupsForAdmin",true);
                startActivity(intent);
                // Finishing drops this screen's state; it survives only through the extras above.
                finish();
            }
        });

        search_field_editTOpponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go to group selection for opponent group
                Intent intent = new Intent(CreateSchoolBattle.this, SelectGroupActivity.class);
                intent.putExtra("ChallengeTitle",edit_title.getText().toString());
                intent.putExtra("myGroupName",search_field_editT.getText().toString());
                intent.putExtra("opponentGroupName",search_field_editTOpponent.getText().toString());
                intent.putExtra("ChallengeGoal",goal);
                intent.putExtra("OwnGroupId",OwnGroupId);
                intent.putExtra("ParticipantGroupId",ParticipantGroupId);
                intent.putExtra("GroupsForAdmin",false);

                startActivity(intent);
                finish();
            }
        });

        searchRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards taps on the search row to searchFriendlayout's own click handling.
                searchFriendlayout.performClick();
            }
        });

        start_now_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // All four inputs must be non-blank; each blank field gets its own error or
                    // toast before returning, so the user sees every problem in one tap.
                    if (isBlank(search_field_editT.getText().toString())
                            || isBlank(search_field_editTOpponent.getText().toString())
                            || isBlank(edit_title.getText().toString())
                            || isBlank(goal)) {
                        if (isBlank(search_field_editTOpponent.getText().toString())) {
                            search_field_editTOpponent.setError(getString(R.string.opponentGroupName));
                        }
                        if (isBlank(search_field_editT.getText().toString())) {
                            search_field_editT.setError(getString(R.string.select_your_group));
                        }

                        if (isBlank(edit_title.getText().toString())) {
                            edit_title.setError(getString(R.string.titleCanNotBeNull));
                        }
                        if (isBlank(goal)) {
                            mainActivity.showToast(CreateSchoolBattle.this,
                                    getString(R.string.mustSelectGoal));
                        }
                        return;
                    }
                    // The request starts only with a connection; the task reads the fields again
                    // in its onPreExecute.
                    if (MedicineMainActivity.isInternetConnected(CreateSchoolBattle.this)) {
                        new CreateChallenge().execute();
                    } else {
                        mainActivity.showToast(CreateSchoolBattle.this,
                                getString(R.string.checkInternetCon));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows a single-button message dialog; the button is tinted only after show(), because
     * getButton returns the button only once the dialog is shown.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);
        builder1.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                alert11.dismiss();
            }
        });
        alert11 = builder1.create();
        alert11.show();
        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
    }

    /**
     * Offers a retry after the goal load fails; the dialog cannot be cancelled by back or an
     * outside tap. OK starts a fresh getAllGoals; Cancel leaves goal null, so the start button
     * keeps refusing with the must-select-goal toast.
     */
    private void showGoalsRetry() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.checkInternetCon));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                new getAllGoals().execute();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        builder.show();
    }


    /**
     * Adds one equally weighted row per goal: weightSum equals the count and each row has weight
     * 1, so with 4 goals each row takes a quarter of goalsLayout. A null list throws inside the
     * try and is only logged, leaving no rows.
     */
    private void setUpData(List<GoalsResponse.GoalsEntity> response) {
        try {

            goalsLayout.setWeightSum(response.size());

            for (int i = 0; i < response.size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                        , 1.0f);
                // Inflated without a parent, so the row's layout params are set explicitly from
                // layoutParams.
                View view = getLayoutInflater().inflate(R.layout.goals_row_layout, null);
                view.setLayoutParams(layoutParams);
                RobotoTextView tv_goal = view.findViewById(R.id.tv_goal);
                RobotoTextView tv_goal_reward = view.findViewById(R.id.tv_goal_reward);
                RobotoTextView tv_goal_coupon = view.findViewById(R.id.tv_goal_coupon);
                LinearLayout goal_row_layout=view.findViewById(R.id.goal_row_layout);

                // String concatenation turns the int into text. A null CouponCode is shown as
                // empty text.
                tv_goal.setText(""+response.get(i).Steps);
                tv_goal_reward.setText(""+response.get(i).RewardPoints);
                tv_goal_coupon.setText(Objects.toString(response.get(i).CouponCode, ""));

                // preselect the goal passed back from group selection
                if(!isBlank(ChallengeGoal)){
                    // Matches by text: a goal with Steps 5000 and ChallengeGoal "5000" becomes
                    // selected, setting goal, rewardPoints and coupon as a tap would.
                    if(String.valueOf(response.get(i).Steps).equalsIgnoreCase(ChallengeGoal)){
                        goal = ""+response.get(i).Steps;
                        rewardPoints = ""+response.get(i).RewardPoints;
                        coupon = Objects.toString(response.get(i).CouponCode, "");
                        tv_goal.setBackground(getResources().getDrawable(R.drawable.gradient_bg_dark_corner));
                    }
                }

                // The listener's view parameter is the tapped row, so its own text views supply
                // the selection; its highlight is set first, then makeOtherUnchek resets every row
                // whose step text differs.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RobotoTextView tv_goal = view.findViewById(R.id.tv_goal);
                        RobotoTextView tv_goal_reward = view.findViewById(R.id.tv_goal_reward);
                        RobotoTextView tv_goal_coupon = view.findViewById(R.id.tv_goal_coupon);
                        LinearLayout goal_row_layout=view.findViewById(R.id.goal_row_layout);
                        goal = tv_goal.getText().toString();
                        rewardPoints = tv_goal_reward.getText().toString();
                        coupon = tv_goal_coupon.getText().toString();
                        tv_goal.setBackground(getResources().getDrawable(R.drawable.gradient_bg_dark_corner));
                        makeOtherUnchek(goal);

                    }
                });

                // goalsLayout is not cleared first; rows from each call are appended after any
                // existing ones.
                goalsLayout.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares each row's step text case-insensitively with the chosen goal and restores the plain
     * background on mismatches; rows with equal text keep their background, so duplicate step
     * values stay highlighted together.
     */
    private void makeOtherUnchek(String goal) {
        try {
            for (int i = 0; i < goalsLayout.getChildCount(); i++) {
                View child = goalsLayout.getChildAt(i);
                RobotoTextView tv_goal = child.findViewById(R.id.tv_goal);
                if (!tv_goal.getText().toString().equalsIgnoreCase(goal))
                    tv_goal.setBackground(getResources().getDrawable(R.drawable.gradient_bg_corner));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the create request: onPreExecute reads the form on the UI thread into JSON,
     * doInBackground posts it, and onPostExecute routes the reply to the next screen, an invite
     * dialog or a message.
     */
    public class CreateChallenge extends AsyncTask<String, String, String> {
        String json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(CreateSchoolBattle.this, null,
                    getResources().getString(R.string.loading));

            // Hashtable rejects null values with NullPointerException, so every value here,
            // including both group ids and the user details, must be non-null when the task
            // starts.
            Hashtable<String, Object> userParams = new Hashtable<>();
            userParams.put("CustomerId", userKeyDetails.getUserid());
            userParams.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            userParams.put("LoginType",loginType);
            userParams.put("ChallengeName",edit_title.getText().toString());
            userParams.put("TargetSteps", goal);
            userParams.put("ChallengeType", "SCHOOLBATTLE");
            userParams.put("ChallengeReward", coupon);
            userParams.put("ParticipantGroupId", ParticipantGroupId);
            userParams.put("OwnGroupId", OwnGroupId);

            // HTML escaping is off, so characters such as < or & in the title are sent as they
            // are, not as unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(userParams);
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonResponse = "";
            HttpURLConnection urlConnection = null;
            try {
                // Endpoint path is appended to Steplink; the request body is the JSON built in
                // onPreExecute.
                URL url = new URL(Steplink + "ChallengeCreate");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();

                // Body is written as UTF-8 and closed before the status code is read, which sends
                // the request.
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                // Any status other than 200 leaves JsonResponse empty; a thrown exception replaces
                // it with the exception message, which may be null.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Reads with the platform default charset and joins lines without separators,
                    // dropping line breaks.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        JsonResponse += line;
                    }
                    in.close();
                }
            } catch (Exception e) {
                JsonResponse = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return JsonResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                Gson gson = new Gson();
                // A blank reply only dismisses the dialog with no message; an exception message as
                // reply fails to parse, and the catch below dismisses the dialog.
                if (!StringUtils.isBlank(response)) {
                    progressDialog.dismiss();
                    CreateChallengeResponse Response = gson.fromJson(response, CreateChallengeResponse.class);
                    // On success the group challenge screen opens; this activity is not finished
                    // and stays in the back stack.
                    if (Response.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {
                        Intent intent = new Intent(CreateSchoolBattle.this, Group2GroupChallenge.class);
                        startActivity(intent);
                    } else {
                        // This exact server message gets a custom dialog whose invite button opens
                        // a share chooser with fixed text; any other message goes to the plain
                        // alert.
                        if(Response.Response.Message.equalsIgnoreCase("Invited User is not a memeber of StepApp")){
                           final Dialog dialog=new Dialog(CreateSchoolBattle.this);
                            dialog.setContentView(R.layout.dialog_common_alert);
                            RobotoTextView message, ok, cancel;
                            message=dialog.findViewById(R.id.message);
                            ok=dialog.findViewById(R.id.ok_tv);
                            cancel=dialog.findViewById(R.id.cancel_tv);

                            ok.setText(getString(R.string.invite));
                            cancel.setText(getString(R.string.cancel));
                            message.setText(getString(R.string.not_member_stepapp));
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, "One Healthcare App that you must have on your phone");
                                    String shareMessage = "I have been using RalriMex app and its the best healthcare app out there. For Android: http://play.google.com/store/apps/details?Id=com.RalriMex For iOS: https://itunes.apple.com/us/app/mocehat-health-on-your-finger-tips/id1250379897";
                                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                    startActivity(Intent.createChooser(intent, "Share via"));
                                }
                            });
                            dialog.show();
                        }else {
                            showAlert(Response.Response.Message);
                        }
                    }
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Fetches the goal list and hands it to setUpData; a blank reply or non-success status leads
     * to the retry dialog, while parse errors only dismiss the progress dialog.
     */
    public class getAllGoals extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(CreateSchoolBattle.this, null,
                    getResources().getString(R.string.loading));
            // Cannot be cancelled by back, so the form is not usable until goals load or fail.
            progressDialog.setCancelable(false);

            Hashtable<String, Object> details = new Hashtable<>();
            details.put("ChallengeTypeId", 2);
            details.put("ChallengeType","SCHOOLBATTLE");
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(details);
        }

        @Override
        protected String doInBackground(String... params) {
            String JsonResponse = "";
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(Steplink + "User/GetStepsGoals");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Same reading as in CreateChallenge: default charset, lines joined with no
                    // separators.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        JsonResponse += line;
                    }
                    in.close();
                }
            } catch (Exception e) {
                // The exception message becomes the reply; it then fails to parse and lands in the
                // catch, which dismisses without a retry, but a null message counts as blank and
                // does show the retry.
                JsonResponse = e.getMessage();
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return JsonResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Gson gson = new Gson();
            try {
                if (!StringUtils.isBlank(response)) {
                    progressDialog.dismiss();
                    GoalsResponse Response = gson.fromJson(response, GoalsResponse.class);
                    if (Response.Status.equalsIgnoreCase(MedicineMainActivity.Success)) {
                        List<GoalsResponse.GoalsEntity> response1 = Response.Response;
                        setUpData(response1);
                    } else {
                        progressDialog.dismiss();
                        showGoalsRetry();
                    }
                } else {
                    progressDialog.dismiss();
                    showGoalsRetry();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the form without saving; the fields do not persist once this screen
        // finishes.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like back; the return value still comes from the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
