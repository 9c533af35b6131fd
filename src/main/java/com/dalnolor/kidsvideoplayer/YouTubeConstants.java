/*
 * Holds string constants for YouTube GData feed addresses. Full URLs are built by joining a prefix
 * with a name or suffix. Standard feeds are complete URLs. User feeds need a user name placed
 * between USER_FEED_PREFIX and a suffix.
 */
package com.dalnolor.kidsvideoplayer;

public interface YouTubeConstants {
	 public static final String YOUTUBE_GDATA_SERVER = "http://gdata.youtube.com";
	 
	 /**
	  * Ends in '/', and each user suffix starts with '/', so prefix + name + suffix yields, for
	  * example, ".../users/name/uploads".
	  */
	 public static final String USER_FEED_PREFIX = YOUTUBE_GDATA_SERVER + "/feeds/api/users/";
	 public static final String SUBSCRIPTIONS_FEED_SUFFIX = "/subscriptions";
	 public static final String FAVORITES_FEED_SUFFIX = "/favorites";
	 public static final String UPLOADS_FEED_SUFFIX = "/uploads";
	 
	 public static final String STANDARD_FEED_PREFIX = YOUTUBE_GDATA_SERVER + "/feeds/api/standardfeeds/";
	 public static final String TOP_RATED_FEED = STANDARD_FEED_PREFIX + "top_rated";
	 public static final String MOST_VIEWED_FEED = STANDARD_FEED_PREFIX + "most_viewed";
	 public static final String RECENTLY_FEATURED_FEED = STANDARD_FEED_PREFIX + "recently_featured";
	 public static final String WATCH_ON_MOBILE_FEED = STANDARD_FEED_PREFIX + "watch_on_mobile";
	 public static final String MOST_RECENT_FEED = STANDARD_FEED_PREFIX + "most_recent";
	 
	 public static final String VIDEOS_FEED = YOUTUBE_GDATA_SERVER + "/feeds/api/videos";
	 
	 /**
	  * These two are paths without a host, unlike the full URLs above, so a server such as
	  * YOUTUBE_GDATA_SERVER must be put in front.
	  */
	 public static final String PLAYLISTS_FEED_SUFFIX = "/feeds/api/playlists";
	 /**
	  * Already carries a query string, so any further parameter must be joined with '&' rather
	  * than '?'.
	  */
	 public static final String DEFAULT_USERS_PLAYLISTS_FEED_SUFFIX = "/feeds/api/users/default/playlists?v=2";
}
