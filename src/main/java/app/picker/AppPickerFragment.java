/*
 * Lets the user choose which on-device videos belong to the app's library, showing a folder list
 * first and then a grid of one folder's videos or of all videos. onViewCreated picks the storage
 * permission and starts loading. LoadMediaTask builds the folder list in the background, while
 * loadFolderList and loadMediaList merge the saved library into the device file list and
 * refreshRunnable pushes the result to the grid. Each ticked or unticked video goes through a
 * SaveMediaTask, which inserts or deletes its database row, updates PlaybackSession and raises the
 * reload flags that onResume consumes. The list fields are shared by background tasks, main-thread
 * callbacks and the adapters, and the two loaders are synchronized on the fragment.
 */
package app.picker;

import com.dalnolor.kidsvideoplayer.R;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.PlaybackSession;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.StyleResources;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.VideoDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.subscriptions.CompositeSubscription;
import ui.binding.FragmentDeviceBinding;
import pin.PinHelper;

/**
 * Listener for both adapters: the folder adapter reports taps and checkbox toggles, the video
 * adapter reports single-video toggles, and every toggle ends in one SaveMediaTask per affected
 * video.
 */
@SuppressWarnings("all")
public class AppPickerFragment extends Fragment implements FolderListAdapter.FolderListener, VideoListAdapter.VideoSelectionListener {
	/**
	 * Videos for the grid, replaced by a new list on each loadFolderList or loadMediaList call, so
	 * a reference taken earlier keeps the old contents.
	 */
	private ArrayList allMedia = null;
	/**
	 * Library entries found in the saved list, appended to on each loader pass; onDestroy and the
	 * "Seleced" filter branches read it.
	 */
	private ArrayList selectedMedia = null;
	/**
	 * Snapshot of the saved library, taken by loadSavedMedia at the start of each loader pass.
	 */
	private ArrayList savedMedia = null;
	/**
	 * Folder list from the last successful LoadMediaTask; the folder adapter was built over this
	 * list object, filterList searches it and handleBack restores it.
	 */
	private ArrayList fullList = null;
	/**
	 * Entries of the current grid whose path is null or whose file no longer exists;
	 * refreshRunnable offers to remove them.
	 */
	private ArrayList missingMedia = null;
	/**
	 * List shown by the video adapter; refreshRunnable repoints it at allMedia, and
	 * onVideoSelectionChanged scans it to set the folder checkbox.
	 */
	private ArrayList displayedList = null;
	private FolderListAdapter videoAdapter;
	private VideoListAdapter selectionAdapter;
	private PlaybackSession mediaRepository;
	private Runnable showAllRunnable;
	/**
	 * True while one tapped folder's grid is showing, not while a text search is active.
	 */
	private boolean searchMode = false;
	/**
	 * True while the all-videos grid opened by the switch is showing.
	 */
	private boolean showAllActive = false;
	private SwitchCompat showAllSwitch;
	public long lastRowId = -2;
	/**
	 * Folder whose grid is open. Its isSelected is recomputed after each video toggle, and every
	 * LoadMediaTask resets it to null.
	 */
	private MediaInfo currentMedia;
	private CompositeSubscription subscription;
	private VideoDao dbHelper;
	private FragmentDeviceBinding binding;
	private LoadMediaTask loadTask;
	/**
	 * Chosen per API level in onViewCreated; PermissionRationaleDialog also reads it through its
	 * parent.
	 */
	private String storagePermission;
	/**
	 * Set to "All" in onViewCreated. The loaders and refreshRunnable switch to selectedMedia only
	 * when it equals "Seleced".
	 */
	private String filterMode;
	private AlertDialog kpDialog;
	/**
	 * Cleared only when onViewCreated finds the permission missing; until then every onViewCreated
	 * call stays on the permission branch and skips the integration steps.
	 */
	private boolean firstLaunch = true;
	private boolean permissionPromptPending;
	private String currentFolder;
	private String currentTitle;
	private AlertDialog amazonDialog;
	
	/**
	 * The order of steps matters. binding already exists because onCreateView runs first, and the
	 * lists and adapters must exist before any load task posts results to them.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// From API 33, reading videos needs READ_MEDIA_VIDEO; older levels use
		// READ_EXTERNAL_STORAGE.
		if (android.os.Build.VERSION.SDK_INT >= 33) {
			storagePermission = Manifest.permission.READ_MEDIA_VIDEO;
		} else {
			storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
		}
		subscription = new CompositeSubscription();
		mediaRepository = PlaybackSession.getInstance(getActivity());
		filterMode = "All";
		dbHelper = new VideoDao(getActivity());
		// Opened here and closed in onDestroy; saveSelection uses it from SaveMediaTask threads.
		dbHelper.open();
		allMedia = new ArrayList();
		selectedMedia = new ArrayList();
		fullList = new ArrayList();
		displayedList = new ArrayList();

		showAllSwitch = (SwitchCompat) view.findViewById(ResourceIds.showAllSwitch);
		videoAdapter = new FolderListAdapter(fullList, this);
		selectionAdapter = new VideoListAdapter(getActivity(), displayedList, this);

		binding.recyclerFolders.setNestedScrollingEnabled(false);
		binding.recyclerViewAllVideos.setNestedScrollingEnabled(false);

		// When the permission is granted but the library list is null or empty, only InitMediaTask
		// runs, so the folder list is not built on this pass. In every other case LoadMediaTask
		// builds it, even when the permission is missing.
		if (ContextCompat.checkSelfPermission(getActivity(), storagePermission) == PackageManager.PERMISSION_GRANTED
				&& (mediaRepository.getLibraryFiles(getActivity()) == null || mediaRepository.getLibraryFiles(getActivity()).size() < 1)) {
			InitMediaTask installTask = new InitMediaTask();
			installTask.execute(null, null, null);
		} else {
			loadTask = new LoadMediaTask();
			loadTask.execute();
		}
		try {
			if (firstLaunch) {
				if (getActivity().checkSelfPermission(storagePermission) != PackageManager.PERMISSION_GRANTED) {
					firstLaunch = false;
					Utility.stopKidsPlaceService(getActivity());
					PinHelper.prepareForPermissionRequest(this.getActivity());
					if (shouldShowRequestPermissionRationale(storagePermission)) {
						// One restored with a recreated picker is showing already.
						if (getChildFragmentManager().findFragmentByTag("rationale") == null)
							new PermissionRationaleDialog().show(getChildFragmentManager(), "rationale");
					} else {
						// Request code 99 is the one that onRequestPermissionsResult handles and
						// that the rationale dialog also uses.
						requestPermissions(new String[]{storagePermission}, 99);
					}
				}
			} else {
				// permissionPromptPending is set on one pass through the else branch and consumed
				// on the next, so the dialog appears once per pending flag. Showing it skips the
				// integration steps below, but not the search watcher and switch listener.
				if (!PinHelper.isKidsPlaceRunning(getActivity()) && permissionPromptPending) {
					permissionPromptPending = false;
					showKidsPlaceDialog();
				} else {
				// After Cancel in showKidsPlaceDialog sets loading to true, this check skips
				// integration on the next pass, and the statement after it then resets the flag
				// from isKidsPlaceRunning.
				if (!PlaybackSession.isLoading() && Utility.isChildLockEnabled(getActivity()) && !PinHelper.isKidsPlaceRunning(this.getActivity())) {
					Utility.handleKpIntegration(this.getActivity());
				}
				PlaybackSession.setLoading(!PinHelper.isKidsPlaceRunning(this.getActivity()));
				if (!PlaybackSession.isLoading() && Utility.isChildLockEnabled(getActivity()))
					permissionPromptPending = true;
				}
			}
		} catch (Exception e) {
			// If any check above throws, the code falls back to a plain permission request with
			// code 99.
			requestPermissions(new String[]{storagePermission}, 99);
			Utility.logException("onResume::KPUtility.isKidsPlaceRunning", "AppPicker", e);
		}
		// Typing filters the folder list. A non-empty query hides the all-videos row, and clearing
		// the query hides the no-result label as well.
		binding.edtSearchFolder.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterList(s.toString());
				if(s.length() > 0){
					binding.relativeAllVideos.setVisibility(View.GONE);
				} else {
					binding.tvNoResult.setVisibility(View.GONE);
					binding.relativeAllVideos.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Nothing
			}
		});
		// Only checking the switch starts a load; going back out of the all-videos grid is handled
		// by handleBack.
		showAllSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onShowAllChanged(buttonView, isChecked));
	}

	/**
	 * Inflated without a parent, and returned as the root that onViewCreated later receives.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = FragmentDeviceBinding.inflate(inflater);
		return binding.getRoot();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		if (subscription != null) {
			subscription.unsubscribe();
		}
		if (dbHelper != null) {
			// Closed on the serial executor, after save tasks already queued there
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				dbHelper.close();
				dbHelper = null;
			});
		}
		// Icon callbacks are cleared one entry at a time, each inside its own try, so an entry
		// without an icon does not stop the rest. The outer try covers null lists when
		// onViewCreated never ran.
		try {
			int c = allMedia.size();
			for (int i = 0; i < c; i++) {
				try {
					MediaInfo p = (MediaInfo) allMedia.get(i);
					p.icon.setCallback(null);
				} catch (Exception e) {
				}
			}
			c = selectedMedia.size();
			for (int i = 0; i < c; i++) {
				try {
					MediaInfo p = (MediaInfo) selectedMedia.get(i);
					p.icon.setCallback(null);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the press is consumed. A folder grid returns to the full folder list, and
	 * the all-videos grid reloads the folders. Otherwise any running LoadMediaTask is cancelled
	 * and false lets the press go on.
	 */
	public boolean handleBack() {
		if (searchMode) {
			searchMode = false;
			showAllActive = false;
			setListVisible(true);
			binding.recyclerFolders.setAdapter(videoAdapter);
			// Restoring from fullList also drops any search filter left in the folder adapter.
			videoAdapter.updateItems(fullList);
			return true;
		}
		if (showAllActive) {
			showAllActive = false;
			// Unchecking fires onShowAllChanged with false, which does nothing, so the reload
			// below is the only work done.
			showAllSwitch.setChecked(false);
			loadTask = new LoadMediaTask();
			loadTask.execute();
			return true;
		}
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// saveSelection raises this flag, so coming back after changes reloads whichever view is
		// open. loadMediaList runs synchronously here on the main thread.
		if (GlobalDataHolder.pickerNeedsReload) {
			if (searchMode) {
				loadMediaList(true);
			} else {
				loadTask = new LoadMediaTask();
				loadTask.execute();
			}
			GlobalDataHolder.pickerNeedsReload = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Utility.logDebug("onPause", "AppPicker");
		// refreshRunnable records the dialog as displayed before showing it, so a dialog dismissed
		// here is not shown again.
		if (amazonDialog != null && amazonDialog.isShowing()) {
			amazonDialog.dismiss();
			amazonDialog = null;
		}
		Utility.logDebug("onPause::DONE", "AppPicker");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The column count is recomputed from the new width only while a video grid is visible.
		if (searchMode || showAllActive) {
			updateGridLayout();
			selectionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only handle the storage permission request
		if (requestCode == 99) {
			// A granted entry starts a load, or the media-denied dialog if the permission still
			// reads as missing. A denied entry shows the folder-denied dialog instead.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(getActivity(), storagePermission) == PackageManager.PERMISSION_GRANTED) {
						loadTask = new LoadMediaTask();
						loadTask.execute();
					} else {
						Log.e("DEVICEFRAGMENT", "onViewCreated: HERE");
						if (getActivity() != null) {
							getActivity().runOnUiThread(() -> showMediaDeniedDialog());
						}
					}
				} else if (getActivity() != null) {
					getActivity().runOnUiThread(() -> showFolderDeniedDialog());
				}
			}
			// AsyncTask.execute runs tasks one at a time in the order they were started, so
			// InitMediaTask finishes before this extra LoadMediaTask reads the library.
			if (ContextCompat.checkSelfPermission(getActivity(), storagePermission) == PackageManager.PERMISSION_GRANTED) {
				if (mediaRepository.getLibraryFiles(getActivity()) == null || mediaRepository.getLibraryFiles(getActivity()).size() < 1) {
					InitMediaTask installTask = new InitMediaTask();
					installTask.execute(null, null, null);
					loadTask = new LoadMediaTask();
					loadTask.execute();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2296 is checked only from API 30, where
		// Environment.isExternalStorageManager exists.
		if (requestCode == 2296) {
			if (android.os.Build.VERSION.SDK_INT >= 30) {
				if (Environment.isExternalStorageManager()) {
					loadTask = new LoadMediaTask();
					loadTask.execute();
				} else if (getActivity() != null) {
					getActivity().runOnUiThread(() -> showStorageDeniedDialog());
				}
				// Same empty-library initialisation as in onRequestPermissionsResult, but only
				// while firstLaunch is still true.
				if (firstLaunch) {
					if (mediaRepository.getLibraryFiles(getActivity()) == null || mediaRepository.getLibraryFiles(getActivity()).size() < 1) {
						InitMediaTask installTask = new InitMediaTask();
						installTask.execute(null, null, null);
						loadTask = new LoadMediaTask();
						loadTask.execute();
					}

				}
			}
		}
	}

	/**
	 * Matches titles in fullList by case-insensitive substring: the query "mov" keeps "My Movies",
	 * and an empty query keeps every folder. Only the adapter's items change, so fullList stays
	 * whole for the next keystroke.
	 */
	public void filterList(String query) {
		ArrayList filtered = new ArrayList();
		boolean count = false;
		for (MediaInfo p : (ArrayList<MediaInfo>) fullList) {
			if (p.title.toLowerCase().contains(query.toLowerCase())) {
				count = true;
				filtered.add(p);
			}
		}
		videoAdapter.updateItems(filtered);
		if (!count) {
			binding.tvNoResult.setVisibility(View.VISIBLE);
		} else {
			binding.tvNoResult.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs saveSelection on params[0] off the main thread. execute uses AsyncTask's serial
	 * executor, so saves run one after another in start order. The result is the row id, 0 after a
	 * delete, or -1.
	 */
	public class SaveMediaTask extends AsyncTask<MediaInfo, Integer, Long> {
		protected Long saveMediaRow(MediaInfo... info) {
			long result = -1;
			try {
				result = saveSelection(info[0]);
			} catch (Exception e) {
				Utility.logException("StratKidsHomeTask:doInBackground:", "AppPicker", e);
			}
			return result;
		}

		protected void onSaveProgress(Integer... progress) {

		}

		protected void onSaveDone(Long result) {
		}

		@Override
		protected Long doInBackground(MediaInfo... params) {
			return saveMediaRow(params);
		}

		@SuppressWarnings("")
		@Override
		protected void onProgressUpdate(Integer... values) {
			onSaveProgress(values);
		}

		@Override
		protected void onPostExecute(Long result) {
			onSaveDone(result);
		}
	}

	/**
	 * Builds the folder list in the background and shows it on the main thread. On any exception
	 * doInBackground yields null, and the spinner stays visible.
	 */
	public class LoadMediaTask extends AsyncTask<Void, Integer, List> {
		protected List queryMedia(Void... params) {
			try {
				currentMedia = null;
				List mediaFolders = mediaRepository.getLibraryFolders(requireContext());
				// A folder is checked only when every video in it is selected, so a folder with no
				// matching videos stays checked. Each loadFolderList call rereads both the saved
				// list and the library.
				for (MediaInfo folder : (List<MediaInfo>) mediaFolders) {
					folder.isSelected = true;
					ArrayList<MediaInfo> list = loadFolderList(folder.path);
					for (MediaInfo temp : list) {
						if (!temp.isSelected) {
							folder.isSelected = false;
							break;
						}
					}
				}
				return mediaFolders;
			} catch (Exception e) {
				Utility.logException("doInBackground", "AppPicker", e);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			binding.constraintVideosOfFolder.setVisibility(View.INVISIBLE);
			if (!binding.progressBar.isShown()) {
				binding.progressBar.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		protected void showLoadedMedia(List result) {
			super.onPostExecute(result);
			if (result != null) {
				setListVisible(true);
				binding.recyclerFolders.setAdapter(videoAdapter);
				videoAdapter.updateItems((ArrayList) result);
				binding.recyclerFolders.requestFocus();
				if (binding.progressBar.isShown()) {
					binding.progressBar.setVisibility(View.GONE);
				}
				// fullList is replaced only on success, after the adapter has the new items, so it
				// keeps the last good list after a failure.
				fullList.clear();
				fullList.addAll(result);
			}
		}

		@Override
		protected List doInBackground(Void... params) {
			return queryMedia(params);
		}

		@Override
		protected void onPostExecute(List result) {
			showLoadedMedia(result);
		}
	}

	/**
	 * Calls getLibraryFiles on a background thread and discards the list, showing a toast if the
	 * call throws. It returns 1 whether or not the call fails.
	 */
	private class InitMediaTask extends AsyncTask<Void, Integer, Long> {
		protected Long initDatabase(Void... params) {

			try {
				mediaRepository.getLibraryFiles(getActivity());
			} catch (Exception e) {
				Utility.logException("StratInitializationTask:doInBackground:", "AppPicker", e);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), StringResources.error_loading_apps, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			return (long) 1;
		}

		protected void onInitProgress(Integer... progress) {

		}

		protected void onInitDone(Long result) {

		}

		@Override
		protected Long doInBackground(Void... params) {
			return initDatabase(params);
		}

		@SuppressWarnings("")
		@Override
		protected void onProgressUpdate(Integer... values) {
			onInitProgress(values);
		}

		@Override
		protected void onPostExecute(Long result) {
			onInitDone(result);
		}
	}

	/**
	 * Checking saves every video of the folder whose path is not yet in the saved list. Unchecking
	 * marks all of the folder's videos unselected and saves each, which deletes those that have a
	 * row id.
	 */
	private void setFolderSelected(MediaInfo info, boolean isChecked, int id) {
		if (isChecked) {
			info.isSelected = true;
			ArrayList<MediaInfo> updatedList = loadFolderList(info.path);
			for (MediaInfo tempInfo : updatedList) {
				// Skip videos whose path is already in the saved list
				boolean flag = true;
				ArrayList<MediaInfo> currentList = (ArrayList<MediaInfo>) PlaybackSession.getInstance(getActivity()).getMediaList();
				for (MediaInfo current : currentList) {
					if (current.path.equals(tempInfo.path)) {
						flag = false;
						break;
					}
				}
				if (flag) {
					tempInfo.isSelected = true;
					SaveMediaTask task = new SaveMediaTask();
					task.execute(tempInfo, null, null);
				}
			}

		} else {
			info.isSelected = false;
			ArrayList<MediaInfo> updatedList = loadFolderList(info.path);
			for (MediaInfo tempInfo : updatedList) {
				tempInfo.isSelected = false;
				SaveMediaTask task = new SaveMediaTask();
				task.execute(tempInfo, null, null);
			}
		}
	}

	/**
	 * Clearing the search text first runs the watcher with an empty query, which restores the full
	 * folder list behind the grid. currentFolder must be set before loadMediaList, which runs here
	 * on the main thread.
	 */
	@Override
	public void onFolderTapped(MediaInfo folderInfo, int position) {
		binding.edtSearchFolder.getText().clear();
		setListVisible(false);
		searchMode = true;
		currentFolder = folderInfo.path;
		loadMediaList(true);
		currentMedia = folderInfo;
		binding.tvFolderTitle.setText(folderInfo.title);
		currentTitle = folderInfo.title;
	}

	/**
	 * Saves the toggled video, then recomputes the open folder's checkbox from displayedList. When
	 * currentMedia is null, as it is after any LoadMediaTask, only the save happens.
	 */
	@Override
	public void onVideoSelectionChanged(MediaInfo video) {
		new SaveMediaTask().execute(video, null, null);
		if (currentMedia != null) {
			// The folder stays selected only while all of its videos are selected
			currentMedia.isSelected = true;
			boolean allSelected = true;
			for (MediaInfo tmp : (ArrayList<MediaInfo>) displayedList) {
				if (!tmp.isSelected) {
					allSelected = false;
					break;
				}
			}
			if (!allSelected) {
				currentMedia.isSelected = false;
			}
		}
	}

	@Override
	public void onFolderToggled(MediaInfo folderInfo, boolean isChecked,
			int position) {
		setFolderSelected(folderInfo, isChecked, position);
	}

	/**
	 * Returns the library videos whose parent directory equals path exactly:
	 * "/sdcard/Movies/a.mp4" matches "/sdcard/Movies" but not "/sdcard". Entries matched in the
	 * saved list, ignoring case, take the saved title, thumbnail and row id and are marked
	 * selected. It is synchronized with loadMediaList because both rewrite the shared lists.
	 */
	private synchronized ArrayList loadFolderList(String path) {
		try {
			loadSavedMedia();
			allMedia = new ArrayList();
			List libFiles = mediaRepository.getLibraryFiles(getActivity().getApplicationContext());
			if (libFiles != null) {
				int numFrames = libFiles.size();
				if (allMedia == null) {
					allMedia = new ArrayList(numFrames);
				}
				allMedia.clear();
				for (int i = 0; i < numFrames; i++) {
					MediaInfo mediaEntry = (MediaInfo) libFiles.get(i);
					if (savedMedia != null && savedMedia.size() > 0) {
						for (int j = 0; j < savedMedia.size(); j++) {
							MediaInfo temp = (MediaInfo) savedMedia.get(j);
							if (temp.path.equalsIgnoreCase(mediaEntry.path)) {
								mediaEntry.title = temp.title;
								mediaEntry.thumbnailUrl = temp.thumbnailUrl;
								mediaEntry.isSelected = true;
								mediaEntry.rowId = temp.rowId;
								selectedMedia.add(mediaEntry);
							}
						}
					}
					// A path with no '/' makes substring throw; the catch below then ends the scan
					// and keeps the entries gathered so far.
					String pathToCheck = mediaEntry.path.substring(0, mediaEntry.path.lastIndexOf("/"));
					if (path.equals(pathToCheck)) {
						allMedia.add(mediaEntry);
					}
				}
			}
			Thread.sleep(50);
		} catch (Exception e) {
			Utility.logException("getAppsAndSet", "AppPicker", e);
		}
		// missingMedia is rebuilt here as well, but only refreshRunnable reads it, and only
		// loadMediaList posts refreshRunnable.
		missingMedia = new ArrayList();
		ArrayList listToUse = allMedia;
		if (filterMode != null && filterMode.equals("Seleced")) {
			listToUse = selectedMedia;
		}
		if (listToUse != null && listToUse.size() > 0) {
			for (int i = 0; i < listToUse.size(); i++) {
				MediaInfo mediaEntry = (MediaInfo) listToUse.get(i);
				if (mediaEntry.path == null || !(new File(mediaEntry.path).exists())) {
					missingMedia.add(mediaEntry);
					continue;
				}
			}
		}
		return allMedia;
	}

	/**
	 * Runs the same merge as loadFolderList. When isSingleFolder is true it keeps the videos of
	 * currentFolder, otherwise every library video, and then posts refreshRunnable. Called on the
	 * main thread, runOnUiThread runs the refresh at once, before this method returns.
	 */
	private synchronized void loadMediaList(boolean isSingleFolder) {

		try {
			loadSavedMedia();
			allMedia = new ArrayList();
			List libFiles = mediaRepository.getLibraryFiles(getActivity().getApplicationContext());
			if (libFiles != null) {
				int numFrames = libFiles.size();
				if (allMedia == null) {
					allMedia = new ArrayList(numFrames);
				}
				allMedia.clear();
				for (int i = 0; i < numFrames; i++) {
					MediaInfo mediaEntry = (MediaInfo) libFiles.get(i);
					if (savedMedia != null && savedMedia.size() > 0) {
						for (int j = 0; j < savedMedia.size(); j++) {
							MediaInfo temp = (MediaInfo) savedMedia.get(j);
							if (temp.path.equalsIgnoreCase(mediaEntry.path)) {
								mediaEntry.title = temp.title;
								mediaEntry.thumbnailUrl = temp.thumbnailUrl;
								mediaEntry.isSelected = true;
								mediaEntry.rowId = temp.rowId;
								selectedMedia.add(mediaEntry);
							}
						}
					}
					if (isSingleFolder) {
						String pathToCheck = mediaEntry.path.substring(0, mediaEntry.path.lastIndexOf("/"));
						// currentFolder must already be set; onFolderTapped sets it before calling
						// this method.
						if (currentFolder.equals(pathToCheck)) {
							allMedia.add(mediaEntry);
						}
					} else {
						allMedia.add(mediaEntry);
					}
				}
			}
			Thread.sleep(50);
		} catch (Exception e) {
			Utility.logException("getAppsAndSet", "AppPicker", e);
		}
		missingMedia = new ArrayList();
		ArrayList listToUse = allMedia;
		if (filterMode != null && filterMode.equals("Seleced")) {
			listToUse = selectedMedia;
		}
		if (listToUse != null && listToUse.size() > 0) {
			for (int i = 0; i < listToUse.size(); i++) {
				MediaInfo mediaEntry = (MediaInfo) listToUse.get(i);
				if (mediaEntry.path == null || !(new File(mediaEntry.path).exists())) {
					missingMedia.add(mediaEntry);
					continue;
				}
			}
		}

		if (getActivity() != null) {
			getActivity().runOnUiThread(refreshRunnable);
		}
	}

	/**
	 * Shows allMedia in the grid, then offers to deselect missing files. An empty result skips the
	 * adapter update, so the grid keeps its previous items.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				updateGridLayout();
				ArrayList finalList = allMedia;
				if (filterMode != null && filterMode.equals("Seleced")) {
					finalList = selectedMedia;
				}
				displayedList = finalList;
				if (displayedList != null && displayedList.size() > 0) {
					binding.recyclerViewAllVideos.setItemViewCacheSize(displayedList.size());
					binding.recyclerViewAllVideos.setAdapter(selectionAdapter);
					selectionAdapter.updateItems(displayedList);
				}
				try {
					// The displayed flag is set before the dialog is built, so the message appears
					// at most once even if showing it fails.
					if (Utility.storeType == 2 && !Utility.isAmazonPrimeVideoMsgDisplayed(getActivity().getApplicationContext())) {
						Utility.setAmazonPrimeVideoMsgDisplayed(getActivity().getApplicationContext(), true);
						showAmazonPrimeDialog();
					}
				} catch (Exception e) {
					//DO NOTHING
				}
				videoAdapter.notifyDataSetChanged();
				int size = missingMedia.size();
				// With OK, each missing entry is unselected and saved, which deletes its row when
				// it has one; Cancel keeps the entries in the library.
				if (size > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.MyDialogTheme);
					builder.setTitle(android.R.string.dialog_alert_title);
					builder.setMessage(StringResources.device_video_not_available);
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Iterator<MediaInfo> it = missingMedia.iterator();
							while (it.hasNext()) {
								MediaInfo mediaInfo = it.next();
								mediaInfo.isSelected = false;
								new SaveMediaTask().execute(mediaInfo, null, null);
							}
							videoAdapter.notifyDataSetChanged();
						}
					});

					AlertDialog alert = builder.create();
					alert.show();
				}
			} catch (Exception e) {
				//do nothing
			}
			binding.recyclerViewAllVideos.requestFocus();
		}
	};

	/**
	 * Started on a new thread but posts all of its work back to the main thread, so
	 * loadMediaList(false) and its refresh run there. showAllActive is set only after the load
	 * returns.
	 */
	private class ShowAllRunnable implements Runnable {
		@Override
		public void run() {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setListVisible(false);
						loadMediaList(false);
						showAllActive = true;
						binding.tvFolderTitle.setText(getResources().getString(StringResources.all_videos));
					}
				});
			}
		}
	}

	/**
	 * The column count is the window width divided by one thumbnail plus spacing on both sides,
	 * truncated. With a thumbnail value of 100, density 2 and 16 px spacing, a cell is 200 + 32 =
	 * 232 px, and a 1080 px window gives 4.65, so 4 columns.
	 */
	private void updateGridLayout() {
		int mThumbnailWidth = (int) (Integer.parseInt(getActivity().getString(StringResources.preference_video_thumbail_default_value2)) * getActivity().getResources().getDisplayMetrics().density);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Get actual values
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int mNumColumns = (int) ((float) displayMetrics.widthPixels / ((float) mThumbnailWidth + getActivity().getResources().getDimension(R.dimen.grid_spacing) * 2));
		GridLayoutManager layoutManager2 = new GridLayoutManager(getActivity(), mNumColumns);
		binding.recyclerViewAllVideos.setLayoutManager(layoutManager2);
	}

	/**
	 * This dialog and the two after it differ only in which path shows them; each shows the same
	 * message with a single OK button.
	 */
	private void showStorageDeniedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.MyDialogTheme);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(StringResources.media_picker_e_permission);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	private void showMediaDeniedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.MyDialogTheme);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(StringResources.media_picker_e_permission);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	private void showFolderDeniedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), StyleResources.MyDialogTheme);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(StringResources.media_picker_e_permission);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * Static, so the fragment manager can recreate it; it is the picker's child, and reads
	 * storagePermission and requests through its parent fragment.
	 */
	public static class PermissionRationaleDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage(StringResources.home_n_permission_storage);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Request from the picker so its permission result handler receives the answer
					AppPickerFragment picker = (AppPickerFragment) getParentFragment();
					picker.requestPermissions(new String[]{picker.storagePermission}, 99);
				}
			});
			return builder.create();
		}
	}

	/**
	 * The thread only hands the runnable its work, which it passes straight to the main thread.
	 */
	private void onShowAllChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			showAllRunnable = new ShowAllRunnable();
			Thread showAllThread = new Thread(null, showAllRunnable, "MagentoBackground");
			showAllThread.start();
		}
	}

	private void loadSavedMedia() {
		// Called at the start of each loader pass so the saved state merged into library entries
		// is current.
		savedMedia = PlaybackSession.getInstance(getActivity().getApplicationContext()).getMediaListSafe();
	}

	/**
	 * true shows the folder list and hides the video grid; false does the reverse.
	 */
	private void setListVisible(boolean isShowFolder) {
		if (isShowFolder) {
			binding.constraintFolder.setVisibility(View.VISIBLE);
			binding.constraintVideosOfFolder.setVisibility(View.GONE);
		} else {
			binding.constraintVideosOfFolder.setVisibility(View.VISIBLE);
			binding.constraintFolder.setVisibility(View.GONE);
		}

	}

	/**
	 * Replaces any copy still showing. Yes runs the integration. Cancel sets the loading flag,
	 * which makes the next onViewCreated skip integration once.
	 */
	private void showKidsPlaceDialog() {
		try {
			if (kpDialog != null && kpDialog.isShowing()) {
				kpDialog.dismiss();
				kpDialog = null;
			}
			kpDialog = new AlertDialog.Builder(getActivity())
					.setTitle(StringResources.startKPTitle)
					.setMessage(StringResources.startKPMsg)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
								Utility.handleKpIntegration(getActivity());
							} catch (Exception e) {

							}
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
								PlaybackSession.setLoading(true);
							} catch (Exception e) {
								// DO NOTHING
							}
						}
					}).show();

		} catch (Exception e) {
			Utility.logException("evaluateKeyedEvent", "AppPicker", e);
		}
	}

	/**
	 * A selected video is stored as LOCAL under the last saved category, gets a thumbnail from a
	 * video frame if it has none, and takes the insert result as its row id. An unselected video
	 * with a row id is deleted, giving 0 on success. A null video, a failed delete or an exception
	 * returns -1.
	 */
	private long saveSelection(MediaInfo video) {
		long result = -1;
		if (video != null) {
			try {
				if (video.isSelected) {
					video.setMediaType(MediaInfo.MediaType.LOCAL);
					video.categoryId = Utility.getLastSavedCategory(getActivity());
					if (video.thumbnailUrl == null) {
						File file = new File(video.path);
						Bitmap tempBitmap = Utility.getVideoFrameBitmap(file);
						String path = PlaybackSession.getInstance(getActivity()).saveThumbnail(getActivity(), tempBitmap, file.getName());
						video.thumbnailUrl = path;
					}
					result = dbHelper.insertOrUpdateVideo(video.id, video.path, video.title, video.mediaSize, (int) video.duration, video.dateModified, 1, video.getMediaType().ordinal(), video.thumbnailUrl, null,
							video.categoryId);
					video.rowId = result;
					PlaybackSession.getInstance(getActivity()).addMedia(video);
				} else {
					// An unselected video with no row id changes nothing here, yet the reload
					// flags below are still raised.
					if (video.rowId > 0) {
						boolean dbResult = dbHelper.deleteVideo(video.rowId);
						if (dbResult) {
							result = 0;
						}
						PlaybackSession.getInstance(getActivity()).removeFromSaved(video);
					}
				}
				// Both flags are raised by every non-null call that does not throw; onResume reads
				// pickerNeedsReload to reload the open view.
				GlobalDataHolder.libraryUpdated = true;
				GlobalDataHolder.pickerNeedsReload = true;
			} catch (Exception e) {
				Utility.logException("updateDatabase", "AppPicker", e);
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Replaces any earlier copy still showing; onPause dismisses it.
	 */
	protected void showAmazonPrimeDialog() {
		try {
			if (amazonDialog != null && amazonDialog.isShowing()) {
				amazonDialog.dismiss();
				amazonDialog = null;
			}
			amazonDialog = new AlertDialog.Builder(getActivity())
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
					}).show();
		} catch (Exception e) {
			Utility.logException("displayAmazonPrimeVideoMsg", "AppPicker", e);
		}
	}
}
