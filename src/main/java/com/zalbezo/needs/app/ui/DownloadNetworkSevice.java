package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;

/**
 * Lets downloads follow the network: the queue runs on Wi-Fi and pauses on mobile data or
 * without a network.
 */
public class DownloadNetworkSevice extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			followNetwork(context);
		}
	};

	public static void followNetwork(Context context) {
		DownloadQueue queue = DownloadQueue.getInstance();
		if (NDNetwork.currentNetwork(context) == NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI) {
			for (DownloadTask task : queue.getFailedTaskQueue()) {
				queue.preaddTask(task);
			}
			queue.clearFailedQueue();
			queue.startQueue();
		} else {
			queue.pauseQueue();
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(Contants.NETWORK_CHANGED_ACTION));
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		followNetwork(this);
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
