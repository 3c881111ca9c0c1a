/*
 * Drives one MediaPlayer, shared app-wide through getInstance, and wires play, pause, loading and
 * seek-bar views to it. Call init with a stream first and add listeners afterwards, since init
 * releases the previous player and clears every listener list. A play click on an unprepared
 * player starts async preparation and shows the loading view. onPrepared then sets the seek bar's
 * range and calls play again, which starts playback and the 500 ms seek updates. Pause and
 * completion swap the play and pause views back.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * One stream player for the app over the platform's MediaPlayer: play and pause views, a loading
 * view while the stream prepares, and a seek bar that follows the playback.
 */
public class AudioWife {

	private static AudioWife instance;

	private MediaPlayer mediaPlayer;
	private View playView, pauseView, loadingView;
	private SeekBar seekBar;
	private boolean prepared;
	/**
	 * Bound to the looper of the thread that first calls getInstance, so that must be the main
	 * thread for the view updates it posts.
	 */
	private final Handler handler = new Handler();
	private final ArrayList<View.OnClickListener> playListeners = new ArrayList<View.OnClickListener>();
	private final ArrayList<View.OnClickListener> pauseListeners = new ArrayList<View.OnClickListener>();
	private final ArrayList<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<MediaPlayer.OnCompletionListener>();

	private final Runnable seekUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && seekBar != null) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				// Reschedules only while playing, so pausing or completion ends the updates until
				// the next play posts it again.
				if (mediaPlayer.isPlaying())
					handler.postDelayed(this, 500);
			}
		}
	};

	public static AudioWife getInstance() {
		if (instance == null)
			instance = new AudioWife();
		return instance;
	}

	public AudioWife init(Context context, Uri uri) {
		// Frees any earlier player and resets prepared, so a new stream starts unprepared.
		release();
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(context, uri);
		} catch (Exception e) {
			// A failed data source is only logged; the player is still wired up.
			e.printStackTrace();
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (seekBar != null)
					seekBar.setMax(mp.getDuration());
				showLoading(false);
				// This second call to play finds prepared true, so it starts playback.
				play();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				showPlay(true);
				for (MediaPlayer.OnCompletionListener listener : completionListeners)
					listener.onCompletion(mp);
			}
		});
		return this;
	}

	public AudioWife setPlayView(View view) {
		playView = view;
		playView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
				for (View.OnClickListener listener : playListeners)
					listener.onClick(v);
			}
		});
		return this;
	}

	public AudioWife setPauseView(View view) {
		pauseView = view;
		pauseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause();
				for (View.OnClickListener listener : pauseListeners)
					listener.onClick(v);
			}
		});
		return this;
	}

	public AudioWife setLoadingView(View view) {
		loadingView = view;
		showLoading(false);
		return this;
	}

	public AudioWife setSeekBar(SeekBar bar) {
		seekBar = bar;
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// Only user drags seek, and only once prepared; the updater's setProgress calls
				// arrive with fromUser false and are ignored.
				if (fromUser && prepared)
					mediaPlayer.seekTo(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		return this;
	}

	private void play() {
		// Before preparation a click only starts async preparation; playback begins from
		// onPrepared.
		if (!prepared) {
			showLoading(true);
			mediaPlayer.prepareAsync();
			return;
		}
		mediaPlayer.start();
		showPlay(false);
		handler.post(seekUpdater);
	}

	public void pause() {
		// Unprepared or already paused players are left alone, but the views still switch to play.
		if (prepared && mediaPlayer.isPlaying())
			mediaPlayer.pause();
		showPlay(true);
	}

	public AudioWife addOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListeners.add(listener);
		return this;
	}

	public AudioWife addOnPlayClickListener(View.OnClickListener listener) {
		playListeners.add(listener);
		return this;
	}

	public AudioWife addOnPauseClickListener(View.OnClickListener listener) {
		pauseListeners.add(listener);
		return this;
	}

	private void showPlay(boolean show) {
		if (playView != null)
			playView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (pauseView != null)
			pauseView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	private void showLoading(boolean show) {
		if (loadingView != null)
			loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void release() {
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = null;
		prepared = false;
		playListeners.clear();
		pauseListeners.clear();
		completionListeners.clear();
	}
}
