/*
 * Checks the urban track converter end to end, and three of its steps on small inputs: cutting a
 * tileset into tiles, giving equal tiles one index, and reading a Tiled map. The first test runs
 * main from the working directory and reads back the files it wrote under jallevex, so it needs
 * those paths and the track inputs there. The other tests build their inputs in a temporary
 * folder. findAllTiles and saveTilesToPNG share the static colour list of FindAllTiles, which
 * keeps growing over the run, so colour indexes are always looked up through that list, never
 * assumed.
 */
package jallevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrepareTilesForHAndVScroll_UrbanTest {

    /**
     * JUnit makes a fresh folder before each test and deletes it after, so the PNG and TMX files
     * written here do not outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Counts the consecutive "    db " lines right after the label line and stops at the first
     * other line. For example, a label, two db lines and a blank line give 2. If the label is
     * absent, indexOf gives -1 and counting starts at the first line.
     */
    static int rowsAfter(List<String> lines, String label) {
        int rows = 0;
        for (String line : lines.subList(lines.indexOf(label) + 1, lines.size())) {
            if (!line.startsWith("    db ")) break;
            rows++;
        }
        return rows;
    }

    @Test
    public void mainConvertsTheShippedTracks() throws Exception {
        // mkdirs does nothing if a directory already exists.
        for (String dir : new String[] {"jallevex/src/maps", "jallevex/src/gfx", "jallevex/gfx"}) new File(dir).mkdirs();
        // Removing the extra tileset first means the width check at the end can only pass if main
        // wrote the file in this run.
        new File("jallevex/gfx/tiles-urban-extra0.png").delete();
        PrepareTilesForHAndVScroll_Urban.main(new String[0]);

        String[] tracks = {"track3", "track4", "track6", "track8"};
        // Width and height in tiles for each track, in the same order as tracks.
        int[][] sizes = {{64, 48}, {72, 56}, {72, 64}, {96, 48}};
        for (int i = 0; i < tracks.length; i++) {
            List<String> map = Files.readAllLines(new File("jallevex/src/maps/" + tracks[i] + "-urban.asm").toPath());
            // The map file holds a label line, then width and height, then one line per tile row,
            // each with width comma-separated values.
            assertEquals("    db " + sizes[i][0] + " ; width", map.get(1));
            assertEquals("    db " + sizes[i][1] + " ; height", map.get(2));
            assertEquals(3 + sizes[i][1], map.size());
            assertEquals(sizes[i][0], map.get(3).split(",").length);

            List<String> meta = Files.readAllLines(new File("jallevex/src/maps/" + tracks[i] + "-urban-meta.asm").toPath());
            assertEquals(12, rowsAfter(meta, "track_rails:"));
            assertEquals(24, rowsAfter(meta, "track_waypoints:"));
        }

        List<String> types = Files.readAllLines(new File("jallevex/src/gfx/tileTypes-urban.asm").toPath());
        assertEquals(4, rowsAfter(types, "tileTypesH:"));
        assertEquals(4, rowsAfter(types, "tileTypesV:"));
        // The line four after the label is the last of the four tileTypesV rows.
        assertEquals(44, types.get(types.indexOf("tileTypesV:") + 4).split(",").length);
        String constants = new String(Files.readAllBytes(new File("jallevex/src/autoConstants-urban.asm").toPath()));
        assertTrue(constants.contains("TILETYPE_SEMAPHORE_URBAN:"));
        assertTrue(constants.contains("FIRST_COLLITABLE_TILE_TYPE_URBAN:"));

        BufferedImage common = ImageIO.read(new File("jallevex/gfx/tiles-urban-common.png"));
        // 256 pixels wide, the 32 tiles per row that saveTilesToPNG writes.
        assertEquals(256, common.getWidth());
        assertEquals(256, ImageIO.read(new File("jallevex/gfx/tiles-urban-extra0.png")).getWidth());
    }

    @Test
    public void tilesAreCutInTiledOrderAndEqualPatternsShareOneIndex() throws Exception {
        // Two tiles across, two down, black with a white diagonal that each tile shifts by its
        // number, but for tile 3, a copy of tile 0.
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                // Tiles are numbered 0, 1 across the top and 2, 3 across the bottom. The shift t %
                // 3 is 0, 1, 2, 0, so tile 3 matches tile 0.
                int t = (y / 8) * 2 + x / 8;
                // For tile 1, a local pixel (lx, ly) is white when (lx + 1) % 8 == ly. So (1, 2)
                // is white, since 2 == 2, and (2, 1) is black, since 3 != 1.
                if (((x + t % 3) % 8) == y % 8) img.setRGB(x, y, 0xffffff);
            }
        }
        List<List<Integer>> tiles = new ArrayList<>();
        FindAllTiles.findAllTiles(img, tiles);
        assertEquals(4, tiles.size());
        assertEquals(tiles.get(0), tiles.get(3));
        // Pixel (x, y) of a tile is at y*8+x: in tile 1, (1, 2) is white and (2, 1) is black.
        assertEquals(0xffffffff, FindAllTiles.colors.get(tiles.get(1).get(2 * 8 + 1)).intValue());
        assertEquals(0xff000000, FindAllTiles.colors.get(tiles.get(1).get(1 * 8 + 2)).intValue());

        List<List<Integer>> used = new ArrayList<>();
        // Expected: the first tile gets 0 and a new pattern gets 1. Tile 3 equals tile 0, so it
        // gets 0 again and used does not grow.
        assertEquals(0, PrepareTilesForHAndVScroll_Urban.findOrAddTile(tiles.get(0), used));
        assertEquals(1, PrepareTilesForHAndVScroll_Urban.findOrAddTile(tiles.get(1), used));
        assertEquals(0, PrepareTilesForHAndVScroll_Urban.findOrAddTile(tiles.get(3), used));
        assertEquals(2, used.size());

        // Saved 32 to a row, the tiles read back as they were.
        List<List<Integer>> many = new ArrayList<>();
        // 33 tiles need two rows of 32, making the image 256 by 16. The 31 empty slots of row 2
        // stay transparent, so only the first 33 tiles read back are compared.
        for (int i = 0; i < 33; i++) many.add(tiles.get(i % 3));
        File png = folder.newFile("tiles.png");
        FindAllTiles.saveTilesToPNG(many, png.getPath());
        BufferedImage saved = ImageIO.read(png);
        assertEquals(256, saved.getWidth());
        assertEquals(16, saved.getHeight());
        List<List<Integer>> back = new ArrayList<>();
        FindAllTiles.findAllTiles(saved, back);
        assertEquals(many, back.subList(0, 33));
    }

    @Test
    public void tiledMapsAreReadByColumnWithWaypointsInFileOrder() throws Exception {
        File tmx = folder.newFile("map.tmx");
        Files.write(tmx.toPath(), Arrays.asList(
            "<map width=\"3\" height=\"2\">",
            " <layer><data encoding=\"csv\">1,2,3,",
            "4,5,6</data></layer>",
            " <objectgroup>",
            "  <object x=\"16\" y=\"24\"><properties><property name=\"direction\" value=\"left\"/>",
            "   <property name=\"speed\" value=\"100\"/></properties></object>",
            "  <object x=\"8\" y=\"0\"><properties><property name=\"direction\" value=\"up\"/></properties></object>",
            "  <object x=\"0\" y=\"8\"><properties/></object>",
            " </objectgroup>",
            "</map>"));
        List<PrepareTilesForHAndVScroll_Urban.WayPoint> waypoints = new ArrayList<>();
        // The CSV holds 1..6 row by row. The expected result is indexed [column][row], each value
        // one less than in the file. For example, map[2][0] is the file's 3 minus 1, which is 2,
        // and map[0][1] is 4 minus 1, which is 3.
        int[][] map = PrepareTilesForHAndVScroll_Urban.loadTiledMap(tmx.getPath(), waypoints);
        assertEquals(3, map.length);
        assertEquals(2, map[0].length);
        assertEquals(2, map[2][0]);
        assertEquals(3, map[0][1]);

        // Waypoints are expected in file order. The file's speed of 100 is expected as 50. An
        // object with no speed is expected to get 120, and one with no direction is expected to
        // get 0.
        assertEquals(3, waypoints.size());
        assertEquals(16, waypoints.get(0).x);
        assertEquals(24, waypoints.get(0).y);
        assertEquals(PrepareTilesForHAndVScroll_Urban.RAIL_LEFT, waypoints.get(0).direction);
        assertEquals(50, waypoints.get(0).speed);
        assertEquals(PrepareTilesForHAndVScroll_Urban.RAIL_UP, waypoints.get(1).direction);
        assertEquals(120, waypoints.get(1).speed);
        assertEquals(0, waypoints.get(2).direction);
    }
}
