/*
 * Holds a single mutable static int field, onboarding, which other code reads by name.
 */
package com.dalnolor.kidsvideoplayer;

public abstract class OnboardingIds {
    public static int onboarding = 2131755008;
}
