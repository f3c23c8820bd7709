/*
 * Checks DungeonGame's held and released key tracking, GameScreen's translation of raw key codes,
 * the range of randomScaled, and the wrapping and limits of the menus.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeysAndMenusTest {
    @Test
    public void releasedKeyIsSeenForOneFrameAndAnyKeyCoversAll() throws Exception {
        Emulator e = new Emulator();
        DungeonGame g = e.game;
        // Key 999 asks about any key. A released key reports as released until the next frame
        // clears it.
        g.holdKey(60);
        assertTrue(g.isKeyHeld(60));
        assertTrue(g.isKeyHeld(999));
        assertFalse(g.isKeyReleased(999));
        g.releaseKey(60);
        assertFalse(g.isKeyHeld(999));
        assertTrue(g.isKeyReleased(60));
        assertTrue(g.isKeyReleased(999));
        e.frame();
        assertFalse(g.isKeyReleased(60));
        g.holdKey(7);
        g.clearKeys();
        assertFalse(g.isKeyHeld(7));
    }

    @Test
    public void screenTurnsSoftKeysAndGameActionsIntoGameKeys() throws Exception {
        Emulator e = new Emulator();
        // Each pair is a raw key code and its game key. SOFT1 maps to 121, SOFT2 and -8 to 120, UP
        // to 1, FIRE to 8 and GAME_D to 12, while number keys 50 and 56 pass through unchanged.
        int[][] codes = {{Emulator.SOFT1, 121}, {Emulator.SOFT2, 120}, {-8, 120}, {Emulator.UP, 1}, {Emulator.FIRE, 8},
            {Emulator.GAME_D, 12}, {50, 50}, {56, 56}};
        for (int[] code : codes) {
            e.screen.keyPressed(code[0]);
            assertTrue(String.valueOf(code[0]), e.game.isKeyHeld(code[1]));
            e.screen.keyReleased(code[0]);
            assertTrue(String.valueOf(code[0]), e.game.isKeyReleased(code[1]));
            e.game.clearKeys();
        }
    }

    @Test
    public void randomScaledStaysWithinZeroToLimitLessOne() throws Exception {
        DungeonGame g = new Emulator().game;
        // randomScaled(limit) acts as byte × limit / 256, as roll in Emulator assumes. So 0 gives
        // 0 and 255 gives 99, and 0x7FFFFF80, whose low byte is 128, gives 128 × 7 / 256 = 3.
        g.random = Emulator.bytes(0, 255, 0x7FFFFF80);
        assertEquals(0, g.randomScaled(100));
        assertEquals(99, g.randomScaled(100));
        assertEquals(3, g.randomScaled(7));
    }

    @Test
    public void menusWrapAndInstructionsStayOnTheirPages() throws Exception {
        Emulator e = new Emulator().toMenu();
        // Four DOWNs wrap the four-entry main menu back to 0. Instructions stop scrolling at 0 and
        // 18, and FIRE leaves them.
        for (int i = 0; i < 4; i++) {
            e.press(Emulator.DOWN);
        }
        assertEquals(0, e.game.menuSelection);
        e.press(Emulator.DOWN);
        e.press(Emulator.DOWN);
        e.press(Emulator.FIRE);
        e.press(Emulator.UP);
        assertEquals(0, e.game.instructionScroll);
        for (int i = 0; i < 20; i++) {
            e.press(Emulator.DOWN);
        }
        assertEquals(18, e.game.instructionScroll);
        e.press(Emulator.FIRE);
        assertEquals(4, e.game.stateId);
        e.frames(6);
        e.press(Emulator.DOWN);
        e.press(Emulator.FIRE);
        assertEquals(5, e.game.stateId);
        e.frames(6);
        e.press(Emulator.UP);
        e.press(Emulator.FIRE);
        assertEquals(4, e.game.stateId);
    }
}
