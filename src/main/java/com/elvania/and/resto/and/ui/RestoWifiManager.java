package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Moves the device onto the restaurant's Wi-Fi network.
 */
public class RestoWifiManager {

	Context context;

	public RestoWifiManager(Context context) {
		this.context = context;
	}

	/**
	 * Turns Wi-Fi on when it is off, leaves the current network and connects to networkId (a network
	 * the device knows). When the system does not allow that (or there is no network id) the Wi-Fi
	 * settings open, so the user can connect there.
	 */
	@SuppressWarnings("deprecation")
	public void disconnectWifi(int networkId) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		boolean connected = false;
		if (wifiManager != null) {
			if (!wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			if (wifiManager.isWifiEnabled() && networkId >= 0) {
				wifiManager.disconnect();
				connected = wifiManager.enableNetwork(networkId, true) && wifiManager.reconnect();
			}
		}
		if (!connected) {
			Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
}
