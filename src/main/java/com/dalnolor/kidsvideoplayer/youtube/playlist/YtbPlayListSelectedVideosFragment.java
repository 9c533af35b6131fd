/*
 * Shows the saved videos of one media type as a checkable list and writes each check change to the
 * database. loadSelectedVideos reads the list from GlobalDataHolder and binds a new adapter, which
 * draws thumbnails from the external cache directory. A tap toggles an item, redraws the list and
 * queues UpdateDBTask. That task inserts or updates the row for a selected item, or deletes it for
 * an unselected one, and updates GlobalDataHolder's saved list to match. A result with request
 * code 1234 adds one selected item per returned title/url pair. dbAdapter is opened in
 * onCreateView and closed in onDestroy, and the background writes need it open in between.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dalnolor.kidsvideoplayer.DBAdapter;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.io.File;
import java.util.ArrayList;

public class YtbPlayListSelectedVideosFragment extends Fragment {
    /**
     * Chooses which saved list loadSelectedVideos reads. The page host sets it to TEATIME right
     * after instantiation.
     */
    public MediaInfo.MediaType mediaType = MediaInfo.MediaType.TEATIME;
    private ArrayAdapter<MediaInfo> adapterBottom;
    private ArrayList<MediaInfo> videos;
    private ListView lvBottom;
    private DBAdapter dbAdapter;
    private GlobalDataHolder globalDataHolder;
    private BitmapDrawable defaultDrawable;

    /**
     * The request code checked in onActivityResult; the page host intercepts results with this
     * same value.
     */
    private static final int YOUYTUBE_PLAYLIST = 1234;
    private static int API_VERSION = 2;
    private static final String TAG = "YtbPlayListSelectedVideosFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalDataHolder = GlobalDataHolder.GetInstance(getApplicationContext());
        View rootView = inflater.inflate(R.layout.act_tab_playlist_selected_videos, container, false);
        lvBottom = (ListView) rootView.findViewById(R.id.list_videos);
        // The fallback icon is scaled once to a square of video_thumbnail_for_search pixels and
        // reused for every row that has no cached thumbnail.
        int thumbnailSideLength = (int) getResources().getDimension(R.dimen.video_thumbnail_for_search);
        Bitmap defaultThumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon);
        defaultThumbnail = Bitmap.createScaledBitmap(defaultThumbnail, thumbnailSideLength, thumbnailSideLength, false);
        defaultDrawable = new BitmapDrawable(getResources(), defaultThumbnail);


        dbAdapter = new DBAdapter(getActivity());
        // Must be open before any UpdateDBTask runs; onDestroy closes it and sets it to null.
        dbAdapter.open();
        loadSelectedVideos();
        return rootView;
    }


    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads when the page becomes visible, so that items saved elsewhere meanwhile appear.
        if (isVisibleToUser) {
            loadSelectedVideos();
        }
    }

    public void loadSelectedVideos() {
        // These three types read a list filtered by type; any other type falls back to the full
        // saved list.
        if (mediaType == MediaInfo.MediaType.USER_PLAYLIST || mediaType == MediaInfo.MediaType.TEATIME || mediaType == MediaInfo.MediaType.POPULAR)
            this.videos = globalDataHolder.getSavedExternalApplicationsFromPlayList(mediaType);
        else
            this.videos = globalDataHolder.getSavedExternalApplications();
        // Each call replaces the adapter, and the new adapter is bound to the videos list that was
        // just loaded.
        adapterBottom = new ArrayAdapter<MediaInfo>(getActivity(), R.layout.youtube_selected_item, android.R.id.text1, videos) {


            public int getCount() {
                // Counts the videos field rather than the adapter's own copy, so items appended to
                // it show up after notifyDataSetChanged.
                return videos.size();
            }

            public boolean isEnabled(int position) {
                MediaInfo mediaInfo = getItem(position);
                // Rows that carry a playlistId are disabled and cannot be toggled; all other rows
                // stay enabled.
                if (mediaInfo.playlistId == null)
                    return true;
                return false;

            }

            public boolean areAllItemsEnabled() {
                // Returning false makes ListView ask isEnabled for each row.
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Use super class to create the View
                final MediaInfo curVideo = videos.get(position);
                // The superclass fills text1 from the item's toString; the check mark then mirrors
                // isSelected.
                View v = super.getView(position, convertView, parent);
                CheckedTextView tv = (CheckedTextView) v.findViewById(android.R.id.text1);
                tv.setChecked(curVideo.isSelected);

                int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
                int vertical = (int) getResources().getDimension(R.dimen.activity_padding_small);
                int thumbnailSideLength = (int) getResources().getDimension(R.dimen.video_thumbnail_for_search);
                tv.setPadding(padding, vertical, padding, vertical);
                // Only TEATIME, USER_PLAYLIST and POPULAR items look for a cached thumbnail; every
                // other type gets the default icon.
                if (curVideo.getMediaType() != MediaInfo.MediaType.TEATIME && curVideo.getMediaType() != MediaInfo.MediaType.USER_PLAYLIST && curVideo.getMediaType() != MediaInfo.MediaType.POPULAR)
                    tv.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);
                else {

                    // Only the first comma-separated entry of thumbnailUrl is used. For
                    // "a.jpg,b.jpg", the sanitized form of "a.jpg" is looked up in the external
                    // cache. A missing or undecodable file gives null and the default icon.
                    Bitmap thumbnailImage = BitmapFactory.decodeFile(getContext().getExternalCacheDir() + File.separator + PendingImageView.sanitizeName(curVideo.thumbnailUrl.split(",")[0]));
                    if (thumbnailImage != null) {
                        Bitmap scaledThumbnail = Bitmap.createScaledBitmap(thumbnailImage, thumbnailSideLength, thumbnailSideLength, false);
                        // The full-size bitmap is recycled after scaling to free memory early,
                        // unless it already had the size and is itself the copy shown.
                        if (scaledThumbnail != thumbnailImage) thumbnailImage.recycle();
                        thumbnailImage = null;
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledThumbnail);
                        tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                    } else
                        tv.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);


                }

                // Synced user-playlist rows replace the plain title with formatted HTML from
                // ytb_playlist_user_synced.
                if (curVideo.getMediaType() == MediaInfo.MediaType.USER_PLAYLIST && curVideo.playlistId != null) {
                    tv.setText(Html.fromHtml(getApplicationContext().getString(R.string.ytb_playlist_user_synced, curVideo.title)));
                }

                tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.activity_padding_small));
                // The row height adapts to the thumbnail and the text.
                tv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                return tv;
            }

        };

        lvBottom.setAdapter(adapterBottom);
        lvBottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaInfo mediaInfo = videos.get(position);
                if (mediaInfo != null) {

                    // The change is made in memory first and the list is redrawn at once, while
                    // the database write finishes later in the background.
                    mediaInfo.toggleSelected();
                    new UpdateDBTask().execute(mediaInfo, null, null);
                    adapterBottom.notifyDataSetChanged();
                }
            }
        });

    }


    public void onResume() {
        super.onResume();


    }

    private Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    public void onDestroy() {
        super.onDestroy();
        if (dbAdapter != null) {
            dbAdapter.close();
            dbAdapter = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        {
            if (requestCode == YOUYTUBE_PLAYLIST) {
                if (resultCode == Activity.RESULT_OK) {
                    // urls and titles are parallel arrays: entry i of one pairs with entry i of
                    // the other. The loop runs over the titles' length.
                    String[] idList = data.getStringArrayExtra("urls");
                    String names[] = data.getStringArrayExtra("titles");
                    for (int i = 0; i < names.length; i++) {

                        handleURL(names[i], idList[i], mediaType);
                    }
                    // One refresh covers all the appended items.
                    adapterBottom.notifyDataSetChanged();

                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public ArrayAdapter<MediaInfo> getAdapterBottom() {
        return adapterBottom;
    }

    private boolean handleURL(String title, String url, MediaInfo.MediaType streamType) {
        String id = url;
        // A pair is skipped, with false returned, when either the title or the id is empty.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(id)) {
            MediaInfo m = new MediaInfo(0, title, id, -1,
                    System.currentTimeMillis(), -1);
            // Marked selected so that updateDatabase inserts it and adds it to the saved list.
            m.isSelected = true;
            m.setMediaType(streamType);
            // Appended to the same list the adapter displays, so it shows on the next refresh.
            videos.add(m);
            (new UpdateDBTask()).execute(m, null, null);

            return true;
        } else {

            return false;
        }
    }

    private class UpdateDBTask extends AsyncTask<MediaInfo, Integer, Long> {

        @Override
        protected Long doInBackground(MediaInfo... params) {
            // -1 is returned whenever updateDatabase throws.
            long numAffected = -1;
            try {
                numAffected = updateDatabase(params[0]);
            } catch (Exception e) {
            }
            return numAffected;
        }

        /**
         * The result is not used; the UI was already updated before the task ran.
         */
        protected void onPostExecute(Long roweId) {
        }

        protected void onProgressUpdate(Integer... progress) {
        }
    }

    /**
     * Update DB
     */
    private long updateDatabase(MediaInfo mediaInfo) {
        long rowAffected = -1;
        try {
            if (mediaInfo != null)

            {
                // A rowId below 1 means the item has never been stored, so it is inserted and
                // keeps the new id. Otherwise the existing row is rewritten.
                if (mediaInfo.isSelected) {
                    if (mediaInfo.rowId < 1)
                        mediaInfo.rowId = dbAdapter.addMedia(mediaInfo.id,
                                mediaInfo.path, mediaInfo.title,
                                mediaInfo.mediaSize, (int) (mediaInfo.duration),
                                mediaInfo.dateModified, 1, mediaInfo.getMediaType().ordinal(), mediaInfo.thumbnailUrl, null, mediaInfo.categoryId);
                    else
                        dbAdapter.updateMedia(mediaInfo.rowId, mediaInfo.id,
                                mediaInfo.path, mediaInfo.title, mediaInfo.mediaSize, (int) (mediaInfo.duration),
                                mediaInfo.dateModified, 1, mediaInfo.getMediaType().ordinal(), mediaInfo.thumbnailUrl, null);
                    // For a selected item the result is its row id.
                    rowAffected = mediaInfo.rowId;
                    // The in-memory saved list is kept in step with the table, so the next
                    // loadSelectedVideos sees the change.
                    GlobalDataHolder.GetInstance(getApplicationContext()).addToSavedAppsList(mediaInfo);
                } else {
                    //This video is unselected. Delete from database
                    if (mediaInfo.rowId > 0) {
                        // Only rows already stored are deleted. An unselected item whose rowId is
                        // below 1 changes nothing, and -1 is returned.
                        boolean successDelete = dbAdapter.deleteApp(mediaInfo.rowId);
                        // 0 means the delete succeeded; -1 means it failed.
                        rowAffected = (successDelete) ? 0 : -1;
                        GlobalDataHolder.GetInstance(getApplicationContext()).removeFromSavedAppsList(mediaInfo);
                    }

                }
            }

        } catch (Exception e) {

            // Failures are logged and not rethrown, and rowAffected keeps whatever value it had
            // reached.
            Utility.logErrorMsg("updateDatabase", "YtbPlayListSelectedVideosFragment", e);
        }
        return rowAffected;
    }


}
