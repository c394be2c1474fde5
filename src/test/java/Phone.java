import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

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

	/** What the first start showed: the logo screen, then the main menu after this long. */
	public static int firstState;
	public static long logoMillis;

	public static synchronized GameCanvas start() throws Exception {
		if (main.gameCanvas == null) {
			GameCanvas.state = GameCanvas.STATE_LOGO;
			long begin = System.currentTimeMillis();
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "240", "320", "main" });
			firstState = GameCanvas.state;
			waitFor(GameCanvas.STATE_MAIN_MENU, 10000);
			logoMillis = System.currentTimeMillis() - begin;
		}
		return main.gameCanvas;
	}

	/** Starts the phone if needed and shows the main menu on its first entry. */
	public static GameCanvas mainMenu() throws Exception {
		GameCanvas canvas = start();
		GameCanvas.state = GameCanvas.STATE_MAIN_MENU;
		MainMenuScreen.selectedOption = 0;
		return canvas;
	}

	public static void press(int keyCode) throws Exception {
		start().keyPressed(keyCode);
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

	/** Lets the game thread run this many frames. */
	public static void frames(int count) throws Exception {
		Thread.sleep(count * 80L + 40);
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
