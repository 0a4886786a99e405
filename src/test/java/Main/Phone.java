package Main;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode and drives it with the phone's key codes. The
 * game's classes belong to the emulator's class loader, so their fields are read by reflection.
 */
final class Phone {

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	final MIDlet midlet;
	final DisplayAccess display;
	final Object view;
	final Object screen;
	private boolean fireHeld;

	private Phone(MIDlet midlet, DisplayAccess display, Object view) {
		this.midlet = midlet;
		this.display = display;
		this.view = view;
		// The menus' state lives in the view's progress object, read here as screen.
		this.screen = get(view, "progress");
	}

	/** A fresh MIDlet; with keepRecords its record stores live in files under target/home. */
	static Phone start(boolean keepRecords) {
		// The same 240 x 320 screen as Config, so the layout matches the phone's.
		Headless.main(keepRecords ? new String[] { "--rms", "file", "--resizableDevice", "240", "320", "Main.GameMID" }
				: new String[] { "--resizableDevice", "240", "320", "Main.GameMID" });
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		long end = System.currentTimeMillis() + 10000;
		// The emulator shows the MIDlet on its own thread; spin for up to 10 s until GameView is
		// current.
		while (display.getCurrent() == null || !display.getCurrent().getClass().getName().equals("Main.GameView")) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("GameView is not shown");
			}
			Thread.yield();
		}
		return new Phone(midlet, display, display.getCurrent());
	}

	/** Started and past the logos and the sound prompt, sound on, in the main menu. */
	static Phone inMenu() {
		Phone phone = start(false);
		phone.await("the sound prompt", () -> phone.screenState() == 19, 20000);
		phone.press(LEFT_SOFT);
		return phone;
	}

	/** From the main menu into stage select, the cursor moved by the keys, and the stage started. */
	Phone play(int... cursorKeys) {
		press(FIRE);
		press(cursorKeys);
		press(FIRE);
		await("play", () -> state() == 1, 20000);
		return this;
	}

	/** Each key pressed and released; returns once the game has handled them. */
	void press(int... codes) {
		for (int code : codes) {
			display.keyPressed(code);
			display.keyReleased(code);
		}
		sync();
	}

	void hold(int code) {
		display.keyPressed(code);
		sync();
	}

	void release(int code) {
		display.keyReleased(code);
		sync();
	}

	private void sync() {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so the latch opens once the keys are
		// handled; the wait returns after at most 5 s either way.
		Display.getDisplay(midlet).callSerially(done::countDown);
		try {
			done.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Keeps the bird near mid-screen with the fire key until the condition holds: fire is held
	 * while the bird, braking at 90 a frame from its speed in hundredths, would stop below its aim.
	 * Ahead of a splash zone's push (types 6 and 9 down, 7 and 8 up) the aim moves against it.
	 */
	void fly(String what, BooleanSupplier until, long millis) {
		await(what, () -> {
			int y = num(view, "playerY");
			int speed = num(view, "speed");
			int aim = 150;
			// The ultimate chain drops the map for a moment while it reads the next one.
			Object map = get(view, "map");
			// There are five lanes; order maps each lane to its schedule row, whose column 1 is
			// the object type.
			for (int i = 0; map != null && i < 5; i++) {
				int x = ((int[]) get(map, "positionX"))[i];
				int type = ((int[][]) get(map, "schedule"))[((int[]) get(map, "order"))[i]][1];
				// A splash between x 40 and 130 moves the aim 30 against its push: 120 for a
				// downward push, 180 for an upward one.
				if (x > 40 && x < 130 && type >= 6 && type <= 9) {
					aim = type == 6 || type == 9 ? 120 : 180;
				}
			}
			// The stop distance is v * v / (2 * 90) hundredths, so speed 600 gives 20 px; at y 140
			// that is 160 > 150, and fire is held.
			boolean low = y + speed * Math.abs(speed) / 18000 > aim;
			// Only changes are sent, so the game sees one press and one release for each switch.
			if (low && !fireHeld) {
				display.keyPressed(FIRE);
				fireHeld = true;
			} else if (!low && fireHeld) {
				display.keyReleased(FIRE);
				fireHeld = false;
			}
			// A fall fails the flight at once rather than after the timeout.
			if (flag(view, "falling") || flag(view, "dead")) {
				throw new AssertionError("the bird fell at y " + y + " before " + what);
			}
			return until.getAsBoolean();
		}, millis);
		// No fire key is left held for the next step.
		if (fireHeld) {
			release(FIRE);
			fireHeld = false;
		}
	}

	/** Waits for a lane of one of the types to stand over the bird, then puts the bird at y. */
	void placeBirdOn(int[] types, int y) {
		fly("an obstacle at the bird", () -> {
			Object map = get(view, "map");
			int[][] schedule = (int[][]) get(map, "schedule");
			for (int i = 0; i < 5; i++) {
				int x = ((int[]) get(map, "positionX"))[i];
				for (int type : types) {
					// An x of 45 to 70 puts the lane over the bird.
					if (schedule[((int[]) get(map, "order"))[i]][1] == type && x > 45 && x < 70) {
						return true;
					}
				}
			}
			return false;
		}, 30000);
		// Placed while the next frame shows the bird's second cell, so the hit is tested on it.
		await("the hit", () -> {
			// y is set again on each poll, so the bird's own motion cannot carry it off the lane
			// before the hit.
			if ((num(view, "animFrame") + 1) % 3 != 0) {
				set(view, "playerY", y);
			}
			return flag(view, "falling") || flag(view, "dead");
		}, 3000);
	}

	int state() {
		return num(view, "state");
	}

	int screenState() {
		return num(screen, "state");
	}

	void await(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static int num(Object target, String name) {
		// Unboxes the field, so one that is not an int fails with ClassCastException.
		return ((Integer) get(target, name)).intValue();
	}

	static boolean flag(Object target, String name) {
		return ((Boolean) get(target, name)).booleanValue();
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object target, String name) {
		// Walks up the superclasses, since a field may be declared above GameView's own class.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// Needed to read and write the game's private fields.
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}
}
