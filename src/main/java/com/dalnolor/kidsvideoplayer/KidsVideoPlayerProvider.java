/*
 * Exposes the SQLite tables kp_videos, kp_videos_category and kp_recently_played through a content
 * provider. A static UriMatcher maps each incoming uri to a code from 1 to 5. Each operation
 * switches on that code to pick the table, and for item uris it takes the row id from the second
 * path segment. onCreate must run first, because it opens the writable database that insert,
 * update and delete use directly, while queries go through the helper. Listing all videos also
 * either rebuilds thumbnails for local videos or grants Kids Place read and write access to each
 * stored thumbnail uri.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class KidsVideoPlayerProvider extends ContentProvider {
	/**
	 * Shared by every instance and built once in the static initializer below.
	 */
	private static final UriMatcher uriMatcher;

	private KvpDatabaseHelper dbHelper;
	/**
	 * Writable handle opened in onCreate; delete, insert and update write through it, so it stays
	 * null until onCreate has run.
	 */
	private SQLiteDatabase database;;

	/**
	 * Codes are 1 video list, 2 single video by numeric id, 3 category list, 4 single category and
	 * 5 recently played; any other uri gives NO_MATCH and falls to each switch's default.
	 */
	private static UriMatcher createUriMatcher() {
		UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(
				"com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider",
				"video", 1);
		uriMatcher.addURI(
				"com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider",
				"video/#", 2);
		uriMatcher.addURI(
				"com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider",
				"category", 3);
		uriMatcher.addURI(
				"com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider",
				"category/#", 4);
		uriMatcher.addURI(
				"com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider",
				"recent", 5);

		return uriMatcher;
	}

	static {
		// for detecting invalid uris
		uriMatcher = createUriMatcher();

	}

	/**
	 * List and item uris share one branch per table. With a second path segment, e.g. video/7,
	 * only the row with _id 7 is removed; with just video, every row of kp_videos is deleted.
	 * Recent and unmatched uris delete nothing and return 0.
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int count = 0;
		int uriType = uriMatcher.match(uri);
		String id;
		switch (uriType) {
		case 1: // video
		case 2: // video/#
			id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
			if (null != id) {
				count = database.delete("kp_videos",
						"_id=?", new String[] { id });
			} else {
				count = database.delete("kp_videos", null, null);
			}
			break;
		case 3: // category
		case 4: // category/#
			id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
			if (null != id) {
				count = database.delete("kp_videos_category",
						"_id=?", new String[] { id });
			} else {
				count = database.delete("kp_videos_category", null,
						null);
			}
			break;
		default:
		}
		return count;
	}

	/**
	 * Both category codes, list and single, return the item MIME type; an unmatched uri returns an
	 * empty string rather than null.
	 */
	@Override
	public String getType(Uri uri) {
		int uriType = uriMatcher.match(uri);
		switch (uriType) {
		case 2:
			return "vnd.android.cursor.item/vnd.com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider.video";
		case 1:
			return "vnd.android.cursor.dir/vnd.com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider.video";
		case 4:
		case 3:
			return "vnd.android.cursor.item/vnd.com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider.category";
		case 5:
			return "vnd.android.cursor.dir/vnd.com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider.recent";
		default:
		}
		return "";
	}

	/**
	 * Code 2 inserts a new row exactly like code 1 and ignores the id in the uri; the result
	 * appends the new row id to the VideoColumns or CategoryColumns content uri. Recent or
	 * unmatched uris leave _uri null, and any exception is printed and also yields null.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID = 0;
		Uri _uri = null;
		try {

			int uriType = uriMatcher.match(uri);
			switch (uriType) {
			case 1:
			case 2:
				rowID = database.insert("kp_videos", "", values);
				_uri = ContentUris.withAppendedId(
						VideoColumns.CONTENT_URI, rowID);
				break;
			case 3:
			case 4:
				rowID = database.insert("kp_videos_category", "",
						values);
				_uri = ContentUris.withAppendedId(CategoryColumns.CONTENT_URI, rowID);
				break;
			}
			return _uri;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the database eagerly, so the provider holds one writable connection for its whole
	 * lifetime.
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new KvpDatabaseHelper(this.getContext());
		database = dbHelper.getWritableDatabase();

		return false;
	}

	/**
	 * Item codes 2 and 4 pass the id from the uri to the helper. List codes 1 and 5 throw
	 * IllegalStateException while Utility.isFirstTime reports the app is not yet set up. Unmatched
	 * uris return null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String where,
			String[] selectionArgs, String orderBy) {

		Cursor c = null;
		int uriType = uriMatcher.match(uri);
		String id;
		switch (uriType) {
		case 1:
			VideoDao videoDao = null;
			if (Utility.isFirstTime(getContext())) {
				throw new IllegalStateException(
						"Setup KVP before requesting content");
			}
			Cursor thumnailsCursor = null;
			// Any exception from the query or the thumbnail work is printed and swallowed, so the
			// caller gets c as it stands, or null if queryTable itself failed.
			try {
				c = dbHelper.queryTable(null, projection, where, selectionArgs,
						orderBy, "kp_videos");
				// regenerate thumbnails when the thumbnail cache directory is missing
				File thumbnailsDir = new File(getContext().getCacheDir(),
						"/thumbnails/");
				// With no thumbnails cache directory, the first frame of each local video is saved
				// through PlaybackSession and its stored path is updated by _id; the cursor c
				// returned to the caller was read before these updates.
				if (!thumbnailsDir.exists()) {
					videoDao = new VideoDao(getContext());
					videoDao.open();
					thumnailsCursor = videoDao
							.getVideosByType(MediaInfo.MediaType.LOCAL);
					if (thumnailsCursor != null && thumnailsCursor.moveToFirst()) {//update thumbnails
						do {
							String filePath = thumnailsCursor.getString(thumnailsCursor.getColumnIndex("path"));
							String videoId = thumnailsCursor.getString(thumnailsCursor.getColumnIndex("_id"));
							File file = new File(filePath);
						    Bitmap thumbnail = Utility.getVideoFrameBitmap(file);
							String path = PlaybackSession.getInstance(getContext()).saveThumbnail(getContext(),thumbnail, file.getName());
							videoDao.updateVideoThumbnail(path,videoId);
							} while (thumnailsCursor.moveToNext());
					}
				} else {
					// grant the Kids Place package access to each thumbnail uri
					if (c != null && c.moveToFirst()) {
						// Walking c leaves it positioned past its last row when it is returned, so
						// a caller must move it back before reading.
						do {
							Uri thumbnailUri = Uri.parse(c.getString(c
									.getColumnIndex("thumbnail_url")));
							getContext().grantUriPermission(
									Utility.kidsPlacePackage, thumbnailUri,
									Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Only the temporary thumbnail cursor and the DAO are closed here; c stays open
				// for the caller.
				if (thumnailsCursor != null) {

					thumnailsCursor.close();
				}
				if (videoDao != null) {
					videoDao.close();
				}
			}
			break;
		case 2:
			// The # pattern in the matcher guarantees that this segment exists and is numeric.
			id = uri.getPathSegments().get(1);
			c = dbHelper.queryTable(id, projection, where, selectionArgs,
					orderBy, "kp_videos");
			break;
		case 3:
			c = dbHelper.queryCategories(null, projection, where, selectionArgs,
					orderBy);
			break;
		case 4:
			id = uri.getPathSegments().get(1);
			c = dbHelper.queryCategories(id, projection, where, selectionArgs,
					orderBy);
			break;

		// Recently played rows come straight from kp_recently_played, with no thumbnail handling.
		case 5:
			if (Utility.isFirstTime(getContext())) {
				throw new IllegalStateException(
						"Setup KVP before requesting content");
			}
			c = dbHelper.queryTable(null, projection, where, selectionArgs,
					orderBy, "kp_recently_played");
			break;
		default:
		}
		return c;
	}

	/**
	 * Mirrors delete: a uri ending in an id updates only that row, while a list uri applies the
	 * values to every row of the table; recent and unmatched uris return 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		int count = 0;
		int uriType = uriMatcher.match(uri);
		String id;
		switch (uriType) {
		case 1: // video
		case 2: // video/#
			id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
			if (null != id) {
				count = database.update("kp_videos", values,
						"_id=?", new String[] { id });
			} else {
				count = database.update("kp_videos", values, null,
						null);
			}
			break;
		case 3: // category
		case 4: // category/#
			id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
			if (null != id) {
				count = database.update("kp_videos_category",
						values, "_id=?",
						new String[] { id });
			} else {
				count = database.update("kp_videos_category",
						values, null, null);
			}
			break;
		default:
		}

		return count;
	}

}
