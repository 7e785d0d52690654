/*
 * Drives YouTubeWebPlayer through two helpers: PageView records the scripts, page data and
 * interfaces the player hands the browser view, and Adapter supplies command names, script
 * arguments and bridge objects. Each test wires both in, runs setup and reads back what the player
 * produced. The main looper's paused clock decides when queued scripts fire. A recorder on the
 * static dispatcher collects event types, and the later tests fix the script format, the flush
 * timing, position polling and release.
 */
package com.tencent.gameplayer.ghavplayer.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.player.core.api.event.PlayerEventDispatcher;
import media.player.core.api.event.PlayerEventListener;
import media.player.core.api.event.PlayerEventType;
import media.player.core.api.model.PlayState;
import media.player.core.api.model.PlayerConfig;
import media.player.core.api.model.YouTubePlayerConfig;

/** A caller drives YouTubeWebPlayer with its own adapter and web view. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeWebPlayerTest {

    /** The caller's web view; here the test plays the page and keeps what the player asks of it. */
    static class PageView extends YouTubeWebPlayer.PlayerWebView {
        /**
         * Kept in evaluation order; tests compare whole lists, so both order and count matter.
         */
        final List<String> scripts = new ArrayList<>();
        /**
         * Keyed by interface name and matched against the adapter's extra params.
         */
        final Map<String, Object> jsInterfaces = new HashMap<>();
        String url;
        String data;
        boolean destroyed;

        PageView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            this.url = url;
        }

        @Override
        public void loadData(String data, String mime, String encoding) {
            this.data = data;
        }

        @Override
        public void addJsInterface(Object object, String name) {
            jsInterfaces.put(name, object);
        }

        @Override
        public void destroy() {
            destroyed = true;
        }

        @Override
        public void evaluateScript(String script, Map<String, String> extra_header) {
            // Records the script instead of running it, so the script text is the only effect a
            // test can see.
            scripts.add(script);
        }

        @Override
        public View getWebView() {
            return this;
        }
    }

    /** The caller's adapter: the embedded page for video "vid42". */
    static class Adapter implements YouTubeWebPlayer.PlayerAdapter {
        final YouTubeWebPlayer.PlayerCommands commands = new YouTubeWebPlayer.PlayerCommands();
        ArrayList<String> loopArgs = new ArrayList<>(Arrays.asList("'all'"));
        /**
         * Compared by identity: setup must register this exact object.
         */
        final Object bridge = new Object();

        Adapter() {
            commands.playCommand = "play";
            commands.pauseCommand = "pause";
            commands.stopCommand = "stop";
            commands.seekCommand = "seekTo";
            commands.loopCommand = "loop";
            commands.muteCommand = "mute";
            commands.sizeCommand = "resize";
        }

        @Override
        public String getSourceUrl() {
            return "";
        }

        @Override
        public YouTubeWebPlayer.PlayerCommands getPlayerData() {
            return commands;
        }

        @Override
        public ArrayList<String> getScriptArgs(String script) {
            // Null for every other command, which is then sent with empty parentheses, as in
            // window.pause().
            return "loop".equals(script) ? loopArgs : null;
        }

        @Override
        public String getVideoId() {
            return "vid42";
        }

        @Override
        public HashMap<String, Object> getExtraParams() {
            // Each entry becomes a JS interface under its key.
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("bridge", bridge);
            return extra;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final YouTubeWebPlayer player = new YouTubeWebPlayer(context);
    private final PageView pageView = new PageView(context);
    private final Adapter adapter = new Adapter();
    private final List<PlayerEventType> events = new ArrayList<>();
    private final PlayerEventListener recorder = (type, params) -> events.add(type);

    @Before
    public void register() {
        // The dispatcher is static, so without the matching unregister the recorder would outlive
        // this test and keep collecting.
        PlayerEventDispatcher.register(recorder);
    }

    @After
    public void unregister() {
        PlayerEventDispatcher.unregister(recorder);
    }

    private void setUp() {
        setUp(null);
    }

    private void setUp(PlayerConfig config) {
        // View and adapter go in first, since setup loads the page into the view from the
        // adapter's id and extras.
        player.setWebView(pageView);
        player.setPlayerAdapter(adapter);
        player.setup(context, config);
    }

    private void idle(long millis) {
        // Advances the paused looper's clock by millis and runs only the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays the player out twice at the display's size. */
    private void layOutOnDisplay() {
        player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // At mdpi one dp is one pixel, so the qualifiers' dp sizes are the pixel sizes used here.
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        // Two passes, so params the player sets on itself during one pass are measured and laid
        // out in the next.
        for (int pass = 0; pass < 2; pass++) {
            player.requestLayout();
            player.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            player.layout(0, 0, display.widthPixels, display.heightPixels);
        }
    }

    @Test
    public void setupWithoutPageAddressLoadsTheEmbeddedPage() {
        // With no config, the page goes to loadData as inline HTML that embeds the adapter's
        // vid42, and loadUrl is never called.
        setUp();
        assertTrue(pageView.data.contains("src=\"https://www.youtube.com/embed/vid42\""));
        assertNull(pageView.url);
        assertSame(pageView, player.getChildAt(0));
        assertSame(adapter.bridge, pageView.jsInterfaces.get("bridge"));
    }

    @Test
    public void scriptsWaitForThePageOnceEach() {
        setUp();
        // Before flushPendingScripts, commands are queued, and the repeated play collapses into
        // the first one.
        player.play();
        player.play();
        player.pause();
        // Flushing runs the queue 500 ms later: nothing has run at 499 ms, and both scripts run in
        // first-seen order at 500 ms.
        player.flushPendingScripts();
        idle(499);
        assertEquals(Arrays.asList(), pageView.scripts);
        idle(1);
        assertEquals(Arrays.asList("javascript:window.play()", "javascript:window.pause()"), pageView.scripts);
    }

    @Test
    public void loopSendsTheFlagAfterTheAdaptersArguments() {
        setUp();
        player.flushPendingScripts();
        // Already flushed, so each call is evaluated at once: the adapter's 'all' comes first,
        // then 1 for true or 0 for false.
        player.setLoopback(true);
        player.setLoopback(false);
        assertEquals(Arrays.asList("javascript:window.loop('all',1)", "javascript:window.loop('all',0)"),
                pageView.scripts);
    }

    @Test
    @Config(qualifiers = "w1080dp-h2340dp-port-mdpi")
    public void portraitRotatesA16By9Box() {
        setUp();
        layOutOnDisplay();
        // A 16:9 box whose short side fills the 1080-pixel screen width: 1080 * 16 / 9 = 1920.
        assertEquals(1920, player.getLayoutParams().width);
        assertEquals(1080, player.getLayoutParams().height);
        assertEquals(90f, player.getRotation(), 0f);
        // These offsets center the box on the 1080 x 2340 screen: (1080 - 1920) / 2 = -420 and
        // (2340 - 1080) / 2 = 630.
        assertEquals(-420f, player.getTranslationX(), 0f);
        assertEquals(630f, player.getTranslationY(), 0f);
    }

    @Test
    @Config(qualifiers = "w2340dp-h1080dp-land-mdpi")
    public void landscapeAsksThePageToResize() {
        setUp();
        // Flushed first, so the resize script runs at once instead of being queued.
        player.flushPendingScripts();
        layOutOnDisplay();
        // One resize across both layout passes, and a landscape screen is not rotated.
        assertEquals(Arrays.asList("javascript:window.resize()"), pageView.scripts);
        assertEquals(0f, player.getRotation(), 0f);
    }

    @Test
    public void takesOnlyYouTubeConfigs() {
        YouTubePlayerConfig config = new YouTubePlayerConfig();
        config.videoId = "cfg7";
        setUp(config);
        assertSame(config, player.getPlayerConfig());
        assertTrue(pageView.data.contains("src=\"https://www.youtube.com/embed/cfg7\""));

        // A plain PlayerConfig is ignored and the earlier config stays; another
        // YouTubePlayerConfig replaces it.
        player.setPlayerConfig(new PlayerConfig());
        assertSame(config, player.getPlayerConfig());
        YouTubePlayerConfig next = new YouTubePlayerConfig();
        player.setPlayerConfig(next);
        assertSame(next, player.getPlayerConfig());
    }

    // The rules beneath those calls.

    @Test
    public void scriptText() {
        // An empty command name sends an empty script, and an empty argument list leaves only the
        // flag, with no comma.
        adapter.commands.stopCommand = "";
        adapter.loopArgs = new ArrayList<>();
        setUp();
        player.flushPendingScripts();
        player.pause();
        player.setLoopback(true);
        player.stop();
        assertEquals(Arrays.asList("javascript:window.pause()", "javascript:window.loop(1)", ""), pageView.scripts);
    }

    @Test
    public void scriptsInTheFlushDelayRunAheadOfTheQueue() {
        setUp();
        // play is queued. After the flush, pause reaches the page at once while play waits out the
        // 500 ms delay, so the page sees pause first.
        player.play();
        player.flushPendingScripts();
        player.pause();
        assertEquals(Arrays.asList("javascript:window.pause()"), pageView.scripts);
        idle(500);
        assertEquals(Arrays.asList("javascript:window.pause()", "javascript:window.play()"), pageView.scripts);
    }

    @Test
    public void positionIsPolledByOneLoopUntilRelease() {
        adapter.commands.positionCommand = "position";
        setUp();
        player.flushPendingScripts();
        player.getCurrentPosition();
        // Two calls still make one loop: it polls three times in 5000 ms, and a second loop would
        // double that count.
        player.getCurrentPosition();
        idle(5000);
        assertEquals(Collections.nCopies(3, "javascript:window.position()"), pageView.scripts);
        player.release();
        // ZERO means the main looper has nothing scheduled, so release ended the loop.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void releaseLeavesCommandsAsNoOps() {
        setUp();
        player.flushPendingScripts();
        player.release();
        assertTrue(pageView.destroyed);

        // After release, commands are dropped: no script, no event, and the state reads stopped.
        player.play();
        player.seekTo(30);
        player.setOutputMute(true);
        player.setLoopback(true);
        assertEquals(Arrays.asList(), pageView.scripts);
        // The list has been empty since registration, so setup, flush and release dispatched
        // nothing either.
        assertEquals(Arrays.asList(), events);
        assertEquals(PlayState.PLAYSTATE_STOP, player.getPlayState());
    }
}
