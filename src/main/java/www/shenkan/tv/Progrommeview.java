/*
 * Shows one channel's programme schedule for the seven days starting today, read from a cached
 * text file, and lets the user check in to, comment on or rate a programme. onCreate picks the
 * cache folder, works out today's weekday, sorts the file's records into seven lists by day offset
 * from today (GetEpg), and binds each list to one of seven ListViews held in a ViewFlipper
 * (Fill_Content). The weekday buttons flip to the matching list. Tapping a row opens a QuickAction
 * menu whose three shared ActionItems, along with commentday, score_rating and mPopupWindow, are
 * reset on every tap, so the row tapped last sets what they act on. Init_ArrayList must run before
 * GetEpg and Fill_Content, because both use the lists and views it creates.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import social.prefer.PreferActivity;
import social.webservice.EpgWebService;

public class Progrommeview extends Activity {
	/**
	 * Title view. onCreate sets it to the "chinesename" extra, so it shows the channel's display
	 * name, not a weekday.
	 */
	private TextView Day_View;
	private ViewFlipper viewFlipper;
	private ListView mList1;
	private ListView mList2;
	private ListView mList3;
	private ListView mList4;
	private ListView mList5;
	private ListView mList6;
	private ListView mList7;
	/**
	 * Taken from the "name" intent extra. It is the base of the cache file name read by GetEpg,
	 * and it is passed to every web service call and to the comment screen.
	 */
	private String ChannelName;
	private String ChineseName;
	
	/**
	 * The seven weekday tabs. The tab for the day being shown gets the black background, and
	 * setAllButtonToBlue resets all the others.
	 */
	Button btnMonday;
	Button btnTuesday;
	Button btnWednesday;
	Button btnThursday;
	Button btnFriday;
	Button btnSaturday;
	Button btnSunday;
	Button btnReturn;
	
	/**
	 * 添加评论、评分、签到按钮的popunwindow
	 */
	PopupWindow mPopupWindow;
	/**
	 * These three menu items are created once and reused by every row tap in all seven lists. Each
	 * onItemClick replaces their click listeners, so the listeners always act on the list and
	 * position tapped last.
	 */
	final ActionItem ratingAction = new ActionItem();
	final ActionItem commentAction = new ActionItem();
	final ActionItem likeAction = new ActionItem();
	
	/**
	 * 一周节目表
	 */
	private ArrayList<Map<String, Object>> prolist1;
	private ArrayList<Map<String, Object>> prolist2;
	private ArrayList<Map<String, Object>> prolist3;
	private ArrayList<Map<String, Object>> prolist4;
	private ArrayList<Map<String, Object>> prolist5;
	private ArrayList<Map<String, Object>> prolist6;
	private ArrayList<Map<String, Object>> prolist7;
	/**
	 * Holds prolist1 to prolist7 in order, so index i is the programme list for the day i days
	 * after today.
	 */
	private ArrayList<ArrayList<Map<String, Object>>> prolist;

	/**
	 * Screen position where the rating popup is shown. onCreate sets x to 0 and y to half the
	 * display height.
	 */
	private int posx;
	private int posy;
	/**
	 * Default cache folder in the app's private data directory. onCreate replaces it with a folder
	 * on external storage when that storage is mounted. The trailing separator is needed because
	 * GetEpg appends the channel name directly.
	 */
	private String file_store = "/data/data/www.shenkan.tv/";
	
	// 显示评分结果
	RatingBar ratingBar;
	TextView scoreText;
	Button scoreOK;
	Button scoreCancel;
	/**
	 * Last rating reported by the rating bar, as a string such as "3.5". It starts at "3" and is
	 * shared by every rating popup, so OK uploads whatever value it last held.
	 */
	String score_rating = "3";
	String username;
	
	EpgWebService epgweb;
	/**
	 * onCreate sets it to today's weekday (1 to 7) to choose which tab to highlight. The tab
	 * handlers then reuse it for the flipper child index (0 to 6).
	 */
	private int day = 0;
	/**
	 * Weekday "1" to "7" of the list whose row was tapped last. It is sent with comments,
	 * check-ins and scores, and show_hint compares it with today.
	 */
	private String commentday = "1";
	
	/**
	 * Loaded lazily from the "ChinaEPG" preferences file, both in onCreate and in show_hint, so
	 * either path can run first.
	 */
	SharedPreferences preferences = null;
	
	/**
	 * 是否有sd卡或其他存储介质
	 * @return
	 */
	public boolean avaiableMedia()
	{
		// Returns true only when the external storage state equals MEDIA_MOUNTED. Any other state,
		// such as removed or read-only, returns false.
		String sdcard = Environment.getExternalStorageState();
		if(sdcard.equals(Environment.MEDIA_MOUNTED))  // 有sdcard或其他存储介质
		{
			return true;
		}
		else
			return false;
	}
	// get current day  Monday:1... Sunday:7
	private int today = 0;

	/**
	 * Builds the screen in a fixed order: cache folder, today's weekday, intent extras, views and
	 * tab highlight, then lists, then file parsing and adapters, then menu items and tab
	 * listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform refuses window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewflipper);
		
		// 将文件缓存到sdcard
		if(avaiableMedia())
		{
			// For example, this yields the external storage path followed by /shenkantv/. GetEpg
			// reads the channel's .txt file from this folder.
			file_store =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shenkantv" + File.separator;
		}
		
		// Called for its side effect: getCurrentDay stores the weekday in the today field, which
		// the next line copies.
		getCurrentDay();
		day = today;
		
		// If the "name" extra is missing, ChannelName is null, and the file name built in GetEpg
		// then contains the text "null".
		ChannelName = getIntent().getStringExtra("name");
		ChineseName = getIntent().getStringExtra("chinesename");
		
		Day_View = (TextView) findViewById(R.id.day);
		Day_View.setText(ChineseName);

		btnMonday = (Button) findViewById(R.id.btn_Monday);
		btnTuesday = (Button) findViewById(R.id.btn_Tuesday);
		btnWednesday = (Button) findViewById(R.id.btn_Wednesday);
		btnThursday = (Button) findViewById(R.id.btn_Thursday);
		btnFriday = (Button) findViewById(R.id.btn_Friday);
		btnSaturday = (Button) findViewById(R.id.btn_Saturday);
		btnSunday = (Button) findViewById(R.id.btn_Sunday);
		btnReturn = (Button) findViewById(R.id.Return);

		// Highlights today's tab. Because getCurrentDay only returns 1 to 7, the default branch is
		// not reached from this call.
		switch (day) {
		case 1:
			btnMonday.setBackgroundResource(R.drawable.black);
			break;
		case 2:
			btnTuesday.setBackgroundResource(R.drawable.black);
			break;
		case 3:
			btnWednesday.setBackgroundResource(R.drawable.black);
			break;
		case 4:
			btnThursday.setBackgroundResource(R.drawable.black);
			break;
		case 5:
			btnFriday.setBackgroundResource(R.drawable.black);
			break;
		case 6:
			btnSaturday.setBackgroundResource(R.drawable.black);
			break;
		case 7:
			btnSunday.setBackgroundResource(R.drawable.black);
			break;
		default:
			break;
		}

        epgweb =  EpgWebService.getInstance(Progrommeview.this);
		// Creates the lists and finds the views. This must run before GetEpg adds items to the
		// lists and before Fill_Content attaches the ListViews.
		Init_ArrayList();
		/**
		 * epg加载
		 */
		if(preferences == null)
			preferences = getSharedPreferences("ChinaEPG", MODE_PRIVATE);
		
		// The stored "weiboname" value, or "" if none is stored. It is sent as the user name with
		// comments and check-ins.
		username = preferences.getString("weiboname", "");
		
		// GetEpg fills the seven lists first, so that the adapters created in Fill_Content start
		// with the parsed programmes.
		GetEpg();
		Fill_Content();
		
		// Text and icon of the three menu entries. These are set once here, while their click
		// listeners are replaced on every row tap.
		likeAction.setTitle("签到");
		likeAction.setIcon(getResources().getDrawable(R.drawable.checkin));
		
		commentAction.setTitle("讨论");
		commentAction.setIcon(getResources().getDrawable(R.drawable.kmouth));
		
		ratingAction.setTitle("评分");
		ratingAction.setIcon(getResources().getDrawable(R.drawable.star));
		
		btnMonday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flipper child index is the number of days from today to Monday. For example,
				// on Wednesday current is 3, so (8-3)%7 = 5, which is child 5 showing prolist6
				// (day key (3+5)%7 = 1, Monday). On Monday it gives 0.
				int current = getCurrentDay();
				day = (8 - current)%7;
				
				// The tabs assume flipper child i is the ListView bound to prolist index i.
				viewFlipper.setDisplayedChild(day);
				setAllButtonToBlue();
				btnMonday.setBackgroundResource(R.drawable.black);
			}
		});
		btnTuesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = getCurrentDay();
				// Days ahead to Tuesday. On Thursday current is 4, so (9-4)%7 = 5. On Tuesday
				// itself, (9-2)%7 = 0, which is today's list.
				day = (9 - current)%7;
				
				viewFlipper.setDisplayedChild(day);
				
				setAllButtonToBlue();
				btnTuesday.setBackgroundResource(R.drawable.black);
			}
		});
		btnWednesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = getCurrentDay();
				// Days ahead to Wednesday. On Friday current is 5, so (10-5)%7 = 5, and prolist6
				// holds key (5+5)%7 = 3.
				day = (10 - current)%7;
				
				viewFlipper.setDisplayedChild(day);
				
				setAllButtonToBlue();
				btnWednesday.setBackgroundResource(R.drawable.black);
			}
		});
		btnThursday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int current = getCurrentDay();
				// Days ahead to Thursday. On Sunday current is 7, so (11-7)%7 = 4, and prolist5
				// holds key (7+4)%7 = 4.
				day = (11 - current)%7;
				
				viewFlipper.setDisplayedChild(day);
				
				setAllButtonToBlue();
				btnThursday.setBackgroundResource(R.drawable.black);
			}
		});
		btnFriday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int current = getCurrentDay();
				// Days ahead to Friday. On Tuesday current is 2, so (12-2)%7 = 3, and prolist4
				// holds key (2+3)%7 = 5.
				day = (12 - current)%7;
				
				viewFlipper.setDisplayedChild(day);
				
				setAllButtonToBlue();
				btnFriday.setBackgroundResource(R.drawable.black);
			}
		});
		btnSaturday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int current = getCurrentDay();
				// Days ahead to Saturday. On Monday current is 1, so (13-1)%7 = 5, and prolist6
				// holds key (1+5)%7 = 6. On Saturday it gives 0.
				day = (13 - current)%7;
				
				viewFlipper.setDisplayedChild(day);
				
				setAllButtonToBlue();
				btnSaturday.setBackgroundResource(R.drawable.black);
			}
		});
		btnSunday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int current = getCurrentDay();
				// Days ahead to Sunday, whose key is 0 after GetEpg's mapping. On Thursday current
				// is 4, so (14-4)%7 = 3, and prolist4 holds key (4+3)%7 = 0. On Sunday it gives 0.
				day = (14 - current)%7;
				
				viewFlipper.setDisplayedChild(day);
				
				setAllButtonToBlue();
				btnSunday.setBackgroundResource(R.drawable.black);
			}
		});

		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this screen and returns to whichever activity started it.
				finish();
			}
		});
		
		// 解析出错
		if(prolist.get(0) == null || prolist.get(0).size() == 0)
		{
			Toast.makeText(Progrommeview.this, "获取节目信息失败", Toast.LENGTH_SHORT).show();
		}

		// 配置pupwindow
		Display display = getWindowManager().getDefaultDisplay();
		// For example, an 800-pixel-tall display puts the rating popup's top-left corner at (0,
		// 400).
		posy = display.getHeight()/2;
		posx = 0;
	}
	
	/**
	 * Gives every tab the unselected background. Callers then set the chosen tab to black, so
	 * exactly one tab is highlighted.
	 */
	public void setAllButtonToBlue()
	{
		btnMonday.setBackgroundResource(R.drawable.blue_title);
		btnTuesday.setBackgroundResource(R.drawable.blue_title);
		btnWednesday.setBackgroundResource(R.drawable.blue_title);
		btnThursday.setBackgroundResource(R.drawable.blue_title);
		btnFriday.setBackgroundResource(R.drawable.blue_title);
		btnSaturday.setBackgroundResource(R.drawable.blue_title);
		btnSunday.setBackgroundResource(R.drawable.blue_title);
	}

	// 获取epg
	private void GetEpg() {
		// Reads records of three lines each (start time, programme name, weekday 1 to 7) and files
		// each record into the list for its day offset from today. Any exception, including a
		// missing file, ends parsing silently, and records already filed stay in their lists.
		try {
			int current = getCurrentDay();
	
			// For example, channel "news" gives file_store + "news.txt".
			String fileName = file_store + ChannelName + ".txt";
			
			File f = new File(fileName);
			
			InputStreamReader read = new InputStreamReader(new FileInputStream(f), "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			
			// 每个节目占三行：时间、名称、星期
			String time;
			// Each pass reads one time line, then the name and weekday lines. If the file ends
			// part way through a record, day is null, day.trim() throws, and the catch ends the
			// loop.
			while ((time = reader.readLine()) != null) {	
				Map<String, Object> item = new HashMap<String, Object>();
				String name = reader.readLine();
				// This local day hides the field of the same name, so the field is not changed
				// here.
				String day = reader.readLine();
				
				// Every item uses the same drawable. SimpleAdapter binds it to the row's proname
				// view.
				item.put("picture", R.drawable.tv4);
				item.put("time", time);
				item.put("name", name);				
				
				//put item into cycle prolist
				if(day.trim().equals("7"))
					day = "0";
				
				// Keys for list k are (current+k)%7. For example, on Friday (current 5) the keys
				// are "5", "6", "0", "1", "2", "3" and "4" for prolist1 to prolist7. A weekday
				// outside 0 to 6 after mapping matches no key, and the record is dropped.
				if(day.trim().equals(""+current%7))
				{
					prolist1.add(item);
					continue;
				}
				
				if(day.trim().equals(""+(current+1)%7))
				{
					prolist2.add(item);
					continue;
				}
				
				if(day.trim().equals(""+(current+2)%7))
				{
					prolist3.add(item);
					continue;
				}
				
				if(day.trim().equals(""+(current+3)%7))
				{
					prolist4.add(item);
					continue;
				}
				
				if(day.trim().equals(""+(current+4)%7))
				{
					prolist5.add(item);
					continue;
				}
				
				if(day.trim().equals(""+(current+5)%7))
				{
					prolist6.add(item);
					continue;
				}
				
				if(day.trim().equals(""+(current+6)%7))
				{
					prolist7.add(item);
					continue;
				}
			}
			// Reached only when the whole file was read. Any exception jumps straight to the catch
			// instead.
			read.close();
			reader.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化7个list 本周的标识 1 2 3 4 5 6 7 表示
	 */
	private void Init_ArrayList() {
		// New empty lists on each call. Adapters created later hold these exact objects, so
		// replacing them after Fill_Content would detach the lists from what is displayed.
		prolist1 = new ArrayList<Map<String, Object>>();
		prolist2 = new ArrayList<Map<String, Object>>();
		prolist3 = new ArrayList<Map<String, Object>>();
		prolist4 = new ArrayList<Map<String, Object>>();
		prolist5 = new ArrayList<Map<String, Object>>();
		prolist6 = new ArrayList<Map<String, Object>>();
		prolist7 = new ArrayList<Map<String, Object>>();
		// The order of adding sets each list's index, and the tab handlers use that index as the
		// flipper child number.
		prolist = new ArrayList<ArrayList<Map<String, Object>>>(7);
		prolist.add(prolist1);
		prolist.add(prolist2);
		prolist.add(prolist3);
		prolist.add(prolist4);
		prolist.add(prolist5);
		prolist.add(prolist6);
		prolist.add(prolist7);

		// mList1 to mList7 show prolist1 to prolist7, that is, today through six days ahead.
		mList1 = (ListView) findViewById(R.id.One_list);
		mList2 = (ListView) findViewById(R.id.Two_list);
		mList3 = (ListView) findViewById(R.id.Three_list);
		mList4 = (ListView) findViewById(R.id.Four_list);
		mList5 = (ListView) findViewById(R.id.Five_list);
		mList6 = (ListView) findViewById(R.id.Six_list);
		mList7 = (ListView) findViewById(R.id.Seven_list);

		/**
		 * 添加七个节目列表
		 */
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
	}
	
	/**
	 * Zero-padded 24-hour "HH:mm", such as "09:05". Because of the padding, comparing these
	 * strings gives the same order as comparing clock times.
	 */
	private String getTime() {
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		return sf.format(date);
	}
	
	// 判断签到按钮显示错误提示信息或签到
	private int judge_checkin(String start, String end) {
		// 获取当前时间
		String current = getTime();

		// Returns 0 when now is within [start, end], both ends inclusive, -1 before start and 1
		// after end. For example, with start "19:00" and end "19:30": "19:10" gives 0, "18:59"
		// gives -1 and "19:31" gives 1. The end "ffff" sorts above any "HH:mm", since digits and
		// ':' sort before 'f', so a day's last programme is open until midnight.
		if (current.compareToIgnoreCase(start) >= 0
				&& current.compareToIgnoreCase(end) <= 0)
			return 0;
		else if (current.compareToIgnoreCase(start) < 0)
			return -1;
		else
			return 1;
	}
	
	/**
	 * "yyyy-MM-dd HH:mm:ss" plus a trailing space. show_hint takes its first 10 characters to get
	 * the date, and prefixes the whole string to the check-in toast.
	 */
	private String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(date)+" ";
	}
	
	// get current day Monday:1... Sunday:7
	private int getCurrentDay()
	{
		// Calendar numbers Sunday as 1 and Saturday as 7. Subtracting 1 and turning 0 into 7 gives
		// Monday 1 through Sunday 7. For example, Sunday gives 1-1 = 0, which becomes 7, and
		// Saturday gives 7-1 = 6.
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int current = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		
		if(current == 0)
			current = 7;
		
		// Every call refreshes the today field, so the tab handlers and GetEpg also update it.
		today = current;
		return current;
	}
	
	/**
	 * Returns true only when a new check-in was recorded locally. Callers call epgweb.checkin only
	 * in that case. It checks commentday against today, then the time window, then the stored list
	 * of earlier check-ins.
	 */
	private boolean show_hint(String channeltime, String endtime,String proname) {

		String curday = "" + getCurrentDay();

		// Both values are single-digit strings from "1" to "7", so comparing the strings gives the
		// numeric order. A larger curday shows the "already finished" toast, and a smaller one
		// shows the "not started yet" toast.
		if (curday.compareToIgnoreCase(commentday) > 0)
			Toast.makeText(Progrommeview.this, proname + "  已经播放结束，无法签到",
					Toast.LENGTH_SHORT).show();
		else if (curday.compareToIgnoreCase(commentday) < 0)
			Toast.makeText(Progrommeview.this, proname + "  还未开始播放，无法签到",
					Toast.LENGTH_SHORT).show();
		else {
			// Reached only when the tapped row belongs to today's weekday. The start time and the
			// next row's start time bound the window in which check-in is allowed.
			switch (judge_checkin(channeltime, endtime)) {
			case -1:
				Toast.makeText(Progrommeview.this, proname + "  还未开始播放，无法签到",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				if(preferences == null)
					preferences = getSharedPreferences("ChinaEPG", MODE_PRIVATE);
				
				// Every key checked in so far, joined with no separator. The value is "" when
				// nothing has been stored yet.
				String checklist = preferences.getString("checklist", "");
				// The key carries today's date, so a daily programme can be checked in again the
				// next day; each key is added to the list of the ones already checked in.
				String checkkey = proname + channeltime + getCurrentTime().substring(0, 10);
				// A key already present means a repeat check-in today. Returning false here keeps
				// the caller from sending a second check-in to the web service.
				if (checklist.contains(checkkey) ){
					Toast.makeText(Progrommeview.this, "您已经签到 了   "+proname, Toast.LENGTH_SHORT).show();
					return false;
				}
				
				Toast.makeText(Progrommeview.this, getCurrentTime() + "您签到    " + proname, Toast.LENGTH_SHORT).show();
				// Increments the per-user check-in counter before the key is saved. Both writes go
				// to the same "ChinaEPG" preferences file.
				this.uplevel();
				// Appends this key to the stored string. commit writes synchronously, so a later
				// tap in the same session sees the key.
				preferences.edit().putString("checklist", checklist + checkkey).commit();
				return true;
			case 1:
				Toast.makeText(Progrommeview.this, proname + "  已经播放结束，无法签到",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Reached for the wrong-day, not-started and finished cases, so the caller sends nothing.
		return false;
	}
	
	/**
	 * fill normal epg
	 */
	private void Fill_Content() {

		/**
		 * 添加七天的节目listview adapter
		 */
		SimpleAdapter adapter1 = new SimpleAdapter(Progrommeview.this, prolist1,
				R.layout.prolist, new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		// Each adapter binds the item keys "picture", "time" and "name" to the proname, time and
		// name views of the prolist row layout. Each one wraps the same list object that GetEpg
		// filled.
		mList1.setAdapter(adapter1);

		SimpleAdapter adapter2 = new SimpleAdapter(Progrommeview.this, prolist2,
				R.layout.prolist, new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList2.setAdapter(adapter2);

		SimpleAdapter adapter3 = new SimpleAdapter(Progrommeview.this, prolist3,
				R.layout.prolist, new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList3.setAdapter(adapter3);

		SimpleAdapter adapter4 = new SimpleAdapter(Progrommeview.this, prolist4,
				R.layout.prolist, new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList4.setAdapter(adapter4);

		SimpleAdapter adapter5 = new SimpleAdapter(Progrommeview.this, prolist5,
				R.layout.prolist, new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList5.setAdapter(adapter5);

		SimpleAdapter adapter6 = new SimpleAdapter(Progrommeview.this, prolist6,
				R.layout.prolist, new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList6.setAdapter(adapter6);

		SimpleAdapter adapter7 = new SimpleAdapter(Progrommeview.this, prolist7,
				R.layout.prolist, new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList7.setAdapter(adapter7);

		// Tapping a row in today's list opens a QuickAction menu anchored on that row, rebinding
		// the shared check-in, comment and rating items to this row before the menu is shown.
		mList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				// Built fresh on each tap, with the tapped row as its anchor. The rating popup
				// later uses that anchor's window to position itself.
				final QuickAction mQuickAction  = new QuickAction(view,Progrommeview.this);
				// Copied to a final local so that the listeners created below can read the tapped
				// position when they run later.
				final int pos = position;
				// today is already 1 to 7, so no wrap-around is needed for the first list.
				commentday = ""+today;
				
					//评分按钮响应
				ratingAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) 
					{
						Toast.makeText(Progrommeview.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View score_popupview = inflater.inflate(R.layout.rating, null);

						// Closes any rating popup still open from an earlier tap before the field
						// is replaced, so at most one stays on screen.
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
							
						// Full width and as tall as the rating layout needs. The field is
						// reassigned, so the Cancel and OK handlers and the dismiss listener act
						// on this popup.
						mPopupWindow = new PopupWindow(score_popupview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						scoreText = (TextView)score_popupview.findViewById(R.id.score);
						ratingBar = (RatingBar)score_popupview.findViewById(R.id.ratingscore);
						scoreOK = (Button)score_popupview.findViewById(R.id.ratingOK);
						scoreCancel = (Button)score_popupview.findViewById(R.id.ratingcancel);
						mPopupWindow.setBackgroundDrawable(new BitmapDrawable());	
							
						scoreCancel.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) // cancel
							{
								mPopupWindow.dismiss();
							}
						});
							
						scoreOK.setOnClickListener(new View.OnClickListener() {	
							@Override
							public void onClick(View v) 
							{	
								// Reads the item at the time OK is pressed, using the position
								// captured when the row was tapped.
								Map<String, Object> item = prolist1.get(pos);
								epgweb.upload_score(ChannelName,(item.get("name")).toString(),(item.get("time")).toString(), score_rating, commentday);
									
								mPopupWindow.dismiss();
							}
						});
							
						ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							// Read once, from the bar just inflated, when the listener is created.
							// For example, a five-star bar moved to 3.5 shows "评分： 3.5/5".
							final int numStars = ratingBar.getNumStars();
								
							@Override
							public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser) {
								//获取评分
								scoreText.setText("评分： " +rating+"/"+numStars);

								// Stored as a string, for example "3.5", because that is how
								// upload_score receives it.
								score_rating = ""+rating;
							}
						});

						// Shown at (posx, posy) relative to the window that holds the tapped row,
						// with no gravity applied.
						mPopupWindow.showAtLocation(mQuickAction.anchor, Gravity.NO_GRAVITY, posx, posy);
					}
				});
					
					//评论按钮的响应 提交评论
				commentAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评论", Toast.LENGTH_SHORT).show();
						// The comment screen receives only the channel's two names. The programme
						// details go to the web service call below.
						Intent intent = new Intent(Progrommeview.this,social.comment.MainActivity.class);
						String channelname = (String) prolist1.get(pos).get("name");
						String channeltime = (String) prolist1.get(pos).get("time");
						
						// The argument order is programme name, channel name, start time, weekday,
						// user name and display name. checkin below uses the same order.
						epgweb.comment(channelname, ChannelName, channeltime, commentday, username, ChineseName);
						intent.putExtra("ChannelName", ChannelName);
						intent.putExtra("chinesename", ChineseName);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
					
					//签到按钮
				likeAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						String channelname = (String) prolist1.get(pos).get("name");
						String channeltime = (String)prolist1.get(pos).get("time");
						// Default end time for a day's last row. It sorts above any "HH:mm", so
						// judge_checkin checks only the start time for that row.
						String endtime = "ffff";
						// For every other row, the next row's start time ends the window. For
						// example, rows at 19:00 and 19:30 give the window 19:00 to 19:30.
						if(pos < prolist1.size()-1)
							endtime = (String)prolist1.get(pos+1).get("time");
							
						// Sends the check-in to the web service only after show_hint has accepted
						// it and saved the local key.
						if(show_hint(channeltime,endtime,channelname)) {
							epgweb.checkin(channelname, ChannelName, channeltime, commentday, username, ChineseName);
						}
						mQuickAction.dismiss();
					}
				});
					// 添加pupwindow
				mQuickAction.addActionItem(likeAction);
				// Menu entries appear in the order they are added: check-in, comment, rating.
				// Every list uses this order.
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);
				mQuickAction.setAnimStyle(4);
				
					//设置pupwindow的dismiss listener 事件，让另一个mPopupWindow也消失
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Closing the menu also closes a rating popup opened from it. mPopupWindow
						// is null until the first rating popup is created.
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
					}
				});
					
				// The listeners and items must be set before show so the menu is complete when it
				// appears.
				mQuickAction.show();
			}
		});

		mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				final QuickAction mQuickAction  = new QuickAction(view,Progrommeview.this);
				final int pos = position;
				// Weekday of tomorrow. For example, today 6 gives 7%7 = 0, which becomes "7".
				// Today 7 gives 8%7 = 1, that is "1".
				commentday = ""+(today+1)%7;
				if(commentday.equals("0"))
					commentday = "7";
					
					//评论按钮的响应
				commentAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评论", Toast.LENGTH_SHORT).show();	
						// Programme and time come from prolist2, the list this handler belongs to.
						// pos indexes that list.
						String channelname = (String) prolist2.get(pos).get("name");
						String channeltime = (String) prolist2.get(pos).get("time");
						epgweb.comment(channelname, ChannelName, channeltime, commentday, username, ChineseName);

						Intent intent = new Intent(Progrommeview.this,social.comment.MainActivity.class);
						intent.putExtra("ChannelName", ChannelName);
						intent.putExtra("chinesename", ChineseName);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
					
					//签到按钮
				likeAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						String channelname = (String) prolist2.get(pos).get("name");
						String channeltime = (String)prolist2.get(pos).get("time");
						String endtime = "ffff";
						// The next row in the same day's list ends the window. The last row keeps
						// "ffff".
						if(pos < prolist2.size()-1)
							endtime = (String)prolist2.get(pos+1).get("time");
							
						if(show_hint(channeltime,endtime,channelname))
							epgweb.checkin(channelname, ChannelName, channeltime, commentday, username, ChineseName);
						mQuickAction.dismiss();
					}
				});
					//评分按钮响应
				ratingAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View score_popupview = inflater.inflate(R.layout.rating, null);

						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
							
						// Replaces the shared popup field, so the Cancel and OK buttons and the
						// menu's dismiss listener all close this new popup.
						mPopupWindow = new PopupWindow(score_popupview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						scoreText = (TextView)score_popupview.findViewById(R.id.score);
						ratingBar = (RatingBar)score_popupview.findViewById(R.id.ratingscore);
						scoreOK = (Button)score_popupview.findViewById(R.id.ratingOK);
						scoreCancel = (Button)score_popupview.findViewById(R.id.ratingcancel);
							
						scoreCancel.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) // cancel
							{
								mPopupWindow.dismiss();
							}
						});
							
						scoreOK.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {							
								// Scores the row tapped in prolist2, together with the weekday
								// captured in commentday.
								Map<String, Object> item = prolist2.get(pos);
								epgweb.upload_score(ChannelName,(item.get("name")).toString(),(item.get("time")).toString(), score_rating, commentday);
									
								mPopupWindow.dismiss();
							}
						});
							
						ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							final int numStars = ratingBar.getNumStars();
								
							@Override
							public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser) {
								scoreText.setText("评分： " +rating+"/"+numStars);
								score_rating = ""+rating;
							}
						});

						// Placed at the same screen position as the rating popups from every other
						// list.
						mPopupWindow.showAtLocation(mQuickAction.anchor, Gravity.NO_GRAVITY, posx, posy);
					}
				});

				// Same entry order and dismiss behaviour as the first list. Only the source list
				// and commentday differ.
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);
				mQuickAction.setAnimStyle(4);
				
					//设置pupwindow的dismiss listener 事件，让另一个mPopupWindow也消失
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
					}
				});
					
				mQuickAction.show();
			}
		});

		mList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				final QuickAction mQuickAction  = new QuickAction(view,Progrommeview.this);
				final int pos = position;
				// Weekday two days ahead. For example, today 5 gives 7%7 = 0, which becomes "7",
				// and today 6 gives 8%7 = 1.
				commentday = ""+(today+2)%7;
				if(commentday.equals("0"))
					commentday = "7";
					
					//评分按钮响应
				ratingAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View score_popupview = inflater.inflate(R.layout.rating, null);
	
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
							
						mPopupWindow = new PopupWindow(score_popupview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						scoreText = (TextView)score_popupview.findViewById(R.id.score);
						ratingBar = (RatingBar)score_popupview.findViewById(R.id.ratingscore);
						scoreOK = (Button)score_popupview.findViewById(R.id.ratingOK);
						scoreCancel = (Button)score_popupview.findViewById(R.id.ratingcancel);
							
						scoreCancel.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) // cancel
							{
								mPopupWindow.dismiss();
							}
						});
						
						scoreOK.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {							
								// Uses prolist3, matching the list whose tap created this handler.
								Map<String, Object> item = prolist3.get(pos);
								epgweb.upload_score(ChannelName,(item.get("name")).toString(),(item.get("time")).toString(), score_rating, commentday);
								
								mPopupWindow.dismiss();
							}
						});
							
						ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							final int numStars = ratingBar.getNumStars();
								
							@Override
							public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser) {
								scoreText.setText("评分： " +rating+"/"+numStars);
								score_rating = ""+rating;
							}
						});

						mPopupWindow.showAtLocation(mQuickAction.anchor, Gravity.NO_GRAVITY, posx, posy);
					}
				});
					
					//评论按钮的响应
				commentAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) prolist3.get(pos).get("name");
						String channeltime = (String) prolist3.get(pos).get("time");
						epgweb.comment(channelname, ChannelName, channeltime, commentday, username, ChineseName);
							
						Intent intent = new Intent(Progrommeview.this,social.comment.MainActivity.class);
						intent.putExtra("ChannelName", ChannelName);
						intent.putExtra("chinesename", ChineseName);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
					
					//签到按钮
				likeAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						String channelname = (String) prolist3.get(pos).get("name");
						String channeltime = (String)prolist3.get(pos).get("time");
						String endtime = "ffff";
						// For example, the third row of a four-row list ends at the fourth row's
						// time. The fourth row is open-ended.
						if(pos < prolist3.size()-1)
							endtime = (String)prolist3.get(pos+1).get("time");
							
						if(show_hint(channeltime,endtime,channelname))
							epgweb.checkin(channelname, ChannelName, channeltime, commentday, username, ChineseName);
						mQuickAction.dismiss();
					}
				});
	
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);
				mQuickAction.setAnimStyle(4);
					
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
					}
				});
					
				mQuickAction.show();
			}
		});

		mList4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				final QuickAction mQuickAction  = new QuickAction(view,Progrommeview.this);
				final int pos = position;
				// Weekday three days ahead. For example, today 4 gives 7%7 = 0, which becomes "7",
				// and today 7 gives 10%7 = 3.
				commentday = ""+(today+3)%7;
				if(commentday.equals("0"))
					commentday = "7";
				
					//评分按钮响应
				ratingAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View score_popupview = inflater.inflate(R.layout.rating, null);
	
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
							
						mPopupWindow = new PopupWindow(score_popupview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						scoreText = (TextView)score_popupview.findViewById(R.id.score);
						ratingBar = (RatingBar)score_popupview.findViewById(R.id.ratingscore);
						scoreOK = (Button)score_popupview.findViewById(R.id.ratingOK);
						scoreCancel = (Button)score_popupview.findViewById(R.id.ratingcancel);
							
						scoreCancel.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) // cancel
							{
								mPopupWindow.dismiss();
							}
						});
							
						scoreOK.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {							
								// Uses prolist4 at the tapped position. commentday still holds the
								// weekday set by this tap, unless another row has been tapped
								// since.
								Map<String, Object> item = prolist4.get(pos);
								epgweb.upload_score(ChannelName,(item.get("name")).toString(),(item.get("time")).toString(), score_rating, commentday);
								
								mPopupWindow.dismiss();
							}
						});
							
						ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							final int numStars = ratingBar.getNumStars();
								
							@Override
							public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser) {
								scoreText.setText("评分： " +rating+"/"+numStars);
								score_rating = ""+rating;
							}
						});

						mPopupWindow.showAtLocation(mQuickAction.anchor, Gravity.NO_GRAVITY, posx, posy);
					}
				});
					
					//评论按钮的响应
				commentAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) prolist4.get(pos).get("name");
						String channeltime = (String) prolist4.get(pos).get("time");
						epgweb.comment(channelname, ChannelName, channeltime, commentday,username,ChineseName);
						Intent intent = new Intent(Progrommeview.this,social.comment.MainActivity.class);
						intent.putExtra("ChannelName", ChannelName);
						intent.putExtra("chinesename", ChineseName);
						startActivity(intent);
						mQuickAction.dismiss();
						}
					});
					
					//签到按钮
					likeAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						String channelname = (String) prolist4.get(pos).get("name");
						String channeltime = (String)prolist4.get(pos).get("time");
						String endtime = "ffff";
						// Same window rule as the other lists: the next row's start time ends the
						// window, and the last row uses "ffff".
						if(pos < prolist4.size()-1)
							endtime = (String)prolist4.get(pos+1).get("time");
						
						if(show_hint(channeltime,endtime,channelname))
							epgweb.checkin(channelname, ChannelName, channeltime, commentday, username, ChineseName);
						mQuickAction.dismiss();
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);
				mQuickAction.setAnimStyle(4);
					
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
					}
				});
					
				mQuickAction.show();
			}
		});

		mList5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				final QuickAction mQuickAction  = new QuickAction(view,Progrommeview.this);
				final int pos = position;
				// Weekday four days ahead. For example, today 3 gives 7%7 = 0, which becomes "7",
				// and today 5 gives 9%7 = 2.
				commentday = ""+(today+4)%7;
				if(commentday.equals("0"))
					commentday = "7";
					//评论按钮的响应
				commentAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) prolist5.get(pos).get("name");
						String channeltime = (String) prolist5.get(pos).get("time");
						epgweb.comment(channelname, ChannelName, channeltime, commentday,username,ChineseName);
						Intent intent = new Intent(Progrommeview.this,social.comment.MainActivity.class);
						intent.putExtra("ChannelName", ChannelName);
						intent.putExtra("chinesename", ChineseName);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
					
					//签到按钮
				likeAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						String channelname = (String) prolist5.get(pos).get("name");
						String channeltime = (String)prolist5.get(pos).get("time");
						String endtime = "ffff";
						// Window end comes from the following row in prolist5.
						if(pos < prolist5.size()-1)
							endtime = (String)prolist5.get(pos+1).get("time");
						
						if(show_hint(channeltime,endtime,channelname))
							epgweb.checkin(channelname, ChannelName, channeltime, commentday, username, ChineseName);
						mQuickAction.dismiss();
					}
				});
	
					//评分按钮响应
				ratingAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View score_popupview = inflater.inflate(R.layout.rating, null);
	
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
							
						mPopupWindow = new PopupWindow(score_popupview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						scoreText = (TextView)score_popupview.findViewById(R.id.score);
						ratingBar = (RatingBar)score_popupview.findViewById(R.id.ratingscore);
						scoreOK = (Button)score_popupview.findViewById(R.id.ratingOK);
						scoreCancel = (Button)score_popupview.findViewById(R.id.ratingcancel);
						
						scoreCancel.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) // cancel
							{
								mPopupWindow.dismiss();
							}
						});
							
						scoreOK.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {							
								// Scores the prolist5 row, using whatever score_rating holds,
								// which is "3" if the bar was never moved.
								Map<String, Object> item = prolist5.get(pos);
								epgweb.upload_score(ChannelName,(item.get("name")).toString(),(item.get("time")).toString(), score_rating, commentday);
								
								mPopupWindow.dismiss();
							}
						});
							
						ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							final int numStars = ratingBar.getNumStars();
								
							@Override
							public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser) {
								scoreText.setText("评分： " +rating+"/"+numStars);
								score_rating = ""+rating;
							}
						});

						mPopupWindow.showAtLocation(mQuickAction.anchor, Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);
				mQuickAction.setAnimStyle(4);
					
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							if(mPopupWindow!= null)
								mPopupWindow.dismiss();
						}
					});
					
				mQuickAction.show();
			}
		});

		mList6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				final QuickAction mQuickAction  = new QuickAction(view,Progrommeview.this);
				final int pos = position;
				// Weekday five days ahead. For example, today 2 gives 7%7 = 0, which becomes "7",
				// and today 4 gives 9%7 = 2.
				commentday = ""+(today+5)%7;
				if(commentday.equals("0"))
					commentday = "7";
					//评论按钮的响应
				commentAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) prolist6.get(pos).get("name");
						String channeltime = (String) prolist6.get(pos).get("time");
						epgweb.comment(channelname, ChannelName, channeltime, commentday,username,ChineseName);
					
						Intent intent = new Intent(Progrommeview.this,social.comment.MainActivity.class);
						intent.putExtra("ChannelName", ChannelName);
						intent.putExtra("chinesename", ChineseName);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
					
					//签到按钮
				likeAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						String channelname = (String) prolist6.get(pos).get("name");
						String channeltime = (String)prolist6.get(pos).get("time");
						String endtime = "ffff";
						// Window end comes from the following row in prolist6.
						if(pos < prolist6.size()-1)
							endtime = (String)prolist6.get(pos+1).get("time");
						
						if(show_hint(channeltime,endtime,channelname))
							epgweb.checkin(channelname, ChannelName, channeltime, commentday, username, ChineseName);
						mQuickAction.dismiss();
					}
				});
	
				//评分按钮响应
				ratingAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View score_popupview = inflater.inflate(R.layout.rating, null);

						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
						
						mPopupWindow = new PopupWindow(score_popupview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						scoreText = (TextView)score_popupview.findViewById(R.id.score);
						ratingBar = (RatingBar)score_popupview.findViewById(R.id.ratingscore);
						scoreOK = (Button)score_popupview.findViewById(R.id.ratingOK);
						scoreCancel = (Button)score_popupview.findViewById(R.id.ratingcancel);
							
						scoreCancel.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) // cancel
							{
								mPopupWindow.dismiss();
							}
						});
							
						scoreOK.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {							
								// Scores the prolist6 row at the tapped position.
								Map<String, Object> item = prolist6.get(pos);
								epgweb.upload_score(ChannelName,(item.get("name")).toString(),(item.get("time")).toString(), score_rating, commentday);
								
								mPopupWindow.dismiss();
							}
						});
							
						ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							final int numStars = ratingBar.getNumStars();
								
							@Override
							public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser) {
								scoreText.setText("评分： " +rating+"/"+numStars);
								score_rating = ""+rating;
							}
						});
						mPopupWindow.showAtLocation(mQuickAction.anchor, Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);
				mQuickAction.setAnimStyle(4);
					
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
					}
				});
					
				mQuickAction.show();
			}
		});

		mList7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				final QuickAction mQuickAction  = new QuickAction(view,Progrommeview.this);
				final int pos = position;
				// Weekday six days ahead, which is yesterday's weekday. For example, today 1 gives
				// 7%7 = 0, which becomes "7", and today 7 gives 13%7 = 6.
				commentday = ""+(today+6)%7;
				if(commentday.equals("0"))
					commentday = "7";
					//评论按钮的响应
				commentAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评论", Toast.LENGTH_SHORT).show();							
						String channelname = (String) prolist7.get(pos).get("name");
						String channeltime = (String) prolist7.get(pos).get("time");
						epgweb.comment(channelname, ChannelName, channeltime, commentday,username,ChineseName);
						Intent intent = new Intent(Progrommeview.this,social.comment.MainActivity.class);
						intent.putExtra("ChannelName", ChannelName);
						intent.putExtra("chinesename", ChineseName);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
					
					//签到按钮
				likeAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						String channelname = (String) prolist7.get(pos).get("name");
						String channeltime = (String)prolist7.get(pos).get("time");
						String endtime = "ffff";
						// Window end comes from the following row in prolist7.
						if(pos < prolist7.size()-1)
							endtime = (String)prolist7.get(pos+1).get("time");
						
						if(show_hint(channeltime,endtime,channelname))
							epgweb.checkin(channelname, ChannelName, channeltime, commentday, username, ChineseName);

						mQuickAction.dismiss();
					}
				});
	
					//评分按钮响应
				ratingAction.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						Toast.makeText(Progrommeview.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View score_popupview = inflater.inflate(R.layout.rating, null);
	
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
							
						mPopupWindow = new PopupWindow(score_popupview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						scoreText = (TextView)score_popupview.findViewById(R.id.score);
						ratingBar = (RatingBar)score_popupview.findViewById(R.id.ratingscore);
						scoreOK = (Button)score_popupview.findViewById(R.id.ratingOK);
						scoreCancel = (Button)score_popupview.findViewById(R.id.ratingcancel);
							
						scoreCancel.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) // cancel
							{
								mPopupWindow.dismiss();
							}
						});
							
						scoreOK.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v) {							
								// Scores the prolist7 row at the tapped position.
								Map<String, Object> item = prolist7.get(pos);
								epgweb.upload_score(ChannelName,(item.get("name")).toString(),(item.get("time")).toString(), score_rating, commentday);
								
								mPopupWindow.dismiss();
							}
						});
							
						ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
							final int numStars = ratingBar.getNumStars();
								
							@Override
							public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser) {
								scoreText.setText("评分： " +rating+"/"+numStars);
								score_rating = ""+rating;
							}
						});

						mPopupWindow.showAtLocation(mQuickAction.anchor, Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);
				mQuickAction.setAnimStyle(4);
					
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if(mPopupWindow!= null)
							mPopupWindow.dismiss();
					}
				});
					
				mQuickAction.show();
			}
		});
	}
	
	/**
	 * Adds one to a check-in counter stored per user in the "ChinaEPG" preferences file. It opens
	 * the preferences itself, so it does not depend on the preferences field having been loaded.
	 */
	private void uplevel() {
		SharedPreferences preferences = getSharedPreferences("ChinaEPG", MODE_PRIVATE);
		// The key is "checkcount" followed by PreferActivity.uid. A user with no stored value
		// starts from 0, so the first check-in stores 1.
		int count = preferences.getInt("checkcount" + PreferActivity.uid, 0);
		count++;

		preferences.edit().putInt("checkcount" + PreferActivity.uid, count)
				.commit();
	}
}
