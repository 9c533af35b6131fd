/*
 * Shows the signed-in user's email in a welcome line and loads a page into a web view. Both values
 * come from the shared sign-on state. onCreateView inflates the layout, turns on JavaScript and
 * wires the sign-out and continue buttons. onActivityCreated runs after that, so the web view
 * already exists when the URL is loaded. Signing out goes through GoogleSignInHelper, and its
 * callback clears the user in the shared state.
 */
package com.dalnolor.library.singlesignon;

import com.dalnolor.kidsvideoplayer.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;

import app.res.StringResources;

public class SingleSignOnHomeFragment extends SingleSignOnBaseFragment implements GoogleSignInHelper.GoogleSignInCallback {

    private WebView webView;

    private GoogleSignInHelper controller;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sign-out button uses this controller. It is set here, after onCreateView has already
        // wired that button.
        controller = new GoogleSignInHelper(this, this);
        // getSignOnState returns null when the host is not a SingleSignOnActivity. This line and
        // the URL load also dereference the user and params values with no checks. The host must
        // therefore be that activity, with both values already set.
        FirebaseUser user = getSignOnState().getUserData().getValue();
        Object[] formatArgs = {user.getEmail()};
        ((TextView) requireView().findViewById(R.id.sso_welcome)).setText(getString(StringResources.home_welcome,formatArgs));
        webView.loadUrl(getSignOnState().getParamsData().getValue().url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sso_user_home, container, false);
        webView = view.findViewById(R.id.sso_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        view.findViewById(R.id.sso_home_sign_out).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.signOut();
                    }
                });
        view.findViewById(R.id.sso_home_continue).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Continue closes the host activity and leaves the signed-in user in
                        // place.
                        getActivity().finish();
                    }
                });
        return view;
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onAuthSuccess(FirebaseUser user) {
        // Only a null user is acted on. It clears the user in the singleton state, so any code
        // that holds that state sees the change.
        if (user == null) {
            getSignOnState().setUser(null);
        }
    }

    @Override
    public void onAuthError(Exception e) {

    }
}
