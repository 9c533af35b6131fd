/*
 * Wraps the shared SingleSignOnState in an AndroidViewModel. The nested factory always passes
 * SingleSignOnState.getInstance, so every model it builds refers to the same singleton state.
 */
package com.dalnolor.library.singlesignon;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class SingleSignOnViewModel extends AndroidViewModel {

    SingleSignOnState state;

    public SingleSignOnViewModel(Application application, SingleSignOnState state) {
        super(application);
        this.state = state;
    }

    public SingleSignOnState getState() {
        return state;
    }

    public static class SingleSignOnViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        Application application;

        public SingleSignOnViewModelFactory(Application application) {
            this.application = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // The cast is unchecked. A SingleSignOnViewModel is returned whatever modelClass is
            // asked for, so callers should request only SingleSignOnViewModel.class.
            return (T) new SingleSignOnViewModel(application, SingleSignOnState.getInstance(application));
        }
    }
}
