/*
 * Builds and shows a PIN prompt when the Wi-Fi settings button of ItemClickListener's alert is
 * pressed. It clears the adapter's stored PIN dialog and inflates the enter_pin layout with a
 * masked phone-keypad field. It fills the hint from PinHelper and wires OK to PinOkListener, which
 * launches the stored intent when the PIN is correct. The new dialog is stored back in the
 * adapter, and PinFocusListener and PinTimeoutTask later read it from there through getPinDialog.
 * The dialog sits at the top of the window and is dismissed after 20 seconds.
 */
package app.search.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalnolor.kidsvideoplayer.LayoutIds;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.StringResources;

import java.util.Timer;

import pin.PinHelper;

class PinPromptListener implements DialogInterface.OnClickListener {
    final ItemClickListener itemClickListener;
    final Intent intent;

    PinPromptListener(ItemClickListener itemClickListener, Intent intent) {
        this.itemClickListener = itemClickListener;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int arg1) {
        // The stored dialog is cleared first, so a focus event that arrives while the prompt is
        // being built finds null and PinFocusListener skips its keyboard call.
        VideoListAdapter.setPinDialog(itemClickListener.adapter, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(itemClickListener.adapter.context);
        LayoutInflater layoutInflater = (LayoutInflater) itemClickListener.adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pin_entry_layout = layoutInflater.inflate(LayoutIds.enter_pin, null);
        alert.setTitle(StringResources.pin_request);
        alert.setMessage(StringResources.pin_message);
        final EditText pin = (EditText) pin_entry_layout.findViewById(ResourceIds.pin);
        // TYPE_CLASS_PHONE brings up a phone-style numeric keypad for the digits.
        pin.setInputType(InputType.TYPE_CLASS_PHONE);
        pin.setTransformationMethod(PasswordTransformationMethod.getInstance()); // display dots instead of clear text
        alert.setView(pin_entry_layout);
        TextView hint = (TextView) pin_entry_layout.findViewById(ResourceIds.pin_hintTextView);
        String hintVal = PinHelper.getPinHint(itemClickListener.adapter.context);
        hint.setText(hintVal);
        alert.setPositiveButton("Ok", new PinOkListener(this, pin));

        alert.setNegativeButton(android.R.string.cancel, null);
        // The dialog is stored before the gravity, focus and show steps below, because each of
        // them reads it back from the adapter.
        VideoListAdapter.setPinDialog(itemClickListener.adapter, alert.create());
        VideoListAdapter.getPinDialog(itemClickListener.adapter).getWindow().setGravity(android.view.Gravity.TOP);
        pin.setOnFocusChangeListener(new PinFocusListener(this));
        VideoListAdapter.getPinDialog(itemClickListener.adapter).show();
        // Each prompt gets its own Timer thread. PinTimeoutTask cancels the timer after its single
        // run, and 20000 ms is 20 seconds.
        Timer timer = new Timer();

        timer.schedule(new PinTimeoutTask(this, timer), 20000);
    }
}
