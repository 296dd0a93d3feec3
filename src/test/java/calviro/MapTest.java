/*
 * Checks the world map through GameDriver: walking to the farm, the ruins' message, the map menu's
 * sound, save and return to the main menu, the town's report page, and two rounds of the bar's
 * soldier guess.
 */
package calviro;

import static org.junit.Assert.*;

import org.junit.Test;

/** The world map, its menu, and the town, ruins and bar. */
public class MapTest extends GameSession {
    @Test
    public void walksTheRouteToTheFarmAndEntersIt() {
        d.newGame("Tom", true);
        d.toMap(0, 0);
        MapScreen map = d.game.mapScreen;
        GameDriver.waitFor("track 1 plays", () -> d.game.audio.isPlaying(AudioManager.TRACK_MAP));
        // UP from the starting place wraps the cursor to the farm, place 3.
        d.press(GameDriver.UP);
        assertEquals(3, map.cityIndex);
        d.press(GameDriver.FIRE);
        assertEquals(MapScreen.STATE_MOVING, map.state);
        // The walk follows the very route array that MapScreen exposes.
        assertSame(MapScreen.routeCityToFarm, GameDriver.field(map, "path"));
        GameDriver.waitFor("arrival", () -> map.state == MapScreen.STATE_MAP);
        assertEquals(3, d.game.gameData.currentCity);
        assertEquals(MapScreen.cityPositions[3][0], map.playerX);
        assertEquals(MapScreen.cityPositions[3][1], map.playerY);
        d.press(GameDriver.FIRE);
        d.waitScreen(3);
        // The farm opens dialog type 4.
        assertEquals(4, d.game.gameData.dialogType);
    }

    @Test
    public void ruinsShowTheirMessageUntilConfirmed() {
        d.newGame("Tom", true);
        d.toMap(0, 0);
        d.enter(2);
        assertEquals("这里只剩下了废墟", d.game.mapScreen.message);
        // While the message shows, DOWN leaves the cursor on the ruins.
        d.press(GameDriver.DOWN);
        assertEquals("input waits for the message", 2, d.game.mapScreen.cityIndex);
        d.press(GameDriver.FIRE);
        assertNull(d.game.mapScreen.message);
        assertEquals(7, d.game.screenId);
    }

    @Test
    public void menuTogglesSoundSavesAndGoesBackToTheMainMenuWhereContinueReturns() {
        d.newGame("Tom", true);
        d.toMap(0, 0);
        d.enter(1);
        d.toPrompt();
        // Choosing the prompt's second answer goes back to the map.
        d.press(GameDriver.DOWN);
        d.press(GameDriver.FIRE);
        d.waitScreen(7);
        MapScreen map = d.game.mapScreen;
        // The right soft key opens the map menu.
        d.press(GameDriver.SOFT_RIGHT);
        assertEquals(MapScreen.STATE_MENU, map.state);
        // The second menu item turns sound off, and the next FIRE on it turns sound back on.
        d.press(GameDriver.DOWN);
        d.press(GameDriver.FIRE);
        assertFalse(d.game.gameData.soundEnabled);
        GameDriver.waitFor("track 1 stops", () -> !d.game.audio.isPlaying(AudioManager.TRACK_MAP));
        d.press(GameDriver.FIRE);
        assertTrue(d.game.gameData.soundEnabled);
        GameDriver.waitFor("track 1 plays again", () -> d.game.audio.isPlaying(AudioManager.TRACK_MAP));
        // The third item saves, which a fresh SaveData then reads back from the store.
        d.press(GameDriver.DOWN);
        d.press(GameDriver.FIRE);
        assertEquals("记录已保存!", map.message);
        assertTrue(new SaveData(d.game).hasSavedGame);
        // FIRE dismisses the save message, and the fourth item returns to the main menu.
        d.press(GameDriver.FIRE);
        d.press(GameDriver.DOWN);
        d.press(GameDriver.FIRE);
        d.waitScreen(2);
        GameDriver.waitFor("the main menu", () -> d.game.mainMenu.state == MenuScreen.STATE_MAIN_MENU);
        assertEquals("the cursor waits on 继续游戏", 1, d.game.mainMenu.menuIndex);
        d.press(GameDriver.FIRE);
        d.waitScreen(7);
        // Continuing restores the position of place 1, where the game was saved.
        assertEquals(MapScreen.cityPositions[1][0], d.game.mapScreen.playerX);
        assertEquals(MapScreen.cityPositions[1][1], d.game.mapScreen.playerY);
    }

    @Test
    public void townSecondVisitShowsTheReportPageAndLeaves() {
        d.newGame("Tom", true);
        d.toMap(0, 0);
        d.enter(0);
        d.toPrompt();
        // A second visit to the town opens dialog type 5.
        assertEquals(5, d.game.gameData.dialogType);
        d.press(GameDriver.FIRE);
        assertEquals("返回", d.game.rightSoftLabel);
        d.press(GameDriver.SOFT_RIGHT);
        assertEquals("确定", d.game.leftSoftLabel);
        d.press(GameDriver.DOWN);
        d.press(GameDriver.FIRE);
        d.waitScreen(7);
    }

    @Test
    public void barSoldierGameRightGuessAddsFiftyWrongGuessTen() {
        d.newGame("Tom", true);
        d.toMap(0, 0);
        // Round 0 guesses the exact soldier count and round 1 guesses one too many.
        for (int round = 0; round < 2; round++) {
            d.enter(1);
            d.toPrompt();
            assertEquals(round == 0 ? 2 : 6, d.game.gameData.dialogType);
            d.press(GameDriver.FIRE);
            d.waitScreen(4);
            ScreenState soldiers = d.game.overlay;
            assertTrue(soldiers instanceof SoldierGuessScreen);
            GameDriver.waitFor("track 2 plays", () -> d.game.audio.isPlaying(AudioManager.TRACK_MINI_GAME));
            d.press(GameDriver.FIRE);
            GameDriver.waitFor("the guess", () -> (Byte) GameDriver.field(soldiers, "state") == SoldierGuessScreen.STATE_COUNT);
            // soldierCount is read by reflection because the screen shows it only as drawn
            // soldiers.
            int inside = (Integer) GameDriver.field(soldiers, "soldierCount");
            for (int i = 0; i < inside + round; i++)
                d.press(GameDriver.RIGHT);
            d.press(GameDriver.FIRE);
            GameDriver.waitFor("the result", () -> (Byte) GameDriver.field(soldiers, "state") == SoldierGuessScreen.STATE_RESULT);
            // A right guess adds 50 and a wrong one adds 10, giving totals of 50 and then 60.
            assertEquals(round == 0 ? 50 : 60, d.game.gameData.healthScore);
            d.press(GameDriver.FIRE);
            d.waitScreen(7);
        }
    }
}
