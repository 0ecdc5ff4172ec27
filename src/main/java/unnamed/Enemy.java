/*
 * Moves an enemy sprite sideways each time it is painted, bouncing between the left edge and the
 * screen width, and may advance its animation frame. The owner sets it up through the setters. It
 * must call setSprite and setScreenSize before paint, because paint reads the sprite's width and
 * the screen width. Until setActive(true) is called, paint draws nothing. Position lives in x and
 * y and is copied to the sprite on every paint and on every new strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * An enemy that walks along its row and turns at the screen's edges.
 */
public class Enemy {

    public Image image;
    /**
     * 1 walking right, 2 left; enemies start left, as their first strip faces.
     */
    protected int direction = 2;
    private int x;
    private int y;
    private int step = 1;
    private int steps;
    private int speed;
    private int spanX;
    private int spanY;
    private int cols;
    private int rows;
    private int screenWidth;
    private TiledLayer layer;
    private boolean active;
    private boolean animating;
    private Sprite sprite;

    public Enemy(int x, int y, int row, int col) {
        this.x = x;
        this.y = y;
    }

    /**
     * The animation shows the next frame every step paints.
     */
    public final void setStep(int step) {
        this.step = step;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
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

    public final void setTileLayer(TiledLayer layer) {
        this.layer = layer;
    }

    public final TiledLayer getTileLayer() {
        return this.layer;
    }

    public final void setCols(int cols) {
        this.cols = cols;
    }

    public final void setRows(int rows) {
        this.rows = rows;
    }

    public final void setScreenSize(int width, int height) {
        this.screenWidth = width;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * Cuts the strip into frames; a new strip goes on from the frame the old one showed.
     */
    public final void setSprite(Image image, int frames, int rows) {
        // Taking the old frame modulo frames keeps the carried frame valid for the new strip. For
        // example, frame 5 carried into a 4-frame strip becomes frame 1.
        int frame = this.sprite == null ? 0 : this.sprite.getFrame() % frames;
        // Frames split the image evenly: a 96 by 32 strip with 3 frames and 1 row gives 32 by 32
        // frames.
        this.sprite = new Sprite(image, image.getWidth() / frames, image.getHeight() / rows);
        this.sprite.setFrame(frame);
        this.sprite.setPosition(this.x, this.y);
    }

    public final Sprite getSprite() {
        return this.sprite;
    }

    public final int getDirection() {
        return this.direction;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void paint(Graphics g) {
        if (!this.active) {
            return;
        }
        // speed is pixels per paint. Direction 1 adds it and any other value subtracts it.
        this.x += this.direction == 1 ? this.speed : -this.speed;
        // The position is clamped onto the edge before the turn, so the sprite stays fully on
        // screen. With screenWidth 240 and a 30-pixel sprite, the right stop is x = 210.
        if (this.x <= 0) {
            this.x = 0;
            this.direction = 1;
        } else if (this.x + this.sprite.getWidth() >= this.screenWidth) {
            this.x = this.screenWidth - this.sprite.getWidth();
            this.direction = 2;
        }
        // steps counts only animating paints. With step 3, the frame advances on the 3rd, 6th and
        // 9th such call.
        if (this.animating && ++this.steps % this.step == 0) {
            this.sprite.nextFrame();
        }
        this.sprite.setPosition(this.x, this.y);
        this.sprite.paint(g);
    }
}
