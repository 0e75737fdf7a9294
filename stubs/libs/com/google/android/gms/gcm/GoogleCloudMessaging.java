// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (com.google.android.gms:play-services-gcm, not
// served by any registry). register() makes a registration token on the device instead of asking Google's
// servers and keeps it in this library's own preferences, so the app gets the same token each time until its
// data is cleared. getMessageType() reads an incoming c2dm RECEIVE intent as GCM does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        String key = "regId:" + String.join(",", senderIds);
        SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.gcm", Context.MODE_PRIVATE);
        String token = preferences.getString(key, null);
        if (token == null) {
            byte[] random = new byte[105];
            new SecureRandom().nextBytes(random);
            token = "APA91b" + Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }

    public String getMessageType(Intent intent) {
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
