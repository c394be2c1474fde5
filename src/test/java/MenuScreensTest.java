/*
 * Checks the start, main menu, settings, help, about and mode menus by sending key codes to the
 * one shared GameCanvas and reading its static fields. Most tests begin at Phone.mainMenu, which
 * sets the state and selection directly. They use Phone.waitFor where a screen opens from the game
 * thread rather than at the key press.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start and the menu screens, driven with key codes through main and its GameCanvas.
 */
public class MenuScreensTest {

	/** Picks a main menu entry with RIGHT and runs it with FIRE. */
	private static void runEntry(int entry) throws Exception {
		// mainMenu puts the selection on entry 0, so entry RIGHTs pick that entry.
		Phone.mainMenu();
		Phone.press(Phone.RIGHT, entry);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void startShowsTheLogoThenTheMainMenu() throws Exception {
		Phone.start();
		// start sets firstState and logoMillis only when it launches the MIDlet, so they hold what
		// the run's first launch saw, whichever test made it.
		assertEquals(GameCanvas.STATE_LOGO, Phone.firstState);
		// The logo shows for 18 frames of 80 ms.
		assertTrue(Phone.logoMillis >= 1300);
	}

	@Test
	public void mainMenuEntriesOpenTheirScreens() throws Exception {
		// The state each entry opens: 12, the mode menu Phone.modeMenu waits for, for entries 0
		// and 1; entries 2, 4 and 5 open settings, help and about, the states 4, 5 and 6.
		int[] states = { 12, 12, 4, 8, 5, 6 };
		for (int entry = 0; entry < states.length; entry++) {
			// Set before each entry so that a reset shows as 0.
			GameCanvas.gold = 50;
			runEntry(entry);
			assertTrue("entry " + entry, Phone.waitFor(states[entry]));
			assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.previousScreen);
			if (entry < 2) {
				assertEquals(entry + 1, GameCanvas.gameMode);
				// Only the death mode entry resets the game.
				assertEquals(entry == 0 ? 50 : 0, GameCanvas.gold);
			}
		}
	}

	@Test
	public void mainMenuWrapsBothWays() throws Exception {
		Phone.mainMenu();
		Phone.press(Phone.LEFT);
		// Seven entries: LEFT from 0 wraps to 6, and seven RIGHTs come round to 0.
		assertEquals(6, MainMenuScreen.selectedOption);
		Phone.press(Phone.RIGHT);
		assertEquals(0, MainMenuScreen.selectedOption);
		Phone.press(Phone.RIGHT, 7);
		assertEquals(0, MainMenuScreen.selectedOption);
	}

	@Test
	public void fireWaitsItsDelayAndAMoveInItChangesTheEntry() throws Exception {
		// FIRE on help opens nothing at once; the RIGHT pressed during its delay moves to entry 5,
		// and about opens.
		runEntry(4);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
		Phone.press(Phone.RIGHT);
		assertTrue(Phone.waitFor(GameCanvas.STATE_ABOUT));
	}

	@Test
	public void quitEndsTheMidlet() throws Exception {
		main midlet = main.midlet;
		runEntry(6);
		// Polls up to 100 × 20 ms for the emulator to drop this MIDlet.
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(20);
		}
		assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
		assertEquals(null, main.gameCanvas.player);
		// The next test gets a new MIDlet.
		main.gameCanvas = null;
		Phone.start();
	}

	@Test
	public void settingsApplySoundOnFireAndSoftKeysChangeNothing() throws Exception {
		assertNotNull(Phone.start().player);
		runEntry(2);
		assertTrue(Phone.waitFor(GameCanvas.STATE_SETTINGS));
		// RIGHT then FIRE applies the second choice, sound off, and leaves.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
		assertEquals(1, GameCanvas.soundState);
		assertFalse(GameCanvas.soundEnabled);

		runEntry(2);
		assertTrue(Phone.waitFor(GameCanvas.STATE_SETTINGS));
		Phone.press(Phone.LEFT);
		// LEFT_SOFT leaves without applying the moved choice, so soundState stays 1.
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
		assertEquals(1, GameCanvas.soundState);

		runEntry(2);
		assertTrue(Phone.waitFor(GameCanvas.STATE_SETTINGS));
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		assertEquals(0, GameCanvas.soundState);
		assertTrue(GameCanvas.soundEnabled);
	}

	@Test
	public void helpScrollsAndReturnsOnFireAndSoftKeys() throws Exception {
		int[] leaveKeys = { Phone.FIRE, Phone.LEFT_SOFT, Phone.RIGHT_SOFT };
		for (int i = 0; i < leaveKeys.length; i++) {
			runEntry(4);
			assertTrue(Phone.waitFor(GameCanvas.STATE_HELP));
			// Each leave key must both return to the main menu and reset scrollOffset to 0, so
			// help next opens at the top.
			Phone.press(Phone.DOWN, 2);
			assertEquals(2, TextBox.scrollOffset);
			Phone.press(Phone.UP);
			assertEquals(1, TextBox.scrollOffset);
			Phone.press(leaveKeys[i]);
			assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
			assertEquals(0, TextBox.scrollOffset);
		}
	}

	@Test
	public void aboutScrollsWithinItsLinesAndSoftKeysReturn() throws Exception {
		runEntry(5);
		assertTrue(Phone.waitFor(GameCanvas.STATE_ABOUT));
		// Whole frames are compared: UP at the top and DOWN at the bottom change nothing, and
		// since four UPs from the bottom reach the top, the text scrolls at most four steps.
		int[] top = Phone.snapshot();
		Phone.press(Phone.UP);
		assertArrayEquals(top, Phone.snapshot());
		Phone.press(Phone.DOWN);
		assertFalse(Arrays.equals(top, Phone.snapshot()));
		Phone.press(Phone.DOWN, 5);
		int[] bottom = Phone.snapshot();
		Phone.press(Phone.DOWN);
		assertArrayEquals(bottom, Phone.snapshot());
		Phone.press(Phone.UP, 4);
		assertArrayEquals(top, Phone.snapshot());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void modeMenuMainListWrapsAndBackReturns() throws Exception {
		Phone.modeMenu(0);
		// Three DOWNs and an UP end on the entry whose FIRE returns to the main menu.
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(GameCanvas.STATE_MAIN_MENU, GameCanvas.state);
	}

	@Test
	public void campaignDifficultiesWrapAndLockedOnesOpenTheirPopup() throws Exception {
		GameCanvas.nightmareUnlocked = false;
		GameCanvas.hellUnlocked = false;
		MenuScreen menu = Phone.modeMenu(0);
		Phone.press(Phone.FIRE);
		// FIRE opens rows 1 to 4 on row 1; UP wraps to 4 and DOWN back to 1.
		assertEquals(1, menu.submenuIndex);
		Phone.press(Phone.UP);
		assertEquals(4, menu.submenuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(1, menu.submenuIndex);
		Phone.press(Phone.DOWN);
		// Row 2, locked nightmare, shows its popup and closes the list (submenuIndex 0); DOWN then
		// moves nothing until RIGHT_SOFT closes the popup.
		Phone.press(Phone.FIRE);
		assertTrue(MenuScreen.nightmarePopup);
		assertEquals(0, menu.submenuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(0, menu.submenuIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MenuScreen.nightmarePopup);

		Phone.press(Phone.FIRE);
		// The list reopens on row 1, so two DOWNs reach row 3, hell.
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		assertTrue(MenuScreen.hellPopup);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(MenuScreen.hellPopup);

		// The last row goes back to the main list.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(0, menu.submenuIndex);
		assertEquals(GameCanvas.STATE_MODE_MENU, GameCanvas.state);
	}

	@Test
	public void deathModeListIsLockedUntilBoughtAndWrapsOverSixRows() throws Exception {
		GameCanvas.levelsUnlocked = false;
		MenuScreen menu = Phone.modeMenu(1);
		Phone.press(Phone.FIRE);
		assertTrue(menu.popupVisible);
		assertEquals(0, menu.submenuIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertFalse(menu.popupVisible);
		// Continue stays shut while the levels are not bought.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertFalse(MenuScreen.pendingResume);

		// Saved before modeMenu because its new MenuScreen reads the lock from the save.
		GameCanvas.levelsUnlocked = true;
		main.gameCanvas.saveRecords();
		menu = Phone.modeMenu(1);
		Phone.press(Phone.FIRE);
		assertEquals(1, menu.submenuIndex);
		Phone.press(Phone.UP);
		// Unlocked, the list has six rows: UP from 1 wraps to 6.
		assertEquals(6, menu.submenuIndex);
		Phone.press(Phone.DOWN);
		assertEquals(1, menu.submenuIndex);
		GameCanvas.levelsUnlocked = false;
		main.gameCanvas.saveRecords();
	}
}
