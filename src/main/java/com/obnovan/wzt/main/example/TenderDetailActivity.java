/*
 * Shows one tender order and lets the current user bid on it or contact its publisher. onCreate
 * binds the views and wires the click handlers. It reads the order id, money and avatar URL from
 * the launching intent, then posts id, token and uid to the getTenderInfo endpoint with the
 * activity as listener. onGetResult parses the reply, fills the header texts and deadline stamp,
 * then loads the bid list and sets the bottom button from the current user's own bid status. That
 * stored status later decides whether a click opens the chat screen or the bidding form, and a
 * successful bid triggers a fresh request.
 */
package com.obnovan.wzt.main.example;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnovan.wzt.R;
import com.obnovan.wzt.base.BaseActivity;
import com.obnovan.wzt.custom.view.CustomListView;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.http.NetWorkTask;
import com.obnovan.wzt.http.bean.Params;
import com.obnovan.wzt.main.adapter.TenderDetailAdapter;
import com.obnovan.wzt.main.example.model.TenderDetailData;
import com.obnovan.wzt.main.example.model.TenderDetailInfo;
import com.obnovan.wzt.main.example.model.TenderDetailResInfo;
import com.obnovan.wzt.main.me.ConnectionActivity;
import com.obnovan.wzt.tool.Constant;
import com.obnovan.wzt.tool.DataHelper;
import com.obnovan.wzt.tool.ImageHelper;
import com.obnovan.wzt.tool.Util;
import com.obnovan.wzt.tool.cache.ImageCache;
import com.obnovan.wzt.tool.cache.ImageCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenderDetailActivity extends BaseActivity {

    private static final String TAG = "TenderDetailActivity";

    /**
     * Request code for the bidding form; onActivityResult refreshes the page only for results
     * carrying this code.
     */
    private static final int REQUESTCODE = 1;

    private Context mContext;

    private HeadNavigation head_navigation;

    private TenderDetailAdapter adapter;

    private ImageView avatar;

    private TextView

    //头像用户名
    userName,

    //标书标题
    tenderTitle,

    //标金
    tenderMoney,

    //标书进度标记
    tenderProgress,

    //用户留言描述
    tenderDescription,

    //订单信息
    orderIdTime,

    //已应标人数
    tenderPersonCount,

    //截标时间以及名单用户图片标注区域
    finishTime, tenderCount,

    //底部回标按钮
    replyText,

    //进度查看与详细需求查看
    tenderDetail;

    /**
     * Starts empty and is replaced by the list from each response; the adapter receives it only
     * when it is non-empty.
     */
    private List<TenderDetailInfo> bidList = new ArrayList<TenderDetailInfo>();

    private TenderDetailData data;

    private CustomListView mListView;

    private LinearLayout orderProcess;

    //未应标情况下的layout
    private FrameLayout isNotTenderLayout;

    //已应标情况下的layout
    private RelativeLayout isTenderLayout;

    //底部连接按钮以及评价按钮
    private RelativeLayout connectionLayout, assessLayout;

    /**
     * All null until the intent or a response fills them. endtimeStamp feeds both deadline checks,
     * and curUserBidStatue stays null unless a bid from the current user is found, which sends
     * both bottom clicks to the bidding form.
     */
    private String id, nickName, title, money, remark, endtimeStamp, patientId,
            endTime, curUserBidStatue, avatarUrl;

    //滚动视图
    private ScrollView scrollview;

    private ImageButton tenderBut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tender_detail);
        mContext = getApplicationContext();
        // Order matters: views must be bound before listeners attach and before initData fills
        // them, and id must be read from the intent before sendRequest puts it into the request.
        initView();
        setListener();
        initData();
        sendRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        avatar = (ImageView) findViewById(R.id.tender_detail_user_img);
        userName = (TextView) findViewById(R.id.tender_detail_username);
        tenderMoney = (TextView) findViewById(R.id.tender_detail_money);
        tenderProgress = (TextView) findViewById(R.id.tender_detail_tag);
        tenderDescription = (TextView) findViewById(R.id.tender_description_content);
        orderIdTime = (TextView) findViewById(R.id.tendre_order_message);
        tenderPersonCount = (TextView) findViewById(R.id.tendre_order_person_count);
        finishTime = (TextView) findViewById(R.id.tender_detail_finish_time);
        tenderCount = (TextView) findViewById(R.id.tender_person_count);
        replyText = (TextView) findViewById(R.id.tender_detail_reply);
        tenderTitle = (TextView) findViewById(R.id.tender_detail_title);
        tenderDetail = (TextView) findViewById(R.id.tender_detail_tv);
        tenderBut = (ImageButton) findViewById(R.id.tender_detail_reply_but);
        head_navigation = (HeadNavigation) findViewById(R.id.tender_detail_head_navigation);
        head_navigation.setBackImageResource(R.drawable.back);
        head_navigation.setText("标书详情");
        orderProcess = (LinearLayout) findViewById(R.id.tender_order_process_ly);
        mListView = (CustomListView) findViewById(R.id.tender_detail_listview);
        connectionLayout = (RelativeLayout) findViewById(R.id.me_tender_detail_connection_ly);
        assessLayout = (RelativeLayout) findViewById(R.id.me_tender_detail_assess_ly);
        isTenderLayout = (RelativeLayout) findViewById(R.id.me_tender_detail_bottom_rl);
        isNotTenderLayout = (FrameLayout) findViewById(R.id.tender_detail_reply_ly);
        scrollview = (ScrollView) findViewById(R.id.tender_detail_scrollview);
        // Default state before any reply arrives: clickable and labelled to place a bid.
        setButtonStatue(true, "立即投标");
    }

    private void initData() {
        avatarUrl = getIntent().getStringExtra("avatar_url");
        // Only the in-memory image cache is consulted, with no download; on a cache miss, or when
        // rounding gives no bitmap, the default head image is shown.
        Bitmap bitmap = ImageHelper.toRoundBitmap(ImageCache.getInstance().get(avatarUrl));
        if (bitmap != null) {
            avatar.setImageBitmap(bitmap);
        } else
            avatar.setImageResource(R.drawable.no_net_head);
        id = getIntent().getStringExtra("order_id");
        money = getIntent().getStringExtra("money");
        // The money text comes straight from the intent and is later passed on unchanged to the
        // bidding form and the demand page.
        tenderMoney.setText(money);
        adapter = new TenderDetailAdapter(mContext, uid, new ImageCallbackListener() {

            @Override
            public void imageLoaded(Bitmap bitmap, Object tag) {

                // Row images arrive asynchronously, so the target view is looked up by its tag at
                // callback time; findViewWithTag returns null when no visible row carries that
                // tag, and the image is then dropped.
                ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
                if (imageView != null) {
                    imageView.setImageBitmap(ImageHelper.toRoundBitmap(bitmap));
                }
            }
        });
        mListView.setAdapter(adapter);
        // Starts the page at the top.
        scrollview.smoothScrollTo(0, 0);
    }

    /**
     * Runs at start and again after a successful bid, so each reply fully redraws the header and
     * button. uid and token are the inherited session values, isShowProgress asks NetWorkTask to
     * show progress, and the reply comes back through onGetResult because the activity is the
     * listener.
     */
    public void sendRequest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("token", token);
        params.put("uid", uid);
        String url = Constant.url + "/doctor/getTenderInfo";
        Params httpParams = new Params();
        httpParams.isShowProgress = true;
        httpParams.listener = this;
        httpParams.url = url;
        httpParams.params = params;
        new NetWorkTask().executeProxy(httpParams);
    }

    @Override
    public void onGetResult(Object result, int iError) {
        super.onGetResult(result, iError);
        if (result != null) {
            // Logs the raw reply at error level before parsing.
            Log.e(TAG, result.toString());
            mListView.setVisibility(View.VISIBLE);
            TenderDetailResInfo res_info =
                    (TenderDetailResInfo) DataHelper.parserJsonToObj(result, TenderDetailResInfo.class);
            data = res_info.getData();
            // setTenderMes must run before the bid-list branch because it sets endtimeStamp, which
            // both deadline checks below read; it also returns early on its own when data is null.
            setTenderMes();
            if (data != null) {
                bidList = data.getBidList();
                // A null or empty bid list leaves the old list and count text untouched, and the
                // button keeps its "立即投标" label from initView unless the deadline has passed.
                if (bidList != null && !bidList.isEmpty()) {
                    setMeIsTender();
                    // The header counts the bids received, so a list of three reads 应用列表（3）.
                    tenderCount.setText("应用列表（" + bidList.size() + "）");
                    adapter.setTenderList(bidList);
                    adapter.notifyDataSetChanged();
                } else if (!Util.isNotOverdue(endtimeStamp)) {
                    setButtonStatue(false, "已结束");
                }
            }
        }
    }

    /**
     * Picks the button state from the first bid whose user id equals the current uid, then
     * returns. If no bid matches, the button keeps its present state and curUserBidStatue its old
     * value. Once the deadline has passed, every user sees a disabled 已结束, whatever their status.
     */
    private void setMeIsTender() {
        //截标时间未过
        if (Util.isNotOverdue(endtimeStamp)) {
            for (TenderDetailInfo info : bidList) {
                if (uid.equals(info.getUser_id())) {
                    curUserBidStatue = info.getBidstatus_id();
                    if (Constant.BID_STATUE_STEP_ONE.equals(curUserBidStatue)) {//1 投标
                        setButtonStatue(false, "已投标");
                    } else if (Constant.BID_STATUE_STEP_TWO.equals(curUserBidStatue)) {//2 未中标
                        setButtonStatue(false, "未中标");
                    } else
                        //3 状态显示-回复按钮状态，可点击-跳转-聊天（页面）
                        if (Constant.BID_STATUE_STEP_THREE.equals(curUserBidStatue)) {
                            setButtonStatue(true, "联系TA");
                        } else
                            //4 可进行聊天 状态显示-回复按钮状态，可点击-跳转-聊天（页面）
                            if (Constant.BID_STATUE_STEP_FOUR.equals(curUserBidStatue)) {
                                setButtonStatue(true, "联系TA");
                            } else
                                //5 是否评价页面（业务员） 已完成+评价页面
                                if (Constant.BID_STATUE_STEP_FIVE.equals(curUserBidStatue)) {
                                    setIsTenderButton();
                                } else
                                    //6 已评价
                                    if (Constant.BID_STATUE_STEP_SIX.equals(curUserBidStatue)) {
                                        setButtonStatue(false, "已评价");
                                    } else
                                        //7 已结束
                                        if (Constant.BID_STATUE_STEP_SEVEN.equals(curUserBidStatue)) {
                                            setButtonStatue(false, "已结束");
                                        }

                    // A status matching none of the constants is still stored in curUserBidStatue
                    // but changes no view.
                    return;
                }
            }
        } else
            setButtonStatue(false, "已结束");
    }

    /**
     * Replaces the bid bar with the completed-order bar; both of its entries open
     * ConnectionActivity with the same patient and tender ids.
     */
    private void setIsTenderButton() {
        isNotTenderLayout.setVisibility(View.GONE);
        isTenderLayout.setVisibility(View.VISIBLE);

        connectionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TenderDetailActivity.this, ConnectionActivity.class);
                intent.putExtra("patientId", patientId);
                intent.putExtra("tenderId", id);
                startActivity(intent);
            }
        });

        assessLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TenderDetailActivity.this, ConnectionActivity.class);
                intent.putExtra("patientId", patientId);
                intent.putExtra("tenderId", id);
                startActivity(intent);
            }
        });
    }

    /**
     * Always makes the button visible, then gives button and label the same clickable flag.
     * Clickable uses the selectable background and white text; otherwise the cancel background and
     * the item_username colour. Later calls overwrite earlier ones, so the last state set wins.
     */
    private void setButtonStatue(boolean isClick, String label) {
        tenderBut.setVisibility(View.VISIBLE);
        replyText.setText(label);
        tenderBut.setClickable(isClick);
        replyText.setClickable(isClick);
        if (isClick) {
            tenderBut.setBackgroundResource(R.drawable.reply_but_select);
            replyText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            tenderBut.setBackgroundResource(R.drawable.bottom_cancl);
            replyText.setTextColor(mContext.getResources().getColor(R.color.item_username));
        }
    }

    /**
     * Copies the reply's header values into the fields the click handlers and deadline checks
     * read, and into the views. With null data nothing changes and earlier values remain.
     */
    private void setTenderMes() {
        if (data != null) {
            title = data.getTitle();
            nickName = data.getNickname();
            remark = data.getRemark();
            endTime = data.getEndtime();
            endtimeStamp = data.getEndtime_timestamp();

            tenderTitle.setText(title);
            userName.setText(nickName);
            tenderProgress.setText(data.getDeposit());
            tenderDescription.setText(remark);
            // The count comes from the reply's bid_num, not from the size of the bid list.
            tenderPersonCount.setText("已应标：" + data.getBid_num() + "人");
            orderIdTime.setText("订单编号：" + data.getOrderid() + "，" + data.getCreatetime() + "发布");
            finishTime.setText("剩余" + endTime);

            // The publisher's user id, passed as patientId whenever ConnectionActivity is opened.
            patientId = data.getUser_id();
        }
    }

    private void setListener() {
        head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // The handler returns true for every event, consuming all touches on the back
                // view, and the screen closes only when the finger lifts.
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_UP:
                        TenderDetailActivity.this.finish();
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
        tenderDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the cached header values; if tapped before a reply arrives, nick name,
                // title and remark are still null.
                Intent intent = new Intent(TenderDetailActivity.this, TenderDemandDetailActivity.class);
                intent.putExtra("order_id", id);
                intent.putExtra("nick_name", nickName);
                intent.putExtra("title", title);
                intent.putExtra("money", money);
                intent.putExtra("remark", remark);
                intent.putExtra("avatar_url", avatarUrl);
                startActivity(intent);
            }
        });
        orderProcess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(TenderDetailActivity.this, TenderProcessActivity.class);
                // endTime is null until the first reply has been parsed.
                intent.putExtra("id", id);
                intent.putExtra("endTime", endTime);
                startActivity(intent);
            }
        });
        tenderBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Statuses three to five open the chat screen with the publisher and tender ids;
                // any other status, including null when the user has not bid, falls through to the
                // bidding form.
                if (Constant.BID_STATUE_STEP_THREE.equals(curUserBidStatue)
                        || Constant.BID_STATUE_STEP_FOUR.equals(curUserBidStatue)
                        || Constant.BID_STATUE_STEP_FIVE.equals(curUserBidStatue)) {
                    Intent intent = new Intent(TenderDetailActivity.this, ConnectionActivity.class);
                    intent.putExtra("patientId", patientId);
                    intent.putExtra("tenderId", id);
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(TenderDetailActivity.this, TenderMessageActivity.class);

                intent.putExtra("money", money);
                intent.putExtra("tender_id", id);
                // Started for a result so that a successful bid can refresh this page through
                // onActivityResult.
                startActivityForResult(intent, REQUESTCODE);
            }
        });
        replyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like the button, the label sends statuses three to five to chat.
                tenderBut.setBackgroundResource(R.drawable.reply_select_but);
                if (Constant.BID_STATUE_STEP_THREE.equals(curUserBidStatue)
                        || Constant.BID_STATUE_STEP_FOUR.equals(curUserBidStatue)
                        || Constant.BID_STATUE_STEP_FIVE.equals(curUserBidStatue)) {
                    Intent intent = new Intent(TenderDetailActivity.this, ConnectionActivity.class);
                    intent.putExtra("patientId", patientId);
                    intent.putExtra("tenderId", id);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(TenderDetailActivity.this, TenderMessageActivity.class);
                intent.putExtra("money", money);
                intent.putExtra("tender_id", id);
                startActivityForResult(intent, REQUESTCODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes only when the form finished with RESULT_OK, the request code matches and its
        // SUCCESS extra equals Constant.SUCCESS; a cancelled or failed bid leaves the page
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE && Constant.SUCCESS.equals(data
                .getStringExtra("SUCCESS"))) {
            sendRequest();
        }
    }
}
