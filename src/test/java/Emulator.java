import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, as the window does, and then drives it by
 * hand: the repaint timer is stopped so that every frame comes from the test.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7, GAME_D = 57;

    final GameMIDlet midlet;
    final GameScreen screen;
    final DungeonGame game;
    private final Graphics graphics;

    Emulator() throws InterruptedException {
        Headless.main(new String[] {"--resizableDevice", "128", "160", "--appclassloader", "system", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        screen = midlet.gameScreen;
        game = screen.state;
        graphics = Image.createImage(128, 160).getGraphics();
        final CountDownLatch stopped = new CountDownLatch(1);
        screen.timer.schedule(new TimerTask() {
            public void run() {
                screen.timer.cancel();
                stopped.countDown();
            }
        }, 0);
        stopped.await();
        // Twice: events run before the first wait may queue a paint behind it.
        idle();
        idle();
    }

    private void idle() throws InterruptedException {
        final CountDownLatch idle = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                idle.countDown();
            }
        });
        idle.await();
    }

    void frame() {
        screen.paint(graphics);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** A tap: down for one frame, then up for one frame. */
    void press(int keyCode) {
        screen.keyPressed(keyCode);
        frame();
        screen.keyReleased(keyCode);
        frame();
    }

    /** Holds the key until the step it starts has finished. */
    void step(int keyCode) {
        screen.keyPressed(keyCode);
        frame();
        screen.keyReleased(keyCode);
        while (game.f_Moving) {
            frame();
        }
    }

    /** Frames until the pause menu's saving message is gone; it counts down in 500 ms steps. */
    void waitForSave() throws InterruptedException {
        while (game.pause.savePhase > 0) {
            Thread.sleep(100);
            frame();
        }
    }

    void untilState(int stateId, int maxFrames) {
        for (int i = 0; i < maxFrames && game.stateId != stateId; i++) {
            frame();
        }
    }

    /** From the start to the main menu, with the title skipped by a key. */
    Emulator toMenu() {
        untilState(3, 100);
        frames(25);
        press(FIRE);
        frames(6);
        return this;
    }

    /** Play Game, then New Game (0) or Load Game (1); a menu takes select after 5 frames. */
    Emulator play(int newOrLoad) {
        frames(6);
        press(FIRE);
        frames(6);
        for (int i = 0; i < newOrLoad; i++) {
            press(DOWN);
        }
        press(FIRE);
        return this;
    }

    /** Moves monster 0 onto the cell, held there until its next 1000 draws. */
    Monster placeMonster(int row, int col) {
        Monster m = game.monsters[0];
        game.layer[m.row][m.col] = m.underTile;
        m.row = row;
        m.col = col;
        m.underTile = game.layer[row][col];
        m.moveTick = 1000;
        game.layer[row][col] = 50;
        return m;
    }

    /** A random source whose bytes, as randomScaled reads them, are given in turn. */
    static Random bytes(final int... values) {
        return new Random() {
            int next;

            public int nextInt() {
                return values[next++ % values.length];
            }
        };
    }

    /** The byte that makes randomScaled(limit) return result. */
    static int roll(int result, int limit) {
        return (result * 256 + limit - 1) / limit;
    }
}
