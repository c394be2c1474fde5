/*
 * Shows a scrolling credits page. The constructor loads the frame, divider, panel, title, arrow
 * and back images once. paint draws those images in a fixed layout, then draws four consecutive
 * entries of lines centred across the screen. onKey either returns to GameCanvas.previousScreen on
 * a soft key or turns up and down actions into scroll calls. The only state that changes between
 * calls is firstLine, which picks the four entries to draw; scroll keeps it between 0 and 4, so
 * the highest index read is 7.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关于界面类
 */
public final class AboutScreen {

    /**
     * Used only to turn raw key codes into Canvas game actions in onKey.
     */
    private GameCanvas game;

    // 系统字体，系统缺省
    private Font font = Font.getDefaultFont();

    //当前位置
    private int scrollOffset = -30;

    //显示的文本框
    public String[] lines =
    {
        "【晨光制作组】",
        "中华网",
        "中华网",
        "【晨光制作组】",
        "【晨光制作组】",
        "QQ123456789",
        "http://bbs.studio.example/",
        "",
        "",
    };

    // 开始显示的项目－1
    private int firstLine = 0;

    // 背景图宽度
    private int backgroundWidth = 240;

    // 背景图高度
    private int backgroundHeight = 320;

    //裁剪区位置
    private int clipX = 0;
    /**
     * clipX and clipY stay 0 here, so the text clip set in paint covers the whole screen from its
     * top-left corner.
     */
    private int clipY = 0;

    // 行间距
    public int lineSpacing = 22;

    //第一行位置
    public int firstLineY = 55;

    //每行的文字定位
    public int[] lineYs =
    {
        firstLineY + lineSpacing,
        firstLineY + lineSpacing * 2,
        firstLineY + lineSpacing * 3,
        firstLineY + lineSpacing * 4,
        firstLineY + lineSpacing * 5,
        firstLineY + lineSpacing * 6,
        firstLineY + lineSpacing * 7,
        firstLineY + lineSpacing * 8,
        firstLineY + lineSpacing * 9,
        firstLineY + lineSpacing * 10,
        0,
        0,
        0,
    };

    // 背景图
    private Image frameImage;

    //   线
    private Image lineImage;

    //  合成的面板图
    private Image panelImage;

    // 标题
    private Image titleImage;

    // 上箭头
    private Image upArrowImage;

    // 下箭头
    private Image downArrowImage;

    // 返回
    private Image backImage;

    // 构造函数
    public AboutScreen(GameCanvas currentGame) {
        // Images are loaded once here and reused by every paint call, so paint does no loading.
        game = currentGame;
        frameImage = ImageLoader.loadImage("/image/UI/fm.png");
        lineImage = ImageLoader.loadImage("/image/UI/LINE2.png");
        panelImage = ImageLoader.loadImage("/image/UI/ba.png");
        titleImage = ImageLoader.loadImage("/image/UI/text03.png");

        upArrowImage = ImageLoader.loadImage("/image/UI/jt.png");
        downArrowImage = ImageLoader.loadImage("/image/UI/jt2.png");
        backImage = ImageLoader.loadImage("/image/UI/back2.png");
    }

    // 绘制文本界面
    public final void paint(Graphics graphics) {
        // Draw order matters: the frame goes first as the background, then the back label, panel,
        // title, dividers and arrows, and the text goes last so it sits on top of them all.
        int textWidth;
        graphics.setColor(0, 0, 0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(backImage, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 12, Graphics.BOTTOM | Graphics.RIGHT);
        GameCanvas.drawPanel(graphics, backgroundWidth, 180, 60, 60, 0, 0, panelImage);
        // This narrow clip cuts a 38x13 window at x 95, y 20 (with backgroundWidth 240) out of
        // titleImage, which is drawn centred at x 15, so only the part of the image inside that
        // window shows.
        graphics.setClip((backgroundWidth >> 1) - 25, 20, 38, 13);
        graphics.drawImage(titleImage, (backgroundWidth >> 1) - 105, 7, Graphics.TOP | Graphics.HCENTER);
        // Each divider is drawn after resetting the clip to the full background area, so the
        // narrow title window does not cut it.
        graphics.setClip(0, 0, backgroundWidth, backgroundHeight);
        graphics.drawImage(lineImage, backgroundWidth >> 1, 35, Graphics.TOP | Graphics.HCENTER);
        graphics.setClip(0, 0, backgroundWidth, backgroundHeight);
        graphics.drawImage(lineImage, backgroundWidth >> 1, 150, Graphics.TOP | Graphics.HCENTER);
        // The clip works out to x 93, width 9, height 11 (120-10-20-10+3), showing just the arrow
        // piece of upArrowImage, which is drawn centred at x 94.
        graphics.setClip((backgroundWidth >> 1) - 10 - 20 - 10 + 3, 20, 9, 11);
        graphics.drawImage(upArrowImage, (backgroundWidth >> 1) - 15 - 11, 20, Graphics.TOP | Graphics.HCENTER);
        // The clip is reset before the down arrow so the 9x11 up-arrow window does not hide it.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(downArrowImage, backgroundWidth >> 1, 155, Graphics.TOP | Graphics.HCENTER);

        // 逐条显示,裁减区域绘制
        graphics.setClip(clipX,clipY, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // 输出字符为棕色
        graphics.setColor(172, 114, 94);

        // 居中显示
        for (int i = 0; i < 4; i++) {
            // Reads lines[firstLine + i] for i from 0 to 3; with firstLine capped at 4 the last
            // index is 7. Centring example: on a 240-wide screen a 100-pixel string starts at x
            // 70.
            textWidth = font.stringWidth(lines[firstLine + i]);
            // lineYs was filled from firstLineY and lineSpacing during field setup, so later
            // changes to those public fields do not move rows; with scrollOffset -30 the rows land
            // at y 47, 69, 91 and 113.
            graphics.drawString(lines[firstLine + i], (GameCanvas.screenWidth - textWidth) / 2, lineYs[i] + scrollOffset, Graphics.TOP | Graphics.LEFT);
        }
    }

// 按键处理
    public final void onKey(int keyCode) {
        // 左软键，返回到游戏进行状态
        if (keyCode == GameCanvas.leftSoftKey) {
            // Both soft keys return to whatever state was saved in GameCanvas.previousScreen.
            GameCanvas.state = GameCanvas.previousScreen;
            // Soft keys are checked before getGameAction, so they never scroll.
            return;
        }
        // 右软键，返回到游戏进行状态
        if (keyCode == GameCanvas.rightSoftKey) {
            // The right soft key behaves the same as the left.
            GameCanvas.state = GameCanvas.previousScreen;
            return;
        }

        // Only DOWN and UP are handled; every other action is ignored.
        int action = game.getGameAction(keyCode);

        // 下一行
        if (action == Canvas.DOWN) {
            scroll(1);
        } // 上一行
        else if (action == Canvas.UP) {
            scroll(-1);
        }
    }

    // 滚动文本,根据输入命令移动文本显示
    private void scroll(int direction) {
        // A direction of 1 moves the window down; any other value is treated as up.
        if (direction == 1) {

            // At firstLine 4 the screen shows entries 4 to 7, and further down presses do nothing.
            if (firstLine >= 4) {
                // 底端
                return;
            }
            firstLine++;
        } else {
            // 顶端
            if (firstLine == 0) {
                // Already at the first entry, so up presses are ignored.
                return;
            }
            firstLine--;
        }

    }
}
