/*
 * Pairs a text label with a count; they default to an empty string and zero.
 */
package com.welvozo.nas;

class LabelCount {

	String text = "";
	int number = 0;

	public LabelCount(String newLabel, int newCount) {
		text = newLabel;
		number = newCount;
	}
}
