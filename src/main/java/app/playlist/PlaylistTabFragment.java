/*
 * Hosts two swipeable pages, a playlists page and a selected-videos page, and keeps a TabHost
 * header and a ViewPager in step: a tab change moves the pager to the same index, and a page swipe
 * selects the same tab. onViewCreated builds the tabs first and then the pager. The pager either
 * creates both child fragments fresh or, after a restore, looks them up in the child fragment
 * manager by their switcher tags. Results with request code 1234 are passed on to the first page.
 * An optional broadcast receiver forwards access-token intents to the playlists fragment until
 * onDestroy unregisters it.
 */
package app.playlist;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.Utility;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class PlaylistTabFragment extends Fragment
        implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener
{

    private SelectedVideosFragment selectedVideosFragment;
    private PlaylistFragment playlistsFragment;
    private TabHost tabHost;
    FragmentListPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private BroadcastReceiver accessTokenReceiver;
    private HashMap tabInfos = new HashMap();

    /**
     * Creates and registers the receiver at most once, and a second call while one is held does
     * nothing. If the fragment is not attached, the receiver object is still kept but not
     * registered, so a later call does not register it either.
     */
    public void registerAccessTokenReceiver() {
        if (accessTokenReceiver == null) {
            accessTokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent i) {
                    // Each token intent goes to the page held in playlistsFragment, which is only
                    // set once setupPager has run.
                    getPlaylistsFragment(PlaylistTabFragment.this).onAuthResult(i);
                }
            };

            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
            IntentFilter perFilter = new IntentFilter("ACTION_YTB_ACCESS_TOKEN");
            if (getActivity() != null)
                getActivity().registerReceiver(accessTokenReceiver, perFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    /**
     * Holds a tab's label, page fragment class and arguments, and setupTabs stores each one in
     * tabInfos keyed by its label.
     */
    private class TabInfo {
        private String tag;
        private Class fragmentClass;
        private Bundle arguments;

        TabInfo(String tag, Class clazz, Bundle args) {
            this.tag = tag;
            this.fragmentClass = clazz;
            this.arguments = args;
        }
    }

    /**
     * Each tab gets an empty placeholder as its content, because the visible page comes from the
     * ViewPager and not from the TabHost.
     */
    private void addTab(PlaylistTabFragment activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        tabSpec.setContent(activity.new DummyTabContentFactory(getActivity()));
        tabHost.addTab(tabSpec);
    }

    /**
     * Supplies views of zero minimum size, so the TabHost content area adds nothing to the layout.
     */
    class DummyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;

        public DummyTabContentFactory(final Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(final String tag) {
            final View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The page count saved here is what setupPager reads back to know how many fragments to
        // look up after a restore.
        outState.putString("tab", tabHost.getCurrentTabTag());
        outState.putInt("tabsCount", pagerAdapter.getCount());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {

            // Tabs are built before the pager because onPageSelected calls tabHost.setCurrentTab.
            setupTabs(view, savedInstanceState);
            setupPager(view, savedInstanceState);

            if (savedInstanceState != null) {
                // When the saved tag differs from the current tab, changing it fires onTabChanged,
                // which also moves the pager to the matching page.
                tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            }
            Utility.trackPageView("/YtbPlayListPageViewActivity", this.getActivity().getApplicationContext());
        } catch (Exception ex) {
        }
    }

    private void setupTabs(View view, Bundle savedInstanceState) {
        // setup() must run before tabs are added to a TabHost that is found by id rather than
        // supplied by a TabActivity.
        tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        tabHost.setup();
        TabHost.TabSpec playlistSpec = tabHost.newTabSpec("Tab1");
        playlistSpec.setIndicator(getResources().getString(StringResources.playlists));
        // The tab tags "Tab1" and "Tab2" are what onSaveInstanceState saves and what the page
        // tracking path receives, while the localized labels key tabInfos.
        TabInfo playlistInfo = new TabInfo(getResources().getString(StringResources.playlists), PlaylistFragment.class, savedInstanceState);
        addTab(this, tabHost, playlistSpec, playlistInfo);
        tabInfos.put(playlistInfo.tag, playlistInfo);

        TabHost.TabSpec playListVideosSpec = tabHost.newTabSpec("Tab2");
        playListVideosSpec.setIndicator(getResources().getString(StringResources.selectedVideosTab));
        TabInfo audioTabInfo = new TabInfo(getResources().getString(StringResources.selectedVideosTab), SelectedVideosFragment.class, savedInstanceState);
        addTab(this, tabHost, playListVideosSpec, audioTabInfo);
        tabInfos.put(audioTabInfo.tag, audioTabInfo);

        // Change color of tab indicator
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(DrawableResources.tab_indicator_ab_example);
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(android.R.color.white));
        }


        // Registered only after both tabs are added, because onTabChanged uses viewPager, which
        // setupPager has not created yet.
        tabHost.setOnTabChangedListener(this);
    }

    private void setupPager(View view, Bundle savedInstanceState) {
        List fragments = new Vector();
        // The list order fixes the page indexes, 0 for playlists and 1 for selected videos, which
        // matches the tab order.
        if (savedInstanceState == null) {
            playlistsFragment = (PlaylistFragment) Fragment.instantiate(this.getActivity(), PlaylistFragment.class.getName());
            fragments.add(playlistsFragment);

            selectedVideosFragment = (SelectedVideosFragment) Fragment.instantiate(this.getActivity(), SelectedVideosFragment.class.getName());
            // Only the freshly created instance is configured here; the restored branch takes the
            // fragments as it finds them.
            selectedVideosFragment.mediaType = MediaInfo.MediaType.USER_PLAYLIST;
            fragments.add(selectedVideosFragment);

        } else {
            // With tabsCount 2, this looks up the tags ending in ":0" and ":1" and then casts
            // indexes 0 and 1 to the two page types.
            int tabsCount = savedInstanceState.getInt("tabsCount");
            for (int i = 0; i < tabsCount; i++) {
                fragments.add(getTabFragment(savedInstanceState, i));
            }
            playlistsFragment = (PlaylistFragment) fragments.get(0);
            selectedVideosFragment = (SelectedVideosFragment) fragments.get(1);
        }
        // The child fragment manager makes the pages children of this fragment, and it is the same
        // manager that getTabFragment searches.
        pagerAdapter = new FragmentListPagerAdapter(this.getChildFragmentManager(), fragments);

        viewPager = (ViewPager) view.findViewById(ResourceIds.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * With a bundle it looks the fragment up by tag; only the null branch asks the adapter.
     */
    private Fragment getTabFragment(Bundle savedInstanceState, int position) {
        if (savedInstanceState == null)
            return pagerAdapter.getItem(position);
        else
            return this.getChildFragmentManager().findFragmentByTag(switcherTag(position));
    }

    // Tag under which the pager's fragments are registered
    private String switcherTag(int position) {
        // For position 1 the result is "android:switcher:", then the numeric pager id, then ":1".
        return "android:switcher:" + ResourceIds.viewpager + ":" + position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Code 1234 is the one the picker uses to start its list screen. The result is sent to
        // page 0 by calling its public onActivityResult(int, int, Intent) through reflection, and
        // a reflection failure is printed and the result dropped.
        if(requestCode==1234){
            // Forward the result to the playlists page
            Fragment fragment=pagerAdapter.getItem(0);
            try{
                Method method= fragment.getClass().getMethod("onActivityResult",int.class,int.class,Intent.class);
                method.invoke(fragment,requestCode,resultCode,data);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, layout_* attributes on the layout's root element are not applied
        // against a parent.
        View view = inflater.inflate(LayoutIds.activity_playlist_tab, null);


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering lets a later registerAccessTokenReceiver call
        // create and register a new receiver.
        if (accessTokenReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(accessTokenReceiver);
            accessTokenReceiver = null;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // A tab index maps directly to a page index because tabs and pages were added in the same
        // order.
        int pos = this.tabHost.getCurrentTab();
        this.viewPager.setCurrentItem(pos);
        // For example, selecting the second tab tracks "/YtbPlayListPageViewActivity/Tab2".
        Utility.trackPageView("/YtbPlayListPageViewActivity/" + tabId, this.getActivity().getApplicationContext());
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
    @Override
    public void onPageSelected(int i) {
        // Setting the tab fires onTabChanged, which asks the pager for the page it is already on,
        // so the two stay in step.
        this.tabHost.setCurrentTab(i);
    }

    /**
     * Static accessor that lets the receiver's anonymous class read the private field.
     */
    static PlaylistFragment getPlaylistsFragment(PlaylistTabFragment f)
    {
        return f.playlistsFragment;
    }
}
