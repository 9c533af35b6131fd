/*
 * Hosts a two-tab picker whose tabs swap a child fragment in one container, always under the tag
 * "MediaPickerFragment": the first tab shows MediaPickerFolders, the second MediaPicker. The field
 * fragment tracks the current child so that activity results and back presses can be passed on to
 * it. On first creation the folder picker is added; after recreation the restored child is found
 * by tag instead.
 */
package com.dalnolor.kidsvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public class MediaPickerDevice extends Fragment {

    /**
     * Current child picker, replaced on every tab change and looked up again by tag after
     * recreation, because the field itself is not saved.
     */
    Fragment fragment;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_media_picker_device, null);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TabLayout tabLayout  = (TabLayout) view.findViewById(R.id.tabLayout);
        // TabLayout selects the first tab added, so Folders starts selected, matching the folder
        // picker added below on first creation.
        TabLayout.Tab folder = tabLayout.newTab();
        folder.setText("Folders");
        tabLayout.addTab(folder);

        TabLayout.Tab files = tabLayout.newTab();
        files.setText("Files");
        tabLayout.addTab(files);
        // Show the Files tab as selected when the restored child is the files picker.
        Fragment restored = savedInstanceState!=null ? getChildFragmentManager().findFragmentByTag("MediaPickerFragment") : null;
        // This runs before the listener is attached, so selecting Files here does not trigger a
        // replace that would throw away the restored child.
        if (restored!=null && !(restored instanceof MediaPickerFolders))
            files.select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("MetaDataChange", "Tab "+ tab.getPosition());
                // Position 0 is Folders because it was added first; any other position opens the
                // file picker.
                if (tab.getPosition()==0)
                    fragment = new MediaPickerFolders();
                else
                    fragment = new MediaPicker();
                MediaPickerDevice.this.getChildFragmentManager().beginTransaction().replace(R.id.fragmentTabLayout, fragment,"MediaPickerFragment").commit();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Log.d("AppCrashBackup","fragment "+savedInstanceState);

        if (savedInstanceState!=null)
            fragment = MediaPickerDevice.this.getChildFragmentManager().findFragmentByTag("MediaPickerFragment");
        else
        {
            fragment = new MediaPickerFolders();
            MediaPickerDevice.this.getChildFragmentManager().beginTransaction().replace(R.id.fragmentTabLayout, fragment,"MediaPickerFragment").commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment!=null){
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the folder picker's answer when it is the current child; false when the current
     * child is the file picker or there is none.
     */
    public boolean onBackPressed() {
        if (fragment!=null&&fragment instanceof MediaPickerFolders){
           return ((MediaPickerFolders)fragment).onBackPressed();
        }else{
            return false;
        }
    }


}
