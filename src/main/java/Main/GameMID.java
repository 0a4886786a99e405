package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the game. Creates the screen view at construction and shows it.
 */
public class GameMID extends MIDlet {

	static GameMID instance;
	private Display display;
	private static GameView gameCanvas;

	/**
	 * The screen view is created and shown here rather than in startApp, so it exists once per
	 * MIDlet instance.
	 */
	public GameMID() {
		instance = this;
		display = Display.getDisplay(this);
		gameCanvas = new GameView(false);
		display.setCurrent(gameCanvas);
	}

	protected void destroyApp(boolean unconditional) {}

	protected void pauseApp() { }

	protected void startApp() {	}

}
