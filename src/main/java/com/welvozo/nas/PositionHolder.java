/*
 * Mutable holder for one int index, starting at zero.
 */
package com.welvozo.nas;

class PositionHolder {
	int index = 0;
}
