/*
 * Checks that the values the game writes with saveRecords come back after Phone.restart: sound,
 * upgrades, campaign progress, the bought death mode, gold and best scores, whether set by keys or
 * assigned directly. Tests that write the store end by quitting, deleting the "save" store and
 * starting again, so the next test begins with no save.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * The save: what a restart of the MIDlet on the same record stores brings back.
 */
public class SaveTest {

	@Test
	public void soundUpgradesCampaignAndScoresComeBackAfterARestart() throws Exception {
		GameCanvas canvas = Phone.mainMenu();
		// Opens settings, the third main-menu entry; RIGHT then FIRE switches the sound, which
		// comes back as soundState 1 with sound off.
		Phone.press(Phone.RIGHT, 2);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(GameCanvas.STATE_SETTINGS));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);

		Phone.campaign();
		// With 4 points and range at level 0, the keys spend one point on range, which comes back
		// as range 1 and 3 points.
		GameCanvas.upgradePoints = 4;
		GameCanvas.rangeLevel = 0;
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.LEFT_SOFT);
		// Forcing levelIndex ends the stage, and campaign level 101 comes back as the continue
		// level.
		GameCanvas.levelIndex = 4;
		assertTrue(Phone.waitFor(GameCanvas.STATE_STAGE));

		canvas = Phone.deathMode(1);
		// Zeroed best scores let 321 become the death-mode best when the run ends in STATE_UPLOAD.
		canvas.bestScores = new int[5];
		GameCanvas.score = 321;
		GameCanvas.escapedCount = 20;
		assertTrue(Phone.waitFor(GameCanvas.STATE_UPLOAD));

		canvas = Phone.restart();
		assertEquals(1, GameCanvas.soundState);
		assertFalse(GameCanvas.soundEnabled);
		assertEquals(1, GameCanvas.rangeLevel);
		assertEquals(3, GameCanvas.upgradePoints);
		assertEquals(101, canvas.continueLevel);
		assertEquals(321, canvas.bestScores[0]);

		// The ranking screen opens with the best score.
		Phone.mainMenu();
		Phone.press(Phone.RIGHT, 3);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(GameCanvas.STATE_RANKING));
		assertEquals(321, RankScreen2.score);
		Phone.quit();
		// Deletes the save so later tests begin from a new store.
		Phone.deleteStore("save");
		Phone.start();
	}

	@Test
	public void boughtDeathModeIsKeptAndContinueResumesTheSavedLevel() throws Exception {
		Phone.mainMenu();
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(GameCanvas.STATE_MODE_MENU));
		main.gameCanvas.resetModeMenu();
		// Continue is shut before the purchase.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.frames(2);
		assertEquals(GameCanvas.STATE_MODE_MENU, GameCanvas.state);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// The sms stub refuses every charge unless accepting is set, so the purchase goes through
		// only here; it is reset at once so later purchases are refused again.
		Connection.accepting = true;
		Phone.press(Phone.LEFT_SOFT);
		Phone.frames(3);
		Connection.accepting = false;
		assertTrue(GameCanvas.levelsUnlocked);

		Phone.campaign();
		// Two forced stage ends take the campaign from level 100 to 102.
		for (int level = 100; level < 102; level++) {
			GameCanvas.levelIndex = 4;
			assertTrue(Phone.waitFor(GameCanvas.STATE_STAGE));
			Phone.press(Phone.RIGHT_SOFT);
		}
		// Taking 240 off here and adding it back below checks that, after restart, Continue
		// restores the gold held now.
		int gold = GameCanvas.gold - 240;

		GameCanvas canvas = Phone.restart();
		assertTrue(GameCanvas.levelsUnlocked);
		Phone.mainMenu();
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(GameCanvas.STATE_MODE_MENU));
		canvas.resetModeMenu();
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(GameCanvas.STATE_PLAY));
		assertEquals(102, GameCanvas.currentLevel);
		assertEquals(1, GameCanvas.gameMode);
		assertEquals(gold + 240, GameCanvas.gold);
		Phone.quit();
		Phone.deleteStore("save");
		Phone.start();
	}

	@Test
	public void newStoreStartsWithNothingUnlocked() throws Exception {
		// Saving first makes sure a store exists before it is deleted.
		Phone.start().saveRecords();
		Phone.quit();
		Phone.deleteStore("save");
		GameCanvas canvas = Phone.start();
		// A start with no store gives the defaults: nothing unlocked, sound state 0, continue at
		// level 100, all five best scores 0.
		assertFalse(GameCanvas.nightmareUnlocked || GameCanvas.hellUnlocked || GameCanvas.levelsUnlocked);
		assertEquals(0, GameCanvas.soundState);
		assertEquals(100, canvas.continueLevel);
		assertArrayEquals(new int[5], canvas.bestScores);
	}

	@Test
	public void everySavedValueIsReadBack() throws Exception {
		GameCanvas canvas = Phone.start();
		// Listed in the same order as the read array below, so one array comparison checks all
		// sixteen values.
		int[] values = { 1, 0, 1, 0, 1, 1, 2, 3, 4, 5, 6, 700, 8, 103, 3, 900 };
		GameCanvas.nightmareUnlocked = true;
		GameCanvas.hellUnlocked = false;
		GameCanvas.levelsUnlocked = true;
		GameCanvas.storyOneUnlocked = false;
		GameCanvas.storyTwoUnlocked = true;
		GameCanvas.soundState = 1;
		GameCanvas.speedLevel = 2;
		GameCanvas.damageLevel = 3;
		GameCanvas.rangeLevel = 4;
		GameCanvas.moneyLevel = 5;
		GameCanvas.upgradePoints = 6;
		GameCanvas.gold = 700;
		GameCanvas.escapedCount = 8;
		canvas.continueLevel = 103;
		canvas.continueDifficulty = 3;
		canvas.continueGold = 900;
		canvas.bestScores = new int[] { 50, 40, 30, 20, 10 };
		canvas.saveRecords();

		canvas = Phone.restart();
		int[] read = { GameCanvas.nightmareUnlocked ? 1 : 0, GameCanvas.hellUnlocked ? 1 : 0,
				GameCanvas.levelsUnlocked ? 1 : 0, GameCanvas.storyOneUnlocked ? 1 : 0,
				GameCanvas.storyTwoUnlocked ? 1 : 0, GameCanvas.soundState, GameCanvas.speedLevel,
				GameCanvas.damageLevel, GameCanvas.rangeLevel, GameCanvas.moneyLevel, GameCanvas.upgradePoints,
				GameCanvas.gold, GameCanvas.escapedCount, canvas.continueLevel, canvas.continueDifficulty,
				canvas.continueGold };
		assertArrayEquals(values, read);
		assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, canvas.bestScores);
		Phone.quit();
		Phone.deleteStore("save");
		Phone.start();
	}
}
