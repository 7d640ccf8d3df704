package com.obnovan.wzt.custom.view;

import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;

import com.obnovan.wzt.custom.view.listview.XListView;

/**
 * <p>
 * description: 下拉刷新、上拉加载的 ListView（XListView 的头部和底部）
 * </p>
 * A pull down at the top calls pullDownRefresh, a pull up at the end calls pullUpRefresh; the
 * on...Complete methods end them.
 */
public class PullListView extends XListView implements XListView.IXListViewListener {

	public interface RefreshListener {
		public void pullDownRefresh();

		public void pullUpRefresh();
	}

	private RefreshListener refreshListener;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setXListViewListener(this);
		setPullLoadEnable(true);
	}

	public void setRefreshListener(RefreshListener l) {
		refreshListener = l;
	}

	public void onPulldownRefreshComplete() {
		stopRefresh();
		setRefreshTime(new Date());
	}

	public void onPullupRefreshComplete() {
		stopLoadMore();
	}

	@Override
	public void onRefresh() {
		if (refreshListener != null) {
			refreshListener.pullDownRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (refreshListener != null) {
			refreshListener.pullUpRefresh();
		}
	}
}
