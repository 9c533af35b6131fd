/*
 * Lists the saved videos of YouTube type in a two-column grid, twenty at a time, and deletes a
 * video when its tile is tapped. onViewCreated reads every matching row into saved, then loadMore
 * copies the next slice of saved into shown, the only list the adapter reads. remove deletes the
 * database row first, and only when that succeeds does it drop the video from the session and from
 * both lists, so a failed delete leaves the grid as it was.
 */
package com.dalnolor.kidsvideoplayer.managevideos.youtube;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.LayoutIds;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.VideoDao;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.util.ArrayList;

import ui.binding.FragmentYoutubeVideosBinding;

/**
 * The keywords page of the saved YouTube videos: the videos that were picked one by one (from a
 * keyword search or a link), a page at a time. A tap on a video removes it.
 */
public class KeywordsFragment extends Fragment {

    /**
     * Upper bound on how many videos one loadMore call adds to shown.
     */
    private static final int PAGE_SIZE = 20;
    private FragmentYoutubeVideosBinding binding;
    /**
     * Holds every loaded video, while shown holds only the leading part of it that has been paged
     * in so far.
     */
    private final ArrayList<MediaInfo> saved = new ArrayList<>();
    private final ArrayList<MediaInfo> shown = new ArrayList<>();
    /**
     * Every tile gets a checked checkbox because every listed video is already saved.
     */
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract,
            // and each child view is looked up by id again on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.item_all_videos, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MediaInfo video = shown.get(position);
            ((TextView) holder.itemView.findViewById(ResourceIds.tv_video_category_name)).setText(video.title);
            ((CheckBox) holder.itemView.findViewById(ResourceIds.checkbox)).setChecked(true);
            PendingImageView thumbnail = holder.itemView.findViewById(ResourceIds.imgVideo);
            // The URL also serves as the cache name, so each thumbnail is cached under its own
            // URL; a null URL skips loading altogether.
            if (video.thumbnailUrl != null) {
                thumbnail.setRemoteUrl(video.thumbnailUrl);
                thumbnail.setCacheName(video.thumbnailUrl);
                thumbnail.startCaching();
            }
            // The listener captures the video bound here rather than a position, so it still
            // removes the right item after the lists shift.
            holder.itemView.findViewById(ResourceIds.layoutFolderVideos).setOnClickListener(v -> remove(video));
        }

        @Override
        public int getItemCount() {
            return shown.size();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentYoutubeVideosBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.tvTitle.setText(StringResources.keywords);
        binding.recyclerViewVideos.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        binding.recyclerViewVideos.setAdapter(adapter);
        // Both lists are emptied first so that recreating the view does not add the rows twice,
        // and paging starts again from the first page.
        saved.clear();
        shown.clear();
        VideoDao dao = PlaybackSession.getInstance(getActivity()).getDatabase().open();
        Cursor cursor = dao.getVideosByType(MediaInfo.MediaType.YOUTUBE);
        try {
            while (cursor.moveToNext()) {
                MediaInfo video = new MediaInfo();
                video.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                video.path = cursor.getString(cursor.getColumnIndex("path"));
                video.title = cursor.getString(cursor.getColumnIndex("title"));
                video.thumbnailUrl = cursor.getString(cursor.getColumnIndex("thumbnail_url"));
                // Each row is tagged YOUTUBE to match the type the query filtered on.
                video.setMediaType(MediaInfo.MediaType.YOUTUBE);
                saved.add(video);
            }
        } finally {
            // Closing in finally frees the cursor even if reading a row throws.
            cursor.close();
        }
        // Shows the first page, up to twenty videos.
        loadMore();
    }

    /** Shows the next page of the saved videos. */
    public void loadMore() {
        // With 45 saved and 40 shown, end = min(45, 60) = 45, so five videos are added; with 40
        // saved and 40 shown, end is 40 and nothing changes.
        int end = Math.min(saved.size(), shown.size() + PAGE_SIZE);
        if (end > shown.size()) {
            shown.addAll(saved.subList(shown.size(), end));
            adapter.notifyDataSetChanged();
        }
        // Recomputed on every call, so the empty-state text shows only while nothing at all is
        // listed.
        binding.tvNoResult.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void remove(MediaInfo video) {
        // The lists change only if deleteVideo reports success.
        if (PlaybackSession.getInstance(getActivity()).getDatabase().open().deleteVideo(video.rowId)) {
            PlaybackSession.getInstance(getActivity()).removeFromSaved(video);
            // The same object sits in both lists because shown was filled from saved, so it is
            // removed from each.
            saved.remove(video);
            shown.remove(video);
            adapter.notifyDataSetChanged();
        }
    }
}
