/*
 * Holds six attribute-id arrays, each paired with int constants that give an attribute's position
 * inside its array. A constant named Array_attr is the index of that attribute within the Array
 * array; for example, PlayerView_resize_mode = 8 selects the ninth entry of PlayerView,
 * R.attr.resize_mode. There is no logic here, so correctness depends only on each constant
 * matching the order of its array.
 */
package com.dalnolor.kidsvideoplayer;

/**
 * Declared abstract so it is never instantiated; everything is reached through the static fields.
 */
public abstract class StyleableIds {
    /**
     * Single-entry array, so its only index constant is 0.
     */
    public static int[] AspectRatioFrameLayout = {R.attr.resize_mode};
    public static int AspectRatioFrameLayout_resize_mode = 0;

    /**
     * Holds one raw numeric attribute id rather than an R.attr reference; its index constant is 0.
     */
    public static int[] BGGallery = {16842828};
    public static int BGGallery_android_galleryItemBackground = 0;

    /**
     * Entries are in alphabetical order of attribute name, and the six constants below follow that
     * order from 0 to 5. Inserting or reordering an entry means renumbering every later constant.
     */
    public static int[] PlayerControlView = {R.attr.controller_layout_id, R.attr.fastforward_increment, R.attr.repeat_toggle_modes, R.attr.rewind_increment, R.attr.show_shuffle_button, R.attr.show_timeout};
    public static int PlayerControlView_controller_layout_id = 0;
    public static int PlayerControlView_fastforward_increment = 1;
    public static int PlayerControlView_repeat_toggle_modes = 2;
    public static int PlayerControlView_rewind_increment = 3;
    public static int PlayerControlView_show_shuffle_button = 4;
    public static int PlayerControlView_show_timeout = 5;

    public static int[] TreeViewList = {R.attr.collapsible, R.attr.handle_trackball_press, R.attr.indent_width, R.attr.indicator_background, R.attr.indicator_gravity, R.attr.indicator_padding, R.attr.row_background, R.attr.src_collapsed, R.attr.src_expanded};
    public static int TreeViewList_collapsible = 0;
    public static int TreeViewList_handle_trackball_press = 1;
    public static int TreeViewList_indent_width = 2;
    public static int TreeViewList_indicator_background = 3;
    public static int TreeViewList_indicator_gravity = 4;
    public static int TreeViewList_indicator_padding = 5;
    public static int TreeViewList_row_background = 6;
    public static int TreeViewList_src_collapsed = 7;
    public static int TreeViewList_src_expanded = 8;

    /**
     * Shares attributes with PlayerControlView and AspectRatioFrameLayout, but at other positions.
     * controller_layout_id is 1 here and 0 there, and resize_mode is 8 here and 0 in
     * AspectRatioFrameLayout, so one array's constants cannot index another array.
     */
    public static int[] PlayerView = {R.attr.auto_show, R.attr.controller_layout_id, R.attr.default_artwork, R.attr.fastforward_increment, R.attr.hide_during_ads, R.attr.hide_on_touch, R.attr.player_layout_id, R.attr.repeat_toggle_modes, R.attr.resize_mode, R.attr.rewind_increment, R.attr.show_shuffle_button, R.attr.show_timeout, R.attr.shutter_background_color, R.attr.surface_type, R.attr.use_artwork, R.attr.use_controller};
    public static int PlayerView_auto_show = 0;
    public static int PlayerView_controller_layout_id = 1;
    public static int PlayerView_default_artwork = 2;
    public static int PlayerView_fastforward_increment = 3;
    public static int PlayerView_hide_during_ads = 4;
    public static int PlayerView_hide_on_touch = 5;
    public static int PlayerView_player_layout_id = 6;
    public static int PlayerView_repeat_toggle_modes = 7;
    public static int PlayerView_resize_mode = 8;
    public static int PlayerView_rewind_increment = 9;
    public static int PlayerView_show_shuffle_button = 10;
    public static int PlayerView_show_timeout = 11;
    public static int PlayerView_shutter_background_color = 12;
    public static int PlayerView_surface_type = 13;
    public static int PlayerView_use_artwork = 14;
    public static int PlayerView_use_controller = 15;

    /**
     * Five entries indexed 0 to 4; stackOrientation is last because the list is alphabetical.
     */
    public static int[] ApplicationsStackLayout = {R.attr.marginBottom, R.attr.marginLeft, R.attr.marginRight, R.attr.marginTop, R.attr.stackOrientation};
    public static int ApplicationsStackLayout_marginBottom = 0;
    public static int ApplicationsStackLayout_marginLeft = 1;
    public static int ApplicationsStackLayout_marginRight = 2;
    public static int ApplicationsStackLayout_marginTop = 3;
    public static int ApplicationsStackLayout_stackOrientation = 4;

}
