package com.solvimex.android.myappmarlybd;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's default ShadowTabHost/ShadowTabSpec fake TabHost (tabs are only recorded, an
 * Intent content is never started). Registering these shadows via {@code @Config(shadows = ...)}
 * replaces them, so the real TabHost + LocalActivityManager + ActivityThread.startActivityNow
 * code runs.
 */
public final class RealTabHostShadows {
    private RealTabHostShadows() {}

    /** Empty shadow: every TabHost method runs the real framework code. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /** Empty shadow: every TabHost.TabSpec method runs the real framework code. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * SDK 35's ActivityThread.performLaunchActivity asks the package manager for the SDK sandbox
     * package name, which Robolectric's IPackageManager proxy does not support.
     */
    @Implements(
            className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
