/*
 * Shows a checkable list of streamed media items and keeps that list, a VideoDao table and the
 * PlaybackSession in step. onViewCreated opens the table, loads items from
 * PlaybackSession.getStreamingItems, checks every row and wires the category spinner. Each tap
 * copies the row's checked state into the item and runs SaveMediaTask, whose background step calls
 * updateDatabase to insert or delete and whose result step appends newly inserted items to the
 * list. New items arrive either from YouTubeSearchActivity through onActivityResult or from the
 * title/URL dialog through onClick, and both paths go through addMedia. A long press on an
 * INTERNET item sets pendingMedia so that the next addMedia edits that item; onDestroy closes the
 * table.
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
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalnolor.kidsvideoplayer.views.PendingImageView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Acts both as the OK listener of the title/URL dialog and as the long-press listener of the list.
 */
public class InternetMediaPickerFragment extends Fragment
		implements DialogInterface.OnClickListener , AdapterView.OnItemLongClickListener{
	private ListView videoList;
	private EditText titleField;
	private EditText urlField;
	/**
	 * Starts YouTubeSearchActivity with request code 9951, which onActivityResult matches to read
	 * the chosen videos back.
	 */
	private View.OnClickListener createYouTubeSearchListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(getActivity(), YouTubeSearchActivity.class);
				startActivityForResult(intent, 9951);
				// track event
				Utility.trackPage("/YouTubeSearchBtnClick", getActivity().getApplicationContext());
			}
		};
	}
	/**
	 * Built once in onViewCreated and shared by every row that has no cached thumbnail.
	 */
	private BitmapDrawable placeholderDrawable;
	private PlaybackSession database;
	private VideoDao mediaTable;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Expects three parallel arrays under urls, titles and thumbs; the loop is bounded by
		// titles, so urls and thumbs need at least as many entries. pendingMedia is cleared first
		// so search results are added as new items instead of overwriting a long-pressed one.
		// validateUrl is false, so no invalid-URL dialog appears for them.
		if(requestCode == 9951) {
			if (resultCode == Activity.RESULT_OK) {
				urls = data.getStringArrayExtra("urls");
				titles = data.getStringArrayExtra("titles");
				thumbs = data.getStringArrayExtra("thumbs");
				pendingMedia = null;
				for (int t = 0; t < titles.length; t++) {
					addMedia(titles[t], urls[t], thumbs[t], MediaInfo.MediaType.YOUTUBE, false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private ImageButton youtubeButton;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters on the layout's root element are not
		// resolved against the container.
		return inflater.inflate(LayoutIds.internet_media_picker,null);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulled after closing, so a second onDestroy, or one that comes before onViewCreated has
		// run, does nothing.
		if (mediaTable != null) {
			mediaTable.close();
			mediaTable = null;//release reference back to garbage collector
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		database = PlaybackSession.getInstance(getActivity().getApplicationContext());
		youtubeButton = (ImageButton)view.findViewById(ResourceIds.internet_media_picker_btn_from_youtube);
		youtubeButton.setOnClickListener(createYouTubeSearchListener());
		// The placeholder uses the same square dimension, video_thumbnail_for_search, that getView
		// uses for cached thumbnails, so rows with and without a thumbnail line up.
		final int thumbSize = (int)getResources().getDimension(R.dimen.video_thumbnail_for_search);
		Bitmap tempImage = BitmapFactory.decodeResource(getResources(), DrawableResources.video_icon);
		Bitmap placeholderImage = Bitmap.createScaledBitmap(tempImage,thumbSize,thumbSize,false);
		placeholderDrawable = new BitmapDrawable(getResources(), placeholderImage);
		videoList = (ListView)view.findViewById(ResourceIds.listViewVideoFolderInternal);
		// Multiple-choice mode makes the ListView keep a checked flag per position, which both the
		// click handler and getView read.
		videoList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		videoList.setOnItemLongClickListener(this);
		videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaInfo media = mediaItems.get(position);
				if(media != null)
				{
					// The ListView has already toggled the row before onItemClick runs, so
					// isItemChecked gives the new state. Saving then inserts the item when it is
					// checked and deletes it when it is unchecked.
					media.isSelected = videoList.isItemChecked(position);
					if(videoList.isItemChecked(position)){
						media.isSelected = true;
					}
					else{
						media.isSelected = false;
					}
					new SaveMediaTask().execute(media,null,null);
					// The cast holds because the adapter builds its rows from
					// simple_list_item_multiple_choice, whose root is a CheckedTextView.
					CheckedTextView tv = (CheckedTextView)view;
					if (videoList.isItemChecked(position)) {
						tv.setCheckMarkDrawable(DrawableResources.checkbox);
					} else {
						tv.setCheckMarkDrawable(DrawableResources.checkbox_non);
					}
				}
			}
		});

		// Opened before items load, because updateDatabase writes through it.
		mediaTable = new VideoDao(getActivity());
		mediaTable.open();
		// The adapter wraps this same list, so an item that handleSaved adds to it appears once
		// notifyDataSetChanged is called.
		mediaItems = database.getStreamingItems();
		mediaAdapter = new ArrayAdapter<MediaInfo>(
				getActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1,
				mediaItems){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				MediaInfo m = mediaItems.get(position);

				CheckedTextView row = (CheckedTextView)super.getView(position, convertView, parent);
				int horizontalPadding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
				int verticalPadding = (int) getResources().getDimension(R.dimen.activity_padding_small);
				int thumbDimen = (int) getResources().getDimension(R.dimen.video_thumbnail_for_search);
				row.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
				if (m.getMediaType() == MediaInfo.MediaType.YOUTUBE) {
					String thumbnail = m.thumbnailUrl;
					Log.d(getClass().getSimpleName(),thumbnail);
					// Reads only a thumbnail already stored in the external cache directory under
					// the name that PendingImageView.sanitizeName gives the URL. Nothing is
					// downloaded here, so a thumbnail not yet cached shows the placeholder.
					Bitmap thumbBitmap = BitmapFactory.decodeFile(getContext().getExternalCacheDir() + File.separator + PendingImageView.sanitizeName(thumbnail));
					if(thumbBitmap != null)
					{
						Bitmap scaledThumb = Bitmap.createScaledBitmap(thumbBitmap, thumbDimen, thumbDimen, false);
						// The scaled copy is shown, and the full-size decode is recycled to free
						// its memory, unless it already had the size and is the one shown.
						if (scaledThumb != thumbBitmap) thumbBitmap.recycle();
						row.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), scaledThumb), null, null, null);
					}
					else
					{
						row.setCompoundDrawablesWithIntrinsicBounds(placeholderDrawable, null, null, null);
					}

				} else {
					row.setCompoundDrawablesWithIntrinsicBounds(placeholderDrawable, null, null, null);
				}

				row.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.activity_padding_small));
				// Forces WRAP_CONTENT so the row can grow to fit its thumbnail and padding.
				row.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				row.setBackground(ContextCompat.getDrawable(getContext(),DrawableResources.background_video_item));
				row.setTextColor(Color.WHITE);
				// Set from the list's checked state on every bind, because a recycled view keeps
				// the previous row's mark.
				row.setCheckMarkDrawable(ContextCompat.getDrawable(getContext(),videoList.isItemChecked(position) ? DrawableResources.checkbox : DrawableResources.checkbox_non));
				return row;
			}
		};
		videoList.setAdapter(mediaAdapter);
		// Every loaded item starts checked, so unchecking one is what triggers its deletion.
		for(int i = 0; i < mediaItems.size(); i++)
			videoList.setItemChecked(i,true);
		categoryLabel = (TextView)view.findViewById(ResourceIds.internet_media_picker_category_txt_select);
		categorySpinner = (Spinner)view.findViewById(ResourceIds.internet_media_picker_spinner_category);
		categories = PlaybackSession.getInstance(getActivity()).getEntries();
		// getItemId returns the category's own id and hasStableIds is true, so
		// categorySpinner.getSelectedItemId yields that id, which updateDatabase stores with each
		// inserted item.
		categoryAdapter = new ArrayAdapter<CategoryItem>(getActivity(),android.R.layout.simple_spinner_item,categories){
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
				TextView row = (TextView)super.getView(position, convertView, parent);
				row.setTextColor(getResources().getColor(android.R.color.white));
				return row;
			}
		};
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CategoryItem selection = (CategoryItem)parent.getItemAtPosition(position);
				// The string resource takes the category name as a format argument, and the
				// formatted text is parsed as HTML.
				categoryLabel.setText(Html.fromHtml(getResources().getString(StringResources.ytb_category_assignment,selection.getName())));
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});

	}
	/**
	 * Returns the row id from insertOrUpdateVideo for a selected item, which is also stored in
	 * rowId and added to the session. It returns 0 when a saved, unselected item is deleted. It
	 * returns -1 when deletion fails, for null, for an unselected item never saved (rowId of 0 or
	 * less), and on any exception. The media type is stored as its enum ordinal, so reordering the
	 * MediaType constants changes the meaning of saved rows.
	 */
	private long updateDatabase(MediaInfo selected) {
		long result = -1;

		if(selected != null) {
			try {
				if (selected.isSelected) {
					long newRowId = mediaTable.insertOrUpdateVideo(selected.id, selected.path, selected.title, selected.mediaSize, (int) selected.duration, selected.dateModified, 1, selected.getMediaType().ordinal(), selected.thumbnailUrl, null,categorySpinner.getSelectedItemId());
					selected.rowId = newRowId;
					//add it to global list of media
					PlaybackSession.getInstance(getActivity().getApplicationContext()).addMedia(selected);
					result = newRowId;
				} else {
					if (selected.rowId > 0) {
						long deleteResult = mediaTable.deleteVideo(selected.rowId) ? 0 : -1;
						PlaybackSession.getInstance(getActivity().getApplicationContext()).removeFromSaved(selected);
						result = deleteResult;
					}
				}
			} catch (Exception e) {
				Utility.logException("updateDatabase", "InternetMediaPicker",e);
			}
		}
		return result;
	}
	private Spinner categorySpinner;
	private TextView categoryLabel;
	private ArrayList<CategoryItem> categories;
	private ArrayAdapter<CategoryItem> categoryAdapter;
	private ArrayList<MediaInfo> mediaItems;
	private ArrayAdapter<MediaInfo> mediaAdapter;
	private String urls[];
	private String titles[];
	private String thumbs[];
	private MediaInfo pendingMedia;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only OK adds anything, since the dialog's Cancel has no listener. Trimming makes fields
		// that hold only spaces count as empty, and addMedia rejects them.
		if(which == DialogInterface.BUTTON_POSITIVE)
		{
			String title = titleField.getText().toString().trim();
			String url = urlField.getText().toString().trim();
			addInternetMedia(title,url,null, MediaInfo.MediaType.INTERNET);
		}
	}

	/**
	 * doInBackground runs save, and through it updateDatabase, off the main thread. onPostExecute
	 * then calls handleSaved on the main thread, using the item remembered in the media field.
	 */
	private class SaveMediaTask extends AsyncTask<MediaInfo, Integer, Long> {
		protected Long save(MediaInfo... params) {
			long result = -1;
			try{
				MediaInfo media = params[0];
				this.media = media;
				result = updateDatabase(media);
			} catch (Exception e) {
				Utility.logException("StratKidsHomeTask:doInBackground:", "InternetMediaPicker",e);
			}
			return result;
		}

		protected void publish(Integer... progress) { }
		protected void handleSaved(Long result) {
			// result equals rowId only after an insert, because a delete returns 0 or -1 while
			// rowId stays positive. An inserted item not already in the list, judged by
			// MediaInfo.equals, is appended and checked at the last position.
			if(result != -1 && media.rowId == result)
			{
				if(!mediaItems.contains(media)) {
					mediaItems.add(media);
					mediaAdapter.notifyDataSetChanged();
					//we set this checked, if we just added it
					videoList.setItemChecked(mediaItems.size()-1,true);
				}
			}
		}

		@Override
		protected Long doInBackground(MediaInfo... params) {
			return save(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			handleSaved(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			publish(progress);
		}
		private MediaInfo media;
	}
	private boolean addInternetMedia(String title,String url,String thumbnailUrl, MediaInfo.MediaType type)
	{
		// The dialog path always validates the URL; search results skip the check.
		return addMedia(title, url, thumbnailUrl, type, true);
	}
	/**
	 * Returns false for an empty title or URL, and for a URL that java.net.URL rejects when
	 * validateUrl is true; in that case the dialog decides what happens next. On success it clears
	 * the fields and starts a save. When a long press has set pendingMedia, that item is updated,
	 * once, instead of a new one being created.
	 */
	private boolean addMedia(final String title, final String url, final String thumbnailUrl, final MediaInfo.MediaType type, boolean validateUrl)
	{
		boolean result = false;
		if(!(TextUtils.isEmpty(title) || TextUtils.isEmpty(url)))
		{
			result = true;
			if (validateUrl) {
				try {
					// The URL object is built only to test parsing and is then discarded; a string
					// without a recognised protocol prefix throws MalformedURLException.
					new URL(url);
				} catch (MalformedURLException mex) {

					DialogInterface.OnClickListener urlListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								// positive button continues with the url as given
								case DialogInterface.BUTTON_POSITIVE:
									// Continue re-enters addMedia with validation off, so the text
									// is saved as typed. It uses the captured title and URL, not
									// the fields' current contents.
									addMedia(title, url, thumbnailUrl, type, false);
									break;

								// negative button cancel
								case DialogInterface.BUTTON_NEGATIVE:
									titleField.setText("");
									urlField.setText("");
									break;
								// fix button allows for modification
								case DialogInterface.BUTTON_NEUTRAL:
									urlField.setText(url);
							}
						}
					};
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
					alertDialogBuilder.setTitle(StringResources.internet_media_picker_e_invalid_url);
					alertDialogBuilder.setMessage(StringResources.internet_media_picker_e_invalid_url_msg);
					alertDialogBuilder.setNeutralButton(StringResources.internet_media_picker_correct,urlListener);
					alertDialogBuilder.setPositiveButton(StringResources.internet_media_picker_continue, urlListener);
					alertDialogBuilder.setNegativeButton(android.R.string.cancel,urlListener);
					alertDialogBuilder.show();

					result = false;
				}
			}
			if (result) {
				// The fields stay null until showUrlDialog first runs, as when only search results
				// have been added.
				if (urlField != null)
					urlField.setText("");
				if (titleField != null)
					titleField.setText("");
				if (pendingMedia == null) {
					// A new item starts selected, so SaveMediaTask inserts it and handleSaved then
					// appends it to the list.
					MediaInfo in = new MediaInfo(0, title, url, -1f, System.currentTimeMillis(), -1L);
					in.isSelected = true;
					in.thumbnailUrl = thumbnailUrl;
					in.setMediaType(type);
					new SaveMediaTask().execute(in, null, null);
				} else {
					// The edited item keeps its id and rowId, so the save updates it in place and
					// handleSaved does not add it again. notifyDataSetChanged shows the new title
					// before the save finishes. Clearing pendingMedia makes the next add create a
					// new item.
					pendingMedia.path = url;
					pendingMedia.title = title;
					pendingMedia.thumbnailUrl = thumbnailUrl;
					new SaveMediaTask().execute(pendingMedia, null, null);
					mediaAdapter.notifyDataSetChanged();
					pendingMedia = null;
				}

				//track events
				try {
					// Tracking errors are caught and dropped so they cannot undo the add, which
					// has already started.
					if (type == MediaInfo.MediaType.INTERNET)
						Utility.trackPage("/ManualUrlVideoAdded", getActivity().getApplicationContext());
					else
						Utility.trackPage("/YouTubeVideoAdded", getActivity().getApplicationContext());
				} catch (Exception ez) {
				}
			}
		}
		return result;
	}
	/** The title and URL dialog (internet_media_picker_dg); OK hands the fields to onClick. */
	private void showUrlDialog() {
		View fields = getLayoutInflater().inflate(LayoutIds.internet_media_picker_dg, null);
		// Each call replaces titleField and urlField with the new dialog's fields, and onClick and
		// addMedia read those.
		titleField = fields.findViewById(ResourceIds.internet_media_picker_db_et_title);
		urlField = fields.findViewById(ResourceIds.internet_media_picker_db_et_url);
		new AlertDialog.Builder(getActivity()).setView(fields).setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Only INTERNET items open the edit dialog. The fields are filled after showUrlDialog
		// because that call creates them. Returning true consumes the press, so no item click
		// toggles the row's check.
		MediaInfo media = mediaItems.get(i);
		if (media.getMediaType() == MediaInfo.MediaType.INTERNET) {
			pendingMedia = media;
			showUrlDialog();
			titleField.setText(media.title);
			urlField.setText(media.path);
		}
		return true;
	}
}
