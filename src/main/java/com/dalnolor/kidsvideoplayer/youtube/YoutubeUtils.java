/*
 * Static helpers that turn YouTube API objects into watch URLs, pull a video ID out of a URL, and
 * read an input stream into a string. The v2 helper reads gdata video entries, and the v3 helpers
 * read YouTube Data API models; getYouTubeUrl_v3 builds its link through getYoutubeUrl.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import androidx.annotation.NonNull;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.gdata.data.youtube.VideoEntry;
import com.google.gdata.data.youtube.YouTubeMediaContent;
import com.google.gdata.data.youtube.YouTubeMediaGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class YoutubeUtils {

	private static final String MEDIA_TYPE_FLASH = "application/x-shockwave-flash";

	private static final String MEDIA_TYPE_3GPP = "video/3gpp";

	/**
	 * Builds a comma-joined string from the player URL, the last flash content URL, and every 3GPP
	 * content URL, each followed by a comma. For example, player P, flash F and 3GPP A and B give
	 * "P,F,A,B,". It returns an empty string when the entry has no media group.
	 */
	public static String getYouTubeUrl_v2(VideoEntry videoEntry) {

		YouTubeMediaGroup mediaGroup = videoEntry.getMediaGroup();
		String url = "";
		if (mediaGroup != null) {
			String hrefW = mediaGroup.getPlayer().getUrl() + ",";
			String flash = "";
			String gpp = "";
			for (YouTubeMediaContent insideContent : mediaGroup.getYouTubeContents()) {
				if (insideContent.getType().contains(MEDIA_TYPE_FLASH)) {
					flash = insideContent.getUrl();
				} else if (insideContent.getType().contains(MEDIA_TYPE_3GPP)) {
					gpp = gpp + insideContent.getUrl() + ",";
				}
			}
			url = hrefW + flash + "," + gpp;
		}
		return url;
	}

	public static String getYouTubeUrl_v3(Video video){
		String videoId = video.getId();
		return getYoutubeUrl(videoId);
	}

	public static String getYoutubeChannelId(SearchResult result){
		return result.getSnippet().getChannelId();
	}

	/**
	 * Produces the watch?v= form that getYouTubeIdFromURL can parse back.
	 */
	public static String getYoutubeUrl(String id){
		return "http://www.youtube.com/watch?v="+id;
	}

	/**
	 * Extract a YouTube video ID from a URL
	 *
	 * @param url link to a YouTube video
	 * @return a {@link String} ID for YouTube video,
	 * <code>null</code> if it is not a YouTube URL
	 */
	@Nullable
	public static String getYouTubeIdFromURL(@NonNull String url) {
		// The lookbehind requires watch?v=, /videos/ or embed/ right before the match, which then
		// runs up to the first #, & or ?. For example, "watch?v=abc&t=5" gives "abc"; only the
		// first match is returned.
		String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";

		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(url);

		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}
	}

	/**
	 * Util function to convert InputStream to String
	 */
	public static String convertToString(InputStream inputStream) throws IOException {
		// Decodes as UTF-8 in chunks of 1024 chars and closes the stream even if reading fails; a
		// null stream gives an empty string.
		if(inputStream != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			try {
				final Reader reader = new BufferedReader(
						new InputStreamReader(inputStream, "UTF-8"), 1024);
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				inputStream.close();
			}
			return  writer.toString();
		}
		return "";
	}
}
