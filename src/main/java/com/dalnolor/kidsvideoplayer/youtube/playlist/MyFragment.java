/*
 * Builds a fragment that keeps a message string in its arguments bundle and shows the playlist tab
 * layout as its view.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalnolor.kidsvideoplayer.R;

public class MyFragment extends Fragment {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Create instances through this factory, because onCreateView reads EXTRA_MESSAGE from the
     * arguments and getArguments() returns null when no bundle was ever set.
     */
    public static final MyFragment newInstance(String message) {
        MyFragment f = new MyFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String message = getArguments().getString(EXTRA_MESSAGE);
        View v = inflater.inflate(R.layout.act_tab_playlist, container, false);
        return v;
    }
}
