/*
 * When the PIN field of the prompt built by PinPromptListener gains focus, this listener makes the
 * soft keyboard stay visible on the dialog currently stored in the adapter, and does nothing if no
 * dialog is stored.
 */
package app.search.ui;

import android.view.View;
import android.view.WindowManager;

class PinFocusListener implements View.OnFocusChangeListener {
    final PinPromptListener promptListener;

    PinFocusListener(PinPromptListener promptListener) {
        this.promptListener = promptListener;
    }

    @Override
    public void onFocusChange(View arg0, boolean hasFocus) {
        if (hasFocus && VideoListAdapter.getPinDialog(promptListener.itemClickListener.adapter) != null) {
            VideoListAdapter.getPinDialog(promptListener.itemClickListener.adapter).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
