/*
 * Robolectric tests of PreferActivity against the server whose resolved address is stored as
 * "serverip". The first start should download the archive and schedule to external storage and
 * then ask about favourites. When favourites already exist, the later pages should hold channels
 * that are not liked yet. A failed download should replace the wait dialog with an error, and
 * findindex should pick the programme that is on now. The app's work runs on worker threads, so
 * the tests poll with short sleeps and idle the main looper to run what those threads post.
 */
package social.prefer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import social.webservice.EpgMemoryWeb;
import www.shenkan.tv.ProgrammeDB;

@RunWith(RobolectricTestRunner.class)
public class PreferActivityTest {
    @Test
    public void downloadsScheduleAndAsksForFavourites() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
        // the setting that points the web service at the stand-in server, as a previous start left it
        prefs.edit().putString("serverip", InetAddress.getByName("epg.example").getHostAddress()).commit();
        Robolectric.buildActivity(PreferActivity.class).setup();
        // Polls for up to 20 seconds (200 × 100 ms) until "ProReceived" marks the download as
        // finished.
        for (int i = 0; i < 200 && !prefs.getBoolean("ProReceived", false); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(prefs.getBoolean("ProReceived", false));
        File store = new File(Environment.getExternalStorageDirectory(), "shenkantv");
        assertTrue(new File(store, "BeiJingWS.txt").exists());
        assertTrue(new File(store, "movie0.jpg").length() > 0);
        // Prolist alternates channel code and name between "~" separators.
        assertEquals("~BeiJingWS~北京卫视~BTV2~北京文艺~", EpgMemoryWeb.AllProlist.get("BeiJing").Prolist);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("现在开始设置您喜爱的电视节目吗？", Shadows.shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void pagesPastTheFavouritesTakeChannelsNotLikedYet() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
        prefs.edit().putString("serverip", InetAddress.getByName("epg.example").getHostAddress())
                .putBoolean("hasSetted", true).putBoolean("ProReceived", true).commit();
        // the shared web service reads this test's sdcard, not one an earlier test left
        Field shared = social.webservice.EpgWebService.class.getDeclaredField("epg");
        // The field is private, so reflection is needed to clear it.
        shared.setAccessible(true);
        shared.set(null, null);
        // six of the server's seven channels are favourites already
        ProgrammeDB db = new ProgrammeDB(RuntimeEnvironment.getApplication());
        db.open();
        db.CreateTable();
        // Each pair is the channel name followed by its code, in the order db.insert takes them.
        String[][] liked = { { "北京卫视", "BeiJingWS" }, { "北京文艺", "BTV2" }, { "广东卫视", "GDWS" },
                { "广东珠江", "GDZJ" }, { "湖南卫视", "HuNanWS" }, { "浙江卫视", "ZJWS" } };
        for (String[] channel : liked)
            db.insert(channel[0], channel[1]);
        db.close();
        PreferActivity home = Robolectric.buildActivity(PreferActivity.class).setup().get();
        Field pages = PreferActivity.class.getDeclaredField("mListItems");
        pages.setAccessible(true);
        // Waits until mListItems exists and has at least six entries. The assertions then expect
        // seven: the server's one remaining channel is added after the six favourites.
        for (int i = 0; i < 200 && (pages.get(home) == null || ((List<?>) pages.get(home)).size() < 6); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        List<?> names = (List<?>) pages.get(home);
        assertEquals(7, names.size());
        assertEquals("浙江经视", names.get(6));
    }

    @Test
    public void failedDownloadClosesTheWaitAndSaysSo() throws Exception {
        // no sdcard, and the app's own folder cannot be written here, so the archive is never saved
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
        prefs.edit().putString("serverip", InetAddress.getByName("epg.example").getHostAddress()).commit();
        Robolectric.buildActivity(PreferActivity.class).setup();
        AlertDialog dialog = null;
        // ProgressDialog is itself an AlertDialog, so the loop keeps waiting until the latest
        // dialog is something other than the wait dialog, for up to 10 seconds.
        for (int i = 0; i < 100 && (dialog == null || dialog instanceof ProgressDialog); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("连接服务器失败", Shadows.shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void currentProgrammeIsTheLastToStartBeforeNow() throws Exception {
        // findindex is private, so it is called through reflection.
        Method find = PreferActivity.class.getDeclaredMethod("findindex", String.class, ArrayList.class);
        find.setAccessible(true);
        ArrayList<Map<String, Object>> day = new ArrayList<Map<String, Object>>();
        for (String time : new String[] { "07:00", "08:00", "09:00", "10:00" }) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("time", time);
            day.add(item);
        }
        // The activity is only constructed; no lifecycle method runs.
        PreferActivity home = Robolectric.buildActivity(PreferActivity.class).get();
        // With 08:30 the answer is index 1, the 08:00 programme, which started last. Before the
        // first start time the answer is -1. After the last start time the answer is 4, the list
        // size, not the last index 3.
        assertEquals(1, find.invoke(home, "08:30", day));
        assertEquals(-1, find.invoke(home, "06:00", day));
        assertEquals(4, find.invoke(home, "23:00", day));
    }
}
