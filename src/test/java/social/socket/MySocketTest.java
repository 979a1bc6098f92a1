package social.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySocketTest {
    @Test
    public void chatRelayedByServerIsSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
        prefs.edit().putString("serverip", InetAddress.getByName("epg.example").getHostAddress())
                .putString("user_id", "4242").commit();
        MySocket service = Robolectric.buildService(MySocket.class).create().startCommand(0, 1).get();
        Thread.sleep(300);
        UdpClientSocket other = new UdpClientSocket(context, 6001);
        other.send("晚上好#上海#小李#8".getBytes("utf-8"));
        for (int i = 0; i < 50 && prefs.getInt("talkcount", 0) == 0; i++)
            Thread.sleep(100);
        other.close();
        assertEquals(1, prefs.getInt("talkcount", 0));
        assertTrue(prefs.getString("talkmsg1", "").startsWith("晚上好#上海#小李#8#"));
        service.onDestroy();
    }
}
