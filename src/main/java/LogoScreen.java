import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The logo screen that displays when the game starts.
 * Shows a splash screen with logo for a fixed number of frames
 * before switching to the next screen.
 */
public final class LogoScreen {
    // Image to display as the logo
    private Image logoImage;

    // Frame counter for animation
    private int frameCount = 0;

    /**
     * Creates a new logo screen.
     * Loads the logo image.
     */
    public LogoScreen() {
        // Load the logo image from resources
        logoImage = ImageLoader.loadImage("/image/logo4.png");
    }

    /**
     * Renders the logo screen to the graphics context.
     * Simple implementation that clears screen and draws logo image.
     *
     * @param g Graphics object to draw with
     */
    public final void paint(Graphics g) {
        // Increase frame counter for timing purposes
        frameCount++;

        // Set clipping region to entire canvas
        g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

        // Paint background white
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

        // On the first call, only clear the background and skip ahead to the logo phase
        if (frameCount <= 18) {
            // The first paint only clears to white. frameCount is 1 here and is pushed to 19, so
            // the next paint sees 20 and starts drawing the logo.
            frameCount = 19;
            return;
        }

        // After initial frames, draw the logo
        if (frameCount > 18 && frameCount <= 36) {
            // Reset clipping for a clean start
            g.setClip(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

            // Paint background white again
            g.setColor(255, 255, 255);
            // Subtracting the image size from the canvas size and halving centres the logo.
            g.fillRect(0, 0, GameCanvas.canvasWidth, GameCanvas.canvasHeight);

            // Draw the logo centered on screen
            g.drawImage(logoImage, (GameCanvas.canvasWidth - logoImage.getWidth()) / 2, (GameCanvas.canvasHeight - logoImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Checks if the logo screen should be dismissed.
     * Moves to the main menu once more than 36 frames have been counted.
     */
    public final void finishSplash() {
        // Call this after paint. The logo shows on paints 20 to 36. The paint that brings
        // frameCount to 37 only clears the screen, and after it this switches to the main menu.
        if (frameCount > 36) {
            // Move to the main menu
            GameCanvas.state = GameCanvas.STATE_MAIN_MENU;

            // Clean up resources
            ImageLoader.removeImage("/image/logo4.png");
            // removeImage gets the same path that loaded the logo. paint only draws the logo while
            // frameCount is 19 to 36, so the nulled field is not reached by that branch.
            logoImage = null;
            Runtime.getRuntime().gc();
        }
    }
}
