/*
 * Drives an XListView in a plain Robolectric activity with synthetic touch drags and records which
 * listener callbacks fire. The tests check that only a long enough downward pull refreshes, that
 * the footer loads more only after pull-load is enabled, and that click positions count the header
 * row.
 */
package com.obnovan.wzt.custom.view.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.obnovan.wzt.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    /**
     * JUnit creates a fresh instance for each test, so every test starts with an empty record.
     */
    private final List<String> calls = new ArrayList<>();

    /** An XListView filling a phone-sized activity window, holding the given rows. */
    private XListView list(String... rows) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList(rows)));
        activity.setContentView(list);
        idle();
        return list;
    }

    private static void idle() {
        // Advances the main looper's clock by a second, so that delayed posts due within that
        // time, such as scroll-back steps, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger put down at (x, fromY), moved in steps to toY and lifted. */
    private static void drag(View view, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        send(view, t, MotionEvent.ACTION_DOWN, x, fromY);
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each a tenth of the distance: from 50 to 90 the finger passes
            // 54, 58 and so on, then lifts at t+120.
            send(view, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10);
        }
        send(view, t + 120, MotionEvent.ACTION_UP, x, toY);
        idle();
    }

    private static void send(View view, long time, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(time - 120, time, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void pullingTheHeaderDownPastItsHeightRefreshes() {
        XListView list = list("a", "b", "c");
        // A 40-pixel pull stays below the refresh trigger, so nothing is called.
        drag(list, 100, 50, 90);
        assertEquals("a short pull only shows the header", 0, calls.size());

        // A 400-pixel pull crosses the trigger, and lifting the finger calls onRefresh once.
        drag(list, 100, 50, 450);
        assertEquals(Arrays.asList("refresh"), calls);
        list.stopRefresh();
        idle();
        // After stopRefresh and a second of looper time, the header has shrunk back to zero
        // height.
        assertEquals(0, list.findViewById(R.id.xlistview_header_content).getHeight());
    }

    @Test
    public void theFooterLoadsMoreOnlyWhilePullLoadIsEnabled() {
        XListView list = list("a", "b", "c");
        View footer = list.findViewById(R.id.xlistview_footer_content);
        // With pull-load disabled, the footer content is hidden and a 280-pixel upward pull calls
        // nothing.
        assertEquals(View.GONE, footer.getVisibility());
        drag(list, 100, 300, 20);
        assertEquals(0, calls.size());

        list.setPullLoadEnable(true);
        idle();
        // The centre of the footer content in list coordinates: its own half height plus its
        // parent's top, since the content sits inside another view. A drag with equal start and
        // end points acts as a tap.
        float y = footer.getHeight() / 2f + ((View) footer.getParent()).getTop();
        drag(list, 100, y, y);
        assertEquals("a tap on the footer", Arrays.asList("more"), calls);

        list.stopLoadMore();
        drag(list, 100, 300, 20);
        assertEquals("a pull up at the end", Arrays.asList("more", "more"), calls);
    }

    @Test
    public void aRowsClickPositionIsItsAdapterIndexPlusOne() {
        XListView list = list("a", "b", "c");
        final List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        // Position 0 is the header, so b at adapter index 1 sits at list position 2; subtracting
        // the first visible position turns that into a child index.
        View row = list.getChildAt(1 + 1 - list.getFirstVisiblePosition()); // the row of "b"
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, 100, y, y);
        assertEquals(Arrays.asList(2), clicked);
        assertEquals("b", list.getItemAtPosition(2));
    }
}
