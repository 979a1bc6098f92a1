package www.shenkan.tv;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The channel chooser: local, satellite and other provinces' channels, each tab told whether the
 * user is choosing favourites ("setprefer").
 */
public class MyTableHost extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean setprefer = getIntent().getBooleanExtra("setprefer", false);
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec("LocalTV").setIndicator("本地频道")
				.setContent(new Intent(this, LocalTV.class).putExtra("setprefer", setprefer)));
		host.addTab(host.newTabSpec("ProvinceTV").setIndicator("卫视频道")
				.setContent(new Intent(this, ProvinceTV.class).putExtra("setprefer", setprefer)));
		host.addTab(host.newTabSpec("OtherView").setIndicator("其他省份")
				.setContent(new Intent(this, OtherView.class).putExtra("setprefer", setprefer)));
	}
}
