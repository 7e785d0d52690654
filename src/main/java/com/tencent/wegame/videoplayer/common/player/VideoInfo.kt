/*
 * Definitions default to null, but Java callers cannot use a Kotlin default, so they pass null
 * themselves.
 */
package com.tencent.wegame.videoplayer.common.player

//视频信息: 视频Id及可选清晰度;
class VideoInfo(private val videoId: String, private val definitions: List<VideoDefinition>? = null) {
    fun videoId(): String = videoId

    fun definitionList(): List<VideoDefinition>? = definitions
}
