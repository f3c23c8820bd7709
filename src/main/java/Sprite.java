/*
 * Wraps one image loaded from a resource path and draws it by its top-left corner or by its bottom
 * centre; a failed load prints the path and leaves image null. The anchored draws overwrite
 * imageWidth and imageHeight, height minus 8, on each call.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    public Image image;
    public int imageWidth;
    public int imageHeight;

    public Sprite(String path) {
        try {
            this.image = Image.createImage(path);
        } catch (IOException e) {
            System.out.println("** FAILED TO LOAD -> " + path);
        }
    }

    public final void drawAt(int x, int y, Graphics g) {
        g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres the image on x+16 and puts its bottom edge at y+16; a 40 by 48 image at (0,100)
     * draws at (-4,68).
     */
    public final void drawAnchoredBottom(int x, int y, Graphics g) {
        this.imageHeight = this.image.getHeight() - 8;
        this.imageWidth = this.image.getWidth();
        int anchorX = x + 16;
        int drawX = anchorX - (this.imageWidth >> 1);
        int drawY = y - this.imageHeight + 8;
        g.drawImage(this.image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same centring, but 4 px higher: the bottom edge lands at y+12.
     */
    public final void drawAnchoredBottomAlt(int x, int y, Graphics g) {
        this.imageHeight = this.image.getHeight() - 8;
        this.imageWidth = this.image.getWidth();
        int anchorX = x + 16;
        int drawX = anchorX - (this.imageWidth >> 1);
        int drawY = y - this.imageHeight + 4;
        g.drawImage(this.image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
    }

    public final void draw(int x, int y, Graphics g) {
        g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
