/*
 * Holds the app's custom permission names as string constants, so code can refer to them by field
 * instead of repeating the literal strings.
 */
package com.dalnolor.kidsvideoplayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dalnolor.kidsvideoplayer.permission.C2D_MESSAGE";
    public static final String READ="com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider.READ";
    public static final String READ_WRITE="com.dalnolor.kidsvideoplayer.kidsvideoplayerprovider.READ_WRITE";
  }
}
