package music;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Renders a song as 8-bit signed mono audio samples, the three channels mixed, and plays them.
 */
public class MSXSongWavGenerator {

 public static final int SAMPLE_RATE = 22050;
 // One tick is 1/50 s, the MSX interrupt.
 public static final int SAMPLES_PER_TICK = SAMPLE_RATE / 50;
 // The loudest a channel gets at volume 15, so that three channels mixed fit in a signed byte.
 public static final int MAX_AMPLITUDE = 42;

 // The instruments that fade; the others (0 wave, 2 wind) hold their volume.
 public static final int PIANO = 1;
 public static final int SOFT_PIANO = 3;

 /**
  * tempo is the length of one duration unit in ticks. The buffer is as long as the longest
  * channel.
  */
 public static List<Integer> generateBuffer(int tempo, MSXSong song) {
  List<Integer> buffer = new ArrayList<Integer>();
  // A fixed seed makes the hi-hat noise, and so the whole buffer, the same on every run.
  Random noise = new Random(0);
  for (int c = 0; c < 3; c++) {
   // Each channel starts again at sample 0 and is added onto the samples already there. The buffer
   // grows only past the longest channel so far.
   int position = 0;
   for (MSXNote n : song.channels[c]) {
    // Commands take no time, so they add no samples.
    int length = n.duration * tempo * SAMPLES_PER_TICK;
    // The frequency comes from the rounded period, so the rendered pitch is the chip's pitch:
    // 111861 / 254 = 440.4 Hz, not 440.
    double f = (n.absoluteNote >= 0) ? MSXNote.PSG_Master_Frequency / MSXNote.PSGNotePeriod(n.absoluteNote) : 0;
    for (int s = 0; s < length; s++, position++) {
     int sample = sample(n, f, s, noise);
     if (position < buffer.size()) {
      buffer.set(position, buffer.get(position) + sample);
     } else {
      buffer.add(sample);
     }
    }
   }
  }
  return buffer;
 } // end generateBuffer()

 /**
  * The sample s samples after the start of entry n; f is the note's frequency in Hz.
  */
 static int sample(MSXNote n, double f, int s, Random noise) {
  int tick = s / SAMPLES_PER_TICK;
  if (n.absoluteNote >= 0) {
   int level = n.volume;
   if (n.instrument == PIANO) {
    // The piano loses one volume step every 2 ticks, so volume 15 is silent after 30 ticks. The
    // soft piano starts 4 steps lower.
    level -= tick / 2;
   } else if (n.instrument == SOFT_PIANO) {
    level -= 4 + tick / 2;
   }
   if (level <= 0) {
    return 0;
   }
   // Volume 15 gives 42, and volume 11 gives 11 * 42 / 15 = 30 after integer division.
   int amplitude = level * MAX_AMPLITUDE / 15;
   // The fraction of a cycle elapsed: the first half of each cycle is positive, the second
   // negative, and sample 0 is positive.
   return ((s * f / SAMPLE_RATE) % 1 < 0.5) ? amplitude : -amplitude;
  }
  if (n.absoluteNote == MSXNote.SFX) {
   // A hi-hat is a burst of noise: the pedal one short, the open one longer.
   int burstTicks = n.sfx.equals("SFX_OPEN_HIHAT") ? 8 : 2;
   if (tick >= burstTicks) {
    return 0;
   }
   // nextInt(85) - 42 gives -42 to 42.
   return noise.nextInt(2 * MAX_AMPLITUDE + 1) - MAX_AMPLITUDE;
  }
  // A silence is quiet.
  return 0;
 } // end sample()

 /**
  * Plays the samples on the default sound device and returns when they have been played.
  */
 public static void playBuffer(List<Integer> buffer) throws LineUnavailableException {
  // 8-bit signed mono at 22050 Hz. For one-byte samples the endian flag has no effect.
  AudioFormat format = new AudioFormat(SAMPLE_RATE, 8, 1, true, false);
  byte data[] = new byte[buffer.size()];
  for (int i = 0; i < data.length; i++) {
   // The byte cast wraps any sum outside -128..127. The amplitude limits keep three channels
   // inside that range.
   data[i] = (byte) (int) buffer.get(i);
  }
  SourceDataLine line = AudioSystem.getSourceDataLine(format);
  line.open(format);
  line.start();
  line.write(data, 0, data.length);
  // drain blocks until the data has played, so close does not cut off the end.
  line.drain();
  line.close();
 } // end playBuffer()

} // end MSXSongWavGenerator
