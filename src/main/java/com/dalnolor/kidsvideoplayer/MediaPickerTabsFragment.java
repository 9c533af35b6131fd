/*
 * Shows two tabs, "Folders" and "Files", and swaps a child fragment stored under the tag
 * "MediaPickerFragment": AppPickerFragment2 for position 0 and AppPickerFragment otherwise.
 * activeFragment holds the current child, so back handling and activity results reach it. A first
 * launch shows AppPickerFragment2, while a recreated fragment reuses the restored child and
 * selects the matching tab.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.picker.AppPickerFragment;

public class MediaPickerTabsFragment extends Fragment {
    Fragment activeFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.activity_media_picker_device, null);
        return v;
    }

    /**
     * Hands back handling to the child only when it is an AppPickerFragment2; otherwise it reports
     * false.
     */
    public boolean isSelectionActive() {
        if(activeFragment != null && activeFragment instanceof AppPickerFragment2) {
            return ((AppPickerFragment2)activeFragment).handleBack();
        }
        return false;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabs = view.findViewById(ResourceIds.tabLayout);
        TabLayout.Tab folders = tabs.newTab();
        folders.setText("Folders");
        tabs.addTab(folders);

        TabLayout.Tab files = tabs.newTab();
        files.setText("Files");
        Fragment restored = savedInstanceState != null ? getChildFragmentManager().findFragmentByTag("MediaPickerFragment") : null;
        // The second argument selects "Files" when the restored child is not an
        // AppPickerFragment2.
        tabs.addTab(files, restored != null && !(restored instanceof AppPickerFragment2));

        // The listener is added after both tabs, so neither the automatic selection of the first
        // tab nor the restore selection replaces the child.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("MetaDataChange", "Tab "+tab.getPosition());
                // Each selection creates a new child, discarding the state of the previous one.
                if(tab.getPosition() == 0)
                    activeFragment = new AppPickerFragment2();
                else activeFragment = new AppPickerFragment();
                // The same tag is used for every child, so the lookup after recreation finds
                // whichever one was shown.
                getChildFragmentManager().beginTransaction().replace(ResourceIds.fragmentTabLayout, activeFragment, "MediaPickerFragment").commit();
            }
        });

        Log.d("AppCrashBackup", "fragment "+savedInstanceState);
        if(savedInstanceState != null) {
            // After recreation the fragment manager has already restored the child, so it is
            // picked up rather than created again.
            activeFragment = getChildFragmentManager().findFragmentByTag("MediaPickerFragment");
        }
        else {
            activeFragment = new AppPickerFragment2();
            getChildFragmentManager().beginTransaction().replace(ResourceIds.fragmentTabLayout, activeFragment, "MediaPickerFragment").commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results go to the current child, which would otherwise not receive them through
        // this parent.
        if(activeFragment != null)
            activeFragment.onActivityResult(requestCode, resultCode, data);

    }
}
