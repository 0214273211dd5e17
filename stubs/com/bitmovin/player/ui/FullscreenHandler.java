// Stand-in for the Bitmovin Player SDK: what a player view asks to enter or leave fullscreen.
package com.bitmovin.player.ui;

public interface FullscreenHandler {
    void onFullscreenRequested();

    void onFullscreenExitRequested();

    boolean isFullScreen();

    void onPause();

    void onResume();
}
