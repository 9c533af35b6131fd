/*
 * Shows the most popular YouTube videos for the device's region in a category picked from a
 * spinner, and lets the user check videos to save them. Once the activity exists, a background
 * task loads the region's categories into the spinner, and only then is the selection listener
 * attached, so the first selection starts the first page load. Each new selection cancels any
 * running load, clears the list and fetches page one; reaching the bottom of the list fetches the
 * next page while a page token remains. Checking a row stores it through the database adapter and
 * the shared saved-apps list, and unchecking removes it.
 */
package com.dalnolor.kidsvideoplayer.youtube;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.dalnolor.kidsvideoplayer.DBAdapter;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.YouTubev3GalleryAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment which shows YouTube popular videos based on region and categories.
 */
public class YouTubePopularVideosFragment extends Fragment implements AdapterView.OnItemSelectedListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, YouTubev3GalleryAdapter.CheckListener {

	private static final String TAG = "YouTubePopularVideosFragment";
	private Spinner categorySpinner;
	private ArrayAdapter<VideoCategory> categoryAdapter;
	private ArrayList<VideoCategory> categories;
	/**
	 * Token for the next result page. It is null before the first load and after the last page,
	 * and onScroll loads nothing while it is null.
	 */
	private String nextPageToken = null;
	/**
	 * Page load in flight, or null when none is running; onScroll starts a new load only when this
	 * is null.
	 */
	private GetPopularVideosTask getPopularVideosTask;
	/**
	 * Bottom position at which the last extra page was requested. It is reset to -1 for a new
	 * category, so the first time the bottom is reached it always counts as new.
	 */
	private int lastSearchedPosition = -1;
	private ProgressBar progresBar;
	private ListView listView;
	private YouTubev3GalleryAdapter adapter;
	/**
	 * Per-position check state, handed to the gallery adapter in onActivityCreated so both work on
	 * the same map.
	 */
	private HashMap<Integer, Boolean> checked;
	private YouTube youTubeService;
	private DBAdapter dbAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.youtube_popular, container, false);
		categorySpinner = (Spinner) view.findViewById(R.id.ytb_popular_spinner_category);
		listView = (ListView) view.findViewById(android.R.id.list);
		progresBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		progresBar.getIndeterminateDrawable().setColorFilter(getResources()
				.getColor(R.color.progressBar), PorterDuff.Mode.SRC_IN);

		listView.setOnScrollListener(this);
		checked = new HashMap<Integer, Boolean>();
		youTubeService = Utility.buildApiService();
		categories = new ArrayList<>();

		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Opened here and closed in onDestroyView; updateDatabase needs it open.
		dbAdapter = new DBAdapter(getActivity());
		dbAdapter.open();

		adapter = new YouTubev3GalleryAdapter(getActivity(), checked, false);
		adapter.setCheckListener(this);
		listView.setAdapter(adapter);

		// Spinner adapter over the shared categories list. It shows each category's snippet title,
		// not its toString text, both in the closed spinner and in the drop-down.
		categoryAdapter = new ArrayAdapter<VideoCategory>(getActivity(), android.R.layout.simple_spinner_item, categories) {

			@Override
			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater
							.inflate(
									android.R.layout.simple_spinner_dropdown_item,
									parent, false);
				}

				TextView txt = (TextView) convertView;
				txt.setText(getItem(position).getSnippet().getTitle());
				return convertView;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView txt = (TextView) super.getView(position, convertView,
						parent);
				txt.setText(getItem(position).getSnippet().getTitle());
				return txt;
			}

			@Override
			public long getItemId(int pos) {
				// Ids are plain positions and are declared unstable, because the list is refilled
				// on each category load.
				return pos;
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public VideoCategory getItem(int position) {
				return categories.get(position);
			}

		};

		categoryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);

		// Categories load first; the spinner listener is attached only once they arrive.
		new GetYouTubeCategories().execute();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dbAdapter != null)
			dbAdapter.close();
	}


	/**
	 * Builds a selected MediaInfo for a checked video and saves it on a background task. It
	 * returns false, saving nothing, when the title or URL is empty.
	 */
	private boolean handleURL(final String title, final String URL,String thumbnailUrl, MediaInfo.MediaType mediaType, long categoryId) {
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(URL))
			return false;
		MediaInfo app = new MediaInfo(0, title, URL, -1.0f, System
				.currentTimeMillis(), -1L);
		app.thumbnailUrl = thumbnailUrl;
		app.isSelected = true;
		// YouTube media category
		app.categoryId = -2L;
		app.setMediaType(mediaType);
		new UpdateDBTask().execute(app, null, null);
		return true;
	}

	/**
	 * Called by the gallery adapter when a row's check changes. Checking saves the video with its
	 * default thumbnail through handleURL. Unchecking looks the video up by its watch URL in the
	 * global holder and, if found, marks it unselected so that updateDatabase deletes its row.
	 */
	@Override
	public void checkChanged(int position, boolean checked) {
		Video video = adapter.getItem(position);
		String videoLink = YoutubeUtils.getYouTubeUrl_v3(video);

		if (checked) {
			String imgUrl = video.getSnippet().getThumbnails().getDefault().getUrl();
			handleURL(adapter.getItem(position).getSnippet().getTitle(), videoLink, imgUrl, MediaInfo.MediaType.POPULAR, 0);
		}else{
			MediaInfo app = GlobalDataHolder.GetInstance(getActivity()).getApp(videoLink);
			if (app != null)
				app.isSelected = false;
			updateDatabase(app);
		}
	}

	/**
	 * Writes app according to its selection state and returns a result code. It returns the row id
	 * for a selected app, 0 after a successful delete, and -1 for a null app, an unselected app
	 * without a row, a failed delete or a logged error. A selected app is inserted when rowId is
	 * below 1 and updated otherwise, then added to the saved list. An unselected app with a row is
	 * deleted and removed from that list.
	 */
	private long updateDatabase(MediaInfo app) {
		long rowId = -1;
		try {
			if(app != null) {
				if (app.isSelected) {
					if (app.rowId < 1) {//if rowId is not set for this app, insert one to DB
						app.rowId = dbAdapter.addMedia(app.id, app.path,
								app.title, app.mediaSize, (int) app.duration,
								app.dateModified, 1,
								app.getMediaType().ordinal(),
								app.thumbnailUrl, null,
								app.categoryId);
					} else {
						dbAdapter.updateMedia(app.rowId, app.id, app.path,
								app.title, app.mediaSize, (int) app.duration,
								app.dateModified, 1,
								app.getMediaType().ordinal(),
								app.thumbnailUrl, null);
					}

					rowId = app.rowId;
					GlobalDataHolder.GetInstance(getActivity()).addToSavedAppsList(app);
				} else if (app.rowId > 0) {
					rowId = dbAdapter.deleteApp(app.rowId) ? 0 : -1;
					GlobalDataHolder.GetInstance(getActivity()).removeFromSavedAppsList(app);
				}
			}

		} catch (Exception e) {
			Utility.logErrorMsg("updateDatabase", TAG, e);
		}
		return rowId;
	}

	/**
	 * Cancels a running page load when the host passes on a back press.
	 */
	public void onBackPressed(){
		if(getPopularVideosTask != null){
			getPopularVideosTask.cancel(true);
		}
	}

	/**
	 * Restarts paging for the newly chosen category. The running load is cancelled, the list is
	 * emptied, and the token and bottom mark are reset so the new task fetches page one.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(this.getPopularVideosTask != null){
			this.getPopularVideosTask.cancel(true);
		}
		adapter.clearItems();
		lastSearchedPosition = -1;
		nextPageToken = null;
		this.getPopularVideosTask = (GetPopularVideosTask) new GetPopularVideosTask().execute();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Fetches the video categories for the current region off the UI thread. An I/O failure yields
	 * an empty list, which leaves the spinner empty.
	 */
	private class GetYouTubeCategories extends AsyncTask<Void, Void, ArrayList<VideoCategory>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared first so that a repeated run does not duplicate entries.
			categories.clear();
			progresBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<VideoCategory> doInBackground(Void... unused) {
			ArrayList<VideoCategory> youTubeCategories = new ArrayList<>();
			try {
				YouTube.VideoCategories.List search = youTubeService.videoCategories().list("snippet");
				search.setKey("YOUR_YOUTUBE_API_KEY");
				search.setRegionCode(getRegion());
				VideoCategoryListResponse videoCategoryListResponse = search.execute();
				List<VideoCategory> videoCategoryList = videoCategoryListResponse.getItems();
				
				if (!videoCategoryList.isEmpty())
					youTubeCategories.addAll(videoCategoryList);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return youTubeCategories;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoCategory> result) {
			super.onPostExecute(result);
			categories.addAll(result);
			categoryAdapter.notifyDataSetChanged();
			progresBar.setVisibility(View.GONE);
			// Attached only now, so the selection the spinner reports once it has items starts the
			// first video load.
			categorySpinner.setOnItemSelectedListener(YouTubePopularVideosFragment.this);
		}
	}
	
	/**
	 * Returns the configuration locale's country, upper-cased, when it is two letters long, and US
	 * otherwise. For example, country "gb" gives "GB" and an empty country gives "US".
	 */
	private String getRegion(){
		Configuration config = getResources().getConfiguration();
		String countryCode = config.locale.getCountry();  
		if(countryCode != null && countryCode.length() == 2)
			return countryCode.toUpperCase();
		return "US";
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		

	}

	/**
	 * Requests the next page when a token remains, the last item is on screen and this bottom
	 * position is past the last one requested. Example: with 50 items and rows 42 to 49 visible,
	 * lastInScreen is 42+8=50, equal to the total. If the mark is below 50, a load starts and the
	 * mark becomes 50, so later scroll events at 50 do nothing until more items arrive.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		boolean loadMore = nextPageToken != null;
		if(loadMore) {
			int lastInScreen = firstVisibleItem + visibleItemCount;
			boolean atLastItem = (lastInScreen == totalItemCount);
			boolean newPosition = lastInScreen > lastSearchedPosition;
			if (atLastItem && newPosition) {
				lastSearchedPosition = lastInScreen;
				// The mark has already advanced, so if a load is running this bottom position is
				// not requested again.
				if (getPopularVideosTask == null) {
					getPopularVideosTask = (GetPopularVideosTask) new GetPopularVideosTask().execute();
				}
			}
		}
	}
	
	/**
	 * Loads one page of up to 50 most-popular videos for the selected category and region. It dims
	 * and disables the list while running, then appends the page to the adapter.
	 */
	private class GetPopularVideosTask extends AsyncTask<Void, Void, List<Video>>{
		
		private String errorMsg;
		private VideoCategory selectedCategory;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the UI thread before doInBackground, which needs the category id.
			selectedCategory = (VideoCategory) categorySpinner.getSelectedItem();
			progresBar.setVisibility(View.VISIBLE);
			listView.setEnabled(false);
			if(Build.VERSION.SDK_INT > 14){
				listView.setAlpha(0.6f);
			}
		}
		
		@Override
		protected List<Video> doInBackground(Void... param) {
			try{
				
				List<Video> youTubeVideos = new ArrayList<Video>();
				YouTube.Videos.List search = youTubeService.videos().list("snippet,contentDetails")
						.setVideoCategoryId(selectedCategory.getId())
						.setRegionCode(getRegion());
				search.setChart("mostPopular");
				search.setMaxResults(50L);
				// Null on the first page, so the request starts from the top of the chart.
				search.setPageToken(nextPageToken);
				search.setKey("YOUR_YOUTUBE_API_KEY");
				VideoListResponse videoResponse = search.execute();
				
				// Set from the background thread; it becomes null on the last page, which ends
				// scroll loading.
				nextPageToken = videoResponse.getNextPageToken();
				List<Video> videosTempList = videoResponse.getItems();
				youTubeVideos.addAll(videosTempList);

				for(Video r: youTubeVideos) {
					r.setKind("");
				}
				return youTubeVideos;
			} catch (GoogleJsonResponseException e) {
				e.printStackTrace();
				Utility.logErrorMsg("Exception", "YTb", e);
				// The API's own message, if present, is kept for the toast in onPostExecute.
				errorMsg = e.getDetails() != null ? e.getDetails().getMessage() : null;
			} catch(Exception e){
				e.printStackTrace();
				Utility.logErrorMsg("Exception", "YTb", e);
			}
			// A null result makes onPostExecute show a toast: the API message if one was captured,
			// otherwise the no-internet text.
			return null;
		}
		
		@Override
		protected void onPostExecute(List<Video> result) {
			super.onPostExecute(result);
			progresBar.setVisibility(View.GONE);
			listView.setEnabled(true);
			if(Build.VERSION.SDK_INT > 14){
				listView.setAlpha(1f);
			}
			// Cleared before the cancel check, so onScroll can start another load whatever the
			// outcome.
			getPopularVideosTask = null;
			if (isCancelled()) return;
			if(result == null) {
				Toast.makeText(getActivity(), errorMsg == null ? getString(R.string.home_e_no_internet): errorMsg, Toast.LENGTH_LONG).show();
				return;
			}
			if(result.isEmpty()) {
				Toast.makeText(getActivity(), errorMsg == null ?
						getString(R.string.youtube_search_no_videos) : errorMsg,
						Toast.LENGTH_LONG).show();
				return;
			}
			adapter.addItems(result);

			// After a scroll-triggered load, scrolls to the position that triggered it; this stays
			// -1 after a category change, so no scroll happens then.
			if(lastSearchedPosition > 0){
				listView.smoothScrollToPosition(lastSearchedPosition);
			}
		}
		
	}

	/**
	 * Runs updateDatabase for the first MediaInfo off the UI thread and returns its result, or -1
	 * if it throws.
	 */
	private class UpdateDBTask extends AsyncTask<MediaInfo, Integer, Long> {

		@Override
		protected Long doInBackground(MediaInfo... media) {

			long rowId = -1;
			try {
				rowId = updateDatabase(media[0]);
			} catch (Exception e) {
			}
			return rowId;
		}

		@Override
		protected void onPostExecute(Long result) {

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

	}

	/**
	 * Tapping a row toggles its check through the adapter, then redraws the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		adapter.updateCheckAtPosition(position);
		adapter.notifyDataSetChanged();
	}
}
