package app.game;

import app.engine.GameCanvas;
import javax.microedition.lcdui.Graphics;

/**
 * The side-scrolling stage of scenes 20, 21, 280, 300 and 302: the player walks, jumps and
 * attacks across a level 1848 pixels wide, whose cell map Character reads through
 * GameScreen.tileAt. Reaching goalOffset before the level's end wins the stage.
 */
public class GameScene {
   // Layout entry in the data pack and cell map entry in the attr pack, for scene 20 and the rest.
   private static final int[] LAYOUTS = new int[]{20, 21};
   private static final int[] MAPS = new int[]{10, 11};
   // Per level: creature type, x, and the two ends of its walk, four numbers an enemy.
   private static final int[][] ENEMIES = new int[][]{{1, 400, 330, 520, 2, 900, 820, 1000, 1, 1400, 1320, 1500},
         {2, 360, 300, 460, 3, 700, 640, 800, 1, 1100, 1020, 1180, 2, 1500, 1420, 1600}};
   private static final int FLOOR_Y = 200;
   private int playerType;
   Character player;
   Creature[] enemies;
   private SpriteGroup level;
   int lives;
   private int frameCounter = 0;
   boolean pauseAfterHit = false;
   private boolean stageClearFlag = false;
   private boolean stageLost = false;
   private HitBox attackBox = new HitBox(0, 0, 30, 40);

   public GameScene(int playerType) {
      this.playerType = playerType;
   }

   /**
    * The cell value under a point of the level, or -1 off the map.
    */
   public int tileAt(int x, int y) {
      int column = x / 8;
      int row = y / 8;
      if (x < 0 || y < 0 || column >= this.level.mapWidth || row >= this.level.mapHeight) {
         return -1;
      }
      return this.level.cellValues[row * this.level.mapWidth + column];
   }

   /**
    * One loading step a call, as StageScene does: 0 → 2, then 2 → 4, then initStage.
    */
   private void loadResources() {
      switch(StoryScene.aLoading) {
      case 0:
         StoryScene.aLoading = 2;
         break;
      case 2:
         GameScreen.release();
         GameScreen.loadResources();
         StoryScene.aLoading = 4;
         break;
      default:
         this.initStage();
         if (StoryScene.aLoading >= 6) {
            StoryScene.aConfirming = true;
         }
      }
   }

   private void initStage() {
      int index = StoryScene.aScene == 20 ? 0 : 1;
      this.level = new SpriteGroup(0, LAYOUTS[index], MAPS[index], 0);
      GameScreen.setPanelOrigin(0, this.level.width);
      StoryScene.aLoading = 6;
      this.player = new Character(this.playerType, GameConstants.playerStart, FLOOR_Y);
      this.enemies = new Creature[ENEMIES[index].length / 4];
      for(int i = 0; i < this.enemies.length; ++i) {
         int[] e = ENEMIES[index];
         this.enemies[i] = new Creature(e[i * 4], e[i * 4 + 1], FLOOR_Y, 1);
         this.enemies[i].setRange(e[i * 4 + 2], e[i * 4 + 3]);
      }
      // Story mode has two lives to spare; the challenge has none.
      this.lives = StoryScene.aStoryStarted ? 0 : 2;
      StoryScene.aLoading = 8;
   }

   private void updateStage() {
      StoryScene.aSoundOn = true;
      if (!StoryScene.aConfirming) {
         this.loadResources();
         return;
      }

      if (StoryScene.aLoadProgress < 60 || StoryScene.aPauseOpen) {
         return;
      }

      if (this.stageLost || this.stageClearFlag) {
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

      this.player.tick();
      this.updateEnemies();
      // A pit cell, or falling out of the level, takes the whole life.
      if (this.tileAt(this.player.posX, this.player.posY) == 3 || this.player.posY > 220) {
         this.player.health = 0;
      }

      GameScreen.camera.left = GameScreen.clamp(176 - this.level.width, 0, 88 - this.player.posX);
      if (this.player.posX >= this.level.width - GameConstants.goalOffset) {
         this.stageClearFlag = true;
         this.frameCounter = 0;
         if (StoryScene.aUnlockedLevel < 221 && StoryScene.aUnlockedLevel < StoryScene.aScene - 20 + 1) {
            StoryScene.aUnlockedLevel = StoryScene.aScene - 20 + 1;
            StoryScene.saveUnlockedLevel();
         }
         return;
      }

      this.checkPlayerDeath();
      ++this.frameCounter;
   }

   /**
    * Enemies walk their range and attack a player close in front of them. The player's attack
    * hits them; touching one or its shot costs the player health.
    */
   private void updateEnemies() {
      this.attackBox.setPosition(this.player.facingRight ? this.player.posX : this.player.posX - 30, this.player.posY - 40);
      for(int i = 0; i < this.enemies.length; ++i) {
         Creature enemy = this.enemies[i];
         if (enemy == null) {
            continue;
         }

         enemy.update();
         enemy.updateScreenPos();
         int distance = this.player.posX - enemy.posX;
         if (enemy.state == 2 && Math.abs(distance) < 70 && distance > 0 == enemy.flipped) {
            enemy.setState(3);
         }

         if (enemy.effect != null) {
            enemy.effect.step();
            if (enemy.effect.hitBox != null && HitBox.intersects(enemy.effect.hitBox, this.player.hitBox)) {
               this.player.setState(12);
               enemy.effect = null;
            } else if (enemy.effect.screenX > 236 || enemy.effect.screenX < -60) {
               enemy.effect = null;
            }
         }

         if (this.player.state == 6 && enemy.state != 4 && HitBox.intersects(this.attackBox, enemy.hitbox)) {
            GameScreen.spawnEffect(enemy.posX, enemy.posY - 20 + 50);
            enemy.setState(4);
            if (enemy.hitCount <= 0) {
               this.enemies[i] = null;
               GameScreen.incrementScore();
            }
         } else if (enemy.state != 4 && HitBox.intersects(this.player.hitBox, enemy.hitbox)) {
            this.player.setState(12);
         }
      }
   }

   /**
    * At player.health 0 a life is taken and the hit pause starts; with no life left
    * the stage is lost.
    */
   private void checkPlayerDeath() {
      if (this.player.health > 0) {
         return;
      }

      --this.lives;
      this.frameCounter = 0;
      if (this.lives >= 0) {
         this.player.health = 10;
         this.pauseAfterHit = true;
      } else {
         this.stageLost = true;
      }
   }

   private void resetAfterHit() {
      GameScreen.timerStarted = false;
      this.player.spawn(GameConstants.playerStart, FLOOR_Y, 1);
      this.player.invincible = false;
      this.player.invincibleTimer = 0;
      GameScreen.offsetY = 0;
      GameScreen.camera.left = 0;
   }

   private void paintStage() {
      this.level.originX = GameScreen.camera.left;
      this.level.originY = GameScreen.camera.top;
      this.level.paint();
      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i] != null) {
            this.enemies[i].drawSimple();
         }
      }

      this.player.render();
      GameScreen.drawEffects();
      GameScreen.drawScore();
      GameScreen.drawHealthBar(GameCanvas.graphics, 0, this.lives, this.player.health);
      if (this.pauseAfterHit) {
         GameScreen.drawCountLabel(0, this.lives, this.frameCounter, 68, 110);
      }

      if (this.stageClearFlag) {
         GameScreen.drawStageClearPanel(21, 94, this.frameCounter);
      }

      if (this.stageLost) {
         GameScreen.drawGameOverPanel(19, 94, this.frameCounter);
      }

      GameScreen.drawFadeOut(GameCanvas.graphics);
   }

   public void updateTutorial() {
      this.updateStage();
   }

   public void paintTutorial(Graphics g) {
      this.paintStage();
   }

   public void updateRaid() {
      this.updateStage();
   }

   public void paintRaid(Graphics g) {
      this.paintStage();
   }

   public void updateChase() {
      this.updateStage();
   }

   public void paintChase() {
      this.paintStage();
   }

   public void updateFinale() {
      this.updateStage();
   }

   public void paintFinale() {
      this.paintStage();
   }
}
