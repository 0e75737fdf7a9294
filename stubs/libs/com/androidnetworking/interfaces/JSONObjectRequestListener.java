// Stand-in for Fast Android Networking's JSONObjectRequestListener (com.amitshekhar.android:android-networking,
// not served by any registry). Both methods are called on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {

    void onResponse(JSONObject response);

    void onError(ANError anError);
}
