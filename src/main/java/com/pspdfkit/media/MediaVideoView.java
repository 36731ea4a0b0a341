package com.pspdfkit.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pspdfkit.R;

/**
 * A video view that plays media content with playback controls.
 */
public class MediaVideoView extends VideoView implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaViewController {

    MediaViewListener viewListener;

    private MediaController mediaController;
    MediaLinkUtils.VideoSettings videoSettings;

    public MediaVideoView(Context context) {
        super(context);
        init(context);
    }

    public MediaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        // The video surface is placed above the window so it is not hidden behind other content.
        setZOrderOnTop(true);

        mediaController = new MediaController(context);
        setMediaController(mediaController);
    }

    /**
     * The prepared and error callbacks are registered only here. Without this call, onPrepared
     * never runs, so there is no offset seek and no autoplay.
     */
    public void setMediaViewListener(MediaViewListener mediaViewListener) {
        this.viewListener = mediaViewListener;
        this.setOnPreparedListener(this);
        this.setOnErrorListener(this);
    }

    /**
     * Starts playing the video.
     *
     * @param options   A string of options to modify playback behaviour.
     * @param mediaSrc The source path of the video.
     */
    @Override
    public void start(String options, @NonNull String mediaSrc) {
        if (mediaSrc.startsWith("localhost/")) {
            mediaSrc = "content://com.pspdfkit.media/" + mediaSrc.replace("localhost/", "");
        }

        // Options are parsed before the path is set. An exception from either call is reported
        // to the listener as a content error and is not rethrown.
        try {
            this.videoSettings = MediaLinkUtils.getVideoSettingsFromOptions(options);
            this.setVideoPath(mediaSrc);
        } catch (Exception ex) {
            if (viewListener != null) viewListener.onContentError();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Limit the width to the maximum media view width.
        int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.pspdf__media_view_max_width);
        // Only the width is capped. The measured height is kept as it is.
        if (this.getMeasuredWidth() > maxWidth) {
            setMeasuredDimension(maxWidth, getMeasuredHeight());
        }
    }

    /**
     * Stops playback and resets the video/control view.
     */
    @Override
    public void close() {
        stopPlayback();
        // The controller is detached after playback stops.
        setMediaController(null);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled by the listener. Without a listener, false
        // leaves the error to VideoView's default handling.
        if (viewListener != null) {
            viewListener.onContentError();
            return true;
        }

        return false;
    }

    /**
     * The offset is in seconds, so offset 5 seeks to 5000 ms, and a 3000 ms video seeks to 3000.
     * Playback starts only after the seek completes and only when autoplay is set.
     */
    @Override
    public void onPrepared(@NonNull MediaPlayer mp) {
        if (viewListener != null) viewListener.onContentReady();

        // Use a black background behind the video.
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pspdf__color_black));

        mediaController.show();

        // Seek to the configured offset (in seconds), capped at the video duration.
        mp.seekTo(Math.min(mp.getDuration(), videoSettings.offset * 1000));

        // Start playback once seeking has completed, if autoplay is enabled.
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mp.setOnSeekCompleteListener(null);
                // This is VideoView's no-argument start, not the two-argument start of this class.
                if (videoSettings.autoplay) start();
            }
        });
    }
}
