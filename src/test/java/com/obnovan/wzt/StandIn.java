package com.obnovan.wzt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.obnovan.wzt.tool.Constant;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.AccountApi;
import standin.Server;

/**
 * A test rule: a fresh server stand-in (stubs/server) for each test, with the app's Constant.url
 * pointed at it.
 */
public class StandIn extends ExternalResource {
    /** A seeded account that is only a patient: logging in asks for the doctor role. */
    public static final String PATIENT_PHONE = "13800000003";
    public Server server;

    @Override
    protected void before() throws Throwable {
        server = Server.start();
        Constant.url = server.url();
    }

    @Override
    protected void after() {
        // Requests still running end within this test, so that no reply reaches the next one.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Ui.idle();
            SystemClock.sleep(10);
        }
        Ui.idle();
        server.stop();
    }

    /** Saves "user_info" as LoginActivity does after that account logged in, with a fresh token. */
    public void loginAs(String phone) {
        JSONObject account = server.find("accounts", "phone", phone);
        JSONObject data;
        synchronized (server) {
            data = AccountApi.session(account);
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putString("uid", data.getString("uid"))
                .putString("username", data.getString("username"))
                .putString("role", data.getString("role"))
                .putString("telphone", data.getString("telphone"))
                .putString("token", data.getString("token"))
                .putString("pwd", account.getString("password"))
                .commit();
    }
}
