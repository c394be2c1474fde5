import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankScreen {
	private GameCanvas game;
	private Image backImage;
	private Image bgImage;
	private TextBox menu;

	public RankScreen(GameCanvas game) {
		this.game = game;
		this.bgImage = ImageLoader.loadImage("/image/UI/ba2.png");
		this.backImage = ImageLoader.loadImage("/image/UI/back.png");
		this.menu = new TextBox();
		this.menu.visible = false;
		this.menu.width = 169;
		this.menu.setLineCount(6);
	}

	public final void setMessage(String text) {
		this.menu.setText(text);
	}

	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		// The panel is centered horizontally; a 240-wide screen gives x 10.
		GameCanvas.drawPanel(g, 220, 210, 90, 90, (GameCanvas.screenWidth - 220) >> 1, 30, this.bgImage);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.menu.setPosition(30, (GameCanvas.screenHeight - this.menu.height) / 2);
		this.menu.paintHighlighted(g);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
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
				this.menu.scrollDown();
			} else if(gameAction == Canvas.UP) {
				this.menu.scrollUp();
			} else if(gameAction == Canvas.FIRE) {
				GameCanvas.state = GameCanvas.STATE_PLAY;
			}

		}
	}
}
