import javax.microedition.lcdui.Graphics;

/**
 * Utility class that manages text and number rendering throughout the game.
 * Handles drawing of various font styles and numeric displays using custom
 * bitmap fonts.
 */
public final class TextRenderer {
    // Font sprite sheets for different styles of text
    public static AnimatedSprite numberGlyphs = new AnimatedSprite(ImageLoader.loadImage("/image/UI/number.png"), 8, 9);
    /**
     * All sheets load when the class is first used. drawText uses textGlyphs for characters and
     * na1Glyphs for digits.
     */
    public static AnimatedSprite number2Glyphs = new AnimatedSprite(ImageLoader.loadImage("/image/UI/number2.png"), 10, 9);
    public static AnimatedSprite timeGlyphs = new AnimatedSprite(ImageLoader.loadImage("/image/UI/time.png"), 10, 9);
    public static AnimatedSprite na1Glyphs = new AnimatedSprite(ImageLoader.loadImage("/image/UI/na1.png"), 8, 13);
    public static AnimatedSprite na2Glyphs = new AnimatedSprite(ImageLoader.loadImage("/image/UI/na2.png"), 8, 13);
    public static AnimatedSprite textGlyphs = new AnimatedSprite(ImageLoader.loadImage("/image/UI/text06.png"), 13, 13);

    /**
     * Renders a string of text using the main game font.
     * Supports a limited set of characters with pre-defined glyphs.
     *
     * @param text The text to render
     * @param g    Graphics object to draw with
     * @param x    X-coordinate of the starting position
     * @param y    Y-coordinate of the starting position
     */
    public static void drawText(String text, Graphics g, int x, int y) {
        // glyphIndex is not reset per character. A character with no case keeps the glyph of the
        // one before it, or glyph 0 if it comes first. Frames 24 and 30 are never selected here.
        int glyphIndex = 0;  // Index of the current glyph to draw

        // Process each character in the input string
        for (int i = 0; i < text.length(); i++) {
            // Look up the appropriate glyph index for each character
            switch (text.charAt(i)) {
                case '不':  // "No/Not"
                    glyphIndex = 0;
                    break;
                case '能':  // "Can/May"
                    glyphIndex = 1;
                    break;
                case '建':  // "Build"
                    glyphIndex = 2;
                    break;
                case '造':  // "Create"
                    glyphIndex = 3;
                    break;
                case '确':  // "Confirm"
                    glyphIndex = 4;
                    break;
                case '定':  // "Decide"
                    glyphIndex = 5;
                    break;
                case '键':  // "Key"
                    glyphIndex = 6;
                    break;
                case '炮':  // "Cannon/Gun"
                    glyphIndex = 7;
                    break;
                case '塔':  // "Tower"
                    glyphIndex = 8;
                    break;
                case '攻':  // "Attack"
                    glyphIndex = 9;
                    break;
                case '击':  // "Hit"
                    glyphIndex = 10;
                    break;
                case '力':  // "Power/Strength"
                    glyphIndex = 11;
                    break;
                case '速':  // "Speed"
                    glyphIndex = 12;
                    break;
                case '度':  // "Degree/Level"
                    glyphIndex = 13;
                    break;
                case '返':  // "Return"
                    glyphIndex = 14;
                    break;
                case '回':  // "Back"
                    glyphIndex = 15;
                    break;
                case 'G':
                    glyphIndex = 16;
                    break;
                case ':':
                    glyphIndex = 17;
                    break;
                case '对':  // "Correct"
                    glyphIndex = 18;
                    break;
                case '地':  // "Earth/Ground"
                    glyphIndex = 19;
                    break;
                case '空':  // "Sky/Empty"
                    glyphIndex = 20;
                    break;
                case '冰':  // "Ice"
                    glyphIndex = 21;
                    break;
                case '冻':  // "Freeze"
                    glyphIndex = 22;
                    break;
                case '点':  // "Point"
                    glyphIndex = 23;
                    break;
                case '已':  // "Already"
                    glyphIndex = 25;
                    break;
                case '是':  // "Is"
                    glyphIndex = 26;
                    break;
                case '最':  // "Most"
                    glyphIndex = 27;
                    break;
                case '高':  // "High"
                    glyphIndex = 28;
                    break;
                case '级':  // "Level"
                    glyphIndex = 29;
                    break;
                case '升':  // "Rise/Upgrade"
                    glyphIndex = 31;
                    break;
                case '变':  // "Change"
                    glyphIndex = 32;
                    break;
                case '卖':  // "Sell"
                    glyphIndex = 33;
                    break;
                case '信':  // "Message"
                    glyphIndex = 34;
                    break;
                case '息':  // "Information"
                    glyphIndex = 35;
                    break;
                default:  // Other characters keep the previous glyph index
                    break;
            }

            // Handle numeric and special character rendering
            if ((text.charAt(i) < '0' || text.charAt(i) > '9') && text.charAt(i) != '+' && text.charAt(i) != '-') {
                // For regular text characters: use text font
                if (text.charAt(i) != ' ') {  // Skip space
                    // Draw the character using the appropriate glyph
                    textGlyphs.paintFrame(glyphIndex, 0, 0, g, x, y);
                }
                // A space draws nothing but still advances by one text-glyph width.
                x += textGlyphs.frameWidth;  // Advance to next position
            } else {
                // For numeric characters: use number font, which has no sign, so a sign only
                // takes a digit's place
                if (text.charAt(i) != '+' && text.charAt(i) != '-') {
                    drawNa1Text(String.valueOf(text.charAt(i)), g, x, y);
                }
                // Digits advance by the na1 sheet's width, not the text sheet's, so a mixed string
                // is laid out with both widths.
                x += na1Glyphs.frameWidth;  // Advance to next position
            }

        }
    }

    /**
     * Renders a string of numbers using the main number font.
     * Draws each digit one after another horizontally.
     *
     * @param text The number string to render
     * @param g    Graphics
     * @param x    X-coordinate of the starting position
     * @param y    Y-coordinate of the starting position
     */
    public static void drawNumbers(String text, Graphics g, int x, int y) {
        int digit = 0;   // Numeric value of the current character
        char ch;         // Current character

        // Process each character in the input string
        for (int index = 0; index < text.length(); index++) {
            // Convert the character to its numeric value
            ch = text.charAt(index);
            // '/' maps to frame 10, and any other character is parsed as a decimal digit. Anything
            // outside 0-9 makes parseInt throw NumberFormatException. Character k is drawn at x +
            // k * frameWidth.
            if (ch == '/') {
                digit = 10;  // Special case for slash character
            } else {
                // Convert digit character to integer
                digit = Integer.parseInt(String.valueOf(ch));
            }

            // Draw the digit glyph at the current position
            numberGlyphs.paintFrame(digit, 0, 0, g, x + index * numberGlyphs.frameWidth, y);
        }

    }

    /**
     * Renders a string of numbers using an alternative number font.
     * Draws each digit one after another horizontally.
     *
     * @param text The number string to render
     * @param g    Graphics
     * @param x    X-coordinate of the starting position
     * @param y    Y-coordinate of the starting position
     */
    public static void drawNumbers2(String text, Graphics g, int x, int y) {
        int digit = 0;   // Numeric value of the current character
        char ch;         // Current character

        // Process each character in the input string
        for (int index = 0; index < text.length(); index++) {
            // Convert the character to its numeric value
            ch = text.charAt(index);
            // Same mapping and layout as drawNumbers, drawn from number2Glyphs.
            if (ch == '/') {
                digit = 10;  // Special case for slash character
            } else {
                // Convert digit character to integer
                digit = Integer.parseInt(String.valueOf(ch));
            }

            // Draw the digit glyph at the current position
            number2Glyphs.paintFrame(digit, 0, 0, g, x + index * number2Glyphs.frameWidth, y);
        }

    }

    /**
     * Renders a time string using the time font.
     * A '-' character reuses the previous glyph.
     *
     * @param text The time string to render
     * @param g    Graphics
     * @param x    X-coordinate of the starting position
     * @param y    Y-coordinate of the starting position
     */
    public static void drawTime(String text, Graphics g, int x, int y) {
        int digit = 0;   // Numeric value of the current character
        char ch;         // Current character

        // Process each character in the input string
        for (int index = 0; index < text.length(); index++) {
            // Convert the character to its numeric value; '-' keeps the previous value
            ch = text.charAt(index);
            // A '-' draws the previous character's frame again, or frame 0 at the start of the
            // string. Any other non-digit makes parseInt throw NumberFormatException.
            if (ch != '-') {
                // Convert numeric character to integer
                digit = Integer.parseInt(String.valueOf(ch));
            }

            // Draw the digit glyph at the current position
            timeGlyphs.paintFrame(digit, 0, 0, g, x + index * timeGlyphs.frameWidth, y);
        }
    }

    /**
     * Renders a string using the first alternate number font.
     * Supports numbers 0-9 and the slash character.
     *
     * @param text The string to render
     * @param g    Graphics
     * @param x    X-coordinate of the starting position
     * @param y    Y-coordinate of the starting position
     */
    public static void drawNa1Text(String text, Graphics g, int x, int y) {

        int digit = 0;   // Numeric value of the current character
        char ch;         // Current character

        // Process each character in the input string
        for (int index = 0; index < text.length(); index++) {
            // Convert the character to its numeric value
            ch = text.charAt(index);
            // '/' is frame 10 and digits 0-9 are frames 0-9. drawText passes one character at a
            // time, so each digit lands at the x it is given.
            if (ch == '/') {
                digit = 10;  // Special case for slash character
            } else {
                // Convert digit character to integer
                digit = Integer.parseInt(String.valueOf(ch));
            }

            // Draw the digit glyph at the current position
            na1Glyphs.paintFrame(digit, 0, 0, g, x + index * na1Glyphs.frameWidth, y);
        }

    }

    /**
     * Renders a string using the second alternate number font.
     * Supports numbers 0-9 and the slash character.
     *
     * @param text The string to render
     * @param g    Graphics
     * @param x    X-coordinate of the starting position
     * @param y    Y-coordinate of the starting position
     */
    public static void drawNa2Text(String text, Graphics g, int x, int y) {

        int digit = 0;   // Numeric value of the current character
        char ch;         // Current character

        // Process each character in the input string
        for (int index = 0; index < text.length(); index++) {
            // Convert the character to its numeric value
            ch = text.charAt(index);
            // Same mapping as drawNa1Text, using na2Glyphs.
            if (ch == '/') {
                digit = 10;  // Special case for slash character
            } else {
                // Convert digit character to integer
                digit = Integer.parseInt(String.valueOf(ch));
            }

            // Draw the digit glyph at the current position
            na2Glyphs.paintFrame(digit, 0, 0, g, x + index * na2Glyphs.frameWidth, y);
        }

    }

    /**
     * Calculates the pixel width of a string when rendered with the time font.
     * Used for centering or positioning text.
     *
     * @param text The string to measure
     * @return The width in pixels when rendered
     */
    public static int measureText(String text) {
        // The width follows drawTime's layout: length times one time-glyph width, so a
        // five-character string is five frame widths. It does not match drawText or the number
        // fonts when their frames differ in width.
        return text.length() * timeGlyphs.frameWidth;
    }
}
