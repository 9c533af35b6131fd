package com.dalnolor.kidsvideoplayer;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.util.Log;

import java.io.File;

public class KVPBackupAgent extends BackupAgentHelper {

	// points the file backup helper at the database directory
	@Override
	public File getFilesDir() {
		File file = getDatabasePath("kidsplace_mediaplayer").getParentFile();
		return file;
	}

	/**
	 * Adds the media player database file to the
	 * backup / restore operation.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("**","KVPBackupAgent.onCreate()");
		FileBackupHelper fileBackupHelper;
		fileBackupHelper = new FileBackupHelper(this,
				"kidsplace_mediaplayer");
		addHelper("KVP_DATABASE", fileBackupHelper);
	}
}
