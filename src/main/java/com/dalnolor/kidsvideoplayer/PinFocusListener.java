/*
 * Focus listener for the PIN field: when the field gains focus while Home holds a dialog, it sets
 * that dialog's soft input mode to 5.
 */
package com.dalnolor.kidsvideoplayer;

import android.view.View;

class PinFocusListener implements View.OnFocusChangeListener {

	PinPromptListener pinPrompt;

	PinFocusListener(PinPromptListener pinPrompt) {
		this.pinPrompt = pinPrompt;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && Home.getUpgradeDialog(pinPrompt.home) != null) {
			Home.getUpgradeDialog(pinPrompt.home).getWindow().setSoftInputMode(5);
		}
	}

}
