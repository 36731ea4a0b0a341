/*
 * Plays a YouTube video inside an activity. onCreate reads the video link from the intent, reads
 * the API key from the manifest meta-data, and starts player initialization with this activity as
 * the listener. On success, unless playback was restored, the link is split into options and path.
 * The parsed settings are stored in the videoSettings field, and the video is then loaded or cued.
 * extractVideoIdFromUrl must run before videoSettings is read, because it is what assigns that
 * field.
 */
package com.pspdfkit.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.pspdfkit.R;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.media.MediaLinkUtils;

/**
 * Activity which plays YouTube videos through the Android YouTube API.
 */
public class PSPDFYouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    // TAG for logging.
    public static final String LOG_TAG = "PSPDFKit";

    /**
     * Intent extra key for the full video link, including any options; onCreate reads it into
     * videoUrl.
     */
    public static final String ARG_YOUTUBE_URL = "youtube_url";
    /**
     * Name of the manifest meta-data entry whose string value is passed to the player as the API
     * key.
     */
    private static final String API_KEY = "youtube_api_key";

    // ProgressBar that should only be visible until player is initialized.
    ProgressBar playerProgressBar;

    // YouTube player view.
    YouTubePlayerView playerView;

    /**
     * Assigned only by extractVideoIdFromUrl, so it stays null until the first non-restored
     * initialization success.
     */
    MediaLinkUtils.VideoSettings videoSettings;

    private String videoUrl;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pspdf__you_tube_activity);
        videoUrl = getIntent().getStringExtra(ARG_YOUTUBE_URL);

        playerProgressBar = (ProgressBar) findViewById(R.id.pspdf__youtube_progressbar);
        playerView = (YouTubePlayerView) findViewById(R.id.pspdf__youtube_player);

        // The API key is read from the application's manifest meta-data.
        try {
            // The GET_META_DATA flag is needed here, otherwise metaData is not filled in.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData == null) {
                PDFLog.logErrorNoCode(LOG_TAG, "YouTube API key not found in AndroidManifest.");
                finish();
                return;
            }
            // This is null if the entry is absent; returning here skips initialize.
            final String apiKey = ai.metaData.getString(API_KEY);
            if (apiKey == null) {
                PDFLog.logErrorNoCode(LOG_TAG, "YouTube API key not found in AndroidManifest.");
                finish();
                return;
            }
            playerView.initialize(apiKey, this);
        } catch (final PackageManager.NameNotFoundException exception) {
            PDFLog.logErrorNoCode(LOG_TAG, "YouTube API key not found in AndroidManifest.");
            // Raised when the app's own package name is not found; handled the same way as a
            // missing key.
            finish();
        }
    }

    @Override public void onInitializationSuccess(YouTubePlayer.Provider provider, @NonNull YouTubePlayer player, boolean wasRestored) {
        if (playerProgressBar != null) {
            playerProgressBar.setVisibility(View.GONE);
        }

        // wasRestored = playback was restored; don't load or cue the link again.
        if (!wasRestored) {
            // Calling this to parse start(and other) time settings from the link.
            String videoId = extractVideoIdFromUrl(videoUrl);
            // autoplay chooses loadVideo, which starts playing, over cueVideo, which waits for the
            // user. The offset is multiplied by 1000 because both calls take milliseconds, e.g.
            // offset 30 becomes 30000.
            if (videoSettings.autoplay) {
                player.loadVideo(videoId, videoSettings.offset*1000);
            } else {
                player.cueVideo(videoId, videoSettings.offset*1000);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The result argument is ignored and the activity stays open.
        Toast.makeText(getApplicationContext(), "YouTubeAPI Initialization Failed.", Toast.LENGTH_SHORT).show();
    }

    private String extractVideoIdFromUrl(@NonNull String fullVideoUrl) {
        // Index 0 holds the options text and index 1 the remaining link, as used below.
        String[] options = MediaLinkUtils.extractOptionsAndPath(fullVideoUrl);
        String videoUrl       = options[1];
        String videoSettings  = options[0];

        this.videoSettings = MediaLinkUtils.getVideoSettingsFromOptions(videoSettings);
        Uri crunchifyURI = Uri.parse(videoUrl);
        // The video ID is the "v" query parameter, e.g. watch?v=abc gives "abc"; this is null when
        // the link has no such parameter.
        String videoId = crunchifyURI.getQueryParameter("v");

        return videoId;
    }
}
