/*
 * Checks that the reply list grows by five rows on each load. The first load comes from a
 * pull-down gesture, using the helper from ConsulationActivityTest, and the second from a tap on
 * the list footer. Each load is waited for with Ui.waitFor against the count read at the start.
 */
package com.obnovan.wzt.main.example;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.Ui;
import com.obnovan.wzt.main.example.tabhost.ConsulationActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConsulationReplyActivityTest {

    @Test
    public void pullingDownOrUpAddsFiveSampleRows() {
        ConsulationReplyActivity screen = Robolectric.buildActivity(ConsulationReplyActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.consult_reply_listview);
        // The starting count is kept so both waits compare against it. Reaching rows + 5 and then
        // rows + 10 shows that each load appends to the list and neither replaces it.
        int rows = list.getAdapter().getCount();

        ConsulationActivityTest.pullDown(list);
        Ui.waitFor(() -> list.getAdapter().getCount() == rows + 5);
        assertEquals("数据添加完成", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.xlistview_footer_content).performClick();
        Ui.waitFor(() -> list.getAdapter().getCount() == rows + 10);
    }
}
