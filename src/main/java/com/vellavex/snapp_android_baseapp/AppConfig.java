/*
 * Loads a JSON object from the app's assets once, in the constructor, and answers typed lookups
 * against it, with a fixed default for any missing key. It also wraps a private SharedPreferences
 * file named "user" for values the app stores at run time. initInstance must run before
 * getInstance is used, since getInstance returns null until then. The cell getters differ only in
 * the name they pass to cellKey, so one config key scheme covers text, type, image, data and
 * action.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The app's configuration, read once from assets/app_config.json, and the user's stored values,
 * kept in SharedPreferences. Per-view keys join the view id, the key name, the row position and
 * the section, e.g. "home_cellText0_0".
 */
public class AppConfig {

    private static final String CONFIG_FILE = "app_config.json";
    private static final String USER_STORE = "user";
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String SELECTED_AGENT_EMAIL_KEY = "selectedAgentEmail";

    /**
     * Set only by initInstance. A second call builds a new instance, which rereads the asset.
     */
    private static AppConfig ourInstance;

    private final Context context;
    private final JSONObject config;
    private final SharedPreferences userStore;

    private AppConfig(Context context) {
        // The instance lives in a static field for the life of the process, so it keeps the
        // application context rather than whatever screen context was passed in.
        this.context = context.getApplicationContext();
        this.userStore = this.context.getSharedPreferences(USER_STORE, Context.MODE_PRIVATE);
        try (InputStream in = this.context.getAssets().open(CONFIG_FILE)) {
            // The whole file is buffered and decoded as UTF-8 at once, so a multi-byte character
            // split across two 8192-byte reads is not broken.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            this.config = new JSONObject(bytes.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // A missing or malformed config file stops the app at start, because SnappApplication
            // builds this in its onCreate.
            throw new IllegalStateException("Cannot read " + CONFIG_FILE, e);
        }
    }

    public static void initInstance(Context context) {
        ourInstance = new AppConfig(context);
    }

    public static AppConfig getInstance() {
        return ourInstance;
    }

    // Config values

    public String getString(String key) {
        return config.optString(key, "");
    }

    public int getInt(String key) {
        return config.optInt(key, 0);
    }

    private boolean getBool(String key) {
        return config.optBoolean(key, false);
    }

    private int getColor(String key) {
        // There is no fallback here: a missing key gives an empty string, and parseColor throws on
        // that as on any unparseable value.
        return Color.parseColor(getString(key));
    }

    /**
     * The id of the drawable with that name, 0 when the name is empty or no such drawable exists.
     */
    private int getDrawableId(String name) {
        if (name.isEmpty()) {
            return 0;
        }
        // getIdentifier returns 0 when no drawable has that name, so callers get 0 for both an
        // empty and an unknown name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private String cellKey(String viewId, String name, int position, int section) {
        // The position follows the name with no separator. For example, ("list", "cellType", 2, 1)
        // gives "list_cellType2_1".
        return viewId + "_" + name + position + "_" + section;
    }

    public int getAppId() {
        return getInt("appId");
    }

    public String getAppName() {
        return getString("appName");
    }

    public String getApiBaseUrl() {
        return getString("apiBaseUrl");
    }

    public String getOneSignalAppUuid() {
        return getString("oneSignalAppUuid");
    }

    public boolean hasFavoritesFeature() {
        return getBool("hasFavoritesFeature");
    }

    public boolean showOfficeInfoOnListingSummary() {
        return getBool("showOfficeInfoOnListingSummary");
    }

    public boolean isActionBarHidden(String viewId) {
        // For example, view id "home" reads the key "home_actionBarHidden", which is false when it
        // is absent.
        return getBool(viewId + "_actionBarHidden");
    }

    public boolean isHeaderImageFullSize() {
        return getBool("headerImageFullSize");
    }

    public int getHeaderImage(String viewId) {
        return getDrawableId(getString(viewId + "_headerImage"));
    }

    public String getHeaderText(String viewId) {
        return getString(viewId + "_headerText");
    }

    public int getBackgroundImage(String viewId) {
        return getDrawableId(getString(viewId + "_backgroundImage"));
    }

    public double filterPriceSliderScale(String prefix) {
        // Defaults to 1 when "<prefix>_filterPriceSliderScale" is absent or not a number.
        return config.optDouble(prefix + "_filterPriceSliderScale", 1);
    }

    public int getNavBackground() {
        return getColor("navBackgroundColor");
    }

    public int getTextColor() {
        return getColor("textColor");
    }

    public int getHomeIconColor() {
        return getColor("homeIconColor");
    }

    public int getTabBarColor() {
        return getColor("tabBarColor");
    }

    public int getTabBarHighlightTextColor() {
        return getColor("tabBarHighlightTextColor");
    }

    public String getCellText(String viewId, int position, int section) {
        return getString(cellKey(viewId, "cellText", position, section));
    }

    public String getCellDetailText(String viewId, int position, int section) {
        return getString(cellKey(viewId, "cellDetailText", position, section));
    }

    public String getCellType(String viewId, int position, int section) {
        return getString(cellKey(viewId, "cellType", position, section));
    }

    public String getCellImageName(String viewId, int position, int section) {
        return getString(cellKey(viewId, "cellImage", position, section));
    }

    public int getCellImageId(String viewId, int position, int section) {
        return getCellImageId(getCellImageName(viewId, position, section));
    }

    public int getCellImageId(String imageName) {
        return getDrawableId(imageName);
    }

    public boolean isCustomCellImage(String viewId, int position, int section) {
        return getBool(cellKey(viewId, "cellCustomImage", position, section));
    }

    /**
     * The cell's data object, null when it has none.
     */
    public JSONObject getCellData(String viewId, int position, int section) {
        // optJSONObject also gives null when the key holds something other than an object.
        return config.optJSONObject(cellKey(viewId, "cellData", position, section));
    }

    public String customActionForFragment(String viewId, int position, int section) {
        return getString(cellKey(viewId, "cellCustomAction", position, section));
    }

    public int getAgentImage() {
        return getDrawableId(getString("agentImage"));
    }

    public double getAgentLat() {
        // Both coordinates default to 0 when they are absent.
        return config.optDouble("agentLat", 0);
    }

    public double getAgentLng() {
        return config.optDouble("agentLng", 0);
    }

    public String getPreferredAgentName() {
        return getString("preferredAgentName");
    }

    public String getPreferredAgentEmail() {
        return getString("preferredAgentEmail");
    }

    public int getPreferredAgentImage() {
        return getDrawableId(getString("preferredAgentImage"));
    }

    // User values

    public String getSelectedAgentEmail() {
        return getUserStringValue(SELECTED_AGENT_EMAIL_KEY);
    }

    public void setSelectedAgentEmail(String email) {
        setUserStringValue(SELECTED_AGENT_EMAIL_KEY, email);
    }

    public boolean isAgentSelected() {
        // The empty string is the store's default, so "no agent" and "never set" are the same
        // state.
        return !getSelectedAgentEmail().isEmpty();
    }

    /**
     * Made once for this install, then kept.
     */
    public String getDeviceId() {
        // The id is generated on the first call and stored. apply() makes the value visible to
        // later reads right away, so every later call returns the same id.
        String deviceId = getUserStringValue(DEVICE_ID_KEY);
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            setUserStringValue(DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    public String getUserStringValue(String key) {
        return userStore.getString(key, "");
    }

    public void setUserStringValue(String key, String value) {
        // apply() updates memory at once and writes to disk in the background. Each user setter
        // here works the same way.
        userStore.edit().putString(key, value).apply();
    }

    public int getUserIntValue(String key) {
        return userStore.getInt(key, 0);
    }

    public void setUserIntValue(String key, int value) {
        userStore.edit().putInt(key, value).apply();
    }

    public boolean getUserBool(String key) {
        return userStore.getBoolean(key, false);
    }

    public void setUserBool(String key, boolean value) {
        userStore.edit().putBoolean(key, value).apply();
    }

    /**
     * A new modifiable copy, so callers may change it and store it back.
     */
    public HashSet<String> getUserSet(String key) {
        // The set returned by getStringSet must not be modified, so callers get a fresh HashSet.
        // Missing keys give an empty set.
        return new HashSet<>(userStore.getStringSet(key, new HashSet<String>()));
    }

    public void setUserSet(String key, Set<String> values) {
        // Stores a copy, so later changes to the caller's set do not reach the stored value.
        userStore.edit().putStringSet(key, new HashSet<>(values)).apply();
    }
}
