// Stand-in for the Bitmovin Player SDK: an event that the player hands to its listeners.
package com.bitmovin.player.api.event.data;

public class TimeChangedEvent {
}
