/*
 * From a logged-in main screen, walks into the example tab's consultation list, searches it and
 * opens the first searched row, then checks the detail screen's header, answers, adopted-answer
 * medal and unread hints. openFromTheList is static so ConsulationQuestionActivityTest reuses the
 * same path. After one answer's thread is opened and the detail screen is paused and resumed, the
 * reloaded answers show only that thread as read.
 */
package com.obnovan.wzt.main.example;

import static com.obnovan.wzt.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.example.model.ConsulationInfo;
import com.obnovan.wzt.main.example.tabhost.ConsulationActivity;
import com.obnovan.wzt.main.tabhost.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConsulationDetailActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Logged in as the first doctor: the 咨询 tab, searched for the text, its first row tapped. */
    static Intent openFromTheList(StandIn standIn, String search) {
        // Logs in as the first doctor without the login screen, so the main screen opens directly.
        standIn.loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three screens nest through local activity managers: MainActivity hosts ExampleActivity,
        // whose e_tab_tv2 tab hosts ConsulationActivity.
        ExampleActivity example = (ExampleActivity) main.getLocalActivityManager().getCurrentActivity();
        Ui.tap(example.findViewById(R.id.e_tab_tv2));
        ConsulationActivity tab = (ConsulationActivity) example.getLocalActivityManager().getCurrentActivity();
        ListView list = (ListView) tab.findViewById(R.id.consult_listview);
        // the first page is shown before the search, as a user sees it
        Ui.waitFor(() -> list.getVisibility() == View.VISIBLE);
        ((EditText) tab.findViewById(R.id.consult_search_context)).setText(search);
        Ui.tap(tab.findViewById(R.id.consult_search_ly));
        // the searched rows have replaced the first page's
        Ui.waitFor(() -> list.getChildCount() > 1 && list.getItemAtPosition(1) != null
                && ((ConsulationInfo) list.getItemAtPosition(1)).getContent().contains(search));
        // Position 1 is the row the wait above checked for the search text; it is clicked with
        // that child view.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The row starts the detail screen through the application, so its intent is on the
        // application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aRowShowsTheConsultationAndItsAnswersAndAReadAnswerLosesItsHint() {
        Intent open = openFromTheList(standIn, "膝盖");
        assertEquals(ConsulationDetailActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ConsulationDetailActivity> controller = Robolectric.buildActivity(ConsulationDetailActivity.class, open).setup();
        ConsulationDetailActivity detail = controller.get();
        View screen = detail.getWindow().getDecorView();
        ListView answers = (ListView) detail.findViewById(R.id.consult_detail_listview);
        // Two answer rows appear once the answer list has been loaded.
        Ui.waitFor(() -> answers.getChildCount() == 2);
        assertEquals("老赵的提问", text(screen, R.id.navi_title));
        assertEquals("膝盖受伤后一直肿，走路就疼，是不是韧带拉伤了？", text(screen, R.id.consul_detail_content));
        assertEquals("科室：骨科", text(screen, R.id.consul_detail_tag));
        assertEquals("2人回答", text(screen, R.id.consul_detail_anwser));
        // The grid shows one attached picture.
        assertEquals(1, ((GridView) detail.findViewById(R.id.consul_detail_publish_grid)).getAdapter().getCount());

        // each doctor's latest answer; the adopted answerer (1002) wears the medal; none read yet
        View mine = answers.getChildAt(0), other = answers.getChildAt(1);
        assertEquals("张明", text(mine, R.id.consul_detail_username));
        assertEquals("李华", text(other, R.id.consul_detail_username));
        assertEquals("可能是半月板或韧带损伤，需要做膝关节核磁共振。", text(other, R.id.consul_detail_content));
        assertEquals(View.GONE, mine.findViewById(R.id.consul_detail_accept_medal).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.consul_detail_accept_medal).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.ivMsgHint).getVisibility());

        // Opening the other doctor's answer starts that doctor's thread, passing "1002" as
        // doctor_id.
        answers.performItemClick(other, 1, 1);
        Intent thread = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConsulationQuestionActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("1002", thread.getStringExtra("doctor_id"));
        ConsulationQuestionActivity question = Robolectric.buildActivity(ConsulationQuestionActivity.class, thread).setup().get();
        ListView messages = (ListView) question.findViewById(R.id.consult_question_listview);
        // More than two messages shown means the thread has loaded before it is closed.
        Ui.waitFor(() -> messages.getChildCount() > 2);
        question.finish();

        // Pausing and resuming reloads the answers; the wait counts exactly two getReplay
        // requests, the first load and this one.
        controller.pause().resume();
        Ui.waitFor(() -> standIn.server.requests().stream().filter(r -> r.path().equals("/DoctorConsultation/getReplay")).count() == 2);
        // the reloaded rows are shown once the reply is back, however long it takes
        Ui.waitFor(() -> answers.getChildAt(1).findViewById(R.id.ivMsgHint).getVisibility() == View.GONE);
        // The first row keeps its hint, so only the opened thread lost it.
        assertEquals(View.VISIBLE, answers.getChildAt(0).findViewById(R.id.ivMsgHint).getVisibility());
    }
}
