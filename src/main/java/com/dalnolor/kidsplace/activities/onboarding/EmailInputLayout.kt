/*
 * Checks an email field in three steps. A missing edit text returns false without setting an
 * error, and empty text shows the required message. Text that does not match Android's
 * Patterns.EMAIL_ADDRESS shows the invalid message, and anything else clears the error.
 */
package com.dalnolor.kidsplace.activities.onboarding

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Patterns
import com.dalnolor.kidsvideoplayer.R

class EmailInputLayout(context: Context, attributeSet: AttributeSet?) :
    ValidationTextInputLayout(context, attributeSet) {
    override fun isInputValid(): Boolean {
        val email = editText?.text?.toString() ?: return false

        return when {
            TextUtils.isEmpty(email) -> {
                error = context.getString(R.string.required)
                false
            }
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> {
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
