/*
 * Builds a frame holding a video view and a progress bar, both centred, then reads the media link
 * from the launching intent, splits it into options and path and starts playback. The activity
 * listens to the video view: when content is ready the progress bar is hidden, an error finishes
 * the activity, and destroying the activity closes the video view.
 */
package com.pspdfkit.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pspdfkit.media.MediaLinkUtils;
import com.pspdfkit.media.MediaVideoView;
import com.pspdfkit.media.MediaViewListener;

/**
 * Plays the video of a media link, given as the "PSPDFKit.URI" extra, with a progress bar until
 * it is ready; closes when it cannot be played.
 */
public class PSPDFMediaDialog extends Activity implements MediaViewListener {
    private static final String EXTRA_URI = "PSPDFKit.URI";

    private MediaVideoView videoView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new MediaVideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar = new ProgressBar(this);
        root.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // With no link extra the activity finishes at once, before any listener is set or playback
        // starts.
        String link = getIntent().getStringExtra(EXTRA_URI);
        if (link == null) {
            finish();
            return;
        }
        // Index 0 of the split result goes to start as the options and index 1 as the path.
        String[] optionsAndPath = MediaLinkUtils.extractOptionsAndPath(link);
        // The listener is set before start, so any callback that start raises reaches this
        // activity.
        videoView.setMediaViewListener(this);
        videoView.start(optionsAndPath[0], optionsAndPath[1]);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that comes before onCreate has created the video view.
        if (videoView != null) {
            videoView.close();
        }
        super.onDestroy();
    }

    @Override
    public void onContentReady() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onContentError() {
        finish();
    }
}
