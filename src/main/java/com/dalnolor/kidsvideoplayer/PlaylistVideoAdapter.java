package com.dalnolor.kidsvideoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gdata.data.media.mediarss.MediaThumbnail;
import com.google.gdata.data.youtube.PlaylistEntry;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The videos of a YouTube v2 playlist feed (YtvPlayListActivity_v2), one row each with its
 * thumbnail, title and a check box. A ticked row is kept in checkedStates (position to Boolean).
 */
public class PlaylistVideoAdapter extends BaseAdapter {

    private final Context context;
    private final HashMap checkedStates;
    private List<PlaylistEntry> entries = new ArrayList<>();

    public PlaylistVideoAdapter(Context context, HashMap checkedStates) {
        this.context = context;
        this.checkedStates = checkedStates;
    }

    public void setEntries(List<PlaylistEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    public PlaylistEntry getEntry(int position) {
        return entries.get(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(LayoutIds.youtube_search_gallery_item, parent, false);
        }
        PlaylistEntry entry = getEntry(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(entry.getTitle().getPlainText());
        row.findViewById(ResourceIds.seconds).setVisibility(View.GONE);
        PendingImageView thumbnail = row.findViewById(ResourceIds.youtube_search_gallery_item_img);
        thumbnail.setImageResource(0);
        List<MediaThumbnail> thumbnails = entry.getMediaGroup().getThumbnails();
        if (!thumbnails.isEmpty()) {
            thumbnail.setRemoteUrl(thumbnails.get(0).getUrl());
            thumbnail.setCacheName(thumbnails.get(0).getUrl());
            thumbnail.startCaching();
        }
        CheckBox check = row.findViewById(ResourceIds.youtube_search_gallery_item_check);
        check.setOnCheckedChangeListener(null);
        check.setChecked(Boolean.TRUE.equals(checkedStates.get(position)));
        check.setOnCheckedChangeListener((button, checked) -> checkedStates.put(position, checked));
        return row;
    }
}
