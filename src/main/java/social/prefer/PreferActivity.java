/*
 * Shows seven swipeable pages of today's TV schedule, one channel per page, with check-in, comment
 * and rating actions on each programme. onCreate starts a worker that fetches and unpacks schedule
 * files when the week stamps in the ChinaEPG preferences are stale. mHandler then builds the pages
 * through init, GetPrefer and Fill_Content and scrolls each list to the programme on air. Pages
 * come from the saved channel table first, then from random other channels. Another worker waits
 * for a location and saves a province or city key, also reporting through mHandler.
 */
package social.prefer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import social.comment.MainActivity;
import social.socket.MySocket;
import social.webservice.EpgMemoryWeb;
import social.webservice.EpgWebService;

import www.shenkan.tv.ActionItem;
import www.shenkan.tv.MyTableHost;
import www.shenkan.tv.ProgrammeDB;
import www.shenkan.tv.QuickAction;
import www.shenkan.tv.R;

/**
 * 
 * @function 首页节目单的显示，包含节目单喜好推荐，节目单周列表按钮。
 * 
 */
public class PreferActivity extends Activity {
	/**
	 * Page shown, 0 to 6, kept in step with the ViewFlipper by onFling and used to pick the
	 * channel in mtablelist and mListItems for row actions. It is static, so it outlives one
	 * instance. onCreate and onDestroy store 0 under preferindex, onPause stores this value, and
	 * init and onResume read it back.
	 */
	private static int current_index = 0;
	/**
	 * Seven page-number tabs; the one at current_index gets top_num_focus and the rest
	 * top_num_normal.
	 */
	private TextView protext[] = new TextView[7];
	private TextView channelname;
	private ViewFlipper viewFlipper;

	/**
	 * One list per page; mListN shows prolistN through the adapter Fill_Content sets, and
	 * Init_ArrayList looks them up again and routes their touches to the gesture detector.
	 */
	private ListView mList1;
	private ListView mList2;
	private ListView mList3;
	private ListView mList4;
	private ListView mList5;
	private ListView mList6;
	private ListView mList7;
	private ArrayList<String> mListItems; // 频道中文名

	private ProgressDialog downEPG;
	private ArrayList<String> mtablelist; // 按照顺序保存的 ID定位
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	/**
	 * Opens MyTableHost without a request code; the pages are rebuilt by onResume on return.
	 */
	private ImageButton Bprochannel;
	private GestureDetector gestureDetector;
	/**
	 * Where rating popups are placed: x 0 and y half the display height, both measured from the
	 * window's top-left corner, set in onCreate and again in onResume.
	 */
	private int posx;
	private int posy;
	/**
	 * Rows for pages one to seven, each a map with time and name strings and a picture drawable
	 * id. GetEpgFromMem and GetEpgFromLocal append to them by page number.
	 */
	private ArrayList<Map<String, Object>> prolist1;
	private ArrayList<Map<String, Object>> prolist2;
	private ArrayList<Map<String, Object>> prolist3;
	private ArrayList<Map<String, Object>> prolist4;
	private ArrayList<Map<String, Object>> prolist5;
	private ArrayList<Map<String, Object>> prolist6;
	private ArrayList<Map<String, Object>> prolist7;
	/**
	 * The seven lists in page order, so prolist.get(current_index) is the visible page's rows;
	 * Init_ArrayList rebuilds it together with new lists.
	 */
	private ArrayList<ArrayList<Map<String, Object>>> prolist;
	private ArrayList<String> mChannelList = null; // 保存频道列表的ID,方便下载
													// 节目单
	private ArrayList<String> mChannleChineselist = null; // 保存频道列表的汉字,方便下载
															// 节目单
	private final int DOWN_END = 101;// 下载完成
	private final int DOWN_START = 102;// 下载初始化完成
	private final int DOWN_ERROR = 103;// 网络不好，客户关闭应用重新启动
	private final int GPS_END = 104;// GPS定位完成
	private final int GPS_ERROR = 105;// GPS定位失败
	/**
	 * Written by mlocation_listener on the main thread and by getLocation, and polled by the
	 * waiting thread; volatile makes a write from one thread visible to the other's loop.
	 */
	private volatile Location current_location = null;
	/**
	 * Folder for channel .txt files and the movie and tv images. onCreate replaces it with
	 * shenkantv/ under external storage when that is mounted, which is also where DownEPG unpacks
	 * the zip once avaiableMedia has moved Storepath there.
	 */
	private String File_Store = "/data/data/www.shenkan.tv/"; // 存放本机的文件夹
	private String Storepath = "/data/data/www.shenkan.tv";
	/**
	 * Filled by Get_Current_Monday: day is the date of this week's Monday, month and year are
	 * today's, and today is today's day of the month. DownEPG compares them with the stamps saved
	 * by GetDay.
	 */
	private int day = 0;
	private int month = 0;
	private int year = 0;
	/**
	 * Default server address, replaced by the serverip preference in DownEPG and by the DNS lookup
	 * thread in onCreate.
	 */
	private String server_ip = "203.0.113.10";
	private String Server_url = "epg.example";
	private String serveraddress = "http://epg.example:8080//";
	private String LOGTAG = "shenkantv";
	/**
	 * Address text from geocodeAddr, set on the location waiting thread just before it sends
	 * GPS_END.
	 */
	private String addr;
	private Dialog dialog;
	private Map<String, String> City;// 城市参数，用来筛选电视节目

	/**
	 * Rating popup widgets, looked up again each time a rating action opens a new popup.
	 */
	TextView scoreText;
	RatingBar ratingBar;
	Button scoreOK;
	Button scoreCancel;
	PopupWindow mPopupWindow;

	/**
	 * Frame animations behind view1 and view3; DOWN_END adds four image frames to each and starts
	 * them.
	 */
	private AnimationDrawable mAd1;
	private AnimationDrawable mAd3;
	private EpgMemoryWeb epgmem;
	private EpgWebService epgservice;
	/**
	 * Shared by the seven lists: each row tap sets new click listeners on these items, so they act
	 * on the last row tapped.
	 */
	final ActionItem commentAction = new ActionItem();
	final ActionItem likeAction = new ActionItem();
	final ActionItem ratingAction = new ActionItem();

	private ImageView view1 = null;
	private ImageView view3 = null;
	/**
	 * False after onCreate, so the first onResume only sets it; later resumes rebuild the pages
	 * from preferences.
	 */
	private boolean resumeHasRun = false;
	/**
	 * Last rating as text, "3" at first. It is not reset when a rating popup opens, so pressing OK
	 * without moving the bar sends the previous value.
	 */
	String score_rating = "3";
	/**
	 * Opened as the ChinaEPG file by whichever method finds it null; the worker threads and the
	 * main thread share this one field.
	 */
	SharedPreferences preferences = null;
	private int today = 0;
	private String proname;
	/**
	 * User id from the user_id preference, "0000" when unset; uplevel uses it to key the check-in
	 * counter.
	 */
	public static String uid;
	/**
	 * Cleared by DownEPG right after it starts the download thread.
	 */
	public static boolean is_set = false;

	/**
	 * Reports whether external storage is mounted and, when it is, also points Storepath at its
	 * root, so downloads and unpacking go there instead of the app data folder.
	 */
	public boolean avaiableMedia() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Storepath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			return true;
		} else
			return false;
	}

	/**
	 * Saves this week's Monday as day and tvday, with today's month and year, in ChinaEPG. DownEPG
	 * calls it before a full download, so later runs can tell how old the files are.
	 */
	private void GetDay() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar months are 0-based, hence the +1; month and year come from today, not from the
		// Monday.
		int cur_month = calendar.get(Calendar.MONTH) + 1;
		int cur_year = calendar.get(Calendar.YEAR);
		calendar.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), // 与下一句话配合	<第一句>,<第二句>
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// 第二句当星期为周日时，会变为下一周，因此要第一句换成设置某一年某一月的第一天
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		// Moves the calendar to the Monday of the week. Example: on Wednesday the 14th the result
		// is the 12th.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		Date result = calendar.getTime();
		int cur_day = result.getDate();// 运行程序时是星期天，运行后面代码后就变成星期一了
		// getDay() is 0 on Sunday; then 7 is taken off the Monday date found above, so a result of
		// 19 becomes 12.
		if (date.getDay() == 0) {
			cur_day = cur_day - 7;
		}
		if (preferences == null) {
			preferences = getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
		}
		// tvday starts at the Monday too, so the three-day refresh in DownEPG counts from it.
		preferences.edit().putInt("day", cur_day).commit();
		preferences.edit().putInt("month", cur_month).commit();
		preferences.edit().putInt("year", cur_year).commit();
		preferences.edit().putInt("tvday", cur_day).commit();
	}

	/**
	 * Same Monday computation as GetDay, but into fields and without saving. It also sets today,
	 * which DownEPG uses for its three-day check.
	 */
	private void Get_Current_Monday() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		month = calendar.get(Calendar.MONTH) + 1;
		year = calendar.get(Calendar.YEAR);
		today = date.getDate();
		calendar.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), // 与下一句话配合	<第一句>,<第二句>
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// 第二句当星期为周日时，会变为下一周，因此要第一句换成设置某一年某一月的第一天
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		Date result = calendar.getTime();
		day = result.getDate();// 运行程序时是星期天，运行后面代码后就变成星期一了
		if (date.getDay() == 0) {
			day = day - 7;
		}
	}

	/**
	 * 下载节目单
	 */

	private void DownEPG() {
		// File and network work runs on the new thread. This method itself only reads serverip and
		// shows the progress dialog that DOWN_END or DOWN_ERROR dismisses.
		try {

			if (preferences == null) {
				preferences = getSharedPreferences("ChinaEPG",
						Context.MODE_PRIVATE);
			}

			server_ip = preferences.getString("serverip", server_ip);
			downEPG = ProgressDialog.show(this, "请稍候", "正在下载节目单", true);
			new Thread() {
				@Override
				public void run() {
					try {
						// Gives the worker a Looper, which Android requires before code on a
						// thread creates a Handler.
						Looper.prepare();
						File f = new File(Storepath + "/shenkantv");
						// Listed before mkdir: listFiles returns null when the folder does not
						// exist, and the received branch treats that as empty.
						File[] tmp = f.listFiles();
						if (preferences == null) {
							preferences = getSharedPreferences("ChinaEPG",
									Context.MODE_PRIVATE);
						}
						boolean received = preferences.getBoolean("ProReceived",
								false);

						// No schedule received yet: stamp the week, fetch and unpack the full zip,
						// delete it, then call epgmem.DownLoadEpg.
						if (!received) {
							GetDay();
							// 根据系统时间来获取当前时间
							downFile(serveraddress + "shenkan.zip", Storepath
									+ "/shenkan.zip");
							if (!f.exists()) {
								f.mkdir();
							}
							unzip(Storepath + "/shenkan.zip", Storepath
									+ "/shenkantv");
							File g = new File(Storepath + "/shenkan.zip");
							g.delete();
							epgmem.DownLoadEpg();
						} else {
							// Received flag set but the folder is empty or missing: same full
							// fetch as above.
							if (tmp == null || tmp.length == 0) {
								f.mkdir();
								GetDay();
								downFile(serveraddress + "shenkan.zip",
										Storepath + "/shenkan.zip");
								unzip(Storepath + "/shenkan.zip", Storepath
										+ "/shenkantv");
								File g = new File(Storepath + "/shenkan.zip");
								g.delete();
								epgmem.DownLoadEpg();
							} else {

								Get_Current_Monday();
								int last_day = preferences.getInt("day", 0);
								int last_month = preferences.getInt("month", 0);
								int last_year = preferences.getInt("year", 0);
								int tvday = preferences.getInt("tvday", 0);

								// Full refresh once a week has passed or the month or year
								// changed. Example: a saved day of 5 refetches from Monday 12 (12
								// >= 5 + 7); within the same week day stays 5 and this branch is
								// skipped.
								if (day >= last_day + 7
										|| month != last_month
										|| last_year != year) {
									preferences.edit().putInt("day", day)
											.commit();
									preferences.edit()
											.putInt("month", month).commit();
									preferences.edit()
											.putInt("year", year).commit();
									downFile(serveraddress + "shenkan.zip",
											Storepath + "/shenkan.zip");
									unzip(Storepath + "/shenkan.zip", Storepath
											+ "/shenkantv");
									File g = new File(Storepath
											+ "/shenkan.zip");
									g.delete();
									epgmem.DownLoadEpg();

								} else if (today >= tvday + 3
										|| month != last_month
										|| last_year != year) {
									// Lighter refresh: only epgmem.DownLoadEpg, once three days
									// have passed since tvday. Example: tvday 12 and today 15
									// gives 15 >= 15, so it runs and tvday becomes 15.
									epgmem.DownLoadEpg();
									preferences.edit()
											.putInt("tvday", today).commit();
								}
								Log.d("Debug", "Have Data");
							}

						}
						// Sent only when every step above returned. An exception sends DOWN_ERROR
						// instead, which closes the progress dialog.
						Message msg = new Message();
						msg.what = DOWN_END;
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						// Any exception on the worker, from unzip or file access, ends here and
						// the handler shows the error dialog.
						mHandler.sendEmptyMessage(DOWN_ERROR);
					}
				}
			}.start();
			PreferActivity.is_set = false;
		} catch (Exception e) {
			// Only failures while starting the worker reach this catch.
			Log.d(LOGTAG, e.getMessage());
		}
	}

	/**
	 * With the GPS provider on, shows a wait dialog and starts the location lookup on a worker.
	 * Otherwise it opens the system location settings with request code 1, and onActivityResult
	 * calls getLocation on return.
	 */
	private void openGPSSettings() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			dialog = ProgressDialog.show(this, "请稍候..", "正在获取GPS数据...",
					true);
			new Thread() {
				@Override
				public void run() {
					try {
						Looper.prepare();
						// getLocation returns at once after starting its own waiting thread, so
						// the sleep that follows is what keeps this worker alive for 30 seconds.
						getLocation();
						Thread.sleep(30000);
						// Closes the wait dialog after about 30 seconds if GPS_END or a lookup
						// failure has not already set dialog to null.
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}

					} catch (Exception e) {

					}
				}
			}.start();
		} else {
			Toast.makeText(this, "请开启GPS！", Toast.LENGTH_LONG).show();

			Intent GPSIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
			startActivityForResult(GPSIntent, 1);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the workers
	 * are handled there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_END:
				if (downEPG != null) {
					downEPG.dismiss();
				}
				// init runs before ProReceived is set below, so any GetPrefer it runs on a first
				// download reads programmes through GetEpgFromMem, and on later runs from the
				// unpacked .txt files.
				init();
				show_current_pro();
				// Frames come from images unpacked into File_Store, each shown for 5000 ms.
				mAd1.addFrame(new BitmapDrawable(File_Store + "movie0.jpg"),
						5000);
				mAd1.addFrame(new BitmapDrawable(File_Store + "movie1.jpg"),
						5000);
				mAd1.addFrame(new BitmapDrawable(File_Store + "movie2.jpg"),
						5000);
				mAd1.addFrame(new BitmapDrawable(File_Store + "movie3.jpg"),
						5000);

				mAd3.addFrame(new BitmapDrawable(File_Store + "tv0.jpg"), 5000);
				mAd3.addFrame(new BitmapDrawable(File_Store + "tv1.jpg"), 5000);
				mAd3.addFrame(new BitmapDrawable(File_Store + "tv2.jpg"), 5000);
				mAd3.addFrame(new BitmapDrawable(File_Store + "tv3.jpg"), 5000);

				if (mAd1 != null && mAd3 != null) {
					if (!mAd1.isRunning()) {
						mAd1.start();
					}
					if (!mAd3.isRunning()) {
						mAd3.start();
					}

					if (preferences == null) {
						preferences = getSharedPreferences("ChinaEPG",
								Context.MODE_PRIVATE);
					}
					// Marks that a schedule has been received; DownEPG and GetPrefer branch on
					// this flag.
					preferences.edit().putBoolean("ProReceived", true).commit();
					// && binds tighter than ||. Nothing happens when page one has rows or no
					// channel exists, which also keeps mListItems.get(0) from running on an empty
					// list; otherwise a toast names the first channel.
					if (prolist.get(0) != null && prolist.get(0).size() != 0
							|| mListItems.size() == 0) {
					} else {
						Toast.makeText(
								PreferActivity.this,
								"获取 " + mListItems.get(0) + " 节目信息失败 ",
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
			case DOWN_ERROR:
				// Pressing OK closes the activity.
				new AlertDialog.Builder(PreferActivity.this).setTitle("出错啦")
						.setMessage("连接服务器失败")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								PreferActivity.this.finish();
							}
						}).show();
				if (downEPG != null) {
					downEPG.dismiss();
				}
				break;
			case GPS_END:
				try {
					// Shows the coordinates that ended the wait.
					if (current_location != null) {
						Toast.makeText(
								PreferActivity.this,
								"经度: " + current_location.getLongitude()
										+ "\n纬度: "
										+ current_location.getLatitude(),
								Toast.LENGTH_SHORT).show();
					}

					// addr was looked up on the waiting thread: null after a network failure, and
					// "" when the reply was not a 200 line.
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					if (addr == null) {
						Toast.makeText(PreferActivity.this, "GPS定位失败",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PreferActivity.this, addr,
								Toast.LENGTH_LONG).show();
						// Province case: the name runs from position 2 up to the province
						// character. Example: for an addr of "ab广东省X" the index is 4 and City_Name
						// is "广东", saved with its key "GuangDong".
						int index = addr.indexOf("省");
						String City_Name;
						if (index != -1) {
							City_Name = addr.substring(2, index);
							if (preferences == null) {
								preferences = getSharedPreferences("ChinaEPG",
										Context.MODE_PRIVATE);
							}
							preferences
									.edit()
									.putString("City_Name",
											City.get(City_Name)).commit();
							preferences.edit()
									.putString("City_CName", City_Name)
									.commit();
						} else {

							// No province character: the two regions are matched by name anywhere
							// in addr.
							if (addr.indexOf("新疆") != -1) {
								// This local shadows the field, so the field keeps its old value.
								SharedPreferences preferences = getSharedPreferences(
										"ChinaEPG", Context.MODE_PRIVATE);
								preferences.edit()
										.putString("City_Name",
												City.get("新疆")).commit();
								preferences.edit()
										.putString("City_CName", "新疆")
										.commit();
							} else if (addr.indexOf("西藏") != -1) {
								if (preferences == null) {
									preferences = getSharedPreferences(
											"ChinaEPG", Context.MODE_PRIVATE);
								}
								preferences.edit()
										.putString("City_Name",
												City.get("西藏")).commit();
								preferences.edit()
										.putString("City_CName", "西藏")
										.commit();
							} else {
								// Otherwise the city character ends the name, again from position
								// 2. If addr has none, indexOf gives -1, substring throws and the
								// catch below logs it.
								index = addr.indexOf("市");
								// 取出市真正的名字
								City_Name = addr.substring(2, index);
								if (preferences == null) {
									preferences = getSharedPreferences(
											"ChinaEPG", Context.MODE_PRIVATE);
								}
								preferences.edit()
										.putString("City_Name",
												City.get(City_Name)).commit();
								preferences.edit()
										.putString("City_CName", City_Name)
										.commit();

							}
						}

					}
				} catch (Exception e) {
					Log.d(LOGTAG, e.getMessage());
				}

				break;
			case GPS_ERROR:
				Toast.makeText(PreferActivity.this, "GPS定位失败",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Keeps the latest non-null location; the loop in getLocation's waiting thread ends once this
	 * sets current_location.
	 */
	public final LocationListener mlocation_listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (location != null) {
				current_location = location;

				Log.d(LOGTAG, "Find location");
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	/**
	 * Reverse-geocodes a position over HTTP on the calling thread. It reads one response line and
	 * splits it on commas; with at least three fields and 200 first, it returns the third without
	 * quotes, so 200,x,"A B" gives A B. It returns "" for another status or an empty reply, and
	 * null, after closing the wait dialog, when the URL or the connection fails.
	 */
	public String geocodeAddr(String latitude, String longitude) {
		String addr = "";
		String url = String.format(
				"http://ditu.google.cn/maps/geo?output=csv&key=abcdef&q=%s,%s",
				latitude, longitude);
		URL myURL = null;
		URLConnection httpsConn = null;
		try {
			myURL = new URL(url);
		} catch (MalformedURLException e) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			e.printStackTrace();
			return null;
		}
		try {
			InputStreamReader insr = null;

			httpsConn = myURL.openConnection();// 不使用代理
			if (httpsConn != null) {
				insr = new InputStreamReader(httpsConn.getInputStream(),
						"UTF-8");
				BufferedReader br = new BufferedReader(insr);
				String data = null;
				if ((data = br.readLine()) != null) {
					System.out.println(data);
					String[] retList = data.split(",");
					if (retList.length > 2 && ("200".equals(retList[0]))) {
						addr = retList[2];
						addr = addr.replace("\"", "");
					} else {
						addr = "";
					}
				}
				insr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			addr = null;
		} catch (Exception e) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			addr = null;
		}

		return addr;
	}

	// /首次设置喜好
	private boolean show_prefer() {
		// Choosing to set opens MyTableHost with request code 10, and onResume fills the pages
		// again on return.
		new AlertDialog.Builder(this).setTitle("喜好设置")
				.setMessage("现在开始设置您喜爱的电视节目吗？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PreferActivity.this,
								MyTableHost.class);
						intent.putExtra("setprefer", true);
						startActivityForResult(intent, 10);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// By now init has committed hasSetted, so this init takes its other branch
						// and loads the pages itself; the calls after it load them again and then
						// select the programme on air.
						init();
						GetPrefer();
						Fill_Content();
						show_current_pro();
					}
				}).show();

		// The result is false whatever the user picks, since the dialog does not block.
		return false;
	}

	/**
	 * Seeds current_location from the first provider with a cached position and asks every
	 * provider for updates. It then starts a thread that waits for a position, stops the updates,
	 * geocodes it and posts GPS_END.
	 */
	private void getLocation() {
		// 获取地理位置管理器
		final LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// 查找服务信息
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
		try {
			List<String> provide = locationManager.getAllProviders();
			int i = 0;
			// Stops at the first provider with a cached position; when one is found, the waiting
			// thread below finds current_location already set.
			for (i = 0; i < provide.size(); i++) {
				current_location = locationManager
						.getLastKnownLocation(provide.get(i));
				if (current_location != null) {
					break;
				}
			}
			for (i = 0; i < provide.size(); i++) {
				// The main thread's looper runs, so the listener gets the fixes there.
				locationManager.requestLocationUpdates(provide.get(i), 1000,
						0.0F, mlocation_listener, Looper.getMainLooper());
			}
			Runnable showWaitDialog = new Runnable() {
				public void run() {

					// Spins until mlocation_listener or the loop above sets current_location.
					while (current_location == null) {
						// 等待定位结果
					}
					if (current_location == null && dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					Log.d(LOGTAG, "Enter GPS");
					locationManager.removeUpdates(mlocation_listener);
					if (current_location == null) {
						Message message = mHandler.obtainMessage(GPS_ERROR);
						mHandler.sendMessage(message);
					} else {
						// The lookup goes over the network, so it runs here and not in the handler.
						addr = geocodeAddr("" + current_location.getLatitude(), ""
								+ current_location.getLongitude());
						Message message = mHandler.obtainMessage(GPS_END);
						mHandler.sendMessage(message);
					}

				}
			};
			Thread t = new Thread(showWaitDialog);
			t.start();

		} catch (Exception e) {
			// 获取位置信息
			current_location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	/**
	 * Example: Wednesday has DAY_OF_WEEK 4, giving 3; Sunday has 1, giving 0, which becomes 7.
	 */
	private int getCurrentDay() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int current = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// 在手机上获取到的是0-6(天，1，2，3，4，5，6)，但是我的数据库存的是1-7，因此要改一下
		if (current == 0)
			current = 7;
		return current;
	}

	/**
	 * 从数据库中读取节目单信息
	 */

	private void GetPrefer() {
		// Rebuilds the page-to-channel mapping: rows of the prolist table fill pages from 1, then
		// random channels fill the rest up to 7. mListItems and mtablelist grow in page order, so
		// index i in both names the channel whose rows are in prolist.get(i).
		try {
			ClearArrayList();
			ProgrammeDB prodb = new ProgrammeDB(this);
			prodb.openread();
			Cursor result = prodb.query("prolist");
			if (result != null) {

				// Column 0 holds the Chinese name and column 1 the channel id passed on for
				// programme lookup.
				result.moveToFirst();
				int count = 1;

				int len = result.getCount();
				mListItems.clear();
				mtablelist.clear();
				int current = getCurrentDay();

				// Rows past the seventh are still added to the two lists, but GetEpgFromLocal and
				// GetEpgFromMem ignore page numbers above 7.
				while (count <= len) {

					mListItems.add(result.getString(0));
					mtablelist.add(result.getString(1));
					if (preferences == null) {
						preferences = getSharedPreferences("ChinaEPG",
								Context.MODE_PRIVATE);
					}
					boolean received = preferences.getBoolean("ProReceived",
							false);

					// ProReceived picks the source: unpacked .txt files once it is set, the
					// in-memory schedule before.
					if (received) {
						GetEpgFromLocal(result.getString(1), count, current);
					} else {
						GetEpgFromMem(result.getString(1), count, current);
					}
					count += 1;

					result.moveToNext();
				}

				prodb.close();
				if (mChannelList == null) {
					mChannelList = new ArrayList<String>(300);
				} else {
					mChannelList.clear();
				}
				if (mChannleChineselist == null) {
					mChannleChineselist = new ArrayList<String>(300);
				} else {
					mChannleChineselist.clear();
				}

				// Fills the remaining pages with random channels; a pick that lands on a channel
				// already shown is tried again.
				while (count <= 7) {
					if (preferences == null) {
						preferences = getSharedPreferences("ChinaEPG",
								Context.MODE_PRIVATE);
					}
					boolean received = preferences.getBoolean("ProReceived",
							false);
					if (received) {
						epgservice.GetChannelList(mChannelList,
								mChannleChineselist);
					} else {
						GetMemChannelList(mChannelList, mChannleChineselist);
					}
					Random rnd = new Random(System.currentTimeMillis());

					int size = 250;
					if (mChannelList != null) {
						size = mChannelList.size();
					}
					// nextInt throws when size is 0, so an empty channel list ends GetPrefer in
					// the catch with fewer than seven pages.
					int num = rnd.nextInt(size);
					// 首先判断是否是喜爱节目
					if (!IsLikeChannel(mChannelList.get(num))) {
						mtablelist.add(mChannelList.get(num));
						mListItems.add(mChannleChineselist.get(num));
						if (preferences == null) {
							preferences = getSharedPreferences("ChinaEPG",
									Context.MODE_PRIVATE);
						}

						if (preferences.getBoolean("ProReceived", false)) {
							GetEpgFromLocal(mChannelList.get(num), count,
									current);
						} else {
							GetEpgFromMem(mChannelList.get(num), count, current);
						}

						Log.d("GetPrefer", count + "");
						// Only a page that got a channel counts, so mListItems stays in line with
						// the pages.
						count += 1;
					}

				}

			}
		} catch (Exception e) {
			if (e != null)
				Log.d("shenkantv", e.getMessage());
		}
	}

	/**
	 * Parses EpgMemoryWeb.channelList as '~'-separated fields after its first character, three at
	 * a time: the first goes to the id list, the second to the name list, and the third is
	 * skipped. Example: "~a~A~x~b~B~y~" adds a and b, and A and B. Parsing stops at the first
	 * field with no closing '~', and exceptions are swallowed.
	 */
	private void GetMemChannelList(ArrayList<String> mChannelList,
			ArrayList<String> mChannleChineselist) {
		try {
			String parseresult = EpgMemoryWeb.channelList;
			int end;
			for (int index = 0; index != -1; index = end) {
				// 取频道名，是英文的缩写
				end = parseresult.indexOf('~', index + 1);
				if (end != -1) {
					String channelname = parseresult.substring(index + 1, end);
					index = end;
					mChannelList.add(channelname);

					end = parseresult.indexOf('~', index + 1);

					// 取频道的中文名
					if (end != -1) {
						String cname = parseresult.substring(index + 1, end);
						index = end;
						mChannleChineselist.add(cname);

						end = parseresult.indexOf('~', index + 1);
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * True when the channel id is already on a page, which keeps random picks from repeating a
	 * channel.
	 */
	private boolean IsLikeChannel(String channelName) {
		return mtablelist.contains(channelName);
	}

	/**
	 * Starts from new lists and page data. On the first run it creates the table, asks about
	 * preferences and marks hasSetted; later it loads the pages and shows the saved page's channel
	 * name. Exceptions are swallowed, so a failure leaves whatever pages were built.
	 */
	private void init() {
		try {
			mListItems = new ArrayList<String>(); // 频道中文名
			mtablelist = new ArrayList<String>();
			Init_ArrayList();
			if (preferences == null) {
				preferences = getSharedPreferences("ChinaEPG",
						Context.MODE_PRIVATE);
			}
			boolean hasSetted = preferences.getBoolean("hasSetted", false);

			if (!hasSetted) {
				ProgrammeDB db = new ProgrammeDB(this);
				db.open();
				db.CreateTable();
				db.close();
				show_prefer();
				// Set before the dialog is answered. The pages are loaded by the Cancel handler,
				// or by onResume after MyTableHost returns.
				preferences.edit().putBoolean("hasSetted", true).commit();
			} else {
				GetPrefer();
				Fill_Content();
				current_index = preferences.getInt("preferindex",
						current_index);
				Log.d("shenkantv", "" + current_index);
				// current_index comes from preferindex, stored by onPause or reset to 0 by
				// onCreate; an index past mListItems throws and the catch swallows it.
				channelname.setText(mListItems.get(current_index));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Maps province and city names to the keys GPS_END stores as City_Name; a name missing here
	 * makes City.get return null for that put.
	 */
	private void init_City() {
		City = new HashMap<String, String>();
		City.put("安徽", "AnHui");
		City.put("北京", "BeiJing");
		City.put("重庆", "ChongQing");
		City.put("福建", "FuJian");
		City.put("甘肃", "GanSu");

		City.put("广东", "GuangDong");
		City.put("贵州", "GuiZhou");
		City.put("广西", "GuangXi");
		City.put("海南", "HaiNan");
		City.put("河北", "HeiBei");

		City.put("河南", "HeNan");
		City.put("黑龙江", "HeiLongJiang");
		City.put("湖北", "HuBei");
		City.put("湖南", "HuNan");
		City.put("江西", "JiangXi");

		City.put("吉林", "JiLin");
		City.put("江苏", "JiangSu");
		City.put("辽宁", "LiaoNing");
		City.put("内蒙古", "NeiMengGu");
		City.put("宁夏", "NingXia");

		City.put("青海", "QingHai");
		City.put("山东", "ShanDong");
		City.put("上海", "ShangHai");
		City.put("山西", "ShanXi");
		City.put("四川", "SiChuan");

		City.put("陕西", "ShaanXi");
		City.put("天津", "TianJing");
		City.put("新疆", "XinJiang");
		City.put("西藏", "XiZang");
		City.put("云南", "YunNan");
		City.put("浙江", "ZheJiang");

	}

	/**
	 * Sets up storage, action items, services and widgets, starts DownEPG, then the location
	 * lookup when a network is up, and a DNS lookup thread. mHandler runs on this same main
	 * thread, so DOWN_END is handled only after this method returns, when the widgets from
	 * find_widget are ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preferview);
		Intent intent = getIntent();
		if (intent != null) {
			// The extra defaults to true; only an explicit false shows the account-switch failure
			// toast.
			boolean sinaauth = intent.getBooleanExtra("sinaauth", true);
			if (sinaauth == false) {
				Toast.makeText(this, "切换账号失败", Toast.LENGTH_SHORT).show();
			}
		}

		try {
			// avaiableMedia also moves Storepath, so downloads and File_Store land in the same
			// external folder.
			if (avaiableMedia()) {
				File_Store = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ "shenkantv"
						+ File.separator; // 存放本机的文件夹
				File f = new File(File_Store);
				if (!f.exists()) {
					f.mkdir();
				}
			}

			likeAction.setTitle("签到");
			likeAction.setIcon(getResources().getDrawable(R.drawable.checkin));
			commentAction.setTitle("评论");
			commentAction
					.setIcon(getResources().getDrawable(R.drawable.kmouth));
			ratingAction.setTitle("评分");
			ratingAction.setIcon(getResources().getDrawable(R.drawable.star));
			if (preferences == null) {
				preferences = getSharedPreferences("ChinaEPG",
						Context.MODE_PRIVATE);
			}
			uid = preferences.getString("user_id", "0000");
			// Each launch starts on the first page.
			preferences.edit().putInt("preferindex", 0).commit();

			username = preferences.getString("weiboname", "");

			epgservice = EpgWebService.getInstance(this);

			epgmem = new EpgMemoryWeb(this);
			// Widgets must be found before anything calls init or Fill_Content, which use the list
			// views and the channel label.
			find_widget();
			DownEPG();
			init_City();

			Display display = getWindowManager().getDefaultDisplay();
			posy = display.getHeight() / 2;
			posx = 0;
			// The detector gets touches from onTouchEvent and from the list touch listeners set in
			// Init_ArrayList.
			gestureDetector = new GestureDetector(new MyGestureDetector());
			OnTouchListener gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};

			Bprochannel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PreferActivity.this,
							MyTableHost.class);
					startActivity(intent);
				}
			});

			resumeHasRun = false;
	
			// GPS lookup is tried only with an active network, which geocodeAddr needs for the
			// address.
			if (IsconnectNetwork()) {
				openGPSSettings();
			} else {
				Toast.makeText(this, "连接网络失败,您只可以使用部分功能",
						Toast.LENGTH_LONG).show();
			}
			// The resolved address is saved for the next DownEPG, which reads serverip before this
			// lookup. The lookup goes over the network, so it runs on its own thread, and the
			// socket service starts once the address is saved.
			new Thread() {
				@Override
				public void run() {
					try {
						InetAddress serverAddr = InetAddress.getByName(Server_url);
						server_ip = serverAddr.getHostAddress();// 获取服务器的地址
						/* 将server_ip保存到共享参数preferences */
						preferences.edit().putString("serverip", server_ip).commit();
						server_ip = preferences.getString("serverip", server_ip);
						Intent serviceintent = new Intent(PreferActivity.this, MySocket.class);
						startService(serviceintent);
					} catch (Exception e) {
						Log.d("shenkantv", "" + e.getMessage());
					}
				}
			}.start();

		} catch (Exception e) {
			if (e != null)
				Log.d("shenkantv", e.getMessage());
		}

	}

	/**
	 * Looks up the tabs, label, button, flipper, slide animations and the two image views. The
	 * casts of the view1 and view3 backgrounds need movieturn and tvturn to be animation
	 * drawables, or a ClassCastException ends onCreate in its catch.
	 */
	private void find_widget() {
		protext[0] = (TextView) this.findViewById(R.id.pro1);
		protext[1] = (TextView) this.findViewById(R.id.pro2);
		protext[2] = (TextView) this.findViewById(R.id.pro3);
		protext[3] = (TextView) this.findViewById(R.id.pro4);
		protext[4] = (TextView) this.findViewById(R.id.pro5);
		protext[5] = (TextView) this.findViewById(R.id.pro6);
		protext[6] = (TextView) this.findViewById(R.id.pro7);
		protext[0].setBackgroundResource(R.drawable.top_num_focus);
		channelname = (TextView) this.findViewById(R.id.channelname);
		Bprochannel = (ImageButton) this.findViewById(R.id.AllButton);
		Bprochannel.setBackgroundResource(android.R.drawable.ic_menu_add);
		viewFlipper = (ViewFlipper) this.findViewById(R.id.proviewflipper);
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		view1 = (ImageView) this.findViewById(R.id.channelimage1);

		view3 = (ImageView) this.findViewById(R.id.channelimage3);
		view1.setBackgroundResource(R.drawable.movieturn);
		view3.setBackgroundResource(R.drawable.tvturn);

		mAd1 = (AnimationDrawable) view1.getBackground();
		mAd3 = (AnimationDrawable) view3.getBackground();

	}

	/**
	 * Turns horizontal flings into page changes. A fling counts when vertical drift is at most 250
	 * px, horizontal travel over 120 px and horizontal speed over 200 px/s; otherwise nothing
	 * changes.
	 */
	public class MyGestureDetector extends SimpleOnGestureListener {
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
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if (viewFlipper == null) {
						Log.d("viewFlipper", "viewFlipper right move");
					}
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
					// Wraps forward: from page 6 the next index is (6 + 1) % 7 = 0.
					current_index = current_index + 1;
					current_index = current_index % 7;
					Log.d("Right", "" + current_index);
					channelname.setText(mListItems.get(current_index));
					// Warns when the new page has no programmes for today.
					if (prolist.get(current_index).size() == 0) {
						Toast.makeText(
								PreferActivity.this,
								"获取 " + mListItems.get(current_index)
										+ " 节目信息失败 ", Toast.LENGTH_SHORT)
								.show();
					}
					// Moves the focus background to the tab of the new page.
					for (int i = 0; i < 7; i++) {
						if (i == current_index) {
							protext[i]
									.setBackgroundResource(R.drawable.top_num_focus);
						} else {
							protext[i]
									.setBackgroundResource(R.drawable.top_num_normal);
						}
					}

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// left to right swipe
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					Log.d("Left", "left move");
					// Wraps backward: from 0 the index becomes 6.
					current_index = current_index - 1;
					if (current_index == -1)
						current_index = 6;
					Log.d("num", "" + current_index);
					channelname.setText(mListItems.get(current_index));
					if (prolist.get(current_index).size() == 0) {
						Toast.makeText(
								PreferActivity.this,
								"获取 " + mListItems.get(current_index)
										+ " 节目信息失败 ", Toast.LENGTH_SHORT)
								.show();
					}
					for (int i = 0; i < 7; i++) {
						if (i == current_index) {
							protext[i]
									.setBackgroundResource(R.drawable.top_num_focus);
						} else {
							protext[i]
									.setBackgroundResource(R.drawable.top_num_normal);
						}

					}
				}
			} catch (Exception e) {
				// A failure during the change reports the event as consumed, while a handled fling
				// returns false.
				return true;
			}
			return false;

		}
	}

	/**
	 * Lets the gesture detector see touches outside the lists; the lists forward theirs here too.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 获取内存中的节目单
	 */
	private void GetEpgFromMem(String ChannelName, int index, int currentday) {
		Map<String, Object> temp;
		// Looks up the channel in EpgMemoryWeb.AllInformation and parses its Prolist as
		// '~'-separated triples of time, name and weekday, keeping rows for currentday on page
		// index 1-7. Example: "~08:00~News~3~09:00~Film~3" gives two rows when currentday is 3,
		// the last day ending the string. An unknown channel or a name with no closing '~' throws,
		// is swallowed, and leaves the rows found so far.
		try {

			EpgMemoryWeb.Programme pro = EpgMemoryWeb.AllInformation
					.get(ChannelName);
			String parseresult = pro.Prolist;
			int end;
			for (int index1 = 0; index1 != -1; index1 = end) {
				// 第一个解析点
				end = parseresult.indexOf('~', index1 + 1);
				if (end != -1) {
					String time = parseresult.substring(index1 + 1, end);
					index1 = end;
					end = parseresult.indexOf('~', index1 + 1);
					// 第二个解析点
					String name = parseresult.substring(index1 + 1, end);
					index1 = end;
					end = parseresult.indexOf('~', index1 + 1);
					// 第三个解析点
					if (end == -1) {
						end = parseresult.length();
					}
					String day = parseresult.substring(index1 + 1, end);
					if (day.equals(currentday + "")) {
						temp = new HashMap<String, Object>();
						temp.put("time", time);
						temp.put("name", name);
						// The page number picks the target list and its picture; other numbers
						// drop the row.
						if (index == 1) {
							temp.put("picture", R.drawable.social);
							prolist1.add(temp);
						} else if (index == 2) {
							temp.put("picture", R.drawable.tv2);
							prolist2.add(temp);
						} else if (index == 3) {
							temp.put("picture", R.drawable.tv3);
							prolist3.add(temp);
						} else if (index == 4) {
							temp.put("picture", R.drawable.tv4);
							prolist4.add(temp);
						} else if (index == 5) {
							temp.put("picture", R.drawable.tv5);
							prolist5.add(temp);
						} else if (index == 6) {
							temp.put("picture", R.drawable.tv6);
							prolist6.add(temp);
						} else if (index == 7) {
							temp.put("picture", R.drawable.tv7);
							prolist7.add(temp);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads File_Store/<id>.txt as UTF-8 records of three lines: start time, name and weekday, and
	 * puts rows for currentday on page index. Reading stops at the first time that sorts before
	 * the previous one, so only the first run of rising times is read: after 23:30, a 00:10 ends
	 * the file for this page.
	 */
	private void GetEpgFromLocal(String ChannelName, int index, int currentday) {
		try {
			String fileName = this.File_Store + ChannelName + ".txt";
			File f = new File(fileName);
			InputStreamReader read = new InputStreamReader(new FileInputStream(
					f), "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			String name = null;
			String time = null;
			String rday = null;
			Map<String, Object> temp = null;
			String lasttime = "00:00"; // 记录前一个节目的时间
			while ((time = reader.readLine()) != null) {
				// Times of skipped days still count for this check, since lasttime is updated
				// before the day filter.
				if (time.compareToIgnoreCase(lasttime) < 0) {
					break;
				}
				temp = new HashMap<String, Object>();
				name = reader.readLine();
				// A record cut short makes readLine return null and trim throw, so the catch ends
				// reading with the rows found so far; a missing file ends it the same way.
				rday = reader.readLine().trim();
				lasttime = time; // 记录上一次的时间
				// 只保留当天的节目
				if (rday.equals(currentday + "")) {
					temp.put("time", time);
					temp.put("name", name);
				} else {
					continue;
				}
				if (index == 1) {

					temp.put("picture", R.drawable.social);
					prolist1.add(temp);
				} else if (index == 2) {
					temp.put("picture", R.drawable.tv2);
					prolist2.add(temp);
				} else if (index == 3) {
					temp.put("picture", R.drawable.tv3);
					prolist3.add(temp);
				} else if (index == 4) {
					temp.put("picture", R.drawable.tv4);
					prolist4.add(temp);
				} else if (index == 5) {
					temp.put("picture", R.drawable.tv5);
					prolist5.add(temp);
				} else if (index == 6) {
					temp.put("picture", R.drawable.tv6);
					prolist6.add(temp);
				} else if (index == 7) {
					temp.put("picture", R.drawable.tv7);
					prolist7.add(temp);
				}
			}
			read.close();
			reader.close();
		} catch (Exception e) {
		}

	}

	String username;

	/**
	 * Creates new row lists, so adapters set earlier keep the old ones until Fill_Content runs. It
	 * also routes each list's touches through onTouchEvent, so swipes work over the lists.
	 */
	private void Init_ArrayList() {
		prolist1 = new ArrayList<Map<String, Object>>();
		prolist2 = new ArrayList<Map<String, Object>>();
		prolist3 = new ArrayList<Map<String, Object>>();
		prolist4 = new ArrayList<Map<String, Object>>();
		prolist5 = new ArrayList<Map<String, Object>>();
		prolist6 = new ArrayList<Map<String, Object>>();
		prolist7 = new ArrayList<Map<String, Object>>();
		prolist = new ArrayList<ArrayList<Map<String, Object>>>(7);
		prolist.add(prolist1);
		prolist.add(prolist2);
		prolist.add(prolist3);
		prolist.add(prolist4);
		prolist.add(prolist5);
		prolist.add(prolist6);
		prolist.add(prolist7);
		mList1 = (ListView) this.findViewById(R.id.One_list);
		mList2 = (ListView) this.findViewById(R.id.Two_list);
		mList3 = (ListView) this.findViewById(R.id.Three_list);
		mList4 = (ListView) this.findViewById(R.id.Four_list);
		mList5 = (ListView) this.findViewById(R.id.Five_list);
		mList6 = (ListView) this.findViewById(R.id.Six_list);
		mList7 = (ListView) this.findViewById(R.id.Seven_list);
		mList1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When this returns false the list still handles the touch itself, so scrolling
				// keeps working.
				return onTouchEvent(event);
			}
		});
		mList2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
		mList3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
		mList4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
		mList5.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
		mList6.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
		mList7.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}
		});
	}

	
	/**
	 * 表明现在是否播放
	 * @param channeltime
	 * @param endtime
	 */
	private boolean show_hint(String channeltime, String endtime) {
		int judge = judge_checkin(channeltime, endtime);
		switch (judge) {
		case -1:
			Toast.makeText(PreferActivity.this,
					proname + "  " + "还未开始播放，无法签到", Toast.LENGTH_SHORT)
					.show();
			break;
		case 0:
			// /检测节目是否已经签到
			if (preferences == null) {
				preferences = getSharedPreferences("ChinaEPG",
						Context.MODE_PRIVATE);
			}
			String checklist = preferences.getString("checklist", "");
			// The key is the name plus the start time and today's date. The put below adds it to
			// the keys already checked in.
			String checkkey = proname + channeltime + getCurrentTime().substring(0, 10);
			// contains matches the key anywhere in the stored string, which holds all earlier keys
			// joined without separators.
			if (checklist.contains(checkkey)) {
				Toast.makeText(PreferActivity.this, "您已经签到了   " + proname,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PreferActivity.this,
						getCurrentTime() + "您签到    " + proname,
						Toast.LENGTH_SHORT).show();
				uplevel();
				preferences.edit()
						.putString("checklist", checklist + checkkey).commit();
				return true;
			}
			break;
		case 1:
			Toast.makeText(PreferActivity.this,
					proname + "  " + "已经播放结束，无法签到", Toast.LENGTH_SHORT)
					.show();
			break;
		}

		return false;
	}

	/**
	 * Binds each page's list to its rows, with picture, time and name going to the proname, time
	 * and name views in that order, then sets the row tap handlers.
	 */
	private void Fill_Content() {
		SimpleAdapter listItemAdapter1 = new SimpleAdapter(PreferActivity.this,
				prolist1, R.layout.prolist,
				new String[] { "picture", "time", "name" }, // 与下面数组元素要一一对应
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList1.setAdapter(listItemAdapter1);

		SimpleAdapter listItemAdapter2 = new SimpleAdapter(PreferActivity.this,
				prolist2, R.layout.prolist,
				new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList2.setAdapter(listItemAdapter2);

		SimpleAdapter listItemAdapter3 = new SimpleAdapter(PreferActivity.this,
				prolist3, R.layout.prolist,
				new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList3.setAdapter(listItemAdapter3);

		SimpleAdapter listItemAdapter4 = new SimpleAdapter(PreferActivity.this,
				prolist4, R.layout.prolist,
				new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList4.setAdapter(listItemAdapter4);

		SimpleAdapter listItemAdapter5 = new SimpleAdapter(PreferActivity.this,
				prolist5, R.layout.prolist,
				new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList5.setAdapter(listItemAdapter5);
		SimpleAdapter listItemAdapter6 = new SimpleAdapter(PreferActivity.this,
				prolist6, R.layout.prolist,
				new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList6.setAdapter(listItemAdapter6);

		SimpleAdapter listItemAdapter7 = new SimpleAdapter(PreferActivity.this,
				prolist7, R.layout.prolist,
				new String[] { "picture", "time", "name" },
				new int[] { R.id.proname, R.id.time, R.id.name });
		mList7.setAdapter(listItemAdapter7);

		// A tap opens a QuickAction on the row with check-in, comment and rating. pos is captured
		// for the listeners, which read the row from prolist1 when clicked.
		mList1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QuickAction mQuickAction = new QuickAction(view,
						PreferActivity.this);
				final int pos = position;
				commentAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Toast.makeText(PreferActivity.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) (prolist1.get(pos)
								.get("name"));
						String channeltime = (String) (prolist1.get(pos)
								.get("time"));
						// Channel id and name come from the page in view through current_index;
						// the row gives the programme name and start time.
						epgservice.comment(channelname,
								mtablelist.get(current_index),
								channeltime, getCurrentDay() + "", username,
								mListItems.get(current_index));

						Intent intent = new Intent(PreferActivity.this,
								MainActivity.class);
						intent.putExtra("ChannelName",
								mtablelist.get(current_index));
						intent.putExtra("chinesename",
								mListItems.get(current_index));
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String channeltime;
						String endtime;
						proname = (String) (prolist1.get(pos).get("name"));
						channeltime = (String) (prolist1.get(pos).get("time"));
						// "ffff" sorts after any HH:mm time, because 'f' comes after the digits,
						// so the last programme counts as running until midnight; otherwise the
						// next row's start is the end.
						endtime = "ffff";
						if (pos < prolist1.size() - 1) {
							endtime = (String) (prolist1.get(pos + 1)
									.get("time"));
						}

						if (show_hint(channeltime, endtime)) {
							epgservice.checkin(proname, mtablelist.get(current_index),
									channeltime, getCurrentDay() + "", username,
									mListItems.get(current_index));
						}
						mQuickAction.dismiss();
					}
				});
				ratingAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(PreferActivity.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater layoutInflater = (LayoutInflater) PreferActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View score_popupview = layoutInflater.inflate(
								R.layout.rating, null);
						// Closes a popup left from an earlier rating before a new one replaces it.
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mPopupWindow = new PopupWindow(score_popupview,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						scoreText = (TextView) score_popupview
								.findViewById(R.id.score);
						ratingBar = (RatingBar) score_popupview
								.findViewById(R.id.ratingscore);
						scoreOK = (Button) score_popupview
								.findViewById(R.id.ratingOK);
						scoreCancel = (Button) score_popupview
								.findViewById(R.id.ratingcancel);
						scoreCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});
						scoreOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends score_rating, the text of the bar's last value, with the
								// day number from getCurrentDay.
								Map<String, Object> item = prolist1.get(pos);
								epgservice.upload_score(mtablelist.get(current_index), item
										.get("name").toString(), item
										.get("time").toString(), score_rating,
										getCurrentDay() + "");
								mPopupWindow.dismiss();
							}
						});
						ratingBar
								.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
									// Read once, when the listener is made, for the out-of part of
									// the text.
									final int numStars = ratingBar
											.getNumStars();

									@Override
									public void onRatingChanged(
											RatingBar ratingBar, float rating,
											boolean fromUser) {
										scoreText.setText("评分： " + rating + "/"
												+ numStars);
										score_rating = rating + "";
									}
								});
						// Placed at window coordinates posx, posy; the anchor only supplies the
						// window.
						mPopupWindow.showAtLocation(mQuickAction.anchor,
								Gravity.NO_GRAVITY, posx, posy);
						mPopupWindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() {
									@Override
									public void onDismiss() {
										mPopupWindow.dismiss();
									}
								});
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);

				// 设置动画效果
				mQuickAction.setAnimStyle(4);
				// Closing the action popup also closes the rating popup.
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});

				mQuickAction.show();

			}
		});
		// Same flow as mList1's handler, reading rows from prolist2.
		mList2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				QuickAction mQuickAction = new QuickAction(view,
						PreferActivity.this);
				final int pos = position;
				commentAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Toast.makeText(PreferActivity.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) (prolist2.get(pos)
								.get("name"));
						String channeltime = (String) (prolist2.get(pos)
								.get("time"));
						epgservice.comment(channelname,
								mtablelist.get(current_index),
								channeltime, getCurrentDay() + "", username,
								mListItems.get(current_index));

						Intent intent = new Intent(PreferActivity.this,
								MainActivity.class);
						intent.putExtra("ChannelName",
								mtablelist.get(current_index));
						intent.putExtra("chinesename",
								mListItems.get(current_index));
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String channeltime;
						String endtime;
						proname = (String) (prolist2.get(pos).get("name"));
						channeltime = (String) (prolist2.get(pos).get("time"));
						endtime = "ffff";
						if (pos < prolist2.size() - 1) {
							endtime = (String) (prolist2.get(pos + 1)
									.get("time"));
						}

						if (show_hint(channeltime, endtime)) {
							epgservice.checkin(proname,
									mtablelist.get(current_index), channeltime,
									getCurrentDay() + "", username,
									mListItems.get(current_index));
						}
						mQuickAction.dismiss();
					}
				});
				ratingAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(PreferActivity.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater layoutInflater = (LayoutInflater) PreferActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View score_popupview = layoutInflater.inflate(
								R.layout.rating, null);
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mPopupWindow = new PopupWindow(score_popupview,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						scoreText = (TextView) score_popupview
								.findViewById(R.id.score);
						ratingBar = (RatingBar) score_popupview
								.findViewById(R.id.ratingscore);
						scoreOK = (Button) score_popupview
								.findViewById(R.id.ratingOK);
						scoreCancel = (Button) score_popupview
								.findViewById(R.id.ratingcancel);
						scoreCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});
						scoreOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> item = prolist2.get(pos);
								epgservice.upload_score(mtablelist.get(current_index), item
										.get("name").toString(), item
										.get("time").toString(), score_rating,
										getCurrentDay() + "");
								mPopupWindow.dismiss();
							}
						});
						ratingBar
								.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
									final int numStars = ratingBar
											.getNumStars();

									@Override
									public void onRatingChanged(
											RatingBar ratingBar, float rating,
											boolean fromUser) {
										scoreText.setText("评分： " + rating + "/"
												+ numStars);
										score_rating = rating + "";
									}
								});
						mPopupWindow.showAtLocation(mQuickAction.anchor,
								Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);

				// 设置动画效果
				mQuickAction.setAnimStyle(4);
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});

				mQuickAction.show();
			}
		});
		// Same flow, reading rows from prolist3; here the comment action starts MainActivity
		// before calling epgservice.comment.
		mList3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				QuickAction mQuickAction = new QuickAction(view,
						PreferActivity.this);
				final int pos = position;
				commentAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Toast.makeText(PreferActivity.this, "评论", Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(PreferActivity.this,
								MainActivity.class);
						intent.putExtra("ChannelName",
								mtablelist.get(current_index));
						intent.putExtra("chinesename",
								mListItems.get(current_index));
						startActivity(intent);
						
						
						String channelname = (String) (prolist3.get(pos)
								.get("name"));
						String channeltime = (String) (prolist3.get(pos)
								.get("time"));
						epgservice.comment(channelname,
								mtablelist.get(current_index),
								channeltime, getCurrentDay() + "", username,
								mListItems.get(current_index));
						
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String channeltime;
						String endtime;
						proname = (String) (prolist3.get(pos).get("name"));
						channeltime = (String) (prolist3.get(pos).get("time"));
						endtime = "ffff";
						if (pos < prolist3.size() - 1) {
							endtime = (String) (prolist3.get(pos + 1)
									.get("time"));
						}
						if (show_hint(channeltime, endtime)) {
							epgservice.checkin(proname, mtablelist.get(current_index),
									channeltime, getCurrentDay() + "", username,
									mListItems.get(current_index));
						}
						mQuickAction.dismiss();
					}
				});
				ratingAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(PreferActivity.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater layoutInflater = (LayoutInflater) PreferActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View score_popupview = layoutInflater.inflate(
								R.layout.rating, null);
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mPopupWindow = new PopupWindow(score_popupview,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						scoreText = (TextView) score_popupview
								.findViewById(R.id.score);
						ratingBar = (RatingBar) score_popupview
								.findViewById(R.id.ratingscore);
						scoreOK = (Button) score_popupview
								.findViewById(R.id.ratingOK);
						scoreCancel = (Button) score_popupview
								.findViewById(R.id.ratingcancel);
						scoreCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});

						scoreOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> item = prolist3.get(pos);
								epgservice.upload_score(mtablelist.get(current_index), item
										.get("name").toString(), item
										.get("time").toString(), score_rating,
										getCurrentDay() + "");
								mPopupWindow.dismiss();
							}
						});

						ratingBar
								.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
									final int numStars = ratingBar
											.getNumStars();

									@Override
									public void onRatingChanged(
											RatingBar ratingBar, float rating,
											boolean fromUser) {
										scoreText.setText("评分： " + rating + "/"
												+ numStars);
										score_rating = rating + "";
									}
								});
						mPopupWindow.showAtLocation(mQuickAction.anchor,
								Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);

				// 设置动画效果
				mQuickAction.setAnimStyle(4);
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});

				mQuickAction.show();
			}
		});
		// Same flow as mList1's handler, reading rows from prolist4.
		mList4.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				QuickAction mQuickAction = new QuickAction(view,
						PreferActivity.this);
				final int pos = position;
				commentAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Toast.makeText(PreferActivity.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) (prolist4.get(pos)
								.get("name"));
						String channeltime = (String) (prolist4.get(pos)
								.get("time"));
						epgservice.comment(channelname,
								mtablelist.get(current_index),
								channeltime, getCurrentDay() + "", username,
								mListItems.get(current_index));

						Intent intent = new Intent(PreferActivity.this,
								MainActivity.class);
						intent.putExtra("ChannelName",
								mtablelist.get(current_index));
						intent.putExtra("chinesename",
								mListItems.get(current_index));
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String channeltime;
						String endtime;
						proname = (String) (prolist4.get(pos).get("name"));
						channeltime = (String) (prolist4.get(pos).get("time"));
						endtime = "ffff";
						if (pos < prolist4.size() - 1) {
							endtime = (String) (prolist4.get(pos + 1)
									.get("time"));
						}
						if (show_hint(channeltime, endtime)) {
							epgservice.checkin(proname, mtablelist.get(current_index),
									channeltime, getCurrentDay() + "", username,
									mListItems.get(current_index));
						}
						mQuickAction.dismiss();
					}
				});

				ratingAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(PreferActivity.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater layoutInflater = (LayoutInflater) PreferActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View score_popupview = layoutInflater.inflate(
								R.layout.rating, null);
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mPopupWindow = new PopupWindow(score_popupview,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						scoreText = (TextView) score_popupview
								.findViewById(R.id.score);
						ratingBar = (RatingBar) score_popupview
								.findViewById(R.id.ratingscore);
						scoreOK = (Button) score_popupview
								.findViewById(R.id.ratingOK);
						scoreCancel = (Button) score_popupview
								.findViewById(R.id.ratingcancel);
						scoreCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});

						scoreOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> item = prolist4.get(pos);
								epgservice.upload_score(mtablelist.get(current_index), item
										.get("name").toString(), item
										.get("time").toString(), score_rating,
										getCurrentDay() + "");
								mPopupWindow.dismiss();
							}
						});
						ratingBar
								.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
									final int numStars = ratingBar
											.getNumStars();

									@Override
									public void onRatingChanged(
											RatingBar ratingBar, float rating,
											boolean fromUser) {
										scoreText.setText("评分： " + rating + "/"
												+ numStars);
										score_rating = rating + "";
									}
								});
						mPopupWindow.showAtLocation(mQuickAction.anchor,
								Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);

				// 设置动画效果
				mQuickAction.setAnimStyle(4);
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});

				mQuickAction.show();
			}
		});
		// Same flow as mList1's handler, reading rows from prolist5.
		mList5.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				QuickAction mQuickAction = new QuickAction(view,
						PreferActivity.this);
				final int pos = position;
				commentAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Toast.makeText(PreferActivity.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) (prolist5.get(pos)
								.get("name"));
						String channeltime = (String) (prolist5.get(pos)
								.get("time"));
						epgservice.comment(channelname,
								mtablelist.get(current_index),
								channeltime, getCurrentDay() + "", username,
								mListItems.get(current_index));

						Intent intent = new Intent(PreferActivity.this,
								MainActivity.class);
						intent.putExtra("ChannelName",
								mtablelist.get(current_index));
						intent.putExtra("chinesename",
								mListItems.get(current_index));
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String channeltime;
						String endtime;
						proname = (String) (prolist5.get(pos).get("name"));
						channeltime = (String) (prolist5.get(pos).get("time"));
						endtime = "ffff";
						if (pos < prolist5.size() - 1) {
							endtime = (String) (prolist5.get(pos + 1)
									.get("time"));
						}
						if (show_hint(channeltime, endtime)) {
							epgservice.checkin(proname, mtablelist.get(current_index),
									channeltime, getCurrentDay() + "", username,
									mListItems.get(current_index));
						}
						mQuickAction.dismiss();
					}
				});

				ratingAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(PreferActivity.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater layoutInflater = (LayoutInflater) PreferActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View score_popupview = layoutInflater.inflate(
								R.layout.rating, null);
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mPopupWindow = new PopupWindow(score_popupview,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						scoreText = (TextView) score_popupview
								.findViewById(R.id.score);
						ratingBar = (RatingBar) score_popupview
								.findViewById(R.id.ratingscore);
						scoreOK = (Button) score_popupview
								.findViewById(R.id.ratingOK);
						scoreCancel = (Button) score_popupview
								.findViewById(R.id.ratingcancel);
						scoreCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});

						scoreOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> item = prolist5.get(pos);
								epgservice.upload_score(mtablelist.get(current_index), item
										.get("name").toString(), item
										.get("time").toString(), score_rating,
										getCurrentDay() + "");
								mPopupWindow.dismiss();
							}
						});

						ratingBar
								.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
									final int numStars = ratingBar
											.getNumStars();

									@Override
									public void onRatingChanged(
											RatingBar ratingBar, float rating,
											boolean fromUser) {
										scoreText.setText("评分： " + rating + "/"
												+ numStars);
										score_rating = rating + "";
									}
								});
						mPopupWindow.showAtLocation(mQuickAction.anchor,
								Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);

				// 设置动画效果
				mQuickAction.setAnimStyle(4);
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});

				mQuickAction.show();
			}
		});
		// Same flow as mList1's handler, reading rows from prolist6.
		mList6.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				QuickAction mQuickAction = new QuickAction(view,
						PreferActivity.this);
				final int pos = position;
				commentAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Toast.makeText(PreferActivity.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) (prolist6.get(pos)
								.get("name"));
						String channeltime = (String) (prolist6.get(pos)
								.get("time"));
						epgservice.comment(channelname,
								mtablelist.get(current_index),
								channeltime, getCurrentDay() + "", username,
								mListItems.get(current_index));

						Intent intent = new Intent(PreferActivity.this,
								MainActivity.class);
						intent.putExtra("ChannelName",
								mtablelist.get(current_index));
						intent.putExtra("chinesename",
								mListItems.get(current_index));
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String channeltime;
						String endtime;
						proname = (String) (prolist6.get(pos).get("name"));
						channeltime = (String) (prolist6.get(pos).get("time"));
						endtime = "ffff";
						if (pos < prolist6.size() - 1) {
							endtime = (String) (prolist6.get(pos + 1)
									.get("time"));
						}
						if (show_hint(channeltime, endtime)) {
							epgservice.checkin(proname, mtablelist.get(current_index),
									channeltime, getCurrentDay() + "", username,
									mListItems.get(current_index));
						}
						mQuickAction.dismiss();
					}
				});
				ratingAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(PreferActivity.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater layoutInflater = (LayoutInflater) PreferActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View score_popupview = layoutInflater.inflate(
								R.layout.rating, null);
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mPopupWindow = new PopupWindow(score_popupview,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						scoreText = (TextView) score_popupview
								.findViewById(R.id.score);
						ratingBar = (RatingBar) score_popupview
								.findViewById(R.id.ratingscore);
						scoreOK = (Button) score_popupview
								.findViewById(R.id.ratingOK);
						scoreCancel = (Button) score_popupview
								.findViewById(R.id.ratingcancel);
						scoreCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});

						scoreOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> item = prolist6.get(pos);
								epgservice.upload_score(mtablelist.get(current_index), item
										.get("name").toString(), item
										.get("time").toString(), score_rating,
										getCurrentDay() + "");
								mPopupWindow.dismiss();
							}
						});

						ratingBar
								.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
									final int numStars = ratingBar
											.getNumStars();

									@Override
									public void onRatingChanged(
											RatingBar ratingBar, float rating,
											boolean fromUser) {
										scoreText.setText("评分： " + rating + "/"
												+ numStars);
										score_rating = rating + "";
									}
								});
						mPopupWindow.showAtLocation(mQuickAction.anchor,
								Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);

				// 设置动画效果
				mQuickAction.setAnimStyle(4);
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});

				mQuickAction.show();
			}
		});
		// Same flow as mList1's handler, reading rows from prolist7.
		mList7.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				QuickAction mQuickAction = new QuickAction(view,
						PreferActivity.this);

				final int pos = position;
				commentAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Toast.makeText(PreferActivity.this, "评论", Toast.LENGTH_SHORT).show();
						String channelname = (String) (prolist7.get(pos)
								.get("name"));
						String channeltime = (String) (prolist7.get(pos)
								.get("time"));
						epgservice.comment(channelname,
								mtablelist.get(current_index),
								channeltime, getCurrentDay() + "", username,
								mListItems.get(current_index));
						Intent intent = new Intent(PreferActivity.this,
								MainActivity.class);
						intent.putExtra("ChannelName",
								mtablelist.get(current_index));
						intent.putExtra("chinesename",
								mListItems.get(current_index));
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String channeltime;
						String endtime;
						proname = (String) (prolist7.get(pos).get("name"));
						channeltime = (String) (prolist7.get(pos).get("time"));
						endtime = "ffff";
						if (pos < prolist7.size() - 1) {
							endtime = (String) (prolist7.get(pos + 1)
									.get("time"));
						}
						if (show_hint(channeltime, endtime)) {
							epgservice.checkin(proname, mtablelist.get(current_index),
									channeltime, getCurrentDay() + "", username,
									mListItems.get(current_index));
						}
						mQuickAction.dismiss();
					}
				});
				ratingAction.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(PreferActivity.this, "评分", Toast.LENGTH_SHORT).show();
						LayoutInflater layoutInflater = (LayoutInflater) PreferActivity.this
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View score_popupview = layoutInflater.inflate(
								R.layout.rating, null);
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mPopupWindow = new PopupWindow(score_popupview,
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						scoreText = (TextView) score_popupview
								.findViewById(R.id.score);
						ratingBar = (RatingBar) score_popupview
								.findViewById(R.id.ratingscore);
						scoreOK = (Button) score_popupview
								.findViewById(R.id.ratingOK);
						scoreCancel = (Button) score_popupview
								.findViewById(R.id.ratingcancel);
						scoreCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								mPopupWindow.dismiss();
							}
						});

						scoreOK.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String, Object> item = prolist7.get(pos);
								epgservice.upload_score(mtablelist.get(current_index), item
										.get("name").toString(), item
										.get("time").toString(), score_rating,
										getCurrentDay() + "");
								mPopupWindow.dismiss();
							}
						});

						ratingBar
								.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
									final int numStars = ratingBar
											.getNumStars();

									@Override
									public void onRatingChanged(
											RatingBar ratingBar, float rating,
											boolean fromUser) {
										scoreText.setText("评分： " + rating + "/"
												+ numStars);
										score_rating = rating + "";
									}
								});
						mPopupWindow.showAtLocation(mQuickAction.anchor,
								Gravity.NO_GRAVITY, posx, posy);
					}
				});

				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.addActionItem(ratingAction);

				// 设置动画效果
				mQuickAction.setAnimStyle(4);
				mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});
				mQuickAction.show();
			}
		});

	}

	/**
	 * Returns the row of the programme on air at now: one before the first row whose start is
	 * later. Example: now 10:15 with starts 08:00, 09:30 and 11:00 gives 1, and a first start
	 * already later gives -1. The string comparison follows time order when row times are
	 * zero-padded HH:mm too.
	 */
	private int findindex(String now, ArrayList<Map<String, Object>> prolist) {
		int index = -2;
		for (int i = 0; i < prolist.size(); i++) {
			if (now.compareTo((String) prolist.get(i).get("time")) < 0) {
				index = i - 1;
				break;
			}
		}
		// When no start is later than now, the initial -2 survives the loop and the result becomes
		// the list size, one past the last programme.
		if (index == -2) {
			index = prolist.size();
		}
		return index;
	}

	/**
	 * 显示目前正在播放节目
	 */
	private void show_current_pro() {
		// Scrolls each page to its current programme. Only the first list's selected view is
		// coloured, and getSelectedView can return null.
		try {
			String now = getTime();
			mList1.setSelection(findindex(now, prolist1));
			mList2.setSelection(findindex(now, prolist2));
			mList3.setSelection(findindex(now, prolist3));
			mList4.setSelection(findindex(now, prolist4));
			mList5.setSelection(findindex(now, prolist5));
			mList6.setSelection(findindex(now, prolist6));
			mList7.setSelection(findindex(now, prolist7));
			View v = mList1.getSelectedView();
			if (v != null) {
				v.setBackgroundColor(Color.BLACK);
			}

		} catch (Exception e) {
			Log.d("test", e.getMessage());
		}
	}

	/**
	 * Empties the row lists in place, so adapters holding them see no rows; null lists, as before
	 * Init_ArrayList, are skipped.
	 */
	private void ClearArrayList() {
		if (prolist1 != null)
			prolist1.clear();
		if (prolist2 != null)
			prolist2.clear();
		if (prolist3 != null)
			prolist3.clear();
		if (prolist4 != null)
			prolist4.clear();
		if (prolist5 != null)
			prolist5.clear();
		if (prolist6 != null)
			prolist6.clear();
		if (prolist7 != null)
			prolist7.clear();
	}

	/**
	 * Skips the resume right after onCreate, whose pages come from DOWN_END. Later resumes, such
	 * as a return from MyTableHost or MainActivity, rebuild the pages and restore the page that
	 * onPause saved as preferindex.
	 */
	@Override
	protected void onResume()/* 从主界面activity回来后重新加载的数据 */
	{
		super.onResume();
		if (!resumeHasRun) {
			resumeHasRun = true;
			return;
		} else {
			try {
				if (preferences != null) {
					preferences = getSharedPreferences("ChinaEPG",
							Context.MODE_PRIVATE);
				}
				boolean hasSetted = preferences.getBoolean("hasSetted", false);
				if (hasSetted) {
					// init loads the pages itself once hasSetted is set, so the following
					// GetPrefer and Fill_Content load them a second time.
					init();
					GetPrefer();
					Fill_Content();
					show_current_pro();
					if (preferences == null) {
						preferences = getSharedPreferences("ChinaEpg",
								Context.MODE_PRIVATE);
					}
					current_index = preferences.getInt("preferindex", 0);
					channelname.setText(mListItems.get(current_index));
					// Warns when the restored page has no programmes for today.
					if (prolist.get(current_index).size() == 0) {
						Toast.makeText(
								PreferActivity.this,
								"获取 " + mListItems.get(current_index)
										+ " 节目信息失败 ", Toast.LENGTH_SHORT)
								.show();
					}
					Display display = getWindowManager().getDefaultDisplay();
					posy = display.getHeight() / 2;// QuickAction 设置的坐标是以窗口左上角为原点
					posx = 0;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 用来回调系统操作页面设置GPS后返回本界面时，调用的方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the location settings screen, is handled; other results, such as
		// code 10 from MyTableHost, are left to onResume.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			getLocation();
			Log.d("For Result", "Completed");
			break;
		}
	}

	/**
	 * Date and time with a trailing space; show_hint takes its first ten characters, the
	 * yyyy-MM-dd part, for check-in keys.
	 */
	private String getCurrentTime() {
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(date) + " ";
	}

	/**
	 * 24-hour zero-padded HH:mm, so string order matches time order in comparisons with schedule
	 * times.
	 */
	private String getTime() {
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		return sf.format(date);
	}

	/**
	 * Returns 0 while now is between start and end, both inclusive, -1 before start and 1 after
	 * end. Example: start 08:00 and end 09:00 give 0 at 09:00 and 1 at 09:01.
	 */
	private int judge_checkin(String start, String end) {
		String now = getTime();
		if ((now.compareToIgnoreCase(start) >= 0)
				&& (now.compareToIgnoreCase(end) <= 0)) {
			return 0;
		} else if (now.compareToIgnoreCase(start) < 0) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * Counts check-ins per user under "checkcount" plus uid, for example checkcount0000 when no
	 * user id is saved.
	 */
	private void uplevel() {
		if (preferences == null) {
			preferences = getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
		}
		int count = preferences.getInt("checkcount" + uid, 0);
		count = count + 1;
		preferences.edit().putInt("checkcount" + uid, count).commit();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Saves the page so onResume can restore it, and closes the download dialog if there is
		// one.
		try {
			if (preferences == null) {
				preferences = getSharedPreferences("ChinaEpg",
						Context.MODE_PRIVATE);
			}
			preferences.edit().putInt("preferindex", current_index).commit();
			if (downEPG != null) {
				downEPG.dismiss();
			}
			super.onPause();
		} catch (Exception e) {
		}
	}

	/**
	 * 判断网络是否能够连接
	 * 
	 * @return
	 */
	private boolean IsconnectNetwork() {
		// True when there is an active network that reports itself available; no connection to the
		// server is made.
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	/**
	 * Extracts entries under outputDirectory in 1024-byte chunks, skipping any whose path resolves
	 * outside it, such as ../x. Folders come from directory entries, so a file whose folder has no
	 * earlier entry fails in createNewFile. Exceptions go to the caller; in DownEPG that sends
	 * DOWN_ERROR.
	 */
	private void unzip(String zipFileName, String outputDirectory)
			throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName));
		ZipEntry z;
		String name = "";
		File baseDir = new File(outputDirectory);
		while ((z = in.getNextEntry()) != null) {
			name = z.getName();
			if (z.isDirectory()) {
				// 去掉末尾的分隔符
				name = name.substring(0, name.length() - 1);
				File folder = new File(outputDirectory + File.separator + name);
				if (!isInsideDirectory(baseDir, folder)) {
					continue;
				}
				folder.mkdirs();
			} else {
				File file = new File(outputDirectory + File.separator + name);
				if (!isInsideDirectory(baseDir, file)) {
					continue;
				}
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int b;
				byte[] buffer = new byte[1024];
				// read (b) bytes from the zip file at a time and write (b)
				// bytes to the output file
				while ((b = in.read(buffer)) != -1) {
					out.write(buffer, 0, b);
					out.flush();
				}

				out.close();
			}
		}
		in.close();
	}

	/**
	 * Compares canonical paths, which resolve .. and links. The separator suffix stops look-alike
	 * prefixes: with base /d/shenkantv, /d/shenkantv2/x is rejected while /d/shenkantv/x passes.
	 */
	private boolean isInsideDirectory(File base, File target)
			throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Resets the saved page so the next launch starts on the first one.
	 */
	@Override
	protected void onDestroy() {

		if (preferences == null) {
			preferences = getSharedPreferences("ChinaEpg", Context.MODE_PRIVATE);
		}
		preferences.edit().putInt("preferindex", 0).commit();
		super.onDestroy();
	}

	/**
	 * Copies the URL's body to filePath in 1024-byte chunks; a missing or non-positive
	 * Content-Length throws before the file is opened. Failures are only logged, so the caller
	 * goes on, and DownEPG's following unzip then fails if no file exists at the path.
	 */
	public void downFile(String url, String filePath) {
		try {
			URL Url = new URL(url);
			URLConnection conn = Url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			int fileSize = conn.getContentLength();
			if (fileSize <= 0)
				throw new RuntimeException("");
			if (is == null)
				throw new RuntimeException("");
			FileOutputStream FOS = new FileOutputStream(filePath);
			byte[] buf = new byte[1024];
			int numread;
			int downLoadFilePosition = 0;
			while ((numread = is.read(buf)) != -1) {
				FOS.write(buf, 0, numread);
				downLoadFilePosition += numread;
			}
			FOS.close();
			is.close();
		} catch (Exception e) {
			Log.d("shenkantv", e.getMessage());
		}
	}

}
