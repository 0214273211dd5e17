// Stand-in for the Bitmovin Player SDK: system UI flags for a fullscreen player.
package com.bitmovin.player.ui;

import android.view.View;

public final class FullscreenUtil {
    /**
     * The flags that hide the status bar and, where asked, the navigation bar.
     */
    public static int getSystemUiVisibilityFlags(boolean fullscreen, boolean hideNavigation) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (fullscreen) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        if (hideNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        return flags;
    }
}
