/*
 * Stand-in for the smapps ad SDK's overlay, which is not rebuilt here (see README). It serves no
 * ads: it draws two plain bars and a plain full-screen panel that a key or a tap closes.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class Overlay {

    public static final int EVENT_CLOSED = 1;
    private int width;
    private int height;
    private OverlayListener listener;
    private boolean topSelected;
    private boolean bottomSelected;
    private boolean fullScreen;
    private boolean showing;

    private Overlay(int width, int height, OverlayListener listener) {
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public static Overlay create(MIDlet midlet, int width, int height, Canvas canvas, OverlayListener listener, boolean rfwp) {
        return new Overlay(width, height, listener);
    }

    public final int getTopHeight() {
        return this.height / 8;
    }

    public final int getBottomHeight() {
        return this.height / 8;
    }

    public final void paint(Graphics g, int x, int y) {
        this.paintBar(g, x, y, this.getTopHeight(), this.topSelected);
        this.paintBar(g, x, y + this.height - this.getBottomHeight(), this.getBottomHeight(), this.bottomSelected);
    }

    private void paintBar(Graphics g, int x, int y, int barHeight, boolean selected) {
        g.setColor(0x808080);
        g.fillRect(x, y, this.width, barHeight);
        g.setColor(selected ? 0xFFFF00 : 0xFFFFFF);
        g.drawRect(x, y, this.width - 1, barHeight - 1);
        g.drawString("Ad", x + this.width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
    }

    public final void setSelection(boolean top, boolean bottom) {
        this.topSelected = top;
        this.bottomSelected = bottom;
    }

    /**
     * Turning full-screen mode on opens the panel; it stays closed once closed until the mode is
     * turned off and on again.
     */
    public final void setFullScreen(boolean fullScreen) {
        if (fullScreen != this.fullScreen) {
            this.fullScreen = fullScreen;
            this.showing = fullScreen;
        }
    }

    /**
     * Returns false once the panel is closed.
     */
    public final boolean paintFullScreen(Graphics g) {
        if (this.showing) {
            g.setColor(0x404040);
            g.fillRect(0, 0, this.width, this.height);
            g.setColor(0xFFFFFF);
            g.drawString("Ad - press a key", this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.TOP);
        }
        return this.showing;
    }

    public final void keyPressed(int keyCode) {
        this.close();
    }

    public final void pointerPressed(int x, int y) {
        this.close();
    }

    private void close() {
        if (this.showing) {
            this.showing = false;
            this.listener.onOverlayEvent(EVENT_CLOSED);
        }
    }
}
