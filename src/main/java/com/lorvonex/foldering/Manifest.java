/*
 * Exposes this app's custom permission name as a constant.
 */
package com.lorvonex.foldering;

public final class Manifest {
    public static final class permission {
        /**
         * The name starts with the app's package name.
         */
        public static final String C2D_MESSAGE="com.lorvonex.foldering.permission.C2D_MESSAGE";
    }
}
