/*
 * Gates leaving child-lock mode and sends the user to the store page for the license package. Each
 * time the activity resumes, onResume either shows a PIN dialog or, when no lock or PIN applies,
 * stops the external service and finishes. A correct PIN takes the same path through
 * stopKidsPlaceService, which always ends by calling the static openUpgradePage. The pinDialog
 * field is shared by onPause, the dialog's buttons and focus listener, and a 20-second timer that
 * dismisses it.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import pin.PinHelper;

public class UpgradeActivity extends Activity {
	/**
	 * Holds the dialog most recently built by showPinDialog; onPause dismisses and clears it.
	 */
	private AlertDialog pinDialog;
	
	
	/**
	 * Any activity can call this. When child lock is on, it first sends the store-package unlock
	 * request, then logs the page view and opens the store listing for the license package.
	 * Exceptions are only logged, so a failed launch leaves the caller where it was.
	 */
	public static void openUpgradePage(Activity activity){
		try {
			if(Utility.isChildLockEnabled(activity))
        	{
        		String _phgPkg = Utility.getStorePackage();
        		PinHelper.unlockKidsPlace(activity, _phgPkg);
        	}        	
        	Utility.trackPage("/upgradePage-license-apk", activity);
        	String _url = Utility.getStoreUrl(false,"com.dalnolor.kidsvideoplayer.license");
        	
        	// Barnes & Noble store uses its own shop intent
        	if (Utility.storeType == 4)
        	{
        		Intent newIntent = new Intent();
        		newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		newIntent.setAction("com.bn.sdk.shop.details");
        		newIntent.putExtra("product_details_ean", "YOUR_NOOK_EAN");
        		activity.startActivity(newIntent);
        	}
        	else{
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		// New task, so the store opens outside the caller's back stack.
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intent.setData(Uri.parse(_url));
        		activity.startActivity(intent);
        		
            	PlaybackSession.setDebugEnabled(true);
        	}
        	
        } catch (Exception e) {
			Utility.logException("upgrade", "ContactAcUpgradeActivitytivity", e);
		}
	}
	
	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			// No content view is set, so the fullscreen activity shows only the PIN dialog started
			// from onResume.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		} catch (Exception e) {
			Utility.logException("onCreate", "ContactAcUpgradeActivitytivity", e);
		}
	}

	
	
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        Utility.logDebug("onDestroy", "ContactAcUpgradeActivitytivity");
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
		Utility.logDebug("onPause", "ContactAcUpgradeActivitytivity");	
		// Clearing the field means the next onResume builds a new dialog instead of reusing this
		// one.
		if(pinDialog != null && pinDialog.isShowing())
        {
			pinDialog.dismiss();
			pinDialog = null;
        }
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Utility.logDebug("onResume", "ContactAcUpgradeActivitytivity");
		// A PIN status of -1 skips the PIN, so the activity stops the service, opens the upgrade
		// page and finishes at once.
		if(Utility.isChildLockEnabled(getApplicationContext()) && PinHelper.getPinStatus(getApplicationContext()) != -1)
        {
            showPinDialog();
        }
        else
        {
            stopKidsPlaceService();
            finish();
        }
	}

	private void showPinDialog(){
    	// Each call builds a new dialog. A wrong PIN calls this again, so every failed try
    	// replaces the field and starts another timer.
    	pinDialog = null;
    	AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this, com.dalnolor.kidsvideoplayer.StyleResources.MyDialogTheme);
		LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        			
        View view = li.inflate(com.dalnolor.kidsvideoplayer.LayoutIds.enter_pin, null);
        
        builder.setTitle(StringResources.pin_request);
        builder.setMessage(StringResources.pin_message);
        
        final EditText pcNTxt = (EditText) view.findViewById(ResourceIds.pin);
        // Phone input brings up a numeric keypad, and the password transformation masks the digits
        // as they are typed.
        pcNTxt.setInputType(InputType.TYPE_CLASS_PHONE);
        pcNTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
               
        builder.setView(view);
         
        TextView hintTextView = (TextView)view.findViewById(ResourceIds.pin_hintTextView);
         
        String hint = PinHelper.getPinHint(getApplicationContext());
        hintTextView.setText(hint);
        
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String pin = pcNTxt.getText().toString();
	    		boolean match = PinHelper.verifyPin(getApplicationContext(), pin);
	    		if (match)
	    		{
	    			// Stopping the service also opens the upgrade page before this activity
	    			// closes.
	    			stopKidsPlaceService();
	    			UpgradeActivity.this.finish();
	    		}
	    		else
	    		{
	    			Toast.makeText(getApplicationContext(), StringResources.incorrect_pin, Toast.LENGTH_SHORT).show();
	    			showPinDialog();
	    		}				
			}
		});
        
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only finishes: the service keeps running and no store page opens.
				UpgradeActivity.this.finish();
			}
		});
        
        pinDialog = builder.create();
		pinDialog.getWindow().setGravity(Gravity.TOP);
		
        pcNTxt.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The null check covers focus arriving after onPause cleared the field.
				if(hasFocus && pinDialog != null)
        				pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
        				
	    
	    pinDialog.show();
		
		// Close the PIN dialog automatically after 20 seconds
		final Timer timer = new Timer();
		// After 20000 ms this dismisses whichever dialog pinDialog then refers to. If onPause
		// already set the field to null, the exception is swallowed, and cancel ends the timer
		// either way.
		timer.schedule(new TimerTask() {
		  @Override
		  public void run() {
			  try
			  {
				  pinDialog.dismiss();
			  }catch(Exception e){}
			  timer.cancel();
		  }
		}, 20000);
	
    }
	
	private void stopKidsPlaceService()
    {
    	// Only a running service is stopped. If stopping throws, the code falls back to the same
    	// unlock request that openUpgradePage uses.
    	if(PinHelper.isKidsPlaceRunning(this))
    	{
    		try
    		{
    			Intent intent = new Intent();
    			intent.setComponent(new ComponentName("com.dalnolor.kidsplace", "com.dalnolor.kidsplace.KidsPlaceService"));
    			stopService(intent);
    		}
    		catch (Exception e)
    		{
    			Utility.logError("error stopping KP Service", "ContactAcUpgradeActivitytivity");
    			String _phgPkg = Utility.getStorePackage();
		        PinHelper.unlockKidsPlace(this, _phgPkg);
    		}
    	}
    	
    	// Reached whether or not the service was running, so every path through this method opens
    	// the store page.
    	openUpgradePage(this);
    }

	
}
