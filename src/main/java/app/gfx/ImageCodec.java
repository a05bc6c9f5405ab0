/*
 * Turns stored image bytes into MIDP images, either decoded as they are or with their pixel
 * colours rewritten. The recolouring versions decode first and copy the pixels out as ARGB ints
 * through pixelsOf. They then rewrite only the low 24 colour bits in place, keeping each pixel's
 * alpha byte, and build a new alpha-aware RGB image of the same size. The single-pair swap wraps
 * its two colours in one-element tables.
 */
package app.gfx;

import javax.microedition.lcdui.Image;

/**
 * Builds images from their stored bytes, plain or recoloured.
 */
public class ImageCodec {

    public static Image decode(byte[] data) {
        return Image.createImage(data, 0, data.length);
    }

    /** Each pixel of colour from[i] becomes to[i]; alpha is kept. */
    public static Image decode(byte[] data, int[] from, int[] to) {
        Image image = decode(data);
        int[] pixels = pixelsOf(image);
        for (int p = 0; p < pixels.length; ++p) {
            for (int i = 0; i < from.length; ++i) {
                // Alpha is masked off on both sides, so the first from entry with the same RGB
                // wins. For example, pixel 0x80FF0000 with from {0xFF0000} and to {0x00FF00}
                // becomes 0x8000FF00. to is indexed by from's positions, so it needs at least as
                // many entries.
                if ((pixels[p] & 0xFFFFFF) == (from[i] & 0xFFFFFF)) {
                    pixels[p] = (pixels[p] & 0xFF000000) | (to[i] & 0xFFFFFF);
                    break;
                }
            }
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    /** Every visible pixel becomes the colour. */
    public static Image decode(byte[] data, int colour) {
        Image image = decode(data);
        int[] pixels = pixelsOf(image);
        for (int p = 0; p < pixels.length; ++p) {
            // Only fully transparent pixels (alpha 0) are left alone; half-transparent ones take
            // the colour and keep their alpha.
            if (pixels[p] >>> 24 != 0) {
                pixels[p] = (pixels[p] & 0xFF000000) | (colour & 0xFFFFFF);
            }
        }
        return Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
    }

    public static Image decode(byte[] data, int from, int to) {
        return decode(data, new int[] { from }, new int[] { to });
    }

    private static int[] pixelsOf(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // The scan length equals the width, so rows are packed back to back in row-major order, as
        // createRGBImage reads them.
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }
}
