/**
 * Level 4: one character a tile, as LevelMap reads it.
 */
public final class Level4Map {
    /**
     * Floor 1 turns '.', ',' and ':' into tiles 1, 2 and 3. Lines of '=' (tile 10) lead between
     * the parts of the map. As on every level there is exactly one 'K', 'M' and 'Z', the key, map
     * and exit tiles 15, 24 and 48.
     */
    public int[][] c_Map = LevelMap.build(1, new String[] {
        "",
        " ,.:....,",
        " ::w.,..:",
        " .@...,..",
        " ,.....,....:.G..,S.",
        " ..#.,...  ....m....",
        " .,..:...  .:....X:,",
        "           ,m.:....,",
        "              =",
        "              =",
        "              =",
        "              =",
        "              =     :o,.Z",
        "              =     ::,DD",
        "              =     :.N.m",
        "            .,.m.   .,,,,",
        "            .%...     =",
        "            .:,..     =",
        "            ...,.     =",
        "   .MSx.    ...#.     =",
        "   :..m.    m.:P,     =",
        "   ,.,,o.......=========",
        "   ..f..      .      X.aK",
        "              .      .,:.",
        "              ......oWX..",
        "                     :w,w"
    });
}
