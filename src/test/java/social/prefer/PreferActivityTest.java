package social.prefer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import social.webservice.EpgMemoryWeb;

@RunWith(RobolectricTestRunner.class)
public class PreferActivityTest {
    @Test
    public void downloadsScheduleAndAsksForFavourites() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
        // the setting that points the web service at the stand-in server, as a previous start left it
        prefs.edit().putString("serverip", InetAddress.getByName("epg.example").getHostAddress()).commit();
        Robolectric.buildActivity(PreferActivity.class).setup();
        for (int i = 0; i < 200 && !prefs.getBoolean("ProReceived", false); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getBoolean("ProReceived", false));
        File store = new File(Environment.getExternalStorageDirectory(), "shenkantv");
        assertTrue(new File(store, "BeiJingWS.txt").exists());
        assertTrue(new File(store, "movie0.jpg").length() > 0);
        assertEquals("~BeiJingWS~北京卫视~BTV2~北京文艺~", EpgMemoryWeb.AllProlist.get("BeiJing").Prolist);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("现在开始设置您喜爱的电视节目吗？", Shadows.shadowOf(dialog).getMessage().toString());
    }
}
