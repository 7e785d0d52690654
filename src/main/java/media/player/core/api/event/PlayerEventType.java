/*
 * Event kinds that PlayerEventDispatcher sends to every registered listener.
 */
package media.player.core.api.event;

public enum PlayerEventType {
    VideoPlayLoadFinish,
    VideoPlayStart,
    VideoPlayPause,
    VideoPlayStop,
    VideoSeekComplete
}
