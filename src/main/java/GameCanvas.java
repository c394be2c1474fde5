import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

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
	public static int upgradePoints = 4;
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
	StageScreen stageScreen;
	ResultScreen resultScreen;
	ShopScreen shopScreen;
	UpgradeScreen upgradeScreen;
	UploadScoreScreen uploadScreen;
	RankScreen towerInfoScreen;

	// Tower kinds in the order of the cross menu: up sky, down ground, left ground-air, right
	// freeze. The pads' frames in /image/UI/menu.png follow, then cancel, upgrade, sell, info.
	private static final int[] TOWER_PRICES = { 60, 50, 80, 70 };
	private static final int[] TOWER_ATTACKS = { 20, 25, 15, 15 };
	private static final int[] TOWER_RATES = { 5, 3, 6, 5 };
	private static final int[] TOWER_RANGES = { 75, 60, 70, 60 };
	private static final String[] TOWER_NAMES = { "对空炮塔", "对地炮塔", "对地对空炮塔", "冰冻炮塔" };
	private static final int TOWER_TOP_LEVEL = 2;
	private static final int BUILD_FRAMES = 25;
	private static final int PAD_CANCEL = 4;
	private static final int PAD_UPGRADE = 5;
	private static final int PAD_SELL = 6;
	private static final int PAD_INFO = 7;

	// Points an upgrade level costs: rows money, speed, range, damage; columns levels 1 to 5.
	private static final int[][] UPGRADE_COSTS = { { 2, 3, 4, 5, 6 }, { 1, 2, 3, 4, 5 }, { 1, 2, 3, 4, 5 },
			{ 1, 2, 3, 4, 5 } };

	private static final int MAX_ENEMIES = 20;
	private static final int[][] ENEMY_ANIMATIONS = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 } };
	private static final String[] RANK_NAMES = { "1", "2", "3", "4", "5" };
	private static final int SPAWN_INTERVAL = 1200;
	private static final String[] IN_GAME_MENU = { "继续游戏", "商店", "帮助", "声音", "主菜单" };

	// The best death-mode scores, highest first, and the campaign level Continue starts.
	public int[] bestScores = new int[5];
	int continueLevel = 100;
	int continueDifficulty = 1;
	int continueGold = 0;
	private static final String SAVE_NAME = "save";

	TileMap tileMap;
	CharacterSprite[][] towers;
	private int[][] towerKinds;
	private int[][] towerSpent;
	Enemy[] enemies = new Enemy[MAX_ENEMIES];
	private boolean[] entered = new boolean[MAX_ENEMIES];
	private int[] bounties = new int[MAX_ENEMIES];
	private int[][] waves;
	private int escapeLimit;
	private int waveTime;
	int toSpawn = 0;
	int cursorColumn;
	int cursorRow;
	private int heldFrames = 0;
	int cameraX;
	int cameraY;
	DirectionPad pad;

	public GameCanvas(main midlet) {
		this.midlet = midlet;
		// The Ranking-Server setting (host:port) points the online ranking at that server.
		String rankingServer = midlet.getAppProperty("Ranking-Server");
		if (rankingServer != null) {
			HttpWorker.localMode = true;
			HttpWorker.localHost = rankingServer;
		}
		setFullScreenMode(true);
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		logoScreen = new LogoScreen();
		mainMenuScreen = new MainMenuScreen(this);
		settingsScreen = new SettingsScreen(this);
		helpScreen = new HelpScreen(this);
		aboutScreen = new AboutScreen(this);
		menuScreen = new MenuScreen(this);
		stageScreen = new StageScreen(this);
		resultScreen = new ResultScreen(this);
		shopScreen = new ShopScreen(this);
		upgradeScreen = new UpgradeScreen(this);
		uploadScreen = new UploadScoreScreen();
		towerInfoScreen = new RankScreen(this);
		createPlayer();
		new Thread(this).start();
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
	private synchronized void update() {
		switch (state) {
		case STATE_PLAY:
			updatePlay();
			break;
		case STATE_MODE_MENU:
			menuScreen.update();
			break;
		case STATE_STAGE:
			stageScreen.verifyUnlock();
			break;
		case STATE_SHOP:
			shopScreen.purchase();
			break;
		case STATE_RESULT:
			resultScreen.checkPurchases();
			break;
		case STATE_UPLOAD:
			uploadScreen.checkUpload();
			break;
		}
	}

	protected final void paint(Graphics g) {
		g.setClip(0, 0, canvasWidth, canvasHeight);
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvasWidth, canvasHeight);
		// The in-game screens show over the map.
		if (tileMap != null && (state == STATE_PLAY || state == STATE_STAGE || state == STATE_SHOP
				|| state == STATE_UPGRADE || state == STATE_TOWER_INFO || state == STATE_GAME_MENU
				|| (state == STATE_HELP && mode != 0) || (state == STATE_SETTINGS && settingsMode != 0))) {
			paintPlay(g);
		}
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
		case STATE_STAGE:
			stageScreen.paint(g);
			break;
		case STATE_RESULT:
			resultScreen.drawResult(g);
			break;
		case STATE_SHOP:
			shopScreen.paint(g);
			break;
		case STATE_UPGRADE:
			upgradeScreen.paint(g);
			break;
		case STATE_UPLOAD:
			uploadScreen.drawScreen(g);
			break;
		case STATE_TOWER_INFO:
			towerInfoScreen.paint(g);
			break;
		case STATE_GAME_MENU:
			paintGameMenu(g);
			break;
		}
	}

	protected final synchronized void keyPressed(int keyCode) {
		switch (state) {
		case STATE_PLAY:
			playKeyPressed(keyCode);
			break;
		case STATE_MAIN_MENU:
			mainMenuScreen.handleKey(keyCode);
			break;
		case STATE_SETTINGS:
			int sound = soundState;
			settingsScreen.handleKey(keyCode);
			if (soundState != sound) {
				saveRecords();
			}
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
		case STATE_STAGE:
			stageScreen.onKey(keyCode);
			break;
		case STATE_RESULT:
			resultScreen.handleKey(keyCode);
			break;
		case STATE_SHOP:
			shopScreen.onKey(keyCode);
			break;
		case STATE_UPGRADE:
			upgradeScreen.handleKey(keyCode);
			break;
		case STATE_UPLOAD:
			uploadScreen.handleKey(keyCode);
			break;
		case STATE_TOWER_INFO:
			towerInfoScreen.handleKey(keyCode);
			break;
		case STATE_GAME_MENU:
			gameMenuKeyPressed(keyCode);
			break;
		}
	}

	protected final synchronized void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			upHeld = false;
			break;
		case DOWN:
			downHeld = false;
			break;
		case LEFT:
			leftHeld = false;
			break;
		case RIGHT:
			rightHeld = false;
			break;
		case FIRE:
			fireHeld = false;
			break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		if (state == STATE_RANKING || state == STATE_UPLOAD_RANKING) {
			touchX = x;
			touchY = y;
		}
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

	/**
	 * Sends the paid SMS: the command to the billing number. True when the charge went through.
	 */
	public static boolean pay(String command, String number) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(command);
			connection.send(message);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The save, in two records of numbers joined by commas. Record 1: the unlock flags
	 * (nightmare, hell, levels, story one, story two), the sound state, the speed, damage, range
	 * and money levels, the upgrade points, gold, escapes, and the campaign level, difficulty and
	 * gold Continue starts with. Record 2: the best death-mode scores. A new store changes nothing.
	 */
	public final void loadRecords() {
		RecordStorage storage = new RecordStorage();
		storage.open(SAVE_NAME);
		if (!storage.hasRecords()) {
			storage.close();
			return;
		}
		int[] values = TextLoader.splitInts(storage.readRecord(1), ',');
		nightmareUnlocked = values[0] != 0;
		hellUnlocked = values[1] != 0;
		levelsUnlocked = values[2] != 0;
		storyOneUnlocked = values[3] != 0;
		storyTwoUnlocked = values[4] != 0;
		soundState = values[5];
		soundEnabled = soundState == 0;
		settingsScreen.lastSelection = soundState;
		speedLevel = values[6];
		damageLevel = values[7];
		rangeLevel = values[8];
		moneyLevel = values[9];
		upgradePoints = values[10];
		gold = values[11];
		escapedCount = values[12];
		continueLevel = values[13];
		continueDifficulty = values[14];
		continueGold = values[15];
		bestScores = TextLoader.splitInts(storage.readRecord(2), ',');
		storage.close();
	}

	public final void saveRecords() {
		int[] values = { nightmareUnlocked ? 1 : 0, hellUnlocked ? 1 : 0, levelsUnlocked ? 1 : 0,
				storyOneUnlocked ? 1 : 0, storyTwoUnlocked ? 1 : 0, soundState, speedLevel, damageLevel, rangeLevel,
				moneyLevel, upgradePoints, gold, escapedCount, continueLevel, continueDifficulty, continueGold };
		RecordStorage storage = new RecordStorage();
		storage.open(SAVE_NAME);
		storage.writeRecord(1, joinNumbers(values));
		storage.writeRecord(2, joinNumbers(bestScores));
		storage.close();
	}

	private static String joinNumbers(int[] values) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			text.append(i == 0 ? "" : ",").append(values[i]);
		}
		return text.toString();
	}

	/**
	 * The ranking screen receives the best death-mode score.
	 */
	public final void prepareRanking() {
		score = bestScores[0];
	}

	/**
	 * A new game starts from nothing; the upgrade levels and points stay.
	 */
	public final void resetGame() {
		gold = 0;
		escapedCount = 0;
		score = 0;
		levelIndex = 0;
	}

	/**
	 * The campaign starts at level 100, death mode on the chosen map.
	 */
	public final void startGame() {
		resetGame();
		currentLevel = gameMode == 1 ? 100 : mapId;
		loadLevel(currentLevel);
		state = STATE_PLAY;
	}

	/**
	 * Continue: the level after the last one cleared, at its difficulty, with the gold it was
	 * cleared with (and the level's own) and the saved points.
	 */
	public final void continueGame() {
		loadRecords();
		gold = continueGold;
		gameMode = 1;
		difficulty = continueDifficulty;
		currentLevel = continueLevel;
		loadLevel(currentLevel);
		state = STATE_PLAY;
	}

	/**
	 * The campaign goes on with the level after the one just cleared.
	 */
	public final void resumeGame() {
		currentLevel++;
		loadLevel(currentLevel);
	}

	/**
	 * The camera keeps the cursor in the middle of the screen, within the map.
	 */
	public final void prepareBackground() {
		cameraX = Math.max(0, Math.min(cursorColumn * tileMap.tileWidth + tileMap.tileWidth / 2 - canvasWidth / 2,
				tileMap.mapPixelWidth - canvasWidth));
		cameraY = Math.max(0, Math.min(cursorRow * tileMap.tileHeight + tileMap.tileHeight / 2 - canvasHeight / 2,
				tileMap.mapPixelHeight - canvasHeight));
	}

	/**
	 * A new mode menu: its lists start at the top and the records are read again.
	 */
	public final void resetModeMenu() {
		menuScreen = new MenuScreen(this);
	}

	/**
	 * type 0 money, 1 speed, 2 range, 3 damage; 0 past the top level.
	 */
	public final int getUpgradeCost(int type, int level) {
		return level >= 1 && level <= UPGRADE_COSTS[type].length ? UPGRADE_COSTS[type][level - 1] : 0;
	}

	public final void changeSpeedLevel(int delta) {
		speedLevel = changeLevel(1, speedLevel, delta);
		applyUpgrades();
	}

	public final void changeDamageLevel(int delta) {
		damageLevel = changeLevel(3, damageLevel, delta);
		applyUpgrades();
	}

	public final void changeRangeLevel(int delta) {
		rangeLevel = changeLevel(2, rangeLevel, delta);
		applyUpgrades();
	}

	public final void changeMoneyLevel(int delta) {
		moneyLevel = changeLevel(0, moneyLevel, delta);
		applyUpgrades();
	}

	/**
	 * A level up costs its points; a level down gives them back.
	 */
	private int changeLevel(int type, int level, int delta) {
		if (delta > 0) {
			int cost = getUpgradeCost(type, level + 1);
			if (cost == 0 || upgradePoints < cost) {
				return level;
			}
			upgradePoints -= cost;
			level++;
		} else if (level > 0) {
			upgradePoints += getUpgradeCost(type, level);
			level--;
		}
		return level;
	}

	/**
	 * Every tower's base speed, attack and range follow the upgrade levels.
	 */
	private static void applyUpgrades() {
		CharacterSprite.baseRate = speedLevel;
		CharacterSprite.baseAttack = damageLevel * 5;
		CharacterSprite.baseRange = rangeLevel * 5;
	}

	/**
	 * Reads a level's map and waves. Each wave row is count, health, speed, flying (0 or 1) and
	 * the gold a kill pays; the first wave comes when the countdown first runs out.
	 */
	private void loadLevel(int level) {
		String filename = "/map/map" + level + ".txt";
		tileMap = new TileMap(filename);
		String[] rows = TextLoader.splitString(TextLoader.loadText(filename, 8192, "waves"), ';');
		waves = new int[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			waves[i] = TextLoader.splitInts(rows[i], ',');
		}
		towers = new CharacterSprite[TileMap.mapRows][TileMap.mapColumns];
		towerKinds = new int[TileMap.mapRows][TileMap.mapColumns];
		towerSpent = new int[TileMap.mapRows][TileMap.mapColumns];
		for (int i = 0; i < MAX_ENEMIES; i++) {
			enemies[i] = null;
		}
		gold += tileMap.getInt("gold");
		escapedCount = 0;
		escapeLimit = tileMap.getInt("escapes");
		waveTime = tileMap.getInt("waveTime") * 1000;
		levelIndex = 0;
		toSpawn = 0;
		pad = null;
		cursorColumn = TileMap.mapColumns / 2;
		cursorRow = TileMap.mapRows / 2;
		upHeld = downHeld = leftHeld = rightHeld = fireHeld = false;
		// The minimap is 80 pixels wide, in the top right corner.
		scale = (tileMap.mapPixelWidth + 79) / 80;
		offsetX = canvasWidth - tileMap.mapPixelWidth / scale - 4;
		offsetY = 18;
		applyUpgrades();
		lastTime = System.currentTimeMillis();
		endTime = lastTime + waveTime;
	}

	/**
	 * One frame of play: the cursor, the waves, the towers' attacks, the enemies' moves, kills and
	 * escapes, and the end of the level.
	 */
	private void updatePlay() {
		long now = System.currentTimeMillis();
		if (upHeld || downHeld || leftHeld || rightHeld) {
			// A held arrow keeps moving the cursor after a short wait.
			if (++heldFrames > 3) {
				moveCursor(leftHeld ? -1 : (rightHeld ? 1 : 0), upHeld ? -1 : (downHeld ? 1 : 0));
			}
		} else {
			heldFrames = 0;
		}
		prepareBackground();
		// Campaign levels end after their waves; death mode goes round them again, stronger.
		if (toSpawn == 0 && now >= endTime && (gameMode == 2 || levelIndex < waves.length)) {
			toSpawn = waves[levelIndex % waves.length][0];
			levelIndex++;
			endTime = now + waveTime;
		}
		if (toSpawn > 0 && now - lastTime >= SPAWN_INTERVAL && spawnEnemy(levelIndex - 1)) {
			toSpawn--;
			lastTime = now;
		}
		for (int row = 0; row < towers.length; row++) {
			for (int column = 0; column < towers[row].length; column++) {
				if (towers[row][column] != null) {
					towers[row][column].tickAttack(enemies);
				}
			}
		}
		boolean enemiesLeft = false;
		for (int i = 0; i < MAX_ENEMIES; i++) {
			Enemy enemy = enemies[i];
			if (enemy == null) {
				continue;
			}
			if (enemy.dead) {
				int bounty = bounties[i];
				gold += bounty + bounty * moneyLevel / 4;
				score += bounty;
				enemies[i] = null;
				continue;
			}
			enemy.move();
			if (enemy.isInBounds()) {
				entered[i] = true;
			} else if (entered[i]) {
				escapedCount++;
				enemies[i] = null;
				continue;
			}
			enemiesLeft = true;
		}
		if (escapedCount >= escapeLimit) {
			endLevel(false);
		} else if (gameMode == 1 && levelIndex >= waves.length && toSpawn == 0 && !enemiesLeft) {
			endLevel(true);
		}
	}

	/**
	 * Puts the wave's next enemy at the map's entry; false while every slot is taken. Health
	 * grows with the campaign's difficulty and with each round of death mode.
	 */
	private boolean spawnEnemy(int waveNumber) {
		int[] wave = waves[waveNumber % waves.length];
		for (int i = 0; i < MAX_ENEMIES; i++) {
			if (enemies[i] == null) {
				boolean flying = wave[3] != 0;
				Enemy enemy = new Enemy(ImageLoader.loadImage(flying ? "/image/enemy/fly.png" : "/image/enemy/ground.png"),
						30, 30, ENEMY_ANIMATIONS);
				enemy.ground = !flying;
				enemy.boundsMap = tileMap;
				enemy.setTileMap(tileMap);
				enemy.setBody(new AnimatedSprite(ImageLoader.loadImage("/image/enemy/hurt.png"), 30, 30), new int[] { 0, 1 });
				enemy.setOverlay(new AnimatedSprite(ImageLoader.loadImage("/image/enemy/ice.png"), 30, 30), new int[] { 0, 1 });
				enemy.setCapacity(wave[2]);
				enemy.setHealth(wave[1] * (gameMode == 1 ? difficulty + 1 : 2) / 2 * (1 + waveNumber / waves.length));
				enemy.reposition(tileMap.getInt("entry"), tileMap.tileHeight);
				entered[i] = false;
				bounties[i] = wave[4];
				enemies[i] = enemy;
				return true;
			}
		}
		return false;
	}

	/**
	 * A cleared campaign level opens the stage story, or the won result after the last one; a
	 * lost level the lost result. Death mode is only ever lost, into the best scores.
	 */
	private void endLevel(boolean won) {
		if (gameMode == 2) {
			for (int i = 0; i < bestScores.length; i++) {
				if (score > bestScores[i]) {
					System.arraycopy(bestScores, i, bestScores, i + 1, bestScores.length - i - 1);
					bestScores[i] = score;
					break;
				}
			}
			uploadScreen.setRows(bestScores, RANK_NAMES);
			saveRecords();
			previousScreen = STATE_MAIN_MENU;
			state = STATE_UPLOAD;
		} else if (won && currentLevel < 104) {
			continueLevel = currentLevel + 1;
			continueDifficulty = difficulty;
			continueGold = gold;
			saveRecords();
			// Once, on the way in: update sets the story text and drops any pending purchase.
			stageScreen.update();
			state = STATE_STAGE;
		} else {
			resultScreen.setResult(won);
			state = STATE_RESULT;
		}
	}

	/**
	 * The wave countdown stops while play is away; resumePlay restores it.
	 */
	private void pausePlay() {
		startTime = endTime;
		elapsedBase = System.currentTimeMillis();
		upHeld = downHeld = leftHeld = rightHeld = fireHeld = false;
	}

	private void resumePlay() {
		lastTime = System.currentTimeMillis();
		endTime = startTime - elapsedBase + lastTime;
		state = STATE_PLAY;
	}

	private void moveCursor(int dx, int dy) {
		cursorColumn = Math.max(0, Math.min(cursorColumn + dx, TileMap.mapColumns - 1));
		cursorRow = Math.max(0, Math.min(cursorRow + dy, TileMap.mapRows - 1));
	}

	/**
	 * Arrows move the cursor (and keep moving it while held), FIRE opens a tower menu, the left
	 * soft key the in-game menu and the right soft key the upgrade screen.
	 */
	private void playKeyPressed(int keyCode) {
		if (pad != null) {
			padKeyPressed(keyCode);
			return;
		}
		if (keyCode == leftSoftKey) {
			pausePlay();
			menuIndex = 0;
			state = STATE_GAME_MENU;
			return;
		}
		if (keyCode == rightSoftKey) {
			pausePlay();
			state = STATE_UPGRADE;
			return;
		}
		heldFrames = 0;
		switch (getGameAction(keyCode)) {
		case UP:
			upHeld = true;
			moveCursor(0, -1);
			break;
		case DOWN:
			downHeld = true;
			moveCursor(0, 1);
			break;
		case LEFT:
			leftHeld = true;
			moveCursor(-1, 0);
			break;
		case RIGHT:
			rightHeld = true;
			moveCursor(1, 0);
			break;
		case FIRE:
			fireHeld = true;
			openPad();
			break;
		}
	}

	/**
	 * On a built tower the inverted T (upgrade, sell, info); on a tile the map lets towers stand
	 * on the cross of the four towers. A tower still being built has no menu.
	 */
	private void openPad() {
		CharacterSprite tower = towers[cursorRow][cursorColumn];
		if (tower != null) {
			if (tower.isCasting()) {
				return;
			}
			pad = new DirectionPad(ImageLoader.loadImage("/image/UI/menu.png"), 28, 28);
			pad.dualEnabled = false;
			pad.setUpLevel(PAD_UPGRADE);
			pad.setLeftLevel(PAD_SELL);
			pad.setRightLevel(PAD_INFO);
		} else if (tileMap.canBuild(cursorColumn, cursorRow)) {
			pad = new DirectionPad(ImageLoader.loadImage("/image/UI/menu.png"), 28, 28);
			pad.setUpLevel(0);
			pad.setDownLevel(1);
			pad.setLeftLevel(2);
			pad.setRightLevel(3);
		} else {
			return;
		}
		pad.setCenterLevel(PAD_CANCEL);
		// DirectionPad draws within the top left 176x208 pixels.
		pad.layout(Math.max(29, Math.min(cursorColumn * 30 - cameraX + 1, 119)),
				Math.max(29, Math.min(cursorRow * 30 - cameraY + 1, 151)));
	}

	/**
	 * Each key moves to the pad on its side.
	 */
	private void padKeyPressed(int keyCode) {
		if (keyCode == rightSoftKey) {
			pad = null;
			return;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			pad.moveUp();
			break;
		case DOWN:
			pad.moveDown();
			break;
		case LEFT:
			pad.moveLeft();
			break;
		case RIGHT:
			pad.moveRight();
			break;
		case FIRE:
			int chosen = padSide(pad.state);
			boolean cross = pad.dualEnabled;
			pad = null;
			if (cross && chosen >= 0) {
				buildTower(chosen);
			} else if (!cross && chosen == 0) {
				upgradeTower();
			} else if (!cross && chosen == 2) {
				towers[cursorRow][cursorColumn] = null;
				gold += towerSpent[cursorRow][cursorColumn] / 2;
			} else if (!cross && chosen == 3) {
				CharacterSprite tower = towers[cursorRow][cursorColumn];
				towerInfoScreen.setMessage(tower.label + "\\攻击力:" + tower.getDamage() + "\\速度:" + tower.getRate()
						+ "\\射程:" + tower.getRange() + "\\等级:" + (tower.skillLevel + 1));
				state = STATE_TOWER_INFO;
			}
			break;
		}
	}

	/**
	 * 0 the pad above, 1 below, 2 left, 3 right, -1 the centre.
	 */
	private static int padSide(int padState) {
		if (padState == DirectionPad.stateUp) {
			return 0;
		}
		if (padState == DirectionPad.stateDown) {
			return 1;
		}
		if (padState == DirectionPad.stateLeft) {
			return 2;
		}
		return padState == DirectionPad.stateRight ? 3 : -1;
	}

	/**
	 * Builds a tower of the kind on the cursor's tile if the gold covers its price. Kinds: 0 sky
	 * (flying only), 1 ground (ground only, hits all in range), 2 ground-air, 3 freeze (slows).
	 */
	private void buildTower(int kind) {
		if (gold < TOWER_PRICES[kind]) {
			return;
		}
		gold -= TOWER_PRICES[kind];
		CharacterSprite tower = new CharacterSprite(ImageLoader.loadImage("/image/tower/tower" + kind + ".png"), 30, 20,
				new int[] { 0, 1 }, TOWER_NAMES[kind], TOWER_NAMES[kind]);
		tower.attackFlying = kind != 1;
		tower.attackGround = kind != 0;
		tower.autoFire = kind != 1;
		tower.burstMode = kind == 3;
		tower.label = TOWER_NAMES[kind];
		tower.attachTo(new AnimatedSprite(ImageLoader.loadImage("/image/tower/head.png"), 30, 10), new int[] { 0, 1 },
				new int[] { 2, 3 });
		tower.setHitFrames(new AnimatedSprite(ImageLoader.loadImage("/image/tower/hit.png"), 16, 16), new int[] { 0, 1 },
				new int[] { 2, 3 }, new int[] { 4, 5 }, new int[] { 6, 7 }, new int[] { 8, 9 }, new int[] { 10, 11 },
				new int[] { 12, 13 });
		tower.setCastEffect(new AnimatedSprite(ImageLoader.loadImage("/image/tower/build.png"), 30, 30),
				new int[] { 0, 1 }, BUILD_FRAMES);
		setTowerLevel(tower, kind, 0);
		tower.setPosition(cursorColumn * 30, cursorRow * 30 + 10);
		towerKinds[cursorRow][cursorColumn] = kind;
		towerSpent[cursorRow][cursorColumn] = TOWER_PRICES[kind];
		towers[cursorRow][cursorColumn] = tower;
	}

	/**
	 * Each level up costs the tower's price again, up to the top level.
	 */
	private void upgradeTower() {
		CharacterSprite tower = towers[cursorRow][cursorColumn];
		int kind = towerKinds[cursorRow][cursorColumn];
		if (tower.skillLevel >= TOWER_TOP_LEVEL || gold < TOWER_PRICES[kind]) {
			return;
		}
		gold -= TOWER_PRICES[kind];
		towerSpent[cursorRow][cursorColumn] += TOWER_PRICES[kind];
		setTowerLevel(tower, kind, tower.skillLevel + 1);
	}

	/**
	 * A level adds half the kind's attack, one step of speed and 10 pixels of range.
	 */
	private static void setTowerLevel(CharacterSprite tower, int kind, int level) {
		tower.skillLevel = level;
		tower.attackBonus = TOWER_ATTACKS[kind] * (2 + level) / 2;
		tower.rangeBonus = TOWER_RANGES[kind] + 10 * level;
		tower.setRateBonus(TOWER_RATES[kind] + level);
	}

	/**
	 * The map, the towers and enemies from top to bottom, the cursor, the HUD, the minimap and an
	 * open tower menu.
	 */
	private void paintPlay(Graphics g) {
		tileMap.paint(g, cameraX, cameraY);
		CharacterSprite[][] towers = this.towers;
		int columns = towers[0].length;
		int[][] order = new int[towers.length * columns + MAX_ENEMIES][2];
		int count = 0;
		for (int row = 0; row < towers.length; row++) {
			for (int column = 0; column < columns; column++) {
				if (towers[row][column] != null) {
					order[count][0] = row * columns + column;
					order[count++][1] = row * 30 + 30;
				}
			}
		}
		for (int i = 0; i < MAX_ENEMIES; i++) {
			Enemy enemy = enemies[i];
			if (enemy != null) {
				order[count][0] = -1 - i;
				order[count++][1] = enemy.posY + enemy.frameHeight;
			}
		}
		int[][] sprites = new int[count][];
		System.arraycopy(order, 0, sprites, 0, count);
		MathUtil.sortByY(sprites);
		for (int i = 0; i < count; i++) {
			int id = sprites[i][0];
			AnimatedSprite sprite = id < 0 ? (AnimatedSprite) enemies[-1 - id] : towers[id / columns][id % columns];
			if (sprite != null) {
				sprite.paint(cameraX, cameraY, g);
			}
		}

		CharacterSprite tower = towers[cursorRow][cursorColumn];
		boolean forbidden = tower == null && !tileMap.canBuild(cursorColumn, cursorRow);
		int x = cursorColumn * 30 - cameraX;
		int y = cursorRow * 30 - cameraY;
		g.setClip(0, 0, canvasWidth, canvasHeight);
		g.setColor(forbidden ? 0xFF0000 : 0xFFFFFF);
		g.drawRect(x, y, 29, 29);
		if (forbidden) {
			g.drawLine(x, y, x + 29, y + 29);
			g.drawLine(x + 29, y, x, y + 29);
		}

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, canvasWidth, 15);
		g.fillRect(0, canvasHeight - 15, canvasWidth, 15);
		TextRenderer.drawText("G:" + gold, g, 2, 1);
		TextRenderer.drawNumbers2(escapedCount + "/" + escapeLimit, g, 90, 3);
		String seconds = String.valueOf(Math.max(0, endTime - System.currentTimeMillis()) / 1000);
		TextRenderer.drawTime(seconds, g, canvasWidth - 2 - TextRenderer.measureText(seconds), 3);
		String message;
		DirectionPad pad = this.pad;
		if (pad != null) {
			int side = padSide(pad.state);
			if (pad.dualEnabled) {
				message = side < 0 ? "返回" : TOWER_NAMES[side] + "G:" + TOWER_PRICES[side];
			} else if (side == 0) {
				message = tower.skillLevel >= TOWER_TOP_LEVEL ? "已是最高级"
						: "升级G:" + TOWER_PRICES[towerKinds[cursorRow][cursorColumn]];
			} else if (side == 2) {
				message = "变卖G:" + towerSpent[cursorRow][cursorColumn] / 2;
			} else {
				message = side == 3 ? "信息" : "返回";
			}
		} else if (tower != null) {
			message = tower.label + "攻击力" + tower.getDamage() + "速度" + tower.getRate();
		} else {
			message = forbidden ? "不能建造" : "确定键建造炮塔";
		}
		TextRenderer.drawText(message, g, 2, canvasHeight - 14);

		g.setClip(0, 0, canvasWidth, canvasHeight);
		g.setColor(0, 0, 0);
		g.fillRect(offsetX - 1, offsetY - 1, tileMap.mapPixelWidth / scale + 2, tileMap.mapPixelHeight / scale + 2);
		g.setColor(0xFFFFFF);
		g.drawRect(offsetX + cameraX / scale, offsetY + cameraY / scale, canvasWidth / scale, canvasHeight / scale);
		for (int i = 0; i < MAX_ENEMIES; i++) {
			Enemy enemy = enemies[i];
			if (enemy != null) {
				enemy.drawMarker(0, 0, g);
			}
		}
		for (int row = 0; row < towers.length; row++) {
			for (int column = 0; column < columns; column++) {
				if (towers[row][column] != null) {
					towers[row][column].drawTargetMarker(0, 0, g);
				}
			}
		}
		if (pad != null) {
			pad.paint(g);
		}
	}

	private void paintGameMenu(Graphics g) {
		drawPanel(g, 120, 150, 90, 90, (screenWidth - 120) >> 1, 80, ImageLoader.loadImage("/image/UI/ba2.png"));
		g.setClip(0, 0, canvasWidth, canvasHeight);
		Font font = Font.getDefaultFont();
		for (int i = 0; i < IN_GAME_MENU.length; i++) {
			g.setColor(i == menuIndex ? 0xFFFFFF : 0xAAAAAA);
			g.drawString(IN_GAME_MENU[i], (screenWidth - font.stringWidth(IN_GAME_MENU[i])) / 2, 98 + i * 24,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * UP and DOWN walk the in-game menu, wrapping; FIRE runs the entry; the right soft key
	 * resumes. Shop, help and sound come back to this menu.
	 */
	private void gameMenuKeyPressed(int keyCode) {
		if (keyCode == rightSoftKey) {
			resumePlay();
			return;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			menuIndex = (menuIndex + IN_GAME_MENU.length - 1) % IN_GAME_MENU.length;
			break;
		case DOWN:
			menuIndex = (menuIndex + 1) % IN_GAME_MENU.length;
			break;
		case FIRE:
			previousScreen = STATE_GAME_MENU;
			switch (menuIndex) {
			case 0:
				resumePlay();
				break;
			case 1:
				state = STATE_SHOP;
				break;
			case 2:
				mode = 1;
				state = STATE_HELP;
				break;
			case 3:
				settingsMode = 1;
				soundOption = soundState;
				state = STATE_SETTINGS;
				break;
			case 4:
				state = STATE_MAIN_MENU;
				break;
			}
			break;
		}
	}

	public final void exitGame() {
		midlet.destroyApp(true);
	}

	/**
	 * Leaving the screen during play pauses into the in-game menu.
	 */
	protected final synchronized void hideNotify() {
		if (state == STATE_PLAY) {
			pausePlay();
			menuIndex = 0;
			state = STATE_GAME_MENU;
		}
	}

	/**
	 * Saves, stops the game thread and the music; main.destroyApp calls it on the way out.
	 */
	public final void release() {
		running = false;
		saveRecords();
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
