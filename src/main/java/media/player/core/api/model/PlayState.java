/*
 * Play state; YouTubeWebPlayerTest expects PLAYSTATE_STOP once the player is released.
 */
package media.player.core.api.model;

public enum PlayState {
    PLAYSTATE_STOP,
    PLAYSTATE_PAUSE,
    PLAYSTATE_PLAYING
}
