/*
 * Runs once on its Timer's thread, dismisses whatever PIN dialog the adapter holds at that moment,
 * swallows any error, including a null dialog, and then cancels the timer so its thread ends.
 */
package app.search.ui;

import java.util.Timer;
import java.util.TimerTask;

class PinTimeoutTask extends TimerTask {
    final PinPromptListener promptListener;
    final Timer timer;

    PinTimeoutTask(PinPromptListener promptListener, Timer timer) {
        this.promptListener = promptListener;
        this.timer = timer;
    }

    @Override
    public void run() {
        try {
            VideoListAdapter.getPinDialog(promptListener.itemClickListener.adapter).dismiss();
        } catch (Exception e) {
        }
        timer.cancel();
    }
}
