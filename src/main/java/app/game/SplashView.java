/*
 * Drives the start-up screens of a 176 by 220 MIDP game: logo animations, an intro or progress
 * screen with stepped background loading, a sound on/off prompt, the animated title splash, and
 * pause and exit screens. StoryScene picks the scene; updateSplash draws one frame of it per call,
 * startSplash prepares scene 5, and releaseSplash frees what the scene just left had loaded. Most
 * state is static and shared, and the static runners use main, so a SplashView must be constructed
 * first. loadState is the logo runners' step or frame counter and then the switch runLoad reads.
 * Loading advances in steps: tickProgress calls startLoad on even progress values, startLoad
 * starts a LoadTask thread, and loadDone holds the odd values until stopLoad runs.
 */
package app.game;

import app.engine.GameCanvas;
import app.engine.GameConfig;
import app.engine.LoadTask;
import app.engine.Log;
import app.image.BinImageLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance fields (frame, phase, tick, mode, soundImage) belong to one view. Everything the static
 * methods touch is static and is shared by all views.
 */
public class SplashView {
    /**
     * Each constructor call overwrites this. The static methods runLogo, runLoad, runSoundPrompt
     * and drawExitPrompt read it, so they use the most recently constructed view's scene.
     */
    private static StoryScene main;

    /**
     * Intro image pack. startSplash creates it for scene 5, drawIntro selects an image with
     * getImage or getImageAt and then draws loader.currentImage, and releaseSplash clears its
     * cache and drops it when scene 5 is left.
     */
    private static BinImageLoader loader = null;

    private Image soundImage;
    /**
     * Intro frame counter. startSplash sets it to -2, so drawIntro shows two black frames and then
     * counts 0 to 36 through the sprite animation before switching phase.
     */
    private int frame = 0;
    /**
     * 0 while the intro sprites play; 1 once frame passes 36, after which drawIntro draws only the
     * loading bar.
     */
    private int phase = 0;
    /**
     * Logo runners use it either as a step code (0, 10, 1, 20, 2) or as a plain frame counter. It
     * is set to -1 on the handover to scene 5 and to -100 by tickProgress when progress completes.
     */
    public static int loadState = 0;

    /**
     * drawExitPrompt draws these centred on x 88 at y 59, 81 and 103, that is 22 pixels apart.
     */
    public static String[] labels = new String[] { "更多精彩游戏", "尽在游戏频道", "wap.playzone.example" };
    /**
     * Loaded from image 3 of the "g" pack on the first drawExitPrompt call and kept for later
     * calls.
     */
    public static Image banner;

    // Sprite offsets: low 16 bits are x, high 16 bits are y.
    private int[] spriteOffsetsA = new int[] { 5898289, 2293861, 1835040, 4259920 };

    /**
     * Same packing as spriteOffsetsA. drawIntro takes entry i from this table instead when bit 8+i
     * of the current frame's flags is set.
     */
    private int[] spriteOffsetsB = new int[] { 5374004, 2424927, 2293796, 4259913 };

    // Per-frame flags for 4 sprites: bits 0-3 visible, bits 4-7 image index,
    // bits 8-11 offset table, bits 12+ (2 bits each) palette nibble selector.
    private int[] frameFlags = new int[] { 360449, 360451, 372755, 340019, 340023, 340031, 602367, 1048575 };

    /**
     * Placement for the closing intro images: entry 0 for image 2, 1 for image 3, 2 for image 4,
     * and 3 or 4 for images 5 or 6 (index minus 2).
     */
    private int[] spriteOffsetsC = new int[] { 3801145, 3932220, 5111869, 2752585, 2490440 };

    /**
     * Each 4-bit nibble is one palette choice in drawIntro; the 2-bit selectors in frameFlags
     * pick the nibble.
     */
    private int paletteNibbles = 12816;

    public static String text = "";

    /**
     * drawSplash frame counter. It is compared against the mode 0 ranges, and its parity gates the
     * menuOrder stepping.
     */
    protected int tick = 0;

    protected int stepCount = 4;

    protected int stepLimit = 10;

    /**
     * Six values that drawSplash steps through GameScreen.bounceValue(0, 2, value, 1) on even
     * ticks only.
     */
    protected int[] menuOrder = new int[] { 0, 1, 2, 2, 0, 1 };

    /**
     * drawSplash branch: 0 plays the animated title, 1 draws the title once and changes to scene
     * 2.
     */
    protected int mode = 0;

    /**
     * Per-frame counter for runSoundPrompt, incremented at the end of each call. It is reset to 0
     * (then 1) when stage moves from 0 to 1.
     */
    static int subState = 0;

    /**
     * runSoundPrompt step: 0 is the sound question, 1 is the intro animation that follows the
     * answer.
     */
    static int stage = 0;

    /**
     * bgImage, glowImage, barImage, chimeImage and noteImage are filled together by runSoundPrompt
     * stage 0 and cleared together when a key answers the prompt.
     */
    public static Image bgImage;

    public static Image glowImage;

    public static Image barImage;

    public static Image chimeImage;

    public static Image noteImage;

    /**
     * Shared between the logo runners (which load it from the "logo" pack) and loadIntroImages
     * (which loads it from the "g" pack). Whichever runs while it is null fills it, and both test
     * it to decide whether to load.
     */
    private static Image logoImage;

    private static Image logoImageB;

    private static Image introImageC;

    private static Image introImageD;

    private static Image introImageE;

    private static Image introImageF;

    private static Image introImageG;

    private static Image introImageH;

    private static Image introImageI;

    private static Image introImageJ;

    /**
     * Index passed to main.loadScene or StoryScene.startScene by runLoad; stopLoad sets it to -1.
     */
    private static int loadIndex = 0;

    /**
     * False from startLoad until stopLoad. While false, tickProgress holds odd progress values.
     */
    private static boolean loadDone = true;

    private static LoadTask loadThread;

    /**
     * Progress count. startSplash sets it to -1, tickProgress adds 5 on even aTime frames, and the
     * bars clamp it to 1..100 for drawing.
     */
    private static int loadProgress = 0;

    /**
     * Stores the scene in the shared static main, so the last view constructed decides where every
     * static method sends its scene changes.
     */
    public SplashView(StoryScene gm) {
        main = gm;
    }

    /**
     * Only scene 5 needs setup. The case falls into the empty default, which has no effect.
     */
    public void startSplash() {
        switch (StoryScene.aScene) {
            case 5:
                this.frame = 0;
                this.phase = 0;
                try {
                    // Any exception from opening the pack is swallowed. The frame and progress
                    // resets below still run.
                    loader = new BinImageLoader("load", 8, 5);
                    loader.closeStream();
                } catch (Exception e) {
                }
                // -2 gives drawIntro two black frames before frame 0, and -1 is the first value
                // tickProgress steps from.
                this.frame = -2;
                loadProgress = -1;

            default:
                break;
        }
    }

    /**
     * Draws one frame for the current StoryScene.aScene. Scenes 4 and 5 each have two variants
     * chosen by Config.debugMode.
     */
    public void updateSplash() {
        switch (StoryScene.aScene) {
            // Falls through, so the splash is also drawn on the frame drawPressAnyKey is called.
            case 0:
                main.drawPressAnyKey();

            case 1:
                drawSplash();
                break;

            case 4:
                // Without debug mode, scene 4 shows the simple yes/no prompt. With it,
                // runSoundPrompt runs the animated prompt and logs any exception.
                if (Config.debugMode == false) {
                    drawSoundPrompt(GameCanvas.graphics);
                    return;
                }
                try {
                    runSoundPrompt();
                } catch (Exception e) {
                    Log.printError(e);
                }

                break;

            case 5:
                // The progress-only screen and the intro animation both end in the same loading
                // bar driven by tickProgress.
                if (Config.debugMode) {
                    drawProgress(GameCanvas.graphics);
                } else {
                    drawIntro(GameCanvas.graphics);
                }

            default:
                break;
        }
    }

    /**
     * Uses the previous scene, so it must run after the scene has changed. It frees soundImage
     * after scene 4 and the intro pack after scene 5.
     */
    public void releaseSplash() {
        switch (StoryScene.aPrevScene) {
            case 4:
                this.soundImage = null;
                break;

            case 5:
                loader.clearCache();
                loader = null;
                System.gc();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the exit screen and handles one key per frame. The banner is centred (anchor 3 is
     * HCENTER|VCENTER).
     */
    public static void drawExitPrompt() {
        if (banner == null) {
            try {
                // Any load failure is swallowed and banner stays null, so the next call tries
                // again.
                BinImageLoader to = new BinImageLoader("g", 15, 0);
                to.closeStream();
                banner = to.getImageAt(3);
            } catch (Exception e) {
            }
        }
        GameCanvas.graphics.drawImage(banner, 88, 110, 3);
        GameCanvas.graphics.setColor(16777215);
        for (int i = 0, y = 59; i < labels.length; i++, y = y + 22) {
            GameCanvas.graphics.drawString(labels[i], 88, y, 17);
        }

        // -7 pairs with the right label and quits. -6 pairs with the left label and opens a web
        // page through main.openUrl.
        switch (GameCanvas.lastKey) {
            case -7:
                GameCanvas.requestQuit();
                break;

            case -6:

                main.openUrl("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");

            default:
                break;
        }

        StoryScene.drawLeftText("确认", 16777215);
        StoryScene.drawRightText("退出", 16777215);
    }

    /**
     * Debug-mode loading screen: black background, a caption and a 100-pixel bar. It advances the
     * load through tickProgress on each call.
     */
    private void drawProgress(Graphics g) {
        if (!Config.debugMode) {
            return;
        }
        int width = 100;
        // Subtraction binds before the shift: (176 - 100) >> 1 = 38, so the bar spans x 38 to 138,
        // centred on the 176-pixel width.
        int pad = 176 - width >> 1;
        int packer = 0;
        int y = 32;
        GameCanvas.fillScreen(0);
        // packer becomes 32 + 134 = 166, the bar's top. The caption's bottom sits 17 pixels above,
        // at 149.
        packer += y + 134;
        GameCanvas.graphics.setColor(16777215);
        GameCanvas.graphics.drawString("装载中...", 88, packer - 17, Graphics.HCENTER | Graphics.BOTTOM);

        GameCanvas.graphics.setColor(598825);
        GameCanvas.graphics.fillRect(pad, packer, width, 4);

        GameCanvas.graphics.setColor(281460);
        GameCanvas.graphics.drawRect(pad - 1, packer - 1, width + 2, 6);

        GameCanvas.graphics.setColor(3066306);
        // Clamped to 1..100, so the bar always shows at least one pixel. Because width is 100, the
        // fill width equals pl, for example loadProgress 49 gives 49 pixels.
        int pl = loadProgress;
        if (pl <= 0) {
            pl = 1;
        }
        if (pl > 100) {
            pl = 100;
        }
        GameCanvas.graphics.fillRect(pad, packer, width * pl / 100, 5);

        GameCanvas.graphics.setColor(1278093);
        // A 2-pixel strip in a second colour over the lower part of the 5-pixel fill.
        GameCanvas.graphics.fillRect(pad, packer + 3, width * pl / 100, 2);
        tickProgress();
    }

    /**
     * Phase 0 plays a 37-frame sprite animation from the intro pack at origin (26, 32); phase 1
     * draws the loading bar and calls tickProgress. Offsets from the tables are added to this
     * origin, and anchor 3 centres each image.
     */
    private void drawIntro(Graphics g) {
        int vx = 26;
        int vy = 32;
        int skip = 3;

        // Negative frames only clear the screen and count up toward 0.
        if (frame < 0) {
            GameCanvas.fillScreen(0);
            frame++;
            return;
        }

        if (phase == 0) {
            GameCanvas.fillScreen(0);

            // With skip 3 each frameFlags entry lasts three frames. Frames 0 to 21 use entries 0
            // to 7 (21 / 3 = 7), which stays within the eight entries.
            if (frame < 8 * skip - (skip - 1)) {

                for (int i = 0; i < 4; i++) {

                    // Bit i of the flags makes sprite i visible on this frame. For example, a
                    // selector of 2 in bits 12+2i shifts paletteNibbles right by 8 and keeps bits
                    // 8 to 11 as the palette value.
                    if ((frameFlags[frame / skip] >> i & 0x1) != 0) {
                        // Each sprite reads one bit, so its image is 0 or 1. The palette byte is
                        // the chosen 4-bit nibble of paletteNibbles plus StoryScene.paletteOffset.
                        loader.getImage(frameFlags[frame / skip] >> 4 + i & 0x1,
                                (byte) ((paletteNibbles >> (frameFlags[frame / skip] >> 12 + (i << 1) & 0x3) * 4 & 0xF) + StoryScene.paletteOffset));
                        // Bit 8+i picks between tables A and B for sprite i's position.
                        int off = (frameFlags[frame / skip] >> 8 + i & 0x1) == 0 ? this.spriteOffsetsA[i] : this.spriteOffsetsB[i];
                        g.drawImage(loader.currentImage, vx + (off & 0xFFFF), vy + (off >> 16) & 0xFFFF, 3);
                    }
                }
            } else {

                // From frame 22 onward, image 2 is drawn at spriteOffsetsC[0] on every frame.
                loader.getImageAt(2);
                g.drawImage(loader.currentImage,
                        vx + (this.spriteOffsetsC[0] & 0xFFFF),
                        vy + (this.spriteOffsetsC[0] >> 16 & 0xFFFF), 3);

                // Only frame 22 passes this test, since this branch needs frame 22 or more. Its
                // white fill covers image 2 drawn just above.
                if (frame <= 8 * skip - 2) {
                    GameCanvas.fillScreen(16777215);
                }
                if (frame > 8 * skip - 2) {

                    // Alternates by frame / 3: frame 23 (7, odd) gives image 6, frames 24 to 26
                    // (8) give image 5, and frames 27 to 29 give image 6.
                    int i = frame / skip % 2 == 0 ? 5 : 6;
                    loader.getImageAt(i + 0);
                    g.drawImage(loader.currentImage,
                            vx + (this.spriteOffsetsC[i - 2] & 0xFFFF),
                            vy + (this.spriteOffsetsC[i - 2] >> 16 & 0xFFFF), 3);

                    loader.getImageAt(3);
                    g.drawImage(loader.currentImage,
                            vx + (this.spriteOffsetsC[1] & 0xFFFF),
                            vy + (this.spriteOffsetsC[1] >> 16 & 0xFFFF), 3);

                    loader.getImageAt(4);
                    g.drawImage(loader.currentImage,
                            vx + (this.spriteOffsetsC[2] & 0xFFFF),
                            vy + (this.spriteOffsetsC[2] >> 16 & 0xFFFF), 3);
                }
            }

            frame++;
            // After frame 36 is drawn the counter reaches 37, which ends phase 0 and resets frame.
            if (frame > 12 * skip) {
                frame = 0;
                phase = 1;
            }
        } else {

            // Phase 1 clears nothing, so the bar is drawn over whatever the last intro frame left.
            // The layout matches drawProgress: x 38 to 138, top 166.
            int width = 100;
            int pad = 176 - width >> 1;
            int packer = 0;
            packer += vy + 134;
            GameCanvas.graphics.setColor(598825);
            GameCanvas.graphics.fillRect(pad, packer, width, 4);

            GameCanvas.graphics.setColor(281460);
            GameCanvas.graphics.drawRect(pad - 1, packer - 1, width + 2, 6);

            GameCanvas.graphics.setColor(3066306);
            int pl = loadProgress;
            if (pl <= 0) {
                pl = 1;
            }
            if (pl > 100) {
                pl = 100;
            }
            GameCanvas.graphics.fillRect(pad, packer, width * pl / 100, 5);

            GameCanvas.graphics.setColor(1278093);
            GameCanvas.graphics.fillRect(pad, packer + 3, width * pl / 100, 2);
            tickProgress();
        }
    }

    /**
     * Black full screen, a centred caption at y 102 and a left-key label; it handles no keys
     * itself.
     */
    public static void drawPaused() {

        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 176, 220);

        GameCanvas.graphics.setColor(16777215);

        GameCanvas.graphics.drawString("游戏暂停中...", 88,
                102, Graphics.HCENTER | Graphics.TOP);

        StoryScene.drawLeftText("继续游戏", 1048575);

    }

    /**
     * Draws one title-splash frame over the title background and two fixed corner images. The
     * branch taken depends on mode and tick, and the fade overlay is drawn last.
     */
    private void drawSplash() {
        int i, y;

        GameCanvas.fillScreen(16777215);

        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(30), 0, 0, Graphics.LEFT | Graphics.TOP);

        GameCanvas.graphics.drawImage(GameScreen.miscSprite.getImageAt(47), 88, 210, 3);

        GameCanvas.graphics.drawImage(GameScreen.miscSprite.getImageAt(51), 176, 0, Graphics.TOP | Graphics.RIGHT);

        // On odd ticks the loop exits before its first update, so menuOrder changes only every
        // other frame.
        for (i = 0; i < this.menuOrder.length; i++) {
            if (this.tick % 2 == 1)
                break;
            this.menuOrder[i] = GameScreen.bounceValue(0, 2, this.menuOrder[i], 1);
        }
        switch (this.mode) {
            case 0:

                // A tick below 13 is moved straight to 29. Mode 0 therefore starts at its last
                // frames and calls drawPressAnyKey once tick passes 29.
                if (this.tick < 13)
                    this.tick = 29;
                // Ticks 0 to 11: a white 30-by-30 image stretched to the screen fades out while
                // two copies of image 29 move apart from y 110.
                if (GameScreen.isInRange(0, 11, this.tick)) {

                    // pageImage is created, and fadeAlpha reset to 255, only when the image is
                    // absent. Tick 12 drops it, so a later run of this range starts again at full
                    // white.
                    if (GameScreen.pageImage == null) {
                        GameScreen.pageImage = Image.createImage(30, 30);
                        Graphics graphics = GameScreen.pageImage.getGraphics();
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, 30, 30);
                        GameScreen.fadeAlpha = 255;
                    }

                    GameScreen.drawFrame(GameScreen.pageImage, 0, 0, 176, 220, GameScreen.fadeAlpha);
                    // 255 drops by 21 per frame: 234, 213, and so on, reaching 3 after 12 frames.
                    // The clamp keeps any further step at 0.
                    GameScreen.fadeAlpha -= 21;
                    if (GameScreen.fadeAlpha <= 0)
                        GameScreen.fadeAlpha = 0;

                    // Integer division moves the images every second tick. For example, tick 4
                    // gives an offset of 36, so y is 74 for the upper copy and 146 for the lower.
                    y = 110 - this.tick / 2 * 18;
                    GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(29), 0, y, Graphics.LEFT | Graphics.BOTTOM);

                    y = 110 + this.tick / 2 * 18;
                    GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(29), 0, y, 1);
                }

                if (this.tick == 12)
                    GameScreen.pageImage = null;

                if (GameScreen.isInRange(13, 16, this.tick)) {
                    // The title drops 14 pixels per tick: tick 13 gives y -31 and tick 16 gives
                    // 11. It then settles by 3 per tick (3 to 12) and rises back by 4 (16 to 4)
                    // before resting at 10.
                    y = 0 + (this.tick - 12) * 14 - 45;
                    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(2), 88, y, Graphics.HCENTER | Graphics.TOP, 0);
                }

                if (GameScreen.isInRange(17, 20, this.tick)) {

                    y = 0 + (this.tick - 16) * 3;
                    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(2), 88, y, Graphics.HCENTER | Graphics.TOP, 0);
                }

                if (GameScreen.isInRange(21, 24, this.tick)) {

                    y = 0 - (this.tick - 20) * 4 + 20;
                    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(2), 88, y, Graphics.HCENTER | Graphics.TOP, 0);
                }

                if (this.tick > 24)
                    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(2), 88, 10, Graphics.HCENTER | Graphics.TOP, 0);

                // Image 4 sits at y 64 for ticks 24 and 25 and at 57 from tick 26. Ticks 28 and 29
                // show its byte-5 variant instead.
                if (GameScreen.isInRange(24, 25, this.tick))
                    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(4), 88, 64, Graphics.HCENTER | Graphics.TOP, 0);

                if (GameScreen.isInRange(28, 29, this.tick))
                    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImage(4, (byte) 5), 88, 57, Graphics.HCENTER | Graphics.TOP, 0);

                if (this.tick > 29 || GameScreen.isInRange(26, 27, this.tick))
                    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(4), 88, 57, Graphics.HCENTER | Graphics.TOP, 0);

                if (this.tick > 29)
                    main.drawPressAnyKey();
                break;

            case 1:

                GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(2), 88, 10, Graphics.HCENTER | Graphics.TOP, 0);

                GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(4), 88, 57, Graphics.HCENTER | Graphics.TOP, 0);

                // Mode 1 shows the finished title for a single frame and then hands over to scene
                // 2.
                main.changeScene(2);
                break;
        }

        // tick stays put while GameScreen.pauseRequested is set, which holds the splash on its
        // current frame.
        if (!GameScreen.pauseRequested) {
            this.tick++;
        }

        GameScreen.drawFadeOut(GameCanvas.graphics);
    }

    /**
     * Fills the ten intro images from the "g" pack in one pass. It does nothing if logoImage is
     * already set, and swallows any failure.
     */
    public static void loadIntroImages() {
        try {
            if (logoImage == null) {
                BinImageLoader loader = new BinImageLoader("g", 15, 15);
                logoImage = loader.getImageAt(0);
                logoImageB = loader.getImageAt(5);
                introImageC = loader.getImageAt(6);
                introImageD = loader.getImageAt(7);
                introImageE = loader.getImageAt(8);
                introImageF = loader.getImageAt(9);
                introImageG = loader.getImageAt(10);
                introImageH = loader.getImageAt(11);
                introImageI = loader.getImageAt(12);
                introImageJ = loader.getImageAt(1);
                loader.closeStream();
                loader = null;
            }
        } catch (Exception err) {
        }
    }

    /**
     * Stage 0 shows the sound question; stage 1 plays a timed image sequence keyed on subState,
     * then moves to scene 1. Stage 1 draws logoImage and the intro images, which only
     * loadIntroImages fills from the "g" pack, so it relies on that having run.
     */
    public static void runSoundPrompt() {
        switch (stage) {
            case 0:
                // The five prompt images are loaded once and kept until a key answers the prompt.
                if (bgImage == null) {
                    BinImageLoader loader = new BinImageLoader("g", 15, 15);
                    bgImage = loader.getImageAt(4);
                    glowImage = loader.getImageAt(13);
                    barImage = loader.getImageAt(14);
                    chimeImage = loader.getImageAt(7);
                    noteImage = loader.getImageAt(1);
                    loader.closeStream();
                    loader = null;
                }

                GameCanvas.fillScreen(0);

                GameCanvas.graphics.drawImage(noteImage, 88, 110, 33);

                GameCanvas.graphics.drawImage(bgImage, 88, 132, 3);

                // The first 15 frames show only the two images. break skips the prompt and falls
                // to the subState++ at the end.
                if (subState < 15) {
                    break;
                }
                GameCanvas.graphics.drawImage(glowImage, 0, 220, 36);
                GameCanvas.graphics.drawImage(barImage, 176, 220, 40);

                GameCanvas.graphics.setColor(16777215);
                GameCanvas.graphics.drawString("是否开启音效",
                        88, 159, Graphics.HCENTER | Graphics.TOP);

                // Both answers drop the prompt images and set subState to 0 and then 1, so stage 1
                // begins with subState 1 and starts the music on that frame. The right key (-7)
                // sets volume 0; the others set 50.
                switch (GameCanvas.lastKey) {
                    case -7:

                        GameCanvas.volume = 0;
                        bgImage = null;
                        glowImage = null;
                        barImage = null;
                        chimeImage = null;
                        noteImage = null;
                        subState = 0;
                        stage = 1;
                        subState++;
                        return;

                    case -6:
                    case -5:
                    case 53:

                        GameCanvas.volume = 50;
                        bgImage = null;
                        glowImage = null;
                        barImage = null;
                        chimeImage = null;
                        noteImage = null;
                        subState = 0;
                        stage = 1;
                        subState++;
                        return;

                    // With no key pressed, the counter advances here and the method returns before
                    // the shared increment below.
                    default:
                        subState++;
                        return;
                }

            case 1:
                if (subState == 1) {
                    GameScreen.playMusic("gj");
                }
                GameCanvas.graphics.drawImage(logoImage, 88, 110, 3);

                // subState starts at 1 in this stage, so this covers 1 to 5. At 6 and 7 the three
                // images move down 5 pixels per step, to y 115 and 120. At 8 and 11 only logoImage
                // is drawn.
                if (GameScreen.isInRange(0, 5, subState)) {
                    GameCanvas.graphics.drawImage(logoImageB, 88, 110, 3);

                    GameCanvas.graphics.drawImage(introImageC, 140, 110, 3);

                    GameCanvas.graphics.drawImage(introImageD, 36, 110, 3);
                }

                if (GameScreen.isInRange(6, 7, subState)) {
                    GameCanvas.graphics.drawImage(logoImageB, 88, 110 + 5 * (subState - 5), 3);

                    GameCanvas.graphics.drawImage(introImageC, 140, 110 + 5 * (subState - 5), 3);

                    GameCanvas.graphics.drawImage(introImageD, 36, 110 + 5 * (subState - 5), 3);
                }

                // At 10 introImageI is drawn at y 73 with 0 as its fifth argument. At 9 and 12
                // introImageH is drawn at y 86 with 12 as its fifth argument.
                if (GameScreen.isInRange(9, 10, subState) || subState == 12) {
                    GameCanvas.drawImageClipped(
                            ((subState == 10) ? introImageI : introImageH),
                            63, 110 + ((subState == 10) ? -37 : -24),
                            0, (subState == 10) ? 0 : 12,
                            51, 48);
                }

                if (subState == 13) {
                    GameCanvas.drawImageClipped(
                            introImageI,
                            63, 73,
                            0, 0, 51, 48);
                    GameCanvas.graphics.drawImage(introImageG, 140, 110, 3);
                }

                if (subState == 14) {
                    GameCanvas.drawImageClipped(
                            introImageI,
                            115, 73,
                            0, 0, 51, 48);
                    GameCanvas.drawImageClipped(
                            introImageH,
                            11, 86,
                            0, 12, 51, 48);
                }

                if (subState == 15) {
                    GameCanvas.drawImageClipped(
                            introImageI,
                            11, 73,
                            0, 0, 51, 48);
                    GameCanvas.drawImageClipped(
                            introImageH,
                            115, 86,
                            0, 12, 51, 48);

                    GameCanvas.graphics.drawImage(introImageG, 88, 110, 3);
                }

                if (subState == 16) {
                    GameCanvas.drawImageClipped(
                            introImageI,
                            63, 73,
                            0, 0, 51, 48);
                    GameCanvas.graphics.drawImage(introImageG, 140, 110, 3);
                }

                if (subState == 17) {
                    GameCanvas.drawImageClipped(
                            introImageI,
                            115, 73,
                            0, 0, 51, 48);
                    GameCanvas.drawImageClipped(
                            introImageH,
                            11, 86,
                            0, 12, 51, 48);
                }

                if (subState == 18) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 102, 3);
                    GameCanvas.drawImageClipped(
                            introImageI,
                            11, 73,
                            0, 0, 51, 48);
                    GameCanvas.drawImageClipped(
                            introImageH,
                            115, 86,
                            0, 12, 51, 48);
                }

                if (subState == 19) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 106, 3);
                    GameCanvas.graphics.drawImage(introImageG, 140, 110, 3);
                }

                if (subState == 20) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.graphics.drawImage(introImageG, 36, 110, 3);
                }

                if (subState == 21) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.drawImageClipped(
                            introImageI,
                            11, 73,
                            0, 0, 51, 48);
                    GameCanvas.drawImageClipped(
                            introImageH,
                            115, 86,
                            0, 12, 51, 48);
                }

                if (subState == 22) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 114, 3);
                    GameCanvas.graphics.drawImage(introImageG, 140, 110, 3);
                }

                if (subState == 23) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 114, 3);
                    GameCanvas.graphics.drawImage(introImageG, 140, 110, 3);
                }

                if (subState == 24) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.graphics.drawImage(introImageE, 36, 130, 3);
                }

                if (subState == 25) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.graphics.drawImage(introImageE, 36, 110, 3);
                    GameCanvas.graphics.drawImage(introImageG, 140, 110, 3);
                }

                if (subState == 26) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.graphics.drawImage(introImageE, 36, 109, 3);
                    GameCanvas.drawImageClipped(
                            introImageI,
                            115, 73,
                            0, 0, 51, 48);
                }

                if (subState == 27) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.graphics.drawImage(introImageE, 36, 110, 3);
                    GameCanvas.graphics.drawImage(introImageF, 140, 110, 3);
                }

                if (subState == 28) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.graphics.drawImage(introImageE, 36, 110, 3);
                }

                // introImageF rises 15 pixels per step: 110 at 29 and 95 at 30. From 31 it is back
                // at 110.
                if (GameScreen.isInRange(29, 30, subState)) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.graphics.drawImage(introImageE, 36, 110, 3);
                    GameCanvas.graphics.drawImage(introImageF, 140, 140 - (subState - 27) * 15, 3);
                }

                if (subState > 30) {
                    GameCanvas.graphics.drawImage(introImageD, 88, 110, 3);
                    GameCanvas.graphics.drawImage(introImageE, 36, 110, 3);
                    GameCanvas.graphics.drawImage(introImageF, 140, 110, 3);
                }

                // subState 41 is the first frame past 40. The ten intro images are dropped before
                // the scene changes to 1, the music is switched off and sound "1.1" is played.
                if (subState > 40) {
                    logoImage = null;
                    logoImageB = null;
                    introImageC = null;
                    introImageD = null;
                    introImageE = null;
                    introImageF = null;
                    introImageG = null;
                    introImageH = null;
                    introImageI = null;
                    introImageJ = null;
                    main.changeScene(1);
                    GameScreen.setMusicEnabled(false);
                    GameScreen.playSound("1.1");
                }

            default:
                break;
        }
        // Reached in stage 1 and in stage 0 before the prompt appears. The key branches of stage 0
        // return after their own increment.
        subState++;
    }

    /**
     * Keys are handled before drawing, so the frame on which a key changes the scene still draws
     * the prompt. The left answer sets volume 67 here, not 50 as in runSoundPrompt.
     */
    private void drawSoundPrompt(Graphics g) {
        GameCanvas.fillScreen(0);

        switch (GameCanvas.lastKey) {
            case -7:

                GameCanvas.volume = 0;

                main.changeScene(1);
                GameScreen.setMusicEnabled(false);
                break;

            case -6:
            case -5:
            case 53:

                GameCanvas.volume = 67;
                main.changeScene(1);
                GameScreen.setMusicEnabled(false);
                GameScreen.playSound("1.1");
                break;
        }

        // Loaded on first use from image 7 of the "load" pack. On failure the error is logged and
        // soundImage stays null, so the next frame tries again.
        if (soundImage == null) {
            try {
                BinImageLoader loader = new BinImageLoader("load", 8, 0);
                loader.closeStream();
                soundImage = loader.getImageAt(7);
                loader.clearCache();
                loader = null;
                System.gc();
            } catch (Exception e) {
                Log.printLine("err @ create sound pic : " + e.getMessage());
            }
        }

        // Bottom-centre anchor puts the image just above y 110, with the question 5 pixels below
        // at 115.
        g.drawImage(soundImage, 88, 110, Graphics.BOTTOM | Graphics.HCENTER);

        g.setColor(16777215);
        g.drawString("开启声音？", 88, 115, Graphics.HCENTER | Graphics.TOP);

        StoryScene.drawLeftText("是", 16777215);

        StoryScene.drawRightText("否", 16777215);
    }

    /**
     * Records the index and clears loadDone before the thread starts. It shares the class lock
     * with stopLoad and runLoad, so these three calls never interleave.
     */
    public static synchronized void startLoad(int type) {

        loadIndex = type;
        loadDone = false;
        loadThread = new LoadTask();
        new Thread(loadThread).start();
    }

    /**
     * Marks loading finished, which lets tickProgress move past an odd progress value. It also
     * clears the index and the thread reference.
     */
    public static synchronized void stopLoad() {
        loadDone = true;
        loadIndex = -1;
        loadThread = null;
    }

    public static boolean isReady() {
        return loadDone;
    }

    /**
     * Chooses the path by loadState. At -1 or higher (logo and intro phases, including the 0 the
     * fade runners leave behind) it calls main.loadScene and logs any exception. Below -1, as set
     * to -100 when progress finishes, it calls StoryScene.startScene, which has no try around it.
     */
    public static final synchronized void runLoad() {
        if (loadState >= -1) {
            try {
                main.loadScene(loadIndex);
            } catch (Exception ex) {
                Log.printLine("loading err in loadByThread!!!" + ex.getMessage());
            }
        } else {
            StoryScene.startScene(loadIndex);
        }
    }

    // Starts a background load step on even progress values every other frame.
    private static void tickProgress() {
        // From -1 the count runs -1, 4, 9, 14 and so on. In Java -1 % 2 is -1, so the first step
        // neither starts nor waits. Even values start a load; odd values return while loadDone is
        // false, which also skips the +5 below and holds the bar.
        if (StoryScene.aTime % 2 == 0) {
            try {
                if (loadProgress % 2 == 0) {
                    startLoad(loadProgress);
                } else if (!loadDone) {
                    return;
                }
            } catch (Exception e) {
                Log.printTagged("loading err:", e.getMessage());
            }
        }
        // First true at 124, the first value in -1, 4, 9 … that is at least 120. That frame has
        // already called startLoad(124) above.
        if (loadProgress >= 120) {
            main.changeScene(4);
            loadState = -100;
        }
        // Uses the same even-aTime test as the start step, so on odd frames nothing is started,
        // awaited or advanced.
        if (StoryScene.aTime % 2 == 0) {
            loadProgress += 5;
        }
    }

    /**
     * Runs one frame of the logo chosen by Config.defaultMode; each logo ends by switching to scene
     * 5. Mode 0 skips the logo and switches at once. Errors are logged with the current loadState.
     */
    public static void runLogo() {
        try {
            if (Config.defaultMode == 1) {
                runLogoSlide();
            }
            if (Config.defaultMode == 2) {
                runLogoSlideOut();
            }
            if (Config.defaultMode == 3) {
                runLogoFadeIn();
            }
            if (Config.defaultMode == 4) {
                runLogoFade();
            }
            if (Config.defaultMode == 5) {
                runLogoSimple();
            }
            if (Config.defaultMode == 0) {
                main.changeScene(5);
                loadState = -1;
            }
        } catch (Exception e) {
            Log.printLine("Loading Err @ " + loadState);
            Log.printError(e);
        }
    }

    /**
     * Loads two logo images on first use and draws the first as two clipped pieces every frame.
     * logoImageB then slides in, holds, and hands over to scene 5.
     */
    private static void runLogoSlide() {
        if (logoImage == null) {
            BinImageLoader loader = new BinImageLoader("logo", 0, 0);
            logoImage = loader.nextImage();
            logoImageB = loader.nextImage();
            loader.closeStream();
            loader = null;
        }
        GameCanvas.fillScreen(16777215);
        GameCanvas.drawImageClipped(logoImage, 30, 26, 0, 0, 116, 77);

        GameCanvas.drawImageClipped(logoImage, 5, 129, 116, 0, 61, 77);

        // Step order is 0, 10, 1, 20, 2. Steps 0, 10 and 20 last one frame; 1 lasts until the
        // aTime countdown passes 0, and 2 lasts until aPanelTimer reaches 10.
        switch (loadState) {
            case 0:
                loadState = 10;
                break;

            case 10:
                // Borrows StoryScene's shared aTime as this logo's countdown.
                StoryScene.aTime = GameConfig.lineSpacing;
                loadState = 1;
                break;

            case 1:
                // x = 75 + aTime * 16. For example, with aTime 3 the image is drawn at 123, 107,
                // 91 and 75, reaching 75 at aTime 0; the next decrement to -1 ends the step.
                GameCanvas.graphics.drawImage(logoImageB, 75 + StoryScene.aTime * 16, GameConfig.bottomY, 20);
                StoryScene.aTime--;
                if (StoryScene.aTime < 0) {
                    loadState = 20;
                }
                break;

            case 20:
                GameCanvas.graphics.drawImage(logoImageB, 75, GameConfig.bottomY, 20);
                loadState = 2;
                break;

            case 2:
                GameCanvas.graphics.drawImage(logoImageB, 75, GameConfig.bottomY, 20);
                StoryScene.aPanelTimer++;
                // The test is ==, so aPanelTimer must be below 10 when this state is entered, or
                // the logo never hands over to scene 5. The other logo runners use the same test.
                if (StoryScene.aPanelTimer == 10) {
                    logoImage = null;
                    logoImageB = null;
                    System.gc();
                    main.changeScene(5);
                    loadState = -1;
                }
                break;
        }
    }

    /**
     * loadState counts frames. Frames 0 to 9 show logoImage, aTime is reset when the count becomes
     * 4, logoImageB slides in for lineSpacing frames, holds for 5, and then waits for aPanelTimer.
     */
    private static void runLogoFadeIn() {
        if (logoImage == null) {
            BinImageLoader loader = new BinImageLoader("logo", 0, 0);
            logoImage = loader.nextImage();
            logoImageB = loader.nextImage();
            loader.closeStream();
            loader = null;
        }
        GameCanvas.fillScreen(16777215);

        if (loadState < 10) {
            GameCanvas.graphics.drawImage(logoImage, 88, 110, 3);

        } else if (loadState < 10 + GameConfig.lineSpacing) {
            // aTime starts at lineSpacing, so the image enters centred at x 176. With lineSpacing
            // 8, aTime 4 gives 88 + 44 = 132, and the last slide frame (aTime 1) gives 99.
            GameCanvas.graphics.drawImage(logoImageB, 88 + StoryScene.aTime * 88 / GameConfig.lineSpacing, 110, 3);

            StoryScene.aTime--;
        } else if (loadState < 10 + GameConfig.lineSpacing + 5) {
            GameCanvas.graphics.drawImage(logoImageB, 88, 110, 3);
        } else {
            GameCanvas.graphics.drawImage(logoImageB, 88, 110, 3);

            StoryScene.aPanelTimer++;
            if (StoryScene.aPanelTimer == 10) {
                logoImage = null;
                logoImageB = null;
                System.gc();
                main.changeScene(5);
                loadState = -1;
            }
        }

        loadState++;
        if (loadState == 4) {
            StoryScene.aTime = GameConfig.lineSpacing;
        }
    }

    /**
     * Same steps and timing as runLogoSlide, but logoImageB stays at x 75 and blinks instead of
     * sliding.
     */
    private static void runLogoSlideOut() {
        if (logoImage == null) {
            BinImageLoader loader = new BinImageLoader("logo", 0, 0);
            logoImage = loader.nextImage();
            logoImageB = loader.nextImage();
            loader.closeStream();
            loader = null;
        }

        GameCanvas.fillScreen(16777215);

        GameCanvas.drawImageClipped(logoImage, 30, 26, 0, 0, 116, 77);

        GameCanvas.drawImageClipped(logoImage, 5, 129, 116, 0, 61, 77);

        switch (loadState) {
            case 0:
                loadState = 10;
                break;

            case 10:
                StoryScene.aTime = GameConfig.lineSpacing;
                loadState = 1;
                break;

            case 1:
                // Drawn only while aTime is even, so the image shows every other frame during the
                // countdown.
                if ((StoryScene.aTime & 0x1) == 0)
                    GameCanvas.graphics.drawImage(logoImageB, 75, GameConfig.bottomY, 20);
                StoryScene.aTime--;
                if (StoryScene.aTime < 0) {
                    loadState = 20;
                }
                break;

            case 20:
                GameCanvas.graphics.drawImage(logoImageB, 75, GameConfig.bottomY, 20);
                loadState = 2;
                break;

            case 2:
                GameCanvas.graphics.drawImage(logoImageB, 75, GameConfig.bottomY, 20);
                StoryScene.aPanelTimer++;
                if (StoryScene.aPanelTimer == 10) {
                    logoImage = null;
                    logoImageB = null;
                    System.gc();
                    main.changeScene(5);
                    loadState = -1;
                }
                break;
        }
    }

    /**
     * Same frame timing as runLogoFadeIn, but logoImageB blinks in place at the centre instead of
     * sliding.
     */
    private static void runLogoFade() {
        if (logoImage == null) {
            BinImageLoader loader = new BinImageLoader("logo", 0, 0);
            logoImage = loader.nextImage();
            logoImageB = loader.nextImage();
            loader.closeStream();
            loader = null;
        }
        GameCanvas.fillScreen(16777215);

        if (loadState < 10) {
            GameCanvas.graphics.drawImage(logoImage, 88, 110, 3);
        } else if (loadState < 10 + GameConfig.lineSpacing) {
            // Even aTime values draw the image and odd ones skip it, so it flashes while the count
            // runs down.
            if (StoryScene.aTime % 2 == 0) {
                GameCanvas.graphics.drawImage(logoImageB, 88, 110, 3);
            }
            StoryScene.aTime--;
        } else if (loadState < 10 + GameConfig.lineSpacing + 5) {
            GameCanvas.graphics.drawImage(logoImageB, 88, 110, 3);
        } else {
            GameCanvas.graphics.drawImage(logoImageB, 88, 110, 3);

            StoryScene.aPanelTimer++;
            if (StoryScene.aPanelTimer == 10) {
                logoImage = null;
                logoImageB = null;
                System.gc();
                main.changeScene(5);
                loadState = -1;
            }
        }

        loadState++;
        if (loadState == 4) {
            StoryScene.aTime = GameConfig.lineSpacing;
        }
    }

    /**
     * Shows only logoImageB on white. It slides in from the right over the step states used by
     * runLogoSlide and then holds until aPanelTimer reaches 10.
     */
    private static void runLogoSimple() {
        // Tested on logoImageB because logoImage is cleared right after loading. A logoImage test
        // would reload the pack every frame.
        if (logoImageB == null) {
            BinImageLoader loader = new BinImageLoader("logo", 0, 0);
            logoImage = loader.nextImage();
            logoImageB = loader.nextImage();
            // The first nextImage result is read only so that the second call returns logoImageB,
            // and it is then dropped.
            logoImage = null;
            loader.closeStream();
            loader = null;
        }
        GameCanvas.fillScreen(16777215);

        switch (loadState) {
            case 0:
                loadState = 10;
                break;

            case 10:
                StoryScene.aTime = GameConfig.lineSpacing;
                loadState = 1;
                break;

            case 1:
                // Same slide formula as runLogoFadeIn. With lineSpacing 0 this division throws
                // ArithmeticException, which runLogo catches and logs.
                GameCanvas.graphics.drawImage(logoImageB, 88 + StoryScene.aTime * 88 / GameConfig.lineSpacing, 110, 3);

                StoryScene.aTime--;
                if (StoryScene.aTime < 0) {
                    loadState = 20;
                }
                break;

            case 20:
                GameCanvas.graphics.drawImage(logoImageB, 88, 110, 3);
                loadState = 2;
                break;

            case 2:
                GameCanvas.graphics.drawImage(logoImageB, 88, 110, 3);
                StoryScene.aPanelTimer++;
                if (StoryScene.aPanelTimer == 10) {
                    logoImage = null;
                    logoImageB = null;
                    System.gc();
                    main.changeScene(5);
                    loadState = -1;
                }
                break;
        }
    }
}
