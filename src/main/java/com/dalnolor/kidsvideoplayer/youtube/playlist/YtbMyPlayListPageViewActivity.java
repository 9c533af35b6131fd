/*
 * Hosts two child fragments, a playlist picker and a selected-videos list, behind a TabHost and a
 * ViewPager that mirror each other. Tapping a tab moves the pager, and swiping the pager selects
 * the tab. On first creation the fragment builds both children; after a restore it looks them up
 * again in the child fragment manager, using the tab count and tab tag saved in
 * onSaveInstanceState. It also owns a broadcast receiver that passes access-token results to the
 * picker, and it routes request 1234 results to the first page by reflection.
 */
package com.dalnolor.kidsvideoplayer.youtube.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.R;
import com.dalnolor.kidsvideoplayer.Utility;

import app.playlist.FragmentListPagerAdapter;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class YtbMyPlayListPageViewActivity extends Fragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private TabHost mTabHost;
    private ViewPager mViewPager;
    /**
     * Keyed by the localized tab label text, while the TabHost itself identifies the same tabs by
     * the spec tags Tab1 and Tab2.
     */
    private HashMap<String, TabInfo> mapTabInfo = new HashMap<String, TabInfo>();
    FragmentListPagerAdapter pageAdapter;
    private BroadcastReceiver accessTokenReceiver;
    /**
     * Set in intialiseViewPager, either newly built or taken from the restored fragments at
     * position 1.
     */
    private YtbPlayListSelectedVideosFragment ytbPlayListSelectedVideosFragment;
    /**
     * Set in intialiseViewPager; the access-token receiver calls into this instance, so it must be
     * assigned before a token broadcast arrives.
     */
    private YtbMyPlayListpickerFragment ytbMyPlayListpickerFragment;

    /**
     * Holds the label, fragment class and saved-state bundle for one tab, as stored in mapTabInfo.
     */
    private class TabInfo {
        private String tag;
        private Class<?> clazz;
        private Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clazz, Bundle args) {
            this.tag = tag;
            this.clazz = clazz;
            this.args = args;
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // Initialise the TabHost
            this.initialiseTabHost(view, savedInstanceState);

            // The pager is built after the tabs so that setCurrentTabByTag below can fire
            // onTabChanged, and mViewPager already exists when that listener runs.
            this.intialiseViewPager(view, savedInstanceState);
            if (savedInstanceState != null) {
                //Set the current tab to previously selected one
                mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            }
            // Runs only if both setup steps succeed, because an exception from any step skips
            // straight to the empty catch.
            Utility.trackThings("/YtbPlayListPageViewActivity", getActivity().getApplicationContext());

        } catch (Exception ignore) {
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The layout is inflated with a null root, so the container is not used for layout
        // parameters.
        return inflater.inflate(R.layout.activity_playlist_tab, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerAuthenticationReceiver actually created and registered the
        // receiver and the activity is still reachable.
        if (accessTokenReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(accessTokenReceiver);
            accessTokenReceiver = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the tab so that when orientation is changed the current tab is restored
        outState.putString("tab", mTabHost.getCurrentTabTag());
        // intialiseViewPager reads this count on restore to decide how many child fragments to
        // look up, for example 2 for the picker and the selected-videos page.
        outState.putInt("tabsCount", pageAdapter.getCount());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1234 matches the picker fragment's YOUYTUBE_PLAYLIST code, so on Lollipop
        // and later the result is handed to page 0; all other results go to the default handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == 1234) {
            //Handle this only for version lolipop
            Fragment fragment1 = pageAdapter.getItem(0);
            try {
                // getMethod finds only public methods, which includes the public onActivityResult
                // override; any lookup or invocation failure is printed and the result is dropped.
                Method method = fragment1.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
                method.invoke(fragment1, requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* Register for receiving the access token. One time registration */
    public void registerAuthenticationReceiver() {
        // Creates and registers the receiver only while none exists, so repeated calls from the
        // picker register it once; onDestroy clears it.
        if (accessTokenReceiver == null) {
            accessTokenReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Hands every ACTION_YTB_ACCESS_TOKEN broadcast to the picker, which checks
                    // the result code and starts a new playlist fetch.
                    ytbMyPlayListpickerFragment.handleAccessToken(intent);
                }
            };
            IntentFilter filter = new IntentFilter("ACTION_YTB_ACCESS_TOKEN");
            if (getActivity() != null) {
                // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app; if there
                // is no activity, the receiver is created but not registered.
                getActivity().registerReceiver(accessTokenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    /**
     * as we are dealing with fragments inside a fragment
     */
    private String getFragmentTag(int index) {
        // Produces tags like android:switcher:<viewpager id>:0, the form FragmentPagerAdapter uses
        // for the fragments it adds, so restored pages can be found by position.
        return "android:switcher:" + R.id.viewpager + ":" + index;
    }

    private Fragment getFragment(Bundle savedInstanceState, int index) {
        // Without saved state, the page comes straight from the adapter; after a restore, it is
        // the instance the child fragment manager recreated under its switcher tag.
        if (savedInstanceState == null)
            return pageAdapter.getItem(index);
        else
            return getChildFragmentManager().findFragmentByTag(getFragmentTag(index));
    }

    /**
     * Initialise ViewPager
     */
    private void intialiseViewPager(View view, Bundle savedInstanceState) {

        List<Fragment> fragmentList = new Vector<Fragment>();
        // A fresh start builds new children, while a restore reuses the recreated ones so their
        // state survives a rotation.
        if (savedInstanceState == null) {
            ytbMyPlayListpickerFragment = (YtbMyPlayListpickerFragment) instantiate(getActivity(), YtbMyPlayListpickerFragment.class.getName());
            fragmentList.add(ytbMyPlayListpickerFragment);

            ytbPlayListSelectedVideosFragment = (YtbPlayListSelectedVideosFragment) instantiate(getActivity(), YtbPlayListSelectedVideosFragment.class.getName());
            // The selected-videos page is told to show user-playlist media before it is handed to
            // the adapter.
            ytbPlayListSelectedVideosFragment.mediaType = MediaInfo.MediaType.USER_PLAYLIST;
            fragmentList.add(ytbPlayListSelectedVideosFragment);
        } else { //keep the fragments as it is, so that the state is retained on orientation change of the phone
            // getInt returns 0 when the key is absent, and then the loop adds no fragments.
            Integer tabsCount = savedInstanceState.getInt("tabsCount");


            for (int i = 0; i < tabsCount; i++) {
                Fragment fragmentToAdd = getFragment(savedInstanceState, i);
                fragmentList.add(fragmentToAdd);
            }

            // Positions follow the order the pages were first added: picker at 0, selected videos
            // at 1.
            ytbMyPlayListpickerFragment = (YtbMyPlayListpickerFragment) fragmentList.get(0);
            ytbPlayListSelectedVideosFragment = (YtbPlayListSelectedVideosFragment) fragmentList.get(1);
        }

        // The child fragment manager is used because these pages are nested inside this fragment.
        this.pageAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragmentList);
        //Bind the viewpager

        this.mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        this.mViewPager.setAdapter(this.pageAdapter);
        // Registers onPageSelected so that swipes update the selected tab.
        this.mViewPager.addOnPageChangeListener(this);
    }

    // Initialise TabHost
    private void initialiseTabHost(View view, Bundle savedInstanceState) {

        this.mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        // setup must run before tabs are added to a TabHost that is not hosted in a TabActivity.
        this.mTabHost.setup();
        // Tab indexes are used as pager positions, so tabs are added in the same order as the
        // pages: playlists first, then selected videos.
        TabHost.TabSpec tabSpec = this.mTabHost.newTabSpec("Tab1").setIndicator(getResources().getString(R.string.playlists));
        TabInfo tabInfo = new TabInfo(getResources().getString(R.string.playlists), YtbMyPlayListpickerFragment.class, savedInstanceState);
        AddTab(this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);
        // Tab 2



        tabSpec = this.mTabHost.newTabSpec("Tab2").setIndicator(getResources().getString(R.string.selectedVideosTab));
        tabInfo = new TabInfo(getResources().getString(R.string.selectedVideosTab), YtbPlayListSelectedVideosFragment.class, savedInstanceState);
        AddTab(this, this.mTabHost, tabSpec, tabInfo);
        this.mapTabInfo.put(tabInfo.tag, tabInfo);


        // Styles every tab indicator with the custom background and a white title.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_indicator_ab_example); // unselected
            final TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
            tv.setTextColor(getResources().getColor(android.R.color.white));
            // Before Ice Cream Sandwich, the title background is removed and a bottom margin is
            // added.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                //Adjust margins for older tabs, so that it does not go over the tab border
                tv.setBackgroundResource(0);
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                marginLayoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.activity_vertical_margin);
                tv.setLayoutParams(marginLayoutParams);


            }
        }

        // The listener is attached last, so adding and styling the tabs does not trigger pager
        // moves or tracking.
        this.mTabHost.setOnTabChangedListener(this);
    }

    private void AddTab(YtbMyPlayListPageViewActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new TabFactory(getActivity()));

        tabHost.addTab(tabSpec);

    }

    /**
     * Method to handle what needs to be handled on tab changes.
     */
    public void onTabChanged(String tag) {
        // The tab index doubles as the pager position, e.g. selecting Tab2 gives index 1 and shows
        // the selected-videos page.
        int pos = mTabHost.getCurrentTab();
        this.mViewPager.setCurrentItem(pos);
        Utility.trackThings("/YtbPlayListPageViewActivity/" + tag, getActivity().getApplicationContext());
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Mirrors a swipe onto the tab strip, which in turn reaches onTabChanged and points the
        // pager at the same position.
        this.mTabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    /**
     * A TabFactory
     *
     */
    class TabFactory implements TabHost.TabContentFactory {

        /**
         * Only used to construct the placeholder views.
         */
        private final Context mContext;

        public TabFactory(Context context) {
            mContext = context;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
         */
        public View createTabContent(String tag) {
            // A zero-size placeholder is enough, because the tab only serves as an indicator over
            // the pager.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

    }


}
