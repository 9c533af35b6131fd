/*
 * Builds the settings screen: an activity hosts a preference fragment whose click handlers export
 * and import the stored preferences as a JSON file, copy the SQLite video database to and from
 * shared storage, open system and web pages, and react to preference changes. The activity's
 * onCreate stores itself as appContext and opens a static VideoDao before adding the fragment, and
 * the fragment reaches both only through the static getters. Picked files come back through
 * onActivityResult, where request code 1 means a settings file and 2 means a database file.
 * Auto-include scans the camera folder and saves new videos through SaveMediaTask, which calls
 * updateDatabase on a background thread.
 */
package com.dalnolor.kidsvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.api.client.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the static context and database handle that the nested fragment and other classes read
 * through the getters below; both are only valid between this activity's onCreate and onDestroy.
 */
public class KidsMPPrefsActivity extends KidsVideoPlayerActivity {

	/**
	 * These strings must match the preference keys in the preferences resource, because the
	 * fragment looks each one up with findPreference and the change listener compares incoming
	 * keys against them.
	 */
	private final static CharSequence exitAppKey = "ExitApp";
	private final static CharSequence changeVolumeKey = "ChangeVolume";
	private final static CharSequence exportSettingsKey = "exportSettings";
	private final static CharSequence importSettingsKey = "importSettings";
	private final static CharSequence deviceSettingKey = "DeviceSetting";
	private final static CharSequence importDatabaseKey = "importDatabase";
	private final static CharSequence exportDatabaseKey = "exportDatabase";
	private final static CharSequence autoIncludeKey="autoIncludeFromGallery";

	static CharSequence getAutoIncludeKey(){
		return autoIncludeKey;
	}

	static CharSequence getChangeVolumeKey(){
		return changeVolumeKey;
	}

	static CharSequence getExitAppKey(){
		return exitAppKey;
	}

	static CharSequence getExportDatabaseKey() {
		return exportDatabaseKey;
	}

	static CharSequence getExportSettingsKey() {
		return exportSettingsKey;
	}

	static CharSequence getImportDatabaseKey() {
		return importDatabaseKey;
	}

	static CharSequence getImportSettingsKey() {
		return importSettingsKey;
	}
    /**
     * Opened in onCreate and closed and set to null in onDestroy, so getDatabase returns null
     * outside that window; importDatabase checks for null before closing and reopening it.
     */
    private static  VideoDao database;
	/**
	 * Holds the activity itself, not the application context, which is why it can back the
	 * AlertDialog builders and the permission checks in the fragment.
	 */
	private static Context appContext;
	static Context getAppContext(){
		return appContext;
	}
	static VideoDao getDatabase() {
		return database;
	}

	/**
	 * Registers itself as the shared-preference listener in onResume and removes itself in
	 * onPause, so onSharedPreferenceChanged fires only while the screen is in the foreground.
	 */
	public static class KidsMPPrefsFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Looked up in onCreate and may be null if the resource has no "childLockEnabled" entry,
		 * so every use checks it first.
		 */
		private CheckBoxPreference childLockPreference;
        /**
         * Static and reset on every fragment creation; both exportDatabase (as source) and
         * importDatabase (as destination) build their File from it.
         */
        private static String dbPath;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            // Set before any click handler can run, because the database export and import need
            // the path.
            dbPath=getContext().getDatabasePath("kidsplace_mediaplayer").getPath();
			// The resource must be inflated first; otherwise every findPreference call below
			// returns null and no handler gets attached.
			addPreferencesFromResource(ExtraResourceIds.preferences);
			Preference changeVolumeBtn = findPreference(changeVolumeKey);
			childLockPreference = (CheckBoxPreference) findPreference("childLockEnabled");

			if (changeVolumeBtn != null) {
				try {
					changeVolumeBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Volume is not changed in the app; the button only opens the system
							// sound settings screen.
							startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
							return true;
						}
					});
				} catch (Exception e) {
					Utility.logException("error launching system preferences", "KidsPlacePrefsActivity", e);
				}
			}

			Preference exportSettingsBtn = findPreference(exportSettingsKey);
			if (exportSettingsBtn != null) {
				try {
					exportSettingsBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Every stored value is written as its toString form, so a boolean
							// becomes "true" and an int 5 becomes "5"; importSettingsFrom reads
							// them back with org.json getters, which convert such strings to the
							// typed value.
							SharedPreferences prefs= getPreferenceScreen().getSharedPreferences();
							Map<String, ?> value=prefs.getAll();
							JSONObject json=new JSONObject();
							for (Map.Entry<String, ?> entry: value.entrySet()) {
								System.out.println(entry.getKey());
								try {
									json.put(entry.getKey().toString(), entry.getValue().toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Below API 30 the write permission must already be granted; if it is
							// not, this click only issues the request (code 101, shared with the
							// database export) and returns without writing, so the file is written
							// on a later click.
							int currentapiVersion = Build.VERSION.SDK_INT;

							if (currentapiVersion < 30) {
								if (getAppContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
								} else {
									writeSettingsFile(json);
								}
							} else {
								// From API 30 no runtime check is made and the file is written
								// directly.
								writeSettingsFile(json);
							}
							return true;
						}
					});
				} catch (Exception e) {
					Utility.logException("error launching export preferences", "KidsPlacePrefsActivity", e);
				}
			}

			Preference importSettings = findPreference(importSettingsKey);
			if (importSettings != null) {
				try {
					importSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Any MIME type is accepted here; whether the picked file is a
							// settings file is decided in onActivityResult under request code 1.
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("*/*"); // intent type to filter application based on your requirement
							startActivityForResult(intent, 1);

							return true;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Preference importDatabase = findPreference(importDatabaseKey);
			if (importSettings != null) {
				try {
					importDatabase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Request code 2 routes the picked file to the database branch of
							// onActivityResult.
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("*/*"); // intent type to filter application based on your requirement
							startActivityForResult(intent, 2);

							return true;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Preference exportDatabase = findPreference(exportDatabaseKey);
			if (importSettings != null) {
				try {
					exportDatabase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Same permission gate and request code as the settings export:
							// without the grant below API 30 the click ends after the request.
							int currentapiVersion = Build.VERSION.SDK_INT;
							if (currentapiVersion < 30) {
								if (getAppContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
									requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
								} else {
									exportVideos();
								}
							} else {
								exportVideos();
							}
						return true;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Preference exitBtn = findPreference(exitAppKey);
			if (exitBtn != null) {
				try {
					exitBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Leaves the settings screen by starting LaunchActivitynew rather than
							// finishing this activity.
							Intent homeReg = new Intent();
							homeReg.setClass(((KidsMPPrefsFragment) KidsMPPrefsFragment.this).getActivity().getApplicationContext(), LaunchActivitynew.class);
							startActivity(homeReg);
							return true;
						}
					});
				} catch (Exception e) {
					Utility.logException("error exiting app", "KidsPlacePrefsActivity", e);
				}
			}

			Preference revokeYouTubeBtn = findPreference("revokeYouTube");
			if (revokeYouTubeBtn != null) {
				try {
					revokeYouTubeBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// Opens the account-permissions web page in a browser so the user can
							// revoke the access granted to the app; no stored token is cleared
							// here.
							Intent homeReg = new Intent(Intent.ACTION_VIEW, Uri.parse("https://myaccount.google.com/permissions"));
							startActivity(homeReg);
							return true;
						}
					});
				} catch (Exception e) {
					Utility.logException("error revoking YouTube", "KidsPlacePrefsActivity", e);
				}
			}
		}
        /**
         * Static pass-through that lets callers outside the fragment reach the private
         * writeSettingsFile.
         */
        static void writeSettingsJson(KidsMPPrefsActivity.KidsMPPrefsFragment kidsMPPrefsFragment, JSONObject json) {
			kidsMPPrefsFragment.writeSettingsFile(json);
		}

		/**
		 * Copies with one transferTo call from position 0 for the source's full size. The nested
		 * finally blocks make sure the destination channel is closed even if closing the source
		 * channel throws.
		 */
		public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
			FileChannel fromChannel = null;
			FileChannel toChannel = null;
			try {
				fromChannel = fromFile.getChannel();
				toChannel = toFile.getChannel();
				fromChannel.transferTo(0, fromChannel.size(), toChannel);
			} finally {
				try {
					if (fromChannel != null) {
						fromChannel.close();
					}
				} finally {
					if (toChannel != null) {
						toChannel.close();
					}
				}
			}
		}

		/**
		 * Copies the database into Documents/KidsVideoPlayerShare under the name
		 * kidsplace_mediaplayer, which is exactly the name the import branch requires, so an
		 * exported file can be picked back. If external storage is not mounted read-write, nothing
		 * happens and no message is shown.
		 */
		private void exportVideos() {
			if(isStorageWritable()) {
				File folder = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "KidsVideoPlayerShare");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				File file = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "KidsVideoPlayerShare/kidsplace_mediaplayer");
				try {
					if (!file.exists())
						file.createNewFile();
					// exportDatabase returns false when no database file exists yet, which gives
					// the "weren't exported" toast; an IOException while opening or copying lands
					// in the catch below with its message.
					if (exportDatabase(file.getPath()))
						Toast.makeText(getContext(), "Videos exported to: "+file.getPath(),Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getContext(), "Videos weren't exported", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "Videos weren't exported: "+e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		/**
		 * Writes the JSON into Documents/KidsVideoPlayerShare/kidsVideoPlayerSettings.json, the
		 * file name the import check looks for. The stream is opened with append set to false, so
		 * each export fully replaces the previous file.
		 */
		private void writeSettingsFile(JSONObject json){

			if(isStorageWritable()) {

				System.out.println("Writeble");
				getAppContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				File folder = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "KidsVideoPlayerShare");
				folder.mkdirs();


				File file = new File(Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "KidsVideoPlayerShare/kidsVideoPlayerSettings.json");
				// A failure to create the file is only logged; the FileOutputStream below then
				// either creates it or throws, and that failure is reported by the second catch.
				try {
					if (!file.exists())
						file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
					try (BufferedOutputStream writer = new BufferedOutputStream( new FileOutputStream(file, false))) {
						// getBytes uses the platform default charset, which is UTF-8 on Android
						// and matches the UTF-8 decoding in importSettingsFrom.
						writer.write(json.toString().getBytes());
						writer.flush();
						System.out.println("File wrote to " + file.getAbsolutePath());
						Toast.makeText(getContext(), "File created: "+file.getAbsolutePath(),Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getContext(), "Settings weren't exported: "+e.getMessage(), Toast.LENGTH_LONG).show();
					}
			}
			else{
				Toast.makeText(getContext(), "Storage is not writable",Toast.LENGTH_SHORT).show();
				System.out.println("Not writable");
			}

		};


		/**
		 * Returns true after copying the file at dbPath into outputFileName, and false without
		 * touching the output when the source database does not exist; stream errors propagate as
		 * IOException.
		 */
		public boolean exportDatabase(String outputFileName) throws IOException //outputFileName with complete path
		{
			System.out.println("dbPath: "+outputFileName);
			File newFile = new File(outputFileName);
			File oldFile=new File(dbPath);
			boolean exists = true;
			//-----copy the db from the data area to the named output file
			if(oldFile.exists()){
				copyFile(new FileInputStream(oldFile), new FileOutputStream(newFile));
				System.out.println("Copied successfully");
			}else{
				System.out.println("New db doesn't exist");
				exists = false;
			}

			return exists;
		}
		/**
		 * Closes the shared VideoDao before overwriting the database file so the open connection
		 * does not keep working on the replaced file, and reopens it in the finally block even if
		 * the copy fails. The output stream truncates the file, so its content becomes exactly the
		 * picked file's bytes. Errors reach the caller only as exceptions; a normal return is
		 * always true.
		 */
		public boolean importDatabase(Uri URI) throws IOException
		{
			System.out.println("dbPath: "+URI);
			File newFile = new File(dbPath);
			VideoDao db = getDatabase();
			if (db != null)
				db.close();
			try (InputStream in = getContext().getContentResolver().openInputStream(URI);
				OutputStream out = new FileOutputStream(newFile)) {
				IOUtils.copy(in, out);
			} finally {
				if (db != null)
					db.open();
			}

return true;
		}

		/**
		 * True only for the MEDIA_MOUNTED state; read-only media (MEDIA_MOUNTED_READ_ONLY) and
		 * every other state give false.
		 */
		public boolean isStorageWritable() {

			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				return true;
			} else {
				return false;
			}
		}


		/**
		 * Handles the file picked for importing settings (request code 1)
		 * or the video database (request code 2).
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// The picked name is cut from the first occurrence of the expected name and must then
			// equal it exactly. For example "kidsVideoPlayerSettings.json" passes,
			// "old_kidsVideoPlayerSettings.json" also passes because the prefix is dropped,
			// "kidsVideoPlayerSettings.json.bak" fails the equality, and "kidsVideoPlayerSettings
			// (1).json" fails the contains check.
			if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			// The picked document arrives as a URI in the result intent.
			Uri uri = null;
			if (data != null) {
				uri = data.getData();
				Log.i("KidsPlacePrefsActivity", "Uri: " + uri.toString());
				String stringUri=getDisplayName(uri);
				if(stringUri.contains("kidsVideoPlayerSettings.json")){
					String substring = stringUri.substring(stringUri.indexOf("kidsVideoPlayerSettings.json"));
					if(substring!=null){
						System.out.println(substring);
							if (!substring.equals("kidsVideoPlayerSettings.json")) {
								Toast.makeText(getContext(), "You picked wrong file!\n" + substring, Toast.LENGTH_SHORT).show();
							}
							else {
								importSettingsFrom(uri);
								// Replacing the fragment rebinds every preference widget, so the
								// screen shows the values just imported.
								reloadPreferenceFragment();
							}
					}
			}else {
					Toast.makeText(getContext(), "You picked wrong file!\n" + stringUri , Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), "No data", Toast.LENGTH_SHORT).show();
			}
		}else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
				// The picked document arrives as a URI in the result intent.
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
					Log.i("KidsPlacePrefsActivity", "Uri: " + uri.toString());
					// Unlike the settings branch, this one matches against the URI text rather
					// than the display name, so it passes only when the provider's URI ends with
					// "kidsplace_mediaplayer"; a URI that carries an opaque document id is
					// rejected.
					if(uri.toString().contains("kidsplace_mediaplayer")){
						String substring = uri.toString().substring(uri.toString().indexOf("kidsplace_mediaplayer"));

						System.out.println(substring);

							if (!substring.equals("kidsplace_mediaplayer")) {
								Toast.makeText(getContext(), "You picked wrong file!\n" + substring, Toast.LENGTH_LONG).show();
							}
							else {
								try {
									importDatabase(uri);
									// Reloads the in-memory playback list so it matches the newly
									// copied database.
									PlaybackSession.getInstance(getActivity()).reloadEntries();
									Toast.makeText(getContext(), "Database is imported", Toast.LENGTH_SHORT).show();


								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getContext(), "Database wasn't imported: "+ e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
					}
					else {
						Toast.makeText(getContext(), "You picked wrong file!" , Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(getContext(), "No data", Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * Asks the content resolver for OpenableColumns.DISPLAY_NAME. If the cursor is null or
		 * empty, the name is null, or the query throws, it falls back to the URI string, so it
		 * never returns null.
		 */
		private String getDisplayName(Uri uri) {
			try (Cursor c = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
				if (c != null && c.moveToFirst() && c.getString(0) != null)
					return c.getString(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return uri.toString();
		}

				/**
				 * Reads the whole stream into memory, decodes it as UTF-8 and parses one JSON
				 * object. A fixed list of known keys is then copied into the preferences, each in
				 * its own try, so a missing or wrongly typed key is skipped while the others still
				 * apply. Keys absent from the file keep their current values, and keys not in the
				 * list are ignored.
				 */
				private void importSettingsFrom(Uri uri) {

					if (uri.getPath() != null) {
						try {
							InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							IOUtils.copy(inputStream, bytes);
							byte[] buffer = bytes.toByteArray();
							inputStream.close();
							String jsonString = new String(buffer, "UTF-8");
							JSONObject json = new JSONObject(jsonString);
							System.out.println(json.names());
							// For an empty object names() returns null, so the loop throws; the
							// outer catch then shows the exception message and no preference is
							// written.
							JSONArray jsonArray = json.names();
							for(int i=0;i<jsonArray.length();i++){
								System.out.println(jsonArray.get(i));
							}
							String string;
							SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
							try {
								// Values are written with the same types the rest of the app reads
								// them with: getString, getBoolean, getLong or getInt, each
								// matching the key's use elsewhere.
								string = json.getString("youTubePlayback");
								editor.putString("youTubePlayback", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putBoolean("showTextOnVideos", json.getBoolean("showTextOnVideos"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putBoolean("starVideoFromBeginning", json.getBoolean("starVideoFromBeginning"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								string = json.getString("onVideoStop");
								editor.putString("onVideoStop", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}

							try {
								string = json.getString("youTubeAccessToken");
								editor.putString("youTubeAccessToken", string);
							}
							catch (Exception e){
								System.out.println("No this value");
							}
							try {
								string = json.getString("thumbValue2");
								editor.putString("thumbValue2", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								string = json.getString("mediaSortValue");
								editor.putString("mediaSortValue", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}



							try {
								editor.putBoolean("lockHomeBackBtn", json.getBoolean("lockHomeBackBtn"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putBoolean("youTubeSearchEnabled", json.getBoolean("youTubeSearchEnabled"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}

							try {
								editor.putBoolean("lockBackBtn", json.getBoolean("lockBackBtn"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								// The exported string form of the long parses back through
								// getLong; a non-numeric value throws JSONException and only this
								// key is skipped.
								editor.putLong("installDateValue", json.getLong("installDateValue"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}


							try {
								string = json.getString("orgAppVersion");
								editor.putString("orgAppVersion", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}

							try {
								editor.putBoolean("hideVideoController", json.getBoolean("hideVideoController"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putBoolean("keepHomeScreenOn", json.getBoolean("keepHomeScreenOn"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putInt("lastVideoId", json.getInt("lastVideoId"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putBoolean("childLockEnabled", json.getBoolean("childLockEnabled"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								string = json.getString("wallpaperUri");
								editor.putString("wallpaperUri", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								string = json.getString("PREFS_VERSION_KEY");
								editor.putString("PREFS_VERSION_KEY", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putBoolean("rate_dontshowagain", json.getBoolean("rate_dontshowagain"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putBoolean("firstTimeValue", json.getBoolean("firstTimeValue"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}

							try {
								editor.putBoolean("displayWallPaper", json.getBoolean("displayWallPaper"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putInt("usageCounter", json.getInt("usageCounter"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								string = json.getString("keyCategoryMode");
								editor.putString("keyCategoryMode", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}

							try {
								editor.putBoolean("allowKidsToCategorize", json.getBoolean("allowKidsToCategorize"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								string = json.getString("keyMediaFoldersInclude");
								editor.putString("keyMediaFoldersInclude", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								string = json.getString("appVersion");
								editor.putString("appVersion", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							try {
								editor.putInt("acra.lastVersionNr", json.getInt("acra.lastVersionNr"));
							}
							catch (JSONException e){
								System.out.println("No this value");
							}

							try {
								string = json.getString("keyLastCategoryMode");
								editor.putString("keyLastCategoryMode", string);
							}
							catch (JSONException e){
								System.out.println("No this value");
							}
							// apply already updates the in-memory values, and commit then writes
							// them to disk synchronously before the toast and the fragment reload.
							editor.apply();
							editor.commit();
							Toast.makeText(getContext(), "Settings imported successfully", Toast.LENGTH_SHORT).show();


						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getContext(), "Error while parsing file path", Toast.LENGTH_SHORT).show();
					}

		}
		/**
		 * Swaps in a fresh fragment in the ResourceIds.content container, the same container the
		 * activity fills in onCreate.
		 */
		private void reloadPreferenceFragment() {
			getParentFragmentManager().beginTransaction().replace(ResourceIds.content, new KidsMPPrefsFragment()).commit();
		}
		@Override
		public void onResume() {
			super.onResume();
			// Paired with the unregister in onPause so the listener is never left attached to the
			// preferences after the screen is hidden.
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			//need to disable childLock if KidsPlace is removed
			boolean isInstalled = Utility.isKidsPlaceInstalled(getAppContext());
			// setChecked(false) stores the new value, so the listener registered just above
			// receives a "childLockEnabled" change; with the box unchecked that branch does
			// nothing.
			if(!isInstalled && childLockPreference!=null){
				childLockPreference.setChecked(false);
			}
		}
		@Override
		public void onPause() {
			getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

			/**
			 * Runs on a SaveMediaTask background thread. A selected item is inserted or updated
			 * with source value 1 and a fixed -2L last argument, added to PlaybackSession, and its
			 * new row id is returned. An unselected item with a positive rowId is deleted and
			 * removed from the saved list, returning 0 on success or -1 on failure. A null item,
			 * an unselected item with rowId 0 or less, or any exception gives -1.
			 */
			private long updateDatabase(MediaInfo mi) {
			long ret = -1;
			if (mi!=null){

				try {

					if(mi.isSelected){

						mi.rowId = getDatabase().insertOrUpdateVideo(mi.id, mi.path,
								mi.title, mi.mediaSize, (int) mi.duration, mi.dateModified, 1, mi.getMediaType().ordinal(), mi.thumbnailUrl,
								null, -2L);
						PlaybackSession.getInstance(getAppContext()).addMedia(mi);
						ret = mi.rowId;

					}
					else if (mi.rowId>0){
						boolean result= getDatabase().deleteVideo(mi.rowId);

						PlaybackSession.getInstance(getAppContext()).removeFromSaved(mi);
						ret = result ? 0 : -1;
					}
				}catch(Exception e){
					Utility.logException("updateDatabase", "KidsPlacePrefsActivity", e);
				}
			}
				return ret;
			}


		/**
		 * Handles one MediaInfo per execution; execute(MI, null, null) passes extra nulls that
		 * doInBackground never reads because it uses only x[0]. The returned row id is not used
		 * after completion.
		 */
		private class SaveMediaTask
				extends AsyncTask<MediaInfo, Integer, Long> {


			@Override
			protected Long doInBackground(MediaInfo... x) {
				long ret = -1;
				try {
					ret = saveMediaInfo(KidsMPPrefsFragment.this, x[0]);
				} catch (Exception e) {
					Utility.logException("StratKidsHomeTask:doInBackground:", "KidsPlacePrefsActivity", e);
				}
				return ret;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {

			}


			@Override
			protected void onPostExecute(Long result) {

				long newRowId=result.longValue();
			}
		}



		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// When the box is checked and the companion app reported by
			// Utility.isKidsPlaceInstalled is present, the loading flag is cleared and the
			// integration is handed to Utility. Otherwise a dialog offers a store link, and Cancel
			// unchecks the box, which re-enters this listener with the box unchecked and does
			// nothing more.
			if (key.equals("childLockEnabled")) {

					if(childLockPreference!=null && childLockPreference.isChecked()) {
						// child lock works through Kids Place; offer to install it when missing
						boolean isInstalled = Utility.isKidsPlaceInstalled(getActivity());
						if (isInstalled) {
							PlaybackSession.setLoading(false);
							Utility.handleKpIntegration(getActivity());

						} else {
							// appContext is the activity, which is what lets this builder show a
							// window.
							AlertDialog.Builder dialog = new AlertDialog.Builder(getAppContext());
							dialog.setTitle(getString(StringResources.download_kp));
							dialog.setMessage(getString(StringResources.KVP_welcomeMsg));


							dialog.setPositiveButton(StringResources.install,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//Intent to open Kp in app store
											Intent kpIntent = (new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getStoreLink(Utility.kidsPlacePackage, true).toString() + "&" + Utility.getUtmParams("kp_launcher_tab"))));
											getAppContext().startActivity(kpIntent);
										}
									});

							dialog.setNegativeButton(getString(StringResources.cancelBtn),
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int which) {
											getChildLockPreference(KidsMPPrefsFragment.this).setChecked(false);
											dialog.dismiss();

										}
									});
							dialog.show();
						}
					}
				} else if (key.equals("youTubePlayback")) {
						// Value "1" shows a warning whose Cancel switches the mode to "2" and
						// updates the ListPreference to match. Committing "2" fires this listener
						// again, but "2" does not equal "1", so no second dialog appears.
						String pref = sharedPreferences.getString(key, "1");
					if (pref.equals("1")) {
						DialogInterface.OnClickListener listen = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_NEGATIVE) {
									sharedPreferences.edit().putString("youTubePlayback", "2").commit();
									ListPreference prefernce = (ListPreference) findPreference("youTubePlayback");
									prefernce.setValue("2");
								}
							}
						};

						AlertDialog.Builder dialog = new AlertDialog.Builder(getAppContext());
						dialog.setIcon(android.R.drawable.ic_dialog_alert);
						dialog.setTitle(android.R.string.dialog_alert_title);
						dialog.setMessage(StringResources.youtube_external);
						dialog.setPositiveButton(android.R.string.ok, listen);
						dialog.setNegativeButton(android.R.string.cancel, listen);
						dialog.show();
					}
				}else if(key.equals(autoIncludeKey)){
					CheckBoxPreference autoIncludePreference=(CheckBoxPreference) findPreference(autoIncludeKey);
					VideoDao videoDao =getDatabase();
					// The row count is read once and used to number newly found videos.
					Cursor cursorA= videoDao.getAllVideosCursor();
					int maxID=cursorA.getCount();
					cursorA.close();
					if(autoIncludePreference!=null){
						if(autoIncludePreference.isChecked()){
							// Videos from the camera folder are compared with saved media by path,
							// so a file already saved by any route is not added again.
							ArrayList<MediaInfo> currentVideos=PlaybackSession.getInstance(getActivity()).loadAllMedia(getAppContext());
							ArrayList<MediaInfo> videos=PlaybackSession.getInstance(getActivity()).scanCameraFolder(getContext());
							Log.e("CHECKVIDEO","onSharedPreferenceChanged: check video--->"+videos);
							if(videos!=null && videos.isEmpty()==false){
								for(MediaInfo MI: videos){
									boolean found=false;
									for(MediaInfo temp:currentVideos){
										if(temp.path.equals(MI.path)){
											found=true;
											break;
										}
									}
									if(!found){
										// With 5 existing rows the new videos get 6, 7 and so on,
										// then updateDatabase replaces rowId with the id
										// insertOrUpdateVideo returns. A dateModified of -1 marks
										// a video as auto-included, and unchecking the option
										// relies on that mark.
										MI.rowId=++maxID;
										MI.isSelected=true;
										MI.dateModified=-1;
										SaveMediaTask saveTask= new SaveMediaTask();
										saveTask.execute(MI,null,null);
									}
								}
							}
						}
						else{
							// Turning the option off deselects and deletes only items carrying the
							// -1 mark, so videos the user added by hand stay.
							ArrayList<MediaInfo>currentVideos=PlaybackSession.getInstance(getActivity()).loadAllMedia(getAppContext());
							if(currentVideos!=null && currentVideos.isEmpty()==false){
								for(MediaInfo MI:currentVideos){
								if(MI.dateModified==-1){
									MI.isSelected=false;
									SaveMediaTask saveTask= new SaveMediaTask();
									saveTask.execute(MI,null,null);
								}
								}
							}
						}
					}
				}
		}


		/**
		 * Static accessors expose private fragment members to nested and outside callers, such as
		 * the dialog listener and SaveMediaTask.
		 */
		static CheckBoxPreference getChildLockPreference(KidsMPPrefsActivity.KidsMPPrefsFragment kidsMPPrefsFragment) {
			return kidsMPPrefsFragment.childLockPreference;
		}

		static long saveMediaInfo(KidsMPPrefsActivity.KidsMPPrefsFragment kidsMPPrefsFragment, MediaInfo mi) {
			return kidsMPPrefsFragment.updateDatabase(mi);
		}

		static void runExportVideos(KidsMPPrefsActivity.KidsMPPrefsFragment fragment) {
			fragment.exportVideos();
		}
	}

	// LifeCycle methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // appContext and database must be set before the fragment is added, because the fragment's
        // onCreate, click handlers and listeners read both through the static getters.
        super.onCreate(savedInstanceState);
        appContext=this;
        database=new VideoDao(this);
        database.open();

		setContentView(LayoutIds.kids_mp_prefs);
		com.dalnolor.kidsvideoplayer.WindowHelper.applyInsets(this, ResourceIds.content_root);
		getSupportFragmentManager().beginTransaction().replace(ResourceIds.content, new KidsMPPrefsFragment()).commit();
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();

        // After this, getDatabase returns null until another instance of the activity is created.
        if(database!=null){
            database.close();
           database=null;
           }
        }

}
