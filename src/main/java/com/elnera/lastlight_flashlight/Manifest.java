/*
 * Holds a custom permission name string in a nested permission class.
 */
package com.elnera.lastlight_flashlight;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elnera.lastlight_flashlight.permission.C2D_MESSAGE";
    }
}
