/*
 * Walks a logged-in user through the "my bids" list and one bid's details, using the StandIn
 * rule's server tables as both the data shown and the place where the results are checked. The
 * first test filters and searches the list, opens a won bid and rates its patient through the
 * appraisal dialog. The second test pages through eleven bids and checks that a refresh starts
 * again from page one. Both tests wait on the rows() count, because loads finish only after the
 * activity is set up.
 */
package com.obnovan.wzt.main.me;

import static com.obnovan.wzt.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeTenderActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Bid rows start at adapter position 1 (the tests read the first bid with getView(1)), and the
	 * count less two is the number the waits compare with bids loaded; a list that isn't VISIBLE
	 * counts as 0.
	 */
	private static int rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.me_tender_listview);
		return list.getVisibility() == View.VISIBLE ? list.getAdapter().getCount() - 2 : 0;
	}

	@Test
	public void listsMyBidsAndRatesThePatientOfAWonOne() {
		standIn.loginAs("13800000001");
		MeActivity me = Ui.meTab();
		Ui.tap(me.findViewById(R.id.me_tender_rl));
		// The tap is made on the Me tab, so the started intent is read from the application and
		// then replayed into a built MeTenderActivity.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MeTenderActivity bids = Robolectric.buildActivity(MeTenderActivity.class, next).setup().get();
		// With no filter the account shows all seven of its bids.
		Ui.waitFor(() -> rows(bids) == 7);

		bids.findViewById(R.id.me_tender_search_pull_ry).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tender_type_doctor_ly).performClick();
		assertEquals("找医生", text(bids, R.id.me_tender_pull_content));
		// The doctor filter narrows seven bids to three and sends type=1 to /doctor/getMyBidList.
		Ui.waitFor(() -> rows(bids) == 3);
		assertEquals("1", standIn.server.lastRequest("/doctor/getMyBidList").param("type"));
		((EditText) bids.findViewById(R.id.me_tender_search_context)).setText("高血压");
		bids.findViewById(R.id.me_tender_search).performClick();
		// The title search runs on top of the doctor filter, so only one of those three bids
		// remains.
		Ui.waitFor(() -> rows(bids) == 1);
		assertEquals("高血压", standIn.server.lastRequest("/doctor/getMyBidList").param("title"));

		ListView list = (ListView) bids.findViewById(R.id.me_tender_listview);
		View row = list.getAdapter().getView(1, null, list);
		ImageView badge = (ImageView) row.findViewById(R.id.me_tender_item_statue);
		// The status badge of this bid is tender_will_report, which matches the "待评价" status the
		// detail screen shows below.
		assertEquals(R.drawable.tender_will_report, shadowOf(badge.getDrawable()).getCreatedFromResId());
		list.performItemClick(row, 1, 1);
		next = shadowOf(bids).getNextStartedActivity();
		MeTenderDetailActivity detail = Robolectric.buildActivity(MeTenderDetailActivity.class, next).setup().get();
		assertEquals("高血压用药调整", text(detail, R.id.me_tender_detail_title));
		Ui.waitFor(() -> text(detail, R.id.me_tender_detail_publish_mes).equals("附上既往的用药调整案例。"));
		assertEquals("13800000001", text(detail, R.id.me_tender_detail_docutor_phone));
		GridView pictures = (GridView) detail.findViewById(R.id.me_tender_detail_publish_grid);
		assertEquals(1, pictures.getAdapter().getCount());
		View cell = pictures.getAdapter().getView(0, null, pictures);
		// Passing the first cell back as convertView must return that same view, so the picture
		// adapter reuses cells.
		assertEquals(cell, pictures.getAdapter().getView(0, cell, pictures));
		assertEquals("待评价", text(detail, R.id.me_tender_detail_statue));

		// A first try, checked anonymous and then cancelled, leaves the next dialog unchecked.
		detail.findViewById(R.id.me_tender_detail_assess_ly).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Ui.tap(dialog.findViewById(R.id.checkBox1));
		dialog.findViewById(R.id.education_bottom_cancle).performClick();

		// 评价: four stars, a few words, anonymous.
		detail.findViewById(R.id.me_tender_detail_assess_ly).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.rating)).setRating(4);
		((EditText) dialog.findViewById(R.id.evaluation_content)).setText("患者配合，沟通顺畅。");
		// The cancel above cleared the checkbox, so this single tap checks it and the appraisal is
		// stored with anonymous "2"; if the cancelled state carried over, this tap would uncheck
		// it.
		Ui.tap(dialog.findViewById(R.id.checkBox1));
		dialog.findViewById(R.id.education_bottom_confirm).performClick();
		Ui.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));

		// Rating the patient moves bid 8 to bidstatus_id "6" and stores one appraisal keyed by the
		// tender's ordercode 105, from uid 1001 to uid 1601.
		assertEquals("6", standIn.server.find("bids", "id", "8").getString("bidstatus_id"));
		JSONObject rating = standIn.server.find("appraisals", "ordercode", "105");
		assertEquals("4", rating.getString("grade"));
		assertEquals("患者配合，沟通顺畅。", rating.getString("content"));
		assertEquals("1001", rating.getString("from_uid"));
		assertEquals("1601", rating.getString("to_uid"));
		assertEquals("2", rating.getString("anonymous"));
		assertEquals("13800000001", rating.getString("phone"));
	}

	@Test
	public void aRefreshAtTheLastPageReloadsPageOne() {
		standIn.loginAs("13800000001");
		// Four more bids make eleven: two pages.
		for (String tender : new String[] {"108", "109", "110", "111"}) {
			JSONObject bid = new JSONObject();
			bid.put("id", standIn.server.nextId("bids"));
			bid.put("tender_id", tender);
			bid.put("user_id", "1001");
			bid.put("bidstatus_id", "1");
			standIn.server.table("bids").add(bid);
		}
		// Built without an intent, since this test needs no extras from the Me tab.
		MeTenderActivity bids = Robolectric.buildActivity(MeTenderActivity.class).setup().get();
		// Seven bids plus four makes eleven, and only the first page of ten loads at first.
		Ui.waitFor(() -> rows(bids) == 10);
		bids.onLoadMore();
		Ui.idleFor(1000);
		Ui.waitFor(() -> rows(bids) == 11);
		bids.onLoadMore();
		Ui.idleFor(1000);
		// A load past the last page adds no rows and shows the "数据加载完毕" toast instead.
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());

		// A refresh reloads page 1 with what changed on the server.
		standIn.server.find("tenders", "id", "111").put("remark", "体检有几项指标异常，已补充");
		// Tender 111's remark is changed on the server before the refresh, so seeing it in the
		// first bid row proves page one was fetched again.
		bids.onRefresh();
		Ui.idleFor(1000);
		ListView list = (ListView) bids.findViewById(R.id.me_tender_listview);
		Ui.waitFor(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.me_tender_item_content))
				.getText().toString().equals("体检有几项指标异常，已补充"));
		// Ten rows, not eleven, means the refresh replaced the list rather than adding to it.
		assertEquals(10, rows(bids));
	}
}
