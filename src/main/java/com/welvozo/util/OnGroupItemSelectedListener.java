package com.welvozo.util;

/**
 * Told the choice made in a GroupItemPickerDialog: the dialog's action, the group and the item.
 */
public interface OnGroupItemSelectedListener {
	void onItemSelected(String action, String groupValue, String childValue);
}
