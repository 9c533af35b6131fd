/*
 * Binds YouTube search results to list rows that show a cached thumbnail, a bold title above the
 * description, and a checkbox. Checked state lives in a map that the caller supplies, keyed by row
 * position. The adapter changes that same map in place, so the caller sees each toggle. Each row
 * checkbox feeds updateCheckAtPosition, which flips the map entry and reports the new state to an
 * optional CheckListener. enableChecks turns every checkbox on or off by rebinding the rows. A
 * duration formatter and two video launch helpers sit beside the row binding.
 */
package com.dalnolor.kidsvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
import android.widget.Toast;

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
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
 * getCount, getItem and getView all read the items list rather than ArrayAdapter's own storage, so
 * rows must come in through setItems or addItems; the inherited add methods would not show up.
 */
public class YouTubev3ChannelListAdapter extends ArrayAdapter<SearchResult> {

    /**
     * The reference never changes: setItems refills this same list.
     */
    private List<SearchResult> items;
    /**
     * Supplied by the caller and keyed by row position. The presence of a key alone marks a row as
     * checked, and unchecking removes the key rather than storing false. It must not be null,
     * because getView calls containsKey on it.
     */
    private HashMap<Integer, Boolean> checked;
    /**
     * When false, updateCheckAtPosition ignores toggles and getView disables each checkbox.
     */
    private boolean areChecksEnabled = true;
    /**
     * Optional; while null, toggles still update the map but no callback runs.
     */
    private CheckListener checkListener;
    /**
     * One instance serves every row, because it finds its row through the checkbox tag rather than
     * holding a position.
     */
    private ChannelEntryCheckChangeListener channelEntryCheckChangeListener;

    /**
     * Called for each toggle that updateCheckAtPosition performs, with the row position and its
     * new checked state.
     */
    public interface CheckListener{
        public void checkChanged(int position, boolean checked);
    }

    private class ChannelEntryCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the position that getView set on the latest bind, so a recycled checkbox
            // reports the row it currently shows. isChecked is not used: the toggle is decided
            // from the map, which getView keeps equal to the box.
            Integer position = (Integer) buttonView.getTag();
            updateCheckAtPosition(position);
        }
    }

    public YouTubev3ChannelListAdapter(Context context, HashMap<Integer, Boolean> checked){
        // The layout and text ids given to super are not used for rows, because getView inflates
        // its own layout.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        items = new ArrayList<SearchResult>();
        // The reference is stored as given, so later changes by either side are seen by both.
        this.checked = checked;
        channelEntryCheckChangeListener = new ChannelEntryCheckChangeListener();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchResult getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void setItems(List<SearchResult> items){
        // Refills the existing list, then rebinds. The checked map is left as it is, so its keys
        // now name positions in the new list.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<SearchResult> items){
        // Appending keeps existing positions, so current checks still point at the same results.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("ParserError")
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchResult currentEntry = items.get(position);
        ViewWrapper wrapper;
        // A null convertView means a fresh row: it is inflated and a ViewWrapper goes into its
        // tag. Otherwise the wrapper stored at inflation is reused, so view lookups are not
        // repeated.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.youtube_search_gallery_item, null);
            wrapper = new YouTubev3ChannelListAdapter.ViewWrapper(convertView);
            convertView.setTag(wrapper);
        } else {
            wrapper = (YouTubev3ChannelListAdapter.ViewWrapper) convertView.getTag();
        }

        PendingImageView img = wrapper.getPendingImageView();
        // Clears whatever picture a recycled row last showed, so a result without a default
        // thumbnail shows an empty image instead of another row's.
        img.setImageResource(0);
        img.setBackgroundResource(0);
        Thumbnail thumb = currentEntry.getSnippet().getThumbnails().getDefault();
        if (thumb != null){
            // The thumbnail URL serves as both the remote address and the cache name for the image
            // view.
            img.setRemoteUrl(thumb.getUrl());
            String cacheName = thumb.getUrl();
            Log.d(getClass().getSimpleName(), cacheName);
            img.setCacheName(cacheName);
            img.startCaching();
        }

        // Title and description are HTML-encoded, so only the bold and break tags are parsed as
        // HTML.
        wrapper.getMeta().setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(currentEntry.getSnippet().getTitle())) +
                "</b><br>" + TextUtils.htmlEncode(String.valueOf(currentEntry.getSnippet().getDescription()))));

        // The shared row layout has a duration field, which this adapter never fills, so it is
        // hidden on every bind.
        wrapper.getSeconds().setVisibility(TextView.GONE);
        CheckBox checkBox = wrapper.getCheck();
        // Applied on every bind, which is how enableChecks reaches rows already on screen after
        // notifyDataSetChanged.
        checkBox.setEnabled(areChecksEnabled);
        // Boxed into the tag for the shared listener to read back.
        checkBox.setTag(position);

        // The listener is detached before setChecked, so restoring a recycled box from the map
        // does not fire onCheckedChanged and toggle the map again. It is reattached afterwards to
        // catch user clicks.
        checkBox.setOnCheckedChangeListener(null);
        boolean checkedVal = checked.containsKey(position);
        checkBox.setChecked(checkedVal);
        checkBox.setOnCheckedChangeListener(channelEntryCheckChangeListener);
        return convertView;
    }

    /**
     * Toggles the check at the given position
     */
    public boolean updateCheckAtPosition(int position){
        // Returns the state after the call: true when the row became checked, and false when it
        // was unchecked or checks are disabled. Example: with no key 3 in the map, a call for 3
        // stores 3 -> true, sends checkChanged(3, true) and returns true; a second call removes 3,
        // sends checkChanged(3, false) and returns false.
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
        // Disabled: the map stays unchanged and no listener is told.
        return false;
    }

    public void setCheckListener(CheckListener checkListener) {
        // Replaces any earlier listener; null stops callbacks.
        this.checkListener = checkListener;
    }

    public void enableChecks(boolean areChecksEnabled) {
        // Rebinds so each visible checkbox picks up the new enabled state at once; the map keeps
        // its entries either way.
        this.areChecksEnabled = areChecksEnabled;
        notifyDataSetChanged();
    }

    /**
     * Holder kept in each inflated row's tag. Each getter finds its view with findViewById on
     * first use and returns the stored reference after that.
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
            }
            return check;
        }
    }

    /**
     * Formats a duration such as PT11M23S as 11:23. The patterns are tried in order: minutes and
     * seconds, then hours, minutes and seconds, then seconds alone. PT1H02M03S gives 01:02:03 and
     * PT45S gives 00:45. Shapes without seconds or minutes, such as PT5M, are tried after those.
     */
    public static String convertYouTubeDuration(String youTubeDuration){
        // SimpleDateFormat.parse only needs a prefix of the input to match, and a pattern fails
        // when a number is followed by a different letter. PT45S fails the first pattern because
        // 45 is read as minutes and then M is expected where S stands.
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
                    // if none of these matches either, the calendar keeps its current time
                    for (String pattern : new String[]{"'PT'mm'M'", "'PT'hh'H'mm'M'", "'PT'hh'H'ss'S'", "'PT'hh'H'"}) {
                        try {
                            c.setTime(new SimpleDateFormat(pattern).parse(youTubeDuration));
                            break;
                        } catch(ParseException ex4){
                        }
                    }
                }
            }
        }


        // The patterns were parsed in the default zone, so reading fields back in the default zone
        // returns the parsed values.
        c.setTimeZone(TimeZone.getDefault());
        String formattedTime = "";
        // HOUR is Calendar's 12-hour field, from 0 to 11, and the hour part appears only when it
        // is above zero, so PT02M05S yields no hour part.
        if (c.get(Calendar.HOUR) > 0) {
            if (String.valueOf(c.get(Calendar.HOUR)).length() == 1)
                formattedTime = formattedTime + "0" + c.get(Calendar.HOUR);
            else
                formattedTime = formattedTime + c.get(Calendar.HOUR);

            formattedTime = formattedTime + ":";
        }

        // Single digits get a leading zero, so minute 2 and second 5 give 02:05.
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
     * Opens a video URL with a view intent. If any handler's package name contains youtube, the
     * intent is pinned to that handler. Failing that, if some handler exists, the plain intent is
     * started and the system picks one. With no handler at all, a toast is shown instead.
     */
    @SuppressLint("ParserError")
    private void startYouTube(String videoUrl){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resolveInfoList =  pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean youtubeExists = false;
        for(ResolveInfo resolveInfo : resolveInfoList){
            if(resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.packageName.contains("youtube")){
                youtubeExists = true;
                // Each match overwrites the class name, so the last matching handler in the list
                // is the one started.
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
        }

        if(youtubeExists)
            getContext().startActivity(intent);
        else if(!resolveInfoList.isEmpty()){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            getContext().startActivity(intent);
        }
        else
            Toast.makeText(getContext(), R.string.home_e_youtube_not_found, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a MediaInfo from the entry's plain-text title, the URL from
     * YoutubeUtils.getYouTubeUrl_v2 and the current time, then hands it to MediaLauncher.play. The
     * context must be an Activity or the cast throws.
     */
    private void startYouTube(VideoEntry videoEntry){
        MediaInfo videoInfo = new MediaInfo(0, videoEntry.getTitle().getPlainText(),
                YoutubeUtils.getYouTubeUrl_v2(videoEntry), -1, System.currentTimeMillis(), -1);
        MediaLauncher.play((Activity) getContext(), videoInfo);
    }
}
