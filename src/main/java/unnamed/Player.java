package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * The rooster. It bounces by itself: it falls, lands on a brick, reports it and springs up again,
 * while Left and Right steer it.
 */
public final class Player {

    /**
     * Pixels a step that gravity adds to the fall.
     */
    private static final int GRAVITY = 2;
    /**
     * 1 moving right, 2 left, 0 still.
     */
    public int direction;
    /**
     * Set when the player lands on bricks; the listener clears it once it has broken them.
     */
    public boolean landed;
    private int x;
    private int y;
    private int row;
    private int col;
    private int cellType;
    private int velocityY;
    private int speed;
    private int cols;
    private int rows;
    private int spanX;
    private int spanY;
    private int tileHeight;
    private int stepCount = 1;
    private int steps;
    private int screenWidth;
    private boolean moving;
    private boolean scrolling;
    private CollisionListener listener;
    private TiledLayer layer;
    private Sprite sprite;

    public Player(int x, int y, int row, int col, CollisionListener listener, int screenWidth, int screenHeight) {
        this.x = x;
        this.y = y;
        this.row = row;
        this.col = col;
        this.listener = listener;
        this.screenWidth = screenWidth;
    }

    public final void setTileLayer(TiledLayer layer) {
        this.layer = layer;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setCols(int cols) {
        this.cols = cols;
    }

    public final void setRows(int rows) {
        this.rows = rows;
    }

    public final void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public final void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public final int getSpanX() {
        return this.spanX;
    }

    public final int getSpanY() {
        return this.spanY;
    }

    public final void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    /**
     * The animation shows the next frame every stepCount paints.
     */
    public final void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public final void setSprite(Image image, int frames, int rows) {
        this.sprite = new Sprite(image, image.getWidth() / frames, image.getHeight() / rows);
    }

    public final Sprite getSprite() {
        return this.sprite;
    }

    public final void setMoving(boolean moving) {
        this.moving = moving;
    }

    /**
     * Left and Right, or '4' and '6', steer it until the key is released; facing left mirrors
     * the strip.
     */
    public final void handleKey(int keyCode) {
        if (keyCode == -3 || keyCode == Canvas.KEY_NUM4) {
            this.direction = 2;
            this.sprite.setTransform(Sprite.TRANS_MIRROR);
        } else if (keyCode == -4 || keyCode == Canvas.KEY_NUM6) {
            this.direction = 1;
            this.sprite.setTransform(Sprite.TRANS_NONE);
        } else {
            return;
        }
        this.moving = true;
    }

    public final int getCellType() {
        return this.cellType;
    }

    public final int getRow() {
        return this.row;
    }

    public final int getCol() {
        return this.col;
    }

    public final TileMap getTileMap() {
        return LevelCanvas.tileMap;
    }

    /**
     * The map has begun to scroll: no more bricks are reported on the way up until it ends.
     */
    public final void beginScroll() {
        this.scrolling = true;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * While the map scrolls, it moves down with the player.
     */
    public final void setPosition(int x, int y) {
        this.getTileMap().scroll(y - this.y);
        this.x = x;
        this.y = y;
    }

    public final int getSpriteHeight() {
        return this.sprite.getHeight();
    }

    /**
     * Moves, reports bricks, animates and draws the player: one step of the game.
     */
    public final void paint(Graphics g) {
        int height = this.sprite.getHeight();
        this.scrolling = this.scrolling && this.getTileMap().isScrolling();
        if (this.moving) {
            this.x += this.direction == 1 ? this.speed : -this.speed;
            this.x = Math.max(0, Math.min(this.x, this.screenWidth - this.sprite.getWidth()));
        }
        // At most one cell a step, so no brick is skipped.
        this.velocityY = Math.min(this.velocityY + GRAVITY, this.tileHeight);
        int oldY = this.y;
        this.y += this.velocityY;
        Vector hits = new Vector();
        if (this.velocityY > 0) {
            int feetRow = this.rowAt(this.y + height - 1);
            if (feetRow != this.rowAt(oldY + height - 1) && this.addBricks(feetRow, hits)) {
                this.y = this.getTileMap().getOriginY() + feetRow * this.tileHeight - height;
                this.velocityY = -this.tileHeight - GRAVITY;
                this.landed = true;
            }
        } else if (!this.scrolling && this.rowAt(this.y) != this.rowAt(oldY)) {
            this.addBricks(this.rowAt(this.y), hits);
        }
        if (!hits.isEmpty()) {
            this.listener.handleCellHits(hits);
        }
        this.row = this.rowAt(this.y);
        this.col = this.colAt(this.x);
        this.cellType = this.cellAt(this.col, this.row);
        if (++this.steps % this.stepCount == 0) {
            this.sprite.nextFrame();
        }
        this.sprite.setPosition(this.x, this.y);
        this.sprite.paint(g);
    }

    /**
     * Adds a hit for each brick in the row under the player's span; true if there was one.
     */
    private boolean addBricks(int row, Vector hits) {
        int last = this.colAt(this.x + this.spanX * this.layer.getCellWidth() - 1);
        for (int c = this.colAt(this.x); c <= last; ++c) {
            if (this.cellAt(c, row) == 1) {
                hits.addElement(new CellHit(1, c, row));
            }
        }
        return !hits.isEmpty();
    }

    private int rowAt(int py) {
        int dy = py - this.getTileMap().getOriginY();
        return dy < 0 ? -1 : dy / this.tileHeight;
    }

    private int colAt(int px) {
        int dx = px - this.getTileMap().getOriginX();
        return dx < 0 ? -1 : dx / this.layer.getCellWidth();
    }

    /**
     * Outside the map every cell is empty.
     */
    private int cellAt(int col, int row) {
        return col < 0 || row < 0 || col >= this.cols || row >= this.rows ? 0 : this.layer.getCell(col, row);
    }
}
