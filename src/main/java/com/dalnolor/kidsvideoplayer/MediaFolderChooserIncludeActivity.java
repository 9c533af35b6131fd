/*
 * Lets the user pick media folders in a file picker dialog, shows them as a multi-choice list and
 * saves the checked ones to shared preferences when Back is pressed. selectedFolders is the
 * adapter's backing list, so each change to it is followed by notifyDataSetChanged and a
 * setItemChecked call. onCreate must run first: it opens the VideoDao and loads mediaList, which
 * removeFolderMedia scans when a row is unchecked. Each matching media item is then deleted on a
 * background FolderMediaTask through updateDatabase, and onDestroy closes the database.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

public class MediaFolderChooserIncludeActivity extends ListActivity {

    private Button addFolderButton;
    private SharedPreferences preferences;
    private ArrayAdapter folderAdapter;
    private FilePickerDialog filePicker;
    /**
     * Backs the list adapter, so row i in the ListView is element i here.
     */
    private ArrayList selectedFolders;
    /**
     * Loaded in onCreate from PlaybackSession; scanned and trimmed by removeFolderMedia.
     */
    ArrayList mediaList;
    private VideoDao database;

    private View.OnClickListener createAddClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                showFolderPicker();
            }
        };
    }

    private void showFolderPicker() {

        {
            Log.d("---", "pickFolder");
            DialogProperties properties = new DialogProperties();
            properties.selection_mode = 1;
            properties.selection_type = 1;
            properties.root = new File("/mnt");
            properties.error_dir = new File("/mnt");
            properties.offset = new File("/mnt");
            properties.extensions = null;

            filePicker = new FilePickerDialog(this, properties);
            filePicker.markFiles(selectedFolders);
            filePicker.setDialogSelectionListener(new DialogSelectionListener() {

                @Override
                public void onSelectedFilePaths(String[] files) {
                    try {
                        // Each path goes through onFileChecked with checked true, so duplicates
                        // are skipped and no folder is removed here.
                        for (String file : files) {
                            onFileChecked(file, true);
                        }

                    } catch (Exception e) {
                        Toast.makeText(MediaFolderChooserIncludeActivity.this, "Choise Error", Toast.LENGTH_SHORT).show();
                    }
                }

                public void onFileChecked(String file, boolean checked) {
                    if (checked) {
                        if (!selectedFolders.contains(file)) {
                            selectedFolders.add(file);
                        }
                    } else {
                        if (selectedFolders.contains(file)) {
                            selectedFolders.remove(file);
                        }
                    }
                    folderAdapter.notifyDataSetChanged();
                    // add() appends, so a newly added folder sits at index size-1 and this checks
                    // its row.
                    getListView().setItemChecked(selectedFolders.size() - 1, true);
                }
            });
            filePicker.show();

        }
    }

    /**
     * Called when a folder row is unchecked. It matches media whose parent directory equals folder
     * exactly, so files in subfolders are kept; for example /mnt/Kids/a.mp4 gives /mnt/Kids. A
     * path with no slash makes substring throw.
     */
    void removeFolderMedia(String folder) {
        ArrayList itemsToRemove = new ArrayList();

        for (Object mediaObj : mediaList) {
            MediaInfo media = (MediaInfo) mediaObj;

            String mediaFolder = media.path.substring(0, media.path.lastIndexOf("/"));

            if (mediaFolder.equals(folder) && media.dateModified == -2) {
                // With isSelected false, updateDatabase takes its delete branch, which removes the
                // row when rowId is above 0.
                media.isSelected = false;
                media.dateModified = -2;
                new FolderMediaTask().execute(media, null, null);
                // Matches are collected and removed after the loop, since removing from mediaList
                // while iterating it would throw ConcurrentModificationException.
                itemsToRemove.add(media);


            }

        }

        // removeAll compares with MediaInfo.equals, which matches on path.
        mediaList.removeAll(itemsToRemove);


    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9962) {
            if (resultCode == RESULT_OK) {

                String folderPath = data.getStringExtra("chosenDir");
                if (folderPath != null) {

                    // A path is added only once; a repeat leaves the list and the check states
                    // unchanged.
                    if (!selectedFolders.contains(folderPath)) {
                        selectedFolders.add(folderPath);

                        folderAdapter.notifyDataSetChanged();
                        getListView().setItemChecked(selectedFolders.size() - 1, true);
                    }


                }
            }
        }
    }

    /**
     * Runs updateDatabase off the UI thread for the single MediaInfo in params[0]; the other
     * execute arguments are not read. Exceptions are logged and give -1.
     */
    private class FolderMediaTask extends AsyncTask<MediaInfo, Integer, Long> {

        @Override
        protected Long doInBackground(MediaInfo... params) {
            long ret = -1;

            try {
                ret = updateDatabase(params[0]);
            } catch (Exception e) {
                Utility.logException("StratKidsHomeTask:doInBackground:", "MediaFolderChooser", e);
            }
            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Long result) {

        }
    }

    /**
     * Inserts or updates a selected item and adds it to the PlaybackSession, returning the new row
     * id. For an unselected item with a row id above 0, it deletes the row and removes the item
     * from saved media, returning 0 on success and -1 on failure. A null item, an unselected item
     * without a row id, or any exception returns -1.
     */
    private long updateDatabase(MediaInfo media) {
        long newId = -1;

        try {

            if (media != null) {
                if (media.isSelected) {
                    // The (int) cast drops the high bits of a duration outside int range.
                    long insertedId = database.insertOrUpdateVideo(media.id, media.path, media.title, media.mediaSize,
                            (int) media.duration, media.dateModified, 1, media.getMediaType().ordinal(), media.thumbnailUrl,
                            null, 0L);
                    // The id is stored so that a later unselect can find and delete this row.
                    media.rowId = insertedId;
                    PlaybackSession.getInstance(this).addMedia(media);
                    newId = insertedId;
                } else if (media.rowId > 0) {
                    long deleteResult;
                    if (database.deleteVideo(media.rowId)) {
                        deleteResult = 0;
                    } else {
                        deleteResult = -1;
                    }
                    PlaybackSession.getInstance(this).removeFromSaved(media);
                    newId = deleteResult;

                }
            }
        } catch (Exception e) {
            Utility.logException("updateDatabase", "MediaFolderChooserIncludeActivity", e);
        }
        return newId;
    }

    /**
     * Saves only the checked folders, each followed by ",", so two folders give "a,b,". No checked
     * folders gives "", which onCreate reads as an empty list. The database is closed in onDestroy.
     */
    public void onBackPressed() {
        super.onBackPressed();

        StringBuilder sb = new StringBuilder();

        int i = 0;
        while (i < selectedFolders.size()) {
            // Unchecked rows are left out of the saved string, so a folder unchecked here is gone
            // on the next onCreate.
            if (getListView().isItemChecked(i)) {

                sb.append((String) selectedFolders.get(i));
                sb.append(",");
            }

            i++;
        }

        preferences.edit().putString("keyMediaFoldersInclude", sb.toString()).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.media_folder_chooser);

        addFolderButton = (Button) findViewById(ResourceIds.media_folder_chooser_btn_add);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        String foldersStr = preferences.getString("keyMediaFoldersInclude", null);

        // Saved folders always end with a separator; anything without one is ignored
        if (foldersStr != null && !foldersStr.contains(",")) {
            foldersStr = null;
        }

        if (foldersStr != null) {
            // split drops the trailing empty entry, so "a,b," yields [a, b].
            String folders[] = foldersStr.split(",");
            // Copied into an ArrayList because Arrays.asList is fixed-size, and the picker adds to
            // this list.
            selectedFolders = new ArrayList(Arrays.asList(folders));

        } else {
            selectedFolders = new ArrayList();
        }


        // Multiple choice mode lets isItemChecked and setItemChecked track several rows at once.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        folderAdapter = new FolderAdapter(this, this, android.R.layout.simple_list_item_checked, android.R.id.text1, selectedFolders);

        addFolderButton.setOnClickListener(createAddClickListener());
        setListAdapter(folderAdapter);

        // Every loaded folder starts checked, because only checked folders were saved.
        if (!selectedFolders.isEmpty()) {
            for (int i = 0; i < selectedFolders.size(); i++) {
                getListView().setItemChecked(i, true);
            }

        }

        // Opened here and used by FolderMediaTask; onDestroy closes it.
        database = new VideoDao(this);
        database.open();
        mediaList = PlaybackSession.getInstance(this).loadAllMedia(this);
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
