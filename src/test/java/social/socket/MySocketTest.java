/*
 * Starts the MySocket service twice and checks that only one thread waits on the chat socket. It
 * then has a second client send a datagram, which the server relays back. The test checks that the
 * message is saved as the next talkmsg entry with a trailing field, and that it is broadcast to
 * TalkAbout because TalkAbout is the top task. Finally, destroying the service closes the socket
 * and ends the waiting thread.
 */
package social.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import www.shenkan.tv.TalkAbout;

@RunWith(RobolectricTestRunner.class)
public class MySocketTest {
    @Test
    public void chatRelayedByServerIsSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
        prefs.edit().putString("serverip", InetAddress.getByName("epg.example").getHostAddress())
                .putString("user_id", "4242").commit();
        // an earlier run of the service saved two messages
        prefs.edit().putString("talkmsg1", "早#北京#老王#1#").putString("talkmsg2", "午#北京#老王#1#")
                .putInt("talkcount", 2).commit();
        // the chat screen is in front, so the message is broadcast to it
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The service decides whether to broadcast by checking the top activity, so the task list
        // is faked to show TalkAbout in front.
        top.topActivity = new ComponentName(context, TalkAbout.class);
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        ServiceController<MySocket> controller = Robolectric.buildService(MySocket.class).create();
        // A second start command must not open a second receiver.
        controller.startCommand(0, 1).startCommand(0, 2);
        // Gives the service thread time to reach its blocking receive before threads are counted.
        Thread.sleep(300);
        List<Thread> receivers = receivers();
        assertEquals(1, receivers.size());
        UdpClientSocket other = new UdpClientSocket(context, 6001);
        other.send("晚上好#上海#小李#8".getBytes("utf-8"));
        // Polls for up to 5 seconds until talkcount moves past 2.
        for (int i = 0; i < 50 && prefs.getInt("talkcount", 0) == 2; i++)
            Thread.sleep(100);
        other.close();
        assertEquals(3, prefs.getInt("talkcount", 0));
        // The saved entry keeps all four sent fields and adds one more after a trailing "#", so
        // only the prefix is checked.
        assertTrue(prefs.getString("talkmsg3", "").startsWith("晚上好#上海#小李#8#"));
        // The earlier entries must stay in place: the new message is stored after them and does
        // not overwrite them.
        assertEquals("早#北京#老王#1#", prefs.getString("talkmsg1", ""));
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("social.com.TalkAbout", sent.get(sent.size() - 1).getAction());
        // closing the socket ends the receiver
        controller.destroy();
        // Destroy closes the socket, which makes the blocked receive throw. The join waits up to 2
        // seconds for the thread to finish.
        receivers.get(0).join(2000);
        assertFalse(receivers.get(0).isAlive());
    }

    /** Threads waiting for a packet on the chat socket. */
    private static List<Thread> receivers() {
        List<Thread> found = new ArrayList<Thread>();
        // Finds the threads by looking for a stack frame inside UdpClientSocket.receive.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : t.getValue())
                if (frame.getClassName().equals(UdpClientSocket.class.getName()) && frame.getMethodName().equals("receive"))
                    found.add(t.getKey());
        return found;
    }
}
