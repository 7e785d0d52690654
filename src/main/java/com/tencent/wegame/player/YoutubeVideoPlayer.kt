/*
 * Runs YouTube playback inside a WebView page and exposes it through the BaseVideoPlayer
 * lifecycle. initController builds a fresh WebView, then initPlayerConfig recreates the web player
 * and fills its config from the VideoInfo. It also maps the player's commands to the page's
 * JavaScript function names, wires the WebView in and attaches the player view to the container.
 * When the page finishes loading, PageWebViewClient calls load(). The page then calls back through
 * JsInterface, and once init completes a single tap is simulated at the WebView centre if play was
 * requested. The web player reports times in seconds, which are converted to milliseconds here.
 */
package com.tencent.wegame.player

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import com.tencent.gameplayer.ghavplayer.implement.YouTubeWebPlayer
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.tencent.wegame.video.R
import com.tencent.wegame.video.common.EventReporter
import com.tencent.wegame.video.common.VideoConfig
import com.tencent.wegame.videoplayer.common.player.PlayerStatus
import com.tencent.wegame.videoplayer.common.player.VideoDefinition
import com.tencent.wegame.videoplayer.common.player.VideoInfo
import com.tencent.wegame.videoplayer.common.player.VideoType
import media.player.core.api.event.PlayerEventDispatcher
import media.player.core.api.event.PlayerEventListener
import media.player.core.api.event.PlayerEventParams
import media.player.core.api.event.PlayerEventType
import media.player.core.api.model.PlayState
import media.player.core.api.model.PlayerConfig
import media.player.core.api.model.YouTubePlayerConfig

/**
 * Media calls are forwarded to webPlayer; registering with PlayerEventDispatcher is what routes
 * player events to onEvent.
 */
class YoutubeVideoPlayer(private var activity: Activity) : BaseVideoPlayer(activity), PlayerEventListener {
    private val TAG = "YoutubeVideoPlayer"
    private val routeName = "default_route"
    private var webPlayer: YouTuBeWebPlayerImpl? = null
    private var playerConfig: YouTubePlayerConfig? = null
    /**
     * Held in seconds, with 0 meaning not yet known; getDuration multiplies it by 1000.
     */
    private var duration = 0L //视频时长
    private var webView: WebView? = null
    /**
     * Set by startMedia and openMediaPlayer when they call play; onInitFinished uses it up by
     * simulating one tap and clearing it.
     */
    private var pendingTap = false

    /**
     * Any previous WebView is destroyed first. This must run before initPlayerConfig, which throws
     * NullPointerException when webView is null.
     */
    private fun initWebView() {
        if (webView != null) {
            webView?.destroy()
            webView = null
        }
        webView = WebView(activity)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.useWideViewPort = true
        webView?.setVerticalScrollBarEnabled(false)
        webView?.setHorizontalScrollBarEnabled(false)
        webView?.setScrollContainer(false)
    }

    /**
     * When an interceptor is set, its result replaces the player's own touch dispatch, so
     * handleTouch must not return null, or the !! in YouTuBeWebPlayerImpl throws.
     */
    interface TouchInterceptor {
        fun handleTouch(event: MotionEvent?): Boolean?
    }

    /**
     * Creates a player and config up front so media calls made before initController have a
     * target; initPlayerConfig replaces the player anyway.
     */
    init {
        if (webPlayer == null) {
            webPlayer = YouTuBeWebPlayerImpl(activity)
        }

        if (playerConfig == null) {
            playerConfig = YouTubePlayerConfig()
        }
    }

    private var touchListener: TouchInterceptor? = null

    override fun pauseMedia() {
        Log.i(TAG, "pauseMedia")
        webPlayer?.pause()
    }

    /**
     * Nulling the player turns later media calls into no-ops until initPlayerConfig creates a new
     * one.
     */
    override fun releaseMedia() {
        Log.i(TAG, "releaseMedia")
        webPlayer?.release()
        webPlayer = null
    }

    override fun setMediaListeners() {
        Log.i(TAG, "setMediaListeners")
        PlayerEventDispatcher.register(this)
    }

    /**
     * The config is applied again before play. Play is skipped if the player is already playing,
     * and in that case no tap is armed.
     */
    override fun startMedia() {
        Log.i(TAG, "startMedia")
        webPlayer?.setPlayerConfig(playerConfig)

        if (webPlayer?.playState != PlayState.PLAYSTATE_PLAYING) {
            webPlayer?.play()
            pendingTap = true
        }

        EventReporter.report(activity, "framework_video_video_play", getReportProperties())
    }

    override fun stopMedia() {
        Log.i(TAG, "stopMedia")
        webPlayer?.stop()
    }

    /**
     * The cached value is returned when known; otherwise the web player is asked. For example, a
     * web duration of 90 is cached and returns 90000. If webPlayer is null the !! throws, and the
     * catch returns 0.
     */
    override fun getDuration(): Long {
        try {
            if (duration > 0) {
                return duration * 1000
            }
            if (webPlayer?.duration!! > 0) {
                duration = webPlayer?.duration!!
            }
            return duration * 1000
        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }

    /**
     * The web player's position is in seconds. A position of 0, or one not less than the known
     * duration, is raised by 1 second before the conversion to milliseconds, so playback at the
     * start reports 1000 ms and a position of 90 s in a 90 s video reports 91000 ms. While the
     * duration is still unknown (0), other positions are not raised.
     */
    override fun getPlayPostion(): Long {
        // A null player gives position 0, which is then raised and reported as 1000 ms.
        var curr_pos = webPlayer?.currentPosition ?: 0
        // 位置为0或不小于已知时长时加1秒
        if (curr_pos == 0L || getDuration() in 1..curr_pos * 1000) {
            curr_pos += 1
        }
        return curr_pos * 1000
    }

    override fun clearConfigListeners() {
        Log.i(TAG, "clearConfigListeners")
        PlayerEventDispatcher.unregister(this)
    }

    override fun isPlaying(): Boolean {
        Log.i(TAG, "isPlaying:" + (webPlayer?.playState == PlayState.PLAYSTATE_PLAYING))
        return webPlayer?.playState == PlayState.PLAYSTATE_PLAYING
    }

    override fun setOutputMute(mute: Boolean) {
        webPlayer?.setOutputMute(mute)
    }

    /**
     * Fills the container with the player view; returns silently when there is no view or no
     * container.
     */
    override fun initPlayer() {
        Log.i(TAG, "initPlayer")
        val playerView = webPlayer?.playerView ?: return
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        playerView.layoutParams = layoutParams
        playerView.visibility = View.VISIBLE
        try {
            val container = getContainerView() ?: return
            container.addView(playerView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works like startMedia, with an extra updateProgress(2) call when play is issued.
     */
    override fun openMediaPlayer() {
        Log.i(TAG, "openMediaPlayer")
        webPlayer?.setPlayerConfig(playerConfig)

        if (webPlayer?.playState != PlayState.PLAYSTATE_PLAYING) {
            webPlayer?.play()
            updateProgress(2)
            pendingTap = true
        }

        EventReporter.report(activity, "framework_video_video_play", getReportProperties())
    }

    /**
     * The value is treated as seconds, because getDuration multiplies it by 1000.
     */
    fun setDuration(dur: Long) {
        Log.i(TAG, "setDuration")
        duration = dur
    }

    /**
     * The order matters: the player is rebuilt, then the config and adapter are set, the WebView
     * and its client are attached, setup runs, and finally the view is added to the container.
     */
    private fun initPlayerConfig(videoInfo: VideoInfo) {

        Log.i(TAG, "initPlayerConfig")
        // Either way the method ends with a new player, and any old one is released first.
        if (webPlayer == null) {
            webPlayer = YouTuBeWebPlayerImpl(activity)
        } else {
            webPlayer?.release()
            webPlayer = YouTuBeWebPlayerImpl(activity)
        }
        // Cleared so that getDuration asks the new player instead of returning the previous
        // video's length.
        duration = 0L
        setVideoInfo(videoInfo)
        if (playerConfig == null) {
            playerConfig = YouTubePlayerConfig()
        }

        playerConfig?.let { config ->
            config.startPosition = getVideoSeekPos()
            // Throws NullPointerException when getVideoConfig() returns null.
            config.autoPlay = getVideoConfig()?.autoPlay!!
            config.definitionName = ""
            config.routeName = routeName
            config.videoId = videoInfo.videoId()
        }

        val qualityUndefn = activity.getString(R.string.video_quality_undefn)
        val qualityMsd = activity.getString(R.string.video_quality_msd)
        val qualitySd = activity.getString(R.string.video_quality_sd)
        val qualityHd = activity.getString(R.string.video_quality_hd)
        val qualityShd = activity.getString(R.string.video_quality_shd)
        val qualityFhd = activity.getString(R.string.video_quality_fhd)
        PlayerConfig.setQualityLabels(qualityUndefn, qualityMsd, qualitySd, qualityHd, qualityShd, qualityFhd)
        //初始化默认清晰度
        videoInfo.definitionList()?.let { definitionList ->
            var newDefinition: VideoDefinition? = null
            // Picks the first definition whose name and url are both non-empty. For example, [("",
            // u1), ("hd", u2)] selects hd/u2. If none qualifies, definitionName stays "" and
            // definitionUrl is left untouched.
            for (d in definitionList) {
                if (TextUtils.isEmpty(d.name()) || TextUtils.isEmpty(d.url())) continue
                newDefinition = d
                break
            }
            if (newDefinition != null) {
                playerConfig?.definitionName = newDefinition.name()
                playerConfig?.definitionUrl = newDefinition.url()
            }
        }

        webPlayer?.setPlayerAdapter(object : YouTubeWebPlayer.PlayerAdapter {
            override fun getSourceUrl(): String {
                return "https://player.example/tool/youtube/index.html "
            }

            override fun getVideoId(): String {
                return videoInfo.videoId()
            }

            // Maps each generic command slot to the page's JavaScript function name; note that the
            // speed slot is mapped to "resume".
            override fun getPlayerData(): YouTubeWebPlayer.PlayerCommands {
                val playerCommands = YouTubeWebPlayer.PlayerCommands()
                playerCommands.seekCommand = "setPosition"
                playerCommands.playCommand = "start"
                playerCommands.pauseCommand = "pause"
                playerCommands.stopCommand = "stop"
                playerCommands.speedCommand = "resume"
                playerCommands.videoIdCommand = "initYTPlayer"
                playerCommands.loopCommand = "setLoop"
                playerCommands.muteCommand = "setMute"
                playerCommands.positionCommand = "getPosition"
                playerCommands.durationCommand = "getDuration"
                playerCommands.sizeCommand = "onSizeChanged"
                return playerCommands
            }

            // Only initYTPlayer receives an argument: the video id wrapped in single quotes, so
            // that id abc becomes 'abc'. Every other function gets null.
            override fun getScriptArgs(jsname: String): ArrayList<String>? {
                if (TextUtils.equals(jsname, "initYTPlayer")) {
                    val args = ArrayList<String>()
                    args.add("'" + videoInfo.videoId() + "'")
                    return args
                }

                return null
            }

            // Exposes JsInterface to the page script under the name youtubeWebPlayer.
            override fun getExtraParams(): HashMap<String, Any>? {
                val jsInterfaces = HashMap<String, Any>()
                jsInterfaces["youtubeWebPlayer"] = JsInterface()
                return jsInterfaces
            }
        })
        val playerWebView = YouTuBePlayerWebView(activity)
        // Throws if initWebView has not run first.
        playerWebView.setWebView(webView ?: throw NullPointerException())
        // The client must be set before `setup` so that the finished page triggers `load()`.
        webView?.setWebViewClient(PageWebViewClient())
        webPlayer?.setWebView(playerWebView)
        webPlayer?.setup(activity, playerConfig)
        // The player view is added to the container before onPlayerViewAttached is called.
        initPlayer()
        onPlayerViewAttached()
    }

    fun setDispatchTouch(dispatchTouch: TouchInterceptor) {
        this.touchListener = dispatchTouch
    }

    /**
     * Forwards every call to the wrapped WebView. Until setWebView is called, the other calls do
     * nothing and getWebView throws.
     */
    class YouTuBePlayerWebView(context: Context?) : YouTubeWebPlayer.PlayerWebView(context) {

        private var webView: WebView? = null

        override fun loadData(data: String?, mimeType: String?, encoding: String?) {
            webView?.loadData(data, mimeType, encoding)
        }

        override fun loadUrl(url: String?) {
            webView?.loadUrl(url)
        }

        override fun getWebView(): View {
            return webView ?: throw NullPointerException()
        }

        /**
         * Runs script by loading the given string as a URL with the supplied headers.
         */
        override fun evaluateScript(url: String?, headers: Map<String, String>?) {
            webView?.loadUrl(url, headers)
        }

        override fun addJsInterface(`object`: Any?, name: String?) {
            webView?.addJavascriptInterface(`object`, name)
        }

        override fun destroy() {
            webView?.destroy()
        }

        fun setWebView(webView: WebView) {
            this.webView = webView
        }
    }

    inner class JsInterface {
        @JavascriptInterface
        fun onDurationGet(duration: Int) {

            webPlayer?.setDuration(duration)
        }

        @JavascriptInterface
        fun onPositionGet(position: Int) {
            webPlayer?.setPosition(position)
        }

        @JavascriptInterface
        fun printLog(text: String) {
        }

        @JavascriptInterface
        fun onInitFinished() {
            webPlayer?.flushPendingScripts()
            webView?.post(
                object : Runnable {
                    override fun run() {
                        val view = webView ?: return

                        // 在网页视图中心模拟一次点击
                        if ( pendingTap ) {
                            simulateTap(
                                view,
                                view.width / 2f,
                                view.height / 2f
                            )
                            pendingTap = false
                        }
                    }
                }
            )
        }
    }

    /**
     * Routes touches to touchListener when one is set; otherwise it uses the default dispatch.
     */
    inner class YouTuBeWebPlayerImpl(context: Context) : YouTubeWebPlayer(context) {
        override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
            touchListener?.let {
                return it.handleTouch(ev)!!
            }
            return super.dispatchTouchEvent(ev)
        }
    }

    inner class PageWebViewClient : WebViewClient() {
        /**
         * Each finished page load triggers load() on the current player.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            webPlayer?.load()
        }


    }

    /**
     * Events are only logged; no player state is changed here.
     */
    override fun onEvent(event: PlayerEventType?, args: PlayerEventParams?) {
        Log.i(TAG, "onEvent:$event")
    }

    private fun simulateTap(view: View, x: Float, y: Float) {
        // Builds a down event with downTime T and eventTime T+100, then an up event with downTime
        // T+1000 and eventTime T+1100. Both are at (x, y) with metaState 0.
        val downTime = SystemClock.uptimeMillis()
        val eventTime = SystemClock.uptimeMillis() + 100

        val downEvent = MotionEvent.obtain(
            downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0
        )
        view.dispatchTouchEvent(downEvent)

        val upEvent = MotionEvent.obtain(
            downTime + 1000, eventTime + 1000, MotionEvent.ACTION_UP, x, y, 0
        )
        view.dispatchTouchEvent(upEvent)
    }

    /**
     * The base controller is set up before the WebView and player are built.
     */
    override fun initController(activity: Activity?, url: String?, videoInfo: VideoInfo, videoType: VideoType, extraParams: HashMap<String, Any>?) {
        Log.i(TAG, "initController")
        super.initController(activity, url, videoInfo, videoType, extraParams)
        initWebView()
        initPlayerConfig(videoInfo)
    }

    /**
     * Listeners are cleared before the player is released and nulled.
     */
    override fun destroy() {
        super.destroy()
        clearListeners()
        releaseMedia()
    }

    override fun setVideoConfig(config: VideoConfig?) {
        Log.i(TAG, "setVideoConfig")
        // Delegates to applyVideoConfig.
        super.applyVideoConfig(config)
    }

    override fun switchDefine(defn: String) {
        Log.i(TAG, "switchDefine")
        webPlayer?.switchDefinition(defn)
    }

    override fun seekToPosition(position: Long?) {
        Log.i(TAG, "seekToPosition:$position")
        // Converts milliseconds to whole seconds by integer division, so 45500 becomes 45. A null
        // position throws.
        webPlayer?.seekTo(position!! / 1000)
    }

    override fun attachTo(activity: Activity?, videoLayoutView: ViewGroup) {
        Log.i(TAG, "attachTo")
        // The stage is set to VIDEO_PREPARED before the base class attaches the view.
        setPlayState(PlayerStatus.Stage.VIDEO_PREPARED)
        super.attachTo(activity, videoLayoutView)
    }
}
