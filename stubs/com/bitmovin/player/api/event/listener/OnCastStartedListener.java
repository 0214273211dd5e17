// Stand-in for the Bitmovin Player SDK: listener for CastStartedEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.CastStartedEvent;

public interface OnCastStartedListener extends EventListener {
    void onCastStarted(CastStartedEvent event);
}
