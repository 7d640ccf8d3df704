/*
 * Opens the last evaluation in the report list and checks that its detail screen shows both
 * ratings, the tender and the bid's pictures, then opens the picture gallery. It uses
 * MeReportActivityTest's open, rows, text and star helpers, so the report data comes from that
 * test's setup. The detail screen is built from the intent the row's tap started, and the test
 * waits for the two pictures before it reads any text.
 */
package com.obnovan.wzt.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.example.MyPic_Activity;
import com.obnovan.wzt.main.me.model.MeReportInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void anEvaluationsDetailsShowBothRatingsWithTheirOwnStarsTheTenderAndTheBidsPictures() {
        MeReportActivity report = MeReportActivityTest.open(standIn);
        Ui.waitFor(() -> report.findViewById(R.id.me_report_list).getVisibility() == View.VISIBLE);
        // The last row holds the evaluation with ordercode 901, and tapping its R.id.aa view
        // passes that code as the "order" extra.
        int row = MeReportActivityTest.rows(report).getCount() - 1;
        assertEquals("901", ((MeReportInfo) MeReportActivityTest.rows(report).getItem(row)).getOrdercode());
        MeReportActivityTest.rows(report).getView(row, null, null).findViewById(R.id.aa).performClick();
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals("901", next.getStringExtra("order"));
        MyCommentActivity details = Robolectric.buildActivity(MyCommentActivity.class, next).setup().get();
        View screen = details.findViewById(R.id.scrollView1);
        LinearLayout pictures = (LinearLayout) details.findViewById(R.id.layout_pic);
        // Both bid pictures must be added to layout_pic before the other fields are read.
        Ui.waitFor(() -> pictures.getChildCount() == 2);

        // 小王 gave the doctor five stars, the doctor gave 小王 three
        assertEquals("小王 评价我", MeReportActivityTest.text(screen, R.id.tvDoctorName));
        assertEquals("张医生很耐心，讲解清楚，推荐！", MeReportActivityTest.text(screen, R.id.tvDoctorEvaluateContent));
        // The doctor's five-star rating fills the fifth star.
        assertEquals(R.drawable.star_full, MeReportActivityTest.star(screen, R.id.iv_doctor_5));
        assertEquals("我评价 小王", MeReportActivityTest.text(screen, R.id.tvDoctorName_Me));
        assertEquals("患者按时复诊，沟通顺畅。", MeReportActivityTest.text(screen, R.id.tvMyEvaluateContent));
        // The doctor rated the patient three, so star 3 is full and star 4 is empty.
        assertEquals(R.drawable.star_full, MeReportActivityTest.star(screen, R.id.iv_my_3));
        assertEquals(R.drawable.star_empty, MeReportActivityTest.star(screen, R.id.iv_my_4));
        assertEquals("高血压复查咨询", MeReportActivityTest.text(screen, R.id.tvTenderTitle));
        assertEquals("标签：心血管内科", MeReportActivityTest.text(screen, R.id.tvLabel));
        assertEquals("张医生", MeReportActivityTest.text(screen, R.id.tvDoctorName_1));
        assertEquals("建议先做24小时动态血压监测，再调整用药方案。", MeReportActivityTest.text(screen, R.id.tvContent));
        // /tender/bidContent is the last request made, with bid 1001, so the bid's content and
        // pictures load after the evaluation itself.
        assertEquals("/tender/bidContent", standIn.server.requests().get(standIn.server.requests().size() - 1).path());
        assertEquals("1001", standIn.server.lastRequest("/tender/bidContent").param("bid"));

        // the second picture opens the gallery at it; a tap closes the gallery
        pictures.getChildAt(1).findViewById(R.id.img_iv).performClick();
        Intent gallery = shadowOf(details).getNextStartedActivity();
        MyPic_Activity pic = Robolectric.buildActivity(MyPic_Activity.class, gallery).setup().get();
        Gallery shown = (Gallery) pic.findViewById(R.id.myGallery);
        assertEquals(2, shown.getAdapter().getCount());
        // The gallery holds both pictures and starts at index 1, the picture that was tapped.
        assertEquals(1, shown.getSelectedItemPosition());
        assertTrue(((String) shown.getAdapter().getItem(1)).trim().endsWith("/files/eval_bid2.png"));
        // Tapping the shown picture finishes the gallery activity.
        shown.performItemClick(shown.getSelectedView(), 1, 1);
        assertTrue(pic.isFinishing());
    }
}
