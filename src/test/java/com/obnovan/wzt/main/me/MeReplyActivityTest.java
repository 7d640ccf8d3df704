/*
 * Tests the doctor's answers list: it shows consultations the logged-in doctor answered, newest
 * answer first with a solved or pending status, and a row opens the consultation's detail and from
 * there the reply thread with its asker. The second test gives the doctor twelve answers so the
 * list spans two pages, and checks that pulling down asks for page 1 again rather than adding a
 * page.
 */
package com.obnovan.wzt.main.me;

import static com.obnovan.wzt.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.example.ConsulationDetailActivity;
import com.obnovan.wzt.main.example.ConsulationQuestionActivity;
import com.obnovan.wzt.main.example.ConsulationQuestionActivityTest;
import com.obnovan.wzt.main.example.tabhost.ConsulationActivityTest;
import com.obnovan.wzt.main.example.model.ConsultationMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeReplyActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void myAnswersListTheConsultationsIAnsweredAndARowOpensOne() {
        standIn.loginAs("13800000002");
        MeActivity me = Ui.meTab();
        Ui.tap(me.findViewById(R.id.me_reply_rl));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MeReplyActivity replies = Robolectric.buildActivity(MeReplyActivity.class, open).setup().get();
        ListView list = (ListView) replies.findViewById(R.id.me_reply_listview);
        // getChildCount counts laid-out child views with the header among them, so child 0 is not
        // a consultation and child 1 is the newest one.
        Ui.waitFor(() -> list.getChildCount() == 5);

        // the latest answered first; 2 has an adopted answer
        assertEquals("孩子三岁，反复咳嗽两周了，夜里咳得厉害，要不要吃抗生素？", text(list.getChildAt(1), R.id.me_reply_item_content));
        assertEquals("待解决", text(list.getChildAt(1), R.id.me_reply_item_statue));
        assertEquals("膝盖受伤后一直肿，走路就疼，是不是韧带拉伤了？", text(list.getChildAt(2), R.id.me_reply_item_content));
        assertEquals("已解决", text(list.getChildAt(2), R.id.me_reply_item_statue));

        // Position 2 matches the child index because the list's positions also count the header.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = shadowOf(replies).getNextStartedActivity();
        assertEquals(ConsulationDetailActivity.class.getName(), detail.getComponent().getClassName());
        ConsulationDetailActivity screen = Robolectric.buildActivity(ConsulationDetailActivity.class, detail).setup().get();
        TextView content = (TextView) screen.findViewById(R.id.consul_detail_content);
        // The detail loads its content asynchronously, so it is read only once non-empty.
        Ui.waitFor(() -> content.getText().length() > 0);
        assertEquals("膝盖受伤后一直肿，走路就疼，是不是韧带拉伤了？", content.getText().toString());
        assertEquals("老赵的提问", ((TextView) screen.findViewById(R.id.navi_title)).getText().toString());

        // answering from here goes to the consultation's asker
        Ui.tap(screen.findViewById(R.id.consult_detail_reply_but));
        ConsulationQuestionActivity question = Robolectric.buildActivity(ConsulationQuestionActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // the thread with the asker: the doctor's one earlier message, between the list's header and footer
        ListView thread = (ListView) question.findViewById(R.id.consult_question_listview);
        // The adapter is set only after the thread loads; its three items are the header, the one
        // earlier message and the footer, so the sent message is expected at position 2.
        Ui.waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getCount() == 3);
        ((EditText) question.findViewById(R.id.consult_question_content)).setText("先冰敷，少走动。");
        Ui.tap(question.findViewById(R.id.consult_question_send));
        Ui.waitFor(() -> thread.getAdapter().getCount() == 4);
        assertEquals("先冰敷，少走动。", ((ConsultationMessage) thread.getItemAtPosition(2)).getMessage());
        JSONObject saved = standIn.server.find("consult_messages", "message", "先冰敷，少走动。");
        // The saved message is addressed to the consultation's asker, uid 1004 in the seed data.
        assertEquals("1004", saved.getString("patient_id"));
    }

    @Test
    public void pullingDownReloadsTheFirstPage() {
        standIn.loginAs("13800000002");
        // 李华 answers the other nine consultations too: twelve answered, two pages
        for (int i = 4; i <= 12; i++) {
            // Each consultation's asker is read from its server row so the seeded answer goes to
            // the right patient.
            String patient = standIn.server.find("consultations", "id", "" + i).getString("uid");
            ConsulationQuestionActivityTest.message(standIn, "" + i, "1002", patient, "1002", "答" + i, "0", 1462600000 + i);
        }
        MeReplyActivity replies = Robolectric.buildActivity(MeReplyActivity.class).setup().get();
        ListView list = (ListView) replies.findViewById(R.id.me_reply_listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page shows ten of the twelve answered consultations.
        Ui.waitFor(() -> rows.getCount() == 10);

        ConsulationActivityTest.pullDown(list);
        // Two requests are the first load and the pull-down reload; the loading dialog must also
        // have closed before the rows are counted.
        Ui.waitFor(() -> standIn.server.requests().size() == 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", standIn.server.lastRequest("/DoctorConsultation/doctorReplayList").param("currentPage"));
        assertEquals(10, rows.getCount());
    }
}
