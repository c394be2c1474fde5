/*
 * Runs a shop with three paid items. paint lists the options with the selected one highlighted.
 * When dialogOpen is set, paint also overlays a panel holding a TextBox with the item's
 * description and confirm and cancel labels. onKey moves the selection, opens the dialog on FIRE,
 * and inside the dialog sets purchasePending on the right soft key. purchase then calls
 * GameCanvas.pay for the selected item; on success it applies the reward, shows the matching
 * message and saves records. The flags dialogOpen, confirmed and purchasePending link onKey, paint
 * and purchase.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen
{
    // 按键处理器

    private GameCanvas game;

    /**
     * These layout sizes are used by paint for centring and clipping, independent of the actual
     * screen size.
     */
    public int width = 240;

    public int height = 320;

    // 背景图
    private Image bgImage;

    // 顶线
    private Image lineImage;

    // 文字图片
    private Image textImage;

    // 返回
    private Image backImage;

    // 选项
    public String[] options = new String[]
    {
        "减少逃跑",
        "购买属性点",
        "购买金币",
    };

    // 对应选项的描述
    public String[] descriptions = new String[]
    {
        new StringBuffer("怪物逃跑太多，已破解").append(GameCanvas.feeText).append(
                "已破解").append(GameCanvas.feeText).append("已破解，即可清除逃跑数。").toString(),
        new StringBuffer("已破解").append(GameCanvas.feeText).append("已破解").append(GameCanvas.feeText).append(
                "已破解，就可以得到4点属性加点。").toString(),
        new StringBuffer("已破解").append(GameCanvas.feeText).append("已破解").append(GameCanvas.feeText).append(
                "已破解，就可以获得400金币。").toString(),
    };

    //  对应选项的购买提示信息
    public String[] messages =
    {
        "清除成功，请继续游戏",
        "您的属性加点已经购买，请继续游戏",
        "您的金币已经购买，请继续游戏",
    };

    // 当前选择项，缺省为 0
    public int selected = 0;

    // 系统字体，系统缺省
    public Font font = Font.getDefaultFont();

    // 文本框
    private TextBox dialog;

    // 是否显示文本框
    public boolean dialogOpen = false;

    // 是否购买成功
    public boolean confirmed = false;

    // 是否购买
    public boolean purchasePending = false;

    // 确定
    private Image confirmImage;

    // 取消
    private Image cancelImage;

    // 构造函数
    public ShopScreen(GameCanvas currentGame)
    {
        // The dialog starts hidden, 179 wide and 7 lines tall; its opening text is replaced
        // whenever FIRE opens a description.
        game = currentGame;
        bgImage = ImageLoader.loadImage("/image/UI/ba2.png");
        lineImage = ImageLoader.loadImage("/image/UI/LINE.png");
        textImage = ImageLoader.loadImage("/image/UI/text02.png");
        backImage = ImageLoader.loadImage("/image/UI/back.png");
        confirmImage = ImageLoader.loadImage("/image/UI/confirm.png");
        cancelImage = ImageLoader.loadImage("/image/UI/cancel.png");

        dialog = new TextBox();
        dialog.visible = false;
        dialog.width = 179;

        dialog.setLineCount(7);
        dialog.setText("注意在游戏中左软键可以呼叫加点菜单以提高整体效果。\\");
    }

    // 绘制商店界面
    public final void paint(Graphics g)
    {
        g.setColor(0, 0, 0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The back label is anchored to the bottom-right corner of the screen.
        g.drawImage(backImage, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);

        //绘制拟合图
        GameCanvas.drawPanel(g, 220, 220 + 20, 90, 90, (width - 220) >> 1, 10, bgImage);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Options are drawn at y 60, 80 and 100; the selected one is white and the rest are grey.
        for (int i = 0; i < options.length; i++)
        {
            if (i == selected)
            {
                g.setColor(0xFFFFFF);
            }
            else
            {
                g.setColor(0xAAAAAA);
            }

            g.drawString(options[i], GameCanvas.screenWidth / 2 - font.stringWidth(options[i]) / 2,
                    60 + i * 20, Graphics.TOP | Graphics.LEFT);
        }

        // The two narrow clips each cut a small window from textImage, drawn far to the left, so
        // only the part under each window shows: x 90 width 10 for the first, and x 102 width 36
        // for the second.
        g.setClip((width >> 1) - 20 - 10, 20, 10, 13);
        g.drawImage(textImage, (width >> 1) - 186 - 52 - 26 - 30, 20,
                Graphics.TOP | Graphics.LEFT);

        g.setClip((width >> 1) - 18, 20, 36, 13);
        g.drawImage(textImage, (width >> 1) - 132, 7, Graphics.TOP
                | Graphics.LEFT);

        // The clip is reset before each divider so the text windows do not hide them.
        g.setClip(0, 0, width, height);
        g.drawImage(lineImage, width >> 1, 35, Graphics.TOP | Graphics.HCENTER);

        g.setClip(0, 0, width, height);
        g.drawImage(lineImage, width >> 1, 150, Graphics.TOP
                | Graphics.HCENTER);

        //绘制文本框
        if (dialogOpen)
        {
            // The background and panel are drawn again so the option list is covered while the
            // dialog is open.
            g.setColor(0, 0, 0);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            g.drawImage(backImage, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);

            //绘制拟合图
            GameCanvas.drawPanel(g, 220, 220 + 20, 90, 90, (width - 220) >> 1, 10, bgImage);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // 图片顶着两个边框,文本尽量不要覆盖图片!
            dialog.setPosition(30, (GameCanvas.screenHeight - dialog.height) / 2);
            dialog.paintHighlighted(g);

            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // Cancel goes bottom-right and confirm bottom-left, matching the right and left soft
            // keys.
            g.drawImage(cancelImage, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 12 + 10, Graphics.BOTTOM
                    | Graphics.RIGHT);
            g.drawImage(confirmImage, 3, GameCanvas.screenHeight - 12 + 10, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    // 按键处理
    public final void onKey(int keyCode)
    {
        // 如果显示文本框则不能选择选项:OK 界面
        if (dialogOpen)
        {
            // While the dialog is open every key is handled in this block, which always returns,
            // so the option list cannot move.
            int action = game.getGameAction(keyCode);
            //如果购买成功则显示提示信息:OK 界面
            if (confirmed)
            {
                // 左软键，返回到游戏进行状态
                if (keyCode == GameCanvas.leftSoftKey)
                {
                    // Either soft key closes the result message and clears confirmed, so the next
                    // open starts again at the description stage.
                    dialogOpen = false;
                    confirmed = false;
                    return;
                }
                // 右软键，返回到左软键对应状态
                if (keyCode == GameCanvas.rightSoftKey)
                {
                    dialogOpen = false;
                    confirmed = false;
                    return;
                }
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

            }
            else
            {
                // 退出文本框:OK 界面
                if (keyCode == GameCanvas.leftSoftKey)
                {
                    // The left soft key closes the description without buying.
                    dialogOpen = false;
                    return;
                }
                if (keyCode == GameCanvas.rightSoftKey)
                {
                    // This only raises the flag; the payment itself happens in purchase.
                    purchasePending = true;
                    return;
                }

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
            }
            return;
        }
        // 按左软键返回按钮返回主菜单
        if (keyCode == GameCanvas.leftSoftKey)
        {
            // Leaving the shop resets the static TextBox.scrollOffset and the menu index, restarts
            // the timing base, and restores the saved screen.
            TextBox.scrollOffset = 0;
            GameCanvas.menuIndex = 0;
            game.lastTime = System.currentTimeMillis();
            GameCanvas.state = GameCanvas.previousScreen;
            return;
        }

        int action = game.getGameAction(keyCode);

        // 下一选项
        if (action == Canvas.DOWN)
        {
            // Selection wraps around: from 2, moving down gives 3 % 3 = 0.
            selected++;
            selected = selected % options.length;
        }
        // 上一选项
        else if (action == Canvas.UP)
        {
            // Moving up from 0 gives -1, which wraps to 2.
            selected--;
            if (selected < 0)
            {
                selected = options.length - 1;
            }
        }
        // 详细信息 OK 键
        else if (action == Canvas.FIRE)
        {
            // The selected item's description is loaded before the dialog is shown, so paint never
            // shows stale text.
            dialog.setText(descriptions[selected]);
            dialogOpen = true;
        }

    }

    // 购买选定的服务
    public final void purchase()
    {
        // 是否已经定购
        if (purchasePending)
        {
            // Item 0 pays with firstPaymentPrefix and payCodes[1] and flips firstPaymentFlag.
            // Items 1 and 2 pay with payAddress and payCodes[2] or [3] and flip payToggle. Each
            // flip happens whatever pay returns, but not if pay throws.
            try
            {
                // 1 减少逃脱
                if (selected == 0)
                {
                    confirmed = GameCanvas.pay(GameCanvas.firstPaymentPrefix + GameCanvas.payCodes[1], GameCanvas.payContent);
                    GameCanvas.firstPaymentFlag = !GameCanvas.firstPaymentFlag;
                }
                // 2 购买属性点
                else if (selected == 1)
                {
                    confirmed = GameCanvas.pay(GameCanvas.payAddress + GameCanvas.payCodes[2], GameCanvas.payContent);
                    GameCanvas.payToggle = !GameCanvas.payToggle;
                }
                // 3 购买金币
                else if (selected == 2)
                {
                    confirmed = GameCanvas.pay(GameCanvas.payAddress + GameCanvas.payCodes[3], GameCanvas.payContent);
                    GameCanvas.payToggle = !GameCanvas.payToggle;
                }
            }
            catch (Exception e)
            {
                // When pay throws, confirmed keeps its earlier value and the pending request is
                // dropped.
                purchasePending = false;
                e.printStackTrace();
            }

            // The reward is applied only when the payment reports success.
            if (confirmed)
            {
                switch (selected)
                {
                case 0:
                	// 1 减少逃脱
                    GameCanvas.escapedCount -= 20;
                    //计数为负则为0
                    if (GameCanvas.escapedCount < 0) 
                    {
                        // The escaped count is lowered by 20 with a floor of 0; for example 13
                        // becomes -7 and then 0.
                        GameCanvas.escapedCount = 0;
                    }
                    break;

                case 1:
                	// 2 购买属性点
                    GameCanvas.upgradePoints += 4;
                    break;

                case 2:// 3 购买金币
                    GameCanvas.gold += 400;
                    break;

                default:
                    break;
                }

                //				 修改文本框中的文本内容
                dialog.setText(messages[selected]);

                //				 清空购买标志位
                purchasePending = false;
                // Records are saved after the reward is applied, so the gain is stored.
                game.saveRecords();
            }
            // The flag is cleared on every path, so a failed payment is not retried until the
            // right soft key is pressed again.
            purchasePending = false;
        }
    }
}
