/*
 * Holds two mutable static int fields, changelog and license, which other code reads by name.
 */
package com.dalnolor.kidsvideoplayer;

public abstract class AboutIds {
    public static int changelog = 2131886081;
    public static int license = 2131886084;
}
