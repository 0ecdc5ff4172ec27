/*
 * Static sizing helpers: integer percentages, nearest-neighbour image scaling, and word wrapping
 * to a pixel width.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Sizing helpers for images and text.
 */
public final class ImageUtils {

    public static int percent(int value, int percent) {
        // Multiplying before dividing keeps precision, and the result truncates toward zero. For
        // example, percent(240, 15) gives 36.
        return value * percent / 100;
    }

    /**
     * Nearest-neighbour scale that keeps transparency.
     */
    public static Image scale(Image source, int width, int height) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            // Maps each target row to a source row by integer scaling, then converts it to an
            // offset into the flat pixel array. When halving a 64-pixel-high image, target row 5
            // reads source row 10.
            int sourceRow = y * sourceHeight / height * sourceWidth;
            for (int x = 0; x < width; ++x) {
                pixels[y * width + x] = sourcePixels[sourceRow + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Breaks the text at spaces into lines no wider than width; a single longer word keeps a line
     * of its own.
     */
    public static Vector wrap(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            // A word wider than the limit is still taken when the line is empty, because
            // line.length() > 0 fails. Two spaces in a row give an empty word, which joins as an
            // extra space.
            if (font.stringWidth(joined) > width && line.length() > 0) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        return lines;
    }
}
