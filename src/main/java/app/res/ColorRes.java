/*
 * Holds a table of named int ids as public static fields read through the class name, so
 * ColorRes.color_primary yields 2131099723. No field is final, so callers read the current value
 * at run time instead of having it compiled into their own code. Any code may reassign a field,
 * and none can be used as a switch case label, because a case label needs a constant expression.
 * In these initial values the ids grow as the names go down in text order, with numbers skipped
 * here and there, and every id lies below the smallest DrawableRes id, 2131230727.
 */
package app.res;

/**
 * Abstract with no constructor declared, so the class cannot be instantiated directly; everything
 * it offers is reached through its static fields.
 */
public abstract class ColorRes {
	/**
	 * Lowest id in this table; every field below holds a strictly larger value, so a value can be
	 * traced back to its name by scanning down until the numbers pass it.
	 */
	public static int abc_background_cache_hint_selector_material_dark=2131099648;
	public static int abc_background_cache_hint_selector_material_light=2131099649;
	public static int abc_btn_colored_borderless_text_material=2131099650;
	public static int abc_btn_colored_text_material=2131099651;
	public static int abc_color_highlight_material=2131099652;
	/**
	 * 2131099653 and 2131099654 are held by no field here, so adding one to
	 * abc_color_highlight_material's 2131099652 does not reach the next name; look ids up by name
	 * rather than by offset.
	 */
	public static int abc_hint_foreground_material_dark=2131099655;
	public static int abc_hint_foreground_material_light=2131099656;
	public static int abc_primary_text_disable_only_material_dark=2131099657;
	public static int abc_primary_text_disable_only_material_light=2131099658;
	public static int abc_primary_text_material_dark=2131099659;
	public static int abc_primary_text_material_light=2131099660;
	/**
	 * The bare name sorts ahead of its suffixed forms, so abc_search_url_text is 2131099661 and
	 * its _normal, _pressed and _selected forms follow at 2131099662 to 2131099664.
	 */
	public static int abc_search_url_text=2131099661;
	public static int abc_search_url_text_normal=2131099662;
	public static int abc_search_url_text_pressed=2131099663;
	public static int abc_search_url_text_selected=2131099664;
	public static int abc_secondary_text_material_dark=2131099665;
	public static int abc_secondary_text_material_light=2131099666;
	public static int abc_tint_btn_checkable=2131099667;
	public static int abc_tint_default=2131099668;
	public static int abc_tint_edittext=2131099669;
	public static int abc_tint_seek_thumb=2131099670;
	public static int abc_tint_spinner=2131099671;
	public static int abc_tint_switch_track=2131099672;
	public static int accent_material_dark=2131099673;
	public static int accent_material_light=2131099674;
	/**
	 * After accent_material_light at 2131099674 the ids jump to 2131099682, leaving seven numbers
	 * between them that no field holds.
	 */
	public static int background_floating_material_dark=2131099682;
	public static int background_floating_material_light=2131099683;
	public static int background_material_dark=2131099684;
	public static int background_material_light=2131099685;
	public static int bright_foreground_disabled_material_dark=2131099688;
	public static int bright_foreground_disabled_material_light=2131099689;
	public static int bright_foreground_inverse_material_dark=2131099690;
	public static int bright_foreground_inverse_material_light=2131099691;
	public static int bright_foreground_material_dark=2131099692;
	public static int bright_foreground_material_light=2131099693;
	public static int button_material_dark=2131099700;
	public static int button_material_light=2131099701;
	public static int cardview_dark_background=2131099704;
	public static int cardview_light_background=2131099705;
	public static int cardview_shadow_end_color=2131099706;
	public static int cardview_shadow_start_color=2131099707;
	public static int checkbox_themeable_attribute_color=2131099708;
	public static int color_background=2131099716;
	public static int color_error=2131099717;
	public static int color_on_background=2131099718;
	public static int color_on_error=2131099719;
	public static int color_on_primary=2131099720;
	public static int color_on_secondary=2131099721;
	public static int color_on_surface=2131099722;
	public static int color_primary=2131099723;
	/**
	 * color_primary is 2131099723 and this field 2131099725, yet no other name in this list sorts
	 * between them; 2131099724 belongs to no field here.
	 */
	public static int color_primary_variant=2131099725;
	public static int color_secondary=2131099726;
	public static int color_secondary_variant=2131099727;
	public static int color_surface=2131099728;
	/**
	 * DrawableRes has a field with this same name holding 2131230866, while this one holds
	 * 2131099729; both are plain int, so the compiler cannot catch an id read from the wrong
	 * class, and the class it is read from decides the value.
	 */
	public static int common_google_signin_btn_text_dark=2131099729;
	public static int common_google_signin_btn_text_dark_default=2131099730;
	public static int common_google_signin_btn_text_dark_disabled=2131099731;
	public static int common_google_signin_btn_text_dark_focused=2131099732;
	public static int common_google_signin_btn_text_dark_pressed=2131099733;
	public static int common_google_signin_btn_text_light=2131099734;
	public static int common_google_signin_btn_text_light_default=2131099735;
	public static int common_google_signin_btn_text_light_disabled=2131099736;
	public static int common_google_signin_btn_text_light_focused=2131099737;
	public static int common_google_signin_btn_text_light_pressed=2131099738;
	public static int common_google_signin_btn_tint=2131099739;
	public static int design_bottom_navigation_shadow_color=2131099740;
	public static int design_box_stroke_color=2131099741;
	/**
	 * The dark block from here to 2131099754 and the plain design_default block from 2131099755 to
	 * 2131099767 list the same 13 suffixes in the same order, so in these initial values each dark
	 * id is 13 below its plain counterpart, for example primary at 2131099749 against 2131099762;
	 * nothing in the code enforces this.
	 */
	public static int design_dark_default_color_background=2131099742;
	public static int design_dark_default_color_error=2131099743;
	public static int design_dark_default_color_on_background=2131099744;
	public static int design_dark_default_color_on_error=2131099745;
	public static int design_dark_default_color_on_primary=2131099746;
	public static int design_dark_default_color_on_secondary=2131099747;
	public static int design_dark_default_color_on_surface=2131099748;
	public static int design_dark_default_color_primary=2131099749;
	public static int design_dark_default_color_primary_dark=2131099750;
	public static int design_dark_default_color_primary_variant=2131099751;
	public static int design_dark_default_color_secondary=2131099752;
	public static int design_dark_default_color_secondary_variant=2131099753;
	public static int design_dark_default_color_surface=2131099754;
	public static int design_default_color_background=2131099755;
	public static int design_default_color_error=2131099756;
	public static int design_default_color_on_background=2131099757;
	public static int design_default_color_on_error=2131099758;
	public static int design_default_color_on_primary=2131099759;
	public static int design_default_color_on_secondary=2131099760;
	public static int design_default_color_on_surface=2131099761;
	public static int design_default_color_primary=2131099762;
	public static int design_default_color_primary_dark=2131099763;
	public static int design_default_color_primary_variant=2131099764;
	public static int design_default_color_secondary=2131099765;
	public static int design_default_color_secondary_variant=2131099766;
	public static int design_default_color_surface=2131099767;
	public static int design_error=2131099768;
	public static int design_fab_shadow_end_color=2131099769;
	public static int design_fab_shadow_mid_color=2131099770;
	public static int design_fab_shadow_start_color=2131099771;
	public static int design_fab_stroke_end_inner_color=2131099772;
	public static int design_fab_stroke_end_outer_color=2131099773;
	public static int design_fab_stroke_top_inner_color=2131099774;
	public static int design_fab_stroke_top_outer_color=2131099775;
	public static int design_icon_tint=2131099776;
	public static int design_snackbar_background_color=2131099777;
	public static int dim_foreground_disabled_material_dark=2131099778;
	public static int dim_foreground_disabled_material_light=2131099779;
	public static int dim_foreground_material_dark=2131099780;
	public static int dim_foreground_material_light=2131099781;
	public static int error_color_material_dark=2131099782;
	public static int error_color_material_light=2131099783;
	public static int foreground_material_dark=2131099785;
	public static int foreground_material_light=2131099786;
	public static int highlighted_text_material_dark=2131099788;
	public static int highlighted_text_material_light=2131099789;
	public static int ic_launcher_background=2131099790;
	/**
	 * ic_launcher_background holds 2131099790 and this field 2131100109, a jump of 319 with no
	 * field in between.
	 */
	public static int material_blue_grey_800=2131100109;
	public static int material_blue_grey_900=2131100110;
	public static int material_blue_grey_950=2131100111;
	public static int material_deep_teal_200=2131100113;
	public static int material_deep_teal_500=2131100114;
	public static int material_grey_100=2131100181;
	public static int material_grey_300=2131100182;
	/**
	 * Text order, not numeric order, places this after material_grey_300: 2131100182 for 300, then
	 * 2131100183 for 50, then 2131100184 for 600.
	 */
	public static int material_grey_50=2131100183;
	public static int material_grey_600=2131100184;
	public static int material_grey_800=2131100185;
	public static int material_grey_850=2131100186;
	public static int material_grey_900=2131100187;
	public static int material_on_primary_disabled=2131100195;
	public static int material_on_primary_emphasis_high_type=2131100196;
	public static int material_on_primary_emphasis_medium=2131100197;
	public static int material_on_surface_disabled=2131100198;
	public static int material_on_surface_emphasis_high_type=2131100199;
	public static int material_on_surface_emphasis_medium=2131100200;
	/**
	 * The mtrl_ names start at 2131100213, twelve numbers past
	 * material_on_surface_emphasis_medium's 2131100200.
	 */
	public static int mtrl_btn_bg_color_selector=2131100213;
	public static int mtrl_btn_ripple_color=2131100214;
	public static int mtrl_btn_stroke_color_selector=2131100215;
	public static int mtrl_btn_text_btn_bg_color_selector=2131100216;
	public static int mtrl_btn_text_btn_ripple_color=2131100217;
	public static int mtrl_btn_text_color_disabled=2131100218;
	public static int mtrl_btn_text_color_selector=2131100219;
	public static int mtrl_btn_transparent_bg_color=2131100220;
	public static int mtrl_calendar_item_stroke_color=2131100221;
	public static int mtrl_calendar_selected_range=2131100222;
	public static int mtrl_card_view_foreground=2131100223;
	public static int mtrl_card_view_ripple=2131100224;
	public static int mtrl_chip_background_color=2131100225;
	public static int mtrl_chip_close_icon_tint=2131100226;
	public static int mtrl_chip_surface_color=2131100227;
	public static int mtrl_chip_text_color=2131100228;
	public static int mtrl_choice_chip_background_color=2131100229;
	public static int mtrl_choice_chip_ripple_color=2131100230;
	public static int mtrl_choice_chip_text_color=2131100231;
	public static int mtrl_error=2131100232;
	/**
	 * mtrl_error is 2131100232 and this one 2131100235, so two numbers are skipped between
	 * adjacent names.
	 */
	public static int mtrl_fab_ripple_color=2131100235;
	public static int mtrl_filled_background_color=2131100236;
	public static int mtrl_filled_icon_tint=2131100237;
	public static int mtrl_filled_stroke_color=2131100238;
	public static int mtrl_indicator_text_color=2131100239;
	public static int mtrl_navigation_item_background_color=2131100244;
	public static int mtrl_navigation_item_icon_tint=2131100245;
	public static int mtrl_navigation_item_text_color=2131100246;
	public static int mtrl_on_primary_text_btn_text_color_selector=2131100247;
	public static int mtrl_outlined_icon_tint=2131100249;
	public static int mtrl_outlined_stroke_color=2131100250;
	public static int mtrl_popupmenu_overlay_color=2131100251;
	public static int mtrl_scrim_color=2131100252;
	public static int mtrl_tabs_colored_ripple_color=2131100253;
	public static int mtrl_tabs_icon_color_selector=2131100254;
	public static int mtrl_tabs_icon_color_selector_colored=2131100255;
	public static int mtrl_tabs_legacy_text_color_selector=2131100256;
	public static int mtrl_tabs_ripple_color=2131100257;
	public static int mtrl_text_btn_text_color_selector=2131100258;
	public static int mtrl_textinput_default_box_stroke_color=2131100259;
	public static int mtrl_textinput_disabled_color=2131100260;
	public static int mtrl_textinput_filled_box_default_background_color=2131100261;
	public static int mtrl_textinput_focused_box_stroke_color=2131100262;
	public static int mtrl_textinput_hovered_box_stroke_color=2131100263;
	public static int notification_action_color_filter=2131100264;
	public static int notification_icon_bg_color=2131100265;
	public static int notification_material_background_media_default_color=2131100266;
	public static int primary_dark_material_dark=2131100269;
	public static int primary_dark_material_light=2131100270;
	public static int primary_material_dark=2131100271;
	public static int primary_material_light=2131100272;
	public static int primary_text_default_material_dark=2131100273;
	public static int primary_text_default_material_light=2131100274;
	public static int primary_text_disabled_material_dark=2131100275;
	public static int primary_text_disabled_material_light=2131100276;
	public static int ripple_material_dark=2131100279;
	public static int ripple_material_light=2131100280;
	public static int secondary_text_default_material_dark=2131100282;
	public static int secondary_text_default_material_light=2131100283;
	public static int secondary_text_disabled_material_dark=2131100284;
	public static int secondary_text_disabled_material_light=2131100285;
	/**
	 * DrawableRes has sso_bordered_btn at 2131231038 and sso_btn at 2131231039; the _color names
	 * here differ from those and hold 2131100286 and 2131100287.
	 */
	public static int sso_bordered_btn_color=2131100286;
	public static int sso_btn_color=2131100287;
	public static int switch_thumb_disabled_material_dark=2131100290;
	public static int switch_thumb_disabled_material_light=2131100291;
	public static int switch_thumb_material_dark=2131100292;
	public static int switch_thumb_material_light=2131100293;
	public static int switch_thumb_normal_material_dark=2131100294;
	public static int switch_thumb_normal_material_light=2131100295;
	public static int test_mtrl_calendar_day=2131100297;
	public static int test_mtrl_calendar_day_selected=2131100298;
	public static int tooltip_background_dark=2131100302;
	/**
	 * Highest id here; the 205 fields span the 656 numbers from 2131099648 to 2131100303, so 451
	 * numbers in that range belong to no field.
	 */
	public static int tooltip_background_light=2131100303;

}
