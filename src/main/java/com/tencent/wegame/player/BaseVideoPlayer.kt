/*
 * Shared base for the app's video players. Concrete players supply the abstract media calls, and
 * this class keeps the video info, the applied config and the container layout. Callers run
 * initController, which stores the video and registers listeners, and then attachTo, which stores
 * the container before initPlayer runs. onPlayerViewAttached opens the media player only under
 * autoplay. Delayed progress logs go through a main-looper Handler, which destroy empties.
 */
package com.tencent.wegame.player

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import com.tencent.wegame.video.common.VideoConfig
import com.tencent.wegame.videoplayer.common.player.PlayerStatus
import com.tencent.wegame.videoplayer.common.player.VideoInfo
import com.tencent.wegame.videoplayer.common.player.VideoType
import java.util.Properties

/**
 * The player framework's base: keeps the video, the app's config and layout, and drives the
 * media calls that each player implements.
 */
abstract class BaseVideoPlayer(context: Context) {
    private val TAG = "BaseVideoPlayer"
    private val handler = Handler(context.mainLooper)
    private var videoInfo: VideoInfo? = null
    private var videoConfig: VideoConfig? = null
    private var containerView: ViewGroup? = null
    private var playStage: PlayerStatus.Stage? = null

    abstract fun pauseMedia()

    abstract fun releaseMedia()

    abstract fun setMediaListeners()

    abstract fun startMedia()

    abstract fun stopMedia()

    abstract fun getDuration(): Long

    abstract fun getPlayPostion(): Long

    abstract fun clearConfigListeners()

    abstract fun isPlaying(): Boolean

    abstract fun setOutputMute(mute: Boolean)

    abstract fun initPlayer()

    abstract fun openMediaPlayer()

    abstract fun setVideoConfig(config: VideoConfig?)

    abstract fun switchDefine(defn: String)

    abstract fun seekToPosition(position: Long?)

    /**
     * An override that skips super leaves videoInfo unset, so getReportProperties then reports an
     * empty video_id.
     */
    open fun initController(activity: Activity?, url: String?, videoInfo: VideoInfo, videoType: VideoType, extraParams: HashMap<String, Any>?) {
        setVideoInfo(videoInfo)
        setMediaListeners()
    }

    //应用布局作为播放器容器;
    open fun attachTo(activity: Activity?, videoLayoutView: ViewGroup) {
        // Stored before initPlayer runs, so getContainerView already returns this layout inside
        // it.
        containerView = videoLayoutView
        initPlayer()
    }

    open fun destroy() {
        // A null token removes every pending post, so an updateProgress log that is not yet due
        // never runs after destroy.
        handler.removeCallbacksAndMessages(null)
    }

    fun setVideoInfo(videoInfo: VideoInfo) {
        this.videoInfo = videoInfo
    }

    /**
     * Only stores the config that getVideoConfig, getVideoSeekPos and onPlayerViewAttached read;
     * it does not call the abstract setVideoConfig.
     */
    fun applyVideoConfig(config: VideoConfig?) {
        videoConfig = config
    }

    fun getVideoConfig(): VideoConfig? = videoConfig

    fun getVideoSeekPos(): Long = videoConfig?.startPosition ?: 0

    fun setPlayState(stage: PlayerStatus.Stage) {
        playStage = stage
    }

    fun getContainerView(): ViewGroup? = containerView

    fun clearListeners() {
        clearConfigListeners()
    }

    fun getReportProperties(): Properties {
        val properties = Properties()
        properties["video_id"] = videoInfo?.videoId() ?: ""
        return properties
    }

    //延迟seconds秒后查询播放进度;
    fun updateProgress(seconds: Int) {
        // The 1000L makes the product a Long, so a large number of seconds cannot overflow Int;
        // seconds 3 gives a 3000 ms delay.
        handler.postDelayed({
            Log.i(TAG, "progress:" + getPlayPostion() + "/" + getDuration())
        }, seconds * 1000L)
    }

    fun onPlayerViewAttached() {
        // A null config counts as no autoplay.
        if (videoConfig?.autoPlay == true) {
            openMediaPlayer()
        }
    }
}
