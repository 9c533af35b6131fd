/*
 * Parcelable model of a signed-in user holding a name, an email and a list of devices, plus static
 * helpers that copy a FirebaseUser's details into app settings. updateFirebaseUserSettings stores
 * the uid, email, login flag and password-provider flag through Utility. It then asks
 * asynchronously for a fresh ID token, saves it, and only afterwards starts GetDalnolorTokenTask.
 * writeToParcel and the Parcel constructor must keep the same field order for instances to survive
 * parceling.
 */
package com.dalnolor.kidsvideoplayer.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Patterns;

import androidx.annotation.Keep;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.UserInfo;
import com.dalnolor.kidsvideoplayer.Utility;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalnolor.kidsvideoplayer.tasks.GetDalnolorTokenTask;

import java.util.ArrayList;
import java.util.List;


@Keep
public class KPFirebaseUser implements Parcelable {

    private static final String TAG = "KPFirebaseUser";
    private String name;
    private String email;
    /**
     * Starts empty so getDevices on a default-constructed instance returns a list rather than
     * null, though setDevices can still replace it with null.
     */
    private List<Device> devices = new ArrayList<>();


    public KPFirebaseUser() {
    }

    public static void updateFirebaseUserSettings(final Context context, FirebaseUser user) {

        Utility.setFirebaseUserId(context, user.getUid());

        String oldEmail = Utility.getUserEmail(context);
        if (oldEmail != null) {
            //email changed?
            if (!oldEmail.equals(getEmail(user))) {
                Utility.setAccountDataValid(context.getApplicationContext(), false);
            }
        }

        Utility.setUserEmail(context, getEmail(user));

        Utility.setFirebaseLoggedIn(context, true);


        // The flag is only ever set to true here, when any provider id equals "password"; a user
        // without that provider leaves an earlier true value in place.
        List<? extends UserInfo> providerData = user.getProviderData();

        for (UserInfo profile : providerData) {
            if (profile.getProviderId().equals("password")) {
                Utility.setPasswordProvider(context, true);
                break;
            }
        }
        try {
            // Passing true forces a token refresh; the listener runs later, after this method has
            // returned, so the auth token is saved only then and GetDalnolorTokenTask starts after
            // the token is stored.
            user.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            try {
                                // getResult throws when the token task failed; the catch logs it,
                                // and the follow-up task is then not started.
                                Utility.setAuthToken(context.getApplicationContext(), task.getResult().getToken());
                                new GetDalnolorTokenTask().execute();

                            } catch (Exception e) {
                                Utility.logError("Error while communicating token", "KPFirebaseUser", e);

                            }
                        }
                    });

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                Utility.logError("Failed to get license", "KPFirebaseUser", e);
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as name, email, devices; the Parcel constructor reads them back in exactly this
        // order.
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeTypedList(this.devices);
    }

    public static final Creator<KPFirebaseUser> CREATOR = new Creator<KPFirebaseUser>() {
        @Override
        public KPFirebaseUser createFromParcel(Parcel source) {
            return new KPFirebaseUser(source);
        }

        @Override
        public KPFirebaseUser[] newArray(int size) {
            return new KPFirebaseUser[size];
        }
    };

    /**
     * Returns the account email when it matches Android's email pattern, otherwise the display
     * name, e.g. a null email with display name "Ann" gives "Ann"; any exception, such as a null
     * user, is logged and null is returned.
     */
    public static String getEmail(FirebaseUser user) {
        String email = null;
        try {
            email = user.getEmail();
            if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                email = user.getDisplayName();
            }

        } catch (Exception e) {
            Utility.logError("getEmail", TAG, e);
        }
        return email;
    }

    /**
     * Copies the raw email without the display-name fallback that the static getEmail applies, and
     * starts with no devices.
     */
    public KPFirebaseUser(FirebaseUser u) {
        this.name = u.getDisplayName();
        this.email = u.getEmail();
        this.devices = new ArrayList<>();
    }


    protected KPFirebaseUser(Parcel in) {
        this.name = in.readString();
        this.email = in.readString();
        // Rebuilds each Device through its own CREATOR, matching the writeTypedList call in
        // writeToParcel.
        devices = in.createTypedArrayList(Device.CREATOR);
    }

    public List<Device> getDevices() {
        return devices;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "KPFirebaseUser{" +
                "name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", devices=" + devices +
                '}';
    }
}
