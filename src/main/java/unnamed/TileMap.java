package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The level's tile map. Every column fits across the view's width; the view starts on the bottom
 * of the map and scrolls down as the player climbs.
 */
public final class TileMap {

    public static final int MODE_DEFAULT = 0;
    private int mode;
    private TiledLayer layer;
    private int height;
    private int originX;
    private int originY;
    private int scrollY;
    private boolean scrolling;
    /**
     * A move crosses one tile's width in this many steps.
     */
    private int stepCount = 2;

    /**
     * tileHeight is the cells' height; tiles counts the cell types, of which type 0 draws
     * nothing and each other type draws its own tile from the sheet.
     */
    public TileMap(int width, int height, int cols, int rows, int tileHeight, CollisionListener listener, Image spriteSheet, int tiles) {
        this.height = height;
        int tileWidth = width / cols;
        this.originX = (width - cols * tileWidth) / 2;
        Image sheet = ImageUtils.scale(spriteSheet, (tiles - 1) * tileWidth, tileHeight);
        this.layer = new TiledLayer(cols, rows, sheet, tileWidth, tileHeight);
        this.reset();
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Empties the map and brings the view back to its bottom.
     */
    public final void reset() {
        this.layer.fillCells(0, 0, this.layer.getColumns(), this.layer.getRows(), 0);
        this.originY = this.height - this.layer.getHeight();
        this.scrollY = 0;
        this.layer.setPosition(this.originX, this.originY);
    }

    public final void setCell(int col, int row, int value) {
        this.layer.setCell(col, row, value);
    }

    public final void loadMatrix(int[][] matrix) {
        for (int row = 0; row < this.layer.getRows(); ++row) {
            for (int col = 0; col < this.layer.getColumns(); ++col) {
                this.layer.setCell(col, row, matrix[row][col]);
            }
        }
    }

    public final int getOriginX() {
        return this.originX;
    }

    public final int getOriginY() {
        return this.originY;
    }

    public final int getTileWidth() {
        return this.layer.getCellWidth();
    }

    public final int getTileHeight() {
        return this.layer.getCellHeight();
    }

    public final int getStepCount() {
        return this.stepCount;
    }

    public final TiledLayer getLayer() {
        return this.layer;
    }

    public final void paint(Graphics g) {
        this.layer.paint(g);
    }

    public final void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public final boolean isScrolling() {
        return this.scrolling;
    }

    /**
     * Moves the map down by dy while a scroll runs, so it keeps pace with the sprites that the
     * game screen moves.
     */
    public final void scroll(int dy) {
        if (this.scrolling) {
            this.originY += dy;
            this.scrollY += dy;
            this.layer.setPosition(this.originX, this.originY);
        }
    }

    public final int getScrollY() {
        return this.scrollY;
    }
}
