/*
 * Robolectric test that starts the collection screen, reads the title text inside its
 * HeadNavigation header, then gives the header's back view a press and a release and expects the
 * activity to be finishing.
 */
package com.obnovan.wzt.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {

    @Test
    public void showsItsTitleAndTheBackArrowClosesIt() {
        CollectActivity activity = Robolectric.setupActivity(CollectActivity.class);
        HeadNavigation head = (HeadNavigation) activity.findViewById(R.id.collect_head_navigation);
        assertEquals("我的收藏", ((TextView) head.findViewById(R.id.navi_title)).getText().toString());

        // The down event must come before the up, both at 0,0 and with the current uptime as down
        // and event time, so the pair reads as one complete press on the back view.
        long now = SystemClock.uptimeMillis();
        head.getBack().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        head.getBack().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(activity.isFinishing());
    }
}
