package app.res2;

/**
 * Holds integer resource identifiers, one public static int per attribute name, in an abstract
 * class that cannot be instantiated.
 */
public abstract class AttrIds {
   /**
    * The fields are not final, so they are not compile-time constants: they are read at run time
    * and any code may reassign them.
    */
   public static int alpha = 2130968625;
   public static int coordinatorLayoutStyle = 2130968881;
   public static int font = 2130969052;
   public static int fontProviderAuthority = 2130969054;
   public static int fontProviderCerts = 2130969055;
   public static int fontProviderFetchStrategy = 2130969056;
   public static int fontProviderFetchTimeout = 2130969057;
   public static int fontProviderPackage = 2130969058;
   public static int fontProviderQuery = 2130969059;
   public static int fontStyle = 2130969062;
   public static int fontVariationSettings = 2130969063;
   public static int fontWeight = 2130969064;
   public static int keylines = 2130969163;
   public static int layout_anchor = 2130969175;
   public static int layout_anchorGravity = 2130969176;
   public static int layout_behavior = 2130969177;
   public static int layout_dodgeInsetEdges = 2130969226;
   public static int layout_insetEdge = 2130969236;
   public static int layout_keyline = 2130969237;
   public static int statusBarBackground = 2130969567;
   public static int ttcIndex = 2130969756;
}
