/*
 * Background service that keeps a UDP link to a chat server: it announces the user, sends a
 * heartbeat each minute and turns incoming packets into stored history, notifications or
 * broadcasts. Every onStart re-registers through Connect_to_TalkServer, while only the first one
 * starts the receive thread from Read_Talk_Information and a thread that clears the "checklist"
 * preference around midnight. These threads share the socket, the static heartbeat timer and the
 * "ChinaEPG" preferences. onDestroy announces the exit, closes the socket and cancels the timer.
 */
package social.socket;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import www.shenkan.tv.R;
import www.shenkan.tv.ServerMsg;
import www.shenkan.tv.TalkAbout;

//服务端socket//
public class MySocket extends Service {
	private int talk_port=6001;
	private String server_msg;
	private String user_id;
	private NotificationManager m_NotificationManager;
	private int talkcount=0;
	private int servercount=0;
	Notification m_Notification;
	Intent m_Intent;//通知
	Intent s_Intent;//服务器消息通知
	PendingIntent s_PendingIntent;
	PendingIntent m_PendingIntent;
	/**
	 * Static, so one heartbeat timer serves the whole process; it is created only while this field
	 * is null.
	 */
	static Timer mTimer=null; //定时器//
	private UdpClientSocket client=null;
	/** Set by the first onStart, so a later startService starts no second receiver. */
	private boolean started=false;
	static final String INTENAL_ACTION= "social.com.TalkAbout";
	
	//连接聊天服务器//
	public boolean Connect_to_TalkServer() {
		boolean judge = true;
		try {
			//与服务器建立socket//
			if(client==null){
				client=new UdpClientSocket(MySocket.this, talk_port);
			}
			SharedPreferences preferences = getSharedPreferences("ChinaEPG",MODE_PRIVATE);
			user_id=preferences.getString("user_id", "0000"); //获取用户信息//
			Log.d("Connect_to_Server",user_id);
			// An empty id only produces a toast; the registration below is still sent.
			if(user_id.equals("")){
				Toast.makeText(MySocket.this, "无法获取用户信息", Toast.LENGTH_LONG).show();
			}
			String msg = "#Register#" + user_id; //向服务器标记该人已上线//
			client.send(msg.getBytes("utf-8"));
			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							client.send(("#heartpackage#" + user_id).getBytes("utf-8"));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, 1000 * 60, 1000 * 60);
			}
			Log.d("Suc", "Connect Success");
		} catch (Exception e) {
			judge = false;
			Log.d("SOCket",e.getMessage());
		}
		return judge;
	}
    
	//接受服务器消息//
	public void Read_Talk_Information() {
		m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		m_Notification = new Notification();
		m_Intent = new Intent(MySocket.this, TalkAbout.class);
		s_Intent=new Intent(MySocket.this,ServerMsg.class);
		new Thread() {
			public void run() {
				// The loop ends once onDestroy has closed the socket. Other exceptions are
				// swallowed so that one bad packet does not stop the receiver.
				while (true) {
					try {
						if(client==null){
							client=new UdpClientSocket(MySocket.this, talk_port);
						}
						server_msg = client.receive();
						int p=0;
						if(server_msg.equals("OKHEART")){
							
						}
						else if(server_msg.contains("#servernews#")){
							//处理服务器通知的消息，并且自动保存//
							server_msg=server_msg.substring(0,server_msg.indexOf("#servernews#"));
							Date time=new Date();
							SimpleDateFormat sf=new SimpleDateFormat("MM-dd HH:mm");
							s_Intent.putExtra("server_msg",sf.format(time)+" "+ server_msg);
							m_Notification.icon = R.drawable.logo16;
							m_Notification.tickerText = "神侃TV";
							m_Notification.defaults |= Notification.DEFAULT_SOUND;
							s_PendingIntent = PendingIntent.getActivity(MySocket.this, 0,
									s_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
							m_Notification = new Notification.Builder(MySocket.this).setSmallIcon(R.drawable.logo16).setTicker("神侃TV").setDefaults(Notification.DEFAULT_SOUND).setContentTitle("神侃TV发来消息").setContentText(server_msg).setContentIntent(s_PendingIntent).build();
							// Server news uses notification id 1 and chat uses id 0, so each kind
							// replaces only its own previous notification.
							m_NotificationManager.notify(1, m_Notification);
							
							SharedPreferences prefs = getSharedPreferences("ChinaEPG",MODE_PRIVATE);
							// These history keys start at 0: with a stored count of 3, the message
							// is written to "servermsg3" and the count becomes 4.
							servercount=prefs.getInt("servercount", 0);
							prefs.edit().putString("servermsg"+servercount,sf.format(time)+"　"+server_msg).commit();
							servercount++;
							prefs.edit().putInt("servercount", servercount).commit();
						}
						else{
							//处理公共聊天室的消息//
							// Read back like servercount, so a restarted service appends to the history.
							talkcount=getSharedPreferences("ChinaEPG",MODE_PRIVATE).getInt("talkcount", 0)+1;
							int len = server_msg.length();
							if (len != -1) {
								String where = " ", msg = " ", headtitle = " ", id = " ";
								// The expected layout is text#where#title#id. For "hi#r1#t#7", p
								// is 2, p1 is 5 and p2 is 7, giving msg "hi", where "r1", title
								// "t" and id "7". A packet with no '#' makes the substring calls
								// throw, and the catch-all below drops it before it is saved.
								p = server_msg.indexOf('#');
								int p1 = 0, p2 = 0;
								if (p != -1) {
									msg = server_msg.substring(0, p);
									p1 = server_msg.indexOf('#', p + 1);
									p2 = server_msg.indexOf('#', p1 + 1);
								}
								where = server_msg.substring(p + 1, p1);
								headtitle = server_msg.substring(p1 + 1, p2).trim();
								id = server_msg.substring(p2 + 1).trim();
								
								Date d=new Date();
								SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								//保存聊天历史//
								SharedPreferences prefs = getSharedPreferences("ChinaEPG",MODE_PRIVATE);
								prefs.edit().putString("talkmsg"+talkcount,server_msg+"#"+f.format(d)).commit();
								prefs.edit().putInt("talkcount", talkcount).commit();
								//判断是否会收听通知
								ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
								// If the chat screen is in front, it receives the message plus a
								// timestamp by broadcast on INTENAL_ACTION; otherwise a
								// notification is posted.
								ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
								Log.d("Current", cn.getClassName());
								if(cn.getClassName().equals(TalkAbout.class.getName())){
									Intent intent=new Intent(INTENAL_ACTION);
									intent.putExtra("server_msg",server_msg+"#"+f.format(d));
									sendBroadcast(intent);
								}
								else {
									m_Intent.putExtra("server_msg",server_msg);
									m_Intent.putExtra("headtitile", headtitle);
									m_Intent.putExtra("userid", id);
									// A unique action makes each intent differ. With request code
									// 0 and FLAG_UPDATE_CURRENT, a new PendingIntent is therefore
									// made instead of overwriting the extras of one already shown.
									m_Intent.setAction(String.valueOf(System.currentTimeMillis()));
									m_Notification.icon = R.drawable.logo16;
									m_Notification.tickerText = "神侃TV";
									m_Notification.defaults |= Notification.DEFAULT_SOUND;
									m_PendingIntent = PendingIntent.getActivity(MySocket.this, 0, m_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
									m_Notification = new Notification.Builder(MySocket.this).setSmallIcon(R.drawable.logo16).setTicker("神侃TV").setDefaults(Notification.DEFAULT_SOUND).setContentTitle(headtitle + "(" + where + ")" + "发来消息").setContentText(msg).setContentIntent(m_PendingIntent).build();
									m_NotificationManager.notify(0, m_Notification);
								}
							}
						}
					} catch (IOException e) {
						if(client!=null&&client.isClosed())
							break;
						} 
					catch(Exception e){
						}
				}
			}
		}.start();

	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		// Runs on every start, so each startService call re-registers the user, while the
		// heartbeat timer is still created only once.
		Connect_to_TalkServer();
		if(started){
			super.onStart(intent, startid);
			return;
		}
		started=true;
		Read_Talk_Information();
		Log.d("Service","StartMySerivice");
		
		new Thread(){
			public void run(){
				while(true){
					try {
						Date d=new Date();
						// Sleeps until roughly the next midnight. At 21:40, h is 21, so it sleeps
						// 3 hours and wakes near 00:40; the next pass sees h as 0 and sleeps 24
						// hours.
						int h=d.getHours();
						int c=24-h;
						Thread.sleep(c*60*60*1000);
						SharedPreferences ref=getSharedPreferences("ChinaEPG", MODE_PRIVATE);
						// Writes an empty "checklist" value each time the sleep ends.
						ref.edit().putString("checklist", "").commit();
					} catch (Exception e) {
						 
					}
				}
			}
		}.start();
		super.onStart(intent, startid);
	}
	
	public UdpClientSocket GetSocket(){
		// Returns null until Connect_to_TalkServer or the receive thread has created the socket.
		return client;
	}
	
	@Override
	public void onDestroy() {
		if(client!=null){
			try {
				// Send failures are ignored so that the socket is still closed, which also lets
				// the receive loop end.
				client.send(("#ExitTalk#"+user_id).getBytes("utf-8"));
			} catch (Exception e) {
				
			}	
			client.close();
		}
		// Cancelled here, so a service created again in this process schedules its own heartbeat.
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		super.onDestroy();
	}
	
}
