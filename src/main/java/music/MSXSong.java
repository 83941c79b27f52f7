package music;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A song for the three tone channels of the MSX sound chip, and its conversion to assembler.
 */
public class MSXSong {

 /**
  * Java has no arrays of a generic type, so a raw List[] is built and the unchecked warning is
  * silenced.
  */
 @SuppressWarnings("unchecked")
 public List<MSXNote> channels[] = new List[] {new ArrayList<MSXNote>(), new ArrayList<MSXNote>(),
                                               new ArrayList<MSXNote>()};

 // The time, in duration units from the start, where every channel goes on when it ends.
 public int loopBackTime = 0;

 /**
  * Writes the song under the label name. Notes are written as their index in notesUsed, which is
  * the row of the note period table that holds their period.
  */
 public void convertToAssembler(String name, List<Integer> notesUsed, PrintStream out) {
  out.println("; " + name + ": the song's three channels, each a list of entries played one after");
  out.println("; another, with durations in song time units:");
  out.println(";   db MUSIC_NOTE, duration, note_period_table index, volume, instrument");
  out.println(";   db MUSIC_SILENCE, duration");
  out.println(";   db MUSIC_SFX, duration, sound effect");
  out.println(";   db MUSIC_COMMAND, code, parameter    (takes no time)");
  out.println(";   db MUSIC_JUMP");
  out.println(";   dw label                             (goes on from label, where the song loops)");
  out.println("; The dw after the song's label points at its channels, 0 for a channel it leaves unused.");
  out.print(name + ":\n    dw ");
  for (int c = 0; c < 3; c++) {
   if (c > 0) {
    out.print(", ");
   }
   // An empty channel is written as 0 and gets no label or entries below.
   out.print(channels[c].isEmpty() ? "0" : name + "_channel" + (c + 1));
  }
  out.println();

  for (int c = 0; c < 3; c++) {
   if (channels[c].isEmpty()) {
    continue;
   }
   String label = name + "_channel" + (c + 1);
   out.println(label + ":");
   int time = 0;
   boolean loopWritten = false;
   for (MSXNote n : channels[c]) {
    // The loop label goes before the first entry that starts at or after loopBackTime.
    if (!loopWritten && time >= loopBackTime) {
     out.println(label + "_loop:");
     loopWritten = true;
    }
    // notesUsed must hold every note of the song. Otherwise indexOf writes -1 as the table index.
    if (n.absoluteNote >= 0) {
     out.println("    db MUSIC_NOTE, " + n.duration + ", " + notesUsed.indexOf(n.absoluteNote) + ", "
                 + n.volume + ", " + n.instrument);
    } else if (n.absoluteNote == MSXNote.SILENCE) {
     out.println("    db MUSIC_SILENCE, " + n.duration);
    } else if (n.absoluteNote == MSXNote.SFX) {
     out.println("    db MUSIC_SFX, " + n.duration + ", " + n.sfx);
    } else {
     // The command's code is negative and is written as-is, for example -3.
     out.println("    db MUSIC_COMMAND, " + n.absoluteNote + ", " + n.parameter);
    }
    time += n.duration;
   }
   // A channel that ends before loopBackTime gets its label after its last entry, so it jumps onto
   // its own jump and stays at its end.
   if (!loopWritten) {
    out.println(label + "_loop:");
   }
   out.println("    db MUSIC_JUMP");
   out.println("    dw " + label + "_loop");
  }
 } // end convertToAssembler()

} // end MSXSong
