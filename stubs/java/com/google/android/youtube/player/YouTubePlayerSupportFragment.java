// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: initialization
// succeeds on the main thread, and the fragment's view shows the video that is cued.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider, YouTubePlayer {

    private TextView videoView;
    private String videoId;

    @Override
    public void initialize(String developerKey, OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationSuccess(this, this, false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new TextView(inflater.getContext());
        videoView.setGravity(Gravity.CENTER);
        show();
        return videoView;
    }

    @Override
    public void onDestroyView() {
        videoView = null;
        super.onDestroyView();
    }

    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        show();
    }

    private void show() {
        if (videoView != null && videoId != null) {
            videoView.setText("YouTube " + videoId);
        }
    }
}
