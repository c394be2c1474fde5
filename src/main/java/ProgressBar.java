/*
 * Draws a horizontal bar in three layers: a background rectangle, a filled part sized by value
 * relative to maxValue, and an optional outline. A caller sets the position and value, then calls
 * paint, which reads every field fresh each time. Each colour is a three-element array of red,
 * green and blue.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {

    // Drawing Color
    private int[] backColor = {0xC0, 0xC0, 0xC0};
    /**
     * The default border and fill share one blue, so the outline blends with the filled part.
     */
    private int[] borderColor = {0x00, 0x80, 0xFF};
    private int[] fillColor = {0x00, 0x80, 0xFF};

    //	Size
    public int width;
    /**
     * width and height are public and read on every paint, so changing them resizes the bar on the
     * next draw.
     */
    public int height;

    // Progress Bar Max Value
    public int maxValue;

    // Current Value
    private int value;

    // Position
    private int x, y;

    // *****************************
    // *        Construction       *
    // *****************************
    public ProgressBar() {
        // Default Size
        width = 20;
        // The defaults are 20x5 with max 100 and value 40, which fills 8 pixels.
        height = 5;

        // Default Max Value
        maxValue = 100;

        // Default Value
        value = 40;

        // Default Position
        x = 0;
        y = 0;
    }

    /**
     * The defaults are set first and then overwritten, so value stays 40 and the position stays
     * (0,0). The arrays are stored by reference, so later changes the caller makes to them show up
     * when drawn. background and fill need three entries each; border may be null to skip the
     * outline.
     */
    public ProgressBar(int[] background, int[] border, int[] fill, int width, int height, int maxValue) {
        // Default Size
        this.width = 20;
        this.height = 5;

        // Default Max Value
        this.maxValue = 100;

        // Default Value
        this.value = 40;

        // Default Position
        this.x = 0;
        this.y = 0;

        this.backColor = background;
        this.borderColor = border;
        this.fillColor = fill;

        this.width = width;
        this.height = height;
        this.maxValue = maxValue;
    }

    // *****************************
    // *           Method          *
    // *****************************
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Only the upper end is clamped: a value above maxValue becomes maxValue, and negative values
     * are kept as given.
     */
    public final void setValue(int value) {
        this.value = value;
        if (this.value > maxValue) {
            this.value = maxValue;
        }
    }

    /**
     * The clip is one pixel larger on each side because drawRect with width w covers w+1 pixels,
     * reaching x + width.
     */
    public final void paint(Graphics g) {
        // Clip Rect
        g.setClip(this.x - 1, this.y - 1, this.width + 2, this.height + 2);

        // Draw Background
        g.setColor(backColor[0], backColor[1], backColor[2]);
        g.fillRect(this.x, this.y, this.width, this.height);

        // Draw Progress
        g.setColor(fillColor[0], fillColor[1], fillColor[2]);
        // Multiplying before dividing keeps precision: value 40, width 20 and max 100 give 800/100
        // = 8 pixels. A maxValue of 0 throws ArithmeticException from the integer division.
        g.fillRect(this.x, this.y, value * this.width / maxValue, this.height);

        // Draw Border
        if (borderColor != null) {
            // The border is drawn last so it outlines both the background and the filled part.
            g.setColor(borderColor[0], borderColor[1], borderColor[2]);
            g.drawRect(this.x, this.y, this.width, this.height);
        }
    }
}
