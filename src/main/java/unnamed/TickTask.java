package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/**
 * One game tick: advances the listener, then repaints it, since the canvas moves its sprites in
 * paint.
 */
public final class TickTask extends TimerTask {

    private TickListener listener;

    public TickTask(TickListener listener) {
        this.listener = listener;
    }

    public final void run() {
        this.listener.tick();
        ((Canvas) this.listener).repaint();
    }
}
