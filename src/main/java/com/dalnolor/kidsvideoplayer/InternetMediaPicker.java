/*
 * Shows the user's saved internet and YouTube videos in a multiple-choice list and keeps the
 * database in step with it, where checking an item saves it and unchecking removes it. New items
 * arrive from the YouTube search screen as parallel title, URL and thumbnail arrays, or from the
 * title and URL dialog that a long click on an INTERNET item opens for editing. Both paths go
 * through handleURL, which checks `editingMediaInfo` to decide between adding and replacing. Each
 * database write runs in UpdateDBTask off the UI thread, with the category taken from the spinner.
 * The task's result decides whether a new item is appended to `videos`, the list that backs the
 * adapter. `dbAdapter` is opened in onViewCreated and closed in onDestroy.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class InternetMediaPicker extends Fragment implements DialogInterface.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Log tag passed to Utility.logErrorMsg when a database write fails.
     */
    public static final String TAG = "InternetMediaPicker";
    private DBAdapter dbAdapter;
    private ListView listViewVideoFolderInternal;
    private ArrayList<MediaInfo> videos;
    private ArrayAdapter<MediaInfo> adapter;
    private GlobalDataHolder globalDataHolder;
    private EditText etTitle;
    private EditText etURL;
    private static final int DIALOG_URL = 9961;
    /**
     * Request code for the YouTube search activity, matched in onActivityResult.
     */
    private static final int REQUEST_YOUTUBE = 9951;
    private static final int MAX_VIDEOS_COUNT = 10;
    /**
     * Filled from the search result intent and read index by index together with `title` and
     * `thumbs`.
     */
    private String[] url;
    /**
     * Non-null only while a long-clicked INTERNET item is being edited; handleURL then replaces it
     * instead of adding a new item, and sets it back to null.
     */
    private MediaInfo editingMediaInfo;
    private String[] title;
    private String[] thumbs;
    /**
     * Square video icon, sized to the thumbnail dimension, shown for rows that have no cached
     * thumbnail.
     */
    private BitmapDrawable defaultDrawable;
    /**
     * Its selected item id is the category id stored with every inserted row in updateDatabase.
     */
    private Spinner categorySelectSpinner;
    private TextView categorySelectHintTextView;
    private ArrayList<CategoryItem> categories;
    private ArrayAdapter<CategoryItem> categoryAdapter;

    private ImageButton btnAddVideo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.internet_media_picker, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        globalDataHolder = GlobalDataHolder.GetInstance(getActivity().getApplicationContext());

        // onClickListener for Add YouTube Item
        btnAddVideo = view.findViewById(R.id.internet_media_picker_btn_from_youtube);
        btnAddVideo.setOnClickListener(getFromYouTubeClickListener());

        // The icon is decoded and scaled once here rather than on every row bind; for example, a
        // 48-pixel dimension gives a 48 by 48 bitmap.
        int w = (int) getResources().getDimension(R.dimen.video_thumbnail_for_search);
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon);
        b = Bitmap.createScaledBitmap(b, w, w, false);
        defaultDrawable = new BitmapDrawable(getResources(), b);
        listViewVideoFolderInternal = view.findViewById(R.id.listViewVideoFolderInternal);

        // A row's checked state stands for whether that item is saved in the database.
        listViewVideoFolderInternal.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        listViewVideoFolderInternal.setOnItemLongClickListener(this);
        listViewVideoFolderInternal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // By the time onItemClick runs, the ListView has already toggled the row's checked
                // state, so isSelected copies the new state.
                MediaInfo mediaInfo = InternetMediaPicker.this.videos.get(position);
                if (mediaInfo != null) {
                    mediaInfo.isSelected = listViewVideoFolderInternal.isItemChecked(position);

                    if (listViewVideoFolderInternal.isItemChecked(position)) {
                        mediaInfo.isSelected = true;
                    } else {
                        mediaInfo.isSelected = false;
                    }
                    // When isSelected is true the task inserts the item, and when it is false it
                    // deletes the item's row.
                    new UpdateDBTask().execute(mediaInfo, null, null);
                    // The cast holds because the rows use simple_list_item_multiple_choice, whose
                    // views are CheckedTextViews.
                    CheckedTextView checkedTextView = (CheckedTextView) view;

                    if (listViewVideoFolderInternal.isItemChecked(position)) {
                        checkedTextView.setCheckMarkDrawable(R.drawable.checkbox);
                    } else {
                        checkedTextView.setCheckMarkDrawable(R.drawable.checkbox_non);
                    }
                }
            }
        });

        // Closes any adapter left from an earlier view creation so that only one connection stays
        // open at a time.
        if (dbAdapter != null) {
            dbAdapter.close();
        }
        dbAdapter = new DBAdapter(getActivity());
        dbAdapter.open();

        // `videos` is the holder's saved list and backs the adapter directly, so onPostExecute
        // appends to this same list.
        videos = globalDataHolder.getSavedInternetApplications();

        adapter = new ArrayAdapter<MediaInfo>(getActivity(),
                android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, videos) {
            // Each row is rebuilt here with a thumbnail, padding, background, text color and a
            // check mark that matches the list's checked state.
            public View getView(int position, View convertView, ViewGroup parent) {
                MediaInfo mediaInfo = videos.get(position);
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);

                int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
                int padding2 = (int) getResources().getDimension(R.dimen.activity_padding_small);
                int pixel = (int) getResources().getDimension(R.dimen.video_thumbnail_for_search);

                view.setPadding(padding, padding2, padding, padding2);
                if (mediaInfo.getMediaType() == MediaInfo.MediaType.YOUTUBE) {
                    String url = mediaInfo.thumbnailUrl;
                    Log.d(getClass().getSimpleName(), url);
                    // Thumbnails are looked up in the external cache directory under the name that
                    // PendingImageView.sanitizeName gives the thumbnail URL; if no file is there,
                    // decodeFile returns null and the default icon is shown.
                    String fileName = getContext().getExternalCacheDir() + File.separator +
                            PendingImageView.sanitizeName(url);
                    Bitmap b = BitmapFactory.decodeFile(fileName);
                    if (b != null) {
                        Bitmap scaled = Bitmap.createScaledBitmap(b, pixel, pixel, false);
                        // createScaledBitmap can return the same bitmap when the size already
                        // matches, so the source is recycled only when it is a different object.
                        if (scaled != b) b.recycle();
                        view.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(
                                getResources(), scaled), null, null, null);

                    } else {
                        view.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);
                    }
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);
                }
                view.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.activity_padding_small));
                // Row height follows the content, so the thumbnail sets the height.
                view.getLayoutParams().height = AbsListView.LayoutParams.WRAP_CONTENT;
                // setBackground does not exist before API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.background_video_item));
                } else {
                    view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_video_item));
                }
                view.setTextColor(Color.WHITE);
                // Recycled row views keep their old check mark, so it is set again on every bind.
                view.setCheckMarkDrawable(ContextCompat.getDrawable(getContext(),
                        listViewVideoFolderInternal.isItemChecked(position) ? R.drawable.checkbox : R.drawable.checkbox_non));

                return view;
            }
        };

        listViewVideoFolderInternal.setAdapter(adapter);

        // The list holds only saved items, so every row starts checked.
        for (int i = 0; i < videos.size(); i++)
            listViewVideoFolderInternal.setItemChecked(i, true);


        // category assignment stuff

        categorySelectHintTextView = view.findViewById(R.id.internet_media_picker_category_txt_select);
        categorySelectSpinner = view.findViewById(R.id.internet_media_picker_spinner_category);
        categories = GlobalDataHolder.GetInstance(getActivity()).getSavedCategories();
        categoryAdapter = new ArrayAdapter<CategoryItem>(getActivity(),
                android.R.layout.simple_spinner_item, categories) {
            // Items are read straight from `categories`, and getItemId returns the category id, so
            // the spinner's selected item id is a category id.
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

            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getResources().getColor(android.R.color.white));
                return view;
            }
        };
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categorySelectSpinner.setAdapter(categoryAdapter);
        categorySelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CategoryItem selection = (CategoryItem) parent.getItemAtPosition(position);
                // The hint names the selected category; the string resource is parsed as HTML.
                categorySelectHintTextView.setText(Html.fromHtml(getResources().getString(R.string.ytb_category_assignment, selection.getName())));


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulled after closing so that a later onViewCreated does not close it a second time.
        if (dbAdapter != null) {
            dbAdapter.close();
            dbAdapter = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled searches and other request codes fall through to the superclass only.
        if (requestCode == REQUEST_YOUTUBE && resultCode == Activity.RESULT_OK) {
            this.url = data.getStringArrayExtra("urls");
            this.title = data.getStringArrayExtra("titles");
            this.thumbs = data.getStringArrayExtra("thumbs");
            // Cleared so that each search result is added as a new item and does not overwrite an
            // item being edited.
            editingMediaInfo = null;
            // The loop runs over titles and reads urls and thumbs at the same index, so those
            // arrays must be at least as long as titles; passing false skips the URL syntax check.
            for (int i = 0; i < title.length; i++)
                handleURL(title[i], url[i], thumbs[i], MediaInfo.MediaType.YOUTUBE, false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK acts; the dialog's Cancel button has no listener. This path goes through the
        // overload that validates the URL.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            handleURL(etTitle.getText().toString().trim(), etURL.getText().toString().trim(), null,
                    MediaInfo.MediaType.INTERNET);
        }
    }

    private View.OnClickListener getFromYouTubeClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult with REQUEST_YOUTUBE.
                Intent intent = new Intent(getActivity(), YouTubeSearchActivity.class);

                startActivityForResult(intent, REQUEST_YOUTUBE);

                Utility.trackThings("/YouTubeSearchBtnClick", getActivity().getApplicationContext());
            }
        };
    }

    /**
     * Used for typed input, so the URL syntax is checked.
     */
    private boolean handleURL(final String title, final String url, final String thumbnailUrl,
                              final MediaInfo.MediaType mediaType) {
        return handleURL(title, url, thumbnailUrl, mediaType, true);
    }

    /**
     * Returns false when the title or URL is empty, or when the URL fails the check (the error
     * dialog is shown first). Otherwise it clears the fields, queues an add or a replace, records
     * a tracking event and returns true.
     */
    private boolean handleURL(final String title, final String url, final String thumbnailUrl,
                              final MediaInfo.MediaType mediaType, boolean actualURL) {
        //ensure valid data
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            if (actualURL)
                //ensure url is valid
                try {
                    // The URL object is built only to test the syntax; text with no scheme, such
                    // as a bare host name, throws MalformedURLException.
                    URL urlObj = new URL(url);
                } catch (MalformedURLException ex) {
                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Continue adds the text as it is by calling again with the check off,
                            // Correct puts the rejected URL back in the URL field, and Cancel
                            // empties both fields.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    handleURL(title, url, thumbnailUrl, mediaType, false);
                                    break;
                                case DialogInterface.BUTTON_NEUTRAL:
                                    etURL.setText(url);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    etTitle.setText("");
                                    etURL.setText("");
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setIcon(android.R.drawable.ic_dialog_info);
                    adb.setTitle(R.string.internet_media_picker_e_invalid_url);
                    adb.setMessage(R.string.internet_media_picker_e_invalid_url_msg);
                    adb.setNeutralButton(R.string.internet_media_picker_correct, clickListener);
                    adb.setPositiveButton(R.string.internet_media_picker_continue, clickListener);
                    adb.setNegativeButton(android.R.string.cancel, clickListener);
                    adb.show();

                    // Nothing is saved until the user picks Continue.
                    return false;
                }

            // The null checks are needed because the YouTube path can run before any dialog has
            // created these fields.
            if (etURL != null) {
                etURL.setText("");
            }

            if (etTitle != null) {
                etTitle.setText("");
            }
            if (editingMediaInfo == null) {
                //add media info
                MediaInfo mediaInfo = new MediaInfo(0, title, url, -1f, System.currentTimeMillis(), -1L);
                // Marked selected so that updateDatabase inserts it and onPostExecute appends it
                // to the list.
                mediaInfo.isSelected = true;
                mediaInfo.thumbnailUrl = thumbnailUrl;
                mediaInfo.setMediaType(mediaType);
                new UpdateDBTask().execute(mediaInfo, null, null);
            } else {
                //update data
                if (editingMediaInfo.isSelected && editingMediaInfo.rowId > 0) {
                    dbAdapter.deleteApp(editingMediaInfo.rowId);
                }
                editingMediaInfo.path = url;
                editingMediaInfo.title = title;
                editingMediaInfo.thumbnailUrl = thumbnailUrl;
                new UpdateDBTask().execute(editingMediaInfo, null, null);
                // Refreshes the rows, since the edited item is already in `videos` and is not
                // appended again.
                adapter.notifyDataSetChanged();
                editingMediaInfo = null;
            }

            // Tracking errors are ignored so they cannot change the result of the add.
            try {
                if (mediaType == MediaInfo.MediaType.INTERNET)
                    Utility.trackThings("/ManualUrlVideoAdded", getActivity().getApplicationContext());
                else
                    Utility.trackThings("/YouTubeVideoAdded", getActivity().getApplicationContext());
            } catch (Exception e) {
            }
        } else {
            return false;
        }
        return true;
    }

    /** The title and URL dialog (internet_media_picker_dg); OK hands the fields to onClick. */
    private void showUrlDialog() {
        // A new layout is inflated on each call, so etTitle and etURL always refer to the fields
        // of the latest dialog.
        View fields = getLayoutInflater().inflate(R.layout.internet_media_picker_dg, null);
        etTitle = fields.findViewById(R.id.internet_media_picker_db_et_title);
        etURL = fields.findViewById(R.id.internet_media_picker_db_et_url);
        new AlertDialog.Builder(getActivity()).setView(fields).setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        MediaInfo mediaInfo = videos.get(position);
        // Only INTERNET items can be edited. Returning true consumes the long click, so the row's
        // checked state is not toggled.
        if (mediaInfo.getMediaType() == MediaInfo.MediaType.INTERNET) {
            editingMediaInfo = mediaInfo;
            showUrlDialog();
            // The fields are filled after show, which works because the views were created in
            // showUrlDialog.
            etTitle.setText(mediaInfo.title);
            etURL.setText(mediaInfo.path);
        }
        return true;
    }

    /**
     * Runs updateDatabase on a background thread and uses the returned row id on the UI thread to
     * append newly saved items.
     */
    private class UpdateDBTask extends AsyncTask<MediaInfo, Integer, Long> {

        private MediaInfo mediaInfo;

        protected Long doInBackground(MediaInfo... inputFolders) {
            long rowId = -1;
            try {
                // Only the first argument is used; the extra nulls passed to execute are ignored.
                this.mediaInfo = inputFolders[0];
                rowId = updateDatabase(mediaInfo);
            } catch (Exception e) {
                // Any exception leaves the result at -1, so onPostExecute appends nothing.
                Utility.logErrorMsg("StratKidsHomeTask:doInBackground:", TAG, e);
            }
            return rowId;
        }

        protected void onProgressUpdate(Integer... progress) {
            // No progress is reported back to the UI
        }

        protected void onPostExecute(Long result) {
            //check if the updation was successful
            //rowId will be -1, if things go bad while working with database
            if (result != -1 && mediaInfo.rowId == result) {
                if (!videos.contains(mediaInfo)) {
                    videos.add(mediaInfo);
                    adapter.notifyDataSetChanged();
                    // The appended item is the last row and is checked because it is now saved.
                    listViewVideoFolderInternal.setItemChecked(videos.size() - 1, true);
                }
            }

        }
    }

    /**
     * Returns the new row id after an insert, 0 after a successful delete, and -1 otherwise. For
     * example, an unchecked item with rowId 7 calls deleteApp(7) and returns 0 if that succeeds;
     * an unchecked item that was never saved does nothing and returns -1.
     */
    private long updateDatabase(MediaInfo mediaInfo) {
        long retVal = -1;
        try {
            if (mediaInfo != null) {
                if (mediaInfo.isSelected) {
                    // The stored category is the spinner's selected item id, which categoryAdapter
                    // maps to the category id.
                    mediaInfo.rowId = dbAdapter.addMedia(mediaInfo.id,
                            mediaInfo.path,
                            mediaInfo.title,
                            mediaInfo.mediaSize, (int) mediaInfo.duration, mediaInfo.dateModified,
                            1, mediaInfo.getMediaType().ordinal(), mediaInfo.thumbnailUrl, null, categorySelectSpinner.getSelectedItemId());
                    retVal = mediaInfo.rowId;
                    // Also added to the holder's saved list, which the holder's other users read.
                    GlobalDataHolder.GetInstance(getActivity().getApplicationContext()).
                            addToSavedAppsList(mediaInfo);
                } else {
                    if (mediaInfo.rowId > 0) {
                        boolean delete = dbAdapter.deleteApp(mediaInfo.rowId);
                        if (delete)
                            retVal = 0;
                        // The item is removed from the holder's list even when deleteApp returns
                        // false.
                        GlobalDataHolder.GetInstance(getActivity().getApplicationContext()).
                                removeFromSavedAppsList(mediaInfo);
                    }
                }
            }
        } catch (Exception e) {
            Utility.logErrorMsg("updateDatabase", TAG, e);
        }
        return retVal;
    }
}
