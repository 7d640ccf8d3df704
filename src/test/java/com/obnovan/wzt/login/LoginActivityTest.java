/*
 * Tests the login screen against the StandIn server: a valid login that saves uid, token, phone
 * and password and leads to a three-tab main screen, a wrong password, a short phone refused
 * locally, an account without the doctor role confirmed through a dialog and /privilege/newRole, a
 * saved uid that skips the form, and a reply cut off mid-body.
 */
package com.obnovan.wzt.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TabHost;

import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.diagnose.DiagnoseMainActivity;
import com.obnovan.wzt.main.example.ExampleActivity;
import com.obnovan.wzt.main.me.MeActivity;
import com.obnovan.wzt.main.tabhost.MainActivity;
import com.obnovan.wzt.tool.Constant;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds and resumes a fresh login screen.
     */
    private LoginActivity launch() {
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone_numb)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        Ui.tap(login.findViewById(R.id.loging_submit));
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * Waits for the login to finish, then requires the intent it started to be MainActivity; the
     * intent is taken off the queue.
     */
    private Intent waitForMain(Activity login) {
        Ui.waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aSeededDoctorLogsInAndTheMainScreensThreeTabsSwitch() {
        LoginActivity login = launch();
        logIn(login, "13800000001", "123456");
        Intent main = waitForMain(login);

        SharedPreferences prefs = prefs();
        // The saved uid and token must equal the account record the server holds.
        assertEquals(standIn.server.find("accounts", "phone", "13800000001").getString("uid"), prefs.getString("uid", null));
        assertEquals(standIn.server.find("accounts", "phone", "13800000001").getString("token"), prefs.getString("token", null));
        assertEquals("13800000001", prefs.getString("telphone", null));
        assertEquals("123456", prefs.getString("pwd", null));

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TabHost tabs = mainActivity.getTabHost();
        // Tab 0 starts on ExampleActivity; tabs 1 and 2 show DiagnoseMainActivity and MeActivity,
        // and tapping 0 again brings ExampleActivity back.
        assertTrue(mainActivity.getLocalActivityManager().getCurrentActivity() instanceof ExampleActivity);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        assertTrue(mainActivity.getLocalActivityManager().getCurrentActivity() instanceof DiagnoseMainActivity);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertTrue(mainActivity.getLocalActivityManager().getCurrentActivity() instanceof MeActivity);
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        assertTrue(mainActivity.getLocalActivityManager().getCurrentActivity() instanceof ExampleActivity);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = launch();
        logIn(login, "13800000001", "654321");
        Ui.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        // A refused login writes no uid at all.
        assertEquals(null, prefs().getString("uid", null));
    }

    @Test
    public void aTenDigitPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = launch();
        // Ten digits fail the local check, so the toast is immediate and no request is sent.
        logIn(login, "1380000000", "123456");
        assertEquals("请输入有效手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(standIn.server.requests().isEmpty());
    }

    @Test
    public void anAccountWithoutTheDoctorRoleConfirmsTheRoleAndLogsInThroughNewRole() {
        LoginActivity login = launch();
        logIn(login, StandIn.PATIENT_PHONE, "123456");
        // Waits for the dialog that has check_user_submit, since another dialog may be the latest
        // one first.
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.check_user_submit) != null);
        Dialog check = ShadowDialog.getLatestDialog();
        Ui.tap(check.findViewById(R.id.check_user_submit));
        waitForMain(login);
        assertNotNull(standIn.server.lastRequest("/privilege/newRole"));
        // After newRole the account's roles include "2", and the app saved that account's uid.
        assertTrue(standIn.server.find("accounts", "phone", StandIn.PATIENT_PHONE).getString("roles").contains("2"));
        assertEquals(standIn.server.find("accounts", "phone", StandIn.PATIENT_PHONE).getString("uid"), prefs().getString("uid", null));
    }

    @Test
    public void withASavedUidTheLauncherGoesStraightToTheMainScreen() {
        // With a saved uid the login screen finishes during setup and sends nothing.
        standIn.loginAs("13800000001");
        LoginActivity login = launch();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(standIn.server.requests().isEmpty());
    }

    @Test
    public void aReplyCutOffMidBodyShowsTheServerError() throws Exception {
        // A bare JDK server on a free port, separate from the StandIn server, for a reply StandIn
        // is not asked to produce.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            // Drains the request body before replying so the client's upload completes.
            exchange.getRequestBody().readAllBytes();
            // Declares a 100-byte body but writes one byte and closes, so the client's read of the
            // body falls short.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write('{');
            exchange.close();
        });
        cut.start();
        try {
            // Points the app's static base URL at this server for the login below.
            Constant.url = "http://127.0.0.1:" + cut.getAddress().getPort();
            LoginActivity login = launch();
            logIn(login, "13800000001", "123456");
            Ui.waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!login.isFinishing());
        } finally {
            // Stops the server without delay even when an assertion above failed.
            cut.stop(0);
        }
    }
}
