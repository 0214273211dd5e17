// Stand-in for the Bitmovin Player SDK: listener for CastPlayingEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.CastPlayingEvent;

public interface OnCastPlayingListener extends EventListener {
    void onCastPlaying(CastPlayingEvent event);
}
