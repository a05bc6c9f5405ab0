/*
 * Runs every screen of the game from one object: static scene ids select what paint draws each
 * frame, from the main menu, help, sound settings, story, level select and test screens to the
 * stage objects that createScene builds. changeScene and setScene only fill aNextScene;
 * updateScene applies the request later, calls leaveScene for the old scene and runs per-scene
 * setup, so a request made while painting takes effect on a following update. Most screens share
 * the static aTick frame counter, which scene setup or the screen itself resets, and read their
 * input from GameCanvas.lastKey. On stage scenes paint renders the first paused frame into an
 * off-screen image and then shows that image under the pause menu, so the stage stops updating
 * while paused. The unlocked level and best scores live in GameCanvas packed record fields and are
 * written back through saveRecords.
 */
package app.game;

import java.io.IOException;
import java.util.Vector;

import app.engine.GameCanvas;
import app.engine.Log;
import app.engine.MidiPlayer;
import app.engine.TextResource;
import app.engine.TrigTable;
import app.gfx.Blitter;
import app.image.BinImageLoader;
import app.image.Palette;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance owns the menu text, loaders and pause images; scene ids, loading counters and
 * overlay flags are static so static helpers such as changeScene, setScene and drawExitConfirm can
 * change them without a reference.
 */
public class StoryScene {

  /**
   * Started by updateScene after each full change, released by leaveScene and updated at the end
   * of every paint; drawPressAnyKey resets its tick and sets its mode to 1.
   */
  SplashView aSplashView;
  /**
   * Current scene id, -1 until the first change. paint maps it to a screen: 2 main menu, 3 help, 6
   * selector, 7 pause doors, 9 to 12 test screens, 20 to 24 and 240, 260, 280, 300, 302 stages, 30
   * sound, 31 story, 32 level select, 33 item list, 34 about, 35 ending.
   */
  static int aScene;
  /**
   * Pending scene id, or -1 when no change is waiting; updateScene copies it into aScene and puts
   * back -1, so only the last request made before the next update takes effect.
   */
  static int aNextScene = -1;
  /**
   * Scene active before the last applied change; leaveScene reads it to free the memory-test
   * blocks when scene 10 is left.
   */
  static int aPrevScene = -1;
  /**
   * Cleared on each full scene change; drawPressAnyKey counts it through 0 to 7 and shows its
   * prompt while it is below 4, which gives a four-frames-on, four-frames-off blink.
   */
  public static int aTime;
  public static int aPanelTimer;
  private int aAW;
  public GameCanvas aGameCanvas;
  Selector aSelector;
  public BinImageLoader aTextLoader;
  /**
   * Saved at packed field 114 slot 0; resetProgress sets it to 0, and main-menu item 2 stays
   * locked while it is below 5.
   */
  public static int aUnlockedLevel;    // highest unlocked stage
  /**
   * Nine score slots saved in packed field 146, slot i at index i; saveBestScoreSlot picks the
   * slot from the current stage scene id.
   */
  public static int[] aBestScores = new int[9];
  public boolean aReady = false;
  public boolean aPaused = false;
  /**
   * False while paused; pauseGame clears and resumeGame sets it, and handleKeyPress can open the
   * pause menu only while it is false.
   */
  public static boolean aInGame = false;
  /**
   * With aClockStopped set, aClockStartTime marks when the clock stopped and pauseGame adds the
   * stopped span to aGameTime and GameScreen.startTimeMs; without it pauseGame resets aGameTime to
   * 0.
   */
  public static boolean aClockStopped = false;
  public static long aGameTime;
  public static long aClockStartTime;
  public static boolean aSoundOn = true;
  /**
   * After a request made with false, the next updateScene only swaps the scene id, skipping
   * leaveScene, setup and the splash, and then sets this back to true for later changes.
   */
  private static boolean aFullSceneChange = true;
  /**
   * Help page 0, 1 or 2; drawHelp wraps it at both ends and picks the title and the text resource
   * from it.
   */
  private int aHelpPage = 0;
  private String[] aIntroText = {"",
      "\u54c6\u5566A\u68a6\u548c\u4ed6\u7684\u4f19\u4f34\u4eec\u4e3a\u4e86\u5bfb\u627e\u9057\u5931\u7684\u767e\u5b9d\u888b\uff0c\u6765\u5230\u4e86\u4f20\u8bf4\u4e2d\u7684\u53e4\u5df4\u6bd4\u4f26\u65f6\u671f\uff0c\u9047\u89c1\u4f7f\u7528\u5907\u7528\u767e\u5b9d\u888b\u9053\u5177\u7684\u795e\u79d8\u7ec4\u7ec7\u3002\u662f\u8c01\u5229\u7528\u4e86\u9057\u5931\u767e\u5b9d\u888b\u4e2d\u7684\u9053\u5177\uff1f\u80cc\u540e\u5230\u5e95\u6709\u7740\u600e\u4e48\u6837\u7684\u60ca\u5929\u9634\u8c0b\uff1f",
      ""};
  private int aIntroLine = 0;
  protected int aScoreNeed = 0;
  private int aSoundScale = 1;
  private boolean aKeyMoved = false;
  private boolean aClosingDoor = false;    // closing animation running
  private int[] aSparkX;
  private int[] aSparkY;
  private int[] aSparkLen;
  private int[] aSparkWidth;
  private int[] aSparkColor;
  private int[] aSparkAngle = new int[1];
  int aGridX = 25;
  int aGridY = 41;
  int[] aItemLevels = {4, 4, 3, 2, 5, 5, 5, 3, 4, 5, 4, 5, 3};
  boolean aItemShown = false;
  String[] aItemDescriptions = {"\u53ea\u8981\u62ab\u4e0a\u8fd9\u79cd\u62ab\u98ce\uff0c\u5c31\u4f1a\u53d8\u5f97\u900f\u660e\u3002",
      "\u53ea\u8981\u4f60\u7ed9\u8fd9\u6839\u5957\u7269\u7ef3\u5b50\u4e0b\u4e00\u9053\u547d\u4ee4\uff0c\u5c31\u80fd\u628a\u4efb\u4f55\u4e1c\u897f\uff0c\u4ece\u4efb\u4f55\u5730\u65b9\u5957\u8fc7\u6765\u3002",
      "\u8fd9\u662f\u4e00\u79cd\u5229\u7528\u6c14\u538b\u7684\u6b66\u5668\uff0c\u53ef\u4ee5\u6234\u5728\u624b\u4e0a\u4f7f\u7528\u3002",
      "\u8fd9\u662f\u4e8c\u5341\u4e00\u4e16\u7eaa\u51fa\u73b0\u7684\u4e00\u79cd\u6700\u65b0\u751f\u7269\uff0c\u5954\u8dd1\u7684\u901f\u5ea6\u975e\u5e38\u5feb\u3002",
      "\u8fd9\u662f\u4e00\u79cd\u8f6c\u77ac\u4e4b\u95f4\u5c31\u80fd\u628a\u654c\u4eba\u7c98\u4f4f\u7684\u67aa\u3002",
      "\u53ea\u8981\u5403\u4e0b\u8fd9\u79cd\u836f\uff0c\u5927\u58f0\u4e00\u558a\uff0c\u58f0\u97f3\u5c31\u4f1a\u51dd\u56fa\uff0c\u5e76\u5728\u7a7a\u4e2d\u98de\u884c\uff0c\u7ecf\u8fc7\u8bad\u7ec3\u80fd\u591f\u81ea\u7531\u7684\u9a7e\u9a6d\u3002",
      "\u8fd9\u662f\u4e00\u79cd\u3010\u7b4b\u6597\u4e91\u3011\u6700\u7231\u5403\u7684\u9975\u6599\uff0c\u5229\u7528\u7b4b\u6597\u4e91\u9975\u6599\uff0c\u53ef\u4ee5\u628a\u3010\u7b4b\u6597\u4e91\u3011\u5f15\u8bf1\u8fc7\u6765\u6293\u4f4f\u3002",
      "\u7528\u8fd9\u79cd\u5200\u5207\u5272\u4e1c\u897f\uff0c\u771f\u7684\u80fd\u591f\u5207\u4e0b\u6765\uff0c\u4f46\u662f\u53ea\u8981\u7528\u914d\u5957\u7684\u80f6\u6c34\u5c31\u80fd\u7acb\u523b\u63a5\u4e0a\u3002",
      "\u53ea\u8981\u88ab\u8fd9\u79cd\u7f29\u5c0f\u7535\u7b52\u7684\u706f\u5149\u7167\u7740\uff0c\u65e0\u8bba\u662f\u4ec0\u4e48\u4e1c\u897f\u90fd\u4f1a\u7f29\u5c0f\u3002",
      "\u7528\u8fd9\u79cd\u53d8\u5927\u653e\u5927\u955c\u770b\u5230\u7684\u4e1c\u897f\uff0c\u80fd\u771f\u7684\u53d8\u5927\u3002",
      "\u8fd9\u662f\u4e00\u79cd\u7784\u51c6\u76ee\u6807\u540e\uff0c\u767e\u53d1\u767e\u4e2d\u7684\u5f39\u5f13\u3002",
      "\u4ece\u8fd9\u79cd\u7ec6\u80de\u7f29\u5c0f\u5668\u4e2d\u53d1\u5c04\u51fa\u7684\u5149\u7ebf\uff0c\u53ea\u8981\u7167\u5728\u52a8\u7269\u6216\u690d\u7269\u4e0a\uff0c\u88ab\u7167\u5c04\u7684\u52a8\u690d\u7269\u5c31\u4f1a\u4e0d\u65ad\u7684\u7f29\u5c0f\u3002",
      "\u53ea\u8981\u6234\u4e0a\u8fd9\u79cd\u5e3d\u5b50\uff0c\u4efb\u4f55\u4e00\u4e2a\u4eba\u90fd\u4f1a\u53d8\u5f97\u50cfSL\u4e00\u6837\u5f3a\u5065\u6709\u529b\u3002"};
  private int aDialogStep = 0;
  private int[] aItemPos = {67, 95, 67, 83, 67, 95, 67, 95, 78, 67, 78, 64, 78, 64, 95, 95, 95, 169, 95, 189, 79, 72, 169,
      72};
  private boolean aStoryDone = false;
  private boolean aOutroStarted = false;
  private boolean aOutroDone = false;
  private String aEndingText = "\u5c31\u8fd9\u6837\uff0c\u54c6\u5566A\u68a6\u3001\u5927\u96c4\u548c\u4ed6\u7684\u4f19\u4f34\u4eec\uff0c\u4e00\u8d77\u8e0f\u4e0a\u4e86\u524d\u5f80\u53e4\u5df4\u6bd4\u4f26\u7684\u65f6\u7a7a\u4e4b\u65c5\u2026\u2026";
  private boolean aFadeStarted = false;
  private int[] aLevelX = {31, 11, 38, 57, 170, 166};
  private int[] aLevelY = {253, 200, 199, 91, 61, 291};
  private int aLevel = 0;
  private int aLevelW = 250;
  private int aLevelH = 250;
  private int aLevelGap = 30;
  private int aLevelTop = 100;
  public static boolean aFirstRun = true;
  public static boolean aContinueAsk = false;
  public static boolean aNewGameAsk = false;
  private int aLockTimer = 0;
  private boolean aLockShown = false;
  private int[] aScoreA = new int[3];
  private int[] aScoreB = new int[3];
  private int[] aScoreC = new int[3];
  private boolean aLevelLocked = false;
  String[] aLevelNamesShort = {"\u6559\u7a0b\u5173", "\u7a7a\u4e2d\u5927\u6218", "\u9006\u98ce\u800c\u884c",
      "\u6781\u5927\u6311\u6218"};
  String[] aMenuLevels = {"\u6559\u7a0b\u5173", "\u53d1\u73b0\u4e0e\u7a81\u88ad", "\u7a7a\u4e2d\u5927\u6218",
      "\u9006\u98ce\u800c\u884c", "\u6781\u5927\u6311\u6218"};
  String[] aLevelNamesAlt = {"\u6559\u7a0b\u5173", "\u53d1\u73b0\u4e0e\u7a81\u88ad", "\u7a7a\u4e2d\u5927\u6218",
      "\u6781\u5927\u6311\u6218\u4e00", "\u6781\u5927\u6311\u6218\u4e8c"};
  private int aLevelOffset = 0;
  private int aLevelAnim = 0;
  private boolean aLevelMoving = false;
  private Image aPauseImage;
  Graphics aScreenGraphics;
  public static int aPauseImageState = 0;    // 1 once the pause snapshot has been drawn
  public static GameScene gameScene;
  public static StageScene battleScene;
  public static BattleScreen cutsceneScene;
  public boolean aLoadDone = false;
  /**
   * Small, medium and large system fonts; drawFontTest prints their heights, applyTestFont
   * switches among them, and paint sets aMainFont on the pause snapshot graphics.
   */
  public static final Font aMainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final Font aSystemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static final Font aResultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  private int aFillHeight = 0;
  private int aFontInd = 0;
  public BinImageLoader[] aLoaders;
  public int aLoaderCount = 0;
  public String aStatus = "";
  private int aCounter = 0;
  private GameCanvas aCanvas = null;
  private TextResource aStoryRes;
  private TextResource aAboutRes;
  private TextResource aControlsRes;
  private TextResource aServiceRes;
  private TextResource aItemsRes;
  private int aHelpScroll;
  private int aPageCount;
  private int aTotalLines;
  int aMenuCount = 7;
  int aMenuIndex = 1;
  int aDoorOffset = 20;
  public static boolean aConfirming = false;
  /**
   * Loading target in tenths: drawLoading moves aLoadProgress towards aLoading * 10 by 2 units a
   * frame, capped at 60, and stage scenes paint their content only once progress has reached 60.
   */
  public static int aLoading = 0;
  public static int aLoadProgress = 0;
  public static boolean aExitConfirm = false;
  public static boolean aQuitted = false;
  private boolean aShowMoreGames = true;
  private static Image aMoreGamesIcon;
  private String[] aMenuItems = {"\u6545\u4e8b\u6a21\u5f0f", "\u9053\u5177\u56fe\u9274", "\u6e38\u620f\u8bbe\u7f6e",
      "\u6e38\u620f\u5e2e\u52a9", "\u5173  \u4e8e", "\u9000\u51fa\u6e38\u620f"};
  private String[] aMenuItemsAlt = {"\u6545\u4e8b\u6a21\u5f0f", "\u9053\u5177\u56fe\u9274", "\u6e38\u620f\u8bbe\u7f6e",
      "\u66f4\u591a\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u5173  \u4e8e"};
  private int aCursorOffset = 20;
  public static boolean aStoryStarted;
  /**
   * Frame counter shared by the menu, help, settings, story, ending, loading and pause screens;
   * each screen advances it once per painted frame, and most input waits until it passes a
   * screen-specific threshold.
   */
  public static int aTick = 0;
  private boolean aMenuConfirmed = false;
  private boolean aBackToMenu = false;
  /**
   * Subtracted from every y position in drawPauseDoors, so at 100 the whole door layout sits 100
   * pixels above the coordinates written there.
   */
  private int aVelocity = 100;
  public static boolean aReleaseStage = false;
  public static boolean aReleaseMenu = false;
  private String[] aPauseOptions = {"\u7ee7\u7eed\u6e38\u620f", "\u56de\u4e3b\u83dc\u5355", "\u6e38\u620f\u8bbe\u7f6e",
      "\u6e38\u620f\u5e2e\u52a9"};
  private int aPauseIndex = 1;
  private boolean aDone = false;
  private boolean aClosing = false;
  public static boolean aPauseOpen = false;
  public static boolean aHelpOpen = false;
  public static boolean aSoundOpen;
  private Image aSnapshot;
  /**
   * Extra y offset for the moving selection in drawPauseDoors; updateBounce plays a six-step
   * sequence from aBounceStep while aBouncing is set, with aBounceUp choosing the sign.
   */
  private int aBounce = 0;
  private int aBounceStep = 0;
  private boolean aBouncing = false;
  private boolean aBounceUp;
  private String[] aTestItems = {"\u5b57\u4f53\u6d4b\u8bd5", "\u5185\u5b58\u6d4b\u8bd5", "\u952e\u503c\u6d4b\u8bd5",
      "\u4e2d\u65ad\u6d4b\u8bd5", "\u77ed\u4fe1\u6d4b\u8bd5", "\u58f0\u97f3\u6d4b\u8bd5"};
  /**
   * Keeps the 10 KB blocks from preallocateMemory reachable until freeMemory empties it.
   */
  Vector garbage = new Vector<>();
  private int aScrollY = -32;
  /**
   * Eleven song slots; updateScene loops slot 1 when the level-select scene 32 starts.
   */
  static MidiPlayer[] aSongs = new MidiPlayer[11];
  public static int aCurrentSong = 0;
  static int paletteOffset = 0;
  public static Palette[] aPalettes = {new Palette(new int[]{10812, 4892}, new int[]{4194424, 1900854}),
      new Palette(new int[]{10812, 4892}, new int[]{7209472, 2098176}),
      new Palette(new int[]{10812, 4892}, new int[]{5719296, 2233344}),
      new Palette(new int[]{10812, 4892}, new int[]{10812, 4892}), new Palette(16777215), new Palette(16436746),
      new Palette(16771849)};

  /**
   * Only wires the canvas and the splash helper; aScene is -1, so paint matches no screen until a
   * scene change has been applied.
   */
  public StoryScene(GameCanvas paramGameCanvas)
  {
    aGameCanvas = paramGameCanvas;
    aScene = -1;
    aSplashView = new SplashView(this);
  }

  /**
   * Runs one loading step chosen by paramInt / 10: steps 0 to 9 read the text resources, 10 to 19
   * make the loader array, 20 to 29 load the menu images and saved progress, and any other step
   * does nothing. An IOException from a loader is passed on to the caller.
   */
  public void loadScene(int paramInt)
    throws IOException
  {
    switch (paramInt / 10)
    {
    case 0:
      GameCanvas.loadRecords();
      aSelector = new Selector(this);
      // Reads five text entries by index, 0 to 4, feeding the about, controls, story, service and
      // items texts; the stream is closed only after the last seek.
      aTextLoader = new BinImageLoader("raw", 5, 0);
      aStoryRes = new TextResource(aTextLoader.seekTo(2));
      aAboutRes = new TextResource(aTextLoader.seekTo(0));
      aControlsRes = new TextResource(aTextLoader.seekTo(1));
      aServiceRes = new TextResource(aTextLoader.seekTo(3));
      aItemsRes = new TextResource(aTextLoader.seekTo(4));

      // Help pages hold 11 lines, so the page count rounds up: 23 lines give 23 / 11 = 2 pages,
      // plus 1 for the remainder, 3 in all.
      aTotalLines = aStoryRes.lineCount;
      aPageCount = aStoryRes.lineCount / 11;
      if (aTotalLines % 11 != 0) {
        aPageCount += 1;
      }

      aTextLoader.closeStream();
      break;
    case 1:
      aLoaders = new BinImageLoader[30];
      break;
    case 2:
      // The menu sheet is built only while titleSprite is null, so later steps in this range skip
      // it; the intro images and saved progress are still read every time.
      if (GameScreen.titleSprite == null) {
        GameScreen.titleSprite = new BinImageLoader("mainmenu", 50, 100);
        GameScreen.titleSprite.closeStream();
        GameScreen.loadResources();
      }
      SplashView.loadIntroImages();
      loadSavedProgress();
      break;
    default:
      break;
    }
  }

  public void loadSavedProgress()
  {
    // Reads the same packed record fields that saveUnlockedLevel and saveBestScoreSlot write back.
    aUnlockedLevel = GameCanvas.readPacked(114, 0);
    for (int i = 0; i < aBestScores.length; i++)
    {
      aBestScores[i] = GameCanvas.readPacked(146, i);
    }
  }

  /**
   * Stores aUnlockedLevel at packed field 114 slot 0, then calls saveRecords so the value is
   * written out at once.
   */
  public static void saveUnlockedLevel()
  {
    GameCanvas.writePacked(aUnlockedLevel, 114, 0);
    GameCanvas.saveRecords();
  }

  /**
   * Writes only the score of the current stage: slot aScene - 21, so scene 21 writes slot 0 and
   * scene 23 writes slot 2. When aScene is outside the range given to isInRange, nothing is
   * written or saved.
   */
  public static void saveBestScoreSlot()
  {
    if (GameScreen.isInRange(21, 240, aScene)) {
      GameCanvas.writePacked(aBestScores[(aScene - 20 - 1)], 146, aScene - 20 - 1);
      GameCanvas.saveRecords();
    }
  }

  /**
   * Stops the in-game clock. With aClockStopped, the span since aClockStartTime is added to
   * aGameTime and to GameScreen.startTimeMs; otherwise aGameTime becomes l - aGameTime, which is
   * 0. Example: aGameTime 5000, stopped at 1000 and now 4000, gives l1 = 3000, so startTimeMs
   * grows by 3000 and aGameTime becomes 8000.
   */
  public void pauseGame()
  {
    GameScreen.playStageMusic();
    aPaused = true;
    long l = aGameTime;
    long l1;
    if (aClockStopped) {
      l1 = GameScreen.currentTimeMillis() - aClockStartTime;
      GameScreen.startTimeMs += l1;
    }
    else
    {
      l1 = -aGameTime;
    }
    aGameTime = (l + l1);
    aInGame = false;
  }

  /**
   * Restarts play: both key masks are cleared so a key held through the pause does not count as a
   * new press, and aClockStartTime is set to now or to 0, depending on aClockStopped, before
   * aInGame is set.
   */
  public void resumeGame()
  {
    GameCanvas.stopMusic();
    GameCanvas.pressedEdgeMask = 0;
    GameCanvas.prevHeldMask = 0;

    if (aClockStopped) {
      aClockStartTime = GameScreen.currentTimeMillis();
    }
    else
    {
      aClockStartTime = 0L;
    }
    aInGame = true;
  }

  /**
   * Only key -6 does anything, and only when aInGame is false, the scene is in 20 to 24, no help,
   * sound or pause overlay is open, loading has reached 60 and aSoundOn is set; it then opens the
   * pause menu.
   */
  public void handleKeyPress(int paramInt)
  {
    switch (aScene)
    {
    default:
      if ((!aInGame) && (GameScreen.isInRange(20, 24, aScene)) && (!aHelpOpen) && (!aSoundOpen) && (!aPauseOpen) && (aLoadProgress >= 60))
      {
        switch (paramInt)
        {
        case -6:
          if (aSoundOn) {
            aPauseOpen = true;
          }
          break;
        default:
          break;
        }
      }
      return;
    }
  }

  public void handleKeyRelease(int paramInt)
  {
  }

  public void onHide()
  {
  }

  /**
   * Applies a pending scene request, doing nothing when GameScreen.checkKey0 returns true or
   * nothing is pending. A partial change (aFullSceneChange false) only swaps ids; a full change
   * zeroes the timers, runs leaveScene, does the per-scene setup below and restarts the splash.
   */
  public void updateScene()
  {
    if (GameScreen.checkKey0()) {
      return;
    }

    if (aNextScene < 0) {
      return;
    }

    // The swap has to come before leaveScene, which reads aPrevScene for the old scene and aScene
    // for the new one.
    aPrevScene = aScene;
    aScene = aNextScene;
    aNextScene = -1;

    if (!aFullSceneChange)
    {
      aFullSceneChange = true;
      return;
    }

    aTime = 0;
    aPanelTimer = 0;
    leaveScene();
    switch (aScene) {
    case 2:
      aAW = 0;
      break;
    case 3:
      aHelpScroll = 0;
      aTick = 0;
      break;
    case 7:
      aAW = 0;
      break;
    case 10:
      // Scene 10 is the memory test: blocks are added until totalMemory reaches 1,843,200 bytes
      // (1800 KB), and leaveScene frees them when that scene is left.
      preallocateMemory(1843200L);
      break;
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    // Every stage scene stops the current music and clears aLoadDone so that paint starts the
    // stage music once loading reaches 60; createScene then builds the stage object for aScene.
    case 240:
    case 260:
    case 280:
    case 300:
    case 302:
      GameCanvas.stopMusic();
      aLoadDone = false;
      createScene();
      break;
    case 30:
      aTick = 0;
      break;
    case 32:
      GameCanvas.playMusicLoop(aSongs[1]);
      break;
    case 34:
      aTick = 0;
      break;
    // The ending scene needs fresh sparks, so all 30 are respawned before its first frame.
    case 35:
      initSparks();
      aTick = 0;
      break;
    default:
      break;
    }

    aSplashView.startSplash();
  }

  /**
   * Cleanup on every full change: the splash is released, the memory-test blocks are dropped when
   * scene 10 is left, sprite caches are cleared when the new scene is in 20 to 29, and scores and
   * game time are reset.
   */
  private void leaveScene()
  {
    aSplashView.releaseSplash();
    switch (aPrevScene) {
    case 10:
      freeMemory();
      break;
    default:
      break;
    }

    if (GameScreen.isInRange(20, 29, aScene)) {
      GameScreen.clearSpriteCaches();
    }

    GameScreen.resetScores();

    aGameTime = 0L;
  }

  /**
   * About screen: a bordered box with a header image and the about text. Key -7 is read only after
   * the first 12 frames; it sets aClosingDoor, and the next frame returns to the main menu.
   */
  private void drawAbout()
  {
    GameCanvas.fillScreen(16769132);
    GameCanvas.graphics.setColor(16751874);
    GameCanvas.graphics.drawLine(24, 34, 152, 34);
    GameCanvas.graphics.drawLine(24, 34, 24, 193);
    GameCanvas.graphics.drawLine(24, 193, 152, 193);
    GameCanvas.graphics.drawLine(152, 34, 152, 193);
    GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(5), 88, 32, 33);
    GameScreen.drawTextList(aAboutRes, GameConstants.textLeft, 34, 128, 159, 14517255);

    // Closing forces aTick to 23, so the door frames for 11 to 22 are skipped and the switch to
    // scene 2 happens on this same frame; aBackToMenu and scrollIndex are set up for the menu.
    if (aClosingDoor)
    {
      aTick = 23;
      GameScreen.drawOutlinedText("\u8fd4\u56de", 12182521, 24238, 171, 215, 40);
      if (GameScreen.isInRange(11, 22, aTick))
      {
        GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(29), 0, (aTick - 11) / 2 * 18, 36);
        GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(29), 0, 220 - (aTick - 11) / 2 * 18, 1);
      }
      if (aTick > 22)
      {
        changeScene(2);
        aBackToMenu = true;
        aClosingDoor = false;
        GameScreen.scrollIndex = 0;
        aTick = 0;
        return;
      }
      aTick += 1;
      return;
    }

    // updateScene sets aTick to 0 on entry, so keys are ignored while it runs from 0 to 11, the
    // first 12 frames.
    if (aTick > 11) {
      switch (GameCanvas.lastKey)
      {
      case -7:
        aClosingDoor = true;
        aTick = 10;
        break;
      default:
        break;
      }
    }

    GameScreen.drawOutlinedText("\u8fd4\u56de", 12182521, 24238, 171, 215, 40);

    if ((GameScreen.isInRange(0, 11, aTick)) && (!aClosingDoor))
    {
    }
    aTick += 1;
  }

  /**
   * Help screen with three pages. In scenes 20 to 240 it draws only while the pause menu has set
   * aHelpOpen; elsewhere it is the full scene 3. Codes -4 and 54 step forward, -3 and 52 step
   * back, and -7 closes.
   */
  private void drawHelp()
  {
    switch (aScene)
    {
    default:
      if ((GameScreen.isInRange(20, 240, aScene)) && (!aHelpOpen))
        return;
      GameCanvas.fillScreen(16769132);
      GameCanvas.graphics.setColor(16751874);
      GameCanvas.graphics.drawLine(24, 34, 152, 34);
      GameCanvas.graphics.drawLine(24, 34, 24, 193);
      GameCanvas.graphics.drawLine(24, 193, 152, 193);
      GameCanvas.graphics.drawLine(152, 34, 152, 193);

      // page arrows wobble in a three-frame cycle
      switch (aTick / 2 % 3)
      {
      case 0:
        Blitter.drawRegionFlipped(GameScreen.titleSprite.getImageAt(11), 21, 9, 22, 0, 16, 23, 2);
        Blitter.drawRegionFlipped(GameScreen.titleSprite.getImageAt(11), 139, 9, 22, 0, 16, 23, 0);
        break;
      case 1:
        Blitter.drawRegionFlipped(GameScreen.titleSprite.getImageAt(11), 20, 9, 22, 0, 16, 23, 2);
        Blitter.drawRegionFlipped(GameScreen.titleSprite.getImageAt(11), 140, 9, 22, 0, 16, 23, 0);
        break;
      case 2:
        Blitter.drawRegionFlipped(GameScreen.titleSprite.getImageAt(11), 13, 9, 0, 0, 22, 23, 2);
        Blitter.drawRegionFlipped(GameScreen.titleSprite.getImageAt(11), 141, 9, 0, 0, 22, 23, 0);
        break;
      default:
        break;
      }

      // Keys are read only when aTick is past 11 and no closing is running. The page wraps both
      // ways: page 2 plus one becomes 0, and page 0 minus one becomes 2; scrollIndex resets on
      // every turn so the new text starts at its top.
      if ((aTick > 11) && (!aClosingDoor))
      {
        switch (GameCanvas.lastKey)
        {
        case -7:
          aClosingDoor = true;
          aTick = 10;
          GameScreen.scrollIndex = 0;
          break;
        case -4:
        case 54:
          aHelpPage += 1;
          GameScreen.scrollIndex = 0;
          break;
        case -3:
        case 52:
          aHelpPage -= 1;
          GameScreen.scrollIndex = 0;
          break;
        default:
          break;
        }
        if (aHelpPage < 0) {
          aHelpPage = 2;
        }
        if (aHelpPage > 2) {
          aHelpPage = 0;
        }
      }

      GameScreen.drawOutlinedText(aHelpPage == 0 ? "\u64cd\u4f5c\u8bf4\u660e"
          : aHelpPage == 1 ? "\u6e38\u620f\u7b80\u4ecb" : "\u5ba2\u670d\u4fe1\u606f", 16776010, 11419930, 88, 30, 33);
      GameScreen.drawOutlinedText("\u8fd4\u56de", 12182521, 24238, 171, 215, 40);
      if (aHelpPage == 2) {
        GameScreen.drawTextList(aServiceRes, GameConstants.textLeft, 34, 128, 159, 14517255);
      }
      if (aHelpPage == 1) {
        GameScreen.drawTextList(aStoryRes, GameConstants.textLeft, 34, 128, 159, 14517255);
      }
      if (aHelpPage == 0) {
        GameScreen.drawTextList(aControlsRes, GameConstants.textLeft, 34, 128, 159, 14517255);
      }
      // On the first frame aTick jumps from 0 to 12, so keys are read from the second frame on
      // instead of after a 12-frame wait.
      if ((GameScreen.isInRange(0, 11, aTick)) && (!aClosingDoor)) {
        aTick = 12;
      }

      // While closing, aTick is raised to at least 23 and the exit runs at once: inside scenes 20
      // to 240 only the overlay closes, otherwise the scene returns to the main menu.
      if (aClosingDoor)
      {
        Log.printLine("01");
        GameScreen.drawOutlinedText(aHelpPage == 0 ? "\u64cd\u4f5c\u8bf4\u660e"
            : aHelpPage == 1 ? "\u6e38\u620f\u7b80\u4ecb" : "\u5ba2\u670d\u4fe1\u606f", 16776010, 11419930, 88, 30, 33);
        GameScreen.drawOutlinedText("\u8fd4\u56de", 12182521, 24238, 171, 215, 40);
        Log.printLine("02");
        if (aTick < 22) {
          aTick = 23;
        }
        if (GameScreen.isInRange(11, 22, aTick))
        {
          GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(29), 0, (aTick - 11) / 2 * 18, 36);
          GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(29), 0, 220 - (aTick - 11) / 2 * 18, 1);
        }
        if (aTick > 22)
        {
          if (GameScreen.isInRange(20, 240, aScene)) {
            aHelpOpen = false;
          }
          else {
            changeScene(2);
            aBackToMenu = true;
          }
          aClosingDoor = false;
          aTick = 0;
          return;
        }
        aTick += 1;
        return;
      }
      aTick += 1;
      return;
    }
  }

  /**
   * Sound settings, also an overlay on scenes 20 to 24 while aSoundOpen is set. The shown state
   * comes from GameCanvas.volume every frame as volume * 3 / 100, so 34 gives 102 / 100 = 1 and 0
   * gives 0, and both toggle states survive that recomputation.
   */
  private void drawSoundSettings()
  {
    aSoundScale = GameCanvas.volume * 3 / 100;

    switch (aScene)
    {
    default:
      if ((GameScreen.isInRange(20, 24, aScene)) && (!aSoundOpen))
        return;
      GameCanvas.fillScreen(16769132);
      GameCanvas.graphics.setColor(16751874);
      GameCanvas.graphics.drawLine(24, 34, 152, 34);
      GameCanvas.graphics.drawLine(24, 34, 24, 193);
      GameCanvas.graphics.drawLine(24, 193, 152, 193);
      GameCanvas.graphics.drawLine(152, 34, 152, 193);

      GameScreen.drawOutlinedText("\u58f0\u97f3\uff1a", 3859439, 15316062, 88, 83, 17);
      GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(38), 58, 110, 7);
      GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(38), 110, 110, 4);
      GameScreen.drawOutlinedText(aSoundScale == 1 ? "\u5f00" : "\u5173", 3859439, 15316062, 88, 110, 17);
      GameScreen.drawOutlinedText("\u8fd4\u56de", 12182521, 24238, 171, 215, 40);
      GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(5), 88, 32, 33);

      // Closing forces aTick to 23, skipping the door frames, so the overlay closes or the menu
      // returns on the same frame.
      if (aClosingDoor)
      {
        aTick = 23;
        if (GameScreen.isInRange(11, 22, aTick))
        {
          GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(29), 0, (aTick - 10) / 2 * 18, 36);
          GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(29), 0, 220 - (aTick - 10) / 2 * 18, 1);
        }
        if (aTick > 22)
        {
          if (GameScreen.isInRange(20, 24, aScene))
          {
            aSoundOpen = false;
          }
          else {
            changeScene(2);
            aBackToMenu = true;
          }
          aClosingDoor = false;
          aTick = 0;
        }
        aTick += 1;
        return;
      }

      // aTick is pinned to 12, so the opening branch below is never taken and keys are read on
      // every frame.
      aTick = 12;
      if (GameScreen.isInRange(0, 11, aTick))
      {
        GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(29), 0, 110 - aTick / 2 * 18, 36);
        GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(29), 0, 110 + aTick / 2 * 18, 1);
      }
      else {
        switch (GameCanvas.lastKey)
        {
        case -7:
          aClosingDoor = true;
          aTick = 10;
          break;
        case -4:
        case 54:
          aKeyMoved = true;
          aSoundScale += 1;
          aSoundScale = GameScreen.wrapValue(0, 1, aSoundScale);
          // Turns the scale into a volume: scale 1 gives 100 - 100 * 2 / 3 = 100 - 66 = 34, and
          // scale 0 gives 100 - 100 = 0. A volume of 0 also stops the music.
          GameCanvas.volume = (100 - 100 * (3 - aSoundScale) / 3);
          if (GameCanvas.volume == 0) {
            GameCanvas.stopMusic();
          }
          GameScreen.playStageMusic();
          aTick = 11;
          break;
        case -3:
        case 52:
          aKeyMoved = true;
          aSoundScale -= 1;
          aSoundScale = GameScreen.wrapValue(0, 1, aSoundScale);
          GameCanvas.volume = (100 - 100 * (3 - aSoundScale) / 3);
          if (GameCanvas.volume == 0) {
            GameCanvas.stopMusic();
          }
          GameScreen.playStageMusic();
          aTick = 11;
          break;
        default:
          break;
        }
      }
      aTick += 1;
      return;
    }
  }

  /**
   * Respawns one spark on a random angle from 0 to 359, 110 units from the screen centre (88, 110)
   * along that angle, with a random length of 20 to 120, a width of 1 or 2, and one of two
   * colours, picked by whether nextInt(1, 10) is below 6.
   */
  private void resetSpark(int index)
  {
    aSparkAngle[index] = GameCanvas.nextInt(0, 359);
    int value = 110;
    aSparkX[index] = (TrigTable.cosScaled(aSparkAngle[index], value) + 88);
    aSparkY[index] = (TrigTable.sinScaled(aSparkAngle[index], value) + 110);
    aSparkLen[index] = GameCanvas.nextInt(20, 120);
    aSparkWidth[index] = GameCanvas.nextInt(1, 2);
    aSparkColor[index] = (GameCanvas.nextInt(1, 10) < 6 ? 16248382 : 16777215);
  }

  /**
   * The arrays are made on the first call with 30 entries each, replacing the one-entry angle
   * array; every call then respawns all 30 sparks.
   */
  private void initSparks()
  {
    int i = 30;
    if (aSparkX == null) {
      aSparkAngle = new int[i];
      aSparkX = new int[i];
      aSparkY = new int[i];
      aSparkLen = new int[i];
      aSparkWidth = new int[i];
      aSparkColor = new int[i];
    }
    for (int i1 = 0; i1 < i; i1++) resetSpark(i1);
  }

  /**
   * Draws each spark and moves it 50 scaled units back along its angle, towards the centre.
   * aSparkAngle / 90 gives the quadrant, and the spark is respawned once it leaves its starting
   * side: for angles 0 to 89 it must keep x above 88 and y above 110.
   */
  private void drawSparks(Graphics paramGraphics)
  {
    for (int i = 0; i < aSparkX.length; i++)
    {
      paramGraphics.setColor(aSparkColor[i]);
      drawSparkLine(aSparkX[i], aSparkY[i], aSparkLen[i], aSparkWidth[i], aSparkAngle[i]);

      aSparkX[i] -= TrigTable.cosScaled(aSparkAngle[i], 50);
      aSparkY[i] -= TrigTable.sinScaled(aSparkAngle[i], 50);

      // respawn once the spark has crossed the screen centre
      switch (aSparkAngle[i] / 90)
      {
      case 0:
        if ((aSparkY[i] > 110) && (aSparkX[i] > 88)) break;
        resetSpark(i);
        break;
      case 1:
        if ((aSparkY[i] > 110) && (aSparkX[i] < 88)) break;
        resetSpark(i);
        break;
      case 2:
        if ((aSparkY[i] < 110) && (aSparkX[i] < 88)) break;
        resetSpark(i);
        break;
      case 3:
        if ((aSparkY[i] < 110) && (aSparkX[i] > 88)) break;
        resetSpark(i);
        break;
      default:
        break;
      }
    }
  }

  /**
   * Draws the spark as two parallel lines one pixel apart vertically, each running from (x, y) to
   * the point paramInt3 units away along angle paramInt5.
   */
  private void drawSparkLine(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    GameCanvas.graphics.drawLine(paramInt1, paramInt2, TrigTable.cosScaled(paramInt5, paramInt3) + paramInt1, TrigTable.sinScaled(paramInt5, paramInt3) + paramInt2);
    GameCanvas.graphics.drawLine(paramInt1, paramInt2 - 1, TrigTable.cosScaled(paramInt5, paramInt3) + paramInt1, TrigTable.sinScaled(paramInt5, paramInt3) + paramInt2 - 1);
  }

  /**
   * Item list: a fixed text in the bordered box. Unlike the about screen, key -7 is read from the
   * first frame.
   */
  private void drawItemList()
  {
    GameCanvas.fillScreen(16769132);
    GameCanvas.graphics.setColor(16751874);
    GameCanvas.graphics.drawLine(24, 34, 152, 34);
    GameCanvas.graphics.drawLine(24, 34, 24, 193);
    GameCanvas.graphics.drawLine(24, 193, 152, 193);
    GameCanvas.graphics.drawLine(152, 34, 152, 193);

    GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(5), 88, 32, 33);
    GameScreen.drawTextList(aItemsRes, GameConstants.textLeft, 34, 128, 159, 14517255);

    switch (GameCanvas.lastKey)
    {
    case -7:
      changeScene(2);
      break;
    default:
      break;
    }
    GameScreen.drawOutlinedText("\u8fd4\u56de", 12182521, 24238, 171, 215, 40);
  }

  /**
   * Story scene 31: a scripted dialogue, then a typed closing caption, then level select. Every
   * frame draws the message box; a finished message lets the next line start, and -7 skips to the
   * end once aTick is past 11.
   */
  private void drawStory()
  {
    GameCanvas.fillScreen(0);

    // Once done, the scene goes to level select with aLevel set to the highest unlocked stage,
    // clamped to 0 to 5 by the length of aLevelX.
    if (aStoryDone)
    {
      changeScene(32);
      aLevel = aUnlockedLevel;
      aLevel = GameScreen.clamp(0, aUnlockedLevel, aLevel);
      aLevel = GameScreen.clamp(0, aLevelX.length - 1, aLevel);
      return;
    }

    // closing caption, typed out one character per frame
    if ((aOutroStarted) && (aTick > 9))
    {
      GameCanvas.fillScreen(0);

      // Characters shown = aTick - 9, so at aTick 15 six are drawn, and after that the full text
      // stays. The fade starts at aTick = length + 10, and the scene is marked done 9 frames
      // later, at length + 19.
      if (aTick - 9 <= aEndingText.length())
      {
        GameScreen.drawWrappedText(aEndingText, 11, 0, aTick - 9, 10, 60, 16777215);
      }
      else {
        GameScreen.drawWrappedText(aEndingText, 11, 0, aEndingText.length(), 10, 60, 16777215);
      }
      if (aTick == aEndingText.length() + 10)
      {
        GameScreen.startFade(true);
      }
      if (aTick == aEndingText.length() + 10 + 9)
      {
        initSparks();
        aTick = 0;
        aStoryDone = true;
        GameScreen.startFade(false);
      }

      GameScreen.drawFadeOut(GameCanvas.graphics);
      aTick += 1;
      return;
    }

    // Each frame with GameScreen.messageDone set shows the next line and advances one step. Step 24
    // starts the fade and the closing caption instead of a line.
    if (GameScreen.messageDone) {
      switch (aDialogStep)
      {
      case 1:
        GameScreen.showSpeakerMessage("\u54c6\u5566A\u68a6\uff0c\u53d1\u751f\u4ec0\u4e48\u4e86\uff1f", 10, 275, GameScreen.speakerNobita);
        aDialogStep += 1;
        break;
      case 2:
        GameScreen.showSpeakerMessage("\u545c\u545c\uff0c\u4eba\u5bb6\u53bb\u672a\u6765\u4ea4\u9001\u201c\u767e\u5b9d\u888b\u201d\u8fdb\u884c\u4f8b\u884c\u68c0\u67e5\uff0c\u56de\u6765\u65f6\u6b63\u51c6\u5907\u628a\u201c\u767e\u5b9d\u888b\u201d\u6234\u4e0a\uff0c\u7a81\u7136\u4ece\u65f6\u5149\u673a\u91cc\u7a9c\u51fa\u4e00\u53ea\u8001\u9f20\uff01", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      case 3:
        GameScreen.showSpeakerMessage("\u54c8\u54c8\uff0c\u4f60\u662f\u6700\u6015\u8001\u9f20\u7684\u4e86\uff0c\u540e\u6765\u600e\u4e48\u6837\u4e86\u5462\uff1f", 10, 275, GameScreen.speakerNobita);
        aDialogStep += 1;
        break;
      case 4:
        GameScreen.showSpeakerMessage("\u5907\u7528\u201c\u767e\u5b9d\u888b\u201d\u88ab\u6211\u5931\u624b\u6389\u5165\u672a\u77e5\u7684\u65f6\u7a7a\u91cc\u53bb\u4e86\u2026", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      case 5:
        GameScreen.showSpeakerMessage("\u90a3\u6ca1\u5173\u7cfb\u554a\uff0c\u4e22\u5931\u7684\u53ea\u662f\u5907\u7528\u7684\u800c\u5df2\u5566\u3002", 10, 275, GameScreen.speakerNobita);
        aDialogStep += 1;
        break;
      case 6:
        GameScreen.showSpeakerMessage("\u4e0d\u662f\u8fd9\u6837\u7684\uff0c\u5982\u679c\u88ab\u574f\u4eba\u6361\u53bb\u5229\u7528\uff0c\u4f1a\u6539\u53d8\u5386\u53f2\u548c\u672a\u6765\uff0c\u5e26\u6765\u65f6\u7a7a\u707e\u96be\u7684\u554a\uff01\u54c6\u5566\u7f8e\u5df2\u7ecf\u5728\u672a\u6765\u4e16\u754c\u7269\u54c1\u9057\u5931\u5904\u5e2e\u6211\u6253\u542c\u4e0b\u843d\u4e86\u5462\u3002", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      case 7:
        GameScreen.showSpeakerMessage("\u539f\u6765\u662f\u8fd9\u6837\u554a\u3002", 10, 275, GameScreen.speakerNobita);
        aDialogStep += 1;
        break;
      case 8:
        GameScreen.showSpeakerMessage("\u54e5\u54e5\uff0c\u4f60\u5b89\u6392\u6211\u7684\u4e8b\u60c5\uff0c\u6211\u5df2\u7ecf\u67e5\u6e05\u695a\u4e86\u3002", 10, 275, GameScreen.speakerDorami);
        aDialogStep += 1;
        break;
      case 9:
        GameScreen.showSpeakerMessage("\u600e\u4e48\u6837\uff1f", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      case 10:
        GameScreen.showSpeakerMessage("\u6709\u4eba\u5728\u516c\u5143\u524d3500\u5e74\u7684\u53e4\u5df4\u6bd4\u4f26\u6361\u5230\u4e00\u4e9b\u767e\u5b9d\u888b\u9057\u5931\u7269\uff0c\u5907\u7528\u201c\u767e\u5b9d\u888b\u201d\u5e94\u8be5\u662f\u6389\u843d\u5728\u4e86\u53e4\u5df4\u6bd4\u4f26\u5462\u3002", 10, 275, GameScreen.speakerDorami);
        aDialogStep += 1;
        break;
      case 11:
        GameScreen.showSpeakerMessage("\u592a\u597d\u4e86\u3002", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      case 12:
        GameScreen.showSpeakerMessage("\u6211\u8fd8\u5e26\u56de\u4e86\u4f60\u7684\u201c\u767e\u5b9d\u888b\u201d\uff0c\u5df2\u7ecf\u68c0\u67e5\u5b8c\u6bd5\uff0c\u8d76\u5feb\u6234\u4e0a\u5427\u3002\u6069\uff0c\u6211\u8fd8\u8981\u8d76\u5feb\u56de\u53bb\uff0c\u5e2e\u4f60\u5411\u65f6\u7a7a\u8b66\u5bdf\u62a5\u6848\uff0c\u5148\u8d70\u4e86\u54e6~", 10, 275, GameScreen.speakerDorami);
        aDialogStep += 1;
        break;
      case 13:
        GameScreen.showSpeakerMessage("\u8c22\u8c22\u4f60\uff0c\u54c6\u5566\u7f8e\u3002", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      case 14:
        GameScreen.showSpeakerMessage("\u6559\u79d1\u4e66\u4e0a\u8bf4\uff0c\u53e4\u5df4\u6bd4\u4f26\u662f\u56db\u5927\u6587\u660e\u53e4\u56fd\u4e4b\u4e00\uff0c\u4ed6\u4eec\u66fe\u7ecf\u5efa\u7b51\u4e86\u6709\u540d\u7684\u7a7a\u4e2d\u82b1\u56ed\uff0c\u4e00\u5b9a\u5f88\u795e\u5947\u5427\u3002\u6211\u4eec\u5feb\u70b9\u53bb\u5bfb\u627e\u5427\u3002", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      case 15:
        GameScreen.showSpeakerMessage("\u7b49\u4e00\u7b49\uff0c\u6211\u5148\u53bb\u5f00\u95e8\u3002", 10, 275, GameScreen.speakerNobita);
        aDialogStep += 1;
        break;
      case 16:
        GameScreen.showSpeakerMessage("\u662f\u4f60\u4eec\u554a\u3002", 10, 275, GameScreen.speakerNobita);
        aDialogStep += 1;
        break;
      case 17:
        GameScreen.showSpeakerMessage("\u5927\u96c4\uff0c\u4e00\u8d77\u51fa\u53bb\u73a9\u5427\u3002", 10, 275, GameScreen.speakerShizuka);
        aDialogStep += 1;
        break;
      case 18:
        GameScreen.showSpeakerMessage("\u4e0d\u884c\uff0c\u54c6\u5566A\u68a6\u7684\u5907\u7528\u767e\u5b9d\u888b\u4e0d\u5c0f\u5fc3\u4e22\u5728\u522b\u7684\u65f6\u7a7a\u91cc\uff0c\u6211\u4eec\u6b63\u51c6\u5907\u53bb\u5bfb\u627e\u3002", 10, 275, GameScreen.speakerNobita);
        aDialogStep += 1;
        break;
      case 19:
        GameScreen.showSpeakerMessage("\u53ef\u4ee5\u53bb\u5176\u4ed6\u65f6\u7a7a\u73a9\uff1f\u5c45\u7136\u6562\u4e0d\u53eb\u4e0a\u6211\uff01\uff01", 10, 275, GameScreen.speakerGian);
        aDialogStep += 1;
        break;
      case 20:
        GameScreen.showSpeakerMessage("\u554a\uff0c\u90a3...\u5927\u5bb6\u4e00\u8d77\u53bb\u5427\u2026", 10, 275, GameScreen.speakerNobita);
        aDialogStep += 1;
        break;
      case 21:
        GameScreen.showSpeakerMessage("\u2026\u2026", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      case 22:
        GameScreen.showSpeakerMessage("\u54c6\u5566A\u68a6\uff0c\u6211\u4eec\u4e5f\u5e2e\u4f60\u53bb\u5bfb\u627e\u767e\u5b9d\u888b\u5427\u3002", 10, 275, GameScreen.speakerShizuka);
        aDialogStep += 1;
        break;
      case 23:
        GameScreen.showSpeakerMessage("\u597d\u554a\uff0c\u90a3\u6211\u4eec\u51fa\u53d1\u5427\u3002", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
        break;
      // The last step starts the fade, hands over to the closing-caption branch above with aTick
      // restarted at 0, and moves the step to 25 so that no case matches again.
      case 24:
        GameScreen.startFade(true);
        aOutroStarted = true;
        aTick = 0;
        aDialogStep += 1;
        break;
      default:
        break;
      }
    }

    if ((!GameScreen.messageDone) && (aDialogStep < 25)) {
      switch (aDialogStep)
      {
      default:
        break;
      }
    }
    GameScreen.drawMessageBox(GameScreen.message, 638235, 11, aTick);

    // Opening line: on the first frame without a fade, aTick is raised to 11 and the first message
    // is shown, moving the step from 0 to 1; every later line waits for GameScreen.messageDone.
    if ((GameScreen.isInRange(0, 11, aTick)) && (!GameScreen.fading))
    {
      if (aTick < 11) { aTick = 11; }

      if (aTick == 11)
      {
        GameScreen.showSpeakerMessage("\u7cdf\u7cd5\u5566\uff0c\u7cdf\u7cd5\u5566!", 10, 275, GameScreen.speakerDoraemon);
        aDialogStep += 1;
      }
    }

    // right soft key skips the story
    if ((aTick > 11) && (GameCanvas.lastKey == -7))
    {
      // Skipping also marks the message finished and drops it so no dialogue stays on screen;
      // sparks are respawned just as at the natural end.
      initSparks();
      aTick = 0;
      aStoryDone = true;
      GameScreen.startFade(false);
      GameScreen.messageDone = true;
      GameScreen.message = null;
    }

    // The skip hint blinks with aTick / 4 % 2: shown for aTick 4 to 7, hidden for 8 to 11, and so
    // on.
    if (aTick / 4 % 2 == 1) {
      GameScreen.drawOutlinedText("\u6309\u53f3\u8f6f\u952e\u8df3\u8fc7\u5267\u60c5", 12182521, 24238, 88, 110, 33);
    }

    GameScreen.drawFadeOut(GameCanvas.graphics);
    aTick++;
  }

  /**
   * Ending scene 35: sparks stream towards the centre image. When aTick passes 30 a fade starts
   * and aTick restarts; once it passes 8 the scene returns to the main menu.
   */
  private void drawEnding()
  {
    GameCanvas.fillScreen(0);
    drawSparks(GameCanvas.graphics);

    GameCanvas.graphics.drawImage(GameScreen.miscSprite.getImageAt(32), 88, 110, 3);

    if ((aTick > 30) && (!aFadeStarted))
    {
      aFadeStarted = true;
      GameScreen.startFade(true);
      aTick = 0;
    }

    if ((aFadeStarted) && (aTick > 8))
    {
      changeScene(2);
      aTick = 0;
      aFadeStarted = false;
    }

    GameScreen.drawFadeOut(GameCanvas.graphics);
    aTick++;
  }

  /**
   * Continue prompt, drawn by the main menu while aContinueAsk is set. -7 confirms item 1, which
   * then goes to level select because progress exists; -6 switches to the new-game prompt.
   */
  private void drawContinuePrompt()
  {
    if (!aContinueAsk) {
      return;
    }
    GameCanvas.fillScreen(0);
    GameScreen.drawOutlinedText("\u7ee7\u7eed\u6e38\u620f\uff1f", 16776010, 11419930, 88, 110, 33);
    GameScreen.drawOutlinedText("\u5426", 16776010, 11419930, 5, 215, 36);
    GameScreen.drawOutlinedText("\u662f", 16776010, 11419930, 171, 215, 40);

    switch (GameCanvas.lastKey)
    {
    case -7:
      aMenuConfirmed = true;
      aTick = 0;
      aContinueAsk = false;
      break;
    case -6:
      aNewGameAsk = true;
      aContinueAsk = false;
      break;
    default:
      break;
    }
  }

  /**
   * New-game prompt: -7 wipes all progress through resetProgress and confirms item 1, which now
   * starts the story because aUnlockedLevel is 0; -6 only returns to the menu.
   */
  private void drawNewGamePrompt()
  {
    if (!aNewGameAsk) {
      return;
    }
    GameCanvas.fillScreen(0);
    GameScreen.drawOutlinedText("\u5f00\u59cb\u65b0\u6e38\u620f\uff1f", 16776010, 11419930, 88, 110, 33);
    GameScreen.drawOutlinedText("\u539f\u7eaa\u5f55\u5c06\u88ab\u6e05\u9664\uff01", 16776010, 11419930, 83, 127, 33);
    GameScreen.drawOutlinedText("\u5426", 16776010, 11419930, 5, 215, 36);
    GameScreen.drawOutlinedText("\u662f", 16776010, 11419930, 171, 215, 40);

    switch (GameCanvas.lastKey)
    {
    case -7:
      resetProgress();
      aMenuConfirmed = true;
      aTick = 0;
      aNewGameAsk = false;
      break;
    case -6:
      aNewGameAsk = false;
      break;
    default:
      break;
    }
  }

  /**
   * Progress and every gate slot are zeroed in memory and in the save data, and saveUnlockedLevel
   * writes the record.
   */
  private void resetProgress()
  {
    aUnlockedLevel = 0;
    for (int ii = 0; ii < aBestScores.length; ii++) {
      aBestScores[ii] = 0;
      GameCanvas.writePacked(0, 146, ii);
    }

    saveUnlockedLevel();
    saveBestScoreSlot();
  }

  /**
   * Lock notice over the menu: aLockTimer counts frames and hides the notice once it passes 20, so
   * it stays for 21 frames.
   */
  private void drawUnlockNotice()
  {
    if (!aLockShown) return;

    GameCanvas.graphics.setColor(0);
    GameCanvas.graphics.fillRect(0, 80, 176, 40);
    GameScreen.drawOutlinedText("\u901a\u5173\u540e\u5f00\u542f", 16776010, 15316062, 88, 110, 33);
    aLockTimer += 1;
    if (aLockTimer > 20)
    {
      aLockShown = false;
      aLockTimer = 0;
    }
  }

  /**
   * Level select: the names in aMenuLevels, with a black bar behind the current row. Bar and row
   * share y = 20 + (row + 1) * 17, so row 0 sits at 37 and row 2 at 71.
   */
  private void drawLevelSelect()
  {
    GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(30), 0, 0, 20);

    GameCanvas.graphics.setColor(0);
    GameCanvas.graphics.fillRect(0, 20 + (aLevel + 1) * 17 + 0 + aLevelOffset, 176, 17);

    for (int iv = 0; iv < aMenuLevels.length; iv++)
    {
      GameScreen.drawOutlinedText(aMenuLevels[iv], 16776010, 11419930, 88, 20 + (iv + 1) * 17 + 0, 17);
    }

    // After a locked row has been picked, a full-screen notice replaces the list until key 53 or
    // -5 is pressed again.
    if (aLevelLocked)
    {
      GameCanvas.fillScreen(0);
      GameScreen.drawOutlinedText("\u672a\u5f00\u542f", 16776010, 15316062, 88, 110, 33);
      if ((GameCanvas.lastKey == 53) || (GameCanvas.lastKey == -5))
      {
        aLevelLocked = false;
      }
      return;
    }

    switch (GameCanvas.lastKey)
    {
    case -5:
    case 53:
      Log.printLine("gatList:" + aLevel + " guanka:" + aUnlockedLevel);
      // Row aLevel maps to scene 20 + aLevel, so row 2 starts scene 22; a row above aUnlockedLevel
      // shows the lock notice instead.
      if (aLevel <= aUnlockedLevel)
      {
        changeScene(20 + aLevel);
        return;
      }
      aLevelLocked = true;
      break;
    case -2:
    case 56:
      aKeyMoved = true;
      aLevelAnim = 0;
      aLevel += 1;
      break;
    case -1:
    case 50:
      aLevel -= 1;
      aKeyMoved = true;
      aLevelAnim = 0;
      break;
    default:
      break;
    }

    if (GameCanvas.lastKey == -7)
    {
      changeScene(2);
    }

    // The row wraps across the five names, so moving down from row 4 lands on row 0.
    aLevel = GameScreen.wrapValue(0, aMenuLevels.length - 1, aLevel);

    GameScreen.drawOutlinedText("\u8fd4\u56de", 12182521, 24238, 171, 215, 40);
  }

  /**
   * Requests a full scene change after resetting effects, fade, pulse, confirm state and offset.
   * Going to the menu from level select, a stage or the ending plays sound 1.1; leaving a stage or
   * the ending for the menu also clears the effect, actor and enemy caches, while entering scenes
   * 20 to 24 clears the title and misc caches.
   */
  public static void changeScene(int paramInt)
  {
    GameScreen.resetEffects();

    GameScreen.fading = false;
    GameScreen.fadeAlpha = 0;
    GameScreen.pulsing = false;

    aConfirming = false;
    GameScreen.offsetY = 0;

    switch (paramInt)
    {
    case 1:
      break;
    case 2:
      if (aScene == 32)
      {
        GameScreen.playSound("1.1");
      }

      if ((GameScreen.isInRange(20, 24, aScene)) || (aScene == 35))
      {
        GameScreen.playSound("1.1");

        if (GameScreen.effectSprite != null)
          GameScreen.effectSprite.clearCache();
        if (GameScreen.actorSprite != null)
          GameScreen.actorSprite.clearCache();
        if (GameScreen.enemySprite != null)
          GameScreen.enemySprite.clearCache();
      }
      break;
    default:
      if (GameScreen.isInRange(20, 24, paramInt))
      {
        if (GameScreen.titleSprite != null)
          GameScreen.titleSprite.clearCache();
        if (GameScreen.miscSprite != null)
          GameScreen.miscSprite.clearCache();
      }
      break;
    }

    // Loading counters restart so the next stage begins with an empty bar, and the intro flag is
    // cleared.
    aLoading = 0;
    aLoadProgress = 0;
    GameScreen.introShown = false;
    setScene(paramInt, true);
  }

  /**
   * Only records the request; nothing changes until updateScene runs. With paramBoolean false the
   * change is partial, as aFullSceneChange describes.
   */
  public static void setScene(int paramInt, boolean paramBoolean)
  {
    aFullSceneChange = paramBoolean;
    aNextScene = paramInt;
  }

  /**
   * Anchor 20 is TOP | LEFT, so the text's top-left corner sits at (6, 202).
   */
  public static void drawLeftText(String paramString, int paramInt)
  {
    GameCanvas.graphics.setColor(paramInt);
    GameCanvas.graphics.drawString(paramString, 6, 202, 20);
  }

  /**
   * Anchor 24 is TOP | RIGHT, so the text ends at x 170.
   */
  public static void drawRightText(String paramString, int paramInt)
  {
    GameCanvas.graphics.setColor(paramInt);
    GameCanvas.graphics.drawString(paramString, 170, 202, 24);
  }

  /**
   * Per-frame entry: starts stage music once loading is done, renders the current scene, draws the
   * pause menu over stages, then handles the release flags and updates the splash. While the pause
   * menu is open the scene is drawn only once, into aPauseImage, and later frames copy that image.
   */
  public void paint(Graphics paramGraphics)
  {
    // aLoadDone lets the music start once per stage; updateScene clears it when a stage scene
    // begins.
    if ((GameScreen.isInRange(20, 29, aScene)) && (!aLoadDone)) {
      if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
        GameScreen.playStageMusic();
        aLoadDone = true;
      }
    }

    // Whenever the pause menu is closed the snapshot state resets, so the next pause takes a new
    // picture.
    if (!aPauseOpen) {
      aPauseImageState = 0;
    }

    // Cleared before drawing; if nothing sets it again this frame, scrollIndex is reset after
    // painting.
    GameScreen.textBoxShown = false;
    // the first paused frame is rendered once into an off-screen image
    if ((aPauseOpen) && (aPauseImageState == 0))
    {
      if (aPauseImage == null) {
        aPauseImage = Image.createImage(176, 220);
      }

      // The real screen graphics are kept in aScreenGraphics, and both GameCanvas.graphics and
      // paramGraphics point at the 176 x 220 snapshot, so scene code drawing through either ends
      // up in the image.
      aScreenGraphics = GameCanvas.graphics;
      GameCanvas.graphics = aPauseImage.getGraphics();
      GameCanvas.graphics.setFont(aMainFont);
      paramGraphics = GameCanvas.graphics;
    }

    // With the snapshot taken, the stage's update and paint calls below are skipped, which holds
    // the stage still during the pause.
    if ((aPauseOpen) && (aPauseImageState == 1))
    {
      GameCanvas.graphics.drawImage(aPauseImage, 0, 0, 20);
    }
    else {
      switch (aScene)
      {
      case 2:
        drawMainMenu();
        break;
      case 3:
        drawHelp();
        break;
      case 6:
        aSelector.refresh();
        aSelector.onKey();
        aSelector.paint(paramGraphics);
        break;
      case 7:
        drawPauseDoors();
        break;
      case 9:
        drawFontTest(paramGraphics);
        break;
      case 10:
        drawMemoryTest(paramGraphics);
        break;
      case 11:
        drawKeyTest(paramGraphics);
        break;
      case 12:
        drawInterruptTest(paramGraphics);
        break;
      case 20:
        gameScene.updateTutorial();
        if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
          GameCanvas.fillScreen(12057075);
          gameScene.paintTutorial(paramGraphics);
        }
        else {
          drawLoading();
        }
        break;
      case 21:
        gameScene.updateRaid();
        if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
          GameCanvas.fillScreen(12057075);
          paramGraphics.setColor(12057075);
          gameScene.paintRaid(paramGraphics);
        }
        else {
          drawLoading();
        }
        break;
      case 22:
        battleScene.updateFlightStage();
        if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
          GameCanvas.fillScreen(0);
          battleScene.paint(paramGraphics);
        }
        else {
          drawLoading();
        }
        break;
      case 23:
        battleScene.updateTowerStage();
        if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
          GameCanvas.fillScreen(8873795);
          battleScene.paint(paramGraphics);
        }
        else {
          drawLoading();
        }
        break;
      case 24:
        cutsceneScene.updateLevel();
        if (aLoadProgress >= 60) {
          GameCanvas.fillScreen(12057075);
          cutsceneScene.paint(GameCanvas.graphics);
        }
        else {
          drawLoading();
        }
        break;
      case 30:
        drawSoundSettings();
        break;
      case 31:
        GameCanvas.fillScreen(0);
        drawStory();
        break;
      case 32:
        drawLevelSelect();
        break;
      case 33:
        drawItemList();
        break;
      case 34:
        drawAbout();
        break;
      case 35:
        drawEnding();
        break;
      case 240:
        cutsceneScene.updateGame();
        if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
          GameCanvas.fillScreen(12057075);
          cutsceneScene.renderGame();
        }
        else {
          drawLoading();
        }
        break;
      case 260:
        battleScene.updateTrackStage();
        if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
          GameCanvas.fillScreen(12057075);
          battleScene.paint(paramGraphics);
        }
        else {
          drawLoading();
        }
        break;
      case 280:
        gameScene.updateChase();
        if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
          GameCanvas.fillScreen(2736895);
          gameScene.paintChase();
        }
        else {
          drawLoading();
        }
        break;
      case 300:
        gameScene.updateFinale();
        GameCanvas.fillScreen(2736895);
        if ((SplashView.isReady()) && (aLoadProgress >= 60))
          gameScene.paintFinale();
        else {
          drawLoading();
        }
        break;
      case 302:
        gameScene.updateFinale();
        if ((SplashView.isReady()) && (aLoadProgress >= 60)) {
          GameCanvas.fillScreen(0);
          gameScene.paintFinale();
        }
        else {
          drawLoading();
        }
        break;
      default:
        break;
      }
    }

    // After the snapshot frame the real graphics are restored before the pause menu draws, so the
    // menu goes to the screen and not into the image.
    if ((aPauseOpen) && (aPauseImageState == 0)) {
      aPauseImageState = 1;
      GameCanvas.graphics = aScreenGraphics;
    }
    switch (aScene)
    {
    case 20:
    case 21:
    case 22:
    case 23:
    case 24:
    case 240:
    case 260:
    case 280:
    case 300:
    case 302:
      // The stage music starts once, when loading is done (above), not on every frame.
      drawPauseMenu();
      break;
    default:
      break;
    }

    if (!GameScreen.textBoxShown) {
      GameScreen.scrollIndex = 0;
    }

    // Caches flagged for release are cleared only after this frame's drawing has finished.
    releaseMenuImages();

    aSplashView.updateSplash();

    releaseStageImages();

    if (!GameScreen.isInRange(20, 240, aScene)) {}
  }

  /**
   * Font test, scene 9: key 8 grows and key 2 shrinks the white fill height, keys 4 and 6 move the
   * font index within 0 to 2, and key 0 returns to the menu.
   */
  private void drawFontTest(Graphics paramGraphics)
  {
    GameCanvas.fillScreen(0);
    paramGraphics.fillRect(0, 0, 176, 220);
    paramGraphics.setColor(16777215);

    int i = 0;

    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(0, 0, 176, aFillHeight);
    paramGraphics.setColor(16711680);
    paramGraphics.drawString("\u5b57\u4f53\u9ad8\u5ea6:" + aMainFont.getHeight() + "|" + aSystemFont.getHeight() + "|" + aResultFont.getHeight(), 88, i, 17);
    i += 30;
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("\u5f53\u524d\u9ad8\u5ea6\uff1a" + aFillHeight, 88, i, 17);

    switch (GameCanvas.lastKey)
    {
    case 48:
      changeScene(2);
      break;
    case 50:
      if (aFillHeight > 0) aFillHeight -= 1;
      break;
    case 52:
      if (aFontInd > 0) {
        aFontInd -= 1;
        applyTestFont();
      }
      break;
    case 54:
      if (aFontInd < 2) {
        aFontInd += 1;
        applyTestFont();
      }
      break;
    case 56:
      aFillHeight += 1;
      break;
    default:
      break;
    }

    drawDebugOverlay(paramGraphics);
  }

  /**
   * Sets the test font on GameCanvas.graphics by index, 0 small, 1 medium, 2 large; skipped when
   * GameScreen.checkKey1 returns true.
   */
  private void applyTestFont()
  {
    if (GameScreen.checkKey1()) {
      return;
    }
    switch (aFontInd) {
    case 0:
      GameCanvas.graphics.setFont(aMainFont);
      break;
    case 1:
      GameCanvas.graphics.setFont(aSystemFont);
      break;
    case 2:
      GameCanvas.graphics.setFont(aResultFont);
      break;
    default:
      break;
    }
  }

  /**
   * Memory test, scene 10: shows the total heap and the used heap, total minus free; key 0 returns
   * to the menu.
   */
  private void drawMemoryTest(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 176, 60);
    paramGraphics.setColor(16777215);

    paramGraphics.drawString("\u603b\u5185\u5b58\uff1a" + Runtime.getRuntime().totalMemory(), 88, 0, 17);

    paramGraphics.drawString("\u5df2\u5360\u7528\uff1a" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()), 88, 30, 17);

    switch (GameCanvas.lastKey)
    {
    case 48:
      changeScene(2);
      break;
    default:
      break;
    }

    drawDebugOverlay(paramGraphics);
  }

  /**
   * Key test, scene 11: prints GameCanvas.pressedKey and lastKey each frame.
   */
  private void drawKeyTest(Graphics paramGraphics)
  {
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("\u6309\u4e0b\uff1a" + GameCanvas.pressedKey, 88, 20, 20);
    paramGraphics.drawString("\u6309\u952e\uff1a" + GameCanvas.lastKey, 88, 37, 20);

    switch (GameCanvas.lastKey)
    {
    default:
      return;
    }
  }

  /**
   * Interrupt test, scene 12: aCounter grows by one per painted frame and is shown under the
   * prompt; key 0 returns to the menu.
   */
  private void drawInterruptTest(Graphics paramGraphics)
  {
    GameCanvas.fillScreen(0);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("\u8bf7\u6253\u7535\u8bdd\u6216\u8005\u53d1\u77ed\u4fe1\uff01", 88, 0, 17);
    paramGraphics.drawString("\u8ba1\u6570\u5668\uff1a" + aCounter, 88, 30, 17);
    aCounter += 1;
    switch (GameCanvas.lastKey)
    {
    case 48:
      changeScene(2);
      break;
    default:
      break;
    }

    drawDebugOverlay(paramGraphics);
  }

  protected void drawPressAnyKey()
  {
    // 268435455 marks "no key pressed"
    if (GameCanvas.lastKey != 268435455)
    {
      // Any key other than the no-key value restarts the splash at tick 0 in mode 1.
      aSplashView.tick = 0;
      aSplashView.mode = 1;
    }
    // The prompt is drawn four times in black at one-pixel offsets and then in white on top,
    // giving an outline; aTime & 7 keeps the blink cycle at 8 frames.
    if (aTime < 4) {
      GameCanvas.graphics.setColor(0);
      GameCanvas.graphics.drawString("\u6309\u4efb\u610f\u952e\u5f00\u59cb", 87, 170, 17);
      GameCanvas.graphics.drawString("\u6309\u4efb\u610f\u952e\u5f00\u59cb", 89, 170, 17);
      GameCanvas.graphics.drawString("\u6309\u4efb\u610f\u952e\u5f00\u59cb", 88, 171, 17);
      GameCanvas.graphics.drawString("\u6309\u4efb\u610f\u952e\u5f00\u59cb", 88, 169, 17);
      GameCanvas.graphics.setColor(16777215);
      GameCanvas.graphics.drawString("\u6309\u4efb\u610f\u952e\u5f00\u59cb", 88, 170, 17);
    }
    aTime += 1;
    aTime &= 7;
    GameCanvas.graphics.setColor(0);
  }

  /**
   * One pause door. The left door (paramBoolean true) is moved left by aDoorOffset and its overlay
   * is anchored top-right at x; the right door is moved right and its overlay placed 26 pixels
   * further. The body region switches between x 0 and 26 every two frames, the overlay between
   * images 9 and 8 every frame.
   */
  private void drawDoor(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      paramInt1 -= aDoorOffset;

      if (paramInt3 / 2 % 2 == 0) {
        Blitter.drawRegion(GameScreen.titleSprite.getImageAt(10), paramInt1, paramInt2, 0, 0, 26, 39, 20);
      }
      else
      {
        Blitter.drawRegion(GameScreen.titleSprite.getImageAt(10), paramInt1, paramInt2, 26, 0, 26, 39, 20);
      }
      if (paramInt3 % 2 == 0) {
        GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(9), paramInt1, paramInt2, 24);
      }
      else
        GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(8), paramInt1, paramInt2, 24);
    }
    else {
      paramInt1 += aDoorOffset;

      if (paramInt3 / 2 % 2 == 0) {
        Blitter.drawRegionFlipped(GameScreen.titleSprite.getImageAt(10), paramInt1, paramInt2, 0, 0, 26, 39, 2);
      }
      else
      {
        Blitter.drawRegionFlipped(GameScreen.titleSprite.getImageAt(10), paramInt1, paramInt2, 26, 0, 26, 39, 2);
      }
      if (paramInt3 % 2 == 0) {
        GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(9), paramInt1 + 26, paramInt2, 2);
      }
      else
        GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(8), paramInt1 + 26, paramInt2, 2);
    }
  }

  /**
   * A column of one top cap, three middle pieces at 21-pixel steps and a transformed cap at +84,
   * then five labels cut from sheet 22 at cells 8, 9, 4, 5 and 7; drawPauseDoors uses the same
   * cell numbers from sheet 21 for the selected option.
   */
  private void drawStageFrame(int paramInt1, int paramInt2)
  {
    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(36), paramInt1, paramInt2, 20, 0);
    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(35), paramInt1, paramInt2 + 21, 20, 0);
    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(35), paramInt1, paramInt2 + 42, 20, 0);
    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(35), paramInt1, paramInt2 + 63, 20, 0);
    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(36), paramInt1, paramInt2 + 84, 20, 1);

    drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(22), paramInt1 + 7, paramInt2 + 5, 57, 19, 8, 20);
    drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(22), paramInt1 + 7, paramInt2 + 5 + 20, 57, 19, 9, 20);
    drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(22), paramInt1 + 7, paramInt2 + 3 + 40, 57, 19, 4, 20);
    drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(22), paramInt1 + 7, paramInt2 + 3 + 60, 57, 19, 5, 20);
    drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(22), paramInt1 + 7, paramInt2 + 3 + 80, 57, 19, 7, 20);
  }

  // draws cell number paramInt5 (1-based, row by row) of a sprite sheet
  public static void drawFrame(Graphics paramGraphics, Image paramImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6)
  {
    // Example: a 136-pixel-wide sheet with 68-pixel cells has 2 columns. Cell 8: 8 % 2 is 0, so it
    // is the last column, x = 68, and the row is 8 / 2 - 1 = 3, y = 3 * cell height. Cell 5: 5 % 2
    // is 1, so x = 0 and the row is 5 / 2 = 2.
    int i = paramImage.getWidth() / paramInt3;
    int i1 = paramImage.getHeight() / paramInt4;

    int i2 = (paramInt5 % i - 1 + (paramInt5 % i == 0 ? i : 0)) * paramInt3;
    int i3 = (paramInt5 / i + (paramInt5 % i == 0 ? -1 : 0)) * paramInt4;

    Blitter.drawRegion(paramImage, paramInt1, paramInt2, i2, i3, paramInt3, paramInt4, paramInt6);
  }

  /**
   * Background panel at (paramInt1, paramInt2): sheet image 23, four image-24 pieces in two
   * columns 79 pixels apart and two rows 33 apart, and image 25 at both lower corners, the right
   * one transformed.
   */
  private void drawPanel(int paramInt1, int paramInt2)
  {
    GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(23), paramInt1, paramInt2, 20);
    GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(24), paramInt1 + 7, paramInt2 + 71, 0);
    GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(24), paramInt1 + 86, paramInt2 + 71, 0);
    GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(24), paramInt1 + 7, paramInt2 + 71 + 33, 0);
    GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(24), paramInt1 + 86, paramInt2 + 71 + 33, 0);
    GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(25), paramInt1, paramInt2 + 71 + 133 - 35, 0);
    GameCanvas.drawImageTransformed(GameScreen.titleSprite.getImageAt(25), paramInt1 + 101, paramInt2 + 71 + 133 - 35, 24, 2);
  }

  /**
   * Loading screen: progress grows 2 units a frame while progress / 10 is below aLoading and is
   * capped at 60; the bar is progress * 2 pixels wide, at most 120, inside the 121-pixel outline.
   * With aLoading 6 it fills in 30 frames. Nothing is drawn when GameScreen.checkKey0 returns
   * true.
   */
  private void drawLoading()
  {
    if (GameScreen.checkKey0()) {
      return;
    }

    GameCanvas.fillScreen(0);
    GameCanvas.graphics.setColor(281460);
    GameCanvas.graphics.drawRect(27, 190, 121, 7);

    if (aLoadProgress / 10 < aLoading) {
      aLoadProgress += 2;
    }
    if (aLoadProgress > 60)
    {
      aLoadProgress = 60;
    }

    GameCanvas.graphics.setColor(3066306);
    GameCanvas.graphics.fillRect(28, 191, aLoadProgress * 2, 4);
    GameCanvas.graphics.setColor(1278093);
    GameCanvas.graphics.fillRect(28, 195, aLoadProgress * 2, 2);

    // The label alternates between its two forms every two frames.
    if (aTick / 2 % 2 == 0)
    {
      GameScreen.drawOutlinedText("Loading...", 16776010, 11419930, 58, 163, 20);
    }
    else
    {
      GameScreen.drawOutlinedText("Loading.", 16776010, 11419930, 58, 163, 20);
    }

    aTick += 1;
  }

  /**
   * Acts only in Config.debugMode: asks the platform through STA.instance to open paramString,
   * ignoring any failure, then returns to the main menu with the exit and confirm flags cleared
   * and the music restarted.
   */
  public void openUrl(String paramString)
  {
    if (!Config.debugMode) {
      return;
    }
    try
    {
      STA.instance.platformRequest(paramString);
    } catch (Exception localException) {
    }
    GameCanvas.stopMusic();
    changeScene(2);
    aExitConfirm = false;
    aQuitted = false;
    aMenuConfirmed = false;
    GameScreen.playStageMusic();
  }

  /**
   * Exit confirmation. After yes (-7) only the SplashView exit prompt is drawn; no (-6) closes it
   * and restarts the music. Keys are read before drawing, so a choice takes effect on the frame it
   * is pressed.
   */
  public static void drawExitConfirm()
  {
    if (aQuitted)
    {
      SplashView.drawExitPrompt();
      return;
    }

    switch (GameCanvas.lastKey)
    {
    case -7:
      if (GameScreen.titleSprite != null)
        GameScreen.titleSprite.clearCache();
      aQuitted = true;
      break;
    case -6:
      aExitConfirm = false;
      GameScreen.playStageMusic();
      break;
    default:
      break;
    }

    GameCanvas.fillScreen(0);
    GameScreen.drawOutlinedText("\u786e\u8ba4\u9000\u51fa", 16776010, 11419930, 88, 110, 33);
    GameScreen.drawOutlinedText("\u5426", 16776010, 11419930, 5, 215, 36);
    GameScreen.drawOutlinedText("\u662f", 16776010, 11419930, 171, 215, 40);
  }

  /**
   * Main menu, scene 2; in debug mode an open exit confirmation replaces it. The cursor y is 30 +
   * index * 17 - 20 + 9 = 19 + 17 * index, so index 1 sits at 36, one pixel above row 0 at 37.
   */
  private void drawMainMenu()
  {
    if ((aExitConfirm) && (Config.debugMode))
    {
      drawExitConfirm();
      return;
    }

    GameCanvas.fillScreen(16777215);
    GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(30), 0, 0, 20);

    GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(38), 28, 30 + aMenuIndex * 17 + 0 - aCursorOffset + 0 + 9 + 0, 4);

    for (int iv = 0; iv < aMenuItems.length; iv++)
    {
      if (iv == aMenuIndex - 1)
      {
        // In debug mode with aShowMoreGames set, aMenuItemsAlt is used and row 3 gets its own
        // outline colour; the row equal to aMenuIndex - 1 is drawn in the selected colours.
        GameScreen.drawOutlinedText(Config.debugMode ? (!aShowMoreGames ? aMenuItems[iv] : aMenuItemsAlt[iv]) : aMenuItems[iv], 16776010, Config.debugMode ? iv == 3 ? !aShowMoreGames ? 11419930 : 16385293 : 11419930 : 11419930, 88, 20 + (iv + 1) * 17 + 0 + 0, 17);
      }
      else {
        GameScreen.drawOutlinedText(Config.debugMode ? (!aShowMoreGames ? aMenuItems[iv] : aMenuItemsAlt[iv]) : aMenuItems[iv], 9067551, Config.debugMode ? iv == 3 ? !aShowMoreGames ? 15316062 : 16385293 : 15316062 : 15316062, 88, 20 + (iv + 1) * 17 + 0 + 0, 17);
      }
    }

    if (Config.debugMode)
    {
      GameScreen.drawOutlinedText("\u786e\u8ba4", 16776010, 11419930, 5, 215, 36);
      GameScreen.drawOutlinedText("\u9000\u51fa", 16776010, 11419930, 171, 215, 40);

      if (aShowMoreGames)
      {
        // The icon sheet is loaded on first use, and a load failure is ignored, leaving the icon
        // null.
        if (aMoreGamesIcon == null) {
          try {
            BinImageLoader localBinImageLoader = new BinImageLoader("g", 15, 0);
            localBinImageLoader.closeStream();
            aMoreGamesIcon = localBinImageLoader.getImageAt(2);
          } catch (Exception localException) {
          }
        }
        // The icon switches between frames 1 and 2 on odd and even ticks.
        GameScreen.drawSpriteFrame(GameCanvas.graphics, aMoreGamesIcon, 123, 90, 22, 10, aTick % 2 == 1 ? 1 : 2, 20);
      }
    }

    if (aBackToMenu) {}

    // A confirmed choice runs on the frame it is seen: aTick is forced to 12, the item's action
    // runs, and the flag is cleared.
    if (aMenuConfirmed)
    {
      aTick = 12;
      if (aTick > 11)
      {
        switch (aMenuIndex)
        {
        case 1:
          aStoryStarted = false;
          aTick = 0;
          // With no stage unlocked, item 1 starts the story with its dialogue state reset,
          // messageDone true so the first line can appear; otherwise it opens level select at the
          // highest unlocked stage.
          if (aUnlockedLevel < 1)
          {
            changeScene(31);
            aStoryDone = false;
            aOutroStarted = false;
            aOutroDone = false;
            GameScreen.messageDone = true;
            GameScreen.messageScrolling = false;
            aDialogStep = 0;
            GameScreen.message = null;
            break;
          }
          changeScene(32);
          aLevel = aUnlockedLevel;
          aLevel = GameScreen.clamp(0, aLevelX.length - 1, aLevel);
          break;
        case 2:
          changeScene(33);
          break;
        case 3:
          Log.printLine("setmode");
          changeScene(30);
          break;
        case 4:
          // In debug mode with the extra item, indices 4 to 6 shift by one: 4 opens a link, 5 help
          // and 6 about; otherwise 4 is help, 5 about and 6 quits.
          if ((Config.debugMode) && (aShowMoreGames)) {
            openUrl("http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
            break;
          }
          changeScene(3);
          break;
        case 5:
          if ((Config.debugMode) && (aShowMoreGames)) {
            changeScene(3);
            break;
          }
          changeScene(34);
          break;
        case 6:
          if ((Config.debugMode) && (aShowMoreGames)) {
            changeScene(34);
            break;
          }
          GameCanvas.requestQuit();
          break;
        default:
          break;
        }
        aMenuConfirmed = false;
      }
      aTick += 1;
      return;
    }

    // Keys are read once aTick passes 5, and only while no lock notice or prompt is open; while a
    // prompt is open, the prompts take the key instead.
    if (aTick > 5)
    {
      if ((!aLockShown) && (!aContinueAsk) && (!aNewGameAsk))
      {
        switch (GameCanvas.lastKey)
        {
        case -7:
          aExitConfirm = true;
          GameCanvas.stopMusic();
          break;
        case -6:
        case -5:
        case 53:
          Log.printLine("optionList:" + aMenuIndex);

          switch (aMenuIndex) {
          case 1:
            // Item 1 with saved progress asks about continuing first; lastKey is set to the no-key
            // value, using up the press.
            if (aUnlockedLevel > 0)
            {
              aContinueAsk = true;
              GameCanvas.lastKey = 268435455;
              break;
            }
            aMenuConfirmed = true;
            aTick = 0;
            break;
          case 2:
            // Item 2 needs aUnlockedLevel of at least 5; below that the lock notice appears
            // instead.
            if (aUnlockedLevel < 5)
            {
              aLockShown = true;
              break;
            }
            aMenuConfirmed = true;
            aTick = 0;
            aLockShown = false;
            break;
          case 3:
          case 4:
          case 5:
          case 6:
            aMenuConfirmed = true;
            aTick = 0;
            break;
          case 7:
            aMenuConfirmed = true;
            aTick = 0;
            break;
          default:
            break;
          }
          break;
        case -2:
        case 56:
          aMenuIndex += 1;
          aBouncing = true;
          aBounceStep = 0;
          aBounceUp = true;
          break;
        case -1:
        case 50:
          aMenuIndex -= 1;
          aBouncing = true;
          aBounceStep = 0;
          aBounceUp = false;
          break;
        default:
          break;
        }
      }
      else {
        // The new-game prompt is handled first, so the -6 that turns the continue prompt into the
        // new-game prompt is not read again as cancel in the same frame.
        drawNewGamePrompt();
        drawContinuePrompt();
      }
      // The index wraps over 1 to 6, so moving down from item 6 returns to item 1.
      aMenuIndex = GameScreen.wrapValue(1, 6, aMenuIndex);
    }
    drawUnlockNotice();
    aTick += 1;
  }

  /**
   * Tests the bit keyToIndex gives for the key in GameCanvas.pressedEdgeMask; code 53 checks bit 5
   * and -5 checks bit 14.
   */
  public static boolean isKeyDown(int paramInt)
  {
    return (GameCanvas.pressedEdgeMask >> keyToIndex(paramInt) & 0x1) > 0;
  }

  /**
   * Maps key codes to bit positions: digits 48 to 57 to 0 to 9, 42 to 10, 35 to 11, -6 to 12, -7
   * to 13, -5 to 14, -3 and -4 to 15 and 16, -1 and -2 to 17 and 18; any other code gets 19.
   */
  public static int keyToIndex(int paramInt)
  {
    int i = 19;
    if ((paramInt >= 48) && (paramInt <= 57)) {
      i = paramInt - 48;
    }
    else
      switch (paramInt) {
      case -7:
        i = 13;
        break;
      case -6:
        i = 12;
        break;
      case -5:
        i = 14;
        break;
      case -4:
        i = 16;
        break;
      case -3:
        i = 15;
        break;
      case -2:
        i = 18;
        break;
      case -1:
        i = 17;
        break;
      case 35:
        i = 11; //#
        break;
      case 42:
        i = 10; //*
        break;
      default:
        break;
      }
    return i;
  }

  /**
   * One-shot: the flag is cleared before the misc, menu and title caches are released, so one
   * request clears them only once.
   */
  private void releaseStageImages()
  {
    if (!aReleaseStage) {
      return;
    }
    aReleaseStage = false;
    GameScreen.miscSprite.clearCache();
    GameScreen.menuSprite.clearCache();
    GameScreen.titleSprite.clearCache();
  }

  /**
   * Set when the pause doors finish a resume; clears only the title cache.
   */
  private void releaseMenuImages()
  {
    if (!aReleaseMenu) {
      return;
    }
    aReleaseMenu = false;
    GameScreen.titleSprite.clearCache();
  }

  /**
   * Text pause menu. For scenes 20 to 240 it draws only while aPauseOpen is set. Open overlays
   * take over in order: exit confirmation in debug mode, then help, then sound settings. Codes 56
   * and -2 move down, 50 and -1 up, wrapping over the four options.
   */
  public void drawPauseMenu()
  {
    switch (aScene) {
    default:
      if ((GameScreen.isInRange(20, 240, aScene)) && (!aPauseOpen)) {
        return;
      }

      if ((aExitConfirm) && (Config.debugMode))
      {
        drawExitConfirm();
        return;
      }

      if (aHelpOpen)
      {
        drawHelp();
        return;
      }

      if (aSoundOpen)
      {
        drawSoundSettings();
        return;
      }

      GameCanvas.fillScreen(0);

      for (int iv = 0; iv < aPauseOptions.length; iv++)
      {
        if (iv == aPauseIndex - 1)
        {
          GameScreen.drawOutlinedText(aPauseOptions[iv], 16776010, 11419930, 88, 20 + (iv + 1) * 17 + 0, 17);
        }
        else {
          GameScreen.drawOutlinedText(aPauseOptions[iv], 9067551, 15316062, 88, 20 + (iv + 1) * 17 + 0, 17);
        }
      }

      switch (GameCanvas.lastKey)
      {
      case -5:
      case 53:
        // Option 1 resumes, 2 returns to the main menu and drops the snapshot so the next pause
        // allocates a new one, 3 opens sound settings and 4 help; each overlay restarts aTick for
        // its own timing.
        switch (aPauseIndex) {
        case 1:
          aPauseOpen = false;
          break;
        case 2:
          changeScene(2);
          aPauseOpen = false;
          aPauseImageState = 0;
          aPauseImage = null;
          aPauseIndex = 1;
          aTick = 0;
          GameScreen.messageDone = true;
          GameScreen.message = null;
          break;
        case 3:
          aSoundOpen = true;
          aTick = 0;
          break;
        case 4:
          aHelpOpen = true;
          aTick = 0;
          break;
        case 5:
          if (Config.debugMode) {
            aExitConfirm = true;
            GameCanvas.stopMusic();
            break;
          }
          GameCanvas.requestQuit();
          break;
        default:
          break;
        }
        break;
      case -2:
      case 56:
        aPauseIndex += 1;
        break;
      case -1:
      case 50:
        aPauseIndex -= 1;
        break;
      default:
        break;
      }

      aPauseIndex = GameScreen.wrapValue(1, 4, aPauseIndex);
      return;
    }
  }

  /**
   * Animated pause screen, scene 7: panel, frame and doors slide in over frames 0 to 16, then
   * input moves a selection among five options, and a reverse animation runs before the chosen
   * action. Overlays take over in the same order as in drawPauseMenu.
   */
  public void drawPauseDoors()
  {
    switch (aScene) {
    default:
      if ((GameScreen.isInRange(20, 240, aScene)) && (!aPauseOpen)) {
        return;
      }

      if ((aExitConfirm) && (Config.debugMode))
      {
        drawExitConfirm();
        return;
      }

      if (aHelpOpen)
      {
        drawHelp();
        return;
      }

      if (aSoundOpen)
      {
        drawSoundSettings();
        return;
      }
      // doors slide together, then the option selector becomes active
      if ((!aDone) && (!aClosing))
      {
        // Opening: each pair of frames uses fixed positions, frame 10 is a white flash, and the
        // selection label first appears at frames 15 and 16.
        switch (aTick)
        {
        case 0:
        case 1:
          drawPanel(38, -185 - aVelocity);
          drawDoor(0, 59 - aVelocity, aTick, true);
          drawDoor(150, 59 - aVelocity, aTick, false);
          break;
        case 2:
        case 3:
          drawPanel(38, -145 - aVelocity);
          drawStageFrame(53, 312 - aVelocity);
          drawDoor(20, 73 - aVelocity, aTick, true);
          drawDoor(130, 73 - aVelocity, aTick, false);
          break;
        case 4:
        case 5:
          drawPanel(38, -95 - aVelocity);
          drawStageFrame(53, 263 - aVelocity);
          drawDoor(40, 86 - aVelocity, aTick, true);
          drawDoor(110, 86 - aVelocity, aTick, false);
          break;
        case 6:
        case 7:
          drawPanel(38, -5 - aVelocity);
          drawStageFrame(53, 221 - aVelocity);
          drawDoor(39, 106 - aVelocity, aTick, true);
          drawDoor(111, 106 - aVelocity, aTick, false);
          break;
        case 8:
        case 9:
          drawPanel(38, 64 - aVelocity);
          drawStageFrame(53, 172 - aVelocity);
          drawDoor(39, 106 - aVelocity, aTick, true);
          drawDoor(111, 106 - aVelocity, aTick, false);
          break;
        case 10:
          GameCanvas.fillScreen(16777215);
          break;
        case 11:
        case 12:
          drawPanel(38, 94 - aVelocity);
          drawStageFrame(53, 150 - aVelocity);
          drawDoor(39, 128 - aVelocity, aTick, true);
          drawDoor(111, 128 - aVelocity, aTick, false);
          break;
        case 13:
        case 14:
          drawPanel(38, 88 - aVelocity);
          drawStageFrame(53, 155 - aVelocity);
          drawDoor(39, 139 - aVelocity, aTick, true);
          drawDoor(111, 139 - aVelocity, aTick, false);
          GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(27), 51, 145 - aVelocity, 20);

          Blitter.drawRegion(GameScreen.titleSprite.getImageAt(21), 55, 149 - aVelocity, 0, 133, 68, 19, 20);
          break;
        case 15:
        case 16:
          drawPanel(38, 88 - aVelocity);
          drawStageFrame(53, 155 - aVelocity);
          drawDoor(39, 145 - aVelocity, aTick, true);
          drawDoor(111, 145 - aVelocity, aTick, false);
          GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(27), 51, 155 - aVelocity, 20);

          drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(21), 55, 159 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, 68, 19, 8, 20);
          break;
        default:
          break;
        }

        // After frame 16 the screen takes input: option 1 sets aDone, options 2 to 4 set aClosing,
        // and option 5 asks to exit in debug mode or quits otherwise. The index is clamped, not
        // wrapped, to 1 to 5.
        if (aTick > 16)
        {
          switch (GameCanvas.lastKey) {
          case -5:
          case 53:
            switch (aPauseIndex) {
            case 1:
              aDone = true;
              aTick = 0;
              break;
            case 2:
            case 3:
            case 4:
              aClosing = true;
              aTick = 0;
              break;
            case 5:
              if (Config.debugMode) {
                aExitConfirm = true;
                break;
              }
              GameCanvas.requestQuit();
              break;
            default:
              break;
            }
            break;
          case -2:
          case 56:
            aPauseIndex += 1;
            aBouncing = true;
            aBounceStep = 0;
            aBounceUp = true;
            break;
          case -1:
          case 50:
            aPauseIndex -= 1;
            aBouncing = true;
            aBounceStep = 0;
            aBounceUp = false;
            break;
          default:
            break;
          }
          aPauseIndex = GameScreen.clamp(1, 5, aPauseIndex);

          updateBounce();

          drawPanel(38, 88 - aVelocity);
          drawStageFrame(53, 155 - aVelocity);
          // Doors, frame and label follow the selection: y = 145 + (index - 1) * 19 + aBounce -
          // aVelocity, so index 3 at rest gives 145 + 38 - 100 = 83.
          drawDoor(39, 145 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, aTick, true);
          drawDoor(111, 145 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, aTick, false);

          GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(27), 51, 155 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, 20);

          // Each option has its own label cell, the same cells drawStageFrame uses: 8, 9, 4, 5 and
          // 7 for options 1 to 5.
          switch (aPauseIndex)
          {
          case 1:
            drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(21), 55, 159 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, 68, 19, 8, 20);
            break;
          case 2:
            drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(21), 55, 159 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, 68, 19, 9, 20);
            break;
          case 3:
            drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(21), 55, 159 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, 68, 19, 4, 20);
            break;
          case 4:
            drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(21), 55, 159 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, 68, 19, 5, 20);
            break;
          case 5:
            drawFrame(GameCanvas.graphics, GameScreen.titleSprite.getImageAt(21), 55, 159 + (aPauseIndex - 1) * 19 + aBounce - aVelocity, 68, 19, 7, 20);
            break;
          default:
            break;
          }
        }

        aTick += 1;
        return;
      }
      // Reverse animation while aDone or aClosing is set: the opening positions are replayed
      // backwards from aTick 0.
      switch (aTick)
      {
      case 2:
      case 3:
        drawPanel(38, 94 - aVelocity);
        drawStageFrame(53, 150 - aVelocity);
        drawDoor(39, 128 - aVelocity, aTick, true);
        drawDoor(111, 128 - aVelocity, aTick, false);
        break;
      case 0:
      case 1:
        drawPanel(38, 88 - aVelocity);
        drawStageFrame(53, 155 - aVelocity);
        drawDoor(39, 145 - aVelocity, aTick, true);
        drawDoor(111, 145 - aVelocity, aTick, false);
        GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(27), 51, 155 - aVelocity, 20);

        Blitter.drawRegion(GameScreen.titleSprite.getImageAt(21), 55, 159 - aVelocity, 0, 133, 68, 19, 20);
        break;
      case 4:
      case 5:
        drawPanel(38, -5 - aVelocity);
        drawStageFrame(53, 221 - aVelocity);
        drawDoor(39, 106 - aVelocity, aTick, true);
        drawDoor(111, 106 - aVelocity, aTick, false);
        break;
      case 6:
      case 7:
        drawPanel(38, -95 - aVelocity);
        drawStageFrame(53, 263 - aVelocity);
        drawDoor(40, 86 - aVelocity, aTick, true);
        drawDoor(110, 86 - aVelocity, aTick, false);
        break;
      case 8:
      case 9:
        drawPanel(38, -145 - aVelocity);
        drawStageFrame(53, 312 - aVelocity);
        drawDoor(20, 73 - aVelocity, aTick, true);
        drawDoor(130, 73 - aVelocity, aTick, false);
        break;
      case 10:
      case 11:
        drawPanel(38, -185 - aVelocity);
        drawDoor(0, 59 - aVelocity, aTick, true);
        drawDoor(150, 59 - aVelocity, aTick, false);
        break;
      default:
        break;
      }

      // Resuming, option 1, ends once aTick passes 10: the pause closes, the snapshot images are
      // dropped and the menu images are flagged for release.
      if ((aTick > 10) && (aDone))
      {
        aDone = false;
        aPauseOpen = false;
        aPauseImageState = 0;
        aReleaseMenu = true;
        aPauseImage = null;
        aSnapshot = null;
        aTick = 0;
        return;
      }

      // Shutters slide in from top and bottom by (aTick - 10) / 2 * 18, so frame 12 gives 18 and
      // frame 22 gives 108, close to the screen middle at 110.
      if (GameScreen.isInRange(11, 22, aTick))
      {
        GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(29), 0, (aTick - 10) / 2 * 18, 36);
        GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(29), 0, 220 - (aTick - 10) / 2 * 18, 1);
      }

      // Past frame 22 the shutters are drawn meeting at 110 and the chosen action runs: 2 returns
      // to the menu, while 3 and 4 open sound or help with aTick reset.
      if (aTick > 22)
      {
        GameCanvas.graphics.drawImage(GameScreen.titleSprite.getImageAt(29), 0, 110, 36);
        GameCanvas.drawImage(GameScreen.titleSprite.getImageAt(29), 0, 110, 1);

        switch (aPauseIndex)
        {
        case 2:
          changeScene(2);
          aBackToMenu = true;
          aPauseOpen = false;
          aPauseImageState = 0;
          aPauseImage = null;
          aPauseIndex = 0;
          aTick = 0;
          GameScreen.messageDone = true;
          GameScreen.message = null;
          break;
        case 3:
          aSoundOpen = true;
          aTick = 0;
          break;
        case 4:
          aHelpOpen = true;
          aTick = 0;
          break;
        default:
          break;
        }
        aClosing = false;
      }
      aTick += 1;
      return;
    }
  }

  // small overshoot when the selection frame moves
  private void updateBounce()
  {
    if (!aBouncing) {
      return;
    }
    if (aBounceUp)
    {
      switch (aBounceStep) {
      case 0:
        aBounce = -5;
        break;
      case 1:
        aBounce = -9;
        break;
      case 2:
      case 4:
        aBounce = 1;
        break;
      case 3:
      case 5:
        aBounce = -1;
        break;
      default:
        break;
      }
    }
    else {
      switch (aBounceStep) {
      case 0:
        aBounce = 5;
        break;
      case 1:
        aBounce = 9;
        break;
      case 2:
      case 4:
        aBounce = -1;
        break;
      case 3:
      case 5:
        aBounce = 1;
        break;
      default:
        break;
      }
    }

    if (aBounceStep > 5)
    {
      aBouncing = false;
      aBounce = 0;
    }
    aBounceStep += 1;
  }

  public void drawDebugOverlay(Graphics paramGraphics)
  {
  }

  /**
   * Adds 10 KB blocks until the heap's total size reaches minFree. The blocks are held in garbage
   * until freeMemory runs when scene 10 is left.
   */
  private void preallocateMemory(long minFree)
  {
    Runtime rt = Runtime.getRuntime();
    while (rt.totalMemory() < minFree) {
      garbage.addElement(new byte[10240]);
    }
  }

  /**
   * Drops every block held in garbage, then asks the runtime for a collection.
   */
  private void freeMemory() {
    garbage.removeAllElements();
    System.gc();
  }

  /**
   * Builds the stage object for aScene: 20, 21 and 300 make GameScene(1), 280 GameScene(4) and 302
   * GameScene(2); 22, 23 and 260 make StageScene with 5, 3 and 2; 24 and 240 make BattleScreen(1).
   * Scenes 20, 22, 24, 240, 300 and 302 also start a fade.
   */
  private void createScene()
  {
    switch (aScene) {
    case 20:
      GameScreen.startFade(false);
      gameScene = new GameScene(1);
      break;
    case 21:
      gameScene = new GameScene(1);
      break;
    case 22:
      GameScreen.startFade(false);
      battleScene = new StageScene(5);
      break;
    case 23:
      battleScene = new StageScene(3);
      break;
    case 24:
    case 240:
      GameScreen.startFade(false);
      cutsceneScene = new BattleScreen(1);
      break;
    case 260:
      battleScene = new StageScene(2);
      break;
    case 280:
      gameScene = new GameScene(4);
      break;
    case 300:
      GameScreen.startFade(false);
      gameScene = new GameScene(1);
      break;
    case 302:
      GameScreen.startFade(false);
      gameScene = new GameScene(2);
      break;
    default:
      break;
    }
  }

  /**
   * Code 11 rebuilds the stage object for the current scene, using the same mapping and fades as
   * createScene, without any scene change; other codes do nothing.
   */
  public static void startScene(int paramInt)
  {
    switch (paramInt) {
    case 11:
      switch (aScene) {
      case 20:
        GameScreen.startFade(false);
        gameScene = new GameScene(1);
        break;
      case 21:
        gameScene = new GameScene(1);
        break;
      case 22:
        GameScreen.startFade(false);
        battleScene = new StageScene(5);
        break;
      case 23:
        battleScene = new StageScene(3);
        break;
      case 24:
      case 240:
        GameScreen.startFade(false);
        cutsceneScene = new BattleScreen(1);
        break;
      case 260:
        battleScene = new StageScene(2);
        break;
      case 280:
        gameScene = new GameScene(4);
        break;
      case 300:
        GameScreen.startFade(false);
        gameScene = new GameScene(1);
        break;
      case 302:
        GameScreen.startFade(false);
        gameScene = new GameScene(2);
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }
}
