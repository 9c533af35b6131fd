/*
 * Holds a flat table of named int constants that other code reads statically through the class
 * name. The class is abstract and declares no constructor, so it is not instantiated directly. The
 * fields are not final, so any assignment elsewhere changes the value every later reader sees.
 * Values are distinct and rise strictly in declaration order.
 */
package com.dalnolor.kidsvideoplayer;

public abstract class StyleResources {
    public static int ActionBar = 2132017152;
    public static int ActionBar_Transleucent = 2132017153;
    public static int Base_Theme = 2132017228;
    public static int ButtonBar = 2132017427;
    public static int ButtonBarButton = 2132017428;
    public static int CustomTheme = 2132017432;
    public static int CustomWindowTitleBackground = 2132017433;
    public static int DialogAnimation = 2132017434;
    public static int DialogSlideAnim = 2132017435;
    public static int EditTextTheme = 2132017438;
    /**
     * The eight ExoMediaButton entries take consecutive values, so FastForward is ExoMediaButton
     * plus one, 2132017441, and Shuffle is plus seven, 2132017447.
     */
    public static int ExoMediaButton = 2132017440;
    public static int ExoMediaButton_FastForward = 2132017441;
    public static int ExoMediaButton_Next = 2132017442;
    public static int ExoMediaButton_Pause = 2132017443;
    public static int ExoMediaButton_Play = 2132017444;
    public static int ExoMediaButton_Previous = 2132017445;
    public static int ExoMediaButton_Rewind = 2132017446;
    public static int ExoMediaButton_Shuffle = 2132017447;
    public static int HeaderTextStyle = 2132017448;
    public static int KPVParentTheme = 2132017449;
    public static int KPVTheme = 2132017450;
    public static int KPVTheme_NoActionBar = 2132017451;
    public static int KPVTheme_TransleucentActionBar = 2132017452;
    public static int KVPTabBarStyle = 2132017453;
    public static int KVPToolBarStyle = 2132017454;
    public static int KVPToolBarStyle_Transleucent = 2132017455;
    public static int ManageVideoTheme = 2132017456;
    public static int MyDialogTheme = 2132017476;
    public static int ProgressThemeWhite = 2132017492;
    public static int ProgressbarStyle = 2132017493;
    public static int SplashViewTheme = 2132017564;
    public static int TabLayoutTextStyle = 2132017565;
    public static int TabTextStyle = 2132017566;
    /**
     * The step from TabTextStyle at 2132017566 to here at 2132017921 is a gap of 355, so the
     * values are not contiguous overall.
     */
    public static int TransparentCompat = 2132017921;
    public static int WhiteToolbarStyle = 2132017922;
    public static int checkBoxStyleBlue = 2132018273;
    public static int checkBoxStyleWhite = 2132018274;
    public static int chipShape = 2132018275;
    public static int chipStyle = 2132018276;
    public static int circularProgressThemeWhite = 2132018277;
    public static int mySpinnerItemStyle = 2132018278;
    /**
     * This is the last and highest value, and the lowercase entries from checkBoxStyleBlue run
     * consecutively up to it.
     */
    public static int treeViewListStyle = 2132018279;
}
