/*
 * When the activity is created, it reads the stored user key and login type, clears the local
 * tables and opens HomeScreen. It also holds loaders that fetch orders, pill reminders and
 * addresses for that user and save them locally. Orders go through OrderPersistanceInBackend, and
 * a timestamp kept in shared preferences lets later order fetches be incremental. The two inner
 * AsyncTasks build their JSON body in the constructor, send it in doInBackground and save results
 * in onPostExecute. Their constructors read key and loginType, so createDialog must run before any
 * loader is built.
 */
package com.RalriMex;

import Operations.OrderPersistanceInBackend;

import Utils.BookMEDSDBHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.RalriMex.model.AddAdressEntity;
import com.RalriMex.model.AddPillReminderEntity;
import com.RalriMex.model.AddressResponse;
import com.RalriMex.model.GetAllOrderResponse;
import com.RalriMex.model.OrderEntity;
import com.RalriMex.model.OrderItemEntity;
import com.RalriMex.model.UserKeyDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VersionHandler extends Activity {

    /**
     * Dismissed after addresses are saved, and only when it has been set.
     */
    ProgressDialog dialog;
    /**
     * Object whose methods the loaders call to read the token, clear tables and save fetched
     * records.
     */
    MedicineMainActivity mainActivity;
    /**
     * Raw body of the most recent order response, written by the order task's callback.
     */
    String response = null;
    private static final String MyPREFERENCES = null;
    SharedPreferences sharedpreferences;
    /**
     * User id and password salt sent with each of the three requests; set in createDialog.
     */
    UserKeyDetails key;
    /**
     * Stored LoginType, or email when none is saved.
     */
    String loginType= null;
    /**
     * Orders from the last parsed order response; listOrderItems holds the items of the order
     * being processed.
     */
    ArrayList<OrderEntity> orderList;
    ArrayList<OrderItemEntity> listOrderItems;
    Context context = null;
    BookMEDSDBHelper dbh;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        createDialog(this);
    }

    /**
     * Key and login type are read before clearAllTable runs, then HomeScreen is started from the
     * given context; onCreate passes the activity itself.
     */
    public void createDialog(Context ctx){
        this.context = ctx;
        mainActivity = new MedicineMainActivity();
        dbh = new BookMEDSDBHelper(context);
        sharedpreferences = ctx.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        this.key = mainActivity.getTokenFromDb(ctx);
        this.loginType = sharedpreferences.getString("LoginType", "email");
        mainActivity.clearAllTable(ctx);
        Intent homeIntent = new Intent(ctx, HomeScreen.class);
        ctx.startActivity(homeIntent);
    }

    private void loadOrders(){
        getOrderData();
    }
    private void loadPillReminders(){
        new GetAllPillReminders().execute();
    }
    private void loadAddresses(){
        new GetAdditionalAddress().execute();
    }


    /**
     * Starts the order, pill reminder and address loads in that order; each saves its own results
     * when its response arrives.
     */
    private void getAllData(){
        loadOrders();
        loadPillReminders();
        loadAddresses();

    }
    /**
     * Does nothing without an internet connection. Otherwise it picks a full or incremental fetch
     * from two preferences: OrderLastCallTime_, the timestamp of the last saved order or "0" if
     * none, and OrderUpdateCount, 1 after a good response and 0 after a failed order.
     */
    private void getOrderData(){
        if (MedicineMainActivity.isInternetConnected(context)) {

            SharedPreferences.Editor editor;

            String LastCallTime = sharedpreferences.getString("OrderLastCallTime_", "0");
            int updateStatus = 0;
            // Example: a stored timestamp T with count 1 sends TimeStamp T, T with count 0 sends
            // null, and "0" sends null and sets the count to 1.
            if (!LastCallTime.equalsIgnoreCase("0")){
                // Without a recorded update, fetch all orders again
                updateStatus = sharedpreferences.getInt("OrderUpdateCount", 0);
                if (updateStatus == 0){
                    LastCallTime = "0";
                }
            } else {
                // On a first fetch the count is set to 1, so a later failed order can reset it to
                // 0.
                editor = sharedpreferences.edit();
                editor.putInt("OrderUpdateCount", 1);
                editor.commit();
            }
            final OrderEntity activityEntity = new OrderEntity();
            activityEntity.customerid = key.getUserid();
            activityEntity.PasswordSalt = key.getPasswordSalt();
            activityEntity.LoginType = loginType;
            activityEntity.APIFor = "GetOrders";
            // A null TimeStamp asks for all orders rather than only those after a timestamp.
            if (LastCallTime.equalsIgnoreCase("0")) {
                activityEntity.TimeStamp = null;
            } else {
                activityEntity.TimeStamp = LastCallTime;
            }
            // The callback overrides onresponseRecieved, and a blank response leaves stored data
            // and preferences unchanged.
            OrderPersistanceInBackend ordersTask = new OrderPersistanceInBackend(this.context, activityEntity) {

                @Override
                protected void onresponseRecieved(String response){
                    VersionHandler.this.response = response;
                    if (!StringUtils.isBlank(VersionHandler.this.response)) {
                        SharedPreferences.Editor editor;
                        // The count is set to 1 before parsing. Any order that then fails sets it
                        // to 0, and later successes in the same batch do not restore it, so one
                        // failure forces a full fetch next time.
                        editor = sharedpreferences.edit();
                        editor.putInt("OrderUpdateCount", 1);
                        editor.commit();
                        Gson gson = new Gson();
                        GetAllOrderResponse orderResponse = gson.fromJson(VersionHandler.this.response, GetAllOrderResponse.class);
                        orderList = orderResponse.Response.Orders;
                        String lastActivityTimeStamp = null;
                        for (int i = 0; i < orderList.size(); i++) {
                            try {
                                lastActivityTimeStamp = orderList.get(i).LastActivityTimestamp;
                                OrderEntity order = new OrderEntity();
                                listOrderItems = orderList.get(i).OrderItems;

                                // Items named Prescription Medicine or Prescription OrderItems,
                                // compared ignoring case, are skipped; every other item is saved
                                // to the cart tagged with its order's OrderId as
                                // ParentActivityGuid.
                                for (int j = 0; j < listOrderItems.size(); j++) {

                                    if (listOrderItems.get(j).Name.equalsIgnoreCase("Prescription Medicine") || listOrderItems.get(j).Name.equalsIgnoreCase("Prescription OrderItems")) {

                                    } else {
                                        OrderItemEntity cartValue = listOrderItems.get(j);
                                        cartValue.ParentActivityGuid = orderList.get(i).OrderId;
                                        mainActivity.savetoCart(VersionHandler.this.context, cartValue);
                                    }

                                }
                                // order is the received order object itself. StoreId, RemoveOrder
                                // and OrderTotal are set on it in place before it is saved.
                                order = orderList.get(i);
                                order.StoreId = orderList.get(i).PharmacyId;
                                order.RemoveOrder = mainActivity.checkActiveOrder(VersionHandler.this.context, order);
                                // When OrderTotal is null, the value from OrdeTotal is copied in
                                // before saving.
                                if(order.OrderTotal == null){
                                    order.OrderTotal = order.OrdeTotal;
                                }
                                mainActivity.saveOrderActivityToDb(VersionHandler.this.context, order);
                                // The preference is overwritten for each order, so after the loop
                                // it holds the timestamp of the last order that had one and got
                                // this far without error; Rated_ plus the OrderId stores that
                                // order's IsFeedback.
                                if (lastActivityTimeStamp != null) {
                                    editor = sharedpreferences.edit();
                                    editor.putString("OrderLastCallTime_", lastActivityTimeStamp);
                                    editor.putBoolean("Rated_" + orderList.get(i).OrderId, orderList.get(i).IsFeedback);
                                    editor.commit();
                                }

                            } catch (Exception e) {
                                // A failed order clears the update count so the next call fetches all orders again.
                                editor = sharedpreferences.edit();
                                editor.putInt("OrderUpdateCount", 0);
                                editor.commit();
                            }
                        }
                    }
                }

            };

            ordersTask.execute();



        }
    }




    /**
     * Fetches the customer's saved addresses: the constructor builds the JSON body on the calling
     * thread, doInBackground sends it with PUT, and onPostExecute saves each returned address.
     */
    public class GetAdditionalAddress extends AsyncTask<String, String, String>
    {
        String JsonData = null ;
        AddAdressEntity alladressEntity;
        Gson gson ;
        public GetAdditionalAddress()
        {
            try
            {
                alladressEntity = new AddAdressEntity();
                alladressEntity.CustomerId = key.getUserid();
                alladressEntity.PasswordSalt=key.getPasswordSalt();
                alladressEntity.APIFor = "GetAllAddress";
                alladressEntity.LoginType = loginType;

                // With HTML escaping off, characters such as <, >, & and = go into the JSON as
                // they are instead of as unicode escapes.
                GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping();
                gson = gsonBuilder.create();
                JsonData = gson.toJson(alladressEntity);
            }
            catch (Exception e)
            {
                // On failure JsonData stays null.
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        }
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty unless the server answers 200, so both errors and non-OK codes reach
            // onPostExecute as an empty string.
            String result ="";
            String url = MedicineMainActivity.TEST_API+"address";

            URL urlToRequest;
            HttpURLConnection urlConnection = null;
            try {
                urlToRequest = new URL(url);
                urlConnection = (HttpURLConnection) urlToRequest
                        .openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Accept", "application/json");


                // The body is written as UTF-8 before getResponseCode, which completes the
                // request.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                try {
                    writer.write(JsonData);
                    writer.flush();
                } finally {
                    writer.close();
                }
                os.close();

                int responseCode=urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));
                    try {
                        String line;

                        // Lines are joined with their line breaks dropped.
                        while ((line = in.readLine()) != null){
                            result += line;
                        }
                    } finally {
                        in.close();
                    }


                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnect runs on success and failure alike.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }


            return result;
        }

        protected void onPostExecute (String result)
        {
            super.onPostExecute(result);

            try
            {
                // An empty result parses to null, and the exception from reading its Address list
                // is caught below, so nothing is saved and the dialog is not dismissed.
                AddressResponse addressResponse = gson.fromJson(result,AddressResponse.class);
                AddAdressEntity adressEntity;

                ArrayList<AddAdressEntity> AddressList=addressResponse.Address;

                if(AddressList.size()>0)
                {
                    for(int i=0; i <AddressList.size();i++)
                    {
                        // Each address is copied field by field into a new entity and saved with
                        // the flag false.
                        adressEntity = new AddAdressEntity();
                        adressEntity.Address1 = AddressList.get(i).Address1;
                        adressEntity.City = AddressList.get(i).City;
                        adressEntity.Country = AddressList.get(i).Country;
                        adressEntity.PhoneNumber= AddressList.get(i).PhoneNumber ;
                        adressEntity.Latitude = AddressList.get(i).Latitude;
                        adressEntity.Longitude = AddressList.get(i).Longitude;
                        adressEntity.Country = AddressList.get(i).Country;
                        adressEntity.Address2 = AddressList.get(i).Address2;
                        adressEntity.Landmark = AddressList.get(i).Landmark;
                        adressEntity.LocationName = AddressList.get(i).LocationName;
                        adressEntity.ZipPostalCode = AddressList.get(i).ZipPostalCode;
                        adressEntity.AddressCategory = AddressList.get(i).AddressCategory;
                        adressEntity.Company = AddressList.get(i).Company;
                        adressEntity.StateProvinceId = AddressList.get(i).StateProvinceId;
                        adressEntity.FaxNumber = AddressList.get(i).FaxNumber;
                        adressEntity.CustomAttributes = AddressList.get(i).CustomAttributes;
                        adressEntity.CreatedOnUtc = AddressList.get(i).CreatedOnUtc;
                        adressEntity.AddressId = AddressList.get(i).AddressId;
                        mainActivity.saveAdditionalAddress(context, adressEntity, false);


                    }
                }
                // Reached only when the addresses were read without an exception.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Follows the same request pattern as the address task, but POSTs to the pillreminder endpoint
     * with IsRecurring and IsModuler set true, and parses the response as a JSON array.
     */
    public class GetAllPillReminders extends AsyncTask<String, String, String>
    {
        String JsonData = null ;
        AddPillReminderEntity allpillreminderEntity;
        Gson gson ;
        /**
         * Set on the single retry task, so an empty response there does not start another.
         */
        boolean isRetry = false;
        public GetAllPillReminders()
        {
            try
            {

                allpillreminderEntity = new AddPillReminderEntity();
                allpillreminderEntity.CustomerId = key.getUserid();
                allpillreminderEntity.Passwordsalt=key.getPasswordSalt();
                allpillreminderEntity.APIFor = "GetAllPillReminders";
                allpillreminderEntity.LoginType = loginType;
                allpillreminderEntity.IsRecurring=true;
                allpillreminderEntity.IsModuler =true;
                GsonBuilder gsonBuilder = new GsonBuilder().disableHtmlEscaping();
                gson = gsonBuilder.create();
                JsonData = gson.toJson(allpillreminderEntity);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            String result ="";
            String url = MedicineMainActivity.TEST_API+"pillreminder" ;
            HttpURLConnection urlConnection = null;
            try
            {
                URL urlToRequest = new URL(url);
                urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept", "application/json");


                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(JsonData);
                writer.flush();
                writer.close();
                os.close();

                int responseCode=urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK)
                {
                    BufferedReader in=new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    try
                    {
                        String line;

                        while ((line = in.readLine()) != null)
                        {
                            result += line;
                        }
                    }
                    finally
                    {
                        in.close();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }
        protected void onPostExecute (String result)
        {

            super.onPostExecute(result);
            try
            {

                // Empty result: request the reminders again
                if (result == null || result == "null" || result.equalsIgnoreCase("")) {
                    // A new task starts for an empty response only once; a retried task does not
                    // retry again.
                    if (!isRetry) {
                        // A new instance is needed because an AsyncTask can be executed only once.
                        GetAllPillReminders retry = new VersionHandler.GetAllPillReminders();
                        retry.isRetry = true;
                        retry.execute();
                    }
                } else {
                    AddPillReminderEntity pillReminderEntity;
                    // The TypeToken keeps the element type that erasure would lose, so Gson builds
                    // AddPillReminderEntity objects instead of maps.
                    Type type = new TypeToken<List<AddPillReminderEntity>>() {}.getType();
                    List<AddPillReminderEntity> parserList = gson.fromJson(result, type);

                    // A literal JSON null gives a null list, which is skipped.
                    if (parserList != null) {
                        for (int i = 0; i < parserList.size(); i++) {
                            // Only the listed fields are copied into a fresh entity before each
                            // save.
                            pillReminderEntity = new AddPillReminderEntity();
                            pillReminderEntity.Name = parserList.get(i).Name;
                            pillReminderEntity.PillReminderAlarm = parserList.get(i).PillReminderAlarm;
                            pillReminderEntity.Startdate = parserList.get(i).Startdate;
                            pillReminderEntity.EndDate = parserList.get(i).EndDate;
                            pillReminderEntity.RepeatingHours = parserList.get(i).RepeatingHours;
                            pillReminderEntity.RepeatingDays = parserList.get(i).RepeatingDays;
                            pillReminderEntity.RecurringFrequency = parserList.get(i).RecurringFrequency;
                            pillReminderEntity.IsRecurring = parserList.get(i).IsRecurring;
                            pillReminderEntity.IsModuler = parserList.get(i).IsModuler;
                            pillReminderEntity.Id = parserList.get(i).Id;
                            mainActivity.saveAddPillReminderListTodb(context, pillReminderEntity);
                        }
                    }
                }
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

}
