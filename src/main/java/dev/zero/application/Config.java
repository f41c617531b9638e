/*
 * Wraps the app's SharedPreferences in static getters and setters. Most values live in the default
 * preferences file, reached through the lazily filled prefs field. Widget data and server URLs
 * each sit in a file of their own. Writes use apply(), so they reach disk asynchronously but later
 * reads see them at once. The photo-frame schedule is kept as one JSON string, and each schedule
 * change reads the whole list, edits it and writes it back, which isCurrentTimeInRange then reads
 * to decide whether the current minute falls in an enabled slot.
 */
package dev.zero.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dev.zero.application.network.models.LauncherScheduleItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Config {

    private static final String TOKEN_TAG = "TOKEN_TAG";

    /**
     * Cached default preferences, set by init or lazily by getPrefs and shared by every accessor
     * that goes through getPrefs.
     */
    private static SharedPreferences prefs;

    /**
     * Returns the instance it caches, so the caller can use it at once.
     */
    public static SharedPreferences init(Context context){
        return (prefs = PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static synchronized SharedPreferences getPrefs(){
        // Falls back to the application singleton when init has not run; MyApp.getInstance() is
        // only assigned in MyApp.onCreate, so this works only after that point.
        if(prefs == null) prefs = PreferenceManager.getDefaultSharedPreferences(MyApp.getInstance());
        return prefs;
    }

    public static void deleteAllPrefs(){
        // Clears only the default file; the widget file and the "api" file used by the URL
        // accessors keep their values.
        getPrefs().edit().clear().apply();
    }

    public static int getInt(String key, int defaultValue){
        return getPrefs().getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue){
        return getPrefs().getLong(key, defaultValue);
    }

    public static long getLong(String key){
        // A missing key reads as 0.
        return getLong(key, 0L);
    }

    public static boolean getBool(String key){
        return getBool(key, false);
    }

    public static void setLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static boolean getBool(String key, boolean defaultValue){
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static void setBool(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key){
        // A missing key reads as the empty string, which getToken and similar callers treat as
        // unset.
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue){
        return getPrefs().getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean isBleOn(){
        return getBool("ble_on");
    }

    public static void setBleOn(boolean bool){
        setBool("ble_on", bool);
    }

    // Check if was shown tutorial (How to use BLE or Door)
    public static boolean isBleTutorialViewed() {
        return getBool("ble_tutorial");
    }

    public static void setBleTutorialViewed(boolean bool){
        setBool("ble_tutorial", bool);
    }

    public static void setLauncherRotationAngle(int angle){
        setInt("LAUNCHER_ACTIVITY_ROTATION", angle);
    }

    public static int getLauncherRotationAngle(){
        // Defaults to 180 when no angle has been saved.
        return getInt("LAUNCHER_ACTIVITY_ROTATION", 180);
    }

    public static void setToken(String token){
        setString("token", token);
    }

    public static String getToken(){
        // Both values go only to Utils.p; the choice below never looks at the mode flag.
        boolean isSecondTokenMode = Config.getSecondTokenMode();
        String secondToken = Config.getSecondToken();
        Utils.p(TOKEN_TAG, "isSecondTokenMode: " + isSecondTokenMode);
        Utils.p(TOKEN_TAG, "SECOND TOKEN: " + (secondToken.isEmpty() ? "empty" : "set"));
        // A non-empty second token always wins, even when second_token_mode is false; storing an
        // empty second token makes this fall back to the main token.
        if(!secondToken.isEmpty()){
            Utils.p(TOKEN_TAG, "SECOND TOKEN WAS RETURNED");
            return secondToken;
        } else {
            Utils.p(TOKEN_TAG, "MAIN TOKEN WAS RETURNED");
            return getString("token");
        }

    }

    public static void setSecondToken(String token){
        setString("second_token", token);
    }

    public static String getSecondToken(){
        return getString("second_token");
    }

    public static void setSecondTokenMode(boolean isSecondTokenMode){
        setBool("second_token_mode", isSecondTokenMode);
    }

    public static boolean getSecondTokenMode(){
        return getBool("second_token_mode");
    }

    public static void setIsAdmin(boolean isAdmin){
        setBool("IS_ADMIN", isAdmin);
    }

    public static boolean isAdmin(){
        return getBool("IS_ADMIN");
    }

    /**
     * Despite the is-prefix, this overload writes the flag; the no-argument overload below reads
     * it.
     */
    public static void isCloseOpenDoorForm(boolean bool){
        setBool("CLOSE_OPEN_DOOR_FORM", bool);
    }

    public static boolean isCloseOpenDoorForm(){
        return getBool("CLOSE_OPEN_DOOR_FORM");
    }

    public static void setUserRole(String role){
        setString("USER_ROLE", role);
    }

    public static String getUserRole(){
        return getString("USER_ROLE", "user");
    }

    public static void setUserDeviceName(String deviceName){
        setString("USER_DEVICE_NAME", deviceName);
    }

    public static String getUserDeviceName(){
        return getString("USER_DEVICE_NAME", "");
    }

    public static void setUserId(String userId){
        setString("USER_ID", userId);
    }

    public static String getUserId(){
        return getString("USER_ID", "");
    }

    /*Video Panel*/
    public static void isVideoPanel(Boolean bool){
        // This is-named overload writes the flag; the one below reads it, false when unset.
        setBool("IS_VIDEO_PANEL", bool);
    }

    public static Boolean isVideoPanel(){
        return getBool("IS_VIDEO_PANEL");
    }

    public static void setMaxPhonesCount(int count){
        setInt("max_phones_count", count);
    }

    public static boolean isLoggedIn() {
        return getBool("logged_in");
    }

    public static void setLoggedIn(boolean bool){
        setBool("logged_in", bool);
    }

    public static boolean isLoggedByQR() {
        return getBool("logged_by_qr");
    }

    public static void setLoggedByQR(boolean bool){
        setBool("logged_by_qr", bool);
    }

    public static boolean isPlayBellSound() {
        // The bell sound counts as on unless it has been turned off.
        return getBool("PLAY_BELL_SOUND", true);
    }

    public static void setPlayBellSound(boolean bool){
        setBool("PLAY_BELL_SOUND", bool);
    }

    public static void hasCamera(boolean bool){
        // Writes the flag despite the has-prefix.
        setBool("HAS_CAMERA", bool);
    }

    public static void setLastUpdateFcmToken(long timeInMillis){
        setLong("last_update_fcm_token", timeInMillis);
    }

    public static String getFcmToken(){
        return getString("fcm_token", "");
    }

    public static void setFcmToken(String token){
        setString("fcm_token", token);
    }

    /*VIDEO CALL*/
    public static boolean isVideoCallEnabled(){
        // Video calls count as enabled until they are turned off.
        return getBool("video_call_enabled", true);
    }
    public static void setVideoCallEnabled(boolean bool){
        setBool("video_call_enabled", bool);
    }

    /*CONTRACT*/
    public static void setContractId(String id){setString("CONTRACT_ID_KEY", id);}

    public static String getContractId(){return getString("CONTRACT_ID_KEY");}

    public static void setContractNumber(long number){setLong("CONTRACT_NUMBER_KEY", number);}

    public static long getContractNumber(){return getLong("CONTRACT_NUMBER_KEY");}

    public static void setContractAddress(String address){setString("CONTRACT_ADDRESS_KEY", address);}

    public static String getContractAddress(){return getString("CONTRACT_ADDRESS_KEY");}

    public static boolean isSipDevice(){return getBool("SIP_DEVICE_KEY");}

    public static void setSipDevice(boolean isSipDevice){setBool("SIP_DEVICE_KEY", isSipDevice);}

    public static boolean isSipAllowed(){return getBool("SIP_ALLOWED_KEY");}

    public static void setSipAllowed(boolean isSipDevice){setBool("SIP_ALLOWED_KEY", isSipDevice);}

    public static String getSipAccountID(){return getString("SIP_ACCOUNT_ID_KEY");}

    public static void setSipAccountID(String sipAccount){setString("SIP_ACCOUNT_ID_KEY", sipAccount);}

    public static long getNextUpdateRequest(){return getLong("NEXT_UPDATE_REQUEST");}

    public static void setNextUpdateRequest(long nextUpdateRequest){setLong("NEXT_UPDATE_REQUEST", nextUpdateRequest);}

    public static boolean isMIUIUStartInBackgroundOn(){return getBool("MIUIU_START_IN_BG");}

    public static void setMIUIUStartInBackgroundOn(boolean isMIUIStartInBGOn){setBool("MIUIU_START_IN_BG", isMIUIStartInBGOn);}

    public static void setUserPhone(String phone){setString("USER_PHONE", phone);}

    public static String getAdminUrl(){return getString("TEST_ADMIN_URL", "");}
    public static void setAdminUrl(String url){setString("TEST_ADMIN_URL", url);}

    public static boolean getCacheEnabled(){return getBool("TEST_ADMIN_CACHE");}
    public static void setCacheEnabled(boolean isEnabled){setBool("TEST_ADMIN_CACHE", isEnabled);}

    public static void setBleScheduleEnabled(boolean isEnabled){
        setBool("BLE_SCHEDULE_ENABLED", isEnabled);
    }

    public static boolean getBleScheduleEnabled(){return getBool("BLE_SCHEDULE_ENABLED", false);}

    /*Yandex*/
    public static String getYandexOAuthToken() {
        return getString("YANDEX_OAUTH_TOKEN", "");
    }

    public static void saveYandexOAuthToken(String oAuthToken) {
        setString("YANDEX_OAUTH_TOKEN", oAuthToken);
    }

    public static boolean isAlwaysShowPhotoFrame(){return getBool("is_always_show_photo_frame", false);}

    public static void setAlwaysShowPhotoFrame(boolean isAlwaysShowPhotoFrame){setBool("is_always_show_photo_frame", isAlwaysShowPhotoFrame);}

    public static void saveSchedule(LauncherScheduleItem schedule) {
        // Appends without checking generatedID, so saving the same item twice stores two copies,
        // and removeSchedule then deletes only the first.
        List<LauncherScheduleItem> scheduleList = getScheduleList();
        scheduleList.add(schedule);
        saveScheduleList(scheduleList);
        Utils.p("ScheduleFragment", "saveSchedule: " + scheduleList);
    }

    public static void saveScheduleList(List<LauncherScheduleItem> scheduleList) {
        setString("launcher_schedule_list", new Gson().toJson(scheduleList));
    }

    public static void removeSchedule(LauncherScheduleItem schedule) {
        List<LauncherScheduleItem> scheduleList = getScheduleList();
        // Finds the first item whose generatedID equals the argument's; with no match nothing is
        // written back.
        int index1 = -1;
        for(int i=0; i<scheduleList.size(); i++){
            if(scheduleList.get(i).getGeneratedID().equals(schedule.getGeneratedID())){
                index1 = i;
                break;
            }
        }
        if(index1 != -1) {
            scheduleList.remove(index1);
            saveScheduleList(scheduleList);
            Utils.p("ScheduleFragment", "removeSchedule2: " + scheduleList);
        }
    }

    public static void updateSchedule(LauncherScheduleItem updateItem) {
        List<LauncherScheduleItem> scheduleList = getScheduleList();
        Utils.p("ScreenSaver_DEBUG", "updateItem ID: " + updateItem.getGeneratedID());
        // Same first-match lookup by generatedID as removeSchedule; an unknown ID leaves the
        // stored list untouched.
        int index1 = -1;
        for(int i=0; i<scheduleList.size(); i++){
            Utils.p("ScreenSaver_DEBUG", "item ID: " + scheduleList.get(i).getGeneratedID());
            if(scheduleList.get(i).getGeneratedID().equals(updateItem.getGeneratedID())){
                index1 = i;
                Utils.p("ScreenSaver_DEBUG", "index: " + index1);
                break;
            }
        }
        if(index1 != -1) {
            // The value returned by the stored item's update(updateItem) replaces it at the same
            // index, so list order is kept.
            scheduleList.set(index1, scheduleList.get(index1).update(updateItem));
            saveScheduleList(scheduleList);
            Utils.p("ScreenSaver_DEBUG", "updateSchedule: " + scheduleList);
        }
    }

    public static List<LauncherScheduleItem> getScheduleList() {
        String scheduleListString = getString("launcher_schedule_list");

        // The TypeToken carries the generic element type, so Gson builds LauncherScheduleItem
        // objects and not plain maps.
        List<LauncherScheduleItem> list = new Gson().fromJson(scheduleListString, new TypeToken<List<LauncherScheduleItem>>() {}.getType());

        // Gson yields null when nothing has been stored yet; an empty ArrayList keeps callers such
        // as saveSchedule able to add to it.
        if(list==null){
            list = new ArrayList<>();
        }

        return list;
    }

    public static boolean isCurrentTimeInRange(){

        Utils.p("TEST_TIME_IN_RANGE", "isAlwaysShowPhotoFrame: " + Config.isAlwaysShowPhotoFrame());

        // The always-show flag overrides every schedule slot.
        if(Config.isAlwaysShowPhotoFrame()) return true;

        boolean b = false;

        Calendar current = Calendar.getInstance();
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so getDow() has to use the
        // same numbering to match.
        int dow = current.get(Calendar.DAY_OF_WEEK);

        // Stands for 23:59 today; only its hour and minute are used, as the end of slots stored
        // with end 0.
        Calendar testTime = Calendar.getInstance();
        testTime.set(Calendar.HOUR_OF_DAY, 23);
        testTime.set(Calendar.MINUTE,59);

        Utils.p("TEST_TIME_IN_RANGE", "test millis: " + testTime.getTimeInMillis());

        List<LauncherScheduleItem> scheduleList = Config.getScheduleList();

        for(LauncherScheduleItem item : scheduleList){
            Utils.p("TEST_TIME_IN_RANGE", "start: " + item.getStart() + " end: " + item.getEnd());
            if(!item.getEnabled()) continue;
            if(!item.getDow().contains(dow)) continue;
            // An end of 0 means the slot runs to 23:59.
            long end = (item.getEnd()) == 0 ? testTime.getTimeInMillis() : item.getEnd();
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(item.getStart());
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(end);

            Utils.p("TEST_TIME_IN_RANGE", "start: " + startCal.get(Calendar.HOUR_OF_DAY) + ":" + startCal.get(Calendar.MINUTE));
            Utils.p("TEST_TIME_IN_RANGE", "end  : " + endCal.get(Calendar.HOUR_OF_DAY) + ":" + endCal.get(Calendar.MINUTE));
            Utils.p("TEST_TIME_IN_RANGE", "curr : " + current.get(Calendar.HOUR_OF_DAY) + ":" + current.get(Calendar.MINUTE));

            // Only the hour and minute of the stored millis count, so the date on which a slot was
            // saved does not matter; each time becomes minutes since midnight, e.g. 08:30 gives
            // 510.
            int startInt = (startCal.get(Calendar.HOUR_OF_DAY) * 60) + (startCal.get(Calendar.MINUTE));
            int endInt = (endCal.get(Calendar.HOUR_OF_DAY) * 60) + (endCal.get(Calendar.MINUTE));
            int currInt = (current.get(Calendar.HOUR_OF_DAY) * 60) + (current.get(Calendar.MINUTE));

            Utils.p("TEST_TIME_IN_RANGE", "start time: " + startInt);
            Utils.p("TEST_TIME_IN_RANGE", "end   time: " + endInt);
            Utils.p("TEST_TIME_IN_RANGE", "curr  time: " + currInt);

            // Start is inclusive and end exclusive: for 08:30–18:00 (510–1080), 17:59 (1079)
            // passes since 1080 <= 1080, but 18:00 fails, and with end 0 (1439) the minute 23:59
            // itself is outside. A slot whose start is after its end never matches, and the first
            // matching slot ends the loop.
            if(startInt <= currInt && currInt + 1 <= endInt){
                b = true;
                break;
            }
        }

        return b;
    }

    public static String getPublicYandexResources() {
        // Photo lists are stored as raw JSON strings; an empty string means none has been saved.
        return getString("DEFAULT_IMAGES_LIST", "");
    }

    public static void savePublicYandexResources(String jsonList) {
        setString("DEFAULT_IMAGES_LIST", jsonList);
    }

    public static String getNewYandexResources() {
        return getString("NEW_IMAGES_LIST", "");
    }

    public static void saveNewYandexResources(String jsonList) {
        setString("NEW_IMAGES_LIST", jsonList);
    }

    public static String getUserYandexResources() {
        return getString("USER_IMAGES_LIST", "");
    }

    public static void saveUserYandexResources(String jsonList) {
        setString("USER_IMAGES_LIST", jsonList);
    }

    /*User Phone*/
    public static String getUserPhone(){
        return getString("USER_PHONE", "");
    }

    public static void setRSSILimit(String rssiLimit) {
        setString("BLUETOOTH_RSSI_LIMIT_KEY", rssiLimit);

    }

    public static String getRSSILimit(){
        // The limit is stored as text, with "75" as the default.
        return getString("BLUETOOTH_RSSI_LIMIT_KEY", "75");
    }

    /*APK DOWNLOADED ID*/
    public static void setApkDownloadId(long id){
        setLong("DOWNLOADED_APK_ID", id);
    }

    public static long getApkDownloadId(){
        // -1 means no download ID is stored.
        return getLong("DOWNLOADED_APK_ID", -1);
    }

    /*Widget*/
    public static void saveWidgetData(Context context, int appWidgetId, long contract, String apartment) {
        Utils.p("TAG_PREFS", "saveWidgetData contractNumber:" + contract + " -> apt:" + apartment);
        // Widget data lives in a separate private file (mode 0), with keys suffixed by the widget
        // ID, so each placed widget keeps its own contract and apartment.
        SharedPreferences.Editor prefs = context.getSharedPreferences("ru.dordedor.domofon.prodomofon.ui_modules.activity.NewAppWidget", 0).edit();
        prefs.putLong("contract_" + appWidgetId, contract);
        prefs.putString("apartment_" + appWidgetId, apartment);
        prefs.apply();

    }

    public static long getContract(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.dordedor.domofon.prodomofon.ui_modules.activity.NewAppWidget", 0);
        // 0 when nothing has been saved for this widget.
        return prefs.getLong("contract_" + appWidgetId, 0);
    }

    public static String getApartment(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences("ru.dordedor.domofon.prodomofon.ui_modules.activity.NewAppWidget", 0);
        return prefs.getString("apartment_" + appWidgetId, "");
    }

    public static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("ru.dordedor.domofon.prodomofon.ui_modules.activity.NewAppWidget", 0).edit();
        // Removes only this widget's two entries; other widgets keep theirs.
        prefs.remove("contract_" + appWidgetId);
        prefs.remove("apartment_" + appWidgetId);
        prefs.apply();
    }

    public static void clearAll(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("ru.dordedor.domofon.prodomofon.ui_modules.activity.NewAppWidget", 0).edit();
        // Wipes the saved data of every widget at once.
        prefs.clear();
        prefs.apply();
    }

    /**
     * The intercom API's base URL (ends with "/api/"); URLs the app builds on the API host start
     * with it too. Kept in a preferences file of its own, so that logging out keeps it.
     */
    public static String getApiBaseUrl() {
        // Reaches the "api" file through the app singleton, so MyApp.onCreate must have run first;
        // the default is returned until setApiBaseUrl stores a value.
        return MyApp.getInstance().getSharedPreferences("api", 0).getString("API_BASE_URL", "https://api.intercom.example/api/");
    }

    public static void setApiBaseUrl(String url) {
        MyApp.getInstance().getSharedPreferences("api", 0).edit().putString("API_BASE_URL", url).apply();
    }

    /** Host of the launcher's update description and APKs (app.json under statics/app/). */
    public static String getUpdatesBaseUrl() {
        // Same "api" file; the default holds until setUpdatesBaseUrl stores a value.
        return MyApp.getInstance().getSharedPreferences("api", 0).getString("UPDATES_BASE_URL", "https://updates.example/");
    }

    public static void setUpdatesBaseUrl(String url) {
        MyApp.getInstance().getSharedPreferences("api", 0).edit().putString("UPDATES_BASE_URL", url).apply();
    }

    /** Yandex Disk REST host of the launcher's photo frame (RestClientRX). */
    public static String getYandexDiskBaseUrl() {
        // Same "api" file; the default holds until setYandexDiskBaseUrl stores a value.
        return MyApp.getInstance().getSharedPreferences("api", 0).getString("YANDEX_DISK_BASE_URL", "https://cloud-api.yandex.net");
    }

    public static void setYandexDiskBaseUrl(String url) {
        MyApp.getInstance().getSharedPreferences("api", 0).edit().putString("YANDEX_DISK_BASE_URL", url).apply();
    }

    /** The panels' video stream server (wss, ends with "/"); kept beside the API base URL. */
    public static String getVideoStreamUrl() {
        // Same "api" file; the default holds until setVideoStreamUrl stores a value.
        return MyApp.getInstance().getSharedPreferences("api", 0).getString("VIDEO_STREAM_URL", "wss://video.intercom-service.example:9999/");
    }

    public static void setVideoStreamUrl(String url) {
        MyApp.getInstance().getSharedPreferences("api", 0).edit().putString("VIDEO_STREAM_URL", url).apply();
    }
}
