/*
 * Eight sort orders: four keys, each with an opposite-direction variant.
 */
package com.welvozo.nas;

public enum SortOrder {
	NAME, TYPE, DATE, SIZE, NAME_OPPOSITE, TYPE_OPPOSITE, DATE_OPPOSITE, SIZE_OPPOSITE

}
