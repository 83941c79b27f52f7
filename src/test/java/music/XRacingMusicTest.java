/*
 * Checks the game's music output: the assembler file written for each song, the note period table
 * printed to standard output, the list of notes used, and where loop labels go. The first test
 * runs the whole generation into a temporary folder and captures System.out while it runs. It
 * rebuilds the sorted note list from all five songs to find the index each note entry is expected
 * to carry. PSG_Master_Frequency is a mutable static, so the tests that depend on periods set it
 * first.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XRacingMusicTest {

 @Rule
 public TemporaryFolder folder = new TemporaryFolder();

 // The durations of one channel's entries, between its label and its jump.
 static int channelLength(List<String> lines, String label) {
  int length = 0;
  // If the label is absent, indexOf gives -1 and the scan starts at the first line.
  for (String line : lines.subList(lines.indexOf(label + ":") + 1, lines.size())) {
   if (line.contains("MUSIC_JUMP")) {
    return length;
   }
   // Commands are not counted because they take no time. The duration is the second comma field: "
   // db MUSIC_NOTE, 2, 5, 15, 1" yields 2.
   if (line.contains("MUSIC_NOTE") || line.contains("MUSIC_SILENCE") || line.contains("MUSIC_SFX")) {
    length += Integer.parseInt(line.split(",")[1].trim());
   }
  }
  throw new AssertionError("no jump after " + label);
 }

 @Test
 public void generateSongsWritesEverySongAndPlaysTheInGameSong() throws Exception {
  MSXNote.PSG_Master_Frequency = 111861.0;
  // The sound device's stand-in keeps what is played in this folder.
  File wav = new File("jallevex/tests/ingame1-song.wav");
  wav.getParentFile().mkdirs();
  // Deleting the file first means its length at the end can only come from this run.
  wav.delete();
  PrintStream out = System.out;
  ByteArrayOutputStream printed = new ByteArrayOutputStream();
  System.setOut(new PrintStream(printed, true));
  // System.out is restored in finally, even if generation throws, so later tests print normally.
  try {
   XRacingMusic.generateSongs(folder.getRoot().getPath());
  } finally {
   System.setOut(out);
  }
  // The period table's lines end on an entry, also when the note count isn't a multiple of 8.
  for (String line : printed.toString().split("\n")) {
   // Every "  db " line must hold one to eight number pairs, joined by ",  ", with no separator
   // left at the end. For example, "  db 1,2,  3,4" matches.
   assertTrue(line, !line.startsWith("  db ") || line.matches("  db (\\d+,\\d+,  ){0,7}\\d+,\\d+"));
  }

  List<Integer> notesUsed = new ArrayList<Integer>();
  for (MSXSong song : Arrays.asList(XRacingMusic.XRacingGameOver(), XRacingMusic.XRacingGameStart(),
                                    XRacingMusic.XRacingEnding(), XRacingMusic.XRacingTitle(),
                                    XRacingMusic.XRacingInGame1())) {
   XRacingMusic.findNotesUsedBySong(song, 0, notesUsed);
  }
  // Sorted after collecting with offset 0, matching the indexes the song files are checked
  // against.
  Collections.sort(notesUsed);

  for (String name : new String[] {"gameover", "gamestart", "ending", "title", "ingame1"}) {
   List<String> lines = Files.readAllLines(new File(folder.getRoot(), name + "-song.asm").toPath());
   assertTrue(name, lines.contains("xracing_" + name + "_song:"));
  }
  List<String> gameOver = Files.readAllLines(new File(folder.getRoot(), "gameover-song.asm").toPath());
  int channel1 = gameOver.indexOf("xracing_gameover_song_channel1:");
  // The first entry of game over channel 1 is absolute note 3 * 12 + 4 = 40, with duration 2,
  // volume 15 and instrument 1, written as its index in the sorted list.
  assertEquals("    db MUSIC_NOTE, 2, " + notesUsed.indexOf(3 * 12 + 4) + ", 15, 1", gameOver.get(channel1 + 1));
  assertEquals(42, channelLength(gameOver, "xracing_gameover_song_channel1"));
  assertEquals(42, channelLength(gameOver, "xracing_gameover_song_channel2"));
  // Game over fills only channels 1 and 2, so the third pointer is 0.
  assertTrue(gameOver.contains("    dw xracing_gameover_song_channel1, xracing_gameover_song_channel2, 0"));

  List<String> inGame = Files.readAllLines(new File(folder.getRoot(), "ingame1-song.asm").toPath());
  for (int c = 2; c <= 3; c++) {
   // The in-game channels are expected to have equal lengths, so all three reach their jumps
   // together.
   assertEquals(channelLength(inGame, "xracing_ingame1_song_channel1"),
                channelLength(inGame, "xracing_ingame1_song_channel" + c));
  }
  assertTrue(inGame.stream().noneMatch(line -> line.startsWith("    db MUSIC_NOTE, 0,")));

  List<String> title = Files.readAllLines(new File(folder.getRoot(), "title-song.asm").toPath());
  for (int c = 1; c <= 3; c++) {
   assertEquals(55, channelLength(title, "xracing_title_song_channel" + c));
  }

  // The in-game song reached the sound device: 8-bit mono samples after a 44-byte WAV header,
  // 7 ticks a unit.
  int units = 0;
  for (List<MSXNote> channel : XRacingMusic.XRacingInGame1().channels) {
   int length = 0;
   for (MSXNote n : channel) {
    length += n.duration;
   }
   units = Math.max(units, length);
  }
  // One byte per sample follows the header: 44 + units * 7 * 441 bytes.
  assertEquals(44 + units * 7 * MSXSongWavGenerator.SAMPLES_PER_TICK, wav.length());
 }

 @Test
 public void periodsFollowTheEqualTemperedScaleFromA440() {
  MSXNote.PSG_Master_Frequency = 111861.0;
  assertEquals(254, MSXNote.PSGNotePeriod(45));
  assertEquals(3420, MSXNote.PSGNotePeriod(0));
  // An octave is 12 notes and doubles the frequency, so note 57 halves note 45's period, from 254
  // to 127.
  assertEquals(127, MSXNote.PSGNotePeriod(57));
 }

 @Test
 public void notesUsedSkipSilencesEffectsAndCommandsAndKeepEachNoteOnce() {
  MSXSong song = new MSXSong();
  song.channels[0].add(new MSXNote(3, 4, 15, 2, 1));
  song.channels[0].add(new MSXNote(2));
  song.channels[1].add(new MSXNote("SFX_OPEN_HIHAT", 2));
  song.channels[1].add(new MSXNote(-3, 4));
  song.channels[2].add(new MSXNote(3, 5, 15, 2, 1));
  List<Integer> notes = new ArrayList<Integer>(Arrays.asList(41));
  XRacingMusic.findNotesUsedBySong(song, 1, notes);
  // The 41 already in the list is not added again. The silence, the effect and the command add
  // nothing, and new notes are appended in the order met, not sorted.
  assertEquals(Arrays.asList(41, 40, 42), notes);
 }

 @Test
 public void theLoopLabelStandsWhereEachChannelReachesLoopBackTime() {
  MSXSong song = new MSXSong();
  // On channel 1, the entries start at times 0, 2, 2 and 3. The command has duration 0, so the
  // label lands before the effect at time 3. Channel 2 ends at 2, before 3, so its label follows
  // its last entry.
  song.loopBackTime = 3;
  song.channels[0].add(new MSXNote(0, 0, 15, 2, 0));
  song.channels[0].add(new MSXNote(-3, 1));
  song.channels[0].add(new MSXNote(1));
  song.channels[0].add(new MSXNote("SFX_PEDAL_HIHAT", 1));
  song.channels[1].add(new MSXNote(2));
  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  song.convertToAssembler("s", Arrays.asList(0), new PrintStream(bytes, true));
  List<String> lines = Arrays.asList(bytes.toString().split("\n"));
  // Starting at "s:" skips the header comment lines printed before the label.
  int start = lines.indexOf("s:");
  assertEquals(Arrays.asList("s:", "    dw s_channel1, s_channel2, 0",
                             "s_channel1:",
                             "    db MUSIC_NOTE, 2, 0, 15, 0",
                             "    db MUSIC_COMMAND, -3, 1",
                             "    db MUSIC_SILENCE, 1",
                             "s_channel1_loop:",
                             "    db MUSIC_SFX, 1, SFX_PEDAL_HIHAT",
                             "    db MUSIC_JUMP",
                             "    dw s_channel1_loop",
                             // a channel that ends before loopBackTime loops on its end
                             "s_channel2:",
                             "    db MUSIC_SILENCE, 2",
                             "s_channel2_loop:",
                             "    db MUSIC_JUMP",
                             "    dw s_channel2_loop"),
               lines.subList(start, lines.size()));
 }
}
