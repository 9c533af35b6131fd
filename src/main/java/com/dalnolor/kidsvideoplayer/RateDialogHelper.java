/*
 * Decides on each launch whether to ask the user to rate the app, and shows the rating dialog with
 * three choices. The counters and flags it uses are kept in the default shared preferences.
 * shouldShowRate is the entry point: it counts launches, either since first launch or since a
 * remind-later choice. Once both a launch count and a five-day delay are reached, it calls
 * showRateDialog with its own editor. Each dialog button records its choice through the mark and
 * reset helpers, which edit the preference keys and commit at once. A set rate_dontshowagain flag
 * stops all later counting.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import pin.PinHelper;

public abstract class RateDialogHelper {
	/**
	 * Set by showRateDialog before the dialog is built and read back by the rate button's click
	 * handler to build the view intent.
	 */
	private static String ratingUrl;

	static String getRatingUrl() {
		return ratingUrl;
	}

	static void markNoThanks(Editor editor) {
		applyNoThanks(editor);
	}

	static void markRated(Editor editor) {
		applyRated(editor);
	}

	static void markRemindLater(Editor editor) {
		applyRemindLater(editor);
	}

	static void resetLaunchCounters(Editor editor) {
		resetAppLaunch(editor);
	}

	static void clearRemindPrefs(Editor editor) {
		removeRemindPrefs(editor);
	}

	/**
	 * Ends the prompt for good: drops the remind-later state and the rated keys, then sets
	 * rate_dontshowagain so shouldShowRate returns false from then on.
	 */
	private static void applyNoThanks(Editor editor) {
		removeRemindPrefs(editor);
		resetRatedState(editor);
		editor.putBoolean("rate_dontshowagain", true);
		editor.commit();
	}

	/**
	 * Records the rate choice with the current time and also sets rate_dontshowagain, so the
	 * prompt never returns after a rating.
	 */
	private static void applyRated(Editor editor) {
		editor.putBoolean("rate_clickedrated", true);
		editor.putLong("rated_start_date", System.currentTimeMillis());
		editor.putBoolean("rate_dontshowagain", true);
		editor.commit();
	}

	/**
	 * Switches shouldShowRate to its remind branch on the next launch; the start date written here
	 * is the base for the five-day wait.
	 */
	private static void applyRemindLater(Editor editor) {
		editor.putBoolean("rate_remindlater", true);
		editor.putLong("remind_start_date", System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Removing both keys restarts the first-launch branch at zero, so a later prompt needs another
	 * 15 launches and five days.
	 */
	private static void resetAppLaunch(Editor editor) {
		editor.remove("app_launch_count");
		editor.remove("app_first_launch");
		editor.commit();
	}

	private static void resetRatedState(Editor editor) {
		editor.remove("rated_launch_count");
		editor.remove("rated_start_date");
		editor.commit();
	}

	/**
	 * Each of these helpers commits by itself, so several of them called in a row each write
	 * through immediately.
	 */
	private static void removeRemindPrefs(Editor editor) {
		editor.remove("rate_remindlater");
		editor.remove("remind_launch_count");
		editor.remove("remind_start_date");
		editor.commit();
	}

	/**
	 * Any exception while building or showing the dialog is swallowed, so a caller sees no error
	 * and the activity stays open.
	 */
	private static void showRateDialog(final Activity activity, final Editor editor) {
		try {
			// When the child lock is enforced, the store package is passed to
			// PinHelper.allowPackage before the dialog is built.
			if (Utility.enforceChildLock(activity)) {
				PinHelper.allowPackage(activity, Utility.getStorePackage());
			}
			ratingUrl = Utility.getVideoPlayerStoreUrl(false);
			final Dialog dialog = new Dialog(activity);
			// Cancelling with back or an outside touch finishes the host activity but records
			// nothing, so counting goes on as before.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			dialog.setTitle(StringResources.rateDialogTitle);
			String name = activity.getString(StringResources.home_activityName);
			LinearLayout linearlayout = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(LayoutIds.apprate_dialog, null, false);
			TextView dialogMessageTextView = (TextView) linearlayout.findViewById(ResourceIds.rating_description);
			dialogMessageTextView.setText(StringResources.rateDialogMsg);
			Button btn = (Button) linearlayout.findViewById(ResourceIds.rating_ratebtn);
			btn.setText(StringResources.rateKidsPlaceBtn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// With a null editor only the page tracking runs; otherwise counters and
						// remind state are cleared before the rated flags are written.
						if (editor != null) {
							resetLaunchCounters(editor);
							clearRemindPrefs(editor);
							markRated(editor);
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getRatingUrl())));
						}
						Utility.trackPage("/RatingRated", activity);
					} catch (Exception e) {
						if (editor != null) {
							markNoThanks(editor);
						}
					} finally {
						dialog.dismiss();
					}

				}
			});
			Button btn1 = (Button) linearlayout.findViewById(ResourceIds.rating_remindbtn);
			btn1.setText(StringResources.remindMeLaterBtn);
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (editor != null) {
							// Clearing the launch counters and old remind keys before marking
							// remind-later makes the next reminder count start from zero.
							resetLaunchCounters(editor);
							clearRemindPrefs(editor);
							markRemindLater(editor);
						}
						Utility.trackPage("/RatingRemindMeLater", activity);
					} catch (Exception e) {
						if (editor != null) {
							markNoThanks(editor);
						}
					} finally {
						dialog.dismiss();
						activity.finish();
					}

				}
			});

			Button btn2 = (Button) linearlayout.findViewById(ResourceIds.rating_nothanksbtn);
			btn2.setText(StringResources.noThanksBtn);
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (editor != null) {
							markNoThanks(editor);
						}
						Utility.trackPage("/RatingNoThanks", activity);
					} catch (Exception e) {
						if (editor != null) {
							markNoThanks(editor);
						}
					} finally {
						dialog.dismiss();
						activity.finish();
					}

				}
			});

			dialog.setContentView(linearlayout);
			dialog.show();
		} catch (Exception ex) {
			// the rating dialog is optional; failures are ignored
		}
	}

	/**
	 * Call once per launch; returns true only when this call reached showRateDialog, and false on
	 * every other path, including any exception.
	 */
	protected static boolean shouldShowRate(final Activity activity) {

		boolean rateShown = false;
		try {
			SharedPreferences.Editor editor;
			Boolean daysremindLater;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

			// Once rate_dontshowagain is set, nothing is read or counted further.
			Boolean daysRatedLater = prefs.getBoolean("rate_dontshowagain", false);
			if (daysRatedLater) {
				return false;
			}
			long launchCount = prefs.getLong("app_launch_count", 0);
			long remindLaunchCount = prefs.getLong("remind_launch_count", 0);
			long firstLaunchTime = prefs.getLong("app_first_launch", 0);

			long remindStartTime = prefs.getLong("remind_start_date", 0);

			editor = prefs.edit();

			daysremindLater = prefs.getBoolean("rate_remindlater", false);

			// After a remind-later choice, only remind_launch_count advances; app_launch_count is
			// left as it was.
			if (daysremindLater) {
				remindLaunchCount++;
				editor.putLong("remind_launch_count", remindLaunchCount);

				if (remindStartTime == 0) {
					remindStartTime = System.currentTimeMillis();
					editor.putLong("remind_start_date", remindStartTime);
				}

				// Both conditions are needed: for example, a reminder requested two days ago
				// commits count 10 and returns false, and the check repeats on launch 11 and later
				// until five days have passed.
				if (remindLaunchCount >= 10) {
					// five days after the reminder was requested
					if (System.currentTimeMillis() >= remindStartTime + 432000000L) {
						// showRateDialog receives the same editor, so the button helpers write
						// through it after this removal.
						removeRemindPrefs(editor);
						showRateDialog(activity, editor);
						rateShown = true;
					} else {
						editor.commit();
						return false;
					}
				} else {
					editor.commit();
					return rateShown;
				}
			} else {

				// Increment launch counter
				launchCount++;
				editor.putLong("app_launch_count", launchCount);

				if (firstLaunchTime == 0) {
					// set first launch time
					firstLaunchTime = System.currentTimeMillis();
					editor.putLong("app_first_launch", firstLaunchTime);
				}

				if (launchCount < 15) {
					editor.commit();
					return rateShown;
				} else {
					// five days after the first launch
					if (System.currentTimeMillis() >= firstLaunchTime + 432000000L) {
						// Resetting before the dialog appears means that even a dismissed dialog
						// restarts the 15-launch count.
						resetAppLaunch(editor);
						showRateDialog(activity, editor);
						rateShown = true;
					} else {
						editor.commit();
						return rateShown;
					}
				}
			}

			// rateShown is true once showRateDialog returns, since that method catches its own
			// exceptions.
			return rateShown;
		} catch (Exception e) {
			return rateShown;
		}

	}

}
