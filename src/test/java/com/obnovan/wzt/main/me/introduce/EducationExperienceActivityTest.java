/*
 * Drives the list that IntroductActivity opens from its education and work rows, together with the
 * add and edit screen it starts. The tests cover deleting with and without a selection, managing a
 * list that failed to load, refusing an end date before the start date, and editing a work entry.
 * Each list is opened through openList, which waits for its one stored row. After an entry is
 * added, the list is paused and resumed so it loads again.
 */
package com.obnovan.wzt.main.me.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.custom.view.HeadNavigation;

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
public class EducationExperienceActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Opens the list from that row of the introduction, until its rows are loaded. */
    private ActivityController<EducationExperienceActivity> openList(int row) {
        standIn.loginAs("13800000001");
        IntroductActivity introduct = Robolectric.setupActivity(IntroductActivity.class);
        Ui.tap(introduct.findViewById(row));
        ActivityController<EducationExperienceActivity> list =
                Robolectric.buildActivity(EducationExperienceActivity.class, shadowOf(introduct).getNextStartedActivity()).setup();
        Ui.waitFor(() -> rows(list.get()) == 1);
        return list;
    }

    private static int rows(Activity list) {
        ListView view = (ListView) list.findViewById(R.id.education_list);
        // A list whose adapter isn't set yet counts as 0 rows.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static HeadNavigation head(Activity activity, int id) {
        return (HeadNavigation) activity.findViewById(id);
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        Ui.tap(activity.findViewById(id));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is given from 1, and DatePicker months count from 0, so 9 becomes 8 and the
        // field reads "2003-09-01".
        date.updateDate(year, month - 1, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    @Test
    public void deletingWithNothingSelectedSendsNothingAndSelectAllDeletesEveryEntry() {
        EducationExperienceActivity list = openList(R.id.introduce_education_rl).get();
        assertEquals("北京医科大学", ((TextView) list.findViewById(R.id.education_list_school)).getText().toString());
        Ui.tap(head(list, R.id.education_experience_head_navigation).getRightText());
        // The right text enters manage mode, which shows the bottom bar with its select and delete
        // buttons.
        assertEquals(View.VISIBLE, list.findViewById(R.id.education_bottom_ll).getVisibility());

        Ui.tap(list.findViewById(R.id.education_bottom_delete));
        // With no row selected, delete sends no /doctor/delEducation request at all.
        assertNull(standIn.server.lastRequest("/doctor/delEducation"));

        Ui.tap(list.findViewById(R.id.education_bottom_select));
        // After select all the button's label becomes "取消全选", so a second tap would clear the
        // selection.
        assertEquals("取消全选", ((TextView) list.findViewById(R.id.education_bottom_select)).getText().toString());
        Ui.tap(list.findViewById(R.id.education_bottom_delete));
        Ui.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(standIn.server.table("education").isEmpty());
        assertEquals(0, rows(list));
        // Deleting every entry empties the table and the list, and closes manage mode.
        assertEquals(View.GONE, list.findViewById(R.id.education_bottom_ll).getVisibility());
    }

    @Test
    public void manageAfterAFailedLoadSaysThereIsNothingToManage() {
        standIn.loginAs("13800000001");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        EducationExperienceActivity list = Robolectric.buildActivity(EducationExperienceActivity.class,
                new Intent().putExtra("where", "education")).setup().get();
        Ui.waitFor(() -> "当前无网络".equals(ShadowToast.getTextOfLatestToast()));
        Ui.tap(head(list, R.id.education_experience_head_navigation).getRightText());
        // With no rows, manage only shows "您没有添加数据" and the bottom bar stays hidden.
        assertEquals("您没有添加数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, list.findViewById(R.id.education_bottom_ll).getVisibility());
    }

    @Test
    public void anEndBeforeTheStartIsRefusedThenTheCorrectedEntryIsListed() {
        ActivityController<EducationExperienceActivity> list = openList(R.id.introduce_education_rl);
        Ui.tap(list.get().findViewById(R.id.add_education_experience_rl));
        AddEducationExperienceActivity add = Robolectric.buildActivity(AddEducationExperienceActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        // Opened from the education list, the add screen labels its first field "就读学校".
        assertEquals("就读学校", ((TextView) add.findViewById(R.id.add_education_tv01)).getText().toString());
        ((EditText) add.findViewById(R.id.education_school_et)).setText("协和医学院");
        ((EditText) add.findViewById(R.id.education_specialty_et)).setText("心内科");
        ((EditText) add.findViewById(R.id.education_education_et)).setText("博士");
        pickDate(add, R.id.education_time_tv, 2003, 9, 1);
        pickDate(add, R.id.add_education_time_finsh_tv, 2003, 7, 1);
        Ui.tap(head(add, R.id.add_education_exper_head_navigation).getRightText());
        // An end date of 2003-07-01 before a start of 2003-09-01 is refused with a toast, and the
        // screen stays open.
        Ui.waitFor(() -> "就读结束时间必须大于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        pickDate(add, R.id.add_education_time_finsh_tv, 2006, 7, 1);
        Ui.tap(head(add, R.id.add_education_exper_head_navigation).getRightText());
        // With the end moved to 2006-07-01 the entry is saved and the screen finishes.
        Ui.waitFor(add::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The list reloads only on resume, so pause and resume make it fetch the new entry.
        list.pause().resume();
        Ui.waitFor(() -> rows(list.get()) == 2);
        ListView rows = (ListView) list.get().findViewById(R.id.education_list);
        View added = rows.getAdapter().getView(1, null, rows);
        assertEquals("协和医学院", ((TextView) added.findViewById(R.id.education_list_school)).getText().toString());
        // The added entry is the second row, after the one already stored, and shows its start
        // date.
        assertEquals("2003-09-01", ((TextView) added.findViewById(R.id.education_list_time)).getText().toString());
    }

    @Test
    public void aWorkEntryOpenedFromTheListIsEdited() {
        EducationExperienceActivity list = openList(R.id.introduce_work_rl).get();
        list.findViewById(R.id.education_list_rl).performClick();
        AddEducationExperienceActivity edit = Robolectric.buildActivity(AddEducationExperienceActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Opened from the work list, the same screen labels its second field "工作岗位" and fills the
        // fields from the stored entry.
        assertEquals("工作岗位", ((TextView) edit.findViewById(R.id.add_education_tv02)).getText().toString());
        assertEquals("市第一人民医院", ((EditText) edit.findViewById(R.id.education_school_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.education_specialty_et)).setText("副院长");
        Ui.tap(head(edit, R.id.add_education_exper_head_navigation).getRightText());
        Ui.waitFor(edit::isFinishing);
        assertEquals("副院长", standIn.server.find("work", "id", "1").getString("work_post"));
        // The edit keeps the entry's stored start date of 2003-08-01 while changing only the post.
        assertEquals("2003-08-01", standIn.server.find("work", "id", "1").getString("start_time"));
    }
}
