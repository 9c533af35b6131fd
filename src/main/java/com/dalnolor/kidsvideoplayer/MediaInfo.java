/*
 * Holds one media entry, such as a local file, an online video or an app launcher, with its path,
 * title, size, duration, timestamps and playlist links. Equality and hashing both come from path
 * alone, so two instances with the same path count as one in collections. The media type is kept
 * as an enum and can be set from its ordinal, which matches how updateDatabase stores it.
 */
package com.dalnolor.kidsvideoplayer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.Date;

@SuppressLint({"ParserError", "ParserError"})
public class MediaInfo implements Serializable {

	private static final long serialVersionUID = 4190739389995041716L;
	public int id;
	public Drawable icon;
	public String title;
	public String path;
    public float mediaSize;
    public long duration;
    public int last_duration;
    public long dateModified;
    public Intent intent;
    public boolean isSelected;
    // Set by the constructors that take a thumbnail; this field is separate from thumbnailUrl.
    public String thumbnail_url;
    public String thumbnailUrl;
    // Defaults to -2 unless a constructor receives a playlist id.
    public long categoryId = -2;
    public long rowId;
    public boolean filtered;
    public String className;
    public String playlistId;

    @SuppressLint("ParserError")
	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}

    // Maps stored ordinals 0 to 7 back to MediaType in declaration order, so
    // setMediaType(getMediaType().ordinal()) round-trips. Any other value, such as -1 or 8, falls
    // back to LOCAL.
    @SuppressLint("ParserError")
	public void setMediaType(int typeOrdinal) {
		switch (typeOrdinal) {
			case 0:
				mediaType = MediaType.LOCAL;
				break;
			case 1:
				mediaType = MediaType.INTERNET;
				break;
			case 2:
				mediaType = MediaType.YOUTUBE;
				break;
			case 3:
				mediaType = MediaType.TEATIME;
				break;
			case 4:
				mediaType = MediaType.USER_PLAYLIST;
				break;
			case 5:
				mediaType = MediaType.POPULAR;
				break;
			case 6:
				mediaType = MediaType.CHANNEL;
				break;
			case 7:
				mediaType = MediaType.SYNCED;
				break;
			default:
				mediaType = MediaType.LOCAL;
				break;
		}
	}

	public MediaType getMediaType() {
		return mediaType;
	}


	public enum MediaType {
		LOCAL,//0
		INTERNET,//1
		YOUTUBE,//2
		TEATIME,//3
		USER_PLAYLIST,//4
		POPULAR,//5
		CHANNEL,//6
		SYNCED;//7
	}

	private MediaType mediaType = MediaType.LOCAL;


	public boolean isFolder = false;

	public  MediaInfo(String path,String className,String title) {
		this.path= path;
		this.className=className;
		this.title=title;
	}
	public  MediaInfo(int id, String path, String title, float mediaSize, long duration, long date,String thumbUrl,long playListId,String youtubePlaylistId) {
		super();
		this.id = id;
		this.path = path;
		this.title = title;
		this.mediaSize = mediaSize;
		this.duration = duration;
		this.dateModified= date;
		this.thumbnail_url = thumbUrl;
		// The playlist id goes into categoryId, and the YouTube playlist id goes into playlistId.
		this.categoryId = playListId;
		this.playlistId = youtubePlaylistId;
	}
	public MediaInfo() {
	}


	public MediaInfo(int id, String title, String path, float mediaSize, long dateModified, long durationMilli) {

	    this.id = id;
        this.title = title;
        this.path = path;
        this.mediaSize = mediaSize;
        this.dateModified = dateModified;
        this.duration = durationMilli;

    }

	public MediaInfo(int id, String title, String path, float mediaSize, long dateModified, long durationMilli,boolean isFolder) {

		this.id = id;
		this.title = title;
		this.path = path;
		this.mediaSize = mediaSize;
		this.dateModified = dateModified;
		this.duration = durationMilli;
		this.isFolder = isFolder;

	}

	public MediaInfo(int id, String title, String path, float mediaSize, long dateModified, long durationMilli,String thumbnailUrl) {

		this.id = id;
		this.title = title;
		this.path = path;
		this.mediaSize = mediaSize;
		this.dateModified = dateModified;
		this.duration = durationMilli;
		this.thumbnail_url = thumbnailUrl;

	}

	public MediaInfo(int id, String title, String path, float mediaSize, long dateModified, long durationMilli, long playListId) {

		this.id = id;
		this.title = title;
		this.path = path;
		this.mediaSize = mediaSize;
		this.dateModified = dateModified;
		this.duration = durationMilli;
		this.categoryId = playListId;

	}

	public void toggleSelected() {
		isSelected  = !isSelected;
	}

	// Matches equals by hashing path only; a null path hashes to 0.
	@Override
	public int hashCode() {
		int hash = 0;
		if (path != null) {
			hash = path.hashCode();
		}
		return hash;
	}

	// Points this entry at a launcher activity: path takes the package name, className takes the
	// class name, and intent starts it with the given flags.
	final void setActivity(ComponentName className, int launchFlags) {
		path = className.getPackageName();
		this.className = className.getClassName();

		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
	}

	// Reads dateModified as milliseconds since the epoch.
	public Date getModificationDate()
    {
	    return new Date(dateModified);
    }

	// Divides by 1024 twice, so a mediaSize of 1048576 gives 1.0.
	public float getFileSizeInMb()
    {
	    return (this.mediaSize/1024)/1024;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof MediaInfo))
            return false;

        MediaInfo that = (MediaInfo) o;
        // Only path is compared, so entries that differ in title or id are still equal.
        boolean equals = this.path.equals(that.path);
        return equals;

    }

	@Override
	public String toString() {
		return title;
	}
}
