/*
 * Drives the launcher's account screens under Robolectric against the StandIn rule's server. Each
 * test builds an activity, types into its fields and taps views through Ui, then follows the
 * intent that activity started by building the next screen with it. Results are checked in the
 * "user_info" shared preferences the app writes and in the server's records, request list and log.
 * Replies arrive off the main thread, so most checks after a tap poll with Ui.waitFor instead of
 * asserting at once. The two re-login tests share loggedInElsewhere, which makes the token saved
 * on the device stale before the main screen loads.
 */
package com.obnovan.wzt.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.R;
import com.obnovan.wzt.StandIn;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.tabhost.MainActivity;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.cache.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs from the launcher: register, the agreement, a forgotten password, re-login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * NEW_PHONE has no account, so registering with it succeeds; DOCTOR already has one, which the
     * tests log into with "123456".
     */
    private static final String NEW_PHONE = "13900000009";
    private static final String DOCTOR = "13800000001";

    /**
     * A new StandIn for each test; its server field backs every check of requests, records and the
     * SMS log below.
     */
    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Same file name and mode the app uses, so the values read here are the ones the screens
     * saved.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    /**
     * setText runs the field's text watchers, which is how the register screen shows its
     * phone-format toast without any tap.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Only the newest toast counts: an earlier toast with the same text that was since replaced
     * does not end the wait.
     */
    private static void waitForToast(String text) {
        Ui.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen that the activity started last, which must be of that class. */
    private static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the one after it; if nothing was started, next is null and getComponent fails the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The tap must start the activity synchronously, because started reads the queue at once
     * without waiting.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        Ui.tap(from.findViewById(id));
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** The code the stand-in "sent by SMS" to that phone: the last one in its log. */
    private String sms(String phone) {
        // Every matching line overwrites sent, so with two codes for one phone the later wins;
        // "SMS to 13900000009: 1234" yields "1234".
        String sent = null;
        for (String line : standIn.server.log().toArray(new String[0])) {
            if (line.startsWith("SMS to " + phone + ": ")) {
                // indexOf finds the first ": ", the one just after the phone, so the whole rest of
                // the line is the code.
                sent = line.substring(line.indexOf(": ") + 2);
            }
        }
        // Fails here instead of typing null into the code field when no SMS was logged for that
        // phone.
        assertNotNull(sent);
        return sent;
    }

    /**
     * Leaves the outcome unchecked; callers wait for a toast or for the screen to finish.
     */
    private void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.login_phone_numb, phone);
        type(login, R.id.login_password, password);
        Ui.tap(login.findViewById(R.id.loging_submit));
    }

    @Test
    public void aNewDoctorRegistersTicksTheAgreementAndCompletesTheProfile() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        RegisterActivity register = open(login, R.id.login_register_user, RegisterActivity.class);
        type(register, R.id.register_phone_et, NEW_PHONE);
        Ui.tap(register.findViewById(R.id.register_get_code));
        // The code request must be answered before its SMS line exists for sms to read.
        waitForToast("获取验证码成功请稍后");
        type(register, R.id.register_password_et, "abc12345");
        type(register, R.id.register_input_code, sms(NEW_PHONE));

        // First tap with the agreement unticked: the missing register request proves the screen
        // refuses before sending.
        Ui.tap(register.findViewById(R.id.register_next));
        assertNull(standIn.server.lastRequest("/privilege/register"));
        // Ticking checkBox1 is the precondition the second tap then meets.
        register.findViewById(R.id.checkBox1).performClick();
        Ui.tap(register.findViewById(R.id.register_next));
        // peekNextStartedActivity leaves the intent queued, so started on the next line can still
        // take it.
        Ui.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent perfectIntent = started(register, UserInfoPerfectActivity.class);

        JSONObject account = standIn.server.find("accounts", "phone", NEW_PHONE);
        // Role "2" is also the role value loggedInElsewhere sends when logging in as a doctor.
        assertEquals("2", account.getString("roles"));
        // The checks after the profile submit reuse this same account object, so they depend on
        // find returning the stored record that the server updates.
        assertEquals(account.getString("uid"), prefs().getString("uid", null));
        assertEquals(account.getString("token"), prefs().getString("token", null));
        assertEquals("abc12345", prefs().getString("pwd", null));

        UserInfoPerfectActivity perfect = Robolectric.buildActivity(UserInfoPerfectActivity.class, perfectIntent).setup().get();
        type(perfect, R.id.user_perfect_name, "赵医生");
        type(perfect, R.id.user_perfect_hospital, "市第二医院");
        type(perfect, R.id.user_perfect_department, "儿科");
        type(perfect, R.id.user_perfect_title, "主治医师");
        Ui.tap(perfect.findViewById(R.id.user_perfect_submit));
        // The submit is answered asynchronously; the screen finishes only once the reply is back.
        Ui.waitFor(perfect::isFinishing);
        started(perfect, MainActivity.class);
        assertEquals("赵医生", account.getString("real_name"));
        assertEquals("市第二医院", account.getString("hospital"));
        assertEquals("儿科", account.getString("major"));
        assertEquals("主治医师", account.getString("title"));

        // Result code 1 from the profile screen is what makes the register screen finish itself.
        shadowOf(register).receiveResult(perfectIntent, 1, null);
        assertTrue(register.isFinishing());
    }

    @Test
    public void theRegisterScreensHintsEyeClearIconAndARegisteredPhone() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // This 11-digit number is refused as a format error as soon as it is typed, before any
        // tap.
        type(register, R.id.register_phone_et, "12345678901");
        assertEquals("输入手机号码格式有误", ShadowToast.getTextOfLatestToast());
        Ui.tap(register.findViewById(R.id.register_delete_iv));
        assertEquals("", ((EditText) register.findViewById(R.id.register_phone_et)).getText().toString());

        EditText password = (EditText) register.findViewById(R.id.register_password_et);
        // Each tap on the eye toggles the variation: visible password first, then plain password
        // again, both with TYPE_CLASS_TEXT.
        Ui.tap(register.findViewById(R.id.register_eye_iv));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        Ui.tap(register.findViewById(R.id.register_eye_iv));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        // An already registered phone is refused before any code is sent, so the server's log
        // stays empty.
        type(register, R.id.register_phone_et, DOCTOR);
        Ui.tap(register.findViewById(R.id.register_get_code));
        waitForToast("该手机已经注册");
        assertTrue(standIn.server.log().isEmpty());
    }

    @Test
    public void skippingTheProfileOpensTheMainScreenWithoutARequest() {
        // loginAs saves a session without going through the screens, so the profile screen opens
        // for a logged-in doctor.
        standIn.loginAs(DOCTOR);
        UserInfoPerfectActivity perfect = Robolectric.setupActivity(UserInfoPerfectActivity.class);
        Ui.tap(perfect.findViewById(R.id.navi_right_tv));
        assertTrue(perfect.isFinishing());
        started(perfect, MainActivity.class);
        // An empty request list shows the skip sent nothing to the server.
        assertTrue(standIn.server.requests().isEmpty());
    }

    @Test
    public void theAgreementOpensFromTheRegisterScreenAndItsBackClosesIt() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // textView1 on the register screen opens the agreement; its title and back button are
        // checked.
        Protocol protocol = open(register, R.id.textView1, Protocol.class);
        assertEquals("用户注册协议", ((TextView) protocol.findViewById(R.id.navi_title)).getText().toString());
        Ui.tap(protocol.findViewById(R.id.navi_back));
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ForgetPasswordActivity forget = open(login, R.id.login_forget_password, ForgetPasswordActivity.class);
        type(forget, R.id.forget_password_et, DOCTOR);
        Ui.tap(forget.findViewById(R.id.forget_get_code));
        waitForToast("获取验证码成功请稍后");
        String code = sms(DOCTOR);
        // A wrong code that surely differs from the real one: "000000", unless the real code is
        // exactly that, then "111111".
        type(forget, R.id.forget_input_code, code.equals("000000") ? "111111" : "000000");
        Ui.tap(forget.findViewById(R.id.forget_next));
        // The wrong code is refused and the screen stays open, so the next lines retry on it.
        waitForToast("验证码不正确");
        type(forget, R.id.forget_input_code, code);
        Ui.tap(forget.findViewById(R.id.forget_next));
        Ui.waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        Intent resetIntent = started(forget, PasswordResetActivity.class);

        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, resetIntent).setup().get();
        type(reset, R.id.password_reset_password, "newpass1");
        type(reset, R.id.password_reset_password_age, "newpass2");
        Ui.tap(reset.findViewById(R.id.password_reset_next));
        // Mismatched passwords are refused synchronously, so the toast is asserted without
        // waiting.
        assertEquals("两次输入密码必须一致", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.password_reset_password_age, "newpass1");
        Ui.tap(reset.findViewById(R.id.password_reset_next));
        Ui.waitFor(reset::isFinishing);
        started(reset, MainActivity.class);
        assertEquals("newpass1", prefs().getString("pwd", null));
        shadowOf(forget).receiveResult(resetIntent, 1, null);
        assertTrue(forget.isFinishing());

        // An empty uid makes the launcher show the form instead of jumping to the main screen, as
        // the quitting test also relies on.
        prefs().edit().putString("uid", "").commit();
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        // The old password must now fail on the server and the new one must succeed.
        logIn(again, DOCTOR, "123456");
        waitForToast("用户名或密码错误");
        logIn(again, DOCTOR, "newpass1");
        Ui.waitFor(again::isFinishing);
        started(again, MainActivity.class);
    }

    /** The main screen of a doctor whose token another login replaced, with the dialog it shows. */
    private Dialog loggedInElsewhere() throws Exception {
        // The main screen's first tender-list request is passed through server.auth with its token
        // before the empty page comes back.
        standIn.server.on("/doctor/getTenderList", r -> {
            standIn.server.auth(r);
            return "{\"msg\":\"2\",\"data\":[],\"lastPage\":\"0\"}";
        });
        // loginAs saves DOCTOR's current token; the second login below gives the account a new
        // one, so the saved token is stale when MainActivity loads.
        standIn.loginAs(DOCTOR);
        Map<String, String> other = new HashMap<String, String>();
        other.put("account", DOCTOR);
        other.put("pwd", "123456");
        other.put("role", "2");
        other.put("deviceType", "2");
        // Logs in again from the test thread through the app's own HTTP helper and base URL,
        // outside any screen.
        new HttpClientUtil().sendPost(Constant.url + "/privilege/login", other);
        Robolectric.buildActivity(MainActivity.class).setup();
        // the list's loading dialog may show first: wait for the prompt itself
        Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tag_dialog_title) != null);
        // The wait above ensures this is the prompt with a tag_dialog_title, not the list's
        // loading dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录提示", ((TextView) dialog.findViewById(R.id.tag_dialog_title)).getText().toString());
        return dialog;
    }

    private Intent startedByTheApp(Class<?> cls) {
        // The dialog's buttons start the login screen through the application, so the intent is
        // queued on the application's shadow, not an activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void reLoginFromTheDialogLogsInSilentlyAndReloadsTheTenders() throws Exception {
        Ui.tap(loggedInElsewhere().findViewById(R.id.tag_sure));
        // The sure button marks a re-login in prefs before starting the login screen.
        assertEquals("yes", prefs().getString("isReLogin", null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedByTheApp(LoginActivity.class)).setup().get();
        // With the re-login flag set, the login screen finishes at once and starts the main screen
        // itself.
        assertTrue(login.isFinishing());
        Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup();
        JSONObject account = standIn.server.find("accounts", "phone", DOCTOR);
        // Both must hold: the flag cleared and a tender-list request carrying the account's new
        // token, which shows the reload used the fresh login.
        Ui.waitFor(() -> prefs().getString("isReLogin", null) == null
                && standIn.server.lastRequest("/doctor/getTenderList").param("token").equals(account.getString("token")));
        assertEquals(account.getString("token"), prefs().getString("token", null));
        // The silent login sent the password saved in prefs.
        assertEquals("123456", standIn.server.lastRequest("/privilege/login").param("pwd"));
    }

    @Test
    public void quittingFromTheDialogShowsTheFilledLoginForm() throws Exception {
        Ui.tap(loggedInElsewhere().findViewById(R.id.tag_cancel));
        // Cancel clears the uid to empty, so the login screen opened next stays up.
        assertEquals("", prefs().getString("uid", null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startedByTheApp(LoginActivity.class)).setup().get();
        assertFalse(login.isFinishing());
        // The form is filled from the saved phone and password.
        assertEquals(DOCTOR, ((EditText) login.findViewById(R.id.login_phone_numb)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
    }

    @Test
    public void withoutANetworkTheLoginScreenSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login screen refuses before sending, so no request is
        // recorded and it stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        logIn(login, DOCTOR, "123456");
        waitForToast("当前无网络");
        assertTrue(standIn.server.requests().isEmpty());
        assertFalse(login.isFinishing());
    }
}
