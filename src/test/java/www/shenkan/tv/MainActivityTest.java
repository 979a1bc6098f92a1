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
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("现在开始设置您喜爱的电视节目吗？", Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTableHost.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setprefer", false));
        ProgrammeDB db = new ProgrammeDB(activity);
        db.open();
        Cursor c = db.query("prolist");
        assertEquals(0, c.getCount());
        db.insert("北京卫视", "BeiJingWS");
        db.close();
        Shadows.shadowOf(activity).receiveResult(next, android.app.Activity.RESULT_OK, null);
        ListView list = (ListView) activity.findViewById(R.id.list);
        assertEquals("北京卫视", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertEquals("BeiJingWS", Shadows.shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
    }
}
