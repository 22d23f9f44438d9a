/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served; the
 * player runs inside the YouTube app's service, which is absent here). Its view is an empty frame;
 * initialize never gives a player: later on the main thread, while the fragment is not destroyed,
 * the listener gets onInitializationFailure with SERVICE_MISSING (the YouTube app is not
 * installed) or, if a test installed one, INTERNAL_ERROR (its player service cannot run here).
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                Context current = getContext();
                boolean installed = current != null && YouTubeIntents.isYouTubeInstalled(current);
                listener.onInitializationFailure(YouTubePlayerSupportFragment.this,
                        installed ? YouTubeInitializationResult.INTERNAL_ERROR : YouTubeInitializationResult.SERVICE_MISSING);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
