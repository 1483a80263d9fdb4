/*
 * Keeps a push connection alive in the background and turns incoming push messages into status-bar
 * notifications. On creation it schedules a repeating wake-up alarm, creates a partial wake lock
 * and starts a UDP push client. Returning START_STICKY from onStartCommand asks the system to
 * recreate the service after its process is killed. Commands arrive as intents with a "CMD" extra:
 * TICK and RESET acquire the wake lock, and RESET also rebuilds the client. The inner client calls
 * back into the service to check the network, to release the wake lock when the library lets the
 * device sleep, and to deliver messages.
 */
package com.ralnoro.bluevideo.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.ralnoro.bluevideo.R;
import com.ralnoro.bluevideo.Womedia;
import com.ralnoro.bluevideo.activity.AtlasActivity;
import com.ralnoro.bluevideo.activity.FragmentTabs;
import com.ralnoro.bluevideo.activity.LiveActivity;
import com.ralnoro.bluevideo.activity.NewsWebviewActivity;
import com.ralnoro.bluevideo.activity.SpecialActivity;
import com.ralnoro.bluevideo.model.PushMessage;
import com.ralnoro.bluevideo.receiver.TickAlarmReceiver;
import com.ralnoro.bluevideo.utils.JsonParser;
import com.ralnoro.bluevideo.utils.Util;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ddpush.im.util.DateTimeUtil;
import org.ddpush.im.v1.client.appuser.Message;
import org.ddpush.im.v1.client.appuser.UDPClientBase;

public class OnlineService extends Service {
	
	/**
	 * The current push client. resetClient replaces it whole, stopping the previous instance
	 * before a new one is started.
	 */
	MyUdpClient myUdpClient;
	/**
	 * Acquired in onStartCommand and released by tryReleaseWakeLock, which is reached from the
	 * client's trySystemSleep and from onDestroy.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * Kept so cancelTickAlarm can cancel the same alarm that setTickAlarm registered.
	 */
	protected PendingIntent tickPendIntent;
	protected TickAlarmReceiver tickAlarmReceiver = new TickAlarmReceiver();
	
	Notification notification;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		setTickAlarm();
		// A partial wake lock keeps the CPU running with the screen off. It is only created here;
		// it is acquired on TICK or RESET commands.
		wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OnlineService");
		resetClient();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service without redelivery.
		// Nothing is done then, and the client started in onCreate keeps running.
		if(intent != null){
			String cmd = intent.getStringExtra("CMD");
			// A missing CMD becomes the empty string, so the equals calls below cannot throw and
			// no branch matches.
			if(cmd == null){
				cmd = "";
			}
			if(cmd.equals("TICK")){
				if (wakeLock != null) {
					// The isHeld check stops acquire from stacking counts on the reference-counted
					// lock, so a single release in tryReleaseWakeLock frees it.
					if(wakeLock.isHeld() == false){
						wakeLock.acquire();
					}
				}
			}
			
			if(cmd.equals("RESET")){
				if (wakeLock != null) {
					if(wakeLock.isHeld() == false){
						wakeLock.acquire();
					}
				}
				// The client is rebuilt while the wake lock is held, so the device stays awake
				// during reconnection.
				resetClient();
			}
			
			if(cmd.equals("TOAST")){
				String text = intent.getStringExtra("TEXT");
				if(text != null && text.trim().length() != 0){
				}
			}
		}
		return Service.START_STICKY;
	}
	
	
	
	protected void resetClient(){
		if(myUdpClient != null){
			try{
				myUdpClient.stop();
			}catch(Exception e){
			}
		}
		
		try {
			// The user id is the MD5 digest of the app UUID, so the same install presents the same
			// id on every reset. Any exception from construction or start is swallowed.
			myUdpClient = new MyUdpClient(Util.md5Byte(Womedia.getInstance(getApplicationContext()).getApp().getUuid()), 1, "a1.push.bz", 9966);
			
			//将心跳间隔设成50秒
			myUdpClient.setHeartbeatInterval(50);
			myUdpClient.start();
		} catch (Exception e1) {
		}	
	}
	
	/**
	 * Releases only when held, so repeated calls from the library and from onDestroy do not throw.
	 */
	protected void tryReleaseWakeLock(){
		if (wakeLock != null) {
			if(wakeLock.isHeld()){
				wakeLock.release();
			}
		}
	}
	
	/**
	 * 设置每隔300秒触发一次定时广播。
	 */
	protected void setTickAlarm(){
	    AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    Intent i = new Intent(this, TickAlarmReceiver.class);
	    int requestCode = 0;
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. A later call therefore
	    // replaces the earlier repeating alarm instead of adding a second one.
	    tickPendIntent = PendingIntent.getBroadcast(this, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	    // RTC_WAKEUP wakes the device. The first delivery is due at once because the trigger time
	    // is now, and later ones follow every 1000*60*5 = 300000 ms.
	    alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000*60*5, tickPendIntent);	
	}
	
	protected void cancelTickAlarm(){
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Matches by tickPendIntent, so setTickAlarm must have run first.
		alarmMgr.cancel(tickPendIntent);
	}
	
	
	
	@SuppressWarnings("deprecation")
	protected void notifyRunning(){
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		notification = new Notification();
		Intent intent = new Intent(this, FragmentTabs.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		notification.contentIntent = pi;
		
		Notification n = new Notification.Builder(this)
        .setTicker(this.getResources().getString(R.string.app_name)+"正在运行")
        .setContentIntent(pi)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(this.getResources().getString(R.string.app_name))
        .setContentText("正在运行")
        .setSmallIcon(R.drawable.ic_launcher)
        .build();
		
		notification.flags |= Notification.FLAG_NO_CLEAR; 
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.ic_launcher; 
		notification.when=System.currentTimeMillis();
		notification.tickerText = this.getResources().getString(R.string.app_name)+"正在运行";

		// Posted under id 0, which cancelNotifyRunning removes.
		notificationManager.notify(0, n);
	}

	protected void cancelNotifyRunning(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}
	
	
	@SuppressWarnings("deprecation")
	private void notifyUser(int id,String mTitle, String mContent,String mTickerText){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		Intent intent = new Intent(this, FragmentTabs.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification();
		Notification n = new Notification.Builder(this)
        .setTicker(mTickerText)
        .setContentIntent(pi)
        .setWhen(System.currentTimeMillis())
        .setContentTitle(mTitle)
        .setContentText(mContent)
        .setSmallIcon(R.drawable.ic_launcher)
        .build();
		
		notification.defaults = Notification.DEFAULT_ALL; // 使用系统默认的音乐，震动等
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		notification.icon = R.drawable.ic_launcher; 
		notification.when=System.currentTimeMillis();
		notification.tickerText = mTickerText;
		// Defaults and flags are copied here because the builder result lacks them.
		n.defaults = notification.defaults;
		n.flags |= notification.flags;
	    notificationManager.notify(id, n);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	private void notifyUser(int id,PushMessage pushMessage){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		// The url field has the form "id|tag" and split takes a regex, hence the escaped pipe. For
		// example, "123|3" gives ["123","3"]. With fewer than two parts, nothing is posted.
		String[] pm = pushMessage.getUrl().split("\\|");
		// 需要 id 和 tag 两部分
		if (pm.length>=2) {
			Intent[] intents; 
			// When the app is alive, FragmentTabs sits under the target activity, so Back returns
			// to the tabs. Here tag must parse as an int, or parseInt throws
			// NumberFormatException.
			if (Util.isAppAlive(OnlineService.this, getPackageName())) {
				Intent temp=new Intent(OnlineService.this,FragmentTabs.class);
				temp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents = new Intent[]{temp,setPendingIntent(pm[0], Integer.parseInt(pm[1]), pushMessage.getTitle())};
			}else{
                PackageManager packageManager = getPackageManager(); 
                // Otherwise the app's launcher intent is started with an "extra_bundle" holding
                // id, tag (still a string) and title for the launched activity to read.
                intents = new Intent[]{packageManager.getLaunchIntentForPackage(getPackageName())}; 
                intents[0].setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();  
                bundle.putString("id", pm[0]);  
                bundle.putString("tag", pm[1]);
                bundle.putString("title", pushMessage.getTitle());
                intents[0].putExtra("extra_bundle", bundle);
			}
			PendingIntent pi;
			// Request code 0 is shared by every push notification. FLAG_ONE_SHOT lets each
			// PendingIntent be sent only once; FLAG_UPDATE_CURRENT gives it this message's extras.
			pi = PendingIntent.getActivities(this, 0, intents, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
			notification.contentIntent = pi;
			notification.defaults = Notification.DEFAULT_ALL; // 使用系统默认的音乐，震动等
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.icon = R.drawable.ic_launcher; 
			notification.when=System.currentTimeMillis();
			notification.tickerText = pushMessage.getTitle();
			// The custom layout shows the icon, the title and the current time as "HH:mm:ss ",
			// e.g. "14:05:09 ".
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
	        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
	        contentView.setTextViewText(R.id.title, pushMessage.getTitle());
	        SimpleDateFormat   formatter   =   new   SimpleDateFormat( "HH:mm:ss "); 
	        Date curDate=new Date(System.currentTimeMillis());//获取当前时间       
	        contentView.setTextViewText(R.id.time_tv,formatter.format(curDate));
	        notification.contentView = contentView;
	        Notification n = new Notification.Builder(this)
	        .setContent(contentView)
	        .setTicker(pushMessage.getTitle())
	        .setContentIntent(pi)
	        .setWhen(System.currentTimeMillis())
	        .setContentTitle(pushMessage.getTitle())
	        .setContentText(pushMessage.getTitle())
	        .setSmallIcon(R.drawable.ic_launcher)
	        .build();
			// As in the other notifyUser, defaults and flags move from the scratch object onto the
			// built notification.
			n.defaults = notification.defaults;
			n.flags |= notification.flags;
			notificationManager.notify(id, n);
		}
		
	}
	/**
	 * Maps a numeric tag to the target activity and its extras. 3 opens LiveActivity with
	 * category, 2 opens SpecialActivity with topicid and 1 opens AtlasActivity with id. Tags 0, 4,
	 * 6, 7 and any other value open NewsWebviewActivity with id and a "link". Every branch sets
	 * iscomment "false", title and a sharelink built from id. It returns a plain Intent.
	 */
	private Intent setPendingIntent(String id,int tag,String title){
		Intent intent;
		switch (tag) {
		case 3:
			intent = new Intent(OnlineService.this, LiveActivity.class);
			intent.putExtra("category",id);
			intent.putExtra("sharelink", "http://media.example//m/zhibo.aspx?category="+id+"&db=demo");
			intent.putExtra("iscomment","false");
			intent.putExtra("title", title);
			break;
		case 2:
			intent = new Intent(OnlineService.this, SpecialActivity.class);
			intent.putExtra("topicid",id);
			intent.putExtra("sharelink", "http://media.example//m/detail_zt.aspx?id="+id+"&db=demo");
			intent.putExtra("iscomment","false");
			intent.putExtra("title", title);
			break;
		case 1:
			intent = new Intent(OnlineService.this, AtlasActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("iscomment","false");
			intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("title", title);
			break;
		case 0:
			intent= new Intent(OnlineService.this, NewsWebviewActivity.class);
			intent.putExtra("id",id);
			intent.putExtra("iscomment","false");
			intent.putExtra("link", "http://media.example/api/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("title", title);
			break;
		// Differs from 0, 4, 6 and the default branch only in the page that link and sharelink
		// point at.
		case 7:
			intent= new Intent(OnlineService.this, NewsWebviewActivity.class);
			intent.putExtra("id",id);
			intent.putExtra("iscomment","false");
			intent.putExtra("link", "http://media.example/cms/news/vote/v.aspx?i="+id+"&db=demo");
			intent.putExtra("sharelink", "http://media.example/cms/news/vote/v.aspx?i="+id+"&db=demo");
			intent.putExtra("title", title);
			break;
		case 4:
			intent= new Intent(OnlineService.this, NewsWebviewActivity.class);
			intent.putExtra("id",id);
			intent.putExtra("iscomment","false");
			intent.putExtra("link", "http://media.example/api/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("title", title);
			break;
		case 6:
			intent= new Intent(OnlineService.this, NewsWebviewActivity.class);
			intent.putExtra("id",id);
			intent.putExtra("iscomment","false");
			intent.putExtra("link", "http://media.example/api/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("title", title);
			break;
		default:
			intent= new Intent(OnlineService.this, NewsWebviewActivity.class);
			intent.putExtra("id",id);
			intent.putExtra("iscomment","false");
			intent.putExtra("link", "http://media.example/api/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("sharelink", "http://media.example/m/detail.aspx?id="+id+"&db=demo");
			intent.putExtra("title", title);
			break;
		}
		return intent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the wake lock if held so the device can sleep once the service is gone.
		tryReleaseWakeLock();
	}

	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only through start intents.
		return null;
	}
	
	/**
	 * Implements the library's hooks against the enclosing service. It is an inner class so it can
	 * call the service's methods.
	 */
	public class MyUdpClient extends UDPClientBase{

		public MyUdpClient(byte[] uuid, int appid, String serverAddr,
				int serverPort) throws Exception {
			super(uuid, appid, serverAddr, serverPort);
		}

		@Override
		public boolean hasNetworkConnection() {
			//提供给lib，判断有无连接网络
			return Util.hasNetwork(OnlineService.this);
		}

		@Override
		public void trySystemSleep() {
			//由lib调用，释放唤醒锁
			tryReleaseWakeLock();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void onPushMessage(Message message) {
			// Messages with a missing or empty payload are dropped before any command is checked.
			if(message == null || message.getData() == null || message.getData().length == 0){
				return;
			}
			// Command 16 shows fixed text with the current date and time and never reads the
			// payload.
			if(message.getCmd() == 16){	
				//普通推送信息通知栏
				notifyUser(16,OnlineService.this.getResources().getString(R.string.app_name), "时间：" + DateTimeUtil.getCurDateTime(),"收到通用推送信息");
			}
			if(message.getCmd() == 17){	
				// Reads 8 bytes from index 5 as a big-endian long, so bytes 00 00 00 00 00 00 00
				// 2A there show as "42". The payload needs at least 13 bytes, or wrap throws
				// IndexOutOfBoundsException.
				long msg = ByteBuffer.wrap(message.getData(), 5, 8).getLong();
				notifyUser(17,OnlineService.this.getResources().getString(R.string.app_name), msg+"","收到通用推送信息");
			}
			if(message.getCmd() == 32){//自定义消息推送
				String result = "" ;
    			try {
    				// Decodes getContentLength bytes after the first five as UTF-8. On an
    				// exception it falls back to Util.convert over the same range.
    				result = new String(message.getData(), 5, message.getContentLength(),"UTF-8");
				} catch (Exception e) {
					result = Util.convert(message.getData(), 5, message.getContentLength());
				}
    			// The parsed bean supplies the title and the "id|tag" url that notifyUser uses to
    			// pick the target screen.
    			PushMessage pushmessage = JsonParser.parseJsonStrToBean(result, PushMessage.class);
				
    			notifyUser(32,pushmessage);
				
			}
			
		}
		
	}

}
