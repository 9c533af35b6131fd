/*
 * Static helpers that turn a video into its YouTube watch URL and pull a video id back out of such
 * a URL.
 */
package youtube;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VideoUrls {
    public static String getVideoUrl(Video video) {
        return buildWatchUrl(video.getId());
    }

    public static String getChannelId2(SearchResult result) {
        return result.getSnippet().getChannelId();
    }

    public static String buildWatchUrl(String videoId) {

        return "https://www.youtube.com/watch?v=" + videoId;
    }

    public static String extractVideoId(String url) {
        // The lookbehind anchors on "watch?v=", "/videos/" or "embed/" and takes characters up to
        // the next #, & or ?. For ".../watch?v=abc123&t=5" this yields "abc123"; a URL with no
        // anchor gives null.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        if(matcher.find()){
            return matcher.group();
        } else {
            return null;
        }
    }
}
