/*
 * Holds integer identifiers for drawable resources as static fields, which callers read as
 * DrawableResources.name. The picker fragment passes some of them straight to Android resource
 * calls: video_icon to BitmapFactory.decodeResource, checkbox and checkbox_non to
 * CheckedTextView.setCheckMarkDrawable and ContextCompat.getDrawable, and background_video_item to
 * ContextCompat.getDrawable. Nothing here looks a value up or checks it, so each number is used
 * exactly as written and must match an identifier in the app's compiled resources, or those calls
 * fail at run time.
 */
package com.dalnolor.kidsvideoplayer;

/**
 * Declared abstract, so it cannot be created with new; it has no instance members and is used
 * through its static fields alone. None of the fields is final, so none is a compile-time
 * constant: the compiler does not copy their values into callers, every read fetches the current
 * value, any code can reassign them, and they cannot serve as case labels in a switch statement.
 */
public abstract class DrawableResources {
    /**
     * The picker swaps between checkbox for a checked row and checkbox_non for an unchecked one.
     * It sets the mark on each tap and again each time a row is bound, because a recycled row view
     * still carries the mark of the row it showed before.
     */
    public static int checkbox = 2131230850;
    public static int checkbox_non = 2131230851;
    public static int checkbox_selector = 2131230852;
    public static int clear_default = 2131230854;
    public static int ab_bottom_solid_example = 2131230726;
    public static int tab_indicator_ab_example = 2131231042;
    public static int tab_selected_focused_example = 2131231044;
    public static int tab_selected_pressed_example = 2131231045;
    public static int tab_selected_example = 2131231043;
    public static int tab_unselected_focused_example = 2131231047;
    public static int tab_unselected_pressed_example = 2131231048;
    public static int tab_unselected_example = 2131231046;
    public static int missing_icon=2131230992;
    public static int folder_icon=2131230901;
    public static int launcher=2131230967;
    /**
     * The picker decodes this with BitmapFactory.decodeResource and scales the result to a square
     * placeholder, so it must name a bitmap image that decodeResource can turn into a Bitmap
     * rather than an XML drawable.
     */
    public static int video_icon = 2131231055;
    public static int button_style = 2131230849;
    public static int grid_bg=2131230904;
    public static int grid_bg_normal=2131230905;
    public static int grid_bg_pressed=2131230906;
    public static int kvp=2131230966;
    public static int bg1=2131230828;
    public static int bg2=2131230829;
    public static int bg3=2131230830;
    public static int bg4=2131230831;
    public static int bg5=2131230832;
    public static int bg6=2131230833;
    public static int bg7=2131230834;
    public static int bg8=2131230835;
    public static int bg9=2131230836;
    public static int bg_kidsplace1024_500a=2131230837;
    public static int rounded_unlink_account_button=2131231023;
    public static int rounded_link_accout_button=2131231021;
    public static int ic_youtube=2131230964;
    public static int ic_unlink_account=2131230962;
    public static int ic_link_account=2131230936;
    public static int icon=2131230965;
    public static int ic_playlist=2131230955;
    public static int facebook_btn=2131230897;
    public static int youtube_preview=2131231061;
    public static int arrow=2131230813;
    public static int cicle_border=2131230853;
    public static int background_app=2131230826;
    public static int actionbar_background=2131230806;
    public static int blue_thumb=2131230838;
    public static int drawer_shadow=2131230881;
    public static int favorite_background=2131230898;
    public static int feature_border=2131230899;
    public static int ic_sort=2131230960;
    public static int ic_drawer=2131230930;
    public static int grid_selector=2131230907;
    public static int text_background=2131231052;

    /**
     * Every literal in this class lies between 2131230726 and 2131231062, well under the int limit
     * of 2147483647, so plain int fields hold them without a long suffix. Neither the order of the
     * declarations nor the blank line changes any value.
     */
    public static int ic_001_search=2131230908;
    public static int ic_search_black=2131230958;
    public static int ic_search_category_default=2131230959;
    public static int ic_search=2131230957;
    public static int ic_btn_next=2131230921;
    public static int ic_015_google_play=2131230909;
    public static int ic_11_clock_2x=2131230910;
    public static int ic_launcher_background = 2131230933;
    public static int pressed_application_background_static = 2131231019;
    public static int focused_application_background_static = 2131230900;
    public static int application_background_static = 2131230812;
    public static int application_background = 2131230811;
    public static int all_applications_label_background = 2131230809;
    public static int all_applications_button_background = 2131230808;
    public static int all_applications_background = 2131230807;
    public static int spinner_pressed_holo_dark = 2131231036;
    public static int spinner_focused_holo_dark = 2131231034;
    public static int spinner_default_holo_dark = 2131231030;
    public static int spinner_disabled_holo_dark = 2131231032;
    public static int spinner_background_holo_dark = 2131231029;
    public static int ic_arrow_back = 2131230920;
    public static int rounded_rect_border = 2131231022;
    public static int border_shadow = 2131230839;
    public static int collapsed = 2131230855;
    public static int divider = 2131230880;
    public static int expanded = 2131230896;
    public static int progressdrawable = 2131231020;
    public static int exo_controls_fastforward = 2131230883;
    public static int exo_controls_fullscreen_enter = 2131230884;
    public static int exo_controls_fullscreen_exit = 2131230885;
    public static int exo_controls_next = 2131230886;
    public static int exo_controls_pause = 2131230887;
    public static int exo_controls_play = 2131230888;
    public static int exo_controls_previous = 2131230889;
    public static int exo_controls_repeat_all = 2131230890;
    public static int exo_controls_repeat_off = 2131230891;
    public static int exo_controls_repeat_one = 2131230892;
    public static int exo_controls_rewind = 2131230893;
    public static int exo_controls_shuffle = 2131230894;
    public static int app_border = 2131230810;
    public static int seekbar_style = 2131231026;
    public static int seekbar_progress = 2131231025;
    public static int photo_page_bg = 2131231017;
    /**
     * Set as the background of every picker row each time the row is bound, through
     * ContextCompat.getDrawable. That call throws Resources.NotFoundException when no resource has
     * this identifier instead of returning null, so a wrong value fails on the first row shown.
     */
    public static int background_video_item = 2131230827;
    public static int white_thumb = 2131231056;
    public static int ic_remove_circle_black = 2131230956;
    public static int placeholder = 2131231018;
    public static int seconds_background = 2131231024;
    public static int youtube_logo = 2131231057;
    public static int youtube_logo_with_text = 2131231058;
    public static int youtube_logo_without_text = 2131231060;
    public static int youtube_logo_with_text_dark = 2131231059;
    public static int youtube_tab = 2131231062;
    public static int ic_video = 2131230963;
    public static int ic_folder = 2131230931;
    public static int stophand = 2131231041;
    public static int tansluecent_primary_color = 2131231049;
    public static int ic_action_edit_dark = 2131230914;
    public static int ic_action_av_play = 2131230912;
    public static int ic_menu_monitor = 2131230946;
    public static int ic_menu_dialog = 2131230942;
    public static int ic_menu_exit = 2131230943;
    public static int ic_menu_gallery = 2131230944;
    public static int ic_menu_largetiles = 2131230945;
    public static int ic_menu_preferences = 2131230947;
    public static int ic_menu_unlock = 2131230949;
    public static int ic_menu_smalltiles = 2131230948;
    public static int ic_menu = 2131230941;
    public static int ic_media_fullscreen = 2131230940;
    public static int ic_action_view_as_grid = 2131230917;
    public static int ic_action_av_play_over_video = 2131230913;
    public static int ic_action_av_pause_over_video = 2131230911;
    public static int share_icon = 2131231028;
    public static int ic_launcher_home = 2131230934;
    public static int list_selector_background_disabled = 2131230969;
    public static int list_selector_background_transition = 2131230973;
    public static int list_selector_background_pressed = 2131230972;
    public static int list_selector_background_longpress = 2131230971;
    public static int list_selector_background_focus = 2131230970;
    public static int list_selector_background = 2131230968;
    public static int ic_checked = 2131230928;
    public static int ic_unchecked = 2131230961;
    public static int settings = 2131231027;
    public static int spinner_pressed_holo_dark_am = 2131231037;
    public static int spinner_focused_holo_dark_am = 2131231035;
    public static int spinner_default_holo_dark_am = 2131231031;
    public static int spinner_disabled_holo_dark_am = 2131231033;
    public static int ic_add = 2131230918;
    public static int ic_launcher_home_new = 2131230935;
    public static int ic_add_item = 2131230919;
    public static int ic_action_new_dark = 2131230916;
    public static int ic_action_labels = 2131230915;
    public static int ic_navigation_accept = 2131230954;
}
