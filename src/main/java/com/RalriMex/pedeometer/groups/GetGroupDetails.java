package com.RalriMex.pedeometer.groups;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.RalriMex.MedicineMainActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Fetches one group's details (members with their step counts for DetailsFor, e.g. "Week", up to
 * Today) from the step app's Group/GetGroupDetails. The request is the given GroupDetailsModel
 * (CustomerId, PasswordSalt, PhoneNumber, LoginType, GroupId, DetailsFor, Today). The result is the
 * raw reply {Status, Response:[GroupDetailsModel]}, or "" on a reply other than 200 or an error.
 */
public class GetGroupDetails extends AsyncTask<String, String, String> {

    String JsonData;

    public GetGroupDetails(Context context, GroupDetailsModel groupDetailsRequest) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        JsonData = gson.toJson(groupDetailsRequest);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Same base choice as the other group calls in RalriMexNotificationService.
            String apiLink = MedicineMainActivity.TEST_API.equalsIgnoreCase("http://prod-api.example/api/") ? MedicineMainActivity.StepAppLinkProd : MedicineMainActivity.StepAppLinkTest;
            return MedicineMainActivity.sendJson(apiLink + "Group/GetGroupDetails", "POST", JsonData, 0, 0);
        } catch (Exception e) {
            Log.d("GetGroupDetails", "Error:" + e.getMessage());
        }
        return "";
    }
}
