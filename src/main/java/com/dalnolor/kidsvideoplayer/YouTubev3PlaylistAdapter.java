/*
 * Binds YouTube playlists to list rows that show a cached thumbnail and a bold title over the
 * description. The duration field and checkbox of the shared row layout are hidden, so rows carry
 * no selection state. Items enter only through setItems and addItems, which refill or extend the
 * adapter's own list. A duration formatter and two video launch helpers sit beside the row
 * binding. The formatter gives 00:00 when no pattern fits.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Playlist;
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
import java.util.List;
import java.util.TimeZone;

/**
 * getCount, getItem and getView read only the items list, so the inherited ArrayAdapter add
 * methods would not show rows.
 */
public class YouTubev3PlaylistAdapter extends ArrayAdapter<Playlist> {

    /**
     * The list object is kept for the adapter's lifetime; setItems refills it in place.
     */
    private List<Playlist> items;

    public YouTubev3PlaylistAdapter(Context context){
        // The layout and text ids given to super go unused, because getView inflates its own
        // layout.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        items = new ArrayList<Playlist>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Playlist getItem(int position) {
        return items.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public void setItems(List<Playlist> items){
        // Replaces the contents of the same list, then rebinds every row.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<Playlist> items){
        // Appends after the current rows and rebinds.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    @SuppressLint("ParserError")
    public View getView(int position, View convertView, ViewGroup parent) {
        final Playlist currentEntry = items.get(position);
        YouTubev3PlaylistAdapter.ViewWrapper wrapper;
        // A null convertView is inflated and tagged with a new ViewWrapper; a recycled one reuses
        // the wrapper from its tag.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.youtube_search_gallery_item, null);
            wrapper = new YouTubev3PlaylistAdapter.ViewWrapper(convertView);
            convertView.setTag(wrapper);
        } else {
            wrapper = (YouTubev3PlaylistAdapter.ViewWrapper) convertView.getTag();
        }

        PendingImageView img = wrapper.getPendingImageView();
        // Clears any picture left from the row's previous playlist, so one without a default
        // thumbnail shows an empty image.
        img.setImageResource(0);
        img.setBackgroundResource(0);
        Thumbnail thumb = currentEntry.getSnippet().getThumbnails().getDefault();
        if (thumb != null){
            // The thumbnail URL is used as both the download address and the cache name.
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

        // The row layout is shared with video results; playlists show no duration, so the field is
        // hidden.
        wrapper.getSeconds().setVisibility(TextView.GONE);

        // The checkbox is hidden on every bind. Recycled rows come only from this adapter, so they
        // were hidden on an earlier bind as well.
        wrapper.getCheck().setVisibility(TextView.GONE);
        return convertView;
    }

    public static String convertYouTubeDuration(String youTubeDuration){
        // parse accepts a match on a prefix and fails when a number is followed by a different
        // letter. PT45S is read as 45 minutes by the first pattern and fails at S, so it ends at
        // the third pattern and gives 00:45.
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
                    // unparseable duration: the calendar is cleared to a zero time
                    c.clear();
                }
            }
        }


        // The values were parsed in the default zone, so reading them back in that zone returns
        // the same fields. After clear, the fields fall back to midnight and give 00:00.
        c.setTimeZone(TimeZone.getDefault());
        String formattedTime = "";
        // HOUR is the 12-hour field, from 0 to 11, and shows only when above zero. PT1H02M03S
        // gives 01:02:03.
        if (c.get(Calendar.HOUR) > 0) {
            if (String.valueOf(c.get(Calendar.HOUR)).length() == 1)
                formattedTime = formattedTime + "0" + c.get(Calendar.HOUR);
            else
                formattedTime = formattedTime + c.get(Calendar.HOUR);

            formattedTime = formattedTime + ":";
        }

        // Single digits are padded, so minute 3 prints as 03.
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
     * Starts a view intent for the URL. A handler whose package name contains youtube is
     * preferred. Otherwise any handler is used and the system picks one, and with none a toast is
     * shown.
     */
    @SuppressLint("ParserError")
    private void startYouTube(String videoUrl){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        PackageManager pm = getContext().getPackageManager();
        List<ResolveInfo> resolveInfoList =  pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean youtubeExists = false;
        // Later matches overwrite the class name, so the last youtube handler in the list wins.
        for(ResolveInfo resolveInfo : resolveInfoList){
            if(resolveInfo.activityInfo.packageName != null && resolveInfo.activityInfo.packageName.contains("youtube")){
                youtubeExists = true;
                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
        }

        if(youtubeExists)
            getContext().startActivity(intent);
        else if(!resolveInfoList.isEmpty()){
            // A fresh intent without a class name, so the system resolves the handler.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
            getContext().startActivity(intent);
        }
        else
            Toast.makeText(getContext(), R.string.home_e_youtube_not_found, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a MediaInfo from the entry's plain title, the URL from YoutubeUtils.getYouTubeUrl_v2
     * and the current time, then plays it. The context must be an Activity.
     */
    private void startYouTube(VideoEntry videoEntry){
        MediaInfo videoInfo = new MediaInfo(0, videoEntry.getTitle().getPlainText(),
                YoutubeUtils.getYouTubeUrl_v2(videoEntry), -1, System.currentTimeMillis(), -1);
        MediaLauncher.play((Activity) getContext(), videoInfo);
    }

    /**
     * Kept in each inflated row's tag. Each getter finds its view on first use and returns the
     * stored reference afterwards.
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

}
