/*
 * Carries the sending player; a dispatch may also pass null in place of an instance.
 */
package media.player.core.api.event;

import media.player.core.api.VideoPlayer;

//事件参数: 发出事件的播放器;
public class PlayerEventParams {
    public final VideoPlayer player;

    public PlayerEventParams(VideoPlayer player) {
        this.player = player;
    }
}
