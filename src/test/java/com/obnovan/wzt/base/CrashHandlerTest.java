/*
 * Checks that the app installs CrashHandler as the default uncaught-exception handler. It also
 * checks that handling a crash writes one report under files/crash with the version and the
 * exception, and then passes the exception to the handler that was in place when init ran.
 */
package com.obnovan.wzt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionLeavesACrashReportAndReachesThePreviousHandler() throws Exception {
        // MyApplication installed the handler when the app started (error_collect is "1").
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), installed);

        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // This lambda must already be the default when init runs, because the last assertion
        // expects the crash to reach it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        RuntimeException crash = new IllegalStateException("boom");
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        } finally {
            // Restored in finally so that later tests keep the app's handler even if the calls
            // throw.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }

        File[] reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash").listFiles();
        // listFiles returns null when the directory was never created, so the test also fails in
        // that case.
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("version=1.0"));
        assertTrue(report.contains("IllegalStateException: boom"));
        assertSame(crash, handedOn.get());
    }
}
