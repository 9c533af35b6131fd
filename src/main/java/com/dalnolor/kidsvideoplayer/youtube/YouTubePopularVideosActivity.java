package com.dalnolor.kidsvideoplayer.youtube;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbCollapsiblePlayListPickerFragment;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbPlayListSelectedVideosFragment;
import app.playlist.FragmentListPagerAdapter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A Fragment despite its name. Tab i and ViewPager page i always refer to the same content, so the
 * tab order and the page order must stay in step.
 */
public class YouTubePopularVideosActivity extends Fragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    //----------------------------------------------------------------------------------------------------
    // References to the Views.
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabWidget mTabWidget;
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, YouTubePopularVideosActivity.TabInfo>();
    FragmentListPagerAdapter pageAdapter;
    private YouTubePopularVideosFragment youTubePopularVideosFragment;
    private YtbPlayListSelectedVideosFragment ytbPlayListSelectedVideosFragment;

    //----------------------------------------------------------------------------------------------------
    // Inner Class
    //----------------------------------------------------------------------------------------------------
    // Information about a Tab.
    private class TabInfo {
        private String tag;
        private Class<?> clss;
        private Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }
    }

    /**
     * A simple factory that returns dummy views to the TabHost.
     */
    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        /**
         * @param context
         */
        public TabFactory(Context context) {
            mContext = context;
        }

        /**
         * {@inheritDoc}
         */
        public View createTabContent(String tag) {
            // The tab content is an empty zero-size view. What the user sees comes from the
            // ViewPager pages.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }
    //----------------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_playlist_tab, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Initialise the TabHost
            initialiseTabHost(view, savedInstanceState);

            // Intialise ViewPager
            intialiseViewPager(view, savedInstanceState);

            if (savedInstanceState != null) {
                // Runs after both initialisers, so onTabChanged finds mViewPager set and moves the
                // pager to the restored tab.
                mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); // set the tab as per the saved state
            }
            Utility.trackThings("/YouTubePopularVideosActivity", getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", mTabHost.getCurrentTabTag()); // save the tab selected
        // intialiseViewPager reads this count back to find the existing page fragments after
        // recreation.
        outState.putInt("tabsCount", pageAdapter.getCount()); // save count of tabs.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1234 on API 21 and above goes to page 0. getMethod also finds inherited
        // public methods, so the call reaches Fragment's version if page 0 does not override it.
        if (Build.VERSION.SDK_INT >= 21 && requestCode == 1234) {
            // Forward the result to the fragment of the first page.
            Fragment fragment = pageAdapter.getItem(0);
            try {
                Method m = fragment.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
                m.invoke(fragment, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    //----------------------------------------------------------------------------------------------------
    // Private
    //----------------------------------------------------------------------------------------------------
// Perform associate tag to the fragment associated with it.
    private String getFragmentTag(int viewPagerId) {
        // Tags take the form "android:switcher:<viewpager id>:<position>". Position 1 gives
        // "android:switcher:<id>:1". getFragment finds restored pages only if this matches the
        // tags their fragments were added under.
        String name = "android:switcher:" + R.id.viewpager + ":" + viewPagerId;
        return name;
    }

    // Retrieve the current tab that is not destroyed.
    private Fragment getFragment(Bundle bundle, int pos) {
        if (bundle != null) {
            String tag = getFragmentTag(pos);
            // After recreation, existing fragments are looked up by tag rather than created again,
            // so their state carries over.
            return getChildFragmentManager().findFragmentByTag(tag);
        } else
            return pageAdapter.getItem(pos);
    }

    //--------------------------------------------------------------------------
    // Function for populating Tabs.
    //--------------------------------------------------------------------------
    private void intialiseViewPager(View vv, Bundle savedInstanceState) {
        List<Fragment> fragments = new Vector<Fragment>();

        // The order of adds fixes page indexes: 0 is popular videos and 1 is the selected-videos
        // list of POPULAR type.
        if (savedInstanceState == null) {
            youTubePopularVideosFragment = (YouTubePopularVideosFragment) Fragment.instantiate(getActivity(),
                    YouTubePopularVideosFragment.class.getName());
            fragments.add(youTubePopularVideosFragment);

            // Add another Fragment to Populate this tab.
            ytbPlayListSelectedVideosFragment = (YtbPlayListSelectedVideosFragment) Fragment.instantiate(getActivity(),
                    YtbPlayListSelectedVideosFragment.class.getName());
            ytbPlayListSelectedVideosFragment.mediaType = MediaInfo.MediaType.POPULAR;
            fragments.add(ytbPlayListSelectedVideosFragment);
        } else { // This block deals with re creation of Fragments. When any fragment is involved in back propagation onto another fragment ensure to create the instance again.
            // If "tabsCount" was not saved, getInt gives 0, and get(0) below throws. onViewCreated
            // catches and prints that exception.
            Integer count = savedInstanceState.getInt("tabsCount");
            for (int i = 0; i < count; i++) {
                fragments.add(getFragment(savedInstanceState, i));
            }
            // These casts assume the restored pages keep the types and positions created in the
            // first branch.
            youTubePopularVideosFragment = (YouTubePopularVideosFragment) fragments.get(0);
            ytbPlayListSelectedVideosFragment = (YtbPlayListSelectedVideosFragment) fragments.get(1);

        }

        this.pageAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        this.mViewPager = (ViewPager) vv.findViewById(R.id.viewpager);
        this.mViewPager.setAdapter(this.pageAdapter);
        this.mViewPager.addOnPageChangeListener(this);
    }

    // Manages association between ViewPager and the Tabs.
    private void initialiseTabHost(View inflater, Bundle savedInstanceState) {

        mTabHost = (TabHost) inflater.findViewById(android.R.id.tabhost);

        mTabWidget = (TabWidget) inflater.findViewById(android.R.id.tabs);
        mTabHost.setup();

        TabInfo tabInfo = null;
        // The spec tags "Tab1" and "Tab2" are what onTabChanged receives and what gets saved under
        // "tab". mapTabInfo is keyed by the localized title instead.
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator(getResources().getString(R.string.category)), (tabInfo = new TabInfo(getResources().getString(R.string.category), YtbCollapsiblePlayListPickerFragment.class,
                savedInstanceState)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        // Create second child tab, which is playlist selected videos.
        AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator(getResources().getString(R.string.selectedVideosTab)), (tabInfo = new TabInfo(getResources().getString(R.string.selectedVideosTab), YtbPlayListSelectedVideosFragment.class,
                savedInstanceState)));
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        // Registered after both tabs are added, because adding the first tab selects it. An
        // earlier listener would run onTabChanged before mViewPager exists.
        mTabHost.setOnTabChangedListener(this);


        // Runs after both addTab calls, so every indicator gets the background and white title.
        for (int i = 0; i < mTabWidget.getChildCount(); i++) {
            mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_example);
            final TextView tv = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(this.getResources().getColor(android.R.color.white));
            if (Build.VERSION.SDK_INT < 14) {
                // pre-ice cream sandwich, we need to manually adjust the background and margins
                tv.setBackgroundResource(0);
                final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                marginLayoutParams.bottomMargin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
                tv.setLayoutParams(marginLayoutParams);
            }

        }

    }

    /**
     * Add a tab spec, with an empty content view from TabFactory, to the TabHost.
     */
    private void AddTab(YouTubePopularVideosActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        tabSpec.setContent(activity.new TabFactory(getActivity()));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tag) {

        // Tab index maps directly to page index.
        int pos = this.mTabHost.getCurrentTab();
        this.mViewPager.setCurrentItem(pos);
        // Dealing with tab change.
        Utility.trackThings("/YouTubePopularVideosActivity/" + tag, getActivity().getApplicationContext());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        // Called when the scroll state changes:
        // SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Called when the current page is scrolled, giving you the scroll position
        // of the current page (arg0) as a percentage (arg1). You can also get the
        // position in pixels (arg2).
    }

    @Override
    public void onPageSelected(int arg0) {
        // Called when a new page becomes selected
        // (animations aren't necessarily complete).
        mTabHost.setCurrentTab(arg0);
        // Moving to page 1 calls onBackPressed on the popular-videos fragment.
        if (arg0 == 1) {
            youTubePopularVideosFragment.onBackPressed();
        }
    }
}
