/*
 * Maps layout resource ids to data-binding classes. A static SparseIntArray translates each of
 * seven layout ids into a small local constant, and getDataBinder switches on that constant,
 * checks the root view's tag and builds the matching binding. getLayoutId works the other way,
 * from a tag string to a layout id, by comparing resource entry names. Layouts outside the table
 * yield null or 0, and collectDependencies adds the library's base adapters mapper as a
 * dependency.
 */
package com.dalnolor.kidsvideoplayer;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import ui.binding.ActivityManageVideosBindingImpl;
import ui.binding.FragmentDeviceBindingImpl;
import ui.binding.FragmentPersonalPlaylistBindingImpl;
import ui.binding.FragmentSelectedBindingImpl;
import ui.binding.FragmentYoutubeBindingImpl;
import ui.binding.FragmentYoutubeSearchBindingImpl;
import ui.binding.FragmentYoutubeVideosBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ACTIVITYMANAGEVIDEOS = 1;

    private static final int LAYOUT_FRAGMENTDEVICE = 2;

    private static final int LAYOUT_FRAGMENTPERSONALPLAYLIST = 3;

    private static final int LAYOUT_FRAGMENTSELECTED = 4;

    private static final int LAYOUT_FRAGMENTYOUTUBE = 5;

    private static final int LAYOUT_FRAGMENTYOUTUBESEARCH = 6;

    private static final int LAYOUT_FRAGMENTYOUTUBEVIDEOS = 7;

    /**
     * Keys are layout resource ids and values are the constants above. All values are greater than
     * zero because SparseIntArray.get returns 0 for a missing key.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(7);

    static {
        layoutIds.put(LayoutIds.activity_manage_videos, LAYOUT_ACTIVITYMANAGEVIDEOS);
        layoutIds.put(LayoutIds.fragment_device, LAYOUT_FRAGMENTDEVICE);
        layoutIds.put(LayoutIds.fragment_personal_playlist, LAYOUT_FRAGMENTPERSONALPLAYLIST);
        layoutIds.put(LayoutIds.fragment_selected, LAYOUT_FRAGMENTSELECTED);
        layoutIds.put(LayoutIds.fragment_youtube, LAYOUT_FRAGMENTYOUTUBE);
        layoutIds.put(LayoutIds.fragment_youtube_search, LAYOUT_FRAGMENTYOUTUBESEARCH);
        layoutIds.put(LayoutIds.fragment_youtube_videos, LAYOUT_FRAGMENTYOUTUBEVIDEOS);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A result of 0 means the layout is not in the table, and the method falls through to
        // return null.
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            // The root's tag must be "layout/<name>_0" for the matching layout. A missing tag
            // throws RuntimeException, and a mismatched tag throws IllegalArgumentException, for
            // example fragment_device inflated with the tag "layout/fragment_selected_0".
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYMANAGEVIDEOS: {
                    if ("layout/activity_manage_videos_0".equals(tag)) {
                        return new ActivityManageVideosBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_manage_videos is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTDEVICE: {
                    if ("layout/fragment_device_0".equals(tag)) {
                        return new FragmentDeviceBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_device is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTPERSONALPLAYLIST: {
                    if ("layout/fragment_personal_playlist_0".equals(tag)) {
                        return new FragmentPersonalPlaylistBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_personal_playlist is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTSELECTED: {
                    if ("layout/fragment_selected_0".equals(tag)) {
                        return new FragmentSelectedBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_selected is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTYOUTUBE: {
                    if ("layout/fragment_youtube_0".equals(tag)) {
                        return new FragmentYoutubeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_youtube is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTYOUTUBESEARCH: {
                    if ("layout/fragment_youtube_search_0".equals(tag)) {
                        return new FragmentYoutubeSearchBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_youtube_search is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTYOUTUBEVIDEOS: {
                    if ("layout/fragment_youtube_videos_0".equals(tag)) {
                        // fragment_youtube_videos is bound by FragmentYoutubeVideosBindingImpl.
                        return new FragmentYoutubeVideosBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_youtube_videos is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before any lookup.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        // Only the first view's tag is checked, and only for known layouts. No case here builds a
        // binding from several roots, so the method returns null either way.
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // the app's layouts declare no variables, so there is no BR id to name
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // the tag of a layout's root is "layout/<name>_0"
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        // Strips the "layout/" prefix and the two-character "_0" suffix. For example,
        // "layout/fragment_device_0" becomes "fragment_device", and the loop returns the key whose
        // resource entry name is fragment_device.
        String name = tag.substring("layout/".length(), tag.length() - 2);
        // A linear scan over the seven entries. A name not found among them gives 0.
        for (int i = 0; i < layoutIds.size(); i++) {
            int layoutId = layoutIds.keyAt(i);
            if (name.equals(MyApplication.getAppContext().getResources().getResourceEntryName(layoutId))) {
                return layoutId;
            }
        }
        return 0;
    }
}
