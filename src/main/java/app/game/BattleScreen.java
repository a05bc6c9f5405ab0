/*
 * Runs two action stages chosen by StoryScene.aScene. In scene 24, four lane throwers send lances
 * down toward a hero who moves between lanes and blocks them. In scene 240, the hero walks, shoots
 * upward and dodges a boss (units[1]) and an aimed projectile from units[0]. updateLevel and paint
 * work on scene 24's lane state, and updateGame and renderGame work on scene 240's. Both update
 * methods call loadResources until StoryScene.aConfirming is set, then wait for aLoadProgress 60.
 * One frame counter times the cutscenes, the level card, the end panels and the block animation,
 * and most of these set it back to 0 when they start.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.engine.GameCanvas;
import app.engine.Log;
import app.engine.TrigTable;
import app.image.BinImageLoader;

/**
 * mode is only passed on to GameScreen.drawCountLabel with the level card. StoryScene.aScene, not
 * the constructor, decides which stage runs.
 */
public class BattleScreen {
    /**
     * Vertical shift for scene 24's layout. Throwers stand at 75 + yOffset (55) and the boss at
     * 100 + yOffset (80). The lance clip splits at 131 + yOffset (111), and the top and bottom
     * rows sit at 90 and 110.
     */
    protected int yOffset = -20;
    /**
     * Shifts the lance windows in updateSlots. With -100, a lance can be blocked for laneY 90 to
     * 130, hits the hero from 131 to 175, and counts as slipped past once laneY exceeds 175.
     */
    protected int hudOffset = -100;
    protected SpriteGroup background;
    protected Character hero;
    protected int mode;
    protected int lives;
    /**
     * Scene 24 fills five entries: indices 0 to 3 are the lane throwers (thrower i over lane i)
     * and index 4 is the boss used in the intro script; loops that stop at length - 1 skip the
     * boss. Scene 240 fills two: units[0] throws an aimed projectile and units[1] is the boss
     * whose hitCount the hero wears down.
     */
    protected Creature[] units;
    /**
     * One-based lane the hero stands in. updateLevel clamps it to 1..4 after input and puts the
     * hero at laneIndex * 29 + 14, so the start value 2 gives x 72. Lane array index i matches
     * laneIndex i + 1.
     */
    private int laneIndex;
    /**
     * Shared frame counter whose meaning depends on what is active: cutscene timing in drawScene
     * and renderGame, the level card's frames 11 and 34, the end panels' animation, and the block
     * animation in drawSlotSprites. That last use is why a block resets it to 0.
     */
    private int frame = 0;
    /**
     * Lane spacing. Lane i's centre is (i + 1) * 29 + 14, giving 43, 72, 101 and 130, the same x
     * values drawLaneIcons uses.
     */
    private final int laneWidth = 29;
    /**
     * True while a lance is falling in that lane. It is set when the lane's thrower reaches
     * stateTimer 4 of state 3. It is cleared when the block animation ends, the lance hits the
     * hero, slips past, or leaves the screen.
     */
    protected boolean[] laneAlive;
    /**
     * True after the hero blocks the lane's lance. The lance then stops falling, and
     * drawSlotSprites plays the break animation until frame 6 removes it.
     */
    protected boolean[] laneHit;
    /**
     * Blink flags with one more slot than there are lanes. Entries 0 to 3 mark a lane whose lance
     * slipped past, and that lane's icon blinks. Entry 4 marks a hit on the hero: the hero blinks,
     * and both blocking and further hits are ignored. updateLevel clears the first set entry once
     * flashCounter passes 5.
     */
    protected boolean[] laneDone;
    /**
     * laneX is the lance's draw x, the lane centre minus 5. laneY starts at 30 when a lance spawns
     * and grows by 1 per updateSlots call while the lance is unblocked.
     */
    private int[] laneX;
    private int[] laneY;
    /**
     * Counts blink frames for laneDone. Drawing shows the flagged item only on odd values, and
     * each new hit or miss restarts the count at 0. updateLevel clears the entry when it reads 6,
     * so a blink covers seven update frames, values 0 to 6.
     */
    int flashCounter = 0;
    /**
     * Throws needed for a win in scene 24. lanceCount counts throws started in updateLevel and is
     * zeroed by resetStage, so a lost life restarts the tally.
     */
    private int lanceTarget = 30;
    private int lanceCount = 0;
    private long recordTime = 0;
    private long lastTick = 0;
    private long elapsedTime = 0;
    private boolean stageBegun = false;
    private boolean recordSaved = false;
    private int spawnDelay = 90;
    private int delayCounter = 0;
    /**
     * When set, drawOverlay fills the whole screen with overlayColor. updateGame clears it at the
     * start of each frame, so a flash lasts only the frame that sets it: a boss hit, or one of
     * drawScene's flash frames.
     */
    private boolean overlayOn = false;
    private int overlayColor = 16777215;
    /**
     * Throw timer for units[0] in scene 240. While it idles in state 17 past stateTimer 30 with no
     * projectile out, waveCounter rises once per frame. On reaching 71 it is zeroed and the unit
     * switches to throw state 3.
     */
    protected int waveLimit = 70;
    protected int waveCounter = 0;
    /**
     * Screen shake in pixels for scene 240. It is zeroed each frame before units[1] is checked,
     * then added to hero.screenY and background.originY.
     */
    protected int shakeOffset = 0;
    /**
     * Once either is set, both update methods only advance frame, which drives the clear or
     * game-over panel animation drawn by paint and renderGame.
     */
    private boolean stageWon;
    private boolean gameOver;
    /**
     * True while the lives card shows after a lost life. The update methods count frame from 0 to
     * 34, call resetStage at frame 11 and hide the card at 34; play and checkDefeat are paused
     * meanwhile.
     */
    private boolean levelCardShown = false;
    /**
     * Counts frames only while activeBullets is 0, and must exceed 25 before a thrower may throw
     * again. Successive throws are therefore at least 26 counted frames apart.
     */
    int shotCooldown = 0;
    int prevElapsedSec = 0;
    /**
     * Lances in scene 24 currently counted as in flight. A new throw starts only when it reads 0.
     */
    private int activeBullets = 0;
    /**
     * Set by aimAt to the iris centre (tx - 35, ty - 15), the point where drawBackdrop then draws
     * its images.
     */
    int targetX;
    int targetY;
    int targetSize;
    /**
     * 1 on even frames and 0 on odd ones, so the rows drawn by drawTopRow and drawBottomRow bob by
     * one pixel.
     */
    int animPhase = 0;
    /**
     * Extra downward shift of each thrower's shadow, chosen in paint from the thrower's sprite
     * frame.
     */
    private int imageOffset = 0;
    protected boolean hudVisible = true;
    protected boolean paused = false;
    /**
     * Cutscene state. inCutscene suspends normal play. cutscenePhase is 1 for an intro and 2 for
     * scene 240's ending. cutsceneStep is the position in that phase's script, and dialogIndex
     * tracks the lines of scene 24's intro.
     */
    private boolean inCutscene = false;
    private int cutscenePhase;
    private int cutsceneStep;
    private int subStep;
    private int dialogIndex;
    /**
     * Sprite id and fixed offsets for drawScene's ending animation. drawScene adds offsetY to its
     * y values and offsetX to many of its x values; aimAt subtracts the same 35 and 15 from the
     * iris centre.
     */
    int spriteId = 0;
    int offsetY = -15;
    int offsetX = -35;
    /**
     * Set once the intro boss starts walking off in step 5 of scene 24's script. From then on,
     * paintPhase draws the lane rows during the cutscene.
     */
    private boolean bossRetreat = false;
    /**
     * Sprite and x position handed to GameScreen.drawHint. The cutscene scripts set them when they
     * raise GameScreen.hintShowing.
     */
    private int hintX;
    private int hintItem;

    public BattleScreen(int mode) {
        this.mode = mode;
    }

    /**
     * Per-frame loading step run by both update methods until StoryScene.aConfirming becomes true.
     * On a frame where GameScreen.checkKey1 returns true it does nothing.
     */
    protected void loadResources() {
        if (GameScreen.checkKey1()) {
            return;
        }
        // Loading spans several frames: 0 goes to 2, 2 loads shared data and goes to 4, then
        // initStage runs. Both handled scenes end with aLoading 8, so aConfirming is set in that
        // same frame. For any other scene aLoading stays 4 and initStage is called again every
        // frame.
        switch (StoryScene.aLoading) {
            case 0:
                StoryScene.aLoading = 2;
                break;
            case 2:
                GameScreen.release();
                GameScreen.loadResources();
                StoryScene.aLoading = 4;
                break;
            default:
                initStage();
                if (StoryScene.aLoading >= 6) {
                    StoryScene.aConfirming = true;
                }
                break;
        }
    }

    /**
     * Builds the stage for StoryScene.aScene. The aLoading writes along the way are progress
     * marks; loadResources tests the value against 6 after this returns. With
     * StoryScene.aStoryStarted false, phase 1 of the cutscene starts; otherwise lives drops to 0
     * and play begins at once.
     */
    protected void initStage() {
        switch (StoryScene.aScene) {
            case 24:
                this.units = new Creature[5];
                this.laneAlive = new boolean[4];
                this.laneHit = new boolean[4];
                this.laneX = new int[4];
                this.laneY = new int[4];
                this.laneDone = new boolean[5];
                // Index 4 of units and laneDone is left out here: units[4] is the boss built
                // below, and laneDone[4] is the hero's blink flag. Thrower i stands above its lane
                // at x (i + 1) * 29 + 14, y 55.
                for (int i = 0; i < this.units.length - 1; i++) {
                    this.units[i] = new Creature(10, (i + 1) * laneWidth + 14, 75 + this.yOffset, 2);
                    this.units[i].flipped = false;
                    this.laneAlive[i] = false;
                    this.laneDone[i] = false;
                    this.laneX[i] = (i + 1) * laneWidth + 14 - 5;
                    this.laneHit[i] = false;
                    this.units[i].updateScreenPos();
                    this.units[i].updateFrame();
                }
                StoryScene.aLoading = 4;
                // The boss starts off screen at x -50, y 80. updateScript's first step keeps
                // updating it until its state is no longer 2.
                this.units[4] = new Creature(11, -50, 100 + this.yOffset, 1);
                this.units[4].flipped = false;
                this.units[4].setRange(-50, 320);
                StoryScene.aLoading = 5;
                // A failed image load is only logged, so initialisation and the aLoading marks
                // carry on.
                try {
                    GameScreen.enemySprite = new BinImageLoader("enemy", 280, 280);
                    GameScreen.enemySprite.closeStream();
                } catch (Exception err) {
                    Log.printError(err);
                }
                StoryScene.aLoading = 6;
                this.laneIndex = 2;
                // Hero starts in lane 2 at x 72, y 190, in idle state 18 facing left, with 2 lives
                // and health 10.
                this.hero = new Character(1, laneWidth * this.laneIndex + 14, 190);
                this.hero.setState(18);
                StoryScene.aLoading = 7;
                this.hero.facingRight = false;
                this.hero.selectSpriteFrame();
                this.hero.updateScreenPosition();
                this.lives = 2;
                this.hero.health = 10;
                StoryScene.aLoading = 8;
                if (!StoryScene.aStoryStarted) {
                    startPhase(1);
                } else {
                    this.lives = 0;
                }
                break;
            case 240:
                // Scene 240 puts the hero at x 113, y 210 in idle state 18 facing right. The
                // camera bounds are set below to the 176 by 220 area that drawing in this class
                // clips to.
                this.hero = new Character(1, 113, 210);
                this.hero.setState(18);
                this.hero.facingRight = true;
                GameScreen.setPanelOrigin(10, 166);
                StoryScene.aLoading = 3;
                try {
                    GameScreen.enemySprite = new BinImageLoader("enemy", 280, 280);
                    GameScreen.enemySprite.closeStream();
                    StoryScene.aLoading = 4;
                    GameScreen.effectSprite = new BinImageLoader("map01", 48, 20);
                    GameScreen.effectSprite.closeStream();
                    StoryScene.aLoading = 5;
                } catch (Exception err2) {
                    Log.printError(err2);
                }
                // aLoading steps back to 4 after the image loads and climbs again. It only marks
                // progress here.
                StoryScene.aLoading = 4;
                this.background = new SpriteGroup(0, 43, -1, 0);
                StoryScene.aLoading = 5;
                this.units = new Creature[2];
                // units[0] starts at x 50 when the story has already started, else at 0;
                // startPhase(1) then moves it to -20 for its walk-in. units[1] stands at x 88, y
                // 192, and its hitCount decides the win.
                this.units[0] = new Creature(11, StoryScene.aStoryStarted ? 50 : 0, 120, 1);
                this.units[0].setRange(0, 240);
                this.units[0].flipped = false;
                this.units[0].setState(17);
                this.units[1] = new Creature(12, 88, 192, 0);
                this.units[1].setRange(0, 240);
                this.units[1].flipped = true;
                this.lives = 3;
                this.hero.health = 10;
                StoryScene.aLoading = 6;
                // If a cutscene is still flagged, both units are dropped. The unit loops in
                // updateGame and renderGame skip null entries.
                if (this.inCutscene) {
                    this.units[0] = null;
                    this.units[1] = null;
                }
                GameScreen.camera.setBounds(0, 0, 176, 220);
                StoryScene.aLoading = 7;
                if (!StoryScene.aStoryStarted) {
                    startPhase(1);
                } else {
                    this.lives = 0;
                    this.inCutscene = false;
                }
                StoryScene.aLoading = 8;
                break;
        }
    }

    /**
     * Draws the four lane markers at the lane centres along y 220. A lane whose lance slipped past
     * shows only on odd flashCounter values, so its marker blinks until updateLevel clears the
     * flag.
     */
    private void drawLaneIcons() {
        if (!this.laneDone[0] || (this.laneDone[0] && this.flashCounter % 2 == 1)) {
            IdTable.slotSprites[IdTable.allocSlot(80)].paintAll(true, 43, 220);
        }
        if (!this.laneDone[1] || (this.laneDone[1] && this.flashCounter % 2 == 1)) {
            IdTable.slotSprites[IdTable.allocSlot(160)].paintAll(true, 72, 220);
        }
        if (!this.laneDone[2] || (this.laneDone[2] && this.flashCounter % 2 == 1)) {
            IdTable.slotSprites[IdTable.allocSlot(181)].paintAll(true, 101, 220);
        }
        if (!this.laneDone[3] || (this.laneDone[3] && this.flashCounter % 2 == 1)) {
            IdTable.slotSprites[IdTable.allocSlot(203)].paintAll(true, 130, 220);
        }
    }

    /**
     * Moves and judges scene 24's lances. updateLevel calls it once per non-null thrower each
     * frame, so with all four present an unblocked lance drops 4 pixels a frame. From its spawn at
     * laneY 30 it reaches the block window at 90 after 15 frames and passes 175 after 37.
     */
    protected void updateSlots() {
        for (int i = 0; i < 4; i++) {
            if (this.laneAlive[i]) {
                if (!this.laneHit[i]) {
                    this.laneY[i] = this.laneY[i] + 1;
                }
                GameScreen.currentTimeMillis();
                // Lane i is tested against the hero only when he stands in it, because laneIndex
                // is one-based.
                if (this.laneIndex == i + 1) {
                    // A block needs the hero in block state 27 past animTick 1, with the lance
                    // between laneY 90 and 130 by default. Zeroing frame starts drawSlotSprites'
                    // break animation and restarts the shared counter.
                    if (this.hero.state == 27 && this.hero.animTick > 1 && !this.laneHit[i] && GameScreen.isInRange(this.hudOffset + 190, this.hudOffset + 230, this.laneY[i])) {
                        this.laneHit[i] = true;
                        this.frame = 0;
                    }
                    // An unblocked lance reaching laneY 131 to 175 in the hero's lane hits him:
                    // the lance is removed and he loses 2 health. While laneDone[4] is set, a
                    // second lance in this window is not counted as a hit. It falls on and is
                    // judged by the slip-past check below instead.
                    if (!this.laneHit[i] && GameScreen.isInRange(this.hudOffset + 231, this.hudOffset + 275, this.laneY[i]) && !this.laneDone[4]) {
                        this.laneHit[i] = false;
                        this.laneAlive[i] = false;
                        this.laneDone[4] = true;
                        this.flashCounter = 0;
                        this.activeBullets--;
                        Character character = this.hero;
                        character.health -= 2;
                    }
                }
                // A hero hit and a miss both cost 2 from hero.health. checkDefeat takes a life once it
                // reaches 0.
                if (this.laneAlive[i] && !this.laneDone[i] && this.laneY[i] > this.hudOffset + 275) {
                    this.laneAlive[i] = false;
                    this.laneDone[i] = true;
                    this.flashCounter = 0;
                    this.activeBullets--;
                    Character character2 = this.hero;
                    character2.health -= 2;
                }
                // Catches lances that slipped past while their lane was already blinking, since
                // the check above skips them then. They are dropped once below 240.
                if (this.laneY[i] > 240) {
                    this.laneAlive[i] = false;
                    this.activeBullets--;
                }
            }
        }
    }

    /**
     * Draws each lance in two clip bands split at y 111 (131 + yOffset). Above the split it uses
     * layer 21. Below it, a falling lance uses layer 22 and a blocked one uses the break
     * animation. paint draws the bottom row before this and the top row after.
     */
    protected void drawSlotSprites() {
        for (int i = 0; i < 4; i++) {
            GameCanvas.graphics.setClip(0, 0, 176, 131 + this.yOffset);
            if (this.laneAlive[i]) {
                IdTable.slotSprites[IdTable.allocSlot(44)].paintLayer(true, this.laneX[i], this.laneY[i], 21);
            }
            GameCanvas.graphics.setClip(0, 0, 176, 220);
            if (GameScreen.isInRange(this.yOffset + 118, this.yOffset + 139, this.laneY[i])) {
            }
            GameCanvas.graphics.setClip(0, 131 + this.yOffset, 176, 220);
            if (this.laneAlive[i]) {
                if (this.laneHit[i]) {
                    // Break animation timed by frame, which updateSlots zeroed on the block. Frame
                    // 1 shows layer 22, frames 3 and 5 show layer 21, and other frames show
                    // nothing, so it flickers. Frame 6 removes the lance and frees its
                    // activeBullets count.
                    switch (this.frame) {
                        case 1:
                            IdTable.slotSprites[IdTable.allocSlot(44)].paintLayer(true, this.laneX[i], this.laneY[i], 22);
                            break;
                        case 3:
                        case 5:
                            IdTable.slotSprites[IdTable.allocSlot(44)].paintLayer(true, this.laneX[i], this.laneY[i], 21);
                            break;
                        case 6:
                            this.laneHit[i] = false;
                            this.laneAlive[i] = false;
                            this.activeBullets--;
                            break;
                        default:
                            break;
                    }
                } else {
                    IdTable.slotSprites[IdTable.allocSlot(44)].paintLayer(true, this.laneX[i], this.laneY[i], 22);
                }
            }
            GameCanvas.graphics.setClip(0, 0, 176, 220);
        }
    }

    /**
     * Reads keys for the current scene. Scene 24 acts on GameCanvas.lastKey only. The held-key
     * fallback into GameScreen.keyCode matters to scene 240, where states 28 and 30 read keyCode
     * before lastKey.
     */
    protected void handleInput() {
        GameScreen.keyCode = GameCanvas.pressedKey;
        // no key pressed this frame: fall back to keys held down
        if (GameScreen.keyCode == 268435455) {
            if (StoryScene.isKeyDown(52)) {
                GameScreen.keyCode = 52;
            } else if (StoryScene.isKeyDown(50)) {
                GameScreen.keyCode = 50;
            } else if (StoryScene.isKeyDown(56)) {
                GameScreen.keyCode = 56;
            } else if (StoryScene.isKeyDown(54)) {
                GameScreen.keyCode = 54;
            }
        }
        switch (StoryScene.aScene) {
            case 24:
                // Idle state 18 takes one action per call. Fire (-5 or 53) enters block state 27
                // unless the hero is blinking from a hit. -4/54 or -3/52 shift laneIndex by one,
                // which updateLevel then clamps. State 27 returns to idle once animTick passes 4.
                switch (this.hero.state) {
                    case 18:
                        switch (GameCanvas.lastKey) {
                            case -5:
                            case 53:
                                if (!this.laneDone[4]) {
                                    this.hero.setState(27);
                                }
                                break;
                            case -4:
                            case 54:
                                this.laneIndex++;
                                break;
                            case -3:
                            case 52:
                                this.laneIndex--;
                                break;
                        }
                        break;
                    case 27:
                        if (this.hero.animTick > 4) {
                            this.hero.setState(18);
                        }
                        break;
                }
                break;
            case 240:
                // No control during scene 240's cutscenes.
                if (this.inCutscene) {
                    return;
                }
                // Idle: fire starts shooting state 28 only when no shot (attachedEffect) is out,
                // so the hero has one shot at a time. Any direction starts walking state 30.
                switch (this.hero.state) {
                    case 18:
                        switch (GameCanvas.lastKey) {
                            case -5:
                            case 53:
                                if (this.hero.attachedEffect == null) {
                                    this.hero.setState(28);
                                }
                                break;
                            case -4:
                            case -3:
                            case 52:
                            case 54:
                                this.hero.setState(30);
                                break;
                        }
                        break;
                    case 28:
                        // Once animTick passes 5, a direction in keyCode switches straight to
                        // walking. Otherwise lastKey picks another shot, walking, or idle.
                        if (this.hero.animTick > 5) {
                            switch (GameScreen.keyCode) {
                                case -4:
                                case -3:
                                case 52:
                                case 54:
                                    this.hero.setState(30);
                                    return;
                                default:
                                    switch (GameCanvas.lastKey) {
                                        case -5:
                                        case 53:
                                            if (this.hero.attachedEffect == null) {
                                                this.hero.setState(28);
                                            }
                                            break;
                                        case -4:
                                        case -3:
                                        case 52:
                                        case 54:
                                            this.hero.setState(30);
                                            break;
                                        default:
                                            this.hero.setState(18);
                                            break;
                                    }
                                    break;
                            }
                        }
                        break;
                    case 30:
                        // A direction in keyCode (pressed this frame or held) moves 10 px.
                        // Otherwise a direction in lastKey moves 6, fire may shoot, and anything
                        // else returns to idle.
                        switch (GameScreen.keyCode) {
                            case -4:
                            case 54:
                                Character character = this.hero;
                                character.posX += 10;
                                return;
                            case -3:
                            case 52:
                                Character character2 = this.hero;
                                character2.posX -= 10;
                                return;
                            default:
                                switch (GameCanvas.lastKey) {
                                    case -5:
                                    case 53:
                                        if (this.hero.attachedEffect == null) {
                                            this.hero.setState(28);
                                        }
                                        break;
                                    case -4:
                                    case 54:
                                        Character character3 = this.hero;
                                        character3.posX += 6;
                                        break;
                                    case -3:
                                    case 52:
                                        Character character4 = this.hero;
                                        character4.posX -= 6;
                                        break;
                                    default:
                                        this.hero.setState(18);
                                        break;
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Covers everything drawn so far with one colour. renderGame calls it after the hero, and
     * drawScene calls it between its first sprite and the rest.
     */
    private void drawOverlay() {
        if (!this.overlayOn) {
            return;
        }
        GameCanvas.fillScreen(this.overlayColor);
    }

    /**
     * Per-frame update for scene 240. Within a frame it handles units[0]'s throw cycle and
     * projectile, units[1]'s update and shake, input and hero position, the hero's shot, boss
     * attacks and hits on the boss, background shake, then checkDefeat. During a cutscene only
     * frame advances, since updateDialog runs from renderGame.
     */
    protected void updateGame() {
        this.overlayOn = false;
        if (this.background != null) {
            this.background.originY = 0;
        }
        if (this.inCutscene) {
            StoryScene.aSoundOn = false;
        } else {
            StoryScene.aSoundOn = true;
        }
        if (!StoryScene.aConfirming) {
            loadResources();
        } else if (StoryScene.aLoadProgress >= 60) {
            if (this.inCutscene) {
                this.frame++;
            } else if (!StoryScene.aPauseOpen) {
                if (this.levelCardShown) {
                    if (this.frame == 11) {
                        resetStage();
                    }
                    if (this.frame == 34) {
                        this.levelCardShown = false;
                    }
                    this.frame++;
                } else if (!GameScreen.pulsing) {
                    if (this.gameOver || this.stageWon) {
                        this.frame++;
                        return;
                    }
                    // With the story already started, hitCount is put back to 20 every frame. Hits
                    // remove at most 1 per frame, so it never reaches 0; the fight runs on while
                    // score accrues from elapsed time.
                    if (StoryScene.aStoryStarted) {
                        this.units[1].hitCount = 20;
                        this.prevElapsedSec = GameScreen.elapsedSec;
                        GameScreen.updateElapsedTime();
                        // prevElapsedSec holds the seconds value from before updateElapsedTime.
                        // The score therefore rises once when elapsedSec first reaches a multiple
                        // of 5 (for example 9 to 10), not on every frame of that second.
                        if (GameScreen.elapsedSec > 0 && GameScreen.elapsedSec % 5 == 0 && this.prevElapsedSec < GameScreen.elapsedSec) {
                            GameScreen.incrementScore();
                        }
                    }
                    if (this.units[0] != null) {
                        // units[0] alternates between throw state 3 and idle 17. At stateTimer 6
                        // of the throw, its projectile is aimed at where the hero stands then,
                        // using TrigTable.atan2Degrees of the hero position minus the projectile's
                        // cell. The unit returns to idle after stateTimer 9.
                        switch (this.units[0].state) {
                            case 3:
                                if (this.units[0].stateTimer > 9) {
                                    this.units[0].setState(17);
                                }
                                if (this.units[0].stateTimer == 6 && this.units[0].effect != null) {
                                    this.units[0].effect.angle = TrigTable.atan2Degrees(this.hero.posX - this.units[0].effect.cellX, this.hero.posY - this.units[0].effect.cellY);
                                }
                                break;
                            case 17:
                                if (this.units[0].stateTimer > 30 && this.units[0].effect == null) {
                                    this.waveCounter++;
                                    if (this.waveCounter > this.waveLimit) {
                                        this.waveCounter = 0;
                                        this.units[0].setState(3);
                                    }
                                }
                                break;
                        }
                        // The projectile advances every frame. Touching the hero's hitBox costs 1
                        // health, sets invincible and removes it. It is also removed once its
                        // cellY passes 220, the height of the drawing area.
                        if (this.units[0].effect != null) {
                            this.units[0].effect.step();
                            if (HitBox.intersects(this.units[0].effect.hitBox, this.hero.hitBox)) {
                                this.hero.invincible = true;
                                Character character = this.hero;
                                character.health--;
                                this.units[0].effect = null;
                            }
                            if (this.units[0].effect != null && this.units[0].effect.cellY > 220) {
                                this.units[0].effect = null;
                            }
                        }
                        this.units[0].updateFrame();
                        this.units[0].updateOffsets();
                        this.units[0].updateScreenPos();
                    }
                    // units[1] is updated first, and both the shake here and the damage checks
                    // below read its new state and stateTimer.
                    if (this.units[1] != null) {
                        this.units[1].translucent = false;
                        this.shakeOffset = 0;
                        this.units[1].update();
                        this.units[1].updateScreenPos();
                        switch (this.units[1].state) {
                            case 20:
                            case 21:
                                if (this.units[1].stateTimer > 20) {
                                    // Shake: shakeOffset is 2 for two ticks, then 0 for two.
                                    // stateTimer 22 and 23 give (t - 6) / 2 = 8, which is even, so
                                    // 2; 24 and 25 give 9, so 0. It is reset to 0 above every
                                    // frame and later added to hero.screenY and
                                    // background.originY.
                                    this.shakeOffset = ((this.units[1].stateTimer - 6) / 2) % 2 == 0 ? 2 : 0;
                                }
                                break;
                            // In state 22 the shake is a single 2-pixel jolt, on the frame where
                            // its sprite frame is 224.
                            case 22:
                                if (this.units[1].frame == 224) {
                                    this.shakeOffset = 2;
                                }
                                break;
                        }
                    }
                    // Input runs before the hero's frame and position are worked out. shakeOffset
                    // is added after updateScreenPosition, so the shake sits on top of the
                    // computed position.
                    handleInput();
                    this.hero.selectSpriteFrame();
                    this.hero.setupAnimation();
                    this.hero.updateScreenPosition();
                    Character character2 = this.hero;
                    character2.screenY += this.shakeOffset;
                    this.hero.animTick++;
                    // The hero's shot moves each frame and is dropped once its screenY is below
                    // 100. That frees the fire action checked in handleInput.
                    if (this.hero.attachedEffect != null) {
                        this.hero.attachedEffect.step();
                        if (this.hero.attachedEffect.screenY < 100) {
                            this.hero.attachedEffect = null;
                        }
                    }
                    // Each boss attack costs 2 health, and each sets invincible and is skipped
                    // while it is set. State 20 hits a hero at posX 88 or more and state 21 at 88
                    // or less, both after stateTimer 21, so x 88 is hit by either. State 22 covers
                    // posX 44 to 132 after stateTimer 23.
                    if (this.units[1] != null) {
                        switch (this.units[1].state) {
                            case 20:
                                if (!this.hero.invincible && this.hero.posX >= 88 && this.units[1].stateTimer > 21) {
                                    this.hero.invincible = true;
                                    Character character3 = this.hero;
                                    character3.health -= 2;
                                }
                                break;
                            case 21:
                                if (!this.hero.invincible && this.hero.posX <= 88 && this.units[1].stateTimer > 21) {
                                    this.hero.invincible = true;
                                    Character character4 = this.hero;
                                    character4.health -= 2;
                                }
                                break;
                            case 22:
                                if (!this.hero.invincible && GameScreen.isInRange(44, 132, this.hero.posX) && this.units[1].stateTimer > 23) {
                                    this.hero.invincible = true;
                                    Character character5 = this.hero;
                                    character5.health -= 2;
                                }
                                break;
                            case 23:
                                // In state 23 the boss can be hit. A live shot with screenX
                                // between 73 and 113 and screenY 40 to 70 pixels above the boss's
                                // posY (122 to 152 for posY 192) costs one hitCount and flashes
                                // the screen. Marking the shot not alive keeps it from counting
                                // again.
                                if (this.hero.attachedEffect != null && GameScreen.isInRange(73, 113, this.hero.attachedEffect.screenX) && GameScreen.isInRange(this.units[1].posY - 70, this.units[1].posY - 40, this.hero.attachedEffect.screenY) && this.hero.attachedEffect.alive) {
                                    this.overlayOn = true;
                                    this.overlayColor = 16777215;
                                    this.units[1].hitCount--;
                                    this.hero.attachedEffect.alive = false;
                                }
                                break;
                        }
                        // With hitCount spent, both units are dropped and ending phase 2 starts
                        // from frame 0. renderGame and drawScene run it from there.
                        if (this.units[1].hitCount <= 0) {
                            this.units[0] = null;
                            this.units[1] = null;
                            startPhase(2);
                            this.frame = 0;
                        }
                    }
                    this.background.originX = 0;
                    this.background.originY = 0 + this.shakeOffset;
                    this.frame++;
                    // checkDefeat runs after frame++, so a card or panel it starts sees frame 0 on
                    // the next update.
                    checkDefeat();
                }
            }
        }
    }

    /**
     * Restores a stage after a lost life; it is called at frame 11 of the level card. Scene 24
     * clears the falling lances, the throw tally and timers, and refills health. Scene 240 puts
     * the hero back at x 113, y 220 in idle, resets both units' states and removes both
     * projectiles.
     */
    protected void resetStage() {
        switch (StoryScene.aScene) {
            case 24:
                this.lanceCount = 0;
                this.delayCounter = 0;
                this.spawnDelay = 120;
                this.recordSaved = false;
                this.hero.health = 10;
                this.elapsedTime = 0;
                StoryScene.aGameTime = 0;
                for (int i = 0; i < this.laneAlive.length; i++) {
                    this.laneAlive[i] = false;
                }
                this.activeBullets = 0;
                return;
            case 240:
                this.hero.health = 10;
                this.hero.setPosition(113, 220);
                this.hero.setState(18);
                this.hero.facingRight = true;
                this.units[0].setState(17);
                this.units[0].effect = null;
                this.units[1].setState(1);
                this.units[1].updateFrame();
                this.hero.attachedEffect = null;
                return;
            default:
                return;
        }
    }

    /**
     * Draws scene 240 and steps its phase 1 script through updateDialog. In phase 2 the aimAt
     * calls set a square clip that shrinks with frame: 300 pixels at frames 120-121, then 260,
     * 140, 48 and 24, then 48 and 24 again, and 0 after frame 146. Everything drawn afterwards
     * shows only inside the square until the clip is reset.
     */
    protected void renderGame() {
        if (this.inCutscene && this.cutscenePhase == 2) {
            if (GameScreen.isInRange(120, 121, this.frame)) {
                aimAt(101, 205, 300);
            }
            if (GameScreen.isInRange(122, 123, this.frame)) {
                aimAt(101, 205, 260);
            }
            if (GameScreen.isInRange(124, 125, this.frame)) {
                aimAt(101, 205, 140);
            }
            if (GameScreen.isInRange(126, 127, this.frame)) {
                aimAt(101, 205, 48);
            }
            if (GameScreen.isInRange(128, 129, this.frame)) {
                aimAt(101, 205, 24);
            }
            if (GameScreen.isInRange(130, 144, this.frame)) {
                aimAt(101, 205, 48);
            }
            if (GameScreen.isInRange(145, 146, this.frame)) {
                aimAt(101, 205, 24);
            }
            if (this.frame > 146) {
                aimAt(101, 205, 0);
            }
        }
        // The phase 1 script is stepped here, during drawing, because updateGame only advances
        // frame in cutscenes. updateDialog also draws the units itself, so the loop below skips
        // them while inCutscene.
        if (this.inCutscene && this.cutscenePhase == 1) {
            updateDialog();
        }
        for (int i = 0; i < this.units.length && !this.inCutscene; i++) {
            if (this.units[i] != null) {
                this.units[i].drawSimple();
            }
        }
        this.background.paint();
        // In state 22 the background gains layer 21 after stateTimer 23. It also gains layer 21 +
        // (stateTimer - 21) / 2 for stateTimer 23 to 31: 23 gives 22, 25 gives 23 and 31 gives 26.
        if (!(this.units[1] == null || this.inCutscene)) {
            switch (this.units[1].state) {
                case 22:
                    if (this.units[1].stateTimer > 23) {
                        this.background.paintLayer(21);
                    }
                    if (GameScreen.isInRange(23, 31, this.units[1].stateTimer)) {
                        this.background.paintLayer(21 + (this.units[1].stateTimer - 21) / 2);
                    }
                    break;
            }
            this.units[1].draw(25);
        }
        if (!(this.inCutscene || this.units[0] == null || this.units[0].effect == null)) {
            this.units[0].effect.paintExtra();
        }
        if (!(this.inCutscene || this.hero.attachedEffect == null)) {
            this.hero.attachedEffect.paint();
        }
        // The hero is hidden only during the ending phase, where drawScene draws the scene
        // instead.
        if (!this.inCutscene || this.cutscenePhase != 2) {
            this.hero.render();
        }
        drawOverlay();
        drawScene();
        if (!GameScreen.messageDone && this.inCutscene) {
            switch (this.cutscenePhase) {
                case 1:
                    switch (this.cutsceneStep) {
                        default:
                            GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frame);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        GameScreen.drawScore();
        GameScreen.drawHint(GameCanvas.graphics, this.hintItem, this.hintX, 120);
        if (!this.inCutscene) {
            GameScreen.drawHealthBar(GameCanvas.graphics, 1, this.lives, this.hero.health);
        }
        // At the same frame ranges as the clip steps above, drawBackdrop draws a menu image around
        // the iris centre. It then resets the clip to the full 176 by 220, so the panels after it
        // draw unclipped on those frames.
        if (this.inCutscene && this.cutscenePhase == 2) {
            if (GameScreen.isInRange(120, 121, this.frame)) {
                drawBackdrop(GameScreen.menuSprite.getImageAt(42), this.targetX, this.targetY);
            }
            if (GameScreen.isInRange(122, 123, this.frame)) {
                drawBackdrop(GameScreen.menuSprite.getImageAt(41), this.targetX, this.targetY);
            }
            if (GameScreen.isInRange(124, 125, this.frame)) {
                drawBackdrop(GameScreen.menuSprite.getImageAt(40), this.targetX, this.targetY);
            }
            if (GameScreen.isInRange(126, 127, this.frame)) {
                drawBackdrop(GameScreen.menuSprite.getImageAt(39), this.targetX, this.targetY);
            }
            if (GameScreen.isInRange(128, 129, this.frame)) {
                drawBackdrop(GameScreen.menuSprite.getImageAt(43), this.targetX, this.targetY);
            }
            if (GameScreen.isInRange(130, 144, this.frame)) {
                drawBackdrop(GameScreen.menuSprite.getImageAt(39), this.targetX, this.targetY);
            }
            if (GameScreen.isInRange(145, 146, this.frame)) {
                drawBackdrop(GameScreen.menuSprite.getImageAt(43), this.targetX, this.targetY);
            }
        }
        if (this.levelCardShown) {
            GameScreen.drawCountLabel(this.mode, this.lives, this.frame, 68, 110);
        }
        if (this.gameOver) {
            GameScreen.drawGameOverPanel(19, 94, this.frame);
        }
        // The ending's message box resets the clip first, because after frame 146 aimAt leaves a
        // zero-size clip that would hide it.
        if (this.cutscenePhase == 2) {
            if (!GameScreen.messageDone) {
                GameCanvas.graphics.setClip(0, 0, 176, 220);
                GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frame);
            }
        }
        GameScreen.drawFadeIn(GameCanvas.graphics);
    }

    /**
     * A hero.health of 0 or less costs a life. With lives left, the level card runs and
     * resetStage restores health 10 on card frame 11. Neither update method calls this while the
     * card shows, so one drop below zero costs only one life. Starting lives of 2 give three
     * tries; the lives of 0 set in hard mode give one.
     */
    private void checkDefeat() {
        if (this.hero.health > 0) {
            return;
        }
        if (this.hero.health <= 0) {
            this.lives--;
        }
        if (this.lives >= 0) {
            this.levelCardShown = true;
            this.frame = 0;
            return;
        }
        // lives fell below 0, for example from 0 to -1, so the game-over panel starts from frame 0
        // instead of another card.
        this.gameOver = true;
        this.frame = 0;
    }

    /**
     * Per-frame update for scene 24. It waits while the pause menu, a panel or a fade is up, and
     * during the intro it steps updateScript. Play then runs: score by time, input and lane clamp,
     * hero animation, lance throws with updateSlots, the blink counter, checkDefeat and the win
     * check.
     */
    protected void updateLevel() {
        if (this.inCutscene) {
            StoryScene.aSoundOn = false;
        } else {
            StoryScene.aSoundOn = true;
        }
        if (!StoryScene.aConfirming) {
            loadResources();
            return;
        }
        if (StoryScene.aLoadProgress >= 60) {
            if (StoryScene.aPauseOpen) {
                return;
            }
            if (GameScreen.panelOpen) {
                return;
            }
            if (GameScreen.fading) {
                return;
            }
            if (this.levelCardShown) {
                if (this.frame == 11) {
                    resetStage();
                }
                if (this.frame == 34) {
                    this.levelCardShown = false;
                }
                this.frame++;
            } else if (this.gameOver || this.stageWon) {
                this.frame++;
            } else {
                // If updateScript ended the cutscene this frame, execution falls through, so play
                // starts in the same frame.
                if (this.inCutscene) {
                    updateScript();
                    this.frame++;
                    if (this.inCutscene) {
                        return;
                    }
                }
                if (StoryScene.aStoryStarted) {
                    this.prevElapsedSec = GameScreen.elapsedSec;
                    GameScreen.updateElapsedTime();
                    if (GameScreen.elapsedSec > 0 && GameScreen.elapsedSec % 5 == 0 && this.prevElapsedSec < GameScreen.elapsedSec) {
                        GameScreen.incrementScore();
                    }
                }
                this.animPhase = this.frame % 2 == 0 ? 1 : 0;
                handleInput();
                // Clamping after handleInput keeps the hero in the lanes. Pressing right in lane 4
                // raises laneIndex to 5, it is pulled back to 4, and the hero stays at x 130.
                this.laneIndex = GameScreen.clamp(1, 4, this.laneIndex);
                this.hero.posX = this.laneIndex * laneWidth + 14;
                this.hero.selectSpriteFrame();
                this.hero.setupAnimation();
                this.hero.updateScreenPosition();
                this.hero.animTick++;
                if (this.activeBullets == 0) {
                    this.shotCooldown++;
                }
                Log.printLine("lancecount:" + this.lanceCount);
                // Only the four throwers are visited; the boss at index 4 is left out by length -
                // 1.
                for (int i2 = 0; i2 < this.units.length - 1; i2++) {
                    if (this.units[i2] != null) {
                        // Each thrower gets up to four random rolls per frame. The first success
                        // sets activeBullets to 1 and zeroes shotCooldown, which fails every later
                        // roll, so at most one throw starts per frame and earlier throwers get the
                        // first chance.
                        for (int pass = 0; pass < 4; pass++) {
                            if (this.activeBullets <= 1 && this.activeBullets == 0 && GameScreen.randomChance(4) && this.shotCooldown > 25) {
                                Log.printLine(this.shotCooldown + " bulletGap");
                                this.units[i2].setState(3);
                                this.lanceCount++;
                                this.activeBullets++;
                                this.shotCooldown = 0;
                            }
                        }
                        this.units[i2].update();
                        this.units[i2].updateScreenPos();
                        // The lance appears at stateTimer 4 of the throw, at laneY 30 in the
                        // thrower's own lane.
                        if (this.units[i2].state == 3 && this.units[i2].stateTimer == 4) {
                            this.laneAlive[i2] = true;
                            this.laneY[i2] = 30;
                        }
                        updateSlots();
                    }
                }
                // only the first flashing lane advances the flash counter
                int i3 = 0;
                while (i3 < this.laneDone.length) {
                    if (!this.laneDone[i3]) {
                        i3++;
                        continue;
                    }
                    if (this.flashCounter > 5) {
                        this.laneDone[i3] = false;
                    }
                    this.flashCounter++;
                    break;
                }
                checkDefeat();
                // lanceCount counts throws, not blocks, so the stage is won on throw 31
                // (lanceTarget 30). Hard mode never wins here and keeps scoring by time.
                if (!StoryScene.aStoryStarted && this.lanceCount > this.lanceTarget) {
                    this.stageWon = true;
                    // Raises StoryScene.aUnlockedLevel to aScene - 20 + 1 (5 for scene 24) and
                    // saves it, but only when the stored value is lower and still under 221. A
                    // higher stored value is kept.
                    if (StoryScene.aUnlockedLevel < 221 && StoryScene.aUnlockedLevel < (StoryScene.aScene - 20) + 1) {
                        StoryScene.aUnlockedLevel = (StoryScene.aScene - 20) + 1;
                        StoryScene.saveUnlockedLevel();
                    }
                    this.frame = 0;
                }
                this.frame++;
            }
        }
    }

    /**
     * Fills the screen with fillScreen(0) and clips to a size-by-size square centred on (tx - 35,
     * ty - 15), which is also stored in targetX and targetY. aimAt(101, 205, 48) gives centre (66,
     * 190) and a clip from x 42 to 90, y 166 to 214.
     */
    private void aimAt(int tx, int ty, int size) {
        GameCanvas.fillScreen(0);
        this.targetX = tx - 35;
        this.targetY = ty - 15;
        this.targetSize = size;
        GameCanvas.graphics.setClip((tx - (size / 2)) - 35, (ty - 15) - (size / 2), size, size);
    }

    /**
     * Draws one image four times about the same point. The plain Graphics.drawImage uses anchor
     * 40, BOTTOM|RIGHT, so that copy lies up and left of the point. The three GameCanvas calls
     * pass other anchors with transforms 2, 3 and 6. The final setClip undoes aimAt's square.
     */
    protected void drawBackdrop(Image img, int targetX2, int targetY2) {
        GameCanvas.graphics.drawImage(img, targetX2, targetY2, 40);
        GameCanvas.drawImageTransformed(img, targetX2, targetY2, 36, 2);
        GameCanvas.drawImageTransformed(img, targetX2, targetY2, 20, 3);
        GameCanvas.drawImageTransformed(img, targetX2, targetY2, 24, 6);
        GameCanvas.graphics.setClip(0, 0, 176, 220);
    }

    /**
     * Draws the row over the lanes at lane centre minus 12, y 90 plus animPhase. paint calls it
     * after drawSlotSprites, so it overlaps the lances.
     */
    protected void drawTopRow() {
        for (int i = 0; i < 4; i++) {
            Image image = GameScreen.enemySprite.getImageAt(88);
            GameCanvas.drawImage(image, (i + 1) * laneWidth + 14 - 10 - 2, 110 + this.animPhase + this.yOffset, 1);
        }
    }

    /**
     * Draws the row at lane centre minus 10, y 110 plus animPhase, just above the 111 line where
     * drawSlotSprites switches lance layers. paint draws it before the lances.
     */
    protected void drawBottomRow() {
        for (int i = 0; i < 4; i++) {
            Image image = GameScreen.miscSprite.getImageAt(30);
            GameCanvas.drawImage(image, (i + 1) * laneWidth + 14 - 10, 130 + this.animPhase + this.yOffset, 0);
        }
    }

    /**
     * Draws scene 24 in order: backdrop, each thrower with its shadow, and the boss. Outside
     * cutscenes it adds the lane rows and lances. Then come the hero, lane icons, cutscene text,
     * score and health, and the card and end panels. While laneDone[4] is set the hero shows only
     * on odd flashCounter values, except during cutscenes.
     */
    protected void paint(Graphics g2d) {
        g2d.drawImage(GameScreen.miscSprite.getImageAt(52), 0, 0, 20);
        for (int i = 0; i < this.units.length - 1; i++) {
            if (this.units[i] != null) {
                switch (this.units[i].frame) {
                    // The shadow drops 5 pixels for sprite frame 172 and 10 for frame 173, and
                    // otherwise none. It sits 15 left of and 5 above the thrower's screen
                    // position.
                    case 172:
                        this.imageOffset = 5;
                        break;
                    case 173:
                        this.imageOffset = 10;
                        break;
                    default:
                        this.imageOffset = 0;
                        break;
                }
                g2d.drawImage(GameScreen.miscSprite.getImageAt(31), this.units[i].screenX - 15, (this.units[i].screenY - 5) + this.imageOffset, 20);
                this.units[i].drawSimple();
            }
        }
        if (this.units[4] != null) {
            this.units[4].drawSimple();
        }
        if (!this.inCutscene) {
            drawBottomRow();
            drawSlotSprites();
            drawTopRow();
        }
        if (!this.laneDone[4] || (this.laneDone[4] && this.flashCounter % 2 == 1) || this.inCutscene) {
            this.hero.render();
        }
        drawLaneIcons();
        paintPhase(g2d);
        GameScreen.drawScore();
        GameScreen.drawHealthBar(g2d, 1, this.lives, this.hero.health);
        if (!GameScreen.fading && !this.inCutscene && !StoryScene.aStoryStarted) {
        }
        if (StoryScene.aPauseOpen && this.recordSaved && !this.stageBegun) {
            this.recordTime = StoryScene.aGameTime;
            this.stageBegun = true;
            this.lastTick = GameScreen.currentTimeMillis();
        }
        if (this.levelCardShown) {
            GameScreen.drawCountLabel(this.mode, this.lives, this.frame, 68, 110);
        }
        if (this.stageWon) {
            GameScreen.drawStageClearPanel(21, 94, this.frame);
        }
        if (this.gameOver) {
            GameScreen.drawGameOverPanel(19, 94, this.frame);
        }
        GameScreen.drawFadeOut(g2d);
    }

    /**
     * Enters a cutscene phase and prepares it for the current scene. frame is left as it is.
     */
    private void startPhase(final int phase) {
        this.cutscenePhase = phase;
        this.inCutscene = true;
        switch (StoryScene.aScene) {
            case 24:
                switch (phase) {
                    case 1:
                        this.subStep = 5;
                        this.cutsceneStep = 1;
                        GameScreen.startFade(false);
                        this.dialogIndex = 1;
                        return;
                    default:
                        return;
                }
            case 240:
                switch (phase) {
                    case 1:
                        // Scene 240's intro moves units[0] to x -20 and units[1] to y 340, so
                        // updateDialog walks them back in.
                        this.cutsceneStep = 1;
                        this.units[0].posX = -20;
                        this.units[1].posY = 340;
                        this.units[1].setState(29);
                        return;
                    case 2:
                        // Ending: cutsceneStep 0 lets drawScene start the closing dialogue after
                        // frame 150. The unlock value aScene - 20 + 1 is 221 for scene 240, equal
                        // to the cap, so it applies only while aUnlockedLevel is below 221.
                        this.cutsceneStep = 0;
                        GameScreen.playSound("2.6");
                        if (StoryScene.aUnlockedLevel < 221 && StoryScene.aUnlockedLevel < (StoryScene.aScene - 20) + 1) {
                            StoryScene.aUnlockedLevel = (StoryScene.aScene - 20) + 1;
                            StoryScene.saveUnlockedLevel();
                        }
                        GameScreen.actorSprite.clearCache();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Steps scene 240's intro and is called from renderGame each frame. Afterwards it updates and
     * draws both units and the hero, whose animTick it advances. Most steps wait for
     * GameScreen.messageDone before showing the next line.
     */
    private void updateDialog() {
        if (StoryScene.aPauseOpen && StoryScene.aPauseImageState == 1) {
            return;
        }
        if (!this.inCutscene) {
            return;
        }
        if (this.cutscenePhase != 1) {
            return;
        }
        // A plain break leaves the switch and runs the walk-up code after it. break steps skips
        // that code and goes straight to drawing.
        steps:
        {
            switch (this.cutsceneStep) {
                case 1:
                    // units[0] walks in 6 pixels a frame from -20. After 12 moves it is at 52, and
                    // the next call sets it back to 50 and ends step 1. The walk-up below needs 24
                    // moves from y 340 to 196, so step 2 waits for it.
                    if (this.units[0].posX < 50) {
                        Creature creature = this.units[0];
                        creature.posX += 6;
                        break;
                    }
                    this.units[0].posX = 50;
                    this.cutsceneStep++;
                    break;
                case 2:
                    break;
                case 3:
                    if (GameScreen.messageDone) {
                        GameScreen.showSpeakerMessage("你还是束手就擒吧！", 10, 275, GameScreen.speakerDoraemon);
                        this.cutsceneStep++;
                    }
                    break steps;
                case 4:
                    if (GameScreen.messageDone) {
                        GameScreen.showSpeakerMessage("哈哈哈哈哈！看你们如何打败我！", 10, 275, GameScreen.speakerThiefBoss);
                        this.cutsceneStep++;
                    }
                    break steps;
                case 5:
                    if (GameScreen.messageDone) {
                        GameScreen.showSpeakerMessage("桃太郎牌驯服丸子！", 10, 275, GameScreen.speakerThiefBoss);
                        this.cutsceneStep++;
                    }
                    break steps;
                case 6:
                    if (GameScreen.messageDone) {
                        this.cutsceneStep++;
                    }
                    break steps;
                case 7:
                    // units[0] enters state 28 once and returns to idle after its stateTimer
                    // passes 16. At that point units[1] goes to state 1 and the next line shows.
                    if (this.units[0].state != 28) {
                        this.units[0].setState(28);
                    }
                    if (this.units[0].state == 28 && this.units[0].stateTimer > 16) {
                        this.units[0].setState(17);
                        this.units[1].setState(1);
                        GameScreen.showSpeakerMessage("我们用细胞缩小器来对付他！", 10, 275, GameScreen.speakerDoraemon);
                        this.cutsceneStep++;
                    }
                    break steps;
                case 8:
                    if (GameScreen.messageDone) {
                        this.cutsceneStep++;
                        this.hero.setState(29);
                    }
                    break steps;
                case 9:
                    // The hero's state 29 pose raises the hint at animTick 10. Past 40 the intro
                    // ends, with units[0] at x 50 and frame back at 0.
                    if (this.hero.state == 29 && this.hero.animTick == 10) {
                        GameScreen.hintShowing = true;
                        this.hintX = 5;
                        this.hintItem = 12;
                    }
                    if (this.hero.state == 29 && this.hero.animTick > 40) {
                        this.hero.setState(18);
                        GameScreen.hintShowing = false;
                        this.inCutscene = false;
                        this.units[0].posX = 50;
                        this.frame = 0;
                    }
                    break steps;
                default:
                    break steps;
            }
            // during the first two steps the second unit walks up into place
            if (this.units[1].posY > 196) {
                Creature creature2 = this.units[1];
                creature2.posY -= 6;
            } else {
                this.cutsceneStep++;
                GameScreen.showSpeakerMessage("没想到你们还是来到了这里。", 10, 275, GameScreen.speakerThiefBoss);
            }
        }
        // renderGame skips units during cutscenes, so they are updated and drawn here, last index
        // first.
        for (int i = this.units.length - 1; i >= 0; i--) {
            if (this.units[i] != null) {
                this.units[i].updateFrame();
                this.units[i].updateOffsets();
                this.units[i].updateScreenPos();
                this.units[i].drawSimple();
            }
        }
        this.hero.selectSpriteFrame();
        this.hero.updateScreenPosition();
        this.hero.animTick++;
    }

    /**
     * Runs scene 240's ending from the frame counter, only in phase 2, and returns when
     * StoryScene.aPauseOpen is set with aPauseImageState 1. After frame 150 it steps the closing
     * dialogue and, once the last line is done, calls StoryScene.changeScene(2). The rest picks
     * sprite ids, positions, layers and flashes for the current frame and draws them.
     */
    private void drawScene() {
        if (StoryScene.aPauseOpen && StoryScene.aPauseImageState == 1) {
            return;
        }
        if (!this.inCutscene) {
            return;
        }
        if (this.cutscenePhase < 2) {
            return;
        }
        if (this.frame > 150) {
            switch (this.cutsceneStep) {
                case 0:
                    GameScreen.showSpeakerMessage("太好了，备用百宝袋终于找回来了!", 10, 275, GameScreen.speakerDoraemon);
                    this.cutsceneStep++;
                    break;
                case 1:
                    if (GameScreen.messageDone) {
                        GameScreen.showSpeakerMessage("哥哥，太好了，时空警察把头领给抓起来了。", 10, 275, GameScreen.speakerDorami);
                        this.cutsceneStep++;
                    }
                    break;
                case 2:
                    if (GameScreen.messageDone) {
                        GameScreen.showSpeakerMessage("哆啦美,谢谢你了.大家,我们回去吧!", 10, 275, GameScreen.speakerDoraemon);
                        this.cutsceneStep++;
                    }
                    break;
                case 3:
                    if (GameScreen.messageDone) {
                        StoryScene.changeScene(2);
                    }
                    break;
            }
        }
        if (this.frame < 16) {
            this.spriteId = 232;
        }
        int sprA = 233;
        int sprB = 234;
        int sprC = 236;
        int layerA = 0;
        int layerA2 = 0;
        int paletteIndex = 0;
        int sprBX = 0;
        int sprBY = 0;
        int posBX = 0;
        int posBY = 0;
        int showName = 1;
        // Sprite id by frame: fixed ids through frame 23, alternating each frame for 24-51,
        // stepped by GameScreen.stepWithinRange over 52-87, then fixed ids, with 217 after 107.
        if (GameScreen.isInRange(16, 23, this.frame)) {
            this.spriteId = 179;
        }
        if (GameScreen.isInRange(24, 51, this.frame)) {
            this.spriteId = (this.frame - 24) % 2 == 0 ? 178 : 179;
        }
        if (GameScreen.isInRange(52, 87, this.frame)) {
            this.spriteId = GameScreen.stepWithinRange(211, 216, this.spriteId, 2, this.frame);
        }
        if (GameScreen.isInRange(88, 89, this.frame)) {
            this.spriteId = 216;
        }
        if (GameScreen.isInRange(90, 91, this.frame)) {
            this.spriteId = 219;
        }
        if (GameScreen.isInRange(92, 103, this.frame)) {
            this.spriteId = 218;
        }
        if (GameScreen.isInRange(104, 107, this.frame)) {
            this.spriteId = 219;
        }
        if (this.frame > 107) {
            this.spriteId = 217;
            sprC = 235;
        }
        if (this.frame > 8) {
            showName = 0;
        }
        // Frames come in pairs. Frames 4-7, 12-15 and 18-19 pick palette 4 or 5 and turn on a
        // full-screen overlay in one of two colours. layerA adds a sprite layer over frames 2-5
        // and 8-15.
        switch (this.frame) {
            case 2:
            case 3:
                layerA = 21;
                break;
            case 4:
            case 5:
                layerA = 21;
                paletteIndex = 4;
                this.overlayOn = true;
                this.overlayColor = 16447238;
                break;
            case 6:
            case 7:
                paletteIndex = 5;
                this.overlayOn = true;
                this.overlayColor = 16777215;
                break;
            case 8:
            case 9:
                layerA = 22;
                break;
            case 10:
            case 11:
                layerA = 23;
                break;
            case 12:
            case 13:
                layerA = 23;
                paletteIndex = 5;
                this.overlayOn = true;
                this.overlayColor = 16777215;
                break;
            case 14:
            case 15:
                layerA = 23;
                paletteIndex = 4;
                this.overlayOn = true;
                this.overlayColor = 16447238;
                break;
            case 16:
            case 17:
                posBX = 118;
                posBY = 149;
                break;
            case 18:
            case 19:
                posBX = 118;
                posBY = 149;
                paletteIndex = 5;
                this.overlayOn = true;
                this.overlayColor = 16777215;
                break;
            case 20:
            case 21:
                posBX = 118;
                posBY = 177;
                break;
            case 22:
            case 23:
                posBX = 118;
                posBY = 219;
                break;
            default:
                // Frames 24 to 51 slide the sprite left 6 pixels a frame from x 118 (frame 30
                // gives 82) and lift it 4 pixels on odd frames. Frames 52 to 87 slide it from 176
                // by 2 a frame. It rests at 78 for frames 88-107 and at 93 after that.
                if (this.frame <= 51) {
                    posBY = 219 - ((this.frame - 24) % 2 == 0 ? 0 : 4);
                    posBX = 118 - 6 * (this.frame - 24);
                }
                if (GameScreen.isInRange(52, 87, this.frame)) {
                    posBY = 219;
                    posBX = 176 - 2 * (this.frame - 52);
                }
                if (GameScreen.isInRange(88, 107, this.frame)) {
                    posBY = 219;
                    posBX = 78;
                }
                if (this.frame > 107) {
                    posBY = 219;
                    posBX = 93;
                }
                break;
        }
        int layerB2;
        int posAX;
        int posAY;
        // Position and layer of sprA on the frames from 2 to 25 where (frame / 2) % 2 is 1. Each
        // pair moves it down, from y 120 toward 210.
        switch (this.frame) {
            case 2:
            case 3:
                layerB2 = 21;
                posAX = 92;
                posAY = 120;
                break;
            case 6:
            case 7:
                layerB2 = 22;
                posAX = 95;
                posAY = 143;
                break;
            case 10:
            case 11:
                layerB2 = 23;
                posAX = 99;
                posAY = 158;
                break;
            case 14:
            case 15:
                layerB2 = 23;
                posAX = 101;
                posAY = 178;
                break;
            case 18:
            case 19:
                layerB2 = 23;
                posAX = 101;
                posAY = 195;
                break;
            case 22:
            case 23:
                layerB2 = 23;
                posAX = 101;
                posAY = 210;
                break;
            default:
                posAX = 101;
                posAY = 210;
                layerB2 = this.frame % 2 == 0 ? 21 : 22;
                break;
        }
        // sprB positions for the other pairs, 4-5 and 8-9 through 24-25, from y 125 to 215. The
        // two sprites take turns every two frames.
        switch (this.frame) {
            case 4:
            case 5:
                layerA2 = 21;
                sprBX = 92;
                sprBY = 125;
                break;
            case 8:
            case 9:
                layerA2 = 22;
                sprBX = 95;
                sprBY = 148;
                break;
            case 12:
            case 13:
                layerA2 = 23;
                sprBX = 99;
                sprBY = 163;
                break;
            case 16:
            case 17:
                layerA2 = 23;
                sprBX = 101;
                sprBY = 183;
                break;
            case 20:
            case 21:
                layerA2 = 23;
                sprBX = 101;
                sprBY = 200;
                break;
            case 24:
            case 25:
                layerA2 = 23;
                sprBX = 101;
                sprBY = 215;
                break;
            default:
                break;
        }
        // Frames 0 to 15 draw at (88, 194). The whole sprite shows only through frame 8, then only
        // layerA, and paintFiltered is used whenever a palette is set.
        if (GameScreen.isInRange(0, 15, this.frame)) {
            if (showName != 0) {
                if (paletteIndex > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintFiltered(true, 88, 209 + this.offsetY, -1, paletteIndex);
                } else {
                    IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintAll(true, 88, 209 + this.offsetY);
                }
            }
            if (layerA > 0) {
                if (paletteIndex > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintFiltered(true, 88, 209 + this.offsetY, layerA, paletteIndex);
                } else {
                    IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintLayer(true, 88, 209 + this.offsetY, layerA);
                }
            }
        }
        // The flash covers what was drawn before it, including the frame 0-15 sprite. Sprites
        // drawn after it stay visible.
        drawOverlay();
        if (GameScreen.isInRange(16, 51, this.frame)) {
            if (paletteIndex > 0) {
                IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintFiltered(true, posBX + this.offsetX, posBY + this.offsetY, -1, paletteIndex);
            } else {
                IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintAll(true, posBX + this.offsetX, posBY + this.offsetY);
            }
        }
        if (GameScreen.isInRange(2, 25, this.frame)) {
            if ((this.frame / 2) % 2 == 1) {
                IdTable.slotSprites[IdTable.allocSlot(sprA)].paintLayer(true, posAX + this.offsetX, posAY + this.offsetY, -1);
                if (layerB2 > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(sprA)].paintLayer(true, posAX + this.offsetX, posAY + this.offsetY, layerB2);
                }
            } else {
                if (this.frame == 25) {
                }
                IdTable.slotSprites[IdTable.allocSlot(sprB)].paintLayer(true, sprBX + this.offsetX, sprBY + this.offsetY, -1);
                if (layerA2 > 0) {
                    IdTable.slotSprites[IdTable.allocSlot(sprB)].paintLayer(true, sprBX + this.offsetX, sprBY + this.offsetY, layerA2);
                }
            }
        }
        if (this.frame > 25) {
            IdTable.slotSprites[IdTable.allocSlot(sprC)].paintLayer(true, 101 + this.offsetX, 221 + this.offsetY, -1);
            IdTable.slotSprites[IdTable.allocSlot(sprC)].paintLayer(true, 101 + this.offsetX, 221 + this.offsetY, (this.frame / 2) % 2 == 1 ? 21 : 22);
        }
        // From frame 52 the sprite is drawn twice, mirrored about x 68, the second time with
        // paintAll's flag false. For 52-87 the copies sit at posBX - 20 and 156 - posBX, so frame
        // 52 gives 156 and -20 and the pair closes in. From 88 they sit at posBX and 136 - posBX.
        if (GameScreen.isInRange(52, 87, this.frame)) {
            IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintAll(true, posBX - 20, posBY + this.offsetY);
            IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintAll(false, 68 - (posBX - 68) + 20, posBY + this.offsetY);
        }
        if (this.frame >= 88) {
            if (GameScreen.isInRange(92, 103, this.frame)) {
                GameCanvas.graphics.drawImage(GameScreen.enemySprite.getImageAt((this.frame / 2) % 2 == 0 ? 194 : 194), 101 + this.offsetX, posBY + this.offsetY + 5, 33);
            }
            IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintAll(true, posBX, posBY + this.offsetY);
            IdTable.slotSprites[IdTable.allocSlot(this.spriteId)].paintAll(false, 68 - (posBX - 68), posBY + this.offsetY);
        }
        if (this.frame == 53) {
            GameScreen.enemySprite.clearCache();
        }
    }

    /**
     * Steps scene 24's intro (phase 1) and is called from updateLevel while inCutscene. Boss
     * units[4] runs through states 16, 18 and 19 in steps 3 to 5. It updates only while no message
     * is open, so it pauses for each line. dialogIndex counts shown lines, and each step waits for
     * a specific value.
     */
    private void updateScript() {
        if (StoryScene.aPauseOpen && StoryScene.aPauseImageState == 1) {
            return;
        }
        switch (this.cutscenePhase) {
            case 1:
                switch (this.cutsceneStep) {
                    case 1:
                        this.units[4].update();
                        this.units[4].updateScreenPos();
                        if (this.units[4].state != 2) {
                            this.cutsceneStep++;
                            GameScreen.showMessage("可恶，你们竟然来到了这里！", 10, 275);
                            return;
                        }
                        return;
                    case 2:
                        if (GameScreen.messageDone && this.dialogIndex < 6) {
                            this.dialogIndex++;
                        }
                        if (this.dialogIndex == 6 && GameScreen.messageDone) {
                            this.cutsceneStep++;
                            this.dialogIndex--;
                        } else {
                            switch (this.dialogIndex) {
                                case 2:
                                    GameScreen.showSpeakerMessage("就是你拿了我的百宝袋吗？", 10, 275, GameScreen.speakerDoraemon);
                                    break;
                                case 3:
                                    GameScreen.showSpeakerMessage("多亏你的百宝袋，我已经统治了周围的部落，做了大酋长，只要有百宝袋，很快我就可以统治全世界了！", 10, 275, GameScreen.speakerThiefBoss);
                                    break;
                                case 4:
                                    GameScreen.showSpeakerMessage("我们不会让你这邪恶的计划达成的。", 10, 275, GameScreen.speakerDoraemon);
                                    break;
                                case 5:
                                    GameScreen.showSpeakerMessage("现在这里已经都归我统治，你们是逃不掉的了，我要用“变大放大镜”把我的士兵的长矛无限放大，投向你们，哈哈哈哈！", 10, 275, GameScreen.speakerThiefBoss);
                                    break;
                            }
                        }
                        return;
                    case 3:
                        if (GameScreen.messageDone && this.dialogIndex == 6) {
                            this.dialogIndex++;
                            switch (this.dialogIndex) {
                                case 7:
                                    GameScreen.showSpeakerMessage("不好意思，那好像是我的0分试卷…", 10, 275, GameScreen.speakerNobita);
                                    break;
                            }
                        }
                        // The boss updates only while no message is open and it is in state 16. At
                        // its stateTimer 7 a line interrupts it, and when it leaves state 16 the
                        // script moves to step 4.
                        if (GameScreen.messageDone && this.units[4].state == 16) {
                            this.units[4].update();
                            this.units[4].updateScreenPos();
                            if (this.units[4].stateTimer == 7) {
                                GameScreen.showSpeakerMessage("变大放大镜~！", 10, 275, GameScreen.speakerThiefBoss);
                                this.dialogIndex++;
                            }
                            if (this.units[4].state != 16) {
                                this.cutsceneStep++;
                                GameScreen.showSpeakerMessage("我再掏…", 10, 275, GameScreen.speakerThiefBoss);
                                this.dialogIndex++;
                                return;
                            }
                            return;
                        }
                        return;
                    case 4:
                        if (GameScreen.messageDone && this.dialogIndex == 9) {
                            this.dialogIndex++;
                            switch (this.dialogIndex) {
                                case 10:
                                    GameScreen.showSpeakerMessage("那是人家特意藏起来的铜锣烧呢！", 10, 275, GameScreen.speakerDoraemon);
                                    break;
                            }
                        }
                        // Same pattern for state 18: dialogIndex becomes 9 at stateTimer 7, and
                        // the follow-up line comes at 10.
                        if (GameScreen.messageDone && this.units[4].state == 18) {
                            this.units[4].update();
                            this.units[4].updateScreenPos();
                            if (this.units[4].stateTimer == 7) {
                                GameScreen.showSpeakerMessage("变大放大镜~！", 10, 275, GameScreen.speakerThiefBoss);
                                this.dialogIndex++;
                            }
                            if (this.units[4].state != 18) {
                                GameScreen.showSpeakerMessage("我掏我掏我掏掏掏~！", 10, 275, GameScreen.speakerThiefBoss);
                                this.dialogIndex++;
                                this.cutsceneStep++;
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                        // The hint raised at state 19's stateTimer 7 (dialogIndex 12) stays until
                        // GameScreen.hintFrames exceeds 20 and the message is done. The boss waits
                        // while it is up.
                        if (GameScreen.messageDone && this.dialogIndex == 12 && GameScreen.hintFrames > 20) {
                            this.dialogIndex++;
                            GameScreen.hintShowing = false;
                            switch (this.dialogIndex) {
                                case 13:
                                    GameScreen.showSpeakerMessage("哈哈，这次没错了，攻击！", 10, 275, GameScreen.speakerThiefBoss);
                                    break;
                            }
                        }
                        if (!GameScreen.hintShowing && GameScreen.messageDone) {
                            if (this.units[4].state == 19) {
                                this.units[4].update();
                                this.units[4].updateScreenPos();
                                if (this.units[4].stateTimer == 7) {
                                    GameScreen.hintShowing = true;
                                    this.hintItem = 10;
                                    this.hintX = 5;
                                    GameScreen.showSpeakerMessage("变大放大镜~！", 10, 275, GameScreen.speakerThiefBoss);
                                    this.dialogIndex++;
                                }
                                // When state 19 ends, the boss switches to walk state 2 with
                                // moveDir 1 and moves left 6 pixels a frame. The state 2 block
                                // below also runs in that same call, so the first frame moves it
                                // 12. Once its screenX is below -20, step 6 starts.
                                if (this.units[4].state != 19) {
                                    this.bossRetreat = true;
                                    this.units[4].setState(2);
                                    this.units[4].moveDir = 1;
                                    Creature creature = this.units[4];
                                    creature.posX -= 6;
                                    this.units[4].updateScreenPos();
                                }
                            }
                            if (this.units[4].state == 2) {
                                this.units[4].updateFrame();
                                this.units[4].updateOffsets();
                                this.units[4].updateScreenPos();
                                Creature creature2 = this.units[4];
                                creature2.posX -= 6;
                                if (this.units[4].screenX < -20) {
                                    this.cutsceneStep++;
                                    GameScreen.showSpeakerMessage("用“缩小电筒”，把投掷的飞矛变到最小！", 10, 275, GameScreen.speakerDoraemon);
                                    this.dialogIndex++;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    case 6:
                        if (GameScreen.messageDone) {
                            // updateLevel returns before the hero's normal update during
                            // cutscenes, so the pose is animated here. The hint appears at
                            // animTick 10, and the next line and step 7 come after 40.
                            if (this.hero.state != 29) {
                                this.hero.setState(29);
                            }
                            this.hero.selectSpriteFrame();
                            this.hero.updateScreenPosition();
                            if (this.hero.state == 29 && this.hero.animTick == 10) {
                                GameScreen.hintShowing = true;
                                this.hintX = 4;
                                this.hintItem = 9;
                            }
                            if (this.hero.state == 29 && this.hero.animTick > 40) {
                                GameScreen.hintShowing = false;
                                GameScreen.showSpeakerMessage("大家同心协力一起打败他！", 10, 275, GameScreen.speakerDoraemon);
                                this.dialogIndex++;
                                this.cutsceneStep++;
                            }
                            this.hero.animTick++;
                            return;
                        }
                        return;
                    case 7:
                        // When the last line is done, play begins: StoryScene.aClockStopped is
                        // set, and updateLevel falls through into play in the same frame.
                        if (GameScreen.messageDone) {
                            StoryScene.aClockStopped = true;
                            this.inCutscene = false;
                            this.hero.setState(18);
                            this.hero.selectSpriteFrame();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 2:
                switch (this.cutsceneStep) {
                    case 1:
                        this.units[4].update();
                        this.units[4].updateScreenPos();
                        if (this.units[4].state == 2 && this.units[4].posX > 83) {
                        }
                        if (this.units[4].state != 2) {
                            this.cutsceneStep++;
                            GameScreen.showSpeakerMessage("可恶，你们竟然来到了这里！", 10, 275, GameScreen.speakerThiefBoss);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Cutscene layer for scene 24's paint. After bossRetreat it draws the lane rows, which paint
     * leaves out during cutscenes. In steps 1 to 7 it draws the open message box and the hint.
     */
    private void paintPhase(Graphics g) {
        if (!this.inCutscene) {
            return;
        }
        switch (this.cutscenePhase) {
            case 1:
                if (this.bossRetreat) {
                    drawBottomRow();
                    drawTopRow();
                }
                switch (this.cutsceneStep) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (!GameScreen.messageDone) {
                            GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frame);
                        }
                        GameScreen.drawHint(g, this.hintItem, this.hintX, 120);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
