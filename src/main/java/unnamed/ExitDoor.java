/*
 * Holds the exit door's position and its image, which is loaded from a resource when the door is
 * built. If loading fails, the error is printed and image stays null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The exit door, drawn at the level-end cell.
 */
public final class ExitDoor {

    public int x;
    public int y;
    public Image image;

    public ExitDoor(int x, int y) {
        this.x = x;
        this.y = y;
        try {
            this.image = Image.createImage("/res/game/door.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
