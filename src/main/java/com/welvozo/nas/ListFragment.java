/*
 * Renders the AboutFragment's LibraryEntry list, one row per entry. Each call inflates a fresh
 * view and ignores the recycled one. The layout with a subtitle field is used only when the entry
 * has a subtitle, the title is always filled, and a click is passed to LicenseLinkListener with
 * the entry.
 */
package com.welvozo.nas;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvozo.util.LibraryEntry;
import com.zyxel.zCloud.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ListFragment extends ArrayAdapter {
	final AboutFragment aboutFragment;
	
	private FragmentActivity activity;
	private ArrayList items;
	private LayoutInflater inflater;

	public ListFragment(AboutFragment aboutFragment, FragmentActivity activity, int resourceId, ArrayList items) {
		super(activity, resourceId, items);
		this.aboutFragment = aboutFragment;
		this.activity = activity;
		this.items = items;
		this.inflater = this.activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// The holder is not stored on the view; it only collects the found text views for this
		// call.
		SimpleViewHolder holder = new SimpleViewHolder(this);
		LibraryEntry entry = (LibraryEntry) this.items.get(position);

		// A null subtitle picks the plain layout; because the two layouts differ, a recycled view
		// could not be reused as it is.
		if (entry.getSubtitle() == null) {
			view = this.inflater.inflate(R.layout.about_list_item, null);
		} else {
			view = this.inflater.inflate(R.layout.about_list_item_with_subtitle, null);
			holder.subtitleView = (TextView) view.findViewById(R.id.about_subtitle);
			holder.subtitleView.setText(entry.getSubtitle());
		}

		holder.titleView = (TextView) view.findViewById(R.id.about_title);
		holder.titleView.setText(entry.getTitle());
		view.setClickable(true);
		view.setOnClickListener(new LicenseLinkListener(this, entry));
		return view;
	}
}
