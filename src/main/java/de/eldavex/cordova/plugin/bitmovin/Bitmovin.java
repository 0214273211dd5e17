/*
 * Plays an MPEG-DASH stream full screen in a dialog with the Bitmovin player and reports playback
 * events to JavaScript through one kept Cordova callback. The four setter actions store the
 * source, thumbnail, Widevine license and cast receiver stylesheet URIs. The "play" action builds
 * a PlayerConfiguration from them, creates the dialog and player view, registers the event
 * listeners and starts playback. Each listener posts to the UI thread and sends a JSON string with
 * kind, isPlaying, currentTime and duration, and the position listeners cache the last positive
 * time and duration for the cast start and stop messages. Finishing, an error, the back key or
 * leaving full screen dismisses the dialog and calls close(), which destroys the player and clears
 * every stored URI, so the setters must run again before the next "play".
 */
package de.eldavex.cordova.plugin.bitmovin;

import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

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
import com.bitmovin.player.api.event.listener.OnCastPausedListener;
import com.bitmovin.player.api.event.listener.OnCastPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnCastPlayingListener;
import com.bitmovin.player.api.event.listener.OnCastStartedListener;
import com.bitmovin.player.api.event.listener.OnCastStoppedListener;
import com.bitmovin.player.api.event.listener.OnCastTimeUpdatedListener;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlayListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnPlayingListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnTimeChangedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.drm.DRMSystems;
import com.bitmovin.player.ui.FullscreenHandler;
import com.bitmovin.player.ui.FullscreenUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Bitmovin extends CordovaPlugin implements FullscreenHandler {
    private BitmovinPlayerView playerView;
    private BitmovinPlayer player;
    private BitmovinDialog dialog;
    /**
     * Read only when "play" builds its configuration, so changing it during playback has no effect
     * until the next "play"; close() resets it to null.
     */
    private String mpegDashUri;
    private String thumbnailsUri;
    private String widevineLicenseServerUri;
    private String receiverStylesheetUri;
    /**
     * Cache of the last positive position and duration seen by the play, pause, time and ready
     * listeners; null means nothing has been cached since the last "play" or close(), and the cast
     * start and stop messages then fall back to the player's own values.
     */
    private Double currentTime = null;
    private Double duration = null;

    /**
     * Context of the most recent "play" call; every listener, back() and the fullscreen-exit
     * handler send to it, and a second "play" replaces it, so the earlier JavaScript callback gets
     * no further events.
     */
    private CallbackContext callbackContext = null;
    /**
     * Set by onFullscreenRequested and cleared by onFullscreenExitRequested; the player view reads
     * it through isFullScreen().
     */
    private boolean fullscreen = false;

    @Override
    protected void pluginInitialize() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Requires playerView and player to be set, as they are after "play"; with either null the
     * first two lines throw NullPointerException. Inside the listeners that exception is swallowed
     * by their catch, while back() and onFullscreenExitRequested do not catch it. The callback
     * context and the fullscreen flag are left as they are.
     */
    private void close() {
        playerView.onDestroy();
        player.destroy();
        this.dialog = null;
        this.playerView = null;
        this.player = null;
        this.mpegDashUri = null;
        this.thumbnailsUri = null;
        this.widevineLicenseServerUri = null;
        this.receiverStylesheetUri = null;
        this.currentTime = null;
        this.duration = null;
    }

    /**
     * Each event listener queues its work on the UI thread, so by the time the Runnable runs,
     * close() may already have cleared player.
     */
    private OnPlayListener onPlayListener = new OnPlayListener() {
        @Override
        public void onPlay(PlayEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // The JSON is built by string concatenation, so a result looks like {
                        // "kind": "Play", "isPlaying": true, "currentTime": 12.5, "duration":
                        // 300.0 }, with doubles printed by Java's default formatting.
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"Play\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        // Keeping the callback lets Cordova deliver this and every later event to
                        // the same JavaScript success callback instead of releasing it after one
                        // message.
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);

                        // Only positive values are cached, so a reading of 0 leaves the last known
                        // position in place; for example, a cached 42.5 survives a later 0.
                        if (player.getCurrentTime() > 0) {
                            currentTime = player.getCurrentTime();
                        }
                        if (player.getDuration() > 0) {
                            duration = player.getDuration();
                        }
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Sends the same "Play" kind as onPlayListener, so JavaScript cannot tell the two events
     * apart.
     */
    private OnPlayingListener onPlayingListener = new OnPlayingListener() {
        @Override
        public void onPlaying(PlayingEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"Play\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);

                        if (player.getCurrentTime() > 0) {
                            currentTime = player.getCurrentTime();
                        }
                        if (player.getDuration() > 0) {
                            duration = player.getDuration();
                        }
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * The cast variant of the playing event, reported with kind "Play" like the local one.
     */
    private OnCastPlayingListener onCastPlayingListener = new OnCastPlayingListener() {
        @Override
        public void onCastPlaying(CastPlayingEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"Play\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);

                        if (player.getCurrentTime() > 0) {
                            currentTime = player.getCurrentTime();
                        }
                        if (player.getDuration() > 0) {
                            duration = player.getDuration();
                        }
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Reports "Paused"; the cast pause listener below sends the identical message.
     */
    private OnPausedListener onPausedListener = new OnPausedListener() {
        @Override
        public void onPaused(PausedEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"Paused\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);

                        if (player.getCurrentTime() > 0) {
                            currentTime = player.getCurrentTime();
                        }
                        if (player.getDuration() > 0) {
                            duration = player.getDuration();
                        }
                    } catch (Exception e) { }
                }
            });
        }
    };

    private OnCastPausedListener onCastPausedListener = new OnCastPausedListener() {
        @Override
        public void onCastPaused(CastPausedEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"Paused\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);

                        if (player.getCurrentTime() > 0) {
                            currentTime = player.getCurrentTime();
                        }
                        if (player.getDuration() > 0) {
                            duration = player.getDuration();
                        }
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Fires repeatedly during playback, so each tick sends one "Playing" message and refreshes the
     * cached time and duration.
     */
    private OnTimeChangedListener onTimeChangedListener = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimeChangedEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"Playing\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);

                        if (player.getCurrentTime() > 0) {
                            currentTime = player.getCurrentTime();
                        }
                        if (player.getDuration() > 0) {
                            duration = player.getDuration();
                        }
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * The cast counterpart of onTimeChangedListener, sending the same "Playing" message and
     * updating the same cache.
     */
    private OnCastTimeUpdatedListener onCastTimeUpdatedListener = new OnCastTimeUpdatedListener() {
        @Override
        public void onCastTimeUpdated(CastTimeUpdatedEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"Playing\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);

                        if (player.getCurrentTime() > 0) {
                            currentTime = player.getCurrentTime();
                        }
                        if (player.getDuration() > 0) {
                            duration = player.getDuration();
                        }
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Reports "Ready" with whatever time and duration the player returns at that point, which may
     * be 0 and then is not cached.
     */
    private OnReadyListener onReadyListener = new OnReadyListener() {
        @Override
        public void onReady(ReadyEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"Ready\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);

                        if (player.getCurrentTime() > 0) {
                            currentTime = player.getCurrentTime();
                        }
                        if (player.getDuration() > 0) {
                            duration = player.getDuration();
                        }
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * The order matters: the message is built while player is still set, and only then does
     * close() destroy it and null it out.
     */
    private OnPlaybackFinishedListener onPlaybackFinishedListener = new OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(PlaybackFinishedEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"PlaybackFinished\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        // The callback is kept open even though this player is gone, so the next
                        // "play" can still report through the same context if JavaScript reuses
                        // it.
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);
                        close();
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Behaves exactly like onPlaybackFinishedListener, for playback ending on the cast device.
     */
    private OnCastPlaybackFinishedListener onCastPlaybackFinishedListener = new OnCastPlaybackFinishedListener() {
        @Override
        public void onCastPlaybackFinished(CastPlaybackFinishedEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"PlaybackFinished\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ player.getCurrentTime() +", \"duration\": "+ player.getDuration() +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);
                        close();
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Prefers the cached values over the player's, so if the player reads 0 at the moment casting
     * begins, the cached 42.5 is still reported; after close() the cache is null and the player's
     * live values are used.
     */
    private OnCastStartedListener onCastStartedListener = new OnCastStartedListener() {
        @Override
        public void onCastStarted(CastStartedEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"CastStarted\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ (currentTime != null ? currentTime : player.getCurrentTime()) +", \"duration\": "+ (duration != null ? duration : player.getDuration()) +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Uses the same cached-or-live choice as onCastStartedListener, when casting ends.
     */
    private OnCastStoppedListener onCastStoppedListener = new OnCastStoppedListener() {
        @Override
        public void onCastStopped(CastStoppedEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        PluginResult result = new PluginResult(
                                PluginResult.Status.OK, "{ \"kind\": \"CastStopped\", \"isPlaying\": "+ player.isPlaying() +", \"currentTime\": "+ (currentTime != null ? currentTime : player.getCurrentTime()) +", \"duration\": "+ (duration != null ? duration : player.getDuration()) +" }"
                        );
                        result.setKeepCallback(true);
                        callbackContext.sendPluginResult(result);
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Sends status ERROR with no keepCallback, so Cordova hands the message to the JavaScript
     * error callback and then releases the callback; no time fields or error details are included
     * before close() tears the player down.
     */
    private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(ErrorEvent event) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        PluginResult result = new PluginResult(
                                PluginResult.Status.ERROR, "{ \"kind\": \"Error\" }"
                        );
                        callbackContext.sendPluginResult(result);

                        close();
                    } catch (Exception e) { }
                }
            });
        }
    };

    /**
     * Called by BitmovinDialog when the back key is pressed. It dismisses the dialog, sends "Back"
     * and closes the player. It is not wrapped in try, so a failure in close() propagates on the
     * UI thread.
     */
    public void back() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                PluginResult result = new PluginResult(
                        PluginResult.Status.OK, "{ \"kind\": \"Back\" }"
                );
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                close();
            }
        });
    }

    /**
     * The four setters read args index 0, and getString throws JSONException when it is missing.
     * They return true without sending a result, and only take effect at the next "play". Unknown
     * actions return false, which Cordova treats as an invalid action.
     */
    @Override
    public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("setMpegDashUri")) {
            this.mpegDashUri = args.getString(0);
            return true;

        } else if (action.equals("setThumbnailsUri")) {
            this.thumbnailsUri = args.getString(0);
            return true;

        } else if (action.equals("setWidevineLicenseServerUri")) {
            this.widevineLicenseServerUri = args.getString(0);
            return true;

        } else if (action.equals("setReceiverStylesheetUri")) {
            this.receiverStylesheetUri = args.getString(0);
            return true;

        } else if (action.equals("play")) {
            // Stored before the UI work is queued, so the listeners registered below send to this
            // context.
            this.callbackContext = callbackContext;

            // All view and player work happens on the UI thread; execute returns true before the
            // player even exists.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // A dialog left over from an earlier "play" is dismissed, its view and player
                    // destroyed and its cached position dropped, before a new one replaces it.
                    if (dialog != null) {
                        dialog.dismiss();
                        playerView.onDestroy();
                        player.destroy();
                        currentTime = null;
                        duration = null;
                    }
                    // mpegDashUri is used as is, so a "play" after close() without a new
                    // setMpegDashUri passes null to the configuration.
                    PlayerConfiguration configuration = new PlayerConfiguration();
                    configuration.setSourceItem(mpegDashUri);
                    // The thumbnail track, Widevine license server and receiver stylesheet are
                    // each applied only when their setter has stored a value.
                    if (thumbnailsUri != null) {
                        configuration.getSourceItem().setThumbnailTrack(thumbnailsUri);
                    }
                    if (widevineLicenseServerUri != null) {
                        // Registers the license server under the library's Widevine system id, so
                        // protected DASH content can be decrypted.
                        configuration.getSourceItem().addDRMConfiguration(DRMSystems.WIDEVINE_UUID, widevineLicenseServerUri);
                    }
                    if (receiverStylesheetUri != null) {
                        configuration.getRemoteControlConfiguration().setReceiverStylesheetUrl(receiverStylesheetUri);
                    }

                    // Uses a title-less theme plus FEATURE_NO_TITLE and FLAG_FULLSCREEN, so the
                    // dialog covers the activity completely.
                    dialog = new BitmovinDialog(cordova.getActivity(), android.R.style.Theme_NoTitleBar);
                    dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    dialog.setCancelable(true);
                    // Linking the plugin makes the dialog's back key call back() instead of a
                    // plain dismiss.
                    dialog.setBitmovin(Bitmovin.this);

                    RelativeLayout layout = new RelativeLayout(cordova.getActivity());
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    layout.setBackgroundColor(Color.RED);

                    playerView = new BitmovinPlayerView(cordova.getActivity(), configuration);
                    // Makes this plugin the view's FullscreenHandler, so the player's fullscreen
                    // toggle lands in onFullscreenRequested and onFullscreenExitRequested.
                    playerView.setFullscreenHandler(Bitmovin.this);
                    layout.addView(playerView, new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
                    ));
                    // The player belongs to the view; close() destroys both through these two
                    // references.
                    player = playerView.getPlayer();

                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    dialog.setContentView(layout);

                    // Asks FullscreenUtil for flags that hide the system bars on the content
                    // layout.
                    layout.setSystemUiVisibility(FullscreenUtil.getSystemUiVisibilityFlags(true, true));
                    dialog.getWindow().setAttributes(params);

                    // The thirteen listener objects are fields, so the same instances are
                    // registered on each new player created by "play".
                    player.addEventListener(onPlayListener);
                    player.addEventListener(onPlayingListener);
                    player.addEventListener(onCastPlayingListener);
                    player.addEventListener(onPausedListener);
                    player.addEventListener(onCastPausedListener);
                    player.addEventListener(onTimeChangedListener);
                    player.addEventListener(onCastTimeUpdatedListener);
                    player.addEventListener(onReadyListener);
                    player.addEventListener(onPlaybackFinishedListener);
                    player.addEventListener(onCastPlaybackFinishedListener);
                    player.addEventListener(onCastStartedListener);
                    player.addEventListener(onCastStoppedListener);
                    player.addEventListener(onErrorListener);

                    dialog.show();

                    // Requests full screen after show(), once the dialog window is on screen.
                    playerView.enterFullscreen();

                    // Starts playback right away; all further state reaches JavaScript only
                    // through the registered listeners.
                    player.play();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Only records the flag; the dialog is already full screen.
     */
    @Override
    public void onFullscreenRequested() {
        this.fullscreen = true;
    }

    /**
     * Leaving full screen ends playback entirely: it clears the flag, then, like back(), dismisses
     * the dialog, sends "Back" and calls close().
     */
    @Override
    public void onFullscreenExitRequested() {
        this.fullscreen = false;

        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                PluginResult result = new PluginResult(
                        PluginResult.Status.OK, "{ \"kind\": \"Back\" }"
                );
                result.setKeepCallback(true);
                callbackContext.sendPluginResult(result);

                close();
            }
        });
    }

    /**
     * Starts false, and close() does not reset it, so it keeps whatever the last fullscreen
     * callback set.
     */
    @Override
    public boolean isFullScreen() {
        return this.fullscreen;
    }
}
