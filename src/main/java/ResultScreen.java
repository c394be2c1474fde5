/*
 * Draws the win or loss picture after a level and, after a win, a dialog that offers to unlock a
 * mode tied to GameCanvas.difficulty: 1 for nightmare, 2 for hell, 3 for levels. setResult copies
 * the unlock flags from GameCanvas before the screen is used. handleKey opens the dialog, records
 * a purchase request or returns to the main menu. checkPurchases later turns a recorded request
 * into a GameCanvas.pay call and, on success, stores the unlock in GameCanvas and saves records.
 * drawResult only reads this state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *<code>ResultScreen</code>用于显示游戏结果
 *包括胜利和失败的界面
 *胜利后可显示开启噩梦、地狱或死亡模式的提示并进行购买
 *
 */
public final class ResultScreen {
    private Image winImage;
    private Image lostImage;
    private GameCanvas canvas;
    private TextBox dialog;
    private Image bg;
    private Image backImage;
    /**
     * Set by setResult; true selects winImage and makes the soft keys open the dialog instead of
     * leaving at once.
     */
    private boolean won = false;
    /**
     * Dialog text for difficulty 1 while nightmare mode is locked; it is built once, from
     * GameCanvas.feeText, when the object is created.
     */
    public String nightmareOffer = new StringBuffer().append("挑战极限，已破解").append(GameCanvas.feeText).append("已破解").append(GameCanvas.feeText).append("已破解，永久开启噩梦模式！").toString();
    public String nightmareOpenedText = "噩梦模式已经开通，请继续游戏";
    /**
     * Set by handleKey when the left soft key is pressed on the locked nightmare offer;
     * checkPurchases reads it and clears it.
     */
    public boolean nightmareRequested = false;
    /**
     * Local copy of GameCanvas.nightmareUnlocked, refreshed by setResult and set by a payment that
     * succeeds.
     */
    public boolean nightmareUnlocked = false;
    /**
     * While true, drawResult draws the dialog and handleKey treats soft keys as answers to it.
     */
    public boolean dialogVisible = false;
    /**
     * The hell fields play the same roles as the nightmare ones, for difficulty 2.
     */
    public String hellOffer;
    public String hellOpenedText;
    public boolean hellUnlocked;
    public boolean hellRequested;
    /**
     * Offer for difficulty 3; it pairs with levelsOpenedText, levelsUnlocked and levelsRequested.
     */
    public String deathOffer;
    public String levelsOpenedText;
    public boolean levelsUnlocked;
    public boolean levelsRequested;

    /**
     * All four images come through the ImageLoader cache, so screens sharing a path share one
     * Image, and an image that fails to load leaves its field null.
     */
    public ResultScreen(GameCanvas canvas) {
            hellOffer = new StringBuffer().append("挑战极限，已破解").append(GameCanvas.feeText).append("已破解").append(GameCanvas.feeText).append("已破解，永久开启地狱模式！").toString();
            hellOpenedText = "地狱模式已经开通，请继续游戏";
            hellUnlocked = false;
            hellRequested = false;
            deathOffer = new StringBuffer().append("要挑战积分榜争夺奖品吗，已破解").append(GameCanvas.feeText).append("已破解").append(GameCanvas.feeText).append("已破解，就可开启死亡模式！").toString();
            levelsOpenedText = "您的关卡已经开通，请继续游戏";
            levelsUnlocked = false;
            levelsRequested = false;
            this.canvas = canvas;
            this.winImage = ImageLoader.loadImage("/image/win.png");
            this.lostImage = ImageLoader.loadImage("/image/lost.png");
            backImage = ImageLoader.loadImage("/image/UI/back.png");
            bg = ImageLoader.loadImage("/image/UI/ba2.png");
            // One TextBox serves every message; handleKey and checkPurchases only change its text.
            this.dialog = new TextBox();
            dialog.visible = false;
            dialog.width = 169;
            dialog.setLineCount(6);
    }

    /**
     * Only the pair that matches the current difficulty is refreshed from GameCanvas: difficulty 1
     * refreshes the nightmare flags, 2 the hell flags, and the levels flags are refreshed for
     * every difficulty. Each refreshed pair also clears its request flag, so checkPurchases does
     * not act on a request left over from an earlier result.
     */
    public final void setResult(boolean v) {
            won = v;
            if (GameCanvas.difficulty == 1) {
                    if (GameCanvas.nightmareUnlocked) {
                            nightmareUnlocked = true;
                            nightmareRequested = false;
                    } else {
                            nightmareUnlocked = false;
                            nightmareRequested = false;
                    }
            } else if (GameCanvas.difficulty == 2) {
                    if (GameCanvas.hellUnlocked) {
                            hellUnlocked = true;
                            hellRequested = false;
                            
                    }
                    else
                    {
                            hellUnlocked = false;
                            hellRequested = false;
                    }
            }

            // The early return only skips the two assignments that set the locked state.
            if (GameCanvas.levelsUnlocked) {
                    levelsUnlocked = true;
                    levelsRequested = false;
                    return;
            }
            levelsUnlocked = false;
            levelsRequested = false;

    }

    public final void drawResult(Graphics graphics) {
            // The clip is reset to the whole screen first, so a smaller clip left by earlier
            // drawing does not cut off the picture.
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (won) {
                    // The image is centred horizontally with its top 15
                    // pixels above the screen middle.
                    graphics.drawImage(this.winImage, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
            } else {
                    // Example: on a 240x320 screen the picture is centred on x 120 with its top
                    // edge at 160 - 15 = 145, the same place as the win picture.
                    graphics.drawImage(this.lostImage, GameCanvas.screenWidth >> 1, (GameCanvas.screenHeight >> 1) - 15, Graphics.TOP | Graphics.HCENTER);
            }

            if (this.dialogVisible) {
                    graphics.setColor(0, 0, 0);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // The back image is anchored by its bottom-right corner, 4 pixels in from the
                    // right edge and 1 pixel up from the bottom.
                    graphics.drawImage(backImage, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    // The x argument (screenWidth - 220) >> 1 is 10 on a 240-pixel-wide screen.
                    GameCanvas.drawPanel(graphics, 220, 240, 90, 90, (GameCanvas.screenWidth - 220) >> 1, 30, bg);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // The dialog's left edge is fixed at x 30, while y centres it by its own
                    // height: a 120-pixel-high dialog on a 320-pixel screen sits at y 100.
                    dialog.setPosition(30, (GameCanvas.screenHeight - dialog.height) / 2);
                    this.dialog.paintHighlighted(graphics);
            }

    }

    /**
     * With the dialog hidden, either soft key opens the dialog after a win, and leaves for the
     * main menu after a loss. With the dialog shown and the mode locked, the left soft key records
     * a purchase request and the right one leaves; with the mode unlocked, only the left soft key
     * leaves. Every other key is ignored.
     */
    public final void handleKey(int key) {
            if (this.dialogVisible) {
                    switch(GameCanvas.difficulty) {
                    case 1:
                            if (nightmareUnlocked) {
                                    // This condition is the same as key == leftSoftKey.
                                    if (key != GameCanvas.rightSoftKey && key == GameCanvas.leftSoftKey) {
                                            // break leaves the switch and falls through to the
                                            // menu exit at the end of the method.
                                            break;
                                    }
                                    return;
                            }
                            // On a locked offer the right soft key declines and reaches the menu
                            // exit through the same break.
                            if (key == GameCanvas.rightSoftKey) {
                                    break;
                            }
                            if (key == GameCanvas.leftSoftKey) {
                                    // Only the request is recorded here; the payment runs later,
                                    // when checkPurchases is called.
                                    nightmareRequested = true;
                                    return;
                            }
                            return;
                    // Difficulty 2 uses the same key rules with the hell flags.
                    case 2:
                            if (hellUnlocked) {
                                    if (key != GameCanvas.rightSoftKey && key == GameCanvas.leftSoftKey) {
                                            break;
                                    }
                                    return;
                            }
                            if (key == GameCanvas.rightSoftKey) {
                                    break;
                            }
                            if (key == GameCanvas.leftSoftKey) {
                                    hellRequested = true;
                                    return;
                            }
                            return;
                    // Difficulty 3 uses the same key rules with the levels flags.
                    case 3:
                            if (levelsUnlocked) {
                                    if (key != GameCanvas.rightSoftKey && key == GameCanvas.leftSoftKey) {
                                            break;
                                    }
                                    return;
                            }
                            if (key == GameCanvas.rightSoftKey) {
                                    break;
                            }
                            if (key == GameCanvas.leftSoftKey) {
                                    levelsRequested = true;
                                    return;
                            }
                            return;
                    // While the dialog is shown, any other difficulty value ignores every key.
                    default:
                            return;
                    }
            } else {
                    if (key == GameCanvas.rightSoftKey) {
                            if (won) {
                                    dialogVisible = true;
                                    switch(GameCanvas.difficulty) {
                                    // The dialog opens with the opened message when the mode is
                                    // already unlocked, and with the offer text otherwise.
                                    case 1:
                                            if (nightmareUnlocked) {
                                                    dialog.setText(nightmareOpenedText);
                                                    return;
                                            }
                                            dialog.setText(nightmareOffer);
                                            return;
                                    case 2:
                                            if (hellUnlocked) {
                                                    dialog.setText(hellOpenedText);
                                                    return;
                                            }
                                            dialog.setText(hellOffer);
                                            return;
                                    case 3:
                                            if (levelsUnlocked) {
                                                    dialog.setText(levelsOpenedText);
                                                    return;
                                            }
                                            dialog.setText(deathOffer);
                                            return;
                                    default:
                                            return;
                                    }
                            }
                            // After a loss the right soft key leaves at once, resetting
                            // GameCanvas.levelIndex and MenuScreen.loadProgress to 0 first.
                            GameCanvas.levelIndex = 0;
                            MenuScreen.loadProgress = 0;
                            GameCanvas.state = GameCanvas.STATE_MAIN_MENU;
                            return;
                    }

                    // Keys other than the two soft keys are ignored while the dialog is hidden.
                    if (key != GameCanvas.leftSoftKey) {
                            return;
                    }

                    // After a win the left soft key opens the same dialog as the right one; after
                    // a loss it skips this block and reaches the menu exit below.
                    if (won) {
                            dialogVisible = true;
                            switch(GameCanvas.difficulty) {
                            case 1:
                                    if (nightmareUnlocked) {
                                            dialog.setText(nightmareOpenedText);
                                            return;
                                    }
                                    dialog.setText(nightmareOffer);
                                    return;
                            case 2:
                                    if (hellUnlocked) {
                                            dialog.setText(hellOpenedText);
                                            return;
                                    }
                                    dialog.setText(hellOffer);
                                    return;
                            case 3:
                                    if (levelsUnlocked) {
                                            dialog.setText(levelsOpenedText);
                                            return;
                                    }
                                    dialog.setText(deathOffer);
                                    return;
                            default:
                                    return;
                            }
                    }
            }

            // 返回菜单
            GameCanvas.levelIndex = 0;
            MenuScreen.loadProgress = 0;
            GameCanvas.state = GameCanvas.STATE_MAIN_MENU;
    }

    /**
     * Handles the three request flags in order: nightmare, hell, then levels, so more than one can
     * be handled in a single call. For each flag that is set it calls GameCanvas.pay with
     * payAddress followed by payCodes[0], plus payContent, and stores the returned boolean in the
     * matching unlocked flag. The request flag is cleared whatever the outcome, so another left
     * soft key press in handleKey is needed for another attempt.
     */
    public final void checkPurchases() {
            if (nightmareRequested) {
                    try {
                            // Each pay call that returns normally flips GameCanvas.payToggle.
                            if (GameCanvas.payToggle) {
                                    nightmareUnlocked = GameCanvas.pay(new StringBuffer(String.valueOf(GameCanvas.payAddress)).append(GameCanvas.payCodes[0]).toString(), GameCanvas.payContent);
                                    GameCanvas.payToggle = !GameCanvas.payToggle;
                            } else {
                                    nightmareUnlocked = GameCanvas.pay(new StringBuffer(String.valueOf(GameCanvas.payAddress)).append(GameCanvas.payCodes[0]).toString(), GameCanvas.payContent);
                                    GameCanvas.payToggle = !GameCanvas.payToggle;
                            }
                    } catch(Exception e) {
                            // If pay throws, nightmareUnlocked keeps its earlier value and
                            // payToggle is not flipped.
                            nightmareRequested = false;
                            e.printStackTrace();
                    }

                    // The dialog is still shown, so it now shows the opened message, and in
                    // handleKey the next left soft key takes the unlocked path back to the menu.
                    if (nightmareUnlocked) {
                            dialog.setText(nightmareOpenedText);
                            nightmareRequested = false;
                            // The GameCanvas flag is set first, then saveRecords runs. setResult
                            // reads this flag back on the next result.
                            GameCanvas.nightmareUnlocked = true;
                            canvas.saveRecords();
                    }

                    // Cleared on every path, so one key press leads to at most one pay call.
                    nightmareRequested = false;
            }

            // Same steps as the nightmare block, using the hell flags and GameCanvas.hellUnlocked.
            if (hellRequested) {
                    try {
                            if (GameCanvas.payToggle) {
                                    hellUnlocked = GameCanvas.pay(new StringBuffer(String.valueOf(GameCanvas.payAddress)).append(GameCanvas.payCodes[0]).toString(), GameCanvas.payContent);
                                    GameCanvas.payToggle = !GameCanvas.payToggle;
                            } else {
                                    hellUnlocked = GameCanvas.pay(new StringBuffer(String.valueOf(GameCanvas.payAddress)).append(GameCanvas.payCodes[0]).toString(), GameCanvas.payContent);
                                    GameCanvas.payToggle = !GameCanvas.payToggle;
                            }
                    } catch(Exception e) {
                            hellRequested = false;
                            e.printStackTrace();
                    }

                    if (hellUnlocked) {
                            dialog.setText(hellOpenedText);
                            hellRequested = false;
                            GameCanvas.hellUnlocked = true;
                            canvas.saveRecords();
                    }

                    hellRequested = false;
            }

            // Same steps again for the levels flags; on success GameCanvas.levelsUnlocked is set
            // and records are saved.
            if (levelsRequested) {
                    try {
                            if (GameCanvas.payToggle) {
                                    levelsUnlocked = GameCanvas.pay(new StringBuffer(String.valueOf(GameCanvas.payAddress)).append(GameCanvas.payCodes[0]).toString(), GameCanvas.payContent);
                                    GameCanvas.payToggle = !GameCanvas.payToggle;
                            } else {
                                    levelsUnlocked = GameCanvas.pay(new StringBuffer(String.valueOf(GameCanvas.payAddress)).append(GameCanvas.payCodes[0]).toString(), GameCanvas.payContent);
                                    GameCanvas.payToggle = !GameCanvas.payToggle;
                            }
                    } catch(Exception e) {
                            levelsRequested = false;
                            e.printStackTrace();
                    }

                    if (levelsUnlocked) {
                            dialog.setText(levelsOpenedText);
                            levelsRequested = false;
                            GameCanvas.levelsUnlocked = true;
                            canvas.saveRecords();
                    }

                    levelsRequested = false;
            }

    }
}
