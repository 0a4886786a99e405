/*
 * Drives the MIDlet through Phone's key presses and reads the progress screen's fields by
 * reflection to check the front screens: the logo fades and sound prompt, the main menu, settings,
 * about, help, the exit prompt and stage select. Each test starts its own MIDlet through Phone, so
 * nothing carries over between tests. screenState reads the progress screen's state field; state
 * reads the view's.
 */
package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 7: the start and the front screens, each through the MIDlet as the phone runs it. */
public class MenuJobsTest {

	@Test
	public void startFadesBothLogosThenAsksForSound() {
		Phone p = Phone.start(false);
		// Right after start the screen is in state 21. The awaits then see 22 and the sound prompt
		// at 19, each allowed 15 seconds because the fades run in real time.
		assertEquals(21, p.screenState());
		p.await("logo 2", () -> p.screenState() == 22, 15000);
		p.await("the sound prompt", () -> p.screenState() == 19, 15000);
		// The right soft key declines sound, so the menu (state 0) comes up with volume level 0;
		// Phone.inMenu takes the left soft key instead.
		p.press(RIGHT_SOFT);
		assertEquals(0, p.screenState());
		assertEquals("sound off is volume level 0", 0, num(p.screen, "level"));
	}

	@Test
	public void mainMenuSlidesWithWrapAroundAndAnimates() {
		Phone p = Phone.inMenu();
		assertEquals(1, num(p.screen, "menuIndex"));
		// The menu opens on index 1; LEFT wraps it to 5 and RIGHT brings it back, so the index
		// wraps between 1 and 5.
		p.press(LEFT);
		assertEquals(5, num(p.screen, "menuIndex"));
		p.press(RIGHT);
		assertEquals(1, num(p.screen, "menuIndex"));
		// The three fields are sampled first, and the await passes only once every one has
		// changed, so each animation must advance with no key pressed.
		int eye = num(p.screen, "eyeTick");
		int flower = num(p.screen, "frameTick");
		int spider = num(p.screen, "spiderY");
		p.await("the animations", () -> num(p.screen, "eyeTick") != eye && num(p.screen, "frameTick") != flower
				&& num(p.screen, "spiderY") != spider, 3000);
		p.press(FIRE);
		assertEquals("Play opens stage select", 6, p.screenState());
	}

	@Test
	public void settingsSetTheVolumeAndGoBack() {
		Phone p = Phone.inMenu();
		// RIGHT then FIRE opens index 2, settings (state 2), whose level starts at 3 after sound
		// was accepted; each RIGHT or LEFT moves it by one.
		p.press(RIGHT, FIRE);
		assertEquals(2, p.screenState());
		assertEquals(3, num(p.screen, "level"));
		p.press(RIGHT);
		assertEquals(4, num(p.screen, "level"));
		p.press(LEFT, LEFT);
		assertEquals(2, num(p.screen, "level"));
		p.press(FIRE);
		assertEquals(0, p.screenState());
		// FIRE on the menu followed by the left soft key must still leave the screen in the menu.
		p.press(FIRE, LEFT_SOFT);
		assertEquals(0, p.screenState());
	}

	@Test
	public void aboutShowsTheWrappedTextAndGoesBack() {
		Phone p = Phone.inMenu();
		p.press(RIGHT, RIGHT, FIRE);
		assertEquals(3, p.screenState());
		// Each wrapped line must fit 210 pixels in the layout font, and the first line must equal
		// the about text up to its first newline, so wrapping breaks there.
		Vector<?> lines = (Vector<?>) get(p.screen, "textLines");
		assertTrue(lines.size() >= 8);
		for (Object line : lines) {
			assertTrue(line + " is wider than the text", LayoutConstants.font.stringWidth((String) line) <= 210);
		}
		String about = new GameText().aboutText;
		assertEquals(about.substring(0, about.indexOf('\n')), lines.get(0));
		p.press(RIGHT_SOFT);
		assertEquals(0, p.screenState());
	}

	@Test
	public void helpScrollsDownAndUpThenGoesBack() {
		Phone p = Phone.inMenu();
		// Two LEFTs from index 1 wrap through 5 to 4, help.
		p.press(LEFT, LEFT, FIRE);
		assertEquals(4, p.screenState());
		int lines = ((Vector<?>) get(p.screen, "textLines")).size();
		// The scroll limit is the line count times four fifths of the font height, less 150; 30
		// lines in a 15-pixel font give 30 * 12 - 150 = 210. Holding DOWN must stop exactly there
		// and holding UP exactly at 0.
		int bottom = lines * (LayoutConstants.font.getHeight() * 4 / 5) - 150;
		assertTrue(bottom > 0);
		p.hold(DOWN);
		p.await("the end of the text", () -> num(p.screen, "textScroll") == bottom, 10000);
		p.release(DOWN);
		p.hold(UP);
		p.await("the top of the text", () -> num(p.screen, "textScroll") == 0, 10000);
		p.release(UP);
		p.press(RIGHT_SOFT);
		assertEquals(0, p.screenState());
	}

	@Test
	public void exitPromptGoesBackOrEndsTheMidlet() {
		Phone p = Phone.inMenu();
		// One LEFT from index 1 wraps to 5, the exit prompt. The right soft key cancels it; FIRE
		// reopens it, and the left soft key ends the MIDlet, seen once MIDletBridge stops
		// returning it.
		p.press(LEFT, FIRE);
		assertEquals(5, p.screenState());
		p.press(RIGHT_SOFT);
		assertEquals(0, p.screenState());
		p.press(FIRE, LEFT_SOFT);
		p.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != p.midlet, 5000);
	}

	@Test
	public void stageSelectStartsUnlockedStagesOnly() {
		Phone p = Phone.inMenu();
		p.press(FIRE);
		assertEquals(6, p.screenState());
		p.press(RIGHT_SOFT);
		assertEquals(0, p.screenState());
		// DOWN from stage 1 reaches stage 4, which is locked at start, so FIRE leaves the view in
		// state 0. UP, RIGHT, RIGHT then reaches stage 3, which starts: the view passes state 12
		// on its way to play (state 1).
		p.press(FIRE, DOWN, FIRE);
		assertEquals("stage 4 is locked", 0, p.state());
		assertEquals(6, p.screenState());
		p.press(UP, RIGHT, RIGHT, FIRE);
		assertEquals(12, p.state());
		p.await("stage 3", () -> p.state() == 1, 20000);
		assertEquals(3, num(p.view, "level"));
	}
}
