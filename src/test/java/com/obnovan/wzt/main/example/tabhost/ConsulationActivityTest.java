/*
 * Tests the consultation tab inside MainActivity's nested tab hosts against the StandIn server.
 * openTab logs in, taps the second tab of ExampleActivity and waits for the first page of ten
 * rows, keeping example, tab and list in fields for the tests. rows reaches through the header
 * wrapper to the ConsulationAdapter's data. The server's request log shows which page, title and
 * type were sent. pullDown is public and static so other tests can trigger a refresh by touch
 * alone.
 */
package com.obnovan.wzt.main.example.tabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.adapter.ConsulationAdapter;
import com.obnovan.wzt.main.example.ExampleActivity;
import com.obnovan.wzt.main.example.MajorTypeActivity;
import com.obnovan.wzt.main.example.model.ConsulationInfo;
import com.obnovan.wzt.main.tabhost.MainActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsulationActivityTest {
    @Rule
    public StandIn standIn = new StandIn();
    private ExampleActivity example;
    private ConsulationActivity tab;
    private ListView list;

    /** Logged in, the 咨询 tab of the first screen, its first page shown. */
    private void openTab() {
        standIn.loginAs("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity hosts ExampleActivity as a local activity, and ExampleActivity in turn
        // hosts the tab. Both are reached through getLocalActivityManager.
        example = (ExampleActivity) main.getLocalActivityManager().getCurrentActivity();
        Ui.tap(example.findViewById(R.id.e_tab_tv2));
        tab = (ConsulationActivity) example.getLocalActivityManager().getCurrentActivity();
        list = (ListView) tab.findViewById(R.id.consult_listview);
        Ui.waitFor(() -> rows().size() == 10);
    }

    private List<ConsulationInfo> rows() {
        // The list wraps its adapter with header and footer views. The wrapper is opened to read
        // model rows rather than counting views.
        return ((ConsulationAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getList();
    }

    private void search(String text) {
        ((EditText) tab.findViewById(R.id.consult_search_context)).setText(text);
        Ui.tap(tab.findViewById(R.id.consult_search_ly));
    }

    private void loadMore() {
        list.findViewById(R.id.xlistview_footer_content).performClick();
        // The footer click starts a delayed load, so the looper is advanced one second before
        // results are checked.
        Ui.idleFor(1000);
    }

    /** A finger pulling the list down from its top, then lifted; the refresh waits a second. */
    public static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events are sent 10 ms apart at x 100. A down at y 50 is followed by nine
            // moves of 40 px each and an up at y 450, so the finger travels 400 px down.
            MotionEvent ev = MotionEvent.obtain(t, t + i * 10, action, 100, 50 + i * 40, 0);
            view.dispatchTouchEvent(ev);
            // Events from obtain come from a pool, so each one is recycled after dispatch.
            ev.recycle();
        }
        Ui.idleFor(1000);
    }

    @Test
    public void theTabPagesOnSearchesAndRefreshes() {
        openTab();
        assertEquals("手脚冰凉，冬天特别怕冷，中医怎么调理？", rows().get(0).getContent());
        assertEquals("静静", rows().get(0).getNickname());
        loadMore();
        Ui.waitFor(() -> rows().size() == 12);
        // The second page adds two rows, making 12 in all, and was requested with currentPage 2.
        assertEquals("2", standIn.server.lastRequest("/DoctorConsultation/getDoctorList").param("currentPage"));
        assertEquals("2", rows().get(10).getCount());
        int sent = standIn.server.requests().size();
        loadMore();
        assertEquals("数据加载完毕", ShadowToast.getTextOfLatestToast());
        // The request count is taken before a further load. With the last page already reached,
        // the tab shows its end-of-data toast and sends nothing.
        assertEquals(sent, standIn.server.requests().size());

        // a new search starts again at page 1, with loading more open again
        search("咳嗽");
        Ui.waitFor(() -> rows().size() == 1);
        assertEquals("咳嗽", standIn.server.lastRequest("/DoctorConsultation/getDoctorList").param("title"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.xlistview_footer_content).getVisibility());
        pullDown(list);
        // The search and the pull-down each send one request, so sent + 2 means the refresh ran.
        // The refresh asks for page 1 and keeps the search title.
        Ui.waitFor(() -> standIn.server.requests().size() == sent + 2);
        assertEquals("1", standIn.server.lastRequest("/DoctorConsultation/getDoctorList").param("currentPage"));
        assertEquals("咳嗽", standIn.server.lastRequest("/DoctorConsultation/getDoctorList").param("title"));

        search("骨折");
        // A search with no results shows the tag layout and hides the list.
        Ui.waitFor(() -> tab.findViewById(R.id.consult_tag_layou).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void oneDepartmentPickedInMajorTypeFiltersTheList() {
        openTab();
        Ui.tap(tab.findViewById(R.id.consult_search_pull_ry));
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MajorTypeActivity.class.getName(), pick.getComponent().getClassName());
        MajorTypeActivity majors = Robolectric.buildActivity(MajorTypeActivity.class, pick).setup().get();
        ListView types = (ListView) majors.findViewById(R.id.consulation_type_listview);
        // The department list's adapter counts two entries besides its rows. 10 + 2 is the first
        // page, and 12 + 2 follows once the pull-down has requested page 2.
        Ui.waitFor(() -> types.getAdapter().getCount() == 10 + 2);
        pullDown(types);
        Ui.waitFor(() -> types.getAdapter().getCount() == 12 + 2);
        assertEquals("2", standIn.server.lastRequest("/major/majorList").param("currentPage"));
        // 中医科 (row 12), then 心血管内科: only one department at a time
        types.performItemClick(types.getAdapter().getView(12, null, types), 12, 12);
        // Position 12 is picked first. Picking position 6 as well is refused with a toast, so the
        // first choice stands.
        types.performItemClick(types.getAdapter().getView(6, null, types), 6, 6);
        assertEquals("只能选择一个科室", ShadowToast.getTextOfLatestToast());
        Ui.tap(majors.findViewById(R.id.navi_right_tv));
        assertTrue(majors.isFinishing());
        Intent picked = shadowOf(majors).getResultIntent();
        // The picked result is handed to ExampleActivity. The tab then reloads filtered by type
        // 12, and the pull label shows the department's name.
        shadowOf((Activity) example).receiveResult(pick, Activity.RESULT_OK, picked);
        Ui.waitFor(() -> rows().size() == 1);
        assertEquals("12", standIn.server.lastRequest("/DoctorConsultation/getDoctorList").param("type"));
        assertEquals("中医科", rows().get(0).getMajName());
        assertEquals("中医科", ((TextView) tab.findViewById(R.id.consult_pull_content)).getText().toString());
    }

    @Test
    public void aRowWithoutAnAvatarShowsNoOtherPatientsPicture() {
        // Account 1005's avatar is emptied before the tab loads, so its row has no picture to
        // show.
        standIn.server.find("accounts", "uid", "1005").put("thumb_avatar", "");
        openTab();
        // row 1 is 老赵's, with his picture; its view is used again for row 0, 静静's, who has none
        ImageView head = (ImageView) list.getChildAt(2).findViewById(R.id.consul_item_user_img);
        Drawable.ConstantState placeholder = tab.getDrawable(R.drawable.no_net_head).getConstantState();
        Ui.waitFor(() -> head.getDrawable().getConstantState() != placeholder);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Binding row 0 into that recycled view must reset the image to the placeholder. If it did
        // not, the previous row's picture would stay.
        adapter.getView(0, list.getChildAt(2), list);
        assertEquals(placeholder, head.getDrawable().getConstantState());
    }
}
