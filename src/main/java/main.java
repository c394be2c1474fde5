/*
 * MIDlet entry point that keeps itself and one GameCanvas in static fields, so other classes reach
 * the display through main.midlet and main.gameCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class main extends MIDlet {
	public static main midlet;
	public static GameCanvas gameCanvas;

	public main() {
		super();
		midlet = this;
	}

	public void startApp() {
		if (gameCanvas == null) {
			gameCanvas = new GameCanvas(this);
		}
		Display.getDisplay(midlet).setCurrent(gameCanvas);
	}

	public void pauseApp() {
		if (gameCanvas != null) {
			gameCanvas.hideNotify();
		}
	}

	public void destroyApp(boolean unconditional) {
		if (gameCanvas != null) {
			gameCanvas.release();
		}
		notifyDestroyed(); 
	}
}
