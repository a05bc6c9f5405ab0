/*
 * Keeps key-cycled selection indexes for a StoryScene and hands updating and drawing to the static
 * gameView, which must be assigned before refresh or paint is called.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.engine.GameCanvas;

public class Selector {
   private int prevX = -1;
   private int prevY = -1;
   StoryScene owner;
   private boolean enabled = true;
   public int phase = 0;
   public int styleIndex = 0;
   public int modeIndex = 0;
   private int angle;
   public static GameScene gameView;

   public Selector(StoryScene owner) {
      this.owner = owner;
   }

   /**
    * Only keys '1', '2' and '3' change state. styleIndex cycles 0-5 and modeIndex toggles between
    * 0 and 1, while '3' sets angle from the current phase before advancing phase.
    */
   public void onKey() {
      switch (GameCanvas.lastKey) {
         case '1':
            ++this.styleIndex;
            if (this.styleIndex > 5) {
               this.styleIndex = 0;
            }
            break;
         case '2':
            ++this.modeIndex;
            if (this.modeIndex > 1) {
               this.modeIndex = 0;
            }
            break;
         case '3':
            // Phases 0-7 map to angles 0, 3, 6, 5, 2, 1, 4, 7, so each angle comes once per cycle;
            // e.g. phase 3 gives angle 5, and phase then becomes 4.
            switch (this.phase) {
               case 0:
                  this.angle = 0;
                  break;
               case 1:
                  this.angle = 3;
                  break;
               case 2:
                  this.angle = 6;
                  break;
               case 3:
                  this.angle = 5;
                  break;
               case 4:
                  this.angle = 2;
                  break;
               case 5:
                  this.angle = 1;
                  break;
               case 6:
                  this.angle = 4;
                  break;
               case 7:
                  this.angle = 7;
            }

            ++this.phase;
            if (this.phase > 7) {
               this.phase = 0;
            }
      }

   }

   public void refresh() {
      gameView.updateRaid();
   }

   public void paint(Graphics graphics) {
      GameCanvas.fillScreen(12057075);
      graphics.setColor(12057075);
      gameView.paintRaid(graphics);
   }
}
