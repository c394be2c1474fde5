/*
 * Draws and drives the game-start menu: a three-item top list and, once its first item is chosen,
 * a submenu of four rows when GameCanvas.gameMode is 1 or six rows otherwise, plus confirm/cancel
 * popups that share one TextBox. handleKey only moves cursors and raises flags (pendingStart,
 * pendingResume and the three unlocking flags). update later acts on those flags by calling
 * GameCanvas startGame, continueGame or pay and saving records. paint reads the same fields to
 * decide what to draw. Many flags are public static, so every instance and other classes share
 * them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen
{
	/**
	 * Owner canvas: it maps key codes to game actions, loads and saves records, and starts or
	 * continues the game for update.
	 */
	private GameCanvas game;
	private Image bgImage;
	/**
	 * A strip of frames, each boxWidth wide; paint shows the frame picked by
	 * MainMenuScreen.selectedOption through a boxWidth by boxHeight clip.
	 */
	private Image titleImage;
	private Image lockImage;
	/**
	 * Sprite sheet holding the three top-level entries and the back row of both submenus, cut out
	 * by 13 px high clips.
	 */
	private Image textImage;
	private Image lineImage;
	private Image panelImage;
	private Image arrowImage;
	private Image loadingImage;
	/**
	 * Bar frame drawn at the screen centre while loading; loadImageB is drawn over it and revealed
	 * from the left as loadProgress grows.
	 */
	private Image loadImageA;
	private Image loadImageB;
	/**
	 * Sprite sheet for the mode 1 rows: a row drawn at its y shows the image's top 13 px
	 * (highlighted look), and drawn 13 px higher it shows the next 13 px (normal look).
	 */
	private Image hardImage;
	/**
	 * Sprite sheet for the six-row submenu; its row segments lie side by side and are used with
	 * the same 13 px shift as hardImage.
	 */
	private Image mapNameImage;
	/**
	 * 0 while the top list is shown; otherwise the selected submenu row, 1 to 4 in mode 1 and 1 to
	 * 6 in any other mode, with the last row being back.
	 */
	public int submenuIndex = 0;
	/**
	 * Top y of the submenu panel; every submenu row, arrow and separator is placed relative to it.
	 */
	public int panelTop = 146;
	/**
	 * Fixed layout size used for most positions; the overlays use GameCanvas.canvasWidth and
	 * canvasHeight instead, so the two sizes can differ.
	 */
	public int screenWidth = 240;
	public int screenHeight = 320;
	/**
	 * Pushes the whole top-list layout and the title frame down by this many pixels.
	 */
	public int offsetY = 32;
	public int boxWidth = 53;
	public int boxHeight = 13;
	/**
	 * Width in pixels of the clip that reveals loadImageB; each paint during loading adds 12, and
	 * only the constructor resets it.
	 */
	public static int loadProgress;
	/**
	 * Top-list cursor, kept in 0 to 2 by wrapping in handleKey.
	 */
	private int mainIndex = 0;
	/**
	 * Request for update to start a new game; update checks it before pendingResume and clears
	 * both.
	 */
	public static boolean pendingStart = false;
	public static boolean pendingResume = false;
	/**
	 * True only while update is inside startGame or continueGame, so the loading overlay appears
	 * only in paints made during that call.
	 */
	private boolean drawingLoading = false;
	public ProgressBar progressBar;
	/**
	 * The hint strings are built once, when this object is created, so later changes to
	 * GameCanvas.feeText do not reach them.
	 */
	public String nightmareHint = "挑战极限，已破解" + GameCanvas.feeText + "已破解"
			+ GameCanvas.feeText + "已破解，永久开启噩梦模式！";
	/**
	 * Shown in the dialog once the nightmare unlock has succeeded.
	 */
	public String nightmareDoneText = "噩梦模式已经开通，请继续游戏";
	/**
	 * Nightmare popup, drawn and handled only in mode 1; while it is true it takes every key.
	 */
	public static boolean nightmarePopup = false;
	/**
	 * Copied from GameCanvas.nightmareUnlocked at construction and set by the result of pay in
	 * update.
	 */
	public static boolean nightmarePassed = false;
	/**
	 * Request for update to call pay for the nightmare unlock; update clears it whatever the
	 * result.
	 */
	public static boolean nightmareUnlocking = false;
	public String hellHint = "挑战极限，已破解" + GameCanvas.feeText + "已破解"
			+ GameCanvas.feeText + "已破解，永久开启地狱模式！";
	public String hellDoneText = "地狱模式已经开通，请继续游戏";
	/**
	 * Same role as nightmarePopup; when both are set, the nightmare popup is drawn and handled
	 * first.
	 */
	public static boolean hellPopup = false;
	public static boolean hellPassed = false;
	public static boolean hellUnlocking = false;
	/**
	 * Hint shown when top item 0 is chosen outside mode 1 before the levels are unlocked.
	 */
	public String deathHint = "挑战极限，挑战恐怖死亡模式，已破解"
			+ GameCanvas.feeText + "已破解" + GameCanvas.feeText
			+ "已破解，永久开启游戏死亡模式！";
	public String levelClearText = "您的关卡已经开通，请继续游戏";
	/**
	 * Mirrors GameCanvas.levelsUnlocked at construction and takes the result of pay in update.
	 */
	public boolean levelPassed = false;
	public boolean levelUnlocking = false;
	/**
	 * Level-unlock popup; unlike the two mode 1 popups it is drawn and handled in every mode and
	 * takes every key while shown.
	 */
	public boolean popupVisible = false;
	/**
	 * One TextBox shared by all three popups; its text is whatever the last path to open or
	 * complete a popup set.
	 */
	public TextBox dialog;
	/**
	 * Drawn bottom-left to match leftSoftKey as confirm in handleKey; cancelImage sits
	 * bottom-right for rightSoftKey.
	 */
	private Image confirmImage;
	private Image cancelImage;

	/**
	 * Loads the images once, reads the unlock state from GameCanvas after loadRecords, and seeds
	 * the dialog text.
	 */
	public MenuScreen( GameCanvas game )
	{
		this.game = game;
		progressBar = new ProgressBar( new int[]
		{ 255, 255, 255 }, new int[] { 0, 0, 0 }, new int[] { 248, 210, 30 },
				150, 5, 100 );
		lineImage = ImageLoader.loadImage( "/image/UI/LINE2.png" );
		bgImage = ImageLoader.loadImage( "/image/UI/fm.png" );
		titleImage = ImageLoader.loadImage( "/image/UI/TEXT01.png" );
		lockImage = ImageLoader.loadImage( "/image/UI/lasuo.png" );
		textImage = ImageLoader.loadImage( "/image/UI/text03.png" );
		panelImage = ImageLoader.loadImage( "/image/UI/ba.png" );
		arrowImage = ImageLoader.loadImage( "/image/UI/jt.png" );
		loadingImage = ImageLoader.loadImage( "/image/UI/loading.png" );
		loadImageA = ImageLoader.loadImage( "/image/UI/L1.png" );
		loadImageB = ImageLoader.loadImage( "/image/UI/L2.png" );
		hardImage = ImageLoader.loadImage( "/image/UI/hard.png" );
		mapNameImage = ImageLoader.loadImage( "/image/UI/mapname.png" );
		// Reset here so each new MenuScreen starts its loading bar empty.
		MenuScreen.loadProgress = 0;
		ImageLoader.loadImage( "/image/UI/back.png" );
		ImageLoader.loadImage( "/image/UI/ba2.png" );
		this.dialog = new TextBox();
		this.dialog.visible = false;
		this.dialog.width = 179;
		this.dialog.setLineCount( 7 );
		// Runs before GameCanvas.nightmareUnlocked, hellUnlocked and levelsUnlocked are read
		// below.
		game.loadRecords();
		// Both branches clear the static unlocking flag, so no pay request left over from an
		// earlier instance is carried out by update.
		if ( GameCanvas.nightmareUnlocked )
		{
			nightmarePassed = true;
			nightmareUnlocking = false;
		}
		else
		{
			nightmarePassed = false;
			nightmareUnlocking = false;
		}
		// Each setText in the constructor overwrites the one before it, so the dialog ends up
		// holding levelClearText or deathHint; handleKey sets the matching hint again before it
		// opens any hint popup.
		if ( nightmarePassed )
		{
			dialog.setText( nightmareDoneText );
		}
		else
		{
			dialog.setText( nightmareHint );
		}
		if ( GameCanvas.hellUnlocked )
		{
			hellPassed = true;
			hellUnlocking = false;
		}
		else
		{
			hellPassed = false;
			hellUnlocking = false;
		}
		if ( hellPassed )
		{
			dialog.setText( hellDoneText );
		}
		else
		{
			dialog.setText( hellHint );
		}
		if ( GameCanvas.levelsUnlocked )
		{
			levelPassed = true;
			levelUnlocking = false;
		}
		else
		{
			levelPassed = false;
			levelUnlocking = false;
		}
		if ( levelPassed )
		{
			dialog.setText( levelClearText );
		}
		else
		{
			dialog.setText( deathHint );
		}
		confirmImage = ImageLoader.loadImage( "/image/UI/confirm.png" );
		cancelImage = ImageLoader.loadImage( "/image/UI/cancel.png" );
	}

	/**
	 * Draws from back to front: background, title frame and lock image, then either a submenu or
	 * the top list, then the loading overlay and any popup. Almost every draw resets the clip,
	 * because most images are sprite sheets and the clip picks out one piece of them.
	 */
	public final void paint( Graphics graphics )
	{
		graphics.setColor( 0, 0, 0 );
		graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
		// A nonzero submenuIndex means a submenu is open.
		if ( submenuIndex != 0 )
		{
			graphics.drawImage( bgImage, 0, 0, Graphics.TOP
					| Graphics.LEFT );
			// With screenWidth 240 and boxWidth 53 the clip starts at x 93; for selectedOption 2
			// the strip is drawn at 93 - 106 = -13, so its third frame (pixels 106 to 158) falls
			// in the clip.
			graphics.setClip( screenWidth - boxWidth >> 1, 80 + offsetY,
					boxWidth, boxHeight );
			graphics.drawImage( titleImage, ( screenWidth - boxWidth >> 1 )
					- MainMenuScreen.selectedOption * boxWidth, 80 + offsetY,
					Graphics.TOP | Graphics.LEFT );
			graphics.setClip( 0, 0, screenWidth, screenHeight );
			graphics.drawImage( lockImage, ( screenWidth >> 1 ) - 30,
					105 + offsetY, Graphics.TOP | Graphics.LEFT );
			// Mode 1 shows a heading row, four difficulty rows and a back row, spaced 19 px apart.
			if ( GameCanvas.gameMode == 1 )
			{
				GameCanvas.drawPanel( graphics, 100, 100, 60, 60, screenWidth - 100 >> 1,
						panelTop, panelImage );
				// The heading row is drawn at its own y, not shifted up 13 px like the selectable
				// rows below.
				graphics.setClip( ( screenWidth >> 1 ) - 25, panelTop + 6, 49, 13 );
				graphics.drawImage( hardImage, ( screenWidth >> 1 ) + 71 - 24,
						panelTop + 6, Graphics.TOP | Graphics.HCENTER );
				// Each selectable row is first drawn 13 px higher to show its normal look; the
				// switch below redraws the selected one.
				graphics.setClip( ( screenWidth >> 1 ) - 16, panelTop + 7 + 19,
						31, 13 );
				graphics.drawImage( hardImage, ( screenWidth >> 1 ) + 71 - 64,
						panelTop + 7 + 19 - 13, Graphics.TOP | Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 16, panelTop + 7 + 38,
						31, 13 );
				graphics.drawImage( hardImage, ( screenWidth >> 1 ) + 71 - 95,
						panelTop + 7 + 38 - 13, Graphics.TOP | Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 16, panelTop + 7 + 57,
						31, 13 );
				graphics.drawImage( hardImage, ( screenWidth >> 1 ) + 71 - 126,
						panelTop + 7 + 57 - 13, Graphics.TOP | Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 18, panelTop + 7 + 76,
						37, 13 );
				graphics.drawImage( textImage, ( screenWidth >> 1 ) + 24,
						panelTop + 7 + 76 - 13, Graphics.TOP | Graphics.HCENTER );
				// highlight the selected entry: arrow plus the active row of the sprite strip
				switch ( submenuIndex )
				{
					// Redraws the chosen row at its own y to show the highlighted look over the
					// normal one, and places the arrow at panelTop + 10 + index * 18; for row 2
					// that is 146 + 10 + 36 = 192.
					case 1:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11,
								panelTop + 10 + submenuIndex * 18, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11, panelTop + 10 + submenuIndex * 18,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 16,
								panelTop + 7 + 19, 31, 13 );
						graphics.drawImage( hardImage, ( screenWidth >> 1 )
								+ 71 - 64, panelTop + 7 + 19,
								Graphics.TOP | Graphics.HCENTER );
						break;
					case 2:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11,
								panelTop + 10 + submenuIndex * 18, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11, panelTop + 10 + submenuIndex * 18,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 16,
								panelTop + 7 + 38, 31, 13 );
						graphics.drawImage( hardImage, ( screenWidth >> 1 )
								+ 71 - 95, panelTop + 7 + 38,
								Graphics.TOP | Graphics.HCENTER );
						break;
					case 3:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11,
								panelTop + 10 + submenuIndex * 18, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11, panelTop + 10 + submenuIndex * 18,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 16,
								panelTop + 7 + 57, 31, 13 );
						graphics.drawImage( hardImage, ( screenWidth >> 1 )
								+ 71 - 126, panelTop + 7 + 57,
								Graphics.TOP | Graphics.HCENTER );
						break;
					case 4:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11,
								panelTop + 10 + submenuIndex * 18, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11, panelTop + 10 + submenuIndex * 18,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 18,
								panelTop + 7 + 76, 37, 13 );
						graphics.drawImage( textImage, ( screenWidth >> 1 )
								+ 24, panelTop + 7 + 76,
								Graphics.TOP | Graphics.HCENTER );
						break;
				}
				// One separator under each of rows 1 to 4 at panelTop + 3 + index * 19, clipped to
				// an 84 px band around the centre.
				for ( int index = 1; index < 5; index++ )
				{
					graphics.setClip( ( screenWidth >> 1 ) - 42, 0, 84,
							screenHeight );
					graphics.drawImage( lineImage, screenWidth >> 1, panelTop
							+ 3 + index * 19, Graphics.TOP | Graphics.HCENTER );
				}
			}
			else
			{
				// Taller panel (140 instead of 100) for the heading, five map rows and the back
				// row.
				GameCanvas.drawPanel( graphics, 100, 140, 60, 60, screenWidth - 100 >> 1,
						panelTop, panelImage );
				graphics.setClip( ( screenWidth >> 1 ) - 25, panelTop + 6, 49, 13 );
				graphics.drawImage( mapNameImage, ( screenWidth >> 1 ) + 155 - 24,
						panelTop + 6, Graphics.TOP | Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 28, panelTop + 7 + 19,
						55, 13 );
				// Each x subtracts the widths of the earlier segments in mapNameImage (49, 55, 55,
				// 43, 54) and about half the row's own clip width, so the next segment lands under
				// its clip.
				graphics.drawImage( mapNameImage, ( screenWidth >> 1 ) + 155
						- 49 - 27, panelTop + 7 + 19 - 13, Graphics.TOP
						| Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 28, panelTop + 7 + 38,
						55, 13 );
				graphics.drawImage( mapNameImage, ( screenWidth >> 1 ) + 155
						- 49 - 55 - 27, panelTop + 7 + 38 - 13, Graphics.TOP
						| Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 22 - 6, panelTop + 7
						+ 57, 43, 13 );
				graphics.drawImage( mapNameImage, ( screenWidth >> 1 ) + 155
						- 49 - 55 - 55 - 21 - 6, panelTop + 7 + 57 - 13,
						Graphics.TOP | Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 27, panelTop + 7 + 76,
						54, 13 );
				graphics.drawImage( mapNameImage, ( screenWidth >> 1 ) + 155
						- 49 - 55 - 55 - 43 - 27, panelTop + 7 + 76 - 13,
						Graphics.TOP | Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 28, panelTop + 7 + 95,
						55, 13 );
				graphics.drawImage( mapNameImage, ( screenWidth >> 1 ) + 155
						- 49 - 55 - 55 - 43 - 54 - 27, panelTop + 7 + 95 - 13,
						Graphics.TOP | Graphics.HCENTER );
				graphics.setClip( ( screenWidth >> 1 ) - 18, panelTop + 7 + 114,
						37, 13 );
				graphics.drawImage( textImage, ( screenWidth >> 1 ) + 24,
						panelTop + 7 + 114 - 13, Graphics.TOP
								| Graphics.HCENTER );
				// Arrow y is panelTop + 8 + index * 19, 4 px further left than in mode 1 except on
				// the back row; for row 6 it is 146 + 8 + 114 = 268.
				switch ( submenuIndex )
				{
					case 1:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11 - 4,
								panelTop + 8 + submenuIndex * 19, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11 - 4, panelTop + 8 + submenuIndex * 19,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 28,
								panelTop + 7 + 19, 55, 13 );
						graphics.drawImage( mapNameImage, ( screenWidth >> 1 )
								+ 155 - 49 - 27, panelTop + 7 + 19,
								Graphics.TOP | Graphics.HCENTER );
						break;
					case 2:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11 - 4,
								panelTop + 8 + submenuIndex * 19, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11 - 4, panelTop + 8 + submenuIndex * 19,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 28,
								panelTop + 7 + 38, 55, 13 );
						graphics.drawImage( mapNameImage, ( screenWidth >> 1 )
								+ 155 - 49 - 55 - 27, panelTop + 7 + 38,
								Graphics.TOP | Graphics.HCENTER );
						break;
					case 3:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11 - 4,
								panelTop + 8 + submenuIndex * 19, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11 - 4, panelTop + 8 + submenuIndex * 19,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 22 - 6,
								panelTop + 7 + 57, 43, 13 );
						graphics.drawImage( mapNameImage, ( screenWidth >> 1 )
								+ 155 - 49 - 55 - 55 - 21 - 6, panelTop + 7 + 57,
								Graphics.TOP | Graphics.HCENTER );
						break;
					case 4:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11 - 4,
								panelTop + 8 + submenuIndex * 19, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11 - 4, panelTop + 8 + submenuIndex * 19,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 27,
								panelTop + 7 + 76, 54, 13 );
						graphics.drawImage( mapNameImage, ( screenWidth >> 1 )
								+ 155 - 49 - 55 - 55 - 43 - 27, panelTop + 7
								+ 76, Graphics.TOP | Graphics.HCENTER );
						break;
					case 5:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11 - 4,
								panelTop + 8 + submenuIndex * 19, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11 - 4, panelTop + 8 + submenuIndex * 19,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 28,
								panelTop + 7 + 95, 55, 13 );
						graphics.drawImage( mapNameImage, ( screenWidth >> 1 )
								+ 155 - 49 - 55 - 55 - 43 - 54 - 27, panelTop
								+ 7 + 95, Graphics.TOP | Graphics.HCENTER );
						break;
					case 6:
						graphics.setClip( ( screenWidth >> 1 ) - 24 - 11,
								panelTop + 8 + submenuIndex * 19, 9, 11 );
						graphics.drawImage( arrowImage, ( screenWidth >> 1 )
								- 24 - 11, panelTop + 8 + submenuIndex * 19,
								Graphics.TOP | Graphics.LEFT );
						graphics.setClip( ( screenWidth >> 1 ) - 18,
								panelTop + 7 + 114, 37, 13 );
						graphics.drawImage( textImage, ( screenWidth >> 1 )
								+ 24, panelTop + 7 + 114, Graphics.TOP
								| Graphics.HCENTER );
						break;
				}
				// Separators under all six rows, placed the same way as in mode 1.
				for ( int index = 1; index < 7; index++ )
				{
					graphics.setClip( ( screenWidth >> 1 ) - 42, 0, 84,
							screenHeight );
					graphics.drawImage( lineImage, screenWidth >> 1, panelTop
							+ 3 + index * 19, Graphics.TOP | Graphics.HCENTER );
				}
			}
		}
		else
		{
			// Top list: title frame, lock image and three entries from textImage at y 119, 137 and
			// 155 plus offsetY.
			graphics.drawImage( bgImage, 0, 0, Graphics.TOP
					| Graphics.LEFT );
			graphics.setClip( screenWidth - boxWidth >> 1, 80 + offsetY,
					boxWidth, boxHeight );
			graphics.drawImage( titleImage, ( screenWidth - boxWidth >> 1 )
					- MainMenuScreen.selectedOption * boxWidth, 80 + offsetY,
					Graphics.TOP | Graphics.LEFT );
			graphics.setClip( 0, 0, screenWidth, screenHeight );
			graphics.drawImage( lockImage, ( screenWidth >> 1 ) - 30,
					105 + offsetY, Graphics.TOP | Graphics.LEFT );
			GameCanvas.drawPanel( graphics, 100, 60, 60, 60, screenWidth - 100 >> 1,
					114 + offsetY, panelImage );
			graphics.setClip( ( screenWidth >> 1 ) - 24, 119 + offsetY, 48,
					13 );
			// Drawn 13 px above the clip (106 against 119) to show the normal look; the switch
			// below redraws the selected entry at 119.
			graphics.drawImage( textImage, ( screenWidth >> 1 ) + 128,
					106 + offsetY, Graphics.TOP | Graphics.HCENTER );
			graphics.setClip( ( screenWidth >> 1 ) - 31, 137 + offsetY, 62,
					13 );
			graphics.drawImage( textImage, ( screenWidth >> 1 ) + 73, 124
					+ offsetY, Graphics.TOP | Graphics.HCENTER );
			graphics.setClip( ( screenWidth >> 1 ) - 18, 155 + offsetY, 37,
					13 );
			graphics.drawImage( textImage, ( screenWidth >> 1 ) + 24, 142
					+ offsetY, Graphics.TOP | Graphics.HCENTER );
			graphics
					.setClip( ( screenWidth >> 1 ) - 42, 0, 84 + offsetY,
							screenHeight );
			graphics.drawImage( lineImage, screenWidth >> 1, 134 + offsetY,
					Graphics.TOP | Graphics.HCENTER );
			graphics
					.setClip( ( screenWidth >> 1 ) - 42, 0, 84 + offsetY,
							screenHeight );
			graphics.drawImage( lineImage, screenWidth >> 1, 152 + offsetY,
					Graphics.TOP | Graphics.HCENTER );
			// The arrow sits 11 px left of each entry's clip, whose half-widths are 24, 31 and 18,
			// at y 120 + mainIndex * 18 + offsetY; for mainIndex 1 that is 120 + 18 + 32 = 170.
			switch ( mainIndex )
			{
				case 0:
					graphics.setClip( ( screenWidth >> 1 ) - 24 - 11, 120
							+ mainIndex * 18 + offsetY, 9, 11 );
					graphics.drawImage( arrowImage, ( screenWidth >> 1 )
							- 24 - 11, 120 + mainIndex * 18 + offsetY,
							Graphics.TOP | Graphics.LEFT );
					graphics.setClip( ( screenWidth >> 1 ) - 24, 119 + offsetY,
							48, 13 );
					graphics.drawImage( textImage, ( screenWidth >> 1 ) + 128,
							119 + offsetY, Graphics.TOP | Graphics.HCENTER );
					break;
				case 1:
					graphics.setClip( ( screenWidth >> 1 ) - 31 - 11, 120
							+ mainIndex * 18 + offsetY, 9, 11 );
					graphics.drawImage( arrowImage, ( screenWidth >> 1 )
							- 31 - 11, 120 + mainIndex * 18 + offsetY,
							Graphics.TOP | Graphics.LEFT );
					graphics.setClip( ( screenWidth >> 1 ) - 31, 137 + offsetY,
							62, 13 );
					graphics.drawImage( textImage, ( screenWidth >> 1 ) + 73,
							137 + offsetY, Graphics.TOP | Graphics.HCENTER );
					break;
				case 2:
					graphics.setClip( ( screenWidth >> 1 ) - 18 - 11, 120
							+ mainIndex * 18 + offsetY, 9, 11 );
					graphics.drawImage( arrowImage, ( screenWidth >> 1 )
							- 18 - 11, 120 + mainIndex * 18 + offsetY,
							Graphics.TOP | Graphics.LEFT );
					graphics.setClip( ( screenWidth >> 1 ) - 18, 155 + offsetY,
							37, 13 );
					graphics.drawImage( textImage, ( screenWidth >> 1 ) + 24,
							155 + offsetY, Graphics.TOP | Graphics.HCENTER );
					break;
			}
		}
		// loading overlay shown while the game is starting or resuming
		if ( drawingLoading )
		{
			progressBar.setPosition(
					( GameCanvas.canvasWidth - progressBar.width ) / 2,
					GameCanvas.canvasHeight / 2 );
			progressBar.paint( graphics );
			graphics.setColor( 0, 0, 0 );
			graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
			graphics.fillRect( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
			graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
			// The loading label sits 15 px above the vertical centre, with the bar frame at the
			// centre.
			graphics.drawImage( loadingImage, screenWidth >> 1,
					GameCanvas.canvasHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER );
			graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
			graphics.drawImage( loadImageA, screenWidth >> 1,
					GameCanvas.canvasHeight / 2, Graphics.TOP | Graphics.HCENTER );
			// After five paints the clip is 60 px wide; loadImageB starts at x (240 - 132) >> 1 =
			// 54, so 6 px of it show.
			MenuScreen.loadProgress += 12;
			graphics.setClip( 0, 0, MenuScreen.loadProgress, GameCanvas.canvasHeight );
			graphics.drawImage( loadImageB, screenWidth - 132 >> 1,
					GameCanvas.canvasHeight / 2 + 2, Graphics.TOP | Graphics.LEFT );
		}
		// The panel is 220 px wide and centred ((240 - 220) >> 1 = 10); the dialog sits at x 30,
		// centred vertically using its current height.
		if ( popupVisible )
		{
			graphics.setColor( 0, 0, 0 );
			graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
			GameCanvas.drawPanel( graphics, 220, 260, 60, 60,
					screenWidth - 220 >> 1, 10, panelImage );
			graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
			dialog.setPosition( 30, ( GameCanvas.canvasHeight - dialog.height ) / 2 );
			dialog.paintHighlighted( graphics );
			graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
			graphics.drawImage( cancelImage, GameCanvas.canvasWidth - 3,
					GameCanvas.canvasHeight - 12, Graphics.BOTTOM | Graphics.RIGHT );
			graphics.drawImage( confirmImage, 3, GameCanvas.canvasHeight - 12,
					Graphics.BOTTOM | Graphics.LEFT );
		}
		// Mode 1 popups are drawn last; only one is drawn, with nightmare checked before hell.
		if ( GameCanvas.gameMode == 1 )
		{
			if ( nightmarePopup )
			{
				graphics.setColor( 0, 0, 0 );
				graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
				GameCanvas.drawPanel( graphics, 220, 260, 60, 60, screenWidth - 220 >> 1,
						10, panelImage );
				graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
				dialog.setPosition( 30, ( GameCanvas.canvasHeight - dialog.height ) / 2 );
				dialog.paintHighlighted( graphics );
				graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
				graphics.drawImage( cancelImage, GameCanvas.canvasWidth - 3,
						GameCanvas.canvasHeight - 12, Graphics.BOTTOM | Graphics.RIGHT );
				graphics.drawImage( confirmImage, 3, GameCanvas.canvasHeight - 12,
						Graphics.BOTTOM | Graphics.LEFT );
				return;
			}
			else if ( hellPopup )
			{
				graphics.setColor( 0, 0, 0 );
				graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
				GameCanvas.drawPanel( graphics, 220, 260, 60, 60, screenWidth - 220 >> 1,
						10, panelImage );
				graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
				dialog.setPosition( 30, ( GameCanvas.canvasHeight - dialog.height ) / 2 );
				dialog.paintHighlighted( graphics );
				graphics.setClip( 0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight );
				graphics.drawImage( cancelImage, GameCanvas.canvasWidth - 3,
						GameCanvas.canvasHeight - 12, Graphics.BOTTOM | Graphics.RIGHT );
				graphics.drawImage( confirmImage, 3, GameCanvas.canvasHeight - 12,
						Graphics.BOTTOM | Graphics.LEFT );
				return;
			}
		}
	}

	/**
	 * Keys go first to an open mode 1 popup, then to the level popup, and only then to cursor
	 * movement. A key that reaches an open popup never moves the cursor, even when the popup
	 * ignores it.
	 */
	public final void handleKey( int keyCode )
	{
		// Arrows and FIRE are tested through the game action; the soft keys are compared by raw
		// key code against GameCanvas.leftSoftKey and rightSoftKey.
		int gameAction = this.game.getGameAction( keyCode );
		if ( GameCanvas.gameMode == 1 )
		{
			if ( nightmarePopup )
			{
				// After a successful unlock the popup stays open showing nightmareDoneText;
				// confirm then reopens the submenu on row 2, the nightmare row.
				if ( nightmarePassed )
				{
					if ( keyCode == GameCanvas.rightSoftKey )
					{
						nightmarePopup = false;
						return;
					}
					else if ( keyCode == GameCanvas.leftSoftKey )
					{
						submenuIndex = 2;
						nightmarePopup = false;
						return;
					}
				}
				else
				{
					if ( keyCode == GameCanvas.rightSoftKey )
					{
						nightmarePopup = false;
						return;
					}
					else if ( keyCode == GameCanvas.leftSoftKey )
					{
						// Only raises the request; update calls pay, and the popup stays open to
						// show the outcome.
						nightmareUnlocking = true;
					}
				}
				// Every other key is swallowed while this popup is open.
				return;
			}
			else if ( hellPopup )
			{
				if ( hellPassed )
				{
					if ( keyCode == GameCanvas.rightSoftKey )
					{
						hellPopup = false;
						return;
					}
					else if ( keyCode == GameCanvas.leftSoftKey )
					{
						// Row 3 is the hell row in the mode 1 submenu.
						submenuIndex = 3;
						hellPopup = false;
						return;
					}
				}
				else
				{
					if ( keyCode == GameCanvas.rightSoftKey )
					{
						hellPopup = false;
						return;
					}
					else if ( keyCode == GameCanvas.leftSoftKey )
					{
						hellUnlocking = true;
					}
				}
				return;
			}
		}
		if ( popupVisible )
		{
			if ( levelPassed )
			{
				if ( keyCode == GameCanvas.rightSoftKey )
				{
					popupVisible = false;
					return;
				}
				else if ( keyCode == GameCanvas.leftSoftKey )
				{
					// Confirm after the unlock opens the submenu on its first row.
					submenuIndex = 1;
					popupVisible = false;
					return;
				}
				else if ( gameAction == Canvas.DOWN )
				{
					this.dialog.scrollDown();
					return;
				}
				else if ( gameAction == Canvas.UP )
				{
					this.dialog.scrollUp();
					return;
				}
			}
			else			
			{
				if ( keyCode == GameCanvas.rightSoftKey )
				{
					this.popupVisible = false;
					return;
				}
				else if ( keyCode == GameCanvas.leftSoftKey )
				{
					// update calls pay on its next run; the popup stays open until cancel, or
					// until confirm once the unlock has succeeded.
					this.levelUnlocking = true;
					return;
				}
				else if ( gameAction == Canvas.DOWN )
				{
					this.dialog.scrollDown();
					return;
				}
				else if ( gameAction == Canvas.UP )
				{
					this.dialog.scrollUp();
				}
			}
			// Keys other than the soft keys and up or down are swallowed while the popup is open.
			return;
		}
		switch ( gameAction )
		{
			case Canvas.UP:
				if ( submenuIndex == 0 )
				{
					// Wraps around: from 0, UP gives -1, which becomes 2.
					if ( --mainIndex < 0 )
					{
						mainIndex = 2;
						return;
					}
				}
				else if ( GameCanvas.gameMode == 1 )
				{
					if ( --submenuIndex < 1 )
					{
						submenuIndex = 4;
						return;
					}
				}
				else if ( --submenuIndex < 1 )
				{
					// Outside mode 1 the submenu has six rows, so UP from row 1 wraps to 6.
					submenuIndex = 6;
					return;
				}
				break;
			case Canvas.DOWN:
				if ( submenuIndex == 0 )
				{
					if ( ++mainIndex > 2 )
					{
						mainIndex = 0;
						return;
					}
				}
				else if ( GameCanvas.gameMode == 1 )
				{
					// In mode 1 DOWN from row 4 wraps to row 1.
					if ( ++submenuIndex > 4 )
					{
						submenuIndex = 1;
						return;
					}
				}
				else if ( ++submenuIndex > 6 )
				{
					submenuIndex = 1;
					return;
				}
				break;
			case Canvas.FIRE:
				System.out.println( "选项 \uff1b\uff1b==" + mainIndex );
				if ( submenuIndex == 0 )
				{
					if ( mainIndex == 0 )
					{
						// Mode 1 opens its difficulty submenu without checking levelPassed.
						if ( GameCanvas.gameMode == 1 )
						{
							submenuIndex = 1;
							popupVisible = false;
							return;
						}
						else if ( levelPassed )
						{
							submenuIndex = 1;
							popupVisible = false;
							return;
						}
						else
						{
							// A mode 1 popup may have replaced the dialog text.
							dialog.setText( deathHint );
							popupVisible = true;
							return;
						}
					}
					else if ( mainIndex == 1 && GameCanvas.levelsUnlocked )
					{
						// Continue is only requested when the levels are unlocked; otherwise FIRE
						// on item 1 does nothing.
						MenuScreen.pendingStart = false;
						MenuScreen.pendingResume = true;
						return;
					}
					else if ( mainIndex == 2 )
					{
						mainIndex = 0;
						// mainIndex is reset so the cursor starts on the first item the next time
						// this list is shown.
						GameCanvas.state = GameCanvas.STATE_MAIN_MENU;
						return;
					}
				}
				else if ( GameCanvas.gameMode == 1 )
				{
					switch ( submenuIndex )
					{
						case 1:
							// Rows 1 to 3 set difficulty 1 to 3 before the start request.
							GameCanvas.difficulty = 1;
							MenuScreen.pendingStart = true;
							MenuScreen.pendingResume = false;
							break;
						case 2:
							if ( GameCanvas.nightmareUnlocked )
							{
								nightmarePopup = false;
								GameCanvas.difficulty = 2;
								MenuScreen.pendingStart = true;
								MenuScreen.pendingResume = false;
								break;
							}
							else
							{
								// The popup opens, but submenuIndex is still reset to 0 below, so
								// the top list is behind it until confirm reopens the submenu.
								nightmarePopup = true;
								dialog.setText( nightmareHint );
							}
							break;
						case 3:
							if ( GameCanvas.hellUnlocked )
							{
								GameCanvas.difficulty = 3;
								MenuScreen.pendingStart = true;
								MenuScreen.pendingResume = false;
								break;
							}
							else
							{
								hellPopup = true;
								dialog.setText( hellHint );
							}
							break;
						case 4:
							submenuIndex = 0;
							break;
					}
					// Any FIRE in the submenu, whether it starts a game, opens a popup or chooses
					// back, returns to the top list.
					submenuIndex = 0;
					return;
				}
				else
				{
					switch ( this.submenuIndex )
					{
						case 1:
							// Row n sets mapId to 99 + n, so row 1 gives 100 and row 5 gives 104.
							GameCanvas.mapId = 100;
							MenuScreen.pendingStart = true;
							MenuScreen.pendingResume = false;
							break;
						case 2:
							GameCanvas.mapId = 101;
							MenuScreen.pendingStart = true;
							MenuScreen.pendingResume = false;
							break;
						case 3:
							GameCanvas.mapId = 102;
							MenuScreen.pendingStart = true;
							MenuScreen.pendingResume = false;
							break;
						case 4:
							GameCanvas.mapId = 103;
							MenuScreen.pendingStart = true;
							MenuScreen.pendingResume = false;
							break;
						case 5:
							GameCanvas.mapId = 104;
							MenuScreen.pendingStart = true;
							MenuScreen.pendingResume = false;
							break;
						case 6:
							submenuIndex = 0;
							break;
					}
					submenuIndex = 0;
					// The held-key flags are cleared so no key state from the menu is still set
					// when the game starts.
					GameCanvas.upHeld = false;
					GameCanvas.downHeld = false;
					GameCanvas.leftHeld = false;
					GameCanvas.rightHeld = false;
					GameCanvas.fireHeld = false;
					return;
				}
				break;
		}
	}

	/**
	 * Carries out the requests handleKey raised: at most one start or resume, then at most one
	 * unlock, tested level first, then nightmare, then hell.
	 */
	public final void update()
	{
		if ( MenuScreen.pendingStart )
		{
			// Both flags are cleared before the call, so each request runs only once.
			MenuScreen.pendingResume = false;
			MenuScreen.pendingStart = false;
			// paint shows the loading overlay only while this flag is true, which is only for the
			// length of the call.
			drawingLoading = true;
			game.startGame();
			drawingLoading = false;
		}
		else if ( MenuScreen.pendingResume )
		{
			MenuScreen.pendingResume = false;
			MenuScreen.pendingStart = false;
			drawingLoading = true;
			game.continueGame();
			drawingLoading = false;
		}
		if ( levelUnlocking )
		{
			try
			{
				// Both branches make the same check; the only effect of the branch is that
				// payToggle flips on each attempt.
				if ( GameCanvas.payToggle )
				{
					// The result of pay becomes levelPassed; if pay throws, levelPassed keeps its
					// earlier value.
					levelPassed = GameCanvas.pay( String.valueOf( GameCanvas.payAddress )
							+ GameCanvas.payCodes[0], GameCanvas.payContent );
					GameCanvas.payToggle = !GameCanvas.payToggle;
				}
				else
				{
					levelPassed = GameCanvas.pay( String.valueOf( GameCanvas.payAddress )
							+ GameCanvas.payCodes[0], GameCanvas.payContent );
					GameCanvas.payToggle = !GameCanvas.payToggle;
				}
			}
			catch ( Exception ex )
			{
				levelUnlocking = false;
				ex.printStackTrace();
			}
			// On success the dialog shows levelClearText, GameCanvas.levelsUnlocked is set and the
			// records are saved; the popup stays open.
			if ( levelPassed )
			{
				dialog.setText( levelClearText );
				levelUnlocking = false;
				GameCanvas.levelsUnlocked = true;
				game.saveRecords();
			}
			// Cleared whatever the outcome, so a failed pay is tried again only if the user
			// confirms again.
			levelUnlocking = false;
		}
		else if ( nightmareUnlocking )
		{
			try
			{
				if ( GameCanvas.payToggle )
				{
					// Same pay call and toggle as the level unlock; the result becomes
					// nightmarePassed.
					nightmarePassed = GameCanvas.pay( String.valueOf( GameCanvas.payAddress )
							+ GameCanvas.payCodes[0], GameCanvas.payContent );
					GameCanvas.payToggle = !GameCanvas.payToggle;
				}
				else
				{
					nightmarePassed = GameCanvas
							.pay( String.valueOf( GameCanvas.payAddress )
									+ GameCanvas.payCodes[0],
									GameCanvas.payContent );
					GameCanvas.payToggle = !GameCanvas.payToggle;
				}
			}
			catch ( Exception ex )
			{
				nightmareUnlocking = false;
				ex.printStackTrace();
			}
			// On success GameCanvas.nightmareUnlocked is set and saved, and the open popup now
			// shows nightmareDoneText.
			if ( nightmarePassed )
			{
				dialog.setText( nightmareDoneText );
				nightmareUnlocking = false;
				GameCanvas.nightmareUnlocked = true;
				game.saveRecords();
			}
			nightmareUnlocking = false;
		}
		else if ( hellUnlocking )
		{
			try
			{
				if ( GameCanvas.payToggle )
				{
					// Same pay call and toggle again; the result becomes hellPassed.
					hellPassed = GameCanvas.pay( String.valueOf( GameCanvas.payAddress )
							+ GameCanvas.payCodes[0], GameCanvas.payContent );
					GameCanvas.payToggle = !GameCanvas.payToggle;
				}
				else
				{
					hellPassed = GameCanvas.pay( String.valueOf( GameCanvas.payAddress )
							+ GameCanvas.payCodes[0], GameCanvas.payContent );
					GameCanvas.payToggle = !GameCanvas.payToggle;
				}
			}
			catch ( Exception ex )
			{
				hellUnlocking = false;
				ex.printStackTrace();
			}
			// On success GameCanvas.hellUnlocked is set and saved, and the popup shows
			// hellDoneText.
			if ( hellPassed )
			{
				dialog.setText( hellDoneText );
				hellUnlocking = false;
				GameCanvas.hellUnlocked = true;
				game.saveRecords();
			}
			hellUnlocking = false;
		}
	}
}
