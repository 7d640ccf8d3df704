/*
 * These tests open screens straight from explicit intents to their classes and check their header
 * titles and back buttons under Robolectric. `open` first confirms that the manifest declares the
 * screen, then builds it. `head` and `title` read a header's title text. The work-experience test
 * follows the intent started by the add row into the add screen, and each test ends by tapping the
 * header's back view.
 */
package com.obnovan.wzt.main.me.introduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.custom.view.HeadNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens that nothing in the app starts, opened through their manifest entries. */
@RunWith(RobolectricTestRunner.class)
public class ManifestScreensTest {

    private static <T extends Activity> T open(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, screen.getName());
        // `resolveActivity` gives null when no manifest entry matches the class, so an undeclared
        // screen fails here instead of later inside `buildActivity`.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        // `setup()` drives the activity through create, start and resume, so its views exist
        // before `findViewById` is called.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static HeadNavigation head(Activity activity, int id) {
        return (HeadNavigation) activity.findViewById(id);
    }

    private static String title(HeadNavigation head) {
        // The title is the `navi_title` `TextView` inside the header, not the header itself.
        return ((TextView) head.findViewById(R.id.navi_title)).getText().toString();
    }

    @Test
    public void theWorkExperienceAddRowOpensTheAddScreen() {
        WorkExperienceActivity work = open(WorkExperienceActivity.class);
        assertEquals("工作经历", title(head(work, R.id.experience_head_navigation)));
        Ui.tap(work.findViewById(R.id.add_experience_rl));
        Intent next = shadowOf(work).getNextStartedActivity();
        AddWorkExperienceActivity add = Robolectric.buildActivity(AddWorkExperienceActivity.class, next).setup().get();
        HeadNavigation head = head(add, R.id.add_work_exper_head_navigation);
        assertEquals("添加工作经历", title(head));
        Ui.tap(head.getBack());
        // `isFinishing` turns true once the activity calls `finish()`, which shows the back view
        // closed this screen.
        assertTrue(add.isFinishing());
    }

    @Test
    public void theCertificateScreenShowsItsTitleAndGoesBack() {
        CertificateActivity certificate = open(CertificateActivity.class);
        HeadNavigation head = head(certificate, R.id.certificatie_head_navigation);
        assertEquals("添加资质证书", title(head));
        assertEquals("保存", head.getRightText().getText().toString());
        Ui.tap(head.getBack());
        assertTrue(certificate.isFinishing());
    }
}
