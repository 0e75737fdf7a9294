// Stand-in for Facebook's side of Facebook Login, which can't be had here. Registered for every run in
// src/test/resources/robolectric.properties. It plays the login dialog FacebookActivity would show (logIn: the user
// accepts, and the SDK gets an access token for the account signed in on this device, kept in
// stubs/robolectric/data/facebook-account.json) and the Graph API, answered where the SDK opens its connection
// (GraphRequest.createConnection): "me" with that token gives the account's fields that were asked for; any other
// request gets Graph's error.
package standins;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@Implements(className = "com.facebook.GraphRequest", isInAndroidSdk = false)
public class FacebookStandIn {
    public static final String TOKEN = "EAAStandInToken0001";
    /** The account signed in to Facebook on this device: stubs/robolectric/data/facebook-account.json. */
    public static final JsonObject ACCOUNT = load();

    private static JsonObject load() {
        File file = new File("stubs/robolectric/data/facebook-account.json");
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(
                    (file.isFile() ? file : new File(System.getProperty("user.dir"), file.getPath())).toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The result FacebookActivity returns when the user accepts the dialog for the SDK's request. */
    public static Intent logIn(Intent request) throws Exception {
        Parcelable loginRequest = request.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken(TOKEN, com.facebook.FacebookSdk.getApplicationId(), ACCOUNT.get("id").getAsString(),
                Arrays.asList("public_profile", "email"), Collections.emptyList(), Collections.emptyList(),
                AccessTokenSource.WEB_VIEW, new Date(System.currentTimeMillis() + 3600000L), new Date(), new Date());
        Class<?> result = Class.forName("com.facebook.login.LoginClient$Result");
        java.lang.reflect.Method create = result.getDeclaredMethod("createTokenResult", loginRequest.getClass(), AccessToken.class);
        create.setAccessible(true);
        Bundle extras = new Bundle();
        extras.putParcelable("com.facebook.LoginFragment:Result", (Parcelable) create.invoke(null, loginRequest, token));
        return new Intent().putExtras(extras);
    }

    @Implementation
    protected static HttpURLConnection createConnection(URL url) {
        return new HttpURLConnection(url) {
            private int code;
            private byte[] body;

            @Override
            public void connect() {
                if (body != null) {
                    return;
                }
                java.util.Map<String, String> query = new java.util.HashMap<>();
                for (String pair : url.getQuery() == null ? new String[0] : url.getQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                JSONObject answer = new JSONObject();
                try {
                    if (url.getPath().endsWith("/me") && TOKEN.equals(query.get("access_token"))) {
                        JSONObject all = new JSONObject(ACCOUNT.toString());
                        for (String field : query.getOrDefault("fields", "id,name").split(",")) {
                            if (all.has(field.trim())) {
                                answer.put(field.trim(), all.get(field.trim()));
                            }
                        }
                        code = HttpURLConnection.HTTP_OK;
                    } else {
                        answer.put("error", new JSONObject().put("message", "Unsupported get request.")
                                .put("type", "GraphMethodException").put("code", 100));
                        code = HttpURLConnection.HTTP_BAD_REQUEST;
                    }
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
                connected = true;
            }

            @Override
            public int getResponseCode() {
                connect();
                return code;
            }

            @Override
            public InputStream getInputStream() throws java.io.IOException {
                connect();
                if (code >= 400) {
                    throw new java.io.IOException("HTTP " + code);
                }
                return new ByteArrayInputStream(body);
            }

            @Override
            public InputStream getErrorStream() {
                connect();
                return code >= 400 ? new ByteArrayInputStream(body) : null;
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
    }
}
