/*
 * Calls DungeonGame's inventory methods straight on a new game, choosing the slot through
 * b_InvCurrentY and the rolls through Emulator.bytes. Slot 23 holds the item in hand, which
 * swapItem trades with the cursor slot and which dropItemOnFloor and pickUpItem move to and from a
 * floor slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InventoryTest {
    private static void put(Slot slot, int power, int cost, int level) {
        slot.power = power;
        slot.cost = cost;
        slot.level = level;
    }

    @Test
    public void spawnedItemsTakeTypeCostAndLevelFromTheirTile() throws Exception {
        DungeonGame g = new Emulator().toMenu().play(0).game;
        g.i_InvNumber = 0;
        g.layer[5][6] = 16;
        // A tile 16 with rolls of 2 of 7, 0 of 90 and 2 of 3 becomes power 11, cost 10 and level 4
        // in slot 1, one past i_InvNumber, and records the cell it lies on.
        g.random = Emulator.bytes(Emulator.roll(2, 7), Emulator.roll(0, 90), Emulator.roll(2, 3));
        g.spawnItem(5, 6);
        Slot weapon = g.inventorySlots[1];
        assertEquals(11, weapon.power);
        assertEquals(10, weapon.cost);
        assertEquals(4, weapon.level);
        assertEquals(5, weapon.row);
        assertEquals(6, weapon.col);
        g.layer[5][7] = 12;
        // A tile 12 with every roll at 89 of 90 goes to the next slot, 2, at cost 99 against 10
        // for a roll of 0. With the counter set to 14, the next item lands in slot 15.
        g.random = Emulator.bytes(Emulator.roll(89, 90));
        g.spawnItem(5, 7);
        assertEquals(2, g.inventorySlots[2].power);
        assertEquals(99, g.inventorySlots[2].cost);
        assertEquals(0, g.inventorySlots[2].level);
        g.i_InvNumber = 14;
        g.spawnItem(5, 7);
        assertEquals(9, g.inventorySlots[15].power);
    }

    @Test
    public void swapFollowsTheSlotTypes() throws Exception {
        DungeonGame g = new Emulator().toMenu().play(0).game;
        Slot[] s = g.inventorySlots;
        put(s[23], 10, 40, 2);
        // A level-2 item in hand is refused by slot 16 but trades places with slot 15's power-9
        // item. Slot 21 then takes that item, the empty hand takes slot 15's item back, and a
        // level-1 item is refused by slot 18 and accepted by slot 17.
        g.b_InvCurrentY = 16;
        g.swapItem();
        assertEquals(10, s[23].power);
        assertEquals(0, s[16].power);
        g.b_InvCurrentY = 15;
        g.swapItem();
        assertEquals(10, s[15].power);
        assertEquals(9, s[23].power);
        g.b_InvCurrentY = 21;
        g.swapItem();
        assertEquals(9, s[21].power);
        assertEquals(0, s[23].power);
        g.b_InvCurrentY = 15;
        g.swapItem();
        assertEquals(10, s[23].power);
        assertEquals(0, s[15].power);
        put(s[23], 7, 40, 1);
        g.b_InvCurrentY = 18;
        g.swapItem();
        assertEquals(0, s[18].power);
        g.b_InvCurrentY = 17;
        g.swapItem();
        assertEquals(7, s[17].power);
    }

    @Test
    public void rationsAndElixirsAreCapped() throws Exception {
        DungeonGame g = new Emulator().toMenu().play(0).game;
        Slot[] s = g.inventorySlots;
        // Health stops at 100 and stamina at 500. The cost-55 item in slot 21 raises health from
        // 10 to 37 and stamina from 0 to 135.
        g.health = 80;
        g.b_InvCurrentY = 19;
        g.useItem();
        assertEquals(100, g.health);
        assertEquals(0, s[19].power);
        put(s[20], 3, 40, 0);
        g.stamina = 400;
        g.b_InvCurrentY = 20;
        g.useItem();
        assertEquals(500, g.stamina);
        put(s[21], 1, 55, 0);
        g.health = 10;
        g.stamina = 0;
        g.b_InvCurrentY = 21;
        g.useItem();
        assertEquals(37, g.health);
        assertEquals(135, g.stamina);
    }

    @Test
    public void droppedItemTakesTheFirstFreeFloorSlotAndCanBePickedUp() throws Exception {
        DungeonGame g = new Emulator().toMenu().play(0).game;
        Slot[] s = g.inventorySlots;
        // With slots 0 to 14 taken, the item in hand goes to slot 24 at the player's cell (row 3,
        // column 2), which then shows tile 13; pickUpItem reverses it.
        for (int i = 0; i <= 14; i++) {
            s[i].power = 1;
        }
        put(s[23], 5, 33, 2);
        g.dropItemOnFloor();
        assertEquals(13, g.layer[3][2]);
        assertEquals(5, s[24].power);
        assertEquals(3, s[24].row);
        assertEquals(2, s[24].col);
        assertEquals(0, s[23].power);
        g.pickUpItem();
        assertEquals(5, s[23].power);
        assertEquals(33, s[23].cost);
        assertEquals(2, s[23].level);
        assertEquals(0, s[24].power);
    }

    @Test
    public void inventoryIsRefusedOffFloorAndItemTiles() throws Exception {
        Emulator e = new Emulator().toMenu().play(0);
        DungeonGame g = e.game;
        // Tile 19 under the player refuses the inventory, which leaves play state 8 and a
        // no-action message that clears within 21 frames.
        g.layer[3][2] = 19;
        e.press(Emulator.SOFT1);
        assertEquals(8, g.stateId);
        assertTrue(g.f_NoAction);
        e.frames(21);
        assertFalse(g.f_NoAction);
    }
}
