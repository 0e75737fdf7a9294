/*
 * Asks the user to rate a completed order identified by its ActivityGuid and sends the rating to
 * the feedback endpoint. When launched as an activity, onCreate opens a BottomSheet3DialogFragment
 * for the guid in its intent unless the "Rated_" flag for that guid is already stored.
 * openBottomSheet and show_star_popupWindow both reset the shared fields (context, preferences,
 * mainActivity, user token, activityGuid) before use, and saveRating and SendRatingToBackend read
 * those fields later. The star dialog's submit button picks the highest checked star and calls
 * saveRating, which may start the background post. After the post, checkPendingRating offers the
 * next completed order that is not yet rated.
 */
package com.RalriMex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.model.OrderEntity;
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

public class SuperDialog extends AppCompatActivity {
    Intent intent;
    String activityGuid,activityJson;
    /**
     * Every getSharedPreferences call in this class passes this same name, so the "Rated_" flags
     * written by the task are the ones onCreate and checkPendingRating read.
     */
    public static final String MyPREFERENCES = null;
    /**
     * Static, so it holds the sheet most recently opened by any instance; dismissDialog closes
     * that one.
     */
    public static BottomSheet3DialogFragment bottomSheetDialogFragment;
    SharedPreferences app_preference = null;

    OrderEntity actEntity;

    Dialog dialog;

    AppCompatActivity context;

    UserKeyDetails userKeyDetails;
    MedicineMainActivity mainActivity;
    EditText comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app_preference= getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        intent=getIntent();
        activityGuid=intent.getExtras().getString("ActivityGuid");
        // The key is "Rated_" followed by the guid; when it is true no sheet opens and the
        // activity shows nothing of its own.
        if (!app_preference.getBoolean("Rated_"+activityGuid,false)) {
            openBottomSheet(this,activityGuid);
        }
    }

    /**
     * Sets the shared fields from ctx before building the dialog, because saveRating and
     * SendRatingToBackend read context, userKeyDetails and activityGuid later. Any exception, such
     * as no order found for the guid, is logged and the dialog is not shown.
     */
    protected void show_star_popupWindow(final AppCompatActivity ctx, String actGuid) {
        try {
            app_preference= ctx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            context = ctx;
            mainActivity = new MedicineMainActivity();
            userKeyDetails = mainActivity.getTokenFromDb(ctx);
            activityGuid = actGuid;

            dialog = new Dialog(ctx,R.style.MyAlertDialogStyle);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.star_rating);
            dialog.setCanceledOnTouchOutside(true);

            final CheckBox cb_star1 = dialog.findViewById(R.id.star1);
            final CheckBox cb_star2 = dialog.findViewById(R.id.star2);
            final CheckBox cb_star3 = dialog.findViewById(R.id.star3);
            final CheckBox cb_star4 = dialog.findViewById(R.id.star4);
            final CheckBox cb_star5 = dialog.findViewById(R.id.star5);
            RobotoTextView submit = dialog.findViewById(R.id.submit);

            RobotoTextView pharmacy_name = dialog.findViewById(R.id.pharmacy_name);


            // The order is loaded by guid from the local database; its vendor name and order id
            // fill the dialog's labels.
            actEntity = mainActivity.getOrderdetailsFromDb(ctx, activityGuid);
            comment = dialog.findViewById(R.id.comment);
            RobotoTextView orderNumber = dialog.findViewById(R.id.orderNumber);
            RobotoTextView orderTotalPrice = dialog.findViewById(R.id.order_TotalPrice);
            RobotoTextView RatingTitle = dialog.findViewById(R.id.tv_gotOrder);
            pharmacy_name.setText(actEntity.VendorName);
            orderNumber.setText(actEntity.OrderId);
            // The theme colour's int value is written as text into a font tag around the order id,
            // and Html.fromHtml renders the combined question title.
            String colorValue = getResources().getColor(R.color.AppThemeColor) + "";
            String orderNo = "<font color=" + colorValue + ">" + actEntity.OrderId + "</font>";
            RatingTitle.setText(Html.fromHtml(getResources().getString(R.string.onRatingget_it) + " " + orderNo + " ?"));

            // handle star rating checkbox selection
            cb_star1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Unchecking the first star clears all five and resets every icon, taking the
                    // rating back to none.
                    if (isChecked) {
                        cb_star1.setButtonDrawable(R.drawable.star_rating);
                    } else {
                        cb_star4.setChecked(false);
                        cb_star3.setChecked(false);
                        cb_star5.setChecked(false);
                        cb_star2.setChecked(false);
                        cb_star1.setButtonDrawable(R.drawable.star);
                        cb_star2.setButtonDrawable(R.drawable.star);
                        cb_star5.setButtonDrawable(R.drawable.star);
                        cb_star4.setButtonDrawable(R.drawable.star);
                        cb_star3.setButtonDrawable(R.drawable.star);
                    }
                }
            });
            cb_star2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checking star two also checks star one; unchecking it clears stars three to
                    // five. A setChecked call that does not change a box's state fires no
                    // listener, so the cascade stops there.
                    if (isChecked) {
                        cb_star1.setChecked(true);
                        cb_star1.setButtonDrawable(R.drawable.star_rating);
                        cb_star2.setButtonDrawable(R.drawable.star_rating);
                    } else {
                        cb_star4.setChecked(false);
                        cb_star3.setChecked(false);
                        cb_star5.setChecked(false);
                        cb_star2.setChecked(false);
                        cb_star2.setButtonDrawable(R.drawable.star);
                        cb_star5.setButtonDrawable(R.drawable.star);
                        cb_star4.setButtonDrawable(R.drawable.star);
                        cb_star3.setButtonDrawable(R.drawable.star);
                    }
                }
            });
            cb_star3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Checking star three checks stars one and two, and the listener of star two
                    // then re-checks star one, which is already checked and so does nothing more.
                    if (isChecked) {
                        cb_star1.setChecked(true);
                        cb_star2.setChecked(true);
                        cb_star3.setButtonDrawable(R.drawable.star_rating);
                        cb_star1.setButtonDrawable(R.drawable.star_rating);
                        cb_star2.setButtonDrawable(R.drawable.star_rating);
                    } else {
                        cb_star4.setChecked(false);
                        cb_star3.setChecked(false);
                        cb_star5.setChecked(false);
                        cb_star5.setButtonDrawable(R.drawable.star);
                        cb_star4.setButtonDrawable(R.drawable.star);
                        cb_star3.setButtonDrawable(R.drawable.star);
                    }
                }
            });
            cb_star4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        // Checking star four checks stars three, one and two, and their own
                        // listeners repeat the lower checks, leaving stars one to four filled.
                        // Unchecking it clears stars four and five but keeps one to three.
                        cb_star3.setChecked(true);
                        cb_star1.setChecked(true);
                        cb_star2.setChecked(true);
                        cb_star1.setButtonDrawable(R.drawable.star_rating);
                        cb_star2.setButtonDrawable(R.drawable.star_rating);
                        cb_star3.setButtonDrawable(R.drawable.star_rating);
                        cb_star4.setButtonDrawable(R.drawable.star_rating);
                    } else {
                        cb_star4.setChecked(false);
                        cb_star5.setChecked(false);
                        cb_star4.setButtonDrawable(R.drawable.star);
                        cb_star5.setButtonDrawable(R.drawable.star);
                    }
                }
            });
            cb_star5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cb_star4.setChecked(true);
                        cb_star3.setChecked(true);
                        cb_star1.setChecked(true);
                        cb_star2.setChecked(true);
                        cb_star1.setButtonDrawable(R.drawable.star_rating);
                        cb_star2.setButtonDrawable(R.drawable.star_rating);
                        cb_star3.setButtonDrawable(R.drawable.star_rating);
                        cb_star4.setButtonDrawable(R.drawable.star_rating);
                        cb_star5.setButtonDrawable(R.drawable.star_rating);
                    } else {
                        // Unchecking star five only repaints it and leaves stars one to four
                        // checked, so the rating drops to four.
                        cb_star5.setButtonDrawable(R.drawable.star);
                    }
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the highest checked star as the rating; with stars one to three
                    // checked this calls saveRating(3), and with none checked nothing happens. For
                    // three stars or fewer the dialog stays open unless saveRating dismisses it,
                    // so a missing comment can be reported.
                    if (cb_star5.isChecked()) {
                        saveRating(5);
                        dialog.dismiss();
                    } else if (cb_star4.isChecked()) {
                        saveRating(4);
                        dialog.dismiss();
                    } else if (cb_star3.isChecked()) {
                        saveRating(3);
                    } else if (cb_star2.isChecked()) {
                        saveRating(2);
                    } else if (cb_star1.isChecked()) {
                        saveRating(1);
                    }
                }
            });

            dialog.show();
        }catch (Exception ex){

            Log.e("SuperDialog", "Error: " + ex.getMessage(), ex);
        }

    }

    /**
     * With a non-empty comment any rating is sent. With an empty comment a rating below 4 only
     * sets an error on the comment field and sends nothing, while 4 or 5 is sent with an empty
     * comment. For example, 3 stars and no text shows the error; 5 stars and no text submits. The
     * toast appears as soon as the task starts, before any reply.
     */
    protected void saveRating(int rating) {
        if (comment.getText().toString().length() > 0) {
            dialog.dismiss();
            new SendRatingToBackend(rating, comment.getText().toString()).execute();
            Toast.makeText(context,"Review submitted successfully", Toast.LENGTH_SHORT).show();
        } else if(rating<4){
            comment.setError("Please write your comment");
        }
        else{
            dialog.dismiss();
            new SendRatingToBackend(rating, comment.getText().toString()).execute();
            Toast.makeText(context,"Review submitted successfully", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the JSON body in the constructor, on the calling thread, so it captures activityGuid
     * and the user token as they are when the rating is saved, even if an opening method later
     * changes the fields.
     */
    private class SendRatingToBackend extends AsyncTask<Object, Void, String> {
        String json;
        public SendRatingToBackend(int rating,String comment) {
            Hashtable map = new Hashtable();
            map.put("customerid",userKeyDetails.getUserid());
            map.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            map.put("ActivityId",activityGuid);
            map.put("ActivityType","OrderActivity");
            map.put("Comment",comment);
            // Stored as an Integer, so Gson writes the rating as a JSON number.
            map.put("Rating",rating);
            // Falls back to "email" when no login type is stored.
            map.put("LoginType",app_preference.getString("LoginType","email"));
            // With HTML escaping off, characters such as <, > and & in the comment are written as
            // they are rather than as unicode escapes.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            json = gson.toJson(map);
        }

        @Override
        protected String doInBackground(Object[] objects) {
            String result = "";
            HttpURLConnection conn = null;

            try {
                // Posts to the feedback path under MedicineMainActivity.TEST_API, allowing 15
                // seconds each to connect and to read.
                URL url = new URL(MedicineMainActivity.TEST_API + "feedback");
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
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
                // Only a 200 reply has its body read into the result; any other status gives an
                // empty result but still counts as a completed exchange.
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                    br.close();
                } else {
                    result = "";
                }
            } catch (Exception e) {
                // An exception returns its message at once, skipping the rated flag below, so the
                // order stays unrated.
                result = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
                return result;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached after any completed exchange, whatever the status code, and marks the order
            // rated under its guid. commit writes synchronously, which is allowed here because
            // this runs off the main thread.
            try{
                app_preference = context.getSharedPreferences(
                        MyPREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=app_preference.edit();
                editor.putBoolean("Rated_" + activityGuid, true);
                editor.commit();
            }catch (Exception ex){

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The rated flag is written in doInBackground once the request went through. It is not
            // written again here: checkPendingRating may already have opened the next order's sheet
            // and moved activityGuid to that order, which would then be marked rated unasked.
            try{
                // Also runs when the request failed; in that case the current order has no rated
                // flag and can be offered again as the first unrated one.
                checkPendingRating();
                }catch (Exception ex){

            }


        }
    }
    /**
     * Opens the sheet for the first completed order with neither its "Rated_" + OrderId flag (kept
     * by the order sync and the home screen's sheet) nor its "Rated_" + ActivityGuid flag (written
     * here) set. At most one sheet opens per call.
     */
    public void checkPendingRating(){
        // Relies on context, mainActivity, userKeyDetails and app_preference having been set by an
        // opening method.
        List<OrderEntity> orderList = mainActivity.getCompletedOrdersFromDB(context,userKeyDetails.getUserid() );
        if(orderList.size()>0) {
            for (int i = 0; i < orderList.size(); i++) {
                // An order counts as rated if either key is set, so an order flagged only under
                // its OrderId is skipped even when its guid flag is absent.
                boolean isRated=app_preference.getBoolean("Rated_"+orderList.get(i).OrderId,false)
                        || app_preference.getBoolean("Rated_"+orderList.get(i).ActivityGuid,false);
                if(!isRated){
                    openBottomSheet(context,orderList.get(i).ActivityGuid);
                    break;
                }
            }
        }
    }

    /**
     * Sets the shared fields first, so a later task or checkPendingRating works on this guid and
     * this activity.
     */
    public void openBottomSheet(final AppCompatActivity ctx, String actGuid) {

        context = ctx;
        app_preference= ctx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mainActivity = new MedicineMainActivity();
        userKeyDetails = mainActivity.getTokenFromDb(ctx);
        activityGuid = actGuid;

        bottomSheetDialogFragment = new BottomSheet3DialogFragment();
        bottomSheetDialogFragment.show(ctx.getSupportFragmentManager(), bottomSheetDialogFragment.getTag());

        // The order is loaded by guid with no null check, so a missing order throws here and the
        // exception goes to the caller.
        actEntity = mainActivity.getOrderdetailsFromDb(ctx, activityGuid);

        String type = app_preference.getString("LoginType", "email");
        // The capacity of 1 is only a starting size; the bundle grows to hold the five entries.
        Bundle bundle = new Bundle(1);
        // The "OrderId" argument carries the ActivityGuid, not actEntity.OrderId.
        bundle.putString("OrderId", activityGuid);
        bundle.putString("PharmacyName", actEntity.VendorName);
        // The order's UTC creation time is converted by MedicineMainActivity into local time for
        // display.
        bundle.putString("Date", mainActivity.getLocalTimeToShow(actEntity.CreatedOnUtc));
        bundle.putString("LogInType", type);
        bundle.putString("Context", "SuperDialog");
        bottomSheetDialogFragment.setArguments(bundle);
    }

    /**
     * Closes the static sheet most recently opened by any instance; if none was ever opened the
     * field is null and this throws.
     */
    public void dismissDialog(){
        bottomSheetDialogFragment.dismiss();
    }

}
