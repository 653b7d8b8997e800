package com.valreren.app.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Video;

/**
 * Activity that reproduces a single video given a Video identifier.
 *
 */
public class VideoDetailActivity extends Activity implements MediaPlayer.OnCompletionListener {

    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        String id = getIntent().getStringExtra("id");

        // The video is looked up by the "id" extra; its url is streamed directly.
        Video video = (Video) valrerenContext.getDatabaseManager().getVideoRepository().findOneById(id);

        VideoView vid = (VideoView) findViewById(R.id.video);

        Uri vidUri = Uri.parse(video.url);

        //Initialization of the widget to reproduce the video
        vid.setVideoURI(vidUri);
        vid.setOnCompletionListener(this);
        // Adds on-screen playback controls. Playback starts as soon as the view is created.
        vid.setMediaController(new MediaController(this));
        vid.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        //When the reproduction of the video has finished, we automatically go back to the
        //previous activity
        finish();
    }
}
