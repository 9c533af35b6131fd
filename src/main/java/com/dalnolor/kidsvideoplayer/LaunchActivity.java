/*
 * Acts as the app's entry screen and decides, on each resume, whether to start onboarding, forward
 * to Home, show an exit message or finish. onCreate records the start time, schedules metadata
 * work, reads the "mode" extra, resets the shared PlaybackSession and starts a background category
 * fetch. Onboarding (request 8819) and Home (request 998) report back through onActivityResult,
 * which sets flags that the next onResume reads before choosing what to do. The static flags
 * instanceExists and hardExitRequested are shared by all instances in the process and are cleared
 * in onDestroy.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolor.kidsvideoplayer.onboarding.OnboardingActivity;
import com.dalnolor.kidsvideoplayer.youtube.MetaDataWorker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {

	/**
	 * Static, so it outlives a single instance: the first onCreate sets it and onDestroy clears
	 * it. It is only read to choose a log message.
	 */
	private static boolean instanceExists = false;
	/**
	 * Filled from the "mode" extra in onCreate and onNewIntent; the value "EXIT" in any case makes
	 * onResume show the exit message instead of starting Home. It is null when extras exist but
	 * carry no "mode" key, and onResume treats null like a normal launch.
	 */
	private String launchMode = "LAUNCH";
	/**
	 * Set when Home returns RESULT_EXIT; the next onResume finishes the activity and clears it,
	 * and onDestroy also clears it so a later launch starts normally.
	 */
	private static boolean hardExitRequested = false;
	/**
	 * Set when onboarding returns OK, so the following onResume leaves starting Home to
	 * continueAfterOnboarding.
	 */
	private boolean onboardingJustCompleted = false;
	/**
	 * The timestamp suffix keeps log lines from separate instances apart; onCreate computes it
	 * again.
	 */
	private String logTag = "LaunchActivity" + System.currentTimeMillis();
	private PlaybackSession settings;
	private Utility utility;

	/**
	 * A zero delay still defers proceedToHome to a later message-loop pass, so Home starts after
	 * onActivityResult and the resume that follows have returned, not from inside the result
	 * callback.
	 */
	private void continueAfterOnboarding() {
		new Handler().postDelayed(this::proceedToHome, 0);
	}

	private void proceedToHome() {
		openKidsHome();
	}

	/**
	 * Called from onCreate, from onResume and after first-run setup; each call replaces the click
	 * listener on both views, so repeated calls leave one handler per view. A view that is not
	 * found is logged and skipped, and any exception is logged rather than thrown.
	 */
	private void setupPrivacyPolicyListeners() {
		try {
			TextView privacyPolicyTextView = (TextView) findViewById(ResourceIds.textViewPrivacyPolicy);
			if (privacyPolicyTextView != null) {
				privacyPolicyTextView.setClickable(true);
				privacyPolicyTextView.setFocusable(true);
				privacyPolicyTextView.setFocusableInTouchMode(true);
				privacyPolicyTextView.setOnClickListener(null);
				privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.logDebug("Privacy policy TextView clicked",
								logTag);
						onPrivacyPolicyClick(v);
					}
				});
				Utility.logDebug(
						"Privacy policy TextView listener set up - clickable: "
								+ privacyPolicyTextView.isClickable(), logTag);
			} else {
				Utility.logDebug("Privacy policy TextView not found", logTag);
			}

			TextView youTubePrivacyPolicyTextView = (TextView) findViewById(ResourceIds.textViewYouTubePrivacyPolicy);
			if (youTubePrivacyPolicyTextView != null) {
				youTubePrivacyPolicyTextView.setClickable(true);
				youTubePrivacyPolicyTextView.setFocusable(true);
				youTubePrivacyPolicyTextView.setFocusableInTouchMode(true);
				youTubePrivacyPolicyTextView.setOnClickListener(null);
				youTubePrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.logDebug("YouTube privacy policy TextView clicked", logTag);
						onYouTubePrivacyPolicyClick(v);
					}
				});
				Utility.logDebug("YouTube privacy policy TextView listener set up - clickable: " + 
					youTubePrivacyPolicyTextView.isClickable(), logTag);
			} else {
				Utility.logDebug("YouTube privacy policy TextView not found", logTag);
			}
		} catch (Exception ex) {
			Utility.logException("setupPrivacyPolicyClickListeners", logTag, ex);
		}
	}

	public void onPrivacyPolicyClick(View v) {
		try {
			Intent intent = new Intent(this, PrivacyPolicyActivity.class);
			startActivity(intent);
		} catch (Exception ex) {
			Utility.logException("onPrivacyPolicyClick", logTag, ex);
		}
	}

	/**
	 * Opens the same in-app PrivacyPolicyActivity, but passes the YouTube policy URL from string
	 * resources as the intent data; if that fails it shows a short toast as well as logging.
	 */
	public void onYouTubePrivacyPolicyClick(View v) {
		try {
			String url = getString(StringResources.AboutPrivacyPolicyUrlYT);
			Intent intent = new Intent(this, PrivacyPolicyActivity.class);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception ex) {
			Utility.logException("onYouTubePrivacyPolicyClick", logTag, ex);
			Toast.makeText(this, "Error opening link.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On first run this shows the child-lock layout with tips, hides the loading layout and starts
	 * OnboardingActivity for result 8819. Otherwise it shows the loading layout, shows a toast and
	 * goes straight to Home.
	 */
	private void showEulaOrStart() {
		Utility.logDebug("init", logTag);
		LinearLayout linearLayout = (LinearLayout) findViewById(ResourceIds.loadingLayout);
		RelativeLayout childLockLayout = (RelativeLayout) findViewById(ResourceIds.childLockLayout);
		if (Utility.isFirstTime(getApplicationContext())) {
			// display what this app is about - onboarding experience
			childLockLayout.setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(ResourceIds.textViewChildLock);
			textView.setText(StringResources.firstTimeTips);
			linearLayout.setVisibility(View.INVISIBLE);
			// post runs the wiring after the current UI pass, once the layout that was just made
			// visible has been laid out.
			childLockLayout.post(() -> setupPrivacyPolicyListeners());
			Intent intent = new Intent(this, OnboardingActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 8819);
		} else {
			// Go to Kids home screen
			linearLayout.setVisibility(View.VISIBLE);
			childLockLayout.setVisibility(View.INVISIBLE);
			Toast.makeText(getApplicationContext(),
					StringResources.starting_kidsHome, Toast.LENGTH_SHORT)
					.show();
			openKidsHome();
		}
	}

	/**
	 * Copies the launching intent's data, action and extras onto the Home intent so anything this
	 * activity was started with reaches Home. Request code 998 lets onActivityResult see Home's
	 * exit result.
	 */
	private void openKidsHome() {
		try {
			Intent intent = new Intent(getApplicationContext(), Home.class);
			if (getIntent().getData() != null) {
				intent.setData(getIntent().getData());
			}
			if (getIntent().getAction() != null) {
				intent.setAction(getIntent().getAction());
			}
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
			startActivityForResult(intent, 998);
		} catch (Exception ex) {
			Utility.logException("showKidsHome", logTag, ex);
		}
	}

	/**
	 * Both buttons clear the first-time setting before starting Home; only btnEnableChildLock also
	 * turns the child-lock setting on. A view that is not a Button throws ClassCastException,
	 * which is caught and logged.
	 */
	public void btnClickHandler(View v) {
		try {
			Button btn = (Button) v;
			if (btn != null) {
				Utility.setFirstTimeSetting(getApplicationContext(), false);
				if (btn.getId() == ResourceIds.btnEnableChildLock) {
					Utility.setChildLockSetting(getApplicationContext(), true);
					openKidsHome();
					Utility.trackPage("/ChildLockEnabledMode",
							getApplicationContext());
				}
				if (btn.getId() == ResourceIds.btnStandAlone) {
					openKidsHome();
					Utility.trackPage("/StandAloneMode", getApplicationContext());
				}
			}
		} catch (Exception ex) {
			Utility.logException("btnClickHandler", logTag, ex);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utility.logDebug("onActivityResult", logTag);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// For any result other than RESULT_EXIT, hardExitRequested stays false, so the next
		// onResume runs its normal path again.
		case 998:
			// Home signals a hard exit with result code 999
			if (resultCode == Home.RESULT_EXIT) {
				hardExitRequested = true;
				Utility.logDebug("onActivityResult::hardExit", logTag);
				finish();
			}
			break;
		case 8819:
			// The flag stops the next onResume from also calling showEulaOrStart, which would
			// start Home a second time alongside continueAfterOnboarding. Any other result, such
			// as the user backing out, closes this activity and those below it in the task through
			// finishAffinity.
			if (resultCode == RESULT_OK) {
				onboardingJustCompleted = true;
				continueAfterOnboarding();
			} else {
				finishAffinity();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utility.logDebug("onConfigurationChanged", logTag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logTag = "LaunchActivity" + System.currentTimeMillis();
		Utility.logDebug("onCreate", logTag);
		settings = PlaybackSession.getInstance(getApplicationContext());
		// This check only picks a log message and does not stop a second instance from starting.
		if (instanceExists) {
			Utility.logDebug("onCreate:Instance already exist.", logTag);
		} else {
			Utility.logDebug("onCreate:First instance.", logTag);
			instanceExists = true;
		}
		utility = Utility.getInstance();
		setContentView(LayoutIds.launch);
		WindowHelper.applyInsets(this, ResourceIds.childLockLayout);
		setupPrivacyPolicyListeners();
		try {
			// The return value is discarded; the try keeps an exception here from stopping the
			// rest of onCreate.
			Utility.isFirstTime(getApplicationContext());
		} catch (Exception ex) {
			Utility.logException("onCreate::Eula/shortcut:", logTag, ex);
		}
		Utility.setLastStartTime(getApplicationContext());
		MetaDataWorker.scheduleWork(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			launchMode = bundle.getString("mode");
		} else {
			launchMode = "LAUNCH";
		}
		// Resets the shared session for a fresh launch: playback disabled, the current
		// screenLayout bits stored, loading cleared.
		settings.setEnabled(false);
		Configuration config = getResources().getConfiguration();
		if (config != null) {
			settings.setPosition(config.screenLayout);
		}
		PlaybackSession.setLoading(false);
		// The Activity is passed as the Context, and the task only uses getApplicationContext()
		// from it.
		new CategoryListGetterTask(this).execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instanceExists = false;
		Utility.logDebug("onDestory:Finishing", logTag);
		hardExitRequested = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			launchMode = bundle.getString("mode");
		} else {
			launchMode = "LAUNCH";
		}
		Utility.logDebug("onNewIntent", logTag);
	}

	@Override
	public void onPause() {
		// Hides the exit message so it does not remain visible when the user comes back; any
		// failure here is ignored.
		Utility.logDebug("onPause", logTag);
		super.onPause();
		try {
			View exitView = findViewById(ResourceIds.textViewExit);
			if (exitView != null)
				exitView.setVisibility(View.INVISIBLE);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onResume() {
		Utility.logDebug("onResume", logTag);
		super.onResume();
		Utility.logDebug("onResume::hardExit: " + hardExitRequested, logTag);
		// Runs after onActivityResult when returning from Home or onboarding, so the flags set
		// there are already current.
		if (hardExitRequested == false) {
			View v = findViewById(ResourceIds.loadingLayout);
			if (v != null)
				v.setVisibility(View.VISIBLE);
			if (launchMode != null && launchMode.equalsIgnoreCase("EXIT") == true) {
				try {
					RelativeLayout childlockLayout = (RelativeLayout) findViewById(ResourceIds.childLockLayout);
					// Clearing launchMode makes the exit screen appear on this resume only; a
					// later resume goes on to showEulaOrStart.
					launchMode = null;
					findViewById(ResourceIds.textViewExit).setVisibility(View.VISIBLE);
					v.setVisibility(View.INVISIBLE);
					childlockLayout.setVisibility(View.INVISIBLE);
				} catch (Exception ex) {
					Utility.logException("onResume::Exit:", logTag, ex);
				}
			} else if (onboardingJustCompleted) {
				onboardingJustCompleted = false;
			} else {
				showEulaOrStart();
			}
			
        // Rewires the privacy links whenever the child-lock layout ended up visible after the
        // branch above.
        RelativeLayout childLockLayout = (RelativeLayout) findViewById(ResourceIds.childLockLayout);
        if (childLockLayout != null && childLockLayout.getVisibility() == View.VISIBLE) {
            childLockLayout.post(() -> setupPrivacyPolicyListeners());
        }
		} else {
			// The flag is cleared before finishing so a new instance does not exit at once.
			hardExitRequested = false;
			finish();
		}
	}

	/**
	 * Runs off the main thread: it issues a GET to a fixed URL, parses a 200 response as JSON into
	 * categories and stores them in PlaybackSession. On any failure it stores the bundled English
	 * list instead. The task is static, so it holds only the Context it was given.
	 */
	private static class CategoryListGetterTask extends AsyncTask<Void, Void, ArrayList> {
		private static final String LOG_TAG = "LaunchActivity$e";

		private final Context context;

		CategoryListGetterTask(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			return fetchCategories(params);
		}

		protected ArrayList fetchCategories(Void... params) {
			ArrayList fetchedCategories = null;
			HttpURLConnection categoryListConnection = null;
			InputStream inputStream = null;
			try {
				URL categoryListURL = new URL(
						"https://accounts.google.com/o/oauth2/token");
				categoryListConnection = (HttpURLConnection) categoryListURL
						.openConnection();
				// getResponseCode sends the request. Only HTTP 200 is read; any other status, an
				// IOException or a malformed URL leaves the result null, which leads to the
				// fallback list.
				int statusCode = categoryListConnection.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					inputStream = categoryListConnection
							.getInputStream();
					if (inputStream != null) {
						BufferedReader responseReader = new BufferedReader(
								new InputStreamReader(inputStream));
						StringBuffer responseBuff = new StringBuffer();
						String line;
						line = responseReader.readLine();
						responseBuff.append("" + line + "\n");

						// Reading stops early if the task is cancelled, and the partial body that
						// results may then fail to parse.
						while ((line = responseReader.readLine()) != null
								&& !isCancelled()) {
							responseBuff.append(line + "\n");
						}

						responseReader.close();
						inputStream.close();
						String responseJson = responseBuff.toString();
						Utility.logDebug("responseJson: " + responseJson,
								LOG_TAG);
						try {
							JSONObject responseObject = new JSONObject(
									responseJson);
							fetchedCategories = Utility
									.parseCategories(responseObject);
						} catch (JSONException ex) {
							// A parse failure leaves fetchedCategories null, so handleCategories
							// falls back to the bundled list.
							ex.printStackTrace();
						}
					} else {
						Utility.logDebug("CategoryListGetterTask stream is null",
								LOG_TAG);
					}
				} else {
					Utility.logDebug("CategoryListGetterTask status not success: "
							+ statusCode, LOG_TAG);
				}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
				Utility.logDebug("CategoryListGetterTask got exception", LOG_TAG);
			} catch (IOException ex) {
				ex.printStackTrace();
				Utility.logDebug("CategoryListGetterTask got exception", LOG_TAG);
			} finally {
				// The stream may already be closed above; closing it again here covers exceptions
				// thrown before that explicit close.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ex) {
					}
				}
				if (categoryListConnection != null) {
					categoryListConnection.disconnect();
				}
			}
			return fetchedCategories;
		}

		@Override
		protected void onPostExecute(ArrayList fetchedCategories) {
			handleCategories(fetchedCategories);
		}

		protected void handleCategories(
				ArrayList fetchedCategories) {
			super.onPostExecute(fetchedCategories);
			// A null result or an empty list both load the bundled "en" categories, so the session
			// is always given a list after the task finishes.
			if (fetchedCategories == null || fetchedCategories.size() <= 0) {
				// Fall back to the bundled English category list
				PlaybackSession
						.getInstance(context.getApplicationContext())
						.setCategoryItems(
								Utility.loadCategories("en",
										context.getApplicationContext()));
			} else {
				PlaybackSession.getInstance(context.getApplicationContext())
						.setCategoryItems(fetchedCategories);
			}
		}
	}
}
