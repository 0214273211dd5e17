// Stand-in for the Bitmovin Player SDK: what a player is built with.
package com.bitmovin.player.config;

public class PlayerConfiguration {
    private SourceItem sourceItem;
    private final RemoteControlConfiguration remoteControlConfiguration = new RemoteControlConfiguration();

    public void setSourceItem(String url) {
        this.sourceItem = new SourceItem(url);
    }

    public SourceItem getSourceItem() {
        return sourceItem;
    }

    public RemoteControlConfiguration getRemoteControlConfiguration() {
        return remoteControlConfiguration;
    }
}
