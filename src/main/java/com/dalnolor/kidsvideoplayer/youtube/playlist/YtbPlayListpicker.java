/*
 * An activity that lists a fixed set of YouTube playlists above a checklist of saved videos of
 * type TEATIME. Tapping a playlist while Wi-Fi is on opens a playlist viewer for a result. Each
 * title and url it returns becomes a selected MediaInfo that is appended to mediaList. Adding an
 * item or tapping a video row runs UpdateMediaTask, which calls updateDatabase on a background
 * thread. updateDatabase inserts, updates or deletes the row through VideoDao and applies the same
 * change to PlaybackSession. The DAO is opened in onCreate and closed in onDestroy.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.MediaInfo.MediaType;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;
import com.dalnolor.kidsvideoplayer.views.PendingImageView;
import com.dalnolor.kidsvideoplayer.youtube.v2.YtvPlayListActivity_v2;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class YtbPlayListpicker extends FragmentActivity {

	
	private ListView playlistView;
	private ListView videoView;
	/**
	 * Backing list for videoView, taken from PlaybackSession in onCreate. The adapter's getCount
	 * and getView read this field directly, so items appended here show up on the next
	 * notifyDataSetChanged.
	 */
	private ArrayList mediaList;
	private VideoDao videoDao;
	private PlaybackSession mediaDatabase;
	private ArrayAdapter videoAdapter;
    /**
     * Chooses the viewer opened from a playlist tap: values below 3 open YtvPlayListActivity_v2,
     * any other value opens YtbListActivity. With 2, the v2 viewer is used.
     */
    private static int apiVersion=2;
	
	/**
	 * Each entry holds a display title and a playlist id. The array order is the row order of
	 * playlistView, so a tapped row's position indexes straight into this array.
	 */
	private YtbListItem[] playlists = new YtbListItem[] {
			new YtbListItem(null,"Animated Nursery Rhymes","PL578ECACEC2B28A9D"),
			new YtbListItem(null,"ABC's and Phonics","PL544A5F7EEAC5AFB5"),
			new YtbListItem(null,"Animals and Insects","PL3C411544F754C700"),
			new YtbListItem(null,"Color Videos","PL948111747E2AB539"),
			new YtbListItem(null,"Counting Videos","PLC3A271486019C7B5"),
			new YtbListItem(null,"How-to Draw", "PLE2FCBDB792DEE51B"),
			new YtbListItem(null, "Nursery Rhymes with Lyrics", "PLsiYGDjonb0ssAyWY-YGGF0LNnzbtPaGj"),
			new YtbListItem(null, "Tayla's Toddler Toy Reviews", "PLsiYGDjonb0tTk9ol8yj0p9FosqairONk"),
			new YtbListItem(null, "Original Songs", "PLsiYGDjonb0tqmuTALIJkHa2DsBibaxqw"),
			};

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
	       
		// 1234 is the request code passed to startActivityForResult below, so only results from
		// the playlist viewer are handled here, and only when it reports RESULT_OK.
		if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
			String[] urls = intent.getStringArrayExtra("urls");
			String[] titles = intent.getStringArrayExtra("titles");
			
			// The loop is bounded by titles.length but also indexes urls with the same i, so the
			// viewer must return arrays of equal length. The v2 viewer allocates both with the
			// same count.
			for(int i=0; i< titles.length; i++) {
				String url = urls[i];
				String title = titles[i];
				
				addVideo(title, url, MediaType.TEATIME);
			}
			
			// The list is refreshed once, after all additions rather than after each one.
			videoAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Returns false and adds nothing when the title or url is null or empty, since
	 * TextUtils.isEmpty treats null as empty. Otherwise it builds an item with id 0 and the
	 * current time, marks it selected, appends it, and queues a background save.
	 */
	private boolean addVideo(String title, String url, MediaType type) {
		if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
			int id = 0;

			MediaInfo mediaInfo = new MediaInfo(id, title, url, -1, System.currentTimeMillis(), -1);
			mediaInfo.isSelected = true;
			mediaInfo.setMediaType(type);
			mediaList.add(mediaInfo);
			
			new UpdateMediaTask().execute(mediaInfo, null,null);
			return true;
		}

		return false;
	}

	/**
	 * Runs on the UpdateMediaTask thread. A selected item is inserted or updated, and its rowId is
	 * returned. An unselected item with rowId above 0 is deleted, returning 0 on success or -1 on
	 * failure. An unselected item never stored, or a null item, returns -1. An exception is
	 * logged, and the id reached so far is returned.
	 */
	private long updateDatabase(MediaInfo mediaInfo) {
		long id = -1;
	try {
		
		if(mediaInfo!=null)
		{
			if (mediaInfo.isSelected) {
				// A rowId below 1 means the item has no row yet. Storing the returned row id makes
				// the next save of the same item take the update branch instead of inserting a
				// duplicate.
				if (mediaInfo.rowId < 1) {
					mediaInfo.rowId = videoDao.insertOrUpdateVideo(mediaInfo.id, mediaInfo.path,
							mediaInfo.title, mediaInfo.mediaSize,
							(int) mediaInfo.duration,
							mediaInfo.dateModified, 1,
							mediaInfo.getMediaType().ordinal(),
							mediaInfo.thumbnailUrl,null, mediaInfo.categoryId);
				} else {
					// An item that already has a row is updated in place. This path does not pass
					// categoryId.
					videoDao
							.updateVideoUnassigned(mediaInfo.rowId,
									mediaInfo.id, mediaInfo.path,
									mediaInfo.title, mediaInfo.mediaSize,
									(int) mediaInfo.duration,
									mediaInfo.dateModified, 1,
                                    mediaInfo.getMediaType().ordinal(),
                                    mediaInfo.thumbnailUrl,null);
				}
				id = mediaInfo.rowId;
                // PlaybackSession is updated after the database write, so both hold the item.
                PlaybackSession.getInstance(getApplicationContext()).addMedia(mediaInfo);
			} else {
				if (mediaInfo.rowId > 0) {

					// The delete result maps to 0 on success and -1 on failure. rowId is
					// cleared on success so that a later save inserts the item again.
					id = videoDao.deleteVideo(mediaInfo.rowId) ? 0 : -1;
					if (id == 0) {
						mediaInfo.rowId = 0;
					}
                    // Removal from PlaybackSession happens whether or not the delete succeeded.
                    PlaybackSession.getInstance(getApplicationContext()).removeFromSaved(mediaInfo);
				}
			}
		}
	} catch (Exception ex) {
        Utility.logException("updateDatabase","YtbPlayListpicker",ex);
	}

		return id;
	}

	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mediaDatabase = PlaybackSession.getInstance(getApplicationContext());
		setContentView(LayoutIds.act_tab_playlist);

		playlistView = (ListView) findViewById(ResourceIds.list_playlists);

		videoView = (ListView) findViewById(ResourceIds.list_videos);

		ArrayAdapter<YtbListItem> source = new ArrayAdapter<YtbListItem>(this,
				android.R.layout.simple_list_item_1, playlists);
		playlistView.setAdapter(source);
		playlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Playlists are opened only while Wi-Fi is on. Otherwise a toast reports that
				// there is no connection, and nothing is started.
				if (Utility.isWifiOn(getApplicationContext())) {
					YtbListItem arg = playlists[position];
					Intent videoListActivity;

					if(apiVersion<3)
						videoListActivity = new Intent(YtbPlayListpicker.this, YtvPlayListActivity_v2.class);
					else
						videoListActivity = new Intent(YtbPlayListpicker.this, YtbListActivity.class);
	
					videoListActivity.putExtra("YtbListItem", arg);
	
					startActivityForResult(videoListActivity, 1234);
				} else {
					Toast.makeText(YtbPlayListpicker.this, StringResources.home_e_no_internet, Toast.LENGTH_LONG).show();
				}

			}
		});

		videoDao = new VideoDao(this);
		videoDao.open();

		mediaList = mediaDatabase.getTeatimeItems();

		// The multiple-choice row layout makes text1 a CheckedTextView, which getView casts to.
		// The tick comes from each item's isSelected flag, not from the ListView's own choice
		// state.
		videoAdapter = new ArrayAdapter(this,
				android.R.layout.simple_list_item_multiple_choice,
				android.R.id.text1, mediaList) {
			@Override
			public int getCount() {
				return mediaList.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MediaInfo mediaInfo = (MediaInfo) mediaList.get(position);

				CheckedTextView retVal = (CheckedTextView) super.getView(
						position, convertView, parent);

				retVal.setChecked(mediaInfo.isSelected);

				float scale = getContext().getResources().getDisplayMetrics().density;
				// The size is given in scaled pixels, so the platform applies screen density.
				retVal.setTextSize(11);

                if(mediaInfo.getMediaType() ==MediaType.TEATIME) {

                    // The first comma-separated part of path names the cached thumbnail, after
                    // PendingImageView.sanitizeName, in the external cache directory. If no
                    // decodable file is there, decodeFile returns null and the generic video icon
                    // is used.
                    String templocation = mediaInfo.path.split(",")[0];
                    Bitmap bitmap = BitmapFactory.decodeFile(getContext().getExternalCacheDir() + File.separator + PendingImageView.sanitizeName(templocation));

                    if (bitmap != null) {
                        // The thumbnail is scaled to 192 by 192 pixels. The source is recycled
                        // only when createScaledBitmap made a new bitmap, because it returns the
                        // same object when no scaling is needed.
                        final Bitmap resized = Bitmap.createScaledBitmap(bitmap, 192, 192, false);
                        if (resized != bitmap) bitmap.recycle();
                        retVal.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(resized), null, null, null);
                    } else {
                        retVal.setCompoundDrawablesWithIntrinsicBounds(
                                DrawableResources.video_icon, 0, 0, 0);

                    }
                }
                else {
                    retVal.setCompoundDrawablesWithIntrinsicBounds(
                            DrawableResources.video_icon, 0, 0, 0);
                }
				retVal.setCompoundDrawablePadding(4);
				// The row height is 128 dp converted to pixels with the density read above. For
				// example, at density 2.0 the height is 256 pixels.
				float height = 128 * scale;
                retVal.getLayoutParams().height = (int)height;
				return retVal;
			}
		};

		videoView.setAdapter(videoAdapter);
		videoView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// A tap flips the selection and queues a save, which inserts or updates when now
				// selected and deletes when now unselected. The row is redrawn at once without
				// waiting for the save.
				MediaInfo mediaInfo = (MediaInfo) mediaList.get(position);
				if (mediaInfo != null) {
					mediaInfo.toggleSelected();

					new UpdateMediaTask().execute(mediaInfo, null,null);
					videoAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The DAO opened in onCreate is closed here and the field cleared.
		if (videoDao != null) {
			videoDao.close();
			videoDao = null;
		}
	}

    static int getApiVersion() {
        return apiVersion;
    }

    static ArrayAdapter getVideoAdapter(YtbPlayListpicker playListpicker) {
        return playListpicker.videoAdapter;
    }

    static YtbListItem[] getPlaylists(YtbPlayListpicker playListpicker) {
        return playListpicker.playlists;
    }

    static ArrayList getMediaList(YtbPlayListpicker playListpicker) {
        return playListpicker.mediaList;
    }

    /**
     * Lets UpdateMediaTask reach the private updateDatabase of its outer activity.
     */
    static long saveMediaInfo(YtbPlayListpicker playListpicker, MediaInfo mediaInfo) {
        return playListpicker.updateDatabase(mediaInfo);
    }

    /**
     * Saves one MediaInfo off the main thread. Only params[0] is read. Any exception leaves the
     * result at -1. onSaved and onProgressValues are empty hooks, so the result is not acted on.
     */
    private class UpdateMediaTask extends
			AsyncTask<MediaInfo, Integer, Long> {
		@Override
		protected Long doInBackground(MediaInfo... params) {
			long retVal = -1;
			try {
				retVal = saveMediaInfo(YtbPlayListpicker.this, params[0]);
			} catch (Exception e) {

			}
			return Long.valueOf(retVal);

		}

		protected void onSaved(Long result) {

		}

		protected void onProgressValues(Integer... values) {
		}

		@Override
		protected void onPostExecute(Long result) {
			onSaved(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			onProgressValues(values);
		}
	}
}
