// Stand-in for the Bitmovin Player SDK: listener for PausedEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.PausedEvent;

public interface OnPausedListener extends EventListener {
    void onPaused(PausedEvent event);
}
