package com.dalnolor.library.singlesignon;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app that starts SingleSignOnActivity asks of it (under "extra_params"): the title and
 * image, a preset email, whether Google sign-in is offered, the privacy policy address, and the
 * home text and page shown once signed in.
 */
public class Params implements Parcelable {

    public String title;
    public int imageResId;
    public String email;
    public boolean showGoogleSignIn;
    public String privacyPolicyUrl;
    public String homeText;
    public String url;

    public Params() {
    }

    protected Params(Parcel in) {
        title = in.readString();
        imageResId = in.readInt();
        email = in.readString();
        showGoogleSignIn = in.readInt() != 0;
        privacyPolicyUrl = in.readString();
        homeText = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(imageResId);
        dest.writeString(email);
        dest.writeInt(showGoogleSignIn ? 1 : 0);
        dest.writeString(privacyPolicyUrl);
        dest.writeString(homeText);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Params> CREATOR = new Creator<Params>() {
        @Override
        public Params createFromParcel(Parcel in) {
            return new Params(in);
        }

        @Override
        public Params[] newArray(int size) {
            return new Params[size];
        }
    };
}
