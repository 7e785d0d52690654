/*
 * Sets up playback the way the app does: a fresh VideoConfig, then initController, attachTo and
 * openMediaPlayer in that order, with onDestroy destroying the player. The id comes from the
 * Intent extra. Without that extra, getStringExtra gives null and the VideoInfo constructor
 * throws, because Kotlin checks its non-null id parameter.
 */
package com.tencent.wegame.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.wegame.video.common.VideoConfig;
import com.tencent.wegame.videoplayer.common.player.VideoInfo;
import com.tencent.wegame.videoplayer.common.player.VideoType;

/** The app's part: plays the YouTube video whose id the Intent carries in a full-screen layout. */
public class ExamplePlayerActivity extends Activity {
    public static final String EXTRA_VIDEO_ID = "video_id";

    YoutubeVideoPlayer player;
    FrameLayout videoLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoLayout = new FrameLayout(this);
        setContentView(videoLayout);

        VideoInfo videoInfo = new VideoInfo(getIntent().getStringExtra(EXTRA_VIDEO_ID), null);
        player = new YoutubeVideoPlayer(this);
        // The config goes in before initController, which builds the player's config from its
        // autoplay flag and start position.
        player.setVideoConfig(new VideoConfig());
        player.initController(this, null, videoInfo, VideoType.YOUTUBE, null);
        player.attachTo(this, videoLayout);
        player.openMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        player.destroy();
        super.onDestroy();
    }
}
