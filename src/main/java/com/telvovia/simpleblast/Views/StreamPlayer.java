/*
 * Wires a player layout to the shared AudioWife instance so it can stream audio from a URL. The
 * constructor stores the URL and root view, makes the view visible, and calls initView. initView
 * finds the play, pause, loading and progress views by id. It passes them, together with the
 * parsed URI, to AudioWife.getInstance().init. pause() is called right after setup. The
 * completion, play and pause listeners registered there have empty bodies.
 */
package com.telvovia.simpleblast.Views;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.telvovia.simpleblast.Helpers.AudioWife;
import com.telvovia.simpleblast.R;
import com.google.android.exoplayer2.ExoPlayer;

public class StreamPlayer {

    private ImageButton buttonPlay;
    private ImageButton buttonPause;
    private RelativeLayout mLoadingView;
    private SeekBar seekBarProgress;
    private ExoPlayer exoPlayer;
    /**
     * Together these come to 64 × 1024 × 256 = 16,777,216 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private String mStreamURL;
    private View mView;



    public StreamPlayer(View rootView, String streamURL)
    {
        mStreamURL = streamURL;
        mView = rootView;
        // The root view is made visible before initView looks up its children.
        mView.setVisibility(View.VISIBLE);
        initView();


    }



    private void initView() {
        // Each of these ids must exist under the root view, or a null view is handed to AudioWife.
        buttonPlay = mView.findViewById(R.id.play);
        buttonPause = mView.findViewById(R.id.pause);
        mLoadingView = mView.findViewById(R.id.loading);
        seekBarProgress = mView.findViewById(R.id.progress);



        AudioWife.getInstance().init(mView.getContext(), Uri.parse(mStreamURL))
                .setPlayView(buttonPlay)
                .setPauseView(buttonPause)
                .setLoadingView(mLoadingView)
                .setSeekBar(seekBarProgress);


        // Pause is called right after init, on the same shared instance.
        AudioWife.getInstance().pause();

        AudioWife.getInstance().addOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });

        AudioWife.getInstance().addOnPlayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        AudioWife.getInstance().addOnPauseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });




    }

    public void releasePlayer()
    {

    }

}
