/*
 * Binds a list of ConnectionInfo entries to rows of one layout that holds a left and a right
 * message block, and shows only one block per row. An entry whose uid equals the userId given at
 * construction uses the left block; every other entry uses the right block. Each row shows the
 * time, the nickname, a round avatar, and either the text content or a picture. Avatars and
 * pictures come from the shared ImageCache when they are already there; otherwise an ImageDownload
 * is started with the callback listener. setList appends, so callers must call clearData first to
 * replace the contents.
 */
package com.obnovan.wzt.main.me.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.example.widget.OriginalPicDialog;
import com.obnovan.wzt.main.me.model.ConnectionInfo;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;
import com.obnovan.wzt.tool.cache.ImageDownload;

import java.util.ArrayList;
import java.util.List;

public class ConnectionAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter: setList copies entries into it, and getList returns this same
	 * instance, so changes made through that reference show after the next refresh.
	 */
	private List<ConnectionInfo> list = new ArrayList<ConnectionInfo>();

	private String userId;
	private Context mContext;
	/**
	 * May be null. In that case no download starts, a missing avatar keeps the placeholder head,
	 * and a missing picture keeps whatever the recycled view last showed.
	 */
	private ImageCallbackListener callbackListener;

	public ConnectionAdapter(String userId, Context context,
			ImageCallbackListener callbackListener) {
		this.userId = userId;
		this.mContext = context;
		this.callbackListener = callbackListener;
	}

	public List<ConnectionInfo> getList() {
		return list;
	}

	public void clearData() {
		list.clear();
	}

	/**
	 * Appends to the current entries rather than replacing them, and ignores a null argument. Call
	 * clearData first to start from an empty list.
	 */
	public void setList(List<ConnectionInfo> datas) {
		if (datas != null) {
			list.addAll(datas);
		}
	}

	@Override
	public int getCount() {
		return !list.isEmpty() && list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns null only for an empty list; on a non-empty list, an index out of range still
		// throws from get.
		return !list.isEmpty() && list != null ? list.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run once for each inflated view.
		if (view != null) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			view = View.inflate(this.mContext, R.layout.tender_connection_item,
					null);
			viewHolder.leftLayout = (LinearLayout) view
					.findViewById(R.id.tender_connection_left_layout);
			viewHolder.userHeadLeft = (ImageView) view
					.findViewById(R.id.left_user_img);
			viewHolder.contentPicLeft = (ImageView) view
					.findViewById(R.id.left_reply_img);
			viewHolder.contentTextLeft = (TextView) view
					.findViewById(R.id.left_reply_text);
			viewHolder.timeLeft = (TextView) view
					.findViewById(R.id.left_reply_time);
			viewHolder.userNameLeft = (TextView) view
					.findViewById(R.id.left_reply_username);

			viewHolder.rightLayout = (LinearLayout) view
					.findViewById(R.id.tender_connection_right_layout);
			viewHolder.userHeadRight = (ImageView) view
					.findViewById(R.id.right_user_img);
			viewHolder.contentPicRight = (ImageView) view
					.findViewById(R.id.right_reply_img);
			viewHolder.contentTextRight = (TextView) view
					.findViewById(R.id.right_reply_text);
			viewHolder.timeRight = (TextView) view
					.findViewById(R.id.right_reply_time);
			viewHolder.userNameRight = (TextView) view
					.findViewById(R.id.right_reply_username);
			view.setTag(viewHolder);
		}

		// Read straight from the list rather than through getItem. A null entry leaves the
		// recycled view exactly as it was last bound.
		ConnectionInfo info = list.get(position);
		if (info != null) {
			// The uid match picks the block. The unused block is set GONE each time, so a recycled
			// view never shows both blocks.
			if (userId.equals(info.getUid())) {
				viewHolder.leftLayout.setVisibility(View.VISIBLE);
				viewHolder.rightLayout.setVisibility(View.GONE);

				final String avatarUrl = info.getThumb_avatar();
				final String contentUrl = info.getFullpath();
				viewHolder.timeLeft.setText(Util.timeStampForDate(info.getTime()));
				viewHolder.userNameLeft.setText(info.getNickname());
				if (Util.isNotBlank(avatarUrl)) {
					// The avatar tag and cache key join the position and the URL; for example,
					// position 3 and "a.png" give "3a.png", so the same URL at two positions is
					// cached separately. The download instead receives the URL and the position as
					// separate arguments, plus "LRU".
					viewHolder.userHeadLeft.setTag(new StringBuilder().append(
							position).append(avatarUrl).toString());
					Bitmap bitmap = ImageCache.getInstance().get(
							new StringBuilder().append(position).append(
									avatarUrl).toString());
					if (bitmap != null) {
						viewHolder.userHeadLeft
								.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
					} else {
						viewHolder.userHeadLeft
								.setImageResource(R.drawable.no_net_head);
						if (callbackListener != null) {
							ImageDownload imgDownload = new ImageDownload(
									callbackListener);
							imgDownload.execute(avatarUrl, new StringBuilder()
									.append(position).toString(), "LRU");
						}
					}
				}
				// Text takes precedence over a picture: the picture branch runs only when the
				// content is blank. When both are blank, neither branch runs, and the text and
				// picture views keep the visibility and content of the row this view showed
				// before.
				if (Util.isNotBlank(info.getContent())) {
					viewHolder.contentTextLeft.setVisibility(View.VISIBLE);
					viewHolder.contentPicLeft.setVisibility(View.GONE);
					viewHolder.contentTextLeft.setText(info.getContent());
				}
				else if (Util.isNotBlank(contentUrl)) {
					viewHolder.contentTextLeft.setVisibility(View.GONE);
					viewHolder.contentPicLeft.setVisibility(View.VISIBLE);
					viewHolder.contentPicLeft.setTag(new StringBuilder()
							.append(position).append(contentUrl).toString());
					// Unlike the avatar, the picture is looked up by its bare URL, although its
					// tag still carries the position prefix.
					Bitmap bitmap = ImageCache.getInstance().get(contentUrl);
					if (bitmap != null) {
						viewHolder.contentPicLeft.setImageBitmap(bitmap);
					} else {
						if (callbackListener != null) {
							ImageDownload imgDownload = new ImageDownload(
									callbackListener);
							imgDownload.execute(contentUrl, new StringBuilder()
									.append(position).toString(), "LRU");
						}
					}
					
					// The dialog gets the bare contentUrl, the key the download caches the picture
					// under.
					viewHolder.contentPicLeft
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OriginalPicDialog picDialog = new OriginalPicDialog(
										mContext, contentUrl);
								picDialog.getWindow().setBackgroundDrawableResource(
										android.R.color.white);
								picDialog.show();
							}
					});
				}
				
				
				
			} else {
				viewHolder.leftLayout.setVisibility(View.GONE);
				viewHolder.rightLayout.setVisibility(View.VISIBLE);

				final String avatarUrl = info.getThumb_avatar();
				final String contentUrl = info.getFullpath();
				viewHolder.timeRight.setText(Util.timeStampForDate(info.getTime()));
				viewHolder.userNameRight.setText(info.getNickname());
				// Same steps as the left block, except that here the avatar is bound after the
				// content.
				if (Util.isNotBlank(info.getContent())) {
					viewHolder.contentTextRight.setVisibility(View.VISIBLE);
					viewHolder.contentPicRight.setVisibility(View.GONE);
					viewHolder.contentTextRight.setText(info.getContent());
				}
				else if (Util.isNotBlank(contentUrl)) {
					viewHolder.contentTextRight.setVisibility(View.GONE);
					viewHolder.contentPicRight.setVisibility(View.VISIBLE);
					viewHolder.contentPicRight.setTag(new StringBuilder()
							.append(position).append(contentUrl).toString());
					Bitmap bitmap = ImageCache.getInstance().get(contentUrl);
					if (bitmap != null) {
						viewHolder.contentPicRight.setImageBitmap(bitmap);
					} else {
						if (callbackListener != null) {
							ImageDownload imgDownload = new ImageDownload(
									callbackListener);
							imgDownload.execute(contentUrl, new StringBuilder()
									.append(position).toString(), "LRU");
						}
					}
					
					viewHolder.contentPicRight
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OriginalPicDialog picDialog = new OriginalPicDialog(
										mContext, contentUrl);
								picDialog.getWindow().setBackgroundDrawableResource(
										android.R.color.white);
								picDialog.show();
							}
					});
				}
				if (Util.isNotBlank(avatarUrl)) {
					viewHolder.userHeadRight
							.setTag(new StringBuilder().append(position)
									.append(avatarUrl).toString());
					Bitmap bitmap = ImageCache.getInstance().get(
							new StringBuilder().append(position).append(
									avatarUrl).toString());
					if (bitmap != null) {
						viewHolder.userHeadRight
								.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
					} else {
						viewHolder.userHeadRight
								.setImageResource(R.drawable.no_net_head);
						if (callbackListener != null) {
							ImageDownload imgDownload = new ImageDownload(
									callbackListener);
							imgDownload.execute(avatarUrl, new StringBuilder()
									.append(position).toString(), "LRU");
						}
					}
				}
			}
		}

		return view;
	}

	/**
	 * Holds the views of both blocks, so one recycled row can serve either sender.
	 */
	static class ViewHolder {
		LinearLayout leftLayout;
		ImageView userHeadLeft;
		ImageView contentPicLeft;
		TextView contentTextLeft;
		TextView timeLeft;
		TextView userNameLeft;

		LinearLayout rightLayout;
		ImageView userHeadRight;
		ImageView contentPicRight;
		TextView contentTextRight;
		TextView timeRight;
		TextView userNameRight;
	}
}
