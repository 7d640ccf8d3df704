/*
 * Checks that the region and birth date saved on the basic info screen are loaded again by a new
 * instance of that screen. The screen is opened from the introduction row and waits for the region
 * before reading the other fields. The birth date is set through a DatePickerDialog, whose months
 * count from zero.
 */
package com.obnovan.wzt.main.me.introduce;

import static com.obnovan.wzt.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.custom.view.HeadNavigation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theRegionAndBirthDateSavedComeBackOnReload() {
        standIn.loginAs("13800000001");
        IntroductActivity introduct = Robolectric.setupActivity(IntroductActivity.class);
        Ui.tap(introduct.findViewById(R.id.introduce_info_rl));
        Intent open = shadowOf(introduct).getNextStartedActivity();
        BasicInfoActivity basic = Robolectric.buildActivity(BasicInfoActivity.class, open).setup().get();
        Ui.waitFor(() -> "北京".equals(text(basic, R.id.basic_info_region_et)));
        assertEquals("张明", text(basic, R.id.basic_info_real_name_et));
        assertEquals("1978-05-12", text(basic, R.id.basic_info_born_time_tv));
        assertEquals("13800000001", text(basic, R.id.basic_info_mobile_et));
        assertEquals("主任医师", text(basic, R.id.basic_info_title_et));

        Ui.tap(basic.findViewById(R.id.basic_info_born_time_tv));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the field reads "1979-01-02".
        date.updateDate(1979, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("1979-01-02", text(basic, R.id.basic_info_born_time_tv));
        ((EditText) basic.findViewById(R.id.basic_info_region_et)).setText("天津");
        // Saving is the head navigation's right text; the "保存成功" toast marks that the server has
        // the new values.
        Ui.tap(((HeadNavigation) basic.findViewById(R.id.basic_head_navigation)).getRightText());
        Ui.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // A new activity built from the same intent loads from the server, so the region and date
        // come back while the unedited hospital keeps "市第一人民医院".
        BasicInfoActivity again = Robolectric.buildActivity(BasicInfoActivity.class, open).setup().get();
        Ui.waitFor(() -> "天津".equals(text(again, R.id.basic_info_region_et)));
        assertEquals("1979-01-02", text(again, R.id.basic_info_born_time_tv));
        assertEquals("市第一人民医院", text(again, R.id.basic_info_hospital_et));
    }
}
