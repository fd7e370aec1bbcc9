import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Nothing in the code shown uses gameState, so its values are not documented here.
     */
    private static byte gameState;

    private Image mapImage;
    private static Image backImage;
    private static Image overlayImage;  // Imagen que se usa en los calculos a crear backImage

    /**
     * Both tile layers are indexed [column][row]. The absolute value of an entry is the tile id,
     * where 0 means empty and ids start at 1, counting across mapImage row by row.
     */
    private byte collisionMap[][];
    /**
     * This is the upper tile layer. It follows the same id rules and is drawn over collisionMap in
     * the same cell.
     */
    private byte collisionData[][];

    private static Graphics backGraphics;
    private static Graphics bufferGraphics;

    private static String[] names;

    public static int screenWidth;
    public static int screenHeight;

    int mapCols;
    int mapRows;
    private int tileWidth, tileHeight;
    /**
     * offsetX and offsetY2 are pixel offsets. Negating one and shifting right by 4 gives the first
     * visible tile: offsetX = -40 gives column 2, and offsetX = 20 gives column -2, because >>
     * rounds toward negative infinity.
     */
    private int offsetX;
    private int offsetY2;
    private int height;
    /**
     * This is the tile origin that backImage currently holds. The incremental path compares the
     * new origin against it to decide which way to shift.
     */
    private int lastTileX;
    private int lastTileY;
    /**
     * colsOnScreen and height are visible tile counts. One extra column and row are always drawn
     * so that partly visible tiles are covered.
     */
    private int colsOnScreen;

    /**
     * When set, the next redraw rebuilds backImage from scratch and then clears this flag.
     */
    private boolean hasSave2;

    // Repaints both map layers into backImage: fully when hasSave2 is set, otherwise by shifting
    // what is already drawn and filling in the newly exposed column and/or row of tiles.
    private void redraw() {

        // Full rebuild: clear to black, then draw every cell in the visible range from both
        // layers.
        if (hasSave2) {

            backGraphics.setColor(0);
            backGraphics.fillRect(0, 0, backImage.getWidth(), backImage.getHeight());
            // Tile positions come from 16-pixel steps (<< 4 and >> 4), while clips use tileWidth
            // and tileHeight. These only line up when tiles are 16x16.
            int downX = -offsetX >> 4;
            int downY = (-offsetY2 >> 4);

            int numTilesW = downX + colsOnScreen + 1;
            int numTilesH = downY + height + 1;

            // This is the number of tiles in one row of mapImage. For example, a 128-pixel-wide
            // atlas gives 8.
            int numTilesPerLine = mapImage.getWidth() >> 4;

            int finalY;

            for (int row = downY; row < numTilesH; row++) {
                finalY = (row - downY) << 4;
                // Rows and columns outside the map are skipped and stay black from the fill above.
                if (row >= 0 && row < mapRows) {
                    for (int col = downX; col < numTilesW; col++) {
                        if (col >= 0 && col < mapCols) {
                            int tyId = Math.abs(collisionMap[col][row]);
                            int finalX = (col - downX) << 4;
                            // The clip limits drawing to one cell, so drawing the whole atlas at
                            // an offset shows only the chosen tile.
                            backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                            if (tyId != 0) {
                                // Example with 8 tiles per line: id 11 gives tmp 10, which is
                                // atlas column 2 and row 1. The atlas is then drawn at finalX -
                                // 32, finalY - 16.
                                int tmp = tyId - 1;
                                backGraphics.drawImage(mapImage, finalX - ((tmp % numTilesPerLine) << 4), finalY - ((tmp / numTilesPerLine) << 4), 0);
                            }

                            // The second layer is drawn after the first, with no clear in between,
                            // so it appears on top.
                            if ((tyId = Math.abs(collisionData[col][row])) != 0) {
                                int tmp = tyId - 1;
                                backGraphics.drawImage(mapImage, finalX - ((tmp % numTilesPerLine) << 4), finalY - ((tmp / numTilesPerLine) << 4), 0);
                            }

                        } // if 2
                    } // for col
                } // if 1
            } // for row

            // Record the origin so the next call can tell how far the view has moved.
            lastTileX = downX;
            lastTileY = downY;

            // Reset the clip so later drawing is not confined to the last tile cell.
            backGraphics.setClip(0, 0, screenWidth, screenHeight);
            hasSave2 = false;

        } else {
            int downX = -offsetX >> 4;
            int downY = (-offsetY2 >> 4);

            int numTilesW = colsOnScreen + 1;
            int numTilesH = height + 1;
            int bx, by;
            int act;		// tile id actual
            int finalX;
            int finalY;

            // If the tile origin has not changed, backImage is left untouched.
            if (lastTileX != downX || lastTileY != downY) {
                int totalTilesW = numTilesW - 1;
                int totalTilesH = numTilesH - 1;
                int tilesPerLine = mapImage.getWidth() >> 4;

                // Open the clip to the whole image, because an earlier call leaves it on a single
                // tile cell, which would cut the shift copy down to that cell.
                backGraphics.setClip(0, 0, backImage.getWidth(), backImage.getHeight());

                // Diagonal move. Each branch shifts the content by exactly one tile on both axes,
                // then fills in one new column and one new row.
                if (lastTileX != downX && lastTileY != downY) {
                    backGraphics.setColor(0);
                    bufferGraphics.setColor(0);
                    if (lastTileX > downX && lastTileY > downY) {
                        // Rows are copied bottom-up, moving each row down one tile. This way each
                        // row is read before the row above it is written over it. overlayImage
                        // holds the row in between, so reading and writing do not happen in the
                        // same image.
                        for (int y = this.height - 1; y >= 0; y--) {
                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());
                            bufferGraphics.drawImage(backImage, 0, -y * tileHeight, 0);
                            backGraphics.drawImage(overlayImage, tileWidth, (y + 1) * tileHeight, 0);
                        }
                        // The view moved left, so the new column downX goes at x = 0.
                        if (downX >= 0 && downX < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    finalY = (row - downY) << 4;
                                    backGraphics.setClip(0, finalY, tileWidth, tileHeight);
                                    // Clear the cell to black first, so transparent tile pixels do
                                    // not show what the shift left there.
                                    backGraphics.fillRect(0, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        if (downY >= 0 && downY < mapRows) {
                            // This starts at downX + 1 because the column loop above has already
                            // drawn the corner cell.
                            for (int col = downX + 1; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    finalX = (col - downX) << 4;
                                    backGraphics.setClip(finalX, 0, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, 0, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                    } else if (lastTileX < downX && lastTileY > downY) {
                        // The view moved right and up. Content shifts one tile left and one tile
                        // down, again copied bottom-up through overlayImage.
                        for (int y = this.height - 1; y >= 0; y--) {
                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());
                            bufferGraphics.drawImage(backImage, -tileWidth, -y * tileHeight, 0);
                            backGraphics.drawImage(overlayImage, 0, (y + 1) * tileHeight, 0);
                        }

                        if (downX + totalTilesW >= 0 && downX + totalTilesW < mapCols) {
                            // This starts at downY + 1 because the row loop below redraws the
                            // corner cell.
                            for (int row = downY + 1; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    // The new column lands at the right edge: x = colsOnScreen *
                                    // 16.
                                    finalX = (downX + totalTilesW - downX) << 4;
                                    finalY = (row - downY) << 4;
                                    backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                        if (downY >= 0 && downY < mapRows) {
                            for (int col = downX; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    finalX = (col - downX) << 4;
                                    backGraphics.setClip(finalX, 0, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, 0, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                    } else if (lastTileX > downX && lastTileY < downY) {
                        // The view moved left and down. Content shifts right and up with a single
                        // copy of backImage.
                        backGraphics.drawImage(backImage, tileWidth, -tileHeight, 0);

                        if (downX >= 0 && downX < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    finalY = (row - downY) << 4;
                                    backGraphics.setClip(0, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(0, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                        // The new bottom row sits at y = height * 16.
                        if ((downY + totalTilesH) >= 0 && (downY + totalTilesH) < mapRows) {
                            for (int col = downX + 1; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    finalX = (col - downX) << 4;
                                    finalY = ((downY + totalTilesH) - downY) << 4;
                                    backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                    } else if (lastTileX < downX && lastTileY < downY) {
                        // The view moved right and down. Content shifts left and up with a single
                        // copy.
                        backGraphics.drawImage(backImage, -tileWidth, -tileHeight, 0);

                        if (downX + totalTilesW >= 0 && downX + totalTilesW < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    finalX = (downX + totalTilesW - downX) << 4;
                                    finalY = (row - downY) << 4;
                                    backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                        if ((downY + totalTilesH) >= 0 && (downY + totalTilesH) < mapRows) {
                            // This stops before the last column, which the column loop above has
                            // already drawn, corner included.
                            for (int col = downX; col < downX + totalTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    finalX = (col - downX) << 4;
                                    finalY = ((downY + totalTilesH) - downY) << 4;
                                    backGraphics.setClip(finalX, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(finalX, finalY, tileWidth, tileHeight);

                                    if ((act = Math.abs(collisionMap[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, finalX - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }
                    }

                    lastTileX = downX;
                    lastTileY = downY;

                } else {
                    // Only one axis moved, so the other origin coordinate already matches.
                    if (lastTileX < downX) {

                        // Each row is copied one tile to the left through overlayImage. Rows keep
                        // their own y, so no row overwrites another before it is read.
                        for (int y = height; y >= 0; y--) {
                            act = y * tileWidth;
                            bx = -tileWidth;
                            by = -act;

                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                            bufferGraphics.drawImage(backImage, bx, by, 0);
                            backGraphics.drawImage(overlayImage, 0, act, 0);
                        }

                        // The newly exposed column is downX + colsOnScreen, drawn at x =
                        // colsOnScreen * 16.
                        if (downX + totalTilesW >= 0 && downX + totalTilesW < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    act = Math.abs(collisionMap[downX + totalTilesW][row]);
                                    finalY = (row - downY) << 4;

                                    backGraphics.setClip(((downX + totalTilesW) - downX) << 4, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(((downX + totalTilesW) - downX) << 4, finalY, tileWidth, tileHeight);

                                    if (act != 0) {
                                        backGraphics.drawImage(mapImage, (((downX + totalTilesW) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }

                                    if ((act = Math.abs(collisionData[downX + totalTilesW][row])) != 0) {
                                        backGraphics.drawImage(mapImage, (((downX + totalTilesW) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        // Only the X origin changed, so only X is updated.
                        lastTileX = downX;
                    } else if (lastTileX > downX) {

                        // Each row is copied one tile to the right through overlayImage.
                        for (int y = height; y >= 0; y--) {
                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                            bufferGraphics.drawImage(backImage, 0, -(y << 4), 0);
                            backGraphics.drawImage(overlayImage, tileWidth, y << 4, 0);
                        }

                        // The newly exposed column is downX, drawn at x = 0.
                        if (downX >= 0 && downX < mapCols) {
                            for (int row = downY; row < downY + numTilesH; row++) {
                                if (row >= 0 && row < mapRows) {
                                    act = Math.abs(collisionMap[downX][row]);
                                    finalY = (row - downY) << 4;

                                    backGraphics.setClip(0, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(0, finalY, tileWidth, tileHeight);

                                    if (act != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                    if ((act = Math.abs(collisionData[downX][row])) != 0) {
                                        backGraphics.drawImage(mapImage, -(((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        lastTileX = downX;
                    } else if (lastTileY < downY) {

                        // Moving up means copying rows top-down: row y goes to y - 1 before row y
                        // itself is overwritten by row y + 1.
                        for (int y = 1; y <= height; y++) {
                            by = -y * tileHeight;

                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                            bufferGraphics.drawImage(backImage, 0, by, 0);
                            backGraphics.drawImage(overlayImage, 0, (y - 1) * tileHeight, 0);
                        }

                        // The newly exposed row is downY + height, drawn at y = height * 16.
                        if (downY + totalTilesH >= 0 && downY + totalTilesH < mapRows) {
                            for (int col = downX; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    act = Math.abs(collisionMap[col][downY + totalTilesH]);
                                    finalY = ((downY + totalTilesH) - downY) << 4;

                                    backGraphics.setClip(((col) - downX) << 4, finalY, tileWidth, tileHeight);
                                    backGraphics.fillRect(((col) - downX) << 4, finalY, tileWidth, tileHeight);

                                    if (act != 0) {
                                        backGraphics.drawImage(mapImage, (((col) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }

                                    if ((act = Math.abs(collisionData[col][downY + totalTilesH])) != 0) {
                                        backGraphics.drawImage(mapImage, (((col) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), finalY - (((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        // Only the Y origin changed.
                        lastTileY = downY;
                    } else if (lastTileY > downY) {

                        // Moving down means copying rows bottom-up, each to y + 1, so no row is
                        // overwritten before it is read.
                        for (int y = height; y >= 0; y--) {
                            by = -(y << 4);

                            bufferGraphics.fillRect(0, 0, overlayImage.getWidth(), overlayImage.getHeight());

                            bufferGraphics.drawImage(backImage, 0, by, 0);
                            backGraphics.drawImage(overlayImage, 0, (y + 1) << 4, 0);
                        }

                        // The newly exposed row is downY, drawn at y = 0.
                        if (downY >= 0 && downY < mapRows) {
                            for (int col = downX; col < downX + numTilesW; col++) {
                                if (col >= 0 && col < mapCols) {
                                    act = Math.abs(collisionMap[col][downY]);

                                    backGraphics.setClip(((col) - downX) << 4, 0, tileWidth, tileHeight);
                                    backGraphics.fillRect(((col) - downX) << 4, 0, tileWidth, tileHeight);

                                    if (act != 0) {
                                        backGraphics.drawImage(mapImage, (((col) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }

                                    if ((act = Math.abs(collisionData[col][downY])) != 0) {
                                        backGraphics.drawImage(mapImage, (((col) - downX) << 4) - (((act - 1) % tilesPerLine) << 4), -(((act - 1) / tilesPerLine) << 4), 0);
                                    }
                                }
                            }
                        }

                        lastTileY = downY;
                    }
                }

            }
        }
    }
} // class
