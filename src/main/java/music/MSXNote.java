package music;

/**
 * One entry of a song channel: a note, a silence, a sound effect or a command. Notes carry their
 * absolute note (octave * 12 + note); the other kinds carry a negative absoluteNote, one value
 * per kind, so that only real notes reach the note period table.
 */
public class MSXNote {

 /**
  * The sound chip's tone clock in Hz (its master clock over 16). Periods are computed from it.
  */
 public static double PSG_Master_Frequency = 111861.0;

 /**
  * Negative kinds cannot clash with real notes, because a note with octave >= 0 has absoluteNote
  * >= 0.
  */
 public static final int SILENCE = -1;
 public static final int SFX = -2;
 // Commands use their own code, -3 or -4 in the songs, as their absoluteNote.

 public int absoluteNote;
 public int octave;
 public int note;
 public int volume;
 // In duration units; commands take none.
 public int duration;
 public int instrument;
 // The sound effect's name, for SFX entries.
 public String sfx;
 // The command's parameter, for command entries.
 public int parameter;

 public MSXNote(int octave, int note, int volume, int duration, int instrument) {
  this.octave = octave;
  this.note = note;
  this.volume = volume;
  this.duration = duration;
  this.instrument = instrument;
  // Octave 3, note 9 gives 45.
  absoluteNote = octave * 12 + note;
 }

 /**
  * A silence leaves octave, note, volume and instrument at 0.
  */
 public MSXNote(int duration) {
  this.duration = duration;
  absoluteNote = SILENCE;
 }

 public MSXNote(String sfx, int duration) {
  this.sfx = sfx;
  this.duration = duration;
  absoluteNote = SFX;
 }

 /**
  * A command has duration 0, so it takes no song time and adds no samples.
  */
 public MSXNote(int command, int parameter) {
  this.parameter = parameter;
  absoluteNote = command;
 }

 /**
  * The tone period for an absolute note: note 45 (octave 3, note 9) is 440 Hz, and note 0 is C1.
  */
 public static int PSGNotePeriod(int note) {
  // Note 45 gives 111861 / 440 = 254.2, rounded to 254. Note 57, an octave up, gives 127, and note
  // 0 (32.7 Hz) gives 3420.
  double f = 440 * Math.pow(2, (note - 45) / 12.0);
  return (int) Math.round(PSG_Master_Frequency / f);
 }

} // end MSXNote
