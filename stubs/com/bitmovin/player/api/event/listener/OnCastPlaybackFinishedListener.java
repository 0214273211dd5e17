// Stand-in for the Bitmovin Player SDK: listener for CastPlaybackFinishedEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.CastPlaybackFinishedEvent;

public interface OnCastPlaybackFinishedListener extends EventListener {
    void onCastPlaybackFinished(CastPlaybackFinishedEvent event);
}
