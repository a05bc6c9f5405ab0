package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * The stage object of the side-scrolling scenes 20, 21, 280, 300 and 302.
 */
public class GameScene {
   private int playerType;

   public GameScene(int playerType) {
      this.playerType = playerType;
   }

   public int tileAt(int x, int y) {
      return 0;
   }

   public void updateTutorial() {
   }

   public void paintTutorial(Graphics g) {
   }

   public void updateRaid() {
   }

   public void paintRaid(Graphics g) {
   }

   public void updateChase() {
   }

   public void paintChase() {
   }

   public void updateFinale() {
   }

   public void paintFinale() {
   }
}
