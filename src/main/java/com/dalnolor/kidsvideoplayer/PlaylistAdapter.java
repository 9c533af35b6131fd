/*
 * Shows YouTube Data API Playlist objects as list rows, each with a cached remote thumbnail and an
 * HTML-formatted title and description. Playlists build up in a private list through addItems.
 * getCount, getItem and getView all read that list, not the ArrayAdapter's own storage. getView
 * stores a ViewHolder as each row's tag, and the holder finds each child view once.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<Playlist> {

    /**
     * This is the only store the adapter reads. Items added through inherited ArrayAdapter methods
     * such as add go to the superclass list and are never shown.
     */
    private List<Playlist> items = new ArrayList<>();


    // Looks up each child view on first use and keeps it for reuse
    class ViewHolder {

        View rootView;
        CheckBox checkBox;
        TextView titleView;
        PendingImageView thumbnailView;
        TextView durationView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public CheckBox getCheckBox() {
            if (checkBox == null) {
                checkBox = (CheckBox) rootView.findViewById(ResourceIds.youtube_search_gallery_item_check);
            }
            return checkBox;
        }

        public TextView getTitleView() {
            if (titleView == null) {
                titleView = (TextView) rootView.findViewById(android.R.id.text1);
            }
            return titleView;
        }

        public PendingImageView getThumbnailView() {
            if (thumbnailView == null) {
                thumbnailView = (PendingImageView) rootView.findViewById(ResourceIds.youtube_search_gallery_item_img);
            }
            return thumbnailView;
        }

        public TextView getDurationView() {
            if (durationView == null) {
                durationView = (TextView) rootView.findViewById(ResourceIds.seconds);
            }
            return durationView;
        }
    }

    /**
     * getView does not use the layout or text view ID given to the superclass; it inflates its own
     * row layout.
     */
    public PlaylistAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
    }

    /**
     * Appends in order and keeps duplicates, then notifies so the list redraws. A null argument
     * makes addAll throw NullPointerException.
     */
    public void addItems(List<Playlist> playlistItems) {
        items.addAll(playlistItems);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Playlist getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Playlist item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            // A newly inflated row gets its holder stored as the tag, so a recycled row skips the
            // child lookups.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.youtube_search_gallery_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PendingImageView thumbnail = holder.getThumbnailView();
        // Clears the image and background left by the row's previous playlist. A recycled row
        // stays blank until the new thumbnail loads, or for good when there is none.
        thumbnail.setImageResource(0);
        thumbnail.setBackgroundResource(0);
        ThumbnailDetails thumbnailDetails = item.getSnippet().getThumbnails();
        // Only the default-size thumbnail is used. When it is null, the row shows no image.
        Thumbnail defaultThumbnail = thumbnailDetails.getDefault();
        if (defaultThumbnail != null) {
            thumbnail.setRemoteUrl(defaultThumbnail.getUrl());
            String cacheName = defaultThumbnail.getUrl();
            Log.d(getClass().getSimpleName(), cacheName);
            thumbnail.setCacheName(cacheName);
            thumbnail.startCaching();
        }

        TextView title = holder.getTitleView();
        // Both strings are HTML-escaped before being wrapped in markup. For example, the title A&B
        // becomes A&amp;B and displays as a bold A&B. String.valueOf turns a null title or
        // description into the text null.
        title.setText(Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(item.getSnippet().getTitle())) + "</b><br>" + TextUtils.htmlEncode(String.valueOf(item.getSnippet().getDescription()))));
        TextView duration = holder.getDurationView();
        // The row layout's duration and check box views are hidden for every playlist row.
        duration.setVisibility(View.GONE);
        CheckBox checkBox = holder.getCheckBox();
        checkBox.setVisibility(View.GONE);

        return convertView;
    }


}
