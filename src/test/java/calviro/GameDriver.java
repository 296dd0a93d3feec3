/*
 * Drives the game under MicroEmulator's headless host: the constructor starts the MIDlet, and
 * every later step sends real key events to MainCanvas and polls its fields until the expected
 * screen or state shows. waitFor is the shared polling step, and its 40-second limit turns a hang
 * into a failed assertion. press holds a key until the game has consumed it. newGame, toMap, enter
 * and toPrompt chain these into the routes a player walks, each one starting where the one before
 * it ended.
 */
package calviro;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host and plays it with key codes, as a player would.
 */
class GameDriver {
    /**
     * These are Canvas game actions, which press turns into device key codes.
     */
    static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT;
    /**
     * These are raw negative key codes, which press sends unchanged.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    nurturanceMID midlet;
    MainCanvas game;

    /** Starts a new MIDlet, with an empty in-memory RMS, and waits for its run loop. */
    GameDriver() {
        // An in-memory RMS gives each driver an empty store, so saves never carry from one test to
        // the next.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "calviro.nurturanceMID"});
        waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof nurturanceMID);
        midlet = (nurturanceMID) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
        // Also waits for mainMenu, so callers can read it right away.
        waitFor("the run loop starts", () -> game.gameThread != null && game.mainMenu != null);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (!condition.getAsBoolean()) {
            // Fails the test with the awaited condition named once 40 s have passed.
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so the lambdas and helpers that sleep need not declare it.
            throw new RuntimeException(e);
        }
    }

    /** A private field's value, where the screen shows it only as pixels. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared on the owner's own class, not inherited
            // ones.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses a digit or soft key code, or one of Canvas's game actions, and holds it until the game has read it. */
    void press(int key) {
        // Digit characters ('0' is 48 and up) and negative soft codes are already key codes;
        // smaller positive values such as FIRE are game actions and are mapped through getKeyCode.
        int code = key >= '0' || key < 0 ? key : game.getKeyCode(key);
        int before = game.keyState;
        game.keyPressed(code);
        // The flags this press newly set; if it set none, flag is 0 and the wait below is skipped.
        int flag = game.keyState & ~before;
        long end = System.currentTimeMillis() + 2000;
        // The game clears a flag once it has read the key, so this waits up to 2 s for that.
        while (flag != 0 && (game.keyState & flag) != 0 && System.currentTimeMillis() < end)
            sleep(10);
        // These pauses keep the press and the release apart from neighbouring presses.
        sleep(60);
        game.keyReleased(code);
        sleep(60);
    }

    /** Confirms until the screen is left, pressing only while no change of screen is under way. */
    void fireWhile(int screen) {
        while (true) {
            // Settled means the same idle values that waitScreen checks, so FIRE is never spent
            // during a change of screen.
            waitFor("a settled screen", () -> game.screenId != screen || game.transitionPhase == 0 && game.nextScreen == 1);
            if (game.screenId != screen)
                return;
            press(FIRE);
        }
    }

    void waitScreen(int screen) {
        waitFor("screen " + screen, () -> game.screenId == screen && game.transitionPhase == 0 && game.nextScreen == 1);
    }

    /** Through the three logos and the press-confirm screen to the main menu. */
    void toMainMenu() {
        // The states come in this order, and each needs its own confirm.
        byte[] logos = {MenuScreen.STATE_MONTERNET_LOGO, MenuScreen.STATE_SPLASH, MenuScreen.STATE_MET_LOGO, MenuScreen.STATE_PRESS_START};
        for (byte logo : logos) {
            // Pressing only once the state is showing keeps a press from being spent on the state
            // before it.
            waitFor("screen state " + logo, () -> game.mainMenu.state == logo);
            press(FIRE);
        }
        waitFor("the main menu", () -> game.mainMenu.state == MenuScreen.STATE_MAIN_MENU && game.transitionPhase == 0);
    }

    /** Moves the main menu's cursor down to an item and confirms it. */
    void pick(int item) {
        // Moves down only, so an item above the cursor is reached by wrapping from the last item
        // to the first, as MenuTest checks.
        while (game.mainMenu.menuIndex != item)
            press(DOWN);
        press(FIRE);
    }

    /** 开始游戏, then the name box, closed with its OK or Cancel command. */
    TextEditScreen newGame(String typed, boolean ok) {
        toMainMenu();
        pick(0);
        // The name box is a separate Displayable, so it is found through Display rather than the
        // canvas.
        waitFor("the name box", () -> Display.getDisplay(midlet).getCurrent() instanceof TextEditScreen);
        TextEditScreen box = (TextEditScreen) Display.getDisplay(midlet).getCurrent();
        box.setString(typed);
        // The command is sent directly to the box's listener, with no key press.
        box.commandAction(ok ? box.okCommand : box.cancelCommand, box);
        // The canvas is back and the game is paused while the MIDlet is not, and the FIRE below
        // clears that pause.
        waitFor("the pause screen", () -> Display.getDisplay(midlet).getCurrent() == game && !midlet.paused && game.paused);
        press(FIRE);
        return box;
    }

    /** The creation dialog with two choices, until the story starts. */
    void create(int firstChoice, int secondChoice) {
        waitScreen(8);
        // Runs until the dialog is gone or reaches scene 2; in state 2 the choice is moved down
        // the given number of times before each confirm.
        while (game.creationDialog != null && (Integer) field(game.creationDialog, "sceneIndex") < 2) {
            int scene = (Integer) field(game.creationDialog, "sceneIndex");
            if ((Byte) field(game.creationDialog, "state") == 2) {
                for (int i = 0; i < (scene == 0 ? firstChoice : secondChoice); i++)
                    press(DOWN);
            }
            press(FIRE);
        }
        // Confirms any remaining lines until the dialog screen is left.
        fireWhile(8);
        waitScreen(6);
    }

    /** The creation dialog with two choices, then the story skipped: town dialog 1, then the map. */
    void toMap(int firstChoice, int secondChoice) {
        create(firstChoice, secondChoice);
        // One FIRE on screen 6 skips the story.
        press(FIRE);
        waitScreen(3);
        assertTrue(game.gameData.dialogType == 1);
        fireWhile(3);
        waitScreen(7);
    }

    /** On the map: chooses a place, walks there and enters it. */
    void enter(int place) {
        MapScreen map = game.mapScreen;
        // Moves the cursor down only, wrapping as needed to reach the place.
        while (map.cityIndex != place)
            press(DOWN);
        // The first FIRE starts a walk only when the player is elsewhere; the last one enters the
        // place.
        if (game.gameData.currentCity != place) {
            press(FIRE);
            waitFor("arrival", () -> game.gameData.currentCity == place && map.state == MapScreen.STATE_MAP);
        }
        press(FIRE);
    }

    /** In a town dialog: through its lines to the prompt. */
    void toPrompt() {
        waitScreen(3);
        // A left soft label of "确定" marks the prompt.
        while (!"确定".equals(game.leftSoftLabel))
            press(FIRE);
    }

    /** Ends the run loop and waits until MicroEmulator has the MIDlet destroyed. */
    void quit() {
        // Stopping the run loop is what leads to the MIDlet's destruction, which is awaited here.
        game.running = false;
        waitFor("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
