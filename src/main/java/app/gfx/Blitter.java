package app.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.engine.GameCanvas;

/**
 * Draws parts of images on the canvas's current graphics.
 */
public class Blitter {

    public static void drawRegion(Image img, int x, int y, int sx, int sy, int w, int h, int anchor) {
        GameCanvas.graphics.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, anchor);
    }

    public static void drawRegionFlipped(Image img, int x, int y, int sx, int sy, int w, int h, int transform) {
        GameCanvas.graphics.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a part at (px, py) inside the box at (boxX, boxY). With mirror 2 (TRANS_MIRROR) the
     * whole box is mirrored: the part lands at the mirrored place inside the box's width.
     */
    public static void blit(Image img, int px, int py, int boxX, int boxY, int boxW, int boxH, int partTransform, int mirror) {
        int transform = partTransform;
        int x = boxX + px;
        if (mirror == Sprite.TRANS_MIRROR) {
            int w = (partTransform & 4) != 0 ? img.getHeight() : img.getWidth();
            x = boxX + boxW - px - w;
            transform = MIRRORED[partTransform & 7];
        }
        GameCanvas.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, boxY + py, Graphics.TOP | Graphics.LEFT);
    }

    /** Each transform followed by a horizontal mirror. */
    private static final int[] MIRRORED = { Sprite.TRANS_MIRROR, Sprite.TRANS_NONE, Sprite.TRANS_ROT180,
            Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR_ROT270, Sprite.TRANS_ROT90,
            Sprite.TRANS_MIRROR_ROT90 };
}
