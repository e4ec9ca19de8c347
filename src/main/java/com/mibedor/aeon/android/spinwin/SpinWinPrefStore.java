/*
 * Persists the spin game's phase, its result, a respin counter and several timestamps in a
 * preference store, each under a short key. The result is also kept in a static field shared by
 * every instance, so storage is read only while that field is null. Reading the phase falls back
 * to INIT and reading the result falls back to a NOTHING result when nothing usable is stored, and
 * cleanupGame resets both.
 */
package com.mibedor.aeon.android.spinwin;

import android.content.Context;

import com.mibedor.android.util.BasePrefStore;
import com.mibedor.android.util.JSON;

public class SpinWinPrefStore extends BasePrefStore {
	private static final String GAME_STATE_KEY = "gsk";
	private static final String GAME_RESPIN_COUNT = "grsc";
	private static final String GAME_RESULT_LAST_UPDATE_TIME = "grlut";
	private static final String GAME_NEXT_AVAILABLE_TIME = "gnat";
	private static final String GAME_NEXT_NOTIF_ADVERT_AVAILABLE_TIME = "gnnaat";
	private static final String GAME_CLAIM_COUTDOWN_KEY = "gcck";
	private static final String GAME_RESULT_KEY = "grk";
	/**
	 * Shared by all instances; once non-null, getGameResult returns it without reading storage.
	 */
	private static SpinWinResult gameResult;
	private static final String CACHE_CLEAR_TEST_KEY = "cctk";

	public SpinWinPrefStore(Context context) {
		super(context, SpinWinPrefStore.class.getName());
	}

	public void setGameState(GameState gameState) {
		saveData(GAME_STATE_KEY, gameState != null ? gameState.toString() : null );
	}

	public GameState getGameState() {
		GameState ret = null;
		try {
			// A null or unrecognised stored name makes valueOf throw, and the catch turns that
			// into INIT.
			ret = GameState.valueOf(getObject(GAME_STATE_KEY, String.class));
		} catch (Exception e) {
			ret = GameState.INIT;
		}
		return ret;
	}

	public void setGameResult(SpinWinResult result) {
		try {
			// The cache is set before saving, so a null result also empties the cache and forces
			// the next read back to storage.
			gameResult = result;
			saveData(GAME_RESULT_KEY, result != null ? JSON.SerializeAsString(result) : null);
		} catch (Exception e) {}
	}

	public SpinWinResult getGameResult() {
		if (gameResult == null) {
			try {
				// Reads back the JSON written by setGameResult; any read failure leaves the cache
				// null for the fallback below.
				gameResult = getObject(GAME_RESULT_KEY, SpinWinResult.class);
			} catch (Exception e) {}
			if (null == gameResult) {
				// The fallback is cached, so later calls return it without re-reading until
				// setGameResult runs again.
				gameResult = new SpinWinResult(PrizeType.NOTHING);
			} 
		}
		return gameResult; 
	}	

	public void setGameNextAvailableTime(long currTime) {
		saveData(GAME_NEXT_AVAILABLE_TIME, currTime);
	}

	public long getGameNextAvailableTime() {
		return getObject(GAME_NEXT_AVAILABLE_TIME, Long.class);
	}

	public int getGameRespinCount() {
		return getObject(GAME_RESPIN_COUNT, Integer.class);
	}	

	public void setGameRespinCount(int count) {
		saveData(GAME_RESPIN_COUNT, count);
	}

	public void incrementGameRespinCounter(int increment) {
		// Read-modify-write on the stored count, e.g. stored 2 with increment 1 saves 3.
		saveData(GAME_RESPIN_COUNT, getGameRespinCount() + increment);
	}

	public long getNextNotifAvailableTime() {
		return getObject(GAME_NEXT_NOTIF_ADVERT_AVAILABLE_TIME, Long.class);
	}

	public void setNextNotifAvailableTime(long currTime) {
		saveData(GAME_NEXT_NOTIF_ADVERT_AVAILABLE_TIME, currTime);
	}

	public void setCacheClearTest(int counter) {
		saveData(CACHE_CLEAR_TEST_KEY, counter);
	}

	public int getCacheClearTest() {
		return getObject(CACHE_CLEAR_TEST_KEY, Integer.class);
	}	


	public void cleanupGame() {
		setGameState(null);
		setGameResult(null);
	}
}
