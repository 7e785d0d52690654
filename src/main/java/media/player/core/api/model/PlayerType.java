/*
 * Player kind; TYPE_YouTuBe is the only value.
 */
package media.player.core.api.model;

public enum PlayerType {
    TYPE_YouTuBe
}
