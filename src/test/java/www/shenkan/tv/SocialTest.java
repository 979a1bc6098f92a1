/*
 * Checks two social screens under Robolectric. The comment screen refuses an empty comment with a
 * toast, and TalkAbout lists chat history saved in the "ChinaEPG" preferences, appends a message
 * that arrives by broadcast, and adds a row when the user sends.
 */
package www.shenkan.tv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    @Test
    public void emptyCommentIsRefused() {
        social.comment.MainActivity comment = Robolectric.buildActivity(social.comment.MainActivity.class,
                new Intent().putExtra("ChannelName", "ZJWS").putExtra("chinesename", "浙江卫视")).setup().get();
        comment.findViewById(R.id.send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chatShowsHistoryAndBroadcasts() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ChinaEPG", Context.MODE_PRIVATE);
        // A saved message is '#'-separated as text, place, name, id and a time, and the list shows
        // it as "name(place): text".
        prefs.edit().putString("talkmsg1", "你好#北京#小王#7#2026-12-24 10:00:00").putInt("talkcount", 1).commit();
        TalkAbout talk = Robolectric.buildActivity(TalkAbout.class, new Intent().putExtra("server_msg", "你好#北京#小王#7")
                .putExtra("headtitile", "小王").putExtra("userid", "7")).setup().get();
        ListView list = (ListView) talk.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小王(北京): 你好", list.getAdapter().getItem(0));
        // The message is sent with the action the screen's receiver is expected to handle; idling
        // the main looper delivers it before the list is read.
        talk.sendBroadcast(new Intent("social.com.TalkAbout").putExtra("server_msg", "在吗#上海#小李#8#t"));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("小李(上海): 在吗", list.getAdapter().getItem(1));
        ((EditText) talk.findViewById(R.id.content)).setText("回复");
        talk.findViewById(R.id.send).performClick();
        // History gives one row and the broadcast a second, so the count of 3 means sending added
        // exactly one row.
        assertEquals(3, list.getAdapter().getCount());
    }
}
