/*
 * Moves one sprite down and to the left from a random point on the top edge, cycling through six
 * 15-pixel frames of a strip, each held for two animate calls. draw steps the position before
 * drawing, and animate advances the frame or marks the sprite dead once it is off screen.
 */
package calviro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Runner {
	// image
	Image spriteImage;
	// class
	private MenuScreen menu;
	// class members
	private boolean alive;
	private int x;
	private int y;
	private int dx;
	private int dy;
	private byte frame;
	private byte[] frameOffsets = new byte[] { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };

	public Runner(MenuScreen menu, Image image) {
		this.menu = menu;
		this.spriteImage = image;
		this.alive = true;
		// x falls in 24..271 because the absolute value of nextInt() % 248 is 0..247. dy is 1..16,
		// so dy 9 gives dx = -5.
		this.x = Math.abs(this.menu.random.nextInt() % 248) + 24;
		this.y = 0;
		this.dy = Math.abs(this.menu.random.nextInt() % 16) + 1;
		this.dx = -(this.dy >> 1) - 1;
	}

	public boolean isAlive() {
		return this.alive;
	}

	public void advance() {
		this.x += this.dx;
		this.y += this.dy;
	}

	public void draw(Graphics g) {
		this.advance();
		g.setClip(this.x, this.y, 15, 17);
		g.drawImage(this.spriteImage, this.x - this.frameOffsets[this.frame] * 15, this.y,
				Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public void animate() {
		if (this.x < -48 || this.y > GameConfig.screenHeight + 24) {
			this.alive = false;
		} else {
			if (this.frame < this.frameOffsets.length - 1)
				this.frame++;
			else
				this.frame = 0;
		}
	}

}
