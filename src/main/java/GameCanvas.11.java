import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

	private static Graphics g;
	private static Image backImage, overlayImage;
	private static String titleText;
	private static String infoText;
	private static String[] effectNames;
	private static String[] textLines;
	public static String[] menuItems;
	private static int[][] effectTable;
	private static byte[][] cardStats;
	private static byte gameState;
	private static byte menuState;
	private static byte accessoryType;
	private static int state;
	public static byte mode;
	private Image buttonImage, fogImage, bubbleImage,
			bridgeImage, slotIcon, arrowIcon, cursorImage2, bannerImage;
	private boolean dialogOpen;
	static Dialog dialog, activeDialog;
	public static int screenWidth, screenHeight;

	static Image bootImage;

	private static Image[] effectImages, barImages, loadingImages;

	// collision grids
	private byte[][] collisionMap, collisionData;

	private Image mapImage;

	// player and the other actors
	static Actor player;
	private static int actorCount, effectCount;
	private static Actor[] actors;
	private static EffectAnimation[] effects;
	private int offsetX, offsetY2;

	// map information
	int mapCols, mapRows;
	private int tileWidth, tileHeight;
	private boolean blockedFlag;
	private boolean attackMode;

	private int lastTileKey, animFrame, loadIndex;

	private int lastTileX, lastTileY;

	private static boolean paused, running;

	public static int delay;

	public static GameState[] charSlots;

	private RecordStore recordStore;

	private String[] labelNames;
	private int[] labelAddrs;

	private static String messageText;
	static byte[] flags;
	private static byte[] counters;
	private static byte[] imageBuffer;

	private Image[] frameImages2;

	/**
	 * Inset 8 with size 0 means the wipe draws nothing until it starts growing.
	 */
	private int cellSize = 8, gridSize = 8, gridOffsetX = 0, gridOffsetY = 0;
	private int messageDelay = 50;

	private static int tickCount = 0;

	// Entering a tile bound to a script loads it; otherwise each movement direction is tried in turn.
	private void moveHero(int dir) {
		player.setState(dir);
		int tileX = (player.posX + player.hitOffsetX + player.hitWidth / 2) / tileWidth;
		int tileY = (player.posY + player.hitOffsetY + player.hitHeight / 2) / tileHeight;
		// Row-major tile index from the hitbox centre; labelAddrs holds values in the same form.
		int tileID = mapCols * tileY + tileX;
		int hitTrigger = -1;

		for (int idx = 0; idx < this.labelAddrs.length; ++idx) {
			if (tileID == this.labelAddrs[idx] && this.labelNames[idx] != null) {
				hitTrigger = idx;
				break;
			}
		}

		// A script fires once per tile entered: lastTileKey is not updated on this path, and it
		// needs delay 5 and no running script.
		if (hitTrigger != -1 && lastTileKey != tileID && delay == 5 && !running) {
			mode = 42;
			loadingImages = new Image[2];
			for (int k = 0; k < loadingImages.length; k++) {
				loadingImages[k] = loadImage("/loading" + k + ".png");
			}
			loadIndex = 0;

			this.loadScript(dialog, "/" + this.labelNames[hitTrigger]);
			delay = 3;
			return;
		} else {
			lastTileKey = tileID;
			byte savedState = player.state;
			// Diagonal codes overwrite moveDirs[0] and moveDirs[1] before scrollView reads
			// moveDirs[i], so a diagonal at index 0 or 1 is never passed to scrollView itself.
			for (int i = 0; i < player.moveDirs.length; ++i) {
				// moveDirs uses the opposite numbering to setState: 1 tests state 2, 3 tests 4, 5
				// tests 8 and 6 tests 7.
				switch (player.moveDirs[i]) {
					case 1:
						player.setState(2);
						break;
					case 2:
						player.setState(1);
						break;
					case 3:
						player.setState(4);
						break;
					case 4:
						player.setState(3);
						break;
					case 5:
						player.setState(8);
						player.moveDirs[0] = 2;
						player.moveDirs[1] = 4;
						break;
					case 6:
						player.setState(7);
						player.moveDirs[0] = 2;
						player.moveDirs[1] = 3;
						break;
					case 7:
						player.setState(6);
						player.moveDirs[0] = 1;
						player.moveDirs[1] = 4;
						break;
					case 8:
						player.setState(5);
						player.moveDirs[0] = 1;
						player.moveDirs[1] = 3;
				}

				if (this.canMoveSprite(player)) {
					this.scrollView(player.moveDirs[i]);
				}
			}

			// Probing changes the player's state, so the facing set at the top is restored here.
			player.setState(savedState);
		}
	}


	private boolean checkSceneTrigger(int dir, int col, int row) {
		int tileX = player.posX / tileWidth;
		if (tileX != col) {
			return false;
		} else {
			int tileY = player.posY / tileWidth;
			if (tileY != row) {
				return false;
			} else if (player.state != dir) {
				return false;
			} else {
				if (charSlots[2].value == 0) {
					if (tileX >= 23) {
						if (flags[0] == 1) {
							if (charSlots[0].value != 2) {
								this.loadScript(dialog, "/dia4.s");
								delay = 3;
								player.cooldown += 100;
							} else {
								this.loadScript(dialog, "/dia3.s");
								delay = 3;
							}

							return true;
						} else {
							this.loadScript(dialog, "/dia2.s");
							delay = 3;
							return true;
						}
					} else if (charSlots[1].value == 0) {
						this.loadScript(dialog, "/dia.s");
						delay = 3;
						return true;
					} else if (charSlots[1].value == 1) {
						this.loadScript(dialog, "/dia1.s");
						delay = 3;
						return true;
					}
				} else if (charSlots[2].value == 1) {
					if (flags[0] == 0) {
						this.loadScript(dialog, "/dia.s");
						delay = 3;
						return true;
					} else if (flags[1] == 0) {
						counters[0] = 1;
						// Each counter gates its sound so it plays only on the first visit.
						if (counters[1] == 0) {
							counters[1] = 1;
							playSound(2);
						}

						this.loadScript(dialog, "/dia1.s");
						delay = 3;
						return true;
					} else if (flags[1] == 1 && flags[2] == 0) {
						if (counters[2] == 0) {
							counters[2] = 1;
							playSound(3);
						}

						this.loadScript(dialog, "/dia2.s");
						delay = 3;
						return true;
					} else if (flags[3] == 0) {
						if (counters[3] == 0) {
							counters[3] = 1;
							playSound(4);
						}

						this.loadScript(dialog, "/dia3.s");
						delay = 3;
						return true;
					} else if (flags[4] == 0) {
					}
				} else if (charSlots[2].value == 2) {
					this.loadScript(dialog, "/dia.s");
					delay = 3;
					return true;
				} else if (charSlots[2].value == 7 || charSlots[2].value == 8) {
					// Slot values 1, 7 and 9 still return true here, but nothing changes.
					if (charSlots[3].value != 1 && charSlots[3].value != 7 && charSlots[3].value != 9) {
						for (int idx = 0; idx < actorCount; ++idx) {
							if (actors[idx].kind == 19 && actors[idx].animState == 0) {
								actors[idx].animState = 1;
								// The flag is tested before the increment and counting stops once
								// it is set, so it rises on the first hit made with the counter
								// already at 9 or more.
								if (counters[2] > 8) {
									flags[2] = 1;
								}

								// charSlots[3].value indexes imageBuffer, so it must stay below
								// that array's length.
								imageBuffer[charSlots[3].value] = 1;
								setMessage(10);
								if (flags[2] == 0) {
									counters[2]++;
								}
								break;
							}
						}

						return true;
					}

					return true;
				}

				return false;
			}
		}
	}


	// Checks whether the actor can take its next step without hitting a blocked tile or a nearby actor.
	public final boolean canMoveSprite(Actor actor) {
		blockedFlag = false;
		attackMode = false;
		int newRight = actor.posX + actor.hitOffsetX;
		int newBottom = actor.posY + actor.hitOffsetY;
		int nextX = actor.posX;
		int nextY = actor.posY;
		switch (actor.state) {
			case 1:
				newBottom -= actor.stepSize;
				nextY -= actor.stepSize;
				break;
			case 2:
				newBottom += actor.stepSize;
				nextY += actor.stepSize;
				break;
			case 3:
				newRight -= 2 * actor.stepSize;
				nextX -= 2 * actor.stepSize;
				break;
			case 4:
				newRight += 2 * actor.stepSize;
				nextX += 2 * actor.stepSize;
				break;
			case 5:
				newBottom -= actor.stepSize;
				nextY -= actor.stepSize;
				newRight -= 2 * actor.stepSize;
				nextX -= 2 * actor.stepSize;
				break;
			case 6:
				newBottom -= actor.stepSize;
				nextY -= actor.stepSize;
				newRight += 2 * actor.stepSize;
				nextX += 2 * actor.stepSize;
				break;
			case 7:
				newRight -= 2 * actor.stepSize;
				nextX -= 2 * actor.stepSize;
				newBottom += actor.stepSize;
				nextY += actor.stepSize;
				break;
			case 8:
				newBottom += actor.stepSize;
				nextY += actor.stepSize;
				newRight += 2 * actor.stepSize;
				nextX += 2 * actor.stepSize;
		}

		// Horizontal steps are twice the vertical ones, so a sideways move tests 2 * stepSize
		// while up and down test stepSize. Leaving the map on any side is refused without setting
		// blockedFlag, which is raised only for a blocked tile.
		if (nextX >= 0 && nextY >= 0 && nextX + actor.frameWidth < mapCols * tileWidth && nextY + actor.frameHeight < mapRows * tileHeight) {
			// The nine probes are the hitbox corners, edge midpoints and centre; any one on an
			// unwalkable cell stops the move.
			if (!this.isWalkable((newRight + actor.hitWidth / 2) / tileWidth,
					newBottom / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth / 2) / tileWidth,
					(newBottom + actor.hitHeight) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable(newRight / tileWidth, (newBottom + actor.hitHeight / 2) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth) / tileWidth,
					(newBottom + actor.hitHeight / 2) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable(newRight / tileWidth, newBottom / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth) / tileWidth, newBottom / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth) / tileWidth,
					(newBottom + actor.hitHeight) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable(newRight / tileWidth, (newBottom + actor.hitHeight) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else if (!this.isWalkable((newRight + actor.hitWidth / 2) / tileWidth,
					(newBottom + actor.hitHeight / 2) / tileHeight)) {
				this.blockedFlag = true;
				return false;
			} else {
				boolean noCollision = true;

				for (int j = 0; j < actorCount; ++j) {
					// Only actors on screen, not in animState 6, in another slot and fewer than 6
					// tiles away on both axes can block the step.
					if (this.isInRange(actors[j]) && actors[j].animState != 6) {
						int dx = Math.abs(actors[j].posX - actor.posX) / tileWidth;
						int dy = Math.abs(actors[j].posY - actor.posY) / tileHeight;
						if (actors[j].slot != actor.slot && dx < 6 && dy < 6) {
							if (actors[j].hitTest(newRight, newBottom)) {
								noCollision = false;
							} else if (actors[j].hitTest(newRight + actor.hitWidth, newBottom)) {
								noCollision = false;
							} else if (actors[j].hitTest(newRight, newBottom + actor.hitHeight)) {
								noCollision = false;
							} else if (actors[j].hitTest(newRight + actor.hitWidth, newBottom + actor.hitHeight)) {
								noCollision = false;
							} else if (actors[j].hitTest(newRight + actor.hitWidth / 2, newBottom + actor.hitHeight / 2)) {
								noCollision = false;
							}

							if (!noCollision) {
								// attackMode is raised only when the blocker is actors[0], the
								// mover's hitPoints is not 1 and its attackPower is positive.
								if ((actor.hitPoints != 1 || actors[j].attackPower <= 0)
										&& actor.hitPoints != 1 && j == 0 && actor.attackPower > 0) {
									this.attackMode = true;
								}

								return false;
							}
						}
					}
				}

				return true;
			}
		} else {
			return false;
		}
	}


	private boolean isWalkable(final int cellX, final int cellY) {
		// Cells outside the map count as blocked; both grids are indexed [column][row].
		if (cellX >= 0 && cellX < mapCols && cellY >= 0 && cellY < mapRows && collisionMap[cellX][cellY] > 0 && collisionData[cellX][cellY] >= 0) {
			return true;
		}

		return false;
	}


	private boolean isInRange(Actor actor) {
		if (actor != null && !actor.finished) {
			// The offsets are scroll positions at or below zero, so their absolute values give the
			// view's top-left in map pixels.
			return actor.posX + actor.frameWidth > Math.abs(offsetX) && actor.posY + actor.frameHeight > Math.abs(offsetY2) && actor.posX < Math.abs(offsetX) + screenWidth && actor.posY < Math.abs(offsetY2) + screenHeight;
		} else {
			return false;
		}
	}


	private static Actor findSpriteById(int id) {
		// Negative ids never match, so the scan is skipped.
		if (id < 0) {
			return null;
		} else {
			for (int i = 0; i < actorCount; ++i) {
				if (actors[i].slot == id) {
					return actors[i];
				}
			}

			return null;
		}
	}


	private void scrollView(int direction) {
		final int centerX = player.tiltX + player.frameWidth / 2;
		final int centerY = player.tiltY + player.frameHeight / 2;
		final int halfScreenW = screenWidth >> 1;
		final int halfScreenH = screenHeight >> 1;
		boolean shouldScroll = true;

		switch (direction) {
			case 1:
				shouldScroll = centerY >= halfScreenH;
				break;
			case 2:
				shouldScroll = centerY <= halfScreenH;
				break;
			case 3:
				shouldScroll = centerX >= halfScreenW;
				break;
			case 4:
				shouldScroll = centerX <= halfScreenW;
				break;
		}

		// When the player's centre is on the wrong side of the screen middle, or the map edge is
		// reached, the sprite moves on screen instead of the view.
		if (shouldScroll) {
			final int step = player.stepSize;
			boolean viewScrolled;

			switch (direction) {
				case 1:
					// Same as offsetY2 > screenHeight - mapRows * tileHeight. With a 320px screen
					// and 40 rows of 16px the view stops near -320.
					if (offsetY2 - step > screenHeight - mapRows * tileHeight - step) {
						offsetY2 -= step;
						viewScrolled = true;
					} else {
						viewScrolled = false;
					}
					break;
				case 2:
					if (offsetY2 < 0) {
						offsetY2 += step;
						viewScrolled = true;
					} else {
						viewScrolled = false;
					}
					break;
				case 3:
					if (offsetX - step * 2 > screenWidth - mapCols * tileWidth - step * 2) {
						offsetX -= step * 2;
						viewScrolled = true;
					} else {
						viewScrolled = false;
					}
					break;
				case 4:
					if (offsetX < 0) {
						offsetX += step * 2;
						viewScrolled = true;
					} else {
						viewScrolled = false;
					}
					break;
				default:
					viewScrolled = true;
					break;
			}

			if (viewScrolled) {
				player.nudge(direction);
			} else {
				player.step(direction, 0, 0, screenWidth, screenHeight);
			}
		} else {
			player.step(direction, 0, 0, screenWidth, screenHeight);
		}
	}


	private void centerView(int colOffset, int rowOffset) {
		offsetY2 = 0;
		offsetX = 0;
		player.reset();

		// Replays scroll steps from the origin. With colOffset 10, tileWidth 16 and stepSize 4
		// this is 160px in 8px steps, 20 calls.
		for (int i = 0; i < colOffset * tileWidth; i += 2 * player.stepSize) {
			this.scrollView(3);
		}

		for (int i = 0; i < rowOffset * tileHeight; i += player.stepSize) {
			this.scrollView(1);
		}

	}

	private void clearLevel(boolean keepHero) {
		// Afterwards the player and both collision grids are null, so movement and collision
		// checks must wait for the next level load.
		player = null;

		int i;
		for (i = 0; i < actorCount; ++i) {
			actors[i] = null;
		}

		for (i = 0; i < effectCount; ++i) {
			effects[i] = null;
		}

		actorCount = 0;
		effectCount = 0;
		mapImage = null;
		barImages = null;
		backImage = null;
		overlayImage = null;
		effectImages = null;
		bootImage = null;
		releaseLevelResources();
		if (this.bridgeImage != null) {
			this.bridgeImage = null;
		}

		if (this.bannerImage != null) {
			this.bannerImage = null;
		}

		if (this.bubbleImage != null) {
			this.bubbleImage = null;
		}

		if (this.frameImages2 != null) {
			this.frameImages2 = null;
		}

		this.collisionData = null;
		this.collisionMap = null;
		activeDialog = null;
		this.loadIndex = 0;
	}

	private void showMessage(String text) {
		dialogOpen = true;
		animFrame = 0;
		messageDelay = 80;
		messageText = text;
		// Mode 9 shows messageText; messageDelay is raised to 80 from its default of 50.
		mode = 9;
	}

	private void loadLevelImages() {
		if (charSlots[2].value >= 13) {
			if (bridgeImage == null) {
				bridgeImage = loadImage("/bridge.png");
			}

			if (bannerImage == null) {
				bannerImage = loadImage("/rain.png");
			}

			if (bubbleImage == null) {
				bubbleImage = loadImage("/water.png");
			}
		}

		// These frames and effects are reloaded on every call for this slot value, unlike the
		// three images above, which load only if absent.
		if (charSlots[2].value == 0) {
			frameImages2 = new Image[10];

			for (int i = 0; i < frameImages2.length; ++i) {
				frameImages2[i] = loadImage("/1_" + i + ".png");
			}

			addEffect(101);
			addEffect(102);
		}

		loadingImages = null;
		activeDialog = null;
		dialogOpen = false;
		loadIndex = 0;

		// accessoryType is cleared before the 47 test, so a restore through paused or
		// accessoryType 3 always ends in mode 6.
		if (paused || accessoryType == 3) {
			centerView(lastTileX / tileWidth, lastTileY / tileHeight);
			paused = false;
			accessoryType = 0;
		}

		if (accessoryType == 47) {
			mode = 47;
		} else {
			mode = 6;
			player.frameStep = 0;
			player.frameTick = 0;
			player.setAnimState((byte) 0);
			player.animationDone = true;
		}
	}


	// Graphics helpers drawing a whole image with a fixed transform.
	private static void drawImageRegion(Graphics g, Image image,
										int x, int y, int anchor) {
		// Mirrored left to right.
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
	}

	private static void drawImageRegionFlipped(Graphics g, Image image, int x,
											   int y, int anchor) {
		g
				.drawRegion(image, 0, 0, image.getWidth(),
						image.getHeight(), Sprite.TRANS_ROT180, x, y, anchor);
	}

	// Always drawn at y = 63, anchored top-centre.
	private static void drawHudIcon(Graphics g, Image image, int x,
									int y, int anchor) {
		// The y and anchor arguments are ignored; the 90 degree turn swaps the image's width and
		// height on screen.
		g.drawRegion(image, 0, 0, image.getWidth(),
				image.getHeight(), Sprite.TRANS_ROT90, x, 63,
				Graphics.TOP | Graphics.HCENTER);
	}

	// Grid wipe over a 15x20 block of 16px cells: x == 0 grows the cells, x == 1 shrinks them.
	private void drawTransition(Graphics g, int x) {
		int row = 0;
		g.setColor(0);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		int col;
		for (col = 0; col < 15; ++col) {
			for (row = 0; row < 20; ++row) {
				// The grid spans 15 x 16 = 240 by 20 x 16 = 320 pixels whatever the screen size.
				// Drawing runs before the update, so each frame shows the previous step.
				g.fillRect(this.cellSize + (col << 4), this.gridSize + (row << 4), this.gridOffsetX, this.gridOffsetY);
			}
		}

		// From the defaults, two calls reach size 16 and inset -1, fully covering each cell;
		// shrinking back then takes three calls, 16 to 10, 4 and 0.
		if (x == 0) {
			for (col = 0; col < 6; ++col) {
				if (this.cellSize >= 0) {
					--this.cellSize;
				}

				if (this.gridOffsetX < 16) {
					++this.gridOffsetX;
				}

				if (this.gridSize >= 0) {
					--this.gridSize;
				}

				if (this.gridOffsetY < 16) {
					++this.gridOffsetY;
				}
			}
		} else if (x == 1) {
			for (col = 0; col < 6; ++col) {
				if (this.cellSize < 8) {
					++this.cellSize;
				}

				if (this.gridOffsetX > 0) {
					--this.gridOffsetX;
				}

				if (this.gridSize < 8) {
					++this.gridSize;
				}

				if (this.gridOffsetY > 0) {
					--this.gridOffsetY;
				}
			}
		}

	}
}
