// Stand-in for the Bitmovin Player SDK: what every listener type shares, so that one
// addEventListener takes them all.
package com.bitmovin.player.api.event.listener;

public interface EventListener {
}
