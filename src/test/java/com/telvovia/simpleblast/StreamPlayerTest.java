/*
 * Checks StreamPlayer's buttons on an inflated stream_player layout: play starts the stream and
 * swaps in the pause button, and pause pauses it and brings play back. Robolectric's media player
 * needs the data source registered with its media info, here 60000 ms long with no preparation
 * delay, before the URL can be prepared.
 */
package com.telvovia.simpleblast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.telvovia.simpleblast.Views.StreamPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class StreamPlayerTest extends AppTest {

	@Test
	public void playStartsTheStreamAndPauseStopsIt() {
		String url = backend.getUrl() + "/blast.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		View root = LayoutInflater.from(context).inflate(R.layout.stream_player, null);
		// The object is not kept; the test works only through the root's views.
		new StreamPlayer(root, url);

		root.findViewById(R.id.play).performClick();
		idle();
		// The player is read from a private field of the AudioWife instance so its shadow state
		// can be checked.
		MediaPlayer player = ReflectionHelpers.getField(com.telvovia.simpleblast.Helpers.AudioWife.getInstance(), "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(View.VISIBLE, root.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.play).getVisibility());

		root.findViewById(R.id.pause).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		assertEquals(View.VISIBLE, root.findViewById(R.id.play).getVisibility());
	}
}
