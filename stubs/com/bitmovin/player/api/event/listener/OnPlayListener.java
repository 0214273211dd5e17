// Stand-in for the Bitmovin Player SDK: listener for PlayEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.PlayEvent;

public interface OnPlayListener extends EventListener {
    void onPlay(PlayEvent event);
}
