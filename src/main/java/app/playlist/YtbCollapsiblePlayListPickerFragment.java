/*
 * Shows a collapsible tree of playlist categories, read from the local repository for a chosen
 * language, and starts a list screen when a node with an id is clicked. When onActivityResult gets
 * code 1234 with RESULT_OK, the returned arrays of titles, urls and thumbnails become MediaInfo
 * entries. These entries are added to the in-memory list and saved by background tasks that write
 * through mediaStore and mirror each change in the repository. The pendingSaves counter and the
 * destroyed flag decide who closes mediaStore: onDestroy if nothing is pending, otherwise the last
 * task to finish.
 */
package app.playlist;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalnolor.kidsvideoplayer.MediaDbAdapter;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.MediaRepository;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListActivity;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItem;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbListItemNode;
import com.dalnolor.kidsvideoplayer.youtube.v2.YtvPlayListActivity_v2;

import java.util.ArrayList;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class YtbCollapsiblePlayListPickerFragment extends Fragment
        implements AdapterView.OnItemSelectedListener
{
    /**
     * Passed to the tree adapter as its level count, and also used to pick the screen opened on a
     * click: below 3 it is the v2 screen, so with the value 3 the YtbListActivity branch is taken.
     */
    private static int treeDepthLimit=3;
    private YtbListItem playlistItems[] = {
            new YtbListItem(null, "Animated Nursery Rhymes", "PL578ECACEC2B28A9D"),
            new YtbListItem(null, "ABC's and Phonics", "PL544A5F7EEAC5AFB5"),
            new YtbListItem(null, "Animals and Insects", "PL3C411544F754C700"),
            new YtbListItem(null, "Color Videos", "PL948111747E2AB539"),
            new YtbListItem(null, "Counting Videos", "PLC3A271486019C7B5"),
            new YtbListItem(null, "How-to Draw", "PLE2FCBDB792DEE51B"),
            new YtbListItem(null, "Nursery Rhymes with Lyrics", "PLsiYGDjonb0ssAyWY-YGGF0LNnzbtPaGj"),
            new YtbListItem(null, "Original Songs", "PLsiYGDjonb0tqmuTALIJkHa2DsBibaxqw")
    };

    private MediaRepository database;
    private MediaDbAdapter mediaStore;
    private ArrayList mediaInfos;
    /**
     * Counts saves that have started and not finished. It is incremented before execute and
     * decremented in onPostExecute, and both happen on the main thread.
     */
    private int pendingSaves = 0;
    /**
     * Set by onDestroy so that the last finishing task knows it must close mediaStore.
     */
    private boolean destroyed = false;

    private TreeViewList treeView = null;
    private Spinner languageSpinner=null;
    private TreeStateManager<YtbListItemNode> treeStateManager = null;
    private ArrayList rootNodes = null;
    private YtbPlaylistTreeAdapter ADAPTER = null;
    private Context appContext()
    {
        return this.getActivity().getApplicationContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode==1234){
                    if(resultCode == Activity.RESULT_OK){
                        ////add the media to datastore
                        String[] thumbnailUrl = data.getStringArrayExtra("thumbs");
                        String[] mediaPath = data.getStringArrayExtra("urls");
                        String[] titles = data.getStringArrayExtra("titles");
                        long categoryId = data.getLongExtra("categoryId", -2);

                        for (int i=0;i<titles.length;i++)
                            addMediaInfo(titles[i], mediaPath[i], thumbnailUrl[i], MediaInfo.MediaType.TEATIME, categoryId);
                    }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean addMediaInfo(String title, String mediaPath, String thumbnailURL, MediaInfo.MediaType teatime, long categoryId)
    {
        // Returns false only for a missing title or path. It returns true even when the entry is
        // skipped as a duplicate or because mediaInfos has not been loaded yet.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(mediaPath))
            return false;

        MediaInfo mediaInfo = new MediaInfo(0, title, mediaPath, -1, System.currentTimeMillis(), -1);
        // contains relies on MediaInfo's equals, so that method decides what counts as a
        // duplicate.
        if (mediaInfos != null && !mediaInfos.contains(mediaInfo)) {
            mediaInfo.thumbnailUrl = thumbnailURL;
            // isSelected true sends saveToDatabase down its insert or update branch instead of the
            // delete branch.
            mediaInfo.isSelected = true;
            mediaInfo.categoryId = categoryId;

            mediaInfo.setMediaType(teatime);
            mediaInfos.add(mediaInfo);
            SaveMediaInfoTask task = new SaveMediaInfoTask();
            // Incremented before the task starts, so an onDestroy that runs while the save is in
            // flight sees it as pending and leaves mediaStore open.
            pendingSaves++;
            task.execute(mediaInfo, null, null);
        }
        return true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


            super.onCreate(savedInstanceState);
            // Must be set before loadPlaylists, which reads the playlist nodes from it.
            database = MediaRepository.getInstance(appContext());
        View rootView=inflater.inflate(LayoutIds.act_tab_collapsible_playlist, container, false);
            treeView = (TreeViewList) rootView.findViewById(ResourceIds.list_playlists);
            languageSpinner = (Spinner) rootView.findViewById(ResourceIds.lang_spinner);
            languageSpinner.setOnItemSelectedListener(this);
            loadPlaylists("en");

            // Opened only once per fragment instance and reused when the view is recreated.
            if (mediaStore == null) {
                mediaStore = new MediaDbAdapter(this.getActivity());
                mediaStore.open();
            }
            // Until this list is loaded, addMediaInfo adds nothing.
            mediaInfos = database.getMediaInfos();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While saves are pending, mediaStore stays open and the last save to finish closes it.
        destroyed = true;
        if (mediaStore != null && pendingSaves == 0) {
            mediaStore.close();
            mediaStore = null;
        }
    }

    private void loadPlaylists(String locale)
    {
        // Each call builds a new state manager and a new adapter, so expand and collapse state is
        // not carried across language changes.
        rootNodes=database.getPlaylistNodes(locale);
        treeStateManager=new InMemoryTreeStateManager<YtbListItemNode>();
        final pl.polidea.treeview.b_2 treeBuilder =new pl.polidea.treeview.b_2(treeStateManager);
        // Every root and its descendants are handed to addNodeRecursive in list order.
        for (int i = 0; i < rootNodes.size(); i++) {
            YtbListItemNode node = (YtbListItemNode) rootNodes.get(i);
            addNodeRecursive(treeBuilder, node);
        }

        ADAPTER = new YtbPlaylistTreeAdapter(this.getActivity(), treeStateManager, YtbCollapsiblePlayListPickerFragment.getTreeDepthLimit());
        treeView.setAdapter(ADAPTER);
        ADAPTER.setOnNodeClickListener(new YtbPlaylistTreeAdapter.NodeClickListener() {
            @Override
            public void onNodeClick(YtbListItemNode node) {
                // A node whose id is null, empty or the text "null" in any letter case gets a
                // message instead of a list screen.
                if(node!=null && (node.getId()==null || node.getId().length()==0 || node.getId().equalsIgnoreCase("null")))
                {
                    Toast.makeText(getActivity(),StringResources.e_no_videos_in_category,Toast.LENGTH_LONG).show();
                }
                else if (Utility.isInternetAvailable(YtbCollapsiblePlayListPickerFragment.contextOf(YtbCollapsiblePlayListPickerFragment.this)) == true) {
                    YtbListItem listItem = new YtbListItem(null, node.getTitle(), node.getId());
                    Intent intent = new Intent(YtbCollapsiblePlayListPickerFragment.this.getActivity(), (getTreeDepthLimit()<3)?YtvPlayListActivity_v2.class:YtbListActivity.class);
                    intent.putExtra("YtbListItem", listItem);
                    // Started from the host activity, so the result with code 1234 goes to the
                    // activity's onActivityResult and not directly to this fragment.
                    getActivity().startActivityForResult(intent, 1234);

                }
                else if (isNetworkAvailable() == false) {
                    Toast.makeText(getActivity(), StringResources.home_e_no_internet, Toast.LENGTH_LONG).show();
                }
                // Runs for every click, including nodes without an id, and any tracking failure is
                // ignored.
                try{
                    Utility.trackPageView("/YtbPlayListPageViewActivity/"+node.getTitle(), contextOf(YtbCollapsiblePlayListPickerFragment.this));
                }
                catch(Exception ex){}

            }
        });
    }

    private void addNodeRecursive(final pl.polidea.treeview.b_2 treeBuilder,
                                  final YtbListItemNode node) {
        // Pre-order traversal: each node is passed with its level before its successors are
        // visited, so children follow their parent.
        treeBuilder.c(node, node.getLevel());
        if (node.hasSuccessor()) {
            final ArrayList successorItems = node.getSuccessorItemNodes();
            for (int i = 0; i < successorItems.size(); i++) {
                final YtbListItemNode node2 = (YtbListItemNode) successorItems.get(i);
                addNodeRecursive(treeBuilder, node2);
            }
        }
    }


    /**
     * Returns the row id after an insert or update, 0 after a successful delete, and -1 when the
     * delete fails, the entry is null, an unselected entry has no row, or an exception is caught
     * and logged.
     */
    private long saveToDatabase(MediaInfo updatedMediaInfo) {
        long result = -1;
        try
        {
            if(updatedMediaInfo != null)
            {
                if (updatedMediaInfo.isSelected) {
                    // A rowId below 1 means the entry is not stored yet. The insert writes the new
                    // id back, so a later save of the same object updates that row instead of
                    // inserting again.
                    if (updatedMediaInfo.rowId < 1) {
                        updatedMediaInfo.rowId = mediaStore.insertMedia(updatedMediaInfo.id, updatedMediaInfo.path, updatedMediaInfo.title, updatedMediaInfo.mediaSize, (int) updatedMediaInfo.duration, updatedMediaInfo.dateModified, 1, updatedMediaInfo.getMediaType().ordinal(), updatedMediaInfo.thumbnailUrl,null,updatedMediaInfo.categoryId);
                    } else {
                        mediaStore.updateMedia(updatedMediaInfo.rowId, updatedMediaInfo.id, updatedMediaInfo.path, updatedMediaInfo.title, updatedMediaInfo.mediaSize, (int) updatedMediaInfo.duration, updatedMediaInfo.dateModified, 1, updatedMediaInfo.getMediaType().ordinal(), updatedMediaInfo.thumbnailUrl,null);
                    }

                    long savedRowId = updatedMediaInfo.rowId;
                    MediaRepository db = MediaRepository.getInstance(appContext());
                    // Mirrors the stored entry in the shared repository only after the mediaStore
                    // write has returned.
                    db.addMediaInfo(updatedMediaInfo);
                    result = savedRowId;

                } else {
                    // Remove from the database.
                    if (updatedMediaInfo.rowId > 0) {
                        long deleteResult = mediaStore.deleteMedia(updatedMediaInfo.rowId) ? 0 : -1;
                        MediaRepository db = MediaRepository.getInstance(appContext());
                        db.removeMediaInfo(updatedMediaInfo);
                        result = deleteResult;
                    }
                }
            }
        }
        catch (Exception e) {
            Utility.logError("updateDatabase", "YtbCollapsiblePlayListPickerFragment", e);
        }
        return result;

    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 loads "en", and any other position, for example 2, loads "de".
        String locale=(position==0)?"en":"de";
        loadPlaylists(locale);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Static accessors that let the anonymous listener and the task reach private members.
     */
    static Context contextOf(YtbCollapsiblePlayListPickerFragment f)
    {
        return f.appContext();
    }
    static long saveMediaInfo(YtbCollapsiblePlayListPickerFragment f,MediaInfo updatedMediaInfo)
    {
        return f.saveToDatabase(updatedMediaInfo);
    }
    /**
     * Each task saves one entry off the main thread, and its result is used only to count the save
     * as finished.
     */
    private class SaveMediaInfoTask extends AsyncTask<MediaInfo, Integer, Long> {
        @Override
        protected Long doInBackground(MediaInfo... mediaInfos)
        {
            long result = -1;
            try
            {
                // Exceptions leave the result at -1; saveToDatabase already catches and logs its
                // own errors.
                result = saveMediaInfo(YtbCollapsiblePlayListPickerFragment.this,mediaInfos[0]);
            }
            catch (Exception e) {}
            return result;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long id) {
            // Example: with two saves pending when onDestroy runs, the first to finish brings the
            // count to 1 and the second brings it to 0 and closes the store.
            pendingSaves--;
            if (pendingSaves == 0 && destroyed && mediaStore != null) {
                mediaStore.close();
                mediaStore = null;
            }
        }
    }

    static int getTreeDepthLimit()
    {
        return YtbCollapsiblePlayListPickerFragment.treeDepthLimit;
    }
}
