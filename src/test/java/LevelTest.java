/*
 * Loads each of the 15 levels into one running game and checks its layout, then plays through the
 * levels by stepping onto an open exit. reach does a breadth-first search over walkable cells and
 * monster cells, which shows that the key, map and exit can be reached from the start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayDeque;

import org.junit.Test;

public class LevelTest {
    /** Cells reachable from (row, col) over tiles the player walks on, monsters too, as they can be fought. */
    private static boolean[][] reach(DungeonGame g, int row, int col) {
        boolean[][] seen = new boolean[64][64];
        ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
        seen[row][col] = true;
        queue.add(new int[] {row, col});
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            int[][] next = {{cell[0] + 1, cell[1]}, {cell[0] - 1, cell[1]}, {cell[0], cell[1] + 1}, {cell[0], cell[1] - 1}};
            for (int[] n : next) {
                if (!seen[n[0]][n[1]] && (g.isWalkable(n[1], n[0]) || g.layer[n[0]][n[1]] >= 50)) {
                    seen[n[0]][n[1]] = true;
                    queue.add(n);
                }
            }
        }
        return seen;
    }

    @Test
    public void everyLevelHasStartMapKeyAndExitReachableOnFoot() throws Exception {
        DungeonGame g = new Emulator().toMenu().play(0).game;
        for (int level = 1; level <= 15; level++) {
            g.level = level;
            g.resetMonsters();
            g.clearFloorItems();
            g.loadLevel();
            assertEquals(2, g.x);
            assertEquals(3, g.y);
            int keys = 0, exits = 0, maps = 0, keyRow = 0, keyCol = 0, mapRow = 0, mapCol = 0;
            for (int r = 0; r < 64; r++) {
                for (int c = 0; c < 64; c++) {
                    int t = g.layer[r][c];
                    boolean edge = r == 0 || c == 0 || r == 63 || c == 63;
                    assertFalse("level " + level + " edge", edge && (g.isWalkable(c, r) || t >= 50));
                    // No cell may hold the open exit 21 or codes 25 to 30, 41 or 49 after loading,
                    // so loading must replace the '@' tile, 30.
                    assertFalse("level " + level + " tile " + t, t == 21 || (t >= 25 && t <= 30) || t == 41 || t == 49);
                    if (t == 15) {
                        keys++;
                        keyRow = r;
                        keyCol = c;
                    }
                    if (t == 48) {
                        exits++;
                    }
                    if (t == 24) {
                        maps++;
                        mapRow = r;
                        mapCol = c;
                    }
                }
            }
            assertEquals(1, keys);
            assertEquals(1, exits);
            assertEquals(1, maps);
            assertEquals(48, g.layer[g.i_ExitY][g.i_ExitX]);
            boolean[][] fromStart = reach(g, 3, 2);
            assertTrue("level " + level + " key", fromStart[keyRow][keyCol]);
            assertTrue("level " + level + " map", fromStart[mapRow][mapCol]);
            // The exit is opened to 21, as taking the key does, so that the search from the key
            // can step onto it.
            g.layer[g.i_ExitY][g.i_ExitX] = 21;
            assertTrue("level " + level + " exit", reach(g, keyRow, keyCol)[g.i_ExitY][g.i_ExitX]);
            assertTrue(g.i_monsterCount > 0);
        }
    }

    @Test
    public void completedLevelsLoadTheNextWithTheNextMonsterSet() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // sets[k - 1] is the monster set for level k: the cycle 2, 3, 4, 1 runs through level 12,
        // and levels 13 to 15 keep 1.
        int[] sets = {2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 1, 1, 1};
        for (int level = 1; level < 15; level++) {
            // An open exit beside the start ends each level in one step. After the level-complete
            // screen, the camera, the player's cell and the found map are back at their start
            // values.
            g.f_Map = true;
            g.layer[3][3] = 21;
            e.step(Emulator.RIGHT);
            assertEquals(9, g.stateId);
            e.frames(101);
            assertEquals(8, g.stateId);
            assertEquals(level + 1, g.level);
            assertEquals(sets[level], g.monsterSet);
            assertEquals(2, g.x);
            assertEquals(3, g.y);
            assertEquals(998, g.cameraX);
            assertFalse(g.f_Map);
            assertLoaded(g.monsterSprites);
        }
        assertLoaded(g.playerSprites);
        assertLoaded(g.tileSprites);
    }

    /** Every image a sprite array names is in the resources; empty entries stand for codes without one. */
    private static void assertLoaded(Sprite[] sprites) {
        for (int i = 0; i < sprites.length; i++) {
            assertTrue("sprite " + i, sprites[i] == null || sprites[i].image != null);
        }
    }
}
