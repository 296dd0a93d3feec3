package calviro;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏中的各种效果： 画图时的转场,图片淡入淡出
 * 
 */
public class Effects {
	/**
	 * Shared by every transition type; drawTransition advances it by one per call and resets it to
	 * 0 only when a transition finishes, so only one transition can run at a time.
	 */
	static int transitionStep = 0;

	/**
     * 活动场景的转场效果
     * @param g 画笔
     * @param from 源图片
     * @param destX 目标x
     * @param destY 目标y
     * @param w 宽度
     * @param h 高度
     * @param type 转场类型
     * @return 是否继续
     */
	public static boolean drawTransition(Graphics g,Image from, int destX, int destY, int w, int h, byte type) {
		
		int x, y, ix, iy, iw, ih;
		
		ix = 0; iy = 0;
		x = 0; y = 0;
		iw = 0; ih = 0;
		
		
		switch(type){

			//渐变
			case 0:
				int n = 8;
				
				for (int i = 0; i < n; i++) {
					
					// Strip i starts growing i calls after strip 0, by 2 px per call; at step 5,
					// strip 2 is 6 px wide.
					iw = (2 * (transitionStep - i));
					
					if (iw < 0)
						iw = 0;
					if (iw > w/n) {
						iw = w/n;
						// w/n truncates, so the strips would leave a gap at the right; widening
						// each by 2 px makes them overlap. With w=100 and n=8, 8*12=96 < 100, so
						// each strip becomes 14 px.
						if (iw * n < w) {// reduce jagged
							iw += 2;
						} // if
					} // if

					x = destX + (i * w / n);
					y = destY;

					ix = i * w / n;
					iy = 0;

					drawClippedImage(g,from, ix, iy, x, y, iw, h);
				} // for

				// Ends once the last strip has had time to fill; with w=240 and n=8, 16*(step-8) >
				// 240 holds from step 24 on.
				if (2 * n *(transitionStep - n) > w) {
					
					transitionStep = 0;
					return false; // transition finished
				} // if
				break;
				
			//皇冠	
			case 1:
				n = 8;
				
				for (int i = 1; i <= n; i++) {
					// Each strip grows leftward from its right boundary i*w/n by 2 px per call.
					x = (i * w / n) - 2 * transitionStep + destX;
					y = destY;

					ix = (i * w / n) - 2 * transitionStep;
					iy = 0;

					iw = 2 * transitionStep;
					ih = h;

					drawClippedImage(g,from, ix, iy, x, y, iw, ih);
				} // for

				if (2 * transitionStep * n > w) {
					transitionStep = 0;
					return false; // transition finished
				} // if
				break;
				
			//上至下拉幕	
			case 2:
				n = 8;
				
				for (int i = 0; i < n; i++) {
					
					ih = (2 * (transitionStep - i));
					
					if (ih < 0)
						ih = 0;
					if (ih > h/n) {
						ih = h/n;
						if (ih * n < h) {// reduce jagged
							ih += 2;
						} // if
					} // if

					x = destX;
					y = destY + (i * h / n);

					ix = 0;
					iy = i * h / n;

					iw = w;
					
					if (iy + ih > h)
						ih = h - iy;
					
					drawClippedImage(g,from, ix, iy, x, y, iw, ih);
				}
				if (2 * n *(transitionStep - n) > h) {
					
					transitionStep = 0;
					return false; // transition finished
				} // if
				break;
				
			//ChessBoard Rectangle	-Box	
			case 3:
				n = 10; // number of squares x,y
				
				for (int i = 0; i < n; i++) {
					iw = (2 * (transitionStep - i));
					if (iw < 0)
						iw = 0;
					if (iw > w/n) {
						iw = w/n;
						if (iw * n < w) {// reduce jagged
							iw += 2;
						} // if
					} // if

					// Rows advance by the column width, so the cells are square.
					for (int j = 0; j <= h; j += w/n) {
						x = destX + (i * w / n);
						y = destY + j;

				    	ix = i * w / n;
						iy = 0 + j;
						
						// clip the last row to the bottom edge
						if (j + iw > h)
							ih = h - j;
						else
							ih = iw;

						drawClippedImage(g,from, ix, iy, x, y, iw, ih);
					} // for
				} // for
				
				if((transitionStep-n)*2*n > h) {
					transitionStep = 0;
					return false; // transition finished
				} // if
				break;
				
			//犬牙交错	
			case 4:
				// Rows are h/8 tall and columns w/32 wide; odd rows shift left by half a column to
				// interleave.
				int m = h / 8;
				n = 16;
				
				for (int i = 0; i < n + 1; i++) {

					iw = (2 * (transitionStep - i));
					
					if (iw < 0)
						iw = 0;
					if (iw > w/n) {
						iw = w/n;
						if (iw * n < w) {// reduce jagged
							iw += 2;
						} // if
					} // if

					for (int j = 0; j * m <= h; j++) {
						x = destX + (2 * i - j % 2) * w / (2 * n);
						y = destY + j * m;

						ix = (2 * i - j % 2) * w / (2 * n);
						iy = j * m;
						
						ih = m;
						
						if ((j + 1) * m > h)
							ih = h - (j * m);

						drawClippedImage(g,from, ix, iy, x, y, iw, ih);
					} // for
				} // for
				if ( 2 * n * (transitionStep - n) > h) {
					transitionStep = 0;
					return false; // transition finished
				} // if
				break;
				
			//天气窗	
			case 5: 
				n = 8;
				m = w / 16;

				for (int i = 0; i < n + 1; i++) {

					// Every cell has the same height here, since it does not depend on i.
					ih = (transitionStep * 2);
					
					if (ih < 0)
						ih = 0;
					if (ih > h/n) {
						ih = h/n;
						if (ih * n < h) {// reduce jagged
							ih += 2;
						} // if
					} // if

					for (int j = 0; j * m <= w; j++) {
						x = destX + j * m;
						y = destY + (2 * i - j % 2) * h / (2 * n);

						ix = j * m;
						iy = (2 * i - j % 2) * h / (2 * n);

						iw = m;

						int clipH = ih;
						if (iy + ih > h)
							clipH = h - (2 * i - j % 2) * h / (2 * n);

						drawClippedImage(g,from, ix, iy, x, y, iw, clipH);
					} // for
				} // for
				if ((transitionStep -n) * 2 * n > h) {
					transitionStep = 0;
					return false; // transition finished
				} // if
				break;
				
			default:
				break;
				
		}
		transitionStep ++;
		return true; // transition continue

	}
	/** 
    * 破碎大图片的方法
    * 
    * @param g 画笔
    * @param img 图片大图完
    * @param xSrc
    * @param ySrc
    * @param xDest 目标x
    * @param yDest 目标y
    * @param width 小片的宽
    * @param height 小片的高
    * 
    */
	static void drawClippedImage(Graphics g,Image img, int xSrc, int ySrc, int xDest,int yDest, int width, int height) {
		
		if(img != null){
		g.setClip(xDest, yDest, width, height);
		// The offset makes source pixel (xSrc, ySrc) land at (xDest, yDest), and the clip keeps
		// only that piece.
		g.drawImage(img, xDest - xSrc, yDest - ySrc, Graphics.TOP | Graphics.LEFT);
		// Resets the clip to the full screen rather than restoring the caller's clip.
		g.setClip(0, 0, GameConfig.screenWidth,GameConfig.screenHeight);
		}
		else
			System.out.println("Image Null");
	}
	
	public static String replaceFirst(String string, String pattern, String replacement){
		try{
			// If the pattern is absent, indexOf gives -1 and substring throws; any exception
			// returns the input unchanged.
			return (string.substring(0,string.indexOf(pattern)) + replacement + string.substring(string.indexOf(pattern) + pattern.length() ) );
		}
		catch(Exception e){}
		return string;
	}

	private static int[] fadePixels;
	private static int step;
	/**
     * 图片渐入渐出的效果
     * @param g 画笔
     * @param img 需要显示的图片 
     * @param x
     * @param y
     * @return 是否结束
     */
	public static boolean fadeImage(Graphics g,Image img,int x,int y) {
		
		// The first call only captures the pixels with alpha 0 and draws nothing; img must keep
		// its size until the fade ends.
		if (fadePixels == null) {
			step = 0;
			fadePixels = new int[img.getWidth() * img.getHeight()];
			img.getRGB(fadePixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
			for (int i = 0; i < fadePixels.length; i++) {
				fadePixels[i] = 0x00000000 | (fadePixels[i] & 0x00FFFFFF);
			} // for
		} else {
			g.drawRGB(fadePixels, 0, img.getWidth(), x, y,
					img.getWidth(), img.getHeight(), true);
		} // if

		for (int i = 0; i < fadePixels.length; i++) {
			// Pure white pixels are never raised, so they stay fully transparent.
			if ((fadePixels[i] & 0x00FFFFFF) != 0x00FFFFFF) {
				if (step < 250) {
					fadePixels[i] += 0x04000000;
				} // if
			} // if
		} // for
		
		// Alpha rises 4 per call over 63 calls, up to 0xFC; clearing the buffer lets the next call
		// start a new fade.
		step += 4;

		if (step < 250)
			return false;
		
		fadePixels = null;

		return true;
	}
	
	public static void drawOutlinedString(Graphics g, int color, int outlineColor, String str, int x, int y, int anchor) {
		g.setColor(outlineColor);
		g.drawString(str, x+1, y, anchor);
		g.drawString(str, x-1, y, anchor);
		g.drawString(str, x, y+1, anchor);
		g.drawString(str, x, y-1, anchor);
		g.setColor(color);
		g.drawString(str, x, y, anchor);
	}
	
	public static Vector splitChars(String str) {
		Vector chars = new Vector();
		for (int i=0; i<str.length(); i++)
			chars.addElement(str.substring(i, i+1));
		return chars;
	}
	
	public static void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(0xbda77c);
		g.fillRect(x, y, width, height);
		for (int i=0; i<frameColors.length; i++) {
			g.setColor(frameColors[i]);
			// Nested one-pixel borders, each inset one pixel from the previous.
			g.drawRect(x+i, y+i, width-(i*2)-1, height-(i*2)-1);
		}
		// Each 12x12 clip shows the matching corner of frameImage.
		g.setClip(x, y, 12, 12);
		g.drawImage(frameImage, x, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(x+width-12, y, 12, 12);
		g.drawImage(frameImage, x+width, y, Graphics.TOP | Graphics.RIGHT);
		g.setClip(x, y+height-12, 12, 12);
		g.drawImage(frameImage, x, y+height, Graphics.BOTTOM | Graphics.LEFT);
		g.setClip(x+width-12, y+height-12, 12, 12);
		g.drawImage(frameImage, x+width, y+height, Graphics.BOTTOM | Graphics.RIGHT);
		g.setClip(0, 0, GameConfig.screenWidth,GameConfig.screenHeight);
	}
	
	static int[] frameColors = { 0xa06412, 0xe1a846, 0xfacd77 };
	static Image frameImage; 
	static {
		try { 
			// If loading fails, frameImage stays null.
			frameImage = Image.createImage("/res/frame.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
