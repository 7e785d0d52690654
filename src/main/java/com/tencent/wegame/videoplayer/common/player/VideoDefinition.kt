/*
 * Immutable; YoutubeVideoPlayerTest shows the player passing over a definition that has no name.
 */
package com.tencent.wegame.videoplayer.common.player

//清晰度: 名称及播放地址;
class VideoDefinition(private val name: String?, private val url: String?) {
    fun name(): String? = name

    fun url(): String? = url
}
