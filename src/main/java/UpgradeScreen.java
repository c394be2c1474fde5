/*
 * Shows the in-game upgrade dialog and forwards level changes to `GameCanvas`. Each `paint` first
 * refreshes `data` from the static upgrade points and the speed, damage, range and money levels.
 * It also asks `game.getUpgradeCost` for the next level's cost on the selected row, then draws
 * labels from cells of `text07` and numbers through `TextRenderer`. UP and DOWN cycle
 * `selectedRow` over four rows. LEFT and RIGHT call the matching `game.changeXxxLevel` with −1 or
 * +1, and either soft key returns to `STATE_PLAY` after rebasing `game.endTime`.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UpgradeScreen {

    private GameCanvas game;

    private Image textImage;//text07
    private Image lineImage;//line
    private Image panelImage;//ba2
    private Image backImage;//back

    /**
     * Row 0 is speed, 1 damage, 2 range and 3 money, matching the switches in `handleKey` and
     * `nextLevelCost`. It is drawn at loop index `selectedRow`+1.
     */
    private int selectedRow = 0;

    /**
     * Index 0 holds the points, indices 1–4 the four levels and index 5 the next-level cost.
     */
    private int[] data = new int[6];

    private final String[] upgradeItems = {
            "升级点数：",
            "攻击速度",
            "攻击伤害",
            "攻击射程",
            "金钱增幅",
            "确定键退出"
    };

    public int screenWidth = 240;
    public int screenHeight = 320;


    /**
     * The values set here are overwritten by the first `paint` before anything is drawn.
     */
    public UpgradeScreen(GameCanvas game) {
        data[0] = 4;
        data[2] = 1;
        data[3] = 2;
        data[4] = 3;
        data[5] = 5;

        this.game = game;
        loadImages();
        selectedRow = 0;

    }

    private void loadImages() {
        textImage = ImageLoader.loadImage("/image/UI/text07.png");

        lineImage = ImageLoader.loadImage("/image/UI/LINE.png");

        panelImage = ImageLoader.loadImage("/image/UI/ba2.png");

        backImage = ImageLoader.loadImage("/image/UI/back.png");

    }

    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

        g.setColor(242,255,121);

        // Refreshed on every `paint`, so a level changed by a key press shows on the next frame.
        data[0] = GameCanvas.upgradePoints;
        data[1] = GameCanvas.speedLevel;
        data[2] = GameCanvas.damageLevel;
        data[3] = GameCanvas.rangeLevel;
        data[4] = GameCanvas.moneyLevel;
        // `data.length`−1 is index 5, the cost slot.
        data[data.length - 1] = nextLevelCost();

        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);
        g.drawImage(backImage, GameCanvas.canvasWidth - 4, GameCanvas.canvasHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);

        //BOX
        GameCanvas.drawPanel(g, 90, 120, 90, 90, (screenWidth - 90) >> 1, 50, panelImage);

        // Header cell: the clip starts at x=95 and y=57, and the strip is drawn at x=−9 and y=44.
        // Strip columns 104–129 and rows 13–25 show.
        g.setClip((screenWidth >> 1) - 13 - 12, 57, 26, 13);
        g.drawImage(textImage, (screenWidth >> 1) - 13 - 104 - 12, 44, Graphics.TOP | Graphics.LEFT);

        // Row i is 19 px below the previous one, and its label comes from strip columns 26×(i−1)
        // onward, for example columns 52–77 for i=3. The selected row shows the strip's top row,
        // while the others draw 13 px higher to show the second row.
        for(int i = 1; i < 5; i++) {
            if(i - 1 == selectedRow) {
                g.setClip((screenWidth >> 1) - 13 - 12, 57 + i * 19, 26, 13);
                g.drawImage(textImage, (screenWidth >> 1) - 13 - 26 * (i - 1) - 12, 57 + i * 19, Graphics.TOP | Graphics.LEFT);
            }else {
                g.setClip((screenWidth >> 1) - 13 - 12, 57 + i * 19, 26, 13);
                g.drawImage(textImage, (screenWidth >> 1) - 13 - 26 * (i - 1) - 12, 57 + i * 19 - 13, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Both bottom cells use strip columns 104–129. The left cell at x=89 shows the top row;
        // the right cell at x=115 is drawn at y=139 and shows the second row.
        g.setClip((screenWidth >> 1) - 26 - 5, 152, 26, 13);
        g.drawImage(textImage, (screenWidth >> 1) - 13 - 104 - 13 - 5, 152, Graphics.TOP | Graphics.LEFT);
        g.setClip((screenWidth >> 1) - 5, 152, 26, 13);
        g.drawImage(textImage, (screenWidth >> 1) - 104 - 5, 139, Graphics.TOP | Graphics.LEFT);

        // 12-pixel markers on both sides of each label. The left clip at x=83 shows strip columns
        // 142–153 and the right clip at x=121 shows columns 130–141, using the top strip row only
        // for the selected row.
        for(int i = 1; i < 5; i++) {
            if(i - 1 == selectedRow) {
                g.setClip((screenWidth >> 1) - 13 - 12 - 12, 57 + 19 * i, 12, 13);
                g.drawImage(textImage, (screenWidth >> 1) - 13 - 130 - 12 - 12 - 12, 57 + 19 * i, Graphics.TOP | Graphics.LEFT);
                g.setClip((screenWidth >> 1) - 13 - 12 + 26, 57 + 19 * i, 12, 13);
                g.drawImage(textImage, (screenWidth >> 1) - 13 - 130 - 12 + 26, 57 + 19 * i, Graphics.TOP | Graphics.LEFT);
            }else {
                g.setClip((screenWidth >> 1) - 13 - 12 - 12, 57 + 19 * i, 12, 13);
                g.drawImage(textImage, (screenWidth >> 1) - 13 - 130 - 12 - 12 - 12, 57 + 19 * i - 13, Graphics.TOP | Graphics.LEFT);
                g.setClip((screenWidth >> 1) - 13 - 12 + 26, 57 + 19 * i, 12, 13);
                g.drawImage(textImage, (screenWidth >> 1) - 13 - 130 - 12 + 26, 57 + 19 * i - 13, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Five separators at y=71, 90, 109, 128 and 147, clipped to 72 px around the centre.
        for(int i = 0; i < 5; i++) {
            g.setClip((screenWidth >> 1) - 36, 0, 72, screenHeight);
            g.drawImage(lineImage, (screenWidth >> 1), 71 + i * 19, Graphics.TOP | Graphics.HCENTER);
        }

        // Level values are drawn at x=146. The selected row and the points and cost values use
        // `drawNa1Text`; the other rows use `drawNa2Text`.
        for(int i = 1; i < 5; i++) {
            if(i - 1 == selectedRow) {
                TextRenderer.drawNa1Text(String.valueOf(data[i]), g, (screenWidth >> 1) - 13 - 12 + 26 + 25, 57 + 19 * i + 1);
            }else {
                TextRenderer.drawNa2Text(String.valueOf(data[i]), g, (screenWidth >> 1) - 13 - 12 + 26 + 25, 57 + 19 * i + 1);
            }
        }

        TextRenderer.drawNa1Text(String.valueOf(data[0]), g, (screenWidth >> 1) - 13 - 12 + 26 + 25, 58);

        TextRenderer.drawNa1Text(String.valueOf(data[5]), g, (screenWidth >> 1) - 13 - 12 + 26 + 25, 153);

    }

    /**
     * Passes a different first argument per row and the current level plus one. The result is 0
     * only if `selectedRow` is outside 0–3, which `moveUp` and `moveDown` prevent.
     */
    private int nextLevelCost() {
        int value = 0;
        switch (selectedRow) {
            case 0:
                value = game.getUpgradeCost(1, GameCanvas.speedLevel + 1);
                break;
            case 1:
                value = game.getUpgradeCost(3, GameCanvas.damageLevel + 1);
                break;
            case 2:
                value = game.getUpgradeCost(2, GameCanvas.rangeLevel + 1);
                break;
            case 3:
                value = game.getUpgradeCost(0, GameCanvas.moneyLevel + 1);
                break;
        }

        return value;

    }


    public final void handleKey(int keyCode) {
        // ===== 软键 =====
        if (keyCode == GameCanvas.leftSoftKey) {
            // Both soft keys rebase endTime on the current time before play resumes.
            game.endTime = game.startTime - game.elapsedBase + System.currentTimeMillis();
            GameCanvas.state = GameCanvas.STATE_PLAY;
            return;
        }
        if (keyCode == GameCanvas.rightSoftKey) {
            // For example, `startTime` 1000, `elapsedBase` 400 and a current time of 5000 give
            // `endTime` 5600.
            game.endTime = game.startTime - game.elapsedBase + System.currentTimeMillis();
            GameCanvas.state = GameCanvas.STATE_PLAY;
            return;
        }
        // ===== 方向 =====
        int action = game.getGameAction(keyCode);

        // 上 / 下切换词条
        if (action == Canvas.UP) {
            // UP and DOWN return at once, so a single key never both moves the selection and
            // changes a level.
            moveUp();
            return;
        }
        if (action == Canvas.DOWN) {
            moveDown();
            return;
        }

        // 左 / 右调整当前词条等级
        if (action == Canvas.LEFT) {
            switch (selectedRow){
                case 0:
                    // The −1 or +1 is passed to `GameCanvas`; any limit on levels or on spent
                    // points is applied there, not here.
                    game.changeSpeedLevel(-1);
                    break;
                case 1:
                    game.changeDamageLevel(-1);
                    break;
                case 2:
                    game.changeRangeLevel(-1);
                    break;
                case 3:
                    game.changeMoneyLevel(-1);
                    break;
            }
            // Only LEFT returns early here. RIGHT reaches the end of the method anyway, so the
            // result is the same.
            return;
        }else if (action == Canvas.RIGHT) {
            switch (selectedRow){
                case 0:
                    game.changeSpeedLevel(1);
                    break;
                case 1:
                    game.changeDamageLevel(1);
                    break;
                case 2:
                    game.changeRangeLevel(1);
                    break;
                case 3:
                    game.changeMoneyLevel(1);
                    break;
            }
        }

    }

    /**
     * Wraps from 3 to 0, matching the four rows handled in `handleKey` and `nextLevelCost`.
     */
    private void moveDown() {
        if(selectedRow == 3){
            selectedRow = 0;
        }else{
            selectedRow++;
        }
    }
    /**
     * Wraps from 0 to 3, the mirror of `moveDown`.
     */
    private void moveUp() {
        if(selectedRow == 0){
            selectedRow = 3;
        }else{
            selectedRow--;
        }
    }


}
