/*
 * Gives each test a freshly started game in d and, after the test, quits that game if its MIDlet
 * is still current.
 */
package calviro;

import org.junit.After;
import org.microemu.MIDletBridge;

/** Each test plays a game of its own, ended when the test is done. */
public abstract class GameSession {
    GameDriver d = new GameDriver();

    @After
    public void quit() {
        if (MIDletBridge.getCurrentMIDlet() == d.midlet)
            d.quit();
    }
}
