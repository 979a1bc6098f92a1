/*
 * Shows the channels of one province, chosen by the "proname" extra, and lets the user open a
 * channel's listing or mark it as a favourite. onCreate first loads two parallel arrays, shown
 * names and table names, from a text file when "ProReceived" is set and otherwise from the
 * in-memory EpgMemoryWeb map. Only then does it bind them to the list. A tap opens Progrommeview
 * in browse mode or offers to add the channel in setting mode; a long press offers to add it in
 * either mode. Both paths call GetPreferCount before IsLikeChannel, since that call refills the
 * list the duplicate check reads.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class PageProvince extends Activity {
    /**
     * Shown names of saved favourites. Each GetPreferCount call refills it, it is null before the
     * first call, and IsLikeChannel reads it.
     */
    private ArrayList<String> mpreferList;
    /**
     * Table names of the same favourites, in the same order as mpreferList.
     */
    private ArrayList<String> mprefertable;
    // Empty until a list is read, so a missing file or province shows an empty list.
    String[] mListItems = new String[0];
    String[] mtablelist = new String[0];
    /**
     * Fallback folder used when external storage isn't mounted; onCreate replaces it otherwise.
     */
    private String file_store = "/data/data/www.social.com/";
    /**
     * From the "setprefer" extra: false means taps open listings, true means taps add favourites.
     */
    private boolean setting;
    /**
     * Province code from "proname", used as the file name in GetProList and as the map key in
     * GetMemProList.
     */
    private String provinceKey;

    /**
     * Returns true only for the exact MEDIA_MOUNTED state, so read-only or removed storage counts
     * as unavailable.
     */
    public boolean avaiableMedia() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With storage mounted, files come from <external root>/shenkantv/, so province "BeiJing"
        // is read from <external root>/shenkantv/BeiJing.txt.
        if (avaiableMedia()) {
            file_store = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "shenkantv"
                    + File.separator;
        }
        provinceKey = getIntent().getStringExtra("proname");
        SharedPreferences preferences = getSharedPreferences("ChinaEPG",
                MODE_PRIVATE);
        // The flag defaults to false, so until it is set the lists come from memory rather than
        // files.
        boolean received = preferences.getBoolean("ProReceived", false);
        if (received) {
            GetProList();
        } else {
            GetMemProList();
        }
        setContentView(R.layout.alph_layout);
        setting = getIntent().getBooleanExtra("setprefer", false);
        // Loading must finish before this line because the adapter keeps the array it is given;
        // assigning a new mListItems later would not reach the list.
        ArrayAdapter<String> listItemAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mListItems);
        ListView lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(listItemAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Browse mode passes both the table name and the shown name of the tapped channel.
                if (!setting) {
                    Intent intent = new Intent(PageProvince.this,
                            Progrommeview.class);
                    intent.putExtra("name", mtablelist[position]);
                    intent.putExtra("chinesename", mListItems[position]);
                    startActivity(intent);
                } else {
                    final String channelname = mListItems[position];
                    final String tablename = mtablelist[position];
                    // Called before IsLikeChannel because it refills mpreferList, which that check
                    // reads and which is null before any call. Its count sets the limit: 7 or more
                    // saved rows open the replace dialog, while 6 rows still allow adding a
                    // seventh.
                    final int count = GetPreferCount();
                    final int index = position;
                    // Compares shown names, so a channel already saved under the same name is
                    // refused with a toast.
                    if (IsLikeChannel(mListItems[index])) {
                        Toast.makeText(PageProvince.this,
                                "设置失败！您已经设置过  " + mListItems[index] + "为您的喜好节目",
                                Toast.LENGTH_LONG).show();
                    } else if (count > 6) {
                        // 有提示框
                        new AlertDialog.Builder(PageProvince.this).setTitle(
                                "设置喜爱节目")
                                .setMessage("您已经设置了7个喜爱频道")
                                .setPositiveButton("更改",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Passes the chosen channel's table and shown names
                                                // to ManagePrefer instead of saving it here.
                                                Intent intent = new Intent(
                                                        PageProvince.this,
                                                        ManagePrefer.class);
                                                intent.putExtra("tablename",
                                                        tablename);
                                                intent.putExtra("channelname",
                                                        channelname);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                            }
                                        }).show();
                    } else {
                        // Reached with at most 6 saved favourites and the channel not already
                        // among them; nothing is written until 设置 is pressed.
                        new AlertDialog.Builder(PageProvince.this)
                                .setTitle("设置喜爱节目")
                                .setMessage(
                                        "设置" + mListItems[position] + "为您的喜爱节目")
                                .setPositiveButton("设置",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Checked again at confirm time against mpreferList
                                                // as filled when the item was tapped. This path
                                                // inserts the row without touching the "prechannel"
                                                // counter.
                                                if (!IsLikeChannel(mListItems[index])) {
                                                    ProgrammeDB db = new ProgrammeDB(
                                                            PageProvince.this);
                                                    // Each insert opens and closes its own ProgrammeDB,
                                                    // so nothing is held open while the dialog waits.
                                                    db.open();
                                                    db.insert(channelname,
                                                            tablename);
                                                    db.close();
                                                }
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                            }
                                        }).show();
                    }
                }
            }
        });

        // Runs in both modes, so a long press can add a favourite even while browsing; its checks
        // mirror the tap path.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final String channelname = mListItems[position];
                final String tablename = mtablelist[position];
                final int index = position;
                // Refills mpreferList before the duplicate check, just as the tap path does.
                final int count = GetPreferCount();
                if (IsLikeChannel(mListItems[index])) {
                    Toast.makeText(PageProvince.this,
                            "设置失败！您已经设置过  " + mListItems[index] + "为您的喜好节目",
                            Toast.LENGTH_LONG).show();
                } else if (count > 6) {
                    // 有提示框
                    new AlertDialog.Builder(PageProvince.this)
                            .setTitle("设置喜爱节目")
                            .setMessage("您已经设置了7个喜爱频道")
                            .setPositiveButton("更改",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            Intent intent = new Intent(
                                                    PageProvince.this,
                                                    ManagePrefer.class);
                                            intent.putExtra("tablename",
                                                    tablename);
                                            intent.putExtra("channelname",
                                                    channelname);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {

                                        }
                                    }).show();
                } else {
                    new AlertDialog.Builder(PageProvince.this)
                            .setTitle("设置喜爱节目")
                            .setMessage("设置" + mListItems[position] + "为您的喜爱节目")
                            .setPositiveButton("设置",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            // Only this path keeps the "prechannel" counter, which
                                            // starts at 0 when unset and rises by one for each
                                            // inserted favourite.
                                            SharedPreferences preferences = getSharedPreferences(
                                                    "ChinaEPG",
                                                    Context.MODE_PRIVATE);
                                            int count = preferences.getInt(
                                                    "prechannel", 0);
                                            // If the channel is already saved, nothing is written
                                            // and a toast reports it instead.
                                            if (!IsLikeChannel(mListItems[index])) {
                                                count++;
                                                preferences.edit()
                                                        .putInt("prechannel",
                                                                count).commit();
                                                ProgrammeDB db = new ProgrammeDB(
                                                        PageProvince.this);
                                                db.open();
                                                db.insert(channelname,
                                                        tablename);
                                                db.close();
                                            } else {
                                                Toast.makeText(
                                                        PageProvince.this,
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
                                                int whichButton) {

                                        }
                                    }).show();
                }
                // Returning true consumes the long press, so the click listener doesn't also run
                // for the same touch.
                return true;
            }
        });
        Button bQuit = (Button) findViewById(R.id.bviewquit);
        bQuit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PageProvince.this.finish();
            }
        });
        super.onCreate(savedInstanceState);
    }

    /*
     * 获取喜好个数
     */
    private int GetPreferCount() {
        // Counts saved favourites and, as a side effect, replaces mpreferList and mprefertable
        // with fresh lists of their names.
        ProgrammeDB prodb = new ProgrammeDB(this);
        prodb.openread();
        mpreferList = new ArrayList<String>();
        mprefertable = new ArrayList<String>();
        Cursor result = prodb.query("prolist");
        // A null cursor yields 0 with both lists left empty.
        if (result == null) {
            return 0;
        } else {
            result.moveToFirst(); // position 定位到表头
            // Counting from 1 through len runs the loop once per row, len times in all; with 0
            // rows it never runs.
            int count = 1;

            int len = result.getCount();
            while (count <= len) {
                mpreferList.add(result.getString(0));
                mprefertable.add(result.getString(1));
                count++;
                result.moveToNext();
            }
            prodb.close();
            // The result equals the number of entries just added to mpreferList.
            return result.getCount();
        }
    }

    /*
     * 获取scoller电视台列表lisutdata
     */
    private void GetProList() {
        // The file holds line pairs: a table name, then its display name. For example, four lines
        // give two entries. Each pair takes at least one byte, so the temporary arrays sized by
        // the file always fit. With an odd line count the last display name is null. Any exception
        // leaves both arrays unchanged.
        try {
            // For province "BeiJing" the path is file_store + "BeiJing.txt".
            String fileName = file_store + provinceKey + ".txt";
            File f = new File(fileName);
            InputStreamReader read = new InputStreamReader(new FileInputStream(
                    f), "UTF-8");
            // 生成对应目录的流，也就是文件内容的输入流
            BufferedReader reader = new BufferedReader(read);
            // Sized by byte length, an upper bound on the number of pairs, then trimmed to the
            // real count below.
            String[] temp1 = new String[(int) f.length()];
            String[] temp2 = new String[(int) f.length()];
            int count = 0;
            // Each pass reads two lines: the first into temp1 and the second into temp2, which is
            // null at end of file.
            String tname = reader.readLine();
            while (tname != null) {
                temp1[count] = tname;
                tname = reader.readLine();
                temp2[count] = tname;
                tname = reader.readLine();
                count++;
            }
            mListItems = new String[count];
            mtablelist = new String[count];
            // The second line of each pair becomes the shown name and the first becomes the table
            // name.
            for (int i = 0; i < count; i++) {
                mListItems[i] = temp2[i];
                mtablelist[i] = temp1[i];
            }
        } catch(Exception e) {
            
        }
    }
    /*
     * 获取scoller电视台列表lisutdata
     */
    private void GetMemProList() {
        // Prolist is a '~'-separated list of table/name pairs whose first character is skipped.
        // For example, "~T1~N1~T2~N2~" gives mtablelist {T1, T2} and mListItems {N1, N2}. Each pair
        // takes at least one '~', so the temporary arrays sized by the text always fit.
        try {
            int start, end, arraycount;
            // If the lookup yields null, reading Prolist throws before either array is replaced.
            EpgMemoryWeb.ProvinceList Province = EpgMemoryWeb.AllProlist.get(provinceKey);
            arraycount = 0;
            start = 0;
            end = 0;
            String[] temp1 = new String[Province.Prolist.length()];
            String[] temp2 = new String[Province.Prolist.length()];
            String parseresult = Province.Prolist;

            // start points at a '~' (or the skipped first character) and becomes -1 once no
            // further '~' is found, which ends the loop. Tracing "~T1~N1~": start 0, end 3 gives
            // T1; start 3, end 6 gives N1; one pair is stored; start 6 then finds no '~' and the
            // loop stops.
            while (start != -1) {
                end = parseresult.indexOf('~', start + 1);
                if (end != -1) {
                    String channelname = parseresult.substring(start + 1, end);
                    start = end;
                    end = parseresult.indexOf('~', start + 1);
                    // Without a closing '~' after the table name, as in a trailing "~T2~", the
                    // pair is still counted with a null shown name, and end is -1, so the loop
                    // stops.
                    if (end != -1) {
                        String cname = parseresult.substring(start + 1, end);
                        // The names cross over: cname goes to temp1, which becomes mListItems, and
                        // channelname goes to temp2, which becomes mtablelist.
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
                mListItems[i] = temp1[i];
                mtablelist[i] = temp2[i];
            }
        } catch(Exception e) {
            Log.d("GetEpg", e.getMessage());
        }
    }
    
    /**
     * Matches shown names only, against the list GetPreferCount last filled, so at least one
     * GetPreferCount call must come first.
     */
    private boolean IsLikeChannel(String channelName) {
        return mpreferList.contains(channelName);
    }
}
