/*
 * Chat screen. It lists the saved messages talkmsg1 to talkcount and adds the message from the
 * launching intent unless that message is already saved last. It then appends every
 * "social.com.TalkAbout" broadcast as it arrives. Replies go as UDP datagrams to port 6001 on a
 * worker thread. The receiver is registered in onCreate after the adapter exists and is
 * unregistered in onDestroy.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import social.socket.UdpClientSocket;

/**
 * The chat screen: the saved messages (talkmsg1 .. talkcount), new ones as MySocket broadcasts
 * them, and a reply sent to the chat server as msg#where#headtitle#id.
 */
public class TalkAbout extends Activity {
	private ArrayAdapter<String> adapter;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver writes into the adapter, so it must not be registered before the
			// adapter is created in onCreate.
			adapter.add(show(intent.getStringExtra("server_msg")));
		}
	};

	// msg#where#headtitle#id[#time] is shown as headtitle(where): msg
	static String show(String line) {
		// Fields are split on "#": "晚上好#上海#小李#8" becomes "小李(上海): 晚上好". A line with fewer than
		// three fields is shown unchanged.
		String[] f = line.split("#");
		return f.length < 3 ? line : f[2] + "(" + f[1] + "): " + f[0];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.viewtitle)).setText(intent.getStringExtra("headtitile"));
		final SharedPreferences prefs = getSharedPreferences("ChinaEPG", MODE_PRIVATE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		int count = prefs.getInt("talkcount", 0);
		for (int i = 1; i <= count; i++)
			adapter.add(show(prefs.getString("talkmsg" + i, "")));
		// MySocket saves a message before it raises the notification, so it is shown once.
		String server_msg = intent.getStringExtra("server_msg");
		// Saved entries carry an extra trailing field, so the check uses startsWith rather than
		// equals. When count is 0 there is no saved entry to compare against, so the message is
		// always added.
		if (server_msg != null && (count == 0 || !prefs.getString("talkmsg" + count, "").startsWith(server_msg)))
			adapter.add(show(server_msg));
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		// The action string must match the one MySocket broadcasts, or live messages never reach
		// this list.
		registerReceiver(receiver, new IntentFilter("social.com.TalkAbout"));
		final EditText content = (EditText) findViewById(R.id.content);
		findViewById(R.id.send).setOnClickListener(v -> {
			if (content.getText().length() == 0)
				return;
			// When a setting is missing, the defaults are location "北京", an empty weibo name and
			// user id "0000".
			final String msg = content.getText().toString() + "#" + prefs.getString("location", "北京")
					+ "#" + prefs.getString("weiboname", "") + "#" + prefs.getString("user_id", "0000");
			new Thread() {
				public void run() {
					try {
						// Each reply opens its own socket and closes it right after sending.
						UdpClientSocket client = new UdpClientSocket(TalkAbout.this, 6001);
						client.send(msg.getBytes("utf-8"));
						client.close();
					} catch (Exception e) {
						runOnUiThread(() -> Toast.makeText(TalkAbout.this, "发送失败", Toast.LENGTH_SHORT).show());
					}
				}
			}.start();
			// The reply is shown at once on the main thread, before the worker thread has sent it.
			adapter.add(show(msg));
			content.setText("");
		});
	}

	@Override
	protected void onDestroy() {
		// Registration and unregistration are paired so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
