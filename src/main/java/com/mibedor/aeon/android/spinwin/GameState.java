/*
 * Ordered phases of a spin-to-win game, each carrying a numeric level.
 */
package com.mibedor.aeon.android.spinwin;

enum GameState {
	INIT(0),
	LOADING(1),
	SPINNING(2),
	STOPPING(3),
	RESULT(4);

	public final int level;

	GameState(int level) {
		this.level = level;
	}	
}
