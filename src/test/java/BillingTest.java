/*
 * Drives each paid offer through key presses: the nightmare, hell and death-mode popups, the stage
 * story, the three shop items, the won-campaign offer and the score upload. Each test presses
 * first with Connection.accepting false and checks that the SMS went out but nothing changed. It
 * then sets accepting to true, presses the same key and checks what the offer gives.
 * lockEverythingAgain clears the flags after each test, and inside loops before each pass.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * Every offer ends in a paid SMS to the billing stand-in: refused, nothing is unlocked or given;
 * set to accept by the test, the same path unlocks what it names.
 */
public class BillingTest {

	/**
	 * Clears the SMS answer and all five unlock flags and saves them, since the record stores
	 * outlive restarts and a saved flag would skip the popups other tests expect.
	 */
	@After
	public void lockEverythingAgain() throws Exception {
		Connection.accepting = false;
		GameCanvas.nightmareUnlocked = false;
		GameCanvas.hellUnlocked = false;
		GameCanvas.levelsUnlocked = false;
		GameCanvas.storyOneUnlocked = false;
		GameCanvas.storyTwoUnlocked = false;
		Phone.start().saveRecords();
	}

	/** Presses the key and lets the screen's per-frame check send the SMS. */
	private static void pressAndCharge(int keyCode) throws Exception {
		Phone.press(keyCode);
		// frames waits for count + 1 paints, at most 3000 + 3 × 200 = 3600 ms, so the charge and
		// its answer are handled before any assert.
		Phone.frames(3);
	}

	@Test
	public void nightmareAndHellPopupsUnlockOnlyWhenCharged() throws Exception {
		for (int row = 2; row <= 3; row++) {
			// Starts each pass locked, since the row 2 pass ends with nightmare unlocked.
			lockEverythingAgain();
			Phone.modeMenu(0);
			Phone.press(Phone.FIRE);
			// The list opens on row 1, so row - 1 DOWNs reach row 2, nightmare, or row 3, hell.
			Phone.press(Phone.DOWN, row - 1);
			Phone.press(Phone.FIRE);
			pressAndCharge(Phone.LEFT_SOFT);
			assertEquals("TD01", Connection.lastText);
			assertTrue(Connection.lastAddress.endsWith("10660000"));
			// Refused, the code still went out, but nothing unlocks and the popup stays up for
			// another try.
			assertFalse(GameCanvas.nightmareUnlocked || GameCanvas.hellUnlocked);
			assertTrue(row == 2 ? MenuScreen.nightmarePopup : MenuScreen.hellPopup);

			Connection.accepting = true;
			pressAndCharge(Phone.LEFT_SOFT);
			assertTrue(row == 2 ? GameCanvas.nightmareUnlocked : GameCanvas.hellUnlocked);
			Phone.press(Phone.RIGHT_SOFT);
			Connection.accepting = false;
		}
	}

	@Test
	public void deathModePopupUnlocksOnlyWhenCharged() throws Exception {
		MenuScreen menu = Phone.modeMenu(1);
		Phone.press(Phone.FIRE);
		pressAndCharge(Phone.LEFT_SOFT);
		assertFalse(GameCanvas.levelsUnlocked);
		assertTrue(menu.popupVisible);

		Connection.accepting = true;
		pressAndCharge(Phone.LEFT_SOFT);
		assertTrue(GameCanvas.levelsUnlocked);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, menu.submenuIndex);
	}

	@Test
	public void stageStoryOpensTheNightmareLevelsOnlyWhenCharged() throws Exception {
		// Unlocked and saved so that DOWN then FIRE starts difficulty 2 instead of opening its
		// popup.
		GameCanvas.nightmareUnlocked = true;
		Phone.start().saveRecords();
		Phone.modeMenu(0);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(Phone.waitFor(GameCanvas.STATE_PLAY));
		assertEquals(2, GameCanvas.difficulty);
		// levelIndex 4 ends the level and brings up the stage screen.
		GameCanvas.levelIndex = 4;
		assertTrue(Phone.waitFor(GameCanvas.STATE_STAGE));
		pressAndCharge(Phone.RIGHT_SOFT);
		assertFalse(GameCanvas.storyOneUnlocked);
		assertEquals(GameCanvas.STATE_STAGE, GameCanvas.state);

		Connection.accepting = true;
		pressAndCharge(Phone.RIGHT_SOFT);
		assertTrue(GameCanvas.storyOneUnlocked);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(101, GameCanvas.currentLevel);
	}

	@Test
	public void shopItemsAreGivenOnlyWhenCharged() throws Exception {
		GameCanvas canvas = Phone.campaign();
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		ShopScreen shop = canvas.shopScreen;
		String[] codes = { "TD02", "TD03", "TD04" };
		for (int item = 0; item < 3; item++) {
			while (shop.selected != item) {
				Phone.press(Phone.DOWN);
			}
			// Each item starts from 25 escaped, no points and no gold, so its one effect shows
			// alone: item 0 brings escapedCount from 25 to 5, item 1 gives 4 upgrade points, item
			// 2 gives 400 gold.
			GameCanvas.escapedCount = 25;
			GameCanvas.upgradePoints = 0;
			GameCanvas.gold = 0;
			Phone.press(Phone.FIRE);
			pressAndCharge(Phone.RIGHT_SOFT);
			assertEquals(codes[item], Connection.lastText);
			assertFalse(shop.confirmed);
			assertTrue(shop.dialogOpen);
			assertEquals(25, GameCanvas.escapedCount);
			assertEquals(0, GameCanvas.upgradePoints + GameCanvas.gold);

			Connection.accepting = true;
			pressAndCharge(Phone.RIGHT_SOFT);
			Connection.accepting = false;
			assertEquals(new int[] { 5, 25, 25 }[item], GameCanvas.escapedCount);
			assertEquals(new int[] { 0, 4, 0 }[item], GameCanvas.upgradePoints);
			assertEquals(new int[] { 0, 0, 400 }[item], GameCanvas.gold);
			Phone.press(Phone.LEFT_SOFT);
			assertFalse(shop.dialogOpen);
		}
	}

	@Test
	public void wonCampaignOffersTheNextModeAndUnlocksItOnlyWhenCharged() throws Exception {
		String[] offers = new String[3];
		for (int difficulty = 1; difficulty <= 3; difficulty++) {
			GameCanvas canvas = Phone.campaign();
			// Difficulty d must unlock only the flag at index d - 1 of the array below: 1
			// nightmare, 2 hell, 3 the death-mode levels.
			GameCanvas.difficulty = difficulty;
			GameCanvas.currentLevel = 104;
			GameCanvas.levelIndex = 4;
			assertTrue(Phone.waitFor(GameCanvas.STATE_RESULT));
			// The first LEFT_SOFT on the won result opens the offer; the next one charges it.
			Phone.press(Phone.LEFT_SOFT);
			// The text the offer's box holds, which any font draws.
			offers[difficulty - 1] = (String) Phone.field(Phone.field(canvas.resultScreen, "dialog"), "text");
			pressAndCharge(Phone.LEFT_SOFT);
			assertFalse(GameCanvas.nightmareUnlocked || GameCanvas.hellUnlocked || GameCanvas.levelsUnlocked);

			Connection.accepting = true;
			pressAndCharge(Phone.LEFT_SOFT);
			Connection.accepting = false;
			boolean[] unlocked = { GameCanvas.nightmareUnlocked, GameCanvas.hellUnlocked, GameCanvas.levelsUnlocked };
			for (int i = 0; i < 3; i++) {
				assertEquals(i == difficulty - 1, unlocked[i]);
			}
			lockEverythingAgain();
		}
		// Each offer shows its own text.
		assertFalse(offers[0].equals(offers[1]));
		assertFalse(offers[1].equals(offers[2]));
	}

	@Test
	public void scoreUploadGoesOnToTheRankingOnlyWhenCharged() throws Exception {
		GameCanvas canvas = Phone.deathMode(1);
		// Twenty escapes lose death mode and bring up the upload screen.
		GameCanvas.escapedCount = 20;
		assertTrue(Phone.waitFor(GameCanvas.STATE_UPLOAD));
		Phone.press(Phone.LEFT_SOFT);
		pressAndCharge(Phone.LEFT_SOFT);
		assertFalse(canvas.uploadScreen.purchased);
		assertTrue(canvas.uploadScreen.dialogVisible);

		Connection.accepting = true;
		pressAndCharge(Phone.LEFT_SOFT);
		assertTrue(canvas.uploadScreen.purchased);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.STATE_UPLOAD_RANKING, GameCanvas.state);
		assertEquals(GameCanvas.STATE_UPLOAD, GameCanvas.previousScreen);
	}
}
