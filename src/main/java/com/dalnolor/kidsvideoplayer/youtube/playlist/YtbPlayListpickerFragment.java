/*
 * Shows a fixed list of playlists and, when a row is tapped with network available, opens a
 * playlist activity with the chosen item. A result carrying parallel "urls" and "titles" arrays
 * turns each non-empty pair into a TEATIME MediaInfo. Each new item is added to the shared
 * `videos` list and written to the database on a background task. `onCreateView` must run first,
 * since it sets up `videos` and opens `dbAdapter`, which `onDestroy` closes.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dalnolor.kidsvideoplayer.DBAdapter;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.youtube.v2.YtvPlayListActivity_v2;

import java.util.ArrayList;

public class YtbPlayListpickerFragment extends Fragment {
    private ListView lvTop;
    /**
     * Chooses the activity at the launch below: values under 3 pick the v2 activity, so at 2 the
     * v2 one is always used.
     */
    private static int API_VERSION = 2;
    private static final String TAG = "YtbPlayListpickerFragment";
    /**
     * Request code for the playlist activity; `onActivityResult` only handles results carrying it.
     */
    private static final int YOUYTUBE_PLAYLIST = 1234;
    private DBAdapter dbAdapter;
    /**
     * Taken from GlobalDataHolder; when null, `handleURL` adds and stores nothing.
     */
    private ArrayList<MediaInfo> videos;
    private GlobalDataHolder globalDataHolder;

    /**
     * The adapter shows each item through its `toString`, and a list position indexes straight
     * into this array.
     */
    private YtbListItem values[] = new YtbListItem[]{
            new YtbListItem(null, "Animated Nursery Rhymes",
                    "PL578ECACEC2B28A9D"),

            new YtbListItem(null, "ABC's and Phonics",
                    "PL544A5F7EEAC5AFB5"),

            new YtbListItem(null, "Animals and Insects",
                    "PL3C411544F754C700"),

            new YtbListItem(null, "Color Videos",
                    "PL948111747E2AB539"),

            new YtbListItem(null, "Counting Videos",
                    "PLC3A271486019C7B5"),

            new YtbListItem(null, "How-to Draw",
                    "PLE2FCBDB792DEE51B"),

            new YtbListItem(null, "Nursery Rhymes with Lyrics",
                    "PLsiYGDjonb0ssAyWY-YGGF0LNnzbtPaGj"),

            new YtbListItem(null, "Original Songs",
                    "PLsiYGDjonb0tqmuTALIJkHa2DsBibaxqw")

    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before `videos` is read from it at the end of this method.
        globalDataHolder = GlobalDataHolder.GetInstance(getApplicationContext());
        View rootView = inflater.inflate(R.layout.act_tab_playlist, container, false);

        lvTop = (ListView) rootView.findViewById(R.id.list_playlists);
        ArrayAdapter<YtbListItem> adapter = new ArrayAdapter<YtbListItem>(
                getActivity(), android.R.layout.simple_list_item_1, values);
        lvTop.setAdapter(adapter);
        lvTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With no connection only a toast is shown, but the tracking call below still
                // runs.
                if (Utility.isInternetOn(getApplicationContext())) {
                    YtbListItem url = values[position];
                    Intent startIntent = new Intent(getActivity(), API_VERSION < 3 ? YtvPlayListActivity_v2.class : YtbListActivity.class);
                    startIntent.putExtra("YtbListItem", url);
                    // Below API 21 the fragment starts the activity itself; otherwise it is
                    // started from the parent of the hosting activity, whose `onActivityResult`
                    // then receives the result.
                    if (Build.VERSION.SDK_INT < 21)
                        startActivityForResult(startIntent, YOUYTUBE_PLAYLIST);
                    else
                        getActivity().getParent().startActivityForResult(startIntent, YOUYTUBE_PLAYLIST);
                } else {
                    Toast.makeText(getActivity(), R.string.home_e_no_internet, Toast.LENGTH_LONG).show();
                }

                // Any tracking failure is swallowed so it cannot break the click.
                try {
                    Utility.trackThings("/YtbPlayListPageViewActivity/" + values[position].getTitle(), getApplicationContext());
                } catch (Exception e) {
                }
            }

        });

        // The database stays open from here until `onDestroy`, so `updateDatabase` can use it
        // meanwhile.
        dbAdapter = new DBAdapter(getActivity());

        dbAdapter.open();

        videos = globalDataHolder.getSavedExternalApplications();
        return rootView;
    }

    /**
     * Valid only while the fragment is attached, since it goes through `getActivity()`.
     */
    private Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after closing makes a second call skip the close.
        if (dbAdapter != null) {
            dbAdapter.close();
            dbAdapter = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results and other request codes fall through to the superclass untouched.
        if (requestCode == YOUYTUBE_PLAYLIST && resultCode == Activity.RESULT_OK) {
            String[] links = data.getStringArrayExtra("urls");
            String[] titles = data.getStringArrayExtra("titles");

            // `titles[i]` pairs with `links[i]`; two titles give two `handleURL` calls.
            for (int i = 0; i < titles.length; i++) {
                handleURL(titles[i], links[i], MediaInfo.MediaType.TEATIME);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true for any non-empty title and url, even when nothing is added; false if either is
     * empty.
     */
    private boolean handleURL(String title, String url, MediaInfo.MediaType mediaType) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            MediaInfo item = new MediaInfo(0, title, url, -1.0F, System.currentTimeMillis(), -1L);
            // `contains` compares with `MediaInfo.equals`, so an equal item already in the list is
            // skipped.
            if (videos == null || videos.contains(item)) {
                //already exists
            } else {
                // Being selected sends `updateDatabase` down the insert-or-update branch instead
                // of the delete branch.
                item.isSelected = true;
                item.setMediaType(mediaType);
                // The in-memory list changes at once, while the database write finishes later on
                // the task.
                videos.add(item);
                new UpdateDBTask().execute(item, null, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Only `params[0]` is written; the returned id is not used, since `onPostExecute` is empty.
     */
    private class UpdateDBTask extends AsyncTask<MediaInfo, Integer, Long> {

        @Override
        protected Long doInBackground(MediaInfo... params) {

            long ret = -1;
            try {
                // Any exception leaves the result at -1.
                ret = updateDatabase(params[0]);

            } catch (Exception e) {

            }
            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... temp) {
        }


        @Override
        protected void onPostExecute(Long result) {

        }

    }

    /**
     * Returns the stored row id for a selected item. For an unselected stored item it returns 0 or
     * -1 by delete outcome, and -1 in all other cases.
     */
    private long updateDatabase(MediaInfo item) {
        long id = -1;
        try {
            if (item != null) {
                if (item.isSelected) {
                    // A rowId below 1 marks an unstored item, and addMedia's return becomes its
                    // row id. The (int) cast keeps only the low 32 bits of duration, so larger values wrap.
                    if (item.rowId < 1) {
                        item.rowId = dbAdapter.addMedia(item.id, item.path, item.title, item.mediaSize, (int) item.duration, item
                                .dateModified, 1, item.getMediaType().ordinal(), item.thumbnailUrl, null, item.categoryId);
                    } else {
                        dbAdapter.updateMedia(item.rowId, item.id, item.path, item.title, item.mediaSize, (int) item.duration, item
                                .dateModified, 1, item.getMediaType().ordinal(), item.thumbnailUrl, null);
                    }
                    long rowId = item.rowId;
                    // After the write, the item is also recorded in GlobalDataHolder's saved list.
                    GlobalDataHolder gdh = GlobalDataHolder.GetInstance(getApplicationContext());
                    gdh.addToSavedAppsList(item);
                    id = rowId;
                } else {
                    // An unselected item with `rowId` below 1 was never stored, so nothing happens
                    // and -1 is returned.
                    if (item.rowId > 0) {
                        // A true delete result maps to 0 and false to -1.
                        long result = dbAdapter.deleteApp(item.rowId) ? 0 : -1;
                        GlobalDataHolder gdh = GlobalDataHolder.GetInstance(getApplicationContext());
                        gdh.removeFromSavedAppsList(item);
                        id = result;
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so the caller gets -1.
            Utility.logErrorMsg("updateDatabase", TAG, e);
        }
        return id;
    }
}
