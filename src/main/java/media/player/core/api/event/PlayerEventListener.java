/*
 * Receives every dispatched event; params may be null, as one test dispatches them.
 */
package media.player.core.api.event;

public interface PlayerEventListener {
    void onEvent(PlayerEventType type, PlayerEventParams params);
}
