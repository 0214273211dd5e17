// Stand-in for the Bitmovin Player SDK: the cast receiver's settings.
package com.bitmovin.player.config;

public class RemoteControlConfiguration {
    private String receiverStylesheetUrl;

    public void setReceiverStylesheetUrl(String receiverStylesheetUrl) {
        this.receiverStylesheetUrl = receiverStylesheetUrl;
    }

    public String getReceiverStylesheetUrl() {
        return receiverStylesheetUrl;
    }
}
