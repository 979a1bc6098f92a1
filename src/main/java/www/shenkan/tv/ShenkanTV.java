/*
 * Builds the launcher as three tabs, each hosting an activity. The unqualified MainActivity is the
 * one in this package, because social.comment.MainActivity is not imported.
 */
package www.shenkan.tv;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import social.prefer.PreferActivity;
import social.trend.TvTrend;

/**
 * The launcher: the social home, the favourites and the rankings as three tabs.
 */
public class ShenkanTV extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec("PreferActivity").setIndicator("神侃")
				.setContent(new Intent(this, PreferActivity.class)));
		host.addTab(host.newTabSpec("MainActivity").setIndicator("喜好节目")
				.setContent(new Intent(this, MainActivity.class)));
		host.addTab(host.newTabSpec("TvTrend").setIndicator("排行")
				.setContent(new Intent(this, TvTrend.class)));
	}
}
