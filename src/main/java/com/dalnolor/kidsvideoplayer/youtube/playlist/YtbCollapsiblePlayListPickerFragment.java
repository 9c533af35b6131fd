/*
 * Shows playlist categories for a chosen language as a collapsible tree and, when a category is
 * picked, opens a playlist screen for it. Videos that screen returns are saved as media. The
 * language spinner rebuilds the tree through initListForLanguage, which flattens each category
 * subtree into a fresh state manager and attaches a new adapter with a click listener. Returned
 * titles, urls and thumbnails pass through handleURL, which skips empty or already known entries,
 * adds new ones to the in-memory video list and writes each to the database on a background task.
 * The database adapter is opened in onCreateView and closed in onDestroy.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalnolor.kidsvideoplayer.DBAdapter;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.youtube.v2.YtvPlayListActivity_v2;

import java.util.ArrayList;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class YtbCollapsiblePlayListPickerFragment extends Fragment implements  AdapterView.OnItemSelectedListener {
	private DBAdapter dbAdapter;
	private final static String TAG = "YtbCollapsiblePlayListPickerFragment";
	private ArrayList<MediaInfo> videos;
	private TreeViewList treeViewList = null;
	private Spinner langSpinner = null;



	/**
	 * Runs one updateDatabase call per execute off the main thread. An exception yields -1, and
	 * the result is not used afterwards.
	 */
	private class UpdateDBTask extends AsyncTask<MediaInfo, Integer, Long> {

		@Override
		protected Long doInBackground(MediaInfo... params) {
			long retVal = -1;
			try {
				retVal = updateDatabase(params[0]);

			} catch (Exception e) {
			}
			return retVal;

		}

		@Override
		protected void onPostExecute(Long result) {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

	}





	/**
	 * globalDataHolder must be assigned before initListForLanguage runs, because that method reads
	 * the category list from it. The tree for "en" is built before the database adapter is opened.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		globalDataHolder = GlobalDataHolder.GetInstance(getApplicationContext());

		View layoutView = inflater.inflate(R.layout.act_tab_collapsible_playlist, container, false);

		treeViewList = (TreeViewList) layoutView.findViewById(R.id.list_playlists);
		langSpinner = (Spinner) layoutView.findViewById(R.id.lang_spinner);
		langSpinner.setOnItemSelectedListener(this);
		initListForLanguage("en");

		dbAdapter = new DBAdapter(getActivity());
		dbAdapter.open();
		videos = globalDataHolder.getSavedExternalApplications();
		return layoutView;

	}




	/**
	 * Adds nodes depth-first in pre-order, each with its own level, so that parents always precede
	 * their children in the sequential builder. For example, category A with children A1 and A2,
	 * followed by B, is added as A, A1, A2, B.
	 */
	private void recursivellyAdd( TreeBuilder<YtbListItemNode> treeBuilder, YtbListItemNode root) {
		treeBuilder.sequentiallyAddNextNode(root, root.getLevel());
		if (!root.hasSuccessor()) {
			return;
		}
		ArrayList<YtbListItemNode> successorItemNodes = root.getSuccessorItemNodes();

		for(int i= 0; i <successorItemNodes.size(); i++){
			recursivellyAdd(treeBuilder,successorItemNodes.get(i));
		}

	}
	/**
	 * Requires the fragment to be attached, since getActivity() returns null otherwise.
	 */
	private Context getApplicationContext() {


		return getActivity().getApplicationContext();

	}



	@Override
	public void onDestroy() {
		super.onDestroy();

		if(dbAdapter != null) {
			dbAdapter.close();
			dbAdapter = null;
		}

	}

	/**
	 * The request code links the launch of the playlist screen to the result check in
	 * onActivityResult. An API_VERSION below 3 selects the v2 playlist activity.
	 */
	private static final int YOUYTUBE_PLAYLIST = 1234;	
	private static int API_VERSION = 3;



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode ==YOUYTUBE_PLAYLIST){
			if(resultCode == Activity.RESULT_OK){
				// The three arrays are read with the same index up to titles.length. The category
				// id falls back to -2 when the extra is missing, and every entry is saved with the
				// TEATIME type.
				String[] thumbs = intent.getStringArrayExtra("thumbs");
				String[] urls = intent.getStringArrayExtra("urls");
				String[] titles = intent.getStringArrayExtra("titles");
				long id =  intent.getLongExtra("categoryId", -2);

				for(int i= 0; i < titles.length; i++) {

					handleURL(titles[i], urls[i], thumbs[i], MediaInfo.MediaType.TEATIME, id);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	
	private GlobalDataHolder globalDataHolder;


	/**
	 * Returns false only when the title or url is empty. It returns true both when the media is
	 * queued for saving and when it is skipped because the video list is null or already contains
	 * an equal MediaInfo. New media starts selected with rowId 0, so updateDatabase inserts it.
	 */
	private boolean  handleURL(String title, String url, String thumbnailUrl, MediaInfo.MediaType type, long id) {
		if(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {

			return false;
		}

		MediaInfo media = new MediaInfo(0, title, url, -1.0F, System.currentTimeMillis(), -1);
		if(videos == null || videos.contains(media)){
			return true;
		}
		media.thumbnailUrl = thumbnailUrl;
		media.isSelected = true;
		media.categoryId = id;
		media.setMediaType(type);	
		// The media is added to the list before the background write, so a repeated result for the
		// same media is caught by contains() even while the write is still running.
		videos.add(media);
		UpdateDBTask task = new UpdateDBTask();
		task.execute(media,null,null);

		return true;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long arg3) {
		// Spinner position 0 maps to "en", and every other position maps to "de".
		String lang = position == 0 ? "en" : "de";
		initListForLanguage(lang);
    }
	

	
	/**
	 * A selected item is inserted when its rowId is below 1, and the new row id is stored back on
	 * the item. Otherwise the existing row is updated. Either way the item is added to the global
	 * saved list. An unselected item with a positive rowId is deleted and removed from that list,
	 * giving 0 on success and -1 on failure. A null item, or an unselected item that was never
	 * stored, gives -1. Exceptions are logged, and the rowID reached so far is returned.
	 */
	private long updateDatabase(MediaInfo item) {
		long rowID = -1;
		if(item == null) {
			return -1;
		}
		try {
			if (item.isSelected) {
				if (item.rowId < 1L) {
					item.rowId = dbAdapter.addMedia(item.id,
							item.path,
							item.title, 
							item.mediaSize,
							(int)item.duration, 
							item.dateModified,
							1,
							item.getMediaType().ordinal(),
							item.thumbnailUrl, 
							null, 
							item.categoryId);
				}else {
					dbAdapter.updateMedia(item.rowId,
							item.id,
							item.path,
							item.title, 
							item.mediaSize, 
							(int)item.duration, 
							item.dateModified,
							1,
							item.getMediaType().ordinal(),
							item.thumbnailUrl, 
							null);
				}
				rowID = item.rowId;
				GlobalDataHolder.GetInstance(getApplicationContext()).addToSavedAppsList(item);	
			}
			else {
				if(item.rowId > 0) {
					
					long su = 0;
					if(!dbAdapter.deleteApp(item.rowId)) {
						su = -1; 
					}
					GlobalDataHolder.GetInstance(getApplicationContext()).removeFromSavedAppsList(item);					
					rowID = su;
				}
			}	
		} catch (Exception e) {
			Utility.logErrorMsg("updateDatabase", TAG, e);
		}		

		return rowID;

	}

	/**
	 * False when there is no active network. Otherwise it reports whether that network is
	 * connected or connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}


	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * Each call replaces the state manager and the adapter, so the expand and collapse state of
	 * the previous tree is dropped. The adapter is built for three levels.
	 */
	private void initListForLanguage(String lang) {

		categoryList = globalDataHolder.getYtbCategoryList(lang);
		manager = new InMemoryTreeStateManager<YtbListItemNode>();
		final TreeBuilder<YtbListItemNode> treeBuilder = new TreeBuilder<YtbListItemNode>(manager);
		for(int i = 0; i < categoryList.size(); i++) {
			YtbListItemNode root = categoryList.get(i);		
			recursivellyAdd(treeBuilder, root);
		}
		adapter = new TreeViewListAdapter(getActivity(), manager, 3);
		treeViewList.setAdapter(adapter);

		adapter.addIPlaylistSelectListener(new TreeViewListAdapter.IPlaylistSelectListener() {


			@Override
			public void onPlaylistSelected(YtbListItemNode item) {
				// A node whose id is empty, null or the literal text "null" has no playlist to
				// open, so only a message is shown.
				if(item != null && (item.getId() == null || item.getId().length() == 0 || item.getId().equalsIgnoreCase("null"))) {
					Toast.makeText(getActivity(), R.string.e_no_videos_in_category, Toast.LENGTH_LONG).show();
				} else if (Utility.isInternetOn(getApplicationContext())) {
					YtbListItem item1 = new YtbListItem(null, item.getTitle(), item.getId());
					Intent intent = new Intent(getActivity(),
							API_VERSION < 3 ? YtvPlayListActivity_v2.class : YtbListActivity.class);
					intent.putExtra("YtbListItem", item1);
					// Below Lollipop the fragment starts the activity, so this fragment's
					// onActivityResult receives the result. On newer versions the activity starts
					// it, and the result arrives at the activity's onActivityResult with the
					// request code unchanged.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						startActivityForResult(intent, YOUYTUBE_PLAYLIST);

					}else {

						getActivity().startActivityForResult(intent, YOUYTUBE_PLAYLIST);
					}
				} else if (!isOnline()) {
					Toast.makeText(getActivity(), R.string.home_e_no_internet, Toast.LENGTH_LONG).show();
				}
					// Tracking runs for every click, including those that only showed a message,
					// and its failures are ignored.
					try {
						Utility.trackThings("/YtbPlayListPageViewActivity/" +  item.getTitle(), getApplicationContext());
					}
					catch (Exception e) {

					}

			}
			

    });

	}


    private ArrayList<YtbListItemNode> categoryList = null;
	private TreeViewListAdapter adapter = null;
    private TreeStateManager<YtbListItemNode> manager = null;

	private YtbListItem[] values = new YtbListItem[] {
			new YtbListItem(null, "Animated Nursery Rhymes", "PL578ECACEC2B28A9D"),
			new YtbListItem(null, "ABC's and Phonics", "PL544A5F7EEAC5AFB5"),
			new YtbListItem(null, "Animals and Insects", "PL3C411544F754C700"),
			new YtbListItem(null, "Color Videos", "PL948111747E2AB539"),
			new YtbListItem(null, "Counting Videos", "PLC3A271486019C7B5"),
			new YtbListItem(null, "How-to Draw", "PLE2FCBDB792DEE51B"),
			new YtbListItem(null, "Nursery Rhymes with Lyrics", "PLsiYGDjonb0ssAyWY-YGGF0LNnzbtPaGj"),
			new YtbListItem(null, "Original Songs", "PLsiYGDjonb0tqmuTALIJkHa2DsBibaxqw")

	};
	private ListView lvTop;
}
