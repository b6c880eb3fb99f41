/*
 * A mutable int box, starting at zero, that callers can share and update.
 */
package com.welvozo.nas;

class CounterHolder {
	@SuppressWarnings("unchecked")

	int count = 0;
}
