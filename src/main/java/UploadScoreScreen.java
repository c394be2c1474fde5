/*
 * Shows a two-column table of names and scores drawn with TextRenderer glyphs, plus an upload
 * dialog whose key handling has three states. setRows fills the table. handleKey opens the dialog,
 * records a purchase request, or starts the upload through RankScreen2.start. checkUpload turns a
 * request into one GameCanvas.pay call; when that call succeeds it changes the dialog text and
 * sets purchased, so the next left soft key uploads. drawScreen only reads these fields.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *<code>UploadScoreScreen</code>显示玩家得分并允许上传分数的界面
 *
 */
public final class UploadScoreScreen {
    /**
     *字体对象
     *用于获取字体高度信息来确定排名行的Y坐标
     */
    private Font font = Font.getDefaultFont();
    
    /**
     *玩家名称数组
     *长度为rowCount
     */
    private String[] rankName;
    
    /**
     *显示的分数数组
     *长度为rowCount
     */
    private int[] score;
    
    /**
     *显示的行数
     */
    private int rowCount;
    
    /**
     *用于计算面板水平居中位置的宽度
     */
    public int layoutWidth = 240;
    
    /**
     *背景框架图片
     *由ImageLoader加载"/image/UI/fm.png"
     */
    private Image frameImage;
    
    /**
     *面板图片
     *由ImageLoader加载"/image/UI/ba.png"
     */
    private Image bg;
    
    /**
     *返回按钮图片
     *由ImageLoader加载"/image/UI/back2.png"
     */
    private Image backImage2;
    
    /**
     *标题文字图片
     *由ImageLoader加载"/image/UI/text03.png"
     */
    private Image titleImage;
    
    /**
     *上传按钮图片
     *由ImageLoader加载"/image/UI/upload.png"
     */
    private Image uploadImage;
    
    /**
     *对话框
     *用于显示上传提示文本
     */
    private TextBox dialog;
    
    /**
     *对话框底部按钮图片
     *由ImageLoader加载"/image/UI/back.png"
     */
    private Image backImage;
    
    /**
     *上传提示文本
     */
    public String uploadPrompt = new StringBuffer("已破解").append(GameCanvas.feeText).append("已破解").append(GameCanvas.feeText)
            .append("已破解，就可以上传您的高分，可以比拼争夺奖品,是否上传？")
            .toString();
    
    /**
     *购买成功的文本提示
     */
    public String purchasedText = "购买成功请上传";
    
    /**
     *购买成功标志
     */
    public boolean purchased = false;
    
    /**
     *购买请求标志
     *由checkUpload处理
     */
    public boolean purchaseRequested = false;
    
    /**
     *对话框可见标志
     */
    public boolean dialogVisible = false;

    /**
     *构造函数初始化上传分数界面
     *加载图片资源、创建对话框并重置状态标志
     *
     */
    public UploadScoreScreen() {
            frameImage = ImageLoader.loadImage("/image/UI/fm.png");
            // The returned Image is not kept; the call only leaves this image in ImageLoader's
            // cache for later loadImage calls with the same path.
            ImageLoader.loadImage("/image/UI/LINE2.png");
            bg = ImageLoader.loadImage("/image/UI/ba.png");
            backImage2 = ImageLoader.loadImage("/image/UI/back2.png");
            titleImage = ImageLoader.loadImage("/image/UI/text03.png");
            
            // 重置状态
            purchased = false;
            purchaseRequested = false;
            dialogVisible = false;
            
            // 加载按钮图片
            backImage = ImageLoader.loadImage("/image/UI/back.png");
            uploadImage = ImageLoader.loadImage("/image/UI/upload.png");
            
            // 初始化和配置对话框
            dialog = new TextBox();
            dialog.visible = false;
            dialog.width = 179;  // 对话框宽度
            // The dialog is reused for both the prompt and purchasedText; only its text changes.
            dialog.setLineCount(7); // 设置对话框行数
    }

    
    /**
     *设置显示的得分和名称
     *
     * @param scores 所有玩家的得分数组
     * @param names 所有玩家的名称数组
     */
    public final void setRows(int[] scores, String[] names) {
            // rowCount comes from scores.length, so names needs at least that many entries or the
            // copy loop throws ArrayIndexOutOfBoundsException; scores {120, 80} gives two rows.
            rowCount = scores.length;
            this.rankName = new String[this.rowCount];
            this.score = new int[this.rowCount];
            int i;
            
            for(i = 0; i < this.rowCount; ++i) {
                    // 复制所有名称
                    this.rankName[i] = names[i];
            }

            for(i = 0; i < this.rowCount; ++i) {
                    // 初始化分数
                    this.score[i] = 0;
            }

            if (scores.length <= this.rowCount) {
                    // 复制所有分数
                    System.arraycopy(scores, 0, this.score, 0, scores.length);
            }

            if (scores.length > this.rowCount) {
                    // 只复制前rowCount个分数
                    System.arraycopy(scores, 0, this.score, 0, this.rowCount);
            }
    }

    /**
     *绘制上传分数界面
     *包括背景、图片、名称、分数和对话框
     *
     * @param graphics 图形对象
     */
    public final void drawScreen(Graphics graphics) {
            graphics.setColor(0, 0, 0);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // 绘制框架图片和面板
            graphics.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // With the default layoutWidth of 240, (240 - 200) >> 1 places the panel at x 20;
            // layoutWidth is public, so a caller can move it.
            GameCanvas.drawPanel(graphics, 200, 200, 60, 60, (this.layoutWidth - 200) >> 1, 10, bg);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // 绘制底部按钮
            graphics.drawImage(backImage2, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 12, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(uploadImage, 3, GameCanvas.screenHeight - 12, Graphics.BOTTOM | Graphics.LEFT);
            
            // 绘制名称列标题
            graphics.setColor(255, 255, 255);
            int yOffset = 0;
            // The clip opens a 32x13 window at (60, 30); with titleImage drawn at (-212, 30), only
            // image columns 272 to 303 and rows 0 to 12 show through it.
            graphics.setClip(60, 30, 32, 13);
            graphics.drawImage(titleImage, -212, 30, Graphics.TOP | Graphics.LEFT);
            

            int xStart = 60; // 名称绘制起始X坐标
            // Rows start below the 13-pixel title strip. The first row uses the default font
            // height, and later rows step by TextRenderer.numberGlyphs.frameHeight + 5.
            int yPos = 30 + (font.getHeight() + 2); // 初始Y坐标
            
            // 绘制所有玩家名称
            for(int i = 0; i < this.rowCount; ++i) {
                    // With a 16-pixel default font, the first name row is at y 30 + 16 + 2 = 48.
                    TextRenderer.drawNumbers(rankName[i], graphics, xStart, yPos);
                    yPos += TextRenderer.numberGlyphs.frameHeight + 5;
            }
            
            // 绘制分数列标题
            graphics.setClip(150, 30, 32, 13);
            // The window at (150, 30) with the image at (-122, 17) shows the same columns, 272 to
            // 303, but rows 13 to 25 of the image.
            graphics.drawImage(titleImage, -122, 17, Graphics.TOP | Graphics.LEFT);
            
            int xPos = 150; // 分数绘制起始X坐标
            // Starting over at the same y keeps each score on the same row as its name.
            yPos = 30 + (font.getHeight() + 2); // 重新计算初始Y坐标

            // 绘制所有玩家分数
            for(int i = 0; i < this.rowCount; ++i) {
                    TextRenderer.drawNumbers(String.valueOf(score[i]), graphics, xPos, yPos);
                    yPos += TextRenderer.numberGlyphs.frameHeight + 5;
            }

            // 如果可见则绘制上传对话框
            if (this.dialogVisible) {
                    graphics.setColor(0, 0, 0);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    graphics.drawImage(backImage, GameCanvas.screenWidth - 4, GameCanvas.screenHeight - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    // The panel is drawn after the table, so it covers the table where the dialog
                    // sits.
                    GameCanvas.drawPanel(graphics, 200, 200, 60, 60, (this.layoutWidth - 200) >> 1, 10, bg);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Centred horizontally by the dialog width: 179 on a 240-pixel screen gives
                    // (240 - 179) >> 1 = 30.
                    this.dialog.setPosition((GameCanvas.screenWidth - dialog.width) >> 1, (GameCanvas.screenHeight - dialog.height) / 2);
                    this.dialog.paintHighlighted(graphics);
            }
    }

    /**
     *处理按键事件
     *用于返回、请求购买或进入上传
     *
     * @param key 按下的键
     */
    public final void handleKey(int key) {
            // There are three states: dialog hidden, dialog shown before payment, and dialog shown
            // after payment. Back from any of them returns to previousScreen and clears both flags.
            if (dialogVisible) {
                    // After payment, the right soft key backs out and the left soft key starts the
                    // upload.
                    if (purchased) {
                            if (key == GameCanvas.rightSoftKey) {
                                    // 选择返回
                                    GameCanvas.state = GameCanvas.previousScreen;
                                    dialogVisible = false;
                                    purchased = false;
                                    dialogVisible = false;
                                    return;
                            }

                            if (key == GameCanvas.leftSoftKey) {
                                    // 选择上传分数，转到排行榜界面
                                    GameCanvas.previousScreen = GameCanvas.state;
                                    // Sends GameCanvas.score with fixed string arguments, after
                                    // saving the current state in previousScreen, then resets
                                    // rankIndex to 0.
                                    RankScreen2.start(GameCanvas.score, "0302", "286", "24");
                                    GameCanvas.state = GameCanvas.STATE_UPLOAD_RANKING;
                                    GameCanvas.rankIndex = 0;
                                    purchased = false;
                                    dialogVisible = false;
                                    return;
                            }
                    } else {
                            if (key == GameCanvas.rightSoftKey) {
                                    // 选择返回
                                    GameCanvas.state = GameCanvas.previousScreen;
                                    dialogVisible = false;
                                    purchased = false;
                                    dialogVisible = false;
                                    return;
                            }
                            
                            if (key == GameCanvas.leftSoftKey) {
                                    // 请求购买，由checkUpload处理
                                    purchaseRequested = true;
                                    return;
                            }
                    }
            } else {

                    if (key == GameCanvas.rightSoftKey) {
                            // 选择返回
                            GameCanvas.state = GameCanvas.previousScreen;
                            dialogVisible = false;
                            purchased = false;
                            dialogVisible = false;
                            return;
                    }
                    // Other keys are ignored in every state.
                    if (key == GameCanvas.leftSoftKey) {
                            // 显示上传提示对话框
                            dialog.setText(uploadPrompt);
                            dialogVisible = true;
                    }

            }

    }

    /**
     *在用户请求购买时执行购买并更新提示
     *当purchaseRequested为true时执行
     */
    public final void checkUpload() {
            // Makes a pay call only after handleKey has set purchaseRequested. The flag is cleared
            // afterwards on every path, so one key press leads to at most one pay call.
            if (this.purchaseRequested) {
                    try {
                            if (GameCanvas.payToggle) {
                                    purchased = GameCanvas.pay(new StringBuffer(String.valueOf(GameCanvas.payAddress)).append(GameCanvas.payCodes[0]).toString(), GameCanvas.payContent);
                                    // Each pay call that returns normally flips
                                    // GameCanvas.payToggle.
                                    GameCanvas.payToggle = !GameCanvas.payToggle;
                            } else {
                                    purchased = GameCanvas.pay(new StringBuffer(String.valueOf(GameCanvas.payAddress)).append(GameCanvas.payCodes[0]).toString(), GameCanvas.payContent);
                                    GameCanvas.payToggle = !GameCanvas.payToggle;
                            }
                    } catch(Exception e) {
                            // If pay throws, purchased stays false and payToggle is not flipped,
                            // so the dialog keeps the prompt and another left soft key press makes
                            // a new request.
                            this.purchaseRequested = false;
                            e.printStackTrace();
                    }

                    // Setting purchased moves handleKey to its after-payment branch, where the
                    // left soft key uploads the score.
                    if (purchased) {
                            dialog.setText(purchasedText);
                            this.purchaseRequested = false;
                    }

                    this.purchaseRequested = false;
            }

    }
}
