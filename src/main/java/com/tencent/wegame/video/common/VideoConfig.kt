/*
 * Playback settings from the app; autoplay starts off and the start position at 0.
 */
package com.tencent.wegame.video.common

//应用传入的播放配置;
class VideoConfig {
    var autoPlay = false
    var startPosition = 0L //起播位置
}
