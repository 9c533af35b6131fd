/*
 * Shows videos as a grid of tiles, each with a title, a duration, a thumbnail loaded off the main
 * thread, and a checkbox tied to the item's isSelected flag. Tapping a tile flips isSelected,
 * scales the tile to 80% while it is selected, and reports to VideoSelectionListener. A newly
 * selected title that is already in PlaybackSession's media list is not reported. Tapping the play
 * icon records the item as the session's current media and starts VideoPlayerActivity. Each holder
 * keeps its running ThumbnailLoadTask, so a rebind can cancel it before starting a new one.
 */
package app.picker;

import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.VideoPlayerActivity;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Video grid adapter. Tapping a tile toggles its selection, and tapping the play icon opens
 * VideoPlayerActivity.
 */
public class VideoListAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Session fetched once in the constructor. playMedia uses it to record the current media
     * before starting the player.
     */
    private PlaybackSession repository;
    /**
     * Static, so all adapter instances share it. playMedia sets it to true before each launch.
     */
    protected static boolean launching = true;

    ArrayList items ;
    VideoSelectionListener listener;

    public VideoListAdapter(Context context, ArrayList items, VideoSelectionListener listener) {
        this.items =  new ArrayList();
        this.items.addAll(items);
        this.context = context;

        this.listener = listener;
        repository = PlaybackSession.getInstance(context);

    }

    /**
     * Treats item.isSelected, not the checkbox, as the source of truth. False moves the tile to
     * selected and true moves it back, and the checkbox and scale animation follow the flag.
     */
    private void toggleSelection(final MediaInfo item, final VideoViewHolder holder, View v) {
        if(!item.isSelected){
            holder.checkBox.setChecked(true);
            boolean found = false ;
            // Titles are compared with equals, so two different files with the same title count as
            // found. The loop stops at the first match.
            ArrayList<MediaInfo> mediaList = PlaybackSession.getInstance(context).getMediaList();
            for (MediaInfo mediaInfo : mediaList){
                if(mediaInfo.title.equals(item.title)){
                    found = true ;
                    break;
                }
            }
            // The flag is set whether or not a callback follows, so a later rebind shows the tile
            // as selected in both cases.
            item.isSelected = true;
            // Only report videos that are not yet in the media list
            if(!found)
            listener.onVideoSelectionChanged(item);
            holder.container.animate().scaleX(0.8f).scaleY(0.8f);

        }else{

            holder.checkBox.setChecked(false);
            item.isSelected=false;
            // Deselection always reports, even when the title is in the session's media list.
            listener.onVideoSelectionChanged(item);

            holder.container.animate().scaleX(1).scaleY(1);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MediaInfo item = (MediaInfo) items.get(position);
        VideoViewHolder videoViewHolder =(VideoViewHolder) holder;
        videoViewHolder.categoryView.setVisibility(View.VISIBLE);
        // Appending an empty string turns a null title into the text "null" rather than throwing.
        videoViewHolder.categoryView.setText(item.title + "");
        videoViewHolder.iconView.setImageResource(DrawableResources.ic_video);

        File file =  new File(item.path);
        // A recycled holder may still have a task running for its previous video. With
        // cancel(false) the task may finish its work, but AsyncTask then skips onPostExecute, so
        // the old bitmap never lands on this reused view.
        if (videoViewHolder.thumbnailTask != null) {
            videoViewHolder.thumbnailTask.cancel(false);
            videoViewHolder.thumbnailTask = null;
        }
        // Both image and background are reset because showThumbnail sets one or the other. Without
        // the reset the previous video's picture would stay until the new task ends.
        videoViewHolder.thumbnailView.setImageDrawable(null);
        videoViewHolder.thumbnailView.setBackground(null);
        // Only files that exist get a thumbnail, a selection handler and a duration. A missing
        // file gets no tap handler and is shown unchecked at full scale, yet its play icon is
        // still wired below.
        if(file.exists()){
        ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(item.path, videoViewHolder.thumbnailView);
            videoViewHolder.thumbnailTask = thumbnailLoadTask;
            thumbnailLoadTask.execute();
            videoViewHolder.container.setOnClickListener(v -> toggleSelection(item,videoViewHolder, v));
        if(item.isSelected){
                videoViewHolder.checkBox.setChecked(true);
                videoViewHolder.container.animate().scaleX(0.8f).scaleY(0.8f);

            }else {
                videoViewHolder.checkBox.setChecked(false);
                videoViewHolder.container.animate().scaleX(1).scaleY(1);

        }

        // The cast applies before the division, so the duration is truncated to int and then
        // divided by 1000 with integer division. For example, 95500 gives 95.
        videoViewHolder.durationView.setText(Utility.formatDuration((int) item.duration / 1000));
        } else {
            videoViewHolder.container.setOnClickListener(null);
            videoViewHolder.checkBox.setChecked(false);
            videoViewHolder.container.animate().scaleX(1).scaleY(1);
        }
        videoViewHolder.playIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playMedia(item);
            }
        });
    }

    /**
     * Sets the session's current media first. For INTERNET and LOCAL items it then builds an
     * intent whose data is the path parsed as a Uri and starts the player, while other types only
     * update the session. Any exception, such as a failing startActivity, is printed and logged
     * instead of leaving the click handler.
     */
    private void playMedia(MediaInfo currentMedia) {
        launching = true;
        try {


        PlaybackSession.getInstance(context).setCurrentMedia(currentMedia);


            switch (currentMedia.getMediaType()) {

                case INTERNET:
                case LOCAL:
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.setData(Uri.parse(currentMedia.path));
                    intent.putExtra("ad_tag_uri", currentMedia.path);

                    intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                    repository.setCurrentMedia(currentMedia);
                    context.startActivity(intent);
                    // Page tracking runs after the activity starts: LOCAL logs
                    // "/DeviceVideoPlayed" and INTERNET logs "/InternetVideoPlayed".
                    if(currentMedia.getMediaType() == MediaInfo.MediaType.LOCAL){

                        Utility.trackPage("/DeviceVideoPlayed", context);

                    }else{
                        Utility.trackPage("/InternetVideoPlayed", context);

                    }

                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logException("Failed to launch this app", "TAG", e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the tile itself.
        View view = inflater.inflate(LayoutIds.item_all_videos, parent, false);
        VideoViewHolder holder = new VideoViewHolder(view);
        return holder;
    }

    /**
     * Refills the existing private list, then rebinds all visible tiles. Tiles that are rebound
     * cancel their pending thumbnail tasks.
     */
    public void updateItems(ArrayList mediaList) {
        this.items.clear();
        this.items.addAll(mediaList);
        notifyDataSetChanged();
    }

    interface VideoSelectionListener {


        void onVideoSelectionChanged(MediaInfo folder);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView durationView, categoryView;
        PendingImageView thumbnailView;
        AppCompatCheckBox checkBox;
        FrameLayout container;
        ImageView iconView, playIconView;
        /**
         * The task started for this holder's current bind, kept so the next bind can cancel it.
         */
        ThumbnailLoadTask thumbnailTask;

        public VideoViewHolder(View itemView) {
            super(itemView);
            durationView =  itemView.findViewById(ResourceIds.tvDuration);
            categoryView =  itemView.findViewById(ResourceIds.tv_video_category_name);
            thumbnailView =  itemView.findViewById(ResourceIds.imgVideo);
            checkBox =  itemView.findViewById(ResourceIds.checkbox);
            container =  itemView.findViewById(ResourceIds.layoutFolderVideos);
            iconView = itemView.findViewById(ResourceIds.imgIcon);
            playIconView = itemView.findViewById(ResourceIds.imgplayIcon);
            // The play icon is made visible for every created tile, whatever the layout sets.
            playIconView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * doInBackground runs loadThumbnail on a worker thread, and onPostExecute passes the result to
     * showThumbnail on the main thread. The target is the view captured when the task was created.
     */
    public class ThumbnailLoadTask extends AsyncTask<Void, Integer, Bitmap> {
        private String path;
        private ImageView target;

        ThumbnailLoadTask(String path, ImageView imageView) {
            super();
            this.path = path;
            target = imageView;
        }

        protected Bitmap loadThumbnail(Void... params) {
            Bitmap thumbnail =null;

            try {
                // Any exception while reading the frame leaves thumbnail null, so the fallback
                // icon is shown instead of the task failing.
                thumbnail = Utility.getVideoFrameBitmap(new File(path));
            } catch (Exception e){
                e.printStackTrace();
            }
            return thumbnail;
        }

        protected void showThumbnail(Bitmap thumbnail) {
            // A null bitmap, from a failed or empty frame read, shows the video_icon drawable as
            // background instead.
            if (thumbnail != null)
                target.setImageBitmap(thumbnail);
            else{
                target.setBackgroundResource(DrawableResources.video_icon);
            }

        }

        @Override
        protected Bitmap doInBackground(Void... res) {
            return loadThumbnail(res);
        }

        @Override
        protected void onPostExecute(Bitmap res) {
            showThumbnail(res);
        }
    }
}
