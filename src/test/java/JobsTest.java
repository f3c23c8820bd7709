/*
 * Plays the game through Emulator with key presses and counted frames, and checks the game state
 * after each action. The stateId values seen here are 2 logo, 3 title, 4 main menu, 5 options, 6
 * instructions, 8 play, 9 level complete, 10 game over, 11 battle, 12 inventory, 13 map screen and
 * 14 the end after level 15.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job in JOBS.md, driven by keys and frames as a player drives the game. */
public class JobsTest {
    @Test
    public void startShowsSplashLogoTitleThenMenu() throws Exception {
        Emulator e = new Emulator();
        e.untilState(2, 5);
        assertNotNull(e.game.imgLogo);
        e.untilState(3, 60);
        assertEquals(3, e.game.stateId);
        e.frames(25);
        e.press(Emulator.FIRE);
        assertEquals(4, e.game.stateId);
        e.frames(6);
        e.press(Emulator.DOWN);
        assertEquals(1, e.game.menuSelection);
    }

    @Test
    public void menuWrapsUpToQuitWhichEndsTheMidlet() throws Exception {
        // UP from the first entry wraps to entry 3, Quit, which ends the MIDlet, so the bridge no
        // longer returns it.
        Emulator e = new Emulator().toMenu();
        e.press(Emulator.UP);
        assertEquals(3, e.game.menuSelection);
        e.press(Emulator.FIRE);
        assertNotSame(e.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void soundOffIsSavedWhenLeavingOptionsAndLoadedOnNextStart() throws Exception {
        // A new DungeonGame loads the sound setting when it is built: it still reads sound on
        // while options are open, and off once SOFT2 has left them, so the setting is stored on
        // leaving.
        Emulator e = new Emulator().toMenu();
        e.press(Emulator.DOWN);
        e.press(Emulator.FIRE);
        assertEquals(5, e.game.stateId);
        e.frames(6);
        e.press(Emulator.FIRE);
        assertFalse(e.game.soundEnabled);
        assertTrue(new DungeonGame().soundEnabled);
        e.press(Emulator.SOFT2);
        assertEquals(4, e.game.stateId);
        assertFalse(new DungeonGame().soundEnabled);
    }

    @Test
    public void instructionsShowHelpTextAndScroll() throws Exception {
        Emulator e = new Emulator().toMenu();
        e.press(Emulator.DOWN);
        e.press(Emulator.DOWN);
        e.press(Emulator.FIRE);
        assertEquals(6, e.game.stateId);
        assertEquals("HOW TO PLAY", e.game.helpScreen.helpReader.readLine(0));
        e.press(Emulator.DOWN);
        assertEquals(1, e.game.instructionScroll);
        e.press(Emulator.SOFT2);
        assertEquals(4, e.game.stateId);
    }

    @Test
    public void newGameStartsLevelOneAndAStepCostsStamina() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        assertEquals(8, g.stateId);
        assertEquals(1, g.level);
        assertEquals(2, g.x);
        assertEquals(3, g.y);
        assertEquals(new Level1Map().c_Map[3][3], g.layer[3][3]);
        // One step right moves x from 2 to 3, costs one stamina point, and shifts the camera from
        // its start of 998 and -432 by 16 less in X and 8 more in Y.
        e.step(Emulator.RIGHT);
        assertEquals(3, g.x);
        assertEquals(499, g.stamina);
        assertEquals(998 - 16, g.cameraX);
        assertEquals(-432 + 8, g.cameraY);
    }

    @Test
    public void foundMapOpensTheMapScreen() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // A map tile on the next cell is taken by stepping onto it, which sets f_Map and leaves
        // floor behind. After 30 frames, GAME_D (game key 12) opens the map screen, state 13.
        g.layer[3][3] = 24;
        e.step(Emulator.RIGHT);
        assertTrue(g.f_Map);
        assertEquals(g.i_FloorImage, g.layer[3][3]);
        e.frames(30);
        e.press(Emulator.GAME_D);
        assertEquals(13, g.stateId);
        e.frames(11);
        e.press(Emulator.SOFT2);
        assertEquals(8, g.stateId);
    }

    @Test
    public void keyOpensExitWhichLeadsToNextLevelAndAfterFifteenToTheEnd() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // The level's own exit is painted over so that the only exit is the one placed at (3, 4),
        // behind a key at (3, 3). Taking the key opens it, with 48 becoming 21.
        g.layer[g.i_ExitY][g.i_ExitX] = g.i_FloorImage;
        g.i_ExitY = 3;
        g.i_ExitX = 4;
        g.layer[3][4] = 48;
        g.layer[3][3] = 15;
        e.step(Emulator.RIGHT);
        assertTrue(g.f_KeyMessage);
        assertEquals(21, g.layer[3][4]);
        e.frames(31);
        e.step(Emulator.RIGHT);
        assertEquals(9, g.stateId);
        // After about 100 frames of level complete, level 2 loads with monster set 3 and the
        // player back at column 2, row 3.
        e.frames(101);
        assertEquals(8, g.stateId);
        assertEquals(2, g.level);
        assertEquals(3, g.monsterSet);
        assertEquals(2, g.x);
        assertEquals(3, g.y);

        // With the level at 15, an open exit leads to the end screen (state 14) and, 350 frames
        // later, back to the main menu.
        g.level = 15;
        g.layer[3][3] = 21;
        e.step(Emulator.RIGHT);
        e.frames(101);
        assertEquals(14, g.stateId);
        e.frames(351);
        assertEquals(4, g.stateId);
    }

    @Test
    public void wonBattleLeavesASkull() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // The 1-hit-point monster beside the start begins a battle on the next frame. Byte 255
        // lets the attack kill it, and its cell then shows tile 20.
        e.placeMonster(3, 3).hitPoints = 1;
        e.frame();
        assertTrue(g.f_InBattle);
        e.untilState(11, 40);
        assertEquals(11, g.stateId);
        e.frames(6);
        g.random = Emulator.bytes(255);
        e.press(Emulator.FIRE);
        e.untilState(8, 100);
        assertFalse(g.f_InBattle);
        assertEquals(20, g.layer[3][3]);
    }

    @Test
    public void inventoryTakesSwapsUsesAndDropsItems() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // An item already lies on the player's cell as tile 12 and floor slot 10; opening the
        // inventory takes it into hand slot 23.
        g.layer[3][2] = 12;
        Slot floor = g.inventorySlots[10];
        floor.power = 2;
        floor.cost = 30;
        floor.row = 3;
        floor.col = 2;
        e.press(Emulator.SOFT1);
        assertEquals(12, g.stateId);
        assertEquals(30, g.inventorySlots[23].cost);
        assertEquals(0, floor.power);
        // Three UPs reach slot 19, where FIRE trades the held item into it and puts slot 19's
        // cost-50 item in hand. SOFT2 then uses the new item, so health goes from 50 to 80.
        e.press(Emulator.UP);
        e.press(Emulator.UP);
        e.press(Emulator.UP);
        e.press(Emulator.FIRE);
        assertEquals(30, g.inventorySlots[19].cost);
        assertEquals(50, g.inventorySlots[23].cost);
        g.health = 50;
        e.press(Emulator.SOFT2);
        assertEquals(80, g.health);
        assertEquals(0, g.inventorySlots[19].power);
        // Four more UPs reach slot 15, whose level reads 1 after SOFT2. SOFT1 then closes the
        // inventory and drops the held item on the cell as tile 12.
        for (int i = 0; i < 4; i++) {
            e.press(Emulator.UP);
        }
        e.press(Emulator.SOFT2);
        assertEquals(1, g.inventorySlots[15].level);
        e.press(Emulator.SOFT1);
        assertEquals(8, g.stateId);
        assertEquals(12, g.layer[3][2]);
        assertEquals(0, g.inventorySlots[23].power);
    }

    @Test
    public void pauseMenuSavesContinuesAndQuits() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // FIRE on the pause menu's first entry saves one record of 17748 bytes in store CR. The
        // next keys wait until the saving message is gone.
        e.press(Emulator.SOFT2);
        assertTrue(g.paused);
        e.press(Emulator.FIRE);
        e.frame();
        RecordStore store = RecordStore.openRecordStore("CR", false);
        assertEquals(17748, store.getRecordSize(1));
        store.closeRecordStore();
        e.waitForSave();
        e.press(Emulator.DOWN);
        e.press(Emulator.FIRE);
        assertFalse(g.paused);
        // hideNotify pauses the game by itself, as when the screen is covered.
        e.screen.hideNotify();
        assertTrue(g.paused);
        e.press(Emulator.DOWN);
        e.press(Emulator.FIRE);
        assertEquals(4, g.stateId);
    }

    @Test
    public void loadGameBringsBackTheSavedGame() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        e.step(Emulator.RIGHT);
        // These values, set after one step, come back through Load Game. Stamina 499 and monster
        // 1's cell also return, and that cell then reads 51 (placeMonster uses 50 for monster 0).
        g.level = 3;
        g.monsterSet = 4;
        g.health = 42;
        g.f_Map = true;
        g.layer[g.i_ExitY][g.i_ExitX] = 21;
        g.inventorySlots[20].power = 11;
        g.inventorySlots[20].cost = 77;
        Monster m = g.monsters[1];
        int row = m.row, col = m.col, hitPoints = m.hitPoints;
        e.press(Emulator.SOFT2);
        e.press(Emulator.FIRE);
        e.frame();
        e.waitForSave();
        // UP from the first pause entry wraps to Quit, which returns to the main menu.
        e.press(Emulator.UP);
        e.press(Emulator.FIRE);
        assertEquals(4, g.stateId);

        e.play(1);
        assertEquals(8, g.stateId);
        assertEquals(3, g.level);
        assertEquals(4, g.monsterSet);
        assertEquals(3, g.x);
        assertEquals(42, g.health);
        assertEquals(499, g.stamina);
        assertTrue(g.f_Map);
        assertEquals(21, g.layer[g.i_ExitY][g.i_ExitX]);
        assertEquals(77, g.inventorySlots[20].cost);
        assertEquals(row, g.monsters[1].row);
        assertEquals(col, g.monsters[1].col);
        assertEquals(hitPoints, g.monsters[1].hitPoints);
        assertEquals(51, g.layer[row][col]);
    }

    @Test
    public void lastHealthPointLostShowsGameOverThenMenu() throws Exception {
        lastStep(false);
    }

    @Test
    public void lastHealthPointLostOnTheOpenExitShowsGameOverThenMenu() throws Exception {
        lastStep(true);
    }

    /** At health 1 and stamina 0 a step takes the last health point: game over, then the menu. */
    private static void lastStep(boolean ontoOpenExit) throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        g.health = 1;
        g.stamina = 0;
        if (ontoOpenExit) {
            g.layer[3][3] = 21;
        }
        e.step(Emulator.RIGHT);
        assertEquals(10, g.stateId);
        assertNotNull(g.imgOverlay);
        // Game over shows its overlay for about 120 frames before the main menu returns.
        e.frames(121);
        assertEquals(4, g.stateId);
    }

    @Test
    public void eventsPlayTheirSoundOnlyWhileSoundIsOn() throws Exception {
        // A started player stays STARTED until its short note ends, which closes it.
        Emulator on = new Emulator().toMenu();
        assertNotEquals(Player.PREFETCHED, on.screen.sounds.menu.getState());
        on.play(0);
        assertNotEquals(Player.PREFETCHED, on.screen.sounds.key.getState());

        // With sound turned off in options, the menu sound and the key sound both stay PREFETCHED,
        // since neither is started.
        Emulator off = new Emulator().toMenu();
        off.press(Emulator.DOWN);
        off.press(Emulator.FIRE);
        off.frames(6);
        off.press(Emulator.FIRE);
        assertFalse(off.game.soundEnabled);
        assertEquals(Player.PREFETCHED, off.screen.sounds.menu.getState());
        off.press(Emulator.SOFT2);
        off.play(0);
        assertEquals(Player.PREFETCHED, off.screen.sounds.key.getState());
    }
}
