/*
 * Shows a checkable list of videos taken from the shared playback session, lets the user toggle
 * each one, and saves every change through a background task. onCreateView opens the DAO and
 * builds the list, reloadVideos rebuilds the list and adapter whenever the fragment is shown as
 * visible, and onActivityResult appends videos returned for request code 1234. Each addition or
 * toggle runs UpdateTask, which calls saveToDatabase off the main thread to insert, update or
 * delete the row and mirror the change into the session. The DAO is opened in onCreateView and
 * closed in onDestroyView.
 */
package app.playlist;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.LayoutIds;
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

import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.MediaInfo.MediaType;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.io.File;
import java.util.ArrayList;

public class SelectedVideosFragment extends Fragment {  
	private PlaybackSession playlistRepository;
	private VideoDao database;
    /**
     * Public and defaulting to TEATIME; it picks which session list reloadVideos loads and the
     * category given to videos added from onActivityResult.
     */
    public MediaType mediaType = MediaType.TEATIME;
    private ListView listView; 
    /**
     * Shared by the adapter and the click listener; each reload replaces it, which is why the
     * adapter is rebuilt at the same time.
     */
    private ArrayList videos;
    private ArrayAdapter adapter;
    /**
     * Built once in onCreateView at the search thumbnail size and reused for every row that has no
     * cached image.
     */
    private BitmapDrawable defaultThumbnail;
    
    /**
     * Returns false and adds nothing when the title or id is null or empty. Otherwise the new
     * entry is marked selected and tagged with the category, so the background save takes the
     * insert path; the caller must refresh the adapter afterwards.
     */
    private boolean addVideo(String title, String videoId, MediaType category) {
    	if(TextUtils.isEmpty(title) || TextUtils.isEmpty(videoId))
    		return false;
    	
		MediaInfo media = new MediaInfo(0, title, videoId, -1,System.currentTimeMillis(), -1);
		media.isSelected = true;
		media.setMediaType(category);
		videos.add(media);
		new UpdateTask().execute(media);
		return true;
    }    
    
    /**
     * Saves the single MediaInfo passed as params[0] on a background thread and hands the
     * resulting row id to onUpdated on the main thread.
     */
    private class UpdateTask extends AsyncTask<MediaInfo, Integer,Long> {
        @Override
        protected Long doInBackground(MediaInfo... params) {
        	// Stays -1 when saveToDatabase throws.
        	long index = -1;
            try {
	        	index = saveToDatabase(params[0]);
            }
            catch(Exception e) {
            }
        	return index;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        	
        }

        @Override
        protected void onPostExecute(Long currentIndex) {
        	onUpdated(currentIndex);
        }
        
        /**
         * Empty hook that receives the save result.
         */
        protected void onUpdated(Long currentIndex) {
        }
    }
    
    /**
     * Depends on getActivity, so it only works while the fragment is attached to an activity.
     */
    private Context applicationContext() {
    	return getActivity().getApplicationContext();
    }
    
    /**
     * Result rules: a selected item is inserted when rowId < 1 or updated otherwise, then added to
     * the session, returning its row id. A deselected item with rowId > 0 is deleted, returning 0
     * on success and -1 on failure. A null item, a deselected item without a row, or any exception
     * returns -1, and exceptions are logged.
     */
    private long saveToDatabase(MediaInfo media) {
    	long rowId = -1;
    	
        try {
        	if (media != null) {
	        	if (media.isSelected) {
		        	if (media.rowId < 1) {
	        			// Storing the id returned by the insert on the item makes a later toggle
	        			// update or delete that row instead of inserting a second one. The
	        			// category is stored as its enum ordinal, so reordering MediaType changes
	        			// what stored values mean.
	        			media.rowId = database.insertOrUpdateVideo(media.id, media.path, media.title, 
			        			media.mediaSize, (int)media.duration, media.dateModified, 
		        				1, media.getMediaType().ordinal(), media.thumbnailUrl, null, media.categoryId);
		        	}
		        	else {
	        			database.updateVideoUnassigned(media.rowId, media.id, media.path, media.title,
		            			media.mediaSize, (int)media.duration, media.dateModified, 
	        					1, media.getMediaType().ordinal(), media.thumbnailUrl, null);
	        		}

		        	long savedRowId = media.rowId;
		        	PlaybackSession.getInstance(applicationContext()).addMedia(media);
		        	rowId = savedRowId;
	        	
	        	}
	        	else {
		        	if (media.rowId > 0) {
		        		long result;
	        			if (database.deleteVideo(media.rowId)) {
			        		result = 0;
	        			}
			        	else
			        		result = -1;
			        	
			        	// The item leaves the session whether or not the row delete succeeded.
			        	PlaybackSession.getInstance(applicationContext()).removeFromSaved(media);
			        	rowId = result;
		        	}
	        	}
        	}
        } 
        catch(Exception e) {
        	Utility.logException("updateDatabase", "YtbPlayListSelectedVideosFragment", e);
        }
        return rowId;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only a successful result for request 1234 is handled. "urls" and "titles" are parallel
    	// arrays; the loop runs over the titles, so each index i pairs titles[i] with urls[i], and
    	// pairs with an empty title or id are skipped by addVideo.
    	if(requestCode == 1234 && resultCode == Activity.RESULT_OK) {
			String[] selectedVideoIds = data.getStringArrayExtra("urls");
			String[] selectedVideoTitles = data.getStringArrayExtra("titles");
			
			for (int ii = 0; ii < selectedVideoTitles.length; ++ii)
				addVideo(selectedVideoTitles[ii], selectedVideoIds[ii], mediaType);
    	
			// One refresh after the loop covers every appended item.
			adapter.notifyDataSetChanged();
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {   
    	super.onActivityCreated(savedInstanceState);
    	
		// Must be assigned before reloadVideos, which reads from it.
		playlistRepository = PlaybackSession.getInstance(applicationContext());
		
        View root = inflater.inflate(LayoutIds.act_tab_playlist_selected_videos, container, false);       
        listView = (ListView)root.findViewById(ResourceIds.list_videos);
        
        final int thumbSize = (int)getResources().getDimension(R.dimen.video_thumbnail_for_search);
    	Bitmap defImage = BitmapFactory.decodeResource(getResources(), DrawableResources.video_icon);
    	// Scaled to a thumbSize by thumbSize square without filtering.
    	defImage = Bitmap.createScaledBitmap(defImage, thumbSize, thumbSize, false);
    	
        defaultThumbnail = new BitmapDrawable(getResources(), defImage);
        
        // Opened before reloadVideos and kept open until onDestroyView.
        database = new VideoDao(getActivity());
        database.open();
        
        reloadVideos();
        return root;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	
    	// The null check and reset make a second call harmless.
    	if (database != null) {
    		database.close();
    		database = null;
    	}
    }
    
    @Override
    public void setUserVisibleHint(boolean visible) {
    	super.setUserVisibleHint(visible);
    	
    	// Each time the fragment is reported visible, the list and adapter are rebuilt from the
    	// current session contents.
    	if (visible) 
    		reloadVideos();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    public void reloadVideos() {
     	// These three types load their own list; any other type falls back to the teatime items.
     	if (mediaType == MediaType.USER_PLAYLIST || mediaType == MediaType.TEATIME || mediaType == MediaType.POPULAR)
    		videos = playlistRepository.getItemsByType(mediaType);
    	else
    		videos = playlistRepository.getTeatimeItems();
    	
		adapter = new ArrayAdapter(this.getActivity(), LayoutIds.youtube_selected_item, android.R.id.text1, videos) {
			@Override
			public boolean isEnabled(int position) {
				// Rows with a playlistId are disabled, so they get no click events.
				MediaInfo media = (MediaInfo)getItem(position);
				
				return media.playlistId == null;
			}
			
			@Override
		    public boolean areAllItemsEnabled() {
		        // Returning false makes the list ask isEnabled for each row.
		        return false; 
		    }
			
			@Override
			public int getCount() {
				return videos.size();
			}
			
			@Override
		    public View getView(int position, View convertView, ViewGroup parent) {
				// The base getView reuses or inflates the row and fills text1; the code then
				// styles and returns that CheckedTextView rather than the row root.
				MediaInfo media = (MediaInfo)videos.get(position);
				
		        CheckedTextView text = (CheckedTextView)super.getView(position, convertView, parent).findViewById(android.R.id.text1);
		        text.setChecked(media.isSelected);
				
		        int padding = (int)getResources().getDimension(R.dimen.activity_horizontal_margin);
		        int paddingSmall = (int)getResources().getDimension(R.dimen.activity_padding_small); 
		        text.setPadding(padding, paddingSmall, padding, paddingSmall);

		        final int thumbSize = (int)getResources().getDimension(R.dimen.video_thumbnail_for_search);
		        
                if (media.getMediaType() == MediaType.TEATIME || media.getMediaType() == MediaType.USER_PLAYLIST || media.getMediaType() == MediaType.POPULAR) {
                	// Uses only the first comma-separated entry of thumbnailUrl, sanitized into a
                	// file name in the external cache dir; for "a.jpg,b.jpg" it looks up a.jpg. A
                	// missing file gives null, which falls back to the default thumbnail.
                	Bitmap bitmap = BitmapFactory.decodeFile(getContext().getExternalCacheDir() + File.separator + PendingImageView.sanitizeName(media.thumbnailUrl.split(",")[0]));
                	
                	if (bitmap != null) {
                    	Bitmap scaled = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, false);
                    	// createScaledBitmap can return the same bitmap when the size already
                    	// matches, so the original is recycled only when a new copy was made.
                    	if (scaled != bitmap) bitmap.recycle();
                    	text.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), scaled), null, null, null);
                	}
                	else { 
		                text.setCompoundDrawablesWithIntrinsicBounds(defaultThumbnail, null, null, null);
                	}
                }
                else {
		                text.setCompoundDrawablesWithIntrinsicBounds(defaultThumbnail, null, null, null);
                } 
                
                // Synced user-playlist rows replace the default text with an HTML-formatted string
                // built from the title.
                if (media.getMediaType() == MediaType.USER_PLAYLIST && media.playlistId != null) {
                	text.setText(Html.fromHtml(applicationContext().getString(StringResources.ytb_playlist_user_synced, media.title)));
                }
                
                text.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.activity_padding_small));
                ((View)text).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                
		        return text;
		    }
		};
		
        listView.setAdapter(adapter);
        // A click toggles selection, saves the new state in the background and refreshes the rows
        // at once, without waiting for the save.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            	MediaInfo media = (MediaInfo)videos.get(position);
            	if (media != null) {
	            	media.toggleSelected();
	            	new UpdateTask().execute(media);
            	
	            	SelectedVideosFragment.this.adapter.notifyDataSetChanged();
            	}
            }
        });
    }
}
