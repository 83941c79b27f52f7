/*
 * Builds scrolling-tile data for four urban track maps. It loads each Tiled map and its waypoints,
 * then marks which cells are crossed by horizontal or vertical scrolling along a chain of rails.
 * Each distinct combination of tile, right neighbour and lower neighbour becomes a tile type with
 * four horizontally and four vertically shifted 8x8 patterns. The patterns are deduplicated, split
 * into one common set plus per-region extra sets that each fit in 256 IDs, and renumbered to
 * in-game IDs. main runs these steps in order and writes assembler map and meta files, tile-type
 * offset tables, a constants file and PNG tilesets, while the static tilesThatRepeat map collects
 * run lengths from the run-length encoder.
 */
package jallevex;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PrepareTilesForHAndVScroll_Urban {
    static public int OFFET_TABLE_STRIDE = 32;

    /**
     * Bit flags stored in the per-cell scroll maps: findVandHAreas ORs them together, so a cell
     * swept by both a vertical and a horizontal rail holds 3.
     */
    static public int V_MASK = 1;
    static public int H_MASK = 2;

    /**
     * Rail directions start at 1 because they also index railNames and wpNames in main, where
     * index 0 is the loop or end marker.
     */
    static public int RAIL_UP = 1;
    static public int RAIL_RIGHT = 2;
    static public int RAIL_DOWN = 3;
    static public int RAIL_LEFT = 4;

    /**
     * Fixed row counts of the track_rails and track_waypoints tables in the meta files; each count
     * includes the terminating row, so a map may have at most MAX_RAILS-1 rails and
     * MAX_WAYPOINTS-1 waypoints.
     */
    static public int MAX_RAILS = 12;
    static public int MAX_WAYPOINTS = 24;

    /**
     * Terrain class indexed by tile number, with values 0, 1 or 2; tile types are sorted by it,
     * and the constants file marks where classes 1 and 2 begin. Every tile number used in the maps
     * must be below this array's length.
     */
    static public int[] tileTerrain = {0,0,0,  2,  1,1,1,1,1,1,1,1,1,1,1,  2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,  0,0,  2,2,2};
    /**
     * Tile number whose first tile type supplies TILETYPE_SEMAPHORE_URBAN in the constants file.
     */
    static public int semaphore_base_tile=39;

    /**
     * A map tile together with the tile to its right and the tile below it, each neighbour being
     * -1 when it is not needed or not known. tileTableH and tileTableV are filled later with four
     * indices into the shared list of shifted patterns.
     */
    static class TileType {
        int tile;
        int nextTileH;
        int nextTileV;
        int []tileTableH = null;
        int []tileTableV = null;

        public TileType(int t, int nth, int ntv)
        {
            tile = t;
            nextTileH = nth;
            nextTileV = ntv;
        }


        /**
         * Equality covers only the tile and its two neighbours, not the pattern tables;
         * List.contains and List.remove in main depend on this.
         */
        public boolean equals(Object o)
        {
            if (!(o instanceof TileType)) return false;
            TileType tt = (TileType) o;
            if (tile == tt.tile &&
                nextTileH == tt.nextTileH &&
                nextTileV == tt.nextTileV) return true;
            return false;
        }


        public String toString()
        {
            return tile + "(" + nextTileH + ", " + nextTileV + ")";
        }
    }


    /**
     * A waypoint read from a map object: x and y in pixels, direction as a RAIL_ value or 0 when
     * none is set, and speed already halved by loadTiledMap.
     */
    static class WayPoint {
        int x,y,direction,speed;
    }


    public static void main(String args[]) throws Exception {
        String tilesFileName = "jallevex/tiled/tiles2-urban.png";
        String tiledFileNames[] = {"jallevex/tiled/track-urban-square.tmx",
                                   "jallevex/tiled/track-urban-alleys.tmx",
                                   "jallevex/tiled/track-urban-metropolis.tmx",
                                   "jallevex/tiled/track-urban-zion.tmx",};
        String outputFileNames[] = {"jallevex/src/maps/track3-urban.asm",
                                    "jallevex/src/maps/track4-urban.asm",
                                    "jallevex/src/maps/track6-urban.asm",
                                    "jallevex/src/maps/track8-urban.asm",};
        String outputMetaFileNames[] = {"jallevex/src/maps/track3-urban-meta.asm",
                                        "jallevex/src/maps/track4-urban-meta.asm",
                                        "jallevex/src/maps/track6-urban-meta.asm",
                                        "jallevex/src/maps/track8-urban-meta.asm",};
        String mapFileNames[] = {"track3-urban.asm",
                                 "track4-urban.asm",
                                 "track6-urban.asm",
                                 "track8-urban.asm",};
        String minimapFileNames[] = {"track3-urban-minimap.asm",
                                     "track4-urban-minimap.asm",
                                     "track6-urban-minimap.asm",
                                     "track8-urban-minimap.asm",};
        // Per map, the {x, y} tile position where the first rail walk begins; each rail then
        // starts where the previous one ended.
        int start_positions[][] = new int[][] {
            {0, 16},
            {0, 16},
            {0, 16},
            {0, 29},
        };

        // format: <direction (RAIL_UP, RAIL_RIGHT, etc.), end coordinate>
        // the end coordinate is "y" for vertical rails and "x" for horizontal rails.
        int rails[][][] = new int[][][]{
            {       
                {RAIL_UP, 0}, // semaphore
                {RAIL_RIGHT, 32},
                {RAIL_DOWN, 32},
                {RAIL_LEFT, 0},
                {RAIL_UP, 13},
            },
            {       
                {RAIL_UP, 0}, // semaphore
                {RAIL_RIGHT, 40},
                {RAIL_DOWN, 40},
                {RAIL_LEFT, 0},
                {RAIL_UP, 13},
            },
            {       
                {RAIL_UP, 0}, // semaphore
                {RAIL_RIGHT, 40},
                {RAIL_DOWN, 16},
                {RAIL_LEFT, 28},
                {RAIL_DOWN, 48},
                {RAIL_RIGHT, 40},
                {RAIL_UP, 34},
                {RAIL_LEFT, 0},
                {RAIL_UP, 13},
            },
            {       
                {RAIL_UP, 0}, // semaphore
                {RAIL_RIGHT, 16},
                {RAIL_DOWN, 12},
                {RAIL_RIGHT, 64},
                {RAIL_UP, 0},
                {RAIL_LEFT, 40},
                {RAIL_DOWN, 32},
                {RAIL_LEFT, 0},
                {RAIL_UP, 26},
            },        
        };
        
        // maps, mapsWaypoints and VandHregions are parallel lists indexed like tiledFileNames, so
        // index i everywhere refers to the same track.
        List<int[][]> maps = new ArrayList<>();
        List<List<WayPoint>> mapsWaypoints = new ArrayList<>();
        List<int[][]> VandHregions = new ArrayList<>();
        for(int i = 0;i<tiledFileNames.length;i++) {
            List<WayPoint> wp_l = new ArrayList<>();
            maps.add(loadTiledMap(tiledFileNames[i], wp_l));
            mapsWaypoints.add(wp_l);
            // The scroll-area map has to exist before tile types are gathered, because a cell
            // records a neighbour only in the directions it is scrolled.
            VandHregions.add(findVandHAreas(maps.get(i), rails[i], start_positions[i][0], start_positions[i][1]));
        }
        
        // generate all the tiles, so we can map any requested tile to some coordenates:
        List<List<Integer>> tiles = new ArrayList<>();
        BufferedImage img = ImageIO.read(new File(tilesFileName));
        // tiles ends up indexed by tile number, and the shifting code reads each entry as 64
        // values in row-major 8x8 order.
        FindAllTiles.findAllTiles(img, tiles);
        System.out.println("Found # tiles in png: " + tiles.size());
        
        // find the different horizontal and vertical scroll combinations present in the map:
        List<TileType> tileTypes = new ArrayList<>();
        for(int map_idx = 0;map_idx<maps.size(); map_idx++) {
            int[][] map = maps.get(map_idx);
            int VandH[][] = VandHregions.get(map_idx);
            // Each cell keeps its right neighbour only inside a horizontal scroll area and its
            // lower neighbour only inside a vertical one. The last column and last row never get a
            // neighbour because nothing lies beyond them.
            for(int y = 0;y<map[0].length;y++) {
                for(int x = 0;x<map.length;x++) {
                    int tile = map[x][y];
                    int nextTileH = -1;
                    int nextTileV = -1;
                    if (x<map.length-1 && (VandH[x][y]&H_MASK)!=0) nextTileH = map[x+1][y];
                    if (y<map[0].length-1 && (VandH[x][y]&V_MASK)!=0) nextTileV = map[x][y+1];
                    TileType tt = new TileType(tile, nextTileH, nextTileV);
                    // contains uses TileType.equals, so a combination met again on another map or
                    // cell is stored only once.
                    if (!tileTypes.contains(tt)) tileTypes.add(tt);                          
                }
            }            
        }
        
        // when dealing with tiles near the end, we might have nextTileH=-1, and nextTileV=-1,
        // to avoid duplication, we give those the same tt when we find the same tile in a different tt:
        for(TileType tt:tileTypes) {
            // Fills a missing neighbour from the first other entry with the same tile, so a cell
            // at a map edge or outside a scroll direction reuses an existing combination and does
            // not need patterns of its own.
            if (tt.nextTileH==-1) {
                for(TileType tt2:tileTypes) {
                    if (tt.tile == tt2.tile &&
                        tt2.nextTileH!=-1) {
                        tt.nextTileH = tt2.nextTileH;
                        break;
                    }
                }
            }
            if (tt.nextTileV==-1) {
                for(TileType tt2:tileTypes) {
                    if (tt.tile == tt2.tile &&
                        tt2.nextTileV!=-1) {
                        tt.nextTileV = tt2.nextTileV;
                        break;
                    }
                }
            }
        }
        
        // delete repeated entries (what could be the origin of this?):
        List<TileType> toDelete = new ArrayList<>();
        
        // The fill-in step can make entries equal. Each entry that still has an equal one later in
        // the list is queued, and remove(Object) then drops the first equal entry per queued item.
        // For example, three equal entries queue the first two, and the two removals leave one
        // copy.
        for (int i = 0; i < tileTypes.size(); i++) {
            for (int j = i + 1; j < tileTypes.size(); j++) {
                if (tileTypes.get(i).equals(tileTypes.get(j))) {
                    TileType tt = tileTypes.get(i);
                    toDelete.add(tt);
                    break;
                }
            }
        }
        
        System.out.println("toDelete: " + toDelete.size());
        System.out.println("    size before deleting: " + tileTypes.size());
        for(TileType tt:toDelete) tileTypes.remove(tt);
        System.out.println("    size after deleting: " + tileTypes.size());
        
        // sort the tiles by terrain number, so that we know which tiles have a reduced spped,
        // which tiles stop the car, etc.
        Collections.sort(tileTypes, new Comparator<TileType>() {
            // Sorts by terrain class only, so the final index of a tile type encodes its terrain
            // range; the sort is stable, so order within a class is kept.
            public int compare(TileType o1, TileType o2) {
                return Integer.compare(tileTerrain[o1.tile], tileTerrain[o2.tile]);
            }
        });
        System.out.println("TileTypes in maps: " + tileTypes.size());
        
        // generate patterns for each tile:
        // (if one of the two next tiles are -1, then, we just store the original tile in all the positions)
        List<List<Integer>> usedTiles = new ArrayList<>();
        // Pixel offsets 0, 2, 4 and 6 give four scroll steps per tile. Offset 0 is the tile
        // itself, and a missing neighbour makes every step the unshifted tile.
        for(TileType tt:tileTypes) {
            List<Integer> t1 = constructOffsetTileH(0, tt.tile, tt.nextTileH, tiles);
            List<Integer> t2 = constructOffsetTileH(2, tt.tile, tt.nextTileH, tiles);
            List<Integer> t3 = constructOffsetTileH(4, tt.tile, tt.nextTileH, tiles);
            List<Integer> t4 = constructOffsetTileH(6, tt.tile, tt.nextTileH, tiles);
            // findOrAddTile returns the index of an identical pattern already in usedTiles, so
            // types that share a shifted look share one pattern index.
            int idx1 = findOrAddTile(t1, usedTiles);
            int idx2 = findOrAddTile(t2, usedTiles);
            int idx3 = findOrAddTile(t3, usedTiles);
            int idx4 = findOrAddTile(t4, usedTiles);
            tt.tileTableH = new int[] {idx1, idx2, idx3, idx4};
        }
        // Vertical patterns go into the same usedTiles list as the horizontal ones, so a pattern
        // that occurs in both directions is stored once.
        for(TileType tt:tileTypes) {
            List<Integer> t1 = constructOffsetTileV(0, tt.tile, tt.nextTileV, tiles);
            List<Integer> t2 = constructOffsetTileV(2, tt.tile, tt.nextTileV, tiles);
            List<Integer> t3 = constructOffsetTileV(4, tt.tile, tt.nextTileV, tiles);
            List<Integer> t4 = constructOffsetTileV(6, tt.tile, tt.nextTileV, tiles);
            int idx1 = findOrAddTile(t1, usedTiles);
            int idx2 = findOrAddTile(t2, usedTiles);
            int idx3 = findOrAddTile(t3, usedTiles);
            int idx4 = findOrAddTile(t4, usedTiles);
            tt.tileTableV = new int[] {idx1, idx2, idx3, idx4};
        }
        
        System.out.println("Total # tiles with offsets: " + usedTiles.size());
        
        // for each map, map the tiles to indices:
        List<List<List<Integer>>> regionsTiles = new ArrayList<>();
        for(int map_idx = 0;map_idx<tiledFileNames.length;map_idx++) {
            int[][] map = maps.get(map_idx);
            int VandH[][] = VandHregions.get(map_idx);
            int[][] newMap = new int[map.length][map[0].length];

            // map each tile to the corresponding "tileTypes" entry:
            for(int y = 0;y<map[0].length;y++) {
                for(int x = 0;x<map.length;x++) {
                    int tile = map[x][y];
                    // Cells outside every scroll area are written as type 0 and are skipped by the
                    // region pass below.
                    if (!((VandH[x][y]&H_MASK)!=0 ||
                          (VandH[x][y]&V_MASK)!=0)) {
                        newMap[x][y] = 0;
                        continue;
                    }
                    int nextTileH = -1;
                    int nextTileV = -1;
                    if (x<map.length-1 && (VandH[x][y]&H_MASK)!=0) nextTileH = map[x+1][y];
                    if (y<map[0].length-1 && (VandH[x][y]&V_MASK)!=0) nextTileV = map[x][y+1];
                    TileType tt = new TileType(tile, nextTileH, nextTileV);
                    int found = -1;
                    // Lookup accepts any entry with the same tile when a neighbour is -1, and uses
                    // the first match in sorted order. This lets edge cells find the entries whose
                    // neighbours were filled in earlier.
                    for(int i = 0;i<tileTypes.size();i++) {
                        TileType tt2 = tileTypes.get(i);
                        if (tt.tile == tt2.tile &&
                           (tt.nextTileH==-1 || tt.nextTileH==tt2.nextTileH) &&
                           (tt.nextTileV==-1 || tt.nextTileV==tt2.nextTileV)) {
                            found = i;
                            break;
                        }
                    }
                    // Aborts the whole run, because a cell without a tile type cannot be written
                    // to the map file.
                    if (found == -1) {
                        System.err.println("Could not find tile for map "+ map_idx + " at " + x + ", " + y + "!!!");
                        System.out.flush();
                        System.err.flush();
                        System.exit(1);
                    }
                    newMap[x][y] = found;
                }
            }

            // Map file layout: width byte, height byte, then one db line per row listing the
            // tile-type index of each cell from left to right.
            FileWriter fw = new FileWriter(new File(outputFileNames[map_idx]));
            fw.write("    org #0000\n");
            fw.write("    db " + newMap.length + " ; width\n");
            fw.write("    db " + newMap[1].length + " ; height\n");            

            // plain format:
            for(int i = 0;i<newMap[1].length;i++) {
                fw.write("    db ");
                for(int j = 0;j<newMap.length;j++) {
                    if (j==0) fw.write(""+ newMap[j][i]);
                    else fw.write(", "+ newMap[j][i]);
                }
                fw.write("\n");
            }
            fw.close();            

            // breaks the map into different regions (just as many as rails specified):
            List<int[][]> regions = generateMapRegions(map, rails[map_idx], start_positions[map_idx][0], start_positions[map_idx][1]);
            List<List<Integer>> mapRegionsTiles = new ArrayList<>();
            
            System.out.println("# regions generated: " + regions.size());
            for(int[][] region : regions) {
                List<Integer> regionVTileTypes = new ArrayList<>();
                List<Integer> regionHTileTypes = new ArrayList<>();
                List<Integer> regionTiles = new ArrayList<>();
                for(int y = 0;y<region[0].length;y++) {
                    for(int x = 0;x<region.length;x++) {
                        // Only cells with exactly V_MASK or H_MASK belong to this region; each
                        // adds every shifted pattern of its tile type for that direction, so the
                        // region's tile list holds everything the screen can show while scrolling
                        // along this rail.
                        if (region[x][y] == V_MASK) {
                            // only vertical scroll
                            int ttype = newMap[x][y];
                            if (!regionVTileTypes.contains(ttype)) regionVTileTypes.add(ttype);
                            for(int tile:tileTypes.get(ttype).tileTableV) {
                                if (!regionTiles.contains(tile)) regionTiles.add(tile);
                            }
                        } else if (region[x][y] == H_MASK) {
                            // only horizontal scroll
                            int ttype = newMap[x][y];
                            if (!regionHTileTypes.contains(ttype)) regionHTileTypes.add(ttype);
                            for(int tile:tileTypes.get(ttype).tileTableH) {
                                if (!regionTiles.contains(tile)) regionTiles.add(tile);
                            }
                        }
                    }                    
                }   
                Collections.sort(regionVTileTypes);
                Collections.sort(regionHTileTypes);
                // Sorting makes each region's set deterministic before clustering.
                Collections.sort(regionTiles);
                System.out.println("regionVTileTypes(" + regionVTileTypes.size() + "): " + regionVTileTypes);
                System.out.println("regionHTileTypes(" + regionHTileTypes.size() + "): " + regionHTileTypes);
                System.out.println("regionTiles(" + regionTiles.size() + "): " + regionTiles);
                // mapRegionsTiles keeps the same order as rails[map_idx], which the cluster IDs in
                // the meta file depend on.
                mapRegionsTiles.add(regionTiles);
            }
            regionsTiles.add(mapRegionsTiles);
            System.out.println("# regions for which we have tiles: " + mapRegionsTiles.size());
        }
        
        // let's find the common tiles between all these regions, for this, we use a more simple method,
        // which might not be optimal, but it is fast.
        List<Integer> commonTiles = new ArrayList<>();
        List<List<Integer>> extraTileClusters = new ArrayList<>();
        List<List<Integer>> regionExtraTilesClusterIDs = new ArrayList<>();
        HashMap<Integer, Integer> inGameTileIDs = new HashMap<>();
        // Fills commonTiles, the extra clusters, one cluster ID per region of each map, and the
        // in-game ID of every used pattern.
        findCommonAndExtraTilesMethod2(regionsTiles, commonTiles, extraTileClusters, regionExtraTilesClusterIDs, inGameTileIDs);
        
        // save the common ones in a common tileset:
        List<List<Integer>> commonTiles_patterns = new ArrayList<>();
        // Common tiles are written in list order, which matches their in-game IDs 0 to
        // commonTiles.size()-1.
        for(int i = 0; i<commonTiles.size();i++) commonTiles_patterns.add(usedTiles.get(commonTiles.get(i)));
        FindAllTiles.saveTilesToPNG(commonTiles_patterns, "jallevex/gfx/tiles-urban-common.png");
        
        // save the extra tilesets:
        System.out.println("Generating extra tile files:");
        for(List<Integer> cluster:extraTileClusters) {
            System.out.println("    extraTileClusters: " + cluster);
            List<List<Integer>> clusterTiles_patterns = new ArrayList<>();
            // Cluster lists were rebuilt in ID order with padding, so the k-th pattern in each
            // extra PNG has in-game ID commonTiles.size()+k.
            for(int i = 0; i<cluster.size();i++) clusterTiles_patterns.add(usedTiles.get(cluster.get(i)));
            
            FindAllTiles.saveTilesToPNG(clusterTiles_patterns, 
                                        "jallevex/gfx/tiles-urban-extra" + extraTileClusters.indexOf(cluster) + ".png");
        }

        // Must come after the ID assignment, because the tables store in-game IDs and not pattern
        // indices.
        generateTileOffsetTables(tileTypes, inGameTileIDs, "jallevex/src/gfx/tileTypes-urban.asm");
        
        for(int map_idx = 0;map_idx<tiledFileNames.length;map_idx++) {
            System.out.println("map_idx = " + map_idx + " (with " + regionExtraTilesClusterIDs.get(map_idx).size() + " regions, and should be " + rails[map_idx].length + ")");
            
            // generate the map meta-data:
            FileWriter fw = new FileWriter(new File(outputMetaFileNames[map_idx]));
            fw.write("    org #0000\n");
            fw.write("    include \"../constants.asm\"\n");
            fw.write("    include \"" + minimapFileNames[map_idx] + "\"\n");
                        
            fw.write("track_car_start_positions:\n");
            // Four car start slots at fixed offsets from the start position, x first; with start
            // (0, 16) the first slot is 8, 26.
            fw.write("    db " + (start_positions[map_idx][0]+8) + ", " + (start_positions[map_idx][1]+10) + "\n");
            fw.write("    db " + (start_positions[map_idx][0]+5) + ", " + (start_positions[map_idx][1]+8) + "\n");
            fw.write("    db " + (start_positions[map_idx][0]+8) + ", " + (start_positions[map_idx][1]+5) + "\n");
            fw.write("    db " + (start_positions[map_idx][0]+5) + ", " + (start_positions[map_idx][1]+3) + "\n");

            fw.write("semaphore_start_position:\n");
            // Semaphore positions write the start y first and then x+3, x+5, x+7 and x+9, so with
            // start (0, 16) the rows are 16,3 16,5 16,7 16,9.
            fw.write("    db " + start_positions[map_idx][1] + ", " + (start_positions[map_idx][0]+3) + "\n");
            fw.write("    db " + start_positions[map_idx][1] + ", " + (start_positions[map_idx][0]+5) + "\n");
            fw.write("    db " + start_positions[map_idx][1] + ", " + (start_positions[map_idx][0]+7) + "\n");
            fw.write("    db " + start_positions[map_idx][1] + ", " + (start_positions[map_idx][0]+9) + "\n");
            
            String railNames[] = new String[] {"SCROLL_RAIL_LOOP", "SCROLL_RAIL_UP", "SCROLL_RAIL_RIGHT", "SCROLL_RAIL_DOWN", "SCROLL_RAIL_LEFT"};                
            String wpNames[] = new String[] {"WAYPOINT_LOOP", "WAYPOINT_UP", "WAYPOINT_RIGHT", "WAYPOINT_DOWN", "WAYPOINT_LEFT"};                
            // Checked with >= because the table also needs room for the loop row; with MAX_RAILS
            // 12 a map can have at most 11 rails.
            if (rails[map_idx].length>=MAX_RAILS) {
                System.err.println("ERROR: TOO MANY RAILS!!!!!");
                System.out.flush();
                System.err.flush();
                System.exit(1);
            }
            if (mapsWaypoints.get(map_idx).size()>=MAX_WAYPOINTS) {
                System.err.println("ERROR: TOO MANY WAYPOINTS!!!!!");
                System.out.flush();
                System.err.flush();
                System.exit(1);
            }
            fw.write("track_rails:\n");
            for(int i = 0;i<rails[map_idx].length;i++) {
                // Each rail row holds the direction name, the end coordinate and the extra tile
                // cluster its region uses; get(i) depends on regions being generated in rail
                // order.
                fw.write("    db " + railNames[rails[map_idx][i][0]] + ", " + rails[map_idx][i][1] + ", " + regionExtraTilesClusterIDs.get(map_idx).get(i) + "\n");                    
            }
            // we insert a "SCROLL_RAIL_LOOP", to mark the end of the track:
            fw.write("    db " + railNames[0] + ", 0, 0\n");
            // Pads the table to exactly MAX_RAILS rows; with 5 rails that is 5 rails, 1 loop row
            // and 6 fillers.
            for(int i = 0;i<MAX_RAILS-(rails[map_idx].length+1);i++) {
                fw.write("    db 0, 0, 0 ; rail filler\n");                    
            }

            fw.write("track_waypoints:\n");            
            for(int i = 0;i<mapsWaypoints.get(map_idx).size();i++) {
                // Pixel coordinates are divided by 8 to give tile coordinates, so x 100 becomes
                // 12; direction 0 writes WAYPOINT_LOOP.
                fw.write("    db " + (mapsWaypoints.get(map_idx).get(i).x/8) + ", " + 
                                     (mapsWaypoints.get(map_idx).get(i).y/8) + ", " +
                                     (wpNames[mapsWaypoints.get(map_idx).get(i).direction]) + ", " + 
                                     (mapsWaypoints.get(map_idx).get(i).speed) + "\n");
            }
            // and also repeat the first waypoint to mark the end of the track:
            fw.write("    db " + (mapsWaypoints.get(map_idx).get(0).x/8) + ", " + 
                                 (mapsWaypoints.get(map_idx).get(0).y/8) + ", " +
                                 (wpNames[0]) + ", " + 
                                 (mapsWaypoints.get(map_idx).get(0).speed) + "\n");
            // Pads the waypoint table to exactly MAX_WAYPOINTS rows, which the earlier size check
            // keeps non-negative.
            for(int i = 0;i<MAX_WAYPOINTS-(mapsWaypoints.get(map_idx).size()+1);i++) {
                fw.write("    db 0, 0, 0, 0 ; waypoint filler\n");            
            }
            
            fw.write("    include \"" + mapFileNames[map_idx] + "\"\n");
            fw.close();            
        }

        FileWriter fw = new FileWriter(new File("jallevex/src/autoConstants-urban.asm"));
        // indices for the different types of terrain:
        int currentTerrain = 0;
        int idx = 0;
        boolean semaphore_written = false;
        // idx is the tile-type index after sorting. The first type whose terrain is higher than
        // any seen so far writes the start of class 1 or 2; if no class-1 type exists, only the
        // class-2 constant is written.
        for(TileType tt:tileTypes) {
            if (tileTerrain[tt.tile]>currentTerrain) {
                currentTerrain = tileTerrain[tt.tile];
                if (currentTerrain==1) fw.write("FIRST_GRASS_TILE_TYPE_URBAN:\tequ " + idx + "\n");
                else if (currentTerrain==2) fw.write("FIRST_COLLITABLE_TILE_TYPE_URBAN:    equ " + idx + "\n");
            }
            // Uses the in-game ID of the unshifted horizontal pattern of the first tile type built
            // on the semaphore tile.
            if (tt.tile==semaphore_base_tile && !semaphore_written) {
                // we only need to get one of them:
                fw.write("TILETYPE_SEMAPHORE_URBAN:            equ " + inGameTileIDs.get(tt.tileTableH[0]) + "\n");
                semaphore_written = true;
            }
            idx++;
        }     
        fw.close();
        
        // Prints the longest run recorded for each tile number by the run-length encoder.
        Iterator it = tilesThatRepeat.keySet().iterator();
        while(it.hasNext()) {
            int tile = ((Integer)it.next());
            System.out.println("tilesThatRepeat " + tile + ": " + tilesThatRepeat.get(tile));
        }
        System.out.flush();
        System.err.flush();
    }
    
    
    /**
     * Header is a commented type count, a word holding count*4 (the size of one four-row table)
     * and a count byte. It is followed by four tileTypesH rows and four tileTypesV rows, where row
     * i gives, for each type in list order, the in-game ID of its pattern shifted by 2*i pixels,
     * so type t at step i sits at i*count+t.
     */
    public static void generateTileOffsetTables(List<TileType> tileTypes, HashMap<Integer, Integer> inGameTileIDs, String fileName) throws Exception
    {
        int nTileTypes = tileTypes.size();
        FileWriter fw = new FileWriter(new File(fileName));
        fw.write("    org #0000\n");
        fw.write("; N_TILE_TYPES: equ " + nTileTypes+ "\n");
        fw.write("  dw " + nTileTypes + "*4\n");
        fw.write("  db " + nTileTypes + "\n");
        fw.write("tileTypesH:\n");
        for(int i = 0;i<4;i++) {
            fw.write("    db ");
            for(TileType tt:tileTypes) {
                // Identity comparison with the first element puts a comma before every value
                // except the first one.
                if (tt!=tileTypes.get(0)) fw.write(", ");
                fw.write("" + inGameTileIDs.get(tt.tileTableH[i]));
            }
            for(int j = tileTypes.size();j<nTileTypes;j++) fw.write(", 0");
            fw.write("\n");
        }
        fw.write("tileTypesV:\n");
        for(int i = 0;i<4;i++) {
            fw.write("    db ");
            for(TileType tt:tileTypes) {
                if (tt!=tileTypes.get(0)) fw.write(", ");
                fw.write("" + inGameTileIDs.get(tt.tileTableV[i]));
            }
            for(int j = tileTypes.size();j<nTileTypes;j++) fw.write(", 0");
            fw.write("\n");
        }
        fw.close();
    }
    
    
    /**
     *  Attempts to find the given tile in the list of tiles.
     *  If found, returns its index. If not found, adds it, and returns the index.
     */
    public static int findOrAddTile(List<Integer> tile, List<List<Integer>> tiles)
    {
        // Scans from the start, so the lowest matching index wins; a match needs the element-wise
        // check over tile.size() entries to find no difference, and a new pattern is appended at
        // index tiles.size()-1.
        for(int idx = 0;idx<tiles.size();idx++) {
            List<Integer> tile2 = tiles.get(idx);
            boolean match = true;
            for(int i = 0;i<tile.size();i++) {
                if (tile.get(i)!=tile2.get(i)) {
                    match = false;
                    break;
                }
            }
            if (match) return idx;
        }
        tiles.add(tile);
        return tiles.size()-1;
    }
    
    

    /**
     * Builds an 8x8 pattern showing tile shifted left by offset pixels, with nextTile's leftmost
     * columns entering on the right. For offset 2, output column 6 reads source column 8, which is
     * nextTile's column 0. A missing neighbour or offset 0 returns the original tile list itself,
     * offset 8 returns nextTile, and offsets outside 0..8 give null.
     */
    private static List<Integer> constructOffsetTileH(int offset, int tile, int nextTile, List<List<Integer>> tiles) {
        if (nextTile==-1) return tiles.get(tile);
        if (offset==0) return tiles.get(tile);
        if (offset==8) return tiles.get(nextTile);
        if (offset>0 && offset<=8) {
            List<Integer> newTile = new ArrayList<>();
            for(int y = 0;y<8;y++) {
                for(int x = 0;x<8;x++) {
                    int x2 = x+offset;
                    if (x2<8) newTile.add(tiles.get(tile).get(y * 8 + x2));
                    else newTile.add(tiles.get(nextTile).get(y * 8 + x2 - 8));
                }
            }
            return newTile;
        }
        return null;
    }

    
    /**
     * Vertical counterpart of constructOffsetTileH: it shifts the tile up by offset rows and fills
     * the bottom rows from the top of nextTile, so for offset 4 output row 4 reads nextTile's row
     * 0.
     */
    private static List<Integer> constructOffsetTileV(int offset, int tile, int nextTile, List<List<Integer>> tiles) {
        if (nextTile==-1) return tiles.get(tile);
        if (offset==0) return tiles.get(tile);
        if (offset==8) return tiles.get(nextTile);
        if (offset>0 && offset<=8) {
            List<Integer> newTile = new ArrayList<>();
            for(int y = 0;y<8;y++) {
                for(int x = 0;x<8;x++) {
                    int y2 = y+offset;
                    if (y2<8) newTile.add(tiles.get(tile).get(y2 * 8 + x));
                    else newTile.add(tiles.get(nextTile).get((y2 - 8) * 8 + x));
                }
            }
            return newTile;
        }
        return null;
    }
    
    
    /**
     * Writes bytes of 128 or more as "128+n", the same form the encoder uses for run headers, so
     * 131 becomes "128+3".
     */
    static String RLEByte(int v) {
        if (v>=128) return "128+" + (v-128);
        return "" + v;
    }
    
    
    /**
     * Longest run seen per tile number across all calls of the run-length encoder; an entry is
     * added only for runs longer than 2.
     */
    static HashMap<Integer, Integer> tilesThatRepeat = new HashMap<>();
    
    /**
     * Encodes each row separately in sections of sectionWidth cells; prev and count restart with
     * every section, so runs never cross a section boundary. Runs longer than 2 become a 128+count
     * byte followed by the tile, and runs of 1 or 2 are written literally, so 5,5,5,5,7 in one
     * section becomes 132, 5, 7.
     */
    static List<List<Integer>> RLEMapEncodingPerRowBySection(int[][] map, int sectionWidth)
    {
        List<List<Integer>> rows = new ArrayList<>();
        for(int y = 0;y<map[0].length;y++) {
            List<Integer> l = new ArrayList<>();
            int x = 0;
            while(x<map.length) {
                int count = 0;
                int prev = -1;
                for(int x2 = 0;(x2<sectionWidth & x<map.length);x2++,x++) {
                    int current = map[x][y];
                    if (current == prev) {
                        count++;
                    } else {
                        // count is 0 only for the first cell of a section, when there is no
                        // previous run to flush.
                        if (count>0) {
                            if (count>2) {
                                if (!tilesThatRepeat.containsKey(prev)) {
                                    tilesThatRepeat.put(prev, count);
                                } else {
                                    tilesThatRepeat.put(prev, Math.max(tilesThatRepeat.get(prev), count));
                                }
                                l.add(128+count);
                                l.add(prev);
                            } else if (count==2) {
                                l.add(prev);
                                l.add(prev);
                            } else if (count==1) {
                                l.add(prev);
                            }
                        }
                        prev = current;
                        count = 1;
                    }
                }
                // Flushes the run still open at the section end with the same rules as inside the
                // loop.
                if (count>2) {
                    if (!tilesThatRepeat.containsKey(prev)) {
                        tilesThatRepeat.put(prev, count);
                    } else {
                        tilesThatRepeat.put(prev, Math.max(tilesThatRepeat.get(prev), count));
                    }
                    l.add(128+count);
                    l.add(prev);
                } else if (count==2) {
                    l.add(prev);
                    l.add(prev);
                } else if (count==1) {
                    l.add(prev);
                }
            }            
            rows.add(l);
        }
        return rows;
    }
    
    
    /**
     * Walks the chain of rails from (x1, y1). Each rail changes only y (up or down) or only x
     * (right or left), one tile per step. At every step, including the first and the last, it ORs
     * the rail's mask into a 32 by 16 window whose top-left is the current position. The map must
     * be at least 32 tiles wider and 16 taller than every position reached, or the window goes
     * past the array.
     */
    private static int[][] findVandHAreas(int[][] map, int[][] rails, int x1, int y1)
    {
        int [][] directions = new int[map.length][map[0].length];
              
        for(int i = 0;i<rails.length;i++) {
            int x2 = x1;
            int y2 = y1;
            int mask = 0;
            if (rails[i][0] == RAIL_UP ||
                rails[i][0] == RAIL_DOWN) {
                y2 = rails[i][1];
                mask = V_MASK;
            }
            if (rails[i][0] == RAIL_RIGHT ||
                rails[i][0] == RAIL_LEFT) {
                x2 = rails[i][1];
                mask = H_MASK;
            }
            System.out.println(x1 + ", " + y1 + " -> " + x2 + ", " + y2);
            int x = x1;
            int y = y1;
            // With start (0, 16) and RAIL_UP to 0, the window is stamped at y 16, 15 down to 0,
            // covering x 0 to 31 and y 0 to 31.
            while(true) {
                for(int xx = 0;xx<32;xx++) {
                    for(int yy = 0;yy<16;yy++) {
                        directions[x+xx][y+yy] |= mask;
                    }
                }
                if (x == x2 && y == y2) break;
                if (x<x2) x++;
                else if (x>x2) x--;
                if (y<y2) y++;
                else if (y>y2) y--;
            }
            // The end of this rail becomes the start of the next, so the rails form one continuous
            // path.
            x1 = x2;
            y1 = y2;
        }
        
        return directions;
    }
    
    
    /**
     * Same walk as findVandHAreas, but each rail gets its own array and cells are assigned the
     * mask, not ORed, so a region holds only 0 or that rail's mask and the list has one entry per
     * rail.
     */
    private static List<int[][]> generateMapRegions(int[][] map, int rails[][], int x1, int y1)
    {
        List<int[][]> regions = new ArrayList<>();
        
        for(int i = 0;i<rails.length;i++) {
            int [][]region = new int[map.length][map[0].length];
            int x2 = x1;
            int y2 = y1;
            int mask = 0;
            if (rails[i][0] == RAIL_UP ||
                rails[i][0] == RAIL_DOWN) {
                y2 = rails[i][1];
                mask = V_MASK;
            }
            if (rails[i][0] == RAIL_RIGHT ||
                rails[i][0] == RAIL_LEFT) {
                x2 = rails[i][1];
                mask = H_MASK;
            }
            System.out.println(x1 + ", " + y1 + " -> " + x2 + ", " + y2);
            int x = x1;
            int y = y1;
            while(true) {
                for(int xx = 0;xx<32;xx++) {
                    for(int yy = 0;yy<16;yy++) {
                        region[x+xx][y+yy] = mask;
                    }
                }
                if (x == x2 && y == y2) break;
                if (x<x2) x++;
                else if (x>x2) x--;
                if (y<y2) y++;
                else if (y>y2) y--;
            }
            x1 = x2;
            y1 = y2;
            regions.add(region);
        }
        
        return regions;
    }
    
    /**
     * Runs in stages: groups the region tile sets into clusters, moves widely shared tiles into
     * the common set while each cluster plus common stays within 256, merges clusters that still
     * fit, and gives every region the first cluster that covers it. It then numbers common tiles
     * from 0 and packs extra tiles into shared IDs, so a single ID can hold different tiles as
     * long as they are never in the same cluster.
     */
    private static void findCommonAndExtraTilesMethod2(List<List<List<Integer>>> regionsTiles, List<Integer> commonTiles, List<List<Integer>> extraTileClusters, List<List<Integer>> regionExtraTilesClusterIDs, HashMap<Integer, Integer> inGameTileIDs)
    {
        commonTiles.clear();
        extraTileClusters.clear();
        
        for(List<List<Integer>> mapRegionsTiles:regionsTiles) {
            for(List<Integer> regionTiles:mapRegionsTiles) {
                int found = -1;
                // A region inside an existing cluster reuses it, and a cluster inside the region
                // is widened to the whole region; only the first cluster that qualifies is
                // checked, in that order.
                for(List<Integer> c2:extraTileClusters) {
                    if (subsetOfCluster(regionTiles, c2)) {
                        found = extraTileClusters.indexOf(c2);
                        break;
                    }
                    if (subsetOfCluster(c2, regionTiles)) {
                        found = extraTileClusters.indexOf(c2);
                        c2.clear();
                        c2.addAll(regionTiles);
                        break;
                    }
                }
                if (found == -1) {
                    List<Integer> cluster = new ArrayList<>();
                    cluster.addAll(regionTiles);
                    extraTileClusters.add(cluster);
                    // These identity IDs are temporary; the map is cleared and filled again after
                    // packing.
                    for(int tile:regionTiles) {
                        inGameTileIDs.put(tile, tile);
                    }
                }
            }
        }
        
        // repeatedly, take the tile that is present in the largest amount of clusters,
        // and put it into the common tiles, until any of the extra tile sets would exceed
        // 256 tiles. Then, the rest will be extra tiles:
        while(true) {
            System.out.println("Current assignment:");
            System.out.println("    commonTiles.size() = " + commonTiles.size());
            System.out.println("    extraTileClusters.size() = " + extraTileClusters.size());
            for(int i = 0;i<extraTileClusters.size();i++) {
                System.out.println("        extraTileClusters.get(" + i + ").size() = " + extraTileClusters.get(i).size());
            }
            // Each call moves one tile into the common set; the loop ends when the next move would
            // push some cluster past 256 together with the common tiles.
            if (!improveCommonAndExtraTilesMethod2(commonTiles, extraTileClusters)) {
                break;
            }
        }
        
        // try to merge clusters if possible:
        mergeExtraTileClustersIfPossible(256-commonTiles.size(), extraTileClusters, regionExtraTilesClusterIDs);
        
        // for each region, find its corresponding cluster ID:
        for(List<List<Integer>> mapRegionsTiles:regionsTiles) {
            List<Integer> mapClusterIds = new ArrayList<>();
            for(List<Integer> regionTiles : mapRegionsTiles) {
                int clusterID = -1;
                // A region uses the first cluster that, together with the common tiles, contains
                // all of its tiles; every region should find one because clusters only grow by
                // merging, and tiles are only moved from them into the common set.
                for(int i = 0;i<extraTileClusters.size();i++) {
                    List<Integer> aggregated = new ArrayList<>();
                    aggregated.addAll(commonTiles);
                    aggregated.addAll(extraTileClusters.get(i));
                    if (subsetOfCluster(regionTiles, aggregated)) {
                        clusterID = i;
                        break;
                    }
                }
                if (clusterID == -1) {
                    System.err.println("Cannot find a proper cluster ID!!!");
                    System.out.flush();
                    System.err.flush();
                    System.exit(1);
                }
                mapClusterIds.add(clusterID);
            }
            regionExtraTilesClusterIDs.add(mapClusterIds);
        }
        System.out.println("regionExtraTilesClusterIDs: " + regionExtraTilesClusterIDs);
        
        // re-calculate the IDs of the tiles: we again merge tiles in groups, as long as they do not conflict
        // with relation to the extra tile clusters. This can be done more efficiently using a more complex algorithm,
        // but this problem is simple enough that it is not necessary.
        System.out.println("Recalculating tile IDs:");
        int nextId = 0;
        inGameTileIDs.clear();
        for(int i = 0;i<commonTiles.size();i++) {
            inGameTileIDs.put(commonTiles.get(i), nextId);
            nextId++;            
        }
        List<List<Integer>> tilesForID = new ArrayList<>();
        for(List<Integer> cluster : extraTileClusters) {
            for(int tile:cluster) {
                int found = -1;
                // A tile already placed through an earlier cluster keeps its ID.
                for(int ID = 0;ID<tilesForID.size();ID++) {
                    if (tilesForID.get(ID).contains(tile)) {
                        found = ID;
                        break;
                    }
                }
                if (found == -1) {
                    // does not have an ID, find an assigned ID that does not conflict:
                    int conflictFreeID = -1;
                    // An ID can be reused only if none of its tiles shares a cluster with this
                    // tile, so within any one cluster every ID stands for at most one tile.
                    for(int ID = 0;ID<tilesForID.size();ID++) {
                        boolean conflict = false;
                        for(int tile2:tilesForID.get(ID)) {
                            // if any group that contains tile also would contain
                            // tile2, then, we conflict
                            for(List<Integer> c2:extraTileClusters) {
                                if (c2.contains(tile) && c2.contains(tile2)) {
                                    conflict = true;
                                    break;
                                }
                            }
                            if (conflict) break;
                        }
                        if (!conflict) {
                            conflictFreeID = ID;
                            break;
                        }
                    }
                    if (conflictFreeID == -1) {
                        // allocate a new ID:
                        List<Integer> tiles = new ArrayList<>();
                        tiles.add(tile);
                        tilesForID.add(tiles);
                    } else {
                        tilesForID.get(conflictFreeID).add(tile);
                    }
                }
            }
        }
        // we now have tiles packed
        for(int ID = 0;ID<tilesForID.size();ID++) {
            for(int tile : tilesForID.get(ID)) {
                // Extra IDs start right after the common ones; with 100 common tiles, packed group
                // 0 gets in-game ID 100.
                inGameTileIDs.put(tile,  ID + commonTiles.size());
            }
            System.out.println("tilesForID(" + (ID + commonTiles.size()) + ") = " + tilesForID.get(ID));
        }
        // All common tiles plus all packed groups must fit in byte IDs 0 to 255.
        if (commonTiles.size() + tilesForID.size()> 256) {
            System.err.println("We cannot compact all the tiles into just 256 IDs! (we need: " + (commonTiles.size() + tilesForID.size()) + ")");
            System.out.flush();
            System.err.flush();
            System.exit(1);
        }

        // update the cluster groups, given the new IDs:
        List<List<Integer>> newExtraTileClusters = new ArrayList<>();
        // Rebuilds each cluster as a list in ID order, where position k holds a tile whose ID is
        // commonTiles.size()+k. IDs the cluster does not use but that lie before its last used ID
        // are filled with the first tile of that ID group, so positions keep lining up with IDs.
        for(List<Integer> cluster : extraTileClusters) {
            List<Integer> newCluster = new ArrayList<>();
            int lastID = -1;
            for(int ID = 0;ID<tilesForID.size();ID++) {
                int nextTile = -1;
                for(int tile : tilesForID.get(ID)) {
                    if (cluster.contains(tile)) {
                        nextTile = tile;
                        break;
                    }
                }
                if (nextTile!= -1) {
                    if (lastID != ID-1) {
                        // we need to skip some IDs, and for that, we just add any garbage tile that has those Ids:
                        System.out.println("inserting padding tiles!");
                        for(int i = lastID + 1; i<ID;i++) {
                            newCluster.add(tilesForID.get(i).get(0));
                        }
                        lastID = ID;
                    }
                    newCluster.add(nextTile);
                    lastID = ID;
                }
            }
            newExtraTileClusters.add(newCluster);
        }
        // we simply replace the old clusters with the new one:
        extraTileClusters.clear();
        extraTileClusters.addAll(newExtraTileClusters);
    }
    
    
    /**
     * Takes the largest cluster (the first one when sizes tie) and from it picks the tile found in
     * the most clusters, breaking ties by the smaller total size of those clusters. It moves that
     * tile to the common set only if every cluster still fits in 256 afterwards, and returns false
     * without changing anything when one would not.
     */
    private static boolean improveCommonAndExtraTilesMethod2(List<Integer> commonTiles, List<List<Integer>> extraTileClusters)
    {
        // find out the cluster that contains the largest number of unique ids:
        List<Integer> largestCluster = null;
        for(List<Integer> cluster:extraTileClusters) {
            if (largestCluster == null || cluster.size()>largestCluster.size()) {
                largestCluster = cluster;
            }
        }
        
        // for each tile, see how many other clusters share it, we want the one that is shared between most
        // in the case of a tie, take into account the total sizes of clusters sharing it.
        Integer mostSharedTile = -1;
        int sharedClusters = -1, sharedSize_best = -1;
        for(Integer tile:largestCluster) {
            int count = 0;
            int sharedSize = 0;
            for(List<Integer> cluster:extraTileClusters) {
                if (cluster.contains(tile)) {
                    count++;
                    sharedSize += cluster.size();
                }
            }
            if (mostSharedTile == -1 ||
                count>sharedClusters || 
                (count==sharedClusters && sharedSize<sharedSize_best)) {
                mostSharedTile = tile;
                sharedClusters = count;
                sharedSize_best = sharedSize;
            }
        }

        // check that if we move this tile to the common set, we won't be exceeding 256 tiles in any
        // of the extra tile sets:
        for(List<Integer> cluster:extraTileClusters) {
            // A cluster holding the tile keeps the same total, while the others grow by one; with
            // 100 common tiles, a 157-tile cluster without the tile gives 101+157=258 and stops
            // the process.
            int size = commonTiles.size()+1;
            if (cluster.contains(mostSharedTile)) {
                size += cluster.size()-1;
            } else {
                size += cluster.size();
            }
            if (size>256) {
                System.out.println("We cannot reduce any further!");
                return false;
            }
        }
        
        System.out.println("moving " + mostSharedTile + " to the common set of tiles... (shared accross " + sharedClusters + " clusters)");
        
        // put this tile in the common list, and remove it from all the extra clusters:
        commonTiles.add(mostSharedTile);
        for(List<Integer> cluster:extraTileClusters) {
            cluster.remove(mostSharedTile);
        }
                
        // clean up the clusters, removing any that is a subset of another one:
        boolean keepGoing = true;
        // Deletes one cluster at a time that is contained in another, which covers emptied
        // clusters and equal pairs, and scans again until no such pair is left.
        while(keepGoing) {
            keepGoing = false;
            int toDelete = -1;
            for(int c1 = 0;c1<extraTileClusters.size();c1++) {
                for(int c2 = c1+1;c2<extraTileClusters.size();c2++) {
                    if (subsetOfCluster(extraTileClusters.get(c1), extraTileClusters.get(c2))) {
                        toDelete = c1;
                        break;
                    }
                    if (subsetOfCluster(extraTileClusters.get(c2), extraTileClusters.get(c1))) {
                        toDelete = c2;
                        break;
                    }
                }
                if (toDelete!=-1) break;
            }
            if (toDelete!=-1) {
                extraTileClusters.remove(toDelete);
                keepGoing = true;
            }
        }

        return true;
    }    
        
    
    /**
     * Compares the lists as sets: same size and each value found in the other list, with order
     * ignored.
     */
    public static boolean equalClusters(List<Integer> l1, List<Integer> l2)
    {
        if (l1.size()!=l2.size()) return false;
        for(int v:l1) if (!l2.contains(v)) return false;
        for(int v:l2) if (!l1.contains(v)) return false;
        return true;
    }
    
    
    /**
     * True when every value of l1 appears in l2; an empty l1 is a subset of anything.
     */
    public static boolean subsetOfCluster(List<Integer> l1, List<Integer> l2)
    {
        for(int v:l1) if (!l2.contains(v)) return false;
        return true;
    }
    
    
    /**
     * For ease of implementation, we search if we can merge just two clusters into one.
     * Then, if we do, we re-do this method by recursion.
     */
    private static void mergeExtraTileClustersIfPossible(int maxClusterSize, List<List<Integer>> extraTileClusters, List<List<Integer>> regionExtraTilesClusterIDs)
    {     
        // we use a greedy approach: for each possible pair of clusters, see how much we save
        // when merging them. Pick the pair that saves the most. This means we do this N^2
        // times, but that is ok, since the starting number of clusters is small.
        
        int best_c1=-1, best_c2=-1;
        // best_savings is the overlap of the pair; any pair that fits can be chosen even with an
        // overlap of 0, because the first fitting pair is always taken.
        int best_savings = 0;
                
        for(int c1 = 0;c1<extraTileClusters.size();c1++) {
            for(int c2 = c1+1;c2<extraTileClusters.size();c2++) {
                
                List<Integer> in_c2_not_in_c1 = new ArrayList<>();
                for(int t:extraTileClusters.get(c2)) {
                    if (!extraTileClusters.get(c1).contains(t)) in_c2_not_in_c1.add(t);
                }
                // Merged size is c1 plus the part of c2 not in c1; with c1 {1,2,3} and c2 {3,4}
                // that is 4, saving 3+2-4=1 slot.
                int merged_size = extraTileClusters.get(c1).size() + in_c2_not_in_c1.size();
                if (merged_size<=maxClusterSize) {
                    // we can merge them!
                    System.out.println("We can merge cluster " + c1 + " with " + c2 + "!!!!");
                    int savings = extraTileClusters.get(c1).size() + extraTileClusters.get(c2).size() - merged_size;
                    if (best_c1==-1 || savings>best_savings) {
                        best_c1 = c1;
                        best_c2 = c2;
                        best_savings = savings;
                    }
                }
            }
        }
        
        if (best_c1!=-1) {
            System.out.println("We will merge " + best_c1 + ", with " + best_c2);
            for(int t : extraTileClusters.get(best_c2)) {
                if (!extraTileClusters.get(best_c1).contains(t)) extraTileClusters.get(best_c1).add(t);
            }
            extraTileClusters.remove(best_c2);
            // Merging removes c2 and grows c1, so every pair is scored again from scratch until no
            // pair fits within maxClusterSize.
            mergeExtraTileClustersIfPossible(maxClusterSize, extraTileClusters, regionExtraTilesClusterIDs);
        }
    }
    
    
    static int[][] loadTiledMap(String fileName, List<WayPoint> wp_l) throws Exception
    {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or external DTDs:
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element xml = builder.build(fileName).getRootElement();

        // Width and height come from the root element and are counted in tiles; the map is indexed
        // [x][y].
        int width = Integer.parseInt(xml.getAttributeValue("width"));
        int height = Integer.parseInt(xml.getAttributeValue("height"));

        int[][] map = new int[width][height];
        // Every layer writes into the same array, so a later layer overwrites earlier cells.
        for(Object o:xml.getChildren("layer")) {
            Element layer_xml = (Element)o;
            Element data_xml = layer_xml.getChild("data");

            String data = data_xml.getValue();

            StringTokenizer st = new StringTokenizer(data,",");
            for(int i = 0;i<height;i++) {
                for(int j = 0;j<width;j++) {
                    // Tiled stores cell values 1-based with 0 for an empty cell, so subtracting 1
                    // makes the first tile of the set 0 and an empty cell -1.
                    map[j][i] = Integer.parseInt(st.nextToken().trim())-1;
                }
            }
        }
        
        // Each object in an object group becomes a waypoint, in file order, and each one is read
        // through its properties child.
        for(Object o:xml.getChildren("objectgroup")) {
            Element objectgroup_xml = (Element)o;
            for(Object o2:objectgroup_xml.getChildren("object")) {
                Element wp_xml = (Element)o2;
                int x = Integer.parseInt(wp_xml.getAttributeValue("x"));
                int y = Integer.parseInt(wp_xml.getAttributeValue("y"));
                int direction = 0;
                // Speed defaults to 240 when the property is missing, and direction stays 0 unless
                // one of the four names matches.
                int speed = 240;
                for(Object o3:wp_xml.getChild("properties").getChildren("property")) {
                    Element p_xml = (Element)o3;
                    if (p_xml.getAttributeValue("name").equals("direction")) {
                        String direction_str = p_xml.getAttributeValue("value");
                        if (direction_str.equals("up")) direction = RAIL_UP;
                        if (direction_str.equals("right")) direction = RAIL_RIGHT;
                        if (direction_str.equals("down")) direction = RAIL_DOWN;
                        if (direction_str.equals("left")) direction = RAIL_LEFT;
                    } else if (p_xml.getAttributeValue("name").equals("speed")) {
                        String speed_str = p_xml.getAttributeValue("value");
                        speed = Integer.parseInt(speed_str);
                    }
                }
                WayPoint wp = new WayPoint();
                wp.x = x;
                wp.y = y;
                wp.direction = direction;
                // Stored speed is half the map value, so the default 240 becomes 120.
                wp.speed = speed/2;
                wp_l.add(wp);
            }
        }
        System.out.println(wp_l.size() + " waypoints loaded");
                
        return map;
    }    
}
