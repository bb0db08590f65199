package com.solvimex.android.myappmarlybd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
