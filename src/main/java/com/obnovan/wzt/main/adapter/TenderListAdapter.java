/*
 * Binds a list of EducationModel items to rows of education_list_item, reusing inflated rows
 * through a ViewHolder kept as each row's tag. The static SELECT_STATE switches every instance
 * between list mode (404), where the select icon is hidden, and edit mode (400), where tapping the
 * icon flips the item's isSelect string between "false" and "true" and swaps its drawable. Tapping
 * a row opens AddEducationExperienceActivity with that item, the where value and type "list".
 */
package com.obnovan.wzt.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.main.me.introduce.AddEducationExperienceActivity;
import com.obnovan.wzt.main.me.model.EducationModel;

import java.util.ArrayList;
import java.util.List;

public class TenderListAdapter extends BaseAdapter {

	private List list = new ArrayList();
	private LayoutInflater mInflater = null;
	private Context context;
	private String where;
	EducationModel model;
	/**
	 * Static, so one change applies to every adapter instance, and a row shows the new mode only
	 * when getView runs for it again.
	 */
	public static int SELECT_STATE = 404;// 404是列表界面,400是编辑权力
	RelativeLayout education_list_rl;

	public TenderListAdapter(Context context, List list, String where) {
		this.context = context;
		this.list = list;
		this.where = where;
		mInflater = LayoutInflater.from(context);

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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			// 获得ViewHolder对象
			holder = new ViewHolder();
			// Inflated without a parent, so the row's layout params come from the item layout
			// alone.
			convertView = mInflater.inflate(R.layout.education_list_item, null);

			// 为view控件赋值
			holder.seleImg = (ImageView) convertView
					.findViewById(R.id.education_list_select);
			holder.school = (TextView) convertView
					.findViewById(R.id.education_list_school);
			holder.department = (TextView) convertView
					.findViewById(R.id.education_list_department);
			holder.time = (TextView) convertView
					.findViewById(R.id.education_list_time);
			holder.education = (TextView) convertView
					.findViewById(R.id.education_list_education);
			// The field is overwritten by each newly inflated row, so it only ever holds the
			// layout of the most recent one.
			education_list_rl = (RelativeLayout) convertView
					.findViewById(R.id.education_list_rl);
			holder.rl = education_list_rl;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This local shadows the model field and is the value the row click listener below
		// captures.
		final EducationModel model = (EducationModel) list.get(position);
		if (SELECT_STATE == 400) {
			holder.seleImg.setVisibility(View.VISIBLE);
			holder.seleImg.setBackgroundResource(R.drawable.list_no);
			// Any value other than "false" shows the delete drawable, and a null isSelect would
			// throw here.
			if (model.getIsSelect().equals("false")) {
				holder.seleImg.setBackgroundResource(R.drawable.list_no);
			} else {
				holder.seleImg.setBackgroundResource(R.drawable.list_delete);
			}

			// The listener is replaced on every bind, so a recycled row acts on its current
			// position and not the one it was first built for.
			holder.seleImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the list again at click time so the toggle changes the stored item
					// itself.
					EducationModel eModel = (EducationModel) list.get(position);
					if (eModel.getIsSelect().equals("false")) {
						eModel.setIsSelect("true");
						holder.seleImg
						.setBackgroundResource(R.drawable.list_delete);
						System.out.println("adapter----" + eModel.getId());
					} else {
						System.out.println("adapter----" + eModel.getId());
						eModel.setIsSelect("false");
						holder.seleImg.setBackgroundResource(R.drawable.list_no);
					}
				}
			});
		} else if (SELECT_STATE == 404) {
			// The icon listener from an earlier edit-mode bind stays attached but cannot be tapped
			// while the view is gone.
			holder.seleImg.setVisibility(View.GONE);
		}

		holder.rl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("model", model);
				intent.putExtras(mBundle);
				intent.putExtra("where", where);
				intent.putExtra("type", "list");
				intent.setClass(context,
						AddEducationExperienceActivity.class);
				context.startActivity(intent);
			}
		});

		// 设置list中TextView的显示
		System.out.println("model---" + model.getSchool());
		// Appending "" turns a null field into the text "null" instead of throwing.
		holder.school.setText(model.getSchool() + "");
		holder.department.setText(model.getDepartment() + "");
		holder.time.setText(model.getTime() + "");
		holder.education.setText(model.getEducation() + "");

		return convertView;
	}

	static class ViewHolder {
		public TextView school, department, time, education;
		public ImageView seleImg;
		public RelativeLayout rl;
	}

}
