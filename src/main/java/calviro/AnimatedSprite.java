/*
 * Draws one frame of a sprite sheet whose frames sit side by side, each `width` pixels wide.
 * `frameTable` maps the running `frameIndex` to a column of that sheet. `paint` clips to a
 * `width`×`height` box at (x, y), shifts the sheet left by column×width, then restores a
 * full-screen clip.
 */
package calviro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {

    private int[] frameTable;
    private int frameIndex, width, height, x, y;
    private Image image;

    public AnimatedSprite(Image image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
        frameTable = new int[1];
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public void nextFrame() {
        // Wraps to 0 after the last entry. With the default one-entry table, the index stays 0.
        if (frameIndex < frameTable.length - 1) {
            ++frameIndex;
        } else {
            frameIndex = 0;
        }
    }

    public void paint(Graphics g) {
        g.setClip(x, y, width, height);
        // For column 2 and width 14, the sheet is drawn at x-28, so pixels 28..41 of the sheet
        // fall inside the clip.
        g.drawImage(image, x - frameTable[frameIndex] * width, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public void setFrame(int frame) {
        // This is a position in frameTable, not a sheet column.
        this.frameIndex = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrames(int[] frames) {
        this.frameTable = frames;
    }
}
