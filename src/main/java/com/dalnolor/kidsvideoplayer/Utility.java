package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItemNode;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.services.youtube.YouTube;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's shared helpers: logging, the settings kept in the default SharedPreferences (under
 * the keys of KidsMPPrefsActivity and its preferences), the bundled category lists and the
 * YouTube Data API client.
 */
public final class Utility {

    /** The Kids Place launcher (child lock); it reads this app's provider and thumbnails. */
    public static String kidsPlacePackage = "com.dalnolor.kidsplace";

    /** The error log (readErrorLog), in the app's files directory. */
    private static final String ERROR_LOG = "error.log";

    /** The support address that Contact mails. */
    public static String supportEmail = "support@example.com";

    private boolean enabled;

    private static final Utility INSTANCE = new Utility();

    private Utility() {
    }

    public static Utility getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // ---- logging ----

    public static void logMsg(String msg, String tag) {
        Log.i(tag, msg);
    }

    public static void logDebug(String msg, String tag) {
        Log.d(tag, msg);
    }

    public static void logErrorMsg(String msg, String tag, Throwable e) {
        logException(msg, tag, e);
    }

    public static void logError(String msg, String tag, Throwable e) {
        logException(msg, tag, e);
    }

    public static void logError(String msg, String tag) {
        Log.e(tag, msg);
    }

    /** Logs the error and appends it to the error log that the parent can mail. */
    public static void logException(String msg, String tag, Throwable e) {
        Log.e(tag, msg, e);
        Context context = MyApplication.getAppContext();
        if (context == null) {
            return;
        }
        try (java.io.FileWriter log = new java.io.FileWriter(new File(context.getFilesDir(), ERROR_LOG), true)) {
            log.write(new java.util.Date() + " " + tag + ": " + msg + ": " + e + "\n");
        } catch (java.io.IOException notWritten) {
            Log.e(tag, "error log not written", notWritten);
        }
    }

    /** The error log kept in the given directory ("" when there is none). */
    public static String readErrorLog(String directory) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(directory, ERROR_LOG).toPath()),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException none) {
            return "";
        }
    }

    /** The screen that holds this instance is in use. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The store page of this app. */
    public static String getVideoPlayerStoreUrl(boolean web) {
        return getStoreLink("com.dalnolor.kidsvideoplayer", web);
    }

    // ---- settings ----

    public static boolean isFirstTime(Context context) {
        return prefs(context).getBoolean("firstTimeValue", true);
    }

    public static void setFirstTimeSetting(Context context, boolean firstTime) {
        prefs(context).edit().putBoolean("firstTimeValue", firstTime).apply();
    }

    /** The child lock: Kids Place keeps the child inside the app ("childLockEnabled"). */
    public static boolean isChildLockEnabled(Context context) {
        return prefs(context).getBoolean("childLockEnabled", false);
    }

    public static void setChildLockSetting(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("childLockEnabled", enabled).apply();
    }

    public static boolean isKidsPlaceInstalled(Context context) {
        return isPackageExists(kidsPlacePackage, context);
    }

    /** Child lock on: leaving the player (Back) and other apps need the parent's PIN. */
    public static boolean enforceChildLock(Activity activity) {
        return isChildLockEnabled(activity);
    }

    public static boolean isBackBtnLocked(Context context) {
        return prefs(context).getBoolean("lockBackBtn", true);
    }

    /** With the child lock on and Kids Place installed but not running, starts Kids Place. */
    public static void handleKpIntegration(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(kidsPlacePackage);
        if (launch != null) {
            activity.startActivity(launch);
        }
    }

    public static boolean getKeepScreenOnSetting(Context context) {
        return prefs(context).getBoolean("keepHomeScreenOn", false);
    }

    public static boolean isVideoControllerHidden(Context context) {
        return prefs(context).getBoolean("hideVideoController", false);
    }

    public static boolean isCustomPlaybackControlEnabled(Context context) {
        return prefs(context).getBoolean("customPlaybackControls", false);
    }

    /** What follows a video ("onVideoStop"): 1 close, 2 replay, 3 next, 4 random, 5 nothing. */
    public static int getOnVideoStopSetting(Context context) {
        return Integer.parseInt(prefs(context).getString("onVideoStop", "1"));
    }

    public static int getLastVideoId(Context context) {
        return prefs(context).getInt("lastVideoId", -1);
    }

    public static void setLastVideoId(Context context, int id) {
        prefs(context).edit().putInt("lastVideoId", id).apply();
    }

    public static int getLastVideoPos(Context context) {
        return prefs(context).getInt("lastVideoPos", 0);
    }

    public static void setLastVideoPos(Context context, int position) {
        prefs(context).edit().putInt("lastVideoPos", position).apply();
    }

    /** Records a watch in the recently played videos; time orders them (newest first). */
    public static void updateDatabase(Context context, MediaInfo media, int time) {
        if (media == null) {
            return;
        }
        VideoDao dao = new VideoDao(context).open();
        try {
            dao.insertOrUpdateRecentlyPlayed(media.categoryId, media.id, media.path, media.title, media.mediaSize,
                    (int) media.duration, media.dateModified, 1, media.getMediaType().ordinal(), time,
                    media.thumbnailUrl, media.playlistId, media.rowId);
        } finally {
            dao.close();
        }
    }

    // ---- stores and YouTube playback ----

    /** The store of this build: 1 Google Play, 2 Amazon. */
    public static int storeType = 1;
    public static String amazonStoreId = "amazon";
    public static String samsungStoreId = "samsung";
    /** "youTubePlayback": "1" opens the YouTube app, "2" (the default) plays inside this app. */
    public static final String YOUTUBE_PLAYBACK_EXTERNAL = "1";
    private static String cachedYouTubePlayback = "";

    /** The store this build is sold in. */
    public static String getStoreId(Context context) {
        return "google";
    }

    public static String getYouTubePlaybackValue(Context context) {
        return prefs(context).getString("youTubePlayback", "2");
    }

    /** The player the last failure fell back to (a store id), for this process. */
    public static String getCachedYouTubePlayback(Context context) {
        return cachedYouTubePlayback;
    }

    public static void setCachedYouTubePlayback(String playback) {
        cachedYouTubePlayback = playback;
    }

    /** The onboarding step last shown (its index in util.ProgressSteps.stepIds). */
    public static void setLastOnboardingStep(Context context, int step) {
        prefs(context).edit().putInt("lastOnboardingStep", step).apply();
    }

    /** The onboarding's launch screen offers Kids Place: it is skipped once Kids Place is there. */
    public static boolean shouldSkipLaunchScreen(Context context) {
        return isKidsPlaceInstalled(context);
    }

    /** The store page of a package: the web address when web is set, else the store app's. */
    public static String getStoreLink(String packageName, boolean web) {
        return (web ? "https://play.google.com/store/apps/details?id=" : "market://details?id=") + packageName;
    }

    public static String getUtmParams(String campaign) {
        return "utm_source=kidsvideoplayer&utm_medium=app&utm_campaign=" + campaign;
    }

    // ---- the signed-in account ----

    public static void setFirebaseUserId(Context context, String uid) {
        prefs(context).edit().putString("firebaseUserId", uid).apply();
    }

    public static String getUserEmail(Context context) {
        return prefs(context).getString("userEmail", null);
    }

    public static void setUserEmail(Context context, String email) {
        prefs(context).edit().putString("userEmail", email).apply();
    }

    public static void setFirebaseLoggedIn(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean("firebaseLoggedIn", loggedIn).apply();
    }

    /** Data kept for the signed-in account (licences, devices) is stale after a change of account. */
    public static void setAccountDataValid(Context context, boolean valid) {
        prefs(context).edit().putBoolean("accountDataValid", valid).apply();
    }

    public static void setPasswordProvider(Context context, boolean password) {
        prefs(context).edit().putBoolean("passwordProvider", password).apply();
    }

    public static void setAuthToken(Context context, String token) {
        prefs(context).edit().putString("authToken", token).apply();
    }

    public static void trackPageView(String page, Context context) {
        trackPage(page, context);
    }

    /** Kids Place stops locking the device (its service) until it is started again. */
    public static void stopKidsPlaceService(Context context) {
        try {
            context.stopService(new Intent().setComponent(new android.content.ComponentName(kidsPlacePackage,
                    kidsPlacePackage + ".KidsPlaceService")));
        } catch (RuntimeException notStopped) {
            logException("stopKidsPlaceService", "Utility", notStopped);
        }
    }

    /** A duration in milliseconds as the lists show it: 65000 gives "1:05", 3725000 "1:02:05". */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds / 60) % 60;
        return hours > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(java.util.Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /** A duration in seconds (a YouTube feed's, a folder's video) in the same form. */
    public static String getHMS(int seconds) {
        return formatDuration(seconds * 1000);
    }

    /** The notice about Amazon's video app (store builds of type 2) is shown once. */
    public static boolean isAmazonPrimeVideoMsgDisplayed(Context context) {
        return prefs(context).getBoolean("amazonPrimeVideoMsgDisplayed", false);
    }

    public static void setAmazonPrimeVideoMsgDisplayed(Context context, boolean displayed) {
        prefs(context).edit().putBoolean("amazonPrimeVideoMsgDisplayed", displayed).apply();
    }

    // ---- licence ----

    private static boolean inAppGooglePlayAvailable;

    public static void setInAppGooglePlayAvailable(boolean available) {
        inAppGooglePlayAvailable = available;
    }

    /** Set only where the store reports the licence as owned, or a purchase completed. */
    public static void setLicencedVersion(Context context, boolean licenced) {
        prefs(context).edit().putBoolean("licencedVersion", licenced).apply();
    }

    public static boolean isLicencedVersion() {
        return prefs(MyApplication.getAppContext()).getBoolean("licencedVersion", false);
    }

    public static int getLicenseDays(Context context) {
        return prefs(context).getInt("licenseDays", 0);
    }

    public static void setLicenseDays(Context context, int days) {
        prefs(context).edit().putInt("licenseDays", days).apply();
    }

    /** The package of the store app of this build. */
    public static String getStorePackage() {
        return storeType == 2 ? "com.amazon.venezia" : "com.android.vending";
    }

    public static String getStoreUrl(boolean web, String packageName) {
        return getStoreLink(packageName, web);
    }

    public static void trackThings(String event, Context context) {
        trackPage(event, context);
    }

    /** The YouTube pages need Wi-Fi (or another unmetered network). */
    public static boolean isWifiOn(Context context) {
        android.net.ConnectivityManager connectivity =
                (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    /** The page of this app on the social network that Share offers. */
    public static final String FACEBOOK_FAN_PAGE = "https://www.facebook.com/";

    public static boolean isPackageExists(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** When the app was first started ("installDateValue"); the prompts count days from it. */
    public long getInstalledDate(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("installDateValue")) {
            prefs.edit().putLong("installDateValue", System.currentTimeMillis()).apply();
        }
        return prefs.getLong("installDateValue", System.currentTimeMillis());
    }

    /** Whether a network connection is up (CommunicationManager's check). */
    public static boolean isInternetOn(Context context) {
        return CommunicationManager.isInternetOn(context);
    }

    private static com.google.android.apps.analytics.GoogleAnalyticsTracker tracker;

    /** The analytics tracker that the older home list starts; trackPage hands page views to it too. */
    public static void setTracker(com.google.android.apps.analytics.GoogleAnalyticsTracker analyticsTracker) {
        tracker = analyticsTracker;
    }

    /** Page views for usage statistics: logged, and passed to the tracker once one is set. */
    public static void trackPage(String page, Context context) {
        logDebug(page, "track");
        if (tracker != null) {
            tracker.trackPageView(page);
        }
    }

    /** Whether the child may open YouTube channels without the PIN ("youTubeSearchEnabled", off by default). */
    public static boolean isYouTubeSearchAllowed(Context context) {
        return prefs(context).getBoolean("youTubeSearchEnabled", false);
    }

    /** The ORDER BY of the saved video lists ("mediaSortValue"); by default the order added. */
    public static String getMediaSortValue(Context context) {
        return prefs(context).getString("mediaSortValue", "_id");
    }

    public static String getYouTubeAccessToken(Context context) {
        return prefs(context).getString("youTubeAccessToken", null);
    }

    public static void setYouTubeAccessToken(Context context, String token) {
        prefs(context).edit().putString("youTubeAccessToken", token).apply();
    }

    public static long getLastSyncMillis(Context context) {
        return prefs(context).getLong("lastSyncMillis", 0);
    }

    public static void setLastSyncMillis(Context context) {
        prefs(context).edit().putLong("lastSyncMillis", System.currentTimeMillis()).apply();
    }

    /** When the app last started (LaunchActivity) and when MetaDataUpdater last refreshed the saved YouTube items. */
    public static long getLastStartTime(Context context) {
        return prefs(context).getLong("lastStartTime", 0);
    }

    public static void setLastStartTime(Context context) {
        prefs(context).edit().putLong("lastStartTime", System.currentTimeMillis()).apply();
    }

    public static long getLastMetaDataUpdateTime(Context context) {
        return prefs(context).getLong("lastMetaDataUpdateTime", 0);
    }

    public static void setLastMetaDataUpdateTime(Context context) {
        prefs(context).edit().putLong("lastMetaDataUpdateTime", System.currentTimeMillis()).apply();
    }

    /** YouTube channels whose new videos the sync imports: channel id -> category id. */
    public static Map<String, Long> getYouTubeChannelSyncLists(Context context) {
        return readSyncLists(context, "youTubeChannelSyncLists");
    }

    public static void saveYouTubeChannelSyncLists(Context context, Map<String, Long> lists) {
        prefs(context).edit().putString("youTubeChannelSyncLists", new JSONObject(lists).toString()).apply();
    }

    /** The parent's own YouTube playlists that the sync imports: playlist id -> category id. */
    public static Map<String, Long> getYouTubePersonalPlaylistSyncLists(Context context) {
        return readSyncLists(context, "youTubePersonalPlaylistSyncLists");
    }

    public static void saveYouTubePersonalPlaylistSyncLists(Context context, Map<String, Long> lists) {
        prefs(context).edit().putString("youTubePersonalPlaylistSyncLists", new JSONObject(lists).toString()).apply();
    }

    private static Map<String, Long> readSyncLists(Context context, String key) {
        HashMap<String, Long> lists = new HashMap<>();
        try {
            JSONObject json = new JSONObject(prefs(context).getString(key, "{}"));
            for (Iterator<String> ids = json.keys(); ids.hasNext(); ) {
                String id = ids.next();
                lists.put(id, json.getLong(id));
            }
        } catch (JSONException e) {
            logException("readSyncLists", "Utility", e);
        }
        return lists;
    }

    // ---- media ----

    /** A frame of the video as its thumbnail, or null when the file can't be read. */
    public static Bitmap getVideoFrameBitmap(File file) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException unreadable) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The path of the media store's thumbnail of video videoId, or null when it has none. */
    public static String getThumbnail(int videoId, Context context) {
        android.database.Cursor thumbs = context.getContentResolver().query(
                android.provider.MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[] {android.provider.MediaStore.Video.Thumbnails.DATA},
                android.provider.MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[] {String.valueOf(videoId)}, null);
        if (thumbs == null) {
            return null;
        }
        try {
            return thumbs.moveToFirst() ? thumbs.getString(0) : null;
        } finally {
            thumbs.close();
        }
    }

    /** The media store's small thumbnail of video videoId, else the picture file at thumbnailUrl. */
    public static Bitmap getThumbnail(int videoId, String thumbnailUrl, Context context) {
        Bitmap thumb = android.provider.MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId,
                android.provider.MediaStore.Video.Thumbnails.MINI_KIND, null);
        return thumb != null || thumbnailUrl == null ? thumb : android.graphics.BitmapFactory.decodeFile(thumbnailUrl);
    }

    /** getThumbnail(videoId, thumbnailUrl, context) off the main thread, handed to onLoaded on it. */
    public static void loadThumbnailAsync(final int videoId, final String thumbnailUrl, final Context context,
                                          final kotlin.jvm.functions.Function1<Bitmap, ?> onLoaded) {
        rx.Observable.fromCallable(() -> getThumbnail(videoId, thumbnailUrl, context))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(onLoaded::invoke, error -> logException("loadThumbnailAsync", "Utility", error));
    }

    /** The picture at path, decoded at the smallest power-of-two size still covering height x width. */
    public static Bitmap loadImage(String path, int height, int width) {
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, bounds);
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = 1;
        while (height > 0 && width > 0 && bounds.outHeight / (options.inSampleSize * 2) >= height
                && bounds.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        Bitmap picture = android.graphics.BitmapFactory.decodeFile(path, options);
        if (picture == null) {
            throw new IllegalArgumentException("no picture at " + path);
        }
        return picture;
    }

    /** The category that the parent picked last in Manage videos: new videos go there. */
    public static long getLastSavedCategory(Context context) {
        return prefs(context).getLong("lastSavedCategory", -2);
    }

    public static void setLastSavedCategory(Context context, long categoryId) {
        prefs(context).edit().putLong("lastSavedCategory", categoryId).apply();
    }

    // ---- bundled categories (assets/categories_<language>.json) ----

    /** The categories of {"categories": [{"id", "name", "playlists"}]}. */
    public static ArrayList<CategoryItem> parseCategories(JSONObject json) throws JSONException {
        JSONArray categories = json.getJSONArray("categories");
        ArrayList<CategoryItem> items = new ArrayList<>(categories.length());
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            items.add(new CategoryItem(category.getLong("id"), category.getString("name"), false));
        }
        return items;
    }

    public static ArrayList<CategoryItem> loadCategories(String language, Context context) {
        try {
            return parseCategories(readCategories(language, context));
        } catch (Exception e) {
            logException("loadCategories", "Utility", e);
            return new ArrayList<>();
        }
    }

    /** The bundled categories as a tree: each category with its playlists one level below. */
    public static ArrayList<YtbListItemNode> loadCategoryHierarchy(String language, Context context) {
        ArrayList<YtbListItemNode> roots = new ArrayList<>();
        try {
            JSONArray categories = readCategories(language, context).getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                YtbListItemNode root = new YtbListItemNode("", category.getString("name"), null, 0);
                JSONArray playlists = category.optJSONArray("playlists");
                for (int p = 0; playlists != null && p < playlists.length(); p++) {
                    JSONObject playlist = playlists.getJSONObject(p);
                    root.getSuccessorItemNodes().add(new YtbListItemNode(playlist.getString("id"),
                            playlist.getString("title"), playlist.optString("videoId"), 1));
                }
                roots.add(root);
            }
        } catch (Exception e) {
            logException("loadCategoryHierarchy", "Utility", e);
        }
        return roots;
    }

    private static JSONObject readCategories(String language, Context context) throws Exception {
        String name = "categories_" + language + ".json";
        InputStream in;
        try {
            in = context.getAssets().open(name);
        } catch (java.io.IOException noSuchLanguage) {
            in = context.getAssets().open("categories_en.json");
        }
        try (java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
    }

    // ---- YouTube Data API ----

    /**
     * The API's root: the setting "youTubeApiRootUrl", by default Google's. A local run or a test
     * points it at another server (the stand-in in stubs/).
     */
    private static String youTubeApiRootUrl() {
        Context context = MyApplication.getAppContext();
        return context == null ? YouTube.DEFAULT_ROOT_URL
                : prefs(context).getString("youTubeApiRootUrl", YouTube.DEFAULT_ROOT_URL);
    }

    public static YouTube buildApiService() {
        return new YouTube.Builder(new NetHttpTransport(), AndroidJsonFactory.getDefaultInstance(), null)
                .setApplicationName("KidsVideoPlayer")
                .setRootUrl(youTubeApiRootUrl())
                .build();
    }
}
