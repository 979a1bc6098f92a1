/*
 * Shows a top-five ranking of TV programmes by comment count, with one programme per page of a
 * ViewFlipper. onCreate binds the views and loads parallel lists of channel codes and display
 * names. It then fetches the ranking on a worker thread and passes it to ParseResult on the main
 * thread, which splits it on '#' and writes each record into one row of a five-by-five TextView
 * grid. Flings move the flipper and the shared current index together, wrapping between first and
 * fifth place, and update the title and rank badges.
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

public class CommentTrend extends Activity {
	Button bQuit;
	GestureDetector gestureDetector;
	private ViewFlipper viewFlipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
    private TextView trendtitle;
	
	/**
	 * Indexed [rank][field]: rank 0 to 4 is first to fifth place; field 0 is name, 1 channel, 2
	 * time, 3 day and 4 comment count.
	 */
	private TextView[][] viewText = new TextView[5][5];
	/**
	 * Rank badges; onFling gives only the one at current the focus background.
	 */
	private TextView[] trendText = new TextView[5];
    private TextView trendname;
    
	private String pop_result;
	private ArrayList<String> mChannelList;
	/**
	 * Parsed values per rank, sharing the row index of viewText.
	 */
	private String[] tvtime = new String[5];
	private String[] tvname = new String[5];
	private String[] tvday = new String[5];
	private String[] tvchannel = new String[5];
	private String[] tvscore = new String[5];
	private ArrayList<String> mChannleChineselist; 

	private String name = "电视节目名称：";
	private String channel = "电视台：";
	private String time = "播放时间：";
	private String day = "播放日期：";
	/**
	 * Prefix for the count field; this label is what sets this screen apart from the check-in
	 * ranking.
	 */
	private String score = "评论次数：";
	private String[] trendnum = new String[] {"第一名","第二名","第三名","第四名","第五名"};
	/**
	 * Index 0 is Monday, so a weekday number n from the response maps to entry n - 1.
	 */
	private String[] day_display = new String[] {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
	/**
	 * Index of the rank page in view, 0 to 4, moved in step with the flipper by onFling.
	 */
	private int current = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trendswitch);
        
        // Binds views before the title and ranking label are set, as both write into them.
        find_widget();
	
        trendtitle.setText(trendnum[current]);
        trendname.setText("评论排行");
        
        bQuit = (Button)findViewById(R.id.btrendswitch);
        bQuit.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					CommentTrend.this.finish();
				}
        });
        
		viewFlipper = (ViewFlipper) findViewById(R.id.trendflipper);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		
		// Both lists are filled before the ranking arrives. ParseResult looks up a channel code in
		// the first list and shows the entry at the same index in the second, which relies on the
		// lists being aligned.
		mChannelList = new ArrayList<String>(250);
		mChannleChineselist = new ArrayList<String>(250);  
		EpgWebService.getInstance(this).GetChannelList( mChannelList, mChannleChineselist);
		// The ranking comes over the network, so it is fetched on a worker thread and shown on the
		// main thread.
		new Thread() {
			@Override
			public void run() {
				// get_comment asks for the comment ranking; ParseResult expects its reply in the
				// same five-field layout as the check-in screen.
				final String result = EpgWebService.getInstance(CommentTrend.this).get_comment();
				runOnUiThread(new Runnable() {
					public void run() {
						// Parsing writes to views, so it is deferred to the main thread rather
						// than done in the worker.
						pop_result = result;
						ParseResult(pop_result);
					}
				});
			}
		}.start();
		
		
		// The detector receives the activity's unhandled touches through onTouchEvent and reports
		// flings to MyGestureDetector.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event)) {
      	            return true;
	                  }
                return false;
			}	
    	};
	}

	
	
	private void find_widget()
	{
		trendtitle = (TextView)findViewById(R.id.trendtitle);
	    trendname = (TextView)findViewById(R.id.trendname);
	    
	    viewText[0][0] = (TextView)findViewById(R.id.tv1name);
	    viewText[0][1] = (TextView)findViewById(R.id.tv1channel);
	    viewText[0][2] = (TextView)findViewById(R.id.tv1time);
	    viewText[0][3] = (TextView)findViewById(R.id.tv1day);
	    viewText[0][4] = (TextView)findViewById(R.id.tv1score);
	    
	    viewText[1][0] = (TextView)findViewById(R.id.tv2name);
	    viewText[1][1] = (TextView)findViewById(R.id.tv2channel);
	    viewText[1][2] = (TextView)findViewById(R.id.tv2time);
	    viewText[1][3] = (TextView)findViewById(R.id.tv2day);
	    viewText[1][4] = (TextView)findViewById(R.id.tv2score);
	    
	    viewText[2][0] = (TextView)findViewById(R.id.tv3name);
	    viewText[2][1] = (TextView)findViewById(R.id.tv3channel);
	    viewText[2][2] = (TextView)findViewById(R.id.tv3time);
	    viewText[2][3] = (TextView)findViewById(R.id.tv3day);
	    viewText[2][4] = (TextView)findViewById(R.id.tv3score);	    

	    viewText[3][0] = (TextView)findViewById(R.id.tv4name);
	    viewText[3][1] = (TextView)findViewById(R.id.tv4channel);
	    viewText[3][2] = (TextView)findViewById(R.id.tv4time);
	    viewText[3][3] = (TextView)findViewById(R.id.tv4day);
	    viewText[3][4] = (TextView)findViewById(R.id.tv4score);
	    
	    viewText[4][0] = (TextView)findViewById(R.id.tv5name);
	    viewText[4][1] = (TextView)findViewById(R.id.tv5channel);
	    viewText[4][2] = (TextView)findViewById(R.id.tv5time);
	    viewText[4][3] = (TextView)findViewById(R.id.tv5day);
	    viewText[4][4] = (TextView)findViewById(R.id.tv5score);
	    
	    trendText[0] = (TextView)findViewById(R.id.tv1);
	    trendText[1] = (TextView)findViewById(R.id.tv2);
	    trendText[2] = (TextView)findViewById(R.id.tv3);
	    trendText[3] = (TextView)findViewById(R.id.tv4);
	    trendText[4] = (TextView)findViewById(R.id.tv5);

		
	}
	
	 @Override  
     public boolean onTouchEvent(MotionEvent event) {  
         // The detector's return value decides whether the activity reports the touch as handled.
         return gestureDetector.onTouchEvent(event);  
     }  

	
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * A fling counts only if it moves over 120 px horizontally at over 200 px/s and drifts no
         * more than 250 px vertically.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
       
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
           try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
              	if (viewFlipper == null)
                	Log.d("viewFlipper", "viewFlipper right move");
                	
                viewFlipper.setInAnimation(slideLeftIn);
            	viewFlipper.setOutAnimation(slideLeftOut);
            	viewFlipper.showNext();
            	// Forward wrap: rank index 4 goes to 0, so the pages cycle.
            	current = (current + 1)%5;
            	trendtitle.setText(trendnum[current]);
            	// Resets every badge and then focuses only the current rank's badge.
            	for (int i=0; i<5; i++)
            	{
            		if (i==current)
            			trendText[i].setBackgroundResource(R.drawable.top_num_focus);
            		else
            			trendText[i].setBackgroundResource(R.drawable.top_num_normal);
            	}

                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                viewFlipper.setInAnimation(slideRightIn);
            	viewFlipper.setOutAnimation(slideRightOut);
                viewFlipper.showPrevious();
                // Backward wrap: index 0 goes to 4; for 1 to 4 the modulo leaves current - 1
                // unchanged.
                if (current == 0) current=5-1;
                else current = (current -1)%5;
                trendtitle.setText(trendnum[current]);
                for (int i=0; i<5; i++)
            	{
            		if (i==current)
            			trendText[i].setBackgroundResource(R.drawable.top_num_focus);
            		else
            			trendText[i].setBackgroundResource(R.drawable.top_num_normal);
            	}

                }
            } catch (Exception e) {
            }
            // Returns false whether or not a page changed.
            return false;
        }
       
    }
    

    /**
     * Reads records laid out as '#time#name#weekday#channel#count#'. Each search starts at index +
     * 1, just past the last separator, so the first character is always skipped and should be '#'.
     * With '#21:30#Film#1#ch2#40#' the row gets '21:30', 'Film', 星期一, 'ch2' or its display name,
     * and '40'. index then rests on the final '#' and the next search ends the loop.
     */
    private  void  ParseResult(String result){
		String substring;		// 待检索的子字符串
		int index = 0, temp_index=0;
		int count = 0;
		
		// 每条记录依次为时间、节目名、星期、频道、次数，以#为间隔符
		while(index != -1)
		{
			substring="#";// 表示待查询字符，“#”
			temp_index= result.indexOf(substring,index+1);//返回“#”的位置
			// Normally the loop ends here, when nothing follows the last record's closing '#'.
			if(temp_index==-1)	// 当没有“#”时，返回-1     
				break;//跳出while循环
			else	// 当有“#”时，返回其所在位置
			{
				tvtime[count] = result.substring(index+1,temp_index);
				index = temp_index;
				viewText[count][2].setText(time+tvtime[count]);
			}
		
			substring = "#";// 表示待查询字符，“#”
		
			temp_index = result.indexOf(substring, index+1);//返回“#”的位置
			tvname[count] = result.substring(index+1,temp_index);
			viewText[count][0].setText(name+tvname[count]);
			index = temp_index;
		
			substring = "#";// 表示待查询字符，“#”
		
			temp_index = result.indexOf(substring, index+1);// 返回“#”的位置
			// Weekday 1 to 7 becomes day_display index 0 to 6; for example '1' gives 星期一.
			tvday[count] = day_display[Integer.parseInt(result.substring(index+1,temp_index))-1];
			viewText[count][3].setText(day+tvday[count]);
			index = temp_index;
			
			substring = "#";// 表示待查询字符，“#”
		
			temp_index = result.indexOf(substring, index+1);//返回“#”的位置
			tvchannel[count] = result.substring(index+1,temp_index);
			// A code found in mChannelList is replaced by the display name at the same position;
			// otherwise the raw code is shown.
			int mIndex = mChannelList.indexOf(tvchannel[count]);
			if(mIndex != -1)
				tvchannel[count] = mChannleChineselist.get(mIndex);
			viewText[count][1].setText(channel+tvchannel[count]);
			index = temp_index;
			
			substring = "#";// 表示待查询字符，“#”
		
			temp_index = result.indexOf(substring, index+1);//返回“#”的位置
			tvscore[count] = result.substring(index+1,temp_index);
			viewText[count][4].setText(score+tvscore[count]);
			index = temp_index;
		
			// Next row; the arrays and view grid have room for five records.
			count++;
		
	
		}
		
	}


}
