/*
 * Declares an empty abstract class that adds no members.
 */
package com.dalnolor.kidsvideoplayer;

public abstract class EmptyResourceHolder {
}
