/*
 * Timer task that requests a repaint of its canvas on every run.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {		
	Canvas canvas;

	public RepaintTask(Canvas canvas) {
		this.canvas = canvas;		
	}

	public final void run() {
	
		canvas.repaint();
	}
}
