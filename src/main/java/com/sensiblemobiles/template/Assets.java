package com.sensiblemobiles.template;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Images shared by several screens.
 */
public final class Assets {

    /**
     * The backdrop the game screen draws centred under its popups.
     */
    public static Image popupImage;

    static {
        try {
            popupImage = Image.createImage("/res/menu/popup.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
