/*
 * Runs SplashView's load and then stops it, on whichever thread runs this task.
 */
package app.engine;

import app.game.SplashView;

public class LoadTask implements Runnable{
	public final void run()
	{
		SplashView.runLoad();
		SplashView.stopLoad();
	}
}
