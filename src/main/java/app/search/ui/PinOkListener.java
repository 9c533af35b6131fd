/*
 * Handles OK on the PIN prompt built by PinPromptListener. It reads the typed text and checks it
 * with PinHelper.verifyPin. On a match it starts the intent the prompt carries, which is the Wi-Fi
 * settings screen from ItemClickListener. A wrong PIN shows a short toast and nothing is launched.
 */
package app.search.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnolor.kidsvideoplayer.StringResources;

import pin.PinHelper;

class PinOkListener implements DialogInterface.OnClickListener {
    final PinPromptListener promptListener;
    final EditText pin;

    PinOkListener(PinPromptListener promptListener, EditText pin) {
        this.promptListener = promptListener;
        this.pin = pin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String pinStr = pin.getText().toString();
        if (PinHelper.verifyPin(promptListener.itemClickListener.adapter.context, pinStr)) {
            // If no activity can handle the intent, the exception is caught and the tap ends with
            // nothing shown.
            try {
                promptListener.itemClickListener.adapter.context.startActivity(promptListener.intent);
            } catch (ActivityNotFoundException e) {
            }
        } else {
            Toast.makeText(promptListener.itemClickListener.adapter.context,
                    StringResources.incorrect_pin, Toast.LENGTH_SHORT).show();
        }
    }
}
