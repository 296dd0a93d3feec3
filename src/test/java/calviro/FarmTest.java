/*
 * Plays the farm's demon round end to end through GameDriver, once hitting every demon it sees and
 * once hitting none, and checks what the round adds to the education score.
 */
package calviro;

import static org.junit.Assert.*;

import org.junit.Test;

/** The farm's demon game. */
public class FarmTest extends GameSession {
    /** Plays a round from the farm's prompt, hitting each demon shown on the screen if asked; returns to the map. */
    void playRound(boolean hit) {
        d.newGame("Tom", true);
        d.toMap(0, 0);
        d.enter(3);
        d.toPrompt();
        d.press(GameDriver.FIRE);
        d.waitScreen(4);
        assertTrue(d.game.overlay instanceof WhackAMoleScreen);
        GameDriver.waitFor("track 2 plays", () -> d.game.audio.isPlaying(AudioManager.TRACK_MINI_GAME));
        d.press(GameDriver.FIRE);
        int[] pixel = new int[1];
        // A new game starts with an education score of 0, so the first non-zero score marks the
        // round's result.
        while (d.game.gameData.educationScore == 0) {
            for (int field = 0; hit && field < 9; field++) {
                d.game.backBuffer.getRGB(pixel, 0, 1, SoldierGuessScreen.gridPositions[field][0], SoldierGuessScreen.gridPositions[field][1], 1, 1);
                // A pure red pixel at a field's centre in the back buffer is taken as a demon
                // shown there, and that field's digit key is pressed.
                if ((pixel[0] & 0xffffff) == 0xff0000)
                    d.press('1' + field);
            }
            // Polls the screen every 20 ms until the round ends.
            GameDriver.sleep(20);
        }
        d.press(GameDriver.FIRE);
        d.waitScreen(7);
    }

    @Test
    public void demonsHitWithTheirKeysWinFiftyOnTheReport() {
        playRound(true);
        assertEquals(50, d.game.gameData.educationScore);
        // After the win, the town is entered again to reach its report page.
        d.enter(0);
        d.toPrompt();
        d.press(GameDriver.FIRE);
        assertEquals("返回", d.game.rightSoftLabel);
    }

    @Test
    public void fewerThanHalfHitWinsTen() {
        // No key is pressed, so every demon that appears counts as a miss.
        playRound(false);
        assertEquals(10, d.game.gameData.educationScore);
    }
}
