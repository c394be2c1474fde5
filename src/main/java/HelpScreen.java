import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * UI screen displaying the game's help/instructions.
 * Presents a scrollable text panel with game rules and controls.
 */
public final class HelpScreen {
    // Reference to main game canvas
    private GameCanvas canvas;

    // Help text content display
    private TextBox dialog;

    // Standard screen dimensions
    public int screenWidth = 240;
    /**
     * paint takes its layout from these fixed sizes, not from GameCanvas.canvasWidth/Height. For
     * example, screenWidth >> 1 is 120, and (screenWidth - 220) >> 1 is 10, which centres the
     * 220-wide panel.
     */
    public int screenHeight = 320;

    // UI component images
    private Image frameImage;         // Main frame background
    private Image dividerImage;       // Divider used in mode 0
    private Image panelImage;         // Content panel background (mode 0)
    private Image panelAltImage;      // Content panel background (other modes)
    private Image thinDividerImage;   // Divider used in other modes
    private Image titleImage;         // Help title text image
    private Image textImage;          // Title text strip used in other modes
    private Image upArrowImage;       // Top scroll arrow
    private Image downArrowImage;     // Bottom scroll arrow
    private Image backImage;          // Back button (other modes)
    private Image backAltImage;       // Back button (mode 0)

    /**
     * Creates a new help screen with the specified canvas.
     * Initializes all UI components and content.
     *
     * @param gameCanvas The parent game canvas
     */
    public HelpScreen(GameCanvas gameCanvas) {
        this.canvas = gameCanvas;

        // Load UI component images
        frameImage = ImageLoader.loadImage("/image/UI/fm.png");
        dividerImage = ImageLoader.loadImage("/image/UI/LINE2.png");
        panelImage = ImageLoader.loadImage("/image/UI/ba.png");
        panelAltImage = ImageLoader.loadImage("/image/UI/ba2.png");
        thinDividerImage = ImageLoader.loadImage("/image/UI/LINE.png");
        titleImage = ImageLoader.loadImage("/image/UI/text03.png");
        textImage = ImageLoader.loadImage("/image/UI/text02.png");
        upArrowImage = ImageLoader.loadImage("/image/UI/jt.png");
        downArrowImage = ImageLoader.loadImage("/image/UI/jt2.png");
        backImage = ImageLoader.loadImage("/image/UI/back.png");
        backAltImage = ImageLoader.loadImage("/image/UI/back2.png");

        // Initialize text box for help content
        dialog = new TextBox();
        dialog.visible = false;
        dialog.width = 179;
        dialog.setLineCount(7);

        // Create help content with game instructions and controls
        StringBuffer helpText = new StringBuffer();
        // Every entry ends with one backslash character. Keep that ending on any entry added so it
        // matches the rest.
        helpText.append("诸神与地狱恶魔不断的冲突、斗争，引发两大势力的最后决战。恶魔如潮水般漫山便野冲出地底，“妖精之乡”和“中庭”的居民，“诸神国度”和“死人之国”的诸神，都将随他们所居的世界而归于毁灭，只有英灵塔还在苦苦支撑，火球的撞击声，黑龙的嘶吼混合着英灵塔的悲鸣，尘封千年的高塔能否抵御末日的来临．．．．．．\\");
        helpText.append("游戏说明：\\");

        helpText.append("   点击空地建造驱魔塔，在弹出的十字型菜单中四个方向各代表四种驱魔塔：\\");
        helpText.append("   上:空之塔，只能攻击飞行的目标\\");
        helpText.append("   下:地之塔，只能攻击地面目标\\");
        helpText.append("   左:地空塔，能够攻击飞行和地面的目标\\");
        helpText.append("   右:冰冻塔，能够攻击飞行和地面的目标，同时带有冰冻的效果，使目标减速\\");
        helpText.append("   中央:取消建造\\");

        helpText.append("注意，当鼠标变成禁止符号时表示此地无法建造驱魔塔，一般在道路和道路两旁都不能建造。\\");
        helpText.append("当把鼠标移动到已经建造好了的塔上按下确定键会弹出一个倒“T”型菜单，其中\\");
        helpText.append("   上:升级驱魔塔\\");
        helpText.append("   左:变卖驱魔塔\\");
        helpText.append("   右:查看驱魔塔的信息\\");
        helpText.append("   中央:取消\\");

        helpText.append("注意在游戏中右软键可以呼叫加点菜单以提高整体效果。\\");

        // The whole help text is handed to the text box once, here. paint only positions and draws
        // it.
        dialog.setText(helpText.toString());
    }

    /**
     * Renders the help screen and all its components.
     * Mode 0 and the other modes use different background elements
     * and positions.
     *
     * @param g Graphics object for drawing operations
     */
    public final void paint(Graphics g) {
        // Set default black color and full canvas clip
        g.setColor(0, 0, 0);
        // Start from a full-canvas clip because drawNineSlice and the title windows leave the clip
        // narrowed to whatever they drew last. The same reset is repeated before each full-size
        // draw below.
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

        // Only mode 0 draws the frame background and uses dialog.paint. Every other mode value
        // takes the second branch, which uses dialog.paintHighlighted.
        if (GameCanvas.mode == 0) {
            // Mode 0 - with the frame background

            // Draw frame background
            g.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

            // Draw back button
            g.drawImage(backAltImage, GameCanvas.canvasWidth - 3, GameCanvas.canvasHeight - 12, Graphics.BOTTOM | Graphics.RIGHT);

            // Draw content panel background
            drawNineSlice(g, 220, 260, 60, 60, screenWidth - 220 >> 1, 10, panelImage);

            // Draw help content
            dialog.setPosition(30, 40);
            // The text is painted after the panel so it sits on top of it. The title, dividers and
            // arrows follow and draw over both.
            dialog.paint(g);

            // Draw help title text
            g.setClip((screenWidth >> 1) - 25, 20, 49, 13);
            // The clip at x 120 - 25 = 95, 49 wide, shows only that window of titleImage. The
            // image is centred at 120 - 58 = 62. Changing either
            // number changes which part of the image shows.
            g.drawImage(titleImage, (screenWidth >> 1) - 58, 7, Graphics.TOP | Graphics.HCENTER);
            // Clip back to the fixed screen size before the divider, or the divider would be cut
            // to the title window.
            g.setClip(0, 0, screenWidth, screenHeight);

            // Draw top divider
            g.drawImage(dividerImage, screenWidth >> 1, 35, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, screenWidth, screenHeight);

            // Draw bottom divider
            g.drawImage(dividerImage, screenWidth >> 1, 250, Graphics.TOP | Graphics.HCENTER);

            // Draw scroll indicators (top and bottom arrows)
            g.setClip((screenWidth >> 1) - 10 - 20 - 10 + 3, 20, 9, 11);
            // The clip at 120 - 10 - 20 - 10 + 3 = 83, 9 wide and 11 high, shows one window of
            // upArrowImage, which is centred at 120 - 15 - 11 = 94.
            g.drawImage(upArrowImage, (screenWidth >> 1) - 15 - 11, 20, Graphics.TOP | Graphics.HCENTER);
            // Reset before the bottom arrow so it is drawn unclipped at the panel's lower edge.
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            g.drawImage(downArrowImage, screenWidth >> 1, 255, Graphics.TOP | Graphics.HCENTER);
        } else {
            // Other modes - no frame background

            // Draw back button
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            // The given point is the button's lower-right corner:
            // 4 pixels in from the right edge and 1 up from the bottom.
            g.drawImage(backImage, GameCanvas.canvasWidth - 4, GameCanvas.canvasHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);

            // Draw content panel background (alternate version)
            drawNineSlice(g, 220, 240, 90, 90, screenWidth - 220 >> 1, 10, panelAltImage);

            // Draw help content
            dialog.setPosition(30, 40);
            // Other modes draw the text with paintHighlighted instead of paint, at the same
            // position as mode 0.
            dialog.paintHighlighted(g);

            // Draw title with alternate position
            g.setClip((screenWidth >> 1) - 20 - 10, 20, 10, 13);
            // Both draws use textImage as a strip and pick a window of it through the clip. Here
            // the clip starts at 120 - 20 - 10 = 90 and is 10 wide. The image's left edge
            // sits at 120 - 186 - 52 - 26 - 30 = -174.
            g.drawImage(textImage, (screenWidth >> 1) - 186 - 52 - 26 - 30, 20, Graphics.TOP | Graphics.LEFT);
            g.setClip((screenWidth >> 1) - 18, 20, 36, 13);
            // The second window spans x 102 to 138. The image's left edge is at 120 - 132 = -12
            // and 7 pixels down, so a different part of the same image shows.
            g.drawImage(textImage, (screenWidth >> 1) - 132, 7, Graphics.TOP | Graphics.LEFT);
            // Reset before the divider, which is centred at x 120.
            g.setClip(0, 0, screenWidth, screenHeight);

            // Draw divider
            g.drawImage(thinDividerImage, screenWidth >> 1, 35, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Handles keyboard input for the help screen.
     * Supports leaving the screen and scrolling through content.
     *
     * @param keyCode The code of the key that was pressed
     */
    public final void handleKey(int keyCode) {
        // Left soft key: leave help and reset the mode
        if (keyCode == GameCanvas.leftSoftKey) {
            // scrollOffset is static on TextBox, so this resets scrolling for every text box, and
            // help opens at the top next time.
            TextBox.scrollOffset = 0;  // Reset scroll position
            // The soft keys also put GameCanvas.mode back to 0; the FIRE path below does not.
            GameCanvas.mode = 0;
            canvas.lastTime = System.currentTimeMillis();
            // Return to whichever screen GameCanvas.previousScreen names; this screen does not choose
            // it.
            GameCanvas.state = GameCanvas.previousScreen;
            return;
        }

        // Right soft key: same as the left soft key
        if (keyCode == GameCanvas.rightSoftKey) {
            // Same steps as the left soft key. Keep the two branches in step when changing either
            // one.
            TextBox.scrollOffset = 0;  // Reset scroll position
            GameCanvas.mode = 0;
            canvas.lastTime = System.currentTimeMillis();
            GameCanvas.state = GameCanvas.previousScreen;
            return;
        }

        // Handle scrolling with arrow keys
        int gameAction = canvas.getGameAction(keyCode);

        // The soft keys were matched as raw key codes above, so they take priority over any game
        // action the device maps to the same code.
        if (gameAction == Canvas.DOWN) {
            // Scroll down through content
            dialog.scrollDown();
        } else if (gameAction == Canvas.UP) {
            // Scroll up through content
            dialog.scrollUp();
        } else if (gameAction == Canvas.FIRE) {
            // Fire key leaves help without resetting the mode
            TextBox.scrollOffset = 0;  // Reset scroll position
            // FIRE leaves without touching GameCanvas.mode, so the current mode carries over to
            // the next screen.
            canvas.lastTime = System.currentTimeMillis();
            GameCanvas.state = GameCanvas.previousScreen;
        }
    }

    /**
     * Draws a nine-slice scaling image to create a resizable UI frame.
     * This technique allows UI panels to scale to any size while preserving corners.
     *
     * @param g       Graphics object for drawing
     * @param width   Target width
     * @param height  Target height
     * @param sliceW  Width of the source image
     * @param sliceH  Height of the source image
     * @param x       X-coordinate to draw at
     * @param y       Y-coordinate to draw at
     * @param img     Source image
     */
    static void drawNineSlice(Graphics g, int width, int height, int sliceW, int sliceH, int x, int y, Image img) {
        // Calculate number of tiles needed to fill space
        int tilesX, tilesY;
        int remainW = 0, remainH = 0;
        int unusedW = 0, unusedH = 0;

        // Slice dimensions (source image is divided into 3x3 grid)
        int sliceCellW = sliceW / 3;
        int sliceCellH = sliceH / 3;

        // Draw four corners
        g.setClip(x, y, sliceW / 3, sliceH / 3);
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);  // Top-left

        g.setClip(x + width - sliceW / 3, y, sliceW / 3, sliceH / 3);
        // Shifting the image left by sliceW puts its right-hand column of cells at the panel's
        // right edge.
        g.drawImage(img, x + width - sliceW, y, Graphics.TOP | Graphics.LEFT);  // Top-right

        g.setClip(x, y + height - sliceH / 3, sliceW / 3, sliceH / 3);
        g.drawImage(img, x, y + height - sliceH, Graphics.TOP | Graphics.LEFT);  // Bottom-left

        g.setClip(x + width - sliceW / 3, y + height - sliceH / 3, sliceW / 3, sliceH / 3);
        g.drawImage(img, x + width - sliceW, y + height - sliceH, Graphics.TOP | Graphics.LEFT);  // Bottom-right

        // Fill horizontal edges
        remainW = width;
        unusedW = 0;
        // Tiles the top and bottom edges while at least one full cell fits between the corners.
        // For width 220 with cell 30 it runs 5 times, leaving remainW 70 and unusedW 150. With
        // cell 20 it runs 9 times, leaving remainW 40.
        while (remainW - 2 * sliceCellW >= sliceCellW) {
            g.setClip(x + sliceCellW + unusedW, y, sliceCellW, sliceCellH);
            // Drawing at x + unusedW places source column 1 inside a clip that starts one cell
            // further right.
            g.drawImage(img, x + unusedW, y, Graphics.TOP | Graphics.LEFT);  // Top edge

            g.setClip(x + sliceCellW + unusedW, y + height - sliceCellH, sliceCellW, sliceCellH);
            g.drawImage(img, x + unusedW, y + height - sliceW, Graphics.TOP | Graphics.LEFT);  // Bottom edge

            remainW -= sliceCellW;
            unusedW += sliceCellW;
        }

        // Fill remaining horizontal space
        if (remainW > 0) {
            // The leftover strip is remainW minus two cells wide. For cell 30 that is 70 - 60 = 10
            // pixels, starting at x + 180; with cell 20 it is 0 wide and draws nothing. The image
            // is shifted right by the strip width.
            g.setClip(x + sliceCellW + unusedW, y, remainW - 2 * sliceCellW, sliceCellH);
            g.drawImage(img, x + unusedW + remainW - 2 * sliceCellW, y, Graphics.TOP | Graphics.LEFT);  // Top edge

            g.setClip(x + sliceCellW + unusedW, y + height - sliceCellH, remainW - 2 * sliceCellW, sliceCellH);
            g.drawImage(img, x + unusedW + remainW - 2 * sliceCellW, y + height - sliceW, Graphics.TOP | Graphics.LEFT);  // Bottom edge
        }

        // Fill vertical edges
        remainH = height;
        unusedH = 0;
        // Same tiling down the left and right sides. For height 240 with cell 30 it runs 6 times
        // and leaves remainH 60, so the strip below is 0 high. For height 260 with cell 20 it runs
        // 11 times and leaves 40.
        while (remainH - 2 * sliceCellH >= sliceCellH) {
            g.setClip(x, y + sliceCellH + unusedH, sliceCellW, sliceCellH);
            g.drawImage(img, x, y + unusedH, Graphics.TOP | Graphics.LEFT);  // Left edge

            g.setClip(x + width - sliceCellW, y + sliceCellH + unusedH, sliceCellW, sliceCellH);
            g.drawImage(img, x + width - sliceW, y + unusedH, Graphics.TOP | Graphics.LEFT);  // Right edge

            remainH -= sliceCellH;
            unusedH += sliceCellH;
        }

        // Fill remaining vertical space
        if (remainH > 0) {
            g.setClip(x, y + sliceCellH + unusedH, sliceCellW, remainH - 2 * sliceCellH);
            g.drawImage(img, x, y + unusedH + remainH - 2 * sliceCellH, Graphics.TOP | Graphics.LEFT);  // Left edge

            g.setClip(x + width - sliceCellW, y + sliceCellH + unusedH, sliceCellW, remainH - 2 * sliceCellH);
            g.drawImage(img, x + width - sliceW, y + unusedH + remainH - 2 * sliceCellH, Graphics.TOP | Graphics.LEFT);  // Right edge
        }

        // Fill center area
        tilesX = (width - 2 * sliceCellW) / sliceCellW;
        // Counts the whole cells inside the border. With cell 30 that is (220 - 60) / 30 = 5
        // across with 10 pixels over, and (240 - 60) / 30 = 6 down with none over. With 20-pixel
        // cells it is 9 by 11, with no remainder.
        tilesY = (height - 2 * sliceCellH) / sliceCellH;

        // Nothing is tiled when either count is 0, that is, when the inside is smaller than one
        // cell in that direction.
        if (tilesX > 0 && tilesY > 0) {
            for (int col = 0; col < tilesX; col++) {
                for (int row = 0; row < tilesY; row++) {
                    g.setClip(x + sliceCellW + col * sliceCellW, y + sliceCellH + row * sliceCellH, sliceCellW, sliceCellH);
                    // The image is placed one cell up and left of the clip, so the centre source
                    // cell fills each tile.
                    g.drawImage(img, x + col * sliceCellW, y + row * sliceCellH, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Fill extra pixels on right edge
        if ((width - 2 * sliceCellW) % sliceCellW != 0) {
            for (int row = 0; row < tilesY; row++) {
                // The last partial column starts after tilesX + 1 cells and is as wide as the
                // remainder: x + 180 and 10 pixels for width 220 with cell 30.
                g.setClip(x + (tilesX + 1) * sliceCellW, y + sliceCellH + row * sliceCellH, width - 2 * sliceCellW - tilesX * sliceCellW, sliceCellH);
                g.drawImage(img, x + tilesX * sliceCellW, y + row * sliceCellH, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Fill extra pixels on bottom edge
        if ((height - 2 * sliceCellH) % sliceCellH != 0) {
            for (int col = 0; col < tilesX; col++) {
                g.setClip(x + sliceCellW + col * sliceCellW, y + (tilesX + 1) * sliceCellH, sliceCellW, height - 2 * sliceCellH - tilesX * sliceCellH);
                g.drawImage(img, x + col * sliceCellW, y + tilesX * sliceCellH, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Fill extra pixels in bottom-right corner
        if ((width - 2 * sliceCellW) % sliceCellW != 0 && (height - 2 * sliceCellH) % sliceCellH != 0) {
            g.setClip(x + (tilesX + 1) * sliceCellW, y + (tilesX + 1) * sliceCellH, sliceCellW, width - 2 * sliceCellH - tilesX * sliceCellH);
            g.drawImage(img, x + tilesX * sliceCellW, y + tilesX * sliceCellH, Graphics.TOP | Graphics.LEFT);
        }
    }
}
