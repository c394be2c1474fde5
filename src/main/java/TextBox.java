/*
 * Wraps a string into lines using the default font's character widths, then paints up to
 * `linesPerPage` of those lines from the static `scrollOffset`. A scrollbar is added when the text
 * has more lines than fit. Wrapping and thumb sizing read `width` and `height` when `setText`
 * runs, so set the public `width` field and call `setLineCount` before `setText`, and call
 * `setPosition` before painting. `scrollUp` and `scrollDown` move one line at a time and recompute
 * the thumb. Because `scrollOffset` is static, every instance shares it, and `setText` on any box
 * resets it to 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBox {

    // ===============================
    // 文本内容
    // ===============================
    private String text = "";
    /** 拆分后的文本行集合 */
    private Vector lines;
    // ===============================
    // 排版参数
    // ===============================
    /** 绘制起点 X */
    private int x;

    /** 绘制起点 Y */
    private int y;

    /** 组件宽度（像素） */  //框的宽
    public int width;

    /** 组件高度（像素） */  //框的高
    public int height;

    /** 行间距（像素） */
    private int lineSpacing = 0;

    /** 当前滚动位置 */
    public static int scrollOffset;

    /** 每屏可显示的最大行数 */  //一个框装了几行
    private int linesPerPage = 4;

    // ===============================
    // 字体系统
    // ===============================
    /** MIDP 系统字体 */
    private Font font;

    // ===============================
    // 滚动条参数
    // ===============================
    /** 滚动条滑块高度 */
    private int thumbHeight;

    /** 滚动条滑块当前位置（像素） */
    private int thumbPosition;

    /** 滚动条宽度（像素） */
    private int scrollbarWidth;

    /** 是否存在滚动条 */
    private boolean hasScrollbar = false;

    // ===============================
    // 颜色配置（RGB）
    // ===============================
    /** 背景颜色 */
    private int[] backgroundColor = { 128, 255, 255};

    /** 边框颜色 */
    private int[] borderColor = { 255,128,0};

    /** 滚动条滑块颜色 */
    private int[] thumbColor = {128, 128, 128};         // 中性灰

    /** 文本颜色 */
    private int[] textColor = {172, 114, 94};         // 红棕

    /**
     * Used by `paintHighlighted` in place of `textColor`; that is the only difference between the
     * two paint methods.
     */
    private int[] highlightTextColor = {196,213,213};

    // ===============================
    // 运行状态
    // ===============================
    /** 是否可见 */
    public boolean visible = true;


    /**
     * `height` starts at four lines of the default font; `width` stays 0 until a caller assigns
     * it.
     */
    public TextBox() {
        // 初始化系统字体
        font = Font.getDefaultFont();

        // 初始化默认高度（用于空文本）
        height = linesPerPage * (font.getHeight() + lineSpacing);
    }

    /**
     * Recomputes `height` from the font height, so a 16-pixel font with 5 lines gives 80. It must
     * run before `setText`, because the thumb size is derived from `height` there.
     */
    public final void setLineCount(int lineCount) {
        linesPerPage = lineCount;
        height = linesPerPage * (font.getHeight() + lineSpacing);
    }

    /**
     * The text must not be null, since wrapping calls `text.length()`.
     */
    public final void setText(String InText) {
        text = InText;
        // 换行分页
        breakTextIntoPages();
    }

    /**
     * A backslash acts as a forced line break and is never added to a line. Otherwise a line ends
     * once its summed character width reaches `width`−20.
     */
    private void breakTextIntoPages() {
        lines = new Vector();

        StringBuffer currentLine = new StringBuffer();
        int lineWidth = 0;

        for (int i = 0; i < text.length(); i++) {
            char currentChar;

            if ((currentChar = text.charAt(i)) != '\\') {
                currentLine.append(currentChar);
                lineWidth += font.charWidth(currentChar);
            }

            // 如果当前行宽度大于给定的宽度，或遇到换行符，换行
            if (lineWidth >= width - 20 || currentChar == '\\') {
                // The character that reaches the limit stays on the line it ends. If `width` was
                // never set, the limit is −20 and every character becomes its own line.
                lines.addElement(currentLine.toString());
                currentLine.setLength(0);
                lineWidth = 0;
            }

            // 如果是最后一个字符，也加入当前行
            if (i == text.length() - 1) {
                // Whatever remains after the last character becomes a final line. That line is
                // empty when the text ends in a backslash or its last character triggered a break;
                // empty text produces no lines at all.
                lines.addElement(currentLine.toString());
            }
        }

        // 如果文本超过了每页的最大行数，启用滚动条
        if (lines.size() <= linesPerPage) {
            // With no scrollbar, `scrollbarWidth` 0 lets the text area use the full `width` in
            // `paint`.
            hasScrollbar = false;
            scrollbarWidth = 0;
        } else {
            hasScrollbar = true;
            // 计算滚动条滑块的高度
            int numTotalLines = lines.size();
            int numVisibleLines = linesPerPage;

            // Divides the height by the number of scroll positions. With `height` 64, 10 lines and
            // 4 visible there are 7 positions, so the thumb is 64/7=9 px; 4 is the minimum.
            thumbHeight = height / (numTotalLines - numVisibleLines + 1);
            if (thumbHeight < 4) {
                thumbHeight = 4; // 最小高度保证能够看见
            }

            // 初始位置
            thumbPosition = 0;
            scrollbarWidth = 5;
        }

        // Resets the shared offset for every `TextBox`, not only this one.
        scrollOffset = 0;
    }

    public final void setPosition(int xPos, int yPos) {
        x = xPos;
        y = yPos;
    }

    /**
     * The thumb position scales the offset over the free track. With `height` 64, thumb 9 and a
     * maximum offset of 6, offset 3 gives 55×3/6=27. The divisor is never zero, because
     * `hasScrollbar` implies more lines than `linesPerPage`.
     */
    public final void scrollUp() {
        if (hasScrollbar && scrollOffset > 0) {
            scrollOffset--;
            // 更新滚动条滑块位置
            thumbPosition = (height - thumbHeight) * scrollOffset / (lines.size() - linesPerPage);
        }
    }

    public final void scrollDown() {
        // The offset stops when the last line is in view; its maximum is
        // `lines.size()`−`linesPerPage`.
        if (hasScrollbar && scrollOffset + linesPerPage < lines.size()) {
            scrollOffset++;
            // 更新滚动条滑块位置
            thumbPosition = (height - thumbHeight) * scrollOffset / (lines.size() - linesPerPage);
        }
    }

    public final void paint(Graphics g) {

        // 如果文本存在，则开始绘制
        if (lines == null || lines.size() < 1) {
            return;
        }

        // 设置边界
        int drawOffsetX = 0; // 文本的X缩进
        // The clip extends past the box so that `drawRect`, which covers `width`+1 pixels, shows
        // its right and bottom edges.
        g.setClip(x - 1, y - 1, width + 4, height + 4);

        // When not visible, the background, border and scrollbar are skipped, but the text is
        // still drawn, with no indent.
        if (visible) {
            // 计算文本区域和滚动条的区域
            int textAreaWidth = width - scrollbarWidth;

            // 绘制文本区域背景
            g.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
            g.fillRect(x, y, textAreaWidth, height);

            // 再次填充背景
            g.fillRect(x, y, textAreaWidth, height);

            // 绘制文本框边框
            g.setColor(borderColor[0], borderColor[1], borderColor[2]);
            g.drawRect(x, y, textAreaWidth, height);

            // 文本区域边框偏移量
            drawOffsetX = 8; // 默认缩进

            // 如果有滚动条，则绘制滚动条
            if (hasScrollbar) {
                // 绘制滚动条背景
                g.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
                g.fillRect(x + textAreaWidth, y, scrollbarWidth, height);

                // 绘制滚动条框架
                g.setColor(borderColor[0], borderColor[1], borderColor[2]);
                g.drawRect(x + textAreaWidth, y, scrollbarWidth, height);

                // 绘制滑块
                g.setColor(thumbColor[0], thumbColor[1], thumbColor[2]);
                // The thumb is inset by one pixel inside the scrollbar frame so the frame stays
                // visible.
                g.fillRect(x + textAreaWidth + 1, y + thumbPosition + 1, scrollbarWidth - 1, thumbHeight - 1);

                // 文本区域根据滚动条调整偏移
                drawOffsetX = 5;
            }
        }

        // 绘制文本内容

        int drawY = y; // 起始绘制Y坐标
        g.setColor(textColor[0], textColor[1], textColor[2]); // 设置文本颜色

        int numLines = 0; // 已绘制行数
        // The check uses the count before incrementing, so with `linesPerPage` 4 the loop breaks
        // after the fourth line. A shared `scrollOffset` beyond this box's line count draws
        // nothing.
        for (int i = scrollOffset; i < lines.size(); i++) {
            // 分行绘制
            String line = (String) lines.elementAt(i);
            g.drawString(line, x + drawOffsetX, drawY, Graphics.TOP | Graphics.LEFT);
            drawY += font.getHeight() + lineSpacing; // 行距

            if (numLines++ >= linesPerPage - 1) { // 如果已经超过每页的最大行数，则跳出循环
                break;
            }
        }
    }

    /**
     * Same layout and scrolling as `paint`; only the text colour differs.
     */
    public final void paintHighlighted(Graphics g) {

        // 如果文本存在，则开始绘制
        if (lines == null || lines.size() < 1) {
            return;
        }

        // 设置边界
        int drawOffsetX = 0; // 文本的X缩进
        g.setClip(x - 1, y - 1, width + 4, height + 4);

        if (visible) {
            // 计算文本区域和滚动条的区域
            int textAreaWidth = width - scrollbarWidth;

            // 绘制文本区域背景
            g.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
            g.fillRect(x, y, textAreaWidth, height);

            // 再次填充背景
            g.fillRect(x, y, textAreaWidth, height);

            // 绘制文本框边框
            g.setColor(borderColor[0], borderColor[1], borderColor[2]);
            g.drawRect(x, y, textAreaWidth, height);

            // 文本区域边框偏移量
            drawOffsetX = 8; // 默认缩进

            // 如果有滚动条，则绘制滚动条
            if (hasScrollbar) {
                // 绘制滚动条背景
                g.setColor(backgroundColor[0], backgroundColor[1], backgroundColor[2]);
                g.fillRect(x + textAreaWidth, y, scrollbarWidth, height);

                // 绘制滚动条框架
                g.setColor(borderColor[0], borderColor[1], borderColor[2]);
                g.drawRect(x + textAreaWidth, y, scrollbarWidth, height);

                // 绘制滑块
                g.setColor(thumbColor[0], thumbColor[1], thumbColor[2]);
                g.fillRect(x + textAreaWidth + 1, y + thumbPosition + 1, scrollbarWidth - 1, thumbHeight - 1);

                // 文本区域根据滚动条调整偏移
                drawOffsetX = 5;
            }
        }

        // 绘制文本内容

        int drawY = y; // 起始绘制Y坐标
        g.setColor(highlightTextColor[0], highlightTextColor[1], highlightTextColor[2]); // 设置文本颜色

        int numLines = 0; // 已绘制行数
        for (int i = scrollOffset; i < lines.size(); i++) {
            // 分行绘制
            String line = (String) lines.elementAt(i);
            g.drawString(line, x + drawOffsetX, drawY, Graphics.TOP | Graphics.LEFT);
            drawY += font.getHeight() + lineSpacing; // 行距

            if (numLines++ >= linesPerPage - 1) { // 如果已经超过每页的最大行数，则跳出循环
                break;
            }
        }
    }

}
