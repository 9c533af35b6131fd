/*
 * Holds public static int resource ids for five XML resources, so code can refer to each one by
 * field name.
 */
package com.dalnolor.kidsvideoplayer;

/**
 * Resource ids of the app's XML resources.
 */
public abstract class ExtraResourceIds {
    public static int app_restrictions = 2132148224;
    public static int fileprovider = 2132148225;
    public static int network_security_config = 2132148227;
    public static int onboarding_scene = 2132148228;
    public static int preferences = 2132148229;
}
