/*
 * Checks the rules the menu and play tests rest on, some by calling game classes directly and some
 * through a running MIDlet. A host MIDlet started once for the class supplies the game's class
 * loader, so MapLoader.readText can find the map resources. The tests that need menus or play
 * start their own MIDlet through Phone.
 */
package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import java.util.BitSet;
import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: text wrap, maps, records, stage cursor, volume, hits, the chain's end. */
public class RulesTest {

	static Phone host;

	@BeforeClass
	public static void startTheHost() {
		host = Phone.start(false);
	}

	@Test
	public void wrapKeepsToTheWidthAndBreaksAtNewlines() {
		Font font = LayoutConstants.font;
		// A newline forces a break even where the words would fit: "one two" fits 210 pixels, yet
		// "three" starts a new line.
		Vector<?> lines = Utils.wrapText("one two\nthree", font, 210, " ");
		assertEquals(2, lines.size());
		assertEquals("one two", lines.get(0));
		assertEquals("three", lines.get(1));
		// The help text, and a rest shorter in letters than the line before it but wider.
		Object[][] cases = { { new GameText().helpText, 100 }, { "iiiiiiiiiiiiiiiiiiii WWWWWWWWWWWW", 100 } };
		for (Object[] c : cases) {
			String text = (String) c[0];
			int width = (Integer) c[1];
			// Joining the lines with nothing between them must rebuild the text minus its
			// newlines, so the lines keep their spaces and wrapping drops or adds nothing.
			StringBuilder joined = new StringBuilder();
			for (Object line : Utils.wrapText(text, font, width, " ")) {
				assertTrue(line + " is too wide", font.stringWidth((String) line) <= width);
				joined.append(line);
			}
			assertEquals(text.replace("\n", ""), joined.toString());
		}
	}

	@Test
	public void mapsParseIntoSchedulesThatUseEveryType() throws Exception {
		// Carriage returns and spaces around the numbers are trimmed, and the empty lines are
		// skipped.
		int[][] map = MapLoader.parseMap("120,1\r\n121, 10\n\n");
		assertArrayEquals(new int[][] { { 120, 1 }, { 121, 10 } }, map);
		BitSet types = new BitSet();
		for (int stage = 1; stage <= 9; stage++) {
			// readText is invoked through the host's class loader, which holds the map resources.
			// Across the nine stage maps every type from 1 to 10 must appear.
			String text = (String) host.view.getClass().getClassLoader().loadClass("Main.MapLoader")
					.getMethod("readText", String.class).invoke(null, "/map/" + stage + ".txt");
			int[][] schedule = MapLoader.parseMap(text);
			assertTrue("Track's five lanes take the first five entries", schedule.length >= 5);
			for (int[] entry : schedule) {
				assertTrue(entry[0] > 0 && entry[1] >= 1 && entry[1] <= 10);
				types.set(entry[1]);
			}
		}
		assertEquals(10, types.cardinality());
	}

	@Test
	public void recordStoreAddsReadsAndWritesInts() {
		// Record ids start at 1. writeInt overwrites in place, and an id never added reads 0.
		RecordStore2 store = new RecordStore2("rules");
		assertFalse(store.hasRecords());
		int id = store.addInt(7);
		assertEquals(1, id);
		assertEquals(7, store.readInt(id));
		store.writeInt(-3, id);
		assertEquals(-3, store.readInt(id));
		assertEquals("a missing record reads 0", 0, store.readInt(2));
		store.closeStore();
	}

	@Test
	public void stageCursorWrapsAroundAndReachesUltimate() {
		Phone p = Phone.inMenu();
		// LEFT from 0 wraps to 2 and RIGHT from 2 back to 0, so a row is three stages wide; UP
		// from 0 wraps to 6. From 2, three DOWNs pass 5 and 8 and reach Ultimate at 11, and two
		// DOWNs from 8 go through 11 back to 2.
		p.press(FIRE, LEFT);
		assertEquals(2, num(p.screen, "cursor"));
		p.press(RIGHT);
		assertEquals(0, num(p.screen, "cursor"));
		p.press(UP);
		assertEquals(6, num(p.screen, "cursor"));
		p.press(DOWN);
		assertEquals(0, num(p.screen, "cursor"));
		p.press(RIGHT, RIGHT, DOWN, DOWN, DOWN);
		assertEquals("down from stage 9 is Ultimate", 11, num(p.screen, "cursor"));
		p.press(LEFT, UP);
		assertEquals(8, num(p.screen, "cursor"));
		p.press(DOWN, DOWN);
		assertEquals(2, num(p.screen, "cursor"));
	}

	@Test
	public void volumeStaysWithinZeroToSix() {
		Phone p = Phone.inMenu();
		// Four LEFTs from 3 stop at 0 and seven RIGHTs stop at 6: the level is clamped, not
		// wrapped.
		p.press(RIGHT, FIRE, LEFT, LEFT, LEFT, LEFT);
		assertEquals(0, num(p.screen, "level"));
		p.press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(6, num(p.screen, "level"));
	}

	@Test
	public void aSplashKills() {
		Phone p = Phone.inMenu().play(RIGHT);
		// Unlike the hanging types, splash types 6 and 7 set dead.
		p.placeBirdOn(new int[] { 6, 7 }, 10);
		assertTrue(flag(p.view, "dead"));
		p.await("the end after the splash", () -> flag(p.view, "runOver"), 10000);
	}

	@Test
	public void ultimateEndsAfterStageNine() {
		Phone p = Phone.inMenu().play(RIGHT, RIGHT, DOWN, DOWN, DOWN);
		set(p.view, "level", 9);
		Object map = get(p.view, "map");
		p.fly("the end of map 9", () -> flag(p.view, "runOver"), 60000);
		assertSame(map, get(p.view, "map"));
		p.await("the distance shown", () -> num(p.view, "endY") == 160, 10000);
	}
}
