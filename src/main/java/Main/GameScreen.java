/*
 * Runs the menu screens around the game: the logo fades, the sound prompt, the sliding main menu,
 * settings, about/help text, exit and stage select. A tick(keys) call steps the animations once
 * per frame, onKey(keyCode) moves between screens by changing the int state, and paintMain,
 * paintLevel and paintFooter draw the background, the content and the soft-key labels for that
 * state. Stage progress and the ten stage scores persist in two record stores that are opened and
 * closed around each read or write. releaseImages drops the menu art, and a null mainBack then
 * tells onKey to hand control back to the game view.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen {

	Image backImage;
	Image softFrame;
	Image softImage;

	private Image menuText;
	private Image arrowImage;
	private Image volumeImage;
	
	private Image soundImage;
	
	private Image digitImage;
	
	private Image logoOne, logoTwo;
	
	
	private Image exitImage;
	private Image modeImage;
	private Image modeFrame;
	private Image ultimateImage;
	private Image fullImage;
	
	private Image mainBack;
	private Image mainTitle;
	private Image mainFlower;
	private Image eyeImage;
		
	Image spiderImage;
	private String aboutText;

	String helpText;
	/**
	 * Lines of the about or help text, wrapped to textWidth by onKey when that screen opens;
	 * textScroll is how many pixels they are shifted up.
	 */
	Vector textLines = new Vector();
	int textScroll = 0;
	private int scrollStep = LayoutConstants.scrollStep;
	private int textWidth = LayoutConstants.textWidth;
	private int textHeight = LayoutConstants.textHeight;
	private int screenWidth = Config.screenWidth;
	private int screenHeight = Config.screenHeight;

	
	private static Font font = LayoutConstants.font;

	/**
	 * Screen id: 0 main menu, 2 settings, 3 about, 4 help, 5 exit, 6 stage select, 19 sound
	 * prompt, 20 blank, 21 and 22 the two logo fades.
	 */
	int state;
	int stage = 1;
	
	private int gridCols = LayoutConstants.gridCols;
	private int gridRows = LayoutConstants.gridRows;
	/**
	 * One random value per logo cell; a cell stays covered by a white block while its value is
	 * above fadeLevel.
	 */
	private int[][] cells = new int[gridRows][gridCols];

	
	/**
	 * Selected main menu entry, 1 to 5, wrapping at both ends; choosing it makes it the new state,
	 * except 1, which opens stage select (6).
	 */
	private int menuIndex = 1;
	/**
	 * Horizontal pixel shift of the menu strip; set to plus or minus one item width on a key press
	 * and eased back to 0 by tick.
	 */
	private int menuOffset = 0; 
	private int slideSpeed = 4; 
	private int menuTop = LayoutConstants.menuTop;

	
	/**
	 * Volume steps out of maxLevel, shown as bars on the settings screen.
	 */
	int level = 3;
	int maxLevel = 6;


	/**
	 * Stage select cursor: 0 to 8 index the 3x3 stage grid, and 11 is the ultimate entry below it.
	 */
	private int cursor = 0;

	private int digitHeight, digitWidth; 
	
	/**
	 * Best score per stage; loadScores keeps record i + 1 of the Scores store in slot i.
	 */
	int[] scores = new int[10];
	/**
	 * Highest stage index (0-based) that can be chosen; the lock store can only raise it from 2.
	 */
	int unlockedStage = 2;

	private int spiderY;
	private int spiderSpeed;
	
	private int frameTick; // frame counter
	private int eyeTick; // eye blink


	boolean ultimate = false;
	
	private boolean paused = false;
	private GameView game;

	private boolean fadeIn = true;
	private int fadeLevel = 1;

	// record stores
	private static RecordStore2 lockStore;
	private static RecordStore2 scoreStore;
	

	GameScreen(GameView gv) {
		this.game = gv;
		
		// set up simple animation
		spiderY = screenHeight / 2;
		// The spider moves screenHeight/160 pixels per tick; on screens under 160 px this is 0 and
		// it stays still.
		spiderSpeed = screenHeight / 160;

		frameTick = 0;
		eyeTick = 0;
		for (int x = gridCols - 1; x >= 0; x--) {
			for (int y = gridRows - 1; y >= 0; y--) {
				cells[y][x] = Utils.randomRange(0, 15);

			}
		}
		loadScores();
		if (lockStore == null) {
			lockStore = new RecordStore2("lock");
		}
		lockStore.recordStore = lockStore.openStore();
		if (lockStore.hasRecords()) {
			// A stored value is taken only if it is above the default, so a saved record can never
			// lock stages again.
			if (lockStore.readInt(1) > unlockedStage) {
				unlockedStage = lockStore.readInt(1);
			}
		}
		lockStore.closeStore();
		// loading images
		logoOne = Utils.loadImage("/logo1.png");
		logoTwo = Utils.loadImage("/logo2.png");
		soundImage = Utils.loadImage("/sound.png");
		backImage = Utils.loadImage("/back.png");
		
		arrowImage = Utils.loadImage("/arrow.png");
		volumeImage = Utils.loadImage("/volume.png");
		softImage = Utils.loadImage("/soft.png");
		
		menuText = Utils.loadImage("/menuStr.png");
		loadImages();

		state = 0; // main menu
	}

	final void paintMain(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (state) {
			case 0 :
			// The sound prompt (19) draws over the same animated main menu background.
			case 19 :
				g.drawImage(mainBack, 0, 0, 0);
				// draw spider
				int spiderWidth = spiderImage.getWidth() / 2;
				int spiderHeight = spiderImage.getHeight();
				int spiderX = screenWidth - spiderWidth * 3 / 2;
				
				// draw silk
				g.setColor(255, 255, 255);
				// The clip starts at the silk x so only the line is drawn, from the top edge down
				// to the spider's middle.
				g.setClip(spiderX + spiderWidth / 2, 0, screenWidth, screenHeight);
				g.drawLine(spiderX + spiderWidth / 2,
						   0,
						   spiderX + spiderWidth / 2,
						   spiderY + spiderHeight / 2);
				// draw spider
				g.setClip(spiderX, spiderY, spiderWidth, spiderHeight);
				// frameTick cycles 0..9; frames 0..2 show the second spider frame.
				if (frameTick >= 3) {
					g.drawImage(spiderImage, spiderX, spiderY, 0);
				} else {
					g.drawImage(spiderImage, spiderX - spiderWidth, spiderY, 0);
				}
				int titleWidth = mainTitle.getWidth();
				int titleHeight = mainTitle.getHeight();
				int titleX = (screenWidth - titleWidth) / 2;
				int titleY = titleHeight / 8;
				g.setClip(titleX, titleY, titleWidth, titleHeight);
				g.drawImage(mainTitle, titleX, titleY, 0);
				int flowerWidth = mainFlower.getWidth();
				// The flower sheet holds two frames stacked vertically; the lower one shows for
				// frameTick 6 to 9.
				int flowerHeight = mainFlower.getHeight() / 2;
				g.setClip(0, 0, flowerWidth, flowerHeight);
				if (frameTick <= 5) {
					g.drawImage(mainFlower, 0, 0, 0);
				} else {
					g.drawImage(mainFlower, 0, -flowerHeight, 0);
				}
				int eyeWidth = eyeImage.getWidth();
				int eyeHeight = eyeImage.getHeight() / 2;
				int eyeX = (screenWidth - eyeWidth) / 2
						+ LayoutConstants.eyeOffsetX;
				int eyeY = (screenHeight - eyeHeight) * 7 / 10;
				g.setClip(eyeX, eyeY, eyeWidth, eyeHeight);
				// Across eyeTick 0 to 24 the top frame shows for 5 to 8 and 13 to 24, and the
				// lower frame (the blink) for 0 to 4 and 9 to 12.
				if (eyeTick > 4 && (eyeTick <= 8 || eyeTick > 12)) {
					g.drawImage(eyeImage, eyeX, eyeY, 0);
				} else {
					g.drawImage(eyeImage, eyeX, eyeY - eyeHeight, 0);
				}
				break;
			case 20 :
				break;
			default :
				g.drawImage(backImage, 0, 0, 0);
		}
	}

	final void paintFooter(Graphics graphics) {
		int x, y;
		int width;
		int height;
		switch (state) {
			case 1 :
			case 2 :
			case 5 :
				// softFrame holds two halves side by side and softImage four labels stacked; here
				// the names are swapped, so height holds a half-frame width and width the frame
				// height.
				height = softFrame.getWidth() / 2;
				width = softFrame.getHeight();
				x = 0;
				y = screenHeight - width;
				graphics.setClip(x, y, height, width);
				// Left soft key: the left half of softFrame at the bottom-left corner, with label
				// 0 centred in it.
				graphics.drawImage(softFrame, 0, y, 0);
				width = softImage.getWidth();
				height = softImage.getHeight() / 4;
				x = (softFrame.getWidth() / 2 - width) / 2;
				y = screenHeight
						- height
						- (softFrame.getHeight() - height) / 4;
				graphics.setClip(x, y, width, height);
				graphics.drawImage(softImage, x, y, 0);
				break;
			default :
				break;
		}
		switch (state) {
			case 1 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
				height = softFrame.getWidth() / 2;
				width = softFrame.getHeight();
				y = screenHeight - width;
				x = screenWidth - height;
				graphics.setClip(x, y, height, width);
				// Right soft key: shifting the image left by a half width puts its right half into
				// the bottom-right clip, and y - height selects label 1.
				graphics.drawImage(softFrame,
						x - height, y, 0);
				width = softImage.getWidth();
				height = softImage.getHeight() / 4;
				y = screenHeight
						- height
						- (softFrame.getHeight() - height) / 4;
				x = screenWidth
						- width
						- (softFrame.getWidth() / 2 - width) / 3;
				graphics.setClip(x, y, width, height);
				graphics.drawImage(softImage, x, y - height, 0);
				break;
			default :
				break;
		}
	}

	final void paintLevel(Graphics g) {
		int x, y;
		int width;
		int height;
		int i;
		switch (state) {
			case 0 : 
				y = menuTop;
				width = menuText.getWidth();
				// menuText is six stacked captions; rows 0 to 4 are the menu entries and row 5 is
				// the stage select title.
				height = menuText.getHeight() / 6;
				x = (screenWidth - width) * 5 / 9;
				
				// draw previous
				g.setClip(x, y, width, height);
				// The left neighbour is row menuIndex - 2, wrapping to row 4 when menuIndex is 1;
				// the right neighbour is row menuIndex, wrapping to row 0 when menuIndex is 5.
				if (menuIndex - 2 >= 0) {
					g.drawImage(menuText, x - width - menuOffset,
								y - (menuIndex - 2) * height, 0);
				} else {
					g.drawImage(menuText, x - width - menuOffset,
								y - height * 4, 0);
				}
				// draw center
				g.drawImage(menuText, x - menuOffset,
							y - (menuIndex - 1) * height, 0);
				// draw next
				if (menuIndex < 5) {
					g.drawImage(menuText, x + width - menuOffset,
								y - (menuIndex) * height, 0);
				} else {
					g.drawImage(menuText, x + width - menuOffset, y, 0);
				}
				// draw arrows
				width = arrowImage.getWidth() / 2;
				height = arrowImage.getHeight();
				// The arrow sheet has two frames side by side: the left-pointing frame sits before
				// the caption and the right one after it.
				x = x - (width + menuText.getWidth() / 5);
				y = y + (menuText.getHeight() / 7 - height);
				g.setClip(x, y, width, height);
				g.drawImage(arrowImage, x, y, 0);
				x = x + (width + menuText.getWidth() * 7 / 5);
				g.setClip(x, y, width, height);
				g.drawImage(arrowImage, x - width, y, 0);
				break;
			case 1 :
				break;
			case 2 : //settings
			case 3 : //about
			case 4 : //help
			case 5 :
			case 6 :
				width = menuText.getWidth();
				height = menuText.getHeight() / 6;
				x = (screenWidth - width) / 2;
				y = height
					* 3 / 2;
				g.setClip(x, y, width, height);
				// The caption row is state - 1, so settings shows row 1 and stage select row 5.
				g.drawImage(menuText, x, y - (state - 1) * height, 0);
				if (state == 2) {
					width = arrowImage.getWidth() / 2;
					height = arrowImage.getHeight();
					x = (screenWidth - (width * 4 + volumeImage.getWidth() * 11 / 2)) / 2;
					y = (screenHeight - height) / 2;
					g.setClip(x, y, width, height);
					g.drawImage(arrowImage, x, y, 0);
					x += width * 2;
					x += width + volumeImage.getWidth() * 11 / 2;
					g.setClip(x, y, width, height);
					g.drawImage(arrowImage, x - width, y, 0);
					x -= width + volumeImage.getWidth() * 11 / 2;
					y += (height - volumeImage.getHeight()) / 2;
					width = volumeImage.getWidth() / 2;
					height = volumeImage.getHeight();
					// The first level bars use the left (filled) frame of volumeImage, the rest up
					// to maxLevel the right frame; at level 3 that is three of each.
					for (i = 0; i < level; i++) {
						g.setClip(x, y, width, height);
						g.drawImage(volumeImage, x, y, 0);
						x += width * 2;
					}
					for (i = level; i < maxLevel; i++) {
						g.setClip(x, y, width, height);
						g.drawImage(volumeImage, x - width, y, 0);
						x += width * 2;
					}
				} else if (state == 6) {
					// modeImage holds 11 tiles side by side: 0 to 8 stage tiles, 9 the locked
					// tile, 10 the full tile.
					width = modeImage.getWidth() / 11;
					height = modeImage.getHeight();
					x = (screenWidth - width * 3 - (width << 1) / 5) / 2;
					y += (height << 1) / 3;
					for (i = 0; i < 9; i++) {
						// Tile i sits in column i % 3 with a sixth-width gap and in row i / 3
						// spaced 16/15 of a tile height.
						g.setClip(x + i % 3
									* (width + width / 6), y + (i
									/ 3 * height << 4) / 15, width,
								height);
						// Stages past unlockedStage show locked tile 9 and no score.
						if (i > unlockedStage) {
							g.drawImage(modeImage, x + i % 3
												* (width + width / 6) - width
												* 9, y
												+ (i / 3 * height << 4)
												/ 15, 0);
						} else {
							g.drawImage(modeImage, x + i % 3
												* (width + width / 6) - i
												* width, y
												+ (i / 3 * height << 4)
												/ 15, 0);
							// The score is split into three digit frames of the ten-frame num
							// sheet; 457 draws frames 4, 5 and 7.
							int hundreds = scores[i] / 100;
							int tens = (scores[i] % 100) / 10;
							int ones = scores[i] % 10;

							x += i % 3 * (width + width / 6) + (width - 3 * digitWidth) / 2;
							y += (i / 3 * height << 4) / 15
									+ (height - digitHeight) / 2;
							g.setClip(x, y, digitWidth,
									digitHeight);
							g.drawImage(digitImage,
										x - hundreds * digitWidth, y, 0);
							x += digitWidth;
							g.setClip(x, y, digitWidth,
									digitHeight);
							g.drawImage(digitImage,
										x - tens
										* digitWidth, y, 0);
							x += digitWidth;
							g.setClip(x, y, digitWidth,
									digitHeight);
							g.drawImage(digitImage,
										x - ones
										* digitWidth, y, 0);
							x -= digitWidth * 2 + i % 3 * (width + width / 6) + (width - 3 * digitWidth) / 2;
							y -= (i / 3 * height << 4) / 15
									+ (height - digitHeight) / 2;
						}
					}

					// draw full frame
					x = (screenWidth - 3 * modeImage.getWidth()
							/ 11 - (modeImage.getWidth()
							/ 11 << 1) / 5) / 2
							+ 2 * (modeImage.getWidth()
							/ 66 + modeImage.getWidth()
							/ 11);
					// Row offset 48/15 of a tile height is the fourth grid row, where the full
					// tile stands in column 2.
					y = 3
							* menuText.getHeight() / 12
							+ (modeImage.getHeight() << 1) / 3
							+ modeImage.getHeight() * 48 / 15;
					g.setClip(x, y,
							modeImage.getWidth() / 11,
							modeImage.getHeight());
					g.drawImage(modeImage,
								x - 10
								* modeImage.getWidth() / 11, y, 0);

					// draw cursor
					width = modeFrame.getWidth();
					height = modeFrame.getHeight();
					// The frame is centred over the tile at cursor; for cursor 11, column 11 % 3 =
					// 2 and row 11 / 3 = 3, so it frames the full tile drawn above.
					x =
							(screenWidth - 3
									* modeImage.getWidth() / 11 - (modeImage
									.getWidth() << 1) / 55) / 2
									- (width - modeImage.getWidth() / 11) / 2
									+ cursor
									% 3 * (modeImage.getWidth() / 66 + modeImage
									.getWidth() / 11);
					y =
							3
									* menuText.getHeight() / 12
									+ (modeImage.getHeight() << 1) / 3
									+ (modeImage.getHeight() - height) / 2
									+ (cursor / 3 * modeImage.getHeight() << 4) / 15;
					g.setClip(x, y, width, height);
					g.drawImage(modeFrame, x, y, 0);

					// draw ultimate
					x = (screenWidth - width - ultimateImage.getWidth()) / 2;
					y =
							3
									* menuText.getHeight() / 12
									+ (modeImage.getHeight() << 1) / 3
									+ modeImage.getHeight() * 48 / 15;
					g.setClip(x, y, ultimateImage.getWidth(),
							ultimateImage.getHeight());
					g.drawImage(ultimateImage, x, y, 0);

				} else if (state == 3 || state == 4) {
					// scroll
					g.setClip(
							0,
							(screenHeight - textHeight) / 2
									+ LayoutConstants.textOffsetY,
									screenWidth,
									textHeight);
					// Text starts at the band top and moves up by textScroll; the clip hides lines
					// outside the band.
					int iy = (screenHeight - textHeight) / 2
					+ LayoutConstants.textOffsetY - textScroll;
					g.setFont(font);
					int h = font.getHeight();
					for (i = 0; i < textLines.size(); i++) {
						String line = (String)textLines.elementAt(i);
						int ix = (screenWidth - font.stringWidth(line)) / 2;
						Utils.drawText(line, ix, iy,
								0, g);
						// Line spacing is 4/5 of the font height, the same spacing that the
						// scroll limit in tick counts.
						iy += (h << 2) / 5;
					}
				} else if (state == 5) {
					width = exitImage.getWidth();
					height = exitImage.getHeight();
					x = (screenWidth - width) / 2;
					y = (screenHeight - height) * 7 / 12;
					g.setClip(x, y, width, height);
					g.drawImage(exitImage, x, y, 0);
				}
				break;
			case 19 : 
				width = soundImage.getWidth();
				height = soundImage.getHeight();
				x = (screenWidth - width) / 2;
				y = (screenHeight - height) / 2;
				g.setClip(x, y, width, height);
				g.drawImage(soundImage, x, y, 0);
				break;
			case 22 : 
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				x = (screenWidth - logoTwo.getWidth()) / 2;
				y = (screenHeight - logoTwo.getHeight()) / 2;
				g.drawImage(logoTwo, x, y, 0);
				// Cells are tested against fadeLevel each frame, so as fadeLevel rises from 1 to
				// 15 more white blocks drop away and the logo shows; falling back hides it again.
				for (int ix = gridCols - 1; ix >= 0; ix--) {
					for (int iy = gridRows - 1; iy >= 0; iy--) {
						if (cells[iy][ix] <= fadeLevel) {
							continue;
						}
						// The +1 on each block covers gaps that integer division of the logo size
						// by the grid would leave.
						g.fillRect(x + ix * logoTwo.getWidth() / gridCols,
								   y + iy * logoTwo.getHeight() / gridRows,
								   logoTwo.getWidth() / gridCols + 1,
								   logoTwo.getHeight() / gridRows + 1);
					}
				}
				break;
			case 21 : 
				g.setColor(0xffffff);
				g.fillRect(0, 0, screenWidth, screenHeight);
				x = (screenWidth - logoOne.getWidth()) / 2;
				y = (screenHeight - logoOne.getHeight()) / 2;
				g.drawImage(logoOne, x, y, 0);
				
				for (int ix = gridCols - 1; ix >= 0; ix--) {
					for (int iy = gridRows - 1; iy >= 0; iy--) {
						if (cells[iy][ix] <= fadeLevel) {
							continue;
						}
						g.fillRect(x + ix * logoOne.getWidth() / gridCols,
								   y + iy * logoOne.getHeight() / gridRows,
								   logoOne.getWidth() / gridCols + 1,
								   logoOne.getHeight() / gridRows + 1);
					}
				}
				break;
		}
	}

	final void onKey(int keyCode) {
		switch (state) {
			case 0 :
				switch (keyCode) {
					case -6 :
						if (state == 5) {
							GameMID.instance.notifyDestroyed();
						}
						break;
					case -5 :
					case Canvas.KEY_NUM5 :
						// menuIndex 2 to 5 map directly to settings, about, help and exit.
						state = menuIndex;
						if (state == 1) {
							state = 6;
						} else if (state == 3) {
							textLines = Utils.wrapText(
									aboutText,
									font,
									textWidth,
									" ");
							textScroll = 0;
							break;
						} else if (state == 4) {
							textLines = Utils.wrapText(
									helpText,
									font,
									textWidth, 
									" ");
							textScroll = 0;
							break;
						}
						break;
					case -7 :
						switch (state) {
							case 3 :
							case 4 :
							case 5 :
								state = 0;
								break;
						}
						break;
					case -4 :
					case Canvas.KEY_NUM6 :
						menuIndex++;
						if (menuIndex == 6) {
							menuIndex = 1;
						}
						menuOffset = -menuText.getWidth();
						break;
					case -3 :
					case Canvas.KEY_NUM4 :
						menuIndex--;
						if (menuIndex == 0) {
							menuIndex = 5;
						}
						menuOffset = menuText.getWidth();
						break;
					case -2 :
					case Canvas.KEY_NUM8 : 
						break;
					case -1 :
					case Canvas.KEY_NUM2 : 
						break;
				}
				break;
			
			case 2 : // settings
				switch (keyCode) {
					case -6 :
					case -5 :
					case Canvas.KEY_NUM5 :
						// A null mainBack means the menu art was released, so these settings were
						// opened from the game, and closing hands control back with game.state =
						// 2.
						if (mainBack != null) {
							state = 0;
							break;
						} else {
							state = 0;
							game.state = 2;
							break;
						}
					case -4 :
					case Canvas.KEY_NUM6 :
						level++;
						if (level > maxLevel) {
							level = maxLevel;
						}
						if (mainBack == null) {
							// Volume is applied only in that in-game case, as a percentage: level
							// 3 of 6 gives 50.
							game.music.setVolume(100 * level / maxLevel);
							break;
						}
						break;
					case -3 :
					case Canvas.KEY_NUM4 :
						level--;
						if (level < 0) {
							level = 0;
						}
						if (mainBack == null) {
							game.music.setVolume(level * 100 / maxLevel);
							break;
						}
						break;
					case -7 :
						return;
				}
				break;
			case 3 : 
			case 4 : 
				switch (keyCode) {
					case -7 : 
						if (mainBack != null) {
							state = 0;
						} else {
							state = 0;
							game.state = 2;
						}
						textScroll = 0;
						break;
				}
				break;
				
			case 5 : 
				switch (keyCode) {
					case -6 : 
						GameMID.instance.notifyDestroyed();
						break;
					case -7 : 
						state = 0;
						break;
				}
				break;
			case 6 : // level
				switch (keyCode) {
					case -6 : 
						game.state = 12;
						break;
					case -7 : 
						state = 0;
						break;
					case -5 :
						// The ultimate run always starts at stage 1; other cursor values start
						// stage cursor + 1, but only if unlocked.
						if (cursor == 11) {
							stage = 1;
							ultimate = true;
							game.state = 12;
						} else if (cursor <= unlockedStage) {
							stage = cursor + 1;
							ultimate = false;
							game.state = 12;
						}
						break;
					case -4 :
						if (cursor != 11) {
							// Right and left wrap inside the current grid row: 2 goes to 0, 0 to
							// 2; the ultimate entry ignores them.
							if (cursor % 3 == 2) {
								cursor -= 2;
								break;
							}
							cursor++;
						}
						break;
					case -3 :
						if (cursor != 11) {
							if (cursor % 3 == 0) {
								cursor += 2;
								break;
							}
							cursor--;
						}
						break;
					case -2 : 
						// Down from row 2 wraps to row 0, except cursor 8, which reaches 11 by the
						// += 3 below; from 11 it goes to 2.
						if (cursor / 3 == 2 && cursor != 8) {
							cursor -= 6;
							break;
						}
						if (cursor == 11) {
							cursor -= 9;
							break;
						}
						cursor += 3;
						break;
					case -1 : 
						// Up from row 0 wraps to row 2; from 11 it goes to 8.
						if (cursor / 3 == 0) {
							cursor += 6;
							break;
						}
						cursor -= 3;
						break;
				}
				break;
			case 19 :
				switch (keyCode) {
					case -6 : 
					case -5 :
						state = 0;
						break;
					case -7 : 
						// Declining the sound prompt sets the volume level to 0 before entering
						// the menu.
						level = 0;
						state = 0;
						break;
				}
				break;
		}
	}

	final void tick(int keys) {
		
		switch (state) {
			case 0 : // main menu
				// frameTick runs 0 to 9 and eyeTick 0 to 24, driving the spider, flower and eye
				// frames in paintMain.
				frameTick = (frameTick + 1) % 10;

				eyeTick = (eyeTick + 1) % 25;
				// Move spider
				spiderY += spiderSpeed;
				// The spider bounces between half and two thirds of the screen height.
				if (spiderY < screenHeight / 2) {
					spiderSpeed = Math.abs(spiderSpeed);
				}if(spiderY > (screenHeight<<1)/3){
					spiderSpeed=-Math.abs(spiderSpeed);
				}
				// The strip moves slideSpeed (4) pixels toward 0 per tick and is clamped at 0 so
				// it never overshoots.
				if (menuOffset > 0) {
					menuOffset -= slideSpeed;
					if (menuOffset < 0) {
						menuOffset = 0;
					}
				} else if (menuOffset < 0) { // menuOffset<0
					menuOffset += slideSpeed;
					if (menuOffset > 0) {
						menuOffset = 0;
					}
				}
				break;
			case 3 : 
			case 4 : 
				if ((keys & GameCanvas.UP_PRESSED) != 0) {
					textScroll -= scrollStep;
					if (textScroll < 0) {
						textScroll = 0;
					}
				}
				if ((keys & GameCanvas.DOWN_PRESSED) != 0) {
					textScroll += scrollStep; 
					// Scroll is clamped so the last line reaches the band's bottom, or held at 0
					// when the text is shorter than the band. Lines stand 4/5 of the font height
					// apart, as paintLevel draws them.
					int textSpan = textLines.size() * ((font.getHeight() << 2) / 5);
					// Example with a 15-pixel font: lines are 12 pixels apart, 30 lines span 360,
					// so with a 200-pixel band scrolling stops at 160.
					if (textScroll > textSpan - textHeight) {
						if (textSpan > textHeight) {
							textScroll = textSpan - textHeight;
						}else{
							textScroll = 0;
						}
						
					}
				}
				break;
			case 20 : 
				state = 0;
				break;
			case 21 : 
			case 22 : 
				// At full reveal the frame holds for 1200 ms and then reverses; each logo fades in
				// from 1 to 15 and out to 0.
				if (fadeLevel == 15) { 
					Utils.sleepFor(1200L);
					fadeIn = false;
				} else if (fadeLevel == 0) {
					fadeIn = true;
				}
				if (fadeIn) {
					fadeLevel++;
				} else {
					fadeLevel--;
				}
				// Reaching 0 ends the fade: the first logo hands over to the second, the second to
				// the sound prompt, and each logo image is dropped once shown.
				if (fadeLevel == 0) {
					switch (state) {
						case 21 : 
							logoOne = null;
							state = 22;
							break;
						case 22 : 
							state = 19;
							logoTwo = null;
							break;
					}
				}
				break;
		}
	}

	/**
	 * Writes unlockedStage to record 1 of the lock store, adding the record if the store is still
	 * empty.
	 */
	final void saveLock() { // save
		if (lockStore == null) {
			lockStore = new RecordStore2("lock");
		}
		lockStore.recordStore = lockStore.openStore();
		if (lockStore.hasRecords()) {
			lockStore.writeInt(unlockedStage, 1);
		} else {
			lockStore.addInt(unlockedStage);
		}
		lockStore.closeStore();
	}

	/**
	 * Writes scores[i] to record i + 1; scoreStore is created by loadScores in the constructor, so
	 * this requires a constructed instance.
	 */
	final void saveScore(int i) {
		scoreStore.recordStore = scoreStore.openStore();
		scoreStore.writeInt(scores[i], i + 1);
		scoreStore.closeStore();
	}

	private void loadScores() {
		if (scoreStore == null) {
			scoreStore = new RecordStore2("Scores");
		}
		scoreStore.recordStore = scoreStore.openStore();
		// An empty store gets all ten default scores added in order, so later reads of records 1
		// to 10 line up with slots 0 to 9.
		if (scoreStore.hasRecords()) {
			/*
			 * record exists; load the scores and overwrite the defaults
			 */
			for (int i = 0; i < scores.length; i++) {
				scores[i] = scoreStore.readInt(i + 1);
			}
		} else {
			/*
			 * record does not exist. Store the default scores.
			 */
			for (int i = 0; i < scores.length; i++) {
				scoreStore.addInt(scores[i]);
			}
		}
		scoreStore.closeStore();
	}

	/**
	 * Loads the texts and menu-screen art and measures one digit frame; releaseImages nulls most
	 * of these again.
	 */
	final void loadImages() {
		aboutText = new GameText().aboutText;
		helpText = new GameText().helpText;
		mainBack = Utils.loadImage("/mainback.png");
		mainTitle = Utils.loadImage("/mainstr.png");
		mainFlower = Utils.loadImage("/mainhua.png");
		eyeImage = Utils.loadImage("/eye.png");
		spiderImage = Utils.loadImage("/zhizhu.png");
		softFrame = Utils.loadImage("/softkuang.png");
		exitImage = Utils.loadImage("/exit.png");
		modeImage = Utils.loadImage("/mode.png");
		fullImage = Utils.loadImage("/full.png");
		modeFrame = Utils.loadImage("/modekuang.png");
		ultimateImage = Utils.loadImage("/ultimate.png");
		digitImage = Utils.loadImage("/num.png");
		// The num sheet holds the ten digits side by side.
		digitWidth = digitImage.getWidth() / 10;
		digitHeight = digitImage.getHeight(); 
	}

	/**
	 * Drops the menu screens' images, while the soft-key, arrow, volume, caption and background
	 * images stay; a null mainBack afterwards marks the in-game settings path in onKey.
	 */
	final void releaseImages() {
		soundImage = null;
		mainBack = null;
		mainTitle = null;
		eyeImage = null;
		mainFlower = null;
		exitImage = null;
		logoOne = null;
		logoTwo = null;
		modeImage = null;
		fullImage = null;
		modeFrame = null;
		ultimateImage = null;
		digitImage = null;
	}
}
