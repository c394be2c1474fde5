/*
 * Shows a scrollable six-line message box on a background panel with a back icon, and turns key
 * presses into scrolling or a return to GameCanvas.STATE_PLAY. setMessage replaces the text shown
 * on the next paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankScreen {
	private GameCanvas game;
	private Image backImage;
	private Image bgImage;
	private TextBox dialog;

	public RankScreen(GameCanvas game) {
		this.game = game;
		this.bgImage = ImageLoader.loadImage("/image/UI/ba2.png");
		this.backImage = ImageLoader.loadImage("/image/UI/back.png");
		this.dialog = new TextBox();
		this.dialog.visible = false;
		this.dialog.width = 169;
		this.dialog.setLineCount(6);
	}

	public final void setMessage(String text) {
		this.dialog.setText(text);
	}

	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Places a 220-pixel-wide panel centered horizontally: on a 240-pixel screen, (240 - 220)
		// >> 1 puts it at x 10.
		GameCanvas.drawPanel(g, 220, 210, 90, 90, (GameCanvas.screenWidth - 220) >> 1, 30, this.bgImage);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Centers the box vertically from its current height: screen height 320 and box height 100
		// give y 110.
		this.dialog.setPosition(30, (GameCanvas.screenHeight - this.dialog.height) / 2);
		this.dialog.paintHighlighted(g);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Anchored by its bottom-right corner, 4 pixels in from the right edge and 1 up from the
		// bottom.
		g.drawImage(this.backImage, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Both soft keys and FIRE return to play. DOWN and UP scroll the text.
	 */
	public final void handleKey(int keyCode) {
		if(keyCode == GameCanvas.leftSoftKey) {
			GameCanvas.state = GameCanvas.STATE_PLAY;
		} else if(keyCode == GameCanvas.rightSoftKey) {
			GameCanvas.state = GameCanvas.STATE_PLAY;
		} else {
			int gameAction = this.game.getGameAction(keyCode);
			if(gameAction == Canvas.DOWN) {
				this.dialog.scrollDown();
			} else if(gameAction == Canvas.UP) {
				this.dialog.scrollUp();
			} else if(gameAction == Canvas.FIRE) {
				GameCanvas.state = GameCanvas.STATE_PLAY;
			}

		}
	}
}
