package com.welvozo.nas;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.zyxel.zCloud.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout and every menu of the app inflates under the app's theme. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Field field : R.layout.class.getFields()) {
			FrameLayout parent = new FrameLayout(activity);
			try {
				// attached, so that layouts with a <merge> root (the libraries' own) inflate too
				inflater.inflate(field.getInt(null), parent, true);
				assertTrue("layout/" + field.getName(), parent.getChildCount() > 0);
			} catch (RuntimeException e) {
				throw new AssertionError("layout/" + field.getName(), e);
			}
		}
	}

	@Test
	public void everyMenuInflates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (Field field : R.menu.class.getFields()) {
			Menu menu = new PopupMenu(activity, new FrameLayout(activity)).getMenu();
			try {
				activity.getMenuInflater().inflate(field.getInt(null), menu);
			} catch (RuntimeException e) {
				throw new AssertionError("menu/" + field.getName(), e);
			}
			assertTrue("menu/" + field.getName(), menu.size() > 0);
		}
	}
}
