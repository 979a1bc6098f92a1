/*
 * Shows a channel's weekly programme guide as seven list pages inside a ViewFlipper, one page per
 * weekday, and flips between them on horizontal swipes. onCreate picks the storage directory, then
 * Init_ArrayList allocates the seven data lists and binds the seven ListViews, GetEpg reads the
 * channel's text file and sorts each entry into the list for its day, and Fill_Content attaches
 * adapters and item-click popups. Touches on every list are routed through onTouchEvent to one
 * GestureDetector, whose MyGestureDetector listener moves the flipper and keeps the day field and
 * the day label in step with the shown page. The three action items are shared fields that every
 * popup reuses.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Pageturn extends Activity {
	/**
	 * These action items are created once and reused by each popup; their click listeners are
	 * overwritten on every row click, so they act on the most recently opened popup.
	 */
	final ActionItem addAction = new ActionItem();
	final ActionItem commentAction = new ActionItem();
	final ActionItem likeAction = new ActionItem();
	/**
	 * Fallback directory for the guide files, used when external storage is not mounted; otherwise
	 * onCreate replaces it with a shenkantv folder on external storage.
	 */
	private String file_store = "/data/data/www.shenkan.tv/";
	private TextView Day_View;
	private String ChannelName;
	/**
	 * Index into day_display of the page currently shown, kept in the range 0 to 6 by the fling
	 * handler; it starts at 0, the first page.
	 */
	private int day = 0;
	private ViewFlipper viewFlipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private GestureDetector gestureDetector;
	/**
	 * One list of row maps per weekday, prolist1 for day code 1 through prolist7 for day code 7;
	 * each map holds "time", "name" and a null "picture".
	 */
	private ArrayList<Map<String, Object>> prolist1;
	private ArrayList<Map<String, Object>> prolist2;
	private ArrayList<Map<String, Object>> prolist3;
	private ArrayList<Map<String, Object>> prolist4;
	private ArrayList<Map<String, Object>> prolist5;
	private ArrayList<Map<String, Object>> prolist6;
	private ArrayList<Map<String, Object>> prolist7;
	/**
	 * mList1 to mList7 display prolist1 to prolist7 respectively.
	 */
	private ListView mList1, mList2, mList3, mList4, mList5, mList6, mList7;
	/**
	 * Weekday labels shown in Day_View, indexed by day.
	 */
	private String[] day_display = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六",
			"星期日" };

	/**
	 * Returns true only when external storage reports the mounted state; a read-only mount or any
	 * other state returns false.
	 */
	public boolean avaiableMedia() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewflipper);
		// Both possible paths end in a separator, so GetEpg can append the channel name directly.
		if (avaiableMedia()) {
			file_store = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "shenkantv"
					+ File.separator;
		}
		Day_View = (TextView) findViewById(R.id.day);
		// The channel name from the starting intent names the guide file; if the extra is absent,
		// the value is null and GetEpg looks for a file named null.txt.
		ChannelName = getIntent().getStringExtra("name");
		// Init_ArrayList must run first, because GetEpg adds to the lists it creates and
		// Fill_Content uses the ListViews it looks up.
		Init_ArrayList();
		GetEpg();
		Fill_Content();
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		likeAction.setTitle("喜欢");
		likeAction.setIcon(getResources().getDrawable(R.drawable.star3));
		commentAction.setTitle("评论");
		commentAction.setIcon(getResources().getDrawable(R.drawable.kmouth));
		// The detector feeds MyGestureDetector, whose onFling drives page changes.
		gestureDetector = new GestureDetector(new MyGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		};
	}

	/**
	 * Receives the activity's own touches and, through the listeners set in Init_ArrayList, the
	 * touches on each day list; it returns the gesture detector's result unchanged.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Reads the guide file as UTF-8 in records of three lines and appends each record to the list
	 * for its day. A record whose trimmed day code is not 1 to 7 is read but dropped. Any
	 * exception, such as a missing file or a record cut short so that the day line is null, stops
	 * the reading, and entries already sorted stay in their lists. Example: the lines "19:00",
	 * "News", " 3 " put {time=19:00, name=News} into prolist3.
	 */
	private void GetEpg() {
		try {
			String fileName = file_store + ChannelName + ".txt";
			File f = new File(fileName);
			InputStreamReader read = new InputStreamReader(
					new FileInputStream(f), "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			String time;
			// each programme takes three lines: time, name, day of week (1-7)
			while ((time = reader.readLine()) != null) {
				Map<String, Object> item = new HashMap<String, Object>();
				String name = reader.readLine();
				String day = reader.readLine();
				// The picture key is stored as null; the adapters built in Fill_Content bind only
				// time and name.
				item.put("picture", null);
				item.put("time", time);
				item.put("name", name);
				if (day.trim().equals("1")) {
					prolist1.add(item);
				} else if (day.trim().equals("2")) {
					prolist2.add(item);
				} else if (day.trim().equals("3")) {
					prolist3.add(item);
				} else if (day.trim().equals("4")) {
					prolist4.add(item);
				} else if (day.trim().equals("5")) {
					prolist5.add(item);
				} else if (day.trim().equals("6")) {
					prolist6.add(item);
				} else if (day.trim().equals("7")) {
					prolist7.add(item);
				}
			}
			read.close();
			reader.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Must run after setContentView, because it looks up the seven ListViews and the flipper in
	 * that layout. Each list forwards its touches to onTouchEvent, so a swipe that starts over a
	 * list still reaches the gesture detector and can flip the page.
	 */
	private void Init_ArrayList() {
		prolist1 = new ArrayList<Map<String, Object>>();
		prolist2 = new ArrayList<Map<String, Object>>();
		prolist3 = new ArrayList<Map<String, Object>>();
		prolist4 = new ArrayList<Map<String, Object>>();
		prolist5 = new ArrayList<Map<String, Object>>();
		prolist6 = new ArrayList<Map<String, Object>>();
		prolist7 = new ArrayList<Map<String, Object>>();
		mList1 = (ListView) findViewById(R.id.One_list);
		mList2 = (ListView) findViewById(R.id.Two_list);
		mList3 = (ListView) findViewById(R.id.Three_list);
		mList4 = (ListView) findViewById(R.id.Four_list);
		mList5 = (ListView) findViewById(R.id.Five_list);
		mList6 = (ListView) findViewById(R.id.Six_list);
		mList7 = (ListView) findViewById(R.id.Seven_list);
		mList1.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}

		});
		mList2.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}

		});
		mList3.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}

		});
		mList4.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}

		});
		mList5.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}

		});
		mList6.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}

		});
		mList7.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return onTouchEvent(event);
			}

		});
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
	}

	/**
	 * Binds each day's list to a SimpleAdapter that maps the "time" and "name" keys onto the row
	 * layout's time and name views; it runs after GetEpg, so the lists already hold the file's
	 * entries when the adapters are set.
	 */
	private void Fill_Content() {
		SimpleAdapter adapter1 = new SimpleAdapter(this, prolist1,
				R.layout.prolist, new String[] { "time", "name" }, new int[] {
						R.id.time, R.id.name });
		mList1.setAdapter(adapter1);
		SimpleAdapter adapter2 = new SimpleAdapter(this, prolist2,
				R.layout.prolist, new String[] { "time", "name" }, new int[] {
						R.id.time, R.id.name });
		mList2.setAdapter(adapter2);
		SimpleAdapter adapter3 = new SimpleAdapter(this, prolist3,
				R.layout.prolist, new String[] { "time", "name" }, new int[] {
						R.id.time, R.id.name });
		mList3.setAdapter(adapter3);
		SimpleAdapter adapter4 = new SimpleAdapter(this, prolist4,
				R.layout.prolist, new String[] { "time", "name" }, new int[] {
						R.id.time, R.id.name });
		mList4.setAdapter(adapter4);
		SimpleAdapter adapter5 = new SimpleAdapter(this, prolist5,
				R.layout.prolist, new String[] { "time", "name" }, new int[] {
						R.id.time, R.id.name });
		mList5.setAdapter(adapter5);
		SimpleAdapter adapter6 = new SimpleAdapter(this, prolist6,
				R.layout.prolist, new String[] { "time", "name" }, new int[] {
						R.id.time, R.id.name });
		mList6.setAdapter(adapter6);
		SimpleAdapter adapter7 = new SimpleAdapter(this, prolist7,
				R.layout.prolist, new String[] { "time", "name" }, new int[] {
						R.id.time, R.id.name });
		mList7.setAdapter(adapter7);
		// A row click builds a new popup anchored at the tapped row, points the shared action
		// items' listeners at that popup, adds like and then comment, and shows it; the comment
		// action also opens social.comment.MainActivity. Lists 2 to 7 repeat this pattern, except
		// that list 2 also adds addAction as a third item and list 7 uses a different like
		// message.
		mList1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final QuickAction mQuickAction = new QuickAction(view);
				// The listener has to be replaced on each click because the action items outlive
				// every popup; the new listener captures this click's popup, so dismiss closes the
				// right one.
				commentAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "评论", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(Pageturn.this,
								social.comment.MainActivity.class);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "赞", Toast.LENGTH_SHORT)
								.show();
						mQuickAction.dismiss();
					}
				});
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.setAnimStyle(4);
				mQuickAction
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							public void onDismiss() {
							}

						});
				mQuickAction.show();
			}
		});
		mList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final QuickAction mQuickAction = new QuickAction(view);
				commentAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "评论", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(Pageturn.this,
								social.comment.MainActivity.class);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "赞", Toast.LENGTH_SHORT)
								.show();
						mQuickAction.dismiss();

					}
				});
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				// Only this day's popup includes addAction.
				mQuickAction.addActionItem(addAction);
				mQuickAction.setAnimStyle(4);
				mQuickAction
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							public void onDismiss() {

							}

						});
				mQuickAction.show();

			}
		});
		mList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final QuickAction mQuickAction = new QuickAction(view);
				commentAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "评论", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(Pageturn.this,
								social.comment.MainActivity.class);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "赞", Toast.LENGTH_SHORT)
								.show();
						mQuickAction.dismiss();
					}
				});
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.setAnimStyle(4);
				mQuickAction
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							public void onDismiss() {
							}

						});
				mQuickAction.show();

			}
		});
		mList4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final QuickAction mQuickAction = new QuickAction(view);
				commentAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "评论", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(Pageturn.this,
								social.comment.MainActivity.class);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "赞", Toast.LENGTH_SHORT)
								.show();
						mQuickAction.dismiss();
					}
				});
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.setAnimStyle(4);
				mQuickAction
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							public void onDismiss() {
							}

						});
				mQuickAction.show();
			}
		});
		mList5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final QuickAction mQuickAction = new QuickAction(view);
				commentAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "评论", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(Pageturn.this,
								social.comment.MainActivity.class);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "赞", Toast.LENGTH_SHORT)
								.show();
						mQuickAction.dismiss();
					}
				});
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.setAnimStyle(4);
				mQuickAction
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							public void onDismiss() {
							}

						});
				mQuickAction.show();
			}
		});
		mList6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final QuickAction mQuickAction = new QuickAction(view);
				commentAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "评论", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(Pageturn.this,
								social.comment.MainActivity.class);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "赞", Toast.LENGTH_SHORT)
								.show();
						mQuickAction.dismiss();
					}
				});
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.setAnimStyle(4);
				mQuickAction
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							public void onDismiss() {
							}

						});
				mQuickAction.show();
			}
		});
		mList7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final QuickAction mQuickAction = new QuickAction(view);
				commentAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Toast.makeText(Pageturn.this, "评论", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(Pageturn.this,
								social.comment.MainActivity.class);
						startActivity(intent);
						mQuickAction.dismiss();
					}
				});
				likeAction.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// This list's like action shows its own text rather than the one the other
						// six lists use.
						Toast.makeText(Pageturn.this, "喜欢该节目", Toast.LENGTH_SHORT)
								.show();
						mQuickAction.dismiss();
					}
				});
				mQuickAction.addActionItem(likeAction);
				mQuickAction.addActionItem(commentAction);
				mQuickAction.setAnimStyle(4);
				mQuickAction
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							public void onDismiss() {
							}

						});
				mQuickAction.show();
			}
		});
	}

	/**
	 * Turns a horizontal fling into a page change. A fling that drifts more than
	 * SWIPE_MAX_OFF_PATH pixels vertically is ignored; otherwise it needs more than
	 * SWIPE_MIN_DISTANCE pixels of horizontal travel and a horizontal speed above
	 * SWIPE_THRESHOLD_VELOCITY. Example: a fling from x=400 to x=250 with 30 pixels of vertical
	 * drift and velocityX -900 travels 150 > 120 at a speed of 900 > 200, so showNext runs and day
	 * goes from 0 to 1.
	 */
	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Any exception thrown while handling the fling is caught, and the method returns
			// false in every case.
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
					// Wraps forward from the last page: day 6 becomes (6 + 1) % 7 = 0, matching
					// the flipper, which also wraps from its last child to its first.
					day = (day + 1) % 7;
					Day_View.setText(day_display[day]);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					// Java's remainder keeps the sign of the dividend, so from day 0 the result is
					// -1, not 6; the check below maps it to 6, while days 1 to 6 simply drop by
					// one.
					day = (day - 1) % 7;
					if (day == -1) {
						day = 6;
					}
					Day_View.setText(day_display[day]);

				}
			} catch (Exception e) {

			}
			return false;
		}
	}
}
