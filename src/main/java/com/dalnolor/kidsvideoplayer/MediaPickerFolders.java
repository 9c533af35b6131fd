/*
 * Lets a user browse device video folders and approve individual videos, storing each approval as
 * a database row tagged with the category chosen in the spinner. After the view is created, a
 * background thread checks storage read permission and then posts getFolders to the UI thread,
 * which shows the folder list. Tapping a folder loads that folder's direct video files through
 * getAppsAndSet, the returnRes runnable fills the list with them, and back navigation returns to
 * the folders. Checkbox changes queue UpdateDBTask, whose updateDatabase inserts or deletes rows
 * and updates the shared saved list in GlobalDataHolder. The fields m_Apps, m_installedApps,
 * m_selectedApp and m_InvalidApps are shared state rebuilt by each load, and the adapter reads
 * rows from whatever list m_Apps currently refers to.
 */
package com.dalnolor.kidsvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MediaPickerFolders extends Fragment {
    private static final String TAG = "AppPicker";

    /**
     * Values for mode: MODE_SELECTED makes loads show only files matched to saved entries, any
     * other value shows every direct file of the current folder; onViewCreated sets mode to
     * MODE_ALL.
     */
    protected static final String MODE_ALL = "All";
    protected static final String MODE_SELECTED = "Seleced";
    /**
     * Request code that ties the metadata editor's result in onActivityResult back to the
     * long-pressed row.
     */
    protected static final int REQUEST_NEW_META_DATA = 9987;
    /**
     * Permission check and first folder load, run on the separate thread started in onViewCreated.
     */
    private Runnable viewApps;
    ListView listView;
    /**
     * Holds the thumbnail loading subscriptions started by the adapter; onDestroy unsubscribes it
     * so pending results are no longer delivered.
     */
    CompositeSubscription sub;
    private ProgressDialog m_ProgressDialog = null;
    /**
     * Direct files of the folder last loaded by getApps or getAppsAndSet; replaced by a new list
     * on every load.
     */
    private ArrayList<MediaInfo> m_installedApps = null;
    /**
     * Folder rows, built once by getFolders and reused on every later return to the folder level.
     */
    private ArrayList<MediaInfo> m_folders = null;
    /**
     * Files matched to saved entries during loads; each load appends to it, and only onViewCreated
     * resets it.
     */
    private ArrayList<MediaInfo> m_selectedApp = null;
    /**
     * Snapshot of saved entries taken from GlobalDataHolder at the start of each load and used for
     * path matching.
     */
    private ArrayList<MediaInfo> mSavedApplications = null;
    /**
     * m_Apps is the list AppAdapter.getItem reads from, so it must match what was added to the
     * adapter; m_InvalidApps collects entries of the last load whose path is null or whose file no
     * longer exists.
     */
    private ArrayList<MediaInfo> m_Apps = null, m_InvalidApps = null;
    private AppAdapter m_adapter;
    /**
     * The one-time notice dialog, kept so onPause and a repeated display can dismiss it.
     */
    private AlertDialog dlg;
    private String appPackageName;
    private DBAdapter dbAdapter;
    private String mode;
    /**
     * True while the file rows of a folder are shown; onBackPressed uses it to decide whether back
     * returns to the folder list.
     */
    private boolean isInFolder = false;
    /**
     * Folder whose direct files getAppsAndSet shows, compared exactly against each file's parent
     * path.
     */
    private String folderPath;
    /**
     * Folder row that was opened; its isSelected is recomputed after each file checkbox change,
     * and it is null at the folder level.
     */
    private MediaInfo currentFolder;
    private TextView categorySelectHintTextView;
    private Spinner categorySelectSpinner;
    private ArrayAdapter<CategoryItem> categoryAdapter;
    private ArrayList<CategoryItem> categories;
    private GlobalDataHolder globalDataHolder;
    /**
     * For a message whose obj is a folder MediaInfo, asks for confirmation and then marks every
     * direct file of that folder selected and queues a save for each; unlike checkFolder it does
     * not skip files whose path is already saved. The no-argument Handler binds to the looper of
     * the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final MediaInfo mediaInfo = (MediaInfo) msg.obj;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            alertDialog.setTitle("Confirmation");
            alertDialog.setMessage("Do you really want to add all files in folder?");
            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // getApps replaces m_installedApps, so the loop below walks the direct files
                    // of mediaInfo.path.
                    getApps(mediaInfo.path);
                    for (MediaInfo info :
                            m_installedApps) {
                        info.isSelected = true;

                        new UpdateDBTask().execute(info);
                    }
                }
            });
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Showing Alert Message
            alertDialog.setCancelable(true);
            alertDialog.show();
        }
    };
    /**
     * Runs on the UI thread at the end of getAppsAndSet, moving the freshly loaded rows into the
     * adapter and reporting missing files. Every exception here is swallowed, so a failure leaves
     * the list partly filled but still focuses it.
     */
    private Runnable returnRes = new Runnable() {

        @Override
        public void run() {
            try {
                // Picks the saved-only list or the current folder's files and points m_Apps at it,
                // because getItem reads rows from m_Apps while add gives the adapter its count.
                if ((!TextUtils.isEmpty(mode)) && mode.equals(MODE_SELECTED))
                    m_Apps = m_selectedApp;
                else
                    m_Apps = m_installedApps;
                if (m_Apps != null && m_Apps.size() > 0) {
                    for (int i = 0; i < m_Apps.size(); i++)
                        m_adapter.add(m_Apps.get(i));
                }
                try {
                    // The notice appears at most once: the flag is stored before the dialog is
                    // shown, and the check only runs when Utility.storeType equals 2.
                    if (Utility.storeType == 2
                            && !Utility.isAmazonPrimeVideoMsgDisplayed(getActivity()
                            .getApplicationContext())) {
                        Utility.setAmazonPrimeVideoMsgDisplayed(getActivity()
                                .getApplicationContext(), true);
                        displayAmazonPrimeVideoMsg();
                    }
                } catch (Exception ex) {
                }
                m_adapter.notifyDataSetChanged();
                // Confirming unselects each missing entry and queues UpdateDBTask, which deletes
                // its row when it has a positive rowId; the rows then redraw with cleared boxes.
                if (m_InvalidApps.size() > 0) {
                    AlertDialog.Builder invalidAlert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    invalidAlert.setTitle(android.R.string.dialog_alert_title);
                    invalidAlert.setMessage(R.string.device_video_not_available);
                    invalidAlert.setNegativeButton(android.R.string.cancel, null);
                    invalidAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            for (MediaInfo info : m_InvalidApps) {
                                info.isSelected = false;

                                new UpdateDBTask().execute(info);
                            }
                            m_adapter.notifyDataSetChanged();
                        }
                    });
                    invalidAlert.create().show();
                }
            } catch (Exception e) {
            }
            // Focus goes to the list so key navigation starts there even when filling failed.
            listView.requestFocus();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root.
        View layout = inflater.inflate(R.layout.app_picker, null);
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new CompositeSubscription per view, because one that has been unsubscribed cancels
        // anything added to it later.
        sub = new CompositeSubscription();
        globalDataHolder = GlobalDataHolder.GetInstance(getActivity().getApplicationContext());

        // Mode is fixed to MODE_ALL here, so the title below always shows the selection text.
        mode = MODE_ALL;
        appPackageName = getActivity().getPackageName();

        TextView title = view.findViewById(R.id.listTitle);
        if (title != null) {
            if (!TextUtils.isEmpty(mode) && mode.equals(MODE_SELECTED))
                title.setText(R.string.appUnSelectionText);
            else
                title.setText(R.string.appSelectionText);
        }


        // An adapter left from an earlier view is closed on AsyncTask's serial executor, so the
        // close runs only after UpdateDBTask jobs queued before it have finished.
        if (dbAdapter != null) closeOnSerialExecutor(dbAdapter);
        dbAdapter = new DBAdapter(getActivity());
        dbAdapter.open();

        // All lists are recreated per view; m_Apps is the list AppAdapter is built on.
        m_installedApps = new ArrayList<>();
        m_selectedApp = new ArrayList<>();
        m_Apps = new ArrayList<>();
        m_folders = new ArrayList<>();

        // AppAdapter backs itself with m_Apps whatever list is passed and inflates app_item itself
        // in getView.
        m_adapter = new AppAdapter(getActivity(), R.layout.app_item,
                m_Apps);
        listView = view.findViewById(R.id.listViewVideoFolder);
        listView.setAdapter(m_adapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MediaInfo item = (MediaInfo) parent.getItemAtPosition(position);

                // A file row toggles its checkbox, which fires the row's checkbox listener and
                // saves or removes the file; a folder row switches the list to that folder's
                // files.
                if (!item.isFolder) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    viewHolder.checkbox.toggle();
                } else {
                    isInFolder = true;

                    // The adapter is emptied first because returnRes appends the new rows rather
                    // than replacing them.
                    m_adapter.clear();
                    // Must be set before getAppsAndSet, which filters files by this field.
                    folderPath = item.path;
                    // Called on the UI thread, so runOnUiThread inside it runs returnRes at once
                    // and the rows are added before currentFolder is set on the next line.
                    getAppsAndSet();

                    currentFolder = item;
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final MediaInfo mediaInfo = (MediaInfo) parent.getItemAtPosition(position);
                // Only saved files can have metadata edited; the item and its row position travel
                // in the intent and come back in onActivityResult.
                if (mediaInfo.isSelected && !mediaInfo.isFolder) {
                    Intent newMetaDataIntent = new Intent(getActivity(), MediaInfoMetaDataActivity.class);
                    newMetaDataIntent.putExtra("extra_media_info", mediaInfo);
                    newMetaDataIntent.putExtra("extra_media_info_position", position);
                    startActivityForResult(newMetaDataIntent, REQUEST_NEW_META_DATA);
                } else {
                    Toast.makeText(getActivity(), R.string.media_picker_e_select, Toast.LENGTH_LONG).show();
                }

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        viewApps = new Runnable() {
            @Override
            public void run() {
                // On API 23 and later the read-storage permission is checked at run time; without
                // it a dialog is shown on the UI thread and loading stops, leaving the list empty.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder invalidPermission = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                                    invalidPermission.setTitle(android.R.string.dialog_alert_title);
                                    invalidPermission.setMessage(R.string.media_picker_e_permission);
                                    invalidPermission.setPositiveButton(android.R.string.ok, null);
                                    invalidPermission.show();
                                }
                            });
                        }
                        return;
                    }
                }
                // getFolders changes the adapter and views, so it is posted to the UI thread; the
                // null check covers a fragment that is no longer attached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getFolders();
                        }
                    });
                }
            }
        };
        // This thread only checks the permission and hands work on; the folder scan in getFolders
        // runs on the UI thread.
        Thread thread = new Thread(null, viewApps, "MagentoBackground");
        thread.start();

        categorySelectHintTextView = view.findViewById(R.id.media_picker_category_txt_select);
        categorySelectSpinner = view.findViewById(R.id.media_picker_spinner_category);
        // The spinner lists saved categories, and its selected item's id becomes the category
        // stored with each approval in updateDatabase.
        categories = GlobalDataHolder.GetInstance(getActivity()).getSavedCategories();
        categoryAdapter = new ArrayAdapter<CategoryItem>(getActivity(), android.R.layout.simple_spinner_item, categories) {
            @Override
            public CategoryItem getItem(int position) {
                return categories.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item ids are category ids, so getSelectedItemId on the spinner yields the chosen
                // category's id.
                return getItem(position).getId();
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                // White text applies to the collapsed spinner view only; dropdown rows use the
                // standard dropdown layout.
                textView.setTextColor(getResources().getColor(android.R.color.white));
                return textView;
            }
        };
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySelectSpinner.setAdapter(categoryAdapter);

        categorySelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem selectedCategory = (CategoryItem) parent.getItemAtPosition(position);
                // The hint is an HTML-formatted resource string filled with the chosen category's
                // name.
                categorySelectHintTextView.setText(Html.fromHtml(getResources().getString(R.string.ytb_category_assignment, selectedCategory.getName())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        Utility.logMsg("onPause", TAG);
        // The notice dialog is dismissed on pause so its window does not outlive the paused
        // screen.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            dlg = null;
        }
        Utility.logMsg("onPause::DONE", TAG);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_NEW_META_DATA: {
                if (resultCode == Activity.RESULT_OK) {
                    // The edited copy is saved and replaces the row at its original position,
                    // which defaults to 0 when the position extra is absent; the adapter then
                    // redraws from m_Apps.
                    final MediaInfo meaiaInfo = (MediaInfo) data.getSerializableExtra("extra_media_info");
                    new UpdateDBTask().execute(meaiaInfo);
                    m_Apps.set(data.getIntExtra("extra_media_info_position", 0), meaiaInfo);
                    m_adapter.notifyDataSetChanged();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops pending thumbnail loads so their results are not applied to views after
        // destruction.
        if (sub != null) sub.unsubscribe();

        // The adapter is closed on the serial executor, after any save tasks still queued.
        if (dbAdapter != null) {
            closeOnSerialExecutor(dbAdapter);
        }
        // Clearing drawable callbacks drops references from icons back to views; a null icon
        // throws inside the inner try and is skipped, so one bad entry does not stop the rest, and
        // the outer try covers null lists.
        try {
            int count = m_installedApps.size();
            for (int i = 0; i < count; i++) {
                try {
                    m_installedApps.get(i).icon.setCallback(null);
                } catch (Exception ex) {
                }
            }
            count = m_selectedApp.size();
            for (int i = 0; i < count; i++) {
                try {
                    m_selectedApp.get(i).icon.setCallback(null);
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * AsyncTask.execute(Runnable) uses the serial executor, the same queue UpdateDBTask.execute
     * uses, so the close is ordered after every save queued before it.
     */
    private void closeOnSerialExecutor(final DBAdapter adapter) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                adapter.close();
            }
        });
    }

    /**
     * Returns true when back was handled by leaving a folder and showing the folder list again,
     * and false at the folder level so the caller can apply its default back handling.
     */
    public boolean onBackPressed() {
        if (isInFolder) {
            isInFolder = false;
            getFolders();

            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void getFolders() {
        // A null currentFolder marks that no folder is open.
        currentFolder = null;
        // Folders are scanned only the first time; later calls reuse m_folders, whose isSelected
        // values are changed in memory by checkbox handling.
        if (m_folders.isEmpty()) {
            final List<MediaInfo> folders = globalDataHolder.getAvailableFolders(getActivity()
                    .getApplicationContext());

            // A folder starts selected and is unselected as soon as one direct file is not saved;
            // a folder with no direct files stays selected because the inner loop never runs. Each
            // getApps call also replaces m_installedApps and m_InvalidApps.
            for (MediaInfo folder :
                    folders) {
                folder.isSelected = true;
                for (MediaInfo info :
                        getApps(folder.path)) {
                    if (!info.isSelected) {
                        folder.isSelected = false;
                        break;
                    }
                }
            }

            m_folders.addAll(folders);
        }
        // The list m_Apps pointed at is emptied, then m_Apps points to m_folders, and the adapter
        // is refilled with the same rows so its count matches what getItem reads.
        m_Apps.clear();
        m_Apps = m_folders;

        m_adapter.clear();
        m_adapter.addAll(m_Apps);
        m_adapter.notifyDataSetChanged();
        listView.requestFocus();
    }

    /**
     * Loads every media entry from GlobalDataHolder, copies title, thumbnail, rowId and selection
     * from any saved entry with the same path ignoring case, and keeps only files whose parent
     * directory equals folderPath exactly. Example: /sdcard/Movies/a.mp4 has parent
     * /sdcard/Movies, so it is kept for folderPath /sdcard/Movies but not for /sdcard or
     * /sdcard/movies. It also rebuilds m_InvalidApps and returns the new m_installedApps.
     */
    private ArrayList<MediaInfo> getApps(String folderPath) {
        try {
            loadSavedApps();
            // A new list on each call, so lists returned by earlier calls are left as they were.
            m_installedApps = new ArrayList<>();
            final List<MediaInfo> apps = globalDataHolder.getInstalledApplications(getActivity()
                    .getApplicationContext());

            if (apps != null) {
                int totalApps = apps.size();
                if (m_installedApps == null) m_installedApps = new ArrayList<>(totalApps);
                m_installedApps.clear();
                int i = 0;
                MediaInfo tempMediaInfo = null, avl = null;
                for (i = 0; i < totalApps; i++) {
                    avl = apps.get(i);
                    int totalSavedApps = 0;
                    if (mSavedApplications != null && mSavedApplications.size() > 0) {
                        totalSavedApps = mSavedApplications.size();
                        for (int j = 0; j < totalSavedApps; j++) {
                            tempMediaInfo = mSavedApplications.get(j);
                            // Saved entries match ignoring case, while the folder filter below
                            // compares with case.
                            if (tempMediaInfo.path.equalsIgnoreCase(avl.path)) {
                                avl.title = tempMediaInfo.title;
                                avl.thumbnailUrl = tempMediaInfo.thumbnailUrl;
                                avl.isSelected = true;
                                avl.rowId = tempMediaInfo.rowId;

                                // Appended on every match, so repeated loads add the same file
                                // again.
                                m_selectedApp.add(avl);
                            }
                        }

                    }

                    // The parent path is everything before the last slash; a path without a slash
                    // makes lastIndexOf return -1, substring throws, and the catch below ends the
                    // scan with an error toast, keeping the files found so far.
                    String parentPath = avl.path.substring(0, avl.path.lastIndexOf("/"));
                    if (folderPath.equals(parentPath))
                        m_installedApps.add(avl);

                }
            }
            // Pauses 50 ms on the calling thread, which from getFolders and the dialog handlers is
            // the UI thread.
            Thread.sleep(50);
        } catch (Exception e) {
            Utility.logErrorMsg("getAppsAndSet", TAG, e);
            Toast.makeText(getActivity(), R.string.error_loading_apps,
                    Toast.LENGTH_SHORT).show();
        }
        // Validity is checked even after a failed load, over the saved-only list or the folder's
        // files depending on mode.
        m_InvalidApps = new ArrayList<>();
        ArrayList<MediaInfo> apps = null;
        if ((!TextUtils.isEmpty(mode)) && mode.equals(MODE_SELECTED))
            apps = m_selectedApp;
        else
            apps = m_installedApps;

        if (apps != null && apps.size() > 0) {
            File file = null;
            for (MediaInfo info : apps) {
                // A null path counts as invalid without touching the file system; otherwise the
                // file must still exist.
                if (info.path == null) {
                    m_InvalidApps.add(info);
                    continue;
                }
                file = new File(info.path);
                if (!file.exists()) {
                    m_InvalidApps.add(info);
                }
            }

        }

        return m_installedApps;
    }

    /**
     * Same loading and validation as getApps, but filtered on the folderPath field and finished by
     * handing the result to returnRes instead of returning it.
     */
    private void getAppsAndSet() {
        try {
            loadSavedApps();
            m_installedApps = new ArrayList<>();
            final List<MediaInfo> apps = globalDataHolder.getInstalledApplications(getActivity()
                    .getApplicationContext());

            if (apps != null) {
                int totalApps = apps.size();
                if (m_installedApps == null) m_installedApps = new ArrayList<>(totalApps);
                m_installedApps.clear();
                int i = 0;
                MediaInfo tempMediaInfo = null, avl = null;
                for (i = 0; i < totalApps; i++) {
                    avl = apps.get(i);
                    int totalSavedApps = 0;
                    if (mSavedApplications != null && mSavedApplications.size() > 0) {
                        totalSavedApps = mSavedApplications.size();
                        for (int j = 0; j < totalSavedApps; j++) {
                            tempMediaInfo = mSavedApplications.get(j);
                            if (tempMediaInfo.path.equalsIgnoreCase(avl.path)) {
                                avl.title = tempMediaInfo.title;
                                avl.thumbnailUrl = tempMediaInfo.thumbnailUrl;
                                avl.isSelected = true;
                                avl.rowId = tempMediaInfo.rowId;

                                m_selectedApp.add(avl);
                            }
                        }

                    }

                    // This local shadows the field, which is why the comparison names
                    // MediaPickerFolders.this.folderPath.
                    String folderPath = avl.path.substring(0, avl.path.lastIndexOf("/"));
                    if (MediaPickerFolders.this.folderPath.equals(folderPath))
                        m_installedApps.add(avl);

                }
            }
            Thread.sleep(50);
        } catch (Exception e) {
            Utility.logErrorMsg("getAppsAndSet", TAG, e);
            Toast.makeText(getActivity(), R.string.error_loading_apps,
                    Toast.LENGTH_SHORT).show();
        }
        m_InvalidApps = new ArrayList<>();
        ArrayList<MediaInfo> apps = null;
        if ((!TextUtils.isEmpty(mode)) && mode.equals(MODE_SELECTED))
            apps = m_selectedApp;
        else
            apps = m_installedApps;

        if (apps != null && apps.size() > 0) {
            File file = null;
            for (MediaInfo info : apps) {
                if (info.path == null) {
                    m_InvalidApps.add(info);
                    continue;
                }
                file = new File(info.path);
                if (!file.exists()) {
                    m_InvalidApps.add(info);
                }
            }

        }

        // runOnUiThread runs returnRes at once when already on the UI thread, as from the folder
        // click, and posts it otherwise; a detached fragment skips it.
        if (getActivity() != null) getActivity().runOnUiThread(returnRes);
    }


    /**
     * Replaces any notice dialog still showing with a new one kept in dlg; failures while building
     * or showing it are logged, not thrown.
     */
    protected void displayAmazonPrimeVideoMsg() {
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
                dlg = null;
            }
            dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.amazonVideoTitle)
                    .setMessage(R.string.amazonVideoMsg)

                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception ex) {
                                    }
                                }
                            }).show();
        } catch (Exception ex) {
            Utility.logErrorMsg("displayAmazonPrimeVideoMsg", TAG, ex);
        }
    }


    private void loadSavedApps() {

        // Called at the start of each load so path matching uses the saved entries as
        // GlobalDataHolder reports them at that moment.
        mSavedApplications = GlobalDataHolder.GetInstance(getActivity().getApplicationContext()).reloadSavedApplications();
    }

    /**
     * Runs on the UpdateDBTask background thread. A selected item is inserted with the spinner's
     * category id and added to the shared saved list, returning the insert result stored in rowId;
     * an unselected item with a positive rowId is deleted and removed from the list, returning 0
     * on success or -1 on failure. A null item, an unselected item never saved, or any exception
     * returns -1.
     */
    private long updateDatabase(MediaInfo item) {
        long updated = -1;
        try {
            if (item != null) {
                if (item.isSelected) {
                    // Without a thumbnail, a frame of the video is PNG-encoded (PNG ignores the
                    // quality value of 100) and stored as a Base64 string without line breaks, so
                    // the row carries its own thumbnail.
                    if (item.thumbnailUrl == null) {
                        final Bitmap bitmap = Utility.getVideoFrameBitmap(new File(item.path));
                        ByteArrayOutputStream blob = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, blob);
                        final byte[] buffer = blob.toByteArray();
                        item.thumbnailUrl = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    }
                    // Duration is narrowed to int for the insert; the last argument is the
                    // spinner's selected item id, which the category adapter maps to the category
                    // id.
                    item.rowId = dbAdapter.addMedia(item.id, item.path, item.title, item.mediaSize, (int) item.duration, item.dateModified, 1,
                            item.getMediaType().ordinal(), item.thumbnailUrl, null, categorySelectSpinner.getSelectedItemId());
                    long rowId = item.rowId;
                    GlobalDataHolder.GetInstance(getActivity().getApplicationContext())
                            .addToSavedAppsList(item);
                    updated = rowId;
                } else {
                    if (item.rowId > 0) {
                        // A false result from deleteApp becomes -1 and a true one becomes 0.
                        long result = !dbAdapter.deleteApp(item.rowId) ? -1 : 0;
                        GlobalDataHolder.GetInstance(getActivity().getApplicationContext())
                                .removeFromSavedAppsList(item);
                        updated = result;
                    }
                }
            }
        } catch (Exception ex) {
            Utility.logErrorMsg("updateDatabase", TAG, ex);
        }
        return updated;
    }

    /**
     * Each execute call goes onto AsyncTask's serial executor, so saves run one at a time in the
     * order queued and before a later closeOnSerialExecutor; the returned status is not used by
     * onPostExecute.
     */
    private class UpdateDBTask extends AsyncTask<MediaInfo, Integer, Long> {

        @Override
        protected Long doInBackground(MediaInfo... params) {
            long status = 0;
            try {
                status = updateDatabase(params[0]);
            } catch (Exception ex) {
                Utility.logErrorMsg("StratKidsHomeTask:doInBackground:", TAG, ex);
                status = -1;
            }
            return status;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * Row adapter whose getItem reads the fragment's m_Apps field rather than its own list, so
     * pointing m_Apps elsewhere changes the rows returned while the count still comes from the
     * adapter's own contents.
     */
    private class AppAdapter extends ArrayAdapter<MediaInfo> {

        public AppAdapter(Context context, int textViewResourceId,
                          ArrayList<MediaInfo> items) {
            // The items argument is ignored; the super list is whatever m_Apps referred to at
            // construction.
            super(context, textViewResourceId, m_Apps);
        }

        @Override
        public MediaInfo getItem(int position) {
            return m_Apps.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MediaInfo item = getItem(position);


            View view = convertView;

            // A row is inflated and wired once; its checkbox listener reads the item from the
            // checkbox tag, so after recycling it acts on whichever item the row now shows.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.app_item, null);

                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.img = view.findViewById(R.id.icon);
                viewHolder.text = view.findViewById(R.id.text1);
                viewHolder.seconds = view.findViewById(R.id.seconds);
                viewHolder.path = view.findViewById(R.id.text2);
                viewHolder.checkbox = view.findViewById(R.id.checkBox);
                viewHolder.checkbox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                MediaInfo element = (MediaInfo) viewHolder.checkbox.getTag();

                                // Binding calls setChecked with the stored state, which fires this
                                // listener; the comparison turns that into a no-op so only user
                                // changes reach the database.
                                if (element.isSelected != buttonView.isChecked()) {
                                    if (!element.isFolder) {
                                        // A newly checked file is written to the database only if
                                        // no saved entry has the same path.
                                        if (!element.isSelected) {
                                            final List<MediaInfo> savedApps = GlobalDataHolder.GetInstance(getActivity())
                                                    .getSavedApplications();

                                            boolean exist = false;
                                            for (MediaInfo info :
                                                    savedApps) {
                                                if (info.path.equals(element.path)) {
                                                    exist = true;
                                                    break;
                                                }
                                            }

                                            element.isSelected = buttonView.isChecked();

                                            if (!exist) new UpdateDBTask().execute(element);
                                        } else {
                                            element.isSelected = buttonView.isChecked();

                                            // Unchecking queues a deletion, which removes the row
                                            // only when rowId is positive.
                                            new UpdateDBTask().execute(element);
                                        }

                                        // The open folder counts as selected only while every row
                                        // in m_Apps is selected; for example, three files with one
                                        // unchecked leave it unselected.
                                        currentFolder.isSelected = true;

                                        for (MediaInfo info :
                                                m_Apps
                                        ) {
                                            if (!info.isSelected) {
                                                currentFolder.isSelected = false;
                                                break;
                                            }
                                        }
                                    } else {
                                        // A folder row's own state is not changed here;
                                        // checkFolder asks for confirmation first and sets it on
                                        // Yes.
                                        checkFolder(element, buttonView.isChecked(), position);
                                    }
                                }
                            }
                        });

                view.setTag(viewHolder);
                viewHolder.checkbox.setTag(item);
            } else {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                // A reused row's checkbox is pointed at the new item before setChecked below, so
                // the listener sees the right item.
                viewHolder.checkbox.setTag(item);
            }

            final ViewHolder holder = (ViewHolder) view.getTag();
            // Visibility is reset on every bind because a recycled row may come from a folder row
            // where it was hidden.
            holder.seconds.setVisibility(View.VISIBLE);
            if (holder != null) {
                if (item.isFolder) {
                    holder.img.setImageResource(R.drawable.folder_icon);
                    holder.seconds.setVisibility(View.INVISIBLE);
                } else {
                    // A file missing from storage shows a remove icon instead of a thumbnail.
                    if (new File(item.path).exists()) {
                        holder.img.setScaleType(ScaleType.FIT_CENTER);
                        if (item.thumbnailUrl != null) {
                            try {
                                // A stored thumbnail is decoded at the image view's current size;
                                // if decoding throws, Utility.getThumbnail builds a bitmap from
                                // the id and stored value instead.
                                final Bitmap thumbNailData = Utility
                                        .loadImage(item.thumbnailUrl, holder.img.getHeight(),
                                                holder.img.getWidth());
                                holder.img.setImageBitmap(thumbNailData);
                            } catch (Exception e) {

                                holder.img.setImageDrawable(new BitmapDrawable(getResources(), Utility.getThumbnail(item.id, item.thumbnailUrl
                                        , getActivity().getApplicationContext()
                                )));
                            }
                        } else {
                            // Without a stored thumbnail, the lookup runs on the io scheduler and
                            // the result arrives on the main thread; the subscription is tracked
                            // in sub so onDestroy can cancel it.
                            sub.add(Observable.fromCallable(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    final String thumbnail = Utility
                                            .getThumbnail(item.id,
                                                    getActivity().getApplicationContext());

                                    // A thumbnail string is returned when one exists, otherwise a
                                    // drawable is built, and onNext handles either type.
                                    if (thumbnail != null) return thumbnail;

                                    final  BitmapDrawable drawable =  new BitmapDrawable(getActivity().getApplication().getResources(), Utility.getThumbnail(item.id, item.thumbnailUrl
                                            , getActivity().getApplicationContext()));

                                    return drawable;
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Object>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        // Load errors are ignored, leaving whatever image the row
                                        // already shows.
                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(Object thumbnails) {
                                            // The row may have been recycled for another item
                                            // while loading, so a result for a different item is
                                            // dropped.
                                            if (holder.checkbox.getTag() != item) return;
                                            if (thumbnails instanceof BitmapDrawable) {
                                                final BitmapDrawable thumbnail = (BitmapDrawable) thumbnails;
                                                Glide.with(getActivity().getApplicationContext()).load(thumbnail).into(holder.img);
                                            }else if (thumbnails instanceof String) {
                                                final String thumbnail = (String) thumbnails;
                                                Glide.with(getActivity().getApplicationContext()).load((String) thumbnail).into(holder.img);
                                            }

                                        }
                                    }));


                        }
                    } else {
                        holder.img.setScaleType(ScaleType.CENTER);
                        holder.img.setImageResource(R.drawable.ic_remove_circle_black);
                    }
                }

                item.title.toString();
                holder.text.setText(item.title);
                // Setting the checkbox fires its listener, which the state comparison above makes
                // a no-op.
                holder.checkbox.setChecked(item.isSelected);
                // The cast applies before the division, so the millisecond duration becomes whole
                // seconds, for example 125000 becomes 125, before getHMS formats it.
                int duration = (int) item.duration / 1000;
                holder.seconds.setText(Utility.getHMS(duration));
                holder.path.setText(item.path);
            }
            return view;
        }

        /**
         * Checking a folder approves every file directly in it whose path is not already saved.
         * Unchecking unselects and deletes all of them. Only direct children are affected, never
         * files in subfolders.
         */
        private void checkFolder(final MediaInfo element, boolean isChecked, final int position) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            alertDialog.setTitle("Confirmation");

            if (isChecked) {
                alertDialog.setMessage("Do you really want to add all files in folder to approved videos?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        element.isSelected = true;
                        // getApps returns a fresh list of the folder's direct files and also
                        // replaces m_installedApps and m_InvalidApps.
                        final ArrayList<MediaInfo> apps = getApps(element.path);
                        for (MediaInfo info :
                                apps) {
                            final List<MediaInfo> savedApps = GlobalDataHolder.GetInstance(getActivity())
                                    .getSavedApplications();

                            boolean exist = false;
                            for (MediaInfo app :
                                    savedApps) {
                                if (app.path.equals(info.path)) {
                                    exist = true;
                                    break;
                                }
                            }

                            // Files whose path is already saved keep their state and are not
                            // queued again.
                            if (!exist) {
                                info.isSelected = true;
                                new UpdateDBTask().execute(info);
                            }
                        }

                    }
                });
            } else {
                alertDialog.setMessage("Do you really want to remove all files in folder from approved list?");
                alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        element.isSelected = false;
                        // Every direct file is unselected and queued; updateDatabase deletes only
                        // those with a positive rowId, so files never saved cause no database
                        // change.
                        final ArrayList<MediaInfo> apps = getApps(element.path);
                        for (MediaInfo info :
                                apps) {
                            info.isSelected = false;
                            new UpdateDBTask().execute(info);
                        }

                    }
                });
            }

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel and dismissal both clear the list's checked state at this position,
                    // leaving element.isSelected unchanged.
                    listView.setItemChecked(position, false);
                }
            });

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listView.setItemChecked(position, false);
                }
            });
            // Showing Alert Message
            alertDialog.setCancelable(true);
            // A failure to show the dialog is printed rather than thrown.
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales an item's icon off the UI thread and hands the result back through a Handler bound to
     * the calling thread's looper, so this must be called from a thread with a looper, normally
     * the UI thread. A null imgView only discards the result; a null appInfo starts nothing.
     */
    public void fetchDrawableOnThread(final MediaInfo appInfo, final ImageView imgView) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (imgView != null)
                    imgView.setImageDrawable((Drawable) message.obj);
            }
        };

        if (appInfo != null) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Drawable drawable = fetchDrawable(appInfo);
                    Message message = handler.obtainMessage(1, drawable);
                    handler.sendMessage(message);
                }
            };
            thread.start();
        }
    }

    /**
     * Returns the item's icon, shrunk to fit a 42-pixel box when larger and cached back into the
     * item with filtered set, so later calls return the cached copy.
     */
    private Drawable fetchDrawable(MediaInfo app) {
        Drawable drawable = app.icon;

        Rect oldBounds = new Rect();

        // don't overwrite already filtered MediaInfo
        if (!app.filtered) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // Compute the icon size
            int iconSize = 42;

            // On some devices a default icon has no intrinsic size
            if (drawable instanceof PaintDrawable) {
                PaintDrawable pd = (PaintDrawable) drawable;
                pd.setIntrinsicWidth(iconSize);
                pd.setIntrinsicHeight(iconSize);
            }

            // Only icons larger than iconSize are rescaled, keeping their aspect ratio
            if (iconSize < width || iconSize < height) {
                // For example, 96x48 gives ratio 2.0, so width becomes 42 and height 42 / 2.0 =
                // 21; 48x96 gives ratio 0.5, so width 21 and height 42; a square icon becomes
                // 42x42.
                float ratio = ((float) width) / height;
                if (width > height) {
                    height = (int) (iconSize / ratio);
                    width = iconSize;
                } else if (height > width) {
                    width = (int) (iconSize * ratio);
                    height = iconSize;
                } else {
                    width = height = iconSize;
                }

                // An icon that is not opaque needs an alpha channel, so ARGB_8888 is used; opaque
                // icons use the smaller RGB_565.
                Config bitmapConfig = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565;
                Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
                Canvas canvas = new Canvas(bitmap);
                // The filter clears the dither flag on every paint used while drawing into this
                // canvas.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 0));

                // Bounds are changed only for drawing and restored afterward because the original
                // drawable object may still be used elsewhere with its old bounds.
                oldBounds.set(drawable.getBounds());
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                drawable.setBounds(oldBounds);

                drawable = new BitmapDrawable(getResources(), bitmap);
                app.icon = drawable;
                app.filtered = true;
            }
        }

        return drawable;
    }

    /**
     * Per-row view references stored in the row's tag so getView skips findViewById on recycled
     * rows; the checkbox's own tag holds the item the row shows.
     */
    static class ViewHolder {
        protected CheckBox checkbox;
        protected ImageView img;
        protected TextView text, seconds, path;
    }
}
