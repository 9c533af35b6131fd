/*
 * Holds integer resource identifiers for styles, one public static non-final int per name, read at
 * run time rather than inlined as constants.
 */
package app.res2;

public abstract class StyleIds {
   public static int TextAppearance_Compat_Notification = 2132017626;
   public static int TextAppearance_Compat_Notification_Info = 2132017627;
   public static int TextAppearance_Compat_Notification_Line2 = 2132017629;
   public static int TextAppearance_Compat_Notification_Time = 2132017632;
   public static int TextAppearance_Compat_Notification_Title = 2132017634;
   public static int Widget_Compat_NotificationActionContainer = 2132017996;
   public static int Widget_Compat_NotificationActionText = 2132017997;
   public static int Widget_Support_CoordinatorLayout = 2132018272;
}
