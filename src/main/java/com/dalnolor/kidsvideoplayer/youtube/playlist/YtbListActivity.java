/*
 * Lists the videos of one YouTube playlist, or the search results for a channel, and lets the user
 * tick videos and pick a category; on back it sends the ticked videos to Home. onCreate reads the
 * list item, access token and child mode from the intent, then sets up the list, the category
 * spinner and, when there is a token, a sync header. onResume starts the first load, and onScroll
 * loads further pages while nextPageToken is set. PlaylistTask and SearchTask each fetch video ids
 * and then video details in the background and append them to the adapter. onBackPressed saves the
 * sync choice and builds the Home intent from checkedItems.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import com.dalnolor.kidsvideoplayer.R;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.base.Joiner;
import com.dalnolor.kidsvideoplayer.CategoryItem;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.Home;
import com.dalnolor.kidsvideoplayer.KidsVideoPlayerActivity;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import com.dalnolor.kidsvideoplayer.MenuIds;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoSearchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import youtube.VideoUrls;

public class YtbListActivity extends KidsVideoPlayerActivity
		implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	public static final int contentId = ResourceIds.ytb_content;
	private YouTube youtubeService;
	private ProgressBar progressBar;
	/**
	 * Used as the playlist id only when the intent carries no YtbListItem.
	 */
	private String playlistId = "ECAE6B03CA849AD332";
	private ListView listView;
	private ViewGroup syncView;
	private SwitchCompat syncSwitch;
	private TextView categoryText;
	private Spinner categorySpinner;
	private VideoSearchAdapter adapter;
	/**
	 * Maps an adapter row index to a Boolean tick. It is shared with VideoSearchAdapter, which
	 * toggles entries. selectAllItems writes true for each loaded row, and onBackPressed reads the
	 * entries.
	 */
	private HashMap checkedItems;
	/**
	 * Non-null while a PlaylistTask is running. onResume, onScroll and onBackPressed check it so
	 * that loads do not overlap, and onPostExecute clears it.
	 */
	private PlaylistTask loadTask;
	private SearchTask searchTask;
	/**
	 * When null, requests use the API key and no sync header is shown.
	 */
	private String accessToken;
	private ArrayList categories;
	private ArrayAdapter categoryAdapter;
	private boolean childMode;
	private String channelId;

	private HashMap<String, Long> pendingSelections=new HashMap<>();
	// The token for the next page. This page token is "null" in the initial
// request but is set when additional pages exist.
	private String nextPageToken = null;
	boolean loadEnabled = true;
	private static final String TAG = YtbListActivity.class.getSimpleName();

	/**
	 * End row (first visible plus visible count) of the last scroll that triggered a page load. It
	 * is -1 before any such scroll, and onPostExecute scrolls back toward it.
	 */
	private int lastScrollPosition = -1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the item, the default playlistId stays and the channel extra is not read.
		YtbListItem ytbListItem = ((YtbListItem) getIntent().getSerializableExtra(YtbListItem.EXTERNAL_TAG));

		if (ytbListItem!= null) {
			playlistId = ytbListItem.getId();
			setTitle(ytbListItem.getTitle());
			channelId = getIntent().getStringExtra("youTubeChannel");
		}

		if(getIntent().getExtras() != null) {
			childMode = getIntent().getBooleanExtra("isChildMode", false);
		}

		setContentView(LayoutIds.youtubev3_playlist);

		youtubeService = Utility.buildApiService();
		// Any non-null value, even an empty string, turns on the sync header and the OAuth branch
		// of the requests.
		accessToken = getIntent().getStringExtra(YtbListItem.ACCESS_TOKEN);

		listView = findViewById(android.R.id.list);
		progressBar = findViewById(ResourceIds.progress_bar);
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBar), PorterDuff.Mode.SRC_IN);

		categoryText = findViewById(ResourceIds.ytb_category_txt_select);
		categorySpinner = findViewById(ResourceIds.ytb_spinner_category);
		categories = PlaybackSession.getInstance(this).getEntries();
		// getItemId returns the category's own id rather than its position. So getSelectedItemId
		// yields a category id, which is what gets stored for sync and sent to Home as categoryId.
		categoryAdapter = new ArrayAdapter<CategoryItem>(
				this,
				android.R.layout.simple_spinner_item,
				categories) {
			@Override
			public boolean hasStableIds() {
				return true;
			}

			@Override
			public CategoryItem getItem(int position) {
				return (CategoryItem) categories.get(position);
			}

			@Override
			public long getItemId(int position) {
				return getItem(position).getId();
			}



			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setTextColor(getResources().getColor(android.R.color.white));
				return view;
			}
		};
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CategoryItem item = (CategoryItem)parent.getItemAtPosition(position);
				// The label shows the chosen category's name inside an HTML-formatted string
				// resource.
				categoryText.setText(Html.fromHtml(getResources().getString(StringResources.ytb_category_assignment, item.getName())));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		if (accessToken != null) {
			syncSwitch = findViewById(ResourceIds.youtubev3_playlist_switch_sync);
			syncView = findViewById(ResourceIds.youtubev3_playlist_sync_vg);
			syncView.setVisibility(View.VISIBLE);
			((ViewGroup) syncView.getParent()).removeView(syncView);
			syncView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
			listView.addHeaderView(syncView, null, false);
			syncSwitch.setEnabled(true);
			// Restores a saved sync: the switch is turned on and the spinner is moved to the
			// stored category. The listener is attached only afterwards, so this restore does not
			// fire onCheckedChanged; each loaded page applies select-all in onPostExecute instead.
			if(Utility.getYouTubePersonalPlaylistSyncLists(getApplicationContext()).containsKey(playlistId)) {
				syncSwitch.setChecked(true);
				int pos = findCategoryPosition(Utility.getYouTubePersonalPlaylistSyncLists(getApplicationContext()).get(playlistId));
				categorySpinner.setSelection(pos);
			}
			syncSwitch.setOnCheckedChangeListener(this);

		}

		checkedItems = new HashMap();
		adapter = new VideoSearchAdapter(this, checkedItems, childMode);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView.setOnScrollListener(this);

		if(childMode){
			categoryText.setVisibility(View.GONE);
			categorySpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Scans the adapter linearly for the row whose category id matches. It returns -2 when no row
	 * matches.
	 */
	private int findCategoryPosition(long categoryId) {
		for(int j = 0; j < categoryAdapter.getCount(); j++) {
			if (categoryAdapter.getItemId(j) ==  categoryId) {
				return j;
			}
		}
		return -2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MenuIds.ytb_playlist, menu);
		//hide select-all in child mode
		menu.findItem(ResourceIds.ytb_playlist_menu_select_all).setVisible(!childMode);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A load starts on resume only while nothing is loaded and no load is running. Later
		// pages are loaded by scrolling.
		if (adapter.getCount() > 0 || loadTask != null
				|| (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED)) {
			return;
		}
		// A channel extra switches to a one-shot search. SearchTask passes playlistId, which comes
		// from the list item's id, as the channel id.
		if(channelId != null) {
			searchTask = (SearchTask) new SearchTask().execute();
		} else {
			loadTask = (PlaylistTask) new PlaylistTask().execute();
		}
	}

	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		// With a token the sync header takes position 0, so a tap at position 3 maps to adapter
		// row 2.
		int pos = accessToken != null ? position - 1 : position;
		adapter.toggleSelection(pos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Works on a copy of the stored map, then saves it whole. A checked switch maps playlistId to
	 * the chosen category id, and an unchecked one removes the entry. Without a switch (no token),
	 * or with a disabled one, the map is saved unchanged. Exceptions are logged and not rethrown.
	 */
	private void savePlaylistSelection(){
		// persist case for personal playlist id
		try {
			HashMap<String, Long> syncedList = new HashMap<>(Utility.getYouTubePersonalPlaylistSyncLists(getApplicationContext()));
			if (syncSwitch != null) {
				//only update when sync is enabled
				if (syncSwitch.isEnabled()) {
					if (syncSwitch.isChecked()) {
						syncedList.put(playlistId, categorySpinner.getSelectedItemId());
					} else {
						syncedList.remove(playlistId);
					}
				}
			}
			Utility.saveYouTubePersonalPlaylistSyncLists(getApplicationContext(), syncedList);
		} catch (Exception e){
			Utility.logException("Error in checkPlaylistIdAndAdd", TAG,e);
		}
	}

	@Override
	public void onBackPressed() {

		// While a load is running, back only cancels it and leaves. Neither the sync choice nor
		// the selections are saved.
		if (loadTask != null) {
			loadTask.cancel(true);
			super.onBackPressed();
			return;
		}

		savePlaylistSelection();

		// The keys are row indexes. Only true entries are copied, packed from the start of the
		// arrays, while the arrays are sized by the key count. For example, with keys {0,1,2} and
		// row 1 unticked, count ends at 2 and the third slot stays null.
		Set<Integer> indexes = checkedItems.keySet();
		int size = indexes.size();
		if (size > 0) {
			String [] vidUrl = new String[size];
			String [] imageUrl = new String[size];
			String [] title = new String[size];
			int count = 0;

			for (int index : indexes) {
				if ((Boolean)checkedItems.get(index)) {
					Video video = (Video) adapter.getItem(index);
					imageUrl[count] = video.getSnippet().getThumbnails().
							getDefault().getUrl();
					vidUrl[count] = VideoUrls.getVideoUrl(video);
					title[count] = adapter.getItem(index).getSnippet().getTitle();
					count++;
				}
			}

			// Home gets three parallel arrays, where the same index means the same video, along
			// with the category id. It gets the playlist id only when sync is on and enabled.
			Intent i = new Intent(this, Home.class);
			i.putExtra("thumbs", imageUrl);
			i.putExtra("urls", vidUrl);
			i.putExtra("titles", title);
			i.putExtra("categoryId", categorySpinner.getSelectedItemId());

			if(syncSwitch != null){
				if((syncSwitch.isChecked())&&(syncSwitch.isEnabled())){
					i.putExtra("playlist", playlistId);
				}
			}

			// The intent is both set as this activity's result and started directly before
			// finishing.
			setResult(RESULT_OK, i);
			startActivity(i);
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == ResourceIds.ytb_playlist_menu_select_all) {
			selectAllItems();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Ticks rows 0 to count-1 as loaded now. Rows from later pages are covered only when this runs
	 * again, which onPostExecute does while the sync switch is on.
	 */
	private void selectAllItems() {
		for(int j = 0; j < adapter.getCount(); j++) {
			checkedItems.put(j, true);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Static accessors through which the inner task classes read and write the activity's fields.
	 */
	private static String getPlaylistId(YtbListActivity act){
		return act.playlistId;
	}

	private static String getAccessToken(YtbListActivity act){
		return act.accessToken;
	}

	private static YouTube getYoutube(YtbListActivity act){
		return act.youtubeService;
	}

	static ListView getListView(YtbListActivity act) {
		return act.listView;
	}

	static VideoSearchAdapter getAdapter(YtbListActivity act) {
		return act.adapter;
	}

	static ArrayList getCategories(YtbListActivity act) {
		return act.categories;
	}

	static TextView getCategoryText(YtbListActivity act) {
		return act.categoryText;
	}

	static ProgressBar getProgressBar(YtbListActivity act) {
		return act.progressBar;
	}

	static String getNextPageToken(YtbListActivity act) {
		return act.nextPageToken;
	}

	static int getLastScrollPosition(YtbListActivity act) {
		return act.lastScrollPosition;
	}

	static SwitchCompat getSyncSwitch(YtbListActivity act) {return act.syncSwitch;}

	static void setNextPageToken(YtbListActivity act, String nextPageToken) {
		act.nextPageToken = nextPageToken;
	}

	static void setLoadTask(YtbListActivity act, PlaylistTask task) {
		act.loadTask = task;
	}

	static void selectAllFromSync(YtbListActivity act) {
	    act.selectAllItems();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			selectAllItems();
		}

		adapter.setSelectionEnabled(!isChecked);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Makes one search request for the channel, then one videos request for the ids found, with no
	 * page token, so only one page of results is shown. Search results without a video id are
	 * skipped. Any exception yields null, which onPostExecute reports with the no-internet toast.
	 */
	private class SearchTask<T> extends AsyncTask<T, Void, List<Video>> {

		@Override
		protected List<Video> doInBackground(T... params) {
			try {
				List<Video> videos = new ArrayList<>();

				YouTube.Search.List searchList = getYoutube(YtbListActivity.this).search().list("id,snippet");
				searchList.setChannelId(getPlaylistId(YtbListActivity.this));
				searchList.setKey("YOUR_YOUTUBE_API_KEY");
				SearchListResponse searchListResponse = searchList.execute();
				List<SearchResult> searchResponse = searchListResponse.getItems();

				List<String> videoIds = new ArrayList<String>();
				// Merge video IDs
				for (SearchResult result : searchResponse) {
					if(result.getId().getVideoId() != null) {
						videoIds.add(result.getId().getVideoId());
					}
				}
				// The ids are joined with commas, so ["a","b"] becomes "a,b", and all details come
				// back in a single videos request.
				String videoId = Joiner.on(',').join(videoIds);
				YouTube.Videos.List listVideosRequest = getYoutube(YtbListActivity.this).videos().list("snippet,contentDetails").setId(videoId);

				if (getAccessToken(YtbListActivity.this) != null) {
					// The token is read from the same intent extra as the accessToken field. The
					// search request above always uses the key, whether or not there is a token.
					listVideosRequest.setOauthToken(getIntent().getStringExtra(YtbListItem.ACCESS_TOKEN));
				} else {
					listVideosRequest.setKey("YOUR_YOUTUBE_API_KEY");
				}

				VideoListResponse listResponse = listVideosRequest.execute();
				videos.addAll(listResponse.getItems());
				for (Video video : videos) {
					video.setKind("");
				}
				return videos;

			} catch (Exception e) {
				Utility.logException("Exception","YTb",e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the progress bar and disables and dims the list so rows cannot be tapped
			// during the load. onPostExecute undoes all three before anything else.
			getProgressBar(YtbListActivity.this).setVisibility(View.VISIBLE);
			getListView(YtbListActivity.this).setEnabled(false);
			getListView(YtbListActivity.this).setAlpha(0.6f);
		}

		@Override
		protected void onPostExecute(List<Video> videos) {
			super.onPostExecute(videos);

			getProgressBar(YtbListActivity.this).setVisibility(View.GONE);
			getListView(YtbListActivity.this).setEnabled(true);
			getListView(YtbListActivity.this).setAlpha(1.0f);
			setLoadTask(YtbListActivity.this, null);

			if (isCancelled()) {
				return;
			}

			if (videos != null) {
				if (videos.isEmpty()) {
					Toast.makeText(YtbListActivity.this,
							getResources().getString(StringResources.youtube_search_no_videos),
							Toast.LENGTH_LONG).show();
				} else {
					// Search results are appended to the list, as PlaylistTask pages are.
					getAdapter(YtbListActivity.this).addItems(videos);
					// After a load triggered by scrolling, the list scrolls toward the row end
					// recorded in lastScrollPosition.
					if(getLastScrollPosition(YtbListActivity.this) > 0) {
						getListView(YtbListActivity.this).smoothScrollToPosition(getLastScrollPosition(YtbListActivity.this));
					}

					if(getSyncSwitch(YtbListActivity.this) != null && getSyncSwitch(YtbListActivity.this).isChecked()) {
					    selectAllFromSync(YtbListActivity.this);
						getAdapter(YtbListActivity.this).setSelectionEnabled(false);
						getAdapter(YtbListActivity.this).notifyDataSetChanged();
                    }
				}

			} else {
				Toast.makeText(YtbListActivity.this,
						getResources().getString(StringResources.home_e_no_internet),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads one page. A playlistItems request fetches up to 50 video ids starting at
	 * nextPageToken, the next token is stored, and a videos request fetches snippet and
	 * contentDetails for those ids. The fields filter trims the first response to just the video
	 * ids and the token.
	 */
	private class PlaylistTask<T> extends AsyncTask<T, Void, List<Video>> {

		@Override
		protected List<Video> doInBackground(T... params) {
			try {
				List<Video> videos = new ArrayList<>();

				YouTube.PlaylistItems.List playlistItemList;
				// Request the next page of playlist items (first page while the token is null)
				playlistItemList = getYoutube(YtbListActivity.this).playlistItems()
						.list("contentDetails,status");
				if (getAccessToken(YtbListActivity.this) != null) {
					playlistItemList.setOauthToken(getIntent().getStringExtra(YtbListItem.ACCESS_TOKEN));
				} else {
					playlistItemList.setKey("YOUR_YOUTUBE_API_KEY");
				}
				// A null token asks for the first page.
				playlistItemList.setPageToken(getNextPageToken(YtbListActivity.this));
				playlistItemList.setMaxResults(50L);
				playlistItemList.setPlaylistId(getPlaylistId(YtbListActivity.this));
				playlistItemList.setFields("items(contentDetails/videoId),nextPageToken");

				PlaylistItemListResponse playlistItemListResponse = playlistItemList.execute();
				// The token is stored before the details request. On the last page the API returns
				// no token, which stops onScroll from loading more.
				setNextPageToken(YtbListActivity.this, playlistItemListResponse.getNextPageToken());

				List<String> videoIds = new ArrayList<String>();
				for (PlaylistItem item : playlistItemListResponse.getItems()) {
					videoIds.add(item.getContentDetails().getVideoId());
				}

				// Call the YouTube Data API to retrieve information for each video
				String videoId = Joiner.on(',').join(videoIds);
				YouTube.Videos.List listVideosRequest =
						getYoutube(YtbListActivity.this).
								videos().list("snippet,contentDetails").setId(videoId);

				if (getAccessToken(YtbListActivity.this) != null) {
					listVideosRequest.setOauthToken(getIntent().getStringExtra(YtbListItem.ACCESS_TOKEN));
				} else {
					listVideosRequest.setKey("YOUR_YOUTUBE_API_KEY");
				}

				VideoListResponse listResponse = listVideosRequest.execute();

				videos.addAll(listResponse.getItems());
				for (Video video : videos) {
					video.setKind("");
				}
				return videos;

			}catch (Exception e) {
				Utility.logException("Exception","YTb",e);
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			getProgressBar(YtbListActivity.this).setVisibility(View.VISIBLE);
			getListView(YtbListActivity.this).setEnabled(false);
			getListView(YtbListActivity.this).setAlpha(0.6f);
		}

		@Override
		protected void onPostExecute(List<Video> videos) {
			super.onPostExecute(videos);

			getProgressBar(YtbListActivity.this).setVisibility(View.GONE);
			getListView(YtbListActivity.this).setEnabled(true);
			getListView(YtbListActivity.this).setAlpha(1.0f);
			setLoadTask(YtbListActivity.this, null);

			if (isCancelled()) {
				return;
			}

			if (videos != null) {
				if (videos.isEmpty()) {
					Toast.makeText(YtbListActivity.this,
							getResources().getString(StringResources.youtube_search_no_videos),
							Toast.LENGTH_LONG).show();
				} else {
					// Each page is appended after the rows already loaded.
					getAdapter(YtbListActivity.this).addItems(videos);
					if(getLastScrollPosition(YtbListActivity.this) > 0) {
						getListView(YtbListActivity.this).smoothScrollToPosition(getLastScrollPosition(YtbListActivity.this));
					}

					if(getSyncSwitch(YtbListActivity.this) != null && getSyncSwitch(YtbListActivity.this).isChecked()) {
						selectAllFromSync(YtbListActivity.this);
						getAdapter(YtbListActivity.this).setSelectionEnabled(false);
						getAdapter(YtbListActivity.this).notifyDataSetChanged();
					}
				}

			} else {
				Toast.makeText(YtbListActivity.this,
						getResources().getString(StringResources.home_e_no_internet),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// nextPageToken is null before the first page arrives and after the last one, so scrolling
		// loads nothing then. The first page always comes from onResume.
		if (nextPageToken != null) {
			// A load is due when the last visible row is the last row and lies beyond the previous
			// trigger. For example, rows 40 to 49 visible out of 50 gives 50 == 50 and 50 > -1, so
			// lastScrollPosition becomes 50 and a load starts.
			boolean loadMore =
					firstVisibleItem + visibleItemCount == totalItemCount;
			boolean newPosition =
					firstVisibleItem + visibleItemCount > lastScrollPosition;

			if (loadMore && newPosition) {
				lastScrollPosition = firstVisibleItem + visibleItemCount;
				// If a load is already running, none is started, but lastScrollPosition still
				// advances, so the same end row does not trigger again.
				if (loadTask == null) {
					loadTask = (PlaylistTask) new PlaylistTask().execute();
				}
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
}
