// Stand-in for the Bitmovin Player SDK: listener for PlaybackFinishedEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;

public interface OnPlaybackFinishedListener extends EventListener {
    void onPlaybackFinished(PlaybackFinishedEvent event);
}
