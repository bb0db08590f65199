/*
 * Declares the package's C2D_MESSAGE permission name as a constant.
 */
package com.solvimex.android.myappmarlybd;

public final class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.solvimex.android.myappmarlybd.permission.C2D_MESSAGE";
    }
}
