/*
 * Timer task that dismisses the PIN dialog stored on Home, ignoring any failure such as a missing
 * dialog, then cancels its own timer.
 */
package com.dalnolor.kidsvideoplayer;

import java.util.Timer;
import java.util.TimerTask;

class PinDismissTask extends TimerTask {

	PinPromptListener pinPrompt;
	Timer timer;

	PinDismissTask(PinPromptListener pinPrompt, Timer timer) {
		this.pinPrompt = pinPrompt;
		this.timer = timer;
	}

	@Override
	public void run() {
		try {
			Home.getUpgradeDialog(pinPrompt.home).dismiss();
		} catch (Exception e) {
		}
		timer.cancel();
	}

}
