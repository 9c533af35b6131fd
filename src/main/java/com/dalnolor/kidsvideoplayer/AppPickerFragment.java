/*
 * Lists the media files returned by the shared session's library so the user can tick which ones
 * to keep, and stores each tick or untick in the video database and in the shared session.
 * onViewCreated sets up the lists, adapter, database and category spinner, then starts a
 * background thread that runs loadAppsRunnable. That thread calls loadApps, which marks library
 * entries whose path matches a saved entry and collects entries whose file is gone, then posts
 * updateUiRunnable to fill the list and offer to unselect the missing files. Checkbox changes, the
 * missing-file dialog and edits returned from the metadata screen all persist through SaveAppTask,
 * which runs saveApp off the UI thread and tags each saved row with the spinner's selected
 * category id.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mainthread.UiSchedulers;
import reactive.ReactiveStream;
import reactive.StreamObserver;
import schedulers.WorkSchedulers;
import subscriptions.SubscriptionGroup;

public class AppPickerFragment extends Fragment {
    /**
     * Session instance assigned in onViewCreated; loadApps reads the list of library files from
     * it.
     */
    private GlobalDataHolder mediaRepository;
    /**
     * Only the value "Seleced" switches the shown list and the missing-file check to selectedApps;
     * any other value, including the "All" set in onViewCreated, uses allApps.
     */
    private String selectionFilter;
    private String packageName;
    private ArrayList categories;
    private ArrayAdapter categoryAdapter;
    private TextView categoryText;
    private Spinner categorySpinner;
    /**
     * Opened in onViewCreated and closed and cleared in T0; saveApp uses it from AsyncTask
     * threads.
     */
    private VideoDao db;
    private ProgressDialog progressDialog = null;
    ListView listView;
    /**
     * Every entry from the last library load; loadApps replaces it with a new list on each run.
     */
    private ArrayList<MediaInfo> allApps = null;
    /**
     * Library entries whose path matched a saved entry, appended in library order during loadApps.
     */
    private ArrayList<MediaInfo> selectedApps = null;
    /**
     * Snapshot of the session's saved media, used only to match paths during loadApps.
     */
    private ArrayList<MediaInfo> savedApps = null;
    /**
     * The list that the adapter's getItem reads by position; updateUiRunnable points it at allApps
     * or selectedApps.
     */
    private ArrayList<MediaInfo> displayedApps = null;
    /**
     * Holds the thumbnail streams started in getView so that T0 can unsubscribe them all at once.
     */
    SubscriptionGroup subscriptions;
    private AlertDialog amazonDialog;
    /**
     * Rebuilt by each loadApps call with the entries whose path is null or not an existing file,
     * and read by updateUiRunnable.
     */
    private ArrayList<MediaInfo> missingApps = null;

    /**
     * Any dialog from an earlier call that is still showing is dismissed first, so the field only
     * ever refers to the newest one and e1 can close it. Failures while building the dialog are
     * logged, not thrown.
     */
    protected void showAmazonVideoMessage(){
        try {
            if ((amazonDialog != null) && (amazonDialog.isShowing())){
                amazonDialog.dismiss();
                amazonDialog=null;
            }
            amazonDialog = new AlertDialog.Builder(G())
                    .setTitle(StringResources.amazonVideoTitle)
                    .setMessage(StringResources.amazonVideoMsg)
                    .setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    })
                    .show();
        }catch (Exception ex){
            Utility.logException("displayAmazonPrimeVideoMsg", TAG, ex);
        }
    }
    private static final String TAG = "AppPicker";
    private AppListAdapter appAdapter;

    /**
     * Runs on the UI thread once loadApps has finished. Each entry of the chosen list is appended
     * to the adapter's own list, while getItem reads displayedApps, so position n shows the nth
     * entry of the list chosen here.
     */
    private Runnable updateUiRunnable = new Runnable() {
        public void run() {
            try {
                if (selectionFilter != null && selectionFilter.equals("Seleced")) {
                    displayedApps = selectedApps;
                } else {
                    displayedApps = allApps;
                }
                if (displayedApps != null && displayedApps.size() > 0) {
                    for (int i = 0; i < displayedApps.size(); i++) {
                        appAdapter.add(displayedApps.get(i));
                    }
                }
                try {
                    // The flag is stored before the message is shown, so with storeType 2 the
                    // message appears at most once for as long as that flag stays set. Errors here
                    // are ignored so the list still refreshes.
                    if (Utility.storeType == 2 && !Utility.isAmazonPrimeVideoMsgDisplayed(G().getApplicationContext())) {
                        Utility.setAmazonPrimeVideoMsgDisplayed(G().getApplicationContext(), true);
                        showAmazonVideoMessage();
                    }
                } catch (Exception ex) {
                }

                appAdapter.notifyDataSetChanged();

                // missingApps is filled by loadApps before this runnable is posted. OK clears the
                // selection on each missing entry and saves it, which deletes its row when it has
                // one; for example, two vanished files start two SaveAppTasks. Cancel leaves them
                // selected.
                if(missingApps.size()>0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(G());
                    builder.setTitle(android.R.string.dialog_alert_title);
                    builder.setMessage(StringResources.device_video_not_available);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            for(MediaInfo info:missingApps){
                                info.isSelected=false;
                                new SaveAppTask().execute(info,null,null);
                            }
                            appAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.create().show();
                }

            } catch (Exception ex) {

            }
        }
    };

    /**
     * Cached child views of one list row, stored as the row view's tag; the checkbox tag holds the
     * MediaInfo the row currently shows.
     */
    static class AppViewHolder {
        protected ImageView iconView;
        protected TextView titleView;
        protected CheckBox checkBox;
        protected TextView durationView;
        protected TextView pathView;
    }

    /**
     * A selected entry is inserted or updated with the spinner's selected item id as its category,
     * gets the returned row id, and is added to the session. An unselected entry with rowId above
     * 0 is deleted and removed from the session, returning 0 on success and -1 if deleteVideo
     * reports failure. A null entry, or an unselected one with no row, changes nothing and returns
     * -1, as does any caught exception. The duration is narrowed to int before storing.
     */
    private long saveApp(MediaInfo media) {
        long retVal = -1;
        try {
            if (media != null) {
                if (media.isSelected) {
                    retVal = db.insertOrUpdateVideo(media.id, media.path, media.title, media.mediaSize, (int) media.duration, media.dateModified, 1, media.getMediaType().ordinal(), media.thumbnailUrl, null, categorySpinner.getSelectedItemId());
                    media.rowId = retVal;
                    PlaybackSession.getInstance(G().getApplicationContext()).addMedia(media);
                } else if (media.rowId > 0) {
                    retVal = 0;
                    if (!db.deleteVideo(media.rowId))
                        retVal = -1;
                    PlaybackSession.getInstance(G().getApplicationContext()).removeFromSaved(media);
                }
            }
        } catch (Exception e) {
            Utility.logException("updateDatabase", TAG, e);
        }
        return retVal;
    }

    /**
     * Runs saveApp on params[0] only, off the UI thread; any further arguments, such as the two
     * nulls passed by callers, are ignored, and the result is not used after completion.
     */
    private class SaveAppTask extends AsyncTask<MediaInfo, Integer, Long> {
        @Override
        protected Long doInBackground(MediaInfo... params) {
            long retVal = -1;
            try {
                retVal = saveApp(params[0]);
            } catch (Exception e) {
                Utility.logException("StratKidsHomeTask:doInBackground:", TAG, e);
            }
            return retVal;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        protected void onPostExecute(Long result) {
        }
    }

    private class AppListAdapter extends ArrayAdapter<MediaInfo> {

        /**
         * The items argument is not used; the adapter is always built on the displayedApps field
         * as it stands at construction time.
         */
        public AppListAdapter(Context context, int textViewResourceId, ArrayList<MediaInfo> items) {
            super(context, textViewResourceId, displayedApps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            MediaInfo item = getItem(position);
            final AppViewHolder viewHolder;
            // A new row is inflated and its listener attached once; recycled rows keep that
            // listener and only get a new checkbox tag, so the listener always acts on the item
            // currently bound to the row.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) G().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(LayoutIds.app_item, null);
                viewHolder = new AppViewHolder();

                viewHolder.iconView = (ImageView) view.findViewById(ResourceIds.icon);
                viewHolder.titleView = (TextView) view.findViewById(ResourceIds.text1);
                viewHolder.durationView = (TextView) view.findViewById(ResourceIds.seconds);
                viewHolder.pathView = (TextView) view.findViewById(ResourceIds.text2);
                viewHolder.checkBox = (CheckBox) view.findViewById(ResourceIds.checkBox);
                viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MediaInfo element = (MediaInfo) viewHolder.checkBox.getTag();

                        // Callbacks where the flag already matches the box are skipped; this
                        // covers setChecked(item.isSelected) during binding, so scrolling does not
                        // start saves.
                        if (element.isSelected != buttonView.isChecked()) {
                            // Checking a box may skip the save (see below), but unchecking always
                            // saves, which deletes the row when the entry has one.
                            if(!element.isSelected) {
                                boolean mediaExists = false;
                                GlobalDataHolder globalDataHolder = PlaybackSession.getInstance(G());
                                List<MediaInfo> mediaInfoList = globalDataHolder.getMediaList();
                                for (MediaInfo mediaInfo : mediaInfoList) {
                                    // When checking a box, a path already in the global media
                                    // list only sets the flag and skips the save.
                                    if (mediaInfo.path.equals(element.path)) {
                                        mediaExists = true;
                                        break;
                                    }
                                }
                                element.isSelected = buttonView.isChecked();
                                if (!mediaExists)
                                    new SaveAppTask().execute(element, null, null);
                            }else{
                                element.isSelected = buttonView.isChecked();
                                new SaveAppTask().execute(element,null,null);
                            }
                        }
                    }
                });
                view.setTag(viewHolder);
                viewHolder.checkBox.setTag(item);

            } else {
                viewHolder = (AppViewHolder) view.getTag();
                viewHolder.checkBox.setTag(item);
            }

            // Same holder as viewHolder, read back from the row tag.
            AppViewHolder holder = (AppViewHolder) view.getTag();
            if (holder != null) {
                boolean mediaExists = false;
                // Whether the file still exists picks the icon: an existing file gets its
                // thumbnail, a missing one gets the centred remove icon.
                File mediaPath = new File(item.path);
                mediaExists = mediaPath.exists();

                if (mediaExists) {
                    holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // With a thumbnail URL the bitmap is decoded synchronously at the icon's
                    // current height and width; if that throws, it is loaded asynchronously and
                    // applied only while the row's checkbox tag is still this item.
                    if(item.thumbnailUrl!=null) {
                        try {
                            holder.iconView.setImageBitmap(Utility.decodeScaledBitmap(item.thumbnailUrl,holder.iconView.getHeight(),holder.iconView.getWidth()));
                        } catch (Exception e) {
                            if (G() != null)
                                Utility.loadThumbnailAsync(item.id, item.thumbnailUrl, G().getApplicationContext(), (Bitmap b) -> (holder.checkBox.getTag() == item ? setThumbnail(holder, b) : null));
                        }
                    }else {
                        // Thumbnail is resolved in the background and applied on the main thread
                        subscriptions.add(ReactiveStream.fromCallable(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // A stored thumbnail path is preferred; without one the bitmap is
                                // loaded and wrapped in a drawable, so onNext receives either a
                                // String or a BitmapDrawable.
                                Object appThum=null;
                                appThum=Utility.getThumbnailPath(item.id,G().getApplicationContext());
                                if(appThum==null) {
                                    Bitmap b = Utility.loadThumbnail(item.id, item.thumbnailUrl, G().getApplicationContext());
                                    appThum= new BitmapDrawable(G().getApplication().getResources(), b);
                                }
                                return appThum;
                            }
                        }).subscribeOn(WorkSchedulers.background()).observeOn(UiSchedulers.mainThread()).subscribe(new StreamObserver() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onNext(Object o) {
                                // The callable yields either a stored thumbnail path or a freshly
                                // loaded drawable. Results of any other type, or for a row since
                                // recycled for another item, leave the icon untouched.
                                if (holder.checkBox.getTag() != item) return;
                                if (o instanceof BitmapDrawable) {
                                    BitmapDrawable tmpB= (BitmapDrawable) o;
                                    Glide.with(G().getApplicationContext()).load(tmpB).into(holder.iconView);
                                } else if (o instanceof String) {
                                    String filePath=(String)o;
                                    Glide.with(G().getApplicationContext()).load(filePath).into(holder.iconView);
                                }
                            }



                            @Override
                            public void onError(Throwable e) {

                            }
                        }));
                    }
                } else {
                    holder.iconView.setScaleType(ImageView.ScaleType.CENTER);
                    holder.iconView.setImageResource(DrawableResources.ic_remove_circle_black);
                }
                String title = item.title.toString();

                holder.titleView.setText(item.title);
                holder.checkBox.setChecked(item.isSelected);
                // The cast applies to item.duration before the division, so integer division
                // truncates: 90500 becomes 90, which is then formatted.
                holder.durationView.setText(Utility.formatDuration((int) item.duration / 1000));
                holder.pathView.setText(item.path);
            }
            return view;
        }

        /**
         * Returns null so that it can serve as one branch of the conditional expression in the
         * async thumbnail callback.
         */
        private Object setThumbnail(AppViewHolder holder, Bitmap b) {
            holder.iconView.setImageDrawable(new BitmapDrawable(getResources(),b));
            return null;
        }

        /**
         * Reads displayedApps rather than the adapter's own list, so an element replaced in
         * displayedApps shows after notifyDataSetChanged.
         */
        @Override
        public MediaInfo getItem(int position) {
            return displayedApps.get(position);
        }
    }

    /**
     * Runs on the background thread started in onViewCreated. Loading happens when a_2.a returns 0
     * for the storage permission name or on the newer API levels; otherwise an alert is posted to
     * the UI thread and no list is built.
     */
    private Runnable loadAppsRunnable = new Runnable() {
        public void run() {

            int intAndroidVersion = Build.VERSION.SDK_INT;
            // From API 30 on, the library is loaded without the storage permission
            if (androidx.core.content.a_2.a(G(), "android.permission.READ_EXTERNAL_STORAGE") == 0 || (intAndroidVersion >= 30)) {
                loadApps();
            } else {
                if (G() != null) {
                    G().runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder=new AlertDialog.Builder(G());
                            builder.setTitle(android.R.string.dialog_alert_title);
                            builder.setMessage(StringResources.media_picker_e_permission);
                            builder.setPositiveButton(android.R.string.ok, null);
                            builder.show();
                        }
                    });
                }
            }
        }
    };

    /**
     * Always runs off the UI thread. Library entries are matched to saved entries by path,
     * ignoring case, so a saved "/sdcard/A.mp4" matches a library "/sdcard/a.mp4". A match copies
     * the saved title, thumbnail URL and row id, marks the entry as selected and appends it to
     * selectedApps. If two saved entries share a path, the library entry is appended twice.
     */
    private void loadApps() {
        try {
            loadSavedApps();
            allApps = new ArrayList<MediaInfo>();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<MediaInfo> list = mediaRepository.getLibraryFiles(G().getApplicationContext());

            if (list != null) {
                int count = list.size();

                if (allApps == null) {
                    allApps = new ArrayList<MediaInfo>(count);
                }
                allApps.clear();

                for (int i = 0; i < count; i++) {

                    MediaInfo info = (MediaInfo) list.get(i);
                    if (savedApps != null && savedApps.size() > 0) {
                        for (int j = 0; j < savedApps.size(); j++) {
                            MediaInfo info1 = (MediaInfo) savedApps.get(j);
                            if (info1.path.equalsIgnoreCase(info.path)) {
                                info.title = info1.title;
                                info.thumbnailUrl = info1.thumbnailUrl;
                                info.isSelected = true;
                                info.rowId = info1.rowId;
                                selectedApps.add(info);
                            }
                        }
                    }
                    allApps.add(info);
                }
            }
            Thread.sleep(50);
        } catch (Exception e) {
            Utility.logException("getApps", TAG, e);
            // Runs on a background thread, so the toast is posted to the UI thread
            if (G() != null)
                G().runOnUiThread(() -> Toast.makeText(N(), StringResources.error_loading_apps, Toast.LENGTH_SHORT).show());
        }
        // The missing-file scan and the UI post still run after a loading error, using whatever
        // lists exist; the post is skipped when G() returns null.
        missingApps= new ArrayList<>();
        ArrayList<MediaInfo> mediaSources=(selectionFilter != null && selectionFilter.equals("Seleced"))?selectedApps:allApps;
        if(mediaSources!=null && mediaSources.size()>0)
        {
            for(MediaInfo mediaInfo:mediaSources)
            {
                if(mediaInfo.path==null || !(new File(mediaInfo.path)).exists())
                    missingApps.add(mediaInfo);
            }
        }

        if (G() != null)
            G().runOnUiThread(updateUiRunnable);
    }


    /**
     * The session's list is referenced directly; it is only read here for path matching.
     */
    private void loadSavedApps() {
        GlobalDataHolder globalDataHolder = PlaybackSession.getInstance(G().getApplicationContext());
        ArrayList<MediaInfo> mediaList = globalDataHolder.getMediaListSafe();
        savedApps = mediaList;

    }

    /**
     * Request 9987 comes from the long-click handler. With result code -1, the returned MediaInfo
     * is saved and replaces the entry at the returned position (0 if the extra is absent), and the
     * list redraws through getItem.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        Log.d("MetaDataChange", "onActivity media picker" + requestCode + " == " + resultCode);
        switch (requestCode) {
            case 9987:
                if (resultCode == -1) {
                    Log.d("MetaDataChange", "Update Data from Result");
                    MediaInfo mediaInfo = (MediaInfo) imageReturnedIntent.getSerializableExtra("extra_media_info");
                    new SaveAppTask().execute(mediaInfo);
                    displayedApps.set(imageReturnedIntent.getIntExtra("extra_media_info_position", 0), mediaInfo);
                    appAdapter.notifyDataSetChanged();
                }
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(LayoutIds.app_picker, null);
    }

    /**
     * Unsubscribes pending thumbnail streams, closes the database, then clears the drawable
     * callbacks on the icons of all loaded and selected entries. Per-entry errors, such as a null
     * icon, are ignored; an error reading allApps returns before the selectedApps pass.
     */
    @Override
    public void T0() {
        super.T0();
        if (subscriptions != null)
            subscriptions.unsubscribe();
        if (db != null) {
            db.close();
            db = null;
        }

        try {
            int count = allApps.size();
            for (int i = 0; i < count; i++) {
                try {
                    ((MediaInfo) allApps.get(i)).icon.setCallback(null);
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {
            return;
        }

        try {
            int scount = selectedApps.size();
            for (int i = 0; i < scount; i++) {
                try {
                    ((MediaInfo) selectedApps.get(i)).icon.setCallback(null);
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }

    }


    /**
     * Dismisses the one-time message dialog if it is still showing, so it is not left open on this
     * screen.
     */
    @Override
    public void e1() {
        super.e1();
        Utility.logDebug("onPause", TAG);

        if (amazonDialog != null && amazonDialog.isShowing()) {
            amazonDialog.dismiss();
            amazonDialog=null;
        }

        Utility.logDebug("onPause::DONE", TAG);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        subscriptions = new SubscriptionGroup();
        mediaRepository = PlaybackSession.getInstance(G().getApplicationContext());
        selectionFilter = "All";
        packageName = G().getPackageName();
        TextView txtView = (TextView) view.findViewById(ResourceIds.listTitle);
        if (txtView != null ) {
            if (selectionFilter != null && selectionFilter.equals("Seleced"))
                txtView.setText(StringResources.appUnSelectionText);
            else
                txtView.setText(StringResources.appSelectionText);
        }
        db = new VideoDao(G());
        db.open();
        allApps = new ArrayList<MediaInfo>();
        selectedApps = new ArrayList<MediaInfo>();
        displayedApps = new ArrayList<MediaInfo>();
        appAdapter = new AppListAdapter(G(), LayoutIds.app_item, displayedApps);
        listView = (ListView) view.findViewById(ResourceIds.listViewVideoFolder);
        listView.setAdapter(appAdapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // Toggling the checkbox fires its change listener, so a row tap saves exactly as a direct
        // checkbox tap does.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppViewHolder holder = (AppViewHolder) view.getTag();
                holder.checkBox.toggle();
            }
        });
        // Only selected entries open the metadata screen, passing the entry and its position so
        // onActivityResult can put the edited copy back; unselected ones only get a toast.
        // Returning true consumes the long press so the tap handler does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MediaInfo info = (MediaInfo) parent.getItemAtPosition(position);

                if (info.isSelected) {
                    Intent intent = new Intent(G(), MediaInfoMetaDataActivity.class);
                    intent.putExtra("extra_media_info", info);
                    intent.putExtra("extra_media_info_position", position);
                    startActivityForResult(intent, 9987);
                } else {
                    Toast.makeText(G(), StringResources.media_picker_e_select, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        new Thread(null, loadAppsRunnable, "MagentoBackground").start();
        categoryText = (TextView) view.findViewById(ResourceIds.media_picker_category_txt_select);
        categorySpinner = (Spinner) view.findViewById(ResourceIds.media_picker_spinner_category);
        categories = PlaybackSession.getInstance(G()).getEntries();
        // Item ids come from CategoryItem.getId, so getSelectedItemId on the spinner yields the
        // category id that saveApp stores with each row.
        categoryAdapter = new ArrayAdapter<CategoryItem>(G(), android.R.layout.simple_spinner_item, categories) {
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setTextColor(getResources().getColor(android.R.color.white));
                return tv;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public CategoryItem getItem(int pos) {
                return (CategoryItem) categories.get(pos);
            }

            @Override
            public long getItemId(int pos) {
                return getItem(pos).getId();
            }
        };
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        // Each selection fills the label with the chosen category's name, formatted into an HTML
        // string.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem item = (CategoryItem) parent.getItemAtPosition(position);
                categoryText.setText(Html.fromHtml(getResources().getString(StringResources.ytb_category_assignment, item.getName())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
