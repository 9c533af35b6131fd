/*
 * Holds menu names as public static int fields that other code reads by name. Like the other ID
 * holders, the fields are mutable and are not compile-time constants.
 */
package com.dalnolor.kidsvideoplayer;

/**
 * Abstract, so it is never instantiated.
 */
public abstract class MenuIds {
    public static int context_menu = 2131623936;
    public static int main_menu = 2131623937;
    public static int media_info_media = 2131623938;
    public static int media_info_media_image_action = 2131623939;
    public static int media_info_media_video_action = 2131623940;
    public static int media_info_meta_data = 2131623941;
    public static int media_picker_tabs = 2131623942;
    public static int menu = 2131623943;
    public static int menu_media_picker_device = 2131623944;
    public static int menu_short = 2131623945;
    public static int ytb_playlist = 2131623946;
}
