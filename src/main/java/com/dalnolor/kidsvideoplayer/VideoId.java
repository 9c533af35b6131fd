/*
 * Concrete YouTube identifier that only passes its string to the shared base.
 */
package com.dalnolor.kidsvideoplayer;

public class VideoId extends YouTubeId {

	public VideoId(String id) {
		super(id);
	}

}
