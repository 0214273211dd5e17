// Stand-in for the Bitmovin Player SDK: listener for CastTimeUpdatedEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.CastTimeUpdatedEvent;

public interface OnCastTimeUpdatedListener extends EventListener {
    void onCastTimeUpdated(CastTimeUpdatedEvent event);
}
