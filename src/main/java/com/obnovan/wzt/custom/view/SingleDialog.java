/*
 * Builds and shows a single-choice AlertDialog directly from the constructor, choosing the sex or
 * education item list by the type argument. Each item tap stores the chosen label in content and
 * its 1-based position in index. In the sex branch, the confirm button passes both values to the
 * SingleListeren.
 */
package com.obnovan.wzt.custom.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obnovan.wzt.R;
import com.obnovan.wzt.callback.SingleListeren;

public class SingleDialog {
	private Context context;
	private SingleListeren sinListeren;// choose result listener 
	private String type;
	private String content;
	private String index;
	public SingleDialog(Context context,SingleListeren sinListeren,String type){
		this.context=context;
		this.sinListeren=sinListeren;
		this.type=type;
		onCreateDialog(type);
	}
	/**
	 * A type other than the two handled values still shows a dialog, but one with no title, items
	 * or buttons. A null type throws NullPointerException at the first equals call.
	 */
	protected  void onCreateDialog(String type) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		if(type.equals("sex")){ //select sex
			builder.setTitle("请选择性别");
			// The first item is shown selected, so confirming at once passes it, like a tap on it.
			index="1";
			content=context.getResources().getStringArray(R.array.sex)[0];
			builder.setSingleChoiceItems(R.array.sex, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String choice=context.getResources().getStringArray(R.array.sex)[which];
					System.out.println("您选择了"+choice+"   "+which);
					// Positions are reported 1-based: which=0 gives index "1", and which=1 gives
					// "2".
					index=(which+1)+"";
					content=choice;
				}
			});
			builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("content---"+content+"index----"+index);
					sinListeren.selectResult(content,index);
				}
			});
		}else if(type.equals("education")){
			builder.setTitle("请选择学历");  
	        // Unlike the sex branch, content and index keep their earlier values (null on a fresh
	        // dialog) until an item is tapped.
	        builder.setSingleChoiceItems(R.array.education, 0, new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	                String choice = context.getResources().getStringArray(R.array.education)[which];  
	                System.out.println("您选择了" + choice+"   "+which);
	                index=(which+1)+"";
					content=choice;	            }  
	        });  
	        builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("content---"+content+"index----"+index);
				}
			});
		}
		builder.create().show();  
	}
}
