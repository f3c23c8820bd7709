/*
 * Paints a help text resource one page of eight lines at a time, with a scroll bar at the right
 * whose thumb follows the page index passed in. The text is read through a UTF-16 TextReader, and
 * errors are printed and the drawing stops.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen {
    TextReader helpReader;

    public HelpScreen() {
        try {
            this.helpReader = new TextReader(getClass().getResourceAsStream("/Help.txt"), "Unicode");
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    public final void paintHelp(Graphics g, int top) {
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(128, 128, 0);
        g.fillRect(120, 28, 8, 66);
        g.setColor(64, 64, 0);
        g.fillRect(121, 29, 6, 64);
        g.setColor(255, 255, 0);
        g.fillRect(120, 29 + (top * 3), 8, 10);
        g.setColor(255, 255, 255);
        try {
            for (int line = 0; line < 8; line++) {
                g.drawString(this.helpReader.readLine((top * 8) + line), 2, 5 + (line * 15), Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
