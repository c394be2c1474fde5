import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Five-way pad. state holds the focused direction, one of the stateX constants 1 to 5, and starts
 * at stateCenter.
 */
public final class DirectionPad {
	public static int stateUp = 1;
	public static int stateDown = 2;
	public static int stateLeft = 3;
	public static int stateRight = 4;
	public static int stateCenter = 5;
	private Image image;
	public int spacingX;
	public int spacingY;
	private AnimatedSprite upPad;
	private AnimatedSprite downPad;
	private AnimatedSprite leftPad;
	private AnimatedSprite rightPad;
	private AnimatedSprite centerPad;
	public int state;
	private int posX;
	private int posY;
	private int[] offColor = new int[3];
	private int[] focusColor = new int[3];
	public boolean locked = false;
	public boolean dualEnabled = true;

	public DirectionPad(Image image, int spacingX, int spacingY) {
		this.focusColor[1] = 255;
		this.focusColor[2] = 255;
		this.image = image;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		this.upPad = new AnimatedSprite(this.image, this.spacingX, this.spacingY);
		this.downPad = new AnimatedSprite(this.image, this.spacingX, this.spacingY);
		this.leftPad = new AnimatedSprite(this.image, this.spacingX, this.spacingY);
		this.rightPad = new AnimatedSprite(this.image, this.spacingX, this.spacingY);
		this.centerPad = new AnimatedSprite(this.image, this.spacingX, this.spacingY);
		this.state = stateCenter;
	}

	/**
	 * Each neighbor sits one spacing plus one pixel from the center, which leaves a 1-pixel gap.
	 * With spacingY 24 and center (50, 50), the up pad lands at (50, 25).
	 */
	public final void layout(int centerX, int centerY) {
		
		// Position all pads around the center
		this.posX = centerX;
		this.posY = centerY;
		this.centerPad.setPosition(this.posX, this.posY);
		this.upPad.setPosition(this.posX, this.posY - this.spacingY - 1);
		this.downPad.setPosition(this.posX, this.posY + 1 + this.spacingY);
		this.leftPad.setPosition(this.posX - this.spacingX - 1, this.posY);
		this.rightPad.setPosition(this.posX + this.spacingX + 1, this.posY);
	}

	public final void setUpLevel(int level) {
		this.upPad.setFrame(level);
	}

	public final void setDownLevel(int level) {
		this.downPad.setFrame(level);
	}

	public final void setLeftLevel(int level) {
		this.leftPad.setFrame(level);
	}

	public final void setRightLevel(int level) {
		this.rightPad.setFrame(level);
	}

	public final void setCenterLevel(int level) {
		this.centerPad.setFrame(level);
	}

	/**
	 * From the opposite side, focus returns to center. From center or a perpendicular side, it
	 * jumps up. If already up, it stays. The other move methods follow the same rule.
	 */
	public final void moveUp() {
		
		// Directional focus movement; center acts as a reference point
		if(this.state == stateDown) {
			this.state = stateCenter;
		} else if(this.state == stateCenter || this.state == stateLeft || this.state == stateRight) {
			this.state = stateUp;
		}
	}

	/**
	 * With dualEnabled false, focus never enters stateDown, which matches paint skipping that
	 * pad. Leaving stateUp for center still works.
	 */
	public final void moveDown() {
		
		// Directional focus movement; center acts as a reference point
		if(this.state == stateUp) {
			this.state = stateCenter;
		} else if((this.state == stateCenter || this.state == stateLeft || this.state == stateRight) && this.dualEnabled) {
			this.state = stateDown;
		}
	}

	public final void moveLeft() {
		
		// Directional focus movement; center acts as a reference point
		if(this.state == stateRight) {
			this.state = stateCenter;
		} else if(this.state == stateCenter || this.state == stateUp || this.state == stateDown) {
			this.state = stateLeft;
		}
	}

	public final void moveRight() {
		
		// Directional focus movement; center acts as a reference point
		if(this.state == stateLeft) {
			this.state = stateCenter;
		} else if(this.state == stateCenter || this.state == stateUp || this.state == stateDown) {
			this.state = stateRight;
		}
	}

	/**
	 * The clip is a fixed 176x208 area. All outlines are drawn before any sprite, so the sprites
	 * cover them wherever they overlap.
	 */
	public final void paint(Graphics g) {
		int originX = 0;
		int originY = 0;
		g.setClip(0, 0, 176, 208);
		this.drawPad(stateUp, this.upPad, g);
		if(this.dualEnabled) {
			this.drawPad(stateDown, this.downPad, g);
		}

		this.drawPad(stateLeft, this.leftPad, g);
		this.drawPad(stateRight, this.rightPad, g);
		this.drawPad(stateCenter, this.centerPad, g);
		this.centerPad.paint(originX, originY, g);
		this.upPad.paint(originX, originY, g);
		this.leftPad.paint(originX, originY, g);
		if(this.dualEnabled) {
			this.downPad.paint(originX, originY, g);
		}

		this.rightPad.paint(originX, originY, g);
	}

	/**
	 * The outline is 30x30 and starts one pixel up and left of the pad sprite's position.
	 */
	private void drawPad(int padState, AnimatedSprite pad, Graphics g) {
		if(this.state == padState) {
			g.setColor(this.focusColor[0], this.focusColor[1], this.focusColor[2]);
		} else {
			g.setColor(this.offColor[0], this.offColor[1], this.offColor[2]);
		}

		if(pad.equals(this.upPad)) {
			this.posY = -1;
		} else if(pad.equals(this.downPad)) {
			this.posY = 1;
		} else if(pad.equals(this.leftPad)) {
			this.posX = -2;
		} else if(pad.equals(this.rightPad)) {
			this.posX = 1;
		}

		g.drawRect(pad.posX - 1, pad.posY - 1, 30, 30);
	}
}
