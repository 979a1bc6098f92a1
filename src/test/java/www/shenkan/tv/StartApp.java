/*
 * Walks the whole app against a running server and prints what it sees instead of asserting. It
 * stores the server's address in the "serverip" preference, reads the launcher's tabs and their
 * content intents, and builds each screen itself. Order matters: the home tab is opened and
 * "ProReceived" awaited first, channels chosen on ProvinceTV then appear in the favourites tab,
 * and a score is uploaded before the rankings tab and ScoreTrend read it. Replies come in over
 * time, so the run sleeps and then idles the main looper to run what was posted.
 */
package www.shenkan.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import social.socket.MySocket;
import social.trend.ScoreTrend;
import social.webservice.EpgWebService;

/**
 * Runs the app here as its host would, against the stand-in server (see README: start.sh), and
 * prints what each screen shows. Not one of the tests: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Runs what has been posted to the main looper so far; work posted from other threads waits
     * there until this is called.
     */
    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints each row through the item's toString, so a row shows as whatever object the adapter
     * holds.
     */
    static void print(String screen, ListAdapter rows) {
        System.out.println("== " + screen);
        for (int i = 0; i < rows.getCount(); i++)
            System.out.println("   " + rows.getItem(i));
    }

    // Robolectric's TabHost starts no tab's screen, so it is built from the tab's content intent
    static Activity open(String tab, Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        System.out.println("== tab " + tab + " opens " + intent.getComponent().getClassName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Presses the positive button of the newest dialog and then idles so that the click's posted
     * work runs. It throws NullPointerException if no dialog has been shown.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
        // The host name is resolved here, on the machine running the test, and the app reads the
        // resulting address from this preference.
        prefs.edit().putString("serverip", InetAddress.getByName("epg.example").getHostAddress()).commit();
        ShenkanTV launcher = Robolectric.buildActivity(ShenkanTV.class).setup().get();
        TabHost host = launcher.getTabHost();
        List<String> tabs = new ArrayList<String>();
        List<Intent> screens = new ArrayList<Intent>();
        // Each pass records the tab shown at that moment, so tabs and screens are in tab order and
        // index 0 is the first tab.
        for (int i = 0; host.getCurrentTabTag() != null; host.setCurrentTab(++i)) { // no tag past the last tab
            ShadowTabHost.ShadowTabSpec spec = Shadows.shadowOf(Shadows.shadowOf(host).getCurrentTabSpec());
            tabs.add(host.getCurrentTabTag() + " 「" + spec.getIndicatorLabel() + "」");
            screens.add(spec.getContentAsIntent());
        }
        System.out.println("== launcher tabs: " + tabs);

        Activity home = open(tabs.get(0), screens.get(0));
        // Waits up to 200 × 100 ms, which is 20 seconds, for the app to set ProReceived, idling
        // after each sleep. On timeout the run still goes on.
        for (int i = 0; i < 200 && !prefs.getBoolean("ProReceived", false); i++) {
            Thread.sleep(100);
            idle();
        }
        // Reads the newest dialog, which is expected to be the one home shows once its data is in.
        // This throws if no dialog exists.
        System.out.println("== home: " + Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());

        // With setprefer true, each channel click is followed by confirm(). Positions 1, 14 and 30
        // need at least 31 rows in the list.
        ProvinceTV satellite = Robolectric.buildActivity(ProvinceTV.class, new Intent().putExtra("setprefer", true)).setup().get();
        ListView channels = (ListView) satellite.findViewById(R.id.list);
        for (int position : new int[] { 1, 14, 30 }) {
            channels.performItemClick(null, position, position);
            confirm();
        }
        Activity favourites = open(tabs.get(1), screens.get(1));
        print("favourites", ((ListView) favourites.findViewById(R.id.list)).getAdapter());

        Progrommeview week = Robolectric.buildActivity(Progrommeview.class,
                new Intent().putExtra("name", "BeiJingWS").putExtra("chinesename", "北京卫视")).setup().get();
        print("Progrommeview 北京卫视 today", ((ListView) week.findViewById(R.id.One_list)).getAdapter());

        PageProvince province = Robolectric.buildActivity(PageProvince.class, new Intent().putExtra("proname", "GuangDong")).setup().get();
        print("PageProvince GuangDong", ((ListView) province.findViewById(R.id.list)).getAdapter());

        // The one-second sleep gives the upload time to reach the server before the rankings tab
        // lists scores.
        EpgWebService web = EpgWebService.getInstance(home);
        web.upload_score("HuNanWS", "天天向上", "10:00", "5.0", "3");
        Thread.sleep(1000);
        Activity trend = open(tabs.get(2), screens.get(2));
        print("rankings", ((ListView) trend.findViewById(R.id.trendlist)).getAdapter());
        // ScoreTrend gets a second, and then the looper is idled, so its first-place views are
        // filled before they are printed.
        ScoreTrend score = Robolectric.buildActivity(ScoreTrend.class).setup().get();
        Thread.sleep(1000);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== ScoreTrend 第一名: " + ((TextView) score.findViewById(R.id.tv1name)).getText() + " "
                + ((TextView) score.findViewById(R.id.tv1score)).getText());

        // startCommand passes flags 0 and start id 1. The sleep lets the service reach the chat
        // server before TalkAbout sends.
        Robolectric.buildService(MySocket.class).create().startCommand(0, 1);
        Thread.sleep(500);
        TalkAbout talk = Robolectric.buildActivity(TalkAbout.class).setup().get();
        ((android.widget.EditText) talk.findViewById(R.id.content)).setText("大家好");
        talk.findViewById(R.id.send).performClick();
        // Waits up to 30 × 100 ms for "talkcount" to rise above zero, which is the sign that a
        // chat message was stored.
        for (int i = 0; i < 30 && prefs.getInt("talkcount", 0) == 0; i++)
            Thread.sleep(100);
        System.out.println("== MySocket chat history: " + prefs.getString("talkmsg1", "(none)"));
    }
}
