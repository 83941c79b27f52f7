/*
 * Checks the samples the renderer makes: the buffer length, a note's square wave, silence, and the
 * fade of both piano instruments. Each test builds a small MSXSong by hand and renders it at tempo
 * 1 or 7, so one duration unit is TICK or 7 * TICK samples.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class MSXSongWavGeneratorTest {

 /**
  * 22050 / 50, which is 441 samples.
  */
 static final int TICK = MSXSongWavGenerator.SAMPLES_PER_TICK;

 @Test
 public void theBufferIsAsLongAsTheLongestChannelAndCommandsTakeNoTime() {
  MSXSong song = new MSXSong();
  song.channels[0].add(new MSXNote(-3, 4));
  song.channels[0].add(new MSXNote(3, 9, 15, 2, 0));
  song.channels[1].add(new MSXNote("SFX_OPEN_HIHAT", 3));
  song.channels[2].add(new MSXNote(1));
  // The channels last 0 + 2, 3 and 1 units. The longest is 3 units at 7 ticks, so 3 * 7 * 441 =
  // 9261 samples.
  assertEquals(3 * 7 * TICK, MSXSongWavGenerator.generateBuffer(7, song).size());
 }

 @Test
 public void aNoteIsASquareWaveAtItsPeriodAndASilenceIsQuiet() {
  // The frequency is a mutable static, so it is reset here. Note 45 then has period round(111861 /
  // 440), which is 254.
  MSXNote.PSG_Master_Frequency = 111861.0;
  MSXSong song = new MSXSong();
  // A 440 Hz note held by the wave instrument, then a silence.
  song.channels[0].add(new MSXNote(3, 9, 15, 50, 0));
  song.channels[0].add(new MSXNote(10));
  List<Integer> buffer = MSXSongWavGenerator.generateBuffer(1, song);
  int noteLength = 50 * TICK;
  int changes = 0;
  // Starts at 1 so each sample can be compared with the one before. Volume 15 gives 15 * 42 / 15,
  // which is 42.
  for (int i = 1; i < noteLength; i++) {
   assertEquals(MSXSongWavGenerator.MAX_AMPLITUDE, Math.abs(buffer.get(i)));
   if (Integer.signum(buffer.get(i)) != Integer.signum(buffer.get(i - 1))) {
    changes++;
   }
  }
  // One second of a 111861 / 254 Hz square wave changes sign twice a cycle.
  assertEquals(2 * 111861.0 / 254, changes, 2);
  for (int i = noteLength; i < buffer.size(); i++) {
   assertEquals(0, (int) buffer.get(i));
  }
 }

 @Test
 public void pianosFadeAndTheSoftPianoIsQuieter() {
  MSXSong song = new MSXSong();
  song.channels[0].add(new MSXNote(3, 9, 15, 40, MSXSongWavGenerator.PIANO));
  song.channels[1].add(new MSXNote(3, 9, 15, 40, MSXSongWavGenerator.SOFT_PIANO));
  List<Integer> piano = MSXSongWavGenerator.generateBuffer(1, song);
  // With the soft piano removed, the difference of sample 0 between the two buffers is the soft
  // piano's own sample: level 15 - 4 = 11, giving 11 * 42 / 15 = 30.
  song.channels[1].clear();
  List<Integer> alone = MSXSongWavGenerator.generateBuffer(1, song);
  assertEquals(MSXSongWavGenerator.MAX_AMPLITUDE, Math.abs(alone.get(0)));
  // At tick 10 the piano level is 15 - 5 = 10, giving amplitude 28. By tick 39 it is below zero,
  // so the last sample is 0.
  assertTrue(Math.abs(alone.get(10 * TICK)) < Math.abs(alone.get(0)));
  assertEquals(0, (int) alone.get(alone.size() - 1));
  int soft = piano.get(0) - alone.get(0);
  assertTrue(Math.abs(soft) > 0 && Math.abs(soft) < Math.abs(alone.get(0)));
 }
}
