/*
 * Plays the shipped maps through key presses on the running game thread: starting each mode,
 * cursor and camera, building, upgrading and selling, waves, escapes, the stories between levels,
 * lost death mode and the upgrade, in-game and paused menus. Setting levelIndex to 4 or
 * escapedCount to 20 ends a level or a game without playing it out. Phone.waitFor, Phone.frames or
 * short sleeps wait for the game thread to act.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Play (state 2) on the shipped level data, through main and its GameCanvas. On map 100 the road
 * runs down column 2 and along row 4; (4, 2), (7, 2), (10, 2), (13, 2) and (7, 6) may be built
 * on, (8, 3) lies beside the road.
 */
public class PlayTest {

	@Test
	public void campaignAndDeathModeStartTheirMaps() throws Exception {
		GameCanvas canvas = Phone.campaign();
		// Campaign opens map 100, 16 columns wide, with 200 gold; death-mode row 3 opens map 102
		// with 240.
		assertEquals(100, GameCanvas.currentLevel);
		assertEquals(200, GameCanvas.gold);
		assertEquals(16, TileMap.mapColumns);

		canvas = Phone.deathMode(3);
		assertEquals(2, GameCanvas.gameMode);
		assertEquals(102, GameCanvas.currentLevel);
		assertEquals(240, GameCanvas.gold);
		assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
		assertNotNull(canvas.tileMap);
	}

	@Test
	public void arrowsMoveTheCursorAndTheCameraFollows() throws Exception {
		GameCanvas canvas = Phone.campaign();
		Phone.press(Phone.RIGHT, 20);
		// Twenty RIGHTs stop at column 15, the last; the camera stops at 16 × 30 − 240 = 240, the
		// map's width less the screen's.
		assertEquals(15, canvas.cursorColumn);
		Phone.frames(2);
		assertEquals(240, canvas.cameraX);
		Phone.press(Phone.LEFT, 15);
		Phone.press(Phone.UP, 3);
		// Back to column 0 and three rows up to row 5, so the cursor began on row 8.
		assertEquals(5, canvas.cursorRow);
		Phone.frames(2);
		assertEquals(0, canvas.cameraX);
		assertEquals(5, canvas.cameraY);
		// A held arrow goes on moving the cursor.
		canvas.keyPressed(Phone.DOWN);
		Phone.frames(8);
		canvas.keyReleased(Phone.DOWN);
		assertTrue(canvas.cursorRow > 7);
	}

	@Test
	public void buildsEachTowerAndIsRefusedOnTheRoadAndWithoutGold() throws Exception {
		GameCanvas canvas = Phone.campaign();
		GameCanvas.gold = 1000;
		Phone.cursorTo(4, 2);
		Phone.press(Phone.FIRE);
		// The focused side of the cross is outlined in cyan; FIRE on its centre closes it.
		int[] pixels = Phone.snapshot();
		int cyan = 0;
		for (int i = 0; i < pixels.length; i++) {
			cyan += pixels[i] == 0xFF00FFFF ? 1 : 0;
		}
		assertTrue(cyan > 0);
		Phone.press(Phone.FIRE);
		assertNull(canvas.pad);
		// The bottom line's font puts a sign in a digit's place.
		TextRenderer.drawText("G:-5+", Image.createImage(60, 15).getGraphics(), 0, 0);
		// Kinds 0 to 3 go on columns 4, 7, 10 and 13 of row 2 at these prices; kind 0 hits only
		// flyers, 1 only ground, and only 3 fires in bursts.
		int[] prices = { 60, 50, 80, 70 };
		for (int kind = 0; kind < 4; kind++) {
			int before = GameCanvas.gold;
			CharacterSprite tower = Phone.build(kind, 4 + 3 * kind, 2);
			assertNotNull(tower);
			assertEquals(before - prices[kind], GameCanvas.gold);
			assertEquals(kind != 1, tower.attackFlying);
			assertEquals(kind != 0, tower.attackGround);
			assertEquals(kind == 3, tower.burstMode);
			assertTrue(tower.isCasting());
		}
		// Neither the road at (8, 4) nor the tile beside it, (8, 3), opens the cross.
		Phone.cursorTo(8, 4);
		Phone.press(Phone.FIRE);
		assertNull(canvas.pad);
		Phone.cursorTo(8, 3);
		Phone.press(Phone.FIRE);
		assertNull(canvas.pad);

		// 10 gold is under the cheapest price, 50, so the build is refused.
		GameCanvas.gold = 10;
		assertNull(Phone.build(0, 7, 6));
		assertEquals(10, GameCanvas.gold);
	}

	@Test
	public void builtTowerUpgradesSellsAndShowsItsInformation() throws Exception {
		GameCanvas canvas = Phone.campaign();
		GameCanvas.gold = 1000;
		CharacterSprite tower = Phone.build(0, 4, 2);
		// No menu while it is being built.
		Phone.press(Phone.FIRE);
		assertNull(canvas.pad);
		// Thirty frames outlast the building phase, after which FIRE opens the cross.
		Phone.frames(30);
		assertFalse(tower.isCasting());

		int damage = tower.getDamage();
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.FIRE);
			Phone.press(Phone.UP);
			Phone.press(Phone.FIRE);
		}
		assertEquals(2, tower.skillLevel);
		// Gold ends 180 under the 1000 set before building, the building included.
		assertEquals(1000 - 60 * 3, GameCanvas.gold);
		assertTrue(tower.getDamage() > damage);

		Phone.press(Phone.FIRE);
		// The cross's right side opens the tower's information, and FIRE closes it.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_TOWER_INFO, GameCanvas.state);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);

		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertNull(canvas.towers[2][4]);
		// Selling from the left side returns 90, half the 180 spent on this tower.
		assertEquals(1000 - 180 + 90, GameCanvas.gold);
	}

	@Test
	public void enemiesComeAndTowersKillThemForGoldAndScore() throws Exception {
		GameCanvas canvas = Phone.campaign();
		Phone.build(1, 4, 2);
		Phone.build(3, 4, 6);
		int gold = GameCanvas.gold;
		// endTime 0 ends the countdown so that the first wave comes; the loop allows 400 × 50 ms =
		// 20 s for a kill.
		canvas.endTime = 0;
		for (int i = 0; i < 400 && GameCanvas.score == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue(GameCanvas.score > 0);
		assertTrue(GameCanvas.gold > gold);
	}

	@Test
	public void escapesCountAndTooManyLoseTheLevel() throws Exception {
		GameCanvas canvas = Phone.campaign();
		Enemy enemy = Phone.spawn(0);
		GameCanvas.escapedCount = 18;
		// Two tiles from the exit at the right end of row 13.
		enemy.direction = 5;
		enemy.setPosition(13 * 30, 13 * 30);
		// RIGHT_SOFT leaves the menu that spawn paused in, and the enemy must walk out within 6 s.
		Phone.press(Phone.RIGHT_SOFT);
		for (int i = 0; i < 300 && GameCanvas.escapedCount == 18; i++) {
			Thread.sleep(20);
		}
		assertEquals(19, GameCanvas.escapedCount);
		assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);

		// Twenty escapes lose; LEFT_SOFT on that result goes straight to the main menu.
		GameCanvas.escapedCount = 20;
		assertTrue(Phone.waitFor(GameCanvas.STATE_RESULT));
		assertEquals(GameCanvas.STATE_RESULT, GameCanvas.state);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
		assertNotNull(canvas.resultScreen);
	}

	@Test
	public void clearedLevelsGoThroughTheStoriesInOrderToTheWonResult() throws Exception {
		GameCanvas canvas = Phone.campaign();
		GameCanvas.difficulty = 1;
		int gold = GameCanvas.gold;
		for (int level = 100; level < 104; level++) {
			// levelIndex 4 ends each level and brings up its story; RIGHT_SOFT starts the next
			// level.
			GameCanvas.levelIndex = 4;
			assertTrue(Phone.waitFor(GameCanvas.STATE_STAGE));
			assertEquals(level, GameCanvas.currentLevel);
			// A story longer than its box, in the font the box measures with, scrolls, and stays
			// scrolled.
			Phone.press(Phone.DOWN);
			Phone.frames(2);
			// hasScrollbar, read by reflection, tells whether the DOWN could scroll, so the check
			// holds for any font.
			boolean overflows = ((Boolean) Phone.field(Phone.field(canvas.stageScreen, "dialog"), "hasScrollbar")).booleanValue();
			assertEquals(overflows ? 1 : 0, TextBox.scrollOffset);
			Phone.press(Phone.RIGHT_SOFT);
			assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
			assertEquals(level + 1, GameCanvas.currentLevel);
		}
		// Each level adds its starting gold.
		assertEquals(gold + 220 + 240 + 260 + 280, GameCanvas.gold);
		GameCanvas.levelIndex = 4;
		assertTrue(Phone.waitFor(GameCanvas.STATE_RESULT));
		Phone.press(Phone.LEFT_SOFT);
		// A won campaign offers the next difficulty before leaving.
		assertEquals(GameCanvas.STATE_RESULT, GameCanvas.state);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void lostDeathModeOpensTheUploadScreenWithTheBestScores() throws Exception {
		GameCanvas canvas = Phone.deathMode(1);
		canvas.bestScores = new int[] { 500, 100, 0, 0, 0 };
		// 300 goes in between 500 and 100, which moves down to the third place.
		GameCanvas.score = 300;
		GameCanvas.escapedCount = 20;
		assertTrue(Phone.waitFor(GameCanvas.STATE_UPLOAD));
		assertEquals(300, canvas.bestScores[1]);
		assertEquals(100, canvas.bestScores[2]);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void upgradeScreenSpendsPointsAndKeepsTheCountdown() throws Exception {
		GameCanvas canvas = Phone.campaign();
		GameCanvas.upgradePoints = 4;
		GameCanvas.speedLevel = 0;
		long remaining = canvas.endTime - System.currentTimeMillis();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_UPGRADE, GameCanvas.state);
		// RIGHT buys a speed level for one point; LEFT sells it back.
		Phone.press(Phone.RIGHT);
		assertEquals(1, GameCanvas.speedLevel);
		assertEquals(3, GameCanvas.upgradePoints);
		assertEquals(1, CharacterSprite.baseRate);
		Phone.press(Phone.LEFT);
		assertEquals(0, GameCanvas.speedLevel);
		assertEquals(4, GameCanvas.upgradePoints);
		// A second spent in the upgrade screen must not use up the countdown: endTime moves with
		// the pause.
		Thread.sleep(1000);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
		assertTrue(Math.abs(canvas.endTime - System.currentTimeMillis() - remaining) < 500);
	}

	@Test
	public void inGameMenuLeadsToShopHelpSoundAndTheMainMenu() throws Exception {
		Phone.campaign();
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
		// Five entries: UP from 0 wraps to 4, and two DOWNs come round to 1, the shop.
		Phone.press(Phone.UP);
		assertEquals(4, GameCanvas.menuIndex);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_SHOP, GameCanvas.state);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
		// Leaving the shop resets the selection to 0, so two DOWNs reach help.
		assertEquals(0, GameCanvas.menuIndex);

		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_HELP, GameCanvas.state);
		// Opened from here, help and settings have mode 1 and settingsMode 1, and RIGHT_SOFT
		// returns to this menu.
		assertEquals(1, GameCanvas.mode);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);

		// Help leaves the selection on 2, so one DOWN reaches settings and one more the main menu.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_SETTINGS, GameCanvas.state);
		assertEquals(1, GameCanvas.settingsMode);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);

		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void hiddenCanvasPausesIntoTheMenuAndResumingKeepsTheCountdown() throws Exception {
		GameCanvas canvas = Phone.campaign();
		long remaining = canvas.endTime - System.currentTimeMillis();
		// hideNotify pauses play into the in-game menu; FIRE on its first entry resumes with the
		// countdown kept.
		canvas.hideNotify();
		assertEquals(GameCanvas.STATE_GAME_MENU, GameCanvas.state);
		Thread.sleep(1000);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
		assertTrue(Math.abs(canvas.endTime - System.currentTimeMillis() - remaining) < 500);
	}
}
