// Stand-in for the Bitmovin Player SDK: listener for ErrorEvent.
package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.ErrorEvent;

public interface OnErrorListener extends EventListener {
    void onError(ErrorEvent event);
}
