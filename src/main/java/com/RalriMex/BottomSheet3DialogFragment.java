/*
 * Shows a bottom sheet that asks whether an order was delivered and lets the user rate it with one
 * to five stars and a comment. The host activity helpers load the user's credentials and the
 * cached order when the view is created, and the Yes and No handlers read them. Yes dismisses the
 * host's dialog and then posts the order update, plus the rating when stars are checked. No
 * records a flag and posts a chat complaint. Three AsyncTask inner classes do the HTTP POSTs, then
 * write SharedPreferences flags and call back into the host screen on the UI thread.
 */
package com.RalriMex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.RalriMex.NewUi.RobotoTextView;
import com.RalriMex.fragments.OrderDetailsFragment;
import com.RalriMex.model.ChatMessageEntity;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Non-cancelable order-completion sheet; every value it needs arrives through the arguments bundle
 * read in onViewCreated, so it must be created with those arguments set.
 */
public class BottomSheet3DialogFragment extends BottomSheetDialogFragment {

    /**
     * Host selector from the "Context" argument: "SuperDialog" and "HomeScreen" are matched
     * case-insensitively, and any other value, including null or empty, routes dismissal through
     * the activity cast to OrderDetailsConsumer.
     */
    String currentContext;
    FrameLayout dashboardToolsLayout2;
    EditText comment;
    /**
     * Shown in the header and used as both ActivityId and OrderId in the requests, and as the
     * suffix of the "Rated_" and "NotDelivered_" preference keys.
     */
    private String OrderId;
    private String PharmacyName;
    private String Date;
    /**
     * Forwarded unchanged as LoginType in every request body this class sends.
     */
    private String LogInType;
    LinearLayout toolslayout_linear;
    /**
     * Assigned in onViewCreated, so the click handlers and task callbacks that write flags through
     * it depend on the view having been created first.
     */
    SharedPreferences app_preference = null;
    public static final String MyPREFERENCES = null;
    /**
     * Credentials loaded once in onViewCreated; the task bodies read user id, password salt,
     * nickname and device id from it.
     */
    UserKeyDetails userKeyDetails;
    MedicineMainActivity mainActivity = new MedicineMainActivity();
    /**
     * Cached order row fetched by OrderId; OrederComplete reads DeliveryFee and HasPrescription
     * from it when it builds its request.
     */
    OrderEntity orderEntity;

    private BottomSheetBehavior<FrameLayout> mBottomSheetBehavior;
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // each state falls through to the cases below it
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    Toast.makeText(getActivity(), "collapsed", Toast.LENGTH_SHORT).show();
                    Log.d("BSB", "collapsed");

                case BottomSheetBehavior.STATE_SETTLING:
                    Toast.makeText(getActivity(), "settling", Toast.LENGTH_SHORT).show();
                    Log.d("BSB", "settling");

                case BottomSheetBehavior.STATE_EXPANDED:
                    Toast.makeText(getActivity(), "expanded", Toast.LENGTH_SHORT).show();
                    Log.d("BSB", "expanded");

                case BottomSheetBehavior.STATE_HIDDEN:
                    Toast.makeText(getActivity(), "hidden", Toast.LENGTH_SHORT).show();
                    Log.d("BSB", "hidden");

                    dismiss();

                case BottomSheetBehavior.STATE_DRAGGING:
                    Toast.makeText(getActivity(), "dragging", Toast.LENGTH_SHORT).show();
                    Log.d("BSB", "dragging");
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            Log.d("BSB", "sliding " + slideOffset);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Layout whose ids (orderId, comment, star1 to star5, yesLayout, NoLayout) onViewCreated
        // looks up, so renaming any of them breaks that lookup.
        return inflater.inflate(R.layout.complete_order_popup, container);
    }

    /**
     * Requires getArguments() to be non-null; every argument read below dereferences it directly.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Shared static flag that the host screens can read; the dismissal paths in the Yes
        // handler and the chat task reset it to false.
        MedicineMainActivity.IsBottomSheetOpen = true;

        app_preference = getContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Both lookups go through the activity helper object and need getActivity() as their
        // context, so they must run while the fragment is attached.
        userKeyDetails = mainActivity.getTokenFromDb(getActivity());

        currentContext = getArguments().getString("Context");

        OrderId = getArguments().getString("OrderId");
        PharmacyName = getArguments().getString("PharmacyName");
        Date = getArguments().getString("Date");
        LogInType = getArguments().getString("LogInType");

        orderEntity = mainActivity.getOrderdetailsFromDb(getActivity(), OrderId);

        final RobotoTextView orderId = view.findViewById(R.id.orderId);
        RobotoTextView order_pharmacyName = view.findViewById(R.id.order_pharmacyName);
        RobotoTextView eta = view.findViewById(R.id.eta);
        comment = view.findViewById(R.id.comment);

        // Header text comes straight from the arguments, with no formatting and no lookup.
        orderId.setText(OrderId);
        order_pharmacyName.setText(PharmacyName);
        eta.setText(Date);

        RelativeLayout yesLayout = view.findViewById(R.id.yesLayout);
        RelativeLayout noLayout = view.findViewById(R.id.NoLayout);

        final CheckBox cb_star1 = view.findViewById(R.id.star1);
        final CheckBox cb_star2 = view.findViewById(R.id.star2);
        final CheckBox cb_star3 = view.findViewById(R.id.star3);
        final CheckBox cb_star4 = view.findViewById(R.id.star4);
        final CheckBox cb_star5 = view.findViewById(R.id.star5);


        // Validates the comment, dismisses the host's dialog first, and then sends the network
        // requests, so the tasks run after the sheet has already been closed.
        yesLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A comment is required only for low ratings: with an empty comment, two stars
                // checked (star1 and star2 through the cascade) and star4 and star5 unchecked,
                // this sets the error and returns before anything is dismissed or sent.
                if (comment.getText().toString().length() == 0 && (cb_star1.isChecked() || cb_star2.isChecked() || cb_star3.isChecked()) && !cb_star4.isChecked() && !cb_star5.isChecked()) {
                    comment.setError("Please write your comment");
                    return;
                }

                // Dismissal depends on the host: a SuperDialog activity closes its dialog and
                // finishes, HomeScreen dismisses its static sheet reference, and any other host
                // asks its order fragment to close the dialog.
                if (!StringUtils.isEmpty(currentContext) && currentContext.equalsIgnoreCase("SuperDialog")) {
                    SuperDialog superDialog = (SuperDialog) getActivity();
                    superDialog.dismissDialog();
                    superDialog.finish();
                    MedicineMainActivity.IsBottomSheetOpen = false;
                } else if (!StringUtils.isEmpty(currentContext) && currentContext.equalsIgnoreCase("HomeScreen")) {
                    HomeScreen.bottomSheetDialogFragment.dismiss();
                    MedicineMainActivity.IsBottomSheetOpen = false;
                    HomeScreen homeScreen = (HomeScreen) getActivity();
                } else {
                    Fragment f = ((OrderDetailsConsumer) getActivity()).getOrderFragment();
                    if (f instanceof OrderDetailsFragment) {
                        ((OrderDetailsFragment) f).dismissDialog();
                        MedicineMainActivity.IsBottomSheetOpen = false;
                    }
                }

                // The chain checks the highest star first because the cascade also checks every
                // lower star; with star4 checked, star1 to star3 are checked too, and
                // saveRating(4) is the call made.
                if (cb_star1.isChecked() || cb_star2.isChecked() || cb_star3.isChecked() || cb_star4.isChecked() || cb_star5.isChecked()) {
                    if (cb_star5.isChecked()) {
                        saveRating(5);
                    } else if (cb_star4.isChecked()) {
                        saveRating(4);
                    } else if (cb_star3.isChecked()) {
                        saveRating(3);
                    } else if (cb_star2.isChecked()) {
                        saveRating(2);
                    } else if (cb_star1.isChecked()) {
                        saveRating(1);
                    }
                } else {
                    // No stars at all: only the order-completion update is sent, with no feedback
                    // request.
                    new OrederComplete().execute();
                }


            }
        });

        // "Not delivered" path: it stores a per-order flag, records an analytics event, and opens
        // an admin chat describing the problem, without calling OrederComplete.
        noLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                SharedPreferences.Editor editor = app_preference.edit();
                editor.putBoolean("NotDelivered_" + OrderId, true);
                // commit() writes synchronously, so the flag is on disk before the chat request
                // starts.
                editor.commit();

                mainActivity.appsFlyerEvents(getActivity(), getResources().getString(R.string.event_order_not_delivered));

                String chatMessage = "Order no: " + OrderId + " by " + PharmacyName + " has not been delivered but marked as delivered.\nCan you please look into it?";

                // Message addressed to ReceiverId "1" as a Customer "SendChat" request;
                // GetChatWithAdminSender serializes every field of this entity into the request
                // body.
                ChatMessageEntity chatMessageAdmin = new ChatMessageEntity();
                chatMessageAdmin.SenderId = userKeyDetails.getUserid();
                chatMessageAdmin.SenderName = userKeyDetails.getNickname();
                chatMessageAdmin.ReceiverId = "1";
                chatMessageAdmin.UserType = "Customer";
                chatMessageAdmin.APIFor = "SendChat";
                chatMessageAdmin.LoginType = LogInType;
                chatMessageAdmin.PasswordSalt = userKeyDetails.getPasswordSalt();
                chatMessageAdmin.MessageBody = chatMessage;
                chatMessageAdmin.MessageType = "Message";
                chatMessageAdmin.IsPresistanceRequired = true;

                // The sheet is closed only in the task's onPostExecute when the server reply
                // matches, so a failed send leaves it open.
                new GetChatWithAdminSender(chatMessageAdmin).execute();
            }
        });


        // Star1 is the base of the cascade: unchecking it unchecks and resets the drawables of
        // every other star, so clearing the first star clears the whole rating.
        cb_star1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Checking a star checks every lower star, and each setChecked call fires that star's own
        // listener; unchecking star2 unchecks star3 to star5, and their listeners reset their
        // drawables.
        cb_star2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Checking star3 checks star1 and star2 (their listeners set the filled drawable);
        // unchecking it clears star4 and star5, so the rating falls back to two stars.
        cb_star3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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

        // Unchecking star4 also unchecks star5, so a five-star rating can never stand without
        // star4.
        cb_star4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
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

        // Checking star5 checks star4, which in turn repeats the lower checks. Unchecking star5
        // changes only its own drawable, and the lower stars stay checked.
        cb_star5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
                    cb_star5.setButtonDrawable(R.drawable.star);
                }
            }
        });

        getArguments().getStringArrayList("dashboardActivityList_TemplateType");

        // get the views and attach the listener
        ViewTreeObserver vto = view.getViewTreeObserver();
        // Runs on every global layout pass, not once, so the state is forced back to expanded and
        // the callback is replaced each time the view lays out again.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // design_bottom_sheet is the container id inside BottomSheetDialog; the cast
                // assumes the dialog is the one BottomSheetDialogFragment creates.
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View bottomSheet, int newState) {
                        // Any drag attempt is snapped back to expanded, so the user cannot swipe
                        // the sheet closed and must use Yes or No.
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                    }
                });
            }
        });
    }

    /**
     * Sends the completion update and the feedback together when there is a comment. With an empty
     * comment, ratings 4 and 5 still submit, and ratings below 4 only set the field error and send
     * nothing.
     */
    protected void saveRating(int SelectedRating) {
        if (comment.getText().toString().length() > 0) {
            new OrederComplete().execute();
            new SendRatingToBackend(SelectedRating, comment.getText().toString()).execute();
            Toast.makeText(getActivity(), "Review submitted successfully", Toast.LENGTH_SHORT).show();

        } else {
            // Example: saveRating(3) with an empty comment sets the error and sends nothing;
            // saveRating(4) with an empty comment sends both requests with an empty Comment.
            if (SelectedRating < 4) {
                comment.setError("Please write your comment");
            } else {
                new OrederComplete().execute();
                new SendRatingToBackend(SelectedRating, comment.getText().toString()).execute();
                Toast.makeText(getActivity(), "Review submitted successfully", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the dialog's content from the same popup layout and makes the dialog ignore outside
     * touches and back-press cancellation.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.complete_order_popup, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        // Changes the height on the sheet container's existing LayoutParams object, asking for the
        // full parent height.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back is consumed on key release and shows a toast instead of closing; returning
                // true stops the dialog from handling it, and other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.shareorderstatus), Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Posts the order-status update; onPreExecute builds the JSON on the UI thread because it
     * reads fragment fields and resources, and doInBackground only sends it.
     */
    public class OrederComplete extends AsyncTask<String, String, String> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Analytics errors are caught here so that a failed event does not stop the
                // request body from being built.
                mainActivity.appsFlyerEvents(getActivity(), getResources().getString(R.string.event_order_complete));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Hashtable throws NullPointerException on a null value, so a null user id, salt,
            // OrderId, LogInType or device id makes onPreExecute throw before the request is sent.
            Hashtable<String, Object> ht = new Hashtable<String, Object>();
            ht.put("customerid", userKeyDetails.getUserid());
            ht.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            ht.put("ActivityId", OrderId);
            ht.put("OrderId", OrderId);
            ht.put("ActivityType", "OrderActivity");
            ht.put("OrderStatusId", 70);
            // DeliveryFee is included only when it is non-blank, so a null, empty or
            // whitespace-only fee leaves the key out of the body.
            if (!StringUtils.isBlank(orderEntity.DeliveryFee)) {
                ht.put("DeliveryFee", orderEntity.DeliveryFee);
            }
            ht.put("LoginType", LogInType);
            ht.put("DeviceUniqueId", userKeyDetails.getDeviceuniqueid());
            ht.put("APIFor", "UpdateOrder");
            ht.put("HasPrescription", orderEntity.HasPrescription);
            // HTML escaping is off so that characters such as < > & = go into the body as they are
            // rather than as unicode escapes.
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(ht);
        }

        /**
         * Returns the concatenated body of a 200 reply, with line breaks dropped, an empty string
         * for any other status, or the exception message when the connection fails.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                URL url = new URL(MedicineMainActivity.TEST_API + "orders");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                // Non-200 replies are not read, so the caller sees "" and treats the update as not
                // successful.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));

                    String line = "";
                    while ((line = in.readLine()) != null) {
                        response += line;
                    }
                    in.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                // Exception messages can be null, in which case onPostExecute's contains() throws
                // and is caught by the outer catch.
                response = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Success is detected by substring, so any reply containing "Success" marks the
                // order as rated in preferences.
                if (result.contains("Success")) {
                    try {
                        SharedPreferences.Editor editor = app_preference.edit();
                        editor.putBoolean("Rated_" + OrderId, true);
                        editor.commit();
                    } catch (Exception e) {

                    }

                    if (StringUtils.isEmpty(currentContext)) {
                        try {
                            Fragment f = new OrderDetailsConsumer().getOrderFragment();
                            ((OrderDetailsFragment) f).updateStatus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts the star rating and comment; the constructor builds the JSON immediately, which is why
     * it must be created on the UI thread while the fragment holds its credentials.
     */
    public class SendRatingToBackend extends AsyncTask<String, String, String> {
        String json;
        /**
         * The activity is captured when the task is constructed, so onPostExecute can still reach
         * the host after the sheet has been dismissed and detached.
         */
        FragmentActivity activity = getActivity();

        /**
         * Example: new SendRatingToBackend(5, "") produces a body with Rating 5, an empty Comment,
         * and the same credential keys as the order update.
         */
        public SendRatingToBackend(int Rating, String Comment) {
            Hashtable<String, Object> ht = new Hashtable<String, Object>();
            ht.put("customerid", userKeyDetails.getUserid());
            ht.put("PasswordSalt", userKeyDetails.getPasswordSalt());
            ht.put("ActivityId", OrderId);
            ht.put("ActivityType", "OrderActivity");
            ht.put("Comment", Comment);
            ht.put("Rating", Rating);
            ht.put("LoginType", LogInType);
            ht.put("DeviceUniqueId", userKeyDetails.getDeviceuniqueid());

            json = new GsonBuilder().disableHtmlEscaping().create().toJson(ht);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // Same request pattern as OrederComplete, sent to the "feedback" endpoint; a
                // failure yields "" or the exception message.
                URL url = new URL(MedicineMainActivity.TEST_API + "feedback");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));

                    String line = "";
                    while ((line = in.readLine()) != null) {
                        response += line;
                    }
                    in.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                response = e.getMessage();
                Log.d("SignIn", "Error: " + e.getMessage());
            }
            return response;
        }

        /**
         * The rated flag is written whatever the server replied, so a failed request still stops
         * the order from being offered for rating again.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                SharedPreferences.Editor editor = app_preference.edit();
                editor.putBoolean("Rated_" + OrderId, true);
                editor.commit();

                // Only HomeScreen is asked to check for the next pending rating; the other hosts
                // get no callback.
                if (!StringUtils.isEmpty(currentContext) && currentContext.equalsIgnoreCase("HomeScreen")) {
                    HomeScreen homeScreen = (HomeScreen) activity;
                    homeScreen.checkPendingRating();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the not-delivered complaint to the chat endpoint, closes the sheet only when the
     * server reply matches, and then stores the message locally with its server id and timestamps.
     */
    private class GetChatWithAdminSender extends AsyncTask<String, String, String> {
        String json;
        ChatMessageEntity chatMessageAdmin;
        String toServerUnicodeEncoded = null;

        public GetChatWithAdminSender(ChatMessageEntity chatMessageAdmin) {
            this.chatMessageAdmin = chatMessageAdmin;
        }

        @Override
        protected void onPreExecute() {
            // The JSON is taken in onPreExecute, so it reflects the entity as it is when execute()
            // runs; the fields set after the reply are not part of the request.
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(chatMessageAdmin);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Unlike the other two tasks, a failure here leaves the response as the empty string
            // rather than an exception message.
            String response = "";
            try {
                URL url = new URL(MedicineMainActivity.TEST_API + "chat");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(json);
                writer.flush();
                writer.close();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));

                    String line = "";
                    while ((line = in.readLine()) != null) {
                        response += line;
                    }
                    in.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.d("GetPinCode", "Error:" + e.getMessage());
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (result != null && result.contains("Sent") || result.contains("Success")) {

                    // Same host-specific dismissal as the Yes handler, except that the HomeScreen
                    // branch does not cast the activity.
                    if (!StringUtils.isEmpty(currentContext) && currentContext.equalsIgnoreCase("SuperDialog")) {
                        SuperDialog superDialog = (SuperDialog) getActivity();
                        superDialog.dismissDialog();
                        superDialog.finish();
                        MedicineMainActivity.IsBottomSheetOpen = false;
                    } else if (!StringUtils.isEmpty(currentContext) && currentContext.equalsIgnoreCase("HomeScreen")) {
                        HomeScreen.bottomSheetDialogFragment.dismiss();
                        MedicineMainActivity.IsBottomSheetOpen = false;
                    } else {
                        Fragment f = ((OrderDetailsConsumer) getActivity()).getOrderFragment();
                        if (f instanceof OrderDetailsFragment) {
                            ((OrderDetailsFragment) f).dismissDialog();
                            MedicineMainActivity.IsBottomSheetOpen = false;
                        }
                    }

                    // A reply that contains the marker but is not a JSON object makes this throw,
                    // and the empty catch then skips the local save.
                    JSONObject jsonObject = new JSONObject(result);
                    // The id is copied only when the key exists and is not the literal string
                    // "null", so a JSON null leaves MessageId unchanged.
                    if (jsonObject.has("HealthIssueId") && !"null".equals(jsonObject.getString("HealthIssueId"))) {
                        chatMessageAdmin.MessageId = jsonObject.getString("HealthIssueId");
                    }

                    // Both timestamps share one value taken from the activity helper, so the local
                    // record's send time equals its creation time.
                    chatMessageAdmin.TimeStamp = mainActivity.getCurrentTime(getActivity());
                    chatMessageAdmin.CreatedOnUtc = chatMessageAdmin.TimeStamp;
                    chatMessageAdmin.ActivityId = OrderId;

                    // Saves the sent message through the activity helper so the chat history shows
                    // it; this is reached only after the dismissal step above has completed
                    // without an exception.
                    mainActivity.addsendermessaget(getActivity(), chatMessageAdmin);
                }
            } catch (Exception e) {
            }
        }
    }
}
