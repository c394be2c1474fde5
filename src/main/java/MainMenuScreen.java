/*
 * Draws the main menu and turns key presses into a change of the static `GameCanvas` state.
 * `paint` draws three things: the background frame, a 53×13 cell of the title strip chosen by
 * `selectedOption`, and two arrows. The arrows step between two x positions every five paints.
 * LEFT and RIGHT cycle `selectedOption` through 0–6. FIRE only arms a six-paint countdown, so
 * `executeSelection` runs inside a later `paint` call, not inside `handleKey`. `selectedOption` is
 * static, and `SettingsScreen` reads it to draw the same title cell.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主菜单
 */
public final class MainMenuScreen {

    /**
     * Used for `getGameAction` and for the `resetGame`, `prepareRanking` and `exitGame` calls made
     * by the menu choices.
     */
    private GameCanvas game;

    /** 屏幕参数 */
    public int screenWidth  = 240;
    /**
     * Added to every y in `paint`. The title row sits at `topOffset`+80 (112 with the default) and
     * the arrows at `topOffset`+82.
     */
    public int topOffset    = 32;

    /** UI 参数 */
    public static int selectedOption = 0;
    /**
     * Flips between 0 and 1 each time `animFrame` reaches 5, so each arrow position lasts five
     * `paint` calls.
     */
    public int animPhase      = 0;   // 0 / 1
    public int animFrame      = 0;
    /** 资源 */

    private Image frameImage;
    private Image titleImage;
    private Image arrowImage;

    /** 状态 */
    private boolean pressed = false;

    /** 时间 */
    private int pressTimer = 0;

    /**
     * Images are loaded at construction, so `paint` relies on the constructor having run with a
     * working `ImageLoader`.
     */
    public MainMenuScreen(GameCanvas game) {
        this.game = game;
        loadImages();
    }

    private void loadImages() {
        frameImage = ImageLoader.loadImage("/image/UI/fm.png");
        titleImage = ImageLoader.loadImage("/image/UI/TEXT01.png");
        arrowImage = ImageLoader.loadImage("/image/UI/jt.png");
    }

    public final void paint(Graphics g) {

        // ===== 颜色与裁剪区 =====
        g.setColor(0, 0, 0);
        // Resets the clip to the full canvas, because each later draw narrows it to a small
        // window.
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

        // ===== 背景框 =====
        g.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // ===== 选项标题 =====
        g.setClip((screenWidth - 53) >> 1, topOffset + 80, 53, 13);
        // The image is shifted left by `selectedOption`×53 so that only that cell falls inside the
        // clip window. With width 240 the window starts at x=93; option 2 draws the strip at
        // 93−106=−13, which shows strip columns 106–158.
        g.drawImage(
                titleImage,
                ((screenWidth - 53) >> 1) - selectedOption * 53,
                topOffset + 80,
                Graphics.TOP | Graphics.LEFT
        );

        // ===== 箭头动画 =====
        if (animPhase == 0) {
            // In phase 0 the left clip starts at x=80 and the arrow image is drawn at x=64, so
            // image columns 16–22 show. The right clip starts at x=153 with the image at x=144,
            // showing columns 9–15. Phase 1 moves both clip and image one pixel further out, so
            // the same cells show, shifted outward.
            g.setClip((screenWidth >> 1) - 27 - 7 - 6,
                    topOffset + 82, 7, 11);
            g.drawImage(arrowImage,
                    (screenWidth >> 1) - 27 - 7 - 9 - 7 - 6,
                    topOffset + 82,
                    Graphics.TOP | Graphics.LEFT);

            g.setClip((screenWidth >> 1) + 27 + 6,
                    topOffset + 82, 7, 11);
            g.drawImage(arrowImage,
                    (screenWidth >> 1) + 27 - 9 + 6,
                    topOffset + 82,
                    Graphics.TOP | Graphics.LEFT);

            // The animation advances once per `paint`, so its speed follows the repaint rate
            // rather than a clock.
            animFrame++;
            if (animFrame >= 5) { animFrame = 0; animPhase = 1; }

        } else {
            g.setClip((screenWidth >> 1) - 27 - 7 - 7,
                    topOffset + 82, 7, 11);
            g.drawImage(arrowImage,
                    (screenWidth >> 1) - 27 - 7 - 9 - 7 - 7,
                    topOffset + 82,
                    Graphics.TOP | Graphics.LEFT);

            g.setClip((screenWidth >> 1) + 27 + 7,
                    topOffset + 82, 7, 11);
            g.drawImage(arrowImage,
                    (screenWidth >> 1) + 27 - 9 + 7,
                    topOffset + 82,
                    Graphics.TOP | Graphics.LEFT);

            animFrame++;
            if (animFrame >= 5) { animFrame = 0; animPhase = 0; }
        }

        // Counts down the six paints armed by FIRE and then runs the choice. A second FIRE during
        // the countdown resets the timer to 6 and delays the action.
        if(pressed) {
            pressTimer--;
            if(pressTimer <= 0){
                pressed = false;
                executeSelection();
            }
        }



    }


    // ==================================================
    // 按键逻辑
    // ==================================================

    public final void handleKey(int keyCode) {

        // Only LEFT, RIGHT and FIRE have an effect; every other action falls through the switch.
        int action = game.getGameAction(keyCode);

        /* ================= 方向 ================= */
        switch (action) {

            case Canvas.LEFT:
                selectPrevious();
                break;

            case Canvas.RIGHT:
                selectNext();
                break;

            case Canvas.FIRE:
                // 按中键 / OK = 确认
                pressTimer = 6;
                pressed = true;
                break;
        }
    }

    /**
     * Wraps from 6 to 0, giving seven positions that match the seven branches of
     * `executeSelection`.
     */
    private static void selectNext() {

        if (selectedOption == 6) selectedOption = 0;
        else selectedOption++;

    }
    /**
     * Wraps from 0 to 6, the mirror of `selectNext`.
     */
    private static void selectPrevious() {

        if (selectedOption == 0) selectedOption = 6;
        else selectedOption--;

    }
    /**
     * Each branch either changes `GameCanvas.state` or calls `exitGame`. The settings, ranking,
     * help and about branches first store the current state in `previousScreen` so those screens
     * can return here.
     */
    private void executeSelection() {

        if (selectedOption == 0) {
            // Both pending flags on `MenuScreen` are cleared before entering the mode menu.
            MenuScreen.pendingResume = false;
            MenuScreen.pendingStart = false;
            //普通模式
            GameCanvas.gameMode = 1;
            GameCanvas.state = GameCanvas.STATE_MODE_MENU;
        }
        else if (selectedOption == 1) {
            // Option 1 also calls resetGame before switching to the mode menu; option 0 does not.
            MenuScreen.pendingResume = false;
            MenuScreen.pendingStart = false;
            //无尽模式
            game.resetGame();
            GameCanvas.gameMode = 2;
            GameCanvas.state = GameCanvas.STATE_MODE_MENU;
        }

        else if (selectedOption == 2) {
            //设置
            GameCanvas.soundOption = GameCanvas.soundState;
            // `previousScreen` must be written before `state` is replaced, because
            // `SettingsScreen` restores `state` from it on every exit. The line above seeds
            // `soundOption` from `soundState`, so the settings arrow starts on the current
            // setting.
            GameCanvas.previousScreen = GameCanvas.state;
            GameCanvas.state = GameCanvas.STATE_SETTINGS;
        }

        else if (selectedOption == 3) {
            //RANKING
            game.prepareRanking();
            GameCanvas.previousScreen = GameCanvas.state;
            // `prepareRanking` runs before `RankScreen2.start` receives the current score and the
            // fixed string arguments.
            RankScreen2.start(GameCanvas.score, "0302", "286", "24");
            GameCanvas.state = GameCanvas.STATE_RANKING;

        }

        else if (selectedOption == 4) {
            //HELP
            GameCanvas.previousScreen = GameCanvas.state;
            GameCanvas.state = GameCanvas.STATE_HELP;
        }

        else if (selectedOption == 5) {
            //ABOUT
            GameCanvas.previousScreen = GameCanvas.state;
            GameCanvas.state = GameCanvas.STATE_ABOUT;
        }

        else if (selectedOption == 6) {
            //QUIT
            game.exitGame();
        }
    }

}
