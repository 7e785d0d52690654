/*
 * The config type the web player accepts, adding the id of the video to embed.
 */
package media.player.core.api.model;

public class YouTubePlayerConfig extends PlayerConfig {
    public String videoId = ""; //视频Id
}
