/*
 * Holds the static value that GoogleSignInHelper passes to requestIdToken.
 */
package com.dalnolor.library.singlesignon;

public abstract class SingleSignOnConfig {
    public static String parentAppValue = "[SET THIS FROM PARENT APP]";
}
