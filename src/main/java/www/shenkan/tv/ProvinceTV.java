/*
 * Shows the provincial satellite channels as a list built from three parallel arrays, and either
 * opens a channel's programme view or adds it to the favourites stored through ProgrammeDB. The
 * "setprefer" extra picks the short-click behaviour, while a long click always offers to add a
 * favourite. Before any add, GetPreferCount reloads the favourites into mpreferList so
 * IsLikeChannel can refuse duplicates. With seven or more favourites the user is sent to
 * ManagePrefer with the chosen channel instead. Long-press additions also increment a "prechannel"
 * counter in the "ChinaEPG" shared preferences.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import social.prefer.ManagePrefer;

public class ProvinceTV extends Activity{

	/**
	 * Read once in onCreate; when true, a short click adds a favourite instead of opening the
	 * programme view.
	 */
	private boolean setting;
	Button bQuit;
	/**
	 * Holds the display names of saved favourites and is filled only by GetPreferCount, so
	 * IsLikeChannel must run after that call or this list is still null.
	 */
	private ArrayList<String>  mpreferList;
	private ArrayList<String>  mprefertable;
	
	/**
	 * Indexed by list position together with namelist and tvlogo, so all three must keep the same
	 * length and order; each holds 31 entries.
	 */
	private String[] tablelist={			
			"AnHuiWS","BeiJingWS","CQWS","DONGFANGWS","FJDN","GanSuWS","GDWS","GuiZhouWS","GXWS","HaiNLY"
			,"HeBeiWS","HeNanWS","HLJWS","HuBeiWS","HuNanWS","JiangXiWS","JiLinWS","JSWS","LiaoNingWS"
			,"NeiMGWS","NingXiaWS","QingHaiWS","ShanDongWS","ShanXiWS","SiChuanWS","SXWS","TJWS"
			,"XinJiangWS","XiZangHYWS","YunNanWS","ZJWS"
	};
	private String[] namelist={
			"安徽卫视","北京卫视","重庆卫视","东方卫视","东南卫视","甘肃卫视","广东卫视","贵州卫视","广西卫视","旅游卫视"
			,"河北卫视","河南卫视","黑龙江卫视","湖北卫视","湖南卫视","江西卫视","吉林卫视","江苏卫视","辽宁卫视"
			,"内蒙古卫视","宁夏卫视","青海卫视","山东卫视","山西卫视","四川卫视","陕西卫视","天津卫视"
			,"新疆卫视","西藏汉语卫视","云南卫视","浙江卫视"
	};
	private int[] tvlogo={
			R.drawable.ahtv,R.drawable.btv,R.drawable.cq,R.drawable.dfws,R.drawable.dnws,R.drawable.gsws,
			R.drawable.gdws,R.drawable.gzws,R.drawable.gxws,R.drawable.lyws,R.drawable.hebeiws,R.drawable.henanws,
			R.drawable.heilongjiang,R.drawable.hubei,R.drawable.hunan,R.drawable.jiangxi,R.drawable.jiling,R.drawable.jiangsu,
			R.drawable.liaoning,R.drawable.neimenggu,R.drawable.ningxia,R.drawable.qinghai,R.drawable.shandong,R.drawable.shaanxi,
			R.drawable.sichuan,R.drawable.shaanxi,R.drawable.tianjing,R.drawable.xinjiang,R.drawable.xizang,R.drawable.yunnan,
			R.drawable.zhejiang 
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.alph_layout);
		Intent intent = getIntent();
		setting=intent.getBooleanExtra("setprefer",false);	
		// Each row map has "logo" and "name" keys, which SimpleAdapter binds to R.id.tvlogo and
		// R.id.tvname; the int logo value is used as a drawable resource id.
		ArrayList<Map<String, Object>> prolist = 
				new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		// Loops over namelist.length while indexing tvlogo, so a shorter tvlogo would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namelist.length; i++) {
			item = new HashMap<String, Object>();
			item.put("name", namelist[i]);
			item.put("logo", tvlogo[i]);
			prolist.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(
				this, 
				prolist, 
				R.layout.provincetv,
				new String[] {"logo", "name"}, 
				new int[] {R.id.tvlogo, R.id.tvname});
		ListView lv = (ListView) findViewById(R.id.list);		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if(!setting)
				{
					// Passes the table key as "name" and the display name as "chinesename" to the
					// programme screen.
					Intent intent = new Intent(ProvinceTV.this, Progrommeview.class);
					intent.putExtra("name", tablelist[position]);
					intent.putExtra("chinesename", namelist[position]);
					startActivity(intent);
				}
				else
				{
					final String channelname=namelist[position];
					final String tablename=tablelist[position];	
					// Called before the duplicate check because it also reloads mpreferList from
					// the database.
					int count=GetPreferCount();
					if(IsLikeChannel(namelist[position]))
    				{
    					Toast.makeText(ProvinceTV.this, "设置失败！您已经设置过  "+namelist[position]+"为您的喜好节目", Toast.LENGTH_LONG).show();
    				}
					else if(count>6)//最多设置7个喜爱的频道
					{
						new AlertDialog.Builder(ProvinceTV.this)
			    		.setTitle("设置喜爱节目")
			    		.setMessage("您已经设置了7个喜爱频道")
			    		.setPositiveButton("更改", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {						 			  		
			    			   Intent intent=new Intent(ProvinceTV.this,ManagePrefer.class);
			    			   intent.putExtra("tablename",tablename);
			    			   intent.putExtra("channelname", channelname);	
			    			   startActivity(intent);					 				
			    		  }
			    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    		 public void onClick(DialogInterface dialog, int whichButton) {
			    			 
			    		  }
			    		}).show();
					}
					else
					{
						new AlertDialog.Builder(ProvinceTV.this)
			    		.setTitle("设置喜爱节目")
			    		.setMessage("设置"+namelist[position]+"为您的喜爱节目")			    						    		
			    		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int whichButton) {
			    			// Rechecks against mpreferList as loaded at tap time; the database is
			    			// not re-read when the dialog button is pressed.
			    			if(!IsLikeChannel(namelist[position]))
			    			{
			    				ProgrammeDB programmedb=new ProgrammeDB(ProvinceTV.this);
			    				programmedb.open();
			    				programmedb.insert(channelname, tablename);
			    				programmedb.close();			    				
			    			}			    			
				    	}
			    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			    		 public void onClick(DialogInterface dialog, int whichButton) {
			    			 
			    		  }
			    		}).show();
					}					
				}

			}			
		});
		// Works in both modes; returning true consumes the long press so the short-click listener
		// does not also run.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position,
					long id) {
				final String channelname=namelist[position];
				final String tablename=tablelist[position];		
				int count=GetPreferCount();
				if(IsLikeChannel(namelist[position]))
				{
					Toast.makeText(ProvinceTV.this, "设置失败！您已经设置过  "+namelist[position]+"为您的喜好节目", Toast.LENGTH_LONG).show();
				}
				else if(count>6)//最多设置7个喜爱的频道
				{
					new AlertDialog.Builder(ProvinceTV.this)
		    		.setTitle("设置喜爱节目")
		    		.setMessage("您已经设置了7个喜爱频道")
		    		.setPositiveButton("更改", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {						 			  		
		    			   Intent intent=new Intent(ProvinceTV.this,ManagePrefer.class);
		    			   intent.putExtra("tablename",tablename);
		    			   intent.putExtra("channelname", channelname);	
		    			   startActivity(intent);					 				
		    		  }
		    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    		 public void onClick(DialogInterface dialog, int whichButton) {
		    			 
		    		  }
		    		}).show();
				}
				else
				{
					new AlertDialog.Builder(ProvinceTV.this)
		    		.setTitle("设置喜爱节目")
		    		.setMessage("设置"+namelist[position]+"为您的喜爱节目")
		    						    		
		    		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			if(!IsLikeChannel(namelist[position]))
	    				{
		    				SharedPreferences settings;
		            		settings=getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
		            		// The "prechannel" count starts at 0 when absent and is raised only on
		            		// this long-press path, not by a short-click add.
		            		int i=settings.getInt("prechannel", 0);
		            		i++;
		            		settings.edit().putInt("prechannel", i).commit();	
		    				ProgrammeDB programmedb=new ProgrammeDB(ProvinceTV.this);
		    				programmedb.open();
		    				programmedb.insert(channelname, tablename);
		    				programmedb.close();	
	    				}
		    			else
		    			{
		    				Toast.makeText(ProvinceTV.this, "设置失败！您已经设置过  "+namelist[position]+"为您的喜好节目", Toast.LENGTH_LONG).show();
		    			}
			    			
		    				    				
			    	}
		    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    		 public void onClick(DialogInterface dialog, int whichButton) {
		    			 
		    		  }
		    		}).show();
				}		
				return true;
			}
			
		});
		// Closes the screen and returns to the previous activity.
		Button bQuit=(Button)findViewById(R.id.bviewquit);
		bQuit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProvinceTV.this.finish();
			}
		});
	}
	
	// Reloads the favourite channel lists from the database and returns how many there are
	private int GetPreferCount()
	{
		// Rebuilds both lists from the "prolist" query, taking column 0 as the display name and
		// column 1 as the table name.
		int prefercount= 0;
		ProgrammeDB prodb=new ProgrammeDB(this);
		prodb.openread();	
		
		mpreferList=new ArrayList<String>();
		mprefertable=new ArrayList<String>();
		Cursor result =prodb.query("prolist");
		
		// A null cursor yields a count of 0 and leaves both lists empty, so IsLikeChannel then
		// reports false for every channel.
		if(result==null)
		{
			return 0;
		}
		// moveToFirst places the cursor on the first row so the loop reads rows 1 through count in
		// order; with zero rows the loop body never runs.
		result.moveToFirst();
		int count=result.getCount();
		for(int i=1;i<=count;i++)
		{
			mpreferList.add(result.getString(0));
			mprefertable.add(result.getString(1));
			result.moveToNext();
		}
		prodb.close();
		// The count returned equals the number of rows just copied, e.g. three saved favourites
		// give 3.
		prefercount=result.getCount();
		result.close();
       
       return prefercount;
		
	}
	/**
	 * Matches by display name only, so duplicates are detected through namelist text rather than
	 * the table key.
	 */
	private boolean IsLikeChannel(String channelName)
	{
		if(mpreferList.contains(channelName))
			return true;
		else
		   return false;
	}
}
