/*
 * Builds five songs in code, each an MSXSong holding three lists of MSXNote entries, and exports
 * them. generateSongs builds every song first. It then collects the absolute note numbers used
 * across all five into one sorted list with no repeats, and prints that list and a table of note
 * periods split into high and low bytes to standard output. Next it writes each song as assembler
 * text to its own file under the given directory, passing the same list to every song. Last, only
 * the in-game song is turned into a buffer and passed to playBuffer.
 */
package music;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only static methods and no fields, so each generateSongs call rebuilds every song from
 * scratch.
 */
public class XRacingMusic {

 /**
  * The command-line arguments are ignored, and output goes to a fixed relative directory resolved
  * against the working directory.
  */
 public static void main(String[] args) throws Exception {

  // This is a static field, so it is set before anything else so that every later read of it
  // during the run sees this value.
  MSXNote.PSG_Master_Frequency = 111861.0;

  // The directory must already exist; otherwise the first PrintStream constructor throws
  // FileNotFoundException, which leaves main after the tables have already been printed.
  generateSongs("jallevex/tests");
 } // end main()

 /**
  * Builds the songs, prints the shared note list and period table, writes one .asm file per song
  * under path, and then plays the in-game song. Any exception from file creation or playback
  * propagates to the caller.
  */
 public static void generateSongs(String path) throws Exception {

  // All five songs must exist before any export, because the shared note list below needs every
  // song's notes before the first file is written.
  MSXSong gameOverSong = XRacingGameOver();
  MSXSong gameStartSong = XRacingGameStart();
  MSXSong endingSong = XRacingEnding();
  MSXSong titleSong = XRacingTitle();
  MSXSong inGame1Song = XRacingInGame1();

  // One list gathers notes from all songs. findNotesUsedBySong skips values already present, so
  // each note appears once however many songs use it. A transpose range of 0 adds only the exact
  // note.
  List<Integer> notesUsed = new ArrayList<Integer>();
  findNotesUsedBySong(gameOverSong, 0, notesUsed);
  findNotesUsedBySong(gameStartSong, 0, notesUsed);
  findNotesUsedBySong(endingSong, 0, notesUsed);
  findNotesUsedBySong(titleSong, 0, notesUsed);
  findNotesUsedBySong(inGame1Song, 0, notesUsed);
  // Sorted ascending so that the printed table and the list handed to every convertToAssembler
  // call share one order. Sorting must stay before the first conversion.
  Collections.sort(notesUsed);
  System.out.println("; notes used(" + notesUsed.size() + "): " + notesUsed);
  System.out.println("");

  // PRINT NOTE PERIOD TABLE
  System.out.print("note_period_table:");
  for (int idx = 0; idx < notesUsed.size(); idx++) {
   int note = notesUsed.get(idx);
   int period = MSXNote.PSGNotePeriod(note);
   // Indices 0, 8, 16 and so on open a new db line, so each line holds at most eight entries.
   if (idx % 8 == 0) {
    System.out.print("\n  db ");
   }
   // Each period is printed as two bytes, high then low. For example, a period of 1000 prints as
   // 1000/256 = 3 and 1000%256 = 232, giving "3,232".
   System.out.print(period / 256 + "," + period % 256);
   // No separator after the 8th entry on a line, since the next entry starts a new "db" line, nor
   // after the last entry of the table.
   if (idx % 8 != 7 && idx != notesUsed.size() - 1) {
    System.out.print(",  ");
   }
  }
  // Closes the table with a newline and a blank line. With an empty note list, only the label and
  // this gap are printed.
  System.out.println("\n");

  // Each file is opened, filled and closed before the next one is opened. An existing file with
  // the same name is truncated and overwritten.
  PrintStream gameOverWriter = new PrintStream(new File(path + "/gameover-song.asm"));
  // Every song receives the same sorted list object, unchanged, alongside its own label.
  gameOverSong.convertToAssembler("xracing_gameover_song", notesUsed, gameOverWriter);
  gameOverWriter.close();

  PrintStream gameStartWriter = new PrintStream(new File(path + "/gamestart-song.asm"));
  gameStartSong.convertToAssembler("xracing_gamestart_song", notesUsed, gameStartWriter);
  gameStartWriter.close();

  PrintStream endingWriter = new PrintStream(new File(path + "/ending-song.asm"));
  endingSong.convertToAssembler("xracing_ending_song", notesUsed, endingWriter);
  endingWriter.close();

  PrintStream titleWriter = new PrintStream(new File(path + "/title-song.asm"));
  titleSong.convertToAssembler("xracing_title_song", notesUsed, titleWriter);
  titleWriter.close();

  PrintStream inGame1Writer = new PrintStream(new File(path + "/ingame1-song.asm"));
  inGame1Song.convertToAssembler("xracing_ingame1_song", notesUsed, inGame1Writer);
  inGame1Writer.close();

  // Only the in-game song goes to the buffer generator and playBuffer. This runs after all five
  // files are closed, so a failure here still leaves the exports complete.
  List<Integer> inGame1Buffer = MSXSongWavGenerator.generateBuffer(7, inGame1Song);
  MSXSongWavGenerator.playBuffer(inGame1Buffer);

 } // end generateSongs()

 /**
  * Adds to notes each absoluteNote found in channels 0 to 2 of s, plus the transposeRange values
  * above it. Values already in the list are skipped. For absoluteNote 40 and range 2 it adds 40,
  * 41 and 42. A negative range makes the inner loop run zero times. The list is changed in place
  * and left unsorted.
  */
 public static void findNotesUsedBySong(MSXSong s, int transposeRange, List<Integer> notes) {
  // Exactly three channels are read, so s.channels must hold at least three lists.
  for (int c = 0; c < 3; c++) {
   List<MSXNote> channel = s.channels[c];
   for (MSXNote n : channel) {
    // Entries with a negative absoluteNote add nothing to the list.
    if (n.absoluteNote >= 0) {
     for (int i = 0; i <= transposeRange; i++) {
      // contains scans the list linearly and compares boxed Integers by equals, so a value added
      // earlier by another song is found.
      if (notes.contains(n.absoluteNote + i) == false) {
       notes.add(n.absoluteNote + i);
      }
     }
    }
   }
  }
 } // end findNotesUsedBySong()

 /**
  * Builds a song using only channels 1 and 2. Channel 1's fourth arguments sum to
  * 2+2+2+2+3+3+4+4+5+6+8 = 41. Channel 2's leading MSXNote(4) plus 10+19+8 also totals 41.
  */
 public static MSXSong XRacingGameOver() {

  MSXSong song = new MSXSong();
  List<MSXNote> channel1 = song.channels[0];
  List<MSXNote> channel2 = song.channels[1];
  List<MSXNote> channel3 = song.channels[2];

  int wave = 0;
  int wind = 2;
  int piano = 1;

  // Equals the 41 that each channel's values add up to, as summed above.
  song.loopBackTime = 41;

  channel1.add(new MSXNote(3, 4, 15, 2, piano));
  channel1.add(new MSXNote(3, 2, 15, 2, piano));
  channel1.add(new MSXNote(3, 0, 15, 2, piano));
  channel1.add(new MSXNote(3, 2, 15, 2, piano));
  channel1.add(new MSXNote(2, 11, 15, 3, piano));
  channel1.add(new MSXNote(3, 0, 15, 3, piano));
  channel1.add(new MSXNote(2, 11, 15, 4, piano));
  channel1.add(new MSXNote(3, 0, 15, 4, piano));
  channel1.add(new MSXNote(2, 9, 15, 5, piano));
  channel1.add(new MSXNote(2, 7, 15, 6, piano));
  channel1.add(new MSXNote(2, 9, 15, 8, piano));

  // Channel 2 can be filled after channel 1 because each channel is a separate list; only the
  // order within one list matters.
  channel2.add(new MSXNote(4)); // silence
  channel2.add(new MSXNote(2, 4, 15, 10, piano));
  channel2.add(new MSXNote(2, 7, 15, 19, piano));
  channel2.add(new MSXNote(2, 4, 15, 8, piano));

  // Each channel with notes ends with an appended MSXNote(1), the same closing entry used in the
  // start and title songs.
  channel1.add(new MSXNote(1));
  channel2.add(new MSXNote(1));

  return song;
 } // end XRacingGameOver()

 /**
  * Builds a short three-channel song. Channels 1 and 2 each hold one entry whose fourth argument
  * is 4, and channel 3 adds up to 1 + 1 + 2 = 4, the same as loopBackTime.
  */
 public static MSXSong XRacingGameStart() {
  MSXSong song = new MSXSong();
  List<MSXNote> channel1 = song.channels[0];
  List<MSXNote> channel2 = song.channels[1];
  List<MSXNote> channel3 = song.channels[2];

  int wave = 0;
  int wind = 2;
  int piano = 1;

  song.loopBackTime = 4;

  channel1.add(new MSXNote(1, 2, 15, 4, piano));

  channel2.add(new MSXNote(3, 4, 15, 4, piano));

  // The leading MSXNote(1) on channel 3 offsets its first note by the same 1 that the following
  // fourth arguments build on, making 1 + 1 + 2 = 4.
  channel3.add(new MSXNote(1)); // silence
  channel3.add(new MSXNote(3, 9, 15, 1, piano));
  channel3.add(new MSXNote(4, 2, 15, 2, piano));

  channel1.add(new MSXNote(1));
  channel2.add(new MSXNote(1));
  channel3.add(new MSXNote(1));

  return song;
 } // end XRacingGameStart()

 /**
  * Builds the ending song from a 12-unit opening followed by four 32-unit blocks on each channel,
  * so every channel totals 12 + 4×32 = 140. piano and pianoSoft are both 3, and pianoLoud is 1.
  * Channel 1's phrases are written below the drum and bass block they line up with, which works
  * because timing depends only on order within each list.
  */
 public static MSXSong XRacingEnding() {

  MSXSong song = new MSXSong();
  List<MSXNote> channel1 = song.channels[0];
  List<MSXNote> channel2 = song.channels[1];
  List<MSXNote> channel3 = song.channels[2];

  int wave = 0;
  int wind = 2;
  int pianoLoud = 1;
  int piano = 3;
  int pianoSoft = 3;

  // Set to 0 here and in the in-game song, while the other three songs set it to their channel
  // total.
  song.loopBackTime = 0;

  // Opening section: channel 1 sums 4 + 6 + 2 = 12, channel 3 sums 6 + 6 = 12, and channel 2 sums
  // six values of 2 = 12, so all three lists are aligned before the first block.
  channel1.add(new MSXNote(-3, 4));
  channel3.add(new MSXNote(6));
  channel1.add(new MSXNote(3, 0, 15, 6, piano));
  channel2.add(new MSXNote(2));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel1.add(new MSXNote(-4, 2));

  channel1.add(new MSXNote(-3, 4));
  channel3.add(new MSXNote(6));
  channel1.add(new MSXNote(3, 4, 15, 6, piano));
  channel2.add(new MSXNote(2));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel1.add(new MSXNote(-4, 2));

  // Channel 3 block of pianoLoud notes and named SFX entries: 2+2+2+4+2+2+2+4+2+4+2+4 = 32,
  // matching channel 2's sixteen entries of 2 that follow.
  channel3.add(new MSXNote(1, 0, 15, 2, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote(1, 0, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote(0, 0, 15, 2, pianoLoud));
  channel3.add(new MSXNote(1, 0, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote(1, 0, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));

  // Channel 1's first 32-unit phrase, 6 + 6 + 14 + 2 + 2 + 2, sounds against the block written
  // above it.
  channel1.add(new MSXNote(4, 4, 15, 6, piano));
  channel1.add(new MSXNote(4, 7, 15, 6, piano));
  channel1.add(new MSXNote(4, 0, 15, 14, piano));
  channel1.add(new MSXNote(4, 0, 15, 2, piano));
  channel1.add(new MSXNote(4, 2, 15, 2, piano));
  channel1.add(new MSXNote(4, 4, 15, 2, piano));
  // Same 32-unit pattern as the previous block, with second argument 5 on the pianoLoud notes
  // instead of 0.
  channel3.add(new MSXNote(1, 5, 15, 2, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote(1, 5, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote(0, 5, 15, 2, pianoLoud));
  channel3.add(new MSXNote(1, 5, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote(1, 5, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  // Channel 1's second phrase, 6 + 26 = 32, lines up in time with the channel 2 and 3 block that
  // follows it in the code.
  channel1.add(new MSXNote(4, 2, 15, 6, piano));
  channel1.add(new MSXNote(3, 9, 15, 26, piano));

  channel3.add(new MSXNote(1, 0, 15, 2, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote(1, 0, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote(0, 0, 15, 2, pianoLoud));
  channel3.add(new MSXNote(1, 0, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote(1, 0, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 2, 15, 2, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano));

  // Third channel 1 phrase: 6 + 6 + 12 + 4 + 4 = 32.
  channel1.add(new MSXNote(4, 4, 15, 6, piano));
  channel1.add(new MSXNote(4, 7, 15, 6, piano));
  channel1.add(new MSXNote(4, 0, 15, 12, piano));
  channel1.add(new MSXNote(4, 0, 15, 4, piano));
  channel1.add(new MSXNote(3, 11, 15, 4, piano));
  channel3.add(new MSXNote(1, 5, 15, 2, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote(1, 5, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote(0, 5, 15, 2, pianoLoud));
  channel3.add(new MSXNote(1, 5, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote(1, 5, 15, 4, pianoLoud));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano));
  channel2.add(new MSXNote(3, 4, 15, 2, piano));
  // Last channel 1 phrase, 6 + 26 = 32, which brings channel 1 to 140 like the other two lists.
  channel1.add(new MSXNote(3, 9, 15, 6, piano));
  channel1.add(new MSXNote(4, 5, 15, 26, piano));

  return song;
 } // end XRacingEnding()

 /**
  * Builds the title song from a 2-unit start, three 16-unit bars and a closing 4-unit bar on each
  * channel, all using piano as the last argument.
  */
 public static MSXSong XRacingTitle() {

  MSXSong song = new MSXSong();
  List<MSXNote> channel1 = song.channels[0];
  List<MSXNote> channel2 = song.channels[1];
  List<MSXNote> channel3 = song.channels[2];

  int wave = 0;
  int wind = 2;
  int piano = 1;

  // Equals each channel's total: 2 + 3×16 + 4 = 54.
  song.loopBackTime = 54;

  // Channel 1 opens with a note of length 2, while channels 2 and 3 begin with MSXNote(2), keeping
  // all three aligned from the first bar.
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel2.add(new MSXNote(2));
  channel3.add(new MSXNote(2));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 1, piano));
  channel1.add(new MSXNote(1, 0, 15, 1, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 3, piano));
  channel1.add(new MSXNote(1, 0, 15, 3, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  // Channel 2's bar adds up to 1 + 1 + 1 + 13 = 16. That matches channel 1's 2+2+1+1+2+3+3+2 = 16
  // and channel 3's 4+2+4+2+2+2 = 16.
  channel2.add(new MSXNote(2, 3, 15, 13, piano));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));

  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 1, piano));
  channel1.add(new MSXNote(1, 0, 15, 1, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 3, piano));
  channel1.add(new MSXNote(1, 0, 15, 3, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  channel2.add(new MSXNote(2, 5, 15, 13, piano));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));

  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 1, piano));
  channel1.add(new MSXNote(1, 0, 15, 1, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  // This third bar varies channel 1 but still sums to 2+2+1+1+2+2+1+2+1+2 = 16. Channel 2's
  // 1+1+1+9+2+2 also makes 16.
  channel1.add(new MSXNote(1, 3, 15, 2, piano));
  channel1.add(new MSXNote(1, 3, 15, 1, piano));
  channel1.add(new MSXNote(1, 2, 15, 2, piano));
  channel1.add(new MSXNote(1, 2, 15, 1, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  channel2.add(new MSXNote(2, 0, 15, 1, piano));
  channel2.add(new MSXNote(2, 3, 15, 9, piano));
  channel2.add(new MSXNote(2, 2, 15, 2, piano));
  channel2.add(new MSXNote(1, 10, 15, 2, piano));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));

  // Final bar: a 4-long note on channels 1 and 2 against MSXNote(4) on channel 3, before the
  // closing MSXNote(1) on every channel.
  channel1.add(new MSXNote(2, 0, 15, 4, piano));
  channel2.add(new MSXNote(1, 0, 15, 4, piano));
  channel3.add(new MSXNote(4));

  channel1.add(new MSXNote(1));
  channel2.add(new MSXNote(1));
  channel3.add(new MSXNote(1));

  return song;
 } // end XRacingTitle()

 /**
  * Builds the in-game song with doubled values and halves every duration field at the end, so the
  * numbers written here are twice what the song keeps. Notes use piano (1) or piano_soft (3) as
  * the last argument. Channel 3 holds only SFX entries, and channel 2 ends with MSXNote(26).
  */
 public static MSXSong XRacingInGame1() {

  MSXSong song = new MSXSong();
  List<MSXNote> channel1 = song.channels[0];
  List<MSXNote> channel2 = song.channels[1];
  List<MSXNote> channel3 = song.channels[2];

  int wave = 0;
  int wind = 2;
  int piano = 1;
  int piano_soft = 3;

  song.loopBackTime = 0;

  channel1.add(new MSXNote(0, 7, 15, 2, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel1.add(new MSXNote(0, 11, 15, 2, piano));
  // Channels 2 and 3 each wait 6, matching channel 1's three opening notes of 2.
  channel2.add(new MSXNote(6)); // silence
  channel3.add(new MSXNote(6)); // silence
  channel1.add(new MSXNote(-3, 2));
  channel1.add(new MSXNote(-3, 2));
  channel1.add(new MSXNote(-3, 2));
  channel1.add(new MSXNote(1, 0, 15, 4, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 4, piano));
  channel1.add(new MSXNote(0, 7, 15, 2, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel1.add(new MSXNote(0, 11, 15, 2, piano));
  channel2.add(new MSXNote(3, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 7, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 7, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 3, 15, 2, piano_soft));
  // Channel 3 bar: 4 + 2 + 4 + 2 + 2 + 2 = 16, the same total as channel 2's eight entries of 2 in
  // this section.
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel1.add(new MSXNote(-4, 2));
  channel1.add(new MSXNote(-3, 2));
  channel1.add(new MSXNote(0, 10, 15, 4, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel1.add(new MSXNote(0, 10, 15, 4, piano));
  channel1.add(new MSXNote(0, 5, 15, 2, piano));
  channel1.add(new MSXNote(0, 8, 15, 2, piano));
  channel1.add(new MSXNote(0, 9, 15, 2, piano));
  channel2.add(new MSXNote(2, 10, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 1, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 5, 15, 2, piano_soft));
  channel2.add(new MSXNote(2, 10, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 1, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 5, 15, 2, piano_soft));
  channel2.add(new MSXNote(2, 10, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 1, 15, 2, piano_soft));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel1.add(new MSXNote(-4, 2));
  channel1.add(new MSXNote(-4, 2));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel1.add(new MSXNote(0, 7, 15, 2, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel1.add(new MSXNote(0, 11, 15, 2, piano));
  // Channel 2 bar: 4 + 2 + 4 + 2 + 2 + 2 = 16.
  channel2.add(new MSXNote(3, 0, 15, 4, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 0, 15, 4, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 7, 15, 2, piano));
  channel2.add(new MSXNote(3, 3, 15, 2, piano_soft));
  // From here channel 3's bars are 4 + 2 + 4 + 2 + 4 = 16, ending on a 4-long SFX_OPEN_HIHAT
  // instead of two entries of 2.
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel1.add(new MSXNote(0, 7, 15, 2, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel1.add(new MSXNote(0, 11, 15, 2, piano));
  // Channel 2 bar: 4 + 2 + 4 + 2 + 4 = 16.
  channel2.add(new MSXNote(3, 10, 15, 4, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 9, 15, 4, piano));
  channel2.add(new MSXNote(3, 7, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 5, 15, 4, piano));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel1.add(new MSXNote(-3, 2));
  channel1.add(new MSXNote(1, 5, 15, 4, piano));
  channel1.add(new MSXNote(1, 5, 15, 2, piano));
  channel1.add(new MSXNote(1, 5, 15, 4, piano));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 3, 15, 2, piano));
  channel1.add(new MSXNote(1, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel2.add(new MSXNote(4, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 5, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel2.add(new MSXNote(4, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 5, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel1.add(new MSXNote(-4, 2));
  channel1.add(new MSXNote(-3, 2));
  channel1.add(new MSXNote(1, 3, 15, 4, piano));
  channel1.add(new MSXNote(1, 3, 15, 2, piano));
  channel1.add(new MSXNote(1, 3, 15, 4, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel1.add(new MSXNote(1, 1, 15, 2, piano));
  channel1.add(new MSXNote(1, 2, 15, 2, piano));
  channel2.add(new MSXNote(2, 10, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 5, 15, 2, piano_soft));
  channel2.add(new MSXNote(2, 10, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 5, 15, 2, piano_soft));
  channel2.add(new MSXNote(2, 10, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 3, 15, 2, piano_soft));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel1.add(new MSXNote(-4, 2));
  channel1.add(new MSXNote(1, 5, 15, 2, piano));
  channel1.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel1.add(new MSXNote(1, 5, 15, 2, piano));
  channel1.add(new MSXNote(1, 5, 15, 2, piano));
  channel1.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 3, 15, 2, piano));
  channel1.add(new MSXNote(1, 4, 15, 2, piano));
  channel2.add(new MSXNote(3, 5, 15, 4, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(4, 5, 15, 4, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(4, 3, 15, 2, piano));
  channel2.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel1.add(new MSXNote(1, 5, 15, 2, piano));
  channel1.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel1.add(new MSXNote(1, 5, 15, 2, piano));
  channel1.add(new MSXNote(1, 5, 15, 2, piano));
  channel1.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(1, 3, 15, 2, piano));
  channel1.add(new MSXNote(1, 4, 15, 2, piano));
  channel2.add(new MSXNote(4, 2, 15, 4, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(4, 0, 15, 4, piano));
  channel2.add(new MSXNote(4, 0, 15, 2, piano_soft));
  channel2.add(new MSXNote(3, 10, 15, 2, piano));
  channel2.add(new MSXNote(3, 8, 15, 2, piano_soft));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 4));
  channel3.add(new MSXNote("SFX_PEDAL_HIHAT", 2));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel1.add(new MSXNote(-4, 2));
  channel1.add(new MSXNote(1, 0, 15, 2, piano));
  channel1.add(new MSXNote(0, 11, 15, 2, piano));
  channel1.add(new MSXNote(0, 10, 15, 2, piano));
  channel1.add(new MSXNote(0, 9, 15, 2, piano));
  channel1.add(new MSXNote(0, 8, 15, 2, piano));
  channel1.add(new MSXNote(0, 7, 15, 2, piano));
  channel1.add(new MSXNote(0, 6, 15, 2, piano));
  channel1.add(new MSXNote(0, 5, 15, 2, piano));
  channel1.add(new MSXNote(0, 4, 15, 2, piano));
  channel1.add(new MSXNote(0, 3, 15, 2, piano));
  channel1.add(new MSXNote(0, 2, 15, 2, piano));
  channel1.add(new MSXNote(0, 1, 15, 2, piano));
  channel1.add(new MSXNote(0, 0, 15, 2, piano));
  // Closing run: channel 3 sums 8 + 8 + 4 + 4 + 2 = 26, equal to the single MSXNote(26) that
  // channel 2 ends on.
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 8));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 8));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 4));
  channel3.add(new MSXNote("SFX_OPEN_HIHAT", 2));
  channel2.add(new MSXNote(26)); // silence

  // halve the duration of every note
  for (MSXNote note : channel1) {
   // Integer division rounds down: 4 becomes 2 and 2 becomes 1, while an odd value such as 3 would
   // become 1 and 1 would become 0. The loops run after every add, so every entry above is halved
   // exactly once.
   note.duration = note.duration / 2;
  }
  for (MSXNote note : channel2) {
   note.duration = note.duration / 2;
  }
  for (MSXNote note : channel3) {
   note.duration = note.duration / 2;
  }

  // Returned with durations already halved; generateSongs then collects its notes, exports it and
  // plays it.
  return song;
 } // end XRacingInGame1()

} // end XRacingMusic
