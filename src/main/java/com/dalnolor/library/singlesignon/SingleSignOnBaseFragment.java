package com.dalnolor.library.singlesignon;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

public abstract class SingleSignOnBaseFragment extends Fragment {

    /**
     * Returns null unless getActivity() is a SingleSignOnActivity, so callers must check. The state behind
     * the model is the shared singleton.
     */
    public SingleSignOnState getSignOnState() {
        if (getActivity() instanceof SingleSignOnActivity) {
            SingleSignOnViewModel model = new ViewModelProvider(this, new SingleSignOnViewModel.SingleSignOnViewModelFactory(
                    (Application) getContext().getApplicationContext())).get(SingleSignOnViewModel.class);
            return model.getState();
        }
        return null;
    }
}
