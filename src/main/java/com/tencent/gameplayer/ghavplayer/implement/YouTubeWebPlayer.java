/*
 * Hosts a YouTube player inside a web page and drives it by building
 * "javascript:window.name(args)" calls from the function names the adapter supplies. The caller
 * must call setWebView and setPlayerAdapter before setup; setup then runs attachWebView, which
 * reads the adapter's commands and arguments, registers its script interfaces, loads either the
 * adapter's URL or a generated embed page, and adds the web view as a child. Playback calls go
 * through executeScript, which queues scripts until flushPendingScripts marks the page ready.
 * Position and duration are read from stored fields that the page-side queries do not write here,
 * and release destroys the web view and cancels every posted callback.
 */
package com.tencent.gameplayer.ghavplayer.implement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import media.player.core.api.VideoPlayer;
import media.player.core.api.event.PlayerEventDispatcher;
import media.player.core.api.event.PlayerEventParams;
import media.player.core.api.event.PlayerEventType;
import media.player.core.api.model.PlayState;
import media.player.core.api.model.PlayerConfig;
import media.player.core.api.model.PlayerType;
import media.player.core.api.model.YouTubePlayerConfig;

public class YouTubeWebPlayer extends FrameLayout implements VideoPlayer {
    //播放器js指令配置
    public static class PlayerCommands {
        public String playCommand = ""; //播放视频
        public String stopCommand = ""; //停止；
        public String pauseCommand = ""; //暂停视频
        public String speedCommand = "";
        public String loopCommand = "";  //设置循环播放
        public String muteCommand = "";  //设置静音
        public String seekCommand = "";  //  视频跳转到指定的播放位置
        public String positionCommand = "";  //获取当前视频播放位置
        public String durationCommand = "";  //获取视频时长
        public String videoIdCommand = ""; //视频Id指令, 参数由适配器提供
        public String sizeCommand = "";  //横屏布局时执行的尺寸指令
    }

    /**
     * Supplies the page source, the command names, the per-command arguments, the video id and the
     * objects that attachWebView registers as script interfaces.
     */
    public interface PlayerAdapter {
        /**
         * 页面地址, 为空时加载内嵌页面;
         */
        String getSourceUrl();

        /**
         * js吊起执行命令配置;
         */
        PlayerCommands getPlayerData();

        /**
         * js 注入参数;
         */
        ArrayList<String> getScriptArgs(String script);

        /**
         * 视频Id;
         */
        String getVideoId();

        /**
         * 需注册到页面的js接口对象, 键为接口名;
         */
        HashMap<String, Object> getExtraParams();
    }

    /**
     * Wraps the real web view so this layout can load pages and run scripts without depending on a
     * particular implementation; getWebView must return the view that is added as a child here.
     */
    public static abstract class PlayerWebView extends View {

        public PlayerWebView(Context context) {
            super(context);
        }

        public PlayerWebView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        public PlayerWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public abstract void loadUrl(String url);

        public abstract void loadData(String data, String mime, String encoding);

        public abstract void addJsInterface(Object object, String name);

        public abstract void destroy();

        //执行js 命令;
        public abstract void evaluateScript(String script, Map<String, String> extra_header);

        //获取WebView 对象;
        public abstract View getWebView();
    }

    private PlayerWebView webView = null;
    private YouTubePlayerConfig playerConfig = null;
    private String videoId = ""; //视频Id
    private PlayState playState = PlayState.PLAYSTATE_STOP;
    /**
     * Set only by flushPendingScripts; while false, executeScript queues scripts instead of
     * running them.
     */
    private boolean ready = false; //js代码已经加载完成, 可执行命令;
    /**
     * Holds each queued script at most once, in first-queued order, until flushPendingScripts
     * drains it.
     */
    private ArrayList<String> pendingScripts = new ArrayList<>();//js未就绪时, 命令先缓存;
    private PlayerCommands playerData = null; //js吊起指令配置;
    private PlayerAdapter playerAdapter = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onMeasure and read by applyLayout to decide between the rotated portrait layout and
     * the size command.
     */
    private int width = 0; //view宽度;
    private int height = 0; //view高度;
    /**
     * Makes applyLayout skip the first layout pass, so the rotation or size command applies from
     * the second pass onward.
     */
    private boolean firstLayoutDone = false; //首次预计算是否执行完成;
    private long position = 0;   //当前视频播放的位置;
    private long duration = 0;  //视频时长;
    /**
     * Keyed by command string, so two commands holding the same function name share one argument
     * list; it is refilled on each applyPlayerData call.
     */
    private HashMap<String, ArrayList<String>> scriptArgsCache = new HashMap<>();
    private boolean positionPolling = false; //位置轮询已启动;

    /**
     * With AT_MOST or EXACTLY the spec size wins, so EXACTLY 1080 gives 1080; only UNSPECIFIED
     * falls back to the full real display width.
     */
    private int measureWidth(int widthMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int result = dm.widthPixels;

        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
        }
        return result;
    }

    /**
     * Same rule as measureWidth, falling back to the real display height when the spec is
     * UNSPECIFIED.
     */
    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        int result = dm.heightPixels;

        switch (specMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
            default:
        }
        return result;
    }

    @SuppressLint("JavascriptInterface")
    private void applyPlayerData() {
        if (playerAdapter == null) return;
        if (scriptArgsCache == null) {
            scriptArgsCache = new HashMap<>();
        }
        //视频Id; 配置给出时优先;
        videoId = playerConfig != null && !TextUtils.isEmpty(playerConfig.videoId)
                ? playerConfig.videoId : playerAdapter.getVideoId();

        //Js脚本配置, 注入执行参数;
        scriptArgsCache.clear();
        playerData = playerAdapter.getPlayerData();

        // Without commands nothing is cached and no script interfaces are registered.
        if (playerData == null) return;
        //执行命令参值缓存;
        cacheScriptArgs(playerData.playCommand);
        // sizeCommand and videoIdCommand are left out of the cache; load fetches the video-id
        // arguments fresh from the adapter each time.
        cacheScriptArgs(playerData.stopCommand);
        cacheScriptArgs(playerData.speedCommand);
        cacheScriptArgs(playerData.pauseCommand);
        cacheScriptArgs(playerData.seekCommand);
        cacheScriptArgs(playerData.durationCommand);
        cacheScriptArgs(playerData.positionCommand);
        cacheScriptArgs(playerData.loopCommand);
        cacheScriptArgs(playerData.muteCommand);

        //执行Js作用域及工作环境注册;
        if (webView == null) return;
        HashMap<String, Object> extra = playerAdapter.getExtraParams();
        if(extra != null && !extra.isEmpty()) {
            for (String key : extra.keySet()) { //注册作用域;
                Object scope = extra.get(key);
                // Null values are skipped, so only non-null objects are registered, each under its
                // map key.
                if (scope == null) continue;
                webView.addJsInterface(scope, key);
            }
        }
    }

    private void applyLayout() {
        if (!firstLayoutDone) {
            firstLayoutDone = true;
            return;
        }
        // Portrait case: lays the player out as 16:9 and rotates it. With width 1080 the layout
        // becomes 1920 by 1080; integer division means width 1000 gives 111 * 16 = 1776.
        if (height > width) { //竖屏时, 按16:9横向布局并旋转90度;
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.height = this.width;
            layoutParams.width = this.width / 9 * 16;
            setLayoutParams(layoutParams);
            setRotation(90);

            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            int heightPixels = dm.heightPixels;

            // Rotation turns the view about its centre, so it is shifted by half the width/height
            // difference, e.g. (1920 - 1080) / 2 = 420, to line up with the left edge; on a 2340
            // px tall display the Y shift is 420 + (2340 - 1920) / 2 = 630.
            int offsetY = (layoutParams.width - layoutParams.height) / 2;

            setTranslationX(-offsetY);
            setTranslationY(offsetY + (heightPixels - layoutParams.width) / 2);
            if (webView != null) webView.requestLayout();
        } else {
            if (playerData != null) {
                // Landscape case: only asks the page to resize, with no arguments.
                executeScript(buildScript(playerData.sizeCommand, null));
            }
        }
    }

    //加载页面地址;
    private void loadSource() {
        if (webView != null) webView.loadUrl(playerAdapter.getSourceUrl());
    }

    @Override
    public View getPlayerView() {
        return this;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public void pause() {
        if (webView == null) return;
        if (playerData == null) return;
        // State and event change at once, without waiting for the page; if the page is not ready
        // the script is only queued.
        playState = PlayState.PLAYSTATE_PAUSE;
        executeScript(buildScript(playerData.pauseCommand, null));
        PlayerEventDispatcher.dispatch(PlayerEventType.VideoPlayPause, new PlayerEventParams(this));
    }

    public void play() {
        if (webView == null) return;
        if (playerData == null) return;
        playState = PlayState.PLAYSTATE_PLAYING;
        executeScript(buildScript(playerData.playCommand, null));
        PlayerEventDispatcher.dispatch(PlayerEventType.VideoPlayStart, new PlayerEventParams(this));
    }

    public void stop() {
        if (webView == null) return;
        if (playerData == null) return;
        playState = PlayState.PLAYSTATE_STOP;
        executeScript(buildScript(playerData.stopCommand, null));
        PlayerEventDispatcher.dispatch(PlayerEventType.VideoPlayStop, new PlayerEventParams(this));
    }

    public PlayState getPlayState() {
        return playState;
    }

    public PlayerType getPlayerBaseType() {
        return PlayerType.TYPE_YouTuBe;
    }

    public PlayerConfig getPlayerConfig() {
        return this.playerConfig;
    }

    public void setPlayerConfig(PlayerConfig config) {
        if (config instanceof YouTubePlayerConfig) {
            this.playerConfig = (YouTubePlayerConfig) config;
        }
    }

    @Override
    public void setup(Context context, PlayerConfig config) {
        // The config is read before attachWebView, so its videoId, when given, builds the embed
        // page; otherwise the adapter's video id does.
        if (config != null && config instanceof YouTubePlayerConfig) {
            this.playerConfig = (YouTubePlayerConfig) config;
        }
        attachWebView(context);
    }

    @Override
    public void switchDefinition(String dType) {
    }

    public void seekTo(long position) {
        if (webView == null) return;
        if (playerData == null) return;
        // The position is passed as the only argument, written raw, and stored locally before the
        // page acts on it; the seek-complete event is likewise sent at once.
        String arg = Long.toString(position);
        ArrayList<String> argList = new ArrayList<>();
        argList.add(arg);
        executeScript(buildScript(playerData.seekCommand, argList));
        this.position = position;
        PlayerEventDispatcher.dispatch(PlayerEventType.VideoSeekComplete, new PlayerEventParams(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures after the superclass so the stored sizes reflect this pass, ready for
        // applyLayout in the following onLayout.
        this.height = measureHeight(heightMeasureSpec);
        this.width = measureWidth(widthMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyLayout();
    }

    @Override
    public void setLoopback(boolean loop) {
        if (webView == null) return;
        if (playerData == null) return;
        String exec = playerData.loopCommand;
        // Arguments come from the cache filled in applyPlayerData, so they reflect the adapter at
        // that time. The page then receives 1 to loop and 0 not to, as the last argument.
        ArrayList<String> argList = new ArrayList<>();
        if (scriptArgsCache.get(exec) != null) argList.addAll(scriptArgsCache.get(exec));
        argList.add(Integer.toString(loop ? 1 : 0));
        executeScript(buildScript(exec, argList));
    }

    public void setOutputMute(boolean mute) {
        if (webView == null) return;
        if (playerData == null) return;
        // The page receives 1 to mute or 0 to unmute as its only argument; cached arguments are
        // not used here.
        String arg = Integer.toString(mute ? 1 : 0);
        ArrayList<String> argList = new ArrayList<>();
        argList.add(arg);
        executeScript(buildScript(playerData.muteCommand, argList));
    }

    @Override
    public long getCurrentPosition() {
        if (playerData == null) return 1;
        // Returns the last stored value right away; the page's answer does not change this call's
        // result. Each call posts one query now; the first call also starts a query that reposts
        // itself every 5 s until release.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                executeScript(buildScript(playerData.positionCommand, null));
            }
        });
        // The flag keeps one repeating query at most; release resets it, so the next call after
        // release starts a fresh loop.
        if (positionPolling) return position;
        positionPolling = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeScript(buildScript(playerData.positionCommand, null));
                mainHandler.postDelayed(this, 5 * 1000);
            }
        },5 * 1000);
        return position;
    }

    @Override
    public long getDuration() {
        if (playerData == null) return 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                executeScript(buildScript(playerData.durationCommand, null));
            }
        });
        // Returns the stored duration, which changes only through setDuration; the posted query
        // does not update it here.
        return duration;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private void cacheScriptArgs(String cmd) {
        if (TextUtils.isEmpty(cmd)) return;
        // The adapter's list is stored as given, null included; setLoopback treats a missing or
        // null entry as no extra arguments.
        scriptArgsCache.put(cmd, playerAdapter.getScriptArgs(cmd));
    }

    private void executeScript(String script) {
        if (webView == null) return;
        // Once ready, scripts run immediately and in call order. Before that, a script identical
        // to one already queued is dropped: play, pause, play queues only play then pause.
        if (ready) {
            webView.evaluateScript(script, null);
        } else if (!pendingScripts.contains(script)) {
            pendingScripts.add(script);
        }
    }

    private String buildScript(String exec, ArrayList<String> argList) {
        //执行指令: javascript:window.执行命令名(参数1,参数2...)
        if (TextUtils.isEmpty(exec)) return "";
        // Arguments are joined with commas and no quoting, so exec "seekTo" with ["30","1"] gives
        // "javascript:window.seekTo(30,1)"; string arguments must carry their own quotes.
        if (argList == null) return String.format("javascript:window.%s(%s)", exec, "");
        String argStr = argList.isEmpty() ? "" : argList.get(0);
        for (int i = 1; i < argList.size(); i++) {
            String arg = argList.get(i);
            argStr += "," + arg;
        }
        return String.format("javascript:window.%s(%s)", exec, argStr);
    }

    //当前实例被释放;
    public void release() {
        if(webView != null) {
            webView.destroy();
            // Clearing the reference makes later commands no-ops; queued scripts remain, and the
            // posted handler callbacks, the position loop among them, are removed.
            webView = null;
        }
        // Also drops a pending flush from flushPendingScripts and any query posted by
        // getCurrentPosition or getDuration.
        mainHandler.removeCallbacksAndMessages(null);
        positionPolling = false;
    }

    //查询视频信息, 执行视频Id指令并通知加载完成;
    public void load() {
        //执行Js配置逻辑;
        executeScript(buildScript(playerData.durationCommand, null));
        executeScript(buildScript(playerData.positionCommand, null));
        executeScript(buildScript(playerData.sizeCommand, null));

        String command = playerData.videoIdCommand;
        String execScript = buildScript(command, playerAdapter.getScriptArgs(command));
        webView.evaluateScript(execScript, null);
        // Load-finish is dispatched as soon as the scripts are sent, not when the page reports the
        // video as loaded.
        PlayerEventDispatcher.dispatch(PlayerEventType.VideoPlayLoadFinish, new PlayerEventParams(this));
    }

    private void loadEmbedPage(String embedVideoId) {
        // Inserts the video id into a fixed 1280 by 720 embed iframe; the page is loaded from
        // data, not from a URL.
        String embedPageData = String.format("<html>\n" +
                "<head>\n" +
                "    <title>H5测试页面</title>\n" +
                "</head>\n" +
                "<body>\n" +
                "\t<iframe width=\"1280\" height=\"720\" src=\"https://www.youtube.com/embed/%s\" " +
                "frameborder=\"0\" allow=\"accelerometer; autoplay; encrypted-media;  " +
                "picture-in-picture\" allowfullscreen></iframe>\n" +
                "</body>\n" +
                "</html>", embedVideoId);
        webView.loadData(embedPageData, "text/html", "UTF-8");
    }


    //js 环境准备完成; 延迟执行缓存的命令;
    public void flushPendingScripts() {
        // Ready is set before the delay, so scripts issued during the 500 ms run at once, ahead of
        // the queued ones.
        ready = true;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pendingScripts.isEmpty()) {
                    // executeScript now evaluates directly because ready is true, so nothing is
                    // re-queued while this loop runs.
                    for (int i = 0; i < pendingScripts.size(); i++) {
                        executeScript(pendingScripts.get(i));
                    }
                }
                pendingScripts.clear();
            }
        }, 500);
    }

    private void attachWebView(Context context) {
        // Without a web view set beforehand, setup does nothing: no commands are read and no page
        // is loaded.
        if (webView == null) return;
        //Js脚本配置, 注入执行参数;
        applyPlayerData();
        //1.url;  2.embed html;
        if (TextUtils.isEmpty(playerAdapter.getSourceUrl())) {
            loadEmbedPage(videoId);
        } else {
            loadSource();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        //清除视图被父类持有强引用的问题;
        ViewParent parent = webView.getWebView().getParent();
        // A view can have only one parent, and addView rejects a child that is still attached, so
        // it is detached from any earlier parent first.
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(webView.getWebView());
        }
        // The child fills this layout and is centred, so the rotation in applyLayout turns the web
        // view with it.
        addView(webView.getWebView(), params);
    }

    public YouTubeWebPlayer(@NonNull Context context) {
        super(context);
    }

    public YouTubeWebPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeWebPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before setup, since attachWebView returns early when no web view is set.
     */
    public void setWebView(PlayerWebView webView) {
        this.webView = webView;
    }

    /**
     * Must be set before setup; attachWebView reads the source URL from it, and the commands and
     * load later use it too.
     */
    public void setPlayerAdapter(PlayerAdapter playerAdapter) {
        this.playerAdapter = playerAdapter;
    }
}
