/*
 * Builds the tabbed main screen: onCreate hides the title bar, inflates the layout and adds three
 * tabs in order, each launching its own activity. addTab pairs a pressed and a normal icon in a
 * StateListDrawable, so the selected tab switches icon without further code.
 */
package com.obnovan.wzt.main.tabhost;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.diagnose.DiagnoseMainActivity;
import com.obnovan.wzt.main.example.ExampleActivity;
import com.obnovan.wzt.main.me.MeActivity;

/**
 * 登录后的主界面: 底部三个标签, 接诊(应标和咨询), 出诊, 我的. The selected tab shows its
 * *_tab_press icon, the others their *_tab_no icon.
 */
public class MainActivity extends TabActivity {

	/**
	 * Public and set in onCreate; null before then.
	 */
	public TabHost mth;
	public static final String TAB_EXAMPLE = "接诊";
	public static final String TAB_DIAGNOSE = "出诊";
	public static final String TAB_ME = "我的";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		mth = getTabHost();
		addTab(TAB_EXAMPLE, R.drawable.example_tab_no, R.drawable.example_tab_press, ExampleActivity.class);
		addTab(TAB_DIAGNOSE, R.drawable.diagnose_tab_no, R.drawable.diagnose_tab_press, DiagnoseMainActivity.class);
		addTab(TAB_ME, R.drawable.me_tab_no, R.drawable.me_tab_press, MeActivity.class);
	}

	private void addTab(String tag, int iconNo, int iconPress, Class<?> content) {
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, getResources().getDrawable(iconPress));
		// The empty state set matches any state, so it must come after the selected state or it
		// would win every time.
		icon.addState(new int[] {}, getResources().getDrawable(iconNo));
		TabSpec ts = mth.newTabSpec(tag).setIndicator(tag, icon);
		ts.setContent(new Intent(this, content));
		mth.addTab(ts);
	}
}
