/*
 * MIDlet entry point: builds the game canvas once, links it back to this MIDlet, and on the first
 * startApp shows it and starts the game; pausing does nothing and destroying just notifies.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements CommandListener {
	
	Display display;
	GameScreen gameScreen;
	boolean started = true; 
	
	public GameMIDlet() {
		display = Display.getDisplay(this);
		gameScreen = new GameScreen(display);
		gameScreen.midlet = this;
	}
	
	public final void startApp() {
		// started is cleared after setup, so any later startApp call, such as a resume, does
		// nothing.
		if (started) {
			display.setCurrent(gameScreen);
			
			gameScreen.startGame(); 
			started = false;
		}
	}
	
	public final void pauseApp() {
	}
	
	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
	
	public final void commandAction(Command c, Displayable d) {
	}
}
