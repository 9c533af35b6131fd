/*
 * Keeps one shared, in-memory cache of the app's saved videos and categories, and scans the device
 * for playable videos. Saved rows come from DBAdapter cursors into MediaInfo objects held in
 * mSavedMediaFiles, which LOCK guards, and are later filtered by media type. Device videos come
 * from MediaStore queries and from folders named in shared preferences, and they fill
 * mAvailableMediaFiles and mAvailableFoldersWithVideo the first time they are asked for. Callers
 * get the object through GetInstance, and cleanGlobadDataHolder drops it so the next GetInstance
 * starts with a new DBAdapter and empty caches. Static flags let screens tell each other when
 * videos, playlists or the library have changed.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItemNode;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GlobalDataHolder {

    /**
     * Built lazily by GetInstance and set back to null only by cleanGlobadDataHolder.
     */
    private static GlobalDataHolder INSTANCE = null;

    /**
     * Guards mSavedMediaFiles and the device scan in the methods that synchronize on it; the
     * category cache and the display order are not guarded by it.
     */
    private final Object LOCK = new Object();
    private static final String TAG = "GlobalDataHolder";
    private Context context;

    /**
     * Category cache. populateCategories fills it, and the add, update and remove methods change
     * only this list and never the database.
     */
    private ArrayList<CategoryItem> mSavedCategories = null;
    /**
     * Cache of every saved video, built by populateSavedApp(). The partial loaders also write into
     * it for a moment and then hand the list out, leaving it null. After a load with the adapter
     * present it is never null, because an empty result or an error leaves an empty list.
     */
    private ArrayList<MediaInfo> mSavedMediaFiles = null;

    /**
     * Set and read only through the accessors below; nothing in this class fills or uses it.
     */
    private ArrayList<Long> mMediaFilesDisplayOrder = null;

    /**
     * Device videos from MediaStore plus files found in the library folders from preferences; it
     * stays null until the first scan.
     */
    private List<MediaInfo> mAvailableMediaFiles = null;
    /**
     * One entry per distinct parent folder of a MediaStore video that exists on disk; files found
     * in the preference folders add no folder here.
     */
    private List<MediaInfo> mAvailableFoldersWithVideo = null;

    private DBAdapter dbAdapter;

    /**
     * Extensions the folder scans accept. The library scan matches them after a dot and ignores
     * case, while the other scans check only that the name ends with one.
     */
    private final static String[] SUPPORTED_VIDEO_FORMATS = {"3gp", "mp4", "mkv", "ts"};

    protected static String GOOGLE_ANALYSTICS_ID = "UA-XXXXXXXX-X";

    /**
     * Set to true by removeFromSavedAppsList; other screens read it to decide whether to reload.
     */
    protected static boolean mReloadVideos = false;

    private int taskId;

    /**
     * Read once, when the class loads.
     */
    public static int deviceAPILevel = Build.VERSION.SDK_INT;

    private int screenLayout;

    private static boolean runningStandAlone = false;

    /**
     * Held only for callers; cleanGlobadDataHolder clears it together with the other caches.
     */
    private MediaInfo currentRunningMedia = null;

    private static boolean reavlauteLicense = false;

    /**
     * Starts as true until setIsExiting changes it.
     */
    private boolean isExiting = true;

    /**
     * YouTube category tree for categoryListLanguage, loaded by getYtbCategoryList.
     */
    private ArrayList<YtbListItemNode> categoryList = null;

    /**
     * Change flags shared by the screens: the device picker reloads when pickerNeedsReload is set,
     * libraryUpdated/videosChanged/playlistsChanged tell that saved videos changed, and
     * resetSearchTabs sends the search tabs back to the keywords page.
     */
    public static boolean pickerNeedsReload, libraryUpdated, videosChanged, playlistsChanged, resetSearchTabs;
    public static boolean flagS, flagR;

    /**
     * The language that categoryList was loaded for, so that a change of language forces a reload.
     */
    private String categoryListLanguage = null;

    /**
     * The context passed here is kept for the whole life of the instance and is used later by
     * getId and getYtbCategoryList.
     */
    private GlobalDataHolder(Context c) {
        dbAdapter = new DBAdapter(c);
        this.context = c;
    }

    /**
     * Only the first call creates the holder, so the context passed in later calls is ignored
     * until cleanGlobadDataHolder resets the instance.
     */
    public static GlobalDataHolder GetInstance(Context c) {
        if (INSTANCE == null) {
            INSTANCE = new GlobalDataHolder(c);
        }
        return INSTANCE;
    }

    /**
     * Closes the database and drops the saved and device video caches and the current media. It
     * does not reset the category cache or the static flags, but those go with the instance when
     * it is set to null.
     */
    protected static void cleanGlobadDataHolder() {
        if (INSTANCE != null) {

            // Each step swallows its own exception, so a failing close still lets the lists be
            // cleared and the instance reset.
            if (INSTANCE.dbAdapter != null) {
                try {
                    INSTANCE.dbAdapter.close();
                    INSTANCE.dbAdapter = null;
                } catch (Exception e) {

                }
            }

            // The list is cleared before it is dropped, so any caller still holding it will see it
            // empty.
            if (INSTANCE.mSavedMediaFiles != null) {
                try {
                    INSTANCE.mSavedMediaFiles.clear();
                    INSTANCE.mSavedMediaFiles = null;
                } catch (Exception e) {

                }
            }

            if (INSTANCE.mAvailableMediaFiles != null) {
                try {
                    INSTANCE.mAvailableMediaFiles.clear();
                    INSTANCE.mAvailableMediaFiles = null;
                } catch (Exception e) {

                }
            }

            if (INSTANCE.currentRunningMedia != null) {
                INSTANCE.currentRunningMedia = null;
            }

            // The next GetInstance builds a new holder and a new DBAdapter.
            INSTANCE = null;
        }

    }

    protected static boolean isRunningStandAlone() {
        return runningStandAlone;
    }

    protected static void setRunningStandAlone(boolean runningStandAlone) {
        GlobalDataHolder.runningStandAlone = runningStandAlone;
    }

    /**
     * Reads the first row at the given content URI into a MediaInfo, or returns null if there is
     * no resolver, no cursor or no row. The projection names the app's own media-table columns, so
     * the URI must point at a provider that has them. The row must have a non-empty title, and
     * rows are ordered by title.
     */
    public static MediaInfo getMediaInfo(Context c, Uri URI) {

        String[] proj = {"_id",
                "media_id",
                "path",
                "title",
                "duration",
                "media_size",
                "date_modified",
                "media_type",
                "thumbnail_url",
                "categoryId",
                "playlistId"

        };

        ContentResolver cr = c.getContentResolver();

        if (cr == null) {
            Utility.logMsg("No Media Files found on Internal Storage", TAG);
            return null;
        }

        // The column indices below follow the projection: 0 row id, 1 media id, 2 path, 3 title, 4
        // duration, 5 size, 6 date modified, 7 media type.
        Cursor cur = cr.query(URI, proj,
                MediaStore.Video.Media.TITLE + " != ''",
                null, MediaStore.Video.Media.TITLE + " COLLATE UNICODE");

        if (cur == null)
            return null;

        // The loop body always returns, so only the first matching row is used; the cursor is
        // closed before it returns.
        while (cur.moveToNext()) {

            MediaInfo mi = new MediaInfo();
            mi.rowId = cur.getLong(0);
            mi.id = cur.getInt(1);
            mi.path = cur.getString(2);
            mi.title = cur.getString(3);
            mi.mediaSize = cur.getFloat(5);
            mi.duration = cur.getLong(4);
            mi.dateModified = cur.getLong(6);
            mi.setMediaType(cur.getInt(7));
            mi.thumbnailUrl = cur.getString(cur.getColumnIndex("thumbnail_url"));
            mi.categoryId = cur.getLong(cur.getColumnIndex("categoryId"));
            mi.playlistId = cur.getString(cur.getColumnIndex("playlistId"));
            mi.isSelected = true;
            cur.close();
            return mi;

        }

        cur.close();

        return null;
    }

    public static boolean revaluateLicense() {
        return reavlauteLicense;
    }

    public static void setRevaluateLicense(boolean reavlauteLicense) {
        GlobalDataHolder.reavlauteLicense = reavlauteLicense;
    }

    public DBAdapter getDbAdapter() {
        return dbAdapter;
    }

    /**
     * Scans the device once, under LOCK, and returns the same cached list after that. The folder
     * list is filled by the same scan.
     */
    protected List<MediaInfo> getInstalledApplications(Context context) {

        synchronized (LOCK) {
            // The null check is what makes the scan happen only once; to rescan, the holder must
            // be reset with cleanGlobadDataHolder.
            if (mAvailableMediaFiles == null) {
                this.populateInstalledApps(context);

                for (MediaInfo ai : mAvailableMediaFiles) {
                }
            }
            return mAvailableMediaFiles;
        }
    }

    /**
     * Starts the device scan if needed, like getInstalledApplications, because both lists are
     * filled together by populateInstalledApps.
     */
    protected List<MediaInfo> getAvailableFolders(Context context) {
        synchronized (LOCK) {
            // The check is on the media list, not on the folder list, since the same scan sets
            // both.
            if (mAvailableMediaFiles == null) {
                this.populateInstalledApps(context);

                for (MediaInfo ai : mAvailableMediaFiles) {
                }
            }
            return mAvailableFoldersWithVideo;
        }
    }

    /**
     * Returns the shared cache itself, loading it from the database only when it is null. Callers
     * that change the list are changing the cache.
     */
    public ArrayList<MediaInfo> getSavedApplications() {

        synchronized (LOCK) {
            if (mSavedMediaFiles == null) {
                this.populateSavedApp();
            }
            return mSavedMediaFiles;
        }
    }

    /**
     * Always reads the database again, reusing and clearing the existing list object, so earlier
     * references see the new rows.
     */
    public ArrayList<MediaInfo> reloadSavedApplications() {

        synchronized (LOCK) {
            this.populateSavedApp();
            return mSavedMediaFiles;
        }
    }

    /**
     * -3 selects every saved video. Any other id returns that category's rows only and empties
     * mSavedMediaFiles, so the next lookup loads every saved video again.
     */
    public ArrayList<MediaInfo> getSavedApplications(long categoryId) {
        synchronized (LOCK) {
            if (categoryId == -3) {
                this.populateSavedApp();
                return mSavedMediaFiles;
            }
            return populateSavedApp(categoryId);
        }
    }

    /**
     * Both setters below store the same field.
     */
    public ArrayList<Long> getMediaFilesDisplayOrder() {
        return mMediaFilesDisplayOrder;
    }

    public void setMediaFilesDisplayOrder(ArrayList<Long> mediaFilesDisplayOrder) {
        mMediaFilesDisplayOrder = mediaFilesDisplayOrder;
    }

    public void setmMediaFilesDisplayOrder(ArrayList<Long> mmMediaFilesDisplayOrder) {
        this.mMediaFilesDisplayOrder = mmMediaFilesDisplayOrder;
    }

    /**
     * A paged version of the lookup above. -3 pages over every saved video; any other id pages
     * inside that category. The result is a new list, and the shared cache is left null.
     */
    public ArrayList<MediaInfo> getSavedApplications(long categoryId, int offset, int limit) {
        synchronized (LOCK) {
            if (categoryId == -3) {
                return populateSavedApp(offset, limit);
            }
            return populateSavedApp(categoryId, offset, limit);
        }
    }

    /**
     * Returns a new list of the cached saved videos whose type is LOCAL. The MediaInfo objects are
     * shared with the cache, not copied.
     */
    protected ArrayList<MediaInfo> getSavedDeviceApplications() {
        ArrayList<MediaInfo> savedDeviceApplications = new ArrayList<MediaInfo>();

        synchronized (LOCK) {
            if (mSavedMediaFiles == null) {
                this.populateSavedApp();

            }

            if (mSavedMediaFiles != null && mSavedMediaFiles.size() > 0) {
                for (int loop = 0; loop < mSavedMediaFiles.size(); loop++) {
                    MediaInfo mi = mSavedMediaFiles.get(loop);
                    // The type is compared with ==, which works for enum constants.
                    if (mi.getMediaType() == MediaInfo.MediaType.LOCAL) {
                        savedDeviceApplications.add(mi);
                    }
                }
            }
        }

        return savedDeviceApplications;
    }

    /**
     * Like getSavedDeviceApplications, but keeps both the INTERNET and the YOUTUBE types.
     */
    protected ArrayList<MediaInfo> getSavedInternetApplications() {
        ArrayList<MediaInfo> savedInternetApps = new ArrayList<MediaInfo>();
        ;

        synchronized (LOCK) {
            if (mSavedMediaFiles == null) {
                this.populateSavedApp();

            }

            if (mSavedMediaFiles != null && mSavedMediaFiles.size() > 0) {
                for (int loop = 0; loop < mSavedMediaFiles.size(); loop++) {
                    MediaInfo mi = mSavedMediaFiles.get(loop);
                    if (mi.getMediaType() == MediaInfo.MediaType.INTERNET
                            || mi.getMediaType() == MediaInfo.MediaType.YOUTUBE) {
                        savedInternetApps.add(mi);
                    }
                }
            }
        }

        return savedInternetApps;
    }

    /**
     * Keeps only saved videos of type TEATIME and returns them in a new list.
     */
    public ArrayList<MediaInfo> getSavedExternalApplications() {
        ArrayList<MediaInfo> savedExternalApplications = new ArrayList<MediaInfo>();

        synchronized (LOCK) {
            if (mSavedMediaFiles == null) {
                this.populateSavedApp();

            }

            if (mSavedMediaFiles != null && mSavedMediaFiles.size() > 0) {
                for (int loop = 0; loop < mSavedMediaFiles.size(); loop++) {
                    MediaInfo mi = mSavedMediaFiles.get(loop);
                    if (mi.getMediaType().equals(MediaInfo.MediaType.TEATIME)) {
                        savedExternalApplications.add(mi);
                    }
                }
            }
        }

        return savedExternalApplications;
    }

    /**
     * Keeps only the saved videos whose type equals the type given; the list is new but its
     * objects come from the cache.
     */
    public ArrayList<MediaInfo> getSavedExternalApplicationsFromPlayList(MediaInfo.MediaType type) {
        ArrayList<MediaInfo> savedExternalApplications = new ArrayList<MediaInfo>();

        synchronized (LOCK) {
            if (mSavedMediaFiles == null) {
                this.populateSavedApp();

            }

            if (mSavedMediaFiles != null && mSavedMediaFiles.size() > 0) {
                for (int loop = 0; loop < mSavedMediaFiles.size(); loop++) {
                    MediaInfo mi = mSavedMediaFiles.get(loop);
                    if (mi.getMediaType().equals(type)) {
                        savedExternalApplications.add(mi);
                    }
                }
            }
        }

        return savedExternalApplications;
    }

    /**
     * Loads the cache first if needed so that the new entry joins the full list. Duplicates are
     * found by ArrayList.contains, which uses MediaInfo's equals. Only the in-memory list changes,
     * and any exception is swallowed.
     */
    public void addToSavedAppsList(MediaInfo app) {
        synchronized (LOCK) {

            try {
                if (mSavedMediaFiles == null) {
                    this.populateSavedApp();
                }

                if (mSavedMediaFiles != null && app != null) {
                    if (!mSavedMediaFiles.contains(app))
                        mSavedMediaFiles.add(app);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Raises mReloadVideos even when nothing is removed. If the cache was never loaded, this does
     * nothing to it.
     */
    public void removeFromSavedAppsList(MediaInfo app) {
        mReloadVideos = true;
        synchronized (LOCK) {
            try {
                // The removal is by equals, and only the first equal entry goes.
                if (mSavedMediaFiles != null && app != null) {
                    if (mSavedMediaFiles.contains(app))
                        mSavedMediaFiles.remove(app);
                }
            } catch (Exception e) {
                Utility.logErrorMsg("removeFromSavedAppsList", TAG, e);
            }
        }
    }

    /**
     * Nothing here sets it except the setter below, and cleanGlobadDataHolder clears it.
     */
    public MediaInfo getCurrentRunningMedia() {
        return currentRunningMedia;
    }

    public void setCurrentRunningMedia(MediaInfo currentRunningMedia) {
        this.currentRunningMedia = currentRunningMedia;
    }

    /**
     * Refills mSavedMediaFiles from fetchAllMedia. Callers must hold LOCK. When dbAdapter is null,
     * as after cleanGlobadDataHolder closes it, nothing happens and the cache keeps its old value.
     */
    private void populateSavedApp() {
        Cursor c = null;

        // Whenever the adapter exists, the finally block makes sure the cache is not null
        // afterwards.
        if (dbAdapter != null) {
            try {
                dbAdapter.open();
                c = dbAdapter.fetchAllMedia();

                if (c != null && c.getCount() > 0) {
                    int size = c.getCount();
                    // The existing list is reused and cleared in place, so lists already handed
                    // out by getSavedApplications show the new contents.
                    if (mSavedMediaFiles == null) {
                        mSavedMediaFiles = new ArrayList<MediaInfo>(size);
                    }
                    mSavedMediaFiles.clear();

                    // The cursor moves forward before the row is added, and the loop ends once it
                    // passes the last row.
                    for (c.moveToFirst(); c.isAfterLast() == false; ) {
                        MediaInfo mi = new MediaInfo();
                        // This is the same column layout as in getMediaInfo; thumbnail, category
                        // and playlist are then found by column name.
                        mi.rowId = c.getLong(0);
                        mi.id = c.getInt(1);
                        mi.path = c.getString(2);
                        mi.title = c.getString(3);
                        mi.mediaSize = c.getFloat(5);
                        mi.duration = c.getLong(4);
                        mi.dateModified = c.getLong(6);
                        mi.setMediaType(c.getInt(7));
                        mi.thumbnailUrl = c.getString(c.getColumnIndex("thumbnail_url"));
                        mi.categoryId = c.getLong(c.getColumnIndex("categoryId"));
                        mi.playlistId = c.getString(c.getColumnIndex("playlistId"));
                        mi.isSelected = true;
                        c.moveToNext();
                        mSavedMediaFiles.add(mi);
                    }

                } else {
                    // With no rows the cache is swapped for a new empty list, so lists handed out
                    // earlier keep their old rows.
                    mSavedMediaFiles = new ArrayList<MediaInfo>(0);
                }
            } catch (Exception e) {
                mSavedMediaFiles = new ArrayList<MediaInfo>(0);
            } finally {
                if (mSavedMediaFiles == null) {
                    mSavedMediaFiles = new ArrayList<MediaInfo>();
                }

                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Counts rows instead of loading them. -3 counts every saved video. Unlike the loaders, this
     * does not catch exceptions, and it returns 0 when dbAdapter is null.
     */
    public int numberOfVideosInCategory(long categoryId) {
        Cursor c = null;
        int noOFVideos = 0;
        if (dbAdapter != null) {
            dbAdapter.open();
            if (categoryId == -3) {
                c = dbAdapter.fetchAllMedia();
            } else {
                c = dbAdapter.fetchAllMediaForCategory(categoryId);
            }
            noOFVideos = c.getCount();
            c.close();
        }
        return noOFVideos;
    }

    /**
     * Returns the live cursor, and the caller must close it. Returns null when dbAdapter is null.
     * -3 again stands for every saved video.
     */
    public Cursor allVideosInCategory(long categoryId) {
        Cursor c = null;
        if (dbAdapter != null) {
            dbAdapter.open();
            if (categoryId == -3) {
                c = dbAdapter.fetchAllMedia();
            } else {
                c = dbAdapter.fetchAllMediaForCategory(categoryId);
            }
        }
        return c;
    }

    /**
     * The partial loaders below build their rows in mSavedMediaFiles. Only part of the saved
     * videos is there, so it is handed back and the shared cache is loaded whole at the next lookup.
     */
    private ArrayList<MediaInfo> takePartialList() {
        ArrayList<MediaInfo> part = mSavedMediaFiles;
        mSavedMediaFiles = null;
        return part;
    }

    /**
     * Unlike the no-argument version, this returns a new list and leaves the shared cache empty.
     */
    private ArrayList<MediaInfo> populateSavedApp(int offset, int limit) {
        // A page of every saved video. The cursor starts at offset and keeps reading while its
        // position is no more than limit, so limit is the last position read and not a row count.
        Cursor c = null;

        if (dbAdapter != null) {

            try {
                dbAdapter.open();
                c = dbAdapter.fetchAllMedia();
                int size = c.getCount();
                // The rows are built in the shared field, and takePartialList then takes them out
                // of it.
                mSavedMediaFiles = new ArrayList<MediaInfo>(size);

                if (c != null && c.getCount() > 0) {
                    mSavedMediaFiles.clear();

                    final int currentOffset = offset;

                    // An offset at or beyond the row count puts the cursor after the last row, so
                    // the loop does not run and the result is empty.
                    c.moveToPosition(currentOffset);

                    // Example: offset 10 and limit 19 read positions 10 to 19, which is ten rows.
                    // With 15 rows they read 10 to 14, because isAfterLast stops the loop first.
                    while (c.isAfterLast() == false && c.getPosition() <= limit) {
                        MediaInfo mi = new MediaInfo();
                        mi.rowId = c.getLong(0);
                        mi.id = c.getInt(1);
                        mi.path = c.getString(2);
                        mi.title = c.getString(3);
                        mi.mediaSize = c.getFloat(5);
                        mi.duration = c.getLong(4);
                        mi.dateModified = c.getLong(6);
                        mi.setMediaType(c.getInt(7));
                        mi.thumbnailUrl = c.getString(c.getColumnIndex("thumbnail_url"));
                        mi.categoryId = c.getLong(c.getColumnIndex("categoryId"));
                        mi.playlistId = c.getString(c.getColumnIndex("playlistId"));
                        mi.isSelected = true;
                        c.moveToNext();
                        mSavedMediaFiles.add(mi);
                    }

                } else {
                    mSavedMediaFiles = new ArrayList<MediaInfo>(0);
                }
            } catch (Exception e) {
                mSavedMediaFiles = new ArrayList<MediaInfo>(0);
            } finally {
                if (mSavedMediaFiles == null) {
                    mSavedMediaFiles = new ArrayList<MediaInfo>();
                }

                if (c != null) {
                    c.close();
                }

            }

            // This return comes after the finally block, so the list is handed out even when the
            // load failed; in that case it is empty.
            return takePartialList();
        }

        return null;
    }

    /**
     * Loads every saved video in one category, in the order fetchAllMediaForCategory gives. The
     * result is a new list and the shared cache ends up null. It returns null when dbAdapter is
     * null.
     */
    private ArrayList<MediaInfo> populateSavedApp(long categoryId) {
        Cursor c = null;

        if (dbAdapter != null) {

            try {
                dbAdapter.open();
                // Any exception from the query or a read is caught, and an empty list is returned.
                c = dbAdapter.fetchAllMediaForCategory(categoryId);
                int size = c.getCount();
                mSavedMediaFiles = new ArrayList<MediaInfo>(size);
                if (c != null && c.getCount() > 0) {
                    mSavedMediaFiles.clear();

                    for (c.moveToFirst(); c.isAfterLast() == false; ) {
                        MediaInfo mi = new MediaInfo();
                        mi.rowId = c.getLong(0);
                        mi.id = c.getInt(1);
                        mi.path = c.getString(2);
                        mi.title = c.getString(3);
                        mi.mediaSize = c.getFloat(5);
                        mi.duration = c.getLong(4);
                        mi.dateModified = c.getLong(6);
                        mi.setMediaType(c.getInt(7));
                        mi.thumbnailUrl = c.getString(c.getColumnIndex("thumbnail_url"));
                        mi.categoryId = c.getLong(c.getColumnIndex("categoryId"));
                        mi.playlistId = c.getString(c.getColumnIndex("playlistId"));
                        mi.isSelected = true;
                        c.moveToNext();
                        mSavedMediaFiles.add(mi);
                    }

                } else {
                    mSavedMediaFiles = new ArrayList<MediaInfo>(0);
                }
            } catch (Exception e) {
                mSavedMediaFiles = new ArrayList<MediaInfo>(0);
            } finally {
                if (mSavedMediaFiles == null) {
                    mSavedMediaFiles = new ArrayList<MediaInfo>();
                }

                if (c != null) {
                    c.close();
                }
            }

            // Without this hand-off the cache would hold one category only, and the type filters
            // above would see too little.
            return takePartialList();
        }

        return null;
    }

    /**
     * Pages within one category with the same rule as above: read from position offset up to and
     * including position limit.
     */
    private ArrayList<MediaInfo> populateSavedApp(long categoryId, int offset, int limit) {
        Cursor c = null;

        if (dbAdapter != null) {

            try {
                dbAdapter.open();
                c = dbAdapter.fetchAllMediaForCategory(categoryId);
                int size = c.getCount();
                mSavedMediaFiles = new ArrayList<MediaInfo>(size);
                if (c != null && c.getCount() > 0) {
                    mSavedMediaFiles.clear();

                    final int currentOffset = offset;

                    // Positions count within this category's cursor, not within all saved videos.
                    c.moveToPosition(currentOffset);

                    // Example: offset 0 and limit 4 on a category with 3 rows give all 3 rows; on
                    // one with 8 rows they give the first 5.
                    while (c.isAfterLast() == false && c.getPosition() <= limit) {
                        MediaInfo mi = new MediaInfo();
                        mi.rowId = c.getLong(0);
                        mi.id = c.getInt(1);
                        mi.path = c.getString(2);
                        mi.title = c.getString(3);
                        mi.mediaSize = c.getFloat(5);
                        mi.duration = c.getLong(4);
                        mi.dateModified = c.getLong(6);
                        mi.setMediaType(c.getInt(7));
                        mi.thumbnailUrl = c.getString(c.getColumnIndex("thumbnail_url"));
                        mi.categoryId = c.getLong(c.getColumnIndex("categoryId"));
                        mi.playlistId = c.getString(c.getColumnIndex("playlistId"));
                        mi.isSelected = true;
                        c.moveToNext();
                        mSavedMediaFiles.add(mi);
                    }

                } else {
                    mSavedMediaFiles = new ArrayList<MediaInfo>(0);
                }
            } catch (Exception e) {
                mSavedMediaFiles = new ArrayList<MediaInfo>(0);
            } finally {
                if (mSavedMediaFiles == null) {
                    mSavedMediaFiles = new ArrayList<MediaInfo>();
                }

                if (c != null) {
                    c.close();
                }
            }

            return takePartialList();
        }

        return null;
    }

    /**
     * Looks up one saved video by its database row id. It reads the cursor at the position
     * fetchApp leaves it in, swallows any exception, and returns null when the adapter is missing
     * or there is no row.
     */
    public MediaInfo getApp(long rowId) {
        Cursor c = null;
        MediaInfo mi = null;
        if (dbAdapter != null) {
            try {
                dbAdapter.open();
                c = dbAdapter.fetchApp(rowId);

                // The MediaInfo is made only when the cursor has rows, so an empty result gives
                // null.
                if (c != null && c.getCount() > 0) {
                    mi = new MediaInfo();
                    mi.rowId = c.getLong(0);
                    mi.id = c.getInt(1);
                    mi.path = c.getString(2);
                    mi.title = c.getString(3);
                    mi.mediaSize = c.getFloat(5);
                    mi.duration = c.getLong(4);
                    mi.dateModified = c.getLong(6);
                    mi.setMediaType(c.getInt(7));
                    mi.thumbnailUrl = c.getString(c.getColumnIndex("thumbnail_url"));
                    mi.categoryId = c.getLong(c.getColumnIndex("categoryId"));
                    mi.playlistId = c.getString(c.getColumnIndex("playlistId"));
                    mi.isSelected = true;
                }

            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return mi;

    }

    /**
     * The same lookup as above, but by the string key that fetchApp(String) takes. Column layout
     * and null cases are the same.
     */
    public MediaInfo getApp(String name) {
        Cursor c = null;
        MediaInfo mi = null;
        if (dbAdapter != null) {
            try {
                dbAdapter.open();
                c = dbAdapter.fetchApp(name);

                if (c != null && c.getCount() > 0) {
                    mi = new MediaInfo();
                    mi.rowId = c.getLong(0);
                    mi.id = c.getInt(1);
                    mi.path = c.getString(2);
                    mi.title = c.getString(3);
                    mi.mediaSize = c.getFloat(5);
                    mi.duration = c.getLong(4);
                    mi.dateModified = c.getLong(6);
                    mi.setMediaType(c.getInt(7));
                    mi.thumbnailUrl = c.getString(c.getColumnIndex("thumbnail_url"));
                    mi.categoryId = c.getLong(c.getColumnIndex("categoryId"));
                    mi.playlistId = c.getString(c.getColumnIndex("playlistId"));
                    mi.isSelected = true;
                }

            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return mi;

    }

    /**
     * Rebuilds both device lists from scratch. Callers must hold LOCK. The lists are filled in
     * this order: internal MediaStore, then external MediaStore, then the library folders from
     * preferences.
     */
    @SuppressWarnings("unused")
    private void populateInstalledApps(Context context) {

        PackageManager manager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // New lists replace the old ones, so earlier callers keep the result of the earlier scan.
        mAvailableMediaFiles = new ArrayList<MediaInfo>();
        mAvailableFoldersWithVideo = new ArrayList<MediaInfo>();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String folderPref = prefs.getString("keyMediaFolders", null);

        // Internal storage is scanned first, so its entries come first in both lists.
        getListOfVideoFiles(context, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        getListOfVideoFiles(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        // This runs last, so its contains check can skip files that MediaStore already listed,
        // when MediaInfo's equals treats them as the same.
        getListOfAddedLibraryVideoFiles(context);

    }

    /**
     * Adds the category to the cached category list if it isn't already there.
     *
     * @param category
     */

    public void addToCategories(CategoryItem category) {
        // Loads the categories first if the cache is empty, so the new entry is added to the full
        // list. Errors are swallowed.
        try {
            if (mSavedCategories == null) {
                this.populateCategories();
            }

            if (mSavedCategories != null && category != null) {
                if (!mSavedCategories.contains(category))
                    mSavedCategories.add(category);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does the same as addToCategories. A category that is already cached, judged by
     * CategoryItem's equals, is left as it was and is not replaced.
     */
    public void updateCategory(CategoryItem category) {
        try {
            if (mSavedCategories == null) {
                this.populateCategories();
            }

            if (mSavedCategories != null && category != null) {
                if (!mSavedCategories.contains(category))
                    mSavedCategories.add(category);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes the category from the cached category list.
     *
     * @param category
     */
    public void removeFromCategories(CategoryItem category) {
        // The entry is removed by equals and only from memory. Exceptions are swallowed.
        try {
            if (mSavedCategories == null) {
                this.populateCategories();
            }

            if (mSavedCategories != null && category != null) {
                mSavedCategories.remove(category);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Reloads the category cache from the database.
     */
    public void update() {
        this.populateCategories();
    }

    /**
     * Reads every category into mSavedCategories. Column 0 is the id, column 1 the name, and
     * column 2 the sub-category flag. If dbAdapter is null, open throws, the catch runs, and the
     * cache becomes an empty list.
     */
    private void populateCategories() {
        Cursor c = null;

        try {
            dbAdapter.open();
            c = dbAdapter.fetchAllCategories();

            if (c != null && c.getCount() > 0) {
                if (mSavedCategories == null) {
                    mSavedCategories = new ArrayList<CategoryItem>();
                }
                mSavedCategories.clear();

                for (c.moveToFirst(); c.isAfterLast() == false; ) {
                    // Only the value 1 marks a sub-category, and any other number counts as a
                    // top-level category.
                    boolean subCategory = c.getInt(2) == 1 ? true : false;
                    CategoryItem mi = new CategoryItem(c.getLong(0), c.getString(1), subCategory);
                    c.moveToNext();
                    mSavedCategories.add(mi);
                }

            } else {
                // With no rows, a new empty list replaces the old one, so lists handed out earlier
                // keep their old entries.
                mSavedCategories = new ArrayList<CategoryItem>();
            }
        } catch (Exception e) {
            mSavedCategories = new ArrayList<CategoryItem>();
        } finally {
            if (mSavedCategories == null) {
                mSavedCategories = new ArrayList<CategoryItem>();
            }

            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Reads the database again on every call, so any changes made only in memory by the add or
     * remove methods are replaced by the stored rows.
     */
    public ArrayList<CategoryItem> getSavedCategories() {
        this.populateCategories();
        return mSavedCategories;

    }

    protected int getTaskId() {
        return taskId;
    }

    protected void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    protected boolean isExiting() {
        return isExiting;
    }

    /**
     * Callers change this value only through this setter; this class does not read it for
     * anything.
     */
    protected void setIsExiting(boolean flag) {
        isExiting = flag;
    }

    protected int getDeviceScreenLayout() {
        return screenLayout;
    }

    protected void setDeviceScreenLayout(int screenLayout) {
        this.screenLayout = screenLayout;
    }

    /**
     * Adds each MediaStore video from the URI whose file still exists to mAvailableMediaFiles, and
     * records its parent folder. Both lists must already exist, as populateInstalledApps makes
     * them.
     */
    private void getListOfVideoFiles(Context c, Uri URI) {

        String[] proj = {MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DURATION};

        ContentResolver cr = c.getContentResolver();

        if (cr == null) {
            Utility.logMsg("No Media Files found on Internal Storage", TAG);
            return;
        }

        // Rows with an empty title are skipped in the query, and the rows are sorted by title.
        Cursor cur = cr.query(URI, proj,
                MediaStore.Video.Media.TITLE + " != ''",
                null, MediaStore.Video.Media.TITLE + " COLLATE UNICODE");

        if (cur == null)
            return;

        if (cur.moveToFirst()) {
            do {
                MediaInfo mi = new MediaInfo(cur.getInt(0), cur.getString(1),
                        cur.getString(2), cur.getLong(3),
                        cur.getLong(4), cur.getLong(5));

                // Rows whose file is gone from disk are left out, even though MediaStore still
                // lists them.
                File file = new File(mi.path);
                if (file.exists()) {
                    mAvailableMediaFiles.add(mi);

                    // Example: "/sdcard/Movies/Kids/a.mp4" gives the folder path
                    // "/sdcard/Movies/Kids" and the folder name "Kids".
                    String folderPath = mi.path.substring(0,
                            mi.path.lastIndexOf('/'));

                    String folderName = folderPath.substring(folderPath
                            .lastIndexOf('/') + 1);

                    // Folder entries use id -1, zero size, date and duration, and the extra true
                    // argument of this constructor.
                    MediaInfo folder = new MediaInfo(-1, folderName, folderPath,
                            0, 0, 0, true);

                    // The folder is added only once, by MediaInfo's equals, no matter how many
                    // videos are inside it.
                    if (!mAvailableFoldersWithVideo.contains(folder))
                        mAvailableFoldersWithVideo.add(folder);
                }

            } while (cur.moveToNext());
        }
        cur.close();
    }

    /**
     * Adds the video files found in the folders listed in the "keyMediaFolders" preference to
     * mAvailableMediaFiles. Any exception is logged and ends the scan.
     */
    private void getListOfAddedLibraryVideoFiles(Context c) {

        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            String folderPref = prefs.getString("keyMediaFolders", null);

            // The list is read only if it has a comma. A single folder must therefore be written
            // as "/sdcard/Movies," and split drops the empty part at the end.
            if (folderPref != null && !folderPref.contains(",")) {
                folderPref = null;
            }

            if (folderPref != null) {
                // Each part is used as a path just as it is; spaces are not trimmed.
                String[] folderArray = folderPref.split(",");

                // The extension after the dot is matched without regard to case. "clip.mp4" and
                // "CLIP.MP4" pass, a name such as "shorts" with no dot does not.
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        for (String format : SUPPORTED_VIDEO_FORMATS) {
                            if (filename.toLowerCase(Locale.US).endsWith("." + format)) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                // Paths that are missing or are not directories are skipped without any message.
                for (String path : folderArray) {
                    File folder = new File(path);
                    if (folder.exists() && folder.isDirectory()) {
                        // folder.list can return null when the directory cannot be read; the loop
                        // then throws, and the outer catch logs the error and stops the rest of
                        // the folders.
                        String[] videos = folder.list(filter);
                        for (String file : videos) {
                            String title = "";
                            // The title is the name before its last dot, so "clip.mp4" gives
                            // "clip". A name that starts with a dot, such as ".mp4", gives an
                            // empty title.
                            int pos = file.lastIndexOf(".");
                            if (pos > 0) {
                                title = file.substring(0, pos);
                            }

                            String filePath = folder.toString()
                                    + File.separator + file;

                            // Folder entries carry only a title and a path, with id 0 and zero
                            // size, date and duration.
                            MediaInfo app = new MediaInfo(0, title, filePath, 0, 0, 0);
                            if (!mAvailableMediaFiles.contains(app))
                                mAvailableMediaFiles.add(app);
                        }

                    }
                }
            }
        } catch (Exception e) {
            Utility.logErrorMsg("getListOfAddedLibraryVideoFiles", TAG, e);
        }
    }

    /**
     * Looks up the MediaStore id of a video by its exact title in the URI, using the context
     * stored in the constructor. It returns 0 when there is no resolver, no cursor or no match.
     */
    private int getId(Uri URI, String videoTitle) {

        String[] proj = {MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DURATION};

        ContentResolver cr = context.getContentResolver();

        if (cr == null) {
            Utility.logMsg("No Media Files found on Internal Storage", TAG);
            return 0;
        }

        // The title is passed as a selection argument. When several videos share a title, the
        // first one in title order wins.
        Cursor cur = cr.query(URI, proj,
                MediaStore.Video.Media.TITLE + " == ?",
                new String[]{videoTitle}, MediaStore.Video.Media.TITLE + " COLLATE UNICODE");

        if (cur == null)
            return 0;

        int id = 0;
        if (cur.moveToFirst()) {
            do {
                // This loop also checks the title exactly and takes the first row that matches.
                if (cur.getString(1).equals(videoTitle)) {
                    id = cur.getInt(0);
                    break;
                }

            } while (cur.moveToNext());
        }
        cur.close();

        return id;
    }

    /**
     * Lists the video files in the folders of the "keyMediaFoldersInclude" preference as new
     * MediaInfo entries, and does not touch the caches. It returns null when the context is null,
     * and an empty list when the preference is missing or has no comma.
     */
    public ArrayList<MediaInfo> getListOfAddedIncludeVideoFiles(Context c) {

        ArrayList<MediaInfo> apps = null;
        if (c != null) {
            apps = new ArrayList<MediaInfo>();
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            String folderPref = prefs.getString("keyMediaFoldersInclude", null);

            // This is the same comma rule as the library scan: a single folder needs a comma after
            // it.
            if (folderPref != null && !folderPref.contains(",")) {
                folderPref = null;
            }

            if (folderPref != null) {
                String[] folderArray = folderPref.split(",");

                // This filter is case-sensitive and needs no dot. "clip.MP4" is rejected, while a
                // name like "abcts" passes and is then dropped later because it has no title.
                FilenameFilter filter = new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        for (String format : SUPPORTED_VIDEO_FORMATS) {
                            if (filename.endsWith(format)) {
                                return true;
                            }
                        }
                        return false;
                    }
                };

                for (String path : folderArray) {
                    File folder = new File(path);
                    if (folder.exists() && folder.isDirectory()) {
                        String[] videos = folder.list(filter);
                        if (videos == null) videos = new String[0];
                        for (String file : videos) {
                            String title = "";
                            int pos = file.lastIndexOf(".");
                            if (pos > 0) {
                                title = file.substring(0, pos);
                            }

                            String filePath = folder.toString()
                                    + File.separator + file;

                            MediaInfo app = new MediaInfo(0, title, filePath, 0, 0, 0);
                            // There is one MediaStore query per file. A file whose title is not
                            // found keeps id 0.
                            int id = getId(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    title);

                            if (id != 0) {
                                app.id = id;
                            }
                            // Files without a title before the extension are left out of the
                            // result.
                            if (!title.equals(""))
                                apps.add(app);
                        }

                    }
                }
            }

        } else {
            Log.d(TAG, "Context null");
        }

        return apps;
    }

    /**
     * Does the same as getListOfAddedIncludeVideoFiles but for one folder given directly, with no
     * comma rule. It returns an empty list when the path is not a directory and null when the
     * context is null.
     */
    public ArrayList<MediaInfo> getListOfAddedIncludeVideoFilesByPath(Context c, String path) {

        ArrayList<MediaInfo> apps = null;
        if (c != null) {
            apps = new ArrayList<MediaInfo>();

            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    for (String format : SUPPORTED_VIDEO_FORMATS) {
                        if (filename.endsWith(format)) {
                            return true;
                        }
                    }
                    return false;
                }
            };

            File folder = new File(path);
            if (folder.exists() && folder.isDirectory()) {
                String[] videos = folder.list(filter);
                if (videos == null) videos = new String[0];
                for (String file : videos) {
                    String title = "";
                    int pos = file.lastIndexOf(".");
                    if (pos > 0) {
                        title = file.substring(0, pos);
                    }

                    String filePath = folder.toString() + File.separator
                            + file;

                    MediaInfo app = new MediaInfo(0, title, filePath, 0, 0, 0);
                    int id = getId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, title);

                    if (id != 0) {
                        app.id = id;
                    }
                    if (!title.equals(""))
                        apps.add(app);
                }

            }

        } else {
            Log.d(TAG, "Context null");
        }

        return apps;
    }

    /**
     * Lists the video files in one fixed camera folder path, using the same case-sensitive filter
     * and title lookup as the scans above. It returns null only when the context is null.
     */
    public ArrayList<MediaInfo> getVideosFromGallery(Context c) {
        ArrayList<MediaInfo> apps = new ArrayList<MediaInfo>();
        if (c != null) {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    for (String format : SUPPORTED_VIDEO_FORMATS) {
                        if (filename.endsWith(format)) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            // The path is fixed. If the folder is missing or is not a directory, the result is an
            // empty list.
            File folder = new File("/mnt/sdcard/DCIM/Camera");
            if (folder.exists() && folder.isDirectory()) {
                String[] videos = folder.list(filter);

                if (videos != null) {
                    for (String file : videos) {
                        String title = "";
                        int pos = file.lastIndexOf(".");
                        if (pos > 0) {
                            title = file.substring(0, pos);
                        }

                        String filePath = folder.toString() + File.separator
                                + file;

                        MediaInfo app = new MediaInfo(0, title, filePath, 0, 0, 0);
                        int id = getId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, title);

                        if (id != 0) {
                            app.id = id;
                        }
                        if (!title.equals(""))
                            apps.add(app);
                    }
                }
            }

        } else {
            Log.d(TAG, "Context null");
            return null;
        }

        return apps;
    }

    /**
     * Stores the list as it is, without changing categoryListLanguage, so the next
     * getYtbCategoryList call treats it as the list for the last language asked for.
     */
    public void setYtbCategoryList(ArrayList<YtbListItemNode> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Loads the category tree again only when none is cached or the language differs from the
     * cached one. Example: "en" loads, "en" again uses the cache, and "fr" loads again.
     */
    public ArrayList<YtbListItemNode> getYtbCategoryList(String language) {
        if (categoryList == null || !language.equals(categoryListLanguage)) {
            this.categoryListLanguage = language;
            categoryList = Utility.loadCategoryHierarchy(language, context.getApplicationContext());
        }
        return categoryList;
    }

    /**
     * Returns a fresh list that callers own. When rows exist it also refills mSavedMediaFiles with
     * the same entries. This method takes LOCK.
     */
    public ArrayList<MediaInfo> getAllVideos(Context c) {
        // If the database has no rows, mediaInfos comes back empty and mSavedMediaFiles keeps its
        // earlier contents.
        Cursor cursor = null;
        ArrayList<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();

        synchronized (LOCK) {
        try {
            dbAdapter.open();
            cursor = dbAdapter.fetchAllMedia();

            // Any failure, including a null dbAdapter, is caught below, and whatever rows were
            // read before it are returned.
            if (cursor != null && cursor.getCount() > 0) {
                int size = cursor.getCount();
                // The cache list is reused and cleared in place, so lists handed out earlier by
                // getSavedApplications also see the new rows.
                if (mSavedMediaFiles == null) {
                    mSavedMediaFiles = new ArrayList<MediaInfo>(size);
                }
                mSavedMediaFiles.clear();

                for (cursor.moveToFirst(); cursor.isAfterLast() == false; ) {
                    MediaInfo mi = new MediaInfo();
                    mi.rowId = cursor.getLong(0);
                    mi.id = cursor.getInt(1);
                    mi.path = cursor.getString(2);
                    mi.title = cursor.getString(3);
                    mi.mediaSize = cursor.getFloat(5);
                    mi.duration = cursor.getLong(4);
                    mi.dateModified = cursor.getLong(6);
                    mi.setMediaType(cursor.getInt(7));
                    mi.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
                    mi.categoryId = cursor.getLong(cursor.getColumnIndex("categoryId"));
                    mi.playlistId = cursor.getString(cursor.getColumnIndex("playlistId"));
                    mi.isSelected = true;
                    cursor.moveToNext();
                    // Each MediaInfo object is put into both lists, so changing an entry through
                    // the returned list also changes the cached one.
                    mediaInfos.add(mi);
                    mSavedMediaFiles.add(mi);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // After an exception the method still returns the rows built so far, and the cache
            // holds the same partial set.
            e.printStackTrace();
        }
        }


        return mediaInfos;

    }
}
