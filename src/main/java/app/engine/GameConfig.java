/*
 * Derives layout constants from Config.defaultMode. For example, mode 2 gives topMargin 48 and
 * bottomY = 77 + 52 + 29 / 2 = 143, using integer division.
 */
package app.engine;

import app.game.Config;

public class GameConfig {
	/* Space Left for hud elements */
	public final static int topMargin = ( Config.defaultMode == 1 ) ? 48 + 6 : ( Config.defaultMode == 2 ) ? 48
			: 0;
	/* 游戏面板的高度 */
	public final static int panelHeight = ( Config.defaultMode == 1 ) ? 72 + 25
			: ( Config.defaultMode == 2 ) ? 72 + 25 : 0;

	/* 游戏面板的默认占空*/
	public final static int bottomY = 77 + 52 + ( 77 - topMargin ) / 2;
	
	public final static int lineSpacing = ( Config.defaultMode == 1 ? 5 : Config.defaultMode == 2 ? 6 : 5 );
	
	
	
}
