/*
 * Builds and shows a PIN entry dialog when a dialog button is clicked, and stores it on Home so
 * the helper classes can reach it. PinSubmitListener checks the entered PIN and starts the held
 * intent on success. PinFocusListener adjusts keyboard input when the field gains focus. A
 * PinDismissTask on a new timer closes the dialog after 20 seconds.
 */
package com.dalnolor.kidsvideoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;

import pin.PinHelper;

class PinPromptListener implements DialogInterface.OnClickListener {

	Home home;
	Intent intent;

	PinPromptListener(Home home, Intent intent) {
		this.home = home;
		this.intent = intent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clears the stored dialog first, so the focus listener finds no dialog until the new one
		// is created below.
		Home.setUpgradeDialog(home, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(
				home);
		LayoutInflater li = (LayoutInflater) home.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(
				LayoutIds.enter_pin, null);
		builder.setTitle(
				StringResources.pin_request);
		builder.setMessage(
				StringResources.pin_message);
		final EditText text = (EditText) view
				.findViewById(ResourceIds.pin);
		// Phone-class input with password masking gives a phone keypad while hiding the entered
		// characters.
		text.setInputType(InputType.TYPE_CLASS_PHONE);
		text.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		builder.setView(view);

		final TextView hint = (TextView) view
				.findViewById(ResourceIds.pin_hintTextView);
		hint.setText(PinHelper.getPinHint(home.getApplicationContext()));
		builder.setPositiveButton("Ok", new PinSubmitListener(this,text));
		builder.setNegativeButton(android.R.string.cancel, null);
		Home.setUpgradeDialog(home, builder.create());
		Home.getUpgradeDialog(home).getWindow().setGravity(
				Gravity.TOP);
		text.setOnFocusChangeListener(new PinFocusListener(this));
		Home.getUpgradeDialog(home).show();

		// dismiss the PIN prompt after 20 seconds
		Timer t = new Timer();
		t.schedule(new PinDismissTask(this, t), 20000);
	}

}
