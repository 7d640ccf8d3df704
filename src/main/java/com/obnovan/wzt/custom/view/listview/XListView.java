/*
 * How far the header shows is kept in headerContent's layout height, and the footer pull in
 * footerContent's bottom margin. onTouchEvent changes both by the finger's movement divided by
 * PULL_RATIO, and on release it starts a refresh or a load through the listener. The refreshing
 * and loading flags stay set until stopRefresh, stopLoadMore or setPullLoadEnable(false), so no
 * second refresh or load starts in between. setHeaderState and setFooterState only set the arrow,
 * progress and hint for NORMAL, READY or LOADING.
 */
package com.obnovan.wzt.custom.view.listview;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovan.wzt.R;

/**
 * <p>
 * description: 下拉刷新、上拉加载更多的 ListView
 * </p>
 * It adds exactly one header row, so an item click's position is the adapter index + 1. Pulling the
 * header down past its height calls onRefresh; the footer shows only while setPullLoadEnable(true),
 * and pulling it up or tapping it calls onLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * These values pick the hint text and the progress visibility in setHeaderState and
	 * setFooterState.
	 */
	private static final int NORMAL = 0, READY = 1, LOADING = 2;
	/** 手指移动的距离与头部/底部伸展的距离之比 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	private View headerContent, headerArrow, headerProgress;
	private TextView headerHint, headerTime;
	private View footerContent, footerProgress, footerHintLy;
	private TextView footerHint;
	/** 头部完全露出的高度，拉过它松手即刷新；底部上拉过 footerReady 松手即加载 */
	private int headerHeight, footerReady;
	/**
	 * pulling marks that the current gesture moved the header or footer, so its release is handled
	 * here and not by ListView.
	 */
	private boolean pullLoadEnable, refreshing, loading, pulling;
	/**
	 * -1 means no gesture is being tracked.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Example: at density 2 the header must be pulled past 120 px and the footer past 100 px.
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);
		footerReady = (int) (50 * density);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// false makes the header row unselectable.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHintLy = footer.findViewById(R.id.xlistview_footer_hint_ly);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// A tap on the footer goes through startLoadMore, so it passes the same enable and loading
		// checks as a pull.
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 底部“加载更多”只在打开时显示 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Turning loading off also drops a load in progress and resets the footer text.
		if (!enable) {
			loading = false;
			setFooterState(NORMAL);
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running; otherwise it resets the hint and collapses the
		// header to 0.
		if (refreshing) {
			refreshing = false;
			setHeaderState(NORMAL);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(NORMAL);
		}
	}

	public void setRefreshTime(Date time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Raw screen Y is used, and the first event of a gesture sets the base, so its dy is 0.
		if (lastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int visible = headerContent.getLayoutParams().height;
			// Example: at the top with the header hidden, a 90 px downward move shows 50 px of
			// header (90 / 1.8).
			if (getFirstVisiblePosition() == 0 && (visible > 0 || dy > 0)) {
				setHeaderHeight(visible + (int) (dy / PULL_RATIO));
				if (!refreshing) {
					// While refreshing, the state stays LOADING; otherwise it turns READY once the
					// height passes headerHeight.
					setHeaderState(headerContent.getLayoutParams().height > headerHeight ? READY : NORMAL);
				}
				pulling = true;
				// Returning true keeps the list from scrolling during the pull.
				return true;
			}
			int pulled = footerPull();
			// Applies only when the last row, the footer itself, is visible; an upward move (dy <
			// 0) grows the margin, e.g. dy -90 adds 50 px.
			if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1 && (pulled > 0 || dy < 0)) {
				setFooterPull(pulled - (int) (dy / PULL_RATIO));
				pulling = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				// A release past headerHeight starts one refresh; while a refresh runs, no new
				// callback is made.
				if (!refreshing && headerContent.getLayoutParams().height > headerHeight) {
					refreshing = true;
					setHeaderState(LOADING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				// 刷新中头部停在完全露出的高度，否则收起
				setHeaderHeight(refreshing ? headerHeight : 0);
				// The margin is read before the next line resets it, so the release still sees how
				// far the footer was pulled.
				if (footerPull() > footerReady) {
					startLoadMore();
				}
				setFooterPull(0);
				// A pull is no tap: the rows get a cancel instead of the release.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				boolean handled = super.onTouchEvent(cancel);
				cancel.recycle();
				return handled;
			}
			break;
		}
		// Moves without a pull, and releases after none, reach ListView unchanged.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		setFooterState(LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// The clamp at 0 lets an upward drag hide the header without a negative height.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == LOADING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == READY ? 180 : 0);
		headerProgress.setVisibility(state == LOADING ? View.VISIBLE : View.INVISIBLE);
		headerHint.setText(state == NORMAL ? R.string.xlistview_header_hint_normal
				: state == READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	private int footerPull() {
		// The cast needs footerContent's parent in xlistview_footer to be a LinearLayout.
		return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin = Math.max(pull, 0);
		footerContent.requestLayout();
		if (!loading) {
			// During a load the footer keeps its LOADING look.
			setFooterState(pull > footerReady ? READY : NORMAL);
		}
	}

	private void setFooterState(int state) {
		footerProgress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
		footerHintLy.setVisibility(state == LOADING ? View.GONE : View.VISIBLE);
		// LOADING hides the hint row, so the text set here does not show.
		footerHint.setText(state == READY ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}
}
