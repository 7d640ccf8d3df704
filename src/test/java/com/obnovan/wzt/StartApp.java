/*
 * Starts the app inside Robolectric against the StandIn rule's server and opens whichever activity
 * the manifest marks as launcher. It lays that activity's window out at 480 by 800 pixels and
 * saves it as a PNG. The assertion only checks that a picture was made; the saved file is there to
 * be viewed.
 */
package com.obnovan.wzt;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): Robolectric as the host. Starts the stand-in server, points the app at it,
 * starts the launcher activity that the manifest names and saves a picture of its first screen
 * to target/start-screen.png. Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + standIn.server.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher match is used; with none, get(0) throws and the test fails.
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup takes the activity through create, start and resume, so its views exist before
        // drawing.
        Activity activity = Robolectric.buildActivity(cls, launcher.setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();

        View screen = activity.getWindow().getDecorView();
        // Measured and laid out at a fixed size so the drawing fills exactly the 480x800 bitmap.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and try-with-resources closes the file
        // after compressing.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(picture);
        System.out.println("first screen: target/start-screen.png");
    }
}
