/*
 * Checks a password field. A missing edit text fails without setting an error, and empty text
 * shows the required message. Fewer than six characters shows the invalid message, and anything
 * longer clears the error.
 */
package com.dalnolor.kidsplace.activities.onboarding

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import com.dalnolor.kidsvideoplayer.R

class PasswordInputLayout(context: Context, attrs: AttributeSet?) :
    ValidationTextInputLayout(context, attrs) {

    override fun isInputValid(): Boolean {
        val text = editText?.text?.toString() ?: return false
        return when {
            TextUtils.isEmpty(text) -> {
                error = context.getString(R.string.required)
                false
            }
            // For example, "abcde" (5 chars) fails and "abcdef" (6) passes; spaces count toward
            // the length.
            text.length < 6 -> {
                error = context.getString(R.string.invalid)
                false
            }
            else -> {
                error = null
                true
            }
        }
    }
}
