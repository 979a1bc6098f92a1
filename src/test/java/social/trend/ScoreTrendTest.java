/*
 * Posts a score through EpgWebService under a name made unique with nanoTime, so entries from
 * earlier runs cannot match. The test waits until get_popular lists that name, then opens
 * ScoreTrend and checks that its first ranked entry shows the name and day.
 */
package social.trend;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import social.webservice.EpgWebService;
import www.shenkan.tv.R;

@RunWith(RobolectricTestRunner.class)
public class ScoreTrendTest {
    @Test
    public void rankingComesFromPostedScores() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // as PreferActivity does: the server name resolved and saved as "serverip"
        context.getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE).edit()
                .putString("serverip", InetAddress.getByName("epg.example").getHostAddress()).commit();
        EpgWebService web = EpgWebService.getInstance(context);
        String name = "测试节目" + System.nanoTime();
        // The last argument, "3", is the day that the ranking is expected to show as "星期三".
        web.upload_score("HuNanWS", name, "23:58", "99.0", "3");
        // Polls the server for up to 5 seconds until the new score appears.
        for (int i = 0; i < 50 && !web.get_popular().contains(name); i++)
            Thread.sleep(100);
        ScoreTrend trend = Robolectric.buildActivity(ScoreTrend.class).setup().get();
        // the ranking arrives from a worker thread
        TextView first = (TextView) trend.findViewById(R.id.tv1name);
        // ScoreTrend fills its views from a worker thread, so the test idles the main looper until
        // the name shows.
        for (int i = 0; i < 50 && !first.getText().toString().contains(name); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("电视节目名称：" + name, first.getText().toString());
        assertEquals("播放日期：星期三", ((TextView) trend.findViewById(R.id.tv1day)).getText().toString());
    }
}
