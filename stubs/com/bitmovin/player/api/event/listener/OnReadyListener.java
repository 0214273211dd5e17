// Stand-in for the Bitmovin Player SDK: listener for ReadyEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.ReadyEvent;

public interface OnReadyListener extends EventListener {
    void onReady(ReadyEvent event);
}
