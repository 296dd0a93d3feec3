/*
 * Runs the game on a full-screen canvas, where a thread in run drives a frame loop, key events
 * become bit flags, and screens are swapped behind a bar-wipe transition. Key presses and releases
 * set and clear FLAG_* bits in keyState, which screens test, and may clear, through checkKeyFlag
 * or consumeKeyFlag. Each frame, the active screen's update returns the next screen id, and any
 * value other than SCREEN_KEEP starts the transition. Its out phase covers the display, then
 * setScreen tears down the old screen and builds the new one while the in phase uncovers it. All
 * drawing goes to the back buffer, which paint copies to the display, and frames are paced to
 * about 50 ms.
 */
package calviro;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas implements Runnable
{
	/**
	 * Bit flags, one per key, combined in keyState: digits use 0x1 to 0x200, directions and fire
	 * 0x400 to 0x4000, and star, pound and the soft keys lie above that.
	 */
	public static final int FLAG_DOWN  = 0x4000;
	public static final int FLAG_LEFT  = 0x800;
	public static final int FLAG_FIRE  = 0x1000;
	public static final int FLAG_RIGHT = 0x2000;
	public static final int FLAG_DIGIT_0 = 0x1;
	public static final int FLAG_DIGIT_1 = 0x2;
	public static final int FLAG_DIGIT_2 = 0x4;
	public static final int FLAG_DIGIT_3 = 0x8;
	public static final int FLAG_DIGIT_4 = 0x10;
	public static final int FLAG_DIGIT_5 = 0x20;
	public static final int FLAG_DIGIT_6 = 0x40;
	public static final int FLAG_DIGIT_7 = 0x80;
	public static final int FLAG_DIGIT_8 = 0x100;
	public static final int FLAG_DIGIT_9 = 0x200;
	public static final int FLAG_UP = 0x400;
	public static final int FLAG_SOFT_3 = 0x80000;
	public static final int FLAG_SOFT_2 = 0x40000;
	public static final int FLAG_SOFT_1 = 0x20000;
	public static final int FLAG_POUND = 0x10000;
	public static final int FLAG_STAR = 0x8000;
	/**
	 * Raw key codes that keyCodeToFlag maps to FLAG_SOFT_1 to FLAG_SOFT_3.
	 */
	public static final int KEY_SOFT_1 = -6;
	public static final int KEY_SOFT_2 = -7;
	public static final int KEY_SOFT_3 = -8;
	/**
	 * Counts loop frames, paused ones included; keyPressed compares against it to filter repeats.
	 */
	static long frameCounter = 0;
	/**
	 * Advanced by drawTransition each frame, rising during the out phase and falling during the in
	 * phase.
	 */
	static int transitionStep = 0;
	public long lastKeyTime;
	public int lastKeyCode;
	/**
	 * Bitmask of FLAG_* values currently held and not yet consumed.
	 */
	public int keyState;
	public byte miniGame;
	/**
	 * Screen ids returned by each screen's update; SCREEN_KEEP means stay on the current screen.
	 */
	public static final byte SCREEN_NONE = 0;
	public static final byte SCREEN_KEEP = 1;
	public static final byte SCREEN_MENU = 2;
	public static final byte SCREEN_DIALOG = 3;
	public static final byte SCREEN_MINI_GAME = 4;
	public static final byte SCREEN_EXIT = 5;
	public static final byte SCREEN_STORY = 6;
	public static final byte SCREEN_MAP = 7;
	public static final byte SCREEN_CREATION = 8;
	/**
	 * Values of transitionPhase: no transition, bars covering, bars uncovering.
	 */
	static final byte PHASE_NONE = 0;
	static final byte PHASE_OUT = 1;
	static final byte PHASE_IN = 2;
	
	/**
	 * The active mini-game screen, built by setScreen according to miniGame.
	 */
	ScreenState overlay;
	SaveData gameData;
	AudioManager audio;
	boolean running;
	boolean paused;
	DialogScene creationDialog;
	StoryScene storyScene;
	MapScreen mapScreen;
	DialogScreen dialogScreen;
	MenuScreen mainMenu;
	boolean spareFlag = false;
	String spareText = "";
	/**
	 * Id of the screen now being updated; previousScreen holds the one before the last swap.
	 */
	byte screenId;
	byte previousScreen;
	byte transitionPhase;
	int spareInt;
	int spareCounter;
    boolean spareFlag2;
	/**
	 * Latest result of the active screen's update; run starts a transition when it differs from
	 * SCREEN_KEEP.
	 */
	byte nextScreen;
	nurturanceMID midlet;
	Thread gameThread;
	Graphics graphics;
	Image backBuffer;
	/**
	 * Packed table that readString decodes, with index entries holding offset pairs into this same
	 * array.
	 */
	byte stringTable[];
	Image dialogFrameImage;
	Image menuFrameImage;
	Image backgroundImage;

	public String leftSoftLabel;
	public String rightSoftLabel;

	public boolean textPending;
	/**
	 * Target captured when a transition starts; set back to SCREEN_KEEP once setScreen has run.
	 */
	byte pendingScreen;
	byte spareByte;
	
	  /**
	   * The empty-label tests compare references with the literal "", which matches the ""
	   * literals this class passes to setSoftLabels.
	   */
	  public boolean consumeKeyFlag(int flag, boolean consume)
	    {
	        // SOFT_2 counts only while rightSoftLabel is set, and SOFT_1 only while leftSoftLabel is
	        // set. Any other flag returns false.
	        if((flag != FLAG_SOFT_2 || rightSoftLabel == "") && (flag != FLAG_SOFT_1 || leftSoftLabel == ""))
	            return false;
	        if(checkKeyFlag(flag, consume))
	            return true;
	        else
	            return false;
	    }

	    public void drawSoftLabels()
	    {
	        if(leftSoftLabel != "")
	            Effects.drawOutlinedString(graphics, 0, 0xffff00, leftSoftLabel, 1, GameConfig.screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
	        if(rightSoftLabel != "")
	            Effects.drawOutlinedString(graphics, 0, 0xffff00, rightSoftLabel, GameConfig.screenWidth - 1, GameConfig.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
	    }

	    public void setSoftLabels(String left, String right)
	    {
	        leftSoftLabel = left;
	        rightSoftLabel = right;
	    }

	    /**
	     * Tears down the screen in screenId first, then builds or reuses the one for screen, and
	     * only then records the change. For example, going from SCREEN_MAP to SCREEN_MENU releases
	     * the map images, nulls mapScreen, and resets or creates the menu.
	     */
	    private void setScreen(byte screen)
	    {
	        setSoftLabels("", "");
	        switch(screenId)
	        {
	        // The menu object is kept across screen changes and only reset, unlike the others,
	        // which are released and nulled.
	        case SCREEN_MENU:
	            mainMenu.prepareState(true, -1);
	            break;

	        case SCREEN_MINI_GAME:
	            overlay.reset();
	            overlay = null;
	            break;

	        case SCREEN_STORY:
	            if(storyScene != null)
	                storyScene = null;
	            break;

	        case SCREEN_MAP:
	            if(mapScreen != null)
	            {
	                mapScreen.releaseImages();
	                mapScreen = null;
	            }
	            break;

	        case SCREEN_CREATION:
	            if(creationDialog != null)
	            {
	                creationDialog.releaseImages();
	                creationDialog = null;
	            }
	            break;

	        case SCREEN_DIALOG:
	            if(dialogScreen != null)
	            {
	                dialogScreen.release();
	                dialogScreen = null;
	            }
	            break;
	        }
	        // Screens that already exist are reused rather than rebuilt.
	        switch(screen)
	        {
	        case SCREEN_MENU:
	            if(screenId == SCREEN_MINI_GAME)
	            {
	            }
	            if(mainMenu == null)
	                mainMenu = new MenuScreen(this);
	            else
	                mainMenu.setState(MenuScreen.STATE_MAIN_MENU);
	            break;

	        case SCREEN_MINI_GAME:
	            if(overlay == null)
	                if(miniGame == 0)
	                    overlay = new WhackAMoleScreen(this);
	                else
	                if(miniGame == 1)
	                    overlay = new SoldierGuessScreen(this);
	                else
	                if(miniGame == 2 || miniGame == 3 || miniGame == 4)
	                {
	                }
	            break;

	        case SCREEN_STORY:
	            if(storyScene == null)
	                storyScene = new StoryScene(this);
	            break;

	        case SCREEN_MAP:
	            if(mapScreen == null)
	                mapScreen = new MapScreen(this);
	            break;

	        case SCREEN_CREATION:
	            if(creationDialog == null)
	                creationDialog = new DialogScene(this);
	            break;

	        case SCREEN_DIALOG:
	            if(dialogScreen == null)
	                dialogScreen = new DialogScreen(this);
	            break;

	        // The exit screen ends the run loop, which then destroys the MIDlet.
	        case SCREEN_EXIT:
	            running = false;
	            break;
	        }
	        previousScreen = screenId;
	        screenId = screen;
	        // Marks the request handled so run does not start another transition until a screen
	        // asks for one.
	        nextScreen = SCREEN_KEEP;
	    }

	    /**
	     * Every bit of flag must be set. For example, with keyState 0x1400 (UP and FIRE), flag
	     * FLAG_FIRE returns true, and when consume is true it leaves keyState at 0x400.
	     */
	    public boolean checkKeyFlag(int flag, boolean consume)
	    {
	        if((keyState & flag) == flag)
	        {
	            if(consume)
	                keyState &= ~flag;
	            return true;
	        } else
	        {
	            return false;
	        }
	    }

	    /**
	     * Explicit key codes are checked before game actions, so a digit key always gives its
	     * digit flag even where the device also maps it to a direction.
	     */
	    private int keyCodeToFlag(int keyCode)
	    {
	        int keyFlag = 0;
	        boolean mapped = true;
	        switch(keyCode)
	        {
	        case Canvas.KEY_POUND:
	            keyFlag = FLAG_POUND;
	            break;

	        case Canvas.KEY_STAR:
	            keyFlag = FLAG_STAR;
	            break;

	        case KEY_SOFT_1:
	            keyFlag = FLAG_SOFT_1;
	            break;

	        case KEY_SOFT_2:
	            keyFlag = FLAG_SOFT_2;
	            break;

	        case KEY_SOFT_3:
	            keyFlag = FLAG_SOFT_3;
	            break;

	        case Canvas.KEY_NUM0:
	            keyFlag = FLAG_DIGIT_0;
	            break;

	        case Canvas.KEY_NUM1:
	            keyFlag = FLAG_DIGIT_1;
	            break;

	        case Canvas.KEY_NUM2:
	            keyFlag = FLAG_DIGIT_2;
	            break;

	        case Canvas.KEY_NUM3:
	            keyFlag = FLAG_DIGIT_3;
	            break;

	        case Canvas.KEY_NUM4:
	            keyFlag = FLAG_DIGIT_4;
	            break;

	        case Canvas.KEY_NUM5:
	            keyFlag = FLAG_DIGIT_5;
	            break;

	        case Canvas.KEY_NUM6:
	            keyFlag = FLAG_DIGIT_6;
	            break;

	        case Canvas.KEY_NUM7:
	            keyFlag = FLAG_DIGIT_7;
	            break;

	        case Canvas.KEY_NUM8:
	            keyFlag = FLAG_DIGIT_8;
	            break;

	        case Canvas.KEY_NUM9:
	            keyFlag = FLAG_DIGIT_9;
	            break;

	        default:
	            mapped = false;
	            break;
	        }
	        if(!mapped)
	            switch(getGameAction(keyCode))
	            {
	            // Unmapped keys return 0, which leaves keyState unchanged.
	            case UP:
	                keyFlag = FLAG_UP;
	                break;

	            case LEFT:
	                keyFlag = FLAG_LEFT;
	                break;

	            case FIRE:
	                keyFlag = FLAG_FIRE;
	                break;

	            case RIGHT:
	                keyFlag = FLAG_RIGHT;
	                break;

	            case DOWN:
	                keyFlag = FLAG_DOWN;
	                break;
	            }
	        return keyFlag;
	    }


	    public void hideNotify()
	    {
	        // Both flags are set: midlet.paused makes run idle, while paused makes it show the
	        // pause screen once the canvas is visible again.
	        midlet.paused = true;
	        paused = true;
	        // Input is cleared so keys held when the canvas was hidden do not stay set.
	        resetInput();
	        audio.stopAll();
	        if(screenId == SCREEN_MINI_GAME)
	            overlay.setActive(true);
	    }

	        public void keyPressed(int keyCode)
	        {
	            int keyFlag = keyCodeToFlag(keyCode);
	            // A repeat of the same key within the same frame is ignored, while a different key
	            // is always accepted. For example, a press at frame 10 whose flag equals
	            // lastKeyCode, with lastKeyTime 10, is dropped, while the same press at frame 11
	            // is recorded.
	            if(frameCounter - lastKeyTime >= 1L || keyFlag != lastKeyCode)
	            {
	                keyState |= keyFlag;
	                lastKeyCode = keyFlag;
	                lastKeyTime = frameCounter;
	            }
	        }
	    public void keyReleased(int keyCode)
	    {
	        int keyFlag = keyCodeToFlag(keyCode);
	        // Only this key's bits are cleared, so other held keys stay set.
	        keyState &= ~keyFlag;
	    }

	    public MainCanvas(nurturanceMID mid)
	    {
	        miniGame = 0;
	        running = true;
	        paused = false;
	        spareFlag = false;
	        spareText = "";
	        leftSoftLabel = "";
	        rightSoftLabel = "";
	        setFullScreenMode(true);
	        midlet = mid;
	        // The screen size is fixed here rather than read from the canvas, and the back buffer
	        // is made at that size.
	        GameConfig.screenWidth = 176;
	        GameConfig.screenHeight = 208;
	        backBuffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
	        graphics = backBuffer.getGraphics();
	        try
	        {
	            dialogFrameImage = Image.createImage("/res/dialogFrame.png");
	            backgroundImage = Image.createImage("/res/backGround.png");
	            menuFrameImage = Image.createImage("/res/menuFrame.png");
	        }
	        catch(Exception _ex) { }
	        // Save data is loaded before setScreen builds the menu; screenId is still 0 here, so
	        // setScreen has nothing to tear down.
	        gameData = new SaveData(this);
	        gameData.load();
	        audio = new AudioManager(this);
	        setScreen(SCREEN_MENU);
	        graphics.setFont(GameConfig.font);
	    }

	// Each entry in the string table holds two little-endian ints: start and end offsets of the UTF-8 text.
	public String readString(int i)
	    {
	        // Returns null for a negative index or when decoding fails.
	        String s = null;
	        if(i >= 0)
	        {
	            StringBuffer stringbuffer = new StringBuffer();
	            // Each entry is 8 bytes, so entry 2 starts at byte 16: bytes 16 to 19 give the
	            // start and bytes 20 to 23 the end.
	            int j = 0 + 4 * 2 * i;
	            s = null;
	            int k = 0;
	            int l = 0;
	            try
	            {
	                for(int i1 = 0; i1 < 4; i1++)
	                    k |= (stringTable[j++] & 0xff) << i1 * 8;

	                for(int j1 = 0; j1 < 4; j1++)
	                    l |= (stringTable[j++] & 0xff) << j1 * 8;

	                // The end offset is inclusive, so start 100 and end 105 decode the six bytes
	                // 100 to 105.
	                s = new String(stringTable, k, (l - k) + 1, "UTF-8");
	                s = Effects.replaceFirst(s, "%char%", gameData.playerName);
	            }
	            catch(Exception exception)
	            {
	                exception.printStackTrace();
	                s = null;
	            }
	        }
	        return s;
	    }


	    public void paint(Graphics g)
	    {
	        // paint only copies the back buffer; all drawing happens there in the game thread.
	        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	        g.setColor(0xffffff);
	    }
	    public void drawBackground()
	    {
	    	graphics.drawImage(backgroundImage, 0, 0, 0);
	    }
	    /**
	     * Only type 0, the bar wipe, draws anything, though transitionStep still changes for any
	     * type. The display is split into 8 columns of width/8 pixels, which is 22 on a 176-pixel
	     * screen.
	     */
	    public void drawTransition(byte type)
	    {
	    	int barWidth = 0;
	    	int bar = 0;
	    	int barCount = 8;
	    	int width = GameConfig.screenWidth;

	    	graphics.setColor(0);

	    	if (transitionPhase == PHASE_OUT) {
	    		switch (type) {
	    		case 0:
	    			int count = barCount;

	    			for (bar = 0; bar < count; ++bar) {
	    				// In the out phase each bar grows 2 pixels per step from its column's left
	    				// edge, with bar k starting k steps late. At step 5, for example, bar 0 is
	    				// 10 wide, bar 3 is 4, and bars 5 to 7 are 0.
	    				barWidth = (transitionStep - bar) * 2;
	    				if (barWidth < 0)
	    					barWidth = 0;
	    				if (barWidth > width / count) {
	    					barWidth = width / count;
	    					// The extra 2 pixels cover the gap left when the width is not a
	    					// multiple of the bar count; at 176 wide it never applies.
	    					if (count * barWidth < width)
	    						barWidth += 2;
	    				}

	    				graphics.fillRect(bar * width / count, 0, barWidth, GameConfig.screenHeight);
	    			}

	    			// With 176 pixels and 8 bars, the out phase ends once (step - 8) * 16 > 176.
	    			// That first holds at step 20, when bar 7 is already full width; the step is
	    			// then set to 11 and the in phase begins.
	    			if ((transitionStep - count) * 2 * count > width) {
	    				transitionStep = width / (2 * count);
	    				transitionPhase = 2;
	    				// The loading text is drawn on the covered screen unless the game is
	    				// exiting.
	    				if (pendingScreen != SCREEN_EXIT) {
	    					graphics.setColor(0xffffff);
	    					graphics.drawString("正在加载......",
	    							GameConfig.screenWidth / 2,
	    							GameConfig.screenHeight / 2, 17);
	    				}
	    			}
	    		}
	    		transitionStep++;
	    	} else if (transitionPhase == PHASE_IN) {
	    		switch (type) {
	    		case 0:
	    			int count = barCount;

	    			for (bar = 0; bar < count; ++bar) {
	    				// In the in phase the bars sit at their columns' right edges and shrink as
	    				// the step falls, with bar k staying wide k steps longer.
	    				barWidth = (transitionStep + bar) * 2;
	    				if (barWidth < 0)
	    					barWidth = 0;
	    				if (barWidth > width / count) {
	    					barWidth = width / count;
	    					if (count * barWidth < width)
	    						barWidth += 2;
	    				}

	    				graphics.fillRect((bar + 1) * width / count - barWidth, 0,
	    						barWidth, GameConfig.screenHeight);
	    			}

	    			// The phase ends once step + 8 < 0, first at step -9, by which point every bar
	    			// has width 0.
	    			if (transitionStep + count < 0) {
	    				transitionStep = 0;
	    				transitionPhase = 0;
	    			}
	    		}
	    		transitionStep--;
	    	}
	    }

	   
	    public void drawDialogFrame()
	    {
	        // The frame sits on the bottom edge.
	        graphics.drawImage(dialogFrameImage, 0, GameConfig.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
	    }

	    public void drawMenuFrame(int x, int y, int anchor)
	    {
	        graphics.drawImage(menuFrameImage, x, y, anchor);
	    }

	    public void drawPaused()
	    {
	        graphics.setColor(0);
	        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	        graphics.setColor(0xffffff);
	        graphics.drawString("暂停", GameConfig.screenWidth >> 1, 48, Graphics.TOP | Graphics.HCENTER);
	        graphics.drawString("按确定键继续", GameConfig.screenWidth >> 1, 128, Graphics.TOP | Graphics.HCENTER);
	        // The labels are cleared so none are drawn over the pause screen.
	        setSoftLabels("", "");
	    }

	    public void resetInput()
	    {
	        keyState = 0;
	        lastKeyCode = 0;
	        lastKeyTime = 0L;
	    }
	    public void run()
	    {
	        long frameStart = System.currentTimeMillis();
	        while(running) 
	        {
	            // While the MIDlet is paused the loop skips all work, frame counting included.
	            if(midlet.paused)
	                continue;
	            if(paused)
	            {
	                drawPaused();
	                repaint();
	                // checkKeyFlag is used directly because drawPaused has cleared the labels, so
	                // consumeKeyFlag would reject FLAG_SOFT_1.
	                if(checkKeyFlag(FLAG_SOFT_1, true) || checkKeyFlag(FLAG_FIRE, true))
	                    paused = false;
	                try
	                {
	                    Thread.sleep(50L);
	                }
	                catch(Exception _ex)
	                {
	                    _ex.printStackTrace();
	                }
	                frameCounter++;
	                continue;
	            }
	            frameCounter++;
	            // The screen is swapped on the first frame of the in phase, while the bars still
	            // cover the display. Setting pendingScreen to SCREEN_KEEP marks the swap as done.
	            if(transitionPhase == PHASE_IN && pendingScreen != SCREEN_KEEP)
	            {
	                setScreen(pendingScreen);
	                pendingScreen = SCREEN_KEEP;
	            } else
	            if(transitionPhase == PHASE_NONE && nextScreen != SCREEN_KEEP)
	            {
	                // A requested change is picked up only when no transition is running:
	                // nextScreen is captured in pendingScreen and the out phase starts.
	                pendingScreen = nextScreen;
	                transitionPhase = PHASE_OUT;
	            }
	            try
	            {
	                if(screenId == SCREEN_MENU)
	                {
	                    // The menu is not updated while a change to the menu is pending.
	                    if(mainMenu != null && pendingScreen != SCREEN_MENU)
	                        nextScreen = mainMenu.update();
	                } else
	                if(screenId == SCREEN_STORY)
	                {
	                    if(storyScene != null)
	                        nextScreen = storyScene.update();
	                } else
	                if(screenId == SCREEN_MAP)
	                {
	                    if(mapScreen != null)
	                        nextScreen = mapScreen.update();
	                } else
	                if(screenId == SCREEN_MINI_GAME)
	                {
	                    if(overlay != null)
	                        nextScreen = overlay.nextState();
	                } else
	                if(screenId == SCREEN_DIALOG)
	                {
	                    if(dialogScreen != null)
	                        nextScreen = dialogScreen.update();
	                } else
	                if(screenId == SCREEN_CREATION)
	                {
	                    if(creationDialog != null)
	                        nextScreen = creationDialog.tick();
	                }
	            }
	            catch(Exception _ex)
	            {
	                _ex.printStackTrace();
	            }
	            // The transition is drawn after the screen update, so the bars cover the new
	            // frame. Soft-key labels are cleared while it runs.
	            if(transitionPhase > 0)
	            {
	                setSoftLabels("", "");
	                drawTransition(PHASE_NONE);
	            }
	            drawSoftLabels();
	            repaint();
	            serviceRepaints();
	            long now = System.currentTimeMillis();
	            try
	            {
	                // Each frame waits out the rest of 50 ms from frameStart. A frame that took 30
	                // ms sleeps 20 ms, and one that took 50 ms or more only yields.
	                if(now - frameStart < 50L)
	                    Thread.sleep(50L - (now - frameStart));
	                else
	                    Thread.yield();
	            }
	            catch(Exception exception)
	            {
	                exception.printStackTrace();
	            }
	            frameStart = System.currentTimeMillis();
	        }

	        midlet.quit();
	        gameThread = null;
	    }

	    public void showNotify()
	    {
	        // Only the MIDlet flag is cleared; the canvas's own paused flag stays set, so the
	        // pause screen shows until fire or the left soft key is pressed.
	        midlet.paused = false;
	    }

	    public void startThread()
	    {
	        gameThread = new Thread(this);
	        gameThread.start();
	    }

	    public void stopThread()
	    {
	        // Only drops the reference; the loop itself ends when running becomes false.
	        gameThread = null;
	    }

	}
