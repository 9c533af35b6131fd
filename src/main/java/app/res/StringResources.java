/*
 * Holds a table of integer codes, one per named text entry, as static fields of a holder class
 * that can't be instantiated, so other code can refer to each entry by field name rather than by a
 * raw number. Each of the 189 fields is set once, by its initializer, when the class is first
 * initialized. The values rise strictly in declaration order from 0x7f130006 to 0x7f130287, so no
 * two fields share a code. None of the fields is final, so readers get the current value at run
 * time and any code can overwrite one.
 */
package app.res;

/**
 * Declared abstract but with no abstract member, so `new StringResources()` is rejected by the
 * compiler. Every member is static and is reached through the class name alone.
 */
public abstract class StringResources {
  /**
   * Holds the smallest code in the table, 0x7f130006. Each line below uses a larger number. Any
   * field added later needs an unused number, or two entries could no longer be told apart by
   * comparing their codes.
   */
  public static int unnamedStringId = 0x7f130006;
  /**
   * Inside a run the codes step by exactly one per line. From 0x7f130007 here to 0x7f130021 at the
   * end of this group there are 0x21 - 0x07 + 1 = 27 consecutive values, matching the 27 fields.
   */
  public static int abc_action_bar_home_description = 0x7f130007;
  public static int abc_action_bar_up_description = 0x7f130008;
  public static int abc_action_menu_overflow_description = 0x7f130009;
  public static int abc_action_mode_done = 0x7f13000a;
  public static int abc_activity_chooser_view_see_all = 0x7f13000b;
  public static int abc_activitychooserview_choose_application = 0x7f13000c;
  public static int abc_capital_off = 0x7f13000d;
  public static int abc_capital_on = 0x7f13000e;
  public static int abc_menu_alt_shortcut_label = 0x7f13000f;
  public static int abc_menu_ctrl_shortcut_label = 0x7f130010;
  public static int abc_menu_delete_shortcut_label = 0x7f130011;
  public static int abc_menu_enter_shortcut_label = 0x7f130012;
  public static int abc_menu_function_shortcut_label = 0x7f130013;
  public static int abc_menu_meta_shortcut_label = 0x7f130014;
  public static int abc_menu_shift_shortcut_label = 0x7f130015;
  public static int abc_menu_space_shortcut_label = 0x7f130016;
  public static int abc_menu_sym_shortcut_label = 0x7f130017;
  public static int abc_prepend_shortcut_label = 0x7f130018;
  public static int abc_search_hint = 0x7f130019;
  public static int abc_searchview_description_clear = 0x7f13001a;
  public static int abc_searchview_description_query = 0x7f13001b;
  public static int abc_searchview_description_search = 0x7f13001c;
  public static int abc_searchview_description_submit = 0x7f13001d;
  public static int abc_searchview_description_voice = 0x7f13001e;
  public static int abc_shareactionprovider_share_with = 0x7f13001f;
  public static int abc_shareactionprovider_share_with_application = 0x7f130020;
  public static int abc_toolbar_collapse_description = 0x7f130021;
  /**
   * The codes jump from 0x7f130021 to 0x7f130034, so the 18 values in between have no field in
   * this class. Code that steps through a numeric range can't assume every number has a name here.
   */
  public static int app_bar_menu_bookmark = 0x7f130034;
  public static int app_bar_menu_search = 0x7f130035;
  public static int app_bar_menu_share = 0x7f130036;
  /**
   * There is one copy of each static field per class, shared by all code in the program. Assigning
   * a new number to it changes what every later reader sees, not just one caller.
   */
  public static int app_name = 0x7f130037;
  /**
   * Another gap: 0x7f130037 is followed by 0x7f13003b, so three codes between them are unused
   * here.
   */
  public static int appbar_scrolling_view_behavior = 0x7f13003b;
  public static int bottom_app_bar_label_title = 0x7f130049;
  public static int bottom_nav_favorites_title = 0x7f13004a;
  public static int bottom_nav_label_title = 0x7f13004b;
  public static int bottom_nav_music_title = 0x7f13004c;
  public static int bottom_nav_news_title = 0x7f13004d;
  public static int bottom_nav_places_title = 0x7f13004e;
  public static int bottom_sheet_behavior = 0x7f13004f;
  public static int bottom_sheet_button_label = 0x7f130050;
  public static int bottom_sheet_label_title = 0x7f130051;
  public static int button_center_button_label = 0x7f130053;
  public static int button_label_title = 0x7f130054;
  public static int button_left_button_label = 0x7f130055;
  public static int button_right_button_label = 0x7f130056;
  public static int card_label_title = 0x7f130061;
  /**
   * These three fields sit at adjacent codes 0x7f13006a to 0x7f13006c. Because they are static int
   * rather than static final, they aren't compile-time constants. Another class reads them from
   * this class at run time instead of copying the number into its own code, and a switch can't use
   * them as case labels.
   */
  public static int character_counter_content_description = 0x7f13006a;
  public static int character_counter_overflowed_content_description = 0x7f13006b;
  public static int character_counter_pattern = 0x7f13006c;
  public static int checkbox_label_title = 0x7f13006d;
  public static int chip_action_title = 0x7f130071;
  public static int chip_choice_title = 0x7f130072;
  public static int chip_entry_title = 0x7f130073;
  public static int chip_filter_title = 0x7f130074;
  public static int chip_label_title = 0x7f130075;
  public static int chip_text = 0x7f130076;
  public static int clear_text_end_icon_content_description = 0x7f13007a;
  public static int common_google_play_services_enable_button = 0x7f130082;
  public static int common_google_play_services_enable_text = 0x7f130083;
  public static int common_google_play_services_enable_title = 0x7f130084;
  public static int common_google_play_services_install_button = 0x7f130085;
  public static int common_google_play_services_install_text = 0x7f130086;
  public static int common_google_play_services_install_title = 0x7f130087;
  public static int common_google_play_services_notification_channel_name = 0x7f130088;
  public static int common_google_play_services_notification_ticker = 0x7f130089;
  public static int common_google_play_services_unknown_issue = 0x7f13008a;
  public static int common_google_play_services_unsupported_text = 0x7f13008b;
  public static int common_google_play_services_update_button = 0x7f13008c;
  public static int common_google_play_services_update_text = 0x7f13008d;
  public static int common_google_play_services_update_title = 0x7f13008e;
  public static int common_google_play_services_updating_text = 0x7f13008f;
  public static int common_google_play_services_wear_update_text = 0x7f130090;
  public static int common_open_on_phone = 0x7f130091;
  public static int common_signin_button_text = 0x7f130092;
  public static int common_signin_button_text_long = 0x7f130093;
  /**
   * After 0x7f130093 the next code is 0x7f130097, leaving three values with no field. The
   * ascending order still holds across the gap.
   */
  public static int continue_btn = 0x7f130097;
  public static int continue_with_your_email_address = 0x7f130098;
  public static int dialog_button_label = 0x7f1300ad;
  public static int dialog_label_title = 0x7f1300ae;
  public static int drawer_label_title = 0x7f1300b8;
  public static int email_address = 0x7f1300bc;
  public static int error = 0x7f1300c2;
  public static int error_icon_content_description = 0x7f1300d1;
  public static int exposed_dropdown_menu_content_description = 0x7f1300f3;
  public static int fab_label_title = 0x7f1300f4;
  public static int fab_transformation_scrim_behavior = 0x7f1300f5;
  public static int fab_transformation_sheet_behavior = 0x7f1300f6;
  public static int forgot_password = 0x7f130103;
  public static int get_started = 0x7f13010a;
  public static int google_desc = 0x7f13010f;
  public static int google_sign_in = 0x7f130110;
  public static int hide_bottom_view_on_scroll_behavior = 0x7f130117;
  public static int home_desc = 0x7f13011d;
  public static int home_sign_out = 0x7f130128;
  public static int home_welcome = 0x7f13012c;
  public static int icon_content_description = 0x7f13012d;
  public static int instructions_enable_dark_title = 0x7f130136;
  public static int instructions_how_to = 0x7f130137;
  public static int instructions_how_to_title = 0x7f130138;
  public static int instructions_options_title = 0x7f130139;
  public static int invalid = 0x7f130144;
  /**
   * The value 0x7f13014c is larger than 0x7f130144 on the line above, so the numeric order holds
   * here even though this name breaks the alphabetical run around it.
   */
  public static int dalnolor_account = 0x7f13014c;
  public static int label_color_scheme_title = 0x7f13014f;
  public static int label_shape_system_title = 0x7f130152;
  public static int label_typography_scale_title = 0x7f130153;
  public static int link_or_create_dalnolor_account = 0x7f13015c;
  public static int loading = 0x7f13015d;
  public static int lorem_ipsum = 0x7f13016b;
  public static int manual_desc = 0x7f13017c;
  public static int manual_title = 0x7f13017d;
  /**
   * Codes go 0x7f1301ae, 0x7f1301af, then 0x7f1301b1, so 0x7f1301b0 has no field. Inside a named
   * group the numbers can still skip.
   */
  public static int mtrl_badge_numberless_content_description = 0x7f1301ae;
  public static int mtrl_chip_close_icon_content_description = 0x7f1301af;
  public static int mtrl_exceed_max_badge_number_suffix = 0x7f1301b1;
  public static int mtrl_picker_a11y_next_month = 0x7f1301b2;
  public static int mtrl_picker_a11y_prev_month = 0x7f1301b3;
  public static int mtrl_picker_announce_current_selection = 0x7f1301b4;
  public static int mtrl_picker_cancel = 0x7f1301b5;
  public static int mtrl_picker_confirm = 0x7f1301b6;
  public static int mtrl_picker_date_header_selected = 0x7f1301b7;
  public static int mtrl_picker_date_header_title = 0x7f1301b8;
  public static int mtrl_picker_date_header_unselected = 0x7f1301b9;
  public static int mtrl_picker_day_of_week_column_header = 0x7f1301ba;
  public static int mtrl_picker_invalid_format = 0x7f1301bb;
  /**
   * 0x7f1301bb on the line above is followed by 0x7f1301be, so two codes are skipped within this
   * group. Fields that look related by name don't necessarily have adjacent numbers.
   */
  public static int mtrl_picker_invalid_range = 0x7f1301be;
  public static int mtrl_picker_navigate_to_year_description = 0x7f1301bf;
  public static int mtrl_picker_out_of_range = 0x7f1301c0;
  public static int mtrl_picker_range_header_only_end_selected = 0x7f1301c1;
  public static int mtrl_picker_range_header_only_start_selected = 0x7f1301c2;
  public static int mtrl_picker_range_header_selected = 0x7f1301c3;
  public static int mtrl_picker_range_header_title = 0x7f1301c4;
  public static int mtrl_picker_range_header_unselected = 0x7f1301c5;
  public static int mtrl_picker_save = 0x7f1301c6;
  public static int mtrl_picker_text_input_date_hint = 0x7f1301c7;
  public static int mtrl_picker_text_input_date_range_end_hint = 0x7f1301c8;
  public static int mtrl_picker_text_input_date_range_start_hint = 0x7f1301c9;
  public static int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1301cd;
  public static int mtrl_picker_toggle_to_day_selection = 0x7f1301ce;
  public static int mtrl_picker_toggle_to_text_input_mode = 0x7f1301cf;
  public static int mtrl_picker_toggle_to_year_selection = 0x7f1301d0;
  /**
   * The run resumes at 0x7f1301e2 after 0x7f1301d0 on the line above. Like every field here, this
   * is an int code, not the text itself, so anything that shows a message must resolve the code
   * elsewhere.
   */
  public static int password = 0x7f1301e2;
  public static int password_toggle_content_description = 0x7f1301e3;
  public static int path_password_eye = 0x7f1301e4;
  public static int path_password_eye_mask_strike_through = 0x7f1301e5;
  public static int path_password_eye_mask_visible = 0x7f1301e6;
  public static int path_password_strike_through = 0x7f1301e7;
  public static int privacy_policy = 0x7f1301fe;
  public static int radio_button_label_title = 0x7f130206;
  public static int required = 0x7f130219;
  public static int search_menu_title = 0x7f130222;
  public static int shape_appearance_large_label = 0x7f13022f;
  public static int shape_appearance_medium_label = 0x7f130230;
  public static int shape_appearance_small_label = 0x7f130231;
  public static int sign_in = 0x7f130234;
  public static int sign_up = 0x7f130235;
  public static int snackbar_action_text = 0x7f13023b;
  public static int snackbar_label_title = 0x7f13023c;
  public static int snackbar_message_text = 0x7f13023d;
  /**
   * The two failure entries use adjacent codes, 0x7f130246 and 0x7f130247. Checking for one must
   * compare against the exact field, since the neighbouring number belongs to a different entry.
   */
  public static int sso_email_failed = 0x7f130246;
  public static int sso_google_failed = 0x7f130247;
  public static int status_bar_notification_info_overflow = 0x7f130250;
  public static int switch_label_title = 0x7f130252;
  public static int tab_title_components = 0x7f130258;
  public static int tab_title_instructions = 0x7f130259;
  public static int tab_title_theme_summary = 0x7f13025a;
  public static int tabs_label_title = 0x7f13025c;
  /**
   * The thirteen fields from here down use the unbroken run 0x7f130261 to 0x7f13026d (0x26d -
   * 0x261 + 1 = 13). The next five fields, through 0x7f130272, continue that run without a gap.
   */
  public static int text_appearance_body_1_label = 0x7f130261;
  public static int text_appearance_body_2_label = 0x7f130262;
  public static int text_appearance_button_label = 0x7f130263;
  public static int text_appearance_caption_label = 0x7f130264;
  public static int text_appearance_h1_label = 0x7f130265;
  public static int text_appearance_h2_label = 0x7f130266;
  public static int text_appearance_h3_label = 0x7f130267;
  public static int text_appearance_h4_label = 0x7f130268;
  public static int text_appearance_h5_label = 0x7f130269;
  public static int text_appearance_h6_label = 0x7f13026a;
  public static int text_appearance_overline_label = 0x7f13026b;
  public static int text_appearance_subtitle_1_label = 0x7f13026c;
  public static int text_appearance_subtitle_2_label = 0x7f13026d;
  public static int text_body_2 = 0x7f13026e;
  public static int text_button = 0x7f13026f;
  public static int text_field_hint_text = 0x7f130270;
  public static int text_field_label_title = 0x7f130271;
  public static int text_headline_6 = 0x7f130272;
  public static int text_overline = 0x7f130273;
  /**
   * 0x7f130274 here is followed by 0x7f13027c, so seven values between them have no field.
   */
  public static int theme_name_hint = 0x7f130274;
  public static int top_app_bar_label_title = 0x7f13027c;
  public static int trial_text = 0x7f13027d;
  /**
   * Holds the highest code in the table, 0x7f130287. Counting both ends, the range from 0x7f130006
   * covers 0x281 + 1 = 642 numbers, of which these 189 fields name only a part. A field added
   * after this one needs a larger number to keep the table ascending.
   */
  public static int use_same_acc = 0x7f130287;
}
