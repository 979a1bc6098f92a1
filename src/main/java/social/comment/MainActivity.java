/*
 * Lets the user type a comment on a channel's programme and posts it through the shared
 * EpgWebService on a worker thread, then reports the result in a toast. If the "chinesename" extra
 * is present, the screen title shows it.
 */
package social.comment;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import social.webservice.EpgWebService;
import www.shenkan.tv.R;

/**
 * Writes a comment on the programme of the extras "ChannelName" and "chinesename" and sends it to
 * the web service.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		final String channel = getIntent().getStringExtra("ChannelName");
		final String chinesename = getIntent().getStringExtra("chinesename");
		((TextView) findViewById(R.id.viewtitle)).setText(chinesename == null ? "评论" : "评论 " + chinesename);
		final EditText content = (EditText) findViewById(R.id.content);
		findViewById(R.id.send).setOnClickListener(v -> {
			// The text is trimmed before the length check, so input made only of spaces is
			// rejected as empty.
			final String text = content.getText().toString().trim();
			if (text.length() == 0) {
				Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// The upload blocks on the network, so it runs off the main thread, and the toast is
			// posted back with runOnUiThread.
			new Thread() {
				public void run() {
					// The channel code is joined to the text with "#": channel "ZJWS" and text
					// "好看" send "ZJWS#好看". With no channel extra, only the text is sent.
					boolean ok = EpgWebService.getInstance(MainActivity.this)
							.upload_picture(channel == null ? text : channel + "#" + text);
					runOnUiThread(() -> Toast.makeText(MainActivity.this, ok ? "评论成功" : "评论失败",
							Toast.LENGTH_SHORT).show());
				}
			}.start();
		});
	}
}
