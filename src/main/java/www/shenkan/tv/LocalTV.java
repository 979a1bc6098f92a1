/*
 * Activity that lists the channels of the city stored in preferences. Depending on the
 * "ProReceived" flag, the list comes from a "<city>.txt" file on storage or from the in-memory
 * EpgMemoryWeb.AllProlist entry. mListItems holds display names and mtablelist holds table names,
 * both indexed by list position. A normal tap opens Progrommeview for the chosen table. When
 * started with "setprefer", a tap instead offers to add the channel to the ProgrammeDB favourites,
 * and a long press does so in either mode. At seven or more favourites the dialog offers
 * ManagePrefer instead. GetPreferCount reloads the favourites before each IsLikeChannel check.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import social.prefer.ManagePrefer;
import social.webservice.EpgMemoryWeb;

public class LocalTV extends Activity {
	// Empty until a list is read, so a missing file or city shows an empty list.
	private String[] mListItems = new String[0];
	/**
	 * Must match mListItems in length, since one list position indexes both arrays.
	 */
	private String[] mtablelist = new String[0];
	private boolean setting;
	/**
	 * Null until GetPreferCount runs; both listeners call it before IsLikeChannel reads this list.
	 */
	private ArrayList<String> mpreferList;
	private ArrayList<String> mprefertable;

	private String Current_City = "";
	private String File_Store = "/data/data/www.social.com/";
	/**
	 * GetMemProList uses this as its running write index, so it has to be 0 when that method
	 * starts.
	 */
	private int arraycount = 0;

	private boolean avaiableMedia() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alph_layout);
		setting = getIntent().getBooleanExtra("setprefer", false);
		SharedPreferences city = getSharedPreferences("ChinaEPG", MODE_PRIVATE);
		// The city name is both the file name used by GetProList and the AllProlist key used by
		// GetMemProList.
		Current_City = city.getString("City_Name", "BeiJing");
		Log.d("City", Current_City);
		if (avaiableMedia()) {
			File_Store = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "shenkantv"
					+ File.separator;
		}
		// Without "ProReceived" the list comes from EpgMemoryWeb's static map. If DownLoadEpg has
		// not filled it in this process, the lookup throws, the exception is caught, and the list
		// stays empty.
		boolean received = city.getBoolean("ProReceived", false);
		if (received) {
			GetProList();
		} else {
			GetMemProList();
		}
		// The adapter gets the array loaded above, so both loaders must finish before this point.
		ArrayAdapter<String> listItemAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mListItems);

		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(listItemAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In normal mode the table name selects the data for Progrommeview, and the
				// display name serves only as its title.
				if (!setting) {
					Intent intent = new Intent(LocalTV.this,
							Progrommeview.class);
					intent.putExtra("name", mtablelist[position]);
					intent.putExtra("chinesename", mListItems[position]);
					startActivity(intent);
				} else {
					final String channelname = mListItems[position];
					final String tablename = mtablelist[position];
					// Reloads mpreferList from the database, so the IsLikeChannel check below sees
					// current favourites.
					int count = GetPreferCount();
					final int index = position;
					if (IsLikeChannel(mListItems[index])) {
						Toast.makeText(
								LocalTV.this,
								"设置失败！您已经设置过  "
										+ mListItems[index] + "为您的喜好节目",
								Toast.LENGTH_LONG).show();
					} else {
						// count > 6 means seven or more favourites. Instead of adding, the user is
						// offered ManagePrefer with this channel's names.
						if (count > 6) {
							new AlertDialog.Builder(LocalTV.this)
									.setTitle("设置喜爱节目")
									.setMessage("您已经设置了7个喜爱频道")
									.setPositiveButton("更改",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															LocalTV.this,
															ManagePrefer.class);
													intent.putExtra("tablename",
															tablename);
													intent.putExtra(
															"channelname",
															channelname);
													startActivity(intent);
												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							new AlertDialog.Builder(LocalTV.this)
									.setTitle("设置喜爱节目")
									.setMessage(
											"设置" + mListItems[position]
													+ "为您的喜爱节目")
									.setPositiveButton("设置",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Checks against mpreferList as loaded when the item
													// was tapped. If it is not a favourite, the
													// "prechannel" counter goes up by one and a row is
													// inserted.
													if (!IsLikeChannel(mListItems[index])) {
														SharedPreferences sp = getSharedPreferences(
																"ChinaEPG", MODE_PRIVATE);
														int count = sp.getInt(
																"prechannel", 0);
														count++;
														sp.edit()
																.putInt("prechannel",
																		count)
																.commit();
														ProgrammeDB prodb = new ProgrammeDB(
																LocalTV.this);
														prodb.open();
														prodb.insert(
																channelname,
																tablename);
														prodb.close();
													}

												}
											})
									.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
						}
					}
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Runs whatever the setting flag is, so favourites can be added by long press in
				// normal viewing mode.
				final String channelname = mListItems[position];
				final String tablename = mtablelist[position];
				int count = GetPreferCount();
				final int index = position;
				if (IsLikeChannel(mListItems[index])) {
					Toast.makeText(
							LocalTV.this,
							"设置失败！您已经设置过  " + mListItems[index]
									+ "为您的喜好节目", Toast.LENGTH_LONG).show();
				} else {
					if (count > 6) {
						new AlertDialog.Builder(LocalTV.this)
								.setTitle("设置喜爱节目")
								.setMessage("您已经设置了7个喜爱频道")
								.setPositiveButton("更改",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent(
														LocalTV.this,
														ManagePrefer.class);
												intent.putExtra("tablename",
														tablename);
												intent.putExtra("channelname",
														channelname);
												startActivity(intent);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					} else {
						new AlertDialog.Builder(LocalTV.this)
								.setTitle("设置喜爱节目")
								.setMessage(
										"设置" + mListItems[position] + "为您的喜爱节目")
								.setPositiveButton("设置",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (!IsLikeChannel(mListItems[index])) {
													ProgrammeDB prodb = new ProgrammeDB(
															LocalTV.this);
													prodb.open();
													prodb.insert(channelname,
															tablename);
													prodb.close();
												} else {
													Toast.makeText(
															LocalTV.this,
															"设置失败！您已经设置过  "
																	+ mListItems[index]
																	+ "为您的喜好节目",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					}
				}
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});

		Button bQuit = (Button) this.findViewById(R.id.bviewquit);
		bQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fills mpreferList from column 0 and mprefertable from column 1 of the "prolist" query, then
	 * returns the row count. With a null cursor it returns 0 and both lists stay empty.
	 */
	private int GetPreferCount() {
		ProgrammeDB prodb = new ProgrammeDB(this);
		prodb.openread();
		mpreferList = new ArrayList<String>();
		mprefertable = new ArrayList<String>();

		Cursor result = prodb.query("prolist");
		if (result == null)
			return 0;
		result.moveToFirst();
		// The loop runs from 1 to getCount and moves one row per pass, so every row is read
		// exactly once after moveToFirst.
		for (int i = 1; i <= result.getCount(); i++) {
			mpreferList.add(result.getString(0));
			mprefertable.add(result.getString(1));
			result.moveToNext();
		}
		prodb.close();
		return result.getCount();
	}

	/**
	 * Reads "<city>.txt" from File_Store. A missing file throws, the exception is caught, and both
	 * arrays keep their empty defaults.
	 */
	private void GetProList() {
		try {
			String fileName = File_Store + Current_City + ".txt";
			File f = new File(fileName);
			InputStreamReader read = new InputStreamReader(new FileInputStream(
					f), "UTF-8");
			BufferedReader reader = new BufferedReader(read);
			// Each pair takes at least one byte of the file, so this many always fit.
			String[] temp1 = new String[(int) f.length()];
			String[] temp2 = new String[(int) f.length()];
			int count = 0;
			// file holds pairs of lines: table name, then channel name
			String tname = reader.readLine();
			while (tname != null) {
				// With lines "t1", "N1", "t2", "N2", count reaches 2, mtablelist becomes {t1,t2}
				// and mListItems becomes {N1,N2}. An odd line count leaves the last display name
				// null.
				temp1[count] = tname;
				tname = reader.readLine();
				temp2[count] = tname;
				tname = reader.readLine();
				count++;
			}
			mListItems = new String[count];
			mtablelist = new String[count];
			for (int i = 0; i < count; i++) {
				mListItems[i] = temp2[i];
				mtablelist[i] = temp1[i];
			}
			arraycount = count;
		} catch (Exception e) {
		}
	}

	/**
	 * Parses the same '~' format as EpgMemoryWeb's channel list: the table name first, then the
	 * display name. "~t1~N1~" gives mtablelist {t1} and mListItems {N1}.
	 */
	private void GetMemProList() {
		try {
			EpgMemoryWeb.ProvinceList province = EpgMemoryWeb.AllProlist
					.get(Current_City);
			// Each pair takes at least one '~', so this many always fit.
			String[] temp1 = new String[province.Prolist.length()];
			String[] temp2 = new String[province.Prolist.length()];
			int start = 0;
			int end = 0;
			String parseresult = province.Prolist;
			// As in the download code, index 0 is skipped, so the text is expected to start with
			// '~'.
			while (start != -1) {
				end = parseresult.indexOf('~', start + 1);
				if (end != -1) {
					String channelname = parseresult
							.substring(start + 1, end);
					start = end;
					end = parseresult.indexOf('~', start + 1);
					String cname = "";
					// Without a second '~' the table name is still stored, but that entry's
					// display name stays null.
					if (end != -1) {
						cname = parseresult.substring(start + 1, end);
						start = end;
						temp1[arraycount] = cname;
					}
					temp2[arraycount] = channelname;
					arraycount++;
				}
				start = end;
			}
			mListItems = new String[arraycount];
			mtablelist = new String[arraycount];
			for (int i = 0; i < arraycount; i++) {
				// temp1 holds display names and temp2 holds table names, the reverse of the arrays
				// in GetProList.
				mListItems[i] = temp1[i];
				mtablelist[i] = temp2[i];
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Exact string match of a display name against the names loaded by GetPreferCount.
	 */
	private boolean IsLikeChannel(String channelName) {
		if (mpreferList.contains(channelName))
			return true;
		return false;
	}
}
