/*
 * Holds integer resource identifiers for view and font attributes as public static fields of an
 * abstract class. Code reads them by name, for example when resolving styled attributes for
 * scrolling lists or fonts.
 */
package app.resources;

/**
 * The class is only a holder. The fields are not final, so any code can reassign them.
 */
public abstract class AttrIds {
	public static int alpha = 2130968625;
	/**
	 * The fast scroll entries sit next to each other and their values run in sequence.
	 */
	public static int fastScrollEnabled = 2130969014;
	public static int fastScrollHorizontalThumbDrawable = 2130969015;
	public static int fastScrollHorizontalTrackDrawable = 2130969016;
	public static int fastScrollVerticalThumbDrawable = 2130969017;
	public static int fastScrollVerticalTrackDrawable = 2130969018;
	public static int font = 2130969052;
	/**
	 * The font provider entries run in sequence, apart from a gap at fontProviderAuthority.
	 */
	public static int fontProviderAuthority = 2130969054;
	public static int fontProviderCerts = 2130969055;
	public static int fontProviderFetchStrategy = 2130969056;
	public static int fontProviderFetchTimeout = 2130969057;
	public static int fontProviderPackage = 2130969058;
	public static int fontProviderQuery = 2130969059;
	public static int fontStyle = 2130969062;
	public static int fontVariationSettings = 2130969063;
	public static int fontWeight = 2130969064;
	public static int layoutManager = 2130969174;
	public static int recyclerViewStyle = 2130969462;
	public static int reverseLayout = 2130969470;
	public static int spanCount = 2130969535;
	public static int stackFromEnd = 2130969552;
	public static int ttcIndex = 2130969756;
}
