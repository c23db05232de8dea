/*
 * Stand-in for the null check of Google Play services (served only as an AAR, and under this
 * obfuscated name in no release): l returns its argument and refuses null.
 */
package com.google.android.gms.common.internal;

public abstract class s_2 {

    public static <T> T l(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
