/*
 * Lists EducationModel entries. Each row shows the school, department, time and education level,
 * and a tap opens AddEducationExperienceActivity with that model. The static SELECT_STATE switches
 * every instance between a plain mode and a selection mode. In selection mode, a per-row image
 * toggles the model's isSelect string.
 */
package com.obnovan.wzt.main.me.adapter;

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

public class EducationListAdapter extends BaseAdapter {
	/**
	 * Static, so one value holds for every instance. 400 shows the selection images, 404 (the
	 * starting value) hides them, and any other value leaves the image as the recycled row had it.
	 */
	public static int SELECT_STATE = 404;
	private Context context;
	private List list = new ArrayList();
	private LayoutInflater mInflater = null;
	RelativeLayout education_list_rl;
	EducationModel model;
	private String where;

	public EducationListAdapter(Context context, List list, String where) {
		this.context = context;
		// Kept by reference. Every entry must be an EducationModel, because getView casts each
		// one.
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
		final ViewHolder selectHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.education_list_item, null);
			selectHolder = new ViewHolder();
			selectHolder.seleImg = (ImageView) convertView
					.findViewById(R.id.education_list_select);
			selectHolder.school = (TextView) convertView
					.findViewById(R.id.education_list_school);
			selectHolder.department = (TextView) convertView
					.findViewById(R.id.education_list_department);
			selectHolder.time = (TextView) convertView
					.findViewById(R.id.education_list_time);
			selectHolder.education = (TextView) convertView
					.findViewById(R.id.education_list_education);

			education_list_rl = (RelativeLayout) convertView
					.findViewById(R.id.education_list_rl);
			convertView.setTag(selectHolder);
		} else {
			selectHolder = (ViewHolder) convertView.getTag();
			// Looked up again even on reuse, because the row layout is kept in a field rather than
			// in the holder, and its listener must target this row's model.
			education_list_rl = (RelativeLayout) convertView
					.findViewById(R.id.education_list_rl);
		}
		final EducationModel model = (EducationModel) list.get(position);
		if (SELECT_STATE == 400) {
			selectHolder.seleImg.setVisibility(View.VISIBLE);
			selectHolder.seleImg.setBackgroundResource(R.drawable.list_no);
			// Only the exact string "false" counts as unselected; any other value, "true"
			// included, shows the delete image. A null isSelect throws here.
			if (model.getIsSelect().equals("false")) {
				selectHolder.seleImg.setBackgroundResource(R.drawable.list_no);
			} else {
				selectHolder.seleImg
						.setBackgroundResource(R.drawable.list_delete);
			}

			/**
			 * 设置监听按钮的监听并在监听事件中设置点击之后更换图片并设置是否被点中的状态 点中之后 在activity中点击删除按钮就删除它
			 * 若没点击 就不进行操作。
			 */
			selectHolder.seleImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the model at click time, flips its flag, and updates this row's image
					// at once without a list refresh.
					EducationModel eModel = (EducationModel) list
							.get(position);
					if (eModel.getIsSelect().equals("false")) {
						eModel.setIsSelect("true");
						selectHolder.seleImg
								.setBackgroundResource(R.drawable.list_delete);
						System.out.println("adapter----" + eModel.getId());
					} else {
						System.out.println("adapter----" + eModel.getId());
						eModel.setIsSelect("false");
						selectHolder.seleImg
								.setBackgroundResource(R.drawable.list_no);
					}
				}
			});
		} else if (SELECT_STATE == 404) {
			selectHolder.seleImg.setVisibility(View.GONE);
		}
		// Passes the model as the Serializable extra "model", together with the where value given
		// at construction and the type "list".
		education_list_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("model", model);
				intent.putExtras(mBundle);
				intent.putExtra("where", where);
				intent.putExtra("type", "list");
				intent.setClass(context, AddEducationExperienceActivity.class);
				context.startActivity(intent);
			}
		});
		System.out.println("model---" + model.getSchool());
		// Concatenating with "" turns a null field into the text "null" instead of throwing.
		selectHolder.school.setText(model.getSchool() + "");
		selectHolder.department.setText(model.getDepartment() + "");
		selectHolder.time.setText(model.getTime() + "");
		selectHolder.education.setText(model.getEducation() + "");
		return convertView;
	}

	static class ViewHolder {
		public TextView time;
		public TextView school;
		public TextView department;
		public TextView education;
		public ImageView seleImg;
	}
}
