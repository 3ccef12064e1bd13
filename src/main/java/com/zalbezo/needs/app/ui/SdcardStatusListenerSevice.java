/*
 * The receiver is registered in onCreate and removed in onDestroy, so card events are handled only
 * while the service runs. A mount hands the downloads back to DownloadNetworkSevice, and every
 * other action in the filter pauses the DownloadQueue singleton. After either, the change is
 * broadcast to the rest of the app.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.download.DownloadQueue;

/**
 * Watches the storage card: a removed card pauses the downloads, a mounted one lets them follow
 * the network again. Every change is told to the app as SDCARD_STATUS_CHANGED.
 */
public class SdcardStatusListenerSevice extends Service {

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				DownloadNetworkSevice.followNetwork(context);
			} else {
				DownloadQueue.getInstance().pauseQueue();
			}
			// Sent for mounts and removals alike, after the downloads have been handled.
			context.sendBroadcast(new Intent(Contants.SDCARD_STATUS_CHANGED));
		}
	};

	public IBinder onBind(Intent intent) {
		// Null refuses binding, so the service can only be started.
		return null;
	}

	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file: URI as their data; without this scheme the filter would
		// match none of them.
		filter.addDataScheme("file");
		registerReceiver(receiver, filter);
	}

	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
