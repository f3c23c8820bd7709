/*
 * Exercises player movement: which tile values isWalkable accepts, turning in place against a
 * blocked tile, the timing of north and south steps, and the cost of each step. Each test starts a
 * fresh game from the menu and either edits layer directly or feeds keys through the emulator.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkingTest {
    @Test
    public void onlyFloorsItemsAndSceneryAreWalkable() throws Exception {
        DungeonGame g = new Emulator().toMenu().play(0).game;
        // Tile values sampled on both sides of the rule; each value is passed as the assertion
        // message so a failure names it.
        int[] walkable = {1, 9, 10, 11, 12, 15, 17, 18, 21, 24, 30};
        int[] blocked = {0, 31, 40, 47, 48, 50, 64};
        for (int t : walkable) {
            g.layer[5][5] = t;
            assertTrue(String.valueOf(t), g.isWalkable(5, 5));
        }
        for (int t : blocked) {
            g.layer[5][5] = t;
            assertFalse(String.valueOf(t), g.isWalkable(5, 5));
        }
    }

    @Test
    public void blockedStepOnlyTurnsThePlayer() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // Tile 32 is placed directly south of the start, so pressing down meets a wall.
        g.layer[4][2] = 32;
        e.press(Emulator.DOWN);
        // The player turns to pose 6 but keeps row 3, and stamina stays at its full 500, so a
        // blocked step costs nothing.
        assertEquals(6, g.b_Pose);
        assertEquals(3, g.y);
        assertEquals(500, g.stamina);
    }

    @Test
    public void southStepsMoveAtOnceAndNorthStepsWhenDone() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // Pressing and releasing across one frame gives exactly one step.
        e.screen.keyPressed(Emulator.DOWN);
        e.frame();
        e.screen.keyReleased(Emulator.DOWN);
        // A south step updates y on the first frame, before the five-frame animation has finished.
        assertEquals(4, g.y);
        e.frames(5);
        assertFalse(g.f_Moving);
        e.screen.keyPressed(Emulator.UP);
        e.frame();
        e.screen.keyReleased(Emulator.UP);
        // A north step leaves y unchanged until its animation ends, after which y drops back to 3
        // and the camera lands where the asserts below expect.
        assertEquals(4, g.y);
        e.frames(5);
        assertEquals(3, g.y);
        assertEquals(998, g.cameraX);
        assertEquals(-432, g.cameraY);
    }

    @Test
    public void stepsTakeStaminaThenHealth() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        g.stamina = 1;
        // Starting with 1 stamina, the first step spends it and leaves health at 100.
        e.step(Emulator.RIGHT);
        assertEquals(0, g.stamina);
        assertEquals(100, g.health);
        // With no stamina left, the next step takes 1 health instead, so health falls from 100 to
        // 99.
        e.step(Emulator.LEFT);
        assertEquals(0, g.stamina);
        assertEquals(99, g.health);
    }
}
