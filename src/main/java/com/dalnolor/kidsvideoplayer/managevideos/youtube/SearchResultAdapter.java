/*
 * Binds YouTube search results to rows that show a thumbnail, title, description, relative publish
 * date and a switch. Row clicks and switch changes go to a SearchResultListener together with the
 * item's position. The switch shows whether the result's channel id is a key in the channel sync
 * map from Utility, which is read again on every bind. The result list is kept as passed in and
 * grows through addResults, which rebinds every row.
 */
package com.dalnolor.kidsvideoplayer.managevideos.youtube;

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

import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.util.ArrayList;
import java.util.Map;

class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultViewHolder> {
    Context context;
    /**
     * The caller's list itself; addResults appends to this same list.
     */
    ArrayList results;
    SearchResultListener listener;
    interface SearchResultListener{
        /**
         * isSynced is the switch state at the moment the row was clicked.
         */
        void onVideoSelected(SearchResult result, int position, boolean isSynced);
        /**
         * Fires only for changes the user makes, because binding detaches the switch listener
         * before it sets the switch state.
         */
        void onVideoCheckChanged(SearchResult result, boolean isSynced, int position);
    }

    public SearchResultAdapter(Context context,SearchResultListener listener,  ArrayList results){
        this.listener = listener;
        this.context = context;
        this.results = results;
    }

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater
                .inflate(LayoutIds.youtube_search_item, parent, false);
        SearchResultViewHolder vh = new SearchResultViewHolder(view);
        return vh;
    }


    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, final int position) {
        final SearchResult video = (SearchResult) results.get(position);
        // Uses the medium thumbnail and falls back to the default one; when neither exists, the
        // image view is not touched.
        Thumbnail thumbnail = video.getSnippet().getThumbnails().getMedium();
        if(thumbnail == null){
            thumbnail = video.getSnippet().getThumbnails().getDefault();
        }
        if(thumbnail!=null) {
            holder.thumbnail.setRemoteUrl(thumbnail.getUrl());
            String imageurl = thumbnail.getUrl();
            Log.d(getClass().getSimpleName(), imageurl);
            // The thumbnail URL serves as both the remote source and the cache name before caching
            // starts.
            holder.thumbnail.setCacheName(imageurl);
            holder.thumbnail.startCaching();
        }
        holder.titleView.setText(video.getSnippet().getTitle());
        // A null or empty description clears the field.
        if(video.getSnippet().getDescription()!=null && !video.getSnippet().getDescription().equalsIgnoreCase(""))
            holder.descriptionView.setText(video.getSnippet().getDescription());
        else
            holder.descriptionView.setText("");

        if(video.getSnippet().getPublishedAt() != null){
            long timeInMillis = video.getSnippet().getPublishedAt().getValue();
            // Formats the time relative to now at minute resolution, e.g. a video published 90
            // minutes ago shows as "1 hour ago".
            holder.dateView.setText(DateUtils.getRelativeTimeSpanString(timeInMillis,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        }
        // Detaching the listener first stops setChecked below from firing a listener left on this
        // holder from the row it showed before.
        holder.toggle.setOnCheckedChangeListener(null);
        Map<String, Long> channelMap =  Utility.getYouTubeChannelSyncLists(context);
        if(channelMap.containsKey(video.getSnippet().getChannelId())){
            holder.toggle.setChecked(true);
        }else{
            holder.toggle.setChecked(false);
        }

        // Both lambdas capture the video and position from this bind.
        holder.topLayout.setOnClickListener(v -> onVideoClicked(video, position, holder, v));

        holder.toggle.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchToggled(video, position, buttonView, isChecked));

        // hide the divider below the last item only
        if(position == results.size() - 1){
            holder.divider.setVisibility(View.GONE);
        }else{
            // Rebinding after addResults shows the divider again on the row that used to be last.
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    private void onVideoClicked(SearchResult video, int position, SearchResultViewHolder holder, View v) {
        listener.onVideoSelected(video, position, holder.toggle.isChecked());
    }

    private void onSwitchToggled(SearchResult video, int position, CompoundButton buttonView, boolean isChecked) {
        listener.onVideoCheckChanged(video,isChecked,position);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    class SearchResultViewHolder extends RecyclerView.ViewHolder {
        PendingImageView thumbnail;
        TextView    titleView;
        TextView    descriptionView;
        TextView    dateView;
        SwitchCompat  toggle;
        ConstraintLayout topLayout;
        View divider;

        public SearchResultViewHolder(View itemView){
            super(itemView);
            thumbnail = (PendingImageView)itemView.findViewById(ResourceIds.imgVideo);
            titleView = (TextView)itemView.findViewById(ResourceIds.tvTitle);
            dateView = (TextView)itemView.findViewById(ResourceIds.tvCreatedAt);
            descriptionView = (TextView)itemView.findViewById(ResourceIds.tvDescription);
            toggle = (SwitchCompat)itemView.findViewById(ResourceIds.switchAddAllVideos);
            divider = itemView.findViewById(ResourceIds.view);
            topLayout = itemView.findViewById(ResourceIds.constraintTop);

        }
    }

    /**
     * Appends rather than replaces, so pages of results build up. notifyDataSetChanged rebinds
     * every row, which also updates the divider on the former last row.
     */
    public void addResults( ArrayList results){
        this.results.addAll(results);
        notifyDataSetChanged();
    }
}
