// Stand-in for the Bitmovin Player SDK: a stream with its thumbnails and DRM licence servers.
package com.bitmovin.player.config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SourceItem {
    private final String url;
    private String thumbnailTrack;
    private final Map<UUID, String> drmConfigurations = new HashMap<>();

    public SourceItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setThumbnailTrack(String thumbnailTrack) {
        this.thumbnailTrack = thumbnailTrack;
    }

    /**
     * Gives the plain URL string here, unlike the SDK, which gives a ThumbnailTrack.
     */
    public String getThumbnailTrack() {
        return thumbnailTrack;
    }

    public void addDRMConfiguration(UUID system, String licenseUrl) {
        drmConfigurations.put(system, licenseUrl);
    }

    public String getDrmConfiguration(UUID system) {
        return drmConfigurations.get(system);
    }
}
