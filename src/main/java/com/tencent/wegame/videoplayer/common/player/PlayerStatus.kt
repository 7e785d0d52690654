/*
 * Holds the stage enum that BaseVideoPlayer.setPlayState stores.
 */
package com.tencent.wegame.videoplayer.common.player

class PlayerStatus {
    //播放器所处阶段;
    enum class Stage {
        VIDEO_PREPARED
    }
}
