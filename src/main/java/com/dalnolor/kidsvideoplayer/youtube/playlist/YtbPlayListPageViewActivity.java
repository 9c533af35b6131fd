/*
 * Hosts a two-page editor inside a fragment by pairing a TabHost strip with a ViewPager. The first
 * page is a YtbCollapsiblePlayListPickerFragment and the second a
 * YtbPlayListSelectedVideosFragment set to TEATIME. onViewCreated builds the tabs, then the pager,
 * then restores the saved tab. The tab listener and the page listener each move the other widget
 * to the same index, so tab order and page order must match. The selected tab tag and the page
 * count are saved across recreation, so existing page fragments are found by tag instead of being
 * rebuilt. Activity results with request code 1234 are routed to page 0.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;

import app.playlist.FragmentListPagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class YtbPlayListPageViewActivity extends Fragment implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    FragmentListPagerAdapter pageAdapter;
    private TabHost mTabHost;
    /**
     * Keyed by each tab's display title, not by its spec tag; filled in initialiseTabHost.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    private TabWidget mTabWidget;
    /**
     * On a fresh start this is the instance created here; after recreation it is whatever fragment
     * sits at index 1.
     */
    private YtbPlayListSelectedVideosFragment ytbPlayListSelectedVideosFragment;


    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout_ attributes are not applied against the
        // container.
        View view = inflater.inflate(R.layout.activity_playlist_tab, null);
        return view;
    }

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any failure during setup is only logged, and the view is left as far as it got.
        try {
            initialiseTabHost(view, savedInstanceState);
            // The pager must exist before the saved tab is restored, because changing the tab
            // calls onTabChanged, which moves mViewPager.
            intialiseViewPager(view, savedInstanceState);
            if (savedInstanceState != null)
                mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            Utility.trackThings("/YtbPlayListPageViewActivity", getActivity().getApplicationContext());

        } catch (Exception e) {
            Log.d("TagIcon", "Error " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back on recreation: the tag picks the tab to reselect, and the
        // count says how many page fragments to look up by tag.
        outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
        outState.putInt("tabsCount", pageAdapter.getCount());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On API 21 and above, request code 1234 is passed by reflection to the public
        // onActivityResult(int, int, Intent) of the adapter's page 0, and the return skips super.
        // Other codes, or older versions, get the default handling.
        if (Build.VERSION.SDK_INT >= 21 && requestCode == 1234) {
            Fragment fragment = pageAdapter.getItem(0);
            try {
                // Forward the result to the picker fragment's own handler
                fragment.getClass().getMethod("onActivityResult", new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}
                ).invoke(fragment, new Object[]{requestCode, resultCode, data});
            } catch (Exception e) {
                // Any reflection or invocation failure is only printed, and the result is dropped.
                e.printStackTrace();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Simple factory pattern to make a TabHost.TabContentFactory
     */
    class TabFactory implements TabHost.TabContentFactory {

        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        /**
         * @see android.widget.TabHost.TabContentFactory#createTabContent(String)
         */
        @Override
        public View createTabContent(String tag) {
            // A zero-size placeholder: TabHost needs content for every tab, but what the user sees
            // comes from the ViewPager.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }

    private String getFragmentTag(int i) {
        // For example, index 1 gives "android:switcher:" followed by the viewpager id and ":1".
        return "android:switcher:" + R.id.viewpager + ":" + i;
    }

    private Fragment getFragment(Bundle savedInstanceState, int index) {
        // This is only called from the restore branch of intialiseViewPager, where the fragment
        // manager already holds the pages. The pageAdapter branch is therefore never reached
        // before the adapter exists.
        return savedInstanceState == null ? pageAdapter.getItem(index) :
                getFragmentManager().findFragmentByTag(getFragmentTag(index));
    }

    private void intialiseViewPager(View v, Bundle savedInstanceState) {

        List<Fragment> fragments = new Vector<Fragment>();
        // A fresh start creates both pages, and their list order fixes the page index of each.
        if (savedInstanceState == null) {

            fragments.add(Fragment.instantiate(getActivity(), YtbCollapsiblePlayListPickerFragment.class.getName()));
            ytbPlayListSelectedVideosFragment = (YtbPlayListSelectedVideosFragment) Fragment.instantiate(getActivity(), YtbPlayListSelectedVideosFragment.class.getName());
            ytbPlayListSelectedVideosFragment.mediaType = MediaInfo.MediaType.TEATIME;
            fragments.add(ytbPlayListSelectedVideosFragment);
        } else {
            // getInt yields 0 when the key is absent, which leaves the list empty. The cast at
            // index 1 needs at least two restored pages.
            final Integer value = savedInstanceState.getInt("tabsCount");
            for (int i = 0; i < value; i++) {
                fragments.add(getFragment(savedInstanceState, i));
            }
            ytbPlayListSelectedVideosFragment = (YtbPlayListSelectedVideosFragment) fragments.get(1);
        }
        // Page i of this adapter pairs with tab i, because both are added in the same order.
        pageAdapter = new FragmentListPagerAdapter(
                getFragmentManager(), fragments);
        mViewPager = (ViewPager) v.findViewById(R.id.viewpager);
        mViewPager.setAdapter(pageAdapter);

        mViewPager.addOnPageChangeListener(this);

    }

    /**
     * Initialise the Tab Host
     */
    private void initialiseTabHost(View v, Bundle savedInstanceState) {
        mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
        mTabWidget = (TabWidget) v.findViewById(android.R.id.tabs);
        mTabHost.setup();

        TabInfo tabInfo = null;
        TabHost.TabSpec tabSpec;
        // The spec tags Tab1 and Tab2 are what onSaveInstanceState stores and setCurrentTabByTag
        // restores. The TabInfo tag is the display title instead.
        tabSpec = mTabHost.newTabSpec("Tab1").setIndicator(getResources().getString(R.string.category));
        tabInfo = new TabInfo(getResources().getString(R.string.category), YtbCollapsiblePlayListPickerFragment.class, savedInstanceState);
        AddTab(this, mTabHost, tabSpec, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        tabSpec = mTabHost.newTabSpec("Tab2").setIndicator(getResources().getString(R.string.selectedVideosTab));
        tabInfo = new TabInfo(getResources().getString(R.string.selectedVideosTab), YtbPlayListSelectedVideosFragment.class, savedInstanceState);
        AddTab(this, mTabHost, tabSpec, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);

        // Set only after both tabs are added, so adding them does not call onTabChanged while
        // mViewPager is still unset.
        mTabHost.setOnTabChangedListener(this);

        // Styles every tab indicator created above: a shared background and white title text.
        for (int i = 0; i < mTabWidget.getChildCount(); i++) {
            mTabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_example);
            TextView tabTitle = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
            tabTitle.setTextColor(getResources().getColor(android.R.color.white));
            // Below API 14 the title loses its own background and gains a bottom margin equal to
            // activity_vertical_margin.
            if (Build.VERSION.SDK_INT < 14) {
                tabTitle.setBackgroundResource(0);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tabTitle.getLayoutParams();
                int margin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
                mlp.bottomMargin = margin;
                tabTitle.setLayoutParams(mlp);
            }
        }

    }

    /**
     * Add Tab content to the Tabhost
     */
    private void AddTab(YtbPlayListPageViewActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(getActivity()));
        tabHost.addTab(tabSpec);
    }

    public void onTabChanged(String tag) {
        // The tab index is used directly as the page index.
        int pos = this.mTabHost.getCurrentTab();

        Log.d("TagIcon", "VIewpager " + pos + " == " + this.mViewPager + "   === " + this.mTabHost);
        this.mViewPager.setCurrentItem(pos);
        Utility.trackThings("/YtbPlayListPageViewActivity/" + tag, getActivity().getApplicationContext());
    }

    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Records a tab's title, page class and saved state. Only tag is read, as the mapTabInfo key.
     */
    private class TabInfo {
        @SuppressWarnings("unused")
        private String tag;
        @SuppressWarnings("unused")
        private Class<?> clss;
        @SuppressWarnings("unused")
        private Bundle args;
        @SuppressWarnings("unused")
        private Fragment fragment;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clss = clazz;
            this.args = args;
        }

    }

    public void onPageSelected(int position) {
        // Keeps the strip on the same index. TabHost ignores a request for the tab that is already
        // current, so this does not loop back through onTabChanged.
        mTabHost.setCurrentTab(position);
        if (position == 1) {
            Log.d("LoadVideoList", "Hint position ");
        }

    }


}
