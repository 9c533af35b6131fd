package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnolor.kidsplace.sdk.KPUtility;

/**
 * Helper methods to add capability to track the app launches and launch the rating dialog.
 */
public class RatingHelper {

    /**
     * Date of when the app per the first launch
     */
    private static final String DATE_FIRSTLAUNCH = "app_first_launch";
    /**
     * Date of when the rate now click happened
     */
    private static final String DATE_RATEDSTART = "rated_start_date";
    /**
     * Date of when the remind me later click happened
     */
    private static final String DATE_REMINDSTART = "remind_start_date";
    /**
     * Number of times the app has launched per shared pref key App*
     */
    private static final String COUNT_APPLAUNCH = "app_launch_count";
    /**
     * Number of launches since the user wanted to rate the app now per shared pref key App*
     */
    private static final String COUNT_RATEDLAUNCH = "rated_launch_count";
    /**
     * Number of launches since the user wanted to rate the app later per shared pref key App*
     */
    private static final String COUNT_REMINDLAUNCH = "remind_launch_count";
    /**
     * Remind me later
     */
    private static final String RATE_REMIND = "rate_remindlater";
    /**
     * Clicked on rate now
     */
    private static final String RATE_CLICKEDRATE = "rate_clickedrated";
    /**
     * Dont show again per the request of the user.
     */
    private static final String RATE_DONTSHOW = "rate_dontshowagain";

    /**
     * Days before prompting again after the user decided to ask later.
     */
    private static final int DAYS_REMINDPROMPT = 5;
    /**
     * Number of launches required after the remind me later case occurred before prompting again
     */
    private static final int LAUNCHES_REMIND = 10;
    /**
     * Days before prompting first time
     */
    private static final int DAYS_FIRSTPROMPT = 5;
    /**
     * Number of launches required after the first launch before prompting
     */
    private static final int LAUNCHES_FIRSTPROMPT = 15;

    /**
     * Set on every showRateDialog call and read later, when the rate button is clicked.
     */
    private static String appURI;

    /**
     * Clear the app first launch preferences
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void clearFirstLaunchPrefs(SharedPreferences.Editor prefs) {
        prefs.remove(COUNT_APPLAUNCH);

        prefs.remove(DATE_FIRSTLAUNCH);
        // Each helper commits the shared editor, which also saves any other edits still pending on
        // it.
        prefs.commit();
    }

    /**
     * Clear the remind me later app preferences
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void clearRemindPrefs(SharedPreferences.Editor prefs) {
        //clear remind preferences
        prefs.remove(RATE_REMIND);
        prefs.remove(COUNT_REMINDLAUNCH);

        prefs.remove(DATE_REMINDSTART);

        prefs.commit();
    }

    /**
     * Clear the rate now app preferences
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void clearRatedPrefs(SharedPreferences.Editor prefs) {
        //clear prompt data in preferences
        prefs.remove(COUNT_RATEDLAUNCH);
        prefs.remove(DATE_RATEDSTART);

        prefs.commit();
    }

    /**
     * Add in the remind me later app preferences
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void addRemindPrefs(SharedPreferences.Editor prefs) {
        prefs.putBoolean(RATE_REMIND, true);
        prefs.putLong(DATE_REMINDSTART, System.currentTimeMillis());
        prefs.commit();
    }

    /**
     * Add in the rate now app preferences
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void addRatedPrefs(SharedPreferences.Editor prefs) {
        // Rating also sets don't-show, so the prompt never returns after the rate button.
        prefs.putBoolean(RATE_CLICKEDRATE, true);
        prefs.putLong(DATE_RATEDSTART, System.currentTimeMillis());
        prefs.putBoolean(RATE_DONTSHOW, true);
        prefs.commit();
    }

    /**
     * Set the don't ask again preference
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void addDontShowPref(SharedPreferences.Editor prefs) {
        // Drops remind and rated state; first-launch counters are left in place.
        clearRemindPrefs(prefs);
        clearRatedPrefs(prefs);

        prefs.putBoolean(RATE_DONTSHOW, true);
        prefs.commit();
    }

    /**
     * Launch the dialog if needed
     *
     * @param activity Activity to launch the dialog from
     * @return true if the dialog was launched.
     */
    protected static boolean showRatingDialog(Activity activity) {
        // Any exception returns false without showing the dialog.
        try {
            SharedPreferences appPrefs = PreferenceManager
                    .getDefaultSharedPreferences(activity);

            boolean dontShow = appPrefs.getBoolean(RATE_DONTSHOW, false);

            if (dontShow){
                return false;
            }
            else {

                // Missing keys read as 0; a 0 date means it has not been recorded yet.
                long launchCnt = appPrefs.getLong(COUNT_APPLAUNCH, 0);
                long remindLaunchCnt = appPrefs.getLong(COUNT_REMINDLAUNCH, 0);

                long firstDt = appPrefs.getLong(DATE_FIRSTLAUNCH, 0);
                long remindDt = appPrefs.getLong(DATE_REMINDSTART, 0);

                SharedPreferences.Editor prefs = appPrefs.edit();

                boolean remindMe = appPrefs.getBoolean(RATE_REMIND, false);
                // Remind mode counts launches separately from the first-launch counter, reusing
                // launchCnt for it.
                if (remindMe) {
                    launchCnt = remindLaunchCnt + 1;
                    prefs.putLong(COUNT_REMINDLAUNCH, launchCnt);

                    if (remindDt == 0) {
                        remindDt = System.currentTimeMillis();
                        prefs.putLong(DATE_REMINDSTART, remindDt);
                    }

                    // Needs both 10 launches and 5 days from the remind date. For example, remind
                    // at day 0 with 10 launches by day 2 prompts on the first launch from day 5.
                    if (launchCnt >= LAUNCHES_REMIND) {
                        long remindPromptDt = remindDt + DAYS_REMINDPROMPT
                                * DateUtils.DAY_IN_MILLIS;

                        if (System.currentTimeMillis() >= remindPromptDt) {
                            // Remind state is cleared before showing; first-launch counters were
                            // cleared when remind was chosen, so cancelling restarts the 15-launch
                            // cycle from zero.
                            clearRemindPrefs(prefs);
                            //counts satisfied, prompt the rate app dlg again
                            showRateDialog(activity, prefs);
                            return true;
                        }
                    }
                    // The new count and date are saved here only when no dialog was shown.
                    prefs.commit();
                } else {
                    launchCnt = launchCnt + 1;
                    prefs.putLong(COUNT_APPLAUNCH, launchCnt);

                    if (firstDt == 0) {
                        firstDt = System.currentTimeMillis();
                        prefs.putLong(DATE_FIRSTLAUNCH, firstDt);
                    }
                    // Example: first launch on day 0; the 15th launch on day 3 still waits, and
                    // the first launch on or after day 5 prompts, because the count keeps rising
                    // past 15.
                    if (launchCnt >= LAUNCHES_FIRSTPROMPT) {
                        long firstPromptDt = firstDt + DAYS_FIRSTPROMPT
                                * DateUtils.DAY_IN_MILLIS;

                        if (System.currentTimeMillis() >= firstPromptDt) {
                            // Reset first, so cancelling the dialog starts a fresh 15-launch,
                            // 5-day cycle.
                            clearFirstLaunchPrefs(prefs);
                            //counts satisfied, prompt the rate app diag
                            showRateDialog(activity, prefs);
                            return true;
                        }
                    }
                    prefs.commit();
                }
            }
            return false;
        } catch (Exception ex) {
            //don't let this crash the application.
            return false;
        }
    }

    /**
     * show the rate dialog
     *
     * @param activity Activity
     * @param prefs    SharedPreferences.Editor
     */
    private static void showRateDialog(final Activity activity,
                                       final SharedPreferences.Editor prefs) {
        // Failures here are swallowed; the caller has already cleared counters and returns true.
        try {
            //under child lock, whitelist the market app so the rating page can open

            boolean kidsLocked = Utility.enforceChildLock(activity);
            if (kidsLocked) {
                KPUtility.addAppToWhiteList(activity, Utility.getStorePackage());
            }

            appURI = Utility.getVideoPlayerStoreUrl(false);

            final Dialog dlg = new Dialog(activity);
            //finish the activity when the dialog is cancelled
            dlg.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });
            dlg.setTitle(R.string.rateDialogTitle);

            String pgmName = activity.getString(R.string.home_activityName);

            LayoutInflater rateInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = (LinearLayout) rateInflater.inflate(
                    R.layout.apprate_dialog, null, false);

            TextView appRateMsg = (TextView) ll
                    .findViewById(R.id.rating_description);
            appRateMsg.setText(R.string.rateDialogMsg);

            //this launches the marketplace rating app
            Button rateBtn = (Button) ll.findViewById(R.id.rating_ratebtn);
            rateBtn.setText(R.string.rateKidsPlaceBtn);

            // Rate does not finish the activity, unlike the other buttons; the market page opens
            // over it.
            rateBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    try {
                        // With a null editor nothing is saved and the market page isn't opened,
                        // but the click is still tracked.
                        if (prefs != null) {
                            clearFirstLaunchPrefs(prefs);
                            clearRemindPrefs(prefs);
                            addRatedPrefs(prefs);

                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(appURI)));
                        }
                        Utility.trackThings("/RatingRated", activity);
                    } catch (Exception ex) {
                        // Any failure in a button handler turns the prompt off for good.
                        if (prefs != null) addDontShowPref(prefs);
                    } finally {
                        dlg.dismiss();
                    }
                }
            });

            //when the remind me later button is hit then save the current date/time.
            Button remindBtn = (Button) ll.findViewById(R.id.rating_remindbtn);
            remindBtn.setText(R.string.remindMeLaterBtn);
            remindBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (prefs != null) {
                            clearFirstLaunchPrefs(prefs);
                            clearRemindPrefs(prefs);
                            // Clearing first restarts the remind clock: 5 days and 10 launches
                            // from this click.
                            addRemindPrefs(prefs);
                        }
                        Utility.trackThings("/RatingRemindMeLater", activity);
                    } catch (Exception ex) {
                        if (prefs != null) addDontShowPref(prefs);
                    } finally {
                        dlg.dismiss();

                        activity.finish();
                    }
                }
            });

            Button noThanksBtn = (Button) ll.findViewById(R.id.rating_nothanksbtn);
            noThanksBtn.setText(R.string.noThanksBtn);
            noThanksBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (prefs != null) {
                            // First-launch counters stay, but they are never read again once
                            // don't-show is set.
                            addDontShowPref(prefs);
                        }
                        Utility.trackThings("/RatingNoThanks", activity);
                    } catch (Exception ex) {
                        if (prefs != null) addDontShowPref(prefs);
                    } finally {
                        dlg.dismiss();
                        activity.finish();
                    }
                }
            });

            (dlg).setContentView(ll);

            (dlg).show();
        } catch (Exception ex) {
            //don't do anything if this fails.
        }
    }
}
