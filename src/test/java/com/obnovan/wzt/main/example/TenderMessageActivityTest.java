/*
 * Drives a doctor's bid from the tender detail into the bid form and back, against the StandIn
 * server. addPicture goes through the picture popup and answers the started intent as the camera
 * or gallery would. confirm taps the navigation bar's right text to send the form. A first form
 * checks the refusal without a remark and the long-press removal dialog. A second form sends the
 * bid; its result is handed back to the detail, and the saved bid and picture are read from the
 * server. A third form shows that a repeated bid is refused and not stored.
 */
package com.obnovan.wzt.main.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TenderMessageActivityTest {
	@Rule
	public StandIn standIn = new StandIn();

	/** Picks a picture through the screen's picture popup: 0 takes one, 1 picks one from the gallery. */
	private static void addPicture(Activity screen, int way, Intent data) {
		screen.findViewById(R.id.tender_message_add_iv).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(way == 0 ? R.id.popup_take_picture : R.id.popup_select_picture).performClick();
		// Robolectric launches no camera or gallery. The started intent is taken and answered with
		// RESULT_OK and the given data, and Ui.idle lets the form handle it before the caller
		// inspects the grid.
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, data);
		Ui.idle();
	}

	private static void confirm(Activity screen) {
		Ui.tap(screen.findViewById(R.id.navi_right_tv));
	}

	@Test
	public void bidsWithARemarkAndPicturesOnce() throws Exception {
		standIn.loginAs("13800000001");
		// External storage is reported as mounted before any picture is added, so the picture flow
		// sees storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File picture = File.createTempFile("case", ".png");
		// Copying a server fixture image into a temp file gives the gallery result a real file
		// URI. Its bytes are compared later with what the server stored.
		Files.copy(Paths.get("stubs/server/files/bid1.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		picture.deleteOnExit();
		Intent gallery = new Intent().setData(Uri.fromFile(picture));

		TenderDetailActivity detail = TenderDetailActivityTest.open(standIn, "110");
		detail.findViewById(R.id.tender_detail_reply_but).performClick();
		// The doctor has not bid on tender 110, so its button starts the form for a result. The
		// same intent builds every form below.
		IntentForResult bid = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(TenderMessageActivity.class.getName(), bid.intent.getComponent().getClassName());

		// Without a remark the server refuses the bid.
		TenderMessageActivity first = Robolectric.buildActivity(TenderMessageActivity.class, bid.intent).setup().get();
		// The price field shows 700, the tender's money carried over from the detail's extras.
		assertEquals("700", ((TextView) first.findViewById(R.id.tender_message_price)).getText().toString());
		confirm(first);
		Ui.waitFor(() -> "数据不完整发送失败".equals(ShadowToast.getTextOfLatestToast()));

		// A photo and a gallery picture; a long press asks, then removes one.
		addPicture(first, 0, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		addPicture(first, 1, gallery);
		GridView grid = (GridView) first.findViewById(R.id.tender_message_add_pic);
		assertEquals(2, grid.getAdapter().getCount());
		// The listener is called directly for grid position 0, with no row view passed.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否确定删除图片？", ((TextView) ask.findViewById(R.id.tag_dialog_tv)).getText().toString());
		assertEquals("取消", ((TextView) ask.findViewById(R.id.tag_cancel)).getText().toString());
		// Cancel must leave both pictures in place and keep the form open. Confirm, below, removes
		// exactly one picture and also leaves the form open.
		Ui.tap(ask.findViewById(R.id.tag_cancel));
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(first.isFinishing());
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ask = ShadowDialog.getLatestDialog();
		assertEquals("确定", ((TextView) ask.findViewById(R.id.tag_sure)).getText().toString());
		Ui.tap(ask.findViewById(R.id.tag_sure));
		assertEquals(1, grid.getAdapter().getCount());
		assertFalse(first.isFinishing());

		// A fresh form starts with no pictures. This one sends one gallery picture together with a
		// remark.
		TenderMessageActivity second = Robolectric.buildActivity(TenderMessageActivity.class, bid.intent).setup().get();
		((EditText) second.findViewById(R.id.tender_message_add_content)).setText("可以提供保守治疗方案。");
		addPicture(second, 1, gallery);
		confirm(second);
		Ui.waitFor(second::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
		// Robolectric does not deliver the result on its own. Passing it to the detail makes the
		// detail reload, showing the bid and a count of one.
		shadowOf(detail).receiveResult(bid.intent, Activity.RESULT_OK, shadowOf(second).getResultIntent());
		Ui.waitFor(() -> "已投标".equals(TenderDetailActivityTest.text(detail, R.id.tender_detail_reply)));
		assertEquals("应用列表（1）", TenderDetailActivityTest.text(detail, R.id.tender_person_count));

		// The stand-in keeps the picture and serves it back by its URL.
		JSONObject saved = standIn.server.find("bids", "tender_id", "110");
		assertEquals("可以提供保守治疗方案。", saved.getString("remark"));
		assertEquals("700", saved.getString("price"));
		// The stored picture entry holds a URL served by the StandIn server. Fetching that URL
		// must return the same bytes as the uploaded file.
		try (InputStream in = new URL(saved.getJSONArray("bid_pic").getJSONObject(0).getString("pic_path")).openStream()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}

		// A second bid on the same tender is refused.
		TenderMessageActivity again = Robolectric.buildActivity(TenderMessageActivity.class, bid.intent).setup().get();
		((EditText) again.findViewById(R.id.tender_message_add_content)).setText("再投一次");
		confirm(again);
		Ui.waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused attempt, exactly one bid row for tender 110 may exist.
		assertEquals(1, standIn.server.table("bids").stream().filter(b -> "110".equals(b.getString("tender_id"))).count());
	}
}
