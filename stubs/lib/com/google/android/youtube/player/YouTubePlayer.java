// Stand-in for the YouTube Android Player API's YouTubePlayer (a renderer, not served here): keeps
// the cued video id and shows it as text in its player view, which stands where the video would
// play.
package com.google.android.youtube.player;

import android.widget.TextView;

public class YouTubePlayer {

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public enum PlayerStyle {
        DEFAULT
    }

    private final TextView screen;
    private String videoId;

    YouTubePlayer(TextView screen) {
        this.screen = screen;
    }

    // The text screen has no controls, so the style and the fullscreen button change nothing.
    public void setPlayerStyle(PlayerStyle style) {
    }

    public void setShowFullscreenButton(boolean show) {
    }

    /**
     * Only records and shows the id; no thumbnail or video loads.
     */
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        screen.setText("YouTube video: " + videoId);
    }

    public String getVideoId() {
        return videoId;
    }
}
