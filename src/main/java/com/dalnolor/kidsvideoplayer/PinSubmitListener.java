/*
 * Handles the OK button of the PIN dialog: a PIN that PinHelper.verifyPin accepts launches the
 * intent held by the prompt, while a rejected one shows a short incorrect-PIN toast.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import pin.PinHelper;

class PinSubmitListener implements DialogInterface.OnClickListener {
	
	PinPromptListener pinPrompt;
	EditText text;

	PinSubmitListener(PinPromptListener pinPrompt, EditText text) {
		this.pinPrompt = pinPrompt;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (PinHelper.verifyPin(
				pinPrompt.home.getApplicationContext(),
				text.getText().toString())) {
			try {
				// A missing target activity is silently ignored, so a correct PIN may open
				// nothing.
				pinPrompt.home.startActivity(pinPrompt.intent);
			} catch (ActivityNotFoundException e) {
			}
		} else {
			Toast.makeText(pinPrompt.home.getApplicationContext(),
					StringResources.incorrect_pin, Toast.LENGTH_SHORT)
					.show();
		}

	}

}
