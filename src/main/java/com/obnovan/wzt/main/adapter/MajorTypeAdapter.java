package com.obnovan.wzt.main.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.example.model.MajorTypeResInfo.MajorTypeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室分类列表. Each row shows a department's name and a check mark, hidden at first, whose tag is
 * the row's Integer position: MajorTypeActivity finds the mark by that tag and toggles it.
 */
public class MajorTypeAdapter extends BaseAdapter {

	private List<MajorTypeInfo> list = new ArrayList<MajorTypeInfo>();
	/**
	 * One row per position, never handed to another position, so a shown check mark stays on its
	 * own department.
	 */
	private SparseArray<View> rows = new SparseArray<View>();
	private Context mContext;

	public MajorTypeAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public List<MajorTypeInfo> getList() {
		return list;
	}

	/**
	 * Appends a page to the current rows.
	 */
	public void setList(List<MajorTypeInfo> list) {
		if (list != null) {
			this.list.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = rows.get(position);
		if (row == null) {
			row = View.inflate(mContext, R.layout.consulation_type_item, null);
			ImageView selectImg = (ImageView) row.findViewById(R.id.consulation_type_select_img);
			selectImg.setTag(position);
			selectImg.setVisibility(View.GONE);
			rows.put(position, row);
		}
		TextView content = (TextView) row.findViewById(R.id.consulation_type_content);
		content.setText(list.get(position).getName());
		return row;
	}

}
