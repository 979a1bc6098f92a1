/*
 * Shows the newest server message, passed in the "server_msg" extra, as the title. Below it, the
 * messages saved in preferences are listed.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The server's news: the newest one on top, the saved ones (servermsg0 .. servercount-1) below.
 */
public class ServerMsg extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alph_layout);
		((TextView) findViewById(R.id.viewtitle)).setText(getIntent().getStringExtra("server_msg"));
		SharedPreferences prefs = getSharedPreferences("ChinaEPG", MODE_PRIVATE);
		ArrayList<String> history = new ArrayList<String>();
		// The loop counts down, so the highest index comes first: with servercount 3 the list
		// reads servermsg2, servermsg1, servermsg0. If servercount is absent, the list is empty.
		for (int i = prefs.getInt("servercount", 0) - 1; i >= 0; i--)
			history.add(prefs.getString("servermsg" + i, ""));
		((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, history));
		findViewById(R.id.bviewquit).setOnClickListener(v -> finish());
	}
}
