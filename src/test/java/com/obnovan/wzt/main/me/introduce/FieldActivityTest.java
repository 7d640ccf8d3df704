/*
 * Drives FieldActivity, which IntroductActivity opens for both its expertise row and its
 * certificate row, each with its own title and type. The test edits the expertise text, adds one
 * picture and reloads the screen to see both again, then opens the certificate screen. Pictures
 * are added through the grid's first cell and a popup with camera and picture options. The grid's
 * cell count is the measure of how many pictures it holds.
 */
package com.obnovan.wzt.main.me.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.custom.view.HeadNavigation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FieldActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    private static String content(Activity field) {
        return ((EditText) field.findViewById(R.id.field_add_content)).getText().toString();
    }

    private static int cells(Activity field) {
        GridView grid = (GridView) field.findViewById(R.id.field_add_pic);
        // A grid whose adapter isn't set yet counts as 0 cells.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private static String title(Activity field) {
        return ((TextView) field.findViewById(R.id.navi_title)).getText().toString();
    }

    @Test
    public void theExpertiseTextAndAPictureSavedComeBackOnReload() throws Exception {
        standIn.loginAs("13800000001");
        IntroductActivity introduct = Robolectric.setupActivity(IntroductActivity.class);
        Ui.tap(introduct.findViewById(R.id.introduce_field_rl));
        Intent open = shadowOf(introduct).getNextStartedActivity();
        FieldActivity field = Robolectric.buildActivity(FieldActivity.class, open).setup().get();
        // The expertise record loads as one cell and the stored text.
        Ui.waitFor(() -> cells(field) == 1);
        assertEquals("擅长领域", title(field));
        assertEquals("冠心病、高血压的诊断与治疗", content(field));

        // the camera comes back without a picture: nothing is added
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GridView grid = (GridView) field.findViewById(R.id.field_add_pic);
        // Tapping cell 0 opens the popup with the camera and picture options.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_take_picture).performClick();
        shadowOf(field).receiveResult(shadowOf(field).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Ui.idle();
        // A camera result with no picture leaves the grid at one cell.
        assertEquals(1, cells(field));

        grid = (GridView) field.findViewById(R.id.field_add_pic);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_select_picture).performClick();
        Intent pick = shadowOf(field).getNextStartedActivity();
        File picture = File.createTempFile("field", ".png");
        picture.deleteOnExit();
        Files.copy(Paths.get("stubs/server/files/doctor1.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(field).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Ui.idle();
        // The picked file adds one cell, making two.
        assertEquals(2, cells(field));
        ((EditText) field.findViewById(R.id.field_add_content)).setText("冠心病介入治疗");
        ((HeadNavigation) field.findViewById(R.id.field_head_navigation)).getRightText().performClick();
        Ui.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject record = standIn.server.find("adept", "uid", "1001");
        assertEquals("冠心病介入治疗", record.getString("content"));
        JSONArray images = record.getJSONArray("images");
        // The saved record holds the new text and the one picked picture.
        assertEquals(1, images.size());

        FieldActivity again = Robolectric.buildActivity(FieldActivity.class, open).setup().get();
        Ui.waitFor(() -> cells(again) == 2);
        assertEquals("冠心病介入治疗", content(again));
        // After a reload the saved picture is item 0 of the grid, and its thumbnail path is the
        // one the server stored.
        assertEquals(images.getJSONObject(0).getString("pic_thumb_path"),
                ((GridView) again.findViewById(R.id.field_add_pic)).getAdapter().getItem(0));

        Ui.tap(introduct.findViewById(R.id.introduce_certificate_rl));
        FieldActivity certificates = Robolectric.buildActivity(FieldActivity.class,
                shadowOf(introduct).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> cells(certificates) == 1);
        assertEquals("资质证书", title(certificates));
        // The certificate screen asks /doctor/showAdept for type 2, has its own title and empty
        // text, and shows one cell, while a type 2 record exists on the server.
        assertEquals("2", standIn.server.lastRequest("/doctor/showAdept").param("type"));
        assertEquals("", content(certificates));
        assertTrue(standIn.server.find("adept", "type", "2") != null);
    }
}
