/*
 * Binds a list of YouTube Playlist results into rows showing a thumbnail, title, description,
 * relative publish time and a sync switch, and reports taps back through PlaylistListener. The
 * adapter keeps the caller's list itself rather than a copy, so addPlaylists grows that same list
 * and then redraws every row. Each bind reads the saved personal playlist sync map to set the
 * switch, then attaches fresh row and switch callbacks that carry the playlist and its bound
 * position.
 */
package com.dalnolor.kidsvideoplayer.managevideos.youtube;

import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.util.ArrayList;

class PlaylistResultAdapter extends RecyclerView.Adapter {
    ArrayList playlists;
    PlaylistListener listener;
    Context context;

    public PlaylistResultAdapter(Context context,
                                 PlaylistListener listener,
                                 ArrayList playlist) {
        this.listener = listener;
        this.context = context;
        this.playlists = playlist;
    }

    /**
     * Implemented by the owner; rows never change sync state themselves, they only pass on the
     * playlist, its position and the switch state.
     */
    interface PlaylistListener {
        void onPlaylistRowClicked(Playlist model, int position, boolean selected);

        void onPlaylistCheckChanged(Playlist model, boolean isChecked, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.youtube_search_item, parent, false);

        return new PlaylistResultAdapter.PlaylistViewHolder(itemView);
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {

        PendingImageView thumbnail;
        TextView titleText, createdAtText, descriptionText;
        SwitchCompat checkbox;
        ConstraintLayout topRow;
        View divider;

        public PlaylistViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(ResourceIds.imgVideo);
            titleText = v.findViewById(ResourceIds.tvTitle);
            createdAtText = v.findViewById(ResourceIds.tvCreatedAt);
            descriptionText = v.findViewById(ResourceIds.tvDescription);
            checkbox = v.findViewById(ResourceIds.switchAddAllVideos);
            divider = v.findViewById(ResourceIds.view);
            topRow = v.findViewById(ResourceIds.constraintTop);

        }
    }

    /**
     * Appends to the shared list and rebinds every row, not just the new ones, since
     * notifyDataSetChanged gives no range.
     */
    public void addPlaylists(ArrayList searchResults) {
        playlists.addAll(searchResults);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Playlist singleSnippet = (Playlist) playlists.get(position);
        PlaylistViewHolder videoHolder = (PlaylistViewHolder) holder;
        ThumbnailDetails thumbnail = singleSnippet.getSnippet().getThumbnails();
        // Medium size is preferred and default is the fallback; with neither, the thumbnail view
        // is left untouched and no caching starts.
        Thumbnail single = thumbnail.getMedium();
        if (single == null) {
            single = thumbnail.getDefault();
        }
        if (single != null) {
            videoHolder.thumbnail.setRemoteUrl(single.getUrl());
            String cacheName = single.getUrl();
            Log.d(getClass().getSimpleName(), cacheName);
            videoHolder.thumbnail.setCacheName(cacheName);
            videoHolder.thumbnail.startCaching();
        }
        videoHolder.titleText.setText(singleSnippet.getSnippet().getTitle());
        // A missing or empty description still sets empty text, so a recycled row never shows the
        // previous playlist's description.
        if (singleSnippet.getSnippet().getDescription() != null && !singleSnippet.getSnippet().getDescription().equalsIgnoreCase("")) {
            videoHolder.descriptionText.setText(singleSnippet.getSnippet().getDescription());
        } else {
            videoHolder.descriptionText.setText("");
        }
        if (singleSnippet.getSnippet().getPublishedAt() != null) {
            long timeStamp = singleSnippet.getSnippet().getPublishedAt().getValue();
            // Published time is shown relative to now at minute resolution, e.g. a playlist
            // published 90 seconds ago reads as 1 minute ago; with no publish time the text is not
            // set.
            videoHolder.createdAtText.setText(DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        }
        // The old listener is removed first so that the setChecked calls below, which restore
        // state on a recycled row, do not report a change for the previous playlist.
        videoHolder.checkbox.setOnCheckedChangeListener(null);

        // The switch is on exactly when this playlist's id is a key in the saved personal playlist
        // sync map.
        if (Utility.getYouTubePersonalPlaylistSyncLists(context).containsKey(singleSnippet.getId())) {
            videoHolder.checkbox.setChecked(true);
        }else{
            videoHolder.checkbox.setChecked(false);
        }

        // A row click does not toggle the switch; it reports the switch's current state as the
        // selected flag.
        videoHolder.topRow.setOnClickListener((view) -> onRowClicked(singleSnippet, position, videoHolder, view));

        videoHolder.checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onCheckChanged(singleSnippet, position, compoundButton, isChecked);

        });
        // Only the last row hides its divider, and the else branch restores it on a row recycled
        // from the end.
        if (position == playlists.size() - 1) {
            videoHolder.divider.setVisibility(View.GONE);
        } else {
            videoHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void onCheckChanged( Playlist singleSnippet,
                                 int position,CompoundButton compoundButton,boolean isChecked) {
        listener.onPlaylistCheckChanged(singleSnippet, isChecked, position);
    }

    private void onRowClicked( Playlist singleSnippet,
                               int position, PlaylistViewHolder videoHolder,View view) {
        listener.onPlaylistRowClicked(singleSnippet, position, videoHolder.checkbox.isChecked());
    }
}
