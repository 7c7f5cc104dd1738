/*
 * Tests the combo grid: open() builds ComboActivity with an optional wenanid and returns once
 * productPackage is answered, and tap() clicks a grid cell and returns the page URL of the
 * WebActivity it starts. The tests cover one copy's combos, paging all combos to the end, empty
 * results, and a pull down whose answer arrives after the grid was scrolled.
 */
package com.priverix.dream.ui.achievedream.combo;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.priverix.dream.ui.WebActivity;
import com.priverix.dream.ui.achievedream.DreamTestBase;
import com.solvidor.dream.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ComboActivityTest extends DreamTestBase {

	ComboActivity open(String wenanid) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ComboActivity.class);
		// A null wenanid leaves the extra off, which lists all combos rather than one copy's.
		ActivityController<ComboActivity> c = Robolectric.buildActivity(ComboActivity.class,
				wenanid == null ? i : i.putExtra("wenanid", wenanid));
		act(c::setup, "api/productPackage");
		return c.get();
	}

	static String tap(ComboActivity a, int position) {
		((PullToRefreshGridView) a.findViewById(R.id.gv)).getRefreshableView().performItemClick(null, position, position);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("http_url");
	}

	@Test
	public void combosOfACopyReloadAndOpenTheirPage() throws Exception {
		ComboActivity a = open("1");
		PullToRefreshGridView ptr = (PullToRefreshGridView) a.findViewById(R.id.gv);
		assertEquals(3, ptr.getRefreshableView().getCount());
		// Pulling down reloads copy 1's three combos in place rather than adding them again.
		act(() -> pull(ptr, false), "api/productPackage");
		assertEquals(3, ptr.getRefreshableView().getCount());
		assertEquals(server.base + "mobile/combo.php?id=2", tap(a, 1));

		// Copy 9 has no combos: the empty label shows, and a pull down still ends its refresh.
		ComboActivity none = open("9");
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_no_data).getVisibility());
		PullToRefreshGridView empty = (PullToRefreshGridView) none.findViewById(R.id.gv);
		act(() -> pull(empty, false), "api/productPackage");
		assertFalse(empty.isRefreshing());
	}

	@Test
	public void allCombosPageToTheEndAndOpenTheirPage() throws Exception {
		ComboActivity a = open(null);
		PullToRefreshGridView ptr = (PullToRefreshGridView) a.findViewById(R.id.gv);
		GridView gv = ptr.getRefreshableView();
		assertEquals(10, gv.getCount());
		assertEquals(server.base + "mobile/combo.php?id=1", tap(a, 0));
		// At ten combos a page, this pull up adds the last 2 of 12; the next finds none, toasts,
		// and leaves only pulling from the start.
		act(() -> pull(ptr, true), "api/productPackage");
		assertEquals(12, gv.getCount());
		act(() -> pull(ptr, true), "api/productPackage");
		assertEquals("没有更多", toast());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());
		assertEquals(server.base + "mobile/combo.php?id=12", tap(a, 11));

		// With no combos on the server, a fresh grid's pull down must still end its refresh.
		server.db.put("combos", new JSONArray());
		PullToRefreshGridView none = (PullToRefreshGridView) open(null).findViewById(R.id.gv);
		act(() -> pull(none, false), "api/productPackage");
		assertFalse(none.isRefreshing());
	}

	@Test
	public void aPullDownEmptiesTheGridUntilPageOneIsIn() throws Exception {
		PullToRefreshGridView ptr = (PullToRefreshGridView) open(null).findViewById(R.id.gv);
		GridView gv = ptr.getRefreshableView();
		synchronized (server) { // the reload is answered after a finger has scrolled the grid
			// The reload stays unanswered while the grid is scrolled 300 px between frames; once
			// the lock is released the grid must settle on exactly page one's 10 cells.
			pull(ptr, false);
			frame();
			gv.scrollListBy(300);
			frame();
		}
		waitFor(() -> frame() && !ptr.isRefreshing());
		assertEquals(10, gv.getCount());
	}
}
