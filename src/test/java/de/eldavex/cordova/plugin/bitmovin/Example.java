/*
 * Runs the plugin once, start to end, with nothing asserted, and prints what a host would see. A
 * fresh activity and plugin are set up as in BitmovinTest, and the callback prints each result's
 * status name, message and keep flag. Setters run only for the properties given, then play; the
 * resulting player configuration is read back from the dialog and printed, and a back press ends
 * the session.
 */
package de.eldavex.cordova.plugin.bitmovin;

import android.app.Activity;
import android.view.ViewGroup;

import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.drm.DRMSystems;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the Cordova host's part: loads the plugin as Cordova's PluginManager does, then calls it as
 * cordova.exec would with the URIs given as the system properties source, thumbnails, license and
 * stylesheet. Run it with mvn -q test -Dtest=Example -Dsource=URI.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmovin plugin = new Bitmovin();
        plugin.privateInitialize("Bitmovin", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
        CallbackContext callback = new CallbackContext("Bitmovin1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // StatusMessages is indexed by the status ordinal that getStatus returns, which
                // gives the status name.
                System.out.println("message: status " + PluginResult.StatusMessages[result.getStatus()] + ", "
                        + result.getStrMessage() + ", kept: " + result.getKeepCallback());
            }
        };

        String[][] settings = {{"source", "setMpegDashUri"}, {"thumbnails", "setThumbnailsUri"},
                {"license", "setWidevineLicenseServerUri"}, {"stylesheet", "setReceiverStylesheetUri"}};
        for (String[] setting : settings) {
            String uri = System.getProperty(setting[0]);
            // An unset property skips its setter, so that setting prints as null below; without
            // -Dsource, play still runs and the source prints as null.
            if (uri != null) {
                plugin.execute(setting[1], new JSONArray().put(uri), callback);
            }
        }
        plugin.execute("play", new JSONArray(), callback);

        BitmovinDialog dialog = (BitmovinDialog) ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The same nesting the tests rely on: the view is the first child of the content frame's
        // first child.
        BitmovinPlayerView view = (BitmovinPlayerView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        PlayerConfiguration config = view.getPlayer().getConfig();
        System.out.println("player dialog showing: " + dialog.isShowing());
        System.out.println("source: " + config.getSourceItem().getUrl());
        System.out.println("thumbnails: " + config.getSourceItem().getThumbnailTrack());
        System.out.println("Widevine licence server: " + config.getSourceItem().getDrmConfiguration(DRMSystems.WIDEVINE_UUID));
        System.out.println("receiver stylesheet: " + config.getRemoteControlConfiguration().getReceiverStylesheetUrl());

        System.out.println("pressing back");
        // Ends the session; the plugin's Back message is printed by the callback above.
        dialog.onBackPressed();
    }
}
