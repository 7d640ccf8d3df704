/*
 * Edits the doctor's profile from the Me tab and checks that the saved fields reach both the
 * server account and the Me screen. The first test changes sex through the choice dialog, picks an
 * avatar from a file, has the camera return no picture, changes the nickname and saves. It then
 * hands the info screen's result back to MeActivity, which shows the new nickname. The second test
 * shows which sex the dialog gives when it is confirmed with no choice made.
 */
package com.obnovan.wzt.main.me.info;

import static com.obnovan.wzt.Ui.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.main.me.MeActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void theSavedNameSexNicknameAndAvatarComeBackOnTheMeScreen() throws Exception {
        standIn.loginAs("13800000001");
        MeActivity me = Ui.meTab();
        // The Me screen shows the nickname in setting_hospital_address, so this wait also means
        // the profile has loaded.
        Ui.waitFor(() -> "张医生".equals(text(me, R.id.setting_hospital_address)));
        Ui.tap(me.findViewById(R.id.me_head_rl));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        Ui.waitFor(() -> "张明".equals(text(info, R.id.user_info_name_et)));
        assertEquals("男", text(info, R.id.user_info_sex_tv));
        assertEquals("张医生", text(info, R.id.user_info_nickname_et));

        Ui.tap(info.findViewById(R.id.user_info_sex_tv));
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sex dialog is "女"; the choice is applied only on the positive button.
        shadowOf(sex).clickOnItem(1);
        sex.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals("女", text(info, R.id.user_info_sex_tv));

        Ui.tap(info.findViewById(R.id.me_head_rl));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_select_picture).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = File.createTempFile("avatar", ".png");
        picture.deleteOnExit();
        // A copy of a served image is used so that its bytes can be compared later with what the
        // server stores as the avatar.
        Files.copy(Paths.get("stubs/server/files/doctor2.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Ui.idle();
        // The picked file is decoded and shown, so the head image becomes a BitmapDrawable.
        assertTrue(((ImageView) info.findViewById(R.id.me_head_iv)).getDrawable() instanceof BitmapDrawable);
        // a camera that gives no picture keeps the one picked
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Ui.tap(info.findViewById(R.id.me_head_rl));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_take_picture).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Ui.idle();

        ((EditText) info.findViewById(R.id.user_info_nickname_et)).setText("明医生");
        Ui.tap(((HeadNavigation) info.findViewById(R.id.user_info_head_navigation)).getRightText());
        Ui.waitFor(info::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // real_name stays "张明" because only sex, nickname and avatar changed.
        JSONObject account = standIn.server.find("accounts", "uid", "1001");
        assertEquals("女", account.getString("sex"));
        assertEquals("张明", account.getString("real_name"));
        try (InputStream served = new URL(account.getString("thumb_avatar")).openStream()) {
            // The thumb_avatar URL must serve exactly the picked file's bytes, so the camera's
            // empty result did not replace it.
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        }

        // The info screen's result code and intent are fed back to MeActivity through the same
        // intent it started, which makes it show "明医生".
        shadowOf(me).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        Ui.waitFor(() -> "明医生".equals(text(me, R.id.setting_hospital_address)));
    }

    @Test
    public void confirmingTheSexDialogAtOnceTakesTheItemShownSelected() {
        // The account is set to "女" before login, so the screen loads that value.
        standIn.server.find("accounts", "uid", "1001").put("sex", "女");
        standIn.loginAs("13800000001");
        UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        Ui.waitFor(() -> "女".equals(text(info, R.id.user_info_sex_tv)));
        Ui.tap(info.findViewById(R.id.user_info_sex_tv));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // Confirming at once gives "男", the item the dialog shows selected, not the stored "女".
        assertEquals("男", text(info, R.id.user_info_sex_tv));
    }
}
