/*
 * Lets the user browse device video files folder by folder and approve them into the saved media
 * library, each stored with the category chosen in the spinner. After the view is created, a
 * background thread checks storage permission and then shows the library folders. Tapping a folder
 * lists its files, and handleBack returns to the folder list. Checking a file, or confirming a
 * folder check, runs saveToDatabase through UpdateDatabaseTask, which inserts or deletes the
 * VideoDao row and mirrors the change in the PlaybackSession saved list. The loaders replace the
 * shared deviceMedia, selectedMedia, unavailableMedia and displayList fields before the adapter,
 * which reads rows from displayList, is refreshed.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;


import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AppPickerFragment2 extends Fragment
{

	/**
	 * Runs saveToDatabase for the first argument only, off the main thread. Callers that pass
	 * (info, null, null) have the extra nulls ignored. Any exception is logged and turned into -1,
	 * the same value saveToDatabase returns when nothing is stored.
	 */
	private class UpdateDatabaseTask extends AsyncTask<MediaInfo, Integer, Long>
	{
		@Override
		protected Long doInBackground(MediaInfo ... m)
		{
			try
			{
				return saveToDatabase(m[0]);
			}
			catch(Exception ex)
			{
				Utility.logException("StratKidsHomeTask:doInBackground:", "AppPicker", ex);
				return Long.valueOf(-1L);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{

		}

		@Override
		protected void onPostExecute(Long result)
		{
			result.longValue();
		}
	}

	/**
	 * Session object that supplies the library files, library folders and categories used below.
	 */
	private PlaybackSession database;

	private TextView categoryLabel;
	private Spinner categorySpinner;
	private ArrayList<CategoryItem> categories;
	private ArrayAdapter<CategoryItem> categoryAdapter;

    private ProgressDialog loadingDialog = null;
	/**
	 * Files directly inside the folder last loaded; each loader replaces this list rather than
	 * refilling it.
	 */
	private ArrayList<MediaInfo> deviceMedia;
	private ArrayList<MediaInfo> folders;
	/**
	 * Device files whose path matched a saved entry; the loaders append to it while merging.
	 */
	private ArrayList<MediaInfo> selectedMedia;
	/**
	 * Snapshot of the session's saved media, refreshed by loadStoredMedia before each merge.
	 */
	private ArrayList<MediaInfo> savedMedia;
	/**
	 * List that the adapter's getItem reads, so it must hold the rows the adapter counts, in the
	 * same order.
	 */
	private ArrayList<MediaInfo> displayList;
	/**
	 * Files of the last loaded list whose path is null or no longer exists on disk.
	 */
	private ArrayList<MediaInfo> unavailableMedia;
	ListView listView;
	private AppItemAdapter adapter;
	/**
	 * Holds the thumbnail loads started in getView so onDestroyView can cancel them together.
	 */
	CompositeSubscription subscriptions;
	private String selectionMode;
	private String packageName;

	private VideoDao videoDao;

	private AlertDialog primeVideoDialog;
	/**
	 * Folder row currently opened; it is null while the folder list is shown.
	 */
	private MediaInfo currentInfo;
	private boolean	inFolder = false;
	/**
	 * Path compared with each file's parent directory in loadMediaList.
	 */
	private String currentFolder;

	private Handler confirmHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			final MediaInfo folderInfo = (MediaInfo) msg.obj;

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.MyDialogTheme);
			builder.setTitle("Confirmation");
			builder.setMessage("Do you really want to add all files in folder?");

			builder.setPositiveButton("Yes", new AlertDialog.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Refreshes deviceMedia with the files of the folder
					listFolderFiles(folderInfo.path);

					for (MediaInfo info : deviceMedia)
					{
						info.isSelected = true;

						new UpdateDatabaseTask()
                                .execute(info, null, null);
					}

				}
			});

			builder.setNegativeButton("Cancel", new AlertDialog.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{

				}
			});

			builder.setCancelable(true);
			builder.show();

		}

	};

	private Runnable permissionCheckRunnable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    return inflater.inflate(LayoutIds.app_picker, null);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Cancels thumbnail loads still in flight so their main-thread callbacks do not bind into
		// destroyed rows.
		if(subscriptions != null)
		{
			subscriptions.unsubscribe();
		}

		if(videoDao != null)
		{
			videoDao.close();
			videoDao = null;
		}

		// Clears each icon's drawable callback. The per-item try skips an item without an icon,
		// and the outer try covers lists that were never created.
		try
		{
			int length = deviceMedia.size();
			for (int i = 0; i < length; ++i)
			{
				try
				{
					deviceMedia.get(i).icon.setCallback(null);
				}
				catch(Exception ex)
				{
				}
			}

			length = selectedMedia.size();
			for (int i = 0; i < length; ++i)
			{
				try
				{
					selectedMedia.get(i).icon.setCallback(null);
				}
				catch(Exception ex)
				{
				}
			}
		}
		catch(Exception e)
		{

		}


	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A fresh CompositeSubscription per view is needed because the previous one was
		// unsubscribed in onDestroyView, and an unsubscribed one cancels anything added later.
		subscriptions = new CompositeSubscription();
		database = PlaybackSession.getInstance(getActivity().getApplicationContext());
		// Fixed to "All", so the loaders list deviceMedia rather than selectedMedia.
		selectionMode = "All";
		packageName = getActivity().getPackageName();
		TextView txtTitle  = view.findViewById(ResourceIds.listTitle);
		if(txtTitle != null)
		{
			if(selectionMode != null && selectionMode.equals("Seleced"))
			{
				txtTitle.setText(StringResources.appUnSelectionText);
			}
			else
			{
				txtTitle.setText(StringResources.appSelectionText);
			}
		}

		// Opened here and closed in onDestroyView; saveToDatabase needs it open while the view
		// exists.
		videoDao = new VideoDao(getActivity());
		videoDao.open();
		deviceMedia = new ArrayList<MediaInfo>();
		selectedMedia = new ArrayList<MediaInfo>();
		displayList = new ArrayList<MediaInfo>();
		folders = new ArrayList<>();

		adapter = new AppItemAdapter(getActivity(), LayoutIds.app_item, displayList);

		listView = view.findViewById(ResourceIds.listViewVideoFolder);

		listView.setAdapter(adapter);

		// Multiple-choice mode gives the row checked state that showConfirmDialog resets with
		// setItemChecked.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id)
			{
				MediaInfo info = (MediaInfo) parent.getItemAtPosition(position);
				
				// A file row toggles its checkbox, and the checkbox listener in getView does the
				// save. A folder row switches the list to that folder's files.
				if(info.isFolder == false)
				{

					ViewHolder holder = (ViewHolder) view.getTag();
					holder.checkBox.toggle();
				}
				else
				{
					inFolder = true;
					adapter.clear();
					// currentFolder must be set before loadMediaList, which keeps only files whose
					// parent directory equals it.
					currentFolder = info.path;
					loadMediaList();
					currentInfo = info;
				}
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				MediaInfo info = (MediaInfo) parent.getItemAtPosition(position);
				// Only approved files open the metadata editor. Request code 9987 is the one
				// onActivityResult checks.
				if(info.isSelected == true && info.isFolder == false)
				{
					Intent intent = new Intent(getActivity(), MediaInfoMetaDataActivity.class);
					intent.putExtra("extra_media_info", info);
					intent.putExtra("extra_media_info_position", position);

					startActivityForResult(intent, 9987);
				}
				else
				{
					Toast.makeText(getActivity(), StringResources.media_picker_e_select, Toast.LENGTH_LONG).show();

				}
				// Returning true consumes the long press so the item click does not also toggle
				// the row.
				return true;
			}
		});

		permissionCheckRunnable =  new Runnable()
		{
			public void run()
			{

				// On API 30 and up, the folder list loads even without READ_EXTERNAL_STORAGE.
				// Below that, a missing permission only shows a notice.
				int mSdkVersion = Build.VERSION.SDK_INT;
				if (ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.READ_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED)
				{
					if(getActivity()!= null)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								loadFolderList();
							}
						});
					}
				}
				else if(mSdkVersion >= 30)
				{
					if(getActivity()!= null)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								loadFolderList();
							}
						});
					}
				}
				else
				{
					if(getActivity()!= null)
					{
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{

								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.MyDialogTheme);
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

		// The check runs on its own thread. Each branch hops back with runOnUiThread because
		// loadFolderList and the dialog touch views.
		Thread thread =  new Thread(null, permissionCheckRunnable, "MagentoBackground");
		thread.start();

		categoryLabel = (TextView) view.findViewById(ResourceIds.media_picker_category_txt_select);
		categorySpinner = (Spinner) view.findViewById(ResourceIds.media_picker_spinner_category);
		categories = PlaybackSession.getInstance(getActivity()).getEntries();

		// getItemId returns the category's id with stable ids, so
		// categorySpinner.getSelectedItemId() in saveToDatabase yields the chosen category id.
		categoryAdapter = new ArrayAdapter<CategoryItem>(getActivity(), android.R.layout.simple_spinner_item, categories)
		{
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
			public View getView(int position, View convertView,
								android.view.ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view;
				// Recolours only the closed spinner's text; dropdown rows use the default dropdown
				// layout set below.
				text.setTextColor(getResources().getColor(android.R.color.white));
				return view;
			}

		};
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Shows the chosen category name inside an HTML-formatted resource string.
				CategoryItem item = (CategoryItem) parent.getItemAtPosition(position);
				categoryLabel.setText(Html.fromHtml(getResources().getString(StringResources.ytb_category_assignment, item.getName())));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{


			}

		});
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    Utility.logDebug("onPause", "AppPicker");
	    // Dismisses the one-time notice so its window is not left showing while the fragment is
	    // paused.
	    if ((primeVideoDialog != null) && (primeVideoDialog.isShowing())) 
	    {
	    	primeVideoDialog.dismiss();
	    	primeVideoDialog = null;
	    }
	    Utility.logDebug("onPause::DONE", "AppPicker");
	}

	/**
	 * Lists the files directly inside currentFolder. It merges saved titles, thumbnails and row
	 * ids into the library files, collects missing files, and then posts updateUiRunnable to fill
	 * the adapter.
	 */
	private void loadMediaList()
	{
			try
			{
				loadStoredMedia();

				deviceMedia = new ArrayList<>();

				List<MediaInfo> mediaList = database.getLibraryFiles(getActivity().getApplicationContext());
				if(mediaList != null)
				{
					final int mediaLength = mediaList.size();
					if(deviceMedia == null)
					{
						deviceMedia = new ArrayList(mediaLength);
					}
					else
					{
						deviceMedia.clear();
					}

					for (int i = 0; i < mediaLength; ++i)
					{
						MediaInfo info = mediaList.get(i);

						if (savedMedia != null && savedMedia.size() > 0)
						{
							// Paths match case-insensitively. A matched file takes the saved
							// title, thumbnail and rowId, so a later uncheck deletes the right
							// row.
							for (int k = 0; k < savedMedia.size(); ++k)
							{
								MediaInfo m = savedMedia.get(k);
								if (m.path.equalsIgnoreCase(info.path))
								{
									info.title = m.title;
									info.thumbnailUrl = m.thumbnailUrl;
									info.isSelected = true;
									info.rowId = m.rowId;
									selectedMedia.add(info);
								}
							}
						}
						// Parent directory is the text before the last "/", e.g.
						// "/sdcard/Movies/a.mp4" gives index 14 and "/sdcard/Movies". A path
						// without "/" gives -1, substring throws, and the catch below handles it.
						int lastIndexOf =   info.path.lastIndexOf("/");
						String folderPath = info.path.substring(0, lastIndexOf);

						if(currentFolder.equals(folderPath))
						{
							deviceMedia.add(info);
						}
					}	
				}


		        Thread.sleep(50);
			}
			catch (Exception e)
			{
			    Utility.logException("getAppsAndSet", "AppPicker", e);
			    Toast.makeText(getActivity(), StringResources.error_loading_apps, 0).show();
			}

			ArrayList<MediaInfo> list = null;
			unavailableMedia = new ArrayList<>();
			if(selectionMode != null && selectionMode.equals("Seleced"))
			{
				list = selectedMedia;
			}
			else
			{
				list = deviceMedia;
			}

			if(list != null && list.size() > 0)
			{

				for (int i = 0; i < list.size(); ++i)
				{
					MediaInfo info = list.get(i);
					// A null path counts as unavailable as well as a path whose file is gone.
					if(info.path == null || new File(info.path).exists() == false)
					{
						unavailableMedia.add(info);
					}
				}
			}

		    // Running a runnable on Main Thread
			if(getActivity()!= null)
			{
				// When called from a click on the main thread, runOnUiThread runs updateUiRunnable
				// at once, before loadMediaList returns.
				getActivity().runOnUiThread(updateUiRunnable);
			}
	}

	/**
	 * Shows the library folders, with each folder checked only when all of its files are approved.
	 * The folder list is built on the first call and reused afterwards.
	 */
	private void loadFolderList()
	{
		currentInfo = null;
		if(folders.isEmpty())
		{
			List<MediaInfo> mediaList = database.getLibraryFolders(getActivity().getApplicationContext());


			// A folder counts as selected only when all of its files are selected
			for(MediaInfo folder : mediaList)
			{
				folder.isSelected = true;
				// listFolderFiles also replaces deviceMedia and unavailableMedia on each call, so
				// after this loop they hold the last folder's files. A folder with no files stays
				// selected.
				ArrayList<MediaInfo> folderList = listFolderFiles(folder.path);
				for(MediaInfo info : folderList)
				{
					if(info.isSelected == false)
					{
						folder.isSelected = false;
						break;
					}
				}


			}

			folders.addAll(mediaList);
		}

		// displayList is pointed at folders and the adapter is refilled with the same items in the
		// same order, since the adapter counts its own list while getItem reads displayList.
		displayList.clear();
		displayList = folders;
		adapter.clear();
		adapter.addAll(displayList);
		adapter.notifyDataSetChanged();
		listView.requestFocus();
	}

	/**
	 * Appends the loaded files to the adapter, which the folder click has already cleared. It then
	 * shows the one-time notice if due, and offers to unapprove files that are missing on disk.
	 */
	private Runnable updateUiRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{

				if(selectionMode != null && selectionMode.equals("Seleced"))
				{
					displayList = selectedMedia;
				}
				else
				{
					displayList = deviceMedia;
				}

				if(displayList != null && displayList.size() > 0)
				{
					for(int i = 0; i < displayList.size(); i++)
					{
						adapter.add(displayList.get(i));
					}
				}

				try
				{
					// The shown flag is stored before the dialog appears, so the notice comes up
					// at most once while Utility.storeType is 2.
					if(Utility.storeType == 2 && Utility.isAmazonPrimeVideoMsgDisplayed(getActivity().getApplicationContext()) == false)
					{
						Utility.setAmazonPrimeVideoMsgDisplayed(getActivity().getApplicationContext(), true);
						showPrimeVideoMessage();
					}
				}
				catch(Exception ex)
				{

				}

				adapter.notifyDataSetChanged();

				if(unavailableMedia.size() > 0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.MyDialogTheme);

					builder.setTitle(android.R.string.dialog_alert_title);
					builder.setMessage(StringResources.device_video_not_available);
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Unchecking each missing file makes saveToDatabase delete its row
							// when it has one (rowId > 0) and drop it from the saved list.
							for(MediaInfo info : unavailableMedia)
							{
								info.isSelected = false;
								new UpdateDatabaseTask().execute(info, null, null);
							}
							adapter.notifyDataSetChanged();
						}
					});

					AlertDialog dlg = builder.create();
					dlg.show();
				}
			}
			catch(Exception ex)
			{
				
			}

			listView.requestFocus();

		}
	};

	/**
	 * Replaces savedMedia with the session's current saved list, which the merge loops compare
	 * against.
	 */
	private void loadStoredMedia()
	{
		PlaybackSession globalDataHolder = PlaybackSession.getInstance(getActivity().getApplicationContext());		
        savedMedia = globalDataHolder.getMediaListSafe();
	}

	/**
	 * Applies the same merge and filter as loadMediaList to the given path, without touching the
	 * adapter. The returned list is also stored in deviceMedia. Matching needs the parent to equal
	 * path exactly, so "/a/b/c.mp4" belongs to "/a/b" but not to "/a".
	 */
	private ArrayList<MediaInfo> listFolderFiles(String path)
	{
		try
		{
			loadStoredMedia();

			deviceMedia = new ArrayList<>();

			List<MediaInfo> mediaList = database.getLibraryFiles(getActivity().getApplicationContext());
			if (mediaList != null)
			{
				final int mediaLength = mediaList.size();
				if (deviceMedia == null)
				{
					deviceMedia = new ArrayList(mediaLength);
				}
				else
				{
					deviceMedia.clear();
				}

				for (int i = 0; i < mediaLength; ++i)
				{
					MediaInfo info = mediaList.get(i);

					if (savedMedia != null && savedMedia.size() > 0)
					{
						for (int k = 0; k < savedMedia.size(); ++k)
						{
							MediaInfo m = savedMedia.get(k);
							if (m.path.equalsIgnoreCase(info.path))
							{
								info.title = m.title;
								info.thumbnailUrl = m.thumbnailUrl;
								info.isSelected = true;
								info.rowId = m.rowId;
								selectedMedia.add(info);
							}
						}
					}
					int lastIndexOf = info.path.lastIndexOf("/");
					String folderPath = info.path.substring(0, lastIndexOf);

					if (path.equals(folderPath))
					{
						deviceMedia.add(info);
					}
				}
			}

			Thread.sleep(50);
		}
		catch (Exception e)
		{
			Utility.logException("getAppsAndSet", "AppPicker", e);
			Toast.makeText(getActivity(), StringResources.error_loading_apps, 0).show();
		}

		ArrayList<MediaInfo> list = null;
		unavailableMedia = new ArrayList<>();
		if (selectionMode != null && selectionMode.equals("Seleced"))
		{
			list = selectedMedia;
		}
		else
		{
			list = deviceMedia;
		}

		if (list != null && list.size() > 0)
		{

			for (int i = 0; i < list.size(); ++i)
			{
				MediaInfo info = list.get(i);
				if (info.path == null || new File(info.path).exists() == false)
				{
					unavailableMedia.add(info);
				}
			}
		}

		// Callers loop over this list and may change its items' isSelected before saving them.
		return deviceMedia;
	}

	/**
	 * Stores or removes one file according to isSelected. It returns the new rowId after an
	 * insert, 0 after a successful delete, and -1 otherwise, including null input, a failed
	 * delete, an unstored unchecked file, or an exception.
	 */
	private long saveToDatabase(MediaInfo info)
	{
		long retVal = -1L;
		try
		{
			if(info != null)
			{
				if(info.isSelected)
				{

					// Without a thumbnail URL, the file's own path is stored as the thumbnail
					// source.
					if(info.thumbnailUrl == null)
					{
						info.thumbnailUrl = info.path;
					}
					// Duration is narrowed to int for the DAO. The category comes from the
					// spinner's selected id, which is the category id set up in onViewCreated.
					info.rowId = videoDao.insertOrUpdateVideo(info.id, info.path, info.title, info.mediaSize, (int) info.duration, info.dateModified, 1, info.getMediaType().ordinal(), info.thumbnailUrl, null, categorySpinner.getSelectedItemId());

					PlaybackSession.getInstance(getActivity().getApplicationContext()).addMedia(info);
					retVal = info.rowId;
				}
				else if(info.rowId > 0)
				{
					boolean result = videoDao.deleteVideo(info.rowId);
					if(result)
					{
						retVal = 0L;
					}
					else
					{
						retVal = -1L;
					}
					// The entry is removed from the session's saved list whether or not the row
					// delete succeeded.
					PlaybackSession.getInstance(getActivity().getApplicationContext()).removeFromSaved(info);
				}



			}

		}
		catch (Exception e)
		{
			Utility.logException("updateDatabase", "AppPicker", e);
		}
		return retVal;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	/**
	 * Row views cached on each inflated row so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder
	{
		protected ImageView icon;
		protected TextView title;
		protected TextView duration;
		protected TextView path;
		protected CheckBox checkBox;
	}

	/**
	 * Binds file and folder rows. Checkbox changes on file rows save at once, while folder rows
	 * ask for confirmation before changing every file inside.
	 */
	private class AppItemAdapter extends ArrayAdapter<MediaInfo>
	{

		public AppItemAdapter(Context context, int layoutResource,
				ArrayList<MediaInfo> appItems)
		{
			// The superclass receives the displayList field's current list as its backing list, so
			// clear, add and addAll change that list object.
			super(context, layoutResource, displayList);
		}

		/**
		 * Asks before approving or unapproving every file in a folder. Only Yes changes
		 * folder.isSelected. Cancel or back unchecks the row and refreshes, so binding resets the
		 * checkbox from the unchanged flag.
		 */
		private void showConfirmDialog(final MediaInfo folder, final boolean isSelected, final int position)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.MyDialogTheme);
			builder.setTitle("Confirmation");

			if(isSelected)
			{
				builder.setMessage("Do you really want to add all files in folder to approved videos?");

				builder.setPositiveButton("Yes", new AlertDialog.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						folder.isSelected = true;
						// Files whose path already appears in the saved list (exact,
						// case-sensitive match here) are left alone; the rest are approved and
						// stored.
						ArrayList<MediaInfo> folderMediaList = listFolderFiles(folder.path);

						for (MediaInfo info : folderMediaList)
						{
							List<MediaInfo> mediaInfoList = PlaybackSession.getInstance(getActivity()).getMediaList();
							boolean found = false;
							for(MediaInfo mediaInfo : mediaInfoList)
							{
								// Files already in the saved list are matched by path and are
								// not stored again.
								if(mediaInfo.path.equals(info.path))
								{
									found = true;
									break;
								}
							}
							if(found == false)
							{
								info.isSelected = true;

								new UpdateDatabaseTask().execute(info, null, null);
							}
						}

					}
				});
			}
			else
			{
				builder.setMessage("Do you really want to remove all files in folder from approved list?");

				builder.setPositiveButton("Yes", new AlertDialog.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						folder.isSelected = false;
						ArrayList<MediaInfo> folderMediaList = listFolderFiles(folder.path);

						for (MediaInfo info : folderMediaList)
						{
							// Every file is unchecked; saveToDatabase deletes only those with a
							// stored row.
							info.isSelected = false;

							new UpdateDatabaseTask().execute(info, null, null);
						}

					}
				});
			}

			builder.setNegativeButton("Cancel", new AlertDialog.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					listView.setItemChecked(position, false);
					notifyDataSetChanged();
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listView.setItemChecked(position, false);
					notifyDataSetChanged();
				}
			});

			builder.setCancelable(true);
			try
			{
				builder.show();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		/**
		 * Reads displayList instead of the superclass's list, which is why the loaders keep both
		 * in step.
		 */
		@Override
		public MediaInfo getItem(int position)
		{
			return displayList.get(position);
		}

		/**
		 * Returns null only to fit the value-returning callback passed to loadThumbnailAsync.
		 */
		private Object setThumbnail(final ViewHolder holder, Bitmap thumbnail) {
			holder
					.icon
					.setImageDrawable(new BitmapDrawable(getResources(), thumbnail));
			return null;
		}

		/**
		 * Binds a row. The checkbox tag is pointed at the current item before setChecked, so the
		 * listener always acts on the item now shown, and binding never triggers a save.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View v = convertView;
			final MediaInfo item = getItem(position);

			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(LayoutIds.app_item, null);

				final ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) v.findViewById(ResourceIds.icon);

				holder.title = (TextView) v.findViewById(ResourceIds.text1);
				holder.duration = (TextView) v.findViewById(ResourceIds.seconds);
				holder.path = (TextView) v.findViewById(ResourceIds.text2);

				holder.checkBox = (CheckBox) v.findViewById(ResourceIds.checkBox);

				// Installed once per inflated row. It reads its item from the checkbox tag,
				// because a recycled row shows different items over time.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked)
					{

						MediaInfo el = (MediaInfo) holder.checkBox.getTag();
						// Acts only when the box differs from the model flag. setChecked during
						// binding passes the same value, so nothing is saved then.
						if(el.isSelected != buttonView.isChecked())
						{
							if(el.isFolder == false)
							{
								if(el.isSelected == false)
								{
									List<MediaInfo> mediaInfoList = PlaybackSession.getInstance(getActivity()).getMediaList();
									boolean found = false;
									for(MediaInfo mediaInfo : mediaInfoList)
									{
										if(el.path != null && el.path.equalsIgnoreCase(mediaInfo.path))
										{
											found = true;
											break;
										}
									}

									// The flag changes even when a saved entry with the same path
									// exists; only the database write is skipped then.
									el.isSelected = buttonView.isChecked();

									if(found == false)
									{
										new UpdateDatabaseTask().execute(el, null, null);

									}

								}
								else
								{
									el.isSelected = buttonView.isChecked();

									new UpdateDatabaseTask().execute(el, null, null);
								}
								// The open folder is selected only while all of its files are selected
								currentInfo.isSelected = true;
								// currentInfo is the folder opened in onItemClick; file rows
								// appear only after a folder is opened, so it is set here.
								for(MediaInfo file : displayList)
								{
									if(file.isSelected == false)
									{
										currentInfo.isSelected = false;
										break;
									}
								}
							}
							else
							{
								// A folder check goes through confirmation; its position, found by
								// indexOf, lets Cancel uncheck the right row.
								showConfirmDialog(el, buttonView.isChecked(), displayList.indexOf(el));
							}

						}

					}
				});
				
				
				v.setTag(holder);
				// Tags are set before the final setChecked below; see the note at the top of
				// getView.
				holder.checkBox.setTag(item);
			} else
			{
				((ViewHolder)v.getTag()).checkBox.setTag(item);
			}

			ViewHolder holder = (ViewHolder) v.getTag();
			holder.duration.setVisibility(View.VISIBLE);

			// Duration is made visible first because recycled folder rows hid it.
			if(item.isFolder)
			{
				holder.icon.setImageResource(DrawableResources.folder_icon);
				holder.duration.setVisibility(View.INVISIBLE);
			}
			else if(new File(item.path).exists())
			{
				holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if(item.thumbnailUrl != null)
				{
                    try
                    {
						// The thumbnail is first loaded synchronously at the icon's current size.
						// If that throws, it is loaded asynchronously and set via setThumbnail.
						holder.icon.setImageBitmap(Utility.loadImage(item.thumbnailUrl, holder.icon.getHeight(), holder.icon.getWidth()));
                    }
                    catch(Exception ex)
                    {
						if(getActivity() != null)
						{
							Utility.loadThumbnailAsync(item.id, item.thumbnailUrl, getActivity().getApplicationContext(), (thumbnail) -> {
								setThumbnail(holder,  thumbnail) ;
								return null;
							});
						}
                    }
				}
				else
				{
					// With no thumbnail URL, the lookup runs on the io scheduler and binds on the
					// main thread. The subscription is kept so onDestroyView can cancel it.
					subscriptions.add(
							Observable.fromCallable(new Callable<Object>()
							{


								public Object call()
								{
									// A stored thumbnail URL is preferred; otherwise a bitmap is
									// built from the file and wrapped in a drawable.
									String thumbUrl = Utility.getThumbnail(item.id, getActivity().getApplicationContext());
									if(thumbUrl != null)
									{
										return thumbUrl;
									}
									return new BitmapDrawable(getActivity().getApplication().getResources(), Utility.getThumbnail(item.id, item.thumbnailUrl, getActivity().getApplicationContext()));
								}
							})
									.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Observer<Object>()
							{

								@Override
								public void onError(Throwable e)
								{

								}

								@Override
								public void onCompleted()
								{
								}

								@Override
								public void onNext(Object drawable)
								{
									// Skips the result if this row has been recycled to another
									// item while the lookup ran.
									if(holder.checkBox.getTag() != item)
									{
										return;
									}
									// The callable returns either a drawable or a URL string, and
									// each is loaded into the icon with Glide.
									if(drawable instanceof BitmapDrawable)
									{
										Drawable d = (Drawable) drawable;
										Glide
												.with(getActivity().getApplicationContext())
												.load(d)
												.into(holder.icon);
									}
									else if(drawable instanceof String)
									{
										String thumbUrl = (String)drawable;
										Glide
												.with(getActivity().getApplicationContext())
												.load(thumbUrl)
												.into(holder.icon);
									}
								}
							}));


				}
			}
			else
			{
				// A file missing on disk shows a centred remove icon instead of a thumbnail.
				holder.icon.setScaleType(ImageView.ScaleType.CENTER);
				holder.icon.setImageResource(DrawableResources.ic_remove_circle_black);
			}

			item.title.toString();
			holder.title.setText(item.title);
			holder.checkBox.setChecked(item.isSelected);
			// Duration is in milliseconds and truncated to whole seconds, e.g. 90500 becomes 90
			// before formatting.
			holder.duration.setText(Utility.formatDuration((int)item.duration/1000));
			holder.path.setText(item.path);

			return v;
		}

	}

	/**
	 * Shows the one-time notice, first dismissing any copy still showing so primeVideoDialog
	 * refers to a single dialog.
	 */
	protected void showPrimeVideoMessage()
	{

		try
		{

			if ((primeVideoDialog != null) && (primeVideoDialog.isShowing()))
			{
				primeVideoDialog.dismiss();
				primeVideoDialog = null;
			}



			primeVideoDialog = new AlertDialog.Builder(getActivity())
			.setTitle(StringResources.amazonVideoTitle)
			.setMessage(StringResources.amazonVideoMsg)
			.setPositiveButton(StringResources.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try
					{
						dialog.dismiss();
					}
					catch(Exception ex)
					{

					}
				}
			})
			.show();

		}
		catch (Exception e)
		{
			Utility.logException("displayAmazonPrimeVideoMsg", "AppPicker", e);
		}
	}

	/**
	 * Returns true when it consumed back by leaving a folder for the cached folder list, and false
	 * when the folder list is already shown.
	 */
	public boolean handleBack()
	{
		if(inFolder)
		{
			inFolder = false;
			loadFolderList();
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 9987 is the request code from the long-press editor. The edited item is saved and put
		// back at its row; a missing position defaults to 0.
		if(requestCode == 9987 && resultCode == Activity.RESULT_OK)
		{
			MediaInfo info = (MediaInfo) data.getSerializableExtra("extra_media_info");
			new UpdateDatabaseTask().execute(info);
			int position = data.getIntExtra("extra_media_info_position", 0);
			displayList.set(position, info);
			adapter.notifyDataSetChanged();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
