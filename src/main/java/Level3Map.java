/**
 * Level 3: one character a tile, as LevelMap reads it.
 */
public final class Level3Map {
    /**
     * Floor 7 gives tiles 7, 8 and 9 for '.', ',' and ':'. The map holds one 'K' (tile 15), one
     * 'M' (24) and one 'Z' (48), which are the single key, map and exit per level that LevelTest
     * counts and checks for reachability.
     */
    public int[][] c_Map = LevelMap.build(7, new String[] {
        "",
        " .....U",
        " ......",
        " .@,,.,    ,...",
        " .,..,:.m...#,.",
        " f..,,h    ..m.",
        " .,.T..    o:,,",
        " ,.:.,.      ~",
        "             ~",
        "             ~    .:.,.",
        "             ~    .,..m",
        "             ~    .,K.,",
        "     D:.,..,.~    .....",
        "     ..,.,m..~......E..",
        "     ,:..s...~.x..m....",
        "     ,:,...S. .   .hM..",
        "     ,.:.:..N .   f.,..",
        "              .",
        "              .",
        "              .",
        "            .,,.o",
        "            ..,.:",
        "            T,,Z:",
        "            ...x,"
    });
}
