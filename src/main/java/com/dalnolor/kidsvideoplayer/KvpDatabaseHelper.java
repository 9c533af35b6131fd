/*
 * Manages the SQLite database "kidsplace_mediaplayer" at schema version 10, with tables for
 * videos, categories and recently played entries. The query methods wrap SQLiteQueryBuilder,
 * adding an optional _id filter and a default sort order. An upgrade first copies the database
 * file to the cache directory, drops every table with referencing tables first, and recreates the
 * schema. It then copies rows back from the copy, column by column wherever a name still exists,
 * deletes the copy and runs per-version steps. The step for version 9 starts a background sync
 * that merges channel rows into the stored sync list, fetches each channel's videos from the
 * YouTube Data API, inserts the unseen ones through VideoDao and broadcasts completion.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.base.Joiner;
import com.dalnolor.kidsvideoplayer.managevideos.YouTubeSyncService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import youtube.VideoUrls;

public class KvpDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static, so it is shared by every helper in the process: a second onUpgrade entered while one
     * is running fails compareAndSet and returns without doing anything.
     */
    private static final AtomicBoolean upgrading = new AtomicBoolean(false);
    private Context context;
    private int version;

    public KvpDatabaseHelper(Context context) {
        // Passing version 10 makes SQLiteOpenHelper call onCreate for a new file, or onUpgrade for
        // a file stored at a lower version.
        super(context, "kidsplace_mediaplayer", null, 10);
        this.context = context;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
    }

    /**
     * With an id, "_id = ?" becomes the first clause and the id the first argument, so
     * placeholders stay aligned: id "7", selection "title = ?", args {"x"} gives "(_id = ?) AND
     * (title = ?)" with {"7", "x"}.
     */
    public Cursor queryTable(String id, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder, String tableName) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);
        if (id != null) {
            selection = andSelection("_id = ?", selection);
            selectionArgs = prependArg(id, selectionArgs);
        }
        // A null sort order falls back to ordering by _id.
        if (sortOrder == null || sortOrder == "") {
            sortOrder = "_id";
        }
        // The returned cursor is left open, and the caller is responsible for closing it.
        final SQLiteDatabase db = getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        return c;
    }

    /**
     * Same filtering and default ordering as queryTable, fixed to the category table.
     */
    public Cursor queryCategories(String id, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("kp_videos_category");
        if (id != null) {
            selection = andSelection("_id = ?", selection);
            selectionArgs = prependArg(id, selectionArgs);
        }
        if (sortOrder == null || sortOrder == "") {
            sortOrder = "_id";
        }
        final SQLiteDatabase db = getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        return c;
    }

    private static String andSelection(String selection,
                                       String additionalSelection) {
        // A null or blank extra clause leaves the base selection unchanged, so no empty "AND ()"
        // is produced.
        if (additionalSelection == null || additionalSelection.trim().isEmpty())
            return selection;
        return "(" + selection + ") AND (" + additionalSelection + ")";
    }

    /**
     * The id goes first because the "_id = ?" clause is always placed first by andSelection.
     */
    private static String[] prependArg(String arg, String[] args) {
        if (args == null || args.length == 0)
            return new String[]{arg};
        String[] ret = new String[args.length + 1];
        ret[0] = arg;
        System.arraycopy(args, 0, ret, 1, args.length);
        return ret;
    }

    /**
     * Builds the three tables, the built-in Home category and a trigger that trims the recently
     * played table. After each insert the trigger finds the 16th newest _id and deletes it and
     * every older one. For example, after ids 1 to 16 it deletes id 1, leaving 15. With 15 or
     * fewer rows the subquery yields NULL, the comparison is never true, and nothing is deleted.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create main videos table
        db.execSQL("create table if not exists kp_videos ("
                + "_id integer primary key autoincrement, "
                + "media_id integer, "
                + "path text not null, "
                + "title text not null, "
                + "media_size float,  "
                + "duration integer, "
                + "date_modified integer, "
                + "active integer not null,"
                + "media_type integer,"
                + "thumbnail_url text ,"
                + "categoryId integer DEFAULT -2, "
                + "playlistId TEXT);");

        // Create videos category table
        db.execSQL("create table if not exists kp_videos_category ("
                + "_id integer primary key autoincrement, "
                + "name text, "
                + "user_created integer default 1);");

        //Insert the Default category like "Home"
        ContentValues contentValues = new ContentValues();
        // Home gets _id -2 to match the DEFAULT -2 of categoryId and rp_categoryId, so rows saved
        // without a category point at it; user_created 0 marks it as built in.
        contentValues.put("_id", -2L);
        contentValues.put("name", "Home");
        contentValues.put("user_created", "0");
        // "name" is passed as the null column hack for insert, though this row sets every column.
        db.insert("kp_videos_category", "name", contentValues);

        //Create the recently played table
        db.execSQL("create table if not exists kp_recently_played ("
                + "_id integer primary key autoincrement, "
                + "rp_media_id integer, "
                + "rp_path text not null, "
                + "rp_title text not null, "
                + "rp_media_size float,  "
                + "rp_duration integer, "
                + "rp_date_modified integer, "
                + "rp_active integer not null,"
                + "rp_media_type integer,"
                + "rp_last_duration integer,"
                + "rp_thumbnail_url text ,"
                + "rp_categoryId integer DEFAULT -2, "
                + "rp_playlistId TEXT, "
                + "rp_video_id integer not null, CONSTRAINT fk FOREIGN KEY ("
                + "rp_video_id"
                + ") REFERENCES "
                + "kp_videos"
                + "(_id"
                + ") ON DELETE CASCADE);");

        //Create a trigger to limit the results
        db.execSQL("CREATE TRIGGER IF NOT EXISTS delete_older AFTER INSERT ON "
                + "kp_recently_played"
                + " BEGIN DELETE FROM "
                + "kp_recently_played"
                + " WHERE _id <= "
                + "(SELECT _id FROM "
                + "kp_recently_played"
                + " ORDER BY _id"
                + " DESC LIMIT 1 OFFSET 15);" + "END");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Foreign key enforcement is turned off on every open, so the ON DELETE CASCADE on
        // rp_video_id is not applied while this connection is in use.
        db.execSQL("PRAGMA foreign_keys = OFF;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the caller that switches the flag from false to true runs the upgrade.
        if(upgrading.compareAndSet(false, true)) {
            try {
                Log.d("DBHelper", "Database upgrading to : " + newVersion + ", oldVersion : " + oldVersion);
                Log.d("DBHelper", "Upgrade init on : " + new Date().toString());
                long start = System.currentTimeMillis();
                Log.d("DBHelper", "Caching old database");
                if (backupDatabase()) {
                    Log.d("DBHelper", "Caching old completed ");
                    Log.d("DBHelper", "Dropping old tables before recreating schema");
                    // This pre-drop list later decides which tables get their rows restored.
                    ArrayList<String> tablesList = listTables(db);
                    for (String tablename : tablesList) {
                        // dropTable may already have removed a later name in this list as a
                        // referencing table; DROP TABLE IF EXISTS makes the repeat harmless.
                        dropTable(db, tablename);
                        Log.d("DBHelper", "dropped : " + tablename);
                    }
                    Log.d("DBHelper", "Dropping tables completed");
                    version = newVersion;
                    Log.d("DBHelper", "Creating new schema, version : " + newVersion);
                    onCreate(db);
                    Log.d("DBHelper", "Schema creation completed");
                    File oldDbFile = new File(context.getCacheDir().toString() + File.separator + "kidsplace_mediaplayer.old");
                    // The cached copy is opened read-only as the source for restoring rows.
                    SQLiteDatabase oldDatabase = SQLiteDatabase.openDatabase(oldDbFile.toString(), null, SQLiteDatabase.OPEN_READONLY);
                    for(String tableName : listTables(db))
                    {
                        // Tables that are new in this schema have no old rows to restore, so they
                        // keep only what onCreate inserted.
                        if(tablesList.contains(tableName))
                        {
                            Cursor oldResults = oldDatabase.query(tableName, null, null, null, null, null, null);
                            // Stepping forward and back tests for at least one row and rewinds to
                            // before the first, so the while loop below still reads row one.
                            if(oldResults.moveToNext())
                            {
                                oldResults.moveToPrevious();

                                String	query	= "PRAGMA table_info(" +
                                        tableName + ");";

                                Cursor dbResults = db.rawQuery(query, null);

                                if (dbResults.moveToNext()) {
                                    dbResults.moveToPrevious();

                                    int nameCol = dbResults.getColumnIndex("name");
                                    ArrayList<String> columns = new ArrayList<String>(dbResults.getCount());
                                    while (dbResults.moveToNext()) {
                                        columns.add(dbResults.getString(nameCol));
                                    }
                                    // colMatchSet holds the indices of old columns whose names
                                    // still exist, for example old (_id, path, extra) against new
                                    // (_id, path, title) gives {0, 1}; a dropped column's data is
                                    // discarded.
                                    String[] oldColumns = oldResults.getColumnNames();
                                    ArrayList<Integer> colMatchSet = new ArrayList<Integer>();
                                    for(int i=0;i<oldColumns.length;i++)
                                    {
                                        if(columns.contains(oldColumns[i]))
                                        {
                                            colMatchSet.add(i);
                                        }
                                    }
                                    if(colMatchSet.size()>0)
                                    {
                                        while(oldResults.moveToNext())
                                        {
                                            ContentValues values = new ContentValues();
                                            for (int m = 0; m < colMatchSet.size(); m++) {
                                                Integer cIndex = colMatchSet.get(m);
                                                // Null values are left out so the new table's
                                                // defaults apply, and the other values are copied as
                                                // strings, leaving their conversion to SQLite column
                                                // affinity.
                                                if(!oldResults.isNull(cIndex))
                                                    values.put(oldColumns[cIndex], oldResults.getString(cIndex));
                                            }
                                            try {
                                                // SQLiteDatabase.insert returns -1 instead of
                                                // throwing on a constraint conflict, so a row such
                                                // as the old Home category, whose _id -2 onCreate
                                                // has just inserted again, is skipped; the catch
                                                // stops any other failure from ending the restore.
                                                db.insert(tableName, null, values);
                                            }catch (Exception e)
                                            {
                                                Utility.logException("onUpgrade", "DBHelper", e);
                                            }
                                        }
                                    }
                                }
                                dbResults.close();
                            }
                            oldResults.close();
                        }
                    }
                    oldDatabase.close();
                    // The cache copy is removed only after every table has been restored from it.
                    oldDbFile.delete();
                    // Version steps run after the restore, so they see the migrated rows.
                    runVersionMigrations(db, oldVersion, newVersion);
                }
                else
                {
                    Log.d("DBHelper", "Caching old database FAILED");
                    throw new IOException("Caching old database failed");
                }

                Log.d("DBHelper", "Total time for upgrading: " + (System.currentTimeMillis() - start) + " ms");
                Log.d("DBHelper", "Upgrade finished on : " + new Date().toString());
            } catch (Exception e) {
                Utility.logException("onUpgrade", "DBHelper", e);
                throw new RuntimeException(e);
            } finally {
                // Resets the flag even when the upgrade throws, so a later open can try again.
                upgrading.compareAndSet(true, false);
            }
        }
    }
    /**
     * Visits each version after oldVersion up to newVersion, for example 8 to 10 visits 9 and 10;
     * only 9 has work, so upgrading from 9 or later does nothing here.
     */
    private void runVersionMigrations(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        for(int v = oldVersion+1; v<=newVersion; ++v)
        {
            switch(v)
            {
                case 9:
                    // AsyncTask.execute runs this on the serial background executor, after
                    // onUpgrade has returned, using the same database object.
                    AsyncTask.execute(() -> syncYouTubePlaylists(db));
                    break;
            }
        }
    }
    private void syncYouTubePlaylists(SQLiteDatabase db)
    {
        // Copies the stored map of channel path to category id into a HashMap that this method
        // changes.
        HashMap<String, Long> channelIds = new HashMap<>(Utility.getYouTubeChannelSyncLists(context));
        Cursor rCategory = db.query("kp_videos",
                new String[]{"_id", "media_id",
                        "path", "title",
                        "duration", "media_size",
                        "date_modified", "media_type",
                        "thumbnail_url", "categoryId",
                        "playlistId"},
                "media_type= ?", new String[]{String.valueOf(MediaInfo.MediaType.CHANNEL.ordinal())}, null, null,
                Utility.getMediaSortValue(context));
        // Nothing is synced when no channel rows exist.
        if (rCategory != null && rCategory.getCount() > 0) {
            try {
                while (rCategory.moveToNext()) {
                    // retrieve all channel ids from channels table.
                    String data = rCategory.getString(rCategory.getColumnIndex("path"));
                    long category = rCategory.getLong(rCategory.getColumnIndex("categoryId"));
                    // A channel row whose path is not yet in the map is added with its categoryId,
                    // and the map is saved again after each addition.
                    boolean containsChannel = channelIds.containsKey(data);
                    if(!containsChannel)
                    {
                        channelIds.put(data, category);
                        Utility.saveYouTubeChannelSyncLists(context, channelIds);
                    }
                }
                Iterator<Map.Entry<String, Long>> entryIterator = channelIds.entrySet().iterator();
                YouTube service = Utility.buildApiService();
                VideoDao videoDao = new VideoDao(context);
                ArrayList<MediaInfo> newVideos = new ArrayList<>();
                ArrayList<MediaInfo> allVideos = null;
                try {
                    videoDao.open();
                    rCategory.close();
                    // The channel rows are loaded again through VideoDao as MediaInfo objects,
                    // which the fetched videos are checked against.
                    rCategory = videoDao.getVideosByType(MediaInfo.MediaType.CHANNEL);
                    allVideos = new ArrayList<>(rCategory.getCount());
                    if (rCategory.getCount() > 0) {
                        allVideos.clear();
                        rCategory.moveToFirst();
                        while (!rCategory.isAfterLast()) {
                            MediaInfo media = new MediaInfo();
                            media.rowId = rCategory.getLong(rCategory.getColumnIndex(
                                    "_id"));
                            media.id = rCategory.getInt(rCategory.getColumnIndex(
                                    "media_id"));
                            media.path = rCategory.getString(rCategory.getColumnIndex(
                                    "path"));
                            media.title = rCategory.getString(rCategory.getColumnIndex(
                                    "title"));
                            media.mediaSize = rCategory.getFloat(rCategory.getColumnIndex(
                                    "media_size"));
                            media.duration = rCategory.getLong(rCategory.getColumnIndex(
                                    "duration"));
                            media.dateModified = rCategory.getLong(rCategory.getColumnIndex(
                                    "date_modified"));
                            media.setMediaType(rCategory.getInt(rCategory.getColumnIndex(
                                    "media_type")));
                            media.thumbnailUrl = rCategory.getString(rCategory.getColumnIndex(
                                    "thumbnail_url"));
                            media.categoryId = rCategory.getLong(rCategory.getColumnIndex(
                                    "categoryId"));
                            media.playlistId = rCategory.getString(rCategory.getColumnIndex(
                                    "playlistId"));
                            media.isSelected = true;
                            rCategory.moveToNext();
                            allVideos.add(media);
                        }
                    } else {
                        allVideos = new ArrayList<>(0);
                    }
                } catch (Exception e) {
                    // If loading fails, allVideos is left empty, so every fetched video counts as
                    // new.
                    allVideos = new ArrayList<>(0);
                } finally {
                    if (allVideos == null) {
                        allVideos = new ArrayList<>();
                    }
                    if (rCategory != null) {
                        rCategory.close();
                    }
                }
                while (entryIterator.hasNext()) {
                    try {
                        List<Video> vlist = new ArrayList<>();
                        Map.Entry<String, Long> pair = entryIterator.next();
                        String nextToken = null;

                        // Pages through the channel's search results 50 at a time until no next
                        // page token is returned; each page's video ids are then fetched in one
                        // videos.list request for snippet and content details.
                        do {
                            YouTube.Search.List search =
                                    service.search().list("id,snippet");
                            // channel id
                            search.setChannelId(pair.getKey().toString());
                            search.setMaxResults(50l);
                            search.setPageToken(nextToken);
                            search.setKey("YOUR_YOUTUBE_API_KEY");
                            SearchListResponse searchResult = search.execute();
                            nextToken = searchResult.getNextPageToken();
                            List<String> videoIDs = new ArrayList<>();
                            // Merge video IDs
                            for (SearchResult item : searchResult.getItems()) {
                                // Results without a video id are skipped, so only videos reach the
                                // videos.list request.
                                if (item.getId().getVideoId() != null) {
                                    videoIDs.add(item.getId().getVideoId());
                                }
                            }
                            String ids = Joiner.on(',').join(videoIDs);
                            // Call the YouTube Data API's youtube.videos.list method to
                            // retrieve the resources that represent the specified videos.
                            YouTube.Videos.List videosRequest = service.videos().
                                    list("snippet,contentDetails").setId(ids);
                            videosRequest.setKey("YOUR_YOUTUBE_API_KEY");
                            VideoListResponse listResponse = videosRequest.execute();
                            vlist.addAll(listResponse.getItems());
                        } while (nextToken != null);
                        for (Video video : vlist) {
                            // Prefers the medium thumbnail URL and falls back to the default one.
                            String thumbnail = video.getSnippet().getThumbnails().getMedium().getUrl() != null ? video.getSnippet().getThumbnails().getMedium().getUrl() :
                                    video.getSnippet().getThumbnails().getDefault().getUrl();
                            String url;
                            url = VideoUrls.getVideoUrl(video);
                            String title = video.getSnippet().getTitle();
                            MediaInfo mi = new MediaInfo(0,
                                    title, url, -1, System.currentTimeMillis(), -1);
                            mi.thumbnailUrl = thumbnail;
                            mi.playlistId = pair.getKey().toString();
                            mi.isSelected = true;
                            mi.categoryId = pair.getValue();
                            mi.setMediaType(MediaInfo.MediaType.USER_PLAYLIST);
                            // A video that matches, by MediaInfo.equals, an entry already in
                            // allVideos is removed from that list and not queued, so only unseen
                            // videos are inserted.
                            if (allVideos.contains(mi)) {
                                allVideos.remove(mi);
                                continue;
                            }
                            newVideos.add(mi);
                        }
                        // The channel is removed from the local map only after all its pages were
                        // handled; an exception leaves it in the map.
                        entryIterator.remove();
                    } catch (GoogleJsonResponseException ge) {
                        // An API error response broadcasts the refresh action and moves on to the
                        // next channel, while other I/O errors are only printed.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(YouTubeSyncService.PLAYLIST_REFRESH_ACTION));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (newVideos.size() != 0) {
                    for (MediaInfo mediaInfo : newVideos) {
                        // Each new video is stored with the active flag 1 and its duration cast to
                        // int.
                        videoDao.insertOrUpdateVideo(mediaInfo.id, mediaInfo.path, mediaInfo.title,
                                mediaInfo.mediaSize, (int) mediaInfo.duration, mediaInfo.dateModified, 1, mediaInfo.getMediaType().ordinal(),
                                mediaInfo.thumbnailUrl, mediaInfo.playlistId, mediaInfo.categoryId);
                    }
                }
                videoDao.close();
                // The sync broadcast is sent once all channels are processed, even if some failed.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(YouTubeSyncService.PLAYLIST_SYNC_ACTION));
            } finally {
                rCategory.close();
            }
        } else if (rCategory != null) {
            rCategory.close();
        }
    }
    /**
     * Before dropping a table, scans every other table and, if the first row of its foreign key
     * list references this one, drops that table first by recursion. For example, dropping
     * kp_videos first drops kp_recently_played. Errors are logged and not rethrown, so the upgrade
     * continues.
     */
    private void dropTable(SQLiteDatabase db, String tablename)
    {
        try
        {
            ArrayList<String> tableList = listTables(db);
            for(String tb:tableList)
            {
                if(tb.equals(tablename))
                    continue;
                Cursor pragmaCursor = db.rawQuery("PRAGMA foreign_key_list('"+tb+"');", null);
                final int tableCol = pragmaCursor.getColumnIndex("table");
                // A cursor without a "table" column is treated as a table with no foreign keys.
                if(tableCol == -1)
                {
                    pragmaCursor.close();
                    continue;
                }
                if(pragmaCursor.moveToNext())
                {
                    String foreignTableName = pragmaCursor.getString(tableCol);
                    if(foreignTableName.equals(tablename))
                    {
                        dropTable(db, tb);
                    }
                }
                pragmaCursor.close();
            }
            Utility.logDebug("dropped : " + tablename, "DBHelper");
            db.execSQL("DROP TABLE IF EXISTS " + tablename);
        }
        catch(Exception e)
        {
            Utility.logException("dropped failed : " + tablename, "DBHelper", e);
        }
    }
    /**
     * Returns the names of all tables except android_metadata and sqlite_sequence, the internal
     * tables that must not be dropped or restored.
     */
    private ArrayList<String> listTables(SQLiteDatabase db)
    {
        Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type = ? AND tbl_name != 'android_metadata' AND tbl_name!='sqlite_sequence' ", new String[]{"table"},
                null, null, null);
        ArrayList<String> list = new ArrayList<String>(cursor.getCount());
        while(cursor.moveToNext())
        {
            String string = cursor.getString(0);
            list.add(string);
        }
        cursor.close();
        return list;
    }
    /**
     * Copies the database file byte for byte, in 1024-byte blocks, to "kidsplace_mediaplayer.old"
     * in the cache directory, overwriting any earlier copy; any IOException makes it return false.
     */
    private boolean backupDatabase()
    {
        try {
            File inFile = context.getDatabasePath("kidsplace_mediaplayer");
            try (InputStream in = new FileInputStream(inFile);
                 OutputStream out = new FileOutputStream(context.getCacheDir().toString()+File.separator+"kidsplace_mediaplayer.old")) {

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
            }
            return true;
        }
        catch(IOException e){
            return false;
        }
    }
}
