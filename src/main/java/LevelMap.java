/**
 * Turns a level's text rows into its 64 by 64 map, indexed [row][column] as DungeonGame.layer.
 * Each character is one tile; cells past the end of a row or below the last row are 0 (empty).
 */
public final class LevelMap {
    /**
     * '.', ',' and ':' are the normal, medium and light floor of the level's family; the code of
     * every other character is at its own index in CODES.
     */
    private static final String CHARS = " .,:=~hafKwsoxM@BOCDTNSXUG#%PEW^Zm*";
    private static final int[] CODES = {0, 0, 1, 2, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 24,
        30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 42, 43, 44, 45, 46, 47, 48, 50, 18};

    /**
     * floor is the level's normal floor tile, 1 (stone), 4 (grass) or 7 (mud).
     */
    public static int[][] build(int floor, String[] rows) {
        int[][] map = new int[64][64];
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < rows[row].length(); col++) {
                int index = CHARS.indexOf(rows[row].charAt(col));
                map[row][col] = (index >= 1 && index <= 3) ? floor + CODES[index] : CODES[index];
            }
        }
        return map;
    }
}
