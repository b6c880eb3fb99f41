package com.welvozo.nas;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welvozo.util.MusicItem;
import com.welvozo.util.NowPlayingState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The phone player's queue rules (MusicService): the next track in order, at the end of the queue
 * with repeat off, all and one, in shuffle; and the player binder's commands reaching the service
 * under their names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class MusicQueueRulesTest {
	MusicService service;

	@Before
	public void queueFourSongs() {
		service = Robolectric.buildService(MusicService.class).create().get();
		// a start without an intent only makes the player
		service.onStartCommand(null, 0, 1);
		List<MusicItem> songs = new ArrayList<MusicItem>();
		for (int i = 0; i < 4; i++)
			songs.add(new MusicItem("http://127.0.0.1:9/song" + i + ".mp3", "", "Song " + i, "Album", "Artist", "3", false, false));
		service.setPlaylist(songs);
		WelvoZoService.playMode = 0;
		WelvoZoService.repeatMode = 0;
		MusicService.shuffleMode = false;
	}

	int nextAfter(int index) {
		NowPlayingState.getInstance().setIndex(index);
		return service.getNextIndex();
	}

	@Test
	public void nextTrackInOrderAndAtTheEnd() {
		assertEquals(1, nextAfter(0));
		assertEquals(3, nextAfter(2));
		assertEquals("repeat off ends the queue", -1, nextAfter(3));
		WelvoZoService.repeatMode = 1;
		assertEquals("repeat all wraps", 0, nextAfter(3));
		WelvoZoService.repeatMode = 2;
		assertEquals("repeat one is left to the looping player", -1, nextAfter(3));
	}

	@Test
	public void shufflePlaysTheRestOnceThenEnds() {
		NowPlayingState.getInstance().setIndex(0);
		// switching shuffle on queues the first shuffled track at once
		service.setPlayMode(1);
		Set<Integer> order = new HashSet<Integer>();
		order.add(MusicService.nextPlayIndex);
		service.playedIndices.add(MusicService.nextPlayIndex);
		for (int i = 0; i < 2; i++) {
			int next = nextAfter(0);
			order.add(next);
			service.playedIndices.add(next);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), order);
		service.playedIndices.add(0);
		assertEquals(-1, nextAfter(0));
	}

	@Test
	public void binderCommandsReachTheServiceByName() throws Exception {
		IMusicPlayerService player = MusicPlayServiceStub.asInterface(service.onBind(new Intent()));
		player.setRepeatMode(1);
		assertEquals(1, player.getRepeatMode());
		player.setShuffleMode(1);
		assertEquals(1, player.getShuffleMode());
		assertEquals(1, service.getPlayMode());
		player.removeItem(0);
		assertEquals(3, player.getPlaylist().size());
		assertEquals("Song 1", ((MusicItem) player.getPlaylist().get(0)).getTitle());
	}
}
