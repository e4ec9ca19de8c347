/*
 * Jackson-bound holder for two string-keyed maps of Double probabilities for game results; unknown
 * JSON fields are skipped when reading.
 */
package com.mibedor.aeon.android.spinwin;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true) 
public class SpinWinGameData {

	/**
	 * Keys are plain strings, so nothing checks them against PrizeType names when the data is
	 * read.
	 */
	private Map<String, Double> gameResultBleProbs;
	private Map<String, Double> gameResultNonBleProbs;

	public Map<String, Double> getGameResultBleProbs() {
		return gameResultBleProbs;
	}

	public void setGameResultBleProbs(Map<String, Double> gameResultBleProbs) {
		this.gameResultBleProbs = gameResultBleProbs;
	}

	public Map<String, Double> getGameResultNonBleProbs() {
		return gameResultNonBleProbs;
	}

	public void setGameResultNonBleProbs(Map<String, Double> gameResultNonBleProbs) {
		this.gameResultNonBleProbs = gameResultNonBleProbs;
	}
}
