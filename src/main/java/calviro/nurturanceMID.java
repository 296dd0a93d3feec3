package calviro;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class nurturanceMID extends MIDlet {
	MainCanvas game;
	boolean firstStart;
	// Volatile: the run loop polls it while another thread calls pauseApp and showNotify.
	volatile boolean paused = false;
	
	public nurturanceMID()
	{
		firstStart = true;
		game = new MainCanvas(this);
		
	}
    
	protected void destroyApp(boolean unconditional)
	{
		game.stopThread();
	}
	
	/**
	 * Audio is stopped before destroyApp and notifyDestroyed so no track is left playing.
	 */
	public void quit()
    {
        if (game != null
            && game.audio != null
        ) {
            game.audio.stopAll();
        }

        destroyApp(true);
        notifyDestroyed();
    }
    
	protected void pauseApp() 
	{
		game.hideNotify();
	}

	
	protected void startApp() 
	{
		// set the current screen to the game canvas
        Display.getDisplay(this).setCurrent(game);
        paused = false;
                
        // The thread is started only on the first startApp. Later calls, after a pause, resume
        // through showNotify.
        if (firstStart)
        {
            game.startThread();
            firstStart = false;
        }
        else
        {
            game.showNotify();
        }
	}
}
