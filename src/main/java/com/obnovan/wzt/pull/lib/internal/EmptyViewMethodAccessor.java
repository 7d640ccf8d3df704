package com.obnovan.wzt.pull.lib.internal;

import android.view.View;

/**
 * An interface which classes who wrap methods to setEmptyView.
 * 
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * setEmptyView which is called by PullToRefreshListView
	 * 
	 * @param emptyView
	 *            Empty View
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * setEmptyView which is called by user calls it.
	 * 
	 * @param emptyView
	 *            Empty View
	 */
	public void setEmptyView(View emptyView);
}
