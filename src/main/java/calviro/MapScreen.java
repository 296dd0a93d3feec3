/*
 * Runs the world map screen in three states. In map state the player picks one of four places with
 * an animated arrow and either enters the current place or starts a walk. In moving state a head
 * icon steps 2 pixels per axis per update along a route of node IDs until it reaches the chosen
 * place. In menu state a four-item menu toggles sound, saves or leaves. update() reads keys,
 * advances the walk, changes state and then calls paint() itself, and its return value tells
 * MainCanvas which screen comes next. A pending message blocks all other input until it is
 * confirmed.
 */
package calviro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapScreen {
	// Navigation routes — each is a path of map node IDs
	// Routes starting at location 0
	public static final byte[] routeCityToFarm = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	public static final byte[] routeCityToBar = {0, 1, 2, 9, 10, 11, 12, 13 };
	public static final byte[] routeCityToRuins = {0, 1, 2, 9, 10, 11, 14, 15, 16, 17, 18, 19 };

	// Routes starting at location 3
	public static final byte[] routeFarmToCity = {8, 7, 6, 5, 4, 3, 2, 1, 0 };
	public static final byte[] routeFarmToBar = {8, 7, 6, 5, 4, 3, 9, 10, 11, 12, 13 };
	public static final byte[] routeFarmToRuins = {8, 7, 6, 5, 4, 3, 9, 10, 11, 14, 15, 16, 17, 18, 19 };

	// Routes starting at location 1
	public static final byte[] routeBarToCity = 	{ 13, 12, 11, 10, 9, 2, 1, 0 };
	public static final byte[] routeBarToFarm = 	{ 13, 12, 11, 10, 9, 3, 4, 5, 6, 7, 8 };
	/**
	 * This route turns from node 12 straight to node 14, while the other routes into the ruins go
	 * from node 11 to node 14.
	 */
	public static final byte[] routeBarToRuins = 	{ 13, 12, 14, 15, 16, 17, 18, 19 };
	
	// Routes starting at location 2
	public static final byte[] routeRuinsToCity = { 19, 18, 17, 16, 15, 14, 11, 10, 9, 2, 1, 0 };
	public static final byte[] routeRuinsToBar = {19, 18, 17, 16, 15, 14, 12, 13 };
	public static final byte[] routeRuinsToFarm = { 19, 18, 17, 16, 15, 14, 11, 10, 9, 3, 4, 5, 6, 7, 8 };
	
	// Map node positions (icon draw coordinates)
	public static final int[][] nodePositions = {
		{ 136, 76 },
		{ 142, 92 },
		{ 142, 108 },
		{ 156, 120 },
		{ 168, 130 },
		{ 168, 148 },
		{ 166, 166 },
		{ 160, 180 },
		{ 148, 192 },
		{ 130, 120 },
		{ 114, 112 },
		{ 100, 104 },
		{ 84, 100 },
		{ 66, 102 },
		{ 88, 118 },
		{ 78, 132 },
		{ 66, 148 },
		{ 46, 164 },
		{ 40, 172 },
		{ 20, 172 }
	};
	
	/**
	 * Indexed by city index 0..3, which is also gameData.currentCity. The order must match cityNames and
	 * the route tables.
	 */
	public static final int[][] cityPositions = { 
		{ 136, 76 }, 
		{ 66, 102 },
		{ 20, 172 }, 
		{ 148, 192 } 
	};
	
	/**
	 * Same order as cityPositions. Entries 2 and 3 are shifted horizontally from their icon spots
	 * (40 vs 20, 124 vs 148). drawCityLabel draws the label frame 48 pixels above this point.
	 */
	public static final int[][] cityLabelPositions = { 
		{ 136, 76 }, 
		{ 66, 102 },
		{ 40, 172 },
		{ 124, 192 }
	};

	/**
	 * The order matches the cases of the menu switch in update(). paint appends an on or off
	 * suffix to item 1, taken from soundEnabled.
	 */
	public static final String[] menuItems = { 
			"返回游戏", 
			"声音:",
			"保存游戏", 
			"回到菜单" 
	};
	
	/**
	 * Indexed by cityIndex in drawCityLabel, so the order must match cityPositions.
	 */
	public static final String[] cityNames = {
		"利格城", 
		"酒吧",
		"遗迹",
		"农场"
	};
	
	public static final String[] enterCityTexts = {
		"进入城市", 
		"进入酒吧",
		"进入遗迹",
		"进入农场"
	};
	
	public static final byte STATE_MAP = 0;
	public static final byte STATE_MOVING = 1;
	public static final byte STATE_MENU = 2;
	/**
	 * Used only as the constructor's starting value.
	 */
	public static final byte STATE_NONE = -1;

	// class
	MainCanvas game;

	// media
	Image arrowImage;
	Image headImage;
	Image bgImage;
	Image systemImage;
	Image frameImage;

	// class members
	byte state;
	/**
	 * Selected place in map state. While moving it already holds the destination, and it is copied
	 * into gameData.currentCity on arrival.
	 */
	int cityIndex;
	int menuIndex;
	/**
	 * Head icon position during a walk. It equals the current place's cityPositions entry whenever
	 * a walk begins, because the constructor puts it there and each walk ends on that place's
	 * node.
	 */
	int playerX;
	int playerY;
	/**
	 * Route being walked, and the index of the node currently targeted. pathIndex is 0 at the
	 * start of every walk.
	 */
	private byte[] path;
	private int pathIndex;
	/**
	 * Half-width of the clip that reveals the city label. drawCityLabel grows it by 8 per paint up
	 * to 32, and every selection key resets it to 0.
	 */
	private int panelWidth;
	private int tick;
	/**
	 * While this is non-null, it is drawn as a dialog over the screen and update() handles nothing
	 * but its confirm keys.
	 */
	String message;
	boolean dirty;

	public MapScreen(MainCanvas game) {
		this.game = game;
		// Images load in order. If one fails, the exception skips the rest, so that image and
		// every later one stay null.
		try {
			headImage = Image.createImage("/res/world/head.png");
			bgImage = Image.createImage("/res/world/bg.png");
			arrowImage = Image.createImage("/res/world/arrow.png");
			systemImage = Image.createImage("/res/world/system.png");
			frameImage = Image.createImage("/res/world/frame.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starting from STATE_NONE makes the following setState(STATE_MAP) see a real state change.
		state = STATE_NONE;
		// gameData.currentCity must already be 0..3 here, or these array reads throw.
		this.cityIndex = game.gameData.currentCity;
		this.playerX = MapScreen.cityPositions[game.gameData.currentCity][0];
		this.playerY = MapScreen.cityPositions[game.gameData.currentCity][1];
		this.setState(STATE_MAP);
	}

	/**
	 * Resets menuIndex to 0 on every call, even when the state does not change, so the menu always
	 * reopens on its first item.
	 */
	public void setState(byte state) {
		menuIndex = 0;
		if (this.state != state) {
			this.state = state;
		}
	}

	/**
	 * Drops only the background and head images; the arrow, system and frame images stay
	 * referenced.
	 */
	public void releaseImages() {
		this.bgImage = null;
		this.headImage = null;
	}

	/**
	 * Nothing is drawn while paused. The background goes first, the state's layer next and any
	 * message last, so the message's soft labels replace the state's.
	 */
	public void paint(Graphics g) {
		if(this.game.paused)
			return;

		g.drawImage(this.bgImage, 0, 0, 0);
		if (this.state == STATE_MAP) {

			// The head marks gameData.currentCity, while the arrow and the label follow the
			// selection in cityIndex.
			g.drawImage(
					this.headImage, 
					MapScreen.cityPositions[this.game.gameData.currentCity][0],
					MapScreen.cityPositions[this.game.gameData.currentCity][1], 
					Graphics.HCENTER | Graphics.VCENTER);

			g.setColor(0xff0000);
			drawCityLabel(g);

			// 动画箭头
			drawArrow(g);

			g.drawImage(this.systemImage, 
					GameConfig.screenWidth - 4, 
					GameConfig.screenHeight - 4,
					Graphics.RIGHT | Graphics.BOTTOM);

			// The left soft label reads as a move command when the selection differs from the
			// current place, and as an enter command otherwise.
			if (this.game.gameData.currentCity != this.cityIndex) {
				this.game.setSoftLabels("移动", "菜单");
			} else {
				this.game.setSoftLabels("进入", "菜单");
			}
		} else if (this.state == STATE_MOVING) {
			g.drawImage(this.headImage, this.playerX, this.playerY, Graphics.HCENTER | Graphics.VCENTER);
			this.game.setSoftLabels("", "");
		} else if (this.state == STATE_MENU) {
			for (int i = 0; i < MapScreen.menuItems.length; i++) {
				// Each item gets a frame at y = 48 + 32·i and its text 4 pixels lower, so with
				// four items the last frame starts at y = 144.
				this.game.drawMenuFrame(GameConfig.screenWidth >> 1, 48 + i * 32, Graphics.TOP | Graphics.HCENTER);
				if (i == this.menuIndex) {
					g.setColor(0xffffff);
				} else {
					g.setColor(0x646464);
				}
				if (i == 1) {
					g.drawString(MapScreen.menuItems[i] + (this.game.gameData.soundEnabled ? "开" : "关"), GameConfig.screenWidth >> 1, 52 + i * 32,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(MapScreen.menuItems[i], GameConfig.screenWidth >> 1, 52 + i * 32,
							Graphics.TOP | Graphics.HCENTER);
				}
			}
			this.game.setSoftLabels("确定", "返回");
		}
		if (this.message != null) {
			// The frame is 24 pixels high with its top at mid-screen, and the text sits 6 pixels
			// below that top.
			Effects.drawFrame(g, 16, GameConfig.screenHeight >> 1, GameConfig.screenWidth - 32, 24);
			g.setColor(0xffffff);
			g.drawString(this.message, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + 6, Graphics.TOP | Graphics.HCENTER);
			this.game.setSoftLabels("确定", "");
		}
	}

	/**
	 * The arrow image holds frames 17 pixels wide, side by side. The 17×14 clip shows one of them,
	 * chosen by frameCounter % 15 / 5, which is 0, 1 or 2 for five counts each. For frameCounter
	 * 37: 37 % 15 = 7 and 7 / 5 = 1, so the image shifts 17 pixels left and the second frame
	 * shows.
	 */
	public void drawArrow(Graphics g) {
		g.setClip(MapScreen.cityPositions[this.cityIndex][0] - 8, MapScreen.cityPositions[this.cityIndex][1] - 20, 17, 14);
		g.drawImage(
				this.arrowImage, 
				MapScreen.cityPositions[this.cityIndex][0] - 8
				- (((int) (MainCanvas.frameCounter % 15L) / 5) * 17),
				MapScreen.cityPositions[this.cityIndex][1] - 20, 
				Graphics.TOP | Graphics.LEFT);
		// Restores the full-screen clip so that later drawing is not cut to the arrow's box.
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Returns SCREEN_DIALOG after entering a city, SCREEN_MENU when the last menu item is chosen,
	 * and SCREEN_KEEP otherwise.
	 */
	public byte update() {

		// This check runs on every update, so the map track restarts whenever it stops while sound
		// is on.
		if (this.game.gameData.soundEnabled) {
			if (!this.game.audio.isPlaying(AudioManager.TRACK_MAP))
				this.game.audio.playTrack(AudioManager.TRACK_MAP);
		}

		// While paused, only a confirm key is handled. It unpauses, and nothing is painted in this
		// update.
		if (this.game.paused) {
			if (this.game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
				this.game.paused = false;
			}
			return MainCanvas.SCREEN_KEEP;
		}

		// Handle movement
		if (this.state == STATE_MOVING && this.path != null) {
			// Use nodePositions for path following
			if (this.playerX > MapScreen.nodePositions[this.path[this.pathIndex]][0]) {
				this.playerX -= 2;
			} else if (this.playerX < MapScreen.nodePositions[this.path[this.pathIndex]][0]) {
				this.playerX += 2;
			}
			if (this.playerY > MapScreen.nodePositions[this.path[this.pathIndex]][1]) {
				this.playerY -= 2;
			} else if (this.playerY < MapScreen.nodePositions[this.path[this.pathIndex]][1]) {
				this.playerY += 2;
			}

			// Both axes must match exactly. The first node of every route equals the start
			// position, so the first update of a walk only moves pathIndex on to 1.
			if (this.playerX == MapScreen.nodePositions[this.path[this.pathIndex]][0]
					&& this.playerY == MapScreen.nodePositions[this.path[this.pathIndex]][1]) {
				this.pathIndex++;
				if (this.pathIndex > this.path.length - 1) {
					// pathIndex is reset so the next trip starts at its first node. currentCity changes
					// only on arrival, while cityIndex already holds the destination.
					this.pathIndex = 0;
					// Arrived at destination
					this.game.gameData.currentCity = this.cityIndex;
					this.setState(STATE_MAP);
				}
			}
		}

		// Handle message dialog
		if (this.message != null) {
			if (this.game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
				this.message = null;
			}
			return MainCanvas.SCREEN_KEEP;
		}

		// Handle map viewing / city detail
		if (this.state == STATE_MAP) {
			// Up/2 and Left/4 step back, and Down/8 and Right/6 step forward, wrapping over the
			// four places: from 0, a step back gives 3. Resetting panelWidth replays the label's
			// reveal.
			if (this.game.checkKeyFlag(MainCanvas.FLAG_UP, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_2, true)) {
				if (this.cityIndex > 0) {
					this.cityIndex--;
				} else {
					this.cityIndex = cityPositions.length - 1;
				}
				this.panelWidth = 0;
			}
			if (this.game.checkKeyFlag(MainCanvas.FLAG_DOWN, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_8, true)) {
				if (this.cityIndex < cityPositions.length - 1) {
					this.cityIndex++;
				} else {
					this.cityIndex = 0;
				}
				this.panelWidth = 0;
			}
			if (this.game.checkKeyFlag(MainCanvas.FLAG_LEFT, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_4, true)) {
				if (this.cityIndex > 0) {
					this.cityIndex--;
				} else {
					this.cityIndex = cityPositions.length - 1;
				}
				this.panelWidth = 0;
			}
			if (this.game.checkKeyFlag(MainCanvas.FLAG_RIGHT, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_6, true)) {
				if (this.cityIndex < cityPositions.length - 1) {
					this.cityIndex++;
				} else {
					this.cityIndex = 0;
				}
				this.panelWidth = 0;
			}

			// Enter the current city or travel to the selected one
			if (this.game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
				// Selecting the current place enters it. Each enterable place picks a dialog type
				// from its first-visit flag, clears that flag, and returns SCREEN_DIALOG without
				// painting.
				if (this.game.gameData.currentCity == this.cityIndex) {
					this.path = null;
					switch (this.cityIndex) {
					case 0:
						// The first visit and later visits set different dialog types before
						// returning.
						if (this.game.gameData.firstCityVisit) {
							this.game.gameData.firstCityVisit = false;
							this.game.gameData.dialogType = 1;
						} else {
							this.game.gameData.dialogType = 5;
						}
						return MainCanvas.SCREEN_DIALOG;
						
					case 1:
						if (this.game.gameData.firstBarVisit) {
							this.game.gameData.firstBarVisit = false;
							this.game.gameData.dialogType = 2;
						} else {
							this.game.gameData.dialogType = 6;
						}
						return MainCanvas.SCREEN_DIALOG;
						
					case 2:
						// The ruins cannot be entered. The message is shown and update() returns
						// SCREEN_KEEP.
						this.message = "这里只剩下了废墟";
						break;
						
					case 3:
						if (this.game.gameData.firstFarmVisit) {
							this.game.gameData.firstFarmVisit = false;
							this.game.gameData.dialogType = 4;
						} else {
							this.game.gameData.dialogType = 8;
						}
						return MainCanvas.SCREEN_DIALOG;
					}
				} else {
					// cityIndex differs from currentCity here, so each switch below only needs the three
					// other cities.
					this.setState(STATE_MOVING);
					// The player already stands on the origin node and pathIndex is 0, so the walk
					// begins on the next update.
					if (this.game.gameData.currentCity == 0) {
						switch (this.cityIndex) {
						case 1:
							this.path = MapScreen.routeCityToBar;
							break;
						case 2:
							this.path = MapScreen.routeCityToRuins;
							break;
						case 3:
							this.path = MapScreen.routeCityToFarm;
							break;
						}
					} else if (this.game.gameData.currentCity == 1) {
						switch (this.cityIndex) {
						case 0:
							this.path = MapScreen.routeBarToCity;
							break;
						case 2:
							this.path = MapScreen.routeBarToRuins;
							break;
						case 3:
							this.path = MapScreen.routeBarToFarm;
							break;
						}
					} else if (this.game.gameData.currentCity == 2) {
						switch (this.cityIndex) {
						case 0:
							this.path = MapScreen.routeRuinsToCity;
							break;
						case 1:
							this.path = MapScreen.routeRuinsToBar;
							break;
						case 3:
							this.path = MapScreen.routeRuinsToFarm;
							break;
						}
					} else if (this.game.gameData.currentCity == 3) {
						switch (this.cityIndex) {
						case 0:
							this.path = MapScreen.routeFarmToCity;
							break;
						case 1:
							this.path = MapScreen.routeFarmToBar;
							break;
						case 2:
							this.path = MapScreen.routeFarmToRuins;
							break;
						}
					}
				}
			}

			// Menu
			if (this.game.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true)) {
				this.setState(STATE_MENU);
			}
		} else if (this.state == STATE_MOVING) {
			// Selection keys are read and dropped while moving
			if (this.game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
			}
		} else if (this.state == STATE_MENU) {
			// Handle menu
			if (this.game.checkKeyFlag(MainCanvas.FLAG_UP, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_2, true)) {
				// The menu selection wraps over the four items in both directions.
				if (this.menuIndex > 0) {
					this.menuIndex--;
				} else {
					this.menuIndex = MapScreen.menuItems.length - 1;
				}
			}
			if (this.game.checkKeyFlag(MainCanvas.FLAG_DOWN, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_8, true)) {
				if (this.menuIndex < MapScreen.menuItems.length - 1) {
					this.menuIndex++;
				} else {
					this.menuIndex = 0;
				}
			}
			if (this.game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
					|| this.game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)) {
				// Turning sound on starts the map track at once, without waiting for the check at
				// the top of update. Saving sets a message that paint shows later in this same
				// update. Item 3 returns SCREEN_MENU before painting.
				switch (this.menuIndex) {
				case 0:
					this.setState(STATE_MAP);
					break;
				case 1:
					if (this.game.gameData.soundEnabled) {
						this.game.gameData.soundEnabled = false;
						this.game.audio.stopAll();
					} else {
						this.game.gameData.soundEnabled = true;
						this.game.audio.playTrack(AudioManager.TRACK_MAP);
					}
					break;
				case 2:
					this.game.gameData.save();
					this.message = "记录已保存!";
					break;
				case 3:
					return MainCanvas.SCREEN_MENU;
				}
			}
			// The right soft key leaves the menu from any item, the same as item 0.
			if (this.game.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true)) {
				this.setState(STATE_MAP);
			}
		}

		// Execution reaches this line only when nothing returned early. Pause, a pending message,
		// entering a place and leaving for the main menu all return before it and skip painting.
		this.paint(this.game.graphics);

		return MainCanvas.SCREEN_KEEP;
	}

	/**
	 * The 24-pixel-high clip is panelWidth·2 wide and centred on the label's x, so the frame and
	 * name unfold from the centre. On successive paints after a reset the width is 0, 16, 32, 48
	 * and then 64, so the first paint after a reset shows nothing.
	 */
	public void drawCityLabel(Graphics g) {
		g.setClip(MapScreen.cityLabelPositions[this.cityIndex][0] - this.panelWidth,
				MapScreen.cityLabelPositions[this.cityIndex][1] - 48, 
				this.panelWidth << 1, 24);
		g.drawImage(this.frameImage, 
				MapScreen.cityLabelPositions[this.cityIndex][0],
				MapScreen.cityLabelPositions[this.cityIndex][1] - 48,
				Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.drawString(MapScreen.cityNames[this.cityIndex],
				MapScreen.cityLabelPositions[this.cityIndex][0],
				MapScreen.cityLabelPositions[this.cityIndex][1] - 44,
				Graphics.TOP | Graphics.HCENTER);
		if (this.panelWidth < 32) {
			this.panelWidth += 8;
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
}
