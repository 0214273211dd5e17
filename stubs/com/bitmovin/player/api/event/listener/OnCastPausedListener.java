// Stand-in for the Bitmovin Player SDK: listener for CastPausedEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.CastPausedEvent;

public interface OnCastPausedListener extends EventListener {
    void onCastPaused(CastPausedEvent event);
}
