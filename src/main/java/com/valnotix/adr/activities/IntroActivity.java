/*
 * Shows the intro screen: a looping video from the app's raw resources, plus registration and
 * login buttons that both open LoginActivity. The two intents differ only in the "index" extra,
 * which is 1 for registration and 0 for login, and both add FLAG_ACTIVITY_NO_HISTORY. buildView
 * runs from onCreate and again from every onResume, so the video restarts and the listeners are
 * set again each time the screen returns to the foreground.
 */
package com.valnotix.adr.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.valnotix.adr.R;

public class IntroActivity extends FragmentActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_intro);



        buildView();
    }

    public void buildView(){
        // VideoView
        final VideoView videoView = (VideoView) findViewById(R.id.login_video);
        // The android.resource URI is built from a fixed package segment and the raw resource ID,
        // so it resolves only while that segment names the installed package.
        String uriPath = "android.resource://com.valnotix.appdataroom/"+R.raw.intro;
        Uri uri = Uri.parse(uriPath);

        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
        // The listener is attached after start(); looping is switched on once the player reports
        // it is prepared, so playback wraps around at the end.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mp.setLooping(true);
            }
        });

        //registration button
        Button login_registeration = (Button) findViewById(R.id.login_registration);
        // The null and GONE checks let a layout omit or hide the button without a crash.
        if (login_registeration != null && login_registeration.getVisibility() != View.GONE ) {
            login_registeration.setText("Creat...ccount");
            login_registeration.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("index",1);
                    // With NO_HISTORY, LoginActivity leaves the back stack once the user navigates
                    // away from it.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            });
        }

        //login button
        Button login_button= (Button) findViewById(R.id.login_button);
        if(login_button != null && login_button.getVisibility() != View.GONE) {
            login_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.putExtra("index", 0);
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);

                }
            });
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The platform calls onResume right after onCreate on first launch, so buildView runs
        // twice then: once from each method.
        buildView();
    }

}
