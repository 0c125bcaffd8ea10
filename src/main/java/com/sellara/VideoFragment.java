/*
 * Plays one video inside a fragment built on VideoBaseFragment. newInstance stores the movie URI,
 * the chapters URI and two test flags in the arguments bundle under fixed keys. onCreate reads
 * them back under the same keys into the base class fields, so the keys must stay identical in
 * both places. onCreateView inflates the layout and hands it to initPlayer, and once the base
 * class calls readyToPlay, playback starts with the stored URIs.
 */
package com.sellara;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.zalvomex.android.playerpack.reference.player.VideoBaseFragment;
import com.sellara.XXXXXXXXXX.R;

import java.io.File;

public class VideoFragment extends VideoBaseFragment {

    private static final String TAG = "VIDEO_FRAGMENT";

    /**
     * Use this instead of the constructor so that the values travel in the arguments bundle, which
     * the framework keeps when it re-creates the fragment.
     */
    public static VideoFragment newInstance(String uri, String chaptersUri, boolean isTestRunning, boolean isRobotiumRunning) {
        Bundle args = new Bundle();
        args.putString("com.zalvomex.android.playerpack.reference.player.ui.movie_url", uri);
        args.putString("com.zalvomex.android.playerpack.reference.player.ui.chapters_url", chaptersUri);
        args.putBoolean("com.zalvomex.android.playerpack.reference.player.ui.test_running", isTestRunning);
        args.putBoolean("com.zalvomex.android.playerpack.reference.player.ui.robotium_running", isRobotiumRunning);

        VideoFragment fragment = new VideoFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video, parent, false);
        initPlayer(v);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUri = getArguments().getString("com.zalvomex.android.playerpack.reference.player.ui.movie_url");
        mChaptersUri = getArguments().getString("com.zalvomex.android.playerpack.reference.player.ui.chapters_url");
        mIsTestRunning = getArguments().getBoolean("com.zalvomex.android.playerpack.reference.player.ui.test_running");
        mIsRobotiumRunning = getArguments()
                .getBoolean("com.zalvomex.android.playerpack.reference.player.ui.robotium_running");
        // A marker file on external storage also switches on Robotium mode
        if (!mIsRobotiumRunning
                && new File(Environment.getExternalStorageDirectory(), File.separatorChar + "roboP3.txt").exists()) {
            mIsRobotiumRunning = true;
        }
    }

    @Override
    protected SurfaceView getSurfaceView(View container) {
        // Looks the surface up inside the inflated fragment_video view that the base class passes
        // in.
        return (SurfaceView) container.findViewById(R.id.surfaceView);
    }

    @Override
    protected boolean needController() {
        return true;
    }

    @Override
    protected void readyToPlay() {
        Log.d(TAG, "Is Ready To Play!");
        // Passes the URIs captured in onCreate, with 0 as the third argument.
        startPlayback(mUri, mChaptersUri, 0);
    }
}
