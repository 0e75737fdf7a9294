// Part of the backend stand-in (see BackendServer): accounts. Customers live in "users" (seeded from data/accounts.json)
// keyed by CustomerId. A password is kept only as SHA-256 of the customer's salt followed by the password; the salt is
// also the token the app stores and sends back as PasswordSalt.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;

final class AccountRoutes {
    private AccountRoutes() {
    }

    /** The profile fields a customer may change (ProfileUpdate, customer UpdateData). */
    private static final String[] PROFILE = {"Username", "PhoneNumber", "Gender", "Dob", "BloodGroup", "Height", "Weight",
            "BloodPressure", "ProfilePicture", "HealthIssues", "IsPhoneVerified", "DeviceUniqueId"};
    /** The device fields every sign-in and version report refreshes. */
    private static final String[] DEVICE = {"DeviceId", "DeviceUniqueId", "DeviceType", "DeviceBrand", "DeviceModel",
            "DeviceVersion", "Version", "Latitude", "Longitude"};

    static void register(BackendServer s) {
        Store db = s.store;

        // Sign-up and sign-in ask whether an email is still free: Success means free.
        s.route("ValidateEmail", call -> {
            String email = call.str("Email", "").trim();
            if (email.isEmpty()) {
                return failWith("Enter email address");
            }
            return byEmail(db, email) != null ? failWith("Email address is already registered") : okWith("Email address is available");
        });

        s.route("ValidatePhone", call -> {
            String phone = call.str("PhoneNumber", "").trim();
            if (digits(phone).isEmpty()) {
                return failWith("Enter Phone Number");
            }
            return byPhone(db, phone) != null ? failWith("Phone number is already registered") : okWith("Phone number is available");
        });

        // Phone sign-in: the country code of the customer with that number, with its "+".
        s.route("GetCountryCode", call -> {
            JsonObject u = byPhone(db, call.str("PhoneNumber", ""));
            if (u == null) {
                return failWith("Customer does not exist");
            }
            JsonObject r = new JsonObject();
            r.addProperty("CountryCode", plus(BackendServer.text(u, "CountryCode")));
            r.addProperty("PhoneNumber", BackendServer.text(u, "PhoneNumber"));
            return BackendServer.ok(r);
        });

        // After the phone is verified by code, the sign-up form's entity is posted here.
        s.route("RegisterCustomer", call -> {
            String email = call.str("Email", "").trim();
            String password = call.str("Password", "");
            String phone = call.str("PhoneNumber", "").trim();
            if (email.isEmpty() || password.length() < 6) {
                return failWith("Enter an email address and a password of at least 6 characters");
            }
            if (byEmail(db, email) != null) {
                return failWith("Email address is already registered");
            }
            if (!digits(phone).isEmpty() && byPhone(db, phone) != null) {
                return failWith("Phone number is already registered");
            }
            JsonObject u = newUser(db, call.body());
            u.addProperty("Email", email);
            u.addProperty("PhoneNumber", phone);
            u.addProperty("CountryCode", plus(call.str("CountryCode", "")));
            u.addProperty("LoginType", "email");
            u.addProperty("PasswordHash", hash(BackendServer.text(u, "PasswordSalt"), password));
            u.addProperty("IsPhoneVerified", Boolean.parseBoolean(call.str("IsPhoneVerified", "false")));
            return BackendServer.ok(reply(u));
        });

        // Email and password; a phone number in Email with an empty Password (signed in by a code sent to it);
        // or Facebook, which opens an account on first use.
        s.route("CustomerLogin", call -> {
            String login = call.str("Email", "").trim();
            String password = call.str("Password", "");
            JsonObject u;
            if ("Facebook".equalsIgnoreCase(call.str("LoginType")) || call.str("ExternalIdentifier") != null) {
                String external = call.str("ExternalIdentifier", call.str("OAuthAccessToken", ""));
                u = external.isEmpty() ? null : db.find("users", "ExternalIdentifier", external);
                u = u != null ? u : byEmail(db, login);
                if (u == null) {
                    u = newUser(db, call.body());
                    u.addProperty("Email", login);
                    u.addProperty("IsPhoneVerified", false);
                }
                u.addProperty("ExternalIdentifier", external);
                u.addProperty("ProviderSystemName", call.str("ProviderSystemName", "ExternalAuth.Facebook"));
                u.addProperty("LoginType", "Facebook");
                // After a first Facebook sign-in the app verifies a number by code and signs in again with it.
                String phone = call.str("PhoneNumber", "");
                if (Boolean.parseBoolean(call.str("IsPhoneVerified", "false")) && !digits(phone).isEmpty()) {
                    JsonObject holder = byPhone(db, phone);
                    if (holder != null && holder != u) {
                        return failWith("Phone number is already registered");
                    }
                    u.addProperty("PhoneNumber", phone);
                    u.addProperty("CountryCode", plus(call.str("CountryCode", "")));
                    u.addProperty("IsPhoneVerified", true);
                }
            } else if (password.isEmpty()) {
                u = byPhone(db, login);
                if (u == null) {
                    return failWith("Customer does not exist with this phone number");
                }
                // The app signs in by phone only after the code sent to that phone was entered.
                u.addProperty("IsPhoneVerified", true);
            } else {
                u = byEmail(db, login);
                if (u == null) {
                    return failWith("Customer does not exist with this email Id");
                }
                String stored = BackendServer.text(u, "PasswordHash");
                if (stored == null || !stored.equals(hash(BackendServer.text(u, "PasswordSalt"), password))) {
                    return failWith("The email or password is incorrect");
                }
                u.addProperty("LoginType", "email");
            }
            copy(call.body(), u, DEVICE);
            CatalogueRoutes.touch(u);
            return BackendServer.ok(reply(u));
        });

        // The profile as a bare object (Operations.Registration, PUT).
        s.route("customer", "GetDetails", call -> {
            JsonObject u = db.find("users", "CustomerId", call.str("CustomerId"));
            return u == null ? failWith("Customer does not exist") : reply(u);
        });

        s.route("customer", "UpdateData", call -> update(db, call));

        // The profile screen's save: the changed fields, and the picture's address from MediaUpload.
        s.route("ProfileUpdate", call -> update(db, call));

        s.route("Customer/UpdateAppVersion", call -> {
            JsonObject u = db.find("users", "CustomerId", call.str("customerid"));
            if (u == null) {
                return failWith("Customer does not exist");
            }
            copy(call.body(), u, DEVICE);
            CatalogueRoutes.touch(u);
            return okWith("Version updated");
        });
    }

    private static JsonObject update(Store db, BackendServer.Call call) {
        JsonObject u = db.find("users", "CustomerId", call.str("CustomerId"));
        if (u == null) {
            return failWith("Customer does not exist");
        }
        String phone = call.str("PhoneNumber");
        JsonObject holder = phone == null || digits(phone).isEmpty() ? null : byPhone(db, phone);
        if (holder != null && holder != u) {
            return failWith("Phone number is already registered");
        }
        copy(call.body(), u, PROFILE);
        CatalogueRoutes.touch(u);
        return BackendServer.ok(reply(u));
    }

    private static JsonObject newUser(Store db, JsonObject sent) {
        JsonObject u = new JsonObject();
        u.addProperty("CustomerId", String.valueOf(Math.max(1001, db.nextId("users", "CustomerId"))));
        u.addProperty("PasswordSalt", salt());
        u.addProperty("CreatedOnUtc", CatalogueRoutes.utc(new Date()));
        copy(sent, u, new String[]{"Username", "Gender", "Dob", "ProfilePicture"});
        copy(sent, u, DEVICE);
        db.add("users", CatalogueRoutes.touch(u));
        return u;
    }

    /** The customer as the app stores it (LogInEntity); the picture also as PictureBinary, which HomeScreen reads. */
    static JsonObject reply(JsonObject u) {
        JsonObject r = CatalogueRoutes.out(u);
        r.addProperty("PictureBinary", BackendServer.text(u, "ProfilePicture"));
        r.addProperty("IsPhoneVerified", Boolean.parseBoolean(BackendServer.text(u, "IsPhoneVerified")));
        return r;
    }

    private static void copy(JsonObject from, JsonObject to, String[] fields) {
        for (String f : fields) {
            JsonElement v = BackendServer.field(from, f);
            if (v != null && !v.isJsonNull()) {
                if (f.startsWith("Is")) {
                    to.addProperty(f, Boolean.parseBoolean(v.getAsString()));
                } else {
                    to.add(f, v);
                }
            }
        }
    }

    static JsonObject byEmail(Store db, String email) {
        return email == null || email.trim().isEmpty() ? null : db.find("users", "Email", email.trim());
    }

    /** The customer with that number, typed with or without the country code or a leading 0. */
    static JsonObject byPhone(Store db, String phone) {
        String d = digits(phone);
        if (d.isEmpty()) {
            return null;
        }
        for (JsonObject u : db.rows("users", u -> true)) {
            String own = digits(BackendServer.text(u, "PhoneNumber"));
            if (!own.isEmpty() && (d.equals(own) || d.equals(digits(BackendServer.text(u, "CountryCode")) + own)
                    || d.equals("0" + own))) {
                return u;
            }
        }
        return null;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String plus(String code) {
        return digits(code).isEmpty() ? "" : "+" + digits(code);
    }

    private static String salt() {
        byte[] b = new byte[8];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String hash(String salt, String password) throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : h) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Success with Response.Message, as ValidateModel/LogInEntity callers read it. */
    static JsonObject okWith(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Message", message);
        return BackendServer.ok(r);
    }

    /** Failure with the message both at the top and in Response.Message, which these callers show. */
    static JsonObject failWith(String message) {
        JsonObject o = BackendServer.fail(message);
        JsonObject r = new JsonObject();
        r.addProperty("Message", message);
        o.add("Response", r);
        return o;
    }
}
