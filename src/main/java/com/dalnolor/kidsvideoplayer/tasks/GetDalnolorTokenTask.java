/*
 * Runs in the background only to construct a WebHelper, logs any exception from that construction
 * and returns 0, while its cancel, progress and post-execute callbacks do nothing.
 */
package com.dalnolor.kidsvideoplayer.tasks;

import android.os.AsyncTask;

import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.model.WebHelper;

public class GetDalnolorTokenTask extends AsyncTask<Integer, Integer, Integer> {
	private static final String TAG = "SaveToServerTask";
	private WebHelper web;

	public GetDalnolorTokenTask() {		
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Integer result) {
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected Integer doInBackground(Integer... arg0) {
		Utility.logMsg("SaveToServerTask::doInBackground",TAG);
		
		try
		{		
			 
			this.web = new WebHelper();
		}
		catch(Exception e)
		{
			// If logging the first exception itself throws, the logger is called once more with
			// that second exception.
			try {
			    Utility.logErrorMsg("GetDalnolorTokenTask",TAG,e);
			} catch (Exception e1) {
			    Utility.logErrorMsg("GetDalnolorTokenTask",TAG,e1);
			}
		}
		return 0;
	}

}
