/*
 * Text input layout that turns a subclass's isInputValid check into a shown error. validateInput
 * runs the check. On the first failure it attaches a text watcher that clears the error once the
 * text becomes valid again. The watcher is removed and dropped when the view leaves the window.
 */
package com.dalnolor.kidsplace.activities.onboarding

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

abstract class ValidationTextInputLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : TextInputLayout(context, attributeSet) {

    var watcher: TextWatcher? = null

    abstract fun isInputValid() : Boolean

    fun validateInput(): Boolean = if (isInputValid()) {
        error = null
        true
    } else {
        // Only one watcher is attached per layout, so repeated failed validations don't stack
        // listeners.
        if (watcher == null) {
            watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Only clears the error here; while text stays invalid, the subclass's
                    // isInputValid keeps setting its own message.
                    if (isInputValid()) {
                        error = null
                    }
                }

            }.also { w ->
                editText?.addTextChangedListener(w)
            }
        }
        false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        watcher?.let { w ->
            editText?.removeTextChangedListener(w)
        }
        watcher = null
    }
}
