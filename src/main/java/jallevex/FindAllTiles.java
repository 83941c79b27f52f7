package jallevex;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Cuts a tileset image into 8x8 tiles and writes tiles back out as a tileset image. A tile is a
 * list of 64 pixels, row by row, each a small colour index: its position in the list of colours
 * met so far, which saveTilesToPNG turns back into the colour.
 */
public class FindAllTiles {

    /**
     * Shared by every call and never cleared here, so a colour keeps its index for the whole run.
     * Tiles cut from different images then compare equal when their pixels match, and
     * saveTilesToPNG reads the same list back.
     */
    static List<Integer> colors = new ArrayList<>();


    /**
     * Appends each 8x8 tile of img to tiles, left to right, then top to bottom, so that the
     * 0-based Tiled tile ID indexes it.
     */
    public static void findAllTiles(BufferedImage img, List<List<Integer>> tiles)
    {
        // Only whole tiles are cut: a strip under 8 pixels at the right or bottom is skipped, so a
        // 20-pixel-wide image gives two columns.
        for(int y = 0;y+8<=img.getHeight();y+=8) {
            for(int x = 0;x+8<=img.getWidth();x+=8) {
                List<Integer> tile = new ArrayList<>();
                for(int i = 0;i<8;i++) {
                    for(int j = 0;j<8;j++) {
                        int color = img.getRGB(x+j, y+i);
                        int index = colors.indexOf(color);
                        if (index == -1) {
                            index = colors.size();
                            colors.add(color);
                        }
                        tile.add(index);
                    }
                }
                tiles.add(tile);
            }
        }
    }


    /**
     * Writes the tiles in list order, 32 to a row (256 pixels, one MSX screen wide).
     */
    public static void saveTilesToPNG(List<List<Integer>> tiles, String fileName) throws Exception
    {
        // Rounds up: 33 tiles make 2 rows. The unused cells of the last row stay transparent
        // black, since a new ARGB image starts all zero.
        int rows = (tiles.size()+31)/32;
        BufferedImage img = new BufferedImage(256, rows*8, BufferedImage.TYPE_INT_ARGB);
        for(int t = 0;t<tiles.size();t++) {
            for(int i = 0;i<8;i++) {
                for(int j = 0;j<8;j++) {
                    // Tile t goes to column t % 32 and row t / 32, and pixel i*8+j is row i,
                    // column j. Tile 33 starts at (8, 8).
                    img.setRGB((t%32)*8+j, (t/32)*8+i, colors.get(tiles.get(t).get(i*8+j)));
                }
            }
        }
        ImageIO.write(img, "png", new File(fileName));
    }
}
