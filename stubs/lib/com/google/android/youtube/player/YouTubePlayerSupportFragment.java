// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (a renderer, not
// served here): a support fragment holding a YouTubePlayerView. initialize reports success once
// the view exists.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayerView playerView;
    private YouTubePlayer.OnInitializedListener pendingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        playerView = new YouTubePlayerView(getActivity());
        if (pendingListener != null) {
            playerView.initialize(this, pendingListener);
            pendingListener = null;
        }
        return playerView;
    }

    @Override
    public void onDestroyView() {
        playerView = null;
        super.onDestroyView();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Never fails and ignores the key; before onCreateView only the last listener is kept.
        if (playerView != null) {
            playerView.initialize(this, listener);
        } else {
            pendingListener = listener;
        }
    }
}
