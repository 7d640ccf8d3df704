/*
 * Demonstrates a pull-to-refresh list of placeholder strings on a PullListView. initData fills a
 * LinkedList with nine fixed strings and binds MyAdapter. A pull down or up sleeps one second on a
 * new thread, then posts to handler so the main thread adds five numbered strings to the front or
 * back, notifies the adapter and ends the pull. The counter i is shared by both directions, so the
 * numbers keep rising across pulls.
 */
package com.obnovan.wzt.main.example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.R;
import com.obnovan.wzt.custom.view.HeadNavigation;
import com.obnovan.wzt.custom.view.PullListView;

import java.util.LinkedList;

public class ConsulationReplyActivity extends Activity implements PullListView.RefreshListener {
    // 上下文
    private Context mContext;

    // listview
    private PullListView mListView;
    private MyAdapter adapter;

    private LinkedList<String> data;
    private HeadNavigation head_navigation;
    /**
     * Running number for generated rows, shared by both pull directions: after one pull each it
     * has reached 11.
     */
    int i = 1;
    /**
     * Created with the activity on the main thread, so the Runnables posted from worker threads
     * change data and the views there.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consulation_reply);
        // Application context that MyAdapter uses to inflate rows.
        mContext = getApplicationContext();

        initView();
        setListener();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        head_navigation = (HeadNavigation) findViewById(R.id.consult_reply_head_navigation);
        head_navigation.setBackImageResource(R.drawable.back);
        head_navigation.setText("示例医生的回答");
        mListView = (PullListView) findViewById(R.id.consult_reply_listview);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        data = new LinkedList<String>();
        data.add("gggg");
        data.add("hhhhhhhhhhhhhhhh");
        data.add("11111111111111111111111");
        data.add("222222222222222222222222");
        data.add("333333333333333333333333");
        data.add("4444444444444444444444");
        data.add("12111111111111111");
        data.add("33333333333111111111111111");
        data.add("11111111111111111111122222222222222");

        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // Pulls on the list call pullDownRefresh and pullUpRefresh on this activity.
        mListView.setRefreshListener(this);

    }

    /**
     * 设置控件的监听
     */
    private void setListener() {
        // The back image acts on touch release instead of a click: returning true for every event,
        // including ACTION_DOWN, keeps the gesture coming to this listener, so ACTION_UP arrives
        // and finishes the activity.
        head_navigation.getBack().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        finish();
                        break;

                }
                return true;
            }
        });
    }

    @Override
    public void pullDownRefresh() {
        new Thread(new Runnable() {
            public void run() {
                // The one-second wait runs off the main thread; only the list change is posted
                // back.
                SystemClock.sleep(1000);
                handler.post(new Runnable() {
                    public void run() {
                        // Each addFirst puts the newest row on top, so with i at 1 the top reads
                        // 5, 4, 3, 2, 1, followed by the old rows.
                        for (int j = 0; j < 5; j++) {
                            data.addFirst(i++ + "new下拉更新data\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        }
                        adapter.notifyDataSetChanged();
                        // Tells the list the pull has ended so its header can reset.
                        mListView.onPulldownRefreshComplete();
                        // 提示下此时加载完毕
                        Toast.makeText(getApplicationContext(), "数据添加完成",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void pullUpRefresh() {
        new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(1000);
                handler.post(new Runnable() {
                    public void run() {
                        // addLast keeps the order: with i at 6 the rows 6 to 10 are appended after
                        // the existing ones.
                        for (int j = 0; j < 5; j++) {
                            data.addLast(i++ + "new上拉更新data\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");
                        }
                        adapter.notifyDataSetChanged();
                        mListView.onPullupRefreshComplete();
                        // 提示下此时加载完毕
                        Toast.makeText(getApplicationContext(), "数据添加完成",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a coloured question or answer line: flag 1 gives the 问： prefix and any other value
     * 答：, and the text follows in grey after ": ", so flag 1 with abc renders as 问：: abc.
     */
    private Spanned getFormatStr(int flag, String str) {
        Spanned tempSpan = null;
        if (flag == 1) {
            tempSpan = Html.fromHtml("<font color='#408b90'>问：</font>"
                    + "<font color='#929292'>" + ": " + str + "</font>");
        } else {
            tempSpan = Html.fromHtml("<font color='#408b90'>答：</font>"
                    + "<font color='#929292'>" + ": " + str + "</font>");
        }
        return tempSpan;
    }

    /**
     * 设置适配器
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the string in data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the ViewHolder kept in the row's tag when a recycled view is passed in. The only
         * binding hides the time on the first row and shows it on every other row, which also
         * undoes a hide left on a recycled view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.consulation_reply_item, null);
                holder.userHead = (ImageView) convertView.findViewById(R.id.consul_reply_user_img);
                holder.consulTime = (TextView) convertView.findViewById(R.id.consul_reply_time);
                holder.consulContent = (TextView) convertView.findViewById(R.id.consul_reply_content);
                convertView.setTag(holder);
            }
            if (position == 0) {
                holder.consulTime.setVisibility(View.GONE);
            } else {
                holder.consulTime.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView userHead;
            TextView consulTime;
            TextView consulContent;
        }
    }
}
