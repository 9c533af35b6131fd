/*
 * Holds integer resource identifiers for dimension values as public static fields of an abstract
 * class. Layout and drawing code uses them to look up sizes for compat buttons, fast scroll bars,
 * item drag and swipe limits, and notification layouts.
 */
package app.resources;

/**
 * The class is abstract and has no methods, so it is used only through its static fields. These
 * fields are not final and can be reassigned at runtime.
 */
public abstract class DimenIds {
	/**
	 * The compat entries take seven consecutive values.
	 */
	public static int compat_button_inset_horizontal_material = 2131166047;
	public static int compat_button_inset_vertical_material = 2131166048;
	public static int compat_button_padding_horizontal_material = 2131166049;
	public static int compat_button_padding_vertical_material = 2131166050;
	public static int compat_control_corner_material = 2131166051;
	public static int compat_notification_large_icon_max_height = 2131166052;
	public static int compat_notification_large_icon_max_width = 2131166053;
	/**
	 * The three fast scroll sizes sit next to each other and have consecutive values.
	 */
	public static int fastscroll_default_thickness = 2131166110;
	public static int fastscroll_margin = 2131166111;
	public static int fastscroll_minimum_range = 2131166112;
	/**
	 * These values are the drag-scroll and swipe-escape limits for item touch handling.
	 */
	public static int item_touch_helper_max_drag_scroll_per_frame = 2131166122;
	public static int item_touch_helper_swipe_escape_max_velocity = 2131166123;
	public static int item_touch_helper_swipe_escape_velocity = 2131166124;
	/**
	 * The notification entries run without a gap from this value through
	 * notification_top_pad_large_text.
	 */
	public static int notification_action_icon_size = 2131166525;
	public static int notification_action_text_size = 2131166526;
	public static int notification_big_circle_margin = 2131166527;
	public static int notification_content_margin_start = 2131166528;
	public static int notification_large_icon_height = 2131166529;
	public static int notification_large_icon_width = 2131166530;
	public static int notification_main_column_padding_top = 2131166531;
	public static int notification_media_narrow_margin = 2131166532;
	public static int notification_right_icon_size = 2131166533;
	public static int notification_right_side_padding_top = 2131166534;
	public static int notification_small_icon_background_padding = 2131166535;
	public static int notification_small_icon_size_as_large = 2131166536;
	public static int notification_subtext_size = 2131166537;
	public static int notification_top_pad = 2131166538;
	public static int notification_top_pad_large_text = 2131166539;
}
