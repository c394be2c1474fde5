/*
 * Draws one frame of a sprite sheet held in a single image and steps through an optional frame
 * sequence each time it is painted. Frames are counted row by row across the sheet, so a frame
 * index is turned into a source offset by dividing by the column count. Each paint call clips to
 * one frame-sized rectangle and draws the whole image shifted so that only the chosen frame shows.
 * Position is kept in posX and posY, while offsetX, offsetY, boundsWidth and boundsHeight give the
 * box used for hit tests.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite {
	// Animation
	private int[] frameSequence;

	private Image image;

	public int frameWidth;
	public int frameHeight;
	private int srcOffsetX;
	private int srcOffsetY;
	private int columns;
	private int frameIndex;
	private int sequenceIndex;

	private int offsetX;
	private int offsetY;

	public int boundsWidth;

	public int boundsHeight;

	private int repeatCount;

	private int frameDuration;

	private int tickCounter = 0;

	public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
		init(image, frameWidth, frameHeight);
	}

	private void init(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		int imageWidth = this.image.getWidth();
		// Any leftover width narrower than a frame is ignored, so those pixels are never used as a
		// frame.
		this.columns = imageWidth / this.frameWidth;
		this.offsetX = 0;
		this.offsetY = 0;
		this.boundsWidth = this.frameWidth;
		this.boundsHeight = this.frameHeight;
		this.frameSequence = null;
		setFrame(0);
	}

	/**
	 * If the new sequence has the same contents as the current one, only the timing and repeat
	 * count change and playback keeps its place. Otherwise it starts again from the first entry.
	 */
	public final void setFrameSequence(int[] sequence, int time, int repetitions) {
		if (sequence == null)
			return;
		frameDuration = time;
		repeatCount = repetitions;
		if (frameSequence != null && sequence.length == frameSequence.length) {
			outer: {
				for (int i = 0; i < sequence.length; i++) {
					if (frameSequence[i] != sequence[i])
						break outer;
				}
				return;
			}
		}
		frameSequence = sequence;
		sequenceIndex = 0;
		setFrame(frameSequence[sequenceIndex]);
		// A sequence of one entry just shows that frame and is dropped, so isAnimating then
		// returns false.
		if (frameSequence.length < 2) {
			frameSequence = null;
		}
	}

	public final void clearSequence() {
		frameSequence = null;
	}

	/**
	 * With 4 columns, frame 5 is in row 1, column 1, so the source offset is one frameWidth across
	 * and one frameHeight down.
	 */
	public final void setFrame(int frameIndex) {
		if (this.frameIndex == frameIndex)
			return;
		this.frameIndex = frameIndex;
		int fx = this.frameIndex / columns;
		srcOffsetY = fx * frameHeight;
		srcOffsetX = (this.frameIndex % columns) * frameWidth;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * The edges are excluded, so a point lying on the box's border does not count as inside.
	 */
	public final boolean containsPoint(int x, int y) {
		if ((x > getLeft() && x < getLeft() + boundsWidth)
				&& (y > getTop() && y < getTop() + boundsHeight))
			return true;
		return false;
	}

	public final boolean intersects(int x, int y, int w, int h) {
		if ((this.getLeft() + boundsWidth > x &&
			 this.getLeft() < x + w)&&
			(this.getTop() + boundsHeight > y &&
			 this.getTop() < y + h))
			return true;
		return false;
	}

	public final void translate(int dx, int dy) {
		posX += dx;
		posY += dy;
	}

	public final int getCenterX() {
		return posX + (frameWidth / 2);
	}

	public final int getCenterY() {
		return posY + (frameHeight / 2);
	}

	public final int getLeft() {
		return posX + offsetX;
	}

	public final int getTop() {
		return posY + offsetY;
	}

	public final boolean isAnimating() {
		if (frameSequence != null) {
			return true;
		}
		return false;
	}

	public int posX;

	public int posY;

	/**
	 * The offsets are subtracted from the position, and the image is drawn back by the source
	 * offset so the clip shows only the current frame.
	 */
	public void paint(int offsetX, int offsetY, Graphics g) {
		if (frameSequence != null) {
			advance();
		}
		if (frameIndex < 0)
			return;
		g.setClip(posX - offsetX, posY - offsetY, frameWidth, frameHeight);
		g.drawImage(image, posX - offsetX - srcOffsetX, posY - offsetY
				- srcOffsetY, 0);
	}

	public final void paintAt(int offsetX, int offsetY, Graphics g, int x, int y) {
		if (frameSequence != null) {
			advance();
		}
		if (frameIndex < 0)
			return;
		g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
		g.drawImage(image, x - offsetX - srcOffsetX, y - offsetY - srcOffsetY,
				0);
	}

	public final void paintFrame(int frameIndex, int offsetX, int offsetY,
			Graphics g, int x, int y) {
		if (this.frameIndex < 0)
			return;
		int srcOffsetX;
		int srcOffsetY;
		int fx = frameIndex / columns;
		srcOffsetY = fx * frameHeight;
		srcOffsetX = (frameIndex % columns) * frameWidth;
		g.setClip(x - offsetX, y - offsetY, frameWidth, frameHeight);
		g.drawImage(image, x - offsetX - srcOffsetX, y - offsetY - srcOffsetY,
				0);
	}

	/**
	 * A repeatCount of 0 loops the sequence forever. Otherwise each finished pass counts it down,
	 * and the sequence stops once it reaches 0.
	 */
	private void advance() {
		if (sequenceIndex >= frameSequence.length) {
			if (repeatCount != 0) {
				if (--repeatCount <= 0) {
					frameSequence = null;
					return;
				}
			}
			sequenceIndex = 0;
		}
		setFrame(frameSequence[sequenceIndex]);
		// Each frame lasts frameDuration + 1 paints: with a duration of 2, the counter reaches 3
		// on the third paint and only then moves on.
		if (++tickCounter > frameDuration) {
			sequenceIndex++;
			tickCounter = 0;
		}
	}
}
