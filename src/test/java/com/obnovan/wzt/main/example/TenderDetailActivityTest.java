/*
 * Exercises the tender detail screen against the seeded server held by the StandIn rule. open
 * builds the screen from the extras the tender list passes and waits until its title has been
 * filled from the server's answer; TenderMessageActivityTest reuses it. One test follows the
 * detail into its demand and process screens. The other walks bid states and deadlines through the
 * reply label and button. Seeded rows are edited through standIn.server.find before a screen is
 * opened, and the assertions expect the screens to show the edited values.
 */
package com.obnovan.wzt.main.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.me.ConnectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TenderDetailActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	/** The detail of a tender as a row of the tender list opens it, shown once the server answered. */
	public static TenderDetailActivity open(StandIn standIn, String id) {
		// The money extra is copied from the seeded tender row, so the detail receives the same
		// figure a tap in the list would pass.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TenderDetailActivity.class)
				.putExtra("order_id", id)
				.putExtra("money", standIn.server.find("tenders", "id", id).getString("money"));
		TenderDetailActivity detail = Robolectric.buildActivity(TenderDetailActivity.class, intent).setup().get();
		// The title stays empty until the server's answer is bound, so a non-empty title marks the
		// request as done. Returning earlier would let callers read blank fields.
		Ui.waitFor(() -> text(detail, R.id.tender_detail_title).length() > 0);
		return detail;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(Activity activity, int id) {
		// Reads the drawable resource a view's background was created from, through Robolectric's
		// shadow. This lets process steps be compared by resource id rather than by pixels.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void showsTheTenderItsBidsItsDemandAndItsProcess() {
		standIn.loginAs("13800000001");
		TenderDetailActivity detail = open(standIn, "101");
		assertEquals("心脏搭桥术后复查，求心内科专家", text(detail, R.id.tender_detail_title));
		assertEquals("800", text(detail, R.id.tender_detail_money));
		assertEquals("已应标：2人", text(detail, R.id.tendre_order_person_count));
		assertEquals("应用列表（2）", text(detail, R.id.tender_person_count));
		ListView bids = (ListView) detail.findViewById(R.id.tender_detail_listview);
		// The bid at adapter position 1 belongs to the other doctor; its phone number must come
		// back with the middle digits masked.
		View other = bids.getAdapter().getView(1, null, bids);
		assertEquals("138******02", ((TextView) other.findViewById(R.id.tender_detail_item_phone)).getText().toString());
		assertEquals("已投标", text(detail, R.id.tender_detail_reply));

		// The patient has since reworded the demand: its screen shows the server's words.
		standIn.server.find("tenders", "id", "101").put("remark", "复查结果已出，想请专家解读。");
		detail.findViewById(R.id.tender_detail_tv).performClick();
		// Robolectric only records the started intent. The demand screen is built from it here, so
		// it receives exactly the extras the detail passed.
		Intent next = shadowOf(detail).getNextStartedActivity();
		TenderDemandDetailActivity demand = Robolectric.buildActivity(TenderDemandDetailActivity.class, next).setup().get();
		assertEquals("心脏搭桥术后复查，求心内科专家", text(demand, R.id.tender_demand_title));
		// The title comes straight from the extras. The description is waited for because it
		// arrives from the server and must match the edited remark.
		Ui.waitFor(() -> text(demand, R.id.tender_description_content).equals("复查结果已出，想请专家解读。"));

		detail.findViewById(R.id.tender_order_process_ly).performClick();
		next = shadowOf(detail).getNextStartedActivity();
		TenderProcessActivity process = Robolectric.buildActivity(TenderProcessActivity.class, next).setup().get();
		Ui.waitFor(() -> standIn.server.lastRequest("/doctor/getTenderProcess") != null);
		// The process screen loads its steps asynchronously. Step 2 must carry the in-progress
		// drawable; step 1 and its line must be finished; steps 3 and 6 must not be reached yet.
		Ui.waitFor(() -> background(process, R.id.tender_process_img2) == R.drawable.tender_pro);
		assertEquals("托管赏金", text(process, R.id.tender_process_text2));
		assertEquals(R.drawable.tender_yes, background(process, R.id.tender_process_img1));
		assertEquals(R.drawable.tender_finish, background(process, R.id.tender_process_line1));
		assertEquals(R.drawable.tender_no, background(process, R.id.tender_process_img3));
		assertEquals(R.drawable.tender_no, background(process, R.id.tender_process_img6));
		// Only the prefix is checked, because the remaining time depends on the clock.
		assertTrue(text(process, R.id.tender_process_endtime).startsWith("剩余："));
	}

	@Test
	public void theButtonFollowsMyBidsStatusAndTheDeadline() {
		standIn.loginAs("13800000001");
		// Tenders where the seeded doctor's bid is in status 1 to 7, one he has not bid on, and one
		// whose deadline has passed.
		String[][] cases = {{"101", "已投标", "no"}, {"102", "未中标", "no"}, {"103", "联系TA", "yes"},
				{"104", "联系TA", "yes"}, {"106", "已评价", "no"}, {"107", "已结束", "no"},
				{"110", "立即投标", "yes"}, {"112", "已结束", "no"}};
		// Each case gives the tender id, the expected label and whether the reply button takes
		// clicks. The id serves as the assertion message, so a failure names the tender. The
		// bottom bar must stay hidden in every case.
		for (String[] c : cases) {
			TenderDetailActivity detail = open(standIn, c[0]);
			assertEquals(c[0], c[1], text(detail, R.id.tender_detail_reply));
			assertEquals(c[0], c[2].equals("yes"), detail.findViewById(R.id.tender_detail_reply_but).isClickable());
			assertEquals(View.GONE, detail.findViewById(R.id.me_tender_detail_bottom_rl).getVisibility());
		}
		// A tender nobody bid on whose deadline has passed takes no bid either.
		standIn.server.find("tenders", "id", "111").put("endtime_timestamp", "1500000000");
		TenderDetailActivity expired = open(standIn, "111");
		assertEquals("已结束", text(expired, R.id.tender_detail_reply));
		assertFalse(expired.findViewById(R.id.tender_detail_reply_but).isClickable());
		// On a won bid (3) the label, like the button, opens the chat and not the bid form.
		TenderDetailActivity contact = open(standIn, "103");
		// A tap on the label itself must start ConnectionActivity, the same target as the button
		// for a won bid.
		contact.findViewById(R.id.tender_detail_reply).performClick();
		assertEquals(ConnectionActivity.class.getName(), shadowOf(contact).getNextStartedActivity().getComponent().getClassName());
		// A won bid (5) gives the bar to contact and rate the patient instead.
		TenderDetailActivity won = open(standIn, "105");
		// Status 5 is the reverse of every looped case: the reply row is hidden and the bottom bar
		// is shown.
		assertEquals(View.GONE, won.findViewById(R.id.tender_detail_reply_ly).getVisibility());
		assertEquals(View.VISIBLE, won.findViewById(R.id.me_tender_detail_bottom_rl).getVisibility());
	}
}
