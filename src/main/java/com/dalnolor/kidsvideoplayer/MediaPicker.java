/*
 * Lists media items in a Fragment and lets the user check or uncheck each one, which adds or
 * removes its database row. onViewCreated builds an empty list adapter and a category spinner,
 * then starts a background thread running viewApps. On permission, viewApps calls getApps, which
 * merges GlobalDataHolder's item list with its saved list, finds entries whose files are missing,
 * and posts returnRes to the UI thread to fill the adapter. Checkbox changes and metadata-screen
 * results go through UpdateDBTask to updateDatabase, which writes through DBAdapter, uses the
 * spinner's selected category id for new rows, and keeps GlobalDataHolder's saved list in step.
 * Row thumbnails load asynchronously through RxJava and Glide; the subscriptions are collected in
 * sub and released with the database in onDestroy.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MediaPicker extends Fragment {
    /**
     * In the shown code mode is only ever set to MODE_ALL, so the MODE_SELECTED branches choose
     * m_selectedApp only if mode is changed elsewhere.
     */
    protected static final String MODE_ALL = "All";
    protected static final String MODE_SELECTED = "Seleced";
    /**
     * Passed to startActivityForResult on long press and matched in onActivityResult, so only
     * results from the metadata screen are applied.
     */
    protected static final int REQUEST_NEW_META_DATA = 9987;
    private static final String TAG = "AppPicker";
    /**
     * Holds every thumbnail subscription made in getView; unsubscribing it in onDestroy stops
     * pending loads from delivering into a destroyed view.
     */
    CompositeSubscription sub;
    ListView listView;
    private ProgressDialog m_ProgressDialog = null;
    private AppAdapter m_adapter;
    private String mode;
    private String appPackageName;
    private Runnable viewApps;

    private TextView categorySelectHintTextView;
    private Spinner categorySelectSpinner;

    /**
     * Every item from the last getApps run, after saved entries have been merged into it.
     */
    private ArrayList<MediaInfo> m_installedApps = null;
    /**
     * Items whose path matched a saved entry. getApps appends to it without clearing it first, so
     * an item matching two saved entries is added twice.
     */
    private ArrayList<MediaInfo> m_selectedApp = null;
    private ArrayList<MediaInfo> mSavedApplications = null;
    /**
     * The list read by AppAdapter.getItem. It is reassigned in returnRes, while the adapter's
     * count still comes from the list it was constructed with.
     */
    private ArrayList<MediaInfo> m_Apps = null;
    /**
     * Items whose path is null or whose file no longer exists; rebuilt on every getApps run before
     * returnRes is posted.
     */
    private ArrayList<MediaInfo> m_InvalidApps = null;

    private AlertDialog dlg;
    private DBAdapter dbAdapter;

    private ArrayList<CategoryItem> categories;
    private ArrayAdapter<CategoryItem> categoryAdapter;

    private GlobalDataHolder globalDataHolder;
    /**
     * Runs on the UI thread after getApps. Its outer catch swallows any failure, for example
     * getActivity() returning null after detach.
     */
    private Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            try {
                if ((mode != null) && mode.equals(MODE_SELECTED))
                    m_Apps = m_selectedApp;
                else
                    m_Apps = m_installedApps;
                // m_adapter.add appends to the adapter's own backing list in the same order as
                // m_Apps. This keeps getCount and getItem (which reads m_Apps) pointing at the
                // same items.
                if (m_Apps != null && m_Apps.size() > 0) {
                    for (int i = 0; i < m_Apps.size(); i++)
                        m_adapter.add(m_Apps.get(i));
                }
                try {
                    // Shown at most once per install: the Utility flag is set before the dialog
                    // appears, and any failure here is ignored so the list still refreshes.
                    if (Utility.storeType == 2) {
                        if (!Utility.isAmazonPrimeVideoMsgDisplayed(getActivity().getApplicationContext())) {
                            Utility.setAmazonPrimeVideoMsgDisplayed(getActivity().getApplicationContext(), true);
                            displayAmazonPrimeVideoMsg();
                        }
                    }
                } catch (Exception ex) {
                }
                m_adapter.notifyDataSetChanged();

                // Never null here, because getApps assigns m_InvalidApps on every path before
                // posting this runnable.
                if (m_InvalidApps.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(android.R.string.dialog_alert_title);
                    builder.setMessage(R.string.device_video_not_available);
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Unchecking each missing item makes updateDatabase take its delete
                            // branch. Only items with rowId > 0 actually lose a row and leave the
                            // saved list.
                            for (MediaInfo i : m_InvalidApps) {
                                i.isSelected = false;
                                new UpdateDBTask().execute(i, null, null);
                            }
                            m_adapter.notifyDataSetChanged();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } catch (Exception ex) {

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_picker, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh CompositeSubscription per view creation; getView adds to it, so it must exist
        // before the adapter renders rows.
        sub = new CompositeSubscription();
        globalDataHolder = GlobalDataHolder.GetInstance(getActivity().getApplicationContext());
        mode = MODE_ALL;
        appPackageName = getActivity().getPackageName();
        TextView tv = (TextView) view.findViewById(R.id.listTitle);
        if (tv != null) {
            if ((mode != null) && mode.equals(MODE_SELECTED))
                tv.setText(R.string.appUnSelectionText);
            else
                tv.setText(R.string.appSelectionText);

        }

        // Opened here and closed in onDestroy. Any UpdateDBTask that runs after close hits a null
        // dbAdapter, which updateDatabase logs before returning -1.
        dbAdapter = new DBAdapter(getActivity());
        dbAdapter.open();
        m_installedApps = new ArrayList<MediaInfo>();
        m_selectedApp = new ArrayList<MediaInfo>();
        m_Apps = new ArrayList<MediaInfo>();

        // The adapter starts empty; rows appear only when returnRes adds them.
        this.m_adapter = new AppAdapter(getActivity(), R.layout.app_item, m_Apps);

        listView = (ListView) view.findViewById(R.id.listViewVideoFolder);
        listView.setAdapter(m_adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Relies on getView having stored a ViewHolder as the row's tag.
                final ViewHolder holder = (ViewHolder) view.getTag();
                // Toggling fires the checkbox listener set up in getView, so a row tap does the
                // same database work as tapping the box itself.
                holder.checkbox.toggle();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int position, long id) {
                MediaInfo viewMedia = (MediaInfo) adapterView.getItemAtPosition(position);
                // Only selected items can be edited. The item and its position go to the metadata
                // screen, and onActivityResult uses that position to put the edited copy back.
                if (viewMedia.isSelected) {
                    Intent it = new Intent(getActivity(), MediaInfoMetaDataActivity.class);
                    it.putExtra("extra_media_info", viewMedia);
                    it.putExtra("extra_media_info_position", position);
                    if (Build.VERSION.SDK_INT >= 21) {
                        startActivityForResult(it, REQUEST_NEW_META_DATA);
                    } else {
                        startActivityForResult(it, REQUEST_NEW_META_DATA);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.media_picker_e_select, Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });


        viewApps = new Runnable() {
            @Override
            public void run() {
                // On API 23+ without read-storage permission the list stays empty and only an
                // alert is shown. Otherwise getApps runs on this background thread.
                if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (getActivity() != null) {
                        // Alert dialogs must be built on the UI thread, while this runnable runs
                        // on a worker thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(android.R.string.dialog_alert_title);
                                builder.setMessage(R.string.media_picker_e_permission);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.show();
                            }
                        });
                    }
                } else {
                    getApps();
                }
            }
        };
        Thread thread = new Thread(null, viewApps, "MagentoBackground");
        thread.start();

        categorySelectHintTextView = (TextView) view.findViewById(R.id.media_picker_category_txt_select);
        categorySelectSpinner = (Spinner) view.findViewById(R.id.media_picker_spinner_category);
        categories = GlobalDataHolder.GetInstance(getActivity()).getSavedCategories();
        // Overrides getItemId to return each category's own id. updateDatabase reads that id
        // through categorySelectSpinner.getSelectedItemId() as the category of newly added rows.
        categoryAdapter = new ArrayAdapter<CategoryItem>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                categories){

            @Override
            public CategoryItem getItem(int position) {
                return categories.get(position);
            }
            @Override
            public long getItemId(int position) {
                return getItem(position).getId();
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                // Only the closed spinner view is recoloured; dropdown rows use the standard
                // dropdown layout set below.
                textView.setTextColor(getResources().getColor(android.R.color.white));
                return textView;
            }
        };
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySelectSpinner.setAdapter(categoryAdapter);
        categorySelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem category = (CategoryItem) parent.getItemAtPosition(position);
                // Updates the hint with the chosen category's name through a formatted HTML string
                // resource, each time the selection changes.
                categorySelectHintTextView.setText(Html.fromHtml(getResources()
                        .getString(R.string.ytb_category_assignment,
                                category.getName())));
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
        // Only the message dialog kept in dlg is dismissed here; the alerts built in returnRes and
        // viewApps are not tracked.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            dlg = null;
        }

        Utility.logMsg("onPause::DONE", TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MetaDataChange", "onActivity media picker" + requestCode + " == " + resultCode);
        // Applies only OK results for REQUEST_NEW_META_DATA. The edited item is written in the
        // background and replaces the entry at the returned position, which falls back to 0 if the
        // extra is missing.
        if (requestCode == REQUEST_NEW_META_DATA && resultCode == Activity.RESULT_OK) {
            Log.d("MetaDataChange", "Update Data from Result");
            MediaInfo mi = (MediaInfo) data.getSerializableExtra("extra_media_info");
            new UpdateDBTask().execute(mi);
            m_Apps.set(data.getIntExtra("extra_media_info_position", 0), mi);
            m_adapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup order: stop thumbnail deliveries, close the database, then detach icon drawable
        // callbacks.
        if (sub != null)
            sub.unsubscribe();
        if (dbAdapter != null) {
            dbAdapter.close();
            dbAdapter = null;
        }

        // Each item is wrapped in its own try, so a null icon skips only that item. A null list is
        // caught by the outer try.
        try {
            int installedAppCount = m_installedApps.size();
            for (int i = 0; i < installedAppCount; i++) {
                try {
                    m_installedApps.get(i).icon.setCallback(null);
                } catch (Exception ex) {
                }
            }

            int selectedAppsCount = m_selectedApp.size();
            for (int i = 0; i < selectedAppsCount; i++) {
                try {
                    m_selectedApp.get(i).icon.setCallback(null);
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the viewApps worker thread. It refreshes the saved list first so the path matching
     * below compares against current database state.
     */
    private void getApps() {
        try {
            loadSavedApps();
            m_installedApps = new ArrayList<MediaInfo>();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<MediaInfo> lst = globalDataHolder.getInstalledApplications(getActivity().getApplicationContext());
            if (lst != null) {
                int inSize = lst.size();
                if (m_installedApps == null)
                    m_installedApps = new ArrayList<MediaInfo>(inSize);
                m_installedApps.clear();

                // Each item is compared with every saved entry using a case-insensitive path
                // match. On a match it takes the saved title, thumbnail and rowId and is marked
                // selected; e.g. a saved "/sdcard/A.mp4" matches an item at "/sdcard/a.mp4".
                for (int i = 0; i < inSize; i++) {
                    MediaInfo ai = (MediaInfo) lst.get(i);
                    if (mSavedApplications != null && mSavedApplications.size() > 0) {
                        for (int j = 0; j < mSavedApplications.size(); j++) {
                            MediaInfo sai = (MediaInfo) mSavedApplications.get(j);
                            if (sai.path.equalsIgnoreCase(ai.path)) {
                                ai.title = sai.title;
                                ai.thumbnailUrl = sai.thumbnailUrl;
                                ai.isSelected = true;
                                ai.rowId = sai.rowId;
                                this.m_selectedApp.add(ai);
                            }
                        }
                    }
                    m_installedApps.add(ai);
                }
            }
            Thread.sleep(50);
        } catch (Exception e) {
            // Any failure is logged and a toast is shown if the fragment is still attached.
            // Execution then falls through, so the invalid-file scan and returnRes still run on
            // whatever the lists hold.
            Utility.logErrorMsg("getApps", TAG, e);
            final Context context = getContext();
            if (getActivity() != null && context != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.error_loading_apps, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        m_InvalidApps = new ArrayList<MediaInfo>();
        ArrayList<MediaInfo> m_test;

        if ((mode != null) && mode.equals(MODE_SELECTED))
            m_test = m_selectedApp;
        else
            m_test = m_installedApps;

        // An item counts as invalid when its path is null or File.exists() is false, for instance
        // a file deleted since it was saved.
        if (m_test != null && m_test.size() > 0) {
            for (MediaInfo ai : m_test) {
                if (ai.path == null || !(new File(ai.path)).exists()) {
                    m_InvalidApps.add(ai);
                }
            }
        }

        // If the fragment has detached, returnRes never runs and the adapter stays empty.
        if (getActivity() != null) {
            getActivity().runOnUiThread(returnRes);
        }
    }

    /**
     * Replaces any dialog already showing and keeps the new one in dlg, so onPause can dismiss it.
     */
    protected void displayAmazonPrimeVideoMsg() {
        try {
            if ((dlg != null) && dlg.isShowing()) {
                dlg.dismiss();
                dlg = null;
            }
            dlg = new AlertDialog.Builder(getActivity()).setTitle(R.string.amazonVideoTitle)
                    .setMessage(R.string.amazonVideoMsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
        mSavedApplications = GlobalDataHolder.GetInstance(getActivity().getApplicationContext()).reloadSavedApplications();
    }

    /**
     * Runs inside UpdateDBTask. A checked item is inserted with status 1, its media type ordinal
     * and the spinner's category id, and the returned row id is stored back on the item. An
     * unchecked item with rowId > 0 is deleted: the result is 0 when deleteApp succeeds and -1
     * otherwise, and it is removed from the saved list either way. Any other case, or an
     * exception, returns -1.
     */
    private long updateDatabase(MediaInfo ia) {
        long rowId = -1;
        try {
            if (ia != null) {
                if (ia.isSelected) {
                    // Duration is narrowed to int for storage.
                    ia.rowId = dbAdapter.addMedia(ia.id, ia.path, ia.title, ia.mediaSize, (int) ia.duration, ia.dateModified,
                            1, ia.getMediaType().ordinal(), ia.thumbnailUrl, null,
                            categorySelectSpinner.getSelectedItemId());
                    rowId = ia.rowId;
                    GlobalDataHolder.GetInstance(getActivity().getApplicationContext()).addToSavedAppsList(ia);
                } else {
                    if (ia.rowId > 0) {
                        rowId = dbAdapter.deleteApp(ia.rowId) ? 0 : -1;
                        GlobalDataHolder.GetInstance(getActivity().getApplicationContext()).removeFromSavedAppsList(ia);
                    }
                }
            }
        } catch (Exception ex) {
            Utility.logErrorMsg("updateDatabase", TAG, ex);
        }
        return rowId;
    }

    public void fetchDrawableOnThread(final MediaInfo ai, final ImageView iv) {
        // A Handler created without a Looper argument binds to the calling thread, so this method
        // must be called from a thread with a Looper, such as the UI thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (iv != null) {
                    Drawable d = (Drawable) message.obj;
                    iv.setImageDrawable(d);
                }
            }
        };

        if (ai != null) {
            // Scaling runs off the calling thread, and the result comes back as message 1 for the
            // Handler to apply. A null iv means the drawable is computed but not shown.
            Thread t = new Thread() {
                @Override
                public void run() {
                    Drawable d = fetchDrawable(ai);
                    Message message = handler.obtainMessage(1, d);
                    handler.sendMessage(message);
                }
            };
            t.start();
        }
    }

    /**
     * Requires a non-null ai1.icon. It shrinks the icon to fit 42x42 while keeping its aspect
     * ratio, and caches the result on the item.
     */
    private Drawable fetchDrawable(MediaInfo ai1) {
        Drawable icon = ai1.icon;
        Rect r = new Rect();
        // Icons already filtered return their cached bitmap directly. Icons no larger than 42 on
        // both sides are returned unchanged and never marked filtered.
        if (!ai1.filtered) {
            final int width = icon.getIntrinsicWidth();
            final int height = icon.getIntrinsicHeight();

            // The PaintDrawable's size is changed only after its original width and height have
            // been read, so the scaling below still uses the real size.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(42);
                painter.setIntrinsicHeight(42);
            }

            // Example: a 100x50 icon gives ratio 2.0, so the bitmap is 42x21. A 42x84 icon gives
            // ratio 0.5, so it is 21x42. A square 100x100 icon stays 42x42.
            if (42 < width || 42 < height) {
                final float ratio = (float) width / height;

                int bitmapW = 42;
                int bitmapH = 42;
                if (width > height) {
                    bitmapH = (int) (bitmapW / ratio);
                } else if (height > width) {
                    bitmapW = (int) (bitmapW * ratio);
                }

                // Non-opaque icons need ARGB_8888 to keep alpha; opaque ones use the smaller
                // RGB_565.
                final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                final Bitmap thumb = Bitmap.createBitmap(bitmapW, bitmapH, c);
                final Canvas canvas = new Canvas(thumb);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 0));

                // The icon's bounds are saved and restored around the draw, so drawing the
                // thumbnail does not resize the original drawable for other users.
                r.set(icon.getBounds());
                icon.setBounds(0, 0, bitmapW, bitmapH);
                icon.draw(canvas);
                icon.setBounds(r);

                icon = new BitmapDrawable(getResources(), thumb);
                ai1.icon = icon;
                ai1.filtered = true;
            }
        }
        return icon;
    }

    /**
     * Cached child views of one list row. The checkbox tag holds the MediaInfo currently bound to
     * the row.
     */
    static class ViewHolder {
        protected TextView text;
        protected ImageView img;
        protected CheckBox checkbox;
        protected TextView seconds;
        protected TextView path;
    }

    /**
     * Runs updateDatabase on its first argument only; extra arguments are ignored and the returned
     * row id is not used.
     */
    private class UpdateDBTask extends AsyncTask<MediaInfo, Integer, Long> {
        @Override
        protected Long doInBackground(MediaInfo... aInfo) {
            long x = -1;
            try {
                x = updateDatabase(aInfo[0]);
            } catch (Exception ex) {
                Utility.logErrorMsg("StratKidsHomeTask:doInBackground:", TAG, ex);
            }
            return x;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Long result) {
        }
    }

    /**
     * getCount comes from the list given to super, while getItem reads the current m_Apps field,
     * so the two must hold the same items in the same order.
     */
    private class AppAdapter extends ArrayAdapter<MediaInfo> {
        public AppAdapter(Context context, int textViewResourceId, ArrayList<MediaInfo> appList) {
            // Passes the field m_Apps as the backing list, ignoring the appList argument.
            super(context, textViewResourceId, m_Apps);
        }

        @Override
        public MediaInfo getItem(int position) {
            return m_Apps.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            MediaInfo o = getItem(position);
            if (v == null) {
                LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.app_item, null);

                // configure view holder
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.img = (ImageView) v.findViewById(R.id.icon);
                viewHolder.text = (TextView) v.findViewById(R.id.text1);
                viewHolder.seconds = (TextView) v.findViewById(R.id.seconds);
                viewHolder.path = (TextView) v.findViewById(R.id.text2);
                viewHolder.checkbox = (CheckBox) v.findViewById(R.id.checkBox);

                viewHolder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MediaInfo ea = (MediaInfo) viewHolder.checkbox.getTag();
                        // Acts only when the box disagrees with the model. When getView calls
                        // setChecked during binding, the new item is already in the tag and the
                        // states match, so nothing is written.
                        if (ea.isSelected != buttonView.isChecked()) {
                            if (!ea.isSelected) {
                                // On checking, the database insert is skipped if a saved item has
                                // the same path, but the item is still marked selected.
                                boolean isPresent = false;
                                // Before inserting, it checks the saved list for the same path,
                                // case-sensitively. If one exists the item is still marked
                                // selected but no second row is added.
                                List<MediaInfo> actualAppSources = GlobalDataHolder.GetInstance(getActivity()).getSavedApplications();
                                for (MediaInfo mediaInfo : actualAppSources) {
                                    if (mediaInfo.path.equals(ea.path)) {
                                        isPresent = true;
                                        break;
                                    }
                                }

                                ea.isSelected = buttonView.isChecked();
                                if (!isPresent) {
                                    new UpdateDBTask().execute(ea, null, null);
                                }
                            } else {
                                // Unchecking always schedules updateDatabase, which deletes the
                                // row only when the item has rowId > 0.
                                ea.isSelected = buttonView.isChecked();
                                new UpdateDBTask().execute(ea, null, null);

                            }
                        }
                    }
                });

                v.setTag(viewHolder);
                viewHolder.checkbox.setTag(o);
            } else {
                ((ViewHolder) v.getTag()).checkbox.setTag(o);
            }

            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null) {
                // Missing files get the removal icon instead of a thumbnail, matching the check
                // getApps uses to build m_InvalidApps.
                boolean isExists = o.path != null && (new File(o.path)).exists();
                if (isExists) {
                    holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    if (o.thumbnailUrl != null) {
                        try {
                            // A stored thumbnail is loaded synchronously, sized to the ImageView's
                            // current dimensions. On any exception the row falls back to
                            // Utility.getThumbnail's bitmap.
                            Bitmap bmp = Utility.loadImage(o.thumbnailUrl, holder.img.getHeight(), holder.img.getWidth());
                            holder.img.setImageBitmap(bmp);
                        } catch (Exception ex) {
                            Drawable drawable = new BitmapDrawable(getResources(), Utility.getThumbnail(o.id, o.thumbnailUrl, getActivity().getApplicationContext()));
                            holder.img.setImageDrawable(drawable);
                        }
                    } else {
                        // Clearing the image first stops a recycled row from showing the previous
                        // item's picture while the load is pending.
                        holder.img.setImageDrawable(null);
                        sub.add(Observable.fromCallable(new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                // On the io scheduler, a thumbnail URL string is preferred;
                                // otherwise a BitmapDrawable is built. onNext handles both types.
                                String thumbnailUrl = Utility.getThumbnail(o.id, getActivity().getApplicationContext());
                                if (thumbnailUrl != null) {
                                    return thumbnailUrl;
                                }
                                return new BitmapDrawable(getActivity().getApplication().getResources(), Utility.getThumbnail(o.id, o.thumbnailUrl, getActivity().getApplicationContext()));
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(Object object) {
                                        // Drops the result if this row has since been rebound to
                                        // another item, so a late load cannot overwrite the wrong
                                        // row.
                                        if (holder.checkbox.getTag() != o)
                                            return;
                                        if (object instanceof BitmapDrawable) {
                                            Drawable drawable = (Drawable) object;
                                            Glide.with(getActivity().getApplicationContext()).load(drawable)
                                                    .into(holder.img);
                                        } else {
                                            if (object instanceof String) {
                                                Glide.with(getActivity().getApplicationContext()).load((String) object)
                                                        .into(holder.img);
                                            }
                                        }
                                    }
                                }));

                    }
                } else {
                    holder.img.setScaleType(ImageView.ScaleType.CENTER);
                    holder.img.setImageResource(R.drawable.ic_remove_circle_black);
                }
                o.title.toString();
                holder.text.setText(o.title);
                // Must follow the tag update above: the listener reads the tag, so binding the new
                // item first makes this call a no-op for the database.
                holder.checkbox.setChecked(o.isSelected);
                // Duration is in milliseconds and is shown in seconds; e.g. 125000 becomes 125
                // before formatting by getHMS.
                holder.seconds.setText(Utility.getHMS((int) o.duration / 1000));
                holder.path.setText(o.path);
            }
            return v;
        }
    }
}
