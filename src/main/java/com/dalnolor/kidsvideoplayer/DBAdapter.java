/*
 * Wraps the app's SQLite database and its three tables: kp_videos for media entries,
 * kp_recently_played for the same fields plus a video id and a last duration, and
 * kp_videos_category for category names. open must run before anything else, since it creates the
 * helper and obtains the writable database that every method uses. The add methods upsert by path,
 * updating the first matching row or else inserting a new one. Each write method asks
 * BackupManager for a backup once its final database step reports success. The fetch methods
 * return cursors that the caller must close.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
    public static final String KEY_ROWID = "_id";
    public static final String KEY_MEDIA_ID = "media_id";
    public static final String KEY_PATH = "path";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SIZE = "media_size";
    public static final String KEY_DURATON = "duration";
    public static final String KEY_DATE_MODIFIED = "date_modified";
    public static final String KEY_ACTIVE = "active";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_VIDEO_ID = "video_id";
    public static final String KEY_LAST_DURATION = "last_duration";
    public static final String KEY_THUMBNAIL_URL="thumbnail_url";
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_PLAYLIST_ID = "playlistId";
    private static final String DATABASE_TABLE = "kp_videos";
    private static final String DATABASE_TABLE_RECENTLY_PLAYED = "kp_recently_played";
    private static final String DATABASE_TABLE_CATEGORY = "kp_videos_category";
    /** kp_recently_played names its columns as kp_videos does, each with this prefix. */
    private static final String RP_ = "rp_";

    /**
     * Used to build DBHelper, to obtain the sort clause from Utility and to create BackupManager;
     * requestBackup skips its work when this is null.
     */
    private Context context = null;
    private DBHelper dbHelper;
    /**
     * Null until open runs; every query and write dereferences it, so calling any of them first
     * throws a NullPointerException.
     */
    private SQLiteDatabase database;

    public DBAdapter(Context context) {
        this.context = context;
    }

    /**
     * The helper is created once and reused, while the writable database is fetched again on each
     * call, so open can be called again after close.
     */
    public DBAdapter open() throws SQLException {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes through the helper, which closes its database too; dbHelper exists only after open,
     * so calling this first throws.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Upserts into kp_videos keyed by path. It returns the existing row id when the update changes
     * that row, the new row id on insert, or -1 when the insert fails or the update touches
     * nothing. For example, a path already stored under _id 7 updates row 7 and returns 7.
     */
    public long addMedia(int mediaId, String path, String title, float size,
                         int duration, long dateModified, int active, int mediaType,
                         String thumbnailURL, String playListID, long categoryID) {
        Cursor cursor = null;
        try {
            cursor = database.query(DATABASE_TABLE, new String[]{KEY_ROWID},
                    KEY_PATH + " = ?", new String[]{path}, null, null, null);
            // If several rows share this path, only the first one returned is updated.
            if (cursor.moveToNext() && cursor.getCount() > 0) {
                long itemId = cursor.getLong(0);
                if (updateMedia(itemId, mediaId, path, title, size, duration,
                        dateModified, active, mediaType, thumbnailURL,
                        categoryID, playListID)) {
                    // A failed update falls through the finally block to the closing return of -1.
                    return itemId;
                }
            } else {
                ContentValues values = createContentValues(mediaId, path, title,
                        size, duration, dateModified, active, mediaType,
                        thumbnailURL, categoryID, playListID);
                long insert = database.insert(DATABASE_TABLE, null, values);
                if (insert >= 0) {
                    requestBackup();
                }
                return insert;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return -1;
    }
    
    /**
     * Overwrites the columns createContentValues sets for this row id. The category is kept when
     * categoryID is below -2, and a null playListID clears the playlist column.
     */
    public boolean updateMedia(long id, int mediaId, String path, String title,
                               float size, int duration, long dateModified, int active, int mediaType,
                               String thumbnailURL, long categoryID, String playListID) {
        ContentValues values = createContentValues(mediaId, path, title, size,
                duration, dateModified, active, mediaType, thumbnailURL,
                categoryID, playListID);
        boolean b = database.update(DATABASE_TABLE, values, KEY_ROWID + "=" + id,
                null) > 0;
        if (b) {
            requestBackup();
        }
        return b;
    }

    /**
     * Same upsert as addMedia, against kp_recently_played and matched on rp_path; videoId is
     * written only when a new row is inserted.
     */
    public long addRecentlyPlayed(long videoId, int mediaId, String path, String title, float size,
                                  int duration, float dateModified, int active, int mediaType,int lastDuration,
                                  String thumbnailURL, String playListID, long categoryID) {
        Cursor cursor = null;
        try {
            cursor = database.query(DATABASE_TABLE_RECENTLY_PLAYED, new String[]{KEY_ROWID},
                    RP_ + KEY_PATH + " = ?", new String[]{path}, null, null, null);
            if (cursor.moveToNext() && cursor.getCount() > 0) {
                long itemId = cursor.getLong(0);
                if (updateRecentlyPlayed(itemId, mediaId, path, title, size, duration,
                        dateModified, active, mediaType, lastDuration,thumbnailURL,
                        categoryID, playListID)) {
                    return itemId;
                }
            } else {
                ContentValues values = createContentValues(mediaId, path, title,
                        size, duration, dateModified, active, mediaType,lastDuration, thumbnailURL,
                        categoryID, playListID,videoId);
                long insert = database.insert(DATABASE_TABLE_RECENTLY_PLAYED, null, values);
                if (insert >= 0) {
                    requestBackup();
                }
                return insert;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return -1;
    }

    public boolean updateRecentlyPlayed(long id, int mediaId, String path, String title,
                               float size, int duration, float dateModified, int active, int mediaType,
                               int lastDuration, String thumbnailURL, long categoryID, String playListID) {
        ContentValues values = createContentValues(mediaId, path, title, size,
                duration, dateModified, active, mediaType, lastDuration,thumbnailURL,
                categoryID, playListID,id);
        // createContentValues stores its last argument as rp_video_id, which here is the row id,
        // so the key is dropped to leave the stored video id as it was.
        values.remove(RP_ + KEY_VIDEO_ID);
        boolean b = database.update(DATABASE_TABLE_RECENTLY_PLAYED, values, KEY_ROWID + "=" + id,
                null) > 0;
        if (b) {
            requestBackup();
        }
        return b;
    }

    /**
     * Passes category -3, which createContentValues skips, so this overload leaves the stored
     * category untouched; for example, media in category 4 stays in 4.
     */
    public boolean updateMedia(long id, int mediaId, String path, String title,
                               float size, int duration, long dateModified, int active, int mediaType,
                               String thumbnailURL, String playListID) {
        ContentValues values = createContentValues(mediaId, path, title, size,
                duration, dateModified, active, mediaType, thumbnailURL, -3L,
                playListID);
        boolean b = database.update(DATABASE_TABLE, values, KEY_ROWID + "=" + id,
                null) > 0;
        if (b) {
            requestBackup();
        }
        return b;
    }    

    /**
     * Reads at most maximumCount rows in _id order. It reports true if the table holds fewer rows
     * than that limit, or if the given id is among those first rows; the argument is compared with
     * _id, not media_id. With a limit of 3 and row ids 1, 2, 5, 9, id 5 gives true and 9 gives
     * false; a limit of 0 always gives false.
     */
    public boolean isMediaInRange(long mediaId, int maximumCount) {
        Cursor cur = database.query(DATABASE_TABLE, null, null, null, null, null,
                KEY_ROWID + " ASC", "" + maximumCount);
        boolean sw = true;

        // Fewer rows than the limit means every row fits, so the answer stays true without
        // scanning.
        if (cur.getCount() >= maximumCount) {
            sw = false;
            while (cur.moveToNext()) {
                if (cur.getLong(cur.getColumnIndex(KEY_ROWID)) == mediaId) {
                    // Is in range
                    sw = true;
                    break;
                }
            }
        }
        cur.close();
        return sw;

    }

    public boolean deleteApp(long rowId) {
        boolean b = database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId,
                null) > 0;
        if (b) {
            requestBackup();
        }
        return b;
    }
    
    /**
     * The argument is matched against rp_media_id rather than _id, so every recently played row
     * with that media id is removed.
     */
    public boolean deleteRecentApp(long rowId) {
        boolean b = database.delete(DATABASE_TABLE_RECENTLY_PLAYED, RP_ + KEY_MEDIA_ID + "=" + rowId,
                null) > 0;
        if (b) {
            requestBackup();
        }
        return b;
    }
    
    /**
     * Removes the row only when both its _id and its playlistId equal the arguments; a mismatch
     * deletes nothing and returns false.
     */
    public boolean deleteApp(long rowId, String playListID) {
        boolean b = database.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId
                + " AND " + KEY_PLAYLIST_ID + " = ? ",
                new String[]{playListID}) > 0;
        if (b) {
            requestBackup();
        }
        return b;
    }

    /**
     * Returns every kp_videos row with the listed columns, ordered by the clause Utility builds
     * from the context; the caller owns the cursor and must close it.
     */
    public Cursor fetchAllMedia() {
        Cursor cursor = database.query(DATABASE_TABLE, new String[]
                {KEY_ROWID, KEY_MEDIA_ID, KEY_PATH, KEY_TITLE, KEY_DURATON,
                KEY_SIZE, KEY_DATE_MODIFIED, KEY_MEDIA_TYPE, KEY_THUMBNAIL_URL,
                KEY_CATEGORY_ID, KEY_PLAYLIST_ID}, null, null, null, null,
                Utility.getMediaSortValue(context));
        return cursor;
    }

    /**
     * Same as fetchAllMedia but for kp_recently_played, adding rp_last_duration; _id stays
     * unprefixed because both tables key their rows by it.
     */
    public Cursor fetchAllRecentlyPlayed() {
        Cursor cursor = database.query(DATABASE_TABLE_RECENTLY_PLAYED, new String[]
                {KEY_ROWID, RP_ + KEY_MEDIA_ID, RP_ + KEY_PATH, RP_ + KEY_TITLE, RP_ + KEY_DURATON,
                        RP_ + KEY_SIZE, RP_ + KEY_DATE_MODIFIED, RP_ + KEY_MEDIA_TYPE, RP_ + KEY_LAST_DURATION,RP_ + KEY_THUMBNAIL_URL,
                        RP_ + KEY_CATEGORY_ID, RP_ + KEY_PLAYLIST_ID}, null, null, null, null,
                Utility.getMediaSortValue(context));
        return cursor;
    }

    /**
     * Rows match only if media_type holds MediaType ordinals, so stored rows depend on the enum
     * keeping the order of its constants.
     */
    public Cursor fetchAllMediaOfMediaType(MediaInfo.MediaType mediaType) {

        Cursor cursor = database.query(DATABASE_TABLE, new String[]
                {KEY_ROWID, KEY_MEDIA_ID, KEY_PATH, KEY_TITLE, KEY_DURATON,
                        KEY_SIZE, KEY_DATE_MODIFIED, KEY_MEDIA_TYPE, KEY_THUMBNAIL_URL,
                        KEY_CATEGORY_ID, KEY_PLAYLIST_ID}, KEY_MEDIA_TYPE + "= ?",
                new String[]{String.valueOf(mediaType.ordinal())}, null,
                null, Utility.getMediaSortValue(context));
        return cursor;
    }

    /**
     * Searches kp_recently_played by comparing rp_media_id with the given string. rp_path plays no
     * part, and rp_last_duration is not among the returned columns.
     */
    public Cursor fetchMediaByPath(String mediaPath) {

        Cursor cursor = database.query(DATABASE_TABLE_RECENTLY_PLAYED, new String[]
                        {KEY_ROWID, RP_ + KEY_MEDIA_ID, RP_ + KEY_PATH, RP_ + KEY_TITLE, RP_ + KEY_DURATON,
                                RP_ + KEY_SIZE, RP_ + KEY_DATE_MODIFIED, RP_ + KEY_MEDIA_TYPE, RP_ + KEY_THUMBNAIL_URL,
                                RP_ + KEY_CATEGORY_ID, RP_ + KEY_PLAYLIST_ID}, RP_ + KEY_MEDIA_ID + "= ?",
                new String[]{String.valueOf(mediaPath)}, null,
                null, Utility.getMediaSortValue(context));
        return cursor;
    }

    /**
     * Builds one placeholder per type, joined by OR; two types with ordinals 0 and 2 give
     * "media_type= ? OR media_type= ?" with arguments "0" and "2". Passing no types yields an
     * empty selection, which the query treats as no filter, so every row is returned.
     */
    public Cursor fetchAllMediaOfMediaTypes(MediaInfo.MediaType... mediaTypes) {
        List<String> selections = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        for (MediaInfo.MediaType mediaType : mediaTypes) {
            selections.add(KEY_MEDIA_TYPE + "= ?");
            args.add(String.valueOf(mediaType.ordinal()));
        }
        String selectionString = Joiner.on(" OR ").join(selections);
        Cursor cursor = database.query(DATABASE_TABLE, new String[]
                {KEY_ROWID, KEY_MEDIA_ID, KEY_PATH, KEY_TITLE, KEY_DURATON,
                 KEY_SIZE, KEY_DATE_MODIFIED, KEY_MEDIA_TYPE, KEY_THUMBNAIL_URL,
                 KEY_CATEGORY_ID, KEY_PLAYLIST_ID}, selectionString, args.toArray(new
                String[mediaTypes.length]), null,
                null, Utility.getMediaSortValue(context));
        return cursor;
    }

    public Cursor fetchAllMediaForCategory(long categoryID) {
        Cursor cursor =  database.query(DATABASE_TABLE,new String[]
                {KEY_ROWID, KEY_MEDIA_ID, KEY_PATH, KEY_TITLE, KEY_DURATON,
                 KEY_SIZE, KEY_DATE_MODIFIED, KEY_MEDIA_TYPE, KEY_THUMBNAIL_URL,
                 KEY_CATEGORY_ID, KEY_PLAYLIST_ID},KEY_CATEGORY_ID + "=?"
                , new String[]{String.valueOf(categoryID)}, null, null,
                Utility.getMediaSortValue(context));
        return cursor;

    }

    /**
     * Distinct lookup by _id, with the cursor moved to its first row; a missing id leaves the
     * cursor empty, so callers must check its count before reading.
     */
    public Cursor fetchApp(long rowId) throws SQLException {
        Cursor mCursor = database.query(true, DATABASE_TABLE, new String[]
                {KEY_ROWID, KEY_MEDIA_ID, KEY_PATH, KEY_TITLE, KEY_DURATON,
                 KEY_SIZE, KEY_DATE_MODIFIED, KEY_MEDIA_TYPE, KEY_THUMBNAIL_URL,
                 KEY_CATEGORY_ID, KEY_PLAYLIST_ID}, KEY_ROWID + "=" + rowId, null,
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Same lookup keyed by path. Rows sharing a path collapse into one only when every selected
     * column matches, because distinct compares whole rows.
     */
    public Cursor fetchApp(String path) throws SQLException {
        Cursor mCursor = database.query(true, DATABASE_TABLE, new String[]
                {KEY_ROWID, KEY_MEDIA_ID, KEY_PATH, KEY_TITLE, KEY_DURATON,
                 KEY_SIZE, KEY_DATE_MODIFIED, KEY_MEDIA_TYPE, KEY_THUMBNAIL_URL,
                 KEY_CATEGORY_ID, KEY_PLAYLIST_ID}, KEY_PATH + " = ?", new String[]{path},
                null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * All category columns, in row id order.
     */
    public Cursor fetchAllCategories() {
        return database.query(DATABASE_TABLE_CATEGORY,null,null, null, null, null, KEY_ROWID );
    }

    /**
     * Only the name is stored. The result is the new row id, or -1 on failure, and a backup is
     * requested only for positive ids.
     */
    public long addCategory(CategoryItem category) {
        ContentValues values = new ContentValues();
        values.put("name",category.getName());
        long l = database.insert(DATABASE_TABLE_CATEGORY, null, values);
        if (l > 0) {
            requestBackup();
        }
        return l;
    }

    /**
     * Renames the row whose _id equals the category's id and returns how many rows changed, which
     * is 0 when no such id exists.
     */
    public long updateCategory(CategoryItem category){
        ContentValues values = new ContentValues();
        values.put("name",category.getName());
        int num = database.update(DATABASE_TABLE_CATEGORY,values,KEY_ROWID +"=?",
                new String[]{String.valueOf(category.getId())});
        if(num > 0) {
            requestBackup();
        }
        return num;
    }

    /**
     * Media in the category are first moved to categoryId -2, then the category row is deleted.
     * The returned count and the backup request reflect only the delete, so media moved without a
     * matching category row trigger no backup.
     */
    public long deleteCategory(CategoryItem category) {
        ContentValues values = new ContentValues();
        values.put(KEY_CATEGORY_ID,-2L);
        int ret = database.update(DATABASE_TABLE, values, KEY_CATEGORY_ID + "=" + category.getId(), null);
        ret = database.delete(DATABASE_TABLE_CATEGORY, KEY_ROWID + "=?",
                new String[]{String.valueOf(category.getId())});
        if (ret > 0) {
            requestBackup();
        }
        return ret;
    }

    /**
     * Changes only the title and thumbnail URL of the row, leaving path, category and the other
     * columns as they are.
     */
    public boolean updateMediaMetaData(long rowId,String title, String thumbUrl) {
        ContentValues values = new ContentValues();
        values.put(DBAdapter.KEY_TITLE, title);
        values.put(DBAdapter.KEY_THUMBNAIL_URL,thumbUrl);
        boolean b = database.update(DATABASE_TABLE, values, KEY_ROWID
                + "=" + rowId, null) > 0;
        if (b) {
            requestBackup();
        }
        return b;
    }


    /**
     * Builds the values for kp_videos. A null playListId is written as an explicit null so that an
     * update clears the old playlist. categoryId is written only when it is at least -2: -3 leaves
     * the column untouched on update and unset on insert, while -2 and any real id are stored.
     */
    private ContentValues createContentValues(int mediaId, String path, String title,
                                              float size, int duration, long dateModified,
                                              int active, int mediaType, String thumbNailURL,
                                              long categoryId, String playListId) {
        ContentValues values = new ContentValues();
        values.put(KEY_MEDIA_ID, mediaId);
        values.put(KEY_PATH, path);
        values.put(KEY_TITLE, title);
        values.put(KEY_SIZE, size);
        values.put(KEY_DURATON, duration);
        values.put(KEY_DATE_MODIFIED, dateModified);
        values.put(KEY_ACTIVE, active);
        values.put(KEY_MEDIA_TYPE, mediaType);
        values.put(KEY_THUMBNAIL_URL, thumbNailURL);
        if (playListId != null) {
            values.put(KEY_PLAYLIST_ID, playListId);
        }else{
            values.putNull(KEY_PLAYLIST_ID);
        }
        if(categoryId >= -2L) {
            values.put(KEY_CATEGORY_ID, categoryId);
        }
        return values;
    }

    /**
     * Recently played counterpart that uses rp_ column names and adds rp_video_id and
     * rp_last_duration; the playlist and category rules match the other overload.
     */
    private ContentValues createContentValues(int mediaId, String path, String title,
                                              float size, int duration, float dateModified,
                                              int active, int mediaType,int lastDuration,
                                              String thumbNailURL, long categoryId,
                                              String playListId, long videoId ) {
        ContentValues values = new ContentValues();
        values.put(RP_ + KEY_MEDIA_ID, mediaId);
        values.put(RP_ + KEY_PATH, path);
        values.put(RP_ + KEY_TITLE, title);
        values.put(RP_ + KEY_SIZE, size);
        values.put(RP_ + KEY_DURATON, duration);
        values.put(RP_ + KEY_DATE_MODIFIED, dateModified);
        values.put(RP_ + KEY_ACTIVE, active);
        values.put(RP_ + KEY_MEDIA_TYPE, mediaType);
        values.put(RP_ + KEY_VIDEO_ID, videoId);
        values.put(RP_ + KEY_LAST_DURATION, lastDuration);
        values.put(RP_ + KEY_THUMBNAIL_URL, thumbNailURL);
        if (playListId != null) {
            values.put(RP_ + KEY_PLAYLIST_ID, playListId);
        }else{
            values.putNull(RP_ + KEY_PLAYLIST_ID);
        }
        if(categoryId >= -2L) {
            values.put(RP_ + KEY_CATEGORY_ID, categoryId);
        }
        return values;
    }

    /**
     * Only signals BackupManager that data changed; scheduling and running the backup are left to
     * the system.
     */
    private void requestBackup() {
        if (context != null) {
            BackupManager manager =  new BackupManager(context);
            manager.dataChanged();
        }
    }
}
