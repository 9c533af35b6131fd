/*
 * Shows YouTube's most-popular chart for the device region, one category at a time, in a paged
 * list, and lets the user tick videos to save them to the local video database and the playback
 * session. onCreateView builds the widgets and shared objects. onActivityCreated opens the
 * database, wires both adapters and loads the categories. Once categories arrive, each spinner
 * selection starts a fresh load, and scrolling to the end fetches the next page through the shared
 * nextPageToken and loadTask fields. Ticking a video inserts it on a background thread, and
 * unticking deletes it on the calling thread.
 */
package youtube;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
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

import androidx.fragment.app.Fragment;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoCategory;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;
import com.dalnolor.kidsvideoplayer.VideoResultAdapter;
import youtubeapi.YouTubeService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class YouTubePopularVideosFragment extends Fragment
        implements AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, VideoResultAdapter.SelectionListener {
    /**
     * Created in onCreateView and handed to the video adapter; this class only passes it on.
     */
    private HashMap cache;
    private YouTubeService youTubeClient;
    /**
     * Backing list for the spinner adapter; it is cleared before each category load and filled on
     * the UI thread when the load finishes.
     */
    private ArrayList categories;
    private ArrayAdapter categoryAdapter;
    private Spinner categorySpinner;
    private ListView videoList;
    private VideoResultAdapter videoAdapter;
    /**
     * The running page load, or null. onScroll starts a new one only when this is null, and
     * onPostExecute and cancelLoad reset it.
     */
    private PopularVideosTask loadTask;
    /**
     * Token for the next page of the chart, written by the background load. It is null before the
     * first load and after the last page, so onScroll stops paging then.
     */
    private String nextPageToken = null;
    private ProgressBar progressBar;
    /**
     * Item count at which the last scroll-triggered load began; -1 until then, so the first
     * end-of-list hit passes the check in onScroll.
     */
    private int lastScrollPosition = -1;
    private VideoDao database;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        database = new VideoDao(getActivity());
        database.open();
        videoAdapter = new VideoResultAdapter(getActivity(), cache, false);
        videoAdapter.setSelectionListener(this);
        videoList.setAdapter(videoAdapter);
        categoryAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                categories) {
            // Casts so that getView and getDropDownView can show the category's snippet title
            // instead of the item's toString output.
            @Override
            public VideoCategory getItem(int i) {
                return (VideoCategory) categories.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setText(getItem(position).getSnippet().getTitle());
                return textView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Inflates a new dropdown row only when no recycled view is passed in.
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,
                            parent, false);
                }
                ((TextView) convertView).setText(getItem(position).getSnippet().getTitle());
                return convertView;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }
        };
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        new CategoryLoadTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the connection opened in onActivityCreated; the null check covers a view torn
        // down before that ran.
        if (database != null)
            database.close();
    }

    private class CategoryLoadTask extends AsyncTask<Void, Void, ArrayList> {
        @Override
        protected ArrayList doInBackground(Void... params) {
            ArrayList categories = new ArrayList();
            try {
                YouTubeService.VideoCategoriesResource.VideoCategoriesListRequest categoryListRequest = youTubeClient.videoCategories().list(
                        "snippet");
                categoryListRequest.setKey("YOUR_API_KEY");
                categoryListRequest.setRegionCode(getCountryCode());
                VideoCategoryListResponse categoryListResponse = (VideoCategoryListResponse) categoryListRequest.execute();
                List categoryList = categoryListResponse.getItems();
                if (!categoryList.isEmpty()) {
                    categories.addAll(categoryList);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return categories;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread and empties the shared list before the fresh results are
            // appended.
            categories.clear();
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected void onPostExecute(ArrayList categories) {
            super.onPostExecute(categories);
            // Qualified to reach the fragment's field, because the parameter shadows it.
            YouTubePopularVideosFragment.this.categories.addAll(categories);
            categoryAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            if (categories.isEmpty())
                Toast.makeText(getActivity(), getString(StringResources.home_e_no_internet), Toast.LENGTH_LONG).show();
            // The listener is attached only now, so selection callbacks, which start the video
            // loads, arrive only once the categories are in the adapter.
            categorySpinner.setOnItemSelectedListener(YouTubePopularVideosFragment.this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tints the progress bar, registers the scroll and click listeners, and creates the cache,
        // API client and category list that onActivityCreated relies on.
        View v = inflater.inflate(LayoutIds.youtube_popular, container, false);
        categorySpinner = (Spinner) v.findViewById(ResourceIds.ytb_popular_spinner_category);
        videoList = (ListView) v.findViewById(android.R.id.list);
        progressBar = (ProgressBar) v.findViewById(ResourceIds.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBar), PorterDuff.Mode.SRC_IN);
        videoList.setOnScrollListener(this);
        cache = new HashMap();
        youTubeClient = Utility.buildApiService();
        categories = new ArrayList();
        videoList.setOnItemClickListener(this);
        return v;
    }

    private String getCountryCode() {
        // Falls back to US when the locale's country is not two characters, such as the empty
        // string a language-only locale gives. The result is uppercased, so "gb" becomes "GB".
        String countryCode = getResources().getConfiguration().locale.getCountry();
        if (countryCode == null || countryCode.length() != 2) {
            countryCode = "US";
        }
        return countryCode.toUpperCase();
    }

    private boolean addVideo(String title, String path, String thumbUrl, MediaInfo.MediaType mediaType, long categoryId) {
        // Returns false without saving when the title or path is empty. Otherwise it builds a
        // selected MediaInfo stamped with the current time and category -2, and saves it on a
        // background thread.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(path))
            return false;
        MediaInfo mediaInfo = new MediaInfo(0, title, path, -1, System.currentTimeMillis(), -1);
        mediaInfo.thumbnailUrl = thumbUrl;
        mediaInfo.isSelected = true;
        mediaInfo.categoryId = -2;
        mediaInfo.setMediaType(mediaType);
        new SaveVideoTask().execute(mediaInfo, null, null);
        return true;
    }

    /**
     * Cancels any running page load and restores the list and progress bar that the task's
     * onPreExecute changed, since a cancelled AsyncTask does not reach onPostExecute.
     */
    public void cancelLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
            progressBar.setVisibility(View.GONE);
            videoList.setEnabled(true);
            videoList.setAlpha(1f);
        }
    }

    private class SaveVideoTask extends AsyncTask<MediaInfo, Integer, Long> {

        @Override
        protected void onProgressUpdate(Integer... params) {

        }

        @Override
        protected void onPostExecute(Long l) {

        }


        @Override
        protected Long doInBackground(MediaInfo... params) {
            long result = -1;
            try {
                result = updateDatabase(params[0]);
            } catch (Exception e) {

            }
            return result;
        }
    }

    /**
     * Saves or removes one item according to isSelected. A selected item with rowId below 1 is
     * inserted and takes the new row id; otherwise its row is updated. Either way the item is
     * added to the playback session and its row id is returned. An unselected item with a positive
     * rowId is deleted and removed from the session, giving 0 on success or -1 on failure. Null,
     * unsaved or failing input gives -1.
     */
    private long updateDatabase(MediaInfo media) {
        long result = -1;
        try {
            if (media != null) {
                if (media.isSelected) {
                    if (media.rowId < 1) {
                        media.rowId = database.insertMedia(media.id, media.path, media.title, media.mediaSize, (int) media.duration, media.dateModified,
                                1, media.getMediaType().ordinal(), media.thumbnailUrl, null, media.categoryId);
                    } else {
                        database.updateMedia(media.rowId, media.id, media.path, media.title, media.mediaSize, (int) media.duration, media.dateModified,
                                1, media.getMediaType().ordinal(), media.thumbnailUrl, null);
                    }
                    result = media.rowId;
                    PlaybackSession.getInstance(getActivity()).addMedia(media);
                } else {
                    if (media.rowId > 0) {
                        result = database.deleteMedia(media.rowId) ? 0 : -1;
                        PlaybackSession.getInstance(getActivity()).removeFromSaved(media);
                    }
                }
            }
        } catch (Exception e) {
            Utility.logException("updateDatabase", "YouTubePopularVideosFragment", e);
        }
        return result;
    }

    @Override
    public void onSelectionChanged(int index, boolean isSelected) {
        Video video = videoAdapter.getItem(index);
        final String url = VideoUrls.getVideoUrl(video);
        if (isSelected) {
            String thumbUrl = video.getSnippet().getThumbnails().getDefault().getUrl();
            addVideo(videoAdapter.getItem(index).getSnippet().getTitle(), url, thumbUrl, MediaInfo.MediaType.POPULAR, 0);
        } else {
            MediaInfo mediaInfo = PlaybackSession.getInstance(getActivity()).getMediaByPath(url);
            if (mediaInfo != null) {
                mediaInfo.isSelected = false;
                updateDatabase(mediaInfo);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Toggles the tick on the clicked row and redraws the list.
        videoAdapter.toggleSelection(position);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (loadTask != null)
            loadTask.cancel(true);
        videoAdapter.clearItems();
        lastScrollPosition = -1;
        nextPageToken = null;
        loadTask = (PopularVideosTask) new PopularVideosTask().execute();
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

    private class PopularVideosTask extends AsyncTask<Void, Void, List> {
        /**
         * Read on the UI thread in onPreExecute, so the background request never touches the
         * spinner.
         */
        private VideoCategory selectedCategory;
        /**
         * API error text taken from a GoogleJsonResponseException and shown in place of the
         * default toast message.
         */
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            selectedCategory = (VideoCategory) categorySpinner.getSelectedItem();
            progressBar.setVisibility(View.VISIBLE);
            videoList.setEnabled(false);
            // Greys out and disables the list while a page loads; onPostExecute and cancelLoad
            // undo this.
            videoList.setAlpha(0.6f);
        }

        @Override
        protected List doInBackground(Void... params) {
            try {
                List videos = new ArrayList();
                YouTubeService.VideosResource.VideoListRequest listRequest = youTubeClient.videos()
                        .list("snippet,contentDetails");
                listRequest.setVideoCategoryId(selectedCategory.getId());
                listRequest.setRegionCode(getCountryCode());
                listRequest.setChart("mostPopular");
                listRequest.setMaxResults(50L);
                // A null token asks for the first page. Each response replaces the token, which
                // becomes null after the last page.
                listRequest.setPageToken(nextPageToken);
                listRequest.setKey("YOUR_API_KEY");
                VideoListResponse videoListResponse = (VideoListResponse) listRequest.execute();
                nextPageToken = videoListResponse.getNextPageToken();
                videos.addAll(videoListResponse.getItems());
                Iterator iterator = videos.iterator();
                while (iterator.hasNext()) {
                    Video video = (Video) iterator.next();
                    // Blanks the kind field of every returned video before it reaches the adapter.
                    video.setKind("");
                }
                return videos;
            } catch (GoogleJsonResponseException e) {
                e.printStackTrace();
                Utility.logException("Exception", "YTb", e);
                errorMessage = e.getDetails() != null ? e.getDetails().getMessage() : null;
            } catch (Exception e2) {
                e2.printStackTrace();
                Utility.logException("Exception", "YTb", e2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List list) {
            super.onPostExecute(list);
            progressBar.setVisibility(View.GONE);
            videoList.setEnabled(true);
            videoList.setAlpha(1f);
            loadTask = null;
            // An empty list shows the no-videos message and a null list shows the no-connection
            // message; either is replaced by the API error text when one was captured. A non-empty
            // page is appended, and the list scrolls back to where paging was triggered.
            if (!isCancelled())
                if (list != null) {
                    if (list.isEmpty())
                        Toast.makeText(getActivity(), errorMessage == null ? getString(StringResources.youtube_search_no_videos) : errorMessage, Toast.LENGTH_LONG).show();
                    else {
                        videoAdapter.addItems(list);
                        if (lastScrollPosition > 0)
                            videoList.smoothScrollToPosition(lastScrollPosition);
                    }
                } else {
                    Toast.makeText(getActivity(), errorMessage == null ? getString(StringResources.home_e_no_internet) : errorMessage, Toast.LENGTH_LONG).show();
                }
        }
    }

    // Starts another load once the end of the list is reached past the last load position.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (nextPageToken != null) {
            // Say 40 is the first visible item, 10 are visible and 50 are in total. Then 50 equals
            // the total and exceeds the -1 mark, so the mark becomes 50 and a load starts. The
            // next load needs first plus visible to exceed 50, which can only happen once more
            // items arrive.
            boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
            loadMore = loadMore && (firstVisibleItem + visibleItemCount > lastScrollPosition);
            if (loadMore) {
                lastScrollPosition = firstVisibleItem + visibleItemCount;
                if (loadTask == null) {
                    loadTask = (PopularVideosTask) new PopularVideosTask().execute();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
