/*
 * Source kind passed to initController; YOUTUBE is its only value.
 */
package com.tencent.wegame.videoplayer.common.player

enum class VideoType {
    YOUTUBE
}
