/*
 * Tests the channel chooser screens. They check that the tabs pass "setprefer" on, that picking an
 * eighth favourite leads to ManagePrefer, and that a week's schedule read from the sdcard switches
 * between days and sends ratings and check-ins to the server. They also check that the local and
 * province lists read the downloaded province files and stay empty when a file is missing.
 */
package www.shenkan.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import social.prefer.ManagePrefer;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
    @Test
    public void tabsCarrySetprefer() {
        MyTableHost host = Robolectric.buildActivity(MyTableHost.class,
                new Intent().putExtra("setprefer", true)).setup().get();
        // Tab 1 is the satellite tab, whose content intent should carry setprefer true.
        host.getTabHost().setCurrentTab(1);
        assertEquals("ProvinceTV", host.getTabHost().getCurrentTabTag());
        assertTrue(Shadows.shadowOf(Shadows.shadowOf(host.getTabHost()).getSpecByTag("ProvinceTV"))
                .getContentAsIntent().getBooleanExtra("setprefer", false));
    }

    @Test
    public void eighthFavouriteGoesToManagePrefer() {
        // The table is opened, created, filled and closed before the screen starts, so ProvinceTV
        // sees seven favourites already stored.
        ProgrammeDB db = new ProgrammeDB(org.robolectric.RuntimeEnvironment.getApplication());
        db.open();
        db.CreateTable();
        for (int i = 0; i < 7; i++)
            db.insert("频道" + i, "T" + i);
        db.close();
        ProvinceTV tv = Robolectric.buildActivity(ProvinceTV.class,
                new Intent().putExtra("setprefer", true)).setup().get();
        ListView list = (ListView) tv.findViewById(R.id.list);
        // With setprefer on and seven favourites, tapping a channel shows a dialog instead of
        // adding the channel. Confirming the dialog opens ManagePrefer.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您已经设置了7个喜爱频道", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(tv).getNextStartedActivity();
        assertEquals(ManagePrefer.class.getName(), next.getComponent().getClassName());
        // ManagePrefer swaps the tapped favourite for the new channel
        ManagePrefer manage = Robolectric.buildActivity(ManagePrefer.class, next).setup().get();
        ((ListView) manage.findViewById(R.id.list)).performItemClick(null, 2, 2);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView favourites = (ListView) manage.findViewById(R.id.list);
        // The count stays at seven, and the channel tapped in ProvinceTV now appears last.
        assertEquals(7, favourites.getAdapter().getCount());
        assertEquals("安徽卫视", favourites.getAdapter().getItem(6));
    }

    @Test
    public void weekFromSdcardSwitchesDaysAndSendsRatingAndCheckinToServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the home tab has already made the shared web service with the server in settings
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", 0).edit()
                .putString("serverip", java.net.InetAddress.getByName("epg.example").getHostAddress()).commit();
        social.webservice.EpgWebService web = social.webservice.EpgWebService
                .getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The "_" separates the nanoTime digits from the day digit appended later, so "…_3" cannot
        // be confused with a longer number.
        String programme = "节目" + System.nanoTime() + "_";
        File dir = new File(Environment.getExternalStorageDirectory(), "shenkantv");
        dir.mkdirs();
        StringBuilder week = new StringBuilder();
        for (int day = 1; day <= 7; day++)
            week.append("00:00\n").append(programme).append(day).append('\n').append(day).append('\n');
        FileOutputStream out = new FileOutputStream(new File(dir, "ZJWS.txt"));
        out.write(week.toString().getBytes("UTF-8"));
        out.close();
        Progrommeview view = Robolectric.buildActivity(Progrommeview.class,
                new Intent().putExtra("name", "ZJWS").putExtra("chinesename", "浙江卫视")).setup().get();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 gives Monday 1 to
        // Saturday 6, and Sunday's 0 is mapped to 7. For example, a Sunday gives 1 − 1 = 0, which
        // becomes 7.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        if (today == 0)
            today = 7;
        ListView first = (ListView) view.findViewById(R.id.One_list);
        // The first list opens on today's programmes.
        assertEquals(programme + today, ((java.util.Map<?, ?>) first.getAdapter().getItem(0)).get("name"));
        // rate today's programme 4 and check in on it: both reach the server's rankings
        first.performItemClick(first, 0, 0);
        view.ratingAction.listener.onClick(null);
        view.ratingBar.setRating(4);
        view.scoreOK.performClick();
        // the same programme was checked in yesterday, which does not stop today's check-in
        String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", 0).edit()
                .putString("checklist", programme + today + "00:00" + yesterday).commit();
        view.likeAction.listener.onClick(null);
        // Ranking rows read name#day#channel# followed by the count. The score row should end in
        // "4#" and the check-in row in "1#".
        String ranked = programme + today + "#" + today + "#ZJWS#";
        String scores = web.get_popular(), checkins = web.get_checkin();
        // Polls both rankings for up to 5 seconds.
        for (int i = 0; i < 50 && !(scores.contains(ranked + "4#") && checkins.contains(ranked + "1#")); i++) {
            Thread.sleep(100);
            scores = web.get_popular();
            checkins = web.get_checkin();
        }
        assertTrue(scores.contains(ranked + "4#"));
        assertTrue(checkins.contains(ranked + "1#"));
        // The Monday button should flip the ViewFlipper to day 1's list.
        view.findViewById(R.id.btn_Monday).performClick();
        android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) view.findViewById(R.id.viewFlipper);
        ListView shown = (ListView) flipper.getCurrentView();
        assertEquals(programme + 1, ((java.util.Map<?, ?>) shown.getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void localAndProvinceListsReadTheDownloadedFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "shenkantv");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "HuNan.txt"));
        // The province file alternates channel code and channel name, one per line.
        out.write("HuNanWS\n湖南卫视\nHNJS\n湖南经视\n".getBytes("UTF-8"));
        out.close();
        // ProReceived and City_Name together make LocalTV read HuNan.txt.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", 0).edit()
                .putBoolean("ProReceived", true).putString("City_Name", "HuNan").commit();
        LocalTV local = Robolectric.buildActivity(LocalTV.class).setup().get();
        ListView list = (ListView) local.findViewById(R.id.list);
        assertEquals("湖南经视", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // A tap passes the channel's code, not its display name, in the "name" extra.
        assertEquals("HNJS", Shadows.shadowOf(local).getNextStartedActivity().getStringExtra("name"));
        ProgrammeDB table = new ProgrammeDB(local);
        table.open();
        // The prolist table must exist before the long-click inserts into it.
        table.CreateTable();
        table.close();
        PageProvince province = Robolectric.buildActivity(PageProvince.class,
                new Intent().putExtra("proname", "HuNan")).setup().get();
        ListView rows = (ListView) province.findViewById(R.id.list);
        // A long-click on row 0 followed by confirmation stores that channel as a favourite.
        // Column 1 of the row holds its code.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ProgrammeDB db = new ProgrammeDB(province);
        db.openread();
        android.database.Cursor c = db.query("prolist");
        c.moveToFirst();
        assertEquals("HuNanWS", c.getString(1));
        db.close();
    }

    @Test
    public void listsHoldEveryChannelAndStayEmptyWithoutTheirFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "shenkantv");
        dir.mkdirs();
        StringBuilder pairs = new StringBuilder();
        // Writes 21 pairs, T1/频道1 through T21/频道21.
        for (int i = 1; i <= 21; i++)
            pairs.append("T").append(i).append("\n频道").append(i).append('\n');
        FileOutputStream out = new FileOutputStream(new File(dir, "SiChuan.txt"));
        out.write(pairs.toString().getBytes("UTF-8"));
        out.close();
        android.content.SharedPreferences prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", 0);
        prefs.edit().putBoolean("ProReceived", true).putString("City_Name", "SiChuan").commit();
        LocalTV local = Robolectric.buildActivity(LocalTV.class).setup().get();
        // Item 20 being "频道21" shows the list holds all 21 channels, with none dropped.
        assertEquals("频道21", ((ListView) local.findViewById(R.id.list)).getAdapter().getItem(20));
        PageProvince province = Robolectric.buildActivity(PageProvince.class,
                new Intent().putExtra("proname", "SiChuan")).setup().get();
        assertEquals(21, ((ListView) province.findViewById(R.id.list)).getAdapter().getCount());
        // XiZang has no file, so the province list is empty.
        province = Robolectric.buildActivity(PageProvince.class,
                new Intent().putExtra("proname", "XiZang")).setup().get();
        assertEquals(0, ((ListView) province.findViewById(R.id.list)).getAdapter().getCount());
        // LocalTV pointed at the same missing file is empty too.
        prefs.edit().putString("City_Name", "XiZang").commit();
        local = Robolectric.buildActivity(LocalTV.class).setup().get();
        assertEquals(0, ((ListView) local.findViewById(R.id.list)).getAdapter().getCount());
        // before the archive: the city is not among the downloaded provinces either
        prefs.edit().putBoolean("ProReceived", false).commit();
        // With ProReceived false, the local list is also empty, even though the City_Name setting
        // is still present.
        local = Robolectric.buildActivity(LocalTV.class).setup().get();
        assertEquals(0, ((ListView) local.findViewById(R.id.list)).getAdapter().getCount());
    }
}
