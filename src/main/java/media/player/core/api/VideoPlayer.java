/*
 * Player contract: setup takes a context and a config, and the other methods expose the view and
 * drive looping, the definition and timing.
 */
package media.player.core.api;

import android.content.Context;
import android.view.View;

import media.player.core.api.model.PlayerConfig;

//播放器接口;
public interface VideoPlayer {
    //承载视频的视图;
    View getPlayerView();

    void setup(Context context, PlayerConfig config);

    //切换清晰度;
    void switchDefinition(String dType);

    void setLoopback(boolean loop);

    long getCurrentPosition();

    long getDuration();
}
