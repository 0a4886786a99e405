/*
 * Runs one MIDlet with file-backed record stores, plays one run, then leaves. A second MIDlet then
 * must read back the best distance and the unlocked stage, so both values have to be written on
 * leaving and read at start.
 */
package Main;

import static Main.Phone.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;

/** Job 12: the best distances and the unlocked stage outlive the MIDlet. */
public class SavedProgressTest {

	@Test
	public void progressIsWrittenOnLeavingAndReadAtTheNextStart() throws IOException {
		File records = new File(System.getProperty("user.home"), ".microemulator");
		if (records.exists()) {
			// Old stores are deleted first, deepest paths first so each directory is empty when it
			// goes; slot 0 can then hold only this run's distance.
			try (Stream<java.nio.file.Path> files = Files.walk(records.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
		Phone first = Phone.start(true);
		first.await("the sound prompt", () -> first.screenState() == 19, 20000);
		first.press(LEFT_SOFT);
		first.play();
		first.await("the end of the run", () -> flag(first.view, "runOver"), 20000);
		int distance = num(first.view, "score") / 100;
		set(first.screen, "unlockedStage", 4);
		first.press(RIGHT_SOFT);

		Phone next = Phone.start(true);
		assertEquals(distance, ((int[]) get(next.screen, "scores"))[0]);
		assertEquals(4, num(next.screen, "unlockedStage"));
	}
}
