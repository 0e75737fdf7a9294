/*
 * Wraps one Android SharedPreferences file, named by the shared_prefs string resource and opened
 * in private mode, behind typed getter and setter pairs for step counts, sync timestamps, flags,
 * location strings and cached lists. Each setter opens an editor, stores one key and commits with
 * apply(). Each getter reads the same key and returns a fixed default when the key is absent. Some
 * keys are built by appending an id or the current day to a base name. List values are stored as
 * Gson JSON strings and rebuilt with a TypeToken. getInstance keeps one lazily created object in a
 * static field for callers to share.
 */
package com.RalriMex.pedeometer;

import android.content.Context;
import android.content.SharedPreferences;

import com.RalriMex.R;
import com.RalriMex.model.BannerNavigationModel;
import com.RalriMex.model.CancelOrder;
import com.RalriMex.model.Sliders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesActivity {


    private static final String TAG = "SharedPreferences";
    /**
     * Cached by getInstance; stays null until the first call.
     */
    public static SharedPreferencesActivity instance = null;
    /**
     * Handle to the preferences file that every accessor reads and writes; assigned once in the
     * constructor.
     */
    public SharedPreferences sharedPreferences;

    /**
     * Builds the object on the first call using that call's Context and returns the same object
     * afterwards, so Context arguments passed on later calls are ignored.
     */
    public static SharedPreferencesActivity getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesActivity(context);
        }
        return instance;
    }

    /**
     * The file name comes from resources, so every instance built from the same app opens the same
     * named file. Because the constructor is public, direct construction bypasses the cached
     * instance but still reads and writes the same stored values.
     */
    public SharedPreferencesActivity(Context context) {
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs), Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 when no step count has been stored yet. Like the other typed getters, it would
     * throw ClassCastException if this key had been written with a different type.
     */
    public int getStepCount() {
        return sharedPreferences.getInt("StepCount", 0);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so
     * getStepCount right after this call already sees the new number; every setter below follows
     * the same pattern.
     */
    public void setStepCount(int stepCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("StepCount", stepCount);
        editor.apply();
    }

    public void setIndonesianAvg(int stepCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("IndonesianAvg", stepCount);
        editor.apply();
    }

    /**
     * Writes the key that getStepdata reads back; the key text and the two method names differ, so
     * search by the key string when tracing uses.
     */
    public void setStepData(boolean flag) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("setStepData", flag);
        editor.apply();
    }

    /**
     * Defaults to false when the flag has never been stored.
     */
    public boolean getStepdata() {
        return sharedPreferences.getBoolean("setStepData", false);
    }

    public int getIndonesianAvg() {
        return sharedPreferences.getInt("IndonesianAvg", 0);
    }

    public void setMyAvg(int stepCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("MyAvg", stepCount);
        editor.apply();
    }

    public int getMyAvg() {
        return sharedPreferences.getInt("MyAvg", 0);
    }

    public void setMalaysianAvg(int stepCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("MalaysianAvg", stepCount);
        editor.apply();
    }

    public int getMalaysianAvg() {
        return sharedPreferences.getInt("MalaysianAvg", 0);
    }

    public void setMyTotal(int stepCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("MyTotal", stepCount);
        editor.apply();
    }

    public int getMyTotal() {
        return sharedPreferences.getInt("MyTotal", 0);
    }

    public void setLastUpdateValue(int lastUpdateValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("LastUpdateValue", lastUpdateValue);
        editor.apply();
    }

    public int getLastUpdateValue() {
        return sharedPreferences.getInt("LastUpdateValue", 0);
    }

    /**
     * Stored under IsStepJoined rather than a key matching the method name; getIsJoined reads that
     * same key.
     */
    public void setIsJoined(boolean isJoined) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsStepJoined", isJoined);
        editor.apply();
    }

    public boolean getIsJoined() {
        return sharedPreferences.getBoolean("IsStepJoined", false);
    }

    public void setDailyCount(int dailyCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("DailyCount", dailyCount);
        editor.apply();
    }

    public int getDailyCount() {
        return sharedPreferences.getInt("DailyCount", 0);
    }

    public void setTarget(int target) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Target", target);
        editor.apply();
    }

    /**
     * Returns 0 when no target has been stored.
     */
    public int getTarget() {
        return sharedPreferences.getInt("Target", 0);
    }

    /**
     * Kept as a String. getJoinedDays returns the text "0" rather than an empty string when
     * nothing was stored, so a caller that parses it as a number gets 0 instead of a parse error.
     */
    public void setJoinedDays(String joindays) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("JoinDays", joindays);
        editor.apply();
    }

    public String getJoinedDays() {
        return sharedPreferences.getString("JoinDays", "0");
    }

    public void setDate(String dateTime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DateTime", dateTime);
        editor.apply();
    }

    /**
     * Default is the string "0", the same as getJoinedDays, so an unset date cannot be told apart
     * from a stored "0".
     */
    public String getDate() {
        return sharedPreferences.getString("DateTime", "0");
    }

    public void setLastLeaderBoardUpdateTime(long updateTime) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("LastLeaderBoardUpdateTime", updateTime);
        editor.apply();
    }

    /**
     * 0 means no leaderboard refresh time was ever stored.
     */
    public long getLastLeaderBoardUpdateTime() {
        return sharedPreferences.getLong("LastLeaderBoardUpdateTime", 0);
    }

    public void saveLeaderboardData(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SaveLeaderBoardData", data);
        editor.apply();
    }

    /**
     * Returns an empty string when nothing is cached, so callers can test for emptiness before
     * parsing.
     */
    public String getsavedLeaderboardData() {
        return sharedPreferences.getString("SaveLeaderBoardData", "");
    }

    public void setMyPosition(String data) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LeaderBoardPosition", data);
        editor.apply();
    }

    public String getLeaderboardPosition() {
        return sharedPreferences.getString("LeaderBoardPosition", "");
    }


    /**
     * One key per group: groupId is appended to the base name, e.g. groupId "42" gives key
     * GroupDetailsUpdateTime42. A null groupId is concatenated as the text null, giving
     * GroupDetailsUpdateTimenull.
     */
    public void setGroupDetailsUpdateTime(long lastTimeTicks, String groupId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("GroupDetailsUpdateTime" + groupId, lastTimeTicks);
        editor.apply();
    }

    /**
     * Must be given the same groupId string as the setter to find the value; returns 0 for a group
     * never stored.
     */
    public long getGroupDetailsUpdateTime(String groupId) {
        return sharedPreferences.getLong("GroupDetailsUpdateTime" + groupId, 0);
    }

    public void setUpdateDb(int updateDb) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("UpdateDb", updateDb);
        editor.apply();
    }

    public int getUpdateDb() {
        return sharedPreferences.getInt("UpdateDb", 0);
    }


    public void setRequestedChallenge(boolean isChallengeRequested) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ChallengeRequested", isChallengeRequested);
        editor.apply();
    }

    public boolean getRequestedChallenge() {
        return sharedPreferences.getBoolean("ChallengeRequested", false);
    }

    /**
     * LoginAppVersion and CurrentAppVersion are separate keys, and both read back as an empty
     * string when unset.
     */
    public void setLoginAppVersion(String version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LoginAppVersion", version);
        editor.apply();
    }

    public String getLoginAppVersion() {
        return sharedPreferences.getString("LoginAppVersion", "");
    }

    public void setCurrentAppVersion(String version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CurrentAppVersion", version);
        editor.apply();
    }

    public String getCurrentAppVersion() {
        return sharedPreferences.getString("CurrentAppVersion", "");
    }

    public void setGroupLastTimeTicks(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("GroupLastTimeTicks", lastTimeTicks);
        editor.apply();
    }

    public long getGroupLastTimeTicks() {
        return sharedPreferences.getLong("GroupLastTimeTicks", 0);
    }

    /**
     * Serializes the whole list to one JSON string with a fresh Gson. A null list becomes the JSON
     * text null, which getsliderImages turns back into null.
     */
    public void setSliderImages(ArrayList<BannerNavigationModel> sliders) {
        Gson gson = new Gson();
        String json = gson.toJson(sliders);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sliderImages", json);
        editor.apply();
    }

    /**
     * Same JSON storage as setSliderImages, under GroupCategory; each save replaces the whole
     * stored list.
     */
    public void setGroupCategory(List<CancelOrder> Category) {
        Gson gson = new Gson();
        String json = gson.toJson(Category);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("GroupCategory", json);
        editor.apply();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic ArrayList<CancelOrder> type that erasure
     * would drop, so Gson builds CancelOrder elements instead of generic maps. When nothing was
     * saved, the read default is an empty string, for which Gson returns null, so callers must
     * handle null as well as an empty list.
     */
    public ArrayList<CancelOrder> getGroupCategory() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<CancelOrder>>() {
        }.getType();
        return gson.fromJson(sharedPreferences.getString("GroupCategory", ""), type);
    }

    /**
     * Reads the sliderImages key written by setSliderImages; returns null when that key was never
     * written.
     */
    public ArrayList<BannerNavigationModel> getsliderImages() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<BannerNavigationModel>>() {
        }.getType();
        return gson.fromJson(sharedPreferences.getString("sliderImages", ""), type);
    }

    /**
     * Counterpart of setCategoryBannerImages, rebuilding Sliders elements; returns null when the
     * key is unset.
     */
    public ArrayList<Sliders> getCategoryBannerImages() {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Sliders>>() {}.getType();
        return gson.fromJson(sharedPreferences.getString("CategoryBannerImages", ""), type);
    }

    public void setCategoryBannerImages(ArrayList<Sliders> sliders) {
        Gson gson = new Gson();
        String json = gson.toJson(sliders);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CategoryBannerImages", json);
        editor.apply();
    }

    public void setLastSavedStep(int stepCount) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("lastSavedStep", stepCount);
        editor.apply();
    }

    public int getLastSavedStep() {
        return sharedPreferences.getInt("lastSavedStep", 0);
    }

    /**
     * The key is the base name plus the int groupId, e.g. groupId 7 gives GroupCategeryId7, and
     * the category id is the stored value. Stored entries are found only by exact key text, so the
     * base name must keep its current spelling.
     */
    public void setGroupCategeryId(int categeryId, int groupId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("GroupCategeryId" + groupId, categeryId);
        editor.apply();
    }

    /**
     * Returns 0 for a group with no stored category.
     */
    public int getGroupCategeryId(int groupId) {
        return sharedPreferences.getInt("GroupCategeryId" + groupId, 0);
    }

    /**
     * Only a stored flag: reading it does not check connectivity but returns whatever was last
     * set, or false if nothing was.
     */
    public void setInternet(boolean checkInternet) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isInternet", checkInternet);
        editor.apply();
    }

    public boolean getInternet() {
        return sharedPreferences.getBoolean("isInternet", false);
    }

    public void setlastStepSync(String lastSync) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LastSync", lastSync);
        editor.apply();
    }

    public String getlastStepSync() {
        return sharedPreferences.getString("LastSync", "");
    }

    /**
     * Because this flag lives in the preferences file, it can survive a process restart, so a true
     * value stays true until something sets it to false.
     */
    public void setIsStepBackendCallRunning(boolean isStepBackendCallRunning) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsStepBackendCallRunning", isStepBackendCallRunning);
        editor.apply();
    }

    public boolean getIsStepBackendCallRunning() {
        return sharedPreferences.getBoolean("IsStepBackendCallRunning", false);

    }

    // Key is scoped to the current day
    public void sethomeAddAlreadyshown(boolean shown) {
        // Util.getToday() is evaluated on each call, so the setter and getter reach the same entry
        // only while it returns the same value. Nothing here removes entries written under earlier
        // suffixes.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HomeAddAlreadyshown" + Util.getToday(), shown);
        editor.apply();
    }

    /**
     * Returns false when no entry exists for the current Util.getToday() suffix.
     */
    public boolean gethomeAddAlreadyshown() {
        return sharedPreferences.getBoolean("HomeAddAlreadyshown" + Util.getToday(), false);
    }

    public long getHealthArticlesNewLastTimeTicks() {
        return sharedPreferences.getLong("HealthArticlesNewLastTimeTicks", 0);
    }

    public void setHealthArticlesNewLastTimeTicks(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("HealthArticlesNewLastTimeTicks", lastTimeTicks);
        editor.apply();
    }

    /**
     * Coordinates are stored as strings under the LatitudeNew and LongitudeNew keys and read back
     * as empty strings when unset, so callers must parse them and check for emptiness.
     */
    public String getLatitude() {
        return sharedPreferences.getString("LatitudeNew", "");
    }

    public void setLatitude(String lat) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LatitudeNew", lat);
        editor.apply();
    }

    public String getLongitude() {
        return sharedPreferences.getString("LongitudeNew", "");
    }

    public void setLongitude(String lng) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LongitudeNew", lng);
        editor.apply();
    }

    public String getHealthIssues() {
        return sharedPreferences.getString("HealthIssues", "");
    }

    public void setHealthIssues(String healthIssues) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("HealthIssues", healthIssues);
        editor.apply();
    }

    public void setCategoriesMainLastUpdatedTimeTicks(long CategoriesMainLastUpdatedTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("CategoriesMainLastUpdatedTimeTicks", CategoriesMainLastUpdatedTimeTicks);
        editor.apply();
    }

    public long getCategoriesMainLastUpdatedTimeTicks() {
        return sharedPreferences.getLong("CategoriesMainLastUpdatedTimeTicks", 0);
    }

    public void setHealthIssuesMainLastUpdatedTimeTicks(long HealthIssuesMainLastUpdatedTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("HealthIssuesMainLastUpdatedTimeTicks", HealthIssuesMainLastUpdatedTimeTicks);
        editor.apply();
    }

    public long getHealthIssuesMainLastUpdatedTimeTicks() {
        return sharedPreferences.getLong("HealthIssuesMainLastUpdatedTimeTicks", 0);
    }

    /**
     * Kept under its own key, separate from HealthArticlesNewLastTimeTicks, so the two article
     * timestamps advance independently.
     */
    public long getArticleLastTimeTicks() {
        return sharedPreferences.getLong("ArticleLastTimeTicks", 0);
    }

    public void setArticleLastTimeTicks(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("ArticleLastTimeTicks", lastTimeTicks);
        editor.apply();
    }

    public void setPillReminderLastTimeTick(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("PillReminderLastTimeTick", lastTimeTicks);
        editor.apply();
    }

    public long getPillReminderLastTimeTick() {
        return sharedPreferences.getLong("PillReminderLastTimeTick", 0);
    }

    public long getAddressListLastTimeTicks() {
        return sharedPreferences.getLong("AddressListLastTimeTicks", 0);
    }

    public void setAddressListLastTimeTicks(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("AddressListLastTimeTicks", lastTimeTicks);
        editor.apply();
    }

    public boolean getHealthLocatorsTrue() {
        return sharedPreferences.getBoolean("HealthLocatorsTrue", false);
    }

    public void setHealthLocatorsTrue(boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HealthLocatorsTrue", value);
        editor.apply();
    }

    public long getHealthLocatorsLastTimeTicks() {
        return sharedPreferences.getLong("HealthLocatorsLastTimeTicks", 0);
    }

    public void setHealthLocatorsLastTimeTicks(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("HealthLocatorsLastTimeTicks", lastTimeTicks);
        editor.apply();
    }

    public long getBannerTopLastTimeTicks() {
        return sharedPreferences.getLong("BannerTopLastTimeTicks", 0);
    }

    public void setBannerTopLastTimeTicks(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("BannerTopLastTimeTicks", lastTimeTicks);
        editor.apply();
    }

    /**
     * Reads the key written by setManufacturersTopLastTimeTicks; the method names differ but the
     * key is shared.
     */
    public long getManufacturersLastTimeTicks() {
        return sharedPreferences.getLong("ManufacturersLastTimeTicks", 0);
    }

    public void setManufacturersTopLastTimeTicks(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("ManufacturersLastTimeTicks", lastTimeTicks);
        editor.apply();
    }

    public long getAllOrdersLastTimeTicks() {
        return sharedPreferences.getLong("AllOrdersLastTimeTicks", 0);
    }

    public void setAllOrdersLastTimeTicks(long lastTimeTicks) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("AllOrdersLastTimeTicks", lastTimeTicks);
        editor.apply();
    }

    /**
     * Stores one timestamp per order id appended to the key, e.g. order "A1" gives
     * ChatLastUpdatedTimeTicksA1; the getter returns 0 for an order never stored.
     */
    public void setChatLastUpdatedTimeTicks(long lastTimeTicks, String orderId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("ChatLastUpdatedTimeTicks" + orderId, lastTimeTicks);
        editor.apply();
    }

    public long getChatLastUpdatedTimeTicks(String orderId) {
        return sharedPreferences.getLong("ChatLastUpdatedTimeTicks" + orderId, 0);
    }

    /**
     * The key string is what identifies stored data, so it must stay spelled exactly as written or
     * earlier values will no longer be found.
     */
    public boolean getHandicapisVerified() {
        return sharedPreferences.getBoolean("HandicapIsFerified", false);
    }

    public void setHandicapisVerified(boolean verified) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HandicapIsFerified", verified);
        editor.apply();
    }

    public void setChatUniqueId(String chatUniqueId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("ChatUniqueId", chatUniqueId);
        editor.apply();
    }

    public String getChatUniqueId() {
        return sharedPreferences.getString("ChatUniqueId", "");
    }

    /**
     * Separate flag from the handicap one, also read back as false when unset.
     */
    public boolean getScisVerified() {
        return sharedPreferences.getBoolean("SeniorCitizenIsFerified", false);
    }

    public void setScisVerified(boolean verified) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SeniorCitizenIsFerified", verified);
        editor.apply();
    }

    /**
     * 0 when no discounts refresh time was stored.
     */
    public long getAllHomeDiscountsLastTimeTicks() {
        return sharedPreferences.getLong("AllHomeDiscountsLastTimeTicks", 0);
    }

    public void setAllHomeDiscountsLastTimeTicks(long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("AllHomeDiscountsLastTimeTicks", value);
        editor.apply();
    }
}
