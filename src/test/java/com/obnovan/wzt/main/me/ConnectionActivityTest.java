/*
 * Robolectric tests for the doctor–patient chat about a tender. The first test reaches the chat
 * from a tender's detail screen, sends text and a picked picture, and opens the picture full size.
 * The second seeds ten messages and pages through the contact record with onRefresh. Both read
 * messages through the ListView's wrapped adapter and count /tenderMessage/contactRecord requests
 * to know when each load was asked for.
 */
package com.obnovan.wzt.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.example.TenderDetailActivity;
import com.obnovan.wzt.main.example.TenderDetailActivityTest;
import com.obnovan.wzt.main.example.widget.OriginalPicDialog;
import com.obnovan.wzt.tool.cache.ImageCache;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Request;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	private static ListAdapter messages(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.tender_connection_listview);
		// The ListView wraps the message adapter with header and footer views, so counts and rows
		// come from the wrapped adapter, where position 0 is the first message.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Counts the contact-record requests made so far; waiting on this number is how the tests know
	 * a load was asked for, e.g. open, one paging refresh and one reply give 3.
	 */
	private int records() {
		int n = 0;
		for (Request r : standIn.server.requests()) {
			n += r.path().equals("/tenderMessage/contactRecord") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void chatsWithThePatientInTextAndPictures() throws Exception {
		standIn.loginAs("13800000001");
		TenderDetailActivity detail = TenderDetailActivityTest.open(standIn, "103");
		detail.findViewById(R.id.tender_detail_reply_but).performClick();
		// The chat is built from the intent the reply button started, so it carries the same
		// patient and tender extras.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals("1602", next.getStringExtra("patientId"));
		ConnectionActivity chat = Robolectric.buildActivity(ConnectionActivity.class, next).setup().get();
		// Opening the chat asks for the record once; waiting for that request makes the bid-status
		// check below run after the server has handled it.
		Ui.waitFor(() -> records() == 1);
		// Opening the contact moves the won bid on to 联系中.
		assertEquals("4", standIn.server.find("bids", "id", "5").getString("bidstatus_id"));

		chat.findViewById(R.id.tender_connection_send).performClick();
		assertEquals("发送消息不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) chat.findViewById(R.id.tender_connection_edit)).setText("您好，我是张医生。");
		chat.findViewById(R.id.tender_connection_send).performClick();
		Ui.waitFor(() -> messages(chat).getCount() == 1);
		View mine = messages(chat).getView(0, null, null);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tender_connection_left_layout).getVisibility());
		assertEquals("您好，我是张医生。", ((TextView) mine.findViewById(R.id.left_reply_text)).getText().toString());

		// The picture is copied to a temp file so the chat gets a file: URI back, as a picker
		// would return; REPLACE_EXISTING is needed because createTempFile already made the empty
		// file.
		File picture = File.createTempFile("xray", ".png");
		picture.deleteOnExit();
		Files.copy(Paths.get("stubs/server/files/case1.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		chat.findViewById(R.id.tender_connection_add_pic).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.popup_select_picture).performClick();
		IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		// Answering the pending activity-for-result with RESULT_OK and the file URI hands the
		// picture to the chat, after which a second message row appears.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Ui.waitFor(() -> messages(chat).getCount() == 2);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject sent = standIn.server.find("messages", "tender_id", "103");
		assertEquals("1602", sent.getString("reply_uid"));

		// The picture opens full size once it has loaded.
		View row = messages(chat).getView(1, null, null);
		// The URL is the fullpath of the newest messages row, the one just written for the
		// picture; the row is clicked only once ImageCache holds that URL.
		String url = standIn.server.table("messages").get(standIn.server.table("messages").size() - 1).getString("fullpath");
		Ui.waitFor(() -> ImageCache.getInstance().get(url) != null);
		row.findViewById(R.id.left_reply_img).performClick();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof OriginalPicDialog);
		assertNotNull(((BitmapDrawable) ((ImageView) shown.findViewById(R.id.ivMsgPic)).getDrawable()).getBitmap());
	}

	@Test
	public void theRecordPagesUntilItsLastPage() {
		standIn.loginAs("13800000001");
		// Ten messages alternate sender and receiver between the patient and the logged-in doctor,
		// one second apart; with the tender's other messages the first load shows 10 and the
		// second page brings the count to 13.
		for (int i = 0; i < 10; i++) {
			JSONObject message = new JSONObject();
			message.put("id", standIn.server.nextId("messages"));
			message.put("tender_id", "104");
			message.put("uid", i % 2 == 0 ? "1003" : "1001");
			message.put("reply_uid", i % 2 == 0 ? "1001" : "1003");
			message.put("content", "第" + i + "条");
			message.put("time", String.valueOf(1478260000 + i));
			standIn.server.table("messages").add(message);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectionActivity.class)
				.putExtra("patientId", "1003").putExtra("tenderId", "104");
		ConnectionActivity chat = Robolectric.buildActivity(ConnectionActivity.class, intent).setup().get();
		Ui.waitFor(() -> messages(chat).getCount() == 10);

		chat.onRefresh();
		// onRefresh here loads the next, older page; idling first lets the refresh's delayed work
		// run.
		Ui.idleFor(1000);
		Ui.waitFor(() -> messages(chat).getCount() == 13);
		assertEquals("2", standIn.server.lastRequest("/tenderMessage/contactRecord").param("currentPage"));

		chat.onRefresh();
		Ui.idleFor(1000);
		// On the last page a further refresh only shows the done toast and sends no request, so
		// the count stays at 2.
		assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(2, records());

		// A reply reloads the record from its first page, so the earlier pages stay in reach.
		((EditText) chat.findViewById(R.id.tender_connection_edit)).setText("好的");
		chat.findViewById(R.id.tender_connection_send).performClick();
		// Both conditions are needed: the third request alone can be seen before the list is
		// replaced.
		Ui.waitFor(() -> records() == 3 && messages(chat).getCount() != 13);
		assertEquals(10, messages(chat).getCount());
		assertEquals("1", standIn.server.lastRequest("/tenderMessage/contactRecord").param("currentPage"));
	}
}
