import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * GameScreen with keyboard controls following MIDP2.0 standard
 */
public final class GameScreen extends GameCanvas {
	public DungeonGame state;	
	Display display;	
	Timer timer ;	
	public RepaintTask repaintTask;
	GameMIDlet midlet;
	boolean ready;
	SoundEffects sounds;
	
	public GameScreen(Display display) {
		// Passing false keeps keyPressed and keyReleased events flowing; true would suppress them
		// for game keys.
		super(false);				
		this.display = display;		

		state = new DungeonGame();
		state.host = this;
								
		timer = new Timer();		

		setFullScreenMode(true);
		
		// create and schedule repaint task
		repaintTask = new RepaintTask(this);				
		// The first repaint runs at once, then one every 60 ms, which is about 16 frames per
		// second.
		timer.schedule(repaintTask, 0, 60);								
		ready = true;
		
		sounds = new SoundEffects();
	}
		
	public final void paint(Graphics g) {		
		// Draws into the GameCanvas off-screen buffer and clears only the requested clip to black;
		// GameCanvas.paint then draws the buffer onto the screen.
		Graphics buffer = this.getGraphics();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		buffer.setColor(0);
		buffer.fillRect(clipX, clipY, clipW, clipH);

		state.paint(buffer);

		super.paint(g);
	}

	public final void keyPressed(int keyCode) {
		// negative codes are device soft keys, mapped to 120 and 121
		if (keyCode == -8) {
			state.holdKey(120);
			return;
		}
		if (keyCode == -7) {
			state.holdKey(120);
			return;
		}
		if (keyCode == -6) {
			state.holdKey(121);
			return;
		}
		
		// A key with a game action is reported as the action number, not its code, so a digit
		// mapped to UP arrives as 1. This is why PauseMenu checks both.
		if (getGameAction(keyCode) != 0) {
			state.holdKey(getGameAction(keyCode));
			return;
		}

		if (keyCode > 0) {
			state.holdKey(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		// negative codes are device soft keys, mapped to 120 and 121
		if (keyCode == -8) {
			state.releaseKey(120);
			return;
		}
		if (keyCode == -7) {
			state.releaseKey(120);
			return;
		}
		if (keyCode == -6) {
			state.releaseKey(121);
			return;
		}
		
		if (getGameAction(keyCode) != 0) {
			state.releaseKey(getGameAction(keyCode));
			return;
		}

		if (keyCode > 0) {
			state.releaseKey(keyCode);
		}
	}
	
	/**
	 * Only in state 8: hiding the screen pauses the game and drops held keys, so no key stays down
	 * after return.
	 */
	protected final void hideNotify() {
		if (state.stateId == 8) {
			if (!state.paused) {
				state.paused = true;
			}
			state.clearKeys();
		}
	}

	public final void startGame() {
		// The ready flag makes this run only once.
		if (ready) {
			ready = false;
			state.clearKeys();
			display.setCurrent(this);
		}
	}

}
