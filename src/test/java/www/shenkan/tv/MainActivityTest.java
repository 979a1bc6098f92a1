/*
 * Drives MainActivity, its menu and Pageturn under Robolectric. The first test follows a first
 * run: it confirms the opening dialog, expects MyTableHost with "setprefer" true and an empty
 * "prolist" table, inserts a row, and checks that the row is listed after a pause and resume and
 * that tapping it passes the row's second value on as "name". The second test expects menu item 2
 * to start a screen with setprefer false and item 3 to start the MyTableHost chooser with it true.
 * The third test writes a schedule file and flings Pageturn between days.
 */
package www.shenkan.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void firstRunCreatesTableAndOffersChooser() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The newest dialog is the one the activity showed during setup(), so it is the one that
        // gets clicked.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("现在开始设置您喜爱的电视节目吗？", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted to the main looper, so the started intent has been
        // recorded before it is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTableHost.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setprefer", false));
        // The test opens its own ProgrammeDB on the activity's context, and the later list check
        // relies on it reaching the same table the activity lists.
        ProgrammeDB db = new ProgrammeDB(activity);
        db.open();
        Cursor c = db.query("prolist");
        assertEquals(0, c.getCount());
        // The first value is what the list shows, and the second is what the click sends as
        // "name", as the last assertion checks.
        db.insert("北京卫视", "BeiJingWS");
        db.close();
        // onResume refills the list when the chooser returns
        controller.pause().resume();
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals("北京卫视", list.getAdapter().getItem(0));
        // A click at position 0 with a null view stands for tapping the first row.
        list.performItemClick(null, 0, 0);
        assertEquals("BeiJingWS", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void menuOpensChooserToBrowseOrToChoose() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(2));
        assertEquals(false, Shadows.shadowOf(activity).getNextStartedActivity().getBooleanExtra("setprefer", true));
        activity.onOptionsItemSelected(menu.findItem(3));
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTableHost.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setprefer", false));
    }

    @Test
    public void pageturnFlingsBetweenDays() throws Exception {
        // Pageturn reads from external storage, so it is marked mounted before the file is written
        // and the activity is built.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "shenkantv");
        dir.mkdirs();
        // Each entry takes three lines: a time, a programme and a number. With one entry for 1 and
        // one for 2, the first day shows a single row.
        java.nio.file.Files.write(new java.io.File(dir, "GDWS.txt").toPath(),
                "08:00\n早间新闻\n1\n09:00\n午间剧场\n2\n".getBytes("UTF-8"));
        Pageturn page = Robolectric.buildActivity(Pageturn.class, new Intent().putExtra("name", "GDWS")).setup().get();
        assertEquals(1, ((ListView) page.findViewById(R.id.One_list)).getAdapter().getCount());
        assertEquals("星期一", ((android.widget.TextView) page.findViewById(R.id.day)).getText().toString());
        // The touch goes from x=400 down to x=100, a 300-pixel leftward swipe, which matches the
        // negative x velocity passed below.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 400, 100, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 100, 110, 0);
        // onFling is called directly on a new detector, with no touch dispatch. A leftward fling
        // moves one day forward, from 星期一 to 星期二.
        page.new MyGestureDetector().onFling(down, up, -1000, 0);
        assertEquals("星期二", ((android.widget.TextView) page.findViewById(R.id.day)).getText().toString());
        // Two rightward flings go back two days from 星期二. Ending on 星期日 shows that going back from
        // the first day wraps round to the week's last day.
        page.new MyGestureDetector().onFling(up, down, 1000, 0);
        page.new MyGestureDetector().onFling(up, down, 1000, 0);
        assertEquals("星期日", ((android.widget.TextView) page.findViewById(R.id.day)).getText().toString());
    }
}
