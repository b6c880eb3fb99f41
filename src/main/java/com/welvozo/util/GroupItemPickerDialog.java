package com.welvozo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

/**
 * Picks an item of a group: a wheel of the groups (NamedItem, e.g. years) beside a wheel of the
 * chosen group's children (PhotoTitleCount, e.g. its dates). OK tells the listener the child's
 * id as the action, then the group's and the child's names.
 */
public class GroupItemPickerDialog extends AlertDialog {
	private final List groups;
	private final NumberPicker groupPicker;
	private final NumberPicker childPicker;

	public GroupItemPickerDialog(Context context, final OnGroupItemSelectedListener listener, List items,
			int selectedGroup, int selectedItem) {
		super(context);
		groups = items;
		groupPicker = new NumberPicker(context);
		childPicker = new NumberPicker(context);
		String[] names = new String[groups.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((NamedItem) groups.get(i)).getName();
		groupPicker.setMinValue(0);
		groupPicker.setMaxValue(names.length - 1);
		groupPicker.setDisplayedValues(names);
		groupPicker.setValue(selectedGroup);
		showChildren(selectedGroup, selectedItem);
		groupPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showChildren(newVal, 0);
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(groupPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(childPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NamedItem group = (NamedItem) groups.get(groupPicker.getValue());
				PhotoTitleCount child = (PhotoTitleCount) group.getChildren().get(childPicker.getValue());
				listener.onItemSelected(child.getItemId(), group.getName(), child.getName());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	private void showChildren(int group, int selected) {
		List children = ((NamedItem) groups.get(group)).getChildren();
		String[] names = new String[children.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((PhotoTitleCount) children.get(i)).getName();
		// The old labels must go before the range shrinks below them.
		childPicker.setDisplayedValues(null);
		childPicker.setMinValue(0);
		childPicker.setMaxValue(Math.max(names.length - 1, 0));
		childPicker.setDisplayedValues(names.length > 0 ? names : null);
		childPicker.setValue(selected);
	}
}
