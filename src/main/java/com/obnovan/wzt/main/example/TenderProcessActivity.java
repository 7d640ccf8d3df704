/*
 * Shows the progress of one order as a chart of six steps joined by five connector lines. onCreate
 * binds the views and reads the "id" and "endTime" extras, then posts id, token and uid through
 * NetWorkTask with this activity as listener. onGetResult parses the reply into
 * TenderProcessResInfo and passes a non-empty data list to setProcess. setProcess places each
 * entry in a slot chosen by its deposit_status, writes its name as the label, and picks icon and
 * line drawables from its flag.
 */
package com.obnovan.wzt.main.example;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.example.model.TenderProcessResInfo;
import com.obnovan.wzt.main.example.model.TenderProcessResInfo.TenderProcessInfo;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单进程
 */
public class TenderProcessActivity extends BaseActivity {

	private HeadNavigation head_navigation;
	/**
	 * Step icons, one per slot; line n is the connector after step n, so the sixth step has none.
	 */
	private ImageView		 tender_process_img1;
	private ImageView		 tender_process_img2;
	private ImageView		 tender_process_img3;
	private ImageView		 tender_process_img4;
	private ImageView		 tender_process_img5;
	private ImageView        tender_process_img6;
	private ImageView		 tender_process_line1;
	private ImageView		 tender_process_line2;
	private ImageView		 tender_process_line3;
	private ImageView		 tender_process_line4;
	private ImageView		 tender_process_line5;
	/**
	 * Labels for the six slots, filled with each entry's name.
	 */
	private TextView       tender_process_text1;
	private TextView       tender_process_text2;
	private TextView       tender_process_text3;
	private TextView       tender_process_text4;
	private TextView       tender_process_text5;
	private TextView       tender_process_text6;
	/**
	 * Displays "剩余：" followed by the "endTime" extra.
	 */
	private TextView       timeTv;
	
	private Context mContext;
	/**
	 * Order id from the "id" extra, sent as the request's "id" parameter.
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_process);
		mContext = this;
		// initView reads id and binds the views that onGetResult later writes to, so it must run
		// before sendRequest.
		initView();
		setListeren();
		sendRequest();
	}
	
	private void initView(){
		head_navigation = (HeadNavigation) findViewById(R.id.tender_process_navigation);
		head_navigation.setBackImageResource(R.drawable.back);
		head_navigation.setText("订单进程");
		timeTv = (TextView) findViewById(R.id.tender_process_endtime);
		id = getIntent().getStringExtra("id");
		timeTv.setText("剩余：" + getIntent().getStringExtra("endTime"));
		
		tender_process_img1 = (ImageView) findViewById(R.id.tender_process_img1);
		tender_process_img2 = (ImageView) findViewById(R.id.tender_process_img2);
		tender_process_img3 = (ImageView) findViewById(R.id.tender_process_img3);
		tender_process_img4 = (ImageView) findViewById(R.id.tender_process_img4);
		tender_process_img5 = (ImageView) findViewById(R.id.tender_process_img5);
		tender_process_img6 = (ImageView) findViewById(R.id.tender_process_img6);
		tender_process_line1 = (ImageView) findViewById(R.id.tender_process_line1);
		tender_process_line2 = (ImageView) findViewById(R.id.tender_process_line2);
		tender_process_line3 = (ImageView) findViewById(R.id.tender_process_line3);
		tender_process_line4 = (ImageView) findViewById(R.id.tender_process_line4);
		tender_process_line5 = (ImageView) findViewById(R.id.tender_process_line5);
		tender_process_text1 = (TextView) findViewById(R.id.tender_process_text1);
		tender_process_text2 = (TextView) findViewById(R.id.tender_process_text2);
		tender_process_text3 = (TextView) findViewById(R.id.tender_process_text3);
		tender_process_text4 = (TextView) findViewById(R.id.tender_process_text4);
		tender_process_text5 = (TextView) findViewById(R.id.tender_process_text5);
		tender_process_text6 = (TextView) findViewById(R.id.tender_process_text6);
	}
	
	/**
	 * 设置流程图
	 * @param infos
	 */
	private void setProcess(List<TenderProcessInfo> infos){
		// Entries are applied in list order, so a later entry with the same deposit_status
		// overwrites an earlier one's slot.
		for(TenderProcessInfo info : infos){
			// Name and flag are trimmed, but deposit_status is compared exactly as received.
			String name = info.getName().trim();
			String flag = info.getFlag().trim();
			String flagStatue = info.getDeposit_status();
			// Status "0" fills slot 1 and statuses "2" to "6" fill slots 2 to 6. Status "1" or any
			// other value matches no branch, and the entry is skipped.
			if("0".equals(flagStatue)){
				tender_process_text1.setText(name);
				// Flag "2" gives tender_no with an unfinished line, "1" gives tender_pro with an
				// unfinished line, and "0" gives tender_yes with a finished line. Any other flag
				// changes only the label. Example: status "3", flag "1" sets slot 3's label, makes
				// img3 tender_pro and makes line3 tender_no_finish.
				if("2".equals(flag)){
					tender_process_img1.setBackgroundResource(R.drawable.tender_no);
					tender_process_line1.setBackgroundResource(R.drawable.tender_no_finish);
				}else if("1".equals(flag)){
					tender_process_img1.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line1.setBackgroundResource(R.drawable.tender_no_finish);
					
				}else if("0".equals(flag)){
					tender_process_img1.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line1.setBackgroundResource(R.drawable.tender_finish);
					
				}
			}else
				if("2".equals(flagStatue)){
				tender_process_text2.setText(name);
				if("2".equals(flag)){
					tender_process_img2.setBackgroundResource(R.drawable.tender_no);
					tender_process_line2.setBackgroundResource(R.drawable.tender_no_finish);
				}else if("1".equals(flag)){
					tender_process_img2.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line2.setBackgroundResource(R.drawable.tender_no_finish);
					
				}else if("0".equals(flag)){
					tender_process_img2.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line2.setBackgroundResource(R.drawable.tender_finish);
					
				}
			}else
				if("3".equals(flagStatue)){
				tender_process_text3.setText(name);
				if("2".equals(flag)){
					tender_process_img3.setBackgroundResource(R.drawable.tender_no);
					tender_process_line3.setBackgroundResource(R.drawable.tender_no_finish);
				}else if("1".equals(flag)){
					tender_process_img3.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line3.setBackgroundResource(R.drawable.tender_no_finish);
					
				}else if("0".equals(flag)){
					tender_process_img3.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line3.setBackgroundResource(R.drawable.tender_finish);
					
				}
			}else
				if("4".equals(flagStatue)){
				tender_process_text4.setText(name);
				if("2".equals(flag)){
					tender_process_img4.setBackgroundResource(R.drawable.tender_no);
					tender_process_line4.setBackgroundResource(R.drawable.tender_no_finish);
				}else if("1".equals(flag)){
					tender_process_img4.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line4.setBackgroundResource(R.drawable.tender_no_finish);
					
				}else if("0".equals(flag)){
					tender_process_img4.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line4.setBackgroundResource(R.drawable.tender_finish);
					
				}
			}else
				if("5".equals(flagStatue)){
				tender_process_text5.setText(name);
				if("2".equals(flag)){
					tender_process_img5.setBackgroundResource(R.drawable.tender_no);
					tender_process_line5.setBackgroundResource(R.drawable.tender_no_finish);
				}else if("1".equals(flag)){
					tender_process_img5.setBackgroundResource(R.drawable.tender_pro);
					tender_process_line5.setBackgroundResource(R.drawable.tender_no_finish);
					
				}else if("0".equals(flag)){
					tender_process_img5.setBackgroundResource(R.drawable.tender_yes);
					tender_process_line5.setBackgroundResource(R.drawable.tender_finish);
					
				}
			}else
				if("6".equals(flagStatue)){
				// The last slot has no connector line, so only its icon is set.
				tender_process_text6.setText(name);
				if("2".equals(flag)){
					tender_process_img6.setBackgroundResource(R.drawable.tender_no);
				}else if("1".equals(flag)){
					tender_process_img6.setBackgroundResource(R.drawable.tender_pro);
					
				}else if("0".equals(flag)){
					tender_process_img6.setBackgroundResource(R.drawable.tender_yes);
				}
			}
		}
	}
	
	private void setListeren(){
		// The event is consumed and the activity closes when the finger lifts.
		head_navigation.getBack().setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					finish();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	private void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("id", id);
		// token and uid are not declared in this class, so they are inherited from BaseActivity.
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		String url = Constant.url + Constant.getTenderProcess;
		Params params = new Params();
		// Setting listener to this routes the response back to onGetResult, with a progress
		// indicator shown while the request runs.
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}
	
	@Override
	public void onGetResult(Object t, int iError) {
		// Only a non-null result is parsed. A null or empty data list leaves the chart as the
		// layout draws it.
		super.onGetResult(t, iError);
		if(t != null){
			TenderProcessResInfo resInfo = (TenderProcessResInfo) DataHelper.parserJsonToObj(t, TenderProcessResInfo.class);
			List<TenderProcessInfo> list = resInfo.getData();
			if(list != null && !list.isEmpty()){
				setProcess(list);
			}	
		}
	}
}
