/*
 * Shows the locally stored pill reminders in a RecyclerView and deletes a reminder through a
 * remote DELETE call. onCreateView reads reminders from BookMEDSDBHelper, keeps one entry per Id
 * and hands the list to setAdapter, which switches between the list and an empty view.
 * deletePillReminder sends the customer and reminder Ids and, on a successful reply, removes the
 * reminder row, cancels the alarm of each of its slots, removes the slots and closes the host
 * activity. View creation and visibility changes both hide the date picker and calendar strip of
 * PillReminderDetailsActivity.
 */
package com.RalriMex.fragments;

import Utils.BookMEDSDBHelper;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriMex.MedicineMainActivity;
import com.RalriMex.PillReminderDetailsActivity;
import com.RalriMex.R;
import com.RalriMex.Utils.AlarmReceiver;
import com.RalriMex.adapter.PillListAdapter;
import com.RalriMex.model.DeleteModel;
import com.RalriMex.model.ErrorEntity;
import com.RalriMex.model.PillReminderEntitiy;
import com.RalriMex.model.PillReminderSlot;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AllPillRemindersListFragment extends Fragment {

    public static AllPillRemindersListFragment allPillRemindersListFragment;
    RelativeLayout back_layout;
    RelativeLayout empty_pills;
    RecyclerView pill_list_recyvlerView;

    PillListAdapter pillListAdapter;

    BookMEDSDBHelper dbHandler;
    /**
     * Ids already placed in pillReminderList, used only to drop repeats while onCreateView builds
     * the list.
     */
    ArrayList<String> pillIds=new ArrayList<String>();
    /**
     * True once setUserVisibleHint ran while a view existed; onCreateView reads it to decide
     * whether to hide the host's date controls.
     */
    private boolean isViewShown=false;

    @Override
    public void onResume() {
        super.onResume();
        // Holds the most recently resumed instance; it is cleared when that instance is destroyed.
        allPillRemindersListFragment=this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer resumed instance registered when an older one is
        // destroyed later.
        if (allPillRemindersListFragment == this) {
            allPillRemindersListFragment = null;
        }
    }

    /**
     * Raw rows from the database, which may repeat an Id.
     */
    ArrayList<PillReminderEntitiy> pillReminderEntitiys=new ArrayList<PillReminderEntitiy>();
    /**
     * De-duplicated list given to setAdapter, which reverses it in place.
     */
    ArrayList<PillReminderEntitiy> pillReminderList=new ArrayList<PillReminderEntitiy>();
    /**
     * Slots of the reminder being deleted, loaded in onNext so their alarms can be cancelled.
     */
    ArrayList<PillReminderSlot> pillReminderSlots = new ArrayList<PillReminderSlot>();

    /**
     * Mandatory Constructor instantiating the fragment.
     */
    public AllPillRemindersListFragment() {

    }

    /**
     * The text argument is not stored; the fragment gets an empty arguments Bundle.
     */
    public static AllPillRemindersListFragment newInstance(String text) {
        AllPillRemindersListFragment fragment = new AllPillRemindersListFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A view exists only after onCreateView, so this branch hides the date picker and calendar
        // strip only for hints that arrive after creation; earlier hints are covered by the check
        // in onCreateView. Both paths dereference the static PillReminderDetailsActivity instance,
        // which must already be set.
        if (getView() != null) {
            isViewShown = true;

            PillReminderDetailsActivity.pillReminderDetailsActivity.date_picker_button.setVisibility(View.GONE);
            PillReminderDetailsActivity.pillReminderDetailsActivity.horizontalCalendarView.setVisibility(View.GONE);
        } else {
            isViewShown = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.all_pill_reminders_list, container,
                false);

            back_layout = view.findViewById(R.id.back_layout);
            empty_pills = view.findViewById(R.id.empty_pills);
            pill_list_recyvlerView = view.findViewById(R.id.pill_list_recyvlerView);


            // deletePillReminder later uses this field too, so it needs onCreateView to have run
            // first.
            dbHandler = new BookMEDSDBHelper(getActivity());

            back_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    getActivity().onBackPressed();
                }
            });

            pillReminderEntitiys=dbHandler.getPillReminders("");


            // isViewShown is still false on a first creation, so the controls are hidden here;
            // these calls sit outside any try block and throw if the static activity reference is
            // null.
            if(!isViewShown){
                PillReminderDetailsActivity.pillReminderDetailsActivity.date_picker_button.setVisibility(View.GONE);
                PillReminderDetailsActivity.pillReminderDetailsActivity.horizontalCalendarView.setVisibility(View.GONE);
            }

            // pillIds and pillReminderList are fields, so they are emptied and rebuilt on each
            // onCreateView; a repeated Id is kept once.
            pillIds.clear();
            pillReminderList.clear();
            // Example: rows with Ids 4, 4, 9 give a list holding the first Id-4 row and the Id-9
            // row.
            for(int i=0;i<pillReminderEntitiys.size();i++){
                if(!pillIds.contains(pillReminderEntitiys.get(i).Id)){
                    pillReminderList.add(pillReminderEntitiys.get(i));
                    pillIds.add(pillReminderEntitiys.get(i).Id);   
                }
            }

            setAdapter(pillReminderList);




        return view;
    }

    /**
     * A non-empty list shows the RecyclerView with a new PillListAdapter; an empty one hides it
     * and shows empty_pills. Any exception, such as views not yet bound, is printed and swallowed.
     */
    public void setAdapter(ArrayList<PillReminderEntitiy> pillReminder) {
        try {
            if (pillReminder.size() > 0) {

                empty_pills.setVisibility(View.GONE);
                pill_list_recyvlerView.setVisibility(View.VISIBLE);

                // Reverses the caller's list in place, so the last stored row is shown first and
                // pillReminderList stays reversed after the call.
                Collections.reverse(pillReminder);
                pillListAdapter = new PillListAdapter(getActivity(), pillReminder);
                pill_list_recyvlerView.setHasFixedSize(true);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                pill_list_recyvlerView.setLayoutManager(linearLayoutManager);
                pill_list_recyvlerView.setAdapter(pillListAdapter);
                pillListAdapter.notifyDataSetChanged();

            } else {

                pill_list_recyvlerView.setVisibility(View.GONE);
                empty_pills.setVisibility(View.VISIBLE);

                // pillListAdapter is null unless an earlier call had rows, hence the null check.
                if (pillListAdapter != null) {
                    pillListAdapter.notifyDataSetChanged();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private Gson gson=new Gson();
    /**
     * Needs dbHandler from onCreateView and an attached activity. Shows a non-cancelable progress
     * dialog, sends CustomerId and Id as a JSON body, and on the reply dismisses that dialog and
     * the caller's dialog, which may be null. Local rows and alarms change only when Status equals
     * "Success" ignoring case and Response is true.
     */
    public void deletePillReminder(final String customerId, final String pillReminderId, final Dialog dialog){
        try {

            final ProgressDialog progressDialog=new ProgressDialog(getActivity());
            progressDialog.setMessage("Deleting reminder..");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Hashtable rejects null values, so a null customerId or pillReminderId throws here and
            // is caught by the outer handler.
            Hashtable<String,String> model=new Hashtable<String,String>();
            model.put("CustomerId", customerId);
            model.put("Id", pillReminderId);

            // Gson turns the two-entry Hashtable into a flat JSON object, which is parsed again
            // into the JSONObject used as the request body.
            String SRequest=gson.toJson(model);

            // The request runs on the io scheduler and results are observed on the main thread,
            // because onNext and onError touch dialogs, toasts and the activity.
            Rx2AndroidNetworking.delete(MedicineMainActivity.TEST_API+"DeletePillReminder")
                    .addJSONObjectBody(new JSONObject(SRequest)) // posting json
                    .addHeaders("Content-type","application/json")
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
                        public void onNext(JSONObject reponse) {

                            // On a null response nothing below runs, including the dialog
                            // dismissal.
                            if (reponse!= null) {

                                try {

                                    // Gson leaves a field absent from the reply as null, so a
                                    // reply without Status makes the comparison below throw into
                                    // the catch.
                                    DeleteModel deleteModel= gson.fromJson(reponse.toString(),DeleteModel.class);


                                    if(deleteModel.Status.equalsIgnoreCase("Success")){

                                        if(deleteModel.Response){

                                            // Slots are read before anything is deleted because
                                            // their Ids are needed to rebuild each alarm's
                                            // PendingIntent; the reminder row goes before the loop
                                            // and the slot rows after it.
                                            pillReminderSlots=dbHandler.getPillReminderSlotsByParentId(pillReminderId);
                                            dbHandler.deletePillReminder(pillReminderId);
                                            for(int i=0;i<pillReminderSlots.size();i++){
                                                try {

                                                    // cancel the alarm scheduled for this slot
                                                    AlarmManager alarmManager;
                                                    Intent intent;
                                                    PendingIntent pendingIntent;

                                                    // initialization
                                                    alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                                                    // Cancelling works only if this Intent and request
                                                    // code match those the alarm was set with; the
                                                    // target component counts, the extras take no part
                                                    // in that match.
                                                    intent = new Intent(getActivity(), AlarmReceiver.class);

                                                    intent.putExtra("slotId",pillReminderSlots.get(i).Id);
                                                    intent.putExtra("From","PillReminder");
                                                    // The request code is the slot Id plus 10254, e.g.
                                                    // slot "12" gives 10266. A non-numeric Id throws
                                                    // here and the outer catch moves on to the next
                                                    // slot.
                                                    int requestCode1=Integer.parseInt(pillReminderSlots.get(i).Id)+10254;

                                                    // With no matching PendingIntent, getBroadcast
                                                    // creates a new one, and cancelling it leaves every
                                                    // alarm as it was.
                                                    pendingIntent = PendingIntent.getBroadcast(getActivity(),requestCode1,intent,PendingIntent.FLAG_ONE_SHOT);

                                                    try {
                                                        // cancel() voids the PendingIntent itself and
                                                        // alarmManager.cancel removes any alarm set with a
                                                        // matching one.
                                                        pendingIntent.cancel();
                                                        alarmManager.cancel(pendingIntent);
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }

                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                            }

                                            dbHandler.deletePillReminderSlot(pillReminderId);

                                            // A successful delete closes the host activity; the
                                            // dismissals below still run in this same call.
                                            getActivity().finish();

                                        }else {
                                            Toast.makeText(getActivity(), "Something went wrong! please try again.", Toast.LENGTH_LONG).show();
                                        }

                                    }else {
                                        Toast.makeText(getActivity(), "Something went wrong! please try again.", Toast.LENGTH_LONG).show();
                                    }

                                    // Reached after success and after both failure toasts, so the
                                    // dialogs close whenever nothing above throws.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }



                                }catch (Exception e){
                                    e.printStackTrace();
                                    // Once the host is destroyed its windows are gone and dismiss
                                    // throws, which must not escape onNext.
                                    try {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        progressDialog.dismiss();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "Something went wrong! please try again.", Toast.LENGTH_LONG).show();
                                    }
                                }

                            }

                        }

                        @Override
                        public void onError(Throwable e) {

                            try {

                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }


                                // A non-zero code means the server answered with an HTTP error;
                                // code 0 means no usable answer arrived.
                                if (e instanceof ANError) {
                                    ANError anError_ = (ANError) e;
                                    if (anError_.getErrorCode() != 0) {
                                        // received error from server
                                        // error.getErrorCode() - the error code from server
                                        // error.getErrorBody() - the error body from server
                                        // error.getErrorDetail() - just an error detail
                                        ErrorEntity errorEntity=gson.fromJson(anError_.getErrorBody(), ErrorEntity.class);
                                        // Only the first message of the parsed ErrorEntity is
                                        // shown; a body of another shape or an empty message list
                                        // throws into the catch, which shows the generic text.
                                        Toast.makeText(getActivity(), errorEntity.errors.Message.get(0), Toast.LENGTH_LONG).show();

                                    } else {
                                        // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                                        Toast.makeText(getActivity(), anError_.getErrorDetail(), Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();


                                }

                            }catch (Exception ex){
                                // The activity may already be gone when the reply arrives, hence
                                // the null check before the fallback toast.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "Something went wrong! please try again.", Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        }catch (Exception e){
            // Failures before subscribe end here, and no network call is made.
            e.printStackTrace();
        }
    }
}
