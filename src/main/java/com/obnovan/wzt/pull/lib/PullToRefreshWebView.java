/*
 * Turns a downward drag at the page top into a WebView reload. onInterceptTouchEvent records the
 * press and claims the gesture once the finger has moved down more than touchSlop with the page
 * scrolled to 0. onTouchEvent then grows the header and, on release, either starts a refresh or
 * collapses it. refreshing blocks new drags until the chrome client reports progress 100.
 */
package com.obnovan.wzt.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;

/**
 * <p>
 * description: 下拉刷新的 WebView 容器
 * </p>
 * Holds a pull header above a WebView (getRefreshableView). Pulling down while the page is at its
 * top and releasing past the header's height reloads the page; the header closes once the page has
 * loaded (WebChromeClient progress 100).
 */
public class PullToRefreshWebView extends LinearLayout {

	private final View header, headerImage, headerProgress;
	private final TextView headerText;
	private final WebView webView;
	private final int headerHeight, touchSlop;
	private float downY, lastY;
	private boolean dragging, refreshing;

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerImage = header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// Taken from the layout's fixed height before setHeaderHeight(0) overwrites the same
		// params; a wrap_content or match_parent value here would be negative.
		headerHeight = header.getLayoutParams().height;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(header);
		setHeaderHeight(0);

		webView = new WebView(context);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (refreshing && newProgress == 100) {
					refreshing = false;
					headerImage.setVisibility(View.VISIBLE);
					headerProgress.setVisibility(View.GONE);
					headerText.setText(R.string.pull_to_refresh_pull_label);
					setHeaderHeight(0);
				}
			}
		});
		// Height 0 with weight 1 lets the WebView fill whatever space the header leaves.
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public WebView getRefreshableView() {
		return webView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 页面在顶部时向下拉才由头部接手
			if (!refreshing && webView.getScrollY() == 0 && ev.getY() - downY > touchSlop) {
				// Reaching here needs a downward move larger than touchSlop from downY, so taps
				// and small jitters still reach the WebView; lastY starts here, so the header
				// grows only from this point.
				dragging = true;
				lastY = ev.getY();
			}
			break;
		}
		// Returning true takes later events from the WebView and sends them to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Half the finger's travel, e.g. a 60 px move adds 30 px; setHeaderHeight clamps at 0,
			// so pulling back up cannot go negative.
			setHeaderHeight(header.getLayoutParams().height + (int) ((ev.getY() - lastY) / 2));
			lastY = ev.getY();
			boolean ready = header.getLayoutParams().height > headerHeight;
			headerImage.setRotation(ready ? 180 : 0);
			headerText.setText(ready ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Example: with headerHeight 100, a header at 101 refreshes and one at exactly 100
			// collapses.
			if (header.getLayoutParams().height > headerHeight) {
				refreshing = true;
				headerImage.setRotation(0);
				headerImage.setVisibility(View.GONE);
				headerProgress.setVisibility(View.VISIBLE);
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				// The header snaps back to its layout height and stays there until the chrome
				// client sees 100.
				setHeaderHeight(headerHeight);
				webView.reload();
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(height, 0);
		header.requestLayout();
	}
}
