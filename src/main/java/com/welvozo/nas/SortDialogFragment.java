/*
 * Dialog fragment that shows a two-level picker of groups and their items, such as years and their
 * dates, preselecting the fragment's current path and title. A choice is written back to the
 * browser fragment, which then jumps to it. show ignores a call when a fragment with the same tag
 * already exists, so repeated taps open only one dialog.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.welvozo.util.GroupItemPickerDialog;
import com.welvozo.util.NamedItem;
import com.welvozo.util.OnGroupItemSelectedListener;
import com.welvozo.util.PhotoTitleCount;

import java.util.List;

@SuppressLint("ValidFragment")
public class SortDialogFragment extends DialogFragment implements OnGroupItemSelectedListener {
	final NasFileBrowser fragment;

	List items;
	int selectedGroup;
	int selectedItem;

	public SortDialogFragment(NasFileBrowser browser, List items,
			int selectedGroup, int selectedItem) {
		super();
		fragment = browser;
		this.items = items;
		this.selectedGroup = selectedGroup;
		this.selectedItem = selectedItem;
	}

	@Override
	public void onItemSelected(String action, String groupValue, String childValue) {
		// Saving the choice first means the next dialog preselects it, and jumpToMonth runs with
		// the new path and title already set.
		fragment.currentPath = groupValue;
		fragment.currentTitle = childValue;
		fragment.jumpToMonth(action);
	}

	private int findSelectedGroupIndex() {
		for (int i = 0; i < items.size(); i++) {
			if (fragment.currentPath.equals(((NamedItem) items.get(i)).getName())) {
				return i;
			}
		}
		// A path that matches no group falls back to the first group.
		return 0;
	}

	private int findSelectedItemIndex() {
		// Reads selectedGroup, so findSelectedGroupIndex must run first. An empty items list makes
		// items.get(0) throw here.
		List children = ((NamedItem) items.get(selectedGroup)).getChildren();
		for (int i = 0; i < children.size(); i++) {
			if (fragment.currentTitle.equals(((PhotoTitleCount) children.get(i)).getName())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The indexes passed to the constructor are replaced by ones recomputed from the
		// fragment's current path and title.
		selectedGroup = findSelectedGroupIndex();
		selectedItem = findSelectedItemIndex();

		Dialog dialog = new GroupItemPickerDialog(getActivity(), this,
				items, selectedGroup, selectedItem);
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}
}
