/*
 * Scrolls the intro story text up one pixel per update, then returns the map screen, or the dialog
 * screen if a skip key is pressed. update draws through drawStory before moving scrollY.
 */
package calviro;

import javax.microedition.lcdui.Graphics;

public class StoryScene {

	MainCanvas game;
	
	boolean skipped;

	public static final String[] storyLines = {"在很久很久以前","人类在世界各地","发动了战斗","很多城市都因此","失去了往日的繁华","被破坏最严重的","就是利格城","但是在女神的力量下","恢复了以往的状态","但是毕竟女神", "的力量是有限制的","人为造成的损害","也不是女神能恢复的","所以我们的主角","就这样站出来","为了恢复城市","的繁荣而奋斗"};

	/**
	 * Top of the first story line; it starts at 220 and each later line sits 20 pixels lower.
	 */
	int scrollY;
	
	public StoryScene(MainCanvas game) {
		this.game = game;
		scrollY = 220;
	}
	
	public void reset() {
	}

	public void drawStory(Graphics g) {
		
		if(game.paused)
			return;
		
		game.drawBackground();
		// Keeps the text inside a 4-pixel margin on every side.
		game.graphics.setClip(4, 4, GameConfig.screenWidth-8, GameConfig.screenHeight-8);
		g.setColor(0xFFFFFF);
		for (int j = 0; j<storyLines.length; j++) {
			g.drawString(storyLines[j], GameConfig.screenWidth>>1, scrollY + (j * 20), Graphics.HCENTER | Graphics.TOP);
		}
		game.graphics.setClip(0, 0, GameConfig.screenWidth,GameConfig.screenHeight);
		game.setSoftLabels("跳过","");
	}

	public void setSkipped(boolean b) {
		skipped = b;
	}

	public byte update() {
		
		if (game.gameData.soundEnabled && !game.audio.isPlaying(AudioManager.TRACK_MENU))
			game.audio.playTrack(AudioManager.TRACK_MENU);

		// While paused, nothing is drawn or scrolled, and the fire, soft 1 or 5 keys only unpause.
		if (game.paused) {
			if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) || game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
				game.paused = false;
			}
			return MainCanvas.SCREEN_KEEP;
		}

		drawStory(game.graphics);
		
		// Going from 220 to -300 takes 520 updates before the map screen is returned.
		if (scrollY > -300) {
			scrollY--;
		} else {
			return MainCanvas.SCREEN_MAP;
		}
		
		if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) || game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
			// Skipping enters the town's first dialog, as the map's first visit to the town does.
			game.gameData.dialogType = 1;
			game.gameData.firstCityVisit = false;
			return MainCanvas.SCREEN_DIALOG;
		}
		
		return MainCanvas.SCREEN_KEEP;
	}
}
