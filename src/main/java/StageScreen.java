/*
 * Shows the dialog between levels. update takes currentLevel - 99 as a checkpoint number. For
 * difficulty 2 and 3 it also copies the stored unlock flag into unlocked. It then picks text: at
 * checkpoint 1 a mode message, an unlock offer or the already-open notice, and at checkpoints 2 to
 * 4 story text. onKey reruns the same checkpoint and difficulty choice: a soft key resumes play
 * for story or unlocked dialogs, while a locked offer goes to the main menu on the left key or
 * sets checkPending on the right. verifyUnlock then pays, records the unlock and saves.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 关卡界面类
 */
public final class StageScreen {

    // 按键处理器
    private GameCanvas game;

    // 背景图
    private Image bgImage;

    //返回
    private Image backImage;

    //文本框
    private TextBox dialog;

    // 是否已购买 --- 存盘
    public boolean unlocked = false;

    //是否模式二
    public boolean modeTwo = false;

    //是否正在检查
    public boolean checkPending = false;

    //噩梦模式
    public String normalClearedMessage =
            new StringBuffer("挑战更多关卡，已破解").append(GameCanvas.feeText).append("已破解，永久开启噩梦模式全部关卡！").toString();
    //地狱模式
    public String hellClearedMessage =
            new StringBuffer("挑战更多关卡，已破解").append(GameCanvas.feeText).append("已破解，永久开启地狱模式全部关卡！").toString();

    //已开通
    public String alreadyClearedMessage = "您的关卡已经开通，请继续游戏";

    // 构造函数
    public StageScreen(GameCanvas currentGame) {
        // The dialog is 169 wide and 6 lines tall; its text comes only from update and
        // verifyUnlock.
        game = currentGame;

        backImage = ImageLoader.loadImage("/image/UI/back.png");
        bgImage = ImageLoader.loadImage("/image/UI/ba2.png");

        dialog = new TextBox();
        dialog.visible = false;
        dialog.width = 169;
        dialog.setLineCount(6);
    }

    /**
     * Call update before paint so the dialog holds the text for the current checkpoint.
     */
    public final void update() {
        // 引导底板游戏后面显示地图
        game.prepareBackground();
        // For example, currentLevel 101 gives checkpoint 2. Values outside 1 to 4 match no case,
        // and the dialog keeps its earlier text.
        int lastCheckPoint = GameCanvas.currentLevel - 99;
        switch (GameCanvas.difficulty)
        {
        //作者剧情一
        case 2:
            // unlocked is recomputed from the stored flag on every update, and checkPending is
            // cleared in both branches so an old request is not carried over. For other
            // difficulties unlocked keeps its earlier value.
            if (GameCanvas.storyOneUnlocked)
            {
                unlocked = true;
                checkPending = false;
            }
            else
            {
                unlocked = false;
                checkPending = false;
            }
            break;

        //作者剧情二
        case 3:
            if (GameCanvas.storyTwoUnlocked)
            {
                unlocked = true;
                checkPending = false;
            }
            else
            {
                unlocked = false;
                checkPending = false;
            }
            break;

        default:
            break;
        }

        switch (lastCheckPoint)
        {
            //模式切换
        case 1:
        	// Prints the current difficulty to the console.
        	System.out.println("模式：" +  " == "+ GameCanvas.difficulty);
            switch (GameCanvas.difficulty)
            {
            //游戏模式
            case 1:
                dialog.setText("很好！魔物暂时被阻止了，但是看样子这只是一次试探性的进攻，魔物们又打开了一道鬼门，这回可不像上次那么简单，小心！");
                break;

            //噩梦模式
            case 2:
                // 如果已经购买则不再显示购买信息:OK 界面
                modeTwo = true;
                // modeTwo is true for difficulty 2 and false for 3; verifyUnlock uses it to choose
                // its branch.
                if (unlocked)
                {
                    dialog.setText(alreadyClearedMessage);
                }
                else
                {
                    dialog.setText(normalClearedMessage);
                }
                break;

            //地狱模式
            case 3:
                // 如果已经购买则不再显示购买信息:OK 界面
                modeTwo = false;
                if (unlocked)
                {
                    dialog.setText(alreadyClearedMessage);
                }
                else
                {
                    dialog.setText(hellClearedMessage);
                }
                break;

            default:
                break;
            }
            break;

        // 关卡1
        case 2:
            dialog.setText("太棒了！魔物们应该得到了教训，不过别高兴得太早，魔物们再度打开了一个鬼门，这回敌人似乎派了不少厉害的魔物，小心为妙，祝你成功！");
            break;

        // 关卡2
        case 3:
            dialog.setText("真没想到你居然挡住了魔物！能够挡住这些魔物说明它们也不像想象中的强大，当然我们不能掉以轻心，这不，又一道鬼门打开了，这回敌人的实力隐藏的很好，不过相信你一定可以成功的！");
            break;

        // 关卡3
        case 4:
            dialog.setText("太厉害了！真是太厉害了！这回的敌人其实超出了预想，可是还是没能逃出你的手掌心，看来苍生有救了！这一次他们又开了一道鬼门，但是我觉得你一定可以击败它们！");
            break;

        }

    }

    // 绘制界面
    public final void paint(Graphics g) {
        // The panel is drawn at y 30 under a dialog centred vertically on the screen.
        g.setColor(0, 0, 0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(backImage, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
        GameCanvas.drawPanel(g, 220, 220 + 20, 90, 90, (GameCanvas.screenWidth - 220) >> 1, 30, bgImage);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // 图片顶着两个边框,文本尽量不要覆盖图片!
        dialog.setPosition(30, (GameCanvas.screenHeight - dialog.height) / 2);
        dialog.paintHighlighted(g);
    }

    // 按键处理
    public final void onKey(int keyCode)
    {
        //	返回游戏界面
        int lastCheckPoint = GameCanvas.currentLevel - 99;
        // The checkpoint is recomputed from currentLevel so the keys match the dialog update
        // chose, as long as the level has not changed in between.
        switch (lastCheckPoint)
        {
        //模式切换
        case 1:
            switch (GameCanvas.difficulty)
            {
            // 游戏模式
            case 1:
                // 左软键不响应
                if (keyCode == GameCanvas.leftSoftKey)
                {
                    // The left key is ignored, so only the right key continues from this message.
                    return;
                }

                if (keyCode == GameCanvas.rightSoftKey)
                {
                    // 退出选项界面，返回到游戏进行状态
                    game.resumeGame();
                    // Play resumes. lastTime is reset so timing restarts from this moment.
                    game.lastTime = System.currentTimeMillis();
                    // The state changes last, after the game has resumed and the timer has been
                    // reset.
                    GameCanvas.state = GameCanvas.STATE_PLAY;
                    return;
                }

                // Up and down only scroll the dialog text.
                int action = game.getGameAction(keyCode);

                // 下一行
                if (action == Canvas.DOWN)
                {
                    dialog.scrollDown();
                }
                // 上一行
                else if (action == Canvas.UP)
                {
                    dialog.scrollUp();
                }
                break;

            // 噩梦模式、地狱模式
            case 2:
            // Difficulties 2 and 3 share one path; unlocked decides between continuing and the
            // purchase offer.
            case 3:
                // 已开通则只显示提示信息:OK 界面
                if (unlocked)
                {
                    // 左软键不响应
                    if (keyCode == GameCanvas.leftSoftKey)
                    {
                        // The left key does nothing once the mode is open.
                        return;
                    }

                    if (keyCode == GameCanvas.rightSoftKey)
                    {
                        // 退出选项界面，返回到游戏进行状态
                        game.resumeGame();
                        // lastTime is reset so timing restarts from the moment play resumes.
                        game.lastTime = System.currentTimeMillis();
                        GameCanvas.state = GameCanvas.STATE_PLAY;
                        return;
                    }

                    int action1 = game.getGameAction(keyCode);

                    // 下一行
                    if (action1 == Canvas.DOWN)
                    {
                        dialog.scrollDown();
                    }
                    // 上一行
                    else if (action1 == Canvas.UP)
                    {
                        dialog.scrollUp();
                    }

                    // Returning here keeps the unlocked path out of the purchase handling below.
                    return;
                }

                // 退出文本框
                if (keyCode == GameCanvas.leftSoftKey)
                {
                    // Declining leaves for the main menu with the mode menu reset and the first
                    // mode selected.
                    MainMenuScreen.selectedOption = 0;
                    game.resetModeMenu();
                    // The state switch comes after the mode menu reset so the menu is ready when
                    // shown.
                    GameCanvas.state = GameCanvas.STATE_MAIN_MENU;
                    return;
                }

                if (keyCode == GameCanvas.rightSoftKey)
                {
                    // This only raises the flag; verifyUnlock makes the payment.
                    checkPending = true;
                    return;
                }

                int action1 = game.getGameAction(keyCode);

                // 下一行
                if (action1 == Canvas.DOWN)
                {
                    dialog.scrollDown();
                }
                // 上一行
                else if (action1 == Canvas.UP)
                {
                    dialog.scrollUp();
                }

                break;

            default:
                break;
            }
            break;

        // Any other checkpoint shows story text, and either soft key resumes play.
        default:
            //退出文本框
            if (keyCode == GameCanvas.leftSoftKey)
            {
                // 退出选项界面，返回到游戏进行状态
                game.resumeGame();
                game.lastTime = System.currentTimeMillis();
                GameCanvas.state = GameCanvas.STATE_PLAY;
                return;
            }

            if (keyCode == GameCanvas.rightSoftKey)
            {
                // 退出选项界面，返回到游戏进行状态
                game.resumeGame();
                game.lastTime = System.currentTimeMillis();
                GameCanvas.state = GameCanvas.STATE_PLAY;
                return;
            }
            // Up and down scroll the story text.
            int action = game.getGameAction(keyCode);

            // 下一行
            if (action == Canvas.DOWN)
            {
                dialog.scrollDown();
            }
            // 上一行
            else if (action == Canvas.UP)
            {
                dialog.scrollUp();
            }
            break;
        }

    }

    // 检测购买
    public final void verifyUnlock() {

        // 验证购买标志位是否为 true:OK 界面
        if (checkPending) {

            // The pay result goes straight into unlocked, and payToggle is set false after either
            // call.
            try {
                // 噩梦模式购买
                // 鉴权
                if (modeTwo) {
                    unlocked = GameCanvas.pay(GameCanvas.payAddress
                            + GameCanvas.payCodes[0], GameCanvas.payContent);
                    GameCanvas.payToggle = false;
                }
                // 地狱模式购买
                // 鉴权
                else {
                    unlocked = GameCanvas.pay(GameCanvas.payAddress
                            + GameCanvas.payCodes[0], GameCanvas.payContent);
                    GameCanvas.payToggle = false;
                }
            }
            catch (Exception e)
            {
                // checkPending is set only while unlocked is false, so after an exception unlocked
                // stays false and the offer stays on screen.
                checkPending = false;
                e.printStackTrace();
            }

            // 如果购买成功则显示提示信息:OK 界面
            if (unlocked) {
                // On success the dialog switches to the already-open notice, the story flag for
                // the current difficulty is set, and records are saved. The next right soft key
                // then resumes play through the unlocked path.
                dialog.setText(alreadyClearedMessage);
                checkPending = false;
                if (GameCanvas.difficulty == 2)
                {
                	GameCanvas.storyOneUnlocked = true;
                	System.out.println("剧情一");
                }
                else if (GameCanvas.difficulty == 3)
                {
                	GameCanvas.storyTwoUnlocked = true;
                	System.out.println("剧情二");
                }
                // 写入游戏记录
                game.saveRecords();
            }
            // The flag is cleared on every path, so a failed check is not repeated until the right
            // soft key is pressed again.
            checkPending = false;
        }
    }
}
