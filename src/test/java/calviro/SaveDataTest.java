package calviro;

import static org.junit.Assert.*;

import org.junit.Test;

/** The save record's round trip through the RMS store, and the menu's 继续游戏 without a save. */
public class SaveDataTest extends GameSession {
    @Test
    public void saveThenNewSaveDataReadsTheSameValues() {
        SaveData data = d.game.gameData;
        data.enabled = false;
        data.level = 2;
        data.scoreA = 3;
        data.caseCount = 1;
        data.scoreE = 70000;
        data.charCount = -5;
        data.scoreC = 1 << 24;
        data.firstCityVisit = false;
        data.firstBarVisit = true;
        data.flagLong = false;
        data.hasSave = true;
        data.save();
        SaveData read = new SaveData(d.game);
        assertFalse(read.enabled);
        assertTrue("a saved game can be continued", read.flagB);
        assertEquals(2, read.level);
        assertEquals(3, read.scoreA);
        assertEquals(1, read.caseCount);
        assertEquals(70000, read.scoreE);
        assertEquals(-5, read.charCount);
        assertEquals(1 << 24, read.scoreC);
        assertFalse(read.firstCityVisit);
        assertTrue(read.firstBarVisit);
        assertFalse(read.flagLong);
        assertTrue(read.hasSave);
    }

    @Test
    public void continueWithoutSaveDoesNothing() {
        d.toMainMenu();
        d.pick(1);
        GameDriver.sleep(500);
        assertEquals(2, d.game.screenId);
        assertEquals(1, d.game.nextScreen);
    }
}
