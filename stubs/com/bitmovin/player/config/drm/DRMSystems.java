// Stand-in for the Bitmovin Player SDK: DRM system ids.
package com.bitmovin.player.config.drm;

import java.util.UUID;

public final class DRMSystems {
    public static final UUID WIDEVINE_UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
}
