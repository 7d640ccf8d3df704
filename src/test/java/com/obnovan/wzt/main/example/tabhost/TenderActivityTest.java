/*
 * Tests the tender tab, the first tab inside ExampleActivity, against the StandIn server. openTab
 * logs in and waits until rows appear. rows counts data rows by removing the header and footer
 * from the adapter count, and reports zero while the list is hidden. requests counts the
 * tender-list calls in the server's log, so a test can tell whether an action sent one. The tests
 * cover the type filter, title search, the empty-result tag, opening a detail, paging to the end
 * and refreshing.
 */
package com.obnovan.wzt.main.example.tabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.custom.view.listview.XListView;
import com.obnovan.wzt.main.example.ExampleActivity;
import com.obnovan.wzt.main.example.TenderDetailActivity;
import com.obnovan.wzt.main.tabhost.MainActivity;
import com.obnovan.wzt.tool.cache.ImageCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Request;

@RunWith(RobolectricTestRunner.class)
public class TenderActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	/** The 应标 tab as a doctor reaches it: logged in, the launcher's main screen, its first tab. */
	private TenderActivity openTab() {
		standIn.loginAs("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ExampleActivity example = (ExampleActivity) main.getLocalActivityManager().getCurrentActivity();
		TenderActivity tab = (TenderActivity) example.getLocalActivityManager().getCurrentActivity();
		Ui.waitFor(() -> rows(tab) > 0);
		return tab;
	}

	private static XListView list(TenderActivity tab) {
		return (XListView) tab.findViewById(R.id.tender_listview);
	}

	/** The rows the list shows, its one header and its footer left out. */
	private static int rows(TenderActivity tab) {
		XListView list = list(tab);
		// A hidden list counts as empty, since a search with no results hides it behind the
		// no-data tag. For example, 12 adapter entries mean 10 rows.
		return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() - 2 : 0;
	}

	private int requests() {
		int n = 0;
		for (Request r : standIn.server.requests()) {
			// Only the tender-list path is counted; all other paths in the log are ignored.
			n += r.path().equals("/doctor/getTenderList") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void listsFiltersSearchesAndOpensATender() {
		TenderActivity tab = openTab();
		assertEquals(10, rows(tab));
		XListView list = list(tab);
		// Position 1 is the first data row, because position 0 is the header.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("心律不齐复诊", ((TextView) first.findViewById(R.id.tender_item_content)).getText().toString());
		assertEquals("已应标：1个人", ((TextView) first.findViewById(R.id.tender_item_anwser)).getText().toString());
		String avatar = standIn.server.fileUrl("patient1.png");
		// The row's avatar is stored in ImageCache under its file URL on the server. Waiting on
		// the cache confirms the download finished.
		Ui.waitFor(() -> ImageCache.getInstance().get(avatar) != null);

		// The type filter: 找陪护 asks the server for type 2 only.
		tab.findViewById(R.id.tender_search_pull_ry).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.tender_type_couch_ly).performClick();
		assertEquals("找陪护", ((TextView) tab.findViewById(R.id.tender_pull_content)).getText().toString());
		Ui.waitFor(() -> "2".equals(standIn.server.lastRequest("/doctor/getTenderList").param("type")));
		// The filter sends type 2, and the list narrows to three rows.
		Ui.waitFor(() -> rows(tab) == 3);

		// The title search, within the chosen type.
		((EditText) tab.findViewById(R.id.tender_search_context)).setText("康复");
		tab.findViewById(R.id.tender_search_ly).performClick();
		Ui.waitFor(() -> rows(tab) == 1);
		// The search sends the title while keeping the chosen type.
		assertEquals("康复", standIn.server.lastRequest("/doctor/getTenderList").param("title"));

		// Nothing found: the no-data tag, whose tap asks again.
		((EditText) tab.findViewById(R.id.tender_search_context)).setText("牙科");
		tab.findViewById(R.id.tender_search_ly).performClick();
		View noData = tab.findViewById(R.id.tender_tag_layou);
		Ui.waitFor(() -> noData.getVisibility() == View.VISIBLE);
		// The count is taken before the tap, so the tag's retry shows up as exactly one new
		// request.
		int asked = requests();
		noData.performClick();
		Ui.waitFor(() -> requests() == asked + 1);

		((EditText) tab.findViewById(R.id.tender_search_context)).setText("");
		tab.findViewById(R.id.tender_search_ly).performClick();
		// Clearing the search text brings back the three rows of the chosen type.
		Ui.waitFor(() -> rows(tab) == 3);
		// Position 1 is the first data row, tender 109. Its id and money must travel as extras in
		// the detail intent.
		list.performItemClick(list.getChildAt(0), 1, 1);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TenderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("109", next.getStringExtra("order_id"));
		assertEquals("900", next.getStringExtra("money"));
	}

	@Test
	public void loadingMoreStopsAtTheLastPageAndRefreshStartsOver() {
		TenderActivity tab = openTab();
		tab.onLoadMore();
		Ui.idleFor(1000);
		// onLoadMore is called directly, and its load runs after a one-second delay. The looper is
		// advanced before waiting for the two extra rows of the second page.
		Ui.waitFor(() -> rows(tab) == 12);
		assertEquals("2", standIn.server.lastRequest("/doctor/getTenderList").param("currentPage"));

		int asked = requests();
		tab.onLoadMore();
		Ui.idleFor(1000);
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
		// With every page loaded, a further load shows the end-of-data toast and sends no request.
		assertEquals(asked, requests());

		tab.onRefresh();
		Ui.idleFor(1000);
		Ui.waitFor(() -> requests() == asked + 1 && rows(tab) == 10);
		// A refresh sends exactly one new request, for page 1, and replaces the list with ten rows
		// instead of appending.
		assertEquals("1", standIn.server.lastRequest("/doctor/getTenderList").param("currentPage"));

		// A refresh with more pages to come starts over too.
		standIn.server.find("tenders", "id", "112").put("title", "心律不齐复诊，已改期");
		tab.onRefresh();
		Ui.idleFor(1000);
		Ui.waitFor(() -> ((TextView) list(tab).getAdapter().getView(1, null, list(tab)).findViewById(R.id.tender_item_content))
				.getText().toString().equals("心律不齐复诊，已改期"));
		// After the refresh the list holds only the first page again, not the earlier two pages.
		assertEquals(10, rows(tab));
	}
}
