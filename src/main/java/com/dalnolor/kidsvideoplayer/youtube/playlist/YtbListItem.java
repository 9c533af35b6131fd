/*
 * Serializable holder for a YouTube list id and title, passed between activities as an intent
 * extra under EXTERNAL_TAG, from which YtbListActivity reads the id and title. The thumbnail view
 * is transient, so a copy restored from serialized form has a null thumbnail.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import com.google.android.youtube.player.YouTubeThumbnailView;

import java.io.Serializable;

public class YtbListItem implements Serializable {

	/**
	 * Intent extra key under which YtbListActivity reads the OAuth access token string.
	 */
	public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
	public static final String EXTERNAL_TAG = "YtbListItem";

	private static final long serialVersionUID = 5034125160044715803L;

	private String id;
	private final CharSequence title;
	private final transient YouTubeThumbnailView videoThumbnail;
	private String videoId;

	public YtbListItem(YouTubeThumbnailView videoThumbnail, CharSequence title) {
		this.title = title;
		this.videoThumbnail = videoThumbnail;
	}

	public YtbListItem(YouTubeThumbnailView videoThumbnail, CharSequence title, String id) {
		this.title = title;
		this.videoThumbnail = videoThumbnail;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public CharSequence getTitle() {
		return title;
	}

	public String getVideoId() {
		return videoId;
	}

	public YouTubeThumbnailView getVideoThumbnail() {
		return videoThumbnail;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	@Override
	public String toString() {
		return title.toString();
	}

}
