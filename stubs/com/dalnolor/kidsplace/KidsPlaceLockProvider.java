/*
 * STAND-IN for Kids Place, the separate launcher app that owns the parent's PIN and the child
 * lock. It is not part of this app and is not declared in its manifest: a test (or a local run)
 * registers it under Kids Place's authority, as if Kids Place were installed. It answers the calls
 * that pin.PinHelper makes, keeping its PIN and state in its own preferences.
 */
package com.dalnolor.kidsplace;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class KidsPlaceLockProvider extends ContentProvider {

    public static final String AUTHORITY = "com.dalnolor.kidsplace.lock";

    private SharedPreferences state() {
        return getContext().getSharedPreferences("kids_place_stand_in", 0);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle answer = new Bundle();
        SharedPreferences state = state();
        switch (method) {
            case "getState":
                answer.putBoolean("running", state.getBoolean("running", false));
                answer.putInt("pinStatus", state.contains("pin") ? 1 : -1);
                answer.putString("pinHint", state.getString("hint", ""));
                break;
            case "verifyPin":
                answer.putBoolean("valid", arg != null && arg.equals(state.getString("pin", null)));
                break;
            case "setPin": // Kids Place's own settings screen; extras may carry the hint
                state.edit().putString("pin", arg)
                        .putString("hint", extras == null ? "" : extras.getString("hint", "")).apply();
                break;
            case "setRunning":
                state.edit().putBoolean("running", Boolean.parseBoolean(arg)).apply();
                break;
            case "unlock":
                state.edit().putBoolean("running", false).putString("unlockedFor", arg).apply();
                break;
            case "allowPackage":
            case "prepareForPermissionRequest":
                state.edit().putString(method, arg).apply();
                break;
            default:
                return null;
        }
        return answer;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
