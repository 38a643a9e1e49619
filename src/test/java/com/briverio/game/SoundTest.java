/*
 * Tests both sound back ends through their static methods, after a GameActivity has built the
 * sound map. SoundSystem decides that a one-shot sound has ended from clock time against its
 * duration, so the tests move Robolectric's clock by hand. SoundSystem_AT reads PCM WAV files that
 * the test writes, and takes length, state and position from AudioTrack's playback head.
 */
package com.briverio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.briverio.sog.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

/** SoundPool sounds (SoundSystem) and AudioTrack sounds (SoundSystem_AT). */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	@Before
	public void setUp() {
		Host.reset();
		Host.startGame();
		// Robolectric's clock starts at 100 ms; a device's is far past any sound's length.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	/** 16-bit stereo PCM at 44100 Hz, 4 bytes a frame, e.g. 4410 frames are 0.1 s. */
	private static byte[] wav(String signature, boolean chunkBeforeData, int frames) {
		// The header is 44 bytes, or 56 with a 12-byte LIST chunk between fmt and data. fmt gives
		// PCM format 1, 2 channels, 44100 Hz, byte rate 176400 = 44100 × 4, block align 4 and 16
		// bits.
		ByteBuffer b = ByteBuffer.allocate((chunkBeforeData ? 56 : 44) + 4 * frames).order(ByteOrder.LITTLE_ENDIAN);
		b.put(signature.getBytes()).putInt(36 + 4 * frames).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 2).putInt(44100).putInt(176400).putShort((short) 4).putShort((short) 16);
		if (chunkBeforeData)
			b.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
		b.put("data".getBytes()).putInt(4 * frames).put(new byte[4 * frames]);
		return b.array();
	}

	@Test
	public void soundPoolSlotsPlayPauseStopAndEnd() {
		// Ids are handed out from 0 up. LoadWavFile gives the newest index, current_snd - 1, or -1
		// for a name not in the sound map.
		assertEquals(0, SoundSystem.RequestSndId());
		assertEquals(1, SoundSystem.RequestSndId());
		int buffer = SoundSystem.LoadWavFile("silence.wav");
		assertEquals(SoundSystem.current_snd - 1, buffer);
		assertEquals(-1, SoundSystem.LoadWavFile("missing.wav"));

		SoundSystem.SetBuffIdForSndId(0, buffer);
		SoundSystem.Play(0);
		assertTrue(shadowOf(SoundSystem.sndPool).wasResourcePlayed(R.raw.silence));
		// GetPlayBackState answers 3 while playing, 2 when paused and 1 when stopped.
		assertEquals(3, SoundSystem.GetPlayBackState(0));
		SoundSystem.Pause(0);
		assertFalse(SoundSystem.IsPlaying(0));
		assertEquals(2, SoundSystem.GetPlayBackState(0));
		SoundSystem.Play(0);
		assertEquals(3, SoundSystem.GetPlayBackState(0));
		SoundSystem.Stop(0);
		assertEquals(1, SoundSystem.GetPlayBackState(0));

		// a one-shot sound ends after its 100 ms, a looped one goes on
		SoundSystem.Play(0);
		SoundSystem.SetBuffIdForSndId(1, buffer);
		// SetLoop takes the slot id, as Play does, not the buffer.
		SoundSystem.SetLoop(1);
		SoundSystem.Play(1);
		ShadowSystemClock.advanceBy(Duration.ofMillis(101));
		assertEquals(1, SoundSystem.GetPlayBackState(0));
		assertEquals(3, SoundSystem.GetPlayBackState(1));

		SoundSystem.ReleaseSndId(0);
		// A released id is handed out again before a new one.
		assertEquals(0, SoundSystem.RequestSndId());
	}

	@Test
	public void audioTrackLoadsPcmWavAndPlays() throws Exception {
		// SoundSystem_AT's loader finds files here by bare name. Both files are deleted in finally
		// so no other test sees them.
		File dir = new File("/data/data/com.briverio.sog/assets/data");
		dir.mkdirs();
		File good = new File(dir, "test_ok.wav"), bad = new File(dir, "test_bad.wav");
		try {
			Files.write(good.toPath(), wav("RIFF", false, 4410));
			int idx = SoundSystem_AT.LoadWavFile(good.getName());
			assertEquals(SoundSystem_AT.current_snd - 1, idx);
			// 4410 frames give a length of 4410, and 4410 / 44100 = 0.1 s in entry_length.
			assertEquals(4410, SoundSystem_AT.GetPlaybackLength(idx));
			assertEquals(0.1f, SoundSystem_AT.entry_length[idx], 1e-6);
			// Both are rejected with -1: one has a LIST chunk before data, the other a RIFX
			// signature.
			Files.write(bad.toPath(), wav("RIFF", true, 4410));
			assertEquals(-1, SoundSystem_AT.LoadWavFile(bad.getName()));
			Files.write(bad.toPath(), wav("RIFX", false, 4410));
			assertEquals(-1, SoundSystem_AT.LoadWavFile(bad.getName()));

			SoundSystem_AT.SetLoop(idx);
			SoundSystem_AT.Play(idx);
			// the head moved since the last poll: playing; it stood still: stopped
			assertEquals(3, SoundSystem_AT.GetPlayBackState(idx));
			assertEquals(1, SoundSystem_AT.GetPlayBackState(idx));
			// played again, it is measured from its new start
			SoundSystem_AT.Play(idx);
			assertEquals(3, SoundSystem_AT.GetPlayBackState(idx));

			// Robolectric's head stands at the frames written: a file cut after 1 s of its 2 s
			// puts it halfway, at 1 s
			byte[] cut = wav("RIFF", false, 44100);
			// Offset 40 is the data size field: 12 bytes of RIFF header and 24 of fmt chunk, then
			// the 4-byte data id. 4 × 88200 claims 2 s, though only 1 s is written.
			ByteBuffer.wrap(cut).order(ByteOrder.LITTLE_ENDIAN).putInt(40, 4 * 88200);
			Files.write(good.toPath(), cut);
			assertEquals(1, SoundSystem_AT.GetPlaybackPosition(SoundSystem_AT.LoadWavFile(good.getName())));
		} finally {
			good.delete();
			bad.delete();
		}
	}
}
