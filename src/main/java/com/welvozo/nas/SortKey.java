/*
 * Eight sort keys: four fields, each with an _OPPOSITE variant.
 */
package com.welvozo.nas;

public enum SortKey
{
    NAME, TYPE, DATE, SIZE,
    NAME_OPPOSITE, TYPE_OPPOSITE, DATE_OPPOSITE, SIZE_OPPOSITE
}
