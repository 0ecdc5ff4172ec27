package com.sensiblemobiles.template;

/**
 * Colours for MenuBar.setStyle.
 */
public final class Styles {

    /**
     * 16777215 is 0xFFFFFF, white.
     */
    public static final int DEFAULT = 16777215;
}
