// Stand-in for the Bitmovin Player SDK: a player that plays no media. Whoever plays the media
// engine's or the cast receiver's part hands it events with emit() and positions with setTimes().
package com.bitmovin.player;

import com.bitmovin.player.api.event.data.PlayEvent;
import com.bitmovin.player.api.event.listener.EventListener;
import com.bitmovin.player.config.PlayerConfiguration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BitmovinPlayer {
    private final PlayerConfiguration config;
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playing = false;
    private double currentTime = 0;
    private double duration = 0;

    BitmovinPlayer(PlayerConfiguration config) {
        this.config = config;
    }

    public PlayerConfiguration getConfig() {
        return config;
    }

    public void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Hands the event to each listener whose method takes its kind.
     */
    public void emit(Object event) {
        for (EventListener listener : new ArrayList<>(listeners)) {
            for (Class<?> type : listener.getClass().getInterfaces()) {
                for (Method method : type.getMethods()) {
                    if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == event.getClass()) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }

    public void setTimes(double currentTime, double duration) {
        this.currentTime = currentTime;
        this.duration = duration;
    }

    /**
     * In this stub it only sets the flag and emits PlayEvent at once, unlike the SDK, which starts
     * playing the media.
     */
    public void play() {
        playing = true;
        emit(new PlayEvent());
    }

    public boolean isPlaying() {
        return playing;
    }

    public double getCurrentTime() {
        return currentTime;
    }

    public double getDuration() {
        return duration;
    }

    /**
     * Only drops the listeners here; the SDK's destroy also releases the player.
     */
    public void destroy() {
        listeners.clear();
    }
}
