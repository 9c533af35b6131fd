/*
 * Drives the YouTube screen: a search box with type chips above a scrolling container whose
 * content is swapped between child fragments. performSearch reads the box, resolveSearchType
 * decides from the text or the chips whether to show video, playlist or channel results, and
 * replaceFragment puts the matching child in the container with the query, the type and any id
 * from a pasted link as arguments. Scrolling to the bottom asks the current results fragment for
 * more, and goBack lets the host pop child screens one at a time. Back-stack entries are named by
 * fragment class name, which the pop helpers rely on.
 */
package com.dalnolor.kidsvideoplayer.managevideos.youtube;

import com.dalnolor.kidsvideoplayer.StringResources;
import com.dalnolor.kidsvideoplayer.ResourceIds;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalnolor.kidsvideoplayer.Utility;
import com.dalnolor.kidsvideoplayer.managevideos.youtube.YoutubeSearchFragment.YouTubeSearch;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.binding.FragmentYoutubeBinding;

/**
 * Hosts the YouTube screens in ResourceIds.fragment_container_view through the child fragment manager. A
 * search either opens a pasted link or runs a keyword search whose kind comes from the chips.
 */
public class YoutubeHostFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private String searchQuery;
    private YouTubeSearch searchType;
    /**
     * Set by resolveSearchType as a side effect and read by performSearch right after; null when
     * the query is not a recognised link.
     */
    private String resultIds;
    private FragmentManager fragmentManager;
    FragmentYoutubeBinding binding;
    /**
     * Keeps the start playlist screen from being added again on later resumes of this fragment
     * instance.
     */
    private boolean startFragmentShown;
    /**
     * Only the most recent fragment of each kind is kept, for loadMoreOnScroll to call.
     */
    private YoutubeSearchFragment searchResultsFragment;
    private YoutubeVideosFragment videoFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentYoutubeBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() != null && !getActivity().isFinishing()){
            // The start screen is added on the first resume only, and only if it is not already in
            // the container; onViewCreated has run by then, so fragmentManager is set.
            if(!(getChildFragmentManager().findFragmentById(ResourceIds.fragment_container_view) instanceof YoutubePlaylistFragment)){
                if(!startFragmentShown)
                {
                    replaceFragment(new YoutubePlaylistFragment());
                    startFragmentShown = true;
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored for replaceFragment and goBack, which need it set before they run.
        fragmentManager = getChildFragmentManager();

        binding.imgSearch.setOnClickListener(this);
        binding.constraintMain.setOnClickListener(this);
        binding.edtSearchFolder.setOnEditorActionListener(this);
        binding.rootView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> loadMoreOnScroll(v, scrollX, scrollY, oldScrollX, oldScrollY));
    }

    private void loadMoreOnScroll(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // End of list means the scroll view's last child exists, the offset has reached that
        // child's height minus the view's own height, and the user is scrolling down; e.g. with a
        // 3000 px child in a 1000 px view, a downward scroll reaching 2000 counts.
        boolean endOfList = v.getChildAt(v.getChildCount() - 1) != null && (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY);
        if(endOfList){
            // Before the first search searchType is null and nothing loads; a video search pages
            // the videos fragment, while playlist and channel searches page the results fragment.
            if(searchType != null){
                if(searchType == YouTubeSearch.Video){
                    videoFragment.loadMore();
                }else{
                    searchResultsFragment.loadMore();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.imgSearch) {
            performSearch();
        } else if (view.getId() == ResourceIds.constraintMain) {
            // Tapping the background only drops focus from the search box.
            binding.edtSearchFolder.clearFocus();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId,
                                  KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performSearch();
            return true;
        }
        return false;
    }

    public boolean goBack() {
        boolean eventHandled = false;
        boolean lastFragmentPopped = false;
        // get the number of entries in the back stack
        if (fragmentManager.getBackStackEntryCount() == 1) {
            lastFragmentPopped = true;
        }
        // only a single fragment left, so leave the back event unhandled
        if (lastFragmentPopped) {
            return eventHandled;
        } else {
            // With any other count the top child is popped at once and the back press counts as
            // handled.
            fragmentManager.popBackStackImmediate();
            eventHandled = true;
        }
        // return the flag indicating the status of the event
        return eventHandled;
    }

    public void replaceFragment(Fragment fragment) {
        try {
            // Entries are named by class name, so an earlier screen of the same class is popped
            // together with everything above it instead of being stacked on.
            if (hasFragmentWithTag(fragmentManager, fragment.getClass().getName())) {
                fragmentManager.popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // Opening search results also pops any videos screen from the back stack.
            popVideoFragment(fragmentManager, fragment.getClass().getName());
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Every fragment the child manager holds is removed in the same transaction, so only
            // the new one remains in the container.
            for (Fragment fragment1 : fragmentManager.getFragments()) {
                fragmentTransaction.remove(fragment1);
            }
            // The fragment is added with no tag; its back-stack name is its class name, which
            // hasFragmentWithTag and popVideoFragment match against.
            fragmentTransaction.show(fragment)
                    .add(ResourceIds.fragment_container_view, fragment, null)
                    .addToBackStack(fragment.getClass().getName())
                    .commit();

        } catch (Exception e) {
            Utility.logException("Error in replaceFragment", "YoutubeFragment", e);
        }
    }

    // Returns the video, playlist or channel id contained in a YouTube link
    private String extractYoutubeId(String videoLink) {
        String result = null;
        // The first alternative takes the value after the first v=, list= or channel= up to the
        // next & or the end, e.g. a watch link with v=abc&t=5 gives abc; the second, for links
        // without such a parameter, takes the text after the last slash before any equals sign,
        // e.g. youtu.be/abc gives abc.
        String videoIDregex = "^(?:https?:\\/\\/)?(?:www\\.)?youtu\\.?be(?:\\.com)?.*?(?:v|list|channel)=(.*?)(?:&|$)|^(?:https?:\\/\\/)?(?:www\\.)?youtu\\.?be(?:\\.com)?(?:(?!=).)*\\/(.*)$";
        Pattern compiledPattern = Pattern.compile(videoIDregex);
        Matcher matcher = compiledPattern.matcher(videoLink);
        // lookingAt anchors the match at the start but lets it end early; with no match the result
        // stays null.
        if (matcher.lookingAt()) {
            result = matcher.group(1);
            if (result != null)
                return result;
            result = matcher.group(2);
            if (result != null)
                return result;
            result = matcher.group(3);
        }
        return result;
    }

    private YouTubeSearch detectSearchType(String urlLink) {
        YouTubeSearch type = null;
        // A link containing list counts as a video when it also has v= and otherwise as a
        // playlist; channel, c/ or user/ mean a channel; anything else is a video, so a type is
        // always returned.
        if (urlLink.contains("list") || urlLink.contains("channel") || urlLink.contains("c/") || urlLink.contains("user/")) {
            if (urlLink.contains("list")) {
                if (urlLink.contains("v=")) {
                    type = YouTubeSearch.Video;
                } else {
                    type = YouTubeSearch.Playlist;
                }
            } else if (urlLink.contains("channel") || urlLink.contains("c/") || urlLink.contains("user/")) {
                type = YouTubeSearch.Channel;
            }
        } else {
            type = YouTubeSearch.Video;
        }
        return type;
    }
    private YouTubeSearch resolveSearchType(String query){
        YouTubeSearch searchType1;
        // The query must contain the youtube_url string resource and yield an id to be treated as
        // a link; otherwise the chips decide, with channel checked first, then playlist, and video
        // when neither is checked.
        if (query.contains(getResources().getString(StringResources.youtube_url)) && extractYoutubeId(query) != null) {
            searchType1 = detectSearchType(query);
            resultIds = extractYoutubeId(query);
        } else {
            resultIds = null;
            if (binding.chipChannel.isChecked()) {
                searchType1 = YouTubeSearch.Channel;
            } else if (binding.chipPlaylist.isChecked()) {
                searchType1 = YouTubeSearch.Playlist;
            } else {
                searchType1 = YouTubeSearch.Video;
            }
        }
        return searchType1;
    }

    public static void hideKeyboard(Context activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean hasFragmentWithTag(final FragmentManager fm, final String tag) {
        // Scans the whole back stack and returns true if any entry's name equals tag.
        for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
            if (tag.equals(fm.getBackStackEntryAt(entry).getName())) {
                return true;
            }
        }
        return false;
    }

    public static void popVideoFragment(final FragmentManager fm, final String tag) {
        for (int entry = 0; entry < fm.getBackStackEntryCount(); entry++) {
            // Only a search-results screen triggers this: every videos entry on the stack is
            // popped inclusively by its id, so videos screens are cleared before search results
            // are shown.
            if (tag.equals(YoutubeSearchFragment.class.getName())) {
                if (Objects.requireNonNull(fm.getBackStackEntryAt(entry).getName()).equals(YoutubeVideosFragment.class.getName())) {
                    fm.popBackStack(fm.getBackStackEntryAt(entry).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
    }

    public void performSearch() {
        try {
            binding.edtSearchFolder.clearFocus();
            hideKeyboard(getActivity(), getView());
            // An empty box skips the search, but the box is cleared either way.
            if (binding.edtSearchFolder.getText().toString().length() > 0) {
                searchQuery = binding.edtSearchFolder.getText().toString();
                searchType = resolveSearchType(searchQuery);
                Bundle bundle = new Bundle();
                // The type, the link id and the raw query go to the new child as arguments under
                // these keys.
                bundle.putSerializable("SearchType", searchType);
                bundle.putString("resultIds", resultIds);
                bundle.putString("lastSearchQuery", searchQuery);
                switch (searchType) {
                    case Video:
                        videoFragment = new YoutubeVideosFragment();
                        videoFragment.setArguments(bundle);
                        replaceFragment(videoFragment);
                        // After the search, the chip matching the resolved type is checked, so a
                        // pasted link updates the chips too; a video search checks the keywords
                        // chip.
                        binding.chipKeywords.setChecked(true);
                        break;
                    case Playlist:
                        searchResultsFragment = new YoutubeSearchFragment();
                        searchResultsFragment.setArguments(bundle);
                        replaceFragment(searchResultsFragment);
                        binding.chipPlaylist.setChecked(true);
                        break;
                    case Channel:
                        searchResultsFragment = new YoutubeSearchFragment();
                        searchResultsFragment.setArguments(bundle);
                        replaceFragment(searchResultsFragment);
                        binding.chipChannel.setChecked(true);
                        break;
                }
            }
            binding.edtSearchFolder.getText().clear();
        } catch (Exception e) {
            Utility.logException("Error on search", "YoutubeFragment", e);
        }
    }
}
