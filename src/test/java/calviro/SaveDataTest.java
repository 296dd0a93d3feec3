/*
 * Writes every saved field through SaveData.save and reads them back with a new SaveData, then
 * checks that the main menu's 继续游戏 does nothing when there is no save.
 */
package calviro;

import static org.junit.Assert.*;

import org.junit.Test;

/** The save record's round trip through the RMS store, and the menu's 继续游戏 without a save. */
public class SaveDataTest extends GameSession {
    @Test
    public void saveThenNewSaveDataReadsTheSameValues() {
        SaveData data = d.game.gameData;
        data.soundEnabled = false;
        data.currentCity = 2;
        data.titleRank = 3;
        data.titleCategory = 1;
        // These values need more than two bytes or carry a sign, so they show whether the record
        // keeps full ints.
        data.educationScore = 70000;
        data.politicsScore = -5;
        data.healthScore = 1 << 24;
        data.firstCityVisit = false;
        data.firstBarVisit = true;
        data.firstRuinsVisit = false;
        data.firstFarmVisit = true;
        data.save();
        // A new SaveData reads the store afresh instead of reusing the object that was saved.
        SaveData read = new SaveData(d.game);
        assertFalse(read.soundEnabled);
        assertTrue("a saved game can be continued", read.hasSavedGame);
        assertEquals(2, read.currentCity);
        assertEquals(3, read.titleRank);
        assertEquals(1, read.titleCategory);
        assertEquals(70000, read.educationScore);
        assertEquals(-5, read.politicsScore);
        assertEquals(1 << 24, read.healthScore);
        assertFalse(read.firstCityVisit);
        assertTrue(read.firstBarVisit);
        assertFalse(read.firstRuinsVisit);
        assertTrue(read.firstFarmVisit);
    }

    @Test
    public void continueWithoutSaveDoesNothing() {
        d.toMainMenu();
        d.pick(1);
        // Nothing can be awaited here, so a fixed pause gives the game time to react.
        GameDriver.sleep(500);
        assertEquals(2, d.game.screenId);
        // nextScreen stays 1, so no change of screen was requested.
        assertEquals(1, d.game.nextScreen);
    }
}
