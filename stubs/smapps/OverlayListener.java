/*
 * Stand-in for the smapps ad SDK's listener interface, which is not rebuilt here (see README).
 */
package smapps;

public interface OverlayListener {

    void onOverlayEvent(int event);
}
