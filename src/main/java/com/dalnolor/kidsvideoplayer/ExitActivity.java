/*
 * Activity that only performs the base Activity creation and sets no content view of its own.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
		
	}
