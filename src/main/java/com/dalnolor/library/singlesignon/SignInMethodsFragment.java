/*
 * First screen of the sign-on flow. It lists the available sign-in options and routes a tapped row
 * to email sign-in or to Google sign-in. The list always contains the email option and gains a
 * Google option when the params allow it. Google results arrive through onActivityResult and the
 * GoogleSignInCallback methods and are stored in the shared sign-on state. A button opens the
 * privacy policy from the params URL or a built-in default.
 */
package com.dalnolor.library.singlesignon;

import com.dalnolor.kidsvideoplayer.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

import model.SignInOption;

public class SignInMethodsFragment extends SingleSignOnBaseFragment
        implements GoogleSignInHelper.GoogleSignInCallback {

    /**
     * The email option is always at index 0, and the Google option, when present, at index 1. The
     * row click handler relies on this order.
     */
    private List items;
    private GoogleSignInHelper googleHelper;

    // UI Elements for Loading State
    private View progressView;
    private View contentView;

    public SignInMethodsFragment() {
        // Required empty public constructor
    }

    /**
     * This runs after onCreateView, so items already exists when the Google option is appended
     * here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Google option and its helper are created together. The Google row therefore exists
        // only when googleHelper is non-null.
        if (getSignOnState().paramsData.getValue()!=null && ((Params) getSignOnState().paramsData.getValue()).showGoogleSignIn) {
            SignInOption item = new SignInOption(getResources().getString(R.string.google_sign_in), R.drawable.googleg_standard_color_18);
            items.add(item);
            googleHelper = new GoogleSignInHelper(this, this);
            // A Firebase user who is already signed in is passed on at once, so the activity can
            // move past this screen without a new sign-in.
            if (googleHelper.getCurrentUser() != null) {
                onAuthSuccess(googleHelper.getCurrentUser());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass result to helper. If helper handled it (returns true), we are done.
        if (googleHelper != null && googleHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // Otherwise, fall back to the default handling
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sso_google_sign_in, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list);
        contentView = view.findViewById(R.id.sso_content);
        progressView = view.findViewById(R.id.sso_progress);

        // The list is rebuilt each time the view is created, starting with only the email option.
        items = new ArrayList();
        SignInOption item = new SignInOption(getResources().getString(R.string.continue_with_your_email_address),R.drawable.email_icon);
        items.add(item);

        // isEnabled returns false for every row, which turns off the ListView's own item clicks.
        // Taps are handled by the listener set on each row view.
        ArrayAdapter adapter = new ArrayAdapter<SignInOption>(getActivity(), R.layout.permission_item, R.id.textView, items) {
            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final SignInOption item = (SignInOption) items.get(position);
                View rootView = super.getView(position, convertView, parent);
                ((TextView)rootView.findViewById(R.id.textView)).setText(item.title);
                ImageView iconView = rootView.findViewById(R.id.imageView);
                iconView.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_on_surface));
                iconView.setImageResource(item.iconResId);
                // The extra view inside each row is shown only when more than one option is
                // listed.
                if(items.size()>1) {
                    rootView.findViewById(R.id.view).setVisibility(View.VISIBLE);
                }
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position 0 opens email sign-in. Any other position starts Google
                        // sign-in, which relies on googleHelper having been created together with
                        // that row.
                        if(position==0){
                            // Added under the back-stack name "", the same name the activity pops
                            // when the user changes.
                            getFragmentManager().beginTransaction().replace(R.id.fragment_container, new EmailSignInFragment()).addToBackStack("").commit();
                        }else{
                            googleHelper.startSignIn();
                        }
                    }
                });
                return rootView;
            }
        };
        listView.setAdapter(adapter);
        view.findViewById(R.id.sso_privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String privacyPolicy = "https://www.policy.example/remote-control-privacy-policy/";
                // Starts from the built-in URL and switches to the params URL when params exist
                // and it is non-null.
                if(getSignOnState().getParamsData().getValue()!=null && ((Params) getSignOnState().getParamsData().getValue()).privacyPolicyUrl!=null){
                    privacyPolicy = ((Params) getSignOnState().getParamsData().getValue()).privacyPolicyUrl;
                }
                PrivacyPolicyHelper.showPrivacyPolicy(getActivity(),privacyPolicy);
            }
        });
        return  view;
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            progressView.setVisibility(View.VISIBLE);
            contentView.setAlpha(0.5f);
        } else {
            progressView.setVisibility(View.GONE);
            contentView.setAlpha(1.0f);
        }
    }

    @Override
    public void onAuthSuccess(FirebaseUser user) {
        // Unlike the email screen, this also stores a null user, which the activity treats as
        // "show the sign-in methods".
        if (getSignOnState()!=null) {
            getSignOnState().setUser(user);
        }
    }

    @Override
    public void onAuthError(Exception e) {
        // Combines a localized prefix with the exception message on two lines in a short toast.
        String message = getString(R.string.sso_email_failed) + "\n" + e.getMessage();
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
