/*
 * Runs a side-scrolling flying game on an MIDP GameCanvas. The constructor starts one thread that
 * loops forever: it polls the keys, advances whatever the current state needs, repaints the whole
 * screen, then sleeps out the rest of a 55 ms frame. The int state selects the mode: 0 hands
 * updating and painting to the GameScreen in progress, 12 and 13 load and unload assets behind a
 * loading bar, 1 is play, 2 is the pause menu, and 10 draws like play without updating. keyPressed
 * only flips fields and saves scores through progress, and the loop acts on those changes next
 * frame.
 */
package Main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameView extends GameCanvas implements Runnable {
	/**
	 * Loaded in state 12 at loadStep 16 and 24 and mostly dropped in state 13. The digit, sign,
	 * panel and loading images are strips cut into cells by clipping, so each draw of them sets a
	 * clip first.
	 */
	private Image groundImage, treeImage, bottomBar, signImage, sidePanel, playerImage, stageArrow,
			levelPanel, glowImage, loadingBar, backgroundOne, backgroundTwo, backgroundThree, frameImage,
			menuImage, menuArrow, pauseBackground, distanceDigits, failDigits, loadingBackground;
	/**
	 * Slots 0..4, 5, 6 and 7 are filled together at loadStep 24 and nulled together at unload step
	 * 6.
	 */
	static Image[] obstacleImages;
	static Image particleImage;
	static int groundHeight;
	private Sprite player;
	/**
	 * startLevel overwrites this with 90, and it then serves as the per-frame speed step.
	 */
	private static int screenWidth = Config.screenWidth, screenHeight = Config.screenHeight, maxSpeed = 150;
	int state;
	/**
	 * Counts loading or unloading progress. It is compared with fixed steps and with screenWidth,
	 * then reset to 0 when the transition ends.
	 */
	private int level, loadStep = 0;
	private Track map;
	MusicPlayer music;
	private static GameScreen progress;
	private boolean runOver, graceActive = true, bannerShown = false, showDistance = false,
			distanceDone, paused, returning;
	/**
	 * lastTime marks the start of the 5 s grace period. returnTime marks when the bottom bar
	 * finished sliding in, for the 3 s timer.
	 */
	private long lastTime, returnTime;
	/**
	 * speed and targetSpeed are in hundredths of a pixel per frame. hitX/hitY is where a falling
	 * bird is drawn, and targetX/targetY is the point it falls toward.
	 */
	private int bannerOffset, bannerHeight, playerX, playerY, speed, targetSpeed, accel, hitX, hitY, targetX, targetY,
			playerW, playerH;
	private boolean dead, falling;
	private int[] groundX, groundFrameX, treeX; // Ground tile x and image half shown, tree x
	private int[] glowX, glowY, glowDX, glowDY; // Glow particle positions and velocities
	private int scrollStep; // Current map scroll speed
	private boolean showLevelPanel = false, panelDone = false;
	private int panelOffset, panelY;
	private Font font = LayoutConstants.font;
	private int[][] mapData;
	/**
	 * score grows by 5 * scrollStep per frame and is shown as score / 100. The digit fields hold
	 * that value split by place, with the ones digit left in scoreValue.
	 */
	private int score, distOffset, distY, endY, panelStep = 4, scoreValue, thousandsDigit, hundredsDigit, tensDigit; // Scrolling offset for panels
	static int imageCount = 8; // Number of obstacle images
	private int menuIndex = 0; // Selected index in menu
	private long frameStart = 0, frameTime = 0, frameDelay = 55; // Frame timing in milliseconds
	private boolean newLevel = false;
	private int animFrame = 0; // Frame counter for player animation

	/**
	 * Allocates the seven parallax slots and three glow slots before starting the thread, because
	 * run reads them. The player, map and game images stay null until state 12 loads them. state 0
	 * with progress.state 21 lets GameScreen drive the first screens.
	 */
	protected GameView(boolean full) {
		super(false);
		setFullScreenMode(true);
		progress = new GameScreen(this);
		obstacleImages = new Image[imageCount];
		groundX = new int[7];
		treeX = new int[7];
		groundFrameX = new int[7];
		glowX = new int[3];
		glowY = new int[3];
		glowDX = new int[3];
		glowDY = new int[3];
		loadingBackground = Utils.loadImage("/loadingback.png");
		loadingBar = Utils.loadImage("/loading.png");
		pauseBackground = progress.backImage;
		state = 0;
		progress.state = 21;

		// Setup background music
		music = new MusicPlayer("/spotMusic.mid");

		// Start main game thread
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Runs on key events and only changes fields, which the game thread acts on next frame. Only
	 * states 0, 1, 10 and 2 react to keys, so presses during loading or unloading are ignored.
	 */
	protected final void keyPressed(int keyCode) {
		switch (state) {
		case 0:
			progress.onKey(keyCode);
			break;

		case 1:
		case 10:
			switch (keyCode) {
			case -7: // Right soft key (RSK)
				if (runOver) {
					if (progress.ultimate) {
						// When progress.ultimate is set, the score goes to slot 9. Otherwise a
						// level's slot is replaced only by a higher score. score / 100 turns the
						// internal counter into the shown distance, so 123450 is stored as 1234.
						progress.scores[9] = score / 100;
					} else if (progress.scores[level - 1] < score / 100) {
						progress.scores[level - 1] = score / 100;
					}
					// Saves only the slot just written: 9 in ultimate mode, otherwise level - 1.
					progress.saveScore(progress.ultimate ? 9 : level - 1);
					progress.saveLock();
					state = 13; // Fade out transition
					return;
				}
				break;

			case -5: // Fire or Key 5
			case KEY_NUM5:
				// Fire only clears a pause here. Holding fire to climb is read from getKeyStates
				// in run.
				if (paused) {
					paused = false;
				}
				break;

			case -6: // Left soft key (LSK)
				// Pausing is refused once the bird is dead or falling.
				if (!falling && !dead) {
					this.paused = true;
				}
				// Handle banner dismissal if shown
				if (bannerShown) {
					lastTime = System.currentTimeMillis();
					graceActive = true;
					bannerShown = false;
					bannerOffset = bannerHeight;
				}

				// Return to menu if banner and level are not active
				if (bannerOffset == 0 && !bannerShown && !runOver && !falling && !dead) {
					menuIndex = 0;
					state = 2;
				}

				// Save progress once the run is over
				if (runOver) {
					if (progress.ultimate) {
						progress.scores[9] = score / 100;
					} else if (progress.scores[level - 1] < score / 100) {
						progress.scores[level - 1] = score / 100;
					}
					progress.saveScore(progress.ultimate ? 9 : level - 1);
					progress.saveLock();
					// Restart the ultimate test from stage 1, or the same stage
					if (progress.ultimate) {
						startLevel(1);
					} else {
						startLevel(level);
					}
				}
				break;

			case -3:
			case -4:
			case KEY_POUND: // (pass)
				break;
			}
			break;

		case 2:
			switch (keyCode) {
			// Resumes play. The paused flag set by LSK stays on until fire or the 5 s grace check
			// in run clears it.
			case -7: // RSK - resume
				state = 1;
				break;

			case -1: // Up directional arrow
				// Wraps over the four menu rows: up from 0 goes to 3, and down from 3 goes to 0.
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = 3;
				}
				break;

			case -2: // Down directional arrow
				menuIndex++;
				if (menuIndex > 3) {
					menuIndex = 0;
				}
				break;

			case -5: // Fire or Key 5 - confirm
			case KEY_NUM5:
				switch (menuIndex) {
				// Saves the distance the same way the run-over path does, then restarts. state is
				// set to 1 first, so the next frame plays the fresh level.
				case 0: // Restart
					if (progress.ultimate) {
						progress.scores[9] = score / 100;
					} else if (progress.scores[level - 1] < score / 100) {
						progress.scores[level - 1] = score / 100;
					}
					progress.saveScore(progress.ultimate ? 9 : level - 1);
					progress.saveLock();
					state = 1;
					// Restart the ultimate test from stage 1, or the same stage
					if (progress.ultimate) {
						startLevel(1);
					} else {
						startLevel(level);
					}
					break;

				case 1:
					// Hands control to GameScreen's state 2 while this level's assets stay loaded.
					state = 0;
					progress.state = 2;
					break;

				case 2: // Help section
					// Wraps the help text to the layout width and scrolls it to the top before
					// GameScreen's state 4 shows it.
					progress.textLines = Utils.wrapText(progress.helpText, font, LayoutConstants.textWidth, " ");
					progress.textScroll = 0;
					state = 0;
					progress.state = 4;
					break;

				case 3: // Save and leave the level
					if (progress.ultimate) {
						progress.scores[9] = score / 100;
					} else if (progress.scores[level - 1] < score / 100) {
						progress.scores[level - 1] = score / 100;
					}
					progress.saveScore(progress.ultimate ? 9 : level - 1);
					progress.saveLock();
					state = 13; // Transition out of the level
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Resets every per-run field and loads the map for stage. It reads groundImage, treeImage and
	 * player, so it may only run after loadStep 24. Example with a 240x320 screen and a 40x30
	 * bird: the bird starts at (50, 145).
	 */
	private void startLevel(int stage) {
		level = stage;

		// The bird starts a quarter of the way in horizontally and is centred vertically.
		playerX = (screenWidth - playerW) / 4;
		playerY = (screenHeight - playerH) / 2;
		player.setPosition(playerX, playerY);

		targetSpeed = 0;
		speed = 0;
		// speed now changes by 90 hundredths of a pixel per frame.
		maxSpeed = 3 * 30;
		newLevel = false;
		// returning lets the bottom bar slide in once after the grace period ends.
		returning = true;

		// Example: level 7 gives 90 + 7 / 5 * 20 = 110. run resets accel to maxSpeed on every play
		// frame, so this value lasts only until the first one.
		accel = maxSpeed + level / 5 * 20;
		score = 0;

		showDistance = false;
		dead = false;
		falling = false;
		panelDone = false;
		distanceDone = false;

		panelY = 0;
		distY = 0;
		panelOffset = 0;
		distOffset = 0;
		endY = 0;
		paused = false;
		showLevelPanel = false;
		scoreValue = 0;

		for (int i = 0; i < 7; i++) {
			// Ground tiles sit half an image apart because each tile shows one half of the image;
			// groundFrameX picks that half at random as 0 or half the width. Tree slots sit three
			// quarters of a tree width apart, so neighbouring trees overlap by a quarter.
			groundX[i] = i * (groundImage.getWidth() / 2);
			treeX[i] = i * treeImage.getWidth() * 3 / 4;
			groundFrameX[i] = Utils.randomRange(0, 1) * groundImage.getWidth() / 2;
			// Glow particles exist only on stages 1 to 3 and only in the first three slots. They
			// start off the right edge and drift 7 to 12 px left and 1 to 2 px down per frame.
			if (level <= 3 && i < 3) {
				glowX[i] = Utils.randomRange(screenWidth, screenWidth * 3 / 2);
				glowY[i] = Utils.randomRange(0, screenHeight / 2);
				glowDX[i] = Utils.randomRange(-12, -7);
				glowDY[i] = Utils.randomRange(1, 2);
			}
		}

		// Map files are named by stage number, e.g. /map/4.txt for stage 4.
		String mapPath = "/map/" + level + ".txt";
		mapData = MapLoader.parseMap(MapLoader.readText(mapPath));
		map = new Track(mapData, level);
		// inIntro starts true, so paintScene shows the stage number until the track clears it.
		map.inIntro = true;
		// scrollStep is copied from the map once per level. In ultimate chaining it is copied back
		// into each next map.
		scrollStep = map.speed;

		runOver = false;
	}


	/**
	 * Each lane's zone type is map.schedule[map.order[i]][1]. The test point is two thirds of the
	 * bird's right edge, because + binds tighter than <<: with playerX 50 and playerW 40 it is (90
	 * << 1) / 3 = 60. When that point lies within [positionX[i], positionX[i] + map.speed], types
	 * 6 and 9 add 7 * maxSpeed to speed and types 7 and 8 subtract it. With maxSpeed 90 that is
	 * 630, about 6 px of extra movement this frame.
	 */
	private void applyZoneEffects() {
		for (int i = 0; i < Track.laneCount; i++) {
			int[] zone = map.schedule[map.order[i]];

			switch (zone[1]) {
			case 9: // boost: Increase speed if player is within zone
				if (((playerX + playerW << 1) / 3 >= map.positionX[i])
						&& ((playerX + playerW << 1) / 3 <= map.positionX[i] + map.speed)) {
					speed += 7 * maxSpeed;
				}
				break;
			case 8: // slow: Decrease speed if in zone
				if (((playerX + playerW << 1) / 3 >= map.positionX[i])
						&& ((playerX + playerW << 1) / 3 <= map.positionX[i] + map.speed)) {
					speed -= 7 * maxSpeed;
				}
				break;
			case 7: // slow: Decrease speed if in zone
				if (((playerX + playerW << 1) / 3 >= map.positionX[i])
						&& ((playerX + playerW << 1) / 3 <= map.positionX[i] + map.speed)) {
					speed -= 7 * maxSpeed;
				}
				break;
			case 6: // boost: Increase speed if in zone
				if (((playerX + playerW << 1) / 3 >= map.positionX[i])
						&& ((playerX + playerW << 1) / 3 <= map.positionX[i] + map.speed)) {
					speed += 7 * maxSpeed;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Leaving the top, or sinking more than half a bird height below the bottom, starts a fall
	 * toward the nearer vertical edge with a random x. A frame hit on a lane either kills the
	 * player (flag 0, which also freezes the track) or starts a fall toward that lane's point
	 * (flag 1).
	 */
	private void checkCollisions() {
		if ((playerY < 0) || (playerY > screenHeight - playerH / 2)) {
			targetX = Utils.randomRange(0, screenWidth);
			// targetY is chosen by which half of the screen the bird is in, and run uses it only
			// to pick the fall's vertical direction.
			if (playerY > screenHeight / 2) {
				targetY = screenHeight;
			}
			if (playerY < screenHeight / 2) {
				targetY = 0;
			}
			// The fall starts from the bird's current position. From then on run moves hitX/hitY,
			// not playerX/playerY.
			hitX = playerX;
			hitY = playerY;
			falling = true;
		}

		// Every lane is checked in one pass. A later flag-1 hit therefore replaces the target set
		// by an earlier one, and one frame can set both dead and falling.
		for (int i = 0; i < Track.laneCount; i++) {
			Sprite2 laneSprite = map.sprites[i];
			Sprite currentFrame = laneSprite.sprites[laneSprite.current];
			// Pixel-level test against the frame the lane is currently showing.
			if (player.collidesWith(currentFrame, true)) {
				// Flags other than 0 and 1 change nothing.
				switch (map.getCollisionFlag(i)) {

				case 0:
					map.hit[i] = true;
					map.paused = true;
					dead = true;
					break;

				case 1:
					targetX = map.getCenterX(i);
					targetY = map.getOffsetY(i);
					hitX = playerX;
					hitY = playerY;
					falling = true;
					break;
				}
			}
		}
	}

	/**
	 * Never returns. Each pass is one frame: update by state, clear to white, paint by state,
	 * flush, then sleep out the rest of the frame.
	 */
	public final void run() {
		Graphics g = getGraphics();

		while (true) {
			frameStart = System.currentTimeMillis();
			// Key states are polled every frame so that holding fire can steer the bird. Single
			// presses arrive through keyPressed instead.
			int keys = getKeyStates();

			// Loading is spread over frames so the bar animates between the heavy steps. Stepping
			// by 4 from 0 hits 8, 16, 24 and 32 exactly. Play starts only when loadStep reaches
			// screenWidth, which must be above 32 so that startLevel runs first.
			if (state == 12) {
				loadStep += 4; // Advance the loading bar

				if (loadStep == 8) { // Free unused splash screen assets
					progress.releaseImages();
				}

				if (loadStep == 16) { // Load main game background images
					backgroundOne = Utils.loadImage("/gameback2.png");
					frameImage = Utils.loadImage("/gamebackkuang.png");
					glowImage = Utils.loadImage("/guang.png");

					backgroundTwo = Utils.loadImage("/gameback3.png");
					backgroundThree = Utils.loadImage("/gameback.png");

					// Load ground and trees
					groundImage = Utils.loadImage("/gamebackcao.png");
					groundHeight = groundImage.getHeight();
					treeImage = Utils.loadImage("/gamebackshu.png");

					// Load UI overlays
					bottomBar = Utils.loadImage("/gamesoft.png");
					bannerHeight = bottomBar.getHeight();
					menuImage = Utils.loadImage("/gamemenu.png");
					menuArrow = Utils.loadImage("/ste.png");
					levelPanel = Utils.loadImage("/lu.png");
				}

				if (loadStep == 24) { // Load player and misc UI assets
					playerImage = Utils.loadImage("/plain.png");
					playerH = playerImage.getHeight();
					// The player strip holds eight frames side by side, matching the animFrame
					// range 0..7.
					playerW = playerImage.getWidth() / 8;
					player = new Sprite(playerImage, playerW, playerH);

					sidePanel = progress.softFrame;
					signImage = progress.softImage;
					stageArrow = Utils.loadImage("/stagearrow.png");
					distanceDigits = Utils.loadImage("/juli.png");
					failDigits = Utils.loadImage("/failnum.png");

					// Obstacle sprites
					obstacleImages[0] = Utils.loadImage("/za1.png");
					obstacleImages[1] = Utils.loadImage("/za2.png");
					obstacleImages[2] = Utils.loadImage("/za3.png");
					obstacleImages[3] = Utils.loadImage("/za4.png");
					obstacleImages[4] = Utils.loadImage("/za5.png");

					particleImage = Utils.loadImage("/lizi.png");
					// obstacleImages is filled in the order paintScene and the track index it with:
					// 0..4 obstacles, then 5, 6 and 7.
					obstacleImages[5] = Utils.loadImage("/chili.png");
					obstacleImages[6] = Utils.loadImage("/yinli.png");
					obstacleImages[7] = progress.spiderImage;
				}

				if (loadStep == 32) {
					// Must come after loadStep 24, because startLevel positions the player sprite
					// and measures the ground and tree images.
					startLevel(progress.stage);
				}

				if (loadStep >= screenWidth) { // Finalize transition to gameplay
					state = 1;
					// Sets the volume to progress.level as a percentage of progress.maxLevel, e.g.
					// level 3 of 5 gives 60.
					music.setVolume(progress.level * 100 / progress.maxLevel);
					music.play();
					map.startTime = System.currentTimeMillis();
					// Setting lastTime here starts the 5 s grace period when play begins, not when
					// the level was built.
					lastTime = System.currentTimeMillis();
					loadStep = 0;
				}
			}

			// Unloading steps by 2 and so hits 6 and then 8. While state stays 13, only the
			// loading images are painted, so the nulled map and player are not touched.
			if (state == 13) {
				music.setVolume(0);
				loadStep += 2;

				if (loadStep == 6) {
					// Unload current level and UI assets to free memory
					stageArrow = null;
					player = null;
					backgroundOne = null;
					backgroundTwo = null;
					backgroundThree = null;
					frameImage = null;
					glowImage = null;
					map = null;
					groundImage = null;
					bottomBar = null;
					playerImage = null;
					menuArrow = null;
					failDigits = null;
					distanceDigits = null;
					menuImage = null;
					obstacleImages[0] = null;
					obstacleImages[1] = null;
					obstacleImages[2] = null;
					obstacleImages[3] = null;
					obstacleImages[4] = null;

					particleImage = null;
					obstacleImages[5] = null;
					obstacleImages[6] = null;
					obstacleImages[7] = null;
				}

				if (loadStep == 8) {
					// Restore splash screen assets
					progress.loadImages();
				}

				if (loadStep >= screenWidth) {
					// GameScreen resumes at its state 6 with its images reloaded at step 8.
					progress.state = 6; // Return to splash state
					state = 0;
					loadStep = 0;
				}
			}

			if (state == 1) { // Gameplay
				// Play updates run only until runOver is set. After that, only the end-of-run
				// number animates.
				if (!runOver) {
					// Handle grace period
					if ((System.currentTimeMillis() - lastTime) >= 5000L) {
						graceActive = false;
						paused = false;
					}

					// Show banner if grace period ended
					if (!graceActive && !bannerShown) {
						if (bannerOffset < bannerHeight) {
							bannerOffset += 3;
						}
						if (bannerOffset >= bannerHeight) {
							bannerShown = true;
						}
					}

					// Hide banner if active
					if (bannerShown && returning) {
						bannerOffset -= 3;
						if (bannerOffset < 0) {
							bannerOffset = 0;
							returning = false;
							returnTime = System.currentTimeMillis();
						}
					}

					// Reappear after 3 seconds
					if ((System.currentTimeMillis() - returnTime) >= 3000L && !returning && !graceActive
							&& bannerOffset < bannerHeight) {
						bannerOffset += 3;
					}

					// Bring banner back during grace period
					if (graceActive && bannerOffset > 0) {
						bannerOffset -= 3;
						if (bannerOffset <= 0) {
							bannerOffset = 0;
							lastTime = System.currentTimeMillis();
						}
					}

					// UI animations during unpaused gameplay
					if (!paused) {
						// Triggers when the shown distance is a multiple of 50 above 10, e.g.
						// score 5000 to 5099 gives 50. Because score rises only 5 * scrollStep per
						// frame, the test stays true for several frames and re-arms the popup each
						// time.
						if (((score / 100) % 50 == 0) && (score / 100 > 10)) {
							showDistance = true;
							// Decompose score into digits
							scoreValue = score / 100;
							thousandsDigit = scoreValue / 1000;

							scoreValue %= 1000;
							hundredsDigit = scoreValue / 100;

							scoreValue %= 100;
							tensDigit = scoreValue / 10;

							scoreValue %= 10;
						}
						
						// The popup rises panelStep px per frame until it is a third of the screen
						// height up. It then slides left 4 * panelStep px per frame until it has
						// moved half the screen width, and then it resets.
						if (showDistance) {
							distY += panelStep;
							if (distY >= screenHeight / 3) {
								distanceDone = true;
								distY = screenHeight / 3;
							}
						}
						if (distanceDone) {
							distOffset += 4 * panelStep;
							if (distOffset >= screenWidth / 2) {
								showDistance = false;
								distanceDone = false;
								distY = 0;
								distOffset = 0;
							}
						}

						animFrame = (animFrame + 1) % 8; // Increment animation frame (0 to 7)
						
						if (map.finished) { // The run is over once the hit animation is done
							runOver = true;
						}

						// The world scrolls and the bird steers only while it is alive and not
						// falling. A dead bird freezes the scene until map.finished ends the run.
						if (!dead && !falling) {
							// Example: scrollStep 6 adds 30 per frame, so the shown distance rises
							// by 1 about every 3.3 frames.
							score += 5 * scrollStep;

							// Parallax movement for background elements
							for (int i = 0; i < 7; i++) {
								groundX[i] -= scrollStep;
								// Trees move at half the ground speed for parallax. Integer
								// division drops odd remainders, e.g. a step of 5 moves trees 2
								// px.
								treeX[i] -= scrollStep / 2;

								// Loop ground tiles
								if (groundX[i] <= -(groundImage.getWidth() / 2)) {
									// A tile that leaves the left edge rejoins behind slot (i + 6)
									// % 7, the slot before it in the ring, so the seven tiles stay
									// one continuous strip. It also gets a new random half of the
									// image.
									groundX[i] = groundX[(i + 6) % 7] + (groundImage.getWidth() / 2) - 2 * scrollStep;
									groundFrameX[i] = Utils.randomRange(0, 1) * groundImage.getWidth() / 2;
								}

								// Loop trees
								if (treeX[i] <= -treeImage.getWidth()) {
									treeX[i] = treeX[(i + 6) % 7] + treeImage.getWidth() * 3 / 4;
								}

								// Glow particle movement with random respawn
								if (level <= 3 && i < 3) {
									glowX[i] += glowDX[i];
									glowY[i] += glowDY[i];

									// A particle respawns when it leaves the left edge or drops
									// below the bottom. Respawned particles start anywhere in the
									// full height, unlike startLevel, which uses only the top
									// half.
									if ((glowX[i] < 0) || (glowY[i] > screenHeight)) {
										glowX[i] = Utils.randomRange(screenWidth, screenWidth * 3 / 2);
										glowY[i] = Utils.randomRange(0, screenHeight);
										glowDX[i] = Utils.randomRange(-12, -7);
										glowDY[i] = Utils.randomRange(1, 2);
									}
								}
							}

							// By default the bird accelerates downward toward +1000. Holding fire
							// (bit 256, the GameCanvas FIRE_PRESSED bit) reverses the target to
							// -1000.
							targetSpeed = 1000;
							// Gravity is the default each frame: speed moves toward +1000, which
							// is 10 px per frame downward, in steps of maxSpeed.
							accel = maxSpeed;

							// The track advances once per play frame, before steering and the
							// collision checks.
							map.update();

							// Handle speed changes
							if ((keys & FIRE_PRESSED) != 0) {
								targetSpeed = -1000;
								accel = maxSpeed;
							}

							// Update speed
							if (speed < targetSpeed) {
								speed += accel;
							}
							if (speed > targetSpeed) {
								speed -= accel;
							}

							applyZoneEffects();
							// speed / 100 truncates toward zero. Example: from rest with fire
							// held, speed goes -90, then -180, so the bird moves 0 px and then -1
							// px.
							playerY += speed / 100; // Convert speed to pixels

							// Handle end of the current map
							if (map.levelOver) {
								// In the ultimate test, the run chains straight into the next map
								// file and keeps the current scroll speed. Otherwise the same map
								// restarts, and reaching a new stage unlocks it and shows the
								// level panel.
								if (progress.ultimate && level == 9) {
									// Stage 9's map is the last: the chain ends as a finished run.
									runOver = true;
								} else if (progress.ultimate) {
									// The old track is released before the next map is parsed.
									// level increments, so the chain runs through stages 1 to 9 in
									// order.
									map = null;
									level++;

									String path = "/map/" + level + ".txt";
									int[][] nextMapData = MapLoader.parseMap(MapLoader.readText(path));
									map = new Track(nextMapData, level);
									map.speed = scrollStep;
								} else {
									map.restart(3);
									// unlockedStage only rises, so the level panel appears only
									// when a stage above the unlocked one is completed.
									if (progress.unlockedStage < level) {
										progress.unlockedStage = level;
										showLevelPanel = true;
									}
								}
							}

							// Panel animation
							if (showLevelPanel) {
								panelY += panelStep;
								if (panelY >= screenHeight / 2) {
									panelDone = true;
									panelY = screenHeight / 2;
								}
							}

							if (panelDone) {
								panelOffset += 4 * panelStep;
								if (panelOffset >= screenWidth / 2) {
									showLevelPanel = false;
									panelDone = false;
									panelY = 0;
									panelOffset = 0;
								}
							}

							// Collisions are checked last, after the track has updated and the
							// bird has moved.
							checkCollisions();

						} else if (falling) {
							// Falling animation toward a point
							if (targetY > screenHeight / 2) {
								hitY += 2 * scrollStep;
							} else if (targetY < screenHeight / 2) {
								hitY -= 2 * scrollStep;
							}
							// The run ends once the falling bird has fully left the screen
							// vertically or horizontally.
							if ((hitY < -playerH) || (hitY > screenHeight)) {
								runOver = true;
							}

							// Horizontal drift
							if (hitX < targetX) {
								hitX += 2 * scrollStep;
							} else if (hitX > targetX) {
								hitX -= 2 * scrollStep;
							}
							if ((hitX < -playerW) || (hitX > screenWidth)) {
								runOver = true;
							}
						}
					}
				}
				else { // End-of-run score animation
					// Keeps the overlays fully in and recomputes the digits every frame. endY
					// rises 8 px per frame up to half the screen height, e.g. 20 frames on a 320
					// px screen.
					bannerOffset = 0;
					scoreValue = score / 100;
					thousandsDigit = scoreValue / 1000;

					scoreValue %= 1000;
					hundredsDigit = scoreValue / 100;

					scoreValue %= 100;
					tensDigit = scoreValue / 10;

					scoreValue %= 10;
					endY += 2 * panelStep;
					if (endY >= screenHeight / 2) {
						endY = screenHeight / 2;
					}
				}
			} else if (state != 10) {
				// Only state 0 passes key states on to GameScreen. States 2 and 10 leave the scene
				// frozen.
				if (state == 0) {
					progress.tick(keys);
				}
			}

			// Clear canvas background
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, screenWidth, screenHeight);

			// Render screen
			if (state == 0) {
				progress.paintMain(g);
				progress.paintLevel(g);
				progress.paintFooter(g);
			} else {
				g.setClip(0, 0, screenWidth, screenHeight);
				switch (state) {
				case 2:
					g.drawImage(pauseBackground, 0, 0, 0);
					break;

				case 12: // loading screen
				case 13:
					g.drawImage(loadingBackground, 0, 0, 0);
					break;

				default:
					// Backgrounds go by stage: 1 to 3, 4 to 6 and 7 to 9. Any other level leaves
					// the white clear showing.
					if (level <= 3) {
						g.drawImage(backgroundOne, 0, 0, 0);
					} else if (level > 3 && level <= 6) {
						g.drawImage(backgroundTwo, 0, 0, 0);
					} else if (level > 6 && level <= 9) {
						g.drawImage(backgroundThree, 0, 0, 0);
					}
					break;
				}

				// paintScene draws only for states 1, 2, 12 and 13, so state 10 shows just the
				// background and the overlays below.
				paintScene(g);

				switch (state) {
				case 1:
				case 10:
					// The frame image overlays stages 1 to 3 only, centred, with its clip starting
					// at the frame's corner.
					if (level <= 3) {
						int w = frameImage.getWidth();
						int h = frameImage.getHeight();

						int x = (screenWidth - w) / 2;
						int y = (screenHeight - h) / 2;

						g.setClip(x, y, screenWidth, screenHeight);
						g.drawImage(frameImage, x, y, 0);
					}

					if (bannerShown) {
						int w = bottomBar.getWidth();
						int h = bottomBar.getHeight();

						int y = screenHeight - h + bannerOffset;
						g.setClip(0, y, w, h);
						g.drawImage(bottomBar, 0, y, 0);
					}

					// sidePanel holds two halves side by side, and the left half is drawn at the
					// left corner. The sign image holds four rows of height signH; drawing it k *
					// signH above its clip shows row k, which here is row 2.
					if (!bannerShown && !runOver) {
						int w = sidePanel.getWidth() / 2;
						int h = sidePanel.getHeight();

						int y = screenHeight - h + bannerOffset;
						g.setClip(0, y, w, h);
						g.drawImage(sidePanel, 0, y, 0);

						int signW = signImage.getWidth();
						int signH = signImage.getHeight() / 4;

						int x = (sidePanel.getWidth() / 2 - signW) / 3;
						y = (screenHeight - signH + bannerOffset) - (sidePanel.getHeight() - signH) / 4;

						g.setClip(x, y, signW, signH);
						g.drawImage(signImage, x, y - signH * 2, 0);
					}

					// After the run both corners show. The right half of the panel appears by
					// drawing the whole image one half-width left of its clip, with sign row 3 at
					// the left and row 1 at the right.
					if (runOver) {
						int w = sidePanel.getWidth() / 2;
						int h = sidePanel.getHeight();

						int y = screenHeight - h + bannerOffset;
						g.setClip(0, y, w, h);
						g.drawImage(sidePanel, 0, y, 0);

						int x = screenWidth - w;
						g.setClip(x, y, w, h);
						g.drawImage(sidePanel, x - w, y, 0);

						int signW = signImage.getWidth();
						int signH = signImage.getHeight() / 4;

						x = (sidePanel.getWidth() / 2 - signW) / 3;
						y = (screenHeight - signH + bannerOffset) - (sidePanel.getHeight() - signH) / 4;

						g.setClip(x, y, signW, signH);
						g.drawImage(signImage, x, y - signH * 3, 0);

						x = screenWidth - signW - (sidePanel.getWidth() / 2 - signW) / 3;
						g.setClip(x, y, signW, signH);
						g.drawImage(signImage, x, y - signH, 0);
					}
					break;

				case 2: {
					// The pause menu keeps only the right corner with sign row 1, placed without
					// bannerOffset.
					int w = sidePanel.getWidth() / 2;
					int h = sidePanel.getHeight();

					int x = screenWidth - w;
					int y = screenHeight - h;

					g.setClip(x, y, w, h);
					g.drawImage(sidePanel, x - w, y, 0);

					int signW = signImage.getWidth();
					int signH = signImage.getHeight() / 4;

					x = screenWidth - signW - (sidePanel.getWidth() / 2 - signW) / 3;
					y = (screenHeight - signH) - (sidePanel.getHeight() - signH) / 4;

					g.setClip(x, y, signW, signH);
					g.drawImage(signImage, x, y - signH, 0);
					break;
				}
				}
			}

			// Copies the off-screen buffer to the display, once per frame.
			flushGraphics();

			// Frame delay limiter
			frameTime = System.currentTimeMillis() - frameStart;
			if (frameTime < frameDelay) {
				Utils.sleepFor(frameDelay - frameTime);
			}
		}
	}
	
	/**
	 * Draws the scene for states 1, 2, 12 and 13 on top of the background that run has painted.
	 * Play is painted back to front: decorations and trees, track lanes, the bird, the ground,
	 * panels and numbers, and finally the glow.
	 */
	private void paintScene(Graphics g) {
	    switch (state) {
	    case 1:
	        int treeW = treeImage.getWidth();
	        int treeH = treeImage.getHeight();

	        for (int i = 0; i < 7; i++) {
	            // Backdrop decorations alternate between obstacleImages 1 and 2 and ride with the
	            // trees' positions.
	            int decorW = obstacleImages[(i % 2) + 1].getWidth();
	            int decorH = obstacleImages[(i % 2) + 1].getHeight();
	            // Each decoration is shifted right of its tree by i half-widths, e.g. slot 2 sits
	            // one full decoration width past tree 2.
	            int decorX = treeX[i] + i * decorW / 2;

	            g.setClip(decorX, 0, decorW, decorH);
	            g.drawImage(obstacleImages[(i % 2) + 1], decorX, 0, 0);

	            g.setClip(treeX[i], 0, treeW, treeH);
	            g.drawImage(treeImage, treeX[i], 0, 0);
	        }

	        for (int i = 0; i < Track.laneCount; i++) {
	        	// Lanes are painted before the bird and the ground after it, so the ground covers
	        	// a bird near the bottom.
	        	map.paintSprite(g, i);
			}

	        // A bird that is dead but not falling matches neither branch and is not drawn.
	        if (!dead && !falling) {
	        	// Toggle between frame 0 and 1 every 3 ticks
	        	if (animFrame % 3 == 0) {
	        		player.setFrame(0); // Player's frame index = 0
	        		player.setPosition(playerX, playerY);
	            	player.paint(g);
				}
	        	// Frame 0 shows on one frame in three and frame 1 on the other two.
	        	if (animFrame % 3 != 0) {
	        		player.setFrame(1); // Player's frame index = 1
	        		player.setPosition(playerX, playerY);
	            	player.paint(g);
				}
	        } else if (falling) {
	            // While falling, the bird cycles through all 8 frames.
	            player.setFrame(animFrame);
	            player.setPosition(hitX, hitY);
	            player.paint(g);
	        }

	        int groundW = groundImage.getWidth() / 2;
	        int groundH = groundImage.getHeight();
	        int groundY = screenHeight - groundH;

	        for (int i = 0; i < 7; i++) {
	            // Each tile's clip is half the image wide. Shifting the draw left by groundFrameX
	            // picks which half appears.
	            g.setClip(groundX[i], groundY, groundW, groundH);
	            g.drawImage(groundImage, groundX[i] - groundFrameX[i], groundY, 0);
	        }

	        // Show level panel
	        if (showLevelPanel && !runOver) {
	            int panelW = levelPanel.getWidth();
	            int panelH = levelPanel.getHeight() / 2;

	            // The panel starts left of centre and slides further left by panelOffset. Because
	            // y = screenHeight - panelY, it rises from the bottom edge.
	            int x = screenWidth - panelW * 3 / 2;
	            x = (x / 2) - panelOffset;
	            int y = screenHeight - panelY;

	            // Draw level panel background
	            g.setClip(x, y, panelW, panelH);
	            g.drawImage(levelPanel, x, y, 0);

	            x += panelW / 2;
	            // failDigits is a strip of 11 equal cells, and cell k appears by drawing the strip
	            // k cells left of the clip. This panel shows cell level + 1, followed by the lower
	            // row of levelPanel.
	            int digitW = failDigits.getWidth() / 11;
	            int digitH = failDigits.getHeight();

	            x += digitW / 2;
	            g.setClip(x, y, digitW, digitH);
	            g.drawImage(failDigits, x - (level + 1) * digitW, y, 0);
	            
	            x += digitW;
	            panelW = levelPanel.getWidth();
	            panelH = levelPanel.getHeight() / 2;
	            // Draw level panel background
	            g.setClip(x, y, panelW, panelH);
	            // Drawing the image panelH higher shows its second row.
	            g.drawImage(levelPanel, x, y - panelH, 0);
	        }

	        if (showDistance && !runOver) {
	            int digitW = distanceDigits.getWidth() / 11;
	            int digitH = distanceDigits.getHeight();

	            // Digits start at the largest nonzero place, so 1250 uses five cells and 250 uses
	            // four. The group is centred by (screenWidth - cells * digitW) / 2, minus
	            // distOffset, and the last cell, index 10, follows the number.
	            if (thousandsDigit != 0) {
	                int x = screenWidth - digitW * 5;
	                x = (x / 2) - distOffset;
	                int y = screenHeight - distY;

	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - thousandsDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - hundredsDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - tensDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - scoreValue * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - 10 * digitW, y, 0);
	            }

	            if (hundredsDigit != 0 && thousandsDigit == 0) {
	                int x = screenWidth - digitW * 4;
	                x = (x / 2) - distOffset;
	                int y = screenHeight - distY;

	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - hundredsDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - tensDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - scoreValue * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - 10 * digitW, y, 0);
	            }

	            // A value below 10 matches none of the three layouts and draws nothing.
	            if (hundredsDigit == 0 && tensDigit != 0 && thousandsDigit == 0) {
	                int x = screenWidth - digitW * 3;
	                x = (x / 2) - distOffset;
	                int y = screenHeight - distY;

	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - tensDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - scoreValue * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(distanceDigits, x - 10 * digitW, y, 0);
	            }
	        }

	        // Stage intro panel
	        if (map.inIntro && !runOver) {
	            // In ultimate mode the intro shows the panel's first row left of centre, cell
	            // level centred, and the stage arrow two cells to the right of it.
	            if (progress.ultimate) {
	                int panelW = levelPanel.getWidth();
	                int panelH = levelPanel.getHeight() / 2;

	                int x = (screenWidth - panelW * 2) / 2;
	                int y = (screenHeight - panelH) / 2;

	                g.setClip(x, y, panelW, panelH);
	                g.drawImage(levelPanel, x, y, 0);

	                int digitW = failDigits.getWidth() / 11;
	                int digitH = failDigits.getHeight();

	                int digitX = (screenWidth - digitW) / 2;
	                int digitY = (screenHeight - digitH) / 2;

	                g.setClip(digitX, digitY, digitW, digitH);
	                g.drawImage(failDigits, digitX - level * digitW, digitY, 0);

	                int stageArrowX = digitX + digitW * 2;
	                int stageArrowW = stageArrow.getWidth();
	                int stageArrowH = stageArrow.getHeight();
	                int stageArrowY = (screenHeight - stageArrowH) / 2;

	                g.setClip(stageArrowX, stageArrowY, stageArrowW, stageArrowH);
	                g.drawImage(stageArrow, stageArrowX, stageArrowY, 0);
	            } else {
	                int digitW = failDigits.getWidth() / 11;
	                int digitH = failDigits.getHeight();

	                // - binds tighter than <<, so this is 2 * (screenWidth - digitW) / 3, e.g.
	                // (240 - 20) * 2 / 3 = 146.
	                int digitX = (screenWidth - digitW << 1) / 3;
	                int digitY = (screenHeight - digitH) / 2;

	                g.setClip(digitX, digitY, digitW, digitH);
	                g.drawImage(failDigits, digitX - level * digitW, digitY, 0);

	                int panelW = levelPanel.getWidth();
	                int panelH = levelPanel.getHeight() / 2;

	                int x = (screenWidth - panelW * 3 / 2) / 2;
	                int y = (screenHeight - panelH) / 2;

	                g.setClip(x, y, panelW, panelH);
	                g.drawImage(levelPanel, x, y, 0);
	            }
	        }

	        // The final distance uses the same three digit layouts with failDigits, but without
	        // the sideways slide, and rises by endY. As above, a value below 10 draws nothing.
	        if (runOver) {
	            int digitW = failDigits.getWidth() / 11;
	            int digitH = failDigits.getHeight();

	            if (thousandsDigit != 0) {
	                int x = screenWidth - digitW * 5;
	                x = x / 2;
	                int y = screenHeight - endY;

	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - thousandsDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - hundredsDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - tensDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - scoreValue * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - 10 * digitW, y, 0);
	            }

	            if (hundredsDigit != 0 && thousandsDigit == 0) {
	                int x = screenWidth - digitW * 4;
	                x = x / 2;
	                int y = screenHeight - endY;

	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - hundredsDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - tensDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - scoreValue * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - 10 * digitW, y, 0);
	            }

	            if (hundredsDigit == 0 && tensDigit != 0 && thousandsDigit == 0) {
	                int x = screenWidth - digitW * 3;
	                x = x / 2;
	                int y = screenHeight - endY;

	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - tensDigit * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - scoreValue * digitW, y, 0);

	                x += digitW;
	                g.setClip(x, y, digitW, digitH);
	                g.drawImage(failDigits, x - 10 * digitW, y, 0);
	            }
	        }

	        // Glow is painted last, so it lies over the bird, the ground and the numbers.
	        if (level <= 3) {
				int glowWidth = glowImage.getWidth();
				int glowHeight = glowImage.getHeight();

				for (int i = 0; i < 3; i++) {
					g.setClip(glowX[i], glowY[i], glowWidth, glowHeight);
					g.drawImage(glowImage, glowX[i], glowY[i], 0);
				}
			}
			break;

		case 2:
			// Paint menu screen
			int menuW = menuImage.getWidth();
			int menuH = menuImage.getHeight();

			int baseX = (screenWidth - menuW) / 2;
			int baseY = (screenHeight - menuH) / 2;

			g.setClip(baseX, baseY, menuW, menuH);
			g.drawImage(menuImage, baseX, baseY, 0);

			int arrowW = menuArrow.getWidth();
			int arrowH = menuArrow.getHeight();

			int arrowX = baseX - arrowW;
			// The menu image is four rows tall, and the arrow sits left of it, centred on row
			// menuIndex. Example: with menu height 80 and arrow height 12, arrowOffset is 12 - 20
			// = -8, so row 1's arrow is at baseY + 4 + 20.
			int arrowOffset = arrowH - menuImage.getHeight() / 4;
			int arrowY = baseY + (-arrowOffset / 2 + menuIndex * menuImage.getHeight() / 4);

			g.setClip(arrowX, arrowY, arrowW, arrowH);
			g.drawImage(menuArrow, arrowX, arrowY, 0);
			break;

		case 12: // loading screen
		case 13:
			int segmentCount = 8;
			int segmentW = loadingBar.getWidth() / segmentCount;
			int segmentH = loadingBar.getHeight();

			// Each segment's clip is one eighth of the image, and the whole image is drawn at
			// startX, so segment i shows slice i in place.
			int startX = (screenWidth - segmentW) / 5;

			for (int i = 0; i < segmentCount; i++) {
				int y = (screenHeight - segmentH) / 3;

				// Animate jump at progress step
				if (i == loadStep * 7 / screenWidth) {
					y = (screenHeight - segmentH) / 3 - segmentH / 2;
				}

				g.setClip(startX + i * segmentW, y, segmentW, segmentH);
				g.drawImage(loadingBar, startX, y, 0);
			}

			// Draw idle animation frames
			int stillY = (screenHeight - segmentH) / 3;

			// These two draws offset the image so that both clips show slice 7, at about 7.5 and 8
			// segment widths past startX.
			g.setClip(startX + segmentW * 15 / 2, stillY, segmentW, segmentH);
			g.drawImage(loadingBar, startX + segmentW / 2, stillY, 0);

			g.setClip(startX + segmentW * 8, stillY, segmentW, segmentH);
			g.drawImage(loadingBar, startX + segmentW, stillY, 0);
			break;
		}
	}
	
	/**
	 * Called when the canvas is hidden. Sound is muted, and play or the menu becomes the pause
	 * menu, so the game is paused when it is shown again.
	 */
	protected final void hideNotify() {
		music.setVolume(0);

		if (state == 1 || state == 2) {
			state = 2;
		}

		super.hideNotify();
	}

	protected final void showNotify() {
		// Volume comes back only in the pause menu, the state hideNotify leaves play in. In any
		// other state this method leaves the volume unchanged.
		if (state == 2) {
			music.setVolume(progress.level * 100 / progress.maxLevel);
		}

		super.showNotify();
	}
}
