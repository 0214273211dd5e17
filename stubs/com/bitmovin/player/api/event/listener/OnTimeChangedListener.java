// Stand-in for the Bitmovin Player SDK: listener for TimeChangedEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.TimeChangedEvent;

public interface OnTimeChangedListener extends EventListener {
    void onTimeChanged(TimeChangedEvent event);
}
