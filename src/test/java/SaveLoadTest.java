/*
 * Round-trips the whole game state through the record store. A save is checked for its byte length
 * and reloaded into a fresh game, then saved again under a second store name so the two records
 * can be compared byte for byte. A second test loads when no save is expected and checks that the
 * game is left untouched.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest {
    /**
     * Reads record 1 of the named store, which is where a save is expected to be written.
     */
    private static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] bytes = store.getRecord(1);
        store.closeRecordStore();
        return bytes;
    }

    @Test
    public void everySavedFieldLoadsBackUnderItsOwnName() throws Exception {
        DungeonGame g = new Emulator().toMenu().play(0).game;
        // Each field gets its own distinct value from 1 to 42, so any field written or read in the
        // wrong place would change the re-saved bytes.
        g.cameraX = 1;
        g.cameraY = 2;
        g.f_KeyMessage = true;
        g.i_Timer = 3;
        g.health = 4;
        g.bonusHealth = 5;
        g.stamina = 6;
        g.maxHealth = 7;
        g.maxStamina = 8;
        g.i_PlayerDead = 9;
        g.level = 10;
        g.x = 11;
        g.y = 12;
        g.walkFrame = 13;
        g.b_Pose = 14;
        g.f_Moving = true;
        g.movingAlongX = true;
        g.moveStepsLeft = 15;
        g.moveDeltaX = 16;
        g.moveDeltaY = 17;
        g.stepDeltaCol = 18;
        g.stepDeltaRow = 19;
        g.i_FloorImage = 20;
        g.i_ExitY = 21;
        g.i_ExitX = 22;
        g.f_Map = true;
        g.i_Message = 23;
        g.i_AttackingMonsterNo = 24;
        g.monsterSet = 25;
        g.f_RunMsg = true;
        g.i_RunMsg = 26;
        // The last slot and monster used here are meant to show that whole arrays, not just their
        // first entries, are stored.
        Slot s = g.inventorySlots[31];
        s.row = 27;
        s.col = 28;
        s.power = 29;
        s.cost = 30;
        s.level = 31;
        Monster m = g.monsters[14];
        m.kind = 32;
        m.hitPoints = 33;
        m.tier = 34;
        m.defense = 35;
        m.gold = 36;
        m.xp = 37;
        m.col = 38;
        m.row = 39;
        m.state = 40;
        m.animated = true;
        m.moveTick = 41;
        g.layer[63][63] = 42;
        assertEquals(0, g.pause.saveGame());
        // The record length is fixed, so adding or removing a saved field changes this number.
        assertEquals(17748, record("CR").length);

        // A bare game has no slot or monster objects yet, so they are created before loadGame
        // fills them in.
        DungeonGame loaded = new DungeonGame();
        loaded.createInventory();
        loaded.createMonsters();
        assertEquals(0, loaded.pause.loadGame());
        assertEquals(10, loaded.level);
        assertEquals(33, loaded.monsters[14].hitPoints);
        // Saving the loaded game under a new store name and comparing the records checks every
        // field at once, including ones the asserts above skip.
        loaded.pause.storeName = "CR2";
        loaded.pause.saveGame();
        assertArrayEquals(record("CR"), record("CR2"));
    }

    @Test
    public void loadingWithNoSaveLeavesTheGameAsItIs() throws Exception {
        DungeonGame g = new Emulator().toMenu().play(0).game;
        g.health = 55;
        // loadGame still reports 0 here, and health and level keep their current values.
        assertEquals(0, g.pause.loadGame());
        assertEquals(55, g.health);
        assertEquals(1, g.level);
    }
}
