package com.sensiblemobiles.template;

/**
 * Colours for MenuBar.setStyle.
 */
public final class Styles {

    /**
     * White.
     */
    public static final int DEFAULT = 0xFFFFFF;
}
