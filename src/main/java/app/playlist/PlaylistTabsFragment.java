/*
 * Shows two pages, a playlist picker and a selected-videos list, in a ViewPager that stays in step
 * with a TabHost whose own tab contents are empty placeholders. onViewCreated builds the tabs,
 * then the pager, and only then applies a restored tab, so the pager exists when onTabChanged
 * moves it. Changing tabs moves the pager, and selecting a page moves the tab. A fresh start
 * instantiates the two fragments. A restore finds them by pager tag, using the tab count and
 * current tab saved in onSaveInstanceState. Activity results with the shared request code are
 * forwarded to the first page.
 */
package app.playlist;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.LayoutIds;
import android.content.Context;
import android.content.Intent;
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

import com.dalnolor.kidsvideoplayer.DrawableResources;
import com.dalnolor.kidsvideoplayer.MediaInfo;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.youtube.playlist.YtbCollapsiblePlayListPickerFragment;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class PlaylistTabsFragment extends Fragment implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Maps each tab's label to its TabInfo; setupTabs fills it.
     */
    private HashMap tabFragments = new HashMap();
    FragmentListPagerAdapter pagerAdapter;

    /**
     * Second pager page; on a fresh start its mediaType is set to TEATIME.
     */
    private SelectedVideosFragment selectedVideosFragment;
    private TabHost tabHost;
    private TabWidget tabWidget;
    private ViewPager viewPager;

    /**
     * Every tab gets an empty view from EmptyTabFactory because the visible content comes from the
     * ViewPager. The first argument is the outer instance needed to create the inner factory.
     */
    private void addTab(PlaylistTabsFragment Fragment_YtbPlayListPickerTabs, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(Fragment_YtbPlayListPickerTabs.new EmptyTabFactory(getActivity()));
        tabHost.addTab(tabSpec);
    }

    /**
     * Get the original Fragment (ie created from the FragmentList instantiate), or, if not created yet,
     * then get the Fragment from the getFragmentManager(), rather than creating a new one.
     *
     * @param savedInstanceState
     * @return Fragment
     */

    private Fragment getTabFragment(Bundle savedInstanceState, int position) {

        Fragment result;
        // On restore, the FragmentManager has already re-created the pages, so they are looked up
        // instead of built again. The lookup returns null when no fragment was saved under that
        // position's tag.
        if (savedInstanceState == null) {
            //ensure that we have created the fragments
            result = pagerAdapter.getItem(position);
        } else {
            //get the fragments from the fragment manager
            result = getChildFragmentManager().findFragmentByTag(getViewPagerTag(position));
        }
        return result;
    }

    private String getViewPagerTag(int fragmentPosition) {
        // For position 1 this gives "android:switcher:<viewpager id>:1". getTabFragment finds a
        // page only if the pager adapter attached it under this same tag.
        return "android:switcher:" + ResourceIds.viewpager + ":" + fragmentPosition;
    }

    private void setupTabs(View Fragment_YtbPlayListPickerTabs, Bundle savedInstanceState) {
        tabHost = (TabHost) Fragment_YtbPlayListPickerTabs.findViewById(android.R.id.tabhost);
        tabWidget = (TabWidget) Fragment_YtbPlayListPickerTabs.findViewById(android.R.id.tabs);
        // A TabHost used outside a TabActivity needs setup() before tabs can be added.
        tabHost.setup(); // Call the tabHost.setup() method

        // Create the TabInfo for the tab
        TabHost.TabSpec tabSpec;
        TabInfo tabInfo;

        // Tab 1
        tabSpec = tabHost.newTabSpec("Tab1").setIndicator(getResources().getString(StringResources.category));
        // Tab order must match the page order in setupViewPager, because onTabChanged and
        // onPageSelected use the tab index and the page index interchangeably.
        tabInfo = new TabInfo(getResources().getString(StringResources.category), YtbCollapsiblePlayListPickerFragment.class, savedInstanceState);

        addTab(this, tabHost, tabSpec, tabInfo);
        tabFragments.put(tabInfo.tag, tabInfo);

        // Create the TabInfo for the tab
        // Tab 2
        tabSpec = tabHost.newTabSpec("Tab2").setIndicator(getResources().getString(StringResources.selectedVideosTab));
        tabInfo = new TabInfo(getResources().getString(StringResources.selectedVideosTab), SelectedVideosFragment.class, savedInstanceState);
        addTab(this, tabHost, tabSpec, tabInfo);
        tabFragments.put(tabInfo.tag, tabInfo);

        tabHost.setOnTabChangedListener(this);

        // style tabs
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            //background (selectable)
            tabWidget.getChildAt(i).setBackgroundResource(DrawableResources.tab_indicator_ab_example);
            //text color
            TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    private void setupViewPager(View Fragment_YtbPlayListPickerTabs, Bundle savedInstanceState) {
        // On a fresh start the list holds the picker and then the selected-videos page. On
        // restore, tabsCount 2 looks up positions 0 and 1. The cast of fragments.get(1) needs at
        // least two entries, with the second being a SelectedVideosFragment.
        List fragments = new Vector();

        if (savedInstanceState == null) {
            Fragment myVideos = Fragment.instantiate(getActivity(), YtbCollapsiblePlayListPickerFragment.class.getName());
            fragments.add(myVideos);

            selectedVideosFragment = (SelectedVideosFragment) Fragment.instantiate(getActivity(), SelectedVideosFragment.class.getName());
            selectedVideosFragment.mediaType = MediaInfo.MediaType.TEATIME;
            fragments.add(selectedVideosFragment);
        } else {
            int tabSize = savedInstanceState.getInt("tabsCount");
            for (int pos = 0; pos < tabSize; pos++) {
                fragments.add(getTabFragment(savedInstanceState, pos));
            }
            selectedVideosFragment = (SelectedVideosFragment) fragments.get(1);
        }
        // The child fragment manager ties the pages to this fragment's lifecycle, and it is where
        // getTabFragment searches on restore.
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);

        viewPager = (ViewPager) Fragment_YtbPlayListPickerTabs.findViewById(ResourceIds.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with this request code go to page 0. getMethod finds the public onActivityResult
        // inherited from Fragment, so the invoke behaves like a direct virtual call; any failure
        // is printed and otherwise ignored.
        if (requestCode == 1234) {
            // pass the result to the fragment activity result
            Fragment fragment = pagerAdapter.getItem(0);
            try {
                Method method = fragment.getClass().getMethod("onActivityResult", int.class, int.class, Intent.class);
                method.invoke(fragment, requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
      }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Inflating with a null parent means the layout root's layout params are not applied
       // against a container.
       View view = inflater.inflate(LayoutIds.activity_playlist_tab, null);
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back on restore, in onViewCreated and setupViewPager.
        outState.putString("tab", tabHost.getCurrentTabTag()); // save the tab selected
        outState.putInt("tabsCount", pagerAdapter.getCount());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialise the TabHost
        try {
            setupTabs(view, savedInstanceState);
            setupViewPager(view, savedInstanceState);

            if (savedInstanceState != null) {
                // The tab is set by its saved tag only after the pager exists; if it differs from
                // the current tab, onTabChanged moves the pager to match.
                tabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
            }
            Utility.trackPage("/YtbPlayListPageViewActivity", getActivity().getApplicationContext());
        } catch (Exception ex) {
            // Any failure during setup is logged, and the fragment keeps whatever was built before
            // it.
            Log.d("TagIcon", "Error " + ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }


    @Override
    public void onTabChanged(String tabId) {
        // The tab index is used directly as the pager position, and the tracked path ends with the
        // spec tag, "Tab1" or "Tab2".
        final int selectedItem = tabHost.getCurrentTab();

        Log.d("TagIcon", "VIewpager " + selectedItem + " == " + viewPager + "   === " + tabHost);
        viewPager.setCurrentItem(selectedItem);

        Utility.trackPage("/YtbPlayListPageViewActivity/" + tabId, getActivity().getApplicationContext());
    }

    @Override
    public void onPageSelected(int position) {
        // TabHost ignores a request for the tab that is already current, so page and tab selection
        // don't keep triggering each other.
        this.tabHost.setCurrentTab(position);
        if (position == 1)
            Log.d("LoadVideoList", "Hint position ");

    }

    /**
     * Produces a zero-size placeholder view for each tab.
     */
    class EmptyTabFactory implements TabHost.TabContentFactory {

        private final Context context;

        public EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {

            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    /**
     * Records a tab's label, fragment class and saved-state bundle.
     */
    private class TabInfo {
        private Bundle args;
        private Class fragmentClass;
        private String tag;

        TabInfo(String tag, Class fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

}
