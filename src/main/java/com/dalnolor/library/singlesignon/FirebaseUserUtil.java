/*
 * Returns the account email, or else the first non-empty email among the linked provider profiles;
 * if none has one, the account's own null or empty value is returned.
 */
package com.dalnolor.library.singlesignon;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

public final class FirebaseUserUtil {
    private FirebaseUserUtil() {
    }

    public static String getEmail(@NonNull FirebaseUser user) {
        String email = user.getEmail();
        if (!TextUtils.isEmpty(email)) {
            return email;
        }
        for (UserInfo info : user.getProviderData()) {
            String providerEmail = info.getEmail();
            if (!TextUtils.isEmpty(providerEmail)) {
                return providerEmail;
            }
        }
        return email;
    }
}
