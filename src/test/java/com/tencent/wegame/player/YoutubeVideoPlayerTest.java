/*
 * Opens the example Activity for video abc and then acts as the page by hand. It fires
 * page-finished through the client the player gave the shadow WebView, and it calls the player's
 * JS interface as page script would. Tests read the page's last loaded URL, the event types on the
 * static dispatcher and the log, and they advance the main looper's paused clock where scripts are
 * delayed. The later tests cover the config built from the app's settings and definitions,
 * duration caching and the position adjustment.
 */
package com.tencent.wegame.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tencent.gameplayer.ghavplayer.implement.YouTubeWebPlayer;
import com.tencent.smtt.sdk.WebView;
import com.tencent.wegame.video.common.VideoConfig;
import com.tencent.wegame.videoplayer.common.player.VideoDefinition;
import com.tencent.wegame.videoplayer.common.player.VideoInfo;
import com.tencent.wegame.videoplayer.common.player.VideoType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.player.core.api.event.PlayerEventDispatcher;
import media.player.core.api.event.PlayerEventListener;
import media.player.core.api.event.PlayerEventType;
import media.player.core.api.model.PlayerConfig;
import media.player.core.api.model.YouTubePlayerConfig;

/** The app's example Activity plays video "abc"; the test plays the page. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoPlayerTest {
    /**
     * The address the player loads; openVideo compares it with the page's last loaded URL.
     */
    private static final String PAGE = "https://player.example/tool/youtube/index.html ";

    private ActivityController<ExamplePlayerActivity> controller;
    private ExamplePlayerActivity activity;
    private YoutubeVideoPlayer player;
    private YouTubeWebPlayer webPlayer;
    private WebView webView;
    private ShadowWebView page;
    private final List<PlayerEventType> events = new ArrayList<>();
    private final PlayerEventListener recorder = (type, params) -> events.add(type);
    /**
     * Counts touch-downs on the page; the init handshake sends exactly one.
     */
    private int pageTouches = 0;

    @Before
    public void openExample() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamplePlayerActivity.class)
                .putExtra(ExamplePlayerActivity.EXTRA_VIDEO_ID, "abc");
        // setup runs create, start and resume, so the player is already built, attached and
        // opened.
        controller = Robolectric.buildActivity(ExamplePlayerActivity.class, intent).setup();
        activity = controller.get();
        player = activity.player;
        findPage();
        // The recorder is registered and the log cleared only after setup, so nothing from opening
        // the Activity is counted.
        PlayerEventDispatcher.register(recorder);
        ShadowLog.clear();
    }

    /** The newest player view in the app's layout, and the page inside it. */
    private void findPage() {
        webPlayer = (YouTubeWebPlayer) activity.videoLayout.getChildAt(activity.videoLayout.getChildCount() - 1);
        webView = (WebView) webPlayer.getChildAt(0);
        page = shadowOf(webView);
        // Consumes every event and counts only the touch-downs.
        webView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) pageTouches++;
            return true;
        });
    }

    @After
    public void closeExample() {
        PlayerEventDispatcher.unregister(recorder);
        // Skipped when the test has already destroyed the activity.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
    }

    private YoutubeVideoPlayer.JsInterface pageScript() {
        // The player registers its page callback object under this name.
        return (YoutubeVideoPlayer.JsInterface) page.getJavascriptInterface("youtubeWebPlayer");
    }

    /** The page loads and says it is ready; the queued scripts have run. */
    private void pageReady() {
        // Replays the page-finished callback through the client the player installed.
        page.getWebViewClient().onPageFinished(webView, PAGE);
        pageScript().onInitFinished();
        // The 500 ms lets the scripts delayed by the init handshake run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private long logs(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    private MotionEvent down() {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void openVideo() {
        assertSame(webPlayer, activity.videoLayout.getChildAt(0));
        assertEquals(PAGE, page.getLastLoadedUrl());
        assertNotNull(pageScript());

        // Built from the example's default VideoConfig, so start position 0 and no autoplay; the
        // route name is fixed.
        YouTubePlayerConfig config = (YouTubePlayerConfig) webPlayer.getPlayerConfig();
        assertEquals("abc", config.videoId);
        assertEquals(0, config.startPosition);
        assertFalse(config.autoPlay);
        assertEquals("default_route", config.routeName);
        // The labels are static, so they are set for every player once the example opens.
        assertArrayEquals(new String[]{"Auto", "Smooth", "SD", "HD", "Super HD", "Full HD"},
                new String[]{PlayerConfig.qualityUndefn, PlayerConfig.qualityMsd, PlayerConfig.qualitySd,
                        PlayerConfig.qualityHd, PlayerConfig.qualityShd, PlayerConfig.qualityFhd});
    }

    @Test
    public void pageHandshake() {
        // Page load evaluates the init script with the id at once and dispatches
        // VideoPlayLoadFinish.
        page.getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals("javascript:window.initYTPlayer('abc')", page.getLastLoadedUrl());
        assertEquals(Arrays.asList(PlayerEventType.VideoPlayLoadFinish), events);

        // The init callback sends one touch-down to the page within 499 ms and the size script at
        // 500 ms.
        pageScript().onInitFinished();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(1, pageTouches);
        assertEquals("javascript:window.initYTPlayer('abc')", page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("javascript:window.onSizeChanged()", page.getLastLoadedUrl());

        // A repeated init callback adds no touch.
        pageScript().onInitFinished();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pageTouches);
    }

    @Test
    public void playPauseStop() {
        pageReady();
        // The playing flag follows each command at once, without waiting on the page.
        player.pauseMedia();
        assertEquals("javascript:window.pause()", page.getLastLoadedUrl());
        assertFalse(player.isPlaying());

        player.startMedia();
        assertEquals("javascript:window.start()", page.getLastLoadedUrl());
        assertTrue(player.isPlaying());
        // Starting reports one event through EventReporter, whose properties carry
        // getReportProperties' video_id as that reporter logs them.
        assertEquals(1, logs("EventReporter", "framework_video_video_play {video_id=abc}"));

        player.stopMedia();
        assertEquals("javascript:window.stop()", page.getLastLoadedUrl());
        assertFalse(player.isPlaying());
        assertEquals(Arrays.asList(PlayerEventType.VideoPlayLoadFinish, PlayerEventType.VideoPlayPause,
                PlayerEventType.VideoPlayStart, PlayerEventType.VideoPlayStop), events);
    }

    @Test
    public void seek() {
        pageReady();
        events.clear();
        // Milliseconds become whole seconds with the fraction dropped, so 90500 is sent as 90, and
        // the seek event is dispatched at once.
        player.seekToPosition(90500L);
        assertEquals("javascript:window.setPosition(90)", page.getLastLoadedUrl());
        assertEquals(Arrays.asList(PlayerEventType.VideoSeekComplete), events);
    }

    @Test
    public void mute() {
        pageReady();
        player.setOutputMute(true);
        // true is sent as 1 and false as 0.
        assertEquals("javascript:window.setMute(1)", page.getLastLoadedUrl());
        player.setOutputMute(false);
        assertEquals("javascript:window.setMute(0)", page.getLastLoadedUrl());
    }

    @Test
    public void durationAndPosition() {
        pageReady();
        // The page reports seconds and the player answers in milliseconds, so 90 becomes 90000.
        pageScript().onDurationGet(90);
        pageScript().onPositionGet(30);
        assertEquals(90000, player.getDuration());
        assertEquals(30000, player.getPlayPostion());
    }

    @Test
    public void eventsReachThePlayerUntilCleared() {
        // The check counts exactly one log, so calling this again must not leave the listener
        // registered twice.
        player.setMediaListeners();
        player.pauseMedia();
        assertEquals(1, logs("YoutubeVideoPlayer", "onEvent:VideoPlayPause"));

        player.clearConfigListeners();
        ShadowLog.clear();
        player.stopMedia();
        assertEquals(0, logs("YoutubeVideoPlayer", "onEvent:VideoPlayStop"));
    }

    @Test
    public void touchInterceptor() {
        List<MotionEvent> dispatched = new ArrayList<>();
        // Returns true, so the view reports the first event as consumed.
        webPlayer.setOnTouchListener((view, event) -> dispatched.add(event));
        MotionEvent first = down();
        assertTrue(webPlayer.dispatchTouchEvent(first));

        List<MotionEvent> intercepted = new ArrayList<>();
        // Records the event and then answers false. Once an interceptor is set, its answer is what
        // dispatchTouchEvent returns, and the view's own listener never gets the event.
        player.setDispatchTouch(event -> intercepted.add(event) && false);
        MotionEvent second = down();
        assertFalse(webPlayer.dispatchTouchEvent(second));
        assertEquals(Arrays.asList(first), dispatched);
        assertEquals(Arrays.asList(second), intercepted);
    }

    @Test
    public void destroy() {
        pageReady();
        String lastScript = page.getLastLoadedUrl();
        controller.pause().stop().destroy();
        assertTrue(page.wasDestroyCalled());

        events.clear();
        player.pauseMedia();
        player.seekToPosition(1000L);
        player.setOutputMute(true);
        // After destroy, commands load no script and dispatch nothing.
        assertEquals(lastScript, page.getLastLoadedUrl());
        assertEquals(Arrays.asList(), events);

        // A direct dispatch with null params; no log means destroy removed the player's listener.
        PlayerEventDispatcher.dispatch(PlayerEventType.VideoPlayStart, null);
        assertEquals(0, logs("YoutubeVideoPlayer", "onEvent:VideoPlayStart"));
    }

    // The rules beneath those calls.

    @Test
    public void playerConfigTakesTheAppsConfigAndTheFirstFullDefinition() {
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.setAutoPlay(true);
        videoConfig.setStartPosition(5000);
        player.setVideoConfig(videoConfig);
        // Definitions are scanned in order for the first one with a name and a non-empty address.
        // sd's address is empty and the next one has no name, so hd wins and fhd is never reached.
        player.initController(activity, null, new VideoInfo("xyz", Arrays.asList(
                new VideoDefinition("sd", ""), new VideoDefinition(null, "https://video.example/x"),
                new VideoDefinition("hd", "https://video.example/hd"),
                new VideoDefinition("fhd", "https://video.example/fhd"))), VideoType.YOUTUBE, null);

        findPage();
        YouTubePlayerConfig config = (YouTubePlayerConfig) webPlayer.getPlayerConfig();
        assertEquals("xyz", config.videoId);
        assertEquals(5000, config.startPosition);
        assertTrue(config.autoPlay);
        assertEquals("hd", config.definitionName);
        assertEquals("https://video.example/hd", config.definitionUrl);
        // autoPlay makes initController start playback too.
        assertTrue(player.isPlaying());
    }

    @Test
    public void playIsOnlyAskedWhenNotPlaying() {
        pageReady();
        events.clear();
        // Right after pageReady, neither call dispatches an event, unlike startMedia after a pause
        // in playPauseStop.
        player.startMedia();
        player.openMediaPlayer();
        assertEquals(Arrays.asList(), events);

        // A repeated init callback does not touch the page again.
        pageScript().onInitFinished();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pageTouches);
    }

    @Test
    public void durationIsCachedAndZeroWithoutPlayer() {
        // Released media gives a duration of 0.
        player.releaseMedia();
        assertEquals(0, player.getDuration());

        // A new controller brings a new page and interface, so findPage runs again.
        player.initController(activity, null, new VideoInfo("abc", null), VideoType.YOUTUBE, null);
        findPage();
        pageScript().onDurationGet(90);
        assertEquals(90000, player.getDuration());
        // The first duration report is kept, and 120 is ignored.
        pageScript().onDurationGet(120);
        assertEquals(90000, player.getDuration());

        player.initController(activity, null, new VideoInfo("next", null), VideoType.YOUTUBE, null);
        findPage();
        // The new controller starts with no cached duration, so 120 counts.
        pageScript().onDurationGet(120);
        assertEquals(120000, player.getDuration());
    }

    @Test
    public void positionGainsASecondAtTheStartAndTheKnownEnd() {
        // With no duration known yet, 30 s reads as 30000 ms.
        pageScript().onPositionGet(30);
        assertEquals(30000, player.getPlayPostion());
        pageScript().onDurationGet(90);
        assertEquals(30000, player.getPlayPostion());
        // Position 0 reads as 1000 ms, and a position equal to the known 90 s duration reads as
        // 91000, one second past it.
        pageScript().onPositionGet(0);
        assertEquals(1000, player.getPlayPostion());
        pageScript().onPositionGet(90);
        assertEquals(91000, player.getPlayPostion());
    }
}
