/*
 * Shows the user's favourite channels from the local "prolist" table and opens Progrommeview with
 * the matching table name when one is tapped. On first launch, tracked by the "hasSetted" flag in
 * the "ChinaEPG" preferences, it creates the table and asks whether to set favourites. The options
 * menu and that prompt both open MyTableHost, with "setprefer" choosing between browsing and
 * setting. onResume refills the list whenever this screen returns.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class MainActivity extends Activity {

    private ArrayList<String> mListItems; // 节目信息
    private ArrayList<String> mtablelist;// 表信息

    /**
     * show() doesn't block, so the choice is handled later in the button listeners; the returned
     * false carries no result.
     */
    private boolean show_prefer() {
        // 有提示框
        new AlertDialog.Builder(this).setTitle("喜好设置").setMessage("现在开始设置您喜爱的电视节目吗？")

        // 设置按钮的事件
        .setPositiveButton("设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // setprefer使能信息
                Intent intent = new Intent(MainActivity.this, MyTableHost.class);
                // The options menu sends the same "setprefer" extra; it is true here because the
                // user chose to set favourites.
                intent.putExtra("setprefer", true);
                startActivityForResult(intent, 10);
            }
        })

        // 取消
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();

        return false;
    }

    /**
     * Reloads both lists and binds a fresh adapter on each call, so onResume can show favourites
     * added since the last visit.
     */
    private void add_prefer() {
        // 获取喜好
        GetPrefer();
        ArrayAdapter<String> listItemAdapter;
        listItemAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mListItems);
        ListView lv = (ListView) findViewById(R.id.list);
        lv.setAdapter(listItemAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                Intent intent = new Intent(MainActivity.this,
                        Progrommeview.class);
                // The tapped position indexes mtablelist only because both lists are filled in the
                // same order in GetPrefer.
                intent.putExtra("name", mtablelist.get(position));
                startActivity(intent);
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alph_layout);

        mListItems = new ArrayList<String>();
        mtablelist = new ArrayList<String>();

        SharedPreferences preferences = getSharedPreferences("ChinaEPG",
                MODE_PRIVATE);
        boolean hasSetted = preferences.getBoolean("hasSetted", false);
        // The prompt from show_prefer doesn't wait for an answer, so the flag is saved whichever
        // button is pressed and the prompt appears only once.
        if (!hasSetted) {
            // 第一次使用
            ProgrammeDB db = new ProgrammeDB(this);
            db.open();
            db.CreateTable();
            db.close();
            show_prefer();
            preferences.edit().putBoolean("hasSetted", true).commit();
        } else {
            add_prefer();
        }
    }

    /*
     * 该函数主要功能是创建Option菜单
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 2, 1, "查看所有电视节目表");
        menu.add(0, 3, 2, "设置喜好节目");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, MyTableHost.class);
        // Item 3 sends setprefer true and item 2 sends false; any other id would also send false.
        intent.putExtra("setprefer", item.getItemId() == 3);
        startActivityForResult(intent, 10);
        return true;
    }

    /*
     * 获取喜好频道列表
     */
    private void GetPrefer() {

        // Column 0 of each row fills the shown names and column 1 the table names, row by row. A
        // null cursor leaves both lists as they were; an empty one clears them.
        ProgrammeDB prodb = new ProgrammeDB(this);
        prodb.openread();
        Cursor result = prodb.query("prolist");
        if (result != null) {
            result.moveToFirst();
            int count = 0;
            int len = result.getCount();
            mListItems.clear();
            mtablelist.clear();
            while (count < len) {
                mListItems.add(result.getString(0));
                mtablelist.add(result.getString(1));
                count++;
                result.moveToNext();
            }
            result.close();
        }
        prodb.close();
    }

    /*
     * 当程序页面跳回时重新更新喜好页面
     */
    protected void onResume() {
        // Also runs right after onCreate, so the list is filled even on first launch, once the
        // table exists.
        add_prefer();
        super.onResume();
    }
}
