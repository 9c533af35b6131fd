/*
 * Base screen for onboarding account forms, where the subclass supplies the layout and what email
 * sign-in does. onCreateView inflates that layout, sends Google button clicks to
 * GoogleAuthenticator.signIn, and has the launch button validate the email and password fields
 * before calling signInWithEmail. The fragment is the listener for both authenticators. onProgress
 * shows the progress bar and dims and disables the form while work runs, and activity results go
 * to the Google authenticator first.
 */
package com.dalnolor.kidsplace.activities.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.dalnolor.kidsvideoplayer.R
import com.dalnolor.kidsvideoplayer.controllers.EmailPasswordAuthenticator
import com.dalnolor.kidsvideoplayer.controllers.GoogleAuthenticator

abstract class AccountFragment : Fragment(), GoogleAuthenticator.Listener, EmailPasswordAuthenticator.Listener {

    /**
     * Built on first use through requireActivity, so it may only be touched while the fragment is
     * attached to an activity.
     */
    protected val emailAuthenticator by lazy { EmailPasswordAuthenticator(requireActivity(), this) }
    /**
     * Created on first use: a sign-in click or an activity result, whichever comes first.
     */
    private val googleAuthenticator by lazy {
        val clientId = getString(R.string.default_web_client_id)
        GoogleAuthenticator(this, this, clientId)
    }
    /**
     * These lookups go through requireView on each access, so they find the current view after it
     * is recreated, and must come after onCreateView returns, or they throw.
     */
    private val emailLayout
        get() = requireView().findViewById<ValidationTextInputLayout>(R.id.emailInputLayout)
    private val passwordLayout
        get() = requireView().findViewById<ValidationTextInputLayout>(R.id.passwordInputLayout)
    private val progressBar
        get() = requireView().findViewById<ProgressBar>(R.id.progress)
    private val loginForm
        get() = requireView().findViewById<ViewGroup>(R.id.form_root)

    /**
     * Inflated by onCreateView; it must contain the ids sign_in_with_google, launch,
     * emailInputLayout, passwordInputLayout, progress and form_root that this class looks up.
     */
    abstract val layoutResId: Int

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true return means the Google authenticator handled this result, so the fragment's
        // default handling is skipped.
        if (googleAuthenticator.onActivityResult(requestCode, resultCode, data)) return
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(layoutResId, container, false)
        root.findViewById<View>(R.id.sign_in_with_google).setOnClickListener { onGoogleSignInClicked(it) }
        root.findViewById<View>(R.id.launch).setOnClickListener { onLoginClicked(it) }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onGoogleSignInClicked(view: View) {
        googleAuthenticator.signIn()
    }

    private fun onLoginClicked(view: View) {
        if (validateLayouts(emailLayout, passwordLayout)) {
            // With the email and password layouts shown, validation passes only when editText
            // exists, so these !! hold after a true result.
            val email = emailLayout.editText!!.text.toString()
            val password = passwordLayout.editText!!.text.toString()
            signInWithEmail(email, password)
        }
    }

    // Validates every layout, so each one shows its own error
    private fun validateLayouts(vararg layouts: ValidationTextInputLayout): Boolean {
        var isValid = true
        for (layout in layouts) {
            // For example, an empty email with a short password runs both checks and shows both
            // errors; the result is still false.
            if (!layout.validateInput() && isValid) {
                isValid = false
            }
        }
        return isValid
    }

    abstract fun signInWithEmail(email: String, password: String)

    /**
     * True shows the bar and sets each direct child of form_root to alpha 0.5 and disabled; false
     * hides the bar (GONE) and restores alpha 1 and enabled.
     */
    override fun onProgress(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
        for (index in 0 until loginForm.childCount) {
            loginForm.getChildAt(index).alpha = if (visible) 0.5f else 1f
            loginForm.getChildAt(index).isEnabled = !visible
        }
    }
}
