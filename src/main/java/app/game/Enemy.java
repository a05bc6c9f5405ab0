/*
 * Holds one enemy's state and moves and draws it each tick. The constructor uses the type code to
 * choose a hit box size and a sprite frame. reset places the enemy. Each step call clears the
 * extra overlay, moves the enemy by its type rules, and then recomputes its screen position and
 * hit box from the GameScreen camera offsets. paint and paintExtra draw from those screen
 * coordinates, so they show the position from the most recent step or updatePosition call.
 */
package app.game;

import app.engine.GameCanvas;
import app.engine.TrigTable;

public class Enemy {

    protected int screenX;
    protected int screenY;
    protected int cellX;
    protected int cellY;
    protected int type;
    protected int frameIndex;
    protected int animFrame;
    /**
     * Counts calls to step(). Several types use it to delay movement or to cycle animation frames.
     */
    protected int step;
    protected boolean facingRight;
    protected SpriteFrame sprite;
    protected HitBox hitBox;
    /**
     * Previous cell position. The canMove probes walk from here toward cellX/cellY.
     */
    protected int prevX = 0;
    protected int prevY = 0;
    protected int angle;
    /**
     * Sprite frame of an optional overlay. Zero means no overlay is drawn.
     */
    protected int extraFrame = 0;
    protected int extraX = 0;
    protected int extraY = 0;
    protected boolean alive = true;

    public Enemy(int type) {
        this.type = type;
        this.step = 0;
        initHitBox();
    }

    /**
     * The box offsets here match those in updatePosition. Types 6, 11 and 14 get no hit box, so
     * hitBox stays null for them.
     */
    protected void initHitBox() {
        // Set hitbox dimensions based on enemy type
        switch (type) {
            case 1: hitBox = new HitBox(cellX - 10, cellY - 20, 20, 20); break;
            case 2: hitBox = new HitBox(cellX - 5, cellY - 12, 10, 24); break;
            case 3: hitBox = new HitBox(cellX - 7, cellY - 20, 15, 15); break;
            case 4: hitBox = new HitBox(cellX - 10, cellY - 20, 20, 20); break;
            case 5: hitBox = new HitBox(cellX - 10, cellY - 20, 20, 20); break;
            case 7: hitBox = new HitBox(cellX - 7, cellY - 20, 15, 15); break;
            case 8: hitBox = new HitBox(cellX - 7, cellY - 20, 15, 15); break;
            case 9: hitBox = new HitBox(cellX - 10, cellY - 20, 20, 20); break;
            case 10: hitBox = new HitBox(cellX - 5, cellY - 12, 10, 24); break;
            case 12: hitBox = new HitBox(cellX - 5, cellY - 12, 10, 24); break;
            case 13: hitBox = new HitBox(cellX - 6, cellY - 12, 13, 20); break;
            case 15: hitBox = new HitBox(cellX - 7, cellY - 20, 15, 15); break;
        }
        // Set sprite frame based on enemy type
        switch (type) {
            case 1: frameIndex = 158; break;
            case 2: frameIndex = 193; break;
            case 3: frameIndex = 46; break;
            case 4: frameIndex = 33; break;
            case 5: frameIndex = 35; break;
            case 6: frameIndex = 240; break;
            case 7: frameIndex = 42; break;
            case 8: frameIndex = 42; break;
            case 9: frameIndex = 34; break;
            case 10: frameIndex = 45; break;
            case 12: frameIndex = 43; break;
            case 13: frameIndex = 24; break;
            case 15: frameIndex = 42; break;
        }
        // If loading the frame fails, the exception is swallowed and sprite keeps its previous
        // value.
        try {
            sprite = new SpriteFrame(true, frameIndex);
        } catch (Exception e) {}
    }

    protected boolean canMoveLeft() {
        // Number of probe steps, taken as the larger of the x and y distances moved. For example,
        // prev (0,5) to cell (3,2) gives 3.
        int steps = Math.abs(this.cellX - prevX) > Math.abs(this.cellY - prevY) ? Math.abs(this.cellX - prevX) : Math.abs(this.cellY - prevY);
        if (this.cellX > prevX) {
            // Probes run one cell per iteration, clamped so they do not pass the target. For the
            // example above, (1,4), (2,3), (3,2) and (3,2) are tested. Tile codes 1 to 3 end the
            // walk with true. If cellX equals prevX, neither loop runs and the result is false.
            for (int i = 0, x = prevX, y = prevY; i <= steps; i++) {
                x++;
                y--;
                if (x > this.cellX) x = this.cellX;
                // If cellY is below prevY, the clamp fires on the first probe, so every probe
                // stays on row cellY.
                if (y < this.cellY) y = this.cellY;
                switch (GameScreen.tileAt(x, y)) {
                    case 1:
                    case 2:
                    case 3: return true;
                }
            }
        }
        if (this.cellX < prevX) {
            for (int i = 0, x = prevX, y = prevY; i <= steps; i++) {
                x--;
                y--;
                if (x < this.cellX) x = this.cellX;
                if (y < this.cellY) y = this.cellY;
                switch (GameScreen.tileAt(x, y)) {
                    case 1:
                    case 2:
                    case 3: return true;
                }
            }
        }
        return false;
    }

    protected boolean canMoveRight() {
        // Same walk as canMoveLeft, except y now rises toward cellY instead of falling.
        int steps = Math.abs(this.cellX - prevX) > Math.abs(this.cellY - prevY) ? Math.abs(this.cellX - prevX) : Math.abs(this.cellY - prevY);
        if (this.cellX > prevX) {
            for (int i = 0, x = prevX, y = prevY; i <= steps; i++) {
                x++;
                y++;
                if (x > this.cellX) x = this.cellX;
                // The clamp stops y at cellY. When cellY is at or above prevY, the probes stay on
                // row cellY.
                if (y > this.cellY) y = this.cellY;
                switch (GameScreen.tileAt(x, y)) {
                    case 1:
                    case 2:
                    case 3: return true;
                }
            }
        }
        if (this.cellX < prevX) {
            for (int i = 0, x = prevX, y = prevY; i <= steps; i++) {
                x--;
                y++;
                if (x < this.cellX) x = this.cellX;
                if (y > this.cellY) y = this.cellY;
                switch (GameScreen.tileAt(x, y)) {
                    case 1:
                    case 2:
                    case 3: return true;
                }
            }
        }
        return false;
    }

    protected void reset(boolean facing, int cx, int cy) {
        this.facingRight = facing;
        this.cellX = cx;
        this.cellY = cy;
        // Only types 1 to 4 set animFrame here. Other types keep whatever value they already had.
        switch (type) {
            case 1: animFrame = 21; break;
            case 2: animFrame = 21; break;
            case 3: animFrame = -1; break;
            case 4: animFrame = -1; break;
        }
    }

    protected void updatePosition() {
        // Converts cell coordinates to screen coordinates using the camera origin and the two
        // GameScreen offsets. Screen x adds verticalOffset, and screen y subtracts offsetY.
        screenX = cellX + GameScreen.camera.left + GameScreen.verticalOffset;
        screenY = cellY + GameScreen.camera.top - GameScreen.offsetY;
        if (hitBox != null) {
            switch (type) {
                case 3: case 7: case 8: case 15:
                    hitBox.setPosition(cellX - 7, cellY - 20);
                    break;
                case 2: case 10: case 12:
                    hitBox.setPosition(cellX - 5, cellY - 12);
                    break;
                case 13:
                    hitBox.setPosition(cellX - 6, cellY - 12);
                    break;
                // Covers types 1, 4, 5 and 9, and any other type that has a hit box.
                default:
                    hitBox.setPosition(cellX - 10, cellY - 20);
                    break;
            }
        }
    }

    protected void resetExtra() {
        // initialize extra display features for this step
        extraFrame = 0;
        extraX = 0;
        extraY = 0;
        switch (type) {
            // Runs before this tick's movement, so the type 2 overlay captures the screen position
            // from the previous step.
            case 2: if (step == 2) { extraFrame = 194; extraX = screenX; extraY = screenY; } break;
        }
    }

    protected void step() {
        // update position (all types move in a straight line or do not move at all...)
        // reset extra frame
        resetExtra();
        switch (type) {
            case 1:
                // Types 1 and 2 stay still on step 0, then move 24 units per step in the direction
                // they face.
                if (this.step > 0) this.cellX += this.facingRight ? 24 : -24;
                break;
            case 2:
                switch (this.step) {
                    case 1: animFrame = 22; break;
                    default: animFrame = 21; break;
                }
                if (this.step > 0) this.cellX += this.facingRight ? 24 : -24;
                break;
            case 7:
            case 8:
                // Cycles animFrame through 21, 22, 23, 24, one frame per step.
                animFrame = 21 + (this.step % 4);
                break;
            case 10:
                cellY -= 10;
                break;
            case 12:
                // Each frame lasts two steps. Steps 0 to 5 give 21, 21, 22, 22, 23, 23.
                animFrame = 21 + ((this.step / 2) % 3);
                cellY -= 6;
                break;
            case 15:
                animFrame = 21 + (this.step % 4);
                // Moves along angle using TrigTable values scaled by 8. There is no movement on
                // steps 0 and 1, or when angle is 0 or negative.
                if (angle > 0 && this.step > 1) {
                    cellX += TrigTable.cosScaled(angle, 8);
                    cellY += TrigTable.sinScaled(angle, 8);
                }
                break;
        }
        // Must follow the movement above so that paint draws the updated position.
        updatePosition();
        // Incremented last, so the switch above sees step as 0 on the first call.
        this.step++;
    }

    protected void paint() {
        // paint sprite
        GameCanvas.graphics.setClip(0, 0, 176, 190);
        IdTable.slotSprites[IdTable.allocSlot(frameIndex)].paintAll(facingRight, screenX, screenY);
        // Draws the animFrame layer on top of the full sprite drawn by the previous line.
        IdTable.slotSprites[IdTable.allocSlot(frameIndex)].paintLayer(facingRight, screenX, screenY, animFrame);
        GameCanvas.graphics.setClip(0, 0, 176, 220);
    }

    protected void paintExtra() {
        switch (type) {
            // Type 12 draws no base sprite here, but its overlay, if set, is still drawn below.
            case 12:
                break;
            default:
                IdTable.slotSprites[IdTable.allocSlot(frameIndex)].paintAll(facingRight, screenX, screenY);
                IdTable.slotSprites[IdTable.allocSlot(frameIndex)].paintLayer(facingRight, screenX, screenY, animFrame);
                break;
        }
        if (this.extraFrame > 0) IdTable.slotSprites[IdTable.allocSlot(extraFrame)].paintAll(facingRight, extraX, extraY);
    }

}
