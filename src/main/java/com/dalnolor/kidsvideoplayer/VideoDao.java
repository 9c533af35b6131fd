/*
 * Wraps a writable SQLite database for the kp_videos, kp_recently_played and kp_videos_category
 * tables, with inserts, updates, deletes and cursor queries over them. open must be called first:
 * it creates the helper once and sets the db field that every other method uses, and close
 * releases it through the helper. Private builders map method arguments to column values, with
 * recently played columns prefixed rp_. Writes that report success notify the backup manager.
 * Cursors returned by the query methods are left open for the caller to close.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalnolor.kidsvideoplayer.MediaInfo.MediaType;

import java.util.ArrayList;
import java.util.List;
import com.google.common.base.Joiner;

public class VideoDao {
	/**
	 * Null until open runs; any query or write before then fails on this field.
	 */
	private SQLiteDatabase db;
	private KvpDatabaseHelper dbHelper;

	private Context context;

	public VideoDao(Context c) {
		this.context = c;
	}

	private ContentValues buildVideoValues(int mediaId, String path, String title, float mediasize, int duration, float date, int active, int type, int lastDuration, String thumb,
			long categoryId, String playlistId, long videoId) {
		ContentValues values = new ContentValues();
		values.put("media_id", mediaId);
		values.put("path", path);
		values.put("title", title);
		values.put("media_size", mediasize);
		values.put("duration", duration);
		values.put("date_modified", date);
		values.put("active", active);
		values.put("media_type", type);
		values.put("video_id", videoId);
		values.put("rp_last_duration", lastDuration);
		values.put("thumbnail_url", thumb);

		if (playlistId != null) {
			values.put("playlistId", playlistId);
		} else {
			values.putNull("playlistId");
		}
		if (categoryId >= -2) {
			values.put("categoryId", categoryId);
		}
		return values;
	}

	/**
	 * Example: categoryId -2 writes the column, while -3 leaves it out of the values, so an update
	 * keeps the stored category.
	 */
	private ContentValues buildVideoContent(int mediaId, String path, String title, float mediasize, int duration, long date, int active, int type, String thumb, long categoryId,
			String playlistId) {
		ContentValues values = new ContentValues();
		values.put("media_id", mediaId);
		values.put("path", path);
		values.put("title", title);
		values.put("media_size", mediasize);
		values.put("duration", duration);
		values.put("date_modified", date);
		values.put("active", active);
		values.put("media_type", type);
		values.put("thumbnail_url", thumb);
		if (playlistId != null) {
			values.put("playlistId", playlistId);
		} else {
			values.putNull("playlistId");
		}
		if (categoryId >= -2) {
			values.put("categoryId", categoryId);
		}
		return values;
	}

	/**
	 * Builds the rp_ columns for kp_recently_played; the category id is written only when it is at
	 * least -2, as in the video builder.
	 */
	private ContentValues buildRecentValues(int mediaId, String path, String title, float mediasize, int duration, float date, int active, int type, int lastDuration, String thumb,
			long categoryId, String playlistId, long videoId) {
		ContentValues values = new ContentValues();
		values.put("rp_media_id", mediaId);
		values.put("rp_path", path);
		values.put("rp_title", title);
		values.put("rp_media_size", mediasize);
		values.put("rp_duration", duration);
		values.put("rp_date_modified", date);
		values.put("rp_active", active);
		values.put("rp_media_type", type);
		values.put("rp_video_id", videoId);
		values.put("rp_last_duration", lastDuration);
		values.put("rp_thumbnail_url", thumb);

		if (playlistId != null) {
			values.put("rp_playlistId", playlistId);
		} else {
			values.putNull("rp_playlistId");
		}
		if (categoryId >= -2) {
			values.put("rp_categoryId", categoryId);
		}
		return values;
	}

	/**
	 * Without a context no backup notice is sent; the database change itself is already done when
	 * this runs.
	 */
	private void notifyBackupChanged() {
		if (context != null) {
			android.app.backup.BackupManager bm = new android.app.backup.BackupManager(context);
			bm.dataChanged();
		}
	}

	/**
	 * Matches the row by its own _id, given here as videoId; the same videoId is also stored in
	 * rp_video_id.
	 */
	public boolean updateRecentlyPlayed(final long videoId, final int mediaId, final String path, final String title, final float mediasize, final int duration, final float date,
			final int active, final int type, final int lastduration, final String thumb, final long parentId, final String playlistId) {
		ContentValues values = buildRecentValues(mediaId, path, title, mediasize, duration, date, active, type, lastduration, thumb, parentId, playlistId, videoId);
		boolean success = db.update("kp_recently_played", values, "_id=" + videoId, null) > 0;
		if (success) {
			notifyBackupChanged();
		}
		return success;
	}

	/**
	 * The selection binds videoId as an argument, and the same value is also written back into
	 * _id.
	 */
	public boolean updateVideoThumbnail(final String thumb, final String videoId) {
		ContentValues values = new ContentValues();
		values.put("thumbnail_url", thumb);
		values.put("_id", videoId);
		boolean success = db.update("kp_videos", values, "_id=?", new String[] { videoId }) > 0;
		if (success) {
			notifyBackupChanged();
		}
		return success;
	}

	/**
	 * Only the name column is set; insert returns the new row id, or -1 when it fails, and only a
	 * positive id sends the backup notice.
	 */
	public long insertCategory(final CategoryItem category) {
		ContentValues values = new ContentValues();
		values.put("name", category.getName());

		long insertId = db.insert("kp_videos_category", null, values);
		if (insertId > 0) {
			notifyBackupChanged();
		}
		return insertId;
	}

	/**
	 * Uses path as the key: the first row with that path is updated in place and its id returned,
	 * or -1 if the update changed no row; with no match a new row is inserted.
	 */
	public long insertOrUpdateVideo(final int mediaId, final String path, final String title, final float mediasize, final int duration, final long date, final int active, final int type,
			final String thumb, final String playlistId, long categoryId) {
		final Cursor cursor = db.query("kp_videos", new String[] { "_id" }, "path = ?", new String[] { path }, null,
				null, null);
		try {
			if (cursor.moveToNext() && cursor.getCount() > 0) {
				long existingVdoId = cursor.getLong(0);
				boolean success = updateVideo(existingVdoId, mediaId, path, title, mediasize, duration, date, active, type, thumb, categoryId, playlistId);
				return (success ? existingVdoId : -1);
			} else {
				ContentValues values = buildVideoContent(mediaId, path, title, mediasize, duration, date, active, type, thumb, categoryId, playlistId);

				long insertId = db.insert("kp_videos", null, values);
				if (insertId >= 0) {
					notifyBackupChanged();
				}
				return insertId;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Same path-keyed upsert as insertOrUpdateVideo, but it matches rp_path and writes every rp_
	 * column, including rp_categoryId from parentId.
	 */
	public long insertOrUpdateRecentlyPlayed(final long parentId, int mediaId, final String path, final String title, final float mediasize, final int duration, final float date,
			final int active, final int type, final int lastduration, final String thumb, final String playlistId, final long videoId) {

		final Cursor cursor = db.query("kp_recently_played", new String[] { "_id" }, "rp_path = ?", new String[] { path },
				null, null, null);
		try {
			if (cursor.moveToNext() && cursor.getCount() > 0) {
				long existingVdoId = cursor.getLong(0);
				ContentValues updateValues = buildRecentValues(mediaId, path, title, mediasize, duration, date, active, type, lastduration, thumb, parentId, playlistId, videoId);
				boolean success = db.update("kp_recently_played", updateValues, "_id=" + existingVdoId, null) > 0;
				if (success) {
					notifyBackupChanged();
				}

				return (success ? existingVdoId : -1);
			} else {
				ContentValues values = buildRecentValues(mediaId, path, title, mediasize, duration, date, active, type, lastduration, thumb, parentId, playlistId, videoId);
				long insertId = db.insert("kp_recently_played", null, values);
				if (insertId >= 0) {
					notifyBackupChanged();
				}
				return insertId;
			}

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public void close() {
		dbHelper.close();
	}

	public boolean deleteVideo(final long videoId) {
		boolean success = db.delete("kp_videos", "_id=" + videoId, null) > 0;
		if (success) {
			notifyBackupChanged();
		}
		return success;
	}

	/**
	 * Videos in the category are first moved to categoryId -2 so none still points at the deleted
	 * row; the return value counts only deleted category rows.
	 */
	public long deleteCategory(final CategoryItem category) {
		ContentValues values = new ContentValues();
		values.put("categoryId", -2L);
		db.update("kp_videos", values, "categoryId=" + category.getId(), null);
		int deletedRows = db.delete("kp_videos_category", "_id=?", new String[] { String.valueOf(category.getId()) });
		if (deletedRows > 0) {
			notifyBackupChanged();
		}
		return deletedRows;
	}

	/**
	 * Unlike updateRecentlyPlayed, this matches rp_media_id rather than the row's _id.
	 */
	public boolean deleteRecentlyPlayed(final long videoId) {
		boolean success = db.delete("kp_recently_played", "rp_media_id=" + videoId, null) > 0;
		if (success) {
			notifyBackupChanged();
		}
		return success;
	}

	public Cursor getCategoryCursor() {
		Cursor cursor = db.query("kp_videos_category", null, null, null, null, null, "_id");
		return cursor;
	}

	public Cursor getAllVideosCursor() {
		Cursor cursor = db.query("kp_videos", new String[] { "_id", "media_id", "path",
				"title", "duration", "media_size", "date_modified",
				"media_type", "thumbnail_url", "categoryId", "playlistId" }, null, null, null,
				null, Utility.getMediaSortValue(context));

		return cursor;
	}

	/**
	 * Order comes from Utility.getMediaSortValue, as in the other column-list queries here.
	 */
	public Cursor getVideosByCategory(final long categoryId) {
		Cursor cursor = db.query("kp_videos", new String[] { "_id", "media_id", "path",
				"title", "duration", "media_size", "date_modified",
				"media_type", "thumbnail_url", "categoryId", "playlistId" }, "categoryId=?",
				new String[] { String.valueOf(categoryId) }, null, null, Utility.getMediaSortValue(context));
		return cursor;
	}

	public Cursor getVideosByType(final MediaType t) {
		Cursor cursor = db.query("kp_videos", new String[] { "_id", "media_id", "path",
				"title", "duration", "media_size", "date_modified",
				"media_type", "thumbnail_url", "categoryId", "playlistId" }, "media_type= ?",
				new String[] { String.valueOf(t.ordinal()) }, null, null, Utility.getMediaSortValue(context));
		return cursor;
	}

	/**
	 * Example: YOUTUBE and LOCAL give the selection "media_type= ? OR media_type= ?" with their
	 * two ordinals bound in the same order.
	 */
	public Cursor getVideosByTypes(final MediaType... mediatypes) {
		List<String> selargs = new ArrayList<String>();
		List<String> selList = new ArrayList<String>();

		for (MediaType mediaType : mediatypes) {
			selList.add("media_type= ?");
			selargs.add(String.valueOf(mediaType.ordinal()));
		}
		String selection = Joiner.on(" OR ").join(selList);
		Cursor cursor = db.query("kp_videos", new String[] { "_id", "media_id", "path",
				"title", "duration", "media_size", "date_modified",
				"media_type", "thumbnail_url", "categoryId", "playlistId" }, selection,
				(String[]) selargs.toArray(new String[mediatypes.length]), null, null, Utility.getMediaSortValue(context));
		return cursor;
	}

	/*
	 * Query video database with recent
	 */

	public Cursor getVideosWithRecent(boolean sortByRecent) {
		// Only YOUTUBE and LOCAL rows are returned, each joined to any recently played row whose
		// rp_video_id equals its _id.
		String query;
		if (sortByRecent) {
			// Videos with no recently played row have a null rp_last_duration, and SQLite sorts
			// nulls last under DESC.
			query = "SELECT kp_videos._id,kp_videos.media_id,kp_videos.path, kp_videos.title, kp_videos.media_size,"
					+ "kp_videos.duration,kp_videos.date_modified,kp_videos.active,kp_videos.media_type,"
					+ "kp_videos.thumbnail_url,kp_videos.categoryId,kp_videos.playlistId,kp_recently_played.rp_last_duration"
					+ " FROM kp_videos LEFT JOIN kp_recently_played ON kp_recently_played.rp_video_id = kp_videos._id"
					+ " where kp_videos.media_type = "
					+ MediaType.YOUTUBE.ordinal()
					+ " OR kp_videos.media_type = "
					+ MediaType.LOCAL.ordinal()
					+ " ORDER BY kp_recently_played.rp_last_duration DESC";

		} else {
			// SELECT * returns the columns of both tables, so the cursor holds two _id columns.
			query = "SELECT * FROM kp_videos LEFT JOIN kp_recently_played ON kp_recently_played.rp_video_id = kp_videos._id"
					+ " where kp_videos.media_type = " + MediaType.YOUTUBE.ordinal() + " OR kp_videos.media_type = "
					+ MediaType.LOCAL.ordinal() + " ORDER BY kp_videos.date_modified DESC";
		}
		Cursor cursor = db.rawQuery(query, null);
		return cursor;
	}

	public Cursor getVideoById(final long videoId) {
		// Moves to the first row before returning; callers should check the count before reading,
		// since an unknown id gives an empty cursor.
		Cursor cursor = db.query(true, "kp_videos", new String[] { "_id", "media_id", "path",
				"title", "duration", "media_size", "date_modified",
				"media_type", "thumbnail_url", "categoryId", "playlistId" },
				"_id=" + videoId, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getVideoByPath(final String path) {
		Cursor cursor = db.query(true, "kp_videos", new String[] { "_id", "media_id", "path",
				"title", "duration", "media_size", "date_modified",
				"media_type", "thumbnail_url", "categoryId", "playlistId" }, "path = ?",
				new String[] { path }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getRecentByMediaId(final String mediaId) {
		Cursor cursor = db.query("kp_recently_played",
				new String[] { "_id", "rp_media_id", "rp_path", "rp_title",
						"rp_duration", "rp_media_size", "rp_date_modified", "rp_media_type",
						"rp_thumbnail_url", "rp_categoryId", "rp_playlistId" }, "rp_media_id= ?",
				new String[] { String.valueOf(mediaId) }, null, null, "_id");
		return cursor;
	}

	/*
	 * This checks to see if the video were looking for is in the first
	 * range records of the video db; fewer records than range count as found
	 */
	public boolean containsVideoInFirst(final long id, final int range) {
		boolean found = false;

		Cursor c = db.query("kp_videos", null, null, null, null, null, "_id ASC", range + "");
		int count = c.getCount();

		if (count >= range) {
			while (c.moveToNext()) {
				long currId = c.getLong(c.getColumnIndex("_id"));
				if (currId == id) {
					found = true;
					break;
				}
			}
		} else {
			found = true;
		}
		c.close();
		return found;
	}

	/**
	 * Safe to call again: the helper is made once, and getWritableDatabase is called on every
	 * open; the return value allows chaining.
	 */
	public VideoDao open() {
		if (dbHelper == null) {
			dbHelper = new KvpDatabaseHelper(context);
		}
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Returns how many category rows were renamed, 0 when no row has the category's id.
	 */
	public long updateCategory(final CategoryItem category) {
		ContentValues values = new ContentValues();
		values.put("name", category.getName());
		int rowsUpdated = db.update("kp_videos_category", values, "_id=?", new String[] { String.valueOf(category.getId()) });
		if (rowsUpdated > 0) {
			notifyBackupChanged();
		}
		return rowsUpdated;
	}

	/**
	 * Rewrites every video column through buildVideoContent; a categoryId below -2 leaves the
	 * stored category unchanged.
	 */
	public boolean updateVideo(final long videoId, final int mediaId, final String path, final String title, final float mediasize, final int duration, final long date, final int active,
			final int type, final String thumb, final long categoryId, final String playlistId) {
		ContentValues values = buildVideoContent(mediaId, path, title, mediasize, duration, date, active, type, thumb, categoryId, playlistId);
		boolean success = db.update("kp_videos", values, "_id=" + videoId, null) > 0;
		if (success) {
			notifyBackupChanged();
		}
		return success;
	}

	public boolean updateVideoUnassigned(final long videoId, int mediaId, final String path, final String title, final float mediasize, final int duration, final long date, final int active,
			final int type, final String thumb, final String playlistId) {
		// a category id below -2 leaves the category column untouched
		ContentValues values = buildVideoContent(mediaId, path, title, mediasize, duration, date, active, type, thumb, -3L, playlistId);
		boolean success = db.update("kp_videos", values, "_id=" + videoId, null) > 0;
		if (success) {
			notifyBackupChanged();
		}
		return success;
	}

	/**
	 * Changes only the title and thumbnail columns, leaving path, category and the rest as they
	 * are.
	 */
	public boolean updateVideoTitleThumbnail(final long videoId, final String title, final String thumb) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("thumbnail_url", thumb);
		boolean success = db.update("kp_videos", values, "_id=" + videoId, null) > 0;
		if (success) {
			notifyBackupChanged();
		}
		return success;
	}
}
