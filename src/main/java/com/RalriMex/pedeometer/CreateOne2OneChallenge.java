/*
 * Builds a one-to-one step challenge from a friend's phone number, a title and a step goal, then
 * posts it to the server. onCreate restores the friend, title and goal from intent extras. It
 * starts getAllGoals, whose result setUpData turns into selectable rows; tapping a row stores
 * goal, rewardPoints and coupon, and makeOtherUnchek clears the other highlights. Start Now checks
 * the three inputs before CreateChallenge posts them. CreateChallenge then opens One2OneChallenge
 * or shows the server's message. Both tasks share the progressDialog field and the Steplink base
 * URL, and the goal fields must be filled by a row before a challenge can be sent.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.One2OneChallenge;
import com.RalriMex.R;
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

public class CreateOne2OneChallenge extends AppCompatActivity {
    /**
     * Base URL for both requests, set once in onCreate and prefixed to each endpoint path.
     */
    String Steplink;
    /**
     * Created with new rather than launched, and used here only for its helpers: token lookup,
     * toasts and the connectivity check.
     */
    MedicineMainActivity mainActivity;
    /**
     * Shared by both tasks: each onPreExecute replaces it and the matching onPostExecute dismisses
     * it.
     */
    ProgressDialog progressDialog;
    UserKeyDetails userKeyDetails;
    /**
     * name and phoneNumber arrive only through intent extras and are never edited on this screen;
     * phoneNumber is the invited user sent to the server.
     */
    String name,phoneNumber,ChallengeTitle,ChallengeGoal;
    SharedPreferences app_preference=null;
    String loginType;
    /**
     * Text copied from the chosen goal row; all stay null until a row is preselected or tapped,
     * which is why Start Now checks goal.
     */
    String goal,rewardPoints,coupon;
    LinearLayout goalsLayout,start_now_layout,searchFriendlayout;
    /**
     * Kept in a field so the OK listener built before create() can dismiss the dialog it belongs
     * to.
     */
    AlertDialog alert11=null;
    RobotoTextView search_field_editT;
    RelativeLayout searchRelLayout;
    EditText edit_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_one2_one_challenge);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.create_challenge));
        getSupportActionBar().setElevation(0);
        Drawable upArrow = getResources().getDrawable(R.drawable.vector_back_white_icon);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mainActivity=new MedicineMainActivity();
        // Supplies the customerid and PasswordSalt values that CreateChallenge puts in its
        // request.
        userKeyDetails=mainActivity.getTokenFromDb(CreateOne2OneChallenge.this);

        goalsLayout=findViewById(R.id.goalsLayout);
        start_now_layout=findViewById(R.id.start_now_layout);
        searchFriendlayout=findViewById(R.id.searchFriendlayout);
        search_field_editT=findViewById(R.id.search_field_editT);
        searchRelLayout=findViewById(R.id.searchRelLayout);
        edit_title=findViewById(R.id.edit_title);

        app_preference=getSharedPreferences(MedicineMainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
        // Falls back to "email" when no login type was stored, so LoginType is never null in the
        // request.
        loginType=app_preference.getString("LoginType","email");

        // The production link is used only when TEST_API matches this exact URL, ignoring case;
        // any other value selects the test link.
        if (MedicineMainActivity.TEST_API.equalsIgnoreCase("http://api-server.example/api/")){
            Steplink =MedicineMainActivity.StepAppLinkProd;
        }else {
            Steplink =MedicineMainActivity.StepAppLinkTest;
        }


        // Missing extras come back as null, which StringUtils.isBlank treats the same as empty
        // text, so a fresh start leaves both fields untouched.
        Intent intent=getIntent();
        phoneNumber=intent.getStringExtra("PhoneNumber");
        name=intent.getStringExtra("Username");
        ChallengeTitle=intent.getStringExtra("ChallengeTitle");
        ChallengeGoal=intent.getStringExtra("ChallengeGoal");


        if (!StringUtils.isBlank(name)){
            search_field_editT.setText(name);
        }
        if (!StringUtils.isBlank(ChallengeTitle)){
            edit_title.setText(ChallengeTitle);
        }

        // Goals are requested on every onCreate; rows appear only after the response is parsed, so
        // goal stays null until then.
        new getAllGoals().execute();


        // Passes the current title and selected goal along so they can come back as ChallengeTitle
        // and ChallengeGoal; if no row is chosen yet, the goal extra is null.
        searchFriendlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CreateOne2OneChallenge.this,ContactSearchActivity.class);
                intent.putExtra("ChallengeTitle",edit_title.getText().toString());
                intent.putExtra("ChallengeGoal",goal);
                startActivity(intent);
            }
        });
        // Tapping the friend field opens the same contact search with the same extras.
        search_field_editT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(CreateOne2OneChallenge.this,ContactSearchActivity.class);
                intent.putExtra("ChallengeTitle",edit_title.getText().toString());
                intent.putExtra("ChallengeGoal",goal);
                startActivity(intent);
            }
        });
        searchRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts exactly like searchFriendlayout, so the title and goal are forwarded
                // from here too.
                searchFriendlayout.performClick();
            }
        });

        start_now_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Every missing input is reported at once rather than stopping at the first.
                    // For example, a blank title with no goal chosen sets the title error and
                    // shows the goal toast in the same tap.
                    if (StringUtils.isBlank(phoneNumber)||StringUtils.isBlank(edit_title.getText().toString())||StringUtils.isBlank(goal)){

                        if (StringUtils.isBlank(phoneNumber)){
                            search_field_editT.setError(getString(R.string.friendsContactCanNotBeNull));
                        }

                        if (StringUtils.isBlank(edit_title.getText().toString())){
                            edit_title.setError(getString(R.string.titleCanNotBeNull));
                        }

                        if (StringUtils.isBlank(goal)){
                            mainActivity.showToast(CreateOne2OneChallenge.this,getString(R.string.mustSelectGoal));
                        }
                        return;
                    }

                    // The request is not started offline; the user only sees a toast and can tap
                    // again.
                    if (mainActivity.isInternetConnected(CreateOne2OneChallenge.this)){
                        new CreateChallenge().execute();
                    }else {
                        mainActivity.showToast(CreateOne2OneChallenge.this,getString(R.string.checkInternetCon));
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    /**
     * Fetches the available step goals for challenge type 1 and hands a successful list to
     * setUpData, or offers a retry.
     */
    public class getAllGoals extends AsyncTask<String,String,String> {
        String json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so every branch of onPostExecute has to dismiss it or the screen
            // stays blocked.
            progressDialog=ProgressDialog.show(CreateOne2OneChallenge.this,null,getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            // The request body serializes to {"ChallengeTypeId":1}.
            Hashtable hashtable=new Hashtable();
            hashtable.put("ChallengeTypeId",1);

            Gson gson=new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(hashtable);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The result is the response body on HTTP 200, empty text on any other status, and the
            // exception message when the request throws.
            String result="";
            HttpURLConnection conn = null;
            try {

                URL url = new URL(Steplink+"User/GetStepsGoals");
                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");

                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    // readLine drops line breaks, so the lines are joined directly; this does not
                    // change the meaning of the JSON.
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                }
                else {
                    result="";

                }
            } catch (Exception e) {
                // An exception with no message returns null, which onPostExecute treats as blank
                // and answers with the retry dialog.
                result=e.getMessage();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            GoalsResponse goalsResponse;
            Gson gson=new Gson();
            try {

                // An empty or null result offers a retry. A non-empty result that is not the
                // expected JSON, or that lacks Status, throws during parsing and ends in the catch
                // without another request.
                if (!StringUtils.isBlank(s)){
                    progressDialog.dismiss();
                    goalsResponse= gson.fromJson(s, GoalsResponse.class);
                    // The status text is matched without regard to case against the shared success
                    // constant.
                    if (goalsResponse.Status.equalsIgnoreCase(MedicineMainActivity.Success)){

                        List<GoalsResponse.GoalsEntity> goalsEntities=goalsResponse.Response;

                        setUpData(goalsEntities);

                    }else {
                        // The user decides whether to load the goals again
                        progressDialog.dismiss();
                        showGoalsRetry();
                    }
                }else {
                    progressDialog.dismiss();
                    showGoalsRetry();
                }


            }catch (Exception e){
                e.printStackTrace();
                progressDialog.dismiss();
            }

        }
    }


    /**
     * Posts the filled-in challenge and routes the user by the server's reply.
     */
    public class CreateChallenge extends AsyncTask<String,String,String> {
        String json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=ProgressDialog.show(CreateOne2OneChallenge.this,null,getResources().getString(R.string.loading));
            // Hashtable refuses null values, which is why setUpData stores a missing coupon as
            // empty text; goal and phoneNumber are already checked non-blank by Start Now.
            Hashtable requestParams=new Hashtable();
            requestParams.put("customerid",userKeyDetails.getUserid());
            requestParams.put("PasswordSalt",userKeyDetails.getPasswordSalt());
            requestParams.put("LoginType",loginType);
            requestParams.put("InvitedUser",phoneNumber);
            requestParams.put("ChallengeName",edit_title.getText().toString());
            requestParams.put("TargetSteps",goal);
            // Fixed type value that marks this request as a one-to-one challenge.
            requestParams.put("ChallengeType","ONETOONECHALLENGE");
            requestParams.put("RewardPoints",rewardPoints);
            requestParams.put("ChallengeReward",coupon);
            Gson gson=new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(requestParams);
        }
        @Override
        protected String doInBackground(String... strings) {
            String result="";
            HttpURLConnection conn = null;

            try {

                URL url = new URL(Steplink+"ChallengeCreate");
                conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // A non-200 reply yields empty text, which onPostExecute only answers by
                // dismissing the progress dialog, without a message.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                }
                else {
                    result="";

                }
            } catch (Exception e) {
                // Logged under the "SignIn" tag; the message also becomes the result passed to
                // onPostExecute.
                Log.d("SignIn","Error: "+e.getMessage());
                result=e.getMessage();
            } finally {
                if (conn != null) conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            CreateChallengeResponse createChallengeResponse;
            Gson gson=new Gson();
            try {

                if (!StringUtils.isBlank(s)){
                    progressDialog.dismiss();

                    createChallengeResponse= gson.fromJson(s, CreateChallengeResponse.class);
                    // On success One2OneChallenge is opened without finishing this screen, so back
                    // returns here.
                    if (createChallengeResponse.Status.equalsIgnoreCase(MedicineMainActivity.Success)){
                        Intent intent=new Intent(CreateOne2OneChallenge.this,One2OneChallenge.class);
                        startActivity(intent);
                    }else{
                        // Only this exact server message, compared without regard to case, leads
                        // to the invite dialog; any other failure message is shown by showAlert.
                        if (createChallengeResponse.Response.Message.equalsIgnoreCase("Invited User is not a memeber of StepApp")){

                            // Custom dialog reusing a shared alert layout, with its buttons
                            // relabelled as Invite and Cancel.
                            final Dialog dialog=new Dialog(CreateOne2OneChallenge.this);
                            dialog.setContentView(R.layout.dialog_common_alert);

                            RobotoTextView message,ok_tv,cancal_tv;
                            message=dialog.findViewById(R.id.message);
                            ok_tv=dialog.findViewById(R.id.ok_tv);
                            cancal_tv=dialog.findViewById(R.id.cancel_tv);

                            ok_tv.setText(getString(R.string.invite));
                            cancal_tv.setText(getString(R.string.cancel));

                            message.setText(getString(R.string.not_member_stepapp));

                            cancal_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });


                            // Lets the user invite the friend to install the app
                            ok_tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the system share chooser with a fixed invite text;
                                    // this dialog stays open afterwards because the listener does
                                    // not dismiss it.
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("text/plain");
                                    share.putExtra(Intent.EXTRA_SUBJECT, "One Healthcare App that you must have on your phone");
                                    share.putExtra(Intent.EXTRA_TEXT, "I have been using ExampleMeds app and its the best healthcare app out there. For Android: http://apps.example/android For iOS: https://apps.example/ios");
                                    startActivity(Intent.createChooser(share, "Share via"));
                                }
                            });

                            dialog.show();

                        }else
                            showAlert(createChallengeResponse.Response.Message);
                    }
                }else {
                    // Empty text from a failed or non-200 request is handled here.
                    progressDialog.dismiss();
                }

            }catch (Exception e){
                // Unparseable replies or missing Status or Response fields end here and are
                // reported as a connectivity problem.
                e.printStackTrace();
                progressDialog.dismiss();
                mainActivity.showToast(CreateOne2OneChallenge.this,getString(R.string.checkInternetCon));
            }

        }
    }

    /**
     * OK starts a fresh getAllGoals. Cancel only closes the dialog, leaving no goal rows, so a
     * later Start Now shows the must-select-goal toast.
     */
    private void showGoalsRetry() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CreateOne2OneChallenge.this);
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
     * The OK colour is set after show() because AlertDialog creates its buttons only when shown;
     * before that getButton returns null.
     */
    private void showAlert(final String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(CreateOne2OneChallenge.this);
        builder1.setMessage(msg);

        builder1.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        alert11.dismiss();

                    }
                });

        alert11 = builder1.create();
        alert11.show();
        alert11.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppThemeColor));
    }

    private void setUpData(List<GoalsResponse.GoalsEntity> goalsEntities) {
        try {
            // The weight sum equals the row count and each row has weight 1, so the rows share the
            // space evenly. For example, three goals each take a third.
            goalsLayout.setWeightSum(goalsEntities.size());
            for (int i=0;i<goalsEntities.size();i++){

                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1.0f);

                View subView=getLayoutInflater().inflate(R.layout.goals_row_layout,null);
                subView.setLayoutParams(params);
                RobotoTextView tv_goal=subView.findViewById(R.id.tv_goal);
                RobotoTextView tv_goal_reward=subView.findViewById(R.id.tv_goal_reward);
                RobotoTextView tv_goal_coupon=subView.findViewById(R.id.tv_goal_coupon);
                LinearLayout goal_row_layout=subView.findViewById(R.id.goal_row_layout);

                // String concatenation turns the numeric fields into text; that text is what the
                // click listener later copies into goal and rewardPoints.
                tv_goal.setText(""+goalsEntities.get(i).Steps);
                tv_goal_reward.setText(""+goalsEntities.get(i).RewardPoints);
                // A null CouponCode is shown, and later sent, as empty text rather than "null".
                tv_goal_coupon.setText(Objects.toString(goalsEntities.get(i).CouponCode, ""));

                // Preselect the goal passed back from the contact search
                if (!StringUtils.isBlank(ChallengeGoal)&&String.valueOf(goalsEntities.get(i).Steps).equalsIgnoreCase(ChallengeGoal)){
                    goal=""+goalsEntities.get(i).Steps;
                    rewardPoints=""+goalsEntities.get(i).RewardPoints;
                    coupon=Objects.toString(goalsEntities.get(i).CouponCode, "");
                    tv_goal.setBackground(getResources().getDrawable(R.drawable.gradient_bg_dark_corner));
                }

                subView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Views are looked up from the clicked row instead of using the loop
                        // index, so the values come from the row actually tapped.
                        RobotoTextView tv_goal=view.findViewById(R.id.tv_goal);
                        RobotoTextView tv_goal_reward=view.findViewById(R.id.tv_goal_reward);
                        RobotoTextView tv_goal_coupon=view.findViewById(R.id.tv_goal_coupon);
                        LinearLayout goal_row_layout=view.findViewById(R.id.goal_row_layout);

                        goal=tv_goal.getText().toString();
                        rewardPoints=tv_goal_reward.getText().toString();
                        coupon=tv_goal_coupon.getText().toString();

                        tv_goal.setBackground(getResources().getDrawable(R.drawable.gradient_bg_dark_corner));
                        // Other rows are cleared by comparing step text, so two rows with equal
                        // steps would both stay highlighted.
                        makeOtherUnchek(goal);
                    }
                });
                goalsLayout.addView(subView);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the plain background on every row whose step text differs from the chosen goal; the
     * chosen row keeps the dark background set by the caller.
     */
    private void makeOtherUnchek(String goal) {
        try {
            for (int i=0;i<goalsLayout.getChildCount();i++){
                View subView=goalsLayout.getChildAt(i);
                // Assumes every child of goalsLayout is a goal row; a child without tv_goal would
                // throw and end the loop in the catch.
                RobotoTextView tv_goal=subView.findViewById(R.id.tv_goal);
                if (!tv_goal.getText().toString().equalsIgnoreCase(goal)){
                    tv_goal.setBackground(getResources().getDrawable(R.drawable.gradient_bg_corner));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes this screen; finish() is then called on the same
        // activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same route as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return super.onOptionsItemSelected(item);
    }

}
