/*
 * Draws the sound on/off dialog and applies the player's choice to the static `GameCanvas` sound
 * fields. `paint` picks one of two layouts from `GameCanvas.settingsMode`. Mode 0 draws over the
 * main-menu frame and title cell (using `MainMenuScreen.selectedOption`), offset by `topOffset`;
 * any other value draws a separate panel at fixed y values. LEFT and RIGHT only move
 * `GameCanvas.soundOption` between 0 (on) and 1 (off). FIRE applies the choice to `soundEnabled`,
 * `soundState` and `game.player`, and soft keys leave without applying. Every exit sets
 * `settingsMode` to 0 and restores `state` from `GameCanvas.previousScreen`, so a caller must set
 * `previousScreen` before entering.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen {

    /**
     * Used for `getGameAction` and to reach `game.player` when sound is toggled.
     */
    private GameCanvas game;
    // ================== 资源 ==================

    private Image frameImage;        // 背景主框
    private Image titleImage;        // TEXT01
    private Image lockImage;         // lasuo

    /** 文字图 */
    private Image text03Image;
    private Image text02Image;

    // Panel & Frame
    private Image lineImage2;        // LINE2
    private Image lineImage;        // LINE
    private Image panelImage;        // ba
    private Image panelImage2;       // ba2

    // Arrow
    private Image arrowImage;        // jt 选中
    private Image backImage;
    private Image backImage2;

    // ================== 坐标 & 状态 ==================

    /** 屏幕尺寸 */
    public int screenWidth   = 240;
    public int screenHeight  = 320;

    /** UI 参数 */
    public int buttonWidth   = 53;
    public int buttonHeight  = 13;
    /**
     * Shifts every y in the mode-0 layout; the other layout uses absolute y values and ignores it.
     */
    public int topOffset     = 32;
    /** 当前选择状态 */
    public int lastSelection = 0; // 0=ON 1=OFF

    // ================== 构造 ==================

    public SettingsScreen(GameCanvas game) {
        // Loads every image used by both layouts up front, so switching `settingsMode` needs no
        // loading during `paint`.
        this.game = game;

        lineImage2  = ImageLoader.loadImage("/image/UI/LINE2.png");
        lineImage   = ImageLoader.loadImage("/image/UI/LINE.png");
        frameImage  = ImageLoader.loadImage("/image/UI/fm.png");

        titleImage  = ImageLoader.loadImage("/image/UI/TEXT01.png");
        lockImage   = ImageLoader.loadImage("/image/UI/lasuo.png");
        text03Image = ImageLoader.loadImage("/image/UI/text03.png");
        text02Image = ImageLoader.loadImage("/image/UI/text02.png");


        panelImage  = ImageLoader.loadImage("/image/UI/ba.png");
        panelImage2  = ImageLoader.loadImage("/image/UI/ba2.png");

        arrowImage  = ImageLoader.loadImage("/image/UI/jt.png");

        backImage = ImageLoader.loadImage("/image/UI/back.png");
        backImage2 = ImageLoader.loadImage("/image/UI/back2.png");

    }

    // ================== 绘制 ==================

    public final void paint(Graphics g) {

        // 设置颜色与裁剪区
        g.setColor(0, 0, 0);
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

        // 背景框
        if(GameCanvas.settingsMode == 0) {
            // Repeats `MainMenuScreen`'s frame and title-cell drawing, with the same 53-pixel cell
            // shift, so the dialog appears on top of the highlighted menu item.
            g.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setClip((screenWidth - buttonWidth) >> 1, topOffset + 80, buttonWidth, buttonHeight);
            g.drawImage(titleImage, ((screenWidth - buttonWidth) >> 1) - MainMenuScreen.selectedOption * buttonWidth, topOffset + 80, Graphics.TOP | Graphics.LEFT);
            // Clip reset to the screen area before the lock image and panel, which lie outside the
            // title window.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawImage(lockImage, screenWidth / 2 - 30, topOffset + 105, Graphics.TOP | Graphics.LEFT);
            // The panel is centred horizontally at x=(240−100)>>1=70 and placed at
            // y=`topOffset`+114.
            GameCanvas.drawPanel(g, 100, 60, 60, 60, (screenWidth - 100) >> 1,  topOffset + 114, panelImage);
            g.setClip((screenWidth >> 1) - 25, topOffset + 119, 49, 13);
            g.drawImage(text03Image, (screenWidth >> 1) - 58, topOffset + 119, Graphics.TOP | Graphics.HCENTER);
            g.setClip((screenWidth >> 1) - 10 - 20, topOffset + 137, 19, 13);
            // Both choice labels are drawn with the strip 13 px higher (y `topOffset`+124) than
            // their clip (y `topOffset`+137), so the strip's lower 13-pixel row shows as the
            // unselected look.
            g.drawImage(text03Image, (screenWidth >> 1) - 15 - 11, topOffset + 124, Graphics.TOP | Graphics.HCENTER);
            g.setClip((screenWidth >> 1) - 10 + 30, topOffset + 137, 19, 13);
            g.drawImage(text03Image, (screenWidth >> 1) - 15 - 19 + 40, topOffset + 124, Graphics.TOP | Graphics.HCENTER);
            g.setClip((screenWidth >> 1) - 42, 0, 84, screenHeight);
            // Two lines at `topOffset`+134 and +152, clipped to 84 px around the centre, frame the
            // row of choices.
            g.drawImage(lineImage2, (screenWidth >> 1), topOffset + 134, Graphics.TOP | Graphics.HCENTER);
            g.setClip((screenWidth >> 1) - 42, 0, 84, screenHeight);
            g.drawImage(lineImage2, (screenWidth >> 1), topOffset + 152, Graphics.TOP | Graphics.HCENTER);
            // For the current `soundOption`, an arrow is drawn beside that label and the label is
            // redrawn at y `topOffset`+137. That shows the strip's top row as the selected look
            // over the unselected version.
            switch (GameCanvas.soundOption) {
                case 0:
                    g.setClip((screenWidth >> 1) - 10 - 20 - 10, topOffset + 137, 9, 11);
                    g.drawImage(arrowImage, (screenWidth >> 1) - 15 - 11 - 3, topOffset + 137, Graphics.TOP | Graphics.HCENTER);
                    g.setClip((screenWidth >> 1) - 10 - 20, topOffset + 137, 19, 13);
                    g.drawImage(text03Image, (screenWidth >> 1) - 15 - 11, topOffset + 137, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    g.setClip((screenWidth >> 1) - 10 + 20, topOffset + 137, 9, 11);
                    g.drawImage(arrowImage, (screenWidth >> 1) + 22, topOffset + 137, Graphics.TOP | Graphics.HCENTER);
                    g.setClip((screenWidth >> 1) - 10 + 30, topOffset + 137, 19, 13);
                    g.drawImage(text03Image, (screenWidth >> 1) - 15 - 19 + 40, topOffset + 137, Graphics.TOP | Graphics.HCENTER);
                    break;
            }
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            // A hint image is anchored to the bottom-right canvas corner with the full clip
            // restored.
            g.drawImage(backImage2, GameCanvas.canvasWidth - 3, GameCanvas.canvasHeight - 12, Graphics.BOTTOM | Graphics.RIGHT);
        }else {
            // This layout draws no background frame. The panel, lines and labels use fixed y
            // values starting at 114.
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
            g.drawImage(backImage, GameCanvas.canvasWidth - 4, GameCanvas.canvasHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
            g.setClip(0, 0, screenWidth, screenHeight);
            GameCanvas.drawPanel(g, 100, 60, 90, 90, (screenWidth - 100) >> 1,  114, panelImage2);
            g.setClip((screenWidth >> 1) - 26, 119, 52, 13);
            // `text02Image` is anchored LEFT, so the x offset selects a cell. The header clip
            // starts at x=94 and the strip at 120−212=−92, so strip columns 186–237 show.
            g.drawImage(text02Image, (screenWidth >> 1) - 186 - 26, 119, Graphics.TOP | Graphics.LEFT);
            g.setClip((screenWidth >> 1) - 10 - 20, 137, 13, 13);
            // Unselected labels draw at y=137, the strip's top row; this is the reverse of mode 0.
            // The left label clip at x=90 and the strip at x=−148 show columns 238–250.
            g.drawImage(text02Image, (screenWidth >> 1) - 15 - 11 - 186 - 52 - 4, 137, Graphics.TOP | Graphics.LEFT);
            g.setClip((screenWidth >> 1) - 10 + 30, 137, 13, 13);
            g.drawImage(text02Image, (screenWidth >> 1) - 15 - 19 + 40 - 186 - 52, 137, Graphics.TOP | Graphics.LEFT);
            g.setClip((screenWidth >> 1) - 42, 0, 84, screenHeight);
            g.drawImage(lineImage, (screenWidth >> 1), 134, Graphics.TOP | Graphics.HCENTER);
            g.setClip((screenWidth >> 1) - 42, 0, 84, screenHeight);
            g.drawImage(lineImage, (screenWidth >> 1), 152, Graphics.TOP | Graphics.HCENTER);
            // 绘制音效按键选中与未选中效果
            switch (GameCanvas.soundOption) {
                case 0:
                    // Marker for choice 0: the clip at x=80 and the strip at x=−186 show columns
                    // 266–275. The label is then redrawn from the strip's second row (y=124) as
                    // the selected look.
                    g.setClip((screenWidth >> 1) - 10 - 20 - 10, 137, 10, 13);
                    g.drawImage(text02Image, (screenWidth >> 1) - 15 - 11 - 186 - 52 - 4 - 13 - 5 - 20, 137, Graphics.TOP | Graphics.LEFT);
                    g.setClip((screenWidth >> 1) - 10 - 20, 137, 13, 13);
                    g.drawImage(text02Image, (screenWidth >> 1) - 15 - 11 - 186 - 52 - 4, 124, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    // Marker for choice 1: the clip at x=130 and the strip at x=−135 show columns
                    // 265–274.
                    g.setClip((screenWidth >> 1) - 10 + 30 - 10, 137, 10, 13);
                    g.drawImage(text02Image, (screenWidth >> 1) - 15 - 19 + 40 - 186 - 52 - 13 - 10, 137, Graphics.TOP | Graphics.LEFT);
                    g.setClip((screenWidth >> 1) - 10 + 30, 137, 13, 13);
                    g.drawImage(text02Image, (screenWidth >> 1) - 15 - 19 + 40 - 186 - 52, 124, Graphics.TOP | Graphics.LEFT);
                    break;
            }

        }
    }

    // ==================================================
    // 按键逻辑
    // ==================================================

    public final void handleKey(int keyCode) {
        // ===== 软键 =====
        if (keyCode == GameCanvas.leftSoftKey) {
            // Either soft key leaves without touching `soundEnabled` or `soundState`. Only a
            // changed `soundOption` can remain, and `MainMenuScreen` reseeds it from `soundState`
            // on the next entry.
            GameCanvas.settingsMode = 0;
            GameCanvas.state = GameCanvas.previousScreen; // 返回上一界面
            return;
        }
        if (keyCode == GameCanvas.rightSoftKey) {
            GameCanvas.settingsMode = 0;
            GameCanvas.state = GameCanvas.previousScreen; // 返回上一界面
            return;
        }
        // ===== 方向 =====
        int action = game.getGameAction(keyCode);
        switch (action) {
            case Canvas.LEFT:
                GameCanvas.soundOption = 0;
                break;
            case Canvas.RIGHT:
                GameCanvas.soundOption = 1;
                break;
        }
        // ===== 确认 =====
        switch (action) {
            case Canvas.FIRE:
                // `lastSelection` holds the choice last applied. `soundEnabled` flips only when
                // FIRE confirms a different choice. For example, with `lastSelection` 0 and option
                // 1 confirmed, it becomes 1 and `soundEnabled` flips; pressing FIRE on 1 again
                // changes nothing.
                if (GameCanvas.soundOption != lastSelection) {
                    lastSelection = GameCanvas.soundOption;
                    GameCanvas.soundEnabled = !GameCanvas.soundEnabled;
                    // The player is started only when sound is now enabled with option 0, and
                    // stopped only when it is now disabled with option 1. An exception from the
                    // player is printed, and the flags already changed stay changed.
                    if (game.player != null) {
                        try {
                            if (GameCanvas.soundEnabled) {
                                if (GameCanvas.soundOption == 0) {
                                    game.player.start();
                                    GameCanvas.soundState = 0;
                                }
                            } else {
                                if (GameCanvas.soundOption == 1) {
                                    game.player.stop();
                                    GameCanvas.soundState = 1;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // `soundState` is set from `soundEnabled` on every FIRE, even when `player` is
                // null or neither player branch ran, so the two fields agree on leaving.
                if (GameCanvas.soundEnabled)
                    GameCanvas.soundState = 0;
                else
                    GameCanvas.soundState = 1;
                // FIRE always exits the dialog, whether or not the choice changed anything.
                GameCanvas.settingsMode = 0;
                GameCanvas.state = GameCanvas.previousScreen;
                break;
        }
    }

}
