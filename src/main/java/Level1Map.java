/**
 * Level 1: one character a tile, as LevelMap reads it.
 */
public final class Level1Map {
    /**
     * Built with floor 4, so '.', ',' and ':' become tiles 4, 5 and 6. The empty first row and the
     * leading space of every row leave row 0 and column 0 at tile 0, and LevelTest requires that
     * border to be unwalkable.
     */
    public int[][] c_Map = LevelMap.build(4, new String[] {
        "",
        " ,..%..",
        " ...o.,  OK..",
        " .@,.a.  .M..",
        " .,.,..==..#.",
        " .:,,G,  ..o.",
        "    ~      .",
        "    ~      .",
        "    ~      .",
        "  ,..,,    .",
        "  .,...    .",
        "  ,.,..    .",
        "  :..::    . .......a.",
        "  ,:.mB    . :..,.:...",
        "           . .U.....:.",
        "           ..,,Z.,..oh",
        "             .:,.,m.:,",
        "             .......,m"
    });
}
