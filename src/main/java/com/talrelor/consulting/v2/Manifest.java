/*
 * Holds the full name of the C2D_MESSAGE permission as a string constant.
 */
package com.talrelor.consulting.v2;

/**
 * Helper class for permissions
 */

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talrelor.consulting.v2.permission.C2D_MESSAGE";
    }
}
