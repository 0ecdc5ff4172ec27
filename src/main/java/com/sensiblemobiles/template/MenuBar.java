package com.sensiblemobiles.template;

import javax.microedition.lcdui.Graphics;

/**
 * The panel on the title screen: an outline in its style's colour.
 */
public final class MenuBar {

    private int x;
    private int y;
    private int width;
    private int height;
    private int color;

    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setStyle(int color) {
        this.color = color;
    }

    /**
     * Leaves the clip on the panel's own area; the caller resets it.
     */
    public final void paint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(this.color);
        g.drawRect(this.x, this.y, this.width - 1, this.height - 1);
    }
}
