/*
 * Drives the Bitmovin Cordova plugin under Robolectric the way a Cordova page would, with the
 * player SDK replaced by stubs that play no media. Each test gets a fresh activity and plugin from
 * setUp. execute passes an action together with a callback that records every PluginResult, and
 * play runs the URI setters in order, then play, and pulls the player view out of the newest
 * dialog. Tests then steer the stub player with setTimes and emit, and read the JSON messages back
 * through last. assertSessionEnded proves a session is over: the old player is no longer heard,
 * and a fresh play starts with no URIs.
 */
package de.eldavex.cordova.plugin.bitmovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;
import com.bitmovin.player.api.event.data.CastPausedEvent;
import com.bitmovin.player.api.event.data.CastPlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.CastPlayingEvent;
import com.bitmovin.player.api.event.data.CastStartedEvent;
import com.bitmovin.player.api.event.data.CastStoppedEvent;
import com.bitmovin.player.api.event.data.CastTimeUpdatedEvent;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.PlayingEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.drm.DRMSystems;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BitmovinTest {
    /**
     * Example URIs that are only stored and compared; the stub player fetches nothing, so they
     * need not resolve.
     */
    private static final String SOURCE = "https://media.example/stream.mpd";
    private static final String THUMBNAILS = "https://media.example/thumbnails.vtt";
    private static final String LICENSE = "https://drm.example/widevine";
    private static final String STYLESHEET = "https://media.example/receiver.css";

    private Activity activity;
    private Bitmovin plugin;
    /**
     * Each callback made by execute writes into whichever list was current when that execute ran.
     * playAgainReplacesTheDialogAndTheCallback swaps in a new list to tell the two sessions'
     * callbacks apart, which is why this field is not final.
     */
    private List<PluginResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the plugin's dialog has
        // a live window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new Bitmovin();
        // The web view is null; nothing reaches it because every callback here overrides
        // sendPluginResult.
        plugin.privateInitialize("Bitmovin", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
    }

    /** As cordova.exec does, with a callback that keeps what would reach JavaScript. */
    private boolean execute(String action, String args) throws JSONException {
        // Captured now, so this callback keeps writing to this list even after the field is
        // replaced.
        final List<PluginResult> into = results;
        // Overriding sendPluginResult keeps the result away from the null web view the context was
        // built with and records it instead.
        return plugin.execute(action, new JSONArray(args), new CallbackContext("Bitmovin1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                into.add(result);
            }
        });
    }

    /** Sets the given URIs (source, thumbnails, licence, stylesheet), plays, and gives the player view. */
    private BitmovinPlayerView play(String... uris) throws JSONException {
        // The n-th URI goes to the n-th setter, so order matters and more than four URIs overrun
        // this array. With none, play uses only what earlier setters in the same test left.
        String[] actions = {"setMpegDashUri", "setThumbnailsUri", "setWidevineLicenseServerUri", "setReceiverStylesheetUri"};
        for (int i = 0; i < uris.length; i++) {
            execute(actions[i], new JSONArray().put(uris[i]).toString());
        }
        execute("play", "[]");
        // The player view is the first child of the first child of the dialog's content frame; a
        // change to the dialog's layout breaks this cast.
        ViewGroup content = dialog().findViewById(android.R.id.content);
        return (BitmovinPlayerView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private BitmovinDialog dialog() {
        // Robolectric's record of the most recently created dialog, which after a second play is
        // the new session's.
        return (BitmovinDialog) ShadowDialog.getLatestDialog();
    }

    /** The last message, checked for its kind and that it keeps the callback. */
    private JSONObject last(String kind) throws JSONException {
        PluginResult result = results.get(results.size() - 1);
        // Every report except the error keeps the callback, so JavaScript keeps listening.
        assertTrue(result.getKeepCallback());
        JSONObject message = new JSONObject(result.getStrMessage());
        assertEquals(kind, message.getString("kind"));
        return message;
    }

    /** The ended session's player is heard no more, and the next play has no URI left. */
    private void assertSessionEnded(BitmovinPlayer player) throws JSONException {
        // Taking the count first makes any result from the stale player show up as growth.
        int count = results.size();
        player.emit(new TimeChangedEvent());
        assertEquals(count, results.size());
        // Playing again with no setter calls shows whether the four URIs were cleared when the
        // session ended; this leaves a new session open.
        PlayerConfiguration config = play().getPlayer().getConfig();
        assertNull(config.getSourceItem().getUrl());
        assertNull(config.getSourceItem().getThumbnailTrack());
        assertNull(config.getSourceItem().getDrmConfiguration(DRMSystems.WIDEVINE_UUID));
        assertNull(config.getRemoteControlConfiguration().getReceiverStylesheetUrl());
    }

    @Test
    public void playShowsTheSourceFullscreenAndReportsPlay() throws JSONException {
        BitmovinPlayerView view = play(SOURCE);
        Window window = dialog().getWindow();
        assertTrue(dialog().isShowing());
        assertTrue(shadowOf(dialog()).isCancelable());
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        // FLAG_FULLSCREEN is one bit among the window flags, so it is masked out and checked to be
        // set.
        assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window.getAttributes().height);
        assertEquals(SOURCE, view.getPlayer().getConfig().getSourceItem().getUrl());
        assertTrue(plugin.isFullScreen());
        // True because the stub's play() sets the flag and at once emits the PlayEvent that yields
        // the Play message checked next.
        assertTrue(view.getPlayer().isPlaying());
        assertTrue(last("Play").getBoolean("isPlaying"));
    }

    @Test
    public void optionalSettingsReachThePlayerConfiguration() throws JSONException {
        PlayerConfiguration config = play(SOURCE, THUMBNAILS, LICENSE, STYLESHEET).getPlayer().getConfig();
        assertEquals(THUMBNAILS, config.getSourceItem().getThumbnailTrack());
        assertEquals(LICENSE, config.getSourceItem().getDrmConfiguration(DRMSystems.WIDEVINE_UUID));
        assertEquals(STYLESHEET, config.getRemoteControlConfiguration().getReceiverStylesheetUrl());
    }

    @Test
    public void playerEventsReachJavaScriptWithThePosition() throws JSONException {
        BitmovinPlayer player = play(SOURCE).getPlayer();
        // Every event below must report these same values, 12.5 of 600.
        player.setTimes(12.5, 600);
        // Several events share a kind: PlayEvent, PlayingEvent and CastPlayingEvent all report
        // Play, and TimeChangedEvent and CastTimeUpdatedEvent both report Playing.
        Object[][] events = {
                {new ReadyEvent(), "Ready"}, {new PlayEvent(), "Play"}, {new PlayingEvent(), "Play"},
                {new CastPlayingEvent(), "Play"}, {new PausedEvent(), "Paused"}, {new CastPausedEvent(), "Paused"},
                {new TimeChangedEvent(), "Playing"}, {new CastTimeUpdatedEvent(), "Playing"}};
        for (Object[] event : events) {
            player.emit(event[0]);
            JSONObject message = last((String) event[1]);
            // The stub's playing flag is set by play() and never cleared, so isPlaying is true for
            // every kind here, Paused included.
            assertTrue(message.getBoolean("isPlaying"));
            assertEquals(12.5, message.getDouble("currentTime"), 0);
            assertEquals(600, message.getDouble("duration"), 0);
        }
    }

    @Test
    public void castStartAndStopReportTheLastPositivePosition() throws JSONException {
        BitmovinPlayer player = play(SOURCE).getPlayer();
        player.setTimes(7, 70);
        player.emit(new CastStartedEvent());
        assertEquals(7, last("CastStarted").getDouble("currentTime"), 0);
        // This lets the plugin see 7 of 70 once more before the times drop to 0 of 0.
        player.emit(new TimeChangedEvent());
        player.setTimes(0, 0);
        // CastStopped must report 7 and 70, not the 0 and 0 the player now gives, so a zero
        // position is passed over for the last positive one.
        player.emit(new CastStoppedEvent());
        JSONObject message = last("CastStopped");
        assertEquals(7, message.getDouble("currentTime"), 0);
        assertEquals(70, message.getDouble("duration"), 0);
    }

    @Test
    public void playbackFinishedClosesTheSession() throws JSONException {
        // Both finish events must end a session the same way; each pass starts its own session,
        // because the one before was ended.
        for (Object event : new Object[] {new PlaybackFinishedEvent(), new CastPlaybackFinishedEvent()}) {
            BitmovinPlayer player = play(SOURCE, THUMBNAILS, LICENSE, STYLESHEET).getPlayer();
            // Kept before the event, because assertSessionEnded plays again and dialog() would
            // then give the new dialog.
            BitmovinDialog dialog = dialog();
            player.setTimes(30, 60);
            player.emit(event);
            assertFalse(dialog.isShowing());
            assertEquals(30, last("PlaybackFinished").getDouble("currentTime"), 0);
            assertSessionEnded(player);
        }
    }

    @Test
    public void errorReleasesTheCallbackAndClosesTheSession() throws JSONException {
        BitmovinPlayer player = play(SOURCE, THUMBNAILS, LICENSE, STYLESHEET).getPlayer();
        player.emit(new ErrorEvent());
        // last() is not used here because it requires the callback to be kept, and the error
        // result releases it.
        PluginResult result = results.get(results.size() - 1);
        // getStatus gives an int, so it is compared with the ordinal of ERROR.
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("Error", new JSONObject(result.getStrMessage()).getString("kind"));
        assertFalse(result.getKeepCallback());
        assertFalse(dialog().isShowing());
        assertSessionEnded(player);
    }

    @Test
    public void backKeyClosesTheSession() throws JSONException {
        BitmovinPlayer player = play(SOURCE, THUMBNAILS, LICENSE, STYLESHEET).getPlayer();
        BitmovinDialog dialog = dialog();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        last("Back");
        assertSessionEnded(player);

        // A dialog made without the plugin: back still dismisses it but sends nothing, since no
        // session or callback is tied to it.
        BitmovinDialog alone = new BitmovinDialog(activity, android.R.style.Theme_NoTitleBar);
        alone.show();
        int count = results.size();
        alone.onBackPressed();
        assertFalse(alone.isShowing());
        assertEquals(count, results.size());
    }

    @Test
    public void leavingFullscreenClosesTheSession() throws JSONException {
        BitmovinPlayerView view = play(SOURCE, THUMBNAILS, LICENSE, STYLESHEET);
        BitmovinDialog dialog = dialog();
        // Acts as the player UI's fullscreen button would, through the view's fullscreen handler.
        view.exitFullscreen();
        assertFalse(plugin.isFullScreen());
        assertFalse(dialog.isShowing());
        // Leaving fullscreen reports the same Back kind as the back key.
        last("Back");
        assertSessionEnded(view.getPlayer());
    }

    @Test
    public void badCallsAreRefused() throws JSONException {
        // An unknown action gives false, which Cordova turns into an invalid-action error for the
        // caller.
        assertFalse(execute("stop", "[]"));
        for (String action : new String[] {"setMpegDashUri", "setThumbnailsUri", "setWidevineLicenseServerUri", "setReceiverStylesheetUri"}) {
            // A setter with no argument throws JSONException out of execute rather than returning
            // false.
            assertThrows(JSONException.class, () -> execute(action, "[]"));
        }
    }

    @Test
    public void playAgainReplacesTheDialogAndTheCallback() throws JSONException {
        BitmovinPlayer firstPlayer = play(SOURCE).getPlayer();
        firstPlayer.setTimes(7, 70);
        firstPlayer.emit(new TimeChangedEvent());
        BitmovinDialog first = dialog();
        // The first session's callback keeps the old list, so the new list holds only what the
        // second session sends.
        List<PluginResult> firstResults = results;
        results = new ArrayList<>();
        BitmovinPlayer player = play(SOURCE).getPlayer();
        assertFalse(first.isShowing());
        assertTrue(dialog().isShowing());
        assertNotEquals(first, dialog());
        player.emit(new ReadyEvent());
        last("Ready");
        // 2 is the Play from the first play plus the Playing from its TimeChangedEvent, so the
        // setter sent nothing and replacing the session sent the old callback nothing more.
        assertEquals(2, firstResults.size());
        // The first session's player is heard no more, and its position is not the new one's.
        firstPlayer.emit(new ReadyEvent());
        // Still 2, the Play and Ready of the new session, so the old player's Ready went nowhere.
        assertEquals(2, results.size());
        player.emit(new CastStartedEvent());
        // 0 rather than 7: the new player's times are both 0, and the first session's last
        // positive position was not carried over.
        assertEquals(0, last("CastStarted").getDouble("currentTime"), 0);
    }
}
