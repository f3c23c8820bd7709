/**
 * Level 2: one character a tile, as LevelMap reads it.
 */
public final class Level2Map {
    /**
     * Floor 1 makes '.', ',' and ':' tiles 1, 2 and 3. As on every level, '@' sits at row 3,
     * column 2, which is the cell where the tests expect a loaded level to put the player.
     */
    public int[][] c_Map = LevelMap.build(1, new String[] {
        "",
        " :.,,:",
        " ,...x        .N....",
        " .@::.  .E,m  m:.:..",
        " ,.:,,....C.  h.,..x",
        " .,,.^  ,..h...,.,.:",
        " .,...  ,w:.  ,...,.",
        " ...,.           .",
        "                 .",
        "                 .",
        "          ,..K:..:.",
        "          .,.,...:m",
        "          .,.....,.",
        " UNm.,,.~~....M.,..",
        " :#....:  T..,,.,:.",
        " ..:f...  x,:.,:,..",
        " :...Z..  ..,......"
    });
}
