/*
 * These tests drive `SpeechActivity`'s picture grid and its publish action. `pick` taps the grid's
 * last cell, chooses an entry in the popup menu that appears, and returns the intent the screen
 * started for a result; a test then answers that intent with `receiveResult`. The first test hands
 * the screen a picture through the `picPath` extra. The second reaches the screen as a logged-in
 * user through the me tab and the community screen. It then checks that an empty post leaves the
 * server's `community_posts` table unchanged, and that a post with a camera picture and a gallery
 * picture is stored with its text and two uploaded pictures.
 */
package com.obnovan.wzt.main.me.introduce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.main.me.CommunityActivity;
import com.obnovan.wzt.main.me.MeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechActivityTest {
    /**
     * This rule supplies `loginAs` and the `server` whose tables the second test reads back.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /** Taps the grid's add cell and picks 拍照 or 从相册选择 in the picture menu. */
    private static Intent pick(SpeechActivity speech, int choice) {
        GridView grid = (GridView) speech.findViewById(R.id.speech_add_pic);
        // The add cell is the last adapter position: with one picture the count is 2, so `add` is
        // 1.
        int add = grid.getAdapter().getCount() - 1;
        // The cell's own view from `getView` goes to the click, and its position serves as the id
        // too.
        grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
        // The picture menu is found as the newest popup window the application has shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(choice).performClick();
        // Each call consumes the next intent started for a result, so every pick needs its own
        // answer.
        return shadowOf(speech).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPictureHandedToTheScreenComesFirstAndAPickedOneFollows() throws Exception {
        File given = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given.png");
        try (FileOutputStream out = new FileOutputStream(given)) {
            // A real 60×40 PNG is written so the screen has a decodable file at that path.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SpeechActivity speech = Robolectric.buildActivity(SpeechActivity.class,
                new Intent().putExtra("picPath", given.getPath())).setup().get();
        GridView grid = (GridView) speech.findViewById(R.id.speech_add_pic);
        // Two cells: the handed-in picture at position 0 and the add cell after it.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(given.getPath(), grid.getAdapter().getItem(0));

        shadowOf(speech).receiveResult(pick(speech, R.id.popup_select_picture), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(given)));
        // Lets pending main-thread work run before the grid is looked up again.
        Ui.idle();
        // Three cells: the handed-in picture, the picked one, then the add cell.
        assertEquals(3, ((GridView) speech.findViewById(R.id.speech_add_pic)).getAdapter().getCount());
    }

    @Test
    public void aPostWithACameraAndAGalleryPictureIsPublishedAfterAnEmptyOneIsRefused() throws Exception {
        // The post checked at the end must carry uid "1001", the uid of the account logged in
        // here.
        standIn.loginAs("13800000001");
        MeActivity me = Ui.meTab();
        Ui.tap(me.findViewById(R.id.me_product_community_rl));
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Ui.tap(((HeadNavigation) community.findViewById(R.id.community_head_navigation)).getRightIv());
        SpeechActivity speech = Robolectric.buildActivity(SpeechActivity.class,
                shadowOf(community).getNextStartedActivity()).setup().get();
        HeadNavigation head = (HeadNavigation) speech.findViewById(R.id.speech_head_navigation);
        // The row count is taken before the empty publish, so a refused post must not add a row.
        int posts = standIn.server.table("community_posts").size();

        Ui.tap(head.getRightText());
        // The refusal arrives as a toast, so the test waits for that text instead of reading it at
        // once.
        Ui.waitFor(() -> "数据不完整发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(posts, standIn.server.table("community_posts").size());

        // External storage is reported as mounted before the camera entry is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a camera that gives no picture adds nothing
        shadowOf(speech).receiveResult(pick(speech, R.id.popup_take_picture), Activity.RESULT_OK, new Intent());
        Intent camera = pick(speech, R.id.popup_take_picture);
        // The second camera pick is checked to start the image-capture action.
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The camera's answer carries a 40×30 bitmap under the `data` extra.
        shadowOf(speech).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ward.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = pick(speech, R.id.popup_select_picture);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(speech).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Ui.idle();
        // Three cells: the camera picture, the gallery picture and the add cell, which shows that
        // the empty camera answer added nothing.
        assertEquals(3, ((GridView) speech.findViewById(R.id.speech_add_pic)).getAdapter().getCount());

        ((EditText) speech.findViewById(R.id.speech_add_content)).setText("夜间门诊的预约入口在哪里？");
        Ui.tap(head.getRightText());
        // Publishing succeeds when the screen finishes itself; the toast is read only after that.
        Ui.waitFor(() -> speech.isFinishing());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> rows = standIn.server.table("community_posts");
        // Publish appends rows, so the last row is the new post.
        JSONObject post = rows.get(rows.size() - 1);
        assertEquals("1001", post.getString("uid"));
        assertEquals("夜间门诊的预约入口在哪里？", post.getString("content"));
        JSONArray pics = post.getJSONArray("pics");
        // Two pictures were uploaded, camera first, so index 1 is the gallery file.
        assertEquals(2, pics.size());
        // Fetching the stored URL must give back exactly the picked file's bytes.
        try (InputStream served = new URL(pics.getString(1)).openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), served.readAllBytes());
        }
    }
}
