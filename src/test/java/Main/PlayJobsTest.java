/*
 * Plays stages through Phone and checks the results in the view's fields and in the record store:
 * climbing and sinking, hits, clearing a stage, the end-of-run choices, the pause menu, the
 * Ultimate chain and the music. Phone.fly keeps the bird alive when a test must get far, and
 * sinkToTheEnd lets it fall. Saved distances are checked both in the screen's scores array and in
 * the Scores record store.
 */
package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 8 to 11, 13 and 14: play, through the MIDlet as the phone runs it. */
public class PlayJobsTest {

	/**
	 * Obstacle types that placeBirdOn waits for; a hit on one of them sets falling but not dead.
	 */
	static final int[] HANGING = { 1, 2, 3 };

	/**
	 * Opens an existing store without creating it, so a missing store throws. The record's first
	 * four bytes are read as a big-endian int, and the store is closed even when reading fails.
	 */
	static int record(String store, int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readInt();
		} finally {
			rs.closeRecordStore();
		}
	}

	/** Lets the bird sink out of the screen and waits for the run's end. */
	static int sinkToTheEnd(Phone p) {
		p.await("the end of the run", () -> flag(p.view, "runOver"), 20000);
		// The distance compared with saved records is score / 100 in integer division, so a score
		// of 12345 gives 123.
		return num(p.view, "score") / 100;
	}

	@Test
	public void playClimbsSinksCountsAndEndsOnAHit() {
		Phone p = Phone.inMenu().play();
		// Stage 1 loads map 1, whose schedule has ten entries.
		assertEquals("map 1 drives the stage", 10, ((int[][]) get(get(p.view, "map"), "schedule")).length);
		p.hold(FIRE);
		// Holding FIRE lifts the bird above y 110, and releasing it lets it sink past 150.
		p.await("the climb", () -> num(p.view, "playerY") < 110, 5000);
		p.release(FIRE);
		p.await("the sink", () -> num(p.view, "playerY") > 150, 5000);
		assertTrue(num(p.view, "score") > 0);
		p.placeBirdOn(HANGING, 20);
		assertTrue(flag(p.view, "falling"));
		assertFalse("a hanging obstacle knocks the bird, it does not kill", flag(p.view, "dead"));
		// After the knock the run ends, and the distance settles at endY 160 while the view stays
		// in state 1.
		p.await("the distance shown", () -> flag(p.view, "runOver") && num(p.view, "endY") == 160, 10000);
		assertEquals(1, p.state());
	}

	@Test
	public void clearingAStageUnlocksTheNextAndSpeedsUp() {
		// RIGHT, RIGHT selects stage 3, whose map scrolls at 5. Clearing it sets unlockedStage to
		// 3 and shows the level panel, and the same map object restarts at speed 8 without ending
		// the run.
		Phone p = Phone.inMenu().play(RIGHT, RIGHT);
		Object map = get(p.view, "map");
		assertEquals(5, num(map, "speed"));
		p.fly("the end of map 3", () -> num(p.screen, "unlockedStage") == 3, 90000);
		assertTrue(flag(p.view, "showLevelPanel"));
		assertEquals("the map starts again, faster", 8, num(map, "speed"));
		assertSame(map, get(p.view, "map"));
		assertFalse(flag(p.view, "runOver"));
		// order[0] == 0 with a positive x means the schedule's first entry is scrolling in again
		// from the right.
		p.fly("the first entry back at the right edge", () -> ((int[]) get(map, "order"))[0] == 0
				&& ((int[]) get(map, "positionX"))[0] > 0, 3000);
	}

	@Test
	public void endOfRunSavesThenPlaysAgainOrLeaves() throws Exception {
		Phone p = Phone.inMenu().play();
		int distance = sinkToTheEnd(p);
		assertTrue(distance > 0);
		Object map = get(p.view, "map");
		// The left soft key plays again on a fresh map. The distance is already in scores slot 0
		// and Scores record 1; slot n maps to record n + 1, as slot 9 and record 10 show below.
		p.press(LEFT_SOFT);
		assertFalse("the stage plays again", flag(p.view, "runOver"));
		assertNotSame(map, get(p.view, "map"));
		assertEquals(distance, ((int[]) get(p.screen, "scores"))[0]);
		assertEquals(distance, record("Scores", 1));
		sinkToTheEnd(p);
		// The right soft key leaves through state 13, then back to stage select.
		p.press(RIGHT_SOFT);
		assertEquals("leaves through unloading", 13, p.state());
		p.await("stage select", () -> p.state() == 0 && p.screenState() == 6, 20000);
	}

	@Test
	public void pauseMenuEntriesAndHiding() {
		Phone p = Phone.inMenu().play();
		// The left soft key pauses the game (state 2). UP brings the cursor to 3 and two DOWNs to
		// 1, where FIRE opens settings. The view waits in state 0 while settings is open and
		// returns to state 2 when it closes.
		p.press(LEFT_SOFT);
		assertEquals(2, p.state());
		p.press(UP);
		assertEquals(3, num(p.view, "menuIndex"));
		p.press(DOWN, DOWN);
		assertEquals(1, num(p.view, "menuIndex"));
		p.press(FIRE);
		assertEquals("settings from play", 2, p.screenState());
		assertEquals(0, p.state());
		p.press(RIGHT, FIRE);
		assertEquals(4, num(p.screen, "level"));
		assertEquals("back to the pause menu", 2, p.state());
		p.press(DOWN, FIRE);
		assertEquals("help from play", 4, p.screenState());
		p.press(RIGHT_SOFT);
		assertEquals(2, p.state());
		p.press(RIGHT_SOFT);
		assertEquals("resumed", 1, p.state());
		// Showing another Displayable, as an incoming call would, hides the view, and the game
		// drops into the pause menu by itself. The view is shown again before any more keys are
		// pressed.
		p.display.setCurrent(new Form("call"));
		p.await("the pause menu on hiding", () -> p.state() == 2, 5000);
		p.display.setCurrent((Displayable) p.view);
		Object map = get(p.view, "map");
		// UP, UP, FIRE restarts the stage on a fresh map; after another hide, UP, FIRE saves and
		// leaves through state 13.
		p.press(UP, UP, FIRE);
		assertEquals("restarted", 1, p.state());
		assertNotSame(map, get(p.view, "map"));
		p.display.setCurrent(new Form("call"));
		p.await("the pause menu on hiding", () -> p.state() == 2, 5000);
		p.display.setCurrent((Displayable) p.view);
		p.press(UP, FIRE);
		assertEquals("save and leave", 13, p.state());
		p.await("stage select", () -> p.state() == 0 && p.screenState() == 6, 20000);
	}

	@Test
	public void ultimateChainsTheMapsAndSavesSlotTen() throws Exception {
		// This cursor path lands on Ultimate, which starts at level 1. The map is null for a
		// moment while the chain reads the next one, so the await also needs a non-null map. Map 2
		// has twelve entries and keeps the scroll speed, and the distance saves to slot 9 and
		// record 10.
		Phone p = Phone.inMenu().play(RIGHT, RIGHT, DOWN, DOWN, DOWN);
		assertTrue(flag(p.screen, "ultimate"));
		assertEquals(1, num(p.view, "level"));
		p.fly("map 2", () -> num(p.view, "level") == 2 && get(p.view, "map") != null, 60000);
		Object map = get(p.view, "map");
		assertEquals("map 2 follows", 12, ((int[][]) get(map, "schedule")).length);
		assertEquals("at the kept scroll speed", num(p.view, "scrollStep"), num(map, "speed"));
		int distance = sinkToTheEnd(p);
		p.press(RIGHT_SOFT);
		assertEquals(distance, ((int[]) get(p.screen, "scores"))[9]);
		assertEquals(distance, record("Scores", 10));
	}

	@Test
	public void musicStartsWithPlay() {
		Phone p = Phone.inMenu();
		// In the menu the music player is only realized; it starts once a stage plays.
		Player player = (Player) get(get(p.view, "music"), "player");
		assertEquals(Player.REALIZED, player.getState());
		p.play();
		p.await("the music", () -> player.getState() == Player.STARTED, 5000);
	}
}
