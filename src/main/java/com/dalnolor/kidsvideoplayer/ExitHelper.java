/*
 * Decides on exit whether to show a tip dialog, using three default SharedPreferences keys.
 * showExitDialog returns true only when it has launched the dialog, and false when the tip is
 * switched off, not yet due, or an error occurred. The first prompt is due right after install.
 * "Remind me later" stores the current time and makes the next prompt due five days later. "Don't
 * show" turns the prompt off for good. The dialog's buttons and its cancel all finish the
 * activity.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExitHelper
{
	private static final String TAG = "ExitHelper";

	private static final String TIP1_DATE_REMINDSTART = "tip1_remind_start_date";
	private static final String TIP1_REMIND = "tip1_remindlater";
	private static final String TIP1_DONTSHOW = "tip1_dontshowagain";
	/**
	 * 5 days is 5*24*60*60*1000 = 432,000,000 ms, which still fits in an int.
	 */
	private static final int DAYS_BETWEEN_PROMPT = 5;
	/**
	 * Zero days means the first prompt is due at any time on or after the installed date.
	 */
	private static final int DAYS_FIRST_PROMPT = 0;

	/**
	 * commit writes synchronously, so the keys are stored before the activity finishes.
	 */
	private static void clearRemindPrefs( SharedPreferences.Editor editor )
	{
		editor.remove( TIP1_REMIND );
		editor.remove( TIP1_DATE_REMINDSTART );
		editor.commit();
	}

	private static void addRemindPrefs( SharedPreferences.Editor editor )
	{
		editor.putBoolean( TIP1_REMIND, true );
		editor.putLong( TIP1_DATE_REMINDSTART, System.currentTimeMillis() );
		editor.commit();
	}

	private static void addDontShowPref( SharedPreferences.Editor editor )
	{
		editor.putBoolean( TIP1_DONTSHOW, true );
		editor.commit();
	}

	protected static boolean showExitDialog( Activity activity )
	{
		boolean exit = true;
		try
		{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( activity );
			boolean dontShowAgain = pref.getBoolean( TIP1_DONTSHOW, false );
			if( !dontShowAgain )
			{
				boolean remind = false;
				long installedDate = Utility.getInstance().getInstalledDate( activity );
				long remindStartDateAdvance = pref.getLong( TIP1_DATE_REMINDSTART, 0 );

				if( pref.getBoolean( TIP1_REMIND, false ) )
				{
					Utility.logMsg( "showExitDialog:remindLater", TAG );
					// if collecting reminder start date for the first time
					// use current date
					if( 0 == remindStartDateAdvance )
					{
						remindStartDateAdvance = System.currentTimeMillis();
					}

					long curdate = System.currentTimeMillis();
					// With a start of T ms, the dialog is shown once now >= T + 432,000,000.
					remind = curdate >= remindStartDateAdvance + ( DAYS_BETWEEN_PROMPT * 24 * 60 * 60 * 1000 );
					if( remind )
					{
						Utility.logMsg( "showExitDialog:RemindLaunchExitDialog", TAG );
						launchExitDialog( activity );
					}
				}
				else
				{
					long curdate = System.currentTimeMillis();
					remind = curdate >= installedDate + ( DAYS_FIRST_PROMPT * 24 * 60 * 60 * 1000 );
					if(remind){
						Utility.logMsg( "showExitDialog:FirstTimeLaunchExitDialog", TAG );
						launchExitDialog( activity );
					}
				}
				// true only when launchExitDialog was called.
				exit = remind;
			}
			else
			{
				Utility.logMsg( "showExitDialog:dontShow", TAG );
				exit = false;
			}

		}
		catch( Exception e )
		{
			// Any failure, including one reading preferences, returns false.
			exit = false;
			Utility.logErrorMsg( "launchExitDialog", TAG, e );
		}

		return exit;
	}

	private static void launchExitDialog( final Activity activity )
	{
		try
		{
			Utility.logMsg( "launchExitDialog", TAG );
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( activity );
			final SharedPreferences.Editor editor = prefs.edit();
			// Create your dialog.
			final Dialog dialog = new Dialog( activity );
			// Cancelling, for example with back, finishes the activity the same way the buttons
			// do.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			dialog.setTitle( R.string.tipDialogTitle );
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			LinearLayout layout = (LinearLayout) inflater.inflate( R.layout.exit_dialog, null, false );
			TextView exitTv = (TextView) layout.findViewById( R.id.description );
			exitTv.setText( R.string.tip1 );
			
			Button reminderBtn = (Button) layout.findViewById( R.id.remindbtn );
			reminderBtn.setText( R.string.remindMeLaterBtn );
			reminderBtn.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					try
					{
						Utility.logMsg("launchExitDialog::remindMeLaterBtn",TAG);
						if( editor != null )
						{
							// Clearing first and then re-adding restarts the five-day wait from
							// this click.
							clearRemindPrefs( editor );
							addRemindPrefs( editor );
						}
					}
					catch( Exception ex )
					{
	                    // If saving the reminder fails, the tip is switched off, so the prompt
	                    // does not return.
	                    if( editor != null ){
	                        addDontShowPref( editor );
	                    }
	                }  
					finally{
						// Runs even after an exception, so the dialog always closes and the
						// activity exits.
						dialog.dismiss();
						activity.finish();
					}
				}
			} );
			
			Button dontShowMeBtn = (Button) layout.findViewById( R.id.dontShowMwbtn );
			dontShowMeBtn.setText( R.string.dontShowMeBtn );
			dontShowMeBtn.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					try
					{
						Utility.logMsg("launchExitDialog::noThanksBtn",TAG);
						if( editor != null ){
							addDontShowPref( editor );
						}
					}					
					catch(Exception ex){}
					finally{
						dialog.dismiss();
						activity.finish();
					}
					
				}
			} );
			
			dialog.setContentView( layout );
			dialog.show();
			Utility.logMsg("launchExitDialog:Shown",TAG);
		}
		catch( Exception e )
		{
			Utility.logErrorMsg( "launchExitDialog", TAG, e );
		}		
	}
}
