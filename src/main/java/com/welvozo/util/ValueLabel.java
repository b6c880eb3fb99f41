/*
 * Pairs an int value with its display label, and toString returns the label.
 */
package com.welvozo.util;

public class ValueLabel {
	public final String label;
	public final int value;
	
	public ValueLabel(String label, Integer value) {
		this.label = label;
		this.value = value;
	}
	
	@Override
	public String toString() {
		return this.label;
	}
}
