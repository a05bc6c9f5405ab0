/*
 * An axis-aligned rectangle stored as a top-left corner plus width and height, used for point and
 * box collision tests. The right and bottom edges are derived as left+width and top+height.
 * overlaps hands the point test to GameScreen.isInRange, while intersects compares edges directly.
 */
package app.game;

public class HitBox {

    protected boolean active;
    protected int left;
    protected int top;
    protected int width;
    protected int height;

    public HitBox(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.active = false;
    }

    /**
     * Moves the box but keeps its width and height. Enemy calls this every tick.
     */
    protected void setPosition(int left, int top) {
        this.left = left;
        this.top = top;
    }

    protected void setBounds(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    protected boolean overlaps(int x, int y) {
        if (GameScreen.isInRange(getLeft(), getRight(), x) && GameScreen.isInRange(getTop(), getBottom(), y)) {
            return true;
        }
        return false;
    }

    protected int getLeft() {
        return left;
    }

    protected int getRight() {
        return left + width;
    }

    protected int getTop() {
        return top;
    }

    protected int getBottom() {
        return top + height;
    }

    public static boolean intersects(HitBox a, HitBox b) {
        // Edges that only touch count as intersecting. For example, a at left 0 with width 10 and
        // b at left 10 give a.getRight() of 10, which is at least b.getLeft() of 10, so the result
        // can be true.
        if (a.getBottom() >= b.getTop()
                && a.getTop() <= b.getBottom()
                && a.getLeft() <= b.getRight()
                && a.getRight() >= b.getLeft()) {
            return true;
        }
        return false;
    }

}
