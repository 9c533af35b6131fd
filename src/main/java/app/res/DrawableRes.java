/*
 * Holds a second table of named int ids as public static fields read through the class name, so
 * DrawableRes.email_icon yields 2131230882. As in ColorRes, no field is final, so values are read
 * at run time, can be reassigned and cannot serve as switch case labels. The initial ids run from
 * 2131230727 to 2131231054, rising with the text order of the names and skipping numbers along the
 * way. They all stay above every ColorRes id, so a given initial value belongs to at most one of
 * the two tables.
 */
package app.res;

/**
 * Abstract with no declared constructor, like ColorRes, so it is used through its static fields
 * rather than through instances.
 */
public abstract class DrawableRes {
	/**
	 * Lowest id here; it is 130424 above ColorRes's highest, 2131100303, so the two ranges do not
	 * overlap.
	 */
	public static int abc_ab_share_pack_mtrl_alpha=2131230727;
	public static int abc_action_bar_item_background_material=2131230728;
	public static int abc_btn_borderless_material=2131230729;
	public static int abc_btn_check_material=2131230730;
	public static int abc_btn_check_material_anim=2131230731;
	public static int abc_btn_check_to_on_mtrl_000=2131230732;
	public static int abc_btn_check_to_on_mtrl_015=2131230733;
	public static int abc_btn_colored_material=2131230734;
	public static int abc_btn_default_mtrl_shape=2131230735;
	public static int abc_btn_radio_material=2131230736;
	public static int abc_btn_radio_material_anim=2131230737;
	public static int abc_btn_radio_to_on_mtrl_000=2131230738;
	public static int abc_btn_radio_to_on_mtrl_015=2131230739;
	/**
	 * Digits in a name are ordered as text and do not set the id: _00001 and _00012 get the
	 * adjacent ids 2131230740 and 2131230741.
	 */
	public static int abc_btn_switch_to_on_mtrl_00001=2131230740;
	public static int abc_btn_switch_to_on_mtrl_00012=2131230741;
	public static int abc_cab_background_internal_bg=2131230742;
	public static int abc_cab_background_top_material=2131230743;
	public static int abc_cab_background_top_mtrl_alpha=2131230744;
	public static int abc_control_background_material=2131230745;
	public static int abc_dialog_material_background=2131230746;
	public static int abc_edit_text_material=2131230747;
	public static int abc_ic_ab_back_material=2131230748;
	public static int abc_ic_arrow_drop_right_black_24dp=2131230749;
	public static int abc_ic_clear_material=2131230750;
	public static int abc_ic_commit_search_api_mtrl_alpha=2131230751;
	public static int abc_ic_go_search_api_material=2131230752;
	public static int abc_ic_menu_copy_mtrl_am_alpha=2131230753;
	public static int abc_ic_menu_cut_mtrl_alpha=2131230754;
	public static int abc_ic_menu_overflow_material=2131230755;
	public static int abc_ic_menu_paste_mtrl_am_alpha=2131230756;
	public static int abc_ic_menu_selectall_mtrl_alpha=2131230757;
	public static int abc_ic_menu_share_mtrl_alpha=2131230758;
	public static int abc_ic_search_api_material=2131230759;
	public static int abc_ic_voice_search_api_material=2131230760;
	public static int abc_item_background_holo_dark=2131230761;
	public static int abc_item_background_holo_light=2131230762;
	public static int abc_list_divider_material=2131230763;
	public static int abc_list_divider_mtrl_alpha=2131230764;
	public static int abc_list_focused_holo=2131230765;
	public static int abc_list_longpressed_holo=2131230766;
	public static int abc_list_pressed_holo_dark=2131230767;
	public static int abc_list_pressed_holo_light=2131230768;
	public static int abc_list_selector_background_transition_holo_dark=2131230769;
	public static int abc_list_selector_background_transition_holo_light=2131230770;
	public static int abc_list_selector_disabled_holo_dark=2131230771;
	public static int abc_list_selector_disabled_holo_light=2131230772;
	public static int abc_list_selector_holo_dark=2131230773;
	public static int abc_list_selector_holo_light=2131230774;
	public static int abc_menu_hardkey_panel_mtrl_mult=2131230775;
	public static int abc_popup_background_mtrl_mult=2131230776;
	public static int abc_ratingbar_indicator_material=2131230777;
	public static int abc_ratingbar_material=2131230778;
	public static int abc_ratingbar_small_material=2131230779;
	public static int abc_scrubber_control_off_mtrl_alpha=2131230780;
	public static int abc_scrubber_control_to_pressed_mtrl_000=2131230781;
	public static int abc_scrubber_control_to_pressed_mtrl_005=2131230782;
	public static int abc_scrubber_primary_mtrl_alpha=2131230783;
	public static int abc_scrubber_track_mtrl_alpha=2131230784;
	public static int abc_seekbar_thumb_material=2131230785;
	public static int abc_seekbar_tick_mark_material=2131230786;
	public static int abc_seekbar_track_material=2131230787;
	public static int abc_spinner_mtrl_am_alpha=2131230788;
	public static int abc_spinner_textfield_background_material=2131230789;
	/**
	 * 2131230790 and 2131230791 are held by no field, so this comes in at 2131230792 right after
	 * the spinner entry's 2131230789.
	 */
	public static int abc_switch_thumb_material=2131230792;
	public static int abc_switch_track_mtrl_alpha=2131230793;
	public static int abc_tab_indicator_material=2131230794;
	public static int abc_tab_indicator_mtrl_alpha=2131230795;
	public static int abc_text_cursor_material=2131230796;
	/**
	 * The text cursor's 2131230796 is followed by 2131230800, with three numbers skipped between
	 * them.
	 */
	public static int abc_textfield_activated_mtrl_alpha=2131230800;
	public static int abc_textfield_default_mtrl_alpha=2131230801;
	public static int abc_textfield_search_activated_mtrl_alpha=2131230802;
	public static int abc_textfield_search_default_mtrl_alpha=2131230803;
	public static int abc_textfield_search_material=2131230804;
	public static int abc_vector_test=2131230805;
	/**
	 * From abc_vector_test at 2131230805 the ids jump to 2131230814, so there is no fixed step
	 * between neighbouring names.
	 */
	public static int avd_hide_password=2131230814;
	public static int avd_show_password=2131230815;
	public static int btn_checkbox_checked_mtrl=2131230841;
	public static int btn_checkbox_checked_to_unchecked_mtrl_animation=2131230842;
	public static int btn_checkbox_unchecked_mtrl=2131230843;
	public static int btn_checkbox_unchecked_to_checked_mtrl_animation=2131230844;
	public static int btn_radio_off_mtrl=2131230845;
	public static int btn_radio_off_to_on_mtrl_animation=2131230846;
	public static int btn_radio_on_mtrl=2131230847;
	public static int btn_radio_on_to_off_mtrl_animation=2131230848;
	/**
	 * btn_radio_on_to_off_mtrl_animation holds 2131230848 and this field 2131230856, with seven
	 * numbers between them held by no field.
	 */
	public static int common_full_open_on_phone=2131230856;
	public static int common_google_signin_btn_icon_dark=2131230857;
	public static int common_google_signin_btn_icon_dark_focused=2131230858;
	public static int common_google_signin_btn_icon_dark_normal=2131230859;
	public static int common_google_signin_btn_icon_dark_normal_background=2131230860;
	public static int common_google_signin_btn_icon_disabled=2131230861;
	public static int common_google_signin_btn_icon_light=2131230862;
	public static int common_google_signin_btn_icon_light_focused=2131230863;
	public static int common_google_signin_btn_icon_light_normal=2131230864;
	public static int common_google_signin_btn_icon_light_normal_background=2131230865;
	/**
	 * Same name as ColorRes.common_google_signin_btn_text_dark but a different id, 2131230866 here
	 * against 2131099729 there; which class is read decides the value.
	 */
	public static int common_google_signin_btn_text_dark=2131230866;
	public static int common_google_signin_btn_text_dark_focused=2131230867;
	public static int common_google_signin_btn_text_dark_normal=2131230868;
	public static int common_google_signin_btn_text_dark_normal_background=2131230869;
	public static int common_google_signin_btn_text_disabled=2131230870;
	public static int common_google_signin_btn_text_light=2131230871;
	public static int common_google_signin_btn_text_light_focused=2131230872;
	public static int common_google_signin_btn_text_light_normal=2131230873;
	public static int common_google_signin_btn_text_light_normal_background=2131230874;
	public static int design_fab_background=2131230875;
	public static int design_ic_visibility=2131230876;
	public static int design_ic_visibility_off=2131230877;
	public static int design_password_eye=2131230878;
	public static int design_snackbar_background=2131230879;
	public static int email_icon=2131230882;
	/**
	 * email_icon is 2131230882 and this field 2131230902, so nineteen numbers lie between two
	 * adjacent names.
	 */
	public static int googleg_disabled_color_18=2131230902;
	public static int googleg_standard_color_18=2131230903;
	/**
	 * googleg_standard_color_18 holds 2131230903 and this field 2131230950, leaving the 46 numbers
	 * from 2131230904 to 2131230949 held by no field.
	 */
	public static int ic_mtrl_checked_circle=2131230950;
	public static int ic_mtrl_chip_checked_black=2131230951;
	public static int ic_mtrl_chip_checked_circle=2131230952;
	public static int ic_mtrl_chip_close_circle=2131230953;
	/**
	 * The mtrl_ names start at 2131230993, 39 numbers past ic_mtrl_chip_close_circle's 2131230953.
	 */
	public static int mtrl_dialog_background=2131230993;
	public static int mtrl_dropdown_arrow=2131230994;
	public static int mtrl_ic_arrow_drop_down=2131230995;
	public static int mtrl_ic_arrow_drop_up=2131230996;
	public static int mtrl_ic_cancel=2131230997;
	public static int mtrl_ic_error=2131230998;
	/**
	 * 2131230999 is skipped before this field and 2131231001 after it, so even these neighbouring
	 * mtrl_ entries are not consecutive.
	 */
	public static int mtrl_popupmenu_background=2131231000;
	public static int mtrl_tabs_default_indicator=2131231002;
	public static int navigation_empty_icon=2131231003;
	public static int notification_action_background=2131231004;
	public static int notification_bg=2131231005;
	public static int notification_bg_low=2131231006;
	public static int notification_bg_low_normal=2131231007;
	public static int notification_bg_low_pressed=2131231008;
	public static int notification_bg_normal=2131231009;
	public static int notification_bg_normal_pressed=2131231010;
	public static int notification_icon_background=2131231011;
	public static int notification_template_icon_bg=2131231013;
	public static int notification_template_icon_low_bg=2131231014;
	public static int notification_tile_bg=2131231015;
	public static int notify_panel_notification_icon_bg=2131231016;
	/**
	 * Holds 2131231038, while ColorRes.sso_bordered_btn_color holds 2131100286; both are int, so
	 * passing one where the other table's id is expected still compiles.
	 */
	public static int sso_bordered_btn=2131231038;
	public static int sso_btn=2131231039;
	public static int sso_dalnolor_logo=2131231040;
	public static int test_custom_background=2131231050;
	public static int tooltip_frame_dark=2131231053;
	/**
	 * Highest id here; the 142 fields span the 328 numbers from 2131230727 to 2131231054, so 186
	 * numbers in that range belong to no field.
	 */
	public static int tooltip_frame_light=2131231054;

}
