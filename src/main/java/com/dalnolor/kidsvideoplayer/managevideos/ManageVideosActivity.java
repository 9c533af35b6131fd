/*
 * Runs the manage-videos screen: a toolbar, a category label, and a tab strip kept in step with a
 * view pager. The pager's pages are a search screen, an on-device picker and, only when
 * Utility.isWifiOn reports true, a YouTube page. The category comes from CategoryDialog, which
 * calls back into onCategorySelected; the activity keeps the chosen id and index for the next
 * dialog and saves the id. Back presses go first to whichever page fragment is showing, and
 * onDestroy clears the shared change flags and resets the saved category to -2.
 */
package com.dalnolor.kidsvideoplayer.managevideos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.dalnolor.kidsvideoplayer.WindowHelper;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.managevideos.youtube.YoutubeHostFragment;

import app.picker.AppPickerFragment;
import app.search.ui.SearchTabsFragment;
import ui.binding.ActivityManageVideosBinding;

public class ManageVideosActivity extends AppCompatActivity implements CategoryDialog.CategorySelectedListener {
    private static String TAG = "com.dalnolor.kidsvideoplayer.managevideos.ManageVideosActivity";
    private ActivityManageVideosBinding binding;
    /**
     * -2 is also the value onDestroy saves as the last category, so this field starts from the
     * same value the screen leaves behind.
     */
    private long categoryId = -2;
    private int categoryIndex = 0;
    PagerAdapter pagerAdapter;

    /**
     * Static accessor used by the anonymous tab listener in onCreate to reach the binding.
     */
    static ActivityManageVideosBinding getBinding(ManageVideosActivity v) {
        return v.binding;
    }

    /**
     * Hides a shown keyboard.
     *
     * @param activity current activity
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            // With nothing focused, a new View of this activity is used so the call still has a
            // view to take a token from; any exception is only logged.
            View windowToken = activity.getCurrentFocus();
            if (windowToken == null) {
                windowToken = new View(activity);
            }
            inputMethodManager.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
        } catch (Exception e) {
            Utility.logException("hideKeyboard", TAG, e);
        }
    }

    private void onNavigationClick(View v) {
        finish();
    }

    @Override
    public void onCategorySelected(long id, String category, int categoryIndex) {
        try {
            binding.tvCategory.setText(category);
            this.categoryId = id;
            this.categoryIndex = categoryIndex;
            Utility.setLastSavedCategory(getApplicationContext(), id);
        } catch (Exception e) {
            Utility.logException("setCategory", TAG, e);
        }
    }

    public void menuClick(View v) {
        try {
            ImageView tvMenu = (ImageView) v;
            if (tvMenu == null) {
                return;
            }

            // The dialog gets the current id and index, and this activity registers as its
            // listener before show, so the choice comes back through onCategorySelected.
            CategoryDialog categoryDialog = new CategoryDialog(this, categoryId, categoryIndex);
            categoryDialog.setListener(this);
            categoryDialog.show();


        } catch (Exception e) {
            Utility.logException("menuClick", TAG, e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to the fragment held in fragment_container_view, when there is
        // one.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds the page now showing. Each page handler returns false when it has nothing of its
        // own to undo, and only then does the activity close. For a page of none of the three
        // types, or one not yet created, the press does nothing.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager
                + ":" + binding.viewPager.getCurrentItem());
        if (fragment instanceof SearchTabsFragment) {
            if (!((SearchTabsFragment) fragment).popBackStackIfPossible()) {
                super.onBackPressed();
            }
        } else if (fragment instanceof AppPickerFragment) {
            if (!((AppPickerFragment) fragment).handleBack()) {
                super.onBackPressed();
            }
        } else if (fragment instanceof YoutubeHostFragment) {
            if (!((YoutubeHostFragment) fragment).goBack()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityManageVideosBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        WindowHelper.applyInsets(this, R.id.main_constraint);

        setTitle(R.string.manage_videos);
        binding.toolbar.setTitle(getResources().getString(R.string.manage_videos));
        binding.toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back));
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.selected));
        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(R.string.device));
        View customTab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        // The YouTube tab is added only in this branch; otherwise a toast shows youtube_error and
        // the strip keeps two tabs.
        if (Utility.isWifiOn(getApplicationContext())) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setCustomView(customTab));
        } else {
            Toast.makeText(this, getResources().getString(R.string.youtube_error), Toast.LENGTH_LONG).show();
        }

        // Built after the tabs so the page count equals the tab count: 3 with the YouTube tab, 2
        // without, in which case YoutubeHostFragment is never created.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), binding.tabLayout.getTabCount());
        binding.viewPager.setAdapter(pagerAdapter);
        // Swipes move the selected tab here, and the tab listener below moves the pager, so the
        // two stay in step both ways.
        binding.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout));
        // Opens on position 1, the device tab backed by AppPickerFragment.
        binding.viewPager.setCurrentItem(1);
        binding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides any open keyboard before the pager switches to the chosen tab's position.
                hideKeyboard(ManageVideosActivity.this);
                ManageVideosActivity.getBinding(ManageVideosActivity.this).viewPager.setCurrentItem(ManageVideosActivity.getBinding(ManageVideosActivity.this).tabLayout.getSelectedTabPosition());
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Resets the shared flags and the saved category as the screen goes away.
        GlobalDataHolder.videosChanged = false;
        GlobalDataHolder.playlistsChanged = false;
        Utility.setLastSavedCategory(getApplicationContext(), -2L);
        super.onDestroy();
    }

    /**
     * Creates a new fragment per position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page reaches RESUMED, and the others stay STARTED.
     */
    public static class PagerAdapter extends FragmentPagerAdapter {
        int pageCount;

        public PagerAdapter(FragmentManager fm, int pageCount) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pageCount = pageCount;
        }


        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager only asks for positions below getCount, which is 2 or 3, so the three
            // cases cover every request.
            switch (position) {
                case 0:
                    return new SearchTabsFragment();
                case 1:
                    return new AppPickerFragment();
                case 2:
                    return new YoutubeHostFragment();
                default:
                    return getItem(position);
            }
        }
    }
}
