package app.game;

import app.engine.GameCanvas;
import app.engine.Log;
import app.engine.TrigTable;
import app.gfx.Blitter;
import app.image.BinImageLoader;
import javax.microedition.lcdui.Graphics;

public class StageScene {
   private int homeX = 100;
   private int homeY = 200;
   private int rowSpacing = 30;
   private int maxRange = 100;
   private int[] spawnPoints = new int[]{59, 392, 59, 674, 180, 873, 59, 949, 102, 1514, 137, 1831, 140, 2115, 100, 2316, 102, 2755};
   /**
    * Lane width in pixels for scene 23. The four lanes are centred in the 176-pixel screen, so
    * lane n has its centre at n * 40 + (176 - 160) / 2 - 20: lane 1 is at 28 and lane 4 at 148.
    */
   private int cellSize = 40;
   /**
    * Counts background strips that have scrolled past the bottom edge in updateFlightStage; the
    * scene 23 and 260 setup and resetAfterHit set it back to 0.
    */
   private int scrollCount;
   private int stepCount;
   /**
    * Spare lives. checkPlayerDeath takes one each time health reaches 0 and loses the stage once
    * this goes below 0, so a start of 2 refills health twice and ends the stage on the third time
    * it runs out.
    */
   private int lives;
   /**
    * Picked by GameCanvas.nextInt(1, 4) at each air-strike launch; in scene 23 drawTrackObjects
    * uses it to choose the strike's sprite slot and animation.
    */
   private int strikeType;
   /**
    * Enemy shot pairs for scene 22, indexed like the enemy slots so enemy i fires pair i. A top of
    * 250 means the shot is parked and free; anything less means it is falling and can hit the
    * player.
    */
   private HitBox[] leftTargets;
   private HitBox[] rightTargets;
   /**
    * Player shots. A top of -30 or less marks a free slot that the firing code may reuse; the
    * movement and drawing code only handles shots above that mark.
    */
   private HitBox[] bullets;
   /**
    * Set to true by the sweep in checkCollisions when the shot hits something this frame, which
    * also parks it; cleared again when the slot is fired.
    */
   private boolean[] bulletAlive;
   /**
    * Shot tops saved by saveBulletPositions before this frame's move, so the sweep in
    * checkCollisions can start from where each shot was.
    */
   private int[] bulletStartY;
   private int[] targetStates;
   /**
    * Two background strips stacked vertically. As one leaves the screen the scroll code places the
    * other against it, so the pair always covers the view without a gap.
    */
   private SpriteGroup planeA;
   private SpriteGroup planeB;
   private SpriteGroup bossSprite;
   private HitBox hitboxPlaneA;
   private HitBox hitboxPlaneB;
   /**
    * Whether each strip is scrolled and drawn as a live strip; a strip that leaves the screen is
    * switched off until its partner needs a neighbour again.
    */
   private boolean planeAActive = true;
   private boolean planeBActive = false;
   /**
    * Shared frame clock. Cutscene steps, the post-hit pause and the clear and game-over panels
    * restart it at 0, and during play the update methods wrap it back to 0 after 1000.
    */
   private int frameCounter = 0;
   private Character player;
   private int lastPoints = 0;
   /**
    * Player's y measured from the top of the strip under them; the tile checks pass it to tileAt
    * as the row position.
    */
   private int hitOffset = 0;
   /**
    * Current lane, kept between 1 and 4 by the update methods, which derive the player's x from it
    * every frame.
    */
   private int laneIndex;
   private int stageIndex;
   /**
    * Active enemies, with null for an empty slot. Scene 22 has one slot; scene 260 gets five from
    * createTurrets.
    */
   private Creature[] enemies;
   private Creature[] enemyPool;
   /**
    * Frames each scene 22 enemy has existed; once past 100 it turns to leave sideways.
    */
   private int[] enemyTimers;
   private int scrollSpeed;
   /**
    * Three pickup slots dropped by defeated type-13 enemies. missileState is 0 when free, 1 while
    * collectable and 2 once collected; missileFlag is 0 while falling and 1 while bouncing up.
    */
   private int[] missileX;
   private int[] missileY;
   private int[] missileState;
   private int[] missileFlag;
   private HitBox[] missileBox;
   /**
    * Upward speed during a bounce; it starts at 10 and drops by 1 each frame of the bounce.
    */
   private int[] missileSpeed = new int[]{10, 10, 10};
   /**
    * Per-pickup draw transform, stepped each time drawMissiles draws that pickup.
    */
   int[] missileFrame = new int[]{0, 0, 0};
   /**
    * Four cannon shots: positions in cannonHitX and cannonHitY, live while cannonAlive is true.
    */
   private int[] cannonHitX;
   private int[] cannonHitY;
   private boolean[] cannonAlive;
   /**
    * Fixed directions for the spread volley, filled by initEnemies with 45, 75, 105 and 135
    * degrees, 30 apart.
    */
   private int[] cannonAngles;
   /**
    * The cannon stays active from startCannonAttack until a player shot destroys it or
    * resetAfterHit clears it.
    */
   private boolean cannonActive;
   private int cannonX;
   private int cannonY;
   /**
    * Frames counted while no cannon is active and none of its shots are live; a new cannon starts
    * once it passes attackCooldown.
    */
   private int idleTimer;
   /**
    * Number of cannon shots still inside the viewport, recounted on every updateCannon call.
    */
   private int activeCount;
   /**
    * Pixels each cannon shot moves per frame.
    */
   private int moveStep = 6;
   /**
    * Volley pattern: 1 fires all four shots from one point along cannonAngles, 2 strings them in a
    * line along aimAngle.
    */
   private int attackType;
   private int aimAngle;
   private HitBox cannonBox;
   /**
    * Frames the settled cannon waits, counted by attackCounter, before each new volley once all
    * earlier shots are gone.
    */
   private int attackInterval = 20;
   private int attackCounter = 0;
   /**
    * Frames of quiet before a new cannon or flyer formation; updateFlightStage lowers it as
    * elapsed time grows.
    */
   private int attackCooldown = 40;
   /**
    * Five flyers in one formation. flyX and flyY hold their centres and flyActive marks live ones;
    * each flyer can release one aimed drop tracked by dropX, dropY, dropActive and dropAngle.
    */
   int[] flyX = new int[5];
   int[] flyY = new int[5];
   int[] dropX = new int[5];
   int[] dropY = new int[5];
   HitBox[] flyBoxes;
   boolean[] flyActive = new boolean[]{false, false, false, false, false};
   boolean[] dropActive = new boolean[]{false, false, false, false, false};
   /**
    * Heading in degrees shared by the whole formation; the followers' places are derived from it
    * each frame.
    */
   int flyAngle;
   /**
    * Frames counted while no flyer or drop is live; a new formation spawns once it passes
    * attackCooldown.
    */
   int flyTimer = 0;
   int flyLiveCount = 0;
   int[] dropAngle = new int[5];
   /**
    * Set by startDialog. While true the update methods hold play, and the cutscene methods run
    * from paint until they clear it.
    */
   private boolean cutsceneActive = false;
   /**
    * Scene 23 cutscene switch for drawing the player: step 1 hides them and step 2 shows them.
    */
   private boolean showPlayer = true;
   /**
    * Which cutscene startDialog began; playTowerCutscene branches on it and paint uses it to
    * decide when to recompute the player's x.
    */
   private int cutsceneStep;
   /**
    * Progress through the steps of the current cutscene; the scene 22 and 260 cutscenes branch on
    * it.
    */
   private int dialogStep;
   private int dialogParamA;
   private int dialogParamB;
   /**
    * Sprite slot numbers for the scene 22 cutscene: index 0 is drawn separately with a two-frame
    * layer switch, and 1 to 5 are laid out as a row or two columns.
    */
   private int[] dialogIcons;
   /**
    * Creature the player rises toward when the scene 23 climb ends.
    */
   private Creature climbTarget;
   private int bulletBoost = 0;
   /**
    * In scene 22 this holds the boss once checkBossSpawn creates it, and a demonstration enemy
    * during the intro cutscene; null when neither is present.
    */
   private Creature bossShot;
   /**
    * Boss swing angle in degrees, kept between 0 and 180 and reset to 90 by resetAfterHit.
    */
   private int bossAngle = 90;
   /**
    * Boss shots, three pairs fired in turn; a top of 250 means parked.
    */
   private HitBox[] bossLeftBox;
   private HitBox[] bossRightBox;
   /**
    * Swing direction for bossAngle: true raises it, false lowers it.
    */
   private boolean bossAngleDir = false;
   private int scoreBonus = 0;
   /**
    * Marks the last phase of a stage: the scene 22 boss fight, the scene 260 turret fight, or the
    * scene 23 climb finish.
    */
   private boolean inBattle = false;
   private boolean stageClearFlag = false;
   /**
    * y at which the boss finished entering; updateFlightEnemies uses bossY - 30 as the vertical
    * reach of its swing.
    */
   private int bossY;
   /**
    * Single falling hazard for scenes 23 and 260. A top above 240 lets a new one launch, and 250
    * parks it.
    */
   private HitBox airStrike;
   /**
    * Frames since the last air strike launched; the scene 260 launch waits until it passes 50 and
    * the turrets until it passes 20.
    */
   private int shotTimer = 0;
   /**
    * True when a new air strike may start; set again once the strike passes 240 or is shot down.
    */
   private boolean canAttack = true;
   private boolean sweepRight = false;
   /**
    * Extra fall speed for the scene 23 strike: +3 while the player is in state 32 and -3 in state
    * 33.
    */
   private int scrollSpeedDelta;
   private int aimedLane = 0;
   /**
    * Ring buffer of ten marks left where a strike was shot down. A hitY of -30 marks a free slot,
    * hitFrame counts a short burst up to 4, and hitIndex is the next slot to write.
    */
   private int[] hitX;
   private int[] hitY;
   private int[] hitFrame;
   private int hitIndex = 0;
   /**
    * Scene 260 beam geometry: start point, angle from the atan2 aim, and a length that grows while
    * beamVisible is set.
    */
   private int beamAngle;
   private int beamLength;
   private int beamX;
   private int beamY;
   private boolean beamVisible = false;
   /**
    * Frames per firing cycle in scene 22; starts at 16 (10 after scene 260 setup) and each
    * collected pickup lowers it.
    */
   private int fireCycle = 16;
   int prevElapsedSec = 0;
   /**
    * Push-back mode. While set, backMark gives its phase: 0 waiting, 1 scrolling in reverse, 2
    * returning to normal; backCount counts frames within the phase.
    */
   private boolean moveBackMode = false;
   /**
    * Pairs of numbers: each even index is an x in pixels that the tile code divides by 40 to get a
    * lane, and each odd index is a y offset inside a strip where a push-back can start or stop.
    */
   private int[] gapTable = new int[]{180, 60, 137, 379, 100, 859, 140, 1458, 102, 1938, 100, 2421};
   /**
    * Index in gapTable of the row chosen when the current push-back started.
    */
   private int gapIndex = 0;
   /**
    * Pixels per frame the world scrolls in reverse while backMark is 1.
    */
   private int backSpeed = 12;
   private int backMark;
   private int backCount;
   /**
    * 0 lets a damaging tile hurt. A hit sets 1, the end of the same tile check turns it to 2, and
    * the next check returns it to 0, so such tiles hurt at most every other frame.
    */
   private int hitCooldown = 0;
   /**
    * Set by checkPlayerDeath when a life is used; the update methods then only count frames,
    * calling resetAfterHit at frame 11 and resuming play at 34.
    */
   private boolean pauseAfterHit = false;
   /**
    * Set when no lives remain; the update methods then only advance frameCounter for the game-over
    * panel.
    */
   private boolean stageLost = false;

   /**
    * stageIndex is only passed on to the HUD drawing in paint.
    */
   public StageScene(int stageIndex) {
      this.stageIndex = stageIndex;
   }

   /**
    * Each call advances one loading step so the work is spread over frames: 0 → 2, then 2 → 4,
    * then initStage. aConfirming is set only once initStage has pushed aLoading to 6 or more. An
    * aScene with no case in initStage leaves it at 4.
    */
   protected void loadResources() {
      switch(StoryScene.aLoading) {
      case 0:
         StoryScene.aLoading = 2;
         break;
      case 2:
         GameScreen.release();
         GameScreen.loadResources();
         // A new stage starts its clock afresh, as resetAfterHit does.
         GameScreen.timerStarted = false;
         GameScreen.elapsedSec = 0;
         StoryScene.aLoading = 4;
         break;
      default:
         this.initStage();
         if (StoryScene.aLoading >= 6) {
            StoryScene.aConfirming = true;
         }
      }

   }

   /**
    * Builds the stage for StoryScene.aScene, raising StoryScene.aLoading as it goes. Every scene
    * case ends at 8, and loadResources needs at least 6 before it sets aConfirming; any other
    * scene leaves aLoading at 4.
    */
   private void initStage() {
      switch(StoryScene.aScene) {
      case 22:
         this.scrollSpeed = 4;

         // A failed load is caught and ignored, so the rest of the setup still runs and aLoading
         // still reaches 6 and 8.
         try {
            GameScreen.effectSprite = new BinImageLoader("map01", 48, 20);
            GameScreen.effectSprite.closeStream();
            StoryScene.aLoading = 4;
            GameScreen.enemySprite = new BinImageLoader("enemy", 280, 280);
            GameScreen.enemySprite.closeStream();
            StoryScene.aLoading = 5;
         } catch (Exception e) {
         }

         this.planeA = new SpriteGroup(1, 42, -1, 0);
         this.planeB = new SpriteGroup(1, 42, -1, 0);
         this.player = new Character(5, 88, 200);
         this.player.setState(18);
         this.player.health = 10;
         // Story mode gives no spare lives, so the first time health runs out the stage is lost.
         if (StoryScene.aStoryStarted) {
            this.lives = 0;
         } else {
            this.lives = 2;
         }

         // Area used to cull flyers, drops and cannon shots. It starts 31 pixels left of the
         // screen and is 238 wide, so objects just past either side still count as on screen.
         GameScreen.viewport = new HitBox(-31, 0, 238, 220);
         StoryScene.aLoading = 6;
         this.bullets = new HitBox[8];
         this.bulletStartY = new int[8];
         this.bulletAlive = new boolean[8];
         // Scene 22 uses a single enemy slot; the shot pair and timer arrays are the same size
         // because they are indexed by the enemy's slot.
         this.enemies = new Creature[1];
         this.leftTargets = new HitBox[1];
         this.rightTargets = new HitBox[1];
         this.targetStates = new int[1];
         this.enemyTimers = new int[1];
         this.enemyPool = new Creature[20];
         this.enemyPool[0] = new Creature(13, 0, 0, 0);
         StoryScene.aLoading = 7;
         GameScreen.camera.setBounds(0, 0, 176, 220);
         // initEnemies fills the bullets, leftTargets and rightTargets arrays allocated just
         // above, so it must come after them.
         this.initEnemies();
         StoryScene.aLoading = 8;
         break;
      case 23:
         this.scrollSpeed = 4;

         try {
            GameScreen.effectSprite = new BinImageLoader("map24", 69, 69);
            GameScreen.effectSprite.closeStream();
            GameScreen.enemySprite = new BinImageLoader("enemy", 280, 280);
            GameScreen.enemySprite.closeStream();
         } catch (Exception e) {
         }

         StoryScene.aLoading = 4;
         this.inBattle = false;
         if (!StoryScene.aStoryStarted) {
            // The tower camera is 5760 high and starts at -5540; scrollTowerCamera keeps
            // camera.top between -5540 and 0.
            GameScreen.camera.setBounds(0, -5540, 176, 5760);
            this.planeA = new SpriteGroup(1, 46, 12, 0);
            this.planeB = new SpriteGroup(1, 46, 12, 0);
            this.bossSprite = new SpriteGroup(0, 47, -1, 0);
            // planeB sits directly above planeA: its origin is planeA's minus its own height.
            this.planeA.originY = -2660;
            this.planeB.originY = this.planeA.originY - this.planeB.height;
            this.scrollCount = 0;
            this.stepCount = 3;
            this.lives = 2;
         } else {
            this.planeA = new SpriteGroup(1, 46, 12, 0);
            this.planeB = new SpriteGroup(1, 46, 12, 0);
            this.bossSprite = new SpriteGroup(0, 47, -1, 0);
            // In story mode planeA starts with its bottom on the screen's bottom edge at 220 and
            // planeB above it; scrollTowerFree moves them from there.
            this.planeA.originY = 220 - this.planeA.height;
            this.planeB.originY = this.planeA.originY - this.planeB.height;
            this.lives = 0;
            this.canAttack = true;
            this.planeBActive = true;
         }

         StoryScene.aLoading = 5;
         this.airStrike = new HitBox(0, 250, 40, 40);
         // Starts in lane 2: (176 - 160) / 2 + 40 * 3 / 2 = 8 + 60 = 68, the same x that
         // updateTowerStage's lane formula gives for lane 2.
         this.player = new Character(3, (176 - this.cellSize * 4) / 2 + this.cellSize * 3 / 2, 200);
         // State 33 makes updateTowerStage switch on the slow reverse scroll on the first active
         // frame (moveBackMode, backMark 1, backSpeed 3).
         this.player.setState(33);
         StoryScene.aLoading = 6;
         this.moveBackMode = true;
         StoryScene.aLoading = 7;
         this.laneIndex = 2;
         this.scoreBonus = 120;
         if (!StoryScene.aStoryStarted) {
            this.startDialog(1);
         }

         StoryScene.aLoading = 8;
         GameScreen.startFade(false);
         break;
      case 260:
         this.scrollSpeed = 5;

         try {
            GameScreen.effectSprite = new BinImageLoader("map24", 69, 69);
            GameScreen.effectSprite.closeStream();
            GameScreen.enemySprite = new BinImageLoader("enemy", 280, 280);
            GameScreen.enemySprite.closeStream();
         } catch (Exception e) {
         }

         StoryScene.aLoading = 4;
         this.inBattle = false;
         if (!StoryScene.aStoryStarted) {
            // The camera covers 3520 pixels and starts at its far end: top = -3520 + 220 = -3300.
            // planeA then sits at -3300 + 640 = -2660, the same 640 offset scrollTrackCamera
            // keeps.
            GameScreen.camera.setBounds(0, -3300, 176, 3520);
            GameScreen.camera.top = -GameScreen.camera.height + 220;
            this.planeB = new SpriteGroup(3, 17, -1, 1);
            this.bossSprite = new SpriteGroup(0, 18, -1, 0);
            this.planeA = new SpriteGroup(3, 16, 5, 0);
            this.planeA.originY = GameScreen.camera.top + 640;
            this.planeB.originY = this.planeA.originY - this.planeB.height;
            this.scrollCount = 0;
            this.stepCount = 2;
            // The turrets exist from the start, but updateTrackEnemies only runs their logic once
            // inBattle is set.
            this.createTurrets();
            this.lives = 2;
         } else {
            this.planeA = new SpriteGroup(3, 16, 5, 0);
            this.planeB = new SpriteGroup(3, 16, 5, 0);
            this.planeA.originY = 220 - this.planeA.height;
            this.planeB.originY = this.planeA.originY - this.planeB.height;
            this.bossSprite = new SpriteGroup(0, 18, -1, 0);
            this.lives = 0;
            this.canAttack = true;
            this.planeBActive = true;
         }

         this.fireCycle = 10;
         StoryScene.aLoading = 5;
         // The strip boxes are only used by paint to skip overlays that are off screen;
         // scrollTrackCamera and resetAfterHit move them with the strips.
         this.hitboxPlaneA = new HitBox(this.planeA.originX, this.planeA.originY, this.planeA.width, this.planeA.height);
         this.hitboxPlaneB = new HitBox(this.planeB.originX, this.planeB.originY, this.planeB.width, this.planeB.height);
         this.airStrike = new HitBox(0, 250, 20, 20);
         this.player = new Character(2, 100, 200);
         this.laneIndex = 2;
         this.player.setState(20);
         StoryScene.aLoading = 6;
         this.bullets = new HitBox[5];
         this.bulletAlive = new boolean[5];

         // Five track shots, each parked at -30 until fired.
         for(int i = 0; i < this.bullets.length; ++i) {
            this.bullets[i] = new HitBox(0, 0, 14, 25);
            this.bullets[i].setPosition(0, -30);
            this.bulletAlive[i] = false;
         }

         this.hitX = new int[10];
         this.hitY = new int[10];
         this.hitFrame = new int[10];

         // hitFrame 4 is the settled state of a mark, and hitY -30 marks the slot free.
         for(int i = 0; i < this.hitFrame.length; ++i) {
            this.hitFrame[i] = 4;
            this.hitY[i] = -30;
         }

         this.bulletBoost = 0;
         StoryScene.aLoading = 7;
         if (!StoryScene.aStoryStarted) {
            this.startDialog(1);
         }

         StoryScene.aLoading = 8;
         break;
      default:
         break;
      }

   }

   /**
    * Prepares the scene 22 shot, cannon, pickup, boss-shot and flyer pools, all parked off screen,
    * and opens the intro cutscene outside story mode.
    */
   private void initEnemies() {
      for(int i = 0; i < this.bullets.length; ++i) {
         this.bullets[i] = new HitBox(0, 0, 13, 20);
         this.bullets[i].setPosition(0, -30);
      }

      for(int i = 0; i < 1; ++i) {
         this.leftTargets[i] = new HitBox(0, 0, 13, 20);
         this.rightTargets[i] = new HitBox(0, 0, 13, 20);
         this.leftTargets[i].top = 250;
         this.rightTargets[i].top = 250;
      }

      this.cannonActive = false;
      this.cannonX = 0;
      this.cannonY = -30;
      this.cannonAngles = new int[4];
      this.cannonAlive = new boolean[4];
      this.cannonHitY = new int[4];
      this.cannonHitX = new int[4];

      for(int i = 0; i < this.cannonAngles.length; ++i) {
         this.cannonAngles[i] = 45 + 30 * i;
         this.cannonHitY[i] = -30;
         this.cannonAlive[i] = false;
      }

      this.missileX = new int[3];
      this.missileY = new int[3];
      this.missileState = new int[3];
      this.missileFlag = new int[3];
      this.missileBox = new HitBox[3];
      this.bossLeftBox = new HitBox[3];
      this.bossRightBox = new HitBox[3];

      for(int i = 0; i < this.bossLeftBox.length; ++i) {
         this.bossLeftBox[i] = new HitBox(0, 250, 13, 20);
         this.bossRightBox[i] = new HitBox(0, 250, 13, 20);
      }

      // Cannon and flyer boxes are 18 by 13; the code places them 9 left and 6 above the object's
      // centre so the box is centred on it.
      this.cannonBox = new HitBox(0, -30, 18, 13);
      this.flyBoxes = new HitBox[5];

      for(int i = 0; i < this.flyBoxes.length; ++i) {
         this.flyBoxes[i] = new HitBox(0, -30, 18, 13);
      }

      if (!StoryScene.aStoryStarted) {
         this.startDialog(1);
      }

      this.stageLost = false;
      this.stageClearFlag = false;
   }

   /**
    * Tests each boss shot pair against the player, left before right, and stops at the first hit
    * or once the player is invincible, so one call costs at most one point of health. The effect
    * appears 50 pixels below the box top: the "- -50" written throughout this class adds 50.
    */
   protected void checkBossShotHits() {
      for(int i = 0; i < this.bossLeftBox.length && !this.player.invincible; ++i) {
         if (HitBox.intersects(this.player.hitBox, this.bossLeftBox[i])) {
            --this.player.health;
            this.player.invincible = true;
            GameScreen.spawnEffect(this.bossLeftBox[i].left + 0, this.bossLeftBox[i].top - -50);
            break;
         }

         if (HitBox.intersects(this.player.hitBox, this.bossRightBox[i])) {
            GameScreen.spawnEffect(this.bossRightBox[i].left + 0, this.bossRightBox[i].top - -50);
            this.player.invincible = true;
            --this.player.health;
            break;
         }
      }

   }

   /**
    * Resolves scene 22 contacts in a fixed order: enemy shot pairs against the player, then each
    * player shot against enemies, flyers, the cannon and the boss, then drops, flyers and cannon
    * shots against the player. After the shot loop the method returns as soon as the player is
    * invincible, so a drop or flyer hit ends the checks for that frame.
    */
   protected void checkCollisions() {
      for(int i = 0; i < this.leftTargets.length; ++i) {
      }

      for(int i = 0; i < this.leftTargets.length; ++i) {
         // An enemy shot that touches the player is parked at 250 at once so it cannot hit again
         // next frame.
         if (this.leftTargets[i].top < 250 && HitBox.intersects(this.player.hitBox, this.leftTargets[i])) {
            GameScreen.spawnEffect(this.leftTargets[i].left + 10, this.leftTargets[i].top + 35 - -50);
            this.leftTargets[i].top = 250;
            this.player.invincible = true;
            --this.player.health;
         }
      }

      for(int i = 0; i < this.rightTargets.length; ++i) {
         if (this.rightTargets[i].top < 250 && HitBox.intersects(this.player.hitBox, this.rightTargets[i])) {
            GameScreen.spawnEffect(this.rightTargets[i].left + 10, this.rightTargets[i].top + 25 - -50);
            this.rightTargets[i].top = 250;
            this.player.invincible = true;
            --this.player.health;
         }
      }

      for(int i = 0; i < this.bullets.length; ++i) {
         // Only shots still on their way up (top above -30) are swept.
         if (this.bullets[i].top > -30) {
            // startY is the top saved by saveBulletPositions before updateProjectiles moved the
            // shot; movedY is where that move left it.
            int startY = this.bulletStartY[i];
            int movedY = this.bullets[i].top;

            // sweep the bullet pixel by pixel over its last move so it cannot skip a target
            for(int step = 0; step < 8; ++step) {
               this.bullets[i].top = startY - step;

               for(int e = 0; e < this.enemies.length; ++e) {
                  // Enemies in state 4 are already reacting to a hit and are skipped; after 10
                  // frames updateFlightEnemies removes them if the hitCount lowered here has run
                  // out, or returns them to state 2.
                  if (this.enemies[e] != null && this.enemies[e].state != 4 && HitBox.intersects(this.bullets[i], this.enemies[e].hitbox)) {
                     this.bulletAlive[i] = true;
                     GameScreen.spawnEffect(this.enemies[e].screenX, this.enemies[e].screenY - -50);
                     this.enemies[e].setState(4);
                     --this.enemies[e].hitCount;
                     break;
                  }
               }

               for(int f = 0; f < this.flyActive.length; ++f) {
                  if (this.flyActive[f]) {
                     this.flyBoxes[f].setPosition(this.flyX[f] - 9, this.flyY[f] - 6);
                     if (HitBox.intersects(this.bullets[i], this.flyBoxes[f])) {
                        this.bulletAlive[i] = true;
                        GameScreen.spawnEffect(this.flyX[f], this.flyY[f] - -50);
                        this.flyActive[f] = false;
                        GameScreen.incrementScore();
                        break;
                     }
                  }
               }

               // One shot destroys the cannon outright and scores a point.
               if (HitBox.intersects(this.bullets[i], this.cannonBox) && this.cannonActive) {
                  this.bulletAlive[i] = true;
                  GameScreen.spawnEffect(this.cannonX, this.cannonY - -50);
                  this.cannonActive = false;
                  GameScreen.incrementScore();
               }

               // The boss loses one point of hitCount per hit; updateFlightStage starts its death
               // once hitCount reaches 0.
               if (this.bossShot != null && HitBox.intersects(this.bullets[i], this.bossShot.hitbox)) {
                  this.bulletAlive[i] = true;
                  GameScreen.spawnEffect(this.bossShot.screenX, this.bossShot.screenY - -50);
                  --this.bossShot.hitCount;
               }

               // The first step with any hit parks the bullet at -30, the free marker, and ends
               // the sweep. Several kinds of target can still be hit in that same step, because
               // every check above runs before this test. Without a hit, the bullet goes back to
               // where its move took it.
               if (this.bulletAlive[i]) {
                  this.bullets[i].top = -30;
                  break;
               }
            }

            if (!this.bulletAlive[i]) {
               this.bullets[i].top = movedY;
            }
         }
      }

      if (this.player.invincible) {
         return;
      }

      for(int i = 0; i < this.flyActive.length; ++i) {
         // Drops are tested as single points against the player's box; the flyer and drop arrays
         // share a length of 5.
         if (this.dropActive[i] && this.player.hitBox.overlaps(this.dropX[i], this.dropY[i])) {
            this.player.invincible = true;
            --this.player.health;
            this.dropActive[i] = false;
            break;
         }
      }

      if (this.player.invincible) {
         return;
      }

      for(int i = 0; i < this.flyActive.length; ++i) {
         this.flyBoxes[i].setPosition(this.flyX[i] - 9, this.flyY[i] - 6);
         if (this.flyActive[i] && HitBox.intersects(this.player.hitBox, this.flyBoxes[i])) {
            GameScreen.spawnEffect(this.flyX[i], this.flyY[i] - -50);
            this.flyActive[i] = false;
            this.player.invincible = true;
            --this.player.health;
            break;
         }
      }

      if (this.player.invincible) {
         return;
      }

      // Cannon shots are also point tests, and each overlapping shot is spent.
      for(int i = 0; i < this.cannonHitX.length; ++i) {
         if (this.cannonAlive[i] && this.player.hitBox.overlaps(this.cannonHitX[i], this.cannonHitY[i])) {
            this.cannonAlive[i] = false;
            this.player.invincible = true;
            --this.player.health;
         }
      }

   }

   /**
    * Puts a pickup into the first slot whose state is 0 or less; if all three slots are busy the
    * call does nothing. A new 14 by 14 box is created for the slot each time.
    */
   private void spawnMissile(int x, int y) {
      for(int i = 0; i < this.missileState.length; ++i) {
         if (this.missileState[i] <= 0) {
            this.missileX[i] = x;
            this.missileY[i] = y;
            this.missileState[i] = 1;
            this.missileBox[i] = new HitBox(this.missileX[i], this.missileY[i], 14, 14);
            break;
         }
      }

   }

   /**
    * Moves each pickup that has left the free state. It falls 4 pixels a frame until y 206, then
    * bounces: it rises by missileSpeed, which drops by 1 each frame, so one bounce climbs 10 + 9 +
    * ... + 1 = 55 pixels over 10 frames before it falls again. Collected pickups keep moving but
    * are no longer drawn.
    */
   private void updateMissiles() {
      for(int i = 0; i < this.missileState.length; ++i) {
         if (this.missileState[i] > 0) {
            if (this.missileFlag[i] == 0) {
               this.missileY[i] += 4;
            }

            if (this.missileFlag[i] == 1) {
               this.missileY[i] -= this.missileSpeed[i];
               --this.missileSpeed[i];
               if (this.missileSpeed[i] <= 0) {
                  this.missileFlag[i] = 0;
                  this.missileSpeed[i] = 10;
               }
            }

            if (this.missileY[i] >= 206) {
               this.missileFlag[i] = 1;
            }

            this.missileBox[i].setPosition(this.missileX[i], this.missileY[i]);
            // Only state 1 can be collected. Each pickup cuts fireCycle by 4 (16 → 12 → 8 → 4),
            // with 4 as the floor, which shortens the firing cycle in updateFlightStage.
            if (HitBox.intersects(this.player.hitBox, this.missileBox[i]) && this.missileState[i] == 1) {
               this.missileState[i] = 2;
               this.fireCycle -= 4;
               if (this.fireCycle < 4) {
                  this.fireCycle = 4;
               }
            }
         }
      }

   }

   /**
    * Draws pickups in state 1. Each draw steps the transform 0, 5, 3, 6 and back to 0; in MIDP's
    * Sprite numbering these are no rotation, 90, 180 and 270 degrees, a quarter turn per frame.
    */
   private void drawMissiles() {
      for(int i = 0; i < this.missileState.length; ++i) {
         if (this.missileState[i] == 1) {
            switch(this.missileFrame[i]) {
            case 0:
               this.missileFrame[i] = 5;
               break;
            case 3:
               this.missileFrame[i] = 6;
               break;
            case 5:
               this.missileFrame[i] = 3;
               break;
            case 6:
               this.missileFrame[i] = 0;
               break;
            default:
               break;
            }

            Blitter.drawRegionFlipped(GameScreen.miscSprite.getImageAt(12), this.missileX[i], this.missileY[i], 48, 0, 24, 24, this.missileFrame[i]);
         }
      }

   }

   /**
    * Starts a cannon at a random x from GameCanvas.nextInt(30, 146) on the top edge, with the
    * chosen pattern, a zeroed volley counter and all four shots cleared.
    */
   private void startCannonAttack(int attackType) {
      this.attackType = attackType;
      this.cannonActive = true;
      this.cannonX = GameCanvas.nextInt(30, 146);
      this.cannonY = 0;
      this.attackCounter = 0;

      for(int i = 0; i < this.cannonAlive.length; ++i) {
         this.cannonAlive[i] = false;
      }

      this.cannonBox.setPosition(this.cannonX - 9, this.cannonY - 6);
   }

   /**
    * Moves the live cannon shots and counts those still in the viewport, then either lowers the
    * active cannon, fires a volley, or counts toward a new cannon. Nothing moves during the
    * post-hit pause.
    */
   private void updateCannon() {
      if (this.pauseAfterHit) {
         return;
      }

      this.activeCount = 0;
      switch(this.attackType) {
      case 1:
         for(int i = 0; i < this.cannonAlive.length; ++i) {
            if (this.cannonAlive[i]) {
               this.cannonHitX[i] += TrigTable.cosScaled(this.cannonAngles[i], this.moveStep);
               this.cannonHitY[i] += TrigTable.sinScaled(this.cannonAngles[i], this.moveStep);
               if (!GameScreen.viewport.overlaps(this.cannonHitX[i], this.cannonHitY[i])) {
                  this.cannonAlive[i] = false;
               } else {
                  ++this.activeCount;
               }
            }
         }
         break;
      case 2:
         for(int i = 0; i < this.cannonAlive.length; ++i) {
            if (this.cannonAlive[i]) {
               this.cannonHitX[i] += TrigTable.cosScaled(this.aimAngle, this.moveStep);
               this.cannonHitY[i] += TrigTable.sinScaled(this.aimAngle, this.moveStep);
               if (!GameScreen.viewport.overlaps(this.cannonHitX[i], this.cannonHitY[i])) {
                  this.cannonAlive[i] = false;
               } else {
                  ++this.activeCount;
               }
            }
         }
         break;
      default:
         break;
      }

      if (this.cannonActive) {
         // The cannon drops 4 pixels a frame while at or above 60; from 0 it settles at 64 after
         // 16 frames, and it cannot fire before then.
         if (this.cannonY <= 60) {
            this.cannonY += 4;
         } else if (this.activeCount < 1) {
            if (this.attackCounter > this.attackInterval) {
               this.attackCounter = 0;
               switch(this.attackType) {
               case 1:
                  // Spread volley: all four shots start at the cannon and separate along their
                  // fixed angles.
                  for(int i = 0; i < this.cannonAlive.length; ++i) {
                     this.cannonAlive[i] = true;
                     this.cannonHitX[i] = this.cannonX;
                     this.cannonHitY[i] = this.cannonY;
                  }
                  break;
               case 2:
                  // Aimed volley: the aim is taken at a point 30 pixels above the player's posY,
                  // and the shots are strung 15 pixels apart along it, shot 0 at the cannon and
                  // shot 3 furthest out.
                  for(int i = 0; i < this.cannonAlive.length; ++i) {
                     this.cannonAlive[i] = true;
                     this.aimAngle = TrigTable.atan2Degrees(this.player.posX - this.cannonX, this.player.posY - this.cannonY - 30);
                     this.cannonHitX[i] = this.cannonX + TrigTable.cosScaled(this.aimAngle, 15) * i;
                     this.cannonHitY[i] = this.cannonY + TrigTable.sinScaled(this.aimAngle, 15) * i;
                  }
                  break;
               default:
                  break;
               }
            } else {
               ++this.attackCounter;
            }
         }
      } else if (this.activeCount < 1) {
         ++this.idleTimer;
         if (this.idleTimer > this.attackCooldown) {
            if (this.inBattle) {
               if (this.bossShot == null) {
                  return;
               }

               if (this.bossShot.state == 12) {
                  return;
               }
            }

            this.startCannonAttack(GameScreen.randomChance(2) ? 1 : 2);
            this.idleTimer = 0;
         }
      }

      // The box is kept centred on the cannon even while it is inactive, since checkCollisions
      // also tests cannonActive.
      this.cannonBox.setPosition(this.cannonX - 9, this.cannonY - 6);
   }

   /**
    * Anchor 3 is Graphics.HCENTER | Graphics.VCENTER, so every position here is a centre. Each
    * live shot picks one of two images at random every frame.
    */
   private void drawCannon() {
      if (this.cannonActive) {
         GameCanvas.graphics.drawImage(GameScreen.enemySprite.getImageAt(212), this.cannonX, this.cannonY, 3);
      }

      switch(this.attackType) {
      case 1:
         for(int i = 0; i < this.cannonAlive.length; ++i) {
            if (this.cannonAlive[i]) {
               GameCanvas.graphics.drawImage(GameScreen.enemySprite.getImageAt(GameScreen.randomChance(2) ? 213 : 214), this.cannonHitX[i], this.cannonHitY[i], 3);
            }
         }
         break;
      case 2:
         for(int i = 0; i < this.cannonAlive.length; ++i) {
            if (this.cannonAlive[i]) {
               GameCanvas.graphics.drawImage(GameScreen.enemySprite.getImageAt(GameScreen.randomChance(2) ? 213 : 214), this.cannonHitX[i], this.cannonHitY[i], 3);
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Returns the map cell under a pixel position inside a strip. Cells are 8 pixels square and
    * stored row by row, so x 68, y 100 reads cellValues[12 * mapWidth + 8]. The tile checks treat
    * 3 as instant death, 5 as one point of damage and 6 as the start of a push-back; when
    * GameScreen.checkKey1() is true every position reads 0.
    */
   public int tileAt(SpriteGroup group, int x, int y) {
      if (GameScreen.checkKey1()) {
         return 0;
      } else {
         int tile = 0;
         int column = x / 8;
         int row = y / 8;
         if (group.cellValues == null) {
            Log.printLong(132L);
         }

         // These lines only log; the lookup below runs either way.
         if (row * group.mapWidth + column > group.cellValues.length || row * group.mapWidth + column < 0) {
            Log.printLine("x:" + x + " y:" + y);
         }

         tile = group.cellValues[row * group.mapWidth + column];
         return tile;
      }
   }

   /**
    * Moves the scene 260 shots up 8 pixels a frame, or 20 (8 + 12) while the player is pushed back
    * in state 31 with backMark 1.
    */
   private void updateBullets() {
      for(int i = 0; i < this.bullets.length; ++i) {
         if (this.bullets[i].top > -30) {
            if (this.player.state == 31 && this.backMark == 1) {
               this.bullets[i].top = this.bullets[i].top - 8 - 12;
            } else {
               this.bullets[i].top = this.bullets[i].top - 8;
            }
         }
      }

   }

   /**
    * Moves the scene 22 shots: player shots up, and enemy and boss shots down.
    */
   private void updateProjectiles() {
      for(int i = 0; i < this.bullets.length; ++i) {
         if (this.bullets[i].top > -30) {
            // Bullets rise 8 per frame, or 12 while bulletBoost is -4.
            this.bullets[i].top = this.bullets[i].top - 8 + this.bulletBoost;
         }
      }

      // Enemy shots fall 6 pixels a frame until they reach 250, where they stay parked.
      for(int i = 0; i < this.leftTargets.length; ++i) {
         if (this.leftTargets[i].top < 250) {
            this.leftTargets[i].top += 6;
         }
      }

      for(int i = 0; i < this.rightTargets.length; ++i) {
         if (this.rightTargets[i].top < 250) {
            this.rightTargets[i].top += 6;
         }
      }

      for(int i = 0; i < this.bossLeftBox.length; ++i) {
         if (this.bossLeftBox[i].top < 250) {
            this.bossLeftBox[i].top += 6;
         }

         if (this.bossRightBox[i].top < 250) {
            this.bossRightBox[i].top += 6;
         }
      }

   }

   /**
    * Starts a five-flyer formation on the top edge. When GameScreen.randomChance(2) is true it
    * enters from the left heading 30 to 60 degrees, otherwise from the right heading 120 to 150.
    * Each follower sits 20 pixels higher than the one before and is shifted back along the heading
    * by cosScaled(angle, 18) per place.
    */
   private void spawnFlyers() {
      if (GameScreen.randomChance(2)) {
         this.flyAngle = GameCanvas.nextInt(30, 60);
         this.flyX[0] = GameCanvas.nextInt(-30, 30);
         this.flyY[0] = 0;
      } else {
         this.flyAngle = GameCanvas.nextInt(120, 150);
         this.flyX[0] = GameCanvas.nextInt(146, 206);
         this.flyY[0] = 0;
      }

      this.flyActive[0] = true;
      this.dropActive[0] = false;

      for(int i = 1; i < this.flyY.length; ++i) {
         this.flyX[i] = this.flyX[0] - i * TrigTable.cosScaled(this.flyAngle, 18);
         this.flyY[i] = this.flyY[0] - 20 * i;
         this.flyActive[i] = true;
         this.dropActive[i] = false;
      }

   }

   /**
    * Moves the formation at speed pixels a frame (4 in scene 22), releases aimed drops, culls what
    * has left the viewport and counts toward the next formation. Nothing moves during the post-hit
    * pause.
    */
   private void updateFlyers(int speed) {
      if (this.pauseAfterHit) {
         return;
      }

      this.flyLiveCount = 0;
      this.flyX[0] += TrigTable.cosScaled(this.flyAngle, speed);
      this.flyY[0] += TrigTable.sinScaled(this.flyAngle, speed);

      // the rest of the formation trails the leader
      for(int i = 1; i < this.flyY.length; ++i) {
         this.flyX[i] = this.flyX[0] - i * TrigTable.cosScaled(this.flyAngle, 18);
         this.flyY[i] = this.flyY[0] - 20 * i;
      }

      // Drops are released once, when flyer 2, the middle of five, passes within speed pixels of x
      // 88. Every live flyer releases one at that moment, each aimed at a point 30 pixels above
      // the player.
      if (GameScreen.isInRange(88 - speed, 88 + speed, this.flyX[2]) && this.flyActive[2] && !this.dropActive[2]) {
         for(int i = 0; i < this.flyY.length; ++i) {
            if (this.flyActive[i]) {
               this.dropActive[i] = true;
               this.dropX[i] = this.flyX[i];
               this.dropY[i] = this.flyY[i];
               this.dropAngle[i] = TrigTable.atan2Degrees(this.player.posX - this.dropX[i], this.player.posY - this.flyY[i] - 30);
            }
         }
      }

      // Drops move at one and a half times the formation speed: speed 4 gives 4 * 3 / 2 = 6 pixels
      // a frame.
      for(int i = 0; i < this.flyY.length; ++i) {
         if (this.dropActive[i]) {
            this.dropX[i] += TrigTable.cosScaled(this.dropAngle[i], speed * 3 / 2);
            this.dropY[i] += TrigTable.sinScaled(this.dropAngle[i], speed * 3 / 2);
            this.flyBoxes[i].setPosition(this.dropX[i] - 9, this.dropY[i] - 6);
         }
      }

      if (!GameScreen.viewport.overlaps(this.flyX[0], this.flyY[0])) {
         this.flyActive[0] = false;
      }

      // While the leader is live the whole formation counts as 5; once it leaves, each follower is
      // culled or counted on its own.
      if (this.flyActive[0]) {
         this.flyLiveCount = 5;
      } else {
         for(int i = 0; i < this.flyY.length; ++i) {
            if (this.flyActive[i]) {
               if (!GameScreen.viewport.overlaps(this.flyX[i], this.flyY[i])) {
                  this.flyActive[i] = false;
               } else {
                  ++this.flyLiveCount;
               }
            }
         }
      }

      for(int i = 0; i < this.flyY.length; ++i) {
         if (this.dropActive[i]) {
            if (GameScreen.viewport.overlaps(this.dropX[i], this.dropY[i])) {
               this.dropActive[i] = true;
               ++this.flyLiveCount;
            } else {
               this.dropActive[i] = false;
            }
         }
      }

      // The same wait as the cannon: attackCooldown frames with nothing live, and during the boss
      // fight only once the boss exists and has finished entering.
      if (this.flyLiveCount < 1) {
         ++this.flyTimer;
         if (this.flyTimer > this.attackCooldown) {
            if (this.inBattle) {
               if (this.bossShot == null) {
                  return;
               }

               if (this.bossShot.state == 12) {
                  return;
               }
            }

            this.flyTimer = 0;
            this.spawnFlyers();
         }
      }

   }

   /**
    * Draws live flyers and live drops centred on their positions; drops flicker between two images
    * like cannon shots.
    */
   private void drawFlyers() {
      for(int i = 0; i < this.flyY.length; ++i) {
         if (this.flyActive[i]) {
            GameCanvas.graphics.drawImage(GameScreen.enemySprite.getImageAt(211), this.flyX[i], this.flyY[i], 3);
         }
      }

      for(int i = 0; i < this.flyY.length; ++i) {
         if (this.dropActive[i]) {
            GameCanvas.graphics.drawImage(GameScreen.enemySprite.getImageAt(GameScreen.randomChance(2) ? 213 : 214), this.dropX[i], this.dropY[i], 3);
         }
      }

   }

   /**
    * Draws scene 260 shots and hit marks, and the air strike for scenes 23 and 260. Hit marks are
    * also moved here, so their scrolling happens at paint time. When GameScreen.checkKey0() is
    * true nothing is drawn.
    */
   private void drawTrackObjects() {
      if (GameScreen.checkKey0()) {
         return;
      }

      if (StoryScene.aScene == 260) {
         for(int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i].top > -30) {
               switch(StoryScene.aScene) {
               case 260:
                  GameCanvas.graphics.drawImage(GameScreen.actorSprite.getImageAt(83), this.bullets[i].left, this.bullets[i].top, 20);
                  break;
               default:
                  break;
               }
            }
         }

         // Hit marks move with the world: down by scrollSpeed only while the world scrolls
         // forward, and up by 12 while the player is pushed back in state 31 with backMark 1.
         for(int i = 0; i < this.hitFrame.length; ++i) {
            if (this.hitY[i] > -30) {
               if (this.player.state != 31) {
                  if (!StoryScene.aStoryStarted) {
                     if (!this.inBattle) {
                        if (!this.stageLost && !this.stageClearFlag && !this.pauseAfterHit) {
                           this.hitY[i] += this.scrollSpeed;
                        }
                     } else if (GameScreen.camera.top < 0) {
                        this.hitY[i] += this.scrollSpeed;
                     }
                  } else if (!this.inBattle && !this.stageLost && !this.stageClearFlag && !this.pauseAfterHit) {
                     this.hitY[i] += this.scrollSpeed;
                  }
               } else if (this.backMark == 1) {
                  this.hitY[i] -= 12;
               }

               // A mark with hitFrame 0 to 3 shows layers 21, 21, 22, 22 (21 + hitFrame / 2) and
               // then stays at 4, drawing layer 22 over its base; when GameCanvas.nextInt(1, 8)
               // returns 1 the base is drawn with paintFiltered instead.
               if (this.hitFrame[i] >= 4) {
                  if (GameCanvas.nextInt(1, 8) == 1) {
                     IdTable.slotSprites[IdTable.allocSlot(2)].paintFiltered(true, this.hitX[i], this.hitY[i], -1, 4);
                  } else {
                     IdTable.slotSprites[IdTable.allocSlot(2)].paintLayer(true, this.hitX[i], this.hitY[i], -1);
                  }

                  IdTable.slotSprites[IdTable.allocSlot(2)].paintLayer(true, this.hitX[i], this.hitY[i], 22);
               } else {
                  IdTable.slotSprites[IdTable.allocSlot(2)].paintLayer(true, this.hitX[i], this.hitY[i], -1);
                  IdTable.slotSprites[IdTable.allocSlot(2)].paintLayer(true, this.hitX[i], this.hitY[i], 21 + this.hitFrame[i] / 2);
                  ++this.hitFrame[i];
               }

               // A mark that scrolls below 230 frees its slot.
               if (this.hitY[i] > 230) {
                  this.hitY[i] = -30;
               }
            }
         }
      }

      // The strike is drawn only while its top is within 0 to 220.
      if (this.airStrike != null && GameScreen.isInRange(0, 220, this.airStrike.top)) {
         switch(StoryScene.aScene) {
         case 23:
            switch(this.strikeType) {
            case 1:
            case 2:
            case 3:
               // strikeType 1-4 selects sprite slots 17-20.
               IdTable.slotSprites[IdTable.allocSlot(17 + this.strikeType - 1)].paintLayer(true, this.airStrike.left, this.airStrike.top, 21 + this.frameCounter % 4);
               break;
            // Type 4 draws a base layer and then 21 + frameCounter % 3, while types 1 to 3 cycle
            // four layers.
            case 4:
               IdTable.slotSprites[IdTable.allocSlot(17 + this.strikeType - 1)].paintLayer(true, this.airStrike.left, this.airStrike.top, -1);
               IdTable.slotSprites[IdTable.allocSlot(17 + this.strikeType - 1)].paintLayer(true, this.airStrike.left, this.airStrike.top, 21 + this.frameCounter % 3);
               break;
            default:
               break;
            }
            break;
         case 260:
            GameCanvas.graphics.drawImage(GameScreen.enemySprite.getImageAt(270), this.airStrike.left, this.airStrike.top, 20);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Draws the scene 22 shots: player shots with anchor 20 (Graphics.TOP | Graphics.LEFT), enemy
    * and boss shots through drawImageTransformed with transform 1. Skipped when
    * GameScreen.checkKey0() is true.
    */
   private void drawShots() {
      if (GameScreen.checkKey0()) {
         return;
      }

      for(int i = 0; i < this.bullets.length; ++i) {
         if (this.bullets[i].top > -30) {
            switch(StoryScene.aScene) {
            case 22:
               GameCanvas.graphics.drawImage(GameScreen.enemySprite.getImageAt(142), this.bullets[i].left, this.bullets[i].top, 20);
               break;
            default:
               break;
            }
         }
      }

      for(int i = 0; i < this.leftTargets.length; ++i) {
         if (this.leftTargets[i].top < 250) {
            GameCanvas.drawImageTransformed(GameScreen.enemySprite.getImageAt(142), this.leftTargets[i].left, this.leftTargets[i].top, 20, 1);
         }
      }

      for(int i = 0; i < this.rightTargets.length; ++i) {
         if (this.rightTargets[i].top < 250) {
            GameCanvas.drawImageTransformed(GameScreen.enemySprite.getImageAt(142), this.rightTargets[i].left, this.rightTargets[i].top, 20, 1);
         }
      }

      for(int i = 0; i < this.bossLeftBox.length; ++i) {
         if (this.bossLeftBox[i].top < 250) {
            GameCanvas.drawImageTransformed(GameScreen.enemySprite.getImageAt(142), this.bossLeftBox[i].left, this.bossLeftBox[i].top, 20, 1);
         }

         if (this.bossRightBox[i].top < 250) {
            GameCanvas.drawImageTransformed(GameScreen.enemySprite.getImageAt(142), this.bossRightBox[i].left, this.bossRightBox[i].top, 20, 1);
         }
      }

   }

   /**
    * Records the cutscene step, marks the cutscene active and sets up what that step needs: scene
    * 22 step 1 starts the fade-in and fills dialogIcons, and scene 23 steps 1 and 2 hide and show
    * the player. For other scenes only the two fields change.
    */
   private void startDialog(int step) {
      this.cutsceneStep = step;
      this.cutsceneActive = true;
      switch(StoryScene.aScene) {
      case 22:
         switch(this.cutsceneStep) {
         case 1:
            this.dialogParamA = 5;
            this.dialogStep = 0;
            GameScreen.startFade(false);
            this.dialogParamB = 1;
            this.dialogIcons = new int[6];
            this.dialogIcons[0] = 58;
            this.dialogIcons[5] = 55;
            this.dialogIcons[2] = 80;
            this.dialogIcons[3] = 160;
            this.dialogIcons[4] = 181;
            this.dialogIcons[1] = 203;
            break;
         default:
            break;
         }
         break;
      case 23:
         switch(this.cutsceneStep) {
         case 1:
            this.dialogStep = 0;
            GameScreen.startFade(false);
            this.showPlayer = false;
            break;
         case 2:
            this.showPlayer = true;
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
    * Plays the scene 260 intro from paint. updateTrackStage advances frameCounter while the
    * cutscene is active, and each step waits for GameScreen.messageDone or a frame count before
    * moving on. Nothing is drawn or advanced while the pause menu is open with image state 1.
    */
   private void playTrackCutscene() {
      if (!this.cutsceneActive) {
         return;
      }

      if (StoryScene.aPauseOpen && StoryScene.aPauseImageState == 1) {
         return;
      }

      // The party is drawn each frame along the bottom of the camera view, each sprite at a fixed
      // offset from camera.left.
      IdTable.slotSprites[IdTable.allocSlot(52)].paintAll(true, 88, GameScreen.camera.height + GameScreen.camera.top - 80);
      IdTable.slotSprites[IdTable.allocSlot(80)].paintAll(true, 68 + GameScreen.camera.left, GameScreen.camera.height + GameScreen.camera.top - 50);
      IdTable.slotSprites[IdTable.allocSlot(181)].paintAll(true, 38 + GameScreen.camera.left, GameScreen.camera.height + GameScreen.camera.top - 50);
      IdTable.slotSprites[IdTable.allocSlot(203)].paintAll(true, 108 + GameScreen.camera.left, GameScreen.camera.height + GameScreen.camera.top - 50);
      IdTable.slotSprites[IdTable.allocSlot(160)].paintAll(true, 128 + GameScreen.camera.left, GameScreen.camera.height + GameScreen.camera.top - 50);
      switch(this.dialogStep) {
      case 0:
         ++this.dialogStep;
         // Step 0 swaps in a short 640-pixel preview map and camera for the introduction; step 8
         // replaces them with the playing layout.
         this.planeA = new SpriteGroup(3, 17, -1, 1);
         this.planeA.originY = -this.planeA.height + 220;
         this.bossSprite = new SpriteGroup(0, 19, -1, 0);
         GameScreen.camera.setBounds(0, -420, 176, 640);
         GameScreen.showMessage("看前面!", 10, 275);
         this.frameCounter = 0;
         break;
      case 1:
         IdTable.slotSprites[IdTable.allocSlot(161)].paintAll(false, 40, 162 - IdTable.slotSprites[IdTable.allocSlot(161)].frameHeight / 2);
         GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
         if (GameScreen.messageDone) {
            ++this.dialogStep;
            this.frameCounter = 0;
            this.createTurrets();
         }
         break;
      case 2:
         // camera.top and planeA move together 13 pixels a frame during frames 0 to 15, hold
         // still, then move back at the same rate during frames 46 to 60.
         if (GameScreen.isInRange(0, 15, this.frameCounter)) {
            this.planeA.originY += 13;
            GameScreen.camera.top += 13;
         }

         if (GameScreen.isInRange(46, 60, this.frameCounter)) {
            this.planeA.originY -= 13;
            GameScreen.camera.top -= 13;
         }

         // The turrets are only animated here; their attack logic waits for the battle.
         for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i] != null) {
               this.enemies[i].updateFrame();
               this.enemies[i].updateScreenPos();
               this.enemies[i].updateOffsets();
            }
         }

         if (this.frameCounter >= 60) {
            ++this.dialogStep;
            GameScreen.showMessage("那个人穿着猫头鹰人套装，他控制着无敌炮台攻击我们，大家一定要小心地躲开这些炮弹，把那个人给打败。", 10, 275);
         }
         break;
      case 3:
         IdTable.slotSprites[IdTable.allocSlot(95)].paintAll(true, 136, 162 - IdTable.slotSprites[IdTable.allocSlot(95)].frameHeight / 2);
         GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
         if (GameScreen.messageDone) {
            ++this.dialogStep;
            GameScreen.showMessage("这是马竹！可以用这个冲过去。", 10, 275);
            this.frameCounter = 0;
         }
         break;
      case 4:
         IdTable.slotSprites[IdTable.allocSlot(72)].paintAll(false, 40, 162 - IdTable.slotSprites[IdTable.allocSlot(72)].frameHeight / 2);
         GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
         if (GameScreen.messageDone) {
            ++this.dialogStep;
            this.frameCounter = 0;
            // Steps 5 and 7 show a hint panel for 25 frames before the next message starts.
            GameScreen.hintShowing = true;
         }
         break;
      case 5:
         GameScreen.hintShowing = true;
         if (this.frameCounter > 25) {
            GameScreen.showMessage("还有瞬间粘合枪！可以把炮弹粘在原地。", 10, 275);
            ++this.dialogStep;
            GameScreen.hintShowing = false;
            GameScreen.hintFrames = 0;
         }

         GameScreen.drawHint(GameCanvas.graphics, 4, 2, 200);
         break;
      case 6:
         IdTable.slotSprites[IdTable.allocSlot(72)].paintAll(false, 40, 162 - IdTable.slotSprites[IdTable.allocSlot(72)].frameHeight / 2);
         GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
         if (GameScreen.messageDone) {
            ++this.dialogStep;
            this.frameCounter = 0;
            GameScreen.hintShowing = true;
         }
         break;
      case 7:
         GameScreen.hintShowing = true;
         if (this.frameCounter > 25) {
            GameScreen.showMessage("让我去吧。", 10, 275);
            ++this.dialogStep;
            GameScreen.hintShowing = false;
         }

         GameScreen.drawHint(GameCanvas.graphics, 5, 5, 200);
         break;
      case 8:
         IdTable.slotSprites[IdTable.allocSlot(95)].paintAll(true, 136, 162 - IdTable.slotSprites[IdTable.allocSlot(95)].frameHeight / 2);
         GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
         if (GameScreen.messageDone) {
            // Builds the same layout as the non-story branch of initStage for scene 260, then ends
            // the cutscene and sets aClockStopped.
            GameScreen.camera.setBounds(0, -3300, 176, 3520);
            GameScreen.camera.top = -GameScreen.camera.height + 220;
            this.planeB = new SpriteGroup(3, 17, -1, 1);
            this.bossSprite = new SpriteGroup(0, 18, -1, 0);
            this.planeA = new SpriteGroup(3, 16, 5, 0);
            this.planeA.originY = GameScreen.camera.top + 640;
            this.planeB.originY = this.planeA.originY - this.planeB.height;
            this.scrollCount = 0;
            this.stepCount = 2;
            this.createTurrets();
            this.cutsceneActive = false;
            StoryScene.aClockStopped = true;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Plays the scene 23 cutscenes from paint; updateTowerStage advances frameCounter while one is
    * active. cutsceneStep 1 is the opening dialogue and step 2 is the climb finish started by
    * updateTowerEvent.
    */
   private void playTowerCutscene() {
      if (!this.cutsceneActive) {
         return;
      }

      if (StoryScene.aPauseOpen && StoryScene.aPauseImageState == 1) {
         return;
      }

      switch(this.cutsceneStep) {
      case 1:
         IdTable.slotSprites[IdTable.allocSlot(52)].paintAll(true, 88, GameScreen.camera.height + GameScreen.camera.top - 80);
         IdTable.slotSprites[IdTable.allocSlot(80)].paintAll(true, 68 + GameScreen.camera.left, GameScreen.camera.height + GameScreen.camera.top - 50);
         IdTable.slotSprites[IdTable.allocSlot(181)].paintAll(true, 38 + GameScreen.camera.left, GameScreen.camera.height + GameScreen.camera.top - 50);
         IdTable.slotSprites[IdTable.allocSlot(203)].paintAll(true, 108 + GameScreen.camera.left, GameScreen.camera.height + GameScreen.camera.top - 50);
         IdTable.slotSprites[IdTable.allocSlot(160)].paintAll(true, 128 + GameScreen.camera.left, GameScreen.camera.height + GameScreen.camera.top - 50);
         switch(this.dialogStep) {
         case 0:
            GameScreen.showSpeakerMessage("这么大的风，一定有问题。", 10, 275, GameScreen.speakerDoraemon);
            ++this.dialogStep;
            break;
         case 1:
            GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
            if (GameScreen.messageDone) {
               ++this.dialogStep;
               this.frameCounter = 0;
               // climbTarget is placed at x 88 with y camera.height - 340; for the 5760-high tower
               // camera that is 5420.
               this.climbTarget = new Creature(21, 88, GameScreen.camera.height - 440 + 100, 0);
               this.climbTarget.setState(3);
            }
            break;
         case 2:
            if (GameScreen.isInRange(0, 15, this.frameCounter)) {
               this.planeA.originY += 13;
               GameScreen.camera.top += 13;
            }

            if (GameScreen.isInRange(16, 45, this.frameCounter)) {
            }

            if (GameScreen.isInRange(46, 60, this.frameCounter)) {
               this.planeA.originY -= 13;
               GameScreen.camera.top -= 13;
            }

            if (this.climbTarget != null) {
               this.climbTarget.update();
               this.climbTarget.updateScreenPos();
               this.climbTarget.drawSimple();
               this.climbTarget.flipped = false;
            }

            if (this.frameCounter >= 60) {
               ++this.dialogStep;
               GameScreen.showSpeakerMessage("原来是有人在使用强力风扇。", 10, 275, GameScreen.speakerNobita);
            }
            break;
         case 3:
            GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
            if (GameScreen.messageDone) {
               ++this.dialogStep;
               GameScreen.showSpeakerMessage("论力量我不输给任何人，看我冲过去把他揍扁。", 10, 275, GameScreen.speakerGian);
            }
            break;
         case 4:
            GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
            if (GameScreen.messageDone) {
               ++this.dialogStep;
               GameScreen.showSpeakerMessage("恩，这是SL烟囱！", 10, 275, GameScreen.speakerDoraemon);
            }
            break;
         case 5:
            GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
            if (GameScreen.messageDone) {
               this.frameCounter = 0;
               ++this.dialogStep;
            }
            break;
         case 6:
            GameScreen.hintShowing = true;
            if (this.frameCounter > 25) {
               GameScreen.showSpeakerMessage("只要戴上这种帽子，任何人都有无穷的前冲力量。", 10, 275, GameScreen.speakerDoraemon);
               ++this.dialogStep;
               GameScreen.hintShowing = false;
            }

            GameScreen.drawHint(GameCanvas.graphics, 13, 3, 200);
            break;
         case 7:
            GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
            if (GameScreen.messageDone) {
               ++this.dialogStep;
               this.cutsceneActive = false;
               StoryScene.aClockStopped = true;
            }
            break;
         default:
            break;
         }
         break;
      case 2:
         // Step 2 timing: a sprite drops from -20 to 80 during frames 0 to 10 (frameCounter * 10 -
         // 20), the player's screenY goes from 300 at frame 11 down to 90 at frame 32, an effect
         // appears at 32, and after frame 40 the stage is cleared.
         if (this.player.state != 32) {
            this.player.setState(32);
         }

         if (GameScreen.isInRange(0, 10, this.frameCounter)) {
            IdTable.slotSprites[IdTable.allocSlot(14)].paintAll(true, this.player.screenX, this.frameCounter * 10 - 20);
         }

         IdTable.slotSprites[IdTable.allocSlot(243)].paintLayer(true, this.player.screenX, 80, -1);
         if (GameScreen.isInRange(11, 32, this.frameCounter)) {
            this.player.screenY = 300 - (this.frameCounter - 11) * 10;
            IdTable.slotSprites[IdTable.allocSlot(14)].paintAll(true, this.player.screenX, 80);
         }

         if (this.frameCounter == 32) {
            GameScreen.spawnEffect(88, 130);
         }

         if (this.frameCounter > 32) {
            // From frame 33 the player is held at screenY 100 while another layer rises 10 pixels
            // a frame.
            this.player.screenY = 100;
            IdTable.slotSprites[IdTable.allocSlot(16)].paintLayer(true, this.player.screenX, 200 - (this.frameCounter - 20) * 10, (this.frameCounter - 20) % 4 + 21);
         }

         if (this.frameCounter > 40) {
            this.cutsceneActive = false;
            StoryScene.aClockStopped = true;
            this.stageClearFlag = true;
            this.frameCounter = 0;
            // The unlock value is aScene - 19: scene 22 unlocks 3 and scene 23 unlocks 4. It is
            // only ever raised, never lowered, and saved when raised.
            if (StoryScene.aUnlockedLevel < 221 && StoryScene.aUnlockedLevel < StoryScene.aScene - 20 + 1) {
               StoryScene.aUnlockedLevel = StoryScene.aScene - 20 + 1;
               StoryScene.saveUnlockedLevel();
            }
         }

         this.player.selectSpriteFrame();
         this.player.setupAnimation();
         ++this.player.animTick;
         this.player.render();
         break;
      default:
         break;
      }

   }

   /**
    * Plays the scene 22 intro from paint. Unlike the other two cutscenes it advances frameCounter
    * itself at the end, because updateFlightStage returns before counting while a cutscene is
    * active. The steps show the party, a hint, a demonstration enemy firing one shot pair, and the
    * closing lines.
    */
   private void playFlightCutscene() {
      if (!this.cutsceneActive) {
         return;
      }

      if (StoryScene.aPauseOpen && StoryScene.aPauseImageState == 1) {
         return;
      }

      switch(this.dialogStep) {
      case 0:
         for(int i = 1; i < this.dialogIcons.length; ++i) {
            // Row layout: slot 5 sits at 88, an even slot i at 88 + i / 2 * 40 and an odd slot at
            // 88 - (i + 1) / 2 * 40, so slots 1 to 4 land at 48, 128, 8 and 168. Later steps use
            // 30-pixel spacing: 58, 118, 28 and 148.
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i == 5 ? 0 : (i % 2 == 0 ? i / 2 * 40 : -(i + 1) / 2 * 40)), 190, -1);
         }

         if (!GameScreen.fading) {
            ++this.dialogStep;
            GameScreen.showSpeakerMessage("前面是一片深渊我们怎么过去呀。", 10, 275, GameScreen.speakerShizuka);
         }
         break;
      case 1:
         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i == 5 ? 0 : (i % 2 == 0 ? i / 2 * 30 : -(i + 1) / 2 * 30)), 190, -1);
         }

         if (GameScreen.messageDone) {
            ++this.dialogStep;
            this.frameCounter = 0;
         }
         break;
      case 2:
         for(int i = 1; i < this.dialogIcons.length; ++i) {
            if (i != 5) {
               IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i == 5 ? 0 : (i % 2 == 0 ? i / 2 * 30 : -(i + 1) / 2 * 30)), 190, -1);
            }

            // dialogIcons[0] switches from layer 21 to 22 after frame 6, the same frame the hint
            // panel appears.
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[0])].paintLayer(true, 88, 190, this.frameCounter > 6 ? 22 : 21);
         }

         if (this.frameCounter > 6) {
            GameScreen.hintShowing = true;
         }

         GameScreen.drawHint(GameCanvas.graphics, 7, 5, 200);
         if (this.frameCounter > 36) {
            GameScreen.hintShowing = false;
            ++this.dialogStep;
            GameScreen.showSpeakerMessage("我们利用筋斗云饵料飞过去。", 10, 275, GameScreen.speakerDoraemon);
         }
         break;
      case 3:
         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i == 5 ? 0 : (i % 2 == 0 ? i / 2 * 30 : -(i + 1) / 2 * 30)), 190, -1);
         }

         if (GameScreen.messageDone) {
            ++this.dialogStep;
            this.frameCounter = 0;
         }
         break;
      case 4:
         for(int i = 1; i < this.dialogIcons.length; ++i) {
            // Step 4 lines the party up in two columns, odd slots at x 103 and even at 73, stacked
            // 20 pixels apart and rising 2 pixels a frame; the animated layer alternates 21 and 22
            // every two frames.
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 220 - this.frameCounter * 2 - i * 20, 21 + this.frameCounter / 2 % 2);
         }

         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 220 - this.frameCounter * 2 - i * 20, -1);
         }

         if (this.frameCounter >= 10) {
            ++this.dialogStep;
            // The demonstration enemy starts above the screen at (148, -30) in state 12.
            this.bossShot = new Creature(13, 148, -30, 0);
            this.bossShot.setState(12);
            this.frameCounter = 0;
         }
         break;
      case 5:
         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 200 - i * 20, 21 + this.frameCounter / 2 % 2);
         }

         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 200 - i * 20, -1);
         }

         // The enemy drops 8 pixels a frame until y 60 and then turns to state 3; its shot pair
         // appears at stateTimer 1, falls 6 a frame, and is parked again once stateTimer passes 7,
         // which ends the step.
         if (this.bossShot.posY < 60) {
            this.bossShot.posY += 8;
         } else if (this.bossShot.state != 3) {
            this.bossShot.setState(3);
         }

         if (this.bossShot.state == 3) {
            if (this.bossShot.stateTimer == 1) {
               this.leftTargets[0].left = this.bossShot.posX - 12 + 0;
               this.rightTargets[0].left = this.bossShot.posX + 0;
               this.leftTargets[0].top = this.bossShot.posY;
               this.rightTargets[0].top = this.bossShot.posY;
            }

            if (this.bossShot.stateTimer > 1) {
               this.leftTargets[0].top += 6;
               this.rightTargets[0].top += 6;
            }
         }

         if (this.bossShot.state == 3 && this.bossShot.stateTimer > 7) {
            this.leftTargets[0].top = 250;
            this.rightTargets[0].top = 250;
            ++this.dialogStep;
            GameScreen.showSpeakerMessage("我们用空气炮进行反击!", 10, 275, GameScreen.speakerDoraemon);
            this.frameCounter = 0;
         }

         this.bossShot.updateFrame();
         this.bossShot.updateOffsets();
         this.bossShot.updateScreenPos();
         break;
      case 6:
         if (GameScreen.messageDone) {
            ++this.dialogStep;
            this.frameCounter = 0;
         }

         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 200 - i * 20, 21 + this.frameCounter / 2 % 2);
         }

         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 200 - i * 20, -1);
         }

         this.bossShot.updateFrame();
         this.bossShot.updateOffsets();
         this.bossShot.updateScreenPos();
         if (!GameScreen.messageDone) {
         }

         GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
         break;
      case 7:
         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 200 - i * 20, 21 + this.frameCounter / 2 % 2);
         }

         for(int i = 1; i < this.dialogIcons.length; ++i) {
            if (i != 5) {
               IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 200 - i * 20, -1);
            }

            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[0])].paintLayer(true, 103, 100, this.frameCounter > 6 ? 22 : 21);
         }

         if (this.frameCounter > 6) {
            GameScreen.hintShowing = true;
         }

         GameScreen.drawHint(GameCanvas.graphics, 3, 3, 200);
         if (this.frameCounter > 36) {
            GameScreen.hintShowing = false;
            ++this.dialogStep;
            GameScreen.showSpeakerMessage("看我的吧，我可是飞机游戏的高手。", 10, 275, GameScreen.speakerSuneo);
         }
         break;
      case 8:
         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 200 - i * 20, 21 + this.frameCounter / 2 % 2);
         }

         for(int i = 1; i < this.dialogIcons.length; ++i) {
            IdTable.slotSprites[IdTable.allocSlot(this.dialogIcons[i])].paintLayer(true, 88 + (i % 2 == 1 ? 15 : -15), 200 - i * 20, -1);
         }

         if (GameScreen.messageDone) {
            // Clearing bossShot here means play starts with no boss, so checkBossSpawn can create
            // one later.
            this.bossShot = null;
            this.cutsceneActive = false;
            StoryScene.aClockStopped = true;
         }

         if (!GameScreen.messageDone) {
         }

         GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
         break;
      default:
         break;
      }

      // Steps 0 to 3 do not draw the message box themselves, so it is drawn here until the message
      // finishes.
      if (GameScreen.isInRange(0, 3, this.dialogStep) && !GameScreen.messageDone) {
         GameScreen.drawMessageBox(GameScreen.message, 1670146, 11, this.frameCounter);
      }

      ++this.frameCounter;
   }

   private void handleFlightInput() {
      // bulletBoost is cleared every frame. It applies only on frames where the up key is
      // handled, and updateProjectiles reads it later in the same frame.
      this.bulletBoost = 0;
      // The key for this frame is pressedKey. When it equals 268435455 the held keys are polled
      // instead, in the order 4, 2, 8, 6 (MIDP codes 52, 50, 56, 54), and the first one held is
      // used.
      GameScreen.keyCode = GameCanvas.pressedKey;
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

      // Left and right move 6 pixels a frame; 54 and 52 are MIDP's keypad 6 and 4, handled
      // together with the negative codes listed beside them.
      switch(GameScreen.keyCode) {
      case -4:
      case 54:
         this.player.posX += 6;
         break;
      case -3:
      case 52:
         this.player.posX -= 6;
         break;
      case -2:
      case 56:
         // Moving down is 12 pixels per frame, but moving up is only 4. Moving up also sets
         // bulletBoost, which speeds the player's bullets by 4.
         this.player.posY += 12;
         break;
      case -1:
      case 50:
         this.bulletBoost = -4;
         this.player.posY -= 4;
         break;
      default:
         break;
      }

      // The player's position is kept within the 176 by 220 screen.
      this.player.posX = GameScreen.clamp(0, 176, this.player.posX);
      this.player.posY = GameScreen.clamp(0, 220, this.player.posY);
   }

   /**
    * Fills five enemy slots for the scene 260 battle: four type-19 turrets in a row at y 108 (x
    * 61, 100, 141 and 181) and one type-20 enemy at (88, 70). resetAfterHit calls it again when a
    * battle restarts.
    */
   private void createTurrets() {
      this.enemies = new Creature[5];
      this.enemies[0] = new Creature(19, 61, 108, 0);
      this.enemies[1] = new Creature(19, 100, 108, 0);
      this.enemies[2] = new Creature(19, 141, 108, 0);
      this.enemies[3] = new Creature(19, 181, 108, 0);
      this.enemies[4] = new Creature(20, 88, 70, 0);
   }

   /**
    * Drives the scene 23 air strike: movement, relaunch in a random lane, and damage to the
    * player.
    */
   private void updateAirStrike() {
      // Once on screen the strike moves twice per frame, by 4 + scrollSpeedDelta and then by 8 +
      // scrollSpeedDelta: with a delta of -3 that is 1 + 5 = 6 pixels, with +3 it is 7 + 11 = 18.
      if (GameScreen.isInRange(-20, 250, this.airStrike.top)) {
         this.airStrike.top += 4 + this.scrollSpeedDelta;
      }

      if (this.airStrike.top > 240) {
         this.canAttack = true;
      }

      // A new strike starts at -19 in a random lane, using the player's lane formula, so its x is
      // one of 28, 68, 108 or 148.
      if (this.canAttack) {
         this.canAttack = false;
         this.strikeType = GameCanvas.nextInt(1, 4);
         this.airStrike.top = -19;
         this.airStrike.left = GameCanvas.nextInt(1, 4) * this.cellSize + (176 - this.cellSize * 4) / 2 - this.cellSize / 2;
      }

      if (GameScreen.isInRange(0, 250, this.airStrike.top)) {
         this.airStrike.top += 8 + this.scrollSpeedDelta;
         // Two damage tests run: centres within 10 pixels on both axes, then the box sweep below.
         // Either one makes the player invincible, which blocks the other.
         if (Math.abs(this.airStrike.left - this.player.posX) < 10 && Math.abs(this.airStrike.top - this.player.posY) < 10 && !this.player.invincible) {
            --this.player.health;
            this.player.invincible = true;
         }

         if (this.player.hitBox != null) {
            this.player.updateHitBox();

            // Tests the strike at its top and at each of the 7 positions above it, covering its
            // latest move so it cannot pass the player between frames. On a hit it is parked at
            // 250; otherwise its top is restored after each test.
            for(int i = 0; i < 8; ++i) {
               int savedTop = this.airStrike.top;
               this.airStrike.top -= i;
               if (!this.player.invincible && HitBox.intersects(this.player.hitBox, this.airStrike)) {
                  this.airStrike.top = 250;
                  --this.player.health;
                  this.player.invincible = true;
                  GameScreen.spawnEffect(this.player.screenX, this.player.screenY - -50);
               } else {
                  this.airStrike.top = savedTop;
               }
            }
         }
      }

   }

   /**
    * Drives the air strike in scenes 23 and 260 and, during the battle, the turrets and the beam
    * enemy; updateTrackStage calls it each active frame.
    */
   private void updateTrackEnemies() {
      if (this.inBattle) {
         if (this.enemies == null) {
            Log.printLine("enemy null");
            return;
         }

         if (GameScreen.isInRange(0, 250, this.airStrike.top) && !this.stageLost && !this.stageClearFlag && !this.pauseAfterHit) {
            // While the camera has not reached its end (top below 0) the strike also moves with
            // the scroll.
            if (GameScreen.camera.top >= 0) {
               this.airStrike.top += 8 + this.scrollSpeedDelta;
            } else {
               this.airStrike.top += 8 + this.scrollSpeedDelta + this.scrollSpeed;
            }

            if (HitBox.intersects(this.player.hitBox, this.airStrike)) {
               this.airStrike.top = 250;
               --this.player.health;
               GameScreen.spawnEffect(this.player.screenX, this.player.screenY - 40 - -50);
            }
         }

         if (this.airStrike.top > 240) {
            this.canAttack = true;
         }

         // beamVisible is cleared each frame and set again only while a beam is firing.
         this.beamVisible = false;

         for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i] != null) {
               this.enemies[i].updateScreenPos();
               // An enemy whose hitCount has run out goes to state 14 and is removed once
               // stateTimer passes 6.
               if (this.enemies[i].hitCount <= 0 && this.enemies[i].state != 14) {
                  this.enemies[i].setState(14);
               }

               switch(this.enemies[i].type) {
               case 19:
                  switch(this.enemies[i].state) {
                  case 1:
                     // A turret in state 1 launches the strike only when the camera has reached
                     // its end, no strike is in flight, randomChance(4) is true and more than 20
                     // frames have passed since the last launch. The strike starts 20 below and 20
                     // left of the turret.
                     if (GameScreen.camera.top < 0 || !this.canAttack || !GameScreen.randomChance(4) || this.shotTimer <= 20) {
                        break;
                     }

                     this.canAttack = false;
                     this.enemies[i].setState(3);
                     this.airStrike.top = this.enemies[i].posY + 20;
                     this.airStrike.left = this.enemies[i].posX - 20;
                     this.shotTimer = 0;
                     break;
                  case 14:
                     if (this.enemies[i].stateTimer > 6) {
                        this.enemies[i] = null;
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               case 20:
                  switch(this.enemies[i].state) {
                  case 1:
                     if (this.sweepRight) {
                        this.enemies[i].posX += 6;
                     } else {
                        this.enemies[i].posX -= 6;
                     }

                     // Sweeps between x 53 and 191 at 6 pixels per frame. The direction is kept in
                     // the shared field sweepRight and flips at each end.
                     if (this.enemies[i].posX >= 191) {
                        this.sweepRight = false;
                        this.enemies[i].posX = 191;
                     }

                     if (this.enemies[i].posX <= 53) {
                        this.enemies[i].posX = 53;
                        this.sweepRight = true;
                     }

                     if (this.enemies[i].stateTimer > 30) {
                        this.enemies[i].setState(3);
                     }
                     break;
                  case 3:
                     if (GameScreen.camera.top < 0) {
                        break;
                     }

                     if (this.enemies[i].stateTimer == 1) {
                        this.beamAngle = TrigTable.atan2Degrees(-this.enemies[i].posX + this.player.posX, -this.enemies[i].posY + this.player.posY);
                        this.beamX = this.enemies[i].posX - 5;
                        this.beamY = this.enemies[i].posY - 25;
                        // aimedLane keeps the lane the player was in when the aim was taken. The
                        // damage test at timer 11 compares against it, so changing lanes within
                        // those frames avoids the beam.
                        this.aimedLane = this.laneIndex;
                     }

                     // The beam grows by 80 pixels a frame after timer 8: 80, 160 and 240 at
                     // timers 9, 10 and 11.
                     if (this.enemies[i].stateTimer > 8) {
                        this.beamVisible = true;
                        this.beamLength = (this.enemies[i].stateTimer - 8) * 80;
                     }

                     // the beam hits only if the player is still in the lane it was aimed at
                     if (this.enemies[i].stateTimer == 11 && this.aimedLane == this.laneIndex) {
                        --this.player.health;
                        this.player.invincible = true;
                     }
                     break;
                  case 14:
                     if (this.enemies[i].stateTimer > 6) {
                        this.enemies[i] = null;
                        // Defeating the type-20 enemy clears the stage and raises the unlocked
                        // level.
                        this.stageClearFlag = true;
                        this.frameCounter = 0;
                        if (StoryScene.aUnlockedLevel < 221 && StoryScene.aUnlockedLevel < StoryScene.aScene - 20 + 1) {
                           StoryScene.aUnlockedLevel = StoryScene.aScene - 20 + 1;
                           StoryScene.saveUnlockedLevel();
                        }
                     }
                     break;
                  default:
                     break;
                  }
                  break;
               default:
                  break;
               }

               if (this.enemies[i] != null) {
                  this.enemies[i].update();
                  this.enemies[i].updateScreenPos();
               }
            }
         }

         ++this.shotTimer;
      } else {
         Log.printLine("bulletpaoCount:" + this.shotTimer + "canAttack:" + this.canAttack + " y:" + this.airStrike.top);
         if (GameScreen.isInRange(-20, 250, this.airStrike.top) && !this.stageLost && !this.stageClearFlag && !this.pauseAfterHit) {
            // In push-back phase 1 the strike also rises by backSpeed, so it keeps its place in
            // the reversed world.
            if (this.backMark == 1) {
               this.airStrike.top += 8 + this.scrollSpeedDelta + this.scrollSpeed - this.backSpeed;
            } else {
               this.airStrike.top += 8 + this.scrollSpeedDelta + this.scrollSpeed;
            }

            if (HitBox.intersects(this.player.hitBox, this.airStrike)) {
               this.airStrike.top = 250;
               --this.player.health;
               GameScreen.spawnEffect(this.player.screenX, this.player.screenY - 40 - -50);
            }
         }

         if (this.airStrike.top > 240) {
            this.canAttack = true;
         }

         if (StoryScene.aScene == 260 && this.canAttack && this.shotTimer > 50) {
            this.shotTimer = 0;
            this.canAttack = false;
            this.strikeType = GameCanvas.nextInt(1, 4);
            this.airStrike.top = -19;
            // Lane x is lane * 40 + 10, giving 50, 90, 130 or 170.
            this.airStrike.left = GameCanvas.nextInt(1, 4) * 40 + 20 - 10;
         }

         if (StoryScene.aScene == 23 && this.canAttack) {
            this.shotTimer = 0;
            this.canAttack = false;
            this.strikeType = GameCanvas.nextInt(1, 4);
            this.airStrike.top = -19;
            this.airStrike.left = GameCanvas.nextInt(1, 4) * 40 + 20 - 10;
         }

         ++this.shotTimer;
      }

      if (StoryScene.aStoryStarted) {
      }

   }

   /**
    * Runs the scene 22 boss and the regular enemy: spawning, movement, firing, hit reactions and
    * leaving. Nothing moves during the post-hit pause.
    */
   private void updateFlightEnemies() {
      if (this.pauseAfterHit) {
         return;
      }

      if (StoryScene.aScene != 22) {
         return;
      }

      if (this.bossShot != null) {
         switch(this.bossShot.state) {
         case 2:
            // bossAngle moves 3 degrees a frame and reverses at 0 and 180. The boss's x is 88 plus
            // cosScaled(angle, 68) and its y is 30 plus sinScaled(angle, bossY - 30), so it swings
            // up to 68 pixels either side of centre.
            this.bossAngle += this.bossAngleDir ? 3 : -3;
            if (this.bossAngle >= 180) {
               this.bossAngle = 180;
               this.bossAngleDir = false;
            }

            if (this.bossAngle <= 0) {
               this.bossAngle = 0;
               this.bossAngleDir = true;
            }

            this.bossShot.posX = TrigTable.cosScaled(this.bossAngle, 68) + 88;
            this.bossShot.posY = TrigTable.sinScaled(this.bossAngle, this.bossY - 30) + 30;

            // A new volley starts once pair 2, the last pair fired, is at 240 or beyond; at the
            // start every pair is parked at 250, so the first volley comes at once.
            for(int i = this.bossLeftBox.length - 1; i >= 0 && this.bossLeftBox[i].top >= 240 && this.bossRightBox[i].top >= 240; --i) {
               this.bossShot.setState(3);
            }
            break;
         case 3:
            // Six shots, one every 3 frames from stateTimer 1 to 16, alternating left (x - 15) and
            // right (x + 3), then back to swinging after stateTimer 19.
            if (this.bossShot.stateTimer == 1) {
               this.bossLeftBox[0].left = this.bossShot.posX - 15;
               this.bossLeftBox[0].top = this.bossShot.posY;
            }

            if (this.bossShot.stateTimer == 4) {
               this.bossRightBox[0].left = this.bossShot.posX + 3;
               this.bossRightBox[0].top = this.bossShot.posY;
            }

            if (this.bossShot.stateTimer == 7) {
               this.bossLeftBox[1].left = this.bossShot.posX - 15;
               this.bossLeftBox[1].top = this.bossShot.posY;
            }

            if (this.bossShot.stateTimer == 10) {
               this.bossRightBox[1].left = this.bossShot.posX + 3;
               this.bossRightBox[1].top = this.bossShot.posY;
            }

            if (this.bossShot.stateTimer == 13) {
               this.bossLeftBox[2].left = this.bossShot.posX - 15;
               this.bossLeftBox[2].top = this.bossShot.posY;
            }

            if (this.bossShot.stateTimer == 16) {
               this.bossRightBox[2].left = this.bossShot.posX + 3;
               this.bossRightBox[2].top = this.bossShot.posY;
            }

            if (this.bossShot.stateTimer > 19) {
               this.bossShot.setState(2);
            }
            break;
         case 4:
            // The hit reaction lasts 10 frames before the boss resumes swinging.
            if (this.bossShot.stateTimer < 10) {
               break;
            }

            this.bossShot.setState(2);
            break;
         case 12:
            // The boss enters at 6 pixels a frame from -80 until its y reaches 80, which takes 27
            // frames (-80 + 162 = 82); bossY records where it stopped.
            this.bossShot.posY += 6;
            if (this.bossShot.posY >= 80) {
               this.bossY = this.bossShot.posY;
               this.bossShot.setState(2);
            }
            break;
         default:
            break;
         }

         this.bossShot.updateFrame();
         this.bossShot.updateOffsets();
         this.bossShot.updateScreenPos();
         this.bossShot.updateHitbox();
      }

      // Outside the battle empty slots are refilled; in the battle the method returns while the
      // boss is entering and otherwise skips empty slots.
      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i] == null) {
            if (this.inBattle) {
               if (this.bossShot != null && this.bossShot.state == 12) {
                  return;
               }
            } else {
               // An empty slot is refilled on a frame where GameCanvas.nextInt(1, 4) returns 4.
               if (GameCanvas.nextInt(1, 4) != 4) {
                  continue;
               }

               this.enemies[i] = new Creature(13, 100, -50, 0);
               this.enemyTimers[i] = 0;

               // Chooses an x away from the other enemies: right of centre gives a range of 30 to
               // posX - 30, otherwise posX + 30 to 146. With the single scene 22 slot the only
               // enemy checked is the new one at x 100, so the range is 30 to 70.
               for(int j = 0; j < this.enemies.length; ++j) {
                  if (this.enemies[j] != null && j == i) {
                  }

                  if (this.enemies[j].posX > 88) {
                     this.enemies[i].posX = GameCanvas.nextInt(30, this.enemies[j].posX - 30);
                  } else {
                     this.enemies[i].posX = GameCanvas.nextInt(this.enemies[j].posX + 30, 146);
                  }
               }

               // State 12 lowers the new enemy 6 pixels a frame from -50 until y 80, which takes
               // 22 frames (-50 + 132 = 82).
               this.enemies[i].setState(12);
            }

            if (this.enemies[i] == null) {
               continue;
            }
         }

         switch(this.enemies[i].state) {
         case 2:
            switch(this.enemies[i].type) {
            case 13:
               // After 100 frames alive an enemy leaves sideways at 6 pixels a frame, state 24 to
               // the left and 25 to the right, toward the side of centre 88 it is on; it is freed
               // once its x leaves -30 to 206.
               if (this.enemyTimers[i] > 100) {
                  this.enemies[i].setState(this.enemies[i].posX > 88 ? 25 : 24);
                  break;
               }

               // Type 13 follows the player's x at 3 pixels a frame.
               if (this.enemies[i].posX < this.player.posX) {
                  this.enemies[i].posX += 3;
               } else {
                  this.enemies[i].posX -= 3;
               }

               // An enemy fires again only when both shots of its pair are parked.
               if (this.leftTargets[i].top >= 250 && this.rightTargets[i].top >= 250) {
                  this.enemies[i].setState(3);
               }
               break;
            case 14:
               if (this.enemyTimers[i] > 100) {
                  this.enemies[i].setState(this.enemies[i].posX > 88 ? 25 : 24);
                  break;
               }

               if (this.leftTargets[i].top >= 250 && this.rightTargets[i].top >= 250) {
                  this.enemies[i].setState(3);
               }
               break;
            case 17:
               if (this.enemyTimers[i] > 100) {
                  this.enemies[i].setState(this.enemies[i].posX > 88 ? 25 : 24);
                  break;
               }

               if (this.leftTargets[i].top >= 250 && this.rightTargets[i].top >= 250) {
                  this.enemies[i].setState(3);
               }
               break;
            default:
               break;
            }
            break;
         case 3:
            switch(this.enemies[i].type) {
            case 13:
               if (this.enemies[i].stateTimer > 12) {
                  this.enemies[i].setState(2);
               }

               // On the first frame of state 3 type 13 places its pair side by side, left at x -
               // 12 and right at x, both at its own y. Type 14 does the same in a 6-frame state,
               // while type 17 staggers them: left at timer 1 (x - 15) and right at timer 7 (x +
               // 3).
               if (this.enemies[i].stateTimer == 1) {
                  this.leftTargets[i].left = this.enemies[i].posX - 12 + 0;
                  this.rightTargets[i].left = this.enemies[i].posX + 0;
                  this.leftTargets[i].top = this.enemies[i].posY;
                  this.rightTargets[i].top = this.enemies[i].posY;
               }
               break;
            case 14:
               if (this.enemies[i].stateTimer > 6) {
                  this.enemies[i].setState(2);
               }

               if (this.enemies[i].stateTimer == 1) {
                  this.leftTargets[i].left = this.enemies[i].posX - 12 + 0;
                  this.rightTargets[i].left = this.enemies[i].posX + 0;
                  this.leftTargets[i].top = this.enemies[i].posY;
                  this.rightTargets[i].top = this.enemies[i].posY;
               }
               break;
            case 17:
               if (this.enemies[i].stateTimer > 12) {
                  this.enemies[i].setState(2);
               }

               if (this.enemies[i].stateTimer == 1) {
                  this.leftTargets[i].left = this.enemies[i].posX - 15 + 0;
                  this.leftTargets[i].top = this.enemies[i].posY;
               }

               if (this.enemies[i].stateTimer == 7) {
                  this.rightTargets[i].left = this.enemies[i].posX + 3 + 0;
                  this.rightTargets[i].top = this.enemies[i].posY;
               }
               break;
            default:
               break;
            }
            break;
         case 4:
            if (this.enemies[i].stateTimer < 10) {
               break;
            }

            // After 10 frames of hit reaction an enemy with no hitCount left scores a point and,
            // if type 13, drops a pickup 22 left and 14 above its position; otherwise it returns
            // to state 2.
            if (this.enemies[i].hitCount <= 0) {
               if (this.enemies[i].type == 13) {
                  this.spawnMissile(this.enemies[i].posX - 22, this.enemies[i].posY - 14);
               }

               this.enemies[i] = null;
               GameScreen.incrementScore();
               break;
            }

            this.enemies[i].setState(2);
            break;
         case 12:
            this.enemies[i].posY += 6;
            if (this.enemies[i].posY >= 80) {
               this.enemies[i].setState(2);
            }
            break;
         case 24:
            this.enemies[i].posX -= 6;
            break;
         case 25:
            this.enemies[i].posX += 6;
            break;
         default:
            break;
         }

         if (this.enemies[i] != null) {
            this.enemies[i].updateFrame();
            this.enemies[i].updateOffsets();
            this.enemies[i].updateScreenPos();
            this.enemies[i].updateHitbox();
            ++this.enemyTimers[i];
            if (!GameScreen.isInRange(-30, 206, this.enemies[i].posX)) {
               this.enemies[i] = null;
               this.enemyTimers[i] = 0;
            }
         }
      }

   }

   /**
    * Draws every live enemy and the boss; in scene 260 screen positions are refreshed first.
    */
   private void drawEnemies() {
      if (this.enemies == null) {
         return;
      }

      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i] != null) {
            if (GameScreen.isInRange(0, 220, this.enemies[i].screenY)) {
            }

            if (StoryScene.aScene == 260) {
               this.enemies[i].updateScreenPos();
            }

            if (this.inBattle) {
            }

            this.enemies[i].drawSimple();
         }
      }

      if (this.bossShot != null) {
         this.bossShot.drawSimple();
      }

   }

   /**
    * Must run before updateProjectiles in the same frame: it records each shot's top so
    * checkCollisions can sweep from the position before the move.
    */
   protected void saveBulletPositions() {
      for(int i = 0; i < this.bullets.length; ++i) {
         this.bulletStartY[i] = this.bullets[i].top;
      }

      for(int i = 0; i < this.leftTargets.length; ++i) {
      }

   }

   private void checkBossSpawn() {
      switch(StoryScene.aScene) {
      case 22:
         // The battle begins 120 seconds into the stage. The boss itself waits until no enemy,
         // cannon or flyer is left.
         if (GameScreen.elapsedSec >= 120 && !this.inBattle) {
            this.inBattle = true;
         }

         if (!this.inBattle) {
            return;
         }

         if (this.bossShot != null) {
            return;
         }

         for(int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i] != null) {
               return;
            }
         }

         if (this.cannonActive) {
            return;
         }

         for(int i = 0; i < this.flyActive.length; ++i) {
            if (this.flyActive[i]) {
               return;
            }
         }

         // The boss starts above the screen at (88, -80) in entry state 12.
         this.bossShot = new Creature(17, 88, -80, 0);
         this.bossShot.setState(12);
         break;
      default:
         break;
      }

   }

   /**
    * Draws nothing unless visible. Otherwise it draws four parallel lines one pixel apart from (x,
    * y) along angle for length pixels, a 4-pixel-wide beam whose outer two lines share a colour,
    * and leaves the graphics colour as the last one set.
    */
   private void drawAimLine(Graphics graphics, int x, int y, int length, int angle, boolean visible) {
      if (!visible) {
         return;
      }

      graphics.setColor(16736256);
      graphics.drawLine(x, y, x + TrigTable.cosScaled(angle, length), y + TrigTable.sinScaled(angle, length));
      graphics.setColor(16777215);
      graphics.drawLine(x + 1, y, x + 1 + TrigTable.cosScaled(angle, length), y + TrigTable.sinScaled(angle, length));
      graphics.setColor(16771849);
      graphics.drawLine(x + 2, y, x + 2 + TrigTable.cosScaled(angle, length), y + TrigTable.sinScaled(angle, length));
      graphics.setColor(16736256);
      graphics.drawLine(x + 3, y, x + 3 + TrigTable.cosScaled(angle, length), y + TrigTable.sinScaled(angle, length));
   }

   /**
    * When GameScreen.checkKey0() is true no death is handled.
    */
   private void checkPlayerDeath() {
      if (GameScreen.checkKey0()) {
         return;
      }

      // Each hit takes 1 from player.health, and 10 is full. When it reaches 0 a
      // life is taken. With lives still >= 0 the health is refilled and the post-hit pause starts;
      // otherwise the stage is lost.
      if (this.player.health > 0) {
         return;
      }

      if (this.player.health <= 0) {
         --this.lives;
      }

      if (this.lives >= 0) {
         this.player.health = 10;
         this.pauseAfterHit = true;
         this.frameCounter = 0;
      } else {
         this.stageLost = true;
         this.frameCounter = 0;
      }

   }

   /**
    * Story-mode scroll for scene 23, moving the strips themselves instead of the camera; it also
    * runs the push-back phases.
    */
   private void scrollTowerFree() {
      if (this.moveBackMode) {
         Log.printLine(" 1 actionType:" + this.player.state + "  backmark:" + this.backMark + "  backCount:" + this.backCount + "  y:" + this.planeA.originY + "  y2:" + this.planeB.originY);
         // Phase 0 waits for 10 counted frames and then starts reversing, first shifting the live
         // strips up 20; phase 2 waits 10 more, leaves push-back in state 33 and shifts the strips
         // up 30.
         switch(this.backMark) {
         case 0:
            if (this.backCount >= 10) {
               this.backMark = 1;
               if (this.planeAActive) {
                  this.planeA.originY -= 20;
               }

               if (this.planeBActive) {
                  this.planeB.originY -= 20;
               }
            }
            break;
         case 1:
            // In phase 1, a strip whose bottom is on screen gets its partner attached directly
            // below it.
            if (this.planeAActive && this.planeA.originY + this.planeA.height <= 220) {
               this.planeBActive = true;
               this.planeB.originY = this.planeA.originY + this.planeA.height;
            }

            if (this.planeBActive && this.planeB.originY + this.planeB.height <= 220) {
               this.planeAActive = true;
               this.planeA.originY = this.planeB.originY + this.planeB.height;
            }
            break;
         case 2:
            if (this.backCount >= 10) {
               this.backMark = 0;
               this.player.setState(33);
               this.moveBackMode = false;
               if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY)) {
                  this.planeA.originY -= 30;
                  if (this.planeBActive) {
                     this.planeB.originY -= 30;
                  }
               }

               if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY)) {
                  this.planeB.originY -= 30;
                  if (this.planeAActive) {
                     this.planeA.originY -= 30;
                  }
               }
            }
            break;
         default:
            break;
         }

         // Here backCount only counts frames spent in state 31.
         if (this.player.state == 31) {
            ++this.backCount;
         }
      } else {
         this.backCount = 0;
      }

      // Forward scroll: live strips move down by scrollSpeed. When the only live strip's top
      // reaches 0 the other is placed directly above it, and a strip whose top passes 220 is
      // switched off; for a 300-high strip at 0 the partner goes to -300.
      if (!this.moveBackMode) {
         if (this.planeAActive) {
            this.planeA.originY += this.scrollSpeed;
         }

         if (this.planeBActive) {
            this.planeB.originY += this.scrollSpeed;
         }

         if (this.planeAActive && this.planeA.originY >= 0 && !this.planeBActive) {
            this.planeBActive = true;
            this.planeB.originY = this.planeA.originY - this.planeB.height;
         }

         if (this.planeBActive && this.planeB.originY >= 0 && !this.planeAActive) {
            this.planeAActive = true;
            this.planeA.originY = this.planeB.originY - this.planeA.height;
         }

         if (this.planeA.originY > 220 && this.planeAActive) {
            this.planeAActive = false;
         }

         if (this.planeB.originY > 220 && this.planeBActive) {
            this.planeBActive = false;
         }
      } else if (this.backMark == 1) {
         if (this.planeAActive) {
            this.planeA.originY -= this.backSpeed;
         }

         if (this.planeBActive) {
            this.planeB.originY -= this.backSpeed;
         }

         if (this.planeAActive && this.planeA.originY + this.planeA.height <= 220 && !this.planeBActive) {
            this.planeBActive = true;
            this.planeB.originY = this.planeA.originY + this.planeA.height;
         }

         if (this.planeBActive && this.planeB.originY + this.planeB.height <= 220 && !this.planeAActive) {
            this.planeAActive = true;
            this.planeA.originY = this.planeB.originY + this.planeB.height;
         }

         if (this.planeA.originY < -this.planeA.height) {
            this.planeAActive = false;
         }

         if (this.planeB.originY < -this.planeB.height) {
            this.planeBActive = false;
         }
      }

      // Re-anchors the other strip to the one containing the player's row: above it when that
      // strip's top is within 0 to 220, below it otherwise. This rejoins the pair after the jumps
      // the tile checks make.
      if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY) && this.planeBActive) {
         this.planeB.originY = GameScreen.isInRange(0, 220, this.planeA.originY) ? this.planeA.originY - this.planeB.height : this.planeA.originY + this.planeA.height;
      }

      if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY) && this.planeAActive) {
         this.planeA.originY = GameScreen.isInRange(0, 220, this.planeB.originY) ? this.planeB.originY - this.planeA.height : this.planeB.originY + this.planeB.height;
      }

   }

   /**
    * Story-mode scroll for scene 260, the same leapfrog as scrollTowerFree with two differences:
    * backCount counts every push-back frame, and leaving phase 2 shifts the strips down 30 and
    * returns the player to state 20.
    */
   private void scrollTrackFree() {
      if (this.moveBackMode) {
         switch(this.backMark) {
         case 0:
            if (this.backCount >= 10) {
               this.backMark = 1;
            }
            break;
         case 1:
            if (this.planeAActive && this.planeA.originY + this.planeA.height <= 220) {
               this.planeBActive = true;
               this.planeB.originY = this.planeA.originY + this.planeA.height;
            }

            Log.printLine("  actionType:" + this.player.state + "  backmark:" + this.backMark + "  backCount:" + this.backCount + "  y:" + this.planeA.originY + "  y2:" + this.planeB.originY);
            if (this.planeBActive && this.planeB.originY + this.planeB.height <= 220) {
               this.planeAActive = true;
               this.planeA.originY = this.planeB.originY + this.planeB.height;
            }
            break;
         case 2:
            if (this.backCount >= 10) {
               this.backMark = 0;
               this.player.setState(20);
               this.moveBackMode = false;
               if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY)) {
                  this.planeA.originY += 30;
                  if (this.planeBActive) {
                     this.planeB.originY += 30;
                  }
               }

               if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY)) {
                  this.planeB.originY += 30;
                  if (this.planeAActive) {
                     this.planeA.originY += 30;
                  }
               }
            }
            break;
         default:
            break;
         }

         ++this.backCount;
      } else {
         this.backCount = 0;
      }

      if (!this.moveBackMode) {
         if (this.planeAActive) {
            this.planeA.originY += this.scrollSpeed;
         }

         if (this.planeBActive) {
            this.planeB.originY += this.scrollSpeed;
         }

         if (this.planeAActive && this.planeA.originY >= 0 && !this.planeBActive) {
            this.planeBActive = true;
            this.planeB.originY = this.planeA.originY - this.planeB.height;
         }

         if (this.planeBActive && this.planeB.originY >= 0 && !this.planeAActive) {
            this.planeAActive = true;
            this.planeA.originY = this.planeB.originY - this.planeA.height;
         }

         if (this.planeA.originY > 220 && this.planeAActive) {
            this.planeAActive = false;
         }

         if (this.planeB.originY > 220 && this.planeBActive) {
            this.planeBActive = false;
         }
      } else if (this.backMark == 1) {
         if (this.planeAActive) {
            this.planeA.originY -= this.backSpeed;
         }

         if (this.planeBActive) {
            this.planeB.originY -= this.backSpeed;
         }

         if (this.planeAActive && this.planeA.originY + this.planeA.height <= 220 && !this.planeBActive) {
            this.planeBActive = true;
            this.planeB.originY = this.planeA.originY + this.planeA.height;
         }

         if (this.planeBActive && this.planeB.originY + this.planeB.height <= 220 && !this.planeAActive) {
            this.planeAActive = true;
            this.planeA.originY = this.planeB.originY + this.planeB.height;
         }

         if (this.planeA.originY < -this.planeA.height) {
            this.planeAActive = false;
         }

         if (this.planeB.originY < -this.planeB.height) {
            this.planeBActive = false;
         }
      }

      if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY) && this.planeBActive) {
         this.planeB.originY = GameScreen.isInRange(0, 220, this.planeA.originY) ? this.planeA.originY - this.planeB.height : this.planeA.originY + this.planeA.height;
      }

      if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY) && this.planeAActive) {
         this.planeA.originY = GameScreen.isInRange(0, 220, this.planeB.originY) ? this.planeB.originY - this.planeA.height : this.planeB.originY + this.planeB.height;
      }

   }

   /**
    * Outside the battle, puts the player into state 34 when a hit mark is close above them.
    */
   private void checkHitMarks() {
      if (this.inBattle) {
         return;
      }

      if (this.player == null) {
         return;
      }

      for(int i = 0; i < this.hitY.length; ++i) {
         // A mark counts when it is less than 20 pixels above the player's row and within 12
         // pixels sideways: a player at screenY 200 with a mark at 185 and 5 pixels aside triggers
         // it. Only the first such mark is used.
         if (this.player.screenY - this.hitY[i] < 20 && this.player.state != 34 && this.player.screenY > this.hitY[i] && Math.abs(this.hitX[i] - this.player.screenX) < 12) {
            this.player.setState(34);
            break;
         }
      }

   }

   /**
    * Non-story scroll for scene 260: the camera moves and the strips follow at a fixed offset.
    */
   private void scrollTrackCamera() {
      if (this.moveBackMode) {
         switch(this.backMark) {
         case 0:
            // Phase 0 waits 10 frames, then moves the camera back 20 and starts reversing; phase 2
            // waits 10 frames, returns the player to state 20 and moves the camera forward 30.
            if (this.backCount >= 10) {
               this.backMark = 1;
               GameScreen.camera.top -= 20;
            }
            break;
         case 2:
            if (this.backCount >= 10) {
               this.backMark = 0;
               this.player.setState(20);
               this.moveBackMode = false;
               GameScreen.camera.top += 30;
            }
            break;
         default:
            break;
         }

         ++this.backCount;
      } else {
         this.backCount = 0;
      }

      if (!this.moveBackMode) {
         GameScreen.camera.top += this.scrollSpeed;
      } else if (this.backMark == 1) {
         GameScreen.camera.top -= this.backSpeed;
      }

      // camera.top stays between -height + 220 and 0, which for the 3520-high camera is -3300 to
      // 0. Reaching the start end during a push-back cancels it.
      if (GameScreen.camera.top >= 0) {
         GameScreen.camera.top = 0;
      }

      if (GameScreen.camera.top < -GameScreen.camera.height + 220) {
         if (this.moveBackMode) {
            this.moveBackMode = false;
            this.backMark = 0;
            this.player.setState(20);
         }

         GameScreen.camera.top = -GameScreen.camera.height + 220;
      }

      // planeA stays 640 below camera.top with planeB above it. At a top of -320 planeA is at 320,
      // the point where updateTrackStage starts the battle.
      this.planeA.originY = GameScreen.camera.top + 640;
      this.planeB.originY = this.planeA.originY - this.planeB.height;
      this.hitboxPlaneA.setPosition(this.planeA.originX, this.planeA.originY);
      this.hitboxPlaneB.setPosition(this.planeB.originX, this.planeB.originY);
   }

   /**
    * Per-frame entry for scene 260. After loading, the loading-progress wait, the pause menu, the
    * cutscene (which only counts frames) and the post-hit countdown, it runs the clock, strike and
    * enemies, input, firing, player, shots, hit marks, tiles, scrolling, battle start, shot hits
    * and finally the death check.
    */
   protected void updateTrackStage() {
      if (!StoryScene.aConfirming) {
         this.loadResources();
         return;
      }

      if (StoryScene.aLoadProgress < 60) {
         return;
      }

      if (StoryScene.aPauseOpen) {
         return;
      }

      if (this.cutsceneActive) {
         ++this.frameCounter;
         return;
      }

      if (!this.stageLost && !this.stageClearFlag) {
         // The countdown restarts the stage at frame 11 of the pause and resumes play at 34;
         // checkPlayerDeath set frameCounter to 0 when it started the pause.
         if (this.pauseAfterHit) {
            if (this.frameCounter == 11) {
               this.resetAfterHit();
            }

            if (this.frameCounter == 34) {
               this.pauseAfterHit = false;
            }

            ++this.frameCounter;
            return;
         }

         if (StoryScene.aStoryStarted) {
            this.prevElapsedSec = GameScreen.elapsedSec;
            GameScreen.updateElapsedTime();
            // prevElapsedSec holds elapsedSec from before updateElapsedTime. A point is therefore
            // added only on the frame the count moves onto a multiple of 5, not on every frame it
            // stays there.
            if (GameScreen.elapsedSec > 0 && GameScreen.elapsedSec % 5 == 0 && this.prevElapsedSec < GameScreen.elapsedSec) {
               GameScreen.incrementScore();
            }
         }

         this.updateTrackEnemies();
         // Fire (keypad 5, code 53) starts state 22; the lane keys move one lane, but not while
         // the player is pushed back in state 31.
         switch(GameCanvas.lastKey) {
         case -5:
         case 53:
            if (this.player.state != 22) {
               this.player.setState(22);
            }
            break;
         case -4:
         case 54:
            if (this.player.state != 31) {
               ++this.laneIndex;
            }
            break;
         case -3:
         case 52:
            if (this.player.state != 31) {
               --this.laneIndex;
            }
            break;
         default:
            break;
         }

         this.laneIndex = GameScreen.clamp(1, 4, this.laneIndex);
         // Lane x is lane * 40 + 20: 60, 100, 140 or 180.
         this.player.posX = this.laneIndex * 40 + 20;
         switch(this.player.state) {
         case 22:
            // A shot leaves on animTick 1 of state 22, from the first free slot, 50 pixels above
            // the player.
            if (this.player.animTick == 1) {
               for(int i = 0; i < this.bullets.length; ++i) {
                  if (this.bullets[i].top <= -30) {
                     this.bullets[i].top = this.player.posY - 50;
                     this.bullets[i].left = this.player.posX;
                     this.bulletAlive[i] = false;
                     break;
                  }
               }
            }
            break;
         default:
            break;
         }

         this.player.update();
         this.player.updateHitBox();
         this.updateBullets();
         this.checkHitMarks();
         if (!this.inBattle) {
            this.checkTrackTiles();
         }

         if (StoryScene.aStoryStarted) {
            this.scrollTrackFree();
         } else {
            this.scrollTrackCamera();
         }

         // Outside story mode the battle starts once planeA reaches 320, which scrollTrackCamera
         // reaches when camera.top is -320.
         if (this.planeA.originY >= 320 && !this.inBattle && !StoryScene.aStoryStarted) {
            this.inBattle = true;
         }

         this.checkBulletHits();
         ++this.frameCounter;
         if (this.frameCounter > 1000) {
            this.frameCounter = 0;
         }

         this.checkPlayerDeath();
         return;
      }

      ++this.frameCounter;
   }

   /**
    * Scene 23 climb finish. Outside story mode, once camera.top passes -20 it starts cutscene step
    * 2, enters the battle phase and creates climbTarget; from then on the player rises to meet it.
    */
   private void updateTowerEvent() {
      switch(StoryScene.aScene) {
      case 23:
         if (!StoryScene.aStoryStarted && GameScreen.camera.top > -20 && !this.inBattle) {
            this.startDialog(2);
            this.frameCounter = 0;
            this.inBattle = true;
            this.player.setState(32);
            this.laneIndex = 2;
            // climbTarget sits in lane 2 at x 2 * 40 + 20 = 100, with y camera.height - 340.
            this.climbTarget = new Creature(21, this.laneIndex * 40 + 20, GameScreen.camera.height - 440 + 100, 0);
            this.climbTarget.setState(3);
         }

         if (this.climbTarget != null) {
            this.climbTarget.update();
            this.climbTarget.updateScreenPos();
         }

         if (this.inBattle) {
            // The player rises 6 pixels a frame until level with the target, then sits 10 below it
            // in state 33 while the target turns to state 27 with an effect.
            this.player.screenY -= 6;
            if (this.player.screenY <= this.climbTarget.screenY) {
               this.player.screenY = this.climbTarget.screenY + 10;
               this.player.setState(33);
               GameScreen.spawnEffect(this.climbTarget.screenX + 0, this.climbTarget.screenY - -50);
               this.climbTarget.setState(27);
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Non-story scroll for scene 23. Unlike the track version it does not count backCount;
    * updateTowerStage does that in state 31.
    */
   private void scrollTowerCamera() {
      if (this.moveBackMode) {
         switch(this.backMark) {
         case 0:
            if (this.backCount >= 10) {
               this.backMark = 1;
               GameScreen.camera.top -= 20;
            }
            break;
         case 2:
            if (this.backCount >= 10) {
               this.backMark = 0;
               this.player.setState(33);
               this.moveBackMode = false;
               GameScreen.camera.top -= 30;
            }
            break;
         default:
            break;
         }
      } else {
         this.backCount = 0;
      }

      if (!this.moveBackMode) {
         // Forward scroll raises camera.top by scrollSpeed toward 0; phase 1 lowers it by
         // backSpeed. The result is then clamped to the tower's range.
         GameScreen.camera.top += this.scrollSpeed;
      } else if (this.backMark == 1) {
         GameScreen.camera.top -= this.backSpeed;
      }

      if (GameScreen.camera.top > 0) {
         GameScreen.camera.top = 0;
      }

      // Past -5540 the camera is put at 220 - height, also -5540 for the 5760-high camera, and a
      // push-back in state 31 ends in state 33.
      if (GameScreen.camera.top < -5540) {
         GameScreen.camera.top = 220 - GameScreen.camera.height;
         if (this.player.state == 31) {
            this.player.setState(33);
            this.player.selectSpriteFrame();
         }
      }

      // planeA sits one strip height below camera.top, with planeB directly above it.
      this.planeA.originY = GameScreen.camera.top + this.planeA.height;
      this.planeB.originY = this.planeA.originY - this.planeB.height;
   }

   /**
    * Per-frame entry for scene 23. Sound is off during cutscenes, and while a cutscene runs only
    * the strike keeps falling and frameCounter advances.
    */
   protected void updateTowerStage() {
      if (this.cutsceneActive) {
         StoryScene.aSoundOn = false;
      } else {
         StoryScene.aSoundOn = true;
      }

      if (!StoryScene.aConfirming) {
         this.loadResources();
         return;
      }

      if (StoryScene.aLoadProgress < 60) {
         return;
      }

      if (StoryScene.aPauseOpen) {
         return;
      }

      if (!this.stageLost && !this.stageClearFlag) {
         if (this.cutsceneActive) {
            if (GameScreen.isInRange(-20, 250, this.airStrike.top)) {
               this.airStrike.top += 8 + this.scrollSpeedDelta;
            }

            ++this.frameCounter;
            return;
         }

         if (this.pauseAfterHit) {
            if (this.frameCounter == 11) {
               this.resetAfterHit();
            }

            if (this.frameCounter == 34) {
               this.pauseAfterHit = false;
            }

            ++this.frameCounter;
            return;
         }

         if (StoryScene.aStoryStarted) {
            this.prevElapsedSec = GameScreen.elapsedSec;
            GameScreen.updateElapsedTime();
            if (GameScreen.elapsedSec > 0 && GameScreen.elapsedSec % 5 == 0 && this.prevElapsedSec < GameScreen.elapsedSec) {
               GameScreen.incrementScore();
            }
         }

         switch(GameCanvas.lastKey) {
         case -4:
         case 54:
            if (this.player.state != 31) {
               ++this.laneIndex;
            }
            break;
         case -3:
         case 52:
            if (this.player.state != 31) {
               --this.laneIndex;
            }
            break;
         default:
            break;
         }

         this.laneIndex = GameScreen.clamp(1, 4, this.laneIndex);
         // Lane x from cellSize: lanes 1 to 4 give 28, 68, 108 and 148.
         this.player.posX = this.laneIndex * this.cellSize + (176 - this.cellSize * 4) / 2 - this.cellSize / 2;
         // State 31 runs the push-back phases and counts backCount; state 32 scrolls forward with
         // faster strikes; state 33 reverses slowly at 3 pixels a frame with slower strikes.
         switch(this.player.state) {
         case 31:
            if (this.moveBackMode) {
               switch(this.backMark) {
               case 0:
                  if (this.backCount >= 10) {
                     this.backMark = 1;
                     this.planeA.originY -= 20;
                     this.planeB.originY -= 20;
                     this.backSpeed = 12;
                  }
                  break;
               case 1:
                  this.backSpeed = 12;
                  break;
               case 2:
                  if (this.backCount >= 10) {
                     this.backMark = 0;
                     this.player.setState(32);
                     this.moveBackMode = false;
                     this.planeA.originY += 20;
                     this.planeB.originY += 20;
                  }
                  break;
               default:
                  break;
               }

               ++this.backCount;
            } else {
               this.backCount = 0;
            }
            break;
         case 32:
            this.moveBackMode = false;
            this.scrollSpeedDelta = 3;
            break;
         case 33:
            this.moveBackMode = true;
            this.backSpeed = 3;
            this.scrollSpeedDelta = -3;
            this.backMark = 1;
            break;
         default:
            break;
         }

         // During the climb finish the player is only animated, so updateTowerEvent alone moves
         // them.
         if (!this.inBattle) {
            this.player.update();
         } else {
            this.player.selectSpriteFrame();
            this.player.setupAnimation();
         }

         this.player.updateHitBox();
         this.updateAirStrike();
         this.updateTowerEvent();
         this.checkTowerTiles();
         if (StoryScene.aStoryStarted) {
            this.scrollTowerFree();
         } else {
            this.scrollTowerCamera();
         }

         ++this.frameCounter;
         if (this.frameCounter > 1000) {
            this.frameCounter = 0;
         }

         this.checkPlayerDeath();
         return;
      }

      ++this.frameCounter;
   }

   /**
    * Per-frame entry for scene 22. After loading, the loading-progress wait, the pause menu, the
    * cutscene and the post-hit countdown, it checks for the boss, runs input, hazards and enemies,
    * moves the player, resolves collisions, fires, scrolls, handles the boss's death and ends with
    * the death check.
    */
   protected void updateFlightStage() {
      if (this.cutsceneActive) {
         StoryScene.aSoundOn = false;
      } else {
         StoryScene.aSoundOn = true;
      }

      if (this.planeA != null) {
         // The strips follow the camera horizontally every frame, even during loading.
         this.planeA.originX = GameScreen.camera.left;
         this.planeB.originX = GameScreen.camera.left;
      }

      if (!StoryScene.aConfirming) {
         this.loadResources();
         return;
      }

      if (StoryScene.aLoadProgress < 60) {
         return;
      }

      if (StoryScene.aPauseOpen) {
         return;
      }

      if (this.cutsceneActive) {
         return;
      }

      if (!this.stageLost && !this.stageClearFlag) {
         if (this.pauseAfterHit) {
            if (this.frameCounter == 11) {
               this.resetAfterHit();
            }

            if (this.frameCounter == 34) {
               this.pauseAfterHit = false;
            }

            ++this.frameCounter;
            return;
         }

         if (!StoryScene.aStoryStarted) {
            this.checkBossSpawn();
         }

         // Within a scene 22 frame saveBulletPositions runs before updateProjectiles moves the
         // shots, and checkCollisions runs after all movement, so its sweep covers exactly this
         // frame's moves.
         switch(StoryScene.aScene) {
         case 22:
            this.handleFlightInput();
            this.saveBulletPositions();
            this.updateFlyers(4);
            this.updateCannon();
            // Integer division makes the cooldown fall in steps: 40 for seconds 0-29, 30 for 30-59,
            // 20 for 60-89, 10 for 90-119, and 0 at 120. Past that it goes negative, so idleTimer
            // passes it on the first empty frame.
            this.attackCooldown = 40 - GameScreen.elapsedSec / 30 * 10;
            GameScreen.updateElapsedTime();
            if (this.bossShot != null) {
            }
            break;
         default:
            break;
         }

         switch(StoryScene.aScene) {
         case 22:
            this.updateProjectiles();
            this.updateFlightEnemies();
            this.updateMissiles();
            break;
         default:
            break;
         }

         this.player.update();
         this.player.updateHitBox();
         switch(StoryScene.aScene) {
         case 22:
            this.checkCollisions();
            this.checkBossShotHits();
            break;
         default:
            break;
         }

         switch(this.player.state) {
         case 27:
            // Same firing rule as the track: first free slot, 50 pixels above the player, on
            // animTick 1.
            if (this.player.animTick == 1) {
               for(int i = 0; i < this.bullets.length; ++i) {
                  if (this.bullets[i].top <= -30) {
                     this.bullets[i].top = this.player.posY - 50;
                     this.bullets[i].left = this.player.posX;
                     this.bulletAlive[i] = false;
                     break;
                  }
               }
            }

            // State 27 restarts once animTick passes fireCycle. Since a bullet is only released
            // on animTick 1, a smaller fireCycle means more frequent shots.
            if (this.player.animTick > this.fireCycle) {
               this.player.setState(27);
            }
            break;
         default:
            break;
         }

         // Forward leapfrog scroll of the two strips; each strip that passes 220 adds one to
         // scrollCount.
         if (!this.moveBackMode && (StoryScene.aScene != 260 || !this.inBattle)) {
            if (this.planeAActive) {
               this.planeA.originY += this.scrollSpeed;
            }

            if (this.planeBActive) {
               this.planeB.originY += this.scrollSpeed;
            }

            if (this.planeAActive && this.planeA.originY >= 0 && !this.planeBActive) {
               this.planeBActive = true;
               this.planeB.originY = this.planeA.originY - this.planeB.height;
            }

            if (this.planeBActive && this.planeB.originY >= 0 && !this.planeAActive) {
               this.planeAActive = true;
               this.planeA.originY = this.planeB.originY - this.planeA.height;
            }

            if (this.planeA.originY > 220 && this.planeAActive) {
               ++this.scrollCount;
               this.planeAActive = false;
            }

            if (this.planeB.originY > 220 && this.planeBActive) {
               ++this.scrollCount;
               this.planeBActive = false;
            }
         }

         // A defeated boss plays state 14 and is removed once stateTimer passes 7, which clears
         // the stage and raises the unlocked level.
         if (StoryScene.aScene == 22 && this.bossShot != null && this.bossShot.hitCount <= 0) {
            if (this.bossShot.state != 14) {
               this.bossShot.setState(14);
            } else if (this.bossShot.stateTimer > 7) {
               this.bossShot = null;
               this.stageClearFlag = true;
               this.frameCounter = 0;
               if (StoryScene.aUnlockedLevel < 221 && StoryScene.aUnlockedLevel < StoryScene.aScene - 20 + 1) {
                  StoryScene.aUnlockedLevel = StoryScene.aScene - 20 + 1;
                  StoryScene.saveUnlockedLevel();
               }
            }
         }

         ++this.frameCounter;
         if (this.frameCounter > 1000) {
            this.frameCounter = 0;
         }

         this.checkPlayerDeath();
         return;
      }

      ++this.frameCounter;
   }

   /**
    * Scene 260 shot hits. During the battle a shot that touches an enemy takes one point of its
    * hitCount and is parked. Against the strike, both are first moved back by 8 pixels and then
    * stepped toward each other one pixel at a time for nine steps, so a crossing between frames is
    * still caught.
    */
   private void checkBulletHits() {
      for(int i = 0; i < this.bullets.length; ++i) {
         if (this.bullets[i].top > -30) {
            if (this.enemies != null && this.inBattle) {
               for(int j = 0; j < this.enemies.length; ++j) {
                  if (this.enemies[j] != null) {
                     this.enemies[j].updateScreenPos();
                     if (HitBox.intersects(this.enemies[j].hitbox, this.bullets[i])) {
                        --this.enemies[j].hitCount;
                        GameScreen.spawnEffect(this.enemies[j].screenX + 0, this.enemies[j].screenY - -50);
                        this.bullets[i].top = -30;
                        break;
                     }
                  }
               }
            }

            if (GameScreen.isInRange(0, 240, this.airStrike.top)) {
               this.bullets[i].top += 8;
               this.airStrike.top -= 8;

               for(int step = 0; step <= 8; ++step) {
                  --this.bullets[i].top;
                  ++this.airStrike.top;
                  if (HitBox.intersects(this.bullets[i], this.airStrike)) {
                     // The mark goes at the strike's centre (left + 10, top + 10 for the 20 by 20
                     // box); after slot 9 hitIndex wraps to 0 and the oldest mark is overwritten.
                     this.hitX[this.hitIndex++] = this.airStrike.left + 10;
                     this.hitY[this.hitIndex - 1] = this.airStrike.top + 10;
                     this.hitFrame[this.hitIndex - 1] = 0;
                     this.airStrike.top = 250;
                     this.bullets[i].top = -30;
                     // Shooting down the strike lets the next one launch.
                     this.canAttack = true;
                     if (this.hitIndex >= this.hitX.length) {
                        this.hitIndex = 0;
                     }
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Scene 260 tile effects under the player, skipped in state 34. During push-back phase 1 it
    * looks for the row where the push-back stops; otherwise it applies death, damage and push-back
    * tiles.
    */
   private void checkTrackTiles() {
      switch(StoryScene.aScene) {
      case 260:
         if (this.player.state == 34) {
            break;
         }

         // The push-back ends when posY comes within 19 of a gap row: the strip moves so the row
         // is 13 above posY, and the lane comes from the paired x, so an x of 137 gives lane 3 and
         // posX 140. backMark 2 hands over to the scroll method's return phase.
         if (this.moveBackMode) {
            if (this.backMark == 1) {
               if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY)) {
                  for(int i = 0; i < this.gapTable.length; ++i) {
                     if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeA.originY - this.player.posY) <= 19) {
                        this.backMark = 2;
                        this.planeA.originY = this.player.posY - this.gapTable[i] - 13;
                        if (this.planeBActive) {
                           this.planeB.originY = this.planeA.originY - this.planeB.height;
                        }

                        GameScreen.camera.top = this.planeA.originY - 640;
                        this.laneIndex = this.gapTable[i - 1] / 40;
                        this.player.setState(31);
                        this.player.posX = this.laneIndex * 40 + 20;
                        this.backCount = 0;
                        break;
                     }
                  }
               }

               // Strip B is only read in story mode for scene 260.
               if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY) && (StoryScene.aScene != 260 || StoryScene.aStoryStarted)) {
                  for(int i = 0; i < this.gapTable.length; ++i) {
                     if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeB.originY - this.player.posY) <= 19) {
                        this.backMark = 2;
                        this.planeB.originY = this.player.posY - this.gapTable[i] - 13;
                        if (this.planeBActive) {
                           this.planeA.originY = this.planeB.originY - this.planeA.height;
                        }

                        this.laneIndex = this.gapTable[i - 1] / 40;
                        this.player.setState(31);
                        this.player.posX = this.laneIndex * 40 + 20;
                        this.backCount = 0;
                        break;
                     }
                  }
               }
            }
            break;
         }

         // Tiles are only read when the player's row lies strictly inside the strip.
         if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY)) {
            this.hitOffset = this.player.screenY - this.planeA.originY;
            if (0 < this.hitOffset && this.hitOffset < this.planeA.height) {
               switch(this.tileAt(this.planeA, this.player.posX, this.hitOffset)) {
               case 3:
                  this.player.health = 0;
                  break;
               case 5:
                  if (this.hitCooldown == 0) {
                     --this.player.health;
                     this.hitCooldown = 1;
                  }
                  break;
               case 6:
                  if (this.player.state != 31) {
                     this.player.setState(31);

                     // A push-back starts at the first gap row within 50 of posY: the strip moves
                     // so the row is 8 pixels above the player's screen row, and outside story
                     // mode the camera follows 640 above the strip.
                     for(int i = 0; i < this.gapTable.length; ++i) {
                        if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeA.originY - this.player.posY) < 50) {
                           if (!StoryScene.aStoryStarted) {
                              this.planeA.originY = -this.gapTable[i] + this.player.screenY - 8;
                              GameScreen.camera.top = this.planeA.originY - 640;
                           } else {
                              this.planeA.originY = -this.gapTable[i] + this.player.screenY - 8;
                           }

                           this.gapIndex = i;
                           break;
                        }
                     }

                     this.moveBackMode = true;
                  }
                  break;
               default:
                  break;
               }
            }
         }

         if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY) && (StoryScene.aScene != 260 || StoryScene.aStoryStarted)) {
            // In the battle hitOffset is 0, which fails the 0 < hitOffset test, so strip B tiles
            // are ignored.
            if (!this.inBattle) {
               this.hitOffset = this.player.screenY - this.planeB.originY;
            } else {
               this.hitOffset = 0;
            }

            if (0 < this.hitOffset && this.hitOffset < this.planeA.height) {
               switch(this.tileAt(this.planeB, this.player.posX, this.hitOffset)) {
               case 3:
                  this.player.health = 0;
                  break;
               case 5:
                  if (this.hitCooldown == 0) {
                     --this.player.health;
                     this.hitCooldown = 1;
                  }
                  break;
               case 6:
                  if (this.player.state != 31) {
                     this.player.setState(31);

                     for(int i = 0; i < this.gapTable.length; ++i) {
                        if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeB.originY - this.player.posY) < 50) {
                           if (!StoryScene.aStoryStarted) {
                              this.planeB.originY = -this.gapTable[i] + this.player.screenY - 8;
                              GameScreen.camera.top = this.planeA.originY - 640;
                           } else {
                              this.planeB.originY = -this.gapTable[i] + this.player.screenY - 8;
                           }

                           this.gapIndex = i;
                           break;
                        }
                     }

                     this.moveBackMode = true;
                  }

                  this.scoreBonus += 15;
                  break;
               default:
                  break;
               }
            }
         }
         break;
      default:
         break;
      }

      if (this.hitCooldown > 1) {
         this.hitCooldown = 0;
      }

      if (this.hitCooldown == 1) {
         ++this.hitCooldown;
      }

   }

   /**
    * Scene 23 tile effects. In push-back phase 1, state 31 looks for the row where the push-back
    * stops and state 33 still reads tiles; outside push-back the tiles act as on the track.
    */
   private void checkTowerTiles() {
      switch(StoryScene.aScene) {
      case 23:
         if (this.moveBackMode) {
            if (this.backMark == 1) {
               if (this.player.state == 31) {
                  if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY)) {
                     for(int i = 0; i < this.gapTable.length; ++i) {
                        // On the stop row the strip moves so the row is 13 above posY, planeB goes
                        // above planeA, and camera.top is set to planeB's top.
                        if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeA.originY - this.player.posY) <= 19) {
                           this.backMark = 2;
                           this.planeA.originY = this.player.posY - this.gapTable[i] - 13;
                           this.planeB.originY = this.planeA.originY - this.planeB.height;
                           GameScreen.camera.top = this.planeA.originY - this.planeB.height;
                           this.laneIndex = this.gapTable[i - 1] / 40;
                           this.player.setState(31);
                           this.player.posX = this.laneIndex * 40 + 20;
                           this.backCount = 0;
                           break;
                        }
                     }
                  }

                  if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY)) {
                     for(int i = 0; i < this.gapTable.length; ++i) {
                        if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeB.originY - this.player.posY) <= 19) {
                           this.backMark = 2;
                           this.planeB.originY = this.player.posY - this.gapTable[i] - 13;
                           this.planeA.originY = this.planeB.originY + this.planeA.height;
                           GameScreen.camera.top = this.planeB.originY;
                           this.laneIndex = this.gapTable[i - 1] / 40;
                           this.player.setState(31);
                           this.player.posX = this.laneIndex * 40 + 20;
                           this.backCount = 0;
                           break;
                        }
                     }
                  }
               }

               // In state 33, the slow reverse scroll, the tiles under the player still act.
               if (this.player.state == 33) {
                  if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY)) {
                     this.hitOffset = this.player.screenY - this.planeA.originY;
                     if (0 < this.hitOffset && this.hitOffset < this.planeA.height) {
                        switch(this.tileAt(this.planeA, this.player.posX, this.hitOffset)) {
                        case 3:
                           this.player.health = 0;
                           break;
                        case 5:
                           if (this.hitCooldown == 0) {
                              --this.player.health;
                              this.hitCooldown = 1;
                           }
                           break;
                        case 6:
                           if (this.player.state != 31) {
                              this.player.setState(31);
                              this.backMark = 0;

                              for(int i = 0; i < this.gapTable.length; ++i) {
                                 if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeA.originY - this.player.posY) < 50) {
                                    if (!StoryScene.aStoryStarted) {
                                       this.planeA.originY = this.player.posY - this.gapTable[i] - 13;
                                       this.planeB.originY = this.planeA.originY - this.planeB.height;
                                       GameScreen.camera.top = this.planeA.originY - this.planeB.height;
                                    } else {
                                       this.planeA.originY = -this.gapTable[i] + this.player.screenY - 13;
                                    }

                                    this.backCount = 0;
                                    this.gapIndex = i;
                                    break;
                                 }
                              }

                              this.moveBackMode = true;
                           }
                           break;
                        default:
                           break;
                        }
                     }
                  }

                  if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY)) {
                     this.hitOffset = this.player.screenY - this.planeB.originY;
                     if (0 < this.hitOffset && this.hitOffset < this.planeA.height) {
                        switch(this.tileAt(this.planeB, this.player.posX, this.hitOffset)) {
                        case 3:
                           this.player.health = 0;
                           break;
                        case 5:
                           if (this.hitCooldown == 0) {
                              --this.player.health;
                              this.hitCooldown = 1;
                           }
                           break;
                        case 6:
                           if (this.player.state != 31) {
                              this.player.setState(31);

                              for(int i = 0; i < this.gapTable.length; ++i) {
                                 if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeB.originY - this.player.posY) < 50) {
                                    if (!StoryScene.aStoryStarted) {
                                       Log.printLine("change");
                                       this.planeB.originY = -this.gapTable[i] + this.player.screenY - 13;
                                       this.planeA.originY = this.planeB.originY + this.planeB.height;
                                       GameScreen.camera.top = this.planeB.originY;
                                    } else {
                                       this.planeB.originY = -this.gapTable[i] + this.player.screenY - 13;
                                    }

                                    this.backCount = 0;
                                    break;
                                 }
                              }

                              this.moveBackMode = true;
                           }

                           this.scoreBonus += 15;
                           break;
                        default:
                           break;
                        }
                     }
                  }
               }
            }
            break;
         }

         // Outside push-back, strip A's tiles act here; a push-back tile also resets backMark to
         // 0.
         if (GameScreen.isInRange(this.planeA.originY, this.planeA.originY + this.planeA.height, this.player.screenY)) {
            this.hitOffset = this.player.screenY - this.planeA.originY;
            if (0 < this.hitOffset && this.hitOffset < this.planeA.height) {
               switch(this.tileAt(this.planeA, this.player.posX, this.hitOffset)) {
               case 3:
                  this.player.health = 0;
                  break;
               case 5:
                  if (this.hitCooldown == 0) {
                     --this.player.health;
                     this.hitCooldown = 1;
                  }
                  break;
               case 6:
                  if (this.player.state != 31) {
                     this.player.setState(31);
                     this.backMark = 0;

                     for(int i = 0; i < this.gapTable.length; ++i) {
                        if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeA.originY - this.player.posY) < 50) {
                           if (!StoryScene.aStoryStarted) {
                              this.planeA.originY = this.player.posY - this.gapTable[i] - 13;
                              this.planeB.originY = this.planeA.originY - this.planeB.height;
                              GameScreen.camera.top = this.planeA.originY - this.planeB.height;
                           } else {
                              this.planeA.originY = -this.gapTable[i] + this.player.screenY - 8;
                           }

                           this.backCount = 0;
                           this.gapIndex = i;
                           break;
                        }
                     }

                     this.moveBackMode = true;
                  }
                  break;
               default:
                  break;
               }
            }
         }

         if (GameScreen.isInRange(this.planeB.originY, this.planeB.originY + this.planeB.height, this.player.screenY)) {
            if (!this.inBattle) {
               this.hitOffset = this.player.screenY - this.planeB.originY;
            } else {
               this.hitOffset = 0;
            }

            if (0 < this.hitOffset && this.hitOffset < this.planeA.height) {
               // Reading strip B resets backMark to 0 before its tile is checked.
               this.backMark = 0;
               switch(this.tileAt(this.planeB, this.player.posX, this.hitOffset)) {
               case 3:
                  this.player.health = 0;
                  break;
               case 5:
                  if (this.hitCooldown == 0) {
                     --this.player.health;
                     this.hitCooldown = 1;
                  }
                  break;
               case 6:
                  if (this.player.state != 31) {
                     this.player.setState(31);

                     for(int i = 0; i < this.gapTable.length; ++i) {
                        if (i % 2 != 0 && Math.abs(this.gapTable[i] + this.planeB.originY - this.player.posY) < 50) {
                           if (!StoryScene.aStoryStarted) {
                              this.planeB.originY = -this.gapTable[i] + this.player.screenY - 13;
                              this.planeA.originY = this.planeB.originY + this.planeB.height;
                              GameScreen.camera.top = this.planeB.originY;
                           } else {
                              this.planeB.originY = -this.gapTable[i] + this.player.screenY - 13;
                           }

                           this.backCount = 0;
                           this.gapIndex = i;
                           break;
                        }
                     }

                     this.moveBackMode = true;
                  }

                  this.scoreBonus += 15;
                  break;
               default:
                  break;
               }
            }
         }
         break;
      default:
         break;
      }

      if (this.hitCooldown > 1) {
         this.hitCooldown = 0;
      }

      if (this.hitCooldown == 1) {
         ++this.hitCooldown;
      }

   }

   /**
    * Called by the update methods at frame 11 of the post-hit pause. Stops the timer and restores
    * the current scene to a playable start.
    */
   protected void resetAfterHit() {
      GameScreen.timerStarted = false;
      switch(StoryScene.aScene) {
      case 22:
         // Scene 22: the player returns to (88, 210) with full health, every hazard is parked or
         // cleared, the boss and cannon are removed, and the fire rate and cooldown go back to
         // their start values with invincibility off.
         this.player.setPosition(88, 210);
         this.player.setState(18);
         this.player.health = 10;

         for(int i = 0; i < this.bullets.length; ++i) {
            this.bullets[i].setPosition(0, -30);
         }

         for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = null;
            this.enemyTimers[i] = 0;
         }

         for(int i = 0; i < this.leftTargets.length; ++i) {
            this.leftTargets[i].top = 250;
            this.rightTargets[i].top = 250;
         }

         for(int i = 0; i < this.flyActive.length; ++i) {
            this.flyActive[i] = false;
            this.dropActive[i] = false;
         }

         for(int i = 0; i < this.cannonHitY.length; ++i) {
            this.cannonHitY[i] = 250;
         }

         for(int i = 0; i < this.missileState.length; ++i) {
            this.missileState[i] = 0;
            this.missileY[i] = 0;
            this.missileFlag[i] = 0;
            this.missileSpeed[i] = 10;
         }

         for(int i = 0; i < this.bossLeftBox.length; ++i) {
            this.bossLeftBox[i].top = 250;
            this.bossRightBox[i].top = 250;
         }

         this.bossAngle = 90;
         this.bossShot = null;
         this.cannonActive = false;
         this.attackCooldown = 40;
         // Resetting elapsedSec restarts both the attack-cooldown ramp and the 120-second wait for
         // the boss.
         GameScreen.elapsedSec = 0;
         this.fireCycle = 16;
         this.inBattle = false;
         this.player.invincible = false;
         this.player.invincibleTimer = 0;
         break;
      case 23:
         this.laneIndex = 2;
         // The posX of 100 set here is replaced by updateTowerStage's lane formula, 68 for lane 2,
         // on the next active frame.
         this.player.posX = this.laneIndex * 40 + 20;
         this.player.setState(32);
         this.player.health = 10;
         GameScreen.camera.top = -GameScreen.camera.height + 220;
         // planeA's bottom goes to the screen's bottom edge at 220, and planeB starts just below
         // the screen at 220.
         this.planeA.originY = -this.planeA.height + 220;
         this.planeB.originY = 220;
         this.scrollCount = 0;
         GameScreen.camera.top = -GameScreen.camera.height + 220;
         break;
      case 260:
         this.laneIndex = 2;
         this.player.posX = this.laneIndex * 40 + 20;
         this.player.setState(20);
         this.player.health = 10;

         for(int i = 0; i < this.hitY.length; ++i) {
            this.hitY[i] = -30;
         }

         this.airStrike.top = 250;
         // A battle in progress restarts from a fresh set of turrets, and the stage goes back to
         // the non-battle phase.
         if (this.inBattle) {
            this.inBattle = false;
            this.beamVisible = false;
            this.createTurrets();
         }

         for(int i = 0; i < this.bullets.length; ++i) {
            this.bullets[i].left = -30;
         }

         this.airStrike.top = 250;
         // The camera returns to the start of the track and the strips and their boxes follow it.
         GameScreen.camera.top = -GameScreen.camera.height + 220;
         this.scrollCount = 0;
         this.planeA.originY = GameScreen.camera.top + 640;
         this.planeB.originY = this.planeA.originY - this.planeB.height;
         this.hitboxPlaneA.setPosition(this.planeA.originX, this.planeA.originY);
         this.hitboxPlaneB.setPosition(this.planeB.originX, this.planeB.originY);
         break;
      default:
         break;
      }

   }

   /**
    * Draws the bossSprite overlay at a strip's origin in scenes 23 and 260. The full form draws
    * the base plus three animated layers, 30 or 31 alternating every two frames, 23 to 26 and 27
    * to 29 cycling; otherwise only 21 or 22 alternating every four frames. For frameCounter 10, 10
    * / 2 = 5 gives layers 31, 24 and 29.
    */
   protected void drawPlaneSprite(boolean full, int x, int y) {
      switch(StoryScene.aScene) {
      case 23:
         if (this.bossSprite == null || StoryScene.aScene == 260 && this.cutsceneActive) {
            break;
         }

         this.bossSprite.originX = x;
         this.bossSprite.originY = y;
         this.bossSprite.updateVisibility();
         if (full) {
            this.bossSprite.paint();
            this.bossSprite.paintLayer(this.frameCounter / 2 % 2 == 0 ? 30 : 31);
            this.bossSprite.paintLayer(this.frameCounter / 2 % 4 + 23);
            this.bossSprite.paintLayer(this.frameCounter / 2 % 3 + 27);
            break;
         }

         this.bossSprite.paintLayer(this.frameCounter / 4 % 2 == 0 ? 21 : 22);
         break;
      case 260:
         if (this.bossSprite == null) {
            break;
         }

         this.bossSprite.originX = x;
         this.bossSprite.originY = y;
         this.bossSprite.updateVisibility();
         if (full) {
            this.bossSprite.paint();
            this.bossSprite.paintLayer(this.frameCounter / 2 % 2 == 0 ? 30 : 31);
            this.bossSprite.paintLayer(this.frameCounter / 2 % 4 + 23);
            this.bossSprite.paintLayer(this.frameCounter / 2 % 3 + 27);
            break;
         }

         this.bossSprite.paintLayer(this.frameCounter / 4 % 2 == 0 ? 21 : 22);
         break;
      default:
         break;
      }

   }

   /**
    * Draws one frame: strips and their overlays, the scene's objects, the player, the partial
    * overlays above the player, the cutscene, then the HUD panels and the fade on top.
    */
   protected void paint(Graphics graphics) {
      // A full-screen viewport is used when no scene setup created one.
      if (GameScreen.viewport == null) {
         GameScreen.viewport = new HitBox(0, 0, 176, 220);
      }

      // planeA is painted only while active, while planeB is painted every frame.
      if (this.planeAActive) {
         this.planeA.paint();
         this.drawPlaneSprite(true, this.planeA.originX, this.planeA.originY);
      }

      this.planeB.paint();
      switch(StoryScene.aScene) {
      case 23:
         this.drawPlaneSprite(true, this.planeB.originX, this.planeB.originY);
         break;
      case 260:
         if (StoryScene.aStoryStarted) {
            this.drawPlaneSprite(true, this.planeB.originX, this.planeB.originY);
         }
         break;
      default:
         break;
      }

      switch(StoryScene.aScene) {
      case 22:
         // During the first four scene 22 cutscene steps an extra strip layer is drawn.
         if (this.cutsceneActive && this.dialogStep <= 3) {
            this.planeA.paintLayer(21);
         }

         this.drawShots();
         this.drawEnemies();
         this.drawFlyers();
         this.drawCannon();
         this.drawMissiles();
         break;
      case 23:
         this.drawTrackObjects();
         break;
      case 260:
         this.drawTrackObjects();
         this.drawEnemies();
         break;
      default:
         break;
      }

      switch(StoryScene.aScene) {
      case 22:
         this.player.render();
         break;
      case 23:
         if (!this.cutsceneActive) {
            // The tower player is hidden while being pushed back in phase 1 of state 31; before
            // the climb finish their x is recomputed from the lane.
            if (!this.moveBackMode || this.backMark != 1 || this.player.state != 31) {
               if (this.cutsceneStep < 2) {
                  this.player.posX = this.laneIndex * this.cellSize + (176 - this.cellSize * 4) / 2 - this.cellSize / 2;
               }

               this.player.render();
            }
         } else if (this.showPlayer) {
            this.player.render();
         }

         // The partial overlays come after the player so they are drawn over them.
         this.drawPlaneSprite(false, this.planeA.originX, this.planeA.originY);
         this.drawPlaneSprite(false, this.planeB.originX, this.planeB.originY);
         break;
      case 260:
         // Two beams 6 pixels apart. beamVisible is set only after timer 8, so nothing is drawn
         // before that.
         this.drawAimLine(GameCanvas.graphics, this.beamX, this.beamY, this.beamLength, this.beamAngle, this.beamVisible);
         this.drawAimLine(GameCanvas.graphics, this.beamX + 6, this.beamY, this.beamLength, this.beamAngle, this.beamVisible);
         // The track player is hidden during a cutscene and during reverse phase 1; otherwise
         // their screenX is set from the lane.
         if (!this.cutsceneActive && (!this.moveBackMode || this.backMark != 1)) {
            this.player.screenX = this.laneIndex * 40 + 20;
            this.player.render();
         }

         if (HitBox.intersects(this.hitboxPlaneA, GameScreen.viewport)) {
            this.drawPlaneSprite(false, this.planeA.originX, this.planeA.originY);
         }

         if (HitBox.intersects(this.hitboxPlaneB, GameScreen.viewport) && StoryScene.aScene != 260) {
            this.drawPlaneSprite(false, this.planeB.originX, this.planeB.originY);
         }
         break;
      default:
         break;
      }

      for(int i = 0; i < this.gapTable.length; ++i) {
         graphics.setColor(0);
         if (i % 2 == 1) {
         }
      }

      switch(StoryScene.aScene) {
      case 22:
         for(int i = 0; i < this.leftTargets.length; ++i) {
            if (this.leftTargets[i].top >= 250) {
            }
         }

         for(int i = 0; i < this.rightTargets.length; ++i) {
            if (this.rightTargets[i].top >= 250) {
            }
         }
         break;
      default:
         break;
      }

      // Cutscenes run after the scene layers so dialogue draws on top; they also advance cutscene
      // state, so paint must run every frame for a cutscene to progress.
      switch(StoryScene.aScene) {
      case 22:
         this.playFlightCutscene();
         break;
      case 23:
         this.playTowerCutscene();
         break;
      case 260:
         this.playTrackCutscene();
         break;
      default:
         break;
      }

      if (StoryScene.aPauseOpen) {
      }

      // The HUD shows effects, score and the health bar every frame, then the post-hit count, the
      // clear panel or the game-over panel as their flags require.
      GameScreen.drawEffects();
      GameScreen.drawScore();
      GameScreen.drawHealthBar(GameCanvas.graphics, this.stageIndex, this.lives, this.player.health);
      if (this.pauseAfterHit) {
         GameScreen.drawCountLabel(this.stageIndex, this.lives, this.frameCounter, 68, 110);
      }

      if (this.stageClearFlag) {
         GameScreen.drawStageClearPanel(21, 94, this.frameCounter);
      }

      if (this.stageLost) {
         GameScreen.drawGameOverPanel(19, 94, this.frameCounter);
      }

      // The fade is drawn last so it covers everything else.
      GameScreen.drawFadeOut(GameCanvas.graphics);
   }
}
