/*
 * Draws weighted random integers, keeping a running total of the weights so each draw needs only
 * one uniform value.
 */
package com.mibedor.aeon.android.spinwin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Draws one of the added numbers, each with its share of the probabilities' total.
 */
public class DistributedRandomNumberGenerator {

	private final Map<Integer, Double> distribution = new LinkedHashMap<>();
	private final Random random = new Random();
	private double total;

	public void addNumber(int value, double probability) {
		Double previous = distribution.put(value, probability);
		// Re-adding a value replaces its weight and corrects the total by the difference. For
		// example, weights 0.2 and 0.3 give 0.5, and re-adding the first with 0.5 gives 0.8.
		total += probability - (previous != null ? previous : 0);
	}

	public int getDistributedRandomNumber() {
		// The point falls in the range from 0 up to the total and is walked through the weights in
		// insertion order. For example, with 0.2 and 0.3, a point of 0.35 lands on the second
		// value. An empty map returns 0.
		double point = random.nextDouble() * total;
		int last = 0;
		for (Map.Entry<Integer, Double> entry : distribution.entrySet()) {
			last = entry.getKey();
			point -= entry.getValue();
			if (point < 0) {
				return last;
			}
		}
		return last;
	}
}
