/*
 * Works mostly on the browsers' static shared state. The sort test loads the same shuffled entries
 * into each browser's list and compares names after each sort. The photo test drives
 * NasFileBrowser's selection. The two NAS tests start a NasServer on a temporary folder, log in,
 * host BrowserFragment in an activity and tap its rows, running the main looper until each request
 * has finished. Mode plays the framework's action mode, so the tests can check menu visibility and
 * click items directly. host and leave reset and detach the single fragment instance, since it
 * outlives each test.
 */
package com.welvozo.nas;

import static com.welvozo.nas.TransferSettingsAboutJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.welvozo.net.AuthClient;
import com.welvozo.util.AppSession;
import com.welvozo.util.FileItem2;
import com.welvozo.util.PhotoItem;
import com.zyxel.zCloud.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nasstub.NasServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules the file browsers rest on: the eight sort orders of the NAS browsers and of the
 * phone's file list, moving through folders and back, the selection mode with the requests its
 * actions send to the NAS stand-in (delete, copy and paste, rename), and which photos can be
 * selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GlobalStateApplication.class)
public class BrowserRulesTest {
	/**
	 * Expected order of sample(true) by name. Folders come first, then files, each compared
	 * without regard to case, so a.mp3 comes before B.jpg.
	 */
	private static final List<String> NAME = Arrays.asList("A-dir", "b-dir", "a.mp3", "B.jpg", "c.txt");
	/**
	 * By type, files follow their extensions: jpg, mp3, txt.
	 */
	private static final List<String> TYPE = Arrays.asList("A-dir", "b-dir", "B.jpg", "a.mp3", "c.txt");
	/**
	 * By date, oldest first among the files. The dates in sample give B.jpg, then c.txt, then
	 * a.mp3.
	 */
	private static final List<String> DATE = Arrays.asList("A-dir", "b-dir", "B.jpg", "c.txt", "a.mp3");
	/**
	 * By size, smallest first (10, 20, 30). This matches NAME only because the sizes were chosen
	 * in that order.
	 */
	private static final List<String> SIZE = Arrays.asList("A-dir", "b-dir", "a.mp3", "B.jpg", "c.txt");

	@Test
	public void sortsByNameTypeDateAndSizeBothWays() {
		BrowserFragment nas = BrowserFragment.getInstance();
		SortOrder[] orders = {SortOrder.NAME, SortOrder.NAME_OPPOSITE, SortOrder.TYPE, SortOrder.TYPE_OPPOSITE,
				SortOrder.DATE, SortOrder.DATE_OPPOSITE, SortOrder.SIZE, SortOrder.SIZE_OPPOSITE};
		FileBrowserFragment legacy = FileBrowserFragment.getInstance();
		SortKey[] keys = {SortKey.NAME, SortKey.NAME_OPPOSITE, SortKey.TYPE, SortKey.TYPE_OPPOSITE,
				SortKey.DATE, SortKey.DATE_OPPOSITE, SortKey.SIZE, SortKey.SIZE_OPPOSITE};
		FileBrowserFragment2 phone = FileBrowserFragment2.getInstance();
		// Each OPPOSITE order is the full reverse of its list, so the folders move to the end. For
		// example, NAME_OPPOSITE expects c.txt, B.jpg, a.mp3, b-dir, A-dir.
		List<List<String>> expected = Arrays.asList(NAME, reversed(NAME), TYPE, reversed(TYPE), DATE, reversed(DATE), SIZE, reversed(SIZE));
		for (int i = 0; i < orders.length; i++) {
			// Each list is a static field of its fragment, so it is cleared and refilled before
			// every sort.
			BrowserFragment.browseState.items.clear();
			BrowserFragment.browseState.items.addAll(sample(true));
			nas.sortOrder = orders[i];
			nas.applySortOrder();
			assertEquals(orders[i].name(), expected.get(i), names(BrowserFragment.browseState.items));

			FileBrowserFragment.browserState.entries.clear();
			FileBrowserFragment.browserState.entries.addAll(sample(true));
			legacy.sortOrder = keys[i];
			legacy.sortEntries();
			assertEquals("legacy " + keys[i].name(), expected.get(i), names(FileBrowserFragment.browserState.entries));

			// the phone's downloaded files hold no folders
			FileBrowserFragment2.items.clear();
			FileBrowserFragment2.items.addAll(sample(false));
			phone.sortType = keys[i];
			phone.sortItems();
			// Removing the folders from the expected list keeps the files in their relative order,
			// which is the order the phone list must show.
			List<String> files = new ArrayList<String>(expected.get(i));
			files.removeAll(Arrays.asList("A-dir", "b-dir"));
			assertEquals("phone " + keys[i].name(), files, names(FileBrowserFragment2.items));
		}
	}

	@Test
	public void photoFoldersAreNeverSelected() {
		NasFileBrowser photos = NasFileBrowser.getInstance();
		NasFileBrowser.currentState.items.clear();
		// A container never counts toward selection, so a list of containers only reads as fully
		// selected.
		NasFileBrowser.currentState.items.add(new PhotoItem("container", "trip", "1", "/trip", false));
		assertTrue("nothing to select among folders only", NasFileBrowser.isAllSelected());
		NasFileBrowser.currentState.items.add(new PhotoItem("photo", "a.jpg", "2", "/trip/a.jpg", false));
		NasFileBrowser.currentState.items.add(new PhotoItem("photo", "b.jpg", "3", "/trip/b.jpg", false));
		assertFalse(NasFileBrowser.isAllSelected());
		// selectAll marks only the two photos; the container at index 0 stays unselected.
		photos.selectAll();
		assertEquals(2, photos.countSelectedItems());
		assertFalse(((PhotoItem) NasFileBrowser.currentState.items.get(0)).selected);
		// collectSelected copies the marked items into selectedItems, and the check counts them
		// there.
		photos.collectSelected();
		assertEquals(2, NasFileBrowser.currentState.selectedItems.size());
		photos.deselectAll();
		assertEquals(0, photos.countSelectedItems());
	}

	@Test
	public void opensFoldersAndGoesBack() throws Exception {
		Path root = tree();
		NasServer nas = login(root);
		try {
			// host resets the fragment and waits until the share list has loaded. This NAS has
			// only the Public share.
			BrowserFragment browser = host();
			assertEquals(Arrays.asList("Public"), names(BrowserFragment.browseState.items));
			assertEquals("/", browser.pathText.getText().toString());

			open(browser, "Public");
			assertEquals(Arrays.asList("docs", "pics", "readme.txt"), names(BrowserFragment.browseState.items));
			assertEquals("/Public", browser.pathText.getText().toString());
			open(browser, "docs");
			assertEquals(Arrays.asList("a.txt", "b.txt"), names(BrowserFragment.browseState.items));
			assertEquals("/Public/docs", browser.pathText.getText().toString());

			// goBack returns true while there is a folder to leave, and it lists the parent folder
			// again.
			assertTrue(browser.goBack());
			assertEquals(Arrays.asList("docs", "pics", "readme.txt"), names(BrowserFragment.browseState.items));
			assertEquals("/Public", browser.pathText.getText().toString());
			assertTrue(browser.goBack());
			assertEquals(Arrays.asList("Public"), names(BrowserFragment.browseState.items));
			// at the top Back is left to the activity
			assertFalse(browser.goBack());

			// the path header goes up a level, the up icon back to the shares
			open(browser, "Public");
			open(browser, "docs");
			// A tap on the path header goes up one level, here from /Public/docs to /Public. The
			// up icon goes straight back to the share list.
			browser.pathText.performClick();
			assertEquals("/Public", browser.pathText.getText().toString());
			browser.upImage.performClick();
			idle(1000);
			assertEquals(Arrays.asList("Public"), names(BrowserFragment.browseState.items));
		} finally {
			// leave runs in the finally block, before the server stops, so the fragment is
			// detached even when an assertion fails.
			leave();
			nas.stop();
		}
	}

	@Test
	public void selectionAndItsRequests() throws Exception {
		Path root = tree();
		NasServer nas = login(root);
		try {
			BrowserFragment browser = host();
			open(browser, "Public");
			open(browser, "docs");

			// Mode calls the fragment's callback in the framework's order, so its title and item
			// visibility follow the fragment's selection.
			Mode mode = new Mode(browser.getActivity(), browser.actionModeCallback);
			assertEquals("0 " + browser.getString(R.string.selected), mode.title.toString());
			assertFalse(mode.visible(R.id.delete) || mode.visible(R.id.rename) || mode.visible(R.id.copy));
			click(browser, "a.txt");
			assertEquals(1, browser.countSelected());
			assertTrue(mode.visible(R.id.rename) && mode.visible(R.id.download) && mode.visible(R.id.move));
			click(browser, "b.txt");
			assertEquals("2 " + browser.getString(R.string.selected), mode.title.toString());
			// With both entries selected, rename is hidden because it shows for exactly one item.
			// select_all is hidden because nothing is left to add.
			assertFalse(mode.visible(R.id.rename) || mode.visible(R.id.select_all));
			mode.click(R.id.deselect_all);
			assertEquals(0, browser.countSelected());
			mode.click(R.id.select_all);
			assertEquals(2, browser.countSelected());
			mode.click(R.id.deselect_all);

			// delete asks first, then the NAS removes the file and the folder is read again
			click(browser, "a.txt");
			mode.click(R.id.delete);
			// confirm(null) presses OK on the delete prompt without typing anything.
			confirm(null);
			waitFor(() -> !Files.exists(root.resolve("Public/docs/a.txt")) && names(BrowserFragment.browseState.items).size() == 1);
			assertEquals(Arrays.asList("b.txt"), names(BrowserFragment.browseState.items));
			// The action mode has been finished, so the next step builds a new Mode.
			assertNull(browser.actionMode);

			// copy, pick the destination from the top, paste
			mode = new Mode(browser.getActivity(), browser.actionModeCallback);
			click(browser, "b.txt");
			// Copy leaves the folder for the share list and puts the fragment into paste mode. In
			// paste mode paste shows and delete is hidden.
			mode.click(R.id.copy);
			idle(1000);
			assertEquals(Arrays.asList("Public"), names(BrowserFragment.browseState.items));
			assertTrue(mode.visible(R.id.paste) && !mode.visible(R.id.delete));
			open(browser, "Public");
			open(browser, "pics");
			mode.click(R.id.paste);
			waitFor(() -> Files.exists(root.resolve("Public/pics/b.txt")) && browser.actionMode == null);
			// The source file stays where it was, because copy does not move it.
			assertTrue(Files.exists(root.resolve("Public/docs/b.txt")));

			// the NAS copies in the background: Refresh (ignored while a listing loads) shows the copy
			for (int i = 0; i < 300 && !names(BrowserFragment.browseState.items).contains("b.txt"); i++) {
				browser.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
				idle(200);
			}
			assertTrue(names(BrowserFragment.browseState.items).contains("b.txt"));

			// rename the copy
			mode = new Mode(browser.getActivity(), browser.actionModeCallback);
			click(browser, "b.txt");
			mode.click(R.id.rename);
			// The new name is typed into the rename dialog's text field before OK is pressed.
			confirm("c.txt");
			waitFor(() -> Files.exists(root.resolve("Public/pics/c.txt")));
			assertFalse(Files.exists(root.resolve("Public/pics/b.txt")));
			// The folder is read again after the rename, so the list ends up holding only c.txt.
			waitFor(() -> names(BrowserFragment.browseState.items).equals(Arrays.asList("c.txt")));
		} finally {
			leave();
			nas.stop();
		}
	}

	// type, share, name, path, date, extension, size
	private static List<FileItem2> sample(boolean folders) {
		// With folders included, the entries are added in none of the eight expected orders, so a
		// sort that kept the input order would fail.
		List<FileItem2> items = new ArrayList<FileItem2>();
		items.add(new FileItem2("text", "Public", "c.txt", "/c.txt", "2024-01-03 10:00", "txt", "30", false));
		if (folders) items.add(new FileItem2("folder", "Public", "b-dir", "/b-dir", "", "", "0", false));
		items.add(new FileItem2("text", "Public", "a.mp3", "/a.mp3", "2024-01-05 10:00", "mp3", "10", false));
		if (folders) items.add(new FileItem2("folder", "Public", "A-dir", "/A-dir", "", "", "0", false));
		items.add(new FileItem2("text", "Public", "B.jpg", "/B.jpg", "2024-01-01 10:00", "jpg", "20", false));
		return items;
	}

	private static List<String> reversed(List<String> list) {
		// Reverses a copy, so the shared constant lists stay unchanged for later tests.
		List<String> copy = new ArrayList<String>(list);
		Collections.reverse(copy);
		return copy;
	}

	private static List<String> names(List items) {
		List<String> names = new ArrayList<String>();
		// Every item must be a FileItem2; anything else throws ClassCastException.
		for (Object item : items) names.add(((FileItem2) item).getName());
		return names;
	}

	private static Path tree() throws Exception {
		// Makes a new temporary folder on each call. The test lists its Public subfolder as the
		// only share, holding docs, pics and readme.txt.
		Path root = Files.createTempDirectory("nas");
		Files.createDirectories(root.resolve("Public/docs"));
		Files.createDirectories(root.resolve("Public/pics"));
		Files.write(root.resolve("Public/docs/a.txt"), "aaa".getBytes());
		Files.write(root.resolve("Public/docs/b.txt"), "bb".getBytes());
		Files.write(root.resolve("Public/readme.txt"), "hello".getBytes());
		return root;
	}

	private static NasServer login(Path root) throws Exception {
		NasServer nas = new NasServer(root, "NAS-C2", 51000);
		nas.addUser("admin", "secret");
		// The client logs in to the port that start returns. AppSession then holds that login for
		// the fragments' requests.
		int port = nas.start(0);
		AppSession.setCurrent(new AuthClient("127.0.0.1:" + port, false).login("admin", "secret", true));
		return nas;
	}

	// The browser on a screen of its own, showing the NAS's shares.
	private static BrowserFragment host() throws Exception {
		BrowserFragment browser = BrowserFragment.getInstance();
		// a test that failed half way may have left a selection mode open
		browser.actionMode = null;
		browser.inPasteMode = false;
		browser.resetBrowseState();
		browser.sortOrder = SortOrder.NAME;
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment at once, so its first listing is under way before
		// waitFor starts.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, browser).commitNow();
		waitFor(() -> BrowserFragment.browseState.items.size() > 0);
		return browser;
	}

	private static void leave() throws Exception {
		idle(500);
		BrowserFragment browser = BrowserFragment.getInstance();
		// A fragment that is not attached has no fragment manager, so there is nothing to remove.
		if (browser.getFragmentManager() != null) {
			browser.getFragmentManager().beginTransaction().remove(browser).commitNow();
		}
	}

	// A tap on the row that shows the named entry.
	private static void click(BrowserFragment browser, String name) {
		// The row view is built through the list's adapter and clicked directly, so the name must
		// be in the current listing.
		int position = names(BrowserFragment.browseState.items).indexOf(name);
		ListAdapter adapter = browser.fileList.getAdapter();
		adapter.getView(position, null, browser.fileList).performClick();
	}

	private static void open(BrowserFragment browser, String name) throws Exception {
		String before = browser.pathText.getText().toString();
		click(browser, name);
		// Opening counts as done once the path text has changed to show the new folder.
		waitFor(() -> !browser.pathText.getText().toString().equals(before));
	}

	// OK on the dialog shown last, after typing the text into its field when one is given.
	private static void confirm(String text) {
		// Idling lets the dialog opened by the last click be shown before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (text != null) ((EditText) dialog.findViewById(R.id.editText1)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private interface Condition {
		boolean holds();
	}

	// Runs the main looper while NAS requests finish, until the condition holds (10 s at most).
	private static void waitFor(Condition condition) throws Exception {
		// Each round runs queued main-looper work, so callbacks from finished NAS requests update
		// the state the condition reads.
		for (int i = 0; i < 500 && !condition.holds(); i++) idle(20);
		assertTrue("timed out", condition.holds());
	}

	// The contextual bar as the activity would run it: the callback fills its menu and hears of
	// every change.
	private static class Mode extends ActionMode {
		final Activity activity;
		final Callback callback;
		final Menu menu;
		CharSequence title = "";
		boolean finished;

		Mode(Activity activity, Callback callback) {
			this.activity = activity;
			this.callback = callback;
			this.menu = new RoboMenu(activity);
			callback.onCreateActionMode(this, menu);
			callback.onPrepareActionMode(this, menu);
		}

		boolean visible(int id) {
			return menu.findItem(id).isVisible();
		}

		void click(int id) {
			// The callback must report the item as handled, or the test fails.
			assertTrue(callback.onActionItemClicked(this, menu.findItem(id)));
		}

		@Override public void setTitle(CharSequence title) { this.title = title; }
		@Override public void setTitle(int resId) { this.title = activity.getString(resId); }
		@Override public void setSubtitle(CharSequence subtitle) { }
		@Override public void setSubtitle(int resId) { }
		@Override public void setCustomView(View view) { }
		/**
		 * invalidate runs onPrepareActionMode again, which is how menu visibility follows the
		 * selection count.
		 */
		@Override public void invalidate() { callback.onPrepareActionMode(this, menu); }
		@Override public void finish() {
			// The flag limits onDestroyActionMode to one call, even if finish is called again.
			if (!finished) {
				finished = true;
				callback.onDestroyActionMode(this);
			}
		}
		@Override public Menu getMenu() { return menu; }
		@Override public CharSequence getTitle() { return title; }
		@Override public CharSequence getSubtitle() { return null; }
		@Override public View getCustomView() { return null; }
		@Override public MenuInflater getMenuInflater() { return activity.getMenuInflater(); }
	}
}
