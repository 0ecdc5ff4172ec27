/*
 * Draws a two-entry menu centred on the screen and acts on the chosen entry by key or by tap. Both
 * handlers share one selection index and one layout function, entryTop, so painting and hit
 * testing agree on where each entry lies. pick then either shows the single game screen or ends
 * the MIDlet.
 */
package com.sensiblemobiles.template;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.LevelCanvas;

/**
 * Main menu: Play shows the game screen, Exit ends the MIDlet.
 */
public final class MainCanvas extends Canvas {

    private String[] entries = new String[]{"Play", "Exit"};
    private int selection;
    private JumpingCock midlet;

    public MainCanvas(JumpingCock midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Each entry's band is the default font's height plus 10 pixels. pointerPressed recomputes
        // it the same way, so taps match what was drawn.
        int lineHeight = Font.getDefaultFont().getHeight() + 10;
        for (int i = 0; i < this.entries.length; ++i) {
            // The chosen entry is drawn in yellow, the others in white.
            g.setColor(i == this.selection ? 0xFFFF00 : 0xFFFFFF);
            g.drawString(this.entries[i], this.getWidth() / 2, this.entryTop(i, lineHeight), Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * The first entry's top sits one band above the vertical centre, so the two entries straddle
     * it. On a 320-pixel screen with a 25-pixel band, the tops are 135 and 160.
     */
    private int entryTop(int index, int lineHeight) {
        return this.getHeight() / 2 - lineHeight + index * lineHeight;
    }

    protected final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == Canvas.UP || action == Canvas.DOWN) {
            // With two entries, 1 - selection flips between 0 and 1, so Up and Down both simply
            // toggle the choice.
            this.selection = 1 - this.selection;
        } else if (action == Canvas.FIRE) {
            this.pick();
        }
        this.repaint();
    }

    protected final void pointerPressed(int x, int y) {
        int lineHeight = Font.getDefaultFont().getHeight() + 10;
        for (int i = 0; i < this.entries.length; ++i) {
            // A tap inside an entry's band both selects and activates it. A tap outside every band
            // does nothing.
            if (y >= this.entryTop(i, lineHeight) && y < this.entryTop(i, lineHeight) + lineHeight) {
                this.selection = i;
                this.pick();
            }
        }
    }

    private void pick() {
        if (this.selection == 0) {
            // One game screen for the whole run: its constructor starts the game timer.
            if (LevelCanvas.instance == null) {
                new LevelCanvas(this.midlet);
            }
            Display.getDisplay(this.midlet).setCurrent(LevelCanvas.instance);
        } else {
            this.midlet.notifyDestroyed();
        }
    }
}
