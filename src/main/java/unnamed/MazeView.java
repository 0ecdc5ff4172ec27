package unnamed;

import com.sensiblemobiles.template.LevelLoader;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The level screen: a list of the levels, of which those up to the highest reached can start.
 */
public final class MazeView {

    /**
     * The highest level reached, from 0; static, so it outlives each new level screen.
     */
    private static int levelNumber;
    /**
     * The level chosen, from 0.
     */
    public int phase;
    private int width;
    private int height;
    private int rows;
    private int cols;
    private int levelCount;
    private int listTop;
    private int listHeight;
    private int entryHeight;
    private int offset;
    private int lastY;

    public MazeView(int width, int height, int rows, int cols, int levelCount) {
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.cols = cols;
        this.levelCount = levelCount;
        // The list keeps clear of the ad bars at the top and the bottom of the screen.
        this.listTop = height / 6;
        this.listHeight = height * 2 / 3;
        this.entryHeight = Font.getDefaultFont().getHeight() + 10;
    }

    public final void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public static void setLevelNumber(int number) {
        levelNumber = number;
    }

    /**
     * Draws in the colour the caller set; the chosen level is filled, a level not yet reached is
     * marked locked.
     */
    public final void paint(Graphics g) {
        int color = g.getColor();
        g.setClip(0, this.listTop, this.width, this.listHeight);
        for (int i = 0; i < this.levelCount; ++i) {
            int y = this.listTop + this.offset + i * this.entryHeight;
            String name = "Level " + (i + 1) + (i > levelNumber ? " (locked)" : "");
            if (i == this.phase) {
                g.setColor(color);
                g.fillRect(this.width / 6, y, this.width * 2 / 3, this.entryHeight - 4);
                g.setColor(~color & 0xFFFFFF);
            } else {
                g.setColor(color);
                g.drawRect(this.width / 6, y, this.width * 2 / 3, this.entryHeight - 4);
            }
            g.drawString(name, this.width / 2, y + 3, Graphics.HCENTER | Graphics.TOP);
        }
        g.setClip(0, 0, this.width, this.height);
    }

    /**
     * Up and Down move the choice, Fire starts it.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -1 && this.phase > 0) {
            --this.phase;
        } else if (keyCode == -2 && this.phase < this.levelCount - 1) {
            ++this.phase;
        } else if (keyCode == -5) {
            this.start(this.phase);
        }
        // Keeps the choice in view.
        int y = this.phase * this.entryHeight + this.offset;
        if (y < 0) {
            this.offset -= y;
        } else if (y + this.entryHeight > this.listHeight) {
            this.offset -= y + this.entryHeight - this.listHeight;
        }
    }

    /**
     * A tap on a level starts it; the press also begins a drag.
     */
    public final void pointerPressed(int x, int y) {
        this.lastY = y;
        int index = (y - this.listTop - this.offset) / this.entryHeight;
        if (y >= this.listTop && y < this.listTop + this.listHeight && x > this.width / 6 && x < this.width * 5 / 6 && index < this.levelCount) {
            this.phase = index;
            this.start(index);
        }
    }

    public final void pointerDragged(int y) {
        int lowest = Math.min(0, this.listHeight - this.levelCount * this.entryHeight);
        this.offset = Math.max(lowest, Math.min(0, this.offset + y - this.lastY));
        this.lastY = y;
    }

    /**
     * A level above the highest reached does not start.
     */
    private void start(int index) {
        if (index > levelNumber) {
            return;
        }
        int[][] matrix = new LevelLoader().load("/res/level/level_" + (index + 1) + ".txt", this.cols, this.rows);
        LevelCanvas.instance.loadLevel(matrix);
        LevelCanvas.instance.clearSpecialCells(matrix);
        LevelCanvas.gameState = 1;
    }
}
