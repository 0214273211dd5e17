// Stand-in for the Bitmovin Player SDK: a solid black view that holds one player and hands
// fullscreen requests to its handler, as the player UI's fullscreen button does.
package com.bitmovin.player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.ui.FullscreenHandler;

public class BitmovinPlayerView extends View {
    private final BitmovinPlayer player;
    private FullscreenHandler fullscreenHandler;

    public BitmovinPlayerView(Context context, PlayerConfiguration config) {
        super(context);
        // A plain black background in this stub, unlike the SDK view, which shows the video and
        // controls.
        setBackgroundColor(Color.BLACK);
        this.player = new BitmovinPlayer(config);
    }

    public BitmovinPlayer getPlayer() {
        return player;
    }

    public void setFullscreenHandler(FullscreenHandler fullscreenHandler) {
        this.fullscreenHandler = fullscreenHandler;
    }

    public void enterFullscreen() {
        fullscreenHandler.onFullscreenRequested();
    }

    public void exitFullscreen() {
        fullscreenHandler.onFullscreenExitRequested();
    }

    public void onDestroy() {
        fullscreenHandler = null;
    }
}
