/*
 * Keeps the signed-in Firebase user and the current Params in LiveData as a single process-wide
 * instance. The first call to getInstance creates the instance and starts both values as null.
 * Every later call returns that same object.
 */
package com.dalnolor.library.singlesignon;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseUser;

class SingleSignOnState {

    private static SingleSignOnState instance;

    MutableLiveData<FirebaseUser> userData = new MutableLiveData<>();
    MutableLiveData<Params> paramsData;

    private SingleSignOnState(Application app) {
        paramsData = new MutableLiveData<>();
        // LiveData.setValue must run on the main thread, so the first getInstance call must run
        // there too.
        paramsData.setValue(null);
        clearUser();
    }

    private void clearUser() {
        userData.setValue(null);
    }

    public static SingleSignOnState getInstance(Application application) {
        // The check is not synchronized. Once the instance exists, the application passed in is
        // ignored.
        if (instance == null) {
            instance = new SingleSignOnState(application);
        }
        return instance;
    }

    LiveData<FirebaseUser> getUserData() {
        return userData;
    }

    LiveData<Params> getParamsData() {
        return paramsData;
    }

    /**
     * Setting a value through setValue notifies any active observers of getUserData on the main
     * thread.
     */
    void setUser(FirebaseUser user) {
        userData.setValue(user);
    }

    void setParams(Params params) {
        paramsData.setValue(params);
    }
}
