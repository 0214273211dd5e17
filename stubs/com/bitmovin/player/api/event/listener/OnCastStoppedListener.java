// Stand-in for the Bitmovin Player SDK: listener for CastStoppedEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.CastStoppedEvent;

public interface OnCastStoppedListener extends EventListener {
    void onCastStopped(CastStoppedEvent event);
}
