/*
 * Hosts a chip-driven tab strip whose chips swap one child page in a container: a keywords page,
 * or a YouTube search page set to playlist or channel mode. onResume seeds the keywords page, chip
 * changes call replaceFragment, and replaceFragment names each back-stack entry after the page's
 * class so later swaps can find and pop it. Scrolling to the bottom of the root scroll view asks
 * the last created keywords page to load more.
 */
package app.search.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.chip.ChipGroup;
import com.dalnolor.kidsvideoplayer.GlobalDataHolder;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.managevideos.youtube.KeywordsFragment;
import com.dalnolor.kidsvideoplayer.managevideos.youtube.YoutubeSearchFragment;
import ui.binding.FragmentSelectedBinding;

import java.util.List;

public class SearchTabsFragment extends Fragment implements ChipGroup.OnCheckedChangeListener {
    /**
     * Set once the keywords page has been added, so onResume does not re-add it on every resume
     * unless the global reset flag asks for it.
     */
    private boolean keywordsShown;
    /**
     * Together with playlistSelected, records which search mode is showing, so re-checking the
     * same chip does not rebuild the page.
     */
    private boolean channelSelected;
    private boolean playlistSelected;
    /**
     * The child fragment manager, assigned in onViewCreated; replaceFragment and
     * popBackStackIfPossible need it, so they work only after the view exists.
     */
    private FragmentManager fragmentManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentSelectedBinding.inflate(inflater);
        return binding.getRoot();
    }

    FragmentSelectedBinding binding;
    private KeywordsFragment keywordsFragment;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentManager = getChildFragmentManager();
        binding.chipGroup.setOnCheckedChangeListener(this);
        binding.rootView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> loadMoreIfAtBottom(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    /**
     * Fires when the last child's bottom edge is in view and the scroll moved down; for a child
     * 2000 px tall in an 800 px view, any downward scroll reaching scrollY 1200 or more qualifies.
     */
    private void loadMoreIfAtBottom(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View view = (View) v.getChildAt(v.getChildCount() - 1);
        if (view != null &&
                scrollY >= (view.getMeasuredHeight() - v.getMeasuredHeight()) &&
                scrollY > oldScrollY) {
            keywordsFragment.loadMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null || getActivity().isFinishing()) return;
        Fragment page2 = getChildFragmentManager().findFragmentById(ResourceIds.fragment_container_view);
        // Adds the keywords page when the container holds no KeywordsFragment and none was shown
        // yet, or when the shared reset flag is set; the flag is cleared afterwards.
        if ((!(page2 instanceof KeywordsFragment) && !keywordsShown) || GlobalDataHolder.resetSearchTabs) {
            //There is no Keyword fragment exist
            binding.chipPlaylist.setChecked(true);
            replaceFragment(keywordsFragment = new KeywordsFragment());
            keywordsShown = true;
            GlobalDataHolder.resetSearchTabs = false;
        }
    }

    @Override
    public void onCheckedChanged(@NonNull ChipGroup group, int checkedId) {
        Fragment page2 = getChildFragmentManager().findFragmentById(ResourceIds.fragment_container_view);
        if (getActivity() == null || getActivity().isFinishing()) return;
        if (checkedId == ResourceIds.chipKeywords) {
            // Choosing keywords clears both mode flags, so a later playlist or channel chip always
            // builds a fresh search page.
            playlistSelected = false;
            channelSelected = false;
            //Keywords Selected
            if (!(page2 instanceof KeywordsFragment)) {
                replaceFragment(keywordsFragment = new KeywordsFragment());
            }
        } else if (checkedId == ResourceIds.chipPlaylist) {
            //Playlist Selected
            if (!playlistSelected) {
                Fragment f = new YoutubeSearchFragment();
                Bundle args = new Bundle();
                // The search page reads its mode from the "SearchType" argument, so it must be set
                // before the fragment is added.
                args.putSerializable("SearchType", YoutubeSearchFragment.YouTubeSearch.Playlist);
                f.setArguments(args);
                replaceFragment(f);

                playlistSelected = true;
                channelSelected = false;
            }
        } else if (checkedId == ResourceIds.chipChannel) {
            if (!channelSelected) {
                Fragment f = new YoutubeSearchFragment();
                Bundle args = new Bundle();
                args.putSerializable("SearchType", YoutubeSearchFragment.YouTubeSearch.Channel);
                f.setArguments(args);
                replaceFragment(f);
                channelSelected = true;
                playlistSelected = false;
            }
        }

    }

    /**
     * Back-stack entry names are page class names set by replaceFragment, so this reports whether
     * a page of that class is already stacked.
     */
    public static boolean hasFragmentNamed(final FragmentManager fm, String fragName) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (fragName.equals(fm.getBackStackEntryAt(i).getName()))
                return true;
        }
        return false;
    }

    /**
     * Acts only when a YoutubeSearchFragment is being shown, requesting a pop for back-stack
     * entries named after KeywordsFragment.
     */
    public static void popKeywordsFragments(final FragmentManager fm, String fragName) {
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (fragName.equals(YoutubeSearchFragment.class.getName())) {
                if (fm.getBackStackEntryAt(i).getName().equals(KeywordsFragment.class.getName()))
                    fm.popBackStack(i, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public boolean popBackStackIfPossible() {
        // With a single entry left, false is returned so the caller can handle back itself.
        if (fragmentManager.getBackStackEntryCount() == 1) return false;
        binding.chipPlaylist.setChecked(true);
        fragmentManager.popBackStack();
        return true;
    }

    public void replaceFragment(Fragment page) {
        // Hides all current fragments and adds the new one to the back stack
        try {
            // Popping inclusively by class name drops the earlier entry of this class and
            // everything above it, so a page class is not stacked twice.
            if (hasFragmentNamed(fragmentManager, page.getClass().getName()))
                fragmentManager.popBackStack(page.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            popKeywordsFragments(fragmentManager, page.getClass().getName());
            FragmentTransaction trans = fragmentManager.beginTransaction();
            List<Fragment> fragmentList = fragmentManager.getFragments();
            // Removing every current child leaves the new page as the container's only fragment.
            for (Fragment fragment : fragmentList)
                trans.remove(fragment);
            trans.show(page)
                    .add(ResourceIds.fragment_container_view, page, null).addToBackStack(page.getClass().getName())
                    .commit();
        } catch (Exception ex) {
            // Failures are logged and swallowed, so the shown page stays unchanged and the caller
            // gets no error.
            Utility.logException("Error in replaceFragment", "SelectedFragment", ex);
        }
    }
}
