/*
 * Checks the start of the game and the main menu through GameDriver: the logo sequence, the
 * cursor's wrapping, help scrolling, the about, settings and exit pages, and which menu track
 * plays.
 */
package calviro;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start, the main menu and its help, about, settings and exit pages, and the menu's music. */
public class MenuTest extends GameSession {
    @Test
    public void startShowsLogosThenPressConfirmThenMenuWithLeavesAndMusic() {
        d.toMainMenu();
        assertEquals(2, d.game.screenId);
        assertEquals("a new player's cursor is on 开始游戏", 0, d.game.mainMenu.menuIndex);
        GameDriver.waitFor("leaves fall", () -> !((java.util.Vector) GameDriver.field(d.game.mainMenu, "leaves")).isEmpty());
        GameDriver.waitFor("track 0 plays", () -> d.game.audio.isPlaying(AudioManager.TRACK_MENU));
    }

    @Test
    public void menuCursorWrapsBothWays() {
        d.toMainMenu();
        d.press(GameDriver.UP);
        // UP from the first item wraps to item 5, the last of six.
        assertEquals(5, d.game.mainMenu.menuIndex);
        d.press(GameDriver.DOWN);
        assertEquals(0, d.game.mainMenu.menuIndex);
        // The digit 8 moves the cursor down, like DOWN.
        d.press('8');
        assertEquals(1, d.game.mainMenu.menuIndex);
    }

    @Test
    public void helpScrollsStopsAtBothEndsAndConfirmGoesBack() {
        d.toMainMenu();
        d.pick(2);
        GameDriver.waitFor("help", () -> d.game.mainMenu.state == MenuScreen.STATE_HELP);
        d.press(GameDriver.UP);
        // Help scrolling stops at 0 and at 17.
        assertEquals(0, d.game.mainMenu.helpScroll);
        for (int i = 0; i < 20; i++)
            d.press(GameDriver.DOWN);
        assertEquals(17, d.game.mainMenu.helpScroll);
        // The digit 2 scrolls up, like UP.
        d.press('2');
        assertEquals(16, d.game.mainMenu.helpScroll);
        d.press(GameDriver.FIRE);
        GameDriver.waitFor("the menu", () -> d.game.mainMenu.state == MenuScreen.STATE_MAIN_MENU);
        // Going back leaves the cursor on the page's own item.
        assertEquals(2, d.game.mainMenu.menuIndex);
    }

    @Test
    public void aboutConfirmGoesBack() {
        d.toMainMenu();
        d.pick(3);
        GameDriver.waitFor("about", () -> d.game.mainMenu.state == MenuScreen.STATE_ABOUT);
        // The left soft key also leaves the about page.
        d.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the menu", () -> d.game.mainMenu.state == MenuScreen.STATE_MAIN_MENU);
        assertEquals(3, d.game.mainMenu.menuIndex);
    }

    @Test
    public void settingsDirectionKeyTurnsSoundOffAndOn() {
        d.toMainMenu();
        d.pick(4);
        GameDriver.waitFor("settings", () -> d.game.mainMenu.state == MenuScreen.STATE_SETTINGS);
        GameDriver.waitFor("track 0 plays", () -> d.game.audio.isPlaying(AudioManager.TRACK_MENU));
        // LEFT and the digit 6 both flip the sound setting, whichever way it stands.
        d.press(GameDriver.LEFT);
        assertFalse(d.game.gameData.soundEnabled);
        GameDriver.waitFor("track 0 stops", () -> !d.game.audio.isPlaying(AudioManager.TRACK_MENU));
        d.press('6');
        assertTrue(d.game.gameData.soundEnabled);
        GameDriver.waitFor("track 0 plays again", () -> d.game.audio.isPlaying(AudioManager.TRACK_MENU));
        d.press(GameDriver.FIRE);
        GameDriver.waitFor("the menu", () -> d.game.mainMenu.state == MenuScreen.STATE_MAIN_MENU);
        assertEquals(4, d.game.mainMenu.menuIndex);
    }

    @Test
    public void exitEndsTheMidletWithNoTrackPlaying() {
        d.toMainMenu();
        GameDriver.waitFor("track 0 plays", () -> d.game.audio.isPlaying(AudioManager.TRACK_MENU));
        d.pick(5);
        // The exit item ends the run loop and stops the menu track.
        GameDriver.waitFor("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != d.midlet);
        assertFalse(d.game.running);
        assertFalse(d.game.audio.isPlaying(AudioManager.TRACK_MENU));
    }
}
