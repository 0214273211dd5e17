// Stand-in for the Bitmovin Player SDK: listener for PlayingEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.PlayingEvent;

public interface OnPlayingListener extends EventListener {
    void onPlaying(PlayingEvent event);
}
