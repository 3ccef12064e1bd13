/*
 * Keeps the download queue in step with connectivity. A receiver registered for the app's network
 * change action, and every start command, call followNetwork, which reads the current network and
 * either restarts and refills the queue or pauses it. followNetwork is public and static and needs
 * only a context.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.base.NetworkDefine;
import com.zalbezo.needs.base.download.DownloadQueue;
import com.zalbezo.needs.base.download.DownloadTask;
import com.zalbezo.needs.base.download.NDDonwloadVideoNode;

import java.util.ArrayList;
import java.util.List;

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

	/**
	 * On Wi-Fi the tasks the queue gave up (paused with the network or the card, failed, or held
	 * back at the app's start without Wi-Fi) wait again, except those the user paused, and the
	 * queue runs; otherwise it pauses.
	 */
	public static void followNetwork(Context context) {
		DownloadQueue queue = DownloadQueue.getInstance();
		if (NDNetwork.currentNetwork(context) == NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI) {
			// Copied before clearFailedQueue so the loop still sees the tasks after the queue's
			// own list is emptied.
			List<DownloadTask> failed = new ArrayList<DownloadTask>(queue.getFailedTaskQueue());
			queue.clearFailedQueue();
			if (queue.getState() == Thread.State.TERMINATED) {
				// A paused queue's thread ends after its running task, and a thread starts only
				// once: a new queue takes over.
				queue.closeQueue();
				queue = DownloadQueue.getInstance();
			}
			for (DownloadTask task : failed) {
				// hasTask keeps a task from being queued twice. The node cast expects every
				// download node to be an NDDonwloadVideoNode.
				if (!queue.hasTask(task) && !NDSaveData.getDownloadPausedStatus(
						((NDDonwloadVideoNode) task.getNode()).getSectionId(), context)) {
					queue.preaddTask(task);
				}
			}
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
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		registerReceiver(receiver, new IntentFilter(Contants.NETWORK_CHANGED_ACTION));
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Applies the current network at once instead of waiting for the next change broadcast.
		followNetwork(this);
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
