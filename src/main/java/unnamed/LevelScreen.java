/*
 * Runs one level of a tile-based game on a MIDP game canvas: it builds a background TiledLayer, an
 * object TiledLayer and a player Sprite, then steps and draws them once per frame. update polls
 * keys and moves the player, triggers teleports, makes boulders fall and blocks rise, pans the
 * camera in look mode, or drives a five-item pause menu. paint draws the layers through a
 * LayerManager view window and advances the player's frame animation. Boulders and rising blocks
 * are tracked in per-row Vectors that the loaders fill and updateEnemies shifts between rows as
 * the objects move. When every goal is collected or the player is crushed, paint starts a thread
 * that waits two seconds and switches to the level select screen. load must run before update or
 * paint, since it builds the layers, sprite and view window they use.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * Implements Runnable only for the delayed end-of-level screen switch in run.
 */
public final class LevelScreen extends Screen implements Runnable {

	/**
	 * Background and walls layer
	 */
	private TiledLayer backLayer;
	/**
	 * Objects layer: goals, enemies and teleporters
	 */
	private TiledLayer frontLayer;
	/**
	 * Player sprite
	 */
	private Sprite playerSprite;
	/**
	 * Layers container
	 */
	private LayerManager layerManager;
	/**
	 * Current level
	 */
	private int levelIndex;
	/**
	 * Number of coins to collect
	 */
	private int remainingGoals = 0;
	/**
	 * Viewport
	 */
	private int viewX = 0;
	private int viewY = 0;

	/**
	 * Screen position where paint draws the layers; it is set only on an axis where the map is
	 * smaller than the canvas, to centre the map there.
	 */
	private int viewOffsetX = 0;
	private int viewOffsetY = 0;
	/**
	 * Size of the view window in pixels: the canvas size, shrunk to the map size on any axis where
	 * the map is smaller.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Tracked boulders and rising blocks, indexed by the row they occupy; an object moves to the
	 * neighbouring row's Vector when it moves, and objects in some edge rows are left untracked.
	 */
	private Vector[] bouldersByRow;
	private Vector[] risingBlocksByRow;
	/**
	 * One mapper per teleporter tile value 5 to 8, filled from the cells where that value appears.
	 */
	private PairMapper[] teleporters;
	/**
	 * Frames since the last gameplay key; reaching 200 and then 400 starts the two idle
	 * animations.
	 */
	private int idleTicks = 0;
	// half of view size
	private int halfViewWidth;
	private int halfViewHeight;
	// level size
	private int mapPixelWidth;
	private int mapPixelHeight;
	// need to redraw whole screen
	private boolean fullRedraw = true;
	// threads
	private Thread transitionThread;
	// state flags
	private boolean playerDead = false;
	/**
	 * When set, update drives the pause menu and paint draws it instead of the level.
	 */
	private boolean inMenu = false;
	private boolean lookMode = false;
	/**
	 * Tile size in pixels for both layers and for the frames of the animated player sprite.
	 */
	private int cellSize = 16;
	// animation state
	private int animState;
	// manual view offset in look mode
	private int manualOffsetX = 0;
	private int manualOffsetY = 0;
	/**
	 * Declared after cellSize, so it takes the value 16 when the object is built; look mode pans
	 * one tile for each update in which an arrow key is reported pressed.
	 */
	private int moveStep = cellSize;
	// current menu item
	private int menuSelection = 0;
	private Image titleImage;


	/**
	 * Creates the screen for the given level number (counted from 1).
	 */
	public LevelScreen(int levelNumber) {
		// Stored counted from 0; it names the level resource file and is passed back as levelIndex
		// + 1 when the level ends.
		levelIndex = levelNumber - 1;
	}

	public LevelScreen() {
		// -1 tells load to restore the saved game instead of reading a level file.
		levelIndex = -1;
	}

	/**
	 * Draws either the level or the pause menu. The level screen is cleared first only while
	 * fullRedraw or look mode is on; fullRedraw is cleared only when the map scrolls on both axes
	 * and so fills the canvas.
	 */
	public final void paint(Graphics g) {

		if (!inMenu) {
			if (fullRedraw || lookMode) {
				g.setColor(0x000000);
				g.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());
			}

			layerManager.paint(g, viewOffsetX, viewOffsetY);

			// Advances the player animation one frame per paint. A still sprite has one frame, so
			// it reaches the else branch, where setAnimation(0) does nothing while animState is
			// already 0. A finished pickup or first idle sequence reverts to the still image;
			// sequence 3 holds on its last frame.
			int frames = playerSprite.getFrameSequenceLength();
			int currentFrame = playerSprite.getFrame();

			if (currentFrame < frames - 1) {
				playerSprite.nextFrame();
			} else if (animState != 3) {
				setAnimation(0);
			}

			if (lookMode) {
				g.setColor(0xffffff);
				g.drawString(Strings.get("LookMode"), 0, super.canvas.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
			}

			// With no goals left, a banner is drawn and one transition thread is started; the null
			// check stops later paints from starting another. update halts gameplay in this state,
			// so the banner stays until run switches screens.
			if (remainingGoals == 0) {
				g.fillRect(0, super.canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2 - 2, super.canvas.getWidth(), Font.getDefaultFont().getHeight() + 4);
				g.setColor(0x888888);
				g.drawString(Strings.get("LevelUnlocked"), super.canvas.getWidth() / 2, super.canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
				if (null == this.transitionThread) {
					this.transitionThread = new Thread(this);
					this.transitionThread.start();
				}
			}

			// A crushed player gets the same banner and the same one-shot thread; run picks the
			// outcome from remainingGoals.
			if (playerDead) {
				g.fillRect(0, super.canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2 - 2, super.canvas.getWidth(), Font.getDefaultFont().getHeight() + 4);
				g.setColor(0x888888);
				g.drawString(Strings.get("PlayerKilled"), super.canvas.getWidth() / 2, super.canvas.getHeight() / 2 - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
				if (this.transitionThread == null) {
					this.transitionThread = new Thread(this);
					this.transitionThread.start();
				}
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, super.canvas.getWidth(), super.canvas.getHeight());

			// Menu rows sit 18 pixels apart from y 68, in the order of the indices 0 to 4 that
			// update acts on.
			g.drawImage(titleImage, super.canvas.getWidth() / 2, 10, Graphics.TOP | Graphics.HCENTER);

			setMenuItemColor(0, g);
			g.drawString(Strings.get("BackToGame"), super.canvas.getWidth() / 2, 68, Graphics.BASELINE | Graphics.HCENTER);
			setMenuItemColor(1, g);
			g.drawString(Strings.get("Save"), super.canvas.getWidth() / 2, 86, Graphics.BASELINE | Graphics.HCENTER);
			setMenuItemColor(2, g);
			g.drawString(Strings.get("Load"), super.canvas.getWidth() / 2, 104, Graphics.BASELINE | Graphics.HCENTER);
			setMenuItemColor(3, g);
			g.drawString(Strings.get("Restart"), super.canvas.getWidth() / 2, 122, Graphics.BASELINE | Graphics.HCENTER);
			setMenuItemColor(4, g);
			g.drawString(Strings.get("Exit"), super.canvas.getWidth() / 2, 140, Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	/**
	 * Highlights the selected menu row in white and dims the rest.
	 */
	private void setMenuItemColor(int item, Graphics g) {
		g.setColor(menuSelection == item ? 0xffffff : 0x888888);
	}

	/**
	 * Runs once per frame. Keys are polled first and KeyState.updateKeys runs last on every path.
	 * Gameplay input is handled only while the player is alive and goals remain, and boulders and
	 * blocks move before the player's input is applied.
	 */
	public final void update() {

		KeyState.poll(super.canvas);

		if (!inMenu) {
			if (!playerDead && remainingGoals != 0) {
				if (!lookMode) {
					updateEnemies();
					animateEnemies();

					// Fire on a teleporter tile maps the player's cell through that pair's mapper;
					// on any other cell the position is rewritten to the same cell, so fire just
					// recentres the view and returns to the still image.
					if (KeyState.isPressed(GameCanvas.FIRE_PRESSED)) {
						// Pixel position divided by sprite size gives the grid cell, which lines
						// up with the tiles only when the sprite is cellSize pixels across.
						int spriteX = playerSprite.getX() / playerSprite.getWidth();
						int spriteY = playerSprite.getY() / playerSprite.getHeight();

						if (frontLayer.getCell(spriteX, spriteY) == 5) {
							// 1st pair
							spriteX = teleporters[0].mapFirst(spriteX);
							spriteY = teleporters[0].mapSecond(spriteY);
						} else if (frontLayer.getCell(spriteX, spriteY) == 6) {
							// 2nd pair
							spriteX = teleporters[1].mapFirst(spriteX);
							spriteY = teleporters[1].mapSecond(spriteY);
						} else if (frontLayer.getCell(spriteX, spriteY) == 7) {
							// 3rd pair
							spriteX = teleporters[2].mapFirst(spriteX);
							spriteY = teleporters[2].mapSecond(spriteY);
						} else if (frontLayer.getCell(spriteX, spriteY) == 8) {
							// 4th pair
							spriteX = teleporters[3].mapFirst(spriteX);
							spriteY = teleporters[3].mapSecond(spriteY);
						}

						playerSprite.setPosition(spriteX * playerSprite.getWidth(), spriteY * playerSprite.getHeight());
						scrollToPlayer();

						idleTicks = 0;
						setAnimation(0);
					} else if (KeyState.isPressed(GameCanvas.LEFT_PRESSED)) {
						idleTicks = 0;
						movePlayer(-1, 0);
					} else if (KeyState.isPressed(GameCanvas.RIGHT_PRESSED)) {
						idleTicks = 0;
						movePlayer(1, 0);
					} else if (KeyState.isPressed(GameCanvas.UP_PRESSED)) {
						idleTicks = 0;
						movePlayer(0, -1);
					} else if (KeyState.isPressed(GameCanvas.DOWN_PRESSED)) {
						idleTicks = 0;
						movePlayer(0, 1);
					} else {
						// The comparisons are exact, so each idle animation starts once, at tick
						// 200 and at tick 400; any move or fire resets the count to 0.
						idleTicks++;

						if (idleTicks == 200) {
							setAnimation(2);
						} else if (idleTicks == 400) {
							setAnimation(3);
						}
					}
				} else {
					// In look mode the arrows shift the manual offset one step and fire resets it;
					// scrollToPlayer applies the offset on top of the player-centred window.
					if (KeyState.isPressed(GameCanvas.FIRE_PRESSED)) {
						manualOffsetX = 0;
						manualOffsetY = 0;
						scrollToPlayer();
					} else if (KeyState.isPressed(GameCanvas.LEFT_PRESSED)) {
						manualOffsetX -= moveStep;
						scrollToPlayer();
					} else if (KeyState.isPressed(GameCanvas.RIGHT_PRESSED)) {
						manualOffsetX += moveStep;
						scrollToPlayer();
					} else if (KeyState.isPressed(GameCanvas.UP_PRESSED)) {
						manualOffsetY -= moveStep;
						scrollToPlayer();
					} else if (KeyState.isPressed(GameCanvas.DOWN_PRESSED)) {
						manualOffsetY += moveStep;
						scrollToPlayer();
					}
				}
			}
		} else {
			// Fire acts on the highlighted item: 0 resumes, 1 saves the layers, player and level
			// and resumes, 2 loads a save if one exists, 3 reloads the level file, 4 returns to
			// the main menu.
			if (KeyState.isPressed(GameCanvas.FIRE_PRESSED)) {
				if (menuSelection == 0) {
					inMenu = false;
				} else if (menuSelection == 1) {
					SaveData.save(backLayer, frontLayer, playerSprite, levelIndex);
					inMenu = false;
				} else if (menuSelection == 2) {
					if (SaveData.hasSaveData()) {
						// Every piece of level state is replaced from SaveData, then a new
						// LayerManager is built with the player on top, so the old layers are no
						// longer drawn, and the view window is recomputed.
						SaveData.load();
						levelIndex = SaveData.savedLevel;
						backLayer = SaveData.backLayer;
						frontLayer = SaveData.frontLayer;
						playerSprite = SaveData.player;
						bouldersByRow = SaveData.bouldersByRow;
						risingBlocksByRow = SaveData.risingBlocksByRow;
						teleporters = SaveData.teleporters;
						remainingGoals = SaveData.coinCount;
						SaveData.clear();
						inMenu = false;
						layerManager = new LayerManager();
						layerManager.append(playerSprite);
						layerManager.append(frontLayer);
						layerManager.append(backLayer);
						updateViewport();
						idleTicks = 0;
						animState = 0;
					}
				} else if (menuSelection == 3) {
					// A fresh LayerManager is made before the loader appends to it; level indexes
					// below 20 use the 16-bit big-endian file layout, the rest the 32-bit
					// little-endian one.
					layerManager = new LayerManager();
					if (levelIndex < 20) {
						loadLevelShort();
					} else {
						loadLevelInt();
					}
					inMenu = false;
					idleTicks = 0;
					animState = 0;
				} else if (menuSelection == 4) {
					super.canvas.setScreen(new MainMenuScreen());
				}
			} else if (KeyState.isPressed(GameCanvas.UP_PRESSED)) {
				// Selection wraps: from 0, up gives -1 and then 5 + (-1) = 4; from 4, down gives 5
				// and then 5 - 5 = 0.
				menuSelection--;

				if (menuSelection < 0) {
					menuSelection = 5 + menuSelection;
				}

				SoundManager.getInstance().playMenu();
			} else if (KeyState.isPressed(GameCanvas.DOWN_PRESSED)) {
				menuSelection++;

				if (menuSelection >= 5) {
					menuSelection = 5 - menuSelection;
				}

				SoundManager.getInstance().playMenu();
			}
		}

		KeyState.updateKeys();
	}


	/**
	 * Prepares the screen: builds the level from its file or, for index -1, from the saved game,
	 * loads the menu title image, and registers this screen as the canvas keyHandler, which unload
	 * removes.
	 */
	public final void load() {

		this.idleTicks = 0;
		this.animState = 0;

		layerManager = new LayerManager();

		if (levelIndex != -1) {
			if (levelIndex < 20) {
				loadLevelShort();
			} else {
				loadLevelInt();
			}
		} else {
			SaveData.load();
			levelIndex = SaveData.savedLevel;
			backLayer = SaveData.backLayer;
			frontLayer = SaveData.frontLayer;
			playerSprite = SaveData.player;
			bouldersByRow = SaveData.bouldersByRow;
			risingBlocksByRow = SaveData.risingBlocksByRow;
			teleporters = SaveData.teleporters;
			remainingGoals = SaveData.coinCount;
			SaveData.clear();
			layerManager = new LayerManager();
			layerManager.append(playerSprite);
			layerManager.append(frontLayer);
			layerManager.append(backLayer);
			updateViewport();
		}

		try {
			titleImage = Image.createImage("/Title.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		super.canvas.keyHandler = this;
	}

	public final void unload() {
		super.canvas.keyHandler = null;
	}

	/**
	 * Reads a level laid out as a big-endian int header, 16-bit column and row counts, then for
	 * each cell in row-major order a 16-bit count followed by that many 16-bit values. The first
	 * value of a cell is its background tile and any further values are objects for the front
	 * layer. Layers, row lists, teleporters, goal count and player sprite are all rebuilt before
	 * the layers are appended.
	 */
	private void loadLevelShort() {

		String levelName = "/levels/" + levelIndex + ".tdl";
		DataInputStream in = new DataInputStream(LevelScreen.class.getResourceAsStream(levelName));

		try {
			// A file whose first int differs from this value is rejected and the method returns at
			// once.
			if (in.readInt() != 19840701) {
				return;
			} else {
				int cols = in.readChar();
				int rows = in.readChar();
				backLayer = new TiledLayer(cols, rows, Image.createImage("/back.png"), cellSize, cellSize);
				frontLayer = new TiledLayer(cols, rows, Image.createImage("/front.png"), cellSize, cellSize);
				bouldersByRow = new Vector[rows];
				risingBlocksByRow = new Vector[rows];
				teleporters = new PairMapper[4];
				teleporters[0] = new PairMapper();
				teleporters[1] = new PairMapper();
				teleporters[2] = new PairMapper();
				teleporters[3] = new PairMapper();

				remainingGoals = 0;

				for (int row = 0; row < rows; row++) {
					bouldersByRow[row] = new Vector();
					risingBlocksByRow[row] = new Vector();

					for (int col = 0; col < cols; col++) {
						char cellLength = in.readChar();

						for (int c = 0; c < cellLength; c++) {
							int intTile = in.readChar();

							if (c == 0) {
								// TiledLayer tile indexes start at 1 and 0 means empty, so file
								// value 0 becomes tile 1.
								backLayer.setCell(col, row, intTile + 1);
							} else {
								// Object values in the file are offset by 2, so file value 2
								// becomes 0 (empty). After the shift: 1 is a boulder, 2 is a goal,
								// 3 is the player start, 4 is a rising block, and 5 to 8 are the
								// four teleporter pairs.
								frontLayer.setCell(col, row, intTile - 2);

								// The start tile is cleared from the front layer and a new sprite
								// is placed at that cell; if a file held several starts, the last
								// one read wins.
								if (intTile - 2 == 3) {
									frontLayer.setCell(col, row, 0);
									playerSprite = new Sprite(Image.createImage("/player.png"));
									playerSprite.setPosition(col * playerSprite.getWidth(), row * playerSprite.getHeight());
								} else if (intTile - 2 == 2) {
									++remainingGoals;
								} else if (intTile - 2 == 1) {
									// Boulders in the last two rows are left in the tile layer but
									// not tracked, because updateEnemies only walks rows up to
									// rows - 3.
									if (row >= backLayer.getRows() - 2) {
										continue;
									} else {
										Boulder boulder = new Boulder(col, row);
										bouldersByRow[row].addElement(boulder);
									}
								} else if (intTile - 2 == 4) {
									// Blocks in row 1 are not tracked, because the rising-block
									// loops start at row 2.
									if (row == 1) {
										continue;
									} else {
										RisingBlock block = new RisingBlock(col, row);
										risingBlocksByRow[row].addElement(block);
									}
								} else if (intTile - 2 == 5) {
									teleporters[0].setPair(col, row);
								} else if (intTile - 2 == 6) {
									teleporters[1].setPair(col, row);
								} else if (intTile - 2 == 7) {
									teleporters[2].setPair(col, row);
								} else if (intTile - 2 == 8) {
									teleporters[3].setPair(col, row);
								}
							}
						}
					}
				}

				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// LayerManager paints index 0 on top, so appending the player first draws it above the
		// objects, and the objects above the background.
		layerManager.append(playerSprite);
		layerManager.append(frontLayer);
		layerManager.append(backLayer);
		updateViewport();
	}

	/**
	 * Same layout and decoding as loadLevelShort, except the header, the sizes, the per-cell
	 * counts and every tile value are 32-bit little-endian ints read through readLeInt.
	 */
	private void loadLevelInt() {

		String levelName = "/levels/" + levelIndex + ".tdl";
		DataInputStream in = new DataInputStream(LevelScreen.class.getResourceAsStream(levelName));

		try {
			if (readLeInt(in) != 19840701) {
				return;
			} else {
				int cols = readLeInt(in);
				int rows = readLeInt(in);
				backLayer = new TiledLayer(cols, rows, Image.createImage("/back.png"), cellSize, cellSize);
				frontLayer = new TiledLayer(cols, rows, Image.createImage("/front.png"), cellSize, cellSize);
				bouldersByRow = new Vector[rows];
				risingBlocksByRow = new Vector[rows];
				teleporters = new PairMapper[4];
				teleporters[0] = new PairMapper();
				teleporters[1] = new PairMapper();
				teleporters[2] = new PairMapper();
				teleporters[3] = new PairMapper();

				remainingGoals = 0;

				for (int row = 0; row < rows; row++) {
					bouldersByRow[row] = new Vector();
					risingBlocksByRow[row] = new Vector();

					for (int col = 0; col < cols; col++) {
						int cellLength = readLeInt(in);

						for (int c = 0; c < cellLength; c++) {
							int intTile = readLeInt(in);

							if (c == 0) {
								backLayer.setCell(col, row, intTile + 1);
							} else {
								frontLayer.setCell(col, row, intTile - 2);

								if (intTile - 2 == 3) {
									frontLayer.setCell(col, row, 0);
									playerSprite = new Sprite(Image.createImage("/player.png"));
									playerSprite.setPosition(col * playerSprite.getWidth(), row * playerSprite.getHeight());
								} else if (intTile - 2 == 2) {
									++remainingGoals;
								} else if (intTile - 2 == 1) {
									// Same edge-row rules as in loadLevelShort: boulders in the
									// last two rows and rising blocks in row 1 stay on the layer
									// but are not tracked.
									if (row >= backLayer.getRows() - 2) {
										continue;
									} else {
										Boulder boulder = new Boulder(col, row);
										bouldersByRow[row].addElement(boulder);
									}
								} else if (intTile - 2 == 4) {
									if (row == 1) {
										continue;
									} else {
										RisingBlock block = new RisingBlock(col, row);
										risingBlocksByRow[row].addElement(block);
									}
								} else if (intTile - 2 == 5) {
									teleporters[0].setPair(col, row);
								} else if (intTile - 2 == 6) {
									teleporters[1].setPair(col, row);
								} else if (intTile - 2 == 7) {
									teleporters[2].setPair(col, row);
								} else if (intTile - 2 == 8) {
									teleporters[3].setPair(col, row);
								}
							}
						}
					}
				}

				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		layerManager.append(playerSprite);
		layerManager.append(frontLayer);
		layerManager.append(backLayer);
		updateViewport();
	}

	/**
	 * Sizes and places the view window after a level is built or loaded. On an axis where the map
	 * is smaller than the canvas, the window shrinks to the map and viewOffset centres it: for a
	 * 240-pixel-wide canvas and 10 columns the offset is 120 - 8 * 10 = 40 and the width 160.
	 */
	private void updateViewport() {
		// set workspace size - here it's full screen
		viewWidth = super.canvas.getWidth();
		viewHeight = super.canvas.getHeight();

		if (cellSize * backLayer.getColumns() < viewWidth) {
			viewOffsetX = viewWidth / 2 - cellSize / 2 * backLayer.getColumns();
			viewWidth = cellSize * backLayer.getColumns();
		}

		if (cellSize * backLayer.getRows() < viewHeight) {
			viewOffsetY = viewHeight / 2 - cellSize / 2 * backLayer.getRows();
			viewHeight = cellSize * backLayer.getRows();
		}

		halfViewWidth = viewWidth / 2;
		halfViewHeight = viewHeight / 2;
		mapPixelWidth = cellSize * backLayer.getColumns();
		mapPixelHeight = cellSize * backLayer.getRows();

		boolean xScrollNeeded = false;
		boolean yScrollNeeded = false;

		if (mapPixelWidth > viewWidth) {
			xScrollNeeded = true;
			// let's center player horizontally
			viewX = playerSprite.getX() - halfViewWidth;

			if (viewX < 0) {
				// can't go beyond left
				viewX = 0;
			} else if (viewX + viewWidth > mapPixelWidth) {
				// won't scroll more
				viewX = mapPixelWidth - viewWidth;
			}
		}

		if (mapPixelHeight > viewHeight) {
			yScrollNeeded = true;
			// let's center player vertically
			viewY = playerSprite.getY() - halfViewHeight;

			if (viewY < 0) {
				// can't go beyond top
				viewY = 0;
			} else if (viewY + viewHeight > mapPixelHeight) {
				// won't scroll more
				viewY = mapPixelHeight - viewHeight;
			}
		}

		// Only a map that scrolls on both axes covers the whole canvas, which lets paint skip
		// clearing the screen.
		if (xScrollNeeded && yScrollNeeded) {
			fullRedraw = false;
		}

		layerManager.setViewWindow(viewX, viewY, viewWidth, viewHeight);
	}

	/**
	 * Assembles four bytes, least significant first. Masking with 255 stops a negative byte from
	 * sign-extending over the higher bits: bytes 0x10, 0x01, 0, 0 give 16 + 256 = 272.
	 */
	private static int readLeInt(DataInputStream in) throws IOException {
		int n = 0;

		for (int s = 0; s < 32; s += 8) {
			n |= (in.readByte() & 255) << s;
		}

		return n;
	}

	/**
	 * Moves the player one cell by (dx, dy) if the target lies inside the border ring, is not
	 * background tile 2, and holds no boulder or rising block on the front layer; a refused move
	 * changes neither position nor animation.
	 */
	private void movePlayer(int dx, int dy) {

		int destX = playerSprite.getX() / playerSprite.getWidth();
		int destY = playerSprite.getY() / playerSprite.getHeight();

		// The outermost row and column on each side can never be entered: with 20 columns the
		// player's column stays within 1 to 18.
		if (destX + dx < 1) {
			return;
		}

		if (destX + dx > backLayer.getColumns() - 2) {
			return;
		}

		if (destY + dy < 1) {
			return;
		}

		if (destY + dy > backLayer.getRows() - 2) {
			return;
		}

		if (backLayer.getCell(destX + dx, destY + dy) == 2) {
			return;
		}

		// Boulders (1) and rising blocks (4) on the front layer also block movement.
		if (frontLayer.getCell(destX + dx, destY + dy) == 1) {
			return;
		}

		if (frontLayer.getCell(destX + dx, destY + dy) == 4) {
			return;
		}


		// Entering a goal cell collects it: the count drops, and at 0 paint and update treat the
		// level as complete; the tile is cleared and the pickup animation starts.
		if (frontLayer.getCell(destX + dx, destY + dy) == 2) {
			--remainingGoals;
			SoundManager.getInstance().playGold();
			frontLayer.setCell(destX + dx, destY + dy, 0);
			setAnimation(1);
		} else {
			setAnimation(0);
		}

		// Every cell the player enters has its background replaced by tile 3.
		backLayer.setCell(destX + dx, destY + dy, 3);

		playerSprite.setPosition((destX + dx) * playerSprite.getWidth(), (destY + dy) * playerSprite.getHeight());

		scrollToPlayer();
	}

	/**
	 * Recentres the view on the player with the same clamping as updateViewport, then adds the
	 * look-mode offsets. The offsets are added after the clamp, so look mode can pan past the map
	 * edge, which is why paint clears the screen in look mode. On an axis where the map fits, the
	 * offset is reset to 0, so that axis never pans.
	 */
	private void scrollToPlayer() {
		if (mapPixelWidth > viewWidth) {
			// let's center player horizontally
			viewX = playerSprite.getX() - halfViewWidth;

			if (viewX < 0) {
				// can't go beyond left
				viewX = 0;
			} else if (viewX + viewWidth > mapPixelWidth) {
				// won't scroll more
				viewX = mapPixelWidth - viewWidth;
			}
		} else {
			manualOffsetX = 0;
		}

		if (mapPixelHeight > viewHeight) {
			// let's center player vertically
			viewY = playerSprite.getY() - halfViewHeight;

			if (viewY < 0) {
				// can't go beyond top
				viewY = 0;
			} else if (viewY + viewHeight > mapPixelHeight) {
				// won't scroll more
				viewY = mapPixelHeight - viewHeight;
			}
		} else {
			manualOffsetY = 0;
		}

		layerManager.setViewWindow(viewX + manualOffsetX, viewY + manualOffsetY, viewWidth, viewHeight);
	}

	/**
	 * Lets each tracked boulder try to fall and each rising block try to rise, moving it to the
	 * next row's Vector when its method returns true, and marks the player dead when a moved
	 * object's crushedPlayer flag is set.
	 */
	private void updateEnemies() {
		// Boulders move down a row, so rows are processed from the bottom up
		for (int row = backLayer.getRows() - 3; row > 0; --row) {
			if (bouldersByRow[row].size() != 0) {
				for (int bn = 0; bn < bouldersByRow[row].size(); ++bn) {
					Boulder boulder = (Boulder) bouldersByRow[row].elementAt(bn);
					if (boulder.fall(backLayer, frontLayer, playerSprite)) {
						// With 12 rows the loop starts at row 9; a boulder falling from row 9 to
						// row 10 fails 10 < 10 and leaves tracking, matching the loader, which
						// never tracks boulders in rows 10 and 11.
						bouldersByRow[row].removeElementAt(bn);

						// Prevent onto bounds "falling"
						if (row + 1 < backLayer.getRows() - 2) {
							bouldersByRow[row + 1].addElement(boulder);
						}

						// A boulder that crushed the player ends the level as a death.
						if (boulder.crushedPlayer) {
							playerDead = true;
						}
					}
				}
			}
		}

		// Rising blocks go from the top down, so a block moved up into row - 1 lands in a row
		// already visited and is not moved twice in one update.
		for (int row = 2; row < backLayer.getRows() - 1; ++row) {
			if (risingBlocksByRow[row].size() != 0) {
				for (int bn = 0; bn < risingBlocksByRow[row].size(); ++bn) {
					RisingBlock block = (RisingBlock) risingBlocksByRow[row].elementAt(bn);
					if (block.rise(backLayer, frontLayer, playerSprite)) {
						// A block that reaches row 1 is no longer tracked, matching the loader,
						// which never tracks blocks there.
						risingBlocksByRow[row].removeElementAt(bn);

						// Sky border
						if (row - 1 != 1) {
							risingBlocksByRow[row - 1].addElement(block);
						}

						if (block.crushedPlayer) {
							playerDead = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Calls slide on every tracked boulder and rising block over the same row ranges updateEnemies
	 * uses; update calls it right after updateEnemies while gameplay runs.
	 */
	private void animateEnemies() {
		for (int row = backLayer.getRows() - 3; row > 0; --row) {
			if (bouldersByRow[row].size() != 0) {
				for (int bn = 0; bn < bouldersByRow[row].size(); ++bn) {
					Boulder boulder = (Boulder) bouldersByRow[row].elementAt(bn);
					boulder.slide(backLayer, frontLayer, playerSprite);
				}
			}
		}

		for (int row = 2; row < backLayer.getRows() - 1; ++row) {
			if (risingBlocksByRow[row].size() != 0) {
				for (int bn = 0; bn < risingBlocksByRow[row].size(); ++bn) {
					RisingBlock block = (RisingBlock) risingBlocksByRow[row].elementAt(bn);
					block.slide(backLayer, frontLayer, playerSprite);
				}
			}
		}
	}

	/**
	 * Body of the transition thread started by paint: it waits two seconds so the banner stays
	 * visible, then opens the level select screen with true if every goal was collected and false
	 * after a death, passing levelIndex + 1, the level's number counted from 1.
	 */
	public final void run() {

		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (remainingGoals == 0) {
			this.canvas.setScreen(new LevelSelectScreen(true, levelIndex + 1));
		} else {
			this.canvas.setScreen(new LevelSelectScreen(false, levelIndex + 1));
		}
	}

	public final void handleKey(int keyCode) {
		if (!inMenu && !playerDead && remainingGoals != 0) {
			// '*' opens the menu and '#' toggles look mode. Both are ignored once the level has
			// ended.
			if (keyCode == Canvas.KEY_STAR) {
				// Menu hotkey
				inMenu = true;
				menuSelection = 0;
			} else if (keyCode == Canvas.KEY_POUND) {
				// Toggling look mode either way drops any manual pan and recentres on the player.
				manualOffsetX = 0;
				manualOffsetY = 0;
				lookMode = !lookMode;
				scrollToPlayer();
			}
		}
	}

	/**
	 * Changes the player's animation only when type differs from animState. Type 0 rebuilds the
	 * sprite from the still image; types 1 to 3 use cellSize frames from the animation sheet with
	 * the sequences below. Each new sprite keeps the old position and is inserted at index 0 so it
	 * is drawn above the layers. If an image fails to load, animState is left unchanged.
	 */
	private void setAnimation(int type) {
		if (animState != type) {
			int px = playerSprite.getX();
			int py = playerSprite.getY();

			if (type == 0) {
				try {
					layerManager.remove(playerSprite);
					playerSprite = new Sprite(Image.createImage("/player.png"));
					playerSprite.setPosition(px, py);
					layerManager.insert(playerSprite, 0);
					animState = type;
					return;
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
			}

			int[] spriteSequence = null;

			if (type == 1) {
				spriteSequence = new int[]{0, 1, 2, 3, 3, 2, 1, 0};
			} else if (type == 2) {
				spriteSequence = new int[]{4, 4, 5, 5, 6, 6, 7, 7, 6, 6, 5, 5, 4, 4, 5, 5, 6, 6, 7, 7, 6, 6, 5, 5, 4, 4, 5, 5, 6, 6, 7, 7, 6, 6, 5, 5, 4, 4};
			} else if (type == 3) {
				spriteSequence = new int[]{8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11};
			}

			// When a sheet sprite is already in use, only its frame sequence is swapped; a new
			// sheet sprite is built only when coming from the still image.
			if (animState != 0) {
				playerSprite.setFrameSequence(spriteSequence);
				animState = type;
				return;
			}

			try {
				layerManager.remove(playerSprite);
				playerSprite = new Sprite(Image.createImage("/dwarfa.png"), cellSize, cellSize);
				playerSprite.setFrameSequence(spriteSequence);
				playerSprite.setPosition(px, py);
				layerManager.insert(playerSprite, 0);
				animState = type;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
