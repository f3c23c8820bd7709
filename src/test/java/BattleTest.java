/*
 * Sets up a battle against monster 0 beside the new game's start, then calls playerAttack and
 * monsterAttack directly. Emulator.bytes fixes the rolls, and roll gives the byte for each wanted
 * result, so each hit, miss, damage and wear branch can be chosen. The last tests press keys in
 * the battle menu instead.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {
    /** A new game with monster 0 moved next to the player, played up to the battle menu. */
    private static Emulator battle() throws Exception {
        // Column 3 is beside the player's start at row 3, column 2, which starts the battle; state
        // 11 is the battle menu, and six frames let it take keys.
        Emulator e = new Emulator().toMenu().play(0);
        e.placeMonster(3, 3);
        e.untilState(11, 40);
        e.frames(6);
        return e;
    }

    private static int roll(int result, int limit) {
        return Emulator.roll(result, limit);
    }

    @Test
    public void playerAttackMissesHitsAndWearsTheWeapon() throws Exception {
        DungeonGame g = battle().game;
        Monster m = g.monsters[0];
        m.hitPoints = 20;
        g.random = Emulator.bytes(roll(50, 100));
        g.playerAttack();
        assertFalse(g.f_PlayerAttack);
        assertEquals(20, m.hitPoints);
        // A first roll of 50 out of 100 misses and 51 hits. After a hit, a second roll of 21 deals
        // damage (5, with a third roll of 3 of 8), while 20 deals none.
        g.random = Emulator.bytes(roll(51, 100), roll(21, 100), roll(3, 8));
        g.playerAttack();
        assertEquals(15, m.hitPoints);
        assertEquals(5, g.hp_MonsterDamage);
        g.random = Emulator.bytes(roll(51, 100), roll(20, 100), roll(7, 8));
        g.playerAttack();
        assertEquals(15, m.hitPoints);
        assertEquals(50, g.inventorySlots[15].cost);
        // bytes cycles its list, so the same three rolls come again; with slot 15's cost at 10,
        // they break the weapon.
        g.inventorySlots[15].cost = 10;
        g.playerAttack();
        assertEquals(1, g.i_BreakEquipment);
        assertEquals(0, g.inventorySlots[15].power);
    }

    @Test
    public void monsterAttackHurtsOrWearsShieldThenArmourThenHelmet() throws Exception {
        DungeonGame g = battle().game;
        Slot[] s = g.inventorySlots;
        s[16].power = 8;
        s[16].level = 1;
        s[16].cost = 1;
        s[17].power = 6;
        s[17].level = 1;
        s[17].cost = 5;
        s[18].power = 4;
        s[18].level = 1;
        s[18].cost = 30;
        // The monster hits on 70 but not on 69. A second roll of 31 hurts the player, while 30, 20
        // and 10 wear slots 17, 18 and 16, and i_BreakEquipment reports a broken slot as the slot
        // number less 14.
        g.monsters[0].tier = 2;
        g.random = Emulator.bytes(roll(69, 100));
        g.monsterAttack();
        assertFalse(g.f_MonsterAttack);
        g.random = Emulator.bytes(roll(70, 100), roll(31, 100), roll(3, 4));
        g.monsterAttack();
        assertEquals(94, g.health);
        g.random = Emulator.bytes(roll(70, 100), roll(30, 100), roll(9, 10));
        g.monsterAttack();
        assertEquals(94, g.health);
        assertEquals(3, g.i_BreakEquipment);
        assertEquals(0, s[17].power);
        g.random = Emulator.bytes(roll(70, 100), roll(20, 100), roll(0, 10));
        g.monsterAttack();
        assertEquals(27, s[18].cost);
        s[18].cost = 3;
        g.monsterAttack();
        assertEquals(4, g.i_BreakEquipment);
        g.random = Emulator.bytes(roll(70, 100), roll(10, 100), roll(0, 10));
        g.monsterAttack();
        assertEquals(2, g.i_BreakEquipment);
        assertEquals(0, s[16].power);
    }

    @Test
    public void runningAwayMayCostHealthAndHoldsOffTheNextBattle() throws Exception {
        Emulator e = battle();
        DungeonGame g = e.game;
        e.press(Emulator.LEFT);
        assertEquals(2, g.menuSelection);
        // With every roll at 0 the escape works at a cost of 2 health, and the battle flag clears
        // one frame later.
        g.random = Emulator.bytes(0);
        e.press(Emulator.FIRE);
        assertEquals(8, g.stateId);
        assertEquals(98, g.health);
        assertTrue(g.f_RunMsg);
        e.frame();
        assertFalse(g.f_InBattle);
    }

    @Test
    public void inventoryDuringBattleGivesTheMonsterItsTurn() throws Exception {
        Emulator e = battle();
        e.press(Emulator.RIGHT);
        e.press(Emulator.FIRE);
        assertEquals(12, e.game.stateId);
        e.press(Emulator.SOFT1);
        assertEquals(11, e.game.stateId);
        assertEquals(3, e.game.battlePhase);
    }

    @Test
    public void lostBattleEndsInGameOver() throws Exception {
        Emulator e = battle();
        DungeonGame g = e.game;
        g.monsters[0].hitPoints = 100;
        g.health = 1;
        // Byte 255 makes every roll its highest: the 100-hit-point monster survives and the player
        // at health 1 falls, passing through play state 8 before game over, state 10.
        g.random = Emulator.bytes(255);
        e.press(Emulator.FIRE);
        e.untilState(8, 200);
        e.frame();
        assertEquals(10, g.stateId);
    }
}
