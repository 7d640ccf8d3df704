/*
 * Checks that each of DiagnoseMainActivity's three labels switches its tab host to the tab of that
 * name, that the screen hosted for that tab shows the name, and that only the selected label has
 * teal text on white while the others have white text on teal.
 */
package com.obnovan.wzt.main.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnovan.wzt.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnoseMainActivityTest {

	/**
	 * Parsed once from hex; compared with the labels' text and background colours.
	 */
	private static final int TEAL = Color.parseColor("#20c7be");
	private static final int WHITE = Color.parseColor("#ffffff");

	@Test
	public void labelsSwitchTheTabs() {
		DiagnoseMainActivity activity = Robolectric.buildActivity(DiagnoseMainActivity.class).setup().get();
		assertShown(activity, 0, "出诊");

		Ui.tap(activity.d_tab_tv2);
		assertShown(activity, 1, "预约");

		Ui.tap(activity.d_tab_tv3);
		assertShown(activity, 2, "已看诊");

		Ui.tap(activity.d_tab_tv1);
		assertShown(activity, 0, "出诊");
	}

	/**
	 * The tab named by the label is current, the screen its intent starts shows that name, and only
	 * that label has the selected look.
	 */
	private static void assertShown(DiagnoseMainActivity activity, int selected, String name) {
		// Tab tags are the label texts, so the current tag must equal the name.
		assertEquals(name, activity.mth.getCurrentTabTag());
		Activity screen = activity.getLocalActivityManager().getCurrentActivity();
		// The name is searched for in the hosted screen's whole view tree, not a known view id.
		assertTrue(hasText(screen.getWindow().getDecorView(), name));

		TextView[] labels = {activity.d_tab_tv1, activity.d_tab_tv2, activity.d_tab_tv3};
		assertEquals(name, labels[selected].getText().toString());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(i == selected ? TEAL : WHITE, labels[i].getCurrentTextColor());
			// The background must be a plain ColorDrawable; any other drawable throws
			// ClassCastException and fails the test.
			assertEquals(i == selected ? WHITE : TEAL, ((ColorDrawable) labels[i].getBackground()).getColor());
		}
	}

	/**
	 * Depth-first and exact match on the text; returns at the first match and false for a view
	 * tree without one.
	 */
	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
