/*
 * MIDlet entry point. The first startApp only starts a GameScreen thread. Each later startApp or
 * resume calls startGame, which on its first call sets instance, shows a new GameCanvas and runs
 * it on its own thread, and afterwards only calls showNotify. pauseApp calls hideNotify once a
 * canvas exists.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.engine.GameCanvas;

public class STA extends MIDlet {
   public static STA instance;
   GameCanvas gameCanvas;
   public static int frameCount = 0;
   public static int started = 0;

   public void startApp() {
      if (started == 0) {
         (new GameScreen(this, 0)).startThread();
         ++started;
      } else {
         this.startGame();
      }

   }

   public void pauseApp() {
      if (this.gameCanvas != null) {
         this.gameCanvas.hideNotify();
      }

   }

   public void destroyApp(boolean unconditional) {
   }

   public void stopGame() {
   }

   public void startGame() {
      if (this.gameCanvas != null) {
         this.gameCanvas.showNotify();
      } else {
         instance = this;
         this.gameCanvas = new GameCanvas();
         Display.getDisplay(this).setCurrent(this.gameCanvas);
         (new Thread(this.gameCanvas)).start();
      }

   }

   public void suspend() {
      this.stopGame();
   }

   public void resume() {
      this.startGame();
   }
}
