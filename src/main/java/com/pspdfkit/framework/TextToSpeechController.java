package com.pspdfkit.framework;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Reads selected text aloud; one speech at a time. */
public final class TextToSpeechController {

    /** The speech running now, if any. */
    @Nullable public static SpeechTask speechTask;

    private TextToSpeechController() {
    }

    public static void stopSpeaking() {
        if (speechTask != null) {
            speechTask.stop();
            speechTask = null;
        }
    }

    /** Starts the engine and speaks the text once it is ready. */
    public static final class SpeechTask implements TextToSpeech.OnInitListener {
        @NonNull private final String text;
        @NonNull private final TextToSpeech engine;

        public SpeechTask(@NonNull Context context, @NonNull String text) {
            this.text = text;
            this.engine = new TextToSpeech(context.getApplicationContext(), this);
        }

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, "pspdf_speech");
            }
        }

        void stop() {
            engine.stop();
            engine.shutdown();
        }
    }
}
