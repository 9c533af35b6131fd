/*
 * Decides when to ask the user to share the app, shows a three-button dialog, and records the
 * answer in the default SharedPreferences under a remind flag, a remind date and a don't-show
 * flag. showShareDialog is the entry point: it checks those keys against the install date and
 * calls launchShareDialog once a wait has passed. The buttons open a share chooser or a page, or
 * postpone; every button and a cancel finish the calling activity. Errors in each step are caught
 * and logged rather than thrown.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

public class SocialSharingHelper {

    /**
     * Date of when the remind me later click happened in the share dialog
     */
    private static final String SHARE_DATE_REMINDSTART = "share_remind_start_date";
    /**
     * Remind me later share
     */
    private static final String SHARE_REMIND = "share_remindlater";

    /**
     * Don't show dialog any more
     */
    private static final String SHARE_DONTSHOW = "share_dontshowagain";

    /**
     * constant used for log tag
     */
    private static final String TAG = "SocialSharingHelper";

    /**
     * Days to wait after a remind-me-later click before asking again.
     */
    private static final int DAYS_BETWEEN_PROMPT = 7;

    /**
     * Days after the install date before the first prompt.
     */
    private static final int DAYS_FIRST_PROMPT = 1;


    /**
     * Clear the remind me later app preferences
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void clearRemindPrefs(SharedPreferences.Editor prefs) {
        //clear remind preferences
        prefs.remove(SHARE_REMIND);
        prefs.remove(SHARE_DATE_REMINDSTART);
        prefs.commit();
    }

    /**
     * Add in the remind me later app preferences
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void addRemindPrefs(SharedPreferences.Editor prefs) {
        prefs.putBoolean(SHARE_REMIND, true);
        prefs.putLong(SHARE_DATE_REMINDSTART, System.currentTimeMillis());
        prefs.commit();
    }

    /**
     * Set the don't ask again preference
     *
     * @param prefs SharedPreferences.Editor
     */
    private static void addDontShowPref(SharedPreferences.Editor prefs) {
        prefs.putBoolean(SHARE_DONTSHOW, true);
        prefs.commit();
    }

    /**
     * Launch the dialog if needed
     *
     * @param activity Activity to launch the dialog from
     * @return true if the dialog was launched.
     */
    protected static boolean showShareDialog(final Activity activity) {
        // Stays false on every path where no dialog was launched, including when an exception is
        // caught below.
        boolean retVal = false;
        try {
            final SharedPreferences appPrefs = PreferenceManager
                    .getDefaultSharedPreferences(activity);

            final boolean dontShow = appPrefs.getBoolean(SHARE_DONTSHOW, false);

            // Once this flag is set, by the page or share buttons or by any failing handler, the
            // prompt never appears again, since nothing in this class clears it.
            if (dontShow) {
                Utility.logMsg("showExitDialog:dontShow", TAG);
            } else {

                // The install date is the base for the first prompt; the remind date is used
                // instead once the user has postponed.
                final long firstDt = Utility.getInstance().getInstalledDate(activity);
                long remindDt = appPrefs.getLong(SHARE_DATE_REMINDSTART, 0);
                if (appPrefs.getBoolean(SHARE_REMIND, false)) {
                    Utility.logMsg("showExitDialog:remindLater", TAG);

                    // With the flag set but no stored date, now is used as the base, so this call
                    // cannot prompt, because now is less than now plus seven days.
                    if (remindDt == 0)
                        remindDt = System.currentTimeMillis();

                    // Example: a remind click at day 10 makes every call from day 17 onward show
                    // the dialog.
                    long remindPromptDt = remindDt + DAYS_BETWEEN_PROMPT
                            * DateUtils.DAY_IN_MILLIS;

                    if (System.currentTimeMillis() >= remindPromptDt) {
                        Utility.logMsg("showShareDialog:RemindLaunchExitDialog", TAG);
                        launchShareDialog(activity);
                        retVal = true;
                    }
                } else {
                    // Example: installed at day 0, any call from day 1 on shows the dialog, until
                    // a button stores one of the flags.
                    long remindPromptDt = firstDt + DAYS_FIRST_PROMPT
                            * DateUtils.DAY_IN_MILLIS;

                    if (System.currentTimeMillis() >= remindPromptDt) {
                        Utility.logMsg("showShareDialog:FirstTimeLaunchExitDialog", TAG);
                        launchShareDialog(activity);
                        retVal = true;
                    }
                }
            }
        } catch (Exception ex) {
            //don't let this crash the application.
            Utility.logErrorMsg("launchShareDialog", TAG, ex);
        }
        return retVal;
    }

    /**
     * show the share dialog
     *
     * @param activity Activity
     */
    private static void launchShareDialog(final Activity activity) {
        try {
            Utility.logMsg("launchShareDialog", TAG);
            final SharedPreferences appPrefs = PreferenceManager
                    .getDefaultSharedPreferences(activity);
            // One editor is shared by all three button handlers; each helper below commits its own
            // changes.
            final SharedPreferences.Editor editor = appPrefs.edit();
            final Dialog dlg = new Dialog(activity);
            // Cancelling with back or a touch outside finishes the activity but stores nothing, so
            // the same timing decides the next call.
            dlg.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });
            dlg.setTitle(R.string.socialShareTitle);
            LayoutInflater rateInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = (LinearLayout) rateInflater.inflate(
                    R.layout.social_share_dialog, null, false);

            Button facebookBtn = (Button) ll
                    .findViewById(R.id.facebookBtn);
            // Opens the page, then drops the remind keys and sets don't-show so the prompt stops;
            // the finally block dismisses and finishes in every case.
            facebookBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utility.logMsg("launchShareDialog::remindMeLaterBtn", TAG);
                        showFacebookPage(activity);
                        if (editor != null) {
                            clearRemindPrefs(editor);//after opening share dialog don't be nagging about it.
                            addDontShowPref(editor);
                        }
                        Utility.trackThings("/facebook_sceen", activity);
                    } catch (Exception ex) {
                        // A failure still sets don't-show, so a broken handler does not bring the
                        // prompt back each time.
                        if (editor != null) addDontShowPref(editor);
                    } finally {
                        dlg.dismiss();
                        activity.finish();
                    }
                }
            });
            Button shareBtn = (Button) ll
                    .findViewById(R.id.shareBtn);
            shareBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utility.logMsg("launchShareDialog::shareBtn", TAG);
                        // A null package leaves the chooser open to every app that accepts plain
                        // text.
                        showShareOptions(activity, null);
                        if (editor != null) {
                            clearRemindPrefs(editor);//after opening share dialog don't be nagging about it.
                            addDontShowPref(editor);
                        }
                        Utility.trackThings("/share_screen", activity);
                    } catch (Exception ex) {
                        if (editor != null) addDontShowPref(editor);
                    } finally {
                        dlg.dismiss();
                        activity.finish();
                    }
                }
            });

            //when the remind me later button is hit then save the current date/time.
            Button remindBtn = (Button) ll.findViewById(R.id.remindbtn);
            // Postponing resets the remind date to now, restarting the seven-day wait in
            // showShareDialog.
            remindBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    try {
                        Utility.logMsg("launchShareDialog::remindMeLaterBtn", TAG);
                        if (editor != null) {
                            clearRemindPrefs(editor);
                            addRemindPrefs(editor);
                        }
                        Utility.trackThings("/SocialShareRemindMeLater", activity);
                    } catch (Exception ex) {
                        if (editor != null) addDontShowPref(editor);
                    } finally {
                        dlg.dismiss();
                        activity.finish();
                    }
                }
            });

            (dlg).setContentView(ll);

            (dlg).show();
            Utility.logMsg("launchExitDialog:Shown", TAG);
        } catch (Exception ex) {
            Utility.logErrorMsg("launchExitDialog", TAG, ex);
        }

    }

    /**
     * Builds a plain-text send intent whose text is the share message, a newline and the store
     * link, and starts it through a chooser; a non-null pkgname limits the target to that package.
     */
    static void showShareOptions(Context context, String pkgname) {
        try {
            Resources resources = context.getResources();
            String msgWithoutURL = resources.getString(R.string.app_share_message);
            String msg;
            msg = msgWithoutURL + "\n" + Utility.getVideoPlayerStoreUrl(true);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_share_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

            // Needed because the context may not be an Activity, and starting an activity from
            // such a context requires a new task.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (pkgname != null) {
                shareIntent.setPackage(pkgname);
            }

            context.startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.app_share_title)));
        } catch (Exception e) {
            Utility.logErrorMsg("showShareOptions:", TAG, e);
        }
    }

    /**
     * If the app with the checked package is installed, the share text goes to it through
     * showShareOptions; otherwise the page link is opened with ACTION_VIEW.
     */
    private static void showFacebookPage(Context context) {
        try {
            if (Utility.isPackageExists("com.facebook.katana", context)) {
                showShareOptions(context, "com.facebook.katana");
            } else {
                Uri url = Uri.parse(Utility.FACEBOOK_FAN_PAGE);
                Intent webIntent = new Intent(Intent.ACTION_VIEW, url);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(webIntent);
            }
        } catch (Exception e) {
            // Errors are only logged, so the calling button handler still goes on to set
            // don't-show.
            Utility.logErrorMsg("showFacebookPage:", TAG, e);
        }
    }

}
