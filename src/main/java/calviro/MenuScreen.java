/*
 * Runs the game's front end: a chain of timed logo and splash screens, a press-start screen, and a
 * main menu with help, about and settings pages. The canvas calls update once per frame. update
 * applies any pending state through setState, loads that state's image on its first frame, then
 * paintScreen draws and passes control to handleInput. handleInput reports STATE_IDLE or
 * STATE_DONE, and update turns STATE_DONE into the next state or a MainCanvas screen code. The
 * state bytes, firstFrame, frameTimer and menuIndex are shared by all these methods, and
 * prepareState reads nextState, so callers must set nextState first.
 */
package calviro;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {
	public static final byte STATE_NONE = 0;
    public static final byte STATE_IDLE = 1;
    public static final byte STATE_MONTERNET_LOGO = 2;
    public static final byte STATE_SPLASH = 3;
    public static final byte STATE_MET_LOGO = 4;
    public static final byte STATE_MAIN_MENU = 5;
    public static final byte STATE_ABOUT = 6;
    public static final byte STATE_PRESS_START = 7;
    public static final byte STATE_HELP = 8;
    public static final byte STATE_SETTINGS = 9;
	public static final byte STATE_DONE = 100;
	
	 /**
	  * state is the screen being shown. nextState holds a pending change, and STATE_IDLE there
	  * means none. previousState lets the main menu tell whether it was reached from one of its
	  * own sub-pages.
	  */
	 public byte previousState;
	 public byte state;
	 public byte nextState;

	 int tickCount;
	 /**
	  * Frames left on a timed screen. loadStateImages sets it, and handleInput counts it down once
	  * per handled frame.
	  */
	 int frameTimer;
	 
	 MainCanvas game;
	 Image background;
	 private Vector leaves; 
	 
	 /**
	  * The order matters, because update picks the action by index: 0 new game, 1 continue, 2
	  * help, 3 about, 4 settings, 5 exit.
	  */
	 public static final String[] menuItems = { "开始游戏", "继续游戏", "游戏帮助", "关于游戏", "游戏设置", "退出游戏" };
	 int menuIndex;
	 
	 private Image leafImage;
	 Random random;
	 
	 public boolean stateChanged;
	 
	/* movement: 做垂直的移动 */
	 int titleY;
    /**
     * During the menu intro the frames first slide up 16 pixels per frame until titleY reaches 24.
     * scrollStep then spreads them apart 2 pixels per frame until it equals 28, the final row
     * spacing.
     */
    int scrollStep;
    int spareByte;
    Vector itemList;
    
   	 /**
   	  * Colour used to clear the whole screen before the background image is drawn. prepareState
   	  * resets it to 0xC3C7EB, and the main menu keeps that value because loadStateImages sets no
   	  * colour for it.
   	  */
   	 int backgroundColor;
   	 
   	 /**
   	  * setState raises this and loadStateImages clears it, so each state loads its image and soft
   	  * labels once per entry rather than every frame.
   	  */
   	 private boolean firstFrame;

/*---------------------------help页使用到的变量----------------------------*/
    private static final String[] helpLines = {"《剧情摘要》", "欢迎来到妖蛮之吻", "在这个世界里你可以体验","到恢复城市的乐趣", "我们的女神也", "非常欢迎你哦", "在游戏里好好表现吧", "你的能力会得到", "神界的认可", "当你返回城镇的", "时候可以看到","另外你可以在农场", "帮忙除去恶魔", "在酒吧你又可以", "玩一些好玩的游戏", "祝您玩得开心","","《按键信息》", "方向键和2468:", "控制光标的移动", "确定键和数字键5:", "确定和选择功能", "右软键:", "返回或者取消", "调出菜单"};
    /**
     * Index of the first of the eight visible help lines. With 25 lines the down key stops at 17,
     * so the last drawn index is 17 + 7 = 24.
     */
    int helpScroll;
    
	/**
	 * state and nextState both start at the first logo so that the first update still calls
	 * setState and raises firstFrame. If the leaf image fails to load, the trace is printed and
	 * leafImage stays null.
	 */
	public MenuScreen(MainCanvas g) {
		nextState = STATE_MONTERNET_LOGO;
	    state = STATE_MONTERNET_LOGO;
		
		game = g;
		random = new Random();
		leaves = new Vector(30);
		try {
        	leafImage = Image.createImage("/res/leaf.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Makes value the current state and marks the request consumed by setting nextState to
	 * STATE_IDLE. Input is reset so a key pressed on the old screen is not read again by the new
	 * one. Entering the main menu restarts its intro by placing the frames at the bottom edge with
	 * no spread.
	 */
	public void setState(byte value)
    {
		 firstFrame = true;
         previousState = state;
         state = value;
         nextState = STATE_IDLE;
         stateChanged = true;
         game.resetInput();
         switch(state)
		   {
	        case MenuScreen.STATE_MAIN_MENU:
		   {
	        	titleY = GameConfig.screenHeight;
	        	scrollStep = 0;
	               break;
		   }
		   }
    }
	
	/**
	 * Drops the image reference and asks the VM to collect, so the next screen's image is not
	 * loaded while the old one is still held.
	 */
	public void clearBackground(){
		background = null;
		System.gc();
	}
	
	 /**
	  * Returns STATE_DONE when the current screen is finished, otherwise STATE_IDLE. update
	  * decides where STATE_DONE leads.
	  */
	 private byte handleInput()
	    {
	        if (game.paused)
	        {
	            // resume the game
	            if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true)
	                || game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true))
	            {
	                game.paused = false;
	            }

	            return STATE_IDLE;
	        }
	        
	        // handles in-game text popups
	        if (state == STATE_MAIN_MENU && game.textPending)
	        {
	        	// While a popup is pending, every key is swallowed. Soft key 1 dismisses the popup
	        	// and also reports STATE_DONE, which update treats as choosing the highlighted
	        	// item. Soft key 2 only dismisses it.
	        	if (game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true))
	            {
	                game.textPending = false;
	                game.setSoftLabels("", "");
	                return STATE_DONE;
	            }
	        	else if(game.checkKeyFlag(MainCanvas.FLAG_SOFT_2, true))
	        	{
	        		game.textPending = false;
	                game.setSoftLabels("", "");
	        	}
	            // intercept user input while text is on-screen
	            return STATE_IDLE;
	        }
	        
	    	byte ret = STATE_IDLE;
	        
	        switch(state)
	        {
	        case STATE_MET_LOGO:
	        case STATE_SPLASH:
	        case STATE_MONTERNET_LOGO:
	        	{
	        		// Timed screens end by themselves once the counter runs out, or earlier on
	        		// fire or 5. With frameTimer at 35 the counter reaches 0 on the 35th handled
	        		// frame, and STATE_DONE comes on the 36th.
	        		if(frameTimer > 0)
	        		{
	        			--frameTimer;
	        			if (game.checkKeyFlag(MainCanvas.FLAG_FIRE, true) || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true))
	        	        {
	        				return STATE_DONE;
	        	        }
	        		}
	        		else
	        			ret = STATE_DONE;
	        		break;
	        	}
	        case STATE_MAIN_MENU:
	        	{
	        		if(game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) 
		        			|| game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
		        			|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true))
		            {
		                ret = STATE_DONE;
		            }
	                else if(game.checkKeyFlag(MainCanvas.FLAG_UP, true)
	                		|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_2, true))
	                {
	                    // Up and down wrap around, so up from item 0 goes to item 5 and down from
	                    // item 5 goes to 0.
	                    if(menuIndex > 0)
	                        menuIndex--;
	                    else
	                        menuIndex = menuItems.length - 1;
	                }
	        		else if(game.checkKeyFlag(MainCanvas.FLAG_DOWN, true)
	        				|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_8, true))
	                {
	                    if(menuIndex < menuItems.length - 1)
	                        menuIndex++;
	                    else
	                        menuIndex = 0;
	                }
	        		break;
	        	}
	        case STATE_PRESS_START:
	        	{
	        		// A confirm press is accepted even before the timer runs out, although the
	        		// prompt text appears only once it has.
	        		if(frameTimer > 0)
	        			--frameTimer;
	        		if (game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) 
            			|| game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
            			|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true))
                {
                    ret = STATE_DONE;
                }
	        		break;
	        	}
	        case STATE_ABOUT:
	        	{
	        		if(game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) 
	        			|| game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
	        			|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true))
	            {
	                ret = STATE_DONE;
	            }
	        		break;
	        	}
	        case STATE_HELP:
	        	{
	                if(game.checkKeyFlag(MainCanvas.FLAG_UP, true)
	                		|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_2, true))
	                {
	                    if(helpScroll > 0)
	                    	helpScroll --;
	                }
	        		else if(game.checkKeyFlag(MainCanvas.FLAG_DOWN, true)
	        				|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_8, true))
	                {
	                    // Scrolls only while a full page of eight lines still fits below the new
	                    // top line.
	                    if(helpScroll + 8 < helpLines.length)
	                    	helpScroll ++;
	                }
	            	else if(game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) 
		        			|| game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
		        			|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true))
		            {
		                ret = STATE_DONE;
		            }  
	            	
	        		break;
	        	}
	        case STATE_SETTINGS:
	        	{
	        		 // Sound is the only setting, so any direction key flips it. Turning it on
	        		 // starts the menu track, and turning it off stops all audio.
	        		 if (game.checkKeyFlag(MainCanvas.FLAG_LEFT, true) || game.checkKeyFlag(MainCanvas.FLAG_UP, true) || 
	        			 game.checkKeyFlag(MainCanvas.FLAG_RIGHT, true) || game.checkKeyFlag(MainCanvas.FLAG_DOWN, true) ||
	        			 game.checkKeyFlag(MainCanvas.FLAG_DIGIT_2, true) || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_4, true) ||
	        			 game.checkKeyFlag(MainCanvas.FLAG_DIGIT_6, true) || game.checkKeyFlag(MainCanvas.FLAG_DIGIT_8, true))
	                {
	                	game.gameData.soundEnabled = !(game.gameData.soundEnabled);
	                	if(game.gameData.soundEnabled)
	                	{
	                		game.audio.playTrack(AudioManager.TRACK_MENU);
	                	}
	                	else
	                	{
	                		game.audio.stopAll();
	                	}
	                            
	                }
	        		 else if(game.checkKeyFlag(MainCanvas.FLAG_SOFT_1, true) 
			        			|| game.checkKeyFlag(MainCanvas.FLAG_FIRE, true)
			        			|| game.checkKeyFlag(MainCanvas.FLAG_DIGIT_5, true))
			            {
			                ret = STATE_DONE;
			            }
	        		break;
	        	}
	        }
	        
	        return ret;
	    }
	 
	 /**
	  * Sets the image, fill colour and timer for a state. Help, about and settings have no case
	  * here and only clear firstFrame. A failed load is ignored and leaves background as it was,
	  * which is null after clearBackground.
	  */
	 private void loadStateImages(byte state)
	    {
		 switch(state)
		 {
		 case STATE_MET_LOGO:
			 {
				 backgroundColor = 0x00FFFFFF;
	             frameTimer = 35;
	            	 try{
	                 background = Image.createImage("/res/logoMET.png");
	            	 }catch(IOException e){}
				 break;
			 }
		 case STATE_SPLASH:
			 {
				 backgroundColor = 0x00FFFFFF;
	             frameTimer = 40;
	             try{
					background = Image.createImage("/res/splogo.png");
	             }catch(IOException e){}
				 break;
			 }
		 case STATE_MONTERNET_LOGO:
			 {
				 backgroundColor = 0x00FFFFFF;
	             frameTimer = 35;
	             try{
	            	  background = Image.createImage("/res/monternet.png");
	             }catch(IOException e){}
					break;
			 }
		 case STATE_MAIN_MENU:
			 {
				 try{
	              background = Image.createImage("/res/start.png");
	                 }catch(IOException e){}
					break;
				 
			 }
		 case STATE_PRESS_START:
	            backgroundColor = 0xffffff;
	            frameTimer = 35;
	            try{
	            	background = Image.createImage("/res/start.png");
	            }catch (IOException e) {}
	            break;
		 }
			firstFrame = false;

	}
	
	/**
	 * Called just before leaving a screen. Audio keeps playing only when the target in nextState
	 * is a menu page, so callers assign nextState first. A newMenuItem of -1 leaves the cursor
	 * where it is.
	 */
	public void prepareState(boolean releaseBackground, int newMenuItem)
    {
        // stop any music on the way
        if(nextState != STATE_ABOUT 
        		&& nextState != STATE_HELP
        		&& nextState != STATE_SETTINGS
        		&& nextState != STATE_MAIN_MENU)
		{
			game.audio.stopAll();
		}

        if (releaseBackground)
            clearBackground();

        // reset menu item
        if (newMenuItem >= 0)
            menuIndex = newMenuItem;

        // Every screen that follows starts from this colour unless loadStateImages overrides it.
        backgroundColor = 0xC3C7EB;
    }
	/**
	 * Draws one frame for the current state and then returns handleInput's verdict. While paused
	 * nothing is drawn, and while a canvas transition runs nothing is read, so both cases give
	 * STATE_IDLE.
	 */
	private byte paintScreen()
    {
        if (game.paused)
            return STATE_IDLE;

        // clear the screen with the background color
        game.graphics.setColor(backgroundColor);
		game.graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // frame image (if any)
        if (background != null)
        {
        	// The image is centred on the screen, because a shift right by one halves each
        	// dimension.
        	game.graphics.drawImage(background, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, (Graphics.HCENTER | Graphics.VCENTER));
        }

        switch (state)
        {
	        // splash, logos, etc are handled by frame image only
	        case STATE_MAIN_MENU:
	        {
	        		// The main menu draws its image a second time, anchored top-left; in MIDP an
	        		// anchor of 0 means TOP and LEFT.
	        		game.graphics.drawImage(background, 0, 0, 0);
	        		// The intro has three phases. First the frames slide up to y 24. Then they fan
	        		// out with scrollStep taking 0, 2 and so on up to 26, which is 14 frames.
	        		// After that come fixed rows at 24 + i*28 with labels 4 pixels lower, the
	        		// selected one in the highlight colour. Input is already handled during the
	        		// intro.
	        		if(titleY > 24)
	        	{
	                for (int i=0; i<menuItems.length; ++i)
	            	{
	            		game.drawMenuFrame(GameConfig.screenWidth >> 1, titleY, Graphics.HCENTER | Graphics.TOP);
	            	}
	                titleY = Math.max(24, titleY - 16);
	        	}
	        	else if(scrollStep < 28)
	        	{
	            	for (int i=0; i<menuItems.length; ++i)
	            	{
	            		game.drawMenuFrame(GameConfig.screenWidth >> 1, titleY + i*scrollStep, Graphics.HCENTER | Graphics.TOP);
	            	}
	            	scrollStep += 2;
	        	}
	        	else
	        	{
	            	for (int i=0; i<menuItems.length; ++i)
	            	{
		                // menu box
	            		game.drawMenuFrame(GameConfig.screenWidth >> 1, 24 + i*28, Graphics.HCENTER | Graphics.TOP);
		            	// menu items
		            	if (i == menuIndex)
		            	{
		            		game.graphics.setColor(GameConfig.highlightColor);
		            	}
		            	else
		            	{
		            		game.graphics.setColor(0x381808);
		            	}
		            	game.graphics.drawString( menuItems[i], GameConfig.screenWidth >> 1, 28 + i*28, Graphics.HCENTER | Graphics.TOP);
	            	}
	        	}
	        	Runner leaf; 
	        	// Each live leaf is animated and drawn once per frame. Dead leaves are dropped
	        	// from the list.
	        	for (int k = 0; k < leaves.size(); k++) {
	        		leaf = (Runner)leaves.elementAt(k);
	        	        if (leaf.isAlive()) {
	        	        	leaf.animate();
	        	            leaf.draw(game.graphics);
	        	        } else {
	        	        	leaves.removeElement(leaf);
	        	        	// Removing an element shifts the later ones down, so the index steps
	        	        	// back to test the element that now fills this slot.
	        	        	k--;
	        	        }
	        	}
	        	break;
	        }
	        
	        case STATE_ABOUT:
	        {
	        	game.drawBackground();
	        	Effects.drawOutlinedString(game.graphics, 0xbecbfd, 0x0639f9, "关 于", GameConfig.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
	        	game.graphics.setColor(0xffff00);
	        	int about = 24;
	        	game.graphics.drawString("游戏攻略请访问 ", 5, about + 0 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	game.graphics.drawString("guide.example", 5, about + 1 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	game.graphics.drawString("客服联系人:张三", 5, about + 2 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	game.graphics.drawString("客服电话:000-00000000 ", 5, about + 3 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	game.graphics.drawString("邮箱:service", 5, about + 4 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	game.graphics.drawString("@mail.example", 5, about + 5 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	game.graphics.drawString("内容提供：", 5, about + 6 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	game.graphics.drawString("示例软件工作室", 5, about + 7 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	game.graphics.drawString("www.studio.example", 5, about + 8 * GameConfig.fontHeight, Graphics.LEFT | Graphics.TOP);
	        	break;
	        }
	        case STATE_PRESS_START:
	        {
	        	// The prompt appears only after the timer runs out, which gives the start screen a
	        	// pause before it invites input.
	        	if (frameTimer <= 0)
                {
                    // draw 'press start' text
                	Effects.drawOutlinedString(game.graphics, 0xbecbfd, 0x0639f9, "按确定键继续...", (GameConfig.screenWidth >> 1), GameConfig.screenHeight - 5, Graphics.HCENTER | Graphics.BOTTOM);
                }
	        	break;
	        }
	        
	        case STATE_HELP:
	    		{
	    			game.drawBackground();    		
	    			//写上面的标题
	    			Effects.drawOutlinedString(game.graphics, 0xbecbfd, 0x0639f9, "帮 助", GameConfig.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
	    			//绘制具体内容
	    			int x, y;
	    			x = GameConfig.screenWidth >> 1;
	    			y = 32;
	    			game.graphics.setColor(0xffff00);
	    			for (int i = 0; i < 8; i++)
	    			{
	    				game.graphics.drawString(helpLines[helpScroll + i], x, y + i * 20, Graphics.HCENTER | Graphics.TOP);
	    			} 			
	    			break;
	    		}
	        case STATE_SETTINGS:
	        {
	        	game.drawBackground();
            //写上面的标题
	        	Effects.drawOutlinedString(game.graphics, 0xbecbfd, 0x0639f9, "设 置", GameConfig.screenWidth >> 1, 5, Graphics.HCENTER | Graphics.TOP);
	        	game.graphics.setColor(0xffff00);
	        	game.graphics.drawString("声音设置:< " + (game.gameData.soundEnabled? "开" : "关") + " >", GameConfig.screenWidth >> 1,  80, Graphics.HCENTER | Graphics.BOTTOM);
        		break;
	        }
        }

        if (game.transitionPhase > 0)
            return STATE_IDLE;

        return handleInput();
    }
    /**
     * Returns STATE_IDLE while the menu keeps control, or a MainCanvas screen code when another
     * screen is requested. It runs a pending setState before the switch, so the new state is drawn
     * in the same call that enters it.
     */
    public byte update()
    {
    	// The menu track is kept running on every menu page while sound is on, and is restarted
    	// whenever it has stopped. The logo, splash and press-start screens are left silent.
    	if(game.gameData.soundEnabled && (state != STATE_MONTERNET_LOGO && state != STATE_SPLASH && state != STATE_MET_LOGO && state != STATE_PRESS_START))
        {
            if (!game.audio.isPlaying(AudioManager.TRACK_MENU))
            {
            	game.audio.playTrack(AudioManager.TRACK_MENU);
            }
        }
        
        if (nextState != STATE_IDLE)
    	{
            setState(nextState);
    	}

        switch(state)
        {
        case STATE_MONTERNET_LOGO:
        	{
	        	if (firstFrame) 
				{
					loadStateImages(state);
					game.setSoftLabels("", "");
				}
		    	nextState = paintScreen();
				if(nextState == STATE_DONE)
				{
					// The fixed sequence is operator logo, splash, the second logo, press-start,
					// then main menu.
					nextState = STATE_SPLASH;
				}
				break;
        	}
        case STATE_MET_LOGO:
        	{
	        	if (firstFrame) 
				{
					loadStateImages(state);
					game.setSoftLabels("", "");
				}
		    	nextState = paintScreen();
				if(nextState == STATE_DONE)
				{
					nextState = STATE_PRESS_START;
					prepareState(true, -1);
				}
				break;
        	}
        case STATE_SPLASH:
        	{
	        	if (firstFrame) 
				{
					loadStateImages(state);
					game.setSoftLabels("", "");
				}
		    	nextState = paintScreen();
				if(nextState == STATE_DONE)
				{
					// The first call sees nextState still at STATE_DONE and the second sees the
					// second logo. Both stop audio and release the splash image.
					prepareState(true, -1);
					nextState = STATE_MET_LOGO;
					prepareState(true, -1);
				}
				break;
        	}
        case STATE_MAIN_MENU:
        		// Spawns a leaf on roughly half of the frames. Negative odd values give -1, so they
        		// do not spawn one.
        		if ( random.nextInt()%2 == 0 ) {
                    leaves.addElement(new Runner(this,leafImage));
                }
        		if (firstFrame) 
				{
					loadStateImages(state);
					game.setSoftLabels("", "");
					// Returning from help, about or settings keeps the cursor that prepareState
					// restored. Any other entry places it on Continue when a saved game exists,
					// else on New Game.
					if(previousState != STATE_ABOUT && previousState != STATE_SETTINGS && previousState != STATE_HELP)
						menuIndex = game.gameData.hasSavedGame?  1 : 0;
					}
		    	
				nextState = paintScreen();
				if (nextState == STATE_DONE)
	            {
					// Items 0, 1 and 5 return a code to the caller and leave this screen's state
					// as it is. Item 1 does nothing unless hasSavedGame is set.
					nextState = STATE_IDLE;
					switch (menuIndex)
                    {
						case 0:
                    	game.gameData.reset();
                    	// The hero is named before the creation dialog.
                    	Display.getDisplay(game.midlet).setCurrent(new TextEditScreen(game, "输入姓名"));
						return MainCanvas.SCREEN_CREATION;
						
					case 1:
	                          // With no saved game, Continue does nothing and the menu stays.
	                          if (game.gameData.hasSavedGame)
	                              return MainCanvas.SCREEN_MAP;
	                          else
	                              return STATE_IDLE;
						  
					case 2:
						{
						nextState = STATE_HELP;	
						break;
						}
					case 3:
						{
						nextState = STATE_ABOUT;
						break;
						}               
                      
                       case 4:
                            nextState = STATE_SETTINGS;
                            break;
                      
                       case 5:
                    	nextState = STATE_IDLE;
						return MainCanvas.SCREEN_EXIT;
                    }
	            }
       break;
                    	
        case STATE_PRESS_START:
        {
        	if (firstFrame) 
			{
				loadStateImages(state);
				game.setSoftLabels("", "");
			}
	    	nextState = paintScreen();
			if(nextState == STATE_DONE)
			{
				nextState = STATE_MAIN_MENU;
				prepareState(true, -1);
				// Leaves the menu state queued and tells the canvas to switch to the menu screen.
				// setState for the menu runs on the next update.
				return MainCanvas.SCREEN_MENU;
			}
			break;
        }                     
        case STATE_ABOUT:
        	{
        		if (firstFrame)
				{
					loadStateImages(state);
					game.setSoftLabels("确认", "");
				}
        		nextState = paintScreen();
				if(nextState == STATE_DONE)
				{
					nextState = STATE_MAIN_MENU;
					// Returning with index 3 puts the cursor back on the About item. Help and
					// settings pass their own indices 2 and 4 in the same way.
					prepareState(true, 3);
				}
        		break;
        	}
        case STATE_HELP:
    		{
    			if (firstFrame)
				{
					loadStateImages(state);
					game.setSoftLabels("确认", "");
				}
    			nextState = paintScreen();
				if(nextState == STATE_DONE)
				{
					nextState = STATE_MAIN_MENU;
					prepareState(true, 2);
				}
    			break;
    		}
        case STATE_SETTINGS:
    		{
    			if (firstFrame)
				{
					loadStateImages(state);
					game.setSoftLabels("确认", "");
				}
    			nextState = paintScreen();
				if(nextState == STATE_DONE)
				{
					nextState = STATE_MAIN_MENU;
					prepareState(true, 4);
				}
    			break;
    		}            
      }
        return STATE_IDLE;
    }
}
