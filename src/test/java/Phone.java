import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Assert;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

import ranking.RankingServer;

/**
 * Runs the MIDlet in a headless MicroEmulator, once for all tests, and drives the GameCanvas it
 * creates with the phone's key codes.
 */
public final class Phone {
	public static final int UP = -1;
	public static final int DOWN = -2;
	public static final int LEFT = -3;
	public static final int RIGHT = -4;
	public static final int FIRE = -5;
	public static final int LEFT_SOFT = -6;
	public static final int RIGHT_SOFT = -7;

	private static final String RUN_ID = "test" + System.currentTimeMillis();

	/** The ranking server's stand-in, on a free loopback port. */
	public static RankingServer rankingServer;

	/** What the first start showed: the logo screen, then the main menu after this long. */
	public static int firstState;
	public static long logoMillis;

	/** The paints the phone has finished, on its event thread. The game thread asks for one a frame. */
	public static volatile int paints;

	public static synchronized GameCanvas start() throws Exception {
		if (main.gameCanvas == null) {
			serveLevelFiles();
			GameCanvas.state = GameCanvas.STATE_LOGO;
			long begin = System.currentTimeMillis();
			if (rankingServer == null) {
				rankingServer = new RankingServer(0);
			}
			// The Ranking-Server setting points the game at the stand-in.
			File settings = new File("target/settings-" + RUN_ID + ".jad");
			FileWriter writer = new FileWriter(settings);
			writer.write("Ranking-Server: 127.0.0.1:" + rankingServer.port() + "\n");
			writer.close();
			// Record stores in files, new for each run of the tests, so a restart keeps them.
			Headless.main(new String[] { "--rms", "file", "--id", RUN_ID, "--appclassloader", "system",
					"--resizableDevice", "240", "320", "main", "--propertiesjad", settings.getPath() });
			firstState = GameCanvas.state;
			EmulatorContext context = (EmulatorContext) field(DeviceFactory.getDevice().getDeviceDisplay(), "context");
			context.getDisplayComponent().addDisplayRepaintListener(new DisplayRepaintListener() {
				public void repaintInvoked(MutableImage image) {
					paints++;
				}
			});
			waitFor(GameCanvas.STATE_MAIN_MENU, 10000);
			logoMillis = System.currentTimeMillis() - begin;
		}
		return main.gameCanvas;
	}

	/**
	 * On Java 9 and later the String class TextLoader asks for resources cannot see the game's
	 * files; the phone's class loader serves them. The tests run the game in the system class
	 * loader, so they hand TextLoader the shipped level files the same way it keeps them.
	 */
	private static void serveLevelFiles() throws Exception {
		for (int level = 100; level <= 104; level++) {
			String name = "/map/map" + level + ".txt";
			InputStream in = Phone.class.getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				out.write(b);
			}
			TextLoader.cache.put(name, new String(out.toByteArray(), "UTF-8"));
		}
	}

	/**
	 * Quits the MIDlet as its quit entry does and forgets what a new start of the phone's VM
	 * would not know.
	 */
	public static void quit() throws Exception {
		Object midlet = main.midlet;
		main.gameCanvas.exitGame();
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(20);
		}
		main.gameCanvas = null;
		GameCanvas.nightmareUnlocked = GameCanvas.hellUnlocked = GameCanvas.levelsUnlocked = false;
		GameCanvas.storyOneUnlocked = GameCanvas.storyTwoUnlocked = false;
		GameCanvas.soundState = 0;
		GameCanvas.soundEnabled = true;
		GameCanvas.speedLevel = GameCanvas.damageLevel = GameCanvas.rangeLevel = GameCanvas.moneyLevel = 0;
		GameCanvas.upgradePoints = 4;
		GameCanvas.gold = GameCanvas.escapedCount = 0;
	}

	/** Deletes a record store, closing it first as often as the game opened it. */
	public static void deleteStore(String name) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			while (true) {
				store.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			RecordStore.deleteRecordStore(name);
		}
	}

	/** Quits and starts the MIDlet again on the same record stores. */
	public static GameCanvas restart() throws Exception {
		quit();
		return start();
	}

	/** Starts the phone if needed and shows the main menu on its first entry. */
	public static GameCanvas mainMenu() throws Exception {
		GameCanvas canvas = start();
		GameCanvas.state = GameCanvas.STATE_MAIN_MENU;
		MainMenuScreen.selectedOption = 0;
		return canvas;
	}

	/** A tap: the key goes down and up again. */
	public static void press(int keyCode) throws Exception {
		start().keyPressed(keyCode);
		start().keyReleased(keyCode);
	}

	public static void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	/** Waits until the game thread has brought GameCanvas.state to the value. */
	public static boolean waitFor(int state, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (GameCanvas.state != state && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return GameCanvas.state == state;
	}

	public static boolean waitFor(int state) throws Exception {
		return waitFor(state, 3000);
	}

	/**
	 * Lets the game thread run this many whole frames after the call: waits, with a deadline, for
	 * one paint more, since the first may end a frame begun before.
	 */
	public static void frames(int count) throws Exception {
		int end = paints + count + 1;
		long deadline = System.currentTimeMillis() + 3000 + count * 200L;
		while (paints < end && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
	}

	/** A field the game or the phone keeps private: an object's, or a class's static one. */
	public static Object field(Object owner, String name) throws Exception {
		Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Opens the mode menu of a main menu entry on a new MenuScreen, which reads the save. */
	public static MenuScreen modeMenu(int entry) throws Exception {
		mainMenu();
		press(RIGHT, entry);
		press(FIRE);
		Assert.assertTrue(waitFor(GameCanvas.STATE_MODE_MENU));
		main.gameCanvas.resetModeMenu();
		return main.gameCanvas.menuScreen;
	}

	/** Starts the campaign on the chosen difficulty row (1 normal) through the menus. */
	public static GameCanvas campaign() throws Exception {
		GameCanvas canvas = mainMenu();
		press(FIRE);
		waitFor(GameCanvas.STATE_MODE_MENU);
		canvas.resetModeMenu();
		press(FIRE);
		press(FIRE);
		waitFor(GameCanvas.STATE_PLAY);
		return canvas;
	}

	/** Starts death mode on the map of the row (1 to 5), bought for the test and saved so. */
	public static GameCanvas deathMode(int row) throws Exception {
		GameCanvas canvas = mainMenu();
		GameCanvas.levelsUnlocked = true;
		canvas.saveRecords();
		press(RIGHT);
		press(FIRE);
		waitFor(GameCanvas.STATE_MODE_MENU);
		canvas.resetModeMenu();
		press(FIRE);
		press(DOWN, row - 1);
		press(FIRE);
		waitFor(GameCanvas.STATE_PLAY);
		GameCanvas.levelsUnlocked = false;
		canvas.saveRecords();
		return canvas;
	}

	public static void cursorTo(int column, int row) throws Exception {
		GameCanvas canvas = start();
		press(column < canvas.cursorColumn ? LEFT : RIGHT, Math.abs(column - canvas.cursorColumn));
		press(row < canvas.cursorRow ? UP : DOWN, Math.abs(row - canvas.cursorRow));
	}

	/** Builds the kind of tower (0 up, 1 down, 2 left, 3 right on the cross) at the tile. */
	public static CharacterSprite build(int kind, int column, int row) throws Exception {
		cursorTo(column, row);
		press(FIRE);
		press(new int[] { UP, DOWN, LEFT, RIGHT }[kind]);
		press(FIRE);
		return start().towers[row][column];
	}

	/**
	 * Ends the countdown so the wave of that index comes, waits for its first enemy to walk in,
	 * then pauses play in the in-game menu and returns the enemy.
	 */
	public static Enemy spawn(int wave) throws Exception {
		GameCanvas canvas = start();
		Enemy[] before = (Enemy[]) canvas.enemies.clone();
		GameCanvas.levelIndex = wave;
		canvas.toSpawn = 0;
		canvas.lastTime = 0;
		canvas.endTime = 0;
		for (int i = 0; i < 200; i++) {
			for (int slot = 0; slot < canvas.enemies.length; slot++) {
				Enemy enemy = canvas.enemies[slot];
				if (enemy != null && enemy != before[slot]) {
					frames(2);
					press(LEFT_SOFT);
					return enemy;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** The pixels of one frame of the current screen, painted off screen. */
	public static int[] snapshot() throws Exception {
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		start().paint(g);
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}
}
