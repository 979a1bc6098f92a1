/*
 * Offers a list of three rankings and opens the matching ranking screen when a row is tapped. The
 * quit button closes this screen.
 */
package social.trend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import www.shenkan.tv.R;

public class TvTrend extends Activity {
	Button bQuit;
	/**
	 * The order of these labels fixes the list positions that onItemClick switches on.
	 */
	private String[] trendname={"评分前五的电视节目","评论次数前五的节目","签到次数前五的节目"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before the layout is set, as the window requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trend);
		ListView listpro = (ListView) findViewById(R.id.trendlist);
		
		ArrayList<Map<String, String>> prolist = new ArrayList<Map<String, String>>();
		for (int i=0; i< trendname.length; i++){
			Map<String, String> pro = new HashMap<String, String>();
			pro.put("name", trendname[i]);
			prolist.add(pro);
		}
		
		// Each row map's "name" value is bound to the R.id.place view in the dividechannel row
		// layout.
		SimpleAdapter adapter=new SimpleAdapter(this, prolist, R.layout.dividechannel, new String[] {"name"}, new int[] {R.id.place});
		listpro.setAdapter(adapter);
		listpro.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 opens the score ranking, 1 the comment ranking and 2 the check-in
				// ranking.
				switch (position){
				case 0:
					Intent intent_0 = new Intent(TvTrend.this,ScoreTrend.class);
					startActivity(intent_0);
					break;
				case 1:
					Intent intent_1 =new Intent(TvTrend.this,CommentTrend.class);
					startActivity(intent_1);
					break;
				case 2:
					Intent intent_2 =new Intent(TvTrend.this,CheckinTrend.class);
					startActivity(intent_2);
					break;
				}				
			}		
		});
		
		Button bQuit = (Button) findViewById(R.id.btrendquit);
		bQuit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TvTrend.this.finish();
			}
		});
	}
}
