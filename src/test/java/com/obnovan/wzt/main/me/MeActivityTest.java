/*
 * Tests the Me tab: the profile header and the rows that start other screens, the software-update
 * check against the server's app_version row, and logging out. They run under NoExit with
 * MeActivity instrumented, and openMe waits for the header's name before any test acts. The update
 * test also follows the download dialog, checks that no installer starts and no apk is left, and
 * changes the installed versionName to compare versions.
 */
package com.obnovan.wzt.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.host.NoExit;
import com.obnovan.wzt.login.LoginActivity;
import com.obnovan.wzt.main.me.adapter.NoUpdateDialog;
import com.obnovan.wzt.main.me.adapter.UpdateDialog;
import com.obnovan.wzt.main.me.info.UserInfoActivity;
import com.obnovan.wzt.main.me.introduce.IntroductActivity;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The logout test expects the NoExit.EXIT system property to read "0" after quitting, which is how
 * it observes the exit request.
 */
@RunWith(NoExit.class)
@Config(instrumentedPackages = "com.obnovan.wzt.main.me.MeActivity")
public class MeActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /** Logs the seeded doctor in and opens the 我的 tab, as a user does, until its header shows. */
    private MeActivity openMe() {
        standIn.loginAs("13800000001");
        MeActivity me = Ui.meTab();
        // The name appears only after the profile loads, so waiting for it keeps later assertions
        // from reading the layout's default text.
        Ui.waitFor(() -> "张明".equals(text(me, R.id.me_name)));
        return me;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent tapAndGetStarted(Activity activity, int id) {
        Ui.tap(activity.findViewById(id));
        // getNextStartedActivity removes the intent it returns, so each row's check sees only the
        // start its own tap caused.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theHeaderShowsTheProfileAndEachRowOpensItsScreen() {
        MeActivity me = openMe();
        assertEquals("张医生", text(me, R.id.setting_hospital_address));
        ImageView avatar = (ImageView) me.findViewById(R.id.me_head_iv);
        // The avatar loads asynchronously; the wait ends once its bitmap is 96 pixels wide.
        Ui.waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 96);

        assertEquals(UserInfoActivity.class.getName(), tapAndGetStarted(me, R.id.me_head_rl).getComponent().getClassName());
        assertEquals(IntroductActivity.class.getName(), tapAndGetStarted(me, R.id.me_introduce_rl).getComponent().getClassName());
        assertEquals(MeTenderActivity.class.getName(), tapAndGetStarted(me, R.id.me_tender_rl).getComponent().getClassName());
        assertEquals(MeReportActivity.class.getName(), tapAndGetStarted(me, R.id.me_assess_rl).getComponent().getClassName());
        assertEquals(MeReplyActivity.class.getName(), tapAndGetStarted(me, R.id.me_reply_rl).getComponent().getClassName());
        assertEquals(CommunityActivity.class.getName(), tapAndGetStarted(me, R.id.me_product_community_rl).getComponent().getClassName());
    }

    @Test
    public void aNewerVersionIsDownloadedButNotInstalledAndAnEqualOneIsUpToDate() {
        // Mounted external storage lets the download folder be created under
        // getExternalStorageDirectory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MeActivity me = openMe();
        Ui.tap(me.findViewById(R.id.me_soft_update));
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The installed version is 1.0 and the seeded app_version row is newer, so the update
        // dialog is offered.
        assertEquals("微诊堂当前版本1.0，是否更新升级。", ((TextView) offer.findViewById(R.id.update_dialog_tv)).getText().toString());

        Ui.tap(offer.findViewById(R.id.update_now));
        Dialog download = ShadowDialog.getLatestDialog();
        assertFalse(download instanceof UpdateDialog);
        ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
        // The dialog closes when the download ends; progress of at least 99 shows it ran through,
        // and no apk and no started activity show the file was removed rather than installed.
        Ui.waitFor(() -> !download.isShowing());
        assertTrue(progress.getProgress() >= 99);
        File folder = new File(Environment.getExternalStorageDirectory(), "wztdownload");
        assertTrue(folder.isDirectory());
        assertFalse(new File(folder, "微诊堂.apk").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a cancelled download doesn't stop the next one: it ends and its unsigned file is removed again
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (boolean cancel : new boolean[] {true, false}) {
            Ui.tap(me.findViewById(R.id.me_soft_update));
            Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
            Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.update_now));
            AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
            if (cancel) {
                again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            }
            Ui.waitFor(() -> !again.isShowing() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        }
        assertFalse(new File(folder, "微诊堂.apk").exists());

        // A server version equal to the installed one yields the up-to-date dialog instead.
        standIn.server.table("app_version").get(0).put("version", "1.0");
        Ui.tap(me.findViewById(R.id.me_soft_update));
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoUpdateDialog);
        assertEquals("1.0已是最新版", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_mes_tv)).getText().toString());

        // 1.1 is newer than an installed 1.0.1
        shadowOf(me.getPackageManager()).getInternalMutablePackageInfo(me.getPackageName()).versionName = "1.0.1";
        standIn.server.table("app_version").get(0).put("version", "1.1");
        Ui.tap(me.findViewById(R.id.me_soft_update));
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void logOutClearsTheUidSoTheLauncherShowsTheLoginFormAgain() {
        MeActivity me = openMe();
        // Cleared first so a "0" read after quitting can only come from this tap.
        System.clearProperty(NoExit.EXIT);
        Ui.tap(me.findViewById(R.id.me_quit));
        assertEquals("0", System.getProperty(NoExit.EXIT));
        assertTrue(me.isFinishing());
        // Log-out stores uid as an empty string rather than removing it; a missing key would read
        // as null here.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("uid", null));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.login_phone_numb));
    }
}
