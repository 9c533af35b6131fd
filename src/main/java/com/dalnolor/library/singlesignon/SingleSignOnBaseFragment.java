package com.dalnolor.library.singlesignon;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

public abstract class SingleSignOnBaseFragment extends Fragment {

    /**
     * Returns null unless G() is a SingleSignOnActivity, so callers must check. The state behind
     * the model is the shared singleton.
     */
    public SingleSignOnState getSignOnState() {
        if (G() instanceof SingleSignOnActivity) {
            SingleSignOnViewModel model = ViewModelProviders.of(this, new SingleSignOnViewModel.SingleSignOnViewModelFactory(
                    (Application) N().getApplicationContext())).get(SingleSignOnViewModel.class);
            return model.getState();
        }
        return null;
    }
}
