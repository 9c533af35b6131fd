/*
 * Maps layout names to integer IDs through public static int fields that other code reads by name.
 * For example, PlaylistAdapter passes youtube_search_gallery_item to LayoutInflater.inflate to
 * build each list row. The fields are not final, so any code may reassign one, and every later
 * reader then sees the new value.
 */
package com.dalnolor.kidsvideoplayer;

/**
 * The class is abstract and has only static fields, so it is never instantiated and all access
 * goes through the class name, as in LayoutIds.home.
 */
public abstract class LayoutIds {
    /**
     * These fields are not final, so they are not compile-time constants. Java therefore rejects
     * them as case labels in a switch; compare them with if/else chains instead.
     */
    public static int act_tab_collapsible_playlist = 2131558428;
    public static int act_tab_playlist = 2131558429;
    public static int act_tab_playlist_selected_videos = 2131558430;
    public static int activity_manage_videos = 2131558431;
    public static int activity_media_picker_device = 2131558432;
    public static int activity_playlist_tab = 2131558433;
    public static int activity_privacy_policy = 2131558434;
    public static int activity_purchase = 2131558435;
    public static int activity_ytb_list = 2131558436;
    public static int app_item = 2131558437;
    public static int app_picker = 2131558438;
    public static int application = 2131558439;
    public static int apppicker_footer = 2131558440;
    public static int apppicker_header = 2131558441;
    public static int apprate_dialog = 2131558442;
    public static int category_dialog = 2131558449;
    public static int channel_fragments = 2131558450;
    public static int chooser_list = 2131558451;
    public static int contact_us = 2131558452;
    public static int custom_controller_layout = 2131558453;
    public static int custom_tab = 2131558455;
    public static int demo_list_item = 2131558456;
    public static int enter_pin = 2131558478;
    public static int exit_dialog = 2131558479;
    /**
     * Each name appears once and is referenced by its field name. Renaming or removing a field
     * breaks every reference to it at compile time, not at runtime.
     */
    public static int exo_playback_control_view = 2131558480;
    public static int exo_player_control_view = 2131558481;
    public static int external_videoplayer_prompt = 2131558484;
    public static int favorite = 2131558485;
    public static int fragment_device = 2131558486;
    public static int fragment_media_picker_device = 2131558487;
    public static int fragment_personal_playlist = 2131558488;
    public static int fragment_selected = 2131558489;
    public static int fragment_youtube = 2131558490;
    public static int fragment_youtube_search = 2131558491;
    public static int fragment_youtube_videos = 2131558492;
    public static int home = 2131558493;
    public static int home_new_category_dialog = 2131558494;
    public static int internet_media_picker = 2131558497;
    public static int internet_media_picker_dg = 2131558498;
    public static int item_all_videos = 2131558499;
    public static int item_folder = 2131558500;
    public static int item_select_category = 2131558501;
    public static int item_video = 2131558502;
    public static int item_video_folder = 2131558503;
    public static int item_ytb_list_new = 2131558504;
    public static int item_ytb_list_new_v2 = 2131558505;
    public static int kids_mp_prefs = 2131558506;
    public static int launch = 2131558507;
    public static int licence_status = 2131558508;
    public static int list_divider = 2131558509;
    public static int main_demo = 2131558514;
    public static int media_folder_chooser = 2131558529;
    public static int media_info_meta_data = 2131558530;
    public static int media_picker = 2131558531;
    public static int media_picker_from_device = 2131558532;
    public static int mediacontroller = 2131558533;
    public static int onboarding = 2131558579;
    public static int onboarding_launch = 2131558580;
    public static int onboarding_lock = 2131558581;
    public static int onboarding_v2 = 2131558582;
    public static int player_activity = 2131558584;
    public static int player_custom_controls_container = 2131558585;
    public static int playlist_category_item = 2131558586;
    public static int preference_list_fragment = 2131558587;
    public static int show_settings_layout = 2131558592;
    public static int social_share_dialog = 2131558593;
    public static int track_selection_dialog = 2131558618;
    public static int tree_list_item_wrapper = 2131558619;
    public static int unlock = 2131558620;
    public static int video_fragment = 2131558621;
    public static int video_player = 2131558622;
    public static int wallpaper = 2131558623;
    public static int window_title = 2131558624;
    public static int youtube_channel_search = 2131558625;
    public static int youtube_playlist = 2131558626;
    public static int youtube_popular = 2131558627;
    public static int youtube_search = 2131558628;
    public static int youtube_search_actionbar = 2131558629;
    /**
     * PlaylistAdapter.getView reads this value. It expects the inflated view to contain
     * android.R.id.text1, plus views with the ResourceIds youtube_search_gallery_item_check,
     * youtube_search_gallery_item_img and seconds. If this points to a layout without them,
     * findViewById returns null there. If the views have other types, the casts in its ViewHolder
     * throw ClassCastException.
     */
    public static int youtube_search_gallery_item = 2131558630;
    public static int youtube_search_item = 2131558631;
    public static int youtube_selected_item = 2131558632;
    public static int youtubev3_playlist = 2131558633;
    public static int yt_player_controls = 2131558634;
    /**
     * Values change only if some code assigns to these fields, because the class runs nothing
     * beyond these literal initializers.
     */
    public static int ytb_auth_layout = 2131558635;
}
