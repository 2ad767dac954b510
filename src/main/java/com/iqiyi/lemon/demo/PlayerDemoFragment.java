/*
 * A demo screen that plays video in two ways: through a VideoPlayer it creates on demand, and
 * through an embedded VideoPlayView that starts on a fixed local file. The launching URI's query
 * picks the source: tvid, url or filepath. It also picks the category, System for a file and Qiyi
 * otherwise. Buttons drive the VideoPlayer: initialize the service, create and prepare a player,
 * pause, resume, step forward and stop. Lifecycle callbacks detach and reattach a Surface built
 * from the TextureView, and sleep or wake both players. All posted work runs on one main-looper
 * Handler that is shared with the player callbacks.
 */
package com.iqiyi.lemon.demo;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.NotifiableFragmentPagerAdapter;
import com.iqiyi.lemon.common.widget.VideoPlayView;
import com.iqiyi.lemon.service.player.QiyiVideoPlayer;
import com.iqiyi.lemon.service.player.SystemVideoPlayer;
import com.iqiyi.lemon.service.player.VideoPlayController;
import com.iqiyi.lemon.service.player.VideoPlayer;
import com.iqiyi.lemon.service.player.VideoPlayerService;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.Map;

public class PlayerDemoFragment extends BaseFragment implements NotifiableFragmentPagerAdapter.OnPageSelectedListener {

    public static final String PARAM_KEY_TVID = "tvid";
    public static final String PARAM_KEY_URL = "url";
    public static final String PARAM_KEY_FILE_PATH = "filepath";

    /**
     * Set by onStarted and cleared by onStopped of the current player; DurationRunnable keeps
     * rescheduling itself only while this is true.
     */
    private boolean isPlaying;

    private Handler handler;

    private TextureView textureView;

    private VideoPlayer videoPlayer;

    /**
     * The single Surface this fragment owns; getSurface releases it before replacing it, and the
     * stop teardown releases and nulls it.
     */
    private Surface surface;

    private String tvId;

    private String url;

    private String filePath;

    private VideoPlayerService.Category category;

    private VideoPlayView videoPlayView;

    public PlayerDemoFragment() {
        isPlaying = false;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        tvId = null;
        url = null;

        // The parameters are checked in a fixed order, so only one source is taken: tvid wins over
        // url, and url wins over filepath. The url and filepath values are URI-decoded, but tvid
        // is used as parsed.
        Uri uri = getUri();
        String query = uri.getQuery();
        Map<String, String> paramMap = StringUtil.parseQuery(query);
        if (paramMap.containsKey(PARAM_KEY_TVID)) {
            tvId = paramMap.get(PARAM_KEY_TVID);
        } else if (paramMap.containsKey(PARAM_KEY_URL)) {
            url = Uri.decode(paramMap.get(PARAM_KEY_URL));
        } else if (paramMap.containsKey(PARAM_KEY_FILE_PATH)) {
            filePath = Uri.decode(paramMap.get(PARAM_KEY_FILE_PATH));
        }

        QiyiLog.d(tag(), "initView : " + tvId + ", " + url);

        // A non-empty filePath selects the System player, and every other case falls back to Qiyi,
        // including a URI with no known parameter.
        if (!StringUtil.isEmpty(filePath)) {
            category = VideoPlayerService.Category.System;
        } else {
            category = VideoPlayerService.Category.Qiyi;
        }

        QiyiLog.d(tag(), "initView : " + category);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("PlayerDemo");
            if (!StringUtil.isEmpty(tvId)) {
                sb.append("_tvId");
            } else if (!StringUtil.isEmpty(url)) {
                sb.append("_url");
            }

            actionBar.setTitle(sb.toString());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.back);
        }

        // Bound to the main looper, so runnables posted from player callbacks touch views and the
        // player on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        Button btnPlayerService = rootView.findViewById(R.id.player_demo_btn_player_service);
        btnPlayerService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                demoPlayerService();
            }

        });

        Button btnPlayer = rootView.findViewById(R.id.player_demo_btn_player);
        btnPlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                demoPlayer();
            }

        });

        Button btnPause = rootView.findViewById(R.id.player_demo_btn_pause);
        btnPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
            }

        });

        Button btnResume = rootView.findViewById(R.id.player_demo_btn_resume);
        btnResume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoPlayer != null) {
                    videoPlayer.resume();
                }
            }

        });

        Button btnStep = rootView.findViewById(R.id.player_demo_btn_step);
        btnStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (videoPlayer != null) {
                    long duration = videoPlayer.getDuration();
                    // Jumps 5000 ms ahead and clamps to the duration, so a seek never passes the
                    // end; for example, at 58000 of 60000 the target 63000 becomes 60000.
                    long curPos = videoPlayer.getCurrentPosition() + 5 * 1000;
                    curPos = (curPos > duration ? duration : curPos);
                    videoPlayer.seekTo(curPos);
                }
            }

        });

        Button btnStop = rootView.findViewById(R.id.player_demo_btn_stop);
        btnStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (videoPlayer != null) {
                    videoPlayer.stop();
                }
            }

        });

        textureView = rootView.findViewById(R.id.player_demo_texture_view);

        videoPlayView = rootView.findViewById(R.id.player_demo_video_play_view);

        // Runs 100 ms after setup. It gives the embedded view a fixed file path and starts it,
        // independent of the URI parameters.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                VideoPlayController.VideoPlayParams params = new VideoPlayController.VideoPlayParams();

                params.filePath = "/sdcard/dcim/Camera/VID_20181016_113129.mp4";

                videoPlayView.setVideoPlayParam(params);

                videoPlayView.start();
            }

        }, 100);

    }

    @Override
    public void onResume() {
        super.onResume();

        QiyiLog.i(tag(), "onResume");

        // After a 100 ms delay, reattaches a freshly built Surface to the player before waking it,
        // then wakes the embedded view.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (videoPlayer != null) {
                    videoPlayer.setSurface(getSurface());
                    videoPlayer.wakeup();
                }
                videoPlayView.wakeup();
            }

        }, 100);
    }

    @Override
    public void onPause() {
        QiyiLog.i(tag(), "onPause");

        super.onPause();

        // Detaches the surface before sleeping, mirroring onResume, which supplies a new one.
        if (videoPlayer != null) {
            videoPlayer.setSurface(null);
            videoPlayer.sleep();
        }

        videoPlayView.sleep();
    }

    @Override
    public void onDestroy() {
        QiyiLog.i(tag(), "onDestroy");

        super.onDestroy();

        if (videoPlayer != null) {
            videoPlayer.stop();
        }

        videoPlayView.stop();
    }

    @Override
    public void onPageSelected(boolean selectedByTap) {
        // Resets the title to the bare "PlayerDemo", without the _tvId or _url suffix that
        // initView may have added.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("PlayerDemo");
            actionBar.setTitle(sb.toString());
        }
    }

    /**
     * Releases any previous Surface before wrapping the TextureView's current SurfaceTexture, so
     * repeated calls leave the fragment holding only one live Surface.
     */
    protected Surface getSurface() {
        if (surface != null) {
            surface.release();
        }

        surface = new Surface(textureView.getSurfaceTexture());
        return surface;
    }

    private void demoPlayerService() {
        // The callback may arrive off the main thread, so the result is reposted to the handler
        // before the toast is shown.
        VideoPlayerService playerService = VideoPlayerService.getInstance(category);
        playerService.initialize(new VideoPlayerService.InitializeCallback() {

            @Override
            public void onResult(final boolean succeed) {
                QiyiLog.d(tag(), "demoPlayerService : VideoPlayerService.InitializeCallback.onResult : " + succeed + ", " + category);

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(LemonApplication.getInstance(), "initPlayerService " + category + " : " + succeed, Toast.LENGTH_SHORT).show();
                    }

                });
            }

        });

    }

    private void demoPlayer() {
        // Stops the previous player before replacing it; its own onStopped then runs against its
        // captured reference, not the new one.
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        VideoPlayerService playerService = VideoPlayerService.getInstance(category);
        // Kept in a final local so every callback below acts on the player it was registered on,
        // even after videoPlayer points to a newer one.
        final VideoPlayer player = playerService.createPlayer();
        videoPlayer = player;

        QiyiLog.d(tag(), "demoPlayer : VideoPlayer.createPlayer : " + videoPlayer);

        videoPlayer.setVideoPlayerCallback(new QiyiVideoPlayer.QiyiVideoPlayerCallback() {

            @Override
            public void onPrepared() {
                QiyiLog.d(tag(), "demoPlayer : onPrepared");

                // Start is posted to the main handler, so playback begins once preparation reports
                // ready.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        player.start();
                    }

                });
            }

            @Override
            public void onStarted() {
                QiyiLog.d(tag(), "demoPlayer : onStarted");

                isPlaying = true;

                // Starts the periodic position logging; the loop ends by itself once isPlaying
                // turns false.
                handler.post(new DurationRunnable());
            }

            @Override
            public void onPaused() {
                QiyiLog.d(tag(), "demoPlayer : onPaused");

            }

            @Override
            public void onStopped() {
                QiyiLog.d(tag(), "demoPlayer : onStopped");

                // The guard stops a late stop from an old player from clearing the flag that the
                // newer current player has set.
                if (videoPlayer == player) {
                    isPlaying = false;
                }

                // Tears down 10 ms after the stop. The surface is detached, the player is
                // uninitialized, and, if it is still the current player, the Surface is released
                // and nulled so getSurface will not release it a second time.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        player.setSurface(null);
                        player.uninitialize();

                        if (videoPlayer == player && surface != null) {
                            surface.release();
                            surface = null;
                        }
                    }

                }, 10);
            }

            @Override
            public void onCompleted() {
                QiyiLog.d(tag(), "demoPlayer : onCompleted");

            }

            @Override
            public void onError(VideoPlayer.VideoError error) {
                if (error != null) {
                    QiyiLog.d(tag(), "demoPlayer : onError : " + error.getErrorCode() + ", " + error.getErrorMsg());
                }
            }

            @Override
            public void onBufferStart() {
                QiyiLog.d(tag(), "demoPlayer : onBufferStart");

            }

            @Override
            public void onBufferEnd() {
                QiyiLog.d(tag(), "demoPlayer : onBufferEnd");

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                QiyiLog.d(tag(), "demoPlayer : onVideoSizeChanged : " + width + ", " + height);
            }

            @Override
            public void onSeekCompleted() {
                QiyiLog.d(tag(), "demoPlayer : onSeekCompleted");
            }

            @Override
            public void onAdPrepared() {
                QiyiLog.d(tag(), "demoPlayer : onAdPrepared");
            }

        });

        // The order is initialize, attach the surface, then prepare; onPrepared then starts
        // playback.
        videoPlayer.initialize();

        videoPlayer.setSurface(getSurface());

        // The System path expects a SystemVideoPlayer and prepares the decoded file path, then
        // returns before the Qiyi branches.
        if (category == VideoPlayerService.Category.System) {
            SystemVideoPlayer systemPlayer = (SystemVideoPlayer) videoPlayer;
            systemPlayer.prepareFile(filePath);
            return;
        }

        // tvId takes priority over url; if both are empty, no prepare call is made and the player
        // stays initialized but idle.
        if (!StringUtil.isEmpty(tvId)) {
            QiyiVideoPlayer qiyiPlayer = (QiyiVideoPlayer) videoPlayer;
            qiyiPlayer.prepareVod(tvId, "");
        } else if (!StringUtil.isEmpty(url)) {
            QiyiVideoPlayer qiyiPlayer = (QiyiVideoPlayer) videoPlayer;
            qiyiPlayer.prepareUrl(url);
        }

    }

    // Logs duration and position every 300 ms while playing
    private class DurationRunnable implements Runnable {

        @Override
        public void run() {
            // Reads videoPlayer at each run, so it logs whichever player is current at that
            // moment.
            if (isPlaying) {
                QiyiLog.d(tag(), "demoPlayer : DurationRunnable : " + videoPlayer.getDuration() + ", " + videoPlayer.getCurrentPosition());

                handler.postDelayed(new DurationRunnable(), 300);
            }
        }

    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_player_demo;
    }

    @Override
    protected String tag() {
        return "PlayerDemoFragment";
    }

}
