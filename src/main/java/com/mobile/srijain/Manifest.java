/*
 * Holds the app's C2D_MESSAGE permission name as a constant, so code can refer to it without
 * repeating the literal.
 */
package com.mobile.srijain;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mobile.srijain.permission.C2D_MESSAGE";
    }
}
