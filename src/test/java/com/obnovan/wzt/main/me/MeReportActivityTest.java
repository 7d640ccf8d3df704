/*
 * Tests the ratings screen opened from the Me tab: a list filtered by two popups, one for the type
 * (given or received) and one for the star grade. Each choice sends a new /tender/listAppraise
 * request with type, grade and currentPage. Rows are read through the wrapped adapter, or through
 * the ListView's on-screen children where the displayed row matters, and star images are told
 * apart by the drawable resource they were created from.
 */
package com.obnovan.wzt.main.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Request;

@RunWith(RobolectricTestRunner.class)
public class MeReportActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** The doctor logs in and opens 我的评价 from the Me tab. */
    static MeReportActivity open(StandIn standIn) {
        standIn.loginAs("13800000001");
        MeActivity me = Ui.meTab();
        Ui.tap(me.findViewById(R.id.me_assess_rl));
        return Robolectric.buildActivity(MeReportActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The list's rows (the adapter inside XListView's header and footer). */
    static BaseAdapter rows(MeReportActivity report) {
        ListView list = (ListView) report.findViewById(R.id.me_report_list);
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int star(View row, int id) {
        // The shadow records which resource the drawable was created from, which tells a full star
        // from an empty one.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The first row the list shows. */
    static View shownRow(MeReportActivity report) {
        // Returns the first child whose id is R.id.aa, skipping the list's header, so it sees the
        // row actually on screen rather than one the adapter would build.
        ListView list = (ListView) report.findViewById(R.id.me_report_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getId() == R.id.aa) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shown");
    }

    /** Opens the popup under that filter and picks that row in it. */
    private static void choose(MeReportActivity report, int filter, int choice) {
        Ui.tap(report.findViewById(filter));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
        // The short idle lets the popup's click reach the activity and start the new request
        // before callers wait on the result.
        Ui.idleFor(200);
    }

    @Test
    public void pullingToRefreshReloadsTheFirstPageInsteadOfAddingTheSecond() {
        List<JSONObject> ratings = standIn.server.table("appraisals");
        for (int i = 0; i < 8; i++) {
            // Eight clones of the first rating push the list past one page; the first load shows
            // ten rows.
            ratings.add((JSONObject) ratings.get(0).clone());
        }
        MeReportActivity report = open(standIn);
        Ui.waitFor(() -> rows(report).getCount() == 10);
        // The request count before the refresh lets the wait below see the refresh's request, and
        // the empty pool check makes sure its response was handled before rows are counted.
        int asked = standIn.server.requests().size();
        report.onRefresh();
        Ui.idleFor(1000);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Ui.waitFor(() -> standIn.server.requests().size() > asked && tasks.getActiveCount() == 0);
        assertEquals(10, rows(report).getCount());
        assertEquals("1", standIn.server.lastRequest("/tender/listAppraise").param("currentPage"));
    }

    @Test
    public void theRatingsFollowTheTypeAndGradeChosenInThePopups() {
        MeReportActivity report = open(standIn);
        Ui.waitFor(() -> report.findViewById(R.id.me_report_list).getVisibility() == View.VISIBLE);
        // every rating the doctor gave or received, newest first
        assertEquals(4, rows(report).getCount());
        View newest = rows(report).getView(0, null, null);
        assertEquals("等待回复的时间有点长。", text(newest, R.id.me_report_list_content));
        assertEquals("138******02", text(newest, R.id.me_report_list_phone));
        // A full second star and an empty third star make this a two-star rating.
        assertEquals(R.drawable.star_full, star(newest, R.id.iv_my_2));
        assertEquals(R.drawable.star_empty, star(newest, R.id.iv_my_3));

        choose(report, R.id.me_report_pop, R.id.report_receive_ly);
        Ui.waitFor(() -> rows(report).getCount() == 3);
        assertEquals("我收到的评价", ((TextView) report.findViewById(R.id.me_repory_type_tv)).getText().toString());
        // Received ratings are requested as type 2, given ones as type 1.
        assertEquals("2", standIn.server.lastRequest("/tender/listAppraise").param("type"));

        choose(report, R.id.me_report_all_pop, R.id.report_rating_four_ly);
        // The grade choice keeps the type chosen before, and a new filter starts again from page
        // 1.
        Ui.waitFor(() -> rows(report).getCount() == 1);
        Request asked = standIn.server.lastRequest("/tender/listAppraise");
        assertEquals("2", asked.param("type"));
        assertEquals("4", asked.param("grade"));
        assertEquals("1", asked.param("currentPage"));
        assertEquals("四星", ((TextView) report.findViewById(R.id.me_repory_grade_tv)).getText().toString());
        assertEquals("回复很及时，术前安排周到。", text(rows(report).getView(0, null, null), R.id.me_report_list_content));

        choose(report, R.id.me_report_pop, R.id.report_send_ly);
        // The doctor gave no four-star rating, so with type 1 and grade 4 the list view is hidden
        // rather than shown empty.
        Ui.waitFor(() -> report.findViewById(R.id.me_report_list).getVisibility() == View.GONE);
        assertEquals("1", standIn.server.lastRequest("/tender/listAppraise").param("type"));

        // the one rating the doctor gave (three stars) shows in the row that showed four stars before
        choose(report, R.id.me_report_all_pop, R.id.report_rating_all_ly);
        Ui.waitFor(() -> report.findViewById(R.id.me_report_list).getVisibility() == View.VISIBLE);
        // Choosing all grades sends an empty grade.
        assertEquals("", standIn.server.lastRequest("/tender/listAppraise").param("grade"));
        // Reading the on-screen child, not a freshly built view, checks that the recycled row was
        // rebound to the new data.
        View shown = shownRow(report);
        assertEquals("患者按时复诊，沟通顺畅。", text(shown, R.id.me_report_list_content));
        // The rating the doctor gave shows the doctor's own number unmasked, unlike the received
        // ones.
        assertEquals("13800000001", text(shown, R.id.me_report_list_phone));
        assertEquals(R.drawable.star_full, star(shown, R.id.iv_my_3));
        assertEquals(R.drawable.star_empty, star(shown, R.id.iv_my_4));
    }
}
