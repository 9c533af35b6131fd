/*
 * Binds YouTube Video items to list rows that show a cached thumbnail, a bold title over the
 * channel title and the item kind, a formatted duration, and a checkbox. Tapping a thumbnail plays
 * that video inside the app through MediaLauncher. Checked state is kept in a caller-supplied map
 * keyed by row position, toggled through updateCheckAtPosition and reported to an optional
 * CheckListener. In child mode every checkbox is hidden. The context must be an Activity, because
 * playback casts it.
 */
package com.dalnolor.kidsvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.google.gdata.data.youtube.VideoEntry;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;
import com.dalnolor.kidsvideoplayer.youtube.MediaLauncher;
import com.dalnolor.kidsvideoplayer.youtube.YoutubeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * All reads go through the items list, not ArrayAdapter's own storage, so rows must be added
 * through setItems, addItems or clearItems.
 */
public class YouTubev3GalleryAdapter extends ArrayAdapter<Video> {
    private final static String MEDIA_TYPE_3GPP="video/3gpp";
    private final static String MEDIA_TYPE_FLASH="application/x-shockwave-flash";

    private List<Video> items;
    /**
     * The same object given to super; startYouTube casts it to Activity.
     */
    private Context context;
    private VideoEntryCheckChangeListener videoEntryCheckChangeListener;
    /**
     * Caller-owned and shared by reference. A row is checked when its position is a key, and
     * unchecking removes the key.
     */
    private HashMap<Integer, Boolean> checked;
    private boolean areChecksEnabled = true;
    private CheckListener checkListener;
    /**
     * Fixed at construction; ViewWrapper.getCheck reads it when it first looks up a row's
     * checkbox.
     */
    private boolean isChildMode = false;

    public interface CheckListener{
        public void checkChanged(int position, boolean checked);
    }

    private class VideoEntryCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the position from the latest bind. The map, not isChecked, decides the
            // toggle, and getView keeps the map and the box equal.
            Integer position = (Integer) buttonView.getTag();
            updateCheckAtPosition(position);
        }
    }

    public YouTubev3GalleryAdapter(Context context, HashMap<Integer, Boolean> checked, boolean isChildMode){
        // The ids given to super go unused, because getView inflates its own layout.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        this.context = context;
        items = new ArrayList<Video>();
        this.checked = checked;
        this.isChildMode = isChildMode;
        this.videoEntryCheckChangeListener = new VideoEntryCheckChangeListener();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Video getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void setItems(List<Video> items){
        // Refills the same list and rebinds. Checked positions carry over and now refer to the new
        // rows.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<Video> items){
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems(){
        // Empties the rows but leaves the checked map unchanged.
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("ParserError")
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so that the click listener below captures this row's video.
        final Video currentEntry = items.get(position);
        ViewWrapper wrapper;
        // Fresh rows are inflated and get a ViewWrapper in their tag, while recycled rows reuse
        // the stored wrapper.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.youtube_search_gallery_item, null);
            wrapper = new ViewWrapper(convertView);
            convertView.setTag(wrapper);
        } else {
            wrapper = (ViewWrapper) convertView.getTag();
        }

        PendingImageView img = wrapper.getPendingImageView();
        // Clears a recycled row's previous picture, so a video without a default thumbnail shows
        // an empty image.
        img.setImageResource(0);
        img.setBackgroundResource(0);
        Thumbnail thumb = currentEntry.getSnippet().getThumbnails().getDefault();
        if (thumb != null){
            img.setRemoteUrl(thumb.getUrl());
            String cacheName = thumb.getUrl();
            Log.d(getClass().getSimpleName(), cacheName);
            img.setCacheName(cacheName);
            img.startCaching();
        }
        // A new listener is set on every bind, so a recycled thumbnail plays the video now bound
        // to it, not the one it first showed.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startYouTube(YoutubeUtils.getYouTubeUrl_v3(currentEntry), currentEntry.getSnippet().getTitle());
            }
        });

        // Title and channel title are HTML-encoded, so only the inserted bold and break tags are
        // parsed. The kind follows after a second break.
        wrapper.getMeta().setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(currentEntry.getSnippet().getTitle())) +
                "</b><br>" + TextUtils.htmlEncode(String.valueOf(currentEntry.getSnippet().getChannelTitle())) + "<br>" + currentEntry.getKind()));

        // An unparseable duration shows as empty text; see convertYouTubeDuration.
        wrapper.getSeconds().setText(convertYouTubeDuration(currentEntry.getContentDetails().getDuration()));

        CheckBox checkBox = wrapper.getCheck();
        // Enabled state is reapplied on every bind, so enableChecks takes effect after its rebind.
        checkBox.setEnabled(areChecksEnabled);
        checkBox.setTag(position);

        // Detaching first keeps setChecked from firing the listener and toggling the map a second
        // time while a row is restored.
        checkBox.setOnCheckedChangeListener(null);
        boolean checkedVal = checked.containsKey(position);
        checkBox.setChecked(checkedVal);
        checkBox.setOnCheckedChangeListener(this.videoEntryCheckChangeListener);
        return convertView;
    }

    //The duration comes back as PT11M23S
    //We want it to come back as 11:23
    public static String convertYouTubeDuration(String youTubeDuration){
        // Example: PT1H02M03S fails the first pattern, because 1 is read as minutes and H follows.
        // It matches the second and gives 01:02:03. PT45S matches only the third and gives 00:45.
        Calendar c= new GregorianCalendar();
        try {
            SimpleDateFormat df = new SimpleDateFormat("'PT'mm'M'ss'S'");
            c.setTime(df.parse(youTubeDuration));
        } catch(ParseException ex){
            try {
                SimpleDateFormat df = new SimpleDateFormat("'PT'hh'H'mm'M'ss'S'");
                c.setTime(df.parse(youTubeDuration));
            } catch(ParseException ex2){
                try {
                    SimpleDateFormat df = new SimpleDateFormat("'PT'ss'S'");
                    c.setTime(df.parse(youTubeDuration));
                } catch(ParseException ex3){
                    // unparseable duration: show no duration rather than the current time
                    return "";
                }
            }
        }


        // Parsing used the default zone, so fields read back in that zone match the parsed values.
        c.setTimeZone(TimeZone.getDefault());
        String formattedTime = "";
        // HOUR is the 12-hour field, from 0 to 11, and hours appear only when above zero.
        if (c.get(Calendar.HOUR) > 0) {
            if (String.valueOf(c.get(Calendar.HOUR)).length() == 1)
                formattedTime = formattedTime + "0" + c.get(Calendar.HOUR);
            else
                formattedTime = formattedTime + c.get(Calendar.HOUR);

            formattedTime = formattedTime + ":";
        }

        // A leading zero pads single digits, so PT7M9S gives 07:09.
        if (String.valueOf(c.get(Calendar.MINUTE)).length() == 1)
            formattedTime = formattedTime + "0" + c.get(Calendar.MINUTE);
        else
            formattedTime = formattedTime + c.get(Calendar.MINUTE);

        formattedTime = formattedTime + ":";

        if (String.valueOf(c.get(Calendar.SECOND)).length() == 1)
            formattedTime = formattedTime + "0" + c.get(Calendar.SECOND);
        else
            formattedTime = formattedTime + c.get(Calendar.SECOND);

        return formattedTime;
    }

    /**
     * Plays the video inside the app through MediaLauncher. The context must be an Activity or the
     * cast throws.
     */
    @SuppressLint("ParserError")
    private void startYouTube(String videoId, String title) {
        MediaLauncher.playYouTubeVideoInternally((Activity) context, videoId, title);
    }

    /**
     * Wraps the entry's plain-text title and the URL from getYouTubeUrl_v2, with the current time,
     * in a MediaInfo for MediaLauncher.play.
     */
    private void startYouTube(VideoEntry videoEntry){
        MediaInfo videoInfo = new MediaInfo(0, videoEntry.getTitle().getPlainText(),
                YoutubeUtils.getYouTubeUrl_v2(videoEntry), -1, System.currentTimeMillis(), -1);
        MediaLauncher.play((Activity) getContext(), videoInfo);
    }

    /**
     * Toggles the check at the given position
     */
    public boolean updateCheckAtPosition(int position){
        // Returns the new state: true when checked, and false when unchecked or disabled. Example:
        // calling it twice for position 4 first stores 4 -> true and returns true, then removes 4
        // and returns false, notifying the listener each time.
        if (areChecksEnabled) {
            if(checked.containsKey(position)){
                checked.remove(position);
                if(checkListener != null)
                    checkListener.checkChanged(position, false);
                return false;
            } else {
                checked.put(position, true);
                if(checkListener != null)
                    checkListener.checkChanged(position, true);
                return true;
            }
        }
        // Disabled: the map and the listener are left alone.
        return false;
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void enableChecks(boolean areChecksEnabled) {
        // Rebinds so every visible checkbox takes the new enabled state; map entries remain.
        this.areChecksEnabled = areChecksEnabled;
        notifyDataSetChanged();
    }

    /**
     * Stored in each inflated row's tag. Each getter finds its view once and then returns the
     * stored reference.
     */
    class ViewWrapper {
        View base;
        PendingImageView pendingImageView;
        TextView meta;
        TextView seconds;
        CheckBox check;

        public ViewWrapper(View base)
        {
            this.base = base;
        }

        public PendingImageView getPendingImageView() {
            if (pendingImageView == null) {
                pendingImageView = (PendingImageView) base.findViewById(R.id.youtube_search_gallery_item_img);
            }
            return pendingImageView;
        }

        public TextView getMeta() {
            if (meta == null) {
                meta = (TextView) base.findViewById(android.R.id.text1);
            }
            return meta;
        }

        public TextView getSeconds() {
            if (seconds == null) {
                seconds = (TextView) base.findViewById(R.id.seconds);
            }
            return seconds;
        }

        public CheckBox getCheck() {
            if (check == null) {
                check = (CheckBox) base.findViewById(R.id.youtube_search_gallery_item_check);
                // Runs only on the first lookup for each inflated row. isChildMode never changes
                // after construction, so every row's box is hidden, and recycled rows keep that
                // state.
                if (isChildMode)
                        check.setVisibility(View.GONE);
            }

            return check;
        }
    }
}
