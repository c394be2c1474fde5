import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The canvas that runs the game. state holds the current screen; the game thread runs that
 * screen's per-frame work and repaints, and keyPressed hands each key to that screen. The static
 * fields are the values the screens share.
 */
public final class GameCanvas extends Canvas implements Runnable {
	// Screen states. 2, 3, 4, 5, 6, 8, 12 and 103 are the values the screens set themselves.
	public static final int STATE_LOGO = 1;
	public static final int STATE_PLAY = 2;
	public static final int STATE_MAIN_MENU = 3;
	public static final int STATE_SETTINGS = 4;
	public static final int STATE_HELP = 5;
	public static final int STATE_ABOUT = 6;
	public static final int STATE_STAGE = 7;
	public static final int STATE_RANKING = 8;
	public static final int STATE_RESULT = 9;
	public static final int STATE_SHOP = 10;
	public static final int STATE_UPGRADE = 11;
	public static final int STATE_MODE_MENU = 12;
	public static final int STATE_UPLOAD = 13;
	public static final int STATE_TOWER_INFO = 14;
	public static final int STATE_GAME_MENU = 15;
	public static final int STATE_UPLOAD_RANKING = 103;

	// Milliseconds per frame of the game thread.
	private static final int FRAME_TIME = 80;

	public static int canvasWidth = 240;
	public static int canvasHeight = 320;
	public static int screenWidth = 240;
	public static int screenHeight = 320;

	public static int state = STATE_LOGO;
	public static int previousScreen = STATE_MAIN_MENU;
	public static int leftSoftKey = -6;
	public static int rightSoftKey = -7;

	// 1 campaign, 2 death mode; difficulty 1 normal, 2 nightmare, 3 hell.
	public static int gameMode = 1;
	public static int difficulty = 1;
	public static int mapId = 100;
	public static int currentLevel = 100;
	public static int levelIndex = 0;
	public static int gold = 0;
	public static int escapedCount = 0;
	public static int score = 0;
	public static int upgradePoints = 0;
	public static int speedLevel = 0;
	public static int damageLevel = 0;
	public static int rangeLevel = 0;
	public static int moneyLevel = 0;

	public static boolean nightmareUnlocked = false;
	public static boolean hellUnlocked = false;
	public static boolean levelsUnlocked = false;
	public static boolean storyOneUnlocked = false;
	public static boolean storyTwoUnlocked = false;

	public static boolean soundEnabled = true;
	public static int soundState = 0;
	public static int soundOption = 0;
	public static int settingsMode = 0;
	public static int mode = 0;
	public static int menuIndex = 0;
	public static int rankIndex = 0;

	// Minimap origin and map pixels per minimap pixel.
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static int scale = 1;

	public static boolean upHeld = false;
	public static boolean downHeld = false;
	public static boolean leftHeld = false;
	public static boolean rightHeld = false;
	public static boolean fireHeld = false;

	// Billing: product codes 0 unlock, 1 fewer escapes, 2 points, 3 gold.
	public static String[] payCodes = { "01", "02", "03", "04" };
	public static String payAddress = "TD";
	public static String firstPaymentPrefix = "TD";
	public static String payContent = "10660000";
	public static boolean payToggle = false;
	public static boolean firstPaymentFlag = false;
	public static String feeText = "2元";

	public Player player;
	public long lastTime;
	public long startTime;
	public long elapsedBase;
	public long endTime;

	private main midlet;
	private Thread thread;
	private boolean running = true;

	// RankScreen2 reads the keys and the pointer of one frame at its paint.
	private int keyStates = 0;
	private int touchX = -1;
	private int touchY = -1;

	private LogoScreen logoScreen;
	private MainMenuScreen mainMenuScreen;
	private SettingsScreen settingsScreen;
	private HelpScreen helpScreen;
	private AboutScreen aboutScreen;
	MenuScreen menuScreen;

	public GameCanvas(main midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		logoScreen = new LogoScreen();
		mainMenuScreen = new MainMenuScreen(this);
		settingsScreen = new SettingsScreen(this);
		helpScreen = new HelpScreen(this);
		aboutScreen = new AboutScreen(this);
		menuScreen = new MenuScreen(this);
		createPlayer();
		lastTime = System.currentTimeMillis();
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * The music loops from a track in the resources. Without a sound device there is no player,
	 * and SettingsScreen then only changes the setting.
	 */
	private void createPlayer() {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/sound/music.wav"), "audio/x-wav");
			player.realize();
			player.setLoopCount(-1);
			if (soundEnabled) {
				player.start();
			}
		} catch (Exception e) {
			player = null;
			e.printStackTrace();
		}
	}

	public final void run() {
		while (running) {
			long frameStart = System.currentTimeMillis();
			update();
			repaint();
			serviceRepaints();
			long wait = FRAME_TIME - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * The current screen's per-frame work.
	 */
	private void update() {
		switch (state) {
		case STATE_MODE_MENU:
			menuScreen.update();
			break;
		}
	}

	protected final void paint(Graphics g) {
		g.setClip(0, 0, canvasWidth, canvasHeight);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		switch (state) {
		case STATE_LOGO:
			logoScreen.paint(g);
			logoScreen.finishSplash();
			break;
		case STATE_MAIN_MENU:
			mainMenuScreen.paint(g);
			break;
		case STATE_SETTINGS:
			settingsScreen.paint(g);
			break;
		case STATE_HELP:
			helpScreen.paint(g);
			break;
		case STATE_ABOUT:
			aboutScreen.paint(g);
			break;
		case STATE_RANKING:
		case STATE_UPLOAD_RANKING:
			RankScreen2.paint(g, keyStates, touchX, touchY);
			keyStates = 0;
			touchX = -1;
			touchY = -1;
			break;
		case STATE_MODE_MENU:
			menuScreen.paint(g);
			break;
		}
	}

	protected final void keyPressed(int keyCode) {
		switch (state) {
		case STATE_MAIN_MENU:
			mainMenuScreen.handleKey(keyCode);
			break;
		case STATE_SETTINGS:
			settingsScreen.handleKey(keyCode);
			break;
		case STATE_HELP:
			helpScreen.handleKey(keyCode);
			break;
		case STATE_ABOUT:
			aboutScreen.onKey(keyCode);
			break;
		case STATE_RANKING:
		case STATE_UPLOAD_RANKING:
			keyStates |= rankKeyBit(keyCode);
			break;
		case STATE_MODE_MENU:
			menuScreen.handleKey(keyCode);
			break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * The key bits RankScreen2.paint reads: 0x40 FIRE, 4 left soft key, 8 right soft key, 0x80
	 * UP, 0x400 DOWN.
	 */
	private int rankKeyBit(int keyCode) {
		if (keyCode == leftSoftKey) {
			return 4;
		}
		if (keyCode == rightSoftKey) {
			return 8;
		}
		switch (getGameAction(keyCode)) {
		case FIRE:
			return 0x40;
		case UP:
			return 0x80;
		case DOWN:
			return 0x400;
		}
		return 0;
	}

	/**
	 * HelpScreen's nine-slice panel, which every screen draws its frames with.
	 */
	public static void drawPanel(Graphics g, int width, int height, int sliceW, int sliceH, int x, int y, Image img) {
		HelpScreen.drawNineSlice(g, width, height, sliceW, sliceH, x, y, img);
	}

	public static boolean pay(String command, String number) {
		return false;
	}

	public final void loadRecords() {
	}

	public final void saveRecords() {
	}

	public final void prepareRanking() {
	}

	/**
	 * A new death-mode run starts from nothing.
	 */
	public final void resetGame() {
		gold = 0;
		escapedCount = 0;
		score = 0;
		levelIndex = 0;
	}

	public final void startGame() {
	}

	public final void continueGame() {
	}

	public final void resumeGame() {
	}

	public final void prepareBackground() {
	}

	/**
	 * A new mode menu: its lists start at the top and the records are read again.
	 */
	public final void resetModeMenu() {
		menuScreen = new MenuScreen(this);
	}

	public final int getUpgradeCost(int type, int level) {
		return 0;
	}

	public final void changeSpeedLevel(int delta) {
	}

	public final void changeDamageLevel(int delta) {
	}

	public final void changeRangeLevel(int delta) {
	}

	public final void changeMoneyLevel(int delta) {
	}

	public final void exitGame() {
		midlet.destroyApp(true);
	}

	protected final void hideNotify() {
	}

	/**
	 * Stops the game thread and the music; main.destroyApp calls it on the way out.
	 */
	public final void release() {
		running = false;
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
