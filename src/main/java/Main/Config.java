package Main;

/**
 * Screen size the game lays itself out for: the 240 x 320 phone screen.
 */
public final class Config {

	/**
	 * Matches the 240 x 320 device the tests start the emulator with.
	 */
	static int screenWidth = 240;
	static int screenHeight = 320;
}
