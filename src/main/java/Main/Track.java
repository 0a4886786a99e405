/*
 * Runs five lane slots through a schedule of rows, each row giving a gap in pixels and an obstacle
 * type from 1 to 10. The game loop calls update once per tick to scroll the lanes, start each lane
 * once its gap opens, move a lane on to the row laneCount further on, and animate splash
 * particles. It then calls paintSprite for each lane to draw the type that lane now shows.
 * getCollisionFlag, getCenterX and getOffsetY read the same order and position arrays, so
 * collision code sees what was drawn. restart rewinds the lanes for another round at higher speed,
 * and levelOver reports when the final row has cleared the screen.
 */
package Main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling lanes of obstacles and splash effects, driven by a level schedule.
 */
public final class Track {

	Sprite2[] sprites;

	private Image particleImage;
	/**
	 * Each row is {gap, type}. The gap is the distance a lane waits behind the previous lane, and
	 * when it is even the obstacle may also move vertically. The constructor reads rows 0 to
	 * laneCount-1, so there must be at least that many rows.
	 */
	int[][] schedule;
	private int[] velocity;
	/**
	 * Six splash particles per lane, holding an x, a y and a per-tick y step of 3 to 6 from
	 * spawnPosition.
	 */
	private int[][] particleX;
	private int[][] particleY;
	private int[][] particleStep;
	int[] positionX;
	private int[] positionY;
	/**
	 * A lane moves left only once this is set. Recycling keeps it set; only restart clears it.
	 */
	private boolean[] scrolled;

	// The schedule entry currently shown in each lane.
	int[] order;

	private static int screenWidth = Config.screenWidth;
	private static int screenHeight = Config.screenHeight;
	static int laneCount = 5;

	private int animTick;
	private int tickCounter = 0;
	private int spacing;
	int speed; //scrolling speed
	/**
	 * Hit-animation counter shared by every lane. It starts at 4 and rises once per paint of a hit
	 * splash lane until its limit sets finished.
	 */
	private int frame;
	private int halfHeight = screenHeight / 2;
	long startTime;
	boolean[] hit;
	boolean paused;
	boolean inIntro;
	boolean finished; //the hit animation has completed
	boolean levelOver = false;   //the last scheduled entry has scrolled off

	Track(int[][] schedule, int seed) {

		this.schedule = schedule;
		particleImage = GameView.particleImage;
		startTime = System.currentTimeMillis();
		velocity = new int[laneCount];
		order = new int[laneCount];
		positionX = new int[laneCount];
		positionY = new int[laneCount];
		scrolled = new boolean[laneCount];
		particleX = new int[laneCount][6]; //emulation of the splash particles
		particleY = new int[laneCount][6];
		particleStep = new int[laneCount][6];
		sprites = new Sprite2[laneCount];
		// Division binds before the shift, so this is 5 + 2 * (seed / 5); seed 12 gives 5 + 2 * 2
		// = 9 pixels per tick.
		speed = 5 + (seed / 5 << 1);
		spacing = speed;
		animTick = 0;
		paused = false;
		hit = new boolean[laneCount];
		finished = false;
		frame = 4;

		for (int i = 0; i < laneCount; i++) {
			sprites[i] = new Sprite2();
			sprites[i].setPosition(2 * screenWidth, 2 * screenHeight);
			order[i] = i;
			hit[i] = false;
			velocity[i] = 2;
			positionX[i] = screenWidth;
			// Type 10 starts between a quarter of the screen and the ground. Every other type
			// starts up to a third of its height above the top edge.
			if (schedule[order[i]][1] == 10) {
				positionY[i] = Utils.randomRange(screenHeight / 4, screenHeight - GameView.groundHeight);
			} else {
				positionY[i] = Utils.randomRange(-sprites[i].getHeight() / 3, 0);
			}
			scrolled[i] = false;
			//init sprites coords
			for (int j = 0; j < 6; j++) {
				// Particles are seeded around the sprite's horizontal centre at the right edge.
				// spawnPosition leaves them at zero for types other than 6 to 9.
				int[] xys = spawnPosition(positionX[i] + sprites[i].getWidth() / 2, sprites[i].getHeight() / 2, i);
				particleX[i][j] = xys[0];
				particleY[i][j] = xys[1];
				particleStep[i][j] = xys[2];
			}
		}
	}

	/**
	 * Reads the row this lane shows now: types 6 to 9 give 0 and every other type gives 1.
	 */
	public final int getCollisionFlag(int lane) {
		int state;
		switch (schedule[order[lane]][1]) {
			case 6:
			case 7:
			case 8:
			case 9:
				//splash occurs between the coords pair
				state = 0;
				break;
			default:
				state = 1;
				break;
		}
		return state;
	}

	/**
	 * Each restart raises speed and spacing by 3 and rewinds every lane to its first schedule
	 * entry, placed at the right edge as the constructor places it.
	 */
	public final void restart(int level) {
		levelOver = false;
		speed += 3;
		spacing += 3;
		for (int i = 0; i < laneCount; i++) {
			order[i] = i;
			positionX[i] = screenWidth;
			if (schedule[order[i]][1] == 10) {
				positionY[i] = Utils.randomRange(screenHeight / 4, screenHeight - GameView.groundHeight);
			} else {
				positionY[i] = Utils.randomRange(-sprites[i].getHeight() / 3, 0);
			}
			scrolled[i] = false;
			for (int j = 0; j < 6; j++) {
				int[] xys = spawnPosition(positionX[i] + sprites[i].getWidth() / 2, sprites[i].getHeight() / 2, i);
				particleX[i][j] = xys[0];
				particleY[i][j] = xys[1];
				particleStep[i][j] = xys[2];
			}
		}
	}

	public final int getCenterX(int lane) {
		return positionX[lane] + sprites[lane].getWidth() / 2;
	}

	/**
	 * Types 4, 5, 8 and 9 sit at the bottom and give screenHeight. Types 1 to 3, 6, 7, 10 and any
	 * other value give 0.
	 */
	public final int getOffsetY(int lane) {
		int splashOffsetY = 0;
		switch (schedule[order[lane]][1]) {
			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
				splashOffsetY = 0;
				break;
			case 4:
			case 5:
			case 8:
			case 9:
				splashOffsetY = screenHeight;
				break;
		}
		return splashOffsetY;
	}

	/**
	 * Paint the sprite of the given lane
	 * 
	 * @param g -
	 *            graphics context provided by the game loop
	 */

	public final void paintSprite(Graphics g, int lane) {
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (schedule[order[lane]][1]) {
			case 1:
				sprites[lane].setFrame(0, 0);
				sprites[lane].setPosition(positionX[lane], positionY[lane]);
				sprites[lane].paint(g);
				break;
			case 2:
				sprites[lane].setFrame(1, 0);
				sprites[lane].setPosition(positionX[lane], positionY[lane]);
				sprites[lane].paint(g);
				break;
			case 3:
				sprites[lane].setFrame(2, 0);
				sprites[lane].setPosition(positionX[lane], positionY[lane]);
				sprites[lane].paint(g);
				break;
			case 4:
				sprites[lane].setFrame(3, 0);
				// Mirrors positionY upward from a point a third of the ground height above the
				// bottom, so negative values sink the sprite.
				sprites[lane].setPosition(positionX[lane], screenHeight - sprites[lane].getHeight() - GameView.groundHeight / 3 - positionY[lane]);
				sprites[lane].paint(g);
				break;
			case 5:
				sprites[lane].setFrame(4, 0);
				sprites[lane].setPosition(positionX[lane], screenHeight - sprites[lane].getHeight() - GameView.groundHeight / 3 - positionY[lane]);
				sprites[lane].paint(g);
				break;
			case 6:
				//splash particles
				for (int i = 0; i < 6; i++) {
					g.setClip(particleX[lane][i], particleY[lane][i], particleImage.getWidth(), particleImage.getHeight());
					g.drawImage(particleImage, particleX[lane][i], particleY[lane][i], 0);
				}
				g.setClip(0, 0, screenWidth, screenHeight);

				if (!hit[lane]) {
					//1st half animation frames
					if (animTick <= 2) {
						// Idle loop, frame index animTick / 3: ticks 0 to 2 give 0 and ticks 3 to
						// 5 give 1. With the +4 offset, ticks 6 to 8 give 6 and ticks 9 to 11 give
						// 7.
						sprites[lane].setFrame(6, animTick / 3);
					} else if (animTick <= 5 && animTick > 2) {
						sprites[lane].setFrame(6, (animTick / 3));
					} else if (animTick <= 8 && animTick > 5) {
						//2nd half of animation cycle
						sprites[lane].setFrame(6, (animTick / 3) + 4);
					} else if (animTick <= 11 && animTick > 8) {
						sprites[lane].setFrame(6, (animTick / 3) + 4);
					}
				} else if (hit[lane]) {
					//hit animation frames
					if (animTick > 5) {
						// Uses frame / 2 mod 5, plus 6 when animTick is above 5. The first hit
						// paint has frame 4, so it shows index 2, or 8 in the second half.
						sprites[lane].setFrame(6, ((frame / 2) % 5) + 6);
					} else {
						sprites[lane].setFrame(6, (frame / 2) % 5);
					}
					// Types 6 and 8 stop at 12; types 7 and 9 stop at 10.
					if (frame < 12) {
						frame += 1;
					} else if (frame >= 12) {
						finished = true;
					}
				}
				sprites[lane].setPosition(positionX[lane], -sprites[lane].getHeight() / 3);
				sprites[lane].paint(g);
				break;
			case 7:
				//splash particles
				for (int i = 0; i < 6; i++) {
					g.setClip(particleX[lane][i], particleY[lane][i], particleImage.getWidth(), particleImage.getHeight());
					g.drawImage(particleImage, particleX[lane][i], particleY[lane][i], 0);
				}
				g.setClip(0, 0, screenWidth, screenHeight);

				if (!hit[lane]) {
					//1st half animation frames
					if (animTick <= 2) {
						sprites[lane].setFrame(8, animTick / 3);
					} else if (animTick <= 5 && animTick > 2) {
						sprites[lane].setFrame(8, (animTick / 3));
					} else if (animTick <= 8 && animTick > 5) {
						//2nd half of animation cycle
						sprites[lane].setFrame(8, (animTick / 3) + 3);
					} else if (animTick <= 11 && animTick > 8) {
						sprites[lane].setFrame(8, (animTick / 3) + 3);
					}
				} else if (hit[lane]) {
					//hit animation frames
					if (animTick > 5) {
						sprites[lane].setFrame(8, ((frame / 2) % 4) + 5);
					} else {
						sprites[lane].setFrame(8, (frame / 2) % 4);
					}
					if (frame < 10) {
						frame += 1;
					} else if (frame >= 10) {
						finished = true;
					}
				}
				sprites[lane].setPosition(positionX[lane], -sprites[lane].getHeight() / 3);
				sprites[lane].paint(g);
				break;
			case 8:
				//splash particles
				for (int i = 0; i < 6; i++) {
					g.setClip(particleX[lane][i], particleY[lane][i], particleImage.getWidth(), particleImage.getHeight());
					g.drawImage(particleImage, particleX[lane][i], particleY[lane][i], 0);
				}
				g.setClip(0, 0, screenWidth, screenHeight);

				if (!hit[lane]) {
					//1st half animation frames
					if (animTick <= 2) {
						sprites[lane].setFrame(5, animTick / 3);
					} else if (animTick <= 5 && animTick > 2) {
						sprites[lane].setFrame(5, (animTick / 3));
					} else if (animTick <= 8 && animTick > 5) {
						//2nd half of animation cycle
						sprites[lane].setFrame(5, (animTick / 3) + 4);
					} else if (animTick <= 11 && animTick > 8) {
						sprites[lane].setFrame(5, (animTick / 3) + 4);
					}
				} else if (hit[lane]) {
					//hit animation frames
					if (animTick > 5) {
						sprites[lane].setFrame(5, ((frame / 2) % 5) + 6);
					} else {
						sprites[lane].setFrame(5, (frame / 2) % 5);
					}
					if (frame < 12) {
						frame += 1;
					} else if (frame >= 12) {
						finished = true;
					}
				}
				// Draws the sprite so that four fifths of its height show above the bottom edge.
				sprites[lane].setPosition(positionX[lane], screenHeight - (sprites[lane].getHeight() * 4) / 5);
				sprites[lane].paint(g);
				break;
			case 9:
				//splash particles
				for (int i = 0; i < 6; i++) {
					g.setClip(particleX[lane][i], particleY[lane][i], particleImage.getWidth(), particleImage.getHeight());
					g.drawImage(particleImage, particleX[lane][i], particleY[lane][i], 0);
				}
				g.setClip(0, 0, screenWidth, screenHeight);

				if (!hit[lane]) {
					//1st half animation frames
					if (animTick <= 2) {
						sprites[lane].setFrame(7, animTick / 3);
					} else if (animTick <= 5 && animTick > 2) {
						sprites[lane].setFrame(7, (animTick / 3));
					} else if (animTick <= 8 && animTick > 5) {
						//2nd half of animation cycle
						sprites[lane].setFrame(7, (animTick / 3) + 3);
					} else if (animTick <= 11 && animTick > 8) {
						sprites[lane].setFrame(7, (animTick / 3) + 3);
					}
				} else if (hit[lane]) {
					//hit animation frames
					if (animTick > 5) {
						sprites[lane].setFrame(7, ((frame / 2) % 4) + 5);
					} else {
						sprites[lane].setFrame(7, (frame / 2) % 4);
					}
					if (frame < 10) {
						frame += 1;
					} else if (frame >= 10) {
						finished = true;
					}
				}
				sprites[lane].setPosition(positionX[lane], screenHeight - (sprites[lane].getHeight() * 4) / 5);
				sprites[lane].paint(g);
				break;
			case 10:
				// Shows one frame for ticks 0 to 4 and the other for ticks 5 to 11.
				if (animTick >= 5) {
					sprites[lane].setFrame(9, 0);
				}
				if (animTick < 5) {
					sprites[lane].setFrame(9, 1);
				}

				g.setColor(255, 255, 255);
				// Draws a white line from the top edge to the sprite's centre, which follows its
				// vertical bounce.
				g.drawLine(positionX[lane] + sprites[lane].getWidth() / 2, 0, positionX[lane] + sprites[lane].getWidth() / 2, positionY[lane] + sprites[lane].getHeight() / 2);
				sprites[lane].setPosition(positionX[lane], positionY[lane]);
				sprites[lane].paint(g);
				break;
		}
	}

	/**
	 * Returns {x, y, step}: x within the sprite's width around the given centre, and step from 3
	 * to 6. Types 6 and 7 pick y in [y, y + halfHeight]. Types 8 and 9 mirror it with y2 =
	 * screenHeight - y and pick y in [y2 - halfHeight, y2]. Other types get zeros.
	 */
	private int[] spawnPosition(int x, int y, int lane) {
		//1st coord: x coordinate of a splash particle
		//2nd coord: y coordinate
		//3rd coord: particle step
		int xy[] = new int[3];
		int y2;
		switch (schedule[order[lane]][1]) {
			case 6:
			case 7:
				//splash pair of coords, within which the splash occurs
				xy[0] = Utils.randomRange(x - sprites[lane].getWidth() / 2, x + sprites[lane].getWidth() / 2);
				xy[1] = Utils.randomRange(y, y + halfHeight);
				xy[2] = Utils.randomRange(3, 6);
				break;
			case 8:
			case 9:
				y2 = screenHeight - y;
				xy[0] = Utils.randomRange(x - sprites[lane].getWidth() / 2, x + sprites[lane].getWidth() / 2);
				xy[1] = Utils.randomRange(y2 - halfHeight, y2);
				xy[2] = Utils.randomRange(3, 6);
				break;
		}
		return xy;
	}

	/**
	 * Call once per tick before painting. Lanes move whether or not paused is set, because paused
	 * holds only the animation counter.
	 */
	public final void update() {
		// intro timing
		if ((System.currentTimeMillis() - startTime) <= 2000) {
			// True for two seconds after construction. restart does not move startTime.
			inIntro = true;
		} else {
			inIntro = false;
		}

		if (!paused) {
			tickCounter++;

			// animTick advances on every other unpaused update and wraps after 12 steps, so a full
			// cycle takes 24 updates.
			if (tickCounter % 2 == 0) {
				animTick = (animTick + 1) % 12;
			}

		}

		for (int i = 0; i < laneCount; i++) {
			if (schedule[order[i]][0] % 2 == 0) {
				switch (schedule[order[i]][1]) {
					case 5:
					case 4:
					case 1:
					case 3:
					case 2:
						// Types 1 to 5 that start above the top drop by velocity each tick once
						// past mid-screen, until positionY reaches 0.
						if (positionY[i] < 0 && positionX[i] < screenWidth / 2) {
							positionY[i] += velocity[i];
						}
						break;
					case 10:
						// Reverses at 0 and at screenHeight and moves twice velocity per tick,
						// which is 4 pixels with the initial velocity of 2.
						if (positionY[i] < 0) {
							velocity[i] = Math.abs(velocity[i]);
						}
						if (positionY[i] > screenHeight) {
							velocity[i] = -Math.abs(velocity[i]);
						}
						positionY[i] += 2 * velocity[i];
						break;
				}
			}

			// While lane 0 and the last lane still show their first rows, lane 0 starts with no
			// gap check. This starts each round after construction or restart.
			if (order[laneCount - 1] == laneCount - 1 && order[0] == 0) {
				scrolled[0] = true;
			}

			// The previous lane wraps around, so lane 0 compares against the last lane. For
			// example, with a gap of 40 on a 240-wide screen, a lane still at 240 starts once the
			// previous lane reaches 200.
			if (positionX[i] - positionX[(i + laneCount - 1) % laneCount] >= schedule[order[i]][0]) {
				scrolled[i] = true;
			}

			// Moves lane i on to the row laneCount further on when three things hold: that row
			// exists, the previous lane is already on a later row, and that lane has come in from
			// the right edge by at least the new row's gap. This keeps rows entering in schedule
			// order, with row 5 reusing lane 0, row 6 lane 1, and so on.
			if (order[i] + laneCount < schedule.length && screenWidth - positionX[(i + laneCount - 1) % laneCount] >= schedule[order[i] + laneCount][0] && order[i] < order[(i + laneCount - 1) % laneCount]) {
				order[i] += laneCount;
				positionX[i] = screenWidth;
				if (schedule[order[i]][1] == 10) {
					positionY[i] = Utils.randomRange(screenHeight / 4, screenHeight - GameView.groundHeight);
				} else {
					positionY[i] = Utils.randomRange(-sprites[i].getHeight() / 2, 0);
				}

				for (int j = 0; j < 6; j++) {
					int[] xys = spawnPosition(positionX[i] + sprites[i].getWidth() / 2, sprites[i].getHeight() / 2, i);
					particleX[i][j] = xys[0];
					particleY[i][j] = xys[1];
					particleStep[i][j] = xys[2];
				}
			}
			// Particles scroll with the lane and move by their own step. A particle that passes
			// its type's limit is respawned by spawnPosition.
			if (scrolled[i]) {
				positionX[i] -= speed;
				for (int j = 0; j < 6; j++) {
					particleX[i][j] -= speed;
					switch (schedule[order[i]][1]) {
						case 6:
							particleY[i][j] += particleStep[i][j];
							if (particleY[i][j] > sprites[i].getHeight() + halfHeight) {
								int[] xys = spawnPosition(positionX[i] + sprites[i].getWidth() / 2, sprites[i].getHeight() / 2, i);
								particleX[i][j] = xys[0];
								particleY[i][j] = xys[1];
								particleStep[i][j] = xys[2];
							}
							break;
						case 7:
							particleY[i][j] -= particleStep[i][j];
							if (particleY[i][j] < sprites[i].getHeight()) {
								int[] xys = spawnPosition(positionX[i] + sprites[i].getWidth() / 2, sprites[i].getHeight() / 2, i);
								particleX[i][j] = xys[0];
								particleY[i][j] = xys[1];
								particleStep[i][j] = xys[2];
							}
							break;
						case 8:
							particleY[i][j] -= particleStep[i][j];
							if (particleY[i][j] < screenHeight - sprites[i].getHeight() - halfHeight) {
								int[] xys = spawnPosition(positionX[i] + sprites[i].getWidth() / 2, sprites[i].getHeight() / 2, i);
								particleX[i][j] = xys[0];
								particleY[i][j] = xys[1];
								particleStep[i][j] = xys[2];
							}
							break;
						case 9:
							particleY[i][j] += particleStep[i][j];
							if (particleY[i][j] > screenHeight - sprites[i].getHeight()) {
								int[] xys = spawnPosition(positionX[i] + sprites[i].getWidth() / 2, sprites[i].getHeight() / 2, i);
								particleX[i][j] = xys[0];
								particleY[i][j] = xys[1];
								particleStep[i][j] = xys[2];
							}
							break;
					}
				}
			}
			// Sets levelOver once a lane showing the last row has gone a full screen width past
			// the left edge.
			if (order[i] >= schedule.length - 1 && positionX[i] < -screenWidth) {
				levelOver = true;
			}
		}
	}
}
