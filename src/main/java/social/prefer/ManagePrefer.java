/*
 * Shows the stored favourite programmes and lets the user swap one of them for the channel named
 * in the launching intent. onCreate reads the "channelname" and "tablename" extras, loads the
 * "prolist" rows through GetPrefer and binds the names to a list. Tapping a row asks for
 * confirmation. On confirm, DeletePrefer replaces the old row in the database and the shown list
 * is edited to match, unless the channel is already listed.
 */
package social.prefer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import www.shenkan.tv.ProgrammeDB;
import www.shenkan.tv.R;

//设置自己喜欢的节目Activity//
public class ManagePrefer extends Activity{
	private ListView preferlist;
	ArrayAdapter<String> listItemAdapter;
	private ArrayList<String> mListItems,mtablelist;
	Button bQuit;
	TextView title;
	private String channelname;
	private String tablename;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent=getIntent();
		channelname=intent.getStringExtra("channelname");
		tablename=intent.getStringExtra("tablename");
		
		setContentView(R.layout.alph_layout);
		title=(TextView)findViewById(R.id.viewtitle);
		title.setText("喜好节目列表");
		// Must run before the adapter below is created, because the adapter is bound to the
		// mListItems list that this call assigns.
		GetPrefer();
		preferlist=(ListView)findViewById(R.id.list);
		
		//绑定Array适配器
		listItemAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,mListItems);
		
		preferlist.setAdapter(listItemAdapter);
		//绑定监听器
		preferlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				new AlertDialog.Builder(ManagePrefer.this).setTitle("设置喜好节目").setMessage
				("您替换"+mListItems.get(position)+"成"+channelname).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A channel that is already present is refused, so this dialog never adds
						// a second copy of it.
						if(mListItems.contains(channelname)){
							Toast.makeText(ManagePrefer.this, channelname+"已经是您的喜好节目，不可重复设置", Toast.LENGTH_LONG).show();
						}
						else{
							//设置喜好节目//
							DeletePrefer(mListItems.get(position));
							mListItems.remove(position);
							mListItems.add(channelname);
							listItemAdapter.notifyDataSetChanged();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {	
						}
				}).show();	
			}
		});		
		bQuit = (Button)this.findViewById(R.id.bviewquit);
        bQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManagePrefer.this.finish();
			}
		});
	}
	
	//删除原来的喜好节目//
	private void DeletePrefer(String orgchannelname){
		ProgrammeDB prodb=new ProgrammeDB(ManagePrefer.this);
		prodb.open();
		prodb.delete_index("prolist", orgchannelname);
		prodb.insert(channelname,tablename);
		prodb.close();
	}
	
	//获取设置的喜好节目//
	private void GetPrefer(){
		ProgrammeDB prodb = new ProgrammeDB(ManagePrefer.this);
		prodb.openread();
		mListItems = new ArrayList<String>();
		mtablelist = new ArrayList<String>();
		Cursor result=prodb.query("prolist");
		if(result!=null){
			// Column 0 holds the programme name and column 1 its table. The counter walks exactly
			// getCount() rows, so three rows are read as counts 1 to 3, and an empty result adds
			// nothing.
			result.moveToFirst();
			int count=1;
			int len=result.getCount();
			mListItems.clear();
			mtablelist.clear();
			while (count<=len) {			
				mListItems.add(result.getString(0));
				mtablelist.add(result.getString(1));
				count++;
				result.moveToNext();
			}
			result.close();
			prodb.close();
		}
	}

}
