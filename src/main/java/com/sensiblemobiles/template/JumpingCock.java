package com.sensiblemobiles.template;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the program's start. It shows the main canvas, which leads to the game screen.
 */
public class JumpingCock extends MIDlet {

    public static JumpingCock midlet;
    /**
     * Handed to the ad overlay when the game screen creates it.
     */
    public static boolean isRFWP;
    private MainCanvas mainCanvas;

    public JumpingCock() {
        midlet = this;
    }

    protected void startApp() {
        if (this.mainCanvas == null) {
            this.mainCanvas = new MainCanvas(this);
        }
        this.callMainCanvas();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public final void callMainCanvas() {
        Display.getDisplay(this).setCurrent(this.mainCanvas);
    }
}
