/*
 * Tests the consultation thread screen, opened either from a detail screen's reply button or
 * directly with the extras a tapped answer sends. Its list is read through the wrapped adapter of
 * a HeaderViewListAdapter, which stays null until the first page arrives, so thread and several
 * waits poll for it. message writes rows into the server's consult_messages table before a screen
 * loads them, and sent counts requests per path to show when the screen did or did not reach the
 * server. controller keeps the last screen built by open so a test can pause and resume it to
 * force a reload.
 */
package com.obnovan.wzt.main.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.example.dialog.MsgPicDialog;
import com.obnovan.wzt.main.example.model.ConsultationMessage;
import com.obnovan.wzt.main.me.MeReplyActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsulationQuestionActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Set only by open; the screen built from the reply button's intent in the first test is not
     * kept here.
     */
    private ActivityController<ConsulationQuestionActivity> controller;

    /** The thread of that doctor and patient in the consultation, opened as a tapped answer opens it. */
    private ConsulationQuestionActivity open(String infoId, String doctorId, String patientId) {
        // Extras keys as a tapped answer sends them; note "patientId" differs in case from the
        // other keys.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ConsulationQuestionActivity.class)
                .putExtra("info_id", infoId).putExtra("doctor_id", doctorId).putExtra("patientId", patientId)
                .putExtra("doctor_name", "李华");
        controller = Robolectric.buildActivity(ConsulationQuestionActivity.class, open).setup();
        return controller.get();
    }

    /** The same, once its first page is shown. */
    private ConsulationQuestionActivity thread(String infoId, String doctorId, String patientId) {
        ConsulationQuestionActivity question = open(infoId, doctorId, patientId);
        Ui.waitFor(() -> rows(question) != null);
        return question;
    }

    private static ListAdapter rows(Activity question) {
        ListView list = (ListView) question.findViewById(R.id.consult_question_listview);
        // The adapter is wrapped because the list has header and footer views; the cast fails if
        // that ever changes, and null means the first page is not shown yet.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static ConsultationMessage last(Activity question) {
        // Index count minus one is the last row; on an empty list that asks getItem for -1.
        return (ConsultationMessage) rows(question).getItem(rows(question).getCount() - 1);
    }

    /** A message in the thread of that consultation, doctor and patient, written by uid at that time. */
    public static void message(StandIn standIn, String infoId, String doctorId, String patientId, String uid,
            String text, String pic, long time) {
        JSONObject m = new JSONObject();
        // nextId keeps seeded ids apart from the ids already in the table.
        m.put("id", standIn.server.nextId("consult_messages"));
        m.put("info_id", infoId);
        m.put("doctor_id", doctorId);
        m.put("patient_id", patientId);
        m.put("uid", uid);
        m.put("message", text);
        m.put("pic", pic);
        m.put("time", String.valueOf(time));
        // Every seeded message is a top-level one with reply_id "0".
        m.put("reply_id", "0");
        standIn.server.table("consult_messages").add(m);
    }

    private int sent(String path) {
        // Counts every request to that path made so far in the test.
        return (int) standIn.server.requests().stream().filter(r -> r.path().equals(path)).count();
    }

    @Test
    public void theDoctorAnswersWithTextAndAnEmptyTextIsRefused() {
        // The reply button on this consultation opens a thread for the logged-in doctor, "1001".
        Intent open = ConsulationDetailActivityTest.openFromTheList(standIn, "咳嗽");
        ActivityController<ConsulationDetailActivity> detail = Robolectric.buildActivity(ConsulationDetailActivity.class, open).setup();
        Ui.waitFor(() -> sent("/DoctorConsultation/getReplay") == 1);
        Ui.tap(detail.get().findViewById(R.id.consult_detail_reply_but));
        Intent answer = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals("1001", answer.getStringExtra("doctor_id"));
        ConsulationQuestionActivity question = Robolectric.buildActivity(ConsulationQuestionActivity.class, answer).setup().get();
        Ui.waitFor(() -> rows(question) != null);
        // A new thread of the doctor's own is empty and shows the input layout.
        assertEquals(0, rows(question).getCount());
        assertEquals(View.VISIBLE, question.findViewById(R.id.lay).getVisibility());

        // An empty message is refused locally, so no replay request is sent.
        Ui.tap(question.findViewById(R.id.consult_question_send));
        assertEquals("请输入咨询信息!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent("/DoctorConsultation/replay"));

        EditText content = (EditText) question.findViewById(R.id.consult_question_content);
        content.setText("先查血常规，多喝温水。");
        Ui.tap(question.findViewById(R.id.consult_question_send));
        Ui.waitFor(() -> rows(question).getCount() == 1);
        assertEquals("先查血常规，多喝温水。", last(question).getMessage());
        assertEquals("1005", standIn.server.lastRequest("/DoctorConsultation/replay").param("reply_uid"));
        // A successful send clears the input field.
        assertEquals("", content.getText().toString());

        // the answer shows in the consultation's answers and count, and in my answers
        detail.pause().resume();
        Ui.waitFor(() -> sent("/DoctorConsultation/getReplay") == 2);
        ListView answers = (ListView) detail.get().findViewById(R.id.consult_detail_listview);
        Ui.waitFor(() -> answers.getChildCount() == 2);
        assertEquals("先查血常规，多喝温水。", ((TextView) answers.getChildAt(1).findViewById(R.id.consul_detail_content)).getText().toString());
        // A second detail screen built from the same intent reads the answer count afresh.
        ConsulationDetailActivity again = Robolectric.buildActivity(ConsulationDetailActivity.class, open).setup().get();
        TextView count = (TextView) again.findViewById(R.id.consul_detail_anwser);
        Ui.waitFor(() -> "2人回答".equals(count.getText().toString()));
        MeReplyActivity mine = Robolectric.buildActivity(MeReplyActivity.class).setup().get();
        ListView replies = (ListView) mine.findViewById(R.id.me_reply_listview);
        // More than two children before row 1 is read, so the list has drawn its rows.
        Ui.waitFor(() -> replies.getChildCount() > 2);
        assertEquals("孩子三岁，反复咳嗽两周了，夜里咳得厉害，要不要吃抗生素？",
                ((TextView) replies.getChildAt(1).findViewById(R.id.me_reply_item_content)).getText().toString());
    }

    @Test
    public void aPictureIsSentKeptByTheServerAndOpensFullSize() throws Exception {
        standIn.loginAs("13800000001");
        // Consultation 2's thread between doctor 1001 and patient 1004 already holds two messages.
        ConsulationQuestionActivity question = thread("2", "1001", "1004");
        assertEquals(2, rows(question).getCount());
        File picture = File.createTempFile("answer", ".png");
        // A copy in a temp file so the picked Uri points at a real file whose bytes are compared
        // with what the server returns.
        Files.copy(Paths.get("stubs/server/files/consult2.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Ui.tap(question.findViewById(R.id.consult_question_add_img));
        // The popup's select-picture item starts the gallery; its result carries the temp file's
        // Uri as data.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_select_picture).performClick();
        Intent gallery = shadowOf(question).getNextStartedActivity();
        shadowOf(question).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Ui.waitFor(() -> rows(question).getCount() == 3);

        // pic_url is a JSON array of objects; the first path is a URL on the test server, and
        // downloading it must return the same bytes.
        String url = new JSONArray(last(question).getPic_url()).getJSONObject(0).getString("path");
        try (InputStream served = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        }
        ListView list = (ListView) question.findViewById(R.id.consult_question_listview);
        Ui.waitFor(() -> list.getLastVisiblePosition() >= 3);
        // getChildAt counts from the first visible row, so row 3 is child 3 minus that; with row 1
        // first visible it is child 2.
        View pic = list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.ivPic_My);
        assertEquals(View.VISIBLE, pic.getVisibility());
        pic.performClick();
        // Tapping the picture shows it in a MsgPicDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MsgPicDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherDoctorsThreadHasNoInputAndLoadingMoreStopsAtTheLastPage() {
        standIn.loginAs("13800000001");
        for (int i = 0; i < 9; i++) {
            // Nine messages alternating authors: even i is the patient 1003, odd i the doctor
            // 1002, each 60 later than the one before.
            message(standIn, "1", "1002", "1003", i % 2 == 0 ? "1003" : "1002", "追问" + i, "0", 1462080000 + i * 60);
        }
        ConsulationQuestionActivity question = thread("1", "1002", "1003");
        // The first page holds 10 rows; the load below brings the total to 12, ending with the
        // last seeded message.
        assertEquals(10, rows(question).getCount());
        // In another doctor's thread the input layout is gone and its container collapsed to
        // height 0.
        assertEquals(View.GONE, question.findViewById(R.id.lay).getVisibility());
        assertEquals(0, question.findViewById(R.id.consult_question_ly).getLayoutParams().height);

        View more = question.findViewById(R.id.xlistview_footer_content);
        more.performClick();
        Ui.waitFor(() -> rows(question).getCount() == 12);
        assertEquals("追问8", last(question).getMessage());
        more.performClick();
        // Past the last page the click is refused locally: askByMe has still been sent only twice.
        assertEquals("当前已是最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals(2, sent("/DoctorConsultation/askByMe"));

        // coming back reloads the thread from its first page
        controller.pause().resume();
        Ui.waitFor(() -> rows(question).getCount() == 10);
        // The reload asks for page "1" again.
        assertEquals("1", standIn.server.lastRequest("/DoctorConsultation/askByMe").param("currentPage"));
        assertEquals("胸闷气短建议先做心电图和心脏彩超，排除心脏方面的问题。", ((ConsultationMessage) rows(question).getItem(0)).getMessage());
    }

    @Test
    public void loadingMoreBeforeTheFirstPageOrAReplyThatIsNotJsonKeepsTheThreadOpen() {
        standIn.loginAs("13800000001");
        ConsulationQuestionActivity question;
        synchronized (standIn.server) {
            // the first page can't be answered yet
            question = open("2", "1001", "1004");
            question.findViewById(R.id.xlistview_footer_content).performClick();
        }
        // A footer click before the first page has arrived is also answered with the last-page
        // toast.
        assertEquals("当前已是最后一页", ShadowToast.getTextOfLatestToast());
        Ui.waitFor(() -> rows(question) != null && rows(question).getCount() == 2);

        // A non-JSON reply on the next reload is shown as a data-error toast.
        standIn.server.on("/DoctorConsultation/askByMe", r -> "<html>");
        controller.pause().resume();
        Ui.waitFor(() -> "服务器返回数据错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMessageWithAnEmptyPictureListShowsItsTextNotAnotherRowsPicture() {
        standIn.loginAs("13800000001");
        // just before the patient's picture, which the list binds first from its end
        message(standIn, "2", "1001", "1004", "1004", "片子还没拍", "[]", 1462121000);
        ConsulationQuestionActivity question = thread("2", "1001", "1004");
        ListView list = (ListView) question.findViewById(R.id.consult_question_listview);
        Ui.waitFor(() -> list.getLastVisiblePosition() >= 3);
        // Position 2 is the message with the "[]" picture list: its text must show and its patient
        // picture view stay hidden.
        View row = list.getChildAt(2 - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.consul_request_content_patient).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ivPic_patient).getVisibility());
    }
}
