/*
 * Drives a single monster through updateAndDrawMonster on a hand-built corridor. It checks that
 * the monster steps forward, turns when blocked, and stays still while a battle is on.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MonsterTest {
    @Test
    public void monsterStepsTurnsWhenBlockedAndHoldsStillInBattle() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        g.random = Emulator.bytes(255);
        for (int c = 2; c <= 6; c++) {
            // Row 10, columns 2 to 6, all hold tile 4, so the monster placed at column 3 has an
            // open path east.
            g.layer[10][c] = 4;
        }
        Monster m = e.placeMonster(10, 3);
        m.state = 0;
        m.moveTick = 1;
        g.layer[10][4] = 6;
        // A moveTick of 1 makes this call due: the monster takes column 4, keeps the 6 beneath it,
        // writes 50 there, restores the 4 it left, and rearms moveTick to 16.
        g.updateAndDrawMonster(50, 0, 0);
        assertEquals(4, m.col);
        assertEquals(6, m.underTile);
        assertEquals(50, g.layer[10][4]);
        assertEquals(4, g.layer[10][3]);
        assertEquals(16, m.moveTick);

        // Tile 15 ahead blocks the step, so the monster keeps column 4 and only its state changes.
        g.layer[10][5] = 15;
        m.moveTick = 1;
        g.updateAndDrawMonster(50, 0, 0);
        assertEquals(4, m.col);
        assertEquals(3, m.state);

        m.state = 9;
        g.layer[10][3] = 11;
        m.moveTick = 1;
        g.updateAndDrawMonster(50, 0, 0);
        assertEquals(0, m.state);

        // In battle the tick is not counted down, so moveTick stays 1.
        g.f_InBattle = true;
        m.moveTick = 1;
        g.updateAndDrawMonster(50, 0, 0);
        assertEquals(1, m.moveTick);
    }
}
