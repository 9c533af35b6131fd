/*
 * Declares no members; being abstract, it cannot be instantiated and holds no state.
 */
package com.dalnolor.kidsvideoplayer;

public abstract class UnusedIds {
}
