/*
 * Shows the top five programmes by score, one per page of a ViewFlipper that the user swipes left
 * or right through. onCreate binds the widgets, loads the channel-code list and its parallel
 * display-name list, then fetches the ranking string on a worker thread and hands it to
 * ParseResult on the main thread. ParseResult splits the '#'-separated records into the per-rank
 * arrays and fills the five-by-five grid of TextViews. MyGestureDetector moves the flipper and
 * keeps the shared current index, the rank title and the highlighted rank marker in step.
 */
package social.trend;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import social.webservice.EpgWebService;

import www.shenkan.tv.R;

public class ScoreTrend extends Activity {
	Button bQuit;
	private ViewFlipper viewFlipper;
	GestureDetector gestureDetector;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;

	private ArrayList<String> mChannelList;
	private ArrayList<String> mChannleChineselist;
	private String pop_result;
	/**
	 * Each of these five-slot arrays holds one field per ranked programme, indexed by the record's
	 * position in the result string.
	 */
	private String[] tvtime = new String[5];
	private String[] tvname = new String[5];
	private String[] tvday = new String[5];
	private String[] tvchannel = new String[5];
	private String[] tvscore = new String[5];

	/**
	 * Rows are ranks 0 to 4; columns are name, channel, time, day and score, in the order
	 * find_widget assigns them.
	 */
	private TextView[][] viewText = new TextView[5][5];
	private TextView trendtitle;
	private TextView trendname;

	private String name = "电视节目名称：";
	private String channel = "电视台：";
	private String time = "播放时间：";
	private String day = "播放日期：";
	private String score = "总得分：";

	private String[] trendnum = { "第一名", "第二名", "第三名", "第四名", "第五名" };
	private String[] day_display = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
			"星期日" };
	/**
	 * Index of the page on screen, 0 to 4; it picks the title from trendnum and the highlighted
	 * entry of trendText.
	 */
	private int current = 0;
	private TextView[] trendText = new TextView[5];
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window rejects the
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trendswitch);
		find_widget();
		// current starts at 0, so the title first reads as the first rank.
		trendtitle.setText(trendnum[current]);
		trendname.setText("评分排行");
		bQuit = (Button) findViewById(R.id.btrendswitch);
		bQuit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ScoreTrend.this.finish();
			}
		});

		viewFlipper = (ViewFlipper) findViewById(R.id.trendflipper);
		// 动画
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_right_out);
		// These two lists are used in parallel: ParseResult looks a channel code up in
		// mChannelList and shows the entry at the same index in mChannleChineselist.
		mChannelList = new ArrayList<String>(250);
		mChannleChineselist = new ArrayList<String>(250);
		EpgWebService.getInstance(this).GetChannelList(mChannelList,
				mChannleChineselist);
		// The ranking comes over the network, so it is fetched on a worker thread and shown on the
		// main thread.
		new Thread() {
			@Override
			public void run() {
				final String result = EpgWebService.getInstance(ScoreTrend.this).get_popular();
				runOnUiThread(new Runnable() {
					public void run() {
						pop_result = result;
						ParseResult(pop_result);
					}
				});
			}
		}.start();
		// 手势检测
		gestureDetector = new GestureDetector(new MyGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

	}

	private void find_widget() {
		trendtitle = (TextView) findViewById(R.id.trendtitle);
		trendname = (TextView) findViewById(R.id.trendname);
		viewText[0][0] = (TextView) findViewById(R.id.tv1name);
		viewText[0][1] = (TextView) findViewById(R.id.tv1channel);
		viewText[0][2] = (TextView) findViewById(R.id.tv1time);
		viewText[0][3] = (TextView) findViewById(R.id.tv1day);
		viewText[0][4] = (TextView) findViewById(R.id.tv1score);
		viewText[1][0] = (TextView) findViewById(R.id.tv2name);
		viewText[1][1] = (TextView) findViewById(R.id.tv2channel);
		viewText[1][2] = (TextView) findViewById(R.id.tv2time);
		viewText[1][3] = (TextView) findViewById(R.id.tv2day);
		viewText[1][4] = (TextView) findViewById(R.id.tv2score);
		viewText[2][0] = (TextView) findViewById(R.id.tv3name);
		viewText[2][1] = (TextView) findViewById(R.id.tv3channel);
		viewText[2][2] = (TextView) findViewById(R.id.tv3time);
		viewText[2][3] = (TextView) findViewById(R.id.tv3day);
		viewText[2][4] = (TextView) findViewById(R.id.tv3score);
		viewText[3][0] = (TextView) findViewById(R.id.tv4name);
		viewText[3][1] = (TextView) findViewById(R.id.tv4channel);
		viewText[3][2] = (TextView) findViewById(R.id.tv4time);
		viewText[3][3] = (TextView) findViewById(R.id.tv4day);
		viewText[3][4] = (TextView) findViewById(R.id.tv4score);
		viewText[4][0] = (TextView) findViewById(R.id.tv5name);
		viewText[4][1] = (TextView) findViewById(R.id.tv5channel);
		viewText[4][2] = (TextView) findViewById(R.id.tv5time);
		viewText[4][3] = (TextView) findViewById(R.id.tv5day);
		viewText[4][4] = (TextView) findViewById(R.id.tv5score);

		trendText[0] = (TextView) findViewById(R.id.tv1);
		trendText[1] = (TextView) findViewById(R.id.tv2);
		trendText[2] = (TextView) findViewById(R.id.tv3);
		trendText[3] = (TextView) findViewById(R.id.tv4);
		trendText[4] = (TextView) findViewById(R.id.tv5);
	}

	/**
	 * Touches on the activity go to the gesture detector, so swipes reach
	 * MyGestureDetector.onFling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector.onTouchEvent(event))
			return true;
		else
			return false;
	}

	// 结果格式：以'#'分隔的 时间#名称#星期#频道#得分 记录
	private void ParseResult(String result) {
		// index always points at the '#' before the next field, so each substring starts one
		// character after it.
		int index = 0, temp_index;
		int count = 0;
		while (index != -1) {
			// When no further '#' is found after the last score, the loop ends; for example
			// "#20:00#News#3#cctv1#95#" yields one record and then breaks here.
			temp_index = result.indexOf('#', index + 1);
			if (temp_index == -1)
				break;
			tvtime[count] = result.substring(index + 1, temp_index);
			index = temp_index;
			viewText[count][2].setText(time + tvtime[count]);

			temp_index = result.indexOf('#', index + 1);
			tvname[count] = result.substring(index + 1, temp_index);
			viewText[count][0].setText(name + tvname[count]);
			index = temp_index;

			temp_index = result.indexOf('#', index + 1);
			// The day field is a number from 1 to 7; subtracting one maps it into day_display, so
			// "3" becomes 星期三.
			tvday[count] = day_display[Integer.parseInt(result.substring(
					index + 1, temp_index)) - 1];
			viewText[count][3].setText(day + tvday[count]);
			index = temp_index;

			temp_index = result.indexOf('#', index + 1);
			tvchannel[count] = result.substring(index + 1, temp_index);
			// A channel code that is not in mChannelList keeps its raw text.
			int index_chinese = mChannelList.indexOf(tvchannel[count]);
			if (index_chinese != -1)
				tvchannel[count] = mChannleChineselist.get(index_chinese);
			viewText[count][1].setText(channel + tvchannel[count]);
			index = temp_index;

			temp_index = result.indexOf('#', index + 1);
			tvscore[count] = result.substring(index + 1, temp_index);
			viewText[count][4].setText(score + tvscore[count]);
			index = temp_index;
			// count moves to the next rank, so the next record fills the next row of viewText.
			count++;
		}
	}

	/**
	 * A swipe counts only if it travels far enough horizontally, fast enough, and without drifting
	 * too far vertically.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		// 上下偏移超过此值时不触发左右滑动
		private static final int SWIPE_MAX_OFF_PATH = 250;
		// 左右滑动的最短距离
		private static final int SWIPE_MIN_DISTANCE = 120;
		// 左右滑动的最小速度
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 pixels vertically is treated as not horizontal
				// and ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// 从右向左滑
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if (viewFlipper == null) {
						Log.d("viewFlipper", "viewFlipper right move");
					}
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
					// Moving forward wraps from the fifth page back to the first: (4 + 1) % 5 = 0.
					current = (current + 1) % 5;
					trendtitle.setText(trendnum[current]);
					// Only the marker for the current rank gets the focus background; every other
					// marker is reset to normal.
					for (int i = 0; i < 5; i++)
						if (i == current)
							trendText[i]
									.setBackgroundResource(R.drawable.top_num_focus);
						else
							trendText[i]
									.setBackgroundResource(R.drawable.top_num_normal);

				}
				// 从左向右滑
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					// Moving back from the first page wraps to the last, 4, matching what
					// showPrevious displays.
					if (current == 0)
						current = 4;
					else
						current = (current - 1) % 5;
					trendtitle.setText(trendnum[current]);
					for (int i = 0; i < 5; i++)
						if (i == current)
							trendText[i]
									.setBackgroundResource(R.drawable.top_num_focus);
						else
							trendText[i]
									.setBackgroundResource(R.drawable.top_num_normal);

				}
			} catch (Exception e) {
			}
			// The fling is reported as unhandled in every case, including after a page change.
			return false;
		}
	}
}
