/*
 * Holds ten MIDI players, one per game sound, loaded from /SFX resources when constructed, and
 * starts or stops them by number: 1 battle start, 2 drink, 3 hit, 4 inventory, 5 menu, 6 miss, 7
 * key, 8 pause, 9 thunder, 10 funeral. stopSound also takes 99 to stop all ten. Both methods
 * swallow any exception, so a missing or unplayable sound fails silently.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundEffects {
    public Player battleStart;
    public Player drink;
    public Player hit;
    public Player inventory;
    public Player menu;
    public Player miss;
    public Player key;
    public Player pause;
    public Player thunder;
    public Player funeral;

    /**
     * Players are built in one try block in the order menu, inventory, drink, battleStart, hit,
     * miss, key, pause, thunder, funeral; if a step throws, the players after it stay null and
     * calls on them end in the caught exception.
     */
    public SoundEffects() {
        try {
            this.menu = Manager.createPlayer(getClass().getResourceAsStream("/SFX/menu.mid"), "audio/midi");
            // realize and prefetch acquire the player's resources now, so start has less work to
            // do when the sound is needed during play.
            this.menu.realize();
            this.menu.prefetch();
            this.inventory = Manager.createPlayer(getClass().getResourceAsStream("/SFX/inv.mid"), "audio/midi");
            this.inventory.realize();
            this.inventory.prefetch();
            this.drink = Manager.createPlayer(getClass().getResourceAsStream("/SFX/drink.mid"), "audio/midi");
            this.drink.realize();
            this.drink.prefetch();
            this.battleStart = Manager.createPlayer(getClass().getResourceAsStream("/SFX/battlestart.mid"), "audio/midi");
            this.battleStart.realize();
            this.battleStart.prefetch();
            this.hit = Manager.createPlayer(getClass().getResourceAsStream("/SFX/hit.mid"), "audio/midi");
            this.hit.realize();
            this.hit.prefetch();
            this.miss = Manager.createPlayer(getClass().getResourceAsStream("/SFX/miss.mid"), "audio/midi");
            this.miss.realize();
            this.miss.prefetch();
            this.key = Manager.createPlayer(getClass().getResourceAsStream("/SFX/key.mid"), "audio/midi");
            this.key.realize();
            this.key.prefetch();
            this.pause = Manager.createPlayer(getClass().getResourceAsStream("/SFX/pause.mid"), "audio/midi");
            this.pause.realize();
            this.pause.prefetch();
            this.thunder = Manager.createPlayer(getClass().getResourceAsStream("/SFX/thunder.mid"), "audio/midi");
            this.thunder.realize();
            this.thunder.prefetch();
            this.funeral = Manager.createPlayer(getClass().getResourceAsStream("/SFX/funeral.mid"), "audio/midi");
            this.funeral.realize();
            this.funeral.prefetch();
        } catch (Exception exception) {
        }
    }

    /**
     * Stops the player with the given number; unknown numbers do nothing.
     */
    public final void stopSound(int whichSound) {
        try {
            switch (whichSound) {
                case 1:
                    this.battleStart.stop();
                    return;

                case 2:
                    this.drink.stop();
                    return;

                case 3:
                    this.hit.stop();
                    return;

                case 4:
                    this.inventory.stop();
                    return;

                case 5:
                    this.menu.stop();
                    return;

                case 6:
                    this.miss.stop();
                    return;

                case 7:
                    this.key.stop();
                    return;

                case 8:
                    this.pause.stop();
                    return;

                case 9:
                    this.thunder.stop();
                    return;

                case 10:
                    this.funeral.stop();
                    return;

                // All ten stops share one try block, so an exception from one, such as a null
                // player, skips the stops after it.
                case 99:
                    this.battleStart.stop();
                    this.hit.stop();
                    this.inventory.stop();
                    this.menu.stop();
                    this.drink.stop();
                    this.miss.stop();
                    this.key.stop();
                    this.pause.stop();
                    this.thunder.stop();
                    this.funeral.stop();
                    return;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Starts the numbered player; there is no 99 case here, and unknown numbers do nothing.
     */
    public final void startSound(int whichSound) {
        try {
            switch (whichSound) {
                case 1:
                    this.battleStart.start();
                    return;

                case 2:
                    this.drink.start();
                    return;

                case 3:
                    this.hit.start();
                    return;

                case 4:
                    this.inventory.start();
                    return;

                case 5:
                    this.menu.start();
                    return;

                case 6:
                    this.miss.start();
                    return;

                case 7:
                    this.key.start();
                    return;

                case 8:
                    this.pause.start();
                    return;

                case 9:
                    this.thunder.start();
                    return;

                case 10:
                    this.funeral.start();
                    return;
            }
        } catch (Exception exception) {
        }
    }
}
