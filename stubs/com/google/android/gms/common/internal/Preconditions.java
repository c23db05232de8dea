/*
 * Stand-in for Google Play services' Preconditions (served only as an AAR): checkNotNull returns
 * its argument and refuses null.
 */
package com.google.android.gms.common.internal;

public abstract class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
