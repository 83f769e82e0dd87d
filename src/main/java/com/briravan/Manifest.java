/*
 * Holds the app's custom permission name as a string constant.
 */
package com.briravan;

public final class Manifest {
    public static final class permission {

        public static final String MAPS_RECEIVE = "com.briravan.permission.MAPS_RECEIVE";
    }
}
