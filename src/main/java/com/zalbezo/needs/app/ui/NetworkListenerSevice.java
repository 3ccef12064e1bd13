/*
 * Service that watches connectivity broadcasts and rebroadcasts changes as NETWORK_CHANGED_ACTION,
 * with the new and previous NetworkStatus values in the "network" and "previous_network" extras.
 * The last seen value is kept in previous_network, which starts at -1. The first connectivity
 * event after the service starts only records the current network. Each later event broadcasts
 * only when the value differs, so repeated events on the same network send nothing.
 */
package com.zalbezo.needs.app.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDNetwork;
import com.zalbezo.needs.base.NetworkDefine;

public class NetworkListenerSevice extends Service {
	/**
	 * -1 means no network state has been recorded yet; otherwise it holds the last value written
	 * by either branch.
	 */
	private int previous_network = -1;
	private BroadcastReceiver receiver = new BroadcastReceiver() 
	{
		public void onReceive(Context context,
				Intent intent) 
		{
			String action = intent.getAction();
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			Log.i("NetInfo", "action:" + intent.getAction());
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) 
			{
				int wifiState = intent.getIntExtra("wifi_state", -1);
				previous_network = intent.getIntExtra("previous_wifi_state", -1);
				// Only WIFI_STATE_DISABLED is handled; WIFI_STATE_ENABLED and all others send nothing.
				if (wifiState == WifiManager.WIFI_STATE_ENABLED) { }
				else if (wifiState == WifiManager.WIFI_STATE_DISABLED) 
				{
					// Wi-Fi wins when both are up; neither gives NONE.
					boolean bIsWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
					boolean bIsMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
					// 广播到各模块
					Intent intentlocal = new Intent(Contants.NETWORK_CHANGED_ACTION);
					Bundle bundlelocal = new Bundle();
					int cur_network = NetworkDefine.NetworkStatus.NETWORK_STATUS_NONE.value();
					if (bIsWifi) 
					{
						cur_network = NetworkDefine.NetworkStatus.NETWORK_STATUS_WIFI.value();
					} 
					else if (bIsMobile) 
					{
						cur_network = NetworkDefine.NetworkStatus.NETWORK_STATUS_WWAN.value();
					}

					bundlelocal.putInt("network", cur_network);
					bundlelocal.putInt("previous_network", previous_network);
					intentlocal.putExtras(bundlelocal);
					context.sendBroadcast(intentlocal);
					previous_network = cur_network;
				}
			}

			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) 
			{
				int cur_network = NDNetwork.currentNetwork(
						context).value();
				// Example: the first event records the Wi-Fi value without broadcasting. A later
				// mobile event then broadcasts network = WWAN and previous_network = WIFI.
				if (previous_network != -1) 
				{
					if (cur_network != previous_network) 
					{
						// 广播到各模块进行处理
						Intent networkIntent = new Intent(Contants.NETWORK_CHANGED_ACTION);
						Bundle bundle = new Bundle();
						bundle.putInt("network", cur_network);
						bundle.putInt("previous_network", previous_network);
						networkIntent.putExtras(bundle);
						context.sendBroadcast(networkIntent);
					} 	
				}
				// Updated on every connectivity event, whether or not a broadcast was sent.
				previous_network = cur_network;
			}
		}
	};
	
	/**
	 * Started only; returning null refuses binding.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		IntentFilter filter = new IntentFilter();
		filter
				.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The filter holds only CONNECTIVITY_ACTION.
		registerReceiver(receiver, filter);
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		// Matches the registration in onCreate; an unregistered receiver would leak past the
		// service's lifetime.
		unregisterReceiver(this.receiver);
		super.onDestroy();
	}
}
