/*
 * Base holder for a YouTube identifier string, readable through getId.
 */
package com.dalnolor.kidsvideoplayer;

public abstract class YouTubeId {

	protected String mId;
	
	public YouTubeId(String newId) {
		mId = newId;
	}
	
	public String getId() {
		return mId;
	}
	
}
