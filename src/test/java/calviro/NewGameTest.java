/*
 * Checks the new-game path through GameDriver: a typed name or a cancelled name box, the points
 * given by each pair of creation choices, and whether the story is watched or skipped.
 */
package calviro;

import static org.junit.Assert.*;

import org.junit.Test;

/** 开始游戏: the name box, the pause it leaves, the creation dialog and the story, watched or skipped. */
public class NewGameTest extends GameSession {
    @Test
    public void namedHeroChoicesAddPointsAndTheWatchedStoryOpensTheMap() {
        d.newGame("Tom", true);
        assertEquals("Tom", d.game.gameData.playerName);
        assertFalse("FIRE resumed the game", d.game.paused);
        d.waitScreen(8);
        GameDriver.waitFor("track 0 plays again", () -> d.game.audio.isPlaying(AudioManager.TRACK_MENU));
        // Choices 0 and 1 give 100 music, 200 sport and 100 game points.
        d.create(0, 1); // 是, then 运动
        assertEquals(100, d.game.gameData.musicPoints);
        assertEquals(200, d.game.gameData.sportPoints);
        assertEquals(100, d.game.gameData.gamePoints);
        d.waitScreen(7);
        assertEquals(0, d.game.gameData.currentCity);
        assertTrue("the town's first visit is still to come", d.game.gameData.firstCityVisit);
    }

    @Test
    public void cancelKeepsTheNameAndTheSkippedStoryPlaysTownDialogOneThenTheMap() {
        TextEditScreen box = d.newGame("Bob", false);
        // Cancel keeps the default name and also writes it back into the box.
        assertEquals("格利夫", d.game.gameData.playerName);
        assertEquals("格利夫", box.getString());
        // Choices 1 and 2 give no music or sport points, and the game points stay at 100.
        d.toMap(1, 2);
        assertEquals(0, d.game.gameData.musicPoints);
        assertEquals(0, d.game.gameData.sportPoints);
        assertEquals(100, d.game.gameData.gamePoints);
        // Town dialog 1 has already played, so the town's first visit is used up.
        assertFalse(d.game.gameData.firstCityVisit);
    }
}
