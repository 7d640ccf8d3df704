/*
 * Holds a permission name string constant, grouped under a nested permission class.
 */
package com.obnovan.wzt;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
