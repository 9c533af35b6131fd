package com.dalnolor.kidsvideoplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public class MediaPickerTabsFragment extends Fragment {
    Fragment activeFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.activity_media_picker_device, null);
        return v;
    }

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
        TabLayout.Tab folders = tabs.A();
        folders.s("Folders");
        tabs.e(folders);

        TabLayout.Tab files = tabs.A();
        files.s("Files");
        tabs.e(files);

        tabs.d(new TabLayout.d_2() {
            @Override
            public void a(TabLayout.Tab tab) {

            }

            @Override
            public void b(TabLayout.Tab tab) {

            }

            @Override
            public void c(TabLayout.Tab tab) {
                Log.d("MetaDataChange", "Tab "+tab.g());
                if(tab.g() == 0)
                    activeFragment = new AppPickerFragment2();
                else activeFragment = new AppPickerFragment();
                M().n().s(ResourceIds.fragmentTabLayout, activeFragment, "MediaPickerFragment").i();
            }
        });

        Log.d("AppCrashBackup", "fragment "+savedInstanceState);
        if(savedInstanceState != null) {
            activeFragment = M().h0("MediaPickerFragment");
        }
        else {
            activeFragment = new AppPickerFragment2();
            M().n().s(ResourceIds.fragmentTabLayout, activeFragment, "MediaPickerFragment").i();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(activeFragment != null)
            activeFragment.onActivityResult(requestCode, resultCode, data);

    }
}
