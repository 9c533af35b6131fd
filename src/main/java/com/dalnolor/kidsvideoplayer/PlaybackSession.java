/*
 * Keeps one shared, in-memory view of a video player's library: rows from the app's own VideoDao
 * store turned into MediaInfo objects, videos found through MediaStore and in user-chosen folders,
 * category entries, and the item currently playing. Callers get the session from getInstance,
 * which builds it from the first non-null Context. releaseInstance closes the store and drops the
 * session, so the next getInstance builds a fresh one. Some readers load lazily: getMediaList,
 * addMedia and the type filters fill mediaList only on first use, while getMediaListSafe,
 * getEntries and the paging queries reload from the store on every call. Most methods that read or
 * replace mediaList, cachedMedia or the library lists run inside synchronized(lock), but
 * loadAllMedia and a direct call to queryMediaList change those lists without it, and the category
 * methods never take the lock.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaybackSession {

        /**
         * Public static flags that nothing in this class reads or writes.
         */
        public static boolean includeVideosFlag = false;
        public static boolean excludeVideosFlag = false;

        /**
         * File name endings accepted by each folder scan's FilenameFilter; they are matched with
         * String.endsWith, so the match is case-sensitive.
         */
        private static final String[] videoExtensions;

    /**
     * Read once, when the class is initialised.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;


    /**
     * Store for saved videos and categories. It is opened before each query and set to null by
     * releaseInstance; after that the query methods on this object return null, empty or
     * previously cached results.
     */
    private VideoDao database;

    /**
     * Context given at construction; findMediaIdByTitle uses it for MediaStore lookups and
     * getCategoryItems uses its application context.
     */
    private Context context=null;

    // to lock different methods
    private final Object lock = new Object();
    /**
     * Category list built by loadEntries, rebuilt from the store on each getEntries call;
     * addCategory and removeCategory edit it in memory only.
     */
    private ArrayList entries = null;

    /**
     * Saved videos read from the store. loadMediaList refills the same list object, but the paging
     * queries and the empty or failing paths replace it with a new list, so a reference a caller
     * already holds may stop reflecting the session.
     */
    public ArrayList mediaList=null;

    /**
     * Result of queryMediaList, which unlike mediaList also carries each row's last playback
     * duration.
     */
    public ArrayList cachedMedia=null;



    /**
     * Caller-set selection; this class only stores and returns it.
     */
    private ArrayList selectedItems = null;

    /**
     * Static flag with a plain getter and setter; nothing in this class acts on it.
     */
    private static boolean loading=false;


    /**
     * The singleton, created by getInstance and cleared by releaseInstance.
     */
    private static PlaybackSession instance = null;

    // video files found on the device
    public List<MediaInfo> libraryFiles = null;

    // folders containing the video files found on the device
    private List<MediaInfo> libraryFolders = null;

    /**
     * Item set by setCurrentMedia and returned by getCurrentMedia.
     */
    private MediaInfo currentMedia = null;
    private int position;
    private boolean enabled = true;

    /**
     * Category list cached by getCategoryItems for the type held in categoryKey.
     */
    private ArrayList categoryItems = null;
    private String categoryKey = null;
    private static boolean debugEnabled=false;

    /**
     * No connection is opened here; each query method calls database.open() itself before reading.
     */
    public PlaybackSession(Context mContext) {
        database = new VideoDao(mContext);
        context=mContext;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void setLoading(boolean set) {
        loading = set;
    }

    static String[] getVideoExtensions() {
        return videoExtensions;
    }
    static
    {
        videoExtensions = new String[]{"3gp","mp4","mkv","ts"};
    }

    /**
     * Creates the session on the first call that passes a non-null Context; Contexts passed later
     * are ignored, and a null Context before the session exists yields null.
     */
    public static PlaybackSession getInstance(Context mContext) {
        if (instance == null && mContext != null) {
            instance = new PlaybackSession(mContext);
        }
        return instance;
    }

    /**
     * Each resource is released in its own try block so that one failure does not stop the rest.
     * Setting instance to null last makes the next getInstance construct a new session with a new
     * VideoDao.
     */
    protected static void releaseInstance() {

        if (instance != null) {
            if(instance.database!=null) {
                try {
                    instance.database.close();
                    instance.database=null;
                }catch (Exception ignored){}
            }
            if (instance.mediaList != null) {
                try {
                    instance.mediaList.clear();
                    instance.mediaList = null;
                }catch (Exception ignored){}
            }
            if (instance.libraryFiles != null) {
                try {
                    instance.libraryFiles.clear();
                    instance.libraryFiles = null;
                }catch (Exception ignored){}
            }
            if (instance.currentMedia != null) {
                instance.currentMedia = null;
            }
            instance = null;
        }
    }
    public static String trackingId = "UA-0000000-0";


    /**
     * Set to true by removeFromSaved; nothing in this class resets it.
     */
    public static boolean savedAppsChanged=false;

    public static boolean defaultEnabled = true;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean debugEnabled) {
        PlaybackSession.debugEnabled = debugEnabled;
    }

    /**
     * Looks up the MediaStore _ID of the video whose title equals title. The SQL selection narrows
     * the rows, then the loop re-checks each one with Java equals and stops at the first match.
     * Returns 0 when the resolver or cursor is null or nothing matches, and callers read 0 as no
     * id found.
     */
    private int findMediaIdByTitle(Uri Media, String title) {

        int id=0;
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
        String selection = MediaStore.Video.Media.TITLE+" == ?";
        ContentResolver cr=context.getContentResolver();
        if(cr==null)
        {
            Utility.logDebug("No Media Files found on Internal Storage",TAG);
            return 0;
        }
        // Rows come back in COLLATE UNICODE title order, so among several exact matches the first
        // in that order wins.
        Cursor cur = cr.query(Media, projection, selection, new String[]{title}, MediaStore.Video.Media.TITLE + " COLLATE UNICODE");

        if (cur == null) {
            return id;
        }
        if (cur.moveToFirst()) {
            do{
                // Columns follow the projection order: 0 is _ID and 1 is TITLE.
                if(cur.getString(1).equals(title)){
                    id=cur.getInt(0);
                    break;
                }
            }while(cur.moveToNext());
        }
        cur.close();
        return id;
    }


    /**
     * Scans the folders listed in the comma-separated keyMediaFolders preference and appends each
     * video file to libraryFiles, so libraryFiles must already exist; loadLibrary creates it
     * before calling this. Any exception is logged and ends the scan, keeping the files added so
     * far.
     */
    private void loadLibraryFolders(Context context) {
        String patharray[] = null;
        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String preferenceValue = prefs.getString("keyMediaFolders", null);

            // A value without a comma is treated as unset, so a single folder must be stored with
            // a trailing comma: "/sdcard/Movies," splits to the one path "/sdcard/Movies", because
            // split drops trailing empty strings.
            if(preferenceValue!=null){
                if (!preferenceValue.contains(",")){
                    preferenceValue=null;
                }
            }

            if (preferenceValue != null) {
                patharray = preferenceValue.split(",");

                // Accepts a name when it ends with any entry of getVideoExtensions.
                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        for (String extension : getVideoExtensions())
                        {
                            if(name.endsWith(extension))
                                return true;
                        }
                        return false;
                    }
                };
                // store all files in the folders
                for (String path : patharray) {

                    File directory = new File(path);

                    // Paths that do not exist or that name a file rather than a folder are passed
                    // over.
                    if (directory.exists() && directory.isDirectory()) {
                        String[] fileMatches = directory.list(filter);

                        for (String name : fileMatches) {
                        // The title is the part before the last dot: "clip.mp4" gives "clip",
                        // while a name with no dot, or whose only dot is its first character,
                        // keeps an empty title.
                        String title = "";
                        int extensionOffset = name.lastIndexOf(".");
                        if (extensionOffset > 0)
                            title = name.substring(0, extensionOffset);
                            String localPath = directory.toString() + File.separator + name;
                            // Folder files carry id 0 and zero size, date and duration, because
                            // their details do not come from MediaStore.
                            MediaInfo info = new MediaInfo(0, title, localPath, 0f, 0, 0);
                            // cache library files for later use
                            if (!this.libraryFiles.contains(info)) {
                                this.libraryFiles.add(info);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utility.logException("getListOfAddedLibraryVideoFiles", "GlobalDataHolder", e);
        }
    }

    /**
     * Rebuilds both library lists from scratch. New empty lists come first, then MediaStore
     * internal storage, then external storage, then the preference folders, which append to the
     * same libraryFiles. Replacing the lists here means results from an earlier scan are dropped
     * on each call.
     */
    private void loadLibrary(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);


        libraryFiles = new ArrayList<>();
        libraryFolders = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // load videos from memory
        Uri InternalMedia = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        loadMediaFromUri(context, InternalMedia);

        // load videos from external storage
        Uri ExternalMedia = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        loadMediaFromUri(context, ExternalMedia);
        loadLibraryFolders(context);
    }


    /**
     * Refills mediaList with every row of getAllVideosCursor, reusing the existing list object
     * when there is one. An empty result or an exception replaces it with a new empty list, and
     * the finally block guarantees it is non-null afterwards. When database is null nothing
     * happens. Unlike the paging queries, it keeps CHANNEL items.
     */
    private void loadMediaList() {
        if(database!=null) {


            Cursor cursor = null;
            try {
                // open is called before every query, so the store may have been closed in between.
                database.open();
                cursor = database.getAllVideosCursor();
                if (cursor != null && cursor.getCount() > 0) {
                    int count = cursor.getCount();
                    if (mediaList == null) {
                        mediaList = new ArrayList(count);
                    }
                    mediaList.clear();

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        MediaInfo info = new MediaInfo();
                        info.rowId = (cursor.getLong(cursor.getColumnIndex("_id")));
                        info.id = (cursor.getInt(cursor.getColumnIndex("media_id")));
                        info.path = (cursor.getString(cursor.getColumnIndex("path")));
                        info.title = (cursor.getString(cursor.getColumnIndex("title")));
                        info.mediaSize = (cursor.getFloat(cursor.getColumnIndex("media_size")));
                        info.duration = (cursor.getLong(cursor.getColumnIndex("duration")));
                        info.dateModified = (cursor.getLong(cursor.getColumnIndex("date_modified")));
                        info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                        info.thumbnailUrl = (cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                        info.categoryId = (cursor.getLong(cursor.getColumnIndex("categoryId")));
                        info.playlistId = (cursor.getString(cursor.getColumnIndex("playlistId")));
                        // Every item loaded from the store starts selected.
                        info.isSelected = true;

                        cursor.moveToNext();
                        mediaList.add(info);
                    }
                } else {
                    mediaList = new ArrayList(0);
                }
            } catch (Exception ignored) {
                mediaList = new ArrayList(0);
            } finally {
                if (mediaList == null) {
                    mediaList = new ArrayList();
                }
                if (cursor != null)
                    cursor.close();
            }
        }
    }
    //pagination implementation
    private ArrayList queryMediaInCategory(long categoryId, int startRange, int endRange) {
        // Returns one page of a category's rows, positions startRange through endRange inclusive:
        // 0 and 9 read up to ten rows. CHANNEL items are read but dropped, so a page can hold
        // fewer items than its range. The page also replaces mediaList. A startRange past the end
        // leaves the cursor after the last row and gives an empty list, as does any exception; a
        // null database gives null.
        if(database!=null) {


            Cursor cursor = null;
            try {
                database.open();
                cursor = database.getVideosByCategory(categoryId);
                if (cursor != null && cursor.getCount() > 0) {
                    int count = cursor.getCount();


                    ArrayList mediaList = new ArrayList(count);
                    mediaList.clear();

                    // moveToPosition jumps straight to the first row of the page without reading
                    // the rows before it.
                    cursor.moveToPosition(startRange);
                    while (!cursor.isAfterLast() && cursor.getPosition() <=endRange) {
                        MediaInfo info = new MediaInfo();
                        info.rowId = (cursor.getLong(cursor.getColumnIndex("_id")));
                        info.id = (cursor.getInt(cursor.getColumnIndex("media_id")));
                        info.path = (cursor.getString(cursor.getColumnIndex("path")));
                        info.title = (cursor.getString(cursor.getColumnIndex("title")));
                        info.mediaSize = (cursor.getFloat(cursor.getColumnIndex("media_size")));
                        info.duration = (cursor.getLong(cursor.getColumnIndex("duration")));
                        info.dateModified = (cursor.getLong(cursor.getColumnIndex("date_modified")));
                        info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                        info.thumbnailUrl = (cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                        info.categoryId = (cursor.getLong(cursor.getColumnIndex("categoryId")));
                        info.playlistId = (cursor.getString(cursor.getColumnIndex("playlistId")));
                        info.isSelected = true;

                        if (info.getMediaType() != MediaInfo.MediaType.CHANNEL) {
                            mediaList.add(info);
                        }
                        cursor.moveToNext();
                    }


                    // The shared mediaList now holds only this page, not the whole category.
                    return this.mediaList = mediaList;



                } else {
                    return this.mediaList = new ArrayList(0);
                }
            } catch (Exception ignored) {
                return this.mediaList = new ArrayList(0);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        return null;
    }
    //pagination implementation
    private ArrayList queryMediaRange(int startRange, int endRange) {
        // Same paging as queryMediaInCategory, over all saved videos: the range is inclusive at
        // both ends, CHANNEL items are dropped, and the page replaces mediaList.
        if(database!=null) {


            Cursor cursor = null;
            try {
                database.open();
                cursor = database.getAllVideosCursor();
                if (cursor != null && cursor.getCount() > 0) {
                    int count = cursor.getCount();


                    ArrayList a_mediaList = new ArrayList(count);
                    a_mediaList.clear();

                    cursor.moveToPosition(startRange);
                    while (!cursor.isAfterLast()&&cursor.getPosition() <=endRange) {
                        MediaInfo info = new MediaInfo();
                        info.rowId = (cursor.getLong(cursor.getColumnIndex("_id")));
                        info.id = (cursor.getInt(cursor.getColumnIndex("media_id")));
                        info.path = (cursor.getString(cursor.getColumnIndex("path")));
                        info.title = (cursor.getString(cursor.getColumnIndex("title")));
                        info.mediaSize = (cursor.getFloat(cursor.getColumnIndex("media_size")));
                        info.duration = (cursor.getLong(cursor.getColumnIndex("duration")));
                        info.dateModified = (cursor.getLong(cursor.getColumnIndex("date_modified")));
                        info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                        info.thumbnailUrl = (cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                        info.categoryId = (cursor.getLong(cursor.getColumnIndex("categoryId")));
                        info.playlistId = (cursor.getString(cursor.getColumnIndex("playlistId")));
                        info.isSelected = true;

                        cursor.moveToNext();
                        if (info.getMediaType() != MediaInfo.MediaType.CHANNEL) {
                            a_mediaList.add(info);
                        }
                    }

                    return this.mediaList = a_mediaList;
                } else {
                    return this.mediaList = new ArrayList(0);
                }
            } catch (Exception ignored) {
                return this.mediaList = new ArrayList(0);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }return null;
    }

    /**
     * Adds to libraryFiles each MediaStore video with a non-empty title whose file still exists,
     * and adds its parent folder to libraryFolders. Columns are read by position in projection
     * order. A null resolver or cursor leaves both lists unchanged.
     */
    private void loadMediaFromUri(Context context, Uri Media) {
        String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};
        String selection = MediaStore.Video.Media.TITLE+" != ''";
        ContentResolver cr=context.getContentResolver();
        if(cr==null)
        {
            Utility.logDebug("No Media Files found on Internal Storage",TAG);
            return;
        }
        Cursor cur = cr.query(Media, projection, selection, null, MediaStore.Video.Media.TITLE + " COLLATE UNICODE");

        if (cur == null) {
            return;
        }
        if (cur.moveToFirst()) {
            do{
                MediaInfo info = new MediaInfo(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getLong(3),cur.getLong(4),cur.getLong(5));
                File video = new File(info.path);
                // Rows whose DATA path no longer exists on disk are skipped.
                if(video.exists()){
                    libraryFiles.add(info);
                    // For "/storage/emulated/0/Movies/a.mp4", dirPath is
                    // "/storage/emulated/0/Movies" and dirName is "Movies"; the folder entry gets
                    // id -1 and the extra true argument.
                    String dirPath=info.path.substring(0,info.path.lastIndexOf('/'));
                    String dirName=dirPath.substring(dirPath.lastIndexOf('/')+1);
                    MediaInfo minfo = new MediaInfo(-1,dirName,dirPath,0f,0,0,true);
                    // contains keeps a folder with many videos from being listed more than once,
                    // as far as MediaInfo equality treats the folder entries as equal.
                    if (!libraryFolders.contains(minfo)) {
                        libraryFolders.add(minfo);
                    }
                }

            }while(cur.moveToNext());
        }
        cur.close();
    }


    /**
     * Queries the given Uri with this app's own column names plus TITLE for the filter and sort,
     * and returns the first row as a MediaInfo. It returns null when the resolver or cursor is
     * null or no row matches.
     */
    public static MediaInfo queryFirstMedia(Context context, Uri Media) {
        String[] projection = {"_id", "media_id", "path", "title", "duration", "media_size", "date_modified", "media_type", "thumbnail_url",
                "categoryId", "playlistId"};
        String selection = MediaStore.Video.Media.TITLE + " != ''";
        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            Utility.logDebug("No Media Files found on Internal Storage", TAG);
            return null;
        }
        Cursor cur = cr.query(Media, projection, selection, null, MediaStore.Video.Media.TITLE + " COLLATE UNICODE");
        if (cur == null) {
            return null;
        }
        MediaInfo info = null;
        // moveToNext from the cursor's starting position lands on the first row.
        if (cur.moveToNext()) {
            info = new MediaInfo();
            info.rowId = (cur.getLong(cur.getColumnIndex("_id")));
            info.id = (cur.getInt(cur.getColumnIndex("media_id")));
            info.path = (cur.getString(cur.getColumnIndex("path")));
            info.title = (cur.getString(cur.getColumnIndex("title")));
            info.mediaSize = (cur.getFloat(cur.getColumnIndex("media_size")));
            info.duration = (cur.getLong(cur.getColumnIndex("duration")));
            info.dateModified = (cur.getLong(cur.getColumnIndex("date_modified")));
            info.setMediaType(cur.getInt(cur.getColumnIndex("media_type")));
            info.thumbnailUrl = (cur.getString(cur.getColumnIndex("thumbnail_url")));
            info.categoryId = (cur.getLong(cur.getColumnIndex("categoryId")));
            info.playlistId = (cur.getString(cur.getColumnIndex("playlistId")));
            info.isSelected = true;
        }
        cur.close();

        return info;
    }

    /**
     * Turns a cache file into a content URI through FileProvider with a fixed authority, grants
     * another package read and write access to it, and returns the URI as a string.
     */
    private String getFileUri(File file, Context context) {
        Uri fileProvider= FileProvider.getUriForFile(context, "com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider.fileprovider", file);

        context.grantUriPermission("com.dalnolor.kidsplace",fileProvider, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return fileProvider.toString();
    }

    /**
     * Locked entry point to queryMediaList; a direct call to queryMediaList runs without the lock.
     */
    public ArrayList getCachedMedia(boolean refresh) {
        synchronized (lock) {
            return queryMediaList(refresh);
        }
    }

    /**
     * Lists the video files in the camera folder as MediaInfo items, taking the MediaStore id when
     * a video with the same title exists. Files with an empty title are skipped. Returns null for
     * a null Context, otherwise a list that is empty when the folder is absent or unreadable.
     */
    public ArrayList scanCameraFolder(Context context) {

        ArrayList<MediaInfo> libFiles = new ArrayList<>();

        if(context!=null) {

            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    for (String extension : getVideoExtensions())
                    {
                        if(name.endsWith(extension))
                            return true;
                    }
                    return false;
                }
            };

            String path = "/mnt/sdcard/DCIM/Camera";
            // From API level 30 the emulated-storage path is used instead of the older mount path.
            if (android.os.Build.VERSION.SDK_INT>=30){
                path = "/storage/emulated/0/DCIM/Camera";
            }


            File directory = new File(path);

            if (directory.exists() && directory.isDirectory()) {
                String[] fileMatches = directory.list(filter);
                // File.list returns null on an I/O error, so it is checked before looping.
                if(fileMatches!=null) {
                    for (String name : fileMatches) {
                        String title = "";
                        int extensionOffset = name.lastIndexOf(".");
                        if (extensionOffset > 0)
                            title = name.substring(0, extensionOffset);
                        String localPath = directory.toString() + File.separator + name;
                        MediaInfo info = new MediaInfo(0, title, localPath, 0f, 0, 0);

                        // use the MediaStore id of the video with the same title, if any
                        int id = findMediaIdByTitle(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, title);
                        if (id != 0) {
                            info.id = id;
                        }
                        // Names such as ".mp4" produce an empty title and are left out.
                        if(!title.equals("")){
                            libFiles.add(info);
                        }
                    }
                }
            }
        }else{

            Log.d("GlobalDataHolder","Context null");

            return null;

        }
        return libFiles;
    }


    /**
     * Caches categories for one type at a time. A call with the same type reuses the list; a
     * different type reloads through Utility.loadCategories and replaces the cache. type must be
     * non-null, since equals is called on it.
     */
    public  ArrayList getCategoryItems(String type) {

        if (this.categoryItems == null || !type.equals(categoryKey)) {
            this.categoryKey=type;

            this.categoryItems = Utility.loadCategories(type,context.getApplicationContext());
        }
        return this.categoryItems;
    }
    /**
     * Fills cachedMedia from getVideosWithRecent(refresh), reading rp_last_duration into
     * last_duration as well as the usual columns. The existing list is cleared and reused; an
     * empty result or an exception gives a new empty list. With a null database it returns
     * whatever cachedMedia held before, possibly null.
     */
    public ArrayList queryMediaList(boolean refresh) {
        if(database!=null) {


            Cursor cursor = null;
            try {
                database.open();
                cursor = database.getVideosWithRecent(refresh);
                if (cursor != null && cursor.getCount() > 0) {
                    int count = cursor.getCount();
                    if (this.cachedMedia == null) {
                        this.cachedMedia = new ArrayList(count);
                    }
                    this.cachedMedia.clear();

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        MediaInfo info = new MediaInfo();
                        info.rowId = (cursor.getLong(cursor.getColumnIndex("_id")));
                        info.id = (cursor.getInt(cursor.getColumnIndex("media_id")));
                        info.path = (cursor.getString(cursor.getColumnIndex("path")));
                        info.title = (cursor.getString(cursor.getColumnIndex("title")));
                        info.mediaSize = (cursor.getFloat(cursor.getColumnIndex("media_size")));
                        info.duration = (cursor.getLong(cursor.getColumnIndex("duration")));
                        info.dateModified = (cursor.getLong(cursor.getColumnIndex("date_modified")));
                        info.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
                        info.thumbnailUrl = (cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                        info.categoryId = (cursor.getLong(cursor.getColumnIndex("categoryId")));
                        info.playlistId = (cursor.getString(cursor.getColumnIndex("playlistId")));
                        info.last_duration = (cursor.getInt(cursor.getColumnIndex("rp_last_duration")));
                        info.isSelected = true;

                        cursor.moveToNext();
                        this.cachedMedia.add(info);
                    }
                } else {
                    this.cachedMedia = new ArrayList(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.cachedMedia = new ArrayList(0);
            } finally {
                if (this.cachedMedia == null) {
                    this.cachedMedia = new ArrayList();
                }
                if (cursor != null)
                    cursor.close();
            }
        }
        return this.cachedMedia;
    }

    /**
     * Reloads mediaList from the store on every call, whereas getMediaList loads it only once.
     */
    public ArrayList getMediaListSafe() {
        synchronized (lock) {
            loadMediaList();
            return mediaList;
        }
    }
    /**
     * The static flag is set before taking the lock, whether or not anything is removed. Removal
     * goes by MediaInfo equality and changes only the in-memory list, so the next reload rebuilds
     * mediaList from the store.
     */
    public void removeFromSaved(MediaInfo mInfo) {
        savedAppsChanged=true;
        synchronized (lock) {

            if (mediaList != null && mInfo != null) {
                try {
                    if (mediaList.contains(mInfo))
                        mediaList.remove(mInfo);
                } catch (Exception e) {
                    Utility.logException("removeFromSavedAppsList", TAG, e);
                }
            }

        }
    }

    /**
     * Plain setter for currentMedia; nothing here checks the item against mediaList.
     */
    public void setCurrentMedia(MediaInfo current) {
        currentMedia = current;
    }


    protected void setPosition(int pos) {
        position = pos;
    }


    protected void setEnabled(boolean en) {
        enabled = en;
    }

    public void setSelectedItems(ArrayList appsSelected) {
        this.selectedItems = appsSelected;
    }

    public void setCategoryItems(ArrayList categoryItems) {
        this.categoryItems = categoryItems;
    }

    private static final String TAG = "GlobalDataHolder";

    /**
     * Saves a 720 by 720 scaled copy of the bitmap in the cache directory's thumbnails folder and
     * returns a content URI for it, or null if writing fails. An existing file with the same name
     * is returned without writing, so a new image under that name does not replace it.
     */
    public String saveThumbnail(Context context, Bitmap im, String fName) {
        // Scaling happens before the exists check, so it runs even when the cached file is
        // returned.
        Bitmap image = Bitmap.createScaledBitmap(im, 720, 720, false);

        ContextWrapper cw = new ContextWrapper(context);
        File path = new File(cw.getCacheDir(), "/thumbnails/");
        if (!path.exists())
            path.mkdir();

        // Strips the last extension: "clip.mp4" becomes "clip" and "a.b.mkv" becomes "a.b"; a name
        // without a dot is kept as is.
        fName = fName.replaceFirst("[.][^.]+$", "");
        File mypath = new File(path, fName + ".jpg");
        //Create a new file, specifying the path, and the filename
        //which we want to save the file as.
        if (mypath.exists()) {
            return getFileUri(mypath, context);
        }
        FileOutputStream fos = null;
        boolean saved = false;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            saved = image.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                saved = false;
                e.printStackTrace();
            }
        }
        // A failed compress or close deletes the partial file, so a later call does not reuse it
        // through the exists check.
        if (!saved) {
            mypath.delete();
            return null;
        }

        return getFileUri(mypath, context);
    }

    /**
     * Rebuilds entries from the store, dropping in-memory edits.
     */
    public void reloadEntries() {
        loadEntries();
    }

    /**
     * Loads entries if they were never loaded, then appends item unless an equal one is present.
     * The change stays in memory; getEntries reloads from the store and discards it. Exceptions
     * are swallowed.
     */
    public void addCategory(CategoryItem item) {
        try {

            if (entries == null) {
                loadEntries();
            }
            if (entries != null && item != null) {
                if (!entries.contains(item)) {
                    entries.add(item);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same lazy load as addCategory; ArrayList.remove takes out only the first equal item, and
     * only in memory.
     */
    public void removeCategory(CategoryItem item) {
        try {
            if (entries == null) {
                loadEntries();
            }
            if (entries != null && item != null) {
                entries.remove(item);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Under the lock, loads mediaList if it was never loaded, then appends item unless an equal
     * one is present. A later getMediaListSafe or paging call replaces the list and drops the
     * addition.
     */
    public void addMedia(MediaInfo item) {
        synchronized (lock) {
            try {

                if (mediaList == null) {
                    loadMediaList();
                }
                if (mediaList != null && item != null) {
                    if (!mediaList.contains(item)) {
                        mediaList.add(item);
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Rebuilds entries from getCategoryCursor, where column 0 is the id, column 1 the name and
     * column 2 a flag that means true when it is 1. An empty result or any exception, including
     * one from a null database, leaves entries as a new empty list. It does not take the lock.
     */
    private void loadEntries() {
        Cursor cursor = null;
        try {
            database.open();
            cursor = database.getCategoryCursor();

            if (cursor != null && cursor.getCount() > 0) {
                if (entries == null) {
                    entries = new ArrayList();
                }
                entries.clear();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CategoryItem info = new CategoryItem(cursor.getLong(0), cursor.getString(1), (cursor.getInt(2) == 1));
                    cursor.moveToNext();
                    entries.add(info);
                }
            } else {
                entries = new ArrayList();
            }
        } catch (Exception e) {
            entries = new ArrayList();
        } finally {
            if (entries == null) {
                entries = new ArrayList();
            }
            if (cursor != null)
                cursor.close();


        }
    }

    /**
     * The caller owns the returned cursor and must close it; null is returned when database is
     * null.
     */
    public Cursor getCursorForId(long id) {
        if(database!=null) {
            database.open();
        }else{
            return null;
        }
        // -3 stands for all videos
        if (id == -3L) {
            return database.getAllVideosCursor();
        } else {
            return database.getVideosByCategory(id);
        }
    }
    /**
     * Reads all saved videos into a new list and also refills mediaList with the same objects,
     * without taking the lock. On an exception the returned list holds the rows read before it; a
     * null database makes open throw, which is caught, so an empty list is returned.
     */
    public ArrayList loadAllMedia(Context context) {
        ArrayList allMedia = new ArrayList();
        Cursor cursor=null;
        try {
            database.open();
            cursor = database.getAllVideosCursor();
            if(cursor!=null && cursor.getCount()>0) {
                int count=cursor.getCount();
                if(mediaList==null){
                    mediaList= new ArrayList(count);
                }
                mediaList.clear();

                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {

                    MediaInfo info = new MediaInfo();
                    info.rowId = (cursor.getLong(cursor.getColumnIndex("_id")));
                    info.id = (cursor.getInt(cursor.getColumnIndex("media_id")));
                    info.path = (cursor.getString(cursor.getColumnIndex("path")));
                    info.title = (cursor.getString(cursor.getColumnIndex("title")));
                    info.mediaSize = (cursor.getFloat(cursor.getColumnIndex("media_size")));
                    info.duration = (cursor.getLong(cursor.getColumnIndex("duration")));
                    info.dateModified = (cursor.getLong(cursor.getColumnIndex("date_modified")));
                    info.setMediaType( cursor.getInt(cursor.getColumnIndex("media_type")));
                    info.thumbnailUrl=(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                    info.categoryId=(cursor.getLong(cursor.getColumnIndex("categoryId")));
                    info.playlistId=(cursor.getString(cursor.getColumnIndex("playlistId")));
                    info.isSelected=true;

                    cursor.moveToNext();
                    allMedia.add(info);
                    mediaList.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }finally {
            if(cursor!=null)
                cursor.close();
        }

        return allMedia;
    }



    /**
     * Maps the row from getVideoById into a MediaInfo, or returns null when there is no row, the
     * database is null or reading fails.
     */
    public MediaInfo getMediaById(long id) {

        MediaInfo info=null;
        if(database!=null) {
            Cursor cursor=null;

            try {
                database.open();
                cursor = database.getVideoById(id);


                if (cursor != null && cursor.getCount() > 0) {

                    info = new MediaInfo();
                    info.rowId = (cursor.getLong(cursor.getColumnIndex("_id")));
                    info.id = (cursor.getInt(cursor.getColumnIndex("media_id")));
                    info.path = (cursor.getString(cursor.getColumnIndex("path")));
                    info.title = (cursor.getString(cursor.getColumnIndex("title")));
                    info.mediaSize=(cursor.getFloat(cursor.getColumnIndex("media_size")));
                    info.duration = (cursor.getLong(cursor.getColumnIndex("duration")));
                    info.dateModified = (cursor.getLong(cursor.getColumnIndex("date_modified")));
                    info.setMediaType( cursor.getInt(cursor.getColumnIndex("media_type")));
                    info.thumbnailUrl=(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                    info.categoryId=(cursor.getLong(cursor.getColumnIndex("categoryId")));
                    info.playlistId=(cursor.getString(cursor.getColumnIndex("playlistId")));

                    info.isSelected=true;
                }

            } catch (Exception ignored) {

            }finally {
                if(cursor!=null)
                    cursor.close();
            }

        }
        return info;
    }

    /**
     * Same mapping as getMediaById, for the row from getVideoByPath.
     */
    public MediaInfo getMediaByPath(String path) {

        MediaInfo info=null;
        if(database!=null) {
            Cursor cursor=null;

            try {
                database.open();
                cursor = database.getVideoByPath(path);


                if (cursor != null && cursor.getCount() > 0) {

                    info = new MediaInfo();
                    info.rowId = (cursor.getLong(cursor.getColumnIndex("_id")));
                    info.id = (cursor.getInt(cursor.getColumnIndex("media_id")));
                    info.path = (cursor.getString(cursor.getColumnIndex("path")));
                    info.title = (cursor.getString(cursor.getColumnIndex("title")));
                    info.mediaSize=(cursor.getFloat(cursor.getColumnIndex("media_size")));
                    info.duration = (cursor.getLong(cursor.getColumnIndex("duration")));
                    info.dateModified = (cursor.getLong(cursor.getColumnIndex("date_modified")));
                    info.setMediaType( cursor.getInt(cursor.getColumnIndex("media_type")));
                    info.thumbnailUrl=(cursor.getString(cursor.getColumnIndex("thumbnail_url")));
                    info.categoryId=(cursor.getLong(cursor.getColumnIndex("categoryId")));
                    info.playlistId=(cursor.getString(cursor.getColumnIndex("playlistId")));

                    info.isSelected=true;
                }

            } catch (Exception ignored) {

            }finally {
                if(cursor!=null)
                    cursor.close();
            }

        }
        return info;
    }

    /**
     * Loads the library when the folder list is missing or empty, so a device with no videos
     * rescans on every call; loadLibrary also replaces libraryFiles.
     */
    public List getLibraryFolders(Context context) {
        synchronized (lock) {

            if (libraryFolders == null || libraryFolders.size() == 0) {
                loadLibrary(context);
            }
            return libraryFolders;
        }
    }
    public Context getContext(){
        return context;
    }
    public MediaInfo getCurrentMedia() {
        return currentMedia;
    }



    public VideoDao getDatabase() {
        return database;
    }

    /**
     * Loads only when libraryFiles is null, so an empty result is kept; the shared list itself is
     * returned.
     */
    public List getLibraryFiles(Context context) {
        synchronized (lock) {

            if (libraryFiles == null) {
                loadLibrary(context);
                for (MediaInfo info : libraryFiles) {

                }
            }
            return libraryFiles;
        }
    }

    /**
     * Same scan as scanCameraFolder, but over the folders listed in keyMediaFoldersInclude. The
     * value needs at least one comma, for example "/sdcard/Kids," for a single folder. Folders
     * that are missing, not directories or unreadable are skipped, and a null Context gives null.
     */
    public ArrayList loadIncludedFolders(Context context){
        ArrayList<MediaInfo> libFiles = new ArrayList<>();
        if(context!=null) {
            String patharray[] = null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String preferenceValue = prefs.getString("keyMediaFoldersInclude" , null);


            if (preferenceValue != null) {

                if (!preferenceValue.contains(",")){
                    preferenceValue=null;
                }
            }

            if (preferenceValue != null) {
                patharray = preferenceValue.split(",");

                FilenameFilter filter = new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        for (String extension : getVideoExtensions())
                        {
                            if(name.endsWith(extension))
                                return true;
                        }
                        return false;
                    }
                };

                for (String path : patharray) {

                    File directory = new File(path);

                    if (directory.exists() && directory.isDirectory()) {
                        String[] fileMatches = directory.list(filter);
                        if (fileMatches == null) continue;

                        for (String name : fileMatches) {
                            String title = "";
                            int extensionOffset = name.lastIndexOf(".");
                            if (extensionOffset > 0)
                                title = name.substring(0, extensionOffset);
                            String localPath = directory.toString() + File.separator + name;
                            MediaInfo info = new MediaInfo(0, title, localPath, 0f, 0, 0);

                            // use the MediaStore id of the video with the same title, if any
                            int id = findMediaIdByTitle(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, title);
                            if (id != 0) {
                                info.id = id;
                            }
                            if(!title.equals("")){
                                libFiles.add(info);
                            }
                        }
                    }
                }
            }
        }else{
            Log.d("GlobalDataHolder","Context null");
            return null;
        }
        return libFiles;
    }

    public ArrayList getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * Loads only on first use and returns the shared list itself, which paging queries and reloads
     * may later replace.
     */
    public ArrayList getMediaList() {
        synchronized (lock) {
            if (mediaList == null) {
                loadMediaList();
            }
            return mediaList;
        }
    }
    //pagination implementation
    public ArrayList queryMediaRangeFor(long id, int startRange, int endRange) {
        // Chooses all-videos or category paging under the lock; both replace mediaList with the
        // page.
        synchronized (lock) {
            // -3 stands for all videos
            if (id == -3L) {
                return queryMediaRange(startRange,endRange);
            } else
                return queryMediaInCategory(id,startRange,endRange);
        }
    }


    /**
     * Reloads from the store on every call, so edits made by addCategory and removeCategory are
     * discarded.
     */
    public ArrayList getEntries() {
        loadEntries();
        return this.entries;
    }



    /**
     * Copies the TEATIME items of mediaList into a new list, loading mediaList first if needed;
     * the scan runs under the lock, and the result is separate from mediaList.
     */
    public ArrayList getTeatimeItems() {
        ArrayList mediaList1 = new ArrayList();
        synchronized (lock) {
            if (mediaList == null) {
                loadMediaList();
            }
            if (mediaList != null && mediaList.size() > 0) {
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaInfo info = ((MediaInfo) mediaList.get(i));
                    if (info.getMediaType().equals(MediaInfo.MediaType.TEATIME)) {
                        mediaList1.add(info);
                    }
                }
            }
        }
return mediaList1;


    }

    /**
     * Same filter as getTeatimeItems for any type, compared with equals.
     */
    public ArrayList getItemsByType(MediaInfo.MediaType videos) {
        ArrayList mediaList1 = new ArrayList();
        synchronized (lock) {
            if (mediaList == null) {
                loadMediaList();
            }
            if (mediaList != null && mediaList.size() > 0) {
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaInfo info = ((MediaInfo) mediaList.get(i));
                    if (info.getMediaType().equals(videos)) {
                        mediaList1.add(info);
                    }
                }
            }
        }
        return mediaList1;

    }

    /**
     * Keeps items whose type is INTERNET or YOUTUBE, into a new list built under the lock.
     */
    protected ArrayList getStreamingItems() {
        ArrayList mediaList1 = new ArrayList();
        synchronized (lock) {
            if (mediaList == null) {
                loadMediaList();
            }
            if (mediaList != null && mediaList.size() > 0) {
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaInfo info = ((MediaInfo) mediaList.get(i));
                    if (info.getMediaType() == MediaInfo.MediaType.INTERNET || info.getMediaType() == MediaInfo.MediaType.YOUTUBE) {
                        mediaList1.add(info);
                    }
                }
            }
        }
        return mediaList1;

    }
}
