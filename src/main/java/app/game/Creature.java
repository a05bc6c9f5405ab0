/*
 * Models one on-screen creature whose behaviour is chosen by an integer type and variant, driven
 * by a numeric state and a tick counter for that state. The constructor picks the starting facing,
 * state, hitbox and hit count from type and variant. On each step, update or tick first calls
 * updateTriggers to make timed state changes and then updateFrame to choose the sprite id and
 * advance stateTimer. After that they move the creature or refresh its screen position, and
 * updateOffsets rebuilds the layer indices, overlays and draw offsets. draw and drawSimple read
 * those fields to paint through IdTable's sprite slots, then paint overlays and any Enemy effect
 * spawned along the way. GameScreen.checkKey0() and checkKey1() each freeze a different part of
 * this cycle.
 */
package app.game;

public class Creature {
    /**
     * World position; the hitboxes for types 1 to 9 and 18 are placed from it, and updateMovement
     * and updateOffsets change it directly.
     */
    protected int posX;
    protected int posY;
    protected int type;
    /**
     * Screen position, recomputed by updateScreenPos as posX/posY plus the camera offsets. The
     * draw methods, the type 11 check in updateTriggers and the hitboxes of types 13, 14, 17, 19
     * and 20 read it, so it stays stale until that method runs again.
     */
    protected int screenX;
    protected int screenY;
    /**
     * Sprite id handed to IdTable.allocSlot by the draw methods; a value of 0 or less hides the
     * main sprite. updateFrame leaves it alone when no branch matches, so a value can carry over
     * from the previous state.
     */
    protected int frame;
    /**
     * The constructor sets this directly; after that it changes only through setState.
     */
    protected int state;
    /**
     * Reset to 0 by setState and incremented once at the end of updateFrame. In both update and
     * tick, the later steps run after that increment, so they see a value one higher than
     * updateFrame saw in the same call.
     */
    protected int stateTimer;
    protected int variant;
    /**
     * 1 means stepping toward smaller x and 4 toward larger x in updateMovement, which rebuilds it
     * from flipped on every moving call.
     */
    protected int moveDir;
    /**
     * Draw-only offsets added to screenX and screenY; updateOffsets zeroes them on each run, so
     * they never build up across ticks.
     */
    protected int yOffset;
    protected int xOffset;
    /**
     * Layer indices within the sprite chosen by frame. A draw method paints a layer only when its
     * value is above 0, and updateOffsets clears all four before setting them again.
     */
    protected int bodyFrame;
    protected int legFrame;
    protected int extraFrame;
    protected int armFrame;
    /**
     * True means facing larger x for movement, updateLunge and effect spawn offsets. Body layers
     * are painted with !flipped, while overlays use flipped as it is.
     */
    protected boolean flipped;
    /**
     * Set false by setState only for states 3 and 5; while it is false, updateMovement returns
     * without moving.
     */
    protected boolean canAct;
    protected boolean visible;
    /**
     * The Enemy most recently spawned by updateFrame. Each spawn replaces the reference, and the
     * draw methods call its paintExtra while it is non-null.
     */
    protected Enemy effect;
    /**
     * Fixed at 30 by the constructor and used as the wait length for states 3, 9, 10 and 15 in
     * updateTriggers.
     */
    protected final int attackLength;
    protected int maxHeight;
    /**
     * First overlay: a separate sprite id painted at the screen position plus overlayDx/overlayDy,
     * using layer overlayFrame. drawOverlays skips both overlays when overlayId is 0 or less.
     */
    protected int overlayId;
    protected int overlayDx;
    protected int overlayDy;
    protected int overlayFrame;
    /**
     * Second overlay, painted only when the first overlay is also active.
     */
    protected int overlay2Id;
    protected int overlay2Dx;
    protected int overlay2Dy;
    protected int overlay2Frame;
    /**
     * Forward x targets computed by updateLunge from the vertical distance to a given y.
     */
    protected int lungeX;
    protected int driftX;
    /**
     * Bounds set by setRange, used by updateMovement's edge checks and by its state-26 clamp.
     */
    protected int rangeMin;
    protected int rangeMax;
    /**
     * Sized by type in the constructor and moved by updateHitbox. Types that neither of them
     * handles, such as 10, 11, 12 and 21, keep the 0,0,0,0 box it starts with.
     */
    protected HitBox hitbox;
    protected boolean enabled;
    /**
     * Set per type in the constructor and lowered by one on each setState into state 4 or 14.
     * Types 13 and 14 start at 0 because their constructor case does not set it.
     */
    protected int hitCount;
    int scale;
    /**
     * Switches draw and drawSimple to paintFiltered. Only type 20's branch in updateOffsets
     * assigns it, and updateOffsets does not reset it with the other per-tick fields.
     */
    protected boolean translucent;
    private boolean started;

    /**
     * Builds a creature at world (x, y). Facing is chosen first because the variant switch derives
     * moveDir from it. Each hitbox is then laid out relative to x and y, with y as the bottom edge
     * for most types.
     */
    public Creature(int type, int x, int y, int variant) {
        attackLength = 30;
        maxHeight = 30;
        scale = 1;
        started = true;
        this.type = type;
        this.posX = x;
        this.posY = y;
        this.variant = variant;
        canAct = true;
        visible = true;
        // A zero-size box is created before the type switch, so setPosition and setBounds always
        // have an object to work on.
        hitbox = new HitBox(0, 0, 0, 0);
        enabled = true;
        // Types 13 and 14 always start flipped, facing larger x; types 8, 17 and 18 never do; the
        // rest pick with GameScreen.randomChance(2).
        switch (this.type) {
            case 8:
                flipped = false;
                break;
            case 13:
            case 14:
                flipped = true;
                break;
            case 17:
                flipped = false;
                break;
            case 18:
                flipped = false;
                break;
            default:
                flipped = !GameScreen.randomChance(2);
                break;
        }
        // The starting state is assigned directly rather than through setState. As a result
        // stateTimer stays 0, canAct stays true even for state 3 or 12, hitCount is not lowered
        // and GameScreen.checkKey0() is not consulted.
        switch (variant) {
            // Variant 1 starts moving in state 2 toward its facing; the inner switch has only a
            // default, so every type does the same.
            case 1:
                state = 2;
                switch (this.type) {
                    default:
                        moveDir = flipped ? 4 : 1;
                        break;
                }
                break;
            // Variant 3 starts in state 12, which updateTriggers turns into state 3 after 21
            // ticks. moveDir stays 0 here, and updateMovement never moves variant 3 in any case.
            case 3:
                state = 12;
                break;
            // Variant 4 waits in state 1 with moveDir 0. updateMovement rebuilds moveDir from
            // flipped before it moves, so the 0 does not block later movement.
            case 4:
                state = 1;
                break;
            default:
                moveDir = flipped ? 4 : 1;
                state = 1;
                break;
        }
        // Most cases place a width-by-height box whose bottom edge is posY and whose left edge
        // lies a fixed distance left of posX. For type 1 at (100, 200) that gives left 90, top
        // 160, width 20 and height 40.
        switch (type) {
            case 1:
                hitbox.setBounds(this.posX - 10, this.posY - 40, 20, 40);
                hitCount = 1;
                break;
            case 2:
                hitbox.setBounds(this.posX - 10, this.posY - 40, 20, 40);
                hitCount = 1;
                break;
            case 3:
                hitbox.setBounds(this.posX - 10, this.posY - 40, 20, 40);
                hitCount = 1;
                break;
            case 4:
                hitbox.setBounds(this.posX - 5, this.posY - 28, 10, 28);
                hitCount = 1;
                break;
            case 5:
                // Type 5's box starts 30 above posY but is 47 tall, so it reaches 17 below posY.
                hitbox.setBounds(this.posX - 10, this.posY - 30, 20, 47);
                hitCount = 2;
                break;
            case 6:
            case 9:
                hitbox.setBounds(this.posX - 10, this.posY - 40, 20, 40);
                hitCount = 1;
                break;
            case 7:
                // Types 7 and 8 get low, wide boxes: 24 by 13 and 22 by 19.
                hitbox.setBounds(this.posX - 12, this.posY - 13, 24, 13);
                hitCount = 1;
                break;
            case 8:
                hitbox.setBounds(this.posX - 11, this.posY - 19, 22, 19);
                hitCount = 1;
                break;
            // Types 12 and 18 get a hit count but no box here; updateHitbox later gives type 18 a
            // box based on its frame.
            case 12:
                hitCount = 15;
                break;
            // Types 13 and 14 size the box but leave hitCount at its default of 0.
            case 13:
            case 14:
                hitbox.setBounds(this.posX - 16, this.posY - 28, 33, 28);
                break;
            case 17:
                // Type 17 shares the 33 by 28 box of types 13 and 14, and gets the largest hit
                // count set here, 30.
                hitbox.setBounds(this.posX - 16, this.posY - 28, 33, 28);
                hitCount = 30;
                break;
            case 18:
                hitCount = 10;
                break;
            case 19:
                // Type 19's box runs from posX - 18 to posX + 19, so it is 37 wide.
                hitbox.setBounds(this.posX - 18, this.posY - 28, 37, 28);
                hitCount = 3;
                break;
            case 20:
                hitCount = 15;
                hitbox.setBounds(this.posX - 16, this.posY - 28, 33, 28);
                break;
            // Types not listed here get one hit and keep the empty box.
            default:
                hitCount = 1;
                break;
        }
    }

    /**
     * Moves only the world position; screenX, screenY and the hitbox catch up on the next
     * updateScreenPos.
     */
    protected void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * The values are stored as given; updateMovement compares posX against them on every moving
     * call.
     */
    protected void setRange(int min, int max) {
        rangeMin = min;
        rangeMax = max;
    }

    // Walks back and forth between rangeMin and rangeMax, turning at the edges.
    protected void updateMovement() {
        // States 3 and 5 clear canAct in setState, so they freeze position here before the state
        // switch is even reached.
        if (!canAct) {
            return;
        }
        switch (state) {
            // States 1, 3, 14 and 17 never change posX in this method.
            case 1:
            case 3:
            case 14:
            case 17:
                return;
            case 26:
                // State 26 only passes posX through GameScreen.clamp with the range; the forward
                // dash in that state comes from updateOffsets.
                posX = GameScreen.clamp(rangeMin, rangeMax, posX);
                return;
            default:
                // Variant 3 never moves here, whatever its state.
                switch (variant) {
                    case 3:
                        return;
                    default:
                        // moveDir is rebuilt from flipped on every call, so facing alone picks the
                        // direction. Only states 2 and 6 change posX below, but every other state
                        // that gets this far still goes through the edge checks.
                        if (flipped) {
                            moveDir = 4;
                        } else {
                            moveDir = 1;
                        }
                        switch (moveDir) {
                            case 1:
                                switch (state) {
                                    // State 2 moves 3 pixels per call.
                                    case 2:
                                        posX -= 3;
                                        break;
                                    case 6:
                                        switch (type) {
                                            case 4:
                                                // Type 4 hops instead of stepping. The pair of tests
                                                // is true only on the first tick of phases 2 and 3
                                                // of the stateTimer / 2 % 4 cycle. At stateTimer 4
                                                // the phase is 2 now and 1 before, and at 6 it is 3
                                                // now and 2 before. So it moves 6 pixels at ticks 4,
                                                // 6, 12, 14 and so on, 12 pixels every 8 ticks.
                                                if (stateTimer / 2 % 4 == 2 && (stateTimer - 1) / 2 % 4 == 1) {
                                                    posX -= 6;
                                                }
                                                if (stateTimer / 2 % 4 == 3 && (stateTimer - 1) / 2 % 4 == 2) {
                                                    posX -= 6;
                                                }
                                                break;
                                            default:
                                                // Other types in state 6 move 2 pixels per call.
                                                posX -= 2;
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Passing rangeMin snaps posX back onto it and turns the creature
                                // to face larger x, so the next call moves it the other way.
                                if (posX < rangeMin) {
                                    flipped = true;
                                    posX = rangeMin;
                                    moveDir = 4;
                                }
                                break;
                            case 4:
                                switch (state) {
                                    case 2:
                                        posX += 3;
                                        break;
                                    case 6:
                                        switch (type) {
                                            case 4:
                                                if (stateTimer / 2 % 4 == 2 && (stateTimer - 1) / 2 % 4 == 1) {
                                                    posX += 6;
                                                }
                                                if (stateTimer / 2 % 4 == 3 && (stateTimer - 1) / 2 % 4 == 2) {
                                                    posX += 6;
                                                }
                                                break;
                                            default:
                                                posX += 2;
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Mirror of the rangeMin case: snap to rangeMax and face smaller
                                // x.
                                if (posX > rangeMax) {
                                    flipped = false;
                                    posX = rangeMax;
                                    moveDir = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        // This check acts on the leftward path. A creature already beyond
                        // rangeMax, for example one placed there before setRange, is pulled onto
                        // rangeMax and its facing toggled. On the rightward path the check above
                        // has already left posX at or below rangeMax, so this one does not fire.
                        if (posX > rangeMax) {
                            posX = rangeMax;
                            flipped = !flipped;
                        }
                        return;
                }
        }
    }

    /**
     * Projects two x positions ahead in the facing direction, scaled by the vertical distance to y
     * using integer division: a third of it for lungeX and a tenth for driftX. With posX 100, posY
     * 200 and y 140 the distance is 60. That gives lungeX 120 and driftX 106 when flipped, or 80
     * and 94 otherwise.
     */
    protected void updateLunge(int y) {
        if (flipped) {
            lungeX = posX + Math.abs(posY - y) / 3;
            driftX = posX + Math.abs(posY - y) / 10;
        } else {
            lungeX = posX - Math.abs(posY - y) / 3;
            driftX = posX - Math.abs(posY - y) / 10;
        }
    }

    /**
     * These are the timed transitions. stateTimer counts updateFrame calls since the last
     * setState, so a test like stateTimer > 20 fires 21 updates after the one that entered the
     * state. When GameScreen.checkKey0() makes setState do nothing, the same test is simply tried
     * again on the next call.
     */
    protected void updateTriggers() {
        // The label lets type-specific cases of state 1 leave the whole switch, so they skip the
        // shared 21-tick rule below them.
        stateSwitch:
        switch (state) {
            case 1:
                switch (this.type) {
                    case 4:
                        // A variant-4 creature of type 4 goes to state 13 instead of 6 after 21
                        // ticks; other type-4 variants fall through to the shared rule.
                        if (variant == 4) {
                            if (stateTimer > 20) {
                                setState(13);
                            }
                            break stateSwitch;
                        }
                        break;
                    // Types 10 and 20 have no exit from state 1 in this method.
                    case 10:
                    case 20:
                        break stateSwitch;
                    case 12:
                        // Chained random draws pick the next state. The result is 23 when the
                        // first randomChance(3) is true, 21 when the second one is, and otherwise
                        // 20 or 22 from randomChance(2). A later draw is made only when the
                        // earlier ones fail, so each pick makes one to three
                        // GameScreen.randomChance calls.
                        if (stateTimer > 20) {
                            setState(GameScreen.randomChance(3) ? 23 : GameScreen.randomChance(3) ? 21 : GameScreen.randomChance(2) ? 20 : 22);
                        }
                        break stateSwitch;
                    // Type 18 waits 26 ticks before moving in state 6, which the state-6 case
                    // sends back to state 1 after 31 more.
                    case 18:
                        if (stateTimer > 25) {
                            setState(6);
                        }
                        break stateSwitch;
                    // Type 19 takes no branch out of state 1 here, whatever stateTimer reaches.
                    case 19:
                        if (stateTimer > 25) {
                        }
                        break stateSwitch;
                    default:
                        break;
                }
                // Every remaining type enters state 6 after 21 ticks.
                if (stateTimer > 20) {
                    setState(6);
                }
                break;
            case 2:
                switch (this.type) {
                    case 11:
                        // screenX holds the value from the last updateScreenPos call. tick makes
                        // that call every time and drawOverlays makes it when an overlay is
                        // active, but update does not.
                        if (screenX >= 78) {
                            setState(16);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Two switches run in sequence for state 3. When the first one fires, setState resets
            // stateTimer to 0, so the second sees 0 and does not fire in the same call.
            case 3:
                switch (variant) {
                    case 3:
                        // Variant 3 re-enters state 3 every 21 ticks only while effect is null;
                        // once an effect is held, this branch leaves the state as it is.
                        if (stateTimer > 20 && effect == null) {
                            setState(3);
                        }
                        break;
                    case 4:
                        if (stateTimer > 20) {
                            setState(1);
                        }
                        break;
                    default:
                        // For other variants the next state depends on type. Types 5, 6, 10 and 19
                        // go to state 1, types 18 and 21 are left to the switch below, and the
                        // rest go to state 2.
                        switch (this.type) {
                            case 5:
                            case 6:
                            case 10:
                            case 19:
                                // attackLength is 30 for every instance, so these wait past 30
                                // ticks.
                                if (stateTimer > attackLength) {
                                    setState(1);
                                }
                                break;
                            case 18:
                            case 21:
                                break;
                            default:
                                if (stateTimer > attackLength) {
                                    setState(2);
                                }
                                break;
                        }
                        break;
                }
                switch (this.type) {
                    case 18:
                        if (stateTimer > 33) {
                            setState(1);
                        }
                        break;
                    // Type 20 reaches this exit first whatever its variant. At stateTimer 13 no
                    // test in the switch above can pass yet, since they need more than 20 or more
                    // than 30, so it returns to state 1 after 13 ticks.
                    case 20:
                        if (stateTimer > 12) {
                            setState(1);
                        }
                        break;
                    // Re-entering state 3 resets stateTimer, so type 21 repeats this state with an
                    // 11-tick period.
                    case 21:
                        if (stateTimer > 10) {
                            setState(3);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                // State 4 lasts five ticks before returning to state 1.
                if (stateTimer > 4) {
                    setState(1);
                }
                break;
            case 5:
                // After 22 ticks, types 1 and 2 move to state 7 with a sound, type 3 moves to
                // state 8, and other types stay in state 5. GameScreen.playSfx() runs whether or
                // not setState took effect, so while GameScreen.checkKey0() holds it runs on each
                // call.
                if (stateTimer > 21) {
                    switch (this.type) {
                        case 1:
                        case 2:
                            setState(7);
                            GameScreen.playSfx();
                            break;
                        case 3:
                            setState(8);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 6:
                // Only type 18 has a timed exit from state 6.
                switch (this.type) {
                    case 18:
                        if (stateTimer > 30) {
                            setState(1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                // flipped is set even when setState is ignored under GameScreen.checkKey0().
                if (stateTimer > 5) {
                    setState(2);
                    flipped = true;
                }
                break;
            // States 9, 10 and 15 return to state 2 after 31 ticks.
            case 9:
            case 10:
            case 15:
                if (stateTimer > attackLength) {
                    setState(2);
                }
                break;
            case 11:
                if (stateTimer > 3) {
                    setState(2);
                }
                break;
            // State 12 leads into state 3 after 21 ticks; a variant-3 creature takes this path
            // from the state its constructor gives it.
            case 12:
                if (stateTimer > 20) {
                    setState(3);
                }
                break;
            case 13:
                if (stateTimer > 16) {
                    setState(1);
                }
                break;
            // States 16, 18 and 19 form a chain that ends in state 17, which has no exit here and
            // in which updateMovement keeps the creature still. For type 11, state 2 starts the
            // chain once screenX reaches 78.
            case 16:
                if (stateTimer > 19) {
                    setState(18);
                }
                break;
            case 18:
                if (stateTimer > 19) {
                    setState(19);
                }
                break;
            case 19:
                if (stateTimer > 20) {
                    setState(17);
                }
                break;
            // States 20 to 23 are the ones type 12 picks from state 1. Each returns to state 1
            // after its own length: 31 ticks for 20 and 21, 32 for 22 and 35 for 23.
            case 20:
            case 21:
                if (stateTimer > 30) {
                    setState(1);
                }
                break;
            case 22:
                if (stateTimer > 31) {
                    setState(1);
                }
                break;
            case 23:
                if (stateTimer > 34) {
                    setState(1);
                }
                break;
            // Type 18 returns to state 1 after 31 ticks. During that time updateOffsets dashes it
            // forward in the window it tests with isInRange(20, 31, stateTimer).
            case 26:
                switch (this.type) {
                    case 18:
                        if (stateTimer > 30) {
                            setState(1);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nothing happens while GameScreen.checkKey0(): state, stateTimer, canAct and hitCount all keep
     * their values. Re-entering the current state still resets stateTimer to 0, which is how state
     * 3 restarts itself in updateTriggers.
     */
    protected void setState(int newState) {
        if (GameScreen.checkKey0()) {
            return;
        }
        this.state = newState;
        stateTimer = 0;
        // canAct follows the state on every change, so leaving state 3 or 5 for any other state
        // allows movement again.
        switch (this.state) {
            case 3:
            case 5:
                canAct = false;
                break;
            default:
                canAct = true;
                break;
        }
        // hitCount drops by one on every entry into state 4 or 14, including re-entry. For type
        // 13, which starts at 0, the first entry gives -1.
        switch (this.state) {
            case 4:
            case 14:
                hitCount--;
                break;
            default:
                break;
        }
    }

    /**
     * World position plus the camera offset gives the screen position. The hitbox is refreshed
     * afterwards because some types place it from these screen values. While GameScreen.checkKey0()
     * neither is updated.
     */
    protected void updateScreenPos() {
        if (GameScreen.checkKey0()) {
            return;
        }
        // For example, posX 100 with camera.left -40 gives screenX 60.
        screenX = posX + GameScreen.camera.left;
        screenY = posY + GameScreen.camera.top;
        updateHitbox();
    }

    /**
     * This picks frame, the value passed to IdTable.allocSlot when drawing, from type, state and
     * stateTimer, and may spawn an effect on set ticks. Nothing runs while
     * GameScreen.checkKey1(), so the timer and every timed transition pause with it. frame keeps
     * its last value when no branch assigns it.
     */
    protected void updateFrame() {
        if (GameScreen.checkKey1()) {
            return;
        }
        // These hold the three frames of the shared timing used by states 3, 9, 10 and 15: frameA
        // on tick 0, frameB on ticks 1 to 3 and frameC after that. Types that set none of them end
        // with frame 0, which the draw methods treat as no sprite.
        int frameA = 0;
        int frameB = 0;
        int frameC = 0;
        // This first pass gives a frame to types whose sprite does not depend on state; the state
        // switch below may overwrite it.
        switch (type) {
            case 13:
                frame = 25;
                switch (state) {
                    case 4:
                        // In state 4, odd ticks set frame 0, which draw skips, so the creature
                        // blinks: it is visible at stateTimer 0, hidden at 1 and visible again at
                        // 2.
                        if (stateTimer % 2 == 1) {
                            frame = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                frame = 26;
                switch (state) {
                    case 4:
                        if (stateTimer % 2 == 1) {
                            frame = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                frame = 3;
                break;
            case 20:
                frame = 1;
                break;
            default:
                break;
        }
        // Type 4 cases leave the state switch early through this label. The stateTimer++ at the
        // end still runs, because a labelled break leaves only the switch.
        frameSwitch:
        switch (state) {
            case 1:
                switch (type) {
                    case 1:
                        frame = 121;
                        break;
                    case 2:
                        frame = 134;
                        break;
                    case 3:
                        frame = 157;
                        break;
                    // The variant switch has only a default, so every type-4 creature shows 179 in
                    // state 1.
                    case 4:
                        switch (variant) {
                            default:
                                frame = 179;
                                break frameSwitch;
                        }
                    case 5:
                        frame = 196;
                        break;
                    case 6:
                        frame = 39;
                        break;
                    case 7:
                        frame = 192;
                        break;
                    case 8:
                        frame = 41;
                        break;
                    case 9:
                        frame = 210;
                        break;
                    case 10:
                        frame = 174;
                        break;
                    case 12:
                        frame = 237;
                        break;
                    case 18:
                        frame = 4;
                        break;
                    // Types without a case keep their current frame; for 13, 14, 19 and 20 that is
                    // the one set in the first pass.
                    default:
                        break;
                }
                break;
            case 2:
            case 17:
                switch (type) {
                    case 1:
                        frame = 114;
                        break;
                    case 2:
                        frame = 127;
                        break;
                    case 3:
                        frame = 150;
                        break;
                    case 8:
                        frame = 41;
                        break;
                    case 11:
                        frame = 135;
                        break;
                    case 13:
                        frame = 25;
                        break;
                    case 14:
                        frame = 26;
                        break;
                    case 17:
                        frame = 21;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                // Type 4 has its own state-3 sequence: 176 on ticks 0 and 1, 177 up to tick 9 and
                // 179 after that. On tick 2, variants 3 and 4 also spawn Enemy(7) or Enemy(8) 15
                // pixels ahead in the facing direction at posY - 10.
                if (type == 4) {
                    switch (stateTimer) {
                        case 0:
                        case 1:
                            frame = 176;
                            break frameSwitch;
                        case 2:
                            switch (variant) {
                                case 3:
                                    effect = new Enemy(7);
                                    effect.reset(flipped, posX + (flipped ? 15 : -15), posY - 10);
                                    break;
                                case 4:
                                    effect = new Enemy(8);
                                    effect.reset(flipped, posX + (flipped ? 15 : -15), posY - 10);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    if (stateTimer < 10) {
                        frame = 177;
                        break;
                    }
                    frame = 179;
                    break;
                }
                // Types 1, 2, 3 and 10 fill in the three frames; type 3 uses the same frame for
                // frameA and frameB.
                switch (type) {
                    case 1:
                        frameA = 109;
                        frameB = 110;
                        frameC = 114;
                        break;
                    case 2:
                        frameA = 122;
                        frameB = 123;
                        frameC = 127;
                        break;
                    case 3:
                        frameB = 143;
                        frameA = 143;
                        frameC = 150;
                        break;
                    case 10:
                        frameA = 172;
                        frameB = 173;
                        frameC = 174;
                        break;
                    default:
                        break;
                }
                // For type 1 this shows 109 on tick 0, 110 on ticks 1 to 3 and 114 from tick 4.
                switch (stateTimer) {
                    case 0:
                        frame = frameA;
                        break;
                    default:
                        switch (type) {
                            // On tick 2, types 1 and 2 spawn Enemy(3) and type 3 spawns Enemy(1),
                            // 10 pixels ahead of posX in the facing direction at posY - 10. The
                            // new object replaces any previous effect.
                            case 1:
                            case 2:
                                if (stateTimer == 2) {
                                    effect = new Enemy(3);
                                    effect.reset(flipped, posX + (flipped ? 10 : -10), posY - 10);
                                }
                                break;
                            case 3:
                                if (stateTimer == 2) {
                                    effect = new Enemy(1);
                                    effect.reset(flipped, posX + (flipped ? 10 : -10), posY - 10);
                                }
                                break;
                            default:
                                break;
                        }
                        frame = frameB;
                        if (stateTimer > 3) {
                            frame = frameC;
                        }
                        break;
                }
                // This switch overrides the frame picked above for the listed types. Type 10
                // repeats the frameA/B/C choice on a slower schedule: frameA before tick 4, frameB
                // in the isInRange(4, 16) window and frameC after 16.
                switch (type) {
                    case 5:
                        frame = 195;
                        break;
                    case 6:
                        if (stateTimer < 2) {
                            frame = 37;
                            break;
                        }
                        frame = 39;
                        break;
                    case 10:
                        if (stateTimer < 4) {
                            frame = frameA;
                        }
                        if (GameScreen.isInRange(4, 16, stateTimer)) {
                            frame = frameB;
                        }
                        if (stateTimer > 16) {
                            frame = frameC;
                        }
                        break;
                    case 11:
                        if (stateTimer < 3) {
                            frame = 142;
                        } else {
                            frame = 139;
                        }
                        // Type 11 spawns Enemy(15) on tick 5, always with facing true at posX -
                        // 15, whatever flipped is.
                        if (stateTimer == 5) {
                            effect = new Enemy(15);
                            effect.reset(true, posX - 15, posY - 15);
                        }
                        break;
                    case 13:
                        frame = 25;
                        break;
                    case 14:
                        frame = 26;
                        break;
                    case 17:
                        // Before tick 16, type 17 alternates between 23 and 22 in blocks of three
                        // ticks. Ticks 0 to 3 give 23, since Java integer division makes (0 - 1) /
                        // 3 zero, ticks 4 to 6 give 22 and ticks 7 to 9 give 23 again.
                        if (stateTimer < 16) {
                            frame = (stateTimer - 1) / 3 % 2 == 0 ? 23 : 22;
                            break;
                        }
                        frame = 21;
                        break;
                    case 18:
                        if (GameScreen.isInRange(0, 20, stateTimer)) {
                            frame = 7;
                            break;
                        }
                        frame = 8;
                        break;
                    case 19:
                        frame = 3;
                        break;
                    case 20:
                        frame = 1;
                        break;
                    case 21:
                        if (stateTimer > 5) {
                            frame = 15;
                            break;
                        }
                        frame = 14;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (type) {
                    case 1:
                        frame = 111;
                        break;
                    case 2:
                        frame = 124;
                        break;
                    case 3:
                        frame = 146;
                        break;
                    case 5:
                        frame = 196;
                        break;
                    case 6:
                        frame = 38;
                        break;
                    case 7:
                        frame = 191;
                        break;
                    case 8:
                        frame = 40;
                        break;
                    case 9:
                        frame = 209;
                        break;
                    case 17:
                        frame = 21;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (type) {
                    case 1:
                        frame = 112;
                        break;
                    case 2:
                        frame = 125;
                        break;
                    case 3:
                        frame = 148;
                        break;
                    default:
                        break;
                }
                break;
            // Types 1, 2 and 3 pass their current frame, a frame range, a step of 2 and stateTimer
            // to GameScreen.stepWithinRange. The result therefore depends on the frame left by the
            // previous call. Type 18 does the same with a step of 3.
            case 6:
                switch (type) {
                    case 1:
                        frame = GameScreen.stepWithinRange(115, 120, frame, 2, stateTimer);
                        break;
                    case 2:
                        frame = GameScreen.stepWithinRange(128, 133, frame, 2, stateTimer);
                        break;
                    case 3:
                        frame = GameScreen.stepWithinRange(151, 156, frame, 2, stateTimer);
                        break;
                    case 4:
                        // Type 4 swaps between 179 and 178 every two ticks: ticks 0 and 1 give
                        // 179, and ticks 2 and 3 give 178.
                        frame = stateTimer / 2 % 2 == 0 ? 179 : 178;
                        break;
                    case 5:
                        frame = 196;
                        break;
                    case 6:
                        frame = 39;
                        break;
                    case 7:
                        frame = 192;
                        break;
                    case 8:
                        frame = 41;
                        break;
                    case 9:
                        frame = 210;
                        break;
                    case 18:
                        frame = GameScreen.stepWithinRange(10, 13, frame, 3, stateTimer);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (type) {
                    case 1:
                        frame = 113;
                        break;
                    case 2:
                        frame = 126;
                        break;
                    case 3:
                        frame = 126;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (type) {
                    case 3:
                        frame = 144;
                        break;
                    default:
                        break;
                }
                break;
            // States 9, 10 and 15 reuse the three-frame timing of state 3 for type 3 only, each
            // spawning a different Enemy on tick 2. Every other type gets frame 0 in these states.
            case 9:
                switch (type) {
                    case 3:
                        frameB = 145;
                        frameA = 145;
                        frameC = 150;
                        break;
                    default:
                        break;
                }
                switch (stateTimer) {
                    case 0:
                        frame = frameA;
                        break;
                    default:
                        switch (type) {
                            case 3:
                                if (stateTimer == 2) {
                                    effect = new Enemy(5);
                                    effect.reset(flipped, posX + (flipped ? 10 : -10), posY - 10);
                                }
                                break;
                            default:
                                break;
                        }
                        frame = frameB;
                        if (stateTimer > 3) {
                            frame = frameC;
                        }
                        break;
                }
                break;
            case 10:
                switch (type) {
                    case 3:
                        frameB = 144;
                        frameA = 144;
                        frameC = 150;
                        break;
                    default:
                        break;
                }
                switch (stateTimer) {
                    case 0:
                        frame = frameA;
                        break;
                    default:
                        switch (type) {
                            case 3:
                                if (stateTimer == 2) {
                                    effect = new Enemy(4);
                                    effect.reset(flipped, posX + (flipped ? 10 : -10), posY - 10);
                                }
                                break;
                            default:
                                break;
                        }
                        frame = frameB;
                        if (stateTimer > 3) {
                            frame = frameC;
                        }
                        break;
                }
                break;
            case 11:
                frame = 147;
                break;
            case 12:
            case 24:
            case 25:
                switch (type) {
                    case 13:
                        frame = 25;
                        break;
                    case 14:
                        frame = 26;
                        break;
                    case 17:
                        frame = 21;
                        break;
                    default:
                        // Types other than 13, 14 and 17 show 179 on ticks 8 and 9. Otherwise they
                        // change to 178 only when the current frame is above 9, so a frame of 9 or
                        // less is kept.
                        switch (stateTimer) {
                            case 8:
                            case 9:
                                frame = 179;
                                break;
                            default:
                                if (frame > 9) {
                                    frame = 178;
                                }
                                break;
                        }
                        break;
                }
                break;
            case 13:
                // State 13 swaps 179 and 178 every two ticks, the same pattern type 4 uses in
                // state 6.
                frame = stateTimer / 2 % 2 == 0 ? 179 : 178;
                break;
            case 14:
                switch (type) {
                    case 1:
                        frame = 111;
                        break;
                    case 2:
                        frame = 124;
                        break;
                    case 3:
                        frame = 146;
                        break;
                    case 5:
                        frame = 196;
                        break;
                    case 6:
                        frame = 38;
                        break;
                    case 7:
                        frame = 191;
                        break;
                    case 8:
                        frame = 40;
                        break;
                    case 9:
                        frame = 209;
                        break;
                    // Types 17 to 20 blink in state 14: even ticks give frame 0, which draw skips,
                    // and odd ticks give their usual frame.
                    case 17:
                        frame = stateTimer % 2 == 0 ? 0 : 21;
                        break;
                    case 18:
                        frame = stateTimer % 2 == 0 ? 0 : 4;
                        break;
                    case 19:
                        frame = stateTimer % 2 == 0 ? 0 : 3;
                        break;
                    case 20:
                        frame = stateTimer % 2 == 0 ? 0 : 1;
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (type) {
                    case 3:
                        frameB = 144;
                        frameA = 144;
                        frameC = 150;
                        break;
                    default:
                        break;
                }
                switch (stateTimer) {
                    case 0:
                        frame = frameA;
                        break;
                    default:
                        switch (type) {
                            case 3:
                                if (stateTimer == 2) {
                                    effect = new Enemy(9);
                                    effect.reset(flipped, posX + (flipped ? 10 : -10), posY - 10);
                                }
                                break;
                            default:
                                break;
                        }
                        frame = frameB;
                        if (stateTimer > 3) {
                            frame = frameC;
                        }
                        break;
                }
                break;
            case 16:
                switch (type) {
                    case 11:
                        // Type 11 shows 136 and 137 over ticks 0 to 5, holds 138 for ticks 6 to 13
                        // and 139 for ticks 14 to 21. updateOffsets adds leg layers over the same
                        // tick blocks.
                        switch (stateTimer) {
                            case 0:
                            case 1:
                            case 4:
                            case 5:
                                frame = 136;
                                break;
                            case 2:
                            case 3:
                                frame = 137;
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                frame = 138;
                                break;
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                                frame = 139;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
            case 19:
                // States 18 and 19 use the same 136/137 opening for any type, then 138 and 139 in
                // the isInRange(6, 13) and isInRange(14, 21) windows. Outside those, frame is left
                // as it was.
                switch (stateTimer) {
                    case 0:
                    case 1:
                    case 4:
                    case 5:
                        frame = 136;
                        break;
                    case 2:
                    case 3:
                        frame = 137;
                        break;
                    default:
                        if (GameScreen.isInRange(6, 13, stateTimer)) {
                            frame = 138;
                        }
                        if (GameScreen.isInRange(14, 21, stateTimer)) {
                            frame = 139;
                        }
                        break;
                }
                break;
            case 20:
                // Type 12's state 20 shows 226 through the isInRange(0, 20) window, 227 on ticks
                // 21 and 22 and 228 after that; the 21 and 22 cases are checked first.
                switch (stateTimer) {
                    case 21:
                    case 22:
                        frame = 227;
                        break;
                    default:
                        if (GameScreen.isInRange(0, 20, stateTimer)) {
                            frame = 226;
                            break;
                        }
                        frame = 228;
                        break;
                }
                break;
            // State 21 follows the same timing with 220, 221 and 222.
            case 21:
                switch (stateTimer) {
                    case 21:
                    case 22:
                        frame = 221;
                        break;
                    default:
                        if (GameScreen.isInRange(0, 20, stateTimer)) {
                            frame = 220;
                            break;
                        }
                        frame = 222;
                        break;
                }
                break;
            case 22:
                switch (stateTimer) {
                    default:
                        if (GameScreen.isInRange(0, 20, stateTimer)) {
                            frame = 223;
                            break;
                        }
                        // After the opening window, (stateTimer - 6) / 2 % 2 alternates every two
                        // ticks. Tick 21 gives 15 / 2 = 7, which is odd, so 225; tick 22 gives 8,
                        // which is even, so 224.
                        frame = (stateTimer - 6) / 2 % 2 == 0 ? 224 : 225;
                        break;
                }
                break;
            case 23:
                switch (stateTimer) {
                    case 0:
                    case 1:
                    case 2:
                        frame = 229;
                        break;
                    default:
                        // Ticks 3 to 5 give 3 / 3 = 1 and so 231, and ticks 6 to 8 give 2 and so
                        // 230; the two frames alternate every three ticks.
                        frame = stateTimer / 3 % 2 == 0 ? 230 : 231;
                        break;
                }
                break;
            case 26:
                switch (type) {
                    case 18:
                        // Type 18's frame 6 covers the isInRange(20, 31) window. In that same
                        // window updateOffsets moves it 34 pixels per call, and updateHitbox
                        // stretches the box forward.
                        if (GameScreen.isInRange(20, 31, stateTimer)) {
                            frame = 6;
                            break;
                        }
                        frame = 5;
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                switch (type) {
                    case 18:
                        frame = 16;
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (type) {
                    case 11:
                        switch (stateTimer) {
                            case 0:
                            case 1:
                            case 4:
                            case 5:
                                frame = 136;
                                break;
                            case 2:
                            case 3:
                                frame = 137;
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                                frame = 140;
                                break;
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                                frame = 141;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 29:
                frame = 238;
                break;
            default:
                break;
        }
        // This is the only line that advances stateTimer, and it runs after the frame choice. So
        // this method sees 0 on its first call after setState, while the steps that follow it in
        // the same call see 1.
        stateTimer++;
    }

    /**
     * This rebuilds the per-tick sprite layers, overlays and draw offsets from scratch. Everything
     * is cleared first, so only what the current state sets gets drawn. Some branches move posX or
     * posY directly, so this changes world position as well as the picture. translucent is not
     * cleared here. While GameScreen.checkKey0() nothing runs, and last tick's layers stay in
     * place.
     */
    protected void updateOffsets() {
        if (GameScreen.checkKey0()) {
            return;
        }
        // Because of this reset, the yOffset += lines below act like plain assignments.
        bodyFrame = 0;
        legFrame = 0;
        this.extraFrame = 0;
        armFrame = 0;
        overlayId = 0;
        overlayDx = 0;
        overlayDy = 0;
        overlay2Id = 0;
        overlay2Dx = 0;
        overlay2Dy = 0;
        overlay2Frame = 0;
        overlayFrame = 0;
        xOffset = 0;
        yOffset = 0;
        switch (state) {
            case 2:
            case 17:
                switch (type) {
                    // Type 8 moves 10 pixels toward smaller x on every call in states 2 and 17,
                    // whatever its facing, and changes posY itself along an arc. In the
                    // isInRange(0, 9) window it adds 20 - (stateTimer + 1) * 2, which is 16 at
                    // tick 1 and 2 at tick 8. In the isInRange(11, 20) window it subtracts
                    // (stateTimer - 10) * 2, which is 2 at tick 11 and 20 at tick 20.
                    case 8:
                        posX -= 10;
                        if (GameScreen.isInRange(0, 9, stateTimer)) {
                            posY += 20 - (stateTimer + 1) * 2;
                        }
                        if (GameScreen.isInRange(11, 20, stateTimer)) {
                            posY -= (stateTimer - 10) * 2;
                        }
                        break;
                    case 13:
                    case 14:
                        // Types 13 and 14 bob with the opposite parity and sign to the default:
                        // even ticks use body layer 21, and odd ticks use 22 with yOffset -1.
                        bodyFrame = stateTimer % 2 == 0 ? 21 : 22;
                        yOffset = stateTimer % 2 == 1 ? -1 : 0;
                        break;
                    default:
                        yOffset = stateTimer % 2 == 1 ? 1 : 0;
                        bodyFrame = stateTimer % 2 == 1 ? 21 : 22;
                        break;
                }
                break;
            case 3:
            case 10:
            case 15:
                switch (type) {
                    case 5:
                        // Type 5 builds this state from layers by tick. Arm 21 appears on tick 1
                        // and on ticks 3 to 7, with nothing on tick 2. Legs run 22, 24, 25, 26, 25
                        // over ticks 3 to 7, and extra layer 23 appears on ticks 3 and 5.
                        switch (stateTimer) {
                            case 1:
                                armFrame = 21;
                                break;
                            case 3:
                                armFrame = 21;
                                legFrame = 22;
                                this.extraFrame = 23;
                                break;
                            case 4:
                                armFrame = 21;
                                legFrame = 24;
                                break;
                            case 5:
                                armFrame = 21;
                                this.extraFrame = 23;
                                legFrame = 25;
                                break;
                            case 6:
                                armFrame = 21;
                                legFrame = 26;
                                break;
                            case 7:
                                armFrame = 21;
                                legFrame = 25;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (stateTimer) {
                            case 1:
                                // Type 6 jumps 40 pixels in its facing direction once, on tick 1.
                                // Within update that is the first call after entering the state,
                                // because updateFrame has already advanced stateTimer from 0.
                                posX += flipped ? 40 : -40;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                        break;
                    case 11:
                        yOffset = stateTimer % 2 == 1 ? 1 : 0;
                        bodyFrame = stateTimer % 2 == 1 ? 21 : 22;
                        break;
                    case 13:
                    case 14:
                        bodyFrame = stateTimer % 2 == 0 ? 21 : 22;
                        yOffset = stateTimer % 2 == 1 ? -1 : 0;
                        overlay2Dy = -5;
                        switch (stateTimer) {
                            case 0:
                            case 1:
                                overlayFrame = 21;
                                overlay2Frame = 21;
                                break;
                            case 2:
                            case 3:
                                overlayFrame = 22;
                                overlay2Frame = 22;
                                break;
                            case 4:
                            case 5:
                                overlayFrame = 23;
                                overlay2Frame = 23;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 17:
                        bodyFrame = stateTimer % 2 == 0 ? 21 : 22;
                        yOffset = stateTimer % 2 == 1 ? -1 : 0;
                        overlay2Dx = 12;
                        overlay2Dy = -5;
                        // Type 17 switches which overlay animates every three ticks. Ticks 1 to 3
                        // set overlayFrame to 21, 22 and 23, ticks 4 to 6 set overlay2Frame to the
                        // same values, and then the first overlay takes over again. At tick 0, (0
                        // - 1) % 3 is -1 in Java, so overlayFrame becomes 20.
                        if ((stateTimer - 1) / 3 % 2 == 0) {
                            overlayFrame = 21 + (stateTimer - 1) % 3;
                        }
                        if ((stateTimer - 1) / 3 % 2 == 1) {
                            overlay2Frame = 21 + (stateTimer - 1) % 3;
                        }
                        break;
                    case 18:
                        // Type 18 uses overlay sprite 9, placed 70 pixels ahead in its facing
                        // direction. Body layers alternate in the isInRange(0, 20) window and then
                        // step through 21, 22 and 23 over ticks 23 to 28. The overlay frame is 21
                        // + (stateTimer - 26), so tick 26 gives 21 and tick 33 gives 28.
                        overlayId = 9;
                        overlayDx = flipped ? 70 : -70;
                        if (GameScreen.isInRange(0, 20, stateTimer)) {
                            bodyFrame = stateTimer % 2 == 0 ? 21 : 22;
                        }
                        switch (stateTimer) {
                            case 23:
                            case 24:
                                bodyFrame = 21;
                                break;
                            case 25:
                            case 26:
                                bodyFrame = 22;
                                break;
                            case 27:
                            case 28:
                                bodyFrame = 23;
                                break;
                            default:
                                break;
                        }
                        if (GameScreen.isInRange(26, 33, stateTimer)) {
                            overlayFrame = 21 + stateTimer - 26;
                        }
                        break;
                    case 19:
                        // Type 19 shows leg layer 21 on ticks 0 and 1 and leg 22 on ticks 2 and 3.
                        if (GameScreen.isInRange(0, 3, stateTimer)) {
                            legFrame = stateTimer / 2 % 2 == 0 ? 21 : 22;
                        }
                        break;
                    case 20:
                        if (GameScreen.isInRange(0, 8, stateTimer)) {
                            // Type 20 flashes by setting translucent on odd ticks of the
                            // isInRange(0, 8) window. After that window translucent keeps its last
                            // value, and leg layer 23 is shown.
                            translucent = stateTimer % 2 != 0;
                            break;
                        }
                        legFrame = 23;
                        break;
                    case 21:
                        // Type 21 shows leg 21 on ticks 6 and 7 and leg 22 from tick 8.
                        if (stateTimer > 5) {
                            legFrame = stateTimer > 7 ? 22 : 21;
                        }
                        break;
                    default:
                        // Type 4 gets no layers in these states. Other types bob and step
                        // overlayFrame through 21, 22 and 23 over ticks 1 to 3.
                        if (type == 4) {
                            break;
                        }
                        yOffset = stateTimer % 2 == 1 ? 1 : 0;
                        bodyFrame = stateTimer % 2 == 1 ? 21 : 22;
                        overlayDx = 0;
                        switch (stateTimer) {
                            case 1:
                                overlayFrame = 21;
                                break;
                            case 2:
                                overlayFrame = 22;
                                break;
                            case 3:
                                overlayFrame = 23;
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            case 4:
                switch (type) {
                    case 5:
                        // Type 5 moves 2 pixels per call against its facing on ticks 0 to 3, and
                        // is raised 2 in yOffset on ticks 0 and 1.
                        switch (stateTimer) {
                            case 0:
                            case 1:
                                posX += flipped ? -2 : 2;
                                yOffset -= 2;
                                break;
                            case 2:
                            case 3:
                                posX += flipped ? -2 : 2;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                    case 9:
                        // Types 6 and 9 play body layers 21 to 23, reverse their facing on tick 6
                        // and, from tick 9, move 6 pixels per call in the new facing.
                        switch (stateTimer) {
                            case 0:
                            case 1:
                                bodyFrame = 21;
                                break;
                            case 2:
                            case 3:
                                bodyFrame = 22;
                                break;
                            case 4:
                            case 5:
                            case 7:
                            case 8:
                                bodyFrame = 23;
                                break;
                            case 6:
                                flipped = !flipped;
                                break;
                            default:
                                posX += flipped ? 6 : -6;
                                break;
                        }
                        break;
                    case 7:
                    case 8:
                        // Types 7 and 8 shift yOffset by 5 per tick, reaching 20 at tick 4, while
                        // body layers 21 to 24 advance every two ticks.
                        yOffset = stateTimer * 5;
                        switch (stateTimer) {
                            case 0:
                            case 1:
                                bodyFrame = 21;
                                break;
                            case 2:
                            case 3:
                                bodyFrame = 22;
                                break;
                            case 4:
                            case 5:
                                bodyFrame = 23;
                                break;
                            case 6:
                            case 7:
                                bodyFrame = 24;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 13:
                    case 14:
                        bodyFrame = stateTimer % 2 == 0 ? 21 : 22;
                        yOffset = stateTimer % 2 == 1 ? -1 : 0;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                // Body layers alternate every tick. In the isInRange(0, 5) window the legs follow
                // stateTimer / 2 + 23, so tick 1 gives 23, tick 3 gives 24 and tick 5 gives 25;
                // after that the legs stay at 25.
                bodyFrame = stateTimer % 2 == 1 ? 21 : 22;
                if (GameScreen.isInRange(0, 5, stateTimer)) {
                    legFrame = stateTimer / 2 + 23;
                    break;
                }
                legFrame = 25;
                break;
            case 6:
            case 13:
                switch (type) {
                    case 4:
                        // Type 4 gets yOffset -10 during phase 2 of the stateTimer / 2 % 4 cycle,
                        // at ticks 4, 5, 12, 13 and so on. This lines up with the 6-pixel steps
                        // updateMovement makes at ticks 4 and 6 in state 6.
                        switch (stateTimer / 2 % 4) {
                            case 2:
                                yOffset = -10;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        yOffset += stateTimer % 2 == 0 ? 1 : -1;
                        break;
                    case 6:
                    case 9:
                        yOffset += stateTimer % 2 == 0 ? 4 : -4;
                        break;
                    case 7:
                    case 8:
                        // Types 7 and 8 change posY itself rather than yOffset: they add 5 per
                        // call in the 0 to 3 part of a 9-tick cycle and subtract 5 in the 5 to 8
                        // part. Because posY moves, the hitbox follows the bob.
                        if (GameScreen.isInRange(0, 3, stateTimer % 9)) {
                            posY += 5;
                        }
                        if (GameScreen.isInRange(5, 8, stateTimer % 9)) {
                            posY -= 5;
                        }
                        break;
                    case 18:
                        // Type 18 reads the frame chosen by updateFrame's stepWithinRange call.
                        // While that frame is 11 or 13 and stateTimer / 3 % 3 is 2, at ticks 6 to
                        // 8, 15 to 17 and so on, it moves 6 pixels forward.
                        switch (frame) {
                            case 11:
                            case 13:
                                if (stateTimer / 3 % 3 == 2) {
                                    posX += flipped ? 6 : -6;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                // State 8 plays overlay sprite 149 with layers 21 to 23 over ticks 0 to 5, the six
                // ticks before updateTriggers moves it to state 2.
                overlayId = 149;
                switch (stateTimer) {
                    case 0:
                    case 1:
                        overlayFrame = 21;
                        break;
                    case 2:
                    case 3:
                        overlayFrame = 22;
                        break;
                    case 4:
                    case 5:
                        overlayFrame = 23;
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                yOffset = stateTimer % 2 == 1 ? 1 : 0;
                bodyFrame = stateTimer % 2 == 1 ? 21 : 22;
                switch (stateTimer) {
                    case 1:
                        overlayFrame = 21;
                        break;
                    case 2:
                        overlayFrame = 22;
                        break;
                    case 3:
                        overlayFrame = 23;
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                bodyFrame = stateTimer % 2 == 1 ? 21 : 22;
                break;
            case 12:
                switch (type) {
                    case 13:
                    case 14:
                    case 17:
                        bodyFrame = stateTimer % 2 == 0 ? 21 : 22;
                        yOffset = stateTimer % 2 == 1 ? -1 : 0;
                        break;
                    default:
                        // Other types in state 12 show overlay sprite 180 with overlayDy 10. Its
                        // layers alternate 21 and 22 for ticks 0 to 7, then follow (stateTimer -
                        // 8) / 2 % 4 + 23 for ticks 8 to 15, giving 23, 24, 25 and 26 in two-tick
                        // steps.
                        overlayId = 180;
                        overlayDy = 10;
                        if (GameScreen.isInRange(0, 7, stateTimer)) {
                            overlayFrame = stateTimer % 2 == 0 ? 21 : 22;
                        }
                        if (GameScreen.isInRange(8, 15, stateTimer)) {
                            overlayFrame = (stateTimer - 8) / 2 % 4 + 23;
                        }
                        break;
                }
                break;
            case 14:
                switch (type) {
                    case 6:
                    case 9:
                        // Types 6 and 9 repeat their state-4 sequence, but from tick 7 they move 6
                        // pixels per call and also shift posY by 4, down on one tick and up on the
                        // next.
                        switch (stateTimer) {
                            case 0:
                            case 1:
                                bodyFrame = 21;
                                break;
                            case 2:
                            case 3:
                                bodyFrame = 22;
                                break;
                            case 4:
                            case 5:
                                bodyFrame = 23;
                                break;
                            case 6:
                                flipped = !flipped;
                                break;
                            default:
                                posX += flipped ? 6 : -6;
                                posY += stateTimer % 2 == 0 ? -4 : 4;
                                break;
                        }
                        break;
                    case 7:
                    case 8:
                        yOffset = stateTimer * 5;
                        switch (stateTimer) {
                            case 0:
                            case 1:
                                bodyFrame = 21;
                                break;
                            case 2:
                            case 3:
                                bodyFrame = 22;
                                break;
                            case 4:
                            case 5:
                                bodyFrame = 23;
                                break;
                            case 6:
                            case 7:
                                bodyFrame = 24;
                                break;
                            default:
                                break;
                        }
                        break;
                    case 18:
                    case 19:
                    case 20:
                        break;
                    default:
                        // Other types subtract 5 from posY and move 2 pixels against their facing
                        // on ticks 0 to 3, then add 10 to posY on each later call. From tick 1
                        // that is -15 over three calls, followed by +10 per call.
                        if (GameScreen.isInRange(0, 3, stateTimer)) {
                            posX += flipped ? -2 : 2;
                            posY -= 5;
                            break;
                        }
                        posY += 10;
                        break;
                }
                break;
            case 16:
                switch (type) {
                    case 11:
                        // Type 11 bobs every two ticks and shows leg layer 23 on ticks 6 to 15 and
                        // 18 to 19. It adds extra layer 26 on ticks 8, 9, 12 and 13, alongside the
                        // 138 and 139 frames chosen by updateFrame.
                        yOffset = stateTimer / 2 % 2 == 1 ? 1 : 0;
                        bodyFrame = stateTimer / 2 % 2 == 1 ? 21 : 22;
                        switch (stateTimer) {
                            case 6:
                            case 7:
                            case 10:
                            case 11:
                                legFrame = 23;
                                break;
                            case 8:
                            case 9:
                            case 12:
                            case 13:
                                legFrame = 23;
                                this.extraFrame = 26;
                                break;
                            case 14:
                            case 15:
                            case 18:
                            case 19:
                                legFrame = 23;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                switch (type) {
                    case 11:
                        // States 18 and 19 repeat the state-16 tick pattern with leg layers 24 and
                        // 25 and extra layers 26 and 27, but bob every tick instead of every two
                        // ticks.
                        yOffset = stateTimer % 2 == 1 ? 1 : 0;
                        bodyFrame = stateTimer % 2 == 1 ? 21 : 22;
                        switch (stateTimer) {
                            case 6:
                            case 7:
                            case 10:
                            case 11:
                                legFrame = 24;
                                break;
                            case 8:
                            case 9:
                            case 12:
                            case 13:
                                legFrame = 24;
                                this.extraFrame = 26;
                                break;
                            case 14:
                            case 15:
                            case 18:
                            case 19:
                                legFrame = 24;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                switch (type) {
                    case 11:
                        yOffset = stateTimer % 2 == 1 ? 1 : 0;
                        bodyFrame = stateTimer % 2 == 1 ? 21 : 22;
                        switch (stateTimer) {
                            case 6:
                            case 7:
                            case 10:
                            case 11:
                                legFrame = 25;
                                break;
                            case 8:
                            case 9:
                            case 12:
                            case 13:
                                legFrame = 25;
                                this.extraFrame = 27;
                                break;
                            case 14:
                            case 15:
                            case 18:
                            case 19:
                                legFrame = 25;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 20:
                // State 20 shifts the drawing by xOffset 2 * (stateTimer - 19) after tick 20, so 4
                // at tick 21 and 22 at tick 30; state 21 mirrors this with negative values. posX
                // itself is not changed, and from tick 21 the legs step through 21 to 24 every two
                // ticks.
                if (stateTimer > 20) {
                    xOffset = 2 * (stateTimer - 19);
                }
                if (GameScreen.isInRange(21, 28, stateTimer)) {
                    legFrame = 21 + (stateTimer - 21) / 2;
                }
                break;
            case 21:
                if (stateTimer > 20) {
                    xOffset = -2 * (stateTimer - 19);
                }
                if (GameScreen.isInRange(21, 28, stateTimer)) {
                    legFrame = 21 + (stateTimer - 21) / 2;
                }
                break;
            case 24:
            case 25:
                switch (type) {
                    case 13:
                    case 14:
                        bodyFrame = stateTimer % 2 == 0 ? 21 : 22;
                        yOffset = stateTimer % 2 == 1 ? -1 : 0;
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                // During the isInRange(20, 31) window, posX moves 34 pixels per call in the facing
                // direction. In update, updateMovement's state-26 clamp runs before this line, so
                // it acts on the move on the following call.
                if (GameScreen.isInRange(20, 31, stateTimer)) {
                    bodyFrame = stateTimer % 2 == 0 ? 21 : 22;
                    posX += flipped ? 34 : -34;
                }
                break;
            case 27:
                // stateTimer % 4 + 21 cycles body layers 21, 22, 23 and 24, changing every tick.
                bodyFrame = stateTimer % 4 + 21;
                break;
            case 28:
                switch (type) {
                    case 11:
                        // Type 11 in state 28 bobs every two ticks and shows leg 23 on ticks 12
                        // and 13 and leg 24 on ticks 14 and 15.
                        yOffset = stateTimer / 2 % 2 == 1 ? 1 : 0;
                        bodyFrame = stateTimer / 2 % 2 == 1 ? 21 : 22;
                        switch (stateTimer) {
                            case 12:
                            case 13:
                                legFrame = 23;
                                break;
                            case 14:
                            case 15:
                                legFrame = 24;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Type 20 replaces whatever body layer the state set with its own two-tick alternation:
        // ticks 0 and 1 give 21, and ticks 2 and 3 give 22.
        switch (type) {
            case 20:
                bodyFrame = stateTimer / 2 % 2 == 0 ? 21 : 22;
                break;
            default:
                break;
        }
    }

    /**
     * Moves the hitbox to follow the creature. Types 1 to 9 are placed from posX/posY with the
     * same offsets the constructor used. Types 13, 14, 17, 19 and 20 are placed from
     * screenX/screenY, and only type 18 changes size here.
     */
    protected void updateHitbox() {
        switch (type) {
            case 1:
            case 2:
            case 3:
                hitbox.setPosition(posX - 10, posY - 40);
                break;
            case 4:
                hitbox.setPosition(posX - 5, posY - 28);
                break;
            case 5:
                hitbox.setPosition(posX - 10, posY - 30);
                break;
            case 6:
            case 9:
                hitbox.setPosition(posX - 10, posY - 40);
                break;
            case 7:
                hitbox.setPosition(posX - 12, posY - 13);
                break;
            case 8:
                hitbox.setPosition(posX - 11, posY - 19);
                break;
            case 13:
            case 14:
            case 17:
            case 20:
                hitbox.setPosition(screenX - 16, screenY - 28);
                break;
            case 18:
                // Type 18 sizes its box from the frame updateFrame chose. Frames 4, 7 and 10 to 13
                // give a 30 by 70 box centred on posX, and frames 5, 6 and 8 give a box reaching
                // forward. Any other frame leaves the previous box in place.
                switch (frame) {
                    case 4:
                    case 7:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        hitbox.setBounds(posX - 15, posY - 70, 30, 70);
                        return;
                    case 5:
                    case 6:
                        // Frames 5 and 6 cover 70 pixels on the facing side: at posX 200 that is x
                        // 200 to 270 when flipped and 130 to 200 otherwise. Frame 8 is 80 wide
                        // from the same left edge, so when not flipped it also reaches 10 pixels
                        // past posX.
                        hitbox.setBounds(posX + (flipped ? 0 : -70), posY - 70, 70, 70);
                        return;
                    case 8:
                        hitbox.setBounds(posX + (flipped ? 0 : -70), posY - 65, 80, 65);
                        return;
                    default:
                        return;
                }
            case 19:
                hitbox.setBounds(screenX - 18, screenY - 28, 37, 28);
                break;
            default:
                break;
        }
    }

    /**
     * Runs one step without movement. updateScreenPos runs before updateOffsets, so the screen
     * position and hitbox do not yet include any posX/posY change updateOffsets makes in this
     * call. There is no GameScreen.checkKey1() check here; updateTriggers runs in every case,
     * while the later methods each make their own checks.
     */
    protected void tick() {
        updateTriggers();
        updateFrame();
        updateScreenPos();
        updateOffsets();
    }

    /**
     * Returns at once under GameScreen.checkKey1(). updateMovement runs after updateFrame has
     * advanced stateTimer and before updateOffsets can move posX again. Screen position and hitbox
     * are not refreshed here, so they lag until updateScreenPos runs, for example through tick or
     * through drawOverlays when an overlay is active.
     */
    protected void update() {
        if (GameScreen.checkKey1()) {
            return;
        }
        updateTriggers();
        updateFrame();
        updateMovement();
        updateOffsets();
    }

    /**
     * Draws up to two overlay sprites at the screen position plus their offsets, sharing the
     * body's yOffset and subtracting GameScreen.offsetY. It refreshes screenX/screenY and the
     * hitbox first, which update does not do. Overlays use flipped as it is and overlayDx is not
     * mirrored here, so offsets that depend on facing, such as type 18's ±70, are chosen in
     * updateOffsets.
     */
    protected void drawOverlays() {
        if (overlayId <= 0) {
            return;
        }
        updateScreenPos();
        IdTable.slotSprites[IdTable.allocSlot(overlayId)].paintLayer(flipped, screenX + overlayDx, screenY + yOffset + overlayDy - GameScreen.offsetY, overlayFrame);
        // This line is reached only when the first overlay has been drawn.
        if (overlay2Id <= 0) {
            return;
        }
        IdTable.slotSprites[IdTable.allocSlot(overlay2Id)].paintLayer(flipped, screenX + overlay2Dx, screenY + yOffset + overlay2Dy - GameScreen.offsetY, overlay2Frame);
    }

    /**
     * frame picks the sprite slot, and each positive layer value picks a layer within it. Layers
     * are painted in the order base (from the caller), body, arm, leg, extra, at the screen
     * position plus xOffset and yOffset minus GameScreen.offsetY. With frame 0 or less no body
     * layers are painted, but overlays and the effect still are.
     */
    protected void draw(int baseFrame) {
        if (frame > 0) {
            if (!translucent) {
                if (baseFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, baseFrame);
                }
                if (bodyFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, bodyFrame);
                }
                if (armFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, armFrame);
                }
                if (legFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, legFrame);
                }
                if (extraFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, extraFrame);
                }
            } else {
                // When translucent is set, every layer goes through paintFiltered with 4. An extra
                // pass with layer -1 sits between body and arm, the same call drawSimple makes
                // instead of paintAll.
                if (baseFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintFiltered(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, baseFrame, 4);
                }
                if (bodyFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintFiltered(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, bodyFrame, 4);
                }
                IdTable.slotSprites[IdTable.allocSlot(frame)].paintFiltered(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, -1, 4);
                if (armFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintFiltered(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, armFrame, 4);
                }
                if (legFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintFiltered(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, legFrame, 4);
                }
                if (extraFrame > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(frame)].paintFiltered(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, extraFrame, 4);
                }
            }
        }
        drawOverlays();
        // The effect keeps its reference after spawning, so its paintExtra runs on every draw
        // while it is held.
        if (effect != null) {
            effect.paintExtra();
        }
    }

    /**
     * This paints bodyFrame, then the whole frame, then the arm, leg and extra layers, in call
     * order. Unlike draw, it has no base layer and it checks GameScreen.checkKey1().
     */
    protected void drawSimple() {
        if (GameScreen.checkKey1()) {
            return;
        }
        if (frame > 0) {
            if (bodyFrame > 0) {
                IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, bodyFrame);
            }
            // translucent changes only the full-sprite pass here; the body, arm, leg and extra
            // layers always use paintLayer.
            if (!translucent) {
                IdTable.slotSprites[IdTable.allocSlot(frame)].paintAll(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY);
            } else {
                IdTable.slotSprites[IdTable.allocSlot(frame)].paintFiltered(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, -1, 4);
            }
            if (armFrame > 0) {
                IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, armFrame);
            }
            if (legFrame > 0) {
                IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, legFrame);
            }
            if (this.extraFrame > 0) {
                IdTable.slotSprites[IdTable.allocSlot(frame)].paintLayer(!flipped, screenX + xOffset, screenY + yOffset - GameScreen.offsetY, this.extraFrame);
            }
        }
        // Overlays and the effect are still drawn when frame is 0 or less.
        drawOverlays();
        if (effect != null) {
            effect.paintExtra();
        }
    }
}
