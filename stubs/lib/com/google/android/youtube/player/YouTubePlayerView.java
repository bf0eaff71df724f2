// Stand-in for the YouTube Android Player API's YouTubePlayerView (a renderer, not served here): a
// frame whose text shows the video its player cued. initialize reports success on the main
// looper with that player.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final YouTubePlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView screen = new TextView(context);
        screen.setGravity(Gravity.CENTER);
        screen.setTextColor(Color.WHITE);
        screen.setBackgroundColor(Color.BLACK);
        screen.setMinHeight((int) (180 * getResources().getDisplayMetrics().density));
        screen.setText("YouTube player");
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        player = new YouTubePlayer(screen);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        initialize(this, listener);
    }

    void initialize(final YouTubePlayer.Provider provider, final YouTubePlayer.OnInitializedListener listener) {
        // Never fails and ignores the key, unlike the YouTube API. The post makes the listener run
        // after initialize returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(provider, player, false);
            }
        });
    }
}
