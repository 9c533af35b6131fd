/*
 * Declares an abstract class with no members, so it cannot be instantiated directly.
 */
package com.dalnolor.kidsvideoplayer;

public abstract class EmptyBase {
}
