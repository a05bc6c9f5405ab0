/*
 * Holds the static state and helpers that every scene calls each frame. loadResources fills the
 * sprite-pack fields once and sets the camera box and panel bounds that GameScene later scrolls
 * and overrides. The message, fade, hint and effect routines keep their progress in static fields,
 * so each draw call both paints and advances its animation, and a start call (showMessage,
 * startFade, startFadeIn, spawnEffect, setFloatingEffect) has to come first before the matching
 * draw call shows anything. Scores and best scores are indexed by StoryScene.aScene minus 21. The
 * instance only keeps the midlet and resumes it on a thread of its own.
 */
package app.game;

import app.engine.GameCanvas;
import app.engine.Log;
import app.engine.MidiPlayer;
import app.engine.TextResource;
import app.engine.TrigTable;
import app.gfx.Blitter;
import app.image.BinImageLoader;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The thread that STA starts on its first startApp, and the static side of the game: the sprite
 * packs, the camera and panels, messages, effects, the clock, resources, the two freeze guards and
 * the cell map of the side-scrolling stage.
 */
public class GameScreen implements Runnable {
    public static BinImageLoader titleSprite;
    public static BinImageLoader menuSprite;
    public static BinImageLoader attrSprite;
    public static BinImageLoader dataSprite;
    public static BinImageLoader simpleSprite;
    public static BinImageLoader effectSprite;
    public static BinImageLoader gutSprite;
    public static BinImageLoader actorSprite;
    public static BinImageLoader miscSprite;
    public static BinImageLoader enemySprite;
    public static HitBox viewport;
    /**
     * Built in loadResources as a 1848 by 220 box; GameScene writes its left edge each frame to
     * scroll the level, and drawEffects adds that left edge to turn level x into screen x.
     */
    public static HitBox camera;
    public static int panelWidth;
    /**
     * panelLeft and panelRight start at camera.getLeft() and that plus panelWidth, and
     * GameScene.initStage replaces them with 0 and the level width through setPanelOrigin.
     */
    public static int panelLeft;
    public static int panelRight;
    /**
     * A 30 by 30 black image made by startFade or startFadeIn and set back to null when its fade
     * ends, so the next fade builds a fresh one.
     */
    public static Image pageImage;
    public static boolean fading;
    public static boolean fadingIn;
    public static boolean pulsing;
    /**
     * Shared by both fades: drawFadeOut and drawFadeIn move it by 25 a call and clamp it to
     * 0..255.
     */
    public static int fadeAlpha;
    /**
     * Added to effect x positions on top of camera.left; GameScene.resetAfterHit puts it back to
     * 0.
     */
    public static int offsetY;
    public static int verticalOffset;
    public static boolean panelOpen;
    public static boolean floatVisible;
    public static int floatFrame;
    public static int floatX;
    public static int floatY;
    public static long startTimeMs;
    public static long nowMs;
    /**
     * While false, the next updateElapsedTime call takes the current time as the new start, so
     * clearing it restarts the clock.
     */
    public static boolean timerStarted;
    public static int stageDurationSec;
    public static int elapsedSec;
    public static int difficulty;
    /**
     * True means drawMessageBox draws nothing; showMessage clears it and closing the box sets it
     * again.
     */
    public static boolean messageDone;
    public static boolean messageScrolling;
    public static int messageStartX;
    public static int messageY;
    public static int messageScrollStartY;
    public static int messageX;
    public static int messageBaseY;
    public static String message;
    public static int speakerNobita;
    public static int speakerDoraemon;
    public static int speakerDorami;
    public static int speakerShizuka;
    public static int speakerGian;
    public static int speakerSuneo;
    public static int speakerThief;
    public static int speakerThiefBoss;
    /**
     * 0 draws no name label; 1 to 8 pick one of the labels in drawMessageBox.
     */
    public static int speakerType;
    public static int softKeyLeft;
    public static boolean textBoxShown;
    public static int baseSetting;
    /**
     * Which 17-pixel step of a long text list is at the top; drawTextList keeps it within
     * 0..steps.
     */
    public static int scrollIndex;
    /**
     * Nine slots, one for each scene 21 to 29 through the index StoryScene.aScene minus 21.
     */
    public static int[] scores;
    public static int keyCode;
    public static int hintType;
    public static int hintFrames;
    public static boolean hintShowing;
    public static String[] itemNames;
    public static int fadeStage;
    public static int frameCounter;
    /**
     * A pool of ten effect slots; effectX, effectY and effectFrame are sized from it in the static
     * block, so the four arrays stay the same length.
     */
    public static boolean[] effectActive;
    public static int[] effectX;
    public static int[] effectY;
    public static int[] effectFrame;
    public static boolean introShown;
    public static boolean flagEnabled;
    public static int comboCount;
    public static int rewardCount;
    public static int pendingAction;
    public static boolean pauseRequested;
    public static boolean scrollForward;

    public static void release() {
    }

    /**
     * If one pack throws, the error is logged and the packs after it in the try block are skipped,
     * but the camera and panel setup below still runs.
     */
    public static void loadResources() {
        try {
            // Each sprite loads only when null, so repeat calls reuse what is already loaded.
            // StoryScene.aLoading reports progress 1..3.
            if (menuSprite == null) {
                menuSprite = new BinImageLoader("menu", 50, 50);
                menuSprite.closeStream();
            }
            if (enemySprite == null) {
                enemySprite = new BinImageLoader("enemy", 280, 280);
                enemySprite.closeStream();
            }
            if (gutSprite == null) {
                gutSprite = new BinImageLoader("gutimg", 36, 36);
                gutSprite.closeStream();
            }
            if (miscSprite == null) {
                miscSprite = new BinImageLoader("misc", 53, 53);
                miscSprite.closeStream();
            }
            StoryScene.aLoading = 1;
            if (actorSprite == null) {
                actorSprite = new BinImageLoader("actor", 101, 101);
                actorSprite.closeStream();
            }
            if (simpleSprite == null) {
                simpleSprite = new BinImageLoader("simple");
                simpleSprite.closeStream();
            }
            StoryScene.aLoading = 2;
            if (dataSprite == null) {
                dataSprite = new BinImageLoader("data", 48, 0);
                dataSprite.closeStream();
            }
            if (attrSprite == null) {
                attrSprite = new BinImageLoader("attr", 13, 0);
            }
            StoryScene.aLoading = 3;
        } catch (Exception exception) {
            Log.printError(exception);
        }
        // GameScene.initStage later calls setPanelOrigin, so these panel bounds hold only until a
        // stage is built.
        camera = new HitBox(0, 0, 1848, 220);
        panelWidth = 1260;
        panelLeft = camera.getLeft();
        panelRight = panelLeft + panelWidth;
        panelOpen = false;
    }

    /**
     * Whole seconds are kept by integer division, so 2500 ms since the start gives elapsedSec 2.
     */
    public static void updateElapsedTime() {
        if (!timerStarted) {
            startTimeMs = System.currentTimeMillis();
            timerStarted = true;
        }
        nowMs = System.currentTimeMillis();
        elapsedSec = (int) ((nowMs - startTimeMs) / 1000L);
    }

    /**
     * A message already showing blocks a new one; drawMessageBox sets message to null when the
     * player closes it, which lets the next call in. The y given is moved up by 90, so a y of 264
     * puts the first row at 174, inside the box drawn from 172.
     */
    public static void showMessage(String text, int x, int y) {
        if (message != "" && message != null) {
            return;
        }
        message = text;
        messageDone = false;
        messageScrolling = false;
        messageStartX = x;
        messageY = y - 90;
        messageX = x;
        messageBaseY = y - 90;
        speakerType = 0;
    }

    /**
     * Same as showMessage, but keeps the speaker code that chooses the name label drawn above the
     * box.
     */
    public static void showSpeakerMessage(String text, int x, int y, int speaker) {
        if (message != "" && message != null) {
            return;
        }
        message = text;
        messageDone = false;
        messageScrolling = false;
        messageStartX = x;
        messageY = y - 90 + 0;
        messageX = x;
        messageBaseY = y - 90;
        speakerType = speaker;
    }

    /**
     * The text is clipped to a 176 by 34 window, which shows two 17-pixel rows. An OK press
     * scrolls one row while text lies below that window and otherwise closes the message. For 30
     * characters at 11 a row there are three rows, so textBottom is messageY plus 51: the first
     * press scrolls, after which textBottom equals messageBaseY plus 34 and the next press closes.
     */
    public static void drawMessageBox(String text, int color, int offset, int tick) {
        if (messageDone) {
            return;
        }
        int charsPerLine = 11;
        String speakerLabel = "";
        drawTextBox();
        switch (speakerType) {
            case 0: {
                break;
            }
            case 1: {
                speakerLabel = "\u5927\u96c4\uff1a";
                break;
            }
            case 2: {
                speakerLabel = "\u54c6\u5566A\u68a6\uff1a";
                break;
            }
            case 3: {
                speakerLabel = "\u54c6\u5566\u7f8e\uff1a";
                break;
            }
            case 4: {
                speakerLabel = "\u9759\u9999\uff1a";
                break;
            }
            case 5: {
                speakerLabel = "\u80d6\u864e\uff1a";
                break;
            }
            case 6: {
                speakerLabel = "\u5c0f\u592b\uff1a";
                break;
            }
            case 7: {
                speakerLabel = "\u6587\u5316\u9057\u4ea7\u5c0f\u5077\uff1a";
                break;
            }
            case 8: {
                speakerLabel = "\u6587\u5316\u9057\u4ea7\u5c0f\u5077\u5934\u9886\uff1a";
                break;
            }
        }
        // Rows are the ceiling of length over 11, so 22 characters give two rows and 23 give
        // three.
        int lineCount = text.length() / charsPerLine + (text.length() % charsPerLine == 0 ? 0 : 1);
        int textBottom = lineCount * 17 + messageY;
        GameCanvas.graphics.setClip(messageX, messageBaseY, 176, 34);
        GameScreen.drawWrappedLinesAt(text, charsPerLine, text.length() / charsPerLine + (text.length() % charsPerLine == 0 ? 0 : 1), 0, messageStartX, messageY, color);
        GameCanvas.graphics.setClip(0, 0, 176, 220);
        // speakerType 0, or any code outside 1..8, leaves the label at the starting empty literal
        // and skips the label panel, whose width is 20 pixels a character.
        if (speakerLabel != "") {
            GameScreen.drawPanel(0, 147, speakerLabel.length() * 20, 23);
            GameCanvas.graphics.setColor(color);
            GameCanvas.graphics.drawString(speakerLabel, messageX - 5, 154 + softKeyLeft, 20);
        }
        // Keys -5 and 53 both act as OK here.
        switch (GameCanvas.lastKey) {
            case -5: 
            case 53: {
                // More text below the visible box: scroll one line, otherwise close the message
                if (textBottom > messageBaseY + 34) {
                    if (messageScrolling) break;
                    messageScrolling = true;
                    messageScrollStartY = messageY;
                    break;
                }
                messageDone = true;
                message = null;
                break;
            }
        }
        // The 17-pixel step and the end of scrolling happen in the same frame, so each OK press
        // moves the text up exactly one row.
        if (messageScrolling) {
            messageY -= 17;
            if (messageScrollStartY - messageY >= 17) {
                messageScrolling = false;
            }
        }
        GameCanvas.graphics.setClip(0, 0, 176, 220);
        // The prompt switches between the two 18 by 14 halves of image 29 every two ticks: ticks 0
        // and 1 show the left half, ticks 2 and 3 the right.
        if (tick / 2 % 2 == 0) {
            Blitter.drawRegion(miscSprite.getImageAt(29), 151, 195, 0, 0, 18, 14, 20);
        } else {
            Blitter.drawRegion(miscSprite.getImageAt(29), 151, 195, 18, 0, 18, 14, 20);
        }
    }

    /**
     * Starts the two-way pulse that drawFadeIn plays: fadeStage 0 climbs to full, then stage 1
     * falls back to zero. Unlike startFade, it restarts even while a pulse is running.
     */
    public static void startFadeIn() {
        if (GameScreen.pageImage == null) {
            GameScreen.pageImage = Image.createImage(30, 30);
        }
        Graphics graphics = GameScreen.pageImage.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 30, 30);
        fadeAlpha = 0;
        fadeStage = 0;
        pulsing = true;
    }

    /**
     * Ignored while a fade is running; a rising fade starts at alpha 0, a falling one at 255, and
     * drawFadeOut moves it from there.
     */
    public static void startFade(boolean increasing) {
        if (fading) {
            return;
        }
        if (GameScreen.pageImage == null) {
            GameScreen.pageImage = Image.createImage(30, 30);
        }
        Graphics graphics = GameScreen.pageImage.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 30, 30);
        fading = true;
        fadingIn = increasing;
        if (increasing) {
            fadeAlpha = 0;
        } else {
            fadeAlpha = 255;
        }
    }

    /**
     * Lines are 17 pixels apart. When they all fit in height they are drawn plainly; otherwise a
     * 5-pixel scrollbar is drawn at x plus width. For height 100 and 10 lines (170 pixels):
     * thumbHeight is 10000 / 170 = 58, steps is 70 / 17 + 1 = 5, stepHeight is (100 - 58) / 5 = 8,
     * and thumbLength is 100 - 58 - 40 + 58 = 60.
     */
    public static void drawTextList(TextResource text, int x, int y, int width, int height, int color) {
        textBoxShown = true;
        if (text.lineCount * 17 - height <= 0) {
            GameCanvas.graphics.setColor(color);
            for (int line = 0; line < text.lineCount; ++line) {
                GameCanvas.graphics.drawString(text.getLine(line), x, y + line * 17, 20);
            }
            GameCanvas.graphics.setClip(0, 0, 176, 220);
            return;
        }
        int thumbHeight = height * height / (text.lineCount * 17);
        GameCanvas.graphics.setColor(16284932);
        GameCanvas.graphics.fillRect(x + width, y, 5, height);
        int steps = (text.lineCount * 17 - height) / 17 + 1;
        int stepHeight = (height - thumbHeight) / steps;
        int thumbLength = height - thumbHeight - steps * stepHeight + thumbHeight;
        // Keys -1 and 50 scroll up, -2 and 56 scroll down; clamp then holds the index within
        // 0..steps.
        switch (GameCanvas.pressedKey) {
            case (-1): 
            case 50: {
                --scrollIndex;
                break;
            }
            case (-2): 
            case 56: {
                ++scrollIndex;
                break;
            }
        }
        scrollIndex = GameScreen.clamp(0, steps, scrollIndex);
        GameCanvas.graphics.setColor(16625771);
        GameCanvas.graphics.fillRect(x + width, y + scrollIndex * stepHeight, 5, thumbLength);
        for (int line = 0; line < text.lineCount; ++line) {
            if (text.getLine(line).length() <= 0) continue;
            GameCanvas.graphics.setColor(color);
            // Lines shorter than four characters skip both the icon check and the clip, and are
            // drawn as text.
            if (text.getLine(line).length() >= 4) {
                String prefix;
                prefix = text.getLine(line).substring(0, 3);
                // Lines of the form "imgN" draw icon N instead of text
                if (prefix.equals("img")) {
                    // An icon line is drawn only if its top edge lies inside the box; the number
                    // after the prefix is the 1-based frame of misc image 12, cut in 24 by 24
                    // cells.
                    if (GameScreen.isInRange(y, y + height, line * 17 + y - scrollIndex * 17 - 0)) {
                        GameScreen.drawSpriteFrame(GameCanvas.graphics, miscSprite.getImageAt(12), x, line * 17 + y - scrollIndex * 17 - 0, 24, 24, Integer.parseInt(text.getLine(line).substring(3)), 20);
                        GameCanvas.graphics.setColor(16769132);
                        GameCanvas.graphics.fillRect(0, 194, 176, 26);
                    }
                    continue;
                }
                GameCanvas.graphics.setClip(x, y, width, height);
            }
            GameCanvas.graphics.drawString(text.getLine(line), x, y - scrollIndex * 17 + line * 17, 20);
        }
        GameCanvas.graphics.setClip(0, 0, 176, 220);
    }

    /**
     * Draws the part from start to end in chunks of perLine, one row each, after forcing color
     * into 0..0xFFFFFF. With 25 characters at 11 a row the loop runs three times and draws 11, 11
     * and 3 characters.
     */
    public static void drawWrappedText(String text, int perLine, int start, int end, int x, int y, int color) {
        color = GameScreen.clamp(0, 16777215, color);
        GameCanvas.graphics.setColor(color);
        String part = text.substring(start, end);
        for (int line = 0; line < ((end - start) % perLine == 0 ? (end - start) / perLine : (end - start) / perLine + 1); ++line) {
            if (part.substring(line * perLine).length() >= perLine) {
                GameCanvas.graphics.drawString(part.substring(line * perLine, line * perLine + perLine), x, y + 17 * line, 20);
                continue;
            }
            GameCanvas.graphics.drawString(part.substring(line * perLine), x, y + 17 * line, 20);
        }
    }

    public static void drawScore() {
        if (!StoryScene.aStoryStarted) {
            return;
        }
        // scores has 9 slots indexed from state 21, so this assumes StoryScene.aScene is within
        // 21..29.
        GameScreen.drawOutlinedText("\u5f97\u5206\uff1a" + GameScreen.scores[StoryScene.aScene - 21], 16777215, 12877056, 88, 51, 33);
    }

    /**
     * Scenes are paired to tracks, and playSound loops the chosen one; a scene not listed here
     * leaves the current music as it is.
     */
    public static void playStageMusic() {
        switch (StoryScene.aScene) {
            case 1: 
            case 2: 
            case 30: {
                GameScreen.playSound("1.1");
                break;
            }
            case 20: 
            case 21: {
                GameScreen.playSound("2.1");
                break;
            }
            case 22: 
            case 280: {
                GameScreen.playSound("2.4");
                break;
            }
            case 23: 
            case 260: {
                GameScreen.playSound("2.3");
                break;
            }
            case 24: 
            case 240: {
                GameScreen.playSound("2.5");
                break;
            }
            case 300: 
            case 302: {
                GameScreen.playSound("2.2");
                break;
            }
        }
    }

    /**
     * Like drawWrappedText, but the caller gives the row count and a start offset into the whole
     * string, and the color is not clamped; only the last row may be shorter than perLine.
     */
    public static void drawWrappedLinesAt(String text, int perLine, int lines, int start, int x, int y, int color) {
        GameCanvas.graphics.setColor(color);
        for (int line = 0; line < lines; ++line) {
            if (text.substring(start + line * perLine).length() >= perLine) {
                GameCanvas.graphics.drawString(text.substring(start + line * perLine, start + line * perLine + perLine), x, y + 17 * line, 20);
                continue;
            }
            GameCanvas.graphics.drawString(text.substring(start + line * perLine), x, y + 17 * line, 20);
        }
    }

    public static void resetScores() {
        for (int index = 0; index < scores.length; ++index) {
            scores[index] = 0;
        }
    }

    /**
     * Counts only in story mode, in the slot for the current scene.
     */
    public static void incrementScore() {
        if (!StoryScene.aStoryStarted) {
            return;
        }
        ++GameScreen.scores[StoryScene.aScene - 21];
    }

    /**
     * Only in story mode and for scenes 21..240 inclusive; the stored best is replaced and saved
     * only when the current score is strictly higher.
     */
    public static void saveBestScore() {
        if (!StoryScene.aStoryStarted) {
            return;
        }
        if (!GameScreen.isInRange(21, 240, StoryScene.aScene)) {
            return;
        }
        if (GameScreen.scores[StoryScene.aScene - 21] > StoryScene.aBestScores[StoryScene.aScene - 21]) {
            StoryScene.aBestScores[StoryScene.aScene - 21] = GameScreen.scores[StoryScene.aScene - 21];
            StoryScene.saveBestScoreSlot();
        }
    }

    /**
     * Only the actor, enemy, gutimg and effect packs are cleared; menuSprite and miscSprite keep
     * their caches.
     */
    public static void clearSpriteCaches() {
        if (menuSprite != null) {
        }
        if (miscSprite != null) {
        }
        if (actorSprite != null) {
            actorSprite.clearCache();
        }
        if (enemySprite != null) {
            enemySprite.clearCache();
        }
        if (gutSprite != null) {
            gutSprite.clearCache();
        }
        if (effectSprite != null) {
            effectSprite.clearCache();
        }
    }

    /**
     * A filled rectangle with two outlines, the inner one inset by 2 pixels on every side.
     */
    public static void drawPanel(int x, int y, int width, int height) {
        GameCanvas.graphics.setColor(12386284);
        GameCanvas.graphics.fillRect(x, y, width, height);
        GameCanvas.graphics.setColor(1965245);
        GameCanvas.graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
        GameCanvas.graphics.drawRect(x, y, width, height);
    }

    /**
     * itemNames is indexed by item minus 1, so item 1 is the first name. The name stays for 16
     * calls: hintFrames reaches 16, which is over 15, and the hint hides; while hidden the counter
     * goes back to 0.
     */
    public static void drawHint(Graphics graphics, int item, int x, int y) {
        if (!hintShowing) {
            hintFrames = 0;
            return;
        }
        GameScreen.drawOutlinedText(itemNames[item - 1], 16776010, 11419930, 88, y, 33);
        ++hintFrames;
        if (hintFrames > 15) {
            hintShowing = false;
        }
    }

    /**
     * The rise takes 11 calls (alpha 0, 25, ... 250, then 275 clamped to 255), and the fall
     * another 11 (230 down to 5, then -20 clamped to 0). At the end pulsing goes false and
     * pageImage is dropped.
     */
    public static void drawFadeIn(Graphics graphics) {
        if (!pulsing) {
            fadeStage = 0;
            return;
        }
        if (fadeStage == 0) {
            fadeAlpha += 25;
            if (fadeAlpha >= 255) {
                fadeStage = 1;
                fadeAlpha = 255;
            }
        }
        if (fadeStage == 1) {
            fadeAlpha -= 25;
            if (fadeAlpha <= 0) {
                fadeStage = 1;
                fadeAlpha = 0;
                pulsing = false;
            }
        }
        if (pulsing) {
            GameScreen.drawFrame(GameScreen.pageImage, 0, 0, 176, 220, fadeAlpha);
        } else {
            GameScreen.pageImage = null;
        }
    }

    public static void drawFrame(Image image, int x, int y, int width, int height, int alpha) {
    }

    /**
     * The box covers the bottom 48 rows of the 176 by 220 screen, from y 172, which the message
     * text and label positions rely on.
     */
    public static void drawTextBox() {
        GameCanvas.graphics.setColor(12386284);
        GameCanvas.graphics.fillRect(0, 172, 176, 48);
        GameCanvas.graphics.setColor(1965245);
        GameCanvas.graphics.drawRect(2, 174, 172, 44);
        GameCanvas.graphics.drawRect(0, 172, 176, 48);
    }

    /**
     * Steps the fade begun by startFade by 25 each call; a rising fade reaches 255 on its 11th
     * call, a falling one reaches 0 on its 11th call, and the fade then ends. GameScene.paintStage
     * calls this every frame.
     */
    public static void drawFadeOut(Graphics graphics) {
        if (!fading) {
            return;
        }
        if (fadingIn) {
            fadeAlpha += 25;
            if (fadeAlpha >= 255) {
                fadeAlpha = 255;
                fading = false;
            }
        } else {
            fadeAlpha -= 25;
            if (fadeAlpha <= 0) {
                fadeAlpha = 0;
                fading = false;
            }
        }
        if (fading) {
            GameScreen.drawFrame(GameScreen.pageImage, 0, 0, 176, 220, fadeAlpha);
        } else {
            GameScreen.pageImage = null;
        }
    }

    /**
     * GameScene calls this with 0 and the level width.
     */
    public static void setPanelOrigin(int left, int right) {
        panelLeft = left;
        panelRight = right;
    }

    /**
     * Takes the first free slot of the pool; with all ten busy the effect is dropped. effectFrame
     * is not set here, so a new effect relies on drawEffects or resetEffects having left its
     * slot's frame at 0.
     */
    public static void spawnEffect(int x, int y) {
        for (int slot = 0; slot < GameScreen.effectActive.length; ++slot) {
            if (GameScreen.effectActive[slot]) continue;
            GameScreen.effectActive[slot] = true;
            GameScreen.effectX[slot] = x;
            GameScreen.effectY[slot] = y;
            return;
        }
    }

    public static void resetEffects() {
        for (int slot = 0; slot < GameScreen.effectActive.length; ++slot) {
            GameScreen.effectActive[slot] = false;
            GameScreen.effectFrame[slot] = 0;
        }
    }

    /**
     * Each active effect is drawn with effectFrame 0 to 6, seven calls showing pictures 21, 21,
     * 22, 22, 23, 23, 24, and the slot is freed when the frame passes 6. GameScene spawns at enemy
     * posY minus 20 plus 50, and the minus 50 here brings it back to posY minus 20, less twice
     * verticalOffset.
     */
    public static void drawEffects() {
        for (int slot = 0; slot < GameScreen.effectActive.length; ++slot) {
            if (!GameScreen.effectActive[slot]) continue;
            IdTable.slotSprites[IdTable.allocSlot(29)].paintLayer(true, GameScreen.effectX[slot] + offsetY + camera.left, GameScreen.effectY[slot] - verticalOffset - verticalOffset - 50, effectFrame[slot] / 2 + 21);
            ++GameScreen.effectFrame[slot];
            if (GameScreen.effectFrame[slot] <= 6) continue;
            GameScreen.effectActive[slot] = false;
            GameScreen.effectFrame[slot] = 0;
        }
    }

    /**
     * floatFrame is not reset here, so a call made mid-animation carries on from its current
     * frame.
     */
    public static void setFloatingEffect(boolean visible, int x, int y) {
        floatVisible = visible;
        floatX = x;
        floatY = y;
    }

    /**
     * The same seven-frame run as drawEffects, but for a single effect, and camera.top is added to
     * y.
     */
    public static void drawFloatingEffect() {
        if (!floatVisible) {
            return;
        }
        IdTable.slotSprites[IdTable.allocSlot(36)].paintLayer(true, floatX + offsetY + camera.left, floatY - verticalOffset - verticalOffset + camera.top, floatFrame / 2 + 21);
        ++floatFrame;
        if (floatFrame > 6) {
            floatVisible = false;
            floatFrame = 0;
        }
    }

    /**
     * Only types 1, 2 and 4 count as playable.
     */
    public static boolean isPlayableType(int type) {
        switch (type) {
            case 1: 
            case 2: 
            case 4: {
                return true;
            }
        }
        return false;
    }

    /**
     * The losing tune plays once per introShown; frame is GameScene's counter, reset to 0 at the
     * loss, so after 31 updates the game goes to scene 2.
     */
    public static void drawGameOverPanel(int width, int height, int frame) {
        if (!introShown) {
            introShown = true;
            GameScreen.playMusic("1.4");
        }
        GameCanvas.graphics.drawImage(miscSprite.getImageAt(40), 88, 110, 33);
        if (frame > 30) {
            StoryScene.changeScene(2);
        }
    }

    /**
     * After 30 frames, scenes 20 to 23 go on to the next scene (21 leads to 22) and every other
     * scene, such as 280, goes to scene 2.
     */
    public static void drawStageClearPanel(int width, int height, int frame) {
        ++rewardCount;
        // Music plays only while introShown is false, and the flag is shared with drawGameOverPanel.
        if (!introShown) {
            GameScreen.introShown = true;
            GameScreen.playMusic("1.5");
        }
        GameCanvas.graphics.drawImage(miscSprite.getImageAt(41), 88, 110, 33);
        if (frame > 30) {
            if (GameScreen.isInRange(20, 23, StoryScene.aScene)) {
                StoryScene.changeScene(StoryScene.aScene + 1);
            } else {
                StoryScene.changeScene(2);
            }
        }
    }

    /**
     * The screen is blacked out every call. Frames 0..11 are moved to 12, so the lives label shows
     * for frames 0 to 22 and frames 23 on are plain black; GameScene respawns the player at frame
     * 11 and ends the pause at 34.
     */
    public static void drawCountLabel(int x, int count, int frame, int width, int height) {
        GameCanvas.fillScreen(0);
        if (GameScreen.isInRange(0, 11, frame)) {
            frame = 12;
        }
        if (GameScreen.isInRange(23, 34, frame)) {
            frame = 34;
        }
        if (GameScreen.isInRange(12, 22, frame)) {
            GameScreen.drawOutlinedText("X " + count, 16777215, 0, 88, 110, 33);
        }
    }

    /**
     * A negative life count is shown as 0. Five empty hearts are drawn first, then one full heart
     * for every 2 health and a half heart for an odd remainder: health 7 gives three full hearts
     * and a half in slot 3. Image 14 holds full, half and empty hearts at x 0, 11 and 22.
     */
    public static void drawHealthBar(Graphics graphics, int x, int count, int health) {
        GameScreen.drawOutlinedText("X " + (count < 0 ? 0 : count), 16777215, 0, 65, 2, 20);
        for (int slot = 0; slot < 5; ++slot) {
            Blitter.drawRegion(miscSprite.getImageAt(14), 5 + slot * 11, 7, 22, 0, 11, 10, 20);
        }
        for (int slot = 0; slot < health / 2; ++slot) {
            Blitter.drawRegion(miscSprite.getImageAt(14), 5 + slot * 11, 7, 0, 0, 11, 10, 20);
        }
        if (health % 2 == 1) {
            Blitter.drawRegion(miscSprite.getImageAt(14), 5 + health / 2 * 11, 7, 11, 0, 11, 10, 20);
        }
    }

    /**
     * With 4 columns, frame 5 is column 0 of row 1, and frame 4, an exact multiple, is column 3 of
     * row 0.
     */
    public static void drawSpriteFrame(Graphics graphics, Image image, int x, int y, int frameWidth, int frameHeight, int frame, int anchor) {
        int columns = image.getWidth() / frameWidth;
        int rows = image.getHeight() / frameHeight;
        // Frames are numbered from 1, row by row
        Blitter.drawRegion(image, x, y, (frame % columns - 1 + (frame % columns == 0 ? columns : 0)) * frameWidth, (frame / columns + (frame % columns == 0 ? -1 : 0)) * frameHeight, frameWidth, frameHeight, anchor);
    }

    /**
     * Every pixel with a nonzero alpha byte becomes -1 (opaque white) and every other pixel
     * becomes 0 (fully transparent), keeping the outline of the shape; on failure the error is
     * logged and null is returned.
     */
    public static Image makeSilhouette(Image image) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getRGB(pixels, 0, width, 0, 0, width, height);
            for (int index = 0; index < pixels.length; ++index) {
                if (pixels[index] >> 24 != 0) {
                    pixels[index] = -1;
                    continue;
                }
                pixels[index] = 0;
            }
            return Image.createRGBImage(pixels, width, height, true);
        } catch (Exception exception) {
            Log.printLine("create rgb img error : " + exception.getMessage());
            return null;
        }
    }

    public static void drawMenuIcon() {
        GameCanvas.graphics.drawImage(menuSprite.getImageAt(38), 5, 215, 36);
    }

    /**
     * The sine term is subtracted because screen y grows downward, so positive angles point up the
     * screen.
     */
    public static void drawAngledLine(int x, int y, int angle, int length, int color) {
        int endX = x + TrigTable.cosScaled(angle, length);
        int endY = y - TrigTable.sinScaled(angle, length);
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawLine(x, y, endX, endY);
    }

    /**
     * The given point is the center: half the width and height are taken off to get the top-left
     * corner that fillArc expects.
     */
    public static void fillArcAt(Graphics graphics, int centerX, int centerY, int width, int height, int startAngle, int arcAngle, int color) {
        graphics.setColor(color);
        graphics.fillArc(centerX - width / 2, centerY - height / 2, width, height, startAngle, arcAngle);
    }

    /**
     * The bounds are swapped when given in reverse, so isInRange(34, 23, 30) is true; both ends
     * count.
     */
    public static boolean isInRange(int min, int max, int value) {
        if (min > max) {
            int sum = min + max;
            max = sum - max;
            min = sum - max;
        }
        if (value >= min && value <= max) {
            return true;
        }
        return false;
    }

    public static final void drawOutlinedText(String text, int color, int outlineColor, int x, int y, int anchor) {
        GameCanvas.graphics.setColor(outlineColor);
        GameCanvas.graphics.drawString(text, x - 1, y, anchor);
        GameCanvas.graphics.drawString(text, x + 1, y, anchor);
        GameCanvas.graphics.drawString(text, x, y - 1, anchor);
        GameCanvas.graphics.drawString(text, x, y + 1, anchor);
        GameCanvas.graphics.setColor(color);
        GameCanvas.graphics.drawString(text, x, y, anchor);
    }

    /**
     * Bounds in either order work. GameScene calls clamp(176 - 1848, 0, 88 - posX), so with the
     * player at x 500 the camera's left edge is -412, and it stays between -1672 and 0.
     */
    public static int clamp(int min, int max, int value) {
        if (min > max) {
            int sum = min + max;
            max = sum - max;
            min = sum - max;
        }
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    /**
     * Odds of 1 or less always return true; otherwise the call returns true only when
     * GameCanvas.nextInt(1, odds) yields odds itself.
     */
    public static boolean randomChance(int odds) {
        if (odds <= 1) {
            return true;
        }
        if (GameCanvas.nextInt(1, odds) == odds) {
            return true;
        }
        return false;
    }

    /**
     * Goes through playMusicIfIdle with false, while playSound loops its track through
     * playMusicLoop; both log a failure to build the player instead of throwing it.
     */
    public static void playMusic(String name) {
        try {
            GameCanvas.playMusicIfIdle(new MidiPlayer(name), false);
        } catch (Exception exception) {
            Log.printError(exception);
        }
    }

    public static void playSound(String name) {
        try {
            GameCanvas.playMusicLoop(new MidiPlayer(name));
        } catch (Exception exception) {
            Log.printError(exception);
        }
    }

    public static void playSfx() {
        // A one-shot that plays only when no music is playing, so stage music goes on.
        try {
            GameCanvas.playMusicIfIdle(new MidiPlayer("gj"), true);
        } catch (Exception exception) {
            Log.printError(exception);
        }
    }

    public static void setMusicEnabled(boolean enabled) {
        GameCanvas.soundEnabled = enabled;
    }

    /**
     * A single step of wrapping: wrapValue(0, 4, 5) gives 0 and wrapValue(0, 4, -1) gives 4; a
     * value further out is not folded back.
     */
    public static int wrapValue(int min, int max, int value) {
        if (value > max) {
            return min;
        }
        if (value < min) {
            return max;
        }
        return value;
    }

    /**
     * Advances by one every interval ticks, or on every call when interval is 0 or less, wrapping
     * past max to min; a value already outside the range resets to min. For example
     * stepWithinRange(0, 3, 3, 2, 4) steps to 4, which is over 3, and returns 0.
     */
    public static int stepWithinRange(int min, int max, int value, int interval, int tick) {
        int next = value;
        if (value >= min && value <= max) {
            if (interval > 0) {
                if (tick % interval == 0) {
                    ++next;
                }
            } else {
                ++next;
            }
            if (next > max) {
                return min;
            }
            return next;
        }
        return min;
    }

    /**
     * Moves value by step toward max or min according to the shared scrollForward flag, and flips
     * the flag at a bound, returning that bound. Callers all share one direction.
     */
    public static int bounceValue(int min, int max, int value, int step) {
        if (GameScreen.scrollForward) {
            if ((value += step) > max) {
                GameScreen.scrollForward = false;
                return max;
            }
        } else if ((value -= step) < min) {
            GameScreen.scrollForward = true;
            return min;
        }
        return value;
    }

    static {
        floatFrame = 0;
        floatX = 0;
        floatY = 0;
        timerStarted = false;
        stageDurationSec = 120;
        elapsedSec = 0;
        difficulty = 3;
        // Starting as done keeps drawMessageBox from drawing until a showMessage call.
        messageDone = true;
        messageScrolling = false;
        speakerNobita = 1;
        speakerDoraemon = 2;
        speakerDorami = 3;
        speakerShizuka = 4;
        speakerGian = 5;
        speakerSuneo = 6;
        speakerThief = 7;
        speakerThiefBoss = 8;
        // Used as a y adjustment for the speaker label, putting it at 154 - 5 = 149.
        softKeyLeft = -5;
        baseSetting = Config.defaultMode;
        scrollIndex = 0;
        scores = new int[9];
        keyCode = 0;
        hintShowing = false;
        itemNames = new String[]{"\u900f\u660e\u62ab\u98ce", "\u5957\u7269\u7ef3\u5b50", "\u7a7a\u6c14\u70ae", "\u9a6c\u7af9", "\u77ac\u95f4\u7c98\u5408\u67aa", "\u58f0\u97f3\u51dd\u56fa\u5242", "\u7b4b\u6597\u4e91\u9975\u6599", "\u683c\u6597\u5200", "\u7f29\u5c0f\u624b\u7535\u7b52", "\u53d8\u5927\u653e\u5927\u955c", "\u5fc5\u4e2d\u5f39\u5f13", "\u7ec6\u80de\u7f29\u5c0f\u67aa", "SL\u70df\u56f1"};
        fadeStage = 0;
        frameCounter = 0;
        effectActive = new boolean[]{false, false, false, false, false, false, false, false, false, false};
        effectX = new int[effectActive.length];
        effectY = new int[effectActive.length];
        effectFrame = new int[effectActive.length];
        introShown = false;
        flagEnabled = true;
        comboCount = 0;
        rewardCount = 0;
        pendingAction = 0;
        pauseRequested = false;
        scrollForward = true;
    }

    /**
     * Kept only so run can resume it.
     */
    private STA midlet;

    /**
     * Only the midlet is kept; the mode argument is not stored.
     */
    public GameScreen(STA midlet, int mode) {
        this.midlet = midlet;
    }

    /**
     * The new thread's run resumes the midlet.
     */
    public void startThread() {
        new Thread(this).start();
    }

    public void run() {
        midlet.resume();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * An absolute name is a file of the suite's own jar, found through one of its classes.
     */
    public static InputStream openStream(Class c, String name) {
        return GameScreen.class.getResourceAsStream(name);
    }

    public static InputStream openResource(Class c, String name) {
        return openStream(c, name);
    }

    /** Every caller returns when this is true; the game never freezes, so it is false. */
    public static boolean checkKey0() {
        return false;
    }

    /**
     * Returns false like checkKey0, so its callers also carry on.
     */
    public static boolean checkKey1() {
        return false;
    }

    /** The cell value (1 floor, 2 wall, 3 pit, 4 platform) of the side-scrolling stage's map. */
    public static int tileAt(int x, int y) {
        return StoryScene.gameScene.tileAt(x, y);
    }

    /**
     * Only wall cells (2) block; pits, platforms, floor and the off-map value -1 do not.
     */
    public static boolean isBlocked(int x, int y) {
        return tileAt(x, y) == 2;
    }
}
